/*
 * Keeps the rows of a span details report in a map keyed by client code, exchange and segment, and
 * hands filtered, column-projected copies of them to a ShowReport view. The constructor reads the
 * layout in tradingCalls.Packet.SpanDetailsPacket to learn each field's column index.
 * loadReportFromDatabase then copies rows out of tradingCalls.tc and, once the download is
 * complete, refreshes the view and re-enables Refresh. Filter values come from a basic panel of
 * AWT controls built here or, when advanceFilters is set, from the controls in
 * showReport.filterPanel. refreshReport drops stored rows (all of them, or one client's) and
 * requests the report again, with Refresh disabled until the next completed load.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.ui.grid.MenuInterface;
import com.belmebex.util.StringParser;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

/**
 * Span Details report implementation
 */
public class SpanDetailsReport implements ReportInterface, MenuInterface, ActionListener,ItemListener,KeyListener
{
    /**
     * The fieldPos is HashMap containing fieldName as key and it position as value
     */
    private HashMap fieldPos = null;
    /**
     * The valuesList is  containg actual values
     */
    private HashMap valuesList= null;
    /**
     * The numOfFields is number of fields in the span details packet
     */
    private int numOfFields=0;
    
    /**
     * Supplies the packet layout, the row source tc, the dealer and multi-client flags and the
     * client codes used for requests and filters.
     */
    private TradeAnywhereTradingCalls tradingCalls	=null;
    /**
     * Created on the first show call and reused afterwards; null before that, which refresh and
     * getSelectedColumn check for.
     */
    public  ShowReport showReport 			= null;
	/**
	 * When null, getDefaultColumnsList falls back to the full packet layout.
	 */
	private String[] defaultColumns			= null;
	
	/**
	 * Built once by getFilterPanel or getAdvancedFilterPanel and returned again on later calls.
	 */
	private Panel filtersPanel				= null;
	private	Choice choiceExchange			= null;
	private	Choice choiceSymbol				= null;
	private	Choice choiceBuySell			= null;
	/**
	 * A text field used as the client filter when choiceClient is not in use; in the basic panel
	 * it is always created, even when it is not added.
	 */
	private	TextField choiceClientCode		= null;
	/**
	 * Exists only for dealers with an active client code or in multi-client mode; getFilteredRows
	 * reads it in exactly those cases.
	 */
	private	Choice choiceClient				= null;
	private	Choice choiceTradingAcc			= null;
	private	Button refreshButton			= null;
	private	Button goButton					= null;
	private	Button printButton				= null;
	
	private	Button btnFilter				= null;
	private Label labelStatus				= null;
    private Label recordCount				= null;
    private FilterMapping filterMapping		= null;
    /**
     * Set in the constructor to exactly two fraction digits with no grouping, so 1234.5 would
     * format as "1234.50".
     */
    private NumberFormat nFormat 			= NumberFormat.getInstance(); 

//	Column indexes in the span details packet :
	private int symbolIndex					= 0;
	/**
	 * Resolved from fieldPos in the constructor.
	 */
	private int exchangeIndex				= 0;
	private int clientCodeIndex				= 0;
	private int tradingAccountIndex			= 0;
	private int segmentIndex				= 0;
	
	/**
	 * Set by refreshReport and cleared only by exit; while it is true, refresh redraws the view
	 * without rebuilding the filters.
	 */
	private boolean refreshFlag				= false;
    
