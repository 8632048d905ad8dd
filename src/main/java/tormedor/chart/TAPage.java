/*
 * Shows a page of stock charts (TAPanel) tiled in a grid, with one shared toolbar at the bottom: a
 * scrollbar, zoom buttons, a compression list and a units field. At any time the toolbar drives
 * only the active chart. A chart is built either straight from a template string in addChart, or
 * after a DataLoader reports back through dataLoaded, which sets up the panel, places it in
 * chartList and makes it active. The page can be written to a "|" and "^" delimited string by
 * toString and rebuilt from one by makePageFromSavedTemplate; changing the security or template
 * goes through that round trip. Live quotes reach every chart holding the matching dataset through
 * newDataArrived.
 */
package tormedor.chart;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.mp2kmobile.Window;
import com.belmebex.util.StringParser;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class TAPage extends Panel implements TA_SelectTicker, DataLoadEvents, PageInterface, FocusListener
{
    /**
     * Separates one chart entry from the next in the page string that toString builds and
     * makePageFromSavedTemplate splits.
     */
    public static final String CHARTDELIMITER = "|";
    /**
     * Separates the fields of one chart entry, in this order: dataset name, sequence number,
     * compression type, compression interval and template name.
     */
    public static final String ATTRIBUTEDELIMITER = "^";

    /**
     * Pixel height kept free at the bottom for the toolbar when charts are tiled or maximized. It
     * is static, so ShowHideChartToolbar changes it for every page at once, to 1 when hidden and
     * 15 when shown.
     */
    public static int CHEIGHT = 15;
 
	public String pageName = "";
	public String savedPageName = "";
    /**
     * The page's charts, in tiling order. insertElementInChartList keeps template-built charts
     * ordered by chartSeqNumber, while dataLoaded appends new plain charts at the end.
     */
    public Vector chartList = null;
    /**
     * The chart that the shared toolbar controls send their events to; null until the first
     * setActiveChart.
     */
    private TAPanel activeChart = null;
    private MPApplet mpApplet = null;
    private StringParser sp = null;
    String defaultTemplate = "NONE";
    private int rightSpaceInPixels = 10;
    /**
     * dataLoaded shows only the newest this-many x-axis points of a freshly loaded chart.
     */
    private int nDefaultNoOfPointsToDisplay = 200;
    
    private Button zoom, zoomIn, zoomOut, reset;
    private Choice chCompression;
    private TextField txtUnits;    
    private Scrollbar hScroll;
    private DataManager dataManager;
    private int chartCount = 0;
    
    /**
     * Page size at the last tile done from paint. It starts at 0x0, so the first paint with charts
     * present always tiles.
     */
    private Dimension mysize;
    /**
     * Set by maximizeChart so that paint does not re-tile over the maximized chart; tile clears it
     * again.
     */
    private boolean maximize = false;
    
   private Color indicatorUpColor = Color.blue;
   private Color indicatorDownColor = Color.green;
   private Color volumeUpColor = Color.blue;
   private Color volumeDownColor = Color.cyan;
   
    /**
     * Last template chart string fetched by addChart.
     */
    private String chartstr = null; 
	/**
	 * Window layout section of the last template loaded by addChart, parsed by ApplyWindowSizing.
	 * It is never cleared, so later charts on the page get the same sizing.
	 */
	private String WindowString = null;
    
    private Panel pChartToolbar = null;
    /** The height of the chart tbar
       */
    public static final int HEIGHTOFCHARTTOOLBAR = 16;

    /** This flag is used to check
       *whether toolbar on the page is visible or not
       */ 
     public boolean chartToolbar = false;   
     /**
      * Ensures the toolbar panel is added to the page only once, on the first chart that finishes
      * loading.
      */
     private boolean isToolbarAdded = false;
    
     /**
      * Set whenever a chart is added to the page.
      */
     public boolean isChanged = false;
     
     
    /**
     * The null layout means every chart and the toolbar are placed by setBounds, in tile and
     * paint. initialize runs before any chart exists, so its call to initControls returns early.
     */
    public TAPage(DataManager dataManager, MPApplet mpApplet)
    {
    	super();
    	this.dataManager = dataManager;
    	this.mpApplet = mpApplet;
        sp = new StringParser();
        chartList = new Vector();
        setLayout(null);
        initialize();
        mysize = new Dimension();
    }    

    public int getRightSpaceOnXaxis()
    {
        return rightSpaceInPixels;
    }
    public void setRightSpaceOnXaxis(int rSpaceInPixels)
    {
       rightSpaceInPixels = rSpaceInPixels;
    }
    public void setDefaultNoOfPointsToDisplay(int nPoints)
    {
       nDefaultNoOfPointsToDisplay = nPoints;
    }
    /**
     * Passes null compression and sequence values. In the full addChart, Integer.parseInt(null)
     * then throws, so the sequence number falls back to the list size and both compression fields
     * become Integer.MAX_VALUE, meaning no compression.
     */
    public void addChart(String ticker, String exchg, String templateName, 
    			      String dataType, TAPanel chart) {
       addChart(ticker, exchg, templateName, dataType, chart, null, null, null);
    }
    
    /**
     * Inserts a chart at its place by chartSeqNumber. An empty list, or a number above the last,
     * appends. A number below the first goes to the front. Otherwise it looks for neighbours i and
     * i+1 that bracket the number and inserts between them only if it equals neither. Example:
     * sequence numbers 0,2,5 with x=3 give 0,2,3,5. With x=2 the pair (0,2) matches, but 2 equals
     * a neighbour, so the chart is not inserted at all.
     */
    private void insertElementInChartList(TAPanel chart)
    {
       int x = chart.chartSeqNumber;
       if (chartList.size()>0)
       {
          if (x < ((TAPanel)chartList.firstElement()).chartSeqNumber)
             chartList.insertElementAt(chart,0);
          else
          {
             if (x <= ((TAPanel)chartList.lastElement()).chartSeqNumber)
             {
                for (int i=0; i<chartList.size()-1; i++) 
                {
                   if ((x >= ((TAPanel)chartList.elementAt(i)).chartSeqNumber) && 
                       (x <= ((TAPanel)chartList.elementAt(i+1)).chartSeqNumber)) 
                   {
                     if ((x != ((TAPanel)chartList.elementAt(i)).chartSeqNumber) &&
                         (x != ((TAPanel)chartList.elementAt(i+1)).chartSeqNumber))
                        chartList.insertElementAt(chart,i+1);
                     break;
                   }
                }
             }
             else
            	 chartList.addElement(chart);
          }
       }
       else
           chartList.addElement(chart);
    }

    /**
     * Picks one of three sources. A named template (not null, "null" or "None") builds the chart
     * now from the template string. With no existing chart and an application default template, it
     * uses the default template and names the template after the chart. Otherwise a DataLoader
     * fetches the data with this page as its DataLoadEvents listener, and the chart, which may be
     * null for a new chart or an existing one for an extra security, is passed along.
     */
    public void addChart(String ticker, String exchg, String templateName, String dataType, TAPanel chart,
    					 String compressionType, String compressionInterval, String chartSeqNumber)
	{
    	Object obj = null; 

    	String chartString = null;
    	
		// A blank ticker adds nothing.
		if ((ticker == null) || (ticker.trim().length()<=0))
		    return;

		if ((templateName != null) && 
			!templateName.trim().equalsIgnoreCase("null") &&
			!templateName.trim().equalsIgnoreCase("None"))
		{
			//new template to load
			if((obj = mpApplet.chartTemplatesMap.get(templateName.trim().toUpperCase())) != null)
              chartString = String.valueOf(obj);	
      		else
 			    chartString = mpApplet.getChartString(templateName.trim(), true);
			chartstr = chartString;
			
			// WindowString takes the first "~" section and is replaced by the second when there is
			// one. "A~B" gives "B", while "A" gives "A".
			StringTokenizer st = new StringTokenizer(chartstr, "~");
    		WindowString = st.nextToken(); 
    		if(st.hasMoreTokens())
    		   WindowString = st.nextToken();

		}
		else if ((chart== null) && !mpApplet.defaultTemplate.trim().equalsIgnoreCase("None"))
		{
			//use default template
           chartString = String.valueOf(mpApplet.chartTemplatesMap.get(mpApplet.defaultTemplate.trim().toUpperCase()));
           // The default template is stored under the chart's own name, exchange.ticker.dataType.
           templateName = exchg +"."+ ticker +"."+ dataType;
		}

		// A chart is built here only when both the template name and the chart string are
		// non-blank and the name is not "None"; every other case goes to the DataLoader.
		if ((templateName != null) && (chartString != null) &&
		    !templateName.trim().equalsIgnoreCase("None") &&
		    (templateName.trim().length() > 0) && (chartString.trim().length()>0))
		{
			// The new panel shares this page's compression list, units field and scrollbar, so
			// setActiveChart only has to move listeners.
			chart = new TAPanel(chCompression, txtUnits, hScroll, 
				                mpApplet.receiveParams.numberOfDataPoints, MPApplet.ParametersInfo.isAdvancedChart,
				                MPApplet.ParametersInfo);
			chart.templateName = templateName;	
			chart.chartName = exchg +"."+ ticker +"."+ dataType;
			chart.setDisplayPoints(mpApplet);
			chart.setRSCOn(mpApplet);
			chart.setPageInterface(this);
			chart.setRightSpaceOnXaxis(rightSpaceInPixels);
			chart.setWindowOnTop(false);
			chart.addSelectTicker(this);
			chart.addSaveChartInterface(mpApplet);
			chart.setDataManager(dataManager);
			chart.addKeyListener(mpApplet.windowManager);   
			

			try
			{			
				// Without a stored sequence number, the chart takes the next position, the current
				// list size.
				if ((chartSeqNumber != null) && (chartSeqNumber.trim().length()>0))
		        	  chart.chartSeqNumber = Integer.parseInt(chartSeqNumber);
		        else
                    chart.chartSeqNumber = chartList.size();

                 // Any parse failure, including a null or non-numeric value, lands in the catch
                 // and sets both compression fields to Integer.MAX_VALUE. dataLoaded and
                 // ApplyWindowSizing read that value as no compression.
                 chart.compressionType = Integer.parseInt(compressionType);
                 chart.compressionInterval = Integer.parseInt(compressionInterval);
             }
			 catch (Exception e)
			 {
				 chart.compressionType = Integer.MAX_VALUE;
		         chart.compressionInterval = Integer.MAX_VALUE;
			 }
			
			// A data type of "I" means tick data and anything else end-of-day. The dataset name is
			// EXCHANGE.TICKER.TYPE in upper case, the same form newDataArrived looks up with ".I"
			// and ".EOD".
			chart.createChartFromString(this, chart.chartName, chartString, 
					mpApplet.receiveParams.chartingURL, ticker, exchg, (dataType.equalsIgnoreCase("I")) ? DataManager.TICK : DataManager.EOD,
					exchg.toUpperCase() + "." + ticker.toUpperCase()+ "." + dataType.toUpperCase(), false);

			chart.setParentFrame(mpApplet.windowManager.menuFrame);
			chart.addMouseListener(chart.EV);
			chart.addMouseMotionListener(chart.EV);
			chart.addKeyListener(chart.EV);
			chart.addPageInterface(this);
		}
		else
		{
			DataLoader dataLoader = new DataLoader(dataManager, mpApplet.receiveParams.chartingURL, 
					 chart, mpApplet.receiveParams.numberOfDataPoints);
			dataLoader.setDataLoadEvent(this);
			dataLoader.loadData(exchg.toUpperCase() + "." + ticker.toUpperCase()+ "." + dataType.toUpperCase(),
					  ticker, exchg, (dataType.equalsIgnoreCase("I")) ? DataLoader.TICK : DataLoader.EOD, "");
		}
    }


    /**
     * Adds the panel as a child component and re-tiles every chart so the new one gets a cell.
     */
    private void addChartToPage(TAPanel chart)
    {
    	isChanged = true;
    	add(chart);
    	tile(false);
    }
    
    /**
     * Lays charts out in a grid in chartList order. The number of rows (or columns when vertical)
     * is n/sqrt(n) truncated. Each row gets n/rows charts, and the remainder goes one at a time
     * starting from the last row. For n=5: 5/2.236 gives 2 rows of 2, and the extra one makes the
     * split [2,3]. For n=10: 3 rows, split [3,3,4]. Panels that are not yet showing keep their old
     * bounds.
     */
    public void tile(boolean vertical) 
    {
    	int i = 0;
        // Shadows the field of the same name and serves as the running index into chartList across
        // all rows.
        int chartCount = 0; 
        if (chartList.size() <= 0)
           return;

        int countOfWindowsToBeTiled = chartList.size();
        int index = 0;

        maximize = false;

        index = (int)(countOfWindowsToBeTiled / Math.sqrt(countOfWindowsToBeTiled));
    	int[] indexArray = new int[index];
        for (i = 0; i < index; i++) 
        {
    	    indexArray[i] = (countOfWindowsToBeTiled / index);
        }

        // spread the remaining windows over the rows, starting from the last one
        i = indexArray.length - 1;
        // The remainder is always below the row count, so each row gets at most one extra chart.
        for (int excessWindows = (countOfWindowsToBeTiled % index); excessWindows > 0; excessWindows--) 
        {
          indexArray[i]++;
          i--;
          if (i < 0)
            i = indexArray.length - 1;
        }

        if (!vertical) 
        {
          // Row height leaves CHEIGHT free for the toolbar. A height of 415 with CHEIGHT 15 and 2
          // rows gives rows of 200; integer division drops any leftover pixels.
          int tileOffsetRow = (getBounds().height - CHEIGHT) / index;
          for (i = 0; i < index; i++) 
          {
    	       int tileOffsetColumn = getSize().width / indexArray[i];
    	       for (int j = 0; j < indexArray[i]; j++) 
               {
                  TAPanel panel = (TAPanel) chartList.elementAt(chartCount++);
                  if (panel.isShowing() && (panel != null)) 
                  {
                     panel.setBounds( (tileOffsetColumn * j), (i * tileOffsetRow), tileOffsetColumn, tileOffsetRow);
                     panel.refresh();
                  }
               }
          }
        }
        else 
        {
          int tileOffsetColumn = getSize().width / index;
          for (i = 0; i < index; i++) 
          {
    	        int tileOffsetRow = (getBounds().height - CHEIGHT) / indexArray[i];
    	        for (int j = 0; j < indexArray[i]; j++) 
                {
                   TAPanel panel = (TAPanel) chartList.elementAt(chartCount++);
                   if (panel.isShowing() && (panel != null)) 
                   {
                     panel.setBounds( (tileOffsetColumn * i), (j * tileOffsetRow), tileOffsetColumn, tileOffsetRow);
                     panel.refresh();
                   }
                }
          }
        }
    }

    /**
     * Builds the toolbar controls once; they are later wired to whichever chart is active.
     * Registers this page as its own focus listener, whose handlers do nothing.
     */
    public void initialize()
    {
    	pChartToolbar = new Panel();
    	hScroll = new Scrollbar(Scrollbar.HORIZONTAL);
    	hScroll.setFocusable(false);
        pChartToolbar.add(hScroll);
    
	    zoom = new Button("Z");
	    zoom.setFont(new Font("Plain",Font.BOLD, 12));
	    pChartToolbar.add(zoom);
	    zoomIn = new Button("+");
	    zoomIn.setFont(new Font("Plain",Font.BOLD, 12));
	    pChartToolbar.add(zoomIn);
	    zoomOut = new Button("-");
	    zoomOut.setFont(new Font("Plain",Font.BOLD, 12));
	    pChartToolbar.add(zoomOut);
	    reset = new Button("R");
	    reset.setFont(new Font("Plain",Font.BOLD, 12));
	    pChartToolbar.add(reset);
	    
    	chCompression = new Choice();
	    pChartToolbar.add(chCompression);
	    txtUnits = new TextField();
	    txtUnits.setText("1");
	    pChartToolbar.add(txtUnits);
	    initControls();
	    this.addFocusListener(this);
    }

    /**
     * Places the toolbar controls from the right edge in 15-pixel units, so it needs the toolbar's
     * size, which paint sets. Compression list at width-150 (60 wide), units at width-90 (30
     * wide), then zoom in, zoom out, zoom and reset 15 wide each, ending at the right edge. The
     * scrollbar fills 0 to width-150. Returns early when there is no active chart or its base
     * security cannot be found.
     */
    public void initControls()
    {
       Dimension d = pChartToolbar.getSize();
       int controlHt = 15;
	   int controlWd = 15;
	   TechnicalChart pc = null;
	   
	   if (activeChart == null)
		   return;
	   
	   pc = activeChart.getTechnicalChart();
	   int bHandle = pc.getBaseSecurity();
	   TA_security security = null;
	   
	   if((security = (TA_security)pc.FindGraph(bHandle)) == null)
		  return;
    	    
       //compression
       fillCompressionList((!pc.isTickChart(bHandle) && 
    		               (!security.getDataset().getName().endsWith("I.Compressed"))) ?
    		               true : false);
       chCompression.setBounds(d.width - controlWd * 10, d.height - controlHt-1, 
    		   controlWd*4, controlHt);
       
       //compression period
       txtUnits.setBounds(d.width - controlWd*6, d.height - controlHt-1, 
    		   controlWd*2,controlHt);
       //zoom in
       zoomIn.setBounds(d.width - controlWd*4, d.height - controlHt, 
    		   controlWd, controlHt);
       //zoom out
       zoomOut.setBounds(d.width - controlWd*3, d.height - controlHt, 
    		   controlWd, controlHt);
       //zoom
       zoom.setBounds(d.width - controlWd*2, d.height - controlHt, 
    		   controlWd, controlHt);
       //reset
       reset.setBounds(d.width - controlWd, d.height - controlHt,
    		   controlWd, controlHt);
       
       //scrollbar
        hScroll.setBounds(0, d.height - controlHt, d.width-controlWd*10, controlHt);
         
        // The scrollbar thumb covers the visible index range. Start 50, end 250 and 300 points
        // give a 200-wide thumb at 50 on a 0..300 range. The bar is disabled once all points are
        // visible.
        int bubbleSize = (activeChart.getTechnicalChart().getEndIndex()
           - activeChart.getTechnicalChart().getStartIndex());
        hScroll.setValues(activeChart.getTechnicalChart().getStartIndex(),
	       bubbleSize, 0, activeChart.getTechnicalChart().getNumberOfXaxisPoints());
         
         if (bubbleSize == activeChart.getTechnicalChart().getNumberOfXaxisPoints())
		   hScroll.setEnabled(false);
            
         else
		   hScroll.setEnabled(true);
    }
    
    /**
     * Detaches the active chart from the toolbar buttons and scrollbar, and removes the chart's
     * event handler from this page's own mouse and key listeners. Needs a non-null activeChart.
     */
    public void cleanUpBeforeExit()
    {
    	zoomIn.removeActionListener(activeChart);
    	zoomOut.removeActionListener(activeChart);
    	zoom.removeActionListener(activeChart);
    	reset.removeActionListener(activeChart);
    	hScroll.removeAdjustmentListener(activeChart);
    	this.removeMouseListener(activeChart.EV);
    	this.removeMouseMotionListener(activeChart.EV);
    	this.removeKeyListener(activeChart.EV);
    }
    
    /**
     * Rebuilds the compression list, then selects the active chart's base-security compression.
     * Codes 0 and 1 name intraday items (Min, Hour) and 2 to 7 name end-of-day items. Any other
     * code, such as Integer.MAX_VALUE, selects Day or Tick.
     */
    private void fillCompressionList(boolean EOD)
    {
        chCompression.removeAll();
        chCompression.setFont(new Font("Plain",Font.BOLD, 10));
        if (EOD)
        {
            chCompression.addItem("Day");
            chCompression.addItem("Week");
            chCompression.addItem("Month");
            chCompression.addItem("Qtr");
            chCompression.addItem("Half");
            chCompression.addItem("Year");
        }
        else
        {
            chCompression.addItem("Tick");
            chCompression.addItem("Min");
            chCompression.addItem("Hour");
        }
        
        switch (activeChart.getCompressionType(activeChart.getTechnicalChart().getBaseSecurity()))
        {
            case 0:
	        chCompression.select("Min");
	        break;
            case 1:
	        chCompression.select("Hour");
	        break;
            case 2:
	        chCompression.select("Day");
	        break;
            case 3:
	        chCompression.select("Week");
	        break;
            case 4:
	        chCompression.select("Month");
	        break;
            case 5:
	        chCompression.select("Qtr");
	        break;
            case 6:
	        chCompression.select("Half");
	        break;
            case 7:
	        chCompression.select("Year");
	        break;
	    default:
                if (EOD)
		    chCompression.select("Day");
                else
                    chCompression.select("Tick");
    	        break;
        }
        
        txtUnits.setFont(new Font("plain",Font.BOLD, 10));
        txtUnits.setForeground(Color.black);
        int compression = 0;                
        
        // An interval of Integer.MAX_VALUE means none is set, so the units field shows 1.
        if((compression = activeChart.getCompressionInterval(activeChart.getTechnicalChart().getBaseSecurity())) != Integer.MAX_VALUE)
			txtUnits.setText(String.valueOf(compression));        
        else
        	txtUnits.setText("1");
    }    
    
    /**
     * Moves every toolbar listener from the old active chart to the new one, so only one chart
     * reacts to the shared controls. On the first call activeChart is null, and AWT ignores
     * removing a null listener. activeChart must be assigned before initControls, which reads it.
     */
    public void setActiveChart(TAPanel chart)
    {
    	zoom.removeActionListener(activeChart);
    	zoom.addActionListener(chart);
    	
    	zoomOut.removeActionListener(activeChart);
    	zoomOut.addActionListener(chart);
    	
    	zoomIn.removeActionListener(activeChart);
    	zoomIn.addActionListener(chart);
    	
    	reset.removeActionListener(activeChart);
    	reset.addActionListener(chart);
    	 
    	chCompression.removeItemListener(activeChart);
    	chCompression.addItemListener(chart);

    	txtUnits.removeKeyListener(activeChart);
    	txtUnits.addKeyListener(chart);

    	hScroll.removeAdjustmentListener(activeChart);
        hScroll.addAdjustmentListener(chart);
        activeChart = chart;
        initControls();
    }
    
  /**
   * Asks the user for a security as "ticker^exchange^template", with "null" meaning no template.
   * Each chart entry is rewritten with the new ticker, keeping its own exchange and data type,
   * before the charts are removed, because toString reads chartList. With template null, toString
   * stores each chart's current layout in chartTemplatesMap, so the rebuilt page keeps each
   * chart's studies. A blank ticker keeps the names as they are.
   */
  public void changeSecurity()
  {
      StringTokenizer st = null;
      String ticker = null;
      String pageString = null;
      String templateName = null;

      String selection = mpApplet.selectTicker(mpApplet.receiveParams.exchangeList, false, true);
      if (selection == null)
          return;
      st = new StringTokenizer(selection, "^");
      ticker = st.nextToken(); //get instrument name
      st.nextToken(); //exchange
      templateName = st.nextToken(); 

      if (templateName.equalsIgnoreCase("null"))
          templateName = null;

      if (ticker == null)
          return;
      
      if (ticker.trim().length() > 0) 
      {
          pageString = toString(null, ticker, templateName, false);
      }
      else
          pageString = toString(null, null, templateName, false);

      for (int i = 0; i < chartList.size(); i++)
          remove((Component)chartList.elementAt(i));
      
      chartList.removeAllElements();
      mpApplet.showStatus("Reformatting the page ... please wait");
      makePageFromSavedTemplate(new String[] {pageName, pageString});      

  }

  /**
   * Applies one template to every chart on the page while keeping each chart's security. Nothing
   * changes when the templates box leaves templateName null.
   */
  public void changeTemplate()
  {      
      String pageString = null;
      TemplatesBox tB = new TemplatesBox(mpApplet);
      
      String templateName = tB.templateName; 
      if(templateName == null)
    	  return;
      
      pageString = toString(null, null, templateName, false);

      for (int i = 0; i < chartList.size(); i++)
          remove((Component)chartList.elementAt(i));
      
      chartList.removeAllElements();
      mpApplet.showStatus("Reformatting the page ... please wait");
      makePageFromSavedTemplate(new String[] {pageName, pageString});
  }

  /**
   * tile also clears the maximize flag, so later resizes re-tile again.
   */
  public void restorePage()
  {	  
      tile(false);
  }

  /**
   * Removing and re-adding at index 0 puts the chart first in AWT z-order, so it draws above the
   * others. It fills the page less CHEIGHT, and the maximize flag keeps paint from tiling over it.
   */
  public void maximizeChart()
  {
      remove(activeChart);
      add(activeChart, 0);
      activeChart.setBounds(0,0,getSize().width, getSize().height - CHEIGHT);
      activeChart.refresh();
      maximize = true;
  }

  /**
   * Decrements the sequence numbers of the charts from list position num onward, treating the
   * sequence number as a list index. With 0,1,2 and chart 1 closed, the remaining charts become
   * 0,1. Then it removes the chart from the page and the list and re-tiles. Does nothing when the
   * list is empty.
   */
  public void closeChart()
  {  
      if (chartList.size()>0) 
      {
          int num = activeChart.chartSeqNumber;
          for (int i=num; i<chartList.size(); i++)
             ((TAPanel)chartList.elementAt(i)).chartSeqNumber = ((TAPanel)chartList.elementAt(i)).chartSeqNumber - 1;

          remove(activeChart);
          chartList.removeElement(activeChart);
          
          // The first remaining chart becomes active; closing the last chart leaves an empty list
          // and no chart is activated.
          if (chartList.size() > 0)
              setActiveChart((TAPanel)chartList.elementAt(0));
          tile(false);
      }
  }
  
  public int getNumberOfCharts()
  {
	  return chartList.size(); 
  }

  /**
   * Compares by identity, not equals.
   */
  public boolean isActiveChart(TAPanel chart)
  {
      if (chart == activeChart)
          return true;
      else
          return false;
  }

  /**
   * Takes exchange and ticker as the first two dot-separated parts of the base security's dataset
   * name, and opens them as a new chart with the active chart's template and the given data type.
   */
  public void openNewChartWithTheSameTemplate(String chartType)
  {
     String exchg;
     String scrip;
     StringTokenizer st;
     TA_graphobject obj = null;
     obj = (TA_graphobject) activeChart.PriceChart.FindGraph(activeChart.PriceChart.getBaseSecurity());
     st = new StringTokenizer(((TA_dataset) obj.getDataset()).getName(), ".");
     exchg = st.nextToken().trim();
     scrip = st.nextToken().trim();
	  
	 addChart(scrip, exchg, activeChart.templateName, chartType, null);            
     	
  }

  public TAPanel getActiveChart()
  {
	  return activeChart;
  }

  /**
   * With newChart, opens the picked security as a new chart with the picked template. Otherwise
   * the security is added to the given chart: the null template together with a non-null chart
   * sends addChart to the DataLoader path, keeping the chart's own data type.
   */
  public void selectChart(TAPanel chart, boolean newChart, String dataType)
  {
      String scrip = null;
      String tmp = null;

      tmp = mpApplet.selectTicker(mpApplet.receiveParams.exchangeList, false, true);
      if (tmp == null)
          return;

      StringTokenizer st = new StringTokenizer(tmp, "^");
      
      if ((scrip = st.nextToken()) == null)
         return;

      if (newChart) {
    	  String exchg = st.nextToken();
    	  if((tmp = st.nextToken()) == null)
    	    tmp = mpApplet.defaultTemplate.trim();
    	    addChart(scrip, exchg, tmp, dataType, null);
      }
      else 
      {
        // data type 1 is intraday
        addChart(scrip, st.nextToken(), null, (chart.dataType == DataManager.TICK) ? "I" : "EOD", chart);
    	// The loading message is cleared again right after it is set.
    	mpApplet.showStatus.setMessage("Loading Data ...Please Wait");   
    	mpApplet.showStatus.setMessage("");
      }    
  }
  
  synchronized public void dataLoaderError(String datasetName, String err)
  {
	  mpApplet.showStatus.setMessage(datasetName + ": " + err);
  }
  
  /**
   * Builds the feed key as the exchange's quote source number, plus ".1" when market depth is on,
   * then "!" and the exchange code. For example source 5 with depth on gives "5.1!" followed by
   * the code. Returns null if either argument is null.
   */
  synchronized public String getRegisteredKey(String ticker, String exchange)
  {
    if ((ticker != null) && (exchange != null))
	{
      String key = mpApplet.feedProcessor.getQuoteSourceNumber(exchange)+
      (mpApplet.feedProcessor.brkQuoteMdepth ? "." + "1" : "");

      key = key + "!" +  mpApplet.getExchangeCode(ticker, exchange);
      return key; 
	}
    return null;
  }

  /**
   * Builds or extends a chart once a dataset has loaded. With no chart, it creates and colours a
   * new panel and appends it as the last sequence number. A plain existing chart gets the dataset
   * as an extra security overlaid in its base window; tmp then holds that window's graph handles.
   * A template-driven chart gets its panel created and is inserted by sequence number. Ends by
   * making the chart active, loading studies, adding the toolbar once and applying the template
   * window sizing.
   */
  synchronized public void dataLoaded(String ticker, String exchange, int dataType, String datasetName, TAControl ch)
  {
      TAPanel chart;
      int sHandle = Integer.MAX_VALUE;
      String tmp = null;
      boolean isTransparentSecurity = false;

	  if(ch == null) {
		  chart = new TAPanel(chCompression, txtUnits, hScroll,
								 mpApplet.receiveParams.numberOfDataPoints, MPApplet.ParametersInfo.isAdvancedChart,
								 MPApplet.ParametersInfo);
          chart.chartName = exchange +"."+ ticker +"."+ ((dataType == DataManager.TICK) ? "I" : "EOD");
          chart.setTitleColors(mpApplet.receiveParams.chartTitleActiveBGColor,
        		               mpApplet.receiveParams.chartTitleActiveFGColor,
        		               mpApplet.receiveParams.chartTitleBGColor,
        		               mpApplet.receiveParams.chartTitleActiveFGColor);
          chart.setDisplayPoints(mpApplet);
		  chart.setRSCOn(mpApplet);
		  chart.setPageInterface(this);
		  chart.setRightSpaceOnXaxis(rightSpaceInPixels);
		  chart.setWindowOnTop(false);
		  chart.exchange = exchange;

          chart.getTechnicalChart().indicatorUpColor = mpApplet.receiveParams.indicatorUpColor;
          chart.getTechnicalChart().indicatorDownColor = mpApplet.receiveParams.indicatorDownColor;
          chart.getTechnicalChart().volumeUpColor = mpApplet.receiveParams.volumeUpColor;
          chart.getTechnicalChart().volumeDownColor = mpApplet.receiveParams.volumeDownColor;

          chart.volumeUpColor = mpApplet.receiveParams.volumeUpColor;
          chart.volumeDownColor = mpApplet.receiveParams.volumeDownColor;
    
          chart.dataType = dataType;
		  chart.addSelectTicker(this);
		  chart.addSaveChartInterface(mpApplet);
		  chart.setDataManager(dataManager); 
          chart.setBackGroundColor(mpApplet.receiveParams.getChartColor("plotareaColor"));
          chart.setXaxisColor(mpApplet.receiveParams.getChartColor("xAxisColor"));
          chart.changeXaxisGridColor(mpApplet.receiveParams.getChartColor("xAxisGridColor"));
          chart.setParentFrame(mpApplet.windowManager.menuFrame);
          chartList.addElement(chart);
          chart.chartSeqNumber = chartList.size() - 1;
		  chart.addMouseListener(chart.EV);
		  chart.addMouseMotionListener(chart.EV);
		  chart.addKeyListener(chart.EV);
          chart.addKeyListener(mpApplet.windowManager); 
		  chart.addPageInterface(this);
	  }
	  else 
	  {
		   chart = (TAPanel)ch;	

		   if(!chart.chartFromTemplate && !chart.template)
		   {
			   tmp = chart.listGraphHandles(chart.getBaseWindowHandle());
			   isTransparentSecurity = true;
		   }
		   else 
		   {
			   sHandle = chart.createChartPanel(datasetName);
               chart.setBackGroundColor(mpApplet.receiveParams.getChartColor("plotareaColor"));
               chart.setXaxisColor(mpApplet.receiveParams.getChartColor("xAxisColor"));
               chart.changeXaxisGridColor(mpApplet.receiveParams.getChartColor("xAxisGridColor"));
          
		       // Integer.MAX_VALUE here means no sequence number was set, so the chart takes the
		       // last index.
		       if (chart.chartSeqNumber == Integer.MAX_VALUE)
                 chart.chartSeqNumber = chartList.size() - 1;

               insertElementInChartList(chart);	
		   }
	  }

	  if (!chart.chartFromTemplate && !chart.template)
	  {
		  // For charts without a template, the security is created in the base window;
		  // Integer.MAX_VALUE means creation failed, and the chart is left as it is.
		  if((sHandle =chart.CreateSecurity(datasetName, chart.getBaseWindowHandle())) == Integer.MAX_VALUE) 
		  {
			  mpApplet.showStatus.setMessage(datasetName + ": " + "Unable to create chart");
			  return; 
		  }
	  }

	  // Only a brand-new plain chart shows its first security's y axis, on side 3.
	  if (!chart.chartFromTemplate && !chart.template && (ch == null))
		 chart.makeGraphYaxisVisible(sHandle, true, 3);
	  
	  // place the y axis of the added security depending on the sides already in use
	  if(tmp != null)
	  {
		  boolean left = false, right = false;

		  StringTokenizer st = new StringTokenizer(tmp, ",");
		  while(st.hasMoreTokens())
	      {
		    int h = Integer.valueOf(st.nextToken()).intValue();

            if(chart.getGraphYaxisVisible(h))
	        {
              if(chart.getGraphYaxisSide(h) == 3)
			    left = true;
	          else if(chart.getGraphYaxisSide(h) == 1)
			    right = true; 
	        }
		  }

		  // Sides 3 and 1 are the ones this code calls left and right. If both already show a y
		  // axis, the new security's axis is hidden. If only one side is used, the axis goes to
		  // the other side. If neither is used, the axis is left unchanged.
		  if(left && right)
		   chart.makeGraphYaxisVisible(sHandle, false, 3);

		  else if(left)
		   chart.makeGraphYaxisVisible(sHandle, true, 1);

		  else if (right)
		   chart.makeGraphYaxisVisible(sHandle, true, 3);
		  
	   }

       // The dataset is set as intraday or end-of-day to match how it was requested.
       if (dataType == DataManager.TICK)
         chart.setIntradayDataset(sHandle, datasetName,false);
	   else
         chart.setEodDataset(sHandle, datasetName,false);
 
	   chart.setWindowColor(chart.getWindowHandleFromGraph(sHandle),
			   mpApplet.receiveParams.getChartColor("plotareaColor"));
       chart.setIndividualColors(true,sHandle);

       chart.setSecurityChartFillColor(sHandle, mpApplet.receiveParams.getChartColor("mountainFillColor"), 
    		   mpApplet.receiveParams.getChartColor("mountainLineColor"));

	   // Plain charts take the applet's axis colours. The first security uses the normal up and
	   // down colours, while an overlaid one uses the transparent colours and copies the base
	   // security's chart type.
	   if (!chart.chartFromTemplate && !chart.template)
	   {
           chart.setGraphYaxisColor(sHandle, mpApplet.receiveParams.getChartColor("yaxisColor"));
           chart.setGraphYaxisGridColor(sHandle, mpApplet.receiveParams.getChartColor("yAxisGridColor"));
		   if(tmp == null)
			   chart.setSecurityColor(sHandle, mpApplet.receiveParams.getChartColor("SecurityUpColor"),
					   mpApplet.receiveParams.getChartColor("SecurityDnColor"));
		   else
		   {
			   chart.setSecurityColor(sHandle, mpApplet.receiveParams.getChartColor("transparentSecurityUpColor"),
					   mpApplet.receiveParams.getChartColor("transparentSecurityDnColor"));
			   chart.changeSecurityChartType(sHandle,
			        chart.getSecurityChartType(chart.PriceChart.getBaseSecurity()));
		   }
	   }
	   else if(!chart.chartFromTemplate)
		 chart.template = chart.template;
		 
	   // Shows only the newest points: 500 points with a default of 200 give start index 300 and
	   // end 500, while 150 points give start 0.
	   int nPointsToDisplay = chart.getNumberOfXaxisPoints();
       if (nPointsToDisplay > nDefaultNoOfPointsToDisplay)
            chart.newStartDateByIndex(nPointsToDisplay - nDefaultNoOfPointsToDisplay);
       else
            chart.newStartDateByIndex(0);
          
        chart.newEndDateByIndex(nPointsToDisplay);

		// Volume and a hidden x grid are set up only for new charts built without a template.
		if (!chart.chartFromTemplate && !chart.template && (ch == null))
           chart.addVolume();
        
        if (!chart.chartFromTemplate && !chart.template && (ch == null))
			chart.setXaxisGridVisible(false);

	   mpApplet.addUMCKey(ticker, exchange); 
	   
	   chart.setGraphLogscaling(sHandle, mpApplet.receiveParams.defaultLogScaling);
	   
	   // A template-loaded chart creates its studies and indicators, then asks the chart for its
	   // next security, passing this page. A chart marked template gets its studies, and both
	   // flags are cleared so later loads treat it as a plain chart.
	   if (chart.chartFromTemplate && !chart.template)
       {
		  chart.createStudies(sHandle);
	      chart.createIndicators(chart.chartFromTemplate);

		  chart.transparentSecurity = true;
          chart.createNextSecurity(this, mpApplet.receiveParams.chartingURL, null, null, -1, datasetName);
	   }
	   else if(!chart.chartFromTemplate && chart.template)
	   {
		  chart.createStudies(sHandle);
	      chart.createIndicators(chart.template);

		  chart.transparentSecurity = true;
		  chart.template = false;
		  chart.chartFromTemplate = false;
	   }		  
       

	  // Compression is applied only when both values were parsed.
	  if ((chart.compressionType != Integer.MAX_VALUE) && 
	      (chart.compressionInterval != Integer.MAX_VALUE))
         chart.applyCompression(chart.compressionType, chart.compressionInterval);

      // An overlay goes into a chart already on the page, so a refresh is enough. A new chart is
      // added and the page re-tiled.
      if(isTransparentSecurity)
    	  chart.refresh();
      else
          addChartToPage(chart);

        setActiveChart(chart);
        chart.StudyPath = mpApplet.receiveParams.studyPath;
        Studies std = new Studies(mpApplet.receiveParams.studyPath, chart);
        std.LoadStudies();
        if(!isToolbarAdded)
		{
			this.add(pChartToolbar);
			isToolbarAdded = true;
		}
        // Runs last so the template's window colours and heights apply to every chart now present.
        ApplyWindowSizing();
  }
  
  public void showDataWindow(TA_events EV)
  {
	  mpApplet.showDataWindow(EV);
  }
  
  /**
   * Paints a grey loading message while the page has no charts. Re-tiles only when the size
   * changed and no chart is maximized. The toolbar is placed from mysize, the last tiled size, not
   * the current size.
   */
  public void paint(Graphics g)
  {   	  
    Dimension d = getSize();
    String loadStr;
    FontMetrics fm;
   
    if(chartList.size() <= 0)
    {
      loadStr = "Loading Page .. Pls Wait";
	  g.setColor(Color.lightGray);
      g.fillRect(0,0,d.width, d.height);
      Font f = new Font("Arial", Font.BOLD, 14);
      g.setFont( f );
	  fm = g.getFontMetrics(f);       
      g.setColor(Color.black);
      g.drawString(loadStr, (d.width-fm.stringWidth(loadStr))/2, (d.height-fm.getHeight())/2);
      
    }
   
    if( !d.equals(mysize) && !maximize)
    {
    	tile(false);
    	mysize = d;	
    }  
    pChartToolbar.setBounds(0, mysize.height-HEIGHTOFCHARTTOOLBAR, mysize.width, HEIGHTOFCHARTTOOLBAR);    
  }   
         
  /**
   * Routes one live quote to every chart holding datasetName+".I" and, when full bar data is
   * present, datasetName+".EOD". For intraday charts of open type 0, a tick is only sent when the
   * gap since dataManager's last update time exceeds the bar unit: (dt-lt)*0.6 > 60*unit, so unit
   * 1 needs a difference above 100. Volumes buffered in minuteDataSet are then added to the tick's
   * volume and the buffer is cleared. A smaller gap, or no recorded last time, sends nothing.
   * Other open types always update.
   */
  synchronized public void newDataArrived(String datasetName, double dateTime, double current, double volume, 
	        double open, double hi, double lo, double ttq)
  {

	  int unit = dataManager.getUnit();

      int i = 0;
      String tmpName = datasetName + ".I";  

     for (i=0; i<chartList.size(); i++)
     {
      TAPanel chart = (TAPanel)chartList.elementAt(i);
      int sHandle = Integer.MAX_VALUE;
      if ((sHandle = chart.getGraphHandleByName(tmpName)) != Integer.MAX_VALUE)
      {
		if(dataManager.getChartOpenType(tmpName) == 0)
		{
/*          When the gap since the last update is large enough, the volumes collected in
DataManager.minuteDataSet for this scrip are added to the new volume and the
collected volumes are cleared.
*/
			 
           double convolume = 0.0;

           if(dataManager.lastUpdatedTime.containsKey(tmpName))
		   {
            double lastTime = dataManager.lastUpdatedTime.get(tmpName).doubleValue();

			long dt = new Double(dateTime).longValue();
            long lt = new Double(lastTime).longValue();

            if((dt - lt) * 0.6 > 60 * unit)
            {
			  Map<Double, Double> scripMap = dataManager.minuteDataSet.get(tmpName);
              if((scripMap != null) && !scripMap.isEmpty())
              {
				  double value = 0;
			      for (Iterator <Double> volitr = scripMap.values().iterator(); volitr.hasNext(); )
			      {
		    	    value = volitr.next().doubleValue(); 
		    	    convolume = convolume + value;
			      }
              }
              if (scripMap != null)
                  scripMap.clear();
              chart.updateIntradayData(sHandle, dateTime, current, (convolume + volume));
            }
		   }
		 } 
		 else
         chart.updateIntradayData(sHandle, dateTime, current, volume);
       }
      }  
   
      // Double.MAX_VALUE in any of open, high, low or traded quantity marks a quote without bar
      // data, and end-of-day charts are then skipped.
      if ((open != Double.MAX_VALUE) && (hi != Double.MAX_VALUE) &&
	(lo != Double.MAX_VALUE) && (ttq != Double.MAX_VALUE))
      {
         tmpName = datasetName + ".EOD";  
         //convert datetime to dd mm yyyy only
         dateTime = ((long)dateTime / 1000000);
         dateTime = dateTime * 1000000;
         for (i=0; i<chartList.size(); i++)
         {
            TAPanel chart = (TAPanel)chartList.elementAt(i);
            int sHandle = Integer.MAX_VALUE;
		
            if ((sHandle = chart.getGraphHandleByName(tmpName)) != Integer.MAX_VALUE)
            {
               chart.updateEodData(sHandle, dateTime, open, hi, lo, current, ttq);
            }
         } 
      }
  }
  
  /**
   * Writes each chart as "name^seq^compressionType^compressionInterval^template^", with entries
   * joined by "|". For example "EX.TCK.I^0^0^5^T^". A given securityName replaces the ticker in
   * every name. The template field is, in order of priority: the given templateName; when saving,
   * the chart's own template or a newly saved one; otherwise an in-memory copy of the chart's
   * current layout stored in chartTemplatesMap under this.pageName plus the chart's index.
   */
  public String toString (String pageName, String securityName, String templateName, boolean forSaving)
  {
	  TAPanel chart = null;
	  String pageString = "";
	  String tName = null;
	  
	  for (int i=0; i< chartList.size(); i++)
	    { 
		  if (i>0)
              pageString = pageString + CHARTDELIMITER;
              
            chart = (TAPanel)chartList.elementAt(i);
            
            // data type 2 is end of day
            if (securityName != null) 
            	pageString = pageString + chart.exchange +"."+ securityName +"."+  ((chart.dataType == DataManager.EOD) ? "EOD" : "I") +
            	ATTRIBUTEDELIMITER + chart.chartSeqNumber + ATTRIBUTEDELIMITER;
                
			else
                pageString = pageString + chart.chartName + 
			ATTRIBUTEDELIMITER + chart.chartSeqNumber + ATTRIBUTEDELIMITER;
               pageString = pageString + chart.getCompressionType(chart.PriceChart.getBaseSecurity()) + 
               ATTRIBUTEDELIMITER + chart.getCompressionInterval(chart.PriceChart.getBaseSecurity()) + 
                ATTRIBUTEDELIMITER;
            
            if (templateName != null)
            	pageString = pageString + templateName +
            	ATTRIBUTEDELIMITER;     
            
            else if (forSaving)
            {
                
                if (chart.templateName == null) //save as a new template
                {
                    // New template names are "<tmp" plus the page name, or "<tmpChart" without
                    // one, then the user name and the current time in milliseconds, so repeated
                    // saves get distinct names.
                    tName = ((pageName) == null) ? "<tmpChart" : "<tmp" + pageName;
                    tName = tName +"." + mpApplet.receiveParams.userName +"."+  Calendar.getInstance().getTime().getTime();
                    mpApplet.showStatus.setMessage("Saving chart template " + tName);
                    if(MPApplet.ParametersInfo.saveChartToDisk){
                    	new SaveChart(chart, mpApplet.receiveParams.SaveChartURL, mpApplet.receiveParams.userName, 
		    			     tName, true, mpApplet.showStatus, mpApplet);
                    }else{
                    	new SaveChart(chart, mpApplet.receiveParams.SaveChartURL, mpApplet.receiveParams.userName, 
		    			     tName, true, mpApplet.showStatus);
                    }
                    
                    mpApplet.showStatus.setMessage(tName + " saved successfully");                    
    			    pageString = pageString + tName + ATTRIBUTEDELIMITER;
                }
                else //use the existing template
                {
                	pageString = pageString + chart.templateName + ATTRIBUTEDELIMITER;
                }
            }
            else 
            {               
            	tName = this.pageName + "." + i;
                mpApplet.chartTemplatesMap.put(tName.toUpperCase(), new SaveChart().createCumulativeChartString(chart));
                pageString = pageString + tName + ATTRIBUTEDELIMITER;
            }
        }
        
        mpApplet.showStatus.setMessage("");
        return pageString;
  }
        
  /**
   * Uses only pageArray[1], the page string. Entries whose fields number 3 or fewer, or whose name
   * has fewer than three dot parts, are skipped; only the first three dot parts are read. Each
   * kept entry becomes an addChart call with its stored sequence number, compression and template.
   */
  public void makePageFromSavedTemplate(String[] pageArray)
  {
      String[] chartArray = null;
      StringTokenizer stChart = null;
      StringTokenizer stAttributes = null;
      
      String exchg = null;
      String ticker = null;
      String dataType = null;
      String templateName = null;
      String compressionType = null;
      String compressionInterval = null;

      if (pageArray == null)
          return;

      chartArray = sp.parseString(pageArray[1], CHARTDELIMITER);
      for (int count = 0; count < chartArray.length; count++)
      {
    	  stChart = new StringTokenizer(chartArray[count], ATTRIBUTEDELIMITER);
          if (stChart.countTokens() > 3)
          {            
              stAttributes = new StringTokenizer(stChart.nextToken(), ".");
              if (stAttributes.countTokens() > 2)
              {
                  exchg = stAttributes.nextToken();
                  ticker = stAttributes.nextToken();
                  dataType = stAttributes.nextToken();
                  String chartSeqNumber = stChart.nextToken();
                  compressionType = stChart.nextToken();
                  compressionInterval = stChart.nextToken();
                  templateName = stChart.nextToken();
                  addChart(ticker, exchg, templateName, dataType, null, compressionType, compressionInterval, chartSeqNumber);
                  
              }
          }
      }
  }

  /**
   * This and the delegating methods below pass the request to the active chart and need one to
   * exist.
   */
  public void addNewSecurity(boolean newChart, String dataType)
  {
      activeChart.addNewSecurity(newChart, dataType);
  }
  
  public void addIndicator()
  {
      activeChart.addIndicator();
  }

  public void changeAllSecurityPlotTypes(int plotType) {
     activeChart.changeAllSecurityPlotTypes(plotType);
  }

public void setCursorMode(int cursorType) {
    activeChart.setCursorMode(cursorType);
}
  
  /**
   * Works like changeSecurity, except that only charts whose actionGraphHandle is not
   * Integer.MAX_VALUE are removed from the page before the rebuilt entries are added.
   */
  public void changeSecurityForPage()
  {
	  
	  StringTokenizer st = null;
      String ticker = null;
      String pageString = null;
      String templateName = null;

      String selection = mpApplet.selectTicker(mpApplet.receiveParams.exchangeList, false, true);
      if (selection == null)
          return;
      st = new StringTokenizer(selection, "^");
      ticker = st.nextToken(); //get instrument name
      st.nextToken(); //exchange
      templateName = st.nextToken(); 

      if (templateName.equalsIgnoreCase("null"))
          templateName = null;

      if (ticker == null)
          return;
      
      if (ticker.trim().length() > 0) 
      {
          pageString = toString(null, ticker, templateName, false);
      }
      else
          pageString = toString(null, null, templateName, false);

      // The index steps back after each removal so the next element is not skipped.
      for (int i = 0; i < chartList.size(); i++)
      {
    	  if ((((TAPanel)chartList.elementAt(i))).actionGraphHandle != Integer.MAX_VALUE) 
          {
    	      remove((Component)chartList.elementAt(i));
              chartList.removeElementAt(i);
              i--;
          	 }
      }
      mpApplet.showStatus("Reformatting the page ... please wait");
      makePageFromSavedTemplate(new String[] {pageName, pageString});
  
  }
  
  /**
   * Applies the "@"-separated window section to every chart. The fields are: window count, a field
   * that is skipped, compression type, compression interval and background RGB, then one
   * "*"-separated triple per window giving colour, top and bottom. For example
   * "2@0@3@1@rgb@rgb*0*60@rgb*60*100". Any parse error stops the loop silently, leaving the
   * remaining charts unchanged.
   */
  private void ApplyWindowSizing()
  {
  	if(WindowString == null)
  		return;
    try{
  		
        for (int c = 0; c < chartList.size(); c++) 
        { 
			StringTokenizer st = new StringTokenizer(WindowString, "@");
			int WinCount = Integer.parseInt(st.nextToken());
			Integer.parseInt(st.nextToken());            
			int compType = Integer.parseInt(st.nextToken());
			int compInterval = Integer.parseInt(st.nextToken());
			((TAPanel)chartList.elementAt(c)).setBackGroundColor(new Color(Integer.parseInt(st.nextToken())));
	 	
			for(int i=0;i<WinCount;i++)
			{
				StringTokenizer temp = new StringTokenizer(st.nextToken(),"*");
		  		((TAPanel)chartList.elementAt(c)).PriceChart.setWindowColor(i, new Color(Integer.parseInt(temp.nextToken())));
		 		((TAPanel)chartList.elementAt(c)).PriceChart.changeWindowTop(i, Double.valueOf(temp.nextToken()).doubleValue());
		 		((TAPanel)chartList.elementAt(c)).PriceChart.changeWindowBottom(i, Double.valueOf(temp.nextToken()).doubleValue());
		    }
		    if((compType != Integer.MAX_VALUE) && (compInterval != Integer.MAX_VALUE))
		    	((TAPanel)chartList.elementAt(c)).applyCompression(compType, compInterval);

			((TAPanel)chartList.elementAt(c)).refresh();
   		}
	}
	catch(Exception e){}
	}

    /**
     * Makes the chart after the one reporting itself active the new active chart, wrapping from
     * the last to the first. If none reports active, the current one stays. setActiveChart runs
     * once, after the loop, and then every chart is refreshed.
     */
    public void activateChart()
    {
    	TAPanel cht = activeChart;
    	for(int i=0;i<chartList.size();i++)
			if(((TAPanel)chartList.elementAt(i)).isActiveChart())
			{
				if(i < chartList.size()-1)
					cht = (TAPanel)chartList.elementAt(i+1);
				else
					cht = (TAPanel)chartList.elementAt(0);
				break;
			}
			setActiveChart(cht);
			
			for (int index=0;index<chartList.size();index++)
			{
		  		((TAPanel)chartList.elementAt(index)).refresh();
			}
	}

	 /*This is for show/hide toolbar of the charts*/
	 public void ShowHideChartToolbar(boolean val)
	 {
	 	 // The flag holds the opposite of val, so getChartToolbar returns true while the toolbar
	 	 // is hidden. Changing mysize.height makes the next paint see a size change and re-tile
	 	 // with the new CHEIGHT.
	 	 chartToolbar=!val;
	 	 if(!val)
	 	 {
	 	 	pChartToolbar.setVisible(false);
   	 	    mysize.height = mysize.height + HEIGHTOFCHARTTOOLBAR;	 	    	 
   	 	 	CHEIGHT=1;
   	 	 }	 	 
	 	 else
	 	 { 
   	 	    pChartToolbar.setVisible(true);
   	 	    mysize.height = mysize.height - HEIGHTOFCHARTTOOLBAR;
   	 	    CHEIGHT=15;
   	 	    invalidate();
   	 	    repaint();
         }
  }

	 /*Returns the show/hide flag of the chart toolbar*/	 
	  public boolean getChartToolbar()
      {
        return chartToolbar;
      }

	/******The below functions change the base security of RSC********/
   public void swapRSCBaseForAllCharts()
	{
	   // For every chart, walks each window's graphs and switches the base of each indicator whose
	   // name starts with "RSC". A window with no graph list ends the whole method, so later
	   // charts are skipped.
	   TAPanel ta = null;
       String graphsList = null;
       TA_indicator tI = null;
       Object obj = null;
       int handle = 0;

       for (int i = 0; i < chartList.size(); i++) 
	   {
          ta = (TAPanel) chartList.elementAt(i);
          if (ta != null) 
          {
             StringTokenizer wnd = new StringTokenizer(ta.listWindowHandles(), ",");
             while (wnd.hasMoreTokens())
			 {
                graphsList = ta.listGraphHandles(Integer.parseInt(wnd.nextToken()));
                if (graphsList == null)
                   return;
                StringTokenizer st = new StringTokenizer(graphsList, ",");
                while (st.hasMoreTokens()) 
                {
                   handle = Integer.parseInt(st.nextToken());
                   if ( ( (obj = ta.PriceChart.FindGraph(handle)) instanceof TA_indicator) && 
                        (obj != null)) 
                   {
                      tI = (TA_indicator) obj;
                      if (tI.getName().startsWith("RSC")) 
                      {
                         ta.changeBaseOfRSC(tI.getHandle());
                         ta.refresh();
                      }
                   }
                }
             }
          }
       }
	}
    /**
     * Applies the RSC swap to the page of every "CHART" window; an exception from one window, such
     * as a component that is not a TAPage, is ignored and the loop goes on.
     */
    public void swapRSCBaseForAllOpenCharts()
	{
	   List windowList = null;
       windowList = mpApplet.windowManager.getWindowListByType("CHART");
       if (windowList != null) 
	   {
          for (int count = 0; count < windowList.size(); count++) 
		  {
             try { ((TAPage) ((Window) windowList.get(count)).getAddedComponent()).swapRSCBaseForAllCharts();
             }
             catch (Exception e)
			 {
			 }
          }
       }
  }
  
  /**
   * False when there is no active chart; otherwise the active chart's own changed flag.
   */
  public boolean isActiveChartChanged()
  {
	  if(activeChart == null)
		  return false;
	  else
	      return activeChart.isChanged;  
  }
  
   public void focusGained(FocusEvent fE){}
   public void focusLost(FocusEvent fE){}
   
   public long getWindowHandle()
   {
   	return mpApplet.getWindowHandle(this);
   }
}
