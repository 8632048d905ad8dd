/*
 * Draws a chart study of three half-circle arcs whose radii are 0.382, 0.5 and 0.618 times the
 * length of a two-point line. A TA_trendline held in tmain owns the points, point editing, naming
 * and property values, and most calls are forwarded to it while this class adds the arcs around
 * what it draws. While dragging, RubberBand and Move use XOR mode: they erase the old arcs before
 * tmain updates its screen coordinates and redraw them afterwards, centred on the line's second
 * end point. draw renders the settled study from the line's data coordinates and records the arcs
 * in the chart's display list. toString writes the fields in the order the parsing constructor
 * reads them back.
 */
package tormedor.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.StringTokenizer;

public class TA_fibonacciarcs implements TA_linestudies, Serializable
{
	/**
	 * Kept alongside tmain's name; displayString uses this copy while getName asks tmain.
	 */
	private String Name;
	/**
	 * Starts empty; when non-empty it is prefixed with a dot to the display string.
	 */
	private String Owner;
	private int Handle;
	private TA_trendline tmain;
	private Plotarea P;
	/**
	 * clr paints the finished arcs and labels; RubberColor below is the XOR colour used while
	 * dragging.
	 */
	private Color clr=Color.black;
	private Color RubberColor=Color.black;
	private TechnicalChart chart;
	private TA_graphobject gO;
	/**
	 * When true, draw registers each arc in the chart's display list.
	 */
	private boolean useDisplayList=true;
	private boolean displayText=true;
	/**
	 * Set by startMove so the first Move call skips erasing arcs that were never XOR-drawn.
	 */
	private boolean startMove=false;

	/**
	 * Matches the leading 3 that toString writes.
	 */
	public static final int StudyType=3;
	public boolean isVisible=true;

	/**
	 * Builds a new study on the chart's currently active plotarea.
	 */
	TA_fibonacciarcs(String Str, int handle, TA_graphobject g, TechnicalChart c)
	{
		Name=Str;
		Owner=new String("");
		chart=c;
		gO=g;
		Handle=handle;
		P=chart.getActivePlotarea();
		tmain=new TA_trendline(Str, Handle, gO, chart);
		tmain.setDisplayObject(this);
		tmain.setPlotarea(P);
	}

	/**
	 * Rebuilds a study from a toString string: type, name, trendline string, then the line and
	 * rubber colour components, all separated by '|'; the leading type token is read and
	 * discarded. A missing token throws NoSuchElementException and a non-integer component throws
	 * NumberFormatException.
	 */
	TA_fibonacciarcs(String constructStr,
						int handle,
						TA_graphobject g,
						TechnicalChart c,
						Plotarea pltarea)
	{
		StringTokenizer Str=new StringTokenizer(constructStr);
		chart=c;
		gO=g;
		Handle=handle;

		P=pltarea;
		Str.nextToken("|");
		Name=Str.nextToken("|");
		Owner=new String("");
		tmain=new TA_trendline(Str.nextToken("|"), Handle,  gO, chart, P);
		tmain.setDisplayObject(this);
		clr=new Color(new Integer(Str.nextToken("|")).intValue(), new Integer(Str.nextToken("|")).intValue(), new Integer(Str.nextToken("|")).intValue());
		// The final plain nextToken() still splits on '|', because StringTokenizer keeps the
		// delimiter set by the earlier calls.
		RubberColor=new Color(new Integer(Str.nextToken("|")).intValue(), new Integer(Str.nextToken("|")).intValue(), new Integer(Str.nextToken()).intValue());
	}

	public boolean isVisible()
	{
		return isVisible;
	}

	public void setVisible(boolean vis)
	{
		isVisible=vis;
	}

	public void showName(int x, int y)
	{
		tmain.showName(x, y);
	}

	public TechnicalChart getChart()
	{
		return chart;
	}

	public String getOwner()
	{
		return Owner;
	}

	public void setOwner(String str)
	{
		Owner=str;
	}

