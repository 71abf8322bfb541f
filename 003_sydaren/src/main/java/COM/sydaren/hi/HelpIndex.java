/*
 * Holds the settings of a help index applet or bean and hands lifecycle calls (init, start, stop,
 * restart, destroy) to a companion object of class hi, which clear() creates. Settings arrive from
 * applet parameters in init, from bean setters, or from deserialization. Most setters fire a
 * PropertyChangeEvent, then either pass the value to hi.ourMainPanel when it exists or call
 * restart. paint draws a centred icon plus a status message, and a background thread animates that
 * message with dots. clear() must run before any setter, because every setter uses the changes and
 * hi fields it creates.
 */
package COM.sydaren.hi;

import COM.sydaren.awt.TreeNode;
import COM.sydaren.util.PHDUtils;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  HelpIndex : An Applet (or Java Bean) implementation of a context-
 *  sensitive help indexing system, allowing you to search associated files
 *  through an online "manual".
 *
 *  @see		java.applet.Applet
 */
public final class HelpIndex extends Applet implements Runnable, Serializable, HiListener {
	/**
	 * Image loaded from AppIconURL. It is drawn centred by paint and gives the size in
	 * getMinimumSize; until its size is known, both fall back to 70x80.
	 */
	private transient Image iconImage;

	/**
	 * Colour for cards. setCardBgColor passes it to the main panel under MainPanel.CARDBGCOLOUR.
	 */
	private Color CardBgColour = new Color(255, 255, 204);

	private boolean syncedToBrowser;

	private String aboutExtra;

	/**
	 * Transient, so clear() rebuilds it in both the constructor and readObject; every setter fires
	 * through it.
	 */
	private transient PropertyChangeSupport changes;

	private boolean contentsOnly;

	/**
	 * Relative image names. The setters store them trimmed and call restart.
	 */
	private String contentsIconsUrl = "hiicons.gif";

	private boolean highMode = true;

	/**
	 * Transient companion object, recreated by clear(). Many methods read hi.ourMainPanel and skip
	 * panel updates while it is null.
	 */
	private transient hi hi;

	private transient Vector hiEventListeners = new Vector();

	private String tabIconsUrl = "hitabs.gif";

	private String AppIconURL = "hi.gif";

	private boolean iconMode;

	/**
	 * Configured indexes. init appends parameter entries after any existing ones, and
	 * setIndex(int, IndexParam) can grow the array by one.
	 */
	private IndexParam[] index = new IndexParam[0];

	private Color FieldBgColour;

	private Color IconBgColour;

	private Color SelectColor = Color.green;

	private Color TipBgColor = new Color(239, 255, 255);

	private String target = "_self";

	private String displayPage = "";

	private String displayTarget = "_self";

	private String heading = "Hi HelpIndex";

	private boolean iconPopupMode;

	private boolean iconCloseMode;

	/**
	 * Default is four. setIndexLines and setPageLines raise any value below 1 to 1.
	 */
	private int indexLines = 4;

	private int pageLines = 2;

	private Dimension MinIconWindowSize = new Dimension(0, 0);

	private boolean ButtonShapeSquare;

	/**
	 * setMinQueryLength raises negative values to 0.
	 */
	private int minQueryLength;

	private boolean indexOnly;

	/**
	 * Stays true until the first start computes perrin, so that check runs once per instance.
	 */
	transient boolean perrind = true;

	transient boolean perrin;

	transient boolean temp;

	/**
	 * Tells paint whether to draw InfoToShow. clear() starts it true with the text "Loading".
	 */
	private transient boolean ShowInfoNow;

	/**
	 * Text drawn by paint. The dot thread appends to it, and a null value makes that thread
	 * return.
	 */
	private transient String InfoToShow;

	/**
	 * The dot-animation thread. ShowInfo creates it only when none is running.
	 */
	private transient Thread InfoThread;

	/**
	 * Message without dots, restored after every ten dots.
	 */
	private transient String StoredInfoToShow;

	/**
	 * Number of dots appended since the last reset, from 0 to 10.
	 */
	private transient int InfoDotCount;

	/**
	 * When true, the next paint skips redrawing the icon and background and draws only the
	 * message. Only the dotter sets it, and paint clears it after each call.
	 */
	private transient boolean justShowInfo;

	/**
	 * One-shot guard, so checkPropertiesSet fills in defaults only on its first call, from start
	 * or paint.
	 */
	private transient boolean propertiesSetChecked;

	/**
	 * Listen for changes in any of the bean properties.
	 * @param l The PropertyChangeListener to add.
	 * @see java.beans.PropertyChangeListener
	 */
	public synchronized void addPropertyChangeListener(java.beans.PropertyChangeListener l) {
		changes.addPropertyChangeListener(l);
	}

