package COM.sydaren.awt;

import java.awt.Insets;
import java.awt.Panel;

/**
 * A Panel whose children sit inside a border of the given widths,
 * so its background shows as thin lines around them.
 */
public class BorderPanel extends Panel {

  private Insets borders;

  public BorderPanel(int top, int left, int bottom, int right) {
    borders = new Insets(top, left, bottom, right);
  }

  public Insets getInsets() {
    return (Insets) borders.clone();
  }

}
