import COM.sydaren.util.PHDUtils;
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Just loads hi's classes and passes any calls on to them.
 */
public final class HelpIndex extends Applet implements Runnable, StubLoader
{
	private	static final String	PROPN_ICON = "icon";
	private	static final String	PROPD_HI = "hi.gif";
	private	static String		AppIconURL;
	private	static String		LoadThreadName = "Loader";
	private	static String		InfoThreadName = "Dotter";
	private	static final int	INFODOTS = 10;

	private	StubLoader	LoaderApplet;
	private	Image		AppIcon;
	private	Thread		LoaderThread;
	private	boolean		StartCalled;
	Color				FgColour = Color.black;
	Color				BgColour = Color.white;
	Color				IconBgColour = BgColour;
	private boolean		ShowInfoNow = true;
	private String		InfoToShow = "Loading";
	private	Thread		InfoThread;
	private	String		StoredInfoToShow = InfoToShow;
	private	int			InfoDotCount;
	private boolean		justShowInfo;

	public HelpIndex()
	{}// public HelpIndex()

	public void setApplet(Applet a)
	{}// public void setApplet(Applet a)

	public void paint(Graphics g)
	{
		Dimension	sz = null;
		int			x, y;

		// justShowInfo is set by the dotter so that only the text is redrawn while dots are added.
		if (!justShowInfo && AppIcon != null)
		{
			sz = size();
			g.setColor(IconBgColour);
			g.fillRect(0, 0, sz.width, sz.height);
			g.setColor(FgColour);
			x = AppIcon.getWidth(null);
			y = AppIcon.getHeight(null);
			// -1 means the size is not known yet. 70 by 80 keeps the icon roughly centred until
			// imageUpdate repaints.
			if (x == -1)
				x = 70;
			if (y == -1)
				y = 80;
			g.drawImage(AppIcon, (sz.width - x) / 2, (sz.height - y) / 2, this);
		}
		if (ShowInfoNow)
			PHDUtils.ShowInfo(this, g, InfoToShow, null, FgColour);
		justShowInfo = false;
	}// public void paint(Graphics g)

	public String[][] getParameterInfo()
	{
		if (LoaderApplet != null)
			return LoaderApplet.getParameterInfo();
		return null;
	}// getParameterInfo()

	public void destroy()
	{
		if (LoaderApplet != null)
			LoaderApplet.destroy();
		// With no text left to show, a running dotter ends at its next wake.
		synchronized(this)
		{
			InfoToShow = null;
		}// synchronized(this)
	}// public void destroy()

	/**
	 * Paints without clearing first, so the growing dots are drawn over the existing picture.
	 */
	public synchronized void update(Graphics g)
	{ paint(g); }

