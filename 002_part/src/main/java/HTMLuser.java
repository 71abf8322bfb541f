/**
 * Interface used to call back user activated HTML parser items.
 */
interface HTMLuser
{
	/**
	 * Implementers receive item text from the parser. The int results go back to the parser.
	 */
	int handleText(String text);
	void endTag();
	int handleAttribute(String targ, String fullname);
	int startTag(String text);
	int endCapture(String text);
}// interface HTMLuser
