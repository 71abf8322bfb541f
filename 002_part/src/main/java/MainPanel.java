import COM.sydaren.awt.BorderPanel;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;

/**
 * The Main panel simply holds a set of 'card' panels
 * one of which is displayed when the tab equivalent is selected
 */
class MainPanel extends Panel {
	private hi host;
	private boolean setUpComplete;
	private boolean toSetUpContents;
	private Color BgColour;
	private Color FgColour;
    private Color CardBgColour;
	private PHDTab tabs;

	// names for each page - used for the Tabs as well as the cardnames
	private String ContentsCardName;
	private String IndexCardName;
	private String SelectCardName;
	private String AboutCardName;

	// information for each panel and stuff under control of individual card
	private ContentsPanel contentsPanel;
	private IndexPanel indexForm;
	private SelectPanel selectPanel;
	private AboutPanel aboutPanel;
	private Panel StatusPanel;
	private Button DisplayPageButton;
	private Button ExitButton;
	private Label Status;
	private String DisplayPageTarget;
    private Panel bucket;
    private Panel cards;
    private CardLayout cardLayout;
   
     private String URLtoDisplay;
     boolean selectingURL;
     IndexParam info;

    /**
     * Constructor stores a reference to the host and initialises the text for the tabs.
     * @param _h The host of this panel
     */
    public MainPanel(hi _h) {
		host = _h;
        setLayout(new BorderLayout());
		ContentsCardName= host.LanguageString(hi.LANG_TAB_CONTENTS);
		IndexCardName= host.LanguageString(hi.LANG_TAB_INDEX);
		SelectCardName= host.LanguageString(hi.LANG_TAB_SELECT);
		AboutCardName= host.LanguageString(hi.LANG_TAB_ABOUT);
	}

	/** The first information about how index works comes in late - so this causes
     *initialisation for original query.
	 */

	public void setQuery(String _q) {

        // Queries arriving before SetUp completes are dropped.
        if(!setUpComplete) {
            return;
        }

		if (indexForm != null) {
            indexForm.setQuery(_q);
		}
	}

	public void clearStatus() {
		setStatus("", null, null);
	}

	/**
	 * Resolves "./", "/./" and "/../" segments as text, treating ':' as a separator like '/'. For
	 * "./a/./b/../c.htm" the steps give "a/./b/../c.htm", then "a/b/../c.htm", then "a/c.htm".
	 */
	static String Normalise(String file) {
		String normalised=file;
		int posn;
		if (normalised.startsWith("./")) {
			normalised = normalised.substring(2);
		}
			
		while ((posn=normalised.indexOf("/./"))!=-1) {
			normalised = normalised.substring(0, posn) + normalised.substring(posn + 2);
		}
		while ((posn=normalised.indexOf("/../"))!=-1) {
			String parentdir = normalised.substring(0, posn);
			int slash = parentdir.lastIndexOf('/');
			int colon = parentdir.lastIndexOf(':');
			// With no separator before "/../", a path starting "../../" is left as is and the loop
			// stops. Otherwise the first segment and its "/../" are dropped, so "a/../b" becomes
			// "b".
			if (slash == -1 && colon == -1) {
				//unresolvable so we leave as is,
				if (posn==2 && normalised.startsWith("..")) {
					break;
				} else {
					normalised = normalised.substring(posn+4);
					continue;
					
				}
			}
			if (slash == -1 || colon == -1) {
				if (colon != -1) slash = colon;
			} else {
				if (colon > slash) slash = colon;
			}
			normalised = normalised.substring(0, slash + 1) + normalised.substring(posn + 4);
		}

		return normalised;
	}

	/**
	 * Walks the tree depth first, with children numbered from 1. The first node whose url equals
	 * SelectURL becomes the initial selection and all its ancestors are expanded. A node's url
	 * matches either directly or after being joined to its base link and normalised.
	 */
	private void setTree(PHDTreeNode tn) {
		Image anIcon=null;
		if (tn.IconURL!=null) {
			anIcon=host.applet.getImage(host.applet.getDocumentBase(), tn.IconURL);
		} 
		contentsPanel.setInTree(tn, anIcon);
		tn.expand(host.expandedOption);
		String url=tn.url;
		boolean match = false;

		if (selectingURL && url!=null) {
			match = url.equals(info.SelectURL);
			if (!match && tn.BaseURL != null) {
				String check = tn.BaseURL.Link;
				check += url;
				check = Normalise(check);
				if (check.equals(info.SelectURL)) {
					match = true;
				}
			}
			
			if (match) {
				contentsPanel.initialSelectNode=tn;
				selectingURL=false;

				// we can only get here once because we turned off selectingURL.
				// expand the path back to the root so that this node
				// can be the initial selection
				PHDTreeNode anc=tn.parent;
				while (anc!=null) {
					anc.expanded=true;
					anc=anc.parent;
				}
			}
		}

		int nKids=tn.numKids();
		for (int kidCounter=1;kidCounter<=nKids;++kidCounter) {
			setTree(tn.childN(kidCounter));
		}
	}

