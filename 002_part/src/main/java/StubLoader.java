import java.applet.Applet;
import java.awt.Event;

	// This interface allows the stub to provide additional function before an
        // applet is loaded and executed


interface StubLoader  {
  public void init();
  public String getAppletInfo();
  public void destroy();
  public void start();
  /**
   * Gives the stub the applet it works with.
   */
  public void setApplet(Applet a);
  public String[][] getParameterInfo();
  public void ShowInfo(String Text);
  public boolean mouseDown(Event e,int x,int y);
}
