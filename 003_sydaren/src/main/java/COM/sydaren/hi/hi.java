package COM.sydaren.hi;

import COM.sydaren.awt.TreeNode;
import COM.sydaren.util.PHDStringTokenizer;

import java.applet.AppletContext;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.ImageProducer;
import java.beans.Beans;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;

/**
 * Provides the application engine of the HelpIndex class.
 */
final class hi implements Runnable, MouseListener
{

    /*---- Program definitions ----*/

    /** Applet name. */
    static final String AppName = "Hi HelpIndex";

    /** Version number. */
    static final String Version = "2.3.7";

    /** Version date. */
    static final String VersionDate = "8 May 1998";

    /** Application homepage URL. */
    static final String DocURL = "http://www.vendor.example/helpindex/";

    /** Copyright symbol. */
    private static final char copyrightchar = 169;

    /** Copyright text. */
    static final String copyright = "Copyright "+copyrightchar+" 1996-1998 Sample Widget Makers";

    /** Applet description text returned by getAppletInfo(). */
    private static final String AppletInfo = AppName+" and its companion classes:\n"
                                              +copyright+"\n"
                                              +"Version "+Version+", "+VersionDate+"\n"
                                              +"Jane Doe, jane.doe@author.example\n"
                                              +DocURL;

    /** Default character encoding for reading language files. */
    static final String DefaultCharEncoding = "8859_1"; // 8859_2, 8859_3, 8859_4 etc.

    /** Error prefix text. */
    static final String BadCharEncoding = "Character encoding not supported: ";

    /** Frame title text for a temporary licence. */
    static final String tempLicence = "Temporary Licence";

    /** Thread-name string used for reading the index parameters of the
     *  indexed HelpIndex files. */
    private static final String ReadIndexParamsThreadName = "ReadIndexParams";

    /*-------- Applet resources --------*/

    /** Applet object. */
    transient HelpIndex applet;

    /** Machine-dependent client locale. */
    transient Locale clientLocale;

    /** True if start() has been called. */
    transient boolean started;

    /** True if the evaluation message has not been shown yet. */
    transient boolean evalMsgNotShown = true;

    /** True if we've read the index parameters from the indexed HelpIndex files. */
    transient boolean readIndexParams;

    /** Current index parameter. */
    transient IndexParam indexParam;

    /** Current language name. */
    transient String language;

    /** Full index file information. */
    transient IndexFile Indices;

    /** Vector of target window names. */
    private transient Vector Targets;

    /** Thread for reading the index. */
    private transient Thread ReadIndexThread;

    /** Error result of reading index. */
    private transient short ReadIndexResult;

    /** Floating-window frame object. */
    transient FloatingFrame ourFrame;

    /** Main panel. */
    transient MainPanel ourMainPanel;

    /*-------- Localized strings --------*/

    /** Language text array. */
    private String[] LanguageStrings = new String[20];

    /** English language. */
    private static final String English =
        "2;1\n"+
        "English\n"+
        "Look for: \n"+
        "Keywords: \n"+
        "Pages: \n"+
        "Contents\n"+
        "Index\n"+
        "Select\n"+
        "About\n"+
        "Exit\n"+
        "Display page\n"+
        "Select index (language)\n"+
        "About "+AppName+"...\n"+
        "Licencing information...\n"+
        "Reading help index\n"+
        "Index read\n"+
        "Click to see help index\n"+
        "Reading index file...\n"+
        "Sorry, cannot do lookup as index not read\n"+
        "Displaying page\n"+
        "Could not display page\n"+
        // Do not alter:
        "You may evaluate "+AppName+" for 30 days.  (c) 1996-1998 Sample Widget Makers\n"+
        "";

    /** Index into language text array for query text. */
    static final int LANG_INDEX_QUERY           =  0;
    /** Index into language text array for keywords label. */
    static final int LANG_INDEX_INDICES         =  1;
    /** Index into language text array for pages label. */
    static final int LANG_INDEX_PAGES           =  2;
    /** Index into language text array for "contents" tab. */
    static final int LANG_TAB_CONTENTS          =  3;
    /** Index into language text array for "index" tab. */
    static final int LANG_TAB_INDEX             =  4;
    /** Index into language text array for "select" tab. */
    static final int LANG_TAB_SELECT            =  5;
    /** Index into language text array for "about" tab. */
    static final int LANG_TAB_ABOUT             =  6;

    /** Index into language text array for exit text. */
    static final int LANG_STAT_EXIT             =  7;

    /** Index into language text array for 'Display page' text. */
    static final int LANG_STAT_DISPLAY          =  8;

