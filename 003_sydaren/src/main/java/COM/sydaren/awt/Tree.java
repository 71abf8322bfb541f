package COM.sydaren.awt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;

/*========================================================================
**      TTTTTTTTTTTTTTTTTTTT   RRRRRRRRRRRRRRRR                        **
**      TTTTTTTTTTTTTTTTTTTT   RRRRRRRRRRRRRRRRRR    EEEEEEEEEE        **
**                TTTT         RRRR        RRRRR     EEEE               **
**                TTTT         RRRR       RRRRR      EEEE               **
**                TTTT         RRRRRRRRRRRRRR        EEEEEEEEEE         **
**                TTTT         RRRRRRRRRRRRR         EEEEEEEEEE         **
**                TTTT         RRRR  RRRR            EEEE               **
**                TTTT         RRRR    RRRR          EEEE               **
**                TTTT         RRRR      RRRR        EEEEEEEEEE         **
**                TTTT         RRRR       RRRRR      EEEEEEEEEE         **
**------------------------------------------------------------------------
**
**      The Tree object.  This represents the Tree.
**
**========================================================================
**/

public class Tree extends Panel
	implements ImageObserver,
		Runnable,
		AdjustmentListener,
		ComponentListener,
		KeyListener,
		FocusListener,
		MouseListener,
		MouseMotionListener
{
  private static String _Version = "1.2.1";
  final static public int LEADING	= 2;
  final static public int IMAGEINC	= 4;
  final static public int MINBOX	= 5;
  final static public int X_INC		= 2;

  transient private Color selectedColour = Color.green;
  public Color getSelectedColour() { return selectedColour; }
  public TreeNode getSelectedNode() { return selectedNode; }

  transient private TreeNode			selectedNode;
  transient Color				tipBgColour = new Color(239, 255, 255);
  transient Image				IconSet;
  transient TreeNode			tipNode,
						prevTipNode;
  transient Thread				tipThread;
  transient Point				tipRectLT = new Point(0, 0),
						tipRectBR = new Point(0, 0);

  transient private boolean			NoTips = true,
						sort,
						ButtonShapeSquare;

  transient boolean				hasFocus;

  transient private boolean			vbarWanted = true,
						hbarWanted;
  transient private Scrollbar		vbar, hbar;
  transient private boolean			vbarVisible, hbarVisible;
  transient private int			vbarWidth,
						hbarHeight;

  transient int				UsableWidth, UsableHeight;

  transient Font				lineFont, rootFont;
  transient int				fontHeight, fontDescent,
						lineHeight = LEADING,
						boxSize;
  transient boolean			lineHeightSet;
  transient private int		prevBoxSize = -1;

  transient int				lines,
						maxWidth,
						firstX, firstLine;

  transient private int			linesOnPanel = -1;

  private transient TreeNode			root;

  transient private boolean			notSetFonts = true;

  public transient boolean			laidout;

  transient boolean				justSelPaint;
  transient TreeNode			prevSelNode;
  transient int				paintLine, firstPaintLine, linesToShow;

  // Expand/collapse button images, rebuilt on each layout
  transient Image                        CollapsedImage, ExpandedImage;

  transient int linefontsize;
  transient int linefontspacewidth;

  //"events"
  public void componentShown(ComponentEvent ce) {}
  public void componentResized(ComponentEvent ce){
	SetScrollbars();
	}

  private transient TreeNode MakeVisible;
  private synchronized void SetScrollbars()
	{
	int diffB;
	int diffV = 0, diffH = 0;

	// The scrollbar's width is only known after it has been laid out, so it is added, measured and
	// removed once; a zero width means it has not been measured yet.
	if(vbarWanted && vbarWidth == 0) //we need to get its width for later while it is showing
		{
		this.add(vbar, "East");
		this.validate();
		vbarWidth = vbar.getSize().width;
		this.remove(vbar);
		}
	if(hbarWanted && hbarHeight == 0) //we need to get its height for later while it is showing
		{
		this.add(hbar, "South");
		this.validate();
		hbarHeight = hbar.getSize().height;
		this.remove(hbar);
		}

	// Get the sizes of the container
	Dimension size = this.getSize();
	UsableWidth = size.width;
	UsableHeight = size.height;
	linesOnPanel = UsableHeight/lineHeight;

	// Figure out whether the tree fits without scroll bars
	boolean h = (UsableWidth >= maxWidth);
	boolean v = (lines <= linesOnPanel);

	if(h && v)
		{
		if(vbarVisible || hbarVisible)
			{
			diffB = 1;
			if(vbarVisible)
				{
				this.remove(vbar);
				vbarVisible = false;
				}
			if(hbarVisible)
				{
				this.remove(hbar);
				hbarVisible = false;
				}
			}
		else
			diffB = 0;

		if(diffB > 0)
			{
			firstLine = firstX = 0;
			this.validate();
			repaint();
			}
		}
	else
		{
		boolean needvbar = false, needhbar = false;

		// Order matters: a vertical bar narrows the panel and may force a horizontal bar, and a
		// horizontal bar shortens it and may force a vertical bar after all, which the check below
		// catches.
		if(!v && vbarWanted)
			{
			needvbar = true;
			UsableWidth -= vbarWidth;
			h = (UsableWidth >= maxWidth);
			}

		if(!h && hbarWanted)
			{
			needhbar = true;
			UsableHeight -= hbarHeight;
			linesOnPanel = UsableHeight/lineHeight;
			boolean vv = lines <= linesOnPanel;
			if(!vv && vbarWanted && !needvbar)
				{
				needvbar = true;
				UsableWidth -= vbarWidth;
				}
			}
      
		// Do we need to display the easterly scrollbar?

		if(needvbar)
			{
			if(!vbarVisible)
				{
				this.add(vbar, "East");
				vbarVisible = true;
				diffV = 1;
				}
			}
		else if(vbarVisible)
			{
			diffV = -1;
			this.remove(vbar);
			vbarVisible = diffV > 0;
			}

		// Do we need to display the horizontal scrollbar?

		if(needhbar)
			{
			if(!hbarVisible)
				{
				this.add(hbar, "South");
				hbarVisible = true;
				diffH = 1;
				}
			}
		else if(hbarVisible)
			{
			diffH = -1;
			this.remove(hbar);
			hbarVisible = diffH > 0;
			}

		// Display results & redraw if needed
		if(diffH != 0 || diffV != 0)
			{
			this.validate();
			repaint();
			}
		}

	// Reposition tree display
	int y = firstLine;
	int x = firstX;

	// Clamp so the last page is full, e.g. 20 lines with 8 on the panel and firstLine 15 gives
	// firstLine 12; a tree shorter than the panel goes negative here and is reset to 0.
	if(firstLine+linesOnPanel > lines)
		firstLine = lines-linesOnPanel;
	if(firstLine < 0)
		firstLine = 0;

	if(firstX+UsableWidth > maxWidth)
		firstX = maxWidth-UsableWidth;
	if(firstX < 0)
		firstX = 0;

	// Set values in scrollbar
	if(vbarVisible)
		vbar.setValues(firstLine, linesOnPanel, 0, lines);

	if(hbarVisible)
		hbar.setValues(firstX, UsableWidth, 0, maxWidth);

	// A change in which bars are shown has already repainted, so this only covers a scroll
	// position moved by the clamping above.
	if(diffH == 0 && diffV == 0 && (firstLine != y || x != firstX))
		repaint();
	}

  public void componentHidden(ComponentEvent ce){}

  //"KeyListener"
  public void keyPressed(KeyEvent e)
	{
	if(selectedNode == null)
		return;

	// One line overlaps between pages, and a page is at least one line.
	int pageLines = linesOnPanel-1;
	if(pageLines < 1)
		pageLines = 1;

	// Stop tipping unless it is a request for one
	int key = e.getKeyCode();
	// F1 and Space toggle the tip themselves, so they must not stop it first.
	if(key != KeyEvent.VK_F1 && key != KeyEvent.VK_SPACE)
		stopTip();

	switch(key)
		{
		case KeyEvent.VK_DOWN:
			if(e.isShiftDown())
				moveBough(false);
			else
				moveSelection(1);
			break;

		case KeyEvent.VK_UP:
			if(e.isShiftDown())
				moveBough(true);
			else
				moveSelection(-1);
			break;

		case KeyEvent.VK_PAGE_DOWN: {moveSelection(pageLines); break;}
		case KeyEvent.VK_PAGE_UP: {moveSelection(-pageLines); break;}

		case KeyEvent.VK_HOME:
			select(getRoot(), true);
			break;

		case KeyEvent.VK_END:
			select(getRoot().lastDescendant(false), true);
			break;

		case KeyEvent.VK_RIGHT:
			if(selectedNode.hasKids)
				{
				if(selectedNode.expanded)
					select(selectedNode.childN(1), true);
				else
					selectedNode.expand(true);
				}
			break;

		case KeyEvent.VK_LEFT:
			if(selectedNode.hasKids && selectedNode.expanded)
				selectedNode.expand(false);
			else
				{
				TreeNode curParent = selectedNode.parent;
				if(curParent != null)
					select(curParent, true);
				}
			break;

		case KeyEvent.VK_F1:
		case KeyEvent.VK_SPACE:
			if(tipNode == null)
				{
				tipNode = selectedNode;
				tipNode.drawTip(null);
				}
			else
				stopTip();
			break;

		case KeyEvent.VK_ENTER:
			this.doubleClick(selectedNode);
			break;

		case KeyEvent.VK_ADD:
			if(selectedNode.hasKids && !selectedNode.expanded)
				selectedNode.expand(true);
			break;

		case KeyEvent.VK_SUBTRACT:
			if(selectedNode.hasKids && selectedNode.expanded)
				selectedNode.expand(false);
			break;

		case KeyEvent.VK_MULTIPLY:
			selectedNode.expandAll();
			break;
		}
	}

  public void keyReleased(KeyEvent ke) {}

  public void mouseReleased(MouseEvent me){}

  public void setTipNode(TreeNode tip){tipNode = tip;}
  public void setIcons(Image IconSet) {this.IconSet=IconSet;}

  public void select(TreeNode targetNode, boolean sendEvents)
	{
	prevSelNode = selectedNode;

	boolean oldSelWasTrue = targetNode.selected;
	if(sendEvents)
		{
		if(selectedNode != null)
			selectedNode.selected = false;
		selectedNode = targetNode;

		// Make sure all its ancestors are expanded
		TreeNode tn = selectedNode;
		while(tn.parent != null)
			{
			tn = tn.parent;
			if(!tn.expanded)
				tn.expand(true);
			}
		}
	else
		if(oldSelWasTrue)
			selectedNode = null;

	// Passing false deselects the target; when it was the selected node, selectedNode becomes
	// null.
	targetNode.selected = sendEvents;
	if(oldSelWasTrue != sendEvents)
		{
		// MadeVisible returns true when it moved firstLine or deferred the move until layout, so
		// the scrollbars must follow; otherwise, or when the selection was removed, only the
		// selection is redrawn without clearing the background.
		if(selectedNode != null && MadeVisible(selectedNode))
			SetScrollbars();
		else
			justSelPaint = true;
		repaint();
		}
	}

  // make sure line height is ok
  boolean checkHeight(int h)
	{
	// Line height only ever grows; a taller item forces a new layout and a scrollbar recount, and
	// false reports that change.
	if(h + LEADING > lineHeight)
		{
		lineHeight = h+LEADING;
		linesOnPanel = -1;
		laidout = false;
		repaint();
		return false;
		}
	return true;
	}

    //- Image support
    // Draws the expand/collapse button images to suit the current font
    private void BuildCollapsedExpandedImages(Graphics g)
	{
	FontMetrics fm = g.getFontMetrics();
	boxSize = fm.getAscent()-fm.getDescent();
	if(boxSize < MINBOX)
		boxSize = MINBOX;

	prevBoxSize = boxSize;
	int line = boxSize/2, space = 2;
	if(boxSize < MINBOX+2)
		space = 1;

	// The bar thickness sl is bar or bar+1 so the stroke stays centred, e.g. boxSize 11 gives bar
	// 2, pl 4, sl 3.
	int bar = boxSize/5, pl = (boxSize-bar)/2;
	int sl = boxSize-pl-1-pl+1;
	if(sl > bar+1)
		{
		pl++;
		sl -= 2;
		}

	// Two extra columns leave room for the connector pixel drawn at boxSize+1 on the middle row.
	ExpandedImage = createImage(boxSize+2, boxSize);
	Graphics ig = ExpandedImage.getGraphics();

	//seed it with background color
	ig.setColor(getBackground());
	ig.fillRect(0,0,boxSize+2,boxSize);

	ig.setColor(TreeNode.LineColour);
	if(ButtonShapeSquare) ig.drawRect(0,0,boxSize-1,boxSize-1);
	else ig.drawOval(0,0,boxSize-1,boxSize-1);
	ig.drawLine(boxSize+1, line, boxSize+1, line);

	ig.setColor(TreeNode.ScribeColour);
	if(sl < 1) ig.drawLine(space, line, boxSize-space-1, line);
	else ig.fillRect(space, pl, boxSize-space-space, sl);
	ig.dispose();

	CollapsedImage = createImage(boxSize+2, boxSize);
	ig = CollapsedImage.getGraphics();

	// The collapsed image is the expanded one plus a vertical stroke, so it must be drawn after
	// it.
	ig.drawImage(ExpandedImage, 0,0, null);
	ig.setColor(TreeNode.ScribeColour);
	if(sl < 1) ig.drawLine(line, space, line, boxSize-space-1);
	else ig.fillRect(pl, space, sl, boxSize-space-space);
	ig.dispose();
	}

  //clean up tip
  void undrawTip()
	{
	if(prevTipNode == null)  return;

	int MatchY=tipRectLT.y;
	int SomeX=tipRectLT.x-firstX, width=tipRectBR.x-tipRectLT.x, height=tipRectBR.y-tipRectLT.y;

	Graphics g = getTranslatedGraphics();
	if (g==null) return;
	prevTipNode.undrawTipIndicator(g);
	prevTipNode = null;

	// The graphics come pre-translated into tree coordinates; translating back gives panel
	// coordinates, as paint expects, and the clip turns the stored tip rectangle into panel
	// coordinates too.
	g.translate(firstX, firstLine*lineHeight);
	g.clipRect(SomeX,MatchY-firstLine*lineHeight,width,height);
	this.paint(g);
	g.dispose();
	}

  //ImageObserver implementation
  public boolean imageUpdate(Image img, int flags, int x, int y, int width, int height)
	{
	// Once the height is known no more updates are wanted, hence false; either way the tree is
	// laid out again.
	if((flags & ImageObserver.HEIGHT) != 0)
		{
		if(checkHeight(height))
			{
			laidout = false;
			repaint();
			}
		return false;
		}
	return true;
	}

  //MouseListener's method
  public void mouseEntered(MouseEvent me){}
  public void mouseExited(MouseEvent me){stopTip();}
  public void mouseClicked(MouseEvent me){}

  public void update(Graphics g){paint(g);}

  public void SetRootTip(String tip)
	{
	root.Tip = tip;
	// The motion listener is added only once, when the first tip appears, so a tree without tips
	// gets no move events.
	if(tip != null && NoTips)
		{
		addMouseMotionListener(this);
		NoTips = false;
		}
	}

  public void  setColours(Color selectedColour, Color tipBgColour)
	{
	this.selectedColour = selectedColour;
	this.tipBgColour = tipBgColour;
	repaint();
	}

  public void doubleClick(TreeNode tn){}

  public boolean isFocusTraversable(){return true;}

  /**
   * Scrolls using the node's bottom edge: with lineHeight 16 and bottomY 160 the node is line 9;
   * before layout the node is kept and handled by paint.
   */
  private boolean MadeVisible(TreeNode fail)
	{
	if(!laidout)
		{
		MakeVisible = fail;
		return true;
		}
  
	// See if it is already visible
	int y = fail.bottomY-firstLine*lineHeight;

	if(y-lineHeight < 0)
		{
		firstLine = (fail.bottomY/lineHeight)-1;
		return true;
		}
  
	if(y > UsableHeight)
		{
		// A node below the panel ends up on its last line, e.g. line 9 with 5 lines on the panel
		// gives firstLine 5.
		firstLine = (fail.bottomY/lineHeight)-1;

		firstLine -= linesOnPanel-1;
		if(firstLine < 0)
			firstLine = 0;
		return true;
		}

	return false;
	}

  public static String Version()
	{
	return _Version;
	}

  public void setInTree(TreeNode tree, Image icon)
	{
	tree.ourTree = this;

	// A node with no parent is hung under the root, unless it is the root.
	if(tree.parent == null && tree != getRoot())
		tree.parent = this.getRoot();

	if(tree.Tip!=null && NoTips)
		{
		addMouseMotionListener(this);
		NoTips = false;
		}

	tree.Icon = icon;
	laidout = false;
	if(isEnabled())
		repaint();
	}

  // Scrollbar events
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
	  // x keeps the old firstLine and y the old firstX, to repaint only when either moved.
	  int x=firstLine, y=firstX;

	if(vbarVisible)
		{
		firstLine = vbar.getValue();
		vbar.setValues(firstLine, linesOnPanel, 0, lines);
		}
	if(hbarVisible)
		{
		firstX = hbar.getValue();
		hbar.setValues(firstX, UsableWidth, 0, maxWidth);
		}
	if(firstLine != x || firstX != y)
		repaint();
	}

  // Mouse events
	public void mouseMoved(MouseEvent me)
	{
	int x = me.getX();
	int y = me.getY();

	// Moves over the scrollbars are ignored; the point is turned into tree coordinates to match
	// the node layout.
	if(!NoTips && x < UsableWidth  && y < UsableHeight)
		{
		// Translate the eventX,Y to a Graphics oriented one
		x += firstX;
		y += firstLine*lineHeight;

		if(!getRoot().processMove(x, y))
			stopTip();
		}
	}

  public void mousePressed(MouseEvent me)
	{
	stopTip();
	int x = me.getX();
	int y = me.getY();

	if(x >= UsableWidth  || y >= UsableHeight)
		return;

	// Translate the eventX,Y to a Graphics oriented one
	x += firstX;
	y += firstLine*lineHeight;

	getRoot().processClick(x, y, me.getClickCount());
	}
  public void mouseDragged(MouseEvent me){}

  public Tree(boolean showVBar, boolean showHBar, boolean sort, boolean squarebuttons)
	{
	vbarWanted = showVBar;
	hbarWanted = showHBar;
	this.sort = sort;
	ButtonShapeSquare = squarebuttons;

	BorderLayout l = new BorderLayout();
	if(l == null)  throw new OutOfMemoryError();
	this.setLayout(l);

	if(vbarWanted)
		{
		vbar = new Scrollbar(Scrollbar.VERTICAL);
		if(vbar == null)  throw new OutOfMemoryError();
		vbar.addAdjustmentListener(this);
		}

	if(hbarWanted)
		{
		hbar = new Scrollbar(Scrollbar.HORIZONTAL);
		if(hbar == null)  throw new OutOfMemoryError();
		hbar.addAdjustmentListener(this);
		}

	vbarVisible = hbarVisible = false;
	root = new TreeNode(0, null, "root", null, null, (short) -1, null);
	if(root == null)  throw new OutOfMemoryError();

	root.addToTree(this, null);

	// Make the root the top of the list
	root.selected = true;
	selectedNode = root;

	// Add listener to resize event of ourself
	addComponentListener(this);

	// Add listener to key events of ourself
	addKeyListener(this);

	// Add listener to mouse press events of ourself
	addMouseListener(this);

	// Add some listeners
	addFocusListener(this);
	}

  //FocusEvents
  public void focusLost(FocusEvent fe)
	{
	hasFocus = false;
	justSelPaint = true;
	repaint();
	}

  public void setFont(Font f)
	{
	lineFont = f;
	rootFont = f;
	// The root is drawn in a bold form of the line font unless that font is already bold.
	if(!lineFont.isBold())
		{
		rootFont = new Font(lineFont.getName(), lineFont.getStyle() | Font.BOLD, lineFont.getSize());
		if(rootFont == null)
			rootFont = lineFont;
		}

	linefontsize = lineFont.getSize();

	notSetFonts = false;
	lineHeightSet = false;
	laidout = false;
	repaint();
	}

  public void keyTyped(KeyEvent k)
	{
	char key = k.getKeyChar();
	// '+', '-' and '*' are handled in keyPressed
	if(key != '+' && key != '-' && key != '*')
		moveToKey(key);
	}

  /**
   * Synchronized with the end of run so the tip thread and this method do not clear the tip at the
   * same time.
   */
  synchronized void stopTip()
	{
	if(tipThread != null)
		{
		tipThread.stop();
		tipThread = null;
		}
	tipNode = null;
	undrawTip();
	}

  /* simple tip implementation
   * as tip target changes the target is saved in tipNode
   * if it remains there for 333ms then you see it drawn
   * it stays displayed for 3s more at which point the following cleans up.
   * mouseMoved or mouseExited will also cause the tip to go away
   */
  public void run()
	{
	try {
		Thread.currentThread();
		Thread.sleep(333);
		} catch (InterruptedException e) {};

	// Locked against stopTip, so a tip it has just cancelled is not drawn.
	synchronized(this)
		{
		if(tipNode != null)
			tipNode.drawTip(null);
		}

	boolean wantsToSleep = true;
	// An interrupt restarts the full three-second wait instead of removing the tip early.
	while(wantsToSleep)		//sleep again if interrupted
		{
		wantsToSleep = false;
		try {
			Thread.currentThread();
			Thread.sleep(3000);
			} catch (InterruptedException e) {wantsToSleep = true;};
		}

	synchronized(this)
		{
		tipNode = null;
		undrawTip();
		tipThread = null;
		}
	}

  public void componentMoved(ComponentEvent ce){}

  public void focusGained(FocusEvent fe)
	{
	hasFocus = true;
	justSelPaint = true;
	repaint();
	}


  synchronized public void paint(Graphics g)
	{
	if(!isEnabled())
		return;

	// Fonts are taken from the component on the first paint if setFont was never called.
	if(notSetFonts)
		this.setFont(this.getFont());
	g.setFont(rootFont);

	if(!laidout)
		{
		LayoutTree(g);
		justSelPaint = false;

		if(MakeVisible != null)
			{
			MadeVisible(MakeVisible);
			MakeVisible = null;
			}
		}
	// A negative linesOnPanel means the line height changed and the panel line count must be
	// worked out again before it is used below.
	if(linesOnPanel < 0)
		SetScrollbars();	// Make linesOnPanel value & for scrollbars

	Rectangle R = g.getClipBounds();
	if(R == null)  return;

	// Make sure clipRect is within the drawing bounds
	if(R.y+R.height > UsableHeight)  R.height=UsableHeight-R.y;
	if(R.x+R.width > UsableWidth)    R.width=UsableWidth-R.x;
	g.clipRect(R.x, R.y, R.width, R.height);

	// A selection or focus change repaints over the old drawing without filling the background.
	if(!justSelPaint)
		{
		g.setColor(getBackground());
		g.fillRect(R.x, R.y, R.width, R.height);
		}

	// Handle scroll bars
	g.translate(-firstX,  -firstLine*lineHeight);

	linesToShow = linesOnPanel;
	if(firstLine+linesToShow > lines)
		linesToShow = lines-firstLine;

	// Two extra lines cover rows only partly inside the clip, e.g. a clip 40 high with lineHeight
	// 16 repaints 4 lines.
	firstPaintLine = firstLine + R.y/lineHeight;
	int repaintLines = R.height/lineHeight+2;

	if(repaintLines < linesToShow)
		linesToShow = repaintLines;

	paintLine = 0;

	TreeNode ROOT = getRoot();
	if(ROOT != null)
		ROOT.paint(g);


	//- Drawing Tip if present
	if(tipNode != null)
		tipNode.drawTip(g);

	justSelPaint = false;
	}

  //
  // Set up basic coord's
  //

  void LayoutTree(Graphics g)
	{
	// Measured once per font; the height never drops below MINBOX+2 so the button image fits.
	if(!lineHeightSet)
		{
		FontMetrics f = g.getFontMetrics();
		fontHeight = f.getHeight()-f.getLeading();
		fontDescent = f.getDescent();
		int ih = fontHeight + LEADING;

		if(ih < MINBOX+2)
		  ih = MINBOX+2;

		if(ih > lineHeight)
		  lineHeight = ih;

		lineHeightSet = true;
		}

	//images stuff
	BuildCollapsedExpandedImages(g);

	// Totals are zeroed so the root's layout can build them up; the old values decide whether the
	// scrollbars need recounting.
	int lines = this.lines, maxWidth = this.maxWidth;
	this.lines = this.maxWidth = 0;
	TreeNode ROOT = getRoot();
	if(ROOT != null)
		ROOT.LayoutTree(g, 2, lineHeight);

	if(lines != this.lines || maxWidth != this.maxWidth)
	SetScrollbars();

	laidout = true;
	}


  public TreeNode getRoot(){return root;}
  public void setRoot(TreeNode newRoot){root = newRoot;}

  /*
   * move bough: Shift+Up / Shift+Down
   */
  private void moveBough(boolean up)
	{
	if(selectedNode == null) return;
	TreeNode boughThread;

	// Shift+Up from the root wraps to the last top-level node, Shift+Up from the first goes to the
	// root, and Shift+Down from the last goes to the root.
	boolean onRoot = (selectedNode.parent == null);	//are we at root.depth-1
	boughThread = selectedNode;
	if(!onRoot)
		while(boughThread.parent != getRoot())
			boughThread = boughThread.parent;

	int maxNode = getRoot().numKids();
	int chapter = boughThread.childNo;

	TreeNode nextBough;
	if(up)
		if(onRoot)
			if(maxNode==0) return;
			else nextBough = getRoot().childN(maxNode);
		else
			if(chapter==1) nextBough = getRoot();
			else nextBough = getRoot().childN(chapter-1);
	else
		if(onRoot)
			if(maxNode==0) return;
			else nextBough = getRoot().childN(1);
		else
			if(chapter==maxNode) nextBough = getRoot();
			else nextBough = getRoot().childN(chapter+1);

	//select the new bough and collapse all others
	this.select(nextBough, true);
	// Children are numbered from 1; every top-level node is collapsed and only the new one opened.
	for(int i=1; i<=maxNode; i++) getRoot().childN(i).expand(false);
	nextBough.expand(true);
	}

  private void moveSelection(int up)
	{
	if(up == 0 || selectedNode == null)  return;

	select(selectedNode.traverse(up, true, false), true);
	}

  //value of key will be changed to lower case by this method
  // Handle letter case-insensitive traversal
  private void moveToKey(char key)
	{
	// Spaces and control characters never move the selection.
	if(key <= ' ' || selectedNode == null)  return;

	key = Character.toLowerCase(key);

	TreeNode moveTo = selectedNode;

	// Travel through the tree, wrapping round to the root
	TreeNode lastSelectedItem = selectedNode;

	for(;;)
		{
		moveTo = moveTo.traverse(1,true,false);
		// Traversal returning the same node means the end was reached, so the search wraps to the
		// root; it stops without a match once it is back at the selected node.
		if(lastSelectedItem == moveTo)  moveTo = getRoot();
		if(selectedNode == moveTo)  return;
		String tx = moveTo.Title;
		if(tx != null && tx.length() > 0 && key == Character.toLowerCase(tx.charAt(0)))
			{
			select(moveTo, true);
			return;
			}
		lastSelectedItem = moveTo;
		}
	}

  Graphics getTranslatedGraphics()
	{
	Graphics g = getGraphics();
	if(g == null)
		return null;
	g.translate(-firstX,  -firstLine*lineHeight);
	return g;
	}
} //class Tree
