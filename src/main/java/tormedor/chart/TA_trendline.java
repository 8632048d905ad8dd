/*
 * Holds a two-point chart line in data coordinates (txPts), plus dataset tick indices (tickX1,
 * tickX2) that stand in for x whenever the x axis is tick-scaled, and converts between these and
 * pixels through the graph object's Transform. A new line is drawn in XOR mode by startRubberBand
 * followed by repeated RubberBand calls, and setStartPoint/setEndPoint then fix its ends to
 * dataset x values. A line is dragged by startMove followed by Move, with the mX/mY fields
 * carrying the pixel ends from one call to the next. draw applies any pending left or right
 * extension, paints the line clipped to the plot area and registers a selection polygon in the
 * display list. toString writes a comma-separated record that the parsing constructor reads back,
 * and the indexed property methods expose the ends and the extensions.
 */
package tormedor.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.text.NumberFormat;
import java.util.StringTokenizer;

/**
 *
 * @Description: Class TA_trendline contains all the methods and data structures required for
 *               creating support lines, resistance lines and trend lines. TA_trendline implements
 *               the TA_linestudies sub-interface.
 * @see TA_linestudies - sub interface .
 */
public class TA_trendline implements TA_linestudies {

	private String Name; // Name of the Study

	private String Owner; // Owner of the study

	private int Handle; // Study handle

	public TA_graphobject gO; // reference to the user graph object

	public TechnicalChart chart; // Reference to the technical chart

	public Datum txPts[] = null; // Datalist of the trend line

	/**
	 * Dataset indices of the two ends; draw, getFixedPoint and startMove put these in place of the
	 * txPts x values while the x axis is tick-scaled.
	 */
	public int tickX1, tickX2;

	public Point pts[]; // First and End point of the trend line in pixel
						// values.

	public static final int NOEXT = 0;

	public static final int RIGHTEXT = 1; // Right extension of the line

	public static final int LEFTEXT = 2; // Left extension of the line

	public static final int VERTICAL = 1; // Vertical line

	public static final int HORIZONTAL = 2; // Horizontal line

	public static final int SUPPORTHORIZONTAL = 3; // Support Line which is
													// horizontal
	public static final int SUPPORTVERTICAL = 4;

	public static final int NORMAL = 0; // Normal line

	private Plotarea P; // Pointer to the plotarea

	private Color LineColor = Color.black;// Color of the line

	private Color RubberColor = Color.black; // Rubber band color around the
												// line

	private int mvX; // Line move x coordinate

	private int mvY; // Line move y coordinate

	/**
	 * Half-width in pixels of the hit square used by isOn and of the band that getSelectArea
	 * builds around the line.
	 */
	private int snapArea = 7; // Pixel value for length of snap area of the line

	private int extendLine = NOEXT; // Line Extension

	private int typeofLine = NORMAL; // Type of Line

	private Object DisplayObject = null; // Object registered in the display list instead of this line

	private boolean useDisplayList = true; // If true update the display list

	private boolean hidden = false; // If the line is hidden

	/**
	 * Pixel ends of the line in screen coordinates (y grows downward), shared by startMove, Move,
	 * startRubberBand, RubberBand and createParallel.
	 */
	protected int mX1, mX2, mY1, mY2;

	protected int snapPoint = 5; // Snap point of the trendline

	public static final int StudyType = 5; // Study Type for trend line

	/**
	 * Whether the name label is drawn; dispX and dispY hold its data-space position, set by
	 * showName, read by drawName and saved by toString.
	 */
	private boolean displayName = false;

	private double dispX, dispY;

	private Point dispPoint;

	/**
	 * Set by startMove so that the first Move call skips the XOR erase of a line that was never
	 * drawn.
	 */
	private boolean startMove = false;

	public boolean isVisible = true;

	/**
	 * Builds a line whose two data points are null until setStartPoint fills them; the plot area
	 * is taken from the chart's active plot area.
	 */
	TA_trendline(String Str, int handle, TA_graphobject g, TechnicalChart c) {
		Handle = handle;
		Owner = new String("");
		chart = c;
		Name = new String(Str);
		txPts = new Datum[2]; // First and Last data point and time
		pts = new Point[2]; // Two points of line for drawing
		P = chart.getActivePlotarea();
		gO = g;
	}

	/**
	 * Parses the record written by toString: type (skipped), name, start x and y, end x and y,
	 * both tick indices, line and rubber colours as RGB ints, snap area, extension, line type and
	 * hidden flag. For example "5,T1,10,1.5,20,2.5,10,20,-16777216,-16777216,7,0,0,false" gives
	 * ticks 10 and 20 and black colours.
	 */
	TA_trendline(String ConstructString, int handle, TA_graphobject g, TechnicalChart c,
			Plotarea pltarea) {
		StringTokenizer Str = new StringTokenizer(ConstructString);
		chart = c;
		gO = g;
		Handle = handle;
		txPts = new Datum[2]; // First and Last data point and time
		pts = new Point[2]; // Two points of line for drawing
		P = pltarea;
		Str.nextToken(","); // Skip the study type (first argument)
		Name = Str.nextToken(",");
		Owner = new String("");
		txPts[0] = new Datum(new Double(Str.nextToken(",")).doubleValue(),
				new Double(Str.nextToken(",")).doubleValue(), chart.getGlobals());
		txPts[1] = new Datum(new Double(Str.nextToken(",")).doubleValue(),
				new Double(Str.nextToken(",")).doubleValue(), chart.getGlobals());
		tickX1 = new Integer(Str.nextToken(","));
		tickX2 = new Integer(Str.nextToken(","));
		LineColor = new Color(new Integer(Str.nextToken(",")).intValue());
		RubberColor = new Color(new Integer(Str.nextToken(",")).intValue());
		snapArea = new Integer(Str.nextToken(","));
		extendLine = new Integer(Str.nextToken(","));
		typeofLine = new Integer(Str.nextToken(","));
		// nextToken(",") keeps the comma as the delimiter set, so these no-argument calls still
		// split on commas.
		hidden = new Boolean(Str.nextToken()).booleanValue();
		// A 14-field record ends here, leaving dispX and dispY at zero and displayName false.
		if (Str.hasMoreTokens()) {
			dispX = new Double(Str.nextToken()).doubleValue();
			dispY = new Double(Str.nextToken()).doubleValue();
			displayName = new Boolean(Str.nextToken()).booleanValue();
		}
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean vis) {
		isVisible = vis;
	}

