/*
 * Builds a margin report, either the variable-margin or the initial-margin variant as picked by
 * the report name, and feeds its rows to a ShowReport grid. loadReportFromDatabase copies each
 * downloaded row into a String array and files it by exchange through fillValueList. Once the
 * download is complete, refresh repaints the grid and the controls are re-enabled. The grid reads
 * rows back through getFilteredRows, which picks them by the exchange and symbol chosen in the
 * filter panel and maps them onto the requested columns through fieldPos. refreshReport empties
 * the cached rows for the chosen exchange, disables the controls and asks the server for the
 * report again.
 */
package com.belmebex.tradeanywhereexe.tradingui;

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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

public class VarMarginReport 
implements ReportInterface, MenuInterface, ActionListener, ItemListener, KeyListener, MouseListener {
    
    /**
     * Maps each upper-cased column field name, and any title given after "#", to that column's
     * index in a row array; values are Integer objects.
     */
    private HashMap fieldPos = null;    
    /**
     * Maps an exchange name to an ArrayList of String[] rows for that exchange; filled by
     * fillValueList and read by the filter, picker and clear methods.
     */
    private Map valuesList = null;     
    private int numOfFields = 0;  
    
    private TradeAnywhereTradingCalls tradingCalls = null;  
   
    /**
     * Created on the first call to show(); stays null until then, which is why several methods
     * check it first.
     */
    public ShowReport showReport = null;
    private String[] defaultColumns = null;
    
    private Panel filtersPanel = null;    
    
    private Choice choiceSymbol = null;
    private Choice choiceExchange = null;
    private Button refreshButton = null;
    private Button goButton = null;
    private Button printButton = null;    
    private Button btnFilter = null;
    private Label recordCount = null;
    private FilterMapping filterMapping = null;    
    
    private NumberFormat nFormat = NumberFormat.getInstance();
    /**
     * Cached index of the SYMBOL column in a row array; fillContracts reads each row's symbol from
     * it.
     */
    private int symbolIndex = 0;
    private int exchangeIndex=0;
    /**
     * Set by refreshReport and cleared by exit; while it is false, refresh() resets the filter
     * mapping in advanced-filter mode.
     */
    private boolean refreshFlag = false;
    
    private String reportName = null;    
    private int reportType = 0;
  
    /**
     * Exchange that was selected when the symbol picker was last filled, or when the mouse was
     * last pressed on the exchange picker; fillContracts compares it with the current choice.
     */
    private String selectedExchange = null;
    
    /**
     * Set when the Refresh button is clicked; while true, getFilteredRows ignores the chosen
     * symbol, and fillContracts rebuilds the symbol list, selects ALL and then clears the flag.
     */
    private boolean reportRefresh = false;    
    
  
    /**
     * Builds fieldPos from the column specs, so {"Symbol", "Exchange#Exch", "Margin"} gives
     * SYMBOL→0, EXCHANGE→1, EXCH→1 and MARGIN→2.
     */
    public VarMarginReport(TradeAnywhereTradingCalls tc, String[] defaultColumns, String name, int type) {
        tradingCalls = tc;     
        this.defaultColumns = defaultColumns;
        reportName = name;
        reportType = type;  
        this.valuesList  = new ConcurrentHashMap();
        
        numOfFields = defaultColumns.length;
        fieldPos = new HashMap();
        // Two fixed decimals and no grouping separators, so 1234.5 formats as "1234.50".
        nFormat.setMinimumFractionDigits(2);
        nFormat.setMaximumFractionDigits(2);
        nFormat.setGroupingUsed(false);
        
        int count=0;
        int ind=-1;
        String fld=null, title=null;
        // Column entries may be given as "FIELD#Title"; both parts map to the same position
        for(count=0; count<numOfFields; count++) {
            ind = defaultColumns[count].indexOf("#");
            fld = defaultColumns[count];
            title = null;
            if (ind != -1) {
                title = fld.substring(ind+1);
                fld = fld.substring(0, ind);
            }
            
            fieldPos.put(fld.toUpperCase(), new Integer(count));
            if (title != null) fieldPos.put(title.toUpperCase(), new Integer(count));
        }  
        // Requires SYMBOL and EXCHANGE among the columns: a missing key becomes the string "null",
        // and parseInt then throws NumberFormatException.
        symbolIndex = Integer.parseInt(String.valueOf(fieldPos.get("SYMBOL")));        
        exchangeIndex = Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")));
       
        // In advanced-filter mode a FilterMapping is created up front; getFilterMapping hands it
        // out.
        if(tradingCalls.app.ParametersInfo.advanceFilters){
            this.intializeMapping();
        }  
    }
    
    private void intializeMapping(){
        filterMapping = null;
        filterMapping = new FilterMapping();
    }
    
    /**
     * Reads rows only when the current result has rows and an error code of 0. Each row is copied
     * column by column into a new String array.
     */
    public synchronized void loadReportFromDatabase() {
        String exchange;
        String[] ReportPacket;
        if (tradingCalls.tc.getNumberOfRows() > 0 && tradingCalls.tc.getErrorCode() == 0) {
            for (int row = 0; row < tradingCalls.tc.getNumberOfRows(); row++){
                ReportPacket = new String[tradingCalls.tc.getNumberOfColumns()];
                for (int col = 0; col < tradingCalls.tc.getNumberOfColumns(); col++) {
                    ReportPacket[col] = tradingCalls.tc.getValue(row, col);
                }
                // Rows with two columns or fewer are skipped and never cached.
                if (ReportPacket.length > 2) {               
                    // The trimmed exchange column value becomes the map key, so rows that differ
                    // only in padding land in the same list.
                    exchange = ReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")))].trim();                
                    this.fillValueList(ReportPacket, exchange);                                                           
                }
            }
        }
        // Until the download is complete, rows only pile up; the grid refresh and the re-enabling
        // of the controls that refreshReport disabled happen only after that.
        if(tradingCalls.tc.isDownloadComplete()){            
            this.refresh();
            this.setProcessing(true);   
        }
    }
    
    /**
     * Repaints the grid and then refills the symbol picker from the cached rows; it does nothing
     * to the grid before show() has created it.
     */
    private void refresh() {  
            
        if (!refreshFlag) {
            if(tradingCalls.app.ParametersInfo.advanceFilters){
                this.resetFilterMapping();
            }
        }
        if(this.showReport != null){
            this.showReport.refresh();
            this.fillContracts();
        }  
    }
    
    /**
     * Builds the panel first, because fillContracts returns at once while the symbol picker does
     * not exist.
     */
    private void fillBasicFilters(){
        if(this.filtersPanel == null){
            getFilterPanel();
        }
        this.fillContracts();
    }   
    
    /**
     * Sets reportType from the report name before the panel and grid are built, because the
     * exchange list and the print request depend on it. Creates the grid only once, sorted on
     * Symbol by default.
     */
    public synchronized void show(Color dataFGColor, Color dataBGColor, Color titleFGColor, Color titleBGColor) {   
        String reportName = null;
        if(this.reportName.trim().equalsIgnoreCase(ShowReport.reportNames[ShowReport.VARMARGINREPORT])) this.reportType = ShowReport.VARMARGINREPORT;
        else if(this.reportName.trim().equalsIgnoreCase(ShowReport.reportNames[ShowReport.INITIALMARGINREPORT])) this.reportType = ShowReport.INITIALMARGINREPORT;
        
        if(this.tradingCalls.app.ParametersInfo.advanceFilters){
            this.resetFilterMapping();
        }else{
            this.fillBasicFilters();
        }       
                
        if(showReport == null){
            reportName = this.reportName;           
            showReport = new ShowReport(reportName, this, this, this.tradingCalls, reportType, this.tradingCalls.app.ParametersInfo.advanceFilters) ;
            showReport.setDefaultSortOrder("Symbol",true);
        }               
        showReport.show(dataFGColor, dataBGColor, titleFGColor, titleBGColor);
    }        
    
    /**
     * In basic mode it filters by the exchange and symbol pickers. If the panel has not been
     * built, both default to "All".
     */
    public ArrayList getFilteredRows(String[] columnsList) {
        if (this.tradingCalls.app.ParametersInfo.advanceFilters) {
            return this.getAdvancedFilteredRows(columnsList); 
        }else{
            ArrayList rowVector = new ArrayList();        
            Collections.synchronizedMap(valuesList);                  
             
            String[] pOrderValues = null;
            String[] cacheArray = null;
            int totalCount = 0;

            // Right after a Refresh click, the symbol filter is ignored so the reloaded data is
            // shown in full.
            String symbol = choiceSymbol != null  && !reportRefresh ? choiceSymbol.getSelectedItem().trim() : "All";             
            String exchange = choiceExchange == null ? "All" : choiceExchange.getSelectedItem().trim();  

            boolean allSymbolFlag     = symbol.equalsIgnoreCase("All") ? true  : false;            
            boolean allExchangeFlag     = exchange.equalsIgnoreCase("All") ? true  : false;
            int noOfColumns = columnsList.length ;

                // Returns null when the chosen exchange has no cached list, and then no rows are
                // added.
                ArrayList scriplist = this.fetchValueList(exchange,allExchangeFlag);
                // The total is counted before the symbol filter: 3 of 10 rows matching the symbol
                // gives "Displaying 3/10".
                if(scriplist != null)totalCount = scriplist.size();
                if (!allSymbolFlag)  scriplist = searchSymbol(symbol,scriplist);
                if(scriplist != null) {
                    Iterator iterator= (Iterator)scriplist.listIterator();

                    while(iterator.hasNext()) {
                        pOrderValues = (String[])iterator.next();
                        cacheArray = new String[noOfColumns];

                        // Maps each requested column to its row index through fieldPos; unknown
                        // columns and null values become "", and every other value is trimmed.
                        for (int i = 0; i < noOfColumns; i++) {
                            Object o = fieldPos.get(columnsList[i].toUpperCase());
                            if(o != null && pOrderValues[Integer.parseInt(String.valueOf(o))] != null) cacheArray[i] = pOrderValues[Integer.parseInt(String.valueOf(o))].trim();
                            else cacheArray[i] = "";
                        }
                        rowVector.add(cacheArray);                    
                    }               
                }

            if (recordCount != null) {            
                recordCount.setText("Displaying " + rowVector.size() + "/" + totalCount);
            }  
            return rowVector;
        }
    }

    /**
     * Maps the report type to the request name; any other type leaves the name null.
     */
    public synchronized  void refreshReport() {    	
        this.refreshFlag = true;  
        String tmpReportName = null;
        if(reportType == ShowReport.VARMARGINREPORT) tmpReportName = "VarMarginReport";
        else if(reportType == ShowReport.INITIALMARGINREPORT) tmpReportName = "InitialMarginReport";        
        // Empties the cached lists for the chosen exchange, or for all of them when the picker is
        // missing or reads "ALL"; the map keys stay.
        String exchange = choiceExchange == null ? "ALL" : choiceExchange.getSelectedItem().trim();
        this.clearList(exchange);
        // A dealer asks for all clients, while anyone else asks only for their own client code;
        // the exchange is the one chosen in the picker.
        if (!tradingCalls.getReport(tmpReportName, tradingCalls.SessionNo, tradingCalls.isDealer==true ? "All":tradingCalls.ClientCode, "ALL", 
                exchange, "ALL", "ALL", "Day", "", tradingCalls.ClientCode, "", "", "", "",
                "ALL", tradingCalls.source, 3)) {
            // On a failed request the error is shown and the controls stay enabled.
            tradingCalls.showStatus.setMessage("Error " + reportName + ": " + tradingCalls.tc.getMessage());
            return;
        }

        // The controls stay disabled until loadReportFromDatabase sees that the download is
        // complete.
        this.setProcessing(false);       
    }    
    
    /**
     * Null checks are needed because the controls exist only once the panel is built; the advanced
     * panel never creates goButton or choiceSymbol, so there only Refresh is toggled.
     */
    public void setProcessing(boolean b) {
        if(this.refreshButton != null)refreshButton.setEnabled(b);
        if(this.goButton != null)goButton.setEnabled(b);        
        if( this.choiceSymbol != null)this.choiceSymbol.setEnabled(b);
    }     
    
    public String[] getDefaultColumnsList() {
            return defaultColumns;
    }
    
    public String[] getTotalColumnsList() {
            return defaultColumns;
    }
    
    /**
     * Clears refreshFlag, so the next refresh resets the filter mapping again in advanced-filter
     * mode.
     */
    public void exit() {
        this.refreshFlag = false;
        if(showReport != null)showReport.exit();
    }
    
    /**
     * The panel is built once and cached in filtersPanel. Both modes share that field, so
     * whichever panel is built first is returned from then on.
     */
    public Panel getFilterPanel() {
        if(this.tradingCalls.app.ParametersInfo.advanceFilters){
            return this.getAdvancedFilterPanel();
        }else{
            if(filtersPanel != null) return filtersPanel;  

            // The grid is 2 rows by 8 columns and is filled row by row in the order of the add
            // calls below.
            filtersPanel = new Panel(new GridLayout(2, 8,2,5));      
            filtersPanel.addKeyListener(this);

            Label labelExchange = new Label(" Exchange");
            Label labelSymbol = new Label(" Symbol");
            filtersPanel.add(labelExchange);
            filtersPanel.add(labelSymbol);

            choiceExchange = new Choice();
            choiceExchange.addKeyListener(this);
            choiceSymbol  = new Choice();
            choiceSymbol.addKeyListener(this);
            // Only the exchange picker gets a mouse listener; mousePressed records the exchange so
            // fillContracts can tell that the user changed it.
            choiceExchange.addMouseListener(this);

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

            // Initial margin report (type 25) excludes the NSE and BSE exchanges
            StringTokenizer st = new StringTokenizer(  tradingCalls.userExchangeList.trim(), "^");
            for (String tmpExchange; st.hasMoreTokens(); ) {
                    tmpExchange = st.nextToken();                             
                    if(reportType == ShowReport.VARMARGINREPORT  && tmpExchange != null) choiceExchange.add(tmpExchange.trim());
                    if(reportType == ShowReport.INITIALMARGINREPORT  && tmpExchange != null && 
                       ! (tmpExchange.trim().equalsIgnoreCase("NSE") || tmpExchange.trim().equalsIgnoreCase("BSE")) ) choiceExchange.add(tmpExchange.trim());
            }                 
            // The symbol picker starts with only ALL; fillContracts fills it once rows are cached.
            choiceSymbol.add("ALL");

            filtersPanel.add(choiceExchange);
            filtersPanel.add(choiceSymbol);
            filtersPanel.add(goButton);

            recordCount = new Label();
            recordCount.addKeyListener(this);
            filtersPanel.add(recordCount);
        }
                
        return filtersPanel;              
    }    
    
    
    private void fillTradingAccounts(){
    }
            
            
    
    /**
     * The row menu is the same in both filter modes; the column menu offers sizing and the two
     * sort orders.
     */
    public String[] getMenuOptions(boolean rowSelection, int rowColNumber) {
        if (rowSelection) {
            String[] menuOptions = null;
            if (this.tradingCalls.app.ParametersInfo.advanceFilters) {
                menuOptions = new String[] 
                {"Auto Size Row", "Seperator", "Save Report", "Print Report"};
            }else{
                menuOptions = new String[] 
                {"Auto Size Row", "Seperator", "Save Report", "Print Report"};            
            }                        
            return menuOptions;
        } else {
            String[] menuOptions = {"Auto Size Column", "Seperator", "Sort [Ascending]",  "Sort [Descending]"};
            return menuOptions;
        }
    }
    
    /**
     * Works out reportType from the name as show() does, then hands the command to the grid;
     * showReport must already exist.
     */
    public void selectItem(String selectedOption, int rowNumber, int colNumber, boolean rowSelection) { 
        if(reportName.trim().equalsIgnoreCase(showReport.reportNames[ShowReport.VARMARGINREPORT])) reportType = ShowReport.VARMARGINREPORT;
        else if(reportName.trim().equalsIgnoreCase(showReport.reportNames[ShowReport.INITIALMARGINREPORT])) reportType = ShowReport.INITIALMARGINREPORT;
        this.showReport.menuCommand(reportType, selectedOption, rowNumber, colNumber, rowSelection);
    }
    
    /**
     * Unlike clearList, this removes every exchange key and not only the rows, then refreshes.
     */
    public void clear() {
            valuesList.clear();
    	refresh();
    	}
        
    /**
     * Every action resets the trading timer first.
     */
    public void actionPerformed(ActionEvent aE) {
            tradingCalls.resetTimer();
            if(aE.getSource() == goButton) {
                // GO repaints the grid with the current choices; the symbol list is refilled only
                // while ALL is selected.
                showReport.refresh();
                if(choiceSymbol.getSelectedItem().equalsIgnoreCase("ALL")) {
                    this.fillContracts();
                }
                showReport.updateStatusMessage();
            }else if(aE.getSource() == refreshButton) { 
                // Set before the reload so that the next refill rebuilds the symbol list and
                // selects ALL.
                reportRefresh = true;
                refreshReport(); 
            }else if(aE.getSource() == btnFilter) {
                showReport.showFilter();
            } else if ( aE.getSource() == printButton) {
                // When a reports address is set, Print opens a server-side HTML report with the
                // report type, session number and client code; otherwise the grid prints itself.
                if(tradingCalls.receiveParams.reportsURL != null && tradingCalls.receiveParams.reportsURL.trim().length() > 0) {
                    tradingCalls.app.showHTMLReports(tradingCalls.receiveParams.reportsURL.trim() + "?ReportType=" + this.reportType + "&SessionNo=" + tradingCalls.SessionNo + "&ClientCode=" + tradingCalls.ClientCode);
                } else {
                    showReport.menuCommand(reportType, "Print Report", 0, 0, false);
                }
            }
    }
    
    /**
     * One row of five cells: the record count, two blank labels as spacers, Print and Refresh. It
     * has no pickers, so getAdvancedFilteredRows sees "All" for both filters.
     */
    private Panel getAdvancedFilterPanel(){
        if(this.filtersPanel != null) {
            return filtersPanel;
        }
        this.filtersPanel = new Panel(new GridLayout(1, 5));  
        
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
        
        this.filtersPanel.add(this.recordCount);
        this.filtersPanel.add(new Label());
        this.filtersPanel.add(new Label());
        this.filtersPanel.add(printButton);
        this.filtersPanel.add(refreshButton);
        
        return this.filtersPanel;
    }
    
    private void fillClientCodes(){
      
    }
    private void updateTradingAccount(){       
    
    }
        
    /**
     * Advanced-mode counterpart of getFilteredRows with no symbol filter; the exchange filter
     * applies only if basic pickers happen to exist.
     */
    private ArrayList getAdvancedFilteredRows(String[] columnsList) {
        ArrayList rowVector = new ArrayList();        
          
        String[] pOrderValues = null;
        String[] cacheArray = null;
        
        Collection collection = this.valuesList.values(); 
        Iterator iterator = collection.iterator();        

        int symIndex = Integer.parseInt(String.valueOf(fieldPos.get("SYMBOL")));        
        int exchIndex = Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")));
      
        String symbol = choiceSymbol == null ? "All" : choiceSymbol.getSelectedItem().trim();             
        String exchange = choiceExchange == null ? "All" : choiceExchange.getSelectedItem().trim();              
        
        boolean allSymbolFlag     = symbol.equalsIgnoreCase("All") ? true  : false;            
        boolean allExchangeFlag     = exchange.equalsIgnoreCase("All") ? true  : false;
        int noOfColumns = columnsList.length ;
        
        ArrayList scriplist = this.fetchValueList(exchange,allExchangeFlag);        
        iterator = (Iterator)scriplist.listIterator();
        
        while(iterator.hasNext()) {
            pOrderValues = (String[])iterator.next();
            cacheArray = new String[noOfColumns];
            for (int i = 0; i < noOfColumns; i++) {
                Object o = fieldPos.get(columnsList[i].toUpperCase());
                if(o != null && pOrderValues[Integer.parseInt(String.valueOf(o))] != null) cacheArray[i] = pOrderValues[Integer.parseInt(String.valueOf(o))].trim();
                else cacheArray[i] = "";
            }
            rowVector.add(cacheArray);
        }
        if (recordCount != null) {            
            // With no symbol filter, the shown count and the total are the same list size.
            recordCount.setText("Displaying " + rowVector.size() + "/" + scriplist.size());
        }  
        // Print is enabled only when at least one row is displayed.
        if(this.printButton != null ) this.printButton.setEnabled((rowVector.size()> 0));
        return rowVector;
    }

    /**
     * There is no separate status label or message, so callers get null from both methods.
     */
    public Label getStatusLabel(){
        return null;
    }
    
    public String getStatusMessage(int numberOfRows){
        return null;
    }
    
    public FilterMapping getFilterMapping(){
        return this.filterMapping;
    }
    
    /**
     * Returns Integer.MAX_VALUE while no grid exists.
     */
    public int getSelectedColumn(){
        if(showReport != null) return showReport.getSelectedColumn();
        return Integer.MAX_VALUE;
    }
    
    private void resetFilterMapping(){
    
    }

    public void itemStateChanged(ItemEvent iE){
        tradingCalls.resetTimer();
    }
    
    /**
     * Escape closes the report. Enter or Space on a focused button acts like a click, except that
     * GO does not refill the symbol picker here and Refresh does not set reportRefresh.
     */
    public void keyPressed(KeyEvent kE) {
        tradingCalls.resetTimer();
        if (kE.getKeyCode() == KeyEvent.VK_ESCAPE) {
            exit();
        }else if(kE.getKeyCode() == KeyEvent.VK_ENTER || kE.getKeyCode() == KeyEvent.VK_SPACE) {
            if(kE.getSource() == goButton) {
                showReport.refresh();
                showReport.updateStatusMessage();
            }
            if(kE.getSource() == refreshButton) { this.refreshReport(); }
            if(kE.getSource() == printButton) {
                if(tradingCalls.receiveParams.reportsURL != null && tradingCalls.receiveParams.reportsURL.trim().length() > 0) {
                    tradingCalls.app.showHTMLReports(tradingCalls.receiveParams.reportsURL.trim() + "?ReportType=" + this.reportType + "&SessionNo=" + tradingCalls.SessionNo + "&ClientCode=" + tradingCalls.ClientCode);
                } else {
                    showReport.menuCommand(reportType, "Print Report", 0, 0, false);
                }
            }
        }
    }

    public void keyTyped(KeyEvent kE) { }

    public void keyReleased(KeyEvent kE) {  }

    /**
     * Only basic mode has a symbol picker to fill. It gathers the rows of the chosen exchange, or
     * of every exchange when ALL is chosen.
     */
    private void fillContracts() {        
        if( this.choiceSymbol == null )return;
        if(this.tradingCalls.app.ParametersInfo.advanceFilters) return;        
        java.util.Iterator iterator = this.valuesList.values().iterator();
        ArrayList list = new ArrayList();
        String selectScrip = "ALL";
        if(choiceExchange != null) {
            if(choiceExchange.getSelectedItem().equalsIgnoreCase("ALL")) {
                while(iterator.hasNext()){
                    list.addAll((ArrayList)iterator.next());
                }
            }else list = (ArrayList)this.valuesList.get(choiceExchange.getSelectedItem().trim());
        }
        if(list != null) {
            iterator = list.iterator();
            if(choiceSymbol != null){
                selectScrip = choiceSymbol.getSelectedItem();
                // After a reload the selection goes back to ALL.
                if(this.reportRefresh) selectScrip = "ALL";
                // The controls are disabled while the picker is rebuilt and enabled again
                // afterwards.
                this.setProcessing(false);
                // Rebuild the symbol list only when the exchange changed or the report was reloaded
                if( (this.selectedExchange != null && this.selectedExchange != this.choiceExchange.getSelectedItem()) || this.reportRefresh){
                    choiceSymbol.removeAll();
                    choiceSymbol.add("ALL");
                    while(iterator.hasNext()) {
                        String[] Values = (String[])iterator.next();
                        // Adds one entry per row, so a symbol that appears in several rows is
                        // listed once for each of them.
                        String tradingAc = Values[this.symbolIndex];                       
                        choiceSymbol.add(tradingAc);
                    }
                }
                this.reportRefresh = false;
                choiceSymbol.select(selectScrip);     
                this.setProcessing(true);
                
                // Records the exchange so that the next call rebuilds the list only if the choice
                // changes.
                this.selectedExchange = this.choiceExchange.getSelectedItem();
            }
        }
        else {
            // The chosen exchange has no cached list, so only ALL is offered.
            choiceSymbol.removeAll();
            choiceSymbol.add("ALL");
        }
    }
    
    /**
     * Appends the row to its exchange's list and creates the list on that exchange's first row;
     * rows of two exchanges give two keys.
     */
    public void fillValueList(String[] reportPacket, String exch){
        if( ((ArrayList)valuesList.get(exch))!= null){
            ( (ArrayList)valuesList.get(exch)).add(reportPacket);
        }else{
            ArrayList list = new ArrayList();
            list.add(reportPacket);
            valuesList.put(exch, list);
        }        
    }
    
    /**
     * For all exchanges it returns a new combined list. For one exchange it returns the stored
     * list itself, or null if that exchange has never had rows.
     */
    public ArrayList fetchValueList(String exchange, boolean allExchangeFlag){
        ArrayList tempList = new ArrayList();
        if(allExchangeFlag){
            Collection collection = this.valuesList.values(); 
            Iterator iterator = collection.iterator();  
            while(iterator.hasNext()){
                tempList.addAll( (ArrayList)iterator.next()  );
            }
            return  tempList ;
        }
        tempList = (ArrayList)this.valuesList.get(exchange);
        return tempList;
    }
    
    /**
     * Keeps the rows whose trimmed symbol matches, ignoring case; returns null for null input and
     * an empty list when nothing matches.
     */
    public ArrayList searchSymbol(String symbol , ArrayList tempList){
        if(tempList == null) return null;
        
        ArrayList list = new ArrayList();        
        String reportPacket[] = null;        
        for(int i=0; i<tempList.size(); i++){
            reportPacket = (String [])tempList.get(i);
            
            if(reportPacket[Integer.parseInt(String.valueOf(fieldPos.get("SYMBOL")))].trim().equalsIgnoreCase(symbol))
                list.add(reportPacket);
        }        
        
        return list;
    }
    
    /**
     * Empties the lists but keeps their keys, so afterwards fetchValueList returns an empty list
     * for a cleared exchange, not null.
     */
    public void clearList(String exch){
        ArrayList list = null;
        if(exch.equalsIgnoreCase("ALL")){
            Collection collection = this.valuesList.values(); 
            Iterator iterator = collection.iterator();    
            while(iterator.hasNext()){
                list = (ArrayList)iterator.next();
                if(list == null){
                    continue;
                }else{
                    list.clear();
                }
            }
        }else{
            list = (ArrayList)this.valuesList.get(exch);
                if(list != null){
                    list.clear();
                }
        }        
    }
    
    public void mouseEntered(MouseEvent mE) { }

    public void mouseExited (MouseEvent mE) { }

    /**
     * Fired only from the exchange picker. It records the choice before the user changes it, so
     * fillContracts sees a different exchange and rebuilds the symbols.
     */
    public void mousePressed(MouseEvent mE) {
        this.selectedExchange = this.choiceExchange.getSelectedItem();
    }

    public void mouseReleased(MouseEvent mE) { }

    public void mouseClicked(MouseEvent mE) { }        
}
