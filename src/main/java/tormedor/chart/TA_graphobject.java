/*
 * Holds a graph's shared state: axes, plot area, dataset, plot object and a Vector of studies.
 * Subclasses fill and scale that state through the abstract methods. draw runs scaleYaxis first.
 * It then clips to the axis band and to the plot area in turn, and draws the plot object, the
 * horizontal level lines and each visible study on top. It restores the caller's clip at the end.
 * Studies are saved as one string joined by STUDYDELIMITER. createStudyFromString rebuilds them,
 * choosing each class by its leading type number and taking new handles from the chart's
 * ObjectHandle counter.
 */
package tormedor.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One plotted graph of a TechnicalChart (security, indicator or volume): its y axis, its plot
 * object, its horizontal lines and the studies drawn on it.
 */
public abstract class TA_graphobject {

	String Name;
	AxisInterface xAxis, yAxis;
	Plotarea P;
	Background B;
	Globals G;
	int Handle;
	TechnicalChart chart;
	TA_plotobject pObj;
	TA_dataset d;
	Vector obj = new Vector();					// studies (TA_linestudies or TA_textobject)
	Vector HorizPoints = null;					// Double levels, null until the first one
	Vector dependentGraphs = null;				// graphs sharing this graph's y axis
	/**
	 * Double.MAX_VALUE marks an unset date, the same value getDate and getLastDate return when
	 * there is no point.
	 */
	double startDate = Double.MAX_VALUE, endDate = Double.MAX_VALUE;
	/**
	 * Starts true and is set true again by initScaling, addHorizontalLine and
	 * deleteHorizontalLines.
	 */
	boolean yAxisScaleModified = true;
	boolean isVisible = true;
	/**
	 * Starts false, so draw skips the y axis until setYaxisVisible(true).
	 */
	boolean isYaxisVis = false;
	Color upColor = Color.green, downColor = Color.red;
	private Color hLineColor = Color.black;

	// Separates the studies of one graph in studyToString; the studies use ',' and '|' inside.
	public static final String STUDYDELIMITER = ";";

	TA_graphobject(String name, AxisInterface x, Plotarea p, Background b, Globals g, int handle,
			TechnicalChart c) {
		Name = name;
		xAxis = x;
		P = p;
		B = b;
		G = g;
		Handle = handle;
		chart = c;
	}

	public abstract void Initialize();

	public abstract Transform getDataXm();

	public abstract String[] getValue(double x);

	public abstract double[] getMinMaxYvalues();

	public abstract void scaleYaxis();

	/** Scales the y axis, draws it when visible, then the plot, the horizontal lines and the studies. */
	public void draw(Graphics g) {
		// A graph without a plot object draws nothing, not even its axis.
		if (pObj == null)
			return;
		// Scaling runs before the axis is drawn, so its labels use the new axis start and end.
		scaleYaxis();
		Shape S = g.getClip();
		g.setClip(0, 0, B.gWidth, B.gHeight);
		if (isYaxisVis) {
			// The axis clip is widened upward by one text line, so labels drawn at the plot area's
			// top edge are not cut off.
			int tmp = yAxis.getLabelFont() != null ? g.getFontMetrics(yAxis.getLabelFont()).getHeight()
					: g.getFontMetrics().getHeight();
			double start = yAxis.getAxisStart(), end = yAxis.getAxisEnd();
			// On a log axis, start and end are base-10 exponents, so they are turned back into
			// prices before choosing precision; for example 1 and 2 become 10 and 100, a span of
			// 90.
			if (((TA_axis) yAxis).getLogScale()) {
				start = Math.pow(10, start);
				end = Math.pow(10, end);
			}
			// Spans under 10, such as 1.5 to 3.0, get 2 decimals; wider spans get whole numbers.
			yAxis.setLabelPrecision((end - start) < 10 ? 2 : 0);
			// (1 - urY) turns the plot area's fractional top, measured up from the bottom, into a
			// pixel row from the top; for example urY 0.9 with gHeight 500 gives row 50, less the
			// label height.
			g.setClip(0, (int) ((1 - P.urY) * B.gHeight) - tmp, B.gWidth, (int) ((P.urY - P.llY) * B.gHeight + tmp - 1));
			yAxis.draw(g);
		}
		g.setClip((int) (P.llX * B.gWidth), (int) ((1 - P.urY) * B.gHeight), (int) ((P.urX - P.llX) * B.gWidth),
				(int) ((P.urY - P.llY + .02) * B.gHeight));
		// A hidden graph still draws its y axis when that is on; only the plot, the levels and the
		// studies are hidden.
		if (isVisible) {
			pObj.draw(g);
			drawHorizontalLines(g);
			drawStudies(g);
		}
		g.setClip(S);
	}

