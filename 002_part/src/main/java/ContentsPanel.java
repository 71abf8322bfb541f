/*
 * Shows the contents tree and, when a node is selected, puts its link in owner's status line or
 * clears the status line. Double-clicking a node opens its link, or expands or collapses it when
 * it has none. initialSelectNode is applied once, at the first paint after layout.
 */
import java.awt.Font;
import java.awt.Graphics;

class ContentsPanel extends PHDTreePanel
{
	private hi		owner;
	PHDTreeNode		initialSelectNode;

	public void requestFocus()
	{
		super.requestFocus();
		SetStatus();
	}// public void requestFocus()

	private void SetStatus()
	{
		MainPanel	panel = owner.ourMainPanel;
		PHDTreeNode	tmp = selectedNode;
		boolean		ok;

		// The status line shows a link only for a selected node with a non-empty URL; in every
		// other case it is cleared.
		ok = tmp != null;
		if (ok)
		{
			String	link = tmp.getURL();
			ok = link != null && link.length() > 0;
			if (ok)
				panel.setStatus(link, owner.getTarget(tmp.TargetNo), null);
		}
		if (!ok)
			panel.clearStatus();
	}// private void SetStatus()

	ContentsPanel(hi parent, Font TreeFont)
	{
		super(TreeFont, true, false,
			parent.sortContentsOption, parent.ButtonShapeSquare, parent.isJDK11plus);

		owner = parent;
		ShowTips = owner.ShowContentsTips;
	}// ContentsPanel(hi parent, Font TreeFont)

	public void paint(Graphics g)
	{
		super.paint(g);
		// Waiting for laidout applies the selection once the tree has its layout; the field is
		// then cleared so it runs once.
		if (initialSelectNode != null && laidout)
		{
			select(initialSelectNode, true);
			setTipNode(initialSelectNode);
			initialSelectNode = null;
		}// if (initialSelectNode != null ...
	}// public void paint(Graphics g)

	public void select(PHDTreeNode tn, boolean changeFocus)
	{ super.select(tn, changeFocus); SetStatus(); }

	public void doubleClick(PHDTreeNode tn)
	{
		String	link = tn.getURL();
		// A node without a link acts as a folder.
		if (link == null || link.length() == 0)
		{	// Toggle pane
			if (tn.hasKids)
				tn.expand(!tn.expanded);
		}
		else // Activate link
			owner.DisplayPage(link, owner.getTarget(tn.TargetNo));
	}// public void doubleClick()
}// class ContentsPanel extends PHDTreePanel
