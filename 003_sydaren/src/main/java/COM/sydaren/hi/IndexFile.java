/*
 * Loads a semicolon-delimited index file into a contents tree of TreeNode URLs and 27 sorted
 * keyword lists of IndexItem, and then lists keywords by prefix. ReadIndex wraps the stream and
 * checks the header with decodeFirstLine. It then alternates parseIndexLine and clearToEOL until
 * parseIndexLine returns -1; those two share a char buffer, a one-char pushback and the lineEnded
 * flag with nextToken. URL lines must come before any line that refers to them by number, because
 * LookupUrl only finds nodes already added. Callers call startEnumeration, then hasMoreElements
 * before each nextElement.
 */
package COM.sydaren.hi;

import COM.sydaren.awt.BaseURL;
import COM.sydaren.awt.TreeNode;
import COM.sydaren.util.PHDStringTokenizer;
import COM.sydaren.util.PHDUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
Reads in and interrogates the Helpindex Index file.
**/

final class IndexFile
{

	public static final String	INDEX_DELIMITER				= ";" ;
	public static final char cINDEX_DELIMITER				= ';' ;
	static final int HI_HEADER								= 0 ;
	static final int HI_FORMAT2_DESCR						= 1 ;
	private static final int HI_BASEURL						= 3 ;
	private static final int HI_FORMAT2_URL					= 5 ;
	private static final int HI_FORMAT2_TIP					= 6 ;
	private static final int HI_FORMAT2_INDEXITEM			= 7 ;
	
	/**
	 * indexCode subtracts this, so keywords starting 'a' to 'z' land in buckets 0 to 25.
	 */
	private static final		int	LowercasePos			= 0x61 ;		// 'a'
	
	transient  hi hi;
	private transient boolean available;
	private transient int indexitemcount;
	transient int errors;
	public transient int FormatCode = -1;
	public transient int FormatSubCode = -1;
	public transient String Description = "" ;
	public transient String CreationDate = "" ;
	public transient String homePage;
	public transient String homeTarget ;
	public transient String IndexFileTip;
	private transient String IndexBase;
	private transient Vector BaseURLs = new Vector(2);
	private transient int BaseURLCount = -1;
	transient  short URLTargetNo;
	/**
	 * Bucket for keywords whose first char is not 'a' to 'z'; INDEX_MAX is the bucket count.
	 */
	private final		short	INDEX_OTHER	= 26 ;
	private final		short	INDEX_MAX	= 27 ;
	private transient  Vector[] indexList = new Vector[INDEX_MAX] ;
	public transient Vector Urls = new Vector();
	private transient int maxUrlNo;
	/**
	 * One-entry cache for LookupUrl; only used when LastLookupRv is non-null.
	 */
	private transient		int	LastLookupNo ;
	private transient		TreeNode	LastLookupRv ;
	/**
	 * Numbers for nodes made for index items that name no URL; counts down from -1 per item.
	 */
	private transient int OtherKWUrlNo = -1 ;
	transient TreeNode ContentsRoot;
	private transient	short			enumCode ;
	private transient	short			enumIndex ;
	private transient	String			enumLookFor ;
	
	private transient TreeNode tnShortCut;
	private transient String remainsShortCut;

	private Reader inputstream ;
	private int		linenumber ;

	private static final int	BUFFER_SIZE		= 4096 ;			// number of chars
	private char[]				buffer			= new char[BUFFER_SIZE] ;
	private int					bufferSize ;
	private int					bufferPos ;
	/**
	 * Set by clearToEOL, which reads the first char of the next line to find where it starts;
	 * nextToken takes it before reading the buffer.
	 */
	private boolean				hasPushback ;
	private char				pushback ;

	private static final int	INITIAL_TOKEN_LENGTH	= 40 ;		// number of chars, must be at least 1
	private char[]				token					= new char[INITIAL_TOKEN_LENGTH] ;
	private int					tokensize				= INITIAL_TOKEN_LENGTH ;
	private int					tokenlength ;
	
