/*
 * Stand-in for the applet host (the applet viewer is gone from the JDK). It
 * does only the host's part: it loads an applet class by name, puts the
 * applet in a Frame, gives it its parameters and bases, calls init() and
 * start(), and stop() and destroy() when the window closes. What the applet
 * asks the browser to show is printed, one line each, on standard output.
 *
 *   java AppletHost <applet class> [name=value ...]
 *
 * width and height, as an <applet> tag gives them, size the applet.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppletHost implements AppletStub, AppletContext {

  private Applet applet;
  private Map<String, String> parameters = new HashMap<>();
  private URL base;
  private boolean active;

  public static void main(String[] args) throws Exception {
    Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    AppletHost host = new AppletHost(applet);
    for (int i = 1; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      host.parameters.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
    }
    host.run(args[0]);
  }

  AppletHost(Applet applet) throws Exception {
    this.applet = applet;
    base = new File(".").getCanonicalFile().toURI().toURL();
    applet.setStub(this);
  }

  private void run(String title) {
    Frame frame = new Frame(title);
    frame.add(applet);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        active = false;
        applet.stop();
        applet.destroy();
        frame.dispose();
        System.exit(0);
      }
    });
    frame.addNotify();
    Insets in = frame.getInsets();
    frame.setSize(size("width", 300) + in.left + in.right, size("height", 400) + in.top + in.bottom);
    frame.setVisible(true);
    applet.init();
    applet.start();
    active = true;
    frame.validate();
  }

  private int size(String name, int otherwise) {
    String s = getParameter(name);
    return s == null ? otherwise : Integer.parseInt(s.trim());
  }

  // AppletStub

  public boolean isActive() { return active; }

  public URL getDocumentBase() { return base; }

  public URL getCodeBase() { return base; }

  public String getParameter(String name) { return parameters.get(name.toLowerCase()); }

  public AppletContext getAppletContext() { return this; }

  public void appletResize(int width, int height) { applet.setSize(width, height); }

  // AppletContext

  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }

  public void showDocument(URL url) { System.out.println("showDocument " + url); }

  public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }

  public void showStatus(String status) { System.out.println("showStatus " + status); }

  public Applet getApplet(String name) { return null; }

  public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }

  public AudioClip getAudioClip(URL url) { return null; }

  public void setStream(String key, InputStream stream) {}

  public InputStream getStream(String key) { return null; }

  public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }

}
