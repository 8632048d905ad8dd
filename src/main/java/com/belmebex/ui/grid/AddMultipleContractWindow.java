/*
 * Runs a modal dialog where the user looks up derivative contracts for an underlying and adds the
 * chosen ones as rows of the main market-watch grid. Show builds a query from the ticker box and
 * the expiry and instrument radio groups, readLinesFromUrl fetches newline-separated
 * "<contract>^<month count>" lines through DataURL, and fillList lists them in a two-column Table
 * while filling contractFormatMap with the text each contract takes when inserted. Rows are marked
 * by putting selectImage in column 0, by mouse click, the space key or SelectAll. Add collects the
 * marked rows, and accept maps each through contractFormatMap and hands it to InsertRowIntoTable,
 * which writes into the Grid given to the constructor, so Add relies on the map from the latest
 * Show.
 */
package com.belmebex.ui.grid;

import com.belmebex.mp2kmobile.ExchangeFeedsInterface;
import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.mp2kmobile.ShowStatus;
import com.belmebex.util.dataurl.DataURL;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The class is its own listener for every control, so actionPerformed, keyPressed, mouseClicked,
 * itemStateChanged and the focus handlers tell event sources apart by comparing them with the
 * component fields.
 */
public class AddMultipleContractWindow extends Dialog implements SelectRow,ActionListener,KeyListener,MouseListener,FocusListener,GetTickerInterface,ItemListener{
	
	private Button btnShow;
	private Button btnAdd;
	private Button btnQuit;	
	private Panel panel1;
	private Panel panel2;
	private CheckboxGroup cbgExpiryDate;
	private CheckboxGroup cbgInstruments;
	private TextField txtScrip;
	private Checkbox expiryDateAllCb;
	private Checkbox expiryDateNearCb;
	private Checkbox expiryDateNextCb;
	private Checkbox expiryDateFarCb;
	private Checkbox instrumentAllCb;
	private Checkbox instrumentFutCb;
	private Checkbox instrumentCallCb;
	private Checkbox instrumentPutCb;
	private Checkbox instrumentCallPutCb;
	private Label expirylbl;
	private Label instrumentlbl;
	private Checkbox selectallChbox;
	/**
	 * Selection table: row 0 is the frozen title row, column 0 holds selectImage for a marked row
	 * and column 1 holds the contract text.
	 */
	private Table grid; 
	private MPApplet mpApplet	= null;
	private boolean	userSet	= false;;
	private boolean	technicals	= false;;
	private String					searchMode;
	private String					searchSegment			= null;
	private String					searchString			= null;
	private String							preValidTick			= null;

	public Hashtable tickerMap=null;
	/**
	 * Maps each listed contract, trimmed and upper-cased, to the text accept inserts into the main
	 * grid; fillList replaces it with a new map on every Show.
	 */
	public HashMap contractFormatMap=null;
	
	public boolean					isError					= false;
	/**
	 * Holds fillList's last result, which is true only when a Show loaded no lines.
	 */
	public boolean					isSelected				= false;
	/**
	 * Set true when a Show returns exactly one contract, unless count is non-zero at that point.
	 */
	private boolean					isOK					= false;
	private Color					dataBGColor				= Color.white;
	private Color					dataFGColor				= Color.black;
	private Color					titleBGColor			= Color.white;
	private Color					titleFGColor			= Color.black;
	private String					userSets				= null;
	/**
	 * After Show this holds "FO" plus the chosen exchange, as sent in the request; after Add it
	 * holds the bare choice item, and getExchangeName reports whichever ran last.
	 */
	private String			Exchg;
	private ShowStatus				showStatus				= null;
	/**
	 * Base request URL; Show appends "?" to this field once and keeps the change, so later Shows
	 * take the branch that uses it as is.
	 */
	private String					urlString;
	private String					selectedRow				= null;
	private Hashtable tickerList			= null,
											storeTicker				= null;
	/**
	 * Image placed in column 0 to mark a row; any non-blank column-0 value counts as marked in
	 * getSelectedTickers.
	 */
	private Image					selectImage;
	/**
	 * Number of table rows created, title row included.
	 */
	private int						maxRecord				= 300;
	/**
	 * Lines from the latest Show, with the "^<month count>" suffix cut off by fillList; the first
	 * null entry ends the list, and the SelectAll loops stop there.
	 */
	private String[]				arrayString				= null;
	private String[]				columnTitle				= {"        "," Description                                                                                                         " };
	private String					error;
	/**
	 * Contract text accept hands to insertNewTicker; it keeps its old value when a token has no
	 * entry in contractFormatMap.
	 */
	private String					tickerToBeInserted=null;
	private Choice choiceExchange=null;
	
