package COM.sydaren.hi;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Modal message box with a row of buttons below a one-line prompt. showResult returns the button
 * pressed.
 */
public final class MessageBoxDialog
	extends Dialog 			// an extension of a
	implements WindowListener, ActionListener {	// dialog

/*
 * The following constants are used to identify the buttons to use in the
 * message box. They can be used in combination in the Style argument by
 * "or'ing" them together.
 */
  public static int MB_OK          = 0x01;
  public static int MB_CANCEL      = 0x02;
  /**
   * Combined styles are unions of single bits: MB_YESNOCANCEL 0x0E = MB_YES 0x04 | MB_NO 0x08 |
   * MB_CANCEL 0x02.
   */
  public static int MB_OKCANCEL    = 0x03;
  public static int MB_YES         = 0x04;
  public static int MB_NO          = 0x08;
  public static int MB_YESNO       = 0x0C;
  public static int MB_YESNOCANCEL = 0x0E;

/*
 * The following static strings are the texts that appear on the
 * buttons in the dialog.
 */
  private static String cancelButtonText = "Cancel";
  private static String okButtonText = "OK";
  private static String yesButtonText = "Yes";
  private static String noButtonText = "No";

/*
 * This static attribute will hold the bounds of the parent in which windows
 * will be centered if the parent Frame can be found.
 */
  private static Rectangle parentBounds = null;
  /**
   * parentBounds is static, so it holds the bounds found by the most recent getParentFrame call
   * from any dialog.
   */
  public static Rectangle getLastParentBounds() { return parentBounds; }

  private Button noButton,yesButton,cancelButton,okButton;
  private GridBagLayout layout = new GridBagLayout();
  private GridBagConstraints constraints = new GridBagConstraints();
  private int result;

  //parameters: parent, text of prompt, title, and [initial] buttons wanted
  public MessageBoxDialog (Component parent, String What,
      String Title, int Style) {
    // getParentFrame also sets parentBounds, which the centring at the end of the constructor
    // reads.
    super (getParentFrame(parent), Title, true);

// Lay out buttons etc in row spanning width
    int x = 1;
    setLayout(layout);
    constraints.weightx = 100.0;
    constraints.weighty = 100.0;

    if((Style & MB_NO) != 0) {
       noButton = new Button(noButtonText);
       add(noButton, x++, 2, 1, 1);
       noButton.addActionListener(this);
    }
    if((Style & MB_YES) != 0) {
       yesButton = new Button(yesButtonText);
       add(yesButton, x++, 2, 1, 1);
       yesButton.addActionListener(this);
    }
    if((Style & MB_CANCEL) != 0) {
       cancelButton = new Button(cancelButtonText);
       add(cancelButton, x++, 2, 1, 1);
       cancelButton.addActionListener(this);
    }
// if no buttons provided, add OK by default.
    if((Style & MB_OK) != 0 || x == 1) {
       okButton = new Button(okButtonText);
       add(okButton, x++, 2, 1, 1);
       okButton.addActionListener(this);
    }

    // The prompt spans all x-1 button columns in row 1.
    add(new Label(What), 1, 1, x-1, 1);
    addWindowListener(this);

    int width,height;
    height = 100;
    // Rough width for when no graphics exist: a 12-point font and 20 characters give 240. A
    // measured width gets 30 extra for margins. The result is never below 100.
    width = parent.getFont().getSize() * What.length();
// measure the text properly if graphics are available
    Graphics g = parent.getGraphics();
    if (g != null) {
      width = g.getFontMetrics().stringWidth(What) + 30;
      g.dispose();
    }
    if (width < 100)
      width = 100;
    setSize (width,height);
    if (parentBounds != null) {
      // Centres on the parent window, clamped so the dialog never starts left of or above the
      // screen origin.
      int xrepos = parentBounds.x + (parentBounds.width - width) / 2;
      int yrepos = parentBounds.y + (parentBounds.height - height) / 2;
      if (xrepos < 0)
        xrepos = 0;
      if (yrepos < 0)
        yrepos = 0;
      setLocation(xrepos,yrepos);
    }
  }

  public void windowDeactivated(WindowEvent eveWindow2) { ; }

  private void add(Component component, int x, int y, int me, int s) {
    constraints.gridx = x;
    constraints.gridy = y;
    constraints.gridwidth = me;
    constraints.gridheight = s;
    layout.setConstraints(component, constraints);
    add(component);
  }

  public void windowClosing(WindowEvent eveWindow0) {
    // Closing the window counts as Cancel, even if no Cancel button was shown.
    result = MB_CANCEL;
    dispose();
  }

  public void windowOpened(WindowEvent eveWindow4) { ; }

  public void windowClosed(WindowEvent eveWindow1) { ; }

  public void windowDeiconified(WindowEvent eveWindow5) { ; }

  public void windowActivated(WindowEvent eveWindow3) { ; }

  public void windowIconified(WindowEvent eveWindow6) { ; }

  public void actionPerformed(ActionEvent eveAction) {
    // Compared by reference: a button's action command defaults to its label, which here is the
    // same static string.
    String event = eveAction.getActionCommand();
    if(event == cancelButtonText)
      result = MB_CANCEL;
    if(event == okButtonText)
      result = MB_OK;
    if(event == yesButtonText)
      result = MB_YES;
    if(event == noButtonText)
      result = MB_NO;
    dispose();
  }

  public int getResult() { return result; }
  public int showResult() {
    // Because the dialog is modal, show blocks until a button or the close box disposes it.
    show();
    return getResult();
  }

  /**
   * Walks up the parent chain to the first Frame, returning null if there is none. It also records
   * the bounds of the first Window met, which may be a Dialog inside that Frame.
   */
  public static Frame getParentFrame(Component parent) {
    parentBounds = null;			/*forget last one*/
    while (true) {
      if (parent instanceof Window) {
// only the bounds of the innermost window are kept
        if (parentBounds == null)
          parentBounds = parent.getBounds();
      }
      if (parent instanceof Frame)
        return (Frame) parent;

      parent = parent.getParent();
      if (parent == null)
        return null;			/*no enclosing frame*/
    }
  }
}
