/*
 * Builds an AWT panel with a query field, a list of matching keywords and a list of pages for the
 * chosen keyword, and runs each lookup on its own thread. Key releases in the field call DoLookup,
 * which skips unchanged text and starts a thread; run then calls LookupIndices under the indices
 * lock to refill the keyword list from hi.Indices and fill the page list for the first keyword
 * through LookupPages. Selecting a page shows its URL via PaintLink, and Enter or a list action
 * opens it through DisplaySelection. SetUpForm must run before the other methods, since it creates
 * the fields they use.
 */
package COM.sydaren.hi;

import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

/**
* Index field and details. */
final class IndexPanel extends Panel
    implements Runnable, ActionListener, ItemListener, FocusListener, KeyListener
{
    //---- CONSTANTS

    private static int MAX_RESULTS = 50;

    //---- MEMBER VARIABLES

    private transient hi hi;

    /**
     * Both are read once in the constructor; highMode stacks each label above its component across
     * two columns, otherwise labels sit in column 0 beside components in columns 1 and 2.
     */
    private transient boolean iconMode, highMode;

    /**
     * Marks the latest lookup thread; volatile so a running lookup sees a replacement set from the
     * event thread and gives way at its next item.
     */
    private transient volatile Thread TaskThread;
    /**
     * Query text handed from DoLookup to the lookup thread; it is written before the thread
     * starts.
     */
    private transient String newQuery;
    /**
     * When true, a lookup that ends with exactly one index item and one page opens that page.
     */
    private transient boolean TaskDisplayHit;

    private static final int
        ID_LABEL = 1,
        ID_QUERY = 2,
        ID_INDICES = 3,
        ID_URLS = 4;

    private transient Label QueryLabel;
    private transient Label IndicesLabel, PagesLabel;

    private transient GridBagForm ourGridBagForm;

    private transient TextField QueryField;
    private transient List IndicesList, UrlsList;
    /**
     * True while LookupIndices refills the lists, so itemStateChanged ignores selections made
     * meanwhile.
     */
    private transient boolean lookupstarted;

    /**
     * indices holds every item found, grouped by keyword; indicesStart holds the first position of
     * each keyword's group plus a final total, so row i spans indicesStart[i] up to
     * indicesStart[i+1]. Items a, a, b give [0, 2, 3]. urls is row-aligned with UrlsList.
     */
    private transient Vector indices = new Vector (), indicesStart = new Vector (), urls = new Vector ();

    /**
     * Separates the first lookup from an earlier empty query, since prevQuery starts as the empty
     * string.
     */
    private boolean prevQuerySet;
    private String prevQuery = "";

    //---- METHODS

    boolean SetUpForm (String initialQuery)
    {
        Font ourFont = getFont ();

        Color backColour = hi.applet.getCardBgColor (), foreColour = hi.applet.getForeground (),
            fieldBackColour = hi.applet.getFieldBgColor ();

        // Any failed add or exception returns false and leaves the form partly built.
        try {
            setBackground (backColour);

            ourGridBagForm = new GridBagForm ();

            if (!ourGridBagForm.init (this, backColour, foreColour, ourFont, 100, 100)) {
                return (false);
            }

            // Grid row counter; in normal mode the query label and field share row 1, in highMode
            // they take rows 1 and 2.
            int y = 0;

            // label for query field

            QueryLabel = new Label (hi.LanguageString (hi.LANG_INDEX_QUERY));

            if (highMode) {
                ourGridBagForm.setConstraints (0, ++y, 2, 1);
            }
            else {
                ourGridBagForm.setConstraints (0, ++y, 1, 1);
            }

            if (!ourGridBagForm.addComponent (QueryLabel, ID_LABEL, backColour)) {
                return (false);
            }

            // query field

            QueryField = new TextField (40);
            QueryField.addKeyListener (this);
            QueryField.addFocusListener (this);
            QueryField.setText (initialQuery);

            if (highMode) {
                ourGridBagForm.setConstraints (0, ++y, 2, 1);
            }
            else {
                ourGridBagForm.setConstraints (1, y, 2, 1);
            }

            if (!ourGridBagForm.addComponent (QueryField, ID_QUERY, fieldBackColour)) {
                return (false);
            }

            // label for index list

            IndicesLabel = new Label (hi.LanguageString (hi.LANG_INDEX_INDICES));

            if (highMode) {
                ourGridBagForm.setConstraints (0, ++y, 2, 1);
            }
            else {
                ourGridBagForm.setConstraints (0, ++y, 1, 4);
            }

            if (!ourGridBagForm.addComponent (IndicesLabel, ID_LABEL, backColour)) {
                return (false);
            }

            // index list

            int indexLines = hi.applet.getIndexLines ();

            IndicesList = new List (indexLines, false);

            IndicesList.addKeyListener (this);
            IndicesList.addItemListener (this);
            IndicesList.addFocusListener (this);

            if (highMode) {
                ourGridBagForm.setConstraints (0, ++y, 2, indexLines);
            }
            else {
                ourGridBagForm.setConstraints (1, y, 2, indexLines);
            }

            if (!ourGridBagForm.addComponent (IndicesList, ID_INDICES, fieldBackColour)) {
                return (false);
            }

            int pageLines = hi.applet.getPageLines ();

            // label for url list

            PagesLabel = new Label (hi.LanguageString (hi.LANG_INDEX_PAGES));

            // Moves past the rows the index list spans. With indexLines 5, highMode puts the list
            // at row 4, the pages label at 9 and the url list at 10; normal mode starts the list
            // at row 2 and puts the label and url list both at row 7.
            y += indexLines;

            if (highMode) {
                ourGridBagForm.setConstraints (0, y, 2, 1);
            }
            else {
                ourGridBagForm.setConstraints (0, y, 1, pageLines);
            }

            if (!ourGridBagForm.addComponent (PagesLabel, ID_LABEL, backColour)) {
                return (false);
            }

            // url list

            UrlsList = new List (pageLines, false);

            UrlsList.addKeyListener (this);
            UrlsList.addItemListener (this);
            // Only the page list takes action events, so activating a row opens it through
            // actionPerformed.
            UrlsList.addActionListener (this);
            UrlsList.addFocusListener (this);

            if (highMode) {
                ourGridBagForm.setConstraints (0, ++y, 2, pageLines);
            }
            else {
                ourGridBagForm.setConstraints (1, y, 2, pageLines);
            }

            if (!ourGridBagForm.addComponent (UrlsList, ID_URLS, fieldBackColour)) {
                return (false);
            }

            return (true);
        }
        catch (Exception e) {
            return (false);
        }
    }

    /**
     * Focus goes to the query field, and the status line is refreshed for the selected page.
     */
    public void requestFocus ()
    {
        QueryField.requestFocus ();

        PaintLink ();
    }

    public IndexPanel (hi hi)
    {
        this.hi = hi;

        iconMode = hi.applet.isIconMode ();
        highMode = hi.applet.isHighMode ();

        // Focus on the panel itself also refreshes the status line through focusGained.
        addFocusListener (this);
    }

    public void itemStateChanged (ItemEvent e)
    {
        // Deselections and events during a refill are ignored; a keyword selection refills the
        // pages, a page selection updates the status.
        if (lookupstarted || e.getStateChange () != ItemEvent.SELECTED) {
            return;
        }

        Object source = e.getSource ();

        if (source == IndicesList) {
            LookupPages ();
        }

        if (source == UrlsList) {
            PaintLink ();
        }
    }

    public void keyTyped (KeyEvent e) {}

    public void keyPressed (KeyEvent e) {
        switch (e.getKeyCode ()) {
            // Enter opens the selected page from any of the three components that carry this
            // listener.
            case KeyEvent.VK_ENTER: {
                DisplaySelection ();
                break;
            }

            // Escape restores the initial query without auto-opening and selects the field text so
            // it can be overtyped.
            case KeyEvent.VK_ESCAPE: {
                lookupKeyword (hi.indexParam.InitialQuery, false);
                QueryField.requestFocus ();
                QueryField.selectAll ();
                break;
            }
        }
    }

    /**
     * Only the panel and labels change here; the field and lists keep their own colour, set by
     * setFieldBgColour.
     */
    void setCardBgColour (Color backColour)
    {
        setBackground (backColour);
        QueryLabel.setBackground (backColour);
        IndicesLabel.setBackground (backColour);
        PagesLabel.setBackground (backColour);
    }

    private void DisplaySelection ()
    {
        int selectedSearchNo = UrlsList.getSelectedIndex ();

        // -1 means no page row is selected; otherwise the same index picks the item from urls,
        // which matches the list row for row. An empty URL is not opened.
        if (selectedSearchNo == -1) {
            return;
        }

        IndexItem item = (IndexItem)urls.elementAt (selectedSearchNo);
        String url = item.getURL ();

        if (url != null && url.length () != 0) {
            hi.DisplayPage (url, hi.getTarget (item.targetNo), item.tn);
        }
    }

    public void focusLost (FocusEvent e) {}

    public void actionPerformed (ActionEvent e)
    {
        DisplaySelection ();
    }

    public void keyReleased (KeyEvent e)
    {
        // Every key release in the field asks for a lookup; DoLookup drops it when the text is
        // unchanged, so keys such as arrows do not repeat the search.
        if (e.getSource () == QueryField) {
            DoLookup (false, false);
        }
    }

    private void PaintLink ()
      {
        int selectedLinkNo;

        // The status line is only touched while the panel is visible; no selection or an empty URL
        // clears it.
        if ((selectedLinkNo = UrlsList.getSelectedIndex ()) == -1) {
            if (isVisible ()) {
                hi.ourMainPanel.clearStatus ();
            }

            return;
        }

        IndexItem item = (IndexItem)urls.elementAt (selectedLinkNo);
        String url = item.getURL ();

        if (isVisible ()) {
            if (url != null && url.length () > 0) {
                hi.ourMainPanel.setStatus (url, hi.getTarget (item.targetNo), item.tn);
            }
            else {
                hi.ourMainPanel.clearStatus ();
            }
        }
    }

    public void start ()
    {
        // Focus is taken only when the field is on screen.
        if (QueryField.isShowing ()) {
            QueryField.requestFocus ();
            QueryField.selectAll ();
        }
    }

    void setFieldBgColour (Color backColour)
    {
         QueryField.setBackground (backColour);
         IndicesList.setBackground (backColour);
         UrlsList.setBackground (backColour);
    }

    private void LookupIndices (String query)
    {
        IndexItem indexItem;
        int indiceNo, len, totalIndices;
        String curKLC, newKLC, newKeyword;

        // Runs on the lookup thread while run holds the indices lock.
        lookupstarted = true;

        clear ();

        curKLC = null;

        indiceNo = totalIndices = 0;

        len = 0;

        if (query != null) {
            len = query.length ();
        }

        // A query shorter than the applet's minimum leaves both lists empty.
        if (len >= hi.applet.getMinQueryLength ()) {
            hi.Indices.startEnumeration (query);

            while (hi.Indices.hasMoreElements ()) {
                // A newer lookup is waiting to fill the lists, so this one gives way.
                if (TaskThread != Thread.currentThread ()) {
                    return;
                }
                indexItem = hi.Indices.nextElement ();

                newKeyword = indexItem.getKeyword ();
                newKLC = indexItem.getKeywordLowerCase ();

                indices.addElement (indexItem);

                totalIndices++;

                // a new keyword starts a new entry in the indices list
                if (curKLC == null || !curKLC.equals (newKLC)) {
                    indiceNo++;

                    // The 51st distinct keyword adds a " ... etc" row and stops; its item stays in
                    // indices but is uncounted, so no range covers it. That row is index 50, which
                    // LookupPages rejects.
                    if (indiceNo > MAX_RESULTS) {
                        totalIndices--;
                        IndicesList.addItem (" ... etc");
                        break;
                    }

                    curKLC = newKLC;

                    IndicesList.addItem (newKeyword);

                    // totalIndices - 1 is the position in indices of the item just added.
                    indicesStart.addElement (new Integer (totalIndices - 1));
                }
            }

            // Closing bound for the last keyword's range.
            indicesStart.addElement (new Integer (totalIndices));

            if (indices.size () > 0) {
                IndicesList.select (0);
                IndicesList.makeVisible (0);

                LookupPages ();
            }

            QueryField.requestFocus ();
        }

        PaintLink ();

        // indices.size() of 1 means the whole lookup found a single item.
        if (TaskDisplayHit && indices.size () == 1 && urls.size () == 1) {
            DisplaySelection ();
        }

        lookupstarted = false;
    }

    private void LookupPages ()
    {
        // Cleared first, so a rejected selection leaves the page list empty.
        UrlsList.removeAll (); urls.removeAllElements ();

        int selectedIndiceNo = IndicesList.getSelectedIndex ();

        // Row MAX_RESULTS is the " ... etc" row, which has no range in indicesStart.
        if (selectedIndiceNo == -1 || selectedIndiceNo >= MAX_RESULTS) {
            return;
        }

        int firstIndiceNo = ((Integer)indicesStart.elementAt (selectedIndiceNo)).intValue ();
        int lastIndiceNo = ((Integer)indicesStart.elementAt (selectedIndiceNo + 1)).intValue ();

        for (int indiceNo=firstIndiceNo; indiceNo<lastIndiceNo; indiceNo++) {
            IndexItem indexItem = (IndexItem)indices.elementAt (indiceNo);

            String title = indexItem.getTitle ();

            // Items without a title go into neither UrlsList nor urls, keeping the two
            // row-aligned.
            if (title != null && title.length () > 0) {
                UrlsList.addItem (title);
                urls.addElement (indexItem);
            }
        }

        UrlsList.select (0);
        UrlsList.makeVisible (0);

        PaintLink ();
    }

    void clear ()
    {
        IndicesList.removeAll (); indices.removeAllElements (); indicesStart.removeAllElements ();
        UrlsList.removeAll (); urls.removeAllElements ();
    }

    void DoLookup (boolean doAutoPageDraw, boolean forceReAppearance)
    {
      // A null field means SetUpForm has not built the form yet.
      if (QueryField == null) {
          return;
      }

        // With no readable index a message is shown and no thread starts.
        if (hi.Indices == null || !hi.Indices.indexAvailable ()) {
            hi.hiShowStatus (hi.LanguageString (hi.LANG_HIF_NOTREAD));
            return;
        }

        newQuery = QueryField.getText ();

        if (newQuery == null) {
            newQuery = "";
        }

        // forceReAppearance reruns the lookup even when the text is unchanged.
        if (!forceReAppearance && prevQuerySet && newQuery.equals (prevQuery)) {
            return;
        }

        // A running lookup sees that it is no longer TaskThread and ends before the new one fills
        // the lists, so only the latest query fills them. run clears TaskThread under the same
        // lock.
        synchronized (this) {
            TaskDisplayHit = doAutoPageDraw;

            TaskThread = new Thread (this);
            TaskThread.start ();
        }

        // Recorded after the thread starts, so typing the same text again is skipped.
        prevQuery = newQuery;
        prevQuerySet = true;
    }

    public void run ()
    {
      // One lookup at a time uses the lists and the index's enumeration, and one that was
      // replaced while it waited does not start.
      synchronized (indices) {
        if (QueryField != null && TaskThread == Thread.currentThread ()) {
            LookupIndices (newQuery);
        }
      }

      synchronized (this) {
          // Only a lookup that is still the latest clears it.
          if (TaskThread == Thread.currentThread ()) {
              TaskThread = null;
          }
      }
    }

    public void focusGained (FocusEvent e) { PaintLink (); }

    /**
     * Passes the colour to all six child components; these are null until SetUpForm has run.
     */
    public void setForeground (Color foreColour)
    {
        super.setForeground (foreColour);

        QueryLabel.setForeground (foreColour);
        IndicesLabel.setForeground (foreColour);
        PagesLabel.setForeground (foreColour);

        QueryField.setForeground (foreColour);
        IndicesList.setForeground (foreColour);
        UrlsList.setForeground (foreColour);
    }

    /**
     * Sets the field text and looks it up; doAutoPageDraw opens the page when there is a single
     * hit.
     */
    void lookupKeyword (String keyword, boolean doAutoPageDraw)
    {
        QueryField.setText (keyword);
        DoLookup (doAutoPageDraw, false);
    }
}