	/**
	 * Removes a desired HiListener from this HelpIndex's list.
	 * @param e The HiListener to remove.
	 * @see COM.sydaren.hi.HiEvent
	 * @see COM.sydaren.hi.HiListener
	 */
	public synchronized void removeHiListener(HiListener e) {
		hiEventListeners.removeElement(e);
	}

	/**
	 * Gives defaults to any colour, font or icon still null, and runs at most once. Icon and field
	 * backgrounds copy the component background, so setBackground must happen before this runs to
	 * affect them.
	 */
	private void checkPropertiesSet() {
		if (propertiesSetChecked) return;
		propertiesSetChecked = true;
		if (getForeground() == null) setForeground(Color.black);
		if (getBackground() == null) setBackground(Color.white);
		if (getIconBgColor() == null) IconBgColour = getBackground();
		if (getFieldBgColor() == null) FieldBgColour = getBackground();
		if (getFont() == null) setFont(new Font("Dialog", Font.PLAIN, 12));
		if (iconImage == null) iconImage = hi.getHiImage(AppIconURL);
	}

	/**
	 * You can use this method if an external class wants to tell the HelpIndex to display a specified HTML file or web page.  The target window is taken from the
	 * displayTarget field of the <code>HiEvent</code> passed to this method.
	 * @param f An HiEvent encapsulating the page to be displayed.
	 * @see COM.sydaren.hi.HiEvent
	 */
	public void displayPage(HiEvent f) {
		// Read before the update, so the page change can be detected below.
		String oldLocation = getDisplayPage();
		String newLocation = f.displayPage;
		// Drops the anchor after the last '#'. For example, "guide.html#intro" is stored as
		// "guide.html", so anchors within one page never count as a new page.
		int index = newLocation.lastIndexOf('#');
		if (index != -1) newLocation = newLocation.substring(0, index);
		setDisplayTarget(f.displayTarget);
		setDisplayPage(newLocation);
		// Listeners are told only when the page changed (ignoring case), a main panel exists, and
		// findPage locates a node. The event keeps the page and target as given, anchor included.
		if (!oldLocation.equalsIgnoreCase(newLocation) && hi.ourMainPanel != null) {
			TreeNode node = hi.ourMainPanel.findPage(newLocation, false);
			if (node != null) {
				HiEvent e = hi.FullHiEventFromNode(node);
				e.displayPage = f.displayPage;
				e.displayTarget = f.displayTarget;
				notifyHiListeners(e);
			}
		}

	}

	/**
	 * Writes the bean properties in a fixed order that readObject must mirror exactly. Booleans
	 * and ints are boxed, and the index array goes out as a count followed by each entry.
	 */
	private void writeObject(ObjectOutputStream o) throws IOException {
		o.writeObject(AppIconURL);
		o.writeObject(getBackground());
		o.writeObject(new Boolean(ButtonShapeSquare));
		o.writeObject(CardBgColour);
		o.writeObject(new Boolean(contentsOnly));
		o.writeObject(contentsIconsUrl);
		o.writeObject(displayPage);
		o.writeObject(displayTarget);
		o.writeObject(FieldBgColour);
		o.writeObject(getFont());
		o.writeObject(getForeground());
		o.writeObject(new Boolean(highMode));
		o.writeObject(IconBgColour);
		o.writeObject(new Boolean(iconCloseMode));
		o.writeObject(new Boolean(iconMode));
		o.writeObject(new Boolean(iconPopupMode));
		// short index over an int count. n must stay within short range, or i wraps before
		// reaching it.
		short i;
		int n = index.length;
		o.writeObject(new Integer(n));
		for (i = 0; i < n; i++)
			o.writeObject(index[i]);
		o.writeObject(new Integer(indexLines));
		o.writeObject(new Boolean(indexOnly));
		o.writeObject(MinIconWindowSize);
		o.writeObject(new Integer(minQueryLength));
		o.writeObject(new Integer(pageLines));
		o.writeObject(SelectColor);
		o.writeObject(new Boolean(syncedToBrowser));
		o.writeObject(tabIconsUrl);
		o.writeObject(target);
		o.writeObject(TipBgColor);
		o.writeObject(aboutExtra);
		o.writeObject(heading);
	}

