package COM.sydaren.hi;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

// Top-level frame that tells its hi owner when it is closed.

final class FloatingFrame extends Frame implements WindowListener {
    private transient hi hi;
    
    public FloatingFrame(hi parent, String name) {
	super(name);  // Frame title

	hi = parent;

	addWindowListener(this); // We receive window events
    }
    
    public void windowDeactivated(WindowEvent evt) {
    }
    public void windowClosing(WindowEvent evt) {
	// Closing goes through dispose, so the owner's frame reference is cleared as well.
	dispose();
    }
    public void windowOpened(WindowEvent evt) {
    }
    public void windowClosed(WindowEvent evt) {
    }
    public void windowDeiconified(WindowEvent evt) {
    }
    public void windowActivated(WindowEvent evt) {
    }
    
    /**
     * Runs for both a window close and a direct call, so hi.ourFrame is cleared either way.
     */
    public synchronized void dispose() {

	// Called when this Frame is destroyed.

	hi.ourFrame = null; // Record the closure of the Frame
	super.dispose();
    }
    
    public void windowIconified(WindowEvent evt) {
    }
}
