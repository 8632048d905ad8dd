/*
 * Describes a multi-leg order: a first leg inherited from TradeAnywhereOrder plus second and third
 * legs held here, each with a side, scrip, quantity, price, market and product type.
 * getOrderString turns those legs into a one-line summary for SPREAD, 2L or 3L orders.
 * makeObjectFromString fills both the inherited fields and the leg fields from $-separated
 * name=value text. getString builds an ADDORDER request string or an error string. Reply parsing
 * and parameter rendering are passed through to the superclass unchanged.
 */
package com.belmebex.mpdotnet.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;

import java.util.HashMap;
import java.util.StringTokenizer;

public class TradeAnywhereSpreadOrder extends TradeAnywhereOrder{
	private static final long serialVersionUID = 1L;
	/**
	 * Leg fields read by getOrderString and filled by makeObjectFromString or the setters; until
	 * set, the strings are null and the numbers are 0.
	 */
	private String buySellInd2;
    private String scrip2;
    private String productType2;
    private String market2;
    private int quantity2;
    private double price2;
    private String buySellInd3;
    private String scrip3;
    private String productType3;
    private String market3;
    private int quantity3;
    private double price3;
    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
            .getBelmebexLogger(TradeAnywhereExecution.class);
    /**
     * Passes the reply to the superclass parser unchanged; the second- and third-leg fields are
     * not read or written here.
     */
    public Response setValues(String valuesList) {
        return super.setValues(valuesList);
    }
    public String getParamString() {
        // Yields the superclass string itself, or the text null if the superclass returns null,
        // because String.valueOf(Object) maps a null reference to null.
        return (new StringBuilder(String.valueOf(super.getParamString()))).toString();
    }
    /**
     * Picks the summary by orderType compared ignoring case; any other value gives an empty
     * string, and a null orderType throws NullPointerException. A side reads buy only when its
     * indicator, trimmed, equals B ignoring case; every other value reads sell. The first-leg
     * indicator must be non-null in every branch.
     */
    public String getOrderString() {
        if(orderType.equalsIgnoreCase("SPREAD")) {
            // A SPREAD summary shows one quantity and shows getPrice as the price difference; leg
            // two contributes only its scrip and side, and buySellInd2 must be non-null.
            return new String("Placed Spread normal order for " + this.getExchange() + "." + this.getScrip() + " to " + (this.getBuySellIndicator().trim().equalsIgnoreCase("B") ? "buy" : "sell") + " & " + this.scrip2 + " to " + (this.buySellInd2.trim().equalsIgnoreCase("B") ? "buy" : "sell") + " " + this.getQuantity() + " with price diff " + this.getPrice() + " for " + this.getAccRefCode() + " by " + this.getClientCode());
        } else {
            if(orderType.equalsIgnoreCase("2L")) {
                // In a 2L summary each leg shows its own quantity and price, and a price of
                // exactly 0.0 prints as Market Price. For example, price 0 and price2 101.5 give
                // "@ Market Price & <scrip2> to sell 5 @ 101.5" for a second leg selling 5.
                return new String("Placed 2L Order for " + this.getExchange() + "." + this.getScrip() + " to " + (this.getBuySellIndicator().trim().equalsIgnoreCase("B") ? "buy" : "sell") + " " + this.getQuantity() + " @ " + (this.getPrice() == 0.0D ? "Market Price" : new StringBuilder().append(this.getPrice()).toString()) + " & " + this.scrip2 + " to " + (this.buySellInd2.trim().equalsIgnoreCase("B") ? "buy" : "sell") + " " + this.quantity2 + " @ " + (this.price2 == 0.0D ? "Market Price" : new StringBuilder().append(this.price2).toString()) + " for " + this.getAccRefCode() + " by " + this.getClientCode());
            } else {
                if(orderType.equalsIgnoreCase("3L")) {
                    // buySellInd2 and buySellInd3 must be set, or trim() throws
                    // NullPointerException.
                    return new String("Placed 3L Order for " + this.getExchange() + "." + this.getScrip() + " to " + (this.getBuySellIndicator().trim().equalsIgnoreCase("B") ? "buy" : "sell") + " " + this.getQuantity() + " @ " + (this.getPrice() == 0.0D ? "Market Price" : new StringBuilder().append(this.getPrice()).toString()) + " & " + this.scrip2 + " to " + (this.buySellInd2.trim().equalsIgnoreCase("B") ? "buy" : "sell") + " " + this.quantity2 + " @ " + (this.price2 == 0.0D ? "Market Price" : new StringBuilder().append(this.price2).toString()) + " & " + this.scrip3 + " to " + (this.buySellInd3.trim().equalsIgnoreCase("B") ? "buy" : "sell") + " " + this.quantity3 + " @ " + (this.price3 == 0.0D ? "Market Price" : new StringBuilder().append(this.price3).toString()) + " for " + this.getAccRefCode() + " by " + this.getClientCode());
                } else {
                    return "";
                }
            }
        }
    }
    /**
     * This function is used to create a data string based on the Order data.
     * @param tradeOrder
     * @return Data String
     */
    public String getString(TradeAnywhereOrder tradeOrder) {
        // With error code 0, returns an ADDORDER request as $-joined name=value pairs. Only
        // ClientCode, OrderPlacedBy and password come from tradeOrder; every other value is a
        // literal in the code. OrderPlacedBy is the client code upper-cased, so a null client code
        // throws NullPointerException.
        StringBuffer data = new StringBuffer();

        if (tradeOrder.getErrorCode() == 0) {
            data.append("Action=ADDORDER");
            data.append("$Source=0");
            data.append("$SessionNo=" + " ");
            data.append("$Scrip=BARLEYJPR~F:20-AUG-07");
            // Integer.parseInt("10") appends 10, and the MinQuantity line appends 0 the same way.
            data.append("$Quantity=" + Integer.parseInt("10"));
            data.append("$MinQuantity=" + Integer.parseInt("0"));
            data.append("$orderType=SPREAD");
            data.append("$DisclosedQuantity=" + "0");

            data.append("$OriginalRemainingQty=0");
            data.append("$Price=125");
            data.append("$TriggerPrice=0");
            data.append("$buysellIndicator=B");
            data.append("$ClientCode=" + tradeOrder.getClientCode() );
            data.append("$Exchange=NCDEX");
            data.append("$Market=0");
            data.append("$OrderTerms=IOC");
            data.append("$TermValidity=" + " ");
            data.append("$DeliveryTerms=D");
            data.append("$MarketSegment=RL");
            data.append("$Currency=RUPEE");
            data.append("$OrderPlacedBy=" + tradeOrder.getClientCode().toUpperCase());
            data.append("$Remarks=test");
            data.append("$matchInd=0");
            data.append("$singleFillIndicator=0");
            data.append("$tradingAccount=MAR");
            data.append("$password=" + tradeOrder.getPassword());
            data.append("$buySellType=Buy");
            data.append("$counterPartyBrokerID=" + " ");
            data.append("$accRefCode=" + " ");
            data.append("$spreadScrip=" + " ");
            data.append("$deliveryFlag=MAR");
            data.append("$AONFlag=0");
            data.append("$AMOBulkIndicator=" + " ");
            data.append("$auctionNo=" + " ");
            data.append("$productType=FUTURE");

        } else {
            // A non-zero code gives <code>$<message>; for example, code 5 with message Rejected
            // gives 5$Rejected.
            data.append(tradeOrder.getErrorCode());
            data.append("$" + tradeOrder.getMessage());
        }
        return data.toString();
    }

