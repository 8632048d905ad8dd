package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereOrder;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JOptionPane;

public class BasicReport implements ReportInterface, MenuInterface, ActionListener, ItemListener, KeyListener {
    private HashMap<String,Integer> fieldPos = null; //fieldPos is a Hashmap Specially used to maintain the field position in array in right manner
    private Map<String,String[]> valuesList = null; //All valid records come under SessionNo Passed will be in this hashmap, valuesList.get gives the single valid row
    private TradeAnywhereTradingCalls tradingCalls = null; //TradingCalls class
    public ShowReport showReport = null; //ShowReport class
    private String [] defaultColumns = null; //defaultColumns is the array declared to maintain default columns to be shown
    private String [] columnsList = null; //columnsList is the array declared to maintain total columns list in report
    private TextField choiceClientCode = null; //Text Box for Client Code field in Filters
    private Choice choiceClient = null; //Choice box for Client Code field in Filters
    private Choice choiceReportFor = null; 
    private Choice choiceSegment = null; //Choice box for Segment Account in Filters
    private Panel filtersPanel = null; // Panel used to set values
    private Button refreshButton = null;  // Refresh button in panel
    private Button goButton = null; // Go Button in panel
    private Button printButton = null; // Print Button in panel
  
    private Label recordCount = null; // Label where Number of Records in the current page displays.

    private FilterMapping filterMapping = null; //FilterMapping class 
    private String reportName = null; //reportName is passed to tradingCalls when retrieving data
    private String reportTitle = null;  //reportTitle used to display report
    private int reportType = 0;  //reportType is used for user configuration purpose
    private String defaultSortColName = null; 
    private boolean isAscending = true;
    private int recCount = 0; // Maintains number of records
    private int clientCodeIndex = 0;
    private NumberFormat nF = NumberFormat.getInstance();
    private int segmentIndex = -1;
    private PledgeReleaseForm pldRelForm = null; // Object for pledge release form 
    private String selectedOption = null; // Selected option of the pledge & release form, used to find its window
    
     
    public BasicReport(TradeAnywhereTradingCalls tradingCalls, String [] defaultColumns, String [] ColumnsList, int reportType, String reportName, String reportTitle,String defaultSortColName, boolean isAscending) {
        this.reportType = reportType;
        this.reportName = reportName;
        this.reportTitle = reportTitle;
        this.tradingCalls = tradingCalls;
        this.defaultColumns = defaultColumns;
        this.columnsList = ColumnsList;
        valuesList = new ConcurrentHashMap<String,String[]>(0,1);  //Hashmap is Intialized
        fieldPos = new HashMap<String, Integer>(); //Hashmap is Intialized
        //Filling of field title and position in fieldPos Hashmap
        String fld;
        String title;
        int ind;
        for (int count = 1; count <= ColumnsList.length; count++) {
            ind = ColumnsList[count - 1].indexOf("#");
            fld = ColumnsList[count - 1];
            title = null;
            if (ind != -1) {
                title = fld.substring(ind + 1);
                fld = fld.substring(0, ind);
            }
            // Positions are 1-based because slot 0 of every row packet holds the row number. A
            // column entry "CODE#Title" is registered under both "CODE" and "TITLE", so either
            // name resolves to the same slot; for example entry 3 "ISIN#ISINCode" maps "ISIN" and
            // "ISINCODE" to 3.
            fieldPos.put(fld.toUpperCase(), new Integer(count));
            if (title != null) {
                fieldPos.put(title.toUpperCase(), new Integer(count));
            }
        }
        this.defaultSortColName = defaultSortColName; 
        this.isAscending = isAscending; 
        if ((tradingCalls.isDealer || tradingCalls.isMultipleClientCode) && (tradingCalls.app.receiveParams.isActiveClientCode || tradingCalls.isMultipleClientCode)) {
            // Requires a "CLIENTCODE" column in columnsList. If it is missing, fieldPos.get
            // returns null, String.valueOf gives "null", and parseInt throws, so construction
            // fails.
            clientCodeIndex = Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE"))); // clientCodeIndex is filled with clientCode position from the fieldPos Hashmap
        }
        intializeMapping();
    }
    
    private void intializeMapping(){ // Intializes FilterMapping hashmaps 
        filterMapping = null;
        filterMapping = new FilterMapping();
        filterMapping.exchanges = new HashMap<>(0,1);
        filterMapping.symbols = new HashMap<>(0,1);
        filterMapping.expiryDates = new HashMap<>(0,1);
        filterMapping.optionTypes = new HashMap<>(0,1);
        filterMapping.strikePrices = new HashMap<>(0,1);
        filterMapping.status = new HashMap<>(0,1);
        filterMapping.clientCode  = new HashMap<>(0,1);
        filterMapping.tradingAccount = new HashMap<>(0,1);
        filterMapping.orderNumbers = new HashMap<>(0,1);
        filterMapping.orderTypes = new HashMap<>(0,1);
        filterMapping.products = new HashMap<>(0,1);
        filterMapping.buySells = new HashMap<>(0,1);
    }
    
