/*
 * Drives the demo frame with simulated AWT input and checks what its help-index bean and page
 * browser do in response. Each test builds a fresh HiDemo in start, which records every
 * "displayPage" change of the browser in pages, and close disposes every window afterwards.
 * Helpers find components by class, simple name or label, send key, action and item events through
 * the event thread, and poll until the bean's engine thread has settled or the browser reaches an
 * expected page. The modal Help Topics dialog is opened from invokeLater, so the test thread stays
 * free to drive it, and any throwable it raises is kept in thrown for closed to check.
 */
import static org.junit.jupiter.api.Assertions.*;
import static COM.sydaren.hi.AwtTesting.*;

import COM.sydaren.awt.Tab;
import COM.sydaren.awt.Tree;
import COM.sydaren.awt.TreeNode;
import COM.sydaren.hi.HelpIndex;
import COM.sydaren.hi.HiEvent;
import COM.sydaren.hi.IndexParam;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HiDemoTest {

  /**
   * The frame under test, built anew before each test.
   */
  HiDemo demo;
  /** Every page the browser was set to, in order. */
  java.util.List<String> pages = new ArrayList<>();
  /**
   * Written on the event thread by openHelpTopics and read by the test thread in closed, hence
   * volatile.
   */
  volatile Throwable thrown;

  @BeforeEach
  void start() {
    demo = new HiDemo();
    // Registered before the frame is shown, so the first page the browser displays is recorded
    // too.
    demo.browser.addPropertyChangeListener("displayPage", e -> pages.add((String) e.getNewValue()));
    demo.validate();
    demo.setVisible(true);
  }

  @AfterEach
  void close() {
    disposeWindows();
  }

  /**
   * Matches on the simple class name and returns the first match in the depth-first layout order
   * of all, or null when none matches.
   */
  static Container panel(Container c, String simpleName) {
    for (Container k : all(c, Container.class))
      if (k.getClass().getSimpleName().equals(simpleName)) return k;
    return null;
  }

  /**
   * onEdt waits until the event has been handled, so the next step of a test already sees its
   * effect.
   */
  static void dispatch(Component c, java.awt.AWTEvent e) {
    onEdt(() -> c.dispatchEvent(e));
  }

  static void enter(Component c) {
    // Only a KEY_PRESSED is sent, with VK_ENTER and the '\n' character.
    dispatch(c, new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
  }

  /** A button press, a list double-click or Enter in a text field. */
  static void action(Component c) {
    // The command is the button's action command, the list's selected item (so the row must be
    // selected first) or the field's text; any other component type fails the cast.
    String command = c instanceof Button ? ((Button) c).getActionCommand()
                   : c instanceof List ? ((List) c).getSelectedItem() : ((TextField) c).getText();
    dispatch(c, new ActionEvent(c, ActionEvent.ACTION_PERFORMED, command));
  }

  /** Picks a row of a list as a click does. */
  static void pick(List list, String item) {
    // The list may not hold the item yet, so this polls for up to ten seconds before looking up
    // its index.
    waitFor("list item " + item, () -> java.util.Arrays.asList(list.getItems()).contains(item));
    int i = java.util.Arrays.asList(list.getItems()).indexOf(item);
    // select alone fires no ItemEvent, so the event a click would cause is sent by hand with the
    // same index.
    list.select(i);
    dispatch(list, new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, i, ItemEvent.SELECTED));
  }

  /**
   * Searches every menu of the bar in order, submenus included, and returns the first item with
   * that label, or null.
   */
  MenuItem menuItem(String label) {
    MenuBar bar = demo.getMenuBar();
    for (int i = 0; i < bar.getMenuCount(); i++) {
      MenuItem m = menuItem(bar.getMenu(i), label);
      if (m != null) return m;
    }
    return null;
  }

  static MenuItem menuItem(Menu menu, String label) {
    for (int i = 0; i < menu.getItemCount(); i++) {
      MenuItem m = menu.getItem(i);
      if (m.getLabel().equals(label)) return m;
      // A submenu is searched depth-first before the items that follow it.
      if (m instanceof Menu && (m = menuItem((Menu) m, label)) != null) return m;
    }
    return null;
  }

  void choose(String label) {
    MenuItem m = menuItem(label);
    // Fails with a NullPointerException inside onEdt when no item has that label.
    onEdt(() -> m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, m.getActionCommand())));
  }

  /** Ticks a View item, then waits until the bean has read its index again. */
  void check(String label, boolean on) {
    CheckboxMenuItem m = (CheckboxMenuItem) menuItem(label);
    // setState sends no event, so the state is set first and the ItemEvent follows, letting a
    // listener that reads getState see the new value.
    m.setState(on);
    onEdt(() -> m.dispatchEvent(new ItemEvent(m, ItemEvent.ITEM_STATE_CHANGED, label,
        on ? ItemEvent.SELECTED : ItemEvent.DESELECTED)));
    // Waits until no thread runs the run method of the hi engine, so the index has been read again
    // before the test asserts.
    settled("COM.sydaren.hi.hi");
  }


  String shownPage() {
    // The last page the browser was set to, or null before any.
    return pages.isEmpty() ? null : pages.get(pages.size() - 1);
  }

  void waitForPage(String page) {
    // The failure message lists every page seen, to show where the browser went instead.
    waitFor("browser page " + page + ", was " + pages, () -> page.equals(shownPage()));
  }

  /** Opens Help > Topics, modal, so from the event thread. */
  Dialog openHelpTopics() {
    MenuItem topics = menuItem("Topics");
    // The Topics action shows a modal dialog whose show call blocks until it closes; dispatching
    // it through onEdt would stall the test thread, so it is queued and its throwable stored.
    EventQueue.invokeLater(() -> {
      try {
        topics.dispatchEvent(new ActionEvent(topics, ActionEvent.ACTION_PERFORMED, topics.getActionCommand()));
      } catch (Throwable e) {
        thrown = e;
      }
    });
    // Polls until a showing dialog with that title exists.
    return (Dialog) window("Help Topics");
  }

  void closed(Dialog d) {
    waitFor("dialog closed", () -> !d.isDisplayable());
    // An empty task queued after the dialog closes runs only once the queued Topics action has
    // returned, so thrown is final when it is checked.
    onEdt(() -> {});
    assertNull(thrown);
  }

  /** Picks The menus in the help dialog's tree. */
  void helpTopics() {
    Dialog d = openHelpTopics();
    Tree t = tree(d, "HiDemo help");
    // childN counts from 1: the first child of the root's second node.
    TreeNode n = t.getRoot().childN(2).childN(1);
    assertEquals("The menus", n.Title);
    // The parent is expanded so the node is visible before it is selected.
    n.parent.expand(true);
    t.select(n, true);
    enter(t);
    closed(d);
  }

  @Test
  void readsHidemoIndexFromClassPathIntoContentsTree() {
    TreeNode root = tree(demo.hi, "HiDemo help").getRoot();
    assertEquals("Welcome", root.childN(1).Title);
    TreeNode using = root.childN(2);
    assertEquals("Using the demo", using.Title);
    assertEquals(3, using.numKids());
    assertEquals("The menus", using.childN(1).Title);
    assertEquals("pages/menus.htm", using.childN(1).getURL());
  }

  @Test
  void contentsNodeShowsItsPageInBrowserWithPrevNextUpAndHome() {
    // A one-slot array lets the lambda keep the last event the bean sent.
    HiEvent[] told = new HiEvent[1];
    demo.hi.addHiListener(e -> told[0] = e);
    Tree t = tree(demo.hi, "HiDemo help");
    TreeNode using = t.getRoot().childN(2);
    using.expand(true);
    t.select(using.childN(2), true);
    enter(t);
    waitForPage("pages/lookup.htm");
    assertEquals("_self", demo.displayTarget);
    HiEvent e = told[0];
    assertEquals("pages/lookup.htm", e.displayPage);
    assertEquals("pages/menus.htm", e.prevPage);
    assertEquals("pages/browser.htm", e.nextPage);
    // The parent page is the url of the "Using the demo" node itself.
    assertEquals(using.getURL(), e.parentPage);
    assertEquals("DemoPage.htm", e.homePage);
  }

  @Test
  void indexKeywordShowsPageWithAnchorFromShortcut() {
    tree(demo.hi, "HiDemo help");
    // The tree is awaited first so the index is read before switching to the Index tab.
    find(demo.hi, Tab.class).setSelect("Index");
    Container index = panel(demo.hi, "IndexPanel");
    TextField query = find(index, TextField.class);
    query.setText("vi");
    // setText fires no key event; the KEY_RELEASED makes the index panel filter on "vi".
    dispatch(query, new KeyEvent(query, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_I, 'i'));
    java.util.List<List> lists = all(index, List.class);
    pick(lists.get(0), "view menu");
    // The second list holds the pages of the picked keyword; this entry's page carries the "#view"
    // anchor.
    pick(lists.get(1), "The menus: View");
    action(lists.get(1));
    waitForPage("pages/menus.htm#view");
  }

  @Test
  void selectingFrenchIndexChangesTextsAndTree() {
    tree(demo.hi, "HiDemo help");
    Container select = panel(demo.hi, "SelectPanel");
    List list = find(select, List.class);
    pick(list, "HelpIndex bean ( Français)");
    action(list);
    // After the French index is chosen the tree's root becomes "HelpIndex bean".
    Tree t = tree(demo.hi, "HelpIndex bean");
    waitFor("French texts", () -> all(demo.hi, Button.class).stream()
        .anyMatch(b -> b.getLabel().equals("Afficher la page")));
    assertEquals("Sommaire", find(demo.hi, Tab.class).getSelect());
    t.select(t.getRoot().childN(1), true);
    enter(t);
    waitForPage("COM/sydaren/hi/pages/bean.htm");
  }

  @Test
  void versionMenuShowsAboutTabAndAboutPage() {
    tree(demo.hi, "HiDemo help");
    choose("Version 1.2, 27 February 1998");
    assertEquals("About", find(demo.hi, Tab.class).getSelect());
    waitForPage("about:");
  }

  @Test
  void lookupKeywordOpensSingleHitAndEmptyListsAll() {
    tree(demo.hi, "HiDemo help");
    demo.lookup.setText("lookup");
    action(demo.lookupNow);
    waitForPage("pages/lookup.htm");

    // Pages shown so far; an empty lookup must list all eight keywords without showing another
    // page.
    int shown = pages.size();
    demo.lookup.setText("");
    action(demo.lookupNow);
    List keywords = all(panel(demo.hi, "IndexPanel"), List.class).get(0);
    waitFor("every keyword", () -> keywords.getItemCount() == 8);
    assertEquals(shown, pages.size());
  }

  @Test
  void deepTitlesAreMeasuredInTheirFontAndTheSelectionCanBeRemoved() throws Exception {
    Tree t = tree(demo.hi, "HiDemo help");
    TreeNode menus = t.getRoot().childN(2).childN(1);
    onEdt(() -> menus.parent.expand(true));
    // Reads the node's private text width and the tree's line font by reflection, to compare with
    // the width "The menus" has in that font.
    java.lang.reflect.Field width = TreeNode.class.getDeclaredField("TextWidth");
    java.lang.reflect.Field font = Tree.class.getDeclaredField("lineFont");
    width.setAccessible(true);
    font.setAccessible(true);
    int plain = t.getFontMetrics((java.awt.Font) font.get(t)).stringWidth("The menus");
    waitFor("laid out in the line font", () -> {
      try { return width.getInt(menus) == plain; } catch (IllegalAccessException e) { return false; }
    });
    TreeNode selected = t.getSelectedNode();
    // Selecting with false removes the selection, leaving no selected node.
    onEdt(() -> t.select(selected, false));
    assertNull(t.getSelectedNode());
  }

  @Test
  void pageTypedInBrowserSelectsItsNode() {
    Tree t = tree(demo.hi, "HiDemo help");
    TextField page = find(demo.browser, TextField.class);
    page.setText("pages/browser.htm");
    action(page);
    waitFor("node selected", () -> t.getSelectedNode() != null
        && "The browser".equals(t.getSelectedNode().Title));
  }

  @Test
  void viewMenuOnlyModesExcludeEachOtherAndIconModeFloats() {
    tree(demo.hi, "HiDemo help");
    check("Index Only", true);
    assertTrue(demo.hi.isIndexOnly());
    check("Contents Only", true);
    // Turning on Contents Only must clear Index Only in the menu and in the bean.
    assertFalse(demo.indexOnly.getState());
    assertFalse(demo.hi.isIndexOnly());
    assertTrue(demo.hi.isContentsOnly());
    // Cleared so the icon-mode steps start with neither only-mode on.
    check("Contents Only", false);

    check("Icon Mode", true);
    waitFor("icon only", () -> find(demo.hi, Tree.class) == null);
    // A press at 5,5 on the icon-mode bean opens the floating window with the full title below.
    dispatch(demo.hi, new MouseEvent(demo.hi, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
    Window floating = window("Hi HelpIndex (Evaluation) - HiDemo help [hidemo.hi]");
    tree(floating, "HiDemo help");
    // Turning icon mode off disposes the floating window and puts the tree back in the bean.
    check("Icon Mode", false);
    waitFor("floating window gone", () -> !floating.isDisplayable());
    tree(demo.hi, "HiDemo help");
  }

  @Test
  void helpTopicsOpensPageInHelpWindowAndClosingItKeepsDemo() {
    tree(demo.hi, "HiDemo help");
    Dialog d = openHelpTopics();
    tree(d, "HiDemo help");
    // The dialog's first button closes it.
    action(find(d, Button.class));
    closed(d);
    // Only the demo frame may stay displayable once the dialog is gone.
    assertEquals(1, Window.getWindows().length - java.util.Arrays.stream(Window.getWindows())
        .filter(w -> !w.isDisplayable()).count());
    helpTopics();
    // The chosen page opens in a separate "Hi Brow Help" frame, so the demo's browser records no
    // page.
    Frame help = (Frame) window("Hi Brow Help");
    TextField page = find(help, TextField.class);
    assertEquals("pages/menus.htm", page.getText());
    dispatch(help, new WindowEvent(help, WindowEvent.WINDOW_CLOSING));
    assertFalse(help.isDisplayable());
    assertTrue(demo.isDisplayable());
    assertTrue(pages.isEmpty());
  }

  @Test
  void helpTopicsInMainWindowReachesBrowserInIconMode() {
    tree(demo.hi, "HiDemo help");
    check("Icon Mode", true);
    // With inMain on, the Help Topics page goes to the main browser even in icon mode.
    demo.inMain.setState(true);
    helpTopics();
    waitForPage("pages/menus.htm");
  }

  /** The status the action passed to System.exit, or null if it did not exit. */
  static Integer exitStatus(Runnable action) {
    Integer[] status = new Integer[1];
    // The manager permits everything except exit, where it records the status and throws, so the
    // virtual machine keeps running.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(java.security.Permission p) {}
      public void checkExit(int s) {
        status[0] = s;
        throw new SecurityException("exit");
      }
    });
    try {
      action.run();
    } catch (AssertionError e) {
      if (status[0] == null) throw e;
    } finally {
      // The manager is removed even when the action fails, so later tests run without it.
      System.setSecurityManager(null);
    }
    return status[0];
  }

  @Test
  void exitAndClosingMainWindowEndTheProgram() {
    assertEquals(0, exitStatus(() -> choose("Exit")));
    assertFalse(demo.isDisplayable());
    // A second frame checks that closing the window also exits with status 0.
    HiDemo second = new HiDemo();
    second.setVisible(true);
    assertEquals(0, exitStatus(() -> dispatch(second, new WindowEvent(second, WindowEvent.WINDOW_CLOSING))));
    assertFalse(second.isDisplayable());
  }

  @Test
  void missingIndexFileSaysSo() {
    Frame f = new Frame();
    HelpIndex bean = new HelpIndex();
    // A bean in a bare frame with one index slot naming a file that does not exist; after start
    // its tree root carries the error text.
    bean.setIndex(0, new IndexParam("missing.hi"));
    f.add(bean);
    f.setSize(300, 300);
    f.setVisible(true);
    bean.start();
    tree(bean, "Sorry, could not read help index 'missing.hi'");
  }
}
