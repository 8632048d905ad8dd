/*
 * Drives a market-watch table built on Table. Column 0 of each row holds a ticker, and that cell's
 * tag holds its exchange. Row 0 holds field names or formulas, and quote values reach the cells
 * through myApplet. The tickerList index maps "EXCHANGE.TICKER", or the bare ticker when UMCKeyOn
 * is set, to a row number. It has to be rebuilt with initHashTable after any insert, delete, move
 * or sort, because findTicker, searchTicker and the trigger methods look rows up through it. Menu
 * choices and keys pass through selectItem, hotKeyPressed and keyPressed. saveSettings serialises
 * the grid through getTickers, getColumns and createTriggerString, either to a local file or to a
 * server URL.
 */
package com.belmebex.ui.grid;

import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.broadcast.datafeed.QuotePacket;
import com.belmebex.mp2kmobile.ExchangeFeedsInterface;
import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.util.FontDialog;
import com.belmebex.util.MessageBox;
import com.belmebex.util.StringParser;
import com.belmebex.util.dataurl.DataURL;
import com.belmebex.util.jparser.JParser;
import com.belmebex.util.jparser.Value;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class Grid extends Table implements MenuInterface,
GridEventInterface,TableEventInterface,TriggerInterface,SelectColumnInterface,
GetTickerInterface{

	// Variable Declarations
	private boolean charting 			= true;	
	/**
	 * When true, setCellValue widens a data column as soon as a new value needs more room than the
	 * current width; columns never shrink through this path.
	 */
	private boolean autoSizeColumn 		= false;
	private boolean demoFlag 			= false;	
	/**
	 * Public flag raised around structural changes such as inserts, sorts and user-set loading,
	 * and lowered again when they finish.
	 */
	public boolean holdGridUpdate 		= false;
	/**
	 * When true, findTicker may add a row for an unknown non-spread derivative ticker; initGrid
	 * sets it from its derivatives argument and the append-mode menu item toggles it.
	 */
	public boolean appendTickerMode 	= false;

	//colors
	private Color upFg 					= Color.white;
	private Color upBg					= Color.blue;
	private Color dnFg 					= Color.white;
	private Color dnBg 					= Color.red;	
	private Color Bg					= Color.cyan;
	private Color Fg					= Color.black;

	//columns definition
	private String[] columnTitles  		= null;

	private String hostName 			= null;
	private String scripList 			= null;
	private String exchanges 			= "";
	/**
	 * Default exchange for rows whose tag is blank, and the key prefix in tickerList when UMCKeyOn
	 * is off.
	 */
	private String strExchangeName;
	private String selectRowUrl;
	private String saveSettingUrl;
	private String companyInfoUrl;
	private String companyInfoTarget 	= null;
	private String callMboMbpUrl;
	private String callMboMbpTarget 	= null; 
	private String strPortFolioName;
	
	/**
	 * Together with baseContract, decides whether findTicker may add rows for spread tickers; both
	 * are set by setSpreadMarketWatch.
	 */
	private boolean isSpreadFeed 		= false;

	private String baseContract 		= null;	

	private int nRows;	
	private int nCols;

	
	//images
	private Image Up 					= null;
	private Image Dn 					= null;
	private Image Same 					= null;
	/**
	 * Prefix of a formula column entry in a column list; initGrid matches it ignoring case, which
	 * lets it read back the "Formula:" spelling that getColumns writes.
	 */
	public static final String FORMULASTR 	   = "FORMULA:";

	//references to other objects
	public MPApplet myApplet 			= null;

	// Hashtable for grid index
	public Hashtable tickerList;

	// manages triggers...
	private Alerts alerts 				= null;

	private Random randomGenerator;

	//triggers contains all triggers indexed for this grid
	public Hashtable triggers 			= new Hashtable();
	/**
	 * Trigger whose dialog was last opened from this grid; an earlier dialog is disposed before a
	 * new one is opened, so at most one stays open.
	 */
	Trigger trig 						= null;

	/**
	 * Cleared after a successful server save.
	 */
	public boolean newGrid 				= true;
	public int panelNo 					= 0;
	public boolean flag;
	public String templateName 			= "";
	/**
	 * Set by row, column, font and alert edits; cleared only after a save that the save dialog
	 * confirms.
	 */
	public boolean isChanged 			= false;

	/**
	 * Characters typed so far for type-ahead ticker search; arrow keys, Enter and failed searches
	 * reset it.
	 */
	private String tickerSearchString 	= null;
	private SelectColumn sC 			= null;
	private GetTicker gT 				= null;
	private String strikePriceURL 		= null;

	public boolean previousTriggered 	= false;

	private Frame parentFrame 			= null;
	/**
	 * Static, so this label, and with it isGroupingRequired, is shared by every Grid in the
	 * process.
	 */
	private static String cellFormatLblName = "Enable Cell Format";
	private String stringType 			= "";
	/**
	 * Decides which of the two grid-line labels getMenuOptions offers; selectItem flips it each
	 * time the item is chosen.
	 */
	private boolean showGridLines 		= true;
	private String duplicateColumn 		= "";
	/**
	 * Set as a side effect of getColumns, then read and cleared by selectColumn.
	 */
	private boolean isAlreadyExists 	= false;
	/**
	 * Sorted "KEY=row" strings built by sortString and used when the type-ahead text is a single
	 * character.
	 */
	private String[] tickerArray 		= null;
	
	//stores unique tickers in  string search
	private Hashtable storeTicker 		= null;
	/**
	 * Event time of the last key that found a row; a key less than 300 ms later extends the search
	 * text instead of starting it over.
	 */
	private long currentTime 			= 0;
	
	/**
	 * Exchanges this grid fills quotes from. It starts with the grid's own exchange and grows with
	 * exchange-prefixed columns in UMCKeyOn mode. Keys are uppercased and trimmed, so repeated
	 * puts do not duplicate an entry.
	 */
	private HashMap exchangeList 		= null;
	/**
	 * Alert popups keyed by uppercased ticker; a popup is reused when the same trigger fires again
	 * and disposed when its trigger is removed or serialised.
	 */
	private HashMap<String,MessageBox> msgBoxMap = null;
	
	/**
	 * Exchanges whose prefix initGrid accepts on scrip entries; the constructor derives it from
	 * the configured exchange list.
	 */
	private String assignedExchangeList = null;

	// column menu options; the free slots are filled in getMenuOptions
	private String[] colOptions 		= {"Insert Column", "Delete Column", "Auto Size Column","Change Font", "Refresh Grid","Seperator", null, null, null};
	
	/** Constructor
	 */
	public Grid(String ExchangeName, int nRows, int nCols, MPApplet myApplet) {
		super(ExchangeName, nRows, nCols, myApplet);

		mWatchFlag = true;
		strExchangeName  = ExchangeName; 
		this.exchangeList = new HashMap();
		// The grid's own exchange goes in uppercased and trimmed, the same normalisation later
		// puts use, so re-adding it does not create a second entry.
		this.exchangeList.put(strExchangeName.toUpperCase().trim(), strExchangeName.toUpperCase().trim());
		this.nRows = nRows;
		this.nCols = nCols;
		this.myApplet = myApplet;
		String[] colList 	= null;

		// With no column list the constructor stops here and leaves alerts, msgBoxMap and
		// columnTitles null. Methods that dereference them, such as getUsedKeys and saveSettings,
		// rely on construction having gone past this point.
		if ((colList = myApplet.ExchangeFields.getColumnsList()) == null) {
			return;
		}

		alerts = new Alerts(this, myApplet.receiveParams.getTriggerImageFilesNames(), 
				myApplet.triggerImages, myApplet, colList);
		
		msgBoxMap = new HashMap<String,MessageBox>();

		columnTitles = myApplet.ExchangeFields.getColumnsList(ExchangeName);

		//set research url
		companyInfoUrl = myApplet.receiveParams.companyResearchURL;
		// The cursor style comes from a global parameter: a box cursor when it reads BOXCURSOR in
		// any case, first-cell highlighting otherwise.
		setTypeOfRowCursor(MPApplet.ParametersInfo.typeOfRowCursor.equalsIgnoreCase("BOXCURSOR") 
				? BOXCURSOR : FIRSTCELLHIGHLIGHTCURSOR);
		addGridEventListener(this);
		if(myApplet.receiveParams.isDefaultGridOnMWatch)
			showGridLines = false;
		
		// When the configured list contains one particular combined code, that code is stripped
		// out. A plain code is then appended unless its "^"-prefixed form is already present; in
		// every other case the list is used unchanged.
		if(myApplet.receiveParams.exchangeList.contains("FONSE")){
			this.assignedExchangeList = myApplet.receiveParams.exchangeList.replace("FONSE","");
			if(!assignedExchangeList.contains("^NSE"))
				this.assignedExchangeList = this.assignedExchangeList + "NSE";			
		}else{
			this.assignedExchangeList = myApplet.receiveParams.exchangeList;
		}
	}

	/** sets strike price url
	 */
	public void setStrikePriceURL(String url) {
		strikePriceURL = url;
	}

	/**
	 * Turns spread handling on or off; baseContract is the prefix a spread ticker must start with
	 * before findTicker will add a row for it.
	 */
	public void setSpreadMarketWatch(boolean on, String baseContract) {
		isSpreadFeed = on;
		this.baseContract = baseContract;
	}

	/**
	 * Returns false only when alerts exists and has no filter expressions; when alerts is null it
	 * returns true.
	 */
	public boolean hasFilter() {
		if ((alerts != null) && (alerts.filtersExpressions.size() <= 0)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true as soon as one expression with its filter flag set evaluates to a non-zero
	 * number, using a fresh JParser bound to UMC. A throwing expression is removed from
	 * filtersExpressions at index i and a status message names that index. The method then returns
	 * false, and later calls no longer see that expression.
	 */
	public boolean evaluateFilters(String UMC) {
		Expression exp = null;
		int i = 0;

		if (alerts == null) {
			return false;
		}		
		try {
			for (i = 0; i < alerts.filtersExpressions.size(); i++) {
				exp = (Expression) alerts.filtersExpressions.get(i);
				if (exp.filter) {
					JParser parser = new JParser(UMC,myApplet);	
					Value val = parser.evaluate(exp.expression);
					if (val.type == Value.ttNumber && val.numberValue != 0) {
						return true;
					}
				}
				exp = null;
			}
		}
		catch(Exception e) {
			alerts.filtersExpressions.remove(i);
			myApplet.showStatus.setMessage("Error in filter expression number : " + i);
		}
		return false;
	}

	/**
	 * True only when alerts exists and holds at least one trigger expression.
	 */
	public boolean hasTriggers() {
		if ((alerts != null) && (alerts.triggersExpressions.size() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Scans triggersExpressions for entries whose filter flag is clear and returns the first one
	 * that evaluates to a non-zero number. exp is nulled after each miss, so the result is null
	 * when nothing fires. A throwing expression is removed at its index, reported, and null is
	 * returned.
	 */
	public Expression evaluateTriggers(String UMC) {
		Expression exp = null;
		int i = 0;

		if (alerts == null) {
			return null;
		}
		try {
			for (i = 0; i < alerts.triggersExpressions.size(); i++) {
				exp = (Expression) alerts.triggersExpressions.get(i);
				if (!exp.filter) {
					JParser parser = new JParser(UMC,myApplet);
					Value val = parser.evaluate(exp.expression);
					if (val.type == Value.ttNumber && val.numberValue != 0) {
						return exp;
					}
				}
				exp = null;
			}
		}
		catch(Exception e) {
			alerts.triggersExpressions.remove(i);
			myApplet.showStatus.setMessage("Error in trigger number : " + i);
			return null;
		}
		return exp;
	}

	/** builds index so that contracts can be found in the grid without searching it repeatedly
	 */
	protected void initHashTable() {		
		
		// New tables replace the old ones instead of being cleared. The type-ahead memory in
		// storeTicker is reset together with the index.
		tickerList = new Hashtable();
		storeTicker = new Hashtable();
		
		String key =  null;
		// Row 0 is the header, so indexing starts at 1. Example: tag "ab" and cell " xy " give key
		// "AB.XY" with UMCKeyOn off and "XY" with it on; a blank tag falls back to
		// strExchangeName. When two rows produce the same key, the later row wins.
		for (int i = 1; i < numberOfRows; i++) {		
			key =  getCellTagValue(i,0).trim().toUpperCase();
			if(key.length() == 0)
				key = strExchangeName;
			
			if(myApplet.receiveParams.UMCKeyOn){
				key = new String(getCellValue(i, 0).trim().toUpperCase());
			}else{
				key = key + "."+ new String(getCellValue(i, 0).trim().toUpperCase());
			}	
			
			tickerList.put(key, new Integer(i));
		}
	}

	/**
	 * Brings the grid in line with a template in two passes. First it deletes every row whose key
	 * is missing from the template, then it inserts each template entry that has no row, each at
	 * row 1. In UMCKeyOn mode, deletion compares against the ticker-only keys in defaultValue;
	 * otherwise it compares against the "EXCHANGE.TICKER" keys. Entries are split at the first
	 * '.', so "AB.XY" is inserted as ticker "XY" on exchange "AB". isChanged is set whenever a row
	 * is added or removed.
	 */
	public void compareTickerList(Hashtable original, Hashtable defaultValue,Hashtable defaultValueWithExchang){
		Enumeration e = original.keys();
		while(e.hasMoreElements()) {
			String key = ((String)e.nextElement()).toUpperCase();
			if((!defaultValue.containsKey(key) && myApplet.receiveParams.UMCKeyOn) ||
			   (!defaultValueWithExchang.containsKey(key) && !myApplet.receiveParams.UMCKeyOn)){
				deleteRowFromTable((Integer)tickerList.get(key));
				isChanged = true;
			}
		}
		e = defaultValueWithExchang.keys();
		while(e.hasMoreElements()) {
			String key = ((String)e.nextElement()).toUpperCase();
			if((!tickerList.containsKey(key.substring(key.indexOf('.')+1,key.length()).toUpperCase()) && myApplet.receiveParams.UMCKeyOn) ||
			   (!tickerList.containsKey(key.toUpperCase()) && !myApplet.receiveParams.UMCKeyOn)){
				insertNewTicker(1,key.substring(0,key.indexOf('.')).toUpperCase(),key.substring(key.indexOf('.')+1,key.length()).toUpperCase());
				isChanged = true;
			}
		}
	}

	/**
	 * Fetches the template named templateName for the current user, trims the grid to the
	 * template's tickers through compareTickerList, then moves rows into template order and
	 * repaints. A failed request or a parse error returns before the grid is touched.
	 */
	public void restoreDefault(){
		String dataString  	   = null;
		Hashtable defaultIndex = new Hashtable();
		Hashtable defaultIndexWithExchang = new Hashtable();
		int i = 1;
		String data = null;
		StringTokenizer st = null;
		DataURL dataURL = null;
		try {
			dataURL = new DataURL(myApplet.receiveParams.retreiveTemplate.trim() +"?"
					+ "userId=" + myApplet.receiveParams.userName
					+ "&template_Name=" + URLEncoder.encode(templateName),null);
			if (!dataURL.executeURL()) {
				return;
			}
			dataString = dataURL.GetValues();
			// Only the text before the first '|' is the ticker list: "^"-separated
			// "EXCHANGE.TICKER" entries numbered from 1 in order. Example: "A.X^B.Y|..." gives
			// X→1, Y→2 in defaultIndex and A.X→1, B.Y→2 in the exchange-keyed table. A response
			// without '|' throws, and the catch ends the method.
			dataString = dataString.substring(0, dataString.indexOf('|'));
			st = new StringTokenizer(dataString, "^");
			while (st.hasMoreTokens()) {
				data = st.nextToken();
				defaultIndex.put(data.substring(data.indexOf('.')+1,data.length()).toUpperCase(), new Integer(i));
				defaultIndexWithExchang.put(data.toUpperCase(), new Integer(i));
				i++;
			}
		}
		catch(Exception e) { 
			return;
		}
		compareTickerList(tickerList,defaultIndex,defaultIndexWithExchang);
		String key = null;
		Enumeration e = null;
		// For each template position i, the keys are enumerated until one holding i is found. The
		// row currently under that key is then moved to position i when its index differs.
		for(i = 1; i <= defaultIndex.size();i++){
			key = null;
			e = null;
			if(myApplet.receiveParams.UMCKeyOn){
				e = defaultIndex.keys();
			} else if(!myApplet.receiveParams.UMCKeyOn){
				e = defaultIndexWithExchang.keys();
			}			
			while(e.hasMoreElements()) {
				key = ((String)e.nextElement()).toUpperCase();
				if(myApplet.receiveParams.UMCKeyOn){
					if(i == ((Integer)defaultIndex.get(key)).intValue()){
						break;	
					}
				}else{
					if(i == ((Integer)defaultIndexWithExchang.get(key)).intValue()){
						break;
					}
				}
			}
			if(myApplet.receiveParams.UMCKeyOn){
				if(defaultIndex.get(key)!= tickerList.get(key)){
					super.restoreDefaultMoveRow((Integer)tickerList.get(key),(Integer)defaultIndex.get(key));
				}
			}else{
				if(defaultIndexWithExchang.get(key)!= tickerList.get(key)){
					super.restoreDefaultMoveRow((Integer)tickerList.get(key),(Integer)defaultIndexWithExchang.get(key));
				}	
			}
		} 
		super.repaint();
	}
	
	public void setAppendTickerMode(boolean append){
		appendTickerMode = append;
	}

	/** intitialises the whole grid
	 */
	public void initGrid(String ScripList, String ColumnList, boolean derivatives) {
		
		// Fills the header and ticker column, builds the index, and then sets up columns 1 to
		// nCols-1 from ColumnList, or from columnTitles in order when ColumnList is null. It must
		// run before lookups, because tickerList is first created here through initHashTable.
		StringTokenizer scrips 	= null;
		StringTokenizer cols 	= null;
		String tmpString 		= null;
		String tmp 				= null;
		int columnWidth 		= -1;
		int tmpIndex 			= -1;
		String exch 			= strExchangeName;

		scrips = new StringTokenizer(ScripList, "^");
		if (ColumnList != null) {
			cols = new StringTokenizer(ColumnList, "^");	
		}

		setCellValue(0, 0, columnTitles[0]);
		setColAlignment(0, LEFT);
		int i;
		int pos;
		// At most nRows tickers are read. An entry "AB.XY" is split into tag "AB" and ticker "XY"
		// only when assignedExchangeList contains "AB"; otherwise the whole entry becomes the
		// ticker and the tag is the grid's exchange.
		for (i = 1; i <= nRows && scrips.hasMoreTokens(); i++) {
			tmpString = scrips.nextToken();
			// multiple exchange support
			if((pos = tmpString.indexOf(".")) != -1 && assignedExchangeList.contains(tmpString.substring(0, pos))){
				setCellTagValue(i,0,tmpString.substring(0, pos));
				tmpString = tmpString.substring(pos+1);
			}else{
				setCellTagValue(i,0,exch);
			}
			setCellValue(i, 0, tmpString);	
		}
		
		initHashTable();
		
		//add columns
		for (i = 1; i < nCols; i++) {
			
			if (ColumnList != null) {
				// One token is read per column, so ColumnList needs at least nCols-1 entries.
				tmpString = cols.nextToken().trim();
				
				// multiple exchange support
				if(tmpString.indexOf(".") != -1 && myApplet.receiveParams.UMCKeyOn){
					String ex = tmpString.substring(0,tmpString.indexOf("."));
					this.exchangeList.put(ex.trim().toUpperCase(), ex.trim().toUpperCase());
				}
				
				// Text after the first comma is the width, e.g. "PRICE,80" gives header "PRICE"
				// and width 80. When an entry has no width, columnWidth keeps the value set by an
				// earlier column; its starting value is -1.
				if ((tmpIndex = tmpString.indexOf(",")) != -1) {
					if ((tmp = tmpString.substring(tmpIndex + 1)) != null && tmp.trim().length() > 0) {
						columnWidth = Integer.parseInt(tmp.trim());
					}
					tmpString = tmpString.substring(0, tmpIndex);
				}

				// formula column
				if (tmpString.toUpperCase().startsWith(FORMULASTR)) {
					// "FORMULA:a+b;Sum" becomes formula "a+b" titled "Sum", and an empty title
					// becomes "No Title". Without a ';' the header reads "Error In Column". Any
					// width was already cut off above, so "FORMULA:a+b;Sum,60" gives the same
					// result with width 60.
					tmpString = tmpString.substring(FORMULASTR.length());
					int findex = tmpString.indexOf(";");
					if (findex == -1) {
						setCellValue(0, i, "Error In Column");
					}else {
						String formula = tmpString.substring(0,findex);
						String ftitle = tmpString.substring(findex+1);
						setCellFormula(0, i, formula,(ftitle.trim().length() > 0) ? ftitle : "No Title");
					}
				}
				else if (isIn(tmpString, columnTitles) != -1) {
					// A plain title is accepted when some columnTitles entry ends with it (see
					// isIn); otherwise the header shows "Error In Column".
					setCellValue(0, i, tmpString);
				}
				else {
					setCellValue(0, i, "Error In Column");
				}
				setColumnWidth(i, columnWidth);
			}
			else {
				setCellValue(0, i, columnTitles[i]);
			}
			setColumnColor(i, Fg, Bg);
			
			// column alignment by field type
			int type = myApplet.ExchangeFields.getFieldType(columnTitles[i]);
			// Alignment follows the field type of columnTitles[i]: numbers are right-aligned,
			// images centred, everything else left-aligned.
			if(type == ExchangeFeedsInterface.NUMBER){
				setColAlignment(i, RIGHT);
			}else if(type == ExchangeFeedsInterface.IMAGE){
				setColAlignment(i, CENTER);
			}else{
				setColAlignment(i, LEFT);
			}
			
			// Registers feed keys for this column against the rows already loaded.
			registerAdditionalKeysForColumn(i);
		}
		// A derivative chain freezes the configured number of columns; other grids freeze only the
		// ticker column. The header row is frozen in both cases.
		if(derivatives ){
			setNumberOfFrozenColumns(MPApplet.ParametersInfo.noOfFrozenColumnsInDRChain);
		}else{
			setNumberOfFrozenColumns(1);
		}
		setNumberOfFrozenRows(1);
		setRowAlignment(0,CENTER);
		setVisible(true);
		autoSizeTable();
		addMenuInterface(this);
		addTableEventInterface(this);
		// appendTickerMode follows the derivatives flag, so findTicker can grow a derivative grid
		// with new contracts.
		this.appendTickerMode = derivatives;
	}

	/** creates trigger based on parsed string
	 */
	public void createTriggerFromString(String triggerString) {
		// A string that does not parse is ignored. Otherwise the trigger gets its field list from
		// getTriggerFields and replaces any trigger stored under the same uppercased ticker.
		Trigger trig = Trigger.createTriggerFromString(this, triggerString);
		if (trig == null) {
			return;
		}

		if (triggers == null) {
			return;
		}

		trig.setTriggerFieldList(getTriggerFields());
		triggers.put(trig.ticker.toUpperCase(), trig);
	}

	/** creates alerts based on parsed string
	 */
	public void createAlertsFromString(String alertsString) {
		// Input is "#"-separated. A flag token ("1" selects filters, anything else selects
		// triggers) is followed by names that are paired by position with myApplet's master list.
		// For each master expression, one further token is consumed and compared with that
		// expression's name ignoring case; on a match the shared Expression object is appended to
		// this grid's list. Example: master triggers [A, B] and input "0#A#C" add A, because B is
		// compared with C. Needs alerts to be non-null.
		List targetList1 = null;
		List targetList2 = null;
		Expression exp = null;
		StringTokenizer st = new StringTokenizer(alertsString, "#");

		while (st.hasMoreTokens()) {
			if (st.nextToken().trim().equalsIgnoreCase("1")) {
				targetList1 = myApplet.filtersList;
				targetList2 = alerts.filtersExpressions;
			}
			else {
				targetList1 = myApplet.triggersList;
				targetList2 = alerts.triggersExpressions;
			}
			for (int i = 0; i < targetList1.size(); i++) {
				exp = (Expression) targetList1.get(i);
				if (st.hasMoreTokens() && exp.name.trim().equalsIgnoreCase(st.nextToken().trim())) {
					targetList2.add(exp);
				}
			}
		}
	}

	/** converts triggers to string
	 */
	public String createTriggerString() {
		// Joins each trigger's toString with a trailing "$", so two triggers give "t1$t2$" and
		// none gives "". Each trigger's alert popup is disposed along the way, so serialising also
		// closes open popups.
		Trigger trig;
		String tmp = "";

		if(triggers.isEmpty())
			return "";

		Enumeration e = triggers.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();   //UMC
			trig = (Trigger) triggers.get(key.toUpperCase());
			removeMsgBoxMap(trig);
			tmp += trig.toString();
			tmp += "$";
		}
		return tmp;
	}

	public void toggleDemoFlag(){
		demoFlag = !demoFlag;
	}
	/**
	 * Stored trimmed and uppercased; the constructor stores the name as given.
	 */
	public void setExchangeName(String exchangeName) {
		strExchangeName = exchangeName.trim().toUpperCase();
	}

	/** sets images for display changes
	 */
	public void setImages(Image up, Image down, Image same) {
		Up = up; 
		Dn = down; 
		Same = same;
	}

	/** sets foreground and background colors of grid
	 */
	public void setColors(Color upFg, Color upBg, Color dnFg, Color dnBg, Color Fg, Color Bg) {
		this.upFg = upFg;
		this.upBg = upBg;
		this.dnFg = dnFg;
		this.dnBg = dnBg;	
		this.Bg = Bg;
		this.Fg = Fg;
	}

	/** sets url used for selecting rows
	 */
	public void setSelectRowUrl(String selectRowUrl) {
		this.selectRowUrl = selectRowUrl;
	}

	public void setSaveSettingsURL(String saveSettingsUrl) {
		saveSettingUrl = saveSettingsUrl;
	}

	/** sets flag to auto size every column
	 */
	public void setAutoSizeColumn(boolean autoSizeColumn) {
		this.autoSizeColumn = autoSizeColumn;
	}

	/** obtains fields value from column based on header of the column
	 */
	public String getCellValue(int row, String Col) {
		// Maps the title to a columnTitles entry by suffix match, then returns the cell in the
		// first grid column whose header equals that entry. Returns "" when either lookup fails.
		// Example: row 3, title "PRICE", column 4 headed "PRICE" → the value of cell (3,4).
		int i = isIn(Col, columnTitles);

		if (i != -1) {
			int[] arr = getSelectedColumns(i);
			if (arr[0] != -1) {
				return getCellValue(row, arr[0]);
			}
		}
		return new String("");
	}

	/** returns array of columns selected
	 */
	public int[] getSelectedColumns(int Col) {		
		// Returns the indices of every column whose header equals columnTitles[Col], ignoring case
		// and surrounding spaces, followed by -1; the slots after the -1 stay 0. Example: headers
		// [T, P, Q, P] with title P give {1, 3, -1, 0}.
		int[] Cols = new int[numberOfColumns];
		int j = 0;
		String columnName = "";

		for (int i = 0; i < numberOfColumns; i++) {
			columnName = getCellValue(0, i).trim();
			if (columnName.equalsIgnoreCase(columnTitles[Col].trim())) {
				Cols[j++] = i;
			}
		}
		Cols[j] = -1;
		return Cols;
	}

	/** adds to grid
	 */
	private int addNewDerivativesRow(String ticker){
		// Adds a row for a new ticker "BASE~REST" when the grid already holds another contract of
		// the same base. The base is prefixed with strExchangeName and compared with the text
		// before '~' of each tickerList key, so only keys shaped "EXCHANGE.BASE~..." can match.
		// The new row is inserted at the matching row, pushing that contract down, and then the
		// index is rebuilt and the grid painted at once. Returns the row used, or -1.
		int i;
		if(( i = ticker.indexOf("~")) == -1){
			return -1;
		}
		
		if (this.tickerList == null) {
			return -1;
		}

		i = ticker.indexOf("~");
		String symbol = strExchangeName + "." + ticker.substring(0,i);
		Enumeration e;

		if ((e = this.tickerList.keys()) == null) {
			return -1;
		}
		String tmp;
		i=-1;
		while (e.hasMoreElements()) {
			tmp = (String) e.nextElement();
			if(tmp.indexOf("~") ==-1){
				continue;
			}

			if (symbol.trim().equalsIgnoreCase(tmp.substring(0,tmp.indexOf("~")).trim())){
				i = ((Integer) this.tickerList.get(tmp.trim().toUpperCase())).intValue();
				break;
			}
		}
		if(i==-1){
			return -1;
		}
		this.holdGridUpdate = true;
		InsertRowIntoTable(i, strExchangeName, ticker);
		this.holdGridUpdate = false;
		this.initHashTable();
		this.setDrawMode(true);
		this.paint(this.getGraphics());
		return i;
	}

	/**
	 * Returns the ticker's row from the index, or -1. On a miss, addNewDerivativesRow may add a
	 * row in two cases. One is a spread ticker on a spread grid, which must contain the delimiter
	 * and start with baseContract. The other is a plain ticker on a non-spread grid, when
	 * appendTickerMode is on and the caller passes derivatives.
	 */
	public int findTicker(String exchange, String Ticker, boolean derivatives) {
		Integer row = null;
		String delimit = FeedReceiver.getSpreadsDelimiter();
		String key = null;
		
		if(myApplet.receiveParams.UMCKeyOn){
			key = Ticker;
		}else{
			key = exchange.trim() +"."+Ticker;
		}
		
		if ((row = ((Integer)tickerList.get(key.trim().toUpperCase()))) == null) {
			if((Ticker.indexOf(delimit) != -1) && 
					isSpreadFeed && 
					(baseContract != null) && 
					Ticker.startsWith(baseContract)) {
				return addNewDerivativesRow(Ticker);
			}
			if(!isSpreadFeed && 
					(Ticker.indexOf(delimit) == -1) && 
					appendTickerMode &&
					derivatives){
				return addNewDerivativesRow(Ticker);
			}
			return -1;
		}
		return row.intValue();
	}

	/**
	 * Type-ahead lookup. With two or more characters, it returns the first index entry, in
	 * hashtable order, whose ticker part starts with the text. With one character, it walks the
	 * sorted tickerArray and returns the first prefix match not yet in storeTicker, recording it
	 * there, so pressing the same letter again moves on to the next match. Once every match has
	 * been returned, storeTicker is cleared and the search starts over from the first match.
	 * Returns -1 on no match or when tickerArray is null.
	 */
	private int searchTicker(String searchString) {
		Integer row = null;
		String key = null;
		String ticker = null;
		boolean instoreticker = false;
		searchString = searchString.trim().toUpperCase();
		
		if(searchString.length() > 1){
			Enumeration e = tickerList.keys();
			while (e.hasMoreElements()) {
				
				String tmp = (String) e.nextElement();
				if(myApplet.receiveParams.UMCKeyOn){
					ticker = tmp;
					key = tmp;
				}else{
					String exchange = tmp.substring(0,tmp.indexOf("."));
					ticker = tmp.substring(tmp.indexOf(".")+1);
					key = exchange.trim() +"."+ticker;
				}
				if ((ticker.toUpperCase().startsWith(searchString.toUpperCase())) && 
						(row = ((Integer)tickerList.get(key))) != null) {
					return row.intValue();
				}
			}
			return -1;
		}
	
		if(tickerArray != null){
			int i;
			for(i = 0;i < tickerArray.length;i++){
				// Entries come from Hashtable.toString and look like "KEY=row", so the key is the
				// text before '='; in non-UMCKeyOn mode the ticker part is the text after the
				// first '.'.
				String tmp = tickerArray[i].substring(0,tickerArray[i].indexOf("=")); 

				if(myApplet.receiveParams.UMCKeyOn){
					ticker = tmp;
					key = tmp;
				}else{
					String exchange = tmp.substring(0,tmp.indexOf("."));
					ticker = tmp.substring(tmp.indexOf(".")+1);
					key = exchange.trim() +"."+ticker;
				}				
				if(ticker.toUpperCase().startsWith(searchString.toUpperCase())){
					if ((row = ((Integer)tickerList.get(key))) != null){
						if(!storeTicker.containsKey(tmp.trim())){
							storeTicker.put(key, tickerList.get(key));
							return row.intValue();
						}else {
							instoreticker = true;
						}
					}
				}
			}
			if(i == tickerArray.length && instoreticker){
				instoreticker = false;
				storeTicker.clear();
				return searchTicker(searchString);
			}else
				return -1;
		}else
			return -1;
	}

	/**
	 * Opens the column chooser for position Col, or refreshes and raises the chooser already
	 * showing; the choice arrives later in selectColumn. The current column list is passed in, and
	 * building it through getColumns sets isAlreadyExists. A non-null formula and columnName are
	 * passed through so the chooser starts from that formula column.
	 */
	public synchronized void InsertColumn(int Col,String formula, String columnName) {

		duplicateColumn = "";
		if(Col < 0){
			return;
		}
		String[] colList 	= null;		
		if ((colList = myApplet.ExchangeFields.getColumnsList()) == null) {
			return;
		}		
		myApplet.windowManager.lastSelectedObject = this;
		if ((sC != null) && sC.isShowing()) {
			sC.setParameters(colList, (new StringParser()).parseString(getColumns(), "^"),true,MPApplet.ParametersInfo.gridColumnFormula,formula,columnName);
			sC.setSelectColumnInterface(this,formula,Col);
			sC.toFront();
		}else {
			sC = new SelectColumn(myApplet.windowManager.menuFrame, myApplet.ExchangeFields.getColumnTitles(""), colList, true, 
					MPApplet.ParametersInfo.gridColumnFormula, formula, columnName,myApplet.receiveParams.exchangePrefix, 
					(new StringParser()).parseString(getColumns(), "^"));
			sC.setModal(false);
			sC.setSelectColumnInterface(this,formula,Col);		
			sC.setVisible(true);
		}
		myApplet.tradingCalls.showStatus.setMessage("");
	}

	/**
	 * Chooser callback; formula and Col echo what InsertColumn handed to the chooser.
	 */
	public void selectColumn(SelectColumn sC,String formula,int Col) {
		int count = 1;
		String newColumn = sC.getSelectedColumn();
		boolean isFormula = sC.isFormula;
		String columnFormula = sC.getSelectedFormula(); 
		// A non-formula choice always goes in at column 1.
		if(!isFormula)
			Col = count;

		// For a non-formula choice made after getColumns has run, column 1 is deleted once for
		// each entry of the current column list, before the new column is added at position 1.
		if(!isFormula && isAlreadyExists){
			String columnList = getColumns();
			String existingCol = null;
			StringTokenizer tmpSt = new StringTokenizer(columnList, "^");
			int tmpIndex;
			while (tmpSt.hasMoreTokens()) {
				existingCol = tmpSt.nextToken();
				if ((tmpIndex = existingCol.indexOf(",")) != -1) {
					existingCol = existingCol.substring(0, tmpIndex);
				}
				if(existingCol != null){
					deleteColumn(1);
				}
			}
		}
		isAlreadyExists = false;
		this.sC = null;
		if (newColumn == null) {
			return;
		}
		// Updates are held while the column is rebuilt. When editing a formula, the old column at
		// Col is removed first and the new one takes its place.
		holdGridUpdate = true;
		if(formula != null){
			deleteColumn(Col);
		}		
		insertColumn(Col);

		if(isFormula) {
			setCellFormula(0, Col, columnFormula,newColumn);
		}else {
			setCellValue(0, Col, newColumn);
		}
		for (int i = 1; i < numberOfRows; i++) {
			setCellColor(i, Col, Fg, Bg);
		}
		// column alignment by field type
		int type = myApplet.ExchangeFields.getFieldType(newColumn);
		if(type == ExchangeFeedsInterface.NUMBER){
			setColAlignment(Col, RIGHT);
		}else if(type == ExchangeFeedsInterface.IMAGE){
			setColAlignment(Col, CENTER);
		}else{
			setColAlignment(Col, LEFT);
		}
		setRowAlignment(0,CENTER);
		autoSizeColumn(Col);
		setTitleRowColor(myApplet.receiveParams.getGridColor("titleFG"),myApplet.receiveParams.getGridColor("titleBG"));
		setRow3D(0, myApplet.receiveParams.mWatchColumn3D);
		holdGridUpdate = false;
		repaint();		
		registerAdditionalKeysForColumn(Col);
		List headerCells = getHeaderCellsList();
		Cell headerCell = (Cell)headerCells.get(Col);
		int p = newColumn.indexOf(".");
		String exchg = null;
		if(p != -1)
			exchg = newColumn.substring(0,p);
		String scrip = null;
		String ex = null;
		QuotePacket qp =  null;
		// Fills the new column for every row from quotes already cached by feedProcessor; rows
		// without a cached quote stay empty until the feed sends one. In UMCKeyOn mode, a header
		// prefixed with another exchange registers that exchange for the row's ticker and adds it
		// to exchangeList.
		for(int i = 1; i < this.getNumberOfRows();i++){
			scrip = getCellValue(i,0);
			ex = getCellTagValue(i,0);
			if(ex == null || ex.length() == 0){
				ex = strExchangeName;	
			}
			if(myApplet.receiveParams.UMCKeyOn && !newColumn.startsWith(strExchangeName) && newColumn.indexOf(".") != -1){
				myApplet.addUMCKey(scrip,newColumn.substring(0,newColumn.indexOf(".")));
				ex = newColumn.substring(0,newColumn.indexOf("."));
				this.exchangeList.put(ex.toUpperCase().trim(),ex.toUpperCase().trim());
			}
			qp = myApplet.feedProcessor.getQuotePacket(ex,scrip);
			if (qp != null) {
				myApplet.updateCellValue(ex, i, Col, headerCell, scrip,this,qp);	
			}
		}
	}

	/**
	 * Every row below the deleted one moves up, so the row above is selected (unless row 1 was
	 * deleted) and the index is rebuilt.
	 */
	public void deleteRowFromTable(int rowNo) {
		deleteRow(rowNo);

		if (rowNo > 1) {
			rowNo--;
			selectRow(rowNo);
		}
		initHashTable();
	}

	/**
	 * Appends a row at the bottom and indexes it directly under the same key shape initHashTable
	 * builds, so no full rebuild is needed. Each column's alignment comes from the field type of
	 * the matching getColumns entry, with its ",width" suffix removed. Returns the new row number.
	 */
	public int addRowIntoTable(String exchange, String ticker) {
		String key = null;
		
		if(myApplet.receiveParams.UMCKeyOn){
			key = ticker;
		}else{
			key = exchange.trim() +"."+ticker;
		}
		
		holdGridUpdate = true;
		
		addRow();
		int row = this.getNumberOfRows() - 1;
		setCellValue(row, 0, ticker);
		setCellTagValue(row, 0, exchange);
		String tmpString = null;
		if(tickerList != null){
			tickerList.put(key.toUpperCase().trim(), new Integer(row));
		}
		StringTokenizer st = new StringTokenizer(getColumns(), "^");

		this.setRowAlignment(row, RIGHT);
		autoSizeColumn(0);
		for (int i = 1; i < numberOfColumns; i++) {
			setCellColor(row, i, Fg, Bg);
			if((st.hasMoreTokens())){
				tmpString = st.nextToken();
				int tmpIndex;
				if ((tmpIndex = tmpString.indexOf(",")) != -1) {
					tmpString = tmpString.substring(0, tmpIndex);	
				}
			
				// column alignment by field type
				int type = myApplet.ExchangeFields.getFieldType(tmpString);
				if(type == ExchangeFeedsInterface.NUMBER){
					setColAlignment(i, RIGHT);
				}else if(type == ExchangeFeedsInterface.IMAGE){
					setColAlignment(i, CENTER);
				}else{
					setColAlignment(i, LEFT);
				}
			}
			autoSizeColumn(i);
		}

		setColAlignment(0, LEFT);
		setRowAlignment(0, CENTER);
		autoSizeRow(row);
		setTitleColumnColor(myApplet.receiveParams.getGridColor("titleFG"),myApplet.receiveParams.getGridColor("titleBG"));
		setCol3D(0, myApplet.receiveParams.mWatchColumn3D);
		holdGridUpdate = false;
		return row;
	}

	/**
	 * Inserts at row, clamped to the last row when the index is past the end, and styles the row
	 * like addRowIntoTable. It does not update tickerList; callers rebuild it with initHashTable.
	 */
	protected void InsertRowIntoTable(int row,String exchange,String ticker){
		ticker = ticker.trim();
		
		if(row >= numberOfRows){
			row = numberOfRows - 1;
		}
		insertRow(row);
		setCellValue(row, 0, ticker);
		setCellTagValue(row, 0, exchange);
		String tmpString = null;
		StringTokenizer st = new StringTokenizer(getColumns(), "^");

		this.setRowAlignment(row, RIGHT);
		for (int i = 1; i < numberOfColumns; i++) {
			setCellColor(row, i, Fg, Bg);
			if((st.hasMoreTokens())){
				tmpString = st.nextToken();
				int tmpIndex;
				if ((tmpIndex = tmpString.indexOf(",")) != -1) {
					tmpString = tmpString.substring(0, tmpIndex);	
				}
				// column alignment by field type
				int type = myApplet.ExchangeFields.getFieldType(tmpString);
				if(type == ExchangeFeedsInterface.NUMBER){
					setColAlignment(i, RIGHT);
				}else if(type == ExchangeFeedsInterface.IMAGE){
					setColAlignment(i, CENTER);
				}else{
					setColAlignment(i, LEFT);
				}
			}
		}

		setColAlignment(0, LEFT);
		setRowAlignment(0, CENTER);
		autoSizeRow(row);
		autoSizeColumn(0);
		setTitleColumnColor(myApplet.receiveParams.getGridColor("titleFG"),myApplet.receiveParams.getGridColor("titleBG"));
		setCol3D(0, myApplet.receiveParams.mWatchColumn3D);
	}

	/**
	 * Shows a user-set chooser, reads the chosen set's tickers, and inserts the ones not already
	 * present below row, filling each from cached quotes. UserSetThread calls it on its own
	 * thread; the Ctrl+F11 key calls it directly. Any exception ends it with a status message.
	 */
	private void addFromUserSet(int row) {
		String userSet = null;
		try {
			SelectRow sR = null;
			String ticker = null;
			String tickerTmp = null;
			String tickerString = null;
			StringTokenizer st = null;
			int nTokens = 0;

			//return immediately on error condition
			if(row<0)
				return;

			if (myApplet.receiveParams.userSetsURL == null) {
				return;
			}

			QuotePacket qp;
			myApplet.showStatus.setMessage("Retreiving User Sets .....");

			
			// The chooser reads sets from memory when the master loader already holds them, and
			// from userSetsURL otherwise. In the second case the tickers are fetched with a
			// separate request, and with UMCKeyOn off strExchangeName is taken from the chooser,
			// which changes the default exchange of the whole grid.
			if(myApplet.masterLoader != null && myApplet.masterLoader.isUserSetLoaded())
				sR = new SelectRowMem(myApplet.windowManager.menuFrame, "", strExchangeName, "", true, myApplet, 
					myApplet.masterLoader.getCategories().trim(),true,false);
			else
				sR = new SelectRowURL(myApplet.windowManager.menuFrame, myApplet.receiveParams.userSetsURL, strExchangeName, "", true,
						myApplet, myApplet.receiveParams.userSets.trim(),true, null,false); 

			sR.setLocation((getToolkit().getScreenSize().width - sR.getBounds().width) / 2, 
					(getToolkit().getScreenSize().height - sR.getBounds().height) / 2);
			sR.show();

			if (sR.getSelectedRow() == null) {
				sR.dispose();
				return;
			}
			userSet = sR.getSelectedRow().trim();
			sR.dispose();

			if (userSet == null) {
				return;
			}
			
			myApplet.showStatus.setMessage("Retreiving Tickers of the User Set ...");
			if(myApplet.masterLoader != null && myApplet.masterLoader.isUserSetLoaded()){
				tickerString = sR.getTickerList();
			}else{			
				if(!myApplet.receiveParams.UMCKeyOn)
					strExchangeName = sR.getExchangeName();
				
				DataURL dataURL = new DataURL(myApplet.receiveParams.getUserSetTickersURL 
						+ "?userSet=" + URLEncoder.encode(userSet) 
						+ "&searchBy=" +  URLEncoder.encode(sR.getSearchBy()) 
						+ "&Exchange=" + strExchangeName,null);
				dataURL.setDisplayInterface(myApplet);
				if (!dataURL.executeURL()) {
					myApplet.showStatus.setMessage("User set could not be loaded..");
					return;
				}
				tickerString = dataURL.GetValues().trim();
			}
			// A "$Error" reply from the server counts as a failed load.
			if (tickerString == null || tickerString.equalsIgnoreCase("$Error")) {
				myApplet.showStatus.setMessage("Error while loading user set");
				return;
			}
			
			myApplet.showStatus.setMessage("");
			st = new StringTokenizer(tickerString, "#");
			int i = 0;
			nTokens = st.countTokens();
			List headerCells = getHeaderCellsList();
			Cell headerCell = null;
			StringBuffer scrips = new StringBuffer();
			while (st.hasMoreTokens()) {
				i++;
				tickerTmp = st.nextToken().trim();
				// multiple exchange support
				int pos;
				// An entry may carry extra data after '^'; only the text before it is the ticker,
				// while scrips keeps the full entry for key registration.
				if((pos = tickerTmp.indexOf("^")) != -1){
					ticker = tickerTmp.substring(0,tickerTmp.indexOf("^"));	
				}else {
					ticker = tickerTmp;
				}
				
				// skip tickers already present
				if(findTicker(strExchangeName, ticker,false) != -1)
					continue;
				// A MAXNOFOSTOCKINMWATCH above 0 caps the row count, 0 forbids adding rows, and a
				// negative value sets no cap. On either stop, keys for the rows already added are
				// still registered.
				if(MPApplet.ParametersInfo.MAXNOFOSTOCKINMWATCH > 0 && numberOfRows > MPApplet.ParametersInfo.MAXNOFOSTOCKINMWATCH){
					myApplet.showStatus.setMessage("Scrip Limitation Violated...");
					myApplet.showStatus.storeMessage("Scrip Limitation Violated...");
					myApplet.addKeysToDFC(scrips.toString());
			        return;
				}else if (MPApplet.ParametersInfo.MAXNOFOSTOCKINMWATCH == 0) {
					myApplet.showStatus.setMessage("You are not allowed to add scrips.");
					myApplet.showStatus.storeMessage("You are not allowed to add scrips.");
					myApplet.addKeysToDFC(scrips.toString());
					return;
				}
				
				// Each ticker goes in right below the previous one, so the set keeps its order.
				row++;
				InsertRowIntoTable(row, strExchangeName, ticker);
				qp = myApplet.feedProcessor.getQuotePacket(strExchangeName, ticker);
				for (int colNo = 1; colNo < headerCells.size() && (qp != null); colNo++) {
					headerCell = (Cell) headerCells.get(colNo);
					// When row has run past the end of the table, quotes are written to row
					// numberOfRows - 2 instead.
					if(row > numberOfRows-1 ){
						myApplet.updateCellValue(strExchangeName, numberOfRows - 2, colNo, headerCell, ticker,this,qp);
					}else {
						myApplet.updateCellValue(strExchangeName, row, colNo, headerCell, ticker,this,qp);	
					}
				}
				registerAdditionalKeysForRow(row);
				scrips.append(tickerTmp + "#");
				// i counts every entry read, skipped ones included, so progress is shown on each
				// 20th entry.
				if (i % 20 == 0) {
					myApplet.showStatus.setMessage("Inserted Ticker " + ticker + " ["+i+"/"+nTokens+"]");
				}
			}
			// After the loop, the whole ticker string is handed to addKeysToDFC in one call.
			myApplet.addKeysToDFC(tickerString);
		}
		catch(Exception e) {
			myApplet.showStatus.setMessage("User set could not be loaded..");
			return;
		}
		myApplet.showStatus.setMessage("Completed loading userset " + userSet);
		return;	
	}

/**
 * Opens a ticker chooser for row, or reuses one already showing; the choice comes back through the
 * GetTickerInterface set with setGetTickerInterface. Returns false only for a negative row.
 */
public synchronized boolean InsertRow(int row) {
	String exchg;
	exchg = getCellTagValue(row, 0);
	if(exchg == null || exchg.trim().equalsIgnoreCase(""))
		exchg = strExchangeName;

	if (row < 0){
		return false;
	}
	myApplet.windowManager.lastSelectedObject = this;
	if((gT != null) && gT.isShowing()) {
		gT.setGetTickerInterface(this,row);
		gT.toFront();			
	}else{
		// Four exchange codes use maxMonthForComodity as the expiry range instead of
		// maxExpiryMonths.
		int maxExpMonth = myApplet.receiveParams.maxExpiryMonths; 
		if(exchg.trim().equalsIgnoreCase("NCDEX") || exchg.trim().equalsIgnoreCase("NMCE") || exchg.equalsIgnoreCase("MCX") || exchg.equalsIgnoreCase("ACE") ){
			maxExpMonth = myApplet.receiveParams.maxMonthForComodity;
		}
		// The trading module's chooser is used when it offers one, an advanced chooser when
		// security is enabled, and a server-backed chooser otherwise. All of them receive the full
		// screen size as bounds.
		if(myApplet.tradingCalls != null && myApplet.tradingCalls.gT){
			gT = myApplet.tradingCalls.getTicker(myApplet.windowManager.menuFrame, selectRowUrl, myApplet.receiveParams.exchangeList,
					myApplet.showStatus, 0, 0, getToolkit().getScreenSize().width, getToolkit().getScreenSize().height, false, myApplet,myApplet.receiveParams.newDerivativeFeed,maxExpMonth);
		}else if(myApplet.receiveParams.isSecurityEnabled){
			gT = new AdvancedSelectSecurity(myApplet.windowManager.menuFrame, selectRowUrl, myApplet.receiveParams.exchangeList,
					myApplet.showStatus, 0, 0, getToolkit().getScreenSize().width, getToolkit().getScreenSize().height, false,myApplet,myApplet.receiveParams.newDerivativeFeed,maxExpMonth, true);
		}else{
			gT = new SelectSecurityFromServer(myApplet.windowManager.menuFrame, selectRowUrl, myApplet.receiveParams.exchangeList,
					myApplet.showStatus, 0, 0, getToolkit().getScreenSize().width, getToolkit().getScreenSize().height, false, myApplet,myApplet.receiveParams.newDerivativeFeed,maxExpMonth);
		}
		gT.selectExchange(exchg,true);
		gT.setStrikePriceURL(strikePriceURL);
		gT.setAddAll(true);
		gT.setModal(false);
		gT.setGetTickerInterface(this,row);
		gT.setVisible(true);
	}
	return true;
}

/**
 * Adds each ticker of a comma-separated list at rowNo, advancing rowNo after each insert so "X,Y"
 * lands as X then Y. A ticker already present is not added; instead firstRow is set to its row,
 * which scrolls to it. Integer.MAX_VALUE as rowNo means there is nothing to insert. In UMCKeyOn
 * mode the exchange argument is replaced by the grid's own.
 */
public void insertNewTicker(int rowNo, String exchange, String selectedTickerList) {
	String selectedTicker;
	StringTokenizer st;
	int tokenCount = 0;
	if(myApplet.receiveParams.UMCKeyOn){
		exchange = this.strExchangeName;
	}
	
	if(rowNo == Integer.MAX_VALUE){
		return;
	}
	st = new StringTokenizer(selectedTickerList, ",");
	if(st != null ){
		tokenCount = st.countTokens();
	}

	for (int i = 0; i < tokenCount; i++) {
		selectedTicker = st.nextToken();
		int tickerPosition;

		if ((tickerPosition = findTicker(exchange, selectedTicker,false)) == -1) {
			if (myApplet.feedProcessor != null) {				
				this.holdGridUpdate = true;
				// This check uses numOfScripPerMarketWatch, reports how many rows must be removed,
				// and abandons the rest of the list, not just this ticker.
				if(MPApplet.ParametersInfo.MAXNOFOSTOCKINMWATCH > 0 && numberOfRows > myApplet.receiveParams.numOfScripPerMarketWatch){
					myApplet.showStatus.setMessage("Delete "+(numberOfRows- myApplet.receiveParams.numOfScripPerMarketWatch)+" stock from Market Watch Window to add new... Limit Exceeds");
					this.holdGridUpdate = false;					
					return;				
				}
				this.InsertRowIntoTable(rowNo, exchange, selectedTicker);
				initHashTable();
				this.isChanged = true;
				this.holdGridUpdate = false;
				registerAdditionalKeysForRow(rowNo);
				List headerCells = getHeaderCellsList();
				Cell headerCell;
				QuotePacket qp = null;
				
				// With several exchanges in UMCKeyOn mode, the ticker is registered and filled
				// from each exchange in exchangeList; otherwise only from the one exchange.
				if(this.exchangeList.size() > 1 && myApplet.receiveParams.UMCKeyOn){
					Iterator itr = this.exchangeList.keySet().iterator();
					while(itr.hasNext()){
						String tmp = (String)itr.next();
						myApplet.addUMCKey(selectedTicker,tmp);
						qp = myApplet.feedProcessor.getQuotePacket(tmp, selectedTicker);
						for (int colNo = 1; colNo < headerCells.size() && (qp != null); colNo++) {
							headerCell = (Cell) headerCells.get(colNo);
							myApplet.updateCellValue(tmp, rowNo, colNo, headerCell, selectedTicker,this,qp);	
						}
					}
				}else {
					myApplet.addUMCKey(selectedTicker,exchange);
					qp = myApplet.feedProcessor.getQuotePacket(exchange, selectedTicker);
					for (int colNo = 1; colNo < headerCells.size() && (qp != null); colNo++) {
						headerCell = (Cell) headerCells.get(colNo);	
						myApplet.updateCellValue(exchange, rowNo, colNo, headerCell, selectedTicker,this,qp);	
					}
				}
			}
			rowNo++;
		}else {
			// The existing row becomes the first visible row.
			firstRow = tickerPosition;
		}
	}
	myApplet.windowManager.requestFocusOnLastSelectedObject();
}

public void cancelOperation() {
}

/**
 * Serialises rows as "EXCHANGE.TICKER" joined by "^", e.g. "A.X^A.Y", with blank tags replaced by
 * strExchangeName; this is the shape initGrid reads as its scrip list.
 */
public String getTickers() {
	String tmpString = new String();
	String Ticker;
	String exchg;
	for (int i = 1; i < numberOfRows; i++) {
		Ticker = getCellValue(i, 0);
		exchg = getCellTagValue(i,0);
		
		if(exchg == null || exchg.length() == 0){
			exchg = strExchangeName;
		}		
				
		Ticker = exchg+"."+ Ticker;
		
		tmpString += Ticker;						
		if (i < numberOfRows - 1) {
			tmpString += "^";
		}
	}
	return tmpString;
}

/** looks at the formulas and determines what feed keys are to be registered for
 */
public String getUsedKeys() {
	// Builds the "^"-terminated list of feed keys this grid needs, without registering them.
	Hashtable listOfExchanges;
	Hashtable listOfContracts;
	String Ticker;
	String sID;
	int pos;
	JParser parser = new JParser(myApplet);
	int Col;
	for (Col = 0; Col < numberOfColumns; Col++) {
		String formula = getCellFormula(0, Col);
		if (formula == null) {
			formula = getCellValue(0, Col);
		}
		// Headers, trigger expressions and filter expressions all feed one parser, which collects
		// the exchanges and "EXCHANGE~ID" contracts they reference.
		parser.buildListOfExchangesAndContracts(formula);
	}
	int i;
	for (i = 0; i < alerts.triggersExpressions.size(); i++) {
		Expression exp = (Expression) alerts.triggersExpressions.get(i);
		parser.buildListOfExchangesAndContracts(exp.expression);
	}
	for (i = 0; i < alerts.filtersExpressions.size(); i++) {
		Expression exp = (Expression) alerts.filtersExpressions.get(i);
		parser.buildListOfExchangesAndContracts(exp.expression);
	}
	listOfExchanges = parser.getListOfExchanges();
	listOfContracts = parser.getListOfContracts();

	// The grid's own exchange and every row tag are added, so rows are keyed even when no formula
	// names their exchange.
	if (!listOfExchanges.contains(strExchangeName)) {
		listOfExchanges.put(strExchangeName, strExchangeName);
	}
	String tmpString;
	for (i = 1; i < numberOfRows; i++) {
		tmpString = getCellTagValue(i,0);
		if(tmpString != null && !listOfExchanges.contains(tmpString)){
			listOfExchanges.put(tmpString,tmpString);
		}		
	}

	tmpString = new String(); 
	Enumeration e = listOfExchanges.keys();
	while (e != null && e.hasMoreElements()) {
		String exchange = (String) e.nextElement();		
		// A key is the source number, ".1" when brkQuoteMdepth is set, "!", the exchange code and
		// an optional "~" suffix. Example: source 4 with brkQuoteMdepth set, code 555 and ticker
		// "X~F1" give "4.1!555~F1^".
		String prefix = String.valueOf(myApplet.feedProcessor.getQuoteSourceNumber(exchange))+ 
		((myApplet.feedProcessor.brkQuoteMdepth)?".1":"");
		for (i = 1; i < numberOfRows; i++) {
			Ticker = getCellValue(i, 0);
			// The "~" suffix is split off unless the ticker contains "~S:", in which case the
			// whole ticker is looked up. Rows with no code on an exchange add nothing for that
			// exchange.
			if ((pos = Ticker.indexOf("~")) != -1 && Ticker.indexOf("~S:") ==-1) {
				sID = Ticker.substring(pos + 1);
				Ticker = Ticker.substring(0, pos);
			}else
				sID = null;
			
			Ticker = myApplet.getExchangeCode(Ticker,exchange);
			if(Ticker != null && Ticker.length() > 0){
				tmpString += prefix + "!" + Ticker + ((sID != null) ? "~"+sID : "");
				tmpString += "^";		
			}
		}
	}
	e = listOfContracts.keys();
	while (e != null && e.hasMoreElements()) {
		sID = (String) e.nextElement();    	
		// Contract entries without '~' are skipped. For the rest, each row's ticker, minus any '~'
		// suffix, is keyed with the contract's ID.
		if ((pos = sID.indexOf("~")) == -1) {
			continue;
		}
		String exchange = sID.substring(0, pos);
		sID = sID.substring(pos + 1);
		String prefix = String.valueOf(myApplet.feedProcessor.getQuoteSourceNumber(exchange))+ 
		((myApplet.feedProcessor.brkQuoteMdepth)?".1":"");
		for (i = 1; i < numberOfRows; i++) {
			Ticker = getCellValue(i, 0);

			// strip the "~" suffix from derivative tickers
			if ((pos = Ticker.indexOf("~")) != -1){
				Ticker = Ticker.substring(0,pos);
			}
			Ticker = myApplet.getExchangeCode(Ticker,exchange);

			if(Ticker != null && Ticker.length() > 0){
				tmpString += prefix + "!" + Ticker + "~" + sID;
				tmpString += "^";
			}
		}
	}
	return tmpString;
}

/** registers with the feed processor the keys given the exchanges and contract codes
 */
private void registerAdditionalKeys(Hashtable listOfExchanges, Hashtable listOfContracts) {
	// Registers through feedProcessor.addKey, for every row, one key per exchange in
	// listOfExchanges and one per contract in listOfContracts, using getUsedKeys' key shape.
	// Unlike getUsedKeys, exchange keys fall back to the raw ticker when no exchange code is
	// known, and every row is keyed on every listed exchange regardless of its own tag.
	String Ticker;
	String sID;
	int pos;

	Enumeration e = listOfExchanges.keys();
	while (e != null && e.hasMoreElements()) {
		String exchange = (String) e.nextElement();
		String prefix = String.valueOf(myApplet.feedProcessor.getQuoteSourceNumber(exchange))+ 
		((myApplet.feedProcessor.brkQuoteMdepth)?".1":"");
		for (int i = 1; i < numberOfRows; i++) {
			Ticker = getCellValue(i, 0);
			if ((pos = Ticker.indexOf("~")) != -1) {
				sID = Ticker.substring(pos + 1);
				Ticker = Ticker.substring(0, pos);
			} else {
				sID = null;
			}
			String scripCode = myApplet.getExchangeCode(Ticker,exchange); 
			if(scripCode == null || scripCode.length() == 0)
				scripCode = Ticker;
			
			myApplet.feedProcessor.addKey(prefix + "!" + scripCode + 
					((sID != null) ? "~"+sID : ""));
		}
	}
	e = listOfContracts.keys();
	while (e != null && e.hasMoreElements()) {
		sID = (String) e.nextElement();    	
		if ((pos = sID.indexOf("~")) == -1) {
			continue;
		}
		String exchange = sID.substring(0, pos);
		sID = sID.substring(pos + 1);
		String prefix = String.valueOf(myApplet.feedProcessor.getQuoteSourceNumber(exchange))+
		((myApplet.feedProcessor.brkQuoteMdepth)?".1":"");
		for (int i = 1; i < numberOfRows; i++) {
			Ticker = getCellValue(i, 0);
			if ((pos = Ticker.indexOf("~")) != -1) {
				Ticker = Ticker.substring(0, pos);
			}
			Ticker = myApplet.getExchangeCode(Ticker,exchange);
			if(Ticker != null && Ticker.length() > 0){
				myApplet.feedProcessor.addKey(prefix + "!" + Ticker + 
						"~" + sID);
			}
		}
	}
}

/** register additional keys for given column
 */
private void registerAdditionalKeysForColumn(int Col) {
	// A formula column registers keys for the exchanges and contracts its formula names, across
	// all rows. A plain column registers each row only on its own tag exchange, falling back to
	// strExchangeName and, when no exchange code is known, to the raw ticker.
	JParser parser = new JParser(myApplet);
	Hashtable listOfExchanges;
	Hashtable listOfContracts;
	String Ticker;

	String formula = getCellFormula(0, Col);
	if (formula != null) {
		parser.buildListOfExchangesAndContracts(formula);
		listOfExchanges = parser.getListOfExchanges();
		listOfContracts = parser.getListOfContracts();

		registerAdditionalKeys(listOfExchanges, listOfContracts);
		return;
	}

	String cellValue = getCellValue(0, Col);
	String exchg;
	for (int i = 1; i < numberOfRows; i++) {
		Ticker = getCellValue(i, 0);
		exchg = getCellTagValue(i, 0);
		if(exchg == null || exchg.length() == 0){
			exchg = strExchangeName;
		}
		String prefix = String.valueOf(myApplet.feedProcessor.getQuoteSourceNumber(exchg))+ 
		((myApplet.feedProcessor.brkQuoteMdepth)?".1":"");
		int pos;
		String sID;
		if ((pos = Ticker.indexOf("~")) != -1) {
			sID = Ticker.substring(pos + 1);
			Ticker = Ticker.substring(0, pos);					
		} else {
			sID = null;
		}
		String scripCode = myApplet.getExchangeCode(Ticker,exchg); 
		if(scripCode == null || scripCode.length() == 0)
			scripCode = Ticker;
		
		myApplet.feedProcessor.addKey(prefix+"!"+scripCode+((sID != null)? "~"+sID: ""));
	}
}

/** register additional keys for all triggers and filters
 */
public void registerAdditionalKeysForFiltersAndTriggers() {
	// Registers keys on all rows for every exchange and contract named in the trigger and filter
	// expressions; needs alerts to be non-null.
	int i;
	JParser parser = new JParser(myApplet);
	Hashtable listOfExchanges;
	Hashtable listOfContracts;

	for (i = 0; i < alerts.triggersExpressions.size(); i++) {
		Expression exp = (Expression) alerts.triggersExpressions.get(i);
		parser.buildListOfExchangesAndContracts(exp.expression);
	}
	for (i = 0; i < alerts.filtersExpressions.size(); i++) {
		Expression exp = (Expression) alerts.filtersExpressions.get(i);
		parser.buildListOfExchangesAndContracts(exp.expression);
	}
	listOfExchanges = parser.getListOfExchanges();
	listOfContracts = parser.getListOfContracts();
	registerAdditionalKeys(listOfExchanges, listOfContracts);
}

/** register additional keys for given row
 */
public void registerAdditionalKeysForRow(int Row) {
	// Collects exchanges and contracts from the headers, triggers and filters, then registers keys
	// for this one row; in UMCKeyOn mode nothing is registered here.
	int i, Col;
	JParser parser = new JParser(myApplet);
	Hashtable listOfExchanges;
	Hashtable listOfContracts;
	String Ticker;

	for (Col = 0; Col < numberOfColumns; Col++) {
		String formula = getCellFormula(0, Col);
		if (formula == null) {
			formula = getCellValue(0, Col);
		}
		parser.buildListOfExchangesAndContracts(formula);
	}
	for (i = 0; i < alerts.triggersExpressions.size(); i++) {
		Expression exp = (Expression) alerts.triggersExpressions.get(i);
		parser.buildListOfExchangesAndContracts(exp.expression);
	}
	for (i = 0; i < alerts.filtersExpressions.size(); i++) {
		Expression exp = (Expression) alerts.filtersExpressions.get(i);
		parser.buildListOfExchangesAndContracts(exp.expression);
	}
	listOfExchanges = parser.getListOfExchanges();
	listOfContracts = parser.getListOfContracts();

	String sID;
	int pos;    
	Ticker = getCellValue(Row, 0);
	if ((pos = Ticker.indexOf("~")) != -1) {
		sID = Ticker.substring(pos + 1);
		Ticker = Ticker.substring(0, pos);
	} else {
		sID = null;
	}
	if(!myApplet.receiveParams.UMCKeyOn){
		Enumeration e = listOfExchanges.keys();
		while (e != null && e.hasMoreElements()) {
			String exchange = (String) e.nextElement();
			String prefix = String.valueOf(myApplet.feedProcessor.getQuoteSourceNumber(exchange))+ 
			((myApplet.feedProcessor.brkQuoteMdepth)?".1":"");
			String scripCode = myApplet.getExchangeCode(Ticker,exchange); 
			if(scripCode == null || scripCode.length() == 0)
				scripCode = Ticker;
			
			myApplet.feedProcessor.addKey(prefix + "!" + scripCode + ((sID != null) ? "~"+sID : ""));
		}
		Enumeration f = listOfContracts.keys();
		while (f != null && f.hasMoreElements()) {
			sID = (String) f.nextElement();
			if ((pos = sID.indexOf("~")) == -1) {
				continue;
			}
			String exchange = sID.substring(0, pos);
			sID = sID.substring(pos + 1);
			String prefix = String.valueOf(myApplet.feedProcessor.getQuoteSourceNumber(exchange))+ 
			((myApplet.feedProcessor.brkQuoteMdepth)?".1":"");

			String scripCode = myApplet.getExchangeCode(Ticker,exchange);
			if(scripCode != null && scripCode.length() > 0){
				myApplet.feedProcessor.addKey(prefix + "!" + scripCode + "~" + sID);
			}
		}
	}
}

/** Gets the column list from the cells and returns the same
 */
public String getColumns() {
	// Serialises columns 1 onwards as "^"-joined entries: "title,width" for plain columns and
	// "Formula:expr;title,width" for formula columns, with the ";title,width" part left out when
	// the title is blank. Example: "PRICE,80^Formula:a+b;Sum,60", which initGrid reads back.
	// Calling it also sets isAlreadyExists, which selectColumn reads.
	isAlreadyExists = true;
	String tmpString = new String();
	for (int i = 1; i < numberOfColumns; i++) {
		String column;
		if ((column = getCellFormula(0, i)) != null) {
			tmpString += "Formula:" + column;
			column = getCellValue(0, i);
			int columnnWidth = getColumnWidth(i);
			if ((column != null) && (column.trim().length() > 0)) {
				tmpString += ";" + column + "," + columnnWidth;
			}	
		}
		else {
			column = getCellValue(0, i);
			int columnnWidth = getColumnWidth(i);
			tmpString += column + "," + columnnWidth;
		}
		if (i < numberOfColumns - 1) {
			tmpString += "^";
		}
	}
	return tmpString;
}
/**
 * Dispatches a menu choice by comparing option with entries at fixed positions of a cloned menu
 * list and with literal labels. The row argument is replaced by the current row.
 */
public void selectItem(String option, int row, int col,boolean rowCol) {
	String exchg = null;
	String exchangeTickerCode = null;
	row = getCurrentRow();
	List menuList = (List) ((LinkedList)myApplet.tradingCalls.menuList).clone();
	String ticker = getCellValue(row, 0);
	String colTitle = getCellValue(0, col);
	
	// An exchange prefix in the column header wins over the row's tag, and strExchangeName is used
	// when both are missing. In UMCKeyOn mode the order forms get the ticker's exchange code, or
	// the ticker itself when there is none.
	if(colTitle != null && colTitle.indexOf(".") != -1){
		exchg = colTitle.substring(0,colTitle.indexOf("."));
	}else{
		exchg = getCellTagValue(row, 0);
	}
	
	if(exchg == null || exchg.trim().equalsIgnoreCase("")){
		exchg = strExchangeName;
	}
	
	if(myApplet.receiveParams.UMCKeyOn){
		exchangeTickerCode = myApplet.getExchangeCode(ticker,exchg);
		if(exchangeTickerCode == null){
			exchangeTickerCode = ticker;
		}
	}else{
		exchangeTickerCode = ticker;
	}
	if (option.trim().equalsIgnoreCase((String) menuList.get(12))) { // buy order form
		
		// "-" marks a blank row added by addBlankRow; actions that need a ticker do nothing on it.
		if(ticker.equalsIgnoreCase("-")){
			return;
		}
		// Buy forms get the offer price and sell forms the bid. For three exchange codes the last
		// argument is "priceUnit^boardLot"; otherwise it is "".
		myApplet.openOrderForm("Buy", exchangeTickerCode, exchg,
				myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+MPApplet.ParametersInfo.dqfOfferPrice),(exchg != null &&
						(exchg.trim().equalsIgnoreCase("NCDEX") || exchg.trim().equalsIgnoreCase("MCX") || exchg.trim().equalsIgnoreCase("ACE"))) ?
				myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+ MPApplet.ParametersInfo.dqfPriceUnit) + 
				"^" +myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+ 
								 MPApplet.ParametersInfo.dqfBoardLot) : "");
	} else if (option.equalsIgnoreCase((String) menuList.get(13))) { // sell
		// order form
		if(ticker.equalsIgnoreCase("-")){
			return;
		}
    	myApplet.openOrderForm("Sell", exchangeTickerCode, exchg,
    			myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+
						MPApplet.ParametersInfo.dqfBidPrice), (exchg != null &&
								(exchg.trim().equalsIgnoreCase("NCDEX") || exchg.trim().equalsIgnoreCase("MCX") || exchg.trim().equalsIgnoreCase("ACE"))) ?
								myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+
										 MPApplet.ParametersInfo.dqfPriceUnit) + "^" +
										 myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg
								+"."+MPApplet.ParametersInfo.dqfBoardLot) : "");
	} else if (option.equalsIgnoreCase("Fast Buy Entry")) { // fast order
		// form entry
		if(ticker.equalsIgnoreCase("-")){
			return;
		}
		myApplet.openFastOrderForm("Buy", exchangeTickerCode, exchg,
				myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+
						MPApplet.ParametersInfo.dqfOfferPrice),(exchg != null &&
								(exchg.trim().equalsIgnoreCase("NCDEX") || exchg.trim().equalsIgnoreCase("MCX") || exchg.trim().equalsIgnoreCase("ACE"))) ?
								myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+ MPApplet.ParametersInfo.dqfPriceUnit) +
								"^" + myApplet.feedProcessor.getQuoteFieldValue(ticker,
								exchg+"."+ MPApplet.ParametersInfo.dqfBoardLot) : "");
	} else if (option.equalsIgnoreCase("Fast Sell Entry")) {
		if(ticker.equalsIgnoreCase("-")){
			return;
		}
		myApplet.openFastOrderForm("Sell", exchangeTickerCode, exchg,
				myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+MPApplet.ParametersInfo.dqfBidPrice),
				(exchg != null && (exchg.trim().equalsIgnoreCase("NCDEX") || exchg.trim().equalsIgnoreCase("MCX") || exchg.trim().equalsIgnoreCase("ACE"))) ?
						myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+ MPApplet.ParametersInfo.dqfPriceUnit) +
						"^" + myApplet.feedProcessor.getQuoteFieldValue(ticker,
						exchg+"."+ MPApplet.ParametersInfo.dqfBoardLot) : "");
	} else if (option.equalsIgnoreCase((String) menuList.get(3))) { 
		FontDialog fontDialog = new FontDialog(myApplet.windowManager.menuFrame, "Set Font", getFont());
		fontDialog.setVisible(true);
		// The font is applied only when the dialog returns one, but the table is resized and
		// repainted in both cases.
		if (fontDialog.font != null) {
			setFont(fontDialog.font);
			isChanged = true;
			autoSizeColumn(col);
		}
		fontDialog = null;
		autoSizeTable();


		repaint();
		requestFocus();
	} else if (option.equalsIgnoreCase("Refresh Grid")) {
		this.holdGridUpdate = true;
		refreshGridWithValuesFromMemory();
		this.holdGridUpdate = false;	
  	} else if (option.equalsIgnoreCase((String)menuList.get(14))) {

  		if(ticker.equalsIgnoreCase("-")){
  			return;
  		}
		myApplet.addChartPage(ticker, exchg, null, "EOD");
	} 
	// intraday chart
	else if (option.equalsIgnoreCase((String)menuList.get(15))) {

		if(ticker.equalsIgnoreCase("-")){
			return;
		}
		myApplet.addChartPage(ticker, exchg, null, "I");
	} else if (option.equalsIgnoreCase((String)menuList.get(16))) {   // market depth
		if(ticker.equalsIgnoreCase("-")){
			return;
		}
		// keep the market depth window inside the screen
		if ((myApplet.windowManager.activeWindow.y + pointY + myApplet.marketDepthHeight) > myApplet.getToolkit().getScreenSize().height)
			pointY = myApplet.windowManager.activeWindow.y + pointY - (getRowHeight(row) + myApplet.marketDepthHeight);
		else
			pointY += myApplet.windowManager.activeWindow.y;

		// pointY is a field adjusted in place above, so the window position depends on where the
		// last click left it.
		myApplet.showMarketDepth(exchg, ticker, myApplet.windowManager.activeWindow.x, pointY, Integer.MIN_VALUE, Integer.MIN_VALUE, "MARKETDEPTH");
	}
	else if (option.equalsIgnoreCase((String) menuList.get(17))) {
		if(ticker.equalsIgnoreCase("-")){
			return;
		}
		myApplet.showContractInformation(exchg,ticker);
	}
	// save window settings
	else if (option.equalsIgnoreCase((String) menuList.get(18))) {		
		isChanged = true;
		myApplet.saveWindow(this);
		// isChanged stays set unless the save dialog reports OK without a cancel.
		if(!myApplet.isCancel && myApplet.isOK){
			isChanged = false;
		}
	}
	// restore default template
	else if (option.equalsIgnoreCase((String) menuList.get(5))) {
		restoreDefault();
 	} else if (option.equalsIgnoreCase((String) menuList.get(1))) {

		// Deletion is refused when the header and a single data row are all that remain.
		if (numberOfRows <= 2) {
			return;
		}
		deleteRowFromTable(row);
		isChanged = true;

	} else if (option.equalsIgnoreCase(colOptions[1])
			&& col != 0) {

		if (numberOfColumns <= 2) {
			return;
		}
		// Frozen columns can neither be deleted nor have columns inserted in front of them.
		if(col > getNumberOfFrozenColumns() - 1){
			deleteColumn(col);
			isChanged = true;
		}
	} else if (option.equalsIgnoreCase(colOptions[2])) {
		autoSizeColumn(col);
	} else if (option.equalsIgnoreCase(colOptions[0])
			&& col != 0) {
		if(getSelectedColumn() > getNumberOfFrozenColumns() - 1){
			InsertColumn(col, null, null);
			isChanged = true;
		}
	} else if (option.equalsIgnoreCase((String) menuList.get(2))) {
		autoSizeRow(row);
	} else if (option.equalsIgnoreCase((String) menuList.get(0))) {
		InsertRow(row);
		initHashTable();
		isChanged = true;
	} else if (option.equalsIgnoreCase((String) menuList.get(7))) {
		if(row <= 0){
			return;
		}
		// The user set loads on a separate thread, so the menu handler returns at once.
		Thread t = new Thread(new UserSetThread(row), "Thread to add from User Set.");
		t.start();
		isChanged = true;
	} else if (option.equalsIgnoreCase("Scrip Alert") || option.equalsIgnoreCase("Modify/Delete Alert") || option.equalsIgnoreCase("Contract Alert")) {
		if(ticker.equalsIgnoreCase("-")){
			return;
		}
		// Only one trigger dialog is kept open. "Modify/Delete Alert" reuses the trigger stored
		// for the ticker, or creates one when none exists.
		if (trig != null){
			if (trig.dialog != null) {
					trig.dialog.dispose();
			}
			trig = null;
		}

		if (option.equalsIgnoreCase("Scrip Alert") || option.equalsIgnoreCase("Contract Alert")) {
			trig = new Trigger(ticker, this);
			trig.setTriggerFieldList(getTriggerFields());
			trig.getUserInput(myApplet.img[myApplet.Icon]);
		} else {
			if ((trig = (Trigger) triggers.get(ticker.toUpperCase())) == null) {
				trig = new Trigger(ticker, this);
			}
			if (trig.triggerFlag) {
				trig.getUserInput(myApplet.img[myApplet.Icon]);
			}else{
				trig.dialog.setVisible(false);
				trig.getUserInput(myApplet.img[myApplet.Icon]);
			}
		}
		isChanged = true;
	} else if (option.equalsIgnoreCase("Filters / Triggers")) {
		// When feeds need authentication in trading mode, the alerts dialog opens only while a
		// trading session exists.
		if(myApplet.receiveParams.feedsAuthentication && myApplet.receiveParams.trading){
			if(myApplet.tradingCalls != null) {
				String sessionId = myApplet.tradingCalls.getSessionID();
				if(sessionId == null){
					myApplet.statusMessage("You are not logged into trading.");
					return;
				}
			}
		}
		alerts.showAlerts();
		return;
	} else if(option.equalsIgnoreCase((String)menuList.get(10))) {			    	
		if(ticker.equalsIgnoreCase("-")){
			return;
		}		  	
		String tmp = ticker.trim();
		int index;			
		if((index = tmp.indexOf("~")) != -1){
			tmp = tmp.substring(0,index);
		}		    	
		myApplet.addDerivativeChainGrid(exchg,tmp);
	}else if(option.contains("Gridlines")) {
		// Switches grid lines through myApplet and flips showGridLines, which changes the label
		// getMenuOptions offers next time.
		if(showGridLines){
			myApplet.enableGridLines(true);
			showGridLines = false;
			return;
		}
		myApplet.enableGridLines(false);
		showGridLines = true;
		return;
	}
	else if(option.equalsIgnoreCase("Company Profile")){
		if(ticker.equalsIgnoreCase("-")){
			return;
		}
		int i = -1;
		String scrip = getCellValue(getCurrentRow(),0);

		if((i = scrip.indexOf("~")) != -1){
			scrip = scrip.substring(0,i);
		}
		String exchangeCode = myApplet.getExchangeCode(scrip.trim(), exchg); 
		if(exchangeCode != null && exchg != null){
			// The exchange code and "&exchange=" plus the exchange are appended to companyInfoUrl.
			myApplet.showHTMLReports(companyInfoUrl + exchangeCode + "&exchange="+ exchg);
		}
	}else if(option.toUpperCase().startsWith("APPEND MODE")){
		appendTickerMode = !(appendTickerMode);
	}else if(option.trim().equalsIgnoreCase("Modify Formula")){
		String formula = "";
		String columnName = "";
		String[] colList = (String[]) null;
		int Col = getSelectedColumn(); 
		columnName = getCellValue(0, Col);
		if((formula = getCellFormula(0, Col)) == null){
			myApplet.showStatus.setMessage("No Formula Applied For The Column [ "+columnName+" ]");
			return;
		}
  	    if ((colList = myApplet.ExchangeFields.getColumnsList()) == null) {
  			return;
  		}
  	  InsertColumn(getSelectedColumn(), formula, columnName);
		}
		// This check sits outside the chain above, so it is evaluated for every option. Toggling
		// the static label switches grouping for all grids and refreshes this one from memory.
		if(option.trim().equalsIgnoreCase(cellFormatLblName)){
			this.holdGridUpdate = true;
			cellFormatLblName = ((cellFormatLblName.equalsIgnoreCase("Enable Cell Format")) ? "Disable Cell Format" : "Enable Cell Format");
			refreshGridWithValuesFromMemory();
			this.holdGridUpdate = false;
		}
	// The synopsis item exists only when the menu list has more than 19 entries. Only two exchange
	// codes qualify, and tickers with '~' or names mapped as indices are refused.
	if(menuList.size() > 19 && option.trim().equalsIgnoreCase((String) menuList.get(19))) {
		if(myApplet.receiveParams.marketSynopsisUrl != null && myApplet.receiveParams.marketSynopsisUrl.trim().length() > 1){
			String marketSynposisURL = myApplet.receiveParams.marketSynopsisUrl.trim();
			if(exchg == null || ticker == null || (!exchg.equalsIgnoreCase("NSE") && !exchg.equalsIgnoreCase("BSE"))){
				JOptionPane.showMessageDialog(null, option.trim() + " can be viewed for only NSE/BSE scrip", "Company Synopsis", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			int index;
			String mappedIndex;
			
			index = ticker.indexOf("~");
			mappedIndex = (String)myApplet.receiveParams.IndicesNameToTicker.get(ticker.trim().toUpperCase());
			if(index !=  -1 || (mappedIndex != null && mappedIndex.trim().length() > 0)){
				JOptionPane.showMessageDialog(null, option.trim() + " can be viewed for only NSE/BSE scrip", "Company Synopsis", JOptionPane.ERROR_MESSAGE);
				return;
			}
			try{
				String url = null;
				String[] params;
				String temp;
				String paramString = "";
				StringTokenizer st;
				// For one of the two exchanges, the last two characters of the ticker are dropped
				// to form the symbol.
				String symbol = exchg.equalsIgnoreCase("NSE") ? ticker.substring(0, ticker.length() - 2) : ticker; 
				// marketSynopsisUrl is read as "base?NAME1,flag1,NAME2,flag2", and each flag equal
				// to 1 adds its parameter. Example: "base?SYM,1,EXC,1" opens
				// "base?SYM=<symbol>&EXC=<exchange>". A value in another shape throws, and an
				// error dialog is shown.
				st = new StringTokenizer(marketSynposisURL,"?");
				while(st.hasMoreTokens()){
					url = st.nextToken();
					temp = st.nextToken();
					params = temp.split(",",0);
					if(params != null && params.length > 0){
						if(params[0].trim().length() > 1 && Integer.parseInt(params[1]) == 1)
							paramString += params[0].trim().toUpperCase() + "=" + symbol;
						if(params.length > 2 && Integer.parseInt(params[3]) == 1){
							paramString += "&"+ params[2].trim().toUpperCase() +"="+ exchg;
						}
						myApplet.showHTMLReports(url + "?" + paramString);
					}
				}
				
			}catch(Exception e){
				JOptionPane.showMessageDialog(null, option.trim() + " can not be viewed for scrip " + ticker , "Company Synopsis", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
	}
	repaint();
}

/**
 * Looks up by uppercased ticker, the key every trigger is stored under.
 */
public Trigger getTrigger(String ticker) {
	return (Trigger) triggers.get(ticker.toUpperCase());
}

/** updates trigger in given row if trigger is set
 */
public boolean updateTrigger(Trigger trig, double[] value, int row) {
	// Tests the trigger against value. When it fires, the row is coloured with the trigger colour:
	// white text on black, black text on any other colour. The toolkit beeps if audio is on, and
	// the message goes to the status bar, the stored messages and, with popups enabled, a
	// per-ticker MessageBox that is created once and reused. When it does not fire, the row goes
	// back to Fg and Bg. Returns true only when it fires; an exception gives false.
	if (trig == null) {
		return false;
	}
	try{
		if (trig.checkTrigger(value)) {
			Color c = trig.getTriggerColor();
			if (c != Color.black) {
				setRowColor(row, Color.black, c, true);
			}else {
				setRowColor(row, Color.white, c, true);
			}
			if (trig.getAudioTriggerFile()) {
				myApplet.getToolkit();
				Toolkit.getDefaultToolkit().beep();
			}
			String triggerMessage = trig.getTriggerMessage();
			if (triggerMessage != null && myApplet != null && triggerMessage.length() > 0) {
				myApplet.statusMessage(triggerMessage);
				myApplet.showStatus.storeMessage(triggerMessage);
				if(MPApplet.ParametersInfo.displayPopupScripAlerts){
					MessageBox msg = this.msgBoxMap.get(trig.ticker.toUpperCase());
					if(msg == null){
						msg = new MessageBox(myApplet.windowManager.menuFrame,"Scrip Alert - " + trig.ticker.toUpperCase(),
								triggerMessage,1, Color.lightGray,Color.black,false);
						msgBoxMap.put(trig.ticker.toUpperCase(), msg);
					}else {
						// A reused popup is shown again and its text replaced with the latest
						// message.
						msg.setVisible(true);
						msg.setMessage(triggerMessage);
					}
					if(trig.dialog != null && trig.dialog.isFocused() && trig.dialog.isShowing())
						trig.dialog.setAlwaysOnTop(true);
				}
			}
			return true;
		}
		setRowColor(row, Fg, Bg, false);
	}catch(Exception e) {
		return false;
	}
	return false;
}

/**
 * Widens Col to the best size of the cell at row when that is larger, and redraws; otherwise only
 * the row is invalidated. Columns never shrink here.
 */
private void updateColumnWidth(int row, int Col) {
	Dimension d = bestSize(Col, row);
	if (d != null) {
		if (d.width > getColumnWidth(Col)) {
			setColumnWidth(Col, d.width);
			setDrawMode(true);
		}else {
			invalidateRow(row);
		}
	}
}

/** returns list of menu options based on whether selection is row wise or column wise
 */
public String[] getMenuOptions(boolean rowSelection, int rowColNumber) {
	// Row menus work on a clone of the shared list, so swapping labels here does not change other
	// windows. The item at 8 holds two alert labels joined by '$': the first is used when the
	// ticker has no trigger, the second when it has one. The item at 11 holds two grid-line
	// labels, and the first is used while showGridLines is true. Column menus reuse colOptions,
	// writing a separator into slot 5 and, when formula columns are enabled, "Modify Formula" into
	// slot 6.
	int colCount = 5;
	// copy the list so that changes in one window do not affect the others
	List menuList = (List) ((LinkedList)myApplet.tradingCalls.menuList).clone();
	String[] rowOptions 		= (String[])null;

	String[] alerts;
	String[] gridLines = null;
	String alertItem;
	String gridLineItem; 
	int trgidx = 8; 
	int grdLindIdx = 11;
	if (rowSelection) {
		String ticker = getCellValue(rowColNumber, 0);
		if (triggers.get(ticker.toUpperCase()) != null) {
			alertItem = (String) menuList.get(trgidx);
			menuList.remove(trgidx);
			alerts = alertItem.split("\\$", -1);
			menuList.add(trgidx, alerts[1]);
		}else {
			alertItem = (String) menuList.get(trgidx);
			menuList.remove(trgidx);
			alerts = alertItem.split("\\$", -1);
			menuList.add(trgidx, alerts[0]);
		}
		if(showGridLines){
			gridLineItem =  (String) menuList.get(grdLindIdx);
			menuList.remove(grdLindIdx);
			gridLines = gridLineItem.split("\\$", -1);
			menuList.add(grdLindIdx, gridLines[0]);
		}else{
			gridLineItem =  (String) menuList.get(grdLindIdx);
			menuList.remove(grdLindIdx);
			gridLines = gridLineItem.split("\\$", -1);
			menuList.add(grdLindIdx, gridLines[1]);
		}
		rowOptions = new String[menuList.size()];
		menuList.toArray(rowOptions);
		return (rowSelection) ? rowOptions : colOptions;
	}else if (appendTickerMode) {
		colOptions[colCount++] = "Seperator";
	}else {
		colOptions[colCount++] = "Seperator";
	}
	int column = 0;
	column = getSelectedColumn();
	if (MPApplet.ParametersInfo.gridColumnFormula) {
		colOptions[colCount++] = "Modify Formula";
	}
	return (rowSelection) ? rowOptions : colOptions;
}

/**
 * Returns the index of the first entry that, trimmed, ends with searchStr, stopping at the first
 * null; -1 otherwise. Example: ["SYM", "X.PRICE"] with "PRICE" gives 1. Because it tests a suffix,
 * a short name can match a longer title.
 */
private int isIn(String searchStr, String[] Array) {
	int i;
	for (i = 0; i < Array.length && Array[i] != null; i++) {
		if (Array[i].trim().endsWith(searchStr)) {
			return i;
		}
	}
	return -1;
}

// saves the window settings to disk or to the server
public  void saveSettings(){
	// Saves the grid under strPortFolioName. Disk mode writes
	// "tickers|exchange||columns|triggers|alerts|fontName^style^size" through createMWatchFiles.
	// Server mode sends the same parts as URL-encoded parameters to userSaveSettingsURL; a failed
	// request sets isChanged and reports the error. Serialising triggers also disposes their alert
	// popups.
	String request = null;
	Font font = null;
	myApplet.showStatus.setMessage("Saving Window " + strPortFolioName);
	if(MPApplet.ParametersInfo.saveMWatchToDisk){
		 request = getTickers() + "|" + strExchangeName + "||" + getColumns() + "|" + createTriggerString() + "|" + alerts.toString() + "|";
		 font = getFont();
		 if (font != null) {
			 request = request + font.getName() + "^" + font.getStyle() + "^" + font.getSize();
		 }
		createMWatchFiles(strPortFolioName,request);
		return;
	}
	
	String response = null;
	request = "userId=" + URLEncoder.encode(myApplet.receiveParams.userName) +
			  "&Template_Name=" + URLEncoder.encode(strPortFolioName) + 
			  "&ExchangeName=" + URLEncoder.encode(strExchangeName) +
			  "&Columns_List=" + URLEncoder.encode(getColumns()) + 
			  "&Tickers_List=" + URLEncoder.encode(getTickers()) + 
			  "&Triggers_List=" + URLEncoder.encode(createTriggerString()) + 
			  "&Alerts_Filters_List=" + URLEncoder.encode(alerts.toString());   
        font = getFont();
		if (font != null) {
			request += "&Font=" + URLEncoder.encode(font.getName() + "^" + font.getStyle() + "^" + font.getSize());
		}
    if(myApplet.receiveParams.userSaveSettingsURL == null)
		return;
	
	if (strPortFolioName.length() != 0) {
		try{
		DataURL dataURL = new DataURL(myApplet.receiveParams.userSaveSettingsURL.trim() + "?" + request, null);
		dataURL.setDisplayInterface(myApplet);
		if (!dataURL.executeURL()) {
			isChanged = true;
			myApplet.showStatus.setMessage("Could not save " + strPortFolioName + ". " + dataURL.errMsg);
			return;
		} else {
			response = dataURL.GetValues();
			myApplet.showStatus.setMessage(response);
		}
	}catch(Exception e){
		myApplet.showStatus.setMessage("Could not save " + strPortFolioName + ". " + e.getLocalizedMessage());
		return;
	}
	}
	myApplet.showStatus.setMessage("Window " + strPortFolioName + " Saved");
	this.newGrid = false;
}

/**
 * Disposes the column and ticker choosers this grid opened, if any.
 */
public  void closeGrid(){
	if (sC != null) {
		sC.dispose();
	}
	if (gT != null) {
		gT.dispose();
	}
}

private void callAboutBox() {
 myApplet.CallAboutBox();		
}

/**
 * Removes every comma; null gives "0.0". Example: "1,234,567" → "1234567". Each pass appends the
 * text before the next comma and cuts cellValue just after it, so startAt stays 0.
 */
private String formatString(String cellValue) {
	String returnString = "";
	int foundAt = 0;
	int startAt = 0;
	if (cellValue == null) {
		return "0.0";
	}

	while ((foundAt = cellValue.indexOf(',', startAt)) != -1) {
		returnString += cellValue.substring(startAt, foundAt);
		cellValue = cellValue.substring(foundAt + 1);
	}
	returnString += cellValue;
	return returnString;
}

/**
 * A moved row changes row numbers, so the index is rebuilt.
 */
public void moveRow(int row){
	initHashTable();
	isChanged = true;
}

public void moveCol(int Col){
	isChanged = true;
}

public void saveColumnList(){
}

/**
 * Handles order and report hot keys. When keyMapping names the alternate layout, everything goes
 * to boltHotKeyPressed. Two separate if-chains run one after the other: the first opens buy, sell
 * and fast forms, and the second handles cover orders (Shift+F1/F2), reports, contract
 * information, calculators and margin forms behind their parameter flags. On the header row or a
 * "-" row, forms open empty.
 */
public void hotKeyPressed(KeyEvent e) {
	String exchg = null;
	String exchangeTickerCode = null;
	if(myApplet.receiveParams.keyMapping.equalsIgnoreCase("BOLT")){
		boltHotKeyPressed(e);
		return;
	}	
	// F1, keypad + without Ctrl, or Shift with the main plus key opens a buy form, and the
	// matching F2 and minus keys open a sell form. Ctrl with keypad +/− opens a fast form when
	// fastOrderEntry is set, and the normal form otherwise.
	int row = getCurrentRow();
	String ticker = getCellValue(row, 0);
	String colTitle = getCellValue(0, currentCol);
	if(colTitle != null && colTitle.indexOf(".") != -1){
		exchg = colTitle.substring(0,colTitle.indexOf("."));
	}else{
		exchg = getCellTagValue(row, 0);
	}
	if(exchg == null || exchg.trim().equalsIgnoreCase("")){
		exchg = strExchangeName;
	}
	if(myApplet.receiveParams.UMCKeyOn){
	  exchangeTickerCode = myApplet.getExchangeCode(ticker,exchg);
	  if(exchangeTickerCode == null)
		{
			exchangeTickerCode = ticker;
		}
	}else {
		exchangeTickerCode = ticker;
	}
	// 187 and 189 are the raw codes of the plus and minus keys of the main keyboard
	if((e.getKeyCode() == KeyEvent.VK_F1 && !e.isShiftDown() && !e.isControlDown()) || (e.getKeyCode() == KeyEvent.VK_ADD && !e.isControlDown()) || (e.isShiftDown() && e.getKeyCode() == 187)){  //for buy order form
		if(row > 0 && !ticker.equalsIgnoreCase("-")) {		
		myApplet.openOrderForm("Buy", exchangeTickerCode, 
				exchg,  
				myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+MPApplet.ParametersInfo.dqfOfferPrice),
				(exchg != null && (exchg.trim().equalsIgnoreCase("NCDEX") || exchg.trim().equalsIgnoreCase("MCX") || exchg.trim().equalsIgnoreCase("ACE"))) ? 
						(myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+ "." +MPApplet.ParametersInfo.dqfPriceUnit)) + 
						"^" + (myApplet.feedProcessor.getQuoteFieldValue(ticker,
								exchg + "."+ MPApplet.ParametersInfo.dqfBoardLot)) : "");
		}else {
			myApplet.openOrderForm("Buy", "",exchg, "","");
		}
		e.consume();
	}else if((e.getKeyCode() == KeyEvent.VK_F2 && !e.isShiftDown() && !e.isControlDown())|| (e.getKeyCode() == KeyEvent.VK_SUBTRACT && !e.isControlDown()) || (e.isShiftDown() && e.getKeyCode() == 189)){  // for sell order form
		if(row > 0 && !ticker.equalsIgnoreCase("-")) {
		myApplet.openOrderForm("Sell", exchangeTickerCode, 
				exchg,
				myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+MPApplet.ParametersInfo.dqfBidPrice),
				(exchg != null && (exchg.trim().equalsIgnoreCase("NCDEX") || exchg.trim().equalsIgnoreCase("MCX")  || exchg.trim().equalsIgnoreCase("ACE"))) ? 
						(myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+ "." +MPApplet.ParametersInfo.dqfPriceUnit)) +
						"^" + (myApplet.feedProcessor.getQuoteFieldValue(ticker,
								exchg + "."+ MPApplet.ParametersInfo.dqfBoardLot)) : "");
		}else {
			myApplet.openOrderForm("Sell", "",exchg,"","");
		}
		e.consume();
	}else if(e.getKeyCode() == KeyEvent.VK_ADD && e.isControlDown()){  // for fast buy order form
		if(row > 0 && !ticker.equalsIgnoreCase("-")) {
		if(MPApplet.ParametersInfo.fastOrderEntry) {
			myApplet.openFastOrderForm("Buy", exchangeTickerCode,  exchg, 
					myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+MPApplet.ParametersInfo.dqfOfferPrice),
					(exchg != null && (exchg.trim().equalsIgnoreCase("NCDEX") || exchg.trim().equalsIgnoreCase("MCX")  || exchg.trim().equalsIgnoreCase("ACE"))) ? 
							(myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+ "." +MPApplet.ParametersInfo.dqfPriceUnit)) + 
							"^" + (myApplet.feedProcessor.getQuoteFieldValue(ticker,
									exchg + "."+ MPApplet.ParametersInfo.dqfBoardLot)) : "");
		}else {
			myApplet.openOrderForm("Buy", exchangeTickerCode, exchg,
					myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+MPApplet.ParametersInfo.dqfOfferPrice),
					(exchg != null && (exchg.trim().equalsIgnoreCase("NCDEX") || exchg.trim().equalsIgnoreCase("MCX")  || exchg.trim().equalsIgnoreCase("ACE"))) ? 
							(myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+ "." +MPApplet.ParametersInfo.dqfPriceUnit)) +
							"^" + (myApplet.feedProcessor.getQuoteFieldValue(ticker,
									exchg + "."+ MPApplet.ParametersInfo.dqfBoardLot)) : "");
		}
		}else {
			if(MPApplet.ParametersInfo.fastOrderEntry) {
				myApplet.openFastOrderForm("Buy", "",exchg, "","");
			}else {
				myApplet.openOrderForm("Buy", "", exchg,"","");
			}
		}
		e.consume();
	}else if(e.getKeyCode() == KeyEvent.VK_SUBTRACT && e.isControlDown()){  // for fast sell order form
		if(row > 0 && !ticker.equalsIgnoreCase("-")) {
		if(MPApplet.ParametersInfo.fastOrderEntry) { 
				myApplet.openFastOrderForm("Sell", exchangeTickerCode, 
						exchg, 
						myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+MPApplet.ParametersInfo.dqfBidPrice),
						(exchg != null && (exchg.trim().equalsIgnoreCase("NCDEX") || exchg.trim().equalsIgnoreCase("MCX")  || exchg.trim().equalsIgnoreCase("ACE"))) ? 
								(myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+ "." +MPApplet.ParametersInfo.dqfPriceUnit)) + 
								"^" + (myApplet.feedProcessor.getQuoteFieldValue(ticker,
										exchg + "."+ MPApplet.ParametersInfo.dqfBoardLot)) : "");
		}else {
			myApplet.openOrderForm("Sell",  exchangeTickerCode, exchg,
					myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+MPApplet.ParametersInfo.dqfBidPrice),
					(exchg != null && (exchg.trim().equalsIgnoreCase("NCDEX") || exchg.trim().equalsIgnoreCase("MCX")  || exchg.trim().equalsIgnoreCase("ACE"))) ? 
							(myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+ "." +MPApplet.ParametersInfo.dqfPriceUnit)) +
							"^" + (myApplet.feedProcessor.getQuoteFieldValue(ticker,
									exchg + "."+ MPApplet.ParametersInfo.dqfBoardLot)) : "");
		}
		}else {
			if(MPApplet.ParametersInfo.fastOrderEntry) {
				myApplet.openFastOrderForm("Sell", "",exchg,"","");
			}else {
				myApplet.openOrderForm("Sell", "",exchg, "","");
			}
		}
		e.consume();
	} 
	// cover order form
	if(MPApplet.ParametersInfo.optionCoverOrder && e.getKeyCode() == KeyEvent.VK_F1 && e.isShiftDown()){  //for buy order form
		if(row > 0 && !ticker.equalsIgnoreCase("-")) {
		myApplet.openOrderForm("Buy Cover Order Form", ticker, exchg, 
				myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+MPApplet.ParametersInfo.dqfOfferPrice),"");
		}else {
			myApplet.openOrderForm("Buy Cover Order Form", "",exchg, "","");
		}
		e.consume();
	}else if(MPApplet.ParametersInfo.optionCoverOrder && e.getKeyCode() == KeyEvent.VK_F2 && e.isShiftDown()){  // for sell order form
		if(row > 0 && !ticker.equalsIgnoreCase("-")) {
		myApplet.openOrderForm("Sell Cover Order Form", ticker,
				exchg,
				myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+MPApplet.ParametersInfo.dqfBidPrice),"");
		}else {
			myApplet.openOrderForm("Sell Cover Order Form", "",exchg,"","");
		}
		e.consume();
	}else if(e.getKeyCode() == KeyEvent.VK_F3 && !e.isControlDown() && !e.isShiftDown() ){
		if(row > 0 && !ticker.equalsIgnoreCase("-")) {
		myApplet.openReport("Pending Order", ticker, exchg);
		}
		e.consume();
	}
	else if(e.getKeyCode() == KeyEvent.VK_F3 && e.isControlDown() && e.isShiftDown() && MPApplet.ParametersInfo.isDerivativeReportCheck){
		if(row > 0 && !ticker.equalsIgnoreCase("-")) {
			myApplet.openReport("Derivative Pending Order", ticker, exchg);
		}
		e.consume();
	}else if(e.getKeyCode() == KeyEvent.VK_F8 && e.getModifiers() != InputEvent.CTRL_MASK &&  !e.isShiftDown() ){
		if(row > 0 && !ticker.equalsIgnoreCase("-")) {
		myApplet.openReport("Trading", ticker, exchg);
		}
		e.consume();
	}else if(e.getKeyCode() == KeyEvent.VK_F8 && e.isControlDown() && e.isShiftDown() && MPApplet.ParametersInfo.isDerivativeReportCheck){
		if(row > 0 && !ticker.equalsIgnoreCase("-")) {
			myApplet.openReport("Derivative Trading", ticker, exchg);
		}
		e.consume();
	}else if(e.getKeyCode() == KeyEvent.VK_F6 && e.isShiftDown() && !e.isControlDown() ){
		if(row > 0 && !ticker.equalsIgnoreCase("-")) {
		myApplet.openReport("NetPosition", ticker, exchg);
		}
		e.consume();
	}else if(e.getKeyCode() == KeyEvent.VK_F6 && e.isControlDown() &&  e.isShiftDown() && MPApplet.ParametersInfo.isDerivativeReportCheck){
		if(row > 0 && !ticker.equalsIgnoreCase("-")) {
			myApplet.openReport("Derivative NetPosition", ticker, exchg);
		}
		e.consume();
	}else if(e.getKeyCode() == KeyEvent.VK_F5 && e.isShiftDown()){
		if(row > 0 && !ticker.equalsIgnoreCase("-")) {
		myApplet.openReport("NetPositionToday", ticker, exchg);
		}
		e.consume();
	}
	else if (e.getKeyCode() == KeyEvent.VK_F7 && !e.isControlDown() && e.isShiftDown() && MPApplet.ParametersInfo.contractInformation)
	{
		int r = getCurrentRow();
		if (r > 0 && !ticker.equalsIgnoreCase("-")) {
			myApplet.showContractInformation(exchg,getCellValue(getCurrentRow(), 0));
		}
		e.consume();
	}else if (e.getKeyCode() == KeyEvent.VK_F & e.isControlDown() && e.isShiftDown() && MPApplet.ParametersInfo.futureOptionCalcPanel)// future calculator
	{
		if (row > 0 && !ticker.equalsIgnoreCase("-")) {
			try {
				if (myApplet.tradingCalls != null)
					myApplet.tradingCalls.openCalculator("Future Calculator", ticker, exchg, myApplet.feedProcessor.getQuoteFieldValue(ticker, exchg + "." + MPApplet.ParametersInfo.dqfOfferPrice));
			} catch (Exception e1) {
			}
		}
		e.consume();
	}else if (e.getKeyCode() == KeyEvent.VK_O & e.isControlDown() && e.isShiftDown() && MPApplet.ParametersInfo.futureOptionCalcPanel)// option calculator
	{
		if (row > 0 && !ticker.equalsIgnoreCase("-")) {
			try {
				if (myApplet.tradingCalls != null)
					myApplet.tradingCalls.openCalculator("Option Calculator", ticker, exchg, myApplet.feedProcessor.getQuoteFieldValue(ticker, exchg + "." +MPApplet.ParametersInfo.dqfOfferPrice));
			} catch (Exception e1) {
			}
		}
		e.consume();
	}
	else if (e.getKeyCode() == KeyEvent.VK_F4 && !e.isShiftDown() && !e.isControlDown() && MPApplet.ParametersInfo.marginPlusAllowed)// margin plus buy order
	{
		if (row > 0 && !ticker.equalsIgnoreCase("-")) {
			myApplet.openMarginOrderForm("Buy", exchangeTickerCode, exchg, "");
		} else {
			myApplet.openMarginOrderForm("Buy", "", exchg, "");
		}
		e.consume();
	} else if (e.getKeyCode() == KeyEvent.VK_F5 && !e.isShiftDown() && !e.isControlDown() && MPApplet.ParametersInfo.marginPlusAllowed)// margin plus sell order
	{
		if (row > 0 && !ticker.equalsIgnoreCase("-")) {
			myApplet.openMarginOrderForm("Sell", exchangeTickerCode, exchg, "");
		} else {
			myApplet.openMarginOrderForm("Sell", "", exchg, "");
		}
		e.consume();
	}
}