    /**
     * This function used to create the Object of this class from the data
     * string
     * @param data
     * @return Order Object
     */
    public Object makeObjectFromString(String data) {
        // Fills this object, both the inherited fields and the leg fields, from $-separated pairs.
        // It returns this on success, or logs a warning and returns null on any exception. Keys
        // absent from the text set their fields to null, and a repeated name keeps its last value.
        HashMap variableMap = new HashMap();
        new TradeAnywhereSpreadOrder();
        StringTokenizer st = new StringTokenizer(data, "$");
        try {
            // Names are upper-cased before lookup. Values keep any "=" they hold.
            while (st.hasMoreTokens()) {
                String nameValue = st.nextToken();
                StringTokenizer token = new StringTokenizer(nameValue, "=");
                String name = token.nextToken().toUpperCase();
                // nextToken("") switches to an empty delimiter set, so it returns the rest of the
                // pair starting with its =, and substring(1) drops that =. So Remarks=a=b stores
                // a=b and Remarks= stores an empty string. A pair with no = at all throws
                // NoSuchElementException, and the whole call returns null.
                String value = token.nextToken("").substring(1);
                variableMap.put(name, value);
            }
            // SOURCE, QUANTITY, MINQUANTITY, DISCLOSEDQUANTITY, ORIGINALREMAININGQTY, PRICE,
            // TRIGGERPRICE, TRADEMODIFYTYPE, EXERCISETYPE, MATCHEDIND, AONFLAG, DEMAT, QUANTITY2,
            // QUANTITY3, PRICE2 and PRICE3 must all be present and numeric. Integer.parseInt(null)
            // throws NumberFormatException and Double.valueOf(null) throws NullPointerException,
            // and either one sends control to the catch. Fields set before the failing key keep
            // their new values.
            this.setSource(Integer.parseInt((String) variableMap.get("SOURCE")));
            this.setSessionNo((String) variableMap.get("SESSIONNO"));
            this.setScrip((String) variableMap.get("SCRIP"));
            this.setQuantity(Integer.parseInt((String) variableMap.get("QUANTITY")));
            this.setMinQuantity(Integer.parseInt((String) variableMap.get("MINQUANTITY")));
            this.setDisclosedQuantity(Integer.parseInt((String) variableMap.get("DISCLOSEDQUANTITY")));
            this.setOrigRemainingQty(Integer.parseInt((String) variableMap.get("ORIGINALREMAININGQTY")));
            this.setPrice(Double.valueOf((String) variableMap.get("PRICE")));
            this.setTriggerPrice(Double.valueOf((String) variableMap.get("TRIGGERPRICE")));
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
            this.exchangeOrderID = (String) variableMap.get("EXCHANGEORDERID");
            this.exchangeTradeId = (String) variableMap.get("EXCHANGETRADEID");
            this.tradeModifyType = Integer.parseInt((String) variableMap.get("TRADEMODIFYTYPE"));
            this.setOrderPlacedBy((String) variableMap.get("ORDERPLACEDBY"));
            this.setRemarks((String) variableMap.get("REMARKS"));
            this.exchangeOrderID = (String) variableMap.get("EXCHANGEORDERID");
            this.exerciseType = Integer.parseInt((String) variableMap.get("EXERCISETYPE"));
            this.AMOBulkIndicator = (String) variableMap.get("AMOFLAG");
            this.setCounterPartyBrokerID((String) variableMap.get("COUNTERPARTYBROKERID"));
            this.setAction((String) variableMap.get("ACTION"));
            this.orderType = (String) variableMap.get("ORDERTYPE");
            this.setMatchedInd(Integer.parseInt((String) variableMap.get("MATCHEDIND")));
            this.setSingleFillIndicator((String) variableMap.get("SINGLEFILLINDICATOR"));
            this.setTradingAccount((String) variableMap.get("TRADINGACCOUNT"));
            this.setPassword((String) variableMap.get("PASSWORD"));
            this.setBuySellType((String) variableMap.get("BUYSELLTYPE"));
            this.setAuctionNo((String) variableMap.get("AUCTIONNO"));
            this.setAccRefCode((String) variableMap.get("ACCREFCODE"));
            this.productType = (String) variableMap.get("PRODUCTTYPE");
            this.spreadScrip = (String) variableMap.get("SPREADSCRIP");
            this.deliveryFlag = (String) variableMap.get("DELIVERYFLAG");
            this.AONFlag = Integer.parseInt((String) variableMap.get("AONFLAG"));
            // This overwrites the value taken from AMOFLAG above, so AMOFLAG never survives; the
            // field becomes null when AMOBULKINDICATOR is absent.
            this.AMOBulkIndicator = (String) variableMap.get("AMOBULKINDICATOR");
            this.Demat = Integer.parseInt((String) variableMap.get("DEMAT"));
            this.Warehouse = (String) variableMap.get("WAREHOUSE");

            this.buySellInd2 = (String) variableMap.get("BUYSELLINDICATOR2");
            this.buySellInd3 = (String) variableMap.get("BUYSELLINDICATOR3");
            this.market2 = (String) variableMap.get("MARKET2");
            this.market3 = (String) variableMap.get("MARKET3");
            this.scrip2 = (String) variableMap.get("SCRIP2");
            this.scrip3 = (String) variableMap.get("SCRIP3");
            this.productType2 = (String) variableMap.get("PRODUCTTYPE2");
            this.productType3 = (String) variableMap.get("PRODUCTTYPE3");
            // The third-leg quantity and price are parsed even for SPREAD and 2L orders, so text
            // lacking QUANTITY3 or PRICE3 makes the call return null.
            this.quantity2 = Integer.parseInt((String) variableMap.get("QUANTITY2"));
            this.quantity3 = Integer.parseInt((String) variableMap.get("QUANTITY3"));
            this.price2 = Double.valueOf((String) variableMap.get("PRICE2"));
            this.price3 = Double.valueOf((String) variableMap.get("PRICE3"));

            return this;
        } catch (Exception e) {
            // The warning names only this class; the exception and the input text are not logged.
            belmebexLogger.warn("Exception occured while processing data - "
                    + this.getClass().getName());
            return null;
        }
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
    public String getBuySellInd2() {
        return this.buySellInd2;
    }
    public void setBuySellInd2(String buySellInd2) {
        this.buySellInd2 = buySellInd2;
    }
    public String getScrip2() {
        return this.scrip2;
    }
    public void setScrip2(String scrip2) {
        this.scrip2 = scrip2;
    }
    public String getProductType2() {
        return this.productType2;
    }
    public void setProductType2(String productType2) {
        this.productType2 = productType2;
    }
    public String getMarket2() {
        return this.market2;
    }
    public void setMarket2(String market2) {
        this.market2 = market2;
    }
    public int getQuantity2() {
        return this.quantity2;
    }
    public void setQuantity2(int quantity2) {
        this.quantity2 = quantity2;
    }
    public double getPrice2() {
        return this.price2;
    }
    public void setPrice2(double price2) {
        this.price2 = price2;
    }
    public String getBuySellInd3() {
        return this.buySellInd3;
    }
    public void setBuySellInd3(String buySellInd3) {
        this.buySellInd3 = buySellInd3;
    }
    public String getScrip3() {
        return this.scrip3;
    }
    public void setScrip3(String scrip3) {
        this.scrip3 = scrip3;
    }
    public String getProductType3() {
        return this.productType3;
    }
    public void setProductType3(String productType3) {
        this.productType3 = productType3;
    }
    public String getMarket3() {
        return this.market3;
    }
    public void setMarket3(String market3) {
        this.market3 = market3;
    }
    public int getQuantity3() {
        return this.quantity3;
    }
    public void setQuantity3(int quantity3) {
        this.quantity3 = quantity3;
    }
    public double getPrice3() {
        return this.price3;
    }
    public void setPrice3(double price3) {
        this.price3 = price3;
    }
}
