package COM.sydaren.hi;

import COM.sydaren.util.PHDStringTokenizer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/** Encapsulates the information held in an index parameter */
public final class IndexParam
  implements Cloneable, Serializable
{
    /**
     * Returns an empty string once the fields run out, so trailing fields may be left off.
     */
    private final String getNextIndexToken (PHDStringTokenizer pst)
    {
        if (!pst.hasMoreTokens ()) {
            return new String ();
        }
        else {
            return pst.nextToken ();
        }
    }

    /** Overrides Object.toString() */
    public String toString ()
    {
        String s = IndexURL;

        if (IndexURLCharEncoding != null) {
            s += ";" + IndexURLCharEncoding;
        }

        s += "," + LanguageURL;

        if (LanguageURLCharEncoding != null) {
            s += ";" + LanguageURLCharEncoding;
        }

        s += ",";

        if (noContents) {
            s += "nocontents ";
        }

        if (noIndex) {
            s += "noindex ";
        }

        if (Index) {
            s += "index ";
        }

        if (Sort) {
            s += ("sort ");
        }

        if (Expanded) {
            s += ("expanded ");
        }

        s += ("," + SelectURL + "," + InitialQuery + ",");

        // Language and country are joined with no separator, so English with country GB is written
        // as "enGB". parseString splits it after two characters.
        s += (Locale.getLanguage () + Locale.getCountry ());

        return s;
    }

    /** Index URL */
    public String IndexURL;

    /** Character set encoding of entries at Index URL */
    public String IndexURLCharEncoding;

    /** Index URL description */
    String IndexURLDescription;

    /** Language URL */
    public String LanguageURL;

    /** Character set encoding of entries at LanguageURL */
    public String LanguageURLCharEncoding;

    /** Language URL name */
    String LanguageURLName;

    /** Do not display the contents pane */
    public boolean noContents;

    /** Do not display the indices pane */
    public boolean noIndex;

    /** Contents pane is initially sorted */
    public boolean Sort;

    /** Index pane is initially visible */
    public boolean Index;

    /** Contents are initially fully expanded */
    public boolean Expanded;

    /** Select URL */
    public String SelectURL;

    /** Initial text for the query field */
    public String InitialQuery;

    /** Locale to be set for this index */
    public Locale Locale;

    /** Write the object as a String */
    private void writeObject (ObjectOutputStream s)
      throws IOException
    {
        s.writeObject (toString ());   // As a String
    }

    /** Read the object as a String */
    private void readObject (ObjectInputStream s)
      throws IOException, ClassNotFoundException
    {
        // Deserialization does not run this class's constructor or field initializers, so defaults
        // are set here first.
        clear ();

        String params = (String)s.readObject ();   // As a String

        parseString (params);
    }

    /** Parse the option string and store the values */
    private final void ParseOptions (String optionStr)
    {
        // Every flag is reset, so only the options named in optionStr end up true.
        noContents = false;
        noIndex = false;
        Sort = false;
        Index = false;
        Expanded = false;

        if (optionStr == null) {
            return;
        }

        // Lower-casing with Locale.US makes option names case-insensitive, whatever the default
        // locale is. The class is qualified because the field Locale hides it.
        StringTokenizer st = new StringTokenizer (optionStr.toLowerCase (java.util.Locale.US));

        String token;

        while (st.hasMoreTokens ()) {
            token = st.nextToken ();

            if (token.equals ("nocontents")) {
                noContents = true;
            }
            else if (token.equals ("noindex")) {
                noIndex = true;
            }
            else if (token.equals ("sort")) {
                Sort = true;
            }
            else if (token.equals ("index")) {
                Index = true;
            }
            else if (token.equals ("expanded")) {
                Expanded = true;
            }
            else {
                // An unknown option is reported and skipped, and the rest are still applied.
                System.err.println ("Option \"" + token + "\" unrecognised");
            }
        }
    }

    /** Initialise the object */
    private void clear ()
    {
        IndexURL = new String ();
        IndexURLCharEncoding = null;
        IndexURLDescription = null;
        LanguageURL = new String ();
        LanguageURLCharEncoding = null;
        LanguageURLName = null;
        noContents = noIndex = Sort = Index = Expanded = false;
        SelectURL = new String ();
        InitialQuery = new String ();
        Locale = java.util.Locale.ENGLISH;
    }

    /** Initialise the object */
    public IndexParam ()
    {
        clear ();
    }

    /** Parse the parameter string and store the values */
    private void parseString (String str)
    {
        try {
            PHDStringTokenizer pst = new PHDStringTokenizer (str, ",", true);

            String token;

            token = pst.nextToken ();
            PHDStringTokenizer spst = new PHDStringTokenizer (token, ";", true);
            IndexURL = spst.nextToken ();

            if (spst.hasMoreTokens ()) {
                IndexURLCharEncoding = spst.nextToken ();
            }

            token = getNextIndexToken (pst);

            // An empty language field leaves LanguageURL as the empty string from clear().
            if (token != null && token.length () > 0) {
                spst = new PHDStringTokenizer (token, ";", true);
                LanguageURL = spst.nextToken ();

                if (spst.hasMoreTokens ()) {
                    LanguageURLCharEncoding = spst.nextToken ();
                }
            }

            token = getNextIndexToken (pst);

            ParseOptions (token);

            SelectURL = getNextIndexToken (pst);

            InitialQuery = getNextIndexToken (pst);

            String localeStr = "en", countryStr = new String ();

            token = getNextIndexToken (pst);

            if (token.length () > 0) {
                // The first two characters are the language and the rest the country, so "frCA"
                // gives language fr and country CA. An empty field keeps "en", and a shorter one
                // is all language.
                int n = Math.min (2, token.length ());
                localeStr = token.substring (0, n).toLowerCase (java.util.Locale.US);
                countryStr = token.substring (n).toUpperCase (java.util.Locale.US);
            }

            // In this position Locale names the class, so a new java.util.Locale is made.
            Locale = new Locale (localeStr, countryStr);
        } catch (NoSuchElementException e) { /* cater for bad loading syntax */ }
     }

    /** Parse the parameter string and store the values */
    public IndexParam (String str)
    {
        // Defaults are set first, so a short or malformed string still leaves every field
        // initialised.
        this ();
        parseString (str);
    }

    /** Shallow copy of this object, or null if cloning fails */
    public Object clone ()
    {
        try {
            return super.clone ();
        }
        catch (CloneNotSupportedException e) {}

        return null;
    }
}
