/*
 * Builds the 2L/3L activity log report and serves its rows, columns, filter panel and menus to a
 * ShowReport grid. The constructor maps each field name of the activity log packet to its position
 * in a row array. loadReportFromDatabase copies rows out of tradingCalls.tc into valuesList, keyed
 * by exchange order number, and then rebuilds the filter value lists and repaints. getFilteredRows
 * keeps only the rows that match the selected filters and cuts each one down to the columns asked
 * for, using either the simple panel built here or the advanced filter panel, depending on
 * MPApplet.ParametersInfo.advanceFilters. The column index fields used by advanced filtering and
 * resetFilterMapping are zero until loadReportFromDatabase has run.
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

public class ActivityLog2L3L
 implements ActionListener,
                ItemListener , ReportInterface, MenuInterface ,KeyListener

{
	/**
	 * Maps each uppercased field name of Leg2Leg3ActivityLogPacket to its position in a row array,
	 * so column lookups that uppercase their name ignore case.
	 */
	public HashMap fieldPos = null;
	/**
	 * Maps each trimmed, uppercased tradePacket field name to its position; it is filled in the
	 * constructor.
	 */
	private HashMap tradePacketFieldPos = null;
	/**
	 * Cached report rows keyed by exchange order number; a later row with the same order number
	 * replaces the earlier one.
	 */
	private HashMap valuesList = null;
	/**
	 * Packet length; every cached row array has this many cells, and this many columns are read
	 * per row from tc.
	 */
	private int numOfFields = 0;




	private TradeAnywhereTradingCalls tradingCalls = null;

	/**
	 * Created on the first call to show and null until then; actionPerformed, selectItem and
	 * getAdvancedFilteredRows read it without checking for null.
	 */
	private ShowReport showReport = null;
	/**
	 * When non-null, it is returned in place of the packet's default column list.
	 */
	private String[] defaultColumns = null;

	/**
	 * Built once by whichever of getFilterPanel or getAdvancedFilterPanel runs first; after that,
	 * both return this same panel.
	 */
	private Panel filtersPanel = null;

	private Choice choiceSymbol = null;
	private Choice choiceProduct = null;
	private Choice choiceExpiryDate = null;
	private Choice choiceOptionType = null;
	private TextField txtStrikePrice = null;
	private Choice choiceTradingAccount = null;
	private Choice choiceBuySell = null;
	private Button btnRefresh = null;
	private Button btnGo = null;
	private Button btnFilter = null;


	private Button printButton = null;
	private Label labelStatus = null;
	private Label recordCount = null;

	//advance Filters Code
	private FilterMapping filterMapping = null;


	/**
	 * Positions of key fields inside a row array, resolved in loadReportFromDatabase; until that
	 * runs, each is 0 and points at the first field.
	 */
	private int orderNumberIndex = 0;
	private int symbolIndex = 0;
	private int exchangeIndex = 0;
	private int statusIndex = 0;
	private int orderTypeIndex = 0;
	private int clientCodeIndex = 0;
	private int tradingAccountIndex = 0;
	private int buySellIndex = 0;

	public ActivityLog2L3L(TradeAnywhereTradingCalls tradingCalls, String[]defaultColumns)
	{

		      int count = 0;
			  this.tradingCalls = tradingCalls;
			  this.defaultColumns = defaultColumns ;
			  valuesList = new HashMap(0,1.0f);

			  fieldPos = new HashMap(0,1.0f);
			  tradePacketFieldPos = new HashMap(0,1.0f);
			  String[] packet = tradingCalls.Packet.Leg2Leg3ActivityLogPacket;

			  numOfFields  = packet.length;
			  for( count = 0; count < numOfFields; count++)
			  {
				  // Keys are uppercased so that lookups such as fieldPos.get(name.toUpperCase())
				  // match whatever case the column list uses.
				  fieldPos.put(packet[count].toUpperCase(),new Integer(count));
			  }

			  for(count = 0; count < tradingCalls.Packet.tradePacket.length ; count++)
			  {
                           tradePacketFieldPos.put(tradingCalls.Packet.tradePacket[count].trim().toUpperCase(),new Integer(count));
			  }
			  // The filter mapping exists only in advanced filter mode, so getFilterMapping
			  // returns null when that mode is off.
			  if(MPApplet.ParametersInfo.advanceFilters)
			  {
                   intializeMapping();
			  }
	}

	/**
	 * Replaces every value map with a new empty one, dropping earlier entries. Each map is keyed
	 * by the uppercased value and holds the value as it was, so values that differ only in case
	 * merge into one entry.
	 */
	private void intializeMapping()
	{
		filterMapping = null;
		filterMapping = new FilterMapping();
		filterMapping.exchanges = new HashMap(0,1.0f);
		filterMapping.symbols = new HashMap(0,1.0f);
		filterMapping.expiryDates = new HashMap(0,1.0f);
		filterMapping.optionTypes = new HashMap(0,1.0f);
		filterMapping.strikePrices  = new HashMap(0,1.0f);
		filterMapping.status = new HashMap(0,1.0f);
		filterMapping.clientCode = new HashMap(0,1.0f);
		filterMapping.tradingAccount = new HashMap(0,1.0f);
		filterMapping.orderNumbers = new HashMap(0,1.0f);
		filterMapping.orderTypes = new HashMap(0,1.0f);
		filterMapping.buySells = new HashMap(0,1.0f);
  	}

     /**
      * Fills valuesList from tc, which must already hold the query result, and then refreshes. The
      * cache is not cleared here; refreshReport clears it before a new request.
      */
     public synchronized void loadReportFromDatabase()
     {
		 String tempVal = null;
		 String [] reportPacket = null;
		 // fieldPos.get returns null for a missing name, String.valueOf turns that into "null",
		 // and parseInt then throws NumberFormatException, so the packet must hold all eight of
		 // these names.
		 symbolIndex = Integer.parseInt(String.valueOf(fieldPos.get("CONTRACT")));
		 orderNumberIndex = Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGEORDERNO")));
		 statusIndex = Integer.parseInt(String.valueOf(fieldPos.get("ORDERSTATUS")));
		 exchangeIndex = Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")));
		 orderTypeIndex = Integer.parseInt(String.valueOf(fieldPos.get("ORDERTYPE")));
		 clientCodeIndex = Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")));
		 tradingAccountIndex = Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")));
		 buySellIndex = Integer.parseInt(String.valueOf(fieldPos.get("B/S")));

		// A row count of Integer.MAX_VALUE is treated the same as no rows.
		if( tradingCalls.tc.getNumberOfRows() > 0 && tradingCalls.tc.getNumberOfRows() != Integer.MAX_VALUE )
		{
			for(int row = 0 ; row < tradingCalls.tc.getNumberOfRows() ; row++)
			{
				reportPacket = new String[numOfFields];

				for(int col = 0 ; col < numOfFields ; col++)
				{
					tempVal = tradingCalls.tc.getValue(row,col);
					// Null cells are stored as empty strings, so the filters' equalsIgnoreCase and
					// startsWith calls never get null.
					reportPacket[col] = (tempVal == null)?"":tempVal.trim();
				}
				// reportPacket always has numOfFields cells, so this holds only when the packet
				// has more than two fields.
				if(reportPacket.length > 2)
				{
					valuesList.put( reportPacket[orderNumberIndex] ,reportPacket);
				}
			}
		}
		// Runs even when no rows were loaded, so the filter lists and the grid show the empty
		// result.
		refresh();
   }
   /**
    * In advanced mode it rebuilds the filter value lists from the current cache, then repaints the
    * report if it has been shown.
    */
   private void refresh()
   {
	   if(MPApplet.ParametersInfo.advanceFilters)
	   {
           resetFilterMapping();
	   }
	   if(showReport != null)
		showReport.refresh();
   }

	/**
	 * Creates the report window on first use and shows it with the given colors; the filter
	 * mapping is rebuilt first from whatever is cached.
	 */
	public synchronized void show( Color dataFGColor, Color dataBGColor,
		 Color titleFGColor, Color titleBGColor)
	{
        if(MPApplet.ParametersInfo.advanceFilters)
            {
                resetFilterMapping();
            }
        if(showReport == null)
		{
			// Report id 9 is the same id that selectItem passes to menuCommand.
			showReport = new ShowReport("2L 3L Activity Log",this, this,tradingCalls,9, MPApplet.ParametersInfo.advanceFilters);
			showReport.setDefaultSortOrder("TranID",false);
		}
		showReport.show(dataFGColor,dataBGColor,titleFGColor, titleBGColor);
    }


     /**
      * Returns one array per matching cached row, holding only the requested columns in the
      * requested order, and updates the record count label and the Print button.
      */
     public ArrayList getFilteredRows (String[] columnsList)
	 {
         if(MPApplet.ParametersInfo.advanceFilters)
            {
                return getAdvancedFilteredRows(columnsList) ;
            }
		    ArrayList rowList = new ArrayList();
		    String [] pOrderValues = null;
		    String [] cacheArray = null;
			Collection c = valuesList.values();
		    Iterator iterator = c.iterator();



			// These locals hide the fields of the same names and are looked up again from
			// fieldPos, so simple filtering does not depend on loadReportFromDatabase having set
			// the fields.
			int symbolIndex = Integer.parseInt(String.valueOf(fieldPos.get("CONTRACT")));
			int tradingAccountIndex = Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")));
			int buySellIndex = Integer.parseInt(String.valueOf(fieldPos.get("B/S")));


		    // A control that has not been built counts as "All", and so does the "ALL" item that
		    // the controls list first, since the comparison ignores case.
		    String symbol = (choiceSymbol == null)?"All":choiceSymbol.getSelectedItem();
		    String product = (choiceProduct == null)?"All":choiceProduct.getSelectedItem();
		    String expiryDate = (choiceExpiryDate ==null)?"All": choiceExpiryDate.getSelectedItem();
		    String optionType = (choiceOptionType == null)?"All":choiceOptionType.getSelectedItem();
		    // An empty strike price box means no strike price filter.
		    String strikePrice = (txtStrikePrice != null && !txtStrikePrice.getText().trim().equals(""))?txtStrikePrice.getText().trim():"All";
		    String tradingAccount = (choiceTradingAccount == null)?"All":choiceTradingAccount.getSelectedItem();
 		    String buySell = (choiceBuySell == null)?"All":choiceBuySell.getSelectedItem();

			boolean isAllSymbolFlag = symbol.equalsIgnoreCase("All");
			boolean isAllProductFlag = product.equalsIgnoreCase("All");
			boolean isAllExpiryDateFlag = expiryDate.equalsIgnoreCase("All");
			boolean isAllOptionTypeFlag = optionType.equalsIgnoreCase("All");
			boolean isAllStrikePriceFlag = strikePrice.equalsIgnoreCase("All");
			boolean isAllTradingAccountFlag = tradingAccount.equalsIgnoreCase("All");
			boolean isAllBuySellFlag = buySell.equalsIgnoreCase("All");
		    int colCount = 0;
			int noOfColumns = columnsList.length ;


			while(iterator.hasNext())
			{
				pOrderValues = (String[])iterator.next();
				cacheArray = new String [noOfColumns];
				// Buy/sell and trading account must match the row's value exactly, ignoring case.
				if(!isAllBuySellFlag &&  !pOrderValues[buySellIndex].equalsIgnoreCase(buySell))
					{
						continue;
					}
				if(!isAllTradingAccountFlag &&  !pOrderValues[tradingAccountIndex].equalsIgnoreCase(tradingAccount))
					{
						continue;
					}

				// Symbol is a case-sensitive prefix test on the contract; product, expiry, option
				// type and strike are substring tests anywhere in it. For example, a strike of
				// "100" also matches a contract containing "1000", and product "F" matches any
				// contract containing an F.
				if(!isAllSymbolFlag && !pOrderValues[symbolIndex].startsWith(symbol))
				{
					continue;
				}

				if(!isAllProductFlag && pOrderValues[symbolIndex].indexOf(product) == -1)
					{
						continue;
					}

				if(!isAllExpiryDateFlag && pOrderValues[symbolIndex].indexOf(expiryDate) == -1)
					{
						continue;
					}

				if(!isAllOptionTypeFlag && pOrderValues[symbolIndex].indexOf(optionType) == -1)
					{
						continue;
					}

				if(!isAllStrikePriceFlag && pOrderValues[symbolIndex].indexOf(strikePrice) == -1)
					{
						continue;
					}

				for(colCount = 0; colCount < noOfColumns; colCount++)
					{
						// A requested column that is not a packet field gives an empty cell.
						Object obj  = fieldPos.get(columnsList[colCount].toUpperCase());
						if(obj != null && pOrderValues[Integer.parseInt(String.valueOf(obj))] != null)
						cacheArray[colCount] = pOrderValues[Integer.parseInt(String.valueOf(obj))].trim();
						else
						cacheArray[colCount] = "";

				}
				rowList.add(cacheArray);

		 }

		 if(recordCount != null)
		 {
			 // Shows rows kept out of rows cached, for example "Displaying 3/10".
			 recordCount.setText("Displaying "+rowList.size()+"/"+valuesList.size());
		 }

         if(printButton != null)
         {
			// Printing is allowed only when at least one row is shown.
			printButton.setEnabled( rowList.size()> 0 );
		 }
		 return rowList;


 }



    /**
     * Clears the cache and asks the server again. A dealer asks for "All" clients and anyone else
     * for their own client code. If the request fails, the cache stays empty and the error is
     * shown.
     */
    public synchronized void refreshReport()
    {
		valuesList.clear();
        if( !tradingCalls.getReport("ActivityLog2L3L",tradingCalls.SessionNo,
								 (tradingCalls.isDealer)?"All":tradingCalls.ClientCode
								,"ALL","ALL","ALL","ALL","Day","Scrip",tradingCalls.ClientCode
								,"","","","","ALL",tradingCalls.source,3))
		{
			tradingCalls.showMessage("Error 2L3L Activity Log: "+tradingCalls.tc.getMessage());
		}

    }

 
	/**
	 * Uses the column list given to the constructor, if any, and otherwise the packet's default
	 * columns.
	 */
	public String[] getDefaultColumnsList()
	{
        if(defaultColumns != null)
            return defaultColumns;

		return tradingCalls.Packet.Leg2Leg3ActivityLogDefaultColumns;
	}


	public String[] getTotalColumnsList()
	{

		return   tradingCalls.Packet.Leg2Leg3ActivityLogPacket;
	}


			/**
			 * In simple mode it builds a grid of 17 components in two rows: seven labels with
			 * Refresh and Print, then the matching controls with GO. In advanced mode it returns
			 * the advanced panel instead.
			 */
			public Panel getFilterPanel()
			{
				if(MPApplet.ParametersInfo.advanceFilters)
				{
					return getAdvancedFilterPanel();
				}
				if(filtersPanel != null)return filtersPanel;
				filtersPanel = new Panel(new GridLayout(2,9));
				filtersPanel.add(new Label(" Symbol"));
				filtersPanel.add(new Label(" Product"));
				filtersPanel.add(new Label(" ExpiryDate"));
				filtersPanel.add(new Label(" OptionType"));
				filtersPanel.add(new Label(" StrikePrice"));
				filtersPanel.add(new Label(" tradingAccount"));
				filtersPanel.add(new Label(" Buy/Sell"));
				btnRefresh = new Button("Refresh");
				filtersPanel.add(btnRefresh);
				btnRefresh.addActionListener(this);
				printButton = new Button("Print");
                printButton.addActionListener(this);
				filtersPanel.add(printButton);

				choiceSymbol = new Choice();
				// Symbol offers only ALL here, so the symbol filter always stays at All.
				choiceSymbol.addItem("ALL");
				filtersPanel.add(choiceSymbol);
				choiceProduct = new Choice();
				choiceProduct.addItem("ALL");
				choiceProduct.addItem("F");
				choiceProduct.addItem("O");
				filtersPanel.add(choiceProduct);
				choiceExpiryDate = new Choice();
				choiceExpiryDate.addItem("ALL");
				// Expiry choices come from tradingCalls.expiryDatesForMarketWatch, listed after
				// ALL.
				for(int i=0;i<tradingCalls.expiryDatesForMarketWatch.length;i++)
				{
					choiceExpiryDate.addItem(tradingCalls.expiryDatesForMarketWatch[i]);
				}
				filtersPanel.add(choiceExpiryDate);
				choiceOptionType = new Choice();
				choiceOptionType.addItem("ALL");
				if(choiceOptionType == null) return new Panel();
				filtersPanel.add(choiceOptionType);
				txtStrikePrice = new TextField(4);
				filtersPanel.add(txtStrikePrice);
				txtStrikePrice.setBackground(Color.white);
				choiceTradingAccount = new Choice();
				choiceTradingAccount.addItem("ALL");

				if(choiceTradingAccount.getItemCount()==2)
				{
                    choiceTradingAccount.remove(0);
                    tradingCalls.setEnableComponent(choiceTradingAccount,false);
				}
				choiceTradingAccount.select(0);
				filtersPanel.add(choiceTradingAccount);
				choiceBuySell = new Choice();
				choiceBuySell.addItem("ALL");
				choiceBuySell.addItem("B");
				choiceBuySell.addItem("S");
				filtersPanel.add(choiceBuySell);
				// The exchange argument is not used; this only turns the four instrument controls
				// on.
				setExchangeAttributes("NSE");
			btnGo = new Button("GO");
			filtersPanel.add(btnGo);
			btnGo.addActionListener(this);
			return filtersPanel;

		}


	/**
	 * Right-clicking a row gives row actions, with Filter only in advanced mode; right-clicking a
	 * column header gives column and sort actions.
	 */
	public String[] getMenuOptions(boolean rowSelection, int rowColNumber)
	{
                    if(rowSelection)
                    {
                    	   String[] menuOptions = null;
                           if(MPApplet.ParametersInfo.advanceFilters)
			                {
			        		    menuOptions = new String[]{"Auto Size Row", "Seperator","Filter","Save Report","Print Report"};
			        	    }
						else
			        	    {
			        			menuOptions = new String[]{"Auto Size Row", "Seperator","Save Report","Print Report"};
			        	    }
			               return menuOptions;
					}
					else
					{
						String[] menuOptions = {"Insert Column","Delete Column","Auto Size Column","Seperator","Sort [Ascending]","Sort [Descending]"};
						return menuOptions;
					}

	}


	public void selectItem(String selectedOption, int rowNumber, int colNumber, boolean rowSelection)
	{
   	     // Insert or delete is refused with a beep when there is no grid or the header cell of
   	     // that column is ExchangeOrderNo, the field that rows are keyed by. Every other option
   	     // goes to menuCommand.
   	     if(  (selectedOption.trim().equalsIgnoreCase("Delete Column") ||selectedOption.trim().equalsIgnoreCase("Insert Column")) && (showReport.getGrid() == null ||
     	      showReport.getGrid().getCellValue(0,colNumber).equalsIgnoreCase("ExchangeOrderNo"))  )
              {
                     showReport.getGrid().getToolkit().beep();
                     return ;
               }

     	showReport.menuCommand(9,selectedOption, rowNumber, colNumber, rowSelection);

	}


	public void itemStateChanged(ItemEvent evt)
	{

	}

	/**
	 * GO filters the cached rows again without a new request, Refresh makes a new request, and
	 * Filter opens the advanced filter dialog. Print opens the server HTML report when reportsURL
	 * is set; the URL carries the report type, session number and client code as query parameters.
	 * Otherwise it prints the grid.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		if(evt.getSource() == btnGo)
		{
			showReport.refresh();
		}
		else if(evt.getSource() == btnRefresh)
		{
			refreshReport();
		}
		else if(evt.getSource() == btnFilter)
		{
			showReport.showFilter();
		}
		else if (evt.getSource() == printButton)
        {
 			if (tradingCalls.receiveParams.reportsURL!=null && tradingCalls.receiveParams.reportsURL.trim().length()>0)
 			{
 				tradingCalls.app.showHTMLReports(tradingCalls.receiveParams.reportsURL.trim()
 						+ "?ReportType=" + ShowReport.CLIENTACTIVITY2L3L
 						+ "&SessionNo=" + tradingCalls.SessionNo
 						+ "&ClientCode=" + tradingCalls.ClientCode);
 			}
 			else
 			  showReport.menuCommand(ShowReport.CLIENTACTIVITY2L3L,"Print Report", 0 , 0,false);
 		}
	}


	/**
	 * Turns on the expiry, option type, product and strike price controls. It calls
	 * setEnableComponent on fields that are still null if getFilterPanel has not built them.
	 */
	private void setExchangeAttributes(String exchange)
 	{
		tradingCalls.setEnableComponent(choiceExpiryDate,true);
 	    tradingCalls.setEnableComponent(choiceOptionType,true);
 	 	tradingCalls.setEnableComponent( choiceProduct,true);
 		tradingCalls.setEnableComponent(txtStrikePrice,true);
 	}
 	//Advance Filter code

 	private Panel getAdvancedFilterPanel()
	{
		// The panel is built once and reused.
		if(filtersPanel != null)
		{
			 return filtersPanel;
	    }
		// One row of six cells: the record count label, two empty spacers, then Print, Filter and
		// Refresh. Each button also listens for keys, so pressing Escape on one of them closes the
		// report.
		filtersPanel = new Panel(new GridLayout(1,6));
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

	/**
	 * Reads the selections from showReport.filterPanel, so the report must already have been
	 * shown. It filters with the index fields set by loadReportFromDatabase.
	 */
	private ArrayList getAdvancedFilteredRows (String[] columnsList)
	{
				    	ArrayList rowList = new ArrayList();
				    	String [] pOrderValues = null;
				    	String [] cacheArray = null;
				    	Collection c = valuesList.values();
				    	Iterator iterator = c.iterator();

				    	String exchange = (showReport.filterPanel.choiceExchange == null)?"All":showReport.filterPanel.choiceExchange.getSelectedItem();
				    	String symbol = (showReport.filterPanel.choiceSymbol == null)?"All":showReport.filterPanel.choiceSymbol.getSelectedItem();
				    	String expiryDate = (showReport.filterPanel.choiceExpiryDate == null)?"All":showReport.filterPanel.choiceExpiryDate.getSelectedItem();
				    	String optionType = (showReport.filterPanel.choiceOptionType == null)?"All":showReport.filterPanel.choiceOptionType.getSelectedItem();
				    	String strikePrice = (showReport.filterPanel.choiceStrikePrice == null)?"All":showReport.filterPanel.choiceStrikePrice.getSelectedItem();
				    	String tradingAccount = (showReport.filterPanel.choiceTradingAccount == null)?"All":showReport.filterPanel.choiceTradingAccount.getSelectedItem();
				    	String buySell = (showReport.filterPanel.choiceBuySell == null)?"All":showReport.filterPanel.choiceBuySell.getSelectedItem();
				    	String status = (showReport.filterPanel.choiceStatus == null)?"All":showReport.filterPanel.choiceStatus.getSelectedItem();
				    	String orderNo = (showReport.filterPanel.choiceOrderNumber == null)?"All":showReport.filterPanel.choiceOrderNumber.getSelectedItem();
				    	String orderType = (showReport.filterPanel.choiceOrderType == null)?"All":showReport.filterPanel.choiceOrderType.getSelectedItem();
				    	String clientCode = (showReport.filterPanel.choiceClientCode == null)?"All":showReport.filterPanel.choiceClientCode.getSelectedItem();

				   	 	boolean isAllExchangeFlag = exchange.equalsIgnoreCase("All");
				   	 	boolean isAllSymbolFlag = symbol.equalsIgnoreCase("All");
				   	 	boolean isAllExpiryDateFlag = expiryDate.equalsIgnoreCase("All");
				   	 	boolean isAllOptionTypeFlag = optionType.equalsIgnoreCase("All");
				   	 	boolean isAllStrikePriceFlag = strikePrice.equalsIgnoreCase("All");
				   	 	boolean isAllTradingAccountFlag = tradingAccount.equalsIgnoreCase("All");
				   	 	boolean isAllBuySellFlag = buySell.equalsIgnoreCase("All");
				   	 	boolean isAllStatusFlag = status.equalsIgnoreCase("All");
				   	 	boolean isAllOrderNoFlag = orderNo.equalsIgnoreCase("All");
				   	 	boolean isAllOrderTypeFlag = orderType.equalsIgnoreCase("All");
				   	 	boolean isAllClientCodeFlag = clientCode.equalsIgnoreCase("All");

				   	 	int noOfColumns = columnsList.length;


				   	 	while(iterator.hasNext())
				   	 	{
				   		    pOrderValues = (String[])iterator.next();
				   		    cacheArray = new String [noOfColumns];
				   		    // Exchange, buy/sell, trading account, status, order number, order
				   		    // type and client code must each match the row's value exactly,
				   		    // ignoring case.
				   		    if(!isAllExchangeFlag &&  !pOrderValues[exchangeIndex].equalsIgnoreCase(exchange))
				   			{
				   				continue;
				   	    	}

				  			if(!isAllBuySellFlag &&  !pOrderValues[buySellIndex].equalsIgnoreCase(buySell))
				   				{
				   					continue;
				   				}

				   			if(!isAllTradingAccountFlag &&  !pOrderValues[tradingAccountIndex].equalsIgnoreCase(tradingAccount))
				   				{
				   					continue;
				   				}

				   			if(!isAllStatusFlag &&  !pOrderValues[statusIndex].equalsIgnoreCase(status))
				   				{
				   					continue;
				   				}

				   			if(!isAllOrderNoFlag &&  !pOrderValues[orderNumberIndex].equalsIgnoreCase(orderNo))
				   				{
				   					continue;
				   				}

				   			if(!isAllOrderTypeFlag &&  !pOrderValues[orderTypeIndex].equalsIgnoreCase(orderType))
				   				{
				   					continue;
				   				}

				   			if(!isAllClientCodeFlag &&  !pOrderValues[clientCodeIndex].equalsIgnoreCase(clientCode))
				   				{
				   					continue;
				   				}

				   			// The contract tests work as in simple mode: a case-sensitive prefix
				   			// test for symbol, and substring tests for expiry, option type and
				   			// strike.
				   			if(!isAllSymbolFlag && !pOrderValues[symbolIndex].startsWith(symbol))
				   			{
				   				continue;
				   			}

				   			if(!isAllExpiryDateFlag && pOrderValues[symbolIndex].indexOf(expiryDate) == -1)
				   				{
				   				continue;
				   			}

				   			if(!isAllOptionTypeFlag && pOrderValues[symbolIndex].indexOf(optionType) == -1)
				   				{
				   				continue;
				   			}

				   			if(!isAllStrikePriceFlag && pOrderValues[symbolIndex].indexOf(strikePrice) == -1)
				   				{
				   				continue;
				   			}

							for(int i = 0 ; i < noOfColumns; i++)
				   				{
				   				    // A requested column that is not a packet field gives an empty
				   				    // cell.
				   				    Object obj = fieldPos.get(columnsList[i].toUpperCase());
				   				    if(obj != null && pOrderValues[Integer.parseInt(String.valueOf(obj))] != null)
				   				    cacheArray[i] = pOrderValues[Integer.parseInt(String.valueOf(obj))].trim();
				   				    else
				   				       cacheArray[i] = "";

				   		    }
				   		 rowList.add(cacheArray);
				    	}

				   	 	if(recordCount != null)
				   	    {
				   		    recordCount.setText("Displaying "+rowList.size()+"/"+valuesList.size());
				   	    }

				        if(printButton != null)
				        {
				            printButton.setEnabled( rowList.size()> 0 );
				   		}
				        return rowList;


   }



   /**
    * No status label is provided.
    */
   public Label getStatusLabel()
   {
	   return null;

   }

   /**
    * Null unless advanced filters are on.
    */
   public FilterMapping getFilterMapping()
   {
	   return filterMapping;
   }

   /**
    * No status message is provided for any row count.
    */
   public String getStatusMessage(int numberOfRows)
   {
	return null;
   }

   /**
    * Rebuilds the distinct values offered by each advanced filter from the cached rows. Symbol,
    * expiry, option type and strike are taken from the contract field; the other filters take the
    * row's own field values.
    */
   private void resetFilterMapping()
	{
	   String symbol = "";
	   String  sID = "";
	   String IT = "";
	   String expDate = "";
	   String optType = "";
	   String stkPrice = "";
	   StringTokenizer tokenizer = null;
	   String [] arrayValues = null;
	   Collection c = valuesList.values();
	   Iterator iterator = c.iterator();
	   intializeMapping();


	   while(iterator.hasNext())
	   {


		   arrayValues = (String[])iterator.next();

		   // The contract is split on "~"; the first part is the symbol. nextToken throws
		   // NoSuchElementException if the contract is empty.
		   tokenizer = new StringTokenizer(arrayValues[symbolIndex].trim(),"~");
		   symbol = tokenizer.nextToken();
		   filterMapping.exchanges.put(arrayValues[exchangeIndex].toUpperCase(),arrayValues[exchangeIndex]);
		   filterMapping.symbols.put(symbol.toUpperCase(),symbol);

		   // A second part is split on ":" into type and expiry, and, when the type starts with
		   // "O", option type and strike. For example "S~OX:E:C:K" gives symbol S, type OX, expiry
		   // E, option type C and strike K.
		   if(tokenizer.hasMoreTokens())
		   {
			   sID = tokenizer.nextToken();
			   tokenizer = new StringTokenizer(sID,":");
			   // Each nextToken here throws NoSuchElementException if the second part has fewer
			   // fields than this reads.
			   IT = tokenizer.nextToken();

			   expDate = tokenizer.nextToken();

		   	   if(IT.toUpperCase().startsWith("O"))
		   	   {
		   		optType = tokenizer.nextToken();
			    stkPrice = tokenizer.nextToken();
		   	   }


				// Empty parts are not offered as filter values.
				if(!expDate.equalsIgnoreCase(""))
				{
					filterMapping.expiryDates.put(expDate.toUpperCase(),expDate);
				}

				if(!optType.equalsIgnoreCase(""))
				{
					filterMapping.optionTypes.put(optType.toUpperCase(),optType);
				}

				if(!stkPrice.equalsIgnoreCase(""))
				{
					filterMapping.strikePrices.put(stkPrice.toUpperCase(),stkPrice);
				}

		   }
		// These filters take the value from every cached row, and duplicates collapse through the
		// uppercase key.
		filterMapping.status.put(arrayValues[statusIndex].toUpperCase(), arrayValues[statusIndex]);
		filterMapping.clientCode.put(arrayValues[clientCodeIndex].toUpperCase(), arrayValues[clientCodeIndex]);
		filterMapping.tradingAccount.put(arrayValues[tradingAccountIndex].toUpperCase(), arrayValues[tradingAccountIndex]);
		filterMapping.orderNumbers.put(arrayValues[orderNumberIndex].toUpperCase(), arrayValues[orderNumberIndex]);
		filterMapping.buySells.put(arrayValues[buySellIndex].toUpperCase(), arrayValues[buySellIndex]);
	 }


	}

	/**
	 * Closes the report window if it was ever shown.
	 */
	public void exit()
	{
       if(showReport != null)showReport.exit();
	}

    //escape closes the report

    public void keyPressed(KeyEvent e)
    {

    // Escape pressed on one of the advanced panel buttons closes the report.
    if(e.getKeyCode()== KeyEvent.VK_ESCAPE)
    exit();
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }
}
