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
import java.util.StringTokenizer;

public class ClientMarginDetails implements ReportInterface, MenuInterface, ActionListener, ItemListener, KeyListener {

	private HashMap fieldPos = null;
	private HashMap valuesList = null;
	private int numOfFields = 0;
	private TradeAnywhereTradingCalls tradingCalls = null;
	public ShowReport showReport = null;
	private String[] defaultColumns = null;
	// Filters panel desktop
	private Panel filtersPanel = null;
	private Choice choiceExchange = null;
	private Choice choiceSymbol = null;
	private Choice choiceBuySell = null;
	private Button refreshButton = null;
	private Button goButton = null;
	private Button printButton = null;
	// Filter panel mobile
	private Button btnFilter = null;
	private Label recordCount = null;
	// Advanced Filters
	private FilterMapping  filterMapping = null;

	private int symbolIndex = 0;
	private int exchangeIndex = 0;
	private int tradingAccountIndex = 0;
	private int clientCodeIndex = 0;

	public ClientMarginDetails(TradeAnywhereTradingCalls tradingCalls, String[] defaultColumns) {
		int count = 0;

		this.tradingCalls = tradingCalls;
		this.defaultColumns = defaultColumns;
		this.valuesList = new HashMap();
		numOfFields = tradingCalls.Packet.clientMarginPacket.length;
		fieldPos = new HashMap();
		for (count = 0; count < tradingCalls.Packet.clientMarginPacket.length; count++) {
			int ind = tradingCalls.Packet.clientMarginPacket[count].indexOf("#");
			String fld = tradingCalls.Packet.clientMarginPacket[count];
			String title = null;
			if (ind != -1) {
				title = fld.substring(ind + 1);
				fld = fld.substring(0, ind);
			}
			// Each packet entry is "field" or "field#title", and both halves map to the same
			// index. Lookups by either the field key or the display title therefore resolve to the
			// same column, case-insensitively. For example, "CLIENTCODE#Client Code" at position 3
			// maps both "CLIENTCODE" and "CLIENT CODE" to 3.
			fieldPos.put(fld.toUpperCase(), new Integer(count));
			if (title != null)
				fieldPos.put(title.toUpperCase(), new Integer(count));
		}
		// These four names must be present in clientMarginPacket. If one is absent, get returns
		// null, String.valueOf gives "null", and parseInt throws NumberFormatException, so
		// construction fails.
		symbolIndex = Integer.parseInt(String.valueOf(fieldPos.get("SCRIP")));
		exchangeIndex = Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")));
		clientCodeIndex = Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")));
		tradingAccountIndex = Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")));
		if (MPApplet.ParametersInfo.advanceFilters)
			intializeMapping();
	}

	private void intializeMapping() {
		filterMapping = null;
		filterMapping = new FilterMapping();
		filterMapping.exchanges = new HashMap(0, 1f);
		filterMapping.symbols = new HashMap(0, 1f);
		filterMapping.expiryDates = new HashMap(0, 1f);
		filterMapping.optionTypes = new HashMap(0, 1f);
		filterMapping.strikePrices = new HashMap(0, 1f);
		filterMapping.tradingAccount = new HashMap(0, 1f);
		filterMapping.clientCode = new HashMap(0, 1f);
	}

	public synchronized void loadReportFromDatabase() {
		int count = 0;

		this.valuesList.clear();
		// When the server call reports an error, or returns no rows, the report is shown empty,
		// because valuesList was cleared above.
		if (tradingCalls.tc.getNumberOfRows() > 0 && tradingCalls.tc.getErrorCode() == 0) {
			for (count = 0; count < tradingCalls.tc.getNumberOfRows(); count++) {
				// Slot 0 is left empty and server column i is stored at i + 1, so fieldPos indexes
				// into the packet are offset by one from server columns. If the server returns
				// numOfFields or more columns, the i + 1 write throws
				// ArrayIndexOutOfBoundsException.
				String[] ReportPacket = new String[numOfFields];
				ReportPacket[0] = "";
				for (int i = 0; i < tradingCalls.tc.getNumberOfColumns(); i++) {
					ReportPacket[i + 1] = tradingCalls.tc.getValue(count, i);
				}
				// This is true whenever numOfFields is above 2, so a row is normally kept even
				// when the server sent fewer columns. The unfilled slots stay null and show as ""
				// in getFilteredRows.
				if (ReportPacket.length > 2) {
					valuesList.put(new Integer(count), ReportPacket);
				}
			}
		}
		// The Refresh button is re-enabled once data has loaded. refreshReport clears the data and
		// disables it again until the next load.
		this.setProcessing(true);
		this.refresh();
	}

