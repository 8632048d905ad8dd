package tormedor.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.StringTokenizer;

import tormedor.utility.GifMaker;

/**
 * Provides the User Interface by extending the Panel class.
 * <br> Handles the Drawing on <b>image</b> by <b>double buffering</b>.
 * <br> The paint() method gets the Size of the Panel and  Creates an Image of the same size.
 * This image is used for double buffering and sent to Graphics Object of a Window.
 *
 */

public class TAControl extends Panel {

	/**
	 * Chart model that every delegating method below forwards to. It is transient and rebuilt by
	 * initialize() after deserialization. Most wrappers dereference it without a null check, so
	 * initialize() must run before they are called.
	 */
	public transient TechnicalChart PriceChart;
	/**
	 * Mouse and keyboard handler created in initialize(). Methods that guard against null return
	 * Integer.MAX_VALUE, Double.MAX_VALUE, false or null instead of calling it.
	 */
	protected transient TA_events EV;

	/**
	 * The Image on which all the objects are drawn.
	 */
	public transient Image offScreenImage;
	/**
	 * Dimension of the Image.
	 */
	protected transient Dimension offScreenSize;
	/**
	 *  The Graphics Object that actually draws the objects on <b>offScreenImage.</b>
	 */
	protected transient Graphics offScreenGraphics;
	/**
	 *  Image used for display of Selection Sensors on an Object..
	 */
	protected transient Image Img;

	/**
	 * Created by reflection in initialize(). It stays null if the class cannot be loaded, and the
	 * indicator methods below dereference it without checking.
	 */
	protected transient TA_indicatorCalculator indicatorMaster;
	protected transient DataManager dataManager;

	protected int timeOffset;


	private boolean windowOnTop = true;

	public Color volumeUpColor = Color.green;
	public Color volumeDownColor = Color.red;

	public Color indicatorUpColor = Color.green;
	public Color indicatorDownColor = Color.red;


    /**
     * Field default only. initialize() always asks for ADVANCEDINDICATORCALC and does not read
     * this field.
     */
    public int indicatorCalculatorType = ADVANCEDINDICATORCALC;

    // various types of indicator calculator.
    public static int ADVANCEDINDICATORCALC = 1;
    public static int BASICINDICATORCALC = 2;

    public final static int LEFT = 1;
    public final static int CENTER = 2;
    public final static int RIGHT = 3;


   /**
    * Various types of plot styles
    */
    public final static int OHLC = 0;
    public final static int CANDLESTICKS = 2;
    public final static int LINE = 1;
    public final static int MOUNTAIN= 3;
  /**
	 * Various types of cursors available
	 */
    public final static int POINTER = 0;
    public final static int AFORK = 8;
    public final static int FARCS = 4;
    public final static int TRENDLINE = 1;
    public final static int VERTLINE = 2;
    public final static int HORIZLINE = 3;
    public final static int CYCLELINES = 7;
    public final static int TEXT = 6;
    public final static int FANLINE = 5;
    public final static int ZOOM = 9;
    public final static int SUPPORTHORIZONTAL = 13;
    public final static int SUPPORTVERTICAL = 14;
    public final static int RETRACEMENTLINE = 15;

    /**
     * Number of x-axis points left visible after applyCompression. For example, 500 points with
     * the default of 200 gives start index 300 and end index 500.
     */
    private int nDefaultNoOfPointsToDisplay = 200;

     /**
     *  Default Constructor.
     */


	TAControl()
	{

	}

    /**
     * No range check. A value of zero or less makes applyCompression start the view at the axis
     * length or beyond it.
     */
    public void setDefaultNoOfPointsToDisplay(int nPoints)
    {
        nDefaultNoOfPointsToDisplay = nPoints;
    }
     /**
     * Provides access to the Events Handler of the chart.
     */

    public TA_events getEventsHandler(){
		return EV;
	}
   /**
    * Returns a reference to the appropriate indicator calculator, or null if it cannot be created.
    */
   protected TA_indicatorCalculator getIndicatorCalculator(int type, TechnicalChart c)
   {

       // Any type other than ADVANCEDINDICATORCALC, including unknown values, selects the basic
       // calculator.
       String className;
       if(type == ADVANCEDINDICATORCALC)
           className = "tormedor.chart.TA_indicatorCalculatorAdvanced";
       else
           className = "tormedor.chart.TA_indicatorCalculatorBasic";

       // Every failure, including a missing class or a class that does not implement
       // TA_indicatorCalculator (ClassCastException), ends in a null return and no exception
       // reaches the caller.
       try
       {

          TA_indicatorCalculator tcalc =
              (TA_indicatorCalculator)Class.forName(className).newInstance();
          // The chart must be attached before the calculator is handed out, because it resolves
          // graph handles through this chart.
          tcalc.setTechnicalChart(c);

          return tcalc;

       }
       catch(SecurityException sE)
       {
           return null;
       }
       catch(ClassNotFoundException cE)
       {
           return null;
       }
       catch(InstantiationException iE)
       {
           return null;
       }
       catch(IllegalAccessException aE)
       {
           return null;
       }
       catch(Exception tE)
       {
          return null;
       }

   }

	 /**
	 * Used to <b>initialise</b> any default object required for the class.
	 * <br> Initialises the <b> PriceChart </b> object of <b> TechnicalChart </b> Class.
	 * <br> Creates the <b> EV </b> instance Object of <b> TA_events </b> Class
	 */

    public void initialize() {

		// Order matters here. The events handler and the calculator are both built around this
		// chart instance, so the chart must exist first.
		PriceChart = new TechnicalChart("New Chart");
		PriceChart.setUseDisplayList(true);
		EV = new TA_events(PriceChart,Color.blue);
	    // The result may be null, which is not checked here.
	    indicatorMaster = getIndicatorCalculator(ADVANCEDINDICATORCALC,PriceChart);

		// Registering the listeners again, as readObject does through this method, is only
		// harmless on a freshly deserialized panel. Calling initialize() twice on a live panel
		// adds EV objects twice.
		addMouseListener(EV);
		addMouseMotionListener(EV);
		addKeyListener(EV);

	}

    public void setDataManager(DataManager dataManager)
    {
        this.dataManager = dataManager;

    }

	   /**
	 * Used to change the Title of the Chart.
	 */
	public void setChartTitle(String name) {

		if(PriceChart != null)
		PriceChart.setChartTitle(name);

	}
   /**
	 * Used to Display the Title of the Chart.
	 */
	public String getChartTitle() {

		if(PriceChart != null)
		return PriceChart.getChartTitle();
		else
		return null;

	}
   /**
   * To set the alignment of the Title of the chart.
   */
	public void setTitleAlignment(int  alignment) {

		if(PriceChart != null)
		PriceChart.setTitleAlignment(alignment);

	}
   /**
	 *  To set the Font of the Title of the Chart.
	 */
	public void setTitleFont(String fontname, int size, int type) {

		if(PriceChart != null)
		PriceChart.setTitleFont(fontname, size, type);

	}
   /**
	 * To ser the ForeGround and BackGround of the Title of the chart Display.
	 */
	public void setTitleColor(Color bg,Color fg) {

		if(PriceChart != null)
		PriceChart.setTitleColor(bg,fg);

	}
  /**
	 * Used to Display the values on the window for any selected point.
	 */
	public void setDisplayValues(boolean On) {

		if(EV != null)
		EV.setDisplayValueMode(On);

	}
   /**
	 * Used to Set the BackGround Image of the Chart.
	 */
	public void setBackgroundImage(String imgFile) {

		// No null guard, unlike the title setters above. Calling this before initialize() throws
		// NullPointerException.
		PriceChart.setBackgroundImage(imgFile);

	}
   /**
	 * Used to change the name of the graph.
	 */
	public void changeGraphName(int handle,String str) {

		PriceChart.setGraphName(handle,str);

	}
   /**
	 * Used to display the name of the graph.
	 */
	public String getGraphName(int handle) {

		return PriceChart.getGraphName(handle);


	}
   /**
	 * Used to Set the Cross hair to make it visible.
	 */
	public void setCrossHair(boolean On) {

		EV.setCrossHair(On,this);

	}
   /**
	 * Used to Refresh the chart.
	 */
	public void refresh() {
      // Marking the chart dirty forces drawGraph to rebuild the off-screen image instead of
      // reusing the cached one.
      invalidate();
		PriceChart.redraw = true;
		repaint();

	}
   /**
    * Overrides the update() method.
    * <br> It calls the paint() function and does nothing else. It is supposed to update the Window,
    * but Chart application doesnt require any thing to be done when update is called.
    */
	public void update(Graphics g) {
		// Skipping the default clear-then-paint avoids flicker. The off-screen image covers the
		// whole panel anyway.
		paint(g);
	}
   /**
    * Overrides the paint() method. This is the main method used for drawing all the objects.
    * <b> Double Buffering </b> is used to provide faster updation.
    * Take the <tt>Available Size</tt> from getSize() and then create an <tt>offScreenImage</tt> of the same size.
    */

	public void paint(Graphics g) {


		Dimension d = getSize();
		// Nothing is drawn until initialize() has created the chart.
		if(PriceChart == null) return;
		try {
		// The 7x7 selection marker is built once, lazily, because createImage only works once the
		// peer exists, which is not yet the case in the constructor.
		if(Img == null) {
			Img = createImage(7,7);
			Graphics iG = Img.getGraphics();

			iG.setClip(0,0,7,7);
			iG.setColor(Color.lightGray);
			iG.fillRect(0,0,7,7);
			iG.setColor(Color.black);
			// drawRect covers width+1 by height+1 pixels, so 6,6 outlines exactly the 7x7 image.
			iG.drawRect(0,0,6,6);

			PriceChart.setSelectionImage(Img);
		}
		 // The buffer is recreated only when the panel size changes. offScreenSize is read only
		 // when offScreenImage is non-null, so it is safe to dereference here.
		 if ((offScreenImage == null) || (d.width != offScreenSize.width) || (d.height != offScreenSize.height)) {

			// createImage returns null while the component is not displayable. The following
			// getGraphics call would then throw, and the catch below reports it.
			offScreenImage = createImage(d.width, d.height);
			offScreenSize = d;
			offScreenGraphics = offScreenImage.getGraphics();
			PriceChart.setImage(offScreenImage);
			// A new buffer is blank, so a full redraw is forced.
			PriceChart.redraw = true;

		}

		// Resizing runs on every paint, not only when the buffer is recreated.
		PriceChart.resize(d.width,d.height);

		// The rotator needs this component (for createImage and fonts), so it is attached lazily,
		// just as in saveAsGif.
		if(PriceChart.getStringRotator() == null) {

		PriceChart.setStringRotator(new RotateString(this));

		}
		if(offScreenGraphics != null) {
			offScreenGraphics.setClip(0,0,offScreenSize.width,offScreenSize.height);
			PriceChart.drawGraph(offScreenGraphics);

		} else
		System.out.println("graphics not initialised");

		if (offScreenImage != null) {
			g.drawImage(offScreenImage,0,0,null);
		}


		}
		catch(Exception e)
		{
			// Paint errors are shown as text at the panel centre and not rethrown, so one bad draw
			// does not break the AWT paint loop.
			g.drawString("Exception :" + e.getMessage(), d.width/2,d.height/2);

		}



	}
	 	/**
	 * To set the Selection Sensors image
	 */
	public void setSelectionImage(Image I) {

		PriceChart.setSelectionImage(I);

	}
	 /**
	 * To make the Graph Splitters visible.
	 */
	public void setSplitterVisible(boolean visible) {

		PriceChart.setSplitterVisible(visible);

	}
	   /**
	 * Used to set the title Line for printing.
	 */
	public void setPrintTitle(int htOfSeperator,boolean On) {

		PriceChart.setPrintTitle(this,htOfSeperator,On);

	}
	   /**
	 * To set the Image.
	 */
	public void setImage(Image I) {

		PriceChart.setImage(I);

	}
	   /**
	 * To set BackGround Color, refers to the BackGround of the GraphPlot Area.
	 */
	public void setBackGroundColor(Color clr) {

		if(PriceChart == null) return;
		// Colour changes apply to the Gc of the chart background. Nothing is repainted here; call
		// refresh() to see the change.
		Gc g = PriceChart.getBackground().getGc();
		if(g == null) return;
		g.setFillColor(clr);

	}
   /**
    * To get the BackGroundColor. If we are not able to get the BackGroundColor,
    * then default is <tt>white</tt> Color.
    */
	public Color getBackGroundColor() {

		// White is returned both when the chart does not exist and when the background has no Gc.
		if(PriceChart == null) return Color.white;
		Gc g = PriceChart.getBackground().getGc();
		if(g == null)
		return Color.white;

		return g.getFillColor();


	}
  /**
    * Used to Initialise the Functionality Tables of Study drawings.
    * <br> sets the <tt>SetfullStudyFunctionality</tt> of Class TA_events.
    */
	public void setFullStudyFunctionality(boolean On) {

        EV.setFullStudyFunctionality(On);

	}




/**
    * Used to set the <b> Cursor mode </b> to be actually used for the Study drawing ( Canvas mode ) .
    * <br> sets the cursor mode for StudyDrawing.
    *
    */
	public void setCursorMode(int Mode) {

		if(EV == null) return;
		EV.setCursorMode(Mode,this);


	}
   /**
    * To get the Cursor Mode being currently used for the study drawing.
    */
	public int getCursorMode() {

		// Integer.MAX_VALUE means no events handler, and is never a real cursor mode.
		if(EV == null) return Integer.MAX_VALUE;
		return EV.CursorMode;


	}