	public String getName() {
		return Name;
	}

	/**
	 * Turns a screen pixel into the label's data position: the point is clamped to the plot area,
	 * y is flipped by gHeight because Transform works with y upward, and on a log axis the value
	 * is raised to 10^v so dispY holds a plain price. dispPoint keeps the unclamped pixel for Move
	 * to shift.
	 */
	public void showName(int x, int y) {

		if (gO == null)
			return;

		Transform dataXm; // Reference to the Transform object
		if ((dataXm = gO.getDataXm()) == null)
			return;

		dispPoint = new Point(x, y);
		displayName = true;

		x = checkXbounds(x);
		y = checkYbounds(y);

		dispX = dataXm.xValue(x);
		dispY = ((TA_axis) gO.yAxis).getLogScale() ? Math.pow(10.0, dataXm.yValue(chart.background
				.gHeight
				- y)) : dataXm.yValue(chart.background.gHeight - y);

	}

	/**
	 * Reverses showName: on a log axis it takes log10 of dispY before Transform.point, then draws
	 * the name in the line colour through the plot area's graphics context.
	 */
	private void drawName(Graphics g) {

		if (!displayName)
			return;

		if (gO == null)
			return;

		Transform dataXm; // Reference to the Transform object
		if ((dataXm = gO.getDataXm()) == null)
			return;

		Point pt = dataXm.point(dispX, ((TA_axis) gO.yAxis).getLogScale() ? Math.log(dispY)
				/ Math.log(10.0) : dispY);

		g.setColor(LineColor);
		P.getGc().drawString(g, pt.x, pt.y, Name);
	}

	public String getOwner() {
		return Owner;
	}

	public void setOwner(String str) {
		Owner = str;
	}
	
	public AxisInterface getxAxis() {
		return gO.getxAxis();
	}

	public AxisInterface getyAxis() {
		return gO.getyAxis();
	}
	
	public int getHandle() {
		return Handle;
	}

	public int getStudyType() {
		return StudyType;
	}

	public void setPlotarea(Plotarea plt) {
		P = plt;
	}

	public Plotarea getPlotarea() {
		return P;
	}

	/**
	 * Values outside NORMAL..SUPPORTVERTICAL (0 to 4) are ignored.
	 */
	public void setLineType(int t) {
		if (t >= NORMAL && t <= SUPPORTVERTICAL)
			typeofLine = t;
	}

	public int getLineType() {
		return typeofLine;
	}

	public void setHiddenLine(boolean h) {
		hidden = h;
	}

	public void setDisplayList(boolean d) {
		useDisplayList = d;
	}

	/**
	 * Values outside NOEXT..LEFTEXT (0 to 2) are ignored.
	 */
	public void setLineExt(int t) {
		if (t >= NOEXT && t <= LEFTEXT)
			extendLine = t;
	}

	public TechnicalChart getChart() {
		return chart;
	}

	public void setDisplayObject(Object Obj) {
		DisplayObject = Obj;
	}

	/**
	 * Returns the ends ordered by ascending x, so element 0 is the left end; for example x values
	 * 20 and 10 come back as {10, 20}, with their y values swapped along with them.
	 */
	public Dataset getLinePoints() {
		double[] x = new double[2];
		double[] y = new double[2];
		Dataset d;
		if (txPts[0].getX() > txPts[1].getX()) {
			x[1] = txPts[0].getX();
			x[0] = txPts[1].getX();
			y[1] = txPts[0].getY();
			y[0] = txPts[1].getY();
		} else {
			x[0] = txPts[0].getX();
			x[1] = txPts[1].getX();
			y[0] = txPts[0].getY();
			y[1] = txPts[1].getY();
		}
		d = new Dataset("tmp", x, y, chart.getGlobals());
		return d;
	}

	public void setName(String Str) {
		Name = new String(Str);
	}

	public Color getLineColor() {
		return LineColor;
	}

	public void setLineColor(Color c) {
		LineColor = c;
	}

	public void setRubberColor(Color c) {
		RubberColor = c;
	}

	public void setHandleColor(Color c) {
	}

	/**
	 * Clamps x to the plot area's pixel range, where llX and urX are fractions of the width; with
	 * gWidth 800, llX 0.1 and urX 0.9, x 50 becomes 80 and x 750 becomes 720.
	 */
	private int checkXbounds(int x) {
		if (x < (int) (P.llX * chart.background.gWidth))
			return (int) (P.llX * chart.background.gWidth);
		else if (x > (int) (P.urX * chart.background.gWidth))
			return (int) (P.urX * chart.background.gWidth);
		return x;
	}

	/**
	 * y is a screen coordinate, so its flipped height gHeight - y is compared against the llY and
	 * urY fractions; with gHeight 600, llY 0.1 and urY 0.9, y 580 (height 20) becomes 540 and y 10
	 * (height 590) becomes 60.
	 */
	private int checkYbounds(int y) {
		if ((chart.background.gHeight - y) < P.llY * chart.background.gHeight)
			return (int) (chart.background.gHeight - P.llY * chart.background.gHeight);
		else if ((chart.background.gHeight - y) > P.urY * chart.background.gHeight)
			return (int) (chart.background.gHeight - P.urY * chart.background.gHeight);
		return y;
	}

