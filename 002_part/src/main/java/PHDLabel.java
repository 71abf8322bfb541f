import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Simple canvas that draws a single line of text.
 */
public class PHDLabel extends Canvas {
	private static String _Version="1.0";
	private static final int X_OFFSET=4;
	
	private String text;
	private boolean sized;
	private int preferredWidth;
	private int textY;

	public static String Version() {
		return _Version;
	}

	/**
	 * Construct a label with the given text.
	 */
	public PHDLabel(String name) {
		text=name;
	}

	/**
	 * Method to paint object.
	 */
	public void paint(Graphics g) {
		g.setFont(getFont());
		// The first paint measures the text and makes sure the baseline is set.
		if (!sized) {
			preferredWidth=g.getFontMetrics().stringWidth(text);
			if (textY==0) {
				// work out the text baseline
				preferredSize();
			}
			sized = true;
		}
		g.setColor(getBackground());
		Rectangle r = g.getClipRect();
		// Fills the clip area with the background before the text is drawn.
		g.fillRect(r.x, r.y, r.width, r.height);
		if (text!=null) {
			g.setColor(getForeground());		
			g.drawString(text, X_OFFSET, textY);
		}
	}

	/**
	 * Returns a square twice the font size and sets the baseline at one and a half times it. A 12
	 * point font gives 24 by 24 with the baseline at 18.
	 */
	public Dimension preferredSize() {
		int pts = getFont().getSize();
		textY = 3 * pts / 2;
		pts *= 2;
		if (preferredWidth==0) {
			preferredWidth=pts;
		}
		
		return new Dimension(pts, pts);
	}
}