	/**
	 * Set by nextToken at CR, LF or end of input; nextToken then throws and hasMoreTokens returns
	 * false until clearToEOL clears it.
	 */
	private boolean				lineEnded ;
	
	// suffix of the licence file names
	private static String		fileSuffix ;
	
	/**
	 * Returns the index of the first non-digit at or after pos, or -1 if there is none or s is
	 * null; e.g. "&12#top" from 1 gives 3.
	 */
	private static int indexOfNonDigit(String s, int pos){
		
		if (s == null) return -1;
		
		for (int i = pos; i < s.length(); i++){
			if ( !Character.isDigit(s.charAt(i)) ) return i;
		}
		return -1;
	}
	
	/**
	 * The first token must be an integer, optionally after "HI", and its value is dropped; format
	 * 2 then needs a subcode and a token equal to 1, so "HI1;2;0;1" passes. A missing token or a
	 * bad number ends in the catch and gives false.
	 */
	private boolean decodeFirstLine(){
		try{
			String a = nextToken();
			if (a.startsWith("HI")) a = a.substring(2);  // 2 - length of "HI"
			Integer.parseInt(a);
			FormatCode = Integer.parseInt(nextToken());
			switch (FormatCode){
				case 2:
					FormatSubCode =Integer.parseInt(nextToken());
					if (Integer.parseInt(nextToken()) == 1) return true;
					break;
			}
			FormatCode = -1;
			return false;
		}
		catch (Exception e){
			return false;
		}
	}
	