    public synchronized void loadReportFromDatabase() { // Loads Report Data from Download
        if (tradingCalls.tc.getNumberOfRows()>0 && tradingCalls.tc.getErrorCode() == 0){
            for (int row = 0; row < tradingCalls.tc.getNumberOfRows(); row++) {
                // There is one extra slot for the row index. With 5 columns the packet has length
                // 6, and slots 1..5 hold columns 0..4.
                String[] ReportPacket = new String[tradingCalls.tc.getNumberOfColumns() + 1];
                
                for (int col = 1; col <= tradingCalls.tc.getNumberOfColumns(); col++) {
                    ReportPacket[col] = tradingCalls.tc.getValue(row, col - 1);
                }
                
                // Slot 0 holds the row index within this download, so column values start at slot
                // 1. This matches the 1-based positions stored in fieldPos.
                ReportPacket[0] = String.valueOf(row);
                
                if (ReportPacket.length > 2) { //Packets of two or fewer fields are ignored as invalid records.
                    if (reportTitle.trim().equalsIgnoreCase(ShowReport.reportNames[ShowReport.OBLIGATIONREPORT])){
                        // For reportNames[ShowReport.OBLIGATIONREPORT] a row is keyed by exchange + scrip + client code +
                        // trading account. A later row with the same key replaces the earlier one.
                        // The columns EXCHANGE, SCRIP, CLIENTCODE and TRADINGACCOUNT must exist or
                        // parseInt throws.
                        String key = ReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")))].trim() + ReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("SCRIP")))].trim() + ReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")))].trim() + ReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")))].trim();
                        valuesList.put(key.toUpperCase(), ReportPacket);
                    } else {
                        // For all other reports the key starts with client code + ISIN + segment
                        // account. It is upper-cased before storing, so any lookup in valuesList
                        // must upper-case its key the same way.
                        String key = ReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")))].trim() + ReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("ISINCODE")))].trim() + ReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("SEGMENT ACCOUNT")))].trim();
                        if(reportTitle.trim().equalsIgnoreCase(ShowReport.reportNames[ShowReport.MTFPOSITIONREPORT])) {
                            key += ReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("POSITION")))].trim(); // To maintain Unique Keys Position is added
                        } else {
                            // TYPE (for example DPF or DPH) is appended so the same holding can
                            // sit in two rows, one per type. updateTable builds its keys in this
                            // same order.
                            key += ReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("TYPE")))].trim();
                        }
                        valuesList.put(key.toUpperCase(), ReportPacket); //Finally adding it to valuesList Hashmap                   
                    }
                }
            }
        }
        
        //Once the download is complete the refresh button is enabled and the report is refreshed
        if (tradingCalls.tc.isDownloadComplete() ) {
            // The refresh button is enabled only when the download completes. refreshReport
            // disables it until then.
            setProcessing(true);
            refresh();
        }
    }
    
    private void refresh() { // calls form showreport refresh method so that table data is filled
        if(showReport != null) {
            showReport.refresh();
            fillContracts();
        }
    }
    
    //Show Method to Show the table calls show method of showreport class
    public synchronized void show(Color dataFGColor, Color dataBGColor, Color titleFGColor, Color titleBGColor) {
        if (showReport == null) {
            showReport = new ShowReport(reportTitle, this, this , tradingCalls, reportType,MPApplet.ParametersInfo.advanceFilters);
            showReport.setDefaultSortOrder(defaultSortColName, isAscending);
        }
        showReport.show(dataFGColor, dataBGColor, titleFGColor, titleBGColor);
    }
    
    public ArrayList getFilteredRows(String [] columnsList) { //retuns ArrayList of maintaining filtered rows
        //Provides the filtered rows from valuesList, and also removes the contents from the columnsList not required and sets according to the filters
        ArrayList<String[]> rowVector = new ArrayList<String[]>(); // rowVector is set with the valid rows
        String[] pOrderValues = (String[]) null;
        String[] cacheArray =(String[]) null;
        String clientCode = null;
        String segment = null;
        segmentIndex = -1;

        Collection collection = valuesList.values();
        Iterator iterator = collection.iterator();

        int noOfColumns = columnsList.length;
        // This local clientCodeIndex hides the field. It is always looked up here, so filtering
        // works even when the constructor left the field at 0.
        int clientCodeIndex = Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")));
        if(reportTitle.trim().equalsIgnoreCase(ShowReport.reportNames[ShowReport.MTFPOSITIONREPORT])) { //For reportNames[ShowReport.MTFPOSITIONREPORT] the segment account index is found
            segmentIndex = Integer.parseInt(String.valueOf(fieldPos.get("SEGMENT ACCOUNT")));
        }
        
        if ((tradingCalls.isDealer || tradingCalls.isMultipleClientCode) && (tradingCalls.app.receiveParams.isActiveClientCode || tradingCalls.isMultipleClientCode)) {
            clientCode = choiceClient == null ? "All" : choiceClient.getSelectedItem().trim();  //if choiceClient modified by user for clientCode(For Dealer) if it is not null its value is filled else All is filled..
        } else {
            clientCode = choiceClientCode == null ? "All" : choiceClientCode.getText().trim(); //if choiceClientCode modified by user for clientCode(other than dealer) if it is not null its value is filled else All is filled..             
        }

        segment = choiceSegment == null ? "ALL" : choiceSegment.getSelectedItem().trim(); //if choiceSegment modified by user for selected segment if it is not null its value is filled else All is filled..
        
        boolean allClientCodeFlag = clientCode.equalsIgnoreCase("All");
        boolean allSegmentFlag = segment.equalsIgnoreCase("All");
        
        //Based on Clinetcode and Segment account filling of columnsList data to rowVector array
        while (iterator.hasNext()) {
            pOrderValues = (String[]) iterator.next();
            cacheArray = new String[noOfColumns];
            // When a specific client is chosen, rows for other clients are dropped, compared
            // case-insensitively after trim.
            if (!allClientCodeFlag &&
                !pOrderValues[clientCodeIndex].trim().equalsIgnoreCase(clientCode))
                continue; //Skips rows of other client codes
            // segmentIndex stays -1 unless the report is reportNames[ShowReport.MTFPOSITIONREPORT]. For other reports
            // choiceSegment is null, so the segment is "ALL" and this index is never read.
            if (!allSegmentFlag &&
                !pOrderValues[segmentIndex].trim().equalsIgnoreCase(segment))
                continue; //Skips rows of other segment accounts
            for (int i = 0; i < noOfColumns; i++) {
                Object obj = fieldPos.get(columnsList[i].toUpperCase());
                // A column that is not in fieldPos, or a null value, shows as an empty string, so
                // each output row always has exactly columnsList.length entries.
                if(obj == null || pOrderValues[Integer.parseInt(String.valueOf(obj))]== null) {
                    cacheArray[i] = "";
                } else {
                    cacheArray[i] = pOrderValues[Integer.parseInt(String.valueOf(obj))].trim();
                }
            }
            rowVector.add(cacheArray);
        }
        //Display Number of Records to recordCount label
        if (recordCount != null) {
            // Shown as shown/total; for example "Displaying 3/10" when 3 of 10 stored rows pass
            // the filters.
            recordCount.setText("Displaying " + rowVector.size() + "/" + valuesList.size());
        }
        
        if (printButton != null) {
            // Print is allowed only when at least one row passes the filters.
            printButton.setEnabled(rowVector.size() > 0);
        }
        
        return rowVector;
    }
    
    public synchronized void refreshReport() { // refresh method used to send Download from tradingCalls to get new data
        String selectedClientCode = null;
        int reportFor = 3 ;
        if(tradingCalls.isMultipleClientCode) {
            selectedClientCode = choiceClient.getSelectedItem().trim();
        } else {
            // The client code sent is "ALL" for a dealer with an active client code, the active
            // client for other dealers, and the user's own code otherwise.
            selectedClientCode = (tradingCalls.isDealer && tradingCalls.app.receiveParams.isActiveClientCode) ? "ALL" : (tradingCalls.isDealer) ? tradingCalls.activeClientCode : tradingCalls.ClientCode;
        }
        if(!tradingCalls.isMultipleClientCode) {
            // With a single client code the whole cache is dropped before the download. With
            // multiple client codes only the selected client's rows are removed, so the other
            // clients' rows stay cached.
            valuesList.clear(); //Clears the Hashmap.
        }else{
            removeOldRecords(selectedClientCode);
        }
        
        if(choiceReportFor != null){
            // reportFor defaults to 3 when there is no report-for choice. Otherwise it is the
            // choice index: 0 Consolidated, 1 Previous, 2 Current.
            reportFor = choiceReportFor.getSelectedIndex();
        }

        if (!tradingCalls.getReport(reportName, tradingCalls.SessionNo, selectedClientCode , "ALL", "ALL", "ALL", "ALL", "Day", "", tradingCalls.ClientCode,"", "", "", "", "ALL", tradingCalls.source,reportFor)) { // Used to send download
            tradingCalls.showStatus.setMessage("Error "+reportName+" Report: "+tradingCalls.tc.getMessage());
        }
        // The refresh button stays disabled until loadReportFromDatabase sees the download
        // complete and re-enables it.
        setProcessing(false);
    }
    
    public void setProcessing(boolean isProcessing) { //Refresh Button is set disabled and enabled based on it
        if (refreshButton != null) {
            // The flag name reads inverted: true enables the button, false disables it while a
            // download is running.
            refreshButton.setEnabled(isProcessing);
        }
    }
    
    public String[] getDefaultColumnsList() { //Return default columns list
        return defaultColumns;
    }
    
    public String[] getTotalColumnsList() { //Return total columns list
        return columnsList;
    }
    
    public void exit() { //Called when escape button is pressed 
        if (showReport != null) {
            showReport.exit();
        }
    }
    
    public Panel getFilterPanel() {
        return getAdvancedFilterPanel();
    }
    
    public String[] getMenuOptions(boolean rowSelection, int rowColNumber) { //options to the right side pop up menu
        if (!rowSelection) {
            String[] menuOptions = {"Auto Size Column", "Seperator", "Sort [Ascending]", "Sort [Descending]"};
            return(menuOptions);
        }
        if (reportTitle.trim().equalsIgnoreCase(ShowReport.reportNames[ShowReport.OBLIGATIONREPORT])){
            String[] menuOptions = {"Sell", "Seperator", "Auto Size Row", "Seperator", "Save Report", "Print Report"};
            return(menuOptions);
        }else if(reportTitle.trim().equalsIgnoreCase(ShowReport.reportNames[ShowReport.MTFPOSITIONREPORT])) {
            String[] menuOptions = {"BSESell", "NSESell", "Seperator", "Auto Size Row", "Seperator", "Save Report", "Print Report"};
            return(menuOptions);
        }
        String[] menuOptions = (String[]) null;
        //With selection of a particular row Pledge and release options are shown based on its type
        String orderType = showReport.getCellValueByColumnName("Type", rowColNumber);
        if(orderType.equalsIgnoreCase("DPF")){ 
             menuOptions = new String[]{"BSESell", "NSESell", "Seperator", "Pledge", "Seperator", "Auto Size Row", "Seperator", "Save Report", "Print Report"}; 
        }else if(orderType.equalsIgnoreCase("DPH")){ 
             menuOptions = new String[]{"BSESell", "NSESell", "Seperator", "Release", "Seperator", "Auto Size Row", "Seperator", "Save Report", "Print Report"}; 
        }else{ 
             menuOptions = new String[]{"BSESell", "NSESell", "Seperator", "Auto Size Row", "Seperator", "Save Report", "Print Report"}; 
        } 
        return(menuOptions);
    }
    
    public void selectItem(String selectedOption, int rowNumber, int colNumber, boolean rowSelection) {
        if(selectedOption.equalsIgnoreCase("nsesell")) {
            String exchange = "NSE";
            openSellOrderForm(rowNumber,exchange);
            return;
        }
        if(selectedOption.equalsIgnoreCase("bsesell")) {
            String exchange = "BSE";
            openSellOrderForm(rowNumber,exchange);
            return;
        }
        if(selectedOption.equalsIgnoreCase("sell")){
            openSellOrderForm(rowNumber,null);
            return;
        }else  if(selectedOption.equalsIgnoreCase("Pledge") || selectedOption.equalsIgnoreCase("Release")) {
            if(pldRelForm == null) { // intialize PledgeRleaseForm object if it isnull
                pldRelForm = new PledgeReleaseForm(tradingCalls);
            }
            
            // The form type decides the request, and updateTable maps a returned type "R" to DPH
            // and anything else to DPF.
            pldRelForm.setFormType(selectedOption.equalsIgnoreCase("Pledge") ? pldRelForm.PLEDGE : pldRelForm.RELESE); // FormType set Based on selectedOption
            
            //Filling the pledgeRelease order form
            String clientCode = showReport.getCellValueByColumnName("ClientCode", rowNumber); 
            String nseCode = showReport.getCellValueByColumnName("NSE Code", rowNumber);
            String bseCode = showReport.getCellValueByColumnName("BSE Code", rowNumber);
            String isinCode = showReport.getCellValueByColumnName("ISINCode", rowNumber);
            String qty = showReport.getCellValueByColumnName("Available Qty", rowNumber);
            String segmentAcc = showReport.getCellValueByColumnName("Segment Account", rowNumber);
            // Available Qty must be an integer string; a decimal or empty value makes parseInt
            // throw.
            pldRelForm.setFullQuantity(qty != null ? Integer.parseInt(qty) : 0);
            pldRelForm.setType(showReport.getCellValueByColumnName("Type", rowNumber));
            pldRelForm.fillValuesInPledgeReleaseOrderForm(clientCode, nseCode, bseCode, isinCode, qty, segmentAcc);
            // The window title is built from selectedOption. updateTable later finds this window
            // by the same title, so the two must match.
            tradingCalls.windowManager.makeOrderForm(pldRelForm.getWidth(), pldRelForm.getHeigth(), (selectedOption + " Request Form"), "OrderForm" , pldRelForm);
            tradingCalls.setPledgeReleseForm(pldRelForm);
            // Kept so updateTable can find and close this form's window once the order response
            // arrives.
            this.selectedOption = selectedOption; // optionstType set
            return;
        }
        showReport.menuCommand(reportType, selectedOption, rowNumber, colNumber, rowSelection);
    }
    
    public void openSellOrderForm(int rowNumber, String exchange) {
        String ltp = null;
        String clientCode = null;
        String delTrdAcc = null;
        boolean OBL = false;
        try {
            String scrip = new String();
            if(exchange != null && exchange.equalsIgnoreCase("nse")){
                scrip = showReport.getCellValueByColumnName("NSE Code", rowNumber);
                // If the row has no code for the requested exchange, the other exchange's code is
                // used and the exchange is switched to match.
                if(scrip == null || scrip.trim().length() < 1) { // take the other exchange symbol
                    scrip = showReport.getCellValueByColumnName("BSE Code", rowNumber);
                    exchange = "BSE";
                }
            }
            if(exchange != null && exchange.equalsIgnoreCase("bse")) {
                scrip = showReport.getCellValueByColumnName("BSE Code", rowNumber);
                if(scrip == null || scrip.trim().length() < 1){ // take the other exchange symbol
                    scrip = showReport.getCellValueByColumnName("NSE Code", rowNumber);
                    exchange = "NSE";
                }
            }
            // A plain "Sell" request happens only for reportNames[ShowReport.OBLIGATIONREPORT]; that report supplies its
            // own exchange and scrip, and the order is flagged OBL.
            if(exchange == null && reportTitle.equalsIgnoreCase(ShowReport.reportNames[ShowReport.OBLIGATIONREPORT])){
                exchange = showReport.getCellValueByColumnName("Exchange", rowNumber);
                if(exchange == null) {
                    return ;
                }   
                scrip = showReport.getCellValueByColumnName("Scrip", rowNumber);
                OBL = true;
            }
            
            if(tradingCalls != null && tradingCalls.app != null) {
                ltp = tradingCalls.app.feedProcessor.getQuoteFieldValue(scrip, exchange + "." + "LTP");
            }
            if(ltp == null) {
                ltp = "";
            }
            // If exchange is still null here, such as a plain Sell from another report, this line
            // throws, and the catch below swallows the exception.
            if(scrip.trim().length() <= 0 || exchange.trim().length() <= 0) {
                tradingCalls.showMessage("To sell, the contract and the exchange must be there in the NetPosition report.");
                return;
            }
            String sellQty = showReport.getCellValueByColumnName("Available Qty", rowNumber);
            // An empty or zero quantity stops the sell. A non-numeric value throws and is
            // swallowed by the catch below.
            if(sellQty.trim().length() <= 0 || Double.valueOf(sellQty).doubleValue() == 0) {
                tradingCalls.showMessage("You do not have a position to Sell.");
                return;
            }
            clientCode = showReport.getCellValueByColumnName("ClientCode", rowNumber);
            String assetType = null;
            if(reportTitle.trim().equalsIgnoreCase(ShowReport.reportNames[ShowReport.MTFPOSITIONREPORT])) {
                assetType = "MTF";
            } else {
                assetType = showReport.getCellValueByColumnName("Type", rowNumber);
            }
            tradingCalls.openOrderFromReport("Sell", scrip, exchange, ltp, String.valueOf(sellQty), reportTitle, clientCode, OBL);
            delTrdAcc = showReport.getCellValueByColumnName("TradingAccount", rowNumber);
            // For OBL orders the trading account is fixed to the row's account and cannot be
            // changed. If that account is not valid for the exchange, the delivery type is left
            // unset.
            if(OBL && (delTrdAcc != null) && !delTrdAcc.trim().equalsIgnoreCase("")) {
                tradingCalls.tradingOrderForm.getchcTradAcc().removeAll();
                tradingCalls.tradingOrderForm.getchcTradAcc().addItem(delTrdAcc);
                tradingCalls.tradingOrderForm.getchcTradAcc().setEnabled(false);
                if(!tradingCalls.checkValidTradingAccount(exchange.trim(), delTrdAcc.trim())){
                    return;
                }
            }else{
                tradingCalls.tradingOrderForm.getchcTradAcc().setEnabled(true);
            }
            // When the row has no trading account, MTF holdings fall back to the MTF account and
            // all others to the delivery account.
            if((delTrdAcc == null) || delTrdAcc.equalsIgnoreCase("")) {
                if ((assetType != null) && assetType.trim().toUpperCase().equalsIgnoreCase("MTF")) {
                    delTrdAcc = tradingCalls.mtfTradAcc;
                }else{
                    delTrdAcc = tradingCalls.delTradAcc;
                }
            }
            tradingCalls.changeTradingAccount();
            // This runs after changeTradingAccount so the delivery choices it sets are not
            // replaced afterwards.
            selDeliveryType(assetType, OBL,delTrdAcc);
        } catch (Exception e) {e.printStackTrace();}
    }
    public void clear() { //Clears valuesList unless multiple client codes are used, then refreshes the report
        if(!tradingCalls.isMultipleClientCode) {
            valuesList.clear();
        }
        
        refresh();
    }
    
    
    public void actionPerformed(ActionEvent aE) {
        tradingCalls.resetTimer();
        
        if (aE.getSource() == refreshButton) {
            refreshReport();
            return;
        }
        
        if (aE.getSource() == goButton) {
            showReport.refresh();
            return;
        }
        
        if (aE.getSource() == printButton) {
            // When a reports URL is configured, printing opens a server-side HTML report for this
            // report type, session and client. Otherwise the grid's own print is used.
            if(tradingCalls.receiveParams.reportsURL != null && tradingCalls.receiveParams.reportsURL.trim().length() > 0){                
                tradingCalls.app.showHTMLReports(tradingCalls.receiveParams.reportsURL.trim()+"?ReportType="+reportType+"&SessionNo="+tradingCalls.SessionNo+"&ClientCode="+tradingCalls.ClientCode);            
            } else {
                showReport.menuCommand(reportType, "Print Report", 0, 0, false);
            }
            return;
        }
    }
    
    private Panel getAdvancedFilterPanel() {//Panel gets created based on reportName passed for each report shows according to their requirement
        // The panel is built once and reused. The buttons and choices below are created only on
        // the first call, so setProcessing and the filters do nothing before then.
        if(filtersPanel != null) {
            return filtersPanel;
        }
        
        recordCount = new Label();
        
        goButton = new Button("Go");
        goButton.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
        goButton.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
        goButton.addActionListener(this);
        goButton.addKeyListener(this);
        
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

        if(reportTitle.equalsIgnoreCase(ShowReport.reportNames[ShowReport.MTFPOSITIONREPORT])) { // For reportNames[ShowReport.MTFPOSITIONREPORT] a two row panel with report-for and segment choices is used
            // This is a 2x6 grid, and components fill it row by row in the order they are added.
            // The first row holds the labels and buttons, and the second holds the choices under
            // their labels, so changing the add order moves choices under the wrong labels.
            filtersPanel = new Panel(new GridLayout(2, 6, 5, 2));
            choiceReportFor = new Choice();
            choiceReportFor.addKeyListener(this);
            choiceReportFor.addItem("Consolidated");
            choiceReportFor.addItem("Previous");
            choiceReportFor.addItem("Current");
            choiceSegment = new Choice();
            choiceSegment.addKeyListener(this);
            choiceSegment.addItem("ALL");
        } else {
            filtersPanel = new Panel(new GridLayout(1, 5, 1, 1));
        }
        
        if ((tradingCalls.isDealer || tradingCalls.isMultipleClientCode) && (tradingCalls.app.receiveParams.isActiveClientCode|| tradingCalls.isMultipleClientCode)) {
            filtersPanel.add(new Label("Client Code"));  //If client Code is Dealer or MultiClientcode filters report based on ClientCode
            choiceClient = new Choice();
            choiceClient.addKeyListener(this);
            choiceClient.addItem("ALL");
            if(!reportTitle.equalsIgnoreCase(ShowReport.reportNames[ShowReport.MTFPOSITIONREPORT])) {
                filtersPanel.add(choiceClient);
                filtersPanel.add(new Label()); 
                filtersPanel.add(goButton);
            }
        }
        
        if(reportTitle.equalsIgnoreCase(ShowReport.reportNames[ShowReport.MTFPOSITIONREPORT])) {//For reportNames[ShowReport.MTFPOSITIONREPORT] filtered based on Position & SegmentAccount 
            filtersPanel.add(new Label("     Position"));
            filtersPanel.add(new Label("     SegmenAccount"));
            filtersPanel.add(new Label());
        }
        filtersPanel.add(printButton);
        filtersPanel.add(refreshButton);

        if ((tradingCalls.isDealer || tradingCalls.isMultipleClientCode) && (tradingCalls.app.receiveParams.isActiveClientCode|| tradingCalls.isMultipleClientCode)&& reportTitle.equalsIgnoreCase(ShowReport.reportNames[ShowReport.MTFPOSITIONREPORT])) {
            // For reportNames[ShowReport.MTFPOSITIONREPORT] the client choice goes on the second row, under the "Client
            // Code" label added earlier.
            filtersPanel.add(choiceClient);
        }
        
        if (reportTitle.equalsIgnoreCase(ShowReport.reportNames[ShowReport.MTFPOSITIONREPORT])) {
            filtersPanel.add(choiceReportFor);
            filtersPanel.add(choiceSegment);
            filtersPanel.add(new Label());
            filtersPanel.add(goButton);
        }
        
        filtersPanel.add(recordCount);
        
        return filtersPanel;
    }
            
    public void setClientCode(String clientCode) { // Sets clientCode if isMultiple
        if (tradingCalls.isMultipleClientCode){
            if(choiceClient != null ) {
                // With multiple client codes the code is appended to the choice without a
                // duplicate check.
                choiceClient.add(clientCode);
            }
        } else {
            if(choiceClientCode != null ) {
                choiceClientCode.setText(clientCode);
                }
        }
        
        refresh();
    }
    
        public Label getStatusLabel() {
        if(ShowReport.reportNames[ShowReport.DPMARGINREPORT].trim().equalsIgnoreCase(reportTitle.trim())) {
            return new Label("   ", Label.LEFT);
        }
        return null;
    }
        
    public String getStatusMessage(int numberOfRows) {
        if(ShowReport.reportNames[ShowReport.DPMARGINREPORT].trim().equalsIgnoreCase(reportTitle.trim())) { // Shows the total asset value of the particular asset
            String message = null;
            String selectedRow = null;
            int currentRow = Integer.MAX_VALUE;
            int count = 0;
            double totalValue = 0;
            double netTotalValue = 0;
            String keyVal = null;
            
            nF.setMaximumFractionDigits(2);
            nF.setMinimumFractionDigits(2);
            
            currentRow = showReport.getCurrentRow();
            
            // Integer.MAX_VALUE or 0 means there is no data row selected; row 0 is not treated as
            // data.
            if(currentRow == Integer.MAX_VALUE || currentRow == 0) {
                return "No records to see the summary.";
            }
            
            try {
                selectedRow = (showReport.getCellValueByColumnName("ISINCODE", currentRow)).trim() ;
            } catch (Exception e) {
                selectedRow = null;
            }
            
            if(selectedRow == null) {
                message = "Select a row and press enter to see total Asset value.";
                return message;
            }
            
                int valueIndex = Integer.parseInt(String.valueOf(fieldPos.get("VALUE")));
                 
                    // Rows 1..numberOfRows-1 are scanned, consistent with row 0 not being data.
                    // Each row's key is rebuilt in the same order as in loadReportFromDatabase to
                    // find its stored packet.
                    for(int i = 1; i <= (numberOfRows-1); i++){
                       keyVal = (showReport.getCellValueByColumnName("CLIENTCODE", i)).trim() + 
                                         (showReport.getCellValueByColumnName("ISINCODE", i)).trim() +
                                         (showReport.getCellValueByColumnName("SEGMENT ACCOUNT", i)).trim()   +
                                         (showReport.getCellValueByColumnName("TYPE", i)).trim();
                        
                        if (keyVal != null) {
                            String [] orderArray = valuesList.get(keyVal.toUpperCase());
                            if (orderArray != null) {
                                try {
                                    totalValue = Double.valueOf(orderArray[valueIndex]).doubleValue();
                                    // Only positive values are added. Values that do not parse are
                                    // skipped but still counted, so count is the number of rows
                                    // found in the cache.
                                    if(totalValue > 0) {
                                        netTotalValue = netTotalValue + totalValue;
                                    }
                                } catch(Exception e){}
                                count++;
                            }
                        }
                    }
                
                if (count == 0) {
                    return "";
                } else {
                    message = "Total Asset Value : " + nF.format(netTotalValue);
                }
                
                return message;
            
        }
        return ""; 
    }
    
    public FilterMapping getFilterMapping() {
        return filterMapping;
    }
    
    public int getSelectedColumn() { //Gets selected column
        if(showReport != null) {
            return showReport.getSelectedColumn();
        }
        
        return Integer.MAX_VALUE;
    }
    
    public void itemStateChanged(ItemEvent iE) {
        tradingCalls.resetTimer();
    }
    
    public void keyPressed (KeyEvent kE) {
        tradingCalls.resetTimer();
        
        if (kE.getKeyCode() == KeyEvent.VK_ESCAPE) {
            exit();
        }
    }
    
    public void keyTyped(KeyEvent kE) {
        
    }
    
    public void keyReleased(KeyEvent kE) {
        
    }
    
    private void selDeliveryType(String assetType, boolean obl, String delAcc) { //Method for selecting the delivery type for contract from the report based on asset type
        tradingCalls.tradingOrderForm.getchcDelivery().removeAll();
        tradingCalls.tradingOrderForm.getchcDelivery().addItem("BENEFICIARY");
        tradingCalls.tradingOrderForm.getchcDelivery().addItem("DP MARGIN");
        tradingCalls.tradingOrderForm.getchcDelivery().addItem("DP FREE STOCK");
        
        if (obl) {
            tradingCalls.tradingOrderForm.getchcDelivery().select("DP FREE STOCK");
            tradingCalls.tradingOrderForm.getchcDelivery().setEnabled(false);
            return;
        }
        
        if ((assetType != null) && assetType.trim().toUpperCase().equalsIgnoreCase("BEN")) {
            tradingCalls.tradingOrderForm.getchcDelivery().select("BENEFICIARY");
        } else if ((assetType != null) && assetType.trim().toUpperCase().equalsIgnoreCase("DPH")) {
            tradingCalls.tradingOrderForm.getchcDelivery().select("DP MARGIN");
        } else if ((assetType != null) && assetType.trim().toUpperCase().equalsIgnoreCase("DPF")) {
            tradingCalls.tradingOrderForm.getchcDelivery().select("DP FREE STOCK");
        } else if ((assetType != null) && assetType.trim().toUpperCase().equalsIgnoreCase("MTF")) {
            if((delAcc != null) && !delAcc.trim().equalsIgnoreCase("")){
               tradingCalls.tradingOrderForm.getchcTradAcc().removeAll();
               tradingCalls.tradingOrderForm.getchcTradAcc().add(delAcc.trim().toUpperCase()); 
            }
            tradingCalls.tradingOrderForm.getchcDelivery().removeAll();
            tradingCalls.tradingOrderForm.getchcDelivery().add("MTF");
        }
    }
    

    /**
     * Fill Client code and, for reportNames[ShowReport.MTFPOSITIONREPORT], Segment Account fields in choice option
     */
    private void fillContracts(){  // Method to fill choice clientCode & Segment account
        String clientCode = null;
        String segmentAcc = null;
        
        // With advanced filters on, the client and segment choices are not filled from the data.
        if(MPApplet.ParametersInfo.advanceFilters)
            return;
        
        Collection collection = valuesList.values();
        Iterator iterator = collection.iterator();
        
        while (iterator.hasNext()) {
            String[] Values  = (String[]) iterator.next();
            
            if ((tradingCalls.isDealer || tradingCalls.isMultipleClientCode) && (tradingCalls.app.receiveParams.isActiveClientCode|| tradingCalls.isMultipleClientCode)){
                clientCode = Values[clientCodeIndex];
                
                if(choiceClient == null) {
                    // The return exits the whole method, not just this row, so the segment choice
                    // is not filled either.
                    return;
                }
                
                int nItems = choiceClient.getItemCount();
                int i = 0;

                // This is a linear case-insensitive search so each client code is added to the
                // choice only once.
                for (; i < nItems; i++) {
                    if (choiceClient.getItem(i).equalsIgnoreCase(clientCode)) {
                        break;
                    }
                }

                if (i == nItems) {
                    choiceClient.add(clientCode);
                }
            }
            
            if(reportTitle.equalsIgnoreCase(ShowReport.reportNames[ShowReport.MTFPOSITIONREPORT])) {
                if(choiceSegment == null) {
                    return;
                }
                
                segmentAcc = Values[segmentIndex];
                
                int nItems = choiceSegment.getItemCount();
                int i = 0;

                for (; i < nItems; i++) {
                    if (choiceSegment.getItem(i).equalsIgnoreCase(segmentAcc)) {
                        break;
                    }
                }

                if (i == nItems) {
                    choiceSegment.add(segmentAcc);
                }
            }
        }
    }
    

    public void addMultiLevelClients(){ // Method to add map values to choice ClientCode
        if(choiceClient != null) {
            choiceClient.removeAll();
            Iterator itr = tradingCalls.multipleClientDetailsMap.keySet().iterator();
            while(itr.hasNext()) {
                String key = (String)itr.next();
                if(key != null && !key.trim().equalsIgnoreCase("")){
                    choiceClient.add(key);
                }
            }
            // After a reload, the logged-in client code is selected again.
            choiceClient.select(tradingCalls.ClientCode);
        }        
    }
    
    private void removeOldRecords(String clientCode) { // Removes records of the given clientCode
        String[] exercisePacket = null;
        // Matching keys are collected first and removed in a second pass, so the map is not
        // modified while it is being iterated.
        List<String> tranidList = new ArrayList<String>();
        Iterator itr = valuesList.keySet().iterator();
        String cliCode = null;
        while(itr.hasNext()) {
            String key = (String)itr.next();
            if(key != null && !key.trim().equalsIgnoreCase("")){
                exercisePacket = valuesList.get(key);
                cliCode = exercisePacket[Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")))];
                // Requires a non-null client code in every stored packet, or trim throws.
                if(clientCode.trim().equalsIgnoreCase(cliCode.trim())){
                    tranidList.add(key);
                }
            }
        }
        ListIterator listItr = tranidList.listIterator();
        while(listItr.hasNext()) {
            String key = (String)listItr.next();
            if(key != null && !key.trim().equalsIgnoreCase("")){
                valuesList.remove(key);
            }
        }
    }
    
    public HashMap<String, Integer> getFieldPos() { // getFieldPos method to get fieldPos Hashmap
        return fieldPos;
    }

    public void setFieldPos(HashMap<String, Integer> fieldPos) { // setFieldPos method to set fieldPos Hashmap
        this.fieldPos = fieldPos;
    }
    
    public void updateTable(TradeAnywhereOrder order) {
        String key = null;
        if (order != null && order.getErrorCode() == 0) { // Updates table if order response receieved is sucess
            // Release ("R") orders act on the DPH row and all others on the DPF row. This key must
            // match the one built in loadReportFromDatabase; the client code is upper-cased here,
            // but ISIN and segment are not.
            String type = order.getPledgeReleaseType().equalsIgnoreCase("R") ? "DPH" : "DPF"; // gets type
            key = order.getClientCode().toUpperCase() + order.getISINNo() + order.getSegmentAcc() + type; // sets key
            String [] values = valuesList.get(key);
            // Unboxing throws if any of these columns is missing from fieldPos.
            int typeIndex = fieldPos.get("TYPE");
            int availQtyIndex = fieldPos.get("AVAILABLE QTY");
            int cmpIndx = fieldPos.get("CMP");
            int trdedQtyIndx = fieldPos.get("TRADED QTY");
            int totalQtyIndx = fieldPos.get("TOTAL QTY");
            // Quantities are compared as text. An order for the full total removes the row; for
            // example, total "100" with an order quantity of 100 removes it.
            if ((order.getQuantity() + "").equalsIgnoreCase(values[totalQtyIndx])) { // if order qty equals total qty of holding removes it from valuesList hashmap
                valuesList.remove(key);
            } else { // else edits the changes
                // On a partial order the row keeps its type and stays stored under its original
                // key.
                values[typeIndex] = type;
                // For example, available 100 and total 100 with an order of 40 become 60 and 60,
                // with traded set to 40.
                values[availQtyIndex] = (Integer.parseInt(values[availQtyIndex]) - order.getQuantity()) + "";
                values[trdedQtyIndx] = order.getQuantity() + "";
                values[totalQtyIndx] = (Integer.parseInt(values[totalQtyIndx]) - order.getQuantity()) + "";
                String instrumentId = tradingCalls.app.feedProcessor.getQuoteFieldValue("ACCEQ", "BSE.LTP");                
                valuesList.put(key.toUpperCase(), values);
                String dummyType = type.equalsIgnoreCase("DPH") ? "DPF" : "DPH" ;
                String dummyKey = (order.getClientCode() + order.getISINNo() + order.getSegmentAcc() + dummyType).toUpperCase();
                String DummyValues[] = new String[values.length];
                int i = 0;
                // If no row of the other type exists for this holding, one is created as a copy with the order
                // quantity as both its available and total quantity and traded set to 0. Otherwise
                // the existing row's quantities are increased by the order quantity.
                if (valuesList.get(dummyKey) == null) {
                    for (String dump : values) {
                        DummyValues[i] = dump;
                        i++;
                    }

                    DummyValues[typeIndex] = dummyType;
                    DummyValues[trdedQtyIndx] = "0";
                    DummyValues[availQtyIndex] = order.getQuantity() + "";
                    DummyValues[totalQtyIndx] = order.getQuantity() + "";
                } else {
                    i = 0;
                    DummyValues = valuesList.get(dummyKey);
                    DummyValues[availQtyIndex] = (Integer.parseInt(DummyValues[availQtyIndex]) + order.getQuantity()) + "";
                    DummyValues[totalQtyIndx] = (Integer.parseInt(DummyValues[totalQtyIndx]) + order.getQuantity()) + "";
                }
                valuesList.put(dummyKey.toUpperCase(), DummyValues);                
            }
            refresh();
        }
        
        // The message is shown even when the order failed, but if order is null this line throws.
        JOptionPane.showMessageDialog(null, order.getMessage());
        // The window is found by the title given when the form was opened, so selectedOption must
        // still hold that option.
        tradingCalls.windowManager.findWindowByName(selectedOption + " Request Form").dispose();
    }
    
    
}