/**
 * Alternate layout: F3 common form, F1/F2 buy and sell, keypad +/− or Shift with the main
 * plus/minus keys fast forms, Ctrl+F1 contract information, Alt+R market depth. The exchange comes
 * only from the row tag, and the ticker is passed unchanged, without an exchange-code lookup.
 */
private void boltHotKeyPressed(KeyEvent e){
	int row = getCurrentRow();
	String ticker = getCellValue(row, 0);
	String exchg = getCellTagValue(row, 0);
	if(exchg == null || exchg.trim().equalsIgnoreCase("")){
		exchg = strExchangeName;
	}
	
	if(e.getKeyCode() == KeyEvent.VK_F3 && !e.isShiftDown() && !e.isControlDown()){  // common order form
		if(row > 0 && !ticker.equalsIgnoreCase("-")) {		
			myApplet.openOrderForm("Common", ticker, 
					exchg,  
					myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+MPApplet.ParametersInfo.dqfOfferPrice),
					"");
		}else {
			myApplet.openOrderForm("Common", "",exchg, "","");
		}
		e.consume();
	}else if(e.getKeyCode() == KeyEvent.VK_F1 && !e.isShiftDown() && !e.isControlDown()){  //for buy order form
		if(row > 0 && !ticker.equalsIgnoreCase("-")) {		
		myApplet.openOrderForm("Buy", ticker, 
				exchg,  
				myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+MPApplet.ParametersInfo.dqfOfferPrice),
				(exchg != null && (exchg.trim().equalsIgnoreCase("NCDEX") || exchg.trim().equalsIgnoreCase("MCX") || exchg.trim().equalsIgnoreCase("ACE"))) ? 
						(myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+ "." +MPApplet.ParametersInfo.dqfPriceUnit)) + 
						"^" + (myApplet.feedProcessor.getQuoteFieldValue(ticker,
								exchg + "."+ MPApplet.ParametersInfo.dqfBoardLot)) : "");
		}else {
			myApplet.openOrderForm("Buy", "",exchg, "","");
		}
		e.consume();
	}else if((e.getKeyCode() == KeyEvent.VK_ADD) || (e.isShiftDown() && e.getKeyCode() == 187)){  // fast buy order form
		if(row > 0 && !ticker.equalsIgnoreCase("-")) {		
		myApplet.openFastOrderForm("Buy", ticker, 
				exchg,  
				myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+MPApplet.ParametersInfo.dqfOfferPrice),
				(exchg != null && (exchg.trim().equalsIgnoreCase("NCDEX") || exchg.trim().equalsIgnoreCase("MCX") || exchg.trim().equalsIgnoreCase("ACE"))) ? 
						(myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+ "." +MPApplet.ParametersInfo.dqfPriceUnit)) + 
						"^" + (myApplet.feedProcessor.getQuoteFieldValue(ticker,
								exchg + "."+ MPApplet.ParametersInfo.dqfBoardLot)) : "");
		}else {
			myApplet.openFastOrderForm("Buy", "",exchg, "","");
		}
		e.consume();
	}else if(e.getKeyCode() == KeyEvent.VK_F2 && !e.isShiftDown() && !e.isControlDown()){  // for sell order form
		if(row > 0 && !ticker.equalsIgnoreCase("-")) {
		myApplet.openOrderForm("Sell", ticker,
				exchg,
				myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+MPApplet.ParametersInfo.dqfBidPrice),
				(exchg != null && (exchg.trim().equalsIgnoreCase("NCDEX") || exchg.trim().equalsIgnoreCase("MCX")  || exchg.trim().equalsIgnoreCase("ACE"))) ? 
						(myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+ "." +MPApplet.ParametersInfo.dqfPriceUnit)) +
						"^" + (myApplet.feedProcessor.getQuoteFieldValue(ticker,
								exchg + "."+ MPApplet.ParametersInfo.dqfBoardLot)) : "");
		}else {
			myApplet.openOrderForm("Sell", "",exchg,"","");
		}
		e.consume();
	}else if((e.getKeyCode() == KeyEvent.VK_SUBTRACT) || (e.isShiftDown() && e.getKeyCode() == 189)){  // fast sell order form
		if(row > 0 && !ticker.equalsIgnoreCase("-")) {
		myApplet.openFastOrderForm("Sell", ticker,
				exchg,
				myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+"."+MPApplet.ParametersInfo.dqfBidPrice),
				(exchg != null && (exchg.trim().equalsIgnoreCase("NCDEX") || exchg.trim().equalsIgnoreCase("MCX")  || exchg.trim().equalsIgnoreCase("ACE"))) ? 
						(myApplet.feedProcessor.getQuoteFieldValue(ticker,exchg+ "." +MPApplet.ParametersInfo.dqfPriceUnit)) +
						"^" + (myApplet.feedProcessor.getQuoteFieldValue(ticker,
								exchg + "."+ MPApplet.ParametersInfo.dqfBoardLot)) : "");
		}else {
			myApplet.openFastOrderForm("Sell", "",exchg,"","");
		}
		e.consume();
	}else if (e.getKeyCode() == KeyEvent.VK_F1 && e.isControlDown() && !e.isShiftDown() && MPApplet.ParametersInfo.contractInformation)
	{
		int r = getCurrentRow();
		if (r > 0 && !ticker.equalsIgnoreCase("-")) {
			myApplet.showContractInformation(exchg,getCellValue(getCurrentRow(), 0));
		}
		e.consume();
	}else if((e.getKeyCode() == KeyEvent.VK_R && !e.isControlDown() && !e.isShiftDown() && e.isAltDown())){  //alt+r for market depth
		if(myApplet.ExchangeFields.MDepthSources != null){
			if(!ticker.equalsIgnoreCase("-")){
				// keep the market depth window inside the screen
				if((myApplet.windowManager.activeWindow.y + pointY + myApplet.marketDepthHeight) > myApplet.getToolkit().getScreenSize().height)
					pointY = (myApplet.windowManager.activeWindow.y + pointY - (getRowHeight(getCurrentRow()) + myApplet.marketDepthHeight));
				else
					pointY +=  myApplet.windowManager.activeWindow.y;

				myApplet.showMarketDepth(exchg,getCellValue(getCurrentRow(), 0), myApplet.windowManager.activeWindow.x, pointY, Integer.MIN_VALUE, Integer.MIN_VALUE,"MARKETDEPTH");
			}
		}
		e.consume();
	}
}

