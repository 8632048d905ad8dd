package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.ui.grid.MenuInterface;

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
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Report of exercise (or, when the name is "Delivery Report", delivery) orders. Rows are kept in
 * valuesList keyed by TranID, and each row is a String array laid out as in
 * Packet.exerciseOrderPacket. A row loaded from the server has an extra leading "EQ" cell, so its
 * columns sit one place to the right of fieldPos.
 */
public class ExerciseReport implements ActionListener,ItemListener,ReportInterface, MenuInterface,KeyListener {
	public HashMap fieldPos = null;
	private HashMap tradePacketFieldPos = null;
	private Map valuesList = null;
	private TradeAnywhereTradingCalls tradingCalls = null;
	private ShowReport showReport = null;
	private String defaultColumns[] = null;
	private Panel filtersPanel = null;
	private Choice choiceSymbol = null,choiceProduct = null,choiceExpiryDate = null,choiceOptionType = null;
	private Choice choiceClient = null;
	private Choice choiceExchange=null;
	private TextField txtStrikePrice = null;
	private Choice choiceTradingAccount = null;
	private Button btnRefresh = null,btnGo = null,btnFilter = null;
	private Button printButton = null;
	private Label recordCount = null;
	private FilterMapping filterMapping = null;
	
	/**
	 * These indices are read once from fieldPos in the constructor. The advanced filters and the
	 * filter mapping use them, so they must match the exercise order packet layout.
	 */
	private int orderNumberIndex = 0,symbolIndex = 0,exchangeIndex = 0,orderTypeIndex = 0,clientCodeIndex = 0,tradingAccountIndex = 0,statusIndex = 0;
	private String reportName = null;
	//Constructor
	public ExerciseReport(String reportName,TradeAnywhereTradingCalls tradingCalls,String[] defaultColumns) {
		this.reportName=reportName;
		this.tradingCalls = tradingCalls;
		this.defaultColumns = defaultColumns;
		int ind;
		String fld,title;
		//Valueslist is used to store each order taken as string array. Each order is stored with tranID as Key.
		valuesList = new ConcurrentHashMap();
		//fieldPos maps the field names and titles of the exercise order packet to their positions
		fieldPos = new HashMap(0,(float)1);
		
		//tradePacketFieldPos maps the field names and titles of the trade packet to their positions
		tradePacketFieldPos = new HashMap(0,(float)1);
		
		// Entries may be written "field#title". Both halves are registered to the same position,
		// so a lookup by field name or by title finds the same column. For example,
		// "CONTRACT#Contract" at index 3 maps both keys to 3.
		for(int count = 0;count < tradingCalls.Packet.exerciseOrderPacket.length;count++){
			ind = tradingCalls.Packet.exerciseOrderPacket[count].indexOf("#");
	      	fld = tradingCalls.Packet.exerciseOrderPacket[count];
		  	title = null;
		  	// With no '#' the title stays null and only the field name is registered.
		  	if(ind  != -1){
		  		title = fld.substring(ind+1);
		  		fld = fld.substring(0,ind);
		  	}
		  	//Put the fields found in the packet into the hashtable with key=fieldname(CONTRACT,LTP etc) and value=fieldPosition in array(0,1,2,....)
		  	fieldPos.put(fld.toUpperCase(),new Integer(count)); 
			if(title != null){
				fieldPos.put(title.toUpperCase(),new Integer(count));
			}
	   }
		
		// The trade packet is parsed the same way, into its own map, because its positions differ
		// from the exercise order packet.
		for(int count = 0;count < tradingCalls.Packet.tradePacket.length;count++){
			ind = tradingCalls.Packet.tradePacket[count].indexOf("#");
	      	fld = tradingCalls.Packet.tradePacket[count];
		  	title = null;
		  	if(ind  != -1){
		  		title = fld.substring(ind+1);
		  		fld = fld.substring(0,ind);
		  	}
		  	//Put the fields found in the packet into the hashtable with key=fieldname(CONTRACT,LTP etc) and value=fieldPosition in array(0,1,2,....)
		  	tradePacketFieldPos.put(fld.toUpperCase(),new Integer(count));
			if(title != null)
				tradePacketFieldPos.put(title.toUpperCase(),new Integer(count));
	   }
		// These lookups assume each name is present in the exercise packet. A missing name yields
		// "null", and parseInt throws NumberFormatException, which aborts construction.
		orderNumberIndex = Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGEORDERNO")));
		exchangeIndex = Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")));
		tradingAccountIndex = Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")));
		symbolIndex = Integer.parseInt(String.valueOf(fieldPos.get("CONTRACT")));
		clientCodeIndex = Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")));
		statusIndex = Integer.parseInt(String.valueOf(fieldPos.get("ORDERSTATUS")));
		orderTypeIndex = Integer.parseInt(String.valueOf(fieldPos.get("ORDERTYPE")));
		
		// The filter mapping exists only in advanced filter mode. Other code must not touch
		// filterMapping when that flag is off, because it stays null.
		if(MPApplet.ParametersInfo.advanceFilters)
			intializeMapping();
		
	}
	
