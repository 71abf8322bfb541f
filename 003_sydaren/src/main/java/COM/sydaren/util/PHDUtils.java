/*
 * Static helpers for applets that read parameters as integers, escaped strings, colours and fonts,
 * strip characters from strings, and draw word-wrapped text. parseColour tries a value as dotted
 * decimal, then as six hex digits, and then as a name from the Colours table, and falls back to
 * the given colour. getFontParameter resets the static font fields and then feeds each token from
 * nextOption to ProcessOption, which updates those fields. The fields, including the scan position
 * chPos, are shared by every caller, so nextOption and ProcessOption only have meaning within one
 * getFontParameter call. decodeCString expands backslash escapes in place, scanning left to right.
 */
package COM.sydaren.util;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.StringTokenizer;

public class PHDUtils {
  private static String _Version="1.2.6";
    /**
     * Lower-case names matched in order by parseColour; several spelling variants map to the same
     * colour.
     */
    private static final Object[][] Colours=
    {
	{"black",   Color.black} ,
	{"blue",    Color.blue} ,
	{"cyan",    Color.cyan} ,
	{"darkgray",Color.darkGray} ,
	{"darkgrey",Color.darkGray} ,
	{"gray",    Color.gray} ,
	{"grey",    Color.gray} ,
	{"green",   Color.green} ,
	{"lightgray",Color.lightGray} ,
	{"lightgrey",Color.lightGray} ,
	{"magenta", Color.magenta} ,
	{"orange",  Color.orange} ,
	{"pink",    Color.pink} ,
	{"red",     Color.red} ,
	{"white",   Color.white} ,
	{"yellow",  Color.yellow} ,
	{"maroon", new Color(0x84,0,0)} ,
	{"olive",  new Color(0x84,0x84,0)} ,
	{"navy",   new Color(0,0,0x84)} ,
	{"purple", new Color(0x84,0,0x84)} ,
	{"teal",   new Color(0,0x84,0x84)} ,
	{"lime",   new Color(0,255,0)} ,
	{"aqua",   new Color(0,255,255)} ,
	{"fushia", new Color(255,0,255)} ,
	{"fuchsia", new Color(255,0,255)} ,
	{"silver", new Color(0xc6,0xc6,0xc6)}
    };
    /**
     * A letter's index here plus 10 gives its hex value.
     */
    private static final String hexLetters = "abcdef";
    public static int getIntParameter(Applet a,String Param,int Default)
    {
	// A missing value, or one that is not an integer after trimming, yields Default: " 42 " gives
	// 42, "4x" gives Default.
	int retVal = Default;
	String val = a.getParameter(Param);
	if (val != null) {
	  try {
	    retVal = Integer.parseInt(val.trim());
	  }
	  catch (NumberFormatException ex) {
	  }
	}
	return retVal;
    }
    public static String getCStringParameter(Applet a,String Param,String Default)
    {
	String val = a.getParameter(Param);
	// A missing parameter returns Default without decoding it.
	if (val == null) return Default;
	return decodeCString(val);
    }
    public static String Version()
    {
	return _Version;
    }

  private static String[] fontlist;
  private static int OptionStartPos;
  private static String fontName;
  private static int fontSize=12;
  private static int fontStyle;   // Assume plain
  /**
   * The set flags make the first name and the first size given win; later ones are ignored.
   */
  private static boolean fontNameSet;
  private static boolean fontSizeSet;
  private static void ProcessOption(String Option)
  {
    // An empty quoted option, '', sets nothing.
    if (Option.length() == 0) {
      return;
    }
    // first check if size (ie Numeric, or numeric + 'pt')
    if (Character.isDigit(Option.charAt(0))) {
      if (Option.endsWith("pt")) {
	Option = Option.substring(0,Option.length()-2);
      }
      if (! fontSizeSet) {
        try {
          fontSize = Integer.parseInt(Option);
	  fontSizeSet = true;
	  return;
        }
        catch (NumberFormatException Ex) {
        }
      }
    }
    // A later size, or a digit-led option that fails to parse, falls through and is tried as a
    // style and then as a typeface name.
    if (Option.equals("bold")) {
      fontStyle |= Font.BOLD;
      return;
    }
    else if (Option.equals("italic")) {
      fontStyle |= Font.ITALIC;
      return;
    }
    else if (fontNameSet) {
      return;
    }
    // check if a real typeface
    for (short I=0 ; I<fontlist.length ; I++) {
      if (Option.equals(fontlist[I].toLowerCase())) {
	fontName = fontlist[I];
        fontNameSet = true;
      }
    }
  }