	public AxisInterface getxAxis()
	{
		return gO.getxAxis();
	}

	public AxisInterface getyAxis()
	{
		return gO.getyAxis();
	}

	public int getHandle()
	{
		return Handle;
	}

	public int getStudyType()
	{
		return StudyType;
	}

	public Color getLineColor()
	{
		return clr;
	}

	/**
	 * Also pushed to tmain; RubberBand and Move push it again before each drag step.
	 */
	public void setRubberColor(Color c)
	{
		RubberColor=c;
		if (tmain!=null)
			tmain.setRubberColor(c);
	}

	public void setHandleColor(Color c)
	{
	}

	public void setPlotarea(Plotarea plt)
	{
		P=plt;
		tmain.setPlotarea(P);
	}

	public Plotarea getPlotarea()
	{
		return P;
	}

	/**
	 * Returns tmain's name, which setName keeps equal to Name.
	 */
	public String getName()
	{
		return tmain.getName();
	}

	public void setName(String n)
	{
		Name=n;
		tmain.setName(n);
	}

	public void setDisplayList(boolean t)
	{
		useDisplayList=t;
	}

	public void setLineColor(Color c)
	{
		clr=c;
		tmain.setLineColor(clr);
	}

	public Dataset getLinePoints()
	{
		if (tmain!=null)
			return tmain.getLinePoints();
		else
			return null;
	}

	public java.awt.Point getFixedPoint(int x, int y)
	{
		if (tmain!=null)
			return tmain.getFixedPoint(x, y);
		else
			return null;
	}

	public void startRubberBand(int x, int y)
	{
		if (tmain!=null)
			tmain.startRubberBand(x, y);
	}

	public void setSnapPoint(int point)
	{
		tmain.setSnapPoint(point);
	}

	public void setStartPoint(int x, int y, TA_dataset d)
	{
		if (tmain!=null)
			tmain.setStartPoint(x, y, d);
	}

	public void setEndPoint(int x, int y, TA_dataset d)
	{
		if (tmain!=null)
			tmain.setEndPoint(x, y, d);
	}

	/**
	 * Each call erases the previous call's arcs by XOR-drawing them again at tmain's current
	 * screen points, lets tmain move its end point to (x, y), then XOR-draws the arcs at the new
	 * position. Paint mode and the caller's colour are restored between the passes so tmain draws
	 * its own line normally.
	 */
	public void RubberBand(Graphics g, int x, int y)
	{
		Color c=g.getColor();
		tmain.setRubberColor(RubberColor);
		g.setXORMode(Color.white);
		g.setColor(RubberColor);
		int radius;
		// Radius is the pixel length of the line; from (0,0) to (60,80) it is 100, giving arcs of
		// radius 38, 50 and 61 because the casts truncate.
		radius=(int)Math.sqrt(Math.pow(tmain.mX2-tmain.mX1, 2.0)+Math.pow(tmain.mY2-tmain.mY1, 2.0));
		// The sweep runs +180 or -180 degrees from the 3 o'clock start, chosen by whether the end
		// point lies below the start on screen, so the half circle opens toward the start point.
		g.drawArc(tmain.mX2-(int)(.382*radius), tmain.mY2-(int)(.382*radius), (int)((.382*radius)*2.0), (int)((.382*radius)*2.0), 0, tmain.mY2>tmain.mY1?180:-180);
		g.drawArc(tmain.mX2-(int)(.500*radius), tmain.mY2-(int)(.500*radius), (int)((.500*radius)*2.0), (int)((.500*radius)*2.0), 0, tmain.mY2>tmain.mY1?180:-180);
		g.drawArc(tmain.mX2-(int)(.618*radius), tmain.mY2-(int)(.618*radius), (int)((.618*radius)*2.0), (int)((.618*radius)*2.0), 0, tmain.mY2>tmain.mY1?180:-180);
		g.setPaintMode();
		g.setColor(c);
		tmain.RubberBand(g, x, y);
		g.setXORMode(Color.white);
		g.setColor(RubberColor);
		radius=(int)Math.sqrt(Math.pow(tmain.mX2-tmain.mX1, 2.0)+Math.pow(tmain.mY2-tmain.mY1, 2.0));
		g.drawArc(tmain.mX2-(int)(.382*radius), tmain.mY2-(int)(.382*radius), (int)((.382*radius)*2.0), (int)((.382*radius)*2.0), 0, tmain.mY2>tmain.mY1?180:-180);
		g.drawArc(tmain.mX2-(int)(.500*radius), tmain.mY2-(int)(.500*radius), (int)((.500*radius)*2.0), (int)((.500*radius)*2.0), 0, tmain.mY2>tmain.mY1?180:-180);
		g.drawArc(tmain.mX2-(int)(.618*radius), tmain.mY2-(int)(.618*radius), (int)((.618*radius)*2.0), (int)((.618*radius)*2.0), 0, tmain.mY2>tmain.mY1?180:-180);
		g.setPaintMode();
		g.setColor(c);
	}

