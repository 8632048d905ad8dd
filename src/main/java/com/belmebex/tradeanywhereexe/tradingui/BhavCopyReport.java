/*
 * Keeps a keyed table of report rows received through tradingCalls.tc and hands filtered copies of
 * them to a ShowReport grid. refreshReport asks for the report and disables Refresh.
 * loadReportFromDatabase then copies each received row into valuesList and gathers symbol names
 * for the selected exchange. Once the download is complete it redraws the grid, which calls back
 * getFilteredRows, and refills the symbol choice. The advanceFilters setting picks between two
 * panels: a basic one whose own exchange and symbol choices match exactly, ignoring case, and a
 * smaller one whose choices live in ShowReport's filter panel and match by prefix. Every column
 * lookup goes through fieldPos, built once in the constructor from BhavCopyPacket.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.mp2kmobile.SearchChoice;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

public class BhavCopyReport implements ReportInterface, MenuInterface, ActionListener, ItemListener, KeyListener {
	/**
	 * Maps each upper-cased field name, and each '#' title, to its column position in
	 * BhavCopyPacket and in every stored row.
	 */
	private HashMap fieldPos = null;
	/**
	 * Stored rows as String arrays in column order, keyed by the joined text built in
	 * loadReportFromDatabase.
	 */
	private Map valuesList = null;
	private int numOfFields = 0;
	private TradeAnywhereTradingCalls tradingCalls = null;
	public ShowReport showReport = null;
	private String[] defaultColumns = null;
	private Panel filtersPanel = null;
	private SearchChoice choiceSymbol = null;
	private Choice choiceExchange = null;
	private Button refreshButton = null;
	private Button goButton = null;
	private Button printButton = null;
	private Button btnFilter = null;
	private Label recordCount = null;
	private FilterMapping filterMapping = null;
	private NumberFormat nFormat = NumberFormat.getInstance();
	private int symbolIndex = 0, instrumentIndex = 0, exchangeIndex = 0, seriesIndex = 0;
	/**
	 * Set by refreshReport and cleared by exit; while it is false, refresh resets the filter
	 * mapping in advanced mode.
	 */
	private boolean refreshFlag = false;
    /**
     * Upper-cased exchange name to the symbol names seen for it; lists are created or emptied by
     * initializeContractsList and read by getExchangeContracts.
     */
    private Map<String,List> contractsMap = null;
    /**
     * Points at the contractsMap list for the exchange chosen at the last refreshReport;
     * loadReportFromDatabase appends to it, and while it is null no names are gathered.
     */
    List<String> contractsList = null;
	/**
	 * Builds the field lookup and caches the four column positions the filters use. The packet
	 * must name INSTRUMENT, NAME, EXCHANGE and SERIES: for a missing name fieldPos.get gives null,
	 * String.valueOf turns it into "null" and Integer.parseInt throws NumberFormatException.
	 */
	public  BhavCopyReport(TradeAnywhereTradingCalls tradingCalls, String[] defaultColumns) {        
		int count = 0;
		this.tradingCalls = tradingCalls;
		this.defaultColumns = defaultColumns;        
		valuesList = new ConcurrentHashMap();
        contractsMap = new HashMap<String,List>();
		numOfFields = tradingCalls.Packet.BhavCopyPacket.length;
		fieldPos = new HashMap();

		// Formatter set for two to four decimal places with no grouping separators.
		this.nFormat.setMinimumFractionDigits(2);
		this.nFormat.setMaximumFractionDigits(4);
		this.nFormat.setGroupingUsed(false);

		for(count = 0; count < tradingCalls.Packet.BhavCopyPacket.length; count++) {
			int ind = tradingCalls.Packet.BhavCopyPacket[count].indexOf("#"); //a field may carry two names separated by '#'
			String fld = tradingCalls.Packet.BhavCopyPacket[count];
			String title = null;
			if(ind != -1) {
				title = fld.substring(ind+1);
				fld = fld.substring(0, ind);
			}

			// The name before '#' and the title after it both point to the same index, so an entry
			// "Name#Symbol" at position 3 gives NAME→3 and SYMBOL→3. A later entry with the same
			// name overwrites the earlier position.
			fieldPos.put(fld.toUpperCase(), new Integer(count));
			if (title != null) {
				fieldPos.put(title.toUpperCase(), new Integer(count));
			}
		}
        
		// The fieldPos values are Integers; String.valueOf plus parseInt unboxes them.
		instrumentIndex = Integer.parseInt(String.valueOf(fieldPos.get("INSTRUMENT")));
		symbolIndex = Integer.parseInt(String.valueOf(fieldPos.get("NAME")));
		exchangeIndex = Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")));
		seriesIndex =  Integer.parseInt(String.valueOf(fieldPos.get("SERIES")));				
      
		// The FilterMapping exists only in advanced mode, so getFilterMapping returns null
		// otherwise.
		if(tradingCalls.app.ParametersInfo.advanceFilters) {
			intializeMapping();
		}
	}
    
	/**
	 * Replaces any earlier mapping with a new one.
	 */
	private void intializeMapping() {
		filterMapping = null;
		filterMapping = new FilterMapping();
	}

	/**
	 * Reads the rows now held by tc into valuesList.
	 */
	public synchronized void loadReportFromDatabase() {
		String selectedExchange = (choiceExchange == null) ? "ALL" : choiceExchange.getSelectedItem().toUpperCase();       
		// Rows are read only when the call reported rows and a zero error code. Each row is copied
		// column by column into a new array sized by the server's column count, which need not
		// equal BhavCopyPacket's length.
		if(tradingCalls.tc.getNumberOfRows() >0 && tradingCalls.tc.getErrorCode() == 0) {
			for(int row = 0; row < tradingCalls.tc.getNumberOfRows(); row++) {					
				String[] ReportPacket = new String[tradingCalls.tc.getNumberOfColumns()];
				for(int col = 0; col < tradingCalls.tc.getNumberOfColumns(); col++) {
					ReportPacket[col] = tradingCalls.tc.getValue(row, col);
				}					    
				// Rows of two or fewer columns are skipped. A longer row shorter than the highest
				// key position throws ArrayIndexOutOfBoundsException in the lookups below.
				if (ReportPacket.length > 2) {
					// The key joins name, instrument, series, expiry, option type and exchange with no
					// separator. A row with the same key replaces the earlier one, and different
					// field splits that join to the same text also collide. The packet must also
					// name EXPIRY DATE and OPTION TYPE.
					String key = ReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("NAME")))].trim()+
							ReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("INSTRUMENT")))].trim() +
							ReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("SERIES")))].trim() +
							ReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("EXPIRY DATE")))].trim() +
                            ReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("OPTION TYPE")))].trim() +
                            ReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")))].trim();
					valuesList.put(key, ReportPacket);
                    // Symbol names are gathered upper-cased and only once per list; the contains
                    // check is a linear scan.
                    String contract = ReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("NAME")))].trim().toUpperCase();
                    if (contractsList != null && !contractsList.contains(contract)) {
                        contractsList.add(contract);
                    } 
                }					
			}
		}          
		// Rows may arrive over several calls. Only when the download is complete is the grid
		// redrawn and Refresh enabled again, ending the disable set in refreshReport.
		if(tradingCalls.tc.isDownloadComplete()) {  
			refresh();
			setProcessing(true);
		}
	}

	/**
	 * Redraws the grid from valuesList and, in basic mode, reloads the symbol choice from the
	 * contracts gathered for the selected exchange.
	 */
	private void refresh() {
		if (!refreshFlag) {
			if(tradingCalls.app.ParametersInfo.advanceFilters) {
				resetFilterMapping();
			}
		}
		if(showReport != null) {
			showReport.refresh();
		}
        // choiceExchange is only built by the basic panel, so in advanced mode the symbol list is
        // left alone.
        if (choiceExchange != null) {
            getExchangeContracts(choiceExchange.getSelectedItem());
        }
	}

	/**
	 * Builds the basic panel on first use, which creates choiceExchange and choiceSymbol, then
	 * fills the symbol choice for the selected exchange; getExchangeContracts needs both.
	 */
	private void fillBasicFilters() {
		if(filtersPanel == null) {
			getFilterPanel();
		}
        getExchangeContracts(choiceExchange.getSelectedItem().toUpperCase()); 
	}

	/**
	 * Prepares the filters for the current mode, creates the ShowReport once and reuses it on
	 * later calls, then shows it with the given colours. ShowReport receives this object both as
	 * the report and as the menu handler.
	 */
	public synchronized void show(Color dataFGColor, Color dataBGColor, Color titleFGColor, Color titleBGColor) {

		if(this.tradingCalls.app.ParametersInfo.advanceFilters) {
			resetFilterMapping();
		} else {
			fillBasicFilters();
		}
		if(showReport == null) {
			showReport = new ShowReport("BhavCopy Report", this, this, tradingCalls, ShowReport.BHAVCOPYREPORT, this.tradingCalls.app.ParametersInfo.advanceFilters);
			showReport.setDefaultSortOrder("Name", false);
		}
		showReport.show(dataFGColor, dataBGColor, titleFGColor, titleBGColor);
	}

	/**
	 * Builds the grid rows in basic mode: each stored row that passes the exchange and symbol
	 * filters becomes a new array holding only the requested columns, in the requested order.
	 */
	public ArrayList getFilteredRows(String[] columnsList) {
		if(tradingCalls.app.ParametersInfo.advanceFilters) {
			return getAdvancedFilteredRows(columnsList);
		}
		ArrayList rowVector = new ArrayList();
		String[] pOrderValues = null;
		String[] cacheArray = null;
		Collection collection = valuesList.values();
		Iterator iterator = collection.iterator();
		int symbolIndex = Integer.parseInt(String.valueOf(fieldPos.get("NAME")));
		int exchangeIndex = Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")));
		// Without a panel both filters read as All and match everything. The comparisons below
		// ignore case and surrounding spaces.
		String symbol = (choiceSymbol == null) ? "All" : choiceSymbol.getSelectedItem().trim();
		String exchange = (choiceExchange == null) ? "ALL" :choiceExchange.getSelectedItem().trim();    

		boolean allSymbolFlag = symbol.equalsIgnoreCase("All");
		boolean allExchangeFlag = exchange.equalsIgnoreCase("All");
		int noOfColumns = columnsList.length;
		while(iterator.hasNext()) {                        
			pOrderValues = (String[]) iterator.next();
			cacheArray = new String[noOfColumns];            

			// && binds tighter than ||, so a row is skipped when it fails either active filter;
			// exchange "NSE" with symbol "All" keeps every NSE row.
			if(!allSymbolFlag && !pOrderValues[symbolIndex].trim().equalsIgnoreCase(symbol) || 
					!allExchangeFlag && !pOrderValues[exchangeIndex].trim().equalsIgnoreCase(exchange))                                    
				continue;
			// Column names are looked up upper-cased, so "Name" and "NAME" find the same position.
			// An unknown name or a null value yields an empty cell.
			for(int i = 0; i < noOfColumns; i++) {                
				Object o = fieldPos.get(columnsList[i].toUpperCase());                                                    
				if(o != null && pOrderValues[Integer.parseInt(String.valueOf(o))] != null) {
					cacheArray[i] = pOrderValues[Integer.parseInt(String.valueOf(o))].trim();
				} else {                    
					cacheArray[i] = "";
				}
			}
			rowVector.add(cacheArray);
		}
		// Shows kept rows against stored rows, so 4 matches out of 10 gives "Displaying 4/10".
		// Print is enabled only when at least one row is shown.
		if(recordCount != null) {
			recordCount.setText("Displaying " + rowVector.size() + "/" +valuesList.size());
		}
		if (printButton != null) {
			printButton.setEnabled(rowVector.size() > 0);
		}
		return rowVector;
	}

	/**
	 * Requests the report afresh. The contracts list for the selected exchange is emptied first so
	 * loadReportFromDatabase can refill it. The exchange filter is sent to the server, as "ALL"
	 * when no basic panel exists, and dealers ask for all clients instead of their own code.
	 */
	public synchronized void refreshReport() {
		refreshFlag = true;
        initializeContractsList();
		if(!tradingCalls.getReport("BhavCopyReport", tradingCalls.SessionNo, tradingCalls.isDealer ? "All": tradingCalls.ClientCode, "ALL", (choiceExchange == null) ? "ALL" : choiceExchange.getSelectedItem().trim(), 
                                "ALL","ALL","Day","",
                tradingCalls.ClientCode,"","","","","ALL",
                tradingCalls.source, 
				3)) {
			// A false return posts the call's message on the status bar; rows already stored stay
			// as they are.
			tradingCalls.showStatus.setMessage("Error BhavCopy Report: "+ tradingCalls.tc.getMessage());
		}
		// Refresh stays disabled until loadReportFromDatabase sees the download complete.
		setProcessing(false);
	}

	/**
	 * The flag goes straight to the Refresh button: true enables it and false disables it.
	 */
	public void setProcessing(boolean isProcessing) {
		if(refreshButton != null) {
			refreshButton.setEnabled(isProcessing);
		}
	}

	/**
	 * Configured default columns win; without them every packet field is shown.
	 */
	public String[] getDefaultColumnsList() {
		if(defaultColumns != null) {
			return defaultColumns;
		}
		return tradingCalls.Packet.BhavCopyPacket;
	}
	public String[] getTotalColumnsList() {
		return tradingCalls.Packet.BhavCopyPacket;
	}


	/**
	 * Clearing refreshFlag lets the next refresh reset the filter mapping again in advanced mode.
	 */
	public void exit() {
		refreshFlag = false;
		if(showReport != null) {
			showReport.exit();
		}
	}

	/**
	 * Returns the basic panel, building it once; in advanced mode the smaller panel is returned
	 * instead. Every control gets this object as key listener, so Escape, Enter and space work
	 * from any of them.
	 */
	public Panel getFilterPanel() {
		if(tradingCalls.app.ParametersInfo.advanceFilters) {
			return getAdvancedFilterPanel();
		}
		if(filtersPanel != null) {
			return filtersPanel;
		}
		// GridLayout ignores the column count when rows are set, so the eight components fill two
		// rows of four in add order: the Exchange and Symbol labels, Print, Refresh, then the
		// exchange choice, symbol choice, GO and the record count.
		filtersPanel = new Panel(new GridLayout(2,8,2,5));
		filtersPanel.addKeyListener(this);
		filtersPanel.add(new Label(" Exchange"));
		filtersPanel.add(new Label(" Symbol"));        

		choiceExchange = new Choice();
		choiceExchange.addKeyListener(this);
		choiceSymbol = new SearchChoice();        
		choiceSymbol.addKeyListener(this);
		goButton = new Button("GO");
		goButton.addKeyListener(this);
		goButton.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
		goButton.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
		refreshButton = new Button("Refresh");
		refreshButton.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
		refreshButton.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
		refreshButton.addKeyListener(this);
		printButton = new Button("Print");
		printButton.addKeyListener(this);
		printButton.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
		printButton.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
		filtersPanel.add(printButton);
		filtersPanel.add(refreshButton);        
		goButton.addActionListener(this);
		refreshButton.addActionListener(this);
		printButton.addActionListener(this);
		choiceExchange.addItemListener(this);        
		choiceSymbol.addItemListener(this);
		StringTokenizer st;
		// Exchanges come as one '^'-separated string. It is taken per client from exchgMap when
		// there are several client codes, else from userExchangeList. "NSE^BSE" adds NSE then BSE,
		// and the first becomes the selected item.
		if(tradingCalls.isMultipleClientCode) {
			st = new StringTokenizer(tradingCalls.multipleClientDetails.exchgMap.get(tradingCalls.ClientCode.trim()), "^");  
		} else {
			st = new StringTokenizer(tradingCalls.userExchangeList.trim(), "^");
		}
		while(st.hasMoreTokens()) {
			choiceExchange.add(st.nextToken().trim());
		}
		// The symbol choice starts with only ALL; real names arrive through getExchangeContracts.
		choiceSymbol.add("ALL");
		filtersPanel.add(choiceExchange);
		filtersPanel.add(choiceSymbol);
		filtersPanel.add(goButton);         
		recordCount = new Label();
		recordCount.addKeyListener(this);
		filtersPanel.add(recordCount);
		return filtersPanel;
	}

	private void fillTradingAccounts() {
	}

	/**
	 * Row menus get the same four entries in both modes; column menus offer auto size and the two
	 * sorts.
	 */
	public String[] getMenuOptions(boolean rowSelection, int rowColNumber) {        
		if(rowSelection) {
			String[] menuOptions = null;
			if(tradingCalls.app.ParametersInfo.advanceFilters) {                
				menuOptions = new  String[] {"Auto Size Row",
						"Seperator",
						"Save Report",
						"Print Report"
				};
			} else {                
				menuOptions = new  String[] {"Auto Size Row",
						"Seperator",
						"Save Report",
						"Print Report"
				};
			}            
			return menuOptions;
		} else {
			String[] menuOptions = new  String[] {"Auto Size Column",
					"Seperator",
					"Sort [Ascending]",
					"Sort [Descending]"
			};
			return menuOptions;         
		}
	}

	/**
	 * ShowReport handles the choice, so showReport must already exist.
	 */
	public void selectItem(String selectedOption, int rowNumber, int colNumber, boolean rowSelection) {
		showReport.menuCommand(ShowReport.BHAVCOPYREPORT, selectedOption, rowNumber, colNumber, rowSelection);
	}

	/**
	 * Drops every stored row and redraws, so the grid and the count show zero rows.
	 */
	public void clear() {
		valuesList.clear();
		refresh();
	}

	/**
	 * tradingCalls.resetTimer runs on every event before dispatch. GO only re-filters rows already
	 * held, while Refresh fetches new ones.
	 */
	public void actionPerformed(ActionEvent aE) {
		tradingCalls.resetTimer();
		if(aE.getSource() == goButton) {
			showReport.refresh();
			showReport.updateStatusMessage();
		} else if(aE.getSource() == refreshButton) {
			refreshReport();
		} else if(aE.getSource() == btnFilter) {
			showReport.showFilter();
		} else if(aE.getSource() == printButton) {
			// With a non-blank reports URL, Print opens an HTML report whose query carries the
			// report type, session number and client code. Otherwise the grid prints through the
			// "Print Report" menu command.
			if((tradingCalls.receiveParams.reportsURL != null) && (tradingCalls.receiveParams.reportsURL.trim().length() > 0)) {
				tradingCalls.app.showHTMLReports(tradingCalls.receiveParams.reportsURL.trim()+"?ReportType="+ShowReport.BHAVCOPYREPORT+"&SessionNo="+tradingCalls.SessionNo+"&ClientCode="+tradingCalls.ClientCode);
			} else {
				showReport.menuCommand(ShowReport.BHAVCOPYREPORT, "Print Report", 0, 0, false);
			}
		}
	}

	/**
	 * Holds only the count label, two blank spacers, Print and Refresh in one row of five cells.
	 * The filters belong to ShowReport's filter panel, so choiceExchange and choiceSymbol stay
	 * null in this mode.
	 */
	private Panel getAdvancedFilterPanel() {
		if(filtersPanel != null) {
			return filtersPanel;
		}
		filtersPanel = new Panel(new GridLayout(1,5));
		printButton = new Button("Print");
		printButton.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
		printButton.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
		printButton.addActionListener(this);
		printButton.addKeyListener(this);
		refreshButton = new Button("Refresh");
		refreshButton.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
		refreshButton.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
		refreshButton.addActionListener(this);
		refreshButton.addKeyListener(this);
		recordCount = new Label();

		filtersPanel.add(recordCount);
		filtersPanel.add(new Label());
		filtersPanel.add(new Label());
		filtersPanel.add(printButton);
		filtersPanel.add(refreshButton);
		return filtersPanel;
	}
    
	private void fillClientCodes() {
	}
    
	private void updateTradingAccount() {
	}
    
	/**
	 * Takes its filters from showReport.filterPanel, so showReport must exist, and matches on the
	 * cached symbolIndex and exchangeIndex.
	 */
	private ArrayList getAdvancedFilteredRows(String[] columnsList) {
		ArrayList rowVector = new ArrayList();
		String[] pOrderValues = null;
		String[] cacheArray = null;

		String symbol = (showReport.filterPanel.choiceSymbol == null) ? "All":showReport.filterPanel.choiceSymbol.getSelectedItem();
		String exchange = (showReport.filterPanel.choiceExchange == null) ? "All":showReport.filterPanel.choiceExchange.getSelectedItem();   

		boolean allSymbolFlag = symbol.equalsIgnoreCase("All");
		boolean allExchangeFlag = exchange.equalsIgnoreCase("All");
		int noOfColumns = columnsList.length;
		Collection collection = valuesList.values();
		Iterator iterator = collection.iterator(); 
		while(iterator.hasNext()) {                         
			pOrderValues = (String[]) iterator.next();
			cacheArray = new String[noOfColumns];            

			// A case-sensitive prefix test on the untrimmed value: symbol "AB" keeps both "AB" and
			// "ABC", while "ab" keeps neither.
			if(!allSymbolFlag && !pOrderValues[symbolIndex].startsWith(symbol) || 
					!allExchangeFlag && !pOrderValues[exchangeIndex].startsWith(exchange))                                           
				continue;
			for(int i = 0; i < noOfColumns; i++) {                
				Object obj = fieldPos.get(columnsList[i].toUpperCase());                                                    
				if(obj != null && pOrderValues[Integer.parseInt(String.valueOf(obj))] != null) {
					cacheArray[i] = pOrderValues[Integer.parseInt(String.valueOf(obj))].trim();
				} else {                   
					cacheArray[i] = "";
				}
			}
			rowVector.add(cacheArray);                          
		}
		if(recordCount != null) {
			recordCount.setText("Displaying " + rowVector.size() + "/" +valuesList.size());
		}
		if (printButton != null) {
			printButton.setEnabled(rowVector.size() > 0);
		}
		return rowVector;
	}

	public Label getStatusLabel() {
		return null;
	}

	public String getStatusMessage(int numberOfRows) {
		return null;
	}

	public FilterMapping getFilterMapping() {
		return filterMapping;
	}

	/**
	 * Integer.MAX_VALUE is returned when the grid has not been created.
	 */
	public int getSelectedColumn() {
		if(showReport != null) {
			return showReport.getSelectedColumn();
		} else {
			return Integer.MAX_VALUE;
		}
	}

	private void resetFilterMapping() {}

	/**
	 * Only the exchange choice reacts. A new exchange enables Refresh and swaps the symbol list
	 * for the contracts stored under it, which stay empty until a refresh has run for that
	 * exchange.
	 */
	public void itemStateChanged(ItemEvent iE) {
		tradingCalls.resetTimer();
		if(iE.getSource() == choiceExchange) {
            setProcessing(true);            
            getExchangeContracts(choiceExchange.getSelectedItem().toUpperCase());            
		}
	}
    
	/**
	 * Escape closes the report from any control, and Enter or space on a button does what a click
	 * does.
	 */
	public void keyPressed(KeyEvent kE) {
		tradingCalls.resetTimer();
		if(kE.getKeyCode() == KeyEvent.VK_ESCAPE) {
			exit();
		} else if(kE.getKeyCode() == KeyEvent.VK_ENTER || kE.getKeyCode() == KeyEvent.VK_SPACE) { 
			if(kE.getSource() == goButton) {
				showReport.refresh();
				showReport.updateStatusMessage();
				// GO on the keyboard also moves focus into the grid, which the click path does
				// not.
				showReport.grid.requestFocus();
			} 
			if(kE.getSource() == refreshButton) {
				refreshReport();
			} 
			if(kE.getSource() == printButton) {    
				if((tradingCalls.receiveParams.reportsURL != null) && (tradingCalls.receiveParams.reportsURL.trim().length() > 0)) {
					tradingCalls.app.showHTMLReports(tradingCalls.receiveParams.reportsURL.trim()+"?ReportType="+ShowReport.BHAVCOPYREPORT+"&SessionNo="+tradingCalls.SessionNo+"&ClientCode="+tradingCalls.ClientCode);
				} else {
					showReport.menuCommand(ShowReport.BHAVCOPYREPORT, "Print Report", 0, 0, false);
				}
			}
		}
	}

	public void keyTyped(KeyEvent kE) {}
	public void keyReleased(KeyEvent kE) {}
    
	/**
	 * Rebuilds the symbol choice from every stored row regardless of exchange, keeping one entry
	 * per name compared trimmed and ignoring case. Does nothing without a basic panel or in
	 * advanced mode.
	 */
	private void fillContracts() {
		if(choiceSymbol == null) {
			return;
		}
		if(tradingCalls.app.ParametersInfo.advanceFilters) {
			return;
		}
		Collection collection = valuesList.values();
		Iterator iterator = collection.iterator();

		choiceSymbol.removeAll();
		choiceSymbol.addItem("ALL");
		while(iterator.hasNext()) {
			String[] Values = (String[]) iterator.next();
			String scrip = Values[symbolIndex];
			if(choiceSymbol == null) {
				return;
			}
			// A linear scan of the current items; ending with i == nItems means no match was
			// found.
			int nItems = choiceSymbol.getItemCount();
			int i = 0;
			for ( ; i < nItems; i++) {
				if (choiceSymbol.getItem(i).trim().equalsIgnoreCase(scrip.trim())) break;
			}
			if(i == nItems && scrip!=null) {
				choiceSymbol.add(scrip.trim());
			}
		}
	}
    
    /**
     * Selects the contracts list for the current exchange, creating it on first use and emptying
     * it on later calls, so repeated refreshes of one exchange reuse one list. The key is
     * upper-cased to match getExchangeContracts' lookup.
     */
    public void initializeContractsList() {
        String exchange = (choiceExchange == null) ? "ALL" : choiceExchange.getSelectedItem().toUpperCase(); 
        if (!contractsMap.containsKey(exchange)) {
            contractsList = new ArrayList<String>();
            contractsMap.put(exchange, contractsList);
        } else {
            contractsList = contractsMap.get(exchange);
            contractsList.clear();
        }
    }

    /**
     * Replaces the symbol choice's items with the names stored for the exchange, looked up trimmed
     * and upper-cased; choiceSymbol must exist. A null or blank exchange leaves the choice
     * untouched.
     */
    public void getExchangeContracts(String exchange) {       
        if (exchange == null || exchange.trim().equalsIgnoreCase("")) {
            return;
        }
        List<String>contractsList = contractsMap.get(exchange.trim().toUpperCase());
        choiceSymbol.removeAll();
        // An exchange with no gathered names shows only ALL.
        if (contractsList == null || contractsList.size() <= 0) {
            choiceSymbol.addItem("ALL");
            return;
        }
        // The stored list itself is sorted and then gets ALL moved to its front, so ["TCS","INFY"]
        // becomes ["ALL","INFY","TCS"]. A second call keeps a single ALL because it is removed
        // before being reinserted.
        Collections.sort(contractsList);
        contractsList.remove("ALL");
        contractsList.add(0,"ALL");
        Iterator<String> itr = contractsList.iterator();
        String contract = null;
        while(itr.hasNext()) {
            contract = itr.next();
            choiceSymbol.addItem(contract);
        }
    }
}