	public void drawHorizontalLines(Graphics g) {
		Transform t;
		if (HorizPoints == null || (t = getDataXm()) == null)
			return;
		// Levels are stored as prices; on a log axis each one is mapped to its base-10 logarithm
		// before the transform, so 100 becomes 2.
		boolean log = ((TA_axis) yAxis).getLogScale();
		Gc gc = new Gc(G);
		gc.setLineColor(hLineColor);
		for (int i = 0; i < HorizPoints.size(); i++) {
			double v = ((Double) HorizPoints.elementAt(i)).doubleValue();
			Point p = t.point(0, log ? Math.log(v) / Math.log(10) : v);
			// Only the transformed y is used; each level spans the plot area's full width.
			gc.drawLine(g, (int) (P.llX * B.gWidth), p.y, (int) (P.urX * B.gWidth), p.y);
		}
	}

	public void drawStudies(Graphics g) {
		for (int i = 0; i < obj.size(); i++) {
			Object O = obj.elementAt(i);
			// Hidden line studies are skipped, text objects have no visibility check here, and
			// objects of any other type are ignored.
			if (O instanceof TA_linestudies) {
				if (((TA_linestudies) O).isVisible())
					((TA_linestudies) O).draw(g);
			}
			else if (O instanceof TA_textobject)
				((TA_textobject) O).draw(g);
		}
	}

	// data

	public Dataset getDataset() {
		return d;
	}

	/** index of the point at this date, Integer.MAX_VALUE if there is none */
	public int getDatum(double date) {
		// Integer.MAX_VALUE answers "no point" for a missing or empty dataset; otherwise the
		// result is whatever bSearch returns.
		if (d == null || d.data.size() == 0)
			return Integer.MAX_VALUE;
		return d.bSearch(date);
	}

	public double getDate(int i) {
		// Double.MAX_VALUE comes back when there is no dataset or i is at or past the end.
		if (d == null || i >= d.data.size())
			return Double.MAX_VALUE;
		return d.getDataElementAt(i).getX();
	}

	public double getLastDate() {
		if (d == null || d.data.size() == 0)
			return Double.MAX_VALUE;
		return d.getDataElementAt(d.data.size() - 1).getX();
	}

	public int getNumOfDataPoints() {
		return d == null ? 0 : d.data.size();
	}

	public void clearAllDataPoints() {
		if (d != null)
			d.data.removeAllElements();
	}

	// identity and layout

	public int getHandle() {
		return Handle;
	}

	public String getName() {
		return Name;
	}

	public void setName(String n) {
		Name = n;
		// The dataset is renamed too, so the two names stay equal.
		if (d != null)
			d.setName(n);
	}

	public Plotarea getPlotarea() {
		return P;
	}

	public void setPlotarea(Plotarea p) {
		// The new area is pushed to the y axis, the plot object and every study, so they all
		// transform against the same area.
		P = p;
		((TA_axis) yAxis).setPlotarea(p);
		if (pObj != null)
			pObj.setPlotarea(p);
		for (int i = 0; i < obj.size(); i++) {
			Object O = obj.elementAt(i);
			if (O instanceof TA_linestudies)
				((TA_linestudies) O).setPlotarea(p);
			else if (O instanceof TA_textobject)
				((TA_textobject) O).setPlotarea(p);
		}
	}

	public TA_plotobject getPlotObject() {
		return pObj;
	}

	public AxisInterface getYaxis() {
		return yAxis;
	}

	public AxisInterface getxAxis() {
		return xAxis;
	}

	public AxisInterface getyAxis() {
		return yAxis;
	}

	/** makes the next draw rescale the y axis */
	public void initScaling() {
		yAxisScaleModified = true;
	}

