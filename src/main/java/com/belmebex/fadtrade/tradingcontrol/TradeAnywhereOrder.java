/*
 * Carries one trading order's fields and converts them between the text formats the order flow
 * uses. makeObjectFromString fills the fields from a '$'-separated NAME=value request, and
 * getParamString turns them into a URL-encoded '&' query string. setValues reads a '#'-separated
 * reply into the transaction ID, error code and message inherited from Order. getString and
 * getOrderString turn a result into a '^'-delimited reply record or a readable log line.
 * setValues, getString and getOrderString all branch on the action held in the superclass, which
 * makeObjectFromString sets from the ACTION pair.
 */
package com.belmebex.fadtrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.tradingapi.Order;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Extends Order, whose transaction ID, error code, message and action this class reads and writes
 * through inherited accessors; the remaining order data lives in the fields below.
 */
public class TradeAnywhereOrder extends Order{

	private static final long serialVersionUID = 1L;
	
	//declaration
		private StringBuffer paramString;
		private int source;
		private int quantity;
		private int minQuantity;
		private int matchedInd;
		private int disclosedQuantity;
		private int origRemainingQty;

		private double price;
		private double triggerPrice;

		private String sessionNo;
		private String buySellIndicator;
		private String singleFillIndicator;
		private String market;
		private String clientCode;
		private String tradingAccount;
		private String password;
		private String exchange;
		private String scrip;
		private String orderTerms;
		private String buySellType;
		private String deliveryTerms;
		private String termValidity;
		private String marketSegment;
		private String currency;
		private String orderPlacedBy;
		private String remarks;
		private String auctionNo;
		private String counterPartyBrokerID;
		private String accRefCode;
		private String tradePrice;
		public String productType;
		public String orderType;
		public String spreadScrip;
		public int exerciseType;
		public String deliveryFlag;
		public int AONFlag;
		public String AMOBulkIndicator;
		public String exchangeOrderID;
		public String title;
		/**
		 * These defaults last only until makeObjectFromString runs: it sets Warehouse to the
		 * WAREHOUSE value, which is null when that key is absent, and sets Demat to 0 when DEMAT
		 * is absent; tradeModifyType starts at -1 and is replaced by the required TRADEMODIFYTYPE
		 * value.
		 */
		public String Warehouse = "";
		public int Demat = 0;
		public boolean isMargin = false;
		public String exchangeTradeId = "";
		public int tradeModifyType = -1;//trade modify type
		private double faOrderID;
		private double ratioBSE;
		private double ratioNSE;
		private boolean orderRead;
		private String orderTakenBy;
		private double ProtPer;
		private boolean solicited;
		private boolean sentToExchange;
		private boolean pOAOrder;
		private boolean workedOrder;
		
		private String faTranID;
		
		public final static int CLIENTMODIFICATION = 1;
		public final static int PRODUCTMODIFICATION = 2;

		private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

		/**
		 * Record identifier written first in every reply built by getString, as in
		 * 1010^0^13^OREOrderID=77.
		 */
		private String ID_ORDER = "1010";
		private String ID_ORE_CONFIRM = "1050";
		
	/**
	 * productType starts as an empty string, so getParamString sends "productType=" instead of the
	 * text null, which encodeParam yields for any other string field left unset.
	 */
	public TradeAnywhereOrder(){
		super();
		productType = "";
	}
	/*
	 * This Method will take the response as a String, split it on # and return the response parameter like Errorcode, Message etc
	 */
	public Response setValues(String string) {
		// For most actions the reply has three tokens, tranID#errorCode#message, so "T9#0#OK" sets
		// tranID T9, code 0 and message OK. DELETE and CONFIRM replies carry only
		// errorCode#message. StringTokenizer skips empty fields, so a message containing '#' keeps
		// only its first part. A missing token throws NoSuchElementException and a non-numeric
		// code throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(string,"#");
		if( !getAction().equalsIgnoreCase("DELETE") && !getAction().equalsIgnoreCase("Confirm"))
		setTranID(st.nextToken());
		setErrorCode(Integer.parseInt(st.nextToken()));
		setMessage(st.nextToken());

		// The Response holds this same order object, so callers can reach the fields just parsed.
		return new Response(getErrorCode(),getMessage(),this);
	}

