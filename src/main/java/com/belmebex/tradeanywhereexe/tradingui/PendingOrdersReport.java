/*
 * Keeps an in-memory table of order rows keyed by order ID, filled by a bulk download and updated
 * by live order and trade confirmations, and hands filtered, column-projected rows to a ShowReport
 * grid. Field positions are resolved by name once, from the order and trade packet layouts, so
 * every row is a String array indexed by those positions. MPApplet.ParametersInfo.advanceFilters
 * picks one of two filter modes: choices held in this class's own AWT panel, or in ShowReport's
 * filter panel fed from a FilterMapping. Every data change ends in refresh(), and menu, button and
 * key handlers turn selected rows into modify, cancel, cancel-all and submit calls on
 * TradeAnywhereTradingCalls.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.ConfirmationDialogue;
import com.belmebex.mp2kmobile.ConfirmationDialogueInterface;
import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.ui.grid.MenuInterface;
import com.belmebex.util.StringParser;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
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

/**
 * Acts as the data source and menu provider for the report grid, as listener for its own buttons,
 * choices and keys, and as the callback target of the cancel-all confirmation dialogue.
 */
public class PendingOrdersReport implements ReportInterface, MenuInterface, ActionListener,ItemListener,KeyListener,ConfirmationDialogueInterface{

	/**
	 * Maps each upper-cased order-packet field name, and its title when the layout entry has one,
	 * to that field's array position; it is public and is passed to the modify/cancel form with
	 * the row.
	 */
	public HashMap fieldPos = null;
	
	/**
	 * Same name-to-position map as fieldPos, built from the trade packet layout and used only to
	 * read trade confirmation arrays.
	 */
	private HashMap tradePacketFieldPos = null;
		
	/**
	 * Order rows keyed by order ID, upper-cased and trimmed on the live-update paths; as a
	 * ConcurrentHashMap it rejects null keys and values, so a row whose ID field is null cannot be
	 * stored.
	 */
	private Map valuesList = null;
		
	private int numOfFields = 0;
	
	private TradeAnywhereTradingCalls tradingCalls = null;
	
	private ShowReport showReport = null;
	
	private String []defaultColumns = null;
	
	private Panel filtersPanel = null;
	
	private Choice choiceExchange = null;
	
	private Choice choiceSymbol = null;
	
	private Choice choiceBuySell = null;
	
	private TextField choiceClientCode = null;
	
	private Choice choiceClient = null;
	
	private Choice choiceTradingAcc = null;
	
	private Choice choiceStatus = null;
	
	private Button refreshButton = null;
	
	private Button goButton = null;
	
	private Button printButton	= null;
	
	private Button	btnFilter	= null;
	
	private Button	btnCancelAll	= null;
	
	private Button	btnCancelAllDisplayed	= null;
	
	private Button	btnCancelAllBuy	= null;
	
	private Button	btnCancelAllSell	= null;
	
	private Button	btnSubmitAllBulk	= null;
	
	private Button	btnSubmitAllDisplayedBulk	= null;
	
	private Label labelStatus = null;
	
	private Label recordCount = null;
	
	private FilterMapping filterMapping	= null;	
	
	/**
	 * Positions cached by the constructor from fieldPos so the filter loops do not repeat the map
	 * lookup per row.
	 */
	private int orderNumberIndex		= 0;
	
	private int symbolIndex				= 0;
	
	private int exchangeIndex			= 0;
	
	private int statusIndex				= 0;
	
	private int orderTypeIndex			= 0;
	
	private int clientCodeIndex			= 0;
	
	private int tradingAccountIndex		= 0;
	
	private int productIndex			= 0;
	
	private int buySellIndex			= 0;
	
	/**
	 * Caret-separated order IDs built by the cancel and submit buttons and passed to
	 * actionOnAllOrders; an empty string is passed for the "all orders" variants.
	 */
	private String tranIDList			= "";
	
	/**
	 * While false, refresh() rebuilds the filter choices from the rows before redrawing;
	 * addPendingOrder, modifyPendingOrderField and refreshReport set it to true and only exit()
	 * sets it back to false.
	 */
	private boolean refreshFlag			= false;
	
	/**
	 * Set when the cancel-all dialogue is created; confirmationDialogueCommand only runs the
	 * cancel-all when it is non-null.
	 */
	public ConfirmationDialogue cancelAllConfDlg = null;
	

	public PendingOrdersReport(TradeAnywhereTradingCalls tradingCalls, String []defaultColumns) {
		int count	= 0;
		this.tradingCalls		= tradingCalls;
		this.defaultColumns		= defaultColumns;
		valuesList 				= new ConcurrentHashMap();
		this.numOfFields 		= tradingCalls.Packet.orderPacket.length;
		fieldPos 				= new HashMap();
		tradePacketFieldPos 	= new HashMap();
		// Layout entries may be "NAME" or "NAME#TITLE"; for "TRANID#Order No" both "TRANID" and
		// "ORDER NO" map to the same position, so rows can be read by field name or by grid column
		// title.
		for(count = 0; count < tradingCalls.Packet.orderPacket.length; count ++){
			int ind		= tradingCalls.Packet.orderPacket[count].indexOf("#");
			String fld	= tradingCalls.Packet.orderPacket[count];
			String title= null;
			if(ind != -1){
				title	= fld.substring(ind + 1);
				fld		= fld.substring(0, ind);
			}
			fieldPos.put(fld.toUpperCase(), new Integer(count));
			if(title != null)
				fieldPos.put(title.toUpperCase(), new Integer(count));
		}
		for(count = 0; count < tradingCalls.Packet.tradePacket.length; count ++){
			int ind		= tradingCalls.Packet.tradePacket[count].indexOf("#");
			String fld	= tradingCalls.Packet.tradePacket[count];
			String title= null;
			if(ind != -1){
				title	= fld.substring(ind + 1);
				fld		= fld.substring(0, ind);
			}
			tradePacketFieldPos.put(fld.toUpperCase(), new Integer(count));
			if(title != null)
				tradePacketFieldPos.put(title.toUpperCase(), new Integer(count));
		}
		// Every name below must exist in the order layout: a missing one gives
		// String.valueOf(null), which is "null", and parseInt then throws, so construction fails.
		orderNumberIndex		= Integer.parseInt(String.valueOf(fieldPos.get("TRANID")));
		symbolIndex				= Integer.parseInt(String.valueOf(fieldPos.get("SCRIP")));
		exchangeIndex			= Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")));
		statusIndex				= Integer.parseInt(String.valueOf(fieldPos.get("ORDERSTATUS")));
		orderTypeIndex			= Integer.parseInt(String.valueOf(fieldPos.get("ORDERTYPE")));
		clientCodeIndex			= Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")));
		tradingAccountIndex		= Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")));
		productIndex			= Integer.parseInt(String.valueOf(fieldPos.get("PRODUCT")));
		buySellIndex			= Integer.parseInt(String.valueOf(fieldPos.get("BUYSELLINDICATOR")));
		
		// Only the advanced mode uses a FilterMapping; in basic mode filterMapping stays null
		// until resetFilterMapping would be called.
		if(MPApplet.ParametersInfo.advanceFilters){		
			intializeMapping();
		}
	}

	/**
	 * Replaces every lookup map with a fresh empty one (initial capacity 0, load factor 1), so
	 * resetFilterMapping can repopulate from scratch on each refresh.
	 */
	private void intializeMapping(){
		filterMapping					= null;
		filterMapping					= new FilterMapping();
		filterMapping.exchanges			= new HashMap(0, 1);	
		filterMapping.symbols			= new HashMap(0, 1);	
		filterMapping.expiryDates		= new HashMap(0, 1);	
		filterMapping.optionTypes		= new HashMap(0, 1);	
		filterMapping.strikePrices		= new HashMap(0, 1);	
		filterMapping.status			= new HashMap(0, 1);	
		filterMapping.clientCode		= new HashMap(0, 1);	
		filterMapping.tradingAccount	= new HashMap(0, 1);
		filterMapping.orderNumbers		= new HashMap(0, 1);	
		filterMapping.orderTypes		= new HashMap(0, 1);
		filterMapping.products			= new HashMap(0, 1);
		filterMapping.buySells			= new HashMap(0, 1);
	}

	/**
	 * Copies the downloaded rows into valuesList; it may run several times while the download is
	 * in progress and only refreshes the view and re-enables Refresh once isDownloadComplete()
	 * reports true.
	 */
	public synchronized void loadPendingOrdersFromDatabase(){
		String []pendingOrderPacket = null;
		// A row count of zero or Integer.MAX_VALUE is treated as nothing to read.
		if(tradingCalls.tc.getNumberOfRows() > 0 && tradingCalls.tc.getNumberOfRows() != Integer.MAX_VALUE){
			for(int row=0; row<tradingCalls.tc.getNumberOfRows(); row++){
				// The array is one longer than the downloaded columns: downloaded column c lands
				// at index c + 1, leaving index 0 free for the derived product type.
				pendingOrderPacket = new String[tradingCalls.tc.getNumberOfColumns() + 1];
				for(int col=1; col<=tradingCalls.tc.getNumberOfColumns(); col++){
					pendingOrderPacket[col] = tradingCalls.tc.getValue(row, col - 1);
				}
				// column 0 holds the product type derived from the exchange
				if(pendingOrderPacket[6].equalsIgnoreCase("MCX") ||
						pendingOrderPacket[6].equalsIgnoreCase("NCDEX") ||
						pendingOrderPacket[6].equalsIgnoreCase("ACE")){
					pendingOrderPacket[0] ="FUTCOM";
				}
				else if(pendingOrderPacket[6].equalsIgnoreCase("BSE") ||
								pendingOrderPacket[6].equalsIgnoreCase("NSE")){
							pendingOrderPacket[0] ="EQ";
						}
				else if(pendingOrderPacket[6].equalsIgnoreCase("FONSE") ||
						pendingOrderPacket[6].equalsIgnoreCase("CDNSE")||
						 pendingOrderPacket[6].equalsIgnoreCase("MCXSX")){
							// The character right after the first "~" in the scrip decides the
							// product: "ABC~F:..." gives FUTURE, any other character gives OPTION;
							// a scrip without "~" leaves index 0 null.
							String scripName =pendingOrderPacket[8].trim().toUpperCase() ;
							int index=0;
							if((index = scripName.indexOf("~"))!=-1){
								char ch=scripName.charAt(index+1);
								if(ch=='F')
									pendingOrderPacket[0] ="FUTURE";
								else
									pendingOrderPacket[0] ="OPTION";
								 
							
							}
				}
				// Rows are keyed by the LATESTORDERID field, so a later download row with the same
				// ID replaces the earlier one.
				if(pendingOrderPacket.length > 2){
					valuesList.put(pendingOrderPacket[Integer.parseInt(String.valueOf(fieldPos.get("LATESTORDERID")))], pendingOrderPacket);
				}
			}
		}if(tradingCalls.tc.isDownloadComplete()){
			refresh();
			setProcessing(true);
		}
	}
	/**
	 * With multiple client codes the code is appended to the client choice, otherwise it replaces
	 * the single client code text; a null widget means the basic filter panel has not been built
	 * yet.
	 */
	public void setClientCode(String clientCode) {
		if(tradingCalls.isMultipleClientCode){
			if(choiceClient != null)
				choiceClient.add(clientCode);
		}else{
			if(choiceClientCode != null)
				choiceClientCode.setText(clientCode);
		}
		refresh();
	}