	/**
	 * Returns -1 when the input is used up (nextToken gives null), 1 for a line it took in, and 0
	 * otherwise; any exception from parsing or a missing field also gives 0.
	 */
	private short parseIndexLine(){
		try{
			String a = nextToken();
			if (a==null) return -1;

			switch (Integer.parseInt(a)){

				case HI_HEADER:
					return 0;
				case HI_FORMAT2_DESCR:
					if (FormatCode == 2) {
						Description = nextToken();
						CreationDate = nextToken();
						return 1;
					}

					return 0; // will happen if wrong format file
				case HI_BASEURL:
					if (FormatCode == 2) {
						// Fields are a positive base URL number, the URL, and an optional target
						// name.
						int BaseURLNo = Integer.parseInt(a = nextToken());
						if (BaseURLNo <= 0) return 0;
						String s = CheckedBaseURL(nextToken());
						short bt = -1;
						if (hasMoreTokens()){
							a = nextToken();
							if (a.length() != 0){
								bt = hi.TargetNo(a);
							}
						}
						// Relative base URLs are resolved against the directory of the index file.
						if (!TreeNode.isAbsoluteURL(s)) s = IndexBase + s;
						BaseURLs.addElement(new BaseURL(BaseURLNo, s, bt));
						return 1;
					}
					return 0; // will happen if wrong format file

				case HI_FORMAT2_URL:
					// problem will arise if one URL precedes a URL it is based on //URL_UrlNo
					int UrlNo = Integer.parseInt(a = nextToken());
					// Fields are number, base URL number or empty, location or empty, title
					// (required), then optional target, parent URL number and reference.
					if (LookupUrl(UrlNo) != null) return 0; // URL already present so file must be bad
					short urlTargetNo = -1;
					TreeNode tBaseURL = null;
					String urlRef = null;

					a = nextToken(); // URL_BaseURLNo
					BaseURL b;
					if (a.length() >  0){
						if ((b = LookupBaseUrlNo(Integer.parseInt(a))) == null) return 0;
						// The base URL's target is the default; a target field on the line
						// replaces it.
						urlTargetNo = b.TargetNo;
					}
					else{
						b = null;
					}
					String location = nextToken();
					if (location.length() == 0){ // URL_URL
						location = null;
					}
					else{
						// An absolute location makes the base URL irrelevant.
						if (TreeNode.isAbsoluteURL(location)) b = null;
					}
					String urlTitle = nextToken(); // URL_Title
					if (urlTitle.length() == 0) return 0;

					if (hasMoreTokens()){
						a = nextToken(); // URL_TargetNo
						if (a.length() != 0) urlTargetNo = hi.TargetNo(a);
						if (hasMoreTokens()){
							a = nextToken(); // URL_BaseUrlRefNo
							int BaseUrlRefNo = Integer.parseInt(a);
							// zero or negative means the URL hangs off the root
							if (BaseUrlRefNo > 0){
								tBaseURL = LookupUrl(BaseUrlRefNo);
							}
							if (hasMoreTokens()){
								urlRef = nextToken(); // URL_UrlRefNo
								if (urlRef.length() == 0) urlRef = null;
							}
						}
					}
					// A missing, non-positive or unknown parent number hangs the node off the
					// root.
					if (tBaseURL == null) tBaseURL = ContentsRoot;
					TreeNode tn = new TreeNode(UrlNo, b, urlTitle, location, tBaseURL, urlTargetNo, urlRef);
					Urls.addElement(tn);
					if (UrlNo > maxUrlNo) maxUrlNo = UrlNo;
					if (tBaseURL != null) tBaseURL.addChild(tn, hi.indexParam.Sort);
					return 1;

				case HI_FORMAT2_TIP:	// Tip
					// Tip number 0 sets the tip of the whole file; any other number must name a
					// URL already read.
					int UrlTipNo = Integer.parseInt(nextToken());
					if (UrlTipNo == 0){
						IndexFileTip = PHDUtils.decodeCString(nextToken());
					}
					else{
						tn = LookupUrl(UrlTipNo);
						if (tn == null) return 0;
						String tip = nextToken();
						tn.Tip = PHDUtils.decodeCString(tip);
					}
					return 1;

				case HI_FORMAT2_INDEXITEM: // IndexItem

					// Keyword, URL and title may each be "&N" naming URL N, with optional text
					// after it. With URL 5 titled "Setup": keyword "&5 tips" becomes "Setup tips";
					// URL "&5#step" keeps node 5 and the anchor "#step"; URL "&5x.html" becomes
					// node 5's URL plus "x.html" with no node; title "&5" leaves title null so the
					// node's title is used.
					String kw = nextToken();
					String url2 = nextToken(); // could be shortcut number or null
					String title = nextToken();
					boolean titleadd = false;
					short tShort = -1;
					if (hasMoreTokens()){
						 a = nextToken();
						if (a.length() != 0) tShort = hi.TargetNo(a);
					}
					// This test sees the raw text, before any shortcut is decoded.
					if (kw.length() == 0 || title.length() == 0){
						return 0; // no way
					}
					else{
						// keyword bit first
						TreeNode tnKw = null;
						if (this.decodeShortCut(kw)){
							if (remainsShortCut == null){
								tnKw = tnShortCut;
								kw = null;
							}
							else{
								kw = tnShortCut.Title + remainsShortCut;
							}
						}
						TreeNode tnUrl = null;
						if (this.decodeShortCut(url2)){
							tnUrl = tnShortCut;
							if (remainsShortCut == null){
								url2 = null;
							}
							else{
								if (remainsShortCut.charAt(0) == '#'){
									// Only an anchor suffix keeps the node link; IndexItem.getURL
									// joins it to the node's URL.
									url2 = newString(remainsShortCut);
								}
								else{
									tnUrl = null;
									url2 = tnShortCut.getURL() + remainsShortCut;
								}
							}
						}
						else{
							if (url2 != null && url2.length() == 0) url2 = null;
						}
						TreeNode tnTitle = null;
						if (this.decodeShortCut(title)){
							tnTitle = tnShortCut;
							if (remainsShortCut == null){
								title = null;
							}
							else{
								titleadd = true;
								title = newString(remainsShortCut);
							}
						}
						// all shortcuts on the line must refer to the same URL
						tn = tnKw;
						// Whichever shortcut was found first sets the node, and any other shortcut
						// must give the same one.
						if (tn != null){
							if (tnUrl != null && tn != tnUrl) return 0;
							if (tnTitle != null && tn != tnTitle) return 0;
						}
						else{
							tn = tnUrl;
							if (tn != null){
								if (tnTitle != null && tn != tnTitle) return 0;
							}
							else{
								tn = tnTitle;
							}
						}
						if (tn == null){
							// With no shortcut, a new node holds the title and URL, so the item's
							// own copies are cleared and read through the node.
							tn = new TreeNode(OtherKWUrlNo--, null, title, url2, null, tShort, null);
							title = null;
							url2 = null;
						}
						if (tShort == -1) tShort = tn.TargetNo;
						add(new IndexItem(tn, kw, titleadd, title, url2, tShort));
						indexitemcount++;
					}

					return 1;

				default: return 0;
			} // end of switch

		}
		catch (Exception e){
			return 0;
		}
	}

