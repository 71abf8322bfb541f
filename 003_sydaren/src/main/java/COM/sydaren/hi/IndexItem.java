/*
 * Holds one keyword entry tied to a TreeNode; each getter uses its own field and falls back to the
 * node's title or URL when that field is null. When titleadd is set, pageTitle is added to the end
 * of the node's title.
 */
package COM.sydaren.hi;

import COM.sydaren.awt.TreeNode;

final class IndexItem	{
	transient TreeNode tn;
	transient String key;
	transient String keyLowerCase;
	transient boolean titleadd;
	transient String pageTitle;
	transient String url;
	transient short targetNo;

	String getKeywordLowerCase() { return keyLowerCase; }

	IndexItem(TreeNode tn, String key, boolean titleadd, String pageTitle, String url, short targetNo){
		this.tn = tn;

		if (this.tn == null) throw new Error("IndexItem given null TreeNode");

		this.key = key;
		this.titleadd = titleadd;
		this.pageTitle = pageTitle;
		this.url = url;
		this.targetNo = targetNo;
	}

	String getTitle(){
		if (titleadd) return tn.Title + pageTitle;
		if (pageTitle == null) return tn.Title;
		return pageTitle;
	}

	String getKeyword() {
		if (key == null) return tn.Title;
		return key;
	}

	String getURL() {
		String af;
		if (url == null) return tn.getURL();
		// An anchor url replaces any anchor on the node's URL, so a node URL "a.html#x" with "#y"
		// gives "a.html#y".
		if (url.startsWith("#")) {
			af = tn.getURL();
			if (tn.urlHasAnchor) af = af.substring(0, af.lastIndexOf('#'));
			af = af + url;
		}
		else{
			af = url;
		}
		return af;
	}
} // end of class IndexItem
