/*
 * Forwards each displayPage change from the browser to HiDemo.setDisplayedPage as a String,
 * ignoring every other property the browser reports.
 */
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

  class browser_propertyChangeAdaptor implements PropertyChangeListener
  {
    private HiDemo adaptee;

    browser_propertyChangeAdaptor (HiDemo adaptee)
    {
      this.adaptee = adaptee;
    }

    public void propertyChange (PropertyChangeEvent evt)
    {
      if (evt.getPropertyName() == "displayPage")
	adaptee.setDisplayedPage ((String)evt.getNewValue());
    }
  }
