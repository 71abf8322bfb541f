/**
 * An item in an index.
 */
class IndexItem
{
	PHDTreeNode tn;
	String		key;
	String		keyLowerCase, keyLCToComma;
	boolean		titleadd;
	String		pageTitle, url;
	short		targetNo;

	String getKeywordLowerCase()
	{ return keyLowerCase; }

	IndexItem(PHDTreeNode tn, String key, boolean titleadd, String pageTitle,
			String url, short targetNo)
	{
		this.tn = tn;
		// A node is required because the title, keyword and URL all fall back to it.
		if (this.tn == null)
			throw new Error("IndexItem given null PHDTreeNode");
		this.key = key;
		this.titleadd = titleadd;
		this.pageTitle = pageTitle;
		this.url = url;
		this.targetNo = targetNo;
	}// IndexItem(PHDTreeNode tn, String key, boolean titleadd,...

	/**
	 * Gets the title for this item, prefixed with the tree node title if titleadd is set.
	 */
	String getTitle()
	{
		if (titleadd)
			return tn.Title + pageTitle;
		return pageTitle == null ? tn.Title : pageTitle;
	}// String getTitle()

	String getKeyword()
	{ return key == null ? tn.Title : key; }

	String getURL()
	{
		if (url == null)
			return tn.getURL();
		// A url starting with # is an anchor on the node's page. It replaces any anchor the node
		// URL already has: "page.htm#a" with "#b" gives "page.htm#b".
		if (url.startsWith("#"))
		{
			String	calcURL = tn.getURL();
			if (tn.urlHasAnchor)
			{
				int		l;

				l = calcURL.lastIndexOf('#');
				calcURL = calcURL.substring(0, l);
			}// if (tn.urlHasAnchor)
			return calcURL + url;
		}// if (url.startsWith("#"))
		return url;
	}// String getURL()
}// class IndexItem
