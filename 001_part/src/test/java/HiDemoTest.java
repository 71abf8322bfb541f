import static org.junit.jupiter.api.Assertions.*;

import COM.sydaren.awt.Tree;
import COM.sydaren.awt.TreeNode;

import java.awt.Component;
import java.awt.Container;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HiDemoTest {

  HiDemo demo;

  @BeforeEach
  void start() {
    demo = new HiDemo();
    demo.validate();
    demo.setVisible(true);
  }

  @AfterEach
  void close() {
    demo.dispose();
  }

  static void waitFor(String what, BooleanSupplier done) {
    long end = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean()) {
      assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
      try { Thread.sleep(50); } catch (InterruptedException e) { return; }
    }
  }

  static <T> T find(Container c, Class<T> type) {
    for (Component k : c.getComponents()) {
      if (type.isInstance(k) && k.isVisible()) return type.cast(k);
      if (k instanceof Container) {
        T t = find((Container) k, type);
        if (t != null) return t;
      }
    }
    return null;
  }

  Tree tree(String rootTitle) {
    waitFor("tree " + rootTitle, () -> {
      Tree t = find(demo.hi, Tree.class);
      return t != null && t.getRoot() != null && rootTitle.equals(t.getRoot().Title);
    });
    return find(demo.hi, Tree.class);
  }

  @Test
  void readsHidemoIndexFromClassPathIntoContentsTree() {
    TreeNode root = tree("HiDemo help").getRoot();
    assertEquals("Welcome", root.childN(1).Title);
    TreeNode using = root.childN(2);
    assertEquals("Using the demo", using.Title);
    assertEquals(3, using.numKids());
    assertEquals("The menus", using.childN(1).Title);
    assertEquals("pages/menus.htm", using.childN(1).getURL());
  }
}
