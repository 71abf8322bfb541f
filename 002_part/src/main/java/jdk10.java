/**
 * Fallback locale source: its language and country queries both return null.
 */
class jdk10 {
	public String
				getLanguage() {
		return null;
		}				//	jdk10.getLanguage()
	public String
				getCountry() {
		return null;
		}				//	jdk10.getCountry()
	}			//	jdk10
