/*
 * Shows a modal topic picker built around a HelpIndex holding three registered indexes, with a
 * Close button and a label saying where the chosen page will go. A caller invokes showHie, which
 * blocks inside show until the dialog is disposed. Choosing a page stores its event and disposes
 * the dialog, so showHie then returns it, while Close or the window's close box leave it null.
 */
import COM.sydaren.hi.HelpIndex;
import COM.sydaren.hi.HiEvent;
import COM.sydaren.hi.HiListener;
import COM.sydaren.hi.IndexParam;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HelpDialog extends Dialog
               implements ActionListener, HiListener
{
  private static final String closeCmd = "Close";
  private static final int desWidth  = 300;
  private static final int desHeight = 300;

  private Button close = new Button (closeCmd);
  private Label  info;
  private HelpIndex hi = new HelpIndex ();
  private HiEvent hie;

  /**
   * Returns null if the dialog was closed without a page being chosen, since hie is only set in
   * displayPage.
   */
  public HiEvent showHie ()
    {
      show();
      return hie;
    }

  HelpDialog (Frame frame, boolean inMainWin)
    {
      super (frame, "Help Topics", true);

      setLayout (null);
      setBackground (Color.white);

      close.addActionListener (this);
      add (close);

      info = new Label (inMainWin ? "Page will be shown in main window"
	  	                  : "Page will be shown above application");
      add (info);

      // contruct and setup the HelpIndex bean.

      // Register index hidemo.hi
      IndexParam ip = new IndexParam ("hidemo.hi");
      hi.setIndex (0, ip);

      // Register index of bean.hi from this package
      ip = new IndexParam ("COM/sydaren/hi/bean.hi");
      hi.setIndex (1, ip);

      // Register index of bean.hi with french title override
      ip = new IndexParam ("COM/sydaren/hi/bean.hi,COM/sydaren/hi/french2.hil,,,,fr");
      hi.setIndex (2, ip);

      add (hi);

      addWindowListener (new DemoWindowAdaptor(this, false));

      setSize (desWidth, desHeight);

      hi.start();
      hi.addHiListener (this);

      // centre the window
      Rectangle rect = frame.getBounds ();
      // Centres on the owner, clamping at zero when the owner is smaller; for an 800 by 500 frame
      // at (0, 5) this gives (250, 105).
      if (rect != null)
      {
	int x = rect.x + (rect.width  - desWidth)/2;
	int y = rect.y + (rect.height - desHeight)/2;
	if (x < 0) x = 0;
	if (y < 0) y = 0;
	setLocation (x, y);
      }
    }
    
  // implementation of the HiListener interface
  public void displayPage (HiEvent hie)
    {
      this.hie = hie;
      dispose();
    }

  public void actionPerformed (ActionEvent evt)
    {
      String cmd = evt.getActionCommand();
      if (cmd.equals (closeCmd))
      {
	dispose();
	return;
      }
    }

  /**
   * Places Close at the top left, the label to its right at the same height, and lets the
   * HelpIndex fill everything below, inset 5 pixels.
   */
  public void doLayout()
    {
      Insets ins = getInsets();

      Dimension dim = close.getPreferredSize ();
      int y = ins.top + 5;

      close.setLocation (ins.left + 5, y);
      info.setLocation (ins.left + 5 + dim.width + 5, y);

      close.setSize (dim.width, dim.height);
      y += dim.height + 5;

      Rectangle rect = getBounds();
      info.setSize (rect.width, dim.height);

      hi.setLocation (ins.left + 5, y);
      hi. setSize (rect.width  - 10 - ins.left - ins.right,
		   rect.height - y - ins.bottom - 5);
    }
}