	private Grid gd=null;
	private SelectRow sRow=null;
	private boolean isFAndO=false;
	/**
	 * True from setup until the first focusLost, so the first focus the table gets is redirected
	 * to the ticker box.
	 */
	private boolean firstFocusChooser=false;
	private int count=0;
	private List list;
	private Choice choice=null;
	public String SearchBy=null;
	private GetTickerInterface gTI=null;
	private boolean isTickerShowing=false;
	
	/**
	 * Row of the main grid where every added contract is inserted; InsertRowIntoTable pulls it
	 * back to the last row when it lies past the end.
	 */
	protected int rowNo=Integer.MAX_VALUE;

	/**
	 * Static, so all instances share it; holds the last token accept read from the selection
	 * string.
	 */
	private static String				selectedTicker	= null;
	
	private SelectSecurityFromServer ssfServer=null;
			
	/**
	 * Builds the dialog as modal; row is the main-grid insertion row, urlSource the base request
	 * URL, searchString only pre-fills the ticker box, and g becomes mpApplet.userGrid on
	 * insertion.
	 */
	public AddMultipleContractWindow(Frame parent,String Exchg, int row,MPApplet mpApplet,String urlSource,String searchString, Grid g) {
		super(parent,"Select Derivatives", true);
		this.gd=g;
		this.rowNo=row;
		this.mpApplet=mpApplet;			
		this.Exchg=Exchg;
		this.urlString=urlSource;
		this.searchString=searchString;
		
		setLayout(new BorderLayout());
		// The mark image comes from the applet's image array at index selectItem.
		selectImage = mpApplet.img[mpApplet.selectItem];
		intializeDlgBox(isOK);
	}
	