    /** Index into language text array for text of the index select button. */
    static final int LANG_SEL_BUTTON            =  9;

    /** Index into language text array for About text. */
    static final int LANG_ABOUT_ABOUT           = 10;
    /** Index into language text array for Licence text. */
    static final int LANG_ABOUT_LICENCE         = 11;

    /** Index into language text array for message shown when
        reading the help index file. */
    static final int LANG_HI_READING            = 12;

    /** Index into language text array for message shown in status bar when
        the help index file has been read. */
    static final int LANG_HI_READ               = 13;

    /** Index into language text array for message shown in status bar in
        icon mode once the help index file has been read. */
    static final int LANG_HI_CLICK              = 14;

    /** Index into language text array for message shown while reading
        an index file. */
    static final int LANG_HIF_READING           = 15;

    /** Index into language text array for message to say we could not read
        an index we tried to do a lookup on. */
    static final int LANG_HIF_NOTREAD           = 16;

    /** Index into language text array for message shown in the status bar
        when a help page is displayed. */
    static final int LANG_HIF_DISPLAY           = 17;

    /** Index into language text array for message shown in the status bar
        when a help page cannot be displayed. */
    static final int LANG_HIF_NODISPLAY         = 18;

    /** Index into language text array for the evaluation message shown
        when used as a bean at design time. */
    static final int LANG_EVALUATION_MSG        = 19;

    /** Maximum index of items in language text array. */
    static final int LANG_MAX                   = 19;

    /*---------------------------------------------------------------
    * P U B L I C   M E T H O D S
    *-------------------------------------------------------------*/

    /**
     * Stops the engine, removing the main panel.
     */
    public void stop()
    {
        started = false;
        // Added by start in icon mode, whether or not the floating window was ever opened.
        applet.removeMouseListener(this);

        if (ourMainPanel != null)
        {
            // In icon mode the panel lives in the floating frame. Otherwise the panel is inside
            // the applet itself.
            if (applet.isIconMode())
            {
                if (ourFrame != null)
                {
                    ourFrame.dispose();
                    ourFrame = null;
                }
            }
            else
            {
                applet.removeAll();
            }
            // Cleared so that ReadIndexDone, and a later start, see that no panel exists.
            ourMainPanel = null;
        }
    }

    /*---------------------------------------------------------------
    * N O N - S T A T I C   L O C A L   M E T H O D S
    *-------------------------------------------------------------*/

    /**
     * Gets an image relative to the code base.
     *
     * @param name  Image name
     * @return  The image, or null if none
     */
    Image getHiImage(String name)
    {
        return getHiImage(getHiCodeBase(), name);
    }

    /**
     * Gets an image relative to the given base, as an absolute URL,
     * or from the class path.
     *
     * @param codeBase  Base URL, may be null
     * @param name  Image name
     * @return  The image, or null if none
     */
    Image getHiImage(URL codeBase, String name)
    {
        try {
            if (codeBase != null)
            {
                Image i1 = applet.getImage(codeBase, name);
                if (i1 != null) { return i1; }
            }

            // Reached only when there is no code base, or the code base lookup returned null.
            if (TreeNode.isAbsoluteURL(name))
            try {
                URL url = new URL(name);
                Image i2 = Toolkit.getDefaultToolkit().getImage(url);
                if (i2 != null) { return i2; }
            }
            catch (Exception e) { }

            // The leading "/" resolves the name from the class path root. Any exception in these
            // steps returns null.
            URL url3 = getClass().getResource("/"+name);
            if (url3 != null) { return applet.createImage((ImageProducer)url3.getContent()); }
        }
        catch (Exception i) { }

        return null;
    }

    /**
     * Load the language from the supplied reader.  (Normally it's
     * the language text file or the English text defined within this
     * class.)
     *
     * @param i  The reader for the language text
     */
    void LoadLanguage(Reader i)
    {
        try {
            BufferedReader ir;
            if (i instanceof BufferedReader) {
                ir = (BufferedReader)i;
            }
            else {
                ir = new BufferedReader(i);
            }
            String ibuf;
            if ((ibuf = ir.readLine()) != null)
            {
                // If the first line is not "2;1", or there is no name line, nothing is changed and
                // the earlier strings stay in use.
                if (ibuf.trim().equals("2;1") && ( (ibuf = ir.readLine()) != null))
                {
                    language = ibuf;

                    short li = 0;

                    // Reads at most LANG_MAX+1 (20) entries. Blank lines are skipped and take no
                    // slot. A short file leaves the later entries as they were, which is why
                    // newIndex loads English first.
                    while (li <= LANG_MAX && ((ibuf = ir.readLine()) != null)) {
                        if (ibuf.length() != 0) {
                            LanguageStrings[li++] = ibuf;
                        }
                    }
                }
            }
            ir.close();
        }
        catch (java.io.IOException e) {
            // A failed read still releases the file.
            try { i.close(); } catch (java.io.IOException e2) { }
        }
    }

