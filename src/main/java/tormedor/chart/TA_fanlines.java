package tormedor.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Fan lines study: a single trendline supplies both anchor points, and three lines start at the
 * first point and pass the second point's x at 0.382, 0.5 and 0.618 of the way back from the
 * second point's price to the first, extended to the edge of the plot area.
 */
public class TA_fanlines implements TA_linestudies, Serializable
{
	private String Name;
	private String Owner;
	private int Handle;
	private TA_trendline tmain;
	private Plotarea P;
	private Color clr=Color.black;
	private Color RubberColor=Color.black;
	private TechnicalChart chart;
	private TA_graphobject gO;
	private boolean useDisplayList=true;
	private boolean startMove=false;

	public static final int StudyType=2;
	/**
	 * Each ratio r sets the line's price at the second point's x to y2+(y1-y2)*r, so .382 lies
	 * nearest the second point. The lines are drawn and recorded in this order.
	 */
	private static final double[] RATIOS={.382, .5, .618};
	public boolean isVisible=true;

	TA_fanlines(String Str, int handle, TA_graphobject g, TechnicalChart c)
	{
		Name=Str;
		// With an empty owner, displayString shows no prefix.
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
	 * Rebuilds the study from the text made by toString: study type, name, trendline string, line
	 * RGB, rubber-band RGB, separated by '|'.
	 */
	TA_fanlines(String constructStr, int handle, TA_graphobject g, TechnicalChart c, Plotarea pltarea)
	{
		StringTokenizer Str=new StringTokenizer(constructStr);
		chart=c;
		gO=g;
		Handle=handle;
		P=pltarea;
		// Skips the study type field.
		Str.nextToken("|");
		Name=Str.nextToken("|");
		Owner=new String("");
		tmain=new TA_trendline(Str.nextToken("|"), Handle, gO, chart, P);
		tmain.setDisplayObject(this);
		// Bad numbers or values outside 0..255 throw here, and createStudyFromString then skips
		// this study.
		clr=new Color(Integer.parseInt(Str.nextToken("|")), Integer.parseInt(Str.nextToken("|")), Integer.parseInt(Str.nextToken("|")));
		RubberColor=new Color(Integer.parseInt(Str.nextToken("|")), Integer.parseInt(Str.nextToken("|")), Integer.parseInt(Str.nextToken("|")));
	}

	public boolean isVisible() { return isVisible; }
	public void setVisible(boolean vis) { isVisible=vis; }
	public void showName(int x, int y) { tmain.showName(x, y); }
	public TechnicalChart getChart() { return chart; }
	public String getOwner() { return Owner; }
	public void setOwner(String str) { Owner=str; }
	public AxisInterface getxAxis() { return gO.getxAxis(); }
	public AxisInterface getyAxis() { return gO.getyAxis(); }
	public int getHandle() { return Handle; }
	public int getStudyType() { return StudyType; }
	public Color getLineColor() { return clr; }
	public void setHandleColor(Color c) { }
	public Plotarea getPlotarea() { return P; }
	public String getName() { return tmain.getName(); }
	public void setDisplayList(boolean t) { useDisplayList=t; }
	public Dataset getLinePoints() { return tmain.getLinePoints(); }
	public Point getFixedPoint(int x, int y) { return tmain.getFixedPoint(x, y); }
	public void startRubberBand(int x, int y) { tmain.startRubberBand(x, y); }
	public void setSnapPoint(int point) { tmain.setSnapPoint(point); }
	public void setStartPoint(int x, int y, TA_dataset d) { tmain.setStartPoint(x, y, d); }
	public void setEndPoint(int x, int y, TA_dataset d) { tmain.setEndPoint(x, y, d); }

	public void setRubberColor(Color c)
	{
		RubberColor=c;
		tmain.setRubberColor(c);
	}

	public void setPlotarea(Plotarea plt)
	{
		P=plt;
		tmain.setPlotarea(P);
	}

	public void setName(String n)
	{
		Name=n;
		tmain.setName(n);
	}

	public void setLineColor(Color c)
	{
		clr=c;
		tmain.setLineColor(clr);
	}

	/**
	 * End points of the three fan lines from (x1,y1) through the second point's x, extended to
	 * the plot area's left or right edge (pixels, in the y direction the points are given in).
	 */
	private Point[] fanEnds(int x1, int y1, int x2, int y2)
	{
		Point[] ends=new Point[RATIOS.length];
		// Lines run to the right edge when the second point is at or right of the first, otherwise
		// to the left edge. The plot fraction times the background width gives pixels, e.g. urX .9
		// of 500 is 450.
		int edge=(int)((x2>=x1?P.urX:P.llX)*chart.background.gWidth);
		for (int i=0; i<RATIOS.length; i++)
		{
			// With y1=100 and y2=200 the three levels are 161.8, 150 and 138.2.
			double yr=y2+(y1-y2)*RATIOS[i];
			// A vertical trendline has no slope, so each line stops at its level point instead of
			// dividing by zero.
			if (x2==x1)
				ends[i]=new Point(x2, (int)yr);
			else
				ends[i]=new Point(edge, (int)(y1+(yr-y1)*(edge-x1)/(double)(x2-x1)));
		}
		return ends;
	}

	/** XOR-draws the fan lines of the trendline's current screen points */
	private void xorFan(Graphics g)
	{
		Color c=g.getColor();
		// XOR drawing twice restores the pixels, so a fan is erased by drawing it again from the
		// same mX/mY values.
		g.setXORMode(Color.white);
		g.setColor(RubberColor);
		Point[] ends=fanEnds(tmain.mX1, tmain.mY1, tmain.mX2, tmain.mY2);
		for (int i=0; i<ends.length; i++)
			g.drawLine(tmain.mX1, tmain.mY1, ends[i].x, ends[i].y);
		// Back to paint mode and the caller's colour, so later drawing is not XORed.
		g.setPaintMode();
		g.setColor(c);
	}

	/** The previous fan is XOR-erased before the trendline moves, then the new one is drawn. */
	public void RubberBand(Graphics g, int x, int y)
	{
		tmain.setRubberColor(RubberColor);
		// This must run before the trendline updates its points, so it erases the fan drawn last
		// time.
		xorFan(g);
		tmain.RubberBand(g, x, y);
		xorFan(g);
	}

	public void startMove(int x, int y)
	{
		tmain.startMove(x, y);
		// Tells the next Move that nothing has been XOR-drawn yet, so it must not erase.
		startMove=true;
	}

	public void Move(Graphics g, int x, int y, TA_dataset d, int yOffset)
	{
		tmain.setRubberColor(RubberColor);
		// nothing has been XOR-drawn yet on the first move
		if (!startMove)
			xorFan(g);
		// Cleared so every later Move erases the fan drawn before it.
		startMove=false;
		tmain.Move(g, x, y, d, yOffset);
		xorFan(g);
	}

	/** Draws the trendline, then the three fan lines from its first point. */
	public void draw(Graphics g)
	{
		double x1=0, x2=0;
		Transform dataXm=gO.getDataXm();
		boolean logScale=((TA_axis)gO.yAxis).getLogScale();
		boolean tick=((TA_xaxis)chart.getXAxis()).isTickScaling();

		tmain.draw(g);

		// with tick scaling the x values are swapped for tick positions only while transforming
		if (tick)
		{
			// txPts belong to the trendline and its x values are read back as dates by getValue.
			// They are restored right after the transform.
			x1=tmain.txPts[0].x;
			tmain.txPts[0].x=tmain.tickX1;
			x2=tmain.txPts[1].x;
			tmain.txPts[1].x=tmain.tickX2;
		}
		Point p1=dataXm.point(tmain.txPts[0].x, logScale?Math.log(tmain.txPts[0].y)/Math.log(10):tmain.txPts[0].y);
		Point p2=dataXm.point(tmain.txPts[1].x, logScale?Math.log(tmain.txPts[1].y)/Math.log(10):tmain.txPts[1].y);
		if (tick)
		{
			tmain.txPts[0].x=x1;
			tmain.txPts[1].x=x2;
		}

		// The plot area's Gc is shared, so its line colour is saved and put back after the fan.
		Color c=P.getGc().getLineColor();
		P.getGc().setLineColor(clr);
		// The clip stops the extended lines at the plot border. Plot y grows upward, so the top
		// pixel is (1-urY)*height, e.g. urY .9 of 400 is 40.
		g.setClip((int)(P.llX*chart.background.gWidth), (int)((1-P.urY)*chart.background.gHeight),
			(int)((P.urX-P.llX)*chart.background.gWidth), (int)((P.urY-P.llY)*chart.background.gHeight));
		Point[] ends=fanEnds(p1.x, p1.y, p2.x, p2.y);
		for (int i=0; i<ends.length; i++)
		{
			P.getGc().drawLine(g, p1, ends[i]);
			if (useDisplayList)
				chart.getGlobals().displayList.addLine(this, p1, ends[i]);
		}
		P.getGc().setLineColor(c);
		g.setClip(0, 0, chart.background.gWidth, chart.background.gHeight);
	}

	/** Format read back by the five-argument constructor. */
	public String toString()
	{
		// The order must match the five-argument constructor. The trendline text is read back as a
		// single '|' token, so it cannot contain '|'.
		String Str=StudyType+"|"+Name+"|";
		Str+=tmain.toString()+"|";
		Str+=clr.getRed()+"|"+clr.getGreen()+"|"+clr.getBlue()+"|";
		Str+=RubberColor.getRed()+"|"+RubberColor.getGreen()+"|"+RubberColor.getBlue()+"|";
		return Str;
	}

	public String displayString()
	{
		if (Owner.length()>0)
			return Owner+"."+tmain.displayString(Name);
		return tmain.displayString(Name);
	}

	// for properties: the trendline's two points
	private static String[] Prompts={"Start Date", "Start Y Position", "End Date", "End Y Position"};
	/**
	 * One type per prompt, in the same order. Both arrays must keep the same length.
	 */
	private static int PromptTypes[]={2, 1, 2, 1};

	public int getNumberOfProperties()
	{
		return Prompts.length;
	}

	public String getPrompt(int Index)
	{
		return Index>=0&&Index<Prompts.length ? Prompts[Index] : "";
	}

	public String getValue(int Index)
	{
		switch (Index)
		{
			// x values are passed through ConvertJdateToDate. y values are shown as stored.
			case 0: return String.valueOf(chart.ConvertJdateToDate(tmain.txPts[0].getX()));
			case 1: return String.valueOf(tmain.txPts[0].getY());
			case 2: return String.valueOf(chart.ConvertJdateToDate(tmain.txPts[1].getX()));
			case 3: return String.valueOf(tmain.txPts[1].getY());
			default: return "";
		}
	}

	public int getValueType(int Index)
	{
		return Index>=0&&Index<Prompts.length ? PromptTypes[Index] : Integer.MAX_VALUE;
	}

	public void setValue(int Index, String Value)
	{
		if (Index>=0&&Index<Prompts.length)
			tmain.setValue(Index, Value);
	}
}