	private void intializeDlgBox(boolean isOk) {	
		firstFocusChooser=true;		
		
		Color buttonBg = mpApplet.receiveParams.getTickerDialogButtonColors("BackGround");
		Color buttonFg = mpApplet.receiveParams.getTickerDialogButtonColors("ForeGround");
		panel1 = new Panel();
		panel1.setLayout(new GridLayout(3,1,2,2));
		panel1.setBackground(Color.gray);
		Panel p1=new Panel(new GridLayout(2,5));
		p1.setBackground(new Color(13947080));
		p1.add(new Label("Ticker"));
		txtScrip=new TextField(20);
		// Pre-fills the ticker box with the text before "~" minus its last two characters: with
		// "~" at index 7 the box gets characters 0 to 4; with "~" absent or at index 0 or 1 it
		// stays empty.
		String tmpTicker=(searchString.indexOf("~") > 1 ? searchString.substring(0,searchString.indexOf("~")-2) : "");
		txtScrip.setText(tmpTicker);
		txtScrip.addKeyListener(this);
		p1.add(txtScrip);
		p1.add(new Label());
		p1.add(new Label("Exchange"));
		choiceExchange=new Choice();
		// The exchange choice holds only "NSE" and is disabled, so every request uses that
		// exchange.
		choiceExchange.removeAll();
		choiceExchange.addItem("NSE");
		choiceExchange.setEnabled(false);
		choiceExchange.addKeyListener(this);
		p1.add(choiceExchange);
		p1.add(new Label());
		p1.add(new Label());
		p1.add(new Label());
		p1.add(new Label());
		p1.add(new Label());

		panel1.add(p1);

		Panel p2=new Panel(new GridLayout(2,5));
		p2.setBackground(new Color(13947080));
		expirylbl=new Label("ExpiryDate");
		p2.add(expirylbl);
		p2.add(new Label());
		p2.add(new Label());
		p2.add(new Label());
		p2.add(new Label());
		cbgExpiryDate=new CheckboxGroup();
		// Expiry radio group: One Month starts selected, and Show maps the choice to an expiry
		// code.
		expiryDateAllCb=new Checkbox("All",cbgExpiryDate,false);
		p2.add(expiryDateAllCb);
		expiryDateAllCb.addMouseListener(this);
		expiryDateAllCb.addKeyListener(this);
		expiryDateNearCb=new Checkbox("One Month",cbgExpiryDate,true);
		p2.add(expiryDateNearCb);
		expiryDateNearCb.addKeyListener(this);
		expiryDateNearCb.addMouseListener(this);
		expiryDateNextCb=new Checkbox("Two Months",cbgExpiryDate,false);
		p2.add(expiryDateNextCb);
		expiryDateNextCb.addKeyListener(this);
		expiryDateNextCb.addMouseListener(this);
		expiryDateFarCb=new Checkbox("Three Months",cbgExpiryDate,false);
		p2.add(expiryDateFarCb);
		expiryDateFarCb.addKeyListener(this);
		expiryDateFarCb.addMouseListener(this);
		p2.add(new Label());
		panel1.add(p2);

		Panel p3=new Panel(new GridLayout(2,5));
		p3.setBackground(new Color(13947080));
		instrumentlbl=new Label("Instruments");
		p3.add(instrumentlbl);
		p3.add(new Label());
		p3.add(new Label());
		p3.add(new Label());
		p3.add(new Label());
		cbgInstruments=new CheckboxGroup();
		// Instrument radio group: Futures starts selected, and Show maps the choice to a type
		// letter.
		instrumentAllCb=new Checkbox("All",cbgInstruments,false);
		p3.add(instrumentAllCb);
		instrumentAllCb.addKeyListener(this);
		instrumentAllCb.addMouseListener(this);
		instrumentFutCb=new Checkbox("Futures",cbgInstruments,true);
		p3.add(instrumentFutCb);
		instrumentFutCb.addKeyListener(this);
		instrumentFutCb.addMouseListener(this);
		instrumentCallCb=new Checkbox("Calls",cbgInstruments,false);
		p3.add(instrumentCallCb);
		instrumentCallCb.addKeyListener(this);
		instrumentCallCb.addMouseListener(this);
		instrumentPutCb=new Checkbox("Puts",cbgInstruments,false);
		p3.add(instrumentPutCb);
		instrumentPutCb.addKeyListener(this);
		instrumentPutCb.addMouseListener(this);

		instrumentCallPutCb=new Checkbox("Calls+Puts",cbgInstruments,false);
		p3.add(instrumentCallPutCb);
		instrumentCallPutCb.addKeyListener(this);
		instrumentCallPutCb.addMouseListener(this);
		panel1.add(p3);

		panel2 = new Panel();
		panel2.setLayout(new GridLayout(1,7));
		selectallChbox = new Checkbox("SelectAll",false);
		// SelectAll has both an item listener and a mouse listener, so a click runs the mark or
		// clear loop in itemStateChanged and again in mouseClicked.
		selectallChbox.addItemListener(this);
		selectallChbox.addMouseListener(this);
		panel2.add(selectallChbox);
		panel2.add(new Label());

		btnShow = new Button("Show");
		btnShow.addActionListener(this);
		btnShow.addKeyListener(this);
		btnShow.addMouseListener(this);
		panel2.add(btnShow);
		btnShow.setBackground(buttonBg);
		btnShow.setForeground(buttonFg);
		panel2.add(new Label());
		btnAdd = new Button("Add");
		btnAdd.addActionListener(this);
		btnAdd.addKeyListener(this);
		btnAdd.setBackground(buttonBg);
		btnAdd.setForeground(buttonFg);
		panel2.add(btnAdd);
		panel2.add(new Label());
		btnQuit = new Button("Quit");
		btnQuit.addActionListener(this);
		btnQuit.addKeyListener(this);
		btnQuit.setBackground(buttonBg);
		btnQuit.setForeground(buttonFg);
		panel2.add(btnQuit);
		
		// Closing the window disposes the dialog without inserting anything.
		addWindowListener(new WindowAdapter(){
			public void windowClosing(java.awt.event.WindowEvent wE){
				dispose();
			}
		});		

		setSize(450,300);
		setLocation(200,200);
		add(createTable(),BorderLayout.CENTER);
		add(panel1,BorderLayout.NORTH);
		add(panel2,BorderLayout.SOUTH);
	}
		
	private Table createTable()
	{
		int row=0,col=0;
		Table grid=null;
		// Creates maxRecord rows by two columns and keeps the table in the grid field, which the
		// event handlers use.
		grid=new Table(maxRecord,columnTitle.length);
		this.grid=grid;
			grid.addKeyListener(this);
			grid.addMouseListener(this);
			grid.addFocusListener(this);
			// Freezing row 0 keeps the title row in place while data rows start at row 1.
			grid.setNumberOfFrozenRows(1);
			grid.setNumberOfFrozenColumns(0);
			grid.setColMoving(true);		
			grid.setRowMoving(true);
			grid.autoSizeRow(0);
			grid.autoSizeColumn(1);
			grid.setSpecificColors(titleFGColor,titleBGColor,dataFGColor,dataBGColor);
			grid.setSelectedRowColor(mpApplet.receiveParams.getGridColor("SelectedRowBG"),mpApplet.receiveParams.getGridColor("SelectedRowFG"));
			grid.setwindowBgColor(mpApplet.receiveParams.gridWndBgColor);
			grid.setGridLineColors(Color.black,Color.black);
			grid.setVerticalGridLineColor(mpApplet.receiveParams.getMarketDepthColors("VerticalGridColor"));
			grid.setVerticalGridLineColor(Color.black);
			grid.setFont(mpApplet.receiveParams.marketWatchFonts);
			grid.setHorizGridLines(true);
			grid.setVerticalGridLines(true);
			grid.setTitleRowColor(Color.white,new Color(0xc0003b));
		// set title Row
		for(col=0;col<columnTitle.length;col++)
			grid.setCellValue(0,col,columnTitle[col]);
		return grid;
	}
	public void refreshReport(String searchMode,String searchSt,String exchange,String segment)
	{
	}
	