	/**
	 * Gathers chars up to ';', CR or LF and returns them, so "7;a;b\n" gives "7", "a", "b". A line
	 * break ends the token and sets lineEnded. At end of input the pending text is returned as the
	 * line's last token, or null if there is none.
	 */
	private String nextToken(){

		if (lineEnded) throw new NoSuchElementException();

		try{

			char next;

			while (true){
				if (hasPushback){
					next = pushback;
					hasPushback = false;
				}
				else if (bufferPos >= bufferSize){
					bufferSize = inputstream.read(buffer);
					// The exception sends end of input into the catch below.
					if (bufferSize == -1) throw new IOException(); // end of input

					bufferPos = 0;
					next = buffer[bufferPos++];
				}
				else{
					next = buffer[bufferPos++];
				}

				if (next == '\r' || next == '\n') lineEnded = true;

				if (lineEnded || next == cINDEX_DELIMITER){
					// end of token
					String returnString = new String(token, 0, tokenlength);
					tokenlength = 0;
					return returnString;
				}
				else{
					// When the token array is full it doubles in size, so 40 becomes 80.
					if (tokenlength == tokensize){
						int newsize = tokensize << 1;
						char[] newarray = new char[newsize];
						System.arraycopy(token, 0, newarray, 0, tokensize);
						tokensize = newsize;
						token = newarray;
					}
					// add char to end of the token:
					token[tokenlength++] = next;
				}
			}
		}
		catch (Exception e) {
			// The end of the input also ends the line, so a last line with no line break is read
			// whole.
			if (tokenlength > 0){
				lineEnded = true;
				String returnString = new String(token, 0, tokenlength);
				tokenlength = 0;
				return returnString;
			}
			return null;
		}
	}

	/**
	 * Skips the rest of the line, then every CR/LF after it, so CRLF endings and blank lines are
	 * passed over. The first char of the next line is kept as pushback, and lineEnded is cleared
	 * so nextToken can read again.
	 */
	private void clearToEOL(){

		if (!lineEnded){
			try{
				char next;

				while (true){
					if (bufferPos >= bufferSize){
						bufferSize = inputstream.read(buffer);
						if (bufferSize == -1) return;
						bufferPos = 0;
					}
					next = buffer[bufferPos++];
					if (next == '\r' || next == '\n') break; // don't lose \n
				}
			}
			catch (IOException e){}
		}

		lineEnded = false;

		try{
			char next;

			while (true){
				if (bufferPos >= bufferSize){
					bufferSize = inputstream.read(buffer);
					if (bufferSize == -1) return;
					bufferPos = 0;
				}
				next = buffer[bufferPos++];
				if (next != '\r' && next != '\n'){
					pushback = next;
					hasPushback = true;
					break;
				}
			}
		}
		catch (IOException e){}

		tokenlength = 0;
		linenumber++;
	}

	/**
	 * Makes the empty bucket lists; the argument is kept as hi.
	 */
	IndexFile(hi snorTinnitus){
		for (short i = 0; i < INDEX_MAX; i++){
			indexList[i] = new Vector();
		}
		hi = snorTinnitus;
	}

