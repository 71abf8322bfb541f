/*
 * Drives the HelpIndex bean the way an applet host, a bean builder and serialization each would,
 * and checks IndexParam parsing and IndexFile reading directly. The GUI tests put real AWT windows
 * on screen, act on them through AwtTesting's onEdt and press helpers, and poll for the result
 * with waitFor. show and enterOnFirstPage are the shared path: frame the bean, find its contents
 * tree by root title, select a node and press Enter. After each test, close runs disposeWindows.
 */
package COM.sydaren.hi;

import static org.junit.jupiter.api.Assertions.*;
import static COM.sydaren.hi.AwtTesting.*;

import COM.sydaren.awt.Tree;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.List;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HelpIndexBeanTest {

  @AfterEach
  void close() {
    disposeWindows();
  }

  /** Shows the bean in a frame and waits for its contents tree. */
  static Tree show(HelpIndex bean, String rootTitle) {
    Frame f = new Frame();
    f.add(bean);
    f.setSize(300, 400);
    f.setVisible(true);
    return tree(bean, rootTitle);
  }

  static void enterOnFirstPage(Tree t) {
    // Selection and the Enter key go through two onEdt calls in this order, so the key press acts
    // on the node just selected.
    onEdt(() -> t.select(t.getRoot().childN(1), true));
    onEdt(() -> t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
  }

  @Test
  void appletParametersReachTheBeanAndItsPagesTheHost() throws Exception {
    AwtTesting.Host host = new AwtTesting.Host();
    host.base = getClass().getResource("/COM/sydaren/hi/bean.hi");
    host.parameters.put("index1", "bean.hi");
    // Fields run as in IndexParam: index URL, language URL, options, select URL, initial query,
    // locale; this gives french2.hil, the noindex option, two empty fields and locale fr, checked
    // below.
    host.parameters.put("index2", "bean.hi,french2.hil,noindex,,,fr");
    host.parameters.put("mode", "icon close");
    host.parameters.put("target", "content");
    // Dot-separated red.green.blue, so 255,255,0 is Color.yellow.
    host.parameters.put("selectcolor", "255.255.0");
    host.parameters.put("miniconwindowsize", "300,350");
    HelpIndex bean = new HelpIndex();
    bean.setStub(host);
    bean.init();
    assertEquals(2, bean.getIndexCount());
    assertTrue(bean.getIndex(1).noIndex);
    assertEquals("fr", bean.getIndex(1).Locale.getLanguage());
    assertTrue(bean.isIconMode() && bean.isIconCloseMode());
    assertEquals("content", bean.getTarget());
    assertEquals(Color.yellow, bean.getSelectColor());
    assertEquals(new Dimension(300, 350), bean.getMinIconWindowSize());

    Frame f = new Frame();
    f.add(bean);
    f.setSize(200, 200);
    f.setVisible(true);
    bean.start();
    // start is called only once the frame is visible, and the first index, from index1, must be
    // read before the bean is clicked.
    waitFor("index read", () -> bean.getCurrentIndex().equals("bean.hi"));
    Thread.sleep(200);
    // In icon mode a press on the bean opens a floating frame, which the next lines find by its
    // evaluation title.
    onEdt(() -> bean.dispatchEvent(new java.awt.event.MouseEvent(bean,
        java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false)));
    Window floating = Arrays.stream(Window.getWindows())
        .filter(w -> w instanceof Frame && ((Frame) w).getTitle().startsWith("Hi HelpIndex (Evaluation)"))
        .findFirst().get();
    enterOnFirstPage(tree(floating, "HelpIndex bean"));
    // The host records each shown document as URL, space, target, so the target parameter
    // "content" must come through.
    String page = new URL(host.base, "pages/bean.htm") + " content";
    waitFor("showDocument", () -> host.documents.contains(page));
    // The close part of "icon close" mode shuts the floating window once a page is shown.
    waitFor("closed after page", () -> !floating.isDisplayable());

    onEdt(() -> bean.dispatchEvent(new java.awt.event.MouseEvent(bean,
        java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false)));
    // Any displayable window other than f will do, because the first floating window is no longer
    // displayable by now.
    Window again = Arrays.stream(Window.getWindows()).filter(w -> w.isDisplayable() && w != f).findFirst().get();
    onEdt(bean::destroy);
    assertFalse(again.isDisplayable());
  }

  @Test
  void beanInfoGivesTheEditorsWhoseInitialisationRebuildsTheValue() throws Exception {
    BeanInfo info = Introspector.getBeanInfo(HelpIndex.class);
    assertEquals(HelpIndexCustomizer.class, info.getBeanDescriptor().getCustomizerClass());
    Map<String, Class<?>> editors = new HashMap<>();
    for (PropertyDescriptor pd : info.getPropertyDescriptors())
      if (pd.getPropertyEditorClass() != null) editors.put(pd.getName(), pd.getPropertyEditorClass());
    // Map equality also proves that no other property names an editor.
    assertEquals(Map.of("minIconWindowSize", DimensionEditor.class, "index", IndexEditor.class,
        "indexes", IndexEditor.class, "buttonShapeSquare", ButtonShapeEditor.class), editors);

    PropertyEditor d = new DimensionEditor();
    d.setValue(new Dimension(200, 2000));
    assertEquals("new Dimension(200,2000)", d.getJavaInitializationString());

    PropertyEditor b = new ButtonShapeEditor();
    b.setAsText("Square");
    assertEquals("true", b.getJavaInitializationString());
    b.setAsText("Round");
    assertEquals("false", b.getJavaInitializationString());

    IndexParam p = new IndexParam("bean.hi;UTF-8,french2.hil,sort expanded,,start,frCA");
    PropertyEditor i = new IndexEditor();
    i.setValue(new IndexParam[] { p });
    String init = i.getJavaInitializationString();
    // Each element is written as a constructor call on the parameter's toString, and each is
    // followed by a comma.
    assertEquals("new IndexParam[] { new IndexParam(\"" + p + "\"), }", init);
    // Takes the text between the first and last quote and parses it again; the two toString
    // results must match, so the initialisation string rebuilds the same parameter.
    String rebuilt = init.substring(init.indexOf('"') + 1, init.lastIndexOf('"'));
    assertEquals(p.toString(), new IndexParam(rebuilt).toString());
  }

  @Test
  void indexEditorPanelAddsMovesAndDeletesIndexes() throws Exception {
    IndexEditor editor = new IndexEditor();
    editor.setValue(new IndexParam[] { new IndexParam("a.hi"), new IndexParam("b.hi") });
    Frame f = new Frame();
    Container panel = (Container) editor.getCustomEditor();
    f.add(panel);
    f.pack();
    f.setVisible(true);

    press(panel, "Move Down");
    // After Move Down, b.hi is first, so the two entries have swapped.
    assertEquals("b.hi", ((IndexParam[]) editor.getValue())[0].IndexURL);

    // Add is pressed through invokeLater so that the test thread is not held while the dialog is
    // up and can look the dialog up by its title.
    EventQueue.invokeLater(() -> press(panel, "Add"));
    Dialog add = (Dialog) window("Edit Index Parameter");
    // The dialog's first text field takes the index URL.
    all(add, TextField.class).get(0).setText("c.hi");
    press(add, "OK");
    waitFor("added", () -> ((IndexParam[]) editor.getValue()).length == 3);
    // The new parameter is appended at the end, at position 2.
    assertEquals("c.hi", ((IndexParam[]) editor.getValue())[2].IndexURL);

    EventQueue.invokeLater(() -> press(panel, "Delete"));
    press(window("OK to Delete?"), "Yes");
    waitFor("deleted", () -> ((IndexParam[]) editor.getValue()).length == 2);
    // Items show each parameter's toString; with no locale given the locale is English, which
    // makes the sixth field "en".
    assertEquals(Arrays.asList("b.hi,,,,,en", "a.hi,,,,,en"), Arrays.asList(all(panel, List.class).get(0).getItems()));
  }

  @Test
  void restoredBeanKeepsItsPropertiesAndTellsItsListener() throws Exception {
    HelpIndex bean = new HelpIndex();
    // On a fresh bean the count is 0, so index 0 appends; the index is a class-path name here, not
    // a URL.
    bean.setIndex(0, new IndexParam("COM/sydaren/hi/bean.hi"));
    bean.setTarget("content");
    bean.setMinIconWindowSize(new Dimension(10, 20));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ObjectOutputStream(bytes).writeObject(bean);
    HelpIndex restored = (HelpIndex) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    assertEquals("content", restored.getTarget());
    assertEquals(new Dimension(10, 20), restored.getMinIconWindowSize());
    assertEquals("COM/sydaren/hi/bean.hi", restored.getIndex(0).IndexURL);

    // A one-element array lets the lambda store the event it receives.
    HiEvent[] told = new HiEvent[1];
    restored.addHiListener(e -> told[0] = e);
    // No stub is set, so the page is checked through the HiListener's event, not a host's list of
    // documents.
    restored.start();
    enterOnFirstPage(show(restored, "HelpIndex bean"));
    waitFor("listener told", () -> told[0] != null);
    // The page path is formed from the index's folder, COM/sydaren/hi/, plus pages/bean.htm.
    assertEquals("COM/sydaren/hi/pages/bean.htm", told[0].displayPage);
    assertEquals("content", told[0].displayTarget);
  }

  @Test
  void indexParamReadsOptionsEncodingsAndLocale() {
    // Padding around fields is trimmed, options are matched in any case, and the unknown word
    // bogus is dropped.
    IndexParam p = new IndexParam(" x.hi;UTF-8 , l.hil;ISO-8859-1 , noindex Sort bogus EXPANDED , sel.htm , query , enGB ");
    assertEquals("x.hi", p.IndexURL);
    assertEquals("UTF-8", p.IndexURLCharEncoding);
    assertEquals("l.hil", p.LanguageURL);
    assertEquals("ISO-8859-1", p.LanguageURLCharEncoding);
    assertTrue(p.noIndex && p.Sort && p.Expanded);
    assertFalse(p.noContents || p.Index);
    assertEquals("sel.htm", p.SelectURL);
    assertEquals("query", p.InitialQuery);
    // A four-letter locale field splits into language and country, here en and GB.
    assertEquals(new java.util.Locale("en", "GB"), p.Locale);
    assertEquals(java.util.Locale.ENGLISH, new IndexParam("y.hi").Locale);
    // toString writes options in lower case, each followed by a space, and no padding; parsing
    // that text again gives the same string.
    assertEquals("x.hi;UTF-8,l.hil;ISO-8859-1,noindex sort expanded ,sel.htm,query,enGB", p.toString());
    assertEquals(p.toString(), new IndexParam(p.toString()).toString());
  }

  @Test
  void setIndexAppendsAtTheCountAndRejectsBeyond() {
    HelpIndex bean = new HelpIndex();
    bean.setIndex(0, new IndexParam("a.hi"));
    bean.setIndex(1, new IndexParam("b.hi"));
    bean.setIndex(0, new IndexParam("c.hi"));
    assertEquals(2, bean.getIndexCount());
    assertEquals("c.hi", bean.getIndex(0).IndexURL);
    // Index 2 would append, but 3 lies beyond the count of 2 and throws.
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> bean.setIndex(3, new IndexParam("d.hi")));
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> bean.getIndex(2));
  }

  @Test
  void indexOnlyAndContentsOnlyExcludeEachOther() {
    HelpIndex bean = new HelpIndex();
    java.util.List<String> changes = new ArrayList<>();
    // Records each change event as name=value, in the order fired.
    bean.addPropertyChangeListener(e -> changes.add(e.getPropertyName() + "=" + e.getNewValue()));
    bean.setIndexOnly(true);
    // Turning contents-only on fires its own change first, then clears index-only, which fires
    // indexOnly=false. No contentsOnly event came before this, since it was already false.
    bean.setContentsOnly(true);
    assertFalse(bean.isIndexOnly());
    assertTrue(bean.isContentsOnly());
    bean.setIndexOnly(true);
    assertFalse(bean.isContentsOnly());
    assertEquals(Arrays.asList("indexOnly=true", "contentsOnly=true", "indexOnly=false",
        "indexOnly=true", "contentsOnly=false"), changes);
  }

  @Test
  void withoutLicenceItIsEvaluationAndLimitedToHundredPages() throws Exception {
    HelpIndex bean = new HelpIndex();
    hi engine = new hi(bean);
    // With no licence, licenceLevel gives 4 for "hik".
    assertEquals(4, IndexFile.licenceLevel(engine, "hik"));
    StringBuilder big = new StringBuilder("HI0;2;1;1\n1;Big;1 March 2005\n");
    // Writes 101 page records, p1.htm to p101.htm, one more than the hundred pages the test name
    // allows.
    for (int i = 1; i <= 101; i++)
      big.append("5;").append(i).append(";;p").append(i).append(".htm;Page ").append(i).append('\n');
    InputStream in = new ByteArrayInputStream(big.toString().getBytes("ISO-8859-1"));
    // Reading the oversized index also returns 4.
    assertEquals(4, new IndexFile(engine).ReadIndex("big.hi", null, in, false));
  }

  @Test
  void lastIndexLineWithoutLineBreakIsRead() throws Exception {
    hi engine = new hi(new HelpIndex());
    engine.indexParam = new IndexParam("tail.hi");
    IndexFile index = new IndexFile(engine);
    // The last record has no line break after it and must still be read.
    String text = "HI0;2;1;1\n1;Tail;1 March 2005\n5;1;;p1.htm;Page one\n7;tail;&1;Page one";
    assertEquals(2, index.ReadIndex("tail.hi", null, new ByteArrayInputStream(text.getBytes("ISO-8859-1")), false));
    // The record read without a line break counts as no error.
    assertEquals(0, index.errors);
    index.startEnumeration("tail");
    assertTrue(index.hasMoreElements());
    // Enumerating on "tail" reaches the final record, so that line made it into the index.
    assertEquals("Page one", index.nextElement().getTitle());
  }
}