	/**
	 * Span Details report constructor, gets the span details packet and
	 * initialises the field positions and column indexes
	 * @param tradingCalls TradeAnywhereTrading class object, to take support of the methods available
	 * for trading segment
	 */
    public SpanDetailsReport(TradeAnywhereTradingCalls tradingCalls, String[]   defaultColumns)
	{
      this.tradingCalls = tradingCalls;
	  this.defaultColumns =defaultColumns;
      valuesList =  new HashMap();
      // Each stored row array has this length, and loadReportFromDatabase writes
      // tc.getNumberOfColumns() values into it, so tc must not return more columns than the packet
      // lists.
      numOfFields = tradingCalls.Packet.SpanDetailsPacket.length;
      fieldPos = new HashMap();
      // Applies the two-digit format described on the field.
      nFormat.setMinimumFractionDigits(2);
      nFormat.setMaximumFractionDigits(2);
      nFormat.setGroupingUsed(false);

	  int           count=0;
	  for (count=0;count<tradingCalls.Packet.SpanDetailsPacket.length;count++)
	   {
	     // An entry is either a bare field name or "name#title". Both parts are stored upper-cased
	     // and point to the same index, so "ClientCode#Client" at position 3 maps both CLIENTCODE
	     // and CLIENT to 3.
	     int     ind           = tradingCalls.Packet.SpanDetailsPacket[count].indexOf("#");
	     String  fld           = tradingCalls.Packet.SpanDetailsPacket[count];
	     String  title         = null;
	     if (ind != -1)
	      {
		    title         = fld.substring(ind + 1);
		    fld           = fld.substring(0,ind);
		  }
	     // When two entries share a name or title, the later position replaces the earlier one.
	     fieldPos.put(fld.toUpperCase(), new Integer(count));
	     if (title != null)
	      {
		    fieldPos.put(title.toUpperCase(), new Integer(count));
		  }
	   }
      
      // A missing key makes get return null, String.valueOf turns it into "null", and parseInt
      // then throws NumberFormatException, so the packet must contain CLIENTCODE, TRADINGACCOUNT,
      // EXCHANGE and SEGMENTACCOUNT.
      clientCodeIndex = Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")));
  		tradingAccountIndex = Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")));
  		exchangeIndex = Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")));
  		segmentIndex = Integer.parseInt(String.valueOf(fieldPos.get("SEGMENTACCOUNT")));
  		    	
  		// The filter mapping is created only when advanced filters are in use; otherwise
  		// getFilterMapping returns null.
  		if(MPApplet.ParametersInfo.advanceFilters)
  		  intializeMapping();
	}
	
    /**
     * Replaces filterMapping with a new instance whose client code, trading account and exchange
     * maps are all empty.
     */
    private void intializeMapping() {
    	filterMapping = null;
    	filterMapping = new FilterMapping();
    	filterMapping.clientCode = new HashMap(0,1.0F);
    	filterMapping.tradingAccount = new HashMap(0,1.0F);
    	filterMapping.exchanges = new HashMap(0,1.0F);
    }
	
	/**
	 * load the report from database. All the available row is stored into Hash Map
	 */
	public synchronized void loadReportFromDatabase() {
		// Rows are read only when tc has rows and no error code, but the completion check below
		// still runs either way.
		if (tradingCalls.tc.getNumberOfRows() > 0 && tradingCalls.tc.getErrorCode() == 0) {
			for (int row =0; row < tradingCalls.tc.getNumberOfRows();row++)
		   	{
		   		// Sized from the packet layout, not from the column count, so columns that tc does
		   		// not return stay null and later project as "".
		   		String[] ReportPacket = new String[numOfFields];
		   		for (int col = 0; col < tradingCalls.tc.getNumberOfColumns();col++)
		   		{
		   			ReportPacket[col] = tradingCalls.tc.getValue(row,col);
		   		}
		   		// The key joins client code, exchange and segment, upper-cased. A later row with
		   		// the same three values, including one from a later call, replaces the stored one;
		   		// for example "a1", "x" and "y" give the key "A1XY".
		   		String key = ReportPacket[clientCodeIndex].toUpperCase()+ReportPacket[exchangeIndex].toUpperCase()+ReportPacket[segmentIndex].toUpperCase();
				this.valuesList.put(key, ReportPacket);
		   	}
		}
		// Rows are stored on every call, but the view is redrawn and Refresh re-enabled only after
		// tc reports the download complete.
		if (tradingCalls.tc.isDownloadComplete()) {
			refresh();
			setProcessing(true);
		}
	}
	
	/**
	 * Unless a refresh request is pending, rebuilds the filter state for the current mode before
	 * asking the view, if it exists, to redraw.
	 */
	private void refresh()
  	{
  		if(!refreshFlag) {
	  	    if(MPApplet.ParametersInfo.advanceFilters) {
		  		resetFilterMapping();
	  	    }
	  		else {
	  			fillBasicFilters();
	  		}
  		}
		
  		if(showReport !=null)
  			showReport.refresh();
  	}
	
	/**
	 * Makes sure the basic panel and its controls exist; getFilterPanel returns the existing panel
	 * when it is already built.
	 */
	private void fillBasicFilters()
  	{
  	  	if(filtersPanel == null)
  	  		getFilterPanel();
  	}
	
