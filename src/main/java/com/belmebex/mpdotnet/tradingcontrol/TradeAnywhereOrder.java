/*
 * Holds one order's fields and converts them between several text formats. makeObjectFromString
 * fills the fields from '$'-separated name=value pairs. getParamString writes a subset of them as
 * '&'-joined key=value pairs. setValues reads a '#'-delimited reply into the inherited tran ID,
 * error code and message. getOrderString and getString turn the result into a readable summary or
 * a '^'-delimited record. The inherited action chooses the branch taken in setValues,
 * getOrderString and getString, and the methods share their state only through the instance fields
 * and the inherited values.
 */
package com.belmebex.mpdotnet.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.tradingapi.Order;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

public class TradeAnywhereOrder extends Order {
    private static final long serialVersionUID = 1L;
    /**
     * Rebuilt from scratch on each getParamString call, so it only ever holds the most recently
     * built string.
     */
    private StringBuffer paramString;
    /**
     * The int and double fields default to 0 until set; 0 is also what getParamString emits for
     * them when they are never set.
     */
    private int  source;
    private int  quantity;
    private int  minQuantity;
    private int  matchedInd;
    private int  disclosedQuantity;
    private int  origRemainingQty;

    /**
     * A price of exactly 0 is shown as "Market" rather than a number in getOrderString.
     */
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
    /**
     * Only reachable through its getter and setter; none of the parsing or formatting methods here
     * read or write it.
     */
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
     * The defaults on these public fields apply only until makeObjectFromString runs, which
     * replaces Warehouse and exchangeTradeId with null when their keys are absent.
     */
    public String Warehouse = "";
    public int Demat = 0;
    public boolean isMargin = false;
    public String exchangeTradeId = "";
    public int tradeModifyType = -1;
    
    public static final int CLIENTMODIFICATION  = 1;
    public static final int PRODUCTMODIFICATION = 2;

   

    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
    /**
     * Written as the first '^'-separated field of every record that getString builds, whether the
     * order succeeded or failed.
     */
    private String ID_ORDER = "1010";
    public String oldModifiedProduct;
    public int isSquareOff=0;
    public int protectionPercent=0;
  
    public TradeAnywhereOrder() {
        // Starting at "" makes an unset product type come out as "productType=" in getParamString,
        // while other unset strings come out as "null".
        productType="";
    }

    /**
     * When the tradeanywhere sends data, they would be in the format 
     * tranid#errorCode#message# or errorCode##message#
     */
    @Override
    public Response setValues(String valuesList){
        // StringTokenizer merges consecutive '#' characters, so "12##Rejected#" yields just "12"
        // and "Rejected". A missing token throws NoSuchElementException, and a message containing
        // '#' is cut at that character.
        StringTokenizer st = new StringTokenizer(valuesList,"#");
        // The tran ID is read first for every action except DELETE and CONFIRM (any case). For
        // example, an add reply "T7#0#Accepted#" gives tran ID "T7", error 0, message "Accepted",
        // while a delete reply "0##Done#" gives error 0 and message "Done".
        if( !getAction().equalsIgnoreCase("DELETE") &&
            !getAction().equalsIgnoreCase("Confirm")) {//first time order placement...
            setTranID(st.nextToken());
        }
        // A non-numeric code here throws NumberFormatException out of setValues, leaving the tran
        // ID possibly already updated.
        setErrorCode(Integer.parseInt(st.nextToken()));

        setMessage(st.nextToken());
        // The Response is built from the values just stored, so it matches what the getters return
        // afterwards.
        return new Response(getErrorCode(), getMessage(),this);
    }