	private void loadExchangeMaster(String loadMaster)
	{
	}
	
	public String getSelectedRow()
	{
		return selectedRow;
	}
	
	public String getErrorString()
	{
		return error;
	}
	public void setOkFind(boolean isOk){
		this.isOK=isOk;
	}
	/**
	 * Dispatches the Show, Add and Quit buttons by their labels, after resetting the window
	 * manager's timer on each action.
	 */
	public void actionPerformed(ActionEvent aE){	
		String tmpString = "";
		if(mpApplet != null) 
			mpApplet.windowManager.resetTimer();
		// While this condition holds only the exchange is refreshed from the choice and no button
		// is handled.
		if(!mpApplet.receiveParams.UMCKeyOn && userSet){
			Exchg=choiceExchange.getSelectedItem();
		}else if(aE.getActionCommand().equalsIgnoreCase("Add")){
			// Add gathers the marked contracts as a comma-joined string, and accept inserts them
			// and disposes the dialog.
			selectedRow = getSelectedTickers();
			accept();
			grid.repaint();
		// for Show click
		}else if(aE.getActionCommand().equalsIgnoreCase("Show")){
			// Expiry code: One Month gives "1", Two Months "2", Three Months "3" and All "0".
			String selectedExpiryDate=cbgExpiryDate.getSelectedCheckbox().equals(expiryDateNearCb)?"1":cbgExpiryDate.getSelectedCheckbox().equals(expiryDateNextCb)?"2":cbgExpiryDate.getSelectedCheckbox().equals(expiryDateFarCb)?"3":"0";
			// Type letter: All gives "A", Futures "F", Calls "C", Puts "P" and Calls+Puts "B".
			String selectedInstruments=cbgInstruments.getSelectedCheckbox().equals(instrumentAllCb)?"A":cbgInstruments.getSelectedCheckbox().equals(instrumentFutCb)?"F":cbgInstruments.getSelectedCheckbox().equals(instrumentCallCb)?"C":cbgInstruments.getSelectedCheckbox().equals(instrumentPutCb)?"P":"B";
			String searchString=txtScrip.getText().trim();

			// With the only choice item this gives "FONSE".
			Exchg="FO"+choiceExchange.getSelectedItem();
			// An empty ticker box sends no request; a status message appears and focus returns to
			// the box.
			if(txtScrip.getText() != null && searchString.length() > 0 && !searchString.equalsIgnoreCase("")){
				// Concatenating with "" turns a null result into "null"; only "TRUE", in any case,
				// builds a URL, otherwise tmpString stays empty when passed to fillList.
				preValidTick=""+mpApplet.preValidateTicker();				
				preValidTick.trim();
				if(preValidTick.equalsIgnoreCase("TRUE")){
					if(!urlString.endsWith("?")){
						urlString=urlString+"?";
						// Example query:
						// SearchString=ABC&Exchange=FONSE&Expiry=1&Type=F&preValidateTicker=TRUE,
						// each value encoded by the one-argument URLEncoder.encode with the
						// platform default encoding.
						tmpString = urlString+ "SearchString="+URLEncoder.encode(searchString)+"&Exchange="+URLEncoder.encode(Exchg)+"&Expiry="+URLEncoder.encode(selectedExpiryDate)+"&Type="+URLEncoder.encode(selectedInstruments)+"&preValidateTicker="+preValidTick;
					}else{
						tmpString = urlString+ "SearchString="+URLEncoder.encode(searchString)+"&Exchange="+URLEncoder.encode(Exchg)+"&Expiry="+URLEncoder.encode(selectedExpiryDate)+"&Type="+URLEncoder.encode(selectedInstruments)+"&preValidateTicker="+preValidTick;
					}
				}	
			// Asks for at most as many lines as the table has rows; the result becomes isSelected
			// and focus moves to the table.
			isSelected=fillList(tmpString,grid.numberOfRows);
			grid.requestFocus();
			grid.repaint();
			}else{ 
				mpApplet.showStatus.setMessage("Please insert the valid Scrip in the Ticker Box.");
				txtScrip.requestFocus();
				return;
			}
		}else if(aE.getActionCommand().equalsIgnoreCase("Quit")){
			dispose();
		}			
	}	// end action performed
	
