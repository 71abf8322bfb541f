package COM.sydaren.hi;

import COM.sydaren.util.PHDUtils;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// This class implements the About panel.

final class AboutPanel extends Panel implements ActionListener {
    /**
     * Icon and button geometry below assume a 70 by 80 icon at the top left, with text and buttons
     * starting 5 pixels to its right and below.
     */
    private static final int ICON_W = 70; // Icon width
    private static final int ICON_H = 80; // Icon height
    private static final int OFFSET = 5; // Distance button from top

    private static final int TEXT_X = ICON_W + OFFSET;  // X coord of text Canvases
    private static final int BUTTON_Y = ICON_H + OFFSET; // Y coord of first button

    /**
     * When true, no icon or buttons are created, so DocButton, RegButton and hiImage stay null.
     */
    private transient boolean hasExtraAbout; // True if applet extra about present

    private transient hi owner;
    
    private transient Image hiImage; // The Hi Icon

    private transient String InfoMsg;
    private transient Canvas InfoCanvas;
    private transient int InfoWidth;
    private transient Button DocButton;
    private transient Button RegButton;
    private transient Dimension LastPanelDims;
    private transient int LineY, buttonHeight;
    
    public void requestFocus() {
	// DocButton exists only when there is no extra about text.
	if (!hasExtraAbout) DocButton.requestFocus();
	owner.ourMainPanel.clearStatus();
    }
    
    public AboutPanel(hi parent) {
	owner = parent;

        setLayout(null);

	// Construct the contents of the info field.

	InfoMsg = "Hi HelpIndex" + "\n"
	    + "Version " + "2.3.7" + ", " + "8 May 1998" + "\n\n";

	String aboutExtra = owner.applet.getAboutExtra();
	if (aboutExtra != null) {
	    InfoMsg += aboutExtra + "\n\n";
	    hasExtraAbout = true;
	}

	InfoMsg += hi.copyright + "\n" + "http://www.vendor.example/docs/";

	InfoCanvas = new Canvas();

	if (!hasExtraAbout) {

	// Construct the documentation and register buttons.

	    DocButton = new Button(owner.LanguageString(hi.LANG_ABOUT_ABOUT));
	    DocButton.addActionListener(this);
	    add(DocButton);
	    
	    RegButton = new Button(owner.LanguageString(hi.LANG_ABOUT_LICENCE));
	    RegButton.addActionListener(this);
	    add(RegButton);
	
	    hiImage = owner.getHiImage("hi.gif");
	}
    }

    public void paint(Graphics g) {
	Dimension dims = getSize();  // Get size of panel in pixels

	// If this panel has never been displayed before,
	// or the size of the display has changed, we must recalculate
	// the layout of the components displayed.

	if (LastPanelDims == null || !dims.equals(LastPanelDims)) {
	// Update the positions of the panel components.
	   
	    LastPanelDims = dims;
	    
	    InfoWidth = dims.width;
	    // With extra about text the info spans the panel less OFFSET; otherwise it loses the icon
	    // width, e.g. 400 - 70 = 330. A result below OFFSET falls back to 120.
	    InfoWidth -= hasExtraAbout ? OFFSET : ICON_W;
	    if (InfoWidth < OFFSET)
		InfoWidth = 120;

	    if (hasExtraAbout) {
		int infoHeight = 120;

		Rectangle InfoCanvasRect = new Rectangle(OFFSET, OFFSET, InfoWidth, infoHeight);
		InfoCanvas.setBounds(InfoCanvasRect);
	
		LineY = OFFSET + infoHeight;

	    } else {
		Rectangle InfoCanvasRect = new Rectangle(TEXT_X, OFFSET, InfoWidth, ICON_H);
		InfoCanvas.setBounds(InfoCanvasRect);
	    
		Dimension docButSize = DocButton.getPreferredSize();
		Dimension regButSize = RegButton.getPreferredSize();
	    
		buttonHeight = docButSize.height;
	    
		int buttonWidth = docButSize.width;
		if (regButSize.width > buttonWidth)
		    buttonWidth = regButSize.width;
	    
		int buttonX = OFFSET;
		// Buttons sit beside the icon only when they fit in the panel width; otherwise they move
		// to the left edge.
		if (TEXT_X+buttonWidth < dims.width)
		    buttonX = TEXT_X;
		
		Rectangle DocButtonRect = new Rectangle(buttonX, BUTTON_Y, buttonWidth, buttonHeight);
		DocButton.setBounds(DocButtonRect);

		Rectangle RegButtonRect = new Rectangle(buttonX, BUTTON_Y+buttonHeight+OFFSET, buttonWidth, buttonHeight);
		RegButton.setBounds(RegButtonRect);
		
		// The line sits below the second button, e.g. with buttons 20 high: 85 + 40 + 10 = 135.
		LineY = BUTTON_Y+buttonHeight*2+OFFSET*2;
	    }
	}

	// Display the Hi icon at the corner.
	if (!hasExtraAbout && hiImage != null)
	    g.drawImage(hiImage, OFFSET, OFFSET, this);

	// Draw a line to separate the info section from the status section.
    
	g.drawLine(0, LineY, dims.width, LineY);

	// Display the status information below the line.
	
	int y = LineY + OFFSET;

	// Only used as a scratch rectangle; all four fields are overwritten before use.
	Rectangle rc = getBounds();

	rc.x = TEXT_X;  rc.y = y;
	rc.width = dims.width-TEXT_X;
	rc.height = dims.height-y;
        String descrip = 
	    (owner.applet.temp ? "Temporary Licence" :
	     owner.applet.perrin ? "Full version" :
	     "Evaluation") + "\n" +
	    owner.ReadIndexErrorString() + "\n" +
	    owner.Indices.Description + "\n" +
	    owner.Indices.CreationDate + "\n" +
	    owner.indexParam.IndexURL + "\n";
	
	if (owner.language != null)
	    descrip += owner.language;

	int errors = owner.Indices.errors;
	descrip += "\n";
	if (errors > 0) {
	    descrip += "Index file has "+errors+" error";
	}
	// The suffix is added only for two or more errors; with none the line stays empty.
	if (errors > 1)
	    descrip += "s";
	
	descrip += "\n" + owner.clientLocale.getDisplayLanguage() +
	    " (" + owner.clientLocale.getDisplayCountry() + ") " +
	    owner.clientLocale.getDisplayVariant();
	
        PHDUtils.ShowInfo(rc, g, descrip, getBackground(), getForeground());

	rc.x = OFFSET;
	rc.width = TEXT_X-OFFSET;
        // These labels line up with the lines of descrip, with blanks for its unlabelled lines, so
        // a line added to or removed from descrip needs the same change here.
        PHDUtils.ShowInfo(rc, g, "Status:\n\nIndex:\nDate:\nURL:\nLanguage:\n\nLocale:", getBackground(), getForeground());
	
	Rectangle clipRec = InfoCanvas.getBounds();
	// The clip is set last so it limits only the info text, not the icon, line or status drawn
	// above.
	g.clipRect(clipRec.x, clipRec.y, clipRec.width, clipRec.height);
        PHDUtils.ShowInfo(InfoCanvas, g, InfoMsg, getBackground(), getForeground());
    }
    
    public void actionPerformed(ActionEvent evt) {
	Object target = evt.getSource();
	
	if (target == DocButton)
	    owner.About();
	else if (target == RegButton)
	    owner.AboutLicence();
    }

    public void setForeground(Color c) {
	super.setForeground(c);
	// The buttons are null when extra about text is shown.
	if (DocButton != null) DocButton.setForeground(c);
	if (RegButton != null) RegButton.setForeground(c);
    }
}