    @Override
    public String getParamString() {        
        // A fresh buffer is needed because the field persists between calls; reusing it would
        // append a second copy of every pair.
        paramString = new StringBuffer("");
        // Values are appended exactly as held, with no encoding. Doubles use Double.toString, so a
        // price of 0 appears as "price=0.0" and 101.5 as "price=101.5".
        paramString.append("source="+source);
        paramString.append("&quantity="+quantity);
        paramString.append("&minQuantity="+minQuantity);
        paramString.append("&matchedInd="+matchedInd);
        paramString.append("&disclosedQuantity="+disclosedQuantity);
        paramString.append("&origRemainingQty="+origRemainingQty);

        paramString.append("&price="+price);
        // The key here, like every other key, has no space before '='.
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
        // The action comes from the inherited getter and is the only parameter not held in this
        // class's own fields.
        paramString.append("&action="+getAction());

        return paramString.toString();
    }

    @Override
    public String getOrderString() {
        // The action is trimmed here, so " ADDORDER " still matches; setValues and getString
        // compare it untrimmed.
        if(getAction().trim().equalsIgnoreCase("ADDORDER")) {
            // Example: exchange "NSE", scrip "ABC", type "BUY", quantity 10, price 0 gives "Placed
            // order for NSE.ABC to BUY 10 qty @ Market for C1 on …". The " by X" part is added
            // only when clientCode and orderPlacedBy differ, ignoring case, and the time is the
            // current time in the default locale's format.
            return new String("Placed order for "+exchange+"."+scrip+
                              " to "+buySellType+" "+quantity+" qty @ "+(price!=0?String.valueOf(price):"Market")+
                              " for "+clientCode+(clientCode.equalsIgnoreCase(orderPlacedBy)?"":" by "+orderPlacedBy)+
                              " on "+new Date().toLocaleString());
        }
        else if(getAction().trim().equalsIgnoreCase("CONFIRM")) {
            // A modification summary names the tran ID and the new quantity and price, but not the
            // buy/sell type.
            return new String("Modified order "+getTranID()+" for "+exchange+"."+scrip+
                              " to "+quantity+" qty @ "+(price!=0?String.valueOf(price):"Market")+
                              " for "+clientCode+(clientCode.equalsIgnoreCase(orderPlacedBy)?"":" by "+orderPlacedBy)+
                              " on "+new Date().toLocaleString());
        }
        else if(getAction().trim().equalsIgnoreCase("DELETE")) {
            // A cancellation summary gives neither quantity nor price.
            return new String("Cancelled order "+getTranID()+" on "+exchange+" for "+clientCode+
                              (clientCode.equalsIgnoreCase(orderPlacedBy)?"":" by "+orderPlacedBy)+
                              " on "+new Date().toLocaleString());
        }
        else {
            // Any other action gets an empty summary rather than null.
            return "";
        }
    }

    /**
     * Reads only from the passed order, not from this instance, apart from ID_ORDER.
     */
    public String getString(TradeAnywhereOrder tradeOrder) {
        String data     = "";
        StringBuffer finalData = new StringBuffer();
        // On success the third field is the payload length. A tran ID "55" gives data
        // "OREOrderID=55" (13 characters), so the record is "1010^0^13^OREOrderID=55". Any action
        // outside the four listed leaves data empty, giving "1010^0^0^".
        if(tradeOrder.getErrorCode() == 0) {
            if(tradeOrder.getAction().equalsIgnoreCase("ADDORDER")) {
                data = "OREOrderID="+tradeOrder.getTranID();
            }
            else if(tradeOrder.getAction().equalsIgnoreCase("CONFIRM") ||
                    tradeOrder.getAction().equalsIgnoreCase("DELETE")  ||
                    tradeOrder.getAction().equalsIgnoreCase("MODIFYTRADE")){
                data = "Message="+tradeOrder.getMessage();
            }
            finalData.append(ID_ORDER+"^");//command id
            finalData.append(tradeOrder.getErrorCode()+"^");//error code
            finalData.append(data.length()+"^");
            finalData.append(data);
        }
        else {
            // On failure the third field holds the tran ID instead of a length, and the message
            // follows unprefixed, for example "1010^-3^-1^Invalid scrip".
            String tranID = tradeOrder.getTranID();
            // A null or blank tran ID is written as "-1" so the third field is never empty.
            if(tranID == null || tranID.trim().equalsIgnoreCase(""))
                tranID = "-1";
            finalData.append(ID_ORDER+"^");//command id
            finalData.append(tradeOrder.getErrorCode()+"^");//error code
            finalData.append(tranID+"^");
            finalData.append(tradeOrder.getMessage());
        }
        return finalData.toString();
    }

