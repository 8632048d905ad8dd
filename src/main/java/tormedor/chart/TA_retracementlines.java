package tormedor.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.StringTokenizer;

/**
  * Class TA_retracementlines
  *
  * This Class provides the functionality to display an retracementlines which can define up
  * to four support/resistance levels.
  *
  *
  */
public class TA_retracementlines implements TA_linestudies, Serializable
{
    private String Name;
	private String Owner;
    private int Handle;
    private TA_trendline tmain;
    private Plotarea P;
    private Color clr = Color.black;
    private Color RubberColor = Color.black;
    private TechnicalChart chart;
    private TA_graphobject gO;
    private int snapArea = 7;
    private double ratio1 = 23.6;
    private double ratio2 = 38.2;
    private double ratio3 = 50;
    private double ratio4 = 61.8;
    private boolean useDisplayList = true;
    private boolean displayText = true;
    private boolean startMove = false;

    public static final int StudyType = 9;
	public boolean isVisible = true;

	public boolean isVisible()
	{
		return isVisible;
	}

	public void setVisible(boolean vis)
	{
		isVisible = vis;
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
		Owner = str;
	}


    /**
     * TA_retracementlines
     *
     * This constructor creates the retracementlines.
     *
     * @param Str is the name of the retracement lines.
     * @param handle is the handle of the retracement lines.
     * @param g is the owner graph object of the retracement lines.
     * @param c is the TechnicalChart of the retracement lines.
     */
    TA_retracementlines(String Str, int handle, TA_graphobject g, TechnicalChart c)
    {
		Name = Str;
		Owner = new String("");
        chart = c;
        gO = g;
        Handle = handle;
        // This takes whichever plot area is active at creation time; the second constructor
        // receives its plot area explicitly instead.
        P = chart.getActivePlotarea();
        tmain = new TA_trendline(Str,Handle,gO,chart);
        // This registers this object as the trendline's display object, so the trendline can refer
        // to this object rather than to itself.
        tmain.setDisplayObject(this);
        tmain.setPlotarea(P);
    }

	public AxisInterface getxAxis()
	{
		return gO.getxAxis();
	}

	public AxisInterface getyAxis()
	{
		return gO.getyAxis();
	}

    /**
     * TA_retracementlines
     *
     * This constructor creates the retracementlines.
     *
     * @param constructStr is the serialized representation of the retracement object.
     * @param handle is the handle of the retracement lines.
     * @param g is the owner graph object of the retracement lines.
     * @param c is the TechnicalChart of the retracement lines.
     * @param pltarea is the plotarea of the retracement line.
     */
    TA_retracementlines(String constructStr, int handle,TA_graphobject g,TechnicalChart c, Plotarea pltarea)
    {
        // Tokens are read in the order written by toString. The first token, the study type, is
        // skipped. A missing or non-numeric token throws NoSuchElementException or
        // NumberFormatException.
        StringTokenizer Str = new StringTokenizer(constructStr,"|");
        chart = c;
        gO = g;
        Handle = handle;
        P = pltarea;
        Str.nextToken();
        Name = Str.nextToken();
		Owner = new String("");
        ratio1 = Double.valueOf(Str.nextToken()).doubleValue();
        ratio2 = Double.valueOf(Str.nextToken()).doubleValue();
        ratio3 = Double.valueOf(Str.nextToken()).doubleValue();
        ratio4 = Double.valueOf(Str.nextToken()).doubleValue();
        tmain = new TA_trendline(Str.nextToken(),Handle,gO,chart,P);
        tmain.setDisplayObject(this);
        // Colour parts are read as integers and must each be in 0..255, or the Color constructor
        // throws.
        clr = new Color(new Integer(Str.nextToken()).intValue(),new Integer(Str.nextToken()).intValue(),new Integer(Str.nextToken()).intValue());
        RubberColor = new Color(new Integer(Str.nextToken()).intValue(),new Integer(Str.nextToken()).intValue(),new Integer(Str.nextToken()).intValue());
    }
    /**
     * getHandle
     *
     * This method returns the Handle of the graphobject.
     *
     *@return Handle is the Handle of the graphobject.
     */
    public int getHandle()
    {
        return(Handle);
    }

