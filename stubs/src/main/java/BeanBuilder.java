/*
 * Stand-in for a bean builder (none is to be had): it does only a builder's
 * part at design time. It gets the bean's BeanInfo through the Introspector,
 * makes the bean with Beans.instantiate and shows it in a Frame beside a
 * button for each property whose descriptor names an editor (the editor's
 * custom editor opens in a dialog) or a Choice of the editor's tags, and a
 * button for the bean's customizer. An edited value is written back through
 * the property's setter.
 *
 *   java BeanBuilder [bean class, COM.sydaren.hi.HelpIndex by default]
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.Customizer;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;

public class BeanBuilder {

  private Frame frame = new Frame("Bean builder");
  private Object bean;

  public static void main(String[] args) throws Exception {
    String name = args.length > 0 ? args[0] : "COM.sydaren.hi.HelpIndex";
    Beans.setDesignTime(true);
    BeanInfo info = Introspector.getBeanInfo(Class.forName(name));
    new BeanBuilder(Beans.instantiate(BeanBuilder.class.getClassLoader(), name), info);
  }

  BeanBuilder(Object bean, BeanInfo info) throws Exception {
    this.bean = bean;
    Panel tools = new Panel(new GridLayout(0, 1));
    for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
      if (pd.getPropertyEditorClass() != null)
        tools.add(editor(pd));
    }
    Class<?> customizer = info.getBeanDescriptor().getCustomizerClass();
    if (customizer != null) {
      Button b = new Button("Customize...");
      b.addActionListener(e -> {
        try {
          Customizer c = (Customizer) customizer.getDeclaredConstructor().newInstance();
          c.setObject(bean);
          show("Customize", (Component) c);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      });
      tools.add(b);
    }
    frame.add((Component) bean, BorderLayout.CENTER);
    frame.add(tools, BorderLayout.EAST);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    frame.setSize(600, 400);
    frame.setVisible(true);
    // At design time the bean may show a modal message box as it starts.
    if (bean instanceof Applet)
      EventQueue.invokeLater(((Applet) bean)::start);
  }

  /** A Choice of the editor's tags, or a button that opens its custom editor. */
  private Component editor(PropertyDescriptor pd) throws Exception {
    PropertyEditor ed = (PropertyEditor) pd.getPropertyEditorClass().getDeclaredConstructor().newInstance();
    ed.setValue(pd.getReadMethod().invoke(bean));
    ed.addPropertyChangeListener(e -> {
      try {
        if (!java.util.Objects.equals(ed.getValue(), pd.getReadMethod().invoke(bean)))
          pd.getWriteMethod().invoke(bean, ed.getValue());
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    });
    String[] tags = ed.getTags();
    if (tags != null) {
      Choice choice = new Choice();
      for (String tag : tags)
        choice.add(tag);
      choice.select(ed.getAsText());
      choice.addItemListener(e -> ed.setAsText(choice.getSelectedItem()));
      return choice;
    }
    Button b = new Button(pd.getName() + "...");
    b.addActionListener(e -> {
      try {
        ed.setValue(pd.getReadMethod().invoke(bean));
        show(pd.getName(), ed.getCustomEditor());
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    });
    return b;
  }

  private void show(String title, Component c) {
    Dialog d = new Dialog(frame, title, true);
    d.add(c);
    d.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        d.dispose();
      }
    });
    d.pack();
    d.setVisible(true);
  }
}
