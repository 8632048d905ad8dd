/*
 * Supplies the field and column metadata for a quote feed covering the exchanges named at startup,
 * and classifies field names for display. initialize splits a caret-separated exchange list and
 * fills the inherited configuration strings and arrays. getColumnsList and getDefaultColumnList
 * read exchanges, so initialize must run before them; getColumnTitles, getColumnsList and
 * isValidField also read the field lists it sets. Most classifiers drop an "EXCHANGE." prefix and
 * then everything up to the first underscore before matching case-insensitively, so "NSE.Prev_LTP"
 * is judged as "LTP".
 */
package com.belmebex.mp2kmobile;

import java.util.Map;
import java.util.StringTokenizer;

public class VendorFeeds extends ExchangeFeedsInterface{

	/**
	 * Bare field names that the classifier methods compare against, ignoring case, after prefixes
	 * are stripped.
	 */
	private String dqfBidQty =  "BidQty";
	private String dqfBidPrice =  "BidPrice";
	private String dqfClose =  "Close";
	private String dqfLTP = "LTP";
	private String dqfHigh =  "High";
	private String dqfLTQ =  "LTQ";
	private String dqfLow =  "Low";
	private String dqfOfferPrice =  "OfferPrice";
	private String dqfOfferQty =  "OfferQty";
	private String dqfOpen =  "Open";
	private String dqfPerChange =  "%Change";
	private String dqfStrkPrice =  "StrikePrice";
	private String dqfTotBuyQty =  "TotalBuyQty";
	private String dqfTotSellQty =  "TotalSellQty";
	private String dqfTTQ = "TTQ";
	private String dqfTTV =  "TTV";
	private String dqfWgtAvg =  "WeightedAverage";
	private String dqfOpenInterest =  "OpenInterest";