	/**
    * Creates a new Window And returns the Window Handle.
    *
    */
	public int createWindow(boolean Top) {
    	return PriceChart.createWindow(Top);
	}
	/**
    * To delete a Window from the Available Window Database.
    * <br> Searches for the given Window Handle, If Found then deletes it.
    */
	public void deleteWindow(int Handle) {
    	 PriceChart.deleteWindow(Handle);
	}
	/**
    * Returns the Zoom Active Status of the chart.
    */
	public boolean getZoomActive() {

    	return PriceChart.getZoomActive();

	}
    /**
    * If Zoom Active then it activates the Zoomer for the <tt> selected Window </tt> , else it will
    * not allow <tt> zooming </tt> for any <tt> Window </tt>.
    */
	public void zoomActiveWindow(boolean zoom) {

		 PriceChart.zoomActiveWindow(zoom);

	}
    /**
    * To Get the Base Window Handle of the chart object.
    */
	public int getBaseWindowHandle() {
    	return PriceChart.getBaseWindowHandle();
	}
    /**
    * Lists the Handles of all the existing Windows.
    */
	public String listWindowHandles() {
    	return PriceChart.listWindowHandles();
	}
   /**
    * Lists the Handles of Graph Objects of the Given Window.
    * <br> Returns the existing Graph objects for the selected window.
    */
	public String listGraphHandles(int Handle) {
    	return PriceChart.listGraphHandles(Handle);
	}
   /**
    * To get the top value of the Given Handle.
    */
	public double getWindowTop(int Handle) {

    	return PriceChart.getWindowTop(Handle);

	}
    /**
    * To get the bottom value of the given Window Handle.
    */
	public double getWindowBottom(int Handle) {

    	return PriceChart.getWindowBottom(Handle);

	}
    /**
    * To set the new top of the given Window Handle.
    */
	public void changeWindowTop(int Handle,double Top) {

    	 PriceChart.changeWindowTop(Handle,Top);


	}
   /**
    * To set the new bottom of the given Window Handle.
    */
	public void changeWindowBottom(int Handle,double Bottom) {

    	PriceChart.changeWindowBottom(Handle,Bottom);

	}

   /**
    * To set the current window of the chart.
    */
	public void setActiveWindow(int WindowHandle){

	 PriceChart.setActiveWindow(WindowHandle);

   	}


   /**
    * To get the current window of the chart.
    */

	public int getActiveWindow() {
		return PriceChart.getActiveWindow();
	}

	 /**
     * Get the Object from the Handle and If it is an GraphObject then Finds its Parent and return the Same.
     */
	public int getWindowHandleFromGraph(int Handle) {

		return PriceChart.getWindowHandleFromGraph(Handle);

	}
   /**
     * To set the ChartColor.
     */
    public void setWindowColor(int Handle,Color clr) {

    	 PriceChart.setWindowColor(Handle,clr);

  	}
   /**
     * To get the <tt>ChartColor</tt>.
     */

	public Color getWindowColor(int Handle) {

    	return PriceChart.getWindowColor(Handle);

	}


    // Graph Functions
   /**
     * To Add a new <tt>Security Object</tt> and get the Security Handle.
     */
	public int CreateSecurity(String Name,int WindowHandle) {
		return PriceChart.CreateSecurity(Name,WindowHandle);
	}
   /**
     * To delete the Given Security Object, If it is present.
     */
	public boolean DeleteSecurity(int Handle) {
		return PriceChart.DeleteSecurity(Handle);
	}
   /**
     * To set a new <tt>ChartType</tt> for all the Securities.
     */
	public void changeAllSecurityPlotTypes(int chartType) {

		PriceChart.changeAllSecurityPlotTypes(chartType);
		// Unlike most setters here, this one triggers a repaint itself.
		refresh();

	}

   /**
     * Use to switch between Tick Chart and non Tick chart i.e. simple chart
     */
	public void setTickChart(int handle, boolean tickOn) {

		PriceChart.setTickChart(handle,tickOn);

	}
   /**
     * To set the Colors of the Security.
     */
	public void setSecurityColor(int handle, Color up, Color dn) {

		PriceChart.setSecurityColor(handle, up, dn);

	}
   /**
     * To get the Up Color of the Security.
     */
	public Color getSecurityUpColor(int handle) {

		return PriceChart.getSecurityUpColor(handle);

	}
   /**
     * To get the Down Color of the Security.
     */
	public Color getSecurityDnColor(int handle) {

		return PriceChart.getSecurityDnColor(handle);

	}
   /**
     * To know the <tt> Extended Status </tt> of the <tt> Given Security Handle</tt>.
     */

	public boolean isExtendedSecurity(int Handle) {
		return PriceChart.isExtendedSecurity(Handle);

	}
   /**
     * To get the number of Data Points in the Graph.
     *
     */