	public void setSnapPoint(int point) {
		snapPoint = point;
	}

	/**
	 * Puts both ends and both ticks at the same spot, so the line starts with zero length until
	 * setEndPoint moves the second end.
	 */
	public void setStartPoint(double x, double y, int xAxisStartIndex) {
		txPts[0] = new Datum(x, y, chart.getGlobals());
		txPts[1] = new Datum(x, y, chart.getGlobals());
		tickX1 = tickX2 = xAxisStartIndex;
	}

	/**
	 * Clamps the pixel, stores it in pts with y flipped, converts it to data values (undoing log10
	 * on a log axis), and then snaps x onto a bar of dataset d.
	 */
	public void setStartPoint(int x, int y, TA_dataset d) {

		Transform dataXm = gO.getDataXm(); // Reference to the Transform object
		boolean logScale = ((TA_axis) gO.yAxis).getLogScale();

		x = checkXbounds(x);
		y = checkYbounds(y);

		pts[0] = new Point(x, chart.background.gHeight - y);
		pts[1] = new Point(x, chart.background.gHeight - y);
		txPts[0] = new Datum(dataXm.xValue(pts[0].x), logScale ? Math.pow(10.0,
				dataXm.yValue(pts[0].y)) : dataXm.yValue(pts[0].y), chart.getGlobals());
		txPts[1] = new Datum(dataXm.xValue(pts[1].x), logScale ? Math.pow(10.0,
				dataXm.yValue(pts[1].y)) : dataXm.yValue(pts[1].y), chart.getGlobals());

		// Without tick scaling, the scan looks for the bar whose x equals the start or lies just
		// below it with the next bar above it. With bars at x 1, 2 and 3, a start of 2.4 stops at
		// i = 1 and takes x 2, and a start of 5 runs the loop out at i = 2 and takes x 3.
		if (!((TA_xaxis) chart.getXAxis()).isTickScaling()) {
			int i;
			double tmp;
			for (i = 0; i < d.getData().size() - 1; i++) {
				tmp = d.getDataElementAt(i).getX();
				if (txPts[0].x == tmp || (txPts[0].x > tmp && txPts[0].x < d.getDataElementAt(i + 1).getX())) {
					txPts[0].x = tmp;
					break;
				}
			}
			txPts[1].x = txPts[0].x = d.getDataElementAt(i).getX();
		} else {
			// With tick scaling, the Transform x is a tick index; it is rounded and clamped to
			// 0..size-1, so with 10 bars 4.6 gives 5, -1 gives 0 and 12 gives 9.
			int i, i1;
			i = (int) Math.rint(txPts[0].x);
			i1 = i <= 0? 0 : i >= d.data.size() ? d.data.size() - 1 : i;
			tickX1 = i1;
			tickX2 = i1;
			txPts[1].x = txPts[0].x = d.getDataElementAt(i1).getX();
		}
	}
	
	/**
	 * Works in y-up pixels. It fits y = m*x + c through the two points, using Integer.MAX_VALUE in
	 * m as the mark of a vertical line (c then holds x), and slides each point back along the line
	 * into the x range and then the y range. For example (100,100) and (300,300) with a right edge
	 * of 200 give m = 1, c = 0, and the second point becomes (200,200).
	 */
	private void clipLine(Point[] pts) {
		
		double m,c;
		
		if(pts[0].x == pts[1].x){
			m = Integer.MAX_VALUE;
			c = pts[0].x;
		}
		else {
			m = (pts[1].y - pts[0].y) / (double)(pts[1].x - pts[0].x);
			c = pts[0].y - (m * pts[0].x);
		}
		
		for(int	i = 0; i < pts.length; i++)
			if (pts[i].x < (int) (P.llX * chart.background.gWidth)){
				pts[i].x = (int) (P.llX * chart.background.gWidth);
				pts[i].y = m == Integer.MAX_VALUE? pts[i].y : (int)((m * pts[i].x) + c);
			} else if (pts[i].x > (int) (P.urX * chart.background.gWidth)) {
				pts[i].x = (int) (P.urX * chart.background.gWidth);
				pts[i].y = m == Integer.MAX_VALUE? pts[i].y : (int)((m * pts[i].x) + c);
			}
		
		for(int	i = 0; i < pts.length; i++)
			if (pts[i].y < (int)(P.llY * chart.background.gHeight)) {
				pts[i].y = (int)(P.llY * chart.background.gHeight);
				// When m is 0 the line is horizontal and cannot be solved for x, so x is left as
				// it is.
				pts[i].x = m == Integer.MAX_VALUE? pts[i].x : m == 0 ? pts[i].x : (int)((pts[i].y - c) / m);
			} else if (pts[i].y > (int)(P.urY * chart.background.gHeight)) {
				pts[i].y = (int)(P.urY * chart.background.gHeight);
				pts[i].x = m == Integer.MAX_VALUE? pts[i].x : m == 0 ? pts[i].x : (int)((pts[i].y - c) / m);
			}
	}
	
	/**
	 * Swaps the ends when the new end tick lies left of the start, so tickX1 <= tickX2 afterward;
	 * start tick 20 with end tick 10 gives ticks 10 and 20, with the data points swapped along
	 * with them.
	 */
	public void setEndPoint(double x, double y, int xAxisEndIndex) {
		txPts[1] = new Datum(x, y, chart.getGlobals());
		tickX2 = xAxisEndIndex;
		if (tickX2 < tickX1) {
			int tmp = tickX2;
			double x1 = txPts[1].x;
			double y1 = txPts[1].y;
			tickX2 = tickX1;
			txPts[1].x = txPts[0].x;
			txPts[1].y = txPts[0].y;
			tickX1 = tmp;
			txPts[0].x = x1;
			txPts[0].y = y1;
		}

	}

