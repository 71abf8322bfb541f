import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

/**
 * Fills a container through GridBagLayout and keeps components in add order for tabbing and id
 * lookup. Every call before init is ignored.
 */
class GridBagForm
{
	private boolean				inited;
	private Component			NextTab;
	private Container			container;
	private GridBagLayout		gridbag;
	private GridBagConstraints	constraints;
	private Vector				itemList;
	private Color				defBgColour, defFgColour;
	private Font				defFont;
	private int					defiWeightX, defiWeightY;
	/**
	 * -1 means no tab position yet.
	 */
	private int					TabCurrent = -1, itemCount;

	public void requestFocus()
	{
		if (!inited || itemCount == 0 || TabCurrent < 0)
			return;
		GBFcomponent	p;

		p = (GBFcomponent)itemList.elementAt(TabCurrent);
		p.component.requestFocus();
	}// public void requestFocus()

	public void setInsets(int top, int left, int bottom, int right)
	{
		if (!inited)
			return;
		// Insets and other constraints stay in force for every later addComponent until changed.
		constraints.insets = new Insets(top, left, bottom, right);
	}// public void setInsets(...)

	public void setConstraints(int x, int y, int w, int h,
			int wx, int wy, int fill, int anchor)
	{
		if (!inited)
			return;
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.gridwidth = w;
		constraints.gridheight = h;
		constraints.weightx = wx;
		constraints.weighty = wy;
		constraints.anchor = anchor;
		constraints.fill = fill;
	}// void setConstraints(...)

	public void setConstraints(int x, int y, int w, int h)
	{
		setConstraints(x, y, w, h, defiWeightX, defiWeightY, GridBagConstraints.BOTH, GridBagConstraints.WEST);
	}// void setConstraints(...)

	public void setConstraints(int x, int y, int w, int h, int wx, int wy)
	{ setConstraints(x, y, w, h, wx, wy, GridBagConstraints.BOTH, GridBagConstraints.WEST); }

	public boolean addComponent(Component c, int ID, Color bg)
	{
		return addComponent(c, ID, bg, defFgColour, defFont);
	}// public boolean addComponent(Component c, int ID, Color bg)

	public boolean addComponent(Component c, int ID, Color bg, Color fg, Font font)
	{
		if (!inited || c == null)
			return false;

		GBFcomponent	item = new GBFcomponent(c, ID, bg, fg);
		if (item == null)
			return false;

		c.setBackground(bg);
		c.setForeground(fg);
		if (font != null)
			c.setFont(font);
		// GridBagLayout stores a copy, so later changes to constraints affect only components
		// added afterwards.
		gridbag.setConstraints(c, constraints);
		container.add(c);
		itemList.addElement(item);
		itemCount++;
		return true;
	}// boolean addComponent(...)

	public int getIdFromComponent(Object c)
	{
		for (int i = 0; i < itemCount; i++)
		{
			GBFcomponent	fc = (GBFcomponent)itemList.elementAt(i);
			if (c == fc.component)
				return fc.id;
		}// for (int i = 0; i < itemCount; i++)
		// 0 doubles as "not found", so an id of 0 cannot be told apart from no match.
		return 0;
	}// public int getIdFromComponent(Object c)

	public void setNextTab(Component c) { NextTab = c; }

	public void Tab(boolean fwd)
	{
		if (!inited || itemCount == 0)
			return;

		GBFcomponent	ic;
		boolean			wrapped = false;

		// At most itemCount steps, so a form holding only labels ends instead of looping forever.
		for (int i = 0; i < itemCount; i++)
		{
			if (fwd)
			{	// Forwards
				if (++TabCurrent >= itemCount)
				{
					TabCurrent = 0;
					wrapped = true;
				}
			}
			else
			{	// Backwards
				if (--TabCurrent < 0)
				{
					TabCurrent = itemCount - 1;
					wrapped = true;
				}
			}
			ic = (GBFcomponent)itemList.elementAt(TabCurrent);
			if (!ic.isLabel())
			{
				ic.component.requestFocus();
				break;
			}
		}// for (int i = 0; i < itemCount; i++)
		// Passing either end moves focus on to the next target after the form item has asked for
		// it.
		if (wrapped && NextTab != null)
			NextTab.requestFocus();
	}// public void Tab(boolean fwd)

	public Component getComponentFromId(int ID)
	{
		for (int i = 0; i < itemCount; i++)
		{
			GBFcomponent	ic;
			ic = (GBFcomponent)itemList.elementAt(i);
			if (ID == ic.id)
				return ic.component;
		}// for (int i = 0; i < itemCount; i++)
		return null;
	}// public Component getComponentFromId(...)

	public void start()
	{
		// Starting before index 0 makes the forward step choose the first non-label item without
		// wrapping, so focus stays in the form.
		TabCurrent = -1;
		Tab(true);
	}// public void start()

	/**
	 * Keeps the tab position in step with focus changes made by mouse. Unknown components leave it
	 * as it was.
	 */
	public void GotFocus(Object c)
	{
		if (!inited)
			return;

		for (int i = 0; i < itemCount; i++)
		{
			GBFcomponent	ic;
			ic = (GBFcomponent)itemList.elementAt(i);
			if (c == ic.component)
			{	// Set position in tab order
				TabCurrent = i;
				break;
			}
		}// for (int i = 0; i < itemCount; i++)
	}// public void GotFocus(Object c)

	/**
	 * Empties the container and the item list, so calling it again rebuilds the form from scratch.
	 */
	public void init(Container cont, Color defBg, Color defFg, Font font, int wx, int wy)
	{
		container = cont;
		itemList = new Vector();
		gridbag = new GridBagLayout();
		constraints = new GridBagConstraints();
		defBgColour = defBg;
		defFgColour = defFg;
		defFont = font;
		defiWeightX = wx;
		defiWeightY = wy;
		if (font != null)
			container.setFont(font);
		container.removeAll();
		container.setLayout(gridbag);
		TabCurrent = -1;
		itemCount = 0;
		inited = true;
	}// public void init(Container cont)
}// class GridBagForm
