/*
 * Draws a strip of clickable tabs that switch the cards of a CardLayout panel and report each
 * switch as an ACTION_EVENT carrying the tab name. Tabs are registered with addTab, laid out
 * lazily by sizeCards on the next paint, and hit-tested by cardFromX using the same IconX edges.
 * When full names do not fit, tabs shrink to icons or three-letter abbreviations and the space to
 * their right shows the hovered tab's full name. The flags justSelChanged, justTipChanged and
 * forcePaintAll let paint redraw only what changed, so update calls paint without clearing.
 */
import java.awt.Canvas;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;

class PHDTab extends Canvas {  // Perhaps this should be named like PHDCardSelector?
	private static String _Version = "1.1.3";

	/**
	 * Fixed capacity of the parallel per-tab arrays; addTab refuses tabs beyond it.
	 */
	private static final int MAX_TABS = 10;
	private static final int X_OFFSET = 4;
	private Font unselFont, selFont;
	private int fontHeight, fontDescent;
	private Image IconSet;
	private int IconSetWidth;

	private Panel cardPanel;
	private CardLayout cardLayout;
	private Color CardBgColour;
	private String preText;
	private Font preFont;
	private Color preColour;
	private boolean sized;
	private boolean justSelChanged;
	private boolean justTipChanged;
	private boolean forcePaintAll;
	private int cardCount;
	private String cardNames[] = new String[MAX_TABS];
	private Image icons[] = new Image[MAX_TABS];
	private Component cardComponent[] = new Component[MAX_TABS];
	/**
	 * Left edge of each tab's icon, plus one extra entry holding the right edge of the last tab,
	 * so tab i always spans IconX[i] to IconX[i+1].
	 */
	private int IconX[] = new int[MAX_TABS+1];
	private int NameX[] = new int[MAX_TABS];
	private int textWidth[] = new int[MAX_TABS];
	/**
	 * One-based slot in the IconSet strip for each tab; 0 means the tab uses its own image or
	 * none.
	 */
	private int IconSetNo[] = new int[MAX_TABS];
	private int textY;
	private int OurHeight, OurWidth;
	private boolean showText = true;
	/**
	 * Zero while tooltips are off; otherwise the x where the hovered tab's name is drawn.
	 */
	private int tipX;
	/**
	 * Tab under the mouse for the tooltip, or -1 for none.
	 */
	private int tipCardNo = -1;
	private int preferredWidth;

	private int selNo = -1;
	private int prevSelNo = -1;
	private boolean highlighted;
	private Color FgColour;        // Text colour
	private Color BgColour;        // Background colour, right of deselected
	private Color tabLineColour;   // Colour of Tab text and lines
	private Color highlightColour;
	private Color baseColour = Color.gray;
	private Color uprightColour = Color.black;

	public static String Version() {
		return _Version;
	}

	public boolean keyDown(Event evt, int key) {

		switch (key) {

		// Hands focus to the selected card's component and drops the focus box from the tab.
		case Event.TAB:
		highlighted = false;
		justSelChanged = true;
		repaint();
		cardComponent[selNo].requestFocus();

		break;

		case Event.HOME:
		highlighted = true;
		select(0);
		break;

		case Event.END:
		highlighted = true;
		select(cardCount - 1);
		break;

		case Event.LEFT:
		highlighted = true;
		// Left on the first tab and Right on the last do nothing.
		if (selNo > 0) {
			select(selNo - 1);
		}
		break;

		case Event.RIGHT:
		highlighted = true;
		if (selNo < cardCount - 1) {
			select(selNo + 1);
		}
		break;
		}
		return super.keyDown(evt, key);
	}

	public synchronized void reshape(int x, int y, int w, int h) {

		// Forces the next paint to lay the tabs out again for the new width.
		sized = false;
		super.reshape(x, y, w, h);
	}

	public void requestFocus() {

		// Marking a selection change makes paint redraw only the selected and previous tabs,
		// enough to add the focus box.
		highlighted = true;
		justSelChanged = true;
		repaint();
		super.requestFocus();
	}

	public boolean lostFocus(Event evt, Object o) {

		highlighted = false;
		justSelChanged = true;
		repaint();
		return super.lostFocus(evt, o);
	}

