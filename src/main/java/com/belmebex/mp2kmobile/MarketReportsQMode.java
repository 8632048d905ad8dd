package com.belmebex.mp2kmobile;

import com.belmebex.ui.grid.MenuInterface;
import com.belmebex.ui.grid.Table;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Builds report grids from "~"-separated report strings and supplies the right-click menu for
 * them; menu entries appear only when constructed for Indian markets.
 */
public class MarketReportsQMode  extends ComponentAdapter implements MenuInterface{
	//boolean for checking Indian Markets
	private boolean indianMarkets = false;
	/**
	 * One-character prefixes on each record value that pick the cell alignment in updateTable.
	 */
	private final static String LEFT = "@";
	private final static String CENTER = "$";
	private final static String RIGHT = "!";
	private MPApplet mpApplet = null;
	private Table grid = null;
	private String exchange = "";
	private HashMap reports = null;
	private java.awt.Frame frame = null; 
	public String category = null;
	private java.awt.Color horizontalGridColor = java.awt.Color.black;	
	private java.awt.Color verticalGridColor = java.awt.Color.black;	
	private boolean horizontalGridOn = false;
	private boolean verticalGridOn = false;
	private java.awt.Font gridFont = new java.awt.Font("Arial",java.awt.Font.PLAIN,11);
	//defines the indian specific string array for indian market report
	private String rowOptions[] = {
		"Auto Size Row",
		"Seperator",
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
	};

	/**
	 * Parsed form of one report: column count, a comma-separated title line and the remaining data
	 * records.
	 */
	private class mReport {
		public String[] Records;
		public int numOfRecords = -1;
		public int numOfColumns = -1;
		public String colTitles = null;
		public String dateTime;

/* constructor sets the default values
 */
		mReport(){
			numOfRecords = -1;
			numOfColumns = -1;
			colTitles = null;
			Records = null;
		}

		public mReport getReport() {
			return this;
		}

		public boolean FillReport(String dateTime, String buffer) {
			StringTokenizer st = new StringTokenizer(buffer,"~");
			String t;
			this.dateTime = dateTime;
			
			if(st.hasMoreTokens()) {
				t = st.nextToken();
			} else {
				return false;				
			}
			// Counts the tokens left after the column count, which includes the title line, so
			// Records gets one fewer slot. For "3~A,B,C~r1~r2", numOfRecords is 3 and Records has
			// 2 entries.
			numOfRecords = st.countTokens();
			// A non-numeric first token throws NumberFormatException out of FillReport.
			numOfColumns = Integer.parseInt(t.trim());

			if (st.hasMoreTokens()) {
				colTitles = st.nextToken();
			} else {
				return false;				
			}
			Records = new String[numOfRecords - 1];
			for(int i=0; i<(numOfRecords - 1) && st.hasMoreTokens();i++) {
				Records[i] = st.nextToken();
			}
			return true;
		}
	};

	MarketReportsQMode(String category) {
		this.category = category;
	}
	MarketReportsQMode(boolean indianMarkets,MPApplet mpApplet, java.awt.Frame frame) {
		// Adding listener to the frame
		frame.addComponentListener(this);
		this.indianMarkets = indianMarkets;
		this.mpApplet = mpApplet;	
		//gets user parameter Color selected for grid
		horizontalGridColor = mpApplet.receiveParams.marketReportGridHorizontalLineColor;
		verticalGridColor = mpApplet.receiveParams.marketReportGridVerticalGridLineColor;
		horizontalGridOn = mpApplet.receiveParams.marketReportGridHorizontalGridLinesOn;
		verticalGridOn = mpApplet.receiveParams.marketReportGridVerticalGridLinesOn;
		gridFont = mpApplet.receiveParams.marketReportGridFont;
		this.frame = frame;
		reports = new HashMap();
	}

	/**
	 * Stores the parsed report under its name. The exchange used by the menu actions is taken
	 * from the report name when the report is shown.
	 */
	public void InterpretReports(String dateTime, String reportName,String Records) {

// reports hash map holds the reports keyed by report name
// In case we recieve the updates the identity of the report is same
// hence we should search the key and just update the hash
		mReport rep;
		// An existing report is replaced only when the new data parses; otherwise the old entry
		// stays.
		if ((rep = (mReport)reports.get(reportName)) != null) {
			if(dateTime == null || Records == null)
				return;
			mReport tmp = new mReport().getReport();
			if (tmp != null && tmp.FillReport(dateTime, Records)) {
				reports.remove(reportName);
				reports.put(reportName, tmp);
			}
			return;
		}
		rep= new mReport().getReport();
		// A first report with no data is still stored, as an empty mReport with counts of -1 and
		// null titles.
		if(dateTime == null || Records == null) {
			if (rep != null) {
				reports.put(reportName, rep);
			}
			return;
		}
		if (rep != null && rep.FillReport(dateTime, Records)) {
			reports.put(reportName, rep);
		}
		return;
	}