/**
 * Sorting moves rows, so the index is rebuilt before updates resume.
 */
public void sortData(int col,boolean Ascending) {
		this.holdGridUpdate = true;
        sortTable(col,Ascending);
        this.initHashTable();
        this.holdGridUpdate = false;
}

/**
 * Replaces any trigger stored for the same uppercased ticker and resets the replaced trigger's row
 * colours. With UMCKeyOn off, that row is found using the current row's tag as the key prefix.
 */
public void addTrigger(Trigger t) {
	if (triggers == null || t == null) {
		return;
	}
	Trigger tmp = null;

	if ((tmp = (Trigger) triggers.get(t.ticker.toUpperCase())) != null) {
		triggers.remove(t.ticker.toUpperCase());

		String exchng = getCellTagValue(getCurrentRow(),0).trim().toUpperCase();
		String key = null;
		if(myApplet.receiveParams.UMCKeyOn){
			key = t.ticker.trim().toUpperCase();
		}else{
			key = exchng + "." + t.ticker.trim().toUpperCase();
		}
		Object obj = tickerList.get(key);		
		if(obj != null){
			int row = ((Integer)tickerList.get(key)).intValue();
			setRowColor(row,myApplet.receiveParams.getGridColor("rowFg") , myApplet.receiveParams.getGridColor("rowBg") , true);
		}
	}
	triggers.put(t.ticker.toUpperCase(), t);
}

