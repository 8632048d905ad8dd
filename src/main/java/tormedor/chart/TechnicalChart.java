/*
 * Builds a multi-window financial chart on top of Chart. Windows are stacked vertically, each with
 * its own plot area, and they hold price, volume and indicator graphs that all share one date x
 * axis. Callers create windows and graphs, get integer handles back, and pass those handles to the
 * lookup methods. Those methods find a graph by a linear scan of Graphs and return a MAX_VALUE
 * sentinel or null when the handle is unknown. Security and volume adds also merge their date into
 * the sorted point list xd, which drives x-axis ranges, zooming and index lookups. Positions are
 * fractions of the chart size, with y counted upward from the bottom edge.
 */
package tormedor.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Vector;

public class TechnicalChart extends Chart {

	/**
	 * Image handed to TA_select when an object is selected; set by the last constructor or by
	 * setSelectionImage.
	 */
	private Image Img;
	/**
	 * Every security, volume and indicator graph in creation order; lookups by handle scan it
	 * front to back and take the first match.
	 */
	public Vector Graphs = null;
	/**
	 * TA_windows in stacking order. Index 0 is the base window made by initChart, which
	 * deleteWindow refuses to remove; every window made by createWindow carries a separator.
	 */
	public Vector PltAreas = null;
	/**
	 * Plot margins as fractions of chart height and width, with y counted up from the bottom.
	 * autoSizeWindows overwrites them from font sizes after a resize.
	 */
	public double top = 0.935;
	public double left = 0.1;
	public double right = 0.9;
	public double bottom = 0.1;
	/**
	 * Gap pieces between stacked windows, as fractions of chart height. SeperatorWidth is derived
	 * from SeperatorWidthInPixels on each draw, and SeperatorDist is one text line high when
	 * separator titles are printed; their sum is the space between one window's top and the next
	 * window's bottom.
	 */
	public double SeperatorWidth = 0.0;
	public double SeperatorWidthInPixels = 0.0;
	public double SeperatorDist = 0.0;
	public boolean windowOnTop = false;

	/**
	 * Current selection; null means nothing is selected, and the delete methods drop it when the
	 * selected object is removed.
	 */
	protected TA_select Sel = null;
	/**
	 * Shared x-axis point list, created by the first addPointToXaxis call and then kept sorted by
	 * x with no duplicate x values. It is null until then, and the range methods test for that.
	 */
	public TA_dataset xd;
	private TA_xaxis xAxis;

	/**
	 * Handle counters: windows number from 0, graphs from 1000 and drawn objects from 5000. Each
	 * is incremented on creation and no counter is ever decreased.
	 */
	private int iHandle = 0;
	private int GraphHandle = 1000;
	private int WindowHandle = 0;
	protected int ObjectHandle = 5000;
	/**
	 * Handle of the first security or volume created. 0 means none yet, which can't clash with a
	 * real handle because graph handles start at 1000.
	 */
	private int bHandle = 0; // base security handle
	private int bWindowHandle = 0; // base window handle

	/**
	 * Zoom amounts used by ZoomIn and ZoomOut; with PercentageZoom they are percentages of the
	 * visible point count.
	 */
	private int leftZoomInFactor = 5, rightZoomInFactor = 0, leftZoomOutFactor = 5,
			rightZoomOutFactor = 0;
	/**
	 * Never changed in this class, so zooming always takes the percentage branch.
	 */
	private boolean PercentageZoom = true;

	private boolean splitterVis = true;
	/**
	 * Plot type codes passed to setSecurityChartType and changeAllSecurityPlotTypes.
	 */
	public static final int OHLC = 0, CANDLESTICK = 2, LINE = 1, MOUNTAIN = 3;

	private int heightOfXaxis = 0;

	protected Graphics g = null;
	private boolean printTitle = false;

	/**
	 * drawGraph paints only while this is true and clears it after a full paint, so each repaint
	 * needs it set again first.
	 */
	protected boolean redraw = true;
	/**
	 * Zoom state: while zoomActiveWindow is true only the active plot area is drawn, and the saved
	 * fields hold what zoomActiveWindow(false) restores.
	 */
	protected boolean zoomActiveWindow = false;
	protected boolean zoomSplitterVis;
	protected double zoomllY, zoomurY;
	protected Plotarea zoomXaxisPlotarea;
	private Toolkit toolkit = Toolkit.getDefaultToolkit();
	private Image bgImage;
	private String bgImageFile = null;
	private Font yFont = null;
	private boolean boxPlotarea = false;
	private Color boxLineColor = Color.white;

	/**
	 * autoSizePlotarea has no setter here, so auto sizing happens whenever resize() sets the flag,
	 * and the next drawGraph consumes it.
	 */
	private boolean autoSizePlotarea = true;
	private boolean resize = false; // flag to tell if a resize occurred.

	private String chartTitle = null;
	private Font titleFont = null;
	private Color titleBg = Color.blue;
	private Color titleFg = Color.white;
	public Color indicatorUpColor = Color.green;
	public Color indicatorDownColor = Color.red;
	public Color volumeUpColor = Color.blue;
	public Color volumeDownColor = Color.yellow;

	/**
	 * One of LEFT, CENTER or RIGHT; setTitleAlignment rejects any other value.
	 */
	private int titleAlignment = LEFT;
	private double titleOffset = 0.0;
	public static final int LEFT = 1, CENTER = 2, RIGHT = 3;

	private Calendar calendar;

	public boolean firstOpen = false;
	public boolean isChangeEvent = false;

	/**
	 * Watches loading of the background image: done becomes true once all bits have arrived, err
	 * on error or abort.
	 */
	class imgObserver implements ImageObserver {
		public boolean err = false, done = false;

		public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
			if ((infoflags & ImageObserver.ALLBITS) != 0) {
				done = true;
			}
			else if ((infoflags & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0) {
				err = true;
			}

			// Returning true asks for more updates; false comes once the image is complete or
			// failed, which ends the wait loop in drawGraph.
			if ((infoflags & (ImageObserver.ALLBITS | ImageObserver.ERROR | ImageObserver.ABORT)) == 0) {
				return true;
			}
			return false;
		}
	}

	public TechnicalChart() {
		initChart();
	}

	/**
	 * Margins are assigned before initChart so the base window is sized with them; the argument
	 * order is top, left, bottom, right.
	 */
	public TechnicalChart(double t, double l, double b, double r) {
		super();
		top = t;
		left = l;
		bottom = b;
		right = r;
		initChart();
	}

	public TechnicalChart(String type) {
		super(type);
		initChart();
	}

	public TechnicalChart(String type, java.awt.Graphics g) {
		super(type, g);
		initChart();
	}

	public TechnicalChart(String type, java.awt.Graphics g, java.awt.Image I) {
		super(type, g);
		Img = I;
		initChart();
	}

	public void setTitleOffset(double offset) {
		titleOffset = offset;
	}

	public void setChartTitle(String name) {
		chartTitle = name;
	}

	public String getChartTitle() {
		return chartTitle;
	}

	/**
	 * Values below LEFT (1) or above RIGHT (3) are ignored, and the old alignment stays.
	 */
	public void setTitleAlignment(int alignment) {
		if (alignment < LEFT || alignment > RIGHT) {
			return;
		}
		titleAlignment = alignment;
	}

	public void setTitleFont(String name, int ptSize, int style) {
		// Font takes the style before the size, so the arguments are swapped here.
		titleFont = new Font(name, style, ptSize);
	}

	public void setTitleColor(Color bg, Color fg) {
		titleBg = bg;
		titleFg = fg;
	}

	public void setYaxisFont(Font f) {
		yFont = f;
	}

	public Font getYaxisFont() {
		return yFont;
	}

	public int getRightSpaceOnXaxis() {
		return xAxis.getRightSpace();
	}

	public void setRightSpaceOnXaxis(int rSpaceInPixels) {
		xAxis.setRightSpace(rSpaceInPixels);
	}

	public void setXaxisFont(Font f) {
		if (xAxis == null || f == null) {
			return;
		}
		xAxis.setLabelFont(f);
	}

	/**
	 * Only the file name is stored; drawGraph loads and draws the image on every paint.
	 */
	public void setBackgroundImage(String imageFile) {
		bgImageFile = imageFile;
	}

	/**
	 * Stores the separator title flag and the separator height in pixels; drawGraph turns that
	 * height into the SeperatorWidth fraction. Separators made later by createWindow pick up the
	 * title flag.
	 */
	public void setPrintTitle(Component C, int htOfSeperator, boolean On) {
		printTitle = On;
		SeperatorWidthInPixels = htOfSeperator;
	}

	/**
	 * The boxes are outlined in drawGraph, after graphs and selection are painted.
	 */
	public void boxPlotarea(boolean boxOn, Color lC) {
		boxPlotarea = boxOn;
		boxLineColor = lC;
	}

	public int getBaseSecurity() {
		return bHandle;
	}

	public AxisInterface getXaxis() {
		return xAxis;
	}

	/**
	 * Returns the y axis of the first graph in Graphs, that is, of the first graph created.
	 */
	public AxisInterface getYAxis() {
		return ((TA_graphobject)Graphs.elementAt(0)).getYaxis();
	}

	/**
	 * Resizes every window's plot area and sets resize, so the next drawGraph recomputes the
	 * margins from font metrics. The grid's upper bound is reset for the new pixel height.
	 */
	public void resize(int newWidth, int newHeight) {
		super.resize(newWidth, newHeight);
		if (PltAreas == null) {
			return;
		}

		for (int i = 0; i < PltAreas.size(); i++) {
			TA_windows Wnd = (TA_windows) PltAreas.elementAt(i);
			Plotarea tmpPlt = Wnd.getPlotarea();
			tmpPlt.resize(newWidth, newHeight);
		}
		resize = true;
		xAxis.setGridUpperBound(top, background.gHeight);
	}

	public void setActivePlotarea(Plotarea plt) {
		plotarea = plt;
	}

	public Plotarea getActivePlotarea() {
		return plotarea;
	}

	// this makes the selected graph show in active plotarea
	public void moveSelectedGraphToActivePlotarea() {
		// The selection holds a graph's plot object, so it is mapped to a handle and then to the
		// graph before the graph moves to the active plot area. Any failed step leaves everything
		// unchanged.
		if (Sel == null) {
			return;
		}
		Object O;
		if ((O = Sel.GetSelectedObject()) == null) {
			return;
		}
		int handle;
		if ((handle = getGraphHandleFromObject(O)) == Integer.MAX_VALUE) {
			return;
		}
		if ((O = FindGraph(handle)) == null) {
			return;
		}
		((TA_graphobject) O).setPlotarea(plotarea);
	}

	public Plotarea getPlotareaFromGraph(int graphHandle) {
		TA_graphobject tmp;
		if ((tmp = (TA_graphobject) FindGraph(graphHandle)) == null) {
			return null;
		}
		return (tmp.getPlotarea());
	}

	/**
	 * Flags each graph to recompute its y scale when it is next drawn.
	 */
	public void rescaleAllGraphs() {
		if (Graphs == null) {
			return;
		}
		for (int i = 0; i < Graphs.size(); i++) {
			TA_graphobject grp = (TA_graphobject)Graphs.elementAt(i);
			grp.setYaxisScaleModified(true);
		}
	}
	
	public boolean isYAxisVisible() {
		if (Graphs != null && Graphs.size() > 0) {
			return (((TA_graphobject)Graphs.elementAt(0)).getYaxisVisible());
		}
		else {
			return false;
		}
	}
	
	public void setYAxisVisible(boolean vis) {
		if (Graphs != null && Graphs.size() > 0) {
			((TA_graphobject)Graphs.elementAt(0)).setYaxisVisible(vis);
		}
	}

	public void setSelectionImage(Image I) {
		Img = I;
	}

	public Image getSelectionImage() {
		return Img;
	}

	/**
	 * Maps a text or line study to its own handle; any other object, or null, gives
	 * Integer.MAX_VALUE.
	 */
	public int getStudyHandleFromObject(Object O) {
		if (O == null) {
			return Integer.MAX_VALUE;
		}
		if (O instanceof TA_textobject) {
			return (((TA_textobject) O).getHandle());
		}
		else if (O instanceof TA_linestudies) {
			return (((TA_linestudies) O).getHandle());
		}
		return Integer.MAX_VALUE;
	}

