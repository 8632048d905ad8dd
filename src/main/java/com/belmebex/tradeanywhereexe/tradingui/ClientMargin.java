/*
 * Keeps an in-memory table of client margin rows, one per client code and segment account, and
 * supplies it to a grid report for display, filtering and printing. refreshReport asks the server
 * for the report and disables Refresh. loadReportFromDatabase then copies each downloaded row into
 * the table, formats amounts to two decimals, derives usage percentages and cash available, and
 * refreshes the grid and re-enables Refresh once the download is complete. marginUpdate later
 * patches existing rows from pushed updates laid out as revMarginPacket, and the grid reads rows
 * back through getFilteredRows using either the basic panel built here or the advanced panel, as
 * the advanceFilters parameter selects. refreshFlag decides whether a refresh also rebuilds the
 * filter choices from the table.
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
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements the report and menu interfaces for the ShowReport it creates in show(), and listens
 * to the buttons and choices on its own filter panels.
 */
public class ClientMargin implements ReportInterface,MenuInterface
,ActionListener,ItemListener,KeyListener{
    /**
     * Maps each upper-cased field name from clientMarginPacket, and its title after '#' if there
     * is one, to the field's index in a row array; an entry 'NAME#TITLE' at position 5 registers
     * both NAME and TITLE at 5.
     */
    private HashMap fieldPos=null;
    /**
     * Row table keyed by upper-cased client code followed by upper-cased segment account, each
     * value a String[] of numOfFields cells; a later row with the same key replaces the earlier
     * one. The loaders, the filters and the filter-choice builders all share it.
     */
    private Map valuesList=null;
    /**
     * Width of every row array, equal to the number of entries in clientMarginPacket.
     */
    private int numOfFields=0;
    private TradeAnywhereTradingCalls tradingCalls=null;

    public ShowReport showReport=null;

    private String[] defaultColumns=null;
    private Panel filtersPanel=null;
    private Choice choiceExchange=null;
    private Choice choiceSymbol=null,choiceSegment=null, choiceBuySell=null;
    private TextField choiceClientCode=null;
    private Choice choiceClient=null,choiceTradingAcc=null;
    private Button refreshButton=null,goButton=null,printButton=null;
    private Button btnFilter=null;
    private Label recordCount=null;
    private FilterMapping filterMapping=null;
    /**
     * Formats amounts with exactly two decimals and no grouping separators; in a locale with a '.'
     * decimal point, 1234.5 becomes '1234.50'. With grouping off, Double.valueOf can parse the
     * text again, and the cash available calculation depends on that.
     */
    private NumberFormat nFormat=NumberFormat.getInstance();

    /**
     * Cached row positions of the fields used for the key, the filters and the derived values, all
     * resolved once in the constructor from fieldPos.
     */
    private int symbolIndex=0;
    private int segmentIndex=0;
    private int exchangeIndex=0;
    private int clientCodeIndex=0;
    private int tradingAccountIndex=0;
    private int marginDepositedIndex=0;
    private int marginUsedIndex=0;
    private int gaeIndex=0;
    private int gueIndex=0;
    private int naeIndex=0;
    private int nueIndex=0;
    private int grossUsedPerIndex=0;
    private int netUsedPerIndex=0;
    private int ledgerBalIndex=0;
    private int collateralIndex=0;
    private int creditForSaleIndex=0;
    private int intradayFundIndex=0;
    private int cashAvailableIndex=0;

    /**
     * False until refreshReport runs and false again after exit(); while it is false, refresh()
     * also rebuilds the filter choices from the table.
     */
    private boolean refreshFlag=false;

    /**
     * Field order of the pushed margin update arrays that marginUpdate receives;
     * getConfirmationString reads the same positions by number, so 1 is CLIENTCODE and 6 is
     * MARGINDEPOSITED.
     */
    private String[] revMarginPacket={
            "EXCHANGESCRIPTYPE",
            "CLIENTCODE",
            "TRADINGACCOUNT",
            "EXCHANGE",
            "GROUP",
            "SCRIP",
            "MARGINDEPOSITED",
            "MARGINUSED",
            "GROSSALLOCATEDEXPOSURE",
            "GROSSUSEDEXPOSURE",
            "NETALLOCATEDEXPOSURE",
            "NETUSEDEXPOSURE",
            "LEDGERBALANCE",
            "COLLATERAL",
            "CREDITFORSALE",
            "INTRADAYFUNDTRANSFERS",
            "SEGMENTACCOUNT"};
    /**
     * List view of revMarginPacket, which marginUpdate searches with indexOf to find the position
     * of each pushed field.
     */
    private List<String> exposureRevPacketList=null;


    /**
     * Indexes the packet field names and resolves the position of every field this class uses.
     * Each name looked up must exist in clientMarginPacket: for a missing one fieldPos returns
     * null, String.valueOf turns it into 'null', and parseInt throws NumberFormatException.
     */
    public ClientMargin(TradeAnywhereTradingCalls tradingCalls,String[] defaultColumns){
        int ind,count=0;
        String fld,title;
        this.tradingCalls=tradingCalls;
        this.defaultColumns=defaultColumns;
        valuesList=new ConcurrentHashMap();
        numOfFields=tradingCalls.Packet.clientMarginPacket.length;
        fieldPos=new HashMap();
        nFormat.setMinimumFractionDigits(2);
        nFormat.setMaximumFractionDigits(2);
        nFormat.setGroupingUsed(false);

        // For 'NAME#TITLE' entries the text before '#' and the text after it map to the same
        // position; an entry without '#' registers only its own name.
        for(count=0;count<tradingCalls.Packet.clientMarginPacket.length;count++){
            title=null;
            ind= tradingCalls.Packet.clientMarginPacket[count].indexOf("#");
            fld=tradingCalls.Packet.clientMarginPacket[count];
            if(ind!=-1){
                title= fld.substring(ind+1);
                fld=fld.substring(0,ind);
            }
            fieldPos.put(fld.toUpperCase(),new Integer(count));
            if(title!=null)
                fieldPos.put(title.toUpperCase(),new Integer(count));
        }
        symbolIndex=Integer.parseInt(String.valueOf(fieldPos.get("SCRIP")));
        segmentIndex=Integer.parseInt(String.valueOf(fieldPos.get("SEGMENTACCOUNT")));
        exchangeIndex=Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")));
        clientCodeIndex=Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")));
        tradingAccountIndex=Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")));
        marginDepositedIndex=Integer.parseInt(String.valueOf(fieldPos.get("MARGINDEPOSITED")));
        marginUsedIndex=Integer.parseInt(String.valueOf(fieldPos.get("MARGINUSED")));
        gaeIndex=Integer.parseInt(String.valueOf(fieldPos.get("GAE")));
        gueIndex=Integer.parseInt(String.valueOf(fieldPos.get("GUE")));
        naeIndex=Integer.parseInt(String.valueOf(fieldPos.get("NAE")));
        nueIndex=Integer.parseInt(String.valueOf(fieldPos.get("NUE")));
        grossUsedPerIndex=Integer.parseInt(String.valueOf(fieldPos.get("GROSSUSED%")));
        netUsedPerIndex=Integer.parseInt(String.valueOf(fieldPos.get("NETUSED%")));
        ledgerBalIndex=Integer.parseInt(String.valueOf(fieldPos.get("LEDGERBALANCE")));
        collateralIndex=Integer.parseInt(String.valueOf(fieldPos.get("COLLATERAL")));
        creditForSaleIndex=Integer.parseInt(String.valueOf(fieldPos.get("CREDITFORSALE")));
        intradayFundIndex=Integer.parseInt(String.valueOf(fieldPos.get("INTRADAYFUNDTRANSFERS")));
        cashAvailableIndex=Integer.parseInt(String.valueOf(fieldPos.get("CASHAVAILABLE")));

        // The filter maps exist only in advanced filter mode; in basic mode filterMapping stays
        // null.
        if(tradingCalls.app.ParametersInfo.advanceFilters) intializeMapping();
        loadMarginRevPacketFields();
    }

    /**
     * Replaces filterMapping with a new object whose maps are all empty; resetFilterMapping calls
     * this before refilling, so values from rows that are gone no longer appear.
     */
    private void intializeMapping(){
        filterMapping=null;
        filterMapping=new FilterMapping();
        filterMapping.exchanges=new HashMap(0,1.0f);
        filterMapping.symbols=new HashMap(0,1.0f);
        filterMapping.expiryDates=new HashMap(0,1.0f);
        filterMapping.optionTypes=new HashMap(0,1.0f);
        filterMapping.strikePrices=new HashMap(0,1.0f);
        filterMapping.tradingAccount=new HashMap(0,1.0f);
        filterMapping.clientCode=new HashMap(0,1.0f);
    }

    /**
     * Copies the rows of the last server response in tradingCalls.tc into the table. Rows are read
     * only when there are some and the error code is 0, but the completion check below runs in
     * every case, so an empty or failed final response still refreshes the grid and re-enables
     * Refresh.
     */
    public synchronized void loadReportFromDatabase(){
        String ReportPacket[]=null,key=null;

        if(tradingCalls.tc.getNumberOfRows()>0 && tradingCalls.tc.getErrorCode()==0){
            for(int row=0;row< tradingCalls.tc.getNumberOfRows();row++){
                // Server column c goes into cell c+1 and cell 0 stays blank, so packet field
                // positions run one ahead of the response columns; the response must have fewer
                // columns than numOfFields.
                ReportPacket=new String[numOfFields];
                ReportPacket[0]="";
                    for(int col=0;col< tradingCalls.tc.getNumberOfColumns();col++)
                        ReportPacket[col+1]= tradingCalls.tc.getValue(row,col);
                // The key is built before any formatting, and rows that share a client code and
                // segment account overwrite each other.
                key=ReportPacket[clientCodeIndex].toUpperCase()+ReportPacket[segmentIndex].toUpperCase();
                // Each amount must parse as a double; a non-numeric value throws
                // NumberFormatException out of this method, and the rows stored before it stay in
                // the table.
                ReportPacket[marginDepositedIndex]=nFormat.format(Double.valueOf(ReportPacket[marginDepositedIndex]).doubleValue());
                ReportPacket[marginUsedIndex]=nFormat.format(Double.valueOf(ReportPacket[marginUsedIndex]).doubleValue());
                ReportPacket[gaeIndex]=nFormat.format(Double.valueOf(ReportPacket[gaeIndex]).doubleValue());
                ReportPacket[gueIndex]=nFormat.format(Double.valueOf(ReportPacket[gueIndex]).doubleValue());
                ReportPacket[naeIndex]=nFormat.format(Double.valueOf(ReportPacket[naeIndex]).doubleValue());
                ReportPacket[nueIndex]=nFormat.format(Double.valueOf(ReportPacket[nueIndex]).doubleValue());
                // The percentages are computed from the strings already formatted, so a used
                // '250.00' of an allocated '1000.00' gives '25.00'.
                ReportPacket[grossUsedPerIndex]=makeGrossExpPercent(ReportPacket[gueIndex],ReportPacket[gaeIndex]);
                ReportPacket[netUsedPerIndex]=makeNetExpPercent(ReportPacket[nueIndex],ReportPacket[naeIndex]);
                ReportPacket[ledgerBalIndex]=nFormat.format(Double.valueOf(ReportPacket[ledgerBalIndex]).doubleValue());
                ReportPacket[collateralIndex]=nFormat.format(Double.valueOf(ReportPacket[collateralIndex]).doubleValue());
                ReportPacket[creditForSaleIndex]=nFormat.format(Double.valueOf(ReportPacket[creditForSaleIndex]).doubleValue());
                ReportPacket[intradayFundIndex]=nFormat.format(Double.valueOf(ReportPacket[intradayFundIndex]).doubleValue());
                // Cash available is margin deposited minus margin used, parsed again from their
                // formatted text; deposited 1000 and used 250.5 give '749.50', and a negative
                // result keeps its sign.
                ReportPacket[cashAvailableIndex]=nFormat.format(Double.valueOf(ReportPacket[marginDepositedIndex]).doubleValue()-Double.valueOf(ReportPacket[marginUsedIndex]).doubleValue());
                this.valuesList.put(key,ReportPacket);
            }
        }

        // Only the final packet of a download refreshes the grid and re-enables Refresh, which
        // refreshReport disabled.
        if( tradingCalls.tc.isDownloadComplete()){
            refresh();
            setProcessing(true);
        }
    }

    /**
     * In multi-client mode the code is appended to the client list without checking for
     * duplicates; otherwise it replaces the text in the read-only client field.
     */
    public void setClientCode(String clientCode){
        if( tradingCalls.isMultipleClientCode){
            if(this.choiceClient!=null) this.choiceClient.add(clientCode);
        }
        else
            if( this.choiceClientCode!=null) this.choiceClientCode.setText( clientCode);
        refresh();
    }
    /**
     * Builds a one-line status text from a pushed update laid out as revMarginPacket, which needs
     * at least 12 entries. Example: client C1 with deposited 500 and used 200 gives 'Margin Update
     * for : C1  Margin Deposited: 500 Used: 200 ...'.
     */
    public String getConfirmationString(String[] msgTxt){
        String ID=msgTxt[1],msg="";

        msg=msg+" Margin Deposited: "+msgTxt[6];
        msg=msg+" Used: "+msgTxt[7];

        msg=msg+" GrossExp Alloc: "+msgTxt[8];
        msg=msg+" Used: "+msgTxt[9];

        msg=msg+" NetExp Allocated: "+msgTxt[10];
        msg=msg+" Used: "+msgTxt[11];

        return "Margin Update for : "+ID+" "+msg;
    }
    /**
     * Applies a pushed update only to a row that already exists; an update whose client code and
     * segment account match no row is dropped, so new rows come only from loadReportFromDatabase.
     */
    public synchronized void marginUpdate(String[] data){
        String[] marginPacket=null;
        String key=data[exposureRevPacketList.indexOf("CLIENTCODE")].trim().toUpperCase() +data[exposureRevPacketList.indexOf("SEGMENTACCOUNT")].trim().toUpperCase();
        marginPacket=(String[])(this.valuesList.get(key));
        if(marginPacket==null) return;
        this.valuesList.remove(key);
        // Fields are written one at a time. If a value fails to parse, the catch keeps every field
        // written before it, leaves the later fields with their old values, and the row is still
        // put back and displayed.
        try{
            marginPacket[marginDepositedIndex]=nFormat.format(Double.valueOf(data[exposureRevPacketList.indexOf("MARGINDEPOSITED")]).doubleValue());
            marginPacket[marginUsedIndex]=nFormat.format(Double.valueOf(data[exposureRevPacketList.indexOf("MARGINUSED")]).doubleValue());
            marginPacket[gaeIndex]=nFormat.format(Double.valueOf(data[exposureRevPacketList.indexOf("GROSSALLOCATEDEXPOSURE")]).doubleValue());
            marginPacket[gueIndex]=nFormat.format(Double.valueOf(data[exposureRevPacketList.indexOf("GROSSUSEDEXPOSURE")]).doubleValue());
            marginPacket[naeIndex]=nFormat.format(Double.valueOf(data[exposureRevPacketList.indexOf("NETALLOCATEDEXPOSURE")]).doubleValue());
            marginPacket[nueIndex]=nFormat.format(Double.valueOf(data[exposureRevPacketList.indexOf("NETUSEDEXPOSURE")]).doubleValue());

            // In this method the percentages come from the raw pushed strings rather than the
            // formatted ones; for numeric input the result is the same.
            marginPacket[grossUsedPerIndex]=makeGrossExpPercent(data[exposureRevPacketList.indexOf("GROSSUSEDEXPOSURE")],data[exposureRevPacketList.indexOf("GROSSALLOCATEDEXPOSURE")]);
            marginPacket[netUsedPerIndex]=makeNetExpPercent(data[exposureRevPacketList.indexOf("NETUSEDEXPOSURE")],data[exposureRevPacketList.indexOf("NETALLOCATEDEXPOSURE")]);

            marginPacket[ledgerBalIndex]=nFormat.format(Double.valueOf(data[exposureRevPacketList.indexOf("LEDGERBALANCE")]).doubleValue());
            marginPacket[collateralIndex]=nFormat.format(Double.valueOf(data[exposureRevPacketList.indexOf("COLLATERAL")]).doubleValue());
            marginPacket[creditForSaleIndex]=nFormat.format(Double.valueOf(data[exposureRevPacketList.indexOf("CREDITFORSALE")]).doubleValue());
            marginPacket[intradayFundIndex]=nFormat.format(Double.valueOf(data[exposureRevPacketList.indexOf("INTRADAYFUNDTRANSFERS")]).doubleValue());

            marginPacket[cashAvailableIndex]=nFormat.format(Double.valueOf(data[exposureRevPacketList.indexOf("MARGINDEPOSITED")]).doubleValue()-Double.valueOf(data[exposureRevPacketList.indexOf("MARGINUSED")]).doubleValue());

           }
        catch(Exception e){
        }
        this.valuesList.put(key,marginPacket);
        refresh();
    }
    /**
     * Refreshes the grid. While refreshFlag is false it rebuilds the filter choices first; without
     * a ShowReport only that filter step runs.
     */
    private void refresh(){
        if(!refreshFlag){
            if( tradingCalls.app.ParametersInfo.advanceFilters) this.resetFilterMapping();
            else fillBasicFilters();
        }
        if(this.showReport!= null){
            this.showReport.refresh();
            fillContracts();
        }
    }

    /**
     * Builds the basic filter panel on first use so that its choices exist before they are filled.
     */
    private void fillBasicFilters(){
        if(this.filtersPanel==null) getFilterPanel();
        fillClientCodes();
        updateTradingAccount();
    }
    /**
     * Returns used*100/allocated with two decimals, so 300 of 1200 gives '25.00'. When allocated
     * is zero or negative, or either value fails to parse, it returns '0.0', which has one decimal
     * instead of two.
     */
    private String makeGrossExpPercent(String gue,String gae){
        String val="0.0";
        try{
            float gueVal=Float.valueOf(gue).floatValue();
            float gaeVal=Float.valueOf(gae).floatValue();
            if(gaeVal>0){
                val=String.valueOf(nFormat.format(gueVal*100/gaeVal));
            }
            return val;
        }
        catch(Exception e){
            return val;
        }
    }
    /**
     * Applies the same rule to net exposure: 50 used of 400 allocated gives '12.50', and otherwise
     * the result is '0.0'.
     */
    private String makeNetExpPercent(String nue,String nae){
        String val="0.0";
        try{
            float nueVal=Float.valueOf(nue).floatValue();
            float naeVal=Float.valueOf(nae).floatValue();
            if(naeVal>0){
                val=String.valueOf(nFormat.format(nueVal*100/naeVal));
            }
            return val;
        }
        catch(Exception e){
            return val;
        }
    }

    /**
     * Creates the ShowReport on the first call and reuses it afterwards. In advanced mode the
     * filter maps are rebuilt from the current table before the report is shown.
     */
    public synchronized void show(Color dataFGColor, Color dataBGColor, Color titleFGColor, Color titleBGColor){
        if(tradingCalls.app.ParametersInfo.advanceFilters) this.resetFilterMapping();

        if(this.choiceExchange!= null)this.choiceExchange.select("ALL");
        if(this.showReport==null){
            this.showReport=new ShowReport(ShowReport.reportNames[ShowReport.CLIENTMARGINREPORT],this, this, tradingCalls, ShowReport.CLIENTMARGINREPORT, tradingCalls.app.ParametersInfo.advanceFilters);
            this.showReport.setDefaultSortOrder("ClientCode", false);
        }
        this.showReport.show(dataFGColor, dataBGColor, titleFGColor, titleBGColor);
    }

    /**
     * Basic filtering. Exchange, client code and trading account must match the selection ignoring
     * case, while contract and segment only need to start with it, with case counted. A selection
     * equal to 'All' in any case turns that test off, and each row that passes is reduced to the
     * requested columns in order.
     */
    public ArrayList getFilteredRows(String[] columnsList){
      if( tradingCalls.app.ParametersInfo.advanceFilters) return getAdvancedFilteredRows(columnsList);
        ArrayList   rowVector= new ArrayList();
          String[] pOrderValues= (String[]) null, cacheArray= (String[]) null;
          String  exchange= null, symbol= null, clientCode= null, segment= null,tradingAcc=null;
          boolean isAllExchangeFlag= false, isAllSymbolFlag= false, isAllClientCodeFlag= false,isSegmentFlag=false,isAllTradingAcc=false;

        Collection collection=this.valuesList.values();
        Iterator iterator=collection.iterator();
        int tradingAccIndex=Integer.parseInt(String.valueOf( fieldPos.get( "TRADINGACCOUNT")));

        exchange= ( this.choiceExchange== null)? "All": this.choiceExchange.getSelectedItem();
        symbol= ( this.choiceSymbol== null)? "All": this.choiceSymbol.getSelectedItem();
        segment= ( this.choiceSegment== null)? "All": this.choiceSegment.getSelectedItem();

      // A dealer or multi-client user in client-list mode is filtered by the client Choice;
      // everyone else is filtered by the fixed text field.
      if((tradingCalls.isDealer || tradingCalls.isMultipleClientCode) && (tradingCalls.app.receiveParams.isActiveClientCode || tradingCalls.isMultipleClientCode))
            clientCode= ( this.choiceClient== null)? "All": this.choiceClient.getSelectedItem().trim();
        else
            clientCode= (this.choiceClientCode== null)? "All": this.choiceClientCode.getText();
        tradingAcc= (this.choiceTradingAcc== null)? "All": this.choiceTradingAcc.getSelectedItem();

        isAllExchangeFlag= exchange.equalsIgnoreCase( "All");
          isAllSymbolFlag= symbol.equalsIgnoreCase( "All");
          isSegmentFlag= segment.equalsIgnoreCase( "All");
          isAllClientCodeFlag= clientCode.equalsIgnoreCase( "All");
          isAllTradingAcc= tradingAcc.equalsIgnoreCase( "All");
          int noOfColumns= columnsList.length;

        while(iterator.hasNext()){
            pOrderValues=(String[])iterator.next();
            cacheArray= new String[noOfColumns];
              // Example: with segment 'F' selected and every other choice at ALL, a row with
              // segment account 'FO1' is kept and one with 'CM1' is skipped.
              if(!isAllExchangeFlag && !pOrderValues[exchangeIndex].equalsIgnoreCase( exchange)|| (!isAllClientCodeFlag && !pOrderValues[clientCodeIndex].equalsIgnoreCase( clientCode))||(!isAllSymbolFlag && !pOrderValues[symbolIndex].startsWith( symbol))||(!isSegmentFlag && !pOrderValues[segmentIndex].startsWith( segment)) ||(!isAllTradingAcc && !pOrderValues[tradingAccIndex].equalsIgnoreCase( tradingAcc)) ) continue;
            for(int i=0;i<noOfColumns;i++){
                // Column names are upper-cased before the lookup, so 'ClientCode' finds the
                // 'CLIENTCODE' entry; unknown names and null cells become empty strings.
                Object o=this.fieldPos.get(columnsList[i].toUpperCase());
                if(o!=null && pOrderValues[Integer.parseInt(String.valueOf(o))]!=null)
                    cacheArray[i]=pOrderValues[Integer.parseInt(String.valueOf(o))].trim();
                else cacheArray[i]=""; // missing column data handling
            }
            rowVector.add(cacheArray);

        }

        // Shows the rows kept over all rows, for example 'Displaying 3/10'; only the advanced
        // panel creates this label.
        if(this.recordCount!=null){
            this.recordCount.setText("Displaying "+rowVector.size()+"/"+this.valuesList.size());
        }
        // Print is disabled whenever no row passes the filter.
        if(this.printButton!=null){
            this.printButton.setEnabled(rowVector.size()>0);
        }

        return rowVector;
    }

    /**
     * Asks the server for the client margin report for one client or for all of them.
     * Single-client mode empties the whole table first; multi-client mode removes only the
     * selected client's rows, so the rows of other clients stay.
     */
    public synchronized void refreshReport(){
        // From here on refresh() no longer rebuilds the filter choices, until exit() clears this
        // flag.
        refreshFlag=true;
        String selectedClientCode=null;
        if(tradingCalls.isMultipleClientCode){
            // The advanced filter panel has no client list; it requests "ALL", the list's first
            // item. A dealer without multiple client codes requests "All".
            selectedClientCode=(this.choiceClient==null?"ALL":this.choiceClient.getSelectedItem().trim());
        }
        else
            selectedClientCode=(tradingCalls.isDealer?"All":tradingCalls.ClientCode);
        if(!tradingCalls.isMultipleClientCode)  this.valuesList.clear();
        else removeOldRecords(selectedClientCode);
        // A false return only posts tc's message to the status bar, and the table has already been
        // cleared by then.
        if(!tradingCalls.getReport("ClientMargin",tradingCalls.SessionNo,selectedClientCode,"ALL","ALL","ALL","ALL", "Day", "",tradingCalls.ClientCode,
                (this.choiceTradingAcc==null?"ALL":this.choiceTradingAcc.getSelectedItem().trim()),"","","","ALL",tradingCalls.source,3)){
            tradingCalls.showStatus.setMessage("Error Client Margin Report: "+tradingCalls.tc.getMessage());
        }
        // Refresh stays disabled until loadReportFromDatabase sees that the download is complete.
        this.setProcessing(false);
    }
    public void setProcessing(boolean isProcessing){
        if(this.refreshButton!=null)
            this.refreshButton.setEnabled(isProcessing);
    }
    /**
     * Columns passed to the constructor take precedence over the packet's default columns.
     */
    public String[] getDefaultColumnsList(){
        if(defaultColumns!=null) return defaultColumns;

        return tradingCalls.Packet.clientMarginDefaultColumns;
    }

    public String[] getTotalColumnsList(){
        return tradingCalls.Packet.clientMarginPacket;
    }

    /**
     * Clearing refreshFlag makes the next refresh rebuild the filter choices.
     */
    public void exit(){
        refreshFlag=false;
        if(showReport!=null) showReport.exit();
    }

    /**
     * Returns the panel built once and kept in filtersPanel. For a dealer or multi-client user the
     * first row holds the labels Contract, Segment, Client Code and Trading Account, then Print
     * and Refresh, and the second row holds the contract, segment, client and account controls, Go
     * and a spacer. Other users get four columns, because GridLayout derives the column count from
     * the eight components when the row count is fixed.
     */
    public Panel getFilterPanel(){
       if( tradingCalls.app.ParametersInfo.advanceFilters) return this.getAdvancedFilterPanel();
        if(this.filtersPanel!=null) return this.filtersPanel;
        this.filtersPanel=new Panel(new GridLayout(2,6,2,5));

        filtersPanel.add(new Label(" Contract"));
        filtersPanel.add(new Label(" Segment"));
        if(tradingCalls.isDealer || tradingCalls.isMultipleClientCode){
             filtersPanel.add(new Label(" Client Code"));
            filtersPanel.add(new Label(" Trading Account"));
        }

        this.choiceSymbol =new Choice();
        this.choiceSegment =new Choice();
        this.choiceTradingAcc =new Choice();

        goButton=new Button("GO");
        goButton.addKeyListener(this);
        this.refreshButton=new Button("Refresh");
        this.refreshButton.addKeyListener(this);
        printButton=new Button("Print");
        printButton.addKeyListener(this);
        this.goButton.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
        this.goButton.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
        this.refreshButton.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
        this.refreshButton.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
        printButton.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
        printButton.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
        filtersPanel.add(printButton);
        filtersPanel.add(refreshButton);

        goButton.addActionListener(this);
        refreshButton.addActionListener(this);
        printButton.addActionListener(this);
        this.choiceSymbol.addItemListener(this);
        choiceSegment.addItemListener(this);
        this.choiceTradingAcc.addKeyListener(this);
        this.choiceTradingAcc.addItemListener(this);

        // Each choice starts with an ALL entry, which the filters treat as no restriction because
        // their test ignores case.
        this.choiceSymbol.add("ALL");
        choiceSegment.add("All");
        this.choiceTradingAcc.add("ALL");
        filtersPanel.add(this.choiceSymbol);
        filtersPanel.add(choiceSegment);

        if(tradingCalls.isDealer || tradingCalls.isMultipleClientCode){
            // With an active client list or several client codes the user picks a client from a
            // Choice; otherwise a disabled text field shows the active client code.
            if(tradingCalls.app.receiveParams.isActiveClientCode || tradingCalls.isMultipleClientCode){
                choiceClient=new Choice();
                this.choiceClient.addKeyListener(this);
                this.choiceClient.addItemListener(this);
                this.choiceClient.addItem("ALL");
                filtersPanel.add(this.choiceClient);
            }
            else{
                choiceClientCode=new TextField();
                choiceClientCode.addKeyListener(this);
                filtersPanel.add(choiceClientCode);
                choiceClientCode.setText(tradingCalls.activeClientCode);
                choiceClientCode.setEnabled(false);
            }
            filtersPanel.add(choiceTradingAcc);
        }

        filtersPanel.add(goButton);
        filtersPanel.add(new Label(""));

        return filtersPanel;
    }

    /**
     * Row menus add Filter only in advanced mode, and the header menu offers sizing and sorting;
     * the entries are literal strings that come back to selectItem.
     */
    public String[] getMenuOptions(boolean rowSelection,int rowColNumber){
        if(rowSelection){
            String[] menuOptions=null;
            if(tradingCalls.app.ParametersInfo.advanceFilters)
                menuOptions=new String[]{"Auto Size Row","Seperator","Filter","Save Report","Print Report"};
            else
                menuOptions=new String[]{"Auto Size Row","Seperator","Save Report","Print Report"};
            return menuOptions;
        }else{
            String[] menuOptions={"Auto Size Column","Seperator","Sort [Ascending]","Sort [Descending]"};
            return menuOptions;
        }
    }

    /**
     * Handles 'Details' and 'Delete Column' here and passes every other option to
     * ShowReport.menuCommand. Details opens the margin details for the row's client code and
     * trading account.
     */
    public void selectItem(String selectedOption,int rowNumber,int colNumber,boolean rowSelection){
        String whichClient=null;
        String tradingAccount=null;
        if(selectedOption.equalsIgnoreCase("Details")){
            tradingAccount=showReport.getCellValueByColumnName("TradingAccount",rowNumber);
            whichClient=showReport.getCellValueByColumnName("ClientCode",rowNumber);
            this.tradingCalls.createClientMarginDetailsReport(whichClient,tradingAccount);
        }
        else if(selectedOption.trim().equalsIgnoreCase("Delete Column")){
            // Row 0 of the grid holds the column titles. The trading account column cannot be
            // removed, and Details looks that column up by name.
            String colName=showReport.grid.getCellValue(0,colNumber);
            if(colName.equalsIgnoreCase("TRADINGACCOUNT")){
                showReport.grid.getToolkit().beep();
                this.tradingCalls.showStatus.setMessage(colName+" can not be deleted.");
                return;
            }
            showReport.grid.deleteColumn(colNumber);
            refresh();
        }
        else this.showReport.menuCommand(ShowReport.CLIENTMARGINREPORT,selectedOption,rowNumber,colNumber,rowSelection);
    }

    /**
     * In multi-client mode the rows are kept here; refreshReport removes them per client instead.
     */
    public void clear(){
        if(!tradingCalls.isMultipleClientCode) this.valuesList.clear();
        refresh();
    }
    //ActionListener
    public void actionPerformed(ActionEvent aE){
        // Every action resets the shared timer first.
        tradingCalls.resetTimer();
        // Go only runs the filter again over the cached table and makes no server request.
        if(aE.getSource()==this.goButton){
            this.showReport.refresh();
            showReport.updateStatusMessage();
            this.showReport.grid.requestFocus();
        }else if(aE.getSource()==refreshButton){
            this.refreshReport();
        }else if(aE.getSource()==btnFilter){
            showReport.showFilter();
        }else if(aE.getSource()==printButton){
            // When a reports URL is configured, printing opens a server HTML report for the
            // session and the logged-in client, with ReportType, SessionNo and ClientCode as query
            // parameters; otherwise the grid is printed locally.
            if(tradingCalls.receiveParams.reportsURL!=null && tradingCalls.receiveParams.reportsURL.trim().length()>0){
                tradingCalls.app.showHTMLReports(tradingCalls.receiveParams.reportsURL.trim()+"?ReportType="+ShowReport.CLIENTMARGINREPORT+"&SessionNo="+tradingCalls.SessionNo+"&ClientCode="+tradingCalls.ClientCode);
            }
            else
                showReport.menuCommand(ShowReport.CLIENTMARGINREPORT,"Print Report",0,0,false);
        }
    }
    /**
     * Advanced layout in a single row: record count, two spacers, Print, Filter and Refresh.
     * getAdvancedFilteredRows reads the filter choices from showReport.filterPanel.
     */
    private Panel getAdvancedFilterPanel(){
         if(this.filtersPanel!=null) return this.filtersPanel;
        this.filtersPanel=new Panel(new GridLayout(1,6));
        printButton=new Button("Print");
        printButton.addActionListener(this);
        printButton.addKeyListener(this);
        btnFilter=new Button("Filter");
        btnFilter.addActionListener(this);
        btnFilter.addKeyListener(this);
        this.refreshButton=new Button("Refresh");
        refreshButton.addActionListener(this);
        refreshButton.addKeyListener(this);
        this.recordCount=new Label();
        filtersPanel.add(this.recordCount);
        filtersPanel.add(new Label());
        filtersPanel.add(new Label());

        filtersPanel.add(printButton);
        filtersPanel.add(btnFilter);
        filtersPanel.add(refreshButton);
        return this.filtersPanel;
    }
    /**
     * Fills the client and segment choices from the table, then adds the logged-in client code to
     * the client list when a case-insensitive search finds no match.
     */
    private void  fillClientCodes(){
        this.fillContracts();
        if( tradingCalls.isMultipleClientCode){
            if(this.choiceClient!=null){
                int nItems= this.choiceClient.getItemCount(),i= 0;
                  for(i=0;i<nItems && !this.choiceClient.getItem(i).equalsIgnoreCase( tradingCalls.ClientCode);i++);
                if(i == nItems) this.choiceClient.add( tradingCalls.ClientCode);
            }
            return;
        }
        if(this.choiceClientCode!=null)this.choiceClientCode.setText(tradingCalls.activeClientCode);
    }
    /**
     * Reloads the trading account choice for the typed client code and the selected exchange. If
     * either one is missing or empty, the current list is left as it is. The list is reset to ALL
     * before parsing, so 'A1,x^A2' gives ALL, A1 and A2.
     */
    private void updateTradingAccount(){
        if(this.choiceClientCode==null ||  this.choiceClientCode.getText().equals("")) return;
        if(this.choiceExchange==null || this.choiceExchange.getSelectedItem().equals("")) return;
        String tradingAcc=null;
        tradingAcc=this.tradingCalls.getTradingAccountList( this.choiceClientCode.getText().trim(),this.choiceExchange.getSelectedItem().trim());
        this.choiceTradingAcc.removeAll();
        this.choiceTradingAcc.addItem("ALL");
        if(tradingAcc==null) return;

        String temp=null;
        int tmpIndex=-1;
        try{
            // entries are separated by '^'; only the part before the first ',' is the account
            StringTokenizer st=new StringTokenizer(tradingAcc,"^");
            while(st.hasMoreTokens()){
                temp=st.nextToken();
                if((tmpIndex=temp.indexOf(","))!=-1) temp=temp.substring(0,tmpIndex);

                this.choiceTradingAcc.addItem(temp);
            }
        }
        catch(Exception e){
        }
    }
    ////Advanced filter code
    private ArrayList getAdvancedFilteredRows(String[] columnsList){
        // Advanced filtering. Exchange, client code and trading account must match ignoring case,
        // and contract and segment are prefixes with case counted. The expiry date must appear
        // anywhere in the contract ignoring case, while option type and strike price must appear
        // in it with case counted.
        ArrayList   rowVector= new ArrayList();
        String[] pOrderValues= (String[]) null, cacheArray= (String[]) null;
        String  exchange= null, symbol= null, segment= null;
        String  tradingAccount= null,clientCode=null;
        String  expiryDate= null, optionType= null,strikePrice=null;

        boolean isAllExchangeFlag= false, isAllSymbolFlag= false,isAllSegmentFlag=false;
        boolean isAllExpiryDateFlag= false, isAllOptionTypeFlag= false,isAllStrikePriceFlag=false, isAllTradingAccountFlag= false,isAllClientCodeFlag=false;

        exchange= (showReport.filterPanel.choiceExchange== null)? "All": showReport.filterPanel.choiceExchange.getSelectedItem();

        symbol= (showReport.filterPanel.choiceSymbol== null)? "All": showReport.filterPanel.choiceSymbol.getSelectedItem();
        segment= (showReport.filterPanel.choiceSegment== null)? "All": showReport.filterPanel.choiceSegment.getSelectedItem();

        expiryDate= (showReport.filterPanel.choiceExpiryDate== null)? "All": showReport.filterPanel.choiceExpiryDate.getSelectedItem();

        optionType= (showReport.filterPanel.choiceOptionType== null)? "All": showReport.filterPanel.choiceOptionType.getSelectedItem();

        strikePrice= (showReport.filterPanel.choiceStrikePrice== null)? "All": showReport.filterPanel.choiceStrikePrice.getSelectedItem();

        clientCode= (showReport.filterPanel.choiceClientCode== null)? "All": showReport.filterPanel.choiceClientCode.getSelectedItem();

        tradingAccount= (showReport.filterPanel.choiceTradingAccount== null)? "All": showReport.filterPanel.choiceTradingAccount.getSelectedItem();

        isAllExchangeFlag= exchange.equalsIgnoreCase( "All");
        isAllSymbolFlag= symbol.equalsIgnoreCase( "All");
        isAllSegmentFlag= segment.equalsIgnoreCase("All");
        isAllExpiryDateFlag= expiryDate.equalsIgnoreCase( "All");
        isAllOptionTypeFlag= optionType.equalsIgnoreCase( "All");
        isAllStrikePriceFlag= strikePrice.equalsIgnoreCase( "All");
        isAllTradingAccountFlag= tradingAccount.equalsIgnoreCase( "All");
        isAllClientCodeFlag=  clientCode.equalsIgnoreCase( "All");
        int noOfColumns= columnsList.length;
        Collection collection=this.valuesList.values();
        Iterator iterator=collection.iterator();
        while(iterator.hasNext()){
             pOrderValues=(String[])iterator.next();
             cacheArray= new String[noOfColumns];
             // Example: strike '100' also keeps a contract 'X~O:D:CE:1000', because the test is a
             // substring search.
             if(!isAllExchangeFlag && !pOrderValues[exchangeIndex].equalsIgnoreCase( exchange)
            ||(!isAllClientCodeFlag && !pOrderValues[this.clientCodeIndex].equalsIgnoreCase( clientCode))
            ||(!isAllTradingAccountFlag && !pOrderValues[tradingAccountIndex].equalsIgnoreCase( tradingAccount))
                ||(!isAllSymbolFlag && !pOrderValues[symbolIndex].startsWith( symbol))||(!isAllSegmentFlag && !pOrderValues[segmentIndex].startsWith( segment))
                 || (!isAllExpiryDateFlag && pOrderValues[symbolIndex].toUpperCase().indexOf( expiryDate.toUpperCase())==-1)
            || (!isAllOptionTypeFlag && pOrderValues[symbolIndex].indexOf( optionType)==-1)
            || (!isAllStrikePriceFlag && pOrderValues[symbolIndex].indexOf(strikePrice)==-1) ) continue;

            for(int i=0;i<noOfColumns;i++){
                Object o=this.fieldPos.get(columnsList[i].toUpperCase());
                if(o!=null && pOrderValues[Integer.parseInt(String.valueOf(o))]!=null)
                    cacheArray[i]=pOrderValues[Integer.parseInt(String.valueOf(o))].trim();
                else cacheArray[i]=""; // missing column data handling
            }
            rowVector.add(cacheArray);

         }
         if(this.recordCount!=null){
             this.recordCount.setText("Displaying "+rowVector.size()+"/"+this.valuesList.size());
         }
        if(this.printButton!=null){
            this.printButton.setEnabled(rowVector.size()>0);
        }
        return rowVector;
    }

    /**
     * Returns null; this report supplies no separate status label.
     */
    public Label getStatusLabel(){
        return null;
    }
    /**
     * Returns null; this report supplies no status text of its own.
     */
    public String getStatusMessage(int numberOfRows){
        return null;
    }
    /**
     * Null in basic mode; in advanced mode it holds the maps from the last resetFilterMapping.
     */
    public FilterMapping getFilterMapping(){
        return this.filterMapping;
    }

    /**
     * Rebuilds the advanced filter maps from every row in the table. Keys are upper-cased, so
     * values that differ only in case collapse to one entry that holds the last one seen.
     */
    private void resetFilterMapping(){
        String  symbol= "", segment= "",ID= "",IT= "", expDate= "", optType= "", stkPrice= "";

        StringTokenizer tK=null;
        String[] arrayValues= (String[]) null;
        Collection collection=this.valuesList.values();
        Iterator iterator=collection.iterator();
        intializeMapping();
        while(iterator.hasNext()){
            arrayValues=(String[])iterator.next();
            // scrip is "symbol~type:expiry[:optionType:strike]"
            tK=new StringTokenizer(arrayValues[symbolIndex].trim(),"~");
            // Example: 'ABC~OPT:D1:CE:100' gives symbol ABC, instrument OPT, expiry D1, option
            // type CE and strike 100; types that don't start with 'O' read only an expiry. A
            // contract part with too few ':' tokens makes nextToken throw NoSuchElementException,
            // which is not caught here.
            symbol= tK.nextToken();
            if(!arrayValues[exchangeIndex].equalsIgnoreCase("All"))
                filterMapping.exchanges.put(arrayValues[exchangeIndex].toUpperCase(),arrayValues[exchangeIndex]);

            if(!symbol.equalsIgnoreCase("All"))
                filterMapping.symbols.put(symbol.toUpperCase(), symbol);

            if(!segment.equalsIgnoreCase("All"))
                filterMapping.symbols.put(segment.toUpperCase(), segment);

            if(tK.hasMoreTokens()){
                ID= tK.nextToken();
                tK=new StringTokenizer(ID,":");
                IT= tK.nextToken();
                expDate= tK.nextToken();
                if(IT.toUpperCase().startsWith("O")){
                    optType= tK.nextToken();
                    stkPrice= tK.nextToken();
                }

                if(!expDate.equalsIgnoreCase("")) filterMapping.expiryDates.put(expDate.toUpperCase(), expDate.toUpperCase());

                if(!optType.equalsIgnoreCase("")) filterMapping.optionTypes.put(optType.toUpperCase(), optType);

                if(!stkPrice.equalsIgnoreCase("")) filterMapping.strikePrices.put(stkPrice.toUpperCase(),stkPrice);
            }


            // Client codes are added without the 'All' check that exchanges, symbols and trading
            // accounts go through.
            filterMapping.clientCode.put(arrayValues[clientCodeIndex].toUpperCase(),arrayValues[clientCodeIndex]);
          if(!arrayValues[tradingAccountIndex].equalsIgnoreCase("All"))
              filterMapping.tradingAccount.put(arrayValues[tradingAccountIndex].toUpperCase(),arrayValues[tradingAccountIndex]);

        }
    }
    /**
     * Integer.MAX_VALUE signals that no report exists yet.
     */
    public int getSelectedColumn(){
        if(showReport!=null) return showReport.getSelectedColumn();
        return Integer.MAX_VALUE;
    }
    /**
     * Only client and exchange changes reload the trading accounts; contract, segment and account
     * selections are applied at the next grid refresh, for example on Go.
     */
    public void itemStateChanged(ItemEvent iE){
        tradingCalls.resetTimer();
        if(iE.getSource()==this.choiceClientCode || iE.getSource()==this.choiceExchange || iE.getSource()== this.choiceClient) this.updateTradingAccount();

    }
    //KeyListener Events Handling
    public void keyPressed(KeyEvent kE){
        // Space or Enter replays the key as an action from the same source, so a focused button
        // acts as if clicked. From a choice or the text field the action reaches actionPerformed
        // but matches no button, and Escape closes the report.
        tradingCalls.resetTimer();
        if(kE.getKeyCode()==KeyEvent.VK_SPACE || kE.getKeyCode()==KeyEvent.VK_ENTER){
            actionPerformed(new ActionEvent(kE.getSource(),0,""));
        }else if(kE.getKeyCode()==KeyEvent.VK_ESCAPE) this.exit();
    }
    public void keyTyped(KeyEvent kE){

    }
    public void keyReleased(KeyEvent kE){
    }
    /**
     * Adds to the client and segment choices every table value not yet listed, using a
     * case-insensitive linear search for each row. It does nothing in advanced mode, and if a
     * needed choice is null the whole method returns at once, so no later row is examined.
     */
    private void  fillContracts(){
        if(tradingCalls.app.ParametersInfo.advanceFilters) return;
        String segmentAcc=null;
        Collection collection=this.valuesList.values();
        Iterator iterator=collection.iterator();
        String[] Values=(String[])null;
        String clientCode=null;int nItems=0,i=0;
        while(iterator.hasNext()){
             Values=(String[])iterator.next();
            if((tradingCalls.isDealer || tradingCalls.isMultipleClientCode) && (tradingCalls.app.receiveParams.isActiveClientCode || tradingCalls.isMultipleClientCode)){
                clientCode= Values[this.clientCodeIndex];
                if(this.choiceClient==null) return;
                nItems= this.choiceClient.getItemCount();
                for(i=0;i<nItems && !this.choiceClient.getItem(i).equalsIgnoreCase(clientCode);i++);
                if(i==nItems)  this.choiceClient.add(clientCode);
            }
             segmentAcc=  Values[this.segmentIndex];
            if(this.choiceSegment==null) return;
            nItems= this.choiceSegment.getItemCount();
            for(i=0;i<nItems && !this.choiceSegment.getItem(i).equalsIgnoreCase(segmentAcc);i++);
            if(i==nItems)  this.choiceSegment.add(segmentAcc);
        }
    }

    /**
     * Built only once; Arrays.asList wraps the array without copying it.
     */
    private void loadMarginRevPacketFields(){
        if(this.exposureRevPacketList==null) this.exposureRevPacketList= Arrays.asList(revMarginPacket);
    }

    /**
     * Replaces the client list with the non-blank keys of multipleClientDetailsMap and selects the
     * logged-in client; removeAll also drops the ALL entry added when the panel was built.
     */
    public void addMultiLevelClients(){
        if(choiceClient!=null){
            choiceClient.removeAll();
            Iterator itr= tradingCalls.multipleClientDetailsMap.keySet().iterator();
            while(itr.hasNext()){
                String key=(String)itr.next();
                if(key==null || key.trim().equalsIgnoreCase("")) continue;
                choiceClient.add(key);
            }
            this.choiceClient.select( tradingCalls.ClientCode);
        }
    }

    /**
     * Removes every row whose client code equals clientCode after trimming, ignoring case,
     * gathering the keys first and removing them in a second pass. Passing 'ALL' removes only rows
     * whose client code is literally ALL, so the other rows stay and incoming rows replace those
     * with the same key.
     */
    private void  removeOldRecords(String clientCode){
        List<String> tranidList=new ArrayList<String>();
        Iterator itr=this.valuesList.keySet().iterator();
        while(itr.hasNext()){
            String key=(String)itr.next();
            if(key==null || key.trim().equalsIgnoreCase("")) continue;
            String[] exercisePacket=(String[])this.valuesList.get(key);
            String cliCode=exercisePacket[Integer.parseInt(String.valueOf( fieldPos.get(  "CLIENTCODE")))];
            if(clientCode.trim().equalsIgnoreCase(cliCode.trim())){
                tranidList.add(key);
            }
        }
        ListIterator listItr=tranidList.listIterator();
        while(listItr.hasNext()){
            String key=(String)listItr.next();
            if(key==null || key.trim().equalsIgnoreCase("")) continue;
            this.valuesList.remove(key);
        }
    }
}
