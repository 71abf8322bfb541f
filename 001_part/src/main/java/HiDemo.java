/*
 * Runs the demo: a frame with menus, a HelpIndex on the left, a Brow on the right, and a keyword
 * field with a lookup button below the index. Page choices travel between the two beans through
 * property change adaptors. The displayTarget and displayPage changes from the HelpIndex reach
 * setDisplayTarget and setDisplayPage, which drive the browser, while displayPage from the browser
 * reaches setDisplayedPage, which updates the HelpIndex. The View menu switches HelpIndex display
 * modes, and Help Topics opens a HelpDialog whose chosen page goes either to both main beans or to
 * a new HelpWindow.
 */
import COM.sydaren.hi.Brow;
import COM.sydaren.hi.HelpIndex;
import COM.sydaren.hi.HiEvent;
import COM.sydaren.hi.IndexParam;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class HiDemo extends Frame
       implements ActionListener, ItemListener

{
  private static final String Version = "Version 1.2, 27 February 1998";

  private static final String ExitCmd = "Exit";
  private static final String IconModeCmd = "Icon Mode";
  private static final String IndexOnlyCmd = "Index Only";
  private static final String ContentsOnlyCmd = "Contents Only";
  private static final String HelpCmd = "Topics";
  private static final String lookupNowCmd = "Lookup Keyword";

  HelpIndex hi = new HelpIndex ();
  Brow browser = new Brow ("DemoPage.htm");
  /**
   * Target passed to the browser with each page; it starts as _self and is replaced whenever the
   * HelpIndex reports a new displayTarget.
   */
  String displayTarget = "_self";
  
  CheckboxMenuItem iconMode;
  CheckboxMenuItem indexOnly;
  CheckboxMenuItem contentsOnly;
  CheckboxMenuItem inMain;
  TextField lookup;
  Button lookupNow;
  
  void setDisplayTarget (String target)
    {
      displayTarget = target;
    }

  public HiDemo ()
    {
      super ();

      setLayout    (null);
      setSize      (new Dimension (800, 500));
      setLocation  (0, 5);
      setTitle     ("Hi HelpIndex Bean Demonstration");
      setForeground(Color.black);

      // add menus
      Menu app = new Menu ("File");
      app.add (ExitCmd);
      app.addActionListener (this);

      Menu view = new Menu("View");
      iconMode = new CheckboxMenuItem (IconModeCmd, false);
      view.add (iconMode);
      iconMode.addItemListener (this);

      view.add (new MenuItem("-"));

      indexOnly = new CheckboxMenuItem (IndexOnlyCmd, false);
      view.add (indexOnly);
      indexOnly.addItemListener (this);

      contentsOnly = new CheckboxMenuItem (ContentsOnlyCmd, false);
      view.add (contentsOnly);
      contentsOnly.addItemListener (this);

      Menu ver = new Menu ("Version");
      ver.add (Version);
      ver.addActionListener (this);

      Menu help = new Menu ("Help");
      inMain = new CheckboxMenuItem ("Show in main window", false);
      help.add (inMain);
      help.add (HelpCmd);
      help.add (ver);
      help.addActionListener (this);

      MenuBar menuBar = new MenuBar ();
      menuBar.add (app);
      menuBar.add (view);
      menuBar.add (help);

      menuBar.setHelpMenu (help);

      setMenuBar (menuBar);

      // contruct and setup the HelpIndex bean.

      // Register index hidemo.hi
      IndexParam ip = new IndexParam ("hidemo.hi");
      hi.setIndex (0, ip);

      // Register index of bean.hi from this package
      ip = new IndexParam ("COM/sydaren/hi/bean.hi");
      hi.setIndex (1, ip);

      // Register index of bean.hi with french title override
      ip = new IndexParam ("COM/sydaren/hi/bean.hi,COM/sydaren/hi/french2.hil,,,,fr");
      hi.setIndex (2, ip);

      hi.setMinIconWindowSize (new Dimension (200, 2000));
      hi.setSyncedToBrowser (true);
      hi.addPropertyChangeListener(new hi_propertyChangeAdaptor(this));

      browser.addPropertyChangeListener(new browser_propertyChangeAdaptor(this));

      lookup = new TextField();
      lookupNow = new Button (lookupNowCmd);
      lookupNow.addActionListener (this);
      
      add (hi);
      add (browser);
      add (lookup);
      add (lookupNow);
      
      hi.start();

      addWindowListener (new DemoWindowAdaptor(this, true));
    }

  // implement ItemListener interface
  public void itemStateChanged (ItemEvent evt)
    {
      // Index Only and Contents Only are kept exclusive in the menu: turning one on unchecks the
      // other before the HelpIndex is told.
      if (evt.getSource() == indexOnly)
      {
	boolean isOn = indexOnly.getState();
	if (isOn)
	  contentsOnly.setState (false);
	hi.setIndexOnly (isOn);
        return;
      }

      if (evt.getSource() == contentsOnly)
      {
	boolean isOn = contentsOnly.getState();
	if (isOn)
	  indexOnly.setState (false);
	hi.setContentsOnly (isOn);
        return;
      }

      if (evt.getSource() == iconMode)
      {
	boolean isOn = iconMode.getState();
	hi.setIconMode (isOn);
        return;
      }
    }

  /**
   * Called when the browser reports a new page, so the HelpIndex follows what the browser shows.
   */
  void setDisplayedPage (String page)
    {
      hi.setDisplayPage (page);
    }

  /**
   * Called when the HelpIndex reports a page; the stored target is set first so the page opens
   * where the HelpIndex last asked.
   */
  void setDisplayPage(String page)
    {
      browser.setDisplayTarget (displayTarget);
      browser.setDisplayPage (page);
    }

    public static void main (String args[])
    {
      HiDemo dem = new HiDemo ();

      // Lays out the components before the frame is first shown.
      dem.validate();
      dem.setVisible(true);
    }

  // implement ActionListener interface
  public void actionPerformed (ActionEvent evt)
    {
      // Menu items added by label use that label as their action command, which is why the command
      // strings double as labels.
      String cmd = evt.getActionCommand();
      if (cmd.equals (ExitCmd))
      {
	dispose();
        System.exit(0);
        return;
      }
  
      if (cmd.equals (HelpCmd))
      {
	// The checkbox decides the destination; a null event means the dialog was closed without
	// choosing a page.
	boolean isOn = inMain.getState();
        HiEvent hie = new HelpDialog (this, isOn).showHie();
        if (hie != null)
        {
	  if (isOn)
	  {
	    hi.displayPage (hie);
	    browser.displayPage (hie);
	  }
	  else
	  {
	    HelpWindow hw = new HelpWindow (hie.displayPage);
	    hw.setVisible (true);
	  }
        }
	return;
      }
  
      if (cmd.equals (lookupNowCmd))
      {
	String key = lookup.getText();
	if (key != null)
	  hi.lookupKeyword (key, true);
      }
  
      // Matches the Version menu item, whose label is the Version string itself.
      if (cmd.equals (Version))
      {
	hi.showAbout();
	browser.setDisplayPage ("about:");
      }
    }

  public void doLayout()
  {
    // layout the internal components
    Insets ins = getInsets();
    Rectangle rect = getBounds();

    int gap    = 5; 
    // With an 800 by 500 frame and no insets, width is (800 - 15) / 3 = 261, height is 490,
    // miniHeight is 163 and lookupHeight is 54. The HelpIndex gets 261 by 326, and the browser
    // gets 522 by 490 starting at x 266. The field and button sit at y 385 and 439, leaving one
    // lookupHeight gap below the index.
    int width  = (rect.width - ins.left - ins.right - (3*gap))/3;
    int height = rect.height - ins.top - ins.bottom - (2*gap);
    int miniHeight = height/3;
    int lookupHeight  = miniHeight/3;
    hi.setBounds (ins.left + gap, ins.top + gap,
		  width, miniHeight*2);
    
    browser.setBounds (ins.left + width + (2*gap), ins.top + gap,
		       2*width, height);
    
    lookup.setBounds   (ins.left + gap, ins.top + gap + (2*miniHeight) + lookupHeight,
    			width, lookupHeight);
    lookupNow.setBounds (ins.left + gap, ins.top + gap + (2*miniHeight) + (2*lookupHeight),
    			 width, lookupHeight);
  }

}