	private boolean sizeCards(Graphics g, boolean trytext) {

		// Layout starts X_OFFSET in from the left and keeps another X_OFFSET to the left of each
		// tab's border.
		int w = 2 * X_OFFSET;

		if (cardCount == 0) {
			return true;
		}

		FgColour = getForeground();
		BgColour = getBackground();
		tabLineColour = FgColour;

		// Tab lines in these colours would vanish against the gray base line and black uprights,
		// so blue is used.
		if (tabLineColour.equals(Color.gray) ||
			tabLineColour.equals(Color.lightGray) ||
			tabLineColour.equals(Color.black)) {
			tabLineColour = Color.blue;
		}
		// Focus box colour is the inverse of the card background, e.g. white (255,255,255) becomes
		// black.
		highlightColour = new Color(255-CardBgColour.getRed(),
									255-CardBgColour.getGreen(),
									255-CardBgColour.getBlue());
		showText = trytext;
		// textY is only set by preferredSize, which may not have run yet.
		if (textY == 0) {
			preferredSize(); // sets textY
		}

		if (preText != null) {
			g.setFont(preFont);
			w += g.getFontMetrics().stringWidth(preText) + 8;
		}
		g.setFont(selFont);
		FontMetrics fm = g.getFontMetrics();
		fontHeight = fm.getHeight();
		fontDescent = fm.getDescent();

		int i;

		// Example with no pre-text and a 30-pixel name without an icon: IconX[0] = 8, NameX[0] =
		// 9, then w = 9 + 4 + 30 + 4 = 47 = IconX[1].
		for (i = 0; i < cardCount; i++) {
			IconX[i] = w;
			Image icon = icons[i];
			int IconNo = IconSetNo[i];

			if (IconNo != 0) {
				w += IconSetWidth;
			}
			else
				if (icon != null) {
					int IWidth = icon.getWidth(this);

					if (IWidth != -1) w += IWidth;
				}
			NameX[i] = ++w;
			String name = cardNames[i];
			int tw = 0;

			if (showText) {
				tw = fm.stringWidth(name);
			}
			else
				if (IconNo == 0 && icon == null) {
					tw = fm.stringWidth(name.substring(0, Math.min(3, name.length())));
				}
			textWidth[i] = tw;
			w += 4 + tw + 4;
		}
		// Stores the right edge of the last tab in the extra slot.
		IconX[i] = w;

		if (showText) {
			// Records the full-text width even when the compact layout is finally used.
			preferredWidth = w;
			if (w > OurWidth) {    // Too long
				// The recursive call lays out compactly and turns tooltips on, so the return value
				// here is not needed.
				sizeCards(g, false);    // Recurse and Try again without words
			}
			else {
				tipX = 0;    // Turn off tool-tip
			}
		}
		else {
			tipX = w;  // Turn on tool-tip
			tipCardNo = -1;
		}
		return false;
	}

	public boolean mouseExit(Event evt, int x, int y) {

		if (tipCardNo != -1) {
			tipCardNo = -1;
			justTipChanged = true;
			repaint();
		}
		return super.mouseExit(evt, x, y);
	}

	public PHDTab(Font font, Panel p, CardLayout cl, Color Bg) {
		unselFont = new Font(font.getName(), Font.PLAIN, font.getSize());
		selFont = new Font(font.getName(), Font.BOLD, font.getSize());
		cardLayout = cl;
		cardPanel = p;
		CardBgColour = Bg;
		forcePaintAll = true;
	}