    /**
     * Show the report
     */
    public synchronized void show(Color dataFGColor, Color dataBGColor, Color titleFGColor, Color titleBGColor)
    {
    	// The exchange choice is reset to "ALL" on every show, so a reopened report starts
    	// unfiltered by exchange.
    	if(MPApplet.ParametersInfo.advanceFilters) resetFilterMapping();
	  if(choiceExchange != null) {
	        choiceExchange.select("ALL");
	    	}
	  // The view is built only once and sorts by ClientCode by default.
	  if(showReport ==null)
      {
      showReport = new ShowReport("Span Details",this,this,tradingCalls,ShowReport.SPANDETAILSREPORT,MPApplet.ParametersInfo.advanceFilters);
      showReport.setDefaultSortOrder("ClientCode",false);
      }
    
	  showReport.show(dataFGColor,dataBGColor,titleFGColor,titleBGColor);
    }
    
    /**
     * get the list of filtered record
     * @param columnsList list of column marked as default during show only those column list will be return
     * with the record
     * @return ArrayList containing all the filtered record marked default
     */
    public ArrayList getFilteredRows(String[] columnsList)
    {
    	// Advanced mode reads its filters from the view's filter panel instead of the controls
    	// built here.
    	if(MPApplet.ParametersInfo.advanceFilters)
	    		return getAdvancedFilteredRows(columnsList);
	    
    	ArrayList rowVector =  new ArrayList();
    	String[] 			pOrderValues  = null;
    	String[] cacheArray = null;
    	String clientCode = null;
    	Collection collection = valuesList.values();
    	Iterator iterator =collection.iterator(); 
    	// These locals shadow the fields of the same names and resolve to the same indexes.
    	int exchangeIndex = Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")));
    	int tradingAccIndex = Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")));
    	int clientCodeIndex = Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")));
    	// A control that does not exist counts as "All", so no filtering is applied before the
    	// panel is built.
    	String exchange = choiceExchange == null ? "All" : (choiceExchange.getSelectedItem()).trim();
    	// Which control holds the client filter follows the same rule that getFilterPanel uses to
    	// create choiceClient.
    	if(((tradingCalls.isDealer && tradingCalls.app.receiveParams.isActiveClientCode) || tradingCalls.isMultipleClientCode))
    	{
		    clientCode = choiceClient == null ? "All" : (choiceClient.getSelectedItem()).trim();
    	}
    	else
    	{
		  	clientCode = choiceClientCode == null ? "All" :  (choiceClientCode.getText()).trim();
    	}
    	String tradingAcc = choiceTradingAcc == null ? "All" :  (choiceTradingAcc.getSelectedItem()).trim();
    	// The checks ignore case, so the "ALL" item in the choices also matches "All".
    	boolean allExchangeFlag = exchange.equalsIgnoreCase("All");
    	boolean allClientCodeFlag = clientCode.equalsIgnoreCase("All");
    	boolean allTradingAccountFlag = tradingAcc.equalsIgnoreCase("All");
    	
    	int noOfColumns = columnsList.length;
    	while(iterator.hasNext())
      	{
    		pOrderValues = (String[])iterator.next();
            cacheArray = new String[noOfColumns];
        	// A row is skipped when any filter that is not All differs from its value, ignoring
        	// case; with exchange "X", a row holding "x" is kept.
        	if((!allExchangeFlag && !pOrderValues[exchangeIndex].equalsIgnoreCase(exchange))
        			||(!allClientCodeFlag && !pOrderValues[clientCodeIndex].equalsIgnoreCase(clientCode))
        			||(!allTradingAccountFlag && !pOrderValues[tradingAccIndex].equalsIgnoreCase(tradingAcc)))
            continue;
            for(int i =0; i<noOfColumns ; i++)
            {
            	// Each requested column is looked up by name or title, upper-cased. Unknown names
            	// and null values become "", and other values are trimmed, so {"ClientCode","Foo"}
            	// yields {"A1",""}.
            	Object o = fieldPos.get(columnsList[i].toUpperCase());
              if(o != null&&pOrderValues[Integer.parseInt(String.valueOf(o))]!=null)
              cacheArray[i] = pOrderValues[Integer.parseInt(String.valueOf(o))].trim();
            else
            	cacheArray[i] = "";
            }
         rowVector.add(cacheArray);
      	}
    	// Shows the number of kept rows against all stored rows, such as "Displaying 3/10". Print
    	// is enabled only when at least one row is kept.
    	if(recordCount != null) recordCount.setText("Displaying "+rowVector.size()+"/"+valuesList.size());
    	if(printButton != null) printButton.setEnabled(rowVector.size() > 0);
        return rowVector;
    }
   
