import COM.sydaren.util.PHDUtils;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;

class AboutPanel extends Panel
{
	/**
	 * Fixed layout sizes: TEXT_X works out to 75 and BUTTON_Y to 85, so text sits right of the
	 * icon and the buttons sit under it.
	 */
	private final static int	ICON_W = 70;
	private final static int	ICON_H = 80;
	private final static int	OFFSET = 5;
	private final static int	TEXT_X = OFFSET + ICON_W;
	private final static int	BUTTON_Y = OFFSET + ICON_H;

	/**
	 * When true, DocButton, RegButton and hiImage are never created and stay null, so every use of
	 * them is guarded by this flag.
	 */
	private boolean		hasExtraAbout;
	private Component	NextTab;
	private Component	focus;
	private hi			owner;
	private Image		hiImage;
	/**
	 * Cleared by reshape so that the next paint lays the parts out again for the new size.
	 */
	private boolean		sized;
	private String		InfoMsg;
	private Canvas		InfoCanvas;
	private int			InfoWidth;
	private Button		DocButton, RegButton;
	private int			LineY;
	private int			buttonHeight;

	public boolean keyDown(Event e, int key)
	{
		// The buttons only exist when there is no extra about text
		if (hasExtraAbout)
			return super.keyDown(e, key);

		if (key == '\t')
		{
			Component	nextFocus;

			if (focus == DocButton)
				nextFocus = RegButton;
			else
				nextFocus = DocButton;
			// Shift-Tab on the first button, or Tab on the second, leaves the panel when a next
			// target is set. focus still moves to the other button, so coming back lands there.
			if ((focus == DocButton && e.shiftDown() && NextTab != null)
					|| (focus == RegButton && !e.shiftDown() && NextTab != null))
			{
				// Exit frame
				NextTab.requestFocus();
				focus = nextFocus;
			}
			else
				SetFocus(nextFocus);
			return true;
		}
		return super.keyDown(e, key);
	}

	public void requestFocus()
	{
		// Only when the buttons exist; the first time, focus goes to DocButton.
		if (!hasExtraAbout)
			SetFocus(focus != null ? focus : DocButton);
		owner.ourMainPanel.clearStatus();
	}

	private void SetFocus(Component f)
	{
		f.requestFocus();
		focus = f;
	}

	public void setNextTab(Component c)
	{ NextTab = c; }

	public AboutPanel(hi parent)
	{
		owner = parent;

		setLayout(null);

		InfoMsg = "Hi HelpIndex" +
				"\n" +
				"Version " + "2.1.25" + ", " + "4 February 2005" + "\n\n";
		if (owner.aboutExtra != null)
		{
			InfoMsg += owner.aboutExtra + "\n\n";
			hasExtraAbout = true;
		}
		InfoMsg += hi.copyright + "\n" + "http://www.vendor.example/helpindex/";
		InfoCanvas = new Canvas();
		if (!hasExtraAbout)
		{
			DocButton = new Button(owner.LanguageString(hi.LANG_ABOUT_ABOUT));
			add(DocButton);
			RegButton = new Button(owner.LanguageString(hi.LANG_ABOUT_LICENCE));
			add(RegButton);
			hiImage = owner.applet.getImage(owner.applet.getCodeBase(), "hi.gif");
		}
	}

	public void paint(Graphics g)
	{
		Dimension	sz = size();

		if (!sized)
		{
			// For a 300 wide panel without extra text this gives 230; a panel too narrow to leave
			// at least 5 falls back to 120.
			InfoWidth = sz.width - (hasExtraAbout ? OFFSET : ICON_W);
			if (InfoWidth < OFFSET)
				InfoWidth = 120;
			if (hasExtraAbout)
			{
				int		InfoHeight = 120;

				InfoCanvas.reshape(OFFSET, OFFSET, InfoWidth, InfoHeight);
				LineY = InfoHeight + OFFSET;
			}
			else
			{
				InfoCanvas.reshape(TEXT_X, OFFSET, InfoWidth, ICON_H);
				Dimension	DD, RR;
				int			Butw, Butx;

				DD = DocButton.preferredSize();
				RR = RegButton.preferredSize();
				buttonHeight = DD.height;
				Butw = DD.width;
				if (RR.width > Butw)
					Butw = RR.width;
				// The buttons stay beside the icon when the widest one fits right of TEXT_X,
				// otherwise they move to the left margin.
				if (TEXT_X + Butw < sz.width)
					Butx = TEXT_X;
				else
					Butx = OFFSET;
				DocButton.reshape(Butx, BUTTON_Y, Butw, buttonHeight);
				RegButton.reshape(Butx, BUTTON_Y + OFFSET + buttonHeight, Butw, buttonHeight);
				// With 20 high buttons this is 85 + 10 + 40 = 135, which is 5 below the bottom of
				// the second button.
				LineY = BUTTON_Y + OFFSET + OFFSET + buttonHeight * 2;
			}
			sized = true;
		}
		if (!hasExtraAbout)
			g.drawImage(hiImage, OFFSET, OFFSET, this);
		g.drawLine(0, LineY, sz.width, LineY);
		int		txt_y = LineY + OFFSET;
		Rectangle	r = bounds();

		// Only the Rectangle object from bounds() is kept; every field is overwritten to give the
		// value column right of the labels.
		r.x = TEXT_X;
		r.y = txt_y;
		r.width = sz.width - TEXT_X;
		r.height = sz.height - txt_y;

		String	line;

		line = (owner.temp ? "Temporary Licence" :
				(owner.perrin ? "Full version" : "Evaluation"))
			+ "\n\n"
			+ owner.Indices.Description + "\n"
			+ owner.Indices.CreationDate + "\n"
			+ owner.indexParam.IndexURL + "\n";
		if (owner.language != null)
			line += owner.language;
		int		err;

		err = owner.Indices.errors;
		if (err > 0)
		{
			line += "\n" + "Index file has " + err + " error";
			if (err > 1)
				line += "s";
		}

		PHDUtils.ShowInfo(r, g, line, getBackground(), getForeground());

		// The labels go in a left column with the same top, one per value line, so their order
		// must match the lines built above.
		r.x = OFFSET;
		r.width = ICON_W;
		line = "Status:" + "\n\n" + "Index:" + "\n" + "Date:" + "\n" + "URL:" + "\n" + "Language:";
		PHDUtils.ShowInfo(r, g, line, getBackground(), getForeground());
		r = InfoCanvas.bounds();
		// Clipping to the canvas bounds keeps InfoMsg from drawing outside its area.
		g.clipRect(r.x, r.y, r.width, r.height);
		PHDUtils.ShowInfo(InfoCanvas, g, InfoMsg, getBackground(), getForeground());
	}// public void paint(Graphics g)

	public boolean action(Event e, Object o)
	{
		if (e.target == DocButton)
			owner.About();
		else
			if (e.target == RegButton)
				owner.AboutLicence();
		return super.action(e, o);
	}// public boolean action(Event e, Object o)

	/**
	 * Any size change invalidates the stored layout.
	 */
	public synchronized void reshape(int x, int y, int w, int h)
	{
		sized = false;
		super.reshape(x, y, w, h);
	}// public synchronized void reshape(int x, int y, int w, int h)
}// class AboutPanel extends Panel
