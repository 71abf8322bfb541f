/*
 * Provides an index lookup tab: each change to the query text starts a background thread that
 * enumerates host.Indices for that query. The thread fills the keyword list with one row per run
 * of equal lower-cased keywords, and records in indicesStart where each run begins. Choosing a
 * keyword fills the page list from its run, and choosing a page puts its URL or tip in the main
 * panel's status line. A double-click, an action event or Enter opens the page. SetUpForm must run
 * before the other methods, because it creates the field and lists they use.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.util.Vector;

/**
 * A pane for index lookup.
 */

class IndexPanel extends Panel implements Runnable {
	private hi host;
	private boolean iconMode;
	private boolean highMode;

	private Color CardBgColour = Color.lightGray;
	private Color FgColour = Color.black;
	private Color FieldBgColour = Color.white;
	/**
	 * Volatile because a running search reads it without a lock to learn whether a newer search
	 * has replaced it.
	 */
	private volatile Thread TaskThread;
	private String newQuery;
	private static final int ID_LABEL = 1;
	private static final int ID_QUERY = 2;
	private static final int ID_INDICES = 3;
	private static final int ID_URLS = 4;
	private GridBagForm ourGridBagForm;
	private TextField QueryField;
	private List IndicesList;
	private List UrlsList;

	/**
	 * Every enumerated entry, in enumeration order; rows of IndicesList point into this through
	 * indicesStart.
	 */
	private Vector indices;
	/**
	 * For keyword row i, the position in indices of its first entry, plus one final element equal
	 * to the entry count, so row i covers indicesStart[i] up to but excluding indicesStart[i+1].
	 */
	private Vector indicesStart;
	/**
	 * Parallel to UrlsList rows, because LookupPages adds to both or to neither.
	 */
	private Vector urls;

	/**
	 * Separate flag so that the very first query starts a search even when its text equals the
	 * initial empty prevQuery.
	 */
	private boolean prevQuerySet;
	private String prevQuery;

	private boolean indicesHidden;