	/*
	 * This method will get all the required parameter for placing order and return parameters as a string separated in & format.
	 */
	public String getParamString(){
		// Keys always appear in this fixed order. Numbers and booleans are appended as Java prints
		// them, so a zero price gives price=0.0 and an unset flag gives solicited=false. Strings
		// pass through encodeParam, so "A&B" is sent as A%26B and a space becomes '+'.
		belmebexLogger.debug("Control entered in method -> getParamString "+ getClass());
		// A fresh buffer on each call keeps a second call from appending to the text of the first.
		paramString = new StringBuffer("");

		paramString.append("source="+source);
		paramString.append("&quantity="+quantity);
		paramString.append("&minQuantity="+minQuantity);
		paramString.append("&matchedInd="+matchedInd);
		paramString.append("&disclosedQuantity="+disclosedQuantity);
		paramString.append("&origRemainingQty="+origRemainingQty);

		paramString.append("&price="+price);
		paramString.append("&triggerPrice="+triggerPrice);

		paramString.append("&sessionNo="+encodeParam(sessionNo));
		paramString.append("&buySellIndicator="+encodeParam(buySellIndicator));
		paramString.append("&singleFillIndicator="+encodeParam(singleFillIndicator));
		paramString.append("&market="+encodeParam(market));
		paramString.append("&clientCode="+encodeParam(clientCode));
		paramString.append("&tradingAccount="+encodeParam(tradingAccount));
		paramString.append("&password="+encodeParam(password));
		paramString.append("&exchange="+encodeParam(exchange));
		paramString.append("&scrip="+encodeParam(scrip));
		paramString.append("&orderTerms="+encodeParam(orderTerms));
		paramString.append("&buySellType="+encodeParam(buySellType));
		paramString.append("&deliveryTerms="+encodeParam(deliveryTerms));
		paramString.append("&termValidity="+encodeParam(termValidity));
		paramString.append("&marketSegment="+encodeParam(marketSegment));
		paramString.append("&productType="+encodeParam(productType));
		paramString.append("&currency="+encodeParam(currency));
		paramString.append("&orderPlacedBy="+encodeParam(orderPlacedBy));
		// The action comes from the superclass, not from a field of this class.
		paramString.append("&action="+encodeParam(getAction()));

		paramString.append("&rationBse="+getRatioBSE());
		paramString.append("&rationNse="+getRatioNSE());
		paramString.append("&orderRead="+isOrderRead());
		paramString.append("&orderTakenBy="+encodeParam(getOrderTakenBy()));
		paramString.append("&protPer="+getProtPer());
		paramString.append("&solicited="+isSolicited());
		paramString.append("&sentToExchange="+isSentToExchange());
		paramString.append("&pOAOrder="+isPOAOrder());
		paramString.append("&workedOrder="+isWorkedOrder());

		belmebexLogger.debug("Control returning from method -> getParamString "+ getClass());

		return paramString.toString();
	}

	/**
	 * String.valueOf turns null into the four letters null before encoding. UTF-8 is a charset
	 * every Java runtime must support, so the checked exception is only rewrapped as an unchecked
	 * one.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}


	/*
	 * Builds a readable description of the order action
	 */
	public String getOrderString(){
		// The action is trimmed and compared ignoring case, and any action other than the three
		// handled returns an empty string. A zero price is shown as Market. " by <placer>" is
		// added only when orderPlacedBy differs from clientCode ignoring case. The timestamp is
		// the current time formatted in the JVM's default locale.
		String orderString = "";

		if(getAction().trim().equalsIgnoreCase("ADDORDER")){
			// With exchange X, scrip S, buySellType BUY, quantity 10, price 0, clientCode C1 and
			// orderPlacedBy c1, this yields "Placed order for X.S to BUY 10 qty @ Market for C1 on
			// <now>".
			orderString = new String("Placed order for "+exchange+"."+scrip+" to "+buySellType+" "+quantity+" qty @ "+(price!=0 ? String.valueOf(price) : "Market")+" for "+clientCode+(clientCode.equalsIgnoreCase(orderPlacedBy) ? "" : " by "+orderPlacedBy)+" on "+(new Date()).toLocaleString());
			return orderString;
		}
		if(getAction().trim().equalsIgnoreCase("CONFIRM")){
			orderString = new String("Modified order "+getTranID()+" for "+exchange+"."+scrip+" to "+quantity+" qty @ "+(price!=0 ? String.valueOf(price) : "Market")+" for "+clientCode+(clientCode.equalsIgnoreCase(orderPlacedBy) ? "" : " by "+orderPlacedBy)+" on "+(new Date()).toLocaleString());
			return orderString;
		}
		if(getAction().trim().equalsIgnoreCase("DELETE")){
			// A cancellation line names only the transaction ID and exchange, not quantity or
			// price.
			orderString = new String("Cancelled order "+getTranID()+" on "+exchange+" for "+clientCode+(clientCode.equalsIgnoreCase(orderPlacedBy) ? "" : " by "+orderPlacedBy)+" on "+(new Date()).toLocaleString());
			return orderString;
		}

		return orderString;

	}