    /* Replaces C style escapes (\\, \n, \r, \t, \\uXXXX, decimal \NNN) */

  public static String decodeCString(String Val)
  {
    int Start=0;
    while (true) {
      int I = Val.indexOf('\\',Start);
      if (I == -1) {
	return Val;
      }
      if (Val.length()- I -1 == 0) {
	return Val;		// no char following \
      }
      // Scanning resumes just past the decoded character, so a backslash produced from "\\\\" does
      // not start another escape.
      Start = I+1;
      String First = Val.substring(0,I);
      char ch = Val.charAt(I+1);
      switch (ch) {
        default:
	  // An unknown escape such as "\\q" is left as it is.
	  if (! Character.isDigit(ch)) {
	    break;
	  }
	  // Takes one, two or three decimal digits: "\\12z" gives the character with code 12 followed
	  // by "z"; a non-digit second character stops it at one digit.
	  int Val1 = ch - '0';	// Process possible decimal, 
	  int Val2 = -1;	// don't know if they're single
	  int Val3 = -1;	// digit, 2 or 3
	  try {
	    ch = Val.charAt(I+2);
	    if (Character.isDigit(ch)) {
	      Val2 = ch - '0';
	    }
	    ch = Val.charAt(I+3);
	    if (Character.isDigit(ch)) {
	      Val3 = ch - '0';
	    }
	  }
	  catch (StringIndexOutOfBoundsException Ex) {	// Must be no more
	  }
	  if (Val2 == -1) {
	    Val = First+(char)(Val1)+Val.substring(I+2);
	  }
	  else if (Val3 == -1) {
	    Val = First+(char)(Val1*10+Val2)+Val.substring(I+3);
	  }
	  else {
	    Val = First+(char)(Val1*100+Val2*10+Val3)+Val.substring(I+4);
	  }
          break;
        case 'n':
          Val = First+'\n'+Val.substring(I+2);
          break;
        case 't':
          Val = First+'\t'+Val.substring(I+2);
          break;
        case 'r':
          Val = First+'\r'+Val.substring(I+2);
          break;
        case '\\':
          Val = First+Val.substring(I+1);
          break;
        case 'u':
          int Hex1 = -1;
	  int Hex2 = -1;
	  int Hex3 = -1;
	  int Hex4 = -1;
	  try {
	    Hex1 = hexValue(Val.charAt(I+2));
	    Hex2 = hexValue(Val.charAt(I+3));
	    Hex3 = hexValue(Val.charAt(I+4));
	    Hex4 = hexValue(Val.charAt(I+5));
	  }
	  catch (StringIndexOutOfBoundsException Ex) {
	  }
	  if (Hex1 == -1) {
	    break;
	  }
	  if (Hex2 == -1) {
	    Val = First+(char)(Hex1)+Val.substring(I+3);
	  } else if (Hex3 == -1 || Hex4 == -1) {
	    Val = First+(char)((Hex1<<4)+Hex2)+Val.substring(I+4);
	  } else {
	    Val = First+(char)((Hex1<<12)+(Hex2<<8)+(Hex3<<4)+Hex4)+Val.substring(I+6);
	  }
	  break;
      }
    }
  }

  /**
   * Removes every occurrence of each character in Chars, one character after another: ("a b c", "
   * ") gives "abc"; a null argument returns Val unchanged.
   */
  public static String StripString(String Val,String Chars)
  {
    if (Val == null || Chars == null) {
      return Val;
    }
    String Ret = Val;
    for (short I=0;I<Chars.length();I++) {
      char ch = Chars.charAt(I);
      String NewVal = "";
      Val = Ret;
      Ret = "";
      int Start = 0;
      while (true) {
	int Index = Val.indexOf(ch,Start);
	if (Index == -1) {
	  break;
	}
	NewVal += Val.substring(Start,Index);
	Start = Index+1;
      }
      Ret = NewVal + Val.substring(Start);
    }
    return Ret;
  }

