/*
 * Shows the contents tree and keeps the main panel's status line in step with the selected node.
 * Selecting, focusing and double-clicking all report to the owning hi object. A node queued in
 * initialSelectNode is selected on the first paint after layout.
 */
package COM.sydaren.hi;

import COM.sydaren.awt.Tree;
import COM.sydaren.awt.TreeNode;

import java.awt.Graphics;

final class ContentsPanel extends Tree {
    
    private transient hi hi;

    transient TreeNode initialSelectNode;
    
    public void requestFocus() {
	super.requestFocus();
	SetStatus();
    }
    
    /**
     * Shows the selected node's URL and target, or clears the status when no node is selected or
     * its URL is null or empty.
     */
    private void SetStatus() {
	MainPanel panel = hi.ourMainPanel;
	TreeNode tn = getSelectedNode();
	boolean ok = tn != null;
	if (ok) {
	    String URLstr = tn.getURL();
	    ok = URLstr != null && URLstr.length() > 0;
	    if (ok)
		panel.setStatus(URLstr, hi.getTarget(tn.TargetNo), tn);
	}
	if (!ok)
	    panel.clearStatus();
    }
    
    ContentsPanel(hi parent) {
	super(true, false, parent.indexParam.Sort,
	      parent.applet.isButtonShapeSquare());

	hi = parent;
    }

    public void paint(Graphics g) {
	super.paint(g);

	// On first repaint, select initial node if any.
	
	if (initialSelectNode != null && laidout) {
	    select(initialSelectNode, true);
	    setTipNode(initialSelectNode);
	    // Cleared so the initial selection happens only once.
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
	// Nodes without a URL act as folders: a double-click toggles their expansion instead of
	// displaying a page.
	if (URLstr == null || URLstr.length() == 0) {
	    if (node.hasKids())
		node.expand(!node.isExpanded());
	    return;
	}

	hi.DisplayPage(URLstr, hi.getTarget(node.TargetNo), node);
    }
}