	private void readObject(ObjectInputStream o) throws IOException, ClassNotFoundException {
		// Must come first. The transient hi, changes and listener list are not restored by
		// default, and the setters below use them.
		clear();
		AppIconURL = (String) o.readObject();
		setBackground((Color) o.readObject());
		ButtonShapeSquare = ((Boolean) o.readObject()).booleanValue();
		CardBgColour = (Color) o.readObject();
		contentsOnly = ((Boolean) o.readObject()).booleanValue();
		contentsIconsUrl = (String) o.readObject();
		displayPage = (String) o.readObject();
		displayTarget = (String) o.readObject();
		FieldBgColour = (Color) o.readObject();
		setFont((Font) o.readObject());
		setForeground((Color) o.readObject());
		highMode = ((Boolean) o.readObject()).booleanValue();
		IconBgColour = (Color) o.readObject();
		iconCloseMode = ((Boolean) o.readObject()).booleanValue();
		iconMode = ((Boolean) o.readObject()).booleanValue();
		iconPopupMode = ((Boolean) o.readObject()).booleanValue();
		short i;
		int n = ((Integer) o.readObject()).intValue();
		index = new IndexParam[n];
		for (i = 0; i < n; i++)
			index[i] = (IndexParam) o.readObject();
		indexLines = ((Integer) o.readObject()).intValue();
		indexOnly = ((Boolean) o.readObject()).booleanValue();
		MinIconWindowSize = (Dimension) o.readObject();
		minQueryLength = ((Integer) o.readObject()).intValue();
		pageLines = ((Integer) o.readObject()).intValue();
		SelectColor = (Color) o.readObject();
		syncedToBrowser = ((Boolean) o.readObject()).booleanValue();
		tabIconsUrl = (String) o.readObject();
		target = (String) o.readObject();
		TipBgColor = (Color) o.readObject();
		aboutExtra = (String) o.readObject();
		heading = (String) o.readObject();
		// Drops any child components, leaving the container empty after the properties are
		// restored.
		removeAll();
	}

	/**
	 * Synchronises the Help Index to the page currently held in the <code>displayPage</code> property.
	 */
	public void syncToBrowserNow() {
		// With no main panel there is nothing to position, so this returns without effect.
		if (hi.ourMainPanel == null) return;
		hi.ourMainPanel.findPage(displayPage, true);

	}

	public Color getCardBgColor() {
		return CardBgColour;
	}

	public void setCardBgColor(Color c) {
		Color oldColour = CardBgColour;
		CardBgColour = c;
		changes.firePropertyChange("cardBgColor", oldColour, c);
		// The new colour reaches a running panel directly, without a restart.
		if (hi.ourMainPanel != null) hi.ourMainPanel.setProperty(MainPanel.CARDBGCOLOUR, c);
	}

	public Color getIconBgColor() {
		return IconBgColour;
	}

	public void setIconBgColor(Color c) {
		Color oldColour = IconBgColour;
		IconBgColour = c;
		// Unlike the other colour setters, nothing is passed to the panel here. The value is used
		// as the fill colour in paint.
		changes.firePropertyChange("iconBgColor", oldColour, c);
	}

	public Color getSelectColor() {
		return SelectColor;
	}

	public void setSelectColor(Color c) {
		Color oldColour = SelectColor;
		SelectColor = c;
		changes.firePropertyChange("selectColor", oldColour, c);
		if (hi.ourMainPanel != null) hi.ourMainPanel.setProperty(MainPanel.SELECTCOLOR, c);
	}

	public Color getTipBgColor() {
		return TipBgColor;
	}

	public void setTipBgColor(Color c) {
		Color oldColour = TipBgColor;
		TipBgColor = c;
		changes.firePropertyChange("tipBgColor", oldColour, c);
		if (hi.ourMainPanel != null) hi.ourMainPanel.setProperty(MainPanel.TIPBGCOLOR, c);
	}

	/**
	 * Shows an info message; a null message hides it and stops the dot animation.
	 */
	public void ShowInfo(String i) {
		// A null message means hide. The text becomes "" and the dot thread is stopped, not
		// started.
		ShowInfoNow = i != null;
		if (hi.ourMainPanel != null && ShowInfoNow) hi.ourMainPanel.setStatus(i);
		InfoToShow = ShowInfoNow ? i : "";
		hi.hiShowStatus(InfoToShow);
		justShowInfo = false;
		repaint();
		// Starting or stopping the thread happens under the same lock the dotter uses, so a
		// message change and a dot update cannot interleave. Each new message resets the dot count
		// and the stored base text.
		synchronized (this) {
			if (ShowInfoNow) {
				InfoDotCount = 0;
				StoredInfoToShow = InfoToShow;
				if (InfoThread == null) {
					InfoThread = new Thread(this);
					InfoThread.start();
				}
			} else {
				if (InfoThread != null) {
					InfoThread.stop();
					InfoThread = null;
				}
			}
		}
	}

