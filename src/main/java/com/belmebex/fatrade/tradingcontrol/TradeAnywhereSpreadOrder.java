/*
 * Extends an order with a second and third leg (side, scrip, product type, market, quantity,
 * price) so that one object can describe a spread, two-leg or three-leg order. Reply parsing and
 * the request parameter string are left to the parent. This class adds a readable confirmation
 * line for each order type and reads the leg fields, along with the parent's fields, from a
 * '$'-separated name=value string. orderType and the leg sides must be set, by
 * makeObjectFromString or the setters, before getOrderString runs, because that method
 * dereferences them.
 */
package com.belmebex.fatrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;

import java.util.HashMap;
import java.util.StringTokenizer;

public class TradeAnywhereSpreadOrder extends TradeAnywhereOrder
{
	private static final long serialVersionUID = 1L;
	
    /**
     * Second-leg fields, written by makeObjectFromString or the setters and read by
     * getOrderString; the SPREAD branch uses only scrip2 and buySellInd2.
     */
    private String buySellInd2, scrip2, productType2, market2;
    private int quantity2;
    private double price2;
    /**
     * Third-leg fields, read only by the 3L branch of getOrderString.
     */
    private String buySellInd3, scrip3, productType3, market3;
    private int quantity3;
    private double price3;
    
    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
	.getBelmebexLogger(TradeAnywhereExecution.class);

	/**
	 * The parent does all reply parsing, so the leg fields keep whatever values they already had.
	 */
	public Response setValues(String valuesList) {
		return super.setValues(valuesList);
	}// setValues ends

	//order parameter string
	public String getParamString() {
		// Adds nothing for the extra legs; the parent's string is returned with an empty string
		// appended.
		return super.getParamString() + "";
	}
	
	/**
	 * Picks the text by orderType, ignoring case; any other type yields an empty string, and a
	 * null orderType throws NullPointerException. A side of 'B', after trimming and in any case,
	 * reads 'buy' and anything else reads 'sell', so every side field the chosen branch uses must
	 * be non-null. SPREAD prints one quantity and the parent price as a price difference. 2L and
	 * 3L print each leg's own quantity and price, and a price of exactly 0 reads 'Market Price':
	 * leg one B, 10, 0 with leg two S, 5, 12.5 gives '... to buy 10 @ Market Price & X to sell 5 @
	 * 12.5 for ...'.
	 */
	public String getOrderString(){
        if (orderType.equalsIgnoreCase("SPREAD"))
        	return new String(
        			"Placed Spread normal order for " + getExchange() + "."
        			+ getScrip() + " to "
        			+ (getBuySellIndicator().trim().equalsIgnoreCase("B")
        					? "buy" : "sell") + " & "
        			+ scrip2 + " to "
        			+ (buySellInd2.trim().equalsIgnoreCase("B")
        					? "buy" : "sell") + " " 
        			+ getQuantity() + " with price diff " + getPrice()+ " for "
        			+ getAccRefCode() + " by " + getClientCode());
        else if (orderType.equalsIgnoreCase("2L"))
        	return new String(
        			"Placed 2L Order for " + getExchange() + "."
        			+ getScrip() + " to "
        			+ (getBuySellIndicator().trim().equalsIgnoreCase("B")
        					? "buy" : "sell") + " " 
        			+ getQuantity() + " @ " + (getPrice() == 0 ? "Market Price" : getPrice()+"") + " & "
        			+ scrip2 + " to "
        			+ (buySellInd2.trim().equalsIgnoreCase("B")
        					? "buy" : "sell") + " " 
        			+ quantity2 + " @ " + (price2 == 0 ? "Market Price" : price2+"") + " for "
        			+ getAccRefCode() + " by " + getClientCode());
        else if (orderType.equalsIgnoreCase("3L"))
        	return new String(
        			"Placed 3L Order for " + getExchange() + "."
        			+ getScrip() + " to "
        			+ (getBuySellIndicator().trim().equalsIgnoreCase("B")
        					? "buy" : "sell") + " " 
        			+ getQuantity() + " @ " + (getPrice() == 0 ? "Market Price" : getPrice()+"") + " & "
        			+ scrip2 + " to "
        			+ (buySellInd2.trim().equalsIgnoreCase("B")
        					? "buy" : "sell") + " " 
        			+ quantity2 + " @ " + (price2 == 0 ? "Market Price" : price2+"") + " & "
        			+ scrip3 + " to "
        			+ (buySellInd3.trim().equalsIgnoreCase("B")
        					? "buy" : "sell") + " " 
        			+ quantity3 + " @ " + (price3 == 0 ? "Market Price" : price3+"") + " for "
        			+ getAccRefCode() + " by " + getClientCode());
		else return "";
	}