	public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h)
	{
		// Once the image is complete, repaint with the icon and return false to stop further
		// updates.
		if ((flags & ALLBITS) != 0)
		{
			justShowInfo = false;
			repaint();
			return false;
		}
		return true;
	}// public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h)

	public synchronized void start()
	{
		if (LoaderApplet != null)
			LoaderApplet.start();
		else StartCalled = true;
	}// public void start()

	/**
	 * Runs on the loader thread. A start() that arrived before loading finished is held in
	 * StartCalled and replayed here. The loaded applet is handed to start() only after its init,
	 * under start()'s lock, so it is started once and never before init has finished.
	 */
	private void runLoader()
	{
		if (LoaderApplet != null)
			return;

		try
		{
			StubLoader	loaded = (StubLoader)Class.forName("hi").newInstance();
			if (loaded == null)
			{
				ShowInfo("Could not load classes");
				repaint();
				return;
			}
			loaded.setApplet(this);
			// Loading worked, so the progress text and the dotter are removed before init,
			// which may show messages of its own.
			ShowInfo(null);
			loaded.init();
			synchronized(this)
			{
				LoaderApplet = loaded;
				if (StartCalled)
					LoaderApplet.start();
			}// synchronized(this)
			repaint();
		}
		catch (Exception e)
		{
			// On failure the error message stays up and the dotter keeps running.
			LoaderApplet = null;
			ShowInfo("Load error: " + e.toString());
			e.printStackTrace();
		}
		LoaderThread = null;
	}// private void runLoader()

	public void ShowInfo(String msg)
	{
		// null hides the message and stops the dotter. Any other message resets the dot count and
		// reuses a running dotter.
		ShowInfoNow = msg != null;
		InfoToShow = ShowInfoNow ? msg : "";
		showStatus(InfoToShow);
		justShowInfo = false;
		repaint();

		synchronized(this)
		{
			if (ShowInfoNow)
			{
				InfoDotCount = 0;
				StoredInfoToShow = InfoToShow;
				if (InfoThread == null)
				{
					InfoThread = new Thread(this, InfoThreadName);
					InfoThread.start();
				}
			}// if (ShowInfoNow)
			else if (InfoThread != null)
			{
				InfoThread.stop();
				InfoThread = null;
			}// else ...
		}// synchronized(this)
	}// public void ShowInfo(String msg)

	public String getAppletInfo()
	{
		if (LoaderApplet != null)
			return LoaderApplet.getAppletInfo();
		return null;
	}// public String getAppletInfo()

	public boolean mouseDown(Event e, int x, int y)
	{
		if (LoaderApplet != null)
			if (LoaderApplet.mouseDown(e, x, y))
				return true;
		return super.mouseDown(e, x, y);
	}// public boolean mouseDown(Event e, int x, int y)

	private void runDotter()
	{
		while (true)
		{
			try
			{
				// Adds one dot per second. After 10 dots the stored message comes back and the
				// cycle repeats, e.g. "Loading" up to "Loading..........".
				Thread.currentThread().sleep(1000);
			}
			catch (InterruptedException e) {}
			synchronized(this)
			{
				if (InfoToShow == null)
					break;
				if (++InfoDotCount > INFODOTS)
				{
					InfoDotCount = 0;
					InfoToShow = StoredInfoToShow;
				}
				else
				{
					InfoToShow += ".";
					justShowInfo = true;
				}
			}// synchronized(this)
			repaint();
		}// while (true)
	}// private void runDotter()

	public void run()
	{
		// Both threads share this Runnable. The thread name picks the job.
		if (Thread.currentThread().getName().equals(InfoThreadName))
			runDotter();
		else
			runLoader();
	}// public void run()

	/**
	 * Colours and the icon are read before loading. If getImage throws, a message is shown and
	 * loading never starts.
	 */
	public void init()
	{
		FgColour = PHDUtils.getFgColour(this, FgColour);
		BgColour = PHDUtils.getBgColour(this, BgColour);
		IconBgColour = PHDUtils.parseColour(PHDUtils.getNoSpacesParameter(this,
				"iconbgcolor"), BgColour);
		AppIconURL = getParameter(PROPN_ICON);
		if (AppIconURL == null)
			AppIconURL = PROPD_HI;
		try
		{
			AppIcon = getImage(getCodeBase(), AppIconURL.trim());
		}
		catch (Exception e)
		{
			ShowInfo("Could not load " + AppIconURL + "\n\n" +
				"This usually means that you are running Internet Explorer with an out of date Java VM." + "\n" +
				"This problem only occurs when looking at files locally." + "\n\n" +
				"Check for newer versions using Windows Update." + "\n" +
				"Or see http://www.vendor.example/getjvm.htm" + "\n");
			AppIcon = null;
			return;
		}
		// A later init after loading is passed straight to the loaded applet.
		if (LoaderApplet != null)
			LoaderApplet.init();
		else
		{
			synchronized(this)
			{
				LoaderThread = new Thread(this, LoadThreadName);
				LoaderThread.start();
			}// synchronized(this)
		}// else ...
	}// public void init()
}// class HelpIndex extends applet
