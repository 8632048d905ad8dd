package com.belmebex.mp2kmobile;

import com.belmebex.broadcast.datafeed.ControlEventInterface;
import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.broadcast.datafeed.QuotePacket;
import com.belmebex.tradeanywhere.exchanges.ExchangeLoaderEventInterface;
import com.belmebex.ui.grid.Cell;
import com.belmebex.ui.grid.Grid;
import com.belmebex.ui.grid.RetreiveAlertsInterface;
import com.belmebex.ui.grid.Table;
import com.belmebex.util.dataurl.DataURL;
import com.belmebex.util.dataurl.DataURLDisplayInterface;
import com.belmebex.util.jparser.FieldsInterface;
import com.belmebex.util.jparser.JParser;
import com.belmebex.util.jparser.Value;

import java.applet.Applet;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.StringTokenizer;
import tormedor.chart.DataManager;
import tormedor.chart.DisplayPoints;
import tormedor.chart.RSCInterface;
import tormedor.chart.SaveChartInterface;
import tormedor.chart.TAPage;

/**
 * Market monitor applet: cell value rendering for the quote grid, index
 * lookup, news and market report windows, and technical chart pages.
 */
public class MPApplet extends Applet implements FieldsInterface, 
						ControlEventInterface, ActionListener, 
						WindowManagerEvent, MouseListener, 
						WindowListener, Runnable, KeyListener, DisplayPoints,
						SaveChartInterface, RetreiveAlertsInterface,
						ExchangeLoaderEventInterface, DataURLDisplayInterface,RSCInterface {

	public DataManager dataManager = null;
	public String defaultTemplate = "None";
	
	
	private NumberFormat groupings = null;

	
	/**
	 *  Choice holding the index names.
	 */
	protected Choice indices = null;

	/**
	 *  Modeless Window Manager.
	 */
	public WindowManager windowManager = null;

	/**
	 * News reports.
	 */

	private News news = null;
	
	/**
	 * Status messages of the running application.
	 */
	public ShowStatus showStatus = null;
	
	/**
	 * Counter used to name chart pages.
	 */
	public static int chartCount1 = 0;
	

	public Grid userGrid = null;

	private DataURL dataURL = null;
	
	
	public int Up = 0;
	public int Dn = 1;
	public int Same = 2;
	
	public int Icon = 4;
		
	public Image[] img = null;
	
	private int idxIndField = -1;
	private int idxComparisonField = -1;
	
	

	public ReceiveParams receiveParams = null;

	
	public FeedReceiver feedProcessor = null;


	public ExchangeFeedsInterface ExchangeFields = null;

	
	private HashMap marketReportsMap = null;
	
	public static ParametersInfoStub ParametersInfo = null;
	
	
	private Color rowFg = null;
	private Color rowBg = null;
	private Color rowUpFg = null;
	private Color rowUpBg = null;
	private Color rowDnFg = null;
	private Color rowDnBg = null;
	private Color titleBg = null;
	private Color titleFg = null;

	public String formulaExchng = null;
	
	/**
	 * Renders one grid cell for a quote row and returns false when the cell was left unchanged for
	 * lack of data or because the column belongs to another exchange. A header formula takes
	 * priority over every named column, and the exchange, indicator, date, DIFF, colored and plain
	 * branches follow in that order.
	 */
	public boolean updateCellValue(String exchange, int row, int col, Cell headerCell, String UMC, Grid tmpGrid, QuotePacket qp) {
		
		boolean scripColrIndicator = false;
		boolean scripColorIndicator = receiveParams.scripColorChange;
		formulaExchng = exchange;
		
		// If the parameters object is absent, the flag keeps its default of false, because any
		// exception is swallowed.
		try {
			scripColrIndicator = ParametersInfo.scripColrIndicator;
		} catch (Exception e) {}
		
		String tmpStr, strVal, tmpValue;
		double val = 0.0, prevVal = 0.0;

		if ((tmpStr = headerCell.getFormula()) != null) {
			
			try {

				// Formula columns are evaluated against this row's UMC, and this object supplies
				// the field values. A value of type 1 is right-aligned and any other type is
				// left-aligned.
				JParser jParser = new JParser(UMC, this);
				Value value = jParser.evaluate(tmpStr);
				if (value.type == 1) {
					tmpGrid.setCellAlignment(row, col, 1);
				} else {
					tmpGrid.setCellAlignment(row, col, 0);
				}

				strVal = value.toString(2);
				tmpGrid.setCellValue(row, col, strVal);
				// The sign of the two-place result picks the cell color: negative gives the down
				// colors, exactly zero gives the plain row colors, and positive gives the up
				// colors. A result that does not parse as a number lands in the catch block and
				// shows as an error.
				if (Double.valueOf(strVal) < 0) {
					tmpGrid.setCellColor(row, col, rowDnFg, rowDnBg);
				} else if (Double.valueOf(strVal).doubleValue() == 0) {
					tmpGrid.setCellColor(row, col, rowFg, rowBg);
				} else {
					tmpGrid.setCellColor(row, col, rowUpFg, rowUpBg);
				}
			} catch (Exception f) {
				// When UMCKeyOn is set, a failed formula leaves the cell blank instead of showing
				// the error marker.
				if(receiveParams.UMCKeyOn)
					tmpGrid.setCellValue(row, col, "");
				else
					tmpGrid.setCellValue(row, col, "-Err-");
				tmpGrid.setCellAlignment(row, col, 2);
			}

			return true;
		}

		// Column titles are matched in upper case, so the exchange argument has to be upper case
		// for the startsWith test to match a qualified title such as "NSE.LTP".
		String columnTitle = headerCell.getValue().toUpperCase();
		
		// condition to check whether the fields which have Exchange specified
		// e.g. "nse.ltp" matches with exchange of row (i.e. given as parameter)
		if (columnTitle.indexOf(".") != -1
				&& !columnTitle.startsWith(exchange + ".")) {
			return false;
		}

		// There is no return here, so an exchange column still falls through to the other checks
		// below.
		if (columnTitle.endsWith(ExchangeFields.exchangeColumn.toUpperCase())) {
			tmpGrid.setCellValue(row, col, exchange);
			tmpGrid.setCellAlignment(row, col, 2);
			tmpGrid.setCellColor(row, col, rowFg, rowBg);
		}

		// Up / down / unchanged indicator image
		if (columnTitle.endsWith(ExchangeFields.IndicatorColumn.toUpperCase())) {
			
			tmpValue = feedProcessor.getLastCurrentQuoteFieldValue(qp, idxIndField);
			// An empty current value leaves the indicator unchanged. A missing previous value
			// counts as equal to the current one, which shows the "same" image.
			if (tmpValue == null || tmpValue.trim().length() <= 0)
				return false;
			val = Double.valueOf(tmpValue);
			tmpValue = feedProcessor.getLastPreviousQuoteFieldValue(qp, idxIndField);
			
			if (tmpValue != null && tmpValue.trim().length() > 0)
				prevVal = Double.valueOf(tmpValue);
			else
				prevVal = val;
			
			// Double.MAX_VALUE on either side suppresses the image and the coloring, but the
			// method still returns true.
			if ((val != Double.MAX_VALUE)&&(prevVal != Double.MAX_VALUE)){
				
				if (val < prevVal){
									
					tmpGrid.setCellValue(row, col, img[Dn]);
				
					// With 3D columns off, the first cell of the row is reset to the title colors
					// whatever the direction.
					if(!receiveParams.mWatchColumn3D)
						tmpGrid.setCellColor(row, 0, titleFg, titleBg);
				}
				
				else if (val == prevVal) {
					tmpGrid.setCellValue(row, col, img[Same]);
					if(!receiveParams.mWatchColumn3D)
						tmpGrid.setCellColor(row, 0, titleFg, titleBg);
				} else {
					tmpGrid.setCellValue(row, col, img[Up]);
					if(!receiveParams.mWatchColumn3D)
						tmpGrid.setCellColor(row, 0, titleFg, titleBg);
				}
				tmpGrid.setCellAlignment(row, col, 2);
				tmpGrid.setCellColor(row, col, rowFg, rowBg);

			}
			return true;
		}

		// changes done for the date field
		else if (((columnTitle.indexOf(".") != -1 && columnTitle
				.endsWith(".DATE")) || (columnTitle.indexOf(".") == -1 && columnTitle
				.equalsIgnoreCase("DATE")))) {
			tmpValue = feedProcessor.getLastCurrentQuoteDateField(qp);
			if (tmpValue != null && tmpValue.trim().length() > 0) {
				tmpGrid.setCellValue(row, col, tmpValue);
				tmpGrid.setCellAlignment(row, col, 0);
				tmpGrid.setCellColor(row, col, rowFg, rowBg);
			} else
				return false;
			return true;
		}

		// changes done for the DIFF field
		else if (((columnTitle.indexOf(".") != -1 && columnTitle
				.endsWith(".DIFF")) || (columnTitle.indexOf(".") == -1 && columnTitle
				.equalsIgnoreCase("DIFF")))) {
			// DIFF is the current value of idxIndField minus the previous value of
			// idxComparisonField, which can be a different field than the one the indicator uses.
			// For example, 105.5 now against 100 before shows 5.5. If there is no previous value,
			// the result is 0.
			tmpValue = feedProcessor.getLastCurrentQuoteFieldValue(qp, idxIndField);

			if (tmpValue == null || tmpValue.trim().length() <= 0)
				return false;
			val = Double.valueOf(tmpValue);			

			tmpValue = feedProcessor.getLastPreviousQuoteFieldValue(qp, idxComparisonField);
			
			if (tmpValue != null && tmpValue.trim().length() > 0)
				prevVal = Double.valueOf(tmpValue);
			else
				prevVal = val;
			
			val -= prevVal;
			// This branch sets no color and does not return early, so the final return true is
			// reached.
			tmpGrid.setCellValue(row, col, val);
			tmpGrid.setCellAlignment(row, col, 1);
		}

		// If the field has to be changed in color :START------------
		else if (headerCell.getFieldChangeColor()) {

			tmpValue = feedProcessor.getLastCurrentQuoteFieldValue(qp,
					headerCell.getFieldIndex());
			String prevValue = null;
			
			// For the indicator field, the previous value is read from ltpComparisonFieldIndex
			// rather than from the column's own field, so the color compares against that
			// reference.
			if (columnTitle.trim().toUpperCase().endsWith(ExchangeFields.IndField.trim().toUpperCase()))
				prevValue = feedProcessor.getLastPreviousQuoteFieldValue(qp,
						ParametersInfo.ltpComparisonFieldIndex);
			else
				prevValue = feedProcessor.getLastPreviousQuoteFieldValue(qp,
						headerCell.getFieldIndex());
			
			// An empty current value skips the update entirely. Text that is not numeric is
			// treated as 0 against 0, which takes the unchanged-color path.
			if (tmpValue == null) {
				return false;
			}
			
			  try{
				  val = Double.valueOf(tmpValue);
				  prevVal = val;
				  // This is a reference comparison, so an empty prevValue that is a different
				  // String object is still parsed, and the NumberFormatException then resets both
				  // values to 0.
				  if ((prevValue != null) && (prevValue != ""))
					  prevVal = Double.valueOf(prevValue);
				  
		      }catch(NumberFormatException nfe){
			  		val = 0; 
			  		prevVal = 0;
			  		}
				  
			
			if (tmpValue != null
					&& tmpValue.trim().length() > 0
					&& ExchangeFields.isQuantityField(headerCell.getValue()
							.toUpperCase()) && userGrid.isGroupingRequired()) {
				// Quantity fields are grouped only when the user grid asks for it. The value must
				// parse as a whole number, because a decimal string makes Long.valueOf throw out
				// of this method.
				tmpValue = groupings.format(Long.valueOf(tmpValue).longValue());
			}
			tmpGrid.setCellValue(row, col, tmpValue);

	if (val < prevVal) 
	{
				tmpGrid.setCellColor(row, col, rowDnFg, rowDnBg);

				// With 3D columns on, only LTP columns recolor the row's first cell. When
				// scripColorChange is set, that cell takes the up or down background; otherwise it
				// keeps the title background.
				if (receiveParams.mWatchColumn3D) {
					if ((columnTitle.indexOf(".") != -1 && columnTitle
							.endsWith(".LTP"))
							|| (columnTitle.indexOf(".") == -1 && columnTitle
									.equalsIgnoreCase("LTP"))) 
					{
						
						if (scripColorIndicator)
							tmpGrid.setCellColor(row, 0, titleFg, rowDnBg);
						else
							tmpGrid.setCellColor(row, 0, titleFg, titleBg);
					}
				}
			} else if (val == prevVal) {
				// An unchanged value either brightens the existing cell color or resets it to the
				// plain row colors.
				if (receiveParams.advancedMarketWatchColors) {
					tmpGrid.setCellBrighter(row, col);
				} else {
					tmpGrid.setCellColor(row, col, rowFg, rowBg);
				}

				if (receiveParams.mWatchColumn3D) {
					if ((columnTitle.indexOf(".") != -1 && columnTitle
							.endsWith(".LTP"))
							|| (columnTitle.indexOf(".") == -1 && columnTitle
									.equalsIgnoreCase("LTP"))) 
					{
						tmpGrid.setCellColor(row, 0, titleFg, titleBg);
					}
				}
      
			} else {
				tmpGrid.setCellColor(row, col, rowUpFg, rowUpBg);

				if (receiveParams.mWatchColumn3D) {
					if ((columnTitle.indexOf(".") != -1 && columnTitle
							.endsWith(".LTP"))
							|| (columnTitle.indexOf(".") == -1 && columnTitle
									.equalsIgnoreCase("LTP"))) 
					{
						if (scripColorIndicator)
							tmpGrid.setCellColor(row, 0, titleFg, rowUpBg);
						else
							tmpGrid.setCellColor(row, 0, titleFg, titleBg);
					}
				}				
		
			}			
			
			tmpGrid.setCellAlignment(row, col, headerCell
					.getFieldIndexType() == 1 ? 1 : 0);
		}

		// If the field hasn't to be changed in color : END------------

		else {

			// Columns flagged for the previous value read the prior quote rather than the latest
			// one.
			if (headerCell.getFieldPreviousValue())
				tmpValue = feedProcessor.getLastPreviousQuoteFieldValue(qp,
						headerCell.getFieldIndex());

			else {
				tmpValue = feedProcessor.getLastCurrentQuoteFieldValue(qp,
						headerCell.getFieldIndex());
			}

			if (tmpValue == null) {

				// Fall back to the value looked up by the
				// exchange-qualified field name.
				tmpValue = feedProcessor
						.getQuoteFieldValue(UMC, exchange + '.'
								+ columnTitle);
				if (tmpValue == null) {

					return false;
				}
			}
			
			if (ExchangeFields.isQuantityField(headerCell.getValue()
					.toUpperCase())
					&& userGrid.isGroupingRequired()) {
				tmpValue = groupings.format(Long.valueOf(tmpValue)
						.longValue());
			}

			tmpGrid.setCellValue(row, col, tmpValue);
			tmpGrid.setCellAlignment(row, col, headerCell
					.getFieldIndexType() == 1 ? 1 : 0);
			tmpGrid.setCellColor(row, col, rowFg, rowBg);
		}
		return true;
	}
	/**
	 * The match is a case-insensitive prefix test, so "NIF" matches "NIFTY" and an empty ticker
	 * matches any entry. The indices choice, when present, takes priority over indicesLabels.
	 */
	public boolean isIndex(String ticker){

		if(indices != null){
			int n = indices.getItemCount();

			for(int i=0;i<n;i++){
				if(indices.getItem(i).toUpperCase().startsWith(ticker.toUpperCase())){
					return true;
				}
			}
		}
		else{
			if(receiveParams.indicesLabels != null){
				for(int i=0;i<receiveParams.indicesLabels.length;i++){
					if(receiveParams.indicesLabels[i].toUpperCase().startsWith(ticker.toUpperCase())){
						return true;
					}
				}

			}
		}

		return false;
	}
	private void showNews() {
		// The News window is reused if it already exists. Otherwise it is created once, with its
		// content built from the configured news and ticker colors.
		Window win = windowManager.findWindowByName("News");

		if (win != null)
			win.setVisible(true);
		else {
			long windowHandle = windowManager.createWindow("News", "NEWS");
			windowManager.findWindowByWindowHandle(windowHandle).setVisible(
			true);
			windowManager.addComponent(windowHandle, news
					.showNews(
							receiveParams
							.getNewsColors("dataBGColor"),
							receiveParams
							.getNewsColors("dataFGColor"),
							receiveParams
							.getNewsColors("titleBGColor"),
							receiveParams
							.getNewsColors("titleFGColor"),
							receiveParams
							.getTickerColors("bgColor1"),
							receiveParams
							.getTickerColors("fgColor1")));
			windowManager.arrangeWindows();
		}

	}


	private Frame makeReportsList( String title) {
		java.awt.List list = new java.awt.List();
		Frame reportFrame = new Frame(title);

		reportFrame.addWindowListener(this);
		list.addKeyListener(this);
		reportFrame.addKeyListener(this);
		list.addMouseListener(this);
		list.setFont(new Font("Arial", 1, 10));
		// The list is added at index 0, because interpretMarketReports reads it back as
		// getComponent(0).
		reportFrame.add(list, 0);

		reportFrame.setIconImage(this.img[this.Icon]);
		
		list.setBackground(receiveParams
				.getTickerColors("bgColor1"));
		list.setForeground(receiveParams
				.getTickerColors("fgColor1"));
		reportFrame.setSize(300, 200);
		// This centers the fixed 300 by 200 frame on the screen.
		reportFrame.setLocation(
				(getToolkit().getScreenSize().width - 300)/2,
				(getToolkit().getScreenSize().height - 200)/2);

		reportFrame.setResizable(false);

		return reportFrame;
	}

	private void showMarketReports( String reportName){
		if(reportName.equalsIgnoreCase("IndianMarketQMode")){
			String tmpString;
			try{
				showStatus.setMessage("Retreiving Indian Market Query Mode ....");
				showStatus.storeMessage("Retreiving Indian Market Query Mode ....");
								
				// The query string carries only the trimmed user name. A reply of "$Error", or any
				// token equal to "error", stops the listing.
				dataURL = new DataURL(receiveParams.getQueryModeMarketReport 
						+ "?" + "UserID=" + receiveParams.userName.trim(), null);		
				dataURL.setDisplayInterface(this);

				if(!dataURL.executeURL()){
					showStatus.setMessage("Error retreiving Query Mode Indian Market : " + dataURL.errMsg);
					showStatus.storeMessage("Error retreiving Query Mode Indian Market : " + dataURL.errMsg);
					return;
				}
				tmpString = dataURL.GetValues();
				
				if(tmpString == null){
					showStatus.setMessage("Error retreiving Query Mode Indian Market : " + dataURL.errMsg);
					showStatus.storeMessage("Error retreiving Query Mode Indian Market : " + dataURL.errMsg);
					return;
				}
				
				if(tmpString.trim().equalsIgnoreCase("$Error")){
					showStatus.setMessage("No Query Mode Report found ..");
					showStatus.storeMessage("No Query Mode Report found ..");
					return ;
				}
								
				
			} catch(Exception e){
				showStatus.setMessage("Error retreiving Query Mode Indian Market : " + dataURL.errMsg);
				showStatus.storeMessage("Error retreiving Query Mode Indian Market : " + dataURL.errMsg);
				return;
			}
			
			
			
			// The report map is keyed by the trimmed, upper-cased report name, and this key must
			// map to a MarketReportsQMode entry or the cast fails.
			Frame frame = ((MarketReportsQMode)marketReportsMap.get(reportName.trim().toUpperCase())).getFrame();
			frame.setVisible(true);
			frame.setLayout(null);
			frame.toFront();
			
			// Report names are separated by '^'
			StringTokenizer st = new StringTokenizer( tmpString, "^");
			int tokenCount = st.countTokens();		
			String reportREngineName = "";
			int reportCount = 0;
			// Each token between '^' separators is added in order. On an "error" token, the tokens
			// already added stay in the list.
			while(reportCount < tokenCount){
				reportREngineName = st.nextToken();
				if(reportREngineName.equalsIgnoreCase("error"))
					return;
				
				addToIndianMarketQueryMode(reportREngineName);
				reportCount++;
			}
		}
		else{	
			Frame frame = ((MarketReports)marketReportsMap.get(reportName.trim().toUpperCase())).getFrame();
			frame.setVisible(true);
			frame.setLayout(null);
			frame.toFront();
		}
	}
	public void refreshNewsReport(){		
		// The window is looked up by the name "News .....", which differs from the "News" name
		// used in showNews. Its table is read from the component path 0, 0, 1, so the panel layout
		// built by news.showNews must keep that nesting.
		Window winFrame = windowManager.findWindowByName("News .....");
		Table oldTable = (Table)((Panel)((Panel)winFrame.getComponent(0)).getComponent(0)).getComponent(1);
		Table newTable = (Table)(news.showNews(
				receiveParams
				.getNewsColors("dataBGColor"),
				receiveParams
				.getNewsColors("dataFGColor"),
				receiveParams
				.getNewsColors("titleBGColor"),
				receiveParams
				.getNewsColors("titleFGColor"),
				receiveParams
				.getTickerColors("bgColor1"),
				receiveParams
				.getTickerColors("fgColor1"))).getComponent(1);		

		// The new content is copied into the existing table instead of swapping components, so the
		// open window keeps its component.
		oldTable.setNumberOfRows(newTable.getNumberOfRows());
		oldTable.setNumberOfColumns(newTable.getNumberOfColumns());
		oldTable.replaceContent(newTable.getContent());
		oldTable.autoSizeTable();
		newTable = null;
		oldTable.repaint();
	}

	private void interpretMarketReports(Frame frame, MarketReports mReports, String dateTime,
			String headLine, String fullText){
		mReports.InterpretReports(
				dateTime,
				headLine, fullText);

		// An open window for this headline is refreshed in place. The headline is then added to
		// the list only if no existing item matches it case-insensitively after trimming.
		if (windowManager.findWindowByName(headLine.trim()) != null) 
		{
			Window windFrame = windowManager.findWindowByName(headLine.trim());
			Table oldTable = (Table)((Panel)windFrame.getComponent(0)).getComponent(0);
			Table newTable = mReports.showReport(headLine.trim(),
					receiveParams
					.getMarketReportsColors("dataBGColor"),
					receiveParams
					.getMarketReportsColors("dataFGColor"),
					receiveParams
					.getMarketReportsColors("titleBGColor"),
					receiveParams
					.getMarketReportsColors("titleFGColor"));					

			oldTable.setNumberOfRows(newTable.getNumberOfRows());		
			oldTable.setNumberOfColumns(newTable.getNumberOfColumns());
			oldTable.replaceContent(newTable.getContent());
			oldTable.autoSizeTable();
			newTable = null;
			oldTable.repaint();				
		}

		// Add the headline to the report list if it is not listed yet
		int count = 0;
		for(;count<((java.awt.List)frame.getComponent(0)).getItemCount();count++){
			if(((java.awt.List)frame.getComponent(0)).getItem(count).trim().equalsIgnoreCase(headLine.trim()))
				break;
		}
		if(!(count<((java.awt.List)frame.getComponent(0)).getItemCount()))
			((java.awt.List)frame.getComponent(0)).addItem(headLine);
	}

	public void addChartPage(String scrip, String exchange, String templateName, String chartType) {

		// The page number increments even when no chart key is found and the method returns early,
		// so numbering can skip values.
		String pageName = "Technical Chart[ " + chartCount1 + " ]";
		chartCount1++;
		TAPage tAPage = new TAPage(dataManager, this);
		// A missing template, including the literal text "null", falls back to defaultTemplate.
		if(templateName == null || templateName.equalsIgnoreCase("null") || templateName.trim().length() <= 0)
			templateName = defaultTemplate;

		// Resolve the chart key for the scrip; stop if there is none
		scrip = addKeyForChart(scrip, exchange); 
		if(scrip == null || scrip.trim().length() == 0)
			return;

		tAPage.addChart(
				scrip, exchange, templateName, chartType, null);

		tAPage.pageName = pageName;
		tAPage.savedPageName = pageName;
		tAPage.setRightSpaceOnXaxis(receiveParams.rightSpaceOnXaxis);

		tAPage.setFont(
				new Font(
						receiveParams.chartTitleFont,
						receiveParams.chartTitleFontType,
						receiveParams.chartTitleFontSize));
		long windowHandle = windowManager.createWindow(pageName, "CHART");
		windowManager.findWindowByWindowHandle(windowHandle).setVisible(true);
		windowManager.addComponent(windowHandle, tAPage);
		windowManager.arrangeWindows();

	}
	}