	/**
	 * Writes '$'-separated Name=Value pairs, the same syntax makeObjectFromString splits, when the
	 * argument's error code is 0; any other code gives '<code>$<message>'. The success branch
	 * calls toUpperCase on the argument's client code, so that code must be non-null.
	 */
	public String getString(TradeAnywhereOrder tradeOrder){
		belmebexLogger.debug("Control entered in method -> getString "
				+ this.getClass());
		StringBuffer data = new StringBuffer();

		//If Error Code does not return with Success, send no data just message So, error code != 0 means error occurred
		if(tradeOrder.getErrorCode() == 0) { //action is add order
			data.append("Action=ADDORDER");
			data.append("$Source=0");
			data.append("$SessionNo= ");
			data.append("$Scrip=BARLEYJPR~F:20-AUG-07");
			data.append("$Quantity=" + Integer.parseInt("10"));
			data.append("$MinQuantity=" + Integer.parseInt("0"));
			// Several pairs are written in one append.
			data.append("$orderType=SPREAD$DisclosedQuantity=0$OriginalRemainingQty=0$Price=125");
			data.append("$TriggerPrice=0");
			data.append("$buysellIndicator=B");
			data.append("$ClientCode=" + tradeOrder.getClientCode());
			data.append("$Exchange=NCDEX");
			data.append("$Market=0");
			data.append("$OrderTerms=IOC");
			data.append("$TermValidity= ");
			data.append("$DeliveryTerms=D");
			data.append("$MarketSegment=RL");
			data.append("$Currency=RUPEE");
			data.append("$OrderPlacedBy=" + tradeOrder.getClientCode().toUpperCase());
			data.append("$Remarks=test$matchInd=0");
			data.append("$singleFillIndicator=0$tradingAccount=MAR$password=" + tradeOrder.getPassword());
			data.append("$buySellType=Buy$counterPartyBrokerID= ");
			data.append("$accRefCode= ");
			data.append("$spreadScrip= ");
			data.append("$deliveryFlag=MAR$AONFlag=0");
			data.append("$AMOBulkIndicator= ");			
			data.append("$auctionNo= ");			
			data.append("$productType=FUTURE");			
		} else { //send only error message otherwise
			data.append(tradeOrder.getErrorCode());
			data.append("$" + tradeOrder.getMessage());
		}
		belmebexLogger.debug("Control returning from method -> getString "
				+ this.getClass());
		return data.toString();
	}
	
