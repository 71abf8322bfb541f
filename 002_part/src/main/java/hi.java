/*
 * Runs a help-index applet. init reads the applet parameters (colours, font, mode, the list of
 * indices) and loads the built-in English strings, then an optional language file. It builds the
 * main panel either inside the applet or, in icon mode, inside a floating frame on the first
 * click. It then starts background threads. run gives a thread one of two roles by its name: one
 * fills in a description and language name for each indexN entry, and the other (re)reads the
 * current index and reports the outcome through ReadIndexDone. indexParam, Indices, ourMainPanel
 * and ReadIndexResult are shared between UI calls and these threads.
 */
import COM.sydaren.util.PHDStringTokenizer;
import COM.sydaren.util.PHDUtils;
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringBufferInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/*
*  The main hi helpindex
*/

class hi implements StubLoader,Runnable
{
private static final char copyrightchar = 169;
static final String AppName="Hi HelpIndex";
static final String Version="2.1.25";
static final String VersionDate="4 February 2005";
static final String copyright=
    "Copyright " + copyrightchar + " 1996-2005 Sample Software Co";
private static final String AppletInfo = AppName + " and its companion classes:\n"+
	 copyright + "\n"+
	 "Version " + Version + ", " + VersionDate + "\n" +
	 "Sam Sample, sam@mail.example\n" +
	 "http://docs.example/helpindex/";
static final String DocURL =
		"http://docs.example/helpindex/";
/**
 * Java's name for ISO-8859-1; LoadLanguage uses it when no encoding follows the language URL.
 */
static final String DefaultCharEncoding="8859_1";
static final String BadCharEncoding =
	"Character encoding not supported: ";
/**
 * Must be set through setApplet before init, which reads parameters, hosts and status through it.
 */
Applet applet;
/**
 * Defaults used on a 1.0 runtime; init replaces them from jdk11 when it can, and
 * LoadIndexParameters matches entries against them.
 */
String clientLanguage="en",clientCountry="";
boolean isJDK11plus;
/**
 * Parsed indexN entries in parameter order; ReadIndexParams later drops entries whose index file
 * cannot be read.
 */
Vector IndexParams;
/**
 * Set by the parameter thread when it finishes; init only starts that thread while this is false.
 */
boolean readIndexParams;
IndexParam indexParam;
String language;
String targetFrame;
/**
 * init clamps pageLines and indexLines to at least 1; minQueryLength stays 0 unless a parameter
 * sets it.
 */
int pageLines=2,indexLines=4,minQueryLength;
Font formFont=new Font("Dialog",Font.PLAIN,12);
boolean ButtonShapeSquare;
String aboutExtra,heading;
static final String tempLicence="Temporary Licence";
/**
 * Replaced by a fresh IndexFile for each new index and after each failed read attempt.
 */
IndexFile Indices=new IndexFile(this,"hik");
/**
 * Frame names numbered by TargetNo; emptied at the start of every ReadIndex.
 */
private Vector Targets;
private Thread ReadIndexThread;
/**
 * True only for reads started by newIndex, telling run to rebuild the main panel before reading.
 */
private boolean ReadIndexNewIndex;
boolean perrin;						// Licensed copy
/**
 * Zero until the first ReadIndex stores Indices.detectVersion(), then passed unchanged to every
 * later read.
 */
short rirv;
boolean temp;
/**
 * Zero until a read finishes; ReadIndexDone treats 2 as success, 3, 4 and 5 as failures with
 * messages, and anything below 2 as nothing to report.
 */
short ReadIndexResult;
boolean iconMode,highMode=true,iconPopupMode,iconCloseMode;
/**
 * Null unless the miniconwindowsize parameter parses as two integers; mouseDown uses it as a floor
 * for the frame size.
 */
Dimension minIconWindowSize;
boolean noContentsOption;
boolean noIndexOption;
boolean sortContentsOption;
boolean noSelectOption;
boolean indexOption;
boolean expandedOption;
boolean ShowContentsTips=true,ShowIndexTips=true;
private static final String ReadIndexParamsThreadName="ReadIndexParams";

/**
 * After init both are null or both are non-empty, with any wrapping hashes removed.
 */
String kwSubstFrom,kwSubstTo;
/**
 * Cached length of kwSubstFrom.
 */
int kwSubstFromLen;

/**
 * Clamped to zero or more by init.
 */
int   kwMaxResults=50;

Color BgColour=Color.white;
Color FgColour=Color.black;
/**
 * These initial values follow white; init re-derives them from the page background and field
 * colour parameters.
 */
Color IconBgColour=BgColour;
Color FieldBgColour=BgColour;
Color LookForBgColor=FieldBgColour;
Color CardBgColour=new Color(255,255,204);			// Contents && index card background colour
Color SelectColour=Color.green;
Color TipBgColour=new Color(0xEF,0xFF,0xFF);
/**
 * Only created in icon mode by the first mouseDown.
 */
FloatingFrame ourFrame;
MainPanel ourMainPanel;
String tabIconsUrl;
String contentsIconsUrl;
boolean FailOnAnyError;
/**
 * Failure text from ReadIndexDone, cleared before each read and shown again by run after the panel
 * is refreshed.
 */
String ReadIndexMsg;

/*
  Get the index parameter from the format:

	indexurl [,languageurl] [,options] [,selecturl] [,initialquery]
	[,locale]

	in which the parameters are separated by comma
	and each of the first two may have the form

	url;encoding

	If a locale is specified, it starts with the two letter language,
	followed by the country, e.g. en for English

*/
final IndexParam getIndexParameter
	(int paramno) throws NoSuchElementException
	{
	// A missing parameter throws NoSuchElementException, which LoadIndexParameters treats as the
	// end of the list; a blank one returns null so that number is skipped.
	String s=PHDUtils.getCStringParameter
		(applet,"index"+paramno,null);
	if(s==null)
		throw new NoSuchElementException();
	s=s.trim();
	if(s.length()==0)
		return null;
	PHDStringTokenizer st=new PHDStringTokenizer(s,",",true);
	String t=st.nextToken();
	if(t==null||t.length()==0)
		return null;
	IndexParam ip=new IndexParam();
	if(ip==null)
		return null;
	PHDStringTokenizer st2=new PHDStringTokenizer(t,";",true);
	// The first field is the index URL, with an optional charset after ';'. For example,
	// "help.hi;UTF8,fr.txt,sort,sel.html,start,frCA" gives URL help.hi, charset UTF8, language
	// fr.txt, options sort, select sel.html, query start and locale fr/CA.
	ip.IndexURL=st2.nextToken();
	if(st2.hasMoreTokens())
		ip.IndexURLCharEncoding=st2.nextToken();
	t=getNextIndexToken(st);
	if(t!=null)
		{
		st2=new PHDStringTokenizer(t,";",true);
		ip.LanguageURL=st2.nextToken();
		if(st2.hasMoreTokens())
			ip.LanguageURLCharEncoding=st2.nextToken();
		}
	// The remaining fields are positional; any that are absent or empty stay null.
	ip.Options=getNextIndexToken(st);
	ip.SelectURL=getNextIndexToken(st);
	ip.InitialQuery=getNextIndexToken(st);
	t=getNextIndexToken(st);
	if(t==null)
		{
		// With no locale the entry counts as English with no country.
		ip.LocaleLanguage="en";
		ip.LocaleCountry="";
		}
	else 
		{
		// The locale token is split after two characters: "enGB" gives "en" and "GB". A shorter
		// token is all language.
		int n=Math.min(2,t.length());
		ip.LocaleLanguage=t.substring(0,n).toLowerCase();
		ip.LocaleCountry=t.substring(n).toUpperCase();
		}
	return ip;
	}

/**
 * Reads a language file whose first line must be "2;1" and whose second line is the language name.
 * The non-empty lines after that fill LanguageStrings in LANG_* order. A wrong header leaves the
 * strings untouched, and a short file leaves later entries as they were, so after LoadEnglish
 * missing lines keep their English text.
 */
final void LoadLanguage(InputStream is,String ch)
	{
	try	{
		InputStreamReader isr=null;
		try	{
			if(ch==null)
				ch=DefaultCharEncoding;
			isr=new InputStreamReader(is,ch);
			}
		catch(UnsupportedEncodingException e)
			{ 
			System.err.println(BadCharEncoding+ch);
			// On an unknown charset the stream is closed and the current strings are kept.
			is.close();
			return;
			}
		if(isr==null)
			return;
		BufferedReader dis=new BufferedReader(isr);
		String t=dis.readLine();				// Should be 2;1
		if(t!=null&&t.trim().equals("2;1"))
			{
			t=dis.readLine();					// Language
			if(t!=null)
				{
				language=t;
				// Blank lines do not advance i. The bound is tested before readLine, so reading
				// stops after LANG_MAX+1 strings without consuming an extra line.
				for(short i=0;i<=LANG_MAX&&((t=dis.readLine())!=null);)
					{
					if(t.length()==0)
						continue;
					LanguageStrings[i++]=t;
					}
				}
			}
		dis.close();
		}
	catch(IOException e)
		{
		// A failed read still releases the file.
		try	{ is.close(); } catch(IOException e2) {}
		}
	}

/*
	Static strings
	IMPORTANT NOTE:
	These indices must exactly match
	the order of the lines in a language file
*/
final static int LANG_INDEX_QUERY=0;
/**
 * Each constant is the position of a string after the two header lines of a language file;
 * LANG_MAX is 18, so a file supplies 19 strings.
 */
final static int LANG_INDEX_INDICES=1;
final static int LANG_INDEX_PAGES=2;
final static int LANG_TAB_CONTENTS=3;
final static int LANG_TAB_INDEX=4;
final static int LANG_TAB_SELECT=5;
final static int LANG_TAB_ABOUT=6;
final static int LANG_STAT_EXIT=7;
final static int LANG_STAT_DISPLAY=8;
final static int LANG_SEL_BUTTON=9;
final static int LANG_ABOUT_ABOUT=10;
final static int LANG_ABOUT_LICENCE=11;
final static int LANG_HI_READING=12;
final static int LANG_HI_READ=13;
final static int LANG_HI_CLICK=14;
final static int LANG_HIF_READING=15;
final static int LANG_HIF_NOTREAD=16;
final static int LANG_HIF_DISPLAY=17;
final static int LANG_HIF_NODISPLAY=18;
final static int LANG_MAX=LANG_HIF_NODISPLAY;

/**
 * Sized LANG_MAX+1 so every LANG_* index is valid; filled first from the built-in English text.
 */
private String LanguageStrings[]=new String[LANG_MAX+1];

// Built-in English language file
private static final String English =
	"2;1\nEnglish\nLook for: \nKeywords: \nPages: \nContents\nIndex\nSelect\nAbout\nExit\nDisplay page\nSelect index (language)\nAbout " +
	AppName + "...\n" +
	"Licencing information...\n" +
	"Reading help index\n" +
	"Index read\n" +
	"Click to see help index\n" +
	"Reading index file...\n" +
	"Sorry, cannot do lookup as index not read\n" +
	"Displaying page\n" +
	"Could not display page\n";

/**
 * Reports the outcome of the last read. When a panel exists, success refreshes it. With no panel
 * and popup mode set, success opens the frame by calling mouseDown directly, clearing
 * iconPopupMode first so later reads do not pop the frame up again. Any failure shows a message.
 */
private final void ReadIndexDone()
	{
	System.gc();
	if(ReadIndexResult<2)
		return;
	// Under FailOnAnyError a result of 2 still counts as failure if Indices recorded errors; for
	// example 2 with errors of 3 gives the "errors reading" message.
	if(ReadIndexResult==2&&(!FailOnAnyError||Indices.errors==0))
		{
		if(ourMainPanel!=null)
			{
			ourMainPanel.GotNewIndex();
			ourMainPanel.repaint();
			}
		else if(iconPopupMode)
			{
			iconPopupMode=false;
			mouseDown(null,0,0);
			}
		applet.showStatus
			(LanguageString((iconMode)?LANG_HI_CLICK:LANG_HI_READ));
		}
	else 
		{
		ReadIndexMsg=null; 
		// Results outside 2 to 5 leave the message null, and ShowInfo is then passed null.
		if(ReadIndexResult==2)
			ReadIndexMsg="Sorry, there were errors reading help index '"
				+indexParam.IndexURL+"'";
		else if(ReadIndexResult==3)
			ReadIndexMsg="Sorry, could not read help index '"
				+indexParam.IndexURL+"'";
		else if(ReadIndexResult==4)
			ReadIndexMsg="The index is too big for evaluation version";
		else if(ReadIndexResult==5)
			ReadIndexMsg="Sorry, this licence is out of date";
		if(ReadIndexMsg!=null)
			System.err.println(ReadIndexMsg);
		ShowInfo(ReadIndexMsg);
		}
	}

/*
  Licencing information
*/	
void AboutLicence()
	{
	DisplayPage(DocURL+"indexr.html","_blank");
	}

/*
  Create a new main panel
*/
private final boolean buildMainPanel()
	{
	// If SetUp fails the panel is discarded and false is returned, and callers abandon building
	// the display. On success the initial query is placed in the panel.
	if((ourMainPanel=new MainPanel(this))!=null&&ourMainPanel.SetUp())
		{
		ourMainPanel.setQuery(indexParam.InitialQuery);
		return true;
		}
	ourMainPanel=null;
	ShowInfo("Could not set up main panel");
	return false;
	}

/**
 * Runs on its own thread. Each entry's index file is opened to read its description. After
 * removing an entry, i and nl both step back so the next entry, now at the same position, is not
 * skipped. For example, with A, B, C and B unreadable, C is examined at i=1 with nl=2.
 */
private final void ReadIndexParams()
	{
	for(int i=0,nl=IndexParams.size();i<nl;i++)
		{
		IndexParam ip=(IndexParam)IndexParams.elementAt(i);
		ip.IndexURLDescription=indexFileDescription(ip.IndexURL);
		if(ip.IndexURLDescription==null)
			{
			IndexParams.removeElementAt(i--);
			nl--;
			continue;
			}
		if(ip.LanguageURL!=null)
			ip.LanguageURLName=languageName(ip.LanguageURL);
		}
	}

// Get the index file description, if it has one
private String getIndexFileDescription(DataInputStream dis) throws IOException
	{
	// Expects a first line beginning "HI0;2;1;1" and a second line "1;text", and returns the text;
	// "1;User Guide" gives "User Guide". A non-numeric first field throws, and
	// indexFileDescription turns that into null.
	String s=dis.readLine();				// Should be HI0;2;1;1
	if(s==null)
		return null;
	if(!s.startsWith("HI0;2;1;1"))
		return null;
	s=dis.readLine();						// Should be 1;description
	if(s==null)
		return null;
	PHDStringTokenizer st=
		new PHDStringTokenizer(s,";",true);
	if(Integer.parseInt(st.nextToken())!=1)
		return null;
	return st.nextToken();
	}

String LanguageString(int i)
	{
	// An out-of-range index yields a placeholder string instead of an exception.
	if(i>=0&&i<=LANG_MAX)
		return LanguageStrings[i];
	return "Bad language call";
	}
	
private String indexFileDescription(String url)
	{
	DataInputStream dis=null;
	try	{
		// Index files resolve against the document base, whereas language files resolve against
		// the code base.
		URL u=new URL(applet.getDocumentBase(),url);
		dis=new DataInputStream(u.openStream());
		String s=getIndexFileDescription(dis);
		dis.close();
		return s;
		}
	catch(Exception e)
		{
		// A file that could not be read is still released.
		try	{ if(dis!=null) dis.close(); } catch(IOException e2) {}
		}
	return null;
	}

/*
	Bring up a URL in a frame
*/
final void DisplayPage(String url,String frame)
	{
	// A ".hi" link loads a new index instead of showing a page. IndexURL is changed in a copy of
	// the current IndexParam, so the select list's entry still names its own index.
	if(url.toLowerCase().endsWith(".hi"))
		{
		indexParam=(IndexParam)indexParam.clone();
		indexParam.IndexURL=url;
		newIndex(indexParam);
		}
	else 
		{
		try	{
			AppletContext ac=applet.getAppletContext();
			URL u=new URL(applet.getDocumentBase(),url);
			boolean indexHasSpaces=false;
			String s=u.toString();
			if(s.toLowerCase().startsWith("file:/\\"))
				{
				indexHasSpaces=true;
				s="file://"+s.substring(8);
				}
			int i;
			// Each space becomes %20, so "a b.htm" turns into "a%20b.htm"; the URL is rebuilt only
			// when something was changed.
			while((i=s.indexOf(' '))!=-1)
				{
				s=s.substring(0,i)+"%20"+s.substring(i+1);
				indexHasSpaces=true;
				}
			if(indexHasSpaces)
				u=new URL(s);
			ac.showDocument(u,frame);
			applet.showStatus
				(LanguageString(LANG_HIF_DISPLAY)+" "+url);
			// In icon close mode the floating frame is disposed once a page has been shown.
			if(ourFrame!=null&&iconCloseMode)
				ourFrame.dispose();
			}
		catch(Exception e)
			{
	 		applet.showStatus
				(LanguageString(LANG_HIF_NODISPLAY)+" "+url
					+": "+e.getMessage());
			}
		}
	System.gc();
	}

short TargetNo(String t)
	{
	// Linear search. An unknown name is appended and gets the next number; with Targets holding
	// only "_self", TargetNo("main") returns 1.
	short len=(short)Targets.size();
	short i;
	for(i=0;i<len;i++)
		if(((String)Targets.elementAt(i)).equals(t))
			return i;
	Targets.addElement(t);
	return i;
	}

/*
	Start an applet
*/
public final void start()
	{
	if(ourMainPanel!=null)
		ourMainPanel.start();
	}

private String getFrameTitle()
	{
	// For an unlicensed copy with description "Guide" and URL help.hi this builds "Hi HelpIndex
	// (Evaluation) - Guide [help.hi]".
	String s=AppName + " ";
	if(temp)
		s+="("+tempLicence+")";
	else if(!perrin)
		s+="(Evaluation) ";
	if(Indices.Description.length()>0)
		s+="- "+Indices.Description;
	s+=" [" + indexParam.IndexURL + "]";
	return s;
	}

public final void ShowInfo(String s)
	{
	((StubLoader)applet).ShowInfo(s);
	// The applet must implement StubLoader. A null message still reaches the applet but leaves the
	// panel's status alone.
	if(ourMainPanel!=null&&s!=null)
		ourMainPanel.setStatus(s);
	}

public final String getAppletInfo()
	{
	return AppletInfo;
	}

final void About()
	{
	DisplayPage(DocURL,"_blank");
	}

// Start a new index read

private final void MakeNewMainPanel()
	{
	// Start up a new index table
	Indices=new IndexFile(this,"hik");
	// In icon mode without a frame nothing more is done, and the panel is built on the next
	// mouseDown.
	if(iconMode)
		{
		if(ourFrame==null)
			return;
		ourFrame.remove(ourMainPanel);
		ourMainPanel=null;
		if(!buildMainPanel())
			return;
		ourFrame.add("Center",ourMainPanel);
		ourMainPanel.start();
		ourFrame.show();
		}
	else
		{
		// In applet mode the old panel is removed and initApplet builds and adds a new one.
		applet.remove(ourMainPanel);
		ourMainPanel=null;
		initApplet();
		}
	}

final void newIndex(IndexParam newIP)
	{
	// Options are re-parsed for the new entry. The thread is unnamed, so run takes the
	// index-reading path and, because ReadIndexNewIndex is true, rebuilds the panel first.
	indexParam=newIP;
	ParseOptions();
	ReadIndexNewIndex=true;
	ReadIndexThread=new Thread(this);
	ReadIndexThread.start();
	}

private final String getNextIndexToken(PHDStringTokenizer st)
	{
	// Returns null both when the tokens are exhausted and when the token is empty.
	if(!st.hasMoreTokens())
		return null;
	String t=st.nextToken();
	if(t.length()==0)
		return null;
	return t;
	}

private boolean initApplet()
	{
	if(!buildMainPanel())
		return false;
	applet.setLayout(new BorderLayout());
	applet.add("Center",ourMainPanel);
	return true;
	}

// Get name of frame associated with a target number
String getTarget(short hitarget)
	{
	// An out-of-range number, for example -1, falls back to the default target frame.
	return (hitarget>=0&&hitarget<Targets.size())?
		((String)Targets.elementAt(hitarget)):targetFrame;
	}

public final void setApplet(Applet a)
	{
	applet=a;
	}

public final String[][] getParameterInfo()
	{
	return null;
	}

public final void destroy()
	{ 
	if(ourFrame!=null)
		ourFrame.dispose();
	}

final void LoadEnglish()
	{
	LoadLanguage(new StringBufferInputStream(English),null);
	}

final IndexParam LoadIndexParameters()
	{
	// Scans index1, index2 and so on up to the first missing number. It returns the first entry
	// whose language and country both match the client, otherwise the first entry matching the
	// language only, otherwise index1. For example, for a fr/CA client with entries en, frFR and
	// frCA it returns frCA, keeping frFR as the fallback.
	IndexParam ip2=null;
	boolean languageMatch=false;
	boolean hasCountry=(clientCountry.length()>0);
	IndexParams=new Vector();
	if(IndexParams==null)
		return null;
	for(int i=1;;i++)
		{
		try	{
			IndexParam ip=getIndexParameter(i);
			if(ip==null)
				continue;
			IndexParams.addElement(ip);
			if(!languageMatch&&clientLanguage.equals(ip.LocaleLanguage))
				{
				if(hasCountry&&clientCountry.equals(ip.LocaleCountry))
					{
					ip2=ip;
					languageMatch=true;
					}
				else 
					{
					if(ip2==null)
						ip2=ip;
					}
				}
			}
		catch(NoSuchElementException e)
			{
			// Null tells init to fall back to the single index, language and query parameters.
			if(IndexParams.size()==0)
				return null;				// No index parameters
			if(ip2!=null)
				return ip2;
			return (IndexParam)IndexParams.elementAt(0);
			}
		}
	}

private final void layoutAllContainers(Container c)
	{
	// Lays out c and then, depth first, every nested container.
	c.layout();
	Component [] cc=c.getComponents();
	for(int i=0;i<cc.length;++i)
		if(cc[i] instanceof Container)
			layoutAllContainers((Container)cc[i]);
	}

private final void ReadIndex()
	{
	// Each read starts with an empty target list.
	Targets=new Vector(2);
	try{
		// The version is detected only once for this object and reused for later reads.
		if(rirv==0)
			rirv=Indices.detectVersion();
		URL u=new URL(applet.getDocumentBase(),indexParam.IndexURL);
		ShowInfo(LanguageString(LANG_HI_READING));
		// Each attempt reopens the stream on a fresh IndexFile. Only -1 triggers a retry, for at
		// most five attempts, after which ReadIndexResult stays 3.
		for(int i=0;;)
			{
			ReadIndexResult=Indices.ReadIndex
				(indexParam.IndexURL,
				 indexParam.IndexURLCharEncoding,
				 u.openStream(),
				 rirv,true);
			if(ReadIndexResult!=-1)
				break;
			Indices=new IndexFile(this,"hik");
			ReadIndexResult=3;
			// Try again a few times
			if(++i>=5)
				break;
			}
		ShowInfo(null);
		}
	catch(Exception e)
		{
		// A bad URL or a stream that cannot be opened counts as a failed read.
		ReadIndexResult=3;
		}
	ReadIndexDone();
	}

private final void ParseOptions()
	{
	// All flags are reset so options from a previous index do not carry over; noSelectOption is
	// not touched. Tokens apply in order, so "nocontents contents" leaves contents shown.
	noContentsOption=noIndexOption=sortContentsOption=indexOption=expandedOption=false;
	String o=indexParam.Options;
	if(o==null)
		return;
	StringTokenizer st=new StringTokenizer(o);
	while(st.hasMoreTokens())
		{
		String t=st.nextToken();
		if(t.equals("nocontents"))
			noContentsOption=true;
		else if(t.equals("contents"))
			noContentsOption=false;
		else if(t.equals("noindex"))
			noIndexOption=true;
		else if(t.equals("sort"))
			sortContentsOption=true;
		else if(t.equals("index"))
			indexOption=true;
		else if(t.equals("expanded"))
			expandedOption=true;
		else 
			System.err.println(AppName + ": Option \"" + t + "\" unrecognised");
		}
	}

public final boolean mouseDown(Event evt,int x,int y)
	{
	// Only icon mode reacts to clicks. An existing frame is just shown again.
	if(!iconMode)
		return false;
	if(ourFrame!=null)
		{
		ourFrame.show();
		return false;
		}
	String t=getFrameTitle();
	ourFrame=new FloatingFrame(this,t);
	if(ourFrame==null)
		return true;
	if(!buildMainPanel())
		return false;
	// The panel is new, so this reports the result of the read that has already happened into it.
	ReadIndexDone();
	ourFrame.add("Center",ourMainPanel);
	ourFrame.show();
	ourFrame.preferredSize();
	Insets ins=new Insets(0,0,0,0);
	// If insets() throws, zero insets are used.
	try {
		ins=ourFrame.insets();
		}
	catch(Throwable tB)
		{
		}
	Dimension mps=ourFrame.preferredSize();
	// The frame size is the preferred size plus the insets, raised to the minimum size. For
	// example, 300x200 with insets 24 top and 4 elsewhere gives 308x228, and a 400,300 minimum
	// turns that into 400x300.
	Dimension id=new Dimension
		(mps.width+ins.left+ins.right,
		mps.height+ins.top+ins.bottom);
	if(minIconWindowSize!=null)
		{
		if(id.width<minIconWindowSize.width)
			id.width=minIconWindowSize.width;
		if(id.height<minIconWindowSize.height)
			id.height=minIconWindowSize.height;
		}
	ourFrame.resize(id);
	ourMainPanel.start();
	return true;
	}

/*
	If string starts with '#' and has a '#' at end, remove those hashes
*/
private String RemoveHashes(String s)
	{
	// Length must exceed 1, so a lone "#" is returned unchanged; "#a b#" becomes "a b".
	int sl=s.length();
	if(sl>1&&s.charAt(0)=='#'&&s.charAt(sl-1)=='#')
		return s.substring(1,sl-1);
	return s;
	}

/*
	Initialise the applet
*/
public final void init()
	{
	System.err.println
		(AppName + " " + Version + ", " + VersionDate + ".   " +
		copyright);
	String codebase=applet.getCodeBase().getHost();
	String HTMLbase=applet.getDocumentBase().getHost();
	// If the hosts differ, init stops here with a message and builds nothing.
	if(!codebase.equals(HTMLbase))
		{
		ShowInfo(AppName+" page must be on same server as applet classes:\n"+
			"CODEBASE: " + codebase + "\nHTML: " + HTMLbase);
		return;
		}
	/*
		Find out whether this platform is running JDK 1.1 or greater
		and, if so, get the client locale
	*/
	try	{
		String version=System.getProperty("java.version");
		// Any Throwable in this block, including from a version string shorter than three
		// characters, leaves the default locale in place.
		if(!(version.substring(0,3).equals("1.0")))
			{
			isJDK11plus=true;
			jdk10 jdk;
			jdk=(jdk10)Class.forName("jdk11").newInstance();

			// If we get here we are running Java 1.1+
			clientLanguage=jdk.getLanguage();
			clientCountry=jdk.getCountry();
			}
		}
	catch(Throwable whocares)
		{
		}
	String s=PHDUtils.getNoSpacesParameter(applet,"buttonshape");
	if(s!=null&&s.equalsIgnoreCase("square"))
		ButtonShapeSquare=true;
	pageLines=PHDUtils.getIntParameter(applet,"pagelines",pageLines);
	if(pageLines<1)
		pageLines=1;
	indexLines=PHDUtils.getIntParameter(applet,"indexlines",indexLines);
	if(indexLines<1)
		indexLines=1;
	minQueryLength=PHDUtils.getIntParameter(applet,"minquerylength",minQueryLength);
	aboutExtra=applet.getParameter("aboutextra");
	heading=applet.getParameter("heading");
	if(heading==null)
		heading=AppName;
	targetFrame=applet.getParameter("target");
	if(targetFrame==null)
		targetFrame="_self";
	/*
	Get the index parameters.
	For multiple indices, use index1, index2, etc. parameters.
	Failing that, use old index and language parameters
	*/
	indexParam=LoadIndexParameters();
	if(indexParam==null)
		{
		indexParam=new IndexParam();
		indexParam.IndexURL=applet.getParameter("index");
		if(indexParam.IndexURL==null)
			{
			ShowInfo("No 'index1' parameter");
			return;
			}
		indexParam.IndexURL=indexParam.IndexURL.trim();
		indexParam.LanguageURL=applet.getParameter("language");
		indexParam.InitialQuery=PHDUtils.getCStringParameter(applet,"query","");
		}
	ParseOptions();
	LoadEnglish();
	// A language file that cannot be opened is ignored, and the English strings stay.
	if(indexParam.LanguageURL!=null)
		try	{
			LoadLanguage(
				new URL(applet.getCodeBase(),
				indexParam.LanguageURL.trim()).openStream(),
				indexParam.LanguageURLCharEncoding);
			}
		catch(Exception e)
			{
			}
	// The order matters: the icon and field colours default to the page background, and the
	// LookFor colour defaults to the field colour just computed.
	BgColour=PHDUtils.getBgColour(applet,BgColour);
	FgColour=PHDUtils.getFgColour(applet,FgColour);
	IconBgColour=PHDUtils.parseColour
		(PHDUtils.getNoSpacesParameter(applet,"iconbgcolor"),BgColour);
	FieldBgColour=PHDUtils.parseColour
		(PHDUtils.getNoSpacesParameter(applet,"fieldbgcolor"),BgColour);
	LookForBgColor=PHDUtils.parseColour
		(PHDUtils.getNoSpacesParameter(applet,"LookForBgColor"),FieldBgColour);
	CardBgColour=PHDUtils.parseColour
		(PHDUtils.getNoSpacesParameter(applet,"cardbgcolor"),CardBgColour);
	SelectColour=PHDUtils.parseColour
		(PHDUtils.getNoSpacesParameter(applet,"selectcolor"),SelectColour);
	TipBgColour=PHDUtils.parseColour
		(PHDUtils.getNoSpacesParameter(applet,"tipbgcolor"),TipBgColour);
	formFont=PHDUtils.getFontParameter(applet,"font",formFont);
	// Icon or applet mode
	String modestring=applet.getParameter("mode");
	if(modestring==null)
		modestring="applet high";
	else modestring=modestring.toLowerCase().trim();
	iconMode=false;highMode=true;
	// Mode tokens apply in order, so later ones win; the default is "applet high".
	for(StringTokenizer st=new StringTokenizer(modestring);st.hasMoreTokens();)
		{
		String t=st.nextToken();
		if(t.equals("icon"))
			iconMode=true;
		else if(t.equals("applet"))
			iconMode=false;
		else if(t.equals("high"))
			highMode=true;
		else if(t.equals("wide"))
			highMode=false;
		else if(t.equals("popup"))
			iconPopupMode=true;
		else if(t.equals("close"))
			iconCloseMode=true;
		else 
			System.err.println(AppName + ": Mode parameter \"" + t + "\" unrecognised");
		}
	if(iconMode)
		{
		/*
			If we have a minimum mini-icon window size, get it
		*/
		s=PHDUtils.getNoSpacesParameter(applet,"miniconwindowsize");
		// Expects "width,height", for example "400,300"; a missing or malformed value leaves no
		// minimum.
		try	{
			StringTokenizer st=new StringTokenizer(s,",");
			int ws=Integer.parseInt(st.nextToken());
			int hs=Integer.parseInt(st.nextToken());
			minIconWindowSize=new Dimension(ws,hs);
			}
		catch(Exception e)
			{
			minIconWindowSize=null;
			}
		}
	// The select tab is offered only when a second index exists.
	if(applet.getParameter("index2")==null)
		noSelectOption=true;
	// Name of the images for tabs
	tabIconsUrl=applet.getParameter("tabicons");
	if(tabIconsUrl==null)
		tabIconsUrl="hitabs.gif";
	// Name of the icons for contents entries
	contentsIconsUrl=applet.getParameter("contentsicons");
	if(contentsIconsUrl==null)
		contentsIconsUrl="hiicons.gif";
	if(applet.getParameter("FailOnAnyError")!=null)
		FailOnAnyError=true;
	s=applet.getParameter("ShowTips");
	if(s!=null)
		{
		// Any ShowTips value first turns both kinds of tips off, so an unrecognised value leaves
		// them off.
		ShowContentsTips=ShowIndexTips=false;
		if(s.equals("contents"))
			ShowContentsTips=true;
		else if(s.equals("index"))
			ShowIndexTips=true;
		else if(s.equals("both"))
			ShowContentsTips=ShowIndexTips=true;
		}
	boolean kwSubstOK=true;					// Keyword substitution is usable
	// Keyword substitution
	kwSubstFrom=applet.getParameter("kwSubstFrom");
	kwSubstTo=applet.getParameter("kwSubstTo");
	if(kwSubstFrom==null||kwSubstTo==null)
		kwSubstOK=false;
	else 
		{
		kwSubstFrom=RemoveHashes(kwSubstFrom);
		kwSubstTo=RemoveHashes(kwSubstTo);
		kwSubstFromLen=kwSubstFrom.length();
		// Empty strings after hash removal disable substitution just as missing parameters do.
		if(kwSubstFromLen<=0||kwSubstTo.length()<=0)
			kwSubstOK=false;
		}
	if(!kwSubstOK)
		kwSubstFrom=kwSubstTo=null;			// Either all or nothing
	// Maximum keywords to return to browser
	kwMaxResults=PHDUtils.getIntParameter(applet,"kwMaxResults",kwMaxResults);
	if(kwMaxResults<0)
		kwMaxResults=0;
	if(!iconMode)							// Not an icon, so build an applet
		if(!initApplet())
			return;
	// The reader thread starts only if no read has finished yet; otherwise the existing result is
	// reported again.
	if(ReadIndexResult==0)
		{
		// Have not got any index at all, so try one
		ReadIndexNewIndex=false;			// 1st time in
		ReadIndexThread=new Thread(this);
		ReadIndexThread.start();
		}
	else ReadIndexDone();
	// The parameter thread runs once, since it sets readIndexParams when done.
	if(!readIndexParams)
		new Thread(this,ReadIndexParamsThreadName).start();
	}

public final void run()
	{
	// The thread name picks the role: the named thread fills in index descriptions, and any other
	// thread reads the current index.
	String tn=Thread.currentThread().getName();
	if(tn.equals(ReadIndexParamsThreadName))
		{
		ReadIndexParams();
		readIndexParams=true;
		return;
		}
	if(ReadIndexNewIndex)
		MakeNewMainPanel();
	if(ourFrame!=null)
		ourFrame.setTitle(getFrameTitle());
	ReadIndexMsg=null;
	ReadIndex();
	if(ourMainPanel!=null)
		{
		// The whole applet is laid out again, because a new panel or index can change component
		// sizes.
		layoutAllContainers(applet);
		ourMainPanel.repaint();
		ourMainPanel.start();
		if(ReadIndexMsg!=null)
			ShowInfo(ReadIndexMsg);
		}
	// Clearing these lets a later newIndex start a fresh reader.
	ReadIndexThread=null;
	ReadIndexNewIndex=false;
	}

private String languageName(String url)
	{
	try	{
		URL u=new URL(applet.getCodeBase(),url);
		DataInputStream dis=new DataInputStream(u.openStream());
		// Returns the second line of the language file, which is the language name, or null if the
		// file is empty or cannot be read.
		String s=dis.readLine();
		if(s!=null)
			s=dis.readLine();
		dis.close();
		return s;
		}
	catch(Exception e)
		{
		}
	return null;
	}
}
