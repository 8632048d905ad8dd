/*
 * Keeps the rows of a downloaded client activity report in memory and supplies filtered, trimmed
 * copies of them to a ShowReport window. Rows come in through loadReportFromDatabase. They are
 * stored under a running row number, and each is read by column positions that the constructor
 * takes from the packet field list. A flag in ParametersInfo chooses between two modes. In basic
 * mode the filter controls are AWT choices on a panel built here. In advanced mode the values come
 * from ShowReport's filter panel and are offered through a FilterMapping rebuilt from the stored
 * rows. refreshReport clears the rows and asks the server again, and the refresh button stays
 * disabled until the download completes.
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ClientActivity implements ReportInterface, MenuInterface, ActionListener, ItemListener,KeyListener {

	/**
	 * Upper-cased packet field names, and any titles written after '#', mapped to 1-based
	 * positions in a row array; slot 0 of each row holds the row key.
	 */
	private HashMap fieldPos = null;

	/**
	 * Stored rows keyed by the string of their running row number; each value is the String[]
	 * built in loadReportFromDatabase.
	 */
	private HashMap valuesList = null;

	/**
	 * Packet length plus one, matching the 1-based positions held in fieldPos.
	 */
	private int numOfFields = 0;

	private TradeAnywhereTradingCalls tradingCalls = null;

	public ShowReport showReport = null;

	private String defaultColumns[] = null;

	private Panel filtersPanel = null;

	private Choice choiceExchange = null;

	private Choice choiceSymbol = null;

	private Choice choiceBuySell = null;

	private TextField choiceClientCode = null;
	
	private Choice choiceTradingAcc = null; 

	private Button refreshButton = null;

	private Button goButton = null;

	private Button printButton = null;
	
	private Button btnFilter = null;
	
	private Label recordCount = null;
	
	/**
	 * Built only when advanced filters are on, and refilled from the stored rows by
	 * resetFilterMapping.
	 */
	private FilterMapping filterMapping = null;

	/**
	 * Next row key; it keeps counting across loads until refreshReport sets it back to zero, so
	 * keys stay unique between batches.
	 */
	private int noOfRows = 0;
	
	/**
	 * Positions into each row array, looked up once from fieldPos by the constructor.
	 */
	private int orderNumberIndex = 0;
	private int symbolIndex = 0;
	private int exchangeIndex = 0;
	private int statusIndex = 0;
	private int orderTypeIndex = 0;
	private int tradingAccountIndex = 0;
	private int clientCodeIndex = 0;
	private int productIndex = 0;
	private int buySellIndex = 0;

	/**
	 * Set by refreshReport and cleared by exit; while it is set, refresh only redraws and leaves
	 * the filter lists as they are.
	 */
	private boolean refreshFlag = false;

	/**
	 * Constructor for ClientActivity Report.
	 * 
	 * @param tradingCalls
	 * @param defaultColumns
	 */
	public ClientActivity(TradeAnywhereTradingCalls tradingCalls,String defaultColumns[]) {
		// Builds fieldPos from entries that may carry a title after '#': an entry "TranID#Order
		// No" at index 0 maps both "TRANID" and "ORDER NO" to position 1.
		int count = 0;
		this.tradingCalls = tradingCalls;
		this.defaultColumns = defaultColumns;
		valuesList = new HashMap();
		numOfFields = tradingCalls.Packet.ClientActivityPacket.length + 1;
		fieldPos = new HashMap();
		for (count = 1; count <= tradingCalls.Packet.ClientActivityPacket.length; count++){
			String title = null;
			int ind = tradingCalls.Packet.ClientActivityPacket[count - 1].indexOf("#");
			String fld = tradingCalls.Packet.ClientActivityPacket[count - 1];
			if(ind!=-1){
				title = fld.substring(ind+1);
				fld = fld.substring(0,ind);
			}
			fieldPos.put(fld.toUpperCase(), new Integer(count));
			if(title!=null){
				fieldPos.put(title.toUpperCase(), new Integer(count));	
			}
			
		}
		// The packet definition must contain each of these names; a missing one gives null, and
		// parsing the string "null" throws NumberFormatException.
		orderNumberIndex = Integer.parseInt(String.valueOf(fieldPos.get("TRANID")));
		symbolIndex = Integer.parseInt(String.valueOf(fieldPos.get("SCRIP")));
		exchangeIndex = Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")));
		statusIndex = Integer.parseInt(String.valueOf(fieldPos.get("ORDERSTATUS")));
		orderTypeIndex = Integer.parseInt(String.valueOf(fieldPos.get("ORDERTYPE")));
		clientCodeIndex = Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")));
		tradingAccountIndex = Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")));
		productIndex = Integer.parseInt(String.valueOf(fieldPos.get("PRODUCT")));
		buySellIndex = Integer.parseInt(String.valueOf(fieldPos.get("BUYSELLINDICATOR")));
		if(tradingCalls.app.ParametersInfo.advanceFilters){
			intializeMapping();
		}
	}
	
	/**
	 * method to intialize filter mapping 
	 */
	private void intializeMapping(){
		
		// Replaces every map with a new empty one, so values from earlier rows are dropped before
		// resetFilterMapping refills them.
		filterMapping = null;
		filterMapping = new FilterMapping();
		
		filterMapping.exchanges = new HashMap(0,1);
		
		filterMapping.symbols = new HashMap(0,1);
		
		filterMapping.expiryDates = new HashMap(0,1);
		
		filterMapping.optionTypes = new HashMap(0,1);
		
		filterMapping.strikePrices = new HashMap(0,1);
		
		filterMapping.status = new HashMap(0,1);
		
		filterMapping.clientCode= new HashMap(0,1);
		
		filterMapping.tradingAccount = new HashMap(0,1);
		
		filterMapping.orderNumbers = new HashMap(0,1);

		filterMapping.orderTypes = new HashMap(0,1);
		
		filterMapping.products = new HashMap(0,1);
		
		filterMapping.buySells = new HashMap(0,1); 
		
	}
	

	/**
	 * Loads the downloaded report rows.
	 */

	public synchronized void loadReportFromDatabase() {
		// Each row array has one slot more than the column count, because slot 0 takes the row key
		// and server column c goes to slot c+1; rows with at most one column are not stored.
		if (tradingCalls.tc.getNumberOfRows() > 0 && tradingCalls.tc.getErrorCode() == 0) {
			for (int row = 0; row < tradingCalls.tc.getNumberOfRows(); row++) {
				String[] ReportPacket = new String[tradingCalls.tc.getNumberOfColumns() + 1];
				for (int col = 1; col <= tradingCalls.tc.getNumberOfColumns(); col++) {
					ReportPacket[col] = tradingCalls.tc.getValue(row, col - 1);
				}
				ReportPacket[0] = String.valueOf(noOfRows++);
				if (ReportPacket.length > 2) {
					valuesList.put(ReportPacket[0], ReportPacket);
				}
			}
		}
		// Filter lists are rebuilt and the refresh button enabled again only once the download has
		// completed, not after each batch.
		if (tradingCalls.tc.isDownloadComplete()) {
			refresh();
			setProcessing(true);
		}
	}

	/**
	 * Overwrites the client code text field, when it exists, and redraws so the basic filter
	 * applies the new code.
	 */
	public void setClientCode(String clientCode){
		if(choiceClientCode!=null){
			choiceClientCode.setText(clientCode);
		}
		refresh();
	}
	
	/**
	 * Rebuilds the filter values for the current mode unless refreshFlag is set, then redraws the
	 * report window if there is one.
	 */
	private void refresh(){
		if(!refreshFlag){
			if(tradingCalls.app.ParametersInfo.advanceFilters){
				resetFilterMapping();
			}else{
				fillBasicFilters();
			}
		}
		if(showReport!=null){
			showReport.refresh();
		}
	}
	
	
	private void fillBasicFilters(){
		if(filtersPanel == null){
			getFilterPanel();
		}
		fillScripList();
	}
	
	/**
	 * Entry of Report.
	 * @param dataFGColor
	 * @param dataBGColor
	 * @param titleFGColor
	 * @param titleBGColor
	 * 
	 */
	public synchronized void show(java.awt.Color dataFGColor, java.awt.Color dataBGColor,
	                              java.awt.Color titleFGColor, java.awt.Color titleBGColor) {
		// Filter values are built from the rows already held before the window is created, so the
		// first draw has filter lists to work with.
		if(tradingCalls.app.ParametersInfo.advanceFilters){
			resetFilterMapping();
		}else{
			fillScripList();
		}
		
		
		// The ShowReport window is created only once and reused on later calls; TranID is given as
		// the default sort column.
		if (showReport == null) {
			showReport = new ShowReport(
							ShowReport.reportNames[ShowReport.CLIENTACTIVITYREPORT],
							this,
							this,
							tradingCalls,
							ShowReport.CLIENTACTIVITYREPORT,
							tradingCalls.app.ParametersInfo.advanceFilters);
			showReport.setDefaultSortOrder("TranID",false);
		}
		showReport.show(dataFGColor, dataBGColor, titleFGColor, titleBGColor);
	}

	/**
	 * In basic mode the selections are read from the panel controls, and any control that has not
	 * been built counts as "All".
	 */
	public ArrayList getFilteredRows(String columnsList[]) {
		if(tradingCalls.app.ParametersInfo.advanceFilters){
			return getAdvancedFilteredRows(columnsList);
		}
		ArrayList rowList = new ArrayList();
		String pOrderValues[] = null;
		String cacheArray[] = null;
		Collection collection = valuesList.values();
		Iterator iterator = collection.iterator();
		// These locals are recomputed from fieldPos and hold the same values as the fields set by
		// the constructor.
		int exchangeIndex = Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")));
		int symbolIndex = Integer.parseInt(String.valueOf(fieldPos.get("SCRIP")));
		int buySellIndex = Integer.parseInt(String.valueOf(fieldPos.get("BUYSELLINDICATOR")));
		int tradingAccIndex = Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")));
			String exchange = choiceExchange == null ? "All" : choiceExchange.getSelectedItem();
			String symbol = choiceSymbol == null ? "All" : choiceSymbol.getSelectedItem();
			String buySell = choiceBuySell == null ? "All" : choiceBuySell.getSelectedItem();
			String clientCode = choiceClientCode == null ? "All" : choiceClientCode.getText();
			String tradingAcc = choiceTradingAcc == null ? "All" : choiceTradingAcc.getSelectedItem();
			
			boolean allExchangeFlag = exchange.equalsIgnoreCase("All");
			
			boolean allSymbolFlag = symbol.equalsIgnoreCase("All");
			
			boolean allBuySellFlag = buySell.equalsIgnoreCase("All");
			
			boolean allClientCodeFlag = clientCode.equalsIgnoreCase("All");
			
			// An empty trading account selection also counts as "All".
			boolean allTradingAcc = tradingAcc.equalsIgnoreCase("All") || tradingAcc.length()==0;
			int noOfColumns = columnsList.length;
		while (iterator.hasNext()) {
			pOrderValues = (String[]) iterator.next();
			cacheArray = new String[noOfColumns];
		
			// Exchange, buy/sell, client code and trading account are compared ignoring case; the
			// symbol is a case-sensitive prefix match, so "AB" keeps rows whose scrip starts with
			// "AB".
			if ((!allExchangeFlag && !pOrderValues[exchangeIndex].equalsIgnoreCase(exchange))
			        || (!allBuySellFlag && !pOrderValues[buySellIndex].equalsIgnoreCase(buySell))
			        || (!allSymbolFlag && !pOrderValues[symbolIndex].startsWith(symbol))) {
				continue;
			}
			if(!allClientCodeFlag && !pOrderValues[clientCodeIndex].equalsIgnoreCase(clientCode)){
				continue;
			}
			if(!allTradingAcc && !pOrderValues[tradingAccIndex].equalsIgnoreCase(tradingAcc)){
				continue;
			}
			
			// Copies only the requested columns, in request order and trimmed; a column name
			// unknown to fieldPos, or a null value, becomes "".
			for (int i = 0; i < noOfColumns; i++) {
				Object o = fieldPos.get(columnsList[i].toUpperCase());
				if(o!=null && pOrderValues[Integer.parseInt(String.valueOf(o))]!=null){
					cacheArray[i] = pOrderValues[Integer.parseInt(String.valueOf(o))].trim();
				}else{
					cacheArray[i] = "";
				} 
			}
			rowList.add(cacheArray);
		}
		
		if(recordCount!=null){
			// Shows the kept and total row counts, for example "Displaying 3/10" when 3 of 10
			// stored rows pass the filter.
			recordCount.setText("Displaying "+rowList.size()+"/"+valuesList.size());
		}
		
		if(printButton!=null){
			printButton.setEnabled(rowList.size()>0);
		}
		
		return rowList;
	}

	/**
	 * Get New Report From Server.
	 */
	public synchronized void refreshReport() {
		String tAccount = null;
		String exchange = null;
		String clientCode = null;
		if(!tradingCalls.app.ParametersInfo.advanceFilters){
			fillScripList();
		}
		// Clears the stored rows and restarts the row keys at zero before the new request, so the
		// new download starts from an empty table.
		valuesList.clear();
		refreshFlag = true;
		noOfRows = 0;
		// The exchange and client code selections are sent only for dealers, and only when the
		// basic panel has been built; otherwise both go as "ALL".
		if(tradingCalls.isDealer){
			// basic filter controls exist only when advanced filters are off
			if (choiceExchange != null) {
				exchange = choiceExchange.getSelectedItem();
				clientCode = choiceClientCode.getText();
			}
		}
		tAccount = "ALL";

		if (exchange == null || exchange.length() == 0) {
			exchange = "ALL";
		}
		if (clientCode == null || clientCode.length() == 0) {
			clientCode = "ALL";
		}
		if (!tradingCalls.getReport("ClientActivity",tradingCalls.SessionNo,(tradingCalls.isDealer? tradingCalls.activeClientCode : tradingCalls.ClientCode),tAccount,exchange,"ALL","ALL","Day","",tradingCalls.ClientCode,"","","","","ALL",tradingCalls.source,3)) {
			tradingCalls.showStatus.setMessage("Error Client Activity Report: "
							+ tradingCalls.tc.getMessage());
		} else {
		// This message is set only when the request was sent.
		tradingCalls.showStatus.setMessage("Downloading Client Activity Report...........");
		// Disables the refresh button while the download runs; loadReportFromDatabase enables it
		// again when the download completes.
		setProcessing(false);
		}
		// Redraws the now empty report so that the old rows disappear at once.
		refresh();
	}

	/**
	 * The refresh button is enabled when the argument is true and disabled when it is false.
	 */
	public void setProcessing(boolean isProcessing) {
		if (refreshButton != null) {
			refreshButton.setEnabled(isProcessing);
		}
	}

	/**
	 * Column names given to the constructor take precedence over the packet's default list.
	 */
	public String[] getDefaultColumnsList() {
		if(defaultColumns!=null){
			return defaultColumns;
		}
		return tradingCalls.Packet.ClientActivityReportDefaultColumns;
	}

	public String[] getTotalColumnsList() {
		return tradingCalls.Packet.ClientActivityPacket;
	}

	/**
	 * Closes the report.
	 */
	public void exit() {
		// Clearing refreshFlag lets the next refresh rebuild the filter lists.
		refreshFlag = false;
		if (showReport != null) {
			showReport.exit();
		}
	}

	/**
	 * Returns filter panel
	 */
	public Panel getFilterPanel() {
		// Advanced mode uses its own smaller panel; the basic panel is built once and then
		// returned as it is.
		if (tradingCalls.app.ParametersInfo.advanceFilters) {
			return getAdvancedFilterPanel();
		}

		if (filtersPanel != null) {
			return filtersPanel;
		}
		// Cells fill row by row. For a dealer, five labels plus Print and Refresh fill the first
		// row of seven, and the five controls plus GO and the count label fill the second. For
		// other users there are ten components, which GridLayout lays out as two rows of five.
		filtersPanel = new Panel(new GridLayout(2, 7, 2, 5));
		// Every control gets this key listener so that Escape closes the report from any of them.
		filtersPanel.addKeyListener(this);
		filtersPanel.add(new Label(" Exchange"));
		filtersPanel.add(new Label(" Contract"));
		filtersPanel.add(new Label(" Buy/Sell"));
		if (tradingCalls.isDealer) {
			filtersPanel.add(new Label(" Client Code"));
			filtersPanel.add(new Label(" Trading Account"));
		}
		choiceExchange = new Choice();
		choiceExchange.addKeyListener(this);
		choiceSymbol = new Choice();
		choiceSymbol.addKeyListener(this);
		choiceBuySell = new Choice();
		choiceBuySell.addKeyListener(this);
		if (tradingCalls.isDealer) {
			choiceClientCode = new TextField();
			choiceClientCode.addKeyListener(this);
			choiceTradingAcc = new Choice();
			choiceTradingAcc.addKeyListener(this);
		}
		goButton = new Button("GO");
		goButton.addKeyListener(this);
		refreshButton = new Button("Refresh");
		refreshButton.addKeyListener(this);
		printButton = new Button("Print");
		printButton.addKeyListener(this);
		filtersPanel.add(printButton);
		filtersPanel.add(refreshButton);
		goButton.addActionListener(this);
		refreshButton.addActionListener(this);
		printButton.addActionListener(this);
		choiceExchange.addItemListener(this);
		choiceSymbol.addItemListener(this);
		choiceBuySell.addItemListener(this);
		choiceExchange.add("ALL");
		choiceSymbol.add("ALL");
		choiceBuySell.add("ALL");
		choiceBuySell.add("B");
		choiceBuySell.add("S");
		// Exchange choices come from the user's exchange list, split on '^', after the leading
		// "ALL".
		StringTokenizer st = new StringTokenizer(tradingCalls.userExchangeList.trim(), "^");
		while (st.hasMoreTokens()) {
			choiceExchange.add((st.nextToken()).trim());
		}
		filtersPanel.add(choiceExchange);
		filtersPanel.add(choiceSymbol);
		filtersPanel.add(choiceBuySell);
		if (tradingCalls.isDealer) {
			filtersPanel.add(choiceClientCode);
			filtersPanel.add(choiceTradingAcc);
			// A dealer's client code field starts with the active client code and cannot be
			// edited; setClientCode is the way to change it.
			choiceClientCode.setText(tradingCalls.activeClientCode);
			choiceClientCode.setEnabled(false);
			fillTradingAccounts(); 
		}
		filtersPanel.add(goButton);
		recordCount = new Label();
		filtersPanel.add(recordCount);
		return filtersPanel;
	}

	/**
	 * fill the list of trading accounts
	 * depending on active client and exchange
	 * 
	 */private void fillTradingAccounts() {
		 // Needs both choiceTradingAcc and choiceExchange to exist; it runs when the dealer panel
		 // is built and on each exchange change.
		 choiceTradingAcc.removeAll();
		 choiceTradingAcc.addItem("All");
		 // Accounts are fetched for the active client and the selected exchange and split on '^';
		 // a null or empty reply leaves only "All".
		 String tradingAccounts=tradingCalls.getTradingAccountList(tradingCalls.activeClientCode,choiceExchange.getSelectedItem());
		 if(tradingAccounts!=null && !tradingAccounts.equalsIgnoreCase("")){
			 StringParser strParser= new StringParser();
			 String accounts[] = strParser.parseString(tradingAccounts,"^");
			for(int i =0; i<accounts.length;i++){
				 choiceTradingAcc.addItem(accounts[i].trim());
			 }
		 }
	}

	/**
	 * Returns the menu options.
	 * 
	 * @param rowSelection Row Menu or Column Menu
	 */
	public String[] getMenuOptions(boolean rowSelection, int rowColNumber) {
		// The row menu offers "Filter" only when advanced filters are on; the column menu is the
		// same in both modes.
		if (rowSelection) {
			String menuOptions[] = null;
			if (tradingCalls.app.ParametersInfo.advanceFilters) {
				menuOptions = new String[] { "Auto Size Row", "Seperator", "Filter","Save Report",
						"Print Report" };
			} else {
				menuOptions = new String[] { "Auto Size Row", "Seperator", "Save Report", "Print Report" };
			} 
			return menuOptions;
		} else {
			String menuOptions[] = { "Auto Size Column","Seperator", "Sort [Ascending]", "Sort [Descending]" };
			return menuOptions;
		}
	}

	/**
	 * Method is invoked when a menu item is selected.
	 * 
	 * @param selectedOption Selected Menu Item.
	 */
	public void selectItem(String selectedOption, int rowNumber, int colNumber,
	                       boolean rowSelection) {
		// CLIENTACTIVITYREPORT is the report index used for this report throughout this class.
		showReport.menuCommand(ShowReport.CLIENTACTIVITYREPORT, selectedOption, rowNumber, colNumber, rowSelection);
	}

	/**
	 * clear report.
	 */
	public void clear() {
		valuesList.clear();
		refresh();
	}

	public void actionPerformed(ActionEvent aE) {
		// GO only redraws, which applies the current basic selections to the rows already held;
		// Refresh fetches the data again.
		if (aE.getSource() == goButton) {
			showReport.refresh();
			showReport.updateStatusMessage();		}
		else if (aE.getSource() == refreshButton) {
			refreshReport();
		}else if (aE.getSource() == btnFilter){
			showReport.showFilter();
		}else if(aE.getSource()==printButton){
			// When a reports URL is configured, printing opens the server's HTML report for this
			// report type, session and client code; otherwise ShowReport's own print command is
			// used.
			if(tradingCalls.receiveParams.reportsURL!=null && tradingCalls.receiveParams.reportsURL.trim().length() > 0){
				tradingCalls.app.showHTMLReports(tradingCalls.receiveParams.reportsURL.trim() + "?ReportType="+ ShowReport.CLIENTACTIVITYREPORT + "&SessionNo="+ tradingCalls.SessionNo+"&ClientCode="+tradingCalls.ClientCode);
			}
			else{
				showReport.menuCommand(ShowReport.CLIENTACTIVITYREPORT,"Print Report", 0, 0, false);
			}
		}
		
	}
	
	/**
	 * returns Advanced Filter Panel, contains Print, Filter, Refresh
	 * buttons
	 */
	private Panel getAdvancedFilterPanel(){
		if(filtersPanel!=null){
			return filtersPanel;
		}
		// One row of six cells: the record count, two empty labels as spacers, then Print, Filter
		// and Refresh; it has no GO button because filtering is done through ShowReport's filter
		// panel.
		filtersPanel = new Panel(new GridLayout(1,6));
		printButton = new Button("Print");
		printButton.addActionListener(this);
		printButton.addKeyListener(this);
		btnFilter = new Button("Filter");
		btnFilter.addActionListener(this);
		btnFilter.addKeyListener(this);
		refreshButton = new Button("Refresh");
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
	
	/**
	 * to return advanced filtered rows
	 * if advance filter are applied
	 */
	private ArrayList getAdvancedFilteredRows(String[] columnsList){
		ArrayList rowList = new ArrayList();
		String pOrderValues[] = null;
		String cacheArray[] = null;

        // Selections come from showReport.filterPanel, so show must have created showReport before
        // this runs; a control that does not exist counts as "All".
        String exchange = showReport.filterPanel.choiceExchange == null ? "All"
                : showReport.filterPanel.choiceExchange.getSelectedItem();
		String symbol = showReport.filterPanel.choiceSymbol == null ? "All"
                : showReport.filterPanel.choiceSymbol.getSelectedItem();
		String product = showReport.filterPanel.choiceProduct == null ? "All"
                : showReport.filterPanel.choiceProduct.getSelectedItem();
		String expiryDate = showReport.filterPanel.choiceExpiryDate == null ? "All"
                : showReport.filterPanel.choiceExpiryDate.getSelectedItem();
		String optionType = showReport.filterPanel.choiceOptionType == null ? "All"
                : showReport.filterPanel.choiceOptionType.getSelectedItem();
		String strikePrice = showReport.filterPanel.choiceStrikePrice == null ? "All"
                : showReport.filterPanel.choiceStrikePrice.getSelectedItem();
		String buySell = showReport.filterPanel.choiceBuySell == null ? "All"
                : showReport.filterPanel.choiceBuySell.getSelectedItem();
		String status = showReport.filterPanel.choiceStatus == null ? "All"
                : showReport.filterPanel.choiceStatus.getSelectedItem();
		String orderNo = showReport.filterPanel.choiceOrderNumber == null ? "All"
                : showReport.filterPanel.choiceOrderNumber.getSelectedItem();
		String orderType = showReport.filterPanel.choiceOrderType == null ? "All"
                : showReport.filterPanel.choiceOrderType.getSelectedItem();
		String clientCode = showReport.filterPanel.choiceClientCode == null ? "All"
                : showReport.filterPanel.choiceClientCode.getSelectedItem();
		String tradingAccount = showReport.filterPanel.choiceTradingAccount == null ? "All"
                : showReport.filterPanel.choiceTradingAccount.getSelectedItem();

		boolean isAllExchangeFlag = exchange.equalsIgnoreCase("All");
		boolean isAllSymbolFlag = symbol.equalsIgnoreCase("All");
		boolean isAllProductFlag = product.equalsIgnoreCase("All");
		boolean isAllExpiryDateFlag = expiryDate.equalsIgnoreCase("All");
		boolean isAllOptionTypeFlag = optionType.equalsIgnoreCase("All");
		boolean isAllStrikePriceFlag = strikePrice.equalsIgnoreCase("All");
		boolean isAllBuySellFlag = buySell.equalsIgnoreCase("All");
		boolean isAllStatusFlag = status.equalsIgnoreCase("All");
		boolean isAllOrderNoFlag = orderNo.equalsIgnoreCase("All");
		boolean isAllOrderTypeFlag = orderType.equalsIgnoreCase("All");
		boolean isAllClientCodeFlag = clientCode.equalsIgnoreCase("All");
		boolean isAllTradingAccountFlag = tradingAccount.equalsIgnoreCase("All");
		
		int noOfColumns = columnsList.length;
		// Starts as the product position in the row array and becomes that column's position in
		// the output once the product column appears in columnsList.
		int indexOfSorting = productIndex;

		int countRow = 0;
		boolean firstTime = true;

		String[][] allValues = null ;

		if(valuesList.size()>0){
		// Sized for every stored row; only the first countRow rows get filled, and stays null when
		// no rows are held.
		allValues = new String[valuesList.size()][columnsList.length];

		}
		Collection collection = valuesList.values();
		Iterator iterator = collection.iterator();
		while (iterator.hasNext()) {
			pOrderValues = (String[]) iterator.next();
			cacheArray = new String[noOfColumns];
			
			// A row whose status is "InProcess" passes the status test whatever status is
			// selected. Expiry is matched as a substring of the symbol ignoring case, while option
			// type and strike price are case-sensitive substrings of the symbol.
			if ((!isAllExchangeFlag && !pOrderValues[exchangeIndex].equalsIgnoreCase(exchange))
	        || (!isAllBuySellFlag && !pOrderValues[buySellIndex].equalsIgnoreCase(buySell))
	        || ((!isAllStatusFlag && !pOrderValues[statusIndex].equalsIgnoreCase(status))&&(!pOrderValues[statusIndex].equalsIgnoreCase("InProcess"))) 
	        || (!isAllOrderNoFlag && !pOrderValues[orderNumberIndex].equalsIgnoreCase(orderNo))
            || (!isAllOrderTypeFlag && !pOrderValues[orderTypeIndex].equalsIgnoreCase(orderType))
            || (!isAllClientCodeFlag && !pOrderValues[clientCodeIndex].equalsIgnoreCase(clientCode))
            || (!isAllTradingAccountFlag && !pOrderValues[tradingAccountIndex].equalsIgnoreCase(tradingAccount))
            || (!isAllProductFlag && !pOrderValues[productIndex].equalsIgnoreCase(product))
            || (!isAllSymbolFlag && !pOrderValues[symbolIndex].startsWith(symbol))
            || (!isAllExpiryDateFlag && (pOrderValues[symbolIndex].toUpperCase()).indexOf(expiryDate.toUpperCase())==-1)
            || (!isAllOptionTypeFlag && pOrderValues[symbolIndex].indexOf(optionType)==-1)
            || (!isAllStrikePriceFlag && pOrderValues[symbolIndex].indexOf(strikePrice)==-1)) {
				continue;
			}
				for (int i = 0; i < noOfColumns; i++) {
					Object o = fieldPos.get(columnsList[i].toUpperCase());
					if(o!=null && pOrderValues[Integer.parseInt(String.valueOf(o))]!=null){
						cacheArray[i] = pOrderValues[Integer.parseInt(String.valueOf(o))].trim();
					}else{
						cacheArray[i] = "";
					}
					// The product column is searched for only until it is found, and that output
					// position then becomes the sort column.
					if(firstTime && o!=null){
						// Looks up fieldPos again; column titles unknown to fieldPos are skipped
						// by the check on o above.
						if(indexOfSorting == Integer.parseInt(String.valueOf(fieldPos.get(columnsList[i].toUpperCase())))){
							 indexOfSorting = i;
							 firstTime = false;
						}
					}
					allValues[countRow][i] = cacheArray[i];
				}
			countRow ++  ;
			
		}
		// The kept rows are sorted by the product column before they are returned.
		rowList = getRowVector(allValues,countRow,indexOfSorting);
		if(recordCount!=null){
			recordCount.setText("Displaying "+rowList.size()+"/"+valuesList.size());
		}
	
		if(printButton!=null){
			printButton.setEnabled(rowList.size()>0);
		}
		
		return rowList;
	}
	/**
	 * Sorts the first countRow rows in place, in ascending order by the string in column
	 * indexOfSorting, using a bubble sort; the comparison is lexical, so "10" sorts before "9".
	 * With no rows the array is null and the result is an empty list. Any exception is reported
	 * through showMessage, and the list built up to that point is returned.
	 */
	private  ArrayList getRowVector(String[][] valueArray, int countRow, int indexOfSorting) {
		
		String []tmp = null;
		ArrayList rowVector = new ArrayList();
		try{
		// No sort is done when indexOfSorting is not a valid column of the output rows.
		if (valueArray != null && indexOfSorting < valueArray[0].length) {
			for (int i = 0; i < countRow; i++) {
				for (int j = 0; j < countRow - i - 1; j++) {
					if (valueArray[j][indexOfSorting].compareTo(valueArray[j + 1][indexOfSorting]) > 0) {
						tmp = valueArray[j];
						valueArray[j] = valueArray[j + 1];
						valueArray[j + 1] = tmp;
					}
				}
			}
		}
		for (int i = 0; i < countRow; i++)
			rowVector.add(valueArray[i]);
		
		}catch (Exception e) {
			tradingCalls.showMessage("Error in sorting for Client Activity Report :"+e.getLocalizedMessage());
		}
		return rowVector;

	}
	/**
	 * Returns status label for status report
	 * @return status label
	 */
	public Label getStatusLabel(){
		// This report has no status label.
		return null;
	}
	
	/**
	 * this method is invoked to get status message  depending upon filter Applied
	 * @return Message to write in status
	 */
	public String getStatusMessage(int numberOfRows){
		return "No Message is defined";
	}
	
	/**
	 * returns filter (used in case of advanced filters are applied)
	 * @return Filter
	 */
	public com.belmebex.tradeanywhereexe.tradingui.FilterMapping getFilterMapping(){
		return filterMapping;
	}
	
	/**
	 * Refills every filter map from the stored rows. Keys are upper-cased, so values that differ
	 * only in case become one entry that keeps the last spelling seen.
	 */
	private void resetFilterMapping(){
		
		String symbol = "";
		String sID = "";
		String IT = "";
		String expDate ="";
		String optType ="";
		String stkPrice ="";
		StringTokenizer tK = null;
		String arrayValues[] = null;
		Collection collection = valuesList.values();
		Iterator iterator = collection.iterator();
		intializeMapping();
		while(iterator.hasNext()){
			arrayValues = (String[])iterator.next();
			// The symbol field is split on '~'. The first token is the symbol. If there is a
			// second token, it is split on ':' into a type and an expiry, and a type starting with
			// "O" adds an option type and a strike: "A~O:D:C:P" gives symbol A, expiry D, option
			// type C and strike P.
			tK = new StringTokenizer(arrayValues[symbolIndex].trim(),"~");
			symbol = tK.nextToken();
			filterMapping.exchanges.put(arrayValues[exchangeIndex].toUpperCase(),arrayValues[exchangeIndex]);
			filterMapping.symbols.put(symbol.toUpperCase(),symbol);
			if(tK.hasMoreTokens()){
				sID = tK.nextToken();
				tK = new StringTokenizer(sID,":");
				IT = tK.nextToken();
				expDate = tK.nextToken();
				if(IT.toUpperCase().startsWith("O")){
					optType = tK.nextToken();
					stkPrice = tK.nextToken();
				}
				// Empty parts are not added to their maps.
				if(!expDate.equalsIgnoreCase("")){
				filterMapping.expiryDates.put(expDate.toUpperCase(),expDate.toUpperCase());
				}
				if(!optType.equalsIgnoreCase("")){
				filterMapping.optionTypes.put(optType.toUpperCase(),optType);
				}
				if(!stkPrice.equalsIgnoreCase("")){
				filterMapping.strikePrices.put(stkPrice.toUpperCase(),stkPrice);
				}
			}
			filterMapping.status.put(arrayValues[statusIndex].toUpperCase(),arrayValues[statusIndex]);		
			filterMapping.clientCode.put(arrayValues[clientCodeIndex].toUpperCase(),arrayValues[clientCodeIndex]);
			filterMapping.tradingAccount.put(arrayValues[tradingAccountIndex].toUpperCase(),arrayValues[tradingAccountIndex]);
			filterMapping.orderNumbers.put(arrayValues[orderNumberIndex].toUpperCase(),arrayValues[orderNumberIndex]);
			filterMapping.orderTypes.put(arrayValues[orderTypeIndex].toUpperCase(),arrayValues[orderTypeIndex]);
			filterMapping.products.put(arrayValues[productIndex].toUpperCase(),arrayValues[productIndex]);
			filterMapping.buySells.put(arrayValues[buySellIndex].toUpperCase(),arrayValues[buySellIndex]);
		}	
	}
	
	public int getSelectedColumn(){
		if(showReport!=null){
			return showReport.getSelectedColumn();
		}
		// Integer.MAX_VALUE is returned when no report window has been created yet.
		return Integer.MAX_VALUE;
	}
	
	public void itemStateChanged(ItemEvent iE) {
			// Only a change of exchange rebuilds the trading account list, and only for dealers,
			// since only they have that choice.
			if (iE.getSource() == choiceExchange && choiceTradingAcc != null) {
				fillTradingAccounts();
			}
	}
	
	private void updateTradingAccount(){}
	private void fillClientCodes(){}
	
	public void keyPressed(KeyEvent kE){
		// Escape in any control that registered this listener closes the report.
		if(kE.getKeyCode()==KeyEvent.VK_ESCAPE){
			exit();
		}
	}

	/**
	 *on key Type
	 */
	public void keyTyped(KeyEvent kE){
	}
	
	/**
	 *on key Released
	 */
	public void keyReleased(KeyEvent kE){
	}

	/**
	 * In basic mode, rebuilds the symbol choice as "ALL" followed by each distinct scrip from the
	 * stored rows, with duplicates found by a case-insensitive linear scan. In advanced mode
	 * choiceSymbol is never created, so nothing changes.
	 */
	private void fillScripList() {
		if(filtersPanel==null){
			getFilterPanel();
		}		
		if(choiceSymbol!=null){
			if(!tradingCalls.app.ParametersInfo.advanceFilters){
				Collection collection = valuesList.values();
				Iterator iterator = collection.iterator();
				choiceSymbol.removeAll();
				choiceSymbol.addItem("ALL");
				while (iterator.hasNext()) {
					String[] Values = (String[]) iterator.next();
					String scrip = Values[symbolIndex];
					if(choiceSymbol==null){
						break;
					}
					int nItems = choiceSymbol.getItemCount();
					int i;
					for (i = 0; i < nItems; i++){
						if(choiceSymbol.getItem(i).equalsIgnoreCase(scrip)){
							break;
						}
					}
					if(i==nItems){
						choiceSymbol.add(scrip);
					}
				}
			}
		}
	}
}
