package COM.sydaren.awt;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class TreeNode {
  // Colours for lines and scribbles:

  static Color LineColour = Color.gray;
  static Color ScribeColour = Color.black;;

  public static Color getLineColour(){ return LineColour; }
  public static Color getScribeColour(){ return ScribeColour; }

  // Data public to the whole package:

  public transient int Number;
  public transient BaseURL BaseURL;
  public transient String url;
  public transient boolean urlHasAnchor;
  public transient short TargetNo;
  public transient String Title;
  public transient TreeNode parent;
  public transient String IconURL;
  public transient String Tip;

  // Data private to this class ...

  private transient Vector kids = new Vector();
  transient boolean hasKids;
  transient Tree ourTree;
  public transient Image Icon;
  private transient String lowerText;
  /**
   * 1-based position among the parent's kids; -1 until added.
   */
  public transient int childNo = -1;
  private transient boolean isAbsolute;

  // Expansion flag:

  public transient boolean expanded = true;
  transient boolean selected;

  // Position information:

  private transient int leftX;
  private transient int selX;
  transient int bottomY;
  private transient int textX;
  private transient int textY;
  private transient int parentKidsY;
  private transient int boxY;
  private transient int TextWidth;
  transient int kidsY;

  // Use the Root or Line Fonts?

  private transient boolean usingRootFont;

  // Useful numbers:

  private static final short SHADOW_SIZE = 5;

  public TreeNode(int Number, BaseURL BaseURL, String Title, String url,
      TreeNode parent, short TargetNo, String IconURL) {
    this.Number = Number;
    this.BaseURL = BaseURL;
    this.Title = Title;
    this.url = url;
    if (this.url != null)
      urlHasAnchor = this.url.lastIndexOf('#') != -1;
    this.parent = parent;
    // The root and its direct children use the root font; deeper nodes use the line font.
    if (this.parent == null || this.parent.parent == null)
      usingRootFont = true;
    this.TargetNo = TargetNo;
    this.IconURL = IconURL;
  }

  //
  // Is this node expanded?
  //
  public boolean isExpanded() {
    return expanded;
  }

  //
  // Determine our position in the world when the tree layouts:
  //
  int LayoutTree(Graphics g, int move_leftX, int bottomY) {
    //
    // Is this the root node, an expanded branch with kids
    // and no parent?
    //
    boolean isRoot = parent == null && hasKids && expanded;

    // We record the basic indentation:

    leftX = move_leftX;

    // Our basic height line:

    this.bottomY = bottomY;
    ourTree.lines++;
    int internalLineHeight = this.ourTree.lineHeight - 2;
    int internalDescent = this.ourTree.fontDescent;
    int BoxSize = this.ourTree.boxSize;

    // Our text vertical position:

    textY = this.bottomY - internalDescent - (internalLineHeight - this.ourTree.fontHeight) / 2;

    // Bottom of this line so far, pushed down later by icon and text:

    kidsY = textY + internalDescent + 2;
    boxY = textY - BoxSize;

    // Take over where our parent's kid line ended and move it on to us:

    parentKidsY = 0;
    if (parent != null) {
      parentKidsY = parent.kidsY;
      // Pass the connector start to the next sibling, which draws from here: below our text if we
      // have kids, else from the middle of our box.
      parent.kidsY = hasKids ? textY + 1 : boxY + BoxSize / 2;
    }

    // Selectable area starts after the expander box:

    selX = leftX;
    // The root draws no expander box, so its text starts at leftX.
    if (!isRoot)
      selX += 5 + BoxSize;
    this.textX = selX;

    // Our icon:

    int E = -1;
    int E2 = -1;

    // Locate out icon from the appropriate source:

    if (Icon == null) {
      if (ourTree.IconSet != null) {
        E = ourTree.IconSet.getWidth(ourTree);
        E2 = ourTree.IconSet.getHeight(ourTree);
        // The icon sheet holds four icons side by side, so one icon is a quarter of its width,
        // e.g. 64 wide gives 16; -1 means the size is not yet known.
        if (E != -1)
          E = E / 4;
      }
    } else {
      E = Icon.getWidth(ourTree);
      E2 = Icon.getHeight(ourTree);
    }

    // Only make room for the icon when its size is known:

    if (E != -1 && E2 != -1) {

      // Our vertical position for the icon:

      int iconY = this.bottomY - (internalLineHeight + E2) / 2;

      // Keep the icon level with the text if it would be above it:

      if (iconY + E2 < textY)
        iconY = textY - E2;

      // Text starts after the icon and the line
      // extends below the icon:

      this.textX = selX + E + 4;
      if (iconY + E2 + 2 > kidsY)
        kidsY = iconY + E2 + 2;
    }

    // Our position (and hence tree's) max X position:

    int W = this.textX;
    if (Title != null) {
      // Measured in the font that paint uses for this node.
      TextWidth = g.getFontMetrics(usingRootFont ? ourTree.rootFont : ourTree.lineFont).stringWidth(Title);
      W += TextWidth + 2;

      // Maximum position of the bottom this (sub)tree, taking
      // into account our descender:

      if (textY + internalDescent + 1 > kidsY)
        kidsY = textY + internalDescent + 1;
    }

    // Keep global track of current X position:

    if (W > this.ourTree.maxWidth)
      this.ourTree.maxWidth = W;

    // Tot up kids:

    if (hasKids && expanded) {
      Enumeration e = children();
      int NewLeftX = leftX;

      // And the kids are indented, unless we're the root:

      if (!isRoot)
        NewLeftX += BoxSize;
      for (; e.hasMoreElements();) {
        TreeNode tn = (TreeNode) e.nextElement();

        // Layout starts at the left with one line below
        // previous node:

        bottomY = tn.LayoutTree(g, NewLeftX, bottomY + this.ourTree.lineHeight);
      }
    }
    return bottomY;
  }

  //
  // Add a node to a tree:
  //
  void addToTree(Tree Tree, Image ImageData) {
    this.ourTree = Tree;
    Icon = ImageData;
    // isAbsolute is only used to pick a sheet cell, so it is only needed when there is no own
    // icon.
    if (Icon == null && url != null)
      isAbsolute = isAbsoluteURL(url);
  }

  //
  // Paint this node and its expanded kids:
  //
  void paint(Graphics g) {
    g.setFont(usingRootFont ? ourTree.rootFont : ourTree.lineFont);

    // Cache lots of useful numbers:

    boolean isRoot = parent == null && hasKids && expanded;
    int LineHeight_ = this.ourTree.lineHeight;
    int BoxSize = this.ourTree.boxSize;
    int LineHeight = LineHeight_ - 2;
    int FontHeight = this.ourTree.fontHeight;
    boolean Pisroot = false;
    if (parent != null)
      Pisroot = parent.parent == null;

    // Halved boxsize:

    int bhs = BoxSize / 2;

    // Only paint if visible:

    boolean draw = this.ourTree.paintLine >= this.ourTree.firstPaintLine
        && this.ourTree.paintLine <= this.ourTree.firstPaintLine + this.ourTree.linesToShow;
    // Only the old and new selections are repainted when just the selection moved.
    if (this.ourTree.justSelPaint)
      draw = (this == this.ourTree.prevSelNode)
          || (this == this.ourTree.getSelectedNode());
    g.setColor(LineColour);

    // The horizontal position to draw the expander and line
    // joiners:

    int ex = leftX + bhs;
    if (!isRoot) {

      // Line to kids:

      if (hasKids) {
        if (parentKidsY != 0) {
          g.drawLine(ex, parentKidsY, ex, boxY - 2);
          // Kids of the root get a two-pixel connector line.
          if (Pisroot) {
            g.drawLine(ex + 1, parentKidsY, ex + 1, boxY - 2);
          }
        }

        // Expander box:

        if (draw)
          g.drawImage(expanded ? ourTree.ExpandedImage : ourTree.CollapsedImage, leftX,
              boxY, null);
      } else {

        // Line to sub term:

        int parentTop = parentKidsY != 0 ? parentKidsY : bottomY - LineHeight_;
        g.drawLine(ex, parentTop, ex, boxY + bhs);
        if (Pisroot) {
          g.drawLine(ex + 1, parentTop, ex + 1, boxY + bhs);
        }

        // Tick for sub term:

        if (draw)
          g.drawLine(ex, boxY + bhs, leftX + BoxSize + 1, boxY + bhs);
      }
    }

    // Draw icon:

    if (draw) {

      // Load icon from correct source:

      if (Icon == null) {
        if (ourTree.IconSet != null) {

          // Probe the icon sheet:

          int w = ourTree.IconSet.getWidth(ourTree);
          int h = ourTree.IconSet.getHeight(ourTree);

          // Icon present and width and height known?

          if (w != -1 && h != -1) {

            // Width of one icon on the sheet:

            int cellW = w / 4;

            // But, don't let a single line be higher
            // than tree height:

            this.ourTree.checkHeight(h);

            // Top line of icon, aligned to upper half
            // of term:

            int IconY = bottomY - (LineHeight + h) / 2;

            // Shove the icon down to be level with the
            // text if it originally was above:

            if (IconY + h < textY)
              IconY = textY - h;

            // Icon position on sheet:

            int iconType;
            // Sheet cells from the left: 0 collapsed branch, 1 expanded branch, 2 leaf, 3 leaf
            // whose url is absolute.
            if (hasKids)
              iconType = expanded ? 1 : 0;

              // No kids, not extern:

            else
              iconType = isAbsolute ? 3 : 2;

            // To ensure we clip icon sheet to just
            // the wanted display:

            Shape c = g.getClip();

            // Clip, draw then restore:

            g.clipRect(selX, IconY, cellW, h);
            // Shifting the whole sheet left by iconType cells moves the wanted cell under the
            // clip, e.g. cellW 16 and iconType 3 draws the sheet at selX - 48.
            g.drawImage(ourTree.IconSet, selX - (iconType * cellW), IconY, ourTree);
            // Restore the clip, or all later drawing, including the kids, would be confined to
            // this icon cell.
            g.setClip(c);
          } else {
            // Size unknown: the whole sheet is drawn unclipped for now.
            g.drawImage(ourTree.IconSet, selX, bottomY - LineHeight, ourTree);
          }
        }

        // Not default icons but personal one:

      } else {

        // Probe the icon:

        int w = Icon.getWidth(ourTree);
        int h = Icon.getHeight(ourTree);

        // Icon present and width and height known?

        if (w != -1 && h != -1) {

          // But, don't let a single line be higher
          // than tree height:

          this.ourTree.checkHeight(h);

          // Top line of icon, aligned to upper half
          // of term:

          int IconY = bottomY - (LineHeight + h) / 2;

          // Shove the icon down to be level with the
          // text if it originally was above:

          if (IconY + h < textY)
            IconY = textY - h;

          // Draw icon:

          g.drawImage(Icon, selX, IconY, ourTree);
        } else {
          g.drawImage(Icon, selX, bottomY - LineHeight, ourTree);
        }
      }

      //
      // Text of term:
      //
      // Draw item selected or focused:

      if (Title != null) {
        int x = textX - 2;
        int y = textY - FontHeight + this.ourTree.fontDescent;
        if (selected) {

          //
          // Focused:
          //
          // We use non-XOR drawing to draw selections when
          // the tree has the focus:
          //

          if (this.ourTree.hasFocus) {
            g.setColor(this.ourTree.getSelectedColour());
            g.fillRect(x, y, TextWidth + 3, FontHeight);
          } else {

            // A thin border around the selected term and
            // more background to support difference from
            // focused item.

            g.setColor(this.ourTree.getSelectedColour());
            g.drawRect(x, y, TextWidth + 3 - 1, FontHeight - 1);
            g.setColor(this.ourTree.getBackground());
            g.fillRect(x + 1, y + 1, TextWidth + 3 - 2, FontHeight - 2);
          }

          //
          // Unselected:
          //

        } else {
          g.setColor(this.ourTree.getBackground());
          g.fillRect(x, y, TextWidth + 3, FontHeight);
        }

        // Paint the string:

        g.setColor(this.ourTree.getForeground());
        g.drawString(Title, textX, textY);
      }
    }
    // Counted for every node visited, drawn or not, so the count matches the line number against
    // firstPaintLine.
    this.ourTree.paintLine++;

    // Draw kids:

    if (hasKids && expanded) {
      for (Enumeration e = children(); e.hasMoreElements();) {
        TreeNode tn = (TreeNode) e.nextElement();
        tn.paint(g);
      }
    }
  }

  //
  // Expand a particular node:
  //
  public void expand(boolean expand) {
    boolean oldstate = expanded;
    expanded = expand;

    // Update the picture if we changed state only:

    if (hasKids && oldstate != expanded) {
      // Collapsing closes the whole subtree, not just this node; if anything inside was selected,
      // the selection moves here so it stays visible.
      if (oldstate) {

        // To avoid a nasty case of having a selected
        // node which is no longer on the screen,
        // we ensure that collapsing a term removes
        // any selection from those below.

        if (carefulKidCollapse())
          this.ourTree.select(this, true);
      }

      // Repaint from our line downwards if laid out,
      // otherwise everything:

      if (this.ourTree.laidout) {
        int FontHeight = this.ourTree.lineHeight;
        // Top of our line in screen terms, e.g. bottomY 100, lineHeight 20, firstLine 2 gives 80 -
        // 40 = 40; clamped to 0 if scrolled above.
        int RepaintTop = (bottomY - FontHeight) - this.ourTree.firstLine * FontHeight;
        if (RepaintTop < 0)
          RepaintTop = 0;
        this.ourTree.repaint(0, RepaintTop, this.ourTree.UsableWidth,
            this.ourTree.UsableHeight - RepaintTop);
      } else {
        this.ourTree.repaint();
      }

      // We want to paint from the top, not just the
      // changed parts:

      this.ourTree.laidout = false;
      this.ourTree.justSelPaint = false;
    }
  }

  //
  // Traverse down the (sub)tree by a given number
  // of steps. Zero steps points back to yourself.
  // One step means move to the next term at the
  // same level in the expanded tree (including sub-trees).
  // Minus one means move to the prior sibling.
  //
  public TreeNode traverse(int Step, boolean GoingDown, boolean ignoreExpanded) {

    // Zero steps means you stay here:

    if (Step == 0)
      return this;

    // Moving forward:

    if (Step > 0) {

      // Going down because we have a child, but not
      // if specified:

      if (hasKids && (ignoreExpanded || expanded) && GoingDown)
        return childN(1).traverse(Step - 1, true, ignoreExpanded);

      // No parent means last of kids of this node:

      if (parent == null)
        return lastDescendant(ignoreExpanded);

      // Move to below-next sibling if available. If
      // we don't have a next sibling, but are
      // now the last child, we move up to grand parent
      // and ask him to do the traversal relative to
      // himself:

      int NK = parent.numKids();
      // childNo is 1-based, so below the kid count a next sibling exists.
      if (childNo < NK)
        return parent.childN(childNo + 1).traverse(Step - 1, true, ignoreExpanded);

      // We're the last child and asked weren't told to
      // go down, so ask parent to handle the move:

      return parent.traverse(Step, false, ignoreExpanded);

      // Moving backwards:

    } else {

      // We're the root, so we stay where we are, whatever
      // the amount of steps:

      if (parent == null)
        return this;

      // Our calling job and continuing from parent:

      if (childNo == 1)
        return parent.traverse(Step + 1, true, ignoreExpanded);

      // Asking our prior sibling to do the job. His
      // lastDescendant code will, of course, take into
      // account that we might have sub-terms:

      return parent.childN(childNo - 1).lastDescendant(ignoreExpanded).traverse(Step + 1,
          true, ignoreExpanded);
    }
  }

  //
  // Default simple expand all:
  //
  public void expandAll() {
    if (hasKids) {
      expand(true);
      for (Enumeration e = children(); e.hasMoreElements();) {
        TreeNode tn = (TreeNode) e.nextElement();
        tn.expandAll();
      }
    }
  }

  //
  // Walk hierarchy and return true if there are any
  // selected items:
  //
  private boolean carefulKidCollapse() {
    boolean foundSelected = selected;
    // Every descendant, leaves included, is left collapsed, so re-expanding shows only the direct
    // kids.
    expanded = false;
    for (Enumeration e = children(); e.hasMoreElements();) {
      TreeNode tn = (TreeNode) e.nextElement();
      if (tn.carefulKidCollapse())
        foundSelected = true;
    }
    return foundSelected;
  }

  //
  // Is a URL absolute (contains a ":")?
  //
  public static boolean isAbsoluteURL(String url) {
    int L = url.length();
    for (short i = 0; i < L; i++) {
      char C = url.charAt(i);

      // Found at least one ":" after only letters:

      if (C == ':')
        return true;

      // Stop search on any non-letter because if we've not
      // found a ":" before it, this isn't a scheme:

      if ((C < 'a' || C > 'z') && (C < 'A' || C > 'Z'))
        break;
    }

    // No ":" after a leading run of letters:

    return false;
  }

  //
  // Select or deselect this node:
  //
  public void select(boolean z) {
    ourTree.select(this, z);
  }

  //
  // Process possible mouse click at position indicated:
  //
  boolean processClick(int x, int y, int clicks) {

    // Is it on our line?

    if (y < bottomY && y >= bottomY - this.ourTree.lineHeight) {

      // Is it on the text or icon?

      if (x >= selX) {

        // Previous selection?

        boolean was = this.selected;
        this.ourTree.select(this, true);
        this.ourTree.requestFocus();

        // Double click does something:

        if (clicks == 2) {
          this.ourTree.doubleClick(this);

          // Icon clicked, or we were already selected:

        } else if (hasKids) {
          // A click on the icon, or on the text of an already selected node, toggles expansion;
          // double clicks never toggle.
          if (was || x < textX)
            expand(!expanded);
        }
        return true;

        // On the expander box:

      } else if (hasKids && x >= leftX) {
        expand(!expanded);
        return true;
      }
      // Any click on our line is consumed, even left of the box, so no other node is asked.
      return true;

      // Else, call all the kids unless collapsed:

    } else if (hasKids && expanded) {
      for (Enumeration e = children(); e.hasMoreElements();) {
        TreeNode tn = (TreeNode) e.nextElement();
        if (tn.processClick(x, y, clicks))
          return true;
      }
    }
    return false;
  }

  //
  // Process possible mouse movement at the position indicated
  //
  boolean processMove(int x, int y) {

    // Is it on our line?

    if (y < bottomY && y >= bottomY - this.ourTree.lineHeight) {

      // Only when it's on our icon or text
      // do we process this, otherwise stop it:

      if (x >= selX && Tip != null) {
        synchronized (ourTree) {
          if (this.ourTree.tipNode == null) {
            this.ourTree.tipNode = this;
            if (this.ourTree.tipThread == null) {
              this.ourTree.tipThread = new Thread(ourTree);
              this.ourTree.tipThread.start();
            }

            //
            // else, a new tip must always
            // be drawn after erasing the old.
            //

          } else if (this.ourTree.tipNode != this) {
            // Another node's tip is showing: stop the waiting thread and draw this tip at once.
            if (this.ourTree.tipThread != null) {
              this.ourTree.tipThread.interrupt();
            }
            this.ourTree.tipNode = this;
            this.drawTip(null);
          }
        }

        //
        // Leaving our tip region:
        //

      } else {
        // On our line but outside the text, or with no tip: hide any tip.
        this.ourTree.stopTip();
      }
      return true;

      // Not on our line, so try the kids
      // unless we're collapsed:

    } else if (hasKids && expanded) {
      for (Enumeration e = children(); e.hasMoreElements();) {
        TreeNode tn = (TreeNode) e.nextElement();
        if (tn.processMove(x, y))
          return true;
      }
    }
    return false;
  }

  //
  // Return number of kids:
  //
  public int numKids() {
    return hasKids ? kids.size() : 0;
  }

  //
  // Enumerate our kids:
  //
  public synchronized Enumeration children() {
    return kids.elements();
  }

  //
  // Given a 1-n index, return the appropriate child:
  //
  public TreeNode childN(int n) {
    // Index is 1-based; out of range or no kids gives null.
    if (hasKids && n > 0 && n <= kids.size())
      return (TreeNode) kids.elementAt(n - 1);
    else
      return null;
  }

  //
  // Add a given node as a child of us
  //
  public void addChild(TreeNode Child, boolean alphaSort) {
    hasKids = true;
    int i;
    int nk = numKids();
    boolean pos = false;

    // Only do alphabetical sorting when asked to:

    if (alphaSort && hasKids) {

      // Pointer to title field if any, else, remember that
      // we've failed:

      if (Child.Title != null) {
        // Lower-cased titles are cached in lowerText, so each title is lowered at most once.
        String modTitle = Child.lowerText;
        if (modTitle == null) {
          modTitle = Child.Title.toLowerCase();
          Child.lowerText = modTitle;
        }

        // Run through list of kids adding term in
        // alphabetic order:

        for (i = 1; i <= nk; i++) {
          TreeNode tn = childN(i);
          if (pos) {
            // Kids after the insertion point shift down one place and are renumbered to their new
            // 1-based index.
            tn.childNo = i;
          } else {

            // We hit sub-tree node without any title:

            if (tn.Title == null) {
              // An untitled kid ends the sorted run; the new child is then appended at the end.
              break;

            } else {
              String LowerTitle = tn.lowerText;
              if (LowerTitle == null) {
                LowerTitle = tn.Title.toLowerCase();
                tn.lowerText = LowerTitle;
              }

              // Is the new term before the current?

              if (modTitle.compareTo(LowerTitle) < 0) {
                try {
                  kids.insertElementAt(Child, i - 1);
                } catch (ArrayIndexOutOfBoundsException e) {
                  break;
                }
                pos = true;
                // The list grew by one, so the loop must reach the last shifted kid.
                nk++;

                // Promote current term:

                Child.childNo = i;
              }
            }
          }
        }
      }
    }

    // Unsorted method - added at end:

    if (!pos) {
      kids.addElement(Child);
      Child.childNo = kids.size();
    }
  }

  //
  // Return the last item in the (sub)tree which corresponds
  // to our children:
  //
  TreeNode lastDescendant(boolean ignoreExpanded) {
    if (hasKids && (expanded || ignoreExpanded))
      return ((TreeNode) kids.elementAt(kids.size() - 1))
          .lastDescendant(ignoreExpanded);
    else
      return this;
  }

  //
  // Draw / erase description of node
  //
  void drawTip(Graphics given) {

    // Pull off any previous tips:

    this.ourTree.undrawTip();

    // Do we have a tip for this term?

    if (Tip == null)
      return;

    // Do we have a graphics object or do we
    // need to ask for one:

    boolean endg = false;
    Graphics g;
    if (given == null) {
      g = this.ourTree.getTranslatedGraphics();
      if (g == null)
        return;
      endg = true;
    } else {
      g = given;
    }
    g.setFont(this.ourTree.lineFont);
    FontMetrics fm = g.getFontMetrics();

    // Cache width of space:

    if (this.ourTree.linefontspacewidth == 0) {
      this.ourTree.linefontspacewidth = fm.stringWidth(" ");
    }

    // Find area to show in:

    int right = this.ourTree.UsableWidth - 5;
    int left = right / 3;
    int preferred = 2 * right / 3;
    boolean first = true;

    // Have we got to leave left side:

    if (textX + TextWidth < preferred) {
      left = textX + TextWidth + 7;
      first = false;
    }
    int x = left;
    int xwidth = left;
    Vector v = new Vector(this.ourTree.lines);
    if (v == null)
      return;
    String whites = " \t\n\r";
    String l = "";
    StringTokenizer st = new StringTokenizer(Tip, whites, true);

    while (st != null && st.hasMoreTokens()) {

      // Assemble by words:

      String Wd = st.nextToken();

      // Is it one of our word breaks?

      if (Wd.length() == 1) {
        char wdc = Wd.charAt(0);
        if (whites.indexOf(wdc) != -1) {
          if (wdc == '\r' || wdc == '\n') {
            if (x > xwidth)
              xwidth = x;
            v.addElement(l);
            l = "";
            x = left;
          }
          continue;
        }
      }

      // Adjust to offset by space

      int w = fm.stringWidth(Wd) + this.ourTree.linefontspacewidth;
      // x > left keeps an over-wide word on a line of its own instead of emitting an empty line.
      if (x + w > right && x > left) {
        if (x > xwidth)
          xwidth = x;
        v.addElement(l);
        l = "";
        x = left;
      }
      // Each word carries a trailing space, counted in w; the widest line's extra space is removed
      // below.
      l += Wd + " ";
      x += w;
    }
    if (l.length() > 0) {
      if (x > xwidth)
        xwidth = x;
      v.addElement(l);
    }

    // Drop the trailing space from the widest line:

    xwidth -= this.ourTree.linefontspacewidth;

    // Too wide: move the tip back to the left.

    if (xwidth > right) {
      // Move the tip left by its overshoot plus 5, e.g. right 295, xwidth 320, left 100 gives 70;
      // never further left than 2.
      left = (right - xwidth) + left - 5;
      if (left < 2) {
        left = 2;
      } else {
        xwidth = right;
      }

      // At the default position: move next to the
      // text if it fits there:

    } else if (first) {
      int w = xwidth - left;
      if (textX + TextWidth + w + 5 < right) {
        left = textX + TextWidth + 5;
        xwidth = left + w;
      }
    }

    // Text Y position, screen relative:

    int ty = textY - this.ourTree.fontHeight + this.ourTree.fontDescent;
    int y = ty;
    int ysize = 2 + v.size() * this.ourTree.linefontsize;
    int Top = this.ourTree.UsableHeight - 5;
    // ty becomes screen relative by removing the scroll, while y stays in tree coordinates.
    ty -= this.ourTree.firstLine * this.ourTree.lineHeight;
    if (ty + ysize > Top) {
      int ydiff = ty + ysize - Top;
      y -= ydiff;
      ty -= ydiff;
      if (ty < 2)
        y -= ty - 2;
    }

    // Mark the original term:

    if (Title != null && left > textX) {
      g.setColor(Color.lightGray);
      g.drawRect(textX - 2, textY - this.ourTree.fontHeight + this.ourTree.fontDescent,
          TextWidth + 2, this.ourTree.fontHeight - 1);
    }

    // Tip surround:

    g.setColor(Color.gray);
    g.drawRect(left - 4, y - 1, 6 + xwidth - left, 3 + ysize);
    g.setColor(this.ourTree.tipBgColour);
    g.fillRect(left - 3, y, 5 + xwidth - left, 2 + ysize);
    g.setColor(this.ourTree.getForeground());
    int ty2 = y + this.ourTree.fontHeight - this.ourTree.fontDescent;
    for (Enumeration e = v.elements(); e.hasMoreElements();) {
      String s = (String) e.nextElement();
      g.drawString(s, left, ty2);
      ty2 += this.ourTree.linefontsize;
    }

    //
    // Drop shadow:
    //
    // Bottom first:
    //

    // Shadow colour:

    g.setColor(Color.black);
    ty2 = y + 2 + ysize;

    // Total right edge:

    int xc = xwidth - left + 6;
    int winx3 = left - 3;
    // Diagonal strokes every second pixel give a chequered shadow under the bottom edge.
    for (int i = 0; i < xc; i += 2)
      g.drawLine(i + winx3, ty2, i + winx3 + SHADOW_SIZE - 1, ty2 + SHADOW_SIZE - 1);

    // The corner and right edge:

    int hd = 4 + ysize;
    int spp = xc % 2 + hd % 2;
    int winy2 = y - 1;
    int winx22 = xwidth + 2;

    // Which pixel to start on to give
    // chequerboard:

    int lsp = spp % 2;
    for (int i = lsp; i < hd; i += 2)
      g.drawLine(winx22, i + winy2, winx22 + SHADOW_SIZE - 1, i + winy2 + SHADOW_SIZE
          - 1);

    // Tip surround:

    g.setColor(Color.gray);
    // Redrawn so the shadow strokes do not cover the border.
    g.drawRect(left - 4, y - 1, 6 + xwidth - left, 3 + ysize);

    // Record our top left corner, once relative to original
    // place in the tree.

    this.ourTree.tipRectLT.x = left - 4;
    this.ourTree.tipRectLT.y = y - 1;

    // The lower right corner including drop shadow:

    this.ourTree.tipRectBR.x = winx22 + SHADOW_SIZE;
    this.ourTree.tipRectBR.y = ty2 + SHADOW_SIZE;
    this.ourTree.prevTipNode = this;
    // Dispose only a Graphics we obtained ourselves, never the caller's.
    if (endg)
      g.dispose();
  }

  //
  // Undraw our tip indication:
  //
  void undrawTipIndicator(Graphics g) {
    int ty = textY - this.ourTree.fontHeight + this.ourTree.fontDescent;
    g.setColor(selected ? this.ourTree.getSelectedColour() : this.ourTree
        .getBackground());
    // Same rectangle as the tip mark, painted over in the colour underneath it.
    g.drawRect(textX - 2, ty, TextWidth + 2, this.ourTree.fontHeight - 1);
  }

  //
  // Return the full URL, prefixed by the base URL if any:
  //
  public String getURL() {
    if (url == null)
      return null;
    if (BaseURL == null)
      return url;
    // Link is prefixed as is, with no separator added.
    return BaseURL.Link + url;
  }

  //
  // Do we have any kids?
  //
  public boolean hasKids() {
    return hasKids;
  }
}