	/**
	 * getStudyType
	 *
	 * This method returns the StudyType constant value.
	 *
	 * @return the StudyType constant value.
	 */
	public int getStudyType()
	{
		return(StudyType);
	}
    /**
     * getLineColor
     *
     * This method returns the Color of the line.
     *
     * @return clr is the line color.
     */
    public Color getLineColor()
    {
        return(clr);
    }
    /**
     * setRubberColor
     *
     * This method sets the RubberColor of the line.
     *
     * @param c is the new rubber band color of the line.
     */
    public void setRubberColor(Color c)
    {
        RubberColor = c;
        if (tmain != null)
            tmain.setRubberColor(RubberColor);
    }
	/**
	 * setHandleColor
	 *
	 *  This is a dummy method to sastisfy the interface. It is not used in retracementlines.
	 */
	public void setHandleColor(Color c)
	{
		//do nothing
	}
	/**
	 *
	 * setPlotarea
	 * @param plt
	 * This method sets the Plotarea containing the TA_retracementlines line.
	 */
	public void setPlotarea(Plotarea plt)
	{
		P = plt;
        tmain.setPlotarea(P);
	}
    /**
     * getPlotarea
     *
     * This method returns the Plotarea containing the TA_retracementlines line.
     *
     * @return P is the Plotarea containing retracementlines line.
     */
    public Plotarea getPlotarea()
    {
        return(P);
    }

    /**
	 * getName
	 *
	 * This method gets the object name.
	 *
	 * @return the name of the object.
	 */
	public String getName()
	{
	   // The name is read from the trendline, so setName must keep both names in step.
	   return(tmain.getName());
	}
    /**
     * setName
     *
     * This method sets the object name.
     *
	 *@param n is the new name of the object.
     */
    public void setName(String n)
    {
       Name = n;
       tmain.setName(Name);
    }


	/**
	 * setDisplayList
	 *
	 * This method tells retracementlines to add polygons to the global displayList.
	 *
	 * @param t if the global displayList is to be used.
	 */
	public void setDisplayList(boolean t)
	{
		useDisplayList = t;
	}

