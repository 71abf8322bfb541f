/*
 * Fills an AWT container through a GridBagLayout. init clears the container and installs the
 * layout; then, for each component, setConstraints sets its cell and addComponent attaches it with
 * colours and font. One constraints object is shared between calls, so each component takes
 * whatever values were set last.
 */
package COM.sydaren.hi;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

final class GridBagForm {
    private transient Container container;
    private transient GridBagLayout gridbag;
    /**
     * GridBagLayout.setConstraints stores a copy of this object, so changing it later does not
     * affect components already added.
     */
    private transient GridBagConstraints constraints;

    private transient Color defBgColour;
    private transient Color defFgColour;
    private transient Font defFont;
    private transient int defiWeightX;
    private transient int defiWeightY;

    public void setConstraints( int x, int y,
			       int w, int h,
			       int wx, int wy,
			       int fill, int anchor) {
	constraints.gridx = x;
	constraints.gridy = y;
	constraints.gridwidth = w;
	constraints.gridheight = h;
	
	constraints.weightx = wx;
	constraints.weighty = wy;

	constraints.anchor = anchor;
	constraints.fill = fill;
    }
    /**
     * Short form using the weights given to init, filling both directions and anchored west.
     */
    public void setConstraints( int x, int y, int w, int h) {
	setConstraints( x, y, w, h,
			defiWeightX,
			defiWeightY,
			GridBagConstraints.BOTH,
			GridBagConstraints.WEST);
    }
    
    public boolean addComponent( Component cc, int bw, Color Bgground) {
	return addComponent( cc, bw, Bgground, defFgColour, defFont);
    }
    public boolean addComponent( Component cc, int bw,
				Color Bgground, Color fground,
				Font font) {

	// A null component is rejected with false and nothing is added.
	if (cc == null) {
	    return false;
	}

	cc.setBackground(Bgground);
	cc.setForeground(fground);

	if (font != null)
	    cc.setFont(font);

	gridbag.setConstraints(cc, constraints);

	container.add(cc);

	return true;
    }
    
    public boolean init(Container cc,
			Color bgColour,
			Color fgColour,
			Font font, int iwx, int iwy) {
	container = cc;

	gridbag = new GridBagLayout();
	if (gridbag == null)
	    return false;
	
	constraints = new GridBagConstraints();
	if (constraints == null)
	    return false;
	
	defBgColour = bgColour;
	defFgColour = fgColour;
	defFont = font;
	defiWeightX = iwx;
	defiWeightY = iwy;
	
	if (defFont != null)
	    container.setFont(defFont);
	
	// Existing children are removed, so init must run before any addComponent.
	container.removeAll();
	container.setLayout(gridbag);
	
	return true;
    }
}