	/**
	 * Relies on pts[0] holding the start pixel from setStartPoint(int, int, TA_dataset). The end
	 * is clipped to the plot area, converted to data values, and its x is snapped to a bar in the
	 * same way setStartPoint does.
	 */
	public void setEndPoint(int x, int y, TA_dataset d) {

		Transform dataXm = gO.getDataXm(); // Reference to the Transform object
		boolean logScale = ((TA_axis) gO.yAxis).getLogScale();

		pts[1].x = x;
		pts[1].y = chart.background.gHeight - y;
		
		clipLine(pts);
		
		txPts[1] = new Datum(dataXm.xValue(pts[1].x), logScale ? Math.pow(10.0, dataXm
				.yValue(pts[1].y)) : dataXm.yValue(pts[1].y), chart.getGlobals());
		if (!((TA_xaxis) chart.getXAxis()).isTickScaling()) {
			int i;
			double tmp;
			for (i = 0; i < d.getData().size() - 1; i++) {
				tmp = d.getDataElementAt(i).getX();
				if (txPts[1].x == tmp || (txPts[1].x > tmp && txPts[1].x < d.getDataElementAt(i + 1).getX())) {
					txPts[1].x = tmp;
					break;
				}
			}
			txPts[1].x = d.getDataElementAt(i).getX();
		} else {
			// dt is the start in data units; an end that lies less than one tick from it is
			// rounded away from the start, so a short drag still moves a whole tick. From a start
			// of 10.0, an end of 10.3 gives 11 (ceil), 9.8 gives 9 (floor) and 12.4 gives 12
			// (round).
			int i;
			Datum dt;
			dt = new Datum(dataXm.xValue(pts[0].x), logScale ? Math.pow(10.0, dataXm
					.yValue(pts[0].y)) : dataXm.yValue(pts[0].y), chart.getGlobals());
			if (Math.abs(txPts[1].x - dt.x) > 0 && Math.abs(txPts[1].x - dt.x) < 1) {
				if (txPts[1].x >= dt.x) {
					tickX2 = i = (int) Math.ceil(txPts[1].x);
				} else {
					tickX2 = i = (int) Math.floor(txPts[1].x);
				}
			} else
				tickX2 = i = (int) Math.round(txPts[1].x);
			if (i >= d.data.size()) {
				i = d.data.size() - 1;
				tickX2 = i;
			}
			txPts[1].x = d.getDataElementAt(i).getX();
		}

		// Vertical types copy the end x onto the start; on a tick axis the end tick also takes
		// tickX1, so both ends share one bar.
		if (typeofLine == VERTICAL || typeofLine == SUPPORTVERTICAL) {
			txPts[0].x = txPts[1].x;
			if (((TA_xaxis) chart.getXAxis()).isTickScaling())
				tickX2 = tickX1;
		}
		// Horizontal types copy the end y onto the start, so the line stays level.
		if (typeofLine == HORIZONTAL || typeofLine == SUPPORTHORIZONTAL) {
			txPts[0].y = txPts[1].y;
		}
	}

	/**
	 * Strict square test of side 2*snapArea; with snapArea 7 and dataPt (100,50), x must satisfy
	 * 93 < x < 107 and y must satisfy 43 < y < 57.
	 */
	private boolean isOn(Point pt, Point dataPt) {

		if (pt.x > dataPt.x - snapArea && pt.y > dataPt.y - snapArea && pt.x < dataPt.x + snapArea
				&& pt.y < dataPt.y + snapArea)
			return true;

		return false;
	}

	/**
	 * If the screen click lies near one end, returns the other end in screen coordinates (y down);
	 * otherwise returns null. On a tick axis the tick indices are put into txPts x only while the
	 * Transform maps the ends, and then the real x values are restored.
	 */
	public Point getFixedPoint(int x, int y) {

		double x1 = 0, x2 = 0;
		Transform dataXm = gO.getDataXm(); // Reference to the Transform object
		boolean logScale = ((TA_axis) gO.yAxis).getLogScale();

		// Flipped so the click is compared in the same y-up space that Transform.point returns.
		y = chart.background.gHeight - y;

		if (((TA_xaxis) chart.getXAxis()).isTickScaling()) {
			x1 = txPts[0].x;
			txPts[0].x = tickX1;
			x2 = txPts[1].x;
			txPts[1].x = tickX2;
		}

		Point dataPt1 = dataXm.point(txPts[0].getX(), logScale ? Math.log(txPts[0].getY())
				/ Math.log(10.0) : txPts[0].getY());
		
		Point dataPt2 = dataXm.point(txPts[1].getX(), logScale ? Math.log(txPts[1].getY())
				/ Math.log(10.0) : txPts[1].getY());
		
		if (((TA_xaxis) chart.getXAxis()).isTickScaling()) {
			txPts[0].x = x1;
			txPts[1].x = x2;
		}

		Point pt = new Point(x, y);
		if (isOn(pt, dataPt1)) {
			dataPt2.y = chart.background.gHeight - dataPt2.y;
			return dataPt2;
		} else if (isOn(pt, dataPt2)) {
			dataPt1.y = chart.background.gHeight - dataPt1.y;
			return dataPt1;
		} else
			return null;
	}

