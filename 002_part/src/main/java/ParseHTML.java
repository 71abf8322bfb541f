/*
 * Reads a byte stream one character at a time and runs a hand-written state machine that splits
 * HTML-like input into text runs, tag names and attribute name/value pairs, reporting each to the
 * HTMLuser callbacks. readChar turns every white space character into a space and drops repeats.
 * parse holds the current state and the last three characters. processTagName and processAttribute
 * pass the gathered strings to the user and clear them. A positive result from startTag turns on
 * capturing, which copies later text into captured until a later tag turns it off and endCapture
 * receives it. Any IOException from readChar, including the one raised at end of input, ends parse
 * after pending text is flushed.
 */
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

class ParseHTML {
  private BufferedInputStream instr;
  private HTMLuser user;
  /**
   * Last character returned by readChar, or -1 before the first; only used to drop a space that
   * follows another space.
   */
  private int lastChar=-1;

  private String tagName="";
  private String attrName="";
  private String attrValue="";
  private String captured="";
  private String text="";

  private boolean capturing=false;



  public ParseHTML(InputStream in,HTMLuser u)
  {
    // An already buffered stream is used directly instead of being wrapped a second time.
    if (in instanceof BufferedInputStream) {
      instr = (BufferedInputStream)in;
    } else {
      instr = new BufferedInputStream(in);
      if (instr == null) {
        instr = (BufferedInputStream)in;
      }
    }
    user = u;
  }

    // Returns the next character; white space becomes a single space and
    // runs of white space are collapsed. Throws at end of input.
  private char readChar() throws IOException
  {
    char ch;
    while (true) {
      int val = instr.read();
      if (val == -1) {
	throw new IOException("end of input");
      }
      ch = (char)val;
      // The mapping happens before the repeat check, so "a \r\n\tb" comes out as 'a', ' ', 'b'.
      if (ch == '\r' || ch == '\n' || ch == '\t' || ch == ' ') {
        ch = ' ';
        if (lastChar == ch) {
          continue;
        }
      }
      lastChar = ch;
      return ch;
    }
  }

  private void processTagName()
  {
    // Text read before this tag is reported first, so callbacks arrive in document order.
    if (text.length() > 0) {
      user.handleText(text);
      text = "";
    }
    boolean temp = capturing;
    // tagName is every character after '<' up to a space or '>', so an end tag such as "</p>"
    // reaches startTag as "/p".
    capturing = (user.startTag(tagName) > 0);
    tagName = "";
    // endCapture runs only on a change from capturing to not capturing, not when capturing stays
    // on.
    if (temp && !capturing) {
      user.endCapture(captured);
      captured = "";
    }
  }

  private void processAttribute()
  {
    user.handleAttribute(attrName,attrValue);
    attrName = "";
    attrValue = "";
  }

  private static final int STATE_TEXT=0;
  private static final int STATE_TAG_OPEN=1;
  private static final int STATE_TAG_NAME=2;
  private static final int STATE_IN_TAG=3;
  private static final int STATE_ATTR_NAME_END=4;
  private static final int STATE_ATTR_EQUALS=5;
  private static final int STATE_ATTR_VALUE=6;
  private static final int STATE_ATTR_QUOTED=7;
  private static final int STATE_AFTER_QUOTED=8;

    //
    // States: 0 text, 1 just after '<', 2 reading the tag name,
    // 3 inside the tag reading an attribute name, 4 after an attribute name
    // and a space, 5 after '=', 6 unquoted value, 7 quoted value,
    // 8 after the closing quote.
    // '>' ends the tag in every state except 0 and 7.
    // "<!--" starts a comment which runs until "-->".
    //
  public void parse()
  {
    int state = STATE_TEXT;
    boolean in_comment=false;
    // Holds the three characters before ch, shifted before each read, so "<!--" can be matched
    // once its second '-' arrives.
    char last1='\0';
    char last2='\0';
    char last3='\0';
    char ch='\0';
    try {
      while (true) {
        last3 = last2;
	last2 = last1;
	last1 = ch;
	ch = readChar();
	if (in_comment) {
	  if (ch == '>' && last1 == '-' && last2 == '-') {
	    in_comment = false;
	  }
	  continue;
	} else if (ch == '<') {
	  state = STATE_TAG_OPEN;
	  continue;
	} else if (ch == '>') {
	  // In text a '>' is ordinary text, and in a quoted value it is part of the value.
	  if (state != STATE_TEXT && state != STATE_ATTR_QUOTED) {
	    if (tagName.length() > 0) {
		processTagName();
	    }
	    if (attrName.length() > 0) {
		processAttribute();
	    }
	    user.endTag();
            state = STATE_TEXT;
	    continue;
	  }
	}
	if (state <= 0) {	// STATE_TEXT
	  if (capturing) {
	    captured += ch;
	  }
	  text += ch;
	  continue;
	}
	// For "<!--", the '!' and first '-' have already been added to tagName, so it is cleared here
	// and "!-" never reaches startTag.
	if (ch == '-' && last1 == '-' && last2 == '!' && last3 == '<') {
	  in_comment = true;
	  tagName="";
	  state = STATE_TEXT;
	  continue;
	}
	switch (state) {
	case STATE_TAG_OPEN:
	  if (ch != ' ') {
	    state = STATE_TAG_NAME;
	  } else {
	    continue;
	  }
	    /* Fall through */
	case STATE_TAG_NAME:
	  if (ch == ' ') {
	    if (tagName.length() > 0) {
	      processTagName();
	    }
	    state = STATE_IN_TAG;
	    continue;
	  }
	  tagName += ch;
	  continue;
	case STATE_IN_TAG:
	  // Spaces or '=' before any name has started are skipped.
	  if (ch == ' ' || ch == '=') {
            if (attrName.length() > 0) {
              state = (ch==' '?STATE_ATTR_NAME_END:STATE_ATTR_EQUALS);
            }
	    continue;
	  }
	  attrName += ch;
	  continue;
	case STATE_ATTR_NAME_END:
	  if (ch == '=') {
	      state = STATE_ATTR_EQUALS;
	      continue;
	  }
	  // A name followed by a space and then another name, as in "checked id", is reported with an
	  // empty value.
	  processAttribute();
	  state = STATE_IN_TAG;
	  attrName += ch;	// the character starts the next attribute name
	  continue;
	case STATE_ATTR_EQUALS:
	  if (ch == ' ') {
	    continue;
	  }
	  if (ch == '"') {
	    state = STATE_ATTR_QUOTED;
	    continue;
	  }
	  // Falls through so the first character of an unquoted value is kept.
	  state = STATE_ATTR_VALUE;
	case STATE_ATTR_VALUE:
	  if (ch == ' ') {
	    processAttribute();
	    state = STATE_IN_TAG;
	    continue;
	  }
	  attrValue += ch;
	  continue;
	case STATE_ATTR_QUOTED:
	  if (ch == '"') {
	    processAttribute();
	    state = STATE_AFTER_QUOTED;
	    continue;
	  }
	  attrValue += ch;
	  continue;
	// Characters between a closing quote and the next space are dropped.
	case STATE_AFTER_QUOTED:
	  if (ch == ' ') {
	    state = STATE_IN_TAG;
	  }
	  continue;
	}
      }
    }
    catch (IOException e) {
      if (text.length()>0) {
        user.handleText(text);
      }
    }
  }
}