	/**
	 * Returns some information on this applet/bean.
	 * @return The info string.
	 * @see java.applet.Applet#getAppletInfo()
	 */
	public String getAppletInfo() {
		return hi.getAppletInfo();
	}

	/**
	 * Copies the list under the lock, then calls listeners outside it. A listener may add or
	 * remove listeners during delivery without changing the current pass.
	 */
	protected void notifyHiListeners(HiEvent f) {
		Vector targets;
		synchronized (this) {
			targets = (Vector) hiEventListeners.clone();
		}
		for (int i = 0; i < targets.size(); i++)
			((HiListener) targets.elementAt(i)).displayPage(f);

	}

	public boolean isIconPopupMode() {
		return iconPopupMode;
	}

	/**
	 * indexOnly and contentsOnly exclude each other. Turning this on clears contentsOnly and fires
	 * a second event for it.
	 */
	public void setIndexOnly(boolean _indexOnly) {
		boolean oldValue = indexOnly;
		indexOnly = _indexOnly;
		changes.firePropertyChange("indexOnly", new Boolean(oldValue), new Boolean(_indexOnly));
		if (indexOnly && isContentsOnly()) {
			contentsOnly = false;
			changes.firePropertyChange("contentsOnly", new Boolean(true), new Boolean(false));
		}
		restart();
	}

	public void lookupKeyword(String s, boolean caseSens) {
		if (hi.ourMainPanel != null) hi.ourMainPanel.lookupKeyword(s, caseSens);
	}

	public String getContentsIcons() {
		return contentsIconsUrl;
	}

	public void setContentsIcons(String s) {
		String oldValue = contentsIconsUrl;
		// The stored value is trimmed, but the event carries the argument as given.
		contentsIconsUrl = s.trim();
		changes.firePropertyChange("contentsIcons", oldValue, s);
		restart();
	}

	public String getTabIcons() {
		return tabIconsUrl;
	}

	public void setTabIcons(String s) {
		String oldValue = tabIconsUrl;
		tabIconsUrl = s.trim();
		changes.firePropertyChange("tabIconsUrl", oldValue, s);
		restart();
	}

	/**
	 * Called by the Java host on &quot;destruction&quot;.
	 * @see java.applet.Applet#destroy()
	 */
	public void destroy() {
		// Clearing InfoToShow makes the dotter return at its next wake, after at most about one
		// second.
		hi.destroy();
		// With no text left to show, a running dotter ends at its next wake.
		synchronized (this) {
			InfoToShow = null;
		}
	}

	/**
	 * Adds a desired HiListener to this HelpIndex's list of listeners.
	 * @param e The HiListener to add.
	 * @see COM.sydaren.hi.HiEvent
	 * @see COM.sydaren.hi.HiListener
	 */
	public synchronized void addHiListener(HiListener e) {
		hiEventListeners.addElement(e);
	}

	public String getIcon() {
		return AppIconURL;
	}

	public void setIcon(String s) {
		String oldURL = AppIconURL;
		AppIconURL = s.trim();
		changes.firePropertyChange("icon", oldURL, s);
		iconImage = hi.getHiImage(AppIconURL);
		repaint();
	}

	public String getDisplayPage() {
		return displayPage;
	}

	/**
	 * Syncs the index to the browser only when syncing is on and the value actually changed. This
	 * is the same test that stops displayPage re-notifying for an unchanged page.
	 */
	public void setDisplayPage(String s) {
		String oldValue = displayPage;
		displayPage = s;
		changes.firePropertyChange("displayPage", oldValue, s);
		if (syncedToBrowser && !oldValue.equals(displayPage)) syncToBrowserNow();
	}

	/**
	 * Both the component font and the panel font are updated, so the change applies without a
	 * restart.
	 */
	public void setFont(Font f) {
		Font oldFont = getFont();
		super.setFont(f);
		changes.firePropertyChange("font", oldFont, f);
		repaint();
		if (hi.ourMainPanel != null) hi.ourMainPanel.setProperty(MainPanel.FONT, f);
	}

	// Appends a dot to the info message every second, restarting after ten dots.
	private void runDotter() {
		// Each second: if the text is null, the thread ends. Otherwise a dot is added. On the
		// eleventh wake the count exceeds 10, so "Loading.........." returns to "Loading" and the
		// count becomes 0.
		while (true) {
			try {
				Thread.currentThread().sleep(1000);
			} catch (InterruptedException ie) {
			}
			synchronized (this) {
				if (InfoToShow == null) return;
				if (++InfoDotCount > 10) {
					InfoDotCount = 0;
					// The reset path leaves justShowInfo false, so the next paint redraws the
					// background and erases the longer dotted text.
					InfoToShow = StoredInfoToShow;
				} else {
					InfoToShow += ".";
					justShowInfo = true;
				}
			}
			repaint();
		}
	}