    /**
     * Clears the stored records for the selected client and requests the report again
     */
    public synchronized void refreshReport()
    {
    	// Stops refresh from rebuilding the filters while this request is outstanding; exit clears
    	// it.
    	refreshFlag = true;
    	String selectedClientCode = null;
		// The requested client is the selected choice in multi-client mode. Otherwise it is "ALL"
		// for a dealer with an active client code, the dealer's activeClientCode for other
		// dealers, and the user's own ClientCode for everyone else.
		if(tradingCalls.isMultipleClientCode && choiceClient != null) {
		    selectedClientCode = choiceClient.getSelectedItem().trim();
		}
		else {
		    selectedClientCode = (tradingCalls.isDealer && tradingCalls.app.receiveParams.isActiveClientCode ? 
			    "ALL" : (tradingCalls.isDealer ? tradingCalls.activeClientCode : tradingCalls.ClientCode));
		}
		// In single-client mode every stored row is dropped. In multi-client mode only rows whose
		// client code matches the requested one are removed, so other clients' rows remain.
		if(!tradingCalls.isMultipleClientCode) {
		    valuesList.clear(); 
		}
		else {
		    removeOldRecords(selectedClientCode);
		}
    	// When the request fails, the status bar shows tc's message.
    	if(!tradingCalls.getReport("Span Details",tradingCalls.SessionNo,selectedClientCode,"ALL","ALL","ALL","ALL","Day","",
    			tradingCalls.ClientCode,"","","","","ALL",tradingCalls.source,3))
    	{
    		tradingCalls.showStatus.setMessage(
	  					"Error Span Details Report: "+tradingCalls.tc.getMessage());
  		}
    	// Refresh stays disabled until loadReportFromDatabase sees a completed download.
    	setProcessing(false);
    }
    
    /**
     * true enables the Refresh button and false disables it; before the panel exists the call has
     * no effect.
     */
    public void setProcessing(boolean isProcessing){
    	if(refreshButton != null)
    		refreshButton.setEnabled(isProcessing);
    	
    }
    
    public String[]	getDefaultColumnsList( ){

		if(defaultColumns!=null){
			return defaultColumns;
		}
		else{
			return tradingCalls.Packet.SpanDetailsPacket;
		}
	}
	
	public String[]	getTotalColumnsList( ){
		return tradingCalls.Packet.SpanDetailsPacket;
	}
    
    /**
     * removing the display regarding the report
     */
    public void exit()
    {
    	// Clearing the flag lets the next refresh rebuild the filters again.
    	refreshFlag = false;
    	if(showReport != null)
		{
			showReport.exit();
		}
    }    
    
