/*
 * Builds and drives the Collateral report, which caches server rows in memory and hands filtered
 * copies to a ShowReport grid. The constructor maps each CollateralPacket column name, and any
 * title after a "#", to its column index in fieldPos. loadReportFromDatabase copies the rows held
 * by tradingCalls.tc into valuesList and then calls refresh, which rebuilds either the client-code
 * filter mapping or the basic client Choice before redrawing the grid. The grid pulls rows back
 * through getFilteredRows, and the Refresh button calls refreshReport, which clears the cache and
 * requests the data again.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.MPApplet;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class CollateralReport implements ActionListener,ItemListener,ReportInterface,MenuInterface,KeyListener {
    /**
     * Uppercased column name or title mapped to its Integer index in a CollateralPacket row, so
     * lookups by name are case-insensitive.
     */
    public HashMap fieldPos = null;
    private HashMap collateralPacketFieldPos = null;
    /**
     * Cached report rows, each a String[] in CollateralPacket order, keyed by trimmed client code
     * followed by trimmed ISIN number.
     */
    private HashMap valuesList = null;


    private TradeAnywhereTradingCalls tradingCalls = null;
    private ShowReport showReport = null;
    private String[] defaultColumns = null;
    private Panel filtersPanel = null;
    private Choice choiceClient = null;
    private TextField choiceClientCode = null;
    private Button btnRefresh =null;
    private Button btnGo = null;

    private Button printButton = null;

    private Label labelStatus = null;
    private Label recordCount = null;

    private FilterMapping filterMapping = null;

    /**
     * Column index of CLIENTCODE, resolved once in the constructor and used by every client-code
     * filter.
     */
    private int clientCodeIndex = 0 ;

    /**
     * Column names come from tradingCalls.Packet.CollateralPacket; defaultColumns may be null, and
     * getDefaultColumnsList then falls back to the full packet.
     */
    public CollateralReport(TradeAnywhereTradingCalls tradingCalls,String[] defaultColumns) {
        String fld = null;
        String title = null;

        int ind = 0;
        int count = 0;

        this.tradingCalls = tradingCalls;
        this.defaultColumns = defaultColumns;

        valuesList = new HashMap(0, 1.0f);
        fieldPos = new HashMap(0, 1.0f);

        collateralPacketFieldPos  = new  HashMap(0, 1.0f);

        for(count= 0; count < tradingCalls.Packet.CollateralPacket.length; count++) {
            ind = tradingCalls.Packet.CollateralPacket[count].indexOf("#");
            fld = tradingCalls.Packet.CollateralPacket[count];
            title = null;
            // An entry such as "CLIENTCODE#Client Code" at index 0 yields both "CLIENTCODE"→0 and
            // "CLIENT CODE"→0; an entry without "#" is registered only under its own name.
            if (ind != -1) {
                title = fld.substring(ind+1);
                fld = fld.substring(0 , ind);
            }
            fieldPos.put(fld.toUpperCase(), new Integer(count));
            if (title != null)
            fieldPos.put(title.toUpperCase(), new Integer(count));
        }

        // The packet must contain CLIENTCODE, because a missing key becomes the text "null" and
        // parseInt then throws NumberFormatException.
        clientCodeIndex = Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")));

        if (tradingCalls.app.ParametersInfo.advanceFilters)
            intializeMapping();

    }

    /**
     * Replaces any earlier mapping with an empty one, so client codes from rows that are gone do
     * not carry over.
     */
    private void intializeMapping(){
        filterMapping =null;
        filterMapping = new FilterMapping();
        filterMapping.clientCode = new HashMap(0, 1.0f);

    }


    /**
     * Reads every row and column of the last tc result; nothing is cached when there are no rows
     * or the error code is non-zero, but the refresh button is still enabled and the view is still
     * refreshed.
     */
    public synchronized void loadReportFromDatabase() {
        String[] ReportPacket = null;
        int row = 0;
        int col = 0;
        String key = null;

        if(tradingCalls.tc.getNumberOfRows() > 0 && tradingCalls.tc.getErrorCode() == 0) {
            for(row = 0; row < tradingCalls.tc.getNumberOfRows(); row++) {
                ReportPacket = new String[tradingCalls.tc.getNumberOfColumns()];
                for(col = 0; col < tradingCalls.tc.getNumberOfColumns(); col++) {
                    ReportPacket[col] = tradingCalls.tc.getValue(row,col);
                }
                // Rows with two or fewer columns are skipped; a later row with the same client
                // code and ISIN overwrites the earlier one.
                if (ReportPacket.length > 2) {
                    // rows are keyed by client code followed by ISIN number
                    key = ReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")))].trim() +
                          ReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("ISIN NO")))].trim();
                    valuesList.put(key, ReportPacket);
                }
            }
        }

        setProcessing(true);
        refresh();

    }
    /**
     * Needs ISIN NO, CLIENTCODE, ERRORCODE and ERRORMESSAGE in fieldPos; an error code of "0",
     * after trimming, gives the success text, and any other value gives the code and message.
     */
    public String getConfirmationString(String[] data) {
        String isinNo = data[Integer.parseInt(String.valueOf(fieldPos.get("ISIN NO")))].trim();
        String clientCode = data[Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")))].trim();
        String errorCode = data[Integer.parseInt(String.valueOf(fieldPos.get("ERRORCODE")))].trim();
        String errorMessage = data[Integer.parseInt(String.valueOf(fieldPos.get("ERRORMESSAGE")))].trim();

        if(errorCode.trim().equalsIgnoreCase("0")){
            return new String("Exercise order for tranID: "+isinNo+" "+" ClientCode: "+clientCode);


        }
        else{
            return new String("Exercise order for tranID: "+isinNo+" "+". ErrorCode = "+errorCode+": "+errorMessage);

        }


    }

    public String[] getCurrentPendingOrder() {
        int currentRow = 0;
        String tranID = null;

        // Integer.MAX_VALUE is the grid's value for no selected row.
        if((currentRow = showReport.getCurrentRow()) == Integer.MAX_VALUE)
            return null;

            tranID = showReport.getCellValueByColumnName("TranID", currentRow);
        if(tranID == null)
            return null;

        if(valuesList == null)
            return null;

        // Looks up the cache by the TranID cell text and returns null when no entry has that key.
        return  (String[])valuesList.get(tranID);
    }


 /**
  * Advanced mode rebuilds the client-code mapping, while basic mode builds the filter panel if
  * needed and adds new client codes to the Choice; the grid is redrawn only once it exists.
  */
 private void refresh() {
 if (tradingCalls.app.ParametersInfo.advanceFilters)
     resetFilterMapping();
 else
     fillBasicFilters();
     if(showReport != null)
       showReport.refresh();
 }


    private void fillBasicFilters(){
     if (  filtersPanel == null)
         getFilterPanel();
     fillContracts();
    }
    /**
     * The ShowReport is created on first call only and then reused, so later calls just show it
     * again with the given colours.
     */
    public synchronized void show(Color dataFGColor, Color dataBGColor, Color titleFGColor, Color titleBGColor) {
if (tradingCalls.app.ParametersInfo.advanceFilters)
            resetFilterMapping();

        if(showReport == null) {
            showReport = new ShowReport("Collateral Report", this,this, tradingCalls,ShowReport.COLLATERALREPORT,tradingCalls.app.ParametersInfo.advanceFilters);
            showReport.setDefaultSortOrder("ISIN No", false);
        }
        showReport.show(dataFGColor, dataBGColor, titleFGColor, titleBGColor);
    }

        /**
         * In basic mode a dealer with an active client code filters by the Choice selection, and
         * everyone else filters by the text field; either one falls back to "All" when it has not
         * been built.
         */
        public ArrayList getFilteredRows(String[] columnsList) {
        if (tradingCalls.app.ParametersInfo.advanceFilters)
            return getAdvancedFilteredRows(columnsList);

        ArrayList rowVector = new ArrayList();
        String[] pOrderValues = (String[])null;
        String[] cacheArray = (String[])null;
        String clientCode = null;

        Collection collection = valuesList.values();
        Iterator iterator = collection.iterator();

                if (tradingCalls.isDealer && tradingCalls.app.receiveParams.isActiveClientCode)
                    clientCode = choiceClient == null ? "All" : choiceClient.getSelectedItem().trim();
                else
                clientCode = choiceClientCode == null ? "All" : choiceClientCode.getText().trim();

        // "All" in any letter case turns off client filtering.
        boolean allClientCodeFlag = clientCode.equalsIgnoreCase("All");

        int noOfColumns = columnsList.length;

        while(iterator.hasNext()) {

            pOrderValues = (String[])iterator.next();
            cacheArray = new String[noOfColumns];

            // The stored client code is trimmed and compared ignoring case, so " c01 " matches a
            // selection of "C01".
            if(!allClientCodeFlag && !(pOrderValues[clientCodeIndex].trim().equalsIgnoreCase(clientCode)))
                continue;

            for(int i = 0; i < noOfColumns; i++) {
                // Columns are matched by uppercased name; an unknown column or a null value
                // becomes "", so each returned row has exactly columnsList.length cells.
                Object o = fieldPos.get(columnsList[i].toUpperCase());
                if(o != null && pOrderValues[Integer.parseInt(String.valueOf(o))] != null) {
                    cacheArray[i] = pOrderValues[Integer.parseInt(String.valueOf(o))].trim();
                } else cacheArray[i] = "";
            }

            rowVector.add(cacheArray);
        }

        // For example, 3 of 10 cached rows passing the filter shows "Displaying 3/10".
        if(recordCount != null)
            recordCount.setText(new StringBuilder("Displaying ").append(rowVector.size()).append("/").append(valuesList.size()).toString());

        // Printing is allowed only while at least one row is displayed.
        if(printButton != null)
            printButton.setEnabled(rowVector.size() > 0 ? true : false);

        return rowVector;
    }

     /**
      * Empties the cache before sending the request, so the old rows do not stay mixed with the
      * new ones.
      */
     public synchronized void refreshReport() {

        valuesList.clear();

        // A dealer with an active client code asks for ALL clients and filters locally; any other
        // dealer asks for its active client, and a non-dealer asks for its own ClientCode.
        if(!tradingCalls.getReport("Collateral",tradingCalls.SessionNo,
                tradingCalls.isDealer && tradingCalls.app.receiveParams.isActiveClientCode ? "ALL" :
                (tradingCalls.isDealer ? tradingCalls.activeClientCode : tradingCalls.ClientCode),"ALL","ALL","ALL","ALL","Day","Scrip",tradingCalls.ClientCode,"","","","","ALL",tradingCalls.source,3))
        tradingCalls.showMessage("Error Collateral: " + tradingCalls.tc.getMessage());

    }
    /**
     * The flag is passed straight to setEnabled, so true enables Refresh and false disables it.
     */
    public void setProcessing(boolean isProcessing) {
        if(btnRefresh != null) {
            btnRefresh.setEnabled(isProcessing);
        }
    }

    public String[]  getDefaultColumnsList() {
        if(defaultColumns != null)
            return defaultColumns;
        else
            return tradingCalls.Packet.CollateralPacket;
    }

    public String[] getTotalColumnsList() {
        return tradingCalls.Packet.CollateralPacket;
    }

    /**
     * Every mode gets the same panel, which is built only once.
     */
    public Panel getFilterPanel() {
      return getAdvancedFilterPanel();
    }

     /**
      * Changes the displayed client code, when the text field exists, and reapplies the filters.
      */
     public void setClientCode(String clientCode) {

        if (choiceClientCode != null) choiceClientCode.setText(clientCode);

        refresh();
    }

    /**
     * Both filter modes give the same row menu; the column menu is returned when rowSelection is
     * false.
     */
    public String[] getMenuOptions(boolean rowSelection,int rowColNumber) {
        if(rowSelection) {
            String[] menuOptions = (String[])null;
            if (tradingCalls.app.ParametersInfo.advanceFilters)
                menuOptions = new String[] {"Auto Size Row", "Seperator", "Save Report", "Print Report"};
            else
                menuOptions = new String[] {"Auto Size Row", "Seperator", "Save Report", "Print Report"};

                return menuOptions;
        } else {
            String[] menuOptions = { "Insert Column", "Delete Column", "Auto Size Column", "Seperator", "Sort [Ascending]", "Sort [Descending]"};
                return menuOptions;
        }
    }

    public void selectItem(String selectedOption,int rowNumber,int colNumber,boolean rowSelection) {
        String colName = null;

        if(selectedOption.trim().equalsIgnoreCase("Delete Column")) {
            // Row 0 of the grid holds the column headers, so this reads the name of the clicked
            // column.
            colName = showReport.grid.getCellValue(0, colNumber);
            // Client code and ISIN number form the row key, so these columns cannot be removed;
            // the user gets a beep and a status message instead.
            if(colName.equalsIgnoreCase("ClientCode") || colName.equalsIgnoreCase("ISIN No")) {
                showReport.grid.getToolkit().beep();
                tradingCalls.showStatus.setMessage(new StringBuilder(String.valueOf(colName)).append(" can not be deleted.").toString());
                return;
            }
            showReport.grid.deleteColumn(colNumber);
            refresh();
            return;
        }

        // Every option other than deleting a column is handled by ShowReport.
        showReport.menuCommand(ShowReport.COLLATERALREPORT, selectedOption, rowNumber, colNumber, rowSelection);
    }

    public void exit() {
        if (showReport != null)  showReport.exit();
    }

    public void clear() {
        valuesList.clear();
        refresh();
    }

    public void itemStateChanged(ItemEvent iE) {
    }

    public void actionPerformed(ActionEvent aE) {
        // Go only redraws the grid from the cache with the current selection, while Refresh
        // fetches the data again from the server.
        if(aE.getSource() == btnGo) {
        showReport.refresh();
        }
       else if(aE.getSource() == btnRefresh) {
            refreshReport();
        } else if(aE.getSource() == printButton) {
            int reportType = ShowReport.COLLATERALREPORT;

            // When a reports URL is configured, the HTML report opens with the report type,
            // session and client code as query parameters; the grid print command below runs in
            // either case.
            if( tradingCalls.receiveParams.reportsURL != null && tradingCalls.receiveParams.reportsURL.trim().length() > 0)  {

                tradingCalls.app.showHTMLReports(new StringBuilder(String.valueOf(tradingCalls.receiveParams.reportsURL.trim())).append("?ReportType=").append(reportType).append("&SessionNo=").append(tradingCalls.SessionNo).append("&ClientCode=").append(tradingCalls.ClientCode).toString());

            }
            showReport.menuCommand(reportType, "Print Report", 0, 0, false);

        }
    }

private Panel getAdvancedFilterPanel() {

          if(filtersPanel != null)
            return filtersPanel;

        // One row of five cells; components are added in order, so the blank labels below keep
        // Print and Refresh in the same cells for non-dealers.
        filtersPanel = new Panel(new GridLayout(1,5));

        if (tradingCalls.isDealer && tradingCalls.app.receiveParams.isActiveClientCode){
            filtersPanel.add(new Label("          Client Code"));
            choiceClient = new Choice();
            choiceClient.addKeyListener(this);
            // "ALL" is the first entry, so the Choice starts unfiltered; fillContracts adds the
            // client codes found in the data.
            choiceClient.addItem("ALL");
            filtersPanel.add(choiceClient);

                btnGo = new Button("Go");
                btnGo.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
                btnGo.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
                btnGo.addActionListener(this);
                btnGo.addKeyListener(this);
                filtersPanel.add(btnGo);

        }

        printButton = new Button("Print");
        printButton.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
        printButton.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
        printButton.addActionListener(this);
         printButton.addKeyListener(this);

        btnRefresh = new Button("Refresh");
        btnRefresh.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
        btnRefresh.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
        btnRefresh.addActionListener(this);
         btnRefresh.addKeyListener(this);

        recordCount = new Label();
        filtersPanel.add(recordCount);

            // For a dealer the text field holds the active client code and is disabled, so it
            // cannot be edited; it is created but not placed on the panel.
            if (tradingCalls.isDealer)  {
            choiceClientCode = new TextField();
            choiceClientCode.setText(tradingCalls.activeClientCode) ;
            choiceClientCode.setEnabled(false);
            }
            else
            {
            filtersPanel.add(new Label());
            filtersPanel.add(new Label());
            }
        filtersPanel.add(printButton);
        filtersPanel.add(btnRefresh);

                return filtersPanel;
}
    /**
     * Needs showReport to exist, since the client code is read from its filter panel; unlike basic
     * mode, the stored client code is not trimmed before the comparison.
     */
    private ArrayList getAdvancedFilteredRows(String[] columnsList){
   ArrayList rowVector = new ArrayList();
        String[] pOrderValues = (String[])null;
        String[] cacheArray = (String[])null;


        Collection collection = valuesList.values();
        Iterator iterator = collection.iterator();


        String clientCode =    showReport.filterPanel.choiceClientCode == null ? "All" : showReport.filterPanel.choiceClientCode.getSelectedItem();

             boolean allClientCodeFlag = clientCode.equalsIgnoreCase("All");
    int noOfColumns = columnsList.length;

        while(iterator.hasNext()) {

            pOrderValues = (String[])iterator.next();
            cacheArray = new String[noOfColumns];

            if(!allClientCodeFlag && !(pOrderValues[clientCodeIndex].equalsIgnoreCase(clientCode)))
                continue;

            for(int i = 0; i < noOfColumns; i++) {
                Object o = fieldPos.get(columnsList[i].toUpperCase());
                if(o != null && pOrderValues[Integer.parseInt(String.valueOf(o))] != null) {
                    cacheArray[i] = pOrderValues[Integer.parseInt(String.valueOf(o))].trim();
                } else cacheArray[i] = "";
            }

            rowVector.add(cacheArray);
        }

        if(recordCount != null)
            recordCount.setText(new StringBuilder("Displaying ").append(rowVector.size()).append("/").append(valuesList.size()).toString());

        if(printButton != null)
            printButton.setEnabled(rowVector.size() > 0 ? true : false);

        return rowVector;
    }


    public Label getStatusLabel(){return null;}
    public String getStatusMessage(int numberOfRows){return null;}

     public FilterMapping getFilterMapping(){
          return filterMapping;
     }

    /**
     * Collects each distinct client code in the cache, keyed by its uppercase form, so codes that
     * differ only in case become one entry.
     */
    private void resetFilterMapping(){
    String[] arrayValues = (String[])null;


        intializeMapping();

        Iterator iterator = valuesList.values().iterator();
        while(iterator.hasNext()) {
            arrayValues = (String[])iterator.next();
            filterMapping.clientCode.put(arrayValues[clientCodeIndex].toUpperCase(), arrayValues[clientCodeIndex]);
        }


    }

   /**
    * Escape on any filter control closes the report.
    */
   public void keyPressed(KeyEvent kE){
    if(kE.getKeyCode() == KeyEvent.VK_ESCAPE)
            exit();

       }

  public void keyTyped(KeyEvent kE){}
  public void keyReleased(KeyEvent kE){}
     /**
      * Only basic mode with a dealer's active client code fills the Choice; it returns early if
      * the Choice has not been built yet.
      */
     private void fillContracts() {

if (tradingCalls.app.ParametersInfo.advanceFilters) return;

String[] Values = (String[])null;
        String clientCode = null;

        int i = 0;
        int nItems = 0;

        Collection collection = valuesList.values();
        Iterator iterator = collection.iterator();

        while(iterator.hasNext()) {
            Values = (String[])iterator.next();

                if (tradingCalls.isDealer && tradingCalls.app.receiveParams.isActiveClientCode)   {
                    clientCode = Values[clientCodeIndex];
                    if(choiceClient == null)
                        return;
                    nItems = choiceClient.getItemCount();
                    // Linear, case-insensitive search; ending with i == nItems means the code is
                    // new and is appended, and codes already listed are never removed.
                    for(i = 0; i < nItems; i++) {
                        if(choiceClient.getItem(i).equalsIgnoreCase(clientCode))
                            break;
                    }
                    if(i == nItems)
                        choiceClient.add(clientCode);
                }


        }
    }
}