	/**
     * Create new panel for each page.
     */
    public boolean SetUp() {

        boolean highMode = host.highMode;
        Font f = host.formFont;
        BgColour = host.BgColour;
        CardBgColour = host.CardBgColour;
        FgColour = host.FgColour;

        bucket = new BorderPanel(0,1,1,1);
        bucket.setBackground(FgColour);
        bucket.setLayout(new BorderLayout());

        BorderPanel statusPanel = new BorderPanel(1,0,0,0);
        statusPanel.setBackground(FgColour);
        statusPanel.setLayout(new BorderLayout());
        StatusPanel = new Panel();
        if (StatusPanel==null) {
            return false;
        }
        StatusPanel.setForeground(FgColour);
        StatusPanel.setBackground(CardBgColour);
        StatusPanel.setFont(f);
        StatusPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        if (host.iconMode) {
            ExitButton=new Button(host.LanguageString(hi.LANG_STAT_EXIT));
            StatusPanel.add(ExitButton);
        }
        DisplayPageButton=new Button(host.LanguageString(hi.LANG_STAT_DISPLAY));
        DisplayPageButton.disable();
        StatusPanel.add(DisplayPageButton);
        Status=new Label(host.LanguageString(hi.LANG_HIF_READING));
        StatusPanel.add(Status);
        statusPanel.add("Center", StatusPanel);
        bucket.add("South", statusPanel);

        cards = new Panel();
        if (cards==null) {
            return false;
        }
        cardLayout = new CardLayout();
        cards.setLayout(cardLayout);

        tabs=new PHDTab(f, cards, cardLayout, CardBgColour);

        if (tabs==null) {
            return false;
        }


        tabs.setBackground(BgColour);
        tabs.setForeground(FgColour);

        // The heading is drawn in red, or in the foreground colour when the background is red.
        Color headingFgColour = FgColour;
        if (!Color.red.equals(BgColour)) {
            headingFgColour = Color.red;
        }
        Font headingFont = new Font("Helvetica", Font.BOLD, f.getSize());

        Container top = new Panel();
        top.setLayout(new BorderLayout());
        if (host.heading.length()==0) {
            top.add("Center", tabs);
        } else if (highMode) {
            Component textCase = new PHDLabel(host.heading);
            textCase.setForeground(headingFgColour);
            textCase.setBackground(BgColour);
            textCase.setFont(headingFont);
            top.add("North", textCase);
            top.add("South", tabs);
        } else {
            tabs.setPreText(host.heading, headingFont, headingFgColour);
            top.add("Center", tabs);
        }


        if (!host.noContentsOption) {
            contentsPanel = new ContentsPanel(host, f);
            contentsPanel.disable();
            contentsPanel.setBackground(CardBgColour);
            contentsPanel.setForeground(FgColour);
            contentsPanel.setColours(host.SelectColour, host.TipBgColour);
            contentsPanel.setNextTab(tabs);
            Image im = host.applet.getImage(host.applet.getCodeBase(), host.contentsIconsUrl);
            contentsPanel.setIcons(im);
        }

        if (!host.noIndexOption) {
            indexForm = new IndexPanel(host);
            // A failed index form setup makes the whole setup fail.
            if (indexForm == null || !indexForm.SetUpForm()) {
                indexForm = null;
                return false;
            }
            indexForm.setNextTab(tabs);
        }

        if (!host.noSelectOption) {
            selectPanel = new SelectPanel(host);
            selectPanel.setBackground(CardBgColour);
            selectPanel.setForeground(FgColour);
            selectPanel.setNextTab(tabs);
        }

        aboutPanel= new AboutPanel(host);

        aboutPanel.setBackground(CardBgColour);
        aboutPanel.setForeground(FgColour);
        aboutPanel.setNextTab(tabs);

        // Each card name serves both as the CardLayout key and as the tab label that selects it.
        if (!host.noContentsOption) {
            cards.add(ContentsCardName, contentsPanel);
        }

        if (!host.noIndexOption) {
            cards.add(IndexCardName, indexForm);
        }

        if (!host.noSelectOption) {
            cards.add(SelectCardName, selectPanel);
        }

        cards.add(AboutCardName, aboutPanel);
        bucket.add("Center", cards);
        Image im = host.applet.getImage(host.applet.getCodeBase(), host.tabIconsUrl);
        tabs.setTabImage(im, 14);

        if (!host.noContentsOption) {
            tabs.addTab(ContentsCardName, 1, contentsPanel);
        }
        if (!host.noIndexOption) {
            tabs.addTab(IndexCardName, 2, indexForm);
        }
        if (!host.noSelectOption) {
            tabs.addTab(SelectCardName, 3, selectPanel);
        }
        tabs.addTab(AboutCardName, 4, aboutPanel);

        add("North", top);
        add("Center", bucket);
        // Taken under the same lock as GotNewIndex. A contents setup requested before this point
        // only set toSetUpContents and is carried out here.
        synchronized (this) {
            setUpComplete=true;
            if (toSetUpContents)
                SetUpContents();
        }

        return true;
    }