	private void refresh() {
		if (MPApplet.ParametersInfo.advanceFilters)
			resetFilterMapping();
		if (showReport != null)
			showReport.refresh();
	}

	/**
	 * Shows the client margin details report, creating the ShowReport on first use with ClientCode as the default sort order.
	 */
	public synchronized void show(Color dataFGColor, Color dataBGColor, Color titleFGColor, Color titleBGColor) {
		if (MPApplet.ParametersInfo.advanceFilters)
			resetFilterMapping();
		if (showReport == null) {
			// Report id 11 identifies this report to ShowReport. selectItem passes the same id to
			// menuCommand.
			showReport = new ShowReport("Client Margin Details", this, this, tradingCalls, 11, MPApplet.ParametersInfo.advanceFilters);
			showReport.setDefaultSortOrder("ClientCode", false);
		}
		showReport.show( dataFGColor, dataBGColor, titleFGColor, titleBGColor);
	}

	/**
	 * This method is called by the ShowReport by passing the columns to be displayed. The rows matching the selected exchange and symbol are returned with the values of the requested columns.
	 * <p>
	 * 
	 * @param columnsList
	 *            Which of the client margin columns to be displayed.
	 */

	public ArrayList getFilteredRows(String[] columnsList) {
		// Check for the parameters, to see if advance filters are selected or else.
		if (MPApplet.ParametersInfo.advanceFilters)
			return getAdvancedFilteredRows(columnsList);
		ArrayList rowVector = new ArrayList();
		String[] pOrderValues = null;
		String[] cacheArray = null;

		Collection collection = valuesList.values();
		Iterator iterator = collection.iterator();
		// These locals shadow the fields of the same name and are recomputed on every call. They
		// resolve to the same positions as the fields.
		int exchangeIndex = Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")));
		int symbolIndex = Integer.parseInt(String.valueOf(fieldPos.get("SCRIP")));
		// When the filter panel has not been built yet, both filters default to "All" and every
		// row passes. The panel's own choices use "ALL", which also matches through
		// equalsIgnoreCase.
		String exchange = choiceExchange == null ? "All" : choiceExchange.getSelectedItem();
		String symbol = choiceSymbol == null ? "All" : choiceSymbol.getSelectedItem();

		boolean isAllExchangeFlag = exchange.equalsIgnoreCase("All");
		boolean isAllSymbolFlag = symbol.equalsIgnoreCase("All");
		int noOfColumns = columnsList.length;

		while (iterator.hasNext()) {
			pOrderValues = (String[]) iterator.next();
			cacheArray = new String[noOfColumns];
			if (!isAllExchangeFlag && !pOrderValues[exchangeIndex].equalsIgnoreCase(exchange)) {
				continue;
			}
			// The symbol is matched by prefix, so selecting a base symbol keeps all of its
			// contracts.
			if (!isAllSymbolFlag && !pOrderValues[symbolIndex].startsWith(symbol)) {
				continue;
			}
			for (int i = 0; i < noOfColumns; i++) {
				Object obj = fieldPos.get(columnsList[i].toUpperCase());
				// A column name that is not in the packet, or a slot the server left unfilled,
				// becomes an empty string, so every returned row has exactly columnsList.length
				// entries.
				if (obj == null || pOrderValues[Integer.parseInt(String.valueOf(obj))] == null)
					cacheArray[i] = "";
				else
					cacheArray[i] = pOrderValues[Integer.parseInt(String.valueOf(obj))].trim();
			}
			rowVector.add(cacheArray);
		}
		if (recordCount != null)
			recordCount.setText("Displaying " + rowVector.size() + "/" + valuesList.size());
		if (printButton != null)
			printButton.setEnabled(rowVector.size() > 0);
		return rowVector;
	}

	/**
	 * Clears all the values loaded from the database and disables the Refresh button.
	 * <p>
	 */

	public synchronized void refreshReport() {
		this.valuesList.clear();
		this.setProcessing(false);
	}

	/**
	 * Enables or disables the Refresh button.
	 * <p>
	 */
	public void setProcessing(boolean isProcessing) {
		if (this.refreshButton != null)
			this.refreshButton.setEnabled(isProcessing);
	}

	/**
	 * This method returns the columns which have to be displayed by default. These are the defaultColumns passed to the constructor, or else Packet.clientMarginDefaultColumns.
	 * <p>
	 * 
	 * @return The default list of columns to be displayed.
	 */