	public int getNumOfDataPoints(int Handle) {
		return PriceChart.getNumOfDataPoints(Handle);

	}
   /**
     * To get the Index of the <tt>Date</tt> in the <tt>TA_dataset</tt> for the <tt>Graph Object</tt>.
     */
	public int getIndexForGraphByDate(int Handle, double date) {

		return PriceChart.getIndexForGraphByDate(Handle,date);

	}
   /**
     * To get the Date of the Object with the <tt>given Graph Handle</tt> and the <tt>given Index</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getDate(int Handle,int Pos) {

		return PriceChart.getDate(Handle,Pos);

	}
   /**
     * To get the Latest Date of the Object with the <tt>given Graph Handle</tt>.
     */
	public double getLatestDate(int Handle) {
		return PriceChart.getLastDate(Handle);

	}
   /**
     * To get the Open Value of the Object with the <tt>given Graph Handle</tt> and the <tt>given Index</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getOpenByIndex(int Handle,int Pos) {
		return PriceChart.getOpen(Handle,Pos);

	}
   /**
     * To get the Latest Open of the Object with the <tt>given Graph Handle</tt>.
     */
	public double getLatestOpen(int Handle) {
		return PriceChart.getLastOpen(Handle);

	}
   /**
     * To get the High value of the Object with the <tt>given Graph Handle</tt> and the <tt>given Index</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getHighByIndex(int Handle,int Pos) {
		return PriceChart.getHigh(Handle,Pos);

	}
   /**
     * To get the Latest High of the Object with the <tt>given Graph Handle</tt>.
     */
	public double getLatestHigh(int Handle) {

		return PriceChart.getLastHigh(Handle);

	}
   /**
     * To get the Low Value of the Object with the <tt>given Graph Handle</tt> and the <tt>given Index</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getLowByIndex(int Handle,int Pos) {
		return PriceChart.getLow(Handle,Pos);

	}
   /**
     * To get the Latest Low of the Object with the <tt>given Graph Handle</tt>.
     */
	public double getLatestLow(int Handle) {
		return PriceChart.getLastLow(Handle);

	}
   /**
     * To get the Current Value of the Object with the <tt>given Graph Handle</tt> and the <tt>given Index</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getCurrentByIndex(int Handle,int Pos) {
		return PriceChart.getCurrent(Handle,Pos);

	}
   /**
     * To get the Latest Current of the Object with the <tt>given Graph Handle</tt>.
     */
	public double getLatestCurrent(int Handle) {
		return PriceChart.getLastCurrent(Handle);

	}
   /**
     * To get the Volume of the Object with the <tt>given Graph Handle</tt> and the <tt>given Index</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getVolumeByIndex(int Handle,int Pos) {
		return PriceChart.getVolume(Handle,Pos);

	}
   /**
     * To get the Latest Volume of the Object with the <tt>given Graph Handle</tt>.
     */
	public double getLatestVolume(int Handle) {
		return PriceChart.getLastVolume(Handle);

	}
   /**
     * To get the NoOfTrades of the Object with the <tt>given Graph Handle</tt> and the <tt>given Index</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getNoOfTradesByIndex(int Handle,int Pos) {
		return PriceChart.getNoOfTrades(Handle,Pos);

	}
   /**
     * To get the Latest NoOfTrades of the Object with the <tt>given Graph Handle</tt>.
     */
	public double getLatestNoOfTrades(int Handle) {
		return PriceChart.getLastNoOfTrades(Handle);

	}
   /**
     * To get the TradedValue of the Object with the <tt>given Graph Handle</tt> and the <tt>given Index</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getTradedValueByIndex(int Handle,int Pos) {
		return PriceChart.getTradedValue(Handle,Pos);

	}
   /**
     * To get the Latest TradedVale of the Object with the <tt>given Graph Handle</tt>.
     */
	public double getLatestTradedValue(int Handle) {
		return PriceChart.getLastTradedValue(Handle);

	}
   /**
     * To get the OpenInterest of the Object with the <tt>given Graph Handle</tt> and the <tt>given Index</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getOpenInterestByIndex(int Handle,int Pos) {
		return PriceChart.getOpenInterest(Handle,Pos);

	}
   /**
     * To get the Latest OpenInterest of the Object with the <tt>given Graph Handle</tt>.
     */
	public double getLatestOpenInterest(int Handle) {
		return PriceChart.getLastOpenInterest(Handle);

	}
   /**
     * To get the YValue of the Object with the <tt>given Graph Handle</tt> and the <tt>given Index</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getYValueByIndex(int Handle,int Pos) {
		return PriceChart.getYValue(Handle,Pos);

	}
   /**
     * To get the YValue of the Object with the <tt>given Series Number, Graph Handle</tt> and the <tt>given Index</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getYValueByIndexForSeries(int Handle,int Pos, int whichSet) {
		return PriceChart.getYValueBySeries(Handle,Pos,whichSet);

	}
   /**
     * To get the Latest Y Value of the Object with the <tt>given Graph Handle</tt>.
     */
	public double getLatestYValue(int Handle) {
		return PriceChart.getLastYValue(Handle);

	}
   /**
     * To get the Latest YY Value of the Object with the <tt>given Series Number, Graph Handle</tt> .
     */
	public double getLatestYValueForSeries(int Handle,int whichSet) {
		return PriceChart.getLastYValueBySeries(Handle,whichSet);

	}
   /**
     * To get the Open Value of the Object with the <tt>given Graph Handle</tt> and the <tt>given Date</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getOpenByDate(int Handle,double Date) {
		return PriceChart.getOpen(Handle,Date);

	}
   /**
     * To get the High  Value of the Object with the <tt>given Graph Handle</tt> and the <tt>given Date</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getHighByDate(int Handle,double Date) {
		return PriceChart.getHigh(Handle,Date);

	}
   /**
     * To get the Low  Value of the Object with the <tt>given Graph Handle</tt> and the <tt>given Date</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getLowByDate(int Handle,double Date) {
		return PriceChart.getLow(Handle,Date);

	}
   /**
     * To get the Current  Value of the Object with the <tt>given Graph Handle</tt> and the <tt>given Date</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getCurrentByDate(int Handle,double Date) {
		return PriceChart.getCurrent(Handle,Date);

	}
   /**
     * To get the Volume Value of the Object with the <tt>given Graph Handle</tt> and the <tt>given Date</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getVolumeByDate(int Handle,double Date) {
		return PriceChart.getVolume(Handle,Date);

	}
   /**
     * To get the NoOfTrades  Value of the Object with the <tt>given Graph Handle</tt> and the <tt>given Date</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getNoOfTradesByDate(int Handle,double Date) {
		return PriceChart.getNoOfTrades(Handle,Date);

	}
   /**
     * To get the TradedVale  Value of the Object with the <tt>given Graph Handle</tt> and the <tt>given Date</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getTradedValueByDate(int Handle,double Date) {
		return PriceChart.getTradedValue(Handle,Date);

	}
   /**
     * To get the OpenInterest Value of the Object with the <tt>given Graph Handle</tt> and the <tt>given Date</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getOpenInterestByDate(int Handle,double Date) {
		return PriceChart.getOpenInterest(Handle,Date);

	}
   /**
     * To get the YValue Value of the Object with the <tt>given Graph Handle</tt> and the <tt>given Date</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getYValueByDate(int Handle,double Date) {
		return PriceChart.getYValue(Handle,Date);

	}
   /**
     * To get the YValue of the Object with the <tt>given Series Number, Graph Handle</tt> and the <tt>given Date</tt> into
     * its <tt>TA_dataset</tt>.
     */
	public double getYValueByDateForSeries(int Handle,double Date,int whichSet) {
		return PriceChart.getYValueBySeries(Handle,Date,whichSet);

	}
   /**
     * To set the <tt>Horizontal Line Color</tt> of the Graph.
     */
	public void changeHorizontalLineColorOfGraph(int Handle,Color clr) {

		PriceChart.setHorizLineColorOfGraph(Handle,clr);

	}
   /**
     * To get the <tt>Horizontal Line Color</tt> of the Graph.
     */
	public Color getHorizontalLineColorOfGraph(int Handle) {

		return PriceChart.getHorizLineColorOfGraph(Handle);

	}
   /**
     * To add a new <tt> Volume Object</tt> and get the <b> Volume Handle</b>.
     *
     */
	public int CreateVolume(String Name,int WindowHandle) {

		// Integer.MAX_VALUE from the chart means the volume could not be created, so default
		// colours are applied only on success.
		int temp = PriceChart.CreateVolume(Name,WindowHandle);

		if(temp != Integer.MAX_VALUE)

			setIndicatorColor(temp,volumeUpColor,volumeDownColor);

		return temp;

	}
   /**
     * To delete the given <b> Volume Handle</b>, if it is present.
     */
	public boolean DeleteVolume(int Handle) {

		return PriceChart.DeleteVolume(Handle);

	}
   /**
     * To add a new Date and Volume to the <tt>TA_dataset</tt> of the Volume Object.
     */
	public void addDataToVolume(int Handle,double d,double v) {

		PriceChart.addDataToVolume(Handle,d,v);

	}
   /**
     * To update the last point in the <tt>TA_dataset</tt> of the  Volume .
     */
	public void updateLastDataPointOfVolume(int Handle, double d, double v) {

		PriceChart.updateLastDataPointOfVolume(Handle, d, v);

	}
    /**
     * To add a new Date, Volume to the <tt>TA_dataset</tt> of the Volume Object with the Specified Color.
     */
	public void addDataToVolumeWithColor(int Handle, double d, double v,Color clr) {

		PriceChart.addDataToVolume(Handle, d, v, clr);

	}
   /**
     * To update the last point in the <tt>TA_dataset</tt> of the Volume Object With the Specified Color.
     */
	public void updateLastDataPointOfVolumeWithColor(int Handle, double d, double v, Color Clr) {

		PriceChart.updateLastDataPointOfVolume(Handle, d, v,Clr);

	}
   /**
    * To get the Graph Handle of the given Graph.
    */
	public int getGraphHandleByName(String name) {

		return PriceChart.getGraphHandleByName(name);

	}
   /**
    * To get the Graph Color of the given Graph.
    */
	public Color getGraphColor(int Handle) {

		return PriceChart.getGraphColor(Handle);

	}
  /**
    * To get the <tt>Color of the Series</tt> of the Object with the given <tt>Handle</tt>
    */
	public Color getIndicatorSeriesColor(int Handle,int whichSet) {

		return PriceChart.getIndicatorColorFromSeries(Handle,whichSet);

	}
   /**
    * To set the Graph Color of the given Graph.
    */
	public void changeGraphColor(int Handle,Color clr) {

    	PriceChart.setGraphColor(Handle,clr);

	}
   /**
    * To Replace the Graph Color of the given Graph.
    */
	public void replaceGraphColor(int Handle,Color oldClr, Color newClr) {

    	PriceChart.replaceGraphColor(Handle, oldClr, newClr);

	}
  /**
    * To set the <tt>Color of the Series</tt> of the Object with the given <tt>Handle</tt>
    */
	public void changeIndicatorSeriesColor(int Handle,int whichSet,Color clr) {

    	PriceChart.setIndicatorColorFromSeries(Handle,whichSet,clr);

	}
   /**
    * To Replace the <tt>Color of the Series</tt> of the Object with the given <tt>Handle</tt>
    */
	public void replaceIndicatorColorFromSeries(int Handle,int whichSet,Color oldClr, Color newClr) {

    	PriceChart.replaceIndicatorColorFromSeries(Handle,whichSet,oldClr, newClr);

	}
  /**
    * To set the <tt>ChartType </tt> of the Security with the given <tt>Handle</tt>.
    */
	public void changeSecurityChartType(int Handle,int ChartType) {

    	PriceChart.setSecurityChartType(Handle, ChartType);

	}
   /**
    * To set the <tt>Fill Color </tt> of the mountain chart Security with the given <tt>Handle</tt>.
    */
	public void setSecurityChartFillColor(int Handle,Color fC,Color lC) {

		PriceChart.setSecurityFillColor(Handle,fC,lC);

	}
   /**
    * To set the <tt>Transparent color </tt> of the mountain chart Security with the given <tt>Handle</tt>.
    */
	public void setSecurityTransparentFill(int Handle,boolean On) {

		PriceChart.setSecurityTransparentFill(Handle,On);

	}
   /**
    * To get the <tt>ChartType </tt> of the Security with the given <tt>Handle</tt>.
    */
	public int getSecurityChartType(int Handle) {

		return PriceChart.getSecurityChartType(Handle);

	}
   /**
    * To Make the <tt>Y- Axis Visible </tt> of the a Graph with the given <tt>Handle</tt>.
    */
	public void makeGraphYaxisVisible(int Handle,boolean vis,int side) {

    	PriceChart.setGraphYaxisVisible(Handle,vis,side);

	}
   /**
    * To Get the <tt> Y- Axis Visible Status</tt> of the a Graph with the given <tt>Handle</tt>.
    */
	public boolean getGraphYaxisVisible(int Handle) {

		return PriceChart.getGraphYaxisVisible(Handle);

	}
   /**
    * To set the <tt>Y- Axis Grid visible </tt> of the  Graph with the given <tt>Handle</tt>.
    */
	public void makeGraphYaxisGridVisible(int Handle,boolean vis) {

		PriceChart.setGraphYaxisGridVisible(Handle,vis);

	}
   /**
    * To set the <tt>Color of the Y- Axis </tt> of the  Graph with the given <tt>Handle</tt>.
    */
	public void setGraphYaxisColor(int Handle,Color clr) {

		PriceChart.setGraphYaxisColor(Handle,clr);

	}
    /**
    * To set the <tt>Line on Y- Axis </tt> of the  Graph with the <tt>Mode</tt>.
    */
	public void setGraphYaxisLineOn(int Handle,boolean drawLine) {

		PriceChart.setGraphYaxisLineOn(Handle,drawLine);

	}

   /**
    * To get the <tt>Color of the Y- Axis </tt> of the  Graph with the given <tt>Handle</tt>.
    */
	public Color getGraphYaxisColor(int Handle) {

		return PriceChart.getGraphYaxisColor(Handle);

	}
   /**
    * To set the <tt> Color Of the Y-Axis Grid </tt> of a Graph.
    */
	public void setGraphYaxisGridColor(int Handle,Color Clr) {
    	PriceChart.setGraphYaxisGridColor(Handle,Clr);

	}
   /**
    * To get the <tt> Color Of the Y-Axis Grid </tt> of a Graph.
    */
	public Color getGraphYaxisGridColor(int Handle) {

		return PriceChart.getGraphYaxisGridColor(Handle);

	}
   /**
    * To get the <tt> Y-Axis Grid Visiblity </tt> of a Graph with the  <tt>Given Handle </tt>
    */
	public boolean getGraphYaxisGridVisible(int Handle){

		return PriceChart.getGraphYaxisGridVisible(Handle);

	}
   /**
    * To get the <tt> Y-Axis MinimumTicks Visiblity </tt> of a Graph with the  <tt>Given Handle </tt>
    */
	public boolean getGraphYaxisMinTickVisible(int Handle){

		return PriceChart.getGraphYaxisMinTickVisible(Handle);

	}
   /**
    * To set the <tt> Y-Axis MinimumTicks Visiblity </tt> of a Graph with the <tt> Given Visible flag</tt>
    * and <tt>Graph Handle</tt>.
    */
	public void makeGraphYaxisMinTickVisible(int Handle, boolean vis){

		PriceChart.setGraphYaxisMinTickVisible(Handle, vis);

	}
   /**
    * To get the Side for the Y-Axis of a Graph with the <tt>Given Graph Handle</tt>.
    */
	public int getGraphYaxisSide(int Handle) {

		return PriceChart.getGraphYaxisSide(Handle);

	}
   /**
    * To get the <tt> LogScaling </tt> of a Graph.
    */
	public boolean isGraphLogscaling(int Handle) {

    	return PriceChart.getGraphLogscaling(Handle);

	}
   /**
    * To set the <tt> LogScaling </tt> of a Graph.
    */
	public void setGraphLogscaling(int Handle,boolean logScaling) {

        PriceChart.setGraphLogscaling(Handle,logScaling);

	}
   /**
    * To Re-Scale all the Graphs.
    */
	public void rescaleAllGraphs() {

    	PriceChart.rescaleAllGraphs();

	}
   /**
   * To set Font for the Y-Axis
   */
  public void setYaxisFont(String fontName, int ptSize, int fontStyle)
     {
             // The Font constructor never returns null, so the check always passes. Note the
             // argument order: the style comes before the size.
             Font f = new Font(fontName, fontStyle, ptSize);

             if ( f != null)
                PriceChart.setYaxisFont(f);

      }

  /**
  * Get name of the Y-Axis font
  */

  public String getYaxisFontName()
  {
     Font f;

     // Integer.MAX_VALUE (for style and size) or null (for name) means no y-axis font is set.
     if((f = PriceChart.getYaxisFont()) == null)
         return null;
     else
         return f.getName();
  }

  /**
  * Get style of the Y-Axis font
  */

  public int getYaxisFontStyle()
   {
       Font f;
       if((f = PriceChart.getYaxisFont()) == null)
           return Integer.MAX_VALUE;
       else
           return f.getStyle();
   }

   /**
   * Get size of the Y-Axis font
   */


   public int getYaxisFontSize()
   {
       Font f;
       if((f = PriceChart.getYaxisFont()) == null)
           return Integer.MAX_VALUE;
       else
          return f.getSize();
   }


    /**
     * Retuuns the Space on to the Right side of Xaxis in Pixels
     */

    public int getRightSpaceOnXaxis()
    {
        return PriceChart.getRightSpaceOnXaxis();
    }
    /**
     * Set the Space on to the Right side of Xaxis in Pixels
     */

    public void setRightSpaceOnXaxis(int rSpaceInPixels)
    {
        PriceChart.setRightSpaceOnXaxis(rSpaceInPixels);
    }

    /**
    * Set font of the X-Axis
    */