	/**
	 * Support lines are first rebuilt on dataset chart.xd to span the whole plot width
	 * (horizontal, at y) or height (vertical, at x). The ends are then stored as screen pixels in
	 * mX/mY and the cursor in mvX/mvY, for Move to take deltas from.
	 */
	public void startMove(int x, int y) {
		double x1 = 0, x2 = 0;
		Transform dataXm = gO.getDataXm(); // Reference to the Transform object
		boolean logScale = ((TA_axis) gO.yAxis).getLogScale();

		if (typeofLine == SUPPORTHORIZONTAL) {
			setStartPoint((int) ((double) chart.background.gWidth * P.llX), y, chart.xd);
			setEndPoint((int) ((double) chart.background.gWidth * P.urX), y, chart.xd);
		} else if (typeofLine == SUPPORTVERTICAL) {
			setStartPoint(x, (int) ((double) chart.background.gHeight * (1 - P.llY)), chart.xd);
			setEndPoint(x, (int) ((double) chart.background.gHeight * (1 - P.urY)), chart.xd);
		}

		if (((TA_xaxis) chart.getXAxis()).isTickScaling()) {
			x1 = txPts[0].x;
			txPts[0].x = tickX1;
			x2 = txPts[1].x;
			txPts[1].x = tickX2;
		}

		Point tmp = dataXm.point(txPts[0].getX(), logScale ? Math.log(txPts[0].getY())
				/ Math.log(10.0) : txPts[0].getY());
		mX1 = tmp.x;
		mY1 = chart.background.gHeight - tmp.y;
		tmp = dataXm.point(txPts[1].getX(), logScale ? Math.log(txPts[1].getY()) / Math.log(10.0)
				: txPts[1].getY());
		mX2 = tmp.x;
		mY2 = chart.background.gHeight - tmp.y;

		if (((TA_xaxis) chart.getXAxis()).isTickScaling()) {
			txPts[0].x = x1;
			txPts[1].x = x2;

		}

		mvX = x;
		mvY = y;
		this.startMove = true;
	}

	/**
	 * Drawing in XOR mode with white erases a shape when the same shape is drawn a second time.
	 * Each call therefore first redraws the previous frame's line (and label) to erase it, shifts
	 * the ends, draws them again, and stores the result in data coordinates. yOffset is added to y
	 * here and subtracted again before setStartPoint/setEndPoint.
	 */
	public void Move(Graphics g, int x, int y, TA_dataset d,int yOffset) {
		Color c = g.getColor();
		int ht = chart.background.gHeight;
		int wd = chart.background.gWidth;
		
		NumberFormat nf = NumberFormat.getNumberInstance();
		Transform dataXm = gO.getDataXm(); // Reference to the Transform object
		
		y += yOffset;
		
		nf.setMaximumFractionDigits(2);
		g.setXORMode(Color.white);
		g.setColor(RubberColor);

		g.setClip((int) (P.llX * chart.background.gWidth), (int) ((1 - P.urY)
				* chart.background.gHeight), (int) ((P.urX - P.llX) * chart.background
				.gWidth), (int) ((P.urY - P.llY) * chart.background.gHeight));
		
		if(!startMove)
			g.drawLine(mX1, mY1, mX2, mY2);
		
		startMove = false;

		Font f = new Font("Tahoma", Font.BOLD, 12);
		g.setFont(f);

		FontMetrics fm = g.getFontMetrics(f);
		double tmp;
		// Redraws the value label at the old mY2, which erases the label drawn by the previous
		// call.
		if(typeofLine == SUPPORTHORIZONTAL){
			tmp = ((TA_axis) gO.yAxis).getLogScale() ? Math.pow(10.0, dataXm
					.yValue(chart.background.gHeight - mY2)) : dataXm
					.yValue(ht - mY2);
			g.drawString(nf.format(tmp), (int) (P.llX * chart.background.gWidth), mY2 - fm.getDescent());
		}
		
		// The ends shift only while the cursor is inside the plot area; a horizontal support line
		// keeps its x and a vertical one keeps its y.
		if (x > wd * P.llX && x < wd * P.urX && (ht - y) > (ht * P.llY) && (ht - y) < (ht * P.urY)) {
			if (typeofLine != SUPPORTHORIZONTAL) {
				mX1 += (x - mvX);
				mX2 += (x - mvX);
			}
			if (typeofLine != SUPPORTVERTICAL) {
				mY1 += (y - mvY);
				mY2 += (y - mvY);
			}
			if (displayName) {
				dispPoint.x += (x - mvX);
				dispPoint.y += (y - mvY);
				showName(dispPoint.x, dispPoint.y);
			}
			mvX = x;
			mvY = y;
		}

		g.drawLine(mX1, mY1, mX2, mY2);
		if(typeofLine == SUPPORTHORIZONTAL){
			tmp = ((TA_axis) gO.yAxis).getLogScale() ? Math.pow(10.0, dataXm
					.yValue(chart.background.gHeight - mY2)) : dataXm
					.yValue(ht - mY2);
			g.drawString(nf.format(tmp), (int) (P.llX * chart.background.gWidth), mY2 - fm.getDescent());
		}
		
		// Converts the moved pixels back to data values, snapping them to bars of d.
		setStartPoint(mX1, mY1 - yOffset, d);
		setEndPoint(mX2, mY2 - yOffset, d);

		g.setPaintMode();
		g.setColor(c);
		g.setClip(0, 0, chart.background.gWidth, chart.background.gHeight);
	}

	/**
	 * Support lines are moved as whole lines rather than stretched, so they go through startMove;
	 * any other line collapses both ends onto the clamped cursor.
	 */
	public void startRubberBand(int x, int y) {

		if (typeofLine == SUPPORTHORIZONTAL || typeofLine == SUPPORTVERTICAL) {
			startMove(x, y);
			return;
		}
		x = checkXbounds(x);
		y = checkYbounds(y);

		mX2 = mX1 = x;
		mY2 = mY1 = y;
	}

