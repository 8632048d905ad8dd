/*
 * A modal AWT dialog for finding a client through a server lookup URL and picking one from a grid.
 * The constructor builds the query from the starting text and fetches at once, and `fillList`
 * parses the '#'/'$' reply into row arrays. A single hit found before the dialog is shown is
 * selected at once, so the caller can check `isSelected()` and skip showing the dialog. Otherwise
 * the rows are copied into the one grid, where Find, Previous and Next send new queries. OK, a
 * double click or Enter read the chosen row back through the header lookup into the selected code,
 * name and account fields.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.ui.grid.Table;
import com.belmebex.util.dataurl.DataURL;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ClientSearch extends Dialog implements
		ActionListener, KeyListener,
		FocusListener, MouseListener {
	private String urlString, selectedRow = null;
	private TextField text;
	private List list;
	private Button select, cancel, find, next, previous, more;
	private String error;
	public boolean isError = false, isSelected = false;
	private Table grid = null;
	public String SearchBy = null;
	public Hashtable tickerMap = null;
	private TradeAnywhereTradingCalls tradingCalls = null;
	private Color dataBGColor = Color.white;
	private Color dataFGColor = Color.black;
	private Color titleBGColor = Color.white;
	private Color titleFGColor = Color.black;
	private String selectedClientCode = "", selectedClientName = "",
			selectedTAccount = "";
	private boolean isClientCodeSearch = true;
	private String searchMode = "ClientCode";
	public String detOfClient = null;
	private Frame parentFrame = null;
	private ClientDetails clientDetailsDialog = null;

	/**
	 * Full parsed rows keyed by the upper-cased first field, rebuilt on each reply that has
	 * matches; it keeps fields the grid does not show for `getClientDetails`.
	 */
	private HashMap<String, String[]> dataMap = null;

	/**
	 * `isClientCodeSearch` picks the SearchMode sent with every query: ClientCode when true,
	 * ClientName when false.
	 */
	public ClientSearch(TradeAnywhereTradingCalls tc, Frame parentFrame,
			String url, String searchString, boolean isClientCodeSearch) {
		super(parentFrame, "Client Code Search", true);
		this.tradingCalls = tc;
		this.parentFrame = parentFrame;

		this.urlString = url;
		this.isClientCodeSearch = isClientCodeSearch;

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				ClientSearch.this.dispose();
			}
		});

		setSize(500, 300);
		setModal(true);
		setResizable(true);

		createTable(null);
		grid = createTable(null);
		grid.setFocusable(true);

		Panel panel1 = new Panel(new BorderLayout());
		Panel panel2 = new Panel(new GridLayout(1, 5));

		setLayout(new BorderLayout());
		text = new TextField(50);
		text.addKeyListener(this);
		text.setText(searchString);
		select = new Button("OK");
		cancel = new Button("Cancel");
		find = new Button("Find");
		previous = new Button("Previous");
		next = new Button("Next");
		more = new Button("More");
		select.setBackground(tc.receiveParams
				.getTradingReportColor("ButtonBG"));
		select.setForeground(tc.receiveParams
				.getTradingReportColor("ButtonFG"));
		cancel.setBackground(tc.receiveParams
				.getTradingReportColor("ButtonBG"));
		cancel.setForeground(tc.receiveParams
				.getTradingReportColor("ButtonFG"));
		find.setBackground(tc.receiveParams.getTradingReportColor("ButtonBG"));
		find.setForeground(tc.receiveParams.getTradingReportColor("ButtonFG"));
		previous.setBackground(tc.receiveParams
				.getTradingReportColor("ButtonBG"));
		previous.setForeground(tc.receiveParams
				.getTradingReportColor("ButtonFG"));
		next.setBackground(tc.receiveParams.getTradingReportColor("ButtonBG"));
		next.setForeground(tc.receiveParams.getTradingReportColor("ButtonFG"));
		more.setBackground(tc.receiveParams.getTradingReportColor("ButtonBG"));
		more.setForeground(tc.receiveParams.getTradingReportColor("ButtonFG"));

		select.addActionListener(this);
		find.addActionListener(this);
		cancel.addActionListener(this);
		next.addActionListener(this);
		previous.addActionListener(this);
		select.addKeyListener(this);
		find.addKeyListener(this);
		cancel.addKeyListener(this);
		next.addKeyListener(this);
		previous.addKeyListener(this);
		more.addActionListener(this);
		more.addKeyListener(this);

		panel1.add(text, BorderLayout.CENTER);
		panel2.add(select);
		panel2.add(cancel);
		panel2.add(find);
		panel2.add(previous);
		panel2.add(next);
		panel2.add(more);

		add(panel1, BorderLayout.NORTH);
		add(grid, BorderLayout.CENTER);
		add(panel2, BorderLayout.SOUTH);

		grid.Refresh = true;
		grid.repaint();
		grid.addMouseListener(this);
		grid.addKeyListener(this);
		grid.requestFocus();

		// Derived before the query is built, so the first fetch and later Find/Previous/Next
		// requests all send the same mode.
		searchMode = (this.isClientCodeSearch) ? "ClientCode" : "ClientName";

		// A null or empty start string becomes an empty SearchString parameter rather than the
		// text "null".
		if ((null != searchString) && (searchString.length() > 0)) {
			searchString = URLEncoder.encode(searchString);
		} else {
			searchString = "";
		}

		searchString = tc.receiveParams.searchClientURL
				+ "?SearchString="
				+ searchString
				+ "&OriginalString=&SearchMode="
				+ searchMode
				+ "&MaxRows=10"
				+ "&requestedBy="
				+ tc.ClientCode + "&Direction=N";

		// The dialog is not yet showing here, so `fillList` returns the rows only when there is
		// exactly one match; for zero or several matches it returns null and the grid (or status
		// line) shows the result instead.
		ArrayList results;
		if (((results = fillList(searchString, 10)) != null)
				&& results.size() == 1) {
			String row[] = (String[]) results.get(0);

			if (row.length < 2)
				return;

			selectedClientCode = row[0];
			selectedClientName = row[1];
			selectedTAccount = row[2];
			isSelected = true;
		}
	}// Constructor

	public boolean fillList(String url, int numberOfLines, int searchBy) {
		return false;
	}

	// Method to fill the list; returns the rows only for a single match
	// while the dialog is not yet showing, otherwise fills the grid
	public ArrayList fillList(String url, int numberOfLines) {
		ArrayList tickers = null;
		try {
			DataURL dataurl = new DataURL(url, null);
			dataurl.setDisplayInterface(tradingCalls.app);
			if (dataurl.executeURL() == false) {
				tradingCalls.app.showStatus("No Results found for this search");
			} else {
				String Temp = dataurl.GetValues();
				if (!(Temp.equalsIgnoreCase("No Matching Clients"))) {
					// Records are split on '#' and fields on '$', e.g.
					// "A1$Smith$T1$D1#B2$Jones$T2$D2" gives two rows.
					StringTokenizer stok1 = new StringTokenizer(Temp, "#");
					tickers = new ArrayList();
					dataMap = new HashMap<String, String[]>();
					String[] tempStr = null;
					while (stok1.hasMoreTokens()) {
						// Each record gets a fresh 8-slot array; slots with no field stay null.
						tempStr = new String[8];
						String line = stok1.nextToken();
						StringTokenizer stok2 = new StringTokenizer(line, "$");
						int i = 0;

						String temp = null, dataKey = null;
						while (stok2.hasMoreTokens()) {
							temp = stok2.nextToken();

							// The first field of a record is its map key, so a repeated key keeps
							// only the last row in `dataMap`.
							if (i == 0)
								dataKey = temp;

							// StringTokenizer skips empty tokens between adjacent '$', so only
							// whitespace fields reach this; "A1$ $T1" stores {"A1","NA","T1",...}.
							if (temp == null
									|| temp.trim().equalsIgnoreCase("")) {
								tempStr[i] = "NA";
								i++;

								continue;
							}

							tempStr[i] = temp;
							i++;
						}

						tickers.add(tempStr);

						dataMap.put(dataKey.toUpperCase(), tempStr);

					}
					tickers.trimToSize();
				} else {
					tradingCalls.app.showStatus("No matching clients found");
					return null;
				}
			}
			if (tickers == null)
				return null;
			// A single match while the dialog is hidden is handed back to the constructor
			// unrendered; once visible, even one match is drawn in the grid.
			if (tickers.size() == 1 && isShowing() == false)
				return tickers;
			// A fresh table is built and its size and content copied into the existing `grid`, so
			// the component already placed in the layout and its listeners stay the same.
			Table t = createTable(tickers);
			grid.setNumberOfColumns(t.getNumberOfColumns());
			grid.setNumberOfRows(t.getNumberOfRows());
			grid.replaceContent(t.getContent());
			grid.autoSizeTable();
			grid.Refresh = true;
			grid.repaint();
			grid.requestFocus();
			return null;
		}// try
		catch (Exception e) {
		}
		return null;
	}// fillList

	public String getSelectedRow() {
		return selectedRow;
	}

	public String getErrorString() {
		return error;
	}

	public void actionPerformed(ActionEvent e) {
		tradingCalls.resetTimer();
		// Commands are compared ignoring case, so the synthesized "Ok" from the key handler
		// matches the "OK" button label.
		if (e.getActionCommand().equalsIgnoreCase("cancel")) {
			this.setVisible(false);
			isSelected = false;
			dispose();
		} else if (e.getActionCommand().equalsIgnoreCase("ok")) {
			// Direction 1 reads the current grid row; the call also stores that row's code, name
			// and trading account in the selected fields.
			String cc = getClientCode(1);
			if (cc != null && cc.trim().length() != 0) {
				tradingCalls.activeClientCode = getClientCode(1);
				isSelected = true;
			} else {
				isSelected = false;
			}
			dispose();
		} else if (e.getActionCommand().equalsIgnoreCase("find")) {
			// A blank field sends no request, leaving the grid as it was.
			String temp = text.getText().trim();

			if (temp != null && temp.length() > 0) {
				temp = URLEncoder.encode(temp);
				temp = tradingCalls.receiveParams.searchClientURL
						+ "?SearchString=" + temp + "&OriginalString="
						+ "&SearchMode=" + searchMode + "&MaxRows=10"
						+ "&requestedBy=" + tradingCalls.ClientCode
						+ "&Direction=N";

				fillList(temp, 10);
			}
		} else if (e.getActionCommand().equalsIgnoreCase("previous")) {
			// Direction 0 takes the first data row; its client code is sent as OriginalString with
			// Direction=P to page backwards from it.
			String temp = getClientCode(0);
			String searchTerm = URLEncoder.encode(text.getText());
			temp = URLEncoder.encode(temp);
			temp = tradingCalls.receiveParams.searchClientURL
					+ "?SearchString=" + searchTerm + "&maxRows=10"
					+ "&OriginalString=" + temp + "&SearchMode=" + searchMode
					+ "&MaxRows=10" + "&requestedBy=" + tradingCalls.ClientCode
					+ "&Direction=P";
			fillList(temp, 10);
		} else if (e.getActionCommand().equalsIgnoreCase("next")) {
			// Direction -1 takes the last grid row, whose code anchors the next page with
			// Direction=N.
			String temp = getClientCode(-1);
			String searchTerm = URLEncoder.encode(text.getText());
			temp = URLEncoder.encode(temp);
			temp = tradingCalls.receiveParams.searchClientURL
					+ "?SearchString=" + searchTerm + "&maxRows=10"
					+ "&OriginalString=" + temp + "&SearchMode=" + searchMode
					+ "&MaxRows=10" + "&requestedBy=" + tradingCalls.ClientCode
					+ "&Direction=N";
			fillList(temp, 10);
		} else if (e.getActionCommand().equalsIgnoreCase("More")) {
			// Stored in a public field before the details dialog is built with this dialog passed
			// in.
			detOfClient = getCellValueByColumnName("ClientCode",
					grid.getCurrentRow());

			clientDetailsDialog = new ClientDetails(tradingCalls, parentFrame,
					this);

			clientDetailsDialog.setVisible(true);
		}
	}

	public void keyPressed(KeyEvent e) {
		tradingCalls.resetTimer();
		// Escape is tested before the grid and More branches, so it cancels from any component
		// that has this listener.
		if (e.getSource() == text && e.getKeyCode() == KeyEvent.VK_ENTER) {
			actionPerformed(new ActionEvent(text, ActionEvent.ACTION_FIRST,
					"Find"));
		} else if (e.getSource() == list && e.getKeyCode() == KeyEvent.VK_ENTER) {
			actionPerformed(new ActionEvent(text, ActionEvent.ACTION_FIRST,
					"Ok"));
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			actionPerformed(new ActionEvent(text, ActionEvent.ACTION_FIRST,
					"Cancel"));
		} else if (e.getSource() == grid && e.getKeyCode() == KeyEvent.VK_ENTER) {
			actionPerformed(new ActionEvent(text, ActionEvent.ACTION_FIRST,
					"Ok"));
		} else if (e.getSource() == more && e.getKeyCode() == KeyEvent.VK_ENTER) {
			actionPerformed(new ActionEvent(more, ActionEvent.ACTION_FIRST,
					"More"));
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public boolean isSelected() {
		return isSelected;
	}

	// direction 0: first data row, -1: last row, otherwise the current row
	private String getClientCode(int direction) {
		// Row 0 holds the titles, so direction 0 maps to row 1; with the default 11-row table,
		// direction -1 maps to row 10.
		if (null == grid)
			return "";
		int r = -1;
		if (direction == 0)
			r = 1;
		else if (direction == -1)
			r = grid.getNumberOfRows() - 1;
		else
			r = grid.getCurrentRow();

		String clCode = getCellValueByColumnName("ClientCode", r);
		String clName = getCellValueByColumnName("ClientName", r);

		String tAccount = getCellValueByColumnName("TradingAccount", r);

		// An empty code or the "No Matching Clients" marker yields "" and leaves the selected
		// fields unchanged.
		if (("".equals(clCode) || clCode == null)
				|| clCode.trim().equalsIgnoreCase("No Matching Clients")) {
			return "";
		} else {
			selectedClientCode = clCode;
			selectedClientName = clName;

			selectedTAccount = tAccount;

			return selectedClientCode;
		}
	}// getClientCode()

	public String getCellValueByColumnName(String column, int row) {
		if (grid == null)
			return null;
		// Columns are found by matching the title in row 0, trimmed and ignoring case; null comes
		// back when no title matches.
		for (int i = 0; i < grid.getNumberOfColumns(); i++) {
			if (grid.getCellValue(0, i).trim().equalsIgnoreCase(column.trim())) {
				return grid.getCellValue(row, i);
			}
		}
		return null;
	}

	private Table createTable(ArrayList tickers) {
		String[] columnTitle = { "ClientCode", "ClientName", "TradingAccount",
				"DPAccount" };
		// With no rows, 10 empty data rows are made, plus one title row, giving 11 rows in all.
		int numberOfRecords = (null == tickers) ? 10 : tickers.size();
		int numberOfColumns = columnTitle.length;
		Table t = null;
		t = new Table("ClientSearch", numberOfRecords + 1, numberOfColumns,
				tradingCalls.app);
		t.addKeyListener(this);
		t.addFocusListener(this);
		for (int i = 0; i < numberOfColumns; i++) {
			t.setCellValue(0, i, columnTitle[i].trim());
		}
		t.setRow3D(0, false);
		t.setNumberOfFrozenRows(1);
		t.setNumberOfFrozenColumns(0);
		t.setRowAlignment(0, Table.CENTER);
		t.autoSizeRow(0);
		t.setTitleRowColor(titleFGColor, titleBGColor);
		t.setSelectedRowColor(
				tradingCalls.app.receiveParams.getGridColor("SelectedRowBG"),
				tradingCalls.app.receiveParams.getGridColor("SelectedRowFG"));
		t.setwindowBgColor(tradingCalls.app.receiveParams.gridWndBgColor);
		t.setGridLineColors(
				tradingCalls.app.receiveParams
						.getMarketDepthColors("HorizontalGridColor"),
				tradingCalls.app.receiveParams
						.getMarketDepthColors("HorizontalGridColor"));
		t.setVerticalGridLineColor(tradingCalls.app.receiveParams
				.getMarketDepthColors("VericalGridColor"));
		t.setFont(tradingCalls.app.receiveParams.marketWatchFonts);
		t.autoSizeTable();

		if (tickers == null)
			return t;

		// Only the first four fields of each parsed row fill the grid; the rest stay reachable
		// through `dataMap`.
		for (int i = 0; i < tickers.size(); i++) {
			String[] tmp = (String[]) tickers.get(i);
			if (tmp != null) {
				for (int j = 0; j < numberOfColumns; j++) {
					t.setCellColor(i + 1, j, dataFGColor, dataBGColor);
					t.setCellValue(i + 1, j, tmp[j]);
				}
			}
		}
		return t;
	}

	public void focusGained(FocusEvent e) {
		// Each table built here has this class as its focus listener, so focus gained on any of
		// them is passed to the current `grid`.
		grid.requestFocus();
	}

	public void focusLost(FocusEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
		// A double click copies the current row's client code into the search field and records
		// its name and account as selected.
		if (e.getClickCount() == 2) {
			String tmp = getClientCode(1);
			text.setText(tmp);
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public String getSelectedClientCode() {
		return selectedClientCode;
	}

	public String getSelectedClientName() {
		return selectedClientName;
	}

	public String getSelectedTAccount() {
		return selectedTAccount;
	}

	public String[] getClientDetails() {
		// The client code in the current row, upper-cased, is the key into `dataMap`, matching how
		// `fillList` stored it.
		int curRow = grid.getCurrentRow();

		String tempvalue = "", clientKey = null;

		tempvalue = getCellValueByColumnName("ClientCode", curRow);

		clientKey = (tempvalue == null) ? "" : tempvalue.toUpperCase();
		
		if(dataMap != null && dataMap.containsKey(clientKey))
			return dataMap.get(clientKey);

		// Returned when no code is found or no reply has been parsed, so callers always get an
		// array, never null.
		return new String[] { "" };
	}
}// class ClientSearch