	/**
	 * Inserts each comma-separated token of selectedRow; a string without a comma inserts nothing,
	 * and the dialog is disposed in every case.
	 */
	private void accept()
	{
	StringTokenizer st;		
	String tmp = null;
	tmp = selectedRow;
	if(tmp.indexOf(",") != -1){
		st = new StringTokenizer(selectedRow,",");	
		while(st.hasMoreTokens()){
			// StringTokenizer skips the empty piece after the trailing comma of
			// getSelectedTickers, so "X,Y," yields two tokens.
			selectedTicker = st.nextToken();
			if(contractFormatMap.get(selectedTicker.trim().toUpperCase()) !=null){
				tickerToBeInserted=contractFormatMap.get(selectedTicker.trim().toUpperCase()).toString();
			}
			// Resets Exchg to the bare choice item, without the "FO" prefix used in the request.
			Exchg=choiceExchange.getSelectedItem();
			// Each token goes to the same rowNo, so every insertion lands at that row index.
			insertNewTicker(rowNo,Exchg,tickerToBeInserted);			
		}
	}
	dispose();		
	}
	
	public boolean fillList(String urlString,int numberOfLines,int searchBy){
		return false;
	}
	
	/**
	 * Loads the lines, rebuilds contractFormatMap and refills the table; returns false when at
	 * least one line was loaded and true, with isError set, when none were.
	 */
	public boolean fillList(String urlString,int numberOfLines){		
		String monthCount=null;
		String tickerContractKey=null;
		String tickerContractValue=null;		
		contractFormatMap=new HashMap();
		int i=0,col=0,row=0;
		String tmp = null;
		try{
			arrayString = readLinesFromUrl(urlString,numberOfLines,mpApplet);	
		}catch(Exception e){	isError=true;
			error = e.getMessage(); 
			mpApplet.showStatus.setMessage("Error in loading "+(userSet ? "userSets":"Ticker codes")+" : "+urlString);
			return false;
		}		
		// each line is <contract>^<month count>
		for(i=0; arrayString != null && i < arrayString.length && arrayString[i] != null;i++){
			// Each line must hold "^", and the key must hold "~" before ":", or substring throws;
			// this loop is outside the try.
			monthCount=arrayString[i].substring(arrayString[i].indexOf("^")+1);		
			arrayString[i]=arrayString[i].substring(0,arrayString[i].indexOf("^"));			
			tickerContractKey=arrayString[i];
			// An option key, where the text between "~" and the first ":" is "O", keeps a tail
			// after the month tag; other keys end at the tag.
			if(tickerContractKey!=null && tickerContractKey.substring(tickerContractKey.indexOf("~")+1,tickerContractKey.indexOf(":")).equalsIgnoreCase("O")){
				if(monthCount.equals("1")){
					// Example: key "AB~O:CCCC:DDD:EE" with count "2" gives "AB~O:2-MONDDD:EE",
					// keeping the three characters before the last ":" and everything after it.
					tickerContractValue=tickerContractKey.substring(0,tickerContractKey.indexOf(":")+1)+"1-MON"+tickerContractKey.substring(tickerContractKey.lastIndexOf(":")-3);
				}else if(monthCount.equals("2")){
					tickerContractValue=tickerContractKey.substring(0,tickerContractKey.indexOf(":")+1)+"2-MON"+tickerContractKey.substring(tickerContractKey.lastIndexOf(":")-3);
				}else if(monthCount.equals("3")){
					tickerContractValue=tickerContractKey.substring(0,tickerContractKey.indexOf(":")+1)+"3-MON"+tickerContractKey.substring(tickerContractKey.lastIndexOf(":")-3);
				}				
			}else{
				if(monthCount.equals("1")){
					// Example: key "AB~F:CCCC" with count "1" gives "AB~F:1-MON".
					tickerContractValue=tickerContractKey.substring(0,tickerContractKey.indexOf(":")+1)+"1-MON";
				}else if(monthCount.equals("2")){
					tickerContractValue=tickerContractKey.substring(0,tickerContractKey.indexOf(":")+1)+"2-MON";
				}else if(monthCount.equals("3")){
					tickerContractValue=tickerContractKey.substring(0,tickerContractKey.indexOf(":")+1)+"3-MON";
				}
			}			
			// tickerContractValue is not reset per line, so a count other than 1 to 3 stores the
			// previous line's value, or null on the first line.
			contractFormatMap.put(tickerContractKey.trim().toUpperCase(),tickerContractValue);			
		}
			if(arrayString != null && arrayString[0] != null){
				// row starts at 1 because row 0 is the title; every entry, nulls included as
				// blanks, is written, which clears marks and rows left by a previous Show.
				for(i = 0,col=0,row=(i+1);i < arrayString.length;i++,row++){
					tmp = arrayString[i];
					if(tmp == null || tmp.trim().length()==0){
						tmp = "";
					}	
					grid.setCellValue(row,0,"");
					grid.setCellValue(row,(col+1),tmp);
					grid.setRowAlignment(row,Table.LEFT);
				}
				// A null second entry means exactly one contract came back, so it becomes
				// selectedRow directly.
				if(arrayString[1] == null){
					selectedRow = arrayString[0];
					isError = false;
					if(!isOK){
						isOK = true; //get one match do not show dlg box
					}
					if(count != 0){
						isOK = false; //null dlg box
					}
				}
				return false;
			}
			isError = true;
		return true;	
	}
	
