/*
 * Shows a trading report as a grid inside a managed window and keeps that grid in step with rows
 * fetched for its current columns. show builds a Table, or reuses one cached in tableMap or
 * already sitting in an open window, applies colours and the default sort, and wraps it in a panel
 * with a top filter panel and an optional status label. refresh, menuCommand and the key handlers
 * all treat row 0 of the live table as the column list: they edit that header, fetch rows for it,
 * build a scratch table and copy its content into the live one. The fields grid, reportPanel,
 * statusLabel and rowVector are set by show and read by the other methods, so show must run before
 * them.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.mp2kmobile.Window;
import com.belmebex.ui.grid.MenuInterface;
import com.belmebex.ui.grid.SelectColumn;
import com.belmebex.ui.grid.Table;
import com.belmebex.ui.grid.TableEventInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Registers itself on every table it builds through addTableEventInterface and addKeyListener, and
 * on the centred report window as a focus and key listener.
 */
public class ShowReport implements TableEventInterface,KeyListener,FocusListener {
	private Logger loggerObj = Logger.getLogger(ShowReport.class) ;
	private com.belmebex.mp2kmobile.WindowManager windowManager=null;
	private TradeAnywhereTradingCalls tradingCalls=null;
	public com.belmebex.ui.grid.Table grid=null;
	/**
	 * insertColumnsList is rebuilt by show from getTotalColumnsList and is the list InsertColumn
	 * offers; defaultColumnsList gives the columns of a table built from scratch.
	 */
	private String[] defaultColumnsList=null,insertColumnsList=null;
	/**
	 * Holds one String array per data row, with no header row; createTable reads this field for
	 * both the row count and the cell data.
	 */
	private ArrayList rowVector=null;
	private ReportInterface rI=null;
	private MenuInterface mI=null;
	private String[] displayedColumns=null;
	private boolean showing=false;
	private Panel reportPanel=null;
	public Label statusLabel=null;
	public String name=null;
	private Color dataFGColor=null,dataBGColor=null,titleFGColor=null,titleBGColor=null;
	/**
	 * keyTabCnt is the index in reportPanel from which focusGained looks for the next focusable
	 * component; show resets it to 0 and focusGained wraps it to 0 past the end.
	 */
	private int reportType=-1,keyTabCnt=0;
	
	/**
	 * Report type codes; they are compared with reportType and also index reportNames, so a new
	 * code needs a matching entry there.
	 */
	public static final int TRADESREPORT=1;
	public static final int PENDINGORDERSREPORT=2;
	public static final int M2MBPLTREPORT=3;
	public static final int NETPOSITIONREPORT=4;
	public static final int CLIENTACTIVITYREPORT=5;
	public static final int OUTSTANDINGTRADESREPORT=6;
	public static final int CLIENTPOSITIONREPORT=7;
	public static final int SPREADMARKETWATCH=8;
	public static final int PENDINGSPREADORDERSREPORT=9;
	public static final int EXERCISEORDERSREPORT=10;
	public static final int CLIENTMARGINREPORT=11;
	public static final int CLIENTINFORMATION=12;
	public static final int CLIENTACTIVITY2L3L=13;
	public static final int CLIENTMARGINDETAILSREPORT=14;
	public static final int BENEFICIARYREPORT=15;
	public static final int OBLIGATIONREPORT=16;
	public static final int DPMARGINREPORT=17;
	public static final int DPFREESTOCKREPORT=18;
	public static final int SPANDETAILSREPORT=19;
	public static final int DELIVERYORDERSREPORT=20;
	public static final int COLLATERALREPORT=21;
	public static final int BHAVCOPYREPORT=22;
	public static final int CURRENTNETPOSITIONREPORT=23;
	public static final int VARMARGINREPORT=24;
	public static final int INITIALMARGINREPORT=25;
	public static final int ORDERDETAILS=26;
	public static final int MTFPOSITIONREPORT=27 ;
	public static final int MARGINPLUSREADJUSTMENTREPORT=28 ;
	
	/**
	 * Indexed by the report type codes, with entry 0 as a placeholder; Print Report uses the entry
	 * as the file name and page title.
	 */
	public static final String[] reportNames={"Invalid Report Name", // 0
		"Trade Book", 							// 1
		"Order Book",							// 2
		"M2M BPL Report",						// 3
		"Net Position Report",					// 4
		"Client Activity Report",				// 5
		"Outstanding Trades Report",			// 6
		"Client Position Report",				// 7
		"Spread Market Watch Report",			// 8
		"Pending Spread Orders Report",			// 9
		"Exercise Report",						// 10
		"Exposure Report",						// 11
		"Client Information",					// 12
		"2L-3L Activity Report",				// 13
		"Detailed Client Margin Report",	// 14
		"Beneficiary Report",						// 15
		"Obligation Report",						// 16
		"DP Margin Report",							// 17
		"DP Free Stock Report",							// 18
		"Span Details Report",							// 19
		"Delivery Report",							// 20
		"Collateral Report",						// 21
		"BhavCopy Report",							// 22
		"Current Net Position Report",				// 23
		"Var Margin Report",						// 24
		"Initial Margin Report",					// 25
		"Order Details Report",						// 26
		"Client MTF Position Report",						// 27
		"Marginplus Readjustment Report"};						



