/*
 * Modal AWT dialog that creates, changes or deletes a user's saved market-report filter on the
 * server. In Add mode the user types a filter name. Selecting Modify or Delete, or changing
 * exchange, result mode or sort order while in those modes, makes itemStateChanged call fillData
 * to fetch the user's filters for the exchange. It then calls fillSingleFilter to list those
 * matching the chosen mode and order. Submit runs onSubmit, which checks the form, packs it into
 * one delimited string and sends it, clearing the form only when the server reports success.
 */
package com.belmebex.mp2kmobile;

import com.belmebex.util.dataurl.DataURL;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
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
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

@SuppressWarnings({"rawtypes", "unchecked", "serial"})
public class AddUpdDelMktReport extends WindowDialog implements ActionListener,ItemListener,FocusListener,KeyListener{
	
	private static final long serialVersionUID = 1L;
	// Names given by position to the "~"-separated values of each filter record read by fillData;
	// the order matches the order of the "~" sections that onSubmit writes.
	public static String[] RULES_ENGINE_FIELDS = new String[] {"EXCHANGE","RESULTMODE","SEGMENT","EXPRESSION","COLUMNNAMES","SORTINGORDER","SORTEDCOLUMN"};
	// Columns offered in the left-hand list; addExchangeFieldsToList adds them once at build time
	// and clearAllFields never removes them, so they stay available after every reset.
	public static String[] RE_FRONTEND_FIEDLS = new String[] {"LTP","LTQ","BidPrice","BidQty","%Change","Close","High","Low","Open","OfferPrice","OfferQty","TTQ","TTV"};
	
	private Panel topPanel							= null;
	private Panel middlePanel						= null;
	private Panel bottomPanel						= null;
	private Label lblExchange						= null;
	private Label lblAdd							= null;
	private Label lblModify							= null;
	private Label lblDelete							= null;
	private Label lblQueryMode 						= null;
	private Label lblBroadcastMode 					= null;
	private Label lblFilterName 					= null;
	private Label lblExpression	 					= null;
	private Label lblAscending	 					= null;
	private Label lblDescending 					= null;
	private Label lblSortingColumn 					= null;
	private Label lblStatus							= null;
	private TextField txtFldFilterName              = null;
	private TextField txtFldExpression   			= null;
	private Choice chcExchange                            = null;
	private Choice chcSortingColumn             		= null;
	private Choice chcFilterName                        = null;
	private List listAddColumn                          = null;
	private List listDelColumn                          = null;
	private CheckboxGroup cBAddUpdDel                   = null;
	private CheckboxGroup cBResMode                     = null;
	private CheckboxGroup cBSorting                     = null;
	private Checkbox chkAdd 				            = null;
	private Checkbox chkModify 				            = null;
	private Checkbox chkDelete 				            = null;
	private Checkbox chkQuery 			              = null;
	private Checkbox chkBroadcast          		    = null;
	private Checkbox chkAscending 		            = null;
	private Checkbox chkDescending 		            = null;
	private Button btnAdd					= null;
	private Button btnDelete				= null;
	private Button btnSubmit				= null;
	private Button btnReset					= null;
	private Button btnCancel				= null;
	private DataURL dataURL							= null;
	// Maps a filter name to its field map keyed by RULES_ENGINE_FIELDS; fillData adds to it
	// without clearing it, so names from an earlier exchange can remain, but fillSingleFilter only
	// looks up names present in filter.
	private HashMap filterMap					= null;
	// Filter names from the latest fillData, in reply order; cleared at the start of each load.
	private java.util.List filter                       = null;
	// Map for the record being parsed; each record gets a new one, so the maps stored in filterMap
	// are not shared.
	private HashMap singleFilterMap			= null;
	// Mirrors listDelColumn and is used for duplicate checks; every path that adds to, removes
	// from or clears listDelColumn does the same here.
	private java.util.List addedColumn                   = null;
	// Names already put into chcFilterName during one fillSingleFilter pass, so a name repeated in
	// the reply is listed once.
	private java.util.List addFiltername                 = null;
	private ExchangeFeedsInterface ExchangeFields			= null;
	private MPApplet mpApplet						= null;
	// Dialog size in pixels; the constructor centres the dialog with them, e.g. on a 1024x768
	// screen the top-left corner is ((1024-450)/2, (768-400)/2) = (287, 184).
	private static int WIDTH					= 450;
	private static int HEIGHT					= 400;
	private static final String INFINITY		= "INF";
	NumberFormat nf  = NumberFormat.getInstance();
		