	/**
	 * Returns the column-1 text of every marked row followed by ",", for example "X,Y," for two
	 * marked rows; with none marked it returns the highlighted row's text alone, or "".
	 */
	public String getSelectedTickers(){
		if(grid == null){
			return "";
		}
		int totalRow = grid.numberOfRows;
		String tmp = null;
		String returnStr = "";
		for(int i = 1;i < totalRow;i++){
			tmp = grid.getCellValue(i,0);
			if(tmp != null && tmp.trim().length() > 0){
				tmp = grid.getCellValue(i,1);
				returnStr = returnStr + tmp + ",";
			}
		}
		if(returnStr.length() == 0){
			int selectedRow = grid.getSelectedRow();
			tmp = null;
			if(selectedRow != -1){
				tmp = grid.getCellValue(selectedRow,1);
			}
			if(tmp != null && tmp.trim().length() > 0){
				returnStr = tmp;
			}
		}		
		return returnStr;
	}
	
	/**
	 * Returns up to numberOfLines trimmed lines in an array one slot longer, so a null always
	 * follows the last line; returns null after showing DataURL's error when the request fails.
	 */
	public static String[] readLinesFromUrl(String urlString,int numberOfLines,MPApplet mpApplet)throws Exception{
		String temp;
		int j;
		DataURL dataURL=null;
		String[] arrayString = new String[numberOfLines + 1];
		dataURL = new DataURL(urlString,null);
		dataURL.setDisplayInterface(mpApplet);
		if(!dataURL.executeURL()){
			mpApplet.showStatus.setMessage(dataURL.errMsg);
			return null;
		}		
		String values = dataURL.GetValues();
		for(j = 0; j < numberOfLines && values != null; j++){
			// Takes text up to and including the next newline; with no newline left this is empty,
			// so a final line without a trailing newline is dropped and reading stops.
			temp = values.substring(0,values.indexOf("\n") + 1);
			values = values.substring(values.indexOf("\n") + 1);
			if(temp.trim().length() <= 0){
				arrayString[j] = null;
				break;
			}
			arrayString[j] = temp.trim();
			// A "No Usersets" reply is stored as null, so it reads as an empty result.
			if(arrayString[j].equalsIgnoreCase("No Usersets")){
				arrayString[j] = null;
				break;
			}
		}
		// Example: numberOfLines 3 and reply "A^1\nB^2\n" give ["A^1","B^2",null,null], stopping
		// at j = 2 when the third piece is blank.
		if(j == arrayString.length-1){
			arrayString[j] = null;
		}		
		return arrayString;
	}
		
	public void selectedItemsinList()
	{
	}

	
	private String removeDupTickers(String tickerStr)
	{
		String returnString = "";
		return returnString;		
	}	
	
