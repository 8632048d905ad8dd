package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.tradeanywhere.security.Scrip;
import com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereOrder;
import com.belmebex.ui.grid.AdvancedSelectSecurity;
import com.belmebex.ui.grid.GetTicker;
import com.belmebex.ui.grid.GetTickerInterface;
import com.belmebex.ui.grid.SelectSecurityFromServer;
import com.belmebex.util.DateString;
import com.belmebex.util.dataurl.DataURL;
import java.awt.Choice;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class OrderEntry implements OrderInterface, KeyListener, TextListener, ItemListener,GetTickerInterface {

	private OrderForm form=null;

	private TradeAnywhereTradingCalls tradingCalls=null;

	private HashMap orderPacketFieldPos = null;

	private String[] currentPendingOrder=null;
	
	public String title;
	
	private GetTicker gT = null;
	
	private boolean keyWork=true;
	private String singleFillIndicator="0";
	
	private int qtyRestriction = -1;
	private String exchange = null;
	private Map<String, String> expiryMap = null;

	public void onModifyCancelEvent(){
		TradeAnywhereOrder order = (TradeAnywhereOrder) tradingCalls.response.getObject();
		if(tradingCalls.response.getErrorCode() == 0){
			if(tradingCalls.pendingOrdersReport != null){
				// AMO orders are settled locally at once: the pending report row is marked Modify
				// or removed, and the form closes and the method returns instead of waiting on the
				// INPROCESS flags used for normal orders.
				if(form.getchcAMOType() != null && form.getchcAMOType().getSelectedItem().trim().equalsIgnoreCase("AMO")){
					makePendingOrder();
					
					if(title.trim().equalsIgnoreCase("Modify")){
						// The pending report is keyed by the LATESTORDERID column of
						// currentPendingOrder, whose index comes from orderPacketFieldPos.
						tradingCalls.pendingOrdersReport.modifyPendingOrderField(currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("LATESTORDERID")))],
								"ORDERTYPE", "Modify");
					}else{
						
						tradingCalls.pendingOrdersReport.removePendingOrder(currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("LATESTORDERID")))]);
					}
					
					keyWork = true;
					if(tradingCalls.response.getErrorCode()==0){

						tradingCalls.windowManager.disposeOrderForm();
						tradingCalls.tradingOrderForm=null;
					}
					tradingCalls.showMessage(tradingCalls.response.getMessage());
					return;
				}
				if(title.trim().equalsIgnoreCase("Modify")){
					if(currentPendingOrder != null){
						tradingCalls.pendingOrdersReport.modifyPendingOrderField(currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("LATESTORDERID")))],
								"ORDERSTATUS", "INPROCESS");
					}
					tradingCalls.pendingOrdersReport.modifyPendingOrderField(order.getTranID(),
							"MODIFYFLAG", "True");
				}else if(title.trim().equalsIgnoreCase("Cancel")){
					
					
					tradingCalls.pendingOrdersReport.modifyPendingOrderField(currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("LATESTORDERID")))],
							"ORDERSTATUS", "INPROCESS");
				tradingCalls.pendingOrdersReport.modifyPendingOrderField(currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("LATESTORDERID")))],
						"CANCELFLAG", "True");
				}
			}
		}
				// Reached for both success and failure; the form is only disposed when the server
				// returned error code 0.
				showMessageOnOrderForm(tradingCalls.response.getMessage(), true, null);
				if(tradingCalls.response.getErrorCode()==0){

					tradingCalls.windowManager.disposeOrderForm();
					tradingCalls.tradingOrderForm=null;
				}
				tradingCalls.showMessage(tradingCalls.response.getMessage());
	}

	public void onTradeDeliveryEvent(){

		if(tradingCalls.response.getErrorCode() == 0){
			if(tradingCalls.tradesReport != null){
				String exchangeOrderNo = currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("EXCHANGEORDERNO")))];
				String buySell = currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("BUYSELLINDICATOR")))];
				String exchangeTradeId = currentPendingOrder[Integer.parseInt(String.valueOf(orderPacketFieldPos.get("EXCHGTRADEID")))];
				// All three fields make up the trade report key, ordered as order number,
				// buy/sell, trade id and uppercased.
				if(exchangeOrderNo == null || buySell == null||exchangeTradeId == null){
					showMessageOnOrderForm("Order could not be found in Trade Report", true, (TradeAnywhereOrder)tradingCalls.response.getObject());
					return;
				
				}
				String key = new StringBuilder(String.valueOf(exchangeOrderNo)).append(buySell).append(exchangeTradeId).toString();
				tradingCalls.tradesReport.modifyTradeReportField(key.trim().toUpperCase(), "TRADETYPE", "Delivery");
			}
		}
		// The success message and form disposal run even when the server returned an error.
		showMessageOnOrderForm("Margin Order Converted to Delivery", true, null);
		tradingCalls.showMessage("Margin Order Converted to Delivery");
		tradingCalls.windowManager.disposeOrderForm();
		tradingCalls.tradingOrderForm = null;

	}

	public void openClientInformation(){
		// Client lookup is available only to dealers.
		if(!tradingCalls.isDealer) return;
		
		String tmp = getchcClientCode().getSelectedItem();
		ClientSearch cS = new ClientSearch(tradingCalls,tradingCalls.windowManager.menuFrame, "", tmp, true);

		cS.setLocation(300,200);
		// The dialog may already have resolved a single match while being constructed, in which
		// case it is not shown.
		if(!cS.isSelected)   {
			cS.setVisible(true);
		}

		if(cS.isSelected)
		{
			getchcClientCode().add(cS.getSelectedClientCode());
			tradingCalls.addTradingAccounts(cS.getSelectedClientCode(), cS.getSelectedTAccount(), false);
			displayTradingAccounts();
		}

		getchcClientCode().requestFocus();
	}
	public void lostFocusSymbol(){
		form.gettxtSymbol().setSelectionStart(0);
		form.gettxtSymbol().setSelectionEnd(0);
	}

	public void clientCodeChanged(){
		displayTradingAccounts();
	}
	public void changeInstrument(){
		form.gettxtSymbol().getText();
		
		String exchange = form.getchcExchange().getSelectedItem();
		String instrument =  form.getchcInstrument().getSelectedItem();

		if(exchange.equalsIgnoreCase("FONSE") || exchange.equalsIgnoreCase("CDNSE") || exchange.equalsIgnoreCase("MCXSX")){
			form.getchcOptionType().removeAll();
			form.getchcOptionType().addItem("CE");
			form.getchcOptionType().addItem("PE");
		}

		form.getchcExpiry().setEnabled(true);

		if(instrument.toUpperCase().startsWith("F")) {	// Future Selected
			form.getchcOptionType().setEnabled(false);
			form.gettxtStrikePrice().setEnabled(false);
		}else if(instrument.toUpperCase().startsWith("O")) {// Option Selected
			form.getchcOptionType().setEnabled(true);
			form.gettxtStrikePrice().setEnabled(true);
		}else if(instrument.toUpperCase().equalsIgnoreCase("COM")){ // Commodities
			form.getchcExpiry().setEnabled(false);
			form.getchcOptionType().setEnabled(false);
			form.gettxtStrikePrice().setEnabled(false);
		}
	}
	public void changeMFAON(){
		if(form.getchcMFAON().getSelectedItem().trim().equalsIgnoreCase("AON")){
			form.gettxtMFQty().setEnabled(false);
		}else{
			form.gettxtMFQty().setEnabled(true);
		}
	}
	public void changeMarketSegment(){

	}


	// these methods are dummy, to be overriden in the overriden classes

	public void symbolChanged(int leg){

	}

	public void buySellChange(int leg){ 

	}
	public void instrumentChange(int leg){

	}
	public void spreadTypeChange(){

	}
	
	public Choice getchcClientCode() {
		return form.getchcClientCode();
	}
	
	public Choice getAccRefCodes() {
		return form.getchcAccRefCode();
	}


	public void setLastSelectedObject()
	{
		if(form != null)
			tradingCalls.app.windowManager.lastSelectedObject = form;
	}

	public void textValueChanged(TextEvent e) {
		// Any edit to the quantity resets the single fill indicator to "0".
		if(e.getSource() == form.gettxtQty())
			singleFillIndicator = "0";
	}

	public void fillLongTermExpiry(String exchange, String instrumentType, String symbol){
		if(tradingCalls.app != null && exchange != null && instrumentType != null && symbol != null) {

			if(form.getchcExpiry() != null)
				form.getchcExpiry().removeAll();

			Map<String, String> expiryMap = tradingCalls.app.getExpiryMap(exchange, instrumentType, symbol);

			if(expiryMap!=null){
				// Expiry keys are date strings sorted chronologically so the choice lists the
				// nearest expiry first; the choice shows the mapped display value, uppercased, so
				// selectExpiryDate must uppercase its lookup too.
				List sortedFutureExpiryList =DateString.sort(expiryMap.keySet());
				Iterator itr = sortedFutureExpiryList.iterator();
				String key;
				while(itr.hasNext()) {
					key =((DateString)itr.next()).getDateString();
					form.getchcExpiry().addItem(expiryMap.get(key).toUpperCase());
				}
				form.getchcExpiry().setEnabled(true);
				
				setExpiryMap(expiryMap);
			}
		}
	}
	
	public void selectExpiryDate(String scrip) {
		int index = 0;
		String selectDate = null;
		String month = null;
		String symbol = null;
		// Scrip strings are expected as SYMBOL~X:MONTH[:...]; only the text between the first and
		// second ':' is used as the expiry key. Strings with "~S:" are skipped. A '~' without any
		// ':' leaves month null and the next check throws NullPointerException.
		if((index = scrip.indexOf("~")) != -1 && !scrip.contains("~S:")) {
			symbol = scrip.substring(0, index);
			if((index = scrip.indexOf(":")) != -1) 
				month = scrip.substring(index + 1,scrip.length());
			if(month.indexOf(":") != -1)
				month = month.substring(0,month.indexOf(":"));
			
			// Uses the map saved by the last fillLongTermExpiry call when present, so the server
			// is asked again only when no expiry list has been loaded yet.
			if(this.expiryMap != null)
				selectDate = this.expiryMap.get(month);
			else {
				Map<String, String> expiryMap = tradingCalls.app.getExpiryMap(exchange, form.getchcInstrument().getSelectedItem(), symbol);
				if(expiryMap!=null)
					selectDate = expiryMap.get(month);
			}
			if(selectDate != null)
				form.getchcExpiry().select(selectDate.toUpperCase());
		}
	}

	public void loadMarketLot(String exchange,String _symbol) {
		String marketLot = "";
		boolean resetFlag = false;
		String dataString = "";

		String symbol = "";
		try{
		if(exchange.equalsIgnoreCase("NCDEX") || exchange.equalsIgnoreCase("NMCE") || exchange.equalsIgnoreCase("MCX") || exchange.equalsIgnoreCase("MCXSX")) {
			resetFlag = true;
			 symbol = form.gettxtSymbol().getText().trim();

			if(symbol == null || symbol.trim().length() <= 0) return;

			Scrip scripDetail = tradingCalls.getSymbolDetail(exchange, symbol);

			if(scripDetail == null){
				// Builds the contract key as SYMBOL~<first letter of instrument>:<expiry>, e.g.
				// GOLD~F:05JUN; the uppercased form is the key into the shared market lot cache.
				symbol = new StringBuilder(String.valueOf(symbol)).append("~").append(form.getchcInstrument().getSelectedItem().charAt(0)).append(":")
							.append(form.getchcExpiry().getSelectedItem()).toString(); 

				if(tradingCalls.getMarketLotMap().containsKey(symbol.toUpperCase())){
					form.gettxtQty().setText(((String)tradingCalls.getMarketLotMap().get(symbol.toUpperCase())).toString());
					form.marketLotQuantity = Integer.parseInt(((String)tradingCalls.getMarketLotMap().get(symbol.toUpperCase())).toString());
					return;
				}

				DataURL dataURL = new DataURL(new StringBuilder(String.valueOf(tradingCalls.receiveParams.getMarketLotURL.trim())).append("?")
							.append("Security=")
							.append(URLEncoder.encode(symbol,"UTF-8"))
							.append("&Exchange=")
							.append(URLEncoder.encode(exchange,"UTF-8"))
							.toString(),null);
				
				if(!dataURL.executeURL()){
					return;
				}else{
					dataString = dataURL.GetValues();
					if(dataString != null){
						// the market lot is the second '^'-separated token of the response
						StringTokenizer st = new StringTokenizer(dataString.trim(),"^");
						if(st.countTokens() >0){
							st.nextToken();
							if(st.hasMoreTokens()){
								marketLot = st.nextToken();
								tradingCalls.getMarketLotMap().put(symbol.toUpperCase(),marketLot);
								form.gettxtQty().setText(marketLot);
								form.marketLotQuantity = Integer.parseInt(marketLot);
								return;
							}
						}
					}
				}
			}

			if(form.getchcExchange().getSelectedItem().equalsIgnoreCase("MCX")||form.getchcExchange().getSelectedItem().equalsIgnoreCase("NCDEX"))
			{
				if(tradingCalls.receiveParams.isLot.equals("true")){
					// Raises to an integer when isLot is the string "true"; the lot is divided by
					// itself, so any nonzero lot gives 1 (e.g. 50/50 = "1") and the quantity is
					// counted in lots rather than units. A lot of "0" throws, which the outer
					// catch swallows, leaving the quantity untouched.
					marketLot = new StringBuilder().append(Integer.parseInt(scripDetail.getMLot())/Integer.parseInt(scripDetail.getMLot())).toString();
				}
				else{
					marketLot = scripDetail.getMLot();
				}
			}

		}else if(exchange.equalsIgnoreCase("FONSE") || exchange.equalsIgnoreCase("ACE") || exchange.equalsIgnoreCase("CDNSE")) {
			symbol = _symbol;

			// A symbol that already contains '~' is treated as a full contract key and used
			// unchanged; a null symbol falls through to the cache lookup, where toUpperCase throws
			// and the outer catch ends the method.
			if(symbol != null && symbol.indexOf("~") == -1){
				if(form.getchcInstrument().getSelectedItem().startsWith("F")) {
					symbol = new StringBuilder(String.valueOf(_symbol)).append("~").append(form.getchcInstrument().getSelectedItem().charAt(0)).append(":")
								.append(form.getchcExpiry().getSelectedItem()).toString(); 
				}else{
					
					// Options also carry option type and strike, giving
					// SYMBOL~O:<expiry>:<CE|PE>:<strike>; a blank strike is sent as "0" so the key
					// still has four fields.
					String StkPrice = form.gettxtStrikePrice().getText().trim().length() > 0 ? form.gettxtStrikePrice().getText().trim() : "0";
					symbol = new StringBuilder(String.valueOf(_symbol)).append("~").append(form.getchcInstrument().getSelectedItem().charAt(0)).append(":")
								.append(form.getchcExpiry().getSelectedItem()).append(":")
								.append(form.getchcOptionType().getSelectedItem()).append(":")
								.append(StkPrice).toString(); 
				}
			}
			resetFlag = true;
			if(!tradingCalls.getMarketLotMap().containsKey(symbol.toUpperCase())) {
				DataURL dataURL = new DataURL(new StringBuilder(String.valueOf(tradingCalls.receiveParams.getMarketLotURL.trim())).append("?")
							.append("Security=")
							.append(URLEncoder.encode(symbol,"UTF-8"))
							.append("&Exchange=")
							.append(URLEncoder.encode(exchange,"UTF-8"))
							.toString(),null);
				if(!dataURL.executeURL()){
					return;
				}else{
					dataString = dataURL.GetValues();
					
					if(dataString != null){
						StringTokenizer st = new StringTokenizer(dataString.trim(),"^");
						if(st.countTokens() >0){
							st.nextToken();
							if(st.hasMoreTokens()){
								marketLot = st.nextToken();
								tradingCalls.getMarketLotMap().put(symbol.toUpperCase(),marketLot);
							}
						}
					}
				}
			}else{
				marketLot = ((String)tradingCalls.getMarketLotMap().get(symbol.toUpperCase())).toString();
				resetFlag = true;
			}
		}
		// Only reached for commodity and derivative exchanges. A quantity that is already a whole
		// multiple of the lot is kept as typed, e.g. 150 with a lot of 50 stays 150; anything
		// else, a blank field or a non-numeric entry is replaced by one lot.
		if(resetFlag){
			if(form.gettxtQty().getText().trim().length() > 0) {
				try{
					int marketLotVal = -1;
					int txtFldQty = Integer.parseInt(form.gettxtQty().getText().trim());
					if(marketLot != null && marketLot.trim().length() > 0)
						marketLotVal = Integer.parseInt(marketLot);

					if(txtFldQty != -1 && marketLotVal != -1){
						// A lot of 0 makes this modulo throw ArithmeticException, which the inner
						// catch turns into a reset to the lot value.
						if(txtFldQty % marketLotVal == 0) return;
					}
				}catch(Exception e){}
			}
			// If marketLot is still empty here (the lookup failed or the exchange/instrument pair
			// set nothing), parseInt throws and the outer catch leaves marketLotQuantity unchanged
			// after the text field has already been blanked.
			form.gettxtQty().setText(marketLot);
			form.marketLotQuantity = Integer.parseInt(marketLot);
		}
		}catch (Exception e) {
		}
	}

	public void getTickSize() {
		String exchg = form.getchcExchange().getSelectedItem();
		String tickSize = "1.0";
		String symbol = form.gettxtSymbol().getText().trim();
		if(symbol == null || symbol.trim().length() <= 0) return;
		// Non-index FONSE symbols are looked up with an "EQ" suffix; index contracts keep their
		// bare name.
		if(exchg.equalsIgnoreCase("FONSE") && !tradingCalls.receiveParams.isIndexContract(symbol)){
			symbol = new StringBuilder(String.valueOf(symbol)).append("EQ").toString();
		}

		Scrip scripDetail = tradingCalls.getSymbolDetail(exchg, symbol);
		if(scripDetail != null) {
			tickSize = scripDetail.getTickSize();
		}else if(exchg != null && symbol != null) {
			tickSize = tradingCalls.getTickSize(exchg.trim().toUpperCase(), symbol.toUpperCase());
		}
		// The tick size stays at its previous form value when neither the scrip detail nor the
		// fallback lookup yields one; the "1.0" default is only used for the blank check, not
		// assigned.
		if(tickSize != null && !tickSize.trim().equalsIgnoreCase("")) {
			form.tickSize = Double.parseDouble(tickSize);
		}
	}

	private void scripSearch() {

		if(!tradingCalls.receiveParams.isTerminal) return;
		String strExchangeName = form.getchcExchange().getSelectedItem();

		// An open picker is reused and brought to front rather than creating a second window.
		if(gT != null && gT.isShowing()) {
			gT.setGetTickerInterface(this,1);
			gT.toFront();
		}else{

			// isMultipleStrike is held false while the security picker is built and set true again
			// once it is shown.
			tradingCalls.app.isMultipleStrike = false;
			
			
			if(tradingCalls.receiveParams.isSecurityEnabled) {
				gT = new AdvancedSelectSecurity(tradingCalls.app.windowManager.menuFrame,tradingCalls.receiveParams.selectRowURL,
						strExchangeName,tradingCalls.showStatus,0,0,400,300,false,tradingCalls.app,tradingCalls.receiveParams.newDerivativeFeed,tradingCalls.receiveParams.maxExpiryMonths,true);
			}else{
				gT = new SelectSecurityFromServer(tradingCalls.app.windowManager.menuFrame,tradingCalls.receiveParams.selectRowURL,
					strExchangeName,tradingCalls.showStatus,0,0,400,300,false,tradingCalls.app,tradingCalls.receiveParams.newDerivativeFeed,tradingCalls.receiveParams.maxExpiryMonths);
			}
			gT.setStrikePriceURL(tradingCalls.receiveParams.strikePriceURL);
			gT.setModal(false);
			gT.selectExchange(strExchangeName,false);
			gT.setGetTickerInterface(this,1);

			gT.setVisible(true);
			gT.toFront();
			tradingCalls.app.isMultipleStrike = true;

		}
	}
	public void insertNewTicker(int rowNo,String exchange,String ticker) {
		String strExchangeName = form.getchcExchange().getSelectedItem();
		String buySell = form.getchcBuySell().getSelectedItem();
		setValues(strExchangeName,buySell,ticker,"","");
	}
	public void cancelOperation() {}
	public void setQtyRestriction(int qty) {
		qtyRestriction = qty;
	} 
}