	/**
	 * Constructor for AddUpdDelMktReport class
	 * @param parent 
	 * @param ExchangeFields
	 * @param mpApplet
	 */
	public AddUpdDelMktReport(Frame parent, ExchangeFeedsInterface ExchangeFields,final MPApplet mpApplet) {
		super(parent, true, mpApplet);
		setTitle("AddUpdDel Market Report");
		this.ExchangeFields = ExchangeFields;
		this.mpApplet = mpApplet;
		this.addWindowListener(new WindowEventAdapter(this, mpApplet));
		addKeyListener(this);
		setSize(WIDTH, HEIGHT);
		setLocation((getToolkit().getScreenSize().width - WIDTH) / 2, (getToolkit().getScreenSize().height - HEIGHT) / 2);
		setResizable(false);
		// show and setVisible call clearAllFields, which clears addedColumn, so the lists created
		// below must exist before the dialog is first shown.
		initialize();
		// Up to four decimals and no grouping separators, so 12345.678912 formats as "12345.6789".
		nf.setMaximumFractionDigits(4);
		nf.setGroupingUsed(false);
		filterMap				= new HashMap();
		filter                  = new ArrayList();
		addedColumn             = new ArrayList();
		addFiltername           = new ArrayList();
	}
	
	/**
	 * this function adds components to the panels and again adds the panel to the frame
	 */
	private void initialize() {
		/*===================================================================================
		 *                     TOP PANEL 
		 *==================================================================================*/
		topPanel = new Panel();		
		topPanel.add(new Label(" Market Report "));
		/*===================================================================================
		 *                     MIDDLE PANEL 
		 *==================================================================================*/
		middlePanel = new Panel();
		// With a null layout every widget in this panel is placed only by the setBounds calls that
		// follow; a new widget needs explicit bounds or it will not appear.
		middlePanel.setLayout(null);
		lblExchange = new Label("Exchange");
		middlePanel.add(lblExchange);
		chcExchange = new Choice();
		chcExchange.addKeyListener(this);
		chcExchange.addItemListener(this);
		chcExchange.addFocusListener(this);
		middlePanel.add(chcExchange);
		chcExchange.addItem("BSE");
		chcExchange.addItem("NSE");
		chkQuery = new Checkbox("Query");
		chkQuery.addItemListener(this);
		middlePanel.add(chkQuery);
		chkBroadcast = new Checkbox("Broadcast");
		chkBroadcast.addItemListener(this);
		middlePanel.add(chkBroadcast);
		cBResMode = new CheckboxGroup();
		chkQuery.setCheckboxGroup(cBResMode);
		chkBroadcast.setCheckboxGroup(cBResMode);
		// Each checkbox group behaves as a set of radio buttons; these defaults (Query, Add,
		// Ascending) are the same ones clearAllFields restores.
		cBResMode.setSelectedCheckbox(chkQuery);
		lblExchange.setBounds(2,5,70,20);
		chcExchange.setBounds(80,5,85,20);
		chkQuery.setBounds(175,5,65,20);
		chkBroadcast.setBounds(245,5,95,20);
		chkAdd = new Checkbox("Add");
		chkAdd.addItemListener(this);
		middlePanel.add(chkAdd);
		chkModify = new Checkbox("Modify");
		chkModify.addItemListener(this);
		middlePanel.add(chkModify);
		chkDelete = new Checkbox("Delete");
		chkDelete.addItemListener(this);
		middlePanel.add(chkDelete);
		cBAddUpdDel = new CheckboxGroup();
		chkAdd.setCheckboxGroup(cBAddUpdDel);
		chkModify.setCheckboxGroup(cBAddUpdDel);
		chkDelete.setCheckboxGroup(cBAddUpdDel);
		cBAddUpdDel.setSelectedCheckbox(chkAdd);
		lblFilterName = new Label("Filter Name");
		middlePanel.add(lblFilterName);
		txtFldFilterName = new TextField();
		txtFldFilterName.addKeyListener(this);
		txtFldFilterName.addFocusListener(this);
		middlePanel.add(txtFldFilterName);
		chcFilterName = new Choice();
		chcFilterName.addKeyListener(this);
		chcFilterName.addItemListener(this);
		chcFilterName.addFocusListener(this);
		// The name choice and the name text field share the same bounds, so only one is visible at
		// a time: the text field for Add, the choice once fillData has loaded saved filters.
		chcFilterName.setVisible(false);
		middlePanel.add(chcFilterName);
		chkAdd.setBounds(2,35,70,20);
		chkModify.setBounds(80,35,85,20);
		chkDelete.setBounds(175,35,65,20);
		lblFilterName.setBounds(245,35,85,20);
		txtFldFilterName.setBounds(335,35,105,20);
		chcFilterName.setBounds(335,35,105,20);
		lblExpression = new Label("Expression");
		middlePanel.add(lblExpression);
		txtFldExpression = new TextField();
		txtFldExpression.addKeyListener(this);
		txtFldExpression.addFocusListener(this);
		middlePanel.add(txtFldExpression);
		chkAscending = new Checkbox("Ascending");
		chkAscending.addItemListener(this);
		middlePanel.add(chkAscending);
		chkDescending = new Checkbox("Descending");
		chkDescending.addItemListener(this);
		middlePanel.add(chkDescending);
		cBSorting = new CheckboxGroup();
		chkAscending.setCheckboxGroup(cBSorting);
		chkDescending.setCheckboxGroup(cBSorting);
		cBSorting.setSelectedCheckbox(chkAscending);
		lblExpression.setBounds(2,65,75,20);
		txtFldExpression.setBounds(80,65,140,20);
		chkAscending.setBounds(225,65,95,20);
		chkDescending.setBounds(325,65,95,20);
		listAddColumn = new List();
		listAddColumn.addFocusListener(this);
		listAddColumn.addKeyListener(this);
		listAddColumn.addItemListener(this);
		middlePanel.add(listAddColumn);
		btnAdd					= new Button();
		btnAdd.addActionListener(this);
		btnAdd.addFocusListener(this);
		btnAdd.addKeyListener(this);
		btnAdd.setBackground(mpApplet.receiveParams.getTradingReportColor("ButtonBG"));
		btnAdd.setForeground(mpApplet.receiveParams.getTradingReportColor("ButtonFG"));
		// Button labels also serve as action commands, so actionPerformed dispatches on "Add",
		// "Delete", "Submit", "Reset" and "Cancel"; renaming a label changes which branch runs.
		btnAdd.setLabel("Add"); 
		middlePanel.add(btnAdd);
		btnDelete					= new Button();
		btnDelete.addActionListener(this);
		btnDelete.addFocusListener(this);
		btnDelete.addKeyListener(this);
		btnDelete.setBackground(mpApplet.receiveParams.getTradingReportColor("ButtonBG"));
		btnDelete.setForeground(mpApplet.receiveParams.getTradingReportColor("ButtonFG"));
		btnDelete.setLabel("Delete");
		middlePanel.add(btnDelete);
		listDelColumn = new List();
		listDelColumn.addFocusListener(this);
		listDelColumn.addKeyListener(this);
		listDelColumn.addItemListener(this);
		middlePanel.add(listDelColumn);
		listAddColumn.setBounds(2,95,150,140);
		btnAdd.setBounds(172,125,85,20);
		btnDelete.setBounds(172,155,85,20);
		listDelColumn.setBounds(277,95,150,140);
		lblSortingColumn = new Label("Sorting Column");
		middlePanel.add(lblSortingColumn);
		chcSortingColumn = new Choice();
		chcSortingColumn.addKeyListener(this);
		chcSortingColumn.addFocusListener(this);
		chcSortingColumn.addItemListener(this);
		middlePanel.add(chcSortingColumn);
		lblSortingColumn.setBounds(2,245,100,20);
		chcSortingColumn.setBounds(110,245,100,20);
		/*===================================================================================
		 *                     BOTTOM PANEL 
		 *==================================================================================*/
		bottomPanel = new Panel();
		bottomPanel.setLayout(new BorderLayout());
		btnSubmit					= new Button();
		btnSubmit.addActionListener(this);
		btnSubmit.addFocusListener(this);
		btnSubmit.addKeyListener(this);
		btnSubmit.setBackground(mpApplet.receiveParams.getTradingReportColor("ButtonBG"));
		btnSubmit.setForeground(mpApplet.receiveParams.getTradingReportColor("ButtonFG"));
		btnSubmit.setLabel("Submit");
		btnReset					= new Button();
		btnReset.addActionListener(this);
		btnReset.addFocusListener(this);
		btnReset.addKeyListener(this);
		btnReset.setBackground(mpApplet.receiveParams.getTradingReportColor("ButtonBG"));
		btnReset.setForeground(mpApplet.receiveParams.getTradingReportColor("ButtonFG"));
		btnReset.setLabel("Reset");
		btnCancel					= new Button();
		btnCancel.addActionListener(this);
		btnCancel.addFocusListener(this);
		btnCancel.addKeyListener(this);	
		btnCancel.setBackground(mpApplet.receiveParams.getTradingReportColor("ButtonBG"));
		btnCancel.setForeground(mpApplet.receiveParams.getTradingReportColor("ButtonFG"));
		btnCancel.setLabel("Cancel");
		lblStatus						= new Label(""); 
		lblStatus.setBounds(2,350,140,20);
		lblStatus.setBackground(Color.white);
		lblStatus.setForeground(Color.gray);
		Panel btnPanel = new Panel(new GridLayout(1,5));
		btnPanel.add(btnSubmit);
		btnPanel.add(btnReset);
		btnPanel.add(btnCancel);	
		bottomPanel.add(btnPanel,"North");
		bottomPanel.add(lblStatus,"South");
		setLayout(new BorderLayout());
		setFont(new Font("Arial", Font.BOLD, 12));
		add(topPanel,"North");
		add(middlePanel,"Center");
		add(bottomPanel,"South");
		addExchangeFieldsToList();
	}
	
