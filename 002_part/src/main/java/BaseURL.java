/**
 * Holds a link string with its number and target number.
 */
class BaseURL
{
	public int		No;
	public String	Link;
	public short	TargetNo;

	public BaseURL(int n, String s, short targ)
	{
		No = n;
		Link = s;
		TargetNo = targ;
	}
}// class BaseURL