	/**
	 * Row 0 holds the column titles and is frozen; data rows start at 1, matching numOfRecords as
	 * the table's row count.
	 */
	private void updateTable(Table grid, mReport rep, Color dataFGColor, Color dataBGColor, Color titleBGColor, Color titleFGColor)
	{
		String alignment = this.CENTER;
		String cellValue = "";
		int currRow = 0;
		StringTokenizer st = new StringTokenizer(rep.colTitles, ",");
		for (int col =0; col < rep.numOfColumns && st.hasMoreTokens(); col++) {
			grid.setCellValue(currRow,col,st.nextToken().trim());
		}
		grid.setRow3D(0, false);
		grid.setCol3D(0, false);
		grid.setNumberOfFrozenRows(1);
		grid.setRowAlignment(0, Table.CENTER);
		for (int row = 1; row < rep.numOfRecords; row++) {
			// Stops at the first unfilled slot, which happens when the buffer ran out of tokens
			// before Records was full.
			if (rep.Records[row - 1] == null)
				break;
			st = new StringTokenizer(rep.Records[row - 1], ",");
			for (int col =0; col < rep.numOfColumns && st.hasMoreTokens(); col++) {
				// first character of each value is its alignment marker
				cellValue = st.nextToken().trim();
				// An empty value throws here, since every value must carry at least its alignment
				// marker.
				alignment = cellValue.substring(0,1);
				cellValue = cellValue.substring(1);
				grid.setCellColor(row,col, dataFGColor, dataBGColor);
				grid.setCellValue(row,col,cellValue);
				// Alignment codes passed to the grid: 0 for left, 2 for center, 1 for right. An
				// unknown marker leaves the alignment unchanged, though the marker is still
				// stripped.
				if(alignment.equalsIgnoreCase(this.LEFT)) {
					grid.setCellAlignment(row,col,Table.LEFT);
				} else if(alignment.equalsIgnoreCase(this.CENTER)) {
					grid.setCellAlignment(row,col,Table.CENTER);
				} else if (alignment.equalsIgnoreCase(this.RIGHT)) {
					grid.setCellAlignment(row,col,Table.RIGHT);
				}
			}
		}
		grid.autoSizeRow(0);
		grid.setTitleRowColor(titleFGColor, titleBGColor);
		grid.setwindowBgColor(mpApplet.receiveParams.gridWndBgColor);		
	}

