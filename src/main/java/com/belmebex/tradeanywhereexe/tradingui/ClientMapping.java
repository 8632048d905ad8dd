/*
 * Shows a client information report, whose rows feed an order form. The constructor maps each
 * uppercased column name of the client mapping packet to its index. loadReportFromDatabase then
 * reads the rows in tradingCalls.tc into valuesList, keyed by client code, and parses each row's
 * trading accounts into a per-client, per-exchange map on tradingCalls. The filter buttons request
 * the report again with a search type. Typing in the text fields selects the first matching row,
 * and Enter or a double-click copies the row into the order form and closes the report.
 * getFilterPanel must run before loadReportFromDatabase, which uses the buttons it creates.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.ui.grid.MenuInterface;
import com.belmebex.ui.grid.Table;
import com.belmebex.util.StringParser;

import java.awt.Button;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * As a Comparator it orders keys by plain String compareTo, so the TreeMaps it is given sort
 * client codes and exchanges by natural order.
 */
public class ClientMapping implements ReportInterface, MenuInterface,
		ActionListener, KeyListener, MouseListener, TextListener, Comparator {
	/**
	 * Holds uppercased column name to Integer index; a duplicate name in the packet keeps the
	 * later index.
	 */
	public HashMap fieldPos = null;
	/**
	 * Holds trimmed, uppercased client code to the full row array; a later row with the same code
	 * replaces the earlier one.
	 */
	private HashMap valuesList = null;
	private int numOfFields = 0;
	private TradeAnywhereTradingCalls tradingCalls = null;
	private ShowReport showReport = null;
	private String[] defaultColumns = null;

	private Panel filtersPanel = null;
	private Button btnGetByCode = null;
	private Button btnGetByName = null;
	private Button btnGetAll = null;
	private TextField txtGetByCode = null;
	private TextField txtGetByName = null;

	/**
	 * searchType and searchString are sent with the next report request, and searchType also picks
	 * the sort column after a reload.
	 */
	private String searchType = "ALL";
	private String searchString = "";

	public OrderInterface orderInterface = null;

	public ClientMapping(TradeAnywhereTradingCalls tradingCalls,
			String[] defaultColumns) {
		int count = 0;
		this.tradingCalls = tradingCalls;
		this.defaultColumns = defaultColumns;
		fieldPos = new HashMap(0, (float) 1.0);
		valuesList = new HashMap(0, (float) 1.0);

		String[] packet = tradingCalls.Packet.clientMappingPacket;
		numOfFields = packet.length;
		for (count = 0; count < numOfFields; count++) {
			// For example, a packet name "ClientCode" at index 0 is stored as CLIENTCODE -> 0,
			// which the lookups below depend on.
			fieldPos.put(packet[count].toUpperCase(), new Integer(count));
		}
	}

	public synchronized void loadReportFromDatabase() {
		valuesList.clear();
		tradingCalls.clientInformationMap = null;
		// A fresh map is built on each load, so clients missing from the new result do not linger.
		tradingCalls.clientInformationMap = new TreeMap(this);
		
		// With no rows or a nonzero error code both maps stay empty, but the controls below are
		// still re-enabled and the grid refreshed.
		if (tradingCalls.tc.getNumberOfRows() > 0
				&& tradingCalls.tc.getErrorCode() == 0) {
			for (int row = 0; row < tradingCalls.tc.getNumberOfRows(); row++) {
				String[] packet = new String[tradingCalls.tc.getNumberOfColumns()];
				for (int col = 0; col < tradingCalls.tc.getNumberOfColumns(); col++) {
					packet[col] = tradingCalls.tc.getValue(row, col);
				}

				// The stored Integer is turned back into an int through its text; if CLIENTCODE is
				// absent, "null" reaches parseInt and throws NumberFormatException.
				String clientCode = packet[Integer.parseInt(String
						.valueOf(fieldPos.get("CLIENTCODE")))];
				// Rows with two or fewer columns are left out of the grid data, but their trading
				// accounts are still parsed below.
				if (packet.length > 2) {
					valuesList.put(clientCode.trim().toUpperCase(), packet);
				}

				// Trading accounts come as "exchange|accounts" entries separated
				// by '^', with the accounts of one exchange separated by '~'.
				String exchangeTradingAccount = packet[Integer
						.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")))];
				StringTokenizer stExchange = new StringTokenizer(
						exchangeTradingAccount, "^");
				String[] tempAttrib = (String[]) null;				
				StringParser strParser = new StringParser();
				while (stExchange.hasMoreTokens()) {
					// For example, "NSE|A1~A2^BSE|B1" gives NSE -> "A1^A2" and BSE -> "B1" for
					// this client; each token needs text after '|' for tempAttrib[1].
					tempAttrib = strParser.parseString(stExchange.nextToken(),
							"|");
					String exchange = tempAttrib[0];
					String tradingAccounts = tempAttrib[1];
					tradingAccounts = tradingAccounts.replace('~', '^');

					TreeMap tradingAccountMap = (TreeMap) tradingCalls.clientInformationMap
							.get(clientCode.trim().toUpperCase());
					if (tradingAccountMap == null) {
						tradingAccountMap = new TreeMap(this);
						tradingCalls.clientInformationMap.put(clientCode
								.trim().toUpperCase(), tradingAccountMap);
					}
					// If the same exchange appears twice for one client, the later accounts
					// overwrite the earlier ones.
					tradingAccountMap.put(exchange.trim().toUpperCase(),
							tradingAccounts.trim());
				}
			}
		}

		// These controls were disabled when the request was made in actionPerformed.
		btnGetAll.setEnabled(true);
		btnGetByCode.setEnabled(true);
		btnGetByName.setEnabled(true);
		txtGetByCode.setEditable(true);
		txtGetByName.setEditable(true);
		refresh();
		// Column 0 is sorted for code and all searches and column 1 for name searches, the same
		// columns the type-ahead handlers scan.
		if (searchType.equalsIgnoreCase("ALL")
				|| searchType.equalsIgnoreCase("ClientCode")) {
			selectItem("Sort [Ascending]", 0, 0, false);
		} else {
			selectItem("Sort [Ascending]", 0, 1, false);
		}
	}

	public synchronized void show(OrderInterface orderInterface,
			Color dataFGColor, Color dataBGColor, Color titleFGColor,
			Color titleBGColor) {
		this.orderInterface = orderInterface;
		// Each call builds a new report window, replacing any earlier reference.
		showReport = null;
		showReport = new ShowReport("Client Information", this, this,
				tradingCalls, ShowReport.CLIENTINFORMATION, false);
		showReport.show(dataFGColor, dataBGColor, titleFGColor, titleBGColor);

		// Registers this object for mouse events on the grid, which mouseClicked uses for
		// double-click selection.
		showReport.grid.addMouseListener(this);

		// Columns stay in place so the fixed column 0 and column 1 used for sorting and type-ahead
		// keep their meaning.
		showReport.grid.setColMoving(false);

		if (searchType.equalsIgnoreCase("ALL")
				|| searchType.equalsIgnoreCase("ClientCode")) {
			selectItem("Sort [Ascending]", 0, 0, false);
		} else {
			selectItem("Sort [Ascending]", 0, 1, false);
		}

	}

	/**
	 * Projects each stored row onto the requested columns in HashMap order; an unknown column or
	 * null value gives "". For example, {"ClientName","Foo"} yields {trimmed name, ""}. Sorting is
	 * applied afterwards through selectItem.
	 */
	public ArrayList getFilteredRows(String[] columnsList) {
		ArrayList rowVector = new ArrayList();

		String[] pOrderValues = (String[]) null;
		String[] cacheArray = (String[]) null;
		Collection collection = valuesList.values();
		Iterator iterator = collection.iterator();

		int noOfColumns = columnsList.length;

		while (iterator.hasNext()) {
			pOrderValues = (String[]) iterator.next();
			cacheArray = new String[noOfColumns];

			for (int i = 0; i < noOfColumns; i++) {
				Object index = fieldPos.get(columnsList[i].toUpperCase());

				if ((index != null)
						&& (pOrderValues[Integer.parseInt(String.valueOf(index))] != null)) {
					cacheArray[i] = pOrderValues[Integer.parseInt(String
							.valueOf(index))].trim();
				} else {
					cacheArray[i] = "";
				}
			}
			rowVector.add(cacheArray);
		} /* eof iterator */
		return rowVector;
	}

	public synchronized void refreshReport() {
	}

	public String[] getDefaultColumnsList() {
		if (defaultColumns != null) {
			return defaultColumns;
		} else {
			return tradingCalls.Packet.clientMappingDefaultColumns;
		}
	}

	public String[] getTotalColumnsList() {
		return tradingCalls.Packet.clientMappingPacket;
	}

	public Label getStatusLabel() {
		return null;
	}

	/**
	 * Built once on the first call; later calls return the same panel with its listeners already
	 * attached.
	 */
	public Panel getFilterPanel() {
		if (filtersPanel != null) {
			return filtersPanel;
		} else {
			filtersPanel = new Panel(new GridLayout(1, 5, 2, 1));
			txtGetByCode = new TextField("");
			txtGetByCode.setBackground(Color.white);
			txtGetByCode.addTextListener(this);

			txtGetByName = new TextField("");
			txtGetByName.setBackground(Color.white);
			txtGetByName.addTextListener(this);

			btnGetByCode = new Button("Get by Code");
			btnGetByName = new Button("Get by Name");
			btnGetAll = new Button("Get All");

			txtGetByCode.addKeyListener(this);
			txtGetByName.addKeyListener(this);

			btnGetByCode.addActionListener(this);
			btnGetByName.addActionListener(this);
			btnGetAll.addActionListener(this);

			filtersPanel.add(txtGetByCode);
			filtersPanel.add(btnGetByCode);
			filtersPanel.add(txtGetByName);
			filtersPanel.add(btnGetByName);
			filtersPanel.add(btnGetAll);

			return filtersPanel;
		}
	}

	public String[] getMenuOptions(boolean rowSelection, int rowColNumber) {
		if (rowSelection == true) {
			String[] menuOptions = { "Auto Size Row", "Seperator",
					"Save Report", "Print Report" };
			return menuOptions;
		}

		else {
			String[] menuOptions = { "Auto Size Column", "Seperator",
					"Sort [Ascending]", "Sort [Descending]" };
			return menuOptions;
		}
	}

	/**
	 * Does nothing until show has created the report. Row 0 is read as the column title, and the
	 * three key columns cannot be deleted, which is signalled with a beep. All other options go to
	 * ShowReport.
	 */
	public void selectItem(String selectedOption, int rowNumber, int colNumber,
			boolean rowSelection) {
		if (showReport == null) {
			return;
		}

		if (selectedOption.trim().equalsIgnoreCase("Delete Column")) {
			String colName = showReport.grid.getCellValue(0, colNumber);
			if (colName.equalsIgnoreCase("CLIENTCODE")
					|| colName.equalsIgnoreCase("CLIENTBNAME")
					|| colName.equalsIgnoreCase("ACCREFCODE")) {
				showReport.grid.getToolkit().beep();
				return;
			} else {
				showReport.grid.deleteColumn(colNumber);
				refresh();
			}
		} else {
			showReport.menuCommand(ShowReport.CLIENTINFORMATION, selectedOption, rowNumber, colNumber,
					rowSelection);
		}
	}

	public void exit() {
		if (showReport != null) {
			showReport.exit();
		}
	}

	/**
	 * Each button disables all three buttons until the next load, clears the other text field, and
	 * records which search to run.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == btnGetAll) {
			searchType = "ALL";
			searchString = "";
			btnGetAll.setEnabled(false);
			btnGetByCode.setEnabled(false);
			btnGetByName.setEnabled(false);
			txtGetByCode.setText("");
			txtGetByName.setText("");
		} else if (event.getSource() == btnGetByCode) {
			searchType = "ClientCode";
			searchString = txtGetByCode.getText().trim();
			btnGetAll.setEnabled(false);
			btnGetByCode.setEnabled(false);
			btnGetByName.setEnabled(false);
			txtGetByName.setText("");
		} else if (event.getSource() == btnGetByName) {
			searchType = "ClientName";
			searchString = txtGetByName.getText().trim();
			btnGetAll.setEnabled(false);
			btnGetByCode.setEnabled(false);
			btnGetByName.setEnabled(false);
			txtGetByCode.setText("");
		}

		// Only the search text and type vary here; the other arguments are fixed. On failure the
		// message from tc is shown.
		if (!tradingCalls
				.getReport("ClientInformation", tradingCalls.SessionNo,
						searchString, "ALL", "ALL", "ALL", "ALL", "Day",
						searchType, tradingCalls.ClientCode, "", "", "", "",
						"ALL", tradingCalls.source, 3)) {
			tradingCalls.showMessage(tradingCalls.tc.getMessage());
		}
	}

	public void refresh() {
		if (showReport != null) {
			showReport.refresh();
		}
	}

	public String getStatusMessage(int numberOfRows) {
		return null;
	}

	public FilterMapping getFilterMapping() {
		return null;
	}

	private String getCellValueByColumnName(String columnName, int rowNo) {
		return showReport.getCellValueByColumnName(columnName, rowNo);
	}

	public int getCurrentRow() {
		return showReport.getCurrentRow();
	}

	/**
	 * Adds the selected client code to the order form. A non-empty AccRefCode replaces the
	 * reference list, so "R1^R2" gives SELF, R1, R2. An empty value leaves the previous list
	 * untouched.
	 */
	private void fillOrderForm() {
		orderInterface.getchcClientCode().add(
				getCellValueByColumnName("ClientCode", getCurrentRow()));
		String AccRefCodes = getCellValueByColumnName("AccRefCode",
				getCurrentRow());
		if (!AccRefCodes.equalsIgnoreCase("")) {
			orderInterface.getAccRefCodes().removeAll();
			orderInterface.getAccRefCodes().addItem("SELF");
			StringParser parser = new StringParser();
			String[] accRefCode = parser.parseString(AccRefCodes, "^");
			for (int i = 0; i < accRefCode.length; i++) {
				orderInterface.getAccRefCodes().addItem(accRefCode[i]);
			}
		}
		orderInterface.getchcClientCode().requestFocus();

	}

	/**
	 * Every key press resets the window manager timer. Enter closes the report only when it comes
	 * from a Table, and the order form is filled only if one is attached.
	 */
	public void keyPressed(KeyEvent event) {
		tradingCalls.app.windowManager.resetTimer();
		if (event.getKeyCode() == KeyEvent.VK_ENTER
				&& event.getSource() instanceof Table) {
			if (orderInterface != null) {
				fillOrderForm();
			}
			exit();
		}
	}

	public void keyTyped(KeyEvent event) {

	}

	public void keyReleased(KeyEvent event) {

	}

	/**
	 * Throws ClassCastException if a key is not a String.
	 */
	public int compare(Object o1, Object o2) {
		return ((String) o1).compareTo((String) o2);
	}

	/**
	 * Fills the order form and closes only on a double-click while an order form is attached;
	 * otherwise the click only resets the timer.
	 */
	public void mouseClicked(MouseEvent e) {
		tradingCalls.app.windowManager.resetTimer();
		if (e.getClickCount() == 2 && orderInterface != null) {
			fillOrderForm();
			exit();
		}
	}

	/**
	 * Every mouse event on the grid resets the window manager timer.
	 */
	public void mouseEntered(MouseEvent e) {
		tradingCalls.app.windowManager.resetTimer();
	}

	public void mouseExited(MouseEvent e) {
		tradingCalls.app.windowManager.resetTimer();
	}

	public void mousePressed(MouseEvent e) {
		tradingCalls.app.windowManager.resetTimer();
	}

	public void mouseReleased(MouseEvent e) {
		tradingCalls.app.windowManager.resetTimer();
	}

	public void textValueChanged(TextEvent e) {
		if (e.getSource() == this.txtGetByCode) {
			clientCodeChanged(e);
		} else if (e.getSource() == this.txtGetByName) {
			clientNameChanged(e);
		}
	}

	/**
	 * Scans from row 1, past the title row, and selects the first code that starts with the text,
	 * ignoring case. Empty text matches row 1. showReport must already exist.
	 */
	private void clientCodeChanged(TextEvent e) {
		int colNo = 0;

		String search = txtGetByCode.getText().trim();

		for (int i = 1; i < showReport.grid.getNumberOfRows(); i++) {
			if (showReport.grid.getCellValue(i, colNo).trim().toUpperCase()
					.startsWith(search.toUpperCase())) {
				showReport.grid.selectRow(i);
				showReport.grid.repaint();
				break;
			}
		}

	}

	/**
	 * Works like clientCodeChanged but matches against column 1.
	 */
	private void clientNameChanged(TextEvent e) {
		int colNo = 1;

		String search = txtGetByName.getText().trim();

		for (int i = 1; i < showReport.grid.getNumberOfRows(); i++) {
			if (showReport.grid.getCellValue(i, colNo).trim().toUpperCase()
					.startsWith(search.toUpperCase())) {
				showReport.grid.selectRow(i);
				showReport.grid.repaint();
				break;
			}
		}

	}

}