	/**
	 * Fills this object in place and returns it. On any exception it logs a warning and returns
	 * null, and the fields set before the failure keep their new values.
	 */
	public Object makeObjectFromString(String data) {
		belmebexLogger.debug("Control entered in method -> makeObjectFromString "
				+ this.getClass());
		HashMap variableMap = new HashMap();
		TradeAnywhereSpreadOrder order = new TradeAnywhereSpreadOrder();
		// Pairs are split on '$'. The name is read up to the first '=', and nextToken("") then
		// takes the rest of the pair with its leading '=', which substring(1) drops. So
		// 'Remarks=a=b' keeps 'a=b', 'Remarks=' gives an empty value, and a pair with no '='
		// throws and ends in null. Names are upper-cased, so keys match in any case, and a
		// repeated name keeps its last value.
		StringTokenizer st = new StringTokenizer(data, "$");
		try {
			while (st.hasMoreTokens()) {
				String nameValue = st.nextToken();
				StringTokenizer token = new StringTokenizer(nameValue, "=");
				String name = token.nextToken().toUpperCase(); // Name of Property
				String value = token.nextToken("").substring(1);
				variableMap.put(name, value); // Setting it in the map
			}
			// Each numeric key read below must be present and numeric, because Integer.parseInt
			// throws on null or empty text and Double.valueOf throws on null, sending control to
			// the catch. These keys are SOURCE, QUANTITY, MINQUANTITY, DISCLOSEDQUANTITY,
			// ORIGINALREMAININGQTY, PRICE, TRIGGERPRICE, TRADEMODIFYTYPE, EXERCISETYPE,
			// MATCHEDIND, AONFLAG, DEMAT, and the quantity and price keys of legs two and three.
			// An absent text key just leaves its field null.
			this.setSource(Integer.parseInt((String) variableMap.get("SOURCE")));
			this.setSessionNo((String) variableMap.get("SESSIONNO"));
			this.setScrip((String) variableMap.get("SCRIP"));
			this.setQuantity(Integer.parseInt((String)variableMap.get("QUANTITY")));
			this.setMinQuantity(Integer.parseInt((String)variableMap.get("MINQUANTITY")));
			this.setDisclosedQuantity(Integer.parseInt((String)variableMap.get("DISCLOSEDQUANTITY")));
			this.setOrigRemainingQty(Integer.parseInt((String)variableMap.get("ORIGINALREMAININGQTY")));
			this.setPrice(Double.valueOf((String)variableMap.get("PRICE")));
			this.setTriggerPrice(Double.valueOf((String)variableMap.get("TRIGGERPRICE")));
			this.setBuySellIndicator((String) variableMap.get("BUYSELLINDICATOR"));
			this.setClientCode((String) variableMap.get("CLIENTCODE"));
			this.setExchange((String) variableMap.get("EXCHANGE"));
			this.setMarket((String) variableMap.get("MARKET"));
			this.setOrderTerms((String) variableMap.get("ORDERTERMS"));
			this.setTermValidity((String) variableMap.get("TERMVALIDITY"));
			this.setDeliveryTerms((String) variableMap.get("DELIVERYTERMS"));
			this.setMarketSegment((String) variableMap.get("MARKETSEGMENT"));
			this.setCurrency((String) variableMap.get("CURRENCY"));
			this.setTranID((String) variableMap.get("TRANID"));
			exchangeOrderID = (String) variableMap.get("EXCHANGEORDERID");
			exchangeTradeId = (String) variableMap.get("EXCHANGETRADEID");
			this.tradeModifyType = Integer.parseInt(((String) variableMap.get("TRADEMODIFYTYPE")));
			this.setOrderPlacedBy((String) variableMap.get("ORDERPLACEDBY"));
			this.setRemarks((String) variableMap.get("REMARKS"));
			exchangeOrderID = (String) variableMap.get("EXCHANGEORDERID"); 
			exerciseType = Integer.parseInt(((String) variableMap.get("EXERCISETYPE")));
			AMOBulkIndicator = (String) variableMap.get("AMOFLAG");
			this.setCounterPartyBrokerID((String) variableMap.get("COUNTERPARTYBROKERID"));
			this.setAction((String) variableMap.get("ACTION"));
			orderType = (String) variableMap.get("ORDERTYPE");
			this.setMatchedInd(Integer.parseInt(((String) variableMap.get("MATCHEDIND"))));
			this.setSingleFillIndicator((String) variableMap.get("SINGLEFILLINDICATOR"));
			this.setTradingAccount((String) variableMap.get("TRADINGACCOUNT"));
			this.setPassword((String) variableMap.get("PASSWORD"));
			this.setBuySellType((String) variableMap.get("BUYSELLTYPE"));
			this.setAuctionNo((String)variableMap.get("AUCTIONNO"));
			this.setAccRefCode((String) variableMap.get("ACCREFCODE")); 
			productType = (String) variableMap.get("PRODUCTTYPE");
			spreadScrip = (String) variableMap.get("SPREADSCRIP"); 
			deliveryFlag = (String) variableMap.get("DELIVERYFLAG");
			AONFlag = Integer.parseInt(((String) variableMap.get("AONFLAG")));
			AMOBulkIndicator = (String) variableMap.get("AMOBULKINDICATOR");
			Demat = Integer.parseInt(((String) variableMap.get("DEMAT")));
			Warehouse = (String) variableMap.get("WAREHOUSE");
			
		       // The leg fields are read last, so when a leg-two or leg-three number is missing,
		       // all the parent fields above are already set even though null is returned.
		       buySellInd2 = (String) variableMap.get("BUYSELLINDICATOR2");
		       buySellInd3 = (String) variableMap.get("BUYSELLINDICATOR3");
		       market2 = (String) variableMap.get("MARKET2");
		       market3 = (String) variableMap.get("MARKET3");
		       scrip2 = (String) variableMap.get("SCRIP2");
		       scrip3 = (String) variableMap.get("SCRIP3");
		       productType2 = (String) variableMap.get("PRODUCTTYPE2");
		       productType3 = (String) variableMap.get("PRODUCTTYPE3");
		       quantity2 = Integer.parseInt(((String) variableMap.get("QUANTITY2")));
		       quantity3 = Integer.parseInt(((String) variableMap.get("QUANTITY3")));
		       price2 = Double.valueOf((String) variableMap.get("PRICE2"));
		       price3 = Double.valueOf((String) variableMap.get("PRICE3"));

			belmebexLogger.debug("Control returning from method -> makeObjectFromString "
					+ this.getClass());
			return this;
		} catch (Exception e) {
			// Only the class name is logged, not the exception or the key that failed.
			belmebexLogger.warn("Exception occured while processing data - " + this.getClass().getName());
			return null;
		}
	}
	
	public java.lang.String getTranID() {
		return super.getTranID();
	}

	public int getErrorCode() {
		return super.getErrorCode();
	}

	public String getMessage() {
		return super.getMessage();
	}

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