	public int getIndexLines() {
		return indexLines;
	}

	/**
	 * Clamps to at least 1. The event always fires, but restart runs only when the stored value
	 * changes.
	 */
	public void setIndexLines(int _indexLines) {
		if (_indexLines < 1) _indexLines = 1;
		int oldValue = indexLines;
		indexLines = _indexLines;
		changes.firePropertyChange("indexLines", new Integer(oldValue), new Integer(_indexLines));
		if (_indexLines != oldValue) restart();
	}

	public int getPageLines() {
		return pageLines;
	}

	public void setPageLines(int _pageLines) {
		if (_pageLines < 1) _pageLines = 1;
		int oldValue = pageLines;
		pageLines = _pageLines;
		changes.firePropertyChange("pageLines", new Integer(oldValue), new Integer(_pageLines));
		if (_pageLines != oldValue) restart();
	}

	/**
	 * Entry point of InfoThread.
	 */
	public void run() {

		runDotter();
	}

	public void setForeground(Color c) {
		Color oldColour = getForeground();
		super.setForeground(c);
		changes.firePropertyChange("foreground", oldColour, c);
		if (hi.ourMainPanel != null) hi.ourMainPanel.setProperty(MainPanel.FOREGROUND, c);
	}

	/**
	 * Usual applet initialisation method.
	 * @see java.applet.Applet#init()
	 */
	public void init() {
		// The background comes first, because iconbgcolor below defaults to this resolved colour.
		Color c = PHDUtils.getBgColour(this, getBackground());
		setBackground(c);
		String s = PHDUtils.getNoSpacesParameter(this, "buttonshape");
		if (s != null && s.equalsIgnoreCase("square")) {
			setButtonShapeSquare(true);
		}
		setCardBgColor(PHDUtils.parseColour(PHDUtils.getNoSpacesParameter(this, "cardbgcolor"), getCardBgColor()));
		s = getParameter("contentsIcons");
		if (s != null) setContentsIcons(s.trim());
		setFieldBgColor(PHDUtils.parseColour(PHDUtils.getNoSpacesParameter(this, "fieldbgcolor"), getFieldBgColor()));
		setForeground(PHDUtils.getFgColour(this, getForeground()));
		Font f = PHDUtils.getFontParameter(this, "font", null);
		if (f != null) setFont(f);
		s = getParameter("icon");
		if (s != null) setIcon(s.trim());
		setIconBgColor(PHDUtils.parseColour(PHDUtils.getNoSpacesParameter(this, "iconbgcolor"), c));
		int n = 0;
		Vector v = new Vector();
		// Reads parameters index1, index2, and so on, stopping at the first missing one. For
		// example, 2 existing entries plus index1 to index3 give 5, with the existing ones cloned
		// first.
		for (int i = 1; (s = PHDUtils.getCStringParameter(this, "index" + i, null)) != null; i++) {
			IndexParam f1 = new IndexParam(s);
			if (f1 != null) {
				v.addElement(f1);
				n++;
			}
		}
		if (n > 0) {
			int j, nn = getIndexCount();
			IndexParam[] old = index;
			index = new IndexParam[nn + n];
			for (j = 0; j < nn; j++)
				index[j] = (IndexParam) old[j].clone();
			for (int ii = 0; ii < n; ii++)
				index[j++] = (IndexParam) v.elementAt(ii);
		}
		setIndexLines(PHDUtils.getIntParameter(this, "indexlines", getIndexLines()));
		s = PHDUtils.getNoSpacesParameter(this, "miniconwindowsize");

		// Expects "w,h", such as "120,90". Any exception from parsing is caught and ignored, so
		// the size keeps its previous value.
		try {
			StringTokenizer st = new StringTokenizer(s, ",");
			int w = Integer.parseInt(st.nextToken());
			int h = Integer.parseInt(st.nextToken());
			setMinIconWindowSize(new Dimension(w, h));
		} catch (Exception e) {}
		setMinQueryLength(PHDUtils.getIntParameter(this, "minquerylength", getMinQueryLength()));
		s = getParameter("mode");
		if (s != null) {
			// Tokens are split on whitespace, lower-cased and applied left to right. In "icon
			// applet" the later token wins and leaves iconMode false. Unknown tokens are reported
			// to standard error.
			String lower = s.toLowerCase(Locale.US).trim(), mode;
			for (StringTokenizer st = new StringTokenizer(lower); st.hasMoreTokens();) {
				mode = st.nextToken();
				if (mode.equals("icon")) setIconMode(true);
				else if (mode.equals("applet")) setIconMode(false);
				else if (mode.equals("high")) setHighMode(true);
				else if (mode.equals("wide")) setHighMode(false);
				else if (mode.equals("popup")) setIconPopupMode(true);
				else if (mode.equals("close")) setIconCloseMode(true);
				else System.err.println("Hi HelpIndex" + ": Mode parameter \"" + mode + "\" unrecognised");
			}
		}

		setPageLines(PHDUtils.getIntParameter(this, "pagelines", getPageLines()));
		setSelectColor(PHDUtils.parseColour(PHDUtils.getNoSpacesParameter(this, "selectcolor"), getSelectColor()));
		s = getParameter("tabicons");
		if (s != null) setTabIcons(s.trim());
		setTipBgColor(PHDUtils.parseColour(PHDUtils.getNoSpacesParameter(this, "tipbgcolor"), getTipBgColor()));
		s = getParameter("target");
		if (s != null) setTarget(s);
		// Loaded once here from the final AppIconURL, whether or not the icon parameter was given.
		iconImage = hi.getHiImage(AppIconURL);
	}