	/**
	 * Erases the previous segment with an XOR draw and draws a new one from the fixed start.
	 * VERTICAL keeps the start x and HORIZONTAL keeps the start y; support lines are passed to
	 * Move with zero offset.
	 */
	public void RubberBand(Graphics g, int x, int y) {

		Color c = g.getColor();

		if (typeofLine == SUPPORTHORIZONTAL || typeofLine == SUPPORTVERTICAL) {
			Move(g, x, y, chart.xd, 0);
			return;
		}

		x = checkXbounds(x);
		y = checkYbounds(y);

		g.setClip((int) (P.llX * chart.background.gWidth), (int) ((1 - P.urY)
				* chart.background.gHeight), (int) ((P.urX - P.llX) * chart.background
				.gWidth), (int) ((P.urY - P.llY) * chart.background.gHeight));

		g.setXORMode(Color.white);
		g.setColor(RubberColor);
		g.drawLine(mX1, mY1, mX2, mY2);

		x = typeofLine == VERTICAL ? mX1 : x;
		y = typeofLine == HORIZONTAL ? mY1 : y;

		g.drawLine(mX1, mY1, x, y);
		mX2 = x;
		mY2 = y;

		g.setPaintMode();
		g.setColor(c);
		g.setClip(0, 0, chart.background.gWidth, chart.background.gHeight);
	}

	/**
	 * Builds a four-corner band ±snapArea around the line, offset in y for non-vertical lines and
	 * in x for vertical ones; ends (0,0) and (100,50) with snapArea 7 give (0,7), (100,57),
	 * (100,43) and (0,-7).
	 */
	private Point[] getSelectArea(Point pts[]) {

		Point[] polyPt = new Point[4];

		if (pts[0].x != pts[1].x) {
			polyPt[0] = new Point(pts[0].x, pts[0].y + snapArea);
			polyPt[1] = new Point(pts[1].x, pts[1].y + snapArea);
			polyPt[2] = new Point(pts[1].x, pts[1].y - snapArea);
			polyPt[3] = new Point(pts[0].x, pts[0].y - snapArea);
		} else {
			polyPt[0] = new Point(pts[0].x + snapArea, pts[0].y);
			polyPt[1] = new Point(pts[1].x + snapArea, pts[1].y);
			polyPt[2] = new Point(pts[1].x - snapArea, pts[1].y);
			polyPt[3] = new Point(pts[0].x - snapArea, pts[0].y);
		}
		return polyPt;
	}

