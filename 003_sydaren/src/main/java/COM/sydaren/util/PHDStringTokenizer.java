/*
 * Splits a string into tokens, consuming at most one delimiter between tokens, so "a,,b" with
 * delimiter "," yields "a", "", "b". hasMoreTokens and nextToken share the cursor and the skipped
 * flag. A leading delimiter gives an empty first token, while a single trailing delimiter gives
 * none.
 */
package COM.sydaren.util;

import java.util.NoSuchElementException;

// Splits a string on single delimiter characters; adjacent delimiters
// give empty tokens. Tokens can optionally be trimmed.
public class PHDStringTokenizer {
  private static String _Version = "1.1";
  private int currentPosition;
  private int maxPosition;
  private String str;
  private String delimiters;
  /**
   * True when the delimiter after the last token has already been consumed; starting true keeps a
   * leading delimiter from being skipped.
   */
  private boolean skipped;
  private boolean alwaysTrim;

  public static String Version() { return _Version; }

  public String nextToken() {
    skipDelimiter();
    if (currentPosition >= maxPosition) {
      // Raised when only one trailing delimiter, or nothing, remains.
      throw new NoSuchElementException();
    }
    int base = currentPosition;
    while (currentPosition < maxPosition &&
           delimiters.indexOf(str.charAt(currentPosition)) < 0) {
      currentPosition++;
    }
    skipped = false;
    String ret = str.substring(base, currentPosition);
    // Trimming runs after splitting, so whitespace never ends a token unless it is a delimiter.
    if (alwaysTrim) ret = ret.trim();
    return ret;
  }

  public PHDStringTokenizer(String str) {
    // Whitespace delimiters split one character at a time, so "a  b" has an empty middle token.
    this(str, " \t\n\r", false);
  }
  public PHDStringTokenizer(String str, String delimiters) {
    this(str, delimiters, false);
  }
  public PHDStringTokenizer(String str, String delimiters, boolean trim) {
    this.str = str;
    this.delimiters = delimiters;
    alwaysTrim = trim;
    currentPosition = 0;
    maxPosition = this.str.length();
    skipped = true;
  }
  public boolean hasMoreTokens() {
    skipDelimiter();
    if (currentPosition >= maxPosition) {
      return false;
    }
    return true;
  }
  private void skipDelimiter() {
    if (!skipped &&
        currentPosition < maxPosition &&
        delimiters.indexOf(str.charAt(currentPosition)) >= 0) {
      currentPosition++;
      skipped = true;
    }
  }
}
