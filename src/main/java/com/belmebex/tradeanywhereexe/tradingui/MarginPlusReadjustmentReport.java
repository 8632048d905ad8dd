/*
 * Keeps the rows of a margin-plus readjustment report, keyed by ORIGINALORDERID. It supplies
 * filtered rows, a filter panel and a row menu to a ShowReport. refreshReport disables Refresh and
 * asks tradingCalls.getReport for data. loadReportFromDatabase copies the rows in tradingCalls.tc
 * into valuesList and re-enables Refresh once the download is complete. getFilteredRows applies
 * the exchange, buy/sell and client-code filters each time ShowReport refreshes. A row menu pick
 * of "Readjustment" hands the row's order id, client code and exchange to
 * tradingCalls.readjustmentAction. show must run first so that refresh reaches a ShowReport, and
 * getFilterPanel must run before the filter controls exist.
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

public class MarginPlusReadjustmentReport implements ReportInterface, MenuInterface, ActionListener, ItemListener, KeyListener {

    /**
     * Maps each upper-cased field name, and each upper-cased title after a '#', to its column
     * index; for example, "CLIENTCODE#Client Code" at index 4 stores CLIENTCODE→4 and CLIENT
     * CODE→4.
     */
    private HashMap<String, Integer> fieldPos = null;
    /**
     * One row per ORIGINALORDERID, so a later row with the same id replaces the earlier one.
     */
    private Map<String, String[]> valuesList = null;
    private TradeAnywhereTradingCalls tradingCalls = null;
    public ShowReport showReport = null;
    private String[] defaultColumns = null;
    private String[] columnsList = null;
    private TextField choiceClientCode = null;
    private Choice choiceClient = null;// Client Code
    private Choice choiceReportFor = null;
    private Choice choiceSegment = null;
    private Choice choiceExchange = null;
    private Choice choiceBuySell = null;
    private Panel filtersPanel = null;
    private Button refreshButton = null, goButton = null, printButton = null;
    private Label recordCount = null;
    private FilterMapping filterMapping = null;
    private String reportName = null;
    private String reportTitle = null;
    private int reportType = 0;
    private String defaultSortColName = null;
    private boolean isAscending = true;
    /**
     * clientCodeIndex is set in the constructor only in the dealer/multiple-client choice mode,
     * which is the same mode in which fillContracts reads it.
     */
    private int recCount = 0, clientCodeIndex  = 0;
    private NumberFormat nF = NumberFormat.getInstance();
    private int segmentIndex = -1;
    private PledgeReleaseForm pldRelForm = null;
    private String selectedOption = null;

    /**
     * Creating Object
     */
    public MarginPlusReadjustmentReport(TradeAnywhereTradingCalls tradingCalls, String[] defaultColumns, String[] ColumnsList,
            int reportType, String reportName, String reportTitle, String defaultSortColName, boolean isAscending) {

        int count = 0;
        this.reportType = reportType;
        this.reportName = reportName;
        this.reportTitle = reportTitle;
        this.tradingCalls = tradingCalls;
        this.defaultColumns = defaultColumns;
        this.columnsList = ColumnsList;

        valuesList = new ConcurrentHashMap<String, String[]>(0, 1.0f);
        fieldPos = new HashMap<String, Integer>();

        // Splits each "field#title" entry at the first '#'; an entry with no '#' is stored under
        // its field name alone.
        for (count = 0; count < ColumnsList.length; count++) {
            int ind = ColumnsList[count].indexOf("#");
            String fld = ColumnsList[count];
            String title = null;

            if (ind != -1) {
                title = fld.substring(ind + 1);
                fld = fld.substring(0, ind);
            }

            fieldPos.put(fld.toUpperCase(), new Integer(count));

            if (title != null) {
                fieldPos.put(title.toUpperCase(), new Integer(count));
            }
        }
        this.defaultSortColName = defaultSortColName;
        this.isAscending = isAscending;

       if ((tradingCalls.isDealer || tradingCalls.isMultipleClientCode) && 
            (tradingCalls.app.receiveParams.isActiveClientCode || tradingCalls.isMultipleClientCode)) {
            // Requires a CLIENTCODE column in this mode; without one, fieldPos.get returns null
            // and parseInt("null") throws NumberFormatException.
            clientCodeIndex = Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")));
        }
        intializeMapping();
    }

    private void intializeMapping() {
        filterMapping = null;
        filterMapping = new FilterMapping();
        filterMapping.exchanges = new HashMap<>(0, 1.0f);
        filterMapping.symbols = new HashMap<>(0, 1.0f);
        filterMapping.expiryDates = new HashMap<>(0, 1.0f);
        filterMapping.optionTypes = new HashMap<>(0, 1.0f);
        filterMapping.strikePrices = new HashMap<>(0, 1.0f);
        filterMapping.status = new HashMap<>(0, 1.0f);
        filterMapping.clientCode = new HashMap<>(0, 1.0f);
        filterMapping.tradingAccount = new HashMap<>(0, 1.0f);
        filterMapping.orderNumbers = new HashMap<>(0, 1.0f);
        filterMapping.orderTypes = new HashMap<>(0, 1.0f);
        filterMapping.products = new HashMap<>(0, 1.0f);
        filterMapping.buySells = new HashMap<>(0, 1.0f);
    }

    /** Poplate data in list while show form */
    @SuppressWarnings("static-access")
    public synchronized void loadReportFromDatabase() {

        int row = 0, col = 0;
        // Rows are read only when tc reports a positive count that is not Integer.MAX_VALUE.
        if (tradingCalls.tc.getNumberOfRows() > 0 && tradingCalls.tc.getNumberOfRows() != Integer.MAX_VALUE) {
            for (row = 0; row < tradingCalls.tc.getNumberOfRows(); row++) {
                String mpReadjustmentpacket[] = new String[tradingCalls.tc.getNumberOfColumns()];
                for (col = 0; col < tradingCalls.tc.getNumberOfColumns(); col++) {
                    mpReadjustmentpacket[col] = tradingCalls.tc.getValue(row, col);
                }

                // The array length is the table's column count, so a table two columns wide or
                // less adds nothing.
                if (mpReadjustmentpacket.length > 2) {
                    valuesList.put(mpReadjustmentpacket[Integer.parseInt(String.valueOf(fieldPos.get("ORIGINALORDERID")))], mpReadjustmentpacket);
                }
            }
        }
        // Pairs with setProcessing(false) in refreshReport: Refresh stays disabled until the
        // download completes.
        if (tradingCalls.tc.isDownloadComplete()) {
            refresh();
            setProcessing(true);
        }
    }

    /** Update Data */
    private void refresh() {
        // Before show has created showReport, rows are only stored; after it, new client codes
        // also reach the client filter.
        if (showReport != null) {
            showReport.refresh();
            fillContracts();
        }
    }

    /** Show report form */
    public synchronized void show(Color dataFGColor, Color dataBGColor, Color titleFGColor, Color titleBGColor) {
        // The ShowReport is created once with its default sort; later calls only show it again
        // with new colours.
        if (showReport == null) {
            String reportTitle = this.reportTitle;
            TradeAnywhereTradingCalls tradingCalls = this.tradingCalls;
            int reportType = this.reportType;
            MPApplet app = this.tradingCalls.app;
            showReport = new ShowReport(reportTitle, this, this, tradingCalls, reportType, MPApplet.ParametersInfo.advanceFilters);
            showReport.setDefaultSortOrder(defaultSortColName, isAscending);
        }
        showReport.show(dataFGColor, dataBGColor, titleFGColor, titleBGColor);
    }

    /** Dispaly data */
    public ArrayList getFilteredRows(String[] columnsList) {
        // Builds each output row in the order of the requested columnsList; a column missing from
        // fieldPos, or a null cell, becomes "". For example, {"EXCHANGE","XYZ"} yields {exchange
        // value, ""}.
        ArrayList<String[]> rowVector = new ArrayList<String[]>();
        String[] pOrderValues = null, cacheArray = null;
        String clientCode = null, segment = null;
        segmentIndex = -1;
        Collection collection = valuesList.values();
        Iterator iterator = collection.iterator();
        int noOfColumns = columnsList.length, clientCodeIndex = 0;
        // This local shadows the field and is looked up on every call, so it works even outside
        // the mode in which the constructor sets the field.
        clientCodeIndex = Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")));
        int exchangeIndex = Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")));
        int buySellIndex = Integer.parseInt(String.valueOf(fieldPos.get("BUY/SELL")));
        // Before getFilterPanel has built the controls, each filter counts as "All" and every row
        // passes.
        String exchange = choiceExchange == null ? "All" : choiceExchange.getSelectedItem().trim();
        String buySell = choiceBuySell == null ? "All" : choiceBuySell.getSelectedItem().trim();

        
        // The same mode test as in the constructor and in getFilterPanel decides whether the
        // client filter is the Choice or the TextField.
        if ((tradingCalls.isDealer || tradingCalls.isMultipleClientCode) && 
            (tradingCalls.app.receiveParams.isActiveClientCode || tradingCalls.isMultipleClientCode)) 
        {
            clientCode = choiceClient == null ? "All" : choiceClient.getSelectedItem().trim();
        } 
        else 
        {
            clientCode = choiceClientCode == null ? "All" : choiceClientCode.getText().trim();
        }
        // Comparisons ignore case, so the "ALL" item the panel adds also matches "All".
        boolean allClientCodeFlag = clientCode.equalsIgnoreCase("All");
        boolean allExchangeFlag = exchange.equalsIgnoreCase("All");
        boolean allBuySellFlag = buySell.equalsIgnoreCase("All");
        while (iterator.hasNext()) {
            pOrderValues = (String[]) iterator.next();
            cacheArray = new String[noOfColumns];
            // A row passes only if every filter that is not All matches its trimmed cell, ignoring
            // case.
            if ((allClientCodeFlag || pOrderValues[clientCodeIndex].trim().equalsIgnoreCase(clientCode))
                    && (allExchangeFlag || pOrderValues[exchangeIndex].trim().equalsIgnoreCase(exchange))
                    && (allBuySellFlag || pOrderValues[buySellIndex].trim().equalsIgnoreCase(buySell))) {
                for (int i = 0; i < noOfColumns; i++) {
                    Object obj = fieldPos.get(columnsList[i].toUpperCase());
                    if (obj != null && pOrderValues[Integer.parseInt(String.valueOf(obj))] != null) {
                        cacheArray[i] = pOrderValues[Integer.parseInt(String.valueOf(obj))].trim();
                    } else {
                        cacheArray[i] = "";
                    }
                }
                rowVector.add(cacheArray);
            }

        }

        if (recordCount != null) {
            // Shows visible over stored rows; for example, 3 of 10 rows passing gives "Displaying
            // 3/10".
            recordCount.setText("Displaying " + rowVector.size() + "/" + valuesList.size());
        }
        if (printButton != null) {
            printButton.setEnabled(rowVector.size() > 0);
        }
        return rowVector;
    }

    /** Refresh report */
    public synchronized void refreshReport() {
        String selectedClientCode = null;
        int reportFor = 3;

        // In multiple-client mode choiceClient must already exist, which getFilterPanel ensures in
        // that mode.
        if (tradingCalls.isMultipleClientCode) {
            selectedClientCode = choiceClient.getSelectedItem().trim();
        } else {
            // A dealer with active client code on asks for "ALL". Otherwise a dealer uses
            // activeClientCode and a client uses its own ClientCode.
            selectedClientCode = tradingCalls.isDealer && tradingCalls.app.receiveParams.isActiveClientCode
                    ? "ALL" : (tradingCalls.isDealer ? tradingCalls.activeClientCode : tradingCalls.ClientCode);
        }
         // A single-client view drops all stored rows. Multiple-client mode drops only the
         // selected client's rows, so other clients' rows stay until replaced.
         if(!tradingCalls.isMultipleClientCode)
        valuesList.clear();
        else
        removeOldRecords( selectedClientCode);
        
        // reportFor stays 3 unless a report-for choice has been set.
        if (choiceReportFor != null) {
            reportFor = choiceReportFor.getSelectedIndex();
        }
       
        // Refresh stays disabled while the request is pending; a failed request re-enables it at
        // once and shows tc's message.
        setProcessing(false);
        if (!tradingCalls.getReport(reportName, tradingCalls.SessionNo, selectedClientCode,
                "ALL","ALL", "ALL",
                "ALL", "Day", "", tradingCalls.ClientCode, "", "", "", "", "ALL", tradingCalls.source, reportFor)) {
            tradingCalls.showStatus.setMessage("Error " + reportName + " Report: " + tradingCalls.tc.getMessage());
            setProcessing(true);
        }
        
    }

    /**
     * Passing true enables the Refresh button and false disables it; before the panel is built
     * this does nothing.
     */
    public void setProcessing(boolean isProcessing) {
        if (refreshButton != null) {
            refreshButton.setEnabled(isProcessing);
        }
    }

    public String[] getDefaultColumnsList() {
        return defaultColumns;
    }

    public String[] getTotalColumnsList() {
        return columnsList;
    }

    public void exit() {
        if (showReport != null) {
            showReport.exit();
        }
    }

    /**
     * A call without a row selection gives column commands. With a row, "Readjustment " is offered
     * unless the row's ALLOWREADJUSTMENT cell is "0", and null is returned in that case.
     */
    public String[] getMenuOptions(boolean rowSelection, int rowColNumber) {

        if (!rowSelection) {
            String[] menuOptions = {"Auto Size Column", "Seperator", "Sort [Ascending]", "Sort [Descending]"};
            return menuOptions;
        }


        String val = showReport.getCellValueByColumnName("ALLOWREADJUSTMENT", rowColNumber);



        if (!val.equalsIgnoreCase("0")) {
            String[] menuOptions = {"Readjustment "};
            return menuOptions;
        } 
       
        else {
            return null;
        }

    }

    public void selectItem(String selectedOption, int rowNumber, int colNumber, boolean rowSelection) {


        // The row's cells are read by column name, so they do not depend on the current column
        // order.
        String orderID = showReport.getCellValueByColumnName("ORIGINALORDERID", rowNumber);
        String requestedBy = showReport.getCellValueByColumnName("CLIENTCODE", rowNumber);

        String exchange = showReport.getCellValueByColumnName("EXCHANGE", rowNumber);

        showReport.getCellValueByColumnName("ALLOWREADJUSTMENT", rowNumber);


        // Trimming lets the offered "Readjustment " with its trailing space match; the session
        // number is trimmed before it is passed on.
        if (selectedOption.trim().equalsIgnoreCase("Readjustment")) {
            tradingCalls.readjustmentAction(orderID, requestedBy, tradingCalls.source, tradingCalls.SessionNo.trim(),exchange);
        }

        else {
            // Other picks, such as sort or auto-size, go to ShowReport's generic handling.
            showReport.menuCommand(reportType, selectedOption, rowNumber, colNumber, rowSelection);
        }
    }

    /**
     * In multiple-client mode stored rows are kept; either way the view is redrawn.
     */
    public void clear() {
        if(!tradingCalls.isMultipleClientCode)
        valuesList.clear();
        refresh();
    }

    /** OnAction event of button */
    public void actionPerformed(ActionEvent aE) {
        // Any button press first resets the timer.
        tradingCalls.resetTimer();
        if (aE.getSource() == refreshButton) {
            refreshReport();
        } else if (aE.getSource() == goButton) {
            // GO re-filters the stored rows locally without a new request; Refresh fetches fresh
            // data.
            showReport.refresh();
        } else if (aE.getSource() == printButton) {
            // With a non-blank reportsURL, Print opens base + "?ReportType=" + reportType +
            // "&SessionNo=" + session + "&ClientCode=" + client; otherwise it falls back to
            // ShowReport's print command.
            if (tradingCalls.receiveParams.reportsURL != null && tradingCalls.receiveParams.reportsURL.trim().length() > 0) {
                tradingCalls.app.showHTMLReports(tradingCalls.receiveParams.reportsURL.trim() + "?ReportType=" + reportType + "&SessionNo="
                        + tradingCalls.SessionNo + "&ClientCode=" + tradingCalls.ClientCode);
            } else {
                showReport.menuCommand(reportType, "Print Report", 0, 0, false);
            }
        }
    }

    /** Filter Panel */
    public Panel getFilterPanel() {
        // The panel and its controls are built once; later calls return the same panel, so the
        // filter fields keep their values.
        if (filtersPanel != null) {
            return filtersPanel;
        }
        StringTokenizer st = null;

        // The grid has 2 rows and 8 columns, and components fill it in the order they are added.
        filtersPanel = new Panel(new GridLayout(2, 8, 2, 5));
        filtersPanel.addKeyListener(this);

        filtersPanel.add(new Label(" Exchange"));
        filtersPanel.add(new Label(" Buy/Sell"));
        if (tradingCalls.isDealer || tradingCalls.isMultipleClientCode) {
            filtersPanel.add(new Label(" Client Code"));
            filtersPanel.add(new Label(" Trading Account"));
        }

        choiceClientCode = new TextField();
        choiceClientCode.addKeyListener(this);
        choiceExchange = new Choice();
        choiceExchange.addKeyListener(this);
        choiceBuySell = new Choice();
        choiceBuySell.addKeyListener(this);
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

        choiceBuySell.addItemListener(this);
        // Exchange items come from a "^"-separated list: the client's entry in exchgMap in
        // multiple-client mode, or else userExchangeList. For example, "A^B" gives A, B, then ALL.
        if (tradingCalls.isMultipleClientCode) {
            st = new StringTokenizer(tradingCalls.multipleClientDetails.exchgMap.get(tradingCalls.ClientCode.trim()), "^");
        } else {
            st = new StringTokenizer(tradingCalls.userExchangeList.trim(), "^");
        }

        while (st.hasMoreTokens()) {
            choiceExchange.add(st.nextToken().trim());
        }
        choiceExchange.add("ALL");
        choiceBuySell.add("ALL");
       
        // ALL is added last, so it must be selected explicitly. On the buy/sell Choice, ALL is
        // added first, and AWT selects the first item added.
        choiceExchange.select("ALL");
        choiceBuySell.add("B");
        choiceBuySell.add("S");


        filtersPanel.add(choiceExchange);

        filtersPanel.add(choiceBuySell);

        filtersPanel.add(goButton);

        recordCount = new Label();
        recordCount.addKeyListener(this);
        filtersPanel.add(recordCount);

        // A plain client gets a TextField filled with its own code that is never added to the
        // panel, so the filter still applies to it. A dealer without active client code mode sees
        // that dealer's activeClientCode in a disabled field. Every other case gets a client
        // Choice that starts with ALL.
        if (!tradingCalls.isDealer && !tradingCalls.isMultipleClientCode) {
            choiceClientCode.setText(tradingCalls.ClientCode.trim());
        } else if (!tradingCalls.app.receiveParams.isActiveClientCode && !tradingCalls.isMultipleClientCode) {
            filtersPanel.add(choiceClientCode);
            choiceClientCode.setText(tradingCalls.activeClientCode);
            choiceClientCode.setEnabled(false);
        } else {
            choiceClient = new Choice();
            choiceClient.addKeyListener(this);
            choiceClient.addItemListener(this);
            choiceClient.addItem("ALL");
            filtersPanel.add(choiceClient);
        }
        return filtersPanel;
    }

    /**
     * In multiple-client mode the code is appended to the Choice; otherwise it replaces the
     * TextField text. Either way the view is redrawn.
     */
    public void setClientCode(String clientCode) {
        
                if (tradingCalls.isMultipleClientCode) {

            if (choiceClient != null) {

                choiceClient.add(clientCode);
            }
        } else {

            if (choiceClientCode != null) {

                choiceClientCode.setText(clientCode);
            }
        }
       
        refresh();
    }

    public Label getStatusLabel() {
        // The status label exists only when this report's title matches
        // ShowReport.reportNames[ShowReport.MARGINPLUSREADJUSTMENTREPORT].
        if (ShowReport.reportNames[ShowReport.MARGINPLUSREADJUSTMENTREPORT].trim().equalsIgnoreCase(reportTitle.trim())) {
            return new Label("   ", Label.LEFT);
        }

        return null;
    }

    public String getStatusMessage(int numberOfRows) {
        String str = "";
        if (ShowReport.reportNames[ShowReport.MARGINPLUSREADJUSTMENTREPORT].trim().equalsIgnoreCase(reportTitle.trim())) {
            return str;
        }

        return str;
    }

    public FilterMapping getFilterMapping() {
        return filterMapping;
    }

    /**
     * Integer.MAX_VALUE signals that no ShowReport exists yet.
     */
    public int getSelectedColumn() {
        if (showReport != null) {
            return showReport.getSelectedColumn();
        }
        return Integer.MAX_VALUE;
    }

    /**
     * A filter selection only resets the timer; the rows are re-filtered when GO or a refresh
     * runs.
     */
    public void itemStateChanged(ItemEvent iE) {
        tradingCalls.resetTimer();
    }

    public void keyPressed(KeyEvent kE) {
        tradingCalls.resetTimer();
        // Escape pressed in any control that has this listener closes the report.
        if (kE.getKeyCode() == KeyEvent.VK_ESCAPE) {
            exit();
        }
    }

    public void keyTyped(KeyEvent kE) {
    }

    public void keyReleased(KeyEvent kE) {
    }

    /**
     * Refills the order form's delivery choice with three options. An obl order is fixed to DP
     * FREE STOCK and the choice is locked. Asset codes BEN, DPH and DPF select the matching
     * option. MTF sets the trading account to the upper-cased delAcc when it is non-blank and
     * leaves MTF as the only delivery option. Any other code keeps the three options.
     */
    private void selDeliveryType(String assetType, boolean obl, String delAcc) {


        tradingCalls.tradingOrderForm.getchcDelivery().removeAll();




        tradingCalls.tradingOrderForm.getchcDelivery().addItem("BENEFICIARY");
        tradingCalls.tradingOrderForm.getchcDelivery().addItem("DP MARGIN");
        tradingCalls.tradingOrderForm.getchcDelivery().addItem("DP FREE STOCK");


        if (obl) {
            tradingCalls.tradingOrderForm.getchcDelivery().select("DP FREE STOCK");
            tradingCalls.tradingOrderForm.getchcDelivery().setEnabled(false);
            return;
        } else if ((assetType != null && assetType.trim().toUpperCase().equalsIgnoreCase("BEN"))) {
            tradingCalls.tradingOrderForm.getchcDelivery().select("BENEFICIARY");

        } else if ((assetType != null && assetType.trim().toUpperCase().equalsIgnoreCase("DPH"))) {
            tradingCalls.tradingOrderForm.getchcDelivery().select("DP MARGIN");

        } else if ((assetType != null && assetType.trim().toUpperCase().equalsIgnoreCase("DPF"))) {
            tradingCalls.tradingOrderForm.getchcDelivery().select("DP FREE STOCK");

        } else if ((assetType != null && assetType.trim().toUpperCase().equalsIgnoreCase("MTF"))) {
            /**
             * Assign delivery account
             */

            if (delAcc != null && !delAcc.trim().equalsIgnoreCase("")) {
                tradingCalls.tradingOrderForm.getchcTradAcc().removeAll();
                tradingCalls.tradingOrderForm.getchcTradAcc().add(delAcc.trim().toUpperCase());
            }

            tradingCalls.tradingOrderForm.getchcDelivery().removeAll();
            tradingCalls.tradingOrderForm.getchcDelivery().add("MTF");         }
                }

    /**
     * Update filter value
     */
    private void fillContracts() {
        // With advanced filters on, the filter choices are not filled from the data.
        if (MPApplet.ParametersInfo.advanceFilters) {
            return;
        }

        Collection collection = valuesList.values();
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            String Values[] = (String[]) iterator.next();

            // Adds each stored row's client code to choiceClient if it is not already there; if
            // choiceClient does not exist, the whole scan stops.
            if ((tradingCalls.isDealer || tradingCalls.isMultipleClientCode) && 
                    (tradingCalls.app.receiveParams.isActiveClientCode || tradingCalls.isMultipleClientCode)) {

                String clientCode = Values[clientCodeIndex];
                if (choiceClient == null) {
                    return;
                }
                int nItems = choiceClient.getItemCount();
                int i = 0;
                // A case-insensitive linear search: i reaches nItems only when no item matches,
                // and only then is the code appended.
                for (i = 0; i < nItems && !choiceClient.getItem(i).equalsIgnoreCase(clientCode); i++);
                if (i == nItems) {
                    choiceClient.add(clientCode);
                }
            }
            // Segment values are collected only when this report's title is the MTF position
            // report's name.
            if (reportTitle.equalsIgnoreCase(ShowReport.reportNames[ShowReport.MTFPOSITIONREPORT])) {
                if (choiceSegment == null) {
                    return;
                }
                String segmentAcc = Values[segmentIndex];
                int nItems = choiceSegment.getItemCount();
                int i = 0;
                for (i = 0; i < nItems && !choiceSegment.getItem(i).equalsIgnoreCase(segmentAcc); i++);
                if (i == nItems) {
                    choiceSegment.add(segmentAcc);
                }
            }

        }

    }
    /**
     * Update filter value
     */
    public void addMultiLevelClients() {


        // Replaces every item, including ALL, with the non-blank keys of multipleClientDetailsMap,
        // then selects the logged-in ClientCode.
        if (choiceClient != null) {
         choiceClient.removeAll();
         String key = null;
             Iterator itr = tradingCalls.multipleClientDetailsMap.keySet().iterator();
              while (itr.hasNext()) 
            {

                key = (String) itr.next();
                if (key != null && !key.trim().equalsIgnoreCase("")) {
                    choiceClient.add(key);


                }
            }
           
            choiceClient.select(tradingCalls.ClientCode);
        }
    }
    
     /**
      * Deletes the rows whose CLIENTCODE matches clientCode after trimming, ignoring case.
      * Matching keys are gathered in a first pass and removed in a second.
      */
     private void removeOldRecords(String clientCode) {
        String key = null, cliCode = null;
        String[] exercisePacket = null;
        List<String> tranidList = new ArrayList<String>();

        Iterator itr = valuesList.keySet().iterator();

        while (itr.hasNext()) {

            key = (String) itr.next();
           
            if (key != null && !key.trim().equalsIgnoreCase("")) {
                exercisePacket = valuesList.get(key);
                
                cliCode = exercisePacket[Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")))];

                if (clientCode.trim().equalsIgnoreCase(cliCode.trim())) {

                    tranidList.add(key);
                }
            }
        }
        ListIterator listItr = tranidList.listIterator();

        while (listItr.hasNext()) {

            key = (String) listItr.next();

            if (key != null && !key.trim().equalsIgnoreCase("")) {
                valuesList.remove(key);

            }

        }
    }

    public HashMap<String, Integer> getFieldPos() {
        return fieldPos;
    }

    /**
     * A replacement map must still hold the CLIENTCODE, EXCHANGE, BUY/SELL and ORIGINALORDERID
     * keys, because filtering and loading parse those indexes.
     */
    public void setFieldPos(HashMap<String, Integer> fieldPos) {
        this.fieldPos = fieldPos;
    }
}