	/**
	 * Puts the item in its first-char bucket, keeping the bucket sorted by lowercased keyword. The
	 * halving jump narrows the start while it is over 5, then a linear scan finds the first larger
	 * key. With 20 items, elements 10 and then min+5 are compared before the scan. Equal keys go
	 * after the existing ones.
	 */
	public void add(IndexItem item){
		String keyword = item.getKeyword();
		// getKeyword falls back to the node title when the line gave no keyword.
		String kwLowerCase = newString(keyword.toLowerCase(hi.clientLocale));
		item.keyLowerCase=kwLowerCase;
		short indexMapCode = indexCode(keyword);
		Vector v = indexList[indexMapCode];
		// Insert in the correct position lexicographically

		int max = v.size();
		int min = 0;

		// binary split and bunch
		int jump = max;
		while (jump > 5){
			jump /= 2;
			if (kwLowerCase.compareTo(
						((IndexItem)v.elementAt(min + jump)).keyLowerCase) > 0){
				// in second half
				min += jump;
			}
		}
		// then just do a linear search

		for (int i = min; i < max; i++){
			if (kwLowerCase.compareTo(
					((IndexItem)v.elementAt(i)).keyLowerCase) < 0){
				v.insertElementAt(item, i);
				return;
			}
		}

		v.addElement(item);
	}

	/**
	 * Valid only after hasMoreElements returned true, which has moved enumIndex to the item.
	 */
	public IndexItem nextElement(){
		if (enumCode >= INDEX_MAX) throw new NoSuchElementException();
		return (IndexItem)indexList[enumCode].elementAt(enumIndex);
	}

	private boolean hasMoreTokens(){
		if (lineEnded) return false;
		return true;
	}

	/**
	 * Null or empty LookFor lists every bucket. Otherwise the prefix is lowercased and the list
	 * starts in the prefix's bucket. enumIndex starts at -1 because hasMoreElements increments it
	 * first.
	 */
	public void startEnumeration(String LookFor){
		enumCode = 0;
		enumIndex = -1;
		enumLookFor = LookFor;
		if (enumLookFor != null){
			if (enumLookFor.length() == 0){
				enumLookFor = null;
			}
			else{
				enumLookFor = enumLookFor.toLowerCase(hi.clientLocale);
				enumCode = indexCode(enumLookFor);
			}
		}
	}

	/**
	 * With a prefix, only its bucket is scanned and every match is found there, so the end of that
	 * bucket returns false; without one it moves on through all buckets.
	 */
	public boolean hasMoreElements(){
		enumIndex++;
		int theEnd;
		while (enumCode < INDEX_MAX){
			theEnd = indexList[enumCode].size();
			while (enumIndex < theEnd){
				if (enumLookFor == null) return true;
				if (nextElement().getKeywordLowerCase().startsWith(enumLookFor)) return true;
				enumIndex++;
			}
			if (enumLookFor != null) return false;
			enumIndex = 0;
			enumCode++;
		}
		return false;
	}

