/*
 * Builds per-exchange settings for several clients from a map of client code to an "@"-separated
 * record, and publishes selected results on the shared trading-calls object. The constructor runs
 * prepareMultipleClientValues at once, so the maps are filled when construction returns. Field 0
 * of each record registers exchanges and their trading accounts, through setExchageList as well.
 * Each later list field is a "^" string that alternates an exchange name with "~"-separated
 * values, which are appended into the ExchangeAttributes object registered for that exchange.
 * Those objects are keyed by exchange name alone, so a later client that lists the same exchange
 * replaces the earlier object.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.mp2kmobile.ExchangeAttributes;
import com.belmebex.util.StringParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class TradeAnyWhereMultipleClientDetails {
	private TradeAnywhereTradingCalls tradingCalls = null;
	/**
	 * Replaced on each expiry entry of a listed exchange, so it holds the dates of the last one
	 * processed.
	 */
	public String[] multipleClientExpiryDatesForMarketWatch = null;
	/**
	 * Upper-cased exchange name to its attributes, shared by all clients; field 0 adds entries and
	 * the later fields look them up.
	 */
	public Map exchangePropertiesListForMultiClient = new HashMap();
	/**
	 * Upper-cased client code to a map of upper-cased exchange name to that exchange's accounts
	 * with "~" turned into "^"; it stays null when no record has an account piece.
	 */
	public TreeMap multiClientInformationMap = null;
	private Map<String, String> multiClientResMap = null;
	/**
	 * Client code to the raw fields of its record.
	 */
	public Map<String, String[]> multiClientMap = new HashMap<String, String[]>();
	public Map<String, Map> multiClientTradAcc = new HashMap<String, Map>();
	public Map<String, String> tradingAccMap = new HashMap<String, String>();
	public Map<String, String> exchgMap = new HashMap<String, String>();
    /**
     * Client code to the attributes object last visited by the expiry loop for that client.
     */
    public Map<String, ExchangeAttributes> preparedMultiClientMap = new HashMap<String, ExchangeAttributes>();
    /**
     * Upper-cased account name to the type written after its comma; a later account with the same
     * name replaces the earlier type.
     */
    public HashMap multiClientTradAccNameTypeMap = new HashMap();
    
    /**
     * Positions of the fields in a record once it is split on "@".
     */
    public static final int TRADING_ACCOUNT_EXCHANG_LIST = 0;
    public static final int EXCHANGE_MARKET_SEGMENT_LIST = 1;
    public static final int EXCHANGE_DELIVERY_TERM_LIST = 2;
    public static final int EXCHANGE_TERM_LIST = 3;
    public static final int EXCHANGE_CURRENCY_LIST = 4;
    public static final int IS_MARKET_MAKER = 5;
    public static final int EXCHANGE_PRODUCT_TYPE_LIST = 6;
    public static final int EXCHANGE_ORDER_TYPE_LIST = 7;
    public static final int EXCHANGE_INSTRUMENT_TYPE_LIST = 8;
    public static final int EXCHANGE_OPTIONS_TYPE_LIST = 9;
    public static final int EXCHANGE_EXPIRY_DATE_LIST = 10;
    public static final int IS_AMOBULK = 11;
    public static final int IS_DELIVERY = 12;
    /**
     * Set once any account has type MPT and never cleared in this class.
     */
    public boolean marginPlusExist = false;
    /**
     * Keeps the given map itself rather than a copy and parses it straight away.
     */
    public TradeAnyWhereMultipleClientDetails(Map<String, String> resMap,
			TradeAnywhereTradingCalls tradingCalls) {
		this.multiClientResMap = resMap;
		this.tradingCalls = tradingCalls;
		prepareMultipleClientValues();
	}
	
    /**
     * Field 0 has to be handled before the other fields of a client, because their loops look up
     * the attributes objects it creates.
     */
    public void prepareMultipleClientValues(){
    	String[] multiClinetAttributes = (String[]) null, tmpAttrib = (String[]) null;
        String tradAccList = "";
        String exchangeList = "";
        StringParser s = new StringParser();
        int count = 0,count1 = 0;
        String clientCodeAsKey = null, values = null;
        String[] clientAttrs = new String[11];               
        // Clients are handled in the iteration order of the given map, which decides which values
        // are left in the last-wins fields below.
        Iterator<String> subClientRspItr = multiClientResMap.keySet().iterator();        
        while(subClientRspItr.hasNext()){
        	clientCodeAsKey = subClientRspItr.next();
        	values = multiClientResMap.get(clientCodeAsKey);
        	// String.split drops trailing empty fields, and index 12 (IS_DELIVERY) is read below,
        	// so every record must split into at least 13 fields.
        	clientAttrs = values.split("@");
        	multiClientMap.put(clientCodeAsKey, clientAttrs);
        	 String[] tradingAccount = multiClientMap.get(clientCodeAsKey);
        	 tradAccList = tradingAccount[TRADING_ACCOUNT_EXCHANG_LIST];
        	 multiClinetAttributes = s.parseString(tradAccList, "$");
        	 // Each "^" token is one exchange, such as "NSE$A|acc1,DEL~acc2": the first "$" piece
        	 // is the exchange name and each further piece is a type, "|", then a "~" list of
        	 // accounts.
        	 StringTokenizer stExchg = new StringTokenizer(tradAccList,"^");
        	 ExchangeAttributes tempEA = null;
        	 while(stExchg.hasMoreTokens()){
        		 multiClinetAttributes = s.parseString(stExchg.nextToken(), "$");
        		 String tmpExchg = multiClinetAttributes[0].trim();
        		 // Each call rebuilds this client's exchange string and account map from the whole
        		 // list, so calling it once per token leaves the same result.
        		 setExchageList(clientCodeAsKey, tradAccList);
        		 
                 // A new object for each token, which replaces any earlier entry for the same
                 // exchange, whether from this client or an earlier one.
                 tempEA = new ExchangeAttributes(); 
                 // Only ever set to true here, never back to false.
                 if (tmpExchg.equalsIgnoreCase("FONSE"))
                     tradingCalls.FOPermissions = true;
                 // Names are appended as name plus "^", so the check looks for the whole name
                 // between separators.
                 if (!("^" + exchangeList.trim()).contains("^" + tmpExchg + "^")){
                     // With exchangeList at "NSE^BSE^", the name BSE is found inside "^NSE^BSE^"
                     // and not added again, while MCX would give "NSE^BSE^MCX^".
                     exchangeList = exchangeList + tmpExchg + "^";
                 }
                 // The map is created once and keeps the accounts of every exchange of every
                 // client.
                 if (multiClientInformationMap == null)
                     multiClientInformationMap = new TreeMap(new ClientInfo());
                 exchangePropertiesListForMultiClient.put(
                     tmpExchg.trim().toUpperCase(), tempEA);
                 // A piece whose type matches ExchangeAttributes.DERIVATIVE or EQUITY sets the
                 // matching account list, with "~" turned into "^"; a piece with any other type
                 // sets neither.
                 for (int i = 1; i < multiClinetAttributes.length; i++) {
                     String[] tmp = s.parseString(
                         multiClinetAttributes[i], "|");
                     if (tmp[0].trim().equalsIgnoreCase(ExchangeAttributes.DERIVATIVE))
                         tempEA.setDTradingAccountExchangeList(
                             tmp[1].trim().replace('~', '^'));
                     else if (tmp[0].trim().equalsIgnoreCase(ExchangeAttributes.EQUITY))
                         tempEA.setETradingAccountExchangeList(
                             tmp[1].trim().replace('~', '^'));
                     TreeMap tradingAccountMap = (TreeMap) multiClientInformationMap.get(clientCodeAsKey.trim().toUpperCase());
                     if(tradingAccountMap == null){
                    	 tradingAccountMap =  new TreeMap(new ClientInfo());
                    	 multiClientInformationMap.put(clientCodeAsKey.trim().toUpperCase(), tradingAccountMap);
                     }
                     // Each account token is "name,type"; a token without a comma still goes into
                     // tradingAccountMap but sets none of the fields below.
                     StringTokenizer stoken = new StringTokenizer(tmp[1],"~");
                     while(stoken.hasMoreTokens()){
                    	 String tmpDelAcc = stoken.nextToken().trim();
                    	 int index = -1;
                    	 if((index=tmpDelAcc.indexOf(",")) != -1){
                    		 String temp1 = tmpDelAcc.substring(0, index).trim();
                 		    String temp2 = tmpDelAcc.substring(index+1).trim();
                    		 
                    		 if((temp1 != null) && (temp2 != null)){
                    			 multiClientTradAccNameTypeMap.put(temp1.trim().toUpperCase(), temp2.trim());
                    		 }
                    		 if((temp2 != null) && temp2.trim().equalsIgnoreCase("DEL")){
                    			 // When several accounts have type DEL, the last one seen across
                    			 // all clients is kept; MTF works the same way below.
                    			 tradingCalls.delTradAcc = temp1;
                    		 }
                    		 if((temp2 != null) && temp2.trim().equalsIgnoreCase("MTF")){
                    			 tradingCalls.mtfTradAcc = temp1; 
                    		 }
                    		 if((temp2 != null) && temp2.trim().toUpperCase().equalsIgnoreCase("MPT")){
                    			 marginPlusExist = true;
                    		 }
                    	 }
                     }                           
                     // When an exchange has several type pieces, the accounts of the last piece
                     // replace those of the earlier ones.
                     tradingAccountMap.put(tmpExchg.trim().toUpperCase(),tmp[1].trim().replace('~','^'));                    
                 }
        	 }
             // exchangeList is declared outside the client loop, so this value grows with each
             // client and ends up holding every client's exchanges.
             tradingCalls.userExchangeList = exchangeList;

             // code to populate the respective Exchanges' Market segments
             String [] exchangeMarketSegmentList = multiClientMap.get(clientCodeAsKey);
             String tmpExchMarketSegmet = exchangeMarketSegmentList[EXCHANGE_MARKET_SEGMENT_LIST];
             multiClinetAttributes = s
                     .parseString(tmpExchMarketSegmet, "^");
             count = 0;
             // The pieces are read as pairs, with count moving by two each time:
             // "NSE^RL~AU^BSE^RL" appends "RL^AU^" to NSE and "RL^" to BSE. A field with a single
             // piece is skipped, and an odd number of pieces runs the index past the end.
             while ((count < multiClinetAttributes.length)&& (multiClinetAttributes.length > 1)) {
                 tempEA = (ExchangeAttributes) exchangePropertiesListForMultiClient
                         .get(multiClinetAttributes[count++].trim().toUpperCase());
                 tmpAttrib = s.parseString(
                         multiClinetAttributes[count++].trim(), "~");                 
                 for (count1 = 0; count1 < tmpAttrib.length; count1++) {
                     tempEA.setExchangeMarketSegmentList(tempEA.getExchangeMarketSegmentList() + tmpAttrib[count1].trim() + "^");
                 }
             }

             // code to populate the respective Exchanges' DeliveryTermsList
             String [] exchangeDeliveryTermList = multiClientMap.get(clientCodeAsKey);
             String tmpexchangeDeliveryTermList = exchangeDeliveryTermList[EXCHANGE_DELIVERY_TERM_LIST];
             multiClinetAttributes = s.parseString(tmpexchangeDeliveryTermList, "^");
             count = 0;
             while ((count < multiClinetAttributes.length)&& (multiClinetAttributes.length > 1)) {
                 tempEA = (ExchangeAttributes) exchangePropertiesListForMultiClient
                         .get(multiClinetAttributes[count++].trim().toUpperCase());
                 tmpAttrib = s.parseString(multiClinetAttributes[count++].trim(), "~");                 
                 for (count1 = 0; count1 < tmpAttrib.length; count1++) {
                     tempEA.setExchangeDeliveryTermsList(tempEA.getExchangeDeliveryTermsList()+ tmpAttrib[count1].trim() + "^");
                 }
             }

             // code to populate the respective Exchanges' TermsList
             String [] exchangeTermList = multiClientMap.get(clientCodeAsKey);
             String tmpExchangTermList = exchangeTermList[EXCHANGE_TERM_LIST];
             multiClinetAttributes = s.parseString(tmpExchangTermList, "^");
             count = 0;
             while ((count < multiClinetAttributes.length)&& (multiClinetAttributes.length > 1)) {
                 tempEA = (ExchangeAttributes) exchangePropertiesListForMultiClient
                         .get(multiClinetAttributes[count++].trim().toUpperCase());
                 tmpAttrib = s.parseString(multiClinetAttributes[count++].trim(), "~");                 
                 for (count1 = 0; count1 < tmpAttrib.length; count1++) {
                     tempEA.setExchangeTermsList(tempEA.getExchangeTermsList()
                            + tmpAttrib[count1].trim() + "^");
                 }
             }

             // code to populate the respective Exchanges' Currency List
             String [] exchangeCurrencyList = multiClientMap.get(clientCodeAsKey);
             String tmpExchgCurrencyList = exchangeCurrencyList[EXCHANGE_CURRENCY_LIST];
             multiClinetAttributes = s.parseString(tmpExchgCurrencyList, "^");
             count = 0;
             while ((count < multiClinetAttributes.length)&& (multiClinetAttributes.length > 1)) {
                 tempEA = (ExchangeAttributes) exchangePropertiesListForMultiClient
                         .get(multiClinetAttributes[count++].trim().toUpperCase());
                 tmpAttrib = s.parseString(multiClinetAttributes[count++].trim(), "~");                 
                 for (count1 = 0; count1 < tmpAttrib.length; count1++) {
                     tempEA.setExchangeCurrencyList(tempEA.getExchangeCurrencyList()
                            + tmpAttrib[count1].trim() + "^");
                 }
             }

             // code to populate the respective Exchanges' Product Type List
             String [] exchangeProductList = multiClientMap.get(clientCodeAsKey);
             String tmpExchgProductList = exchangeProductList[EXCHANGE_PRODUCT_TYPE_LIST];
             multiClinetAttributes = s.parseString(tmpExchgProductList, "^");
             count = 0;
             while ((count < multiClinetAttributes.length)&& (multiClinetAttributes.length > 1)) {
                 tempEA = (ExchangeAttributes) exchangePropertiesListForMultiClient
                         .get(multiClinetAttributes[count++].trim().toUpperCase());
                 tmpAttrib = s.parseString(multiClinetAttributes[count++].trim(), "~");                 
                 for (count1 = 0; count1 < tmpAttrib.length; count1++) {
                     tempEA.setExchangeProductTypesList(tempEA.getExchangeProductTypesList()
                            + tmpAttrib[count1].trim() + "^");
                 }
             }

             // code to populate the respective Exchanges' Order Type List
             String [] exchangeOrderTypeList = multiClientMap.get(clientCodeAsKey);
             String tmpExchgOrderTypeList = exchangeOrderTypeList[EXCHANGE_ORDER_TYPE_LIST];
             multiClinetAttributes = s.parseString(tmpExchgOrderTypeList, "^");
             count = 0;
             while ((count < multiClinetAttributes.length)&& (multiClinetAttributes.length > 1)) {
                 tempEA = (ExchangeAttributes) exchangePropertiesListForMultiClient
                         .get(multiClinetAttributes[count++].trim().toUpperCase());
                 tmpAttrib = s.parseString(multiClinetAttributes[count++].trim(), "~");                 
                 for (count1 = 0; count1 < tmpAttrib.length; count1++) {
                     tempEA.setExchangeOrderTypeList(tempEA.getExchangeOrderTypeList()
                            + tmpAttrib[count1].trim() + "^");
                 }
             }

             // code to populate the respective Exchanges' Instrument Type List
             String [] exchangeInstrumentTypeList = multiClientMap.get(clientCodeAsKey);
             String tmpExchgInstrumentList = exchangeInstrumentTypeList[EXCHANGE_INSTRUMENT_TYPE_LIST];
             multiClinetAttributes = s.parseString(tmpExchgInstrumentList, "^");
             count = 0;
             while ((count < multiClinetAttributes.length)&& (multiClinetAttributes.length > 1)) {
                 tempEA = (ExchangeAttributes) exchangePropertiesListForMultiClient
                         .get(multiClinetAttributes[count++].trim().toUpperCase());
                 tmpAttrib = s.parseString(multiClinetAttributes[count++].trim(), "~");                 
                 for (count1 = 0; count1 < tmpAttrib.length; count1++) {
                     tempEA.setExchangeDerivativeInstrumentsList(tempEA.getExchangeDerivativeInstrumentsList()
                            + tmpAttrib[count1].trim() + "^");
                 }
             }

             // the AMOBULK flag is parsed but not stored
             String [] amobulkAllow = multiClientMap.get(clientCodeAsKey);
             // Integer.parseInt throws NumberFormatException unless the field, untrimmed, is a
             // whole number, so this field and the delivery flag below must hold integers.
             Integer.parseInt(amobulkAllow[IS_AMOBULK]);

             // the Delivery flag is parsed but not stored
             String [] deliveryAllow = multiClientMap.get(clientCodeAsKey);
             Integer.parseInt(deliveryAllow[IS_DELIVERY]);

             // code to populate the respective Exchanges' OptionsList
             String [] exchangeOptionTypeList = multiClientMap.get(clientCodeAsKey);
             String tmpExchgOptionTypeList = exchangeOptionTypeList[EXCHANGE_OPTIONS_TYPE_LIST];
             multiClinetAttributes = s.parseString(tmpExchgOptionTypeList, "^");
             count = 0;
             while ((count < multiClinetAttributes.length)&& (multiClinetAttributes.length > 1)) {
                 tempEA = (ExchangeAttributes) exchangePropertiesListForMultiClient
                         .get(multiClinetAttributes[count++].trim().toUpperCase());
                 tmpAttrib = s.parseString(multiClinetAttributes[count++].trim(), "~");                 
                 for (count1 = 0; count1 < tmpAttrib.length; count1++) {
                     tempEA.setExchangeOptionTypesList(tempEA.getExchangeOptionTypesList()
                            + tmpAttrib[count1].trim() + "^");
                 }
             }

             // code to populate the respective Exchanges' Expiry Dates list
             String [] exchangeExpiryDateList = multiClientMap.get(clientCodeAsKey);
             String tmpExchgExpirtDateList = exchangeExpiryDateList[EXCHANGE_EXPIRY_DATE_LIST];
             multiClinetAttributes = s.parseString(tmpExchgExpirtDateList, "^");
             count = 0;
             // Dates are stored only for the exchanges listed below; for any other exchange the
             // else branch steps over its value piece so the name/value pairing stays in step.
             while ((count < multiClinetAttributes.length)&& (multiClinetAttributes.length > 1)) {
                 tempEA = (ExchangeAttributes) exchangePropertiesListForMultiClient
                         .get(multiClinetAttributes[count++].trim().toUpperCase());
                 // The name is compared as given, without trimming, even though the lookup above
                 // trims it.
                 if (multiClinetAttributes[count-1].equalsIgnoreCase("FONSE")
                         || multiClinetAttributes[count-1].equalsIgnoreCase("NMCE")
                         || multiClinetAttributes[count-1].equalsIgnoreCase("NCDEX")
                         || multiClinetAttributes[count-1].equalsIgnoreCase("MCX")
                         || multiClinetAttributes[count-1].equalsIgnoreCase("CDNSE")
                         || multiClinetAttributes[count-1].equalsIgnoreCase("ACE")
                         || multiClinetAttributes[count-1].equalsIgnoreCase("MCXSX")) {
                	 tmpAttrib = s.parseString(multiClinetAttributes[count++]
                             .trim(), "~");
                     // A fresh array is made for each listed exchange, so earlier dates are lost
                     // and only the last listed exchange's dates remain.
                     multipleClientExpiryDatesForMarketWatch = new String[tmpAttrib.length];                     
                     for (count1 = 0; count1 < tmpAttrib.length; count1++) {
                         tempEA.setExpiryDates(tempEA.getExpiryDates()
                                + tmpAttrib[count1].trim()+ "^");
                         multipleClientExpiryDatesForMarketWatch[count1] = tmpAttrib[count1]
                                 .trim();
                     }
                     if ((tempEA.getExpiryDates() != null)
                             && tempEA.getExpiryDates().trim().length() > 0) {
                         // After the two increments, count - 2 points back at the exchange name of
                         // this pair.
                         if ((multiClinetAttributes[count-2].equalsIgnoreCase("FONSE"))
                                 || (multiClinetAttributes[count-2].equalsIgnoreCase("CDNSE"))
                                 || multiClinetAttributes[count-2].equalsIgnoreCase("MCXSX")) {
                             // Takes the whole string built up for that exchange so far, not only
                             // the dates from this entry.
                             tradingCalls.ExpiryLoadedOnLogin = tempEA
                                     .getExpiryDates();
                         }                         
                     }
                 } else {
                     count++;
                 }
                 // Overwritten on each pair, so for each client it ends with the object of the
                 // last exchange in the expiry field.
                 preparedMultiClientMap.put(clientCodeAsKey, tempEA);
             }
        }        
    }
    /**
     * Rebuilds, for one client, a "^"-terminated string of its exchange names and a map from
     * upper-cased exchange name to its accounts, then stores both under the client code.
     */
    public void setExchageList(String clientCode,String tradAccList){        
        String[] exchgArr = (String[]) null;
        StringParser s = new StringParser();
        String exchgList = "";
        HashMap multipleClienttradingAcc = new HashMap();
        exchgArr = s.parseString(tradAccList, "$");        
        StringTokenizer stExchg = new StringTokenizer(tradAccList,"^");
        while(stExchg.hasMoreTokens()){
        	exchgArr = s.parseString(stExchg.nextToken(), "$");
        	for (int i = 1; i < exchgArr.length; i++) {
        		String[] tmp = s.parseString(exchgArr[i], "|");
        		String tmpExchg = exchgArr[0].trim();
                // The name is added once for each type piece, so "NSE$A|x$B|y" gives "NSE^NSE^",
                // and there is no check for duplicates here.
                exchgList = exchgList + tmpExchg + "^";
                // For an exchange with several type pieces, only the accounts of the last piece
                // are kept.
                multipleClienttradingAcc.put(tmpExchg.trim().toUpperCase(),tmp[1].trim().replace('~','^'));
        	}
        }        
        // Keyed by the client code exactly as given, untrimmed and not upper-cased, unlike
        // multiClientInformationMap.
        exchgMap.put(clientCode, exchgList);    	
        multiClientTradAcc.put(clientCode, multipleClienttradingAcc);
    }
}