	/**
	 * To initialize the hashmaps present in the FilterMapping object with a very small size
	 */
	private void intializeMapping(){
		filterMapping = null;
		filterMapping = new FilterMapping();
		filterMapping.exchanges = new HashMap(0,(float)1);
		filterMapping.symbols = new HashMap(0,(float)1);
		filterMapping.expiryDates = new HashMap(0,(float)1);
		filterMapping.optionTypes = new HashMap(0,(float)1);
		filterMapping.strikePrices = new HashMap(0,(float)1);
		filterMapping.clientCode = new HashMap(0,(float)1);
		filterMapping.tradingAccount = new HashMap(0,(float)1);
		filterMapping.orderNumbers = new HashMap(0,(float)1);
		filterMapping.status  = new HashMap(0,(float)1);
		filterMapping.orderTypes  = new HashMap(0,(float)1);
	}
	
	
	//Loads the report rows received from the server into valuesList
	public synchronized void loadReportFromDatabase(){
		// Integer.MAX_VALUE is the value getNumberOfRows returns to mean "no data", so it is
		// excluded below as well as zero.
		int row = Integer.MAX_VALUE,col;
		String tempVal = null;
		String[] reportPacket = (String[])null;
		if(tradingCalls.tc.getNumberOfRows() > 0 && tradingCalls.tc.getNumberOfRows() != Integer.MAX_VALUE){//If number of rows > 0
			for(row = 0;row < tradingCalls.tc.getNumberOfRows();row++){//Get orders one by one
				// The array is one slot longer than the server's columns, because slot 0 holds the
				// fixed "EQ" marker and server column c is stored at c+1.
				reportPacket = new String[tradingCalls.tc.getNumberOfColumns() + 1];
				reportPacket[0] = "EQ";
				for(col = 1;col <= tradingCalls.tc.getNumberOfColumns();col++){
					tempVal = tradingCalls.tc.getValue(row,col - 1);
					// Null cells become "" so that the filters and trimming later never meet a
					// null.
					reportPacket[col] = tempVal == null ? "":tempVal.trim();
				}
				// Rows with two or fewer cells are dropped. A later put with the same TranID
				// replaces the earlier row.
				if(reportPacket.length > 2)  {
					//Put each order into the valueslist. Key being TranID, values as String array.
					valuesList.put(reportPacket[Integer.parseInt(String.valueOf(fieldPos.get("TRANID")))],reportPacket);
				}
			}
		}
		// This re-enables Refresh once the load is done, because setProcessing(true) enables the
		// button.
		setProcessing(true);
		refresh();
	}