	public String[] getDefaultColumnsList() {
		if (defaultColumns != null)
			return defaultColumns;
		return tradingCalls.Packet.clientMarginDefaultColumns;
	}
	
	/**
	 * This method returns all the columns of Packet.clientMarginPacket.
	 * <p>
	 * 
	 * @return The full list of columns of the report.
	 */

	public String[] getTotalColumnsList() {
		return tradingCalls.Packet.clientMarginPacket;
	}

	/**
	 * This method acts as the destructor for this class, and is called when the user exits
	 * from the ShowReport.
	 * <p>
	 */

	public void exit() {
		if (showReport != null)
			showReport.exit();
	}

	/**
	 * Returns the Filter panel (for selecting exchange and symbol) when View->Show Filter menu selected.The panel is returned to the ShowReport class.
	 * <p>
	 * 
	 * @return The Panel containing the Exchange and Symbol panels.
	 */

	public Panel getFilterPanel() {
		if (MPApplet.ParametersInfo.advanceFilters)
			return getAdvancedFilterPanel();
		if (this.filtersPanel != null)
			return this.filtersPanel;
		// The panel is built only once and then reused, so the choices, buttons and the exchange
		// list read from userExchangeList are fixed at first display.
		this.filtersPanel = new Panel(new GridLayout(2, 5, 2, 5));
		filtersPanel.add(new Label(" Exchange"));
		filtersPanel.add(new Label(" Contract"));
		filtersPanel.add(new Label(" Buy/Sell"));
		choiceExchange = new Choice();
		choiceSymbol = new Choice();
		choiceBuySell = new Choice();
		goButton = new Button("GO");
		refreshButton = new Button("Refresh");
		printButton = new Button("Print");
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

		// userExchangeList is "^"-separated, and each token becomes one exchange choice after
		// "ALL".
		StringTokenizer strToken = new StringTokenizer(tradingCalls.userExchangeList.trim(), "^");

		while (strToken.hasMoreTokens()) {
			choiceExchange.add(strToken.nextToken().trim());
		}

		filtersPanel.add(choiceExchange);
		filtersPanel.add(choiceSymbol);
		filtersPanel.add(choiceBuySell);
		filtersPanel.add(goButton);
		filtersPanel.add(new Label(""));

		return filtersPanel;
	}

	/**
	 * Returns the menu items for the popup menu. A row selection gives the row menu (with a Filter item when advance filters are on), otherwise the column menu is returned.
	 * <p>
	 * 
	 * @param rowSelection
	 *            Whether a row is selected (passed from ShowReport class).
	 */

	public String[] getMenuOptions(boolean rowSelection, int rowColNumber) {
		if (rowSelection) {
			String[] menuOptions = null;
			if (MPApplet.ParametersInfo.advanceFilters)
				menuOptions = new String[] { "Auto Size Row", "Seperator", "Filter", "Save Report", "Print Report" };
			else
				menuOptions = new String[] { "Auto Size Row", "Seperator", "Save Report", "Print Report" };
			return menuOptions;
		} else {
			String[] menuOptions = { "Auto Size Column", "Seperator", "Sort [Ascending]", "Sort [Descending]" };
			return menuOptions;
		}
	}

	/**
	 * The selected menu item is passed on to the ShowReport to be executed.
	 * <p>
	 * 
	 * @param selectedOption
	 *            String with the command to be executed which is passed here.
	 * 
	 * @param rowNumber
	 *            Which row was under selection When the mouse was right clicked.
	 * 
	 * @param colNumber
	 *            Which col was under selection When the mouse was right clicked.
	 * 
	 * @param rowSelection
	 *            Flag showing whether the row was selected.
	 */

	public void selectItem(String selectedOption, int rowNumber, int colNumber, boolean rowSelection) {
		showReport.menuCommand(11, selectedOption, rowNumber, colNumber, rowSelection);
	}

	public void clear() {
		valuesList.clear();
		refresh();
	}

	public void actionPerformed(ActionEvent aE) {
		// Each user action restarts the trading session timer.
		tradingCalls.resetTimer();
		if (aE.getSource() == goButton) {
			this.showReport.refresh();
		} else if (aE.getSource() == refreshButton) {
			this.refreshReport();
		} else if (aE.getSource() == btnFilter) {
			this.showReport.showFilter();
		} else if (aE.getSource() == printButton) {
			// When a reports URL is configured, printing opens a server-side report of type 14 for
			// this session and client. Otherwise it falls back to ShowReport's own print, using id
			// 14.
			if (tradingCalls.receiveParams.reportsURL != null && tradingCalls.receiveParams.reportsURL.trim().length() > 0) {
				String restUrl = tradingCalls.receiveParams.reportsURL.trim() + "" + "?ReportType=" + ShowReport.CLIENTMARGINDETAILSREPORT + "&" + "SessionNo" + "=" + tradingCalls.SessionNo + "&" + "ClientCode" + "=" + tradingCalls.ClientCode;
				tradingCalls.app.showHTMLReports(restUrl);
			} else
				showReport.menuCommand(ShowReport.CLIENTMARGINDETAILSREPORT, "Print Report", 0, 0, false);
		}
	}