  public void setXaxisFont(String fontName, int ptSize, int fontStyle)
     {
             // Same argument reordering as setYaxisFont: ptSize goes into the Font size slot,
             // fontStyle into the style slot.
             Font f = new Font(fontName, fontStyle, ptSize);

             if ( f != null)
                PriceChart.setXaxisFont(f);

      }


/**
* Get Name of the X-Axis font
*/

public String getXaxisFontName()
 {
     Font f;

     // Assumes the x-axis always exists. Only a missing label font is treated as "none".
     if((f = PriceChart.getXaxis().getLabelFont()) == null)
         return null;

     else
   return f.getName();
 }



/**
* Get Style of the X-Axis font
*/

public int getXaxisFontStyle()
 {
     Font f;
     if((f = PriceChart.getXaxis().getLabelFont()) == null)
         return Integer.MAX_VALUE;
     else
      return f.getStyle();
 }


 /**
 * Get size of the X-Axis font
 */

public int getXaxisFontSize()
{
     Font f;
     if((f = PriceChart.getXaxis().getLabelFont()) == null)
         return Integer.MAX_VALUE;
     else
    return f.getSize();
}


    /**
   * Box the Chart Plot area
   */

public void boxPlotarea(boolean On, Color lineColor)
{
  PriceChart.boxPlotarea(On,lineColor);

}

  /**
   * To set the<tt>  Zoom-In factor</tt> for the left and right sides.
   */
  public void setZoomInFactor(int leftFactor, int rightFactor)
  {
      PriceChart.setZoomInFactor(leftFactor,rightFactor);
  }
  /**
   * To set the<tt>  Zoom-Out factor</tt> for the left and right sides.
   */
  public void setZoomOutFactor(int leftFactor, int rightFactor)
    {
        PriceChart.setZoomOutFactor(leftFactor,rightFactor);
    }

   /**
    *  Get left Zoom-in factor of the chart
    */

   public int getLeftZoomInFactor(){

       return  PriceChart.getLeftZoomInFactor();
   }
   /**
    *  Get right Zoom-in factor of the chart
    */
   public int getRightZoomInFactor(){

       return  PriceChart.getRightZoomInFactor();
   }
   /**
    *  Get left Zoom out factor of the chart
    */

   public int getLeftZoomOutFactor(){

       return  PriceChart.getLeftZoomOutFactor();
   }
   /**
    *  Get right Zoom out  factor of the chart
    */

   public int getRightZoomOutFactor(){

       return  PriceChart.getRightZoomOutFactor();
   }
/**
 * Increase the duration of time on Xaxis
 *
 */

public void ZoomIn()
{

 PriceChart.ZoomIn();
}
 /**
 * Reduce Duration of time on Xaxis.
 *
 */
public void ZoomOut()
{

  PriceChart.ZoomOut();
}
  /**
 * returns the Xaxis Visibility.
 */
public boolean isXAxisVisible()
{

    return PriceChart.isXAxisVisible();
}
  /**
 * Sets the  Xaxis Visibility.
 */
public void setXAxisVisible(boolean vis)
{

  PriceChart.setXAxisVisible(vis);
}

 /**
* To get the Xaxis Grid Visible property of the chart.
*/
  public boolean getXaxisGridVisible()
   {
       return PriceChart.getXaxisGridVisible();
   }


  /**
* Set the Xaxis Grid Visible property of the chart.
*/
 public void setXaxisGridVisible(boolean vis)
  {
      PriceChart.setXaxisGridVisible(vis);
 }


   /**
 * Change the no of grids on the x-axis.
 */

	public void changeXaxisNumOfGrids(int n) {

	  PriceChart.setXaxisNumOfGrids(n);

	}

	  /**
 * Get the no of grids on the x-axis.
 */

	public int getXaxisNumOfGrids() {

	  return PriceChart.getXaxisNumOfGrids();

	}

	/**
 * To Set the font color of x-axis tick labels
 */

    public void setXaxisColor(Color clr)
         {
        	PriceChart.setXaxisColor(clr);

       }

           /**
 * To Get the font color x-axis tick labels
 */

    public Color getXaxisColor()
         {
        	return(PriceChart.getXaxisColor());

       }



 /**
 * change the no of labels of the x-axis.
 */

	public void changeXaxisNumOfLabels(int n) {

	  PriceChart.setXaxisNumOfLabels(n);

	}
 /**
 * Get the no of labels of the x-axis.
 */

	public int getXaxisNumOfLabels() {

	  return PriceChart.getXaxisNumOfLabels();

	}
 /**
 * Change the color of the Grids on x-axis.
 */

	public void changeXaxisGridColor(Color c) {

	  PriceChart.setXaxisGridColor(c);

	}
 /**
 * Get the color of the Grids on x-axis.
 */

	public Color getXaxisGridColor() {

	  return PriceChart.getXaxisGridColor();

	}

   /**
 * Set the Tick marks Visible or not on the x-axis
  */

	public void setXaxisMinTickVis(boolean v) {

	  PriceChart.setXaxisMinTickVis(v);

	}
/**
 * Check the Tick marks Visibility on the x-axis
 */

	public boolean isXaxisMinTickVis() {

	  return PriceChart.getXaxisMinTickVis();

	}


	   /**
 * Check whether the Tick marks length is visually scaled or not on the x-axis
 */

	public boolean isXaxisTickScaling() {

	  return PriceChart.isXaxisTickScaling();

	}
	 /**
 * Set the Tick marks length is visually scaled or not on the x-axis
 */

	public void setXaxisTickScaling(boolean v) {

	  PriceChart.setXaxisTickScaling(v);

	}

 /**
 * Check whether the X-Axis  is auto scaled or not
 */

	public boolean isXaxisAutoScale() {

	  return PriceChart.getXaxisAutoScale();

	}


	 /**
 * Set the X-Axis Auto Scale Visible or not
 */

	public void setXaxisAutoScale(boolean v) {

	  PriceChart.setXaxisAutoScale(v);

	}


   /**
    * Clears the Entire Data associated with the xaxis and
    * with any Graph Object.
	*
    */

	public void clearXaxisData() {

       PriceChart.clearXaxisData();


	}

	/**
	*  Returns the number of data Points in the xaxis
	*/

	public int getNumberOfXaxisPoints(){

		return PriceChart.getNumberOfXaxisPoints();
	}

	   /**
 * Get the Start Date of Displayed Data.
 */

     public double getStartDate() {

	    return PriceChart.getStartDate();

	}

	/**
 * Get the StartIndex of Displayed Data.
 */

     public int getStartIndex() {

	    return PriceChart.getStartIndex();

	}

      /**
 * Set the new Start Date to zoom the Displayed Data.
 */

 public void newStartDate(double Date) {

	  PriceChart.setStartDate(Date);

	}

   /**
 * Set the new Start Date Index to zoom the Displayed Data.
 */

 public void newStartDateByIndex(int i) {

	  // Overloaded setter: an int argument selects by x-axis index, a double argument selects by
	  // date.
	  PriceChart.setStartDate(i);

	}
   /**
 * Set the End Date Index to zoom the Displayed Data.
 */

 public void newEndDate(double Date) {

	  PriceChart.setEndDate(Date);

	}
   /**
 * Set the new End Date Index to zoom the Displayed Data.
 */

 public void newEndDateByIndex(int i) {

	  PriceChart.setEndDate(i);

	}


    /**
 * Gets the End Date Index of the Displayed Data.
 */
	public double getEndDate() {

	  return PriceChart.getEndDate();

	}

     /**
 * Gets the End Index Index of the Displayed Data.
 */
	public int getEndIndex() {

	  return PriceChart.getEndIndex();

	}
     /**
     * returns first Date in the xaxis
	*/

    public double getFirstDate() {

	   return PriceChart.getFirstDate();

	}

	   /**
     * returns last Date in the xaxis
	*/

    public double getLastDate() {

	   return PriceChart.getLastDate();

	}
 // MISC. FUNCTIONS. See Implementation in Events class for More.

   /**
    * Used to set the Highlight mode on selection of any Object.
    */
 public void setHighlight(boolean onoff) {

 	if(EV == null) return;
    	EV.setHighlight(onoff);

 }
   /**
    * Used to set the Highlight color on Highlight mode.
    */
 public void setHighlightColor(Color clr) {

 	if(EV == null) return;
 	EV.setHighlightColor(clr);

 }
   /**
    * Used to get the Handle of the Highlighted Graph Object.
    */
 public int getHighlightedGraph() {

 	Object O;

 	if(EV == null ) return Integer.MAX_VALUE;
 	// The handler may have no highlighted object. MAX_VALUE is the "no graph" handle throughout
 	// this class.
 	if((O = EV.getHighlightedObject()) == null) return Integer.MAX_VALUE;

 	return PriceChart.getGraphHandleFromObject(O);

 }
   /**
    * Used to unselect any Selected Object.
    */
 public void unselectObject() {

    	PriceChart.unselectChart();

 }
   /**
    * To get the MouseX Position.
    */

	public int getMouseX() {
		if(EV == null) return Integer.MAX_VALUE;
		return EV.getMoveX();

	}
	/**
    * To get the MouseY Position.
    */

	public int getMouseY() {

		if(EV == null) return Integer.MAX_VALUE;
   		return EV.getMoveY();

	}
	   /**
    * To get the Current Y-Value at the point where the mouse is currently over.
    */
	public double getCurrentY() {

		return EV.getCurrentYValue();

    	}

	   /**
    * To get the Current Date at the point where the mouse is currently over.
    */

	public double getMouseOverDate() {

		double dt;

		if(EV == null) return Double.MAX_VALUE;
    		if(PriceChart == null) return Double.MAX_VALUE;
		// Double.MAX_VALUE from the handler means the mouse is not over a date. It is passed on
		// unconverted so callers can test for it.
		if((dt = EV.getMoveDate()) == Double.MAX_VALUE) return dt;

		// The handler works in internal "Jdate" form; callers get the chart's external date form.
		return PriceChart.ConvertJdateToDate(dt);

	}


	   /**
    * To get the Handle of the Graph Object on which the Mouse is currently over.
    */

	public int getMouseOverGraphHandle() {

		Object Obj;

		if(EV == null) return Integer.MAX_VALUE;
    	if(PriceChart == null) return Integer.MAX_VALUE;
		if((Obj = EV.getMoveGraphObject()) == null) return Integer.MAX_VALUE;

		return PriceChart.getGraphHandleFromObject(Obj);

	}



    /**
    * To Check whether the current positon of the Mouse is over a Study Object.
    */
	public boolean isMouseOverStudyHandle() {

		if(EV == null || PriceChart == null) return false;
		if(EV.getMoveStudyObject() != null) return true;
		return false;

	}

     /**
    * To Check whether the current positon of the Mouse is over the Title of a Graph Object.
    */
	public boolean isMouseOverGraphTitle() {

		if(EV == null || PriceChart == null) return false;
		return EV.isOnGraphTitle();

	}
	   /**
    * To find the Handle of the last touched GraphObject by mouse over the Title Text
    */

	public int getLastTouchedGraphHandleOnTitle() {

		if(EV == null) return Integer.MAX_VALUE;
		TA_graphobject g;
		if(( g = EV.getLastTouchedGraphOnTitle()) == null) return Integer.MAX_VALUE;
		return g.getHandle();

	}
   /**
    * Get the handle of the Selected Graph Object from the Selection Sensor.
    */

	public int getSelectedGraphHandle() {

		Object O;

		if((O = PriceChart.getSelectedObject()) == null) return Integer.MAX_VALUE;

		return PriceChart.getGraphHandleFromObject(O);


	}

	public void deleteGraph(int Handle)
	{
		PriceChart.deleteGraph(Handle);
		// Sensors refer to graph objects, so they are rebuilt after deletion to drop references to
		// the removed graph.
		EV.initializeAllSensors();
	}


	public void clearDataPointsFromGraph(int handle)
	{
		PriceChart.clearDataPointsFromGraph(handle);
	}

 	private void writeObject(ObjectOutputStream s) throws ClassNotFoundException,IOException {

		s.defaultWriteObject();

	}
	/**
	 * Only the non-transient fields (colours, offsets, flags) are restored. Everything transient
	 * is rebuilt from scratch, so charts, datasets and studies do not survive serialization.
	 */
	private void readObject(ObjectInputStream s) throws ClassNotFoundException,IOException {

		s.defaultReadObject();
		initialize();

	}


