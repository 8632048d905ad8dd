/*
 * Keeps an in-memory table of trade rows and feeds it to a report window. Rows are keyed by
 * exchange order number, buy/sell flag, exchange trade id and trading account joined together.
 * Rows come in bulk from a downloaded result set, and one at a time from trade confirmations and
 * deletions, which merge quantities into an existing row or add or remove one; most changes end in
 * refresh, which rebuilds the filter choices and redraws the ShowReport. The advanceFilters
 * parameter picks one of two filter modes: basic AWT controls built here, or the ShowReport filter
 * panel fed from FilterMapping sets rebuilt from the rows. Every column position is resolved
 * through fieldPos, which the constructor builds once from the "name#title" column specs.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.ui.grid.MenuInterface;
import com.belmebex.ui.grid.Table;
import com.belmebex.util.StringParser;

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
import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves as the data source and menu handler for a ShowReport of trades, and as the AWT listener
 * for its own filter buttons and choices.
 */
public class TradesReport implements ReportInterface, MenuInterface, ActionListener,ItemListener,KeyListener {
	
    /**
     * Maps each upper-cased column name, and its title when the spec has one, to an Integer index
     * into allColumns; every stored row array uses that layout.
     */
    private HashMap fieldPos=null;
	/**
	 * Composite trade key to row array. Because it is a ConcurrentHashMap, iterating it while
	 * confirmations add or remove rows does not throw ConcurrentModificationException.
	 */
	private Map valuesList=null;
	private int numOfFields=0;
	private TradeAnywhereTradingCalls tradingCalls=null;
	private ShowReport showReport=null;
	/**
	 * Column names that getCurrentOrder reads from the grid to build the form data for a product
	 * modification.
	 */
	private String[] defaultColumns=null;
	private String[] allColumns=null;
    private Panel filtersPanel=null;
	private Choice choiceExchange			=null;
	private Choice choiceSymbol				=null;
	private Choice choiceBuySell			=null;
	/**
	 * A TextField despite its name; it holds the client code when no client dropdown is used.
	 */
	private TextField choiceClientCode			=null;
	private Choice choiceClient				=null;
	private Choice choiceTradingAcc             =null;
 	private Button refreshButton			=null;
	private Button goButton					=null;
	private Button printButton				=null;
	private Button saveButton				=null;
	private Button btnFilter				=null;
	private Label labelStatus				=null;
	private Label recordCount				=null;
	private FilterMapping filterMapping		=null;
	protected Table dataGrid				=null;
	/**
	 * Row indexes cached by the constructor and used by the advanced filter, resetFilterMapping
	 * and fillContracts.
	 */
	private int orderNumberIndex			=0;
	private int symbolIndex					=0;
	private int exchangeIndex				=0;
	private int orderTypeIndex				=0;
	private int clientCodeIndex				=0;
	private int tradingAccountIndex			=0;
	private int productIndex				=0;
	private int buySellIndex				=0;
	/**
	 * Once refreshReport sets this, refresh stops rebuilding the filter sources; exit clears it
	 * again.
	 */
	private boolean refreshFlag			=false;
	
	/**
	 * Builds fieldPos before anything else, because every later read of a row goes through it.
	 */
	public TradesReport(TradeAnywhereTradingCalls tradingCalls,String[] defaultColumns){
		this.tradingCalls=tradingCalls;
		this.defaultColumns=defaultColumns;
		this.allColumns=tradingCalls.Packet.tradeReportColumns;
		valuesList=new ConcurrentHashMap();
		this.numOfFields=allColumns.length;
		fieldPos=new HashMap();
		String fld=null;
        int count=0;
		String title= null;
		
		// For a spec such as "Scrip#Contract" at index 6, both "SCRIP" and "CONTRACT" map to 6. A
		// later spec whose name or title matches in upper case overwrites the earlier index.
		for(count=0;count < allColumns.length;count++){
			int ind=allColumns[count].indexOf("#");
			fld=allColumns[count];
			title=null;
            if(ind!=-1){
				title=fld.substring(ind+1);
				fld=fld.substring(0,ind);        
			}
			fieldPos.put(fld.toUpperCase(),new Integer(count));
			if(title!=null)
				fieldPos.put(title.toUpperCase(),new Integer(count));			
		}
		// Each of these names must appear in the column specs. A missing one yields
		// String.valueOf(null), which is "null", and parseInt then throws NumberFormatException,
		// so construction fails.
		orderNumberIndex	=Integer.parseInt(String.valueOf(fieldPos.get("BROKERTRANID")));
		symbolIndex			=Integer.parseInt(String.valueOf(fieldPos.get("SCRIP")));
		exchangeIndex 		=Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")));
		orderTypeIndex 		=Integer.parseInt(String.valueOf(fieldPos.get("ORDERTYPE")));
		clientCodeIndex 	=Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")));
		tradingAccountIndex =Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")));
		productIndex 		=Integer.parseInt(String.valueOf(fieldPos.get("PRODUCT")));
		buySellIndex 		=Integer.parseInt(String.valueOf(fieldPos.get("BUYSELLINDICATOR")));
		
        // filterMapping is created only in advanced mode, so getFilterMapping returns null in
        // basic mode.
        if(tradingCalls.app.ParametersInfo.advanceFilters){
        	intializeMapping();
        }
	}

	/**
	 * Replaces filterMapping with a fresh set of empty maps. resetFilterMapping calls it before
	 * each rebuild, so values from removed rows disappear.
	 */
	private void intializeMapping(){	
		filterMapping						=null;
		filterMapping						=new FilterMapping();
		filterMapping.exchanges				=new HashMap(0,1);
		filterMapping.symbols				=new HashMap(0,1);
		filterMapping.expiryDates			=new HashMap(0,1);
		filterMapping.optionTypes			=new HashMap(0,1);
		filterMapping.strikePrices			=new HashMap(0,1);
		filterMapping.clientCode			=new HashMap(0,1);
		filterMapping.tradingAccount		=new HashMap(0,1);
		filterMapping.orderNumbers			=new HashMap(0,1);
		filterMapping.orderTypes			=new HashMap(0,1);
		filterMapping.products				=new HashMap(0,1);
		filterMapping.buySells				=new HashMap(0,1);		
	}
		