	// Check the permissions file for a valid, unexpired licence
	private static boolean readLicenceFile(hi hi, InputStream is) throws IOException {
		
		// The first line holds two base-12 numbers separated by a comma:
		// the licence level with the licence number, then the expiry date
		// (month and year) followed by a check digit.
		
		InputStreamReader isr = new InputStreamReader(is, "8859_1");
		
		// The first line has two comma-separated fields. The first is read as a base-12 number.
		// The last char of the second field is a check digit, and the rest is read as a base-12
		// expiry value.
		if (isr == null) return false;
		
		BufferedReader bfr = new BufferedReader(isr);
		
		if (bfr == null) return false;
		
		String str = bfr.readLine();
		
		if (str == null) return false;
		
		int strLength = str.length();
		
		if (strLength == 0) return false;
		
		PHDStringTokenizer tok = new PHDStringTokenizer(str, ",", true);
		
		long lNumber = Long.parseLong(tok.nextToken(), 12);
		
		String sumAndLevel = tok.nextToken();

		int sumAndLevelLength = sumAndLevel.length()-1;

		int licenceType = (int)sumAndLevel.charAt(sumAndLevelLength);
		
		long expiryDate = Long.parseLong( sumAndLevel.substring(0, sumAndLevelLength), 12); 
		
		if (Character.isDigit((char)licenceType) == false) return false;
		
		// The check passes when 2 plus the digits of the whole line, minus the check digit, taken
		// mod 10, equals the check digit.
		int uSum = 2;

		for (int i = 0; i < strLength; i++){
			int ch = (int)str.charAt(i);
			if (Character.isDigit((char)ch)) uSum = uSum + ch - 0x30;
			}
		
		licenceType -= 0x30;
		
		if (licenceType != (uSum - licenceType) % 10) return false;  // if no match - invalid licence
		
		// expiry date:
		int month = (int)(expiryDate % 10000) / 100 ;
		int year = (int)(expiryDate % 10000) % 100 ;
		
		if (year < 90) year += 100;
		
		expiryDate = expiryDate / 10000;
		
		// The low three decimal digits of the first number must be 100 to 999; the next three give
		// the level. Level 4 must not be past its month, and levels 1 to 3 need no date.
		int lNumber1 = (int) (lNumber % 1000);			// not really validated.
		
		int licenceLevel = (int)(lNumber % 1000000 / 1000);
		
		if (lNumber1 < 100 || lNumber1 > 999) return false;
		
	 	if (licenceLevel == 4){
			
			// ok it's a trial licence so work out when it has expired
		
			Calendar now = Calendar.getInstance();		
			
			int numberOfMonths = now.get(Calendar.MONTH) + 1;

			int numberOfYears = now.get(Calendar.YEAR) - 1900  ;

			if (numberOfYears < year ||
				(numberOfYears == year && numberOfMonths <= month)){
				// A trial that has not expired marks the applet as temporary and shows a heading.
				hi.applet.temp = true;
				hi.applet.setHeading("Temporary Licence");
				}
			else{
				System.err.println("Hi HelpIndex temporary licence expired");
				return false;
				}
			
			}
			else{
			if (licenceLevel < 1 || licenceLevel > 3) return false;
			}

		return true;

		}
	
	private BaseURL LookupBaseUrlNo(int baseUrlNo){
		// Scans from the end of the list and returns null if no base URL has the number.
		for (int i = BaseURLs.size(); --i >= 0;){
			BaseURL b = (BaseURL)BaseURLs.elementAt(i);
			if (baseUrlNo == b.No) return b;
		}
		return null;
	}
	
	/**
	 * Returns 3 for a bad encoding or header, 4 when the size limits apply and are passed, and 2
	 * when the index is loaded. Bad lines add to errors but reading goes on. IndexBase is the
	 * target up to and including its last '/', so "help/idx.hi" gives "help/".
	 */
	public short ReadIndex(String target, String encoding, InputStream openIn, boolean enterprise){
		IndexBase = "";
		int i = target.lastIndexOf('/');
		if (i != -1) IndexBase = target.substring(0, i + 1);

		InputStreamReader inputstream;
		try{
			if (encoding == null) encoding = hi.DefaultCharEncoding;
			inputstream =
				new InputStreamReader(openIn, encoding);
		}
		catch(UnsupportedEncodingException e){
			System.err.println(hi.BadCharEncoding + encoding);
			try{ openIn.close(); } catch(IOException e2){}
			return 3;
		}
		if (inputstream == null) return 3;
		ContentsRoot = new TreeNode(0, null, "root", null, null, (short)-1, null);
		
		this.inputstream = inputstream;
		// decodeFirstLine reads the tokens of the first line; clearToEOL then moves on to the
		// second.
		if (!decodeFirstLine()){
			errors++;
			System.err.println("HelpIndex: unrecognised index file header");
			return 3;
		}
		

		clearToEOL();
		short returncode = 0;
		do{
			if ((returncode = parseIndexLine()) == 0){
				errors++;
				System.err.println("HelpIndex: index file has bad line (number " + linenumber + ")");
			}
			clearToEOL();
		}while(returncode >= 0);
		
		try{
			inputstream.close();
		}
		catch (IOException e){}
		
		// The char buffer is dropped, so the object can't read another file.
		buffer = null;
		
		// without enterprise only 100 URLs and 500 index items are allowed
		if (!enterprise && (Urls.size() > 100 || indexitemcount > 500)){
			return (short)4;
		}
		
		// The home page and target come from the root's childN(1) node, and only when the root has
		// children.
		if (ContentsRoot.hasKids()){
			TreeNode tn = ContentsRoot.childN(1);
			homePage = tn.getURL();
			homeTarget = hi.getTarget(tn.TargetNo);
		}
		available = true;
		return 2;
	}
	
