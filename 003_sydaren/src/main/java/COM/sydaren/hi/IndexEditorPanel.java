/*
 * Lists an IndexEditor's IndexParam array in an AWT List and lets the user add, edit, delete and
 * reorder entries. The array is read from the editor once, at construction. Each change builds a
 * new array, copies the existing entries as clones, passes it to ie.setValue, and then updates the
 * List one row at a time, so list positions stay equal to array indexes. indexCount tracks the
 * array length, and setButtons uses it and the current selection to enable buttons after each
 * action. Add and Edit go through IndexEditorEditDialog, and a double click on a row acts like
 * Edit.
 */
package COM.sydaren.hi;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

// the panel that shows the index parameters and lets them be edited
public final class IndexEditorPanel extends Panel implements ActionListener, ItemListener, MouseListener {

    /**
     * These labels are also the action commands; actionPerformed and the double-click handler
     * compare against these exact String objects.
     */
    private static String addButtonText = "Add";
    private static String editButtonText = "Edit";
    private static String deleteButtonText = "Delete";
    private static String upButtonText = "Move Up";
    private static String downButtonText = "Move Down";

    private IndexEditor ie;

    private Button
	addButton,
	editButton,
	deleteButton,
	upButton,
	downButton;

    private List indexList;

    private GridBagLayout
	layout = new GridBagLayout();

    private GridBagConstraints
	constraints = new GridBagConstraints();

    /**
     * Array last handed to the editor; its length is kept equal to indexCount.
     */
    private IndexParam
	index[];
    
    private int
	indexCount;

    public IndexEditorPanel(IndexEditor ie) {
	this.ie = ie;
	setLayout(layout);

	constraints.weightx = 100;
	constraints.weighty = 100;
	constraints.insets = new Insets(3, 3, 3, 3);
	constraints.anchor = GridBagConstraints.WEST;

	addButton = new Button(addButtonText);
	add(addButton, 1, 1, 1, 1);
	editButton = new Button(editButtonText);
	add(editButton, 1, 2, 1, 1);
	deleteButton = new Button(deleteButtonText);
	add(deleteButton, 1, 3, 1, 1);
	indexList = new List(6);
	add(indexList, 2, 1, 3, 3);
	upButton = new Button(upButtonText);
	add(upButton, 5, 1, 1, 1);
	downButton = new Button(downButtonText);
	add(downButton, 5, 2, 1, 1);

	// The cast needs getValue to return an IndexParam array. Selecting the first row lets Edit and
	// the move buttons act at once.
	index = (IndexParam []) this.ie.getValue();
	indexCount = index.length;
	for (int i = 0; i < indexCount; i++) {
	    indexList.add(index[i].toString());
	}
	if (indexCount > 0)
	    indexList.select(0);
	setButtons();
	addButton.addActionListener(this);
	editButton.addActionListener(this);
	deleteButton.addActionListener(this);
	indexList.addItemListener(this);
	indexList.addMouseListener(this);
	upButton.addActionListener(this);
	downButton.addActionListener(this);
    }

    public void itemStateChanged(ItemEvent e) {
	setButtons();
    }

    private void add(Component c, int x, int y, int w, int h) {
	constraints.gridx = x;
	constraints.gridy = y;
	constraints.gridwidth = w;
	constraints.gridheight = h;
	layout.setConstraints(c, constraints);
	add(c);
    }