	/**
	 * Enter acts only on Quit, Escape closes from any listened component, space on the table
	 * toggles the highlighted row's mark, and key code 9 (Tab) steers focus.
	 */
	public void keyPressed(KeyEvent kE){
		
	if(kE.getKeyCode() == kE.VK_ENTER){
		if(kE.getSource()==btnQuit){
			dispose();
			return;
		}
		}else if(kE.getKeyCode() == kE.VK_ESCAPE){
			dispose();
			return;
		}else if(kE.getKeyCode() == kE.VK_SPACE && kE.getSource()==grid){
			int row = grid.getSelectedRow();
			String tmp = grid.getCellValue(row,0);
			if(tmp != null && tmp.trim().length() > 0){
				grid.setCellValue(row,0,"");
			}else{
				grid.setCellValue(row,0,selectImage);
			}
			grid.repaint();
		}else if(kE.getKeyCode()==9 && kE.getSource()==grid){
			selectallChbox.requestFocus();
		}else if(kE.getSource().equals(btnShow)){
			selectallChbox.transferFocus();
		}else if(kE.getKeyCode()==9 && kE.getSource()==btnQuit){
			txtScrip.requestFocus();
		}				
	}
	
	/**
	 * Marks or clears column 0 for loaded rows only, stopping at the first null in arrayString.
	 */
	public void itemStateChanged(ItemEvent iE){
		if(iE.getSource().equals(selectallChbox)){
			if(selectallChbox.getState()){
				for(int i=1;arrayString!=null && i<=grid.numberOfRows && arrayString[i-1]!=null;i++){
					grid.setCellValue(i,0,selectImage);
				}
				grid.repaint();
			}else{
				for(int i=1;arrayString!=null && i<grid.numberOfRows && arrayString[i-1]!=null;i++){
					grid.setCellValue(i,0,"");
				}
				grid.repaint();
			}
		}
	}
	public void keyTyped(KeyEvent kE){
	}
		
	public void keyReleased(KeyEvent kE){
	}

	/**
	 * Sends the first focus the table gets to the ticker box, so the dialog opens with typing
	 * focus there.
	 */
	public void focusGained(FocusEvent fE){
		if(fE.getSource()==grid && firstFocusChooser){
			txtScrip.requestFocus();
		}
	}
	
	/**
	 * The first focusLost only clears firstFocusChooser; after that, focus leaving the table is
	 * sent to SelectAll.
	 */
	public void focusLost(FocusEvent fE){
		if(firstFocusChooser){
			firstFocusChooser=false;
			return;
		}else if(fE.getSource()==grid){
			selectallChbox.requestFocus();
		}
	}
	
	/**
	 * A click on the table toggles the mark of the row the table reports as selected, a SelectAll
	 * click repeats the mark or clear loop, and every click repaints the table.
	 */
	public void mouseClicked(MouseEvent mE){
		int row = grid.getSelectedRow();
		if(mE.getSource() == grid){
			String tmp = grid.getCellValue(row,0);				
			if(tmp != null && tmp.trim().length() > 0){
				grid.setCellValue(row,0,"");
			}else{
				grid.setCellValue(row,0,selectImage);				
			}
			grid.repaint();
		}
		if(mE.getSource().equals(selectallChbox)){
			if(selectallChbox.getState()){
				for(int i=1;arrayString!=null && i<=grid.numberOfRows && arrayString[i-1]!=null;i++){
					grid.setCellValue(i,0,selectImage);
				}
			}else{
				for(int i=1;arrayString!=null && i<grid.numberOfRows && arrayString[i-1]!=null;i++){
					grid.setCellValue(i,0,"");
				}mE.consume();
			}
		}
		if(mE.getSource().equals(btnShow)){
			selectallChbox.requestFocus();
		}
		grid.repaint();
	}

	public void mousePressed(MouseEvent mE){
	}
	public void mouseReleased(MouseEvent mE){
	}
	public void mouseExited(MouseEvent mE){
	}
	public void mouseEntered(MouseEvent mE){
	}
	public String getTickerList(){
		return null;
	}
	/**
	 * Callers must assign the public SearchBy field first; trim on null throws
	 * NullPointerException.
	 */
	public String getSearchBy(){
		return SearchBy.trim();
	}
	public boolean isSelected(){
		return isSelected;
	}
	
	public boolean isErrorOccured(){
		return isError;
	}
	
	public boolean isOkFind(){
		return isOK;
	}
	
	public String getExchangeName(){
		return Exchg;
	}
	
	/**
	 * Describes userGrid columns from 1 onward joined by "^": a plain column gives "title,width",
	 * a formula column "Formula:f;title,width"; two plain columns titled "LTP" width 60 and "Chg"
	 * width 40 give "LTP,60^Chg,40".
	 */
	public String getColumns(){
		String colName, tmpString = new String();
		int columnnWidth;
		for(int i = 1; i < mpApplet.userGrid.numberOfColumns; i++){
			if((colName = mpApplet.userGrid.getCellFormula(0,i)) != null){
				tmpString =  tmpString + "Formula:" + colName;
				colName = mpApplet.userGrid.getCellValue(0,i);
				columnnWidth = mpApplet.userGrid.getColumnWidth(i);
				if(colName != null && colName.trim().length() > 0)
					tmpString = tmpString + ";" + colName + "," + columnnWidth;	
			}else{
				colName = mpApplet.userGrid.getCellValue(0,i);
				columnnWidth = mpApplet.userGrid.getColumnWidth(i);
				tmpString = tmpString + colName + "," + columnnWidth;					
			}
			if(i < mpApplet.userGrid.numberOfColumns-1)
				tmpString = tmpString + "^";
		}
		return tmpString;
	}	
	