    /**
     * Return the filter panel available for show of report
     * @return Filter Panel containing list of Choice
     */
    public Panel getFilterPanel(){
		if(MPApplet.ParametersInfo.advanceFilters)
	  	    return getAdvancedFilterPanel();
		if(filtersPanel !=null)
			return filtersPanel;
		
		// GridLayout places components row by row in the order they are added, so the add order
		// below decides where each label, control and button appears.
		filtersPanel =new Panel(new GridLayout(2,7,2,5));
		filtersPanel.add(new Label(" Exchange"));
		if(tradingCalls.isDealer || tradingCalls.isMultipleClientCode)
		{
			filtersPanel.add(new Label(" Client Code"));
			filtersPanel.add(new Label(" Trading Account"));
		}
		
		choiceExchange=new Choice();
		choiceExchange.addKeyListener(this);
		choiceExchange.addItemListener(this);
		choiceClientCode=new TextField();
		choiceClientCode.addKeyListener(this);
		choiceTradingAcc = new Choice();
		goButton=new Button("GO");
		refreshButton =new Button("Refresh");
		printButton =new Button("Print");
		filtersPanel.add(printButton);
		filtersPanel.add(refreshButton);
		choiceExchange.add("ALL");
		StringTokenizer st;
		
		// The exchange list is a "^"-separated string, so "A^B" gives the items ALL, A and B. In
		// multi-client mode it comes from exchgMap for the user's own ClientCode.
		if(tradingCalls.isMultipleClientCode){
			st =new StringTokenizer(tradingCalls.multipleClientDetails.exchgMap.get(tradingCalls.ClientCode.trim()),"^");
		}
		else			
			st =new StringTokenizer(tradingCalls.userExchangeList.trim(),"^");
		while(st.hasMoreTokens())
		{
	        choiceExchange.add(st.nextToken().trim());
		}
		
		// In the dealer and multi-client branch, fillTradingAccounts later replaces these items
		// with "All" followed by the looked-up accounts.
		choiceTradingAcc.add("ALL");
		filtersPanel.add(choiceExchange);
		// For a single-client non-dealer, the text field holds the user's own code but is not
		// added to the panel; getFilteredRows still reads it, so rows are limited to that client.
		if(!tradingCalls.isDealer && !tradingCalls.isMultipleClientCode)
			choiceClientCode.setText(tradingCalls.ClientCode.trim());
		else
		{
			// Otherwise a locked text field shows the dealer's activeClientCode.
			if (tradingCalls.app.receiveParams.isActiveClientCode || tradingCalls.isMultipleClientCode) {
			    choiceClient =new Choice();
			    choiceClient.addKeyListener(this);
			    choiceClient.addItemListener(this);
			    choiceClient.addItem("ALL");
			    filtersPanel.add(choiceClient);
			}
			else {
			    filtersPanel.add(choiceClientCode);
			    choiceClientCode.setText(tradingCalls.activeClientCode);
			    choiceClientCode.setEnabled(false);
			}
			choiceTradingAcc.add("ALL");
		    filtersPanel.add(choiceTradingAcc);
		    // This call needs choiceExchange to exist already, because it reads the selected
		    // exchange.
		    fillTradingAccounts();
		}
		filtersPanel.add(goButton);
		recordCount	= new Label();
		recordCount.addKeyListener(this);
		filtersPanel.add(recordCount);
		goButton.addActionListener(this);
		refreshButton.addActionListener(this);
		printButton.addActionListener(this);
        choiceClientCode.addKeyListener(this);
        choiceTradingAcc.addKeyListener(this);
        choiceTradingAcc.addItemListener(this);
		return filtersPanel;
    }
    
    /**
     * Rebuilds the account choice for the current client and exchange. The list is "^"-separated
     * and each entry keeps only the text before its first comma, so "T1,p^T2,q" gives All, T1 and
     * T2; an entry without a comma makes substring throw.
     */
    private void fillTradingAccounts()
    {
    	String temp = "";
    	choiceTradingAcc.removeAll();
    	choiceTradingAcc.addItem("All");
    	String tradingAccounts = null;
    	if(tradingCalls.isMultipleClientCode)
    	{
    		// With no client choice, or with ALL selected, the user's own ClientCode is used for
    		// the lookup.
    		String selClient = choiceClient != null ? choiceClient.getSelectedItem() : null;
    		tradingAccounts = tradingCalls.getTradingAccountList((selClient == null || selClient.trim().equalsIgnoreCase("ALL")) ? tradingCalls.ClientCode : selClient.trim(),choiceExchange.getSelectedItem());
    	}
    	else
    	{
    	tradingAccounts =  tradingCalls.getTradingAccountList((tradingCalls.isDealer ? tradingCalls.activeClientCode : tradingCalls.ClientCode),choiceExchange.getSelectedItem());
    	}
    	
    	// A null or empty list leaves only the "All" item.
    	if(tradingAccounts == null || tradingAccounts.equalsIgnoreCase("")) return;
    	StringParser s =new StringParser();
		String[] accounts = s.parseString(tradingAccounts, "^");
		for(int i=0 ; i< accounts.length ; i++)
		{
		temp = accounts[i].trim();
    	choiceTradingAcc.addItem(temp.substring(0,temp.indexOf(",")));
		}
    }
    