    /**
     * Called when index reading etc has finished.
     */
    private void ReadIndexDone()
    {
        System.gc();

        String errorstr = ReadIndexErrorString();

        if (ourMainPanel != null)
        {
            // Only a result of 2 counts as success. ReadIndexErrorString gives text only for 3, 4
            // and 5, so any other value shows neither "Index read" nor an error.
            if (ReadIndexResult == 2) {
                ourMainPanel.GotNewIndex();
                ourMainPanel.repaint();
            }
            else {
                ourMainPanel.setContentsMessage(errorstr);
            }
        }
        else if (applet.isIconPopupMode())
        {
            applet.setIconPopupMode(false);
            // With no main panel and popup mode on, the frame is opened now that the index is
            // read. Popup mode is cleared first, and buildMainPanel sets ourMainPanel before
            // mousePressed calls back into this method. That second call therefore takes the first
            // branch and does not come back here.
            mousePressed(null);  // Open the floating window now
        }

        // Display "Index read" if no error
        if (ReadIndexResult == 2) {
            hiShowStatus(LanguageString(applet.isIconMode() ? LANG_HI_CLICK : LANG_HI_READ));
        }

        if (errorstr.length() > 0) {
            System.err.println(errorstr);
            applet.ShowInfo(errorstr);
        }
        else {
            // An empty error string clears any earlier info message.
            applet.ShowInfo(null);
        }
    }

    /*---------------------------------------------------------------
    * H E L P   M E T H O D S
    *-------------------------------------------------------------*/

    /**
     * Displays the indexr.html page of the product site in a new window.
     */
    void AboutLicence()
    {
        DisplayPage(DocURL+"indexr.html", "_blank", null);
    }

    /**
     * Creates and sets up the main panel.
     *
     * @return  True if ok
     */
    private boolean buildMainPanel()
    {
        ourMainPanel = new MainPanel(this);
        if (ourMainPanel == null || !ourMainPanel.SetUp()) {
            // On failure the field is cleared, so callers never use a panel whose SetUp failed.
            ourMainPanel = null;
            applet.ShowInfo("Could not set up main panel");
            return false;
        }
        return true;
    }

    /**
     * Not used.
     *
     * @param e  The mouse event
     */
    public void mouseReleased(MouseEvent e) {}

    /*---------------------------------------------------------------
    * R E A D I N G   M E T H O D S
    *-------------------------------------------------------------*/

    /**
     * Fills in the index descriptions and language names of all
     * indices.  Run on its own thread.
     */
    private void ReadIndexParams()
    {
        int n = applet.getIndexCount();
        for (int i = 0; i < n; i++) {
            IndexParam p = applet.getIndex(i);
            if (p.IndexURLDescription == null)
            {
                // A missing or unreadable file leaves a "Not found" text, so the description is
                // never null afterwards.
                p.IndexURLDescription = indexFileDescription(p.IndexURL,p.IndexURLCharEncoding);
                if (p.IndexURLDescription == null) {
                    p.IndexURLDescription = "Not found "+p.IndexURL;
                }
            }
            // Language names are read only for entries that have a language file.
            if (p.LanguageURLName == null && p.LanguageURL.length() > 0) {
                p.LanguageURLName = languageName(p.LanguageURL,p.LanguageURLCharEncoding);
            }
        }
    }

    /**
     * Get the index file description off the reader
     *
     * @param i  Reader positioned at the start of the index file
     * @return  The description, or null if not found
     * @exception java.io.IOException  If reading fails
     */
    private String getIndexFileDescription(BufferedReader i)
        throws java.io.IOException
    {
        String ibuf;

        if ((ibuf = i.readLine()) == null) { return null; }
        // The first line must start "HI0;2;1;1". The second line must have 1 as its first field,
        // followed by the description.
        if (ibuf.startsWith("HI0;2;1;1"))
        {
            if ((ibuf = i.readLine()) == null) { return null; }

            PHDStringTokenizer st = new PHDStringTokenizer(ibuf,";",true);

            // A non-numeric first field throws. indexFileDescription catches that and returns
            // null.
            int lastli = Integer.parseInt(st.nextToken());

            if (lastli != 1) { return null; }

            return st.nextToken();
        }

        return null;
    }

    /*---------------------------------------------------------------
    * L A N G U A G E   M E T H O D S
    *-------------------------------------------------------------*/