	public Color getFieldBgColor() {
		return FieldBgColour;
	}

	public void setFieldBgColor(Color c) {
		Color oldColour = FieldBgColour;
		FieldBgColour = c;
		changes.firePropertyChange("fieldBgColor", oldColour, c);
		if (hi.ourMainPanel != null) hi.ourMainPanel.setProperty(MainPanel.FIELDBGCOLOUR, c);
	}

	/**
	 * You can use this method to set whether the HelpIndex should be displayed with square shaped buttons (<code>true</code>). Otherwise, regular
	 * buttons are used.
	 * @param b Should the buttonShapeSquare property be true?
	 */
	public void setButtonShapeSquare(boolean b) {
		boolean oldValue = ButtonShapeSquare;
		ButtonShapeSquare = b;
		changes.firePropertyChange("buttonShapeSquare", new Boolean(oldValue), new Boolean(b));
		restart();
	}

	/**
	 * Usual applet stop method.
	 * @see java.applet.Applet#stop()
	 */
	public void stop() {
		hi.stop();
	}

	public Dimension getMinIconWindowSize() {
		return MinIconWindowSize;
	}

	public void setMinIconWindowSize(Dimension d) {
		Dimension oldDim = MinIconWindowSize;
		MinIconWindowSize = d;
		changes.firePropertyChange("minIconWindowSize", oldDim, d);
		restart();
	}

	/**
	 * This method can be used to display an &quot;About&quot; box for the HelpIndex object.
	 */
	public void showAbout() {
		if (hi.ourMainPanel != null) hi.ourMainPanel.showAbout();
	}

	public void setIconCloseMode(boolean _iconCloseMode) {
		boolean oldValue = iconCloseMode;
		iconCloseMode = _iconCloseMode;
		changes.firePropertyChange("iconCloseMode", new Boolean(oldValue), new Boolean(_iconCloseMode));
	}

	/**
	 * You can use this method to determine whether the HelpIndex is currently being displayed with square shaped buttons (<code>true</code>) or not.
	 * @return Should the buttonShapeSquare property be true?
	 */
	public boolean isButtonShapeSquare() {
		return ButtonShapeSquare;
	}

	public boolean isIndexOnly() {
		return indexOnly;
	}

	public String getCurrentIndex() {
		// Returns an empty string when hi has no selected index; otherwise returns that index's
		// URL.
		IndexParam ip = hi.indexParam;
		if (ip == null) return new String();

		return ip.IndexURL;
	}

	/**
	 * Linear search for an exact, case-sensitive IndexURL match. Only the first match is passed to
	 * hi.newIndex, and no match leaves everything unchanged.
	 */
	public void setCurrentIndex(String newIndex) {
		getCurrentIndex();
		for (short i = 0; i < index.length; i++) {
			IndexParam p = index[i];
			if (newIndex.equals(p.IndexURL)) {
				hi.newIndex(p);
				return;
			}
		}
	}

	public String getHeading() {
		return heading;
	}

	public void setHeading(String s) {
		String oldHeading = heading;
		heading = s;
		changes.firePropertyChange("heading", oldHeading, s);
		restart();

	}

	public void setSyncedToBrowser(boolean b) {
		boolean oldSyncedToBrowser = syncedToBrowser;
		syncedToBrowser = b;
		changes.firePropertyChange("syncedToBrowser", new Boolean(oldSyncedToBrowser), new Boolean(b));
		// Syncs only on the false-to-true change, so repeated calls to enable it do not search
		// again.
		if (syncedToBrowser && !oldSyncedToBrowser) syncToBrowserNow();
	}

