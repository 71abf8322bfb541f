/*
 * Shows a modal form for one IndexParam, fills its fields from that object, and on OK writes every
 * field back into the same object. Callers construct it and call showResult, which blocks in show
 * until the dialog is disposed and then reports whether OK was chosen. Cancel and the window close
 * box both go through OnCancel, which asks for confirmation first; answering No leaves the dialog
 * open. Layout uses one shared GridBagConstraints that the private add helper rewrites for each
 * component.
 */
package COM.sydaren.hi;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Locale;

// Edit an index parameter
public final class IndexEditorEditDialog extends Dialog implements WindowListener, ActionListener {

    /**
     * These labels are also the buttons' action commands, and actionPerformed compares them by
     * reference. That works because a Button with no explicit command reports its own label
     * object.
     */
    private static String cancelButtonText = "Cancel";
    private static String okButtonText = "OK";

    private IndexParam ip;

    private TextField
	indexURL,
	indexURLenc,
	languageURL,
	languageURLenc,
	languageCode,
	countryCode;

    private Checkbox
	noContents,
	noIndex,
	sort,
	index,
	expanded;

    private TextField
	selectURL,
	initialQuery;

    private Button
	cancelButton,
	okButton;

    private GridBagLayout
	layout = new GridBagLayout();

    private GridBagConstraints
	constraints = new GridBagConstraints();

    /**
     * Value returned by showResult; it starts true and is set false only when a cancel is
     * confirmed.
     */
    private boolean
	rv = true;

    /**
     * Cleared after the first layout pass, so the dialog is centred once and later relayouts keep
     * its current position.
     */
    private boolean
	notCentred = true;

    private Insets is;

    /**
     * Takes the frame insets once and widens each side by 5 pixels; caching them in is keeps the
     * padding from being added again on later calls.
     */
    public Insets getInsets() {
	if (is == null) {
	    is = super.getInsets();
	    is.right += 5;
	    is.left += 5;
	    is.top += 5;
	    is.bottom += 5;
	}
	return is;
    }

    public IndexEditorEditDialog(Component parent, IndexParam ip) {
	// The dialog is modal, so show in showResult blocks until dispose; the owner frame is looked
	// up from the given component.
	super(MessageBoxDialog.getParentFrame(parent), "Edit Index Parameter", true);
	this.ip = ip;
	setLayout(layout);

	// Equal weights spread spare space across all cells; components sit at the west edge of their
	// cell until the buttons switch the anchor to centre.
	constraints.weightx = 100;
	constraints.weighty = 100;
	constraints.anchor = GridBagConstraints.WEST;

	add(new Label("Index URL"), 1, 4, 1, 1);
	indexURL = new TextField(20);
	add(indexURL, 2, 4, 1, 1);
	add(new Label("Encoding"), 3, 4, 1, 1);
	indexURLenc = new TextField(20);
	add(indexURLenc, 4, 4, 1, 1);
	
	add(new Label("Language URL"), 1, 5, 1, 1);
	languageURL = new TextField(20);
	add(languageURL, 2, 5, 1, 1);
	add(new Label("Encoding"), 3, 5, 1, 1);
	languageURLenc = new TextField(20);
	add(languageURLenc, 4, 5, 1, 1);

	add(new Label("Language code"), 1, 6, 1, 1);
	languageCode = new TextField(2);
	add(languageCode, 2, 6, 1, 1);
	add(new Label("Country code"), 3, 6, 1, 1);
	countryCode = new TextField(2);
	add(countryCode, 4, 6, 1, 1);

	add(new Label("Options"), 1, 7, 1, 1);
	noContents = new Checkbox("No Contents");
	add(noContents, 2, 7, 1, 1);
	sort = new Checkbox("Sort");
	add(sort, 3, 7, 1, 1);
	expanded = new Checkbox("Expanded");
	add(expanded, 4, 7, 1, 1);

	noIndex = new Checkbox("No Index");
	add(noIndex, 2, 8, 1, 1);
	index = new Checkbox("Index selected initially");
	add(index, 3, 8, 1, 1);

	add(new Label("Select URL"), 1, 9, 1, 1);
	selectURL = new TextField(20);
	add(selectURL, 2, 9, 1, 1);

	initialQuery = new TextField(20);
	add(new Label("Initial Query"), 1, 10, 1, 1);
	add(initialQuery, 2, 10, 1, 1);

	constraints.anchor = GridBagConstraints.CENTER;
	cancelButton = new Button(cancelButtonText);
	add(cancelButton, 3, 10, 1, 1);
	okButton = new Button(okButtonText);
	add(okButton, 4, 10, 1, 1);

	// Language and country come from the IndexParam's Locale, so that Locale must not be null when
	// the dialog is built.
	indexURL.setText(this.ip.IndexURL);
	indexURLenc.setText(this.ip.IndexURLCharEncoding);
	languageURL.setText(this.ip.LanguageURL);
	languageURLenc.setText(this.ip.LanguageURLCharEncoding);
	countryCode.setText(this.ip.Locale.getCountry());
	languageCode.setText(this.ip.Locale.getLanguage());
	noContents.setState(this.ip.noContents);
	noIndex.setState(this.ip.noIndex);
	sort.setState(this.ip.Sort);
	index.setState(this.ip.Index);
	expanded.setState(this.ip.Expanded);
	selectURL.setText(this.ip.SelectURL);
	initialQuery.setText(this.ip.InitialQuery);

	addWindowListener(this);
	cancelButton.addActionListener(this);
	okButton.addActionListener(this);
	setSize(500, 300);
    }