	public void startMove(int x, int y)
	{
		if (tmain!=null)
			tmain.startMove(x, y);
		startMove=true;
	}

	/**
	 * Same erase, update and redraw cycle as RubberBand, but tmain.Move shifts the whole line; the
	 * erase pass is skipped on the first call after startMove.
	 */
	public void Move(Graphics g, int x, int y, TA_dataset d, int yOffset)
	{
		Color c=g.getColor();
		tmain.setRubberColor(RubberColor);
		g.setXORMode(Color.white);
		g.setColor(RubberColor);
		int radius;
		radius=(int)Math.sqrt(Math.pow(tmain.mX2-tmain.mX1, 2.0)+Math.pow(tmain.mY2-tmain.mY1, 2.0));
		if (startMove==false)
		{
			g.drawArc(tmain.mX2-(int)(.382*radius), tmain.mY2-(int)(.382*radius), (int)((.382*radius)*2.0), (int)((.382*radius)*2.0), 0, tmain.mY2>tmain.mY1?180:-180);
			g.drawArc(tmain.mX2-(int)(.500*radius), tmain.mY2-(int)(.500*radius), (int)((.500*radius)*2.0), (int)((.500*radius)*2.0), 0, tmain.mY2>tmain.mY1?180:-180);
			g.drawArc(tmain.mX2-(int)(.618*radius), tmain.mY2-(int)(.618*radius), (int)((.618*radius)*2.0), (int)((.618*radius)*2.0), 0, tmain.mY2>tmain.mY1?180:-180);
		}
		// Cleared so every later call erases the previous position.
		startMove=false;
		g.setPaintMode();
		g.setColor(c);
		tmain.Move(g, x, y, d, yOffset);
		g.setXORMode(Color.white);
		g.setColor(RubberColor);
		radius=(int)Math.sqrt(Math.pow(tmain.mX2-tmain.mX1, 2.0)+Math.pow(tmain.mY2-tmain.mY1, 2.0));
		g.drawArc(tmain.mX2-(int)(.382*radius), tmain.mY2-(int)(.382*radius), (int)((.382*radius)*2.0), (int)((.382*radius)*2.0), 0, tmain.mY2>tmain.mY1?180:-180);
		g.drawArc(tmain.mX2-(int)(.500*radius), tmain.mY2-(int)(.500*radius), (int)((.500*radius)*2.0), (int)((.500*radius)*2.0), 0, tmain.mY2>tmain.mY1?180:-180);
		g.drawArc(tmain.mX2-(int)(.618*radius), tmain.mY2-(int)(.618*radius), (int)((.618*radius)*2.0), (int)((.618*radius)*2.0), 0, tmain.mY2>tmain.mY1?180:-180);
		g.setPaintMode();
		g.setColor(c);
	}