	/**
	 * Calls paint directly instead of the AWT default, which clears the background first. This
	 * lets dot-only paints add text without wiping the icon.
	 */
	public synchronized void update(Graphics g) {
		paint(g);
	}

	public boolean imageUpdate(Image image, int status, int x, int y, int width, int height) {
		// Once ALLBITS reports the image complete, it triggers a full repaint and returns false to
		// stop further updates. Partial loads return true to keep receiving them.
		if ((status & ALLBITS) != 0) {
			justShowInfo = false;
			repaint();
			return false;
		}
		return true;
	}

	public int getMinQueryLength() {
		return minQueryLength;
	}

	public void setMinQueryLength(int _minQueryLength) {
		if (_minQueryLength < 0) _minQueryLength = 0;
		int oldValue = minQueryLength;
		minQueryLength = _minQueryLength;
		changes.firePropertyChange("minQueryLength", new Integer(oldValue), new Integer(_minQueryLength));
		if (_minQueryLength != oldValue) restart();
	}

	public void setContentsOnly(boolean b) {
		boolean oldVal = contentsOnly;
		contentsOnly = b;
		changes.firePropertyChange("contentsOnly", new Boolean(oldVal), new Boolean(b));
		if (contentsOnly && isIndexOnly()) {
			indexOnly = false;
			changes.firePropertyChange("indexOnly", new Boolean(true), new Boolean(false));
		}
		restart();
	}

	/**
	 * You could use this method to re-initialise and restart the HelpIndex applet when property values have been changed.  Use carefully!
	 */
	public void restart() {
		hi.restart();
	}

	/**
	 * Usual applet start method.
	 * @see java.applet.Applet#start()
	 */
	public void start() {
		// perrin is set once, true when IndexFile.licenceLevel for "hik" returns 2.
		if (perrind) {
			perrin = IndexFile.licenceLevel(hi, "hik") == 2;
			perrind = false;
		}
		// Defaults must be filled in before hi.init runs, since that runs with the current
		// property values.
		checkPropertiesSet();
		hi.init();
		hi.start();
	}

	public boolean isSyncedToBrowser() {
		return syncedToBrowser;
	}

	public synchronized void removePropertyChangeListener(java.beans.PropertyChangeListener l) {
		changes.removePropertyChangeListener(l);
	}

	public String getDisplayTarget() {
		return displayTarget;
	}

	public void setBackground(Color c) {
		Color oldColour = getBackground();
		super.setBackground(c);
		changes.firePropertyChange("background", oldColour, c);
		if (hi.ourMainPanel != null) hi.ourMainPanel.setProperty(MainPanel.BACKGROUND, c);
	}

	public void setDisplayTarget(String s) {
		String oldValue = displayTarget;
		displayTarget = s;
		changes.firePropertyChange("displayTarget", oldValue, s);
	}

	public int getIndexCount() {
		return index.length;
	}

	public String getTarget() {
		return target;
	}

	/**
	 * Our constructor.
	 */
	public HelpIndex() {
		// clear() must run before anything that calls a setter, which fires through changes and
		// may read hi.
		super();
		clear();
	}

	public void setHighMode(boolean b) {
		boolean oldHighMode = highMode;
		highMode = b;
		changes.firePropertyChange("highMode", new Boolean(oldHighMode), new Boolean(highMode));
		restart();
	}

	public boolean isIconCloseMode() {
		return iconCloseMode;
	}

	public void setIconMode(boolean _iconMode) {
		// Reads hi.started before stopping, so hi is restarted only if it was running. Unlike most
		// setters, this does not call restart.
		boolean started = hi.started;
		hi.stop();
		boolean oldValue = iconMode;
		iconMode = _iconMode;
		changes.firePropertyChange("iconMode", new Boolean(oldValue), new Boolean(iconMode));
		if (started) hi.start();
	}

	public void setTarget(String s) {
		String old = target;
		target = s;
		changes.firePropertyChange("target", old, s);
		restart();
	}

	public String getAboutExtra() {
		return aboutExtra;
	}

	public void setAboutExtra(String s) {
		String oldAboutExtra = aboutExtra;
		aboutExtra = s;
		changes.firePropertyChange("aboutExtra", oldAboutExtra, s);
		restart();
	}