	/**
	 * Applies a trade to the pending row stored under the trade's TRANID, lowering remaining
	 * quantity and raising traded quantity; trades whose ID or scrip do not match a stored row are
	 * ignored, except that scrips containing "~S:" skip the scrip check.
	 */
	public synchronized void tradeConfirmationUpdate(String []data){
		String TranID	= data[Integer.parseInt(String.valueOf(tradePacketFieldPos.get("TRANID")))];
		String tradingAcc = data[Integer.parseInt(String.valueOf(tradePacketFieldPos.get("TRDACC")))];
		String []pendingOrder = (String [])valuesList.get(TranID);
		if(pendingOrder == null )
			return;
		String symbol				= pendingOrder[Integer.parseInt(String.valueOf(fieldPos.get("SCRIP")))];
		if(!data[Integer.parseInt(String.valueOf(tradePacketFieldPos.get("SCRIP")))].equalsIgnoreCase(symbol) && !symbol.contains("~S:"))
			return;
		int remainingQtyIndex		= Integer.parseInt(String.valueOf(fieldPos.get("REMAININGQTY")));
		String remainingQty			= pendingOrder[remainingQtyIndex];
		int tradedQty				= Integer.parseInt(data[Integer.parseInt(String.valueOf(tradePacketFieldPos.get("QUANTITY")))].trim());
		int tradedPriceIndex		= Integer.parseInt(String.valueOf(fieldPos.get("TRADEPRICE")));
		int priceIndex				= Integer.parseInt(String.valueOf(fieldPos.get("PRICE")));
		int marketFlagIndex			= Integer.parseInt(String.valueOf(fieldPos.get("MARKET")));
		// Example: remaining "100" and a trade of 40 give rQty 60; a trade of 120 gives -20.
		int rQty					= Integer.parseInt(remainingQty.trim()) - tradedQty;
		int TradeQtyIndex;
		String TradeQty;
		// Quantities are only updated when rQty is not negative and the trade's trading account
		// equals the row's TRDACC field; prices and the status below are updated either way.
		if (rQty >= 0 && tradingAcc != null && tradingAcc.trim().equalsIgnoreCase((pendingOrder[Integer.parseInt(String.valueOf(fieldPos.get("TRDACC")))]).trim()))
		{
			pendingOrder[remainingQtyIndex]	= String.valueOf(rQty);
			TradeQtyIndex				= Integer.parseInt(String.valueOf(fieldPos.get("TRADED QTY")));
			TradeQty              = pendingOrder[TradeQtyIndex];
			// An empty traded-quantity cell counts as 0, so a first trade of 40 stores "40" and a
			// second of 25 stores "65".
			int TQty	  			= Integer.parseInt(TradeQty.trim().equals("") ? "0" : TradeQty.trim()) + tradedQty;
			pendingOrder[TradeQtyIndex] = String.valueOf(TQty);
		}

		pendingOrder[tradedPriceIndex]	= data[Integer.parseInt(String.valueOf(tradePacketFieldPos.get("TRADEPRICE")))].trim();
		pendingOrder[priceIndex]		= data[Integer.parseInt(String.valueOf(tradePacketFieldPos.get("PRICE")))].trim();
		// The market flag is cleared so getConfirmationString and the summary then treat the row's
		// price as the stored trade price.
		pendingOrder[marketFlagIndex]	= "0";
		
		
		// rQty 0 or below marks the order TRADED; a partial fill such as 60 remaining keeps it
		// ACCEPTED.
		if(rQty <= 0){
			pendingOrder[statusIndex]	= "TRADED";
		}else{
			pendingOrder[statusIndex]	= "ACCEPTED";
		}
		refresh();
	}
	
	public String getBuySell(String []data){
	return data[Integer.parseInt(String.valueOf(fieldPos.get("BUYSELLINDICATOR")))];
	}
	
	
	public String getExchangeTime(String []data){
	return data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERTIME")))];
	}
	