	/**
	 * add exchange fields to the column list
	 */	
	private void addExchangeFieldsToList() {
		for(int i=0, fieldCount = RE_FRONTEND_FIEDLS.length ; i < fieldCount ; ++i) {
			listAddColumn.add(RE_FRONTEND_FIEDLS[i]);
		}
	}

	/**
	 * placeholder for registering focus listeners; does nothing
	 */
	private void addFocusListener(){
	}
	
	/**
	 * placeholder for registering key listeners; does nothing
	 */
	private void addKeyListner(){
	}
	
	/**
	 * validation placeholder
	 * @return always false
	 */
	private boolean doValidation() {
		return false;
	}
	
	/**
	 * this function clear all field of the panel
	 */
	private void clearAllFields() {
		// Returns the form to Add mode: name entry goes back to the text field and the chosen
		// columns, sort choices and listed names are dropped, while filter and filterMap keep
		// their contents.
		txtFldFilterName.setText("");
		txtFldExpression.setText("");
		chcFilterName.removeAll();
		addedColumn.clear();
		chcFilterName.setVisible(false);
		txtFldFilterName.setVisible(true);
		cBResMode.setSelectedCheckbox(chkQuery);
		cBAddUpdDel.setSelectedCheckbox(chkAdd);
		cBSorting.setSelectedCheckbox(chkAscending);
		
		// listDelColumn is cleared together with addedColumn above, keeping the rule that both
		// hold the same columns.
		listDelColumn.removeAll();
		chcSortingColumn.removeAll();
        lblStatus.setText("");
		chcExchange.requestFocus();
	}

