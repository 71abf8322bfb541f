package COM.sydaren.hi;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Names the customizer of HelpIndex beans and the property editors
 * of their minIconWindowSize, index, indexes and buttonShapeSquare properties.
 */
public final class HelpIndexBeanInfo extends SimpleBeanInfo {

  public BeanDescriptor getBeanDescriptor() {
    return new BeanDescriptor(HelpIndex.class, HelpIndexCustomizer.class);
  }

  /**
   * The properties the Introspector finds without this class, with the three editors set.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor[] pds = Introspector.getBeanInfo(HelpIndex.class,
          Introspector.IGNORE_IMMEDIATE_BEANINFO).getPropertyDescriptors();
      for (int i = 0; i < pds.length; i++) {
        String name = pds[i].getName();
        if (name.equals("minIconWindowSize"))
          pds[i].setPropertyEditorClass(DimensionEditor.class);
        else if (name.equals("index") || name.equals("indexes"))
          pds[i].setPropertyEditorClass(IndexEditor.class);
        else if (name.equals("buttonShapeSquare"))
          pds[i].setPropertyEditorClass(ButtonShapeEditor.class);
      }
      return pds;
    } catch (IntrospectionException e) {
      return null;
    }
  }
}