    /**
     * setLineColor
     *
     * This method sets the Color of the line.
     *
     * @param c is the line color.
     */
    public void setLineColor(Color c)
    {
        clr = c;
        tmain.setLineColor(clr);
    }
    /**
     * getLinePoints
     *
     * This method returns the Dataset containing the line points of the retracementlines line.
     *
     * @return tmain.getLinePoints() is the Dataset containing the points of the retracementlines line.
     */
    public Dataset getLinePoints()
    {
        if (tmain != null)
            return(tmain.getLinePoints());
        else
            return(null);
    }
    /**
     * getFixedPoint
     *
     * This method returns the fixed point of the anchor being manipulated.
     *
     * @param x is the x value of the mouse point being dragged
     * @param y is the y value of the mouse point being dragged
     *
     * @return a point of the anchor not being manipulated.
     */
    public Point getFixedPoint(int x, int y)
    {
        if (tmain != null)
            return(tmain.getFixedPoint(x,y));
        else
            return(null);
    }
    /**
     * startRubberBand
     *
     * This method initializes the anchor points of the retracementlines line and
     * the fixed points.
     *
     * @param x is the x-coordinate in pixel coordinates.
     * @param y is the y-coordinate in pixel coordinates.
     */
    public void startRubberBand(int x, int y)
    {
        if (tmain != null)
            tmain.startRubberBand(x,y);
    }
    /**
     * setSnapPoint
     *
     * This method sets the anchor point that snaps to the mouse point.
     *
     * @param point is the anchor point to be snapped to the mouse point.
     */
    public void setSnapPoint(int point)
    {
        tmain.setSnapPoint(point);
    }
    /**
     * setStartPoint
     *
     * This method sets the starting point of the retracementlines line.
     *
     * @param x is the x-coordinate of the starting point.
     * @param y is the y-coordinate of the starting point.
     * @param d is the Dataset that contains the line.
     */
    public void setStartPoint(int x, int y,TA_dataset d)
    {
        if (tmain != null)
            tmain.setStartPoint(x,y,d);
    }
   /**
    * setEndPoint
    *
    * This method sets the ending point of the retracementlines line.
    *
    * @param x is the x-coordinate of the ending point.
    * @param y is the y-coordinate of the ending point.
    * @param d is the Dataset that contains the line.
    */
    public void setEndPoint(int x, int y,TA_dataset d)
    {
        if (tmain != null)
            tmain.setEndPoint(x,y,d);
    }
    /**
     * RubberBand
     *
     * This method displays the rubberBand retracementlines line by using an XOROff to draw a line segment.
     *
     * @param g is the Graphics area to draw to.
     * @param x is the current x-coordinate of the mouse point.
     * @param y is the current y-coordinate of the mouse point.
     */
    public void RubberBand(Graphics g, int x, int y)
    {
        Color c = g.getColor();
        tmain.setRubberColor(RubberColor);
        // XOR drawing with the same colour a second time restores the pixels, so this pass erases
        // the levels drawn on the previous call before the trendline updates its end points.
        g.setXORMode(Color.white);
        g.setColor(RubberColor);
        // Each level sits ratio% of the way from mY2 back toward mY1, so 0% is at mY2 and 100% at
        // mY1. Example: mY1 = 100, mY2 = 300 gives distance 200, and ratio2 38.2 gives 300 - 76 =
        // 224.
        int distance = tmain.mY2 - tmain.mY1;
        int top = tmain.mY2;
        g.drawLine((int)(P.llX * chart.background.gWidth), top - (int)((ratio1/100)*distance), (int)(P.urX * chart.background.gWidth), top - (int)((ratio1/100)*distance));
        g.drawLine((int)(P.llX * chart.background.gWidth), top - (int)((ratio2/100)*distance), (int)(P.urX * chart.background.gWidth), top - (int)((ratio2/100)*distance));
        g.drawLine((int)(P.llX * chart.background.gWidth), top - (int)((ratio3/100)*distance), (int)(P.urX * chart.background.gWidth), top - (int)((ratio3/100)*distance));
        g.drawLine((int)(P.llX * chart.background.gWidth), top - (int)((ratio4/100)*distance), (int)(P.urX * chart.background.gWidth), top - (int)((ratio4/100)*distance));
        g.setPaintMode();
        g.setColor(c);

        // The trendline updates mY1/mY2 here, which is why distance and top are read again below.
        tmain.RubberBand(g,x,y);

        // This second XOR pass draws the levels at their new positions; the next call's first pass
        // erases them. The two passes must use the same colour and the same formula, or stray
        // lines are left behind.
        g.setXORMode(Color.white);
        g.setColor(RubberColor);
        distance = tmain.mY2 - tmain.mY1;
        top = tmain.mY2;
        g.drawLine((int)(P.llX * chart.background.gWidth), top - (int)((ratio1/100)*distance), (int)(P.urX * chart.background.gWidth), top - (int)((ratio1/100)*distance));
        g.drawLine((int)(P.llX * chart.background.gWidth), top - (int)((ratio2/100)*distance), (int)(P.urX * chart.background.gWidth), top - (int)((ratio2/100)*distance));
        g.drawLine((int)(P.llX * chart.background.gWidth), top - (int)((ratio3/100)*distance), (int)(P.urX * chart.background.gWidth), top - (int)((ratio3/100)*distance));
        g.drawLine((int)(P.llX * chart.background.gWidth), top - (int)((ratio4/100)*distance), (int)(P.urX * chart.background.gWidth), top - (int)((ratio4/100)*distance));
        g.setPaintMode();
        g.setColor(c);
    }
    /**
     * startMove
     *
     * This function starts a rubberBand style move of the retracementlines.
     *
     * @param x is the current x-coordinate of the mouse point.
     * @param y is the current y-coordinate of the mouse point.
     */
    public void startMove(int x, int y)
    {
        if (tmain != null)
        {
            tmain.startMove(x,y);
        }
        // startMove stays set until the first Move call, so that call skips the erase pass. There
        // are no level lines from an earlier step to remove at that point.
        startMove = true;
    }
    /**
     * Move
     *
     * This method uses an XOR Off technique to create a rubberband effect for retracementlines.
     *
     * @param g is the Graphics area to draw to.
     * @param x is the current x-coordinate of the mouse point.
     * @param y is the current y-coordinate of the mouse point.
     */
    public void Move(Graphics g,int x, int y, TA_dataset d,int yOffset)
    {
        Color c = g.getColor();
        tmain.setRubberColor(RubberColor);
        g.setXORMode(Color.white);
        g.setColor(RubberColor);
        int distance = tmain.mY2 - tmain.mY1;
        int top = tmain.mY2;

		// on the first move step there are no XOR lines yet to erase
		if (!startMove)
		{
			g.drawLine((int)(P.llX * chart.background.gWidth), top - (int)((ratio1/100)*distance), (int)(P.urX * chart.background.gWidth), top - (int)((ratio1/100)*distance));
        	g.drawLine((int)(P.llX * chart.background.gWidth), top - (int)((ratio2/100)*distance), (int)(P.urX * chart.background.gWidth), top - (int)((ratio2/100)*distance));
        	g.drawLine((int)(P.llX * chart.background.gWidth), top - (int)((ratio3/100)*distance), (int)(P.urX * chart.background.gWidth), top - (int)((ratio3/100)*distance));
        	g.drawLine((int)(P.llX * chart.background.gWidth), top - (int)((ratio4/100)*distance), (int)(P.urX * chart.background.gWidth), top - (int)((ratio4/100)*distance));
		}
		// This is cleared only after the erase decision, so every later Move call erases the lines
		// drawn by the call before it.
		startMove = false;
        g.setPaintMode();
        g.setColor(c);

        // The trendline moves its own end points here; the levels are recomputed from them
        // afterwards.
        tmain.Move(g,x,y,d,yOffset);

        g.setXORMode(Color.white);
        g.setColor(RubberColor);
        distance = tmain.mY2 - tmain.mY1;
        top = tmain.mY2;
        g.drawLine((int)(P.llX * chart.background.gWidth), top - (int)((ratio1/100)*distance), (int)(P.urX * chart.background.gWidth), top - (int)((ratio1/100)*distance));
        g.drawLine((int)(P.llX * chart.background.gWidth), top - (int)((ratio2/100)*distance), (int)(P.urX * chart.background.gWidth), top - (int)((ratio2/100)*distance));
        g.drawLine((int)(P.llX * chart.background.gWidth), top - (int)((ratio3/100)*distance), (int)(P.urX * chart.background.gWidth), top - (int)((ratio3/100)*distance));
        g.drawLine((int)(P.llX * chart.background.gWidth), top - (int)((ratio4/100)*distance), (int)(P.urX * chart.background.gWidth), top - (int)((ratio4/100)*distance));
        g.setPaintMode();
        g.setColor(c);
    }
    /**
     * draw
     *
     * This function draws the retracementlines line to the screen.
     *
     * @param g is the Graphics area to draw to.
     */
    public void draw(Graphics g)
    {
        double x1 = 0,x2 = 0;
        Point pts[] = new Point[2];
        Color c = P.getGc().getFillColor();
        Transform dataXm = gO.getDataXm();
        NumberFormat nf = NumberFormat.getInstance();
        boolean logScale = ((TA_axis)gO.yAxis).getLogScale();

        tmain.draw(g);
        // With tick scaling, the end points are mapped using their tick positions instead of their
        // stored x values. The stored x values are saved here and put back after mapping, so the
        // trendline data is left unchanged.
        if (((TA_xaxis)chart.getXAxis()).isTickScaling())
        {
            x1 = tmain.txPts[0].x;
            tmain.txPts[0].x = tmain.tickX1;
            x2 = tmain.txPts[1].x;
            tmain.txPts[1].x = tmain.tickX2;
        }
        // On a log axis the transform works in base-10 log space, so y is converted with log10
        // before mapping.
        pts[0] = dataXm.point(tmain.txPts[0].x, logScale ? Math.log(tmain.txPts[0].y)/Math.log(10) : tmain.txPts[0].y);
        pts[1] = dataXm.point(tmain.txPts[1].x, logScale ? Math.log(tmain.txPts[1].y)/Math.log(10) : tmain.txPts[1].y);

        if (((TA_xaxis)chart.getXAxis()).isTickScaling())
        {
            tmain.txPts[0].x = x1;
            tmain.txPts[1].x = x2;
        }
        P.getGc().setFillColor(clr);
        P.getGc().setLineColor(clr);
        nf.setMaximumFractionDigits(2);
        // Clipping to the plot area keeps the full-width level lines and labels inside it. The
        // clip is reset to the whole background at the end of the method.
        g.setClip((int)(P.llX * chart.background.gWidth),(int)((1-P.urY) * chart.background.gHeight),
                  (int)((P.urX - P.llX) * chart.background.gWidth),(int)((P.urY - P.llY) * chart.background.gHeight));
        // These are pixel coordinates, so the levels run from the second end point (0%) toward the
        // first (100%), the same way as in RubberBand.
        double distance = pts[1].y - pts[0].y;
        double top = pts[1].y;
        double topX = pts[1].x;
        double bottom = pts[0].y;
        double bottomX = pts[0].x;
        double topYValue = tmain.txPts[1].y;
        double bottomYValue = tmain.txPts[0].y;
        // topYValue, bottomYValue and actualDist are overwritten or unused below; the labels read
        // their values back from pixel positions.
        double actualDist = tmain.txPts[1].y - tmain.txPts[0].y;

        P.getGc().drawLine(g,(int)(P.llX * chart.background.gWidth), (int)(top - (ratio1/100)*distance), (int)(P.urX * chart.background.gWidth), (int)(top - (ratio1/100)*distance));
        pts = new Point[4];
        // Each level gets a band snapArea pixels above and below the line, 14 pixels tall in all
        // with snapArea 7. This band is registered with the display list so that clicks near the
        // line select this object.
        pts[0] = new Point((int)(P.llX * chart.background.gWidth), (int)(top - (ratio1/100)*distance) + snapArea);
        pts[1] = new Point((int)(P.urX * chart.background.gWidth), (int)(top - (ratio1/100)*distance) + snapArea);
        pts[2] = new Point((int)(P.urX * chart.background.gWidth), (int)(top - (ratio1/100)*distance) - snapArea);
        pts[3] = new Point((int)(P.llX * chart.background.gWidth), (int)(top - (ratio1/100)*distance) - snapArea);
        if (useDisplayList)
            chart.getGlobals().displayList.addPolygon(this,pts);
        P.getGc().drawLine(g,(int)(P.llX * chart.background.gWidth), (int)(top - (ratio2/100)*distance), (int)(P.urX * chart.background.gWidth), (int)(top - (ratio2/100)*distance));
        pts = new Point[4];
        pts[0] = new Point((int)(P.llX * chart.background.gWidth), (int)(top - (ratio2/100)*distance) + snapArea);
        pts[1] = new Point((int)(P.urX * chart.background.gWidth), (int)(top - (ratio2/100)*distance) + snapArea);
        pts[2] = new Point((int)(P.urX * chart.background.gWidth), (int)(top - (ratio2/100)*distance) - snapArea);
        pts[3] = new Point((int)(P.llX * chart.background.gWidth), (int)(top - (ratio2/100)*distance) - snapArea);
        if (useDisplayList)
            chart.getGlobals().displayList.addPolygon(this,pts);
        P.getGc().drawLine(g,(int)(P.llX * chart.background.gWidth), (int)(top - (ratio3/100)*distance), (int)(P.urX * chart.background.gWidth), (int)(top - (ratio3/100)*distance));
        pts = new Point[4];
        pts[0] = new Point((int)(P.llX * chart.background.gWidth), (int)(top - (ratio3/100)*distance) + snapArea);
        pts[1] = new Point((int)(P.urX * chart.background.gWidth), (int)(top - (ratio3/100)*distance) + snapArea);
        pts[2] = new Point((int)(P.urX * chart.background.gWidth), (int)(top - (ratio3/100)*distance) - snapArea);
        pts[3] = new Point((int)(P.llX * chart.background.gWidth), (int)(top - (ratio3/100)*distance) - snapArea);
        if (useDisplayList)
            chart.getGlobals().displayList.addPolygon(this,pts);
        P.getGc().drawLine(g,(int)(P.llX * chart.background.gWidth), (int)(top - (ratio4/100)*distance), (int)(P.urX * chart.background.gWidth), (int)(top - (ratio4/100)*distance));
        // The band for the fourth level is only added after the text block, but it is added
        // whether or not text is shown.
        pts = new Point[4];
        pts[0] = new Point((int)(P.llX * chart.background.gWidth), (int)(top - (ratio4/100)*distance) + snapArea);
        pts[1] = new Point((int)(P.urX * chart.background.gWidth), (int)(top - (ratio4/100)*distance) + snapArea);
        pts[2] = new Point((int)(P.urX * chart.background.gWidth), (int)(top - (ratio4/100)*distance) - snapArea);
        pts[3] = new Point((int)(P.llX * chart.background.gWidth), (int)(top - (ratio4/100)*distance) - snapArea);

        if (displayText)
        {
            // The label value comes from the truncated pixel row, so it can differ slightly from
            // the exact ratio value. On a log axis it is raised back with 10^v.
            topYValue = dataXm.yValue((int)(top - (ratio1/100)*distance));
            topYValue = (logScale) ? Math.pow(10,topYValue) : topYValue;
            String tmp = nf.format(topYValue) + " (" + ratio1 + "%)";
            // The label is right-aligned so that it ends at the right edge of the plot area.
            P.getGc().drawString(g,(int)(P.urX * chart.background.gWidth - g.getFontMetrics().stringWidth(tmp)), (int)(top - (ratio1/100)*distance), tmp);

            topYValue = dataXm.yValue((int)(top - (ratio2/100)*distance));
            topYValue = (logScale) ? Math.pow(10,topYValue) : topYValue;
            tmp = nf.format(topYValue) + " (" + ratio2 + "%)";
            P.getGc().drawString(g,(int)(P.urX * chart.background.gWidth - g.getFontMetrics().stringWidth(tmp)), (int)(top - (ratio2/100)*distance), tmp);

            topYValue = dataXm.yValue((int)(top - (ratio3/100)*distance));
            topYValue = (logScale) ? Math.pow(10,topYValue) : topYValue;
            tmp = nf.format(topYValue) + " (" + ratio3 + "%)";
            P.getGc().drawString(g,(int)(P.urX * chart.background.gWidth - g.getFontMetrics().stringWidth(tmp)), (int)(top - (ratio3/100)*distance), tmp);

            topYValue = dataXm.yValue((int)(top - (ratio4/100)*distance));
            topYValue = (logScale) ? Math.pow(10,topYValue) : topYValue;
            tmp = nf.format(topYValue) + " (" + ratio4 + "%)";
            P.getGc().drawString(g,(int)(P.urX * chart.background.gWidth - g.getFontMetrics().stringWidth(tmp)), (int)(top - (ratio4/100)*distance), tmp);

            topYValue = dataXm.yValue((int)bottom);
            topYValue = (logScale) ? Math.pow(10,topYValue) : topYValue;
            tmp = nf.format(topYValue);
            // This labels the value at the first end point, drawn one font height above that
            // point.
            P.getGc().drawString(g,(int)bottomX, (int)(bottom - g.getFontMetrics().getHeight()), tmp);

            // This labels the value at the second end point, which is the 0% level.
            bottomYValue = dataXm.yValue((int)top);
            bottomYValue = (logScale) ? Math.pow(10,bottomYValue) : bottomYValue;
            tmp = nf.format(bottomYValue);
            P.getGc().drawString(g,(int)topX,(int)(top + g.getFontMetrics().getDescent()),tmp);
        }

        if (useDisplayList)
            chart.getGlobals().displayList.addPolygon(this,pts);

        // Only the fill colour is restored here; the line colour stays set to clr.
        P.getGc().setFillColor(c);
        g.setClip(0,0,chart.background.gWidth,chart.background.gHeight);
    }
    /**
     * toString
     *
     *  This method returns a string representation of the object.
     *
     *  @return String representation of the object.
     */
    public String toString()
    {
        // Format: StudyType|Name|r1|r2|r3|r4|trendline|R|G|B|rubber R|G|B|. The reading
        // constructor expects the same order. If tmain.toString() itself contains "|", that
        // constructor would read only its first token for the trendline and shift every field
        // after it.
        String Str = new String(StudyType+"|"+ Name + "|");
        Str = Str + String.valueOf(ratio1) + "|" + String.valueOf(ratio2) + "|" + String.valueOf(ratio3) + "|" + String.valueOf(ratio4) + "|";
        Str = Str + tmain.toString() + "|";
        Str = Str + clr.getRed() + "|" + clr.getGreen() + "|" + clr.getBlue() + "|";
        Str = Str + RubberColor.getRed() + "|" + RubberColor.getGreen() + "|" + RubberColor.getBlue() + "|";
        return(Str);
    }