    public void actionPerformed(ActionEvent ae) {
	String ac = ae.getActionCommand();
	// A new IndexParam is edited, and only on OK is the array grown by one: the old entries are
	// cloned, the new one is appended, and its row is selected. copyIndex runs before indexCount
	// is incremented, so it copies just the old entries.
	if (ac == addButtonText) {
	    IndexParam ip = new IndexParam();
	    if (new IndexEditorEditDialog(this, ip).showResult()) {
		IndexParam tmp[] = index;
		index = new IndexParam[indexCount + 1];
		copyIndex(tmp, index);
		index[indexCount++] = ip;
		ie.setValue(index);
		indexList.add(ip.toString());
		indexList.select(indexCount - 1);
	    }
	}
	if (ac == editButtonText) {
	    // The dialog edits a clone, so Cancel leaves index[sel] unchanged; on OK the row's text is
	    // replaced at the same position.
	    int sel = indexList.getSelectedIndex();
	    if (sel == -1)
		;
	    else {
		IndexParam ip = (IndexParam) index[sel].clone();
		if (new IndexEditorEditDialog(this, ip).showResult()) {
		    IndexParam tmp[] = index;
		    index = new IndexParam[indexCount];
		    copyIndex(tmp, index);
		    index[sel] = ip;
		    ie.setValue(index);
		    indexList.delItem(sel);
		    indexList.add(ip.toString(), sel);
		    indexList.select(sel);
		}
	    }
	}
	if (ac == deleteButtonText) {
	    int sel = indexList.getSelectedIndex();
	    if (sel == -1)
		return;
	    else {
		// With no selection, or any answer other than Yes, the method returns before setButtons
		// runs.
		MessageBoxDialog msg = new MessageBoxDialog(
		    this,
		    "Are you sure that you want to delete this index?",
		    "OK to Delete?",
		    MessageBoxDialog.MB_YESNO
		);
		if (msg.showResult() != MessageBoxDialog.MB_YES)
		    return;
	    }
	    // The array is rebuilt one shorter, skipping sel; copyIndex is not used here because it
	    // copies indexCount entries.
	    IndexParam tmp[] = index;
	    index = new IndexParam[indexCount - 1];
	    int j = 0;
	    for (int i = 0; i < indexCount; i++) {
		if (i != sel)
		    index[j++] = (IndexParam) tmp[i].clone();
	    }
	    indexCount--;
	    ie.setValue(index);
	    indexList.delItem(sel);
	    // if there are items left, then select an item
	    if (sel > 0)
		sel--;
	    // Selects the row above the deleted one, or row 0 when the first row was deleted. Deleting
	    // sel 2 of 5 selects row 1, and deleting the only entry leaves nothing selected.
	    if (indexCount > 0)
		indexList.select(sel);
	}
	if (ac == upButtonText) {
	    int sel = indexList.getSelectedIndex();
	    if (sel == -1)
		return;
	    if (sel == 0)
		return;
	    // Swaps with the previous entry in a cloned array, then moves the existing row text
	    // instead of calling toString again. For example, sel 2 swaps entries 1 and 2, and row 2
	    // becomes row 1, still selected.
	    IndexParam tmp[] = index;
	    index = new IndexParam[indexCount];
	    copyIndex(tmp, index);
	    IndexParam ip = index[sel -1];
	    index[sel - 1] = index[sel];
	    index[sel] = ip;
	    ie.setValue(index);
	    String text = indexList.getSelectedItem();
	    indexList.delItem(sel);
	    indexList.add(text, sel - 1);
	    indexList.select(sel - 1);
	}
	if (ac == downButtonText) {
	    int sel = indexList.getSelectedIndex();
	    if (sel == -1)
		return;
	    // The last row cannot move down; otherwise this mirrors Move Up with sel + 1.
	    if (sel == (indexCount - 1))
		return;
	    IndexParam tmp[] = index;
	    index = new IndexParam[indexCount];
	    copyIndex(tmp, index);
	    IndexParam ip = index[sel + 1];
	    index[sel + 1] = index[sel];
	    index[sel] = ip;
	    ie.setValue(index);
	    String text = indexList.getSelectedItem();
	    indexList.delItem(sel);
	    indexList.add(text, sel + 1);
	    indexList.select(sel + 1);
	}
	setButtons();
    }

    public void mouseClicked(MouseEvent e) {
	// Process double clicks on the list
	if (e.getComponent() == indexList) {
	    if (e.getClickCount() == 2) {
		// Passes editButtonText itself so the reference comparison in actionPerformed matches.
		actionPerformed(new ActionEvent(indexList, 0, editButtonText));
	    }
	}
    }

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}

    /**
     * Clones the first indexCount entries, so src and dst must each hold at least that many.
     */
    private void copyIndex(IndexParam src[], IndexParam dst[]) {
	for (int i = 0; i < indexCount; i++)
	    dst[i] = (IndexParam) src[i].clone();
    }

    /**
     * Edit and Delete need at least one entry; Move Up needs a row above the selection and Move
     * Down a row below it.
     */
    private void setButtons() {
	editButton.setEnabled(indexCount > 0);
	deleteButton.setEnabled(indexCount > 0);
	int sel = indexList.getSelectedIndex();
	upButton.setEnabled(sel > 0);
	downButton.setEnabled(sel < (indexCount - 1));
    }

    public Dimension getPreferredSize() {
	return new Dimension(300, 100);
    }

    public Dimension getMinimumSize() {
	return getPreferredSize();
    }

    /**
     * After the grid layout, Add and Edit take Delete's size and Move Up takes Move Down's, so the
     * buttons in each column match.
     */
    public void doLayout() {
	super.doLayout();
	Dimension d = deleteButton.getSize();
	addButton.setSize(d);
	editButton.setSize(d);
	Dimension d1 = downButton.getSize();
	upButton.setSize(d1);
    }
}
