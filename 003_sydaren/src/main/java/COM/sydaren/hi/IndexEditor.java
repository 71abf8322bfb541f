/*
 * Property editor for arrays of IndexParam. It paints a one-line summary in the property sheet,
 * builds Java source that recreates the array, and hands custom editing to IndexEditorPanel.
 */
package COM.sydaren.hi;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

/**
 * A customized property editor for index parameters.
 */
public final class IndexEditor extends PropertyEditorSupport {
  public Component getCustomEditor() {
    return new IndexEditorPanel(this);
  }

  public String getJavaInitializationString() {
    IndexParam[] indices = (IndexParam[])getValue();
    String java_obj = "new IndexParam[] { ";
    for (int i = 0; i < indices.length; i++) {
      // Each entry is rebuilt from its toString text; two entries give "new IndexParam[] { new
      // IndexParam("a"), new IndexParam("b"), }", and Java accepts the trailing comma.
      java_obj += "new IndexParam(\"" + indices[i].toString() + "\"), ";
    }
    java_obj += "}";
    return java_obj;
  }

  public String getAsText() {
    IndexParam[] indices = (IndexParam[])getValue();
    String msg = ("  " + indices.length + " index");
    // Pluralises for any count but one: 0 gives "  0 indexes", and 3 with a first entry x gives "
    // 3 indexes: x ...".
    if (indices.length != 1) msg += "es";
    if (indices.length > 0) msg += (": " + indices[0].toString() + " ...");

    return msg;
  }

  public void paintValue(Graphics g, Rectangle rectangle) {
    IndexParam[] indices = (IndexParam[]) getValue();
    FontMetrics fm = g.getFontMetrics();
    int baseline = fm.getHeight();
    if (baseline < rectangle.height) {
      baseline = (rectangle.height + baseline)/2;
    }
    String msg = getAsText();
    g.drawString(msg, rectangle.x, rectangle.y + baseline);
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
