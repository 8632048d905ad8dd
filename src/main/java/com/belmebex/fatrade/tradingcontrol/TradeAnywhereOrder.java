package com.belmebex.fatrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.tradingapi.Order;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Order that carries trade request fields. It is parsed from a "$"-separated request string and
 * written out as a parameter string, a reply string and a readable summary line.
 */
public class TradeAnywhereOrder extends Order {
	
	private static final long serialVersionUID = 1L;
	private StringBuffer paramString;
	private int source,quantity,minQuantity,matchedInd,disclosedQuantity,origRemainingQty;
	private double price,triggerPrice;
	private String sessionNo,buySellIndicator,singleFillIndicator,market,clientCode,tradingAccount,password,exchange,
	scrip,orderTerms,buySellType,deliveryTerms,termValidity,marketSegment,currency,orderPlacedBy,remarks,auctionNo,
	counterPartyBrokerID,accRefCode,tradePrice;
	
	public String productType,orderType,spreadScrip;
	public int exerciseType;
	public String deliveryFlag;
	public int AONFlag;
	public String AMOBulkIndicator;
	public String exchangeOrderID;
	public String title;
	public String Warehouse="";
	public int Demat=0;
	public boolean isMargin=false;
	public String exchangeTradeId="";
	public int tradeModifyType=-1;
	private boolean solicited,work;
	private int lot;
	private double slicePer;
	private String fromDate,toDate,executionType;
	private double faOrderID;
	private String orderState;
	private double protPercent;
	private int isBTST=0;
	private String additionalParams=null;	
	
	/**
	 * Values for tradeModifyType. That field starts at -1, which matches neither of them.
	 */
	public final static int CLIENTMODIFICATION=1;
	public final static int PRODUCTMODIFICATION=2;
	
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	
	
	/**
	 * Message identifier placed first in every reply built by getString.
	 */
	private String ID_ORDER = "1010";
	private String ID_ORE_CONFIRM = "1050";

	
	/**
	 * Starts productType as "" so that getParamString prints an empty value rather than "null"
	 * before any parse.
	 */
	public TradeAnywhereOrder(){
		productType="";
	}
	
	/**
	 * Reads a "#"-separated reply into this order's transaction id, error code and message. It
	 * returns a Response wrapping this same object. StringTokenizer skips empty tokens, so "#0#ok"
	 * is read as two tokens, not three.
	 */
	public Response setValues(String valuesList) {
		StringTokenizer st = new StringTokenizer(valuesList,"#");
		// For DELETE and Confirm the reply carries no transaction id, so the string has only two
		// tokens, "errorCode#message". Every other action expects three,
		// "tranId#errorCode#message". The comparison is case-insensitive. Missing tokens throw
		// NoSuchElementException.
		if((!getAction().equalsIgnoreCase("DELETE")) && (!getAction().equalsIgnoreCase("Confirm")))
			setTranID(st.nextToken());
		// The error code is parsed from the token after the optional transaction id, so the skip
		// on line 62 decides which token is read as a number. Without it, a non-numeric id would
		// be parsed and throw NumberFormatException.
		setErrorCode(Integer.parseInt(st.nextToken()));
		setMessage(st.nextToken());
		return new Response(getErrorCode(),getMessage(),this);
	}
	