 public void setStudyDefaultColor(Color clr) {

 	EV.setStudyDefaultColor(clr);

 }

 public void createParallelLine() {

 	PriceChart.createParallelLine();

 }

public String getStudyDisplayString(int type) {

 	Object Obj;

 	// Type 1 reports the selected study. Any other value reports the study under the mouse.
 	if(type == 1) {
		if(PriceChart.Sel == null) return null;
 		Obj = PriceChart.Sel;
 	}
 	else {
	if(EV == null) return null;
 	if((Obj = EV.getMoveStudyObject()) == null) return null;
 	}

 	return PriceChart.getStudyDisplayString(Obj);

}

public boolean isStudySelected(){

 	if(PriceChart.Sel == null) return false;

 	if((PriceChart.Sel.GetSelectedObject()) instanceof TA_linestudies)
 		return true;
 	else return false;

 }

public boolean isTextSelected() {

 	if(PriceChart.Sel == null) return false;

 	if((PriceChart.Sel.GetSelectedObject()) instanceof TA_textobject)
 		return true;
 	else return false;

 }

 public void setSelectedTextFont(String fontName,int ptSize,String type, Color foreColor) {

 	TA_textobject O;

 	if(PriceChart.Sel == null) return;

 	if((PriceChart.Sel.GetSelectedObject()) instanceof TA_textobject) {

 		O = (TA_textobject) PriceChart.Sel.GetSelectedObject();
 		O.setFont(fontName,ptSize,type);
 		O.setForegroundColor(foreColor);

 	}


 }

 public String getSelectedTextFont() {

 	TA_textobject O;

 	if(PriceChart.Sel == null) return "";

 	if((PriceChart.Sel.GetSelectedObject()) instanceof TA_textobject) {

 		O = (TA_textobject) PriceChart.Sel.GetSelectedObject();
 		return O.getFontName();

 	}
 	return "";

 }

 public int getSelectedTextPointSize() {

 	TA_textobject O;

 	if(PriceChart.Sel == null) return Integer.MAX_VALUE;

 	if((PriceChart.Sel.GetSelectedObject()) instanceof TA_textobject) {

 		O = (TA_textobject) PriceChart.Sel.GetSelectedObject();
 		return O.getPointSize();

 	}
 	return Integer.MAX_VALUE;

 }

 public String getSelectedTextType() {

 	TA_textobject O;

 	if(PriceChart.Sel == null) return "";

 	if((PriceChart.Sel.GetSelectedObject()) instanceof TA_textobject) {

 		O = (TA_textobject) PriceChart.Sel.GetSelectedObject();
 		return O.getFontStyle();

 	}
 	return "";

 }

 public Color getSelectedTextForeground() {

 	TA_textobject O;

 	if(PriceChart.Sel == null) return Color.white;

 	if((PriceChart.Sel.GetSelectedObject()) instanceof TA_textobject) {

 		O = (TA_textobject) PriceChart.Sel.GetSelectedObject();
 		return O.getForegroundColor();

 	}
 	return Color.white;

 }

 public Color getSelectedTextBackground() {

 	TA_textobject O;

 	if(PriceChart.Sel == null) return Color.white;

 	if((PriceChart.Sel.GetSelectedObject()) instanceof TA_textobject) {

 		O = (TA_textobject) PriceChart.Sel.GetSelectedObject();
 		return O.getBackgroundColor();

 	}
 	return Color.white;

 }

 public void setSelectedText(String text) {

 	TA_textobject O;

 	if(PriceChart.Sel == null) return;

 	if((PriceChart.Sel.GetSelectedObject()) instanceof TA_textobject) {

 		O = (TA_textobject) PriceChart.Sel.GetSelectedObject();
 		// Integer.MAX_VALUE for x and y is passed so the text changes without moving the object.
 		O.putText(text,Integer.MAX_VALUE,Integer.MAX_VALUE,PriceChart.xd);

 	}

 }

 public String getSelectedText() {

 	TA_textobject O;

 	if(PriceChart.Sel == null) return "";

 	if((PriceChart.Sel.GetSelectedObject()) instanceof TA_textobject) {

 		O = (TA_textobject) PriceChart.Sel.GetSelectedObject();
 		return O.getText();

 	}
 	return "";

 }

 public void setTextDialog(boolean On) {

 	EV.setTextDialog(On);

 }

 public void setSelectedTextOwner(String str) {

 	TA_textobject O;

 	if(PriceChart.Sel == null) return;

 	if((PriceChart.Sel.GetSelectedObject()) instanceof TA_textobject) {

 		O = (TA_textobject) PriceChart.Sel.GetSelectedObject();
 		O.setOwner(str);

 	}

 }

 public String getSelectedTextOwner() {

 	TA_textobject O;

 	if(PriceChart.Sel == null) return "";

 	if((PriceChart.Sel.GetSelectedObject()) instanceof TA_textobject) {

 		O = (TA_textobject) PriceChart.Sel.GetSelectedObject();
 		return O.getOwner();

 	}
 	return "";

 }

 public String createText(String text,String fontName,int ptSize,String type,Color fgColor,Color bgColor,int x, int y) {

 	 // Creates a TA_textobject at the given position on the last touched graph and returns its handle as "graph.study".

 	TA_graphobject g;

 	// The text is placed on the graph last touched by the mouse. With no such graph nothing is
 	// created and "" is returned.
 	if((g = EV.getLastTouchedGraph()) == null) return "";

 	// ObjectHandle is a chart-wide counter, so study handles are unique across graphs and never
 	// reused.
 	TA_textobject t = new TA_textobject(text,PriceChart.ObjectHandle++,g,PriceChart);

 	t.setFont(fontName,ptSize,type);
 	t.setForegroundColor(fgColor);
 	t.setBackgroundColor(bgColor);
 	t.putText(text,x,y,PriceChart.xd);
 	g.addStudyObj(t);

 	// Study handles are returned as "graphHandle.studyHandle", for example "3.17". studyToString,
 	// deleteStudy and the study owner methods parse this form.
 	return (new StringBuilder(String.valueOf(g.getHandle())).append(".").append(t.getHandle()).toString());

 }
 /**
  * Creates a Line study
  * @param handle of th egraph on which study is drawn.
  * @param desc name of study.
  * @param stDate startDate of line.
  * @param stYpos starting Y value level.
  * @param endDate end Date.
  * @param endYpos y value level at end Date.
  * @param clr color of the line study.
  */
 public boolean createLineStudy(int handle,String desc,double stDate,double stYpos,  double endDate,double endYpos,  Color clr) {

 	TA_graphobject g;
 	int startIndex,endIndex;
 	Point p1,p2;
 	Transform dataXm;
 	double dt;

 	if((g = (TA_graphobject)  PriceChart.FindGraph(handle)) == null) return false;

 	// The trendline takes a handle from the counter before any validation, so a failed call still
 	// uses up a handle.
 	TA_trendline l = new TA_trendline(desc,PriceChart.ObjectHandle++,g,PriceChart);

 	// Dates are converted to internal Jdate form before the x-axis search. Both ends must be exact
 	// axis points, or bSearch returns MAX_VALUE and the method returns false.
 	dt = PriceChart.ConvertDateToJdate(stDate);
 	if((startIndex = PriceChart.xd.bSearch(dt)) == Integer.MAX_VALUE) return false;

 	dt = PriceChart.ConvertDateToJdate(endDate);
 	if((endIndex = PriceChart.xd.bSearch(dt)) == Integer.MAX_VALUE) return false;

 	if ((dataXm=g.getDataXm())==null) return false;

 	p1 = dataXm.point(startIndex,stYpos);
 	p2 = dataXm.point(endIndex,endYpos);

 	// The transform counts y upward from the bottom of the plot, while the study points use screen
 	// coordinates. For example, with gHeight 400 a transformed y of 100 becomes 300.
 	p1.y = PriceChart.background.gHeight - p1.y;
 	p2.y = PriceChart.background.gHeight - p2.y;

 	l.setStartPoint(p1.x,p1.y,PriceChart.xd);
 	l.setEndPoint(p2.x,p2.y,PriceChart.xd);
 	l.setLineColor(clr);

 	g.addStudyObj(l);

 	return true;
 }

 public int getNumberOfPropertiesForSelectedStudy() {

 	return PriceChart.getNumberOfPropertiesForSelectedStudy();

 }

 public String getPromptForSelectedStudy(int Index) {

 	return PriceChart.getPromptForSelectedStudy(Index);

 }

 public String getValueForSelectedStudy(int Index) {

 	return PriceChart.getValueForSelectedStudy(Index);

 }

 public int getValueTypeForSelectedStudy(int Index) {

 	return PriceChart.getValueTypeForSelectedStudy(Index);

 }

 public String getSelectedStudyName() {

 	return PriceChart.getSelectedStudyName();

 }

 public void setValueForSelectedStudy(int Index, String Value) {

 	PriceChart.setValueForSelectedStudy(Index, Value);

 }

 public void setSelectedStudyColor(Color LineColor, Color RubberColor, Color HandleColor) {

 	PriceChart.setSelectedStudyColor(LineColor, RubberColor, HandleColor);

 }

 public void deleteAllStudiesOnGraph(int gHandle) {

 	PriceChart.deleteAllStudiesOnGraph(gHandle);

 }

 public void deleteSelectedStudy() {

  	Object O;

 	// A deleted study is recorded as last modified so getLastStudyModifiedHandle can report it.
 	if((O = PriceChart.deleteSelectedStudy()) != null)
  	EV.setLastStudyModified(O);

 }

 public Color getSelectedStudyHandleColor() {

 	return PriceChart.getSelectedStudyHandleColor();

 }

 public Color getSelectedStudyColor() {

 	return PriceChart.getSelectedStudyColor();

 }

 public String studyToStringForGraph(int handle) {

 	return PriceChart.studyToStringForGraph(handle);

 }

 public void createStudyFromStringOnGraph(String constructStr, int grpHandle) {

 	PriceChart.createStudyFromString(constructStr, grpHandle);

 }

 public String listStudyHandles(int graphHandle) {

 	return  PriceChart.listStudyHandles(graphHandle);

 }

 public boolean isStudyVisible(int graphHandle, int studyHandle) {

 	return PriceChart.isStudyVisible(graphHandle, studyHandle);

 }

 public void setStudyVisible(int graphHandle, int studyHandle, boolean vis) {

 	PriceChart.setStudyVisible(graphHandle, studyHandle, vis);

 }

 public void deleteStudy(int graphHandle, int studyHandle) {

 	PriceChart.deleteStudyFromGraph(graphHandle, studyHandle);

 }

 public void setStudyName(int graphHandle, int studyHandle, String name) {

 	PriceChart.setStudyName(graphHandle, studyHandle,  name);

 }

 public String getStudyName(int graphHandle, int studyHandle) {

 	return PriceChart.getStudyName(graphHandle,studyHandle);

 }

 public void hideGraph(int graphHandle) {

 	PriceChart.hideGraph(graphHandle);

 }

 public void showGraph(int graphHandle, int wndHandle) {

 	PriceChart.showGraph(graphHandle,wndHandle);

 }

 public boolean isGraphvisible(int graphHandle) {

 	return PriceChart.isGraphvisible(graphHandle);

 }

 public String getLastStudyModifiedHandle() {

  	Object O;
  	int handle;
  	TA_graphobject gO;
    // Returned only if the object is a text or line study. Every other path returns "".
    String Str = new String();

  	if((O = EV.getLastStudyModified()) == null) return "";
  	// Both the study and its owning graph must be known to build the "graph.study" handle.
  	if((gO = (TA_graphobject)EV.getLastStudyModifiedGraphObject()) == null) return "";

   	handle = gO.getHandle();

   	if (O instanceof TA_textobject ) {
   		Str = new StringBuilder(String.valueOf(handle)).append(".").append(((TA_textobject)O).getHandle()).toString();
   	}
   	else if (O instanceof TA_linestudies) {
   		Str = new StringBuilder(String.valueOf(handle)).append(".").append(((TA_linestudies)O).getHandle()).toString();
   	}
   	else return "";

   	return Str;

 }