    /**
     * Return the menu option to be display during right click on the report during select row
     * @param rowSelection tells the whether the menu should be for 
     * 	Select Row(true selection)/ select column(false)
     * @param rowColNumber the number of the row or column where the focus has been observed
     */
    public String[] getMenuOptions(boolean rowSelection, int rowColNumber)
    {
    	// The row menu lists Filter only in advanced mode; the column menu is the same in both
    	// modes.
    	if(rowSelection)
      	{
         	String[] menuOptions =  null;
        	if (MPApplet.ParametersInfo.advanceFilters)
      		  menuOptions = new String[] {"Auto Size Row" ,"Seperator" , "Filter" , "Save Report", "Print Report" };
             else
           	  menuOptions = new String[] {"Auto Size Row" ,"Seperator" ,"Save Report" , "Print Report" };
            
    		return menuOptions;
		}
      	else 
      	{
	        String[] menuOptions = {"Auto Size Column" ,"Seperator" ,"Sort [Ascending]" , "Sort [Descending]"};
	        return menuOptions;
	    }
	}

    /**
     * Selet the item from the menu select by the user
     * @param selectedOption the text of the menu item selected
     * @param rowNumber the row number selected during menu selection
     * @param colNumber the column number selected during menu selection
     * @param rowSelection tells whether menu is the bsed on selected row or column
     */
    public void selectItem(String selectedOption, int rowNumber, int colNumber, boolean rowSelection)
    {
    	// Opens a client margin details report for the client code and trading account in the
    	// chosen row.
    	if(selectedOption.equalsIgnoreCase("Details")){
			String tradingAccount  = this.showReport.getCellValueByColumnName("TradingAccount",rowNumber);
			String whichClient = this.showReport.getCellValueByColumnName("ClientCode", rowNumber);
			tradingCalls.createClientMarginDetailsReport(whichClient,tradingAccount);
    	}else if(selectedOption.trim().equalsIgnoreCase("Delete Column")){
	        // Row 0 of the grid holds the column names. The TRADINGACCOUNT column cannot be
	        // deleted, so a beep is played instead; any other column is removed and the view
	        // redrawn.
	        String colName = this.showReport.grid.getCellValue(0,colNumber);
	        if(colName.equalsIgnoreCase("TRADINGACCOUNT")) {
    		   this.showReport.grid.getToolkit().beep();
    		   return;
    		}
    		else {
    	   	  this.showReport.grid.deleteColumn(colNumber);
    	   	  this.refresh();
    		}
	    }else{
	    	// Every other option is handled by the view's shared menu handling.
	    	showReport.menuCommand(ShowReport.SPANDETAILSREPORT,selectedOption,rowNumber,colNumber,rowSelection);
    	}
    }
    
    /**
     * Clear all the record available in the Store 
     */
    public void clear()
    {
    	// Drops every stored row, then redraws through refresh.
    	valuesList.clear();
    	refresh();
    }
    
	public void actionPerformed(ActionEvent aE) {
 		// Dispatches on which button fired; GO redraws with the current filters and updates the
 		// status.
 		if(aE.getSource()==goButton)
		{
			showReport.refresh();
			showReport.updateStatusMessage();
		}
		else if(aE.getSource()==refreshButton)
    	{
			refreshReport();
		}
 		else if(aE.getSource() == btnFilter)
		{
		    showReport.showFilter();
		}
 		else if(aE.getSource() == printButton)
		{
 			// With a reports URL, an HTML report is opened with a query built from the session and
 			// client code, so URL "r", session 5 and client A1 give
 			// "r?ReportType=11&SessionNo=5&ClientCode=A1". Otherwise the grid's own Print Report
 			// command runs.
 			if(tradingCalls.receiveParams.reportsURL !=null && tradingCalls.receiveParams.reportsURL.trim().length() >0)
		    {
 			  tradingCalls.app.showHTMLReports(tradingCalls.receiveParams.reportsURL.trim() + "?ReportType="+ 11 +"&SessionNo="+
 					  tradingCalls.SessionNo + "&ClientCode=" +tradingCalls.ClientCode);
		    }
 			else
 				showReport.menuCommand(ShowReport.SPANDETAILSREPORT,"Print Report",0, 0,false);
		}
	}

