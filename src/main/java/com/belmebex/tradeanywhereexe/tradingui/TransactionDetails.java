/*
 * Keeps the rows of one trading report in memory and hands filtered, column-ordered copies of them
 * to a lazily created ShowReport view. The constructor maps column names to indexes. refreshReport
 * clears the rows and asks the trading calls object for the report. loadReport then copies
 * whatever rows the shared result holder currently has and refreshes the view once the download is
 * complete. The refresh button doubles as a busy indicator: it is disabled when a request starts
 * and enabled again when loading finishes. The class also serves the grid's context menu, the
 * print action and the Escape key.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.ui.grid.MenuInterface;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class TransactionDetails implements ReportInterface,MenuInterface,ActionListener,ItemListener,KeyListener {

	private HashMap fieldPos			= null;  // upper-case field name or title -> column index
	/**
	 * Maps an Integer key, taken from the running count field, to one row array whose slot 0 holds
	 * the row's position in the download and whose later slots hold the column values.
	 */
	private HashMap valuesList			= null;
	private int		numOfFields			= 0;	
	
	private TradeAnywhereTradingCalls tradingCalls = null;

	public ShowReport showReport 	= null;


	private String defaultColumns[]	= null;
	private String columnsList[]	= null;

	private Choice	choiceClientCode = null;
	private Panel	filtersPanel	= null;
	private Button  refreshButton	= null;
	private Button  goButton		= null;
	private Button  printButton		= null;
	private Label	labelStatus		= null;
	private Label   recordCount		= null;

	private FilterMapping  filterMapping 			= null;

	private String	reportName				= null;	
	private String	reportTitle				= null;	
	private int 	reportType				= 0;
	private String  defaultSortColName      = null;
    private boolean isAscending             = true;
	/**
	 * Reused as the constructor's loop index, so after construction it equals the number of
	 * columns and row keys start from there; it is never reset, so keys keep rising across
	 * refreshes.
	 */
	private int		count					= 0;

	
	/**
	 * The parameter ColumnsList must name a CLIENTCODE field or title, because getFilteredRows
	 * parses that entry's index and would fail on a missing one.
	 */
	public TransactionDetails(TradeAnywhereTradingCalls tradingCalls,String[] defaultColumns,String[] ColumnsList,int reportType,String reportName,String reportTitle,String defaultSortColumnName, boolean isAscending){

		count = 0;
		this.reportType       	= reportType;
		this.reportName       	= reportName;
		this.reportTitle      	= reportTitle;
		this.tradingCalls 		= tradingCalls;
		this.defaultColumns = defaultColumns;
		this.columnsList 		= ColumnsList;
		valuesList 				= new HashMap(0,1.0f);
		numOfFields 		    = ColumnsList.length+1; // columnListlength + serial number
		fieldPos            	= new HashMap();

		int ind 		= 0;
    	String fld      = null;
	    String title	= null;

		// entries may be "FIELD#Title"; both parts map to the same column
		for(count=0;count < ColumnsList.length;count++){
    		ind 	= ColumnsList[count].indexOf("#");
			fld 	= ColumnsList[count];
			title	= null;

			if(ind != -1){
				title = fld.substring(ind+1);
				fld = fld.substring(0,ind);
			}

			fieldPos.put(fld.toUpperCase(),new Integer(count));
            if(title != null){
				fieldPos.put(title.toUpperCase(),new Integer(count));
			}

		}
        this.defaultSortColName = defaultSortColumnName;
        this.isAscending = isAscending;
		intializeMapping();
	}

	/**
	 * Gives every filter category its own empty map so the view can fill them without null checks.
	 */
	private void intializeMapping(){
		filterMapping = null;
		filterMapping = new FilterMapping();
		
		filterMapping.exchanges 	= new HashMap(0,1.0f);
		filterMapping.symbols		= new HashMap(0,1.0f);
		filterMapping.expiryDates 	= new HashMap(0,1.0f);
		filterMapping.optionTypes	= new HashMap(0,1.0f);
		filterMapping.strikePrices	= new HashMap(0,1.0f);
		
		filterMapping.status		= new HashMap(0,1.0f);		
		filterMapping.clientCode	= new HashMap(0,1.0f);
		filterMapping.tradingAccount= new HashMap(0,1.0f);
		filterMapping.orderNumbers	= new HashMap(0,1.0f);
		filterMapping.orderTypes    = new HashMap(0,1.0f);
		filterMapping.products		= new HashMap(0,1.0f);
		
		filterMapping.buySells	 	= new HashMap(0,1.0f);
		
	}


	/**
	 * May be called repeatedly while a download is in progress. Each call appends all rows
	 * currently in the result holder under fresh keys.
	 */
	public synchronized void loadReport() {		

		if(tradingCalls.tc.getNumberOfRows() > 0 && tradingCalls.tc.getErrorCode() == 0 ){
			for(int i = 0; i < tradingCalls.tc.getNumberOfRows() ; i++){
				// One extra slot is kept in front for the serial number; for example, three
				// columns give an array of length four.
				String[] reportPacket= new String[tradingCalls.tc.getNumberOfColumns()+1];
				
				for(int j = 1; j<= tradingCalls.tc.getNumberOfColumns() ;j++){
					reportPacket[j]= tradingCalls.tc.getValue(i,j-1);																		
				}
				reportPacket[0] 	= String.valueOf(i);				
				// Rows are stored only when the result has at least two columns, since the array
				// then has length three or more.
				if(reportPacket.length > 2){
					valuesList.put(new Integer(count++),reportPacket);
				}
			}		 
		}
		// Enabling the refresh button here ends the busy state that refreshReport started.
		if(tradingCalls.tc.isDownloadComplete()){
			setProcessing(true);
			refresh();
		}

		return;
	}

	private void refresh(){
		if(showReport != null ){
			showReport.refresh();			
		}
	}	


	public synchronized void show(Color dataFrgColor,Color dataFrgColor2,Color dataBckColor,Color dataBckColor2) {

		// The view is built only once and is reused on later calls, so the default sort order is
		// applied only the first time.
		if(showReport == null){
			showReport = new ShowReport(this.reportTitle,this,this,tradingCalls,reportType,MPApplet.ParametersInfo.advanceFilters);
			showReport.setDefaultSortOrder(defaultSortColName, isAscending);
		}	
		showReport.show(dataFrgColor,dataFrgColor2,dataBckColor,dataBckColor2);			
	}

	/**
	 * The returned arrays line up with the given columnsList, not with the stored row layout.
	 * Their order follows HashMap iteration over the stored rows, not the order in which rows were
	 * loaded.
	 */
	public ArrayList getFilteredRows(String[] columnsList){


		ArrayList rowVector 			= new ArrayList();
		String	pOrderValues[]	= null;		
		String	cacheArray[] 	= null;		
		Collection collection   = valuesList.values();
        Iterator iterator		= collection.iterator();
        int noOfColumns			= columnsList.length;
		String	clientCode 		= null;
		int clientCodeIndex 	= Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")));
		boolean allClientCodeFlag = true;

		// Without a client selector, every row passes. The selector's first item "ALL" matches
		// "All" here because the comparison ignores case.
		clientCode = choiceClientCode == null ? "All" : choiceClientCode.getSelectedItem();
		allClientCodeFlag =  clientCode.equalsIgnoreCase("All");

		while(iterator.hasNext()){
			pOrderValues	=  (String[])iterator.next();
			cacheArray  	= new String[noOfColumns];
			if(!allClientCodeFlag){
				// The client code index comes from fieldPos, which already counts the serial slot
				// at index 0 of the row arrays.
				if(!pOrderValues[clientCodeIndex].equalsIgnoreCase(clientCode)){
					continue;
				}
			}

			for(int i = 0;i < noOfColumns ; i++){			
				Object o = fieldPos.get(columnsList[i].toUpperCase());
				// Unknown column names and null values become empty strings, so every output array
				// is fully filled.
				if(o != null && pOrderValues[Integer.parseInt(String.valueOf(o))] != null ){
					cacheArray[i] =  pOrderValues[Integer.parseInt(String.valueOf(o))].trim();
				}else{
					cacheArray[i] = "";
				}	
			}
			rowVector.add(cacheArray);
		}

		if(recordCount != null){
			// Shows rows passing the filter against all stored rows, for example "Displaying
			// 4/10".
			recordCount.setText("Displaying "+rowVector.size()+"/"+valuesList.size());
		}

		if(printButton != null){
			printButton.setEnabled(rowVector.size() > 0);
		}

		return rowVector;		
	}

	public synchronized void refreshReport(){

        valuesList.clear();
		// A dealer requests the report for "All" users, while any other login requests only its
		// own loginId.
		if(!tradingCalls.getReport(reportName,tradingCalls.SessionNo,tradingCalls.isDealer?"All":tradingCalls.loginId,"ALL","ALL","ALL","ALL","Day","",tradingCalls.ClientCode,"","","","","ALL",tradingCalls.source,3)){
			tradingCalls.showStatus.setMessage("Error " + reportName+ " Report: "+tradingCalls.tc.getMessage());				
		}
		// Disables refresh until loadReport sees the download complete, which prevents overlapping
		// requests.
		setProcessing(false);
	}
	

	public void setProcessing(boolean isProcessing){		
		if(refreshButton != null){			
			refreshButton.setEnabled(isProcessing);			
		}
		
	}


	public String[] getDefaultColumnsList(){
		return defaultColumns;
	}

	public String[] getTotalColumnsList(){
		return columnsList;
	}

	public void exit(){
		if(showReport!=null){
			showReport.exit();		
		}
	}

	public Panel getFilterPanel(){
		// Always returns a new, empty panel.
		return new Panel();
	}

	public Label getStatusLabel(){
		return null;
	}

	public String getStatusMessage(int numlines){
		return "No Message is defined";
	}

	public FilterMapping getFilterMapping(){
		return filterMapping;
	}

	public String[] getMenuOptions(boolean isFixedCell,int row){
		if(isFixedCell){
			String retVal[] = { "Auto Size Row","Seperator","Save Report","Print Report"}; 
			return retVal; 
		}else{
			String retVal[] = { "Auto Size Column","Seperator","Sort [Ascending]","Sort [Descending]"};
			return retVal;	
		}
	}

	public void selectItem(String menuText,int row,int col,boolean isRow){
		showReport.menuCommand(reportType,menuText,row,col,isRow);
	}


	public int getSelectedColumn(){
		if(showReport != null){
			return showReport.getSelectedColumn();		
		}
		// Integer.MAX_VALUE tells the caller that no view exists yet and so no column can be
		// selected.
		return Integer.MAX_VALUE;
	}


	/**
	 * Also redraws the view, so the grid empties at once.
	 */
	public void clear(){
		valuesList.clear();
		refresh();
	}

	public void actionPerformed(ActionEvent aE){
			
		if(aE.getSource() == refreshButton){			
			refreshReport();
		}else if (aE.getSource() == printButton){
			 // When a reports URL is configured, printing opens a server-side HTML report for this
			 // report type, session and client. Otherwise it falls back to the grid's own print
			 // command.
			 if(tradingCalls.receiveParams.reportsURL != null && tradingCalls.receiveParams.reportsURL.trim().length() > 0){
				 tradingCalls.app.showHTMLReports(tradingCalls.receiveParams.reportsURL.trim()+"?ReportType="+reportType+"&SessionNo="+tradingCalls.SessionNo+"&ClientCode="+tradingCalls.ClientCode);
			 }else{
				showReport.menuCommand(reportType,"Print Report",0,0,false);
			}
		}
	}


	private Panel getAdvancedFilterPanel(){
		// The panel and its controls are built once and then cached, so the buttons and the client
		// selector keep their listeners and their state.
		if(filtersPanel != null){
			return filtersPanel;
		}

		// Five cells are filled in order: record count, then either the client label and selector
		// or two blank labels, then Print, then Refresh.
		filtersPanel = new Panel(new GridLayout(1,5));
		printButton = new Button("Print");
		printButton.addActionListener(this);
		printButton.addKeyListener(this);

		refreshButton = new Button("Refresh");
		refreshButton.addActionListener(this);
		refreshButton.addKeyListener(this);

		recordCount = new Label();
		filtersPanel.add(recordCount);

		if(tradingCalls.isDealer){
			choiceClientCode = new Choice();
			choiceClientCode.addItem("ALL");
			filtersPanel.add(new Label("Client Code"));
			filtersPanel.add(choiceClientCode);
			// Client codes are added in key-set order of the client information map, after the
			// fixed "ALL" entry.
			Set set = tradingCalls.clientInformationMap.keySet();
			Iterator iterator = set.iterator();
			while(iterator.hasNext()){
				choiceClientCode.addItem((String)iterator.next());
			}
		}else{
			filtersPanel.add(new Label());
			filtersPanel.add(new Label());	
		}

		filtersPanel.add(printButton);
		filtersPanel.add(refreshButton);
		return filtersPanel;
	}

	public void itemStateChanged(ItemEvent iE){
	}

	public void keyPressed(KeyEvent kE){
		// Escape on either button closes the report view through exit.
		if(kE.getKeyCode() == KeyEvent.VK_ESCAPE){
			exit();
		}
	}
	public void keyTyped(KeyEvent kE){}
	public void keyReleased(KeyEvent kE){}
}
