import COM.sydaren.util.PHDUtils;
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *	Tractrix is a Java applet which displays repeated diminishing shrinking
 *	polygons.
 */

public class Tractrix extends Applet implements Runnable {
	private static final String	Version		= "1.1.3";
	private static final String	VersionDate	= "30 December 1997";
    private static final String	DocURL		= "http://tractrix.example/tractrix.html";
	private static final char	copyrightchar	= '\u00A9';					//	©
    private static final String	AppletInfo	= "Tractrix:\t"
					+ "Copyright " + copyrightchar + " 1996,1997 Example Works Inc\n"
					+ "Version " + Version + ", " + VersionDate + "\n"
					+ "Alex Sample, alex@tractrix.example\n"
					+ DocURL;
    /**
     * Shape codes for ActualShape. UserShape is 0, so an int field left unset means corners come
     * from the "corners" parameter.
     */
    private static final int	UserShape	= 0;
    private static final int	Rectangle	= 1;
    private static final int	BulletR		= 2;
    private static final int	BulletL		= 3;
    private static final int	BulletU		= 4;
    private static final int	BulletD		= 5;
    private int					ActualShape;
	private static final String	CornerDelimiter	= "|";
	private int					Debugging;
	private static final int	DebugYInc	= 15;
	private int					DebugY;
	private Thread				DelayThread;
    private int					DelayTime	= 500;	//	msec between repaint and creep
    private Image				offScreenImage;
    private Dimension			offScreenSize;
    private Graphics			offScreenGraphics;
	private static final int	ShowInfoTime	= 5000;	//	msecs
	private boolean				ShowInfoNow;
	private String				InfoToShow		= AppletInfo;
	private Color				BgColour		= Color.white;
	private Color				FgColour		= Color.black;
	private boolean				ManyColours;
    protected Vector			shapes		;			//	vector of vectors of points
    protected int				CreepMin	= 2;
    protected int				CreepMax	= 10;
    protected int				CreepInc	= CreepMin;
    protected int				Creep		= CreepMin;	/*	current distance to move
															to each point from last time	*/
	private String[][]			pinfo				= {
		//	Parameter Name	Kind of Value	Description
            {		"bgcolor",	"RRGGBB" ,	"background colour"	}	,
            {		"corners",	"string" ,	"corner sets"	}	,
            {		"creep",	"integers",	"min,max,inc"	}	,
            {		"delay",	"integer",	"milliseconds"	}	,
            {		"fgcolor",	"RRGGBB" ,	"foreground colour"	}	,
            {		"shape",	"string" ,	"rectangle etc"	}	,
		};
    /**
     * Index 0..7 into the SpinColour palette.
     */
    private int					roller;

/**
 * Double-buffered repaint. The off-screen image and the standard corners are rebuilt whenever the
 * applet size changes, so a resize never draws stale or clipped geometry.
 */
public final synchronized void
update( Graphics g )
{
	Dimension	d;

	d	= size();
	if( (offScreenImage == null) || (offScreenSize.width != d.width) || (offScreenSize.height != d.height) ) {
		// Recompute standard corners before the new image is created; user-drawn shapes are left
		// as given.
		SetStandardShape( d );
		if( offScreenGraphics != null ) {
			offScreenGraphics.dispose();
			}	//	if an image of the old size
		offScreenImage	= createImage( d.width, d.height );
		offScreenSize	= d;
		offScreenGraphics	= offScreenImage.getGraphics();

		}	// if no image yet or size changed
	// paint() does all drawing off-screen, and the finished frame is copied in one step to avoid
	// flicker.
	paint( offScreenGraphics );
	g.drawImage( offScreenImage, 0, 0, null );
	}		// Tractrix.update()

public void
init()
{
    String	corners;
	String	s;

	// Any shape name that parseShape does not recognise leaves ActualShape at UserShape.
	Debugging	= PHDUtils.getIntParameter( this, "debug", 0 );
	s	= PHDUtils.getNoSpacesParameter( this, "shape" );
	if( null != s ) {
		parseShape( s );
		}	//	if shape
	if( UserShape == ActualShape ) {
		corners	= PHDUtils.getNoSpacesParameter( this, "corners" );
		if( corners == null ) {
	        ActualShape	= Rectangle;	//	Plus set standard shape later
			}		//	if no corner parameter
		else {
			// A rejected corner string falls back to the rectangle, which SetStandardShape later
			// builds and which replaces any partly parsed shapes.
			if( ! parseCorners( corners ) ) {
		        ActualShape	= Rectangle;	//	Plus set standard shape later
				}		//	if bad corners
			}		//	if corner parameter
		}			//	if user shape
	corners	= PHDUtils.getNoSpacesParameter( this, "creep" );
	if( corners != null ) {
		parseCreep( corners );
		}			//	if creep parameter
	// Creep always starts from the minimum, whatever the previous creep values were.
	Creep	= CreepMin;

	DelayTime	= PHDUtils.getIntParameter( this, "delay",
											DelayTime );	//	msecs
	// Delays under 50 ms are raised to 50 ms.
	if( DelayTime < 50 ) {
		DelayTime	= 50;
		}			//	if delay too low
	BgColour	= PHDUtils.getBgColour( this, Color.white );
	FgColour	= PHDUtils.getFgColour( this, null );
	// With no foreground colour given, each edge is drawn in a rotating colour instead.
	if( null == FgColour ) {
		ManyColours	= true;
		FgColour	= Color.black;
		}			//	if self spin
	}				//	Tractrix.init()

public String[][]
getParameterInfo()
{
	int		j;
	int		k;
	int		n;
	String[][]	pi2;

	// Callers get fresh copies, so changes to the returned arrays never reach pinfo.
	n	= pinfo.length;
	pi2	= new String[n][];
	for( j = 0; j < n; ++j ) {
		k	= pinfo[j].length;
		pi2[j]	= new String[k];
		while( --k >= 0 ) {
			pi2[j][k]	= new String( pinfo[j][k] );
			}		//	while more elements
		}			//	for each param descriptor
	return pi2;
	}			//	Tractrix.getParameterInfo()

public String
getAppletInfo() {
	return AppletInfo;
	}			//	Tractrix.getAppletInfo()

public void
paint( Graphics g )
{
	Dimension	d;

	// While the info text is showing, no polygons are drawn.
	if( ShowInfoNow ) {
		PHDUtils.ShowInfo( this, g,
							InfoToShow,
							Color.white,
							Color.black	);
		return;
		}		//	if show copyright, version etc
	d	= size();
	if( (offScreenSize == null) || (offScreenSize.width != d.width) || (offScreenSize.height != d.height) ) {
		offScreenSize	= d;
		SetStandardShape( d );
		}		//	if no size yet or size changed
	g.setColor( BgColour );
	g.fillRect( 0, 0, d.width, d.height );
	DebugY		= DebugYInc;
	g.setColor( FgColour );
	// Debug level 1 lists shape settings and corners as text in place of the polygons.
	switch( Debugging ) {
		case 1 :
			g.setColor( Color.black );
			g.drawString( "ActualShape "+(new Integer( ActualShape )).toString(), 0, DebugY );
			DebugY	+= DebugYInc;
			g.drawString( "Creep "
							+		(new Integer( CreepMin )).toString()
							+ "," + (new Integer( CreepMax )).toString()
							+ "," + (new Integer( CreepInc )).toString(), 0, DebugY );
			DebugY	+= DebugYInc;
			if( shapes != null ) {
				for( short i = 0; i < shapes.size(); ++i ) {
					g.drawString( "Shape "+(new Integer( i + 1 )).toString(), 0, DebugY );
					DebugY	+= DebugYInc;
					ShapeInfo( g, (Vector)shapes.elementAt( i ) );
					}	//	for each shape
				}	//	if got shapes
			break;
		default :
			if( shapes != null ) {
				for( short i = 0; i < shapes.size(); ++i ) {
					PaintTractrix( g, (Vector)shapes.elementAt( i ) );
					}	//	for each shape
				}	//	if got shapes
		}	//	switch on debugging
	}		//	Tractrix.paint()

private void
ShapeInfo( Graphics g, Vector Corners )	//	for debugging
{
	for( short i = 0; i < Corners.size(); ++i ) {
		g.drawString( ((Point)Corners.elementAt( i )).toString(), 0, DebugY );
		DebugY	+= DebugYInc;
		}	//	for each corner
	}		//	Tractrix.ShapeInfo()

/**
 * Accepts "min", "min,max" or "min,max,inc". Values parsed before a bad number are kept, and the
 * rest keep their previous values. For example, "5,3,4" swaps to min 3, max 5, and inc 4 exceeds
 * the range of 2, so it becomes 1.
 */
protected void
parseCreep( String s )
{
	int		max;
	int		min;
	int		inc;
	int		n;
	String	t;

	min	= CreepMin;
	max	= CreepMax;
	inc	= CreepInc;
	try {
		n	= s.indexOf( ',' );
		if( n == -1 ) {
			min	= Integer.parseInt( s );
			}		//	if no commas
		else {
			min	= Integer.parseInt( s.substring( 0, n ) );
			t	= s.substring( n + 1 );
			n	= t.indexOf( ',' );
			if( n == -1 ) {
				max	= Integer.parseInt( t );
				}		//	if no second comma
			else {
				max	= Integer.parseInt( t.substring( 0, n ) );
				inc	= Integer.parseInt( t.substring( n + 1 ) );
				}		//	if two commas
			}
		}		//	try
	catch ( NumberFormatException e ) {}
	// Each step is truncated to whole pixels, so a creep under 2 can leave a corner short of its
	// target for ever and painting never ends. A max of at least 3 keeps the bounce above 1.
	min	= Math.max( min, 2 );
	max	= Math.max( max, 3 );
	CreepMin	= min;
	CreepMax	= max;
	if( min > max ) {
		CreepMin	= max;
		CreepMax	= min;
		}		//	if muddled up min and max
	// An inc of 0 survives here, and run() then draws once and suspends.
	CreepInc	= Math.abs( inc );			
	if( CreepInc > CreepMax - CreepMin ) {
		CreepInc	= 1;
		}		//	if too big
	}			//	Tractrix.parseCreep()

/**
 * Format is "x,y|x,y|x,y||x,y|...". A single '|' separates corners and two in a row end a shape.
 * Empty shapes are never added. Returns false on a token without a comma, a non-integer or a
 * negative coordinate.
 */
protected boolean
parseCorners( String s )
{
	int				c;
	int				ws;
	int				comma;
	int				x;
	int				y;

	shapes	= new Vector();
	ws	= 0;	//	Was the last token a separator? (1 = yes, 0 = no)
	c	= 1;	//	Is the current shape empty? (1 = yes, 0 = no)
	Vector			Corners	= new Vector();
	StringTokenizer	st	= new StringTokenizer( s, CornerDelimiter, true );
	while( st.hasMoreTokens() ) {	//	While token still to come?
		s	= st.nextToken();			//	Get token
		if( s.equals( CornerDelimiter ) ) {	//	If separator
			if( (ws != 0) && (c == 0) ) {	//	If repeated sep. and corners in current shape
				shapes.addElement( Corners );			//	New shape
				Corners	= new Vector();
				c	= 1;					//	current shape is now empty
				}			//	if finished old shape
			ws	= 1;		//	I have just had a separator
			continue;
			}				//	if separator
		ws	= 0;			//	I haven't just had a separator
		c	= 0;			//	I will have a point in my shape
		comma	= s.indexOf( ',' );			//	Find separating comma
		if( comma == -1 ) {					//	If no comma
			return false;
			}				//	if no comma
		try {
			x	= Integer.parseInt  ( s.substring( 0, comma   )  );
			y	= Integer.parseInt  ( s.substring( comma + 1 )   );
			}					//	try
		catch ( NumberFormatException e ) {
			return false;
			}					//	error return
		if( (x < 0) || (y < 0) ) {	//	If negative coords
			return false;
			}				//	if negative coords
		Corners.addElement( new Point( x, y ) );		//	Got both coordinates
		}	//	while more tokens
	if( c == 0 ) {	//	finished valid shape?
		shapes.addElement( Corners );
		}			//	if finished shape
	return true;
	}			//	Tractrix.parseCorners()

protected void
parseShape( String ShapeName )
{
	ShapeName	= ShapeName.toLowerCase();
	if(      ShapeName.equals( "rectangle" ) ) {
		ActualShape	= Rectangle;
		}		//	if rectangle
	else if( ShapeName.equals( "bullet" ) ||
			 ShapeName.equals( "bulletr" ) ) {
		ActualShape	= BulletR;
		}		//	if bullet
	else if( ShapeName.equals( "bulletl" ) ) {
		ActualShape	= BulletL;
		}		//	if bullet left
	else if( ShapeName.equals( "bulletu" ) ) {
		ActualShape	= BulletU;
		}		//	if bullet up
	else if( ShapeName.equals( "bulletd" ) ) {
		ActualShape	= BulletD;
		}		//	if bullet down
	}			//	Tractrix.parseShape()

/**
 * Corners use the last pixel index, width-1 and height-1, so edges stay on screen. For 200x100,
 * BulletR gives (0,0), (199,49), (0,99).
 */
private void
SetStandardShape( Dimension d )
{
	int		x;
	int		y;

	if( ActualShape == UserShape ) {
		return;
		}
	Vector	Corners	= new Vector( 4 );
	x	= d.width  - 1;
	y	= d.height - 1;
	switch( ActualShape ) {
		case BulletR :
			Corners.addElement( new Point(     0,     0) );
			Corners.addElement( new Point(     x, y / 2) );
			Corners.addElement( new Point(     0,     y) );
			break;
		case BulletL :
			Corners.addElement( new Point(     x,     0) );
			Corners.addElement( new Point(     0, y / 2) );
			Corners.addElement( new Point(     x,     y) );
			break;
		case BulletU :
			Corners.addElement( new Point(     0,     y) );
			Corners.addElement( new Point( x / 2,     0) );
			Corners.addElement( new Point(     x,     y) );
			break;
		case BulletD :
			Corners.addElement( new Point(     0,     0) );
			Corners.addElement( new Point(     x,     0) );
			Corners.addElement( new Point( x / 2,     y) );
			break;
		default :		//	rectangle as fallback
			Corners.addElement( new Point(     0,     0) );
			Corners.addElement( new Point(     0,     y) );
			Corners.addElement( new Point(     x,     y) );
			Corners.addElement( new Point(     x,     0) );
		}			//	switch on Actual shape
	shapes	= new Vector(1);
	shapes.addElement( Corners );
	}			//	Tractrix.SetStandardShape()

/**
 * Each pass moves every corner Creep pixels toward the next corner. The last corner heads for the
 * first corner's position from before this pass, which is why first_point is saved.
 */
protected void
PaintTractrix( Graphics g, Vector Corners )
{
    int			j;
	int			n;

	//	Make our own copy since the tractrix algorithm alters the corners
	n	= Corners.size();
	Vector	c1	= new Vector( n );
	for( j = 0; j < n; ++j ) {
		Point	p;
		p	= (Point)Corners.elementAt( j );
		c1.addElement( new Point( p.x, p.y ) );
		}			//	for each corner
	PaintPolygon( g, c1 );
	while( true ) {	//	Until a corner gets too near its target
		Point	p;
		boolean	b;
		Point	first_point;
		p	= (Point)c1.elementAt( 0 );
		first_point	= new Point( p.x, p.y );
		for( j = 1; j < n; ++j ) {
			Point p2;
			p2	= (Point)c1.elementAt( j );
			b	=	CreepPoint( p, p2 );
			// Once any corner is within Creep of its target, drawing stops. Corners already moved
			// in that pass are left unpainted.
			if( !b ) break;
			p	= p2;
			}			//	for all other corners
		b	=	CreepPoint( p, first_point );
		if( !b ) break;
		PaintPolygon( g, c1 );
		}			//	forever
	}			//	Tractrix.PaintTractrix()

protected void
PaintPolygon( Graphics g, Vector c1 )
{
    int		j;

	Point pFirst, pPrev;
	pFirst	= (Point)c1.elementAt( 0 );
	pPrev	= pFirst;
	boolean	first	= true;
	for( j = 1; j < c1.size(); ++j ) {
		Point pCur;
		// The palette restarts at red on each polygon's first edge, then advances one colour per
		// edge.
		if( ManyColours ) {
			SpinColour( g, first );
			first	= false;
			}		//	if spin my colours
		pCur	= (Point)c1.elementAt( j );
		g.drawLine( pPrev.x, pPrev.y, pCur.x, pCur.y );
		pPrev	= pCur;
		}			//	for each segment
	if( ManyColours ) {
		SpinColour( g, first );
		}			//	if another spin
	g.drawLine( pPrev.x, pPrev.y, pFirst.x, pFirst.y );
	}			//	Tractrix.PaintPolygon()

private boolean
CreepPoint( final Point p0, final Point p )
{
	int	xd;
	int	yd;
	int	d;

	xd	= p.x - p0.x;
	yd	= p.y - p0.y;
	// The distance is truncated to an int.
	d	= (int)Math.sqrt( (double)xd * xd + (double)yd * yd );
	// Stops the corner before it would reach or overshoot its target.
	if( Creep >= d ) {
		return false;
		}			//	if too near
	// The move is proportional along the line. For xd=30, yd=40, d=50, Creep=10 the corner moves
	// by (6,8), and integer division truncates toward zero.
	p0.x	+= xd * Creep / d;
	p0.y	+= yd * Creep / d;
	return true;
	}		//	Tractrix.CreepPoint()

private void
SpinColour( Graphics g, boolean FirstOne )
{
	Color	c;

	// Resetting on the first edge makes every polygon begin with the same colour.
	if( FirstOne ) {
		roller	= 0;
		}		//	if first, reset roller
	else {
		roller	= (roller + 1) % 8;
		}		//	if not first, increment
	c	= Color.black;
	switch( roller ) {
		case 0	:	c	= Color.red; 		break;
		case 1	:	c	= Color.green;		break;
		case 2	:	c	= Color.blue;		break;
		case 3	:	c	= Color.cyan;		break;
		case 4	:	c	= Color.magenta;	break;
		case 5	:	c	= Color.pink;		break;
		case 6	:	c	= Color.yellow;		break;
		case 7	:	c	= Color.orange;		break;
		default	:
		}		//	switch on roller
	g.setColor( c );
	}		//	Tractrix.SpinColour()

public boolean
mouseDown( Event e, int x, int y )
{
	ShowInfoNow	= true;
	repaint();
	// Wakes the thread in case it was suspended because CreepInc is 0.
	DelayThread.resume();
	return true;
	}		//	Tractrix.mouseDown()

public void
run()
{
	while( true ) {	//	forever
		// With no creep change there is nothing to animate, so draw once and wait for a mouse
		// click.
		if( CreepInc == 0 ) {
			repaint();
			DelayThread.suspend();
			}		//	if shrink size is zero
		else {
			try {
				Thread.currentThread().sleep( DelayTime );
				}	//	try
			catch( InterruptedException e ) { }		//	ignore
			}		//	if not stopped
		repaint();
		// The info text stays up for ShowInfoTime, and Creep is left unchanged for that cycle.
		if( ShowInfoNow ) {
			try {
				Thread.currentThread().sleep( ShowInfoTime );
				}		//	try
			catch( InterruptedException e ) { }		//	ignore
			ShowInfoNow	= false;
			repaint();	/*	AWT 1.0 will eventually call update()
							which will deal with resizing	*/
			continue;	//	Don't want to creep for ShowInfoNow
			}		//	if show info then stop to allow poss hit
		// Creep bounces between the limits and can pass them by up to inc-1. With min 2, max 10
		// and inc 3 it runs 2, 5, 8, 11, 8, 5, 2, 5...
		if( CreepInc > 0 ) {
			if( Creep >= CreepMax ) {
				CreepInc	= -CreepInc;
				}		//	if at growing max then shrink
			}		//	if growing
		else {
			if( Creep <= CreepMin ) {
				CreepInc	= -CreepInc;
				}	//	if at shrinking min then grow
			}		//	if shrinking
		Creep	+= CreepInc;
		}			//	forever
	}		//	Tractrix.run()

public void
start()
{
	DelayThread	= new Thread( this );
	DelayThread.start();
	}		//	Tractrix.start()

public void
stop()
{
	DelayThread.stop();
	}		//	Tractrix.stop()

	}			//	Tractrix