	/**
	 * It returns the panel which will be shown as 'Filter' panel when advance filters are on. It is called from getFilterPanel.
	 * 
	 * @return AdvFilterPanel
	 */
	private Panel getAdvancedFilterPanel() {
		// This shares filtersPanel with getFilterPanel. Whichever panel is built first is returned
		// from then on, so the advanceFilters setting must not change after the first call.
		if (this.filtersPanel != null)
			return this.filtersPanel;
		this.filtersPanel = new Panel(new GridLayout(1, 6));
		printButton = new Button("Print");
		printButton.addActionListener(this);
		printButton.addKeyListener(this);
		btnFilter = new Button("Filter");
		btnFilter.addActionListener(this);
		btnFilter.addKeyListener(this);
		recordCount = new Label();
		filtersPanel.add(recordCount);
		filtersPanel.add(new Label());
		filtersPanel.add(new Label());
		filtersPanel.add(new Label());
		filtersPanel.add(printButton);
		filtersPanel.add(btnFilter);
		return this.filtersPanel;

	}

	/**
	 * It returns the filtered rows from the valuesList HashMap on the basis of the parameters selected by the user in the advanced filter panel. It is called from getFilteredRows.
	 * 
	 * @param columnsList
	 * @return ArrayList
	 */
	private ArrayList getAdvancedFilteredRows(String[] columnsList) {
		ArrayList rowVector = new ArrayList();
		String[] pOrderValues = null;
		String[] cacheArray = null;
		// In advanced mode the selections come from ShowReport's filter panel, so showReport must
		// already exist, which show() ensures.
		String exchange = showReport.filterPanel.choiceExchange == null ? "All" : showReport.filterPanel.choiceExchange.getSelectedItem();
		String symbol = showReport.filterPanel.choiceSymbol == null ? "All" : showReport.filterPanel.choiceSymbol.getSelectedItem();
		String expiryDate = showReport.filterPanel.choiceExpiryDate == null ? "All" : showReport.filterPanel.choiceExpiryDate.getSelectedItem();
		String optionType = showReport.filterPanel.choiceOptionType == null ? "All" : showReport.filterPanel.choiceOptionType.getSelectedItem();
		String strikePrice = showReport.filterPanel.choiceStrikePrice == null ? "All" : showReport.filterPanel.choiceStrikePrice.getSelectedItem();
		String clientCode = showReport.filterPanel.choiceClientCode == null ? "All" : showReport.filterPanel.choiceClientCode.getSelectedItem();
		String tradingAccount = showReport.filterPanel.choiceTradingAccount == null ? "All" : showReport.filterPanel.choiceTradingAccount.getSelectedItem();

		boolean isAllExchangeFlag = exchange.equalsIgnoreCase("All");
		boolean isAllSymbolFlag = symbol.equalsIgnoreCase("All");
		boolean isAllExpiryDateFlag = expiryDate.equalsIgnoreCase("All");
		boolean isAllOptionTypeFlag = optionType.equalsIgnoreCase("All");
		boolean isAllStrikePriceFlag = strikePrice.equalsIgnoreCase("All");
		boolean isAllTradingAccountFlag = tradingAccount.equalsIgnoreCase("All");
		boolean isAllClientCodeFlag = clientCode.equalsIgnoreCase("All");
		int noOfColumns = columnsList.length;

		Collection collection = valuesList.values();
		Iterator iterator = collection.iterator();

		while (iterator.hasNext()) {
			pOrderValues = (String[]) iterator.next();
			cacheArray = new String[noOfColumns];

			if (!isAllExchangeFlag && !pOrderValues[exchangeIndex].equalsIgnoreCase(exchange))
				continue;
			if (!isAllClientCodeFlag && !pOrderValues[clientCodeIndex].equalsIgnoreCase(clientCode))
				continue;
			if (!isAllTradingAccountFlag && !pOrderValues[tradingAccountIndex].equalsIgnoreCase(tradingAccount))
				continue;
			// The symbol filter is a case-sensitive prefix match, unlike the exchange, client code
			// and account filters, which use equalsIgnoreCase.
			if (!isAllSymbolFlag && !pOrderValues[symbolIndex].startsWith(symbol))
				continue;
			// The expiry, option type and strike filters are substring matches on the whole symbol
			// field, not on the parsed parts. For example, a strike of "100" also matches a symbol
			// containing "1000".
			if (!isAllExpiryDateFlag && pOrderValues[symbolIndex].toUpperCase().indexOf(expiryDate.toUpperCase()) == -1)
				continue;
			if (!isAllOptionTypeFlag && pOrderValues[symbolIndex].indexOf(optionType) == -1)
				continue;
			if (!isAllStrikePriceFlag && pOrderValues[symbolIndex].indexOf(strikePrice) == -1)
				continue;

			for (int i = 0; i < noOfColumns; i++) {
				Object obj = fieldPos.get(columnsList[i].toUpperCase());
				if (obj == null || pOrderValues[Integer.parseInt(String.valueOf(obj))] == null)
					cacheArray[i] = "";
				else
					cacheArray[i] = pOrderValues[Integer.parseInt(String.valueOf(obj))].trim();
			}
			rowVector.add(cacheArray);
		}
		if (recordCount != null)
			recordCount.setText("Displaying " + rowVector.size() + "/" + valuesList.size());
		if (printButton != null)
			printButton.setEnabled(rowVector.size() > 0);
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

	private void resetFilterMapping() {
		String symbol = "";
		String sID = "";
		String iT = "";
		String expDate = "";
		String optType = "";
		String stkPrice = "";
		StringTokenizer tK = null;
		String[] arrayValues = null;

		Collection collection = valuesList.values();
		Iterator iterator = collection.iterator();
		// This rebuilds every lookup map from scratch, so choices from rows cleared from
		// valuesList disappear. The keys are upper-cased, so values that differ only in case
		// collapse to a single entry.
		intializeMapping();

		while (iterator.hasNext()) {
			arrayValues = (String[]) iterator.next();
			// The symbol field is split on "~" into a base symbol and an optional instrument
			// descriptor. The descriptor is then split on ":" into type, expiry date and, only for
			// types starting with "O", option type and strike price. A descriptor with fewer
			// tokens than this expects throws NoSuchElementException.
			tK = new StringTokenizer(arrayValues[symbolIndex].trim(), "~");
			symbol = tK.nextToken();
			filterMapping.exchanges.put(arrayValues[exchangeIndex].toUpperCase(), arrayValues[exchangeIndex]);
			filterMapping.symbols.put(symbol.toUpperCase(), symbol);
			if (tK.hasMoreTokens()) {
				sID = tK.nextToken();
				tK = new StringTokenizer(sID, ":");

				iT = tK.nextToken();
				expDate = tK.nextToken();
				// optType and stkPrice are not reset for each row. A non-option row after an
				// option row therefore adds the previous row's option type and strike again, which
				// the map deduplicates.
				if (iT.toUpperCase().startsWith("O")) {
					optType = tK.nextToken();
					stkPrice = tK.nextToken();
				}
				if (!expDate.equalsIgnoreCase(""))
					filterMapping.expiryDates.put(expDate.toUpperCase(), expDate.toUpperCase());
				if (!optType.equalsIgnoreCase(""))
					filterMapping.optionTypes.put(optType.toUpperCase(), optType);
				if (!stkPrice.equalsIgnoreCase(""))
					filterMapping.strikePrices.put(stkPrice.toUpperCase(), stkPrice);
			}
			filterMapping.clientCode.put(arrayValues[clientCodeIndex].toUpperCase(), arrayValues[clientCodeIndex]);
			filterMapping.tradingAccount.put(arrayValues[tradingAccountIndex].toUpperCase(), arrayValues[tradingAccountIndex]);
		}
	}

	public int getSelectedColumn() {
		if (showReport != null)
			return showReport.getSelectedColumn();
		// With no report shown, Integer.MAX_VALUE is returned to mean that no column is selected.
		return Integer.MAX_VALUE;
	}

	public void itemStateChanged(ItemEvent iE) {
		tradingCalls.resetTimer();

	}

	public void keyPressed(KeyEvent kE) {
		tradingCalls.resetTimer();
		// Escape closes the report through exit, which delegates to ShowReport.
		if (kE.getKeyCode() == KeyEvent.VK_ESCAPE)
			exit();
	}

	public void keyTyped(KeyEvent kE) {

	}

	public void keyReleased(KeyEvent kE) {

	}
}
