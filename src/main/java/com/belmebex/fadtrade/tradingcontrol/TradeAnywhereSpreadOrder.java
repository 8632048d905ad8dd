/*
 * Extends an order with second and third legs for spread and multi-leg orders.
 * makeObjectFromString fills both the inherited order fields and the leg fields from '$'-separated
 * NAME=value pairs. getOrderString turns the filled object into a one-line description chosen by
 * orderType, and getString produces an ADDORDER request string or an error string. setValues and
 * getParamString pass straight through to TradeAnywhereOrder, so replies and parameters are
 * handled by the parent.
 */
package com.belmebex.fadtrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;

import java.util.HashMap;
import java.util.StringTokenizer;

public class TradeAnywhereSpreadOrder extends TradeAnywhereOrder
{
	private static final long serialVersionUID = 1L;
	/**
	 * Second-leg fields; getOrderString reads scrip2 and buySellInd2 for SPREAD, 2L and 3L orders,
	 * and quantity2 and price2 for 2L and 3L.
	 */
	private String buySellInd2;
	private String scrip2;
	private String productType2;
	private String market2;
	private int quantity2;
	private double price2;
	
	/**
	 * Third-leg fields, read by getOrderString only for 3L orders.
	 */
	private String buySellInd3;
	private String scrip3;
	private String productType3;
	private String market3;
	private int quantity3;
	private double price3;
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	
	public Response setValues(String valuesList) {
		return super.setValues(valuesList);
	}
	
	public String getParamString()
	{
		// Appending "" returns the parent's string as is, or the text 'null' if the parent returns
		// null.
		return (super.getParamString()+ "");	 
	}
	
	/**
	 * The wording follows orderType, compared case-insensitively; any other type gives an empty
	 * string, and a null orderType throws NullPointerException. A side reads 'buy' only when its
	 * indicator trims to 'B' in either case, and 'sell' for anything else. The indicators of the
	 * legs used must be non-null.
	 */
	public String getOrderString() {
		// SPREAD names both scrips but a single quantity, and the price is worded as the price
		// difference between them.
		if(this.orderType.equalsIgnoreCase("SPREAD")) {
			return new String("Placed Spread normal order for " + this.getExchange() + "." + this.getScrip() 
					+ " to " + (this.getBuySellIndicator().trim().equalsIgnoreCase("B")?"buy":"sell") + " & " 
					+ scrip2 + " to " + (this.buySellInd2.trim().equalsIgnoreCase("B")?"buy":"sell") + " " 
					+ this.getQuantity() + " with price diff " + this.getPrice() + " for " + this.getAccRefCode() + " by " 
					+ this.getClientCode());
		} 
		else if(this.orderType.equalsIgnoreCase("2L")) {
			// Each 2L leg shows its own quantity and price, and a price of exactly 0.0 reads
			// 'Market Price'. Example: price 0.0, scrip2 'X', buySellInd2 'S', quantity2 5 and
			// price2 101.5 give '... @ Market Price & X to sell 5 @ 101.5 for ...'.
			return new String("Placed 2L Order for " + this.getExchange() + "." + this.getScrip() 
					+ " to " + (this.getBuySellIndicator().trim().equalsIgnoreCase("B")?"buy":"sell") + " " 
					+ this.getQuantity() + " @ " + (this.getPrice()==0.0?"Market Price":(this.getPrice() + "")) + " & " 
					+ scrip2 + " to " + (this.buySellInd2.trim().equalsIgnoreCase("B")?"buy":"sell") + " " 
					+ this.quantity2 + " @ " + (this.price2==0.0?"Market Price":(this.price2 + "")) + " for " 
					+ this.getAccRefCode() + " by " + this.getClientCode());
		}
		else if(this.orderType.equalsIgnoreCase("3L")) {
			// 3L adds the third leg in the same form as the second.
			return new String("Placed 3L Order for " + this.getExchange() + "." + this.getScrip() 
					+ " to " + (this.getBuySellIndicator().trim().equalsIgnoreCase("B")?"buy":"sell") + " " 
					+ this.getQuantity() + " @ " + (this.getPrice()==0.0?"Market Price":(this.getPrice() + "")) + " & " 
					+ scrip2 + " to " + (this.buySellInd2.trim().equalsIgnoreCase("B")?"buy":"sell") + " " 
					+ this.quantity2 + " @ " + (this.price2==0.0?"Market Price":(this.price2 + "")) + " & " 
					+ scrip3 + " to " + (this.buySellInd3.trim().equalsIgnoreCase("B")?"buy":"sell") + " " 
					+ this.quantity3 + " @ " + (this.price3==0.0?"Market Price":(this.price3 + "")) + " for " 
					+ this.getAccRefCode() + " by " + this.getClientCode());
		}
		else {
			return "";
		}
	}
	
