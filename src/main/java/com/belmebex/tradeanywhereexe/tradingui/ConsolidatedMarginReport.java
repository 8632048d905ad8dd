/*
 * Shows a consolidated client-margin report as a two-column Description/Funds grid inside a window
 * managed by the trading calls object. The constructor builds an empty grid and a filter bar with
 * a client-code chooser. refreshReport picks the client code and sends a
 * "ConsolidatedClientMargin" request. The response list goes through showReport(ArrayList) into
 * fillList, which rebuilds the table from '#'-separated rows. The Refresh button is disabled while
 * a request is outstanding, and createTable enables it again when the response is drawn.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.Window;
import com.belmebex.ui.grid.Cell;
import com.belmebex.ui.grid.Table;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ConsolidatedMarginReport extends Panel implements ReportInterface, ActionListener, MouseListener, FocusListener, KeyListener {

   /**
    * Gives access to report parameters, colors, session data, the window manager and the request
    * call; the constructor dereferences it at once, so it must not be null.
    */
   public TradeAnywhereTradingCalls tradingCalls = null;
   private Label text = null;
   private Button refresh = null, withDraw = null;
   private Table grid = null;
   private Choice choiceClientCode = null;
   /**
    * These defaults are replaced in the constructor by the configured consolidated-margin colors.
    */
   private Color cellBGColor = Color.white, cellFGColor = Color.black, fixedCellBGColor = Color.white, fixedCellFGColor = Color.black;
   private Color headerBGColor = Color.white, headerFGColor = Color.black;
   private String reportType = null;
   private int screenWidth = 0, screenHeight = 0;
   /**
    * Stays false until the first refreshReport, so fillList copies response content into the grid
    * only after a refresh has been requested.
    */
   private boolean refreshFlag = false;
   /**
    * Window name used both to create the report window and to find it again in showReport.
    */
   private String title = "ClientMargin";
   /**
    * Holds the Description text of the row last chosen through getSelectedCode.
    */
   public String particular = "";

   public ConsolidatedMarginReport(TradeAnywhereTradingCalls tradingCalls,Frame parent) {

      this.tradingCalls = tradingCalls;
        cellBGColor = this.tradingCalls.receiveParams.getConsolidtaedMarginColors("dataBGColor");
        cellFGColor = this.tradingCalls.receiveParams.getConsolidtaedMarginColors("dataFGColor");
        fixedCellBGColor = this.tradingCalls.receiveParams.getConsolidtaedMarginColors("fixedCellBGColor");
        fixedCellFGColor = this.tradingCalls.receiveParams.getConsolidtaedMarginColors("fixedCellFGColor");
        headerBGColor = this.tradingCalls.receiveParams.getConsolidtaedMarginColors("titleBGColor");
        headerFGColor = this.tradingCalls.receiveParams.getConsolidtaedMarginColors("titleFGColor");

        screenWidth = this.tradingCalls.app.getToolkit().getScreenSize().width;
        screenHeight = this.tradingCalls.app.getToolkit().getScreenSize().height;

        setBounds(100, 75, 100, 200);
        setSize(450, 500);
        // Starts with an empty ten-row grid whose only content is the header row, so the panel can
        // be laid out before any data arrives.
        grid = createTable(null);
        Panel panelFilter = new Panel(new GridLayout(1, 4));

        setLayout(new BorderLayout());
        text = new Label();
        text.setBackground(this.tradingCalls.receiveParams.getTradingReportColor("TopFilterPanelBG"));
        text.setForeground(this.tradingCalls.receiveParams.getTradingReportColor("TopFilterPanelFG"));
        choiceClientCode = new Choice();
        choiceClientCode.addKeyListener(this);
        panelFilter.add(text, BorderLayout.WEST);
        Label lbl4 = new Label("    Client Code");
        lbl4.setBackground(this.tradingCalls.receiveParams.getTradingReportColor("TopFilterPanelBG"));
        lbl4.setForeground(this.tradingCalls.receiveParams.getTradingReportColor("TopFilterPanelFG"));
        lbl4.setFont(new Font(this.tradingCalls.receiveParams.tickerFont, this.tradingCalls.receiveParams.tickerFontStyle, this.tradingCalls.receiveParams.tickerFontSize));
        // A plain client with a single code gets that code in the chooser, but the chooser is
        // never added to the panel, so it stays hidden.
        if (!this.tradingCalls.isDealer && !this.tradingCalls.isMultipleClientCode) {
            choiceClientCode.add(this.tradingCalls.ClientCode);
        } else {
            panelFilter.add(lbl4);
            panelFilter.add(choiceClientCode);
            choiceClientCode.add(this.tradingCalls.activeClientCode);
            choiceClientCode.setEnabled(false);
            // In multiple-client mode the single active code is dropped and replaced by every key
            // of the client map. The entry matching the logged-in code, compared without case, is
            // preselected.
            if (this.tradingCalls.isMultipleClientCode) {
                choiceClientCode.removeAll();
                panelFilter.add(choiceClientCode);
                Iterator<String> subClientRspItr = this.tradingCalls.multipleClientDetails.multiClientMap.keySet().iterator();
                while (subClientRspItr.hasNext()) {
                    String client = subClientRspItr.next();
                    choiceClientCode.add(client);
                    if(client.equalsIgnoreCase(this.tradingCalls.ClientCode)){
                     choiceClientCode.select(client);
                    }
                    choiceClientCode.setEnabled(true);

                }
            }
        }

        refresh = new Button("Refresh");
        refresh.setBackground(this.tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
        refresh.setForeground(this.tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
        refresh.setFont(new Font(this.tradingCalls.receiveParams.tickerFont, this.tradingCalls.receiveParams.tickerFontStyle, this.tradingCalls.receiveParams.tickerFontSize));
        refresh.addActionListener(this);
        refresh.setBackground(this.tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
        refresh.setForeground(this.tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
        refresh.addKeyListener(this);

        withDraw = new Button("WithDraw");
        withDraw.addActionListener(this);
        withDraw.addKeyListener(this);

        panelFilter.add(refresh, BorderLayout.EAST);
        add(panelFilter, BorderLayout.NORTH);

        add(grid, BorderLayout.CENTER);
        grid.Refresh = true;
        grid.repaint();
        grid.autoSizeTable();
        grid.setColMoving(false);
        grid.setRowMoving(false);

        grid.addMouseListener(this);
        grid.requestFocus();
        // Refresh starts enabled so the user can send the first request.
        setProcessing(true);

    }

    public void fillList(ArrayList data) {
        ArrayList listTicker = new ArrayList();
        try {
            // The last list element is a separate record and is removed before the rows are read.
            // Its first '#' token is skipped and the rest is not used.
            int size = data.size() - 1;
            String multiplier = (String) data.get(size);
            data.remove(multiplier);
            StringTokenizer multi = new StringTokenizer(multiplier, "#");
            // skip the leading record count
            multi.nextToken();
            // Consumes the caller's list from the front, so the list is empty on return unless a
            // null row stops the loop early.
            while (!data.isEmpty()) {
                String tmp = (String) data.get(0);
                data.remove(0);
                // A null row ends the method before any grid update, so rows parsed so far are
                // discarded.
                if (tmp == null) {
                    return;
                }
                // Break the Ticker String
                StringTokenizer st = new StringTokenizer(tmp, "#");
                // Create the array for 'Tick' String
                String[] temp = new String[st.countTokens()];

                // Each '#' token becomes one cell. For example "Opening Balance#1500.00" yields a
                // two-cell row, and "Equity" yields a one-cell heading row.
                for (int i = 0; i < temp.length; i++) {
                    temp[i] = st.nextToken();
                }
                listTicker.add(temp);
                listTicker.trimToSize();
            }
            // A scratch table is built from the parsed rows, and only its size and content are
            // transferred into the displayed grid, so the grid keeps its listeners and placement.
            Table tab = createTable(listTicker);
            grid.setNumberOfColumns(tab.getNumberOfColumns());
            grid.setNumberOfRows(tab.getNumberOfRows());
            if (refreshFlag) {
                grid.replaceContent(tab.getContent());
            }
            grid.autoSizeTable();
            grid.Refresh = true;
            grid.repaint();
            grid.requestFocus();
        } catch (Exception e) {
        }
    }

    /**
     * A selector of 0 means the first data row (row 1, below the header), -1 means the last row,
     * and any other value means the grid's current row. The chosen row's Description is stored in
     * particular. It returns -1 when there is no grid.
     */
    private int getSelectedCode(int rowSelector) {
        int countRows = -1;
        if (grid != null) {
            if (rowSelector == 0) {
                countRows = 1;
            } else if (rowSelector == -1) {
                countRows = grid.getNumberOfRows() - 1;
            } else {
                countRows = grid.getCurrentRow();
            }
            particular = getCellValueByColumnName("Description", countRows);
            return countRows;
        } else {
            return countRows;
        }
    }

    /**
     * Searches header row 0 for a title equal to the name after trimming, ignoring case. For
     * example, "funds" matches column 1, and the value at that column in rowNo is returned. It
     * returns null when no title matches.
     */
    public String getCellValueByColumnName(String columnName, int rowNo) {
        if (grid == null) {
            return null;
        } else {
            for (int i = 0; i < grid.getNumberOfColumns(); i++) {
                if (grid.getCellValue(0, i).trim().equalsIgnoreCase(columnName.trim())) {
                    return grid.getCellValue(rowNo, i);
                }
            }
            return null;
        }
    }

    private Table createTable(ArrayList rows) {
        // The tabs pad the titles in this array, but they are trimmed away before being written
        // into the header cells.
        String[] columnTitle = {"\tDescription\t ", "\tFunds\t"};

        int numberOfRecords = 9; //row count
        int numberOfColumns = columnTitle.length;

        Table oldTable = null;

        // Always nine data rows plus a header, whatever the number of rows passed in. The
        // constructor calls this before the Refresh button exists, so the setProcessing call at
        // the end has no effect on that first call.
        oldTable = new Table("ClientMargin", numberOfRecords + 1, numberOfColumns, tradingCalls.app);
        oldTable.addKeyListener(this);
        oldTable.addFocusListener(this);
        for (int col = 0; col < numberOfColumns; col++) {
            oldTable.setCellValue(0, col, columnTitle[col].trim());
        }

        oldTable.setRow3D(0, true);
        oldTable.setCol3D(0, true);
        oldTable.setCol3D(1, true);

        // Freezing row 0 keeps the Description/Funds header in view while the rows scroll.
        oldTable.setNumberOfFrozenRows(1);
        oldTable.setNumberOfFrozenColumns(0);

        oldTable.setRowAlignment(0, 2);
        oldTable.autoSizeRow(0);
        oldTable.setTitleRowColor(headerFGColor, headerBGColor);
        oldTable.setSelectedRowColor(this.tradingCalls.app.receiveParams.getGridColor("SelectedRowBG"), this.tradingCalls.app.receiveParams.getGridColor("SelectedRowFG"));

        oldTable.setwindowBgColor(this.tradingCalls.app.receiveParams.gridWndBgColor);
        oldTable.setGridLineColors(this.tradingCalls.app.receiveParams.getMarketDepthColors("HorizontalGridColor"), this.tradingCalls.app.receiveParams.getMarketDepthColors("HorizontalGridColor"));
        oldTable.setVerticalGridLineColor(this.tradingCalls.app.receiveParams.getMarketDepthColors("VericalGridColor"));
        oldTable.setFont(this.tradingCalls.app.receiveParams.marketWatchFonts);
        oldTable.autoSizeTable();

        // Cell value formatting is switched off through a static call, so values appear exactly as
        // received.
        new Cell();
        Cell.enableCellValueFormat(false);
        if (rows != null) {

            for (int i = 0; i < rows.size(); i++) {
                String[] tmp = (String[]) rows.get(i);
                if (tmp != null) {
                    for (int j = 0; j < tmp.length; j++) {
                        // A row with one token is treated as a heading. Both columns of that grid
                        // row get the fixed-cell colors, so for row index 2 the cells (3,0) and
                        // (3,1) are colored.
                        if (tmp.length == 1) {
                            oldTable.setCellColor(i + 1, j, fixedCellFGColor, fixedCellBGColor);
                            oldTable.setCellColor(i + 1, j + 1, fixedCellFGColor, fixedCellBGColor);
                        } else {
                            oldTable.setCellColor(i + 1, j, cellFGColor, cellBGColor);
                        }
                        // The value goes to row i+1 because grid row 0 is the header.
                        oldTable.setCellValue(i + 1, j, tmp[j]);
                    }
                }
            }
        }
        // Enabling Refresh here is what ends the processing state that refreshReport starts.
        setProcessing(true);
        return oldTable;


    }

    public void setFocus() {
        refresh.requestFocus();
    }

    public void showReport(ArrayList arr) {
        fillList(arr);
    }

    public void setProcessing(boolean isProcessing) {
        if (refresh != null) {
            refresh.setEnabled(isProcessing);
        }
    }


    /**
     * A Button's action command defaults to its label, so the Refresh button matches "refresh"
     * here. The WithDraw button's command does not match, so it has no effect.
     */
    public void actionPerformed(ActionEvent ae) {

        if (ae.getActionCommand().equalsIgnoreCase("refresh")) {
            refreshReport();
        }

    }

    /**
     * Focus that reaches the table or the report window is passed on to the grid.
     */
    public void focusGained(FocusEvent focusEvent) {
        grid.requestFocus();
    }

    public void focusLost(FocusEvent focusEvent) {
    }

    /**
     * Chooses which client code to request. In multiple-client mode, a dealer sends "ALL" when
     * active-client mode is on and the active code otherwise. A non-dealer sends the chooser
     * value, but a choice of "ALL" becomes the logged-in code. Outside that mode, a dealer sends
     * the active code and anyone else sends the logged-in code.
     */
    public void refreshReport() {
        refreshFlag = true;
        String selectedClientCode = null;
         if (this.tradingCalls.isMultipleClientCode) {
                selectedClientCode = choiceClientCode.getSelectedItem().trim();
                 if (this.tradingCalls.isDealer){
                     selectedClientCode = (this.tradingCalls.isDealer && this.tradingCalls.app.receiveParams.isActiveClientCode)?"ALL":
                             ((this.tradingCalls.isDealer)?this.tradingCalls.activeClientCode:this.tradingCalls.ClientCode);
                 }
                 else if(selectedClientCode !=null && selectedClientCode.equalsIgnoreCase("ALL")) {
                      selectedClientCode = this.tradingCalls.ClientCode;
                  }
             } else{
                selectedClientCode = (this.tradingCalls.isDealer)?this.tradingCalls.activeClientCode:this.tradingCalls.ClientCode;
         }

        // Refresh stays disabled until the response arrives and createTable enables it again.
        // On failure the error message is shown and Refresh stays enabled.
        setProcessing(false);
        // A false return means the request could not be sent, and the message from the connection
        // object is shown.
        if(!tradingCalls.getReport("ConsolidatedClientMargin",tradingCalls.SessionNo,selectedClientCode,"","","","","","",tradingCalls.ClientCode,"","","","","",tradingCalls.source,0)){
            tradingCalls.showStatus.setMessage("Error my margin Report: " + tradingCalls.tc.getMessage());
            setProcessing(true);
        } else {
            tradingCalls.showStatus.setMessage("Downloading Margin Report...........");
        }

         // Makes sure the chooser still contains the logged-in code in multiple-client mode, or
         // the active code otherwise.
         if (this.tradingCalls.isMultipleClientCode) {
            setClientCode(this.tradingCalls.ClientCode);
         }else{
            setClientCode(this.tradingCalls.activeClientCode);
         }
    }

    /**
     * In multiple-client mode the code is appended only if no item already matches it, ignoring
     * case. In other modes it is appended without that check.
     */
    public void setClientCode(String clientCode) {
        if (this.tradingCalls.isMultipleClientCode){
        if (choiceClientCode != null) {
            int nItems = choiceClientCode.getItemCount();
            int i = 0;
            for (; i < nItems; i++) {
                if (choiceClientCode.getItem(i).equalsIgnoreCase(clientCode)) {
                    break;
                }
            }
            if (i == nItems) {
                choiceClientCode.add(clientCode);
            }
        } }else{
           if (choiceClientCode != null) {
                choiceClientCode.add(clientCode);
        }
            }
        }

    /**
     * This report provides no column lists, filter panel, status label or filtered rows, so these
     * interface methods return null or fixed text.
     */
    public String[] getDefaultColumnsList() {
        return null;
    }

    public String[] getTotalColumnsList() {
        return null;
    }

    public void exit() {
    }

    public Panel getFilterPanel() {
        return null;
    }

    public Label getStatusLabel() {
        return null;
    }

    public String getStatusMessage(int numberOfRows) {
        return "No Message is defined";
    }

    public FilterMapping getFilterMapping() {
        return null;
    }

    public ArrayList getFilteredRows(String[] columnsList) {
        return null;
    }

    /**
     * If a window with this title already exists, it is brought to the front. Its main panel's
     * component at index 1 is taken as the grid, which replaces this panel's grid reference.
     */
    public void showReport() {

        Window frame = this.tradingCalls.windowManager.findWindowByName(title);
        if (frame != null) {
            frame.setVisible(true);
            frame.toFront();
            frame.requestFocus();
            Table oldTable = (Table) frame.mainPanel.getComponent(1);
            grid = oldTable;
            grid.requestFocus();
        } else {
            // Otherwise a new window is created, this panel is added to it, and it is centered on
            // screen. For example, a report width of 1000 on a 1280-pixel screen gives a width of
            // 800 and x = (1280 - 800) / 2 = 240.
            long windowHandle = this.tradingCalls.windowManager.createWindow(title, "Report");
            Window wnd = this.tradingCalls.windowManager.findWindowByWindowHandle(windowHandle);
            wnd.setVisible(true);
            this.tradingCalls.windowManager.addComponent(windowHandle, this);
            wnd.addFocusListener(this);
            wnd.addKeyListener(this);

            int width = (this.tradingCalls.app.tradingReportWidth - 200);
            int height = (this.tradingCalls.app.tradingReportHeight - 100);

            int x = (screenWidth - width) / 2;
            int y = (screenHeight - height) / 2;
            wnd.setBounds(x, y, width, height);
            // Paints the new window straight away instead of waiting for a repaint event.
            wnd.paint(wnd.getGraphics());
            wnd.toFront();

            wnd.setVisible(true);
            grid.requestFocus();

        }
    }

    /**
     * The mouse and key listener methods are empty, so these registrations trigger no behavior.
     */
    public void mouseClicked(MouseEvent e) {
    }


    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void keyPressed(KeyEvent kE) {
    }

    public void keyTyped(KeyEvent kE) {
    }

    public void keyReleased(KeyEvent kE) {
    }

    /**
     * Maps a type number to a report name and also stores it in reportType. A value of -1 returns
     * null. A number with an empty case, or a number outside 1 to 19, returns the empty string,
     * because the field is reset before the switch.
     */
    private String matchReportType(int type) {
        reportType = new String();
        if (type == -1) {
            return null;
        }
        switch (type) {
            case 1: {
                reportType = "";
                break;
            }
            case 2: {
                reportType = "IntradayFundTransfers";
                break;
            }
            case 3: {
                reportType = "PendingWithdrawalRequests";
                break;
            }
            case 4: {
                reportType = "FundsAgainstCollateral";
                break;
            }
            case 5: {
                reportType = "";
                break;
            }
            case 6: {
                reportType = "";
                break;
            }
            case 7: {
                reportType = "";
                break;
            }
            case 8: {
                reportType = "OrdersTradesEq";
                break;
            }
            case 9: {
                reportType = "BTSTEq";
                break;
            }
            case 10: {
                reportType = "CreditForSale";
                break;
            }
            case 11: {
                reportType = "MarkToMarketEq";
                break;
            }
            case 12: {
                reportType = "RealizedProfitLossEq";
                break;

            }
            case 13: {
                reportType = "";
                break;
            }
            case 14: {
                reportType = "";
                break;
            }
            case 15: {
                reportType = "";
                break;
            }
            case 16: {
                reportType = "MarkToMarketDr";
                break;
            }
            case 17: {
                reportType = "RealizedProfitLossDr";
                break;
            }
            case 18: {
                reportType = "OptionPremiumPaid";
                break;
            }
            case 19: {
                reportType = "OptionPremiumReceived";
                break;
            }

        }
        return reportType;
    }
}
