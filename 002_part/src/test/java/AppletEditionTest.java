/*
 * Hosts the applet edition in a plain Frame, with AwtTesting's Host as stub and context, and
 * checks index reading, page display, icon modes, keyword lists and a few parsing helpers. start
 * copies name=value parameters into the host with lowercased names, sets the base to the directory
 * of a given URL, then calls setStub, init and start in that order, as a browser would. Documents
 * and status messages the applet asks for are recorded on the host and polled with waitFor; engine
 * reaches the loaded hi engine through a private field. close disposes windows and stops the last
 * applet, and tests that start a second applet call it and replace host first so the recorded
 * lists do not mix.
 */
import static org.junit.jupiter.api.Assertions.*;
import static COM.sydaren.hi.AwtTesting.*;

import COM.sydaren.hi.AwtTesting.Host;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AppletEditionTest {

  /**
   * The class-path URL of applet.hi; it serves as base for most starts, and waitForDocument builds
   * expected URLs by replacing this file name.
   */
  static URL resources = AppletEditionTest.class.getResource("/applet.hi");
  Host host = new Host();
  Applet applet;

  @AfterEach
  void close() {
    disposeWindows();
    // The applet is stopped after its windows are disposed; applet is null when a test started
    // none.
    if (applet != null) applet.stop();
  }

  /** Starts the applet as a host does, with parameters given as name=value. */
  Applet start(Applet a, URL base, String... parameters) throws Exception {
    applet = a;
    // Resolving "." gives the directory holding the file, e.g. a URL ending in applet.hi becomes
    // its folder, so relative index and page names resolve beside it.
    host.base = new URL(base, ".");
    for (String p : parameters)
      host.parameters.put(p.substring(0, p.indexOf('=')).toLowerCase(), p.substring(p.indexOf('=') + 1));
    // The stub must be set before init, or the applet could not read its parameters.
    a.setStub(host);
    Frame f = new Frame("host");
    f.add(a);
    f.setSize(400, 400);
    f.setVisible(true);
    a.init();
    a.start();
    return a;
  }

  HelpIndex start(String... parameters) throws Exception {
    return (HelpIndex) start(new HelpIndex(), resources, parameters);
  }

  /** Starts the applet on an index file of that text, written to a folder of its own. */
  HelpIndex startOn(String name, CharSequence index) throws Exception {
    // A fresh temporary folder per call, so the base holds just this file and index1 names it
    // relative to that base.
    java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("index");
    java.nio.file.Files.writeString(dir.resolve(name), index);
    return (HelpIndex) start(new HelpIndex(), dir.resolve(name).toUri().toURL(), "index1=" + name);
  }

  /** The engine the loader loaded and joined to the applet. */
  static hi engine(HelpIndex a) throws Exception {
    java.lang.reflect.Field f = HelpIndex.class.getDeclaredField("LoaderApplet");
    f.setAccessible(true);
    // The loader sets the field on its own thread, so this polls until it is no longer null.
    waitFor("hi loaded", () -> {
      try { return f.get(a) != null; } catch (IllegalAccessException e) { return false; }
    });
    return (hi) f.get(a);
  }

  /** The contents tree once the index is read and shown. */
  static ContentsPanel tree(Container c, String rootTitle) {
    // Waits until a contents panel shows the expected root title, then until no thread runs
    // hi.run, so the index has been read completely.
    waitFor("tree " + rootTitle, () -> {
      ContentsPanel t = find(c, ContentsPanel.class);
      return t != null && t.getRoot() != null && rootTitle.equals(t.getRoot().Title);
    });
    settled("hi");
    return find(c, ContentsPanel.class);
  }

  static void key(Component c, int code, char ch) {
    onEdt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, code, ch)));
  }

  /** A button press or a list double-click. */
  static void action(Component c, String command) {
    // The command is passed in, as ActionEvents from a list carry the double-clicked item.
    onEdt(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, command)));
  }

  static void pick(List list, String item) {
    waitFor("list item " + item + " in " + Arrays.asList(list.getItems()),
        () -> Arrays.asList(list.getItems()).contains(item));
    // Only selects the row; no ItemEvent is sent, so callers that need the list to react dispatch
    // one themselves.
    list.select(Arrays.asList(list.getItems()).indexOf(item));
  }

  String lastStatus() {
    return host.statuses.isEmpty() ? null : host.statuses.get(host.statuses.size() - 1);
  }

  void waitForDocument(String page) {
    // Host records "url target", so a page such as "pages/one.htm side" turns the resources URL
    // into the page's URL followed by a space and the target.
    String url = resources.toString().replace("applet.hi", page);
    waitFor("showDocument " + url + ", was " + host.documents, () -> host.documents.contains(url));
  }

  static Button button(Container c, String label) {
    for (Button b : all(c, Button.class))
      if (b.getLabel().equals(label)) return b;
    return null;
  }

  static ContentsPanel readIndex(HelpIndex a) {
    return tree(a, "Applet test index");
  }

  static PHDTreeNode node(ContentsPanel t, String title) {
    return node(t.getRoot(), title);
  }

  /**
   * Depth-first, children numbered from 1; returns the first node with that title in preorder, or
   * null.
   */
  static PHDTreeNode node(PHDTreeNode n, String title) {
    if (title.equals(n.Title)) return n;
    for (int i = 1; i <= n.numKids(); i++) {
      PHDTreeNode found = node(n.childN(i), title);
      if (found != null) return found;
    }
    return null;
  }

  /** Title, url and target of each index item under its keyword. */
  static Map<String, String> items(hi h) {
    Map<String, String> found = new HashMap<>();
    // Enumerates every index item; a keyword met twice keeps only its last item in the map.
    h.Indices.startEnumeration(null);
    while (h.Indices.hasMoreElements()) {
      IndexItem it = h.Indices.nextElement();
      // Each value reads "title | url | target", the target name looked up from the item's target
      // number.
      found.put(it.getKeyword(), it.getTitle() + " | " + it.getURL() + " | " + h.getTarget(it.targetNo));
    }
    return found;
  }

  @Test
  void loaderShowsTabsOrEngineMessages() throws Exception {
    HelpIndex a = start("index1=applet.hi");
    readIndex(a);
    assertNotNull(find(a, PHDTab.class));
    close();

    // A new Host keeps the second start's statuses apart from the first's.
    host = new Host();
    a = start("index1=missing.hi");
    engine(a);
    waitFor("missing index message", () -> "Sorry, could not read help index 'missing.hi'".equals(lastStatus()));
    close();

    host = new Host();
    // With no index1 the engine still loads; the status is checked only once no thread named
    // Loader remains.
    engine(start("width=10"));
    waitFor("loader done", () -> Thread.getAllStackTraces().keySet().stream()
        .noneMatch(th -> th.getName().equals("Loader")));
    assertEquals("No 'index1' parameter", lastStatus());
  }

  @Test
  void contentsNodeShowsItsPageInItsTarget() throws Exception {
    // target=content is the default; nodes with targets of their own (side, main) keep them, while
    // Start falls back to content.
    HelpIndex a = start("index1=applet.hi", "target=content");
    ContentsPanel t = readIndex(a);
    onEdt(() -> t.select(node(t, "Chapter one"), true));
    // Selecting a node shows its URL in a label and enables the display button.
    assertTrue(all(a, Label.class).stream().anyMatch(l -> l.getText().equals("pages/one.htm")));
    Button display = button(a, "Display page");
    assertTrue(display.isEnabled());
    key(t, KeyEvent.VK_ENTER, '\n');
    waitForDocument("pages/one.htm side");

    onEdt(() -> t.select(node(t, "Chapter two"), true));
    action(display, "Display page");
    waitForDocument("frames/two.htm main");

    onEdt(() -> t.select(node(t, "Start"), true));
    key(t, KeyEvent.VK_ENTER, '\n');
    waitForDocument("pages/start.htm content");
  }

  @Test
  void indexKeywordPageShowsOnDoubleClickAndEnter() throws Exception {
    HelpIndex a = start("index1=applet.hi");
    readIndex(a);
    onEdt(() -> find(a, PHDTab.class).select("Index"));
    TextField query = find(a, TextField.class);
    query.setText("one");
    // The KEY_RELEASED makes the panel filter keywords on "one".
    onEdt(() -> query.dispatchEvent(new KeyEvent(query, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_E, 'e')));
    java.util.List<List> lists = all(a, List.class);
    List keywords = lists.get(0), pages = lists.get(1);
    waitFor("two keywords", () -> Arrays.asList(keywords.getItems()).equals(Arrays.asList("one, first", "one, second")));
    waitFor("first keyword's page", () -> Arrays.asList(pages.getItems()).equals(Arrays.asList("Chapter one")));
    pick(keywords, "one, second");
    // pick sends no event, so this ItemEvent for row 1 makes the pages list follow the second
    // keyword.
    onEdt(() -> keywords.dispatchEvent(new java.awt.event.ItemEvent(keywords,
        java.awt.event.ItemEvent.ITEM_STATE_CHANGED, 1, java.awt.event.ItemEvent.SELECTED)));
    pick(pages, "Chapter one: second");
    action(pages, "Chapter one: second");
    waitForDocument("pages/one.htm#sec side");

    // Cleared so the next wait shows that Enter in the query field opens the same page again.
    host.documents.clear();
    key(query, KeyEvent.VK_ENTER, '\n');
    waitForDocument("pages/one.htm#sec side");
  }

  @Test
  void selectingFrenchIndexChangesTextsAndTree() throws Exception {
    String bean = getClass().getResource("/COM/sydaren/hi/bean.hi").toString();
    String french = getClass().getResource("/COM/sydaren/hi/french2.hil").toString();
    // index2 is a comma-separated value: the bean index, the French file, three empty fields and
    // "fr".
    HelpIndex a = start("index1=applet.hi", "index2=" + bean + "," + french + ",,,,fr");
    readIndex(a);
    SelectPanel select = find(a, SelectPanel.class);
    List list = find(select, List.class);
    // Waits until the index list is built and its first row selected before picking the French
    // row.
    waitFor("index list built", () -> list.isEnabled() && list.getSelectedIndex() == 0);
    pick(list, "HelpIndex bean ( Français)");
    action(list, "HelpIndex bean ( Français)");
    tree(a, "HelpIndex bean");
    assertNotNull(button(a, "Afficher la page"));
  }

  @Test
  void aboutShowsIndexAndItsButtonsOpenBlankPages() throws Exception {
    HelpIndex a = start("index1=applet.hi");
    readIndex(a);
    hi h = engine(a);
    assertFalse(h.perrin);
    assertEquals("Applet test index", h.Indices.Description);
    assertEquals("1 March 2005", h.Indices.CreationDate);
    AboutPanel about = find(a, AboutPanel.class);
    press(about, "About Hi HelpIndex...");
    press(about, "Licencing information...");
    // Both About buttons open pages based on hi.DocURL in a _blank target, in that order.
    assertEquals(Arrays.asList(hi.DocURL + " _blank", hi.DocURL + "indexr.html _blank"), host.documents);
  }

  @Test
  void includesGoUnderTheirParentAndHiPageLoadsThatIndex() throws Exception {
    HelpIndex a = start("index1=applet.hi");
    ContentsPanel t = readIndex(a);
    PHDTreeNode chapters = node(t, "Chapters"), part = node(t, "Included part"), start = node(t, "Start");
    assertSame(chapters, part.parent);
    // The included part becomes the fourth child of Chapters, and Start gains the two nodes of its
    // own include.
    assertEquals(4, part.childNo);
    assertEquals("Included two", part.childN(2).Title);
    assertEquals(2, start.numKids());
    assertEquals("Included one", start.childN(1).Title);

    onEdt(() -> t.doubleClick(start));
    waitForDocument("pages/start.htm _self");
    // Double-clicking a node that names another index loads that index, so the tree's root
    // changes.
    onEdt(() -> t.doubleClick(node(t, "Other index")));
    tree(a, "Other index");
  }

  @Test
  void iconModeOpensFloatingWindowByClickPopupAndClosesAfterPage() throws Exception {
    // In icon mode no contents panel is built; a press opens the engine's ourFrame, at least the
    // 300 by 350 that miniconwindowsize asks for.
    HelpIndex a = start("index1=applet.hi", "mode=icon", "miniconwindowsize=300,350");
    hi h = engine(a);
    waitFor("index read", () -> "Click to see help index".equals(lastStatus()));
    assertNull(find(a, ContentsPanel.class));
    onEdt(() -> a.mouseDown(null, 5, 5));
    Frame floating = h.ourFrame;
    assertEquals("Hi HelpIndex (Evaluation) - Applet test index [applet.hi]", floating.getTitle());
    waitFor("minimum size", () -> floating.getWidth() >= 300 && floating.getHeight() >= 350);
    press(floating, "Exit");
    assertFalse(floating.isDisplayable());
    close();

    host = new Host();
    // With popup and close added, the frame opens without a click and is disposed after a page is
    // shown.
    HelpIndex b = start("index1=applet.hi", "mode=icon popup close");
    hi p = engine(b);
    waitFor("popup", () -> p.ourFrame != null && p.ourFrame.isShowing());
    Frame popup = p.ourFrame;
    ContentsPanel t = tree(popup, "Applet test index");
    onEdt(() -> t.doubleClick(node(t, "Start")));
    waitForDocument("pages/start.htm _self");
    waitFor("closed after page", () -> !popup.isDisplayable());
  }

  @Test
  void moreThanHundredNodesIsTooBigForEvaluation() throws Exception {
    // One more than a hundred page lines, each "5;i;;pi.htm;Page i", so the index exceeds what the
    // evaluation edition accepts.
    StringBuilder big = new StringBuilder("HI0;2;1;1\n1;Big;1 March 2005\n");
    for (int i = 1; i <= 101; i++)
      big.append("5;").append(i).append(";;p").append(i).append(".htm;Page ").append(i).append('\n');
    startOn("big.hi", big);
    waitFor("too big", () -> "The index is too big for evaluation version".equals(lastStatus()));
  }

  @Test
  void lastIndexLineWithoutLineBreakIsRead() throws Exception {
    // The last line has no trailing line break, yet must be read without error and give keyword
    // "tail".
    HelpIndex a = startOn("tail.hi", "HI0;2;1;1\n1;Tail;1 March 2005\n5;1;;p1.htm;Page one\n7;tail;&1;Page one");
    tree(a, "Tail");
    hi h = engine(a);
    assertEquals(0, h.Indices.errors);
    assertEquals("Page one | p1.htm | _self", items(h).get("tail"));
  }

  @Test
  void indexReadBeforeItsPanelIsSetUpStillFillsTheTree() throws Exception {
    HelpIndex a = start("index1=applet.hi");
    readIndex(a);
    hi h = engine(a);
    onEdt(() -> {
      // A new MainPanel is told of the index before SetUp runs; SetUp must still succeed and show
      // the root that was already read.
      MainPanel p = new MainPanel(h);
      p.GotNewIndex();
      assertTrue(p.SetUp());
      assertSame(h.Indices.ContentsRoot, find(p, ContentsPanel.class).getRoot());
    });
  }

  @Test
  void tractrixCreepsAndAClickShowsItsInfo() throws Exception {
    // The first applet must change Creep over time and accept a click at 1,1; the second, with a
    // creep starting at 0, must finish paint within five seconds.
    Tractrix t = (Tractrix) start(new Tractrix(), resources, "creep=2,10,2", "delay=20", "corners=10,10|90,10|90,90|10,90");
    int first = t.Creep;
    waitFor("creep", () -> t.Creep != first);
    onEdt(() -> assertTrue(t.mouseDown(null, 1, 1)));

    host.parameters.put("creep", "0,10,2");
    Tractrix still = new Tractrix();
    still.setStub(host);
    still.init();
    still.setSize(100, 100);
    // Painting into an off-screen image needs no window on screen.
    java.awt.Graphics g = new java.awt.image.BufferedImage(100, 100, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics();
    assertTimeoutPreemptively(java.time.Duration.ofSeconds(5), () -> still.paint(g));
  }

  @Test
  void parseHtmlReportsInDocumentOrder() {
    java.util.List<String> seen = new ArrayList<>();
    HTMLuser user = new HTMLuser() {
      public int handleText(String text) { seen.add("text " + text); return 0; }
      public void endTag() { seen.add("end"); }
      public int handleAttribute(String name, String value) { seen.add(name + "=" + value); return 0; }
      // Returning 1 for "a" makes the parser report the link's text through endCapture after its
      // closing tag; the comment is not reported, and a valueless attribute gives an empty value.
      public int startTag(String name) { seen.add("tag " + name); return name.equals("a") ? 1 : 0; }
      public int endCapture(String text) { seen.add("captured " + text); return 0; }
    };
    String html = "<b>Bold</b> text <a href=\"x.htm\" nowrap>link</a><!-- note --> end";
    new ParseHTML(new java.io.ByteArrayInputStream(html.getBytes()), user).parse();
    assertEquals(Arrays.asList("tag b", "end", "text Bold", "tag /b", "end", "text  text ", "tag a",
        "href=x.htm", "nowrap=", "end", "text link", "tag /a", "captured link", "end", "text  end"), seen);
  }

  @Test
  void shortcutsBaseUrlsTargetsTipsAndBadLines() throws Exception {
    HelpIndex a = start("index1=applet.hi");
    readIndex(a);
    hi h = engine(a);
    Map<String, String> items = items(h);
    assertEquals("Start | pages/start.htm | _self", items.get("Start"));
    assertEquals("Chapter one: second | pages/one.htm#sec | side", items.get("one, second"));
    assertEquals("Chapter two, part | frames/two.htm | main", items.get("alpha"));
    assertEquals("Chapter two | frames/two.htm | main", items.get("Chapter two notes"));
    assertEquals("Loose page | loose.htm | _self", items.get("loose"));
    assertEquals("Included one | inc1.htm | _self", items.get("included"));
    assertEquals("Index tip\twith a tab\nand a new line", h.Indices.IndexFileTip);
    assertEquals("Chapter one\tAB\\end", h.Indices.LookupUrl(3).Tip);
    // applet.hi holds exactly one bad line; the tips show escapes such as \t and \n decoded.
    assertEquals(1, h.Indices.errors);
  }

  @Test
  void keywordsCollapseAndResultsAreCapped() throws Exception {
    // With these settings "one, second" after "one, first" is listed as "~ second", and an empty
    // query lists three keywords plus a " ... etc" row.
    HelpIndex a = start("index1=applet.hi", "kwSubstFrom=#, #", "kwSubstTo=~", "kwMaxResults=3");
    readIndex(a);
    onEdt(() -> find(a, PHDTab.class).select("Index"));
    TextField query = find(a, TextField.class);
    query.setText("o");
    onEdt(() -> query.dispatchEvent(new KeyEvent(query, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_O, 'o')));
    List keywords = all(a, List.class).get(0);
    waitFor("collapsed", () -> Arrays.asList(keywords.getItems()).equals(Arrays.asList("one, first", "~ second")));
    query.setText("");
    onEdt(() -> query.dispatchEvent(new KeyEvent(query, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_BACK_SPACE, '\b')));
    waitFor("capped", () -> keywords.getItemCount() == 4 && keywords.getItem(3).equals(" ... etc"));
  }

  @Test
  void failOnAnyErrorRejectsAnIndexWithABadLine() throws Exception {
    // applet.hi has one bad line, so FailOnAnyError makes the engine reject the whole index.
    engine(start("index1=applet.hi", "FailOnAnyError=yes"));
    waitFor("errors message", () -> "Sorry, there were errors reading help index 'applet.hi'".equals(lastStatus()));
  }

  @Test
  void parsesColoursFontsAndCStrings() throws Exception {
    assertEquals(new java.awt.Color(255, 128, 0), COM.sydaren.util.PHDUtils.parseColour("255.128.0", null));
    assertEquals(new java.awt.Color(255, 128, 0), COM.sydaren.util.PHDUtils.parseColour("#ff8000", null));
    assertEquals(new java.awt.Color(0, 0, 0x84), COM.sydaren.util.PHDUtils.parseColour("Navy", null));
    // 256 is out of range, so the given default, red, is returned.
    assertEquals(java.awt.Color.red, COM.sydaren.util.PHDUtils.parseColour("256.0.0", java.awt.Color.red));
    // \065 is read as decimal 65, giving 'A'.
    assertEquals("a\nb\tc\\dA\u00e9", COM.sydaren.util.PHDUtils.decodeCString("a\\nb\\tc\\\\d\\065\\u00e9"));
    // A plain Applet is hosted only so getFontParameter can read parameters; the quoted form with
    // an empty '' yields the same font.
    Applet a = start(new Applet(), resources, "font=font: 14pt bold 'dialog'", "quoted=font: '' 14pt bold 'dialog'");
    assertEquals(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14),
        COM.sydaren.util.PHDUtils.getFontParameter(a, "font", null));
    assertEquals(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14),
        COM.sydaren.util.PHDUtils.getFontParameter(a, "quoted", null));
  }
}