	/**
	 * shows the dialog and resets all fields
	 */
	public void show() {
       super.show();
       // Clearing after super.show() means each opening starts in Add mode with empty fields,
       // whatever was entered before.
       clearAllFields();
       chcExchange.requestFocus();
    }
	
	/**
	 * changes the dialog visibility and resets all fields
	 */
	public void setVisible(boolean isVisible) {
		// Clears on hiding as well as on showing, so a hidden dialog holds no earlier input
		// either.
		super.setVisible(isVisible);
		clearAllFields();
		chcExchange.requestFocus();
    }
	
	// Loads the user's saved filters for one exchange into filter (names in server order) and
	// filterMap (name to field map). On any transport error or an "$Error"/"error" reply, the
	// status label is set and no filter from an earlier load is listed.
	private void fillData(String Exchange){
		 
		String tmpString = "";
		// Clearing before the request means a failed load leaves the name choice empty rather than
		// showing the previous exchange's names.
		filter.clear();
		chcFilterName.removeAll();
   	 try {
   		dataURL = new DataURL(mpApplet.receiveParams.getQBModeMarketReport+"?"+"UserName="+mpApplet.receiveParams.userName.trim()+"&"+"Exchange="+Exchange, null);
   		
   		dataURL.setDisplayInterface(mpApplet);
			if(!dataURL.executeURL()) {
				lblStatus.setText("Error Retreiving "+dataURL.errMsg);
				return;
			}else{
				tmpString = dataURL.GetValues();
				if(tmpString == null) {
					lblStatus.setText("Error Retreiving "+dataURL.errMsg);
					return;
				}
				// "$Error" and "error" replies (trimmed, ignoring case) both mean no saved filter;
				// the visibility of the name text field and choice is left as it was.
				if(tmpString.trim().equalsIgnoreCase("$Error")) {
					lblStatus.setText("No Result found ..");
					return;
				}
				
				if(tmpString.trim().equalsIgnoreCase("error")) {
					lblStatus.setText("No Result found ..");
					return;
				}
				
			}
		} catch (Exception e) {
			lblStatus.setText("Error Retreiving "+dataURL.errMsg);
			return;
		}
		
		// Records are separated by "$", each being "name#values" with values separated by "~". For
		// example "Top NSE#x~true~s~LTP>10~TICKER^LTP~false~LTP~15" gives name "Top NSE" with
		// RESULTMODE "Broadcast", EXPRESSION "LTP>10", SORTINGORDER "Descending" and SORTEDCOLUMN
		// "LTP".
		StringTokenizer st = new StringTokenizer(tmpString,"$");
		int totalToken	   = st.countTokens();
		// A usable reply switches name entry from the text field to the choice, because Modify and
		// Delete work on an existing filter.
		txtFldFilterName.setVisible(false);
		chcFilterName.setVisible(true);
		chcFilterName.removeAll();
		filter.clear();
		
		for(int count = 0;count < totalToken;count++){
           StringTokenizer stSingle = new StringTokenizer(st.nextToken(),"#");
           String filterName  = stSingle.nextToken();
           filter.add(filterName);
           singleFilterMap = new HashMap();
           StringTokenizer stToken = new StringTokenizer(stSingle.nextToken(),"~");
           int sinTotalToken  = stToken.countTokens();
         
           // The loop stops one short, so the last "~" value of each record (the "15" in the
           // example above) is not stored; the others are keyed by their position in
           // RULES_ENGINE_FIELDS.
           for(int i = 0;i<sinTotalToken-1;i++){
        	   String value = stToken.nextToken().trim();
          // Result mode and sort order arrive as "true"/"false" and are turned into the checkbox
          // labels, so fillSingleFilter can compare them directly with getLabel() of the selected
          // checkboxes.
          if(RULES_ENGINE_FIELDS[i].equalsIgnoreCase("RESULTMODE")){
        	   if(value.equalsIgnoreCase("true")){
				   value = "Broadcast";
			   }else{
				   value = "Query";
			   }
          }
          if(RULES_ENGINE_FIELDS[i].equalsIgnoreCase("SORTINGORDER")){
			   if(value.equalsIgnoreCase("true")){
				   value = "Ascending";
			   }else{
			       value = "Descending";
			   }
		   }   	   
        	   singleFilterMap.put(RULES_ENGINE_FIELDS[i],value);
           }
           // A name repeated in the reply overwrites the earlier map here, while filter keeps both
           // entries.
           filterMap.put(filterName,singleFilterMap);
		}
   }