	public Font font=new Font("Arial",Font.PLAIN,11);
	public FilterPanel filterPanel=null;
	private FilterMapping filterMapping=null;
	/**
	 * When false, no FilterPanel is built by the constructor, show or refresh, and showFilter
	 * returns at once.
	 */
	private boolean advanceFilterToShow=false;
	private int screenWidth=0;
	private int screenHeight=0;
	/**
	 * When non-null, show and refresh re-sort by this header name after loading rows; null leaves
	 * rows in fetched order.
	 */
	private String defaultSortColName=null;
	private boolean defaultSortAscending=true;
	/**
	 * Keys are the report name trimmed and upper-cased, so " Trade Book" and "TRADE BOOK" share
	 * one cached Table.
	 */
	HashMap<String,Table> tableMap= new HashMap<String,Table>();

	/**
	 * Reads the screen size up front for centring the window, and builds the FilterPanel only when
	 * the advanced filter is asked for.
	 */
	ShowReport(String rName,ReportInterface rInter,MenuInterface mInter,TradeAnywhereTradingCalls tradingCalls,int rType,boolean advanceFilterToShow) {
		name=rName;rI=rInter;mI=mInter;this.tradingCalls=tradingCalls;
		windowManager=tradingCalls.windowManager;
		reportType=rType;
		this.advanceFilterToShow=advanceFilterToShow;
		setScreenParam();
		if(advanceFilterToShow) {
			filterMapping=rI.getFilterMapping();
			filterPanel=new FilterPanel(windowManager,tradingCalls,rName,filterMapping,Color.lightGray,Color.black);
		}
	}
	
	
	public void setDefaultSortOrder(String sortColName,boolean sortAscending){
		defaultSortColName=sortColName;
		defaultSortAscending=sortAscending;
	}
		
	
	/**
	 * The size is read once here, so centring in show uses the screen size at construction time.
	 */
	private void setScreenParam() {
		screenWidth=tradingCalls.app.getToolkit().getScreenSize().width;
		screenHeight=tradingCalls.app.getToolkit().getScreenSize().height;
	}

