import java.awt.Color;
import java.awt.Component;
import java.awt.Label;

/**
 * One entry of a GridBagForm. Labels are flagged so tabbing skips them.
 */
class GBFcomponent
{
	Component	component;
	int			id;
	short		type;
	private boolean	_isLabel;
	private Color	bgColour, fgColour;

	public boolean isLabel()
	{ return _isLabel; }

	public GBFcomponent(Component c, int i, Color bg, Color fg)
	{
		component = c;
		id = i;
		bgColour = bg;
		fgColour = fg;
		// Fixed at construction from the component's runtime type.
		_isLabel = component instanceof Label;
	}// GBFcomponent(Component c, int i, Color bg, Color fg)
}// class GBFcomponent
