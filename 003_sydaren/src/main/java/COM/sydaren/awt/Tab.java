package COM.sydaren.awt;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

// -----------------------------------------------------------

/**
 * This simulates a tabbed notebook of components.
 * Tabs can show the name of the card as well as an image.
 * Tabs may feature icons.
 * Text can be added to the front of the tab area.
 * <p> The order of a new card is left to right.
 * <p> If the tab itself has the focus, the cursor keys (and Home/End)
 * are used to select a card in horizontal order.
 * <p> Also, this class uses ActionListeners to notify selection of a card.
 */
public class Tab extends Canvas
  implements FocusListener, MouseListener, KeyListener, MouseMotionListener {

  private static String _Version = "1.2.5";

  public String getSelect() {
   if ( selNo == -1 ) {
     return null;
   } else {
     String s = names[ selNo ];
     return s;
   }
  }

  /**
   * The icon set is one strip of equal cells, each iconW pixels wide; addTab(String, int,
   * Component) picks a cell by 1-based index.
   */
  public void setTabImage( Image icons, int iconW ) {
    IconSet =  icons;
    IconSetWidth = iconW;
  }

  /**
   * Height is twice the larger of the tab and pre-text font sizes, and text sits at 1.5 times that
   * size. For a 12-point font, textY is 18 and the height is 24.
   */
  public Dimension getPreferredSize() {
    // preferred height is twice the (largest) font size
    Graphics g;
    Dimension d = this.getSize();
    OurHeight = d.height;
    OurWidth = d.width;
    int fh = unselFont.getSize();
    if ( preText != null ) {
      int preF = preFont.getSize();
      if ( preF > fh ) fh = preF;
    }
    int fy = (fh * 3) / 2;
    textY = fy;
    int preferredHeight = 2 * fh;
    int preferredWidth = this.preferredWidth;
    // Once laid out, the width is the right edge of the last tab. Before that, it is the last
    // value set by sizeCards.
    if ( sized ) {
      g = getGraphics();
      if ( g != null ) {
        sizeCards( g, true );
        preferredWidth = IconX[ cardCount ];
        g.dispose();
      }
    }
    // With no layout yet, the strip is reported as a square.
    if ( preferredWidth == 0 ) preferredWidth = preferredHeight;
    return new Dimension( preferredWidth, preferredHeight );
  } // Tab.getPreferredSize()

  public static String Version() {
    return _Version;
  }

  public Tab( Panel p, CardLayout CL) {
    cardLayout = CL;
    cardPanel = p;
    // Makes the first paint a full repaint.
    forcePaintAll = true;
    addFocusListener( this );
    addMouseListener( this );
    addKeyListener( this );
  } /* Tab */

  /**
   * addTab refuses more cards than this.
   */
  private static final int MAX_TABS = 10;

  private transient ActionListener actionListener;

  private transient boolean WeAreMouseMotionListening;
  private transient Font   unselFont, selFont;
  private transient int    fontHeight;
  private transient int    fontDescent;
  private transient Image IconSet; // just 1 of them
  private transient int IconSetWidth;
  private transient Panel  cardPanel;
  private transient CardLayout cardLayout;
  private transient Color  CardBgColour;
  private transient String preText;
  private transient Font   preFont;
  private transient Color  preColour;

  private transient boolean sized;
  private transient boolean justSelChanged;
  private transient boolean justTipChanged;
  private transient boolean forcePaintAll;
  private transient int    cardCount;
  private transient String names[]  = new String[ MAX_TABS ];
  private transient Image icons[] = new Image[ MAX_TABS ];
  private transient Component cardComponent[] = new Component[ MAX_TABS ];
  private final static int X_OFFSET = 4;
  /**
   * Holds one more entry than cards: IconX[cardCount] is the right edge of the last tab.
   */
  private transient int IconX[]     = new int[MAX_TABS + 1];
  private transient int NameX[]     = new int[MAX_TABS];
  private transient int textWidth[] = new int[MAX_TABS];
  private transient int IconSetNo[] = new int[MAX_TABS]; // current index is in IconSetNo
  private transient int textY;
  private transient int OurHeight, OurWidth;
  private transient boolean showText = true;
  private transient int tipX;
  private transient int tipCardNo = -1;

    private transient int preferredWidth;

  private transient int selNo = -1;
  private transient int prevSelNo = -1;
  private transient boolean highlighted;
  private transient Color FgColour;
  private transient Color BgColour;
  private transient Color tabLineColour;
  private transient Color highlightColour;
  private transient Color baseColour = Color.gray;
  private transient Color uprightColour = Color.black;

  // Works out colours and the x positions of icons and names of all tabs.
  // If the names don't fit, they are shortened and shown as a tip instead.
  private boolean sizeCards( Graphics g, boolean allowResize ) {
    // Returns true only when there are no cards. The return value is otherwise false.
    if ( cardCount == 0 ) return true;
    tabLineColour = FgColour;
    // Lines in these colours would not stand out from the gray base and black uprights, so blue is
    // used instead.
    if ( tabLineColour.equals( Color.gray ) ||
         tabLineColour.equals( Color.lightGray ) ||
	 tabLineColour.equals( Color.black ) )
         tabLineColour = Color.blue;
    // The focus highlight is the inverse of the card background, for example white gives black.
    highlightColour = new Color( 255 - CardBgColour.getRed(),
                                 255 - CardBgColour.getGreen(),
                                 255 - CardBgColour.getBlue() );
    if ( highlightColour == null ) highlightColour = Color.black;

    this.showText = allowResize;
    // getPreferredSize sets textY before it can call back here, so this does not loop.
    if ( textY == 0 ) getPreferredSize(); // set textY
    // Worked example with no pre-text, a 16-pixel icon and a 40-pixel name: IconX is 8, NameX is
    // 25, and the next IconX is 73.
    int xPix = 8;
    if ( preText != null ) {
      g.setFont( preFont ); // set prior to F.
      xPix += g.getFontMetrics().stringWidth( preText ) + 8; // for text
    }
    g.setFont( selFont );
    FontMetrics F = g.getFontMetrics();
    fontHeight = F.getHeight();
    fontDescent = F.getDescent();
    int i = 0;
    for ( i = 0; i < cardCount; i++ ) {
      IconX[i] = xPix;
      Image icon = icons[i];
      int n = IconSetNo[i];
      if ( n != 0 ) {
        xPix += IconSetWidth;
      } else if ( icon != null ) {
        int opWidth = icon.getWidth( this );
        if ( opWidth != -1 ) xPix += opWidth;
      }
      // One pixel separates the icon from the name.
      xPix++; // separator tab per card
      NameX[i] = xPix;
      String name = names[i];
      int w = 0;
      if ( allowResize ) {
        w = F.stringWidth( name );
      } else {
	// trim or remove text if tiny space
	if ( n != 0 ) w = 0;
	else if ( icon != null ) w = 0;
	else {
          // In narrow mode, a tab with an icon shows no text. A tab without an icon keeps at most
          // its first 3 characters.
          w = F.stringWidth( name.substring( 0, Math.min( 3, name.length() ) ) ); // spaces ok
	}
      }
      textWidth[i] = w;
      xPix += w + 8;
    } // for
    // After the loop, i equals cardCount.
    IconX[ i ] = xPix; // final line here enclosed

    if ( allowResize ) {
      preferredWidth = xPix;
      // If the full names do not fit, the layout is redone once with short names. That second pass
      // never recurses, and full names then show as a tip on hover.
      if ( preferredWidth > OurWidth ) {
        sizeCards( g, false );
      } else {
        if ( WeAreMouseMotionListening ) {
          removeMouseMotionListener( this );
          WeAreMouseMotionListening = false;
        }
        tipX = 0;
      }
    } else {
      // Mouse motion is only tracked while tips are needed.
      if ( ! WeAreMouseMotionListening ) {
        addMouseMotionListener( this );
        WeAreMouseMotionListening = true;
      }
      // Tips are drawn just right of the last tab.
      tipX = xPix;
      tipCardNo = -1;
    }
    return false;
  }

  // implementation of FocusListener interface
  // -----------------------------------------
  public void focusGained( FocusEvent e ) {
    // select tab so they can change card
    highlighted = true;
    // Only the tabs are repainted, so the highlight box around the selected name appears or
    // disappears.
    justSelChanged = true;
    repaint();
  }

  public void focusLost( FocusEvent e ) {
    highlighted = false;
    justSelChanged = true;
    repaint();
  }

  // implementation of MouseMotionListener interface
  // -----------------------------------------------
  public void mouseDragged( MouseEvent e ) {
  }

  public void mouseMoved( MouseEvent e ) {
    int card = cardFromX( e.getX() );
    // Repaints only when the pointer moves onto a different card or off all cards.
    if ( card == tipCardNo ) return;
    tipCardNo = card;
    justTipChanged = true;
    repaint();
  }

  // implementation of KeyListener interface
  // ---------------------------------------
  public void keyPressed( KeyEvent e ) {
    int keyCode = e.getKeyCode();
    switch ( keyCode ) {
      case KeyEvent.VK_LEFT :
        highlighted = true;
        if ( selNo > 0 ) {
          select( selNo - 1 );
        }
        break;
      case KeyEvent.VK_RIGHT :
        highlighted = true;
        // Left and Right stop at the first and last cards instead of wrapping.
        if ( selNo < cardCount - 1 ) {
          select( selNo + 1 );
        }
        break;
      case KeyEvent.VK_HOME :
        highlighted = true;
        select( 0 );
        break;
      case KeyEvent.VK_END :
        highlighted = true;
        if ( cardCount > 0 ) select( cardCount - 1 );
        break;
    }
  }

  public void keyReleased( KeyEvent e ) {}

  public void keyTyped( KeyEvent e ) {}

  // implementation of MouseListener interface
  // -----------------------------------------
  public void mouseClicked( MouseEvent e ) {
  }

  public void mouseEntered( MouseEvent e ) {}

  public void mouseExited( MouseEvent e ) {
    if ( tipCardNo == -1 ) return;
    tipCardNo = -1;
    justTipChanged = true;
    repaint();
  }

  public void mousePressed( MouseEvent e ) {
    int x = e.getX();
    int card = cardFromX( x );
    if ( card == -1 ) return;
    // Clicking the selected tab gives the strip focus, so the cursor keys can change card.
    if ( card == selNo ) { // same card
      requestFocus();
      return;
    } else {
      select( card );
    }
    // Without focus on the strip, focus passes to the chosen card's component.
    if ( highlighted ) return;
    cardComponent[ card ].requestFocus();
  }

  public void mouseReleased( MouseEvent e ) {}

  /**
   * Paints without clearing first, so partial repaints leave the rest of the strip in place.
   */
  public synchronized void update( Graphics g ) {
    paint( g );
  }

  public void paint( Graphics g ) {
    Dimension d = getSize();
    int i = 0;
    OurHeight = d.height;
    OurWidth = d.width;
    FgColour = getForeground();
    BgColour = getBackground();
    // Layout is redone lazily after cards, fonts or images change.
    if ( ! sized ) {
      // set colours & widths
      sizeCards( g, true );
      sized = true;
    }
    // A forced full repaint overrides any pending partial repaint.
    if ( forcePaintAll ) justSelChanged = justTipChanged = false;
    int y = OurHeight - 1; // base line
    int xl, xr;
    // Tip-only repaint: clears the tip area, draws the hovered card's full name there, and returns
    // without touching the tabs.
    if ( justTipChanged && tipX != 0 ) {
      g.setColor( BgColour );
      g.fillRect( tipX, 0, OurWidth - 1, y-1 );
      if ( tipCardNo >= 0 ) {
        String name = names[ tipCardNo ];
        g.setFont( unselFont );
	g.setColor( tabLineColour );
        g.drawString( name, tipX, textY );
      }
      justTipChanged = false;
      return;
    }
    if ( ! justSelChanged ) {
      // full repaint: clear background and draw the pre-text
      g.setColor( BgColour );
      Rectangle clipBounds = g.getClipBounds();
      g.fillRect( clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height );
      if ( preText != null ) {
        g.setFont( preFont );
	g.setColor( preColour );
        g.drawString( preText, X_OFFSET, textY );
      }
    }
    int prevxr = 0;
    for ( i = 0; i < cardCount; i++ ) {
      boolean drawNameText = true;
      boolean isCurrentSel = ( i == selNo );
      g.setColor( tabLineColour );
      xl = IconX[i] - X_OFFSET;
      xr = IconX[i + 1] - X_OFFSET;
      // Under the selected tab, the base lines are drawn in the card colour, so the tab opens into
      // the card below it.
      if ( isCurrentSel ) { // dispose of line
        g.drawLine( prevxr, y, xl, y );
        g.setColor( baseColour );
        g.drawLine( prevxr, y - 1, xl, y - 1 );
        g.setColor( CardBgColour );
        int xls = IconX[i] - X_OFFSET;
        g.drawLine( xls, y, xr, y );
        g.drawLine( xls, y - 1, xr, y - 1 );
      } else {
        g.drawLine( prevxr, y, xr, y );
        g.setColor( baseColour );
        g.drawLine( prevxr, y - 1, xr, y - 1 );
      }
      // The top of the tab is 3 pixels above the top of the text. For example, textY 18, height 15
      // and descent 3 give 3.
      int yt = textY - fontHeight + fontDescent - 3;
      // Uprights of the selected tab reach the base line. Others stop 2 pixels above it.
      int bl = ( isCurrentSel ) ? y : y - 2;
      g.setColor( uprightColour );
        g.drawLine( xl, bl, xl, yt + 1 );
      g.setColor( tabLineColour );
        g.drawLine( xl + 2, yt - 1, xr - X_OFFSET + 1, yt - 1 );
        g.drawLine( xr - X_OFFSET + 2, yt, xr - X_OFFSET + 2, yt ); // single bolder pixel
	g.drawLine( xr - X_OFFSET + 3, yt + 1, xr - X_OFFSET + 3, bl );
        g.setColor( baseColour );
	g.drawLine( xr - X_OFFSET + 2, yt + 1, xr - X_OFFSET + 2, bl );
      int xls = xl + 1;
      int xrs = xr - X_OFFSET + 1;
      g.drawLine( xls, yt, xrs, yt );
      // On a selection change, only the old and new selected names are redrawn.
      if ( justSelChanged ) {
        // only interested in clearing 1 old & current name, irrespective
        // of it being within bounds
        if ( ! ( isCurrentSel || i == prevSelNo ) ) drawNameText = false;
      }
      prevxr = xr;
      // redraw this card
      if ( drawNameText ) paintTab( g, i );
    } // for
    g.setColor( tabLineColour );
    // base line after the last card
    g.drawLine( prevxr, y, OurWidth - 1, y );
    g.setColor( baseColour );
    g.drawLine( prevxr, y - 1, OurWidth - 1, y - 1 );
    justSelChanged = false;
    forcePaintAll = false;
  } // Tab.paint()

  /**
   * draw tab area. Image progressively displays.
   */
  private void paintTab( Graphics g, int i ) {
    int x, w;
    int gifWidth, gifHeight;
    boolean isCurrentTab = ( i == selNo );
    x = IconX[i];

    g.setColor( ( isCurrentTab ) ? CardBgColour : BgColour );
    int xl = IconX[i] - X_OFFSET;
    int xr = IconX[i + 1] - X_OFFSET;
    int y = textY - fontHeight + fontDescent - 3;
    //  x, y, width, height
    g.fillRect( xl + 1, y + 1, xr - xl - 3, OurHeight - y - 3 );
    Image icon = icons[i];
    int n = IconSetNo[i];
    if ( n != 0 ) icon = IconSet;
    if ( icon != null ) {
      gifWidth = icon.getWidth( this );
      gifHeight = icon.getHeight( this );
      if ( (gifWidth == -1) || (gifHeight == -1) ) {
        g.drawImage( icon, x, textY, this ); // sized / loading
      } else {
        if ( n != 0 ) {
          Shape sh = g.getClip();
          g.clipRect( x, textY - gifHeight, IconSetWidth, gifHeight );
          // Shifts the strip left by n-1 cells, and the clip shows only the wanted cell. With
          // 16-pixel cells and n 3, the strip starts 32 pixels left of x.
          g.drawImage( icon, x - IconSetWidth * (n - 1), textY - gifHeight, this );
          g.setClip( sh ); // restore clip
        } else {
          g.drawImage( icon, x, textY - gifHeight, this );
        }
      }
    }

    // Tab text

    g.setColor( tabLineColour );
    g.setFont( ( isCurrentTab ) ? selFont : unselFont );

    String name = names[i];
    int xs = NameX[i];
    // The short name matches the 3-character width measured by sizeCards.
    if ( ! showText && icon == null ) name = name.substring( 0, Math.min( 3, name.length() ) );
    if ( showText || ( icon == null ) ) {
      g.setColor( FgColour );
      g.drawString( name, xs, textY ); // save retrieving fontM for this Font
      if ( highlighted && isCurrentTab ) {
        g.setColor( highlightColour );
        // The box spans from the icon start to the end of the measured name.
        w = (NameX[i] - x) + textWidth[i] + 2; // +2 intercell fringe
        g.drawRect( x - 2, textY - fontHeight + fontDescent - 1, w, fontHeight );
      } // Highlighter
    } // Name to be drawn
  } // Tab.paintTab()

  public boolean imageUpdate( Image img,
                             int infoflags,
                             int x,
                             int y,
                             int width,
                             int height ) {
    // Once an image has fully loaded, its size is known, so layout and a full repaint are redone.
    // Returning false stops further updates for that image.
    if ( ( infoflags & ALLBITS ) != 0 ) {
      sized = false;
      justSelChanged = false;
      forcePaintAll = true;
      repaint();
      return false; // more info not required
    }
    return true; // more info wanted
  }

  // index of the card whose tab covers x, or -1 if none
  private int cardFromX( int x ) {
    int i = 0;
    for ( i = 0; i < cardCount; i++ ) {
      // Each tab covers x from its IconX up to, but not including, the next IconX.
      if ( x >= IconX[i] ) {
        if ( x < IconX[i + 1] ) return i;
      }
    }
    return -1;
  }

  /**
   * Lets the strip take keyboard focus, so the cursor keys reach it.
   */
  public boolean isFocusTraversable() {
    return true;
  }

  private void select( int i ) {
    // Kept so paint can redraw the previously selected name.
    prevSelNo = selNo;
    selNo = i;
    String cardName = names[selNo];
    // Cards are shown by tab name, so each name must match the name its component was added under
    // in cardPanel.
    cardLayout.show( cardPanel, cardName );
    if ( actionListener != null ) {
      ActionEvent event =
        new ActionEvent( this, ActionEvent.ACTION_PERFORMED, cardName );
      if ( event != null ) actionListener.actionPerformed( event );
    }
    justSelChanged = true;
    repaint();
  }

  public synchronized void addActionListener(ActionListener l) {
    actionListener = AWTEventMulticaster.add( actionListener, l );
  }

  public synchronized void removeActionListener(ActionListener l) {
    actionListener = AWTEventMulticaster.remove( actionListener, l );
  }

  public void setCardBgColour( Color c ) {
    CardBgColour = c; repaint();
  }

  /**
   * The tabs use a plain and a bold face of the given font's name and size.
   */
  public void setFont( Font f ) {
    String faceName = f.getName();
    int fontSize = f.getSize();
    unselFont = new Font( faceName, Font.PLAIN, fontSize );
    selFont   = new Font( faceName, Font.BOLD , fontSize );
    if ( ( unselFont == null ) || ( selFont == null ) ) {
      throw new OutOfMemoryError();
    }
    sized = false;
    repaint();
  }

  /**
   * Neither resizes nor repaints; the text is laid out when the tabs are next sized.
   */
  public void setPreText( String text, Font font, Color colour ) {
    preText   = text;
    preFont   = font;
    preColour = colour;
  } // set Pretext

  /**
   *
   * @param name is tab text.
   * @param n is tab image index into the icon set, 0 if none wanted.
   * @param c is component for this card.
   * @see #addTab(String, Image, Component)
   */
  public boolean addTab( String name, int n, Component c ) {
    // The index is taken before adding, because addTab increments cardCount.
    int index = cardCount;
    boolean ok = addTab( name, null, c );
    if ( ! ok ) return false;
    // The index is kept only if setTabImage was called first; otherwise the tab has no image.
    if ( IconSet != null ) IconSetNo[index] = n; // 1-based integer
    return true;
  } // addTab - multiple gifs in one

  /**
   *
   * @param name is tab text.
   * @param icon is the tab image, or null.
   * @param c is component for this card.
   * @see #addTab(String, int, Component)
   */
  public boolean addTab( String name, Image icon, Component c ) {
    // Returns false once MAX_TABS cards exist.
    if ( cardCount == MAX_TABS ) return false;
    names[cardCount] = name;
    icons[cardCount] = icon;
    cardComponent[cardCount] = c;
    sized = false;
    IconSetNo[cardCount] = 0; // integer in the set array of gifs (none if 0)
    ++cardCount;
    // The first card added becomes the selection.
    if ( cardCount == 1 ) selNo = 0;
    return true;
  }

  public void setSelect( String s ) {
    int i = 0;
    for ( i = 0; i < cardCount; i++ ) {
      // Names are matched exactly, and a name that matches no card changes nothing.
      if ( ! s.equals( names[i] ) ) continue;
      select( i );
      highlighted = false;
      cardComponent[i].requestFocus();
      return;
    }
  } // Tab.setSelect()

} // Tab.java