	/**
	 * Returns null when no report is stored under the name. The new grid replaces the field used
	 * by selectItem.
	 */
	public Table showReport(String reportName, Color dataBGColor,Color dataFGColor,Color titleBGColor, Color titleFGColor) {
		mReport tmp;
		
		if ((tmp = (mReport)reports.get(reportName)) == null || tmp.colTitles == null) {
			return null;
		}
		// A report stored without data has no titles and is not shown. For Indian markets, the
		// last three characters of the trimmed report name become the exchange used by the menu
		// actions; a name shorter than three characters throws.
		if (indianMarkets)
			exchange = reportName.trim().substring(reportName.trim().length()-3);
		grid = new Table(reportName,tmp.numOfRecords, tmp.numOfColumns, mpApplet); 
		if(indianMarkets){
			grid.addMenuInterface(this);
		}

		grid.setNumberOfFrozenColumns(1);
		grid.setSelectedRowColor(mpApplet.receiveParams.getGridColor("SelectedRowBG"),
		mpApplet.receiveParams.getGridColor("SelectedRowFG"));
		grid.setHorizGridLines(horizontalGridOn);
		grid.setVerticalGridLines(verticalGridOn);		
		// Both horizontal line colors come from the horizontal setting.
		grid.setGridLineColors(horizontalGridColor,horizontalGridColor);
		grid.setVerticalGridLineColor(verticalGridColor);
		//sets Market Report grid font here
		grid.setFont(gridFont);
		updateTable(grid, tmp, dataFGColor, dataBGColor, titleBGColor, titleFGColor);
		return grid;
	}
	public void componentResized(java.awt.event.ComponentEvent ce)
	{
		// Every resize snaps the frame back to 300x200 and centres it on the screen.
		java.awt.Dimension scrSize = frame.getToolkit().getScreenSize();
		int ht = 200;     // height of the window
		int wd = 300;    // width of the window
		frame.setBounds((scrSize.width-wd)/2, (scrSize.height-ht)/2, wd, ht);
	}
	/*Method to provide the options for right click menu*/
	public String[] getMenuOptions(boolean rowSelection, int rowColNumber) {
		// Index 2 is the first slot after the fixed entries. The array holds 14 slots and grows
		// when many exchanges with charting enabled need more.
		int count = 2;
		if(rowSelection){
			if(mpApplet.receiveParams.trading){
				rowOptions[count++] = new String("Buy");
				rowOptions[count++] = new String("Sell");
		if(MPApplet.ParametersInfo.fastOrderEntry){
				rowOptions[count++] = new String("Fast Buy Entry");
				rowOptions[count++] = new String("Fast Sell Entry");
				}
			}	
			if(mpApplet.receiveParams.charting && mpApplet.receiveParams.chartingURL != null)	{
				int needed = count + 2 * mpApplet.ExchangeFields.exchanges.length + 1;
				if (rowOptions.length < needed) {
					String[] grown = new String[needed];
					System.arraycopy(rowOptions, 0, grown, 0, count);
					rowOptions = grown;
				}
				for (int i = 0; i < mpApplet.ExchangeFields.exchanges.length; i++) {
					rowOptions[count++] = "EOD Chart(" + mpApplet.ExchangeFields.exchanges[i] + ")";
				}
				for (int i = 0; i < mpApplet.ExchangeFields.exchanges.length; i++) {
					rowOptions[count++] = "Intraday Chart (" + mpApplet.ExchangeFields.exchanges[i] + " )";
				}
			}
			if(mpApplet.ExchangeFields.MDepthFields != null){
				if(this.exchange.equalsIgnoreCase("NSE")){
					rowOptions[count++] = new String("Market Depth");
				}
			}
		}
		// Column selections get no menu.
		return (rowSelection) ? rowOptions : null;
	}	
	public void selectItem(String selectedOption, int rowNumber, int colNumber, boolean rowSelection)
	{
		// The first column of the row holds the symbol passed to every order, chart and depth
		// action.
		String UMC  = grid.getCellValue(rowNumber, 0).trim();
		
		/*if the option is buy or sell*/
		if(selectedOption.trim().equalsIgnoreCase("Buy")){
			mpApplet.openOrderForm("Buy", UMC,this.exchange, mpApplet.feedProcessor.getQuoteFieldValue(UMC, this.exchange 
		 	+ "." + mpApplet.ExchangeFields.IndField),"");
		}
	
		if(selectedOption.equalsIgnoreCase("Sell")){
			mpApplet.openOrderForm("Sell", UMC,this.exchange, mpApplet.feedProcessor.getQuoteFieldValue(UMC, this.exchange 
	 		+ "." + mpApplet.ExchangeFields.IndField),"");
		}		
//To check if fast buy entry
		if(selectedOption.trim().equalsIgnoreCase("Fast Buy Entry")){
			mpApplet.openFastOrderForm("Buy", UMC,exchange, mpApplet.feedProcessor.getQuoteFieldValue(UMC, this.exchange 
			+ "." + mpApplet.ExchangeFields.IndField),"");
		}
//To check if fast sell entry
		if(selectedOption.trim().equalsIgnoreCase("Fast Sell Entry")){
			mpApplet.openFastOrderForm("Sell", UMC,exchange, mpApplet.feedProcessor.getQuoteFieldValue(UMC, this.exchange 
			+ "." + mpApplet.ExchangeFields.IndField),"");
		}
		if (selectedOption.toUpperCase().startsWith("EOD")) {
			// Takes the text between "(" and the last character. For "EOD Chart(NSE)" this gives
			// "NSE". For the intraday entry the trailing " )" leaves a trailing space, as in "NSE
			// ".
			mpApplet.addChartPage(UMC, 
			selectedOption.substring(selectedOption.indexOf("(") + 1, selectedOption.length() - 1) ,
			null,
			"EOD");
		}		
		if (selectedOption.toUpperCase().startsWith("INTRADAY")) {
			mpApplet.addChartPage(UMC, 
			selectedOption.substring(selectedOption.indexOf("(") + 1, selectedOption.length() - 1) ,
			null,"I");
		}
		if(selectedOption.equalsIgnoreCase("Auto Size Row")){
			grid.autoSizeRow(rowNumber);
			grid.repaint();
		}
		if(selectedOption.equalsIgnoreCase("Market Depth")){
			mpApplet.showMarketDepth(exchange, UMC, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,"MARKETDEPTH");
		}
	}	
	public java.awt.Frame getFrame() {
		return frame;
	}
	public void setFrame(java.awt.Frame frame) {
		this.frame = frame;
	}
}