	/**
	 * Runs only when the result set has rows and no error code. Each row gets slot 0 for a segment
	 * label, and result column c goes to slot c+1; the loop stops at the second-to-last result
	 * column. For example, with 5 result columns, slots 1 to 4 receive columns 0 to 3.
	 */
	public void loadTradesReportFromDatabase(){		
		if((tradingCalls.tc.getNumberOfRows()>0)&&(tradingCalls.tc.getErrorCode()==0)){
			for(int row=0;row < tradingCalls.tc.getNumberOfRows();row++){
				String tradeReportPacket[]=new String[tradingCalls.tc.getNumberOfColumns()];
				tradeReportPacket[0]="EQ";
				for(int col=1;col <= tradingCalls.tc.getNumberOfColumns()-1;col++){
					tradeReportPacket[col]=tradingCalls.tc.getValue(row,col-1);
				} 
				
				// Integer Value
				int qtyIndex=Integer.parseInt(String.valueOf(fieldPos.get("QUANTITY")));
				// Parsing as a double and truncating lets a quantity such as "150.00" become
				// "150". The increment paths later parse the stored quantity with
				// Integer.parseInt, which needs a plain integer string.
				int qtyIntVal=(int)Double.parseDouble(tradeReportPacket[qtyIndex]);
				String qtyStrVal=String.valueOf(qtyIntVal);
				if(qtyStrVal!=null && qtyStrVal.length()>0)
					tradeReportPacket[qtyIndex]=qtyStrVal;
				else
					tradeReportPacket[qtyIndex]="";
					
				// Derives the segment label from the exchange in slot 3. MCX, NCDEX and ACE give
				// FUTCOM, and BSE and NSE give EQ. FONSE, CDNSE and MCXSX give FUTURE or OPTION,
				// depending on whether the character after the first '~' in the slot 6 scrip is
				// 'F'. Any other exchange keeps the initial EQ.
				if((tradeReportPacket[3].equalsIgnoreCase("MCX"))||(tradeReportPacket[3].equalsIgnoreCase("NCDEX"))||(tradeReportPacket[3].equalsIgnoreCase("ACE"))){
					tradeReportPacket[0]="FUTCOM";
				}else if((tradeReportPacket[3].equalsIgnoreCase("BSE")) || (tradeReportPacket[3].equalsIgnoreCase("NSE"))){
					tradeReportPacket[0]="EQ";
				} else if((tradeReportPacket[3].equalsIgnoreCase("FONSE"))||(tradeReportPacket[3].equalsIgnoreCase("CDNSE"))||(tradeReportPacket[3].equalsIgnoreCase("MCXSX"))){
					String scripName=tradeReportPacket[6].trim().toUpperCase();
					int index=0;
					if((index = scripName.indexOf('~')) != -1){ 
						// A scrip ending in '~' has no following character, so charAt throws
						// StringIndexOutOfBoundsException here.
						char ch=scripName.charAt(index+1);
						if(ch=='F'){
							tradeReportPacket[0]="FUTURE";
						}else{
							tradeReportPacket[0]="OPTION";
						}
					}	
				}
				
				if(tradeReportPacket.length>2){
					// Only the buy/sell part is trimmed, and the account keeps its case; a
					// downloaded row with an existing key replaces the earlier row.
					String Key=tradeReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGEORDERNO")))]
						   +tradeReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("BUYSELLINDICATOR")))].trim()
						   +tradeReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("EXCHGTRADEID")))]
						   +tradeReportPacket[Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")))];
					valuesList.put(Key,tradeReportPacket);					
				}
				
			}
		}
		// Only once the whole download has arrived does it redraw and re-enable the Refresh button
		// that refreshReport disabled.
		if(tradingCalls.tc.isDownloadComplete()){
			refresh();
			setProcessing(true);
		}
	}
	
	/**
	 * In multiple-client mode the code is appended to the dropdown without a duplicate check;
	 * otherwise it replaces the text field contents.
	 */
	public void setClientCode(String clientCode){
		if(tradingCalls.isMultipleClientCode){
			if(choiceClient != null)
				choiceClient.add(clientCode);
		}else{
			if(choiceClientCode != null)
				this.choiceClientCode.setText(clientCode);
		}
		refresh();
	
	}
	
	/**
	 * Builds the confirmation text from the named columns. Slots 34 and 36 are raw positions in
	 * the incoming array and do not go through fieldPos.
	 */
	public String getConfirmationString(String[] data,boolean isModify){
		String Msg="";
		String scrip=data[Integer.parseInt(String.valueOf(fieldPos.get("SCRIP")))];
		String exchange=data[Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")))];
		String clientCode=data[Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")))];
		String qty=data[Integer.parseInt(String.valueOf(fieldPos.get("QUANTITY")))];
		String price=data[Integer.parseInt(String.valueOf(fieldPos.get("PRICE")))];
		String orderID=data[Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGEORDERNO")))];
		// Any indicator other than "B" after trimming is shown as SELL.
		String buySell=data[Integer.parseInt(String.valueOf(fieldPos.get("BUYSELLINDICATOR")))].trim().equalsIgnoreCase("B")?"BUY":"SELL";
		String tradeID=data[Integer.parseInt(String.valueOf(fieldPos.get("EXCHGTRADEID")))];
		String tradeDate=data[Integer.parseInt(String.valueOf(fieldPos.get("DATE")))];
		String tradeTime=data[Integer.parseInt(String.valueOf(fieldPos.get("EXCHGTRADETIME")))];		
		String oreOrderID=data[Integer.parseInt(String.valueOf(fieldPos.get("TRANID")))];
		// A modification produces text only when slot 36 parses to 0; otherwise the method returns
		// the empty string.
		if(isModify){
			if(Integer.parseInt(data[36].trim())==0){	
				String toAccont=data[Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")))];
				Msg=" Product Conversion to - "+toAccont+" "+scrip+" "+qty+" TRD#"+tradeID+";EXORD#"+orderID+";ORE#"+oreOrderID+" for "+clientCode;
			}
		}else{
			// Slot 34 is shown before the quantity; for example, 40 and 100 give "(40/100)".
			String remQty=data[34];			
			Msg=exchange+" "+buySell+" TRADE "+scrip+" "+qty+" @"+price+" ("+remQty+"/"+qty+") "+tradeDate+" "+tradeTime+" TRD#"+tradeID+";EXORD#"+orderID+";ORE#"+oreOrderID+" for "+clientCode;
		}
		return Msg;
	}

	/**
	 * Returns the raw buy/sell field without trimming.
	 */
	public String getBuySell(String[] data){
		return data[Integer.parseInt(String.valueOf(fieldPos.get("BUYSELLINDICATOR")))];
	}
	
	/**
	 * Returns the raw exchange trade time field of the given array.
	 */
	public String getExchangeTime(String[] data){
		return data[Integer.parseInt(String.valueOf(fieldPos.get("EXCHGTRADETIME")))];
	}
	
	/**
	 * Synchronized on this instance, together with tradeDeleteUpdate and refreshReport, so a merge
	 * does not interleave with a delete or a reload. A modification whose slot 36 parses to 1 is
	 * ignored.
	 */
	public synchronized void tradeConfirmationUpdate(String[] data,boolean isTradeModify){		
		
		if(isTradeModify &&	Integer.parseInt(data[36].trim())==1)
			return;
		
		// Formats with 2 to 4 fraction digits and default-locale grouping; in an English locale
		// 1575 becomes "1,575.00".
		NumberFormat nf=NumberFormat.getInstance();
		nf.setMaximumFractionDigits(4);
		nf.setMinimumFractionDigits(2);
		
		String key=null;
		String tradAcc=data[Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")))].trim();
		// The trade type stays "MAR" unless the trade has a non-blank account, in which case
		// tradingCalls supplies the type for that upper-cased account.
		String tradeType="MAR";
		// The lookup key trims every part and upper-cases the account. Rows stored from the
		// download keep untrimmed parts, so a direct miss falls back to the normalising scan in
		// findStoredTrade.
		key=data[Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGEORDERNO")))].trim()
				+data[Integer.parseInt(String.valueOf(fieldPos.get("BUYSELLINDICATOR")))].trim()
				+data[Integer.parseInt(String.valueOf(fieldPos.get("EXCHGTRADEID")))].trim()
				+tradAcc.toUpperCase();
		
		 if(tradAcc!=null && !tradAcc.trim().equalsIgnoreCase("")){
			 tradeType=tradingCalls.getTradAccNameType(tradAcc.trim().toUpperCase());
		 }
		 
		String tradedOrder[]= (String[])valuesList.get(key);
		if(tradedOrder == null)
			tradedOrder=findStoredTrade(key);
		// For an unknown trade, the first allColumns.length entries of data are copied, so data
		// must be at least that long.
		if(tradedOrder == null){
			String[] tradePacket=new String[allColumns.length];
			for(int i=0;i<tradePacket.length;i++){
				tradePacket[i]=data[i];
			}
			// The stored key uses untrimmed parts and the account as received. A later lookup with
			// a differing form therefore also relies on the findStoredTrade fallback.
			String Key=data[Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGEORDERNO")))]
						   +data[Integer.parseInt(String.valueOf(fieldPos.get("BUYSELLINDICATOR")))]
						   +data[Integer.parseInt(String.valueOf(fieldPos.get("EXCHGTRADEID")))]
						   +data[Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")))];
			tradePacket[Integer.parseInt(String.valueOf(fieldPos.get("TRADETYPE")))]=tradeType;
			valuesList.put(Key,tradePacket);
					
		}else{
			// For a known trade the quantities add up: a stored 100 plus an incoming 50 gives 150.
			// The stored quantity must be an integer string.
			int orgQty=Integer.parseInt(tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("QUANTITY")))].trim());
			int addedQty=Integer.parseInt(data[Integer.parseInt(String.valueOf(fieldPos.get("QUANTITY")))].trim());
			int totalQty=orgQty+addedQty;
			
			tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("TRADETYPE")))]=tradeType;
			
			// The price is taken from the stored row and the contract size from slot 29 of the
			// incoming data. With a price of 10.5, a size of 1 and a total of 150, the amount is
			// 1575, formatted as "1,575.00".
			double price=Double.valueOf(tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("PRICE")))].trim()).doubleValue();
			double contractSize =Double.valueOf(data[29]).doubleValue();
			String amount=nf.format(totalQty*price*contractSize);
			tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("QUANTITY")))]=String.valueOf(totalQty);
			tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("AMOUNT")))]=String.valueOf(amount);		
			
			String openType=data[Integer.parseInt(String.valueOf(fieldPos.get("OPENTYPE")))];
			tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("OPENTYPE")))]=openType;
			
			// When the open type is "B", the buy-side average fields get the total and the stored
			// price and the sell side is zeroed. Any other value, including null, fills the sell
			// side instead.
			if((openType != null) && openType.trim().equalsIgnoreCase("B")){
				// Open Position is BUY
				tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("AVGBUYQTY")))] = String.valueOf(totalQty);
				tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("AVGBUYPRICE")))] = String.valueOf(price);
				tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("AVGSELLQTY")))] = "0";
				tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("AVGSELLPRICE")))] = "0.00";
			}else{
				// Open Position is SELL
				tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("AVGSELLQTY")))] = String.valueOf(totalQty);
				tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("AVGSELLPRICE")))] = String.valueOf(price);
				tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("AVGBUYQTY")))] = "0";
				tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("AVGBUYPRICE")))] = "0.00";
			}
			// The open quantity and open price mirror the merged total and the stored price.
			tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("OPENQTY")))] = String.valueOf(totalQty);
			tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("OPENPRICE")))] = String.valueOf(price);
		}
		refresh();
	}
	
	/**
	 * Finds a stored row whose trimmed key parts, with the account upper-cased, equal the given key.
	 */
	private String[] findStoredTrade(String key){
		// Linear scan over every row, in map iteration order; the first match wins. String.valueOf
		// turns a null field into the text "null", which matches only a key containing that text.
		Iterator iterator=valuesList.values().iterator();
		while(iterator.hasNext()){
			String[] row=(String[])iterator.next();
			String rowKey=String.valueOf(row[Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGEORDERNO")))]).trim()
					+String.valueOf(row[Integer.parseInt(String.valueOf(fieldPos.get("BUYSELLINDICATOR")))]).trim()
					+String.valueOf(row[Integer.parseInt(String.valueOf(fieldPos.get("EXCHGTRADEID")))]).trim()
					+String.valueOf(row[Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")))]).trim().toUpperCase();
			if(rowKey.equals(key))
				return row;
		}
		return null;
	}

	/**
	 * Same locking as tradeConfirmationUpdate. A delete whose slot 19 parses to 1 is ignored, and
	 * when no row matches, nothing changes and no refresh happens.
	 */
	public synchronized void tradeDeleteUpdate(String[] data){		
		if(Integer.parseInt(data[19].trim())==1)
			return;
		
		NumberFormat nf=NumberFormat.getInstance();
		nf.setMaximumFractionDigits(4);
		nf.setMinimumFractionDigits(2);		
		
		String key=null;
		
		// The account is read four positions before the row's TRADINGACCOUNT index, so in the
		// delete layout only that part sits at a different place. For example, an account column
		// at 20 is read from data[16].
		String tradAcc=data[Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")))-4].trim().toUpperCase();		
		key=data[Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGEORDERNO")))].trim()
				+data[Integer.parseInt(String.valueOf(fieldPos.get("BUYSELLINDICATOR")))].trim()
				+data[Integer.parseInt(String.valueOf(fieldPos.get("EXCHGTRADEID")))].trim()
				+tradAcc;
		// The quantity is read from the incoming data through the QUANTITY name, but from the
		// stored row through the QTY name; both must resolve in fieldPos.
		int qtyToDelete=Integer.parseInt(data[Integer.parseInt(String.valueOf(fieldPos.get("QUANTITY")))].trim());
		
		String tradedOrder[]= (String[])valuesList.get(key);
		if(tradedOrder == null)
			tradedOrder=findStoredTrade(key);
		if(tradedOrder != null){
			int totalQty=Integer.parseInt(tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("QTY")))].trim());
			int remainingQty=totalQty-qtyToDelete;
			String tradeType="MAR";
			
			tradeType=tradingCalls.getTradAccNameType(tradAcc);
			
			
			// Only an exact zero removes the row. A negative remainder is written back like any
			// other non-zero value.
			if(remainingQty==0){
				// Removes the map entry whose value is this very array; arrays compare by
				// identity, so only this row goes.
				valuesList.values().remove(tradedOrder);
				refresh();
			} else{
				double price=Double.valueOf(tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("PRICE")))].trim()).doubleValue();
				// Here the contract size comes from slot 23 of the delete data, not slot 29 as in
				// confirmations.
				double contractSize =Double.valueOf(data[23]).doubleValue();
				String amount=nf.format(remainingQty*price*contractSize);
				
				// The open type is taken from the incoming B/S column, so the remaining position
				// is recorded on the side of the deleted trade.
				String openType 	=data[Integer.parseInt(String.valueOf(fieldPos.get("B/S")))].trim();				
				tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("QTY")))]=String.valueOf(remainingQty);
				tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("AMOUNT")))]=String.valueOf(amount);
				tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("OPENTYPE")))] = openType;
				
				if((openType != null) && openType.trim().equalsIgnoreCase("B")){
					// Open Position is BUY
					tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("BUYQTY")))] = String.valueOf(remainingQty);
					tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("AVGBPRICE")))] = String.valueOf(price);
					tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("SELLQTY")))] = "0";
					tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("AVGSPRICE")))] = "0.00";
				}else{
					// Open Position is SELL
					tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("SELLQTY")))] = String.valueOf(remainingQty);
					tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("AVGSPRICE")))] = String.valueOf(price);
					tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("BUYQTY")))] = "0";
					tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("AVGBPRICE")))] = "0.00";
				}
				
				// The net quantity and net price mirror the remainder and the stored price.
				tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("NETQTY")))]=String.valueOf(remainingQty);
				tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("NETPRICE")))]=String.valueOf(price);
				
				tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get("TRADETYPE")))]=tradeType;				
				refresh();
			}
		}
	}
	
	/**
	 * Until refreshReport has set refreshFlag, this rebuilds the filter sources (FilterMapping in
	 * advanced mode, the basic panel and contract list otherwise). It redraws only when a report
	 * window exists, then refills the contract list after the redraw.
	 */
	private void refresh(){
		if(!refreshFlag){
			if(tradingCalls.app.ParametersInfo.advanceFilters)
				resetFilterMapping();
			else
				fillBasicFilters();
		}
		if(showReport!=null){
			showReport.refresh();
			fillContracts();
		}
	}
	
	/**
	 * Rebuilds the filters, creates the report window once and reuses it afterwards, with
	 * ExchgTradeTime as the default sort column and the flag false.
	 */
	public void show(Color dataFGColor, Color dataBGColor,Color titleFGColor, Color titleBGColor){
		if(tradingCalls.app.ParametersInfo.advanceFilters)
			resetFilterMapping();
		else {
			fillBasicFilters();
		}
		if(showReport==null){
			showReport=new ShowReport(ShowReport.reportNames[ShowReport.TRADESREPORT],this,this,tradingCalls,ShowReport.TRADESREPORT,tradingCalls.app.ParametersInfo.advanceFilters);
			showReport.setDefaultSortOrder("ExchgTradeTime",false);			
		}
		showReport.show(dataFGColor, dataBGColor,titleFGColor, titleBGColor);
	}
	
	/**
	 * Basic-mode row source for the grid. A filter set to "All", in any case and including the
	 * "ALL" items, or a control that does not exist, disables that test. Every other test is a
	 * trimmed, case-insensitive exact match.
	 */
	public ArrayList getFilteredRows(String[] columnsList){
		if(tradingCalls.app.ParametersInfo.advanceFilters)
            return getAdvancedFilteredRows(columnsList);

		ArrayList rowVector=new ArrayList();
        String pOrderValues[]=(String[])null;
        String cacheArray[]=(String[])null;
        String clientCode=null;
        Collection collection=valuesList.values();
        Iterator iterator=collection.iterator();
        
        // These locals hide the fields of the same names but come from the same fieldPos lookups;
        // the client code test still uses the clientCodeIndex field.
        int exchangeIndex=Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")));
        int symbolIndex=Integer.parseInt(String.valueOf(fieldPos.get("SCRIP")));
        int buySellIndex=Integer.parseInt(String.valueOf(fieldPos.get("BUYSELLINDICATOR")));
        int tradingAccIndex=Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")));

        String exchange=choiceExchange==null?"All":choiceExchange.getSelectedItem();
        String symbol=choiceSymbol==null?"All":choiceSymbol.getSelectedItem().trim();
        String buySell=choiceBuySell==null?"All":choiceBuySell.getSelectedItem().trim();
		// The dropdown is read only in the same dealer and multi-client combinations where
		// getFilterPanel created it. A plain client gets the text field, which getFilterPanel
		// filled with its own code, so only that client's rows pass.
		if((tradingCalls.isDealer || tradingCalls.isMultipleClientCode) && 
				(tradingCalls.app.receiveParams.isActiveClientCode || tradingCalls.isMultipleClientCode)) {			
			clientCode=choiceClient==null?"All":choiceClient.getSelectedItem().trim();
		} else {
			clientCode=choiceClientCode==null?"All":choiceClientCode.getText().trim();
		}
       String tradingAcc=choiceTradingAcc==null?"All":choiceTradingAcc.getSelectedItem().trim();
       
       boolean isAllExchangeFlag=exchange.equalsIgnoreCase("All");
       boolean isAllSymbolFlag=symbol.equalsIgnoreCase("All");
       boolean isAllBuySellFlag=buySell.equalsIgnoreCase("All");
       boolean isAllClientCodeFlag=clientCode.equalsIgnoreCase("All");
       boolean isAllTradingAcc=tradingAcc.equalsIgnoreCase("All");
	   int noOfColumns=columnsList.length;

	   while(iterator.hasNext()){
			 pOrderValues=(String[])iterator.next();
			 cacheArray=new String[noOfColumns];

            if((!isAllExchangeFlag && !pOrderValues[exchangeIndex].trim().equalsIgnoreCase(exchange))||
            		(!isAllBuySellFlag && !pOrderValues[buySellIndex].trim().equalsIgnoreCase(buySell))||
            		(!isAllClientCodeFlag && !pOrderValues[clientCodeIndex].trim().equalsIgnoreCase(clientCode))||
            		(!isAllSymbolFlag && !pOrderValues[symbolIndex].trim().equalsIgnoreCase(symbol))||
            		(!isAllTradingAcc && !pOrderValues[tradingAccIndex].trim().equalsIgnoreCase(tradingAcc))){
				continue;
			}

			// Copies the requested columns in the caller's order. A column name unknown to
			// fieldPos, or a null field, becomes "".
			for(int i=0;i < noOfColumns;i++){
                Object o = fieldPos.get(columnsList[i].toUpperCase());
                if(o!=null && pOrderValues[Integer.parseInt(String.valueOf(o))]!=null)
					cacheArray[i]=pOrderValues[Integer.parseInt(String.valueOf(o))].trim();
				else
					cacheArray[i]="";
           }

             rowVector.add(cacheArray);
     	
	   }
       // Shows the shown count against the total; for example, "Displaying 3/10". Print is enabled
       // only when at least one row passes.
       if(recordCount!=null)
       		recordCount.setText("Displaying "+rowVector.size()+"/"+valuesList.size());
       if(printButton!=null)
       printButton.setEnabled(rowVector.size()>0);
       return rowVector;
   }
	
	/**
	 * Disables Refresh until loadTradesReportFromDatabase sees a complete download, and sets
	 * refreshFlag so later refreshes keep the current filter contents.
	 */
	public synchronized void refreshReport(){
		setProcessing(false);
		this.refreshFlag=true;
		String selectedClientCode=null;
		// Multi-client mode uses the selected dropdown client, or the login client code when there
		// is no dropdown. A dealer whose active-client flag is set asks for "ALL", a dealer
		// otherwise asks for the active client, and anyone else asks for their own code.
		if(this.tradingCalls.isMultipleClientCode)
			selectedClientCode=choiceClient==null ? tradingCalls.ClientCode : choiceClient.getSelectedItem().trim();
		else
			selectedClientCode=tradingCalls.isDealer && tradingCalls.app.receiveParams.isActiveClientCode ?"ALL" : tradingCalls.isDealer ? tradingCalls.activeClientCode : tradingCalls.ClientCode;
		
		
		// Single-client mode drops every row. Multi-client mode drops only the requested client's
		// rows, so other clients' trades stay; with "ALL" selected, only rows whose client code is
		// literally ALL are removed.
		if(!this.tradingCalls.isMultipleClientCode){
			valuesList.clear();
		}else{
			removeOldRecords(selectedClientCode);
		}
		
		// The report request only starts the download; rows arrive later through
		// loadTradesReportFromDatabase, and the refresh below redraws the table that has just been
		// emptied.
		if(!tradingCalls.getReport("TradeLog",tradingCalls.SessionNo,selectedClientCode,"ALL", "ALL", "ALL", "ALL", "Day", "Scrip",
			tradingCalls.ClientCode, "", "", "Both","", "ALL", tradingCalls.source, 3)){
			tradingCalls.showStatus.setMessage("Error Trades Reports: "+tradingCalls.tc.getMessage());
		} 
		tradingCalls.showStatus.setMessage("Downloading Trade Log Report...........");
		tradingCalls.showStatus.storeMessage("Downloading Trade Log Report...........");
		refresh();
	}
	
	/**
	 * True enables the Refresh button and false disables it; before the panel exists there is no
	 * button and nothing happens.
	 */
	public void setProcessing(boolean isProcessing){
		if(refreshButton!=null)
			refreshButton.setEnabled(isProcessing);
	}
	
	/**
	 * Returns the list held by tradingCalls rather than the constructor's defaultColumns.
	 */
	public String[] getDefaultColumnsList(){
		return tradingCalls.tradesReportDefaultColumns;				
	}
	
	public String[] getTotalColumnsList(){
		return allColumns;				
	}
	
	/**
	 * In advanced mode the advanced panel is returned instead. The basic panel is built once and
	 * cached, and later calls return the same instance.
	 */
	public Panel getFilterPanel(){
     	  		
	 	if(tradingCalls.app.ParametersInfo.advanceFilters)
	 		return getAdvancedFilterPanel();
	 		
     	if(filtersPanel!=null)
     		return filtersPanel;

     	// GridLayout has a fixed row count, so the column count comes from the number of
     	// components. A plain client gets 12 components, laid out 2 by 6. A dealer or multi-client
     	// user gets the extra Client Code label and control, 14 components, laid out 2 by 7. The
     	// first row holds the labels plus Print and Refresh, and the second row holds the
     	// controls, Go and the record count.
     	filtersPanel = new Panel(new GridLayout(2,7,2,5));
        filtersPanel.addKeyListener(this);
     		
		filtersPanel.add(new Label(" Exchange"));
		filtersPanel.add(new Label(" Contract"));
		filtersPanel.add(new Label(" Buy/Sell"));
		if(tradingCalls.isDealer || tradingCalls.isMultipleClientCode) 
			filtersPanel.add(new Label(" Client Code"));
		filtersPanel.add(new Label(" Trading Account"));
 		
		choiceExchange		        =new Choice();
		choiceExchange.addKeyListener(this);
		choiceSymbol		        =new Choice();
		choiceSymbol.addKeyListener(this);
		choiceBuySell		        =new Choice();
		choiceBuySell.addKeyListener(this);
		choiceClientCode			=new TextField();
		choiceClientCode.addKeyListener(this);
		choiceTradingAcc	        =new Choice();
		choiceTradingAcc.addKeyListener(this);
		
		goButton					=new Button("GO");
		goButton.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
		goButton.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
		goButton.addKeyListener(this);
		
		refreshButton				=new Button("Refresh");
		refreshButton.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
		refreshButton.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
		refreshButton.addKeyListener(this);
		
		printButton					=new Button("Print");
		printButton.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
		printButton.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
		printButton.addKeyListener(this);
		filtersPanel.add(printButton);
		
		filtersPanel.add(refreshButton);
		
		// Button presses go to actionPerformed. Item changes go to itemStateChanged, which acts
		// only for the exchange and client choices.
		goButton.addActionListener(this);
		refreshButton.addActionListener(this);
		printButton.addActionListener(this);
		choiceExchange.addItemListener(this);
		choiceSymbol.addItemListener(this);
		choiceBuySell.addItemListener(this);
		choiceTradingAcc.addItemListener(this);
		StringTokenizer st=null;
		

		// Exchanges come as a '^'-separated list: for multi-client users, the entry for the login
		// client; otherwise, the user's exchange list.
		if(tradingCalls.isMultipleClientCode)
			st=new StringTokenizer(tradingCalls.multipleClientDetails.exchgMap.get(tradingCalls.ClientCode.trim()),"^");
		else
			st=new StringTokenizer(tradingCalls.userExchangeList.trim(),"^");

		while(st.hasMoreTokens())
			choiceExchange.add(st.nextToken().trim());			
		// "ALL" is added after the exchange names, and a Choice starts on its first item. The
		// exchange filter therefore starts on the first listed exchange, while the contract,
		// buy/sell and trading account filters start on ALL.
		choiceExchange.add("ALL");
		choiceSymbol.add("ALL");
		choiceBuySell.add("ALL");
		choiceTradingAcc.add("ALL");
		choiceBuySell.add("B");
		choiceBuySell.add("S");
		
		
		filtersPanel.add(choiceExchange);
		filtersPanel.add(choiceSymbol);		
		filtersPanel.add(choiceBuySell);
		// A plain client gets no visible client control; the hidden field only carries the own
		// code for filtering. A dealer without the active-client flag sees a disabled field fixed
		// to the active client. Everyone else gets a dropdown seeded with ALL, which fillContracts
		// extends with client codes from the rows.
		if(!tradingCalls.isDealer && !tradingCalls.isMultipleClientCode)
			choiceClientCode.setText(tradingCalls.ClientCode.trim());
		else if(tradingCalls.app.receiveParams.isActiveClientCode == false && !tradingCalls.isMultipleClientCode){
			filtersPanel.add(choiceClientCode);
			choiceClientCode.setText(tradingCalls.activeClientCode);
			choiceClientCode.setEnabled(false);
		} 
		else{
			choiceClient = new Choice();
			choiceClient.addKeyListener(this);
			choiceClient.addItemListener(this);
			choiceClient.addItem("ALL");			
			filtersPanel.add(choiceClient);
		}
		
		
		filtersPanel.add(choiceTradingAcc);
		// Must run after the exchange choice is filled, because the account list depends on the
		// selected exchange.
		fillTradingAccounts();
		filtersPanel.add(goButton);
		recordCount=new Label();
		recordCount.addKeyListener(this);
		filtersPanel.add(recordCount);
		return filtersPanel;
	}

	/**
	 * Rebuilds the trading account choice for the current client and exchange. Each '^'-separated
	 * entry keeps the text before its first comma, so "A1,x^B2,y" gives A1 and B2. An entry
	 * without a comma makes substring throw.
	 */
	private void fillTradingAccounts(){
		String temp="";
		choiceTradingAcc.removeAll();
		choiceTradingAcc.addItem("All");
        String tradingAccounts=null;
		
		if(this.tradingCalls.isMultipleClientCode){
			// In multi-client mode, a missing dropdown or an ALL selection falls back to the login
			// client code.
			String selClient=choiceClient != null ? choiceClient.getSelectedItem() : null;
			tradingAccounts=tradingCalls.getTradingAccountList((selClient == null || selClient.trim().equalsIgnoreCase("ALL")) ? tradingCalls.ClientCode : selClient.trim(),choiceExchange.getSelectedItem());
		}else
			tradingAccounts=tradingCalls.getTradingAccountList(this.tradingCalls.isDealer ? tradingCalls.activeClientCode : tradingCalls.ClientCode,choiceExchange.getSelectedItem());

        if(tradingAccounts==null || tradingAccounts.equalsIgnoreCase("")){
        	return;
        }
        StringParser s=new StringParser();
        String[] accounts=s.parseString(tradingAccounts,"^");
        for(int i=0;i<accounts.length;i++){
		   temp=accounts[i].trim();
		   choiceTradingAcc.addItem(temp.substring(0,temp.indexOf(",")));
		 }
	}
	
    
	/**
	 * Only an exact key match is updated; there is no findStoredTrade fallback. An unknown field
	 * name makes parseInt throw, and the value is stored trimmed.
	 */
	public void modifyTradeReportField(String Key,String fieldName,String value){
	   String tradedOrder[]= (String[])valuesList.get(Key);
       if(tradedOrder == null) return;
       tradedOrder[Integer.parseInt(String.valueOf(fieldPos.get(fieldName.trim().toUpperCase())))]=value.trim();
       refresh();
	}
	
	/**
	 * The row menu adds Filter in advanced mode and the three product items when DeliveryAllowed
	 * is 1; any other click gets the fixed column menu.
	 */
	public String[] getMenuOptions(boolean rowSelection,int rowColNumber){
		
		if(rowSelection){
			String[] menuOptions=(String[])null;
			
			if(tradingCalls.app.ParametersInfo.advanceFilters){
				if(tradingCalls.DeliveryAllowed == 1)
					menuOptions=new String[]{"Auto Size Row","Seperator","Modify Product","Convert to Delivery","Convert to Margin","Seperator","Filter","Save Report","Print Report"};
				else
					menuOptions=new String[]{"Auto Size Row","Seperator","Filter","Save Report","Print Report"};
			}
			else{
				if(tradingCalls.DeliveryAllowed == 1)
					menuOptions=new String[]{"Auto Size Row","Seperator","Modify Product","Convert to Delivery","Convert to Margin","Seperator","Save Report","Print Report"};
				else
					menuOptions=new String[]{"Auto Size Row","Seperator","Save Report","Print Report"};
			}			
			return menuOptions;
		}
		String[] menuOptions={"Insert Column","Delete Column","Auto Size Column","Seperator","Save","Seperator","Sort [Ascending]","Sort [Descending]"};
		return menuOptions;
	}
	
	public void selectItem(String selectedOption, int rowNumber, int colNumber,boolean rowSelection){
		String exchangeOrderNo;
		String exchangeTradeNo;
		String quantity;
		String price;
		String brokerTranID;
		String exchange;

		// There is no return after this branch, so once the form is open, execution continues to
		// the final menuCommand call with the same option.
		if(selectedOption.trim().equalsIgnoreCase("Modify Product")){
			tradingCalls.openTradeModifyForm(getCurrentOrder(rowNumber),2);
		} 
		
		if(selectedOption.trim().equalsIgnoreCase("Convert to Delivery")){
			
			// Reads the row by column name. Only the order and trade ids are checked, and the
			// request goes out under tradingCalls.ClientCode; the margin branch below differs only
			// in its last argument.
			exchangeOrderNo	=showReport.getCellValueByColumnName("EXCHANGEORDERNO",rowNumber);
			exchangeTradeNo	=showReport.getCellValueByColumnName("EXCHGTRADEID",rowNumber);
			quantity		=showReport.getCellValueByColumnName("QTY",rowNumber);
			price			=showReport.getCellValueByColumnName("PRICE",rowNumber);
			brokerTranID	=showReport.getCellValueByColumnName("BROKERTRANID",rowNumber);
			exchange		=showReport.getCellValueByColumnName("EXCHANGE",rowNumber);

			if((exchangeOrderNo!=null) && (exchangeTradeNo!=null)){
				tradingCalls.placeDeliveryOrders("DELIVERY",tradingCalls.SessionNo,tradingCalls.ClientCode,exchange,brokerTranID,quantity,price,exchangeTradeNo,"","DELIVERY");
				tradingCalls.showStatus.setMessage("Conver to Delivery for "+exchangeTradeNo+", Qty : "+quantity+" has been placed");
			}
	 		return;
		}

		if(selectedOption.trim().equalsIgnoreCase("Convert to Margin")){
			
			exchangeOrderNo	=showReport.getCellValueByColumnName("EXCHANGEORDERNO",rowNumber);
			exchangeTradeNo	=showReport.getCellValueByColumnName("EXCHGTRADEID",rowNumber);
			quantity		=showReport.getCellValueByColumnName("QTY",rowNumber);
			price			=showReport.getCellValueByColumnName("PRICE",rowNumber);
			brokerTranID	=showReport.getCellValueByColumnName("BROKERTRANID",rowNumber);
			exchange		=showReport.getCellValueByColumnName("EXCHANGE",rowNumber);

			if((exchangeOrderNo!=null) && (exchangeTradeNo!=null)){
				tradingCalls.placeDeliveryOrders("DELIVERY",tradingCalls.SessionNo,tradingCalls.ClientCode,exchange,brokerTranID,quantity,price,exchangeTradeNo,"","MARGIN");
				tradingCalls.showStatus.setMessage("Conver to Margin for "+exchangeTradeNo+", Qty : "+quantity+" has been placed");
			}
	 		return;
		}
		
		
		// The header text in grid row 0 names the column. The listed columns cannot be deleted,
		// because this class reads rows by those names in getStatusMessage and the convert
		// actions.
		if(selectedOption.trim().equalsIgnoreCase("Delete Column")){
			String colName=showReport.grid.getCellValue(0,colNumber);
			if(!colName.equalsIgnoreCase("BROKERTRANID") && !colName.equalsIgnoreCase("B/S")
					&& !colName.equalsIgnoreCase("EXCHANGEORDERNO") && !colName.equalsIgnoreCase("EXCHGTRADEID")
			  		&& !colName.equalsIgnoreCase("EXCHGTRADETIME") && !colName.equalsIgnoreCase("EXCHANGE")
			  		&& !colName.equalsIgnoreCase("TRDACC") && !colName.equalsIgnoreCase("CONTRACT")
			  		&& !colName.equalsIgnoreCase("QTY") && !colName.equalsIgnoreCase("PRICE")
			  		&& !colName.equalsIgnoreCase("PQFACTOR")){				
				showReport.grid.deleteColumn(colNumber);
				refresh();
				return;
			}
			showReport.grid.getToolkit().beep();
			tradingCalls.showStatus.setMessage(colName+" can not be deleted.");
			return;
		}
		// Any option not handled above is passed to ShowReport's generic handler.
		showReport.menuCommand(ShowReport.TRADESREPORT,selectedOption,rowNumber,colNumber,rowSelection);
	}
	
	/**
	 * Clearing refreshFlag makes the next refresh rebuild the filter sources again.
	 */
	public void exit(){
		this.refreshFlag=false;
		if(showReport!=null)
			showReport.exit();
	}

	/**
	 * Every action first resets the tradingCalls timer. Key presses are turned into events whose
	 * source is the focused component, so a key on a Choice or label only resets the timer.
	 */
	public void actionPerformed(ActionEvent aE){
		tradingCalls.resetTimer();
		if(aE.getSource()==goButton){
			// Go redraws only; getFilteredRows reads the current control selections when the grid
			// asks for rows.
			showReport.refresh();
			showReport.updateStatusMessage();
			showReport.grid.requestFocus();	

		} else if(aE.getSource()==refreshButton){
			refreshReport();
					  
		} else if(aE.getSource()==btnFilter){
			showReport.showFilter();
		
		} else if(aE.getSource()==printButton){
			// With a reports URL configured, the session and client go in the query string for an
			// HTML report; otherwise the grid's own print command runs.
			if((tradingCalls.receiveParams.reportsURL !=null) && (tradingCalls.receiveParams.reportsURL.trim().length() > 0)){
				tradingCalls.app.showHTMLReports(tradingCalls.receiveParams.reportsURL.trim()+"?ReportType="+ShowReport.TRADESREPORT+"&SessionNo="+tradingCalls.SessionNo+"&ClientCode="+tradingCalls.ClientCode);
			}else{
				showReport.menuCommand(ShowReport.TRADESREPORT,"Print Report",0,0,false);
			}
			
		} 
		else if(aE.getSource()==saveButton){
			saveTradeLog();
		}
	}


	/**
	 * Writes every stored row, whatever the filters, to TradeLogDD-MM-YYYY.txt in the working
	 * directory, overwriting any earlier file of that name.
	 */
	private void saveTradeLog(){
		FileOutputStream fos = null;
		
		try{
			Date date=new Date();
			// Day and month get a leading zero below 10. getMonth is zero-based, hence the +1, and
			// getYear counts from 1900, so 1900 is added when the value is below 1900.
			String todaysDate=((date.getDate()>9)?date.getDate()+"":"0"+date.getDate())+"-"+((date.getMonth()>8)?(date.getMonth()+1)+"":"0"+(date.getMonth()+1))+"-"
												+((date.getYear()<1900)?(date.getYear()+1900)+"":date.getYear());
			
			String tradeLogFileName="TradeLog"+todaysDate+".txt";
			File tradeLogFile=new File(tradeLogFileName);
			fos=new FileOutputStream(tradeLogFileName,false);

			String packetArray[]=tradingCalls.Packet.saveTradeReportColumns;
			int tradeLogIndexArray[]=new int[packetArray.length];

			// A spec with '#' maps the text after it through fieldPos; a spec without one gets -1.
			// An unknown name makes parseInt throw, which the catch below reports.
			for(int i=0;i<packetArray.length;i++){
				int  index=packetArray[i].indexOf("#");
				if(index == -1)
					tradeLogIndexArray[i]=-1;
				else{
					String cloumnVal=packetArray[i].substring(index+1);
					tradeLogIndexArray[i]=Integer.parseInt(String.valueOf(fieldPos.get(cloumnVal.trim().toUpperCase())));
				}
			}
			
			String columnDelimiter="|";
			String lineSeperator=System.getProperty("line.separator");

			String pOrderValues[]=(String[])null;
			Collection collection=valuesList.values();
			Iterator iterator=collection.iterator();
			String writeStr=null;
			while(iterator.hasNext()){
				pOrderValues=(String[])iterator.next();
				writeStr="";
				// Every field is followed by '|', so columns a, b and c give "a|b|c|" and then the
				// line separator. -1 entries starting MEMBERCODE or BRANCHCODE are filled from
				// receiveParams, and the rest stay empty.
				for(int i=0;i< tradeLogIndexArray.length;i++){
					if(tradeLogIndexArray[i] == -1){
						if(packetArray[i].toUpperCase().startsWith("MEMBERCODE"))
							writeStr+=tradingCalls.receiveParams.memberCode + columnDelimiter;
						else if(packetArray[i].toUpperCase().startsWith("BRANCHCODE"))
							writeStr+=tradingCalls.receiveParams.branchCode + columnDelimiter;
						else
							writeStr+=columnDelimiter;
					}else
						writeStr+=pOrderValues[tradeLogIndexArray[i]] + columnDelimiter;
				}
				writeStr+=lineSeperator;
				// getBytes uses the platform default charset.
				fos.write(writeStr.getBytes());
			}
			fos.close();
			
			tradingCalls.showMessage("Trade Log file saved Sucessfully : "+ tradeLogFile.getAbsolutePath());
			
		}catch(Exception e){
			// Any failure, including a parse error or an I/O error, ends in a message to the user
			// instead of an exception.
			tradingCalls.showMessage("Unable to save trade log file :"+e.getLocalizedMessage());
		}

	}

	/**
	 * In basic mode this needs the basic panel and the report window to exist. The trading
	 * accounts are refilled because they depend on the newly selected exchange.
	 */
	public void setFilter(String exchange,String scrip){
        if(tradingCalls.app.ParametersInfo.advanceFilters)
        	setAdvancedFilter(exchange,scrip);
        else{
		   choiceExchange.select(exchange);
		   choiceSymbol.select(scrip);
		   fillTradingAccounts();
		   showReport.refresh();
        }
	}
	
	/**
	 * Multi-client mode keeps the rows; both modes redraw.
	 */
	public void clear(){
	
		if(!this.tradingCalls.isMultipleClientCode)
			this.valuesList.clear();
		refresh();
	}

	/**
	 * Built once and cached like the basic panel. There is no Go button here: Filter opens the
	 * ShowReport filter dialog, and getAdvancedFilteredRows writes the counts into recordCount.
	 */
	private Panel getAdvancedFilterPanel(){
		if(filtersPanel!=null)
			return filtersPanel;
		filtersPanel=new Panel(new GridLayout(1,6));			
		printButton=new Button("Print");
		printButton.addActionListener(this);
		printButton.addKeyListener(this);
		saveButton=new Button("Save");
		saveButton.addActionListener(this);
		saveButton.addKeyListener(this);
		btnFilter=new Button("Filter");
		btnFilter.addActionListener(this);
		btnFilter.addKeyListener(this);
		refreshButton=new Button("Refresh");
		refreshButton.addActionListener(this);
		refreshButton.addKeyListener(this);		
		recordCount=new Label("");			
		filtersPanel.add(new Label("Displaying"));
		filtersPanel.add(recordCount);
		filtersPanel.add(new Label(""));
		filtersPanel.add(printButton);
		filtersPanel.add(btnFilter);
		filtersPanel.add(refreshButton);
		return filtersPanel;
	}

	/**
	 * Advanced-mode row source; the selections are read from ShowReport's filter panel.
	 */
	private ArrayList getAdvancedFilteredRows(String[] columnsList){
		ArrayList rowVector=new ArrayList();
		String pOrderValues[]=(String[])null;
		String cacheArray[]=(String[])null;
		String exchange=showReport.filterPanel.choiceExchange==null?"All":showReport.filterPanel.choiceExchange.getSelectedItem();
		String symbol=showReport.filterPanel.choiceSymbol==null?"All":showReport.filterPanel.choiceSymbol.getSelectedItem();
		String product=showReport.filterPanel.choiceProduct==null?"All":showReport.filterPanel.choiceProduct.getSelectedItem();
		String expiryDate=showReport.filterPanel.choiceExpiryDate==null?"All":showReport.filterPanel.choiceExpiryDate.getSelectedItem();
		String optionType=showReport.filterPanel.choiceOptionType==null?"All":showReport.filterPanel.choiceOptionType.getSelectedItem();
		String strikePrice=showReport.filterPanel.choiceStrikePrice==null?"All":showReport.filterPanel.choiceStrikePrice.getSelectedItem();
		String buySell=showReport.filterPanel.choiceBuySell==null?"All":showReport.filterPanel.choiceBuySell.getSelectedItem();
		String orderNo=showReport.filterPanel.choiceOrderNumber==null?"All":showReport.filterPanel.choiceOrderNumber.getSelectedItem();
		String orderType=showReport.filterPanel.choiceOrderType==null?"All":showReport.filterPanel.choiceOrderType.getSelectedItem();
		String clientCode=showReport.filterPanel.choiceClientCode==null?"All":showReport.filterPanel.choiceClientCode.getSelectedItem();
		String tradingAccount=showReport.filterPanel.choiceTradingAccount==null?"All":showReport.filterPanel.choiceTradingAccount.getSelectedItem();
		
		boolean isAllExchangeFlag=exchange.equalsIgnoreCase("All");
		boolean isAllSymbolFlag=symbol.equalsIgnoreCase("All");
		boolean isAllProductFlag=product.equalsIgnoreCase("All");
		boolean isAllExpiryDateFlag=expiryDate.equalsIgnoreCase("All");
		boolean isAllOptionTypeFlag=optionType.equalsIgnoreCase("All");
		boolean isAllStrikePriceFlag=strikePrice.equalsIgnoreCase("All");
		boolean isAllBuySellFlag=buySell.equalsIgnoreCase("All");
		boolean isAllOrderNoFlag=orderNo.equalsIgnoreCase("All");
		boolean isAllOrderTypeFlag=orderType.equalsIgnoreCase("All");
		boolean isAllClientCodeFlag=clientCode.equalsIgnoreCase("All");
		boolean isAllTradingAccountFlag=tradingAccount.equalsIgnoreCase("All");
		int  noOfColumns=columnsList.length;
		// Starts as the product index in the full row and becomes the position of the product
		// column within columnsList. If the product column is not shown, it keeps the full-row
		// index, which getRowVector compares against the row width.
		int indexOfSorting=productIndex;
		int countRow=0;		
		boolean firstTime=true;
		String[][] allValues=(String[][])null;
		
		// Sized for every row; filtered-out rows leave trailing null slots, and countRow counts
		// only the filled ones. With no rows at all, allValues stays null, and getRowVector
		// returns an empty list.
		if(valuesList.size() > 0)
			allValues=new String[valuesList.size()][columnsList.length];
		Collection collection=valuesList.values();
		Iterator iterator=collection.iterator();
		while(iterator.hasNext()){
			pOrderValues=(String[])iterator.next();
			cacheArray=new String[noOfColumns];			


			// Exchange, buy/sell, order number, order type, client, account and product compare
			// case-insensitively, without trimming. The symbol filter is a case-sensitive prefix,
			// so "ABC" also passes "ABCD". Expiry is a case-insensitive substring of the scrip,
			// and option type and strike are case-sensitive substrings.
			if  ( ( (!isAllExchangeFlag && !pOrderValues[exchangeIndex].equalsIgnoreCase(exchange))
					|| (!isAllBuySellFlag && !pOrderValues[buySellIndex].equalsIgnoreCase(buySell))
					|| (!isAllOrderNoFlag &&  !pOrderValues[orderNumberIndex].equalsIgnoreCase(orderNo))
					|| (!isAllOrderTypeFlag && !pOrderValues[orderTypeIndex].equalsIgnoreCase(orderType))
					|| (!isAllClientCodeFlag && !pOrderValues[clientCodeIndex].equalsIgnoreCase(clientCode))
					|| (!isAllTradingAccountFlag && !pOrderValues[tradingAccountIndex].equalsIgnoreCase(tradingAccount))
					||	(!isAllProductFlag && !pOrderValues[productIndex].equalsIgnoreCase(product)) )
					|| (!isAllSymbolFlag && !pOrderValues[symbolIndex].startsWith(symbol))
					|| (!isAllExpiryDateFlag && pOrderValues[symbolIndex].toUpperCase().indexOf(expiryDate.toUpperCase()) == -1)
					|| (!isAllOptionTypeFlag && pOrderValues[symbolIndex].indexOf(optionType) == -1)
					|| (!isAllStrikePriceFlag && pOrderValues[symbolIndex].indexOf(strikePrice) == -1)
					   ){
				continue;
			}

			for(int i=0;i < noOfColumns;i++){
				Object o = fieldPos.get(columnsList[i].toUpperCase());
				if(o!=null && pOrderValues[Integer.parseInt(String.valueOf(o))]!=null)
					cacheArray[i]=pOrderValues[Integer.parseInt(String.valueOf(o))].trim();
				else
					cacheArray[i]="";
				
				if((firstTime)&& (indexOfSorting==Integer.parseInt(String.valueOf(fieldPos.get(columnsList[i].toUpperCase()))))){
					indexOfSorting=i;
					firstTime=false;
				}
				allValues[countRow][i]=cacheArray[i];
			}
			
			countRow++;
		}
		
		rowVector=getRowVector(allValues,countRow,indexOfSorting);		
		if(recordCount!=null)
			recordCount.setText("Displaying "+rowVector.size()+"/"+valuesList.size());
			// Only the recordCount line is guarded; the print button line runs on its own check.
			if(printButton!=null)
				printButton.setEnabled(rowVector.size()>0);
		return rowVector;
	}

	/**
	 * The if guards only the sort loops, so the copy loop runs even when the sort is skipped. A
	 * bubble sort ascending by String.compareTo, which is case-sensitive, keeps equal keys in map
	 * iteration order. For example, OPTION, EQ, FUTURE become EQ, FUTURE, OPTION.
	 */
	private ArrayList getRowVector(String[][] valueArray,int countRow,int indexOfSorting){
		String tmp[] = (String[]) null;
		ArrayList rowVector=new ArrayList();
		try{
			if((valueArray != null) && (indexOfSorting< valueArray[0].length))				
				for(int i=0; i < countRow;i++){
					for(int j=0;j < countRow-i-1;j++){
						if((valueArray[j][indexOfSorting].compareTo(valueArray[j+1][indexOfSorting])) > 0){
							tmp=valueArray[j];
							valueArray[j]=valueArray[j+1];
							valueArray[j+1]=tmp;
						}
					}
				}
				for(int i=0;i<countRow;i++){
					rowVector.add(valueArray[i]);
				}
				return rowVector;
		}catch(Exception e){
			// On a sorting failure the user is told, and the list returned is the one built so
			// far, which is empty if the copy had not begun.
			tradingCalls.showMessage("Error in sorting for Trade Log Report :"+e.getLocalizedMessage());
		}
		return rowVector;
	}
	
	/**
	 * Points the advanced filter controls at one contract, creating the report window if it does
	 * not exist yet.
	 */
	public void setAdvancedFilter(String exchange,String scrip){
		String scripCode=null;
		String product=null;
		String strikePrice=null;
		String optionType=null;
		String expiryDate=null;
		if(showReport==null){
			
			showReport=new ShowReport("Trade Report",this,this,tradingCalls,ShowReport.TRADESREPORT,tradingCalls.app.ParametersInfo.advanceFilters);
			showReport.setDefaultSortOrder("ExchgTradeTime",false);			
		}
		
		// A scrip with '~' after its first character is read as a derivative. The text before '~'
		// loses its last two characters to form the symbol; for example, "XYZ12~F:..." gives XYZ.
		if(scrip.indexOf("~")>0){
			 StringTokenizer st=new StringTokenizer(scrip,"~");
			 scripCode=st.hasMoreTokens()?st.nextToken().trim():"";
			 if(!scrip.equalsIgnoreCase("ALL"))
			   scripCode=scripCode.substring(0,scripCode.length()-2);
		     else 
		       scripCode="ALL";

			 // Each control uses the same pattern: select the value, and if the selection did not
			 // become it, add the upper-cased value and select that.
			 showReport.filterPanel.choiceSymbol.select(scripCode.toUpperCase());
			 if(!showReport.filterPanel.choiceSymbol.getSelectedItem().equalsIgnoreCase(scripCode)){
				 showReport.filterPanel.choiceSymbol.add(scripCode.toUpperCase());
				 showReport.filterPanel.choiceSymbol.select(scripCode.toUpperCase());
			 }

			 String tempVal=st.hasMoreTokens()?st.nextToken().trim():null;
			 if(tempVal!=null && tempVal.length() > 0){
				 
				 // The part after '~' is split on ':' into product, expiry, option type and
				 // strike. A product starting with F selects FUTURE, one starting with O selects
				 // OPTION, and any other product leaves the product choice as it was.
				 st=new StringTokenizer(tempVal,":");
				 product=st.hasMoreTokens()?st.nextToken().trim():null;

				 if(product.toUpperCase().startsWith("F")){
					 showReport.filterPanel.choiceProduct.select("FUTURE");
					 if(!showReport.filterPanel.choiceProduct.getSelectedItem().equalsIgnoreCase("FUTURE")){
						 showReport.filterPanel.choiceProduct.add("FUTURE");
						 showReport.filterPanel.choiceProduct.select("FUTURE");
					 }					 

				 } else if(product.toUpperCase().startsWith("O")){
					 showReport.filterPanel.choiceProduct.select("OPTION");
					 if(!showReport.filterPanel.choiceProduct.getSelectedItem().equalsIgnoreCase("OPTION")){
						 showReport.filterPanel.choiceProduct.add("OPTION");
						 showReport.filterPanel.choiceProduct.select("OPTION");
					 }					 

				 }

				 expiryDate=st.hasMoreTokens()?st.nextToken().trim():null;
				 if(expiryDate!=null){
					 // The relative expiries 1-Mon, 2-Mon and 3-Mon map to entries 0, 1 and 2 of
					 // expiryDatesForMarketWatch.
					 if(expiryDate.trim().equalsIgnoreCase("1-Mon"))
						 expiryDate=tradingCalls.expiryDatesForMarketWatch[0];
					 else if(expiryDate.trim().equalsIgnoreCase("2-Mon"))
						 expiryDate=tradingCalls.expiryDatesForMarketWatch[1];
					 else if(expiryDate.trim().equalsIgnoreCase("3-Mon"))
						 expiryDate=tradingCalls.expiryDatesForMarketWatch[2];

					 showReport.filterPanel.choiceExpiryDate.select(expiryDate);
					 if(!showReport.filterPanel.choiceExpiryDate.getSelectedItem().equalsIgnoreCase(expiryDate)){
						 showReport.filterPanel.choiceExpiryDate.add(expiryDate.toUpperCase());
						 showReport.filterPanel.choiceExpiryDate.select(expiryDate.toUpperCase());
					 }
				 }

				 optionType=st.hasMoreTokens()?st.nextToken().trim():"";
				 if(optionType!=null){
					 showReport.filterPanel.choiceOptionType.select(optionType.trim());
					 if(!showReport.filterPanel.choiceOptionType.getSelectedItem().equalsIgnoreCase(optionType)){
						 showReport.filterPanel.choiceOptionType.add(optionType.toUpperCase());
						 showReport.filterPanel.choiceOptionType.select(optionType.toUpperCase());
					 }					 

				 }

				 strikePrice=st.hasMoreTokens()?st.nextToken().trim():"";
				 if(strikePrice!=null){
					 showReport.filterPanel.choiceStrikePrice.select(strikePrice);
					 if(!showReport.filterPanel.choiceStrikePrice.getSelectedItem().equalsIgnoreCase(strikePrice)){
						 showReport.filterPanel.choiceStrikePrice.add(strikePrice.toUpperCase());
						 showReport.filterPanel.choiceStrikePrice.select(strikePrice.toUpperCase());
					 }					 
				 }

			 }
			 
			 // Every '~' scrip forces the exchange filter to FONSE, whatever exchange was passed
			 // in.
			 showReport.filterPanel.choiceExchange.select("FONSE");
			 if(!showReport.filterPanel.choiceExchange.getSelectedItem().equalsIgnoreCase("FONSE")){
				 showReport.filterPanel.choiceExchange.add("FONSE");
				 showReport.filterPanel.choiceExchange.select("FONSE");
			 }

		 }	else {
			// A scrip without '~' is treated as cash and also loses its last two characters. ALL
			// resets symbol, product, expiry, option type and strike to ALL.
			if(!scrip.equalsIgnoreCase("ALL")){
				scripCode=scrip.substring(0,scrip.length()-2);
				showReport.filterPanel.choiceProduct.select("CASH");
			 }	else {
			  scripCode="ALL";
			  showReport.filterPanel.choiceProduct.select("ALL");					 
			 }

			showReport.filterPanel.choiceStrikePrice.select("ALL");
			showReport.filterPanel.choiceOptionType.select("ALL");
		    showReport.filterPanel.choiceExpiryDate.select("ALL");

		    showReport.filterPanel.choiceSymbol.select(scripCode.trim().toUpperCase());
			 if(!showReport.filterPanel.choiceSymbol.getSelectedItem().equalsIgnoreCase(scripCode.toUpperCase())){
				 showReport.filterPanel.choiceSymbol.add(scripCode.toUpperCase());
				 showReport.filterPanel.choiceSymbol.select(scripCode.toUpperCase());
			 }

			 showReport.filterPanel.choiceExchange.select(exchange);
			 if(!showReport.filterPanel.choiceExchange.getSelectedItem().equalsIgnoreCase(exchange)){
				 showReport.filterPanel.choiceExchange.add(exchange);
				 showReport.filterPanel.choiceExchange.select(exchange);
			 }
		 }

		showReport.refresh();
	}
	
	/**
	 * A new label is created on each call.
	 */
	public Label getStatusLabel(){
		return new Label("Select a row and press enter to see summary.",Label.LEFT);
	}
	
	/**
	 * Summarises every grid row that has the same Contract as the selected row. Row 0 is the
	 * header, so a summary needs a selection at row 1 or below and at least one data row.
	 */
	public String getStatusMessage(int numberOfRows){
		int currentRow=Integer.MAX_VALUE;		
		String message=null;
		String selectedScrip=null;
		int totalBuyQty=0;
		int totalSellQty=0;
		int count=0;
		int qty=0;
		double buyAmt=0;
		double sellAmt=0;
		double tradedAmt=0;
		double price=0;
		double pqFactor=1;
		NumberFormat nf=NumberFormat.getInstance();
		nf.setMaximumFractionDigits(4);
		nf.setMinimumFractionDigits(2);
		
		// The sugar-exchange flag switches which column names hold the trade and order ids.
		String tradeID=tradingCalls.app.ParametersInfo.ISSUGAREXCHANGE ? "TradeID" : "ExchgTradeID";
		String orderID=tradingCalls.app.ParametersInfo.ISSUGAREXCHANGE ? "OrderNo" : "ExchangeOrderNo";
		currentRow=showReport.getCurrentRow();
		
			if(currentRow!=Integer.MAX_VALUE && currentRow >=1 && numberOfRows >1){
				try{
					selectedScrip=showReport.getCellValueByColumnName("Contract",currentRow).trim();
				}catch(Exception e){
					selectedScrip=null;
				}
				
				if(selectedScrip==null) {
					message="Select a row and press enter to see summary.";
					return  message;
				}

				
				int  bsIndex=Integer.parseInt(String.valueOf(fieldPos.get("BUYSELLINDICATOR")));
				int qtyIndex=Integer.parseInt(String.valueOf(fieldPos.get("QUANTITY")));
				int  priceIndex=Integer.parseInt(String.valueOf(fieldPos.get("PRICE")));
				int  pqFactorIndex=Integer.parseInt(String.valueOf(fieldPos.get("PQFACTOR")));
				
				String value=null;
				String key=null;
				String[] tradeArray=null;
				for(int i=1;i<numberOfRows; i++){
					value=showReport.getCellValueByColumnName("Contract",i);
					if(value==null  || !value.trim().equalsIgnoreCase(selectedScrip))
						continue;

					// Rebuilds each grid row's key from its cells and looks it up upper-cased,
					// with no fallback scan. A row whose stored key differs in case or spacing is
					// skipped, and skipped rows are not counted.
					key=showReport.getCellValueByColumnName(orderID,i)
									  +showReport.getCellValueByColumnName("B/S",i)
									  +showReport.getCellValueByColumnName(tradeID,i)
									  +showReport.getCellValueByColumnName("TrdAcc",i);

					if(key==null)
						continue;
					tradeArray=(String[])valuesList.get(key.toUpperCase());
					if(tradeArray==null)
						continue;
					qty=Integer.parseInt(tradeArray[qtyIndex]);
					price=Double.valueOf(tradeArray[priceIndex]).doubleValue();
					pqFactor=Double.valueOf(tradeArray[pqFactorIndex]).doubleValue();

					// For example, B 100 at 10 and S 40 at 12, with a factor of 1, give buy 100,
					// sell 40, BuyAmt 1,000.00, Sell Amt 480.00 and a traded value of 1,480.00.
					// Rows with any other B/S value count only toward the traded value.
					if(tradeArray[bsIndex].trim().equalsIgnoreCase("B")){
						totalBuyQty+=qty;
						buyAmt+=price*qty*pqFactor;
					}else if(tradeArray[bsIndex].trim().equalsIgnoreCase("S")){
						totalSellQty+=qty;
						sellAmt+=price*qty*pqFactor;
					}
					tradedAmt+=price*qty*pqFactor;
					count++;
				}

				// When no rows match, an empty string is returned, not the prompt text.
				if(count==0){
				  message="";
				  return message;
				}

					message=" For "+selectedScrip+" Total Buy Qty : "+totalBuyQty+" Total Sell Qty : "+totalSellQty+" BuyAmt : "+nf.format(buyAmt)+" Sell Amt : "+nf.format(sellAmt)+" Total Traded Value : "+nf.format(tradedAmt);
				 

					return message;
				
			}
			
			return "Select a row and press enter to see summary.";
		}

	/**
	 * Null unless advanced filters are on.
	 */
	public FilterMapping getFilterMapping() {
		return filterMapping;
	}

	/**
	 * Rebuilds the advanced filter value sets from all stored rows, not just the filtered ones.
	 * Keys are upper-cased, so case variants collapse, and the last spelling seen is kept as the
	 * value.
	 */
	private void resetFilterMapping(){
		String symbol=""; 
		String sID="";
		String IT="";
		String expDate="";
		String optType="";
		String stkPrice="";
		StringTokenizer tK =null;
		String[] arrayValues=(String[])null;
		Collection collection=this.valuesList.values();
        Iterator iterator=collection.iterator();
        intializeMapping();
        while(iterator.hasNext()){
        	arrayValues=(String[])iterator.next();
        	// Every row needs a non-empty scrip, since the first nextToken would throw otherwise.
        	// A scrip such as "S~O:E:T:P" gives symbol S and expiry E, and because the instrument
        	// starts with O, option type T and strike P.
        	tK = new StringTokenizer(arrayValues[symbolIndex].trim(),"~");
        	symbol=tK.nextToken();
        		filterMapping.exchanges.put(arrayValues[exchangeIndex].toUpperCase(),arrayValues[exchangeIndex]);
        		filterMapping.symbols.put(symbol.toUpperCase(),symbol);
				
				if(tK.hasMoreTokens()){
					sID=tK.nextToken();

					tK= new StringTokenizer(sID,":");
					IT=tK.nextToken();
					expDate=tK.nextToken();

					if(IT.toUpperCase().startsWith("O")){
						optType=tK.nextToken();
						stkPrice=tK.nextToken();
					}

					if(!expDate.equalsIgnoreCase(""))
						filterMapping.expiryDates.put(expDate.toUpperCase(),expDate.toUpperCase());
					if(!optType.equalsIgnoreCase(""))
						filterMapping.optionTypes.put(optType.toUpperCase(),optType);
					if(!stkPrice.equalsIgnoreCase(""))
						filterMapping.strikePrices.put(stkPrice.toUpperCase(),stkPrice);					
				}
				filterMapping.clientCode.put(arrayValues[clientCodeIndex].toUpperCase(),arrayValues[clientCodeIndex]);
				filterMapping.tradingAccount.put(arrayValues[tradingAccountIndex].toUpperCase(),arrayValues[tradingAccountIndex]);
				filterMapping.orderNumbers.put(arrayValues[orderNumberIndex].toUpperCase(),arrayValues[orderNumberIndex]);
				filterMapping.orderTypes.put(arrayValues[orderTypeIndex].toUpperCase(),arrayValues[orderTypeIndex]);
				filterMapping.products.put(arrayValues[productIndex].toUpperCase(),arrayValues[productIndex]);
				filterMapping.buySells.put(arrayValues[buySellIndex].toUpperCase(),arrayValues[buySellIndex]);
			}
	}

	/**
	 * Integer.MAX_VALUE means no report window exists.
	 */
	public int getSelectedColumn() {
		if(showReport!=null)
			return showReport.getSelectedColumn();		
		return Integer.MAX_VALUE ;
	}

	/**
	 * The trading account list depends on both the exchange and the client, so a change to either
	 * refills it.
	 */
	public void itemStateChanged(ItemEvent iE) {
		tradingCalls.resetTimer();
		if(iE.getSource()==choiceExchange || iE.getSource() == choiceClient){
			fillTradingAccounts();
		}		
	}

	public void keyPressed(KeyEvent kE) {
		tradingCalls.resetTimer();
		// The synthesized ActionEvent carries id 0 and an empty command; actionPerformed tells
		// buttons apart only by their source.
		if((kE.getKeyCode()==32) || (kE.getKeyCode()==10))   // Space or Enter acts as a button press
			this.actionPerformed(new ActionEvent(kE.getSource(),0,""));
		else if(kE.getKeyCode()==27)  //ESC
			exit();
		
	}

	public void keyTyped(KeyEvent kE) {
	}

	public void keyReleased(KeyEvent kE) {
	}
	/**
	 * Builds the basic panel on first use, so the contract choice exists before it is filled.
	 */
	private void fillBasicFilters(){
		if(filtersPanel==null)
		 getFilterPanel();
		fillContracts();
	}
    /**
     * Refills the contract choice with the distinct scrips, compared case-insensitively, after
     * ALL. Because removeAll drops the current selection, the contract filter shows ALL after
     * every call. The search for duplicates is a scan of all current items for each row.
     */
    private void fillContracts(){
       if(choiceSymbol==null || tradingCalls.app.ParametersInfo.advanceFilters)
           return;
       Iterator iterator=valuesList.values().iterator();
       String scrip;
       String clientCode;
       choiceSymbol.removeAll();
       choiceSymbol.addItem("ALL");
       int i;
       int nItems;
       while(iterator.hasNext()){
           String[] Values=(String[])iterator.next();
           scrip=Values[symbolIndex];

           if(choiceSymbol==null) return;
           nItems=choiceSymbol.getItemCount();
           for(i=0;i<nItems;i++){
               if(choiceSymbol.getItem(i).equalsIgnoreCase(scrip))
                   break;
           }
           if(i==nItems)
               choiceSymbol.add(scrip);

    	   // In dropdown mode the row's client codes are also appended, without any old entries
    	   // being removed.
    	   if((tradingCalls.isDealer || tradingCalls.isMultipleClientCode) && (tradingCalls.app.receiveParams.isActiveClientCode || tradingCalls.isMultipleClientCode) ){
    	   		clientCode=Values[clientCodeIndex];
    	   		// A missing dropdown returns from the whole method, so the remaining rows are not
    	   		// added to the contract list either.
    	   		if(choiceClient==null) return;
        	
    	   		nItems=choiceClient.getItemCount();
    	   		for(i=0;i<nItems;i++){
    	   			if(choiceClient.getItem(i).equalsIgnoreCase(clientCode))
    	   				break;
    	   		}
    	   		if(i==nItems)
    	   			choiceClient.add(clientCode);
    	   }	

       }		
	}

	/**
	 * Returns the selected row as a map from each defaultColumns name to its trimmed cell value. A
	 * row number of -1, or any exception, gives null.
	 */
	protected HashMap getCurrentOrder(int rowNumber){
		try{
			HashMap fieldValues=null;
			String fieldValue=null;
			String fieldName=null;
			if(rowNumber!=-1){
				fieldValues=new HashMap();				
				for(int i=0;i<defaultColumns.length;i++){
					fieldName=defaultColumns[i];
					fieldValue=showReport.getCellValueByColumnName(defaultColumns[i],rowNumber);
					if(fieldValue!=null)
						fieldValue=fieldValue.trim();
					fieldValues.put(fieldName,fieldValue);				
				}
				return fieldValues;
			}
			return fieldValues;			
		}catch(Exception e){
			return null;
		}
	}
    
	/**
	 * Replaces the dropdown contents with the non-blank keys of multipleClientDetailsMap, without
	 * an ALL entry, and selects the login client code.
	 */
	public void addMultiLevelClients(){

		if(this.choiceClient==null)
			return;
		this.choiceClient.removeAll();
		Iterator itr = tradingCalls.multipleClientDetailsMap.keySet().iterator();
		while(itr.hasNext()){
			String key = (String)itr.next();
			if(key==null  || key.trim().equalsIgnoreCase(""))
				continue;
			choiceClient.add(key);
		}

		choiceClient.select(tradingCalls.ClientCode);
	
	}
	
	
	/**
	 * First collects the keys whose client code matches, trimmed and case-insensitively, then
	 * removes them in a second pass, so the map is not changed while its key set is being walked.
	 */
	private void removeOldRecords(String clientCode){
		
		List<String> tranidList =new ArrayList<String>();		
		Iterator itr = this.valuesList.keySet().iterator();
		while(itr.hasNext()){
			String key = (String)itr.next();
			if(key==null  || key.trim().equalsIgnoreCase("")) continue;
			String[] exercisePacket = (String[])valuesList.get(key);
			String cliCode=exercisePacket[Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")))];
			if(clientCode.trim().equalsIgnoreCase(cliCode.trim())){
				tranidList.add(key);
			}
		}
		
		ListIterator listItr = tranidList.listIterator();
		while(listItr.hasNext()){
			String key = (String)listItr.next();
			if(key==null  || key.trim().equalsIgnoreCase("")) continue;
			this.valuesList.remove(key);
		}
	
	}
	
}
