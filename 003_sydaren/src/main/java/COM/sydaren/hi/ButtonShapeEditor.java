package COM.sydaren.hi;

import java.beans.PropertyEditorSupport;

/**
 * A customized property editor for Hi HelpIndex Beans.
 * This editor shows a pulldown menu with the following options:<br>
 * <font size=+1><ul>
 * <li>Square
 * <li>Round
 * </ul></font>
 * @see hi
 */
public final class ButtonShapeEditor extends PropertyEditorSupport {
  /**
   * Returns the Java initialization string for this Property value.
   */
  public String getJavaInitializationString() {
    // The value is a Boolean, where true means Square.
    return ((Boolean)getValue()).booleanValue() ?  "true" : "false" ;
  }

  /**
   * If the property value must be one of a set of strings, such
   * as "Red", "Green", "Blue", this function should return the
   * appropriate set of strings.
   */
  public String [] getTags() {
    return new String [] { "Square", "Round" };
  }

  /**
   * If the property value must be one of a set of strings, such
   * as "Red", "Green", "Blue", this function should return the
   * value for javabeans to display.
   */
  public String getAsText() {
    return ((Boolean)getValue()).booleanValue() ? "Square" : "Round";
  }
  
  /**
   * If the property value must be one of a set of strings, such
   * as "Red", "Green", "Blue", this function should set the
   * property using the text.
   */
  public void setAsText(String text) {
    // Any text other than exactly "Square", including null, gives false, shown as Round.
    setValue(new Boolean("Square".equals(text)));
  }
}