	public void paint(Graphics g) {

		Dimension d = size();
		OurHeight = d.height;
		OurWidth = d.width;
		int previousX = 0;

		if (!sized) {
			sizeCards(g, true);
			sized = true;
		}

		// A full repaint supersedes any partial repaint that was pending.
		if (forcePaintAll) {
			justSelChanged = false;
			justTipChanged = false;
		}
		int base = OurHeight - 1;
		int Cx;

		if (justTipChanged && tipX != 0) {
			String str;

			g.setColor(BgColour);   // Large blank page
			// Clears everything right of the tabs before drawing the new name, or nothing when the
			// mouse is over no tab.
			g.fillRect(tipX, 0, OurWidth - 1, base - 1);

			if (tipCardNo >= 0) {
				str = cardNames[tipCardNo];
				g.setFont(unselFont);
				g.setColor(tabLineColour);
				g.drawString(str, tipX, textY);
			}
			justTipChanged = false;
			// A selection change merged into the same paint is still drawn below.
			if (!justSelChanged)
				return ;
		}

		// A full redraw blanks the clip area first; a selection-only redraw keeps the rest of the
		// strip as it is.
		if (!justSelChanged) {
			g.setColor(BgColour);
			Rectangle Area = g.getClipRect();
			g.fillRect(Area.x, Area.y, Area.width, Area.height);

			if (preText != null) {
				g.setFont(preFont);
				g.setColor(preColour);
				g.drawString(preText, X_OFFSET, textY);
			}
		}
		int cardNo;

		for (cardNo = 0; cardNo < cardCount; cardNo++) {
			boolean SelectedCard = (cardNo == selNo);

			g.setColor(tabLineColour);
			Cx = IconX[cardNo] - X_OFFSET;
			int NextX = IconX[cardNo + 1] - X_OFFSET;

			// The selected tab's stretch of base line is drawn in the card colour so the tab opens
			// into the card below.
			if (SelectedCard) {
				g.drawLine(previousX, base, Cx, base);
				g.setColor(baseColour);
				g.drawLine(previousX, base - 1, Cx, base - 1);
				g.setColor(CardBgColour);        // Patch hole for card
				g.drawLine(IconX[cardNo] - X_OFFSET, base, NextX, base);
				g.drawLine(IconX[cardNo] - X_OFFSET, base - 1, NextX,
						   base - 1);
			}
			else {
				g.drawLine(previousX, base, NextX, base);
				g.setColor(baseColour);
				g.drawLine(previousX, base - 1, NextX, base - 1);
			}
			// Top border of each tab sits 3 pixels above the tallest glyphs of the text.
			int TextTop = textY - fontHeight + fontDescent - 3;
			int bottom = base - 2;

			if (SelectedCard) {
				bottom++;
			}
			g.setColor(uprightColour);
			g.drawLine(Cx, bottom, Cx, TextTop + 1);
			g.setColor(tabLineColour);
			g.drawLine(Cx + 2, TextTop - 1, NextX - 3, TextTop - 1);
			g.drawLine(NextX - 2, TextTop, NextX - 2, TextTop);
			g.drawLine(NextX - 1, TextTop + 1, NextX - 1, bottom);
			g.setColor(baseColour);
			g.drawLine(NextX - 2, TextTop + 1, NextX - 2, bottom);
			g.drawLine(Cx + 1, TextTop, NextX - 3, TextTop);
			// Remember last x pos
			previousX = NextX;

			// On a selection change only the newly and previously selected tabs need their
			// contents redrawn.
			if (justSelChanged) {
				if (cardNo == selNo || cardNo == prevSelNo) {
					paintTab(g, cardNo);
				}
			}
			else {
				paintTab(g, cardNo);
			}
		}
		// Extends the base line from the last tab to the right edge.
		g.setColor(tabLineColour);
		g.drawLine(previousX, base, OurWidth - 1, base);
		g.setColor(baseColour);
		g.drawLine(previousX, base - 1, OurWidth - 1, base - 1);
		justSelChanged = false;
		forcePaintAll = false;
	}

	private int cardFromX(int x) {

		int i;

		for (i = 0; i < cardCount; i++) {
			// Boundaries are half-open, so a point on a shared edge belongs to the right-hand tab;
			// points over the pre-text or tooltip area give -1.
			if (x >= IconX[i] && x < IconX[i + 1]) return i;
		}
		return -1;
	}

	private void select(int n) {

		// Kept so paint can redraw the tab that just lost the selection.
		prevSelNo = selNo;
		selNo = n;
		String s = cardNames[selNo];
		// The tab name doubles as the CardLayout key, so cards must be added to cardPanel under
		// the same names.
		cardLayout.show(cardPanel, s);
		postEvent(new Event(this, Event.ACTION_EVENT, s));
		justSelChanged = true;
		repaint();
	}

	/**
	 * Selects the first tab named s and gives its component focus; an unknown name changes
	 * nothing.
	 */
	public void select(String s)  {

		int i;

		for (i = 0; i < cardCount; i++) {
			if (s.equals(cardNames[i])) {
				select(i);

				highlighted = false;
				cardComponent[i].requestFocus();

				return ;
			}
		}
	}

	/**
	 * Set is a horizontal strip of icons, each width pixels wide; addTab with an icon number only
	 * keeps it if this was called first.
	 */
	public void setTabImage(Image Set, int width) {
		IconSet = Set;
		IconSetWidth = width;
	}

	public synchronized void update(Graphics g) {
		// Skips the default background clear so partial repaints leave unchanged tabs on screen.
		paint(g);
	}

	public boolean imageUpdate(Image img, int infoflags, int x, int y,
					   int width, int height) {

		// Once an icon has fully loaded its width is known, so the layout is recomputed and
		// everything redrawn; returning false ends further updates for that image.
		if ((infoflags & ALLBITS) != 0) {
			sized = false;
			justSelChanged = false;
			forcePaintAll = true;
			repaint();

			return false;
		}

		return true;
	}

