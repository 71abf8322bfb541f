/*
 * Builds the help window's AWT panel in one of three layouts: the contents tree alone, the index
 * form alone, or a tabbed layout with a heading, cards for contents, index, select and about, and
 * a status bar with a Display button and, in icon mode, an Exit button. The constructor only reads
 * tab names, and SetUp must run before setProperty, setStatus, start, GotNewIndex and
 * lookupKeyword do anything, because each checks setUpComplete first. A SetUpContents request made
 * before SetUp finishes is remembered in toSetUpContents and replayed at the end of SetUp inside a
 * lock on this. setStatus stores the status text, target and node that the Display button later
 * passes on through DoAction, and findPage searches the contents tree for a URL.
 */
package COM.sydaren.hi;

import COM.sydaren.awt.BorderPanel;
import COM.sydaren.awt.Tab;
import COM.sydaren.awt.TreeNode;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.EventObject;

final class MainPanel
    extends Panel				// panel
    implements ActionListener, KeyListener {	// for buttons and keys

  private transient hi hi;			// applet object
  /**
   * Updated by every setStatus call, even before setup or in single-panel modes, so findPage can
   * compare against it.
   */
  private transient String StatusText = new String(); // status text

  /**
   * setUpComplete becomes true only at the end of a successful SetUp; toSetUpContents records a
   * SetUpContents call that arrived earlier so SetUp can run it.
   */
  private transient boolean setUpComplete, toSetUpContents;
  private transient Tab tabs;
  /**
   * Each language string serves as both the CardLayout key and the tab label, so the same value
   * must be used when adding and selecting a card.
   */
  private transient String ContentsCardName, IndexCardName, SelectCardName,
      AboutCardName;
  private transient ContentsPanel contentsPanel;
  private transient IndexPanel indexForm;
  private transient SelectPanel selectPanel;
  private transient AboutPanel aboutPanel;
  private transient Component Header;
  private transient Panel StatusPanel;
  private transient Button DisplayPageButton, ExitButton;
  private transient Label Status;
  /**
   * Set only by setStatus; a null target keeps DisplayPageButton disabled.
   */
  private transient String DisplayPageTarget; // target if button enabled
  private transient TreeNode DisplayPageNode; // node if button enabled
  private transient Panel StatusSuperPanel;

  private transient Panel bucket;	// components below tabs
  private transient Panel cards;		// card with all tab contents
  private transient CardLayout cardLayout;

  //values for color/font change
  static final int FONT = 1;
  static final int BACKGROUND = 2;
  static final int CARDBGCOLOUR = 3;
  static final int FIELDBGCOLOUR = 4;
  static final int FOREGROUND = 5;
  static final int SELECTCOLOR = 6;
  static final int TIPBGCOLOR = 7;

  /**
   * Cleared by setTree at the first pre-order node whose url equals info.SelectURL, so only that
   * first match becomes the initial selection.
   */
  transient boolean selectingURL;	// true if selection per URL
  transient IndexParam info;		// for browser window parms

  /**
   * Tab events arrive with their card name as cardName, which becomes the status text; keyPressed
   * passes null, so Enter on the tab bar does nothing while Enter on a button acts like a click.
   */
  private void DoAction(EventObject evt, String cardName) {
    Object o = evt.getSource();
    if (o == tabs && cardName != null) {
      setStatus(cardName);
    } else if (o == DisplayPageButton) {
      // The page shown is whatever text the status label currently holds, paired with the target
      // and node stored by the last setStatus.
      hi.DisplayPage(Status.getText(), DisplayPageTarget, DisplayPageNode);
    } else if (o == ExitButton) {
      ((Frame) getParent()).dispose();
    }
  }

  /**
   * Overwrites the root node's title with the message and re-enables the tree; the status is
   * cleared only when an index form exists.
   */
  void setContentsMessage (String s) {	// set heading (eg "loading file")
    if (contentsPanel != null) {
      contentsPanel.getRoot().Title = s;
      contentsPanel.setEnabled (true);
      contentsPanel.repaint();
    }
    if (indexForm != null) {
      indexForm.clear();
      clearStatus();
    }
  }

  /**
   * Ignored until SetUp completes. vObj is cast to Font for FONT and to Color for every other
   * code, and each component is null-checked because only some exist in a given layout, e.g.
   * contents-only mode has just contentsPanel.
   */
  void setProperty(int prop, Object vObj) {
    if (!setUpComplete)
      return;
    if (prop == FONT) {
      setAllFonts(this, (Font) vObj);
    } else if (prop == BACKGROUND) {
      Color bg = (Color) vObj;
      if (tabs != null)
	tabs.setBackground(bg);
      if (Header != null)
        Header.setBackground(bg);
    } else if (prop == CARDBGCOLOUR) {
      Color bg = (Color) vObj;
      if (StatusPanel != null)
        StatusPanel.setBackground (bg);
      if (Status != null)
        Status.setBackground (bg);
      if (tabs != null)
        tabs.setCardBgColour (bg);
      if (contentsPanel != null)
        contentsPanel.setBackground (bg);
      if (indexForm != null)
        indexForm.setCardBgColour (bg);
      if (selectPanel != null)
        selectPanel.setBackground (bg);
      if (aboutPanel != null)
        aboutPanel.setBackground (bg);
    } else if (prop == FIELDBGCOLOUR) {
      Color bg = (Color) vObj;
      if (indexForm != null)
        indexForm.setFieldBgColour (bg);
      if (selectPanel != null)
        selectPanel.setFieldBgColour (bg);
    } else if (prop == FOREGROUND) {
      Color fg = (Color) vObj;
      // The bucket's background carries the foreground colour, matching how SetUp first paints it.
      if (bucket != null)
	bucket.setBackground(fg);
      if (DisplayPageButton != null)
        DisplayPageButton.setForeground(fg);
      if (ExitButton != null)
        ExitButton.setForeground(fg);
      if (Status != null)
        Status.setForeground(fg);
      if (tabs != null)
        tabs.setForeground(fg);
      if (contentsPanel != null)
        contentsPanel.setForeground(fg);
      if (indexForm != null)
        indexForm.setForeground(fg);
      if (selectPanel != null)
        selectPanel.setForeground(fg);
      if (aboutPanel != null)
        aboutPanel.setForeground(fg);
    } else if (prop == SELECTCOLOR) {
      Color sc = (Color) vObj;
      if (contentsPanel != null)
        contentsPanel.setColours(sc, hi.applet.getTipBgColor());
    } else if (prop == TIPBGCOLOR) {
      Color tbc = (Color) vObj;
      if (contentsPanel != null)
        contentsPanel.setColours(hi.applet.getSelectColor(), tbc);
    }
  }

  public void showAbout() {
    if (tabs != null && aboutPanel != null) {
      tabs.setSelect(AboutCardName);
    }
  }

  /**
   * Only the layout and the four tab names are set here; every component is created later in
   * SetUp.
   */
  public MainPanel(hi applet) {
    hi = applet;
    setLayout (new BorderLayout());
    ContentsCardName = hi.LanguageString (hi.LANG_TAB_CONTENTS);
    IndexCardName = hi.LanguageString (hi.LANG_TAB_INDEX);
    SelectCardName = hi.LanguageString (hi.LANG_TAB_SELECT);
    AboutCardName = hi.LanguageString (hi.LANG_TAB_ABOUT);
  }

  public void keyTyped(KeyEvent e) {
    ;
  }

  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      DoAction(e, null);
    }
  }

  void clearStatus() {
    setStatus ("", null, null);
  }

  //find page by URL, and if so specified, select it too.
  TreeNode findPage(String per, boolean selectIt) {
    // Returns DisplayPageNode when per matches the current status text ignoring case, otherwise
    // searches the whole tree from the root; null means no URL was given, no contents panel
    // exists, or nothing matched.
    if (per == null || contentsPanel == null)
      return null;			// no possible target or not started
    String hPer = StatusText;		// page currently displayed
    if (hPer != null && hPer.equalsIgnoreCase ( per ))
      return DisplayPageNode;		// already OK!
    TreeNode root = contentsPanel.getRoot();
    TreeNode tt = doFindPage (root, per);
    if (tt != null)
      if (selectIt)
	contentsPanel.select (tt, true);	// pass page found
    return tt;
  }

  /**
   * Pre-order walk that registers each node with its icon, if it has one, and applies the Expanded
   * parameter before visiting its children.
   */
  private void setTree(TreeNode root) {	// process tree for top & branches
    Image icon = null;
    if (root.IconURL != null)
      icon = hi.getHiImage (hi.getHiDocumentBase(), root.IconURL);
    contentsPanel.setInTree (root, icon);
    root.expand (hi.indexParam.Expanded);

    String rPer = root.url;
    if (selectingURL && rPer != null && rPer.equals (info.SelectURL)) {
      contentsPanel.initialSelectNode = root;
      selectingURL = false;
      // Expands every ancestor so the node chosen for initial selection is visible in the tree.
      TreeNode parent = root.parent;
      while (parent != null) {
	parent.expanded = true;
        parent = parent.parent;
      }
    }
    int n = root.numKids();
    // Children are numbered from 1 through numKids, so the loop runs 1..n inclusive.
    for (int kidNum = 1; kidNum <= n; kidNum++) {
      TreeNode kid = root.childN (kidNum);
      setTree (kid);
    }
  }

  public void actionPerformed(ActionEvent e) {
    DoAction (e, e.getActionCommand());
  }

  public void keyReleased(KeyEvent e) {
  }

  /**
   * Builds the layout chosen by the applet's mode; returns false if an index form cannot be set
   * up, in which case setUpComplete stays false and the gated methods stay inert.
   */
  boolean SetUp() {
    boolean highMode = hi.applet.isHighMode();
    Font font = hi.applet.getFont();
    Color backgroundColor = hi.applet.getBackground();
    Color buttonColor = hi.applet.getCardBgColor();
    Color foregroundColor = hi.applet.getForeground();

    // Contents-only mode: no tabs, status bar or buttons are created, so Status and tabs stay
    // null.
    if (hi.applet.isContentsOnly()) {
      MakeContents (font, buttonColor, foregroundColor);
      add(contentsPanel, "Center");
    } else if (hi.applet.isIndexOnly()) {
      indexForm = new IndexPanel (hi);
      if (indexForm == null)
        return false;
      indexForm.setFont (font);
      if (! indexForm.SetUpForm (hi.indexParam.InitialQuery)) {
	indexForm = null;
	return false;
      }
      add(indexForm, "Center");		// index part of form
    } else {

      bucket = new BorderPanel(0, 1, 1, 1);	//paint entire region
      bucket.setBackground(foregroundColor);
      bucket.setLayout (new BorderLayout());   // provides constraints

      StatusSuperPanel = new BorderPanel(1, 0, 0, 0);
      StatusSuperPanel.setBackground(foregroundColor);
      StatusSuperPanel.setLayout(new BorderLayout());

      StatusPanel = new Panel();
      if (StatusPanel == null)
        return false;
      StatusPanel.setForeground (foregroundColor);
      StatusPanel.setBackground (buttonColor);
      StatusPanel.setFont (font);
      StatusPanel.setLayout (new FlowLayout(FlowLayout.LEFT));

      // The Exit button exists only in icon mode, where DoAction disposes the parent Frame when it
      // is pressed.
      if (hi.applet.isIconMode()) {
	ExitButton = new Button (hi.LanguageString (hi.LANG_STAT_EXIT));
        ExitButton.addActionListener (this);
        ExitButton.addKeyListener (this);
        StatusPanel.add (ExitButton);	// button to close window
      }

      DisplayPageButton = new Button (hi.LanguageString (hi.LANG_STAT_DISPLAY));
      DisplayPageButton.addActionListener(this);
      // Starts disabled and is enabled only when setStatus receives a non-null target.
      DisplayPageButton.setEnabled(false);
      DisplayPageButton.addKeyListener(this);
      StatusPanel.add(DisplayPageButton); // button to display page in browser

// status text
      Status = new Label(hi.LanguageString (hi.LANG_HIF_READING));
      StatusPanel.add(Status);

      StatusSuperPanel.add("Center", StatusPanel);
      bucket.add("South", StatusSuperPanel);

      cards = new Panel();
      if (cards == null)
        return false;
      cardLayout = new CardLayout();
      cards.setLayout(cardLayout);

      tabs = new Tab(cards, cardLayout);
      if (tabs == null)
        return false;
      tabs.setFont(font);
      tabs.setCardBgColour(buttonColor);
      tabs.addActionListener(this);
      tabs.setBackground(backgroundColor);
      tabs.setForeground(foregroundColor);

      Color headerColor = foregroundColor;
      // The heading is red unless the background is red. In that case the foreground colour is
      // used so the heading stays visible.
      if (!Color.red.equals(backgroundColor))
        headerColor = Color.red;
      Font f = new Font("Helvetica", Font.BOLD, font.getSize());
      Panel center = new Panel();
      center.setLayout(new BorderLayout());

// Label text at top of page, above card tabs (if any)
      String headingStr = hi.applet.getHeading();
      // Three cases: no heading puts only the tabs in the centre; high mode puts a separate label
      // above the tabs; otherwise the tab bar itself draws the heading before its tabs.
      if (headingStr.length() == 0) {		// no heading
        center.add("Center", tabs);
      } else if (highMode) {  		// high mode: heading as separate label
        Header = new Label(headingStr);
        Header.setForeground(headerColor);
        Header.setBackground(backgroundColor);
        Header.setFont(f);
        center.add("North", Header);
        center.add("South", tabs);
      } else {
        tabs.setPreText (headingStr, f, headerColor);
        center.add("Center", tabs);
      }

//--------------- Contents ---------------
// (can be dropped by suppressing contents panel)
      if (! hi.indexParam.noContents)
        MakeContents (font, buttonColor, foregroundColor);

//--------------- Index ---------------
      if (! hi.indexParam.noIndex) {
        indexForm = new IndexPanel (hi);
        if (indexForm == null)
          return false;
        indexForm.setFont (font);
        if (! indexForm.SetUpForm (hi.indexParam.InitialQuery)) {
	  indexForm = null;
          return false;
        }
      }

//--------------- Select ---------------
      boolean any = hi.applet.getIndexCount() > 1; // want selector form?
      if (any) {
        selectPanel = new SelectPanel (hi);
        selectPanel.setBackground (buttonColor);
        selectPanel.setForeground (foregroundColor);
      }

//--------------- About ---------------
      aboutPanel = new AboutPanel (hi);
      aboutPanel.setBackground (buttonColor);
      aboutPanel.setForeground (foregroundColor);

// insert things
      if (! hi.indexParam.noContents)
        cards.add (ContentsCardName, contentsPanel);
      if (! hi.indexParam.noIndex)
        cards.add (IndexCardName, indexForm);
      if (any)
        cards.add (SelectCardName, selectPanel);
      cards.add (AboutCardName, aboutPanel);
      bucket.add ("Center", cards);

//--------------- icons ---------------
      Image icons = hi.getHiImage (hi.applet.getTabIcons());
      tabs.setTabImage(icons, 14);

// add card names
      if (! hi.indexParam.noContents)
        tabs.addTab (ContentsCardName, 1, contentsPanel);
      if (! hi.indexParam.noIndex)
        tabs.addTab(IndexCardName, 2, indexForm);
      if (any)
        tabs.addTab(SelectCardName, 3, selectPanel);
      tabs.addTab(AboutCardName, 4, aboutPanel);	//about box

      add ("North", center);
      add ("Center", bucket);
    }	//general mode

    // Marking setup complete and checking the pending flag happen under the same lock that
    // GotNewIndex takes around SetUpContents.
    synchronized (this) {
      setUpComplete = true;
      if (toSetUpContents)
        SetUpContents();
    }
    return true;
  }

  /**
   * Chooses the opening tab: Contents normally, Index when the Index parameter is set or there is
   * no contents panel, and then the index form is also started; single-panel modes have no tabs to
   * select.
   */
  void start() {
    if (setUpComplete) {
      if (hi.applet.isContentsOnly() || hi.applet.isIndexOnly())
        return;				// no tabs to select
      if (contentsPanel != null && ! hi.indexParam.Index)    {//normal case
        tabs.setSelect(ContentsCardName);
      } else {				// otherwise show Index
        if (indexForm != null) {
          tabs.setSelect (IndexCardName);
          indexForm.start();
        }
      }
    }
  }

  //need an index form for a later lookup, even though not wanted at start
  //also, update contents tree if it exists, as initial selection may chg
  void GotNewIndex() {
    // Order matters: the index form is refilled first, then the contents tree is rebuilt because
    // the initial selection may change, then start brings the right tab forward.
    if (! setUpComplete)
      return;
    if (indexForm != null)
      indexForm.DoLookup(false, true);	// fill in new index form
    synchronized (this) {
      SetUpContents();
    }
    start();				//get right tab up
  }

  private void MakeContents(
    Font f, Color background, Color foreground) {
    // The tree stays disabled until SetUpContents fills it and re-enables it.
    contentsPanel = new ContentsPanel(hi);
    contentsPanel.setEnabled(false);
    contentsPanel.setFont(f);
    contentsPanel.setBackground(background);
    contentsPanel.setForeground(foreground);
    contentsPanel.setColours (hi.applet.getSelectColor(),
        hi.applet.getTipBgColor());

    Image icons = hi.getHiImage(hi.applet.getContentsIcons());
    contentsPanel.setIcons(icons);
  }

  /**
   * Recursively applies the font to the component and, for containers, every descendant.
   */
  private static void setAllFonts (Component comp, Font f) { //set font for all
    comp.setFont (f);
    if (! (comp instanceof Container))
      return;
    Container co = (Container) comp;
    Component [] cc = co.getComponents();
    int len = cc.length;
    for (int i = 0; i < len; i++)
      setAllFonts (cc [i], f);
  }

  /**
   * Depth-first pre-order search comparing URLs without regard to case; the first match found
   * wins, and null means no node in the subtree matched.
   */
  private TreeNode doFindPage(TreeNode sNode, String per) {
    String url = sNode.getURL();
// does this node match search string?
    if (url != null && url.equalsIgnoreCase (per))
      return sNode;			// found
    if (sNode.hasKids()) {
      Enumeration e = sNode.children();
      TreeNode tNode;
      while (e.hasMoreElements()) {
        tNode = (TreeNode) (e.nextElement());
        tNode = doFindPage (tNode, per);
        if (tNode != null)
          return tNode;			// found
      }
    }
    return null;
  }

  void setStatus(String str) {
    setStatus (str, null, null);
  }

  /**
   * The label and button are updated only after setup and only where a status label exists; the
   * label is first resized to its parent's size so longer text is not clipped, and e.g.
   * setStatus("x", null, null) shows "x" and disables Display.
   */
  void setStatus(String str, String displayPer, TreeNode dpNode) {
    StatusText = str;
    if (setUpComplete && Status != null) {
      Dimension d = Status.getParent().getSize();
      Status.setSize(d);
      Status.setText(str);

      DisplayPageTarget = displayPer;
      DisplayPageButton.setEnabled (DisplayPageTarget != null);
      DisplayPageNode = dpNode;
    }
  }

  /**
   * Builds the contents tree from the loaded index file; if called before SetUp completes it only
   * records the request, and without a contents panel it does nothing.
   */
  void SetUpContents() {		// set up contents tree
    if (! setUpComplete) {
      toSetUpContents = true;
      return;
    }
    if (contentsPanel == null)
      return;				//contents not YET in tabs.
    contentsPanel.setEnabled(false);

    IndexFile indices = hi.Indices;
    info = hi.indexParam;
    selectingURL = info.SelectURL != null;

    TreeNode iroot = indices.ContentsRoot;
      contentsPanel.setRoot (iroot);			//inclu title
      // The title comes from the index file's description, falling back to the index URL when that
      // is null or empty.
      iroot.Title = indices.Description;		//specific param
      if (iroot.Title == null || iroot.Title.length() == 0)
        iroot.Title = info.IndexURL;			// default => name
      contentsPanel.SetRootTip (indices.IndexFileTip);	//specific param

    setTree (iroot);				// set entire contents tree
    iroot.expand (true);			// root expanded
    iroot.select (true);			// initial selection
    // After setTree, selectingURL is still true only if a SelectURL was requested but matched no
    // node; in every other case the root becomes the tip node.
    if (! selectingURL) {			// if not going to move
      contentsPanel.setTipNode (iroot);		//root
    }
    contentsPanel.setEnabled(true);
    contentsPanel.repaint();
  }

  /**
   * Does nothing before setup; otherwise switches to the Index tab if another tab is showing (in
   * index-only mode there are no tabs), then hands the search string to the index form.
   */
  void lookupKeyword(final String str, boolean followLink) {
    if (! setUpComplete)
      return;
    if (tabs != null && tabs.getSelect() != IndexCardName)
      tabs.setSelect(IndexCardName);
    if (indexForm != null)
      indexForm.lookupKeyword (str, followLink);
  }
}