	public void draw(Graphics g) {
		double y1;
		double y2;
		double constant;
		double m;
		double x1 = 0, x2 = 0;
		// This local array shadows the pts field, so drawing leaves the field used by setEndPoint
		// untouched.
		Point[] pts = new Point[2];

		Color c = P.getGc().getLineColor();
		Transform dataXm = gO.getDataXm(); // Reference to the Transform object
		boolean logScale = ((TA_axis) gO.yAxis).getLogScale();
		if (((TA_xaxis) chart.getXAxis()).isTickScaling()) {
			x1 = txPts[0].x;
			txPts[0].x = tickX1;
			x2 = txPts[1].x;
			txPts[1].x = tickX2;
		}

		// The left extension fits y = m*x + c in data space (log10 on a log axis) and moves the
		// left end to the x axis start. Ends (10,100) and (20,110) give m = 1 and c = 90, so the
		// left end becomes (0, 90). With equal x, the lower y is kept as the start and the end is
		// set to the y axis end.
		if (extendLine == LEFTEXT || typeofLine == SUPPORTHORIZONTAL || typeofLine == SUPPORTVERTICAL) {

			y1 = logScale ? Math.log(txPts[1].y) / Math.log(10.0) : txPts[1].y;
			y2 = logScale ? Math.log(txPts[0].y) / Math.log(10.0) : txPts[0].y;

			m = txPts[0].x == txPts[1].x ? 0 : (y1 - y2) / (txPts[1].x - txPts[0].x);
			constant = txPts[0].x == txPts[1].x ? gO.getYaxis().getAxisEnd() : y2 - m
					* txPts[0].x;

			if (txPts[0].x < txPts[1].x) {
				txPts[0].x = txPts[0].x == txPts[1].x ? txPts[0].x : ((TA_xaxis) chart.getXAxis())
						.getAxisStart();
				txPts[0].y = m * txPts[0].x + constant; // Set the first data
														// value

				
				txPts[0].y = logScale ? Math.pow(10, txPts[0].y) : txPts[0].y;

				if (((TA_xaxis) chart.getXAxis()).isTickScaling()) {
					x1 = ((TA_xaxis) chart.getXAxis()).getDatasets()[0].getDataElementAt(
							(int) txPts[0].x).getX();
					tickX1 = (int) txPts[0].x;
				}

			} else if (txPts[0].x > txPts[1].x) {
				txPts[1].x = txPts[0].x == txPts[1].x ? txPts[1].x : ((TA_xaxis) chart.getXAxis())
						.getAxisStart();
				txPts[1].y = m * txPts[1].x + constant;

				txPts[1].y = logScale ? Math.pow(10, txPts[1].y) : txPts[1].y;

				if (((TA_xaxis) chart.getXAxis()).isTickScaling()) {
					x2 = ((TA_xaxis) chart.getXAxis()).getDatasets()[0].getDataElementAt(
							(int) txPts[1].x).getX();
					tickX2 = (int) txPts[1].x;
				}

			} else {
				txPts[0].y = Math.min(txPts[0].y, txPts[1].y);
				txPts[1].y = constant;

			}
			// Resetting to NOEXT makes the extension a one-time change to the stored ends; support
			// lines are extended again on every draw because of their type test.
			extendLine = NOEXT;
		}
		// Same as the left case, but moves the right end to the x axis end, capped at the last
		// index on a tick axis; with equal x, the higher y is kept and the end takes the y axis
		// start.
		if (extendLine == RIGHTEXT || typeofLine == SUPPORTHORIZONTAL || typeofLine == SUPPORTVERTICAL) {

			y1 = logScale ? Math.log(txPts[1].y) / Math.log(10.0) : txPts[1].y;
			y2 = logScale ? Math.log(txPts[0].y) / Math.log(10.0) : txPts[0].y;
			
			m = txPts[0].x == txPts[1].x ? 0 : (y1 - y2) / (txPts[1].x - txPts[0].x);

			constant = txPts[0].x == txPts[1].x ? gO.getYaxis().getAxisStart() : y2 - m * txPts[0].x;
			
			if (txPts[0].x < txPts[1].x) {
				txPts[1].x = ((TA_xaxis) chart.getXAxis()).getAxisEnd();
				
				if(((TA_xaxis) chart.getXAxis()).isTickScaling() && (int)txPts[1].x >= ((TA_xaxis) chart.getXAxis()).getDatasets()[0].data.size())
					txPts[1].x = ((TA_xaxis) chart.getXAxis()).getDatasets()[0].data.size() - 1;

				
				txPts[1].y = m * txPts[1].x + constant; //Set the last data value
				txPts[1].y = logScale ? Math.pow(10, txPts[1].y) : txPts[1].y;
				
				if (((TA_xaxis) chart.getXAxis()).isTickScaling()) {
					x2 = ((TA_xaxis) chart.getXAxis()).getDatasets()[0].getDataElementAt(
							(int) txPts[1].x).getX();
					tickX2 = (int) txPts[1].x;
				}
			} else if (txPts[0].x > txPts[1].x) {
				txPts[0].x = ((TA_xaxis) chart.getXAxis()).getAxisEnd();
				if(((TA_xaxis) chart.getXAxis()).isTickScaling() && (int)txPts[0].x >= ((TA_xaxis) chart.getXAxis()).getDatasets()[0].data.size())
					txPts[0].x = ((TA_xaxis) chart.getXAxis()).getDatasets()[0].data.size() - 1;
				
				txPts[0].y = m * txPts[0].x + constant; //Set the first data value
				txPts[0].y = logScale ? Math.pow(10, txPts[0].y) : txPts[0].y;
				if (((TA_xaxis) chart.getXAxis()).isTickScaling()) {
					x1 = ((TA_xaxis) chart.getXAxis()).getDatasets()[0].getDataElementAt(
							(int) txPts[0].x).getX();
					tickX1 = (int) txPts[0].x;
				}
			} else {
				txPts[0].y = Math.max(txPts[0].y, txPts[1].y);
				txPts[1].y = constant;
			}
			extendLine = NOEXT;
		}
		
		pts[0] = dataXm.point(txPts[0].getX(), logScale ? Math.log(txPts[0].getY())
				/ Math.log(10.0) : txPts[0].getY());
		
		pts[1] = dataXm.point(txPts[1].getX(), logScale ? Math.log(txPts[1].getY())
				/ Math.log(10.0) : txPts[1].getY());
		

		// Puts the real x values back after the tick indices were used for mapping, including any
		// values recomputed by an extension.
		if (((TA_xaxis) chart.getXAxis()).isTickScaling()) {
			txPts[0].x = x1;
			txPts[1].x = x2;
		}

		g.setClip((int) (P.llX * chart.background.gWidth), (int) ((1 - P.urY)
				* chart.background.gHeight), (int) ((P.urX - P.llX) * chart.background
				.gWidth), (int) ((P.urY - P.llY) * chart.background.gHeight));

		drawName(g);

		P.getGc().setLineColor(LineColor);
		if (!hidden) {
			P.getGc().drawPolyline(g, pts);
			
			if(typeofLine == SUPPORTHORIZONTAL){
				NumberFormat nf = NumberFormat.getNumberInstance();
				nf.setMaximumFractionDigits(2);
				// A horizontal support line shows its price with at most two decimals at its left
				// end.
				P.getGc().drawString(g, pts[0].x, pts[0].y,nf.format(txPts[0].y));
			}
		}
		P.getGc().setLineColor(c);

		g.setClip(0, 0, chart.background.gWidth, chart.background.gHeight);

		// The selection band is registered under DisplayObject when one is set, otherwise under
		// this line.
		if (useDisplayList)
			chart.getGlobals().displayList.addPolygon(DisplayObject != null ? DisplayObject
					: this, getSelectArea(pts));
	}

	/**
	 * Creates a copy with the same colour, type and snap area, offset from this line. A horizontal
	 * support copy sits at least 20 pixels below and a vertical one at least 10 pixels to the
	 * right, both based on mY1/mX1 from the last startMove or Move.
	 */
	public TA_trendline createParallel(String Str, int handle, int xdist, int ydist, TA_dataset d) {

		TA_trendline tl = new TA_trendline(Str == null ? Name : Str, handle, gO, chart);
		tl.txPts = txPts.clone();
		tl.chart = this.chart;
		tl.LineColor = this.LineColor;
		tl.typeofLine = this.typeofLine;
		tl.snapArea = this.snapArea;

		if (typeofLine == SUPPORTHORIZONTAL) {
			tl.setStartPoint((int) ((double) chart.background.gWidth * P.llX), mY1
					+ Math.max(ydist, 20), chart.xd);
			tl.setEndPoint((int) ((double) chart.background.gWidth * P.urX), mY1 + Math.max(ydist,
					20), chart.xd);
		} else if (typeofLine == SUPPORTVERTICAL) {
			tl.setStartPoint(mX1 + Math.max(xdist, 10), (int) ((double) chart.background
					.gHeight
					* (1 - P.llY)), chart.xd);
			tl.setEndPoint(mX1 + Math.max(xdist, 10), (int) ((double) chart.background.gHeight
					* (1 - P.urY)), chart.xd);
		} else {

			// Refreshes mX/mY from the current data ends before offsetting; this also overwrites
			// this line's mvX/mvY and sets its startMove flag.
			startMove(0, 0);

			mX1 += xdist;
			// Screen y grows downward, so subtracting ydist moves the copy up.
			mY1 -= ydist;
			mX2 += xdist;
			mY2 -= ydist;

			tl.setStartPoint(mX1, mY1, d);
			tl.setEndPoint(mX2, mY2, d);
		}

		gO.addStudyObj(tl);
		return tl;
	}

