/*
 * Property editor for Dimension values: it supplies a custom panel editor, paints the current
 * value in a property sheet cell, and writes Java source that recreates the value.
 */
package COM.sydaren.hi;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

/**
 * A customized property editor for Dimension objects.
 */
public final class DimensionEditor extends PropertyEditorSupport {
  public Component getCustomEditor() {
    return new DimensionEditorPanel(this);
  }

  public String getJavaInitializationString() {
    Dimension d = (Dimension)getValue();
    // A 100 by 50 value yields "new Dimension(100,50)".
    return "new Dimension(" + d.width + "," + d.height + ")";
  }

  public void paintValue(Graphics g, Rectangle rectangle) {
    Dimension d = (Dimension) getValue();
    FontMetrics fm = g.getFontMetrics();
    int baseline = fm.getHeight();
    if (baseline < rectangle.height) {
      // Centres the text vertically: a 20-pixel cell with a 12-pixel font gives a baseline of 16.
      baseline = (rectangle.height + baseline)/2;
    }
    String str = "  Width: " + d.width + "  Height: " + d.height;
    if (fm.stringWidth(str) > rectangle.width) {
      // Falls back to the compact "width,height" form when the labelled text is wider than the
      // cell.
      str = " " + d.width + "," + d.height;
    }
    g.drawString(str, rectangle.x, rectangle.y + baseline);
    g.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
  }

  public boolean supportsCustomEditor() {
    return true;
  }
  
  public boolean isPaintable() {
    return true;
  }

  public String[] getTags() {
    return null;
  }

}
