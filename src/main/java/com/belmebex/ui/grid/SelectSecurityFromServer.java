package com.belmebex.ui.grid;

import com.belmebex.mp2kmobile.DerivativeContracts;
import com.belmebex.mp2kmobile.ExchangeAttributes;
import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.mp2kmobile.ShowStatus;
import com.belmebex.mp2kmobile.WindowEventAdapter;
import com.belmebex.util.DateString;
import com.belmebex.util.StringParser;
import com.belmebex.util.dataurl.DataURL;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Window;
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
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import tormedor.chart.TemplatesBox;

/**
 * Ticker-selection dialog for cash, future and option contracts. It listens to its own controls
 * and builds the string handed back through getSelectedTicker or gTI.insertNewTicker. Futures come
 * out as "SYM~F:expiry" and options as "SYM~O:expiry:type:strike", and several contracts are
 * joined with commas.
 */
public class SelectSecurityFromServer extends GetTicker 
                                      implements 
                                        KeyListener, 
                                        ItemListener, 
                                        ActionListener,
                                        TextListener,
                                        FocusListener,
                                        MouseListener,
                                        WindowListener {

	protected int maxNumberMonths = 3;
	protected Panel dateCnt = null, datePanel = null, strikePricePanel = null,
	                buttonPanel = null;
    protected Label dateLbl = null;
    protected TextField tickerTxt = null, strikePriceTxt = null;
    protected Choice segmentChoice = null, opTypeChoice = null, monthChoice  = null, 
                     yearChoice = null, dayChoice = null, exchangeChoice = null, 
                     searchModeChoice = null, strikePriceChoice = null;
    protected Checkbox  multipleStrikePrice = null; 
    private Window listWin = null;
    protected List multipleStrikePriceList = null; 
    private String optionTypes = "CA,PA,CE,PE,ALL";
    protected static String selectedTicker = null, selectedTemplate = null;
    protected int posX = 0, posY = 0, width = 0, height = 0;
    protected static int WIDTH = 400, HEIGHT = 150, YEARS = 5;
    protected Button contractBtn = null;
    private String[] Months = { "Jan","Feb","Mar","Apr","May","Jun","Jul"
    		                        ,"Aug","Sep","Oct","Nov","Dec" };
    private int[] noOfDays =  { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    public Map<String, ExchangeAttributes> exchMap = null;
    protected DerivativeContracts derContracts = null;
    private String lotSize = null, categoryIndexStock = null;
    protected boolean isContractSelected = false;
    protected Label tickerLbl = null, opTypeLbl = null, strikePriceLbl = null,
    	            separatorLbl1 = null, separatorLbl2 = null;
    protected Choice templateBox = null; 
    private HashMap mapForContract = null, mapForExpiry = null,
            mapForOptionType = null;
    protected boolean foLoaded = false, exchgLoaded = false;
    
    private boolean scripFound = true;
    protected String foundTicker = null;
    protected Button okBtn, cancelBtn, helpBtn, templateButton;
    protected String strikePriceURL = null;
    private String optionExpiryMonthURL = null; 
    protected boolean isDerivative = false, tickerValidated = false;
    private boolean isTickerShowing = false;
    protected Panel opTypePanel = null;
    private static Map<String, StringBuffer> expiryMap = null;
    private boolean isMultipleTickerSelected = false;
    private ExchangeAttributes exchgAttributes = null;
    public boolean isFutureExists = false, isCashExists = true;
	  
	public SelectSecurityFromServer(Frame parent, String urlSource, String Exchg, ShowStatus statusBar,
			                                          int x, int y, int wd, int ht, boolean technicals,
			                                          MPApplet mpApplet, boolean isNewDerivativeFeed,
			                                          int maxMonths) {
		super(parent, urlSource, Exchg, statusBar, x, y, wd, ht, technicals, mpApplet, isNewDerivativeFeed, maxMonths);
	       
		if(MPApplet.ParametersInfo.ISSUGAREXCHANGE)
			setTitle("Select Contract");
		else
	        setTitle("Select Ticker");
        
        if(mpApplet.masterLoader != null) {
            foLoaded = mpApplet.masterLoader.isExchangeLoaded(Exchg.toUpperCase()+" FO");
            exchgLoaded = mpApplet.masterLoader.isExchangeLoaded(Exchg.toUpperCase());
        }
        this.maxNumberMonths = maxMonths;
        if(mpApplet.tradingCalls != null) exchMap = mpApplet.tradingCalls.getExchangePropertiesMap();
        addWindowListener(this);
		addKeyListener(this);
	    addMouseListener(this);
	    
        posX = x;posY = y;
        width = wd;height = ht;

        setSize(WIDTH,HEIGHT);
		// Centres the dialog horizontally. The vertical position is offset by the caller's y.
		setLocation((getToolkit().getScreenSize().width-WIDTH)/2, 
				            (y+(getToolkit().getScreenSize().height-HEIGHT)/2) );
		setResizable(false);
		setLayout( new GridLayout(5, 1) );

 	    Color buttonBg = mpApplet.receiveParams.getTickerDialogButtonColors("BackGround");
        Color buttonFg = mpApplet.receiveParams.getTickerDialogButtonColors("ForeGround");

			
	    segmentChoice = new Choice();
	    segmentChoice.addItemListener(this);
	    segmentChoice.addKeyListener(this);
	    segmentChoice.addMouseListener(this);
		isDerivative = false;
		
		Panel radioPanel = new Panel();

		// A "FONSE" token means NSE futures and options are offered. If NSE was not listed as a
		// cash exchange as well, NSE is appended but CASH is hidden for it.
		if(Exchg.contains("FONSE")) { 
			isFutureExists = true;
			Exchg = Exchg.replace("FONSE", "");
			 if(!("^" + Exchg + "^").contains("^NSE^")) {
				 Exchg =  Exchg + "^NSE"; 
				 isCashExists = false;
			 }
		 }
	 
	     StringTokenizer st = new StringTokenizer(Exchg,"^");
		 exchangeChoice = new Choice();
		 exchangeChoice.addItemListener(this);
		 exchangeChoice.addKeyListener(this);
		 exchangeChoice.addMouseListener(this);
         String tmpExchange = null;
         
		 while (st.hasMoreTokens()){
		     tmpExchange = st.nextToken();
		     if(tmpExchange!= null && tmpExchange.trim().length() > 0) 
		    	 exchangeChoice.add(tmpExchange);
		 }
		 
		 // Assumes at least one exchange token. An empty list throws here.
		 exchange = exchangeChoice.getItem(0);
		 exchangeChoice.select(exchange);
         radioPanel.add(exchangeChoice);
         radioPanel.setLayout( new GridLayout(1, 4) ); 

         if(technicals && MPApplet.ParametersInfo.isAdvancedChart) {
             templateBox = new Choice();
             templateBox.addItemListener(this);
             templateBox.addKeyListener(this);
             templateBox.addMouseListener(this);
         }
         
		 radioPanel.add(segmentChoice);

		 if(MPApplet.ParametersInfo.displaySearchString != null) {
	           
			 String displaySearchString = MPApplet.ParametersInfo.displaySearchString;
	           searchModeChoice = new Choice();
	           searchModeChoice.addItemListener(this);
	           searchModeChoice.addKeyListener(this);
	           searchModeChoice.addMouseListener(this);

	           if(MPApplet.ParametersInfo.advancedSecuritySearch) 
	        	   displaySearchString = "ScripID,ScripCode,ScripName,Indices";
	           
	           st = new StringTokenizer(displaySearchString,",");
	           while(st.hasMoreTokens()) searchModeChoice.addItem(st.nextToken().trim());
	        
	           searchModeChoice.select(0); 
	           radioPanel.add(searchModeChoice);
		 }

		 if(templateBox != null) {
		       
			 if(MPApplet.ParametersInfo.displaySearchString != null)
	              radioPanel.add(new Label("Template",Label.LEFT));
	           
			 radioPanel.add(templateBox);
	     }
	     else { 
	    	 radioPanel.add(new Label());
	    	 radioPanel.add(new Label());
	     }
		 
	     add(radioPanel);
	     
	     Panel tickerPanel = new Panel();
	     tickerPanel.setLayout(null);

	     Label tickerLbl;
	     if(MPApplet.ParametersInfo.ISSUGAREXCHANGE)
	    	 tickerLbl = new Label("Contract      ",Label.LEFT);
	    else
		    tickerLbl = new Label("Ticker      ",Label.LEFT);

	     tickerLbl.setBounds(0, 0, 75, 20); 
	     tickerPanel.add(tickerLbl, BorderLayout.WEST);
	     tickerTxt = new TextField();
	     tickerTxt.setBounds(75, 0, 225, 20); 
	     tickerTxt.addTextListener(this);
	     tickerTxt.addMouseListener(this);
	     
	     // A ticker kept from an earlier dialog (the field is static) is not prefilled, so the
	     // field always starts empty.
	     if(selectedTicker != null) 
	    	 tickerTxt.setText("");

	     tickerTxt.addKeyListener(this);
	     tickerPanel.add(tickerTxt, BorderLayout.CENTER);
	     helpBtn = new Button("Find");
	     helpBtn.setBounds(325, 0, 65, 20); 
	     
	     if(buttonBg != null) helpBtn.setBackground(buttonBg);
	     if(buttonFg != null) helpBtn.setForeground(buttonFg);
	        
	     helpBtn.addActionListener(this);
	     helpBtn.addKeyListener(this);
	     helpBtn.addMouseListener(this);
	     tickerPanel.add(helpBtn, BorderLayout.EAST);
	     add(tickerPanel);
	     
	     if(newDerivativeFeed) {
	         createMonthCnt();
	     } else {
	         createExpiryDates();
	     }

	     setEnabledDate(false);    
	     okBtn = new Button("OK");
         
         if(buttonBg != null) okBtn.setBackground(buttonBg);
         if(buttonFg != null) okBtn.setForeground(buttonFg);
         
         okBtn.setBounds(325, 0, 65, 20); 
	     okBtn.addActionListener(this);
	     okBtn.addKeyListener(this);
	     
	     datePanel.add(okBtn, BorderLayout.EAST);
	     add(datePanel);
	        
	     opTypePanel = new Panel();
	     opTypePanel.setLayout(null);
	     opTypeLbl = new Label("Option Types",Label.LEFT);
	     opTypeLbl.setBounds(0, 0, 75, 20); 
	     opTypePanel.add(opTypeLbl, BorderLayout.WEST);
	        
	     opTypeChoice = new Choice();
	     opTypeChoice.setBounds(75, 0, 225, 20); 
	     opTypeChoice.addKeyListener(this);
	     opTypeChoice.addItemListener(this);
	     opTypeChoice.addMouseListener(this);
	     
	     opTypePanel.add(opTypeChoice,BorderLayout.CENTER);
	        
	     cancelBtn = new Button("Cancel");
	        
	     if(buttonBg != null) cancelBtn.setBackground(buttonBg);
	     if(buttonFg != null) cancelBtn.setForeground(buttonFg);

	     cancelBtn.setBounds(325, 0, 65, 20); 
	     cancelBtn.addActionListener(this);
	     cancelBtn.addKeyListener(this);
	        
	     opTypePanel.add(cancelBtn, BorderLayout.EAST);
	        
	     contractBtn = new Button("Contracts");
	        
	     if(buttonBg != null) contractBtn.setBackground(buttonBg);
	     if(buttonFg != null) contractBtn.setForeground(buttonFg);
	     
	     contractBtn.setBounds(325, 0, 65, 20); 
	     contractBtn.addActionListener(this);
	     contractBtn.addKeyListener(this);
	     contractBtn.setEnabled(false);
	        
	     opTypePanel.add(contractBtn, BorderLayout.EAST);
	        
	     add(opTypePanel);
	        
	     contractBtn.setVisible(MPApplet.ParametersInfo.showDerivativeContractList);
	     cancelBtn.setVisible(!MPApplet.ParametersInfo.showDerivativeContractList);
	       

	    strikePricePanel = new Panel();
	    strikePricePanel.setLayout(null);
	    strikePriceLbl = new Label("Strike Price",Label.LEFT);
        strikePriceLbl.setBounds(0, 0, 75, 20); 
        strikePricePanel.add(strikePriceLbl, BorderLayout.WEST);
        
        strikePriceChoice = new Choice();
        strikePriceChoice.setBounds(75, 0, 115, 20); 
        strikePriceChoice.addKeyListener(this);
        strikePriceChoice.addItemListener(this);
        
        strikePriceTxt = new TextField();
        strikePriceTxt.setBounds(75, 0, 225, 20); 
        strikePriceTxt.addKeyListener(this);
        
        multipleStrikePriceList = new List();
        multipleStrikePriceList.setBounds(75, 0, 115, 40); 
        multipleStrikePriceList.setMultipleMode(true);
        multipleStrikePriceList.addFocusListener(this);
        multipleStrikePriceList.addKeyListener(this);
        multipleStrikePriceList.addActionListener(this);
        
        multipleStrikePrice = new Checkbox("Multiple Strike");
        multipleStrikePrice.setBounds(215, 0, 85, 20); 
        multipleStrikePrice.setEnabled(mpApplet.isMultipleStrike);
        multipleStrikePrice.addItemListener(this);
        multipleStrikePrice.addKeyListener(this);
        multipleStrikePrice.addMouseListener(this);
        multipleStrikePrice.addFocusListener(this);
        
        // With F&O masters loaded, strikes are picked from a choice. Otherwise they are typed,
        // until setStrikePriceURL swaps the choice in.
        if(foLoaded)
             strikePricePanel.add(strikePriceChoice,BorderLayout.CENTER);
        else 
             strikePricePanel.add(strikePriceTxt,BorderLayout.CENTER);

        strikePricePanel.add(multipleStrikePrice,BorderLayout.EAST);
        
        if(technicals &&  !MPApplet.ParametersInfo.isAdvancedChart) {
            
            templateButton = new Button("Templates");
            
    	    if(buttonBg != null) templateButton.setBackground(buttonBg);
            if(buttonFg != null) templateButton.setForeground(buttonFg);
            
            templateButton.addActionListener(this);
            templateButton.setBounds(325, 0, 65, 20);
            strikePricePanel.add(templateButton, BorderLayout.EAST);
        }
        
        add(strikePricePanel);
        
        if(MPApplet.ParametersInfo.showDerivativeContractList)
     	   derContracts = new DerivativeContracts(parent, mpApplet.receiveParams.derivativeContractURL, 
     	            mpApplet);
        
        // Without the contract-list window, contracts count as selected from the start. Otherwise
        // accept refuses futures and options until one is picked.
        isContractSelected = !MPApplet.ParametersInfo.showDerivativeContractList;
        
        if(!foLoaded)	changeOptionTypes();
          
        tickerTxt.requestFocus();
	}

	public SelectSecurityFromServer(Frame parent, String urlSource, String Exchg, ShowStatus statusBar,
            int x, int y, int wd, int ht, boolean technicals,
            MPApplet mpApplet, boolean isNewDerivativeFeed,
            int maxMonths, boolean isAdvanced) {
		super(parent, urlSource, Exchg, statusBar, x, y, wd, ht, technicals, mpApplet, isNewDerivativeFeed, maxMonths);
	}

	@Override	
	public void selectExchange(String exchange, boolean openedFromMWatch) {
	    
		if(exchangeChoice != null) exchangeChoice.select(exchange);
		// "FONSE" or "FOBSE" is reduced to "NSE" or "BSE" by dropping the leading "FO".
		if(exchange.equalsIgnoreCase("FONSE") || exchange.equalsIgnoreCase("FOBSE"))
			exchange = exchange.substring(2, exchange.length());
		this.exchange = exchange;
		
	    fillComponentValues(exchange);
	    changeSegment();
	    createWeekCnt(exchange);
	    
        if( !exchange.equalsIgnoreCase("NSE") && !exchange.equalsIgnoreCase("BSE") ) 
        	setByDefaultExpiry(exchange, segmentChoice.getSelectedItem());
	}
	
	@Override	
	public void disableExchange(boolean exchangeFlag) {}
	
	public void setAddAll(boolean onOff) {}
	
	/**
	 * Shows expiry controls for futures and options, and type and strike controls for options
	 * only. Passing future=false with isShowing=false hides everything.
	 */
	protected void showContractFields(boolean isShowing, boolean future){
		    
	       boolean isOption = false, isFuture = false; 
	       if(future)	isFuture = true;
	       else	isOption = true;
	       
	       dateLbl.setVisible(isShowing);
		   dayChoice.setVisible(isShowing);
		   dayChoice.setEnabled((isFuture || isOption) && isShowing);
		      
	       opTypeLbl.setVisible(isOption && isShowing);
	       opTypeChoice.setVisible(isOption && isShowing);
	       strikePriceLbl.setVisible(isOption && isShowing);
	       strikePriceChoice.setVisible(isOption && isShowing);
	       strikePriceTxt.setVisible(isOption && isShowing);
	       multipleStrikePrice.setVisible(isOption && isShowing);
	       multipleStrikePriceList.setVisible(isOption && isShowing && multipleStrikePrice.getState());

		  setEnabledDate((isFuture || isOption) && ! MPApplet.ParametersInfo.showDerivativeContractList);
		  contractBtn.setEnabled(isFuture || isOption);
	}

	/**
	 * Used only when F&O masters are not loaded. It replaces the typed strike field with the
	 * server-filled choice.
	 */
	@Override
	public void setStrikePriceURL(String strikePriceURL) {
	     
		if(foLoaded) return;
	    if(strikePriceURL == null) return;
	     
	    this.strikePriceURL = strikePriceURL;
	    strikePricePanel.remove(strikePriceTxt);
	    strikePricePanel.add(strikePriceChoice,BorderLayout.CENTER);
	}
    
	@Override
    public void setChartTemplateNames(String list, String defaultTemplate) {
		
	      String tmp = null;
	      StringTokenizer st = new StringTokenizer(list,"^");
	      templateBox.removeAll();

	      while( st.hasMoreTokens()) {
	          try {
	              tmp = st.nextToken();
	              if(tmp != null) {
	                 templateBox.addItem(tmp);
	              }
	          } catch(Exception e) {e.getLocalizedMessage();}
	      }
	           
	      if(defaultTemplate == null || defaultTemplate.equalsIgnoreCase("")) return;
	           
	      templateName = defaultTemplate.toUpperCase();
	      templateBox.select(templateName);
	}

	@Override
	public void setGetTickerInterface(GetTickerInterface getTickerInterface, int rowNo) {

		gTI = getTickerInterface;
        this.rowNo = rowNo; 
	}
    
	protected void createMonthCnt(){

	    	datePanel = new Panel();
	        datePanel.setLayout(null);
	        dateLbl = new Label("Expiry Date ",Label.LEFT);
	        dateLbl.setBounds(0, 0, 75, 20); 
	    	datePanel.add(dateLbl, BorderLayout.WEST);
	        
	    	dateCnt = new Panel();
	    	dateCnt.setLayout(null);
	    	dateCnt.setBounds(75, 0, 225, 20); 
	    	datePanel.add(dateCnt, BorderLayout.CENTER);
	        
	    	dayChoice = new Choice();
	    	dayChoice.setBounds(0, 0, 160, 20); 
	    	dayChoice.addKeyListener(this);
	    	dayChoice.addItemListener(this);
	    	dayChoice.addMouseListener(this);
	        
	        dateCnt.add(dayChoice);
	}
	
	/**
	 * Refills dayChoice with "1-Mon" up to the configured month count, which is separate for
	 * commodity exchanges. It then adds the weekly entries and "ALL".
	 */
	protected void changeMonthCnt() {

		dayChoice.removeAll();
		
		if(exchange.trim().equalsIgnoreCase("NCDEX")|| exchange.trim().equalsIgnoreCase("NMCE") 
        		       || exchange.equalsIgnoreCase("MCX") || exchange.equalsIgnoreCase("ACE"))
		    maxNumberMonths = mpApplet.receiveParams.maxMonthForComodity;
		else
			maxNumberMonths = mpApplet.receiveParams.maxExpiryMonths;
		
    	for(int i= 0 ;i < maxNumberMonths; i++) {
    		String tmp = new String("-Mon");
        	dayChoice.addItem((i+1) + tmp);	
    	}
    	
    	createWeekCnt(exchange);
	}
    
	protected void createExpiryDates(){
		
    	datePanel = new Panel();
    	datePanel.setLayout(null);
    	dateLbl = new Label("Expiry Date ",Label.LEFT);
    	dateLbl.setBounds(0, 0, 75, 20); 
    	datePanel.add(dateLbl, BorderLayout.WEST);
        
    	dateCnt = new Panel();
    	dateCnt.setLayout(null);
    	dateCnt.setBounds(75, 0, 225, 20); 
    	datePanel.add(dateCnt, BorderLayout.CENTER);
        
    	dayChoice = new Choice();
    	dayChoice.setBounds(0, 0, 160, 20); 
    	dayChoice.addKeyListener(this);
    	dayChoice.addItemListener(this);
    	dateCnt.add(dayChoice);
		
        if(foLoaded || mpApplet.receiveParams.loadExpiryDates == null) return;
	        
    	StringTokenizer st = new StringTokenizer(mpApplet.receiveParams.loadExpiryDates,",^");
    	while(st.hasMoreTokens()) dayChoice.addItem(st.nextToken().trim());
        	dayChoice.addItem("ALL");
        
        dayChoice.select(0);
		
	}
	
	/**
	 * Builds day-month-year choices starting at the current month and year. YEARS years are
	 * offered.
	 */
	private void createDateCnt(){

	        Date dt = new Date();
	        int     year = dt.getYear() + 1900;
	        int     month = dt.getMonth();

	        datePanel = new Panel();
	        datePanel.setLayout(null);
	        dateLbl = new Label("Expiry Date ",Label.LEFT);
	        dateLbl.setBounds(0, 0, 75, 20); 
	        datePanel.add(dateLbl, BorderLayout.WEST);
	        
	        dateCnt = new Panel();
	        dateCnt.setLayout(null);
	        dateCnt.setBounds(75, 0, 225, 20); 
	        datePanel.add(dateCnt, BorderLayout.CENTER);
	        
	        dayChoice = new Choice();
	        dayChoice.setBounds(0, 0, 40, 20); 
	        dayChoice.addKeyListener(this);
	        dayChoice.addMouseListener(this);
	        
	        dateCnt.add(dayChoice);
	        
	        separatorLbl1 = new Label ("-");
	        separatorLbl1.setBounds(40, 0, 10, 20); 
	        dateCnt.add(separatorLbl1);
	        
	        monthChoice = new Choice();
	        monthChoice.addItemListener(this);
	        monthChoice.addKeyListener(this);
	        monthChoice.addMouseListener(this);
	        
	        monthChoice.setBounds(50, 0, 50, 20); 
	        dateCnt.add(monthChoice);
	        
	        separatorLbl2 = new Label ("-");
	        separatorLbl2.setBounds(100, 0, 10, 20); 
	        dateCnt.add(separatorLbl2);

	        yearChoice = new Choice();
	        yearChoice.setBounds(110, 0, 50, 20); 
	        yearChoice.addKeyListener(this);
	        yearChoice.addMouseListener(this);
	        
	        dateCnt.add(yearChoice);
	        int     i;
	        for (i=0; i<Months.length; i++) {
	            monthChoice.addItem( Months[i] );
	        }
	        monthChoice.select( month );
	        fillDays();
	        for (i=0; i<YEARS; i++) {
	            yearChoice.addItem( Integer.toString( year + i ) );
	        }
	}
	  
    private String getDate() {
       
    	      // The day must fit the month's table length. February allows 29 in every year.
    	      // Without the contract-list window the year is shortened to two digits, so "2025"
    	      // becomes "25".
    	      int daySelected = Integer.parseInt(dayChoice.getSelectedItem());
    	      int monthSelected = monthChoice.getSelectedIndex();
    	      String yearSelected = yearChoice.getSelectedItem();
    	      
    	      if(! MPApplet.ParametersInfo.showDerivativeContractList) 
    	    	  yearSelected = yearSelected.substring(2,4);

    	      if(!(daySelected >= 1 &&
    	          daySelected <= noOfDays[monthSelected])) return "";
              
    	      showStatus.setMessage("");

              return new String(dayChoice.getSelectedItem() + "-" 
                                  + monthChoice.getSelectedItem().trim() + "-" + yearSelected);
    }
        
    private String getExpiryMonth() {
        return dayChoice.getSelectedItem();
    }
    
    protected void setEnabledDate(boolean enable) {
            dayChoice.setEnabled(enable);
            if(monthChoice != null) monthChoice.setEnabled(enable);
            if(yearChoice != null) yearChoice.setEnabled(enable);
    }

    private void fillDays() {
        String  tmp = dayChoice.getSelectedItem();
        NumberFormat    nf = NumberFormat.getNumberInstance();
        nf.setMinimumIntegerDigits(2);
        dayChoice.removeAll();    
        // Days are listed in descending order, and the previous pick is re-selected if it still
        // exists.
        for (int i=noOfDays[monthChoice.getSelectedIndex()]; i>0; i--) {
            dayChoice.addItem(nf.format(i));
        }
        if (tmp!=null) {
            dayChoice.select(tmp);
        }    
    }
    
    public void textValueChanged(TextEvent e) {
    	
        if(e.getID() == TextEvent.TEXT_VALUE_CHANGED) {
     	    // Typing keeps the ticker validated only while the text still equals the last found
     	    // ticker, ignoring case.
     	    if(foundTicker != null && foundTicker.trim().equalsIgnoreCase(tickerTxt.getText()))
    	          tickerValidated = true;
              else
     	          tickerValidated = false;
        } 	
   }
    
    public void itemStateChanged(ItemEvent iEvent) {

    	if(mpApplet != null) mpApplet.windowManager.resetTimer();
    	
    	// The exchange is re-read on every item change, so all branches below see the current
    	// exchange.
    	exchange = exchangeChoice.getSelectedItem();
    	String segment;
    	
    	if(iEvent.getSource()==segmentChoice) {
            
    		segment = segmentChoice.getSelectedItem();
        
    		// Segments whose name starts with "F" are futures and those starting with "O" are
    		// options. Anything else is cash-like.
    		if(segment != null && segment.startsWith("F")) {
         
    			showContractFields(true, true);
    			String exchange = exchangeChoice.getSelectedItem();

    			fillOptionExpiryMonths(exchange, segment, tickerTxt.getText().trim());
    			multipleStrikePrice.setState(false);
        
    			if(tickerTxt.getText().equalsIgnoreCase("") || !MPApplet.ParametersInfo.loadMasters) 
    				clearStrikePrice();
    			else 
    				tabPressedOnTicker();
            
    			isDerivative = true;
    		}
    		else if(segment != null && segment.startsWith("O")) {
    			showContractFields(true, false);
    			fillOptionExpiryMonths(exchange, segment, tickerTxt.getText().trim());
                changeOptionTypes();
                
           	    if(!tickerTxt.getText().equalsIgnoreCase("") && (MPApplet.ParametersInfo.loadMasters || strikePriceURL != null))
            		tabPressedOnTicker();
            	else 
            		clearStrikePrice();
                
            	isDerivative = true;
    		}
    		else {
            	showContractFields(false, false);
                isDerivative = false;
                multipleStrikePrice.setState(false);
    		}
    	} 
    	else if (iEvent.getSource() == dayChoice) {
    		strikePriceChoice.removeAll();
    		fillStrikePrices();
    	}
    	else if (iEvent.getSource() == opTypeChoice) {
    		strikePriceChoice.removeAll();
    		fillStrikePrices();
    	}
    	else if (iEvent.getSource() == exchangeChoice) {
        
    		fillComponentValues(exchange);
            changeMonthCnt();
            
            if( !exchange.equalsIgnoreCase("NSE") && !exchange.equalsIgnoreCase("BSE") ) 
            	setByDefaultExpiry(exchange, segmentChoice.getSelectedItem());
            return;
    	}
    	else if(iEvent.getSource()==multipleStrikePrice) {
    		
    		fillStrikePricesInList();
    		if(txtTicker != null) 
    			txtTicker.requestFocus();
    		
    	}
    	else if(iEvent.getSource() == searchModeChoice) {
    		
            if(exchangeChoice.getSelectedItem().equalsIgnoreCase("NSE") 
                                   && ! (segmentChoice.getSelectedItem().equalsIgnoreCase("CASH"))) {
                setByDefaultExpiry(exchangeChoice.getSelectedItem(),segmentChoice.getSelectedItem());
            }
    	    changeOptionTypes();
    	}

    	if(iEvent.getSource() == templateBox) {
           
    		templateName = templateBox.getSelectedItem();
    		selectedTemplate = templateName;
    		mpApplet.defaultTemplate = templateName;
    	}
    }
    
     /**
      * Only FO-enabled OPTION and OPTCUR segments get the fixed CE/PE/ALL list. "ALL" stays last,
      * as selectAllList expects.
      */
     public void changeOptionTypes(){

	      if(segmentChoice == null ||(segmentChoice != null && segmentChoice.getItemCount() <= 0)) return;

	      
		  if(isFutureExists && segmentChoice.getSelectedItem().equalsIgnoreCase("OPTION")) {
			  opTypeChoice.removeAll();
	          opTypeChoice.addItem("CE");
	          opTypeChoice.addItem("PE");
	          opTypeChoice.addItem("ALL");
		  }
		  else if(segmentChoice.getSelectedItem().equalsIgnoreCase("OPTCUR")) {
	          opTypeChoice.removeAll();
	          opTypeChoice.addItem("CE");
	          opTypeChoice.addItem("PE");
	          opTypeChoice.addItem("ALL");
	      }
	}
    
	/**
	 * Opens a search window for the typed text and writes the picked ticker back. For cash or
	 * commodity it accepts straight away. The window type depends on whether the exchange master
	 * is in memory and on the advanced-search setting.
	 */
	private void help(boolean isOk) {
		  
		  SelectRow sR = null;
		  boolean isFromMem = false;
		  String searchMode = "Scrip ID";
          String searchSegment = "CASH";
          boolean isFAndOFlag = false;

		  if(exchangeChoice != null)  exchange = exchangeChoice.getSelectedItem();
		  if(segmentChoice != null ) {
			  if(!segmentChoice.getSelectedItem().equalsIgnoreCase("CASH") 
					  && !segmentChoice.getSelectedItem().equalsIgnoreCase("SPOT") 
					  && !segmentChoice.getSelectedItem().equalsIgnoreCase("COM"))
			       isFAndOFlag = true;
		   }
           
           if(selectRowUrl == null) return;
        
		   // An invisible throwaway frame acts as parent of the search window and is disposed once
		   // the selection has been read.
		   Frame wnd = new Frame();
		   wnd.setVisible(false); 
		   
		   if(searchModeChoice == null)
		        searchMode = "Scrip ID";
		   else
			    searchMode = searchModeChoice.getSelectedItem(); 

           if(segmentChoice != null) searchSegment = segmentChoice.getSelectedItem();
           
           boolean exchangeLoaded = false;
           if(mpApplet.masterLoader != null) exchangeLoaded = mpApplet.masterLoader.isExchangeLoaded(exchange.toUpperCase());
           
		   String security = tickerTxt.getText().toUpperCase().trim();
           
           if(exchangeLoaded) {
        	   isFromMem = true;
        	   sR = new SelectRowMem(wnd,selectRowUrl,exchange,security,
        			   false,mpApplet,"",technicals, searchMode, isOk);
           } else if( MPApplet.ParametersInfo.advancedSecuritySearch && !searchMode.equalsIgnoreCase("Indices")) {
        	   sR = new FindTickerWindow(wnd,selectRowUrl,exchange,security,
	        		      false,mpApplet,"",technicals, searchMode, isOk, searchSegment);
        		   } else {
        			   sR = new SelectRowURL(wnd,selectRowUrl,exchange,security,
        				      false, mpApplet,"",technicals, searchMode, isOk, isFAndOFlag, searchSegment);
		   }
		   
           sR.setLocation((getToolkit().getScreenSize().width-WIDTH)/2, 
                         (getToolkit().getScreenSize().height-HEIGHT)/2);
           
           // The window is shown only when the search has not already resolved a selection itself.
           if( !sR.isSelected() ) {
               sR.setVisible(true);
               isTickerShowing = true;
           }
		   
		   wnd.dispose();
		   tickerTxt.requestFocus();
		   String tmp = sR.getSelectedRow();
		   
		   if(tmp == null ) 
               tickerTxt.setText("");
		   else if(tmp.contains(",")) {
			   isMultipleTickerSelected = true;
		   } else
			   isMultipleTickerSelected = false;
           
		   if(tmp == null && ! isTickerShowing) {
               showStatus.setMessage("No results found for your "+searchMode +" search");
               return;
		   }
      
        // Strips a trailing "(...)" description from each picked ticker. For example, "ABC(Alpha
        // Co),XYZ(Xeno)" becomes "ABC,XYZ,". Entries with no "(" are dropped from a multi-pick. If
        // none had one, tmp is kept as it was.
        if(MPApplet.ParametersInfo.removeBracesInGetTicker) {
            
        	String tempStr = "";
            String lastValues = "";
            
            if(tmp == null || tmp.equalsIgnoreCase("")) {
                isTickerShowing = false;
                return;
            }
            
            if(tmp.indexOf(",") != -1) {
            		
                StringTokenizer st = new StringTokenizer(tmp, ",");
                while(st.hasMoreTokens()) {
                    tempStr = st.nextToken();
                    if(tempStr.indexOf( "(") != -1)
                        lastValues += tempStr.substring(0, tempStr.indexOf("(")) +",";
                }
            }
            else {
                if(tmp.indexOf( "(") != -1)
                    lastValues = tmp.substring(0, tmp.indexOf("("));
            }
            
        	if(lastValues.trim().length() != 0) 
               tmp = lastValues;
        }
        
		  // Option segments accept a single contract, so only the first of several picks is kept.
		  if(tmp != null && tmp.indexOf(",") != -1 && (segmentChoice.getSelectedItem().trim().equalsIgnoreCase("OPTION")
				                         || segmentChoice.getSelectedItem().trim().equalsIgnoreCase("OPTCUR"))) {
			  tmp = tmp.substring(0,tmp.indexOf(","));
              showStatus.setMessage("  Can not select multiple Option contracts");
      
		  }
		  
		  // nothing was picked in the search window
		  if(tmp == null) return;
		    
		  tickerTxt.setText(tmp.trim());
		  foundTicker = (tmp != null && (tmp.trim()).length() > 0) ? tmp.trim() : ""; 
		  
		  if( !(segmentChoice.getSelectedItem().equalsIgnoreCase("CASH") ||
				  segmentChoice.getSelectedItem().equalsIgnoreCase("SPOT") || 
				  segmentChoice.getSelectedItem().equalsIgnoreCase("COM"))) {

			  fillOptionExpiryMonths(exchangeChoice.getSelectedItem().trim(), segmentChoice.getSelectedItem().trim(), tickerTxt.getText().trim());
		  }
		  if(tmp.indexOf(",") == -1) {

			  if(( segmentChoice.getSelectedItem().equalsIgnoreCase("OPTION") || 
					   segmentChoice.getSelectedItem().equalsIgnoreCase("OPTCUR")) && (MPApplet.ParametersInfo.loadMasters || strikePriceURL != null)){
			        tabPressedOnTicker();
			  }
		  }
		  else if(segmentChoice.getSelectedItem().equalsIgnoreCase("OPTION") || 
				  segmentChoice.getSelectedItem().equalsIgnoreCase("OPTCUR"))
				  removeAllDerivativeEntries();
          
		  tickerValidated = true;
		  
          if(segmentChoice.getSelectedItem().equalsIgnoreCase("CASH") || segmentChoice.getSelectedItem().equalsIgnoreCase("COM")){
        	  
          	 accept();
          }
	}
    
	/**
	 * Validates the form and builds selectedTicker, then disposes the dialog. A modeless dialog
	 * passes the result to gTI, or just refocuses when gTI is null.
	 */
	private void accept() {

        String expDate, selectedTickerList;
        new String("-Mon");
        String exchg = "";
        
        if (tickerTxt.getText().trim().equalsIgnoreCase("")){
            showStatus.setMessage("Ticker cannot be blank");
            return;    
        }

        selectedTicker = tickerTxt.getText().trim();
        exchg = (exchangeChoice.getSelectedItem());

        if(segmentChoice.getSelectedItem().equalsIgnoreCase("FUTURE") || 
        		                        segmentChoice.getSelectedItem().equalsIgnoreCase("FUTCOM") ||
        		                        segmentChoice.getSelectedItem().equalsIgnoreCase("FUTCUR") ||
        		                        segmentChoice.getSelectedItem().equalsIgnoreCase("FUTIRT") ||
        		                        segmentChoice.getSelectedItem().equalsIgnoreCase("FUTIRD")) {
            if(!isContractSelected) {
                showStatus.setMessage("Contract is not selected...");
                return;
            }

            if(newDerivativeFeed)
                expDate = getExpiryMonth();
            else
                expDate = getExpiryMonth();
            
            if (expDate == null || expDate.equalsIgnoreCase("")) {
                showStatus.setMessage("Invalid Expiry Date");
                return;    
            }
            
            selectedTickerList = "";
            StringTokenizer st = new StringTokenizer(selectedTicker, ",");
            while(st.hasMoreTokens()) {
                selectedTicker = st.nextToken().trim();
                
                // "ALL" expiries for commodity exchanges ask the server how many expiries exist.
                // Each one becomes "SYM~F:n-MON". For example, a reply with three "~"-separated
                // parts gives SYM~F:1-MON,SYM~F:2-MON,SYM~F:3-MON,.
                if(expDate.trim().equalsIgnoreCase("ALL")) {
    
                	if( (exchg.equalsIgnoreCase("MCX")) || (exchg.equalsIgnoreCase("NCDEX"))||
         		    (exchg.equalsIgnoreCase("NMCE")) || exchg.equalsIgnoreCase("ACE")) {
    		            try{
    		            	DataURL dataURL = new DataURL(mpApplet.receiveParams.getExpiryDateURL.trim() + "?" + "symbol="+ 
    		     	                                               URLEncoder.encode(selectedTicker, "UTF-8") + "&Exchange="+exchg, null);
    		            
    		            	if (dataURL.executeURL() ) {
    		            		
     		           	 	String dataString = dataURL.GetValues();
     		           	 	String expStr = "";
                            StringTokenizer stToken = new StringTokenizer(dataString.trim(),"~");
                            int i = 1;
    		           	 	while(stToken.hasMoreTokens()) {
    		           	 		stToken.nextToken();
    		           	 		expStr += selectedTicker + "~F:"+i + "-MON"+","; 
    		           	 		i++;
    		           	 	}
    		           	 	selectedTickerList += expStr;
    		            	}
    		            	else {
    		            		return;
    		            	}
    		            }catch(Exception e){
    		                e.getLocalizedMessage();
    		                return;
    		            }
    		            
                	} else {
                		
	                        // For other exchanges, every listed expiry except "ALL" becomes a
	                        // contract. A list holding only "ALL" is rejected.
	                        int noOfContract = dayChoice.getItemCount();
	                        
					        for(int i=0 ; i < noOfContract; i++) {
					        	String mon = dayChoice.getItem(i);
					        	if(!mon.equalsIgnoreCase("ALL")) { 
					        		selectedTickerList += selectedTicker + "~F:" + mon + ",";
					        	} else if(noOfContract == 1){
					        		   showStatus.setMessage("Invalid Expiry Date");
					        		   return;
					        	}
					        }
					        continue;
                	}
                } else {
                	selectedTicker = selectedTicker + "~F:" + expDate;
                	selectedTickerList += selectedTicker + ",";
                }
            }
            // Drops the trailing comma from the joined list.
            if(selectedTickerList != null && ( selectedTickerList.trim()).length() > 1) 
            	selectedTicker = selectedTickerList.substring(0, selectedTickerList.length() - 1);
            
        } else if (segmentChoice.getSelectedItem().equalsIgnoreCase("OPTION") || 
        		                       segmentChoice.getSelectedItem().equalsIgnoreCase("OPTCUR") || 
        		                       segmentChoice.getSelectedItem().equalsIgnoreCase("OPTIRD") || 
        		                       segmentChoice.getSelectedItem().equalsIgnoreCase("OPTIRT")) {
            
        	if(!isContractSelected) {
                showStatus.setMessage("Contract is not selected...");
                return;
            }

            if(newDerivativeFeed)
                expDate = getExpiryMonth();
            else
                expDate = getExpiryMonth();
            
            if (expDate == null || expDate.equalsIgnoreCase("")) {
                showStatus.setMessage("Invalid Expiry Date");
                return;    
            }

            if ((foLoaded) && (strikePriceChoice.getItemCount() > 0) 
            		                      && (strikePriceChoice.getSelectedItem().toString().trim().equalsIgnoreCase(""))) {
                showStatus.setMessage("Strike Price cannot be blank");
                return;
            }

            if( (!foLoaded && strikePriceURL == null && strikePriceTxt.getText().trim().equalsIgnoreCase(""))) {
                showStatus.setMessage("Strike Price cannot be blank");
                return;
            }
            
            // A ticker that already contains "~" is taken as a full contract string and passed
            // through unchanged.
            if(tickerTxt.getText().indexOf("~") == -1 ) {
            	if(((foLoaded || strikePriceURL != null) && opTypeChoice.getItemCount() > 0) && ( multipleStrikePrice.getState() || strikePriceChoice.getItemCount() > 0 )){
                             if( ! multipleStrikePrice.getState() && ! expDate.trim().equalsIgnoreCase("ALL") && ! opTypeChoice.getSelectedItem().trim().equalsIgnoreCase("ALL") 
                        		          && ! strikePriceChoice.getSelectedItem().toString().trim().equalsIgnoreCase("ALL")) {
                                   if((multipleStrikePrice.getState() && (multipleStrikePriceList.getSelectedItems().length <= 1 
                                     && multipleStrikePriceList.getSelectedItem().equalsIgnoreCase("No Data Found")))
                                        ||   strikePriceChoice != null 
                                        &&  strikePriceChoice.getSelectedItem().toString().equalsIgnoreCase("No Data Found")) {
                                          selectedTicker =  "";
                                   } else 
                                         selectedTicker = tickerTxt.getText().trim()+"~O:"+expDate+":"+opTypeChoice.getSelectedItem().trim()+":"
                                 	                                             +strikePriceChoice.getSelectedItem().toString().trim();
                            } else
                      
                                 selectedTicker = selectAllList(selectedTicker);
                } else
                         selectedTicker = (tickerTxt.getText().trim()+"~O:"+expDate+":"+opTypeChoice.getSelectedItem().trim()+":"
                    		                            +strikePriceTxt.getText().trim());

            } else
            	    selectedTicker = tickerTxt.getText().trim();
            
        }
        
        if(MPApplet.ParametersInfo.onlyUpperCaseTickers) selectedTicker = selectedTicker.toUpperCase();
   
        // A purely numeric ticker is treated as a scrip code and resolved to a scrip ID.
        // Non-numeric tickers throw in parseInt, and the empty catch lets them through unchanged.
        try{
         	Integer.parseInt(selectedTicker);
         	selectedTicker = mpApplet.getScripID(exchange, selectedTicker);
         	
         	if(selectedTicker == null) {
         		showStatus.setMessage("ScripCode is not Correct, It can not be added in Market Watch.");
         		scripFound = false;
       	        return;
         	}
        }catch(Exception e){
        }
            
        dispose();  
        
        if( !isModal()) {
            if(gTI == null) {
                mpApplet.windowManager.requestFocusOnLastSelectedObject();
                return;
            }

            exchange = (exchangeChoice.getSelectedItem());
            gTI.insertNewTicker(rowNo, exchange, selectedTicker);
            return;
        }
        
        mpApplet.windowManager.requestFocusOnLastSelectedObject();
    }
    
    private void cancel() {
    
        selectedTicker = null;
        dispose();  
        
        if(listWin != null && listWin.isShowing()) 
           listWin.dispose();
        
        if(gTI != null)
           gTI.cancelOperation();
        
        mpApplet.windowManager.requestFocusOnLastSelectedObject();
    }
    
    private void templates() {
    
        TemplatesBox tB = new TemplatesBox(mpApplet);
        templateName = tB.templateName;
    }

    public void actionPerformed(ActionEvent aEvent) {

    	if(mpApplet != null) mpApplet.windowManager.resetTimer();
    	
        String segment = segmentChoice.getSelectedItem();
        
        if(aEvent.getActionCommand().equalsIgnoreCase("Find")) {
    	    help(false);
            multipleStrikePrice.setState(false);
            
            if(segmentChoice.getSelectedItem().equalsIgnoreCase("OPTION")||
            		segmentChoice.getSelectedItem().equalsIgnoreCase("OPTCUR"))
              fillStrikePricesInList();

        	if(!isMultipleTickerSelected) {
		      if( !(segment.equalsIgnoreCase("SPOT") || segment.equalsIgnoreCase("COM")
		        		                               || segment.equalsIgnoreCase("CASH")) )
		    	  fillOptionExpiryMonths(exchange, segment, (tickerTxt.getText()).toUpperCase());
        	} else {
        	  if( (segment.equalsIgnoreCase("FUTURE") || segment.equalsIgnoreCase("FUTCOM") ||
	                         segment.equalsIgnoreCase("FUTCUR"))) {
    	          String exchange = exchangeChoice.getSelectedItem();
		          fillOptionExpiryMonths(exchange, segment, (tickerTxt.getText()).toUpperCase());
        	  }
        	}
    	}
    	else if(aEvent.getActionCommand().equalsIgnoreCase("Ok")) {
    		
    		// When pre-validation is on, an unvalidated ticker opens a search first instead of
    		// being accepted.
    		if( mpApplet.preValidateTicker() && !tickerValidated) {
                help(true);
                multipleStrikePrice.setState(false);
                
                if(segmentChoice.getSelectedItem().equalsIgnoreCase("OPTION") ||
                		segmentChoice.getSelectedItem().equalsIgnoreCase("OPTCUR"))
                                    fillStrikePricesInList();
    		}  
    		else
    			accept();	

            // listWin exists only while multiple strike is on, so the dispose here is guarded by
            // that state.
            if(multipleStrikePrice.getState()) listWin.dispose();
    	} 
        else if(aEvent.getActionCommand().equalsIgnoreCase("Cancel")) { 
    	 	cancel();
		} 
        else if(aEvent.getActionCommand().equalsIgnoreCase("Templates")) {
  	    	templates();
        }
    }

    public String getSelectedTicker() {
    	return selectedTicker;
    }
    
    /**
     * The trading form returns "TICKER^O^type^strike^expiry^category^lot". The strike comes from
     * the choice when one is used, otherwise from the text field. It returns null when nothing is
     * selected.
     */
    public String getSelectedTicker(boolean trading) {
                    
           if( selectedTicker == null || selectedTicker.equals("")) return null;
            
           if( !trading) return selectedTicker;

           // The category is the option segment, OPTION told apart as index or stock option as the
           // order form does it. The lot is the second field of the market lot service's reply
           // "$success^lot" for the selected contract, and stays null when the service has none.
           categoryIndexStock = "OPTION".equalsIgnoreCase(segmentChoice.getSelectedItem()) ?
           		(mpApplet.receiveParams.isIndexContract(tickerTxt.getText().trim()) ? "OPTIDX" : "OPTSTK") : segmentChoice.getSelectedItem();
           lotSize = null;
           try {
        	   DataURL dataURL = new DataURL(mpApplet.receiveParams.getMarketLotURL.trim() + "?Security=" + URLEncoder.encode(selectedTicker, "UTF-8")
        			                         + "&Exchange=" + URLEncoder.encode(exchangeChoice.getSelectedItem(), "UTF-8"), null);
        	   StringTokenizer st = new StringTokenizer(dataURL.executeURL() ? dataURL.GetValues().trim() : "", "^");
        	   if(st.countTokens() > 1) { st.nextToken(); lotSize = st.nextToken(); }
           } catch(Exception e) {}

           if( foLoaded || strikePriceURL != null) return (tickerTxt.getText().toUpperCase())+"^O^"+ 
           		                         opTypeChoice.getSelectedItem() +"^"+strikePriceChoice.getSelectedItem()+
           		                         "^"+dayChoice.getSelectedItem()+"^"+categoryIndexStock+"^"+lotSize;
           
           return (tickerTxt.getText().toUpperCase())+"^O^"+opTypeChoice.getSelectedItem()+
                "^"+strikePriceTxt.getText()+"^"+dayChoice.getSelectedItem()+"^"+categoryIndexStock+"^"+lotSize;
    }
    
    public void setSelectedTicker(String ticker) {
    	selectedTicker = ticker;
    }


	public void keyTyped(KeyEvent kE) {	}
	public void keyReleased(KeyEvent kE) {}
    
	/**
	 * Completes the ticker when Tab is pressed. With F&O masters loaded it fills the contract
	 * fields. With a strike URL it loads strikes. Otherwise it auto-completes from cash keys. It
	 * returns true only when the text was completed, and the caller then moves focus to OK.
	 */
	protected boolean tabPressedOnTicker() {

	      Iterator iterator = null;

          if(foLoaded && (segmentChoice.getSelectedItem().equalsIgnoreCase("FUTURE") ||
                          segmentChoice.getSelectedItem().equalsIgnoreCase("FUTCOM") ||
                          segmentChoice.getSelectedItem().equalsIgnoreCase("OPTION"))) {
        	       fillContracts();
        	       return false;
		  }
          
          if( strikePriceURL != null && (segmentChoice.getSelectedItem().equalsIgnoreCase("OPTION")
                                                                 ||segmentChoice.getSelectedItem().equalsIgnoreCase("OPTCUR"))) {
        	        fillStrikePrices();
        	        return false;
          }
          
	      if(exchgLoaded) {
	          selectedTicker = (tickerTxt.getText()).toUpperCase().trim();
	          iterator = mpApplet.feedProcessor.findCashUMCKeysGTE(exchange, selectedTicker);
			  
			  if(iterator.hasNext()){
			      String value = (String) iterator.next();
			      
			      if(value != null && selectedTicker.length() != 0) {
				     
				      // The first cash key at or after the text is used only when it starts with
				      // the typed prefix. Otherwise focus goes to Find.
				      if(value.toLowerCase().startsWith(selectedTicker.toLowerCase())) {
				       	  tickerTxt.setText(value);
				          tickerTxt.selectAll();
				          return true;
				      }
			      }
				  helpBtn.requestFocus();
			  }
		   }
		  
	       return false;   
	}
	
	/**
	 * Reloads dayChoice with the sorted expiries for exchange, segment and symbol. Futures get a
	 * trailing "ALL". When no expiry map is returned, the choice falls back to just "ALL" and is
	 * disabled.
	 */
	public void fillOptionExpiryMonths(String exchange, String segment, String symbol) {

    	  if(exchange == null || segment == null) { return; }
    	  
    	  try {
    		  
    		  if(dayChoice != null)
    		     dayChoice.removeAll();
    		  
              // NSE derivatives are looked up under "FONSE". The segment is narrowed to index or
              // stock futures or options from the search mode. Any segment that is not FUTURE
              // becomes an option type.
              if(exchange.equalsIgnoreCase("NSE")) {
 	    	      exchange = "FONSE";
 	    	      String searchType = searchModeChoice.getSelectedItem();
 	    	      
       	          segment = segment.equalsIgnoreCase("FUTURE") ? 
       	        		        ( searchType.equalsIgnoreCase("Indices") ? "FUTIDX" : "FUTSTK" ) :  
       	        		        ( searchType.equalsIgnoreCase("Indices") ? "OPTIDX" : "OPTSTK" );
              }

              // In Indices mode the symbol is replaced by its mapped ticker, or by null when the
              // name has no mapping.
              symbol =   searchModeChoice.getSelectedItem().equalsIgnoreCase("Indices") ? mapTickerToIndex(symbol) : symbol;
    		  Map<String, String> expiryMap = mpApplet.getExpiryMap(exchange, segment, symbol);
    		
    		  if(expiryMap != null) {

	    		  java.util.List optionFutureExpiryList = DateString.sort(expiryMap.keySet());
	    		  
	    		  if(optionFutureExpiryList.size() > 0) {
	    		      
	    			  Iterator itr = optionFutureExpiryList.iterator();
		    		  String key = null;
                      
		    		  while(itr.hasNext()) {
		    			 key = ((DateString)itr.next()).getDateString();
		    			  // Expiry entries whose text is "NULL" in any case are dropped.
		    			  if(key != null && !(key.trim().toUpperCase()).equalsIgnoreCase("NULL"))
		    	               dayChoice.addItem(key);
		    		  }
		    		  
	    			  if(segment.startsWith("F")) dayChoice.addItem("ALL");
	    		  } else if( segment.startsWith("F"))
		    		     dayChoice.addItem("ALL");
	    		  
	    		  dayChoice.setEnabled(true);
	    		  
    		  } else	
    			   setByDefaultExpiry(exchange, segment);
    		  
    	  }catch(Exception e){
    	      e.printStackTrace();
    	  }
       
	}

    /**
     * Loads strikes for the typed security, expiry and option type into the single choice or the
     * multi-select list. Results are cached in MPApplet.optionStrikePrice under
     * security+expiry+type. Nothing happens without strikePriceURL.
     */
    protected void fillStrikePrices() {
    	
         String[] strikes = null;
         String tmp;
         String expDate = (newDerivativeFeed || monthChoice == null) ? getExpiryMonth() : getDate();
        
         // The server is asked for the nearest month when "All" expiries are selected, so the
         // strike list shown comes from "1-Mon".
         if(expDate != null && expDate.trim().equalsIgnoreCase("All")) expDate = "1-Mon";
         if(strikePriceURL == null) return;
      
         if(tickerTxt.getText().toUpperCase().trim().length() <= 0 ) {
            strikePriceChoice.removeAll();
            return;
         }

         String  security = tickerTxt.getText().toUpperCase().trim();
         
         // An index display name is swapped for its ticker before building the cache key and URL.
         if(mpApplet.receiveParams.IndicesNameToTicker != null &&
                 (tmp = (String)mpApplet.receiveParams.IndicesNameToTicker.get(security)) != null) {
             security = tmp;
         }
         
         String keyforStrikePrice = security + expDate + opTypeChoice.getSelectedItem();

         if(MPApplet.optionStrikePrice == null || !MPApplet.optionStrikePrice.containsKey(keyforStrikePrice)) {
        	  try {
  	             String url = strikePriceURL+"?userID="+mpApplet.receiveParams.userName
                                   +"&Security="+ URLEncoder.encode(security, "UTF-8")
                                   +"&Month="+ URLEncoder.encode(expDate, "UTF-8")
                                   +"&Type="+URLEncoder.encode(opTypeChoice.getSelectedItem(), "UTF-8");

                   if(exchangeChoice.isVisible())
                       url += ( "&Exchange=" + (exchangeChoice.getSelectedItem()).trim());
                   else
   	        	       url += "&Exchange="+exchange;

                   // A null reply leaves only "ALL" and skips caching. Replies whose first line is
                   // "No Data Found" are shown but not cached, so they are asked for again next
                   // time.
                   if((strikes = SelectRowURL.readLinesFromUrl(url, 250, mpApplet)) == null) {
                            	strikePriceChoice.removeAll();
                            	strikePriceChoice.addItem("ALL");
                            	return;
                   }
           
                   if(strikes != null && strikes[0] != null && !(strikes[0].equalsIgnoreCase("No Data Found"))) {
                   	   MPApplet.optionStrikePrice.put(keyforStrikePrice, strikes);
                   }
              } catch(Exception e){
                    return;
              }
         } else strikes = MPApplet.optionStrikePrice.get(keyforStrikePrice);
        
         if(multipleStrikePrice.getState()) {

            multipleStrikePriceList.removeAll();
            // The loop stops at the first null entry, because the returned array may be padded
            // with nulls.
            for (int i=0; i< strikes.length && strikes[i] != null; i++) {
                if(strikes[i] != null && (strikes[i].trim()).length() > 0)
                                        multipleStrikePriceList.addItem(strikes[i].trim());
            }

         } else {

            strikePriceChoice.removeAll();
            for (int i=0; i< strikes.length && strikes[i] != null; i++) {
               if(strikes[i] != null && (strikes[i].trim()).length() > 0)
                                       strikePriceChoice.addItem(strikes[i].trim());
            }
         }
         
         // "ALL" is appended last in single mode only. selectAllList relies on that position when
         // it subtracts one from the item count.
         if( strikes[0] != null && !strikes[0].equalsIgnoreCase("No Data Found") && !multipleStrikePrice.getState()) {
        	 tickerValidated = true;
             strikePriceChoice.addItem("ALL");
         }
    }
    
    /**
     * Fills the expiry, option-type and strike choices from the derivative keys at or after the
     * typed ticker. It only keeps keys of the first matching underlying and stops at the first key
     * that no longer matches. Each key is "xxxxUNDERLYING/F:expiry" or
     * "xxxxUNDERLYING/O:expiry:type:strike", and the first four characters are dropped.
     */
    private void fillContracts() {
  	    
    	   String firstUMC = null, sID = null, fo = null, expDate = null, expDateTotal = null,
    			  optTypeTotal = null, stkPriceTotal = null;
    	   Iterator iterator = null;

    	   if(!foLoaded) return;
    	   
    	   mapForContract = new HashMap();
    	   mapForExpiry = new HashMap();
    	   mapForOptionType = new HashMap();
    	   selectedTicker = (tickerTxt.getText()).toUpperCase().trim();
        	
    	   if( segmentChoice.getSelectedItem().equalsIgnoreCase("FUTURE") ||
    			   segmentChoice.getSelectedItem().equalsIgnoreCase("FUTCOM") ||
    			   segmentChoice.getSelectedItem().equalsIgnoreCase("FUTCUR") ||
    			   segmentChoice.getSelectedItem().equalsIgnoreCase("OPTION")||
    			   segmentChoice.getSelectedItem().equalsIgnoreCase("OPTCUR")) {
    		   
    	        if(segmentChoice.getSelectedItem().equalsIgnoreCase("FUTURE") ||
    	        		segmentChoice.getSelectedItem().equalsIgnoreCase("FUTCOM") ||
    	        		segmentChoice.getSelectedItem().equalsIgnoreCase("FUTCUR"))
    	        	showContractFields(true, true);
    	        else
    	        	showContractFields(true,false);
    	        
    	        dayChoice.removeAll();
    	        opTypeChoice.removeAll();
    	        strikePriceChoice.removeAll();
    	        
    	        iterator = mpApplet.feedProcessor.findDerivativesUMCKeysGTE(exchange,selectedTicker);

    	        while(iterator.hasNext()){
	    			
	    		    String UMC = (String) iterator.next();
	    		    if(UMC == null) continue;
	    		    
	    		    StringTokenizer st = new StringTokenizer(UMC,"/");
	    		    UMC = st.nextToken();
	    		    // The first four characters of the key are skipped before the prefix
	    		    // comparison. A key shorter than four characters throws here.
	    		    UMC = UMC.substring(4);
	    			      
	    			if(UMC.toLowerCase().startsWith(selectedTicker.toLowerCase())) {

	    				if(firstUMC == null) firstUMC = UMC;
	    				else 
	    	                 if((!firstUMC.equalsIgnoreCase(UMC))){
	    	                    // Keys that share the typed prefix but belong to a different
	    	                    // underlying are skipped. For example, typing "INF" keeps INFY
	    	                    // contracts and skips later INFRA contracts.
	    	                    continue;
	    	                 }
	    				
	    				sID = st.nextToken();
	                    mapForContract.put(UMC, sID);

	                    
	                    StringTokenizer sIDToken = new StringTokenizer(sID,":");
	                    fo = sIDToken.nextToken();
	                    expDate = sIDToken.nextToken();
	                    
	                    // expDateTotal collects seen expiries joined with "^" to suppress
	                    // duplicates in dayChoice. The check is a substring test, so an expiry
	                    // contained in a longer one already added is also treated as seen.
	                    if(expDateTotal == null) {
	 	    	                 expDateTotal = expDate+"^";
	 	    	                 dayChoice.addItem(expDate);
	                    } else {
	    	                 if(expDateTotal.indexOf(expDate) == -1) dayChoice.addItem(expDate);
	    	                 expDateTotal += expDate+"^";
	                    }
	                    
	                    // Expiry dates are collected for both futures and options. Option type and
	                    // strike are read only for "O" keys while an option segment is selected,
	                    // because future keys have no further tokens.
	                    if(!fo.equalsIgnoreCase("O") || 
	                      ! (segmentChoice.getSelectedItem().equalsIgnoreCase("OPTION") ||
	                    		segmentChoice.getSelectedItem().equalsIgnoreCase("OPTCUR") )) continue;
	                    
	                    showContractFields(true,false);
	                    String optType = sIDToken.nextToken();
	                    
	                    if(optTypeTotal == null) {
	    	                  optTypeTotal = optType+"^";
	    	                  opTypeChoice.addItem(optType);
	                    } else {
	                          if(optTypeTotal.indexOf(optType) == -1) opTypeChoice.addItem(optType);
	                          optTypeTotal += optType+"^";
	                    }
	                    
	                    String stkPrice = sIDToken.nextToken();
	                    
	                    if(stkPriceTotal == null) {
	    	                 stkPriceTotal = stkPrice+"^";
	    	                 strikePriceChoice.addItem(stkPrice);
	                    } else {
	                    	 if(("^" + stkPriceTotal).indexOf("^" + stkPrice + "^") == -1) strikePriceChoice.addItem(stkPrice);
	                    	 stkPriceTotal += stkPrice+"^";
	                    }
	                    
	                    // mapForExpiry maps "UMC/O:expiry" to the "^"-joined option types seen for
	                    // it. mapForOptionType maps "UMC/O:expiry:type" to the "^"-joined strikes.
	                    // The tab handlers read these back.
	                    String tmpOpt = (String )mapForExpiry.get(UMC+"/"+fo+":"+expDate );
	                    
	                    if(tmpOpt == null)
	                       mapForExpiry.put(UMC+"/"+fo+":"+expDate, optType);
	                    else {
	                    	if(tmpOpt.indexOf(optType) == -1)
	                            mapForExpiry.put(UMC+"/"+fo+":"+expDate, tmpOpt+"^"+optType);
	                    }
	                    
	                    String tmpStk = (String )mapForOptionType.get(UMC+"/"+fo+":"+expDate+":"+optType );
	                    
	                    if(tmpStk == null)
	                      	mapForOptionType.put(UMC+"/"+fo+":"+expDate+":"+optType, stkPrice);
	                    else {
	                        if(tmpStk.indexOf(stkPrice) == -1)
	                          	mapForOptionType.put(UMC+"/"+fo+":"+expDate+":"+optType, tmpStk+"^"+stkPrice);
	                    }
	    			} else {
	    				
	    				    // If the very first key does not match, nothing was found, so the
	    				    // derivative choices are cleared and focus moves to Find. Since keys
	    				    // are scanned in ascending order, any later non-match also ends the
	    				    // scan.
	    				    if(firstUMC == null) {
	    				    	removeAllDerivativeEntries();
	    				        helpBtn.requestFocus();
	    				    }
	    				    break;
	    			}
    	        }
    	        
    	        // When nothing matched, firstUMC is still null, so this sets the ticker field to
    	        // null.
    	        tickerTxt.setText(firstUMC);
    	        tickerTxt.selectAll();
    	        return;
           }
    }
    
    private void tabPressedOnExpiryDate() {

        if( segmentChoice.getSelectedItem().equalsIgnoreCase("OPTION") ||
        		segmentChoice.getSelectedItem().equalsIgnoreCase("OPTCUR")) {
           
           // This lookup uses the same "/O:" key shape that fillContracts stores.
           String expDates = (String )mapForExpiry.get((tickerTxt.getText()).toUpperCase().trim()
                                                  +"/O:"+dayChoice.getSelectedItem());
           
           if( expDates != null) {
        	  opTypeChoice.removeAll();
              StringTokenizer stk= new StringTokenizer(expDates, "^");
              
              while(stk.hasMoreTokens()) opTypeChoice.addItem(stk.nextToken());
              tabPressedOnOptionType();
              opTypeChoice.requestFocus();
              return;
           } else {
        	   opTypeChoice.removeAll();
               strikePriceChoice.removeAll();
               dayChoice.requestFocus();
           }
        }
    }
  
    private void tabPressedOnOptionType() {
        
    	if( segmentChoice.getSelectedItem().equalsIgnoreCase("OPTION")) {
            
    		// The key shape matches fillContracts: "UMC/O:expiry:type". Strikes are stored
    		// "^"-joined and split back here.
    		String stkPrices = (String )mapForOptionType.get((tickerTxt.getText()).toUpperCase().trim()
                                                         +"/O:"+dayChoice.getSelectedItem()+":"
                                                         +opTypeChoice.getSelectedItem());
    		
    		if( stkPrices != null) {

                strikePriceChoice.removeAll();
                StringParser parser = new StringParser();
                String[] valueArray = parser.parseString(stkPrices,"^");
                
    			for(int i =0 ; i<valueArray.length; i++) {
                   if(valueArray[i] != null && (valueArray[i].trim()).length() > 0) 
                     strikePriceChoice.addItem(valueArray[i]);
    			}
                strikePriceChoice.requestFocus();
                return;
    		} else {
    			strikePriceChoice.removeAll();
    			opTypeChoice.requestFocus();
    		}
    	}
    }
    
    private void removeAllDerivativeEntries() {
    	
		dayChoice.removeAll();
		strikePriceChoice.removeAll();
		opTypeChoice.removeAll();
   }
    
    public void keyPressed(KeyEvent kE) {
    	
    	if(mpApplet != null) mpApplet.windowManager.resetTimer();

        if(kE.getKeyCode() == KeyEvent.VK_TAB ) {
        	
            if(MPApplet.ParametersInfo.loadMasters == true) {

            	if(kE.getSource() == tickerTxt) {
    			  if(tabPressedOnTicker()) {
        	          okBtn.requestFocus();
                      kE.consume();
    			  }
            	}
            	else if(kE.getSource() == dayChoice) {
                      
            	      tabPressedOnExpiryDate();
                	  kE.consume();
                }
            	else if(kE.getSource() == opTypeChoice) {
                      
                	  tabPressedOnOptionType();
                	  kE.consume();
                }
            }
            else if(kE.getSource() == multipleStrikePrice && multipleStrikePrice.getState()){
                    multipleStrikePriceList.requestFocus();
                    kE.consume();
            } else 
                      if(kE.getSource() == multipleStrikePriceList && multipleStrikePrice.getState()){
                          multipleStrikePrice.setState(false);
                          if( segmentChoice.getSelectedItem().equalsIgnoreCase("OPTION") ||
                        		  segmentChoice.getSelectedItem().equalsIgnoreCase("OPTCUR"))
                                              fillStrikePricesInList();
                          
                          exchangeChoice.requestFocus();
                      } else
                    	  if(strikePriceURL != null  && kE.getSource() == tickerTxt){
                             if(tabPressedOnTicker()) {
 	    	                     okBtn.requestFocus();
 	                             kE.consume();
                             }
                    	  }
            return;
        	
        } else if ( kE.getSource() == helpBtn && kE.getKeyCode() != KeyEvent.VK_ESCAPE &&
    		 kE.getKeyCode() == KeyEvent.VK_ENTER) {
    		help(false);
            multipleStrikePrice.setState(false);
            
            if(segmentChoice.getSelectedItem().equalsIgnoreCase("OPTION") ||
            		segmentChoice.getSelectedItem().equalsIgnoreCase("OPTCUR"))
                fillStrikePricesInList();
         }
    	 else if (kE.getKeyCode() == KeyEvent.VK_ENTER) {
             
    		 if( mpApplet.preValidateTicker() && !tickerValidated) {
                 help(true);
                 multipleStrikePrice.setState(false);
                 
                 if(segmentChoice.getSelectedItem().equalsIgnoreCase("OPTION") ||
                		 segmentChoice.getSelectedItem().equalsIgnoreCase("OPTCUR"))
                                     fillStrikePricesInList();
             } else
            	 accept();	

             if(multipleStrikePrice.getState()) listWin.dispose();
    	 }
    	 else if (kE.getKeyCode() == KeyEvent.VK_ESCAPE || 
    			  (kE.getSource() == cancelBtn && kE.getKeyCode() == KeyEvent.VK_ENTER)) {
    		  cancel();
    	 }
    	 else
    		 super.keyPressed(kE);
    	
    	 showStatus.setMessage("");
    }

    /**
     * Hides all contract fields and rebuilds the segment list from the exchange and the feature
     * flags. Commodity exchanges default to FUTCOM and CDNSE to FUTCUR.
     */
    protected void resetTypes(String exchange) {
	        
        dayChoice.setVisible(false);
        dateLbl.setVisible(false);
        opTypeChoice.setVisible(false);
        opTypeLbl.setVisible(false);
      
        strikePriceLbl.setVisible(false);
        
        multipleStrikePrice.setVisible(false);
        
        if(foLoaded) {
            strikePriceChoice.setVisible(false);
	        if(strikePriceTxt != null) strikePriceTxt.setVisible(false);
        }
        else {
             strikePriceTxt.setVisible(false);
	         if(strikePriceChoice != null) strikePriceChoice.setVisible(false);
	    }

	    segmentChoice.removeAll();

	    if( MPApplet.ParametersInfo.CASH && !exchange.equalsIgnoreCase("NCDEX")&& !exchange.equalsIgnoreCase("NMCE")
	    		                     && !exchange.equalsIgnoreCase("MCX") && !exchange.equalsIgnoreCase("CDNSE")
	    		                     && !exchange.equalsIgnoreCase("ACE") ) {
	    	  if( exchange != null && ((exchange.trim().equalsIgnoreCase("NSE") && isCashExists )|| exchange.trim().equalsIgnoreCase("BSE")))
	    	         segmentChoice.add("CASH");
	    }
        if( MPApplet.ParametersInfo.CASH && exchange.equalsIgnoreCase("CDNSE"))
     	   segmentChoice.add("SPOT");
	        
	    if(MPApplet.ParametersInfo.BSEDERIVATIVE) {
	    	if(MPApplet.ParametersInfo.FUTURES)
	    	 segmentChoice.add("FUTURE");

	         if(MPApplet.ParametersInfo.OPTIONS)
	        	 segmentChoice.add("OPTION");
	    } else {
	    	if( MPApplet.ParametersInfo.COM && MPApplet.ParametersInfo.FUTCOM && 
	    			( exchange.equalsIgnoreCase("NCDEX") || exchange.equalsIgnoreCase("NMCE") ||
	    			  exchange.equalsIgnoreCase("MCX") || exchange.equalsIgnoreCase("ACE"))) {
	    		segmentChoice.add("COM");
	    		segmentChoice.add("FUTCOM");

	    		segmentChoice.select("FUTCOM");
	    	} else {
	    		   if(MPApplet.ParametersInfo.FUTURES) {
		    		      if( !exchange.equalsIgnoreCase("BSE")
		    		      		&& !exchange.equalsIgnoreCase("CDNSE") && isFutureExists)
		    	             segmentChoice.add("FUTURE");
		    		      else {
		    	            	if(exchange.equalsIgnoreCase("CDNSE")){
		    		                    segmentChoice.add("FUTCUR");
		    		                    segmentChoice.add("OPTCUR");
		    		             	
		    		            }
		    		       }
	                    }
	    		   if(MPApplet.ParametersInfo.OPTIONS && !exchange.equalsIgnoreCase("BSE")
	    		      		&& !exchange.equalsIgnoreCase("CDNSE") && isFutureExists)
	    	             segmentChoice.add("OPTION");
	    	}
	    }
	    
	    if(exchange.equalsIgnoreCase("CDNSE"))
	        	segmentChoice.select("FUTCUR");
	}

	/**
	 * Keeps the floating strike list aligned under the strike field whenever the dialog repaints.
	 * The offsets, 78 and 145 pixels from the dialog origin, match those in
	 * fillStrikePricesInList.
	 */
	public void paint(Graphics g) {

  	      super.paint(g);

  	      if(listWin != null && listWin.isShowing()) {
  	    	  
            Point newLoc = getLocation();
            listWin.setLocation(newLoc.x+78, newLoc.y+145);
            listWin.setSize(115,40);
            listWin.setBackground(Color.white);
            listWin.setLayout(new BorderLayout());
            listWin.add(multipleStrikePriceList,BorderLayout.CENTER);
            listWin.toFront();
          
            if(multipleStrikePriceList.getSelectedItems().length <= 0)
               multipleStrikePriceList.select(0);
          }
          
	}

	protected void changeSegment(){
		  
		String segment = segmentChoice.getSelectedItem();
	    
		if(segment.equalsIgnoreCase("CASH") ||
	        segment.equalsIgnoreCase("COM") || segment.equalsIgnoreCase("SPOT")) {
			showContractFields(false, false);
		} else
	             if(segment.equalsIgnoreCase("FUTURE") ||
	            		 segment.equalsIgnoreCase("FUTCOM") ||
	                     segment.equalsIgnoreCase("FUTCUR")){
	                      showContractFields(true,true);
	             }
	             else if(segment.equalsIgnoreCase("OPTION") ||
	            		  segment.equalsIgnoreCase("OPTCUR")){
	                         showContractFields(true,false);
	             }
	}
	
	public boolean scripCodeValidation(String exchange, String scripCode) {
		return false;
	}
	
	public String getTickSizeFromMdb(String exchange, String scripCode){ return ""; }
	public String getWareHouseLocation(String exchange, String scripCode){ return ""; }
	
	public void fillExpiryDate(String security) {}

	public void setTable(String tableName) {}
	
	public void fillSecurityPanel() {}
	
	/**
	 * Expands "ALL" selections for expiry, option type or strike into a comma-terminated list of
	 * "ticker~O:expiry:type:strike" entries. Strikes for an "ALL" strike come from the server once
	 * per expiry and type, with a 500 passed to readLinesFromUrl. The result keeps its trailing
	 * comma.
	 */
	private String selectAllList(String ticker) {
		  
	       String[] strikes = null; 
		   String tickerList = "";
		   int spLength = 0;
		   String expDate = getExpiryMonth();
		   
		   if(expDate.trim().equalsIgnoreCase("ALL")){
	    	     for(int i=0 ; i <= dayChoice.getItemCount() - 1; i++) {
	    	    	  if(opTypeChoice.getSelectedItem().trim().equalsIgnoreCase("ALL")) {
			    	     // The "- 1" skips the last option type, which holds the trailing "ALL"
			    	     // entry added by changeOptionTypes. The same assumption applies to
			    	     // strikePriceChoice, where fillStrikePrices appends "ALL" last.
			    	     for(int j=0 ; j < opTypeChoice.getItemCount() - 1; j++) {
			    		     if(multipleStrikePrice.getState()) {
 	    	                     if((strikes = multipleStrikePriceList.getSelectedItems()) != null ) {
			    	                 for(int k = 0 ; k < strikes.length && strikes[k] != null; k++){
	    	                           if(!strikes[k].equalsIgnoreCase("No Data Found") && !strikes[k].equalsIgnoreCase("ALL"))
			    	                tickerList += ticker + "~O:"+dayChoice.getItem(i)+":"
 	    	                               +opTypeChoice.getItem(j)+":"+strikes[k].trim()+",";
			    	                 }
	    	                     }
	                         }
	                         else if(strikePriceChoice.getSelectedItem().toString().trim().equalsIgnoreCase("ALL")) {

	                                 String url = strikePriceURL+"?userID="+mpApplet.receiveParams.userName
                                          +"&Security="+ URLEncoder.encode(ticker)
                                          +"&Month="+ URLEncoder.encode(dayChoice.getItem(i))
                                          +"&Type="+URLEncoder.encode(opTypeChoice.getItem(j).trim());
	                                 
	                                 url += "&Exchange="+exchange;
	                                
	                                 try{
	                                      if((strikes = SelectRowURL.readLinesFromUrl(url, 500, mpApplet)) != null)
	                                          for(int k = 0 ; k < strikes.length && strikes[k] != null; k++){
		                                      if(!strikes[k].equalsIgnoreCase("No Data Found") && 
		                                    		            strikes[k].equalsIgnoreCase("ALL") != true)
			                                    tickerList += ticker + "~O:" +dayChoice.getItem(i)+":"
	    	                                               +opTypeChoice.getItem(j)+":"+strikes[k].trim()+",";
	                                      }
	                                 } catch(Exception e) {}
	                         } else {
	                        	 if(!dayChoice.getItem(i).trim().equalsIgnoreCase("ALL"))
                                    tickerList += ticker + "~O:"+dayChoice.getItem(i)+":"
 	                                   +opTypeChoice.getItem(j)+":"+strikePriceChoice.getSelectedItem().trim()+",";
	                         }
			         }
		    	  } else {
	                    if(multipleStrikePrice.getState()) {
	                    	if((strikes = multipleStrikePriceList.getSelectedItems()) != null)
		                        for(int k = 0 ; k < strikes.length && strikes[k] != null; k++) {
	                    	      if(strikes[k].equalsIgnoreCase("No Data Found") || strikes[k].equalsIgnoreCase("ALL"))
	                    		      continue;
	                    	      String expiry = dayChoice.getItem(i);
	                    	      if(!expiry.equalsIgnoreCase("ALL")) {
		    	                      // The chosen option type is used with each selected strike.
		    	                      tickerList += ticker + "~O:"+dayChoice.getItem(i)+":"
		                                    +opTypeChoice.getSelectedItem()+":"+strikes[k].trim()+",";
		                          }
		                        }
	                    }
	                    else if(strikePriceChoice.getSelectedItem().toString().trim().equalsIgnoreCase("ALL")){
	    	                String url = strikePriceURL+"?userID="+mpApplet.receiveParams.userName
                                   +"&Security="+ URLEncoder.encode(ticker)
                                   +"&Month="+ URLEncoder.encode(dayChoice.getItem(i))
                                   +"&Type="+URLEncoder.encode(opTypeChoice.getSelectedItem().trim());

	                        url += "&Exchange="+exchange;
	                       
	                        try{
	                             if((strikes = SelectRowURL.readLinesFromUrl(url, 500, mpApplet)) != null) {
	                                 for(int k = 0 ; k < strikes.length && strikes[k] != null; k++){
	                                     if(!strikes[k].equalsIgnoreCase("No Data Found") && 
	                                    		 strikes[k].equalsIgnoreCase("ALL") != true)
	    	    	     	                      tickerList += ticker + "~O:" +dayChoice.getItem(i)+":"
	    	    	                              +opTypeChoice.getSelectedItem()+":"+strikes[k].trim()+",";
	                                 }
	                             }
	                        } catch(Exception e){}
	                    }
	                    else {
	                        if(!dayChoice.getItem(i).equalsIgnoreCase("ALL") && !strikePriceChoice.getSelectedItem().toString()
	                               .trim().equalsIgnoreCase("No Data Found"))
	                    	     tickerList += ticker + "~O:"+dayChoice.getItem(i)+":"+opTypeChoice.getSelectedItem()+":"
	                                   +strikePriceChoice.getSelectedItem().toString().trim()+",";
	                    }
	    	    }//opTypeChoice  end
	    	    }//for loop i end
	    	     
			}
		    else {
		        if(opTypeChoice.getSelectedItem().trim().equalsIgnoreCase("ALL")) {
			       for(int j=0 ; j< opTypeChoice.getItemCount() - 1; j++) {
			    	  if(multipleStrikePrice.getState() || strikePriceChoice.getSelectedItem().toString().trim().equalsIgnoreCase("ALL")) {
		    		      // With multiple strikes, every selected list entry is used. Otherwise
		    		      // every strike except the trailing "ALL" is used. For example, with
		    		      // items 100, 110, "ALL", spLength is 2.
		    		      spLength = multipleStrikePrice.getState() ? multipleStrikePriceList.getSelectedItems().length : strikePriceChoice.getItemCount() - 1;  
		    	          if(multipleStrikePrice.getState()) strikes = multipleStrikePriceList.getSelectedItems();
			    	      for(int i=0 ; i< spLength; i++) {
			    		      if(multipleStrikePrice.getState())
		  	                     tickerList += ticker + "~O:"+expDate +":"+opTypeChoice.getItem(j).trim()
 	    	                              +":"+strikes[i].trim()+",";
			    		      else
		  	                     tickerList += ticker + "~O:"+expDate+":"+opTypeChoice.getItem(j).trim()+
		  	                	          ":"+strikePriceChoice.getItem(i).trim()+",";
			    	      }
		    	      } else {
			    	         tickerList += ticker + "~O:"+expDate +":"+opTypeChoice.getItem(j).trim()
		                             +":"+strikePriceChoice.getSelectedItem().toString().trim()+",";
		    	      }
			       } // j close
		        }
		        else {
		    	   if(multipleStrikePrice.getState() || strikePriceChoice.getSelectedItem().toString().trim().equalsIgnoreCase("ALL")){
		    		  spLength = multipleStrikePrice.getState() ? multipleStrikePriceList.getSelectedItems().length : strikePriceChoice.getItemCount() - 1;  
		    		  if(multipleStrikePrice.getState()) strikes = multipleStrikePriceList.getSelectedItems();
		    	      for(int i=0; i< spLength; i++) {
		    	    	  if(multipleStrikePrice.getState()) tickerList += ticker + "~O:"+expDate+":"+opTypeChoice.getSelectedItem().trim()
  	    	              +":"+strikes[i].trim()+",";
		    	    	  else
		                   tickerList += ticker + "~O:"+expDate+":"+opTypeChoice.getSelectedItem().trim()+
		    	    	      ":"+strikePriceChoice.getItem(i).trim()+",";
		    	      }
		    	   }
		    	} // opt type else closes
	    	} // else close
		   
    	   return tickerList.trim();
    	
	}
	
	/**
	 * Toggles between the single strike choice and a floating multi-select window, then reloads
	 * strikes into whichever one is shown.
	 */
	protected void fillStrikePricesInList() {
		      
		Frame parentFrame = null;
	    try {

                if(multipleStrikePrice.getState()) {
                           strikePriceChoice.setVisible(false);
                           multipleStrikePriceList.setVisible(true);
                           parentFrame = mpApplet.windowManager.menuFrame;
                           listWin = new Window(parentFrame == null ? new Frame() : parentFrame);
                           listWin.addWindowListener(new WindowEventAdapter(this, mpApplet));
                           Point newLoc = getLocation();
                           listWin.setLocation(newLoc.x+78, newLoc.y+145);
                           listWin.setSize(115,40);
                           listWin.setBackground(Color.white);
                           listWin.setLayout(new BorderLayout());
                           listWin.add(multipleStrikePriceList,BorderLayout.CENTER);
                           listWin.setVisible(true);
                           listWin.requestFocus();
                } else {
                           multipleStrikePriceList.removeAll();
                           // When multiple strike is off and no list window was opened, listWin is
                           // null. The exception is swallowed and strikes are still refilled.
                           listWin.setVisible(false);
                           listWin = null;
                           multipleStrikePriceList.setVisible(false);
                           strikePriceChoice.setVisible(true);
                }
	     } catch(Exception e) {}

	     fillStrikePrices();
	}
	
	public void focusGained(FocusEvent fe) {
		
		if(multipleStrikePrice.isFocusOwner() && multipleStrikePrice.getState())
		   repaint();
		
	}
	
	public void focusLost(FocusEvent fe) {}
	
	public void mousePressed(MouseEvent mE) { }	
	public void mouseReleased(MouseEvent mE) { }	
	public void mouseEntered(MouseEvent mE) { }	
	public void mouseExited(MouseEvent mE) { }	
	
	public void mouseClicked(MouseEvent mE) {
		
		if( mE.getSource() == multipleStrikePrice) {
		        if(  multipleStrikePrice.getState() && multipleStrikePriceList.isShowing() && 
		        		                      multipleStrikePriceList.getSelectedItems().length > 0) {

		            multipleStrikePrice.setState(!multipleStrikePrice.getState());
		            
			        if(segmentChoice.getSelectedItem().equalsIgnoreCase("OPTION") || 
			        		             segmentChoice.getSelectedItem().equalsIgnoreCase("OPTCUR"))
			                   fillStrikePricesInList();
		    }
		}
		else
       	     if(mE.getSource() == okBtn) {
	       	    	
    		      if( mpApplet.preValidateTicker() && !tickerValidated) {
                     help(true);
                     multipleStrikePrice.setState(false);
                 
                     if(segmentChoice.getSelectedItem().equalsIgnoreCase("OPTION") ||
                    		 segmentChoice.getSelectedItem().equalsIgnoreCase("OPTCUR"))
                                        fillStrikePricesInList();
                  }  
    		      else
    		        accept();	

                  if(multipleStrikePrice.getState()) listWin.dispose();
    	     }
	}

	/**
	 * MCX gets four weekly entries, "1-Wek" to "4-Wek". Every exchange ends with "ALL", and the
	 * first entry is selected.
	 */
	private void createWeekCnt(String exchange) {
		
    	if(exchange.equalsIgnoreCase("MCX")) {
	    	for(int i= 0 ; i < 4; i++) {
           		String tmp = new String("-Wek");	    		
           		dayChoice.addItem((i+1) + tmp);	
           }
        } 
        dayChoice.addItem("ALL");
        dayChoice.select(0);
	}
	
	public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
	
	public void windowClosing(WindowEvent e) {
    	
		// Close the window when the close box is clicked
		if(listWin != null) listWin.dispose();
		dispose();
		mpApplet.windowManager.requestFocusOnLastSelectedObject();
    }
    
    public void windowDeactivated(WindowEvent e) {}
	
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}

	@Override
	public void fillOnTickExpiryDate(String security, String monthWeek, String exchange) {	}

	/**
	 * The expiry choice is reduced to a disabled "ALL". This is used where no expiry list is
	 * available.
	 */
	public void setByDefaultExpiry(String exchange, String instrument) {
		if(dayChoice != null)
			dayChoice.removeAll();
			dayChoice.addItem("ALL");
		dayChoice.setEnabled(false);
	}

	/**
	 * Looks up an index ticker by display name, ignoring case and spaces. It returns null when not
	 * found.
	 */
	@SuppressWarnings("rawtypes")
	private String mapTickerToIndex(String ticker) {
		
		String  mappedIndex  = null;
		Hashtable indicesTable = mpApplet.receiveParams.IndicesNameToTicker;
		
		if (indicesTable != null) {
			 Iterator itr = indicesTable.keySet().iterator();
			 String key;
			 while(itr.hasNext()){
				key = (String)itr.next();
				key = key.trim().toUpperCase();
				if(key.equalsIgnoreCase(ticker)) {
					 mappedIndex = (String)indicesTable.get(key);
					 break;
				}
			 }
		}
		return mappedIndex;
	}

	/**
	 * Refills segmentChoice from the exchange attributes. Non-NSE/BSE exchanges list their
	 * derivative instruments. NSE and BSE list product types, plus the "FO"-prefixed exchange's
	 * types when futures are enabled.
	 */
	public void fillComponentValues(String exchange) {

		if(exchange == null || exchange.trim().length() <= 0) return;

		StringTokenizer st = null;
		segmentChoice.removeAll();
		ExchangeAttributes eA = exchMap.get(exchange);

		if(!exchange.trim().equalsIgnoreCase("BSE") && !exchange.trim().equalsIgnoreCase("NSE")) {
			dayChoice.removeAll();
			segmentChoice.removeAll();

			if(eA != null && eA.getExchangeDerivativeInstrumentsList() != null
					&& eA.getExchangeDerivativeInstrumentsList().trim().length() > 0) {
				st = new StringTokenizer(eA.getExchangeDerivativeInstrumentsList(), "^");
				while(st.hasMoreTokens()) segmentChoice.addItem(st.nextToken().toUpperCase());

				setByDefaultExpiry(exchange, segmentChoice.getSelectedItem());
			}
			return;
		}

		if(eA != null) {
			st = new StringTokenizer(eA.getExchangeProductTypesList(), "^");
			while(st.hasMoreTokens()) segmentChoice.addItem(st.nextToken().toUpperCase());
		}

		// the derivative segments of NSE/BSE come from the matching "FO" exchange attributes
		if(isFutureExists) {
			String tmpExchange = "FO" + exchange;
			ExchangeAttributes tempeA = exchMap.get(tmpExchange);

			if(tempeA != null) {
				exchange = "FO" + exchange;
				eA = tempeA;
				dayChoice.removeAll();
				st = new StringTokenizer(eA.getExchangeProductTypesList(), "^");
				while(st.hasMoreTokens()) segmentChoice.addItem(st.nextToken().toUpperCase());

				setByDefaultExpiry(exchange, segmentChoice.getSelectedItem());
			}
		}
	}

	/**
	 * Clears the strike values in whichever control, list or choice, is currently in use.
	 */
	protected void clearStrikePrice() {
		  
		   try {
		        if(strikePriceChoice != null) {
                    if(multipleStrikePrice.getState())
               	        multipleStrikePriceList.removeAll();
                    else
                        strikePriceChoice.removeAll();
		        }
            } catch( Exception e) {}
	}

}