	/**
     * Whenever selection of this menu happens...
     */
    public void start() {
        // Does nothing until SetUp completes. The contents tab is preferred unless indexOption is
        // set; otherwise the index tab is shown and its query field is focused.
        if(!setUpComplete) {
            return;
        }

        //heres where the default action should go so that it can take
        //user directly to the document option

        if (contentsPanel!=null && !host.indexOption) {
            tabs.select(ContentsCardName);
            return;
        } else if (indexForm!=null) {
            tabs.select(IndexCardName);
            indexForm.start();
            return;
        }
    }

    /**
     * An entirely new index is being set up.
	 * Do a search on the current query
	 * and set up contents tree based on new data.
	 */
	public void GotNewIndex() {
        // Before SetUp completes, the contents setup is only recorded, and SetUp carries it out.
        if(!setUpComplete) {
            synchronized (this) {
                SetUpContents();
            }
            return;
        }
        // The index lookup runs first, then the contents tree is rebuilt, then the default tab is
        // selected.
        if (indexForm != null) {
			indexForm.DoLookup();
		}
		synchronized (this) {
			SetUpContents();
		}
		start();
	}

	public void setStatus(String _s) {
		setStatus(_s, null, null);
	}

	/**
	 * User wants to view the page, tab selection has changed...
	 */
	public boolean action(Event e, Object what) {
		// The exit branch casts the parent to Frame. ExitButton is created only in icon mode.
		if (e.target==tabs) {
			setStatus((String)what);
			return true;
		} else if (e.target==DisplayPageButton) {
			if (URLtoDisplay!=null) {
				host.DisplayPage(URLtoDisplay, DisplayPageTarget);
			}
			return true;
		} else if (e.target==ExitButton) {
			((Frame)getParent()).dispose();
			return true;
		}
		return super.action(e, what);
	}

	/**
	 * When some action has caused page display information to be set
	 */
	public void setStatus(String msg, String target, String url) {
		if (!setUpComplete) {
			return;
		}
		if (Status != null) {
			// A null url falls back to the message text.
			if (url==null) {
				url=msg;
			}
			URLtoDisplay=url;
			Dimension d=Status.getParent().size();
			Status.resize(d);
			Status.setText(msg);
			DisplayPageTarget=target;
			// The Display button is enabled only when a target is given, so clearStatus disables
			// it.
			DisplayPageButton.enable(DisplayPageTarget!=null);
		}
	}

	public void SetUpContents() {
		// Called before SetUp completes, this only records the request, which SetUp then runs.
		if (!setUpComplete) {
			toSetUpContents=true;
			return;
		}
		if (contentsPanel==null) {
			return;
		}
		contentsPanel.disable();
		IndexFile idx = host.Indices;
		info=host.indexParam;
		selectingURL= (info.SelectURL!=null);

		PHDTreeNode rt=idx.ContentsRoot;
		contentsPanel.setRoot(rt);
		rt.Title=idx.Description;
		// An empty description falls back to the index URL as the root title.
		if (rt.Title== null || rt.Title.length()==0) {
			rt.Title=info.IndexURL;
		}
		contentsPanel.SetRootTip(idx.IndexFileTip);
			
		setTree(rt);
		rt.expand(true);
		rt.select(true);
		// While a URL is being selected, the root does not become the tip node.
		if (!selectingURL) {
			contentsPanel.setTipNode(rt);
		}
		contentsPanel.enable();
		contentsPanel.repaint();
	}
}