	/**
	 *
	 *	This method the value of the graphobject for displaying
	 *	in a list.
	 *
	 *	@return the value of the graphobject for displaying
	 *		in a list.
	 */
	public String displayString()
	{
		// The owner prefix is added only when Owner is non-empty. Both constructors start Owner as
		// empty.
		if (Owner.length() > 0)
			return(Owner + "." + tmain.displayString(Name));
		else
			return(tmain.displayString(Name));
	}


    /*
     * Externally editable properties.
     */
    private static String[] Prompts =
    {
        "Start Date",
        "Start Y Position",
        "End Date",
        "End Y Position",
        "Ratio 1",
        "Ratio 2",
        "Ratio 3",
        "Ratio 4"
    };

    /**
     * The order matches Prompts index by index: the date properties use type 2 and the numeric
     * ones type 1.
     */
    private static int[] PromptTypes =
    {
        2,
        1,
        2,
        1,
        1,
        1,
        1,
        1
    };

    /**
     * getNumberOfProperties
     *
     * This method gets the number of external editable properties
     * that retracementlines has.
     *
     * @return an int specifying the number of properties.
     */
    public int getNumberOfProperties()
    {
        return Prompts.length;
    }

    /**
     * getPrompt
     *
     * This method gets the prompt of the property at index Index.
     * If Index is not in range, an empty String is returned.
     *
     * @param Index of the requested property.
     * @return a String with the property prompt.
     */
    public String getPrompt(int Index)
    {
        if (Index < 0 || Index >= Prompts.length)
            return("");
        return(Prompts[Index]);
    }