	/**
	 * Draws the line through tmain, then three 180-degree arcs and two value labels in clr,
	 * clipped to the plotarea.
	 */
	public void draw(Graphics g)
	{
		double x1=0, x2=0;
		Point[] pts=new Point[2];
		Color c=P.getGc().getFillColor();
		Transform dataXm=gO.getDataXm();
		// On a log axis y values are turned into base-10 logarithms before dataXm maps them to
		// pixels, so 1000 becomes 3.
		boolean logScale=((TA_axis)gO.yAxis).getLogScale();
		NumberFormat nf=NumberFormat.getInstance();

		tmain.draw(g);

		// With tick scaling the x values are swapped for tmain's tick positions only for the
		// transform and restored afterwards, leaving the stored values untouched.
		if (((TA_xaxis)chart.getXAxis()).isTickScaling()==true)
		{
			x1=tmain.txPts[0].x;
			tmain.txPts[0].x=tmain.tickX1;
			x2=tmain.txPts[1].x;
			tmain.txPts[1].x=tmain.tickX2;
		}

		// transform and scale the points
		pts[0]=dataXm.point(tmain.txPts[0].x, logScale?Math.log(tmain.txPts[0].y)/Math.log(10):tmain.txPts[0].y);
		pts[1]=dataXm.point(tmain.txPts[1].x, logScale?Math.log(tmain.txPts[1].y)/Math.log(10):tmain.txPts[1].y);

		// angle only selects the arc start: 180 degrees when the second point is lower on screen
		// than the first, otherwise 0.
		int angle=pts[1].y>pts[0].y?360:180;

		if (((TA_xaxis)chart.getXAxis()).isTickScaling()==true)
		{
			tmain.txPts[0].x=x1;
			tmain.txPts[1].x=x2;
		}

		nf.setMaximumFractionDigits(2);

		// top and bottom with their x values are the upper and lower of the two pixel points, used
		// to place labels; the two Y values are the smaller and larger data values.
		double top=pts[1].y>pts[0].y?pts[0].y:pts[1].y;
		double topX=pts[1].y>pts[0].y?pts[0].x:pts[1].x;
		double bottom=pts[1].y>pts[0].y?pts[1].y:pts[0].y;
		double bottomX=pts[1].y>pts[0].y?pts[1].x:pts[0].x;
		double topYValue=tmain.txPts[1].y>tmain.txPts[0].y?tmain.txPts[0].y:tmain.txPts[1].y;
		double bottomYValue=tmain.txPts[1].y>tmain.txPts[0].y?tmain.txPts[1].y:tmain.txPts[0].y;
		P.getGc().setFillColor(clr);
		P.getGc().setLineColor(clr);
		// Pixel length of the line; pts[0] is then reused to carry each arc's width and height,
		// twice ratio times radius, so radius 100 gives 76, 100 and 123.
		double radius=Math.sqrt(Math.pow((pts[1].x-pts[0].x), 2)+Math.pow((pts[1].y-pts[0].y), 2));
		pts[0].x=(int)(.382*radius*2.0);
		pts[0].y=(int)(.382*radius*2.0);
		
		//set the clip
		g.setClip((int)(P.llX*chart.background.gWidth), (int)((1-P.urY)*chart.background.gHeight),
		(int)((P.urX-P.llX)*chart.background.gWidth), (int)((P.urY-P.llY)*chart.background.gHeight));
		
		// The clip above turns the plotarea's fractional bounds into pixels, flipping y with 1-urY
		// since the fractions count from the bottom.
		P.getGc().drawArc(g, pts[1], pts[0], angle>180?180:0, 180);
		// Each arc is recorded in the display list only when useDisplayList is set.
		if (useDisplayList==true)
			chart.getGlobals().displayList.addArc(this, pts[1], pts[0], angle>180?180:0, 180);
		pts[0].x=(int)(.5*radius*2.0);
		pts[0].y=(int)(.5*radius*2.0);
		P.getGc().drawArc(g, pts[1], pts[0], angle>180?180:0, 180);
		if (useDisplayList==true)
			chart.getGlobals().displayList.addArc(this, pts[1], pts[0], angle>180?180:0, 180);
		pts[0].x=(int)(.618*radius*2.0);
		pts[0].y=(int)(.618*radius*2.0);
		P.getGc().drawArc(g, pts[1], pts[0], angle>180?180:0, 180);
		String tmp;
		tmp=nf.format(topYValue);
		// Values are formatted to at most two fraction digits; one label sits a font height above
		// the upper point, the other has its baseline one descent below the lower point.
		P.getGc().drawString(g, (int)topX, (int)(top-g.getFontMetrics().getHeight()), tmp);
		tmp=nf.format(bottomYValue);
		P.getGc().drawString(g, (int)bottomX, (int)(bottom+g.getFontMetrics().getDescent()), tmp);
		if (useDisplayList==true)
			chart.getGlobals().displayList.addArc(this, pts[1], pts[0], angle>180?180:0, 180);
		// Restores the fill colour saved on entry and resets the clip to the full background.
		P.getGc().setFillColor(c);
		g.setClip(0, 0, chart.background.gWidth, chart.background.gHeight);
	}