 public String getLastStudyDrawnHandle() {

  	Object O;
  	int handle;
    String Str = new String();

  	if((O = EV.getLastStudyDrawn()) == null) return "";
  	// The graph is found from the study object itself, not from the events handler as in
  	// getLastStudyModifiedHandle.
  	if((handle = PriceChart.getGraphHandleFromStudyObject(O)) ==  Integer.MAX_VALUE) return "";

   	if (O instanceof TA_textobject ) {
   		Str = new StringBuilder(String.valueOf(handle)).append(".").append(((TA_textobject)O).getHandle()).toString();
   	}
   	else if (O instanceof TA_linestudies) {
   		Str = new StringBuilder(String.valueOf(handle)).append(".").append(((TA_linestudies)O).getHandle()).toString();
   	}
   	else return "";

   	return Str;

 }

 public String studyToString(String handle) {

 	int graphHandle,studyHandle;
 	Object studyObject;
 	TA_graphobject O;
 	String str;
 	StringTokenizer st;

 	if(handle == null) return "";
 	st = new StringTokenizer(handle,".");

 	// A handle without a '.' makes nextToken throw NoSuchElementException, and a non-numeric part
 	// makes parseInt throw. Both end in "".
 	try {

     graphHandle = Integer.parseInt(st.nextToken());
     studyHandle = Integer.parseInt(st.nextToken());

     // The study last modified through the mouse is served from the events handler before the
     // graph's own list is consulted.
     if((O = (TA_graphobject) EV.getLastStudyModifiedGraphObject()) != null) {

     if(O.getHandle() == graphHandle) {
       if ((studyObject = EV.getLastStudyModified()) == null) return "";

       if(studyObject instanceof TA_textobject)
         return ((TA_textobject)studyObject).toString();
       else
       if(studyObject instanceof TA_linestudies)
         return  ((TA_linestudies)studyObject).toString();
       else
         return "";

      }

     }

     if ((O = (TA_graphobject) PriceChart.FindGraph(graphHandle)) == null) return "";
     if( (str = O.studyToString(studyHandle)) == null )
         return "";
     else
       return str;

 	}
 	catch(Exception e) {
    	return "";
 	}

 }

  public String createStudyFromString(int grpHandle,String constructStr) {

 	int studyHandle;
 	TA_graphobject O;

 	if((O = (TA_graphobject) PriceChart.FindGraph(grpHandle)) == null) return "";

 	if((studyHandle = O.createStudyFromString(constructStr)) == Integer.MAX_VALUE) return "";

 	// Same "graph.study" format as createText. Integer.MAX_VALUE from the graph means the
 	// construct string was rejected.
 	return (new StringBuilder(String.valueOf(String.valueOf(grpHandle))).append(".").append(String.valueOf(studyHandle))).toString();

 }

 public String getSelectedStudyHandle() {

 	int sHandle;
 	int gHandle;

 	if((sHandle = PriceChart.getSelectedStudyHandle()) == Integer.MAX_VALUE) return "";

 	// Sel is read without a null check. It is reached only when the chart reported a selected
 	// study handle.
 	if((gHandle = PriceChart.getGraphHandleFromStudyObject(PriceChart.Sel.GetSelectedObject())) == Integer.MAX_VALUE) return "";

 	return (new StringBuilder(String.valueOf(String.valueOf(gHandle))).append(".").append(String.valueOf(sHandle)).toString());

 }

 public void deleteStudy(String handle) {

	 int graphHandle,studyHandle;
 	  StringTokenizer st;
 	TA_graphobject O;

 	if(handle == null) return;

	st =   new StringTokenizer(handle,".");

	try {
	 graphHandle = Integer.parseInt(st.nextToken());
	 studyHandle = Integer.parseInt(st.nextToken());

	 if ((O = (TA_graphobject) PriceChart.FindGraph(graphHandle)) == null) return;

	 // The selection is cleared before deletion, so no selection sensor is left pointing at the
	 // removed study. The sensors are then rebuilt.
	 PriceChart.unselectChart();
	 O.deleteStudy(O.getStudyObjectFromHandle(studyHandle));
	 EV.initializeAllSensors();

	} catch(Exception e) { }

}

 public void setStudyOwner(String handle,String Owner) {

 	int graphHandle,studyHandle;
 	TA_graphobject O;
    StringTokenizer st;

 	if(handle == null) return;
 	st =   new StringTokenizer(handle,".");

 	try {

     graphHandle = Integer.parseInt(st.nextToken());
     studyHandle = Integer.parseInt(st.nextToken());

     if ((O = (TA_graphobject) PriceChart.FindGraph(graphHandle)) == null) return;
     O.setStudyOwner(studyHandle,Owner);

 	}
 	catch(Exception e) { }

 }

 public String getStudyOwner(String handle) {

 	int graphHandle,studyHandle;
 	TA_graphobject O;
    StringTokenizer st;

 	if(handle == null) return "";
 	st =   new StringTokenizer(handle,".");

 	try {

     graphHandle = Integer.parseInt(st.nextToken());
     studyHandle = Integer.parseInt(st.nextToken());

     if ((O = (TA_graphobject) PriceChart.FindGraph(graphHandle)) == null) return "";

     return O.getStudyOwner(studyHandle);

 	}
 	catch(Exception e) { }

 	return "";
 }



 public void createDataset(String name) {

 	dataManager.createDataset(name);

 }


 /**
  * Field mapping used by TA_datum: y4 is open, y2 high, y3 low, y close, y5 volume. Every point is
  * appended to the x-axis in order, with no duplicate check, so callers clear the axis first when
  * replacing data.
  */
 public void appendDataToXaxis(TA_dataset d) {

  double x,o,h,l,c,v;

  for(int i=0;i<d.data.size();i++) {

  	x = ((TA_datum)d.getDataElementAt(i)).getX();
  	o = ((TA_datum)d.getDataElementAt(i)).y4;
  	h = ((TA_datum)d.getDataElementAt(i)).y2;
  	l = ((TA_datum)d.getDataElementAt(i)).y3;
  	c = ((TA_datum)d.getDataElementAt(i)).y;
  	v = ((TA_datum)d.getDataElementAt(i)).y5;
  	PriceChart.addPointToXaxis(x,o,h,l,c,v);

  }

 }

 public void addEodDataPoints(String datasetName,double date, double open,double high,double low,double close,double volume, double tradedVal, double noOfTrades, double openInterest) {

 	// The argument order differs from this method's parameters: noOfTrades is passed before
 	// tradedVal.
 	dataManager.addEodDatapoints(datasetName,date,open,high,low,close,volume,noOfTrades,tradedVal,openInterest);


 }

 public void addIntradayDataPoints(String datasetName,double dateTime, double open,double high,double low,double current,double volume) {

 	dataManager.addIntraDayDatapoints(datasetName,dateTime,open,high,low,current,volume);

 }
  /**
  * Set the dataset. If the Dataset with the given name is Intraday then it will make
  * the given security a ticker Chart.
  */

public void setIntradayDataset(int Handle,String datasetName,boolean clearXaxis) {

   TA_dataset d;
   TA_security tmp;

   // 1 : intraday dataset
   if((d = dataManager.getDataset(datasetName,1)) == null) return;
   // The cast assumes the handle belongs to a TA_security. Any other graph type throws
   // ClassCastException.
   if((tmp = (TA_security) PriceChart.FindGraph(Handle)) == null)
   return;
   tmp.setDataset(d);
   tmp.setTickChart(true);

   // With clearXaxis false the dataset points are appended after the existing axis points.
   if(clearXaxis)
      PriceChart.clearXaxisData();

   appendDataToXaxis(d);

 }
 /**
  * Set the dataset, which is in compressed form, Note that it is user's responsibility to
  * to specify Compressed dataset. Error will occur if the Compressed dataset of type INTRADAY
  *  if it is attached to a Graph that is not a TA_security object.
  */

public void setCompressedDataset(int Handle,TA_dataset CompressedDataset,boolean clearXaxis) {

   TA_security tmp;

   if((tmp = (TA_security) PriceChart.FindGraph(Handle)) == null)
   return;

   tmp.setDataset(CompressedDataset);

   if(clearXaxis)
      PriceChart.clearXaxisData();

   appendDataToXaxis(CompressedDataset);

 }

 public void setEodDataset(int Handle,String datasetName,boolean clearXaxis) {

   TA_dataset d;
   TA_security tmp;

   // 2 : end of day dataset
   if((d = dataManager.getDataset(datasetName,2)) == null) return;
   if((tmp = (TA_security) PriceChart.FindGraph(Handle)) == null)
   return;
   tmp.setDataset(d);

   if(clearXaxis)
   PriceChart.clearXaxisData();

   appendDataToXaxis(d);


 }

 public void invertGraph(int graphHandle) {

 	TA_graphobject gO;
 	TA_dataset d;


 	if((gO = ( TA_graphobject) PriceChart.FindGraph(graphHandle)) == null) return;
 	// The dataset is inverted in place and nothing is redrawn. Call refresh() afterwards.
 	d = (TA_dataset)gO.getDataset();
 	d.invertData();


 }
  /**
   * Applies the compression to all the TA_security objects of the Chart. A dataset whose name ends
   * with 'I' is treated as intraday, any other as end of day. The x-axis data is cleared and
   * regenerated from the compressed datasets. A compression type of 8 turns the securities into tick charts.
   */
 public void applyCompression(int typeOfCompression,int units) {

 String datasetName;
 int i=0,nPointsToDisplay,handle;
 String compressedStr="Compressed";
 TA_graphobject gO;
 TA_dataset d;

// For every TA_security: switch the tick chart mode as required, strip the "Compressed" suffix from
// the dataset name, fetch the compressed dataset and set it on the security.

 PriceChart.firstOpen = false;
  // These flags stay in their temporary state for the whole rebuild and are restored only at the
  // end. An exception in between leaves them set.
  PriceChart.isChangeEvent = true;

for(i=0;i<PriceChart.Graphs.size();i++) {

	 // Only TA_security graphs carry price datasets. Indicators are recalculated per security
	 // below.
	 if(!((gO=(TA_graphobject)PriceChart.Graphs.elementAt(i))  instanceof  TA_security )) continue;

	 handle = gO.getHandle();
	  ((TA_security)gO).getUpColor();
	   ((TA_security)gO).getDnColor();
	  datasetName = ((TA_security)gO).getDataset().getName();

   // Compression type 8 means tick data: it turns tick mode on, and any other type turns it off.
   if(((TA_security)gO).isTickChart && typeOfCompression != DataManager.UNCOMPRESSED)
   	((TA_security)gO).setTickChart(false);
   else
     if(typeOfCompression == DataManager.UNCOMPRESSED)
      ((TA_security)gO).setTickChart(true);

     // Compressed datasets are named base + "_" + "Compressed". The extra 1 removes the
     // underscore, so "ABC_Compressed" gives "ABC". The original dataset is always recompressed,
     // never an already compressed one.
     if(datasetName.endsWith(compressedStr))
 	   datasetName = datasetName.substring(0,datasetName.length()-compressedStr.length()-1); // 1 for _

 	  // A base name ending in 'I' marks an intraday dataset (type 1). Any other name is end of day
 	  // (type 2).
 	  d=dataManager.getCompressedDataset(datasetName,datasetName.endsWith("I") ? DataManager.TICK : DataManager.EOD,typeOfCompression,units);

  if(d != null){
 		// The axis is cleared for each security that gets data, so with several securities the
 		// axis holds only the points of the last one processed.
 		PriceChart.clearXaxisData();
 	    setCompressedDataset(handle,d,false);
 		// Indicators built on this security must be recomputed against the new points.
 		indicatorMaster.reCalculateIndicator(handle);
 	}

}

 // After compression the view shows the last nDefaultNoOfPointsToDisplay points, or everything if
 // there are fewer.
 nPointsToDisplay = PriceChart.getNumberOfXaxisPoints();
 if(nPointsToDisplay > nDefaultNoOfPointsToDisplay)
   newStartDateByIndex(nPointsToDisplay - nDefaultNoOfPointsToDisplay);
 else
  newStartDateByIndex(0);
 newEndDateByIndex(nPointsToDisplay);

  refresh();

  PriceChart.isChangeEvent = false;
  PriceChart.firstOpen = true;


}

