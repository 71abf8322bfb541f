/*
 * Bean customizer for HelpIndex objects. setObject records the target and fills the panel with two
 * labels under a FlowLayout. Listener registration is forwarded to a PropertyChangeSupport.
 */
package COM.sydaren.hi;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.Customizer;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A customizer for Hi HelpIndex Beans.
 */
public final class HelpIndexCustomizer extends Panel implements Customizer,
								KeyListener{
  private PropertyChangeSupport support= new PropertyChangeSupport(this);
  private HelpIndex target;
  private TextField labelField;

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    support.addPropertyChangeListener(listener);
  }

  public HelpIndexCustomizer() {
    setLayout(null);
  }

  public void keyTyped(KeyEvent evt) {
  }
  public void keyPressed(KeyEvent evt) {
  }
  public void keyReleased(KeyEvent evt) {
    labelField.getText();
    // Fires with an empty property name and null old and new values, which tells listeners that
    // some unspecified property changed.
    support.firePropertyChange("", null, null);
  }

  public Dimension getPreferredSize() {
    return new Dimension(420, 60);
  }
  
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    support.removePropertyChangeListener(listener);
  }

  public void setObject(Object object) {
    // The cast throws ClassCastException if the object is not a HelpIndex.
    target= (HelpIndex) object;
    // Replaces the null layout set in the constructor so the labels are placed in a row that
    // wraps.
    setLayout(new FlowLayout());
    add(new Label("Sorry, customizer not available yet."));
    add(new Label("Please check for a later version of this bean at the Hi HelpIndex web site."));
  }
}