  public static String getNoSpacesParameter(Applet a,String Param)
  {
    String Val = a.getParameter(Param);
    if (Val == null) {
      return null;
    }
    return StripString(Val," ");
  }

  public static Color getBgColour(Applet a,Color oldColor)
  {
    // "bgcolor" takes precedence over "bgcolour"; spaces are removed first, so "# ff 00 00" is
    // read as "#ff0000".
    String Val = getNoSpacesParameter(a,"bgcolor");
    if (Val == null) {
      Val = getNoSpacesParameter(a,"bgcolour");
    }
    return parseColour(Val,oldColor);
  }

  public static Color getFgColour(Applet a,Color oldColor)
  {
    String Val = getNoSpacesParameter(a,"fgcolor");
    if (Val == null) {
      Val = getNoSpacesParameter(a,"fgcolour");
    }
    return parseColour(Val,oldColor);
  }

  public static Font getFontParameter(Applet a,String Param,Font Default)
  {
    String Val = null;
    // These static fields carry state into ProcessOption and must be reset on every call.
    fontNameSet = false;
    fontSizeSet = false;
    if (Default == null) {
      fontName = "TimesRoman";
      fontSize = 12;
      fontStyle = Font.PLAIN;
    } else {
      fontName = Default.getName();
      fontSize = Default.getSize();
      fontStyle = Default.getStyle();
    }
    Val = a.getParameter(Param);
    if (Val == null) {
      // A missing parameter returns Default as given, even when it is null.
      return Default;
    }
    Val = Val.toLowerCase();
    fontlist = a.getToolkit().getFontList();
    if (Val.startsWith("font:")) {	// Allow text like "font: 12pt Times"
      Val = Val.substring(5);
    }
    boolean First = true;
    while (true) {
      // Passing true on the first call resets the scan position to the start of Val.
      String Option = nextOption(Val,First);
      if (Option == null) {
	break;
      }
      First = false;
      ProcessOption(Option);
    }
    return new Font(fontName,fontStyle,fontSize);
  }
    private static int chPos;
    /**
     * Returns the next space-separated token from chPos, or a single-quoted token that may hold
     * spaces, or null when none remain: "12pt 'times roman' bold" gives "12pt", "times roman",
     * "bold", then null; an empty '' gives "".
     */
    private static String nextOption(String S,boolean ResetIndex)
    {
	if (ResetIndex) {
	    chPos = 0;
	}
	String Option = "";
	boolean InOption=false;//TRUE if currently processing a field
	char ch;
	boolean InQuote=false;//TRUE if currently processing a quoted string (To let Spqces be included in fields)
	while (chPos<S.length()) {
	    ch = S.charAt(chPos++);
	    if (ch == '\t' || ch == '\r' || ch == '\n') {
		ch = ' ';	// Treat all white space as a SPACE
	    }
	    if (InOption) {
		if (ch != ' ') {
		    if (InQuote) {
			if (ch == '\'') {
			    return Option;
			} else {
			    Option += ch;
			}
		    } else {
			Option += ch;
		    }
		} else {
		    if (InQuote) {
			Option += ch;
		    } else {
			break;
		    }
		}
	    } else {
		if (ch != ' ') {
		    if (ch == '\'') {// Start of quoted string ?
			InQuote=true;
			InOption = true;
			Option = "";
			OptionStartPos = chPos;
		    } else {
			InQuote=false;
			Option = ""+ch;
			InOption = true;
			OptionStartPos = chPos-1;   // Adjust for initial chPos++
		    }
		}
	    }
	}
	if (Option.length() > 0) {
	    return Option;
	} else {
	    return null;
	}
    }


