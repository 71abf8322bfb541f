/** Simple class to store parameters.
 * These parameters reflect the index file
 * and what entry in contents we are trying to select
 */
class IndexParam implements Cloneable {
	/** url of index file */
	String IndexURL;
	/** charset of index file */
	String IndexURLCharEncoding;
	/** description of index file */
	String IndexURLDescription;
	/** url of language file */
	String LanguageURL;
	/** char encoding of language file */
	String LanguageURLCharEncoding;
	/** short name of language in this file (eg English rather than EN_US). */
	String LanguageURLName;
	/** options */
	String Options;
	/** URL of content node we are trying to select */
	String SelectURL;
	/** Text string the user wants to search for */
	String InitialQuery;
	/** locale language - eg en, fr */
	String LocaleLanguage;
	/** locale country - eg US, FR */
	String LocaleCountry;

	/** Shallow copy of this object, or null if cloning fails */
	public Object clone()
	{
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) {}
		return null;
	}
}
