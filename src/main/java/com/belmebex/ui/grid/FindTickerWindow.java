/*
 * Implements a modal AWT dialog that looks up tickers in a per-exchange security master and lets
 * the user mark rows and return their tickers as a comma-separated string. The grid is filled when
 * the dialog is built and rebuilt on each Go: findKeysGTE picks the master and gets a sorted key
 * iterator, findTickerArray copies up to maxRecord keys, and findTickerDetails turns them into
 * rows of symbol, company name, token, exchange and series. A master missing from
 * mpApplet.tradingCalls.secMasterMap is read from a local serialized file, or fetched from a URL
 * as Base64 text and then cached to that file. Clicking a row or pressing space on the grid
 * toggles a mark in column 0, and OK gathers the marked rows through getSelectedTickers before
 * disposing.
 */
package com.belmebex.ui.grid;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.mp2kmobile.ShowStatus;
import com.belmebex.tradeanywhere.security.Scrip;
import com.belmebex.tradeanywhere.security.SecurityMap;
import com.belmebex.util.dataurl.DataURL;
import jcifs.util.Base64;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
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
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.StringTokenizer;

/**
 * The dialog is its own listener for all buttons, the text field and the grid, so handlers tell
 * events apart by source or action command.
 */
public class FindTickerWindow extends Dialog implements
		SelectRow,
		ActionListener, KeyListener, Comparator,
		MouseListener, FocusListener {
	private String urlString;

	/**
	 * Result read by the caller after the dialog closes; it is null after Cancel or a window
	 * close.
	 */
	private String selectedRow = null;

	private TextField txtTicker;

	private Button btnGo, btnOk, btnCancel;

	private Panel topPanel, bottomPanel;

	private ShowStatus showStatus = null;

	/**
	 * Current grid; refreshReport replaces it with a new Table rather than clearing it.
	 */
	private Table grid = null;

	private String error;

	private String Exchg;

	private String userSets = null;

	public String SearchBy = null;

	private String searchSegment = null;

	private String searchString = null;

	private String preValidTick = null;

	/**
	 * Created only when neither userSet nor technicals is true; otherwise it stays null.
	 */
	public Hashtable tickerMap = null;

	/**
	 * Set by findKeysGTE from secMasterMap and read by findTickerDetails, so a search must pass
	 * through findKeysGTE first.
	 */
	private SecurityMap exchangeMaster = null;

	private MPApplet mpApplet = null;

	private String searchMode;

	public boolean isError = false, isSelected = false;

	/**
	 * exchgMasReLoaded is set when a master had to be loaded during the first fill, which makes
	 * intializeDlgBox rebuild the grid afterwards.
	 */
	private boolean userSet = false, technicals = false,
			exchgMasReLoaded = false;

	private boolean isOK = false;

	private Color dataBGColor = Color.white, dataFGColor = Color.black,
			titleBGColor = Color.white, titleFGColor = Color.black;

	private Image selectImage;

	private static final String CASH = "CASH", FUTURE = "FUTURE",
			OPTION = "OPTION";

	/**
	 * Also the grid's row count including the header, so at most maxRecord - 1 results are shown:
	 * with 20, rows 1 to 19.
	 */
	private int maxRecord = 20;
	
	/**
	 * Column 0 holds the selection mark; data columns 1 to 5 take the five values built by
	 * findTickerDetails in this order.
	 */
	private String[] columnTitle = { "Select", "Ticker", "CompanyName", "Token",
			"Exchange", "Series" };

	public FindTickerWindow(Frame parent, String urlSource, String Exchg,
			String searchString, boolean userSet, MPApplet mpApplet,
			String userSets, boolean technicals, String searchMode,
			boolean isOk, String searchSegment) {
		// The dialog is modal and builds its whole contents here, including the first search,
		// before any caller can show it.
		super(parent, "Find Ticker", true);
		this.mpApplet = mpApplet;
		this.userSet = userSet;
		this.technicals = technicals;
		this.searchMode = searchMode;
		this.searchString = searchString;
		this.userSets = userSets;
		this.searchSegment = searchSegment;
		this.Exchg = Exchg;
		showStatus = mpApplet.showStatus;
		urlString = urlSource;
		selectImage = mpApplet.img[mpApplet.selectItem];
		setLayout(new BorderLayout());
		intializeDlgBox(isOk);
	}

	/**
	 * Order matters: the table is created, and the first search run, before refreshReport is
	 * called. refreshReport therefore only runs once the missing master has been put into
	 * secMasterMap.
	 */
	private void intializeDlgBox(boolean isOk) {
		Color buttonBg = mpApplet.receiveParams.getTickerDialogButtonColors(
				"BackGround");
		Color buttonFg = mpApplet.receiveParams.getTickerDialogButtonColors(
				"ForeGround");
		topPanel = new Panel();
		topPanel.setLayout(new BorderLayout());
		Label lblTicker = new Label("Ticker");
		txtTicker = new TextField();
		txtTicker.addKeyListener(this);
		txtTicker.addActionListener(this);
		btnGo = new Button("Go");
		btnGo.addActionListener(this);
		btnGo.addKeyListener(this);
		btnGo.setBackground(buttonBg);
		btnGo.setForeground(buttonFg);
		Panel tmpPanel = new Panel();
		tmpPanel.setLayout(new GridLayout(1, 3));
		tmpPanel.add(new Label());
		tmpPanel.add(btnGo);
		tmpPanel.add(new Label());

		topPanel.add(lblTicker, BorderLayout.WEST);
		topPanel.add(txtTicker, BorderLayout.CENTER);
		topPanel.add(tmpPanel, BorderLayout.EAST);

		bottomPanel = new Panel();
		bottomPanel.setLayout(new GridLayout(1, 5));
		btnOk = new Button("OK");
		btnOk.addActionListener(this);
		btnOk.addKeyListener(this);
		btnOk.setBackground(buttonBg);
		btnOk.setForeground(buttonFg);
		btnCancel = new Button("Cancel");
		btnCancel.addActionListener(this);
		btnCancel.addKeyListener(this);
		btnCancel.setBackground(buttonBg);
		btnCancel.setForeground(buttonFg);
		bottomPanel.add(new Label());
		bottomPanel.add(btnOk);
		bottomPanel.add(new Label());
		bottomPanel.add(btnCancel);
		bottomPanel.add(new Label());
		// Closing the window only disposes, leaving selectedRow as it was, which is null unless OK
		// set it.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent wE) {
				dispose();
			}
		});
		setSize(450, 220);
		setOkFind(isOk);
		setModal(true);
		setResizable(false);
		if (userSet || technicals) {
		} else {
			tickerMap = new Hashtable();
		}
		// The table is added first so that it sits at component index 0, which refreshReport reads
		// with getComponent(0).
		add(createTable(), BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.SOUTH);
		add(topPanel, BorderLayout.NORTH);
		if (exchgMasReLoaded) {
			refreshReport(searchMode, searchString, Exchg, searchSegment);
		}
	}

	/**
	 * Builds the first grid and fills it from the constructor's search arguments. Any exception,
	 * including a null result from findTickerDetails, is swallowed, leaving just the header row or
	 * a partly filled grid.
	 */
	private Table createTable() {
		int row = 1, col = 0;
		Table grid = null;
		try {
			grid = new Table(maxRecord, columnTitle.length);
			grid.setFocusable(true);
			this.grid = grid;
			grid.addKeyListener(this);
			grid.addMouseListener(this);
			grid.addFocusListener(this);
			grid.setNumberOfFrozenRows(1);
			grid.setNumberOfFrozenColumns(0);
			grid.setColMoving(false);
			grid.setRowMoving(false);
			grid.autoSizeRow(0);
			grid.setSpecificColors(titleFGColor, titleBGColor, dataFGColor,
					dataBGColor);
			grid.setSelectedRowColor(mpApplet.receiveParams
					.getGridColor("SelectedRowBG"), mpApplet.receiveParams
					.getGridColor("SelectedRowFG"));
			grid.setwindowBgColor(mpApplet.receiveParams.gridWndBgColor);
			grid.setGridLineColors(Color.black, Color.black);
			grid.setVerticalGridLineColor(mpApplet.receiveParams
					.getMarketDepthColors("VerticalGridColor"));
			grid.setVerticalGridLineColor(Color.black);
			grid.setFont(mpApplet.receiveParams.marketWatchFonts);
			grid.setHorizGridLines(true);
			grid.setVerticalGridLines(true);
			for (col = 0; col < columnTitle.length; col++) {
				grid.setCellValue(0, col, columnTitle[col]);
			}
			String scripData[][] = findTickerDetails(searchMode, searchString,
					Exchg, searchSegment);
			if (searchString != null) {
				txtTicker.setText(searchString);
			}
			int j = 0;
			int i = 0;
			String tmp = null;
			while (row < maxRecord) {
				col = 1;
				// An all-null first row means no master or no matching keys, so only the header is
				// shown.
				if (scripData[0] == null) {
					return grid;
				}
				// Data row j goes to grid row j + 1, columns 1 to 5. Null or blank values become
				// empty strings, so rows skipped in findTickerDetails still appear as blank rows.
				for (i = 0; i < scripData[0].length; i++) {
					tmp = scripData[j][i];
					if (tmp == null || tmp.trim().length() == 0) {
						tmp = "";
					}
					grid.setCellValue(row, col, tmp);
					col++;
				}
				grid.setRowAlignment(row, Table.CENTER);
				j++;
				row++;
				if (j >= scripData.length) {
					return grid;
				}
			}
		} catch (Exception e) {
		}
		return grid;
	}

	/**
	 * Replaces the grid with a freshly built table for the given search, keeping the same styling
	 * and listeners as createTable. It re-adds the table in the centre even when the search yields
	 * nothing or fails.
	 */
	public void refreshReport(String searchMode, String searchSt,
			String exchange, String segment) {
		int row = 1;
		int col = 0;
		Table oldTable = null;
		try {
			if (grid != null) {
				oldTable = (Table) getComponent(0);
				remove(grid);
			}
			grid = null;
			// The component fetched above is discarded; a new Table takes its place and the field
			// points to it.
			oldTable = new Table(maxRecord, columnTitle.length);
			grid = oldTable;
			oldTable.addKeyListener(this);
			oldTable.addMouseListener(this);
			oldTable.addFocusListener(this);
			oldTable.setNumberOfFrozenRows(1);
			oldTable.setNumberOfFrozenColumns(0);
			oldTable.setColMoving(false);
			oldTable.setRowMoving(false);
			oldTable.autoSizeRow(0);
			oldTable.setSpecificColors(titleFGColor, titleBGColor, dataFGColor,
					dataBGColor);
			oldTable.setSelectedRowColor(mpApplet.receiveParams
					.getGridColor("SelectedRowBG"), mpApplet.receiveParams
					.getGridColor("SelectedRowFG"));
			oldTable.setwindowBgColor(mpApplet.receiveParams.gridWndBgColor);
			oldTable.setGridLineColors(Color.black, Color.black);
			oldTable.setVerticalGridLineColor(mpApplet.receiveParams
					.getMarketDepthColors("VerticalGridColor"));
			oldTable.setVerticalGridLineColor(Color.black);
			oldTable.setFont(mpApplet.receiveParams.marketWatchFonts);
			oldTable.setHorizGridLines(true);
			oldTable.setVerticalGridLines(true);
			for (col = 0; col < columnTitle.length; col++) {
				oldTable.setCellValue(0, col, columnTitle[col]);
			}
			String scripData[][] = findTickerDetails(searchMode, searchSt,
					exchange, segment);
			if (scripData == null) {
				add(grid, BorderLayout.CENTER);
				repaint();
				return;
			}
			String tmp = null;
			int j = 0;
			int i = 0;
			// Trace with 3 results: rows 1, 2 and 3 are filled, then j reaches 3 and the loop
			// breaks. With 20 results the row limit stops it after grid row 19.
			while (row < maxRecord) {
				col = 1;
				for (i = 0; i < scripData[0].length; i++) {
					tmp = scripData[j][i];
					if (tmp == null || tmp.trim().length() == 0) {
						tmp = "";
					}
					oldTable.setCellValue(row, col, tmp);
					col++;
				}
				oldTable.setRowAlignment(row, Table.CENTER);
				j++;
				row++;
				if (j >= scripData.length) {
					break;
				}
			}
			oldTable.autoSizeTable();
			grid.repaint();
			// Inserting at index 0 keeps the grid as the first child for the next refresh's
			// getComponent(0).
			add(grid, BorderLayout.CENTER, 0);
			repaint();
			if (grid != null) {
				grid.requestFocus();
			}
		} catch (Exception e) {
			add(grid, BorderLayout.CENTER);
			repaint();
		}
	}

	/**
	 * Returns null when no key iterator is available; otherwise it returns a maxRecord-by-5 array
	 * whose row i matches key i. Keys with no matching Scrip leave their row all null.
	 */
	private String[][] findTickerDetails(String searchMode, String searchString,
			String exchange, String searchSegment) {
		String[][] scripInfo = new String[maxRecord][5];
		try {
			Scrip scripDetail = null;
			String scripList[] = null;
			Iterator iterator = null;
			if (maxRecord >= 0) {
				iterator = findKeysGTE(searchMode, searchString, exchange,
						searchSegment);
			}
			if (iterator == null) {
				return null;
			}
			scripList = findTickerArray(iterator, maxRecord);
			if (exchangeMaster != null && scripList != null) {
				String symbol = null;
				for (int i = 0; i < scripList.length; i++) {
					// Null entries appear only after the last key, since findTickerArray fills the
					// array from the front.
					if (scripList[i] == null
							|| scripList[i].trim().length() == 0) {
						continue;
					}
					symbol = null;
					// In ScripID mode the keys are symbols and are used directly, but only when
					// they start with the upper-cased search text. ScripCode keys are tokens and
					// ScripName keys are descriptions, each mapped back to a symbol through the
					// master.
					if (searchMode != null
							&& searchMode.trim().equalsIgnoreCase("ScripID")
							&& scripList[i].trim().startsWith(
									searchString.toUpperCase())) {
						symbol = scripList[i];
					} else if (searchMode != null
							&& searchMode.trim().equalsIgnoreCase("ScripCode")) {
						symbol = exchangeMaster.getSymbolFromToken(scripList[i]);
					} else if (searchMode != null
							&& searchMode.trim().equalsIgnoreCase("ScripName")) {
						symbol = exchangeMaster.getSymbolFromDesc(scripList[i]);
					}
					scripDetail = exchangeMaster.getScrip(symbol);
					if (scripDetail == null) {
						continue;
					}
					int j = 0;
					scripInfo[i][j++] = scripDetail.getSymbol();
					scripInfo[i][j++] = scripDetail.getCompanyName();
					scripInfo[i][j++] = scripDetail.getToken();
					scripInfo[i][j++] = exchange;
					scripInfo[i][j] = scripDetail.getIT();
				}
			} else {
				return scripInfo;
			}
		} catch (Exception e) {
		}
		return scripInfo;
	}

	/**
	 * Copies at most totalRec keys from the iterator into a new array and returns null when there
	 * are none. Remaining slots stay null when fewer keys exist.
	 */
	private String[] findTickerArray(Iterator iterator, int totalRec) {
		if (iterator == null) {
			return null;
		}
		String[] arrayString = new String[totalRec];
		int count = 0, noOfScrip = 0;
		while (totalRec >= 0 && iterator.hasNext()) {
			String Exchgs = (String) iterator.next();
			if (count >= arrayString.length) {
				break;
			} else {
				arrayString[count] = Exchgs;
				count++;
				noOfScrip++;
			}
		}
		if (noOfScrip > 0) {
			return arrayString;
		} else {
			return null;
		}
	}

	/**
	 * Chooses the master key and returns an iterator over the keys at or after the search text in
	 * the index that matches searchMode. It returns null when no master map exists at all.
	 */
	private Iterator findKeysGTE(String searchMode, String searchString,
			String exch, String searchSegment) {
		String exchange = exch;
		// Non-cash NSE segments are kept in the "FO" prefixed master
		if (exchange.trim().equalsIgnoreCase("NSE")
				&& !searchSegment.trim().equalsIgnoreCase(CASH)) {
			// Example: exchange "NSE" with segment "FUTURE" looks up the key "FONSE"; with segment
			// "CASH" it stays "NSE".
			exchange = "FO" + exch;
		}
		if (mpApplet.tradingCalls.secMasterMap == null) {
			// The login message is shown only when no user name is set, feeds authentication is on
			// and there is no trading session.
			if (!(mpApplet.receiveParams.userName == null || mpApplet.receiveParams.userName
					.equals(""))) {
			} else if (mpApplet.receiveParams.feedsAuthentication) {
				if (mpApplet.tradingCalls.getSessionID() == null) {
					showStatus.setMessage("You are not logged in Trading .....");
				}
			}
			return null;
		} else {
			exchangeMaster = (SecurityMap) mpApplet.tradingCalls.secMasterMap
					.get(exchange.toUpperCase().trim());
		}
		if (exchangeMaster == null) {
			// The loaded master goes into secMasterMap, not into exchangeMaster, so only a later
			// call sees it.
			loadExchangeMaster(exchange.toUpperCase().trim());
			exchgMasReLoaded = true;
		}
		SortedMap tailMap = null;
		if (searchMode != null && searchMode.trim().equalsIgnoreCase("ScripID")) {
			tailMap = exchangeMaster.lookup(searchString);
		} else if (searchMode != null
				&& searchMode.trim().equalsIgnoreCase("ScripCode")) {
			tailMap = exchangeMaster.lookupByToken(searchString);
		} else if (searchMode != null
				&& searchMode.trim().equalsIgnoreCase("ScripName")) {
			tailMap = exchangeMaster.lookupByDesc(searchString);
		}
		return (tailMap.keySet()).iterator();
	}

	/**
	 * Reads the master for loadMaster from broadcastFilePath/securityMaster.<key> when that file
	 * exists. Otherwise it downloads it, deserializes it and writes it to that file for next time.
	 * Any exception is swallowed and nothing is stored.
	 */
	private void loadExchangeMaster(String loadMaster) {
		SecurityMap sMap = null;
		try {
			File file = new File(mpApplet.broadcastFilePath);
			if (!file.exists()) {
				mpApplet.makeFolder(mpApplet.broadcastFilePath);
			}
			String fileSeparator = System.getProperty("file.separator");
			String tName = mpApplet.broadcastFilePath + fileSeparator
					+ "securityMaster." + loadMaster;
			FileOutputStream fileOutput = null;
			ObjectOutputStream objectOutput;
			ObjectInputStream objectInput;
			File outFile = new File(tName);
			if (outFile.exists()) {
				FileInputStream fileInput = new FileInputStream(tName);
				objectInput = new ObjectInputStream(fileInput);
				Object obj = objectInput.readObject();
				if (obj instanceof SecurityMap) {
					sMap = (SecurityMap) obj;
				}
			} else {
				String userId = mpApplet.tradingCalls.loginId;
				// The request carries the trading login id and the exchange key as query
				// parameters; the reply body is Base64 text of a serialized SecurityMap.
				DataURL dataURL = new DataURL(
						mpApplet.receiveParams.getSecurityInfoURL + "?"
								+ "UserID=" + userId + "&Exchange=" + loadMaster,
						null);
				if (!dataURL.executeURL()) {
					// A failed request returns before the map is touched, so the next search tries
					// the download again.
					return;
				} else {
					String dataString = dataURL.GetValues();
					byte[] buffer = Base64.decode(dataString);
					ByteArrayInputStream byteArray = new ByteArrayInputStream(
							buffer);
					objectInput = new ObjectInputStream(byteArray);
					Object obj = objectInput.readObject();
					if (obj instanceof SecurityMap) {
						sMap = (SecurityMap) obj;
					}
					fileOutput = new FileOutputStream(new File(tName));
					try {
						objectOutput = new ObjectOutputStream(fileOutput);
						objectOutput.writeObject(sMap);
						objectOutput.flush();
					} finally {
						fileOutput.close();
					}
				}
			}
			// The result is stored even when the deserialized object was not a SecurityMap, in
			// which case sMap is null.
			mpApplet.tradingCalls.secMasterMap.put(loadMaster, sMap);
		} catch (Exception e) {
		}
	}

	public String getSelectedRow() {
		return selectedRow;
	}

	public String getErrorString() {
		return error;
	}

	public void setOkFind(boolean isOk) {
		isOK = isOk;
	}

	/**
	 * Every action resets the window manager's timer first. Commands are matched
	 * case-insensitively, which lets keyPressed send "Ok" and "Cancel".
	 */
	public void actionPerformed(ActionEvent aE) {
		if (mpApplet != null) {
			mpApplet.windowManager.resetTimer();
		}
		if (aE.getActionCommand().equalsIgnoreCase("CANCEL")) {
			selectedRow = null;
			dispose();
		}
		if (aE.getActionCommand().equalsIgnoreCase("OK")) {
			selectedRow = getSelectedTickers();
			dispose();
		}
		if (aE.getActionCommand().equalsIgnoreCase("Go")) {
			refreshReport(searchMode, txtTicker.getText().trim(), Exchg,
					searchSegment);
		}
	}

	public void selectedItemsinList() {
	}

	/**
	 * Joins the column 1 ticker of each row marked in column 0, for example "X,Y" for two marked
	 * rows. With none marked it falls back to the highlighted row's ticker, and returns an empty
	 * string if there is none.
	 */
	public String getSelectedTickers() {
		if (grid == null) {
			return "";
		}
		int totalRow = grid.numberOfRows;
		String returnStr = "";
		for (int i = 1; i < totalRow; i++) {
			String tmp = grid.getCellValue(i, 0);
			if (tmp != null && tmp.trim().length() > 0) {
				tmp = grid.getCellValue(i, 1);
				returnStr += tmp + ",";
			}
		}
		if (returnStr.length() == 0) {
			int selectedRow = grid.getSelectedRow();
			String tmp = null;
			if (selectedRow != -1) {
				tmp = grid.getCellValue(selectedRow, 1);
			}
			if (tmp != null && tmp.trim().length() > 0) {
				returnStr = tmp;
			}
		}
		// For FUTURE, a comma-containing search string is merged in front. For example, "A,B" with
		// marks "B,C," becomes "A,B,B,C,", then "A,B,C," after de-duplication, then "A,B,C".
		if (searchSegment.equalsIgnoreCase(FUTURE)) {
			if (searchString != null && searchString.trim().length() > 0
					&& searchString.indexOf(",") != -1) {
				returnStr = removeDupTickers(searchString + "," + returnStr);
			}
		}
		// Strips the single trailing comma left by the join loop and by removeDupTickers.
		if (returnStr.trim().length() > 0
				&& returnStr.trim().endsWith(",")) {
			returnStr = returnStr.substring(0, returnStr.length() - 1);
		}
		return returnStr;
	}

	/**
	 * Keeps the first occurrence of each trimmed token in input order and leaves a trailing comma:
	 * "A, B,A" gives "A,B,".
	 */
	private String removeDupTickers(String tickerStr) {
		String token = null;
		String returnString = "";
		HashMap tmpMap = new HashMap();
		StringTokenizer st = new StringTokenizer(tickerStr, ",");
		while (st.hasMoreTokens()) {
			token = st.nextToken().trim();
			if (!tmpMap.containsKey(token)) {
				tmpMap.put(token, token);
				returnString += token + ",";
			}
		}
		return returnString;
	}

	public void keyPressed(KeyEvent kE) {
		if (mpApplet != null) {
			mpApplet.windowManager.resetTimer();
		}
		// Space on the grid toggles the highlighted row's mark, just as a mouse click does.
		if (kE.getKeyCode() == KeyEvent.VK_SPACE
				&& kE.getSource() == grid) {
			int row = grid.getSelectedRow();
			String tmp = grid.getCellValue(row, 0);
			if (tmp != null && tmp.trim().length() > 0) {
				grid.setCellValue(row, 0, "");
			} else {
				grid.setCellValue(row, 0, selectImage);
			}
			grid.repaint();
		} else if (kE.getKeyCode() == KeyEvent.VK_ENTER) {
			if (kE.getSource() == btnCancel) {
				actionPerformed(new ActionEvent(kE.getSource(),
						ActionEvent.ACTION_PERFORMED, "Cancel"));
			} else if (!(kE.getSource() == btnGo || kE.getSource() == txtTicker)) {
				actionPerformed(new ActionEvent(kE.getSource(),
						ActionEvent.ACTION_PERFORMED, "Ok"));
			} else {
				actionPerformed(new ActionEvent(kE.getSource(),
						ActionEvent.ACTION_PERFORMED, "Go"));
			}
		} else if (kE.getKeyCode() == KeyEvent.VK_ESCAPE) {
			actionPerformed(new ActionEvent(kE.getSource(),
					ActionEvent.ACTION_PERFORMED, "Cancel"));
		}
	}

	public void keyTyped(KeyEvent kE) {
	}

	public void keyReleased(KeyEvent kE) {
	}

	public void focusGained(FocusEvent fE) {
	}

	public void focusLost(FocusEvent fE) {
	}

	/**
	 * A click toggles the mark on whichever row the grid reports as selected after the click.
	 */
	public void mouseClicked(MouseEvent mE) {
		if (mE.getSource() == grid) {
			int row = grid.getSelectedRow();
			String tmp = grid.getCellValue(row, 0);
			if (tmp != null && tmp.trim().length() > 0) {
				grid.setCellValue(row, 0, "");
			} else {
				grid.setCellValue(row, 0, selectImage);
			}
			grid.repaint();
		}
	}

	public void mousePressed(MouseEvent mE) {
	}

	public void mouseReleased(MouseEvent mE) {
	}

	public void mouseExited(MouseEvent mE) {
	}

	public void mouseEntered(MouseEvent mE) {
	}

	public String getTickerList() {
		return null;
	}

	public String getSearchBy() {
		return SearchBy.trim();
	}

	public boolean isSelected() {
		return isSelected;
	}

	public boolean isErrorOccured() {
		return isError;
	}

	public boolean isOkFind() {
		return isOK;
	}

	public String getExchangeName() {
		return Exchg;
	}

	/**
	 * Both fillList overloads do nothing and always return false.
	 */
	public boolean fillList(String urlString, int numberOfLines) {
		return false;
	}

	public boolean fillList(String urlString, int numberOfLines, int searchBy) {
		return false;
	}

	/**
	 * Orders objects by natural String order; a non-String argument throws ClassCastException.
	 */
	public int compare(Object o1, Object o2) {
		return ((String) o1).compareTo(((String) o2));
	}

	/**
	 * Lays children out on every paint because refreshReport swaps in a new grid and only calls
	 * repaint, so the new table would otherwise have no bounds.
	 */
	public void paint(Graphics g) {
		doLayout();
		super.paint(g);
	}
}