    /**
     * Give the language-specific text for the given language index.
     *
     * @param i  Language text index
     * @return  The text
     */
    String LanguageString(int i)
    {
        // Indices outside 0 to LANG_MAX give fixed text instead of throwing.
        if (i >= 0 && i <= LANG_MAX) {
            return LanguageStrings[i];
        }
        else {
            return "Bad language call";
        }
    }

    /**
     * Read the index file description from the given index file.
     *
     * @param URL  URL of the file
     * @param encoding  Character encoding, or null for the default
     * @return  The indexFileDescription string, or null if not found
     */
    private String indexFileDescription(String URL, String encoding)
    {
        InputStream is = null;
        try {
            is = hiOpenFileOrURL(URL);

            // A null encoding means ISO 8859-1.
            if (encoding == null) {
                encoding = DefaultCharEncoding;
            }

            InputStreamReader isr = new InputStreamReader(is,encoding);
            BufferedReader i = new BufferedReader(isr);

            String iFD = getIndexFileDescription(i);

            i.close();

            return iFD;
        }
        catch (java.io.UnsupportedEncodingException e) {
            System.err.println(BadCharEncoding+encoding);
        }
        catch (Exception e) {}

        // A file that could not be read is still released.
        try { if (is != null) is.close(); } catch (java.io.IOException e) {}
        return null;
    }

    /*---------------------------------------------------------------
    * M E S S A G E   D I S P L A Y I N G   M E T H O D S
    *-------------------------------------------------------------*/

    /**
     * Opens a web page.  A name ending in ".hi" is loaded as a new
     * help index instead.
     *
     * @param cmd  The URL to display.
     * @param target  The target window of the page
     *                  (e.g., _blank).
     * @param n  The tree node that was undergoing display
     *                  (null if not a tree being
     *                  displayed)
     */
    void DisplayPage(String cmd, String target, TreeNode n)
    {
        HiEvent event;

        // The test ignores case, using the client locale. The new index file goes in a copy of
        // the current IndexParam, so the index property entry still names its own file.
        if (cmd.toLowerCase(clientLocale).endsWith(".hi")) {
            indexParam = (IndexParam)indexParam.clone();
            indexParam.IndexURL = cmd;
            newIndex(indexParam);
            return;
        }

        if (n == null) {
            event = new HiEvent(this, cmd, target);
        }
        else {
            event = FullHiEventFromNode(n);
            event.displayPage   = cmd;
            event.displayTarget = target;
        }

        applet.setDisplayTarget(target);
        applet.setDisplayPage(cmd);

        // Listeners are told before the page is shown, so they get the event even if showDocument
        // then fails.
        applet.notifyHiListeners(event);

        try {
            AppletContext ac = applet.getAppletContext();

            // cmd is resolved against the document base. If the base is null, only an absolute cmd
            // works; anything else throws and is reported in the status bar.
            URL url = new URL(getHiDocumentBase(), cmd);

            String urlstr = url.toString();

            if (urlstr.toLowerCase().startsWith("file:/\\")) {
                String fixedUrlstr = "file://"+urlstr.substring(8);
                url = new URL(fixedUrlstr);
            }
            ac.showDocument(url,target);
            hiShowStatus(LanguageString(LANG_HIF_DISPLAY)+" "+cmd);
            // In icon close mode the floating window is closed once a page has been shown.
            if (ourFrame != null && applet.isIconCloseMode())
            {
                ourFrame.dispose();
            }
        }
        catch (Exception e)
        {
            hiShowStatus(LanguageString(LANG_HIF_NODISPLAY)+" "+cmd+": "+e.getMessage());
        }

        System.gc();
    }

    /**
     * Not used.
     *
     * @param e  The mouse event
     */
    public void mouseEntered(MouseEvent e) {}

    /**
     * Not used.
     *
     * @param e  The mouse event
     */
    public void mouseExited(MouseEvent e) {}

    /**
     * Return the index param which is the nearest match for the locale
     * in which we're being run.
     *
     * @return  The nearestLocaleIndexParam value
     */
    private IndexParam NearestLocaleIndexParam()
    {
        IndexParam nearestIndexParam = null;

        String deflanguage = clientLocale.getLanguage();
        String defcountry  = clientLocale.getCountry();
        boolean somethingtomatchcountryon = (defcountry.length() > 0);

        int indexCount = applet.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            IndexParam p = applet.getIndex(i);

            String indexlanguage = p.Locale.getLanguage();
            String indexcountry  = p.Locale.getCountry();

            if (deflanguage.equals(indexlanguage))
            {
                if (somethingtomatchcountryon && defcountry.equals(indexcountry))
                {
                    // Language and country match: take this one.
                    return p;
                }
                else if (nearestIndexParam == null) {
                    // Else if language not found yet, set it to this one.
                    nearestIndexParam = p;
                }
            }
        }

