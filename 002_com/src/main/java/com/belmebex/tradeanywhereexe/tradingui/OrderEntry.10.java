package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.ExchangeAttributes;
import com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereOrder;
import com.belmebex.ui.grid.GetTickerInterface;
import com.belmebex.util.StringParser;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.TextListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class OrderEntry implements OrderInterface, KeyListener,
		TextListener, ItemListener, GetTickerInterface {

	private OrderForm form = null;
	private boolean submitFlag = false;
	private TradeAnywhereTradingCalls tradingCalls = null;
	private HashMap<String, String> tradAccountMap = null;
	public String title;
	private String tmpExchangeName = null;
	private String exchange = null;
	private String tmpLimitMarket = null;

	private String tmpDelType = null;
	private boolean checkModifyCancel = false;
	private boolean isTradeModify = false;
	private boolean isMargin = false;

	String price = null;

	// Values on form.
	String clientQty = "";
	String clientPrice = "";
	String clientScrip = "";
	String instrumentType = "";
	String strikePrice = "";
	String expiryDate = "";
	String optType = "";

	private double slPrice = 0;
	private double pmPrice = 0;

	private final String[] equityExchange = { "NSE", "BSE" };

	private boolean isOBLOrder = false;
	private String tradingAccounts = null;

	public void changeTradingAccount() {
		String buySellType = form.getchcBuySell().getSelectedItem();
		String clientCode = form.getchcClientCode().getSelectedItem().trim();
		String tradAcc = form.getchcTradAcc().getSelectedItem();
		String exch = form.getchcExchange().getSelectedItem();

		String value = null;

		if (clientCode == null || clientCode.equalsIgnoreCase("")) {
			return;
		}

		if (tradAcc == null || tradAcc.equalsIgnoreCase("")) {
			return;
		}

		if (buySellType == null) {
			return;
		}

		String searchKey = clientCode + "." + tradAcc;
		if (tradingCalls.app.receiveParams.isActiveClientCode
				&& !tradingCalls.activeClientCode.trim().equalsIgnoreCase(
						clientCode) && checkModifyCancel) {
			value = tmpDelType;
		} else {
			value = tradAccountMap.get(searchKey.toUpperCase()) != null ? tradAccountMap
					.get(searchKey.toUpperCase()).toString() : null;
		}

		form.getchcDelivery().removeAll();

		if (value != null && !value.equalsIgnoreCase("")) {
			if (buySellType.equalsIgnoreCase("S")) {
				if (value.equalsIgnoreCase("MAR")) {

					if (isTradeModify) {
						form.getchcDelivery().addItem("DP FREE STOCK");
						form.getchcDelivery().addItem("BENEFICIARY");
						form.getchcDelivery().addItem("DP MARGIN");
						if (tradingCalls.mtfTradAcc != null) {
							form.getchcDelivery().addItem("MTF");
						}

						isMargin = true;
					} else {
						if (!isTradeModify) {
							form.getchcDelivery().addItem("MARGIN");
						} else {
							form.getchcDelivery().addItem("DP FREE STOCK");
							form.getchcDelivery().addItem("BENEFICIARY");
							form.getchcDelivery().addItem("DP MARGIN");
						}
						isMargin = false;
					}
				} else if (value.equalsIgnoreCase("MPT")) {
					form.getchcDelivery().addItem("MARGIN");
				} else if (value.equalsIgnoreCase("MTF")) {
					form.getchcDelivery().addItem("MTF");
					form.getchcDelivery().select("MTF");
					isMargin = false;
				} else {
					form.getchcDelivery().addItem("DP FREE STOCK");
					form.getchcDelivery().addItem("BENEFICIARY");
					form.getchcDelivery().addItem("DP MARGIN");
					isMargin = false;
				}
			} else {
				if (value.equalsIgnoreCase("MAR")) {
					form.getchcDelivery().addItem("MARGIN");
					isMargin = false;
				} else if (value.equalsIgnoreCase("MPT")) {
					form.getchcDelivery().addItem("MARGIN");
				} else if (value.equalsIgnoreCase("MTF")) {
					form.getchcDelivery().addItem("MTF");
					isMargin = false;
				} else {
					form.getchcDelivery().addItem("DELIVERY");
					isMargin = false;
				}
			}
		} else {
			if (buySellType.equalsIgnoreCase("S")) {
				form.getchcDelivery().addItem("MARGIN");
				form.getchcDelivery().addItem("DP FREE STOCK");
				form.getchcDelivery().addItem("BENEFICIARY");
				form.getchcDelivery().addItem("DP MARGIN");
				if (tradingCalls.mtfTradAcc != null) {
					form.getchcDelivery().addItem("MTF");
				}
				isMargin = false;
			} else {
				form.getchcDelivery().addItem("MARGIN");
				form.getchcDelivery().addItem("DELIVERY");
				form.getchcDelivery().addItem("MARGIN");
				form.getchcDelivery().addItem("DP FREE STOCK");
				form.getchcDelivery().addItem("BENEFICIARY");
				form.getchcDelivery().addItem("DP MARGIN");
				if (tradingCalls.mtfTradAcc != null) {
					form.getchcDelivery().addItem("MTF");
				}
				isMargin = false;
			}
		}


		if (tradingCalls.isMarginPlus) {
			isMarginPlus(tradAcc, exch, true);
		} else {
			isMarginPlus(tradAcc, exch, false);
		}
	}

	public boolean isMarginPlus(String tradAcc, String exch, boolean rebound) {
		String tradAcckey = null;

		if (tradingCalls.isMultipleClientCode) {
			tradAcckey = tradingCalls.multipleClientDetails.multiClientTradAccNameTypeMap
					.get(tradAcc.trim().toUpperCase()).toString();
		} else {
			tradAcckey = tradingCalls.tradAccNameTypeMap.get(
					tradAcc.trim().toUpperCase()).toString();
		}

		if (tradAcckey != null && tradAcckey.equalsIgnoreCase("MPT") && !checkModifyCancel) {
			tradingCalls.isMarginPlus = true;
			form.setMarginControls();
			form.gettxtStopLossPrice().setEnabled(false);
			form.gettxtStopLossPrice().setText("0.00");
			form.repaint();
		} else {
			tradingCalls.isMarginPlus = false;
			form.resetMarginControls();
			if (rebound) {
				form.reboundMarginControls();
			}
			form.repaint();
		}

		return tradingCalls.isMarginPlus;

	}

	public void changeProClient() {
		String tmp = form.getchcAccRefCode().getSelectedItem();

		if (tmp != null) {
			if (tmp.equalsIgnoreCase("PRO")) {
				form.getchcClientCode().add(tradingCalls.ClientCode);
				form.getchcClientCode().setEnabled(false);
			} else {
				form.getchcClientCode().add("");
				form.getchcClientCode().setEnabled(true);
			}
		}
	}


	public void changeClientCode() {
		tmpExchangeName = form.getchcExchange().getSelectedItem();

		clientPrice = form.gettxtPrice().getText();
		instrumentType = form.getchcInstrument().getSelectedItem();
		strikePrice = form.gettxtStrikePrice().getText();
		expiryDate = form.getchcExpiry().getSelectedItem();
		optType = form.getchcOptionType().getSelectedItem();

		form.getchcExchange().removeAll();
		StringTokenizer st = new StringTokenizer(
				tradingCalls.multipleClientDetails.exchgMap.get(form
						.getchcClientCode().getSelectedItem().trim()), "^");

		while (st.hasMoreTokens()) {
			form.getchcExchange().addItem(st.nextToken().toUpperCase());
		}
		form.getchcExchange().select(tmpExchangeName);
	}

	public void changeOrderType() {

		String tmp = form.getchcLimitMarket().getSelectedItem();

		form.getchcClientCode().getSelectedItem();
		if (tmp == null || tmp.length() == 0) {
			return;
		}

		form.gettxtValidity().setText("");
		String exchange = form.getchcExchange().getSelectedItem();
		ExchangeAttributes eA = null;

		if (tradingCalls.isMultipleClientCode) {
			eA = (ExchangeAttributes) tradingCalls.multipleClientDetails.exchangePropertiesListForMultiClient
					.get(exchange.trim().toUpperCase());
		} else {
			eA = (ExchangeAttributes) tradingCalls.exchangePropertiesList
					.get(exchange.trim().toUpperCase());
		}
		if (eA == null) {
			return;
		}

		form.getchcOrderTerms().removeAll();
		StringTokenizer st = new StringTokenizer(eA.getExchangeTermsList(), "^");
		// Keep the last non-market price so it can be restored
		String strPrice = form.gettxtPrice().getText().trim();
		if (!strPrice.trim().equalsIgnoreCase("MARKET")) {
			price = strPrice;
		}
		
		while (st.hasMoreTokens()) {
			form.getchcOrderTerms().addItem(st.nextToken().toUpperCase());
		}
		
		if (tmp.equalsIgnoreCase("LIMIT") || tmp.equalsIgnoreCase("LO")
				|| tmp.equalsIgnoreCase("RL")) {

			form.gettxtTriggerPrice().setText("");
			form.gettxtTriggerPrice().setEnabled(false);
			form.gettxtPrice().setText(price);
			form.gettxtPrice().setEnabled(true);

		} else if (tmp.equalsIgnoreCase("MARKET") || tmp.equalsIgnoreCase("MO")) {
			form.gettxtTriggerPrice().setText("");
			form.gettxtTriggerPrice().setEnabled(false);
			form.gettxtPrice().setText("Market");
			form.gettxtPrice().setEnabled(false);

		} else if (tmp.equalsIgnoreCase("STOPLOSS") || tmp.equalsIgnoreCase("SL")) {

			form.gettxtTriggerPrice().setText("");
			form.gettxtTriggerPrice().setEnabled(true);
			form.gettxtPrice().setText(price);
			form.gettxtPrice().setEnabled(true);
			try {
			form.getchcOrderTerms().remove("IOC");
			} catch (Exception e ) {
				// IOC may not be in the list
			}
		}
		

	}

	
	
	private boolean checkForPrice(String exchange, String instrumentType,
			String price, String fieldName) {

		boolean isMatched = false;
		if (exchange == null || exchange.trim().equalsIgnoreCase("")
				|| price == null || price.trim().equalsIgnoreCase("")) {
			return isMatched;
		}

		exchange = exchange.trim().toUpperCase();
		if (instrumentType != null && instrumentType.equalsIgnoreCase("SPREAD")) {
			if (price.trim().toUpperCase().startsWith("-")) {
				price = price.substring(price.trim().indexOf("-") + 1, price
						.trim().length());
			}
		} else {
			price = price.trim().toUpperCase();
		}
		String exchangeExpression = tradingCalls.receiveParams
				.getOrderExpression(exchange);

		Pattern.compile(exchangeExpression);
		isMatched = Pattern.matches(exchangeExpression, price);
		
		if (!isMatched) {
			if (exchange.equalsIgnoreCase("BSE")
					|| exchange.equalsIgnoreCase("NSE")
					|| exchange.equalsIgnoreCase("FOBSE")
					|| exchange.equalsIgnoreCase("FONSE")) {
				showMessageOnOrderForm("Only 8 digits are allowed before decimal and 2 digits are allowed after decimal for "+ fieldName + ".", false, null);
				
			} else if (exchange.equalsIgnoreCase("CDNSE") || exchange.equalsIgnoreCase("CDBSE") || exchange.equalsIgnoreCase("MCXSX")) {
				showMessageOnOrderForm("Only 6 digits are allowed before decimal and 4 digits are allowed after decimal for " + fieldName + ".", false, null);
				
			} else if (exchange.equalsIgnoreCase("MCX")
					|| exchange.equalsIgnoreCase("NCDEX")
					|| exchange.equalsIgnoreCase("NMCE")
					|| exchange.equalsIgnoreCase("ACE")) {
				showMessageOnOrderForm("Only 6 digits are allowed before decimal and 2 digits are allowed after decimal for "+ fieldName + ".", false, null);
			}
		}
		return isMatched;
	}
	
	public void fillTradAccForAssetReport(String clientCode) {
		
		String tradAcc = form.getchcTradAcc().getSelectedItem();

		int index = 0;

		if (clientCode == null || clientCode.equalsIgnoreCase("")) {
			return;
		}
		if (tradAcc == null || tradAcc.equalsIgnoreCase("")) {
			return;
		}

		form.getchcTradAcc().removeAll();

		if (tradAccountMap != null) {
			for (Iterator itr = tradAccountMap.keySet().iterator(); itr
					.hasNext();) {

					String key = (String) itr.next();

					index = key.indexOf(".");
					
					String tmpClientCode = key.substring(0, index);

					if (!tmpClientCode.equalsIgnoreCase(clientCode)) {
						continue;
					}
					String tradAccount = key.substring(index + 1);
					String value = tradAccountMap.get(key.toUpperCase());

					if (!tradAccountMap.containsValue("DEL")) {
						showMessageOnOrderForm("Client doesn't have any Delivery Trading accounts.", false, null);
						return;
					}
					else if (clientCode.trim().toUpperCase().equalsIgnoreCase(
							tmpClientCode)
							&& (value != null && value.startsWith("DEL"))) {
						form.getchcTradAcc().addItem(
								tradAccount.toUpperCase());
					}

			}
		}	
	}

	private boolean doScripValidation(String scrip) {

		final String pattern = "(\\w{1})[^,']+";

		return Pattern.matches(pattern, scrip);
	}
	
	private void gatherExtraValues() {
		// read stop loss & profit making prices from the form
		if(form.gettxtStopLossPrice() != null && form.gettxtStopLossPrice().getText() != null && form.gettxtStopLossPrice().getText().length() > 0) {
			slPrice= Double.parseDouble(form.gettxtStopLossPrice().getText().trim());
		} else {
			slPrice=0;
		}

		if(form.gettxtProfitMakingPrice() != null && form.gettxtProfitMakingPrice().getText() != null && form.gettxtProfitMakingPrice().getText().length() > 0) {
			pmPrice = Double.parseDouble(form.gettxtProfitMakingPrice().getText().trim());
		} else {
			pmPrice=0;
		}
	}
	
	
	private String[] makeFreshOrderPacket(TradeAnywhereOrder order) {
		
		String []pendingOrder = (String[])null;
		String ExchangeScripType = "EQ";
		String TranID = order.getTranID();
		
		if (order.getErrorCode() == 0) {

			String status = "INPROCESS";

			if (order.AMOBulkIndicator.trim().equalsIgnoreCase("AMO")) {

				status = "AMO";

			} else {

				status = "INPROCESS";

			}
			
		
			if (order.getExchange().trim().equalsIgnoreCase("MCX")
					|| order.getExchange().trim().equalsIgnoreCase("NCDEX")
					|| order.getExchange().trim().equalsIgnoreCase("ACE")) {

				ExchangeScripType = "FUTCOM";

			} else if (order.getExchange().trim()
					.equalsIgnoreCase("FONSE")
					|| order.getExchange().trim()
							.equalsIgnoreCase("CDNSE")
					|| order.getExchange().trim()
							.equalsIgnoreCase("MCXSX")) {

				String scripName = order.getScrip().toUpperCase();
				int index = 0;
				if (scripName.contains("~F")) {
					ExchangeScripType = "FUTURE";

				} else if (scripName.contains("~S")) {
					ExchangeScripType = "SPREAD";

				} else {
					ExchangeScripType = "OPTION";
				}
			}

			if (tradingCalls.pendingOrdersReport != null) {

				pendingOrder = new String[] {
						ExchangeScripType, // 1
						TranID, // 2
						"-NA-", // 3
						order.getClientCode(), // 4
						order.getOrderPlacedBy(), // 5
						TranID, // 6
						order.getExchange(),// 7
						"-NA-", // 8
						order.getScrip(),// 9
						order.getBuySellIndicator(), // 10
						order.getQuantity() + "", // 11
						(order.getMarket().trim().equals("1") ? "MARKET"
								: order.getPrice() + ""), // 12
						order.getDisclosedQuantity() + "", // 13
						"0", // 14
						(!order.getExchange().trim().equalsIgnoreCase("MCX") &&
							!order.getExchange().trim().equalsIgnoreCase("ACE") ? order
									.getMarketSegment().trim() : "RL"), // 15
						order.getOrderTerms(), // 16
						order.getTermValidity(),// 17
						"-NA-", // 18
						"-NA-", // 19
						order.getMinQuantity() + "", // 20
						order.getCurrency(), // 21
						"", "", status, // 24
						"-NA-", "-NA-", "-NA-", "-NA-", "False", "False", // 30
						order.getTradingAccount(), // 31
						order.getQuantity() + "",// 32
						order.getMarket(), // 33
						order.getDeliveryTerms(), // 34
						order.getOrderTerms(), // 35
						order.getAccRefCode(), // 36
						"0", // 37
						order.getMessage(), // 38
						"", "", order.orderType, // 41
						"", "", // 43
						(!getDelivery().equalsIgnoreCase("BEN") && !getDelivery().equalsIgnoreCase("DPH") && !getDelivery().equalsIgnoreCase("DPF")) ? getDelivery() : "DEL", // 44
						"", order.getQuantity() + "", "CM", ".00"}; // 48

			}
		} 
		
		return pendingOrder;
	}


	public void itemStateChanged(ItemEvent e) {

		submitFlag = false;
		form.getbtnSubmit().setLabel(title);
		form.getlblStatus().setText("Press Enter to Submit ...");
	}


	public void setDefaultValues() {

		if (clientScrip != null && clientScrip.trim().length() > 0) {
			form.gettxtSymbol().setText(clientScrip.trim());

		}
		if (clientPrice != null && clientPrice.trim().length() > 0) {
			form.gettxtPrice().setText(clientPrice);
		}

		if (instrumentType != null && instrumentType.trim().length() > 0) {
				form.getchcInstrument().select(instrumentType);
		}

		if (strikePrice != null && strikePrice.trim().length() > 0) {
				form.gettxtStrikePrice().setText(strikePrice);
		}

		form.getchcLimitMarket().select(tmpLimitMarket);
		changeOrderType();

		// reload expiry dates and market lot for the current symbol
		retainExpiryDate();

		if (clientQty != null && clientQty.trim().length() > 0) {
				form.gettxtQty().setText(clientQty);
		}

		if (expiryDate != null && expiryDate.trim().length() > 0) {
				form.getchcExpiry().select(expiryDate);
		}

		if (optType != null && optType.trim().length() > 0) {
				form.getchcOptionType().select(optType);
		}
	}
	
	
	public void setOBLFlag(boolean isOBL) {
		this.isOBLOrder = isOBL;
	}


	public boolean checkValidTradingAccount(String exchange, boolean clearFlag) {
		// setting the right set of exchanges into the exchange combo

		form.getchcExchange().removeAll();
		while (equityExchange.length > 0
				&& form.getchcExchange().getItemCount() < equityExchange.length) {
			form.getchcExchange().add(
					equityExchange[form.getchcExchange().getItemCount()]);
		}
		// now select the original exchange
		form.getchcExchange().select(exchange);

		tradingAccounts = tradingCalls.getTradingAccountList(form
				.getchcClientCode().getSelectedItem().trim(), exchange);
		
		StringParser s = new StringParser();
		String[] accounts = s.parseString(tradingAccounts, "^");

		for (int i = 0; i < accounts.length; i++) {
			String tradAcc = accounts[i].trim().substring(0,
					accounts[i].trim().indexOf(","));
			if (tradAcc.trim().equalsIgnoreCase(
					form.getchcTradAcc().getSelectedItem().trim())) {
				showMessageOnOrderForm("", false, null);

				tradingCalls.showMessage("");
				return true;
			}

		}

		showMessageOnOrderForm(
				"Client does not have trading permission on " + exchange
						+ " and " + form.getchcTradAcc().getSelectedItem()
						+ " combination.", false, null);

		tradingCalls.showMessage(form.getchcClientCode().getSelectedItem()
				+ " does not have trading permission on " + exchange + " and "
				+ form.getchcTradAcc().getSelectedItem() + " combination.");
		if (clearFlag) {
			clearAllInputs();
		} else {
			if (!tmpExchangeName.trim().equalsIgnoreCase(exchange)) {
				form.getchcExchange().select(tmpExchangeName.trim());
			}
		}
		return false;

	}

	public void setLastSelecttedExchg(String exchange) {
		tmpExchangeName = exchange;
	}

	private void setExpiryMap(Map<String, String> expiryMap) {
		this.expiryMap = expiryMap;
	}

	private Map<String, String> expiryMap = null;

	// refreshes expiry dates and market lot for the symbol on the form
	public void retainExpiryDate() {
		if (!tradingCalls.isSquareOffOrder) {
			String symbol = form.gettxtSymbol().getText().trim();
			String exch = form.getchcExchange().getSelectedItem().trim();
			String instrumenttype = form.getchcInstrument().getSelectedItem();

			if (symbol != null && symbol.length() > 0) {

				fillLongTermExpiry(exch, instrumenttype, symbol);
				loadMarketLot(exch, symbol);
			} else {
				form.gettxtQty().requestFocus();
			}
		}
	}

}