    /**
     * Fills this instance, not a new object, and returns it. Pairs are separated by '$', and keys
     * are upper-cased, so "quantity=5" and "QUANTITY=5" match alike; with a duplicate key the
     * later pair wins.
     */
    public Object makeObjectFromString(String data) {
        HashMap variableMap = new HashMap();
        new TradeAnywhereOrder();
        StringTokenizer st = new StringTokenizer(data,"$");
        try {
            while(st.hasMoreTokens()) {
                String nameValue = st.nextToken();
                // A pair is split at its first '=', so a value keeps any '=' it holds; a pair with
                // no '=' throws and aborts the parse.
                StringTokenizer token = new StringTokenizer(nameValue,"=");
                String name = token.nextToken().toUpperCase();
                // nextToken("") switches to an empty delimiter set and returns the rest of the
                // pair including its leading '='; substring(1) drops that '='. So "REMARKS="
                // yields "" and "REMARKS=a=b" yields "a=b".
                String value= token.nextToken("").substring(1);
                variableMap.put(name,value);
              
            }
            // Numeric keys are required: a missing SOURCE, QUANTITY and the like gives
            // parseInt(null), and a missing PRICE or TRIGGERPRICE throws on toString. Either way
            // the catch returns null, with fields set before the failure left in place. Missing
            // string keys simply set null.
            setSource(Integer.parseInt((String)variableMap.get("SOURCE")));
            setSessionNo((String)variableMap.get("SESSIONNO"));
            setScrip((String)variableMap.get("SCRIP"));
            setQuantity(Integer.parseInt((String)variableMap.get("QUANTITY")));
            setMinQuantity(Integer.parseInt((String)variableMap.get("MINQUANTITY")));
            setDisclosedQuantity(Integer.parseInt((String)variableMap.get("DISCLOSEDQUANTITY")));
            // The key expected here is ORIGINALREMAININGQTY, which differs from the field's name.
            setOrigRemainingQty(Integer.parseInt((String)variableMap.get("ORIGINALREMAININGQTY")));
            // Accepts any text Double.valueOf parses, such as "101.25" or "1e2".
            setPrice(Double.valueOf(((String)variableMap.get("PRICE")).toString()).doubleValue());
            setTriggerPrice(Double.valueOf(((String)variableMap.get("TRIGGERPRICE")).toString()).doubleValue());
            setBuySellIndicator((String)variableMap.get("BUYSELLINDICATOR"));
            setClientCode((String)variableMap.get("CLIENTCODE"));
            setExchange((String)variableMap.get("EXCHANGE"));
            setMarket((String)variableMap.get("MARKET"));
            setOrderTerms((String)variableMap.get("ORDERTERMS"));
            setTermValidity((String)variableMap.get("TERMVALIDITY"));
            setDeliveryTerms((String)variableMap.get("DELIVERYTERMS"));
            setMarketSegment((String)variableMap.get("MARKETSEGMENT"));
            setCurrency((String)variableMap.get("CURRENCY"));
            setTranID((String)variableMap.get("TRANID"));
            this.exchangeOrderID=(String)variableMap.get("EXCHANGEORDERID");
            this.exchangeTradeId=(String)variableMap.get("EXCHANGETRADEID");
            // TRADEMODIFYTYPE is required, so the -1 default never survives a successful parse.
            this.tradeModifyType=Integer.parseInt((String)variableMap.get("TRADEMODIFYTYPE"));
            
            setOrderPlacedBy((String)variableMap.get("ORDERPLACEDBY"));
            setRemarks((String)variableMap.get("REMARKS"));
            
            this.exchangeOrderID=(String)variableMap.get("EXCHANGEORDERID");
            this.exerciseType = Integer.parseInt((String)variableMap.get("EXERCISETYPE"));
            // This AMOFLAG value is always replaced below by AMOBULKINDICATOR, and becomes null
            // when that key is absent.
            this.AMOBulkIndicator = (String)variableMap.get("AMOFLAG");
            setCounterPartyBrokerID((String)variableMap.get("COUNTERPARTYBROKERID"));
            setAction((String)variableMap.get("ACTION"));
            
            this.orderType = (String)variableMap.get("ORDERTYPE");
            // The key read is MATCHIND, and like AONFLAG and EXERCISETYPE it is required.
            this.matchedInd = Integer.parseInt((String)variableMap.get("MATCHIND"));
            this.singleFillIndicator = (String)variableMap.get("SINGLEFILLINDICATOR");
            this.tradingAccount = (String)variableMap.get("TRADINGACCOUNT");
            this.password = (String)variableMap.get("PASSWORD");
            this.buySellType = (String)variableMap.get("BUYSELLTYPE");
            this.auctionNo = (String)variableMap.get("AUCTIONNO");
            this.accRefCode = (String)variableMap.get("ACCREFCODE");
            this.productType=(String)variableMap.get("PRODUCTTYPE");
            this.spreadScrip = (String)variableMap.get("SPREADSCRIP");
            
            this.deliveryFlag = (String)variableMap.get("DELIVERYFLAG");
            this.AONFlag = Integer.parseInt((String)variableMap.get("AONFLAG"));
           
            this.AMOBulkIndicator = (String)variableMap.get("AMOBULKINDICATOR");
            // DEMAT is optional and falls back to 0 when absent; a present but non-numeric value
            // still aborts the parse.
            this.Demat = Integer.parseInt((String)variableMap.get("DEMAT") != null?(String)variableMap.get("DEMAT"):"0");
            this.Warehouse = (String)variableMap.get("WAREHOUSE");

            this.oldModifiedProduct=(String)variableMap.get("OLDMODIFIEDPRODUCT");
            // These two keys fall back to 0 when absent or exactly one space. Any other blank,
            // such as "PROTECTIONPERCENT=" giving "", reaches parseInt and makes the whole parse
            // return null.
            this.protectionPercent=Integer.parseInt(variableMap.get("PROTECTIONPERCENT")!=null && !((String)variableMap.get("PROTECTIONPERCENT")).equals(" ")?(String)variableMap.get("PROTECTIONPERCENT"):"0");
            this.isSquareOff=Integer.parseInt(variableMap.get("ISSQUAREOFF")!=null && !((String)variableMap.get("ISSQUAREOFF")).equals(" ")?(String)variableMap.get("ISSQUAREOFF"):"0");

            return this;
        }
        catch(Exception e) {
            // Only the class name is logged, not the exception or the input, and callers receive
            // null, so they must check for it.
            belmebexLogger.warn("Exception occured while processing data - "+getClass().getName());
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

    /**
     * makeObjectFromString sets this from the ORIGINALREMAININGQTY key.
     */
    public void setOrigRemainingQty(int origRemainingQty) {
        this.origRemainingQty = origRemainingQty;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Setting 0 makes getOrderString describe the order as priced at "Market".
     */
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

    /**
     * getOrderString compares this, ignoring case, against orderPlacedBy to decide whether to add
     * " by …"; a null client code there throws NullPointerException.
     */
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

    /**
     * The stored value goes out verbatim in getParamString's "password=" pair.
     */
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

    /**
     * Also used in getOrderString's " by …" suffix whenever it differs from the client code.
     */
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

    /**
     * The field is public, so it can also be set directly; makeObjectFromString sets it from
     * OLDMODIFIEDPRODUCT, to null when that key is absent.
     */
    public void setOldModifiedProduct(String oldModifiedProduct) {
        this.oldModifiedProduct = oldModifiedProduct;
    }
}