	/**
	 * HelpIndex's paint method - draws the centred icon and any info message.
	 * 
	 * @param g the Graphics context to paint into
	 */
	public void paint(Graphics g) {
		checkPropertiesSet();
		// The icon path fills the whole area with IconBgColour and centres the image. Unknown
		// sizes count as 70x80, so on a 200x300 applet the image is drawn at (65,110).
		if (!justShowInfo) {
			if (iconImage != null) {
				Dimension d = getSize();
				g.setColor(IconBgColour);
				g.fillRect(0, 0, d.width, d.height);
				g.setColor(getForeground());
				int iw = iconImage.getWidth(null);
				int ih = iconImage.getHeight(null);
				if (iw == -1) iw = 70;
				if (ih == -1) ih = 80;
				g.drawImage(iconImage, (d.width - iw) / 2, (d.height - ih) / 2, this);
			}
		}
		// The message is drawn over whatever was painted, and is drawn only while ShowInfoNow is
		// true.
		if (ShowInfoNow) PHDUtils.ShowInfo(this, g, InfoToShow, null, getForeground());
		justShowInfo = false;
	}

	/**
	 * Returns parameter usage information.
	 */
	public String[][] getParameterInfo() {
		return hi.getParameterInfo();
	}

	/**
	 * Builds a summary string that is never returned; the caller gets the array itself.
	 */
	public IndexParam[] getIndexes() {
		String ret = "" + index.length + " index";
		if (index.length != 1) ret += "es";
		if (index.length > 0) ret += ": " + index[0].toString() + " ...";
		return index;
	}

	public void setIndexes(IndexParam[] p) {
		setIndex(p);
	}

	public boolean isHighMode() {
		return highMode;
	}

	public boolean isContentsOnly() {
		return contentsOnly;
	}

	public boolean isIconMode() {
		return iconMode;
	}

	public void setIconPopupMode(boolean _iconPopupMode) {
		boolean oldValue = iconPopupMode;
		iconPopupMode = _iconPopupMode;
		changes.firePropertyChange("iconPopupMode", new Boolean(oldValue), new Boolean(_iconPopupMode));
		restart();
	}

	public IndexParam getIndex(int i) throws ArrayIndexOutOfBoundsException {
		if (i < 0 || i >= index.length) throw new ArrayIndexOutOfBoundsException();
		return index[i];
	}

	public IndexParam[] getIndex() {
		return index;
	}

	/**
	 * Replaces the index at position i, or appends it when i equals the current count.
	 */
	public void setIndex(int i, IndexParam p) throws ArrayIndexOutOfBoundsException {
		// Valid positions are 0 up to the current length. Using the length itself appends: with 3
		// entries, i=3 copies them into a new array of 4 and stores p last.
		if (i < 0 || i > index.length) throw new ArrayIndexOutOfBoundsException();
		if (i == index.length) {
			IndexParam[] old = new IndexParam[i + 1];
			for (int j = 0; j < i; j++)
				old[j] = index[j];
			index = old;
		}
		index[i] = p;
		restart();
	}

	void reportCurrentIndex(String indexString) {
		// The old value is whatever getCurrentIndex returns at the moment of the call.
		changes.firePropertyChange("currentIndex", getCurrentIndex(), indexString);
	}

	/**
	 * You can use this method to set the list of Indexes that the HelpIndex will use.
	 * @param i A list of <code>IndexParam</code>s for the HelpIndex to use.
	 * @see COM.sydaren.hi.IndexParam
	 */
	public void setIndex(IndexParam[] i) {
		// Replaces the whole array without copying it; restart then applies it.
		index = i;
		restart();
	}

	/**
	 * Returns the HelpIndex's preferred size.
	 * @see java.applet.Applet#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		// Fixed at 200x300, regardless of icon or contents.
		return new Dimension(200, 300);
	}

	/**
	 * Returns the HelpIndex's minimum size: the icon's size, or 70x80 if it is not known.
	 * @see java.applet.Applet#getMinimumSize()
	 */
	public Dimension getMinimumSize() {
		// Falls back to 70x80 when there is no image or its width or height is not yet known (-1).
		// The two sizes are checked separately.
		if (iconImage == null) return new Dimension(70, 80);

		int w = iconImage.getWidth(null);
		int h = iconImage.getHeight(null);
		if (w == -1) w = 70;

		if (h == -1) h = 80;
		return new Dimension(w, h);
	}

	private void clear() {
		// A new hi and PropertyChangeSupport are created, and existing listeners are discarded. It
		// starts in the "Loading" state with a dot count of zero.
		hi = new hi(this);
		ShowInfoNow = true;
		InfoToShow = "Loading";
		StoredInfoToShow = InfoToShow;
		InfoDotCount = 0;
		justShowInfo = false;
		changes = new PropertyChangeSupport(this);
		hiEventListeners = new Vector();
		setLayout(new BorderLayout());
	}
}