	//Builds the confirmation message for the server response to an exercise order
	public String getConfirmationString(String[] data){
		// A missing ERRORCODE or ERRORMESSAGE field makes parseInt fail here, and the data array
		// must be at least as long as each position used.
		String tranID = data[Integer.parseInt(String.valueOf(fieldPos.get("TRANID")))].trim();
		String clientCode = data[Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")))].trim();
		String errorCode = data[Integer.parseInt(String.valueOf(fieldPos.get("ERRORCODE")))].trim();
		String errorMessage = data[Integer.parseInt(String.valueOf(fieldPos.get("ERRORMESSAGE")))].trim();
		//If error code = 0, means operation was successfull
		if(errorCode.trim().equalsIgnoreCase("0"))
			return(new String("Exercise order for tranID: "+tranID+" "+" ClientCode: "+(clientCode)));
		//Else it was unsucessfull and hence an error message is displayed
		else
			return(new String("Exercise order for tranID: "+tranID+" "+". ErrorCode = "+errorCode+": "+errorMessage));
	}
		
	
	//Method orderConfirmationUpdate which gets called when server sends response for the action(Add/Cancel/Modify) taken by the client
	public synchronized void orderConfirmationUpdate(String[] data){
		// Existing rows are keyed by the latest order id, trimmed and upper-cased. A successful
		// Add or Modify is re-inserted under its own TranID, replacing the old entry.
		String latestOrderID = data[Integer.parseInt(String.valueOf(fieldPos.get("LATESTORDERID")))];
		String TranID = data[Integer.parseInt(String.valueOf(fieldPos.get("TRANID")))];				
		// A Cancelled or Rejected status removes the row outright, whatever the order type.
		if(data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERSTATUS")))].trim().equalsIgnoreCase("Cancelled")){//If Order status is Cancelled, remove the order from valuesList
			valuesList.remove(latestOrderID.trim().toUpperCase()); //remove existing order from Values
			refresh();
			return;
		}else if(data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERSTATUS")))].trim().equalsIgnoreCase("Exercised") 
				|| data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERSTATUS")))].trim().equalsIgnoreCase("Delivered")){//If Order status is Exercised or Delivered
			// For Exercised or Delivered, Add and Modify keep the updated row, while Cancel
			// removes it. Any other order type leaves valuesList unchanged and skips the refresh.
			if(data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERTYPE")))].trim().equalsIgnoreCase("Add") || data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERTYPE")))].trim().equalsIgnoreCase("Modify")){//If orderType=ADD or Modify, remove order and put order againg with TranId As Key.
				valuesList.remove(latestOrderID.trim().toUpperCase()); //remove existing order from Values pending orders list
				valuesList.put(TranID.trim().toUpperCase(),data);
				refresh();
				return; 
			}else if(data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERTYPE")))].trim().equalsIgnoreCase("Cancel")){
				valuesList.remove(latestOrderID.trim().toUpperCase()); //remove existing order from Values pending orders list
				refresh();
				return;   
			}
		}else if(data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERSTATUS")))].trim().equalsIgnoreCase("Rejected")){
			valuesList.remove(latestOrderID.trim().toUpperCase()); //remove existing order from Values pending orders list
			refresh();
			return;   
		}
	}
	
	public void addPendingOrder(String[] data){ //Does nothing for this report
	}
	
	public void modifyPendingOrderField(String tranID,String fieldName,String value){  //Method modifyPendingOrderField which gets called when orders get executed or cancelled by opposite client. 
    	// An unknown TranID is ignored. A fieldName that is not in fieldPos makes parseInt throw.
    	String[] pendingOrder = (String[])valuesList.get(tranID.trim().toUpperCase());
    	if(pendingOrder == null)
    		return;
		// The cached array is changed in place, so the new value shows at the next refresh without
		// re-inserting the row.
		pendingOrder[Integer.parseInt(String.valueOf(fieldPos.get(fieldName.trim().toUpperCase())))] = value.trim();
		refresh();
		return;
	}
	public String[] getCurrentPendingOrder(){//Method which returns the current order (array) selected by user(used for showing contents in Modify/Cancel region).
		int currentRow;
		// Integer.MAX_VALUE means that no row is selected.
		if((currentRow = showReport.getCurrentRow()) == Integer.MAX_VALUE)
			return null;
		// The lookup key is the displayed TranID as it stands, with no trim or upper-casing,
		// unlike the keys written in orderConfirmationUpdate.
		String tranID = showReport.getCellValueByColumnName("TranID",currentRow);
		if(tranID == null) return null;
		if(valuesList == null) return null;
		return (String[])valuesList.get(tranID);
	}
	
	/**
	 * Filter choices are rebuilt before the grid is redrawn, so new values are already offered
	 * when the rows appear.
	 */
	private void refresh(){//Method refresh for refreshing the filters and the report.
		if(MPApplet.ParametersInfo.advanceFilters)
			resetFilterMapping();
		else if(reportName.trim().equalsIgnoreCase("Delivery Report"))
			fillBasicFilters();
		
		if(showReport != null){
			showReport.refresh();
			// Client codes are collected only for active dealers or multi-client users, matching
			// the condition that creates choiceClient.
			if((tradingCalls.isDealer &&  tradingCalls.app.receiveParams.isActiveClientCode) || tradingCalls.isMultipleClientCode)
			   fillContracts();
		}
    }
	
	private void fillBasicFilters(){
		// This makes sure choiceSymbol exists before fillContracts adds contracts to it.
		if(filtersPanel == null)
			getFilterPanel();
		fillContracts();
	}
	
	public synchronized void show(Color dataFGColor,Color dataBGColor,Color titleFGColor,Color titleBGColor){//Method show for displaying report in Trading window.
		if(MPApplet.ParametersInfo.advanceFilters)
			resetFilterMapping();
		// The grid is created once. 20 marks the delivery report type and 10 the exercise report,
		// the same codes passed to menuCommand and the print URL.
		if(showReport == null){
			if(reportName.trim().equalsIgnoreCase("Delivery Report"))
				showReport = new ShowReport(reportName,this,this,tradingCalls,ShowReport.DELIVERYORDERSREPORT,MPApplet.ParametersInfo.advanceFilters);
			else
				showReport = new ShowReport(reportName,this,this,tradingCalls,ShowReport.EXERCISEORDERSREPORT,MPApplet.ParametersInfo.advanceFilters);
                    
                    // The default sort is by TranID, descending.
                    showReport.setDefaultSortOrder("TranID",false);
            }
		showReport.show(dataFGColor,dataBGColor,titleFGColor,titleBGColor);
		
	}
	
	public ArrayList getFilteredRows(String[] columnsList){//Method getFilteredRows returns filtered Vector(ArrayList) to showReport object
		if(MPApplet.ParametersInfo.advanceFilters)
			return getAdvancedFilteredRows(columnsList);
			
		ArrayList rowList = new ArrayList();
		String[] pOrderValues = (String[]) null,cacheArray = (String[])null;
		String clientCode = null;
		Collection collection = valuesList.values();
		Iterator iterator =  collection.iterator();
		// These locals shadow the fields of the same name. They are looked up again here from
		// fieldPos.
		int noOfColumns = 0,i = 0,symbolIndex = Integer.parseInt(String.valueOf(fieldPos.get("CONTRACT"))),tradingAccountIndex = Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT"))); //symbolIndex for finding Contract, tradingAccountIndex for finding TradingAccount.
		
		
		//Symbol, exchange,client code and trading account selected by the user from the combo box are copied to local variables
		String symbol = choiceSymbol == null ? "All":choiceSymbol.getSelectedItem(),product = choiceProduct == null ? "All":choiceProduct.getSelectedItem();//product from the choice product(Future/Options)
		String expiryDate = choiceExpiryDate == null ? "All":choiceExpiryDate.getSelectedItem();//expiry date from choice expiry date.
		String optionType = choiceOptionType == null ? "All":choiceOptionType.getSelectedItem();//option type from choice option type.
		// A blank strike price box counts as "All".
		String strikePrice = (txtStrikePrice == null || txtStrikePrice.getText().trim().equals("") ) ? "All" : txtStrikePrice.getText().trim();//strike price from text field strike price.
		String tradingAccount = choiceTradingAccount == null ? "All":choiceTradingAccount.getSelectedItem();//trading account from choice trading account.
		String exchange = choiceExchange == null ? "All": choiceExchange.getSelectedItem().trim();//exchange from the choice exchange.
		
		//clientCode from choice client code.
		if((tradingCalls.isDealer || tradingCalls.isMultipleClientCode) && (tradingCalls.app.receiveParams.isActiveClientCode || tradingCalls.isMultipleClientCode)){//If the user type is dealer
			clientCode = choiceClient == null ? "All":choiceClient.getSelectedItem().trim();//get the clientCode selected in the combo box.
		}else//If the user type is not a dealer and the user does not have ability for multiple client codes
			clientCode = choiceClient == null ? "All":choiceClient.getSelectedItem().trim();//get the clientCode selected in the combo box.
	
		//If symbol, exchange, clientCode and trading account are not equal to All i.e., if any other option other than All is selected, then set isAllFlag to false otherwise true
		boolean isAllExchangeFlag =exchange.equalsIgnoreCase("All");
		boolean isAllSymbolFlag = symbol.equalsIgnoreCase("All");
		boolean isAllProductFlag = product.equalsIgnoreCase("All");
		boolean isAllExpiryDateFlag = expiryDate.equalsIgnoreCase("All");
		boolean isAllOptionTypeFlag = optionType.equalsIgnoreCase("All");
		boolean isAllStrikePriceFlag = strikePrice.equalsIgnoreCase("All");
		boolean isAllTradingAccountFlag = tradingAccount.equalsIgnoreCase("All");
		boolean allClientCodeFlag = clientCode.equalsIgnoreCase("All");
		//noOfColumns denotes the number of columns being displayed in the showReport 
		noOfColumns = columnsList.length;
		//		For each order
		while(iterator.hasNext()){//While valuesList contains atleast one order
			pOrderValues = (String[]) iterator.next();//Get current order...type-cast object to String array object
			cacheArray = new String[noOfColumns];//Initialize array size as noOfColumns..number of columns being displayed in the report 
			//If filter is All do not compare any value else compare
			if(!isAllTradingAccountFlag && !pOrderValues[tradingAccountIndex].equalsIgnoreCase(tradingAccount)) continue;
			// The symbol must be a prefix of the contract. Product, expiry, option type and strike
			// only need to appear anywhere in the contract string, so a short value can match
			// other parts of it.
			if(!isAllSymbolFlag && !pOrderValues[symbolIndex].startsWith(symbol)) continue;
			if(!isAllProductFlag && (pOrderValues[symbolIndex].indexOf(product) == -1)) continue;
			if(!isAllExpiryDateFlag && (pOrderValues[symbolIndex].indexOf(expiryDate) == -1)) continue;
			if(!isAllOptionTypeFlag && (pOrderValues[symbolIndex].indexOf(optionType) == -1)) continue;
			if(!isAllStrikePriceFlag && (pOrderValues[symbolIndex].indexOf(strikePrice) == -1)) continue;
			if(!isAllExchangeFlag && (pOrderValues[exchangeIndex].indexOf(exchange) == -1)) continue;
			if(!allClientCodeFlag && !pOrderValues[clientCodeIndex].trim().equalsIgnoreCase(clientCode))continue;
			
			//Get the index for each column being displayed
			for(i = 0;i < noOfColumns;i++){
	        	// Columns not in fieldPos, and null cells, show as "".
	        	Object o = fieldPos.get(columnsList[i].toUpperCase());
	        	//Copy data from that column into the array cacheArray
	        	if(o != null && pOrderValues[Integer.parseInt(String.valueOf(o))] != null)
	        		cacheArray[i] = pOrderValues[Integer.parseInt(String.valueOf(o))].trim();
	        	else
	        		cacheArray[i] = "";
	        }
			rowList.add(cacheArray); //Add cacheRow object so created to vector as one row for display in showReport
		}
		//Show the number of displayed rows out of all records in the recordCount label
		if(recordCount != null)
			recordCount.setText("Displaying "+rowList.size()+"/"+valuesList.size());
		//Enable print button if number of rows being displayed after filtering is > 0
		if(printButton != null)
			printButton.setEnabled(rowList.size() > 0);
		
		return rowList; //Return rowList to showReport object, for display of filtered orders in the grid.
	}
	
	public synchronized void refreshReport(){//Method refreshReport for loading the report from server 
		String selectedClientCode = null;
		
		// The client code sent to the server depends on the user type: the multi-client selection,
		// "ALL" for active dealers, the active client for other dealers, and otherwise the user's
		// own code. With multiple client codes and no client list built, it is the user's own code.
		if(tradingCalls.isMultipleClientCode)
			selectedClientCode = choiceClient == null ? tradingCalls.ClientCode : choiceClient.getSelectedItem().trim(); //getSelectedClient from choiceClientCode
       else if(tradingCalls.isDealer && tradingCalls.app.receiveParams.isActiveClientCode)
    	   	selectedClientCode = "ALL";
        else if(tradingCalls.isDealer && !tradingCalls.app.receiveParams.isActiveClientCode)
        	 selectedClientCode = tradingCalls.activeClientCode; //set selectedClientCode as activeClientCode
        else
			selectedClientCode = tradingCalls.ClientCode;//or as ClientCode.

		// Multi-client users keep the rows of other clients and drop only those of the client
		// being reloaded, so switching clients adds to the cache rather than replacing it.
		if(!tradingCalls.isMultipleClientCode)
			 valuesList.clear(); //Clear all orders if the user does not have ability for multiple client codes
		 else
			 removeOldRecords(selectedClientCode); //else merely remove orders for that particular client code..
		
		String reportToLoad=null,exchange=null;
		
		if(reportName.trim().equalsIgnoreCase("Delivery Report")){
			reportToLoad="DeliveryReport";
			// The delivery report reads choiceExchange when it exists, and otherwise the first
			// delivery exchange of the user. The exercise report always asks for FONSE.
			List<String> deliveryExchanges = getDeliveryExchanges();
			exchange=choiceExchange != null ? choiceExchange.getSelectedItem() : deliveryExchanges.isEmpty() ? null : deliveryExchanges.get(0);
		 }
		else{
			reportToLoad="ExerciseReport";
			exchange="FONSE";
		}
		
		// The request is sent and any failure is shown. The rows themselves arrive through
		// loadReportFromDatabase.
		if(!tradingCalls.getReport(reportToLoad,tradingCalls.SessionNo,selectedClientCode,"ALL",exchange,"ALL", "ALL", "Day", "Scrip",tradingCalls.ClientCode,"","","","","ALL",tradingCalls.source,3)){ //Request the report from the server
			tradingCalls.showMessage("Error "+reportName+": "+tradingCalls.tc.getMessage()); //If method getReport returns false, show this message to the user
			}
		refresh(); //refresh this object
	}
	
	/**
	 * The user's exchanges offered for delivery. The exchange list is '^'-separated. Only NCDEX,
	 * MCX and ACE are offered for delivery. If the multi-client exchange map has no entry for the
	 * client, the tokenizer gets null and throws.
	 */
	private List<String> getDeliveryExchanges(){
		List<String> exchanges = new ArrayList<String>();
		StringTokenizer st = null;
		if(tradingCalls.isMultipleClientCode)
			st = new StringTokenizer(tradingCalls.multipleClientDetails.exchgMap.get(tradingCalls.ClientCode.trim()),"^");
		else
			st = new StringTokenizer(tradingCalls.userExchangeList.trim(),"^");
		while(st.hasMoreTokens()){
			String displayExchg=st.nextToken();
			if(displayExchg != null && (displayExchg.trim().equalsIgnoreCase("NCDEX") || displayExchg.trim().equalsIgnoreCase("MCX") || displayExchg.trim().equalsIgnoreCase("ACE")))
				exchanges.add(displayExchg);
		}
		return exchanges;
	}
	
	public void setProcessing(boolean isProcessing){//Method setProcessing
		if(btnRefresh != null)
			btnRefresh.setEnabled(isProcessing);
	}
	
	public String[] getDefaultColumnsList(){//Return defaultColumnsList handle for displaying in the form to adjust the trading report 
		if(defaultColumns != null)    
			return this.defaultColumns;
		// If no columns were passed to the constructor, the packet defaults are used.
		return tradingCalls.Packet.exerciseOrderDefaultColumns;
	}
	
	public String[] getTotalColumnsList(){//Return the list of all columns for displaying in the form to adjust the trading report 
		return tradingCalls.Packet.exerciseOrderPacket;
	}
	
	public Panel getFilterPanel(){//Method for getting a filter panel as an input 
		if(MPApplet.ParametersInfo.advanceFilters)
			return getAdvancedFilterPanel();
		
		if(filtersPanel != null)
			return filtersPanel;
		
		// This first panel is replaced by a larger grid in the delivery branch below.
		filtersPanel=new Panel(new GridLayout(1,5));
		filtersPanel.addKeyListener(this);
		btnRefresh = new Button("Refresh");
		btnRefresh.setBackground(this.tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
	    btnRefresh.setForeground(this.tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
	    btnRefresh.addKeyListener(this);
		
		printButton = new Button("Print");
		printButton.setBackground(this.tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
	    printButton.setForeground(this.tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
	    printButton.addKeyListener(this);
		
		btnGo = new Button("Go");
		btnGo.setBackground(this.tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
	    btnGo.setForeground(this.tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
	    btnGo.addKeyListener(this);
		
		btnRefresh.addActionListener(this);
		printButton.addActionListener(this);
		btnGo.addActionListener(this);
		
		if(reportName.trim().equalsIgnoreCase("Delivery Report")){
			// The layout is 2 rows by 7 columns. Labels fill the top row and the matching inputs
			// the bottom row, so the order of the adds sets the pairing.
			filtersPanel=new Panel(new GridLayout(2,7,2,5));
			choiceExchange = new Choice();
			choiceExchange.addKeyListener(this);
			choiceExchange.addItemListener(this);

			choiceSymbol = new Choice();	
			choiceSymbol.addKeyListener(this);
			choiceSymbol.addItemListener(this);
			choiceSymbol.add("ALL");
			
            for(String displayExchg : getDeliveryExchanges())
			      choiceExchange.add(displayExchg);
			
			if(tradingCalls.isMultipleClientCode)
				filtersPanel.add(new Label(" Client Code"));
			filtersPanel.add(new Label(" Exchange"));
			filtersPanel.add(new Label(" Contract"));
			filtersPanel.add(btnRefresh);
			filtersPanel.add(printButton);
			if(tradingCalls.isMultipleClientCode){
				choiceClient = new Choice();
				choiceClient.addKeyListener(this);
				filtersPanel.add(choiceClient);
			}
			filtersPanel.add(choiceExchange);
            filtersPanel.add(choiceSymbol);
            filtersPanel.add(btnGo);
            recordCount = new Label();
			filtersPanel.add(recordCount);

		}else{
			// btnGo is rebuilt here with the label "GO". The "Go" button made above is then
			// dropped from the layout. Without the dealer condition, two empty labels keep the
			// grid aligned.
			if((tradingCalls.isDealer || tradingCalls.isMultipleClientCode) && (tradingCalls.app.receiveParams.isActiveClientCode || tradingCalls.isMultipleClientCode)){//If user type is dealer
				filtersPanel.add(new Label("            Client Code"));//add a label Client Code to the filters panel.
				choiceClient = new Choice();//initialize combo box choice client
				choiceClient.addKeyListener(this);
				choiceClient.addItem("ALL");
				filtersPanel.add(choiceClient);//add choice client to the filters panel
				btnGo = new Button("GO");
				btnGo.setBackground(this.tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
			    btnGo.setForeground(this.tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
				btnGo.addActionListener(this);
				btnGo.addKeyListener(this);
				filtersPanel.add(btnGo);
			}else{//else...if user type is not a dealer
				filtersPanel.add(new Label());//add an empty label to the filters panel
				filtersPanel.add(new Label());//add another empty label to the filters panel
			}
			filtersPanel.add(printButton);
			filtersPanel.add(btnRefresh);
		}
		return filtersPanel;
	}
	
	public String[] getMenuOptions(boolean rowSelection,int rowColNumber){//Method from the interface MenuInterface, which returns the Menu options in ShowReport
		if(rowSelection){//Row selection
			String[] menuOptions = (String[])null;
			if(MPApplet.ParametersInfo.advanceFilters){
				if(reportName != null && reportName.trim().equalsIgnoreCase("Delivery Report")){
					    menuOptions = new String[]{"Cancel","Auto Size Row","Seperator","Filter","Save Report","Print Report"};
				}else{
						menuOptions = new String[]{"Modify","Cancel","Auto Size Row","Seperator","Filter","Save Report","Print Report"};
		
				}
			}else{
				if(reportName != null && reportName.trim().equalsIgnoreCase("Delivery Report")){
					menuOptions = new String[]{"Cancel","Auto Size Row","Seperator","Save Report","Print Report"};
				}else{
				  menuOptions = new String[]{"Modify","Cancel","Auto Size Row","Seperator","Save Report","Print Report"};
				}
			}
			return menuOptions;
		}
		String[] menuOptions= {"Insert Column","Delete Column","Auto Size Column","Seperator","Sort [Ascending]","Sort [Descending]"}; 
		return menuOptions;
	}
	public void selectItem(String selectedOption,int rowNumber,int colNumber,boolean rowSelection){//From interface MenuInterface
		String tranID = null;
		String exchange=showReport.getCellValueByColumnName("Exchange",rowNumber);
		if (selectedOption.trim().equalsIgnoreCase("Modify")){//Modify option in the menu Or just double click selected
			// Modify and Cancel look up the row by the BrokerTranID column shown in the grid. A
			// key that is not cached passes null to the form.
			tranID = showReport.getCellValueByColumnName("BrokerTranID",rowNumber); //get tranID from the BrokerTranID column of the selected row
			if(tranID == null) return;
			tradingCalls.openModifyCancelExerciseForm(fieldPos,(String[])valuesList.get(tranID),true,reportName,exchange);
		}else if(selectedOption.trim().equalsIgnoreCase("Cancel")){//Cancel option in the menu 

			tranID = showReport.getCellValueByColumnName("BrokerTranID",rowNumber); //get tranID from the BrokerTranID column of the selected row
			if(tranID == null) return;
			tradingCalls.openModifyCancelExerciseForm(fieldPos,(String[])valuesList.get(tranID),false,reportName,exchange);

		}else if(selectedOption.trim().equalsIgnoreCase("Delete Column")){//Delete option in the menu 
			String colName= showReport.grid.getCellValue(0,colNumber);//Get column name at 0th row and at colNumber

			// The BrokerTRANID column can't be deleted, because Modify and Cancel need it to find
			// the row.
			if(colName.equalsIgnoreCase("BrokerTRANID")){
				this.showReport.grid.getToolkit().beep();//produce a short beep
				this.tradingCalls.showStatus.setMessage(colName+" can not be deleted.");//set status message as tranID can not be deleted
				return;//if cannot delete, do nothing, just return.
			}
			showReport.grid.deleteColumn(colNumber);//else delete the column within the ShowReport
			refresh();//refresh the report and the filters
		}else{
			if(reportName.trim().equalsIgnoreCase("Delivery Report"))
			   showReport.menuCommand(ShowReport.DELIVERYORDERSREPORT,selectedOption,rowNumber,colNumber,rowSelection);//else, in case of Auto-size column, Sort descending etc
			else
		      showReport.menuCommand(ShowReport.EXERCISEORDERSREPORT,selectedOption,rowNumber,colNumber,rowSelection);//else, in case of Auto-size column, Sort descending etc
		}
	}

	public void exit(){//Method for closing report
		if(showReport != null)
			showReport.exit();
	}

	public void itemStateChanged(ItemEvent iE){
		tradingCalls.resetTimer();
	
	}
	public void actionPerformed(ActionEvent aE){//Any event on any button
		tradingCalls.resetTimer();
		
		if(aE.getSource() == btnGo){
			showReport.refresh();
		}else if(aE.getSource() == btnRefresh){//if source of event is btnRefresh
			refreshReport();//get orders from the server again.
		}else if(aE.getSource() == btnFilter){
			showReport.showFilter();
		}else if(aE.getSource() == printButton){//if source of the event is printButton
			// 20 marks the delivery report and 10 the exercise report, the same codes used in
			// show.
			int reportType=(reportName != null && reportName.trim().equalsIgnoreCase("Delivery Report"))?ShowReport.DELIVERYORDERSREPORT:ShowReport.EXERCISEORDERSREPORT;
			// If a reports URL is set, the HTML report opens as well, and the grid is still
			// printed after it.
			if(tradingCalls.receiveParams.reportsURL != null && tradingCalls.receiveParams.reportsURL.trim().length() > 0)
				tradingCalls.app.showHTMLReports(tradingCalls.receiveParams.reportsURL.trim()+"?ReportType="+reportType+"&SessionNo="+tradingCalls.SessionNo+"&ClientCode="+tradingCalls.ClientCode);
			showReport.menuCommand(reportType,"Print Report",0,0,false);//Print the ShowReport
		}
		
	}
	
	private Panel getAdvancedFilterPanel(){
		if(filtersPanel != null)
			return filtersPanel;
		filtersPanel=new Panel(new GridLayout(1,6));
		printButton = new Button("Print");
		printButton.addActionListener(this);
		printButton.addKeyListener(this);
		
		btnFilter = new Button("Filter");
		btnFilter.addActionListener(this);
		btnFilter.addKeyListener(this);
		
		btnRefresh = new Button("Refresh");
		btnRefresh.addActionListener(this);
		btnRefresh.addKeyListener(this);
		recordCount = new Label();
		filtersPanel.add(recordCount);
		filtersPanel.add(new Label());
		filtersPanel.add(new Label());
		filtersPanel.add(printButton);
		filtersPanel.add(btnFilter);
		filtersPanel.add(btnRefresh);
		return filtersPanel;
	}
	
	private ArrayList getAdvancedFilteredRows(String[] columnsList){
		ArrayList rowVector = new ArrayList();
		String[] pOrderValues = (String[]) null,cacheArray = (String[])null;
		Collection collection = valuesList.values();
		Iterator iterator =  collection.iterator();
		int noOfColumns = 0,i = 0;
		// In advanced mode the filter values come from ShowReport's own filter panel. Apart from
		// the symbol prefix and the contract substrings, each test needs an exact,
		// case-insensitive match.
		String exchange = showReport.filterPanel.choiceExchange == null ? "All":showReport.filterPanel.choiceExchange.getSelectedItem();
		String symbol = showReport.filterPanel.choiceSymbol == null ? "All":showReport.filterPanel.choiceSymbol.getSelectedItem();
		String status = showReport.filterPanel.choiceStatus == null ? "All":showReport.filterPanel.choiceStatus.getSelectedItem();
		
		String expiryDate = showReport.filterPanel.choiceExpiryDate == null ? "All":showReport.filterPanel.choiceExpiryDate.getSelectedItem();
		String optionType = showReport.filterPanel.choiceOptionType == null ? "All":showReport.filterPanel.choiceOptionType.getSelectedItem();
		String strikePrice = showReport.filterPanel.choiceStrikePrice == null ? "All":showReport.filterPanel.choiceStrikePrice.getSelectedItem();
		String tradingAccount = showReport.filterPanel.choiceTradingAccount == null ? "All":showReport.filterPanel.choiceTradingAccount.getSelectedItem();
		String clientCode = showReport.filterPanel.choiceClientCode == null ? "All":showReport.filterPanel.choiceClientCode.getSelectedItem();
		String orderNo = showReport.filterPanel.choiceOrderNumber == null ? "All":showReport.filterPanel.choiceOrderNumber.getSelectedItem();
		String orderType = showReport.filterPanel.choiceOrderType == null ? "All":showReport.filterPanel.choiceOrderType.getSelectedItem();
		
		//Set the flags to check whether the given filter is a All filter or a specific name filter
		boolean isAllExchangeFlag = exchange.equalsIgnoreCase("All");
		boolean isAllSymbolFlag = symbol.equalsIgnoreCase("All");
		boolean isAllStatusFlag = status.equalsIgnoreCase("All");
		boolean isAllExpiryDateFlag =expiryDate.equalsIgnoreCase("All");
		boolean isAllOptionTypeFlag = optionType.equalsIgnoreCase("All");
		boolean isAllStrikePriceFlag = strikePrice.equalsIgnoreCase("All");
		boolean isAllTradingAccountFlag = tradingAccount.equalsIgnoreCase("All");
		boolean isAllClientCodeFlag = clientCode.equalsIgnoreCase("All");
		boolean isAllOrderNoFlag = orderNo.equalsIgnoreCase("All");
		boolean isAllOrderTypeFlag = orderType.equalsIgnoreCase("All");
		
		noOfColumns = columnsList.length;
		while(iterator.hasNext()){
			pOrderValues = (String[]) iterator.next();
			cacheArray = new String[noOfColumns];
			//if Filters are All then do not compare else compare.
			if(!isAllTradingAccountFlag && !pOrderValues[tradingAccountIndex].equalsIgnoreCase(tradingAccount)) continue;
			if(!isAllExchangeFlag && !pOrderValues[exchangeIndex].equalsIgnoreCase(exchange)) continue;
			if(!isAllClientCodeFlag && !pOrderValues[clientCodeIndex].equalsIgnoreCase(clientCode)) continue;
			if(!isAllOrderTypeFlag && !pOrderValues[orderTypeIndex].equalsIgnoreCase(orderType)) continue;
			if(!isAllOrderNoFlag && !pOrderValues[orderNumberIndex].equalsIgnoreCase(orderNo)) continue;
			if(!isAllStatusFlag && !pOrderValues[statusIndex].equalsIgnoreCase(status)) continue;
			if(!isAllSymbolFlag && !pOrderValues[symbolIndex].startsWith(symbol)) continue;
			if(!isAllExpiryDateFlag && (pOrderValues[symbolIndex].indexOf(expiryDate) == -1)) continue;
			if(!isAllOptionTypeFlag && (pOrderValues[symbolIndex].indexOf(optionType) == -1)) continue;
			if(!isAllStrikePriceFlag && (pOrderValues[symbolIndex].indexOf(strikePrice) == -1)) continue;
			
			for(i = 0;i < noOfColumns;i++){
	        	Object o = fieldPos.get(columnsList[i].toUpperCase());
	        	if(o != null && pOrderValues[Integer.parseInt(String.valueOf(o))] != null)
	        		cacheArray[i] = pOrderValues[Integer.parseInt(String.valueOf(o))].trim();
	        	else
	        		cacheArray[i] = "";
	        }
			rowVector.add(cacheArray); 
		}
		if(recordCount != null)
			recordCount.setText("Displaying "+rowVector.size()+"/"+valuesList.size());
		
		if(printButton != null)
			printButton.setEnabled(rowVector.size() > 0);
		return rowVector;
	}
	
	public Label getStatusLabel(){
		return null;
	}
	public String getStatusMessage(int numberOfRows){
		return null;
	}
	
	public FilterMapping getFilterMapping(){
		return filterMapping;
	}
	
	/**
	 * This rebuilds every choice map from scratch from the cached rows. Keys are upper-cased, so
	 * values that differ only by case collapse into one entry.
	 */
	private void resetFilterMapping(){
		String symbol = "",sID="",IT="",expDate="",optType="",stkPrice="";
		StringTokenizer tK = null;
		String[] arrayValues = (String[])null;
		Collection collection = valuesList.values();
		Iterator iterator =  collection.iterator();
		intializeMapping();
		while(iterator.hasNext()){//If there are > 0 pending orders in the valuesList 
			arrayValues = (String[])iterator.next();//Get each order and
			// The contract is "symbol~instrument". The instrument part is split on ':' into type
			// and expiry, and for types starting with "O" also into option type and strike.
			tK = new StringTokenizer(arrayValues[symbolIndex].trim(),"~");//Split the contract into parts.
			symbol = tK.nextToken();//symbol will be the scripName
			filterMapping.exchanges.put(arrayValues[exchangeIndex].toUpperCase(),arrayValues[exchangeIndex]);
			filterMapping.symbols.put(symbol.toUpperCase(), symbol);//Put the symbol into the hashmap symbols
			
			if(tK.hasMoreTokens()){//If the contract has an instrument part
				sID = tK.nextToken();

				tK = new StringTokenizer(sID,":");//Split the instrument part into its fields
				IT = tK.nextToken();//instrument type
				// The instrument part needs at least two ':' fields, and four for options. Fewer
				// makes nextToken throw NoSuchElementException.
				expDate = tK.nextToken();//expiry date

				 // optType and stkPrice are not reset for each row, so a future contract after an
				 // option row adds the previous option's values again. The maps ignore that
				 // duplicate.
				 if(IT.toUpperCase().startsWith("O")){//If the initial token is O [O=option]
					optType = tK.nextToken();//option type
					stkPrice = tK.nextToken();//strike price
				}
				if(!expDate.equalsIgnoreCase(""))
					filterMapping.expiryDates.put(expDate.toUpperCase(), expDate);//put expiryDates into hashmap
				if(!optType.equalsIgnoreCase(""))
					filterMapping.optionTypes.put(optType.toUpperCase(), optType);//put optiontypes into hashmap
				if(!stkPrice.equalsIgnoreCase(""))
					filterMapping.strikePrices.put(stkPrice.toUpperCase(), stkPrice);//put strikeprices into hashmap
			}

			filterMapping.clientCode.put(arrayValues[clientCodeIndex].toUpperCase(),arrayValues[clientCodeIndex]);
			filterMapping.tradingAccount.put(arrayValues[tradingAccountIndex].toUpperCase(),arrayValues[tradingAccountIndex]);
			filterMapping.orderNumbers.put(arrayValues[orderNumberIndex].toUpperCase(),arrayValues[orderNumberIndex]);
			filterMapping.status.put(arrayValues[statusIndex].toUpperCase(),arrayValues[statusIndex]);
			filterMapping.orderTypes.put(arrayValues[orderTypeIndex].toUpperCase(),arrayValues[orderTypeIndex]);
			
		}
	}
	public void keyPressed(KeyEvent kE){
		tradingCalls.resetTimer();
		// Escape closes the report from any of the controls that listen for keys.
		if(kE.getKeyCode() == KeyEvent.VK_ESCAPE)
			exit();
	}
	public void keyTyped(KeyEvent kE){
		
	}
	public void keyReleased(KeyEvent kE){
		
	}
	
	private void fillContracts(){//Fills the contract or client code choices with the values present in the report
		if(MPApplet.ParametersInfo.advanceFilters)
			return;
		Collection collection = valuesList.values();
		Iterator iterator =  collection.iterator();
		while(iterator.hasNext()){//If there are > 0 pending orders in the valuesList 
			String[] Values = (String[])iterator.next();//Get each order and
			if(reportName.trim().equalsIgnoreCase("Delivery Report")){
				String scrip = Values[symbolIndex];//Contract of the order
				// With no choice present, the scan stops for all rows, not just this one.
				if(choiceSymbol == null) return;
				int nItems = choiceSymbol.getItemCount(),itemCount = 0;
				while(itemCount < nItems && !choiceSymbol.getItem(itemCount).equalsIgnoreCase(scrip)) itemCount++;
				if(itemCount == nItems)//If this is the first time the value is added
					choiceSymbol.add(scrip);//add it to the choiceSymbol as a new choice.
			}else if((tradingCalls.isDealer || tradingCalls.isMultipleClientCode) && (tradingCalls.app.receiveParams.isActiveClientCode || tradingCalls.isMultipleClientCode)){
				String clientCode = Values[clientCodeIndex];//Client code of the order
				if(choiceClient == null) return;
				int nItems = choiceClient.getItemCount(),itemCount = 0;
				while(itemCount < nItems && !choiceClient.getItem(itemCount).equalsIgnoreCase(clientCode))
					itemCount++;
				if(itemCount == nItems)//If this is the first time the value is added
					choiceClient.add(clientCode);//add it to the choiceClient as a new choice.
			}
		}
	}
	
	public void addMultiLevelClients()
	{		
		if(choiceClient != null)
		{
			choiceClient.removeAll();
			Iterator itr = this.tradingCalls.multipleClientDetailsMap.keySet().iterator();
			while(itr.hasNext())
			{
				String key = (String)itr.next();
				if(key != null && !key.trim().equalsIgnoreCase(""))
					choiceClient.add(key);
			}
			// This selects the user's own client code. Keys that are null or blank are skipped.
			choiceClient.select(tradingCalls.ClientCode);
		}
		else
			return;
	}
	private void removeOldRecords(String clientCode)
	{
		String[] exercisePacket = (String[])null;
		List<String> tranidList = new ArrayList<String>();

		// Keys are first collected and then removed in a second pass, so the map is not changed
		// while its key set is being walked.
		Iterator itr = valuesList.keySet().iterator();
		while(itr.hasNext())
		{
			String key = (String)itr.next();
			if(key != null && !key.trim().equalsIgnoreCase(""))
			{
				
				exercisePacket = (String[])valuesList.get(key);
				String cliCode = exercisePacket[Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")))];
				if(clientCode.trim().equalsIgnoreCase(cliCode.trim()))
				    tranidList.add(key);
			}
		}
		ListIterator listItr = tranidList.listIterator();
		while(listItr.hasNext())
		{
			String key = (String)listItr.next();
			if(key != null && !key.trim().equalsIgnoreCase(""))
				valuesList.remove(key);
		}
	}
	
}