	/**
	 * Error code 0 yields an ADDORDER request of '$'-separated Name=value pairs, and any other
	 * code yields '<code>$<message>'. In the request, only ClientCode, OrderPlacedBy (the client
	 * code upper-cased) and password come from tradeOrder, and every other value is a literal. A
	 * null client code throws NullPointerException at toUpperCase.
	 */
	public String getString(TradeAnywhereOrder tradeOrder)
	{	
		belmebexLogger.debug("Control entered in method -> getString "+ this.getClass());
		
		StringBuffer data = new StringBuffer();
	
			if(tradeOrder.getErrorCode() == 0)
			{
				data.append("Action=ADDORDER");
				data.append("$Source=0");
				// A single-space value like this one parses back through makeObjectFromString as '
				// ', not as an empty string.
				data.append("$SessionNo= ");
				data.append("$Scrip=BARLEYJPR~F:20-AUG-07");
				data.append("$Quantity="+Integer.parseInt("10"));
				data.append("$MinQuantity="+Integer.parseInt("0"));
				data.append("$orderType=SPREAD");
				data.append("$DisclosedQuantity=0");
				data.append("$OriginalRemainingQty=0");
				data.append("$Price=125");
				data.append("$TriggerPrice=0");
				data.append("$buysellIndicator=B");
				data.append("$ClientCode="+tradeOrder.getClientCode());
				data.append("$Exchange=NCDEX");
				data.append("$Market=0");
				data.append("$OrderTerms=IOC");
				data.append("$TermValidity= ");
				data.append("$DeliveryTerms=D");
				data.append("$MarketSegment=RL");
				data.append("$Currency=RUPEE");
				data.append("$OrderPlacedBy="+tradeOrder.getClientCode().toUpperCase());
				data.append("$Remarks=test");
				data.append("$matchInd=0");
				data.append("$singleFillIndicator=0");
				data.append("$tradingAccount=MAR");
				data.append("$password="+tradeOrder.getPassword());
				data.append("$buySellType=Buy");
				data.append("$counterPartyBrokerID= ");
				data.append("$accRefCode= ");
				data.append("$spreadScrip= ");
				data.append("$deliveryFlag=MAR");
				data.append("$AONFlag=0");
				data.append("$AMOBulkIndicator= ");
				data.append("$auctionNo= ");
				data.append("$productType=FUTURE");
			}
			else
			{
				data.append(tradeOrder.getErrorCode());
				data.append("$"+tradeOrder.getMessage());
			}
	
		belmebexLogger.debug("Control returning from method -> getString "+this.getClass());
		return data.toString();
	}
	