	/**
	 * Rebuilds the "&"-joined key=value text on each call and keeps it in paramString. Values are
	 * appended as they are, without URL encoding, and null fields appear as the text "null".
	 */
	public String getParamString(){
		belmebexLogger.debug("Control entered in method -> getParamString "+getClass());
		paramString = new StringBuffer("");
		paramString.append("source="+source);
		paramString.append("&quantity="+quantity);
		paramString.append("&minQuantity="+minQuantity);
		paramString.append("&matchedInd="+matchedInd);
		paramString.append("&disclosedQuantity="+disclosedQuantity);
		paramString.append("&origRemainingQty="+origRemainingQty);
		paramString.append("&price="+price);
		paramString.append("&triggerPrice="+triggerPrice);
		paramString.append("&sessionNo="+sessionNo);
		paramString.append("&buySellIndicator="+buySellIndicator);
		paramString.append("&singleFillIndicator="+singleFillIndicator);
		paramString.append("&market="+market);
		paramString.append("&clientCode="+clientCode);
		paramString.append("&tradingAccount="+tradingAccount);
		paramString.append("&password="+password);
		paramString.append("&exchange="+exchange);
		paramString.append("&scrip="+scrip);
		paramString.append("&orderTerms="+orderTerms);
		paramString.append("&buySellType="+buySellType);
		paramString.append("&deliveryTerms="+deliveryTerms);
		paramString.append("&termValidity="+termValidity);
		paramString.append("&marketSegment="+marketSegment);
		paramString.append("&productType="+productType);
		paramString.append("&currency="+currency);
		paramString.append("&orderPlacedBy="+orderPlacedBy);
		paramString.append("&action="+getAction());
		paramString.append("&solicited="+getSolicited());
		paramString.append("&work="+getWork());
		paramString.append("&lot="+getLot());
		paramString.append("&slicePer="+getSlicePer());
		paramString.append("&fromDate="+getFromDate());
		paramString.append("&toDate="+getToDate());
		paramString.append("&executionType="+getExecutionType());
		// faOrderID is a double, so it is written in decimal form, for example "faOrderID=42.0".
		paramString.append("&faOrderID="+getFaOrderID());		
		
		belmebexLogger.debug("Control returning from method -> getParamString "+getClass());
		return paramString.toString();	
	}
	
	
	/**
	 * Produces a readable summary line for ADDORDER, CONFIRM or DELETE. It returns "" for any
	 * other action. A price of 0 is shown as "Market". The " by ..." part is added only when
	 * orderPlacedBy differs from clientCode, ignoring case. A null clientCode throws.
	 */
	public String getOrderString(){
		if(getAction().trim().equalsIgnoreCase("ADDORDER"))
			return new String("Placed order for "+exchange+"."+scrip+" to "+buySellType+" "+quantity+" qty @ "+
			(price != 0 ?String.valueOf(price):"Market")+" for "+clientCode+(clientCode.equalsIgnoreCase(orderPlacedBy)?"":" by "+orderPlacedBy)+" on "+new Date().toLocaleString());
		else if(getAction().trim().equalsIgnoreCase("CONFIRM"))
			return new String("Modified order "+getTranID()+" for "+exchange+"."+scrip+" to "+
					quantity+" qty @ "+(price != 0 ?String.valueOf(price):"Market")+" for "+clientCode+(clientCode.equalsIgnoreCase(orderPlacedBy)?"":" by "+
				orderPlacedBy)+" on "+new Date().toLocaleString());
		else if(getAction().trim().equalsIgnoreCase("DELETE"))
			return new String("Cancelled order "+getTranID()+" on "+exchange+" for "+clientCode+
			(clientCode.equalsIgnoreCase(orderPlacedBy)?"":" by "+orderPlacedBy)+" on "+new Date().toLocaleString());
		return "";
	}