/**
 * Removes the ticker's trigger, resets its row colours (with UMCKeyOn off the row is found using
 * strExchangeName as prefix), clears the status bar and closes its popup. Does nothing when no
 * trigger is stored.
 */
public void deleteTrigger(Trigger t) {
	Trigger tmp = null;
	String tmpKey = "";
	if (triggers == null || t == null) {
		return;
	}
	if ((tmp = (Trigger) triggers.get(t.ticker.toUpperCase())) != null) {
		triggers.remove(t.ticker.toUpperCase());

		if(myApplet.receiveParams.UMCKeyOn){
			tmpKey = t.ticker;
		}else{
			tmpKey = strExchangeName.trim() + "." + t.ticker;
		}
		Integer row = (Integer)tickerList.get(tmpKey.trim().toUpperCase());
		if(row != null)
			setRowColor(row.intValue(), myApplet.receiveParams.getGridColor("rowFg") , myApplet.receiveParams.getGridColor("rowBg") , true);
		myApplet.showStatus.setMessage("");	
		removeMsgBoxMap(t);
	}
}

/**
 * Disposes and forgets the popup for the trigger's ticker, if one exists.
 */
private void removeMsgBoxMap(Trigger t){
	if(msgBoxMap == null || msgBoxMap.get(t.ticker.toUpperCase()) == null)
		return;
	(msgBoxMap.get(t.ticker.toUpperCase())).dispose();
	msgBoxMap.remove(t.ticker.toUpperCase());
}