	boolean indexAvailable(){
		return available;
	}

	/**
	 * Turns "docs" into "docs/" so a relative URL can be added to it; an empty string stays empty.
	 */
	private String CheckedBaseURL(String s){
		// make sure a non-empty base URL ends with '/'
		int len = s.length();
		if (len != 0 && s.charAt(len - 1) != '/') {
			s = s + '/';
		}
		return s;
	}

	/**
	 * Starts at 4 and subtracts 2 when either "hi." or "helpindex." plus ext passes
	 * readLicenceFile, so the result is 2 or 4. ext is stored statically for checkLicenceFile.
	 */
	static int licenceLevel(hi hi, String ext){

		int rv = 4;
		fileSuffix=ext;
		if (checkLicenceFile(hi, "hi.") || checkLicenceFile(hi, "helpindex.")) rv -= 2;
		
		return rv;
	}
	
	/**
	 * Returns true only for "&" plus digits naming a URL already read, setting tnShortCut and
	 * remainsShortCut to the text after the digits, or null. "&12#top" gives node 12 and "#top". A
	 * lone "&" fails to parse and returns false.
	 */
	private boolean decodeShortCut(String stuff){
		remainsShortCut = null;
		if (stuff == null || stuff.length() == 0) return false;
		
		if (stuff.charAt(0) != '&'){
			remainsShortCut = stuff;
			return false;
		}
		
		String shortcutNoString;
		int tInt;
		tInt = indexOfNonDigit(stuff, 1);
		if (tInt == -1){
			shortcutNoString = stuff.substring(1);
		}
		else{
			remainsShortCut = stuff.substring(tInt);
			shortcutNoString = stuff.substring(1, tInt);
		}
		try{
			tnShortCut = LookupUrl(Integer.parseInt(shortcutNoString));
			if (tnShortCut == null) return false;
		}
		catch (Exception e){
			return false;
		}
		return true;
	}
	
	private String newString(String i){
		return new String(i);
	}
	
	/**
	 * "Zoom" gives 25 and "3D" gives 26; an empty string throws.
	 */
	private short indexCode(String i){
		int tInt = Character.toLowerCase(i.charAt(0)) - LowercasePos;
		if (tInt < 0 || tInt >= INDEX_OTHER) tInt = INDEX_OTHER;
		return (short)tInt;
	}
	
	/**
	 * Any exception, such as a missing file, makes the result false.
	 */
	private static boolean checkLicenceFile(hi hi, String fileHandle){
		
		boolean rv = true;
		
		try{
			InputStream in = hi.hiOpenFileOrURL(hi.getHiCodeBase(), fileHandle + fileSuffix );
			rv = readLicenceFile(hi, in);
			in.close();
			
		}
		catch (Exception e){
			rv = false;
		}
		return rv;
	}
	
	public TreeNode LookupUrl(int targetNo){
		// Numbers above the highest one read fail at once. Otherwise the cache is tried, then the
		// list is scanned newest first.
		if (targetNo > maxUrlNo) return null;
		if (targetNo == LastLookupNo && LastLookupRv != null) return LastLookupRv;
		for (int i = Urls.size(); --i >= 0;){
			TreeNode tn = (TreeNode)Urls.elementAt(i);
			if (targetNo == tn.Number){
				LastLookupNo = targetNo;
				return LastLookupRv = tn;
			}
		}
		return null;
	}

}