	/**
	 * Builds the outgoing reply as "1010^errorCode^length^data" on success, or
	 * "1010^errorCode^message" on failure. The failure form has no length field. The length is
	 * data.length() in chars, for example "FAOrderID=42" gives 12. Only the argument's state is
	 * read, not this instance's.
	 */
	public String getString(TradeAnywhereOrder tradeOrder) 
	{
		belmebexLogger.debug("Control entered in method -> getString "+getClass());
		String data = "";
		StringBuffer finalData = new StringBuffer();
		
		if (tradeOrder.getErrorCode() == 0)
		{
			if(tradeOrder.getAction().equalsIgnoreCase("ADDORDER"))
			{
				// A null execution type throws NullPointerException. Any value other than
				// INDIRECT, in any case, is reported as an ORE order id.
				if( tradeOrder.getExecutionType().equalsIgnoreCase("INDIRECT"))
					data = "FAOrderID="+tradeOrder.getTranID();
				else
					data = "OREOrderID="+tradeOrder.getTranID();
				
			}
			else if( tradeOrder.getAction().equalsIgnoreCase("CONFIRM") || 
						(tradeOrder.getAction().equalsIgnoreCase("DELETE") ) || (tradeOrder.getAction().equalsIgnoreCase("MODIFYTRADE")))
			{
				// The order of these tests matters. INDIRECT, or DIRECT with transaction id "0",
				// reports the FA order id before the order state is checked. The ORE id is used
				// only when neither applies and the state is not REJECT. A null execution type or
				// order state throws here.
				if( tradeOrder.getExecutionType().equalsIgnoreCase("INDIRECT"))
					data = "FAORDERID= "+tradeOrder.getFaOrderID()+" "+tradeOrder.getMessage();			
				else if( tradeOrder.getExecutionType().equalsIgnoreCase("DIRECT") && tradeOrder.getTranID().equalsIgnoreCase("0"))
					data=data="FAORDERID= "+tradeOrder.getFaOrderID()+" "+tradeOrder.getMessage();					
				else if(tradeOrder.getOrderState().equalsIgnoreCase("REJECT"))
					data="FAORDERID= "+tradeOrder.getFaOrderID()+" "+tradeOrder.getMessage();
				else
					data="OREORDERID= "+tradeOrder.getTranID()+" "+tradeOrder.getMessage();
			}
			else if( tradeOrder.getAction().equalsIgnoreCase("PICK") )
			{
				
				data = "FAORDERID="+tradeOrder.getFaOrderID()+" "+tradeOrder.getMessage();				
			}
			else if( tradeOrder.getAction().equalsIgnoreCase("UNPICK"))
				data = "FAORDERID="+tradeOrder.getFaOrderID()+" "+tradeOrder.getMessage();
			// For an action not matched above, data stays "" and the reply is "1010^0^0^".
			finalData.append(ID_ORDER+"^");
			finalData.append(tradeOrder.getErrorCode()+"^");
			finalData.append(data.length()+"^");
			finalData.append(data);
		}
		else
		{
			
			finalData.append(ID_ORDER+"^");
			finalData.append(tradeOrder.getErrorCode()+"^");
			finalData.append(tradeOrder.getMessage());
			
		}		
		belmebexLogger.debug("Control returning from method -> getString"+getClass());
		return finalData.toString();
	}