	/**
	 * Reuses an open window when one has this name; otherwise builds or refills the table, styles
	 * it, builds a new report panel and opens a window. Any exception is logged as fatal and not
	 * rethrown, so fields set before the failure stay set.
	 */
	public void show(Color dataFGColor,Color dataBGColor,Color titleFGColor,Color titleBGColor) {
		try{
			this.dataBGColor=dataBGColor; this.dataFGColor=dataFGColor; this.titleBGColor=titleBGColor; this.titleFGColor=titleFGColor;
			Window frame=null;
			defaultColumnsList=rI.getDefaultColumnsList();
			String[] temp=rI.getTotalColumnsList();
			insertColumnsList=new String[temp.length];
			// Keeps the text after the first '#', so "a#Price" becomes "Price" and "x#y#z" becomes
			// "y#z"; entries without '#' are kept whole.
			for(int i=0;i<temp.length;i++){
				int ind=temp[i].indexOf("#");
				if(ind!=-1){
					insertColumnsList[i]=temp[i].substring(ind+1);
				}else{
					insertColumnsList[i]=temp[i];
				}
			}
			// An open window is only raised and refocused; its table, taken as component 0 of the
			// main panel, becomes grid and no rows are fetched.
			if((frame=windowManager.findWindowByName(name))!=null){
				frame.setVisible(true);
				frame.toFront();
				frame.requestFocus();
				Table oldTable=(Table)frame.mainPanel.getComponent(0);
				grid=oldTable;
				grid.repaint();		
				oldTable.requestFocus();
				return;
			}
			
			if(advanceFilterToShow) {
				filterMapping=rI.getFilterMapping();
				if(filterPanel==null)
					filterPanel=new FilterPanel(windowManager,tradingCalls,name,filterMapping,Color.lightGray,Color.black);
				else
					filterPanel.selectRetainValues(filterMapping);
			}
			// These rows feed a newly built table; the cached branch below fetches again for that
			// table's own columns.
			rowVector=rI.getFilteredRows(defaultColumnsList);
			if( ! tableMap.containsKey( this.name.trim().toUpperCase() ) ) {
				Table oldTable = createTable(this.name,defaultColumnsList,rowVector,dataFGColor,dataBGColor,titleFGColor,titleBGColor);
				tableMap.put(this.name.trim().toUpperCase(), oldTable);
				grid = oldTable;
			} else {
				grid = tableMap.get( this.name.trim().toUpperCase() );
				// The cached table keeps its columns and takes the rows fetched now.
				String columnList[] = new String[grid.getNumberOfColumns()];
				// Row 0 holds the column names, so reading it recovers columns added or deleted by
				// the user since the table was cached.
				for(int i=0;i<columnList.length;i++){
					columnList[i] = grid.getCellValue(0,i);
				}
				rowVector=rI.getFilteredRows(columnList);
				Table tmpGrid = createTable(this.name,columnList,rowVector,dataFGColor,dataBGColor,titleFGColor,titleBGColor);
				// The scratch table has one header row plus one row per fetched entry, so 5
				// fetched rows give 6 rows here.
				grid.setNumberOfRows(tmpGrid.getNumberOfRows());
				grid.setNumberOfColumns(tmpGrid.getNumberOfColumns());
				grid.replaceContent(tmpGrid.getContent());
				grid.autoSizeTable();
			}
			if(defaultSortColName!=null){
				grid.sortNewTable(defaultSortColName,defaultSortAscending);
			}
			grid.setwindowBgColor(tradingCalls.receiveParams.gridWndBgColor);			
			grid.setGridLineColors(tradingCalls.receiveParams.getTradingReportColor("gridColor"),tradingCalls.receiveParams.getTradingReportColor("selectedGridColor"));
			grid.setVerticalGridLineColor(tradingCalls.receiveParams.getTradingReportColor("verticalGridColor"));
			grid.setRowHighLightColor(tradingCalls.receiveParams.getTradingReportColor("selectedGridColor"));
			// A new panel is built on every call; the status label and top filter panel come fresh
			// from the ReportInterface each time.
			createReportPanel(grid);
			if(statusLabel!=null) {
				// The count passed includes the header row.
				String message=rI.getStatusMessage(grid.getNumberOfRows());
				if(message!=null) statusLabel.setText(message);
			}

			if(reportPanel!=null && windowManager!=null) {
				long windowHandle=0;
				Window wnd;
				// Non-central reports other than client information are added and left to
				// arrangeWindows; the other branch sizes and centres the window itself and listens
				// for its focus and key events.
				if( !MPApplet.ParametersInfo.isCentralTradingReport &&  reportType != CLIENTINFORMATION) {
					windowHandle = windowManager.createWindow(this.name, "Report" );
					windowManager.findWindowByWindowHandle(windowHandle).setVisible(true);
					windowManager.addComponent(windowHandle,reportPanel);
					windowManager.arrangeWindows();
				} else {
					windowHandle = windowManager.createWindow(this.name, "Report" );
					wnd=windowManager.findWindowByWindowHandle(windowHandle);wnd.setVisible(true);					
					windowManager.addComponent(windowHandle,reportPanel);
					wnd.addFocusListener(this); wnd.addKeyListener(this);
					// centre the report window on the screen
					int x=(screenWidth-tradingCalls.app.tradingReportWidth)/2;
					int y=(screenHeight-tradingCalls.app.tradingReportHeight)/2;
					wnd.setBounds(x,y,tradingCalls.app.tradingReportWidth,tradingCalls.app.tradingReportHeight);
					wnd.toFront();
					wnd.paint(wnd.getGraphics());
					wnd.setVisible(true);
				}
				if(grid!=null) {grid.setPositionDefault();grid.requestFocus();grid.repaint();}
				showing=true;
				// Restarts the focus cycle in focusGained at the first panel component.
				keyTabCnt=0;
			}

		}
		catch(Exception e){
			loggerObj.fatal("Exception in ShowReport:show() --> ",e);	
		}	
	}
	
	/**
	 * Reloads the filter mapping into the panel, shows it and, when its action reads "OK" right
	 * after being shown, refreshes the rows; focus then goes back to the window manager's last
	 * selected object.
	 */
	public void showFilter() {
		if(!advanceFilterToShow) return;
		filterMapping=rI.getFilterMapping();
		if(filterPanel==null)
			filterPanel=new FilterPanel(windowManager,tradingCalls,name,filterMapping,Color.lightGray,Color.black);
		else
			filterPanel.selectRetainValues(filterMapping);
		filterPanel.toFront(); filterPanel.setVisible(true);
		if(filterPanel.getAction().equalsIgnoreCase("OK"))
			refresh();
		windowManager.requestFocusOnLastSelectedObject();
	}

	/**
	 * Selects the given status text in the filter panel's status choice after bringing the panel's
	 * mapping up to date as showFilter does.
	 */
	public void showFilterStatus(String status) {
		if(advanceFilterToShow) {
			filterMapping=rI.getFilterMapping();
			if(filterPanel==null)
				filterPanel=new FilterPanel(windowManager,tradingCalls,name,filterMapping,Color.lightGray,Color.black);
			else
				filterPanel.selectRetainValues(filterMapping);
		}
		filterPanel.choiceStatus.select(status);
	}

	/**
	 * Row 0 is the header, so a current row of 0 or below, like a missing grid, is reported as
	 * Integer.MAX_VALUE; data rows start at 1.
	 */
	public int getCurrentRow(){
		if(grid==null) return Integer.MAX_VALUE;
		int cR=grid.getCurrentRow();
		if(cR<=0) return Integer.MAX_VALUE;
		return cR;
	}
	
	/**
	 * Any column of 0 or below, like a missing grid, comes back as Integer.MAX_VALUE.
	 */
	public int getSelectedColumn(){
		if(grid==null) return Integer.MAX_VALUE;
		int cR=grid.getSelectedColumn();
		if(cR<=0) return Integer.MAX_VALUE;
		return cR;
	}
	