    /**
     * Returns 0 to 15 for a hex digit in either case, and -1 for any other character.
     */
    private static int hexValue(char ch)
    {
	if (Character.isDigit(ch)) {
	    return ch-'0';
	} else {
	    int Ret=hexLetters.indexOf(Character.toLowerCase(ch));
	    if (Ret == -1) {
		return -1;
	    } else {
                return Ret+10;
	    }
	}
    }
    public static Color parseColour(String Val,Color oldColour)
    {
        if (Val == null) {
	  return oldColour;
	}
	int ValLen = Val.length();
	// A leading '#' is dropped before either numeric form is tried.
	if (ValLen > 0 && Val.charAt(0) == '#') {
	  Val = Val.substring(1);
	  ValLen--;
	}
	try {
	  // Dotted decimal is tried first: "255.128.0" gives (255,128,0); fewer than three numbers, or
	  // a value the Color constructor rejects, falls to the catch, and extra parts are ignored.
	  StringTokenizer st = new StringTokenizer(Val,".");
	  int r = Integer.parseInt(st.nextToken());
	  int g = Integer.parseInt(st.nextToken());
	  int b = Integer.parseInt(st.nextToken());
	  return new Color(r,g,b);
	}
	catch (Exception ex) {
	  // Six hex digits come next: "ff8000" gives (255,128,0).
	  if (ValLen == 6) {
	    try {
	      int r = Integer.parseInt(Val.substring(0,2),16);
	      int g = Integer.parseInt(Val.substring(2,4),16);
	      int b = Integer.parseInt(Val.substring(4,6),16);
	      return new Color(r,g,b);
	    }
	    catch (NumberFormatException ex1) {
	    }
	  }
	  // Names are compared in lower case, so "Navy" matches "navy"; no match returns oldColour.
	  Val = Val.toLowerCase();
	  for (int i=0;i<Colours.length;i++) {
	    if (Val.equals((String)Colours[i][0])) {
	      return (Color)Colours[i][1];
	    }
	  }
	  return oldColour;
	}
    }
    public static void ShowInfo(Component c,Graphics g,String Info,Color bgColor,Color fgColor)
    {
	Rectangle R = c.bounds();
	ShowInfo(R,g,Info,bgColor,fgColor);
    }
    /**
     * Fills R with bgColor when one is given, then draws Info word-wrapped inside R and returns
     * the baseline Y of the last line; line height is the font's point size, and a null Info draws
     * nothing and returns R.y.
     */
    public static int ShowInfo(Rectangle R,Graphics g,String Info,Color bgColor,Color fgColor)
    {
        int Height=g.getFont().getSize();	// line height
        int Y = R.y;
        if (Info == null) {
	    return Y;
        }
	int X;
	Y += Height;
	FontMetrics fm = g.getFontMetrics();
	int WordSpaceWidth = fm.stringWidth(" ");
	// X starts one space width in, and each word is followed by one space width.
	X = WordSpaceWidth;
	if (bgColor != null) {
	  g.setColor(bgColor);
	  g.fillRect(R.x,R.y,R.width,R.height);
	}
	g.setColor(fgColor);
	// break the string into words, keeping the white space as tokens
	final String WhiteSpace = " \t\n\r";
	StringTokenizer st = new StringTokenizer(Info,WhiteSpace,true);
	while (st.hasMoreTokens()) {
	    String word = st.nextToken();
	    if (word.length() == 1 && WhiteSpace.indexOf(word.charAt(0)) != -1) {
		// Each '\r' and each '\n' starts a new line, so "\r\n" advances two lines.
		if (word.charAt(0) == '\r' || word.charAt(0) == '\n') {
		    X = WordSpaceWidth;
		    Y += Height;
		}
		continue;
	    }
	    int WordWidth = fm.stringWidth(word);
	    // Wraps when the word plus a trailing space would pass the right edge: width 100, space 4,
	    // X 60 and word 40 give 104 > 100; a word wider than R is still drawn on its own line.
	    if (X + WordWidth  + WordSpaceWidth> R.width) {
		X = WordSpaceWidth;
		Y += Height;
	    }
	    // Y is a baseline, so the first line is drawn at R.y plus one line height.
	    g.drawString(word,X+R.x,Y);
	    X += WordWidth + WordSpaceWidth;
	}
	return Y;
    }
}
