/*
 * Passes the HelpIndex's displayTarget and displayPage changes to the matching HiDemo setters; a
 * single event is checked against both names, and other properties are dropped.
 */
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

  class hi_propertyChangeAdaptor implements PropertyChangeListener
  {
    private HiDemo adaptee;

    hi_propertyChangeAdaptor (HiDemo adaptee)
    {
      this.adaptee = adaptee;
    }

    public void propertyChange (PropertyChangeEvent evt)
    {
      String name = evt.getPropertyName();

      if (name == "displayTarget")
	adaptee.setDisplayTarget ((String)evt.getNewValue());

      if (name == "displayPage")
	adaptee.setDisplayPage ((String)evt.getNewValue());
    }
  }
