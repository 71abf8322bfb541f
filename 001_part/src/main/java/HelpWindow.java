/*
 * Opens a separate frame showing a single page in a Brow, sized to the right half of the screen
 * and closed without ending the program.
 */
import COM.sydaren.hi.Brow;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

class HelpWindow extends Frame
{
  private Brow browser;

  HelpWindow (String page)
    {
      super ("Hi Brow Help");

      setLayout (null);

      browser = new Brow (page);
      add (browser);

      addWindowListener (new DemoWindowAdaptor(this, false));

      // place the new window on the right half of the screen
      Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
      // On a 1024 by 768 screen this yields bounds (512, 0, 512, 768).
      int halfWidth = screenDimension.width/2;
      setBounds (halfWidth, 0, halfWidth, screenDimension.height);
    }

  /**
   * Keeps a 5 pixel margin round the browser.
   */
  public void doLayout()
    {
      Insets ins = getInsets();

      browser.setLocation (ins.left + 5, ins.top + 5);

      Rectangle rect = getBounds();
      browser.setSize (rect.width  - ins.left - ins.right  - 10,
		       rect.height - ins.top  - ins.bottom - 10);
    }
}