	// Lists in chcFilterName only the loaded filters whose result mode equals Mode and whose sort
	// order equals sorting, both checkbox labels compared ignoring case. It then loads the first
	// listed filter into the form. With nothing loaded it returns at once and leaves the form as
	// it was.
	private void fillSingleFilter(String sorting,String Mode){
		int totalNoOFFilter  = filter.size();
		if(totalNoOFFilter <= 0){
			return;
		}
		
		HashMap tmp = new HashMap();
        chcFilterName.removeAll();
		chcSortingColumn.removeAll();
		addFiltername.clear();
		addedColumn.clear();
		listDelColumn.removeAll();
		
		for(int i = 0;i<totalNoOFFilter;i++){
				String filterName = filter.get(i).toString();
				tmp = (HashMap)filterMap.get(filterName);
				if(tmp.get("RESULTMODE").toString().equalsIgnoreCase(Mode)){
					 if(tmp.get("SORTINGORDER").toString().equalsIgnoreCase(sorting)){
						 if(!addFiltername.contains(filterName)){
						   addFiltername.add(filterName);
						   chcFilterName.add(filterName);
						 }
					 } 
				 }
		}
		
		// A Choice selects its first item when items are added to an empty one, so this is the
		// first matching name, or null when none matched; in that case the expression, columns and
		// sort choice are emptied.
		String filt = chcFilterName.getSelectedItem();
        if(filt == null || filt.equalsIgnoreCase("")){
			addFiltername.clear();
            chcSortingColumn.removeAll();
    		txtFldExpression.setText(null);
    		addedColumn.clear();
    		listDelColumn.removeAll();
			return;
		}else{
			tmp = (HashMap)filterMap.get(filt);
			txtFldExpression.setText(tmp.get("EXPRESSION").toString());
			StringTokenizer st = new StringTokenizer(tmp.get("COLUMNNAMES").toString(),"^");
			int columnCount = st.countTokens();
			for(int i = 0;i<columnCount;i++){
				String colname = st.nextToken();
				// TICKER is kept out of the editable lists because onSubmit always writes it
				// first; a column repeated in COLUMNNAMES is listed once, e.g.
				// "TICKER^LTP^LTP^High" gives LTP and High.
				if(!addedColumn.contains(colname) && !colname.equalsIgnoreCase("TICKER")){
				  listDelColumn.add(colname);
				  chcSortingColumn.add(colname);
				  addedColumn.add(colname);
				}
			}
			// The stored sorted column becomes the selected entry of the sort choice.
			chcSortingColumn.select(tmp.get("SORTEDCOLUMN").toString());
		}
	}
	