	/**
	 * Writes 3|Name|trendline|r|g|b|r|g|b|, the layout the parsing constructor reads.
	 */
	public String toString()
	{
		// get the string
		String Str=new String(3+"|"+Name+"|");
		Str+=tmain.toString()+"|";
		Str+=clr.getRed()+"|"+clr.getGreen()+"|"+clr.getBlue()+"|";
		Str+=RubberColor.getRed()+"|"+RubberColor.getGreen()+"|"+RubberColor.getBlue()+"|";
		return Str;
	}

	public String displayString()
	{
		if (Owner.length()>0)
			return Owner+"."+tmain.displayString(Name);
		else
			return tmain.displayString(Name);
	}

	// for properties
	private static String[] Prompts={"Start Date", "Start Y Position", "End Date", "End Y Position"};
	/**
	 * 2 marks the date prompts and 1 the y positions, in the same index order as Prompts.
	 */
	private static int PromptTypes[]={2, 1, 2, 1};
	/** Get the number of properties for this line. */
	public int getNumberOfProperties()
	{
		return Prompts.length;
	}

	/** Get the property string for the specified index. */
	public String getPrompt(int Index)
	{
		if (Index>=0&&Index<Prompts.length)
			return Prompts[Index];
		else
			return "";
	}

	// date
	private String makeDate(double date)
	{
		// Converts the stored x value to a date number through the chart and returns it as text.
		double dt=chart.ConvertJdateToDate(date);
		return String.valueOf(dt);
	}
	/** Get the value for the specified index. */
	public String getValue(int Index)
	{
		// Indexes 0 and 1 are the first point's date and y, 2 and 3 the second point's; any other
		// index gives an empty string.
		if (Index==0)
			return makeDate(tmain.txPts[0].getX());
		else
		if (Index==1)
			return String.valueOf(tmain.txPts[0].getY());
		else
		if (Index==2)
			return makeDate(tmain.txPts[1].getX());
		else
		if (Index==3)
			return String.valueOf(tmain.txPts[1].getY());
		else
			return "";
	}

	/** Get the type of value for the specified index. */
	public int getValueType(int Index)
	{
		// Out-of-range indexes give Integer.MAX_VALUE rather than a real type.
		if (Index>=0&&Index<Prompts.length)
			return PromptTypes[Index];
		else
			return Integer.MAX_VALUE;
	}

	/** Set the value for the specified index. */
	public void setValue(int Index, String Value)
	{
		// Indexes map one-to-one onto tmain's; any other index is ignored.
		if (Index==0)
			tmain.setValue(0, Value);
		else
		if (Index==1)
			tmain.setValue(1, Value);
		else
		if (Index==2)
			tmain.setValue(2, Value);
		else
		if (Index==3)
			tmain.setValue(3, Value);
	}
}