	/**
	 * Reads every value from the result argument rather than from this object. Only the ID_ORDER
	 * constant comes from this object. Action names are compared ignoring case but not trimmed.
	 * The branches are tested in order and the first match sets data. An action that matches none
	 * leaves data empty, which gives 1010^0^0^.
	 */
	public String getString(TradeAnywhereOrder result) {
		belmebexLogger.debug("Control entered in method -> getString "+ getClass());
		String data = "";
		StringBuffer finalData = new StringBuffer();

		if (result.getErrorCode()==0){
			// A new order reports its tranID, labelled as an order ID once sent to the exchange
			// and as a transaction ID before.
			if (result.getAction().equalsIgnoreCase("ADDORDER") || result.getAction().equalsIgnoreCase("ADDORDERINSTRUCTION")){
				if (result.isSentToExchange()) data = "OREOrderID="+result.getTranID();
				else data = "ORETranID="+result.getTranID();
			} else if (result.getAction().equalsIgnoreCase("CONFIRMINSTRUCTION") || result.getAction().equalsIgnoreCase("DELETEINSTRUCTION") || result.getAction().equalsIgnoreCase("MODIFYTRADE")){
				// faOrderID is a double, so an ID of 5 prints as 5.0, as in "FATranID=5.0 OK".
				if (result.isSentToExchange()) data = "FATranID="+result.getFaOrderID()+" "+result.getMessage();
				else data = "ORETranID="+result.getFaOrderID()+" "+result.getMessage();
			} else if (result.getAction().equalsIgnoreCase("CONFIRM") || result.getAction().equalsIgnoreCase("DELETE") || result.getAction().equalsIgnoreCase("MODIFYTRADE")){
				if (!result.isSentToExchange()) data = "FATranID="+result.getFaOrderID();
				else data = data = "FAORDERID="+result.getFaOrderID();
			} else if (result.getAction().equalsIgnoreCase("REJECTINSTRUCTION")){
				data = "FAOrderID="+result.getFaOrderID()+" "+result.getMessage();
			} else if (result.getAction().equalsIgnoreCase("PICK")){
				data = "FATranID="+result.getFaOrderID()+" "+result.getMessage();
			} else if (result.getAction().equalsIgnoreCase("UNPICK")){
				data = "FATranID="+result.getFaOrderID()+" "+result.getMessage();
			}
			finalData.append(ID_ORDER+"^");
			finalData.append(result.getErrorCode()+"^");
			// The length field counts the characters of data, so "OREOrderID=77" is sent as 13.
			finalData.append(data.length()+"^");
			finalData.append(data);
		} else {
			// A failure record has no length field; the message follows the error code directly,
			// as in 1010^-1^<message>.
			finalData.append(ID_ORDER+"^");
			finalData.append(result.getErrorCode()+"^");
			finalData.append(result.getMessage());
		}
		belmebexLogger.debug("Control returning from method -> getString"+ getClass());
		return finalData.toString();
	}

