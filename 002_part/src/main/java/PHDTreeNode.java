import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class PHDTreeNode
{
   static Color LineColour=Color.gray;
   static Color ScribeColour=Color.black;
   public transient int Number;                 // Entry number in tree
   public transient BaseURL BaseURL;
   public transient String url;
   public transient boolean urlHasAnchor;
   public transient short TargetNo;             // Target frame number
   public transient String Title;
   public transient PHDTreeNode parent;         // Pointer to our parent
   public transient String IconURL;
   public transient String Tip;

   private transient Vector kids=new Vector();
   transient boolean hasKids;                   // Do we have any kids? (cached for speed)
   PHDTreePanel ourPanel;
   public Image Icon;
   private String lowerText;            // lowercase String for use in sorting etc..

   public int childNo=-1;                       // Index into parent's children
   private boolean isAbsolute;                  // True if the URL is absolute (selects the icon)

   boolean expanded=true;                       // Are we expanded?
   boolean selected;                            // Are we currently selected?

   private int leftX,selX;                      // Positions of objects for this node at top level
   int bottomY;
   private int textX,textY,parentKidsY,boxY;    // parentKidsY is Y-pos of kids line at parent..
   private int TextWidth;                       // Pixels used by Node's title on screen
   int kidsY;                   // Y-coordinate where we expect kids to be (can be much lower if icons are present)!
   private boolean usingRootFont;       //True if using rootFont, otherwise use lineFont!
   private static final short SHADOW_SIZE=5;

   PHDTreeNode(int Number, BaseURL BaseURL, String Title, String URL, PHDTreeNode parent, short TargetNo, String IconURL)
   {
      this.Number=Number;
      this.BaseURL=BaseURL;
      this.Title=Title;
      this.url=URL;
      if (this.url!=null) this.urlHasAnchor=(this.url.lastIndexOf('#')!=-1);
      this.parent=parent;
      if (this.parent==null || this.parent.parent==null) usingRootFont=true;
      this.TargetNo=TargetNo;
      this.IconURL=IconURL;
   }

   void addToTree(PHDTreePanel ourPanel,Image image)
   {
      this.ourPanel=ourPanel;
      Icon=image;
      if (Icon==null && url!=null) isAbsolute=IndexFile.isAbsoluteURL(url);
   }

   //
   // Works out the positions of this node and its visible kids; returns the bottom Y of the last line laid out.
   //
   int LayoutTree(Graphics g,int leftX,int bottomY)
   {
      // The root gets no box and no indent only while it has kids and is expanded; a collapsed or
      // childless root is laid out like any other row.
      boolean rootNode=(parent==null && hasKids && expanded);
      g.setFont(usingRootFont?ourPanel.rootFont:ourPanel.lineFont);
      this.leftX=leftX;
      this.bottomY=bottomY;
      ourPanel.lines++;
      int baselh=ourPanel.lineHeight-2;
      int descent=ourPanel.fontDescent;
      int boxsize=ourPanel.boxSize;
      // Puts the text baseline in the middle of the row. For example, lineHeight 20 (baselh 18),
      // fontHeight 14, descent 3 and bottomY 100 give textY 100-3-2 = 95.
      textY=this.bottomY-descent-(baselh-ourPanel.fontHeight)/2;
      kidsY=textY+descent+2;
      boxY=textY-boxsize;
      // Must be read from the parent before the next line overwrites it. The parent's kidsY always
      // holds where the previous sibling's line ended, so each child's connector starts there.
      parentKidsY=0;
      if (parent!=null)
      {
         parentKidsY=parent.kidsY;
         // A child with kids hands on the line just below its text; a leaf hands on its t-junction
         // midpoint.
         parent.kidsY=hasKids?textY+1:boxY+boxsize/2;
      }
      selX=this.leftX;
      if (!rootNode) selX+=5+boxsize;          // Leave room for the box or t-junction
      textX=selX;
      int iconw=-1;
      int iconh=-1;
      if (Icon==null)
      {
         if (ourPanel.IconSet!=null)
         {
            // getWidth/getHeight return -1 until the image has loaded. In that case no icon room
            // is reserved on this pass.
            iconw=ourPanel.IconSet.getWidth(ourPanel);
            iconh=ourPanel.IconSet.getHeight(ourPanel);
            // The strip holds four icons side by side, so one icon is a quarter of the total
            // width.
            if (iconw!=-1) iconw/=4;            //4 images in the complete GIF image
         }
      }
      else
      {
         iconw=Icon.getWidth(ourPanel);
         iconh=Icon.getHeight(ourPanel);
      }
      if (iconw!=-1 && iconh!=-1)
      {
         int topY=this.bottomY-(baselh+iconh)/2;
         // If the centred icon would end above the baseline, its bottom is moved down to the
         // baseline.
         if (topY+iconh<textY) topY=textY-iconh;
         textX=selX+iconw+4;
         // A tall icon pushes the start of the kids' connector below it.
         if (topY+iconh+2>kidsY) kidsY=topY+iconh+2;
      }
      int rightX=textX;
      if (Title!=null)
      {
         TextWidth=g.getFontMetrics().stringWidth(Title);
         rightX+=TextWidth+2;
         if (textY+descent+1>kidsY) kidsY=textY+descent+1;
      }
      // maxWidth collects the widest row across the whole layout.
      if (rightX>ourPanel.maxWidth) ourPanel.maxWidth=rightX;
      if (hasKids && expanded)
      {
         // Kids of an expanded root stay at the root's x; all other kids are indented by one box
         // width.
         if (!rootNode) leftX+=boxsize;
         // Each child sits one lineHeight below the last row laid out, so the returned bottomY is
         // the last visible descendant's.
         for(Enumeration e=children(); e.hasMoreElements();)
            bottomY=((PHDTreeNode)e.nextElement()).LayoutTree(g,leftX,bottomY+ourPanel.lineHeight);
      }
      return bottomY;
   }

   //
   // Returns true if the click hit this node or one of its visible descendants.
   //
   boolean processClick(int x,int y,int clicks)
   {
      // A row covers bottomY-lineHeight up to, but not including, bottomY.
      if (y<bottomY && y>=bottomY-ourPanel.lineHeight)
      {
         if (x>=selX)
         {
            // Captured before select() changes it, so a click on an already selected title toggles
            // the node while a first click only selects it.
            boolean wasSelected=selected;
            ourPanel.select(this,true);
            if (clicks==2)
               ourPanel.doubleClick(this);
            else if (hasKids && (wasSelected || x<textX))
               expand(!expanded);
         }
         else if (hasKids && x>=leftX)
            expand(!expanded);
         return true;
      }
      else if (hasKids && expanded)
      {
         for(Enumeration e=children(); e.hasMoreElements();)
         {
            if (((PHDTreeNode)e.nextElement()).processClick(x,y,clicks))
               return true;
         }
         return false;
      }
      else
         return false;
   }

   void paint(Graphics g)		// PAINT ONE BIGGO NODE!!!
   {
      g.setFont(usingRootFont?ourPanel.rootFont:ourPanel.lineFont);
      boolean rootNode=(parent==null && hasKids && expanded);   //Need to know if the root node is being painted...
      int lineh=ourPanel.lineHeight;
      int boxsize=ourPanel.boxSize;
      int baselh=lineh-2;
      int fonth=ourPanel.fontHeight;
      boolean isRootKid=false;
      if (parent != null) isRootKid=(parent.parent == null);
      int boxmid=boxsize/2;
      // paintLine counts rows in the same order as LayoutTree, so it can be compared with the
      // visible window.
      boolean goodtopaint=(ourPanel.paintLine>=ourPanel.firstPaintLine
                        && ourPanel.paintLine <=ourPanel.firstPaintLine+ourPanel.linesToShow);
      // During a selection-only repaint, only the old and new selected nodes redraw their content.
      if (ourPanel.justSelPaint) goodtopaint=(this == ourPanel.prevSelNode || this == ourPanel.selectedNode);
      g.setColor(LineColour);
      int midx=leftX+boxmid;
      // Connector lines are drawn even when the row is off screen, because they may span down from
      // a parent that is on screen.
      if (!rootNode)                            // If is not the root node (we dont draw lines to parent..)
      {
         if (hasKids)                   // If there are kids do box
         {
            if (parentKidsY!=0)
            {
               g.drawLine(midx,parentKidsY,midx,boxY-2);   // Draw kids line from parent to box
               // Lines under the root's direct kids are two pixels wide.
               if (isRootKid) g.drawLine(midx+1,parentKidsY,midx+1,boxY-2);
            }
            if (goodtopaint)               // On screen?
            {
               g.drawImage(expanded?ourPanel.ExpandedImage
                                :ourPanel.CollapsedImage,leftX,boxY,null);      // Draw the expand/collapse box
            }
         }
         else                   // Without kids a t junction is used..
         {
            // A first child whose parent recorded no line start begins at the top of its own row.
            int tjuncty=(parentKidsY!=0)?parentKidsY:(bottomY-lineh);
            g.drawLine(midx,tjuncty,midx,boxY+boxmid);    // Draw kids line from parent to t-junction
            if (isRootKid) g.drawLine(midx+1,tjuncty,midx+1,boxY+boxmid);
            if (goodtopaint) // Draw other line...
               g.drawLine(midx,boxY+boxmid,leftX+boxsize+1,boxY+boxmid);
         }
      }
      if (goodtopaint)     // Should paint all objs if we're on screen..
      {
         if (Icon==null)
         {
            if (ourPanel.IconSet!=null)
            {
               int iconw=ourPanel.IconSet.getWidth(ourPanel);
               int iconh=ourPanel.IconSet.getHeight(ourPanel);
               if (iconw!=-1 && iconh!=-1)
               {
                  iconw/=4;     //4 images in the complete GIF image

                  ourPanel.checkHeight(iconh);
                  int topY=bottomY-(baselh+iconh)/2;    // Draw icon into middle of line!
                  if (topY+iconh<textY)                 // If icon is too big - then draw into top of line
                     topY=textY-iconh;
		  // Frame order in the strip: 0 collapsed, 1 expanded, 2 relative leaf, 3 absolute leaf.
		  int icon_type;
		  if (hasKids)
		    icon_type = expanded ? 1 : 0;               //Get the right icon depending on state of node...
		  else if (isAbsolute)
		    icon_type=3;
		  else
		    icon_type=2;
		  Graphics ourg = g.create ( ) ;
		  ourg.clipRect(selX, topY, iconw,iconh);      //Clip the drawing area to the correct icon within image...
		  // Shifting the strip left by icon_type*iconw brings the wanted frame under the clip.
		  // With iconw 16 and type 3, the strip starts at selX-48.
		  ourg.drawImage(ourPanel.IconSet,selX-(icon_type*iconw),topY,ourPanel);
		  ourg.dispose();
               }
               else                                                     // Couldn't be bothered with funny
                  g.drawImage(ourPanel.IconSet,selX,bottomY-baselh,ourPanel);      // width Icons below real height...
            }
         }
         else           // Drawing normal icon..
         {
            int iconw=Icon.getWidth(ourPanel);
            int iconh=Icon.getHeight(ourPanel);
            if (iconw!=-1 && iconh!=-1)
            {
               ourPanel.checkHeight(iconh);
               int topY=bottomY-(baselh+iconh)/2;       // Draw icon into middle of line!
               if (topY+iconh<textY)                    // If icon is too big - then draw into top of line
                  topY=textY-iconh;
               g.drawImage(Icon,selX,topY,ourPanel);
            }
            else
               g.drawImage(Icon,selX,bottomY-baselh,ourPanel);
         }
         if (Title!=null)
         {
            g.setColor(selected?ourPanel.selectedColour:ourPanel.getBackground());
            int topy=textY-fonth+ourPanel.fontDescent;
            // Both fill and outline use the background or selection colour, which erases any tip
            // indicator outline drawn around the title.
            g.fillRect(textX-2,topy,TextWidth+3,fonth);
            g.drawRect(textX-2,topy,TextWidth+3,ourPanel.fontHeight);
            g.setColor(ourPanel.getForeground());
            g.drawString(Title,textX,textY);
         }
      }
      ourPanel.paintLine++;             // Moves paintline
      if (hasKids && expanded)
   	  for(Enumeration e=children(); e.hasMoreElements();)
      {
         ((PHDTreeNode)e.nextElement()).paint(g);           // Paint each of the children...
      }
   }

   public void expand(boolean nstate)
   {
      boolean ostate=expanded;
      expanded=nstate;
      if (hasKids && ostate!=expanded)     // If have kids, and state has changed, do a refresh - taking children
      {                                         // with us if we're collapsing....
         // carefulKidCollapse also collapses every descendant, so re-expanding shows only the
         // direct kids. If a node that becomes hidden was selected, the selection moves here.
         if (ostate && carefulKidCollapse()) ourPanel.select(this,true);//Collapsing - if we selected a hidden node
                                                                        // make this selection this node.
         if (ourPanel.laidout)
         {
            int lineh=ourPanel.lineHeight;
            // Converts the row above this node from tree coordinates to panel coordinates, so only
            // that point downward is repainted.
            int tried=bottomY-lineh-ourPanel.firstLine*lineh;       //Try to draw as little as we can...
            if (tried<0) tried=0;
            ourPanel.repaint(0,tried,ourPanel.UsableWidth,ourPanel.UsableHeight-tried);
         }
         else
            ourPanel.repaint();
         // Forces a fresh layout before the next paint, because row positions below this node have
         // changed.
         ourPanel.laidout=false;
	 ourPanel.justSelPaint=false;
      }
   }

   PHDTreeNode lastVisibleDescendant()
   {
      if (!hasKids || !expanded) return this;
      PHDTreeNode oath=(PHDTreeNode)kids.elementAt(kids.size()-1);
      return oath.lastVisibleDescendant();
   }

   //
   // Returns true if the mouse is over this node or one of its visible descendants.
   //
   boolean processMove(int x,int y)
   {
      if (y<bottomY && y>=bottomY-ourPanel.lineHeight) // Traversed Y and X (should be less than correct point...)
      {
         if (x>=selX && Tip!=null) // Just puts us into title-rectangle of this line!!!
         {
            // tipNode and tipThread are shared with the panel's tip thread.
            synchronized (ourPanel)
            {
               if (ourPanel.tipNode==null)
               {
                  ourPanel.tipNode=this;      //Notify thread to draw this...
                  if (ourPanel.tipThread==null)
                  {
                     // The thread is started only once; later moves just change tipNode.
                     ourPanel.tipThread=new Thread(ourPanel);     //The panel runs the tip thread
                     ourPanel.tipThread.start(); //Start thread, and call run()...
                  }
               }
               else if (ourPanel.tipNode!=this)
               {
                  // When the pointer moves to another node, the waiting thread is interrupted and
                  // the tip is drawn at once.
                  if (ourPanel.tipThread != null) ourPanel.tipThread.interrupt();
                  ourPanel.tipNode=this;      //Notify thread to draw this...
                  drawTip(null);
               }
            }
         }
         else
            ourPanel.stopTip();
         return true;                           // Tell Main Panel that we've found the place...
      }
      else if (hasKids && expanded)
      {
         for(Enumeration e=children(); e.hasMoreElements();)
         {
            if (((PHDTreeNode)e.nextElement()).processMove(x,y))
               return true;
         }
         return false;
      }
      else
         return false;
   }

   // Collapses this node and all its descendants; returns true if any of them was selected
   private boolean carefulKidCollapse()
   {
      // The return value is true if this node or any descendant was selected. Every descendant is
      // set collapsed, leaves included.
      boolean selected=this.selected;
      expanded=false;           //Collapse child as well!
      for(Enumeration e=children(); e.hasMoreElements();)
      {
         if (((PHDTreeNode)e.nextElement()).carefulKidCollapse())
            selected=true;
      }
      return selected;
   }

   PHDTreeNode childN(int n)               // Same as compound statement - numKids>0 && n>0 && n<=numKids();
   {
      // Child numbers are 1-based: childNo n is kids.elementAt(n-1).
      if (hasKids && n>0 && n<=kids.size())
         return (PHDTreeNode)kids.elementAt(n-1);
      else
         return null;
   }

   //
   // Moves the children of node into our list.
   //  Set parent, then call addChildAfter() to put in right position in list...
   int addChildrenAfter(PHDTreeNode node,int posn,boolean sorted) //Insert all the children from the tree 'node'
   {
      int num=node.numKids();                   // after 'posn' in our kids array...
      for(int n=0;n<num;n++)
      {
         // posn goes up with each child, so the children keep their order. The count of children
         // is returned.
         PHDTreeNode newk=(PHDTreeNode)node.kids.elementAt(n);
         newk.parent=this;
         addChildAfter(newk,posn++,sorted);    // This calculates childNo
      }
      return num;
   }

   public boolean hasKids()
   {
      return hasKids;
   }

   public void expandAll()
   {
      if (hasKids)
      {
         this.expand(true);
         for(Enumeration e=children(); e.hasMoreElements();)
            ((PHDTreeNode)e.nextElement()).expandAll();
      }
   }

   //
   // Select this node in the tree.
   //
   public void select(boolean firingEvent)
   {
      ourPanel.select(this,firingEvent);
   }

   //
   // Returns the visible node dist steps away from this one
   //
   PHDTreeNode traverse(int dist,boolean firstCall) // 1 down, -1 up
   {
      if (dist==0) return this;
      PHDTreeNode ours=parent;
      if (dist>0)                           //DISTANCE GREATER THAN ZERO THEN MOVE DOWN THE TREE!!!!!
      {
         // firstCall is false while climbing back up, which stops us from descending again into
         // kids we have just left.
         if (hasKids && expanded && firstCall) // Hierrachy down...
         {
            // lowest remembers the node where an upward climb began. If the climb reaches the
            // root, that node is returned, so moving down past the end stays on the last visible
            // row.
            ourPanel.lowest=null;
            return (childN(1)).traverse(dist-1,true);
         }                                   // Hierrachical upwards...
         else if (ours==null)                // ours could be null if child is root!!!
         {
            return ourPanel.lowest;
         }
         int nk=ours.numKids();
         if (childNo<nk)                    // Is there are younger sibling?
         {
            ourPanel.lowest=null;
            return (ours.childN(childNo+1)).traverse(dist-1,true);
         }
         else                                        // Pass us up the coil!
         {
            if (ourPanel.lowest==null) ourPanel.lowest=this;
            return ours.traverse(dist,false);
         }
      }
      else
      {
         if (ours==null)
            return this;
         // The first child steps up to its parent; any other child steps to the last visible row
         // of the previous sibling.
         if (childNo==1)                 // Is there an older sibling?
            return ours.traverse(dist+1,true);
         else                                        // Locate youngest cub of sibling
            return ours.childN(childNo-1).lastVisibleDescendant().traverse(dist+1,true);
      }
   }

   //
   // Number of direct kids we have
   //
   int numKids()
   {
      // The hasKids flag controls the count, so the kids vector is not checked unless the flag is
      // set.
      return hasKids?kids.size():0;
   }

   synchronized Enumeration children()          // Get hierrachy as enumeration
   {
      return kids.elements();
   }

   //
   // Draw the tool tip if conditions are okay..
   //
   void drawTip(Graphics g)
   {
      ourPanel.undrawTip();
      if (Tip!=null && ourPanel.ShowTips)
      {
         boolean drawing=false;
         if (g==null)
         {
            // With no Graphics passed in, the tip uses its own translated context and disposes of
            // it at the end.
            if ((g=ourPanel.getTranslatedGraphics())==null) return;
            drawing=true;
         }
         g.setFont(ourPanel.lineFont);    //Draw in line font not root font!!!!
         FontMetrics p=g.getFontMetrics();
         // The width of a space is measured once and then cached on the panel.
         if (ourPanel.linefontspacewidth==0) ourPanel.linefontspacewidth=p.stringWidth(" ");
         int box=5;
         int availw=(ourPanel.UsableWidth-box);
         int left=availw/3;
         int right=(2*availw)/3;
         boolean weShifted=false;
         // If the title ends before two thirds of the width, the tip goes just right of it;
         // otherwise it starts a third of the way across.
         if ((textX+TextWidth)<right) //Can fit box in right corner!
         {
            weShifted=true;
            left=textX+TextWidth+7;
         }
         int curposxr=left;
         int usedw=curposxr;
         Vector vecLines=new Vector(ourPanel.lines);               //Keep a list of strings...
         if (vecLines == null) return;
         String linestr="";
         String delimiter=" \t\n\r";                     // Delimiters that can separate words...
         // Delimiters are returned as tokens so that CR and LF can force line breaks. Other
         // whitespace is dropped, and each word is followed by one space.
         StringTokenizer st=new StringTokenizer(Tip,delimiter,true);
         while (st!=null && st.hasMoreTokens())         // Iterate through sentence finding words!!!
         {
            String token=st.nextToken();
            if (token.length()==1 && delimiter.indexOf(token.charAt(0))!=-1)        // Single whitespace character
            {
               if ((token.charAt(0)=='\r')||(token.charAt(0)=='\n'))        // When RETURN then shunt line out
               {
                  if (curposxr>usedw) usedw=curposxr;
                  vecLines.addElement(linestr);
                  linestr="";
                  curposxr=left;
               }
               continue;                                 // Other whitespace is skipped
            }
            int pw=p.stringWidth(token)+ourPanel.linefontspacewidth;
            // A line is only broken if it already holds a word, so a single over-wide word still
            // gets a line of its own.
            if (((curposxr+pw) > availw) && curposxr>left)     // Would overflow!
            {
               if (curposxr>usedw) usedw=curposxr;
               vecLines.addElement(linestr);                // Add the flush string to our buffer...
               linestr="";
               curposxr=left;
            }
            linestr+=(token+" ");
            curposxr+=pw;
         }
         if (linestr.length()>0)
         {
            if (curposxr>usedw) usedw=curposxr;
            vecLines.addElement(linestr);
         }
         // usedw is the rightmost x reached, less the trailing space.
         usedw-=ourPanel.linefontspacewidth;            // Remove end space id lines loop...
         if (usedw>availw)                              // Line was wider than we'd like!
         {
            // If the text is wider than the panel, the box is moved left by the excess but never
            // starts before x 2.
            left=left+availw-usedw-box;                 // Recalc left...
            if (left<2) left=2; else usedw=availw;      // Recalc width...
         }
         else
         {
            if (!weShifted)                                  //Didn't overflow and wasn't shifted right - move next to the title if it *fits*
            {
               int shift=usedw-left;
               if ((textX+TextWidth+shift+box)<availw)       //As long as line startY is okay
               {
                  left=textX+TextWidth+box;
                  usedw=left+shift;
               }
            }
         }
         int maxy=textY-ourPanel.fontHeight+ourPanel.fontDescent;      // Start drawing nearly on top!
         int top=maxy;                                               //top holds box top - maxy holds textY ;-)
         int tiph=2+vecLines.size()*ourPanel.linefontsize;
         int lowerb=ourPanel.UsableHeight-box;
         int panelposy=top-ourPanel.firstLine*ourPanel.lineHeight;    //Mapper in on-to display...
         // Bottom overflow is measured in panel coordinates. The box is shifted up by the
         // overflow, but no higher than 2 pixels below the panel top.
         if (panelposy+tiph>lowerb)             // Bottom overflow - shift up, and if that shifts above top
         {                                      // shift to top leaving as big a gap as poss...
            int overflow=panelposy+tiph-lowerb; //How much ticks over screen
            int tmp=panelposy-overflow;
            top-=overflow;
            int slop=tmp-2;
            if (slop < 0) top-=slop;
         }
         if (Title!=null && left>textX)    //Movement over the line - draw lines around it..
         {
            g.setColor(Color.lightGray);
            g.drawRect(textX-2,maxy,TextWidth+3,ourPanel.fontHeight);
         }
         g.setColor(Color.gray);
         int bw=2+usedw-left;
         g.drawRect(left-4,top-1,bw+4,tiph+3);
         g.setColor(ourPanel.tipBgColour);
         g.fillRect(left-3,top,bw+3,tiph+2);
         g.setColor(ourPanel.getForeground());
         maxy=top+ourPanel.fontHeight-ourPanel.fontDescent;
         for(Enumeration e=vecLines.elements();e.hasMoreElements();)
         {
            g.drawString((String)e.nextElement(),left,maxy);
            maxy+=ourPanel.linefontsize;
         }
         g.setColor(Color.black);
         int tipy=(maxy=top+2+tiph);
         int boxw=bw+4;
         int dx=left-3;
         // The shadow is drawn as diagonal lines two pixels apart along the bottom and right
         // edges.
         for(int x=0;x<boxw;x+=2)
         {
            int xr=dx+x+box-1;
            g.drawLine(dx+x,tipy,xr,tipy+box-1);        //Draw the shades and account for the aliasing problems
         }
         int boxh=box-1+tiph;
         // The parity of the box size picks the starting row, so the right shadow lines up with
         // the bottom one.
         boolean oddrow=((boxw % 2+ boxh % 2 )%2 ==1);
         int boxx=usedw+2;
         dx=top-1;
         for(int y=oddrow?1:0;y<boxh;y+=2)
         {
            int yr=dx+y+box-1;
            g.drawLine(boxx,dx+y,boxx+box-1,yr);
         }
         g.setColor(Color.gray);
         g.drawRect(left-4,top-1,bw+4,tiph+3);
         // The recorded bounds include the shadow.
         ourPanel.tipRectLT.x=left-4;
         ourPanel.tipRectLT.y=top-1;
         ourPanel.tipRectBR.x=boxx+box;
         ourPanel.tipRectBR.y=tipy+box;
         ourPanel.prevTipNode=this;         //Remember this *after* drawing...
         if (drawing) g.dispose();
      }
   }

   void undrawTipIndicator(Graphics g)
   {
      int top=textY-ourPanel.fontHeight+ourPanel.fontDescent;
      g.setColor(selected?ourPanel.selectedColour:ourPanel.getBackground());
      g.drawRect(textX-2,top,TextWidth+3,ourPanel.fontHeight);
   }

   void addChild(PHDTreeNode newk,boolean sorted)
   {
      boolean added=false;
      int m=1;                  //Start from the First Child
      // Set before numKids(), which returns 0 until hasKids is true.
      hasKids=true;
      int num=numKids();
      if (sorted && hasKids)
      {
         // A child with no title is always appended and never sorted.
         if (newk.Title != null)                    //Don't sort page boundaries...
         {
            String newl=newk.lowerText;
              if (newl==null) newk.lowerText=newl=newk.Title.toLowerCase();
            for(m=1;m<=num;m++)                     //Do a linear search (could be quicker - binary style)
            {
               PHDTreeNode curk=childN(m);
               // Once the new child is in, each later child moves up one place and is renumbered.
               if (added)    //Renumber the children shifted up by the insert
               {
                  curk.childNo=m;
                  continue;
               }
               else if (curk.Title == null) break; //Give up sorting if non-links involved
               String old=curk.lowerText;
               if (old==null) curk.lowerText=old=curk.Title.toLowerCase();
               // The comparison is strict, so a title equal to an existing one goes after it.
               if (newl.compareTo(old)<0)
               {
                  try { kids.insertElementAt(newk,m-1); }
                  catch (ArrayIndexOutOfBoundsException e)
                  { break; }
                  added=true;
                  num++;                                //Length increased by adding...
                  newk.childNo=m;
               }
            }
         }
      }
      if (!added)
      {
         kids.addElement(newk);
         newk.childNo=kids.size();
      }
   }

   //
   // Add a single child to a branch at master-index posn
   //
   int addChildAfter(PHDTreeNode newk,int posn,boolean sorted) // Posn is the index to insert at
   {
      if (sorted)
         addChild(newk,sorted);
      else
      {
         int num=numKids();                                    //Number of current kids...
         if (posn<num)                                         //If posn is less than num we need to insert into vector
         {
            kids.insertElementAt(newk,posn);                //but insert shifts everything up. so need to reupdate posn's
            newk.childNo=posn+1;                            //Renumber the children after the new one...
            for(int i=posn+1,jmax=num+1;i<jmax;i++)
            {
               PHDTreeNode childx=(PHDTreeNode)kids.elementAt(i);
               childx.childNo=i+1;
            }
            return 1;
         }
         else
         {
            addChild(newk,sorted);
            return 1;
         }
      }
      return 1;
   }

   public String getURL()
   {
      if (url==null) return null;
      // A relative url is joined to the base link and normalised.
      if (BaseURL==null) return url;
      else               return MainPanel.Normalise(BaseURL.Link+url);
   }

}