	public void initialize(String vendorName){
		// A null name returns before any field is touched, so exchanges and the inherited lists
		// keep whatever values they had.
		if (vendorName == null)
			return;
		
		LTQAvailable = false;
		// "bse^ NSE" gives exchanges {"BSE","NSE"}, because each token is trimmed and upper-cased.
		// countTokens runs before any token is consumed, so the array size matches the loop count.
		// An empty name gives a zero-length array.
		StringTokenizer st = new StringTokenizer(vendorName,"^");
		exchanges = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()){
			exchanges[i] = st.nextToken().trim().toUpperCase();
			i++;
		}
		quoteSources = "BSE,1,NSE,4";
		// PrevClose and PreOpenPrice each appear twice, so the list has 28 tokens.
		// displayQuoteFields repeats the same list, so the column arrays built from it hold those
		// duplicates too.
		quoteFields =  "Series,MarketType,LTP,High,Low,PreOpenPrice,Open,Close,BidPrice,OfferPrice,BidQty,OfferQty,TTQ,TradeMoves,TTV,SecurityStatus,Instrument,OptionType,ExpiryDate,StrikePrice,PrevClose,SettlementPrice,OpenInterest,ChangeInOI,PrevClose,PreOpenPrice,NoOfTrades,ExchPrevClose";
		displayQuoteFields = "Series,MarketType,LTP,High,Low,PreOpenPrice,Open,Close,BidPrice,OfferPrice,BidQty,OfferQty,TTQ,TradeMoves,TTV,SecurityStatus,Instrument,OptionType,ExpiryDate,StrikePrice,PrevClose,SettlementPrice,OpenInterest,ChangeInOI,PrevClose,PreOpenPrice,NoOfTrades,ExchPrevClose";
		// These eleven names are appended after the display fields in both column builders, and
		// isValidField accepts them as whole names.
		prevQuoteFields = new String[] { "Prev_LTP", "Prev_High", "Prev_Low", "Prev_BidPrice", "Prev_BidQty", "Prev_OfferPrice", "Prev_OfferQty", "Prev_TTQ", "Prev_TTV", "Prev_OpenInterest", "Prev_NoOfTrades" };
		// Each entry joins an exchange name, a number and a comma-separated field list with
		// carets.
		quotePacketTypes = new String[] { "BSE^1^LTP,BidPrice,BidQty,OfferPrice,OfferQty,High,Low,TTQ,PrevClose", "BSE^2^Open,High,Low,Close,TTQ,NoOfTrades,TTV,PrevClose", "BSE^3^Close,PrevClose", "BSE^4^PreOpenPrice,PrevClose", "BSE^5^LTP,BidPrice,BidQty,OfferPrice,OfferQty,Open,High,Low,Close,TTQ,NoOfTrades,TTV,PrevClose", "NSE^1^Series,MarketType,BidPrice,BidQty,OfferPrice,OfferQty,LTP,TTQ,SecurityStatus,Open,High,Low,PrevClose", "NSE^2^Series,MarketType,High,Low,Open,Close,LTP,ExchPrevClose,TTQ,TTV,PrevClose", "NSE^3^Series,Open,Close,High,Low,PrevClose", "NSE^4^LTP,PrevClose", "NSE^5^Instrument,OptionType,ExpiryDate,StrikePrice,MarketType,Open,High,Low,Close,LTP,PrevClose,SettlementPrice,TTQ,TTV,OpenInterest,ChangeInOI,BidPrice,OfferPrice,BidQty,OfferQty,SecurityStatus" };
		defaultQuoteFields =  "LTP,BidPrice,BidQty,OfferPrice,OfferQty,High,Low,Open,TTQ";
		defaultDerivativeColumns = "Instrument,LTP,High,Low,Open,BidPrice,BidQty,OfferPrice,OfferQty,TTQ,OptionType,ExpiryDate,StrikePrice,SettlementPrice,OpenInterest,ChangeInOI";
		IndField =  "LTP";
		comparisonField = "PrevClose";
		NDField =  "ND";
		FirstColumnTitle =  "Ticker";
		IndicatorColumn =  "Ind";
		profileFields = "";
		chartFields = new String[]{"date", "LTP", "TTQ", "Open", "High", "Low", "TTQ"};
		TriggerFields = new String[] { "LTP", "High",  "Low", "Open", "TTQ", "TTV"};
		MDepthSources = null;
		MDepthFields = null;
		MDepthPacketTypes = null;
	}

	/**
	 * Precondition: fldName is non-null. Returns NUMBER for price, quantity, value and count
	 * names, and IMAGE for the name held in IndicatorColumn.
	 */
	public int getFieldType(String fldName){
		String tmp = null;
		// The text after the first dot is kept, so "BSE.High" becomes "High".
		if(fldName.indexOf(".") != -1)
			tmp = fldName.trim().substring(fldName.indexOf(".")+1 , fldName.length());
		else
			tmp = fldName.trim();
		
		// Everything up to the first underscore is dropped, so "Prev_TTQ" becomes "TTQ" and is
		// typed NUMBER.
		if(tmp.indexOf("_") != -1)
			tmp = tmp.trim().substring(tmp.indexOf("_")+1 , tmp.length());
		else
			tmp = tmp.trim();

		if(tmp.equalsIgnoreCase(dqfBidPrice))
			return NUMBER;
		else if(tmp.equalsIgnoreCase(dqfBidQty))
			return NUMBER;
		else if(tmp.equalsIgnoreCase(dqfOfferPrice))
			return NUMBER;
		else if(tmp.equalsIgnoreCase(dqfOfferQty))
			return NUMBER;
		else if(tmp.equalsIgnoreCase(dqfOpen))
			return NUMBER;
		else if(tmp.equalsIgnoreCase(dqfHigh))
			return NUMBER;
		else if(tmp.equalsIgnoreCase(dqfLow))
			return NUMBER;
		else if(tmp.equalsIgnoreCase(dqfLTP))
			return NUMBER;
		else if(tmp.equalsIgnoreCase(dqfPerChange))
			return NUMBER;
		else if(tmp.equalsIgnoreCase("ChangeInOI"))
			return NUMBER;
		else if(tmp.equalsIgnoreCase(dqfClose))
			return NUMBER;
		else if(tmp.equalsIgnoreCase("LastTradedQty"))
			return NUMBER;
		else if(tmp.equalsIgnoreCase(dqfLTQ))
			return NUMBER;
		else if(tmp.equalsIgnoreCase(dqfStrkPrice))
			return NUMBER;
		else if(tmp.equalsIgnoreCase("PrevClose"))
			return NUMBER;
		else if(tmp.equalsIgnoreCase("SettlementPrice"))
			return NUMBER;
		else if(tmp.equalsIgnoreCase("TotalTradedValue"))
			return NUMBER;
		else if(tmp.equalsIgnoreCase(dqfTTV))
			return NUMBER;
		else if(tmp.equalsIgnoreCase(dqfOpenInterest))
			return NUMBER;
		else if(tmp.equalsIgnoreCase("TotalTradedQty"))
			return NUMBER;
		else if(tmp.equalsIgnoreCase(dqfTTQ))
			return NUMBER;
		else if(tmp.equalsIgnoreCase(dqfTotBuyQty))
			return NUMBER;
		else if(tmp.equalsIgnoreCase(dqfTotSellQty))
			return NUMBER;
		else if(tmp.equalsIgnoreCase("NoOfTrades"))
			return NUMBER;
		else if(tmp.equalsIgnoreCase("UpperCKTLimit"))
			return NUMBER;
		else if(tmp.equalsIgnoreCase("LowerCKTLimit"))
			return NUMBER;
		else if(tmp.equalsIgnoreCase(dqfWgtAvg))
			return NUMBER;
		else if(tmp.equalsIgnoreCase("Diff"))
			return NUMBER;
		else if(tmp.equalsIgnoreCase(IndicatorColumn))
			return IMAGE;
		// Any name not matched above, such as "Series", "ExpiryDate" or "Date", is treated as
		// text.
		return STRING;

	}
	
	/**
	 * Uses the same prefix stripping as getFieldType. Returns true for High, Low, LTP, the bid and
	 * offer fields, %Change, LastTradedQty, Diff, WeightedAverage and the total buy and sell
	 * quantities. Open, Close and TTQ return false.
	 */
	public boolean getChangeColor(String fldName){
		String tmp=null;
		if(fldName.indexOf(".") != -1)
			tmp = fldName.trim().substring(fldName.indexOf(".")+1 , fldName.length());
		else
			tmp = fldName.trim();
		
		if(tmp.indexOf("_") != -1)
			tmp = tmp.trim().substring(tmp.indexOf("_")+1 , tmp.length());
		else
			tmp = tmp.trim();
		if(tmp.equalsIgnoreCase(dqfHigh))
			return true ;
		else if(tmp.equalsIgnoreCase(dqfLow))
			return true ;
		else if(tmp.equalsIgnoreCase(dqfLTP))
			return true ;
		else if(tmp.equalsIgnoreCase(dqfBidPrice))
			return true ;
		else if(tmp.equalsIgnoreCase(dqfBidQty))
			return true ;
		else if(tmp.equalsIgnoreCase(dqfOfferPrice))
			return true ;
		else if(tmp.equalsIgnoreCase(dqfOfferQty))
			return true ;
		else if(tmp.equalsIgnoreCase(dqfPerChange))
			return true ;
		else if(tmp.equalsIgnoreCase("LastTradedQty"))
			return true ;
		else if(tmp.equalsIgnoreCase("Diff"))
			return true ;
		else if(tmp.equalsIgnoreCase(dqfWgtAvg))
			return true ;
		else if(tmp.equalsIgnoreCase(dqfTotBuyQty))
			return true ;
		else if(tmp.equalsIgnoreCase(dqfTotSellQty))
			return true ;
		return false;
	}

	/**
	 * Builds unqualified titles: the first-column title, each display field in order, the Prev_
	 * names, then "Ind" and "Date". With 28 display fields and 11 Prev_ names, the array holds 42
	 * entries, and "Ind" and "Date" sit at indexes 40 and 41.
	 */
	public String[] getColumnTitles(){
		StringTokenizer st = new StringTokenizer(displayQuoteFields,",");
		int numberOfColumns = 0;

		String[] colList = null;
		if(st != null && st.hasMoreTokens()){
			int j = 0;
			numberOfColumns = st.countTokens();
			// The +3 reserves slots for the first-column title, "Ind" and "Date".
			colList = new String[numberOfColumns+3+prevQuoteFields.length];
			colList[0] = FirstColumnTitle;
			
			while (j < numberOfColumns && st.hasMoreTokens()){
				String tmp = st.nextToken();
				colList[j+1] = tmp.trim();
				j++;
			}
			for ( int i=0; i < prevQuoteFields.length ; i ++ ){ 
				colList[j+1] = prevQuoteFields[i] ; 
				j++;
			}
			colList[j+1] =  "Ind";
			colList[j+1+1] =  "Date";

		}
		// Null is returned only when displayQuoteFields has no tokens.
		return colList;
	}

	
	/**
	 * The exchange argument is ignored; every exchange's columns are returned.
	 */
	public String[] getColumnsList(String exchange){
		return getColumnsList();
	}

	/**
	 * Requires exchanges to be set. Columns are grouped by field, with one "EXCHANGE.field" entry
	 * per exchange, so with BSE and NSE, slots 1 and 2 hold BSE.Series and NSE.Series.
	 */
	public String[] getColumnsList(){
		StringTokenizer st = new StringTokenizer(displayQuoteFields,",");
		int Allcounter = exchanges.length;
		int count = 0;
		int j = 0;
		if(st != null && st.hasMoreTokens()){
			int numberOfColumns = st.countTokens();
			int numberOfExchg = exchanges.length;
			// Size is fields×exchanges + 1 + 2×exchanges + Prev_×exchanges. For 28 fields, 11
			// Prev_ names and 2 exchanges, that is 56 + 1 + 4 + 22 = 83.
			String[] colList = new String[numberOfColumns * numberOfExchg + 1 + 2 * numberOfExchg + prevQuoteFields.length * numberOfExchg];
			colList[0] = FirstColumnTitle;
			while(j < numberOfColumns * numberOfExchg && st.hasMoreTokens()){
				String tmp = st.nextToken();
				for( int i=0; i<numberOfExchg ; i++){
					colList[j + i + 1] = exchanges[i].trim() + "."  + tmp.trim();
				 }
				j += numberOfExchg;
			}

			count = 0;
			// j resumes after the last field slot, so with two exchanges the Prev_ columns fill
			// indexes 57 to 78, one exchange-qualified entry per exchange for each Prev_ name.
			for ( j= numberOfColumns * numberOfExchg; j < numberOfColumns * numberOfExchg + prevQuoteFields.length * numberOfExchg; ) {
				for ( int i=0; i<numberOfExchg ; i++) {
					colList[j+i+1] = exchanges[i].trim()  + "."  + prevQuoteFields[count]; 
				}
				count ++;
				j += numberOfExchg;
			}

			// These two loops keep the +1 title offset, so the Ind and Date columns follow the
			// last Prev_ slot and fill the array to its end.
			for ( j = 0; j < (Allcounter) ; j ++ ) {
				colList[numberOfColumns * numberOfExchg + prevQuoteFields.length * numberOfExchg + j + 1] = exchanges[j].trim() + "."  + "Ind"; 
			}

			
			for ( j = 0; j < Allcounter ; j ++ ) {
				colList[numberOfColumns * numberOfExchg + prevQuoteFields.length * numberOfExchg + Allcounter + j + 1] = exchanges[j].trim()  + "."  + "Date"; 
			}
			return colList;
		}
		// Null is returned when displayQuoteFields yields no tokens.
		return null;
	}

	/**
	 * Returns four depth columns for BSE and six, adding order counts, for any other name. Unknown
	 * exchanges therefore get the six-column layout, and a null exchange throws.
	 */
	public String[] getMarketDepthColumns(String exchange){
		String[] tmpBSE = {
			"BestBuyRate",  "BestBuyQty",
			"BestSellRate",
			"BestSellQty",
		};
		
		String[] tmpNSE = {
			"BestBuyRate",  "BestBuyQty","BuyNoOfOrders",
			"BestSellRate",  "BestSellQty","SellNoOfOrders",
		};

		if(exchange.equalsIgnoreCase("BSE"))
			return tmpBSE;
		else
			return tmpNSE;
	}

	/**
	 * For "All" (ignoring case), returns one IndField column per exchange, for example
	 * "BSE.LTP^NSE.LTP^". Otherwise each default field is prefixed with Exchg, and FANDO picks the
	 * derivative list over the plain quote list. Each entry, including the last, ends with a
	 * caret.
	 */
	public String getDefaultColumnList(String Exchg,boolean FANDO){
		String tmp="";
		if(Exchg.equalsIgnoreCase("All")){
			tmp = new String();
			for( int i=0; i<exchanges.length ; i++)
				tmp += exchanges[i].trim()  + "."  + IndField.trim() + "^";
		}
		else{
			StringTokenizer st=null;
			if(FANDO)
				st = new StringTokenizer(defaultDerivativeColumns,",");
			else
				st = new StringTokenizer(defaultQuoteFields,",");

			tmp = new String();
			int i=0;
			while(st.hasMoreTokens()){
				tmp += Exchg.trim()  + "."  + st.nextToken() + "^";
				i++;
			}
		}
		return tmp;
	}
	
	/**
	 * Only the exchange prefix is stripped, not the underscore part. So "NSE.LTP" is matched
	 * against quoteFields, while "NSE.Prev_LTP" is accepted only through the exact Prev_ names.
	 */
	public boolean isValidField(String fldName){
		StringTokenizer st = new StringTokenizer(quoteFields,",");
		String tmp=null;
		if(fldName.indexOf(".") != -1)
			tmp = fldName.trim().substring(fldName.indexOf(".")+1,fldName.length());
		else
			tmp = fldName.trim();
		while(st.hasMoreTokens()){
			String t = st.nextToken();
			if(t.equalsIgnoreCase(tmp))
				return true;
		}

		for ( int i=0; i < prevQuoteFields.length ; i ++ ){ 
			if(prevQuoteFields[i].equalsIgnoreCase(tmp))
				return true;
		}
		return false;
	}

	/**
	 * No contract-info columns are defined; callers receive null.
	 */
	public String[] getContractInfoColumns(String exchange, String futureOption){
		return null;
	}