 public void calculate(int handle) {


 	TA_baseIndicator tmp;
 	// A handle that is not an indicator known to the calculator makes the indicator methods below
 	// return null, Double.MAX_VALUE or Integer.MAX_VALUE.
 	if((tmp = (TA_baseIndicator) indicatorMaster.FindGraph(handle)) == null) return;

 	tmp.add();

 }


 public void setParamValue(int index, int handle, int value) {

 	TA_baseIndicator tmp;
 	if((tmp = (TA_baseIndicator) indicatorMaster.FindGraph(handle)) == null) return;

 	tmp.setValue(index, value);

 }


 public double getParamValue(int index, int handle) {

 	TA_baseIndicator tmp;
 	if((tmp = (TA_baseIndicator) indicatorMaster.FindGraph(handle)) == null) return Double.MAX_VALUE;

 	return tmp.getValue(index);

 }

 public double getDefaultValue(int index, int handle) {

	TA_baseIndicator tmp;
 	if((tmp = (TA_baseIndicator) indicatorMaster.FindGraph(handle)) == null) return Double.MAX_VALUE;

 	return tmp.getDefaultValue(index);


 }


 public String getPrompt(int index, int handle) {

	TA_baseIndicator tmp;
 	if((tmp = (TA_baseIndicator) indicatorMaster.FindGraph(handle)) == null) return null;

 	return tmp.getPrompt(index);

 }



 public int getNoOfParams(int handle) {

 	TA_baseIndicator tmp;
 	if((tmp = (TA_baseIndicator) indicatorMaster.FindGraph(handle)) == null) return Integer.MAX_VALUE;

 	return tmp.paramList.size();

 }

  public double getMinValue(int index,int handle){

	TA_baseIndicator tmp;
 	if((tmp = (TA_baseIndicator) indicatorMaster.FindGraph(handle)) == null) return Double.MAX_VALUE;

 	return tmp.getMinValue(index);

 }

  public int getPromptType(int index,int handle){

	TA_baseIndicator tmp;
 	if((tmp = (TA_baseIndicator) indicatorMaster.FindGraph(handle)) == null) return Integer.MAX_VALUE;

 	return tmp.getType(index);

 }

  public double getMaxValue(int index,int handle){

	TA_baseIndicator tmp;
 	if((tmp = (TA_baseIndicator) indicatorMaster.FindGraph(handle)) == null) return Double.MAX_VALUE;

 	return tmp.getMaxValue(index);

 }

  public String getValueList(int index,int handle){

	TA_baseIndicator tmp;
 	if((tmp = (TA_baseIndicator) indicatorMaster.FindGraph(handle)) == null) return null;

 	return tmp.getValueList(index);

 }


 public void deleteIndicator (int indicatorHandle) {

 	indicatorMaster.deleteIndicator(indicatorHandle);

 }


 /**
  * Adds an intraday tick to the given security. With compression on, the tick either updates the
  * last data point or starts the next interval; otherwise a point is added to the x-axis.
  */

public void updateIntradayData(int securityHandle,double dateTime,double current,double volume) {

   TA_security tmp = null;
   boolean updationFlag = false;
   boolean addPoint = false;

   if((tmp = (TA_security) PriceChart.FindGraph(securityHandle)) == null)
    return;

   // The last stored point decides whether the tick updates the current interval or opens a new
   // one.
   double lastDateTime = tmp.getLastDate();
   int compressionType;

   // Integer.MAX_VALUE as the compression type means the dataset is uncompressed.
   if((compressionType = ((TA_dataset)tmp.getDataset()).getCompressionType()) != Integer.MAX_VALUE) {

   	int compressionUnits = ((TA_dataset)tmp.getDataset()).getCompressionUnits();

   	// True when the tick is not later than the last point, so the current bar is updated.
   	updationFlag = processTimeForCompression(lastDateTime,dateTime, compressionType,compressionUnits);

   	double open = tmp.getLastOpen();
   	// The running bar keeps its open and widens high and low to include the new price. For
   	// example, a bar of H 10 / L 8 with a tick of 11 becomes H 11 / L 8.
   	double high = Math.max(tmp.getLastHigh(),current);
   	double low = Math.min(tmp.getLastLow(),current);

   	if(updationFlag) {
   		double lastVolume = tmp.getLastVolume();
   		// The bar keeps its timestamp and accumulates volume. Here the current price is stored as
   		// the close.
   		tmp.updateLastDataPoint(lastDateTime, open,high, low,current,lastVolume + volume);
   	}
   	else {

   		// A new bar is stamped with the end of the next interval, not with the tick time, and
   		// opens with O=H=L=C=current. The same stamp goes onto the x-axis so both stay aligned.
   		tmp.addDataPoint(setNextIntervalLimit(lastDateTime,dateTime, compressionType,compressionUnits),current,current,current,current,volume);
   		PriceChart.addPointToXaxis(setNextIntervalLimit(lastDateTime,dateTime, compressionType,compressionUnits),current,current,current,current,volume);

   		addPoint = true;

      }

   }
   else {
       // Uncompressed ticks go to the x-axis only, with zero OHL, and are not added to the
       // security's dataset here.
       PriceChart.addPointToXaxis(dateTime,0,0,0,current,volume);
       addPoint = true;
   }

   if(addPoint) {

   // If the whole axis was visible (end - start == points - 1), the view grows to include the new
   // point. Otherwise the window slides right by one: start 10 and end 59 become 11 and 60.
   if((getEndIndex() - getStartIndex()) == getNumberOfXaxisPoints()-1 ) {
   	newEndDateByIndex(getNumberOfXaxisPoints()-1);
   }
   else {
    newStartDateByIndex(getStartIndex() + 1);
    newEndDateByIndex(getEndIndex() + 1);

   }

   }

   // Indicators are recomputed on every tick, even when only the last bar changed.
   indicatorMaster.reCalculateIndicator(tmp.getHandle());

   refresh();

 }


/**
  * Adds an end of day data point to the given security. With compression on, the point either updates
  * the last data point or starts the next interval; otherwise a point is added to the x-axis.
  */

public void updateEodData(int securityHandle,double dateTime,double open,double high,double low,double close,double volume) {

   TA_security tmp = null;
   boolean updationFlag = false;
   boolean addPoint = false;

   if((tmp = (TA_security) PriceChart.FindGraph(securityHandle)) == null)
    return;

   double lastDateTime = tmp.getLastDate();
   int compressionType;

	   if((compressionType = ((TA_dataset)tmp.getDataset()).getCompressionType()) != Integer.MAX_VALUE) {

		   int compressionUnits = ((TA_dataset)tmp.getDataset()).getCompressionUnits();

			updationFlag = processTimeForCompression(lastDateTime,dateTime, compressionType,compressionUnits);

		   	if(updationFlag) {

		   		// Merging into the current bar keeps the stored open, takes the wider high and
		   		// low, and sums volume. The incoming open is ignored.
		   		open = tmp.getLastOpen();
		   		high = Math.max(tmp.getLastHigh(),high);
		   		low = Math.min(tmp.getLastLow(),low);
		        volume =  volume + tmp.getLastVolume();

		   		tmp.updateLastDataPoint(lastDateTime, open,high, low,close,volume);
		   	}
	   	else {

	   		tmp.addDataPoint(setNextIntervalLimit(lastDateTime,dateTime, compressionType,compressionUnits),open,high,low,close,volume);
	   		PriceChart.addPointToXaxis(setNextIntervalLimit(lastDateTime,dateTime, compressionType,compressionUnits),open,high,low,close,volume);

	   		addPoint = true;

      }

	}
   else {
     // Without compression a point is added only when the security's last date differs from the
     // axis's last date. Nothing is added to the dataset here.
     if(lastDateTime != PriceChart.getLastDate())
     {
      PriceChart.addPointToXaxis(dateTime,0,0,0,close,volume);
   	  addPoint = true;
     }
   }

   if(addPoint) {

   if((getEndIndex() - getStartIndex()) == getNumberOfXaxisPoints()-1 ) {
   	newEndDateByIndex(getNumberOfXaxisPoints()-1);
   }
   else {
   	newStartDateByIndex(getStartIndex() + 1);
   	newEndDateByIndex(getEndIndex() + 1);
   }

   }

   indicatorMaster.reCalculateIndicator(tmp.getHandle());

   refresh();


}


/**
 * This method is used to Set th enext interval limt depending on the compressionType /compression units
 */
private double setNextIntervalLimit(double lastDateTime,double dateTime,int compressionType,int compressionUnits) {


      // Both calendars start at "now", so fields that set(...) leaves untouched, such as
      // milliseconds, keep the current value.
      java.util.Calendar end = java.util.Calendar.getInstance();
   	  java.util.Calendar lastTime = java.util.Calendar.getInstance();

	  // TA_xaxis months are 1-based and Calendar months 0-based, hence the -1.
	  lastTime.set(TA_xaxis.getYear(lastDateTime),TA_xaxis.getMonth(lastDateTime) - 1,TA_xaxis.getDate(lastDateTime),
       TA_xaxis.getHours(lastDateTime),TA_xaxis.getMinutes(lastDateTime),TA_xaxis.getSeconds(lastDateTime));

	  // minute and hour compression keep the time of day, the others use the date only
	  if(compressionType == DataManager.MINUTE || compressionType == DataManager.HOURLY)
       end.set(TA_xaxis.getYear(dateTime),TA_xaxis.getMonth(dateTime) - 1,TA_xaxis.getDate(dateTime),
        TA_xaxis.getHours(dateTime),TA_xaxis.getMinutes(dateTime),TA_xaxis.getSeconds(dateTime));
	  else
	   end.set(TA_xaxis.getYear(dateTime),TA_xaxis.getMonth(dateTime) - 1,TA_xaxis.getDate(dateTime),0,0,0);


  		switch(compressionType)
		{

		   case DataManager.MINUTE : // minutes

		   // Whole minutes elapsed are rounded up to the next multiple of the units. For example,
		   // last 10:00, tick 10:07, units 5: 7/5 = 1, (1+1)*5 = 10, so end = 10:00 + 10 =
		   // 10:10:00. The offset is added to the last time, not to the tick time. A units value
		   // of 0 throws ArithmeticException.
		   int minsInterval = (int)((((end.getTime().getTime() - lastTime.getTime().getTime())/(60*1000))/compressionUnits + 1)*compressionUnits);

           end.setTime(lastTime.getTime());
           end.add(java.util.Calendar.MINUTE,minsInterval);
           end.set(java.util.Calendar.SECOND, 0);

           break;

		   case DataManager.HOURLY : // hours

        	// Same rounding for hours: last 09:00, tick 10:30, units 1 gives 1 elapsed hour and an
        	// offset of 2, so end = 09:00 + 2 = 11:00:00 once minutes and seconds are zeroed.
        	int hoursInterval = (int)((((end.getTime().getTime() - lastTime.getTime().getTime())/(60*60*1000))/compressionUnits + 1)*compressionUnits);
             end.setTime(lastTime.getTime());
             end.add(java.util.Calendar.HOUR_OF_DAY,hoursInterval);
           end.set(java.util.Calendar.MINUTE, 0);
           end.set(java.util.Calendar.SECOND, 0);

           break;

		   case DataManager.DAILY : // days

		   // The last time is stepped forward by the units until it is not before the tick date,
		   // so the result is the first boundary at or after the tick. A units value of 0 or less
		   // never ends this loop, which holds for every stepping case below.
		   while(end.after(lastTime))
			lastTime.add(java.util.Calendar.DAY_OF_MONTH,compressionUnits);

		   end.setTime(lastTime.getTime());

           end.set(java.util.Calendar.HOUR_OF_DAY, 0);
           end.set(java.util.Calendar.MINUTE, 0);
           end.set(java.util.Calendar.SECOND, 0);
           break;

		   case DataManager.WEEKLY : // weeks

		   while(end.after(lastTime))
           lastTime.add(java.util.Calendar.DAY_OF_MONTH,(compressionUnits * 7));

		   end.setTime(lastTime.getTime());


           end.set(java.util.Calendar.HOUR_OF_DAY, 0);
           end.set(java.util.Calendar.MINUTE, 0);
           end.set(java.util.Calendar.SECOND, 0);
           break;

		   case DataManager.MONTHLY : // months

		    while(end.after(lastTime))
			lastTime.add(java.util.Calendar.MONTH,compressionUnits);

		   end.setTime(lastTime.getTime());

           end.set(java.util.Calendar.HOUR_OF_DAY, 0);
           end.set(java.util.Calendar.MINUTE, 0);
           end.set(java.util.Calendar.SECOND, 0);
           break;

		   case DataManager.QUARTERLY : // quarters

		   while(end.after(lastTime))
           lastTime.add(java.util.Calendar.MONTH,(compressionUnits * 3));

		   end.setTime(lastTime.getTime());


           end.set(java.util.Calendar.HOUR_OF_DAY, 0);
           end.set(java.util.Calendar.MINUTE, 0);
           end.set(java.util.Calendar.SECOND, 0);
           break;

		   case DataManager.YEARLY : // years

		   while(end.after(lastTime))
           lastTime.add(java.util.Calendar.YEAR,compressionUnits);

		   end.setTime(lastTime.getTime());


           end.set(java.util.Calendar.HOUR_OF_DAY, 0);
           end.set(java.util.Calendar.MINUTE, 0);
           end.set(java.util.Calendar.SECOND, 0);
           break;
         }

      // The result is packed as a yyyyMMddHHmmss number. For example, 12:05:09 on day 3 of month 7
      // contributes 7*1e8 + 3*1e6 + 12*1e4 + 5*1e2 + 9, added to year*1e10. Compression types 6
      // and other unlisted values fall through the switch and return the tick time unchanged (date
      // only for types above 1).
      return(((end.get(java.util.Calendar.YEAR) * 10000000000.0) +
          ((end.get(java.util.Calendar.MONTH) + 1) * 100000000.0)+
          (end.get(java.util.Calendar.DATE) * 1000000.0) +
          (end.get(java.util.Calendar.HOUR_OF_DAY) * 10000.0) +
          (end.get(java.util.Calendar.MINUTE) * 100.0) +
          (end.get(java.util.Calendar.SECOND) * 1.0)));
 }



/**
 * Returns true if the given date time does not lie after the last date time, i.e. the last point is to be updated.
 */
private boolean processTimeForCompression(double lastDateTime,double dateTime,int compressionType,int compressionUnits) {

   java.util.Calendar endTime = null;
   java.util.Calendar lastTime = java.util.Calendar.getInstance();
   java.util.Calendar currentTime = java.util.Calendar.getInstance();

     // endTime is never used. Only the last time and the tick time are compared, and the
     // compression type and units do not affect the result.
     endTime = java.util.Calendar.getInstance();
	  lastTime.set(TA_xaxis.getYear(lastDateTime),TA_xaxis.getMonth(lastDateTime) - 1,TA_xaxis.getDate(lastDateTime),
	   TA_xaxis.getHours(lastDateTime),TA_xaxis.getMinutes(lastDateTime),TA_xaxis.getSeconds(lastDateTime));

	   currentTime.set(TA_xaxis.getYear(dateTime),TA_xaxis.getMonth(dateTime) - 1,TA_xaxis.getDate(dateTime),TA_xaxis.getHours(dateTime),TA_xaxis.getMinutes(dateTime),TA_xaxis.getSeconds(dateTime));

	   // Strictly later means a new interval starts. An equal or earlier time merges into the last
	   // point.
	   if(currentTime.after(lastTime)){
		 return false;
	   }

	 return true;
}



public int getCompressionType(int handle) {

	 TA_security tmp;

	 if((tmp = (TA_security) PriceChart.FindGraph(handle)) == null) return Integer.MAX_VALUE;

	 TA_dataset d =(TA_dataset) tmp.getDataset();

	 if(d != null)
	  return(d.getCompressionType());
	 else
	 return  Integer.MAX_VALUE;


}


public int getCompressionInterval(int handle) {

	 TA_security tmp;

	 if((tmp = (TA_security) PriceChart.FindGraph(handle)) == null) return Integer.MAX_VALUE;

	 TA_dataset d =(TA_dataset) tmp.getDataset();

	 if(d != null)
	 return(d.getCompressionUnits());
	 else
	 return  Integer.MAX_VALUE;

}

public boolean isCompressionOn(int handle) {

	 TA_security tmp;

	 if((tmp = (TA_security) PriceChart.FindGraph(handle)) == null)
	 	return false;

	 TA_dataset d =(TA_dataset) tmp.getDataset();


	 // Compression counts as on only when both units and type are set (not Integer.MAX_VALUE).
	 if(d != null && d.getCompressionUnits() != Integer.MAX_VALUE && d.getCompressionType() != Integer.MAX_VALUE)
		return true;



	 return  false;

}

public int getNumberOfSeries(int handle){

	TA_baseIndicator tmp;
 	if((tmp = (TA_baseIndicator) indicatorMaster.FindGraph(handle)) == null) return Integer.MAX_VALUE;

 	return tmp.getNumOfSeries();

}

public char getTickChart(int handle) {


	TA_security tmp = null;

	 if((tmp = (TA_security) PriceChart.FindGraph(handle)) == null)
	 	return 'D';


     // 'I' marks an intraday tick chart and 'D' a daily one. A missing security also reports 'D'.
     return (tmp.isTickChart)? 'I' : 'D';



}

/**
* To get the number of Horizontal lines of an indicator.
**/

public int getNoOfHLines(int handle) {

    TA_indicator tmp;

 	// The cast assumes an indicator handle. A security handle throws ClassCastException here and
 	// in the horizontal-line methods below.
 	if((tmp = (TA_indicator) PriceChart.FindGraph(handle)) == null) return Integer.MAX_VALUE;

    if(tmp.HorizPoints == null) return 0;

    return tmp.HorizPoints.size();

}

/**
* To add a Horizontal line to the indicator.
**/
 public void addHLine(int handle,double value) {

    TA_indicator tmp;

 	if((tmp = (TA_indicator) PriceChart.FindGraph(handle)) == null) return;
    tmp.addHorizontalLine(value);

}
/**
* To Delete all  Horizontal lines on the indicator.
**/
 public void deleteHLine(int handle) {

    TA_indicator tmp;

 	if((tmp = (TA_indicator) PriceChart.FindGraph(handle)) == null || tmp.HorizPoints == null) return;
    tmp.deleteHorizontalLines();

}
 /**
 * To Delete one Horizontal line on the indicator.
 **/
 public void deleteHLine(int HLineIndex, int handle) {

    TA_indicator tmp;

 	// Only the upper bound is checked. A negative index reaches removeElementAt and throws.
 	if((tmp = (TA_indicator) PriceChart.FindGraph(handle)) == null || tmp.HorizPoints == null || HLineIndex >= tmp.HorizPoints.size() ) return;
    tmp.HorizPoints.removeElementAt(HLineIndex);

}

public double getHLine(int index, int handle){

	TA_indicator tmp;
 	if((tmp = (TA_indicator) PriceChart.FindGraph(handle)) == null) return Double.MAX_VALUE;

 	// With no horizontal lines this returns 2147483647 (Integer.MAX_VALUE as a double), not
 	// Double.MAX_VALUE as for a missing indicator. The index is not range-checked.
 	if(tmp.HorizPoints == null) return 2147483647;

 	return ((Double)tmp.HorizPoints.elementAt(index)).doubleValue();

}

public boolean isDatasetAvailable(String name,int dataType) {

	TA_dataset d ;

	if((d = dataManager.getDataset(name,dataType)) == null) return false;
	return true;

}
public void setDataFileName(String datasetName,String dataFileName,int dataType) {

 	TA_dataset d;

 	if((d = dataManager.getDataset(datasetName,dataType)) == null) return;
 	// Only the stored name changes. No file is read or written here.
 	d.dataFileName = dataFileName;

 }