	/**
	 * Does nothing when no window has this name; otherwise refills the table held in that window's
	 * main panel from rows fetched for its header columns. Errors are logged and not rethrown.
	 */
	public void refresh() {
		Window frame=null;
		Table oldTable=null;
		try{
			if((frame=windowManager.findWindowByName(name))==null)
				return;
			String columnList[] = new String[grid.getNumberOfColumns()];
			for(int i=0;i<columnList.length;i++){
				columnList[i] = grid.getCellValue(0,i);
			}
			// This first update uses the row count from before the fetch; the later one uses the
			// new count.
			if(statusLabel!=null) {
				String message=rI.getStatusMessage(grid.getNumberOfRows());
				if(message!=null) statusLabel.setText(message);
			}
			if(advanceFilterToShow) {
				filterMapping=rI.getFilterMapping();
				if(filterPanel==null)
					filterPanel=new FilterPanel(windowManager,tradingCalls,name,filterMapping,Color.lightGray,Color.black);
				else
					filterPanel.selectRetainValues(filterMapping);
			}

			rowVector=rI.getFilteredRows(columnList);
			oldTable=(Table)frame.mainPanel.getComponent(0);
			// Only the scratch table's sizes and content are copied, so the live table stays in
			// the panel with its own widths, listeners and colours set by show.
			Table tmpGrid=createTable(this.name,columnList,rowVector,dataFGColor, dataBGColor, titleFGColor, titleBGColor);
			oldTable.setNumberOfRows(tmpGrid.getNumberOfRows());
			oldTable.setNumberOfColumns(tmpGrid.getNumberOfColumns());
			oldTable.replaceContent(tmpGrid.getContent());
			if(defaultSortColName!=null){
				oldTable.sortNewTable(defaultSortColName,defaultSortAscending);
			}
			if(statusLabel!=null) {
				String message=rI.getStatusMessage(oldTable.getNumberOfRows());
				if(message!=null) statusLabel.setText(message);
			}
			oldTable.autoSizeTable();
			oldTable.repaint();
			
		}catch(Exception e){
			loggerObj.error("Exception in ShowReport:refresh() --> ",e);	
		}
	}	
	
	/**
	 * Inserts a blank row at the given index in the table of the named window; no cell values are
	 * written here, and the window must exist.
	 */
	public void insertRow(Object obj,int row){
		Window frame=windowManager.findWindowByName(name);		
		Table oldTable=(Table)frame.mainPanel.getComponent(0);	
		String rowArray[]=(String[])(((Vector)obj).elementAt(0));
		String tmp="";
		oldTable.insertRow(row);
}	
	

	/**
	 * Lays out the top filter panel at NORTH, the grid at CENTER and the status label at SOUTH
	 * when the ReportInterface supplies one; statusLabel is replaced on each call.
	 */
	private void createReportPanel(Table grid){
		if(grid==null) return;
		reportPanel=new Panel();
		reportPanel.setBackground(dataBGColor);
		reportPanel.setLayout(new BorderLayout());
		Panel topFilterPanel =rI.getFilterPanel();
		topFilterPanel.setBackground(tradingCalls.app.receiveParams.getTradingReportColor("TopFilterPanelBG"));
		topFilterPanel.setForeground(tradingCalls.app.receiveParams.getTradingReportColor("TopFilterPanelFG"));
		topFilterPanel.setFont(font);
		reportPanel.add(grid,BorderLayout.CENTER);
		reportPanel.add(topFilterPanel,BorderLayout.NORTH);
		reportPanel.addFocusListener(this);
		statusLabel=rI.getStatusLabel();
		if(statusLabel!=null){
			statusLabel.setBackground(tradingCalls.app.receiveParams.getTradingReportColor("StatusBG"));
			statusLabel.setForeground(tradingCalls.app.receiveParams.getTradingReportColor("StatusFG"));
			statusLabel.setFont(font);
			reportPanel.add(statusLabel,BorderLayout.SOUTH);		
		}
	}
	