	private void paintTab(Graphics g, int cardNo) {

		int x;
		boolean SelectedCard = (cardNo == selNo);

		x = IconX[cardNo];
		g.setColor(SelectedCard? CardBgColour :BgColour);
		// Patch Hole in Tab Background
		int Cx = IconX[cardNo] - X_OFFSET;
		int NextX = IconX[cardNo + 1] - X_OFFSET;
		int TextTopBorder = textY - fontHeight + fontDescent - 3;
		// Fills the tab interior with the card colour when selected, otherwise with the strip
		// background.
		g.fillRect(Cx + 1, TextTopBorder + 1, NextX - Cx - 3, OurHeight - TextTopBorder - 3);

		Image icon = icons[cardNo];
		int IconNo = IconSetNo[cardNo];

		if (IconNo != 0) {
			icon = IconSet;
		}
		if (icon != null) {
			int IWidth = icon.getWidth(this);
			int IHeight = icon.getHeight(this);

			if (IWidth != -1 && IHeight != -1) {
				if (IconNo != 0) {
					// A separate Graphics keeps the clip to one icon slot from limiting later
					// drawing on g.
					Graphics Tab = getGraphics();
					Tab.clipRect(x, textY - IHeight, IconSetWidth, IHeight);
					// Shifts the strip left so the wanted slot lands at x: slot 3 of 16-pixel
					// icons draws the strip at x - 32, showing its pixels 32 to 47.
					Tab.drawImage(icon, x - (IconNo - 1) * IconSetWidth,
								  textY - IHeight, this);
					Tab.dispose();
				}
				else {
					g.drawImage(icon, x, textY - IHeight, this);
				}
			}
			else {
				// Size not yet known: drawing with this as observer starts the load, and
				// imageUpdate later triggers a relayout.
				g.drawImage(icon, x, textY, this);       // Async load
			}
		}
		g.setColor(tabLineColour);     // Text + Tab Edge
		g.setFont(SelectedCard? selFont :unselFont);
		String s = cardNames[cardNo];

		if (!showText && icon == null) {
			s = s.substring(0, Math.min(3, s.length()));
		}

		if (showText || icon == null) {
			g.setColor(FgColour);
			g.drawString(s, NameX[cardNo], textY);       // Text on Tab

			if (highlighted && SelectedCard) {
				g.setColor(highlightColour);
				// Box spans the icon, the one-pixel gap and the text, plus 2 pixels of margin.
				int width = NameX[cardNo] - x + textWidth[cardNo] + 2;
				g.drawRect(x - 2, textY - fontHeight + fontDescent - 1, width,
						   fontHeight);
			}
		}
	}

	public boolean mouseDown(Event evt, int x, int y) {

		int cardNo = cardFromX(x);

		if (cardNo != -1) {

			// Clicking the selected tab takes keyboard focus for arrow-key navigation; clicking
			// another tab selects it and, unless the strip has focus, moves focus to that card.
			if (cardNo == selNo) {
				requestFocus();
			}
			else {
				select(cardNo);

				if (!highlighted) {
					cardComponent[cardNo].requestFocus();
				}
			}
			return true;
		}
		return super.mouseDown(evt, x, y);
	}

	public Dimension preferredSize() {

		// Height is twice the larger of the tab and pre-text font sizes, with the baseline at 1.5
		// times; size 12 gives textY 18 and a 24 by 24 result.
		int h = unselFont.getSize();

		if (preText != null) {
			int p = preFont.getSize();

			if (p > h) h = p;
		}
		textY = h * 3 / 2;
		h += h;

		if (preferredWidth == 0) {
			preferredWidth = h;     // Initial Value
		}

		return new Dimension(h, h);
	}

	public boolean addTab(String TabName, int IconNo, Component C) {
		// Captured before the call below increments cardCount.
		int cardNo = cardCount;

		if (!addTab(TabName, null, C)) {
			return false;
		}

		if (IconSet != null) {
			IconSetNo[cardNo] = IconNo;
		}

		return true;
	}

	public boolean addTab(String TabName, Image icon, Component C) {

		if (cardCount == MAX_TABS) {
			return false;
		}
		cardNames[cardCount] = TabName;
		icons[cardCount] = icon;
		cardComponent[cardCount] = C;
		sized = false;
		IconSetNo[cardCount] = 0;

		// The first tab added becomes the selection.
		if (++cardCount == 1) {
			selNo = 0;
		}
		return true;
	}

	public void setPreText(String str, Font font, Color colour) {
		preText = str;
		preFont = font;
		preColour = colour;
	}

	public boolean mouseMove(Event evt, int x, int y) {

		if (tipX != 0) { // Tooltips enabled

			int cardNo = cardFromX(x);

			// Repaints only when the hovered tab changes, including moving off every tab to -1.
			if (cardNo != tipCardNo) {	// Moved over new card
				tipCardNo = cardNo;
				justTipChanged = true;
				repaint();
			}
		}
		return super.mouseMove(evt, x, y);
	}
}