/**
 * Runs saveSettings off the caller's thread.
 */
class SaveSettingsThread implements Runnable{
    SaveSettingsThread(){	
    }
    public void run(){
    	saveSettings();
    }
}
/**
 * The name must be stored before the thread starts, because saveSettings reads strPortFolioName.
 */
public void saveTab(String strPortFolioName){
	this.strPortFolioName = strPortFolioName;
	Thread threadToSaveSettings = new Thread( new SaveSettingsThread(),"Thread to save settings");
	threadToSaveSettings.start();	
}

/**
 * Shortcuts are checked in order, many of them returning early; keys that fall through reach
 * Table.keyPressed for navigation.
 */
public void keyPressed(KeyEvent kE) {

	String ticker;
	int index;
	String exchg = null;
	ticker = getCellValue(getCurrentRow(), 0).trim();
	String colTitle = getCellValue(0, currentCol);
	if(colTitle != null && colTitle.indexOf(".") != -1){
		exchg = colTitle.substring(0,colTitle.indexOf("."));
	}else{
		exchg = getCellTagValue(getCurrentRow(), 0);
	}
	if(exchg == null || exchg.trim().equalsIgnoreCase("")){
		exchg = strExchangeName;
	}
	if(kE.getKeyCode() == KeyEvent.VK_A && kE.isControlDown() && kE.isShiftDown()) {
		if(MPApplet.ParametersInfo.expressionBuilder) {
			alerts.showAlerts();
		}
		return;
	}
	// build derivative chain
	if(kE.getKeyCode() == KeyEvent.VK_D  && kE.isControlDown() && kE.isShiftDown() && !ticker.equalsIgnoreCase("-")){
		if((index = ticker.indexOf("~")) != -1){
			ticker = ticker.substring(0,index);
		}
		if(!MPApplet.ParametersInfo.isDerivativeEnable)
			return;
		myApplet.addDerivativeChainGrid(exchg,ticker);
	}
	if (kE.getKeyCode() == KeyEvent.VK_INSERT) {
		int r = getCurrentRow(); 
		if (r <= 0 ){
			return;
		}
		InsertRow(r);
		initHashTable();
		isChanged = true;
		repaint();
		return;
	}
	if (kE.getKeyCode() == KeyEvent.VK_DELETE) {
		int row = getCurrentRow();
		int col = getSelectedColumn();

		// Delete removes the current row when no column is selected and more than one data row
		// remains; otherwise it removes the selected non-frozen column. isChanged is set in both
		// cases.
		if(row > 0 && col < 0 && numberOfRows > 2){
			deleteRowFromTable(row);
			selectedRow = -1;
		}else if(col > 0 && col > getNumberOfFrozenColumns()-1){
			deleteColumn(col);
			selectedColumn = -1;
		}

		isChanged = true;
		repaint();
		return;
	}
	// Space with no modifiers inserts a "-" row at the current row.
	if (kE.getKeyCode() == KeyEvent.VK_SPACE && kE.getModifiers() == 0) {
		int r  = currentRow;
		addBlankRow(r);
		return;
	}

	if (kE.getKeyCode() == KeyEvent.VK_S && kE.isControlDown()) {
		myApplet.saveWindow(this);
		if(!myApplet.isCancel && myApplet.isOK){
			isChanged = false;
		}
	}
	if (kE.getKeyCode() == KeyEvent.VK_F1 && kE.getModifiers() == InputEvent.CTRL_MASK) {
		int r = getCurrentRow();
		if (r <= 0 ){
			return;
		}
		selectItem("Auto Size Row", getCurrentRow(), 0,true);

		kE.consume();
	}
	if (kE.getKeyCode() == KeyEvent.VK_F2 && kE.getModifiers() == InputEvent.CTRL_MASK) {
		if(!ticker.equalsIgnoreCase("-")) {
		myApplet.addChartPage(ticker,exchg, null, "I");
		}
		return;
	}
	if (kE.getKeyCode() == KeyEvent.VK_F3 && kE.getModifiers() == InputEvent.CTRL_MASK) {
		if(!ticker.equalsIgnoreCase("-")) {
		myApplet.addChartPage(ticker, exchg, null, "EOD");
		}
		kE.consume();
		return;
	}
	// market depth on F6
	if (kE.getKeyCode() == KeyEvent.VK_F6 && !kE.isShiftDown() && !kE.isControlDown()) {
		if (myApplet.ExchangeFields.MDepthSources != null && !ticker.equalsIgnoreCase("-")) {
			// keep the market depth window inside the screen
			if ((myApplet.windowManager.activeWindow.y + pointY + myApplet.marketDepthHeight) > myApplet.getToolkit().getScreenSize().height)
				pointY = (myApplet.windowManager.activeWindow.y + pointY - (getRowHeight(getCurrentRow()) + myApplet.marketDepthHeight));
			else
				pointY += myApplet.windowManager.activeWindow.y;

			myApplet.showMarketDepth(exchg, getCellValue(getCurrentRow(), 0), myApplet.windowManager.activeWindow.x, pointY, Integer.MIN_VALUE, Integer.MIN_VALUE, "MARKETDEPTH");
		}
		kE.consume();
		return;
	}
	// Ctrl+F7 and Ctrl+F8 insert and delete columns only past the frozen ones.
	if (kE.getKeyCode() == KeyEvent.VK_F7 && kE.getModifiers() == InputEvent.CTRL_MASK && getSelectedColumn() > getNumberOfFrozenColumns() - 1) {
		InsertColumn(getSelectedColumn(), null, null);
		repaint();
		return;
	}
	if (kE.getKeyCode() == KeyEvent.VK_F8 && kE.getModifiers() == InputEvent.CTRL_MASK && getSelectedColumn() > getNumberOfFrozenColumns() - 1) {
		deleteColumn(getSelectedColumn());
		repaint();
		return;
	}
	if (kE.getKeyCode() == KeyEvent.VK_F10 && kE.getModifiers() == InputEvent.CTRL_MASK) {

		if (trig != null){
			if (trig.dialog != null) {
				trig.dialog.dispose();
			}
			trig = null;
		}

		if ((trig = (Trigger) triggers.get(getCellValue(getSelectedRow(), 0).toUpperCase())) == null) {
			trig = new Trigger(getCellValue(getSelectedRow(), 0).toUpperCase(), this);
			trig.setTriggerFieldList(getTriggerFields());
		}
		if (trig.triggerFlag) {
			trig.getUserInput(myApplet.img[myApplet.Icon]);
		} else {
			trig.dialog.setVisible(false);
			trig.getUserInput(myApplet.img[myApplet.Icon]);
		}
		return;
	}
	// add from user set
	if (kE.getKeyCode() == KeyEvent.VK_F11 && kE.isControlDown()) {
		addFromUserSet(getCurrentRow());
		initHashTable();
		repaint();
		return;
	}
	if (kE.getKeyCode() == KeyEvent.VK_F12 && kE.isControlDown()) {
		int r = getCurrentRow();
		if (r <= 0 ){
			return;
		}
		selectItem("Company Profile", getCurrentRow(), 0,true);

		return;
	}
	if (kE.getKeyCode() == KeyEvent.VK_UP || kE.getKeyCode() == KeyEvent.VK_DOWN || 
			kE.getKeyCode() == KeyEvent.VK_ENTER) {
		tickerSearchString = null;
	}
	if (kE.getKeyCode() == KeyEvent.VK_BACK_SPACE && tickerSearchString != null && tickerSearchString.length() > 0) {
		tickerSearchString = tickerSearchString.substring(0, tickerSearchString.length() - 1);
		if (tickerSearchString.length() <= 0) {
			tickerSearchString = null;
		}
	}
	if (kE.getKeyCode() == KeyEvent.VK_F9 && kE.isControlDown() && !kE.isShiftDown()) {
		myApplet.saveWindow(this);
		if(!myApplet.isCancel && myApplet.isOK){
			isChanged = false;
		}
	}
	// type-ahead search on the ticker column
	if(kE.getKeyCode() == KeyEvent.VK_BACK_SPACE || Character.isLetterOrDigit(kE.getKeyChar())){
		// A letter or digit less than 300 ms after the last hit extends tickerSearchString, and a
		// later key other than Backspace starts over with that key. For one-character text,
		// tickerArray is rebuilt from tickerList. If nothing matches, the search is retried with
		// just this key. On a hit, the row is selected, scrolled into view when outside
		// firstRow..firstRow+rowVisible, and the key time is stored; a miss clears the text and
		// beeps. Example: "A" at 0 ms then "B" at 200 ms searches "AB".
		long timeDiff = 300; 
		long diff = 0;
		if (tickerSearchString == null) {
			tickerSearchString = new String("");
		}
		if((diff = (kE.getWhen() - currentTime)) < timeDiff){
			tickerSearchString += kE.getKeyChar();
		}else if(kE.getKeyCode() != KeyEvent.VK_BACK_SPACE){
			tickerSearchString = new String (kE.getKeyChar()+"");
		}
		if(tickerSearchString != null && tickerSearchString.trim().length() <= 1){
			String tickerStr = tickerList.toString();
			sortString(tickerStr);
		}
		int row = searchTicker(tickerSearchString);
		if(row < 0){
			if(kE.getKeyCode() != KeyEvent.VK_BACK_SPACE){
				tickerSearchString = "";
				tickerSearchString += kE.getKeyChar();
				row = searchTicker(tickerSearchString);
			}
		}
		if(row > 0) {
			    if(row < firstRow || row > (firstRow + rowVisible))
			    	firstRow = row;
				selectRow(row);	
				repaint();
				currentTime = kE.getWhen();
		}else {
			tickerSearchString = null;
			currentTime = 0;
			getToolkit().beep();
		}
	}
	super.keyPressed(kE);
	}

	/**
	 * Holds updates while a user set loads below the currently selected row, then rebuilds the
	 * index, refills all cells from cached quotes and repaints.
	 */
	class UserSetThread implements Runnable
	{
		int row = -1;

		UserSetThread(int row){
			this.row = row;
		}
		public void run() {
			holdGridUpdate = true;
			addFromUserSet(getSelectedRow());
			myApplet.showStatus.setMessage("Refreshing grid .. please wait");
			initHashTable();
			refreshGridWithValuesFromMemory();
			myApplet.showStatus.setMessage("Refreshing grid completed");
			holdGridUpdate = false;
			repaint();
		}
	}

	public void disableCharting(){
		charting = false;
	}

	/**
	 * A header cell without a formula is read as "SOURCE.FIELD", or as a bare field of
	 * strExchangeName. A field starting with FeedReceiver.PREVIOUS is marked to show the previous
	 * value; any other field gets its change colour. The field index and type are stored on the
	 * header cell, which selectColumn and refreshGridWithValuesFromMemory pass to updateCellValue
	 * for the whole column.
	 */
	public void setCellValue(int row,int column,String Value) {
		int index;

		super.setCellValue(row,column,Value);
		Cell c = (Cell) ((List) rows.get(0)).get(column);
		if (row == 0) {
			if (c.getFormula() == null) {				
				String sourceName = strExchangeName;
				String fieldName = Value.toUpperCase();
				if((index = Value.indexOf(".")) != -1 ){
					sourceName = Value.substring(0, index);
					fieldName = Value.substring(index+1);
				}

				String s = fieldName.toUpperCase();
				if (s.startsWith(FeedReceiver.PREVIOUS)) {
					fieldName = fieldName.substring(FeedReceiver.PREVIOUS.length());
					c.setFieldPreviousValue(true);
				} else {
					c.setFieldChangeColor(myApplet.ExchangeFields.getChangeColor(fieldName));
				}

				c.setFieldIndex(myApplet.feedProcessor.getQuoteFieldIndex(fieldName));
				c.setFieldIndexType(myApplet.ExchangeFields.getFieldType(fieldName));              	        
			}
		} else if (autoSizeColumn) {
			// A market watch column grows to fit the values that the feed writes into it; a grown
			// column is laid out and drawn again at once, header included.
			int width = getColumnWidth(column);
			updateColumnWidth(row, column);
			if (getColumnWidth(column) > width)
				paint(getGraphics());
		}
	}

	/**
	 * True once the shared label reads "Disable Cell Format", which happens after an odd number of
	 * toggles in any grid.
	 */
	public boolean isGroupingRequired() {
		return !cellFormatLblName.equalsIgnoreCase("Enable Cell Format");
	}

	/**
	 * Rewrites every data cell from quotes held by feedProcessor. A column whose title or formula
	 * names exchanges other than only strExchangeName gets a new Cell built from that text, so
	 * updateCellValue runs even when the row has no quote. Other columns use the header cell and
	 * are skipped when the row has no quote. A null tag means strExchangeName; an empty tag is
	 * passed through as is.
	 */
	public void refreshGridWithValuesFromMemory() {
		String UMC;
		String exchg;
		for (int i = 1; i < numberOfRows; i++) {
			UMC = getCellValue(i, 0); 
			exchg = getCellTagValue(i,0);
			if(exchg == null){
				exchg = strExchangeName;
			}
			if (UMC != null) {
				QuotePacket qp = myApplet.feedProcessor.getQuotePacket(exchg,UMC);
				List headerCells = getHeaderCellsList();

				for (int j = 1; j < numberOfColumns; j++) {
					Cell c = (Cell) headerCells.get(j);
					Cell newCell = null;
					JParser parser = new JParser(myApplet);
					parser.buildListOfExchangesAndContracts((c.formula != null) ? c.formula : c.getValue());
					if (!(parser.getListOfExchanges().size() == 1 && parser.getListOfExchanges().contains(strExchangeName)) 
							&& !parser.getListOfExchanges().isEmpty()) {
						newCell = new Cell();
						newCell.setValue((c.formula != null) ? c.formula : c.getValue(),"");
					}
					else {
						newCell = c;
						if (qp == null) {
							continue;
						}
					}
					if (newCell != null){
						myApplet.updateCellValue(exchg, i, j, newCell, UMC,this,qp);	
					}
				}
			}
		}
	}

	/**
	 * A double left click opens market depth for the current row, using the header's exchange
	 * prefix or the row tag.
	 */
	public void onGridEventMouseClicked(MouseEvent mE) {
		String ticker = null;
		String exchg = null;
		// market depth on double click
		if((mE.getModifiers() & InputEvent.BUTTON1_MASK) != 0 && mE.getClickCount()==2){
			ticker = getCellValue(currentRow,0);

			String colTitle = getCellValue(0, currentCol);
			if(colTitle != null && colTitle.indexOf(".") != -1){
				exchg = colTitle.substring(0,colTitle.indexOf("."));
			}else{
				exchg = getCellTagValue(currentRow,0);
			}
			if(exchg == null || exchg.length() == 0)
				exchg = strExchangeName;
			// keep the market depth window inside the screen
			if ((myApplet.windowManager.activeWindow.y + pointY + myApplet.marketDepthHeight) > myApplet.getToolkit().getScreenSize().height)
				pointY = (myApplet.windowManager.activeWindow.y + pointY - (getRowHeight(currentRow) + myApplet.marketDepthHeight));
			else
				pointY += myApplet.windowManager.activeWindow.y;

			myApplet.showMarketDepth(exchg, ticker, myApplet.windowManager.activeWindow.x, pointY, Integer.MIN_VALUE, Integer.MIN_VALUE, "MARKETDEPTH");
		}
	}

	public void requesFocusOnLastObject() {
		myApplet.windowManager.requestFocusOnLastSelectedObject();
	}

	/**
	 * Restores Fg and Bg on every data row and resets image cells, then repaints.
	 */
	public void resetRowColors() {
	     for (int i = 1; i < numberOfRows; i++) {
	             setRowColor(i, Fg, Bg, false);
	             for(int j = 1; j < numberOfColumns; j++){
	            	// 5: image cell
	            	if(getCellType(i, j) == 5)        
	            		setCellValue(i, j, myApplet.img[myApplet.Same]);
	             }
	     }
	     repaint(); 
	}
	
   /**
    * Inserts a "-" row with an empty tag, a marker the ticker actions skip; the index is rebuilt
    * so the row numbers below it stay correct.
    */
   private void addBlankRow(int row){
		this.holdGridUpdate = true;
		this.InsertRowIntoTable(row, "", "-");	
		this.initHashTable();
		this.holdGridUpdate = false;	
		this.repaint();	
   }

   /**
    * Writes request to "<folder>/MWatch/<name>.txt", where the folder is broadcastFilePath or a
    * fixed default. Both folders are created when missing, and an existing file is deleted before
    * writing. Success or the exception is reported in the status bar.
    */
   private void createMWatchFiles(String strPortFolioName, String request){
	   String broadcastFilePath = "C:\\Temp";
	   if (myApplet.receiveParams.broadcastFilePath != null ) {
			broadcastFilePath = myApplet.receiveParams.broadcastFilePath;
	   }
	   RandomAccessFile templateFile = null;
	   try {
	        File file = new File(broadcastFilePath);
	        if (!file.exists()) {
	         makeFolder(broadcastFilePath);
	        }
	        String fileSeparator = java.lang.System.getProperty("file.separator");
	        file = new File(broadcastFilePath + fileSeparator +  "MWatch");
	        if (!file.exists()) {
		         makeFolder(broadcastFilePath + fileSeparator +  "MWatch");
		    }
	         String tName = broadcastFilePath + fileSeparator + "MWatch" + fileSeparator + strPortFolioName + ".txt";
	         file = new File(tName);

	         if(file.exists()) {
	        	 file.delete();
	        	 templateFile = new RandomAccessFile(tName, "rw");
	         }else {
	        	templateFile = new RandomAccessFile(tName, "rw"); 
	         }

	         templateFile.writeBytes(request);
	         templateFile.close();
	    }catch(Exception e) {
	    myApplet.showStatus.setMessage("Could not save " + strPortFolioName + ". " + e.getLocalizedMessage());
	    return;
	   }
	   myApplet.showStatus.setMessage("Window " + strPortFolioName + " Saved");
   }
	
   /**
    * Creates one directory level from the uppercased, trimmed name.
    */
   private void makeFolder(String folderName){
		File file = new File(folderName.toUpperCase().trim());
		if(!file.exists())
			file.mkdir();	
   }
   
   /**
    * With UMCKeyOn off, the exchange's own trigger fields are returned. Otherwise each field is
    * prefixed with each configured exchange, field by field: fields [P, Q] and exchanges [X, Y]
    * give [X.P, Y.P, X.Q, Y.Q].
    */
   private String[] getTriggerFields(){
	   
	   if(!myApplet.receiveParams.UMCKeyOn){
		   return myApplet.ExchangeFields.TriggerFields;
	   } 	  
	   
	   String[] TriggerFields = myApplet.ExchangeFields.TriggerFields;
	   int k = 0;
	   StringParser sP = new StringParser();
	   String[] exchgList = sP.parseString(myApplet.receiveParams.exchangeList , "^");
	   String[] triggerFields = new String[TriggerFields.length * exchgList.length];
	   for(int i = 0; i < TriggerFields.length; i++ ){
		   for(int j = 0; j < exchgList.length; j++){
			   triggerFields[k] = exchgList[j]+"."+TriggerFields[i];
			   k++;			   
		   }
	   }
	   return triggerFields;
   }
   
   /**
    * Parses tickerList.toString(), e.g. "{K1=1, K2=5}", by dropping the braces and splitting on
    * commas; the trimmed "KEY=row" strings are then sorted into tickerArray.
    */
   private void sortString(String tickerStr){
	   StringTokenizer st = new StringTokenizer(tickerStr.substring(1, tickerStr.length()-1),",");
	   tickerArray = new String[tickerList.size()];
	   int i = 0;
	   while(st.hasMoreTokens()){
		   tickerArray[i++] = st.nextToken().trim();
	   }
	   tickerArray = doQuickSort(tickerArray, 0, tickerArray.length-1);
   }
   
   /**
    * In-place quicksort of arr[start..end] with arr[end] as pivot. i moves right while elements
    * are smaller than the pivot and j moves left while they are larger, and the pair is swapped
    * until they meet. The pivot is then swapped into slot i, and both sides are sorted
    * recursively. Returns the same array.
    */
   private String[] doQuickSort(String[] arr,int start,int end){
	   int i = start;
	   int j = end;		
	   String tmp;
	   if (j <= i) return arr;
	   while (i < j) {
		   for ( ;arr[end].compareTo(arr[i])>0; i++){ }	// find bigger then arr[end]
		   for ( ;arr[j].compareTo(arr[end])>0; j--) {   // find les then arr[end]
			   if (--j == start) break;
		   }
		   	if ( i >= j )  break;
		   		tmp = arr[i]; arr[i]= arr[j];arr[j]=tmp; //swap i,j
	   	}			
	   tmp = arr[i];arr[i]= arr[end]; arr[end]=tmp;
	   doQuickSort(arr, start, i-1);
	   doQuickSort(arr, i+1, end);
	   return arr;
   }
   /**
    * Opens the multiple-contract window for row and ticker. It returns true in every case,
    * including when creating the window throws.
    */
   public boolean createMultipleContractWindow(int row, String ticker){
	   AddMultipleContractWindow addMultipleContractWindow = null;
	   try {
		   addMultipleContractWindow = new AddMultipleContractWindow(myApplet.windowManager.menuFrame, myApplet.receiveParams.exchangeList, row, myApplet, myApplet.receiveParams.AddMultipleContract,ticker,this);
		   addMultipleContractWindow.setVisible(true);
	   }
	   catch(Exception e) {
	
	   }
	   return true;
   }
}