	// returns Integer.MAX_VALUE if study cannot be found on a graph.
	public int getGraphHandleFromStudyObject(Object O) {
		// Finds the first graph whose study list obj holds the object, compared with equals as
		// Vector.contains does.
		for (int i = 0; i < Graphs.size(); i++) {
			if (((TA_graphobject) Graphs.elementAt(i)).obj.contains(O)) {
				return ((TA_graphobject) Graphs.elementAt(i)).getHandle();
			}
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * Returns the study text of the first graph with this handle, or null.
	 */
	public String studyToStringForGraph(int handle) {
		for (int i = 0; i < Graphs.size(); i++) {
			TA_graphobject O = (TA_graphobject) Graphs.elementAt(i);
			if (O.getHandle() == handle) {
				return (O.studyToString());
			}
		}
		return null;
	}

	/**
	 * Only the first graph with the handle receives the study; an unknown handle does nothing.
	 */
	public void createStudyFromString(String constructStr, int grpHandle) {
		for (int i = 0; i < Graphs.size(); i++) {
			TA_graphobject O = (TA_graphobject) Graphs.elementAt(i);
			if (O.getHandle() == grpHandle) {
				O.createStudyFromString(constructStr);
				break;
			}
		}
	}

	public String listStudyHandles(int graphHandle) {
		TA_graphobject gO;
		if ((gO = (TA_graphobject) FindGraph(graphHandle)) == null) {
			return null;
		}
		return (gO.listStudyHandles());
	}

	public boolean isStudyVisible(int graphHandle, int studyHandle) {
		TA_graphobject gO;
		if ((gO = (TA_graphobject) FindGraph(graphHandle)) == null) {
			return false;
		}
		TA_linestudies lS;
		if ((lS = (TA_linestudies) gO.getStudyObjectFromHandle(studyHandle)) == null) {
			return false;
		}
		return (lS.isVisible());
	}

	public void setStudyVisible(int graphHandle, int studyHandle, boolean vis) {
		TA_graphobject gO;
		if ((gO = (TA_graphobject) FindGraph(graphHandle)) == null) {
			return;
		}
		Object lS;
		if ((lS = gO.getStudyObjectFromHandle(studyHandle)) == null) {
			return;
		}
		if (lS instanceof TA_linestudies) {
			((TA_linestudies) lS).setVisible(vis);
		}
		else if (lS instanceof TA_textobject) {
			((TA_textobject) lS).setVisible(vis);
		}
	}

	/**
	 * The selection is cleared first so it can't keep pointing at a removed study.
	 */
	public void deleteStudyFromGraph(int graphHandle, int studyHandle) {
		unselectChart();
		TA_graphobject gO;
		if ((gO = (TA_graphobject) FindGraph(graphHandle)) == null) {
			return;
		}
		Object lS;
		if ((lS = gO.getStudyObjectFromHandle(studyHandle)) == null) {
			return;
		}
		gO.deleteStudy(lS);
	}

	public void setStudyName(int graphHandle, int studyHandle, String name) {
		TA_graphobject gO;
		if ((gO = (TA_graphobject) FindGraph(graphHandle)) == null) {
			return;
		}
		Object lS;
		if ((lS = gO.getStudyObjectFromHandle(studyHandle)) == null) {
			return;
		}
		if (lS instanceof TA_linestudies) {
			((TA_linestudies) lS).setName(name);
		}
		else if (lS instanceof TA_textobject) {
			((TA_textobject) lS).setText(name);
		}
	}

	/**
	 * Line studies report their name and text objects their text; null for a missing graph, a
	 * missing study or any other kind.
	 */
	public String getStudyName(int graphHandle, int studyHandle) {
		TA_graphobject gO;
		if ((gO = (TA_graphobject) FindGraph(graphHandle)) == null) {
			return null;
		}
		Object obj;
		if ((obj = gO.getStudyObjectFromHandle(studyHandle)) == null) {
			return null;
		}
		if (obj instanceof TA_linestudies) {
			return (((TA_linestudies) obj).getName());
		}
		else if (obj instanceof TA_textobject) {
			return (((TA_textobject) obj).getText());
		}
		return null;
	}

	/**
	 * Only the visibility flag changes; the graph keeps its data and plot area.
	 */
	public void hideGraph(int graphHandle) {
		TA_graphobject gO;
		if ((gO = (TA_graphobject) FindGraph(graphHandle)) == null) {
			return;
		}
		gO.isVisible = false;
	}

	/**
	 * Moves the graph to the window's plot area when that window exists, and shows the graph
	 * either way.
	 */
	public void showGraph(int graphHandle, int wndHandle) {
		TA_graphobject gO;
		if ((gO = (TA_graphobject) FindGraph(graphHandle)) == null) {
			return;
		}
		Plotarea p;
		if ((p = getPlotareaFromWindowHandle(wndHandle)) != null) {
			gO.P = p;
		}
		gO.isVisible = true;
	}

	public boolean isGraphvisible(int graphHandle) {
		TA_graphobject gO;
		if ((gO = (TA_graphobject) FindGraph(graphHandle)) == null) {
			return false;
		}
		return (gO.isVisible);
	}

	/**
	 * Names are compared ignoring case and the first hit wins; name must not be null.
	 */
	public int getGraphHandleByName(String name) {
		if (Graphs == null) {
			return Integer.MAX_VALUE;
		}

		for (int i = 0; i < Graphs.size(); i++) {
			TA_graphobject O = (TA_graphobject) Graphs.elementAt(i);
			if (name.equalsIgnoreCase(O.getName())) {
				return (O.getHandle());
			}
		}
		return Integer.MAX_VALUE;
	}

	public void setGraphName(int handle, String str) {
		TA_graphobject gO;
		if ((gO = (TA_graphobject) FindGraph(handle)) == null) {
			return;
		}
		gO.setName(str);
	}

	public String getGraphName(int handle) {
		TA_graphobject gO;
		if ((gO = (TA_graphobject) FindGraph(handle)) == null) {
			return null;
		}
		return (gO.getName());
	}

	public int getGraphHandleFromObject(Object O) {
		TA_graphobject tmp;
		// The scan stops at the end of Graphs or at a null element, and compares plot objects by
		// identity.
		for (int i = 0; i < Graphs.size() && (tmp = (TA_graphobject) Graphs.elementAt(i)) != null; i++) {
			if (tmp.getPlotObject() == O) {
				return tmp.getHandle();
			}
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * Tells which graph owns a data point. An indicator's extra datasets are searched first, up to
	 * five, stopping at the first missing one; then each graph's main dataset is searched.
	 */
	public Object getGraphFromDatum(TA_datum d) {
		TA_graphobject tmp;
		for (int i = 0; i < Graphs.size(); i++) {
			tmp = (TA_graphobject) Graphs.elementAt(i);
			if (tmp instanceof TA_indicator) {
				for (int j = 0; j < 5; j++) {
					Dataset tmpData;
					if ((tmpData = ((TA_indicator) tmp).getDataset(j)) == null) {
						break;
					}
					if (tmpData.getData().contains(d)) {
						return tmp.getPlotObject();
					}
				}
			}
			if (tmp.getDataset().getData().contains(d)) {
				return tmp.getPlotObject();
			}
		}
		return null;
	}

	/**
	 * Reads val as a number whose decimal digits are year, month, day, hour, minute and second (4,
	 * 2, 2, 2, 2 and 2 digits). Returns day/month/year-hh:mm:ss with each field zero-padded, or
	 * null for values at or above Long.MAX_VALUE.
	 */
	public String convertDateToString(double val) {
		NumberFormat nf = NumberFormat.getNumberInstance();

		if (val >= Long.MAX_VALUE) {
			return null;
		}
		String tmp = new String();

		nf.setMinimumIntegerDigits(4);
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(0);
		// Dividing by 10^10 leaves the year with the rest as a fraction below 0.13 for a valid
		// month, which zero fraction digits round away.
		String year = nf.format(val / 10000000000.0);

		nf.setMinimumIntegerDigits(2);
		nf.setMaximumFractionDigits(0);
		// Each field removes the higher digits with % and then drops the lower ones by long
		// division; hours, for example, keep the last six digits and divide by 10^4.
		String month = nf.format((long) (val % 10000000000.0) / 100000000);
		String day = nf.format((long) (val % 100000000) / 1000000);
		String hr = nf.format((long) (val % 1000000) / 10000);
		String min = nf.format((long) (val % 10000) / 100);
		String sec = nf.format((long) (val % 100));

		return tmp = day + "/" + month + "/" + year + "-" + hr + ":" + min + ":" + sec;
	}

	/**
	 * Builds the data-tip lines for x: the formatted date with its weekday first, then every
	 * non-null value string from each graph, in Graphs order. Returns null when x isn't a valid
	 * date value or no graph supplied a value.
	 */
	public String[] getValues(double x) {
		String[] tmp = (String[]) null;
		Vector Str = new Vector();
		String dayOfWeek = null;
		String str;

		if ((str = convertDateToString(x)) == null) {
			return null;
		}

		int year = TA_xaxis.getYear(x);
		int month = TA_xaxis.getMonth(x);
		int date = TA_xaxis.getDate(x);
		// Calendar months are zero-based
		calendar = Calendar.getInstance();
		calendar.set(year, month - 1, date);
		dayOfWeek = getStringForDay(calendar.get(Calendar.DAY_OF_WEEK));
		if (dayOfWeek != null) {
			str += "   " + dayOfWeek;
		}
		Str.addElement(str);

		for (int i = 0; i < Graphs.size(); i++) {
			TA_graphobject tmpObj = (TA_graphobject) Graphs.elementAt(i);
			tmp = tmpObj.getValue(x);
			if (tmp != null) {
				for (int j = 0; j < tmp.length; j++) {
					if (tmp[j] != null) {
						Str.addElement(tmp[j]);
					}
				}
			}
		}

		// A single line means only the date is there and no graph had data at x.
		if (Str.size() <= 1) {
			return null;
		}
		tmp = new String[Str.size()];
		for (int i = 0; i < Str.size(); i++) {
			tmp[i] = (String) Str.elementAt(i);
		}
		return tmp;
	}

	/**
	 * Maps Calendar day constants to three-letter labels; any other value gives null, and
	 * getValues then omits the weekday.
	 */
	private String getStringForDay(int day) {
		switch (day) {
			case Calendar.SUNDAY:
				return "Sun";
			case Calendar.MONDAY:
				return "Mon";
			case Calendar.TUESDAY:
				return "Tue";
			case Calendar.WEDNESDAY:
				return "Wed";
			case Calendar.THURSDAY:
				return "Thr";
			case Calendar.FRIDAY:
				return "Fri";
			case Calendar.SATURDAY:
				return "Sat";
			default:
				return null;
		}
	}

	/**
	 * Re-lays each separator gap: the lower plot area's top is set one gap below the upper area's
	 * bottom, and the separator is told the current gap sizes. Skipped while zoomed so the
	 * stretched active area stays as it is.
	 */
	private void resizeAllPlotareas() {
		if (zoomActiveWindow) {
			return;
		}

		for (int i = 0; i < PltAreas.size(); i++) {
			TA_windows wnd = (TA_windows) PltAreas.elementAt(i);
			TA_seperator s;
			if ((s = wnd.getSeperator()) != null) {
				Plotarea pTop = s.getTopPlotarea();
				Plotarea pBottom = s.getBottomPlotarea();
				// With the upper area's bottom at 0.5 and a total gap of 0.02, the lower area's
				// top becomes 0.48.
				pBottom.urY = pTop.llY - SeperatorDist - SeperatorWidth;
				s.setSeperatorDimension(SeperatorWidth, SeperatorDist);
			}
		}
	}

	/**
	 * Derives the margins from pixel sizes: left and right from the widest y labels on each side,
	 * top from a text line plus any title bar, bottom from the x-axis tick and label height. Only
	 * windows touching the old top or bottom edge move; inner edges stay. An exception in the
	 * measuring part returns before any margin changes.
	 */
	private void autoSizeWindows(Graphics g) {
		TA_graphobject gO = null;
		double rightMax = 0.0, leftMax = 0.0;
		FontMetrics f;
		int lwidth, rwidth;

		try {
			// reset left & right to what they should be.
			resizeAllPlotareas();

			if (yFont == null) {
				f = g.getFontMetrics();
			}
			else {
				f = g.getFontMetrics(yFont);
			}

			for (int i = 0; i < Graphs.size(); i++) {
				gO = (TA_graphobject) Graphs.elementAt(i);
				double[] minmax;
				// Only graphs with a visible y axis count. Side 1 feeds the left maximum and any
				// other side the right one. Log axes hold log10 values, so 3 is measured as the
				// label for 1000.
				if (gO.isYaxisVis && (minmax = gO.getMinMaxYvalues()) != null) {
					if (gO.getYaxis().getSide() == 1) {
						if (minmax[1] < Double.MAX_VALUE) {
							leftMax = Math.max(leftMax, ((TA_axis) gO.yAxis).getLogScale() ? Math.pow(10, minmax[1])
									: minmax[1]);
						}
					}
					else {
						if (minmax[1] < Double.MAX_VALUE) {
							rightMax = Math.max(rightMax, ((TA_axis) gO.yAxis).getLogScale() ? Math.pow(10, minmax[1])
									: minmax[1]);
						}
					}
					gO.initScaling();
				}
			}

			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMinimumFractionDigits(2);
			// Label widths use the y-axis formatter of the last graph in Graphs with two decimals;
			// the left width is at least half an x-axis label width.
			rwidth = f.stringWidth(((TA_axis)gO.yAxis).getLabelString(rightMax, nf));
			lwidth = Math.max((xAxis.getLabelWidth(g, false) / 2),
					f.stringWidth(((TA_axis)gO.yAxis).getLabelString(leftMax, nf)));
		}
		catch (Exception e) {
			return;
		}
		// Pixel widths become fractions: a 60-pixel left label on a 600-pixel chart gives left
		// 0.1, and a 48-pixel right label gives right 0.92.
		left = ((double) lwidth / (double) background.gWidth);
		right = 1.0 - ((double) rwidth / (double) background.gWidth);
		double t;
		
		// Without a title the top margin is one y-label line plus 2 pixels; with a title, the
		// title line height is added. For a 14-pixel font on a 400-pixel chart with no title, t is
		// 16/400 = 0.04, so top becomes 0.96.
		if (chartTitle == null) {
			t = (double) (f.getHeight() + 2) / (double) background.gHeight;
		}
		else {
			if (titleFont == null) {
				t = (double) g.getFontMetrics().getHeight();
			}
			else {
				t = (double) g.getFontMetrics(titleFont).getHeight();
			}
			t = (f.getHeight() + 2 + t) / (double) background.gHeight;
		}
		t = 1.0 - t;
		
		Font xF;
		double b;
		// The bottom margin fits a major tick plus one x-label line; a set label font adds 5 more
		// pixels.
		if ((xF = xAxis.getLabelFont()) == null) {
			b = (double) (xAxis.getMajTickLength() + g.getFontMetrics().getHeight())
					/ (double) background.gHeight;
		}
		else {
			b = (double) (xAxis.getMajTickLength() + g.getFontMetrics(xF).getHeight() + 5)
					/ (double) background.gHeight;
		}

		for (int i = 0; i < PltAreas.size(); i++) {
			TA_windows w = (TA_windows) PltAreas.elementAt(i);
			// Edges are matched by exact equality with the old top and bottom, so only the
			// outermost window edges move.
			w.resize(left, w.getPlotarea().urY == top ? t : w.getPlotarea().urY, right, w.getPlotarea().llY == bottom ? b
					: w.getPlotarea().llY);
			// Separator titles print only when the gap is at least one text line high in pixels.
			if (printTitle && w.getSeperator() != null) {
				w.getSeperator()
						.setPrintTitle(
								!(SeperatorDist * background.gHeight < f.getHeight()) ? true : false);
			}
		}
		bottom = b;
		top = t;
		xAxis.setGridUpperBound(top, background.gHeight);
		xAxis.plotarea.llX = left;
		xAxis.plotarea.urX = right;
	}

	/**
	 * Draws on the chart's own canvas; nothing happens without one.
	 */
	public void drawGraph() {
		if (canvas == null) {
			return;
		}
		drawGraph(canvas);
	}

	/**
	 * Nothing is painted when g is null, redraw is false or there are no windows.
	 */
	public void drawGraph(Graphics g) {
		if (g == null) {
			return;
		}

		if (!redraw) {
			return;
		}

		this.g = g;
		if (PltAreas == null) {
			return;
		}

		if (globals.getDisplayList() != null) {
			globals.getDisplayList().clear();
		}
		background.draw(g);

		// The pixel separator height becomes a fraction of the current height; with titles on, the
		// gap also gets one font line.
		SeperatorWidth = SeperatorWidthInPixels / (double) background.gHeight;

		if (printTitle) { 
			SeperatorDist = (double) g.getFontMetrics().getHeight() / (double) background.gHeight;
		}

		// Auto sizing runs once per resize and before the windows are drawn, so they use the new
		// margins.
		if (autoSizePlotarea && resize) {
			autoSizeWindows(g);
			resize = false;
		}

		for (int i = 0; i < PltAreas.size(); i++) {

			// draw all windows, or only the active window while zooming.
			if (!zoomActiveWindow
					|| ((TA_windows) PltAreas.elementAt(i)).getPlotarea() == plotarea) {
				// The flag is set only around this draw, telling the window it fills the zoomed
				// area.
				if (zoomActiveWindow) {
					((TA_windows) PltAreas.elementAt(i)).setZoomActive(true);
				}

				((TA_windows) PltAreas.elementAt(i)).draw(g);

				if (zoomActiveWindow) {
					((TA_windows) PltAreas.elementAt(i)).setZoomActive(false);
				}
			}
		}

		// bg image drawn here over all plotareas.
		if (bgImageFile != null) {
			// Loads the image on each draw and repeats drawImage until it reports the whole image
			// drawn or the observer marks it done or failed; the paint blocks until then. The
			// image covers the full chart area over the windows.
			imgObserver io = new imgObserver();
			bgImage = toolkit.getImage(bgImageFile);
			if (bgImage != null) {
				while (!io.done && !io.err
						&& !g.drawImage(bgImage, 0, 0, background.gWidth, background.gHeight, io)) {
					;
				}
			}
		}

		if (xAxisVisible && xd != null) {
			int labelWidth = xAxis.getLabelWidth(g, true);
			// The label count is how many labels fit across the right margin: right 0.9 on 600
			// pixels with 60-pixel labels gives 9 labels, 9 grids and 18 minor ticks of half the
			// major length.
			int numOfLabels = (int) (right * background.gWidth) / labelWidth;
			xAxis.setNumLabels(numOfLabels);
			xAxis.setNumMajTicks(numOfLabels);
			xAxis.setNumMinTicks(2 * numOfLabels);
			xAxis.setNumGrids(numOfLabels);
			xAxis.setMinTickLength(xAxis.getMajTickLength() / 2);
			xAxis.setMinTickVis(true);
			xAxis.draw(g);
		}

		if (Graphs != null) {
			// draw all graphs in all plotareas if zoom active is false. Or just active graph
			// otherwise.
			for (int i = 0; i < Graphs.size(); i++) {
				TA_graphobject gO = (TA_graphobject) Graphs.elementAt(i);
				// Empty graphs are skipped, and while zoomed only graphs on the active plot area
				// draw.
				if ((!zoomActiveWindow || gO.P == plotarea) && gO.getNumOfDataPoints() > 0) {
					gO.draw(g);
				}
			}
		}
		if (Sel != null) {
			Sel.draw(g);
		}

		if (boxPlotarea) {
			for (int i = 0; i < PltAreas.size(); i++) {
				if (!zoomActiveWindow
						|| ((TA_windows) PltAreas.elementAt(i)).getPlotarea() == plotarea) {
					Plotarea p = ((TA_windows) PltAreas.elementAt(i)).getPlotarea();
					g.setColor(boxLineColor);
					// Plot y fractions count up from the bottom, so the screen top is (1 - urY) *
					// height: urY 0.9 on 400 pixels gives y 40.
					g.drawRect((int) Math.round(p.llX * background.gWidth),
							(int) Math.round((1 - p.urY) * background.gHeight),
							(int) Math.round((p.urX - p.llX) * background.gWidth),
							(int) Math.round((p.urY - p.llY) * background.gHeight));
				}
			}
		}
		
		// The title bar is filled across the full width at the top. Without a title font it is one
		// line of the current font plus 2 pixels high, and the baseline sits one pixel above the
		// bar's lower edge.
		if (chartTitle != null) {
			int topOffset = 0;
			Font tmp = g.getFont();
			FontMetrics fM;
			if (titleFont == null) {
				fM = g.getFontMetrics();
				topOffset = fM.getHeight() + 2;
			}
			else {
				fM = g.getFontMetrics(titleFont);
				topOffset = fM.getHeight();
				g.setFont(titleFont);
			}
		
			g.setColor(titleBg);
			g.fillRect(0, 0, background.gWidth, topOffset);
			g.setColor(titleFg);
			
			// LEFT starts at x 0, CENTER at half the spare width and RIGHT ends at the chart's
			// right edge; the saved font is restored afterwards.
			switch (titleAlignment) {
				case LEFT:
					g.drawString(chartTitle, 0, topOffset - 1);
					break;
		
				case CENTER:
					g.drawString(chartTitle, (background.gWidth - fM.stringWidth(chartTitle)) / 2,
							topOffset - 1);
					break;
		
				case RIGHT:
					g.drawString(chartTitle, background.gWidth - fM.stringWidth(chartTitle), topOffset - 1);
					break;
		
				default: // do nothing
		
			}
			g.setFont(tmp);	
		}
		// Cleared only after a full paint; the early returns above leave it set.
		redraw = false;
	}

	/**
	 * Sets up the empty chart: the graph and window lists, the base window (its handle kept in
	 * bWindowHandle) as the active plot area, a white background and the x axis bound to that plot
	 * area. The background must exist before createXaxis reads its height.
	 */
	protected void initChart() {
		initGlobals();
		Graphs = new Vector();
		PltAreas = new Vector();
		bWindowHandle = WindowHandle;
		TA_windows Wnd = new TA_windows(globals, WindowHandle++);
		Wnd.setColor(Color.white);

		PltAreas.addElement(Wnd);

		plotarea = Wnd.getPlotarea();
		background = new Background(globals);
		background.getGc().setFillColor(Color.white);// bg color
		background.setUseDisplayList(false);
		createXaxis();

		Wnd.resize(left, top, right, bottom);
		firstOpen = true;
	}

	/**
	 * Linear scan returning the first graph with this handle, or null.
	 */
	protected Object FindGraph(int v) {
		for (int i = 0; i < Graphs.size(); i++) {
			TA_graphobject tmp = (TA_graphobject) Graphs.elementAt(i);
			int Handle = tmp.getHandle();
			if (Handle == v) {
				return tmp;
			}
		}
		return null;
	}

	/**
	 * An indicator drawn on another graph's y axis is first detached from every graph sharing that
	 * axis, and those graphs are flagged to rescale. After removal, a selection on the graph's
	 * plot object is dropped.
	 */
	public void deleteGraph(int Handle) {
		Object O;
		unselectChart();
		if ((O = FindGraph(Handle)) == null) {
			return;
		}
		
		if (O instanceof TA_indicator) {
			TA_indicator tmp = (TA_indicator)O;
			if (tmp.inheritedYaxis) {
				for (int i = 0; i < Graphs.size(); i++) {
					TA_graphobject grp = (TA_graphobject)Graphs.elementAt(i);
					if (tmp.getYaxis() == grp.getYaxis()) {
						grp.deleteDependentGraph(tmp);
						grp.setYaxisScaleModified(true);
					}
				}
			}
		}
		Graphs.removeElement(O);
		if (Sel != null && Sel.GetSelectedObject() == ((TA_graphobject) O).getPlotObject()) {
			Sel = null;
		}
		O = null;
	}

	public void clearDataPointsFromGraph(int handle) {
		TA_graphobject O;
		if ((O = (TA_graphobject) FindGraph(handle)) == null)
			return;
		O.clearAllDataPoints();
	}

	/**
	 * Dates pass through unchanged in both directions; every date conversion in this class goes
	 * through these two methods.
	 */
	public double ConvertJdateToDate(double d) {
		return d;
	}

	public double ConvertDateToJdate(double val) {
		return val;
	}

	/**
	 * Splits the last window in PltAreas in half and gives one half to the new window, joined by a
	 * separator. With the last area at 0.1 to 0.9 and a 0.02 gap, onTop leaves it 0.1 to 0.48 and
	 * the new window gets 0.5 to 0.9; otherwise it keeps 0.52 to 0.9 and the new window gets 0.1
	 * to 0.5. Returns the new window's handle.
	 */
	public int createWindow(boolean onTop) {
		TA_windows Wnd = new TA_windows(globals, WindowHandle++);
		TA_seperator s;
		if (onTop == true) {
			Plotarea tmpPlt = ((TA_windows) PltAreas.elementAt(PltAreas.size() - 1)).getPlotarea();
			double t = tmpPlt.urY;
			tmpPlt.urY = tmpPlt.llY + (tmpPlt.urY - tmpPlt.llY) / 2.0 - SeperatorWidth
					- SeperatorDist;
			Wnd.resize(left, t, right, tmpPlt.urY + SeperatorWidth + SeperatorDist);
			// In both calls the upper plot area is passed first and the lower one second.
			s = new TA_seperator(Wnd.getPlotarea(), tmpPlt, this);
		}
		else {
			Plotarea tmpPlt = ((TA_windows) PltAreas.elementAt(PltAreas.size() - 1)).getPlotarea();
			double t = tmpPlt.llY;
			tmpPlt.llY = tmpPlt.urY - (tmpPlt.urY - tmpPlt.llY) / 2.0 + SeperatorWidth
					+ SeperatorDist;
			Wnd.resize(left, tmpPlt.llY - (SeperatorWidth + SeperatorDist), right, t);
			s = new TA_seperator(tmpPlt, Wnd.getPlotarea(), this);
			// If the x axis sat on the area being split, it moves to the new window below it.
			if (xAxis.plotarea == tmpPlt) {
				xAxis.plotarea = Wnd.getPlotarea();
			}
		}

		s.setPrintTitle(printTitle);
		if (yFont != null) {
			s.setPrintTitleFont(yFont);
		}

		s.setVisible(splitterVis);
		Wnd.setSeperator(s);
		PltAreas.addElement(Wnd);

		return WindowHandle - 1;
	}

	/**
	 * The base window can't be removed, and an unknown handle does nothing. The freed height goes
	 * to the neighbour on the other side of the window's separator, the following window's
	 * separator is relinked, and every graph on the removed plot area is removed too.
	 */
	public void deleteWindow(int Handle) {
		TA_windows wnd = null;
		Vector tmp = new Vector();
		if (Handle == bWindowHandle) {
			return;
		}
		unselectChart();

		int i;
		for (i = 0; i < PltAreas.size(); i++) {
			if (((TA_windows) PltAreas.elementAt(i)).getHandle() == Handle) {
				wnd = (TA_windows) PltAreas.elementAt(i);
				break;
			}
		}
		if (i >= PltAreas.size()) {
			return;
		}

		TA_seperator S = wnd.getSeperator();
		// give area of deleted Plotarea to Plotarea that is adjacent above or below it.
		if (S.getBottomPlotarea() == wnd.getPlotarea()) {
			// The window is the lower side of its separator, so the area above grows down to the
			// removed window's bottom and takes over the x axis if the axis was there.
			Plotarea P1 = S.getTopPlotarea();
			P1.llY = S.getBottomPlotarea().llY;
			if (xAxis.plotarea == wnd.getPlotarea()) {
				xAxis.plotarea = P1;
			}
			P1.llX = S.getBottomPlotarea().llX;
			// The following window's separator is pointed at the window before this one, so the
			// chain skips the removed window.
			if (i < PltAreas.size() - 1) // make sure there is a Plotarea above seperator too.
				((TA_windows) PltAreas.elementAt(i + 1)).getSeperator().setTopPlotarea(
						((TA_windows) PltAreas.elementAt(i - 1)).getPlotarea());
		}
		else {
			// Otherwise the window is the upper side, so the area below grows up to its top.
			Plotarea P = S.getBottomPlotarea();
			P.urY = S.getTopPlotarea().urY;
			P.urX = S.getTopPlotarea().urX;
			if (i < PltAreas.size() - 1) // is there anything below Plotarea & seperator
				((TA_windows) PltAreas.elementAt(i + 1)).getSeperator().setBottomPlotarea(P);
		}

		// delete objects in window Plotarea
		Plotarea P = wnd.getPlotarea();
		for (i = 0; i < Graphs.size(); i++) {
			TA_graphobject gO = (TA_graphobject) Graphs.elementAt(i);
			if (gO.getPlotarea() == P) {
				tmp.addElement(gO);
			}
		}

		// delete from Graphs vector. Can't delete while iterating !.
		for (i = 0; i < tmp.size(); i++) {
			Graphs.removeElement(tmp.elementAt(i));
		}
		tmp.removeAllElements();

		PltAreas.removeElement(wnd);
	}

	/**
	 * Index 0 is the base window, which has no separator, so the loop starts at 1.
	 */
	void setSplitterVisible(boolean vis) {
		splitterVis = vis;
		if (PltAreas.size() < 2) {
			return;
		}

		for (int i = 1; i < PltAreas.size(); i++) {
			TA_windows wnd = (TA_windows) PltAreas.elementAt(i);
			wnd.getSeperator().setVisible(vis);
		}// end for-loop
	}

	public boolean getZoomActive() {
		return zoomActiveWindow;
	}

	/**
	 * Entering saves the active area's y bounds, the x axis's plot area and the splitter
	 * visibility, stretches the active area from bottom to top and hides every separator; leaving
	 * restores all three. Calls must alternate enter and exit, since exit restores what the last
	 * enter saved.
	 */
	public void zoomActiveWindow(boolean zoom) {
		if (zoom) {// enter zoom mode.
			zoomllY = plotarea.llY;
			zoomurY = plotarea.urY;
			plotarea.llY = bottom;
			plotarea.urY = top;

			zoomXaxisPlotarea = xAxis.plotarea;
			zoomSplitterVis = splitterVis;

			// hide seperators while zoomed.
			for (int i = 0; i < PltAreas.size(); i++) {
				TA_seperator s;
				if ((s = ((TA_windows) PltAreas.elementAt(i)).getSeperator()) != null) {
					s.setVisible(false);
				}
			}
			zoomActiveWindow = true;
		}
		else {// exit zoom mode
			plotarea.llY = zoomllY;
			plotarea.urY = zoomurY;
			xAxis.plotarea = zoomXaxisPlotarea;

			// restore splitter visibility
			for (int i = 0; i < PltAreas.size(); i++) {
				TA_seperator s;
				if ((s = ((TA_windows) PltAreas.elementAt(i)).getSeperator()) != null) {
					s.setVisible(zoomSplitterVis);
				}
			}

			zoomActiveWindow = false;
		}
	}

	public int getBaseWindowHandle() {
		return bWindowHandle;
	}

	/**
	 * Comma-separated window handles in stacking order, such as "0,1,2".
	 */
	public String listWindowHandles() {
		String Wnd = new String();
		for (int i = 0; i < PltAreas.size(); i++) {
			if (i > 0) {
				Wnd += ",";
			}
			Wnd += ((TA_windows) PltAreas.elementAt(i)).getHandle();
		}
		return Wnd;
	}

	/**
	 * Returns null when no window has the handle.
	 */
	private Plotarea getPlotareaFromWindowHandle(int Handle) {
		int i;
		for (i = 0; i < PltAreas.size() && Handle != ((TA_windows) PltAreas.elementAt(i)).getHandle(); i++)
			;
		if (i == PltAreas.size()) {
			return null;
		}

		return (((TA_windows) PltAreas.elementAt(i)).getPlotarea());
	}

	protected int getWindowFromPlotarea(Plotarea Plt) {
		for (int i = 0; i < PltAreas.size(); i++) {
			if (Plt == ((TA_windows) PltAreas.elementAt(i)).getPlotarea()) {
				return ((TA_windows) PltAreas.elementAt(i)).getHandle();
			}
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * Comma-separated handles of the graphs whose plot area belongs to window Handle, in Graphs
	 * order, such as "1000,1002".
	 */
	public String listGraphHandles(int Handle) {
		int GrpHandle = Integer.MAX_VALUE;
		String Grp = new String();
		TA_graphobject O;
		Plotarea tmpPlt = null;
		boolean isFirstElement = true;

		for (int i = 0; i < Graphs.size(); i++) {
			O = (TA_graphobject) Graphs.elementAt(i);
			GrpHandle = O.getHandle();
			tmpPlt = O.getPlotarea();
			if (Handle == getWindowFromPlotarea(tmpPlt)) {
				Grp = Grp + (isFirstElement ? "" : ",") + GrpHandle;
				isFirstElement = false;
			}
		}
		return Grp;
	}

	/**
	 * The top is reported at the separator's upper edge, the area's top plus the gap, which is the
	 * value changeWindowTop takes; MAX_VALUE for an unknown handle.
	 */
	public double getWindowTop(int Handle) {
		Plotarea P;
		if ((P = getPlotareaFromWindowHandle(Handle)) == null) {
			return Double.MAX_VALUE;
		}
		return (P.urY + SeperatorDist + SeperatorWidth);
	}

	public double getWindowBottom(int Handle) {
		Plotarea P;
		if ((P = getPlotareaFromWindowHandle(Handle)) == null) {
			return Double.MAX_VALUE;
		}
		return P.llY;
	}

	/**
	 * Moves the separator line above a window to Top, clamped to the chart margins. The base
	 * window's lower edge shows the stacking direction: if it isn't at the chart bottom, later
	 * windows were added below, and this window's own separator joins it to the area above;
	 * otherwise the next window's separator does. The lower area's top ends one gap below Top and
	 * the upper area starts at Top, so Top 0.6 with a 0.02 gap gives 0.58 and 0.6.
	 */
	public void changeWindowTop(int Handle, double Top) {
		TA_windows wnd = null;

		if (Top > top) {
			Top = top;
		}
		else if (Top < bottom) {
			Top = bottom;
		}

		int i;
		for (i = 0; i < PltAreas.size(); i++) {
			if (Handle == ((TA_windows) PltAreas.elementAt(i)).getHandle()) {
				wnd = (TA_windows) PltAreas.elementAt(i);
				break;
			}
		}
		if (i == PltAreas.size()) {
			return;
		}

		if (getPlotareaFromWindowHandle(bWindowHandle).llY != bottom) {
			// In this stacking the first window has no area above it.
			if (i == 0) {
				return;
			}

			TA_seperator S = wnd.getSeperator();
			Plotarea tmpPlt = wnd.getPlotarea();
			tmpPlt.urY = Top;
			tmpPlt.urY = Top - SeperatorWidth - SeperatorDist;
			tmpPlt = S.getTopPlotarea();
			tmpPlt.llY = Top;
		}
		else {
			// In this stacking the last window has nothing above it.
			if (i + 1 == PltAreas.size()) {
				return;
			}

			TA_seperator S = ((TA_windows) PltAreas.elementAt(i + 1)).getSeperator();
			Plotarea tmpPlt = S.getBottomPlotarea();
			tmpPlt.urY = Top;
			tmpPlt.urY = Top - SeperatorWidth - SeperatorDist;
			tmpPlt = S.getTopPlotarea();
			tmpPlt.llY = Top;
		}
	}

	/**
	 * Mirror of changeWindowTop for a window's lower edge: the area below ends at Bottom and the
	 * area above starts one gap higher, so Bottom 0.4 with a 0.02 gap gives 0.4 and 0.42. Bottom
	 * is clamped to the margins, and the window with no neighbour below in that stacking is left
	 * alone.
	 */
	public void changeWindowBottom(int Handle, double Bottom) {
		TA_windows wnd = null;

		if (Bottom > top) {
			Bottom = top;
		}
		else if (Bottom < bottom) {
			Bottom = bottom;
		}

		int i;
		for (i = 0; i < PltAreas.size(); i++) {
			if (Handle == ((TA_windows) PltAreas.elementAt(i)).getHandle()) {
				wnd = (TA_windows) PltAreas.elementAt(i);
				break;
			}
		}
		if (i == PltAreas.size()) {
			return;
		}

		if (getPlotareaFromWindowHandle(bWindowHandle).llY != bottom) {
			if (i + 1 >= PltAreas.size()) {
				return;
			}

			TA_seperator S = ((TA_windows) PltAreas.elementAt(i + 1)).getSeperator();
			Plotarea tmpPlt = S.getBottomPlotarea();
			tmpPlt.urY = Bottom;
			tmpPlt = S.getTopPlotarea();
			tmpPlt.llY = Bottom + SeperatorWidth + SeperatorDist;
		}
		else {
			if (i == 0) {
				return;
			}

			TA_seperator S = wnd.getSeperator();
			Plotarea tmpPlt = S.getBottomPlotarea();
			tmpPlt.urY = Bottom;
			tmpPlt = S.getTopPlotarea();
			tmpPlt.llY = Bottom + SeperatorWidth + SeperatorDist;
		}
	}

	/**
	 * An unknown handle leaves the active area unchanged.
	 */
	public void setActiveWindow(int WindowHandle) {
		Plotarea p;
		if ((p = getPlotareaFromWindowHandle(WindowHandle)) != null) {
			setActivePlotarea(p);
		}
	}

	public int getActiveWindow() {
		return (getWindowFromPlotarea(plotarea));
	}

	// Get windowHandle from Graph Handle.
	public int getWindowHandleFromGraph(int handle) {
		TA_graphobject O = null;
		if ((O = (TA_graphobject) FindGraph(handle)) == null) {
			return Integer.MAX_VALUE;
		}
		return (getWindowFromPlotarea(O.getPlotarea()));
	}

	public void setWindowColor(int Handle, Color clr) {
		int i;
		for (i = 0; i < PltAreas.size() && Handle != ((TA_windows) PltAreas.elementAt(i)).getHandle(); i++)
			;
		if (i == PltAreas.size()) {
			return;
		}

		((TA_windows) PltAreas.elementAt(i)).setColor(clr);
	}

	public Color getWindowColor(int Handle) {
		int i;
		for (i = 0; i < PltAreas.size() && Handle != ((TA_windows) PltAreas.elementAt(i)).getHandle(); i++)
			;
		if (i == PltAreas.size()) {
			return Color.white;// return bg color if we fail
		}
		return ((TA_windows) PltAreas.elementAt(i)).getColor();
	}

	/**
	 * Creates a price graph on the window's plot area, sharing the x axis, and returns its handle,
	 * or MAX_VALUE if the window doesn't exist. The first security or volume created becomes the
	 * base graph and shows its y axis.
	 */
	public int CreateSecurity(String Name, int WindowHandle) {
		TA_security tmp;
		Plotarea plt;
		if ((plt = getPlotareaFromWindowHandle(WindowHandle)) == null) {
			return Integer.MAX_VALUE;
		}

		tmp = new TA_security(Name, xAxis, plt, background, globals, GraphHandle, this);
		tmp.Initialize();
		if (yFont != null) {
			tmp.setYaxisFont(yFont);
		}
		Graphs.addElement(tmp);
		
		if (bHandle == 0) {
			bHandle = GraphHandle;
			tmp.setYaxisVisible(true);
		}
		return GraphHandle++;
	}

	/**
	 * The base graph can't be deleted; false also for an unknown handle.
	 */
	public boolean DeleteSecurity(int Handle) {
		TA_security tmp = null;
		if ((tmp = (TA_security) FindGraph(Handle)) == null || Handle == bHandle) {
			return false;
		}

		unselectChart();
		Graphs.removeElement(tmp);
		if (Sel != null && tmp == Sel.GetSelectedObject()) {
			Sel = null;
		}
		tmp = null;

		return true;
	}

	public void changeAllSecurityPlotTypes(int chartType) {
		for (int i = 0; i < Graphs.size(); i++) {
			if (Graphs.elementAt(i) instanceof TA_security) {
				((TA_security) Graphs.elementAt(i)).setPlottype(chartType);
			}
		}
	}

	public void setTickChart(int handle, boolean tickOn) {
		TA_security tmp = null;

		if ((tmp = (TA_security) FindGraph(handle)) == null) {
			return;
		}
		tmp.setTickChart(tickOn);
	}

	public void setSecurityColor(int handle, Color up, Color dn) {
		Object tmp = null;

		if ((tmp = FindGraph(handle)) == null) {
			return;
		}
		if (!(tmp instanceof TA_security)) {
			return;
		}
		((TA_security) tmp).setColor(up, dn);
	}

	public Color getSecurityUpColor(int handle) {
		Object tmp = null;

		if ((tmp = FindGraph(handle)) == null) {
			return null;
		}
		if (!(tmp instanceof TA_security)) {
			return null;
		}
		return (((TA_security) tmp).getUpColor());
	}

	public Color getSecurityDnColor(int handle) {
		Object tmp = null;

		if ((tmp = FindGraph(handle)) == null) {
			return null;
		}
		if (!(tmp instanceof TA_security)) {
			return null;
		}
		return (((TA_security) tmp).getDnColor());
	}

	/**
	 * Each add first merges the date into the shared x-axis list, with zero for any field the
	 * overload lacks, then stores the point in the security. Updates to the last point leave the x
	 * axis alone.
	 */
	public void addDataToSecurity(int Handle, double d, double o, double h, double l, double c,
			double v) {
		TA_security tmp = null;

		if ((tmp = (TA_security) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);
		addPointToXaxis(x, o, h, l, c, v);

		tmp.addDataPoint(x, o, h, l, c, v);

	}

	public void updateLastDataPointOfSecurity(int Handle, double d, double o, double h, double l,
			double c, double v) {
		TA_security tmp = null;

		if ((tmp = (TA_security) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);
		tmp.updateLastDataPoint(x, o, h, l, c, v);
	}

	public void addDataToSecurity(int Handle, double d, double o, double h, double l, double c,
			double v, double nTrades, double tValue, double openInt) {
		TA_security tmp = null;

		if ((tmp = (TA_security) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);
		addPointToXaxis(x, o, h, l, c, v);

		tmp.addDataPoint(x, o, h, l, c, v, nTrades, tValue, openInt);
	}

	public void updateLastDataPointOfSecurity(int Handle, double d, double o, double h, double l,
			double c, double v, double nTrades, double tValue, double openInt) {
		TA_security tmp = null;

		if ((tmp = (TA_security) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);
		tmp.updateLastDataPoint(x, o, h, l, c, v, nTrades, tValue, openInt);
	}

	public void addDataToSecurity(int Handle, double d, double c) {
		TA_security tmp;

		if ((tmp = (TA_security) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);
		addPointToXaxis(x, 0, 0, 0, c, 0);

		tmp.addDataPoint(x, c);
	}

	public void updateLastDataPointOfSecurity(int Handle, double d, double c) {
		TA_security tmp;

		if ((tmp = (TA_security) FindGraph(Handle)) == null) {
			return;
		}
		double x = ConvertDateToJdate(d);

		tmp.updateLastDataPoint(x, c);
	}

	public void addDataToSecurity(int Handle, double d, double c, double v) {
		TA_security tmp;

		if ((tmp = (TA_security) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);
		addPointToXaxis(x, 0, 0, 0, c, 0);
		tmp.addDataPoint(x, c, v);
	}

	public void updateLastDataPointOfSecurity(int Handle, double d, double c, double v) {
		TA_security tmp;

		if ((tmp = (TA_security) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);

		tmp.updateLastDataPoint(x, c, v);
	}

	/**
	 * The volume slot gets Double.MAX_VALUE when no volume is given.
	 */
	public void addDataToSecurity(int Handle, double d, double c, Color Clr) {
		TA_security tmp;

		if ((tmp = (TA_security) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);
		addPointToXaxis(x, 0, 0, 0, c, 0);
		tmp.addDataPoint(x, c, Double.MAX_VALUE, Clr);
	}

	public void updateLastDataPointOfSecurity(int Handle, double d, double c, Color Clr) {
		TA_security tmp;

		if ((tmp = (TA_security) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);

		tmp.updateLastDataPoint(x, c, Double.MAX_VALUE, Clr);
	}

	public void addDataToSecurity(int Handle, double d, double c, double v, Color Clr) {
		TA_security tmp;

		if ((tmp = (TA_security) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);
		addPointToXaxis(x, 0, 0, 0, c, 0);

		tmp.addDataPoint(x, c, v, Clr);
	}

	public void updateLastDataPointOfSecurity(int Handle, double d, double c, double v, Color Clr) {
		TA_security tmp;

		if ((tmp = (TA_security) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);

		tmp.updateLastDataPoint(x, c, v, Clr);
	}

	public void addDataToSecurity(int Handle, double d, double o, double h, double l, double c,
			double v, Color clr) {
		TA_security tmp;

		if ((tmp = (TA_security) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);
		addPointToXaxis(x, o, h, l, c, v);

		tmp.addDataPoint(x, o, h, l, c, v, clr);
	}

	public void updateLastDataPointOfSecurity(int Handle, double d, double o, double h, double l,
			double c, double v, Color clr) {
		TA_security tmp;

		if ((tmp = (TA_security) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);

		tmp.updateLastDataPoint(x, o, h, l, c, v, clr);
	}

	public void addDataToSecurity(int Handle, double d, double o, double h, double l, double c,
			double v, double nTrades, double tValue, double openInt, Color clr) {
		TA_security tmp;

		if ((tmp = (TA_security) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);
		addPointToXaxis(x, o, h, l, c, v);

		tmp.addDataPoint(x, o, h, l, c, v, nTrades, tValue, openInt, clr);
	}

	public void updateLastDataPointOfSecurity(int Handle, double d, double o, double h, double l,
			double c, double v, double nTrades, double tValue, double openInt, Color clr) {
		TA_security tmp;

		if ((tmp = (TA_security) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);

		tmp.updateLastDataPoint(x, o, h, l, c, v, nTrades, tValue, openInt, clr);
	}

	public boolean isExtendedSecurity(int Handle) {
		TA_graphobject tObj;

		if ((tObj = (TA_graphobject) FindGraph(Handle)) == null) {
			return false;
		}

		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).isExtendedDataset();
		}

		return false;
	}

	public int getNumOfDataPoints(int Handle) {
		TA_graphobject tObj;

		if ((tObj = (TA_graphobject) FindGraph(Handle)) == null) {
			return Integer.MAX_VALUE;
		}
		return tObj.getNumOfDataPoints();
	}

	public double getDate(int Handle, int Pos) {
		TA_graphobject tObj;

		if ((tObj = (TA_graphobject) FindGraph(Handle)) == null) {
			return Double.MAX_VALUE;
		}
		double tmp = tObj.getDate(Pos);

		return (ConvertJdateToDate(tmp));
	}

	/**
	 * Reads from the shared x-axis list; an index out of range gives Double.MAX_VALUE.
	 */
	public double getDateByIndex(int Index) {
		if (xd == null || xd.data.size() <= Index || Index < 0) {
			return Double.MAX_VALUE;
		}
		return ((TA_datum) xd.data.elementAt(Index)).getX();
	}

	/**
	 * Indicators look the date up in their first dataset, other graphs in their own data.
	 */
	public int getIndexForGraphByDate(int Handle, double date) {
		TA_graphobject tObj;

		if ((tObj = (TA_graphobject) FindGraph(Handle)) == null) {
			return Integer.MAX_VALUE;
		}
		double dt = ConvertDateToJdate(date);
		if (tObj instanceof TA_indicator) {
			return ((TA_indicator) tObj).getDatum(dt, 0);// base date on dataset 0
		}
		else {
			return tObj.getDatum(dt);
		}
	}

	/**
	 * Value lookups by handle return a MAX_VALUE sentinel when the handle is unknown or the graph
	 * lacks that field, so callers must test for it.
	 */
	public double getOpen(int Handle, int Pos) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Double.MAX_VALUE;
		}

		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getOpen(Pos);
		}
		return Double.MAX_VALUE;
	}

	public double getHigh(int Handle, int Pos) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}

		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getHigh(Pos);
		}
		return Double.MAX_VALUE;
	}

	public double getLow(int Handle, int Pos) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}

		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getLow(Pos);
		}
		return Double.MAX_VALUE;
	}

	public double getCurrent(int Handle, int Pos) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}

		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getCurrent(Pos);
		}
		return Double.MAX_VALUE;
	}

	public double getVolume(int Handle, int Pos) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}

		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getVolume(Pos);
		}
		else if (tObj instanceof TA_volume) {
			return ((TA_volume) tObj).getVolume(Pos);
		}

		return Double.MAX_VALUE;
	}

	public double getNoOfTrades(int Handle, int Pos) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}

		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getNoOfTrades(Pos);
		}
		return Double.MAX_VALUE;
	}

	public double getTradedValue(int Handle, int Pos) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}

		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getTradedValue(Pos);
		}
		return Double.MAX_VALUE;
	}

	public double getOpenInterest(int Handle, int Pos) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}

		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getOpenInterest(Pos);
		}
		return Double.MAX_VALUE;
	}

	/**
	 * Securities give getCurrent, volumes their volume, and indicators element whichSet of their
	 * values at Pos; whichSet must lie inside that array.
	 */
	public double getYValueBySeries(int Handle, int Pos, int whichSet) {
		Object tObj;
		double d[];

		if ((tObj = FindGraph(Handle)) == null) {
			return Double.MAX_VALUE;
		}

		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getCurrent(Pos);
		}
		else if (tObj instanceof TA_volume) {
			return ((TA_volume) tObj).getVolume(Pos);
		}
		else if (tObj instanceof TA_indicator) {
			if ((d = ((TA_indicator) tObj).getIndicator(Pos)) == null) {
				return Double.MAX_VALUE;
			}
			else {
				return d[whichSet];
			}
		}
		return Double.MAX_VALUE;
	}

	public double getYValue(int Handle, int Pos) {
		return getYValueBySeries(Handle, Pos, 0);
	}

	public double getLastDate(int Handle) {
		TA_graphobject tObj;

		if ((tObj = (TA_graphobject) FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}
		double tmp = tObj.getLastDate();
		return (ConvertJdateToDate(tmp));
	}

	public double getLastOpen(int Handle) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}
		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getLastOpen();
		}
		return Double.MAX_VALUE;
	}

	public double getLastHigh(int Handle) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}
		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getLastHigh();
		}
		return Double.MAX_VALUE;
	}

	public double getLastLow(int Handle) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}
		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getLastLow();
		}
		return Double.MAX_VALUE;
	}

	public double getLastCurrent(int Handle) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}
		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getLastCurrent();
		}
		return Double.MAX_VALUE;
	}

	public double getLastVolume(int Handle) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}
		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getLastVolume();
		}
		else if (tObj instanceof TA_volume) {
			return ((TA_volume) tObj).getLastVolume();
		}
		return Double.MAX_VALUE;
	}

	public double getLastNoOfTrades(int Handle) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}
		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getLastNoOfTrades();
		}
		return Double.MAX_VALUE;
	}

	public double getLastTradedValue(int Handle) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}
		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getLastTradedValue();
		}
		return Double.MAX_VALUE;
	}

	public double getLastOpenInterest(int Handle) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}
		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getLastOpenInterest();
		}
		return Double.MAX_VALUE;
	}

	/**
	 * Same choice as getYValueBySeries, applied to the last point of the graph.
	 */
	public double getLastYValueBySeries(int Handle, int whichSet) {
		Object tObj;
		double d[];

		if ((tObj = FindGraph(Handle)) == null) {
			return Double.MAX_VALUE;
		}

		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getLastCurrent();
		}
		else if (tObj instanceof TA_volume) {
			return ((TA_volume) tObj).getLastVolume();
		}
		else if (tObj instanceof TA_indicator) {
			if ((d = ((TA_indicator) tObj).getLastIndicator()) == null) {
				return Double.MAX_VALUE;
			}
			else {
				return d[whichSet];
			}
		}
		return Double.MAX_VALUE;
	}

	public double getLastYValue(int Handle) {
		return getLastYValueBySeries(Handle, 0);
	}

	public double getOpen(int Handle, double Date) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}

		double dt = ConvertDateToJdate(Date);
		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getOpen(dt);
		}
		return Double.MAX_VALUE;
	}

	public double getHigh(int Handle, double Date) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}

		double dt = ConvertDateToJdate(Date);
		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getHigh(dt);
		}
		return Double.MAX_VALUE;
	}

	public double getLow(int Handle, double Date) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}

		double dt = ConvertDateToJdate(Date);
		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getLow(dt);
		}
		return Double.MAX_VALUE;
	}

	public double getCurrent(int Handle, double Date) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}

		double dt = ConvertDateToJdate(Date);
		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getCurrent(dt);
		}
		return Double.MAX_VALUE;
	}

	public double getVolume(int Handle, double Date) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}

		double dt = ConvertDateToJdate(Date);
		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getVolume(dt);
		}
		else if (tObj instanceof TA_volume) {
			return ((TA_volume) tObj).getVolume(dt);
		}
		return Double.MAX_VALUE;
	}

	public double getNoOfTrades(int Handle, double Date) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}

		double dt = ConvertDateToJdate(Date);
		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getNoOfTrades(dt);
		}
		return Double.MAX_VALUE;
	}

	public double getTradedValue(int Handle, double Date) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}

		double dt = ConvertDateToJdate(Date);
		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getTradedValue(dt);
		}
		return Double.MAX_VALUE;
	}

	public double getOpenInterest(int Handle, double Date) {
		Object tObj;

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}

		double dt = ConvertDateToJdate(Date);
		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getOpenInterest(dt);
		}
		return Double.MAX_VALUE;
	}

	public double getYValueBySeries(int Handle, double Date, int whichSet) {
		Object tObj;
		double d[];

		if ((tObj = FindGraph(Handle)) == null) {
			return Long.MAX_VALUE;
		}

		double dt = ConvertDateToJdate(Date);
		if (tObj instanceof TA_security) {
			return ((TA_security) tObj).getCurrent(dt);
		}
		else if (tObj instanceof TA_volume) {
			return ((TA_volume) tObj).getVolume(dt);
		}
		else if (tObj instanceof TA_indicator) {
			if ((d = ((TA_indicator) tObj).getIndicator(dt)) == null) {
				return Double.MAX_VALUE;
			}
			else {
				return d[whichSet];
			}
		}
		return Double.MAX_VALUE;
	}

	public double getYValue(int Handle, double Date) {
		return getYValueBySeries(Handle, Date, 0);
	}

	/**
	 * Creates an indicator with its own y axis in the window, coloured with the chart's indicator
	 * colours; returns MAX_VALUE for an unknown window.
	 */
	public int CreateIndicator(String Name, int WindowHandle) {
		TA_indicator tmp;
		Plotarea plt;

		if ((plt = getPlotareaFromWindowHandle(WindowHandle)) == null) {
			return Integer.MAX_VALUE;
		}

		tmp = new TA_indicator(Name, xAxis, plt, background, globals, GraphHandle, this);// shares same X axis

		tmp.Initialize();
		tmp.setIndicatorColors(0, indicatorUpColor, indicatorDownColor);
		if (yFont != null) {
			tmp.setYaxisFont(yFont);
		}

		Graphs.addElement(tmp);
		return GraphHandle++;

	}

	/**
	 * Creates an indicator drawn on another graph's plot area and y axis, and registers it as that
	 * graph's dependent so deletion can undo the link. The host graph is flagged to rescale.
	 */
	public int CreateIndicatorOnGraph(String Name, int graphHandle) {
		TA_indicator tmp;
		TA_graphobject grp;
		AxisInterface yAxis;

		if ((grp = (TA_graphobject) FindGraph(graphHandle)) == null) {
			return Integer.MAX_VALUE;
		}

		if ((yAxis = getGraphYaxis(graphHandle)) == null) {
			return Integer.MAX_VALUE;
		}

		Plotarea plt;
		if ((plt = getPlotareaFromGraph(graphHandle)) == null) {
			return Integer.MAX_VALUE;
		}

		tmp = new TA_indicator(Name, xAxis, yAxis, plt, background, globals, GraphHandle, this);// shares same X axis

		tmp.Initialize();
		tmp.setIndicatorColors(0, indicatorUpColor, indicatorDownColor);
		Graphs.addElement(tmp);
		grp.addDependentGraph(tmp);
		grp.setYaxisScaleModified(true);
		return GraphHandle++;
	}

	/**
	 * An indicator that shares a y axis is unlinked from every graph with that axis before
	 * removal; every graph is flagged to rescale.
	 */
	public boolean DeleteIndicator(int Handle) {
		TA_indicator tmp;
		if ((tmp = (TA_indicator) FindGraph(Handle)) == null) {
			return false;
		}

		if (tmp.inheritedYaxis) {
			for (int i = 0; i < Graphs.size(); i++) {
				TA_graphobject grp = (TA_graphobject) Graphs.elementAt(i);
				grp.setYaxisScaleModified(true);
				if (tmp.getYaxis() == grp.getYaxis()) {
					grp.deleteDependentGraph(tmp);
				}
			}
		}

		unselectChart();
		Graphs.removeElement(tmp);
		if (Sel != null && tmp == Sel.GetSelectedObject()) {
			Sel = null;
		}
		tmp = null;
		return true;
	}

	/**
	 * Indicator points are not added to the shared x-axis list.
	 */
	public void addDataToIndicator(int Handle, double d, double c) {
		TA_indicator tmp;

		if ((tmp = (TA_indicator) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);
		tmp.addDataPoint(x, c);
	}

	public void updateLastDataPointOfIndicator(int Handle, double d, double y) {
		TA_indicator tmp;

		if ((tmp = (TA_indicator) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);
		tmp.updateLastPointOfIndicator(x, y);
	}

	public void addDataToIndicator(int Handle, double d, double c, Color clr) {
		TA_indicator tmp;

		if ((tmp = (TA_indicator) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);
		tmp.addDataPoint(x, c, clr);
	}

	public void updateLastDataPointOfIndicator(int Handle, double d, double y, Color Clr) {
		TA_indicator tmp;

		if ((tmp = (TA_indicator) FindGraph(Handle)) == null) {
			return;
		}
		double x = ConvertDateToJdate(d);

		tmp.updateLastPointOfIndicator(x, y, Clr);
	}

	/**
	 * Set numbers above 5 are ignored here.
	 */
	public void addDataToIndicator(int Handle, int whichSet, double d, double c) {
		if (whichSet > 5) {
			return;
		}
		TA_indicator tmp;

		if ((tmp = (TA_indicator) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);
		tmp.addDataPoint(whichSet, x, c);
	}

	public void updateLastDataPointOfIndicator(int Handle, int whichSet, double d, double y) {
		TA_indicator tmp;

		if ((tmp = (TA_indicator) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);
		tmp.updateLastPointOfIndicator(whichSet, x, y);
	}

	public void addDataToIndicator(int Handle, int whichSet, double d, double c, Color clr) {
		if (whichSet > 5) {
			return;
		}
		TA_indicator tmp;

		if ((tmp = (TA_indicator) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);
		tmp.addDataPoint(whichSet, x, c, clr);
	}

	public void updateLastDataPointOfIndicator(int Handle, int whichSet, double d, double y,
			Color Clr) {
		TA_indicator tmp;

		if ((tmp = (TA_indicator) FindGraph(Handle)) == null) {
			return;
		}
		double x = ConvertDateToJdate(d);

		tmp.updateLastPointOfIndicator(whichSet, x, y, Clr);
	}

	public void addHorizLineToGraph(int Handle, double val) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return;
		}
		tmp.addHorizontalLine(val);
	}

	public void deleteHorizLineFromGraph(int Handle) {
		TA_indicator tmp;

		if ((tmp = (TA_indicator) FindGraph(Handle)) == null) {
			return;
		}
		tmp.deleteHorizontalLines();
	}

	public void setHorizLineColorOfGraph(int Handle, Color clr) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return;
		}
		tmp.setHorizontalLineColor(clr);
	}

	public Color getHorizLineColorOfGraph(int Handle) {
		TA_indicator tmp;

		if ((tmp = (TA_indicator) FindGraph(Handle)) == null) {
			return Color.white;
		}
		return tmp.getHorizontalLineColor();
	}

	/**
	 * Like CreateSecurity, but for a volume graph with the chart's volume colours; it too can
	 * become the base graph.
	 */
	public int CreateVolume(String Name, int WindowHandle) {
		TA_volume tmp;
		Plotarea plt;

		if ((plt = getPlotareaFromWindowHandle(WindowHandle)) == null) {
			return Integer.MAX_VALUE;
		}

		tmp = new TA_volume(Name, xAxis, plt, background, globals, GraphHandle, this);// shares same X axis
		tmp.Initialize();
		tmp.setColor(volumeUpColor, volumeDownColor);
		if (yFont != null) {
			tmp.setYaxisFont(yFont);
		}

		Graphs.addElement(tmp);
		
		if (bHandle == 0) {
			bHandle = GraphHandle;
			tmp.setYaxisVisible(true);
		}
		return GraphHandle++;
	}

	public boolean DeleteVolume(int Handle) {
		TA_volume tmp;
		if ((tmp = (TA_volume) FindGraph(Handle)) == null || Handle == bHandle) {
			return false;
		}

		unselectChart();
		Graphs.removeElement(tmp);
		if (Sel != null && tmp == Sel.GetSelectedObject()) {
			Sel = null;
		}
		tmp = null;

		return true;
	}

	/**
	 * Volume points enter the x-axis list with the volume in the close slot.
	 */
	public void addDataToVolume(int Handle, double d, double v) {
		TA_volume tmp;

		if ((tmp = (TA_volume) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);
		addPointToXaxis(x, 0, 0, 0, v, 0);

		tmp.addDataPoint(x, v);
	}

	public void updateLastDataPointOfVolume(int Handle, double d, double v) {
		TA_volume tmp;

		if ((tmp = (TA_volume) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);

		tmp.updateLastDataPoint(x, v);
	}

	public void addDataToVolume(int Handle, double d, double v, Color clr) {
		TA_volume tmp;

		if ((tmp = (TA_volume) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);
		addPointToXaxis(x, 0, 0, 0, v, 0);

		tmp.addDataPoint(x, v, clr);
	}

	public void updateLastDataPointOfVolume(int Handle, double d, double v, Color Clr) {
		TA_volume tmp;

		if ((tmp = (TA_volume) FindGraph(Handle)) == null) {
			return;
		}

		double x = ConvertDateToJdate(d);

		tmp.updateLastDataPoint(x, v, Clr);
	}


	public Color getGraphColor(int Handle) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return Color.white;
		}
		return tmp.getColor();
	}

	public Color getIndicatorColorFromSeries(int Handle, int whichSet) {
		Object tmp;
		if ((tmp = FindGraph(Handle)) == null) {
			return Color.white;
		}
		if (tmp instanceof TA_indicator) {
			return ((TA_indicator) tmp).getColor(whichSet);
		}
		return Color.white;
	}

	/**
	 * Tick charts keep their plot type; other graph kinds and unknown handles are ignored.
	 */
	public void setSecurityChartType(int Handle, int ChartType) {
		Object tmp;

		if ((tmp = FindGraph(Handle)) == null) {
			return;
		}

		if (!(tmp instanceof TA_security)) {
			return;
		}

		if (((TA_security) tmp).isTickChart) {
			return;
		}

		((TA_security) tmp).setPlottype(ChartType);

	}

	public void setSecurityFillColor(int Handle, Color fc, Color lc) {
		Object tmp;

		if ((tmp = FindGraph(Handle)) == null) {
			return;
		}

		if (!(tmp instanceof TA_security)) {
			return;
		}

		((TA_security) tmp).setFillColor(fc, lc);
	}

	public void setSecurityTransparentFill(int Handle, boolean On) {
		Object tmp;

		if ((tmp = FindGraph(Handle)) == null) {
			return;
		}

		if (!(tmp instanceof TA_security)) {
			return;
		}

		((TA_security) tmp).setTransparentFill(On);
	}

	public int getSecurityChartType(int Handle) {
		Object tmp;

		if ((tmp = FindGraph(Handle)) == null) {
			return Integer.MAX_VALUE;
		}

		if (!(tmp instanceof TA_security)) {
			return Integer.MAX_VALUE;
		}

		return ((TA_security) tmp).getPlottype();
	}

	public void setGraphColor(int Handle, Color clr) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return;
		}

		tmp.setColor(clr);
	}

	public void replaceGraphColor(int Handle, Color oldClr, Color newClr) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return;
		}

		tmp.replaceIndividualColors(oldClr, newClr);
	}

	public void setIndicatorColorFromSeries(int Handle, int whichSet, Color clr) {
		Object tmp;
		if ((tmp = FindGraph(Handle)) == null) {
			return;
		}

		if (tmp instanceof TA_indicator) {
			((TA_indicator) tmp).setColor(clr, whichSet);
		}
	}

	public void replaceIndicatorColorFromSeries(int Handle, int whichSet, Color oldClr, Color newClr) {
		Object tmp;
		if ((tmp = FindGraph(Handle)) == null) {
			return;
		}

		if (tmp instanceof TA_indicator) {
			((TA_indicator) tmp).replaceIndividualColors(whichSet, oldClr, newClr);
		}
	}

	public void setGraphYaxisVisible(int Handle, boolean vis, int side) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return;
		}

		tmp.setYaxisVisible(vis);
		tmp.setYaxisSide(side);
	}

	public void setGraphYaxisLineOn(int Handle, boolean drawLine) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return;
		}

		tmp.setYaxisLineOn(drawLine);
	}

	public void setGraphYaxisColor(int Handle, Color clr) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return;
		}

		tmp.setYaxisColor(clr);
	}

	public Color getGraphYaxisColor(int Handle) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return Color.black;
		}

		return tmp.getYaxisColor();
	}

	public boolean getGraphYaxisVisible(int Handle) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return false;
		}

		return tmp.getYaxisVisible();
	}

	public AxisInterface getGraphYaxis(int Handle) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return null;
		}
		return tmp.getYaxis();
	}

	public void setGraphYaxisGridVisible(int Handle, boolean vis) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return;
		}

		tmp.setYaxisGridVisible(vis);
	}

	public boolean getGraphYaxisGridVisible(int Handle) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return false;
		}

		return tmp.getYaxisGridVisible();
	}

	public void setGraphYaxisGridColor(int Handle, Color Clr) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return;
		}

		tmp.setYaxisGridColor(Clr);
	}

	public Color getGraphYaxisGridColor(int Handle) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return null;
		}
		return tmp.getYaxisGridColor();
	}

	public boolean getGraphYaxisMinTickVisible(int Handle) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return false;
		}

		return tmp.getYaxisMinTickVisible();
	}

	public void setGraphYaxisMinTickVisible(int Handle, boolean vis) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return;
		}

		tmp.setYaxisMinTickVisible(vis);
	}

	public int getGraphYaxisSide(int Handle) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return Integer.MAX_VALUE;
		}

		return tmp.getYaxisSide();
	}

	public void setGraphYaxisSide(int Handle, int side) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return;
		}

		tmp.setYaxisSide(side);
	}

	public boolean getGraphLogscaling(int Handle) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return false;
		}

		return ((TA_axis)tmp.yAxis).getLogScale();
	}

	/**
	 * Volume graphs never change scaling; other graphs are flagged to rescale before the axis
	 * switches.
	 */
	public void setGraphLogscaling(int Handle, boolean logScaling) {
		TA_graphobject tmp;

		if ((tmp = (TA_graphobject) FindGraph(Handle)) == null) {
			return;
		}

		if (tmp instanceof TA_volume) {
			return;// ignore volume class as it is inappropriate
		}

		tmp.setYaxisScaleModified(true);
		((TA_axis) tmp.yAxis).setLogScale(logScaling);
	}


	/**
	 * A new TA_select replaces any previous selection.
	 */
	public void selectChart(Object O) {
		Sel = new TA_select();
		Sel.select(O, Img);
	}

	public Object getSelectedObject() {
		if (Sel != null) {
			return Sel.GetSelectedObject();
		}
		else {
			return null;
		}
	}

	public void unselectChart() {
		Sel = null;
	}

	public AxisInterface getXAxis() {
		return xAxis;
	}
	
	public void setXAxis(AxisInterface axis) {
		xAxis = (TA_xaxis)axis;
	}

	public boolean isXAxisVisible() {
		return xAxisVisible;
	}

	// range by percentage
	public int getLeftZoomInFactor() {
		return leftZoomInFactor;
	}

	public int getRightZoomInFactor() {
		return rightZoomInFactor;
	}

	public int getLeftZoomOutFactor() {
		return leftZoomOutFactor;
	}

	public int getRightZoomOutFactor() {
		return rightZoomOutFactor;
	}

	public void setZoomInFactor(int leftZoom, int rightZoom) {
		leftZoomInFactor = leftZoom;
		rightZoomInFactor = rightZoom;
	}

	public void setZoomOutFactor(int leftZoom, int rightZoom) {
		leftZoomOutFactor = leftZoom;
		rightZoomOutFactor = rightZoom;
	}

	public boolean getXaxisGridVisible() {
		return xAxis.getGridVis();
	}

	public void setXaxisGridVisible(boolean vis) {
		xAxis.setGridVis(vis);
	}

	public void setXAxisVisible(boolean vis) {
		xAxisVisible = vis;
	}

	public void setXaxisNumOfGrids(int n) {
		xAxis.setNumGrids(n);
	}

	/**
	 * The label colour follows the axis line colour; ticks are recoloured only when a tick Gc
	 * exists, and nothing changes when the line Gc is missing.
	 */
	public void setXaxisColor(Color clr) {
		Gc g = xAxis.getLineGc();
		if (g == null) {
			return;
		}
		xAxis.setLabelColor(clr);// set label color to same as axis line color.
		g.setLineColor(clr);

		g = xAxis.getTickGc();
		if (g == null) {
			return;
		}

		g.setLineColor(clr);
	}

	public Color getXaxisColor() {
		return xAxis.getLabelColor();
	}

	public int getXaxisNumOfGrids() {
		return xAxis.getNumGrids();
	}

	public void setXaxisNumOfLabels(int n) {
		xAxis.setNumLabels(n);
	}

	public int getXaxisNumOfLabels() {
		return xAxis.getNumLabels();
	}

	public void setXaxisGridColor(Color c) {
		xAxis.getGridGc().setLineColor(c);
	}

	public Color getXaxisGridColor() {
		return xAxis.getGridGc().getLineColor();
	}

	public void setXaxisMinTickVis(boolean v) {
		xAxis.setMinTickVis(v);
	}

	public boolean getXaxisMinTickVis() {
		return xAxis.getMinTickVis();
	}

	public boolean isXaxisTickScaling() {
		return xAxis.isTickScaling();
	}

	public void setXaxisTickScaling(boolean v) {
		xAxis.setTickScaling(v);
	}

	public boolean getXaxisAutoScale() {
		return xAxis.getAutoScale();
	}

	public void setXaxisAutoScale(boolean v) {
		xAxis.setAutoScale(v);
	}

	/**
	 * Returns i with x_i <= date < x_(i+1). For points 10, 20, 30 a date of 25 gives 1; a date
	 * outside every interval gives the last index, and an empty list gives 0.
	 */
	protected int getIndexByDate(double date) {
		double dt = ConvertDateToJdate(date);
		int i;

		if (xd == null) {
			return Integer.MAX_VALUE;
		}
		for (i = 0; i < xd.getData().size() - 1; i++) {
			if (dt >= ((TA_datum) xd.getData().elementAt(i)).getX()
					&& dt < ((TA_datum) xd.getData().elementAt(i + 1)).getX()) {
				break;
			}
		}
		return i;
	}

	public void clearXaxisData() {
		if (xd == null) {
			return;
		}
		xd.getData().removeAllElements();
	}

	public int getNumberOfXaxisPoints() {
		if (xd == null) {
			return 0;
		}
		return xd.data.size();
	}

	// date range of X axis
	public double getStartDate() {
		// In tick scaling the axis start is an index into xd; otherwise it is a date.
		if (xd == null) {
			return Double.MAX_VALUE;
		}

		double x;
		if (xAxis.isTickScaling()) {
			x = ((TA_datum) xd.getDataElementAt((int) xAxis.getAxisStart())).getX();
		}
		else {
			x = xAxis.getAxisStart();
		}
		return (ConvertJdateToDate(x));
	}

	/**
	 * Turns off auto scaling. In tick scaling it starts at the first interval containing the date,
	 * so points 10, 20, 30 and date 25 give start 1; a date in no interval restarts at index 1.
	 */
	public void setStartDate(double date) {
		double x = ConvertDateToJdate(date);
		int i;

		if (xd == null) {
			return;
		}

		xAxis.setAutoScale(false);

		if (xAxis.isTickScaling()) {
			for (i = 0; i < xd.data.size() - 1; i++) {
				if (x >= ((TA_datum) xd.data.elementAt(i)).getX()
						&& x <= ((TA_datum) xd.data.elementAt(i + 1)).getX()) {
					break;
				}
			}
			if (i == xd.data.size() - 1) {
				xAxis.setAxisStart(1);
				return;
			}
			xAxis.setAxisStart(i);
		}
		else {
			xAxis.setAxisStart(x);
		}
	}

	/**
	 * Index form, with negatives clamped to 0; only acts in tick scaling.
	 */
	public void setStartDate(int i) {
		if (xd == null) {
			return;
		}

		if (!xAxis.isTickScaling()) {
			return; // must be in tick scaling to take this action
		}

		xAxis.setAutoScale(false);

		if (i < 0) {
			i = 0;
		}

		if (xAxis.isTickScaling()) {
			xAxis.setAxisStart(i);
		}
		else {
			xAxis.setAxisStart(((TA_datum) xd.getDataElementAt(i)).getX());
		}
	}

	/**
	 * Works like setStartDate; a date in no interval ends the range at the last index.
	 */
	public void setEndDate(double date) {
		double x = ConvertDateToJdate(date);
		int i;

		if (xd == null) {
			return;
		}
		xAxis.setAutoScale(false);

		if (xAxis.isTickScaling()) {
			for (i = 0; i < xd.data.size() - 1; i++) {
				if (x >= ((TA_datum) xd.data.elementAt(i)).getX()
						&& x <= ((TA_datum) xd.data.elementAt(i + 1)).getX()) {
					break;
				}
			}
			if (i == xd.data.size() - 1) {
				xAxis.setAxisEnd(xd.data.size() - 1);
				return;
			}
			xAxis.setAxisEnd(i);
		}
		else {
			xAxis.setAxisEnd(x);
		}
	}

	public void setEndDate(int i) {
		if (xd == null) {
			return;
		}

		if (!xAxis.isTickScaling()) {
			return; // must be in tick scaling to take this action
		}

		xAxis.setAutoScale(false);

		if (xAxis.isTickScaling()) {
			xAxis.setAxisEnd(i);
		}
		else {
			xAxis.setAxisEnd(((TA_datum) xd.getDataElementAt(i)).getX());
		}
	}

	/**
	 * Outside tick scaling the index is found by exact date match, else MAX_VALUE.
	 */
	public int getStartIndex() {
		if (xd == null) {
			return 0;
		}

		if (xAxis.isTickScaling()) {
			return (int) xAxis.getAxisStart();
		}

		double date = xAxis.getAxisStart();
		for (int i = 0; i < xd.data.size(); i++) {
			if (date == ((TA_datum) xd.data.elementAt(i)).getX()) {
				return i;
			}
		}
		return Integer.MAX_VALUE;
	}

	public int getEndIndex() {
		if (xd == null) {
			return 0;
		}

		if (xAxis.isTickScaling()) {
			int endIndex = (int) xAxis.getAxisEnd();
			return endIndex;
		}

		double date = xAxis.getAxisEnd();
		for (int i = 0; i < xd.data.size(); i++) {
			if (date == ((TA_datum) xd.data.elementAt(i)).getX()) {
				return i;
			}
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * Narrows the visible range by the zoom-in amounts. With start 0, end 99 and the default 5%
	 * left and 0% right, leftZoom is 5 and rightZoom 0, so the start moves to 5 and the end stays
	 * at 99. The start moves only while start+leftZoom is inside xd and end-start exceeds
	 * leftZoom+rightZoom. The end moves only while end-rightZoom > 1 and end-start exceeds 5.
	 */
	public void ZoomIn() {
		int start = getStartIndex();
		int end = getEndIndex();
		int leftZoom;
		int rightZoom;

		if (PercentageZoom) {
			leftZoom = (int) (((double) leftZoomInFactor / 100) * (end - start + 1));
			rightZoom = (int) (((double) rightZoomInFactor / 100) * (end - start + 1));
		}
		else {
			leftZoom = leftZoomInFactor;
			rightZoom = rightZoomInFactor;
		}

		if (start + leftZoom < xd.data.size()) {
			if (end - start > leftZoom + rightZoom) {
				setStartDate(start + leftZoom);
			}
		}

		if (end - rightZoom > 1) {
			if (end - start > 5) {
				setEndDate(end - rightZoom);
			}
		}
	}

	/**
	 * Widens the range; a nonzero percentage always moves at least two points. With start 20, end
	 * 99 and 5% left, 5% of 80 points is 4, so the start goes to 16, and a right factor of 0
	 * leaves the end where it is. The start moves only if it stays above 1, and the end only while
	 * it stays inside xd.
	 */
	public void ZoomOut() {
		int start = getStartIndex();
		int end = getEndIndex();
		int leftZoom = 0;
		int rightZoom = 0;

		if (PercentageZoom) {
			if (leftZoomOutFactor > 0) {
				leftZoom = Math
						.max((int) (((double) leftZoomOutFactor / 100) * (end - start + 1)), 2);
			}
			if (rightZoomOutFactor > 0) {
				rightZoom = Math.max(
						(int) (((double) rightZoomOutFactor / 100) * (end - start + 1)), 2);
			}
		}
		else {
			leftZoom = leftZoomOutFactor;
			rightZoom = rightZoomOutFactor;
		}

		if (start - leftZoom > 1) {
			setStartDate(start - leftZoom);
		}

		if (end + rightZoom < xd.data.size()) {
			setEndDate(end + rightZoom);
		}
	}

	/**
	 * The tick index is clamped to the last point before its date is read.
	 */
	public double getEndDate() {
		if (xd == null) {
			return Double.MAX_VALUE;
		}

		double x;
		if (xAxis.isTickScaling()) {
			int index = (int) xAxis.getAxisEnd();
			if (index >= getNumberOfXaxisPoints()) {
				index = getNumberOfXaxisPoints() - 1;
			}
			x = ((TA_datum) xd.getDataElementAt(index)).getX();
		}
		else {
			x = xAxis.getAxisEnd();
		}

		return (ConvertJdateToDate(x));
	}

	public double getFirstDate() {
		if (xd == null) {
			return Double.MAX_VALUE;
		}
		return (ConvertJdateToDate(((TA_datum) xd.data.firstElement()).getX()));
	}

	public double getLastDate() {
		if (xd == null) {
			return Double.MAX_VALUE;
		}
		return (ConvertJdateToDate(((TA_datum) xd.data.lastElement()).getX()));
	}

	/**
	 * Merges x into the sorted x-axis list, which holds no duplicate x values. The first call
	 * creates xd with this single point and installs it as the x axis's first dataset. Later, with
	 * points 10, 20, 30: 5 goes to the front, 25 goes between 20 and 30, 20 is already there and
	 * is skipped, and 40 is appended.
	 */
	public void addPointToXaxis(double x, double o, double h, double l, double c, double v) {
		TA_datum data;

		if (xd == null) {
			double tmp1[] = new double[1];
			double tmp2[] = new double[1];
			double tmp3[] = new double[1];
			double tmp4[] = new double[1];
			double tmp5[] = new double[1];
			double tmp6[] = new double[1];

			tmp1[0] = x;
			tmp2[0] = o;
			tmp3[0] = h;
			tmp4[0] = l;
			tmp5[0] = c;
			tmp6[0] = v;

			xd = new TA_dataset(getName(), tmp1, tmp2, tmp3, tmp4, tmp5, tmp6, globals);
			Dataset[] Data = xAxis.getDatasets();
			Data[0] = xd;
			xAxis.setDatasets(Data);
		}
		else {
			data = new TA_datum(x, c, h, l, o, v, globals);
			int i;

			if (xd.getData().size() > 0) {
				// After an insert at the front, the loop meets x as element 0 and stops without a
				// second insert.
				if (x < ((TA_datum) xd.data.firstElement()).getX()) {
					xd.data.insertElementAt(data, 0);
				}
				for (i = 0; i < (xd.data.size() - 1); i++) {
					if (x >= ((TA_datum) xd.data.elementAt(i)).getX()
							&& x <= ((TA_datum) xd.data.elementAt(i + 1)).getX()) {
						if (x != ((TA_datum) xd.data.elementAt(i)).getX()
								&& x != ((TA_datum) xd.data.elementAt(i + 1)).getX()) {
							xd.data.insertElementAt(data, i + 1);
						}
						break;// stop loop when inserted
					}
				}
				// The loop runs off the end only when x lies past every pair, so x is appended if
				// it is larger than the last point.
				if (i >= xd.data.size() - 1 && x > ((TA_datum) xd.getDataElementAt(i)).getX()) {
					xd.data.addElement(data);// if at end and still
					// unresolved
					// add on as greatest value
				}
			}
			else {
				xd.data.addElement(data);
			}
		}
	}

	/**
	 * Builds the x axis on the base plot area with two empty dataset slots, slot 0 later taking
	 * xd; the legend is built from the same array.
	 */
	private void createXaxis() {
		Dataset data[] = new Dataset[2];
		xAxis = new TA_xaxis(data, true, plotarea);

		legend = new Legend(data, getGlobals());
		xAxis.setBarScaling(true);

		xAxis.setNumLabels(10);
		xAxis.setGridVis(true);
		xAxis.getGridGc().setLineColor(Color.lightGray);
		xAxis.setMinTickVis(false);
		xAxis.setAutoScale(true);
		xAxis.setGridUpperBound(top, background.gHeight);
	}


	/**
	 * Replaces the selection with a parallel copy of the selected trend line, which takes the next
	 * object handle; other selections are left alone.
	 */
	public void createParallelLine() {
		Object O = getSelectedObject();
		if (O instanceof TA_trendline) {
			unselectChart();
			O = ((TA_trendline) O).createParallel("Pline", ObjectHandle++, 0, 50, xd);
			selectChart(O);
		}
	}

	
	public void deleteAllStudiesOnGraph(int gHandle) {
		TA_graphobject O;
		if ((O = (TA_graphobject) FindGraph(gHandle)) == null) {
			return;
		}
		O.deleteAllStudies();
		unselectChart();
	}

	/**
	 * Returns the selected study and removes it from its graph when a graph holds it. If no graph
	 * holds it, nothing is removed and the selection stays.
	 */
	public Object deleteSelectedStudy() {
		if (Sel == null) {
			return null;
		}
		Object O;
		if ((O = Sel.GetSelectedObject()) == null) {
			return null;
		}
		int grpHandle;
		TA_graphobject gO;

		if ((grpHandle = getGraphHandleFromStudyObject(O)) != Integer.MAX_VALUE) {
			if ((gO = (TA_graphobject) FindGraph(grpHandle)) == null) {
				return null;
			}
			gO.deleteStudy(O);
			Sel = null;
		}
		return O;
	}

	public int getSelectedStudyHandle() {
		if (Sel == null) {
			return Integer.MAX_VALUE;
		}
		Object O;
		if ((O = Sel.GetSelectedObject()) == null) {
			return Integer.MAX_VALUE;
		}
		if (O instanceof TA_textobject) {
			return (((TA_textobject) O).getHandle());
		}
		else if (O instanceof TA_linestudies) {
			return (((TA_linestudies) O).getHandle());
		}
		return Integer.MAX_VALUE;
	}

	public void setSelectedStudyColor(Color LineColor, Color RubberColor, Color HandleColor) {
		if (Sel == null) {
			return;
		}
		Object O;
		if ((O = Sel.GetSelectedObject()) == null) {
			return;
		}

		if (O instanceof TA_textobject) {
			((TA_textobject) O).setForegroundColor(LineColor);
		}
		else if (O instanceof TA_linestudies) {
			((TA_linestudies) O).setLineColor(LineColor);
			((TA_linestudies) O).setRubberColor(RubberColor);
			((TA_linestudies) O).setHandleColor(HandleColor);
		}
	}

	/**
	 * Only cycle lines report a handle colour; the result is white otherwise.
	 */
	public Color getSelectedStudyHandleColor() {
		if (Sel == null) {
			return Color.white;
		}
		Object O;
		if ((O = Sel.GetSelectedObject()) == null) {
			return Color.white;
		}

		if (O instanceof TA_cyclelines) {
			return (((TA_cyclelines) O).getHandleColor());
		}
		return Color.white;
	}

	public Color getSelectedStudyColor() {
		if (Sel == null) {
			return Color.white;
		}
		Object O;
		if ((O = Sel.GetSelectedObject()) == null) {
			return Color.white;
		}

		if (O instanceof TA_linestudies) {
			return (((TA_linestudies) O).getLineColor());
		}
		return Color.white;
	}

	public String getStudyDisplayString(Object Obj) {
		if (Obj == null) {
			return null;
		}
		if (Obj instanceof TA_textobject) {
			return (((TA_textobject) Obj).displayString());
		}
		else if (Obj instanceof TA_linestudies) {
			return (((TA_linestudies) Obj).displayString());
		}
		return null;
	}

	/**
	 * These property accessors treat the selection as a line study; with no selection they return
	 * MAX_VALUE or an empty string.
	 */
	public int getNumberOfPropertiesForSelectedStudy() {
		if (Sel == null) {
			return Integer.MAX_VALUE;
		}
		Object O;
		if ((O = Sel.GetSelectedObject()) == null) {
			return Integer.MAX_VALUE;
		}

		return (((TA_linestudies) O).getNumberOfProperties());
	}

	public String getPromptForSelectedStudy(int Index) {
		if (Sel == null) {
			return "";
		}
		Object O;
		if ((O = Sel.GetSelectedObject()) == null) {
			return "";
		}

		return (((TA_linestudies) O).getPrompt(Index));
	}

	public String getValueForSelectedStudy(int Index) {
		if (Sel == null) {
			return "";
		}
		Object O;
		if ((O = Sel.GetSelectedObject()) == null) {
			return "";
		}

		return (((TA_linestudies) O).getValue(Index));
	}

	public int getValueTypeForSelectedStudy(int Index) {
		if (Sel == null) {
			return Integer.MAX_VALUE;
		}
		Object O;
		if ((O = Sel.GetSelectedObject()) == null) {
			return Integer.MAX_VALUE;
		}

		return (((TA_linestudies) O).getValueType(Index));
	}

	public String getSelectedStudyName() {
		if (Sel == null) {
			return "";
		}
		Object O;
		if ((O = Sel.GetSelectedObject()) == null) {
			return "";
		}
		if (O instanceof TA_linestudies) {
			return (((TA_linestudies) O).getName());
		}
		else if (O instanceof TA_textobject) {
			return (((TA_textobject) O).getText());
		}
		return "";
	}

	public void setValueForSelectedStudy(int Index, String Value) {
		if (Sel == null) {
			return;
		}
		Object O;
		if ((O = Sel.GetSelectedObject()) == null) {
			return;
		}
		((TA_linestudies) O).setValue(Index, Value);
	}

	public void setWindowOnTop(boolean windowOnTop) {
		this.windowOnTop = windowOnTop;
	}

	public boolean getWindowOnTop() {
		return windowOnTop;
	}

	public boolean isSecurity(int handle) {
		Object O;
		if ((O = FindGraph(handle)) != null) {
			if (O instanceof TA_security) {
				return true;
			}
		}
		return false;
	}

	public boolean isIndicator(int handle) {
		Object O;
		if ((O = FindGraph(handle)) != null) {
			if (O instanceof TA_indicator) {
				return true;
			}
		}
		return false;
	}

	public boolean isVolume(int handle) {
		Object O;
		if ((O = FindGraph(handle)) != null) {
			if (O instanceof TA_volume) {
				return true;
			}
		}
		return false;
	}

	public boolean isTickChart(int handle) {
		TA_graphobject tmp;
		if ((tmp = (TA_graphobject) FindGraph(handle)) == null) {
			return false;
		}

		if (tmp instanceof TA_security) {
			return ((TA_security)tmp).isTickChart;
		}
		return false;
	}


	public void addDataSet(String s, double[] x) {}

	public void addDataSet(String s, double[] x, double[] y) {}

	public void addDataSet(String s, double[] x, double[] hi, double[] lo, double[] close) {}

	public void addDataSet(String s, double[] x, String[] dataLabels) {}

	public void addDataSet(String s, double[] x, double[] y, String[] labels) {}

	public void addDataset(Dataset d) {}

	public void deleteDataSet(String s) {}

	public void deleteDataSet(Dataset d) {}

	public boolean includesDataset(Dataset d) {
		return true;
	}

	public int getNumDatasets() {
		return 0;
	}

	public LegendInterface getLegend() {
		return legend;
	}

	public void setLegend(LegendInterface l) {
		legend = l;
	}
	public boolean isLegendVisible() {
		return legendVisible;
	}

	public void setLegendVisible(boolean v) {
		legendVisible = v;
	}

	public void setYAxis(AxisInterface a) { }

	/**
	 * Slot 0 holds xd; slot 1 stays null.
	 */
	public Dataset[] getDatasets() {
		Dataset[] d = new Dataset[2];
		d[0] = xd;// won't use data[1]..
		return d;
	}

	public Dataset getDataset(String name) {
		return xd;
	}

	public int GetWindowCount() {
		if (PltAreas != null) {
			return PltAreas.size();
		}
		else {
			return 0;
		}
	}

	/**
	 * Linear scan of window handles in PltAreas.
	 */
	public boolean WindowExists(int Handle) {
		int i;
		for (i = 0; i < PltAreas.size() && Handle != ((TA_windows) PltAreas.elementAt(i)).getHandle(); i++)
			;
		if (i == PltAreas.size()) {
			return false;
		}
		else {
			return true;
		}
	}
}
