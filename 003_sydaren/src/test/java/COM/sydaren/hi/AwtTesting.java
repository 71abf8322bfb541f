package COM.sydaren.hi;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import COM.sydaren.awt.Tree;

/** What the tests of every part need to drive AWT and to host an applet. */
public final class AwtTesting {

  /** The host's part: parameters, the bases, and what the applet asks the browser to do. */
  public static class Host implements AppletStub, AppletContext {
    public Map<String, String> parameters = new HashMap<>();
    public URL base;
    public List<String> documents = new CopyOnWriteArrayList<>();
    public List<String> statuses = new CopyOnWriteArrayList<>();

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return base; }
    public URL getCodeBase() { return base; }
    public String getParameter(String name) { return parameters.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) {}
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public void showDocument(URL url) { documents.add(url.toString()); }
    public void showDocument(URL url, String target) { documents.add(url + " " + target); }
    public void showStatus(String status) { statuses.add(status); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return null; }
    public AudioClip getAudioClip(URL url) { return null; }
    public void setStream(String key, InputStream stream) {}
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return null; }
  }

  /** Runs on the event thread, as a user's input does. */
  public static void onEdt(Runnable r) {
    try {
      if (EventQueue.isDispatchThread()) r.run();
      else EventQueue.invokeAndWait(r);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  public static void waitFor(String what, BooleanSupplier done) {
    long end = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean()) {
      assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
      try { Thread.sleep(50); } catch (InterruptedException e) { return; }
    }
  }

  /** Waits until no thread runs the run() of that class, such as an engine reading an index. */
  public static void settled(String engineClass) {
    waitFor("index read", () -> Thread.getAllStackTraces().values().stream().noneMatch(trace ->
        Arrays.stream(trace).anyMatch(f -> f.getClassName().equals(engineClass) && f.getMethodName().equals("run"))));
  }

  /** All components of a type under c, in layout order. */
  public static <T> List<T> all(Container c, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component k : c.getComponents()) {
      if (type.isInstance(k)) found.add(type.cast(k));
      if (k instanceof Container) found.addAll(all((Container) k, type));
    }
    return found;
  }

  /** Presses the button with that label, as a click does. */
  public static void press(Container c, String label) {
    for (Button b : all(c, Button.class))
      if (b.getLabel().equals(label)) {
        onEdt(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand())));
        return;
      }
    fail("no button " + label);
  }

  /** The showing frame or dialog with that title. */
  public static Window window(String title) {
    Window[] found = new Window[1];
    waitFor("window " + title, () -> {
      for (Window w : Window.getWindows()) {
        String t = w instanceof Frame ? ((Frame) w).getTitle()
                 : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
        if (title.equals(t) && w.isShowing()) found[0] = w;
      }
      return found[0] != null;
    });
    return found[0];
  }

  /** Closes every window a test left open. */
  public static void disposeWindows() {
    onEdt(() -> {
      for (Window w : Window.getWindows())
        w.dispose();
    });
  }

  /** The bean's contents tree once its index is read and shown. */
  public static Tree tree(Container c, String rootTitle) {
    waitFor("tree " + rootTitle, () -> {
      Tree t = find(c, Tree.class);
      return t != null && t.getRoot() != null && rootTitle.equals(t.getRoot().Title);
    });
    settled("COM.sydaren.hi.hi");
    return find(c, Tree.class);
  }

  public static <T> T find(Container c, Class<T> type) {
    List<T> found = all(c, type);
    return found.isEmpty() ? null : found.get(0);
  }
}