	/**
	 * One row of six cells: the count label, two empty labels as spacers, then Print, Filter and
	 * Refresh. The filter controls themselves live in showReport.filterPanel.
	 */
	private Panel getAdvancedFilterPanel()
	{
		if(filtersPanel !=null) return filtersPanel;
		filtersPanel =new Panel(new GridLayout(1, 6));

	    printButton =new Button("Print");
	    printButton.addActionListener(this);
		printButton.addKeyListener(this);
		btnFilter = new Button("Filter");	
		btnFilter.addActionListener(this);
		btnFilter.addKeyListener(this);
		refreshButton =new Button("Refresh");
		refreshButton.addActionListener(this);
		refreshButton.addKeyListener(this);
		 
		recordCount = new Label();
	    
	    filtersPanel.add(recordCount);
	    filtersPanel.add(new Label());
	    filtersPanel.add(new Label());
	    filtersPanel.add(printButton);
	    filtersPanel.add(btnFilter);
	    filtersPanel.add(refreshButton);
	    
	    return filtersPanel;
	}

	private void fillClientCodes()
	{}
	
	private void updateTradingAccount()
	{}
	
	/**
	 * Reads all seven selections from showReport.filterPanel, so the view must already exist.
	 * Exchange, client and account must match ignoring case. The symbol filter must be a
	 * case-sensitive prefix of the column at symbolIndex; expiry must appear anywhere in that
	 * column ignoring case; option type and strike must appear in it case-sensitively. A symbol
	 * filter of "AB" keeps "ABC" but not "abc".
	 */
	private ArrayList getAdvancedFilteredRows(String[] columnsList)
	{
		ArrayList rowVector =  new ArrayList();
		String[] pOrderValues  = null;
		String[] cacheArray = null;
		
		String exchange = showReport.filterPanel.choiceExchange == null ? "All" : showReport.filterPanel.choiceExchange.getSelectedItem();
		String symbol = showReport.filterPanel.choiceSymbol == null ? "All" : showReport.filterPanel.choiceSymbol.getSelectedItem();
		String expiryDate = showReport.filterPanel.choiceExpiryDate == null ? "All" : showReport.filterPanel.choiceExpiryDate.getSelectedItem();
		String optionType = showReport.filterPanel.choiceOptionType == null ? "All" : showReport.filterPanel.choiceOptionType.getSelectedItem();
		String strikePrice = showReport.filterPanel.choiceStrikePrice == null ? "All" : showReport.filterPanel.choiceStrikePrice.getSelectedItem();
		String clientCode = showReport.filterPanel.choiceClientCode == null ? "All" : showReport.filterPanel.choiceClientCode.getSelectedItem();
		String tradingAccount = showReport.filterPanel.choiceTradingAccount == null ? "All" : showReport.filterPanel.choiceTradingAccount.getSelectedItem();
		
		boolean allExchangeFlag = exchange.equalsIgnoreCase("All");
	   	boolean allSymbolFlag = symbol.equalsIgnoreCase("All");
	   	boolean allExpiryDateFlag = expiryDate.equalsIgnoreCase("All");
	   	boolean allOptionTypeFlag = optionType.equalsIgnoreCase("All");
	   	boolean allStrikePriceFlag = strikePrice.equalsIgnoreCase("All");
	   	boolean allTradingAccountFlag = tradingAccount.equalsIgnoreCase("All");
	   	boolean allClientCodeFlag = clientCode.equalsIgnoreCase("All");
	   	
		int noOfColumns = columnsList.length;
		Collection collection = valuesList.values();
		Iterator iterator =collection.iterator(); 
		
		while(iterator.hasNext())
		{
			pOrderValues = (String[])iterator.next();
	        cacheArray = new String[noOfColumns];

	        if((!allExchangeFlag && !pOrderValues[exchangeIndex].equalsIgnoreCase(exchange))
				||(!allClientCodeFlag && !pOrderValues[clientCodeIndex].equalsIgnoreCase(clientCode))
				||(!allTradingAccountFlag && !pOrderValues[tradingAccountIndex].equalsIgnoreCase(tradingAccount))
	            ||(!allSymbolFlag && !pOrderValues[symbolIndex].startsWith(symbol))
				||(!allExpiryDateFlag && pOrderValues[symbolIndex].toUpperCase().indexOf(expiryDate.toUpperCase()) == -1)
				||(!allOptionTypeFlag && pOrderValues[symbolIndex].indexOf(optionType) == -1)
				||(!allStrikePriceFlag && pOrderValues[symbolIndex].indexOf(strikePrice) == -1)) continue;
			// Projects the kept row onto the requested columns with the same rules as the basic
			// path.
			for(int i =0; i<noOfColumns ; i++)
			{
				Object o = fieldPos.get(columnsList[i].toUpperCase());
				if(o != null&&pOrderValues[Integer.parseInt(String.valueOf(o))]!=null)
		         cacheArray[i] = pOrderValues[Integer.parseInt(String.valueOf(o))].trim();
				else
			    	 cacheArray[i] = "";
			}
			rowVector.add(cacheArray);
		}
		if(recordCount != null) recordCount.setText("Displaying "+rowVector.size()+"/"+valuesList.size());
    	if(printButton != null) printButton.setEnabled(rowVector.size() > 0);
		return rowVector;
	}