	/**
	 * Fills this instance in place from the request string and returns this on success. On any
	 * parse failure it logs and returns null. Fields assigned before the failing key keep their
	 * new values, so the object may be left partly updated.
	 */
	public Object makeObjectFromString(String data)
	{
		belmebexLogger.debug("Control entered in method -> makeObjectFromString"+getClass().getName());		
		HashMap variableMap = new HashMap();
		new TradeAnywhereOrder();
		// Input is a "$"-separated list of NAME=VALUE pairs, for example
		// "SOURCE=1$QUANTITY=100$PRICE=0". Names are uppercased, so the keys below match
		// case-insensitively. If a name is repeated, the later pair wins.
		StringTokenizer st = new StringTokenizer(data, "$");
		try
		{
			while(st.hasMoreTokens())
			{
				String nameValue = st.nextToken();
				// A value keeps any "=" it holds. A pair with no "=" throws
				// NoSuchElementException, which the catch below turns into a null result.
				StringTokenizer token = new StringTokenizer(nameValue, "=");
				String name  = token.nextToken().toUpperCase();
				String value = token.nextToken("").substring(1);
				variableMap.put(name,value); 
			}
			source = Integer.parseInt((String)variableMap.get("SOURCE"));
			sessionNo=(String)variableMap.get("SESSIONNO");
			scrip = (String)variableMap.get("SCRIP");
			quantity = Integer.parseInt((String)variableMap.get("QUANTITY"));
			minQuantity = Integer.parseInt((String)variableMap.get("MINQUANTITY"));
			disclosedQuantity = Integer.parseInt((String)variableMap.get("DISCLOSEDQUANTITY"));
			origRemainingQty=  Integer.parseInt((String)variableMap.get("ORIGINALREMAININGQTY"));
			price = Double.valueOf((String)variableMap.get("PRICE")).doubleValue();
			triggerPrice = Double.valueOf((String)variableMap.get("TRIGGERPRICE")).doubleValue();
			buySellIndicator = (String)variableMap.get("BUYSELLINDICATOR");
			clientCode = (String)variableMap.get("CLIENTCODE");
			exchange = (String)variableMap.get("EXCHANGE");
			market = (String)variableMap.get("MARKET") ;
			orderTerms = (String)variableMap.get("ORDERTERMS") ;
			termValidity = (String)variableMap.get("TERMVALIDITY") ;
			deliveryTerms = (String)variableMap.get("DELIVERYTERMS") ;
			marketSegment = (String)variableMap.get("MARKETSEGMENT") ;
			currency = (String)variableMap.get("CURRENCY") ;
			setTranID((String)variableMap.get("TRANID")) ;
			exchangeOrderID = (String)variableMap.get("EXCHANGEORDERID") ;
			exchangeTradeId = (String)variableMap.get("EXCHANGETRADEID") ;
			tradeModifyType = Integer.parseInt((String)variableMap.get("TRADEMODIFYTYPE")) ;
			orderPlacedBy = (String)variableMap.get("ORDERPLACEDBY") ;
			remarks = (String)variableMap.get("REMARKS") ;
			exchangeOrderID = (String)variableMap.get("EXCHANGEORDERID") ;
			exerciseType =  Integer.parseInt((String)variableMap.get("EXERCISETYPE")) ;			        	
			AMOBulkIndicator = (String)variableMap.get("AMOFLAG") ;
			counterPartyBrokerID = (String)variableMap.get("COUNTERPARTYBROKERID") ;
			setAction( (String)variableMap.get("ACTION")); 
			orderType = (String)variableMap.get("ORDERTYPE") ;
			matchedInd = Integer.parseInt((String)variableMap.get("MATCHIND")) ;
			singleFillIndicator = (String)variableMap.get("SINGLEFILLINDICATOR") ;
			tradingAccount =(String)variableMap.get("TRADINGACCOUNT") ;
			password = (String)variableMap.get("PASSWORD") ;
			buySellType = (String)variableMap.get("BUYSELLTYPE") ;
			auctionNo = (String)variableMap.get("AUCTIONNO") ;
			accRefCode = (String)variableMap.get("ACCREFCODE") ;
			productType = (String)variableMap.get("PRODUCTTYPE") ; 
			spreadScrip = (String)variableMap.get("SPREADSCRIP") ;
			deliveryFlag = (String)variableMap.get("DELIVERYFLAG") ;
			AONFlag = Integer.parseInt((String)variableMap.get("AONFLAG")) ;
			// This runs after the AMOFLAG assignment on line 220, so AMOBULKINDICATOR takes
			// precedence. If AMOBULKINDICATOR is absent, the field ends up null.
			AMOBulkIndicator = (String)variableMap.get("AMOBULKINDICATOR") ;
			// DEMAT is optional and defaults to 0 when missing. The other integer keys parsed here
			// have no default, so a missing one throws NumberFormatException.
			Demat = Integer.parseInt((String)variableMap.get("DEMAT")!=null?(String)variableMap.get("DEMAT"):"0") ;
			Warehouse =  (String)variableMap.get("WAREHOUSE");
			// ISBTST is optional. When it is absent, the current value is kept (0 unless set
			// earlier).
			if(variableMap.get("ISBTST")!=null)
			{
				isBTST = Integer.parseInt((String)variableMap.get("ISBTST"));				
			}
			// ADDITIONALPARAMS is optional. When it is absent, the existing value stays, and it
			// starts as null.
			if(variableMap.get("ADDITIONALPARAMS")!=null)
				additionalParams = (String)variableMap.get("ADDITIONALPARAMS");	
			// Boolean.parseBoolean returns false for a missing key or any text other than "true"
			// (any case), so SOLICITED and WORK never throw.
			solicited = Boolean.parseBoolean((String)variableMap.get("SOLICITED"));
			work = Boolean.parseBoolean((String)variableMap.get("WORK"));
			lot = Integer.parseInt((String)variableMap.get("LOT"));
			slicePer = Double.valueOf((String)variableMap.get("SLICEPER")).doubleValue();
			fromDate = (String)variableMap.get("FROMDATE");
			toDate = (String)variableMap.get("TODATE");
			executionType = (String)variableMap.get("EXECUTIONTYPE");
			// FAORDERID is held as a double, so "123" becomes 123.0. That is the form in which it
			// later appears in getString and getParamString.
			faOrderID = Double.valueOf((String)variableMap.get("FAORDERID")).doubleValue();
			orderState = (String)variableMap.get("ORDERSTATE");
			// KPROT is required. A missing key makes Double.valueOf throw, and the whole parse
			// fails.
			protPercent = Double.valueOf((String) variableMap.get("KPROT"));
			belmebexLogger.debug("Got Order Request from :"+clientCode);
			belmebexLogger.debug("Control returning from method -> makeObjectFromString "+getClass().getName());
			
			return this;
		} 
		catch (Exception e) {
			belmebexLogger.warn("Exception occured while processing data - "+e);
			e.printStackTrace();
		}		
		return null;
	}

