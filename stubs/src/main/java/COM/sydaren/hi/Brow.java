package COM.sydaren.hi;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the browser bean, not an HTML renderer: it shows the current
 * page and target in one line and the page's text below. Typing a page in the
 * page field and pressing Enter goes there. The page is a bound property
 * "displayPage".
 */
public class Brow extends Panel implements HiListener, ActionListener {

  private TextField pageField = new TextField();
  private Label targetLabel = new Label("_self");
  private TextArea text = new TextArea("", 10, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
  private String displayPage;

  public Brow(String page) {
    setLayout(new BorderLayout());
    Panel line = new Panel(new BorderLayout());
    line.add(pageField, "Center");
    line.add(targetLabel, "East");
    add(line, "North");
    text.setEditable(false);
    add(text, "Center");
    pageField.addActionListener(this);
    setDisplayPage(page);
  }

  public synchronized void setDisplayTarget(String target) {
    targetLabel.setText(target);
  }

  public void setDisplayPage(String page) {
    String old;
    synchronized (this) {
      old = displayPage;
      displayPage = page;
      pageField.setText(page);
      text.setText(pageText(page));
    }
    firePropertyChange("displayPage", old, page);
  }

  public void displayPage(HiEvent event) {
    setDisplayTarget(event.displayTarget);
    setDisplayPage(event.displayPage);
  }

  public void actionPerformed(ActionEvent e) {
    setDisplayPage(pageField.getText().trim());
  }

  private String pageText(String page) {
    if (page.startsWith("about:"))
      return "Brow: a stand-in for the browser bean that shows a page's text.";
    int hash = page.indexOf('#');
    String name = hash < 0 ? page : page.substring(0, hash);
    try {
      URL url = name.indexOf(':') > 1 ? new URL(name) : getClass().getClassLoader().getResource(name);
      InputStream in = url.openStream();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      in.transferTo(bytes);
      in.close();
      return bytes.toString("ISO-8859-1");
    } catch (Exception e) {
      return "Cannot read page '" + page + "'";
    }
  }

}