	/**
	 * Pairs are keyed by upper-cased name, so lookups are case-insensitive, and their values are
	 * then copied into parent and leg fields in order. Any exception is logged as a warning and
	 * returns null, but fields set before the failure keep their new values.
	 */
	public Object makeObjectFromString(String data)
	{
		belmebexLogger.debug("Control entered in method -> makeObjectFromString "+this.getClass());
		
		HashMap variableMap = new HashMap();
		new TradeAnywhereSpreadOrder();  
				
		StringTokenizer st = new StringTokenizer(data,"$");
		
		try
		{
			while(st.hasMoreTokens())
			{	
				String nameValue = st.nextToken();
				StringTokenizer token = new StringTokenizer(nameValue,"=");
				String name = token.nextToken().toUpperCase();
				// nextToken("") switches to no delimiters and returns the rest of the pair with
				// its leading '=', which substring(1) drops. So 'Remarks=a=b' stores 'a=b' and
				// 'Remarks=' stores an empty string. A pair with no '=' throws
				// NoSuchElementException.
				String value = token.nextToken("").substring(1);
				variableMap.put(name,value);
			}
			// Every numeric key is required: SOURCE, the four quantity keys, PRICE, TRIGGERPRICE,
			// TRADEMODIFYTYPE, EXERCISETYPE, MATCHEDIND, AONFLAG, DEMAT, and both extra legs'
			// quantity and price. A missing key hands null to parseInt (NumberFormatException) or
			// to Double.valueOf (NullPointerException), and an empty value also throws.
			this.setSource(Integer.parseInt((String) variableMap.get("SOURCE")));
			this.setSessionNo((String) variableMap.get("SESSIONNO"));
			
			this.setScrip((String)variableMap.get("SCRIP"));
			
			this.setQuantity(Integer.parseInt((String)variableMap.get("QUANTITY")));
			this.setMinQuantity(Integer.parseInt((String)variableMap.get("MINQUANTITY")));
			this.setDisclosedQuantity(Integer.parseInt((String)variableMap.get("DISCLOSEDQUANTITY")));
			this.setOrigRemainingQty(Integer.parseInt((String)variableMap.get("ORIGINALREMAININGQTY")));

			this.setPrice(Double.valueOf((String)variableMap.get("PRICE")));
			this.setTriggerPrice(Double.valueOf((String)variableMap.get("TRIGGERPRICE")));
			this.setBuySellIndicator((String)variableMap.get("BUYSELLINDICATOR"));
			this.setClientCode((String)variableMap.get("CLIENTCODE"));
			
			this.setExchange((String)variableMap.get("EXCHANGE"));
			this.setMarket((String)variableMap.get("MARKET"));
			this.setOrderTerms((String)variableMap.get("ORDERTERMS"));
			
			this.setTermValidity((String)variableMap.get("TERMVALIDITY"));
			this.setDeliveryTerms((String)variableMap.get("DELIVERYTERMS"));
			this.setMarketSegment((String)variableMap.get("MARKETSEGMENT"));
			this.setCurrency((String)variableMap.get("CURRENCY"));
			this.setTranID((String)variableMap.get("TRANID"));
			
			this.exchangeOrderID = (String)variableMap.get("EXCHANGEORDERID");
			this.exchangeTradeId = (String)variableMap.get("EXCHANGETRADEID");
			this.tradeModifyType = Integer.parseInt((String) variableMap.get("TRADEMODIFYTYPE"));
			this.setOrderPlacedBy((String)variableMap.get("ORDERPLACEDBY"));
			this.setRemarks((String)variableMap.get("REMARKS"));
			
			this.exchangeOrderID = (String)variableMap.get("EXCHANGEORDERID");
			this.exerciseType = Integer.parseInt((String)variableMap.get("EXERCISETYPE"));
			this.AMOBulkIndicator = (String)variableMap.get("AMOFLAG");
			this.setCounterPartyBrokerID((String)variableMap.get("COUNTERPARTYBROKERID"));
			this.setAction((String)variableMap.get("ACTION"));
			// Set directly, and a null here makes later getOrderString calls throw.
			this.orderType = (String)variableMap.get("ORDERTYPE");
			this.setMatchedInd(Integer.parseInt((String)variableMap.get("MATCHEDIND")));
			this.setSingleFillIndicator((String)variableMap.get("SINGLEFILLINDICATOR"));
			this.setTradingAccount((String)variableMap.get("TRADINGACCOUNT"));
			this.setPassword((String)variableMap.get("PASSWORD"));
			this.setBuySellType((String)variableMap.get("BUYSELLTYPE"));
			this.setAuctionNo((String)variableMap.get("AUCTIONNO"));
			this.setAccRefCode((String)variableMap.get("ACCREFCODE"));
			this.productType = (String)variableMap.get("PRODUCTTYPE");
			this.spreadScrip = (String)variableMap.get("SPREADSCRIP");
			this.deliveryFlag = (String)variableMap.get("DELIVERYFLAG");
			this.AONFlag = Integer.parseInt((String)variableMap.get("AONFLAG"));
			this.AMOBulkIndicator = (String)variableMap.get("AMOBULKINDICATOR");
			
			this.Demat=Integer.parseInt((String)variableMap.get("DEMAT"));
			this.Warehouse = (String)variableMap.get("WAREHOUSE");
			this.buySellInd2 = (String)variableMap.get("BUYSELLINDICATOR2");
			this.buySellInd3 = (String)variableMap.get("BUYSELLINDICATOR3");
			this.market2 = (String)variableMap.get("MARKET2");
			this.market3 = (String)variableMap.get("MARKET3");
			this.scrip2 = (String)variableMap.get("SCRIP2");
			this.scrip3 = (String)variableMap.get("SCRIP3");
			this.productType2 = (String)variableMap.get("PRODUCTTYPE2");
			this.productType3 = (String)variableMap.get("PRODUCTTYPE3");
			// Both extra legs are parsed whatever the order type, so QUANTITY3 and PRICE3 must be
			// present and numeric even for SPREAD or 2L input.
			this.quantity2 = Integer.parseInt((String)variableMap.get("QUANTITY2"));
			this.quantity3 = Integer.parseInt((String)variableMap.get("QUANTITY3"));
			this.price2 = Double.valueOf((String)variableMap.get("PRICE2"));
			this.price3 = Double.valueOf((String)variableMap.get("PRICE3"));
			belmebexLogger.debug("Control returning from method -> makeObjectFromString "+this.getClass());
			
			
		}catch(Exception e){
			belmebexLogger.warn("Exception occured while processing data - "+this.getClass().getName());
			return null;
		}
	
		return this;
	}