	// Runs when the user picks another name in the choice. It keeps the current name list and
	// reloads the chosen filter's expression, columns and sort column, the same way
	// fillSingleFilter loads its first match.
	private void selectFiltername(){
		int totalNoOFFilter  = filter.size();
		if(totalNoOFFilter <= 0){
			return;
		}
		HashMap tmp = new HashMap();
		chcSortingColumn.removeAll();
		addedColumn.clear();
		addFiltername.clear();
		listDelColumn.removeAll();
		
		String filt = chcFilterName.getSelectedItem();
		tmp = (HashMap)filterMap.get(filt);
		if(filt == null || filt.equalsIgnoreCase("")){
    		return;
		}else{
			tmp = (HashMap)filterMap.get(filt);
			txtFldExpression.setText(tmp.get("EXPRESSION").toString());
			StringTokenizer st = new StringTokenizer(tmp.get("COLUMNNAMES").toString(),"^");
			int columnCount = st.countTokens();
			for(int i = 0;i<columnCount;i++){
				String colname = st.nextToken();
				if(!addedColumn.contains(colname) && !colname.equalsIgnoreCase("TICKER")){
				  listDelColumn.add(colname);
				  chcSortingColumn.add(colname);
				  addedColumn.add(colname);
				}
			}
			chcSortingColumn.select(tmp.get("SORTEDCOLUMN").toString());
		}
	}
	