/**
 * Same prefix stripping as getFieldType. Returns true for the quantity names and NoOfTrades, which
 * are compared as literal strings.
 */
public boolean isFieldInteger(String fldName)
{
	String tmp=null;
	if(fldName.indexOf(".") != -1)
		tmp = fldName.trim().substring(fldName.indexOf(".")+1 , fldName.length());
	else
		tmp = fldName.trim();
	
	if(tmp.indexOf("_") != -1)
		tmp = tmp.trim().substring(tmp.indexOf("_")+1 , tmp.length());
	else
		tmp = tmp.trim();


	if(tmp.equalsIgnoreCase("BidQty"))
		return true;
	else if(tmp.equalsIgnoreCase("OfferQty"))
		return true;
	else if(tmp.equalsIgnoreCase("LastTradedQty"))
		return true;
	else if(tmp.equalsIgnoreCase("LTQ"))
		return true;
	else if(tmp.equalsIgnoreCase("TTQ"))
		return true;
	else if(tmp.equalsIgnoreCase("TotalBuyQty"))
		return true;
	else if(tmp.equalsIgnoreCase("TotalSellQty"))
		return true;
	else if(tmp.equalsIgnoreCase("NoOfTrades"))
		return true;
	return false;
}

/**
 * Unlike isFieldInteger, this excludes LTQ and NoOfTrades. Only the total buy and sell, traded,
 * bid, offer and last-traded quantities return true.
 */