	public void setYaxisScaleModified(boolean b) {
		yAxisScaleModified = b;
	}

	public void addDependentGraph(TA_graphobject g) {
		if (dependentGraphs == null)
			dependentGraphs = new Vector();
		// Adding the same graph twice keeps one entry.
		if (!dependentGraphs.contains(g))
			dependentGraphs.addElement(g);
	}

	public void deleteDependentGraph(TA_graphobject g) {
		if (dependentGraphs != null)
			dependentGraphs.removeElement(g);
	}

	// colours

	public Color getColor() {
		// Without a dataset, the up colour stands in for the line colour.
		return d != null ? d.getGc().getLineColor() : upColor;
	}

	public void setColor(Color c) {
		if (d != null)
			d.getGc().setLineColor(c);
	}

	public void setColor(Color up, Color dn) {
		upColor = up;
		downColor = dn;
		if (pObj != null)
			pObj.setColors(0, up, dn);
	}

	public Color getUpColor() {
		// Prefers the plot object's colour for series 0, falling back to the stored field when
		// there is no plot object or it gives null.
		return pObj != null && pObj.getUpColor(0) != null ? pObj.getUpColor(0) : upColor;
	}

	public Color getDnColor() {
		return pObj != null && pObj.getDnColor(0) != null ? pObj.getDnColor(0) : downColor;
	}

	public void replaceIndividualColors(Color oldColor, Color newColor) {
		if (d == null)
			return;
		for (int i = 0; i < d.data.size(); i++) {
			Gc gc = d.getDataElementAt(i).getGc();
			// Compared by reference, so only points holding that very Color instance are
			// recoloured, not every equal colour.
			if (gc.getLineColor() == oldColor)
				gc.setLineColor(newColor);
		}
	}

	public void setIndividual(boolean b) {
		if (pObj != null)
			pObj.setIndividualColors(b);
	}

	// y axis

	public Color getYaxisColor() {
		return ((Axis) yAxis).getLineGc().getLineColor();
	}

	/**
	 * Axis line, ticks and labels all take the same colour.
	 */
	public void setYaxisColor(Color c) {
		((Axis) yAxis).getLineGc().setLineColor(c);
		((Axis) yAxis).getTickGc().setLineColor(c);
		((Axis) yAxis).setLabelColor(c);
	}

	public Color getYaxisGridColor() {
		return ((Axis) yAxis).getGridGc().getLineColor();
	}

	public void setYaxisGridColor(Color c) {
		((Axis) yAxis).getGridGc().setLineColor(c);
	}

	public boolean getYaxisGridVisible() {
		return ((Axis) yAxis).getGridVis();
	}

	public void setYaxisGridVisible(boolean b) {
		((Axis) yAxis).setGridVis(b);
	}

	public boolean getYaxisMinTickVisible() {
		return ((Axis) yAxis).getMinTickVis();
	}

	public void setYaxisMinTickVisible(boolean b) {
		((Axis) yAxis).setMinTickVis(b);
	}

	public int getYaxisSide() {
		return yAxis.getSide();
	}

	public void setYaxisSide(int side) {
		yAxis.setSide(side);
	}

	public boolean getYaxisVisible() {
		return isYaxisVis;
	}

	public void setYaxisVisible(boolean b) {
		isYaxisVis = b;
	}

	public void setYaxisLineOn(boolean b) {
		((TA_axis) yAxis).setAxisLineOn(b);
	}

	public void setYaxisFont(Font f) {
		((Axis) yAxis).setLabelFont(f);
	}

	// horizontal lines

	public void addHorizontalLine(double value) {
		if (HorizPoints == null)
			HorizPoints = new Vector();
		// Duplicate values are kept, and each draws its own line.
		HorizPoints.addElement(Double.valueOf(value));
		yAxisScaleModified = true;
	}

	public void deleteHorizontalLines() {
		// Dropping the Vector returns to the null state that drawHorizontalLines skips; the next
		// add creates a new one.
		HorizPoints = null;
		yAxisScaleModified = true;
	}

	public Color getHorizontalLineColor() {
		return hLineColor;
	}

	public void setHorizontalLineColor(Color c) {
		hLineColor = c;
	}

	// studies

	public void addStudyObj(Object o) {
		obj.addElement(o);
	}