 public String getDataFileName(String datasetName,int dataType) {

 	TA_dataset d;

 	if((d = dataManager.getDataset(datasetName,dataType)) == null) return null;
 	return d.getDataFileName();

 }

 public void setWindowOnTop(boolean windowOnTop) {

 	PriceChart.setWindowOnTop(windowOnTop);

 }

 public void setIndicatorColor(int handle, Color upColor, Color dnColor) {

 	TA_indicator tmp;

 	if((tmp = (TA_indicator) PriceChart.FindGraph(handle)) == null) return;

 	// Series 0 is the indicator's primary series, which is also the one CreateVolume colours.
 	tmp.setIndicatorColors(0,upColor,dnColor);

 }

public void setIndicatorColorWithSeries(int handle,int series, Color upColor, Color dnColor) {

 	TA_indicator tmp;

 	if((tmp = (TA_indicator) PriceChart.FindGraph(handle)) == null) return;

 	tmp.setIndicatorColors(series,upColor,dnColor);

 }

 public Color getIndicatorUpColor(int handle,int series) {

 	TA_indicator tmp;

 	if((tmp = (TA_indicator) PriceChart.FindGraph(handle)) == null) return null;

 	return tmp.getIndicatorUpColor(series);

 }

 public Color getIndicatorDnColor(int handle,int series) {

 	TA_indicator tmp;

 	if((tmp = (TA_indicator) PriceChart.FindGraph(handle)) == null) return null;

 	return tmp.getIndicatorDnColor(series);

 }

 public void setIndicatorColorBySeries(int handle, Color color,int whichSet){

    TA_indicator tmp;

 	if((tmp = (TA_indicator) PriceChart.FindGraph(handle)) == null) return;

 	tmp.setColor(color,whichSet);

 }

 public Color getIndicatorColorBySeries(int handle,int whichSet) {

 	TA_indicator tmp;

 	if((tmp = (TA_indicator) PriceChart.FindGraph(handle)) == null) return null;

 	return tmp.getColor(whichSet);

 }

  public boolean getWindowOnTop(){

	return PriceChart.getWindowOnTop();

  }

 /**
  * Uses the individual colors of the plotarea such as X and Y grid colors,
  * BackGround color, PlotBackground Color, AxisLineColors and so on.
  * <br> To set individual colors for the graph other than gloabl settings
  */
 public void setIndividualColors(boolean onOff,int handle) {

   TA_graphobject tmp;

  	if((tmp = (TA_graphobject) PriceChart.FindGraph(handle)) == null) return;

	tmp.setIndividual(onOff);

 }


   /**
    * Save the current Image of the chart in the form of GIF
    * The image width and height need to de specified along with a file name.
    */

public boolean saveAsGif(int wd,int ht,String fileName)
{


	GifMaker gif = new GifMaker();
	boolean redraw,ret = false;

	// The on-screen size is saved so it can be restored after drawing at the export size.
	int oldWidth = PriceChart.getWidth();
	int oldHeight = PriceChart.getHeight();

    try
    {

       // The stream stays open if anything below throws, because close() is only reached on
       // success.
       FileOutputStream fd = new FileOutputStream(fileName);
       gif.setOutputStream(fd);

       Image screenImage = createImage(wd,ht);
       Graphics screenGraphics = screenImage.getGraphics();

       if(PriceChart.getStringRotator() == null) {

         PriceChart.setStringRotator(new RotateString(this));

       }


       Image oldImage = PriceChart.getImage();

	   PriceChart.setImage(screenImage);

	   PriceChart.resize(wd,ht);

	   screenGraphics.setClip(0,0,wd,ht);
	   // A full redraw is forced for the export image, and the previous redraw flag is then
	   // restored so the on-screen cache is unaffected.
	   redraw = PriceChart.redraw;
	   PriceChart.redraw = true;
	   // The selection is cleared so selection handles are not drawn into the file. It is not
	   // restored afterwards.
	   unselectObject();

       PriceChart.drawGraph(screenGraphics);
       PriceChart.redraw = redraw;

	   // The chart goes back to drawing on the on-screen buffer. On an exception before this line
	   // it keeps the export image, while the size is still restored below.
	   PriceChart.setImage(oldImage);

	   gif.setImage(screenImage);
       gif.write();

       fd.close();
       ret = true;

     }
     catch (Exception e)
     {
       ret = false;
     }

     // Runs on both success and failure, so the chart always returns to the panel size.
     PriceChart.resize(oldWidth,oldHeight);

   return ret;
}


}