	/**
	 * Fills this object in place and returns it, or returns null after logging when any step
	 * throws. Input pairs are separated by '$'. Values are not URL-decoded. When a key repeats,
	 * the later pair replaces the earlier one in the map. Input keys differ from getParamString's
	 * names, e.g. ORIGINALREMAININGQTY feeds origRemainingQty, SENDTOEXCHANGE feeds sentToExchange
	 * and WORK feeds workedOrder.
	 */
	public Object makeObjectFromString(String _dataString){
		belmebexLogger.debug("Control entered in method -> makeObjectFromString"+this.getClass().getName());
		HashMap variableMap = new HashMap();
		String name,value;
		new TradeAnywhereOrder();
		StringTokenizer st = new StringTokenizer(_dataString,"$");
		try{
			while(st.hasMoreTokens()){
				String nameValue = st.nextToken();
				// A value keeps any '=' it holds. A pair with no '=' throws, and the whole parse
				// fails.
				StringTokenizer token = new StringTokenizer(nameValue,"=");
				// Names are uppercased, so "price=5" and "PRICE=5" fill the same map entry, while
				// values keep their case.
				name = token.nextToken().toUpperCase();
				// nextToken("") returns the rest of the pair starting at the first '=', and
				// substring(1) drops that '='; "REMARKS=" therefore gives an empty value.
				value = token.nextToken("").substring(1);
				variableMap.put(name,value);
			}

			// Integer and double fields are required: a missing key reaches Integer.parseInt or
			// Double.valueOf as null and throws, which makes the whole call return null. String
			// fields simply become null when their key is absent.
			source = Integer.parseInt((String)variableMap.get("SOURCE"));
			sessionNo = (String)variableMap.get("SESSIONNO");
			scrip = (String)variableMap.get("SCRIP");
			quantity = Integer.parseInt((String)variableMap.get("QUANTITY"));
			minQuantity = Integer.parseInt((String)variableMap.get("MINQUANTITY"));
			disclosedQuantity = Integer.parseInt((String)variableMap.get("DISCLOSEDQUANTITY"));
			origRemainingQty = Integer.parseInt((String)variableMap.get("ORIGINALREMAININGQTY"));
			price = Double.valueOf((String)variableMap.get("PRICE")).doubleValue();
			triggerPrice = Double.valueOf((String)variableMap.get("TRIGGERPRICE")).doubleValue();
			buySellIndicator = (String)variableMap.get("BUYSELLINDICATOR");
			clientCode = (String)variableMap.get("CLIENTCODE");
			exchange = (String)variableMap.get("EXCHANGE");
			market = (String)variableMap.get("MARKET");
			orderTerms = (String)variableMap.get("ORDERTERMS");
			termValidity = (String)variableMap.get("TERMVALIDITY");
			deliveryTerms = (String)variableMap.get("DELIVERYTERMS");
			marketSegment = (String)variableMap.get("MARKETSEGMENT");
			currency = (String)variableMap.get("CURRENCY");
			setTranID((String)variableMap.get("TRANID"));
			exchangeOrderID = (String)variableMap.get("EXCHANGEORDERID");
			exchangeTradeId = (String)variableMap.get("EXCHANGETRADEID");
			tradeModifyType = Integer.parseInt((String)variableMap.get("TRADEMODIFYTYPE"));//trade modify type
			orderPlacedBy = (String)variableMap.get("ORDERPLACEDBY");
			remarks = (String)variableMap.get("REMARKS");
			exchangeOrderID = (String)variableMap.get("EXCHANGEORDERID");
			exerciseType = Integer.parseInt((String)variableMap.get("EXERCISETYPE"));
			AMOBulkIndicator = (String)variableMap.get("AMOFLAG");
			counterPartyBrokerID = (String)variableMap.get("COUNTERPARTYBROKERID");
			// The action set here is what setValues, getString and getOrderString later branch on.
			setAction((String)variableMap.get("ACTION"));
			orderType = (String)variableMap.get("ORDERTYPE");
			matchedInd = Integer.parseInt((String)variableMap.get("MATCHIND"));
			singleFillIndicator = (String)variableMap.get("SINGLEFILLINDICATOR");
			tradingAccount = (String)variableMap.get("TRADINGACCOUNT");
			password = (String)variableMap.get("PASSWORD");
			buySellType = (String)variableMap.get("BUYSELLTYPE");
			auctionNo = (String)variableMap.get("AUCTIONNO");
			accRefCode = (String)variableMap.get("ACCREFCODE");
			productType = (String)variableMap.get("PRODUCTTYPE");

			spreadScrip = (String)variableMap.get("SPREADSCRIP");
			deliveryFlag = (String)variableMap.get("DELIVERYFLAG");
			AONFlag = Integer.parseInt((String)variableMap.get("AONFLAG"));
			// Assigned a second time here, so the AMOBULKINDICATOR value replaces the AMOFLAG
			// value read earlier, and an absent AMOBULKINDICATOR leaves null.
			AMOBulkIndicator = (String) variableMap.get("AMOBULKINDICATOR");
			// DEMAT is the one integer that may be absent; it then defaults to 0, while a present
			// non-numeric value still throws.
			Demat = Integer.parseInt((((String)variableMap.get("DEMAT")) !=null) ? ((String)variableMap.get("DEMAT")) : "0");
			Warehouse =  (String) variableMap.get("WAREHOUSE");

			ratioBSE = Double.valueOf((String)variableMap.get("RATIOBSE")).doubleValue();
			ratioNSE = Double.valueOf((String)variableMap.get("RATIONSE")).doubleValue();
			// Boolean.valueOf yields true only for "true" in any case; an absent key or any other
			// text gives false instead of failing.
			orderRead = Boolean.valueOf((String)variableMap.get("ORDERREAD")).booleanValue();
			orderTakenBy = (String)variableMap.get("ORDERTAKENBY");
			ProtPer = Double.valueOf((String)variableMap.get("PROTPER")).doubleValue();
			solicited = Boolean.valueOf((String)variableMap.get("SOLICITED")).booleanValue();
			sentToExchange = Boolean.valueOf((String)variableMap.get("SENDTOEXCHANGE")).booleanValue();
			pOAOrder = Boolean.valueOf((String)variableMap.get("POAORDER")).booleanValue();
			workedOrder = Boolean.valueOf((String)variableMap.get("WORK")).booleanValue();
			
			// The FA order ID is parsed as a double, so "12" is stored as 12.0 and is printed that
			// way by getString.
			faOrderID = Double.valueOf((String)variableMap.get("FAORDERID")).doubleValue();

			belmebexLogger.debug("Got Order Request from :"+clientCode);
		}catch (Exception ex) {
			belmebexLogger.warn("Exception occured while processing data - "+ex);
			ex.printStackTrace();
			return null;
		}
		belmebexLogger.debug("Control returning from method -> makeObjectFromString "+this.getClass().getName());
		// Returning this lets a caller chain the parse with a null check on the result.
		return this;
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
	public double getRatioBSE() {
		return ratioBSE;
	}
	public void setRatioBSE(double ratioBSE) {
		this.ratioBSE = ratioBSE;
	}
	public double getRatioNSE() {
		return ratioNSE;
	}
	public void setRatioNSE(double ratioNSE) {
		this.ratioNSE = ratioNSE;
	}
	public boolean isOrderRead() {
		return orderRead;
	}
	public void setOrderRead(boolean orderRead) {
		this.orderRead = orderRead;
	}
	public String getOrderTakenBy() {
		return orderTakenBy;
	}
	public void setOrderTakenBy(String orderTakenBy) {
		this.orderTakenBy = orderTakenBy;
	}
	public double getProtPer() {
		return ProtPer;
	}
	public void setProtPer(double protPer) {
		ProtPer = protPer;
	}
	public boolean isSolicited() {
		return solicited;
	}
	public void setSolicited(boolean solicited) {
		this.solicited = solicited;
	}
	public boolean isSentToExchange() {
		return sentToExchange;
	}
	public void setSentToExchange(boolean sentToExchange) {
		this.sentToExchange = sentToExchange;
	}
	public boolean isPOAOrder() {
		return pOAOrder;
	}
	public void setPOAOrder(boolean order) {
		pOAOrder = order;
	}
	public boolean isWorkedOrder() {
		return workedOrder;
	}
	public void setWorkedOrder(boolean workedOrder) {
		this.workedOrder = workedOrder;
	}
	/**
	 * A double, so string concatenation prints a whole ID with a trailing .0.
	 */
	public double getFaOrderID() {
		return faOrderID;
	}
	public void setFaOrderID(double faOrderID) {
		this.faOrderID = faOrderID;
	}
	/**
	 * The int overload widens its argument to double, so setFaOrderID(7) stores 7.0, the same as
	 * the double setter.
	 */
	public void setFaOrderID(int faOrderID) {
		this.faOrderID = faOrderID;
	}
	public String getFaTranID() {
		return faTranID;
	}
	public void setFaTranID(String faTranID) {
		this.faTranID = faTranID;
	}
}