	/**
	 * In highMode each label sits on its own row above a two-column field; otherwise labels sit in
	 * column 0, with their field in columns 1-2 of the same row. Returns false if any component
	 * cannot be added or any exception occurs.
	 */
	public boolean SetUpForm() {
		String l;
		Font f = host.formFont;
		CardBgColour = host.CardBgColour;
		FgColour = host.FgColour;
		FieldBgColour = host.FieldBgColour;
		try {
			setBackground(CardBgColour);
			ourGridBagForm = new GridBagForm();
			ourGridBagForm.init(this, CardBgColour,FgColour, f, 100, 100);
			ourGridBagForm.setInsets(5, 0, 0, 0);

			int r = 0;
			Label t = new Label(host.LanguageString(hi.LANG_INDEX_QUERY));
			t.setAlignment(Label.RIGHT);
            if (highMode) {
                ourGridBagForm.setConstraints(0, ++r, 2, 1, 100, 0);
            } else {
                ourGridBagForm.setConstraints(0, ++r, 1, 1, 0, 0);
            }

            if (!ourGridBagForm.addComponent(t, ID_LABEL, CardBgColour)) {
				return false;
			}

            QueryField = new TextField(40);
            ourGridBagForm.setInsets(5, 0, 0, 2);
            if (highMode) {
                ourGridBagForm.setConstraints(0, ++r, 2, 1, 100, 0);
            } else {
                ourGridBagForm.setConstraints(1, r, 2, 1, 100, 0);
            }

            if (!ourGridBagForm.addComponent(QueryField, ID_QUERY, host.LookForBgColor)) {
				return false;
			}

			ourGridBagForm.setInsets(0,0,0,0);
			if (!highMode) {
				Label m = new Label("");
				ourGridBagForm.setConstraints(0, ++r, 1, 1, 0, 0);
				if (!ourGridBagForm.addComponent(m, ID_LABEL,CardBgColour)) {
					return false;
				}
			}

			l = host.LanguageString(hi.LANG_INDEX_INDICES);
			Label s = new Label(l);
			s.setAlignment(Label.RIGHT);
			if (highMode) {
				ourGridBagForm.setConstraints(0, ++r, 2, 1, 100, 0);
			} else {
				ourGridBagForm.setConstraints(0, ++r, 1,1, 0,0);
			}

			if (!ourGridBagForm.addComponent(s,ID_LABEL,CardBgColour)) {
				return false;
			}

			IndicesList = new List(host.indexLines, false);
			ourGridBagForm.setInsets(0, 0, 0, 2);
			if (highMode) {
				ourGridBagForm.setConstraints(0, ++r, 2, host.indexLines);	
			} else {
				ourGridBagForm.setConstraints(1, r, 2, host.indexLines);	
			}

			if (!ourGridBagForm.addComponent(IndicesList, ID_INDICES, FieldBgColour)) {
				return false;
			}

			ourGridBagForm.setInsets(5, 0, 0, 0);
			l = host.LanguageString(hi.LANG_INDEX_PAGES);
			Label u = new Label(l);
			u.setAlignment(Label.RIGHT);
			if (highMode) {
				// The indices list spans indexLines rows starting at r, so its label goes below
				// them; for example, r=3 and indexLines=5 put it on row 8.
				ourGridBagForm.setConstraints(0, r + host.indexLines, 2, 1, 100, 0);	
			} else {
				ourGridBagForm.setConstraints(0, r + host.indexLines, 1, 1, 0, 0);	
			}

			if (!ourGridBagForm.addComponent(u, ID_LABEL,CardBgColour)) {
				return false;
			}

			ourGridBagForm.setInsets(5,0,2,2);
			UrlsList = new List(host.pageLines, false);
			if (highMode) {
				// In highMode the extra increment moves the list one row below its label instead
				// of beside it.
				ourGridBagForm.setConstraints(0, ++r + host.indexLines, 2, host.pageLines);	
			} else {
				ourGridBagForm.setConstraints(1, r + host.indexLines, 2, host.pageLines);	
			}

			if (!ourGridBagForm.addComponent(UrlsList, ID_URLS, FieldBgColour)) {
				return false;
			}

			ourGridBagForm.start();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public void requestFocus() {
		ourGridBagForm.requestFocus();
		PaintLink();
	}

	public void setNextTab(Component nextTab) {
		ourGridBagForm.setNextTab(nextTab);
	}

	/**
	 * Construct an IndexPanel object.
	 */
	public IndexPanel(hi h) {
		indices = new Vector();
		indicesStart = new Vector();
		urls = new Vector();
		prevQuery = "";
		host = h;
		iconMode = host.iconMode;
		highMode = host.highMode;
	}

	public void setQuery(String query) {
		QueryField.setText(query);
	}

	private void DisplaySelection() {
		int x = UrlsList.getSelectedIndex();
		if (x==-1) return;
		IndexItem it = (IndexItem)urls.elementAt(x);
		String url=it.getURL();
		if (url==null || url.length()==0) return;
		host.DisplayPage(url, host.getTarget(it.targetNo));
	}

	private String JDK10ClearTopByte(String temp) {
		int len = temp.length();
		for (int j=0;j<len;j++) {
			char c=temp.charAt(j);
			if ((c & 0xFF00)!=0) {
				temp = temp.substring(0, j) + (char)(c & 0xFF) + temp.substring(j+1);
			}
		}
		return temp;
	}

	/**
	 * Every key release in the query field calls DoLookup, which ignores unchanged text; false
	 * lets the event continue to other handlers.
	 */
	public boolean keyUp(Event e, int key) {
		if ((e.target instanceof TextField)) {
			if (e.target==QueryField) DoLookup();
		}
		return false;
	}

	/**
	 * Clears the status line when no page is selected, and changes it only while this panel is
	 * visible.
	 */
	private void PaintLink() {
		String url=null;
		int x = UrlsList.getSelectedIndex();
		if (x==-1) {
			if (isVisible()) host.ourMainPanel.clearStatus();
			return;
		}

		IndexItem it = (IndexItem)urls.elementAt(x);
		url=it.getURL();
		String tip = it.tn.Tip;

		// With tips enabled, the tip's first line replaces the URL as status text, while the real
		// URL still goes as the third argument for the Display button.
		if (host.ShowIndexTips && tip!=null) {
			int tipeol = tip.indexOf('\n');
			if (tipeol!=-1) {
				url = tip.substring(0,tipeol);
			} else url = tip;
		}

		if (isVisible()) {
			if (url!=null && url.length()>0) {
				host.ourMainPanel.setStatus(url, host.getTarget(it.targetNo),
                        it.getURL());
			} else {
				host.ourMainPanel.clearStatus();
			}
		}
	}


	public void start() {
		if (QueryField.isShowing()) {
			QueryField.requestFocus();
			QueryField.selectAll();
		}
	}

	/**
	 * Clears both lists and their vectors, then rebuilds them; queries shorter than
	 * host.minQueryLength leave the lists empty.
	 */
	private void LookupIndices(String query) {
		Rectangle r;

		// wait until the panel has been laid out and has a usable size
		do {
			r = bounds();
			try {
				java.lang.Thread.currentThread().sleep(100);
			} catch (InterruptedException e) {
			}
		} while (r==null || r.width <= 0);

		IndicesList.hide();
		IndicesList.clear();
		indices.removeAllElements();
		indicesStart.removeAllElements();
		UrlsList.clear();
		urls.removeAllElements();

		int n=0;
		String last=null;
		int filecnt = 0;
		int qlen = 0;

		if (query != null) qlen = query.length();
		if (qlen >= host.minQueryLength) {
			host.Indices.startEnumeration(query);
			while (host.Indices.hasMoreElements()) {
				// A newer search is waiting to fill the lists, so this one gives way.
				if (TaskThread != Thread.currentThread())
					return;
				IndexItem it = host.Indices.nextElement();
				String s = it.getKeyword();
				String c = it.getKeywordLowerCase();
				n++;
				indices.addElement(it);
				// Compares only with the immediately preceding entry; an equal lower-cased keyword
				// joins the current row. For example, keywords "Alpha", "alpha" and "beta" give
				// n=3, two rows and indicesStart [0,2,3].
				if (last != null && last.equals(c)) {
				} else {
					filecnt++;
					// When the run count passes kwMaxResults, n is decremented so the final
					// indicesStart value excludes the entry just added, and a " ... etc" row is
					// shown instead.
					if (host.kwMaxResults > 0 && filecnt > host.kwMaxResults) {
						n--;
						IndicesList.addItem(" ... etc");
						break;
					}
					last = c;
					IndicesList.addItem(s);
					indicesStart.addElement(new Integer(n - 1));
				}
			}
			indicesStart.addElement(new Integer(n));

			if (indices.size()>0) {
				IndicesList.select(0);
				IndicesList.makeVisible(0);
				// The first keyword is preselected, so its pages appear without a click.
				LookupPages();
			}

			QueryField.requestFocus();
		}
		IndicesList.show();
		PaintLink();
	}

	/**
	 * Rebuilds the page list for the selected keyword row from its range in indicesStart.
	 */
	private void LookupPages() {
		UrlsList.clear();
		urls.removeAllElements();

		int indexSel = IndicesList.getSelectedIndex();
		// The " ... etc" row sits at position kwMaxResults and has no range, so it yields no
		// pages.
		if (indexSel == -1 || (host.kwMaxResults > 0 && indexSel >= host.kwMaxResults)) return;

		int low=((Integer)indicesStart.elementAt(indexSel)).intValue();
		int high=((Integer)indicesStart.elementAt(indexSel+1)).intValue();

		int j=low;
		while (j<high) {
			IndexItem it = (IndexItem)indices.elementAt(j);
			String urltitle = it.getTitle();
			// Entries without a title are skipped, which keeps urls aligned with UrlsList rows.
			if (urltitle==null || urltitle.length()==0) {
				j++;
				continue;
			}
			UrlsList.addItem(urltitle);
			urls.addElement(it);
			j++;
		}

		UrlsList.select(0);
		UrlsList.makeVisible(0);
		PaintLink();
	}


	/**
	 * Searches only when host.ReadIndexResult is 2; otherwise it shows a not-read message in the
	 * applet status.
	 */
	public void DoLookup() {
		if (QueryField==null) {
			return;
		}
		if (host.ReadIndexResult==2) {
			newQuery = QueryField.getText();
			if (newQuery ==null)
				newQuery = "";
			if (!host.isJDK11plus)
				newQuery=JDK10ClearTopByte(newQuery);

			// Only changed text starts a search. A running search sees that it is no longer
			// TaskThread and ends before the new one fills the lists, so only the latest query
			// fills them.
			if (!prevQuerySet || !newQuery.equals(prevQuery)) {
				synchronized (this) {
					TaskThread = new Thread(this);
					TaskThread.start();
				}
				prevQuery=newQuery;
				prevQuerySet=true;
			}
		} else {
			host.applet.showStatus(host.LanguageString(hi.LANG_HIF_NOTREAD));
		}
	}

	/**
	 * To make search interruptable.
	 */
	public void run() {
		if (QueryField==null) {
			return;
		}
		// One search at a time uses the lists and the index's enumeration, and one that was
		// replaced while it waited does not start.
		synchronized (indices) {
			if (TaskThread == Thread.currentThread())
				LookupIndices(newQuery);
		}
		// Cleared under the same lock DoLookup uses when it replaces the thread, and only by the
		// latest search.
		synchronized (this) {
			if (TaskThread == Thread.currentThread())
				TaskThread = null;
		}
	}

	/**
	 * Handle events generated by lists and so on.
	 */
	public boolean handleEvent(Event e) {
		switch (e.id) {
//mouse events
		case Event.MOUSE_DOWN:
			if (e.clickCount > 1) {
				switch (ourGridBagForm.getIdFromComponent(e.target)) {
				case ID_URLS:
					DisplaySelection();
					break;
				}
			}
			break;
		case Event.ACTION_EVENT:
			if (ourGridBagForm.getIdFromComponent(e.target) == ID_URLS)
				DisplaySelection();
			break;
		case Event.LIST_SELECT:
			switch (ourGridBagForm.getIdFromComponent(e.target)) {
			case ID_URLS:
				PaintLink();
                return super.handleEvent(e);
			case ID_INDICES:
				LookupPages();
                return super.handleEvent(e);
			}
			break;
		case Event.GOT_FOCUS:
			// Lets the form track which component has focus for its Tab handling.
			ourGridBagForm.GotFocus(e.target);
			break;
		}
		return super.handleEvent(e);
	}

	/**
	 * Handle keyboard events.
	 */
	public boolean keyDown(Event e, int key) {
		if (e.key == '\t') {
			// Tab moves focus forward and Shift+Tab moves it back, consuming the key.
			ourGridBagForm.Tab( !e.shiftDown());
			return true;
		} else if ((e.key == '\n')  || (e.key == '\r')) {
			// Enter displays the selected page, if any.
			DisplaySelection();
			return true;
		} else if (e.key == Event.ESCAPE) {
			// Escape restores the initial query and searches again.
			setQuery(host.indexParam.InitialQuery);
			DoLookup();
			QueryField.requestFocus();
			QueryField.selectAll();
			return true;
		}
		return false;
	}
}