	/**
     * builds the add/modify/delete request for the filter and sends it to the rules engine
	 * @return 1 if the server reported success, 0 otherwise
	 */
	private int onSubmit() {
		// Checks run in the order login, name, expression, columns, sort column; the first failing
		// check writes its message to the status label and returns 0 before anything is sent.
		if((mpApplet.receiveParams.userName == null || mpApplet.receiveParams.userName.equalsIgnoreCase(""))){
			lblStatus.setText("You are not Logged In.");
			return 0;
		}
		String addUpdDelString = mpApplet.receiveParams.userName.trim();
		
		if(chkAdd.getState()){
            if(txtFldFilterName.getText() == null || txtFldFilterName.getText().equalsIgnoreCase("")){
            	lblStatus.setText("Please Fill Filter Name");
        		return 0;
            }
            // In Add mode the typed name is sent trimmed, followed by the selected exchange.
            addUpdDelString += "!"+txtFldFilterName.getText().trim()+"!"+chcExchange.getSelectedItem();
		}else{
			String filtName ="";
			String selectFiltName ="";
			// For Modify/Delete the chosen name is sent without the exchange that the server lists
			// after its last space. For example, "Gainers today NSE" is sent as "Gainers today".
			if(chcFilterName.getSelectedItem() == null){
				lblStatus.setText("Please Select Filter Name");
				return 0;
			}
			selectFiltName = chcFilterName.getSelectedItem();
			 filtName = selectFiltName.substring(0, selectFiltName.lastIndexOf(' '));
			 addUpdDelString += "!"+filtName+"!"+chcExchange.getSelectedItem();
		}

		// First "~" value is "true" for Broadcast and "false" for Query; the value after it is
		// always "false".
		if(chkBroadcast.getState()){
	        addUpdDelString += "~"+"true";
	}else{
		     addUpdDelString += "~"+"false";
	}
		addUpdDelString += "~"+"false";

		if(txtFldExpression.getText() == null || txtFldExpression.getText().equalsIgnoreCase("")){
			lblStatus.setText("Please Fill Expression Column");
    		return 0;
		}
		
		addUpdDelString += "~"+txtFldExpression.getText().trim();

		if(listDelColumn.countItems() <= 0){
    		lblStatus.setText("Please Add Column Name into the List.");
    		return 0;
		}
		
		int totalColumn = listDelColumn.countItems();
		// TICKER always heads the column section, followed by the chosen columns in list order
		// joined by "^", e.g. LTP and High give "TICKER^LTP^High".
		addUpdDelString += "~"+"TICKER";
		for(int i=0;i<totalColumn;i++){
			addUpdDelString += "^"+listDelColumn.getItem(i);
		}
		
		// "true" for Ascending, "false" for Descending.
		if(chkAscending.getState()){
	        addUpdDelString += "~"+"true";
	}else{
		     addUpdDelString += "~"+"false";
	}
		
		// The sort choice must hold at least one column; TICKER never enters it, so a column list
		// holding only TICKER stops here.
		int totalSortColumn		 = chcSortingColumn.countItems();
		if(totalSortColumn <= 0){
    		lblStatus.setText("Minimum Two Column is Required In Column Box.");
    		return 0;
		}
		
		addUpdDelString += "~"+chcSortingColumn.getSelectedItem().trim();
		addUpdDelString += "~"+"15";
		// The selected mode label (Add, Modify or Delete) goes in front last. For example Add,
		// user "u1", name "Gainers", NSE, Query, expression "LTP>100", columns LTP and High,
		// Ascending, sorted by LTP gives
		// "Add!u1!Gainers!NSE~false~false~LTP>100~TICKER^LTP^High~true~LTP~15".
		addUpdDelString  = cBAddUpdDel.getSelectedCheckbox().getLabel()+"!"+addUpdDelString;   
		String tmpString="";
     try {                                                                                                                                                   
		    // The whole string is URL-encoded into the single AUDString parameter so its "!", "~",
		    // "^" and spaces survive in the query string; the exchange is also sent as its own
		    // parameter.
		    dataURL = new DataURL(mpApplet.receiveParams.AddFilterToRulesEngine+"?"+"Exchange="+chcExchange.getSelectedItem().trim()+"&"+"AUDString="+URLEncoder.encode(addUpdDelString.trim()), null);
		    dataURL.setDisplayInterface(mpApplet);
			if(!dataURL.executeURL()) {
				lblStatus.setText("Error Retreiving "+dataURL.errMsg);
				return 0;
			}else{
				tmpString = dataURL.GetValues();
				if(tmpString == null) {
					lblStatus.setText("Error Retreiving "+dataURL.errMsg);
					return 0;
				}
				if(tmpString.trim().equalsIgnoreCase("$Error")) {
					lblStatus.setText("No Result found ..");
					return 0;
				}
				// Only a "success" reply (trimmed, ignoring case) returns 1; any other text is
				// shown as it is in the status label.
				if(tmpString.trim().equalsIgnoreCase("success")) {
					return 1;
				}else{
					lblStatus.setText(tmpString);
					return 0;
				}
			}
		} catch (Exception e) {
			lblStatus.setText("Error Retreiving "+dataURL.errMsg);
			return 0;
		}
	}	
	
	/**
	 * this function defines all all button actions
	 * @param aE event for different actions
	 */
	public void actionPerformed(ActionEvent aE) {
		
	    // Copies the selected column to the right-hand list unless addedColumn already has it, so
	    // each column appears once; TICKER is kept out of the sort choice.
	    if(aE.getActionCommand().equalsIgnoreCase("Add")) {
	      if(listAddColumn.getSelectedItem() != null && !addedColumn.contains(listAddColumn.getSelectedItem())) {
	    	 listDelColumn.add(listAddColumn.getSelectedItem());
	    	 if(!listAddColumn.getSelectedItem().equalsIgnoreCase("TICKER")){
	    		 chcSortingColumn.add(listAddColumn.getSelectedItem());
	    	 }
	    	 addedColumn.add(listAddColumn.getSelectedItem());
	    	}
	    }
   
	    // Removes the first entry equal to the selected column from the list, the sort choice and
	    // addedColumn, keeping the three in step.
	    if(aE.getActionCommand().equalsIgnoreCase("Delete") && listDelColumn.getSelectedItem() != null) {
		   String selectedColumn = listDelColumn.getSelectedItem();      
		   listDelColumn.remove(selectedColumn);
		   if(!selectedColumn.equalsIgnoreCase("TICKER")){
		      chcSortingColumn.remove(selectedColumn);
	       }
		   addedColumn.remove(selectedColumn);
	    }
		
		if(aE.getActionCommand().equalsIgnoreCase("Submit")) {
          // The form is cleared only on success, so after a failed check or reply the input stays
          // for correction and the status label keeps its message.
          if(onSubmit() == 1){
        	  clearAllFields();
          }
          chcExchange.requestFocus();
		}
		
		if(aE.getActionCommand().equalsIgnoreCase("Reset")) {
			clearAllFields();	
			chcExchange.requestFocus();
		}
		
		if(aE.getActionCommand().equalsIgnoreCase("Cancel")) {	
			dispose();
			lblStatus.setText("");
		}
	}
	
