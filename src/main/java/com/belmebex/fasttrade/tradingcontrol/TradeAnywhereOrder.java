/*
 * Holds one trading order and converts it between text formats. makeObjectFromString fills the
 * fields from "$"-separated Name=Value pairs. setValues reads a "#"-separated reply into the
 * transaction id, error code and message. getString and getOrderString then turn the result into a
 * "^"-separated reply frame and a readable activity line, and getParamString renders a subset of
 * fields as an "&"-joined query string. The action inherited from Order must be set before
 * setValues, getOrderString or getString, because each calls a method on getAction().
 * getOrderString and getString also need a non-null orderType, since they trim it.
 */
package com.belmebex.fasttrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.tradingapi.Order;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Extends the trading API Order, which owns the action, transaction id, error code and message
 * used throughout. The fields added here hold the order's parameters, and most of them are filled
 * only by makeObjectFromString or by their setters.
 */
public class TradeAnywhereOrder extends
		com.belmebex.tradeanywhere.tradingapi.Order {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as a field, but getParamString replaces it with a fresh buffer on every call.
	 */
	private StringBuffer paramString;

	private int source, quantity, minQuantity, matchedInd, disclosedQuantity,
			origRemainingQty;
	private double price, triggerPrice, stoplossPrice, profitmakingPrice,
			limitprice;
	private String sessionNo, buySellIndicator, singleFillIndicator, market,
			clientCode, tradingAccount, password, exchange, scrip, orderTerms,
			buySellType, deliveryTerms, termValidity, marketSegment, currency,
			orderPlacedBy, remarks, auctionNo, counterPartyBrokerID,
			accRefCode, tradePrice, isinNo, segmentAccount, dpID,
			pledgeReleaseType;
	public String productType, orderType, spreadScrip;
	public int exerciseType;
	public String deliveryFlag;
	public int AONFlag;
	public String AMOBulkIndicator, exchangeOrderID, title;
	public String Warehouse = "";
	public int Demat = 0;
	public boolean isMargin = false;
	public String exchangeTradeId = "";
	/**
	 * Holds -1 until makeObjectFromString reads TRADEMODIFYTYPE, which that parse requires on the
	 * non-pledge path.
	 */
	public int tradeModifyType= -1; 
	public static final int CLIENTMODIFICATION=1;
	public static final int PRODUCTMODIFICATION=2;
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(com.belmebex.fasttrade.tradingcontrol.TradeAnywhereExecution.class);
	/**
	 * First field of every frame that getString builds, on both the success and the error path.
	 */
	private String ID_ORDER = "1010";
	public String oldModifiedProduct;
	public int isSquareOff = 0;
	public int protectionPercent = 0;
	/**
	 * The second and third transaction ids, messages and error codes are reached only through
	 * their setters; neither parse path in this class fills them.
	 */
	private String tranIDSL = null;
	private String tranIDTP = null;
	private String message2 = null;
	private String message3 = null;
	private int errorCode2 = 0;
	private int errorCode3 = 0;
	/**
	 * getString treats "0", null and blank alike and adds no sequence suffix for them.
	 * makeObjectFromString replaces the value with OREORDERSEQUENCE, which leaves null when that
	 * key is absent.
	 */
	private String sequenceNumber="0";
	

	public TradeAnywhereOrder() {
		productType = "";
	}

	/**
	 * The reply is split on "#". For any action except DELETE and Confirm, the first token is the
	 * transaction id; for those two it is the error code. For example, with ADDORDER the reply
	 * "123#0#OK" gives id 123, code 0 and message OK, while with DELETE the reply "0#Done" gives
	 * code 0 and message Done. Too few tokens throw NoSuchElementException, and a non-numeric code
	 * throws NumberFormatException. The message ends at the next "#".
	 */
	public Response setValues(String valuesList) {
		StringTokenizer st = new StringTokenizer(valuesList, "#");
		// getAction() must be non-null here, or this line throws before any token is read.
		if (!this.getAction().equalsIgnoreCase("DELETE")
				&& !this.getAction().equalsIgnoreCase("Confirm"))
			this.setTranID(st.nextToken());

		this.setErrorCode(Integer.parseInt(st.nextToken()));
		this.setMessage(st.nextToken());

		return new com.belmebex.tradeanywhere.tradingapi.Response(
				this.getErrorCode(), this.getMessage(), this);
	}

	/**
	 * Builds a query string from the fields of this order.
	 */
	public String getParamString() {
		// The buffer is rebuilt on each call, so repeated calls do not accumulate output.
		paramString = new StringBuffer("");
		// Values are appended exactly as held, without encoding, and a null String field is
		// written as the text null. Prices print as doubles, for example 0.0.
		paramString.append("source=" + source);
		paramString.append("&quantity=" + quantity);
		paramString.append("&minQuantity=" + minQuantity);
		paramString.append("&matchedInd=" + matchedInd);
		paramString.append("&disclosedQuantity=" + disclosedQuantity);
		paramString.append("&origRemainingQty=" + origRemainingQty);
		paramString.append("&price=" + price);
		paramString.append("&triggerPrice=" + triggerPrice);
		paramString.append("&sessionNo=" + sessionNo);
		paramString.append("&buySellIndicator=" + buySellIndicator);
		paramString.append("&singleFillIndicator=" + singleFillIndicator);
		paramString.append("&market=" + market);
		paramString.append("&clientCode=" + clientCode);
		paramString.append("&tradingAccount=" + tradingAccount);
		paramString.append("&password=" + password);
		paramString.append("&exchange=" + exchange);
		paramString.append("&scrip=" + scrip);
		paramString.append("&orderTerms=" + orderTerms);
		paramString.append("&buySellType=" + buySellType);
		paramString.append("&deliveryTerms=" + deliveryTerms);
		paramString.append("&termValidity=" + termValidity);
		paramString.append("&marketSegment=" + marketSegment);
		paramString.append("&productType=" + productType);
		paramString.append("&currency=" + currency);
		paramString.append("&orderPlacedBy=" + orderPlacedBy);
		// The action comes from the superclass and is always the last pair.
		paramString.append("&action=" + getAction());
		return paramString.toString();
	}

	/**
	 * Returns a readable description of the placed, modified or cancelled
	 * order, or an empty string for any other action.
	 */
	public String getOrderString() {
		// The action is trimmed and compared ignoring case, so " addorder " still matches.
		if (this.getAction().trim().equalsIgnoreCase("ADDORDER")) {
			if (orderType.trim().equalsIgnoreCase("DPPLEDGE")) {
				// A pledge release type of "H" gives "Pledge" and any other value gives "Release".
				// A null type throws here.
				return new String((getPledgeReleaseType().trim()
						.equalsIgnoreCase("H") ? "Pledge" : "Release")
								+ " Order placed successfully for "
								+ clientCode
								+ (clientCode.equalsIgnoreCase(orderPlacedBy) ? ""
										: " by " + orderPlacedBy)
								+ " on " + new Date().toLocaleString());
			}
			// A zero price prints as "Market". For example, exchange EX, scrip S, buy/sell type
			// BUY, quantity 10 and price 0 give "Placed order for EX.S to BUY 10 qty @ Market for
			// C1 on ...". The " by ..." part is left out when clientCode equals orderPlacedBy
			// ignoring case.
			return new String("Placed order for " + exchange + "."
					+ scrip + " to " + this.buySellType + " " + quantity
					+ " qty @ " +(price != 0? price : "Market") + " for " + clientCode
					+ (clientCode.equalsIgnoreCase(orderPlacedBy) ? "" : " by "
							+ orderPlacedBy)
					+ " on " + new Date().toLocaleString());

		} else if (this.getAction().trim().equalsIgnoreCase("CONFIRM")) {
			// CONFIRM is treated as a modification, and the line names the order by its inherited
			// transaction id.
			return new String("Modified order " + getTranID() + " for "
					+ exchange + "." + scrip + " to " + quantity
					+ " qty @ " + (price != 0? price : "Market") + " for "
					+ clientCode
					+ ( clientCode.equalsIgnoreCase(orderPlacedBy)? "" : " by " + orderPlacedBy) + " on "
					+ new Date().toLocaleString());
		} else if (this.getAction().trim().equalsIgnoreCase("DELETE")) {
			return new String("Cancelled order " + getTranID() + " on "
					+ exchange + " for " + clientCode
					+ (clientCode.equalsIgnoreCase(orderPlacedBy) ? "" : " by "
							+ orderPlacedBy) + " on "
					+ new Date().toLocaleString());
		}

		// Any other action, including MODIFYTRADE and READJUSTMENT, yields an empty line.
		return "";
	}

	/**
	 * Builds the response string for the given order. On success it carries
	 * the result data of the request, on error the transaction id and the
	 * error message.
	 */
	public String getString(TradeAnywhereOrder tradeOrder) {

		// Stays empty for a successful action not matched below, so the length field is then 0.
		String data = "";
		StringBuffer finalData = new StringBuffer();

		// Only error code 0 counts as success; any other code takes the error frame below.
		if (tradeOrder.getErrorCode() == 0) {
			if (tradeOrder.getAction().equalsIgnoreCase("ADDORDER")) {
				if (tradeOrder.orderType.trim().equalsIgnoreCase("DPPLEDGE")) {
					data = tradeOrder.orderType + "^" + "Message="
							+ tradeOrder.getMessage();
				} else {
					data = "OREOrderID=" + tradeOrder.getTranID() + "@"
							+ tradeOrder.getLimitPrice();
				}
			} else if (tradeOrder.getAction().equalsIgnoreCase("CONFIRM")||tradeOrder.getAction().equalsIgnoreCase("DELETE")||tradeOrder.getAction().equalsIgnoreCase("MODIFYTRADE")) {
				data = "Message=" + tradeOrder.getMessage();
			}
			else if (tradeOrder.getAction().equalsIgnoreCase("READJUSTMENT")) {
				
					data = "Message=" + tradeOrder.getMessage();
				}
			// The success frame is ID[-seq]^code^length^data. For example, sequence 7 and message
			// OK give data "Message=OK" of length 10, and the frame "1010-7^0^10^Message=OK".
			finalData.append(ID_ORDER);
			// The sequence is checked after trimming, but the untrimmed value is what gets
			// appended.
			if(tradeOrder.getSequenceNumber()!=null && tradeOrder.getSequenceNumber().trim().length()>0 && !tradeOrder.getSequenceNumber().trim().equalsIgnoreCase("0")){
				
				finalData.append("-"+tradeOrder.getSequenceNumber());
			}
			finalData.append("^" + tradeOrder.getErrorCode() + "^");
			finalData.append(data.length() + "^");
			finalData.append(data);
		} else {
			// A null or blank transaction id is sent as "-1". For example, code 5 with message
			// Rejected gives "1010^5^-1^Rejected", a frame that carries no length field.
			String tranID = tradeOrder.getTranID();
			if (tranID == null || tranID.trim().equalsIgnoreCase(""))
				tranID = "-1";

			finalData.append(ID_ORDER);
			if(tradeOrder.getSequenceNumber()!=null && tradeOrder.getSequenceNumber().trim().length()>0&& !tradeOrder.getSequenceNumber().trim().equalsIgnoreCase("0")){
				
				finalData.append("-"+tradeOrder.getSequenceNumber());
			}
			finalData.append("^" + tradeOrder.getErrorCode() + "^");
			// Pledge orders send their order type in the slot where other orders send the
			// transaction id.
			if (tradeOrder.orderType.trim().equalsIgnoreCase("DPPLEDGE")) {
				finalData.append(tradeOrder.orderType + "^");
			} else {
				finalData.append(tranID + "^");
			}
			// The message may contain ^ as well, so it must be appended last.
			finalData.append(tradeOrder.getMessage());
		}

		return finalData.toString();
	}

	// data contains Name=Value pairs separated by $

	public Object makeObjectFromString(String data) {

		// Keys are uppercased, so names match regardless of case. If a name repeats, its last
		// value wins.
		HashMap<String, String> variableMap = new HashMap<String, String>();

		// StringTokenizer skips empty pieces, so "$$" or a trailing "$" adds no pair.
		StringTokenizer st = new StringTokenizer(data, "$");

		try {          
			while (st.hasMoreTokens()) {
				
				// A pair without "=" throws on the second nextToken and the whole parse returns
				// null. A value keeps any "=" it holds.
				String nameValue = st.nextToken(); // Name=Value currently
				StringTokenizer token = new StringTokenizer(nameValue, "=");
				String name = token.nextToken().toUpperCase();
				// nextToken("") switches to no delimiters and returns the rest of the pair,
				// including its leading "=". substring(1) drops that "=". For "price=5" this gives
				// "5", and "a=" gives an empty value.
				String value = token.nextToken("").substring(1);
				variableMap.put(name, value);
			}
			// parseInt on a missing key throws NumberFormatException, so SOURCE and QUANTITY are
			// required. Fields assigned before a failure keep their new values even though null is
			// returned.
			source = Integer.parseInt(variableMap.get("SOURCE")); 
			sessionNo = variableMap.get("SESSIONNO");
			scrip = variableMap.get("SCRIP");
			quantity = Integer.parseInt(variableMap.get("QUANTITY"));
			clientCode = variableMap.get("CLIENTCODE");
			orderPlacedBy = variableMap.get("ORDERPLACEDBY");
			tradingAccount = variableMap.get("TRADINGACCOUNT");
			// The action goes to the superclass, where setValues, getOrderString and getString
			// later read it.
			super.setAction(variableMap.get("ACTION"));
			orderType = variableMap.get("ORDERTYPE");
			// The mere presence of PLEDGERELEASE selects the pledge path. That path returns early,
			// so the sequence, protection, square-off and price keys read further down are not
			// read for it.
			if (variableMap.containsKey("PLEDGERELEASE")) {
				isinNo = variableMap.get("ISINNO");
				segmentAccount = variableMap.get("SEGMENTACCOUNT");
				dpID = variableMap.get("DPID");
				pledgeReleaseType = variableMap.get("PLEDGERELEASE");
				return this;
			} else {
				// On this path MINQUANTITY, DISCLOSEDQUANTITY, ORIGINALREMAININGQTY, PRICE,
				// TRIGGERPRICE, TRADEMODIFYTYPE, EXERCISETYPE, MATCHIND and AONFLAG are all
				// required. Any missing or non-numeric one makes the whole parse return null.
				minQuantity = Integer.parseInt(variableMap.get("MINQUANTITY"));
				disclosedQuantity = Integer.parseInt(variableMap
						.get("DISCLOSEDQUANTITY"));
				origRemainingQty = Integer.parseInt(variableMap
						.get("ORIGINALREMAININGQTY"));
				price = Double.valueOf(variableMap.get("PRICE")).doubleValue();
				triggerPrice = Double.valueOf(variableMap.get("TRIGGERPRICE"))
						.doubleValue();
				buySellIndicator = variableMap.get("BUYSELLINDICATOR");
				exchange = variableMap.get("EXCHANGE");
				market = variableMap.get("MARKET");
				orderTerms = variableMap.get("ORDERTERMS");
				termValidity = variableMap.get("TERMVALIDITY");
				deliveryTerms = variableMap.get("DELIVERYTERMS");
				marketSegment = variableMap.get("MARKETSEGMENT");
				currency = variableMap.get("CURRENCY");
				// TRANID is stored in the superclass, where getString and getOrderString read it
				// back.
				super.setTranID(variableMap.get("TRANID"));
				exchangeOrderID = variableMap.get("EXCHANGEORDERID");
				exchangeTradeId = variableMap.get("EXCHANGETRADEID");
				tradeModifyType = Integer.parseInt(variableMap.get("TRADEMODIFYTYPE"));

				remarks = variableMap.get("REMARKS");
				exchangeOrderID = variableMap.get("EXCHANGEORDERID");
				exerciseType = Integer.parseInt(variableMap.get("EXERCISETYPE"));
				AMOBulkIndicator = variableMap.get("AMOFLAG");
				counterPartyBrokerID = variableMap.get("COUNTERPARTYBROKERID");
				matchedInd = Integer.parseInt(variableMap.get("MATCHIND"));
				singleFillIndicator = variableMap.get("SINGLEFILLINDICATOR");
				password = variableMap.get("PASSWORD");
				buySellType = variableMap.get("BUYSELLTYPE");
				auctionNo = variableMap.get("AUCTIONNO");
				accRefCode = variableMap.get("ACCREFCODE");
				productType = variableMap.get("PRODUCTTYPE");
				spreadScrip = variableMap.get("SPREADSCRIP");
				deliveryFlag = variableMap.get("DELIVERYFLAG");
				AONFlag = Integer.parseInt(variableMap.get("AONFLAG"));
				// Replaces the AMOFLAG value read above, so AMOBULKINDICATOR decides this field,
				// and it becomes null when that key is absent.
				AMOBulkIndicator = variableMap.get("AMOBULKINDICATOR");
				// A missing DEMAT defaults to 0, but an empty value such as "DEMAT=" still throws.
				Demat = Integer.parseInt(variableMap.get("DEMAT") != null ? variableMap.get("DEMAT") : "0");
				// Replaces the "" default with null when WAREHOUSE is absent.
				Warehouse = variableMap.get("WAREHOUSE");
			}
			sequenceNumber = variableMap.get("OREORDERSEQUENCE");
			oldModifiedProduct = variableMap.get("OLDMODIFIEDPRODUCT");
			// These optional numbers default to 0 when the key is missing or the value is a single
			// space. An empty value such as "PROTECTIONPERCENT=" is still passed to the parser and
			// throws.
			protectionPercent = Integer.parseInt(variableMap.get("PROTECTIONPERCENT") != null && !variableMap.get("PROTECTIONPERCENT").equals(" ") ? variableMap.get("PROTECTIONPERCENT") : "0");
			isSquareOff = Integer.parseInt(variableMap.get("ISSQUAREOFF") != null && !variableMap.get("ISSQUAREOFF").equals(" ")? variableMap.get("ISSQUAREOFF") : "0");
			// MPLOPRICE fills profitmakingPrice and MPSLPRICE fills stoplossPrice. Neither is sent
			// by getParamString.
			profitmakingPrice = Double.parseDouble(variableMap.get("MPLOPRICE") != null && !variableMap.get("MPLOPRICE").equals(" ")? variableMap.get("MPLOPRICE"): "0");
			stoplossPrice= Double.parseDouble(variableMap.get("MPSLPRICE") != null && !variableMap.get("MPSLPRICE").equals(" ")? variableMap.get("MPSLPRICE") : "0");
			return this;

		} catch (Exception e) {
			// Any parse failure is logged and yields null, so callers must check for null before
			// using the result.
			belmebexLogger.warn("Exception occured while processing data - "
					+ this.getClass().getName());
			belmebexLogger.warn(e.getLocalizedMessage());
			return null;
		}
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getMinQuantity() {
		return minQuantity;
	}

	public void setMinQuantity(int minQuantity) {
		this.minQuantity = minQuantity;
	}

	public int getMatchedInd() {
		return matchedInd;
	}

	public void setMatchedInd(int matchedInd) {
		this.matchedInd = matchedInd;
	}

	public int getDisclosedQuantity() {
		return disclosedQuantity;
	}

	public void setDisclosedQuantity(int disclosedQuantity) {
		this.disclosedQuantity = disclosedQuantity;
	}

	public int getOrigRemainingQty() {
		return origRemainingQty;
	}

	public void setOrigRemainingQty(int origRemainingQty) {
		this.origRemainingQty = origRemainingQty;
	}

	/**
	 * Separate from price: getString reports this value after "@", and only setLimitPrice changes
	 * it.
	 */
	public double getLimitPrice() {
		return limitprice;
	}

	public void setLimitPrice(double price) {
		this.limitprice = price;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getTriggerPrice() {
		return triggerPrice;
	}

	public void setTriggerPrice(double triggerPrice) {
		this.triggerPrice = triggerPrice;
	}

	public String getSessionNo() {
		return sessionNo;
	}

	public void setSessionNo(String sessionNo) {
		this.sessionNo = sessionNo;
	}

	public String getBuySellIndicator() {
		return buySellIndicator;
	}

	public void setBuySellIndicator(String buySellIndicator) {
		this.buySellIndicator = buySellIndicator;
	}

	public String getSingleFillIndicator() {
		return singleFillIndicator;
	}

	public void setSingleFillIndicator(String singleFillIndicator) {
		this.singleFillIndicator = singleFillIndicator;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	public String getTradingAccount() {
		return tradingAccount;
	}

	public void setTradingAccount(String tradingAccount) {
		this.tradingAccount = tradingAccount;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public String getScrip() {
		return scrip;
	}

	public void setScrip(String scrip) {
		this.scrip = scrip;
	}

	public String getOrderTerms() {
		return orderTerms;
	}

	public void setOrderTerms(String orderTerms) {
		this.orderTerms = orderTerms;
	}

	public String getBuySellType() {
		return buySellType;
	}

	public void setBuySellType(String buySellType) {
		this.buySellType = buySellType;
	}

	public String getDeliveryTerms() {
		return deliveryTerms;
	}

	public void setDeliveryTerms(String deliveryTerms) {
		this.deliveryTerms = deliveryTerms;
	}

	public String getTermValidity() {
		return termValidity;
	}

	public void setTermValidity(String termValidity) {
		this.termValidity = termValidity;
	}

	public String getMarketSegment() {
		return marketSegment;
	}

	public void setMarketSegment(String marketSegment) {
		this.marketSegment = marketSegment;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getOrderPlacedBy() {
		return orderPlacedBy;
	}

	public void setOrderPlacedBy(String orderPlacedBy) {
		this.orderPlacedBy = orderPlacedBy;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getAuctionNo() {
		return auctionNo;
	}

	public void setAuctionNo(String auctionNo) {
		this.auctionNo = auctionNo;
	}

	public String getCounterPartyBrokerID() {
		return counterPartyBrokerID;
	}

	public void setCounterPartyBrokerID(String counterPartyBrokerID) {
		this.counterPartyBrokerID = counterPartyBrokerID;
	}

	public String getAccRefCode() {
		return accRefCode;
	}

	public void setAccRefCode(String accRefCode) {
		this.accRefCode = accRefCode;
	}

	public String getTradePrice() {
		return tradePrice;
	}

	public void setTradePrice(String tradePrice) {
		this.tradePrice = tradePrice;
	}

	public String getOldModifiedProduct() {
		return oldModifiedProduct;
	}

	public void setOldModifiedProduct(String oldModifiedProduct) {
		this.oldModifiedProduct = oldModifiedProduct;
	}

	public double getStoplossPrice() {
		return stoplossPrice;
	}

	public void setStoplossPrice(double price) {
		this.stoplossPrice = price;

	}

	public double getProfitmakingPrice() {
		return profitmakingPrice;
	}

	public void setProfitmakingPrice(double price) {
		this.profitmakingPrice = price;

	}
	
	public String getTranIDSL() {
		return tranIDSL;
	}

	public void setTranIDSL(String tranIDSL) {
		this.tranIDSL = tranIDSL;
	}

	public String getTranIDTP() {
		return tranIDTP;
	}

	public void setTranIDTP(String tranIDTP) {
		this.tranIDTP = tranIDTP;
	}
	
	public String getMessage2() {
		return message2;
	}

	public void setMessage2(String message) {
		this.message2 = message;
	}
	
	public String getMessage3() {
		return message3;
	}

	public void setMessage3(String message) {
		this.message3 = message;
	}
	
	public int getErrorCode2(){
		return errorCode2;
	}
	
	public void setErrorCode2(int errCode){
		this.errorCode2 = errCode;
		
	}
	
	public int getErrorCode3(){
		return errorCode3;
	}
	
	public void setErrorCode3(int errCode){
		this.errorCode3 = errCode;
	}

	public String getISINNo() {
		return isinNo;
	}

	public void setISINNo(String isinNo) {
		this.isinNo = isinNo;
	}

	public String getSegmentAcc() {
		return segmentAccount;
	}

	public void setSegmentAcc(String segmentAccount) {
		this.segmentAccount = segmentAccount;
	}

	public String getDPID() {
		return dpID;
	}

	public void setDPID(String dpID) {
		this.dpID = dpID;
	}

	public String getPledgeReleaseType() {
		return pledgeReleaseType;
	}

	public void setPledgeReleaseType(String pledgeReleaseType) {
		this.pledgeReleaseType = pledgeReleaseType;
	}

	public String getSequenceNumber() {
		return sequenceNumber;
	}

	/**
	 * Returns the value parsed from ISSQUAREOFF, which is 0 when that key is absent or a single
	 * space.
	 */
	public int getSquareOffBit() {
		return isSquareOff;
	}

	
}