	public void deleteStudy(Object o) {
		obj.removeElement(o);
	}

	public void deleteAllStudies() {
		obj.removeAllElements();
	}

	private static int studyHandle(Object o) {
		if (o instanceof TA_linestudies)
			return ((TA_linestudies) o).getHandle();
		if (o instanceof TA_textobject)
			return ((TA_textobject) o).getHandle();
		// Any other type gets the Integer.MAX_VALUE used as "none" elsewhere in this class.
		return Integer.MAX_VALUE;
	}

	public Object getStudyObjectFromHandle(int handle) {
		// If two studies share a handle, the first in the list wins; null when none matches.
		for (int i = 0; i < obj.size(); i++)
			if (studyHandle(obj.elementAt(i)) == handle)
				return obj.elementAt(i);
		return null;
	}

	public String getStudyOwner(int handle) {
		Object o = getStudyObjectFromHandle(handle);
		if (o instanceof TA_linestudies)
			return ((TA_linestudies) o).getOwner();
		if (o instanceof TA_textobject)
			return ((TA_textobject) o).getOwner();
		return "";
	}

	public void setStudyOwner(int handle, String owner) {
		Object o = getStudyObjectFromHandle(handle);
		if (o instanceof TA_linestudies)
			((TA_linestudies) o).setOwner(owner);
		else if (o instanceof TA_textobject)
			((TA_textobject) o).setOwner(owner);
	}

	/** the study handles, separated by ',' */
	public String listStudyHandles() {
		String s = "";
		for (int i = 0; i < obj.size(); i++)
			s += (i > 0 ? "," : "") + studyHandle(obj.elementAt(i));
		return s;
	}

	/** all studies of this graph, separated by STUDYDELIMITER */
	public String studyToString() {
		String s = "";
		for (int i = 0; i < obj.size(); i++) {
			String str = obj.elementAt(i).toString();
			// Null strings are skipped, and the delimiter goes only between kept entries, so the
			// result has no leading or trailing ';'.
			if (str != null)
				s += (s.length() > 0 ? STUDYDELIMITER : "") + str;
		}
		return s;
	}

	public String studyToString(int handle) {
		Object o = getStudyObjectFromHandle(handle);
		return o == null ? null : o.toString();
	}

	/**
	 * Rebuilds the studies of a string made by studyToString; the first field of each is the study
	 * type. Returns the handle of the last study made, Integer.MAX_VALUE if none could be made.
	 */
	public int createStudyFromString(String constructStr) {
		int handle = Integer.MAX_VALUE;
		if (constructStr == null)
			return handle;
		StringTokenizer st = new StringTokenizer(constructStr, STUDYDELIMITER);
		while (st.hasMoreTokens()) {
			String s = st.nextToken().trim();
			// A piece of only whitespace trims to empty and is skipped.
			if (s.length() == 0)
				continue;
			try {
				// The type is the text before the first ',' or '|'; for example "2|Fan|..." gives
				// 2, which selects TA_fanlines.
				int type = Integer.parseInt(new StringTokenizer(s, ",|").nextToken().trim());
				// The counter is read first and advanced only after a study is built, so an
				// unknown or malformed entry uses up no handle.
				int h = chart.ObjectHandle;
				Object o;
				switch (type) {
					case TA_cyclelines.StudyType:
						o = new TA_cyclelines(s, h, this, chart, P);
						break;
					case TA_fanlines.StudyType:
						o = new TA_fanlines(s, h, this, chart, P);
						break;
					case TA_fibonacciarcs.StudyType:
						o = new TA_fibonacciarcs(s, h, this, chart, P);
						break;
					case TA_textobject.StudyType:
						o = new TA_textobject(s, h, this, chart, P);
						break;
					case TA_trendline.StudyType:
						o = new TA_trendline(s, h, this, chart, P);
						break;
					case TA_retracementlines.StudyType:
						o = new TA_retracementlines(s, h, this, chart, P);
						break;
					default:
						// This continue applies to the while loop, moving to the next piece
						// without adding anything.
						continue;
				}
				chart.ObjectHandle++;
				addStudyObj(o);
				handle = h;
			}
			catch (Exception e) {
				// a malformed study is skipped
			}
		}
		return handle;
	}
}
