package COM.sydaren.hi;

import COM.sydaren.awt.Tree;
import COM.sydaren.awt.TreeNode;

import java.awt.Graphics;

final class ContentsPanel extends Tree {
    
    private transient hi hi;

    /**
     * Selected on the first paint after layout, then cleared so this happens only once.
     */
    transient TreeNode initialSelectNode;
    
    public void requestFocus() {
	super.requestFocus();
	SetStatus();
    }
    
    private void SetStatus() {
	MainPanel ww2 = hi.ourMainPanel;
	TreeNode tn = getSelectedNode();
	boolean ok = tn == null ? false : true;
	if (ok) {
	    String URLstr = tn.getURL();
	    // An empty URL counts as none, so the status is cleared.
	    ok = URLstr != null && URLstr.length() > 0;
	    if (ok)
		ww2.setStatus(URLstr, hi.getTarget(tn.TargetNo), tn);
	}
	if (!ok)
	    ww2.clearStatus();
    }
    
    ContentsPanel(hi ww) {
	super(true, false, ww.indexParam.Sort,
	      ww.applet.isButtonShapeSquare());

	hi = ww;
    }

    public void paint(Graphics g) {
	super.paint(g);

	// On first repaint, select initial node if any.
	
	if (initialSelectNode != null && laidout) {
	    select(initialSelectNode, true);
	    setTipNode(initialSelectNode);
	    initialSelectNode = null;
	}
    }
    
    public void
    select(TreeNode node, boolean selected) {
	super.select(node, selected);

	SetStatus();
    }

    public void
    doubleClick(TreeNode node) {
	String URLstr = node.getURL();
	// A node without a URL toggles its expansion instead of opening a page; a leaf without one
	// does nothing.
	if (URLstr == null || URLstr.length() == 0) {
	    if (node.hasKids())
		node.expand(!node.isExpanded());
	    return;
	}

	hi.DisplayPage(URLstr, hi.getTarget(node.TargetNo), node);
    }
}