	/**
	 * Writes the fields in the order the parsing constructor reads them and always includes the
	 * three label fields; returns null when txPts is null.
	 */
	public String toString() {

		String Str = new String(StudyType + "," + Name + ",");

		if (txPts == null)
			return null;

		Str += txPts[0].x + "," + txPts[0].y + ",";
		Str += txPts[1].x + "," + txPts[1].y + ",";
		Str += tickX1 + "," + tickX2 + ",";

		Str += LineColor.getRGB() + ",";
		Str += RubberColor.getRGB() + ",";
		Str += snapArea + ",";
		Str += extendLine + ",";
		Str += typeofLine + ",";
		Str += hidden;
		Str += "," + dispX;
		Str += "," + dispY;
		Str += "," + displayName;
		return Str;
	}

	/**
	 * Formats the left and right ends as day/month/year-hours:minutes:seconds using the TA_xaxis
	 * helpers, with each y value given to at most two decimals.
	 */
	public String displayString(String Str) {

		NumberFormat nf = NumberFormat.getInstance();
		Dataset d = getLinePoints();

		// The stored x is the packed date yyyyMMddHHmmss.
		double d1 = d.getDataElementAt(0).getX();
		double d2 = d.getDataElementAt(1).getX();

		nf.setMaximumFractionDigits(2);

		String tmp = Str;
		tmp += "\nFrom : ";
		tmp += TA_xaxis.getDate(d1) + "/" + TA_xaxis.getMonth(d1) + "/" + TA_xaxis.getYear(d1) + "-"
				+ TA_xaxis.getHours(d1) + ":" + TA_xaxis.getMinutes(d1) + ":" + TA_xaxis.getSeconds(d1);
		tmp += "," + nf.format(d.getDataElementAt(0).getY());
		tmp += "\nTo : ";
		tmp += TA_xaxis.getDate(d2) + "/" + TA_xaxis.getMonth(d2) + "/" + TA_xaxis.getYear(d2) + "-"
				+ TA_xaxis.getHours(d2) + ":" + TA_xaxis.getMinutes(d2) + ":" + TA_xaxis.getSeconds(d2);
		tmp += "," + nf.format(d.getDataElementAt(1).getY());
		return tmp;
	}

	/**
	 * When an owner is set, the text is prefixed with "owner.".
	 */
	public String displayString() {

		if (Owner.length() > 0)
			return Owner + "." + displayString(Name);

		return displayString(Name);
	}

	/**
	 * Parallel to PromptTypes: entry i of each array describes the same property. Indices 4 and 5
	 * have no named constant and appear as literals in getValue and setValue.
	 */
	private static String[] Prompts = { "Start Date", "Start Y Position", "End Date",
			"End Y Position", "Left Extension", "Right Extension" };

	private static int[] PromptTypes = { 2, 1, 2, 1, 3, 3 };

	public static final int STARTDATE = 0;

	public static final int STARTY = 1;

	public static final int ENDDATE = 2;

	public static final int ENDY = 3;

	public int getNumberOfProperties() {
		return Prompts.length;
	}

	public String getPrompt(int Index) {
		if (Index < 0 || Index >= Prompts.length) {
			return "";
		} else {
			return Prompts[Index];
		}
	}

	private String makeDate(double date) { // Convert a chart date value into a date number
		double dt = chart.ConvertJdateToDate(date);

		return String.valueOf(dt);
	}

	/**
	 * Dates pass through ConvertJdateToDate, the extensions are reported as "true" or "false" from
	 * the single extendLine value, and an unknown index gives "".
	 */
	public String getValue(int Index) {
		if (Index == STARTDATE) {
			return makeDate(txPts[0].getX());
		} else if (Index == STARTY) {
			return String.valueOf(txPts[0].getY());
		} else if (Index == ENDDATE) {
			return makeDate(txPts[1].getX());
		} else if (Index == ENDY) {
			return String.valueOf(txPts[1].getY());
		} else if (Index == 4) { // Left Extension
			return String.valueOf(extendLine == LEFTEXT);
		} else if (Index == 5) { // Right Extension
			return String.valueOf(extendLine == RIGHTEXT);
		}
		return ("");
	}

	/**
	 * An out-of-range index gives Integer.MAX_VALUE rather than a type code.
	 */
	public int getValueType(int Index) {
		if (Index < 0 || Index >= Prompts.length) {
			return Integer.MAX_VALUE;
		} else {
			return PromptTypes[Index];
		}
	}

	/**
	 * A date sets both the tick index (getIndexByDate) and the x value (ConvertDateToJdate);
	 * Double.valueOf throws NumberFormatException on text it cannot parse. A "false" extension
	 * leaves extendLine unchanged, and setting right after left replaces left, because only one
	 * extension is held.
	 */
	public void setValue(int Index, String Value) {
		if (Index == STARTDATE) {
			tickX1 = chart.getIndexByDate(Double.valueOf(Value));
			txPts[0].x = chart.ConvertDateToJdate(Double.valueOf(Value));
		} else if (Index == STARTY) {
			txPts[0].y = Double.valueOf(Value);
		} else if (Index == ENDDATE) {
			tickX2 = chart.getIndexByDate(Double.valueOf(Value));
			txPts[1].x = chart.ConvertDateToJdate(Double.valueOf(Value));
		} else if (Index == ENDY) {
			txPts[1].y = Double.valueOf(Value);
		} else if (Index == 4) { // Left Extension
			if (Boolean.valueOf(Value).booleanValue())
				extendLine = LEFTEXT;
		} else if (Index == 5) { // Right Extension
			if (Boolean.valueOf(Value).booleanValue())
				extendLine = RIGHTEXT;
		} else
			return;
	}
}