	public String getTranID() {
		return super.getTranID();
	}

	public int getErrorCode() {
		return super.getErrorCode();
	}

	public String getMessage() {
		return super.getMessage();
	}

	/**
	 * The leg accessors are plain getters and setters; a null indicator set here makes
	 * getOrderString throw for any order type that uses that leg.
	 */
	public String getBuySellInd2() {
		return buySellInd2;
	}

	public void setBuySellInd2(String buySellInd2) {
		this.buySellInd2 = buySellInd2;
	}

	public String getScrip2() {
		return scrip2;
	}

	public void setScrip2(String scrip2) {
		this.scrip2 = scrip2;
	}

	public String getProductType2() {
		return productType2;
	}

	public void setProductType2(String productType2) {
		this.productType2 = productType2;
	}

	public String getMarket2() {
		return market2;
	}

	public void setMarket2(String market2) {
		this.market2 = market2;
	}

	public int getQuantity2() {
		return quantity2;
	}

	public void setQuantity2(int quantity2) {
		this.quantity2 = quantity2;
	}

	public double getPrice2() {
		return price2;
	}

	public void setPrice2(double price2) {
		this.price2 = price2;
	}

	public String getBuySellInd3() {
		return buySellInd3;
	}

	public void setBuySellInd3(String buySellInd3) {
		this.buySellInd3 = buySellInd3;
	}

	public String getScrip3() {
		return scrip3;
	}

	public void setScrip3(String scrip3) {
		this.scrip3 = scrip3;
	}

	public String getProductType3() {
		return productType3;
	}

	public void setProductType3(String productType3) {
		this.productType3 = productType3;
	}

	public String getMarket3() {
		return market3;
	}

	public void setMarket3(String market3) {
		this.market3 = market3;
	}

	public int getQuantity3() {
		return quantity3;
	}

	public void setQuantity3(int quantity3) {
		this.quantity3 = quantity3;
	}

	public double getPrice3() {
		return price3;
	}

	public void setPrice3(double price3) {
		this.price3 = price3;
	}

}