	/**
	 * Builds a one-line message for an order row; the MARKET field must parse as an integer, and a
	 * value of 1 replaces the price with "Market".
	 */
	public String getConfirmationString(String []data){
		String orderStatus = data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERSTATUS")))].trim();
		String orderType   = data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERTYPE")))].trim();
		String orderNo = data[Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGEORDERNO")))].trim();
		String oreOrderID  = data[Integer.parseInt(String.valueOf(fieldPos.get("LATESTORDERID")))].trim();
		
		String exchange 	 =data[Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")))].trim();
		String scrip		 =data[Integer.parseInt(String.valueOf(fieldPos.get("SCRIP")))].trim();
		String buySell		 =data[Integer.parseInt(String.valueOf(fieldPos.get("BUYSELLINDICATOR")))].trim().equalsIgnoreCase("B")?"BUY":"SELL";
		
		String qty			 =data[Integer.parseInt(String.valueOf(fieldPos.get("QUANTITY")))].trim();
		String price		 =data[Integer.parseInt(String.valueOf(fieldPos.get("PRICE")))].trim();
		String clientCode	 =data[Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")))].trim();
		
		String isMarket		 =data[Integer.parseInt(String.valueOf(fieldPos.get("MARKET")))].trim();
		
		String Msg = "";
		if(Integer.parseInt(isMarket) == 1)
			price = "Market";

		
		// After upper-casing, "Add" and "Cancel" still match because the comparisons ignore case,
		// while Modify variants match by the "MODIFY" prefix.
		orderType=orderType.toUpperCase();
		if(orderType.equalsIgnoreCase("Add")){
			// Example: B, ACCEPTED, exchange E1, scrip S1, qty 10, price 5 gives "BUY ord ACCEPTED
			// by E1 for S1 Qty 10@5(EXORD#...; ORE#...) for ..." with the order numbers and client
			// code filled in.
			Msg = buySell+" ord "+orderStatus+" by "+exchange+" for "+scrip +" Qty "
					+qty+"@"+price+"(EXORD#"+orderNo+"; ORE#"+oreOrderID+") for "+clientCode;
		}else if(orderType.startsWith("MODIFY")){
			Msg = buySell+" ord "+orderStatus+" by "+exchange+" for "+scrip +" Qty "
					+qty+"@"+price+"(EXORD#"+orderNo+"; ORE#"+oreOrderID+") for "+clientCode;
		}else if(orderType.equalsIgnoreCase("Cancel")){
			Msg = buySell+" Cancel ord "+orderStatus+" by "+exchange+" Scrip:"+scrip+" Qty:"+qty+" Price:"+price+"(EXORD#"+orderNo+"; ORE#"+oreOrderID+") for "+clientCode;
		}else{
			Msg = exchange+" has "+orderStatus+" your unknown request ("+orderType+") to "+buySell+" "+scrip+" "+qty+" qty @ "+price +". With exchange order no: "+orderNo+".";
		}

		return Msg;
	}

	/**
	 * Merges a live order confirmation into valuesList by status and order type; combinations not
	 * handled below, such as Frozen Cancel or Rejected Modify without a matching pipe-formatted
	 * type, leave the table untouched and do not refresh.
	 */
	public synchronized void orderConfirmationUpdate(String []data){
		boolean packetProcessed			= false;
		String latestOrderID            = data[Integer.parseInt(String.valueOf(fieldPos.get("LATESTORDERID")))];
		String TranID					= data[Integer.parseInt(String.valueOf(fieldPos.get("TRANID")))];
		String []tmpData				= null;
		// A cancelled confirmation replaces the stored row with the incoming packet, keeping it
		// visible with its final status.
		if(data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERSTATUS")))].trim().equalsIgnoreCase("Cancelled")){
			valuesList.remove(latestOrderID.trim().toUpperCase());
			valuesList.put(latestOrderID.trim().toUpperCase(), data);
			packetProcessed	= true;
			refresh();
			return;
		}else if(data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERSTATUS")))].trim().equalsIgnoreCase("Accepted")){
			if(data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERTYPE")))].trim().equalsIgnoreCase("Add") || data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERTYPE")))].trim().equalsIgnoreCase("Modify")){
				valuesList.remove(latestOrderID.trim().toUpperCase());
				valuesList.put(latestOrderID.trim().toUpperCase(), data);
				packetProcessed	= true;
				refresh();
				return;
			}else if(data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERTYPE")))].trim().equalsIgnoreCase("Cancel")){
				tmpData				= (String [])valuesList.get(latestOrderID.trim().toUpperCase());
				if(tmpData != null){
					tmpData[Integer.parseInt(String.valueOf(fieldPos.get("ORDERSTATUS")))]	= "CANCELLED";
					valuesList.remove(latestOrderID.trim().toUpperCase());
					valuesList.put(latestOrderID.trim().toUpperCase(), tmpData);
				}
				packetProcessed	= true;
				refresh();
				return;
			}
		}else if (data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERSTATUS")))].trim().equalsIgnoreCase("Frozen")){
			if(data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERTYPE")))].trim().equalsIgnoreCase("Add") || data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERTYPE")))].trim().equalsIgnoreCase("Modify")){
				valuesList.remove(latestOrderID.trim().toUpperCase());
				valuesList.put(latestOrderID.trim().toUpperCase(), data);
				packetProcessed	= true;
				refresh();
				return;
			}
		}else if (data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERSTATUS")))].trim().equalsIgnoreCase("Rejected")){
			if(data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERTYPE")))].trim().equalsIgnoreCase("Add")){
				valuesList.remove(latestOrderID.trim().toUpperCase());
				valuesList.put(latestOrderID.trim().toUpperCase(), data);
				packetProcessed	= true;
				refresh();
				return;
			}else{
				String []pendingOrder = (String [])valuesList.get(latestOrderID.trim().toUpperCase());
				// A rejected cancel puts the stored row back to ACCEPTED and clears its cancel
				// flag, so the order can be cancelled again.
				if(pendingOrder != null && data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERTYPE")))].trim().equalsIgnoreCase("Cancel")){
					pendingOrder[Integer.parseInt(String.valueOf(fieldPos.get("ORDERSTATUS")))]	= "ACCEPTED";
					pendingOrder[Integer.parseInt(String.valueOf(fieldPos.get("CANCELFLAG")))]	= "False";
					packetProcessed	= true;
					refresh();
					return;
				}
				// order type comes as "type|typeToRestore|tranID"
				String tmpStr = data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERTYPE")))].trim();
				StringTokenizer s = new StringTokenizer(tmpStr,"|");
				String orderType="";
				String tID = "";
				String typeToPut = "";
				if(s.hasMoreTokens())
					orderType = s.nextToken().trim();
				if(s.hasMoreTokens())
					typeToPut = s.nextToken().trim();
				if(s.hasMoreTokens())
					tID  =  s.nextToken().trim();
				
				// Example: "Modify|Add|T1" with status Rejected stores the packet with order type
				// "Add" and status ACCEPTED, restoring the order to a modifiable state.
				if(orderType.equalsIgnoreCase("Modify")){
					data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERTYPE")))]= typeToPut;
					data[Integer.parseInt(String.valueOf(fieldPos.get("ORDERSTATUS")))] = "ACCEPTED";
					valuesList.remove(latestOrderID.trim().toUpperCase());
					valuesList.put(latestOrderID.trim().toUpperCase(), data);
					packetProcessed	= true;
					refresh();
					return;
				}
			}
		}
		}
	
	/**
	 * Stores a new row under its trimmed, upper-cased LATESTORDERID, replacing any row with that
	 * key.
	 */
	public void addPendingOrder(String []data){
		String latestOrderID			= data[Integer.parseInt(String.valueOf(fieldPos.get("LATESTORDERID")))];
		valuesList.put(latestOrderID.trim().toUpperCase(), data);
		refreshFlag	= true;
		refresh();
	}
	
	/**
	 * The field name is matched against fieldPos after trimming and upper-casing, so either a
	 * layout name or a title works; an unknown name makes parseInt throw.
	 */
	public void modifyPendingOrderField(String TranID, String fieldName, String value){
		String []pendingOrder = (String [])valuesList.get(TranID.trim().toUpperCase());
		if(pendingOrder == null )
			return;
		pendingOrder[Integer.parseInt(String.valueOf(fieldPos.get(fieldName.trim().toUpperCase())))]	= value.trim();
		refreshFlag	= true;
		refresh();
	}

	/**
	 * Keys are stored upper-cased, so the ID is normalised the same way before removal.
	 */
	public void removePendingOrder(String TranID){
		valuesList.remove(TranID.trim().toUpperCase());
		refresh();
	}
	
	/**
	 * Returns the live array stored in valuesList, so changes to it change the table; null when no
	 * row is selected or the selected TranID has no stored row.
	 */
	public String []getCurrentPendingOrder(){
		int currentRow	= Integer.MAX_VALUE;
		if((currentRow = showReport.getCurrentRow()) == Integer.MAX_VALUE)
			return null;
		String TranID	= showReport.getCellValueByColumnName("TranID", currentRow);
		if(TranID == null)
			return null;
		if(valuesList == null)
			return null;
		return (String [])valuesList.get(TranID);
	}

	/**
	 * Rebuilds the filter choices from the current rows unless refreshFlag is set, then redraws;
	 * fillContracts runs again after the grid refresh so the basic contract and status choices
	 * match the rows just shown.
	 */
	private void refresh(){
		if(!refreshFlag){
			if(MPApplet.ParametersInfo.advanceFilters){
				resetFilterMapping();		
			}else{
				fillBasicFilters();
			}
		}
		if(showReport != null){
			showReport.refresh();
			fillContracts();
		}
			
	}

	/**
	 * Filter data is prepared before the grid is created or shown, so the first getFilteredRows
	 * call already sees filled choices.
	 */
	public synchronized void show(
							Color dataFGColor, 
							Color dataBGColor, 
							Color titleFGColor, 
							Color titleBGColor){
		if(MPApplet.ParametersInfo.advanceFilters){
			resetFilterMapping();
		}else{
			fillBasicFilters();
		}
		if(showReport == null){
			showReport	= new ShowReport(ShowReport.reportNames[ShowReport.PENDINGORDERSREPORT], this, this, tradingCalls, ShowReport.PENDINGORDERSREPORT ,MPApplet.ParametersInfo.advanceFilters);
			showReport.setDefaultSortOrder("TranID", false);
		}
		showReport.show(dataFGColor, dataBGColor, titleFGColor, titleBGColor);
	}
	
	/**
	 * Returns one String array per row that passes every active filter, with cells ordered as in
	 * columnsList; the record count label shows shown rows over all stored rows, for example
	 * "Displaying 3/10".
	 */
	public ArrayList getFilteredRows(String []columnsList){
		if(MPApplet.ParametersInfo.advanceFilters){
			return getAdvancedFilteredRows(columnsList);
		}else{
			ArrayList rowVector	= new ArrayList();
			String []pOrderValues 		= null;
			String []cacheArray		= null;
			String clientCode 		= null;
			Collection collection 	= valuesList.values();
			Iterator iterator 		= collection.iterator();
			int exchangeIndex		= Integer.parseInt(String.valueOf(fieldPos.get("EXCHANGE")));
			int symbolIndex			= Integer.parseInt(String.valueOf(fieldPos.get("SCRIP")));
			int buySellIndex		= Integer.parseInt(String.valueOf(fieldPos.get("BUYSELLINDICATOR")));
			int tradingAccIndex		= Integer.parseInt(String.valueOf(fieldPos.get("TRADINGACCOUNT")));
			int statusIndex			= Integer.parseInt(String.valueOf(fieldPos.get("ORDERSTATUS")));
			String exchange 	    = choiceExchange 	== null ? "All" : choiceExchange.getSelectedItem().trim();
			String symbol   	    = choiceSymbol 		== null ? "All" : choiceSymbol.getSelectedItem().trim();
			String buySell  	    = choiceBuySell 	== null ? "All" : choiceBuySell.getSelectedItem().trim();
			// Client code comes from the client choice when a dealer or multi-client user has a
			// client list, otherwise from the client code text field.
			if(((tradingCalls.isDealer || tradingCalls.isMultipleClientCode) && (tradingCalls.app.receiveParams.isActiveClientCode || tradingCalls.isMultipleClientCode))){
				clientCode  	= choiceClient 		== null ? "All" : choiceClient.getSelectedItem().trim();
			}else{
				clientCode  	= choiceClientCode 	== null ? "All" : choiceClientCode.getText().trim();
			}
			String tradingAcc  = choiceTradingAcc	==	null 	? "All"	: choiceTradingAcc.getSelectedItem().trim();
			String status		= choiceStatus		==	null	?	"All":	choiceStatus.getSelectedItem().trim();
			// The status choice shows ACCEPTED rows as PENDING (see fillContracts), so the
			// selection is mapped back before comparing.
			if(status != null && status.trim().equalsIgnoreCase("PENDING"))
				status = "ACCEPTED";

			boolean allExchangeFlag 			= exchange.equalsIgnoreCase("All");
			boolean allSymbolFlag 				= symbol.equalsIgnoreCase("All");
			boolean allBuySellFlag 				= buySell.equalsIgnoreCase("All");
			boolean allClientCodeFlag 			= clientCode.equalsIgnoreCase("All");
			boolean allTradingAcc				= tradingAcc.equalsIgnoreCase("All");
			boolean allStatus					=	status.equalsIgnoreCase("All");
			int noOfColumns                     = columnsList.length;
			while(iterator.hasNext()){
				pOrderValues 		= (String [])iterator.next();
				cacheArray			= new String[noOfColumns];
				// A filter set to "All" is skipped; any other value must equal the row field after
				// trimming, ignoring case, or the row is dropped.
				if(
				  	   (!allExchangeFlag 	&& !pOrderValues[exchangeIndex].trim().equalsIgnoreCase(exchange))
					|| (!allBuySellFlag 	&& !pOrderValues[buySellIndex].trim().equalsIgnoreCase(buySell))
					|| (!allClientCodeFlag 	&& !pOrderValues[clientCodeIndex].trim().equalsIgnoreCase(clientCode))
					|| (!allSymbolFlag 		&& !pOrderValues[symbolIndex].trim().equalsIgnoreCase(symbol))
					|| (!allTradingAcc 		&& !pOrderValues[tradingAccIndex].trim().equalsIgnoreCase(tradingAcc))
					|| (!allStatus 			&& !pOrderValues[statusIndex].trim().equalsIgnoreCase(status))
				){
				}else{
					for(int i = 0; i < noOfColumns; i ++){
						// Column names without a fieldPos entry, and null fields, become empty
						// cells instead of failing.
						Object o		= fieldPos.get(columnsList[i].toUpperCase());
						if(o != null && pOrderValues[Integer.parseInt(String.valueOf(o))] != null){
							cacheArray[i]	= pOrderValues[Integer.parseInt(String.valueOf(o))].trim();
						}else{
							cacheArray[i]	= "";
						}
					}
					rowVector.add(cacheArray);
				}
			}
			if(recordCount != null){
				recordCount.setText("Displaying " + rowVector.size() + "/" + valuesList.size());
			}
			if(printButton != null){
				printButton.setEnabled(rowVector.size() > 0);
			}
			return rowVector;
		}
	}	
	
	/**
	 * Starts a fresh download: Refresh is disabled until loadPendingOrdersFromDatabase sees the
	 * download complete, and old rows are dropped first so the download rebuilds them.
	 */
	public synchronized void refreshReport(){
		setProcessing(false);
		refreshFlag = true;
		String selectedClientCode	= null;
		if(tradingCalls.isMultipleClientCode){
			selectedClientCode		= choiceClient == null ? "ALL" : choiceClient.getSelectedItem().trim();
		}else{
			// A dealer with an active client code list asks for ALL clients; a dealer without one
			// asks for the active client; a normal user asks for their own code.
			selectedClientCode		= (tradingCalls.isDealer ?	(tradingCalls.app.receiveParams.isActiveClientCode ? "ALL" : tradingCalls.activeClientCode) : tradingCalls.ClientCode);
		}
		// A single-client user's table is cleared, while a multi-client user only loses the rows
		// of the requested client, keeping the rows of other clients already downloaded.
		if(!tradingCalls.isMultipleClientCode){
			valuesList.clear();
		}else{
			this.removeOldRecords(selectedClientCode);
		}
		if(!tradingCalls.getReport("PendingOrder", tradingCalls.SessionNo, selectedClientCode, choiceTradingAcc == null ? "ALL" : choiceTradingAcc.getSelectedItem(), "ALL", "ALL", "ALL", "Day", "Scrip", tradingCalls.ClientCode, "", "", "", "", "ALL", tradingCalls.source,3)){
			tradingCalls.showStatus.setMessage("Error Pending Order: " + tradingCalls.tc.getMessage());
		}
		tradingCalls.showStatus.setMessage("Downloading Pending Order Report...........");
		tradingCalls.showStatus.storeMessage("Downloading Pending Order Report...........");
		refresh();
	}
	
	public void setProcessing(boolean isProcessing){
	if(refreshButton != null)
		refreshButton.setEnabled(isProcessing);
	}

	public String []getDefaultColumnsList(){
			return(tradingCalls.pendingOrdersReportDefaultColumns);
	}
		
	public String []getTotalColumnsList(){
		return(tradingCalls.Packet.orderPacket);
	}
	
	/**
	 * Builds the basic filter panel once and returns the same panel afterwards; every control gets
	 * this object as key listener so Enter, Space and Escape work from any of them.
	 */
	public Panel getFilterPanel(){
		if(MPApplet.ParametersInfo.advanceFilters){
			return getAdvancedFilterPanel();
		}else{
			if(filtersPanel != null)
				return(filtersPanel);
			filtersPanel		= new Panel(new GridLayout(2, 8, 2, 5));
			filtersPanel.addKeyListener(this);
			filtersPanel.add(new Label(" Exchange"));
			filtersPanel.add(new Label(" Contract"));
			filtersPanel.add(new Label(" Buy/Sell"));
			// The client code and trading account labels exist only for dealers and multi-client
			// users, matching the controls added further down.
			if(tradingCalls.isDealer || tradingCalls.isMultipleClientCode){
				filtersPanel.add(new Label(" Client Code"));
				filtersPanel.add(new Label(" Trading Account"));				
			}
			filtersPanel.add(new Label(" Order Status"));
			choiceExchange		= new Choice();
			choiceExchange.addKeyListener(this);
			choiceSymbol		= new Choice();
			choiceSymbol.addKeyListener(this);
			choiceBuySell		= new Choice();
			choiceBuySell.addKeyListener(this);
			choiceClientCode	= new TextField();
			choiceClientCode.addKeyListener(this);
			choiceTradingAcc	= new Choice();
			choiceTradingAcc.addKeyListener(this);
			choiceStatus		= new Choice();
			choiceStatus.addKeyListener(this);
			
			goButton			= new Button("GO");
			goButton.addKeyListener(this);
			goButton.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
			goButton.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
			refreshButton		= new Button("Refresh");
			refreshButton.setBackground(tradingCalls.receiveParams.getTradingReportColor("ButtonBG"));
			refreshButton.setForeground(tradingCalls.receiveParams.getTradingReportColor("ButtonFG"));
			refreshButton.addKeyListener(this);
			printButton			= new Button("Print");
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
			choiceBuySell.addItemListener(this);
			choiceTradingAcc.addItemListener(this);
			choiceStatus.addItemListener(this);
			StringTokenizer st = null;
			if(tradingCalls.isMultipleClientCode){
				// Exchanges come as a caret-separated list, for example "E1^E2"; the multi-client
				// list is looked up by the login client code.
				st = new StringTokenizer(tradingCalls.multipleClientDetails.exchgMap.get(tradingCalls.ClientCode.trim()), "^");
			}
			else{
				st		= new StringTokenizer(tradingCalls.userExchangeList.trim(), "^");
			}	
			while(st.hasMoreTokens()){
				choiceExchange.add(st.nextToken().trim());
			}
			// AWT Choice selects the first item added, so the first listed exchange is the default
			// and "ALL" comes last, while the other choices default to "ALL".
			choiceExchange.add("ALL");
			choiceSymbol.add("ALL");
			choiceBuySell.add("ALL");
			choiceTradingAcc.add("ALL");
			choiceStatus.add("ALL");
			choiceBuySell.add("B");
			choiceBuySell.add("S");
			filtersPanel.add(choiceExchange);
			filtersPanel.add(choiceSymbol);
			filtersPanel.add(choiceBuySell);
			if(tradingCalls.isDealer || tradingCalls.isMultipleClientCode){
				// A dealer with a client list, or a multi-client user, gets a client choice;
				// otherwise the active client code is shown in a disabled text field.
				if(tradingCalls.app.receiveParams.isActiveClientCode || tradingCalls.isMultipleClientCode){
					choiceClient		= new Choice();
					choiceClient.addKeyListener(this);
					choiceClient.addItemListener(this);
					choiceClient.addItem("ALL");
					filtersPanel.add(choiceClient);
				}else{
					filtersPanel.add(choiceClientCode);
					choiceClientCode.setText(tradingCalls.activeClientCode);
					choiceClientCode.setEnabled(false);
				}
				filtersPanel.add(choiceTradingAcc);
				fillTradingAccounts();
			}else{
				// For a normal user the text field is never added to the panel; it only supplies
				// the client code used by getFilteredRows.
				choiceClientCode.setText(tradingCalls.ClientCode.trim());
			}
			filtersPanel.add(choiceStatus);
			filtersPanel.add(goButton);
			recordCount	= new Label();
			recordCount.addKeyListener(this);
			filtersPanel.add(recordCount);
			return filtersPanel;
		}
	}
	
	/**
	 * Reloads the trading account choice for the chosen client and exchange; with no accounts only
	 * "ALL" is left.
	 */
	private void fillTradingAccounts(){
		String temp="";
		String tradingAccounts=null;
		choiceTradingAcc.removeAll();
		choiceTradingAcc.addItem("ALL");
		if(tradingCalls.isMultipleClientCode){
			String selClient = choiceClient != null ? choiceClient.getSelectedItem() : null;
			// "ALL" or no selection falls back to the login client code.
			tradingAccounts = tradingCalls.getTradingAccountList((selClient == null || selClient.trim().equalsIgnoreCase("ALL")) ? tradingCalls.ClientCode : selClient.trim(),choiceExchange.getSelectedItem());
		}else{
			tradingAccounts = tradingCalls.getTradingAccountList(tradingCalls.activeClientCode,choiceExchange.getSelectedItem());
		}
		if(tradingAccounts==null || tradingAccounts.equalsIgnoreCase("")){
			return;
		}else{
			StringParser s= new StringParser();
		    // Each entry is "account,rest"; only the part before the first comma is listed, so
		    // "A1,X^A2,Y" yields A1 and A2.
		    String []	accounts = s.parseString(tradingAccounts,"^");
		    for(int   i =0;i<accounts.length;i++){
		    	temp=accounts[i].trim();
		    	choiceTradingAcc.addItem(temp.substring(0,temp.indexOf(",")));
		    }   
		}	
	}
	

	/**
	 * Row menus offer order actions, with "Filter" only in advanced mode; column-header menus
	 * offer column and sort actions.
	 */
	public String[] getMenuOptions(boolean rowSelection, int rowColNumber){
		String []menuOptions = null;
		if(rowSelection){
			if(MPApplet.ParametersInfo.advanceFilters){
				menuOptions	= new String[]{"Modify", "Cancel", "CancelALL","OrderDetails","Seperator","Auto Size Row", "Seperator","Filter","Save Report", "Print Report"};
			}else{
				menuOptions	= new String[]{"Modify", "Cancel", "CancelALL","OrderDetails","Seperator","Auto Size Row", "Seperator","Save Report", "Print Report"};
			}
		}else{
			menuOptions	= new String[]{"Insert Column", "Delete Column", "Auto Size Column", "Seperator", "Save", "Seperator", "Sort [Ascending]", "Sort [Descending]"};
		}
		return menuOptions;	
	}
	
	/**
	 * Runs a chosen menu option against a grid row; the row's trading account type decides whether
	 * the order is margin plus, which limits Modify and the cancel-all selection.
	 */
	public void selectItem(String selectedOption, int rowNumber, int colNumber, boolean rowSelection){
		String TranID	= null;
		String orderType	= null;
		String exchange		= null;
		String delType = null;
		boolean isMarginPlus = false;
		String category = showReport.getCellValueByColumnName("CATEGORY", rowNumber);
		String marketType = showReport.getCellValueByColumnName("MARKET", rowNumber);;
		String triggerPrice = showReport.getCellValueByColumnName("TRGPRICE", rowNumber);;
		String tradingAccount = showReport.getCellValueByColumnName("TradingAccount", rowNumber);
		if(tradingCalls.isMultipleClientCode){
			if(tradingCalls.multipleClientDetails.multiClientTradAccNameTypeMap.get(tradingAccount) != null){
				delType= tradingCalls.multipleClientDetails.multiClientTradAccNameTypeMap.get(tradingAccount).toString();
			}
		}else{
			if(tradingCalls.tradAccNameTypeMap.get(tradingAccount) != null){
				delType= tradingCalls.tradAccNameTypeMap.get(tradingAccount).toString();
			}
		}
		// The type comes from the multi-client map or the single-client map by trading account
		// name; no entry leaves it null, which is not margin plus.
		isMarginPlus = checkMarginPlus(delType);
		double trgPrice = 0;
		if(triggerPrice!=null && triggerPrice.trim().length()>0)
		{
			// An empty trigger price counts as 0.
			trgPrice = Double.parseDouble(triggerPrice);
		}
		if (selectedOption.trim().equalsIgnoreCase("Modify")){
			String OrderStatus = showReport.getCellValueByColumnName("ORDERSTATUS", rowNumber);
			orderType	   = showReport.getCellValueByColumnName("CATEGORY", rowNumber);
			exchange       = showReport.getCellValueByColumnName("EXCHANGE", rowNumber);
			
			//only accepted orders can be modified
			if(OrderStatus != null && !OrderStatus.trim().equalsIgnoreCase("ACCEPTED")){
				tradingCalls.showMessage(OrderStatus + " Orders can not be Modify");
				return;
			}
			
			// Example: an ACCEPTED margin plus row with MARKET "1" and trigger price 0 is refused,
			// while the same row with trigger 95.5 may be modified.
			if(OrderStatus != null && OrderStatus.trim().equalsIgnoreCase("ACCEPTED") 
					&&(category !=null) && isMarginPlus && (marketType !=null) 
					&& marketType.trim().equalsIgnoreCase("1") && trgPrice<=0)
			{
				tradingCalls.showMessage("Margin Plus Market Orders can not be Modified");
				return;
			}
			
			TranID = showReport.getCellValueByColumnName("LATESTORDERID", rowNumber);
			if(TranID == null)
				return;
		
			// The last argument tells the form whether the order is margin plus; true selects
			// modify mode, false cancel mode.
			tradingCalls.openModifyCancelForm(fieldPos, (String [])valuesList.get(TranID), true, isMarginPlus);
			
		}
		else if(selectedOption.trim().equalsIgnoreCase("Cancel")){
			String OrderStatus = showReport.getCellValueByColumnName("ORDERSTATUS", rowNumber);
			orderType	   = showReport.getCellValueByColumnName("CATEGORY", rowNumber);
			exchange       = showReport.getCellValueByColumnName("EXCHANGE", rowNumber);

			//only accepted orders can be cancelled
			if(OrderStatus != null && !OrderStatus.trim().equalsIgnoreCase("ACCEPTED") && !OrderStatus.trim().equalsIgnoreCase("AMO")){
				tradingCalls.showMessage(OrderStatus + " Orders can not be Cancel");
				return;
			}
			TranID = showReport.getCellValueByColumnName("LATESTORDERID", rowNumber);
			if(TranID == null)
				return;

			tradingCalls.openModifyCancelForm(fieldPos, (String [])valuesList.get(TranID), false, isMarginPlus);
		}	
		else if(selectedOption.trim().equalsIgnoreCase("CancelALL")){
			// After the confirmation step the option is also forwarded to ShowReport's own menu
			// handling.
			this.cancelAllConfirmation();
			showReport.menuCommand(ShowReport.PENDINGORDERSREPORT, selectedOption, rowNumber, colNumber, rowSelection);
		}
		else if (selectedOption.trim().equalsIgnoreCase("OrderDetails")){
			TranID = showReport.getCellValueByColumnName("LATESTORDERID", rowNumber);
			if(TranID == null)
				return;
			tradingCalls.getOrderDetails("ORDERDETAILS", TranID);
		} 
	 else if (selectedOption.trim().equalsIgnoreCase("Delete Column")){
		String colName = showReport.grid.getCellValue(0, colNumber);	
		// These columns are needed for lookups, the summary and the action checks elsewhere in
		// this class, so deleting them is refused with a beep.
		if( colName.equalsIgnoreCase("TRANID")		||
			colName.equalsIgnoreCase("CONTRACT") 	||
			colName.equalsIgnoreCase("SCRIP") 		||
			colName.equalsIgnoreCase("B/S") 		||
			colName.equalsIgnoreCase("ORDERSTATUS") ||
			colName.equalsIgnoreCase("LATESTORDERID") ||
			colName.equalsIgnoreCase("CATEGORY") ||
			colName.equalsIgnoreCase("MARKET") ||
			colName.equalsIgnoreCase("PQFACTOR")){
			showReport.grid.getToolkit().beep();
			tradingCalls.showStatus.setMessage( colName + " can not be deleted.");
			return;
		}else{
			showReport.grid.deleteColumn(colNumber);
			refresh();
		}
	}else{	
		showReport.menuCommand(ShowReport.PENDINGORDERSREPORT, selectedOption, rowNumber, colNumber, rowSelection);
	}
	}
	
	
	/**
	 * Cancel-all is allowed only when the status filter is PENDING or AMO; ACCEPTED counts as
	 * PENDING, and the status comes from the basic choice or, in advanced mode, from ShowReport's
	 * filter panel.
	 */
	public void cancelAllConfirmation (){
		String selStatus = choiceStatus != null ? choiceStatus.getSelectedItem() : (showReport.filterPanel.choiceStatus == null ? "ALL" : showReport.filterPanel.choiceStatus.getSelectedItem());
		if(selStatus.equalsIgnoreCase("ACCEPTED"))
			selStatus = "PENDING";
		if(!(selStatus.equalsIgnoreCase("PENDING") || selStatus.equalsIgnoreCase("AMO"))){
			tradingCalls.showMessage("Select OrderStatus Type PENDING/AMO for Cancel ALL Operation!");
			return ;
		}
		// The grid is refreshed first so the row count reflects the current filter; one row means
		// only the header row is left.
		showReport.refresh();
		if(showReport.grid.getNumberOfRows()==1) {
			tradingCalls.showMessage("No Records for Cancel ALL Operation !");
			return ;
		}
		
		cancelAllConfDlg = new ConfirmationDialogue("CancelAll", "Are you Sure for CancelAll operation ?", this, new Font("Arial", Font.BOLD, 11),SystemColor.control, Color.black, tradingCalls.windowManager.menuFrame);
		cancelAllConfDlg.setVisible(true);
	}
	
	/**
	 * Any dialogue callback runs the cancel-all once cancelAllConfDlg has been created.
	 */
	public void confirmationDialogueCommand(ConfirmationDialogue cD) {
		if(cancelAllConfDlg != null) {
			this.doCancelAll() ;
		}
		else {
			tradingCalls.showMessage("You can not do the Cancel All");
		}
	}
	

	/**
	 * Collects the TranID of each displayed data row, starting at row 1 because row 0 holds the
	 * column names, and sends them as one caret-separated list such as "T1^T2".
	 */
	public void doCancelAll() {
		String tranIDList1="";
		int i=1;
			int noOfRows	= showReport.grid.getNumberOfRows();
			for(i=1;i<noOfRows;i++) {
				// margin plus market orders are left out
				if(showReport.getCellValueByColumnName( "Category" , i).trim().equalsIgnoreCase("MARGINPLUS") &&
						showReport.getCellValueByColumnName( "MARKET" , i).trim().equalsIgnoreCase("1"))
						{
						
						}
				else{
					tranIDList1 += showReport.getCellValueByColumnName( "TranID" , i)+"^";
					}
			}
		if (tranIDList1.length() > 0){
			// Drops the trailing caret left by the loop.
			tranIDList1 = tranIDList1.substring(0,tranIDList1.length()-1);
			tradingCalls.actionOnAllOrders("Cancel", tranIDList1,"","CancelAll");
		}else tradingCalls.showMessage("There are no pending orders displayed.");
	
	}
	
	/**
	 * Clearing refreshFlag makes the next refresh rebuild the filter choices from the rows again.
	 */
	public void exit(){
		this.refreshFlag	= false;
		if(showReport != null)
		{
			showReport.exit();
		}
	}
	
	/**
	 * Each button handler resets the session timer first; GO only re-filters the stored rows,
	 * while Refresh downloads them again.
	 */
	public void actionPerformed(ActionEvent aE){
		tradingCalls.resetTimer();
		if(aE.getSource() == goButton){
			showReport.refresh();
			showReport.updateStatusMessage();
			showReport.grid.requestFocus();
		}
		else if(aE.getSource() == refreshButton){
			refreshReport();
		}
		else if(aE.getSource() == btnFilter){
			showReport.showFilter();
		}
		else if(aE.getSource() == printButton){
			// With a reports URL configured, printing opens a server report built from the report
			// type, session number and client code; otherwise the grid prints itself.
			if(tradingCalls.receiveParams.reportsURL != null && tradingCalls.receiveParams.reportsURL.trim().length() > 0){
				tradingCalls.app.showHTMLReports(tradingCalls.receiveParams.reportsURL.trim()+"?ReportType="+ShowReport.PENDINGORDERSREPORT + "&SessionNo=" + tradingCalls.SessionNo + "&ClientCode=" + tradingCalls.ClientCode);
			} else {
				showReport.menuCommand(ShowReport.PENDINGORDERSREPORT, "Print Report", 0, 0, false);
			}
			
		}
		else if(aE.getSource() == btnCancelAll){
			tranIDList = "";
			tradingCalls.actionOnAllOrders("Cancel", tranIDList,"", aE.getActionCommand());
		}
		else if(aE.getSource() == btnCancelAllDisplayed){
			int i=1;
			int noOfRows	= showReport.grid.getNumberOfRows();
			tranIDList = "";
			for(i=1;i<noOfRows;i++) {
				tranIDList += showReport.getCellValueByColumnName( "TRANID" , i)+"^";
			}
			// i ends at the row count, so i above 1 means at least one data row was collected.
			if (i>1){
				tranIDList = tranIDList.substring(0,tranIDList.length()-1);
				tradingCalls.actionOnAllOrders("Cancel", tranIDList,"", aE.getActionCommand());
			}else tradingCalls.showMessage("There are no pending orders displayed.");
		}
		else if(aE.getSource() == btnCancelAllBuy){
			tranIDList = "";
			tradingCalls.actionOnAllOrders("Cancel", tranIDList,"B", aE.getActionCommand());
		}
		else if(aE.getSource() == btnCancelAllSell){
			tranIDList = "";
			tradingCalls.actionOnAllOrders("Cancel", tranIDList,"S", aE.getActionCommand());
		}
		else if(aE.getSource() == btnSubmitAllBulk){
			tranIDList = "";
			tradingCalls.actionOnAllOrders("Submit", tranIDList,"", aE.getActionCommand());
		}
		else if(aE.getSource() == btnSubmitAllDisplayedBulk){
			int count=1;
			String status 		= null;
			String [] pPacket	= null;
			String tranID       = null;
			int noOfRows	= showReport.grid.getNumberOfRows();
			tranIDList = "";
			// Only displayed rows whose stored status is BULK are submitted; count starts at 1, so
			// a value above 1 means at least one was found.
			for(int i=1;i<noOfRows;i++) {
				tranID	= showReport.getCellValueByColumnName( "TranID", i );
				pPacket	= (String [])valuesList.get((tranID.toUpperCase()));
				status 		= pPacket[statusIndex];
				if(status != null && status.equalsIgnoreCase("BULK")){
					tranIDList += tranID + "^";
					count ++;
				}
			}
			if (count>1){
				tranIDList = tranIDList.substring(0,tranIDList.length()-1);
				tradingCalls.actionOnAllOrders("Submit", tranIDList,"", aE.getActionCommand());
			}else tradingCalls.showMessage("There are no pending orders displayed.");
		}
		
	}
	
	
	/**
	 * In basic mode the values are selected in the panel's own choices; AWT Choice.select leaves
	 * the selection unchanged when the value is not listed.
	 */
	public void setFilter(String exchange, String scrip, String status){
		if(MPApplet.ParametersInfo.advanceFilters){
			setAdvancedFilter(exchange, scrip, status);
		}else{
			choiceExchange.select(exchange);
			choiceSymbol.select(scrip);
			choiceStatus.select(status);
			fillTradingAccounts();
			showReport.refresh();
		}
	}
	
	/**
	 * Multi-client users keep their rows, since those may belong to several clients.
	 */
	public void clear(){
		if(!tradingCalls.isMultipleClientCode){
			valuesList.clear();
		}
		refresh();		
	}

	/**
	 * Built once like the basic panel; in this mode the filter choices themselves live in
	 * ShowReport's filter panel, opened by the Filter button.
	 */
	private Panel getAdvancedFilterPanel(){
			if(filtersPanel != null)
				return(filtersPanel);
			filtersPanel		= new Panel(new GridLayout(2, 4));
			btnCancelAll			= new Button("Cancell All");
			btnCancelAll.addActionListener(this);
			btnCancelAll.addKeyListener(this);
			btnCancelAllDisplayed	= new Button("Cancell All Displayed");
			btnCancelAllDisplayed.addActionListener(this);
			btnCancelAllDisplayed.addKeyListener(this);
			btnCancelAllBuy	= new Button("Cancell All Buy");
			btnCancelAllBuy.addActionListener(this);
			btnCancelAllBuy.addKeyListener(this);
			btnCancelAllSell	= new Button("Cancell All Sell");
			btnCancelAllSell.addActionListener(this);
			btnCancelAllSell.addKeyListener(this);
			printButton			= new Button("Print");
			printButton.addActionListener(this);
			printButton.addKeyListener(this);
			btnFilter			= new Button("Filter");
			btnFilter.addActionListener(this);
			btnFilter.addKeyListener(this);
			refreshButton		= new Button("Refresh");
			refreshButton.addActionListener(this);
			refreshButton.addKeyListener(this);
			filtersPanel.add(btnCancelAll);
			filtersPanel.add(btnCancelAllDisplayed);
			filtersPanel.add(btnCancelAllBuy);
			filtersPanel.add(btnCancelAllSell);
			recordCount	= new Label("");
			recordCount.setBackground(Color.lightGray);
			filtersPanel.add(recordCount);
			filtersPanel.add(printButton);
			filtersPanel.add(btnFilter);
			filtersPanel.add(refreshButton);
			return filtersPanel;
	}

	/**
	 * Filters the rows by the advanced panel's choices, then sorts the survivors on the product
	 * column when that column is displayed.
	 */
	private ArrayList getAdvancedFilteredRows(String []columnsList){
		ArrayList rowVector	= new ArrayList();
		String []pOrderValues 		= null;
		String []cacheArray		= null;
		String exchange 	    = showReport.filterPanel.choiceExchange == null 	? "All" : showReport.filterPanel.choiceExchange.getSelectedItem();
		String symbol   	    = showReport.filterPanel.choiceSymbol 	== null 	? "All" : showReport.filterPanel.choiceSymbol.getSelectedItem();
		String product   	    = showReport.filterPanel.choiceProduct 	== null 	? "All" : showReport.filterPanel.choiceProduct.getSelectedItem();
		String expiryDate  	    = showReport.filterPanel.choiceExpiryDate 		== null ? "All" : showReport.filterPanel.choiceExpiryDate.getSelectedItem();
		String optionType  	    = showReport.filterPanel.choiceOptionType 		== null ? "All" : showReport.filterPanel.choiceOptionType.getSelectedItem();
		String strikePrice  	= showReport.filterPanel.choiceStrikePrice 		== null ? "All" : showReport.filterPanel.choiceStrikePrice.getSelectedItem();
		String buySell  	    = showReport.filterPanel.choiceBuySell 		== null ? "All" : showReport.filterPanel.choiceBuySell.getSelectedItem();
		String status			= showReport.filterPanel.choiceStatus		==	null ?	"All":	showReport.filterPanel.choiceStatus.getSelectedItem();
		String orderNo  		= showReport.filterPanel.choiceOrderNumber 		== null ? "All" : showReport.filterPanel.choiceOrderNumber.getSelectedItem();
		String orderType  	    = showReport.filterPanel.choiceOrderType 		== null ? "All" : showReport.filterPanel.choiceOrderType.getSelectedItem();
		String clientCode  	    = showReport.filterPanel.choiceClientCode 		== null ? "All" : showReport.filterPanel.choiceClientCode.getSelectedItem();
		String tradingAccount  	= showReport.filterPanel.choiceTradingAccount	==	null ? "All" : showReport.filterPanel.choiceTradingAccount.getSelectedItem();
		// The bulk submit buttons follow the status filter, enabled only when it is Bulk.
		setBulkButtons(status);
		boolean allExchangeFlag 			= exchange.equalsIgnoreCase("All");
		boolean allSymbolFlag 				= symbol.equalsIgnoreCase("All");
		boolean allProductFlag	 			= product.equalsIgnoreCase("All");
		boolean allExpiryDateFlag 			= expiryDate.equalsIgnoreCase("All");
		boolean allOptionTypeFlag 			= optionType.equalsIgnoreCase("All");
		boolean allStrikePriceFlag 			= strikePrice.equalsIgnoreCase("All");
		boolean allBuySellFlag 				= buySell.equalsIgnoreCase("All");
		boolean allStatusFlag				= status.equalsIgnoreCase("All");
		boolean allOrderNoFlag 				= orderNo.equalsIgnoreCase("All");
		boolean allOrderTypeFlag 			= orderType.equalsIgnoreCase("All");
		boolean allClientCodeFlag 			= clientCode.equalsIgnoreCase("All");
		boolean allTradingAccountFlag 		= tradingAccount.equalsIgnoreCase("All");
		int noOfColumns                     = columnsList.length;
		int indexOfSorting					= productIndex;
		int countRow 						= 0;
		boolean firstTime					= true;
		String [][]allValues				= null;
		if(valuesList.size()>0){
			// Sized for every stored row; only the first countRow entries are filled, and it stays
			// null when there are no rows.
			allValues	= new String[valuesList.size()][columnsList.length];
		}
		Collection collection 	= valuesList.values();
		Iterator iterator 		= collection.iterator();
		while(iterator.hasNext()){
			pOrderValues 		= (String [])iterator.next();
			cacheArray			= new String[noOfColumns];
			if(
				  (!allExchangeFlag 		&& !pOrderValues[exchangeIndex].equalsIgnoreCase(exchange))
				|| (!allBuySellFlag 		&& !pOrderValues[buySellIndex].equalsIgnoreCase(buySell))
				|| (!allStatusFlag 			&& !pOrderValues[statusIndex].equalsIgnoreCase(status) && !pOrderValues[statusIndex].equalsIgnoreCase("InProcess"))
				|| (!allOrderNoFlag 		&& !pOrderValues[orderNumberIndex].equalsIgnoreCase(orderNo))	
				|| (!allOrderTypeFlag 		&& !pOrderValues[orderTypeIndex].equalsIgnoreCase(orderType))	
				|| (!allClientCodeFlag 		&& !pOrderValues[clientCodeIndex].equalsIgnoreCase(clientCode))	
				|| (!allTradingAccountFlag 	&& !pOrderValues[tradingAccountIndex].equalsIgnoreCase(tradingAccount))
				|| (!allProductFlag 		&& !pOrderValues[productIndex].equalsIgnoreCase(product))	
				|| (!allSymbolFlag 			&& !pOrderValues[symbolIndex].startsWith(symbol))	
				|| (!allExpiryDateFlag 		&& pOrderValues[symbolIndex].toUpperCase().indexOf(expiryDate.toUpperCase()) == -1)	
				|| (!allOptionTypeFlag 		&& pOrderValues[symbolIndex].indexOf(optionType) == -1)	
				|| (!allStrikePriceFlag 	&& pOrderValues[symbolIndex].indexOf(strikePrice) == -1)	
			){
			}else{
				for(int i = 0; i < noOfColumns; i ++){
					Object o		= fieldPos.get(columnsList[i].toUpperCase());
					if(o != null && pOrderValues[Integer.parseInt(String.valueOf(o))] != null){
						cacheArray[i]	= pOrderValues[Integer.parseInt(String.valueOf(o))].trim();
					}else{
						cacheArray[i]	= "";
					}
					// Finds the grid column that shows the product field; if none does,
					// indexOfSorting keeps the packet position and getRowVector only sorts when
					// that number is within the column count.
					if(firstTime){
						if(indexOfSorting == Integer.parseInt(String.valueOf(fieldPos.get(columnsList[i].toUpperCase())))){
							indexOfSorting = i;
							firstTime	   = false;
						}
					}
					allValues[countRow][i]	= cacheArray[i];
				}
				countRow++;
			}
		}
		rowVector = getRowVector(allValues, countRow, indexOfSorting);
		if(recordCount != null){
			recordCount.setText("Displaying " + rowVector.size() + "/" + valuesList.size());
		}
		if(printButton != null){
			printButton.setEnabled(rowVector.size() > 0);
		}
		return rowVector;
	}
		
		/**
		 * Returns the first countRow rows in ascending string order of the sorting column; an
		 * exception during sorting is reported and whatever rows were added so far are returned.
		 */
		private ArrayList getRowVector(String [][]valueArray, int countRow, int indexOfSorting){
			String []tmp 		= null;
			ArrayList rowVector	= new ArrayList();
			try{
				// bubble sort of the rows on the sorting column
				if(valueArray != null && indexOfSorting < valueArray[0].length){
					for(int i=0;i<countRow; i++){ 
						for(int j=0;j<countRow-i-1;j++){
					 		if(valueArray[j][indexOfSorting].compareTo(valueArray[j+1][indexOfSorting])>0){ 
								tmp =valueArray[j];
								valueArray[j] =  valueArray[j + 1];
								valueArray[j + 1] = tmp;
				 			}
						}
					}
				}
				for(int i = 0; i < countRow; i++)
					rowVector.add(valueArray[i]);		
			} catch(Exception e) {
				tradingCalls.showMessage("Error in sorting Pending Orders Report :" +e.getLocalizedMessage());
			}
	 	return rowVector;
	}

	// Applies the given exchange, scrip and status to the advanced filter panel of the report
	public void setAdvancedFilter(String exchange, String scrip, String status){
		String scripCode		= null;
		String product 	= null;
		String strikePrice 	= null;
		String optionType 	= null;
		String expiryDate 	= null;
		
		// Creates the report if needed, because this can be called before show().
		if(showReport == null){
			showReport	= new ShowReport("Pending Orders Report", this, this, tradingCalls, ShowReport.PENDINGORDERSREPORT,MPApplet.ParametersInfo.advanceFilters);
			showReport.setDefaultSortOrder("TRANID", false);
		}
		if(scrip.indexOf("~") > 0 ){
			StringTokenizer st	= new StringTokenizer(scrip, "~");
			scripCode 		= st.hasMoreTokens() ? st.nextToken().trim() : "";
			if(!scrip.equalsIgnoreCase("ALL"))
				scripCode	= scripCode.substring(0, scripCode.length() - 2);
			else
				scripCode	= "ALL";
			showReport.filterPanel.choiceSymbol.select(scripCode.toUpperCase());
			if(!showReport.filterPanel.choiceSymbol.getSelectedItem().equalsIgnoreCase(scripCode)){
				showReport.filterPanel.choiceSymbol.add(scripCode.toUpperCase());
				showReport.filterPanel.choiceSymbol.select(scripCode.toUpperCase());
			}
			String tempVal		= st.hasMoreTokens() ? st.nextToken().trim() : null;
			if(tempVal != null && tempVal.length() > 0){
				st 								= new StringTokenizer(tempVal, ":");
				product					=  st.hasMoreTokens() ? st.nextToken().trim() : null;
				// A type starting with F selects FUTURE and one starting with O selects OPTION;
				// other types leave the product choice as it was.
				if(product.toUpperCase().startsWith("F")){
					showReport.filterPanel.choiceProduct.select("FUTURE");
					if(!showReport.filterPanel.choiceProduct.getSelectedItem().equalsIgnoreCase("FUTURE")){
						showReport.filterPanel.choiceProduct.add("FUTURE");
						showReport.filterPanel.choiceProduct.select("FUTURE");
					}					
				}
				else if(product.toUpperCase().startsWith("O") ){
					showReport.filterPanel.choiceProduct.select("OPTION");
					if(!showReport.filterPanel.choiceProduct.getSelectedItem().equalsIgnoreCase("OPTION")){
						showReport.filterPanel.choiceProduct.add("OPTION");
						showReport.filterPanel.choiceProduct.select("OPTION");
					}					
				}

				expiryDate	= st.hasMoreTokens() ? st.nextToken().trim() : null;
				if(expiryDate != null){
					// Relative expiries "1-Mon", "2-Mon" and "3-Mon" are replaced by the first,
					// second and third entries of expiryDatesForMarketWatch.
					if(expiryDate.trim().equalsIgnoreCase("1-Mon"))
						expiryDate = tradingCalls.expiryDatesForMarketWatch[0];
					else if(expiryDate.trim().equalsIgnoreCase("2-Mon"))
						expiryDate = tradingCalls.expiryDatesForMarketWatch[1];
					else if(expiryDate.trim().equalsIgnoreCase("3-Mon"))
						expiryDate = tradingCalls.expiryDatesForMarketWatch[2];
					showReport.filterPanel.choiceExpiryDate.select(expiryDate);
					if(!showReport.filterPanel.choiceExpiryDate.getSelectedItem().equalsIgnoreCase(expiryDate)){
						showReport.filterPanel.choiceExpiryDate.add(expiryDate.toUpperCase());
						showReport.filterPanel.choiceExpiryDate.select(expiryDate.toUpperCase());
					}					
				}
				
				optionType		= st.hasMoreTokens() ? st.nextToken().trim() : "";
				if(optionType != null){
					showReport.filterPanel.choiceOptionType.select(optionType.trim());
					if(!showReport.filterPanel.choiceOptionType.getSelectedItem().equalsIgnoreCase(optionType)){
						showReport.filterPanel.choiceOptionType.add(optionType.toUpperCase());
						showReport.filterPanel.choiceOptionType.select(optionType.toUpperCase());
					}					
				}
				
				strikePrice		= st.hasMoreTokens() ? st.nextToken().trim() : "";
				if(strikePrice != null){
					showReport.filterPanel.choiceStrikePrice.select(strikePrice);
					if(!showReport.filterPanel.choiceStrikePrice.getSelectedItem().equalsIgnoreCase(strikePrice)){
						showReport.filterPanel.choiceStrikePrice.add(strikePrice.toUpperCase());
						showReport.filterPanel.choiceStrikePrice.select(strikePrice.toUpperCase());
					}					
				}				
			}
			// Scrips with "~" always select the FONSE exchange; the exchange argument is used only
			// for scrips without "~".
			showReport.filterPanel.choiceExchange.select("FONSE");
			if(!showReport.filterPanel.choiceExchange.getSelectedItem().equalsIgnoreCase("FONSE")){
				showReport.filterPanel.choiceExchange.add("FONSE");
				showReport.filterPanel.choiceExchange.select("FONSE");
			}					
		}else{
			if(!scrip.equalsIgnoreCase("ALL")){
				// Scrips without "~" select the CASH product and reset the derivative choices to
				// ALL.
				scripCode		= scrip.substring(0, scrip.length());
				showReport.filterPanel.choiceProduct.select("CASH");
			}else{
				scripCode	= "ALL";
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
		showReport.filterPanel.choiceStatus.select(status);
		if(!showReport.filterPanel.choiceStatus.getSelectedItem().equalsIgnoreCase(status)){
			showReport.filterPanel.choiceStatus.add(status);
			showReport.filterPanel.choiceStatus.select(status);
		}
		showReport.refresh();
	}
	
	public Label getStatusLabel() {
		return(new Label("Press enter to see summary.", Label.LEFT));
	}

	/**
	 * Builds the status line for the selected row: buy and sell amounts over all displayed rows,
	 * then the same for the selected contract; row 0 or no selection gives the prompt text.
	 */
	public String getStatusMessage(int numberOfRows) {
		int currentRow				= Integer.MAX_VALUE;;
		String message				= null;
		String selectedScrip		= null;
		String TranID				= null;
		double grossBuyAmt				= 0;
		double grossSellAmt				= 0;
		double pqFactor					= 1;
		double stockBuyAmt				= 0;
		double stockSellAmt				= 0;
		int count						= 0;
		int tradedQtyIndex		        = 0;
		long qty						= 0;
		long tradedQty						= 0;
        NumberFormat nf 	= NumberFormat.getInstance();
		nf.setMaximumFractionDigits(4);
		nf.setMinimumFractionDigits(2);
		
		currentRow					= showReport.getCurrentRow();
		if(currentRow == Integer.MAX_VALUE || currentRow == 0)
			return ("Press enter to see summary.");		
		try{
			selectedScrip = showReport.getCellValueByColumnName("Contract", currentRow).trim();
		}catch (Exception e) {
			selectedScrip = null;
		}
		if( selectedScrip == null){			
			message = "Press enter to see summary." ;
			return message;
		}
		// These are column titles resolved through fieldPos, so the layout must define "B/S",
		// "RQTY", "TRADED QTY" and "PQFACTOR".
		int bsIndex				= Integer.parseInt(String.valueOf(fieldPos.get("B/S")));
		int pQtyIndex			= Integer.parseInt(String.valueOf(fieldPos.get("RQTY")));
		int priceIndex			= Integer.parseInt(String.valueOf(fieldPos.get("PRICE")));
		tradedQtyIndex          = Integer.parseInt(String.valueOf(fieldPos.get("TRADED QTY")));
		int pqFactorIndex		= Integer.parseInt(String.valueOf(fieldPos.get("PQFACTOR")));
		
		for(int i	= 1; i <= numberOfRows-1; i ++){
 			double price				= 0;	
			TranID	= showReport.getCellValueByColumnName("LATESTORDERID", i);	
			String orderStatus = showReport.getCellValueByColumnName("OrderStatus", i);
			if(TranID == null)
				continue;
			String []orderArray = (String [])valuesList.get(TranID.toUpperCase());
			if(orderArray == null)
				continue;
			
			try{
				// Market orders have no price and are skipped entirely, so they are not counted
				// either.
				if(orderArray[priceIndex].trim().equalsIgnoreCase("Market"))
					continue;
				price				= Double.valueOf(orderArray[priceIndex]);
				qty  			= Integer.parseInt(orderArray[pQtyIndex]);
				tradedQty		= Integer.parseInt(orderArray[tradedQtyIndex].trim().equals("") ? "0" : orderArray[tradedQtyIndex].trim());
				pqFactor				= Double.valueOf(orderArray[pqFactorIndex]);
				// A non-rejected, non-cancelled buy adds price × qty × factor; for example 100 ×
				// 10 × 1 adds 1000. A Traded buy also adds price × traded qty × factor through the
				// next check.
				if(orderArray[bsIndex].equalsIgnoreCase("B") && !orderStatus.equalsIgnoreCase("Rejected") && !orderStatus.equalsIgnoreCase("Cancelled")){
					grossBuyAmt			+= (price * qty * pqFactor);
				}
				if(orderArray[bsIndex].equalsIgnoreCase("B") && (orderStatus.equalsIgnoreCase("Traded"))){
					grossBuyAmt			+= (price * tradedQty * pqFactor);
				}
				if(orderArray[bsIndex].equalsIgnoreCase("S") && !orderStatus.equalsIgnoreCase("Rejected") && !orderStatus.equalsIgnoreCase("Cancelled")){
					grossSellAmt		+= (price * qty * pqFactor);
				}
				if((orderArray[bsIndex].equalsIgnoreCase("S")) && (orderStatus.equalsIgnoreCase("Traded"))){
					grossSellAmt		+= (price * tradedQty * pqFactor);
				}
			}catch (Exception e) {
				//not a valid price continue
			}
			
			
			String contract = showReport.getCellValueByColumnName("Contract", i);	
			// total amount for a scrip 
			if(contract != null && contract.equalsIgnoreCase(selectedScrip) && orderStatus != null){
				if(orderStatus.equalsIgnoreCase("traded") || orderStatus.equalsIgnoreCase("Rejected") || orderStatus.equalsIgnoreCase("Cancelled")){
					if(orderStatus.equalsIgnoreCase("traded")){
						if(orderArray[bsIndex].equalsIgnoreCase("B")){
							stockBuyAmt		+= (price * tradedQty * pqFactor);
						}else {
							stockSellAmt	+= (price * tradedQty * pqFactor);
						}
					}
				}else{
					try{
						if(orderArray[bsIndex].equalsIgnoreCase("B")){
							stockBuyAmt		+= (price * qty * pqFactor);
						}else {
							stockSellAmt	+= (price * qty * pqFactor);	
						}
					}catch (Exception e2) {
						//not a valid price continue;
					}
				}
			}
			
			// Counts every row that reached this point, including those whose numbers failed to
			// parse.
			count	= count+1;
		}
		if(count == 0){			
			message = "Press enter to see summary." ;
			return message;
		}
		message = "TotalAmt: " + nf.format(grossBuyAmt+grossSellAmt) + " Buy: " + nf.format(grossBuyAmt) + " Sell: " + nf.format(grossSellAmt) +
					" For "+  selectedScrip +
					" TotalAmt: " + nf.format(stockBuyAmt+stockSellAmt) + " Buy: " + nf.format(stockBuyAmt) + " Sell: " + nf.format(stockSellAmt);
		return message;		
	}

	public FilterMapping getFilterMapping() {
		return filterMapping;
	}
	/**
	 * Rebuilds every advanced filter list from the stored rows, keyed by upper-cased value so
	 * duplicates collapse.
	 */
	private void resetFilterMapping(){
		String symbol			= "";
		String sID				= "";
		String IT				= "";
		String expDate			= "";
		String optType			= "";
		String stkPrice			= "";
		StringTokenizer tK		= null;
		String []arrayValues 	= null;
		Collection collection 	= valuesList.values();
		Iterator iterator 		= collection.iterator();
		intializeMapping();
		while(iterator.hasNext()){
			arrayValues 		= (String [])iterator.next();
			// The part before "~" is the symbol; the part after is split on ":" into instrument
			// type and expiry, and types starting with O also supply an option type and a strike.
			tK					= new StringTokenizer(arrayValues[symbolIndex].trim(), "~");
			symbol				= tK.nextToken();
			filterMapping.exchanges.put(arrayValues[exchangeIndex].toUpperCase(), arrayValues[exchangeIndex]);
			filterMapping.symbols.put(symbol.toUpperCase(), symbol);
			if(tK.hasMoreTokens()){
				sID					= tK.nextToken();
				tK 					= new StringTokenizer(sID, ":");
				IT				= tK.nextToken();
				expDate			= tK.nextToken();
				if(IT.toUpperCase().startsWith("O")){
					optType			= tK.nextToken();
					stkPrice		= tK.nextToken();
				}
				if(!expDate.equalsIgnoreCase(""))
					filterMapping.expiryDates.put(expDate.toUpperCase(), expDate.toUpperCase());
				if(!optType.equalsIgnoreCase(""))
					filterMapping.optionTypes.put(optType.toUpperCase(), optType);
				if(!stkPrice.equalsIgnoreCase(""))
					filterMapping.strikePrices.put(stkPrice.toUpperCase(), stkPrice);
					
			}
			filterMapping.status.put(arrayValues[statusIndex].toUpperCase(), arrayValues[statusIndex].toUpperCase());
			filterMapping.clientCode.put(arrayValues[clientCodeIndex].toUpperCase(), arrayValues[clientCodeIndex]);
			filterMapping.tradingAccount.put(arrayValues[tradingAccountIndex].toUpperCase(), arrayValues[tradingAccountIndex]);
			filterMapping.orderNumbers.put(arrayValues[orderNumberIndex].toUpperCase(), arrayValues[orderNumberIndex]);
			filterMapping.orderTypes.put(arrayValues[orderTypeIndex].toUpperCase(), arrayValues[orderTypeIndex]);
			filterMapping.products.put(arrayValues[productIndex].toUpperCase(), arrayValues[productIndex]);
			filterMapping.buySells.put(arrayValues[buySellIndex].toUpperCase(), arrayValues[buySellIndex]);
		}
		if(showReport != null){
			showReport.showFilterStatus("ALL");
		}
	}

	public int getSelectedColumn(){
		if(showReport != null){ 
			return showReport.getSelectedColumn();
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * Changing the exchange or client reloads trading accounts, since getTradingAccountList
	 * depends on both.
	 */
	public void itemStateChanged(ItemEvent iE) {
		tradingCalls.resetTimer();
		if(iE.getSource() == choiceExchange || iE.getSource() == choiceClient){
			fillTradingAccounts();
		}
	}

	/**
	 * Space and Enter act like a click on the control that has focus, Escape closes the report,
	 * Delete or Shift+F1 cancels the current row and Shift+F2 modifies it.
	 */
	public void keyPressed(KeyEvent kE) {
		tradingCalls.resetTimer();
		int colNumber	= 0;
		if(kE.getKeyCode() == KeyEvent.VK_SPACE || kE.getKeyCode() == KeyEvent.VK_ENTER){	
			actionPerformed(new ActionEvent(kE.getSource(), 0, ""));
		}else if(kE.getKeyCode() == KeyEvent.VK_ESCAPE){
			exit();
		}else if(kE.getKeyCode() == KeyEvent.VK_DELETE || (kE.isShiftDown() && kE.getKeyCode() == KeyEvent.VK_F1)){
			colNumber = getSelectedColumn();
			// The row actions run only when getSelectedColumn returns a negative value or
			// Integer.MAX_VALUE, meaning no column is selected.
			if(colNumber >= 0 && colNumber != Integer.MAX_VALUE){
				return;
			}
			// The same checks and form as the row menu's Cancel.
			selectItem("Cancel", showReport.getCurrentRow(), colNumber, true);
			kE.consume();
			return;
		}else if(kE.isShiftDown() && kE.getKeyCode() == KeyEvent.VK_F2){
			colNumber = getSelectedColumn();
			if(colNumber >= 0 && colNumber != Integer.MAX_VALUE){
				return;
			}
			// The same checks and form as the row menu's Modify.
			selectItem("Modify", showReport.getCurrentRow(), colNumber, true);
		}
	}

	public void keyTyped(KeyEvent kE) {}

	public void keyReleased(KeyEvent kE) {}
	
	/**
	 * Does nothing until the bulk submit buttons exist.
	 */
	private void setBulkButtons(String status){
		if(btnSubmitAllBulk == null)
			return;
		if(status.trim().equalsIgnoreCase("Bulk")){
			btnSubmitAllBulk.setEnabled(true);
			btnSubmitAllDisplayedBulk.setEnabled(true);
		}else{
			btnSubmitAllBulk.setEnabled(false);
			btnSubmitAllDisplayedBulk.setEnabled(false);
		}
	}
	
	/**
	 * Makes sure the basic panel and its choices exist before filling them.
	 */
	private void fillBasicFilters(){
		if(filtersPanel == null)
			getFilterPanel();
		fillContracts();
	}
	
	/**
	 * Rebuilds the basic contract and status choices from the stored rows and adds new client
	 * codes; the client choice is never cleared here, so codes only accumulate.
	 */
	private void fillContracts() {
		if(choiceSymbol==null || MPApplet.ParametersInfo.advanceFilters) {
			return ;
		}
		Collection collection	= valuesList.values();
		Iterator iterator	= collection.iterator ();
		int nItems=0;
		int i=0;
		String selectedSymbolItem = choiceSymbol.getSelectedItem();
		String selectedStatusItem = choiceStatus.getSelectedItem();
		choiceSymbol.removeAll();
		choiceSymbol.addItem("ALL");
		choiceStatus.removeAll();
		choiceStatus.addItem("ALL");
		while(iterator.hasNext()){
			String clientCode;
			String[] Values = (String []) iterator.next ();
			String status ="";
			//contract
			String scrip=Values[symbolIndex];
			if(choiceSymbol == null) return;
			nItems = choiceSymbol.getItemCount ();
			// A linear search that ignores case keeps each contract listed once.
			for(i = 0; i < nItems && !choiceSymbol.getItem (i).equalsIgnoreCase(scrip); i++)
				;
			if( i == nItems && scrip!=null)//if item is not present in the list
				choiceSymbol.add(scrip);
			
			//client
			if (tradingCalls.isDealer || tradingCalls.isMultipleClientCode) {
				if (tradingCalls.app.receiveParams.isActiveClientCode
						|| tradingCalls.isMultipleClientCode) {
					clientCode = Values[clientCodeIndex];
					if (choiceClient == null)
						return;
					nItems = choiceClient.getItemCount();
					for (i = 0; i < nItems
							&& !choiceClient.getItem(i).equalsIgnoreCase(
									clientCode); i++)
						;
					if (i == nItems )//if item is not present in the list
						choiceClient.add(clientCode);
				}

			}

			//status
			status =Values[statusIndex];
			
			if(status!=null && status.trim().equalsIgnoreCase("ACCEPTED"))
				status = "PENDING";			
			if(choiceStatus == null) return;
			nItems = choiceStatus.getItemCount ();
			for(i = 0; i < nItems && !choiceStatus.getItem (i).equalsIgnoreCase(status); i++)
				;
			if( i == nItems )//if item is not present in the list
				choiceStatus.add(status);
		}
		// The user's choices stay chosen, also while Refresh downloads their rows again.
		choiceSymbol.select(selectedSymbolItem);
		if(selectedSymbolItem != null && !selectedSymbolItem.equals(choiceSymbol.getSelectedItem())){
			choiceSymbol.add(selectedSymbolItem);
			choiceSymbol.select(selectedSymbolItem);
		}
		// Choice.select on an absent value leaves "ALL" selected, so a previous choice with no
		// matching rows is added back and selected.
		choiceStatus.select(selectedStatusItem);
		if(selectedStatusItem != null && !selectedStatusItem.equals(choiceStatus.getSelectedItem())){
			choiceStatus.add(selectedStatusItem);
			choiceStatus.select(selectedStatusItem);
		}
	}

	/**
	 * Replaces the client list with the non-empty client codes from multipleClientDetailsMap and
	 * selects the login client code.
	 */
	public void addMultiLevelClients() {
		if(choiceClient != null){
			choiceClient.removeAll();
			for(Iterator itr=tradingCalls.multipleClientDetailsMap.keySet().iterator();itr.hasNext();){
				String key=(String)itr.next();
				if(key==null || key.trim().equalsIgnoreCase("")) 	continue;
				choiceClient.add(key);
			}
			choiceClient.select(tradingCalls.ClientCode);
		}	
	}
	
	/**
	 * Gathers the keys of rows for the given client first, then removes them in a second pass;
	 * matching is by trimmed client code, ignoring case.
	 */
	private void removeOldRecords(String clientCode) {
		List<String> tranidList = new ArrayList<String>();
		for(Iterator itr=valuesList.keySet().iterator();itr.hasNext();){
			String key=(String)itr.next();
			if(key==null || key.trim().equalsIgnoreCase("")) 	continue;
			String []exercisePacket = (String [])valuesList.get(key);
			String cliCode = exercisePacket[Integer.parseInt(String.valueOf(fieldPos.get("CLIENTCODE")))];
			if(clientCode.trim().equalsIgnoreCase(cliCode.trim())){
				tranidList.add(key);
			}
		}for(ListIterator listItr = tranidList.listIterator();listItr.hasNext();){
			String key=(String)listItr.next();
			if(key==null || key.trim().equalsIgnoreCase("")) 	continue;
			valuesList.remove(key);	
		}
	}
	/**
	 * True only for a trading account type equal to "MPT", ignoring case and surrounding spaces.
	 */
	public boolean checkMarginPlus(String delType){
		if (delType!=null){    			
			if(delType.trim().equalsIgnoreCase("MPT")){
				return true;
			}
		}
		return false;
	}
	
}
