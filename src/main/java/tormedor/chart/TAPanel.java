/*
 * A chart panel that owns a TechnicalChart, builds securities, indicators, studies and horizontal
 * lines from a '%'-separated template string, paints the chart under a title bar, and turns
 * popup-menu, key, focus, item and scrollbar events into chart or page actions.
 * createChartFromString splits the template into parts. Each createNextSecurity call parses one
 * part by '@' into dataArray and starts a DataLoader. createChartPanel, createIndicators,
 * createStudies and createHorizontalLines then read that part's fields in order through the shared
 * cursor count, with handlesMap linking template ids to graph handles, so createChartPanel must
 * run before createIndicators. The popup menus record actionGraphHandle (and tI for indicators),
 * which actionPerformed uses to find its target before a final refresh.
 */
package tormedor.chart;

import com.belmebex.mp2kmobile.ParametersInfoStub;
import com.belmebex.util.StringParser;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/*
	Description 	:  Chart panel that builds charts from template strings and
	handles the interaction between users, the Page Frame and the Chart
	through its popup menu, key, focus, item and adjustment events.
*/

public class TAPanel
	extends TAControl
	implements AdjustmentListener, ActionListener, ItemListener
		,PopupMenuInterface,KeyListener, FocusListener {

	/**
	 * Tokenizer over the '%'-separated parts of the template; each createNextSecurity call
	 * consumes one part, and a null or exhausted tokenizer ends template loading.
	 */
	private StringTokenizer stTemplate = null;
	/**
	 * Filled by createIndicators only when an indicator's type equals paramInfo.RSC, from the
	 * field after the series count.
	 */
	public  StringTokenizer secondSecurity = null;	
	/**
	 * Replaced on every createNextSecurity call, so the template readers below always work on the
	 * most recently parsed part.
	 */
	private String[] dataArray = null;
//  Current Parsed portion of the template string
	private int count =0;
//  Index of the next token to be read from dataArray
	public boolean chartFromTemplate = false;
//  Flag indicating whether Security is to be added from a template or independently
	public boolean template = false;
//  Flag indicating whether current chart is only template chart or not.
	public boolean transparentSecurity = false;
//  Flag indicating whether current chart is only transparent chart.
	public String chartName = null;
	/**
	 * Maps template ids (the first styling field of a security part and each indicator's chartID)
	 * to Integer graph handles; createIndicators looks up parent ids here, so an indicator can
	 * name the security or an earlier indicator as its parent.
	 */
	public HashMap handlesMap = null;
	/**
	 * Set by createNextSecurity in both branches; addNewSecurity does nothing while it is null.
	 */
	public String exchange = null;
	public int dataType = DataManager.EOD;
//  Data type of the current security: 1 intraday, 2 EOD
	public String templateName = null;
//  Displayed on the Title of the Chart panel in order to facilitate indication for the
//+ type of template which the chart is following
	public int compressionType = Integer.MAX_VALUE;
// Compression type - Possible values- Base..Year
	public int compressionInterval = Integer.MAX_VALUE;
// Interval for compression. Possible values [1..]
	public int chartSeqNumber = 0;
//  Sequence number of this chart panel
	public int actionGraphHandle = Integer.MAX_VALUE;
//  Graph handle on which the popup menu was opened
	private TA_SelectTicker sTicker = null;
// TA_SelectTicker Class for creating an object of TA_SelectTicker in this class.
	private PageInterface pI = null;
// PageInterface Class for creating an object of PageInterface in this class.
	private SaveChartInterface sCI = null;
// SaveChartInterface Class for creating an object of SaveChartInterface in this class.
    
	protected RSCInterface rscInterface = null;
	/**
	 * The compression choice and unit field are read by changeCompressionUnits and doCompression;
	 * the scrollbar value becomes the chart's start index in adjustmentValueChanged.
	 */
	private Choice chCompression;
    private TextField txtUnits;
    private Scrollbar hScroll;
	/**
	 * Chooses the Maximize or Restore label in displayMenu and is flipped by the menu commands and
	 * both maximize/restore methods.
	 */
	private boolean maximize = false;


//colors
	private Color activeTitleBg = Color.green,activeTitleFg = Color.white;
	private Color titleBg = Color.lightGray,titleFg = Color.white;
//  Colors of Title bar when it is in Active and Normal Modes.
	private Font titleFont = null;
//  Used to display Title of Chart Panel with a user defined Font

	//local variables
	private int numberOfDataPoints = 1000;
//  Number of data point to be loaded per security into the Charts
	protected ParametersInfoStub paramInfo = null;
	/**
	 * Set by displayMenu when the clicked graph is an indicator; the RSC commands in
	 * actionPerformed act on whichever indicator it last held.
	 */
	protected TA_indicator tI = null;
// TA_indicator Class for creating an object of TA_indicator in this class.
	public boolean isTrendEvent = false;
	public String StudyPath = null;
	/**
	 * Set to true by every refresh call.
	 */
	public boolean isChanged = false;
	public boolean isRTApplet = false;
//  Used to track that the Charting Applet being run is  a part of Real Time Advanced Charting Applet

	public static final String DELIMITER1 = "%";
	public static final String DELIMITER2 = "@";

//  Seperataors for the template string

//constructor
	public TAPanel(Choice chCompression,TextField txtUnits,Scrollbar hScroll,
		int numberOfDataPoints,boolean isTrendEvent,ParametersInfoStub paramInfo, int typeOfCalc) {				
		// Fields are assigned before initialize because it reads isTrendEvent, paramInfo and
		// indicatorCalculatorType to choose the event handler and indicator calculator.
		this.chCompression = chCompression;
	    this.txtUnits = txtUnits;
	    this.hScroll = hScroll;
		this.numberOfDataPoints = numberOfDataPoints;
		this.isTrendEvent = isTrendEvent;
		this.indicatorCalculatorType = typeOfCalc;
		this.paramInfo = paramInfo;
		initialize();
		
	}

	/**
	 * Same as the constructor above, except that indicatorCalculatorType keeps the value it
	 * already holds when initialize reads it.
	 */
	public TAPanel(Choice chCompression,TextField txtUnits,Scrollbar hScroll,
		int numberOfDataPoints,boolean isTrendEvent,ParametersInfoStub paramInfo) {				
		this.chCompression = chCompression;
	    this.txtUnits = txtUnits;
	    this.hScroll = hScroll;
		this.numberOfDataPoints = numberOfDataPoints;
		this.isTrendEvent = isTrendEvent;
		this.paramInfo = paramInfo;
		initialize();
		
	}
	

	/**
	 * Stores the interface that deleteWindow and the Delete Graph command use to check the window
	 * state, and passes it on to the indicator calculator once initialize has created one.
	 */
	protected void setRSCOn(RSCInterface rsc) {
		this.rscInterface = rsc;
		if(indicatorMaster != null)
			indicatorMaster.setParameters(paramInfo,this,rscInterface);		
	}

	/**
	 * Returns the dataset name of the base security, or null when there is no base security graph
	 * or it has no dataset.
	 */
	public String getSecurityName()	{
		TA_security security = null;
		int handle = PriceChart.getBaseSecurity();
		security = (TA_security)PriceChart.FindGraph(handle);
		if(security == null)
			return null;
		TA_dataset d = (TA_dataset)security.getDataset();
		if(d != null)
			return d.getName();
		return null;
	}

	/**
	 * The two flags are always set as opposites, so the first createNextSecurity call takes
	 * exactly one of its branches. Example: chartFromTemplate true gives template false, so the
	 * part's own exchange, ticker and dates are loaded.
	 */
	public void createChartFromString(DataLoadEvents DLE,String chartName,String chartString,
		String chartingURL,String scrip,String exchange,int dType,String datasetName,
		boolean chartFromTemplate) {				
		this.chartName = chartName;
		stTemplate = new StringTokenizer(chartString,DELIMITER1);
		this.chartFromTemplate = chartFromTemplate;
		template = chartFromTemplate ? false:true; 
		createNextSecurity(DLE,chartingURL,scrip,exchange,dType,datasetName);
	}

// Called when loading securities from template and at initialization set up.
	public synchronized void createNextSecurity(DataLoadEvents DLE,String chartingURL
			,String scrip,String exchg,int dType,String dSetName) {
		String ticker 		= "";
		String datasetName 	= "";
		String startDate 	= "";
		String endDate		= "";
		StringTokenizer stTemp = null;

		// Reaching the end of the template resets all three mode flags; later calls return here
		// until createChartFromString sets a new template.
		if (stTemplate == null || !stTemplate.hasMoreTokens())	{
			transparentSecurity = false;
			chartFromTemplate = false;
			template = false;
			return;
		}
		StringParser sp 	   = new StringParser();
		// All template readers below index into this array through count.
		dataArray 			= sp.parseString(stTemplate.nextToken(),DELIMITER2);

		// Here the part supplies its own source. Example: a first field 'X.ABC.I' gives exchange
		// 'X', ticker 'ABC' and TICK data, and the whole field becomes the dataset name; fields 1
		// and 2 are the start and end dates, leaving count at 3. Any type letter other than 'I'
		// (any case) selects EOD. A first field with fewer than three dot-separated parts makes
		// nextToken throw NoSuchElementException.
		if (chartFromTemplate && !template)	{
			count = 0;
			stTemp 	 		= new StringTokenizer(dataArray[count++],".");
			datasetName 	= dataArray[0];
			exchange 		= stTemp.nextToken().trim();
			ticker 			= stTemp.nextToken().trim();
			dataType    	= stTemp.nextToken().trim().equalsIgnoreCase("I")
							? DataManager.TICK:DataManager.EOD;
			startDate 		= dataArray[count++];
			endDate 		= dataArray[count++];
		}
		else if (!chartFromTemplate && template)	{
			// used when chart is a template chart.
			transparentSecurity = false;
			// Clearing chartFromTemplate keeps later calls in this branch, so each following part
			// loads the scrip, exchange and data type passed to that call.
			chartFromTemplate = false;
			// count is set just past the three load fields of the freshly parsed part, which are
			// skipped here.
			count = 3;
			datasetName 	= dSetName;
			this.exchange 	= exchg;
			ticker 			= scrip;
			dataType 		= dType;
		}
		// startDate stays empty in the template-chart branch.
		DataLoader dataLoader = new DataLoader(dataManager,chartingURL,this,numberOfDataPoints);
		dataLoader.setDataLoadEvent(DLE);
		dataLoader.loadData(datasetName,ticker,exchange,dataType,startDate);
	}		
	// Creates required securities and its other relevant objects from string template
	public synchronized int createChartPanel(String datasetName) {
		// Returns Integer.MAX_VALUE only when the security can't be created; otherwise it returns
		// the handle even if reading the styling fields fails part way, since the catch below
		// ignores the error and the remaining settings are not applied.
		int sHandle = Integer.MAX_VALUE;

		if((sHandle = CreateSecurity(datasetName, getBaseWindowHandle())) == Integer.MAX_VALUE)
			return Integer.MAX_VALUE;

		if(dataType == DataManager.TICK)
			// intraday market open/close and timings has to be set.
			setIntradayDataset(sHandle,datasetName,false);
		else
			setEodDataset(sHandle,datasetName,false);							

		// A fresh map per security part, so ids from an earlier part are no longer found by
		// createIndicators.
		handlesMap = null;
		handlesMap = new HashMap();
		try	{
			// Field order from count 3: id, chart type, two colors, log scale, y-axis visible plus
			// an integer, y-axis color, y-grid visible, y-grid color, an optional X-axis grid
			// block, then visibility. Booleans are true only for the text 'true' in any case;
			// colors go through Color.decode, for example '#FF0000'.
			handlesMap.put(dataArray[count++],new Integer(sHandle));
			// Tick charts keep their chart type, but the field is still consumed so the later
			// fields stay aligned.
			if(!PriceChart.isTickChart(sHandle))
				changeSecurityChartType(sHandle,Integer.parseInt(dataArray[count++].trim()));
			else
				count++;
			setSecurityColor(sHandle,Color.decode(dataArray[count++].trim())
								,Color.decode(dataArray[count++].trim()));
			setGraphLogscaling(sHandle
							,dataArray[count++].trim().equalsIgnoreCase("true") ? true:false);
			makeGraphYaxisVisible(sHandle,dataArray[count++].trim()
						.equalsIgnoreCase("true") ? true:false
							,Integer.parseInt(dataArray[count++].trim()));
			setGraphYaxisColor(sHandle,Color.decode(dataArray[count++].trim()));
			makeGraphYaxisGridVisible(sHandle,dataArray[count++].trim()
											.equalsIgnoreCase("true")?true:false);
			setGraphYaxisGridColor(sHandle,Color.decode(dataArray[count++].trim()));
			// The optional X-axis grid block starts with the literal 'XaxisGridParameters' (not
			// trimmed here), followed by visibility and color; present it consumes three fields,
			// absent none.
			if (dataArray[count].equalsIgnoreCase("XaxisGridParameters")) {
				setXaxisGridVisible(dataArray[++count].trim().equalsIgnoreCase("true")?true:false);
				String tmp = dataArray[++count].trim();
				changeXaxisGridColor(Color.decode(tmp));
				count++;
			}
			// The visibility field; "false" hides the security. count then stands on StudyStart.
			if(dataArray[count++].equalsIgnoreCase("false"))
				hideGraph(sHandle);
		} catch(Exception e) {}
	
		return sHandle;
	}

	//Sets the colors for Title of the Chart Panel	
	public void setTitleColors(Color activeBg,Color activeFg,Color bg,Color fg) {
		// paint fills the title oval with activeTitleBg when the page reports this panel as
		// active, otherwise with titleBg.
		activeTitleBg = activeBg;
		activeTitleFg = activeFg;
		titleBg = bg;
		titleFg = fg;
	}

	// Sets the font with which the title has to be displayed
	public void setTitleFont(Font f) {
		// Null means paint measures the title height with the Graphics' current font.
		titleFont = f;
	}

	// Creates a single study from a string template
	public void createStudies(int chartHandle)	{
		// Expects a 'StudyStart' marker, the study string and a 'StudyEnd' marker. Each field is
		// consumed before it is checked, so a mismatch still advances count. Out-of-range reads
		// are swallowed by the catch.
		String studyString = "";

		try	{
			if (!dataArray[count++].startsWith("StudyStart"))
				return;
			if ((studyString = dataArray[count++]) == null
				|| studyString.equalsIgnoreCase("null") 
				||studyString.trim().length()<=0)	{
				// Skips the end marker of an empty study so the next reader starts after the
				// block.
				count++;
				return;
			}
			if (!dataArray[count++].startsWith("StudyEnd"))
				return;
			// With StudyEnd as the last field of the part, no study is created.
			if (count >= dataArray.length)
				return;
			createStudyFromStringOnGraph(studyString,chartHandle);				
		} catch(Exception e) {}
	}

	// Creates a single Horizontal line from a string template
	public void createHorizontalLines(int chartHandle) {
		// Same three-field block as createStudies with HorizontalLinesStart and
		// HorizontalLinesEnd, but the marker checks sit outside the try, so reading past the end
		// of dataArray throws to the caller.
		String lineString = "";
		String tmp = "";

		if (!dataArray[count++].startsWith("HorizontalLinesStart"))
			return;
		if ((lineString = dataArray[count++]) == null
			|| lineString.equalsIgnoreCase("null") 
			|| lineString.trim().length()<=0){
			count++;
			return;
		}
		if (!dataArray[count++].startsWith("HorizontalLinesEnd"))
			return;
		if (count >= dataArray.length)
			return;
		try	{
			// The line string is 'levels>color'. Example: '100.5,120>#FF0000' adds lines at 100.5
			// and 120, then applies color #FF0000; without '>' only the lines are added. A level
			// that isn't a number ends the loop, keeping the lines already added.
			StringTokenizer st1 = new StringTokenizer(lineString,">");
			tmp = st1.nextToken();
			StringTokenizer st = new StringTokenizer(tmp,",");
			while(st.hasMoreTokens())
				addHLine(chartHandle,Double.valueOf(st.nextToken()).doubleValue());
			if(st1.hasMoreTokens()) {
				String color = st1.nextToken();
				changeHorizontalLineColorOfGraph(chartHandle,Color.decode(color));
			}
		} catch(Exception e) {
		}
	}

	/* Creates an Indicator from a string template. Called for every Indicator which  
	 * needs to be created.*/		
	public void createIndicators(boolean fromTemplate) {
		// Reads one indicator block, then recurses for the next while fields remain, so recursion
		// depth equals the number of indicators in the part.
		String parentID = "", chartID = "";
		IndicatorDialog iD = null;

		if(count >= dataArray.length)
			return;
		// Consumes fields up to and including the 'IndicatorStart' marker (trimmed, any case);
		// without one, count reaches the end and nothing is created.
		while (count < dataArray.length && !(dataArray[count++].trim().equalsIgnoreCase("IndicatorStart"))) {}
		if(count >= dataArray.length)
			return;

		// Block layout: parentID, chartID, type index, series count, an RSC field only for the RSC
		// type, property count, 2*series plus property-count values, parameter count, that many
		// numbers, then visibility. Example: 1 series and 3 properties copy 5 values.
		parentID = dataArray[count++];
		chartID = dataArray[count++];
		int index = Integer.parseInt(dataArray[count++]); // Used to specify the type of indicator
		int numOfSeries = Integer.parseInt(dataArray[count++]); // Number of data series
		if(index == paramInfo.RSC){
			secondSecurity = new StringTokenizer(dataArray[count++],"@"); // Used for creating Relative Strength Indicators.
		}
		int numOfChartProperties = Integer.parseInt(dataArray[count++]); // Number of properties for indicators.
		String[] indChartProperties = new String[numOfChartProperties + 2*numOfSeries];
		int i;
		// The two loops copy one consecutive run of fields: first the 2*numOfSeries series
		// entries, then the chart properties.
		for(i=0; i < 2*numOfSeries; i++)
			indChartProperties[i] = dataArray[count++];
		for(;i < indChartProperties.length; i++)
			indChartProperties[i] = dataArray[count++];
		int numOfParams = Integer.parseInt(dataArray[count++]);
		double[] parameters = new double[numOfParams];
		for(i = 0; i < numOfParams; i++)
			parameters[i] =  Double.valueOf(dataArray[count++]).doubleValue();
		iD = new IndicatorDialog();
		String tmp ="";
		// The parent id must already be in handlesMap: for a missing id String.valueOf gives
		// 'null', and parseInt then throws NumberFormatException out of this method.
		tmp = String.valueOf(handlesMap.get(parentID));
		int indHandle = iD.createIndicatorFromTemplate(this,Integer.parseInt(tmp),index,numOfSeries,indChartProperties,parameters);
		// Registering the new handle under chartID lets a later block use this indicator as its
		// parent.
		handlesMap.put(chartID,new Integer(indHandle));
		if(dataArray[count++].equalsIgnoreCase("false"))
			hideGraph(indHandle);
		// Studies and horizontal lines follow the visibility field only when loading from a
		// template; their errors are ignored so later indicators are still built.
		if(fromTemplate) {
			try	{
				createStudies(indHandle);
				createHorizontalLines(indHandle);
			} catch(Exception e) {}
		}
		if(dataArray.length > count)
			createIndicators(fromTemplate);
	}


	public void initialize() {
		// Creates the chart with the inherited indicator colors, makes the panel its own focus
		// listener, and registers this panel as the event handler's popup-menu interface.
		PriceChart = new TechnicalChart("New Chart");
		PriceChart.setPrintTitle(this,2,true);
		PriceChart.setYaxisFont(new Font("Arial",Font.PLAIN,10));
		PriceChart.setXaxisFont(new Font("Arial",Font.PLAIN,10));
		PriceChart.indicatorDownColor = indicatorDownColor;
		PriceChart.indicatorUpColor = indicatorUpColor;
		PriceChart.setUseDisplayList(true);
		addFocusListener(this);
		// Add events Controls.
		if(isTrendEvent) {
			// isTrendEvent picks the handler class; the casts of EV in setDisplayPoints and
			// setPageInterface rely on the same flag, so it must not change after construction.
			this.EV  = new TA_trendevents(PriceChart,Color.blue);
			((TA_trendevents)EV).addPopupMenuInterface(this);
		} else {
			this.EV  = new TA_appletevents(PriceChart,Color.blue, paramInfo);
			((TA_appletevents)EV).addPopupMenuInterface(this);
		}

		//For building Indicators
		indicatorMaster = getIndicatorCalculator(indicatorCalculatorType, PriceChart);		
	}

	public TechnicalChart getTechnicalChart() {
		return PriceChart;
	}
	public void setParentFrame(Frame wnd){
		if (this.EV != null) {
			EV.setParentFrame(wnd);
		}
	}

	public void setDisplayPoints(DisplayPoints dP)	{
		if (this.EV != null)	{
			if(isTrendEvent)
				((TA_trendevents)EV).setDisplayPoints(dP);
			else
				((TA_appletevents)EV).setDisplayPoints(dP);
		}
	}

	/**
	 * Passes the page interface to the event handler only; the panel's own pI is set by
	 * addPageInterface.
	 */
	public void setPageInterface(PageInterface pI)	{
		if (this.EV != null)	{
			if(isTrendEvent)
				((TA_trendevents)EV).addPageInterface(pI);
			else
				((TA_appletevents)EV).addPageInterface(pI);
		}
	}

	/**
	 * pI is used before the try, so addPageInterface must have run before the first paint. The
	 * border color is reapplied from paramInfo on every paint.
	 */
	public void paint(Graphics g) {
		Dimension d = getSize();
		int cWidth = 2;
		int cHeight = 2;
		int titleHt,ovalVertRadious = 10,ovalHorizRadious = 15;
		String titleString = "";

		if (PriceChart==null)
			return;
		//Control panel painting
		pI.initControls();
		setBackground(paramInfo.chartWindowBorderColor);
		
		// Title height is font height plus descent. Example: height 15 and descent 3 give 18.
		if (titleFont == null) 
			titleHt = g.getFontMetrics().getHeight() +
				g.getFontMetrics().getDescent();
		else 
			titleHt = g.getFontMetrics(titleFont).getHeight() +
				g.getFontMetrics(titleFont).getDescent();
		try	{
			// The 7x7 selection marker is built once and handed to the chart.
			if (Img == null)	{
				Img = createImage(7,7);
				Graphics iG = Img.getGraphics();
				iG.setClip(0,0,7,7);
				iG.setColor(Color.lightGray);
				iG.fillRect(0,0,7,7);
				iG.setColor(Color.black);
				iG.drawRect(0,0,6,6);
				PriceChart.setSelectionImage(Img);
			}
			// The off-screen buffer is rebuilt only when the panel size changes; it is 2 pixels
			// narrower and 2 plus the title height shorter than the panel. Example: 400x300 with
			// an 18-pixel title gives 398x280, drawn at (1,19).
			if(offScreenImage == null || d.width != offScreenSize.width  ||
					d.height != offScreenSize.height) {
				offScreenImage = createImage(d.width-cWidth,d.height-cHeight-titleHt);
				offScreenSize = d;
				offScreenGraphics = offScreenImage.getGraphics();
				PriceChart.setImage(offScreenImage);
			}
			EV.setTitleOffset(titleHt);
			PriceChart.setTitleOffset(titleHt);
			PriceChart.resize(d.width-cWidth,d.height-cHeight-titleHt);
			if(PriceChart.getStringRotator()==null)
				PriceChart.setStringRotator(new RotateString(this));
			if(offScreenGraphics!=null)	{
				offScreenGraphics.setClip(0,0,offScreenSize.width-cWidth
					,offScreenSize.height-cHeight-titleHt);
				PriceChart.drawGraph(offScreenGraphics);
			}
			else
				System.out.println("graphics not initialised");

			if (offScreenImage!=null) {
				g.drawImage(offScreenImage,cWidth/2,titleHt+cHeight/2,null);
			}

			TA_security security = null;
			if ((security = (TA_security)PriceChart.FindGraph(PriceChart.getBaseSecurity())) != null) {
				String[] tmp = security.getValue(PriceChart.getLastDate(PriceChart.getBaseSecurity()));
				
				// Each value up to its '^' is appended, stopping at the first null. A value
				// without '^' makes substring throw, and the catch then skips the rest of this
				// paint, title bar included.
				for (int i=0,index;i<tmp.length && tmp[i]!=null;i++) {
					index = tmp[i].indexOf("^");
					titleString +=  tmp[i].substring(0,index) + " " ;
				}
				// Prefix is the compression label, then the template name in brackets unless it is
				// null, 'None' or starts with '<'.
				titleString = getCompressionString() + " " + (templateName == null || templateName.equalsIgnoreCase("None") || templateName.startsWith("<") ? "":"[" + templateName + "] ") + titleString;
			}
			
			g.setColor(Color.black);
			// The title strip is painted black from (1,1) across the panel width.
			g.fillRect(cHeight/2,cWidth/2,d.width-cWidth,titleHt);
			g.setColor(paramInfo.chartTitleColor);
			// Text starts at x = 1 + 2*15 + 4 = 35, right of the status oval.
			g.drawString(titleString,cWidth/2+2*ovalHorizRadious+4,titleHt);
			if(pI.isActiveChart(this))	
				g.setColor(activeTitleBg);
			else 
				g.setColor(titleBg);

			// The 15x10 oval sits at (4,4), since (10-1)/2 is 4 in integer division.
			g.fillOval(4,(ovalVertRadious-cHeight/2)/2,ovalHorizRadious,ovalVertRadious);
		} catch(Exception e) {}
	}
	
	/**
	 * Example: interval 5 and MINUTE give '5Minutes'; interval 1 with DAILY gives just 'Day'. An
	 * unset type (Integer.MAX_VALUE) shows 'Tick' or 'Day' by the base security, and any other
	 * unknown type clears the whole string, interval included.
	 */
	private String getCompressionString() {
		int interval = Integer.MAX_VALUE;
		int type = Integer.MAX_VALUE;
		String returnString = "";

		interval = getCompressionInterval(1000);
		if (interval!=java.lang.Integer.MAX_VALUE && interval > 1)
			returnString += interval;
		type = getCompressionType(1000);
		switch (type)  {
		case DataManager.MINUTE: returnString += "Minutes"; break;
		case DataManager.HOURLY: returnString += "Hourly"; break;
		case DataManager.DAILY: returnString += "Day"; break;
		case DataManager.WEEKLY: returnString += "Week"; break;
		case DataManager.MONTHLY: returnString += "Month"; break;
		case DataManager.QUARTERLY: returnString += "Qtr"; break;
		case DataManager.HALFYEARLY : returnString += "HalfYrly"; break;
		case DataManager.YEARLY: returnString += "Yearly"; break;
		case Integer.MAX_VALUE: 	
			if(PriceChart.isTickChart(PriceChart.getBaseSecurity()))
				returnString += "Tick"; 
			else
				returnString += "Day"; 
			break;
		default: returnString = ""; break;
		}
		return returnString;
	}

	/**
	 * Called on every user action; does nothing until addSaveChartInterface has set sCI.
	 */
	private void resetTimer() {
		if (this.sCI!= null)
			this.sCI.resetTimer();
	}

	/**
	 * Menu for the real-time applet, without page, save or template items.
	 */
	private void displayRTAppletMenu(int x, int y,int grpHandle) {
		PopupMenu menu = new PopupMenu();
		menu.addActionListener(this);
		// The clicked graph is kept so the command chosen in actionPerformed knows its target.
		this.actionGraphHandle = grpHandle;
		Object obj = null;
		menu.add(new MenuItem("Show/Hide Charts (Shift+S)"));
		if(isMouseOverStudyHandle()) {
			menu.add("Study Attributes");
			menu.addSeparator();
			menu.add("Delete Study");
		} else {
			menu.add(new MenuItem("Data Window (Ctrl+D)"));
			menu.add(new MenuItem("New Security (Ctrl+Y)"));
			menu.add(new MenuItem("New Indicator (Ctrl+S)"));
			menu.add(new MenuItem("Chart Attributes (Ctrl+P)"));
			obj = PriceChart.FindGraph(grpHandle);
			// Horizontal lines are offered only for a found graph that is neither a security nor
			// volume, and never with trend events.
			if (obj!=null && !(obj instanceof TA_security) && !(obj instanceof TA_volume )&&!isTrendEvent)
				menu.add(new MenuItem("Horizontal Line (Shift+B)"));
			menu.add(new MenuItem("Delete Graph"));
			// Delete Window appears only when the graph is not the base security and its window is
			// not the base window.
			if (grpHandle != PriceChart.getBaseSecurity()) {
				//add Delete Window only for windows other than the base window
				int wndHandle = PriceChart.getWindowHandleFromGraph(grpHandle);
				if (wndHandle != getBaseWindowHandle()) {
					menu.addSeparator();
					menu.add(new MenuItem("Delete Window (Shift+Delete)"));
				}
			}
		}
		// An AWT popup must be attached to a component before show; each call adds a new menu to
		// the panel.
		this.add(menu);
		menu.show(this,x,y);
	}

	public void displayMenu(int x,int y,int grpHandle) {
		// The real-time applet gets its own menu and none of the items below.
		resetTimer();
		if(isRTApplet)	{
			displayRTAppletMenu(x,y,grpHandle);
			return;
		}
		PopupMenu menu = new PopupMenu();
		menu.addActionListener(this);
		this.actionGraphHandle = grpHandle;
		Object obj = null;
		menu.add(new MenuItem("Save Page (Shift+P)"));
		if (paramInfo.isAdvancedChart)
				menu.add(new MenuItem("Save as Gif (Shift+G)"));
		menu.add(new MenuItem("Save Template (Shift+T)"));
		menu.add(new MenuItem("Show/Hide Charts (Shift+S)"));
		// Close and Maximize/Restore are offered only when the page holds more than one chart; the
		// label follows the maximize flag.
		if(pI.getNumberOfCharts() > 1) {
			menu.add(new MenuItem("Close Chart (Ctrl+X)"));
			if(maximize)
				menu.add(new MenuItem("Restore (Ctrl+U)"));	
			else
				menu.add(new MenuItem("Maximize (Ctrl+U)"));
			if(isTrendEvent)
				menu.add(new MenuItem("Invert Selected Graph"));
		}
		// An AWT MenuItem labelled '-' is shown as a separator.
		menu.add(new MenuItem("-"));
		menu.add(new MenuItem("Change Security For Page (Shift+N)"));
		// With trend events two Change Security For Page items appear; actionPerformed sends the
		// Shift+N one to pI.changeSecurity and the Shift+F3 one to pI.changeSecurityForPage.
		if(isTrendEvent)
				menu.add(new MenuItem("Change Security For Page (Shift+F3)"));
		menu.add(new MenuItem("Change Template (Shift+C)"));
		if(isTrendEvent) {
			menu.add(new MenuItem("-"));
			menu.add(new MenuItem("Add New Intraday Chart (Ctrl+I)"));
			menu.add(new MenuItem("Add New EOD Chart (Ctrl+E)"));
		}
		menu.add(new MenuItem("-"));
		menu.add(new MenuItem("Intraday"));
		menu.add(new MenuItem("EOD"));
		menu.add(new MenuItem("-"));
		menu.add(new MenuItem("Add Intraday Chart (Ctrl+K)"));
		menu.add(new MenuItem("Add EOD Chart (Ctrl+T)"));
		menu.add(new MenuItem("-"));
		if(isTrendEvent) {
			menu.add(new MenuItem("Window Properties (Ctrl+W)"));
			menu.add(new MenuItem("Manage Studies (Ctrl+M)"));
			menu.add(new MenuItem("Delete All Studies (Ctrl+A)"));
			menu.add(new MenuItem("-"));
		}
		if(isMouseOverStudyHandle()) {
			menu.add("Study Attributes");
			menu.addSeparator();
			menu.add("Delete Study");
		} else {
      		menu.add(new MenuItem("Data Window (Ctrl+D)"));   
			menu.add(new MenuItem("New Security (Ctrl+Y)"));
			menu.add(new MenuItem("New Indicator (Ctrl+S)"));
			menu.add(new MenuItem("Chart Attributes (Ctrl+P)"));
			obj = PriceChart.FindGraph(grpHandle);
			if (obj!=null && !(obj instanceof TA_security) && !(obj instanceof TA_volume) && !isTrendEvent)
				menu.add(new MenuItem("Horizontal Line (Shift+B)"));
			menu.add(new MenuItem("Delete Graph"));
			if (grpHandle != PriceChart.getBaseSecurity()) {
				// For indicators whose name starts with 'RSC' the swap and change-security items
				// are added; tI keeps the indicator for those commands.
				if ((obj = PriceChart.FindGraph(grpHandle)) != null
					&& obj instanceof TA_indicator) {
					tI = (TA_indicator)obj;
					if(tI.getName().startsWith("RSC")){
						menu.add(new MenuItem("Swap Base Of RSC"));
						menu.add(new MenuItem("Swap Base Of RSC on Page"));
						menu.add(new MenuItem("Change Security For RSC"));
						menu.add(new MenuItem("Swap Base Of RSC on All charts"));
					}
					if(!isTrendEvent)
						menu.add(new MenuItem("Indicator Parameters"));
				}
				//add Delete Window only for windows other than the base window
				int wndHandle = PriceChart.getWindowHandleFromGraph(grpHandle);
				if (wndHandle != getBaseWindowHandle()) {
					menu.addSeparator();
					menu.add(new MenuItem("Delete Window" + " (Shift+Delete)"));
				}
			}
		}
		this.add(menu);
		menu.show(this,x,y);
	}

	public void changeSecurity() {
		if(isRTApplet)
			return;		
		pI.changeSecurity();
	}
	public void changeSecurityForPage() {
		if(isRTApplet)
			return;		
		pI.changeSecurityForPage();
	}

	/**
	 * Studies are saved before and reloaded after, because all studies on the base security are
	 * deleted first. Units below 1 become 1; text that is not a number resets the field to '1'
	 * without applying compression, though studies are still reloaded.
	 */
	public void doCompression(int type) {
		Studies std = null;
		if(!isRTApplet) {
			std = new Studies(StudyPath,this);
			std.SaveStudies();
		}
		deleteAllStudiesOnGraph(PriceChart.getBaseSecurity());
		try {
			int val = Integer.parseInt(txtUnits.getText());
			if(val <= 0)
				val = 1;
			applyCompression(type,val);
		} catch(Exception e) {
			txtUnits.setText("1");
		}
		if(!isRTApplet && std != null)
			std.LoadStudies();
	}

	/**
	 * The clicked graph's name, or null when none was recorded, seeds the dialog: Indicators with
	 * trend events, otherwise SelectIndicator with the configured indicator list.
	 */
	public void addIndicator() {
		String tmp;
		if(actionGraphHandle == java.lang.Integer.MAX_VALUE)
			tmp = null;
		else
			tmp = PriceChart.getGraphName(actionGraphHandle);
		if(!isTrendEvent)
			new SelectIndicator(this,tmp,paramInfo.listOfIndicators);
		else
			new Indicators(this,tmp,false,java.lang.Integer.MAX_VALUE);
	}
	public void displayValue(Object graphObject) {
	}
	
	/**
	 * A new compression choice is applied, then saved studies are reloaded from StudyPath.
	 */
	public void itemStateChanged(ItemEvent iE) {
		changeCompressionUnits();
		Studies std = new Studies(StudyPath,this);
		std.LoadStudies();
	}

	private void changeCompressionUnits() {
		int type = 0;
		// Maps the choice label to a type code; a label matching none keeps 0, the same code as
		// 'Min'. Example: 'Week' with units '2' stores ('Week', 2) in the data manager and applies
		// type 3 with interval 2.
		String tmp = chCompression.getSelectedItem();
		if(tmp.equalsIgnoreCase("Day"))
			type = 2;
		else if(tmp.equalsIgnoreCase("Week"))
			type = 3;
		else if(tmp.equalsIgnoreCase("Month"))
			type = 4;
		else if(tmp.equalsIgnoreCase("Qtr"))
			type = 5;
		else if(tmp.equalsIgnoreCase("Half"))
			type = 6;
		else if(tmp.equalsIgnoreCase("Year"))
			type = 7;
		else if(tmp.equalsIgnoreCase("Hour"))
			type = 1;
		else if(tmp.equalsIgnoreCase("Min"))
			type = 0;
		else if(tmp.equalsIgnoreCase("Tick"))
			type = 8;
		try {
			int val = Integer.parseInt(txtUnits.getText());
			if(val <= 0)
				val = 1;
			// The data manager receives the label text, while applyCompression gets the numeric
			// code.
			dataManager.setCompression(tmp,val);
			applyCompression(type,val);
		} catch(Exception e) {
			txtUnits.setText("1");
		}
	}


	/**
	 * Scrolling keeps the visible width and moves its start to the scrollbar value. Example:
	 * indexes 100 to 160 (width 60) and value 250 give 250 to 310.
	 */
	public void adjustmentValueChanged(AdjustmentEvent Ae) {
		int numberOfPointsVis = PriceChart.getEndIndex()-PriceChart.getStartIndex();
		PriceChart.setStartDate(hScroll.getValue());
		PriceChart.setEndDate(hScroll.getValue() + numberOfPointsVis);
		refresh();
	}

	public void actionPerformed(ActionEvent aE) {
		resetTimer();
		// Zoom mode returns early and is the only command that skips the final refresh.
		if (aE.getActionCommand().equalsIgnoreCase("Z")) {
			EV.setCursorMode(TA_events.ZOOM,this); 
			return;
		}
		// '+' calls ZoomOut, '-' ZoomIn, and 'R' shows all x-axis points.
		if(aE.getActionCommand().equalsIgnoreCase("+"))
			PriceChart.ZoomOut();
		else if(aE.getActionCommand().equalsIgnoreCase("-"))
			PriceChart.ZoomIn();
		else if(aE.getActionCommand().equalsIgnoreCase("R")) {
			PriceChart.setStartDate(0);
			PriceChart.setEndDate(PriceChart.getNumberOfXaxisPoints());
		}
		else if (aE.getActionCommand().equalsIgnoreCase("Chart Attributes (Ctrl+P)")) {
			if(actionGraphHandle!= java.lang.Integer.MAX_VALUE)	{
				String tmp = PriceChart.getGraphName(actionGraphHandle);
				new Indicators(this,tmp,true,actionGraphHandle);
			}
		} else if (aE.getActionCommand().equalsIgnoreCase("Intraday")) {
			pI.openNewChartWithTheSameTemplate("I");
		} else if (aE.getActionCommand().equalsIgnoreCase("EOD")) {
			pI.openNewChartWithTheSameTemplate("EOD");
		} else if (aE.getActionCommand().equalsIgnoreCase("Add New Intraday Chart (Ctrl+I)")) {
			openNewChartWindow(false);
		} else if (aE.getActionCommand().equalsIgnoreCase("Add New EOD Chart (Ctrl+E)")) {
			openNewChartWindow(true);
		} else if (aE.getActionCommand().equalsIgnoreCase("Add Intraday Chart (Ctrl+K)")) {
			addNewSecurity(true,"I");
		} else if (aE.getActionCommand().equalsIgnoreCase("Add EOD Chart (Ctrl+T)")) {
			addNewSecurity(true,"EOD");
		} else if (aE.getActionCommand().equalsIgnoreCase("New Security (Ctrl+Y)")) {
			addNewSecurity(false,null);
		} else if (aE.getActionCommand().equalsIgnoreCase("New Indicator (Ctrl+S)")) {
			addIndicator();
		} else if (aE.getActionCommand().equalsIgnoreCase("Indicator Parameters")) {
			TA_baseIndicator tBase = null;
			int indHandle = actionGraphHandle;
			// Looks for the base indicator whose handle matches the clicked graph; with no match,
			// tBase is left as the last one checked.
			for(int i = 0; i < indicatorMaster.indicatorHandles.size(); i++) {
				tBase = (TA_baseIndicator)indicatorMaster.indicatorHandles.elementAt(i);
				if(indHandle == tBase.getIndHandle())
					break;
			}
			new IndicatorDialog(tBase,this,tBase.getBaseHandle(),java.lang.Integer.MAX_VALUE,indHandle,true);
		} else if (aE.getActionCommand().equalsIgnoreCase("Delete Window (Shift+Delete)")) {
			deleteWindow();
		} else if (aE.getActionCommand().equalsIgnoreCase("Invert Selected Graph")) {
			Object obj = null;
			int tempHandle = java.lang.Integer.MAX_VALUE;
			
			// The selected object's graph takes priority over the graph under the popup; with
			// neither, nothing happens.
			obj = PriceChart.getSelectedObject();
			if(obj != null) {
				tempHandle =  PriceChart.getGraphHandleFromObject(obj);
			}
			if(tempHandle == java.lang.Integer.MAX_VALUE)
				if(actionGraphHandle == java.lang.Integer.MAX_VALUE)
					return;
				else
					tempHandle = actionGraphHandle;
			invertGraph(tempHandle);
		} else if (aE.getActionCommand().equalsIgnoreCase("Delete Graph")) {

			Object obj = null;
			int tempHandle = java.lang.Integer.MAX_VALUE;
			
			obj = PriceChart.getSelectedObject();
			if(obj != null) {
				tempHandle =  PriceChart.getGraphHandleFromObject(obj);
			}
			if(tempHandle == java.lang.Integer.MAX_VALUE)
				if(actionGraphHandle == java.lang.Integer.MAX_VALUE)
					return;
				else
					tempHandle = actionGraphHandle;
			// The base security is never deleted.
			if (tempHandle == PriceChart.getBaseSecurity())
				return;
//  Deleting is only allowed when the chart window is maximized.
			int wndHandle = getWindowHandleFromGraph(tempHandle);
			// Needs rscInterface, set by setRSCOn.
			if(rscInterface.checkMinMaxWindow(pI.getWindowHandle(), "CHART")) {
				JOptionPane.showMessageDialog(this, "Please maximize the chart window and then delete.");
			} else {
				indicatorMaster.deleteIndicator(tempHandle);
				if(wndHandle != java.lang.Integer.MAX_VALUE && listGraphHandles(wndHandle).trim().length() <= 0)
					deleteWindow(wndHandle);
			}
		} else if (aE.getActionCommand().equalsIgnoreCase("Data Window (Ctrl+D)"))	{
        	if( sTicker != null ) {
            	sTicker.showDataWindow(EV);
        	}
		} else if (aE.getActionCommand().equalsIgnoreCase("Study Attributes")) {
			new AdvStudyProperties(this);
		} else if (aE.getActionCommand().equalsIgnoreCase("Delete Study")) {
			// The remaining studies are saved right after a deletion.
			deleteSelectedStudy();
			Studies std = new Studies(StudyPath,this);
			std.SaveStudies();
		} else if (aE.getActionCommand().equalsIgnoreCase("Horizontal Line (Shift+B)")) {
			String tmp = "Horizontal Line";
			new Indicators(this,tmp,true,actionGraphHandle);
		} else if (aE.getActionCommand().equalsIgnoreCase("Save Chart")) {
			// Save commands do nothing until addSaveChartInterface sets sCI; Save Template passes
			// true, and Save Page passes pI instead of this panel.
			if (this.sCI == null)
				return;
			sCI.saveChartOrTemplateOrPage(this,false);
		} else if (aE.getActionCommand().equalsIgnoreCase("Save Template (Shift+T)")) {
			if (this.sCI == null)
				return;
			sCI.saveChartOrTemplateOrPage(this,true);
		} else if (aE.getActionCommand().equalsIgnoreCase("Save Page (Shift+P)")) {
			if (this.sCI == null)
				return;
			sCI.saveChartOrTemplateOrPage(pI,false);
		} else if (aE.getActionCommand().equalsIgnoreCase("Change Security For Page (Shift+N)"))	{
			pI.changeSecurity(); 
		} else if (aE.getActionCommand().equalsIgnoreCase("Save as Gif (Shift+G)")) {
			saveChartAsGif();
		} else if (aE.getActionCommand().equalsIgnoreCase("Change Template (Shift+C)"))	{
			pI.changeTemplate(); 
		} else if (aE.getActionCommand().equalsIgnoreCase("Show/Hide Charts (Shift+S)")) {
			showHideCharts();
		} else if (aE.getActionCommand().equalsIgnoreCase("Close Chart (Ctrl+X)")) {
			pI.closeChart();
		} else if (aE.getActionCommand().equalsIgnoreCase("Maximize (Ctrl+U)")) {
			// Setting the flag makes the next menu offer Restore.
			maximize = true;
			pI.maximizeChart();	
		} else if (aE.getActionCommand().equalsIgnoreCase("Restore (Ctrl+U)")) {
			maximize = false;
			pI.restorePage();
		} else if (aE.getActionCommand().equalsIgnoreCase("Window Properties (Ctrl+W)")) {
		   new ChartColors(this);
		} else if(aE.getActionCommand().equalsIgnoreCase("Delete All Studies (Ctrl+A)")) {
			deleteAllStudiesOnGraph(PriceChart.getBaseSecurity());
			Studies std = new Studies(StudyPath,this);
			std.SaveStudies();
		} else if(aE.getActionCommand().equalsIgnoreCase("Change Security For Page (Shift+F3)")) {
			pI.changeSecurityForPage();
		} else if(aE.getActionCommand().equalsIgnoreCase("Manage Studies (Ctrl+M)"))	{
			new ManageStudies(StudyPath,this);
		} else if(aE.getActionCommand().equalsIgnoreCase("Delete All Studies (Ctrl+A)")) {
			deleteAllStudiesOnGraph(PriceChart.getBaseSecurity());
		} else if(aE.getActionCommand().equalsIgnoreCase("Change Security (Shift+N)")) {
			pI.changeSecurityForPage();
		} else if(aE.getActionCommand().equalsIgnoreCase("Swap Base Of RSC")) {
			if(tI != null)
				changeBaseOfRSC(tI.getHandle());
		} else if(aE.getActionCommand().equalsIgnoreCase("Swap Base Of RSC on Page")) {
			if(tI != null)
				pI.swapRSCBaseForAllCharts();
		} else if(aE.getActionCommand().equalsIgnoreCase("Swap Base Of RSC on All charts")) {
			if(tI != null)
				pI.swapRSCBaseForAllOpenCharts();
		} else if(aE.getActionCommand().equalsIgnoreCase("Change Security For RSC")) {
			if(tI!= null)
				changeSecurityForRsc(tI.getHandle());
		}

		// Every command except zoom mode ends with a repaint and marks the panel changed.
		refresh();
	}

	public void swapRSCBaseForAllOpenCharts() {
		if(isRTApplet)
			return;
		pI.swapRSCBaseForAllOpenCharts();
	}

	public void swapRSCBaseForAllCharts() {
		if(isRTApplet)
			return;
		pI.swapRSCBaseForAllCharts();
	}

	/**
	 * The found object is cast to TA_baseIndicator, so the handle must belong to a base indicator.
	 */
	protected void changeBaseOfRSC(int handle) {
		if(isRTApplet)
			return;
		Object obj = indicatorMaster.FindGraph(handle);
        if(obj != null) {
			TA_baseIndicator tBaseInd = (TA_baseIndicator)obj;
			tBaseInd.swapRSCBaseSecurity();
		}
	}

	protected void changeSecurityForRsc(int handle) {
		if(isRTApplet)
			return;
		Object obj = indicatorMaster.FindGraph(handle);
		if(obj != null) {
			TA_baseIndicator tBaseInd = (TA_baseIndicator)obj;
			tBaseInd.changeSecurityForRSC();
		}
	}

	// To Add New Security
	public void addSelectTicker(TA_SelectTicker sTicker) {
		this.sTicker = sTicker;
	}
	/**
	 * The real-time applet may add securities to this chart but not open new charts; nothing
	 * happens until a first security has set exchange, and sTicker must be set by addSelectTicker.
	 */
	public void addNewSecurity(boolean newChart, String dataType) {
		if((isRTApplet)&&newChart)
			return;
		if (exchange != null)
			sTicker.selectChart(this,newChart, dataType);
	}

	public void addSaveChartInterface(SaveChartInterface sCI) {
		this.sCI = sCI;
	}

	/**
	 * Removes the active window unless it is the base window: each graph is deleted, indicators
	 * first dropped from the indicator calculator, then the window itself.
	 */
	public void deleteWindow() {
		int wndHandle  = PriceChart.getActiveWindow();

		if (wndHandle == PriceChart.getBaseWindowHandle())
			return;
//  Deleting is only allowed when the chart window is maximized.
		if(rscInterface.checkMinMaxWindow(pI.getWindowHandle(), "CHART"))
			JOptionPane.showMessageDialog(this, "Please maximize the chart window and then delete.");
		else {
			StringTokenizer stGraphHandles = new StringTokenizer(PriceChart.listGraphHandles(wndHandle),",");
			int chartHandle = 0;
			while (stGraphHandles.hasMoreTokens()) {
				chartHandle = Integer.parseInt(stGraphHandles.nextToken().trim());
				if ((PriceChart.FindGraph(chartHandle)) instanceof TA_indicator)
					indicatorMaster.deleteIndicator(chartHandle);
		    	deleteGraph(chartHandle);
			}
			deleteWindow(wndHandle);
		}
	}

	public void keyPressed(KeyEvent kE) {
		resetTimer();
		// Enter in the units field applies compression at once; every key event also resets the
		// timer.
		if ((kE.getSource() == txtUnits) && (kE.getKeyCode() == KeyEvent.VK_ENTER)) {
			changeCompressionUnits();
		}
	}
	public void keyReleased(KeyEvent kE) {
		resetTimer();
	}
	public void keyTyped(KeyEvent kE){
		resetTimer();
	}

	// Adds a Volume Indicator to the base Security.
	public void addVolume() {
		// The new volume indicator takes its chart type from the current data type, gets
		// individual colors and shows a y-axis on its base handle.
		TA_baseIndicator I = indicatorMaster.createIndicator(paramInfo.VOLUME,1000);
		int indicatorHandle = indicatorMaster.addIndicator(I,paramInfo.VOLUME);
		I.add();
		I.setChartType(dataType);
		setIndividualColors(true,indicatorHandle);
		makeGraphYaxisVisible(indicatorHandle,true,I.baseHandle);
	}

// Sets the Page Interface for keeping up transactions between the panel and Page Frame.
	public void addPageInterface(PageInterface pI) {
		this.pI = pI;
	}
// focus listeners method.
	public void focusGained(FocusEvent fE) {
		// Gaining focus makes this panel the page's active chart; the repaint redraws the title
		// oval in the active color.
		pI.setActiveChart(this);
		refresh();
	}

	public void focusLost(FocusEvent fE) {
		refresh();
	}
	public void ManageStudies() {
		new ManageStudies(StudyPath,this);
	}
	
	public void togglexAxisGridLines(){
		if(getXaxisGridVisible())
			setXaxisGridVisible(false);
		else
			setXaxisGridVisible(true);
		refresh();
	}
	

	public void ShowChartAttributes()	{
		// Opens attributes for the selected graph; with none selected nothing opens.
		int graphHandle = getSelectedGraphHandle();
		if (graphHandle!=java.lang.Integer.MAX_VALUE) {
			String tmp = PriceChart.getGraphName(graphHandle);
			new Indicators(this,tmp,true,graphHandle);
		}
	}
	public void DeleteAllStudies()	{
		deleteAllStudiesOnGraph(PriceChart.getBaseSecurity());
		Studies std = new Studies(StudyPath,this);
		std.SaveStudies();
		refresh();
	}
	/**
	 * Toggles maximized and restored and repaints; maximizeRestoreChart does the same without the
	 * repaint.
	 */
	public void MaximizeRestoreChart()	{
		if(isRTApplet)
			return;
		if (!maximize)  {
			maximize = true;
			pI.maximizeChart();
		} else	{
			maximize = false;
			pI.restorePage();
		}
		refresh();
	}
	public void ChangeTemplate()	{
		if(isRTApplet)
			return;
		pI.changeTemplate();
	}
	/**
	 * Toggles log scaling on the base security only.
	 */
	public void ToggleLogScale() {
		if(isGraphLogscaling(PriceChart.getBaseSecurity()))
			setGraphLogscaling(PriceChart.getBaseSecurity(),false);
		else
			setGraphLogscaling(PriceChart.getBaseSecurity(),true);
		refresh();
	}

	public void SaveStudies() {
		if(isRTApplet)
			return;
		Studies std = new Studies(StudyPath,this);
		std.SaveStudies();
	}
	

	public boolean isActiveChart() {
		return pI.isActiveChart(this);
	}
	public void ShowStudyProperties()	{
		new AdvStudyProperties(this);
	}
	
	public void showHideCharts()	{
		String[] selectedCharts = (String[])null;
		String action = null;
		// Results are read from the dialog's chartNames and action after setVisible returns;
		// nothing changes unless both are set.
		Frame frm = new Frame();
		ShowHideChartsBox showChartsList = new ShowHideChartsBox(frm,this,actionGraphHandle);
		showChartsList.setVisible(true);
		selectedCharts = showChartsList.chartNames;
		action = showChartsList.action;
		if (selectedCharts!=null && action!=null) 
			applyShowHide(selectedCharts,action,false);
	}

	public void applyShowHide(String[] chartList,String action,boolean template) {
		// Action text is matched in any case. For HIDE, template mode reads each entry as a
		// numeric handle, otherwise as a graph name; Show always reads names and shows only hidden
		// graphs, each in its own window.
		if (action.equalsIgnoreCase("HIDE")) {
			for (int i=0;i<chartList.length;i++) {
				if (!template) 
					PriceChart.hideGraph(getGraphHandleByName(chartList[i]));
				else 
					PriceChart.hideGraph(Integer.parseInt(chartList[i]));
			}
		}
		if (action.equalsIgnoreCase("Show")) {
			for (int i=0;i<chartList.length;i++)
				if (!PriceChart.isGraphvisible(getGraphHandleByName(chartList[i])))
            	    PriceChart.showGraph(getGraphHandleByName(chartList[i])
            			,PriceChart.getWindowHandleFromGraph(getGraphHandleByName(chartList[i])));
		}
	}

	public String listHiddenCharts() {
		// Returns hidden graph handles across all windows as a comma list with a trailing comma,
		// such as '12,15,', or an empty string when all are visible.
		String chartList = "";
		StringTokenizer wnd = new StringTokenizer(listWindowHandles(),",");
		while (wnd.hasMoreTokens()) {
			StringTokenizer gHandles = new StringTokenizer(listGraphHandles(Integer.parseInt(wnd.nextToken())),",");
			while (gHandles.hasMoreTokens()) {
				String handle = gHandles.nextToken();
				if (!PriceChart.isGraphvisible(Integer.parseInt(handle)))
					chartList += handle + ",";
			}
		}
		return chartList;
	}

	/**
	 * The flag flips after the page call; no repaint follows.
	 */
	public void maximizeRestoreChart() {
		if(isRTApplet)
			return;
		if(maximize) 
			pI.restorePage();
		else
			pI.maximizeChart();
		maximize = !maximize;
	}
	
	public void saveChartAsGif() {
		Frame frm = new Frame();
		if(isRTApplet)
			return;
		FileDialog fD = new FileDialog(frm,"Save Chart As",FileDialog.SAVE);
		fD.setDirectory(null);
		fD.setVisible(true);
		fD.setLocation(getSize().height,getSize().width);
		String fileName = fD.getFile();
		// dialog was cancelled
		if (fileName == null)
			return;
		// '.gif' is appended only if it appears nowhere in the name: 'chart' becomes 'chart.gif',
		// while 'my.gif.bak' stays as it is.
		if (fileName.indexOf(".gif") ==-1 )
			fileName = fileName + ".gif";
		String directoryName = fD.getDirectory();
			
		// Directory and file name are joined with a backslash, and the image has the panel's
		// current size.
		saveAsGif(getSize().width,getSize().height,directoryName+"\\"+fileName);
	}

	public void openChartColorsWindow() {
	   new ChartColors(this);
		refresh();
	}

	public void savePage() {
		if(isRTApplet)
			return;
		if (this.sCI == null)
			return;
		sCI.saveChartOrTemplateOrPage(pI,false);
		refresh();
	}
	public void saveTemplate()	{
		if(isRTApplet)
			return;
		if (this.sCI == null)
			return;
      sCI.saveChartOrTemplateOrPage(this,true);
		refresh();
	}
	public void horizontalLine() {
		// With no clicked graph, or the base security, the first graph in the active plot area
		// becomes the target; if that area has none, actionGraphHandle stays as it was.
		if(actionGraphHandle == Integer.MAX_VALUE || actionGraphHandle == PriceChart.getBaseSecurity()) {
			Plotarea p = PriceChart.getActivePlotarea();
		
			TA_graphobject g;
			for(int i=0; i<PriceChart.Graphs.size(); ++i) {
				g = (TA_graphobject)PriceChart.Graphs.elementAt(i);
				if (g.getPlotarea()==p) {
					actionGraphHandle = g.getHandle();
					break;
				}
			}
		}
		String tmp = "Horizontal Line";
		new Indicators(this,tmp,true,actionGraphHandle);
		refresh();
	}

	public void openNewChartWindow(boolean EOD) {
		if(isRTApplet)
			return;
		// Hands a synthetic event with command 'EOD Chart Page' or 'Intraday Chart Page' to the
		// save-chart interface, so sCI must be set.
		ActionEvent action = null;
		if(EOD)
			action = new ActionEvent(this,ActionEvent.ACTION_FIRST,"EOD Chart Page");
		else
			action = new ActionEvent(this,ActionEvent.ACTION_FIRST,"Intraday Chart Page");
		sCI.actionPerformed(action);
	}
	
	public void refresh(){
		// The parent repaint runs first, then the change flag is set.
		super.refresh();
		this.isChanged = true;
	}
}