	/**
	 * key events are not handled
	 * @param kE KeyEvent
	 */	
	public void keyTyped(KeyEvent kE) {}
	
	/**
     * key events are not handled
	 * @param kE KeyEvent
	 */
	public void keyPressed(KeyEvent kE) {
		
	}
	
	/**
	 * key events are not handled
	 * @param kE KeyEvent
	 */
	public void keyReleased(KeyEvent kE) {
		
	}
		
	/**
	 * focus events are not handled
	 * @param fE FocusEvent
	 */
	public void focusGained(FocusEvent fE) {
	}
	
	/**
	 * focus events are not handled
	 * @param fE FocusEvent
	 */
	public void focusLost(FocusEvent fE) {
	}
	
	/**
	 * @param iE item event for different checkboxes
	 */
	public void itemStateChanged(ItemEvent iE) {
		// In Add mode nothing is loaded; in Modify or Delete a change of exchange reloads the
		// filters and filters them by the current result mode and sort order.
		if(iE.getSource() == chcExchange && !chkAdd.getState()){
			fillData(chcExchange.getSelectedItem());
			fillSingleFilter(cBSorting.getSelectedCheckbox().getLabel(),cBResMode.getSelectedCheckbox().getLabel());
		}
		   
		// The later branches repeat the same reload when the mode is not Add, so each switch of
		// result mode, sort order, or between Modify and Delete fetches the list from the server
		// again instead of reusing filterMap; picking a name only reloads that filter's fields.
		if(iE.getSource() == chcFilterName) {
			selectFiltername();
		}else if(iE.getSource() == chkQuery) {
        if(!chkAdd.getState()){	
        	fillData(chcExchange.getSelectedItem());
        	fillSingleFilter(cBSorting.getSelectedCheckbox().getLabel(),cBResMode.getSelectedCheckbox().getLabel());
		}
        }else if(iE.getSource() == chkBroadcast) {
        if(!chkAdd.getState()){
	        fillData(chcExchange.getSelectedItem()); 
	        fillSingleFilter(cBSorting.getSelectedCheckbox().getLabel(),cBResMode.getSelectedCheckbox().getLabel());
        }
        }else if(iE.getSource() == chkAdd) {
        // Switching to Add resets the form and brings back the name text field.
        clearAllFields();
        }else if(iE.getSource() == chkModify) {
        if(!chkAdd.getState()){
	        fillData(chcExchange.getSelectedItem());
	        fillSingleFilter(cBSorting.getSelectedCheckbox().getLabel(),cBResMode.getSelectedCheckbox().getLabel());
        }
        }else if(iE.getSource() == chkDelete) {
		if(!chkAdd.getState()){
		   fillData(chcExchange.getSelectedItem()); 
		   fillSingleFilter(cBSorting.getSelectedCheckbox().getLabel(),cBResMode.getSelectedCheckbox().getLabel());
		}
        }else if(iE.getSource() == chkAscending) {
		if(!chkAdd.getState()){
		  fillData(chcExchange.getSelectedItem());
		  fillSingleFilter(cBSorting.getSelectedCheckbox().getLabel(),cBResMode.getSelectedCheckbox().getLabel());
		}
        }else if(iE.getSource() == chkDescending) {
		if(!chkAdd.getState()){
		  fillData(chcExchange.getSelectedItem());
		  fillSingleFilter(cBSorting.getSelectedCheckbox().getLabel(),cBResMode.getSelectedCheckbox().getLabel());
		}
        }
	}
}