    public void windowActivated(WindowEvent e) {}

    public void windowClosed(WindowEvent e) {}

    /**
     * Closing the window is handled like Cancel, including the confirmation prompt.
     */
    public void windowClosing(WindowEvent e) {
	OnCancel();
    }

    public void windowDeactivated(WindowEvent e) {}

    public void windowDeiconified(WindowEvent e) {}

    public void windowIconified(WindowEvent e) {}

    public void windowOpened(WindowEvent e) {}

    /**
     * Places c at grid cell (x, y) spanning w by h; anchor and weights are whatever was last set
     * on the shared constraints.
     */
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
	if (ac == cancelButtonText) {
	    OnCancel();
	    return;
	}
	if (ac == okButtonText) {
	    // An empty encoding field is stored as null, and the description and name fields are
	    // cleared.
	    ip.IndexURL = indexURL.getText();
	    String tmp = indexURLenc.getText();
	    ip.IndexURLCharEncoding = (tmp.length() == 0) ? null : tmp;
	    ip.IndexURLDescription = null;
	    ip.LanguageURL = languageURL.getText();
	    tmp = languageURLenc.getText();
	    ip.LanguageURLCharEncoding = (tmp.length() == 0) ? null : tmp;
	    ip.LanguageURLName = null;
	    // Built from the typed codes as they are; a blank field gives a Locale with an empty
	    // language or country.
	    ip.Locale = new Locale(
		languageCode.getText(),
		countryCode.getText()
	    );
	    ip.noContents = noContents.getState();
	    ip.noIndex = noIndex.getState();
	    ip.Sort = sort.getState();
	    ip.Index = index.getState();
	    ip.Expanded = expanded.getState();
	    ip.SelectURL = selectURL.getText();
	    ip.InitialQuery = initialQuery.getText();

	    rv = true;
	    dispose();
	    return;
	}
    }

    /**
     * Only a Yes answer sets the false result and disposes, so showResult then returns false.
     */
    private void OnCancel() {
	MessageBoxDialog msg = new MessageBoxDialog(
	    this,
	    "Are you sure that you want to cancel?",
	    "OK to Cancel?",
	    MessageBoxDialog.MB_YESNO
	);
	if (msg.showResult() == MessageBoxDialog.MB_YES) {
	    rv = false;
	    dispose();
	}
    }

    public boolean showResult() {
	show();
	return rv;
    }

    public Dimension getPreferredSize() {
	return new Dimension(500, 300);
    }

    public Dimension getMinimumSize() {
	return getPreferredSize();
    }

    /**
     * After the grid places components, OK takes Cancel's size. On the first pass the dialog is
     * centred: on a 1024 by 768 screen a 500 by 300 dialog gets x = 262 and y = 234, and a dialog
     * larger than the screen is pinned to 0.
     */
    public void doLayout() {
	super.doLayout();
	Dimension d1 = cancelButton.getSize();
	okButton.setSize(d1);
	if (notCentred) {
	    Dimension d2 = getSize();
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	    int x = (dim.width - d2.width) / 2;
	    int y = (dim.height - d2.height) / 2;
	    if (x < 0)
		x = 0;
	    if (y < 0)
		y = 0;
	    setLocation(x, y);
	    notCentred = false;
	}

    }
}
