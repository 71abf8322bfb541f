/*
 * Closes the given window when its close box is used, disposing it and, if built with exit set,
 * ending the whole program.
 */
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

  class DemoWindowAdaptor extends WindowAdapter
  {
    private Window window;
    private boolean exit;

    DemoWindowAdaptor (Window window, boolean exit)
    {
      this.window = window;
      this.exit   = exit;
    }

    public void windowClosing (WindowEvent e)
      {
	window.dispose();
	if (exit)
	  System.exit(0);
      }
  }