	/**
	 * Inserts the ticker into the constructor's Grid, stores the exchange as column 0's tag, then
	 * sets colours and per-column alignment from getColumns in column order.
	 */
	protected void InsertRowIntoTable(int row,String exchange, String ticker){
		ticker=ticker.trim();
		String tmpString;
		int tmpIndex,type;
		// The clamp reads the row count of whatever userGrid was before the reassignment below.
		if(row >= mpApplet.userGrid.numberOfRows)
			row = mpApplet.userGrid.numberOfRows-1;
		// Makes the constructor's Grid the applet's current grid, so every later userGrid call
		// here targets it.
		mpApplet.userGrid=gd;
		mpApplet.userGrid.insertNewTicker(row, exchange, ticker);
		mpApplet.userGrid.setCellValue(row, 0, ticker);
		mpApplet.userGrid.setCellTagValue(row,0, exchange);
		StringTokenizer st = new StringTokenizer(getColumns(),"^");
		mpApplet.userGrid.setRowAlignment(row,Table.RIGHT);
			for(int i=1;i< mpApplet.userGrid.numberOfColumns;i++){
				mpApplet.userGrid.setCellColor(row,i,dataBGColor,dataFGColor);
			if(st.hasMoreTokens()){
				tmpString = st.nextToken();
				if((tmpIndex = tmpString.indexOf(",")) != -1){
					tmpString = tmpString.substring(0,tmpIndex);
				}
				// A number column aligns right, an image column centre, any other left; only the part of
				// each column token before "," names the field.
				type = mpApplet.ExchangeFields.getFieldType(tmpString);
				if(type == ExchangeFeedsInterface.NUMBER){
					mpApplet.userGrid.setColAlignment(i, Table.RIGHT);
				}else if(type == ExchangeFeedsInterface.IMAGE){
					mpApplet.userGrid.setColAlignment(i, Table.CENTER);
				}
				else{
					mpApplet.userGrid.setColAlignment(i, Table.LEFT);
				}					
			}
		}	
		mpApplet.userGrid.setColAlignment(0,Table.LEFT);
		mpApplet.userGrid.setRowAlignment(0,Table.CENTER);
		mpApplet.userGrid.autoSizeRow(row);
		mpApplet.userGrid.autoSizeColumn(0);
		mpApplet.userGrid.setTitleColumnColor(mpApplet.receiveParams.getGridColor("titleFG"),mpApplet.receiveParams.getGridColor("titleBG"));
		mpApplet.userGrid.setCol3D(0,mpApplet.receiveParams.mWatchColumn3D);
	}
	
	/**
	 * Rebuilds tickerList from userGrid rows 1 onward, mapping upper-cased column-0 text to its
	 * row number; for duplicate text the later row wins, and storeTicker is reset to empty.
	 */
	protected void initHashTable(){
			tickerList = new Hashtable(); 
			storeTicker = new Hashtable();
			for(int i=1;i< mpApplet.userGrid.numberOfRows;i++){			
				String key = mpApplet.userGrid.getCellTagValue(i,0).trim().toUpperCase();
				key = new String(mpApplet.userGrid.getCellValue(i,0).trim().toUpperCase());
				tickerList.put(key,new Integer(i));
			}		
	}
	/**
	 * Inserts the contract held in tickerToBeInserted, which accept sets before each call, then
	 * rebuilds the lookup table and returns focus to the last selected object.
	 */
	public void insertNewTicker(int rowNo, String exchange, String selectedTickerList){
		InsertRowIntoTable(rowNo, exchange, tickerToBeInserted);
		initHashTable();
		mpApplet.windowManager.requestFocusOnLastSelectedObject();
	}
		
	public void cancelOperation(){
		
	}
	
	/**
	 * Compares as Strings; any other argument type throws ClassCastException.
	 */
	public int compare(Object o1, Object o2){
		return ((String)o1).compareTo((String)o2);
	}
	
	public void paint(Graphics g){
		// Re-lays out the components before every paint, so resized panels are positioned before
		// drawing.
		doLayout();
		super.paint(g);
	}
}
