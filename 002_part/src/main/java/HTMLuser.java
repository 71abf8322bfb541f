/**
 * Interface used to call back user activated HTML parser items.
 */
interface HTMLuser
{
	/**
	 * Implementers receive item text from the parser. The int results go back to the parser.
	 */
	int process20(String text);
	void process21();
	int process22(String targ, String fullname);
	int process23(String text);
	int process24(String text);
}// interface HTMLuser