    /**
     * This converts the internal date value to the chart's date number and then to a string.
     */
    private String makeDate(double date)
    {
        double dt = chart.ConvertJdateToDate(date);
        return(String.valueOf(dt));
    }
    /**
     * getValue
     *
     * This method gets the value of the property at index Index.
     * If Index is not in range, an empty String is returned.
     *
     * @param Index of the requested property.
     * @return a String with the property value.
     */
    public String getValue(int Index)
    {
        // Indices 0-3 read the trendline end points and indices 4-7 read the ratios. Any other
        // index gives an empty string.
        if (Index == 0)
            return makeDate(tmain.txPts[0].getX());
        else if (Index == 1)
            return String.valueOf(tmain.txPts[0].getY());
        else if (Index == 2)
            return makeDate(tmain.txPts[1].getX());
        else if (Index == 3)
            return String.valueOf(tmain.txPts[1].getY());
        else if (Index == 4)
            return String.valueOf(ratio1);
        else if (Index == 5)
            return String.valueOf(ratio2);
        else if (Index == 6)
            return String.valueOf(ratio3);
        else if (Index == 7)
            return String.valueOf(ratio4);

        return("");
    }
    /**
     * getValueType
     *
     * This method gets the type of the property in Index.
     * Returns Integer.MAX_VALUE if index is not in range.
     *
     * @param Index of the requested property.
     * @return a int representing the property data type or MAX_VALUE if bounds exceeded.
     */
    public int getValueType(int Index)
    {
        if (Index < 0 || Index >= Prompts.length)
            return(Integer.MAX_VALUE);
        return(PromptTypes[Index]);
    }

    /**
     * setValue
     *
     * This method sets the property value in Index to Value.
     * If Index is out of range, the method simple returns.
     *
     * @param Index of the property to be set.
     * @param Value to be set.
     */
    public void setValue(int Index, String Value)
    {
        // Indices 0-3 are passed to the trendline with the same index. Any index outside 0-7 is
        // ignored. A non-numeric ratio value throws NumberFormatException, and the ratio keeps its
        // old value.
        if (Index == 0)
            tmain.setValue(0,Value);
        else if (Index == 1)
            tmain.setValue(1,Value);
        else if (Index == 2)
            tmain.setValue(2,Value);
        else if (Index == 3)
            tmain.setValue(3,Value);
        else if (Index == 4)
            ratio1 = Double.valueOf(Value).doubleValue();
        else if (Index == 5)
            ratio2 = Double.valueOf(Value).doubleValue();
        else if (Index == 6)
            ratio3 = Double.valueOf(Value).doubleValue();
        else if (Index == 7)
            ratio4 = Double.valueOf(Value).doubleValue();

    }

}