	/**
	 * Builds a table whose row 0 holds the column names and whose later rows hold the rowVector
	 * field's data, each row coloured as buy, sell or default. Callers set rowVector just before
	 * calling.
	 */
	private Table createTable(String name,String columnsList[],ArrayList rowVecotor,Color dataFGColor,Color dataBGColor,Color titleFGColor,Color titleBGColor){
		Color origDataBGColor=dataBGColor,origDataFGColor=dataFGColor;
		int buySellIndex=-1,buyQCol=-1,sellQCol=-1;
		String buySellString=null;
		Table tab=new Table(name,rowVector.size()+1,columnsList.length,tradingCalls.app);
		int row=0;
		int col;
		// Trade and order books mark buy and sell in a "B/S" column, M2M and net position reports
		// in an "openType" column; other types have no marker column.
		switch(reportType) {
			case TRADESREPORT:
			case PENDINGORDERSREPORT:
				buySellString="B/S"; break;
			case M2MBPLTREPORT:
			case NETPOSITIONREPORT:
				buySellString="openType";
				break;
		}
		// Column names match after trimming and ignoring case; the marker column takes precedence,
		// so BuyQty and SellQty are found only in columns that are not it.
		for(col = 0;col <columnsList.length; col++){
			tab.setCellValue(0,col,columnsList[col]);
			if((buySellString!=null) && (columnsList[col].trim().equalsIgnoreCase(buySellString)))
				buySellIndex=col;
			else if(columnsList[col].trim().equalsIgnoreCase("BuyQty"))
				buyQCol=col;
			else if(columnsList[col].trim().equalsIgnoreCase("SellQty"))
				sellQCol=col;
		}
		tab.highLightSelectedRow=true;
		tab.setTitleRowColor(titleFGColor,titleBGColor);
		tab.setSelectedRowColor(tradingCalls.receiveParams.getTradingReportColor("SelectedRowBG"),tradingCalls.receiveParams.getTradingReportColor("SelectedRowFG"));
		tab.setVerticalGridLineColor(tradingCalls.receiveParams.getTradingReportColor("VerticalGridColor"));
		tab.setGridLineColors(tradingCalls.receiveParams.getTradingReportColor("GridColor"),tradingCalls.receiveParams.getTradingReportColor("SelectedGridColor"));
		tab.setRow3D(0,false); tab.setCol3D(0,false);
		tab.setNumberOfFrozenRows(1); tab.setNumberOfFrozenColumns(0);
		tab.setRowAlignment(0,Table.LEFT);
		tab.autoSizeRow(0);
		// Now put in the Data
		Color bc=tradingCalls.receiveParams.getTradingReportColor("buyBg");
		Color sc=tradingCalls.receiveParams.getTradingReportColor("sellBg");
		Color bf=tradingCalls.receiveParams.getTradingReportColor("buyFg");
		Color sf=tradingCalls.receiveParams.getTradingReportColor("sellFg");
		// Each row array must have at least as many entries as there are columns, or an index
		// exception escapes.
		for(row=1;row<=rowVector.size();row++) {
			String rowArray[]=(String[])rowVector.get(row-1);
			if(buySellIndex!=-1){
				String tmp=rowArray[buySellIndex].trim();
				// A marker of "B" or "b" picks the buy colours, "S" the sell colours, and anything
				// else such as "" the colours passed in.
				dataBGColor=tmp.equalsIgnoreCase("B")?bc:tmp.equalsIgnoreCase("S")? sc:origDataBGColor;
				dataFGColor=tmp.equalsIgnoreCase("B")?bf:tmp.equalsIgnoreCase("S")? sf:origDataFGColor;
			}else if(buyQCol!=-1 && sellQCol!=-1){
				int bQ=0,sQ=0,openQty=0;
				try{
					String buyQty=rowArray[buyQCol].trim();
					// Empty quantities count as 0, so BuyQty "" and SellQty "25" give -25 and the
					// sell colours; 100 and 40 give 60 and the buy colours.
					if(buyQty.length()>0)
						bQ=Integer.parseInt(buyQty);
					String sellQty=rowArray[sellQCol].trim();
					if(sellQty.length()>0)
						sQ=Integer.parseInt(sellQty);
					openQty=bQ-sQ;
					if(openQty>0){
						dataBGColor=bc;
						dataFGColor=bf;
					}else if(openQty<0){
						dataBGColor=sc;
						dataFGColor=sf;
					}else{
						dataBGColor=origDataBGColor;
						dataFGColor=origDataFGColor;
					}
				}catch(Exception e){
					dataBGColor=origDataBGColor;
					dataFGColor=origDataFGColor;
				}
			}
			for(col =0;col <columnsList.length; col++){
				tab.setCellColor(row,col,dataFGColor,dataBGColor);
				tab.setCellValue(row,col,rowArray[col]);
			
			}
			tab.setRowAlignment(row,Table.LEFT);
		}

		tab.autoSizeTable();	
		// Listeners are added on every table built here, scratch tables included.
		tab.addMenuInterface(mI);
		tab.addTableEventInterface(this);
		tab.addKeyListener(this);
		tab.setwindowBgColor(tradingCalls.app.receiveParams.gridWndBgColor);
		return tab;
	}
	