        // With no language match the first index is used. The result is null only when there are
        // no indices.
        if (nearestIndexParam == null && indexCount > 0) {
            nearestIndexParam = applet.getIndex(0);
        }

        return nearestIndexParam;
    }

    /*---------------------------------------------------------------
    * A P P L E T   H I   E V E N T   M E T H O D S
    *-------------------------------------------------------------*/

    /**
     * Get the index of the given target name in our list, adding it to
     * our list if not there already.
     *
     * @param TargetName  The window name (e.g., _blank)
     * @return  The integer index
     */
    short TargetNo(String TargetName)
    {
        // Returns the position of the name, appending it if new. Example: on an empty list
        // "_blank" gives 0, "main" gives 1, and "_blank" again gives 0.
        short i = (short)Targets.size(), j;
        for (j = 0; j < i; j++) {
            if (((String)Targets.elementAt(j)).equals(TargetName)) {
                return j;
            }
        }
        Targets.addElement(TargetName);
        return i;
    }

    /**
     * Called as the applet is started.
     */
    public void start()
    {
        started = true;

        // Show the evaluation message once when used as a bean at design time.
        if (!applet.perrin && Beans.isDesignTime() && evalMsgNotShown)
        {
            LoadEnglish();
            String msg = LanguageString(LANG_EVALUATION_MSG);
            System.err.println(msg);
            new MessageBoxDialog(applet, msg, AppName+" bean", MessageBoxDialog.MB_OK).showResult();
            evalMsgNotShown = false;
        }

        IndexParam sip = NearestLocaleIndexParam();
        // No index is available, so no cursor or listener is set and nothing is read.
        if (sip == null) {
            indexParam = null;
            applet.ShowInfo("No 'index1' parameter / index property ");
            return;
        }

        Cursor c = new Cursor(Cursor.DEFAULT_CURSOR);
        // In icon mode, a press on the applet opens the floating window through mousePressed.
        if (applet.isIconMode()) {
            c = new Cursor(Cursor.HAND_CURSOR);
            applet.addMouseListener(this);
        }
        if (c != null) {
            applet.setCursor(c);
        }

        newIndex(sip);

        // Parameters are read on their own thread, so a slow index file does not hold up start.
        if (!readIndexParams) // If not read yet
        {
            Thread t = new Thread(this, ReadIndexParamsThreadName);
            t.start();
        }
    }

    /**
     * Stops and starts again if already started, so that the index
     * and index parameters are read again.
     */
    public void restart()
    {
        if (started) {
            stop();
            // Clearing both makes start read the index and the index parameters again.
            ReadIndexResult = 0;
            readIndexParams = false;
            start();
        }
    }

    /**
     * Gets the title of the floating frame.
     *
     * @return  The frameTitle value
     */
    private String getFrameTitle()
    {
        // Needs Indices and indexParam to be set. Example: not temp, not perrin, description
        // "Manual", URL "help.hi" gives "Hi HelpIndex (Evaluation) - Manual [help.hi]".
        String frameTitle = AppName+" ";

        if (applet.temp) {
            frameTitle += "("+tempLicence+")";
        }
        else if (!applet.perrin) {
            frameTitle += "(Evaluation) ";
        }

        if (Indices.Description.length() > 0) {
            frameTitle += "- "+Indices.Description;
        }

        return frameTitle+" [" + indexParam.IndexURL + "]";
    }

    /*---------------------------------------------------------------
    * A P P L E T   I N F O   M E T H O D S
    *-------------------------------------------------------------*/

    /**
     * Get applet info.
     *
     * @return  The applet information
     */
    public String getAppletInfo()
    {
        return AppletInfo;
    }

    /**
     * Shows a message in the status bar if the applet is active.
     *
     * @param n  The message
     */
    void hiShowStatus(String n)
    {
        if (applet.isActive()) {
            applet.showStatus(n);
        }
    }

    /**
     * Returns the applet's document base.
     *
     * @return  The document base, or null if not available
     */
    URL getHiDocumentBase()
    {
        try {
            return applet.getDocumentBase();
        }
        catch (Exception e) { return null; }
    }

    /*---------------------------------------------------------------
    * T O P - L E V E L   M E T H O D S
    *-------------------------------------------------------------*/

    /**
     * Displays the product home page.
     */
    void About()
    {
        DisplayPage(DocURL, "_blank", null);
    }

    /**
     * Make a new main panel and display it in the current place
     * (i.e., main frame or separate window).  Called by run()
     * when a new index is read.
     */
    private void MakeNewMainPanel()
    {
        if (applet.isIconMode())
        {
            if (ourFrame != null) // If open, remove current main panel
            {
                // Only a panel that exists is removed before the new one is built.
                if (ourMainPanel != null) {
                    ourFrame.removeAll();
                    ourMainPanel = null;
                }

                if (buildMainPanel()) {
                    ourFrame.add("Center",ourMainPanel);
                    ourFrame.setVisible(true);
                }
            }
        }
        else
        {
            // The old panel is removed from the applet before its replacement is added.
            if (ourMainPanel != null) {
                applet.removeAll();
                ourMainPanel = null;
            }

            if (buildMainPanel()) {
                applet.add("Center",ourMainPanel);
            }
        }
    }

    /**
     * Called when a new help index is to be used.  If the index is
     * also the same as the current index, we insist on rereading it
     * anyway.
     *
     * @param sip  The index to use
     */
    void newIndex(IndexParam sip)
    {
        applet.reportCurrentIndex(sip.IndexURL);
        indexParam = sip;

        applet.ShowInfo(null); // In case was set

        // Loading English first means a missing, unreadable or short language file still leaves
        // every entry filled.
        LoadEnglish(); // In case no language or can't get it

        if (indexParam.LanguageURL.length() > 0) {
            String languageURLCharEncoding = indexParam.LanguageURLCharEncoding;
            if (languageURLCharEncoding == null) {
                languageURLCharEncoding = DefaultCharEncoding;
            }
            InputStream     is = null;
            try {
                // Language files are resolved against the code base. Index files, via
                // hiOpenFileOrURL(String), are resolved against the document base.
                is = hiOpenFileOrURL(getHiCodeBase(), indexParam.LanguageURL);
                InputStreamReader  isr = new InputStreamReader(is,languageURLCharEncoding);
                LoadLanguage(isr);
            }
            catch (java.io.UnsupportedEncodingException e) {
                System.err.println(BadCharEncoding+languageURLCharEncoding);
                try { is.close(); } catch (java.io.IOException e2) {}
            }
            catch (Exception e) {}
        }

        // Read the new index
        ReadIndexResult = 0;
        ReadIndexThread = new Thread(this);
        ReadIndexThread.start();
    }

    /**
     * Returns the target name for the given number, or the applet's
     * default target if out of range.
     *
     * @param n  Target number
     * @return  The target name
     */
    String getTarget(short n)
    {
        // Numbers outside the list, such as -1, fall back to the applet's own target.
        return (n >= 0 && n < Targets.size()) ? (String)Targets.elementAt(n) : applet.getTarget();
    }

    /*---------------------------------------------------------------
    * M O U S E   M E T H O D S
    *-------------------------------------------------------------*/

    /**
     * Not used.
     *
     * @param e  The mouse event
     */
    public void mouseClicked(MouseEvent e) {}

    /**
     * Called on mouse pressed; in icon mode, shows the floating window,
     * creating it if needed.
     *
     * @param e  The mouse event (may be null)
     */
    public void mousePressed(MouseEvent e)
    {
        // e may be null when called from ReadIndexDone. In that case only the icon-mode check and
        // the frame state matter.
        if (!applet.isIconMode()) { return; }

        if (ourFrame != null)
        {
            // An existing frame is reshown as it is, not rebuilt.
            ourFrame.setVisible(true);
            return;
        }

        String frameTitle = getFrameTitle();

        // Create the frame
        ourFrame = new FloatingFrame(this, frameTitle);
        if (ourFrame == null) { return; }

        if (buildMainPanel())
        {
            ReadIndexDone(); // Note that haven't tried to allow for non-reading index here

            ourFrame.add("Center", ourMainPanel);
            // The frame is shown before it is sized, so that its insets are known.
            ourFrame.setVisible(true);
            ourFrame.getPreferredSize();
            ourFrame.getInsets();

            // Size the frame to its preferred size plus the insets
            {
                // Size is the preferred size plus the insets, raised to the minimum if smaller.
                // Example: preferred 300x200 with insets top 24, left/right/bottom 4 gives
                // 308x228. A minimum of 400x300 then gives 400x300.
                Dimension msz = ourFrame.getPreferredSize();
                Insets ins = ourFrame.getInsets();
                msz = new Dimension(
                    msz.width + ins.left + ins.right,
                    msz.height + ins.top + ins.bottom);
                Dimension minDim = applet.getMinIconWindowSize();
                if (minDim != null)
                {
                    if (msz.width  < minDim.width ) msz.width  = minDim.width ;
                    if (msz.height < minDim.height) msz.height = minDim.height;
                }
                ourFrame.setSize(msz);
            }

            ourMainPanel.start();
        }
    }

    /*---------------------------------------------------------------
    * C O N S T R U C T I N G   C O D E
    *-------------------------------------------------------------*/

    /**
     * Creates the engine for the given applet.
     *
     * @param app  The applet
     */
    public hi(HelpIndex app)
    {
        applet = app;
        // The client locale is taken once, when the engine is created.
        clientLocale = Locale.getDefault();
    }

    /**
     * Create a HiEvent from a given node, including information about the
     * previous, next and up nodes.
     *
     * @param n  the tree node.
     * @return  The event value
     */
    HiEvent FullHiEventFromNode(TreeNode n)
    {
        String prevPage   = null;
        String prevTarget = null;
        String nextPage   = null;
        String nextTarget = null;
        String upPage     = null;
        String upTarget   = null;

        // Previous, next and up pages are filled in only for a node that has a parent.
        TreeNode p = n.parent;
        if (p != null)
        {
            upPage   = p.getURL();
            upTarget = getTarget(p.TargetNo);

            TreeNode tn = n.traverse(-1, true, true);
            if (tn != null) {
                prevPage   = tn.getURL();
                prevTarget = getTarget(tn.TargetNo);
            }
            tn = n.traverse(+1, true, true);
            // traverse may return the node itself, which is not reported as a next page.
            if (tn != null && tn != n) {
                nextPage   = tn.getURL();
                nextTarget = getTarget(tn.TargetNo);
            }
        }

        return new HiEvent(this, n.getURL(), getTarget(n.TargetNo), prevPage, prevTarget, nextPage, nextTarget,
            upPage, upTarget, Indices.homePage, Indices.homeTarget);
    }

    /**
     * Return parameter information.
     *
     * @return  The parameterInfo value
     */
    public String[][] getParameterInfo()
    {
        return null;
    }

    /**
     * Ensure the frame is disposed.
     */
    public void destroy()
    {
        if (ourFrame != null) { ourFrame.dispose(); }
    }

    /**
     * Loads the built-in English language text.
     */
    void LoadEnglish()
    {
        LoadLanguage(new StringReader(English));
    }

    /**
     * Returns the applet's code base.
     *
     * @return  The code base, or null if not available
     */
    URL getHiCodeBase()
    {
        try {
            return applet.getCodeBase();
        }
        catch (Exception e) { return null; }
    }

    /*---------------------------------------------------------------
    * R E A D I N G   M E T H O D S
    *-------------------------------------------------------------*/

    /**
     * Read the named index.  Ensure any errors are caught here so
     * that a completion event is always supplied.
     */
    private void ReadIndex()
    {
        Indices = new IndexFile(this);
        // Replaced for each index read, so target numbers only have meaning within the current
        // index.
        Targets = new Vector(2);

        try {
            InputStream ii = hiOpenFileOrURL(indexParam.IndexURL);
            if (ii == null) {
                ReadIndexResult = 3;
            }
            else {
                applet.ShowInfo(LanguageString(LANG_HI_READING));
                ReadIndexResult = Indices.ReadIndex(indexParam.IndexURL, indexParam.IndexURLCharEncoding, ii, applet.perrin);
            }
        }
        catch (Exception e) {
            // Any failure becomes result 3, and ReadIndexDone below still runs, so completion is
            // always reported.
            ReadIndexResult = 3;
        }

        ReadIndexDone(); // Will handle errors etc
    }

    /*---------------------------------------------------------------
    * F I L E   O P E N I N G   M E T H O D S
    *-------------------------------------------------------------*/

    /**
     * Opens a file or URL relative to the document base.
     *
     * @param f  the name of the file or URL.
     * @return  the stream, or null if none.
     */
    InputStream hiOpenFileOrURL(String f)
    {
         return hiOpenFileOrURL(getHiDocumentBase(), f);
    }

    /**
     * Open a file or URL.
     *
     * @param documentBase  for relative file names.
     * @param f  the name of the file or URL.
     * @return  the stream, or null if none.
     */
    InputStream hiOpenFileOrURL(URL documentBase, String f)
    {
        // Tries, in order: relative to the base, where an absolute f replaces the base; then as an
        // absolute URL; then on the class path. Any exception gives null.
        try {
            // Try relative to the base URL
            if (documentBase != null)
            {
                URL fileOrURL = new URL(documentBase,f);
                if (fileOrURL != null)
                {
                    InputStream ii = fileOrURL.openStream();
                    if (ii != null) { return ii; }
                }
            }

            // See if URL is absolute
            if (TreeNode.isAbsoluteURL(f))
            try {
                URL fileOrURL = new URL(f);
                InputStream ii = fileOrURL.openStream();
                if (ii != null) { return ii; }
            }
            catch (Exception e) { }

            // See if within class path (NB leading "/")
            URL fileOrURL2 = getClass().getResource("/"+f);
            if (fileOrURL2 == null) { return null; }
            else { return fileOrURL2.openStream(); }
        }
        catch (Exception e) {
            return null;
        }
    }

    /*---------------------------------------------------------------
    * R E A D   I N D E X   M E T H O D S
    *-------------------------------------------------------------*/

    /**
     * Gets the index-reading error string.
     *
     * @return  The error text, or an empty string if none
     */
    String ReadIndexErrorString()
    {
        // An empty string means no error, and ReadIndexDone relies on that.
        String errorstr = new String();

        if (ReadIndexResult == 3) {
            errorstr = "Sorry, could not read help index '"+indexParam.IndexURL+"'";
        }
        else if (ReadIndexResult == 4) {
            errorstr = "The index is too big for evaluation version";
        }
        else if (ReadIndexResult == 5) {
            errorstr = "Sorry, this licence is out of date";
        }
        return errorstr;
    }

    /*---------------------------------------------------------------
    * I N S T A N C E   I N T E R F A C E   M E T H O D S
    *-------------------------------------------------------------*/

    /**
     * Thread body: either reads the index parameters or reads the
     * current index, depending on the thread name.
     */
    public void run()
    {
        // Both threads run this same object. Only the parameter-reading thread is created with the
        // name ReadIndexParamsThreadName. The index thread made in newIndex gets a default
        // "Thread-" name, so it always takes the index-reading path below.
        if (Thread.currentThread().getName().equals(ReadIndexParamsThreadName))
        {
            ReadIndexParams();
            // Set only after every entry has been filled in. restart clears it so the next start
            // reads the parameters again.
            readIndexParams = true;
            return;
        }

        // In icon mode with the frame closed this builds nothing. The panel is then built when the
        // frame is opened in mousePressed.
        MakeNewMainPanel();

        if (ourFrame != null) {
            ourFrame.setTitle(getFrameTitle());
        }

        ReadIndex(); // Will not hang completion of applet since separate thread

        if (ourMainPanel != null)
        {
            // Lays out the panel that MakeNewMainPanel added to the applet.
            applet.validate();
            ourMainPanel.repaint();
            ourMainPanel.start();
        }

        ReadIndexThread = null;
    }

    /**
     * Check page and code bases are same host, to avoid
     * "java.lang.SecurityException: file link not from same host" and similar
     * exceptions on command.
     */
    public void init()
    {
        URL iCodeBase = getHiCodeBase();
        URL iDocumentBase = getHiDocumentBase();
        if (iCodeBase != null && iDocumentBase != null)
        {
            String codeHostName = getHiCodeBase().getHost();
            String docHostName  = getHiDocumentBase().getHost();
            // A host mismatch is reported through ShowInfo. Only differing host names are
            // compared.
            if (!codeHostName.equals(docHostName))
            {
                applet.ShowInfo(  AppName+" page must be on same server as applet classes:\n"
                             +"CODEBASE: "+codeHostName+"\n"
                             +"HTML: "+docHostName);
                return;
            }
        }
    }

    /**
     * Reads the language name from the given language URL.
     *
     * @param URL  URL of the language file
     * @param encoding  The character encoding we'll use
     * @return  languageName string, or null if none
     */
    private String languageName(String URL, String encoding)
    {
        InputStream is = null;
        try {
            is = hiOpenFileOrURL(getHiCodeBase(), URL);

            if (encoding == null) {
                encoding = DefaultCharEncoding;
            }
            InputStreamReader isr = new InputStreamReader(is,encoding);
            BufferedReader i = new BufferedReader(isr);

            String iLN;
            // The second line of a language file is its name, as in LoadLanguage. The "2;1" header
            // line is not checked here.
            if ((iLN = i.readLine()) == null) { i.close(); return null; }
            iLN = i.readLine();

            i.close();

            return iLN;
        }
        catch (java.io.UnsupportedEncodingException e) {
            System.err.println(BadCharEncoding+encoding);
        }
        catch (Exception e) {
            System.err.println("Sorry, could not read language file: "+URL);
        }
        // A file that could not be read is still released.
        try { if (is != null) is.close(); } catch (java.io.IOException e) {}

        return null;
    }
}