public boolean isQuantityField(String fldName)
{
	String tmp=null;
	if(fldName.indexOf(".") != -1)
		tmp = fldName.trim().substring(fldName.indexOf(".")+1 , fldName.length());
	else
		tmp = fldName.trim();
	
	if(tmp.indexOf("_") != -1)
		tmp = tmp.trim().substring(tmp.indexOf("_")+1 , tmp.length());
	else
		tmp = tmp.trim();


	if(tmp.equalsIgnoreCase(dqfTotBuyQty))
		return true;
	else if(tmp.equalsIgnoreCase(dqfTotSellQty))
		return true;
	else if(tmp.equalsIgnoreCase(dqfTTQ))
		return true;
	else if(tmp.equalsIgnoreCase(dqfBidQty))
		return true;
	else if(tmp.equalsIgnoreCase(dqfOfferQty))
		return true;
	else if(tmp.equalsIgnoreCase("LastTradedQty"))
		return true;
	else if(tmp.equalsIgnoreCase(dqfTotBuyQty))
		return true;
	else if(tmp.equalsIgnoreCase(dqfTotSellQty))
		return true;
	return false;
}

/**
 * No binary quote layout is defined here; callers receive null.
 */
public Map<String,Object[][]> getBinaryQuoteStructure(){
	return null;
}

}
