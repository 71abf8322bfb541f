import java.util.Locale;

/**
 * Captures the default locale once, when the object is constructed. Later changes to the default
 * are not seen.
 */
class jdk11 extends jdk10 {
	/**	The instance of Locale stored here is responsible for the language and
		country names supplied by this class	*/
			private Locale			clientLocale;

	public 	jdk11() {								/*	constructor	*/
	    clientLocale	= Locale.getDefault();
		}			//	jdk11 constructor
	public String
				getLanguage() {
		return clientLocale.getLanguage();
		}			//	jdk11.getLanguage()
	public String
				getCountry() {
		return clientLocale.getCountry();
		}			//	jdk11.getCountry()
	}			//	jdk11