	public Label getStatusLabel()
	{
		return null;
	}
	
	public String getStatusMessage(int numberOfRows) 
	{
    	return null;
	}

	public FilterMapping getFilterMapping()
    {
    	return filterMapping;
    }
	
	/**
	 * Integer.MAX_VALUE stands for "no view yet".
	 */
	public int getSelectedColumn()
	{
		if( showReport != null)
			return showReport.getSelectedColumn();
		return Integer.MAX_VALUE;
	}
	
	private void resetFilterMapping()
	{}
	
	 /**
	  * A new client or exchange changes which trading accounts apply, so the account choice is
	  * rebuilt.
	  */
	 public void itemStateChanged(ItemEvent iE) {
		 
		 if(iE.getSource() == choiceClient || iE.getSource()== choiceExchange)
	     {
		  fillTradingAccounts();
	     }
 	}

	/**
	 * Escape in any control this listener is attached to closes the report through exit.
	 */
	public void keyPressed(KeyEvent kE) {
		if (kE.getKeyCode()==KeyEvent.VK_ESCAPE)
		{
			this.exit();
		}
	}

	public void keyTyped(KeyEvent kE) {
		
	}

	public void keyReleased(KeyEvent kE) {
		
	}
	
	/**
	 * Replaces the client choices with the non-blank keys of multipleClientDetailsMap, without an
	 * ALL item, and selects the user's own ClientCode.
	 */
	public void addMultiLevelClients()
	{
		if(choiceClient != null)
		{
		    choiceClient.removeAll();
		
		    Iterator itr = tradingCalls.multipleClientDetailsMap.keySet().iterator();
		    while (itr.hasNext())
		    {
		    	String key = (String)itr.next();
		    	if(key != null && !key.trim().equalsIgnoreCase(""))
			    choiceClient.add(key);
		    }
		    choiceClient.select(tradingCalls.ClientCode);
		}
	}

	/**
	 * In multi-client mode the code is appended to the choice; otherwise it replaces the text
	 * field's contents. Either way the view is refreshed.
	 */
	public void setClientCode(String clientCode)
	{
		if(tradingCalls.isMultipleClientCode)
		{
			if(choiceClient != null) choiceClient.add(clientCode);
		}
		else
		{
			if(choiceClientCode != null)
		     choiceClientCode.setText(clientCode);
    	 }
		refresh();
	}
	
	/**
	 * Works in two passes: matching keys are collected first and removed afterwards, because
	 * removing from valuesList while iterating its keySet would throw
	 * ConcurrentModificationException. Client codes are compared trimmed and ignoring case.
	 */
	private void removeOldRecords(String clientCode)
	{
		List<String> tranidList =  new ArrayList<String>();
		Iterator itr = valuesList.keySet().iterator();
		
		while (itr.hasNext())
	    {
	    	String key = (String)itr.next();
	    	if(key != null && !key.trim().equalsIgnoreCase(""))
	    	{
	    		String[] exercisePacket =(String[])valuesList.get(key);
	    		String cliCode = exercisePacket[Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")))];
	    		
	    		if(clientCode.trim().equalsIgnoreCase(cliCode.trim())){
	    			tranidList.add(key);
	    		}
	    	}
	    }
		
		ListIterator listItr = tranidList.listIterator();
		while (listItr.hasNext())
	    {
	    	String key = (String)listItr.next();
	    	if(key != null && !key.trim().equalsIgnoreCase(""))
	    	{
	    		valuesList.remove(key);
	    	}
		 }
	}
}