	/**
	 * Dispatches on the option text, trimmed and compared ignoring case; the reportType argument,
	 * not the field, picks the protected columns and the print title.
	 */
	public void menuCommand(int reportType,String selectedOption,int rowNumber,int colNumber,boolean rowSelection){
		if(selectedOption.trim().equalsIgnoreCase("Delete Column")){
			String colName = grid.getCellValue(0,colNumber);
			// TRANID can never be deleted; each listed report type protects further columns, and a
			// protected column only beeps.
			if(colName.equalsIgnoreCase("TRANID")){
				grid.getToolkit().beep();return;
			}else if(reportType == PENDINGORDERSREPORT && (colName.equalsIgnoreCase("TRANID") || colName.equalsIgnoreCase("CONTRACT") || colName.equalsIgnoreCase("SCRIP") || colName.equalsIgnoreCase("B/S") )){
				grid.getToolkit().beep();return;					
			}else if(reportType == TRADESREPORT && (colName.equalsIgnoreCase("B/S") || colName.equalsIgnoreCase("EXCHANGEORDERNO") || colName.equalsIgnoreCase("EXCHGTRADEID") )){
				grid.getToolkit().beep();return;
			}else if(reportType == NETPOSITIONREPORT && ( colName.equalsIgnoreCase("PRODUCT") || colName.equalsIgnoreCase("CONTRACT") || colName.equalsIgnoreCase("EXCHANGE") || colName.equalsIgnoreCase("CLIENTCODE") || colName.equalsIgnoreCase( "TRADINGACCOUNT" ) || colName.equalsIgnoreCase("NETQTY") || colName.equalsIgnoreCase("BUYQTY") || colName.equalsIgnoreCase("SELLQTY") )){
				grid.getToolkit().beep();return;
			}else if(reportType == CLIENTMARGINREPORT && (colName.equalsIgnoreCase("TRADINGACCOUNT"))){
				grid.getToolkit().beep();return;
			}else if(reportType == CLIENTINFORMATION && (colName.equalsIgnoreCase("CLIENTCODE") || colName.equalsIgnoreCase("CLIENTBNAME") || colName.equalsIgnoreCase("ACCREFCODE"))){
				grid.getToolkit().beep();return;
			}		
			else{
				// Deleting then refreshing refetches rows for the remaining header names, so the
				// data matches the new columns.
				grid.deleteColumn(colNumber);
				refresh();
			}
		}else if(selectedOption.trim().equalsIgnoreCase("Auto Size Column")){
			grid.autoSizeColumn(colNumber);
			grid.repaint();		
		}else if(selectedOption.trim().equalsIgnoreCase("Auto Size Row")){
			grid.autoSizeRow(rowNumber);
			grid.repaint();
		}else if(selectedOption.trim().equalsIgnoreCase("Insert Column")){
			InsertColumn(colNumber);
			refresh();	
		}else if(selectedOption.trim().equalsIgnoreCase("Save")){
			// Header names are joined with a trailing comma, so columns TRANID and SCRIP give
			// "TRANID,SCRIP,".
			String columnString="";
			for(int i=0;i<grid.getNumberOfColumns();i++){
				columnString+=grid.getCellValue(0,i)+",";
			}
			tradingCalls.saveReportColumns(reportType,columnString);
		}else if(selectedOption.trim().equalsIgnoreCase("Sort [Ascending]")){
			grid.sortTable(colNumber,true);
			grid.repaint();
		}else if(selectedOption.trim().equalsIgnoreCase("Sort [Descending]")){
			grid.sortTable(colNumber,false);
			grid.repaint();
		}else if(selectedOption.trim().equalsIgnoreCase("Filter")){
			if(filterPanel==null && advanceFilterToShow) {
				filterMapping=rI.getFilterMapping();
				filterPanel=new FilterPanel(windowManager,tradingCalls,name,filterMapping,Color.lightGray,Color.black);
			}
			showFilter();
		}else if(selectedOption.trim().equalsIgnoreCase("Save Report")){
			// The message does not stop the command; the file dialog still follows.
			if(grid.getNumberOfRows()<=1) 
				tradingCalls.showMessage("There is no data in the report to save.");
			String fileName=askFileName();
			if(fileName!=null) {
				try {
					File fi=new File(fileName);
					// RandomAccessFile in "rw" mode does not truncate, so a longer old file would
					// keep its tail after the new data without this delete.
					if(fi.exists()) fi.delete();
					// Field separator and quoting come from receiveParams.
					String data=grid.toString(tradingCalls.receiveParams.tradingReportFieldSeperator,tradingCalls.receiveParams.tradingReportsQuoted);
					RandomAccessFile f=new RandomAccessFile(fileName,"rw");
					// getBytes uses the platform default charset.
					f.write(data.getBytes());
					f.close();
					tradingCalls.showMessage("Report saved to "+fileName+".");
				}catch(Exception e) {
					tradingCalls.showMessage("Could not save report. "+e.getLocalizedMessage());
				}
			}	
		} else if(selectedOption.trim().equalsIgnoreCase("Print Report")){
			if(grid.getNumberOfRows()<=1) 
				tradingCalls.showMessage("There is no data in the report to print.");
			// For TRADESREPORT this is "C:/Trade Book.htm"; the type must be within the
			// reportNames range.
			String fileName="C:/"+reportNames[reportType]+".htm";
			try {
				File fi=new File(fileName);
				if(fi.exists()) fi.delete();
				String data="<HTML>";
				data+="<TITLE>"+reportNames[reportType]+"</TITLE>";
				data+="<H1 ALIGN=CENTER>"+reportNames[reportType]+"</H1><HR>";
				data+="<TABLE width=100%>";
				// A header line with the generation time and client code, plus a link that calls
				// the browser's window.print.
				data+="<TR><TD>Report Generated on: "+new Date().toLocaleString()+" for Client Code: "+tradingCalls.ClientCode+"</TD>";
				data+="<TD ALIGN=RIGHT><A HREF=\"javascript:window.print()\">Print</A></TD></TR></TABLE>";
				data+="<HR>";
				data+=grid.toHTMLTable();
				data+="</HTML>";
				RandomAccessFile f=new RandomAccessFile(fileName,"rw");
				f.write(data.getBytes());
				f.close();
				tradingCalls.app.showHTMLReports(fileName);
			}catch(Exception e) {
				tradingCalls.showMessage("Could not save report. "+e.getLocalizedMessage());
			}
		}			
	}		 

