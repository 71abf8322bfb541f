import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.image.ImageObserver;

/**
* The <b>PHDTreePanel</b> class is a descendant of Panel that displays and
* manages the hierarchical tree contents. It manages most of the aspects of
* the hierarchical tree data structure.
*
* @version 1.0.13
* @see PHDTreeNode
*/
public class PHDTreePanel extends Panel implements ImageObserver, Runnable {

private static String _Version = "1.0.13";

// Constant values used to set up the pane
public static final int LEADING = 2;    // Additional gap between rows
public static final int IMAGEINC = 4;   // Gap between buttons/button & label
public static final int MINBOX = 5;     // Minimum expand/collapse box size
public static final int X_INC = 2;      // Amount of indent

public boolean ShowTips = true;         // Tips are off if this isn't set!

// Components and associated values
private Component NextTab;              // Next component to use TAB
Color selectedColour = Color.green;     // Colour to use for title background
Color tipBgColour = new Color(239,255,255); // Colour for background of tips
PHDTreeNode selectedNode;               // Currently selected node
Image IconSet;                          // The icons to display in titles
PHDTreeNode tipNode;                    // The node whose tip is displayed
PHDTreeNode prevTipNode;                // The last node whose tip was displayed
Thread tipThread;                       // The thread that shows and hides the tip
Point tipRectLT = new Point(0,0);       // Left-Top of tip box
Point tipRectBR = new Point(0,0);       // Bottom right of tip box
private boolean NoTips = true;
private boolean sort;

// If this is set to true, rather than an ellipse an _outline_ square is
// drawn around the collapse/expand button
private boolean ButtonShapeSquare;

// Scrollbar values are set differently before JDK 1.1, so remember
// which kind of JDK we are running under.
private boolean isJDK11plus;

// Values to do with our scrolling
private boolean vbarWanted = true;        // scrolling enabled
private Scrollbar vbar;                   // scrollbar
private boolean vbarVisible;              // really visible
private int vbarWidth;                    // width of it
int UsableWidth;                          // usable area
int UsableHeight;
Font lineFont;                            // Font to use
Font rootFont;                            // Font for root (the general default)
int fontHeight;
int fontDescent;                          // Room below text
int lineHeight = LEADING;                 // Height of a line in pixels
boolean lineHeightSet;                    // true if lineHeight is final
int boxSize;                              // Size of the expand/collapse box
private int prevBoxSize = -1;             // Previous size of box
int lines;                                // Number of lines in tree
int maxWidth;                             // widest line width
private int firstX;                       // scrolled width
int firstLine;                            // Line that is at top of panel
private int linesOnPanel=-1;              // lines visible on the panel
private PHDTreeNode root;                 // Root node of the tree
boolean laidout;                          // Is tree laid out?
boolean justSelPaint;                     // paint _just_ because sel changed
PHDTreeNode prevSelNode;                  // previously selected node
int paintLine;                            // line that is painted
int firstPaintLine;
int linesToShow;                          // num lines being shown with scroll

// Images for use on collapsed and expanded nodes
Image CollapsedImage;                     // Collapsed button image
Image ExpandedImage;                      // Expanded button image

// instance variables used to layout.
int linefontsize;                         // height of the font
int linefontspacewidth;                   // width of a space
PHDTreeNode lowest;                       // Selection before the last move

public boolean mouseMove(Event E, int x, int y) {
    // Hover tracking is skipped until some node or the root has a tip.
    if (!NoTips && x < UsableWidth && y < UsableHeight) {
        // Convert panel coordinates to tree coordinates. With firstLine 3, lineHeight 16 and y 10,
        // treeY is 58.
        int treeX = x + firstX;
        int treeY = y + firstLine*lineHeight;
        if (getRoot().processMove(treeX, treeY)) return(true);
        stopTip();
    }
    return(super.mouseMove(E, x, y));        // Call superclass
}

/**
* setNextTab - Sets the next component to use TAB key
* <P>
* Use this method to shift focus in response to the TAB key.
* @param Comp The next component in the order
*/
public void setNextTab(Component Comp) {
NextTab = Comp;
}

/**
* Sets up or hides and shows the scrollbars
* <P>
* Decide if scrollbar should be there or not and set it up or go away.
*/
private void SetScrollbars() {
// Layout holds the tree lock when it calls reshape, so the scrollbars are set under that lock
// alone: the event thread and a thread reading an index then cannot deadlock.
synchronized (getTreeLock()) {
Dimension size;
boolean areWeOK;
boolean scrollChanged;
boolean needVscroll;

    // Add the scrollbar once to measure its width, then remove it again
    // if it isn't meant to be showing.
    if (vbarWanted && vbarWidth == 0) {
        add("East",vbar);               // Add it in so we can get it's width
        layout();
        vbarWidth = vbar.size().width;
        if (!vbarVisible) remove(vbar);
        }
    size = size();
    UsableWidth = size.width;
    UsableHeight = size.height;
    // Calculate how many lines etc.
    linesOnPanel = UsableHeight / lineHeight;
    areWeOK = true;
    if (lines > linesOnPanel) areWeOK = false;        // Need a vertical bar
    if (UsableWidth < maxWidth) areWeOK = false;      // Too wide for the panel
    if (areWeOK) {
        scrollChanged = false;
        if (vbarVisible) {       // If a scrollbar is shown, remove it
            scrollChanged = vbarVisible;
            remove(vbar);
            vbarVisible = false;
            }
        if (scrollChanged) {
            firstLine = 0;
            firstX = 0;
            layout();
            repaint();
            }
        }

    needVscroll = areWeOK = false;
    if (lines <= linesOnPanel) needVscroll = false; // Need a vertical scrollbar
    else if (vbarWanted) {
        needVscroll = true;
        // Only a shown bar takes room from the usable width; the clip in paint depends on this.
        UsableWidth -= vbarWidth;        // Take the width off the width
        areWeOK = UsableWidth >= maxWidth;  // Still fits the width
        }
    scrollChanged = false;
    if (needVscroll) {
        if (!vbarVisible) {
            add("East", vbar);
            vbarVisible = true;
            scrollChanged = true;
            }
        }
    else {
        if (vbarVisible) {
            remove(vbar);
            vbarVisible = false;
            scrollChanged = true;
        }
    }
    if (scrollChanged) {
        layout();
        repaint();
    }
    int prevFirstLine = firstLine;
    int prevFirstX = firstX;
    // Clamp the top line so the last page stays full. With 50 lines and 20 on the panel, firstLine
    // is at most 30; with fewer lines than the panel holds it ends at 0.
    if (firstLine + linesOnPanel > lines) {
        firstLine = lines - linesOnPanel;
    }
    if (firstLine < 0) firstLine = 0;
    if (firstX + UsableWidth > maxWidth) {
        firstX = maxWidth - UsableWidth;
    }
    if (firstX < 0) firstX = 0;
    // The older scrollbar takes the largest top line as its maximum, while JDK 1.1 takes the total
    // line count. With 50 lines and 20 on the panel, both allow top lines 0 to 30.
    if (vbarVisible) {
        if (isJDK11plus)
            vbar.setValues(firstLine,linesOnPanel,0,lines);
        else
            vbar.setValues(firstLine,linesOnPanel-1,0,lines-linesOnPanel);
    }
    // A change of bar already repainted the panel, so repaint here only when the scroll position
    // moved.
    if (!scrollChanged && (firstLine != prevFirstLine || prevFirstX != firstX))
        repaint();
}// synchronized (getTreeLock())
}

/**
* set the node for which to show a tip after a while
* <P>
* @param node The node to show the tip, if null don't show a tip for it.
*/
public void setTipNode(PHDTreeNode node) {
    tipNode = node;
}

/**
* Sets the image holding the icons to display in titles
* <P>
* @param im The icon image
*/
public void setIcons(Image im) {
    IconSet = im;
}


//==============================================================================

/**
* Called when double-click occurs
* <P>
* <B>By default this does nothing. Override it to act when a node is
* double-clicked or Enter is pressed!</B>
* <P>
* @param node The node that was doubly clicked.
* @see PHDTreeNode#processClick(int,int,int)
*/
public void doubleClick(PHDTreeNode node) {
}

/**
* Scrolls the panel so that a node is visible
* <P>
* @param node The PHDTreeNode to make visible
* @return true if the top line was changed or the tree isn't laid out yet
*/
private boolean MadeVisible(PHDTreeNode node) {
    int bottomY;
    // Before layout bottomY is not valid, so report a change and let the next paint sort out
    // scrolling.
    if (!laidout) return(true);          // Layout pending, treat as changed
    // bottomY is the node's lower edge in tree pixels. With lineHeight 16 and bottomY 160 the node
    // is on line 9.
    bottomY = node.bottomY - firstLine*lineHeight;
    if (bottomY-lineHeight < 0) {        // The node's top line is over the top
        firstLine = node.bottomY/lineHeight - 1;    // Make it the first
        return(true);
    }
    if (bottomY > UsableHeight) {        // Node is beyond the bottom
        firstLine = node.bottomY/lineHeight - 1;    // Want it as the last line
        // Put the node on the last visible line. Line 9 with 10 lines on the panel gives a top
        // line of 0.
        firstLine = firstLine - (linesOnPanel-1);   // Push it up an amount
        if (firstLine < 0) firstLine = 0;
        return(true);
    }
    return(false);
}

/**
* Selects or deselects a particular node in a tree
* <P>
* When selected the node will be highlighted and all of its ancestors
* will be expanded so it can be seen.
* <P>
* @param node The PHDTreeNode to select or deselect
* @param expanded If true the node is selected, if false it is deselected
*/
public void select(PHDTreeNode node, boolean expanded) {
    PHDTreeNode newSel;
    // Here "expanded" means select; false means deselect.
    boolean selWas = node.selected;
    prevSelNode = selectedNode;                 // Note selected node
    if (expanded) {
        if (selectedNode != null)
            selectedNode.selected = false;
        selectedNode = node;
        newSel = selectedNode;
        // Expand the ancestors so the selection is visible
        while (newSel.parent != null) {
            newSel = newSel.parent;
            if (!newSel.expanded) newSel.expand(true);
        }
    } else {
        // Deselecting a node that was not selected leaves the current selection alone.
        if (selWas)
            selectedNode = null;
    }
    node.selected = expanded;                   // record selection state
    if (selWas != expanded) {
        // When the view must scroll the whole panel changes; otherwise repainting only the
        // selection is enough.
        if (selectedNode != null && MadeVisible(selectedNode)) { // scrollbars etc. should change
            SetScrollbars();
        } else {                                // Specific repaint updates enough
            justSelPaint = true;
        }
        repaint();                              // get a repaint in
    }
}

/**
* Recalculates the lineHeight if the image is too big for it
* <p>
* Call after the image is loaded to see if the heigth needs to be boosted.
* @param ImageHeight The height of the loaded image
* @return true if the line height is ok or false if it is increased
*/
boolean checkHeight(int ImageHeight) {
    // The row must hold the image plus LEADING. A 20-pixel image makes rows 22 pixels high.
    if (ImageHeight+LEADING > lineHeight) {    // Height of row is too small!
        lineHeight = ImageHeight+LEADING;
        // Marks the scrollbars as stale so the next paint redoes them after layout.
        linesOnPanel = -1;                     // need to recalc the scrollbars
        laidout = false;
        repaint();                             // Force re-layout and display
        return(false);
        }
    return(true);                              // All in order as height ok
}

/**
* Make the expand and collapse button images to suit the current font.
* <P>
* The images are only rebuilt when the box size changes.
* @param Graf Graphics to get font etc. from to get it right.
*/
private void BuildCollapsedExpandedImages(Graphics Graf) {
FontMetrics FM;

    FM = Graf.getFontMetrics();
    // The box follows the font's ascent less its descent, but is never under MINBOX pixels.
    boxSize = FM.getAscent() - FM.getDescent();
    if (boxSize < MINBOX) boxSize = MINBOX;

    if (boxSize == prevBoxSize) return;  // Don't redo unless we have to
    prevBoxSize = boxSize;               // Remember what they were of
    int halfBoxSize = boxSize/2;
    int horizMargin = 2;                 // Margin on sides of box
    if (boxSize < 7) horizMargin = 1;    // For really small boxes
    int smallShrink = boxSize/5;
    // Worked example for boxSize 11: halfBoxSize 5, horizMargin 2, smallShrink 2, shrink 4,
    // heightShrunk 3. The minus is then a 7 by 3 bar at (2,4).
    int shrink = (boxSize-smallShrink)/2;// Empty rim around edges of box
    int heightShrunk = boxSize-shrink-1-shrink + 1;
    if (heightShrunk > smallShrink+1) {  // Make it better for wide boxes
        shrink++;
        heightShrunk = heightShrunk-2;
    }

    // 1: Create the image for expanded nodes (a minus sign).
    ExpandedImage = createImage(boxSize+2,boxSize);    // Create box
    Graphics ExpG = ExpandedImage.getGraphics();
    ExpG.setColor(getBackground());        // Clear to background
    ExpG.fillRect(0,0,boxSize+2,boxSize); // fill the image
    ExpG.setColor(PHDTreeNode.LineColour);
    if (ButtonShapeSquare)
        ExpG.drawRect(0,0,boxSize-1,boxSize-1);  // square outline
    else
        ExpG.drawOval(0,0,boxSize-1,boxSize-1);  // round outline
    ExpG.drawLine(boxSize+1,halfBoxSize,   // Connection line
                  boxSize+1,halfBoxSize);
    ExpG.setColor(PHDTreeNode.ScribeColour);
    if (heightShrunk < 1) {
        ExpG.drawLine(horizMargin,halfBoxSize,
                      boxSize-horizMargin-1,halfBoxSize);
        }
    else {
        ExpG.fillRect(horizMargin,shrink,
                      boxSize-horizMargin-horizMargin,heightShrunk);
    }
    ExpG.dispose();

    // 2: Create the collapsed one (a plus sign) based on the other
    CollapsedImage = createImage(boxSize+2,boxSize);
    Graphics ColG = CollapsedImage.getGraphics();
    // The plus starts as a copy of the minus with a vertical bar added, so both buttons share the
    // same outline and background.
    ColG.drawImage(ExpandedImage,0,0,null); // Start from the expanded image
    ColG.setColor(PHDTreeNode.ScribeColour);
    if (heightShrunk < 1) {
        ColG.drawLine(halfBoxSize,horizMargin,
                      halfBoxSize,boxSize-horizMargin-1);
        }
    else {
        ColG.fillRect(shrink,horizMargin,
                      heightShrunk,boxSize-horizMargin-horizMargin);
    }
    ColG.dispose();
}

// void undrawTip()
//
// Remove the old tip which has now gone off the screen
//-----------------------------------------------------------------------------
void undrawTip() {
int x;
int y;
int w;
int h;
Graphics G;

    if (prevTipNode == null) return;     // Just ignore it if not there
    // Read the tip box before prevTipNode is cleared; only its area is repainted.
    x = tipRectLT.x;
    y = tipRectLT.y;
    w = tipRectBR.x - x;
    h = tipRectBR.y - y;
    G = getTranslatedGraphics();
    if (G == null) return;               // If nowhere to get graphics don't try
    prevTipNode.undrawTipIndicator(G);

    prevTipNode = null;
    // getTranslatedGraphics shifted by the scroll offset. Undo that here, since paint applies its
    // own shift. The tip box is kept in tree coordinates, so the clip converts it to panel
    // coordinates.
    G.translate(firstX, firstLine*lineHeight);
    G.clipRect(x-firstX,y-(firstLine*lineHeight),w,h);
    paint(G);
    G.dispose();
}

/**
* Called by the image loader
* <p>
* Image loading in Java is asynchronous and the painting is least disturbed
* by setting the icons and then letting the painting see what is loaded as it
* does its job.
* @param im the Image being polled
* @param bits The info flags
* @param x, y, w, h Dimensions
* @return True if more updates are wanted
*/
public boolean imageUpdate(Image im, int bits, int x, int y, int w, int h) {
    if((bits & ImageObserver.ALLBITS) != 0) {  // Image fully loaded
        // When the height grows, checkHeight has already dropped the layout and asked for a
        // repaint.
        if (checkHeight(im.getHeight(null))) { // Image fits rows!
            laidout = false;                   // Layout should now be redone
            repaint();                         // Cause a re-draw
            }
            // false stops further notifications for this image.
            return false;                      // Zap no more messages
    }
    return true;                               // Wait for completion
}


//==============================================================================

/**
* Update tree
*<P>
* Called to redraw the panel. This has been modified to redraw
* the panel without wiping it clean first.
* @param g the graphics context being painted on
* @see paint
*/
public void update(Graphics g) {
    // paint clears its own clip area when needed, so skipping the normal wipe avoids flicker.
    paint(g);                   // Paint pane with no clearing at all
}

/**
* pane.SetRootTip - call if you want to specify a tip for the root of the pane
* <P>
* Tips are enabled if either this is called or if a tip is specified for a
* node.  Enabling them is harmless if none are.  If you need a tip (other
* than null) for the root of tree it must be set here.  This method is
* provided as sometimes it is neater than setting the root to have a tip.
* <P>
* @param Tip The String to use as the tip for the root pane, null for none.
*/
public void SetRootTip(String Tip) {
    // The root must already exist; it is made by the constructor.
    root.Tip = Tip;
    if (Tip != null) NoTips = false;  // This does indeed enable tips!
}


/**
* Sets the Selection background and Tip background colours.
* <P>
* One is the colour for the tips and the other is for selected entries.
* @param selectedColor Colour for line backgrounds when selected
* @param tipBgColor Colour for the tip background
*/
public void setColours(Color selectedColor, Color tipBgColor) {
    selectedColour = selectedColor;
    tipBgColour = tipBgColor;
}


//=============================================================================
//=============================================================================




/** Set the size of the panel and recheck the scrollbars
* @param X Left of pane in Parent's components
* @param Y Top of pane in Parent's components
* @param ParentW Width of pane
* @param ParentH Height of pane
*/
public void reshape(int X, int Y, int ParentW, int ParentH) {
    super.reshape(X, Y, ParentW, ParentH);             // do normal reshaping
    SetScrollbars();
}

/**
* Called to deal with key presses
* <P>
* PageUp, PageDown, etc.
* @param E The Event structure
* @param Key The key value
* @see Event#key
*/
public boolean keyDown(Event E, int Key) {
    if (selectedNode != null) {     // We have to have a node selected!
        // F1 and space toggle the tip themselves, so they must not shut it down first.
        if (Key != Event.F1 && Key != ' ')  // not if it's an info key
            stopTip();
        // A page moves one line short of a screenful, so one line stays in view. It is never less
        // than one line.
        int PageChange = linesOnPanel-1; // Page is screenful minus 1
        if (PageChange < 1) PageChange = 1;
        switch (Key) {
            case '\r':                  // Enter
            case '\n':                  // Line feed
                doubleClick(selectedNode);
                break;
            case Event.DOWN:            // Down any line in the tree
                // Shift with an arrow key moves by bough and returns at once, without passing the
                // key to the superclass.
                if (E.shiftDown()) {
                    moveBough(false);
                    return(true);
                }
                else moveSelection(1);
                break;
            case Event.UP:              // Up any line in the tree
                if (E.shiftDown()) {
                    moveBough(true);
                    return(true);
                }
                else moveSelection(-1);
                break;
            case Event.RIGHT:           // Right expand or move down the tree
                // Right opens a closed node; on an open node it goes to the first child.
                if (selectedNode.hasKids) {
                    if (selectedNode.expanded)
                        select(selectedNode.childN(1),true);
                    else selectedNode.expand(true);
                }
                break;
            case Event.LEFT:            // Left collapse or move up the tree
                // Left closes an open node; otherwise it goes to the parent. At the root it does
                // nothing.
                if (selectedNode.hasKids && selectedNode.expanded) {
                    selectedNode.expand(false);
                }
                else {
                    PHDTreeNode par = selectedNode.parent;
                    if (par != null) select(par,true);
                }
                break;
            case Event.F1:              // Info key
            case ' ':                   // or space
                if (tipNode == null) {
                    tipNode = selectedNode;
                    selectedNode.drawTip(null);
                }
                else stopTip();         // Turn it OFF!
                break;
            case Event.HOME:            // Go to the root
                select(getRoot(),true);
                break;
            case Event.END:             // Go to the last visible line
                select(getRoot().lastVisibleDescendant(),true);
                break;
            case Event.PGUP:
                moveSelection(-PageChange);
                break;
            case Event.PGDN:
                moveSelection(PageChange);
                break;
            case '\t':                  // Common TAB key
                if (NextTab != null)
                    NextTab.requestFocus();
                break;
            case '*':                   // Expand all lines
                selectedNode.expandAll();
                break;
            case '-':                   // Collapse (a level) from here
                if (selectedNode.hasKids && selectedNode.expanded)
                        selectedNode.expand(false);
                break;
            case '+':                   // Expand (a level) from here
                if (selectedNode.hasKids && !selectedNode.expanded) {
                        selectedNode.expand(true);
                    }
                    break;
            default:
                moveToKey(Key);         // Attempt to move to the key
            }                           // end of key press case

        }                                   // end of selectedNode not null
    return(super.keyDown(E,Key));     // Call superclass
}


public static String Version() {
    return(_Version);
}

//-----------------------------------------------------------------------------
public boolean mouseExit(Event E, int x, int y) {
    stopTip();
    return(true);
}


// void LayoutTree(Graphics Graf)
//
// Measure and place text, buttons and images
//-----------------------------------------------------------------------------
void LayoutTree(Graphics Graf) {
int Lead2;

    // The line height is worked out from the font only once. It is at least 7 pixels and only ever
    // grows, so a bigger image height is kept.
    if (!lineHeightSet) {                   // Check the lineHeight variable
        FontMetrics FM = Graf.getFontMetrics();
        fontHeight = FM.getHeight() - FM.getLeading();
        fontDescent = FM.getDescent();
        Lead2 = fontHeight + 2;
        if (Lead2 < 7) Lead2 = 7;           // Some height is much better!
        if (Lead2 > lineHeight) lineHeight = Lead2;   // Boost their default
        lineHeightSet = true;
        }
    BuildCollapsedExpandedImages(Graf);     // Put in the images now!
    // Scrollbars are redone only when the line count or the widest line differs after laying out
    // the root.
    int prevLines = lines;
    int prevMaxwidth = maxWidth;
    lines = 0;
    maxWidth = 0;
    getRoot().LayoutTree(Graf,LEADING,lineHeight);
          // Nodes, images, sizes, statuses
    if (prevLines != lines || prevMaxwidth != maxWidth)
        SetScrollbars();
    laidout = true;
}

// void setInTree(PHDTreeNode node, Image icon)
//
// Record the node's state before adding it to the tree
//-----------------------------------------------------------------------------
public void setInTree(PHDTreeNode node, Image icon) {
    node.ourPanel = this;                 // Record our pane for notifications
    // A node with no parent is hung from the root. Only the root itself stays parentless.
    if (node.parent == null && node != getRoot())
        node.parent = getRoot();            // If no parent, assume root
    // Any node with a tip turns tips on for the whole panel.
    if (node.Tip != null) NoTips = false;  // We are using tips now

    node.Icon = icon;                 // Sort out its image

    laidout = false;                        // Note layout no longer valid
    if (isEnabled())
        repaint();
}


//-----------------------------------------------------------------------------
public PHDTreePanel(Font font, boolean vbarwanted, boolean showtips,
        boolean psort, boolean buttonShapeSquare, boolean jdk11plus) {

    rootFont = lineFont = font;          // its font
    vbarWanted = vbarwanted;             // if it can have a vbar

    sort = psort;
    ButtonShapeSquare = buttonShapeSquare;
    isJDK11plus = jdk11plus;
    // The root and defaults are drawn in a bold copy of the given font.
    if (!lineFont.isBold()) {
        int newStyle = lineFont.getStyle() | Font.BOLD;
        rootFont = new Font(lineFont.getName(),newStyle,lineFont.getSize());
        if (rootFont == null) rootFont = lineFont;
    }
    linefontsize = lineFont.getSize();
    setFont(rootFont);
    setLayout(new BorderLayout());

    // Without a wanted bar vbar stays null; it is only used after vbarWanted or vbarVisible is
    // checked.
    if (vbarWanted) vbar = new Scrollbar(Scrollbar.VERTICAL);
    vbarVisible = false;                // shown only when needed

    // The panel starts with a root that is already selected, so the key handling has a node to
    // work from.
    root = new PHDTreeNode(0,null,"root",null,null,(short) -1,null);
    selectedNode = root;
    root.selected = true;
}

/**
* paints the component when called
* <P>
* All the work for painting is done by the PHDTreePanel class.
* <P>
* @param G the graphics context to paint under
*/
public synchronized void paint(Graphics G) {
Rectangle Rect;
Color bgColour;

    if (!isEnabled()) return;            // Just ignore it if disabled
    G.setFont(rootFont);                 // Set up the font used here
    // Layout must come first, as it fixes lineHeight, lines and maxWidth, which the scrollbars
    // need.
    if (!laidout) {                      // Has layout changed?
        LayoutTree(G);                   // Make sure it's laid right
        justSelPaint = false;            // No point now
    }
    // linesOnPanel is -1 until the scrollbars are first worked out, or after the line height
    // grows.
    if (linesOnPanel < 0) {              // need to init linesOnPanel
        SetScrollbars();
    }
    getForeground();
    bgColour = getBackground();          // Note its actual colour
    Rect = G.getClipRect();
    if (Rect == null) return;

    // cut off the rect where its too big
    if (Rect.y + Rect.height > UsableHeight) {
        Rect.height = UsableHeight - Rect.y;
    }
    if (Rect.x + Rect.width > UsableWidth) {
        Rect.width = UsableWidth - Rect.x;
    }

    G.clipRect(Rect.x,Rect.y,Rect.width,Rect.height);
    // A paint for a change of selection only draws over the old picture, so the background is not
    // wiped.
    if (!justSelPaint) {
        G.setColor(bgColour);
        G.fillRect(Rect.x,Rect.y,Rect.width,Rect.height);
    }
    // Everything after this point is drawn in tree coordinates, offset by the scroll position.
    G.translate(-firstX,-firstLine*lineHeight); // To allow for scrolling
    linesToShow = linesOnPanel;
    if (firstLine + linesToShow > lines)
        linesToShow = lines - firstLine;
    // Only the lines inside the clip are painted. With firstLine 3, lineHeight 16 and Rect.y 40,
    // painting starts at line 5.
    firstPaintLine = firstLine + Rect.y/lineHeight; // First line in the clip
    // Two extra lines cover rows cut by the top and bottom of the clip. A 40-pixel clip at height
    // 16 paints 4 lines.
    int numPaintLines = (Rect.height/lineHeight)+2;
    if (numPaintLines < linesToShow)   // either 2 rows over or that many
        linesToShow = numPaintLines;
    paintLine = 0;                   // current line
    getRoot().paint(G);              // Paint parent and hence all children
    if (tipNode != null) tipNode.drawTip(G);    // Draw the tip if waiting for
    justSelPaint = false;                       // only once the re-paint stuff
}

// PHDTreeNode getRoot()
//
// The root of the tree
//-----------------------------------------------------------------------------
public PHDTreeNode getRoot() {
    return(root);
}

// void setRoot(PHDTreeNode Root)
//
// Define the root of the tree
//-----------------------------------------------------------------------------
public void setRoot(PHDTreeNode Root) {
    root = Root;
}

/**
* moveBough - move up or down by bough from the currently selected tree
* <P>
* Moving up goes to the previous tree, from the first tree to the root and
* from the root to the last tree.
* <P>
* Moving down goes to the next tree, from the last tree to the root and
* from the root to the first tree.
* <P>
* The root of the new tree is selected, the other boughs are collapsed and
* the new one is expanded.
* @param Up The direction to go for the next tree, true for up
* @see setRoot(PHDTreeNode root)
*/
private void moveBough(boolean Up) {
PHDTreeNode Node1;
PHDTreeNode Node2;
boolean rootBough = false;

    Node1 = getRoot();
    if (selectedNode == null) return;
    if (selectedNode.parent==null) {      // Currently selected Bough is root
        rootBough = true;
        Node2 = Node1;                       // And so is 2nd argument
        }
    else {                                // Find current and old bough
        Node2 = selectedNode;
        // Climb to the root's direct child that holds the selection.
        while (Node2.parent!=getRoot())
            Node2 = Node2.parent;
        }
    int boughCount = Node1.numKids();
    int boughNo = Node2.childNo;
    // Boughs are numbered from 1 to boughCount and form a ring with the root. With 3 boughs, Up
    // goes 3 to 2 to 1 to root to 3.
    if (Up) {                            // Move up the tree of boughs
        if (rootBough) {                 // From root move to last tree
            if (boughCount == 0) return; // Nothing to do
            Node1 = Node1.childN(boughCount);  // Last Tree
            }
        else if (boughNo == 1)           // From first tree move to root
            Node1 = getRoot();
        else                             // Any other case, move up one
            Node1 = Node1.childN(boughNo-1);
    }
    else {                               // Move down the tree of boughs
        if (rootBough) {                 // From root move to first tree
            if (boughCount == 0) return; // Nothing to do
            Node1 = Node1.childN(1);     // First Tree
            }
        else if (boughNo == boughCount)  // On last tree move to the root
            Node1 = getRoot();
        else                             // Any other case, move down one
            Node1 = Node1.childN(boughNo+1);
    }
    // Select first, then close every bough, then open the chosen one. The selection may lie in a
    // bough that is about to close.
    select(Node1,true);              // select root of next tree
    // Collapse all the boughs of the root
    for (int K = 1; K <= boughCount; K++) {
            Node2 = getRoot().childN(K); // Child bough
            Node2.expand(false);         // close it
        }
    Node1.expand(true);              // Open the selected tree
}

// synchronized void stopTip()
//
// kill the old thread and undrawTip
//-----------------------------------------------------------------------------
synchronized void stopTip() {
    // tipNode is cleared before undrawTip, so a repaint during the undraw does not draw the tip
    // again.
    if (tipThread != null) {
        tipThread.stop();
        tipThread = null;
    }
    tipNode = null;
    undrawTip();
}

/**
* Runnable interface method - called by the start method.
* <P>
* Waits a short delay, then shows the tip for the current tip node,
* keeps it up for a while and then removes it.
*/
public void run() {                      // The tip thread wakes after 1st nap
    boolean First = true;                // First time awake
    // The tip shows after about a third of a second and is hidden after about three seconds.
    try { Thread.currentThread().sleep(333); }
    catch(InterruptedException e) { }
    // Locked against stopTip, so a tip it has just cancelled is not drawn.
    synchronized (this) {
        if (tipNode != null) tipNode.drawTip(null);
    }
    while (First) {                         // sleep again if interrupted
        First = false;
        // An interrupt during the display time starts the whole wait over again.
        try { Thread.currentThread().sleep(3000); }
        catch(InterruptedException e) { First = true; }
        }
    // Hiding the tip is locked against stopTip so the two do not undraw it at the same moment.
    synchronized (this) {                  // hide the tip now
        tipNode = null;
        undrawTip();
        tipThread = null;
    }
}

//-----------------------------------------------------------------------------
public boolean mouseDown(Event E, int x, int y) {
    stopTip();                           // Turn old tip off if one
    boolean ix;
    // Clicks on the scrollbar area go straight to the superclass without taking focus.
    if (x < UsableWidth && y < UsableHeight) {  // inside usable window
        int treeX = x + firstX;
        int treeY = y + firstLine*lineHeight;
        if (getRoot().processClick(treeX,treeY,E.clickCount)) {
            requestFocus();
            return(true);            // We processed it!
        }
        ix = super.mouseDown(E,x,y);      // Call superclass
        requestFocus();
        return(ix);
    } else {
        ix = super.mouseDown(E,x,y);      // Call superclass
        return(ix);
    }
}


//-----------------------------------------------------------------------------
public boolean handleEvent(Event E) {
    switch (E.id) {
    case Event.WINDOW_MOVED:
        SetScrollbars();              // recheck the scrollbars
        break;
    case Event.SCROLL_LINE_UP:
    case Event.SCROLL_LINE_DOWN:
    case Event.SCROLL_PAGE_UP:
    case Event.SCROLL_PAGE_DOWN:
    case Event.SCROLL_ABSOLUTE:

            int prevFirstLine = firstLine;
            int prevFirstX = firstX;
            if (vbarVisible) {
                // Only the vertical position follows the bar; firstX is left as it is.
                firstLine = vbar.getValue();
                if (isJDK11plus)
                    vbar.setValues(firstLine,linesOnPanel,0,lines);
                else
                    vbar.setValues(firstLine,linesOnPanel-1,0,
                                    lines-linesOnPanel);
            }
            if (firstLine != prevFirstLine || firstX != prevFirstX)
                repaint();
            requestFocus();
            break;
        default:
            break;
        } // end switch E.id - for handleEvent
    return(super.handleEvent(E));
    }

/**
* moveToKey - attempt to move to a tree entry starting with typed char
* <P>
* Moves to the next one in the tree after the selected node, wrapping
* round to the root. Nothing happens if no node is selected.
* <P>
* If the key value doesn't correspond to a visible character nothing
* happens.
*
* @param Key An int key value which should be a visible character
*/
private void moveToKey(int Key) {

    // Only printable ASCII keys other than space, 33 to 126, search the titles.
    if (Key > 32 && Key < 127 && selectedNode != null) {
        char cKey = Character.toLowerCase((char) Key);
        PHDTreeNode lFirst = selectedNode;
        PHDTreeNode lNode = selectedNode;
        PHDTreeNode lPrev = lNode;
        do {
            // When traversal returns the same node, the end of the tree was reached, so start
            // again from the root.
            lNode = lNode.traverse(1,true);
            if (lPrev == lNode) {     // Start from top
                lNode = getRoot();
            }
            // Stop after a full circuit back to the start node, so the loop always ends.
            if (lFirst == lNode) return;    // Found to top again!
            String Title = lNode.Title;
            if (Title != null && Title.length() > 0) {
                // Titles match on their first character, ignoring case. Empty or null titles never
                // match.
                if (cKey == Character.toLowerCase(Title.charAt(0))) {
                    select(lNode,true);
                    return;
                }
            }
            lPrev = lNode;
            } while(true);
        }
    }

/**
* getTranslatedGraphics - Fetches graphics and sets up for firstLine and firstX
* <P> The graphics package is sorted for use.
* @return the translated graphics, or null if none is available
*/
Graphics getTranslatedGraphics() {
Graphics G;
   G = getGraphics();
   if (G == null) return(null);
   G.translate(-firstX,-firstLine*lineHeight); // Translate for scroll
   return(G);
}

/**
* moveSelection - Moves a node selected and moves screen view as required
* @param moveLines The number of lines (+ve is down, -ve is up) to move.
*/
private void moveSelection(int moveLines) {

    if (moveLines == 0 || selectedNode == null) return; // Nothing to do here
    // lowest keeps the node that was selected before the move.
    lowest = selectedNode;
    select(selectedNode.traverse(moveLines,true),true);
}
}
