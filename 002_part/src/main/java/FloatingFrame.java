import java.awt.Event;
import java.awt.Frame;

/**
 * Separate window. dispose clears owner.ourFrame so the owner no longer holds a closed frame.
 */
class FloatingFrame extends Frame
{
	private hi	owner;

	public FloatingFrame(hi parent, String title)
	{
		super(title);
		owner = parent;
	}// public FloatingFrame(hi parent, String title)

	public synchronized void dispose()
	{ owner.ourFrame = null; super.dispose(); }

	public boolean handleEvent(Event event)
	{
		// Closing the window goes through dispose, so the owner's reference is cleared too.
		if (event.id == Event.WINDOW_DESTROY)
		{
			dispose();
			return true;
		}
		return super.handleEvent(event);
	}// public boolean handleEvent(Event e)
}// class FloatingFrame extends Frame