	/**
	 * Shows a save dialog owned by a new Frame, placed at the grid's screen position for central
	 * reports and at 0,0 otherwise. Returns null on cancel and adds ".csv" when the name has no
	 * dot, so "trades" becomes "trades.csv" and "trades.txt" stays.
	 */
	private String askFileName() {
		int x=0,y=0;
		Frame frm=new Frame();
		FileDialog fD=new FileDialog(frm,"Save Report As",FileDialog.SAVE);
		if(MPApplet.ParametersInfo.isCentralTradingReport) {
			x=grid.getLocationOnScreen().x;y=grid.getLocationOnScreen().y;
		} else {
			x=0;y=0;
		}
		fD.setLocation(x,y); fD.setVisible(true);
		String fileName=fD.getFile();
		if(fileName==null) return null;
		if(fileName.indexOf(".")==-1) fileName+=".csv";
		return fD.getDirectory()+File.separator+fileName;
	}
	
	
	/**
	 * Matches header names trimmed and ignoring case and takes the first match; returns null with
	 * no grid or no such column, and row 0 returns the header itself.
	 */
	public String getCellValueByColumnName(String columnName,int rowNo) {
		if(grid==null) return null;
		for(int i=0;i<grid.getNumberOfColumns();i++) {
			if(grid.getCellValue(0,i).trim().equalsIgnoreCase(columnName.trim()))
				return grid.getCellValue(rowNo,i);
		}
		return null;
	}
	/**
	 * Dropping the filter references makes the next show, showFilter or refresh build a new
	 * FilterPanel; showing is cleared only when a window with this name is found and deleted.
	 */
	public void exit(){
	if(filterMapping != null)
	{
		filterMapping = null;
	}
	if(filterPanel != null)
	{
		filterPanel = null;
	}
		
		Window f=windowManager.findWindowByName(name);
		if(f==null)
			return;
		windowManager.deleteWindow(windowManager.findWindow(f));
		showing=false;
	}
	
	/**
	 * No-op handlers; moving rows or columns and saving the column list do nothing here.
	 */
	public void moveRow(int row){}
	
	public void moveCol(int col){}
	
	public void saveColumnList(){}
	
	/**
	 * Only for the report named "Net Position Report" does the chosen column and direction become
	 * the default that show and refresh re-apply; for other reports the sort lasts until the next
	 * reload.
	 */
	public void sortData(int col,boolean Ascending){
		if(name.equalsIgnoreCase("Net Position Report")){
			defaultSortColName=grid.getCellValue(0,col);
			defaultSortAscending=Ascending;
		}
		grid.sortTable(col,Ascending);
		grid.repaint();
	}	
	
	/**
	 * Leaves the label as it is when there is no label or the message is null.
	 */
	public void updateStatusMessage(){
		String message =rI.getStatusMessage(grid.getNumberOfRows());
		if(message==null || statusLabel==null) return;
		statusLabel.setText(message);
		return;
	}	
	
	/**
	 * Resets the timer, handles Enter without Shift or Ctrl on a table and Shift+F, then forwards
	 * every key to the ReportInterface.
	 */
	public void hotKeyPressed(KeyEvent kE){
		tradingCalls.resetTimer();
		if(kE.getKeyCode()==KeyEvent.VK_ENTER && !kE.isShiftDown() && !kE.isControlDown() && kE.getSource() instanceof Table) {
			updateStatusMessage();
		} else if(kE.getKeyCode()==KeyEvent.VK_F && kE.isShiftDown() && !kE.isControlDown()) {
			showFilter();
		}
		rI.keyPressed(kE);
	}
	
	/**
	 * Offers insertColumnsList minus nothing, with the current header names passed in, in a
	 * SelectColumn dialog; the result may hold several names joined by '^'. Each name not already
	 * present is inserted at col, so "A^B" ends with B left of A; names already present build a
	 * status message such as "A,B already exist(s) in the Report." Cancel returns with nothing
	 * changed.
	 */
	public void InsertColumn(int col){
		String duplicateColumnName="";
		Frame wnd=new Frame();
		if(insertColumnsList == null) return;
		String [] addedColumns=new String[grid.getNumberOfColumns()];
		for(int i=0;i<grid.getNumberOfColumns();i++){
			addedColumns[i] = grid.getCellValue(0,i);
		}
		tradingCalls.showStatus.setMessage("");
		SelectColumn sC=new SelectColumn(wnd,insertColumnsList,addedColumns,false,false,null,null);
		wnd.setVisible(false);
		sC.setVisible(true);
		String newColumn=sC.getSelectedColumn();
		if(newColumn==null) {
			return;//cancel is being clicked.
		}
		wnd.dispose();
		int tmpColNo=-1;
		grid.holdPaint = true;

		StringTokenizer tmpSt=new StringTokenizer(newColumn,"^");
		while(tmpSt.hasMoreTokens()){
			newColumn=tmpSt.nextToken();
			if((tmpColNo=grid.findColumnNumber(newColumn))==-1){
				grid.insertColumn(col);
				grid.setCellValue(0,col,newColumn);
			}else{
				duplicateColumnName+=newColumn+",";						
				tradingCalls.showStatus.setMessage(duplicateColumnName.substring(0,duplicateColumnName.length()-1)+" already exist(s) in the Report.");
				grid.getToolkit().beep();
			}
			// New cells take the colours of row 1, column 1.
			for(int i=1;i<grid.getNumberOfRows();i++){
				grid.setCellColor(i,col,grid.getCellFgColor(1,1),grid.getCellBgColor(1,1));
			}
			// The inserted column is right-aligned and the header row is centred and drawn 3D.
			grid.setColAlignment(col, Table.RIGHT);
			grid.setRowAlignment(0,Table.CENTER);
			grid.autoSizeColumn(col);
			grid.setRow3D(0,true);
			grid.holdPaint = false;
			grid.repaint();
		}
		}
	