	/**
	 * @return Returns the source.
	 */
	public int getSource() {
		return source;
	}
	/**
	 * @param source The source to set.
	 */
	public void setSource(int source) {
		this.source = source;
	}
	/**
	 * @return Returns the quantity.
	 */
	public int getQuantity() {
		return quantity;
	}
	/**
	 * @param quantity The quantity to set.
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	/**
	 * @return Returns the minQuantity.
	 */
	public int getMinQuantity() {
		return minQuantity;
	}
	/**
	 * @param minQuantity The minQuantity to set.
	 */
	public void setMinQuantity(int minQuantity) {
		this.minQuantity = minQuantity;
	}
	/**
	 * @return Returns the matchedInd.
	 */
	public int getMatchedInd() {
		return matchedInd;
	}
	/**
	 * @param matchedInd The matchedInd to set.
	 */
	public void setMatchedInd(int matchedInd) {
		this.matchedInd = matchedInd;
	}
	/**
	 * @return Returns the disclosedQuantity.
	 */
	public int getDisclosedQuantity() {
		return disclosedQuantity;
	}
	/**
	 * @param disclosedQuantity The disclosedQuantity to set.
	 */
	public void setDisclosedQuantity(int disclosedQuantity) {
		this.disclosedQuantity = disclosedQuantity;
	}
	/**
	 * @return Returns the origRemainingQty.
	 */
	public int getOrigRemainingQty() {
		return origRemainingQty;
	}
	/**
	 * @param origRemainingQty The origRemainingQty to set.
	 */
	public void setOrigRemainingQty(int origRemainingQty) {
		this.origRemainingQty = origRemainingQty;
	}
	/**
	 * @return Returns the price.
	 */
	public double getPrice() {
		return price;
	}
	/**
	 * @param price The price to set.
	 */
	public void setPrice(double price) {
		this.price = price;
	}
	/**
	 * @return Returns the triggerPrice.
	 */
	public double getTriggerPrice() {
		return triggerPrice;
	}
	/**
	 * @param triggerPrice The triggerPrice to set.
	 */
	public void setTriggerPrice(double triggerPrice) {
		this.triggerPrice = triggerPrice;
	}
	/**
	 * @return Returns the sessionNo.
	 */
	public String getSessionNo() {
		return sessionNo;
	}
	/**
	 * @param sessionNo The sessionNo to set.
	 */
	public void setSessionNo(String sessionNo) {
		this.sessionNo = sessionNo;
	}
	/**
	 * @return Returns the buySellIndicator.
	 */
	public String getBuySellIndicator() {
		return buySellIndicator;
	}
	/**
	 * @param buySellIndicator The buySellIndicator to set.
	 */
	public void setBuySellIndicator(String buySellIndicator) {
		this.buySellIndicator = buySellIndicator;
	}
	/**
	 * @return Returns the singleFillIndicator.
	 */
	public String getSingleFillIndicator() {
		return singleFillIndicator;
	}
	/**
	 * @param singleFillIndicator The singleFillIndicator to set.
	 */
	public void setSingleFillIndicator(String singleFillIndicator) {
		this.singleFillIndicator = singleFillIndicator;
	}
	/**
	 * @return Returns the market.
	 */
	public String getMarket() {
		return market;
	}
	/**
	 * @param market The market to set.
	 */
	public void setMarket(String market) {
		this.market = market;
	}
	/**
	 * @return Returns the clientCode.
	 */
	public String getClientCode() {
		return clientCode;
	}
	/**
	 * @param clientCode The clientCode to set.
	 */
	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}
	/**
	 * @return Returns the tradingAccount.
	 */
	public String getTradingAccount() {
		return tradingAccount;
	}
	/**
	 * @param tradingAccount The tradingAccount to set.
	 */
	public void setTradingAccount(String tradingAccount) {
		this.tradingAccount = tradingAccount;
	}
	/**
	 * @return Returns the password.
	 */
	public String getPassword() {
		return password;
	}
	/**
	 * @param password The password to set.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * @return Returns the exchange.
	 */
	public String getExchange() {
		return exchange;
	}
	/**
	 * @param exchange The exchange to set.
	 */
	public void setExchange(String exchange) {
		this.exchange = exchange;
	}
	/**
	 * @return Returns the scrip.
	 */
	public String getScrip() {
		return scrip;
	}
	/**
	 * @param scrip The scrip to set.
	 */
	public void setScrip(String scrip) {
		this.scrip = scrip;
	}
	/**
	 * @return Returns the orderTerms.
	 */
	public String getOrderTerms() {
		return orderTerms;
	}
	/**
	 * @param orderTerms The orderTerms to set.
	 */
	public void setOrderTerms(String orderTerms) {
		this.orderTerms = orderTerms;
	}
	/**
	 * @return Returns the buySellType.
	 */
	public String getBuySellType() {
		return buySellType;
	}
	/**
	 * @param buySellType The buySellType to set.
	 */
	public void setBuySellType(String buySellType) {
		this.buySellType = buySellType;
	}
	/**
	 * @return Returns the deliveryTerms.
	 */
	public String getDeliveryTerms() {
		return deliveryTerms;
	}
	/**
	 * @param deliveryTerms The deliveryTerms to set.
	 */
	public void setDeliveryTerms(String deliveryTerms) {
		this.deliveryTerms = deliveryTerms;
	}
	/**
	 * @return Returns the termValidity.
	 */
	public String getTermValidity() {
		return termValidity;
	}
	/**
	 * @param termValidity The termValidity to set.
	 */
	public void setTermValidity(String termValidity) {
		this.termValidity = termValidity;
	}
	/**
	 * @return Returns the marketSegment.
	 */
	public String getMarketSegment() {
		return marketSegment;
	}
	/**
	 * @param marketSegment The marketSegment to set.
	 */
	public void setMarketSegment(String marketSegment) {
		this.marketSegment = marketSegment;
	}
	/**
	 * @return Returns the currency.
	 */
	public String getCurrency() {
		return currency;
	}
	/**
	 * @param currency The currency to set.
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	/**
	 * @return Returns the orderPlacedBy.
	 */
	public String getOrderPlacedBy() {
		return orderPlacedBy;
	}
	/**
	 * @param orderPlacedBy The orderPlacedBy to set.
	 */
	public void setOrderPlacedBy(String orderPlacedBy) {
		this.orderPlacedBy = orderPlacedBy;
	}
	/**
	 * @return Returns the remarks.
	 */
	public String getRemarks() {
		return remarks;
	}
	/**
	 * @param remarks The remarks to set.
	 */
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	/**
	 * @return Returns the auctionNo.
	 */
	public String getAuctionNo() {
		return auctionNo;
	}
	/**
	 * @param auctionNo The auctionNo to set.
	 */
	public void setAuctionNo(String auctionNo) {
		this.auctionNo = auctionNo;
	}
	/**
	 * @return Returns the counterPartyBrokerID.
	 */
	public String getCounterPartyBrokerID() {
		return counterPartyBrokerID;
	}
	/**
	 * @param counterPartyBrokerID The counterPartyBrokerID to set.
	 */
	public void setCounterPartyBrokerID(String counterPartyBrokerID) {
		this.counterPartyBrokerID = counterPartyBrokerID;
	}
	/**
	 * @return Returns the accRefCode.
	 */
	public String getAccRefCode() {
		return accRefCode;
	}
	/**
	 * @param accRefCode The accRefCode to set.
	 */
	public void setAccRefCode(String accRefCode) {
		this.accRefCode = accRefCode;
	}
	/**
	 * @return Returns the tradePrice.
	 */
	public String getTradePrice() {
		return tradePrice;
	}
	/**
	 * @param tradePrice The tradePrice to set.
	 */
	public void setTradePrice(String tradePrice) {
		this.tradePrice = tradePrice;
	}
	
	

	/**
	 * @return the solicited
	 */
	public boolean getSolicited() {
		return solicited;
	}

	/**
	 * @param solicited the solicited to set
	 */
	public void setSolicited(boolean solicited) {
		this.solicited = solicited;
	}

	/**
	 * @return the work
	 */
	public boolean getWork() {
		return work;
	}

	/**
	 * @param work the work to set
	 */
	public void setWork(boolean work) {
		this.work = work;
	}

	/**
	 * @return the lot
	 */
	public int getLot() {
		return lot;
	}

	/**
	 * @param lot the lot to set
	 */
	public void setLot(int lot) {
		this.lot = lot;
	}

	/**
	 * @return the slicePer
	 */
	public double getSlicePer() {
		return slicePer;
	}

	/**
	 * @param slicePer the slicePer to set
	 */
	public void setSlicePer(double slicePer) {
		this.slicePer = slicePer;
	}

	/**
	 * @return the fromDate
	 */
	public String getFromDate() {
		return fromDate;
	}

	/**
	 * @param fromDate the fromDate to set
	 */
	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	/**
	 * @return the toDate
	 */
	public String getToDate() {
		return toDate;
	}

	/**
	 * @param toDate the toDate to set
	 */
	public void setToDate(String toDate) {
		this.toDate = toDate;
	}

	/**
	 * @return the executionType
	 */
	public String getExecutionType() {
		return executionType;
	}

	/**
	 * @param executionType the executionType to set
	 */
	public void setExecutionType(String executionType) {
		this.executionType = executionType;
	}

	/**
	 * @return the faOrderID
	 */
	public double getFaOrderID() {
		return faOrderID;
	}

	/**
	 * @param faOrderID the faOrderID to set
	 */
	public void setFaOrderID(double faOrderID) {
		this.faOrderID = faOrderID;
	}

	/**
	 * @return the orderState
	 */
	public String getOrderState() {
		return orderState;
	}

	/**
	 * @param orderState the orderState to set
	 */
	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	/**
	 * @return the protPercent
	 */
	public double getProtPercent() {
		return protPercent;
	}

	/**
	 * @return the isBTST
	 */
	public int isBTST() {
		return isBTST;
	}

	/**
	 * @param isBTST the isBTST to set
	 */
	public void setBTST(int isBTST) {
		this.isBTST = isBTST;
	}

	/**
	 * @return the additionalParams
	 */
	public String getAdditionalParams() {
		return additionalParams;
	}

	/**
	 * @param additionalParams the additionalParams to set
	 */
	public void setAdditionalParams(String additionalParams) {
		this.additionalParams = additionalParams;
	}

}