	public boolean InsertRow(int row){
		return true;
	}	
	
	/**
	 * Delete or Ctrl+F8 removes the selected column with the same protected columns as
	 * menuCommand; Ctrl+F7 inserts at the selected column. The modifiers must be exactly Ctrl, so
	 * Ctrl+Shift+F8 does nothing.
	 */
	public void keyPressed(KeyEvent kE){
		tradingCalls.resetTimer();
		if(kE.getKeyCode()==KeyEvent.VK_DELETE || (kE.getKeyCode()==KeyEvent.VK_F8 && kE.getModifiers()==InputEvent.CTRL_MASK)){
			int colNumber = grid.getSelectedColumn();
			// The grid reports Integer.MAX_VALUE when no column is selected.
			if(colNumber == Integer.MAX_VALUE) return;
			String colName = grid.getCellValue(0,colNumber);
			if(colName.equalsIgnoreCase("TRANID")){
				grid.getToolkit().beep(); return;
			}else if(reportType == PENDINGORDERSREPORT && (colName.equalsIgnoreCase("TRANID") || colName.equalsIgnoreCase("CONTRACT") || colName.equalsIgnoreCase("SCRIP") || colName.equalsIgnoreCase("B/S") )){
				grid.getToolkit().beep(); return;					
			}else if(reportType == TRADESREPORT && (colName.equalsIgnoreCase("B/S") || colName.equalsIgnoreCase("EXCHANGEORDERNO") || colName.equalsIgnoreCase("EXCHGTRADEID") )){
				grid.getToolkit().beep(); return;
			}else if(reportType == NETPOSITIONREPORT && ( colName.equalsIgnoreCase("PRODUCT") || colName.equalsIgnoreCase("CONTRACT") || colName.equalsIgnoreCase("EXCHANGE") || colName.equalsIgnoreCase("CLIENTCODE") || colName.equalsIgnoreCase( "TRADINGACCOUNT" ) || colName.equalsIgnoreCase("NETQTY") || colName.equalsIgnoreCase("BUYQTY") || colName.equalsIgnoreCase("SELLQTY") )){
				grid.getToolkit().beep(); return;
			}else if(reportType == CLIENTMARGINREPORT && (colName.equalsIgnoreCase("TRADINGACCOUNT"))){
				grid.getToolkit().beep();	return;
			}else if(reportType == CLIENTINFORMATION && (colName.equalsIgnoreCase("CLIENTCODE") || colName.equalsIgnoreCase("CLIENTBNAME") || colName.equalsIgnoreCase("ACCREFCODE"))){
				grid.getToolkit().beep(); return;
			}		
			grid.deleteColumn(colNumber);
			refresh();
		}else if(kE.getKeyCode()==KeyEvent.VK_F7 && kE.getModifiers()==InputEvent.CTRL_MASK){
			InsertColumn(grid.getSelectedColumn());
			refresh();	
		}
	}
	
	public void keyTyped(KeyEvent kE){}
	
	public void keyReleased(KeyEvent kE){}
	
	/**
	 * With keyTabCnt at 0 the grid takes focus; focus coming from a Window also returns it to the
	 * grid and stops. Otherwise the next focusable panel component from keyTabCnt gets focus, so
	 * with three components and keyTabCnt at 2, component 2 is tried, keyTabCnt becomes 3 and
	 * wraps to 0.
	 */
	public void focusGained(FocusEvent fE){
		if(keyTabCnt==0 && grid!=null) {grid.requestFocus();}
		if(fE.getOppositeComponent()!=null && (Object)fE.getOppositeComponent() instanceof Window) {grid.requestFocus();return;}

		// move focus to the next focusable component of the report panel
		for(int i=keyTabCnt;i<reportPanel.getComponentCount();i++) {
			Component com=reportPanel.getComponent(keyTabCnt++);
			if(com!=null && com.isFocusable()) {com.requestFocus();break;}
		}
		if(keyTabCnt>=reportPanel.getComponentCount()) keyTabCnt=0;
	}
	
	public void focusLost(FocusEvent fE){}		
	
	public com.belmebex.ui.grid.Table getGrid(){return grid;}	
	
}
