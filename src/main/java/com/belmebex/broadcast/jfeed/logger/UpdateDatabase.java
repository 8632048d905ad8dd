/*
 * Turns market data held by a feed receiver into stored-procedure call rows and hands them to
 * background updater objects that write them to a database over one shared JDBC connection. The
 * constructor opens that connection and, driven by configuration flags, creates the updaters for
 * current prices, market depth and intraday prices. It also loads optional custom column names and
 * an index-name-to-ticker map. Each update method reads fields named "<source>.<FIELD>" for a
 * scrip and turns blank values into "0". It buffers the resulting array with the matching updater
 * and starts that updater if it is not yet running. setExchangeList must be called before
 * current-price updates, and disconnect stops the current-price updater before closing the
 * connection.
 */
package com.belmebex.broadcast.jfeed.logger;

import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.tradeanywhere.httptradingserver.IniReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/** Update the market data into Database. */
public class UpdateDatabase {
	/**
	 * The one connection handed to every updater built in the constructor; disconnect closes it.
	 */
	private Connection IMLConnection = null;
	private FeedReceiver feedProcessor = null;
	private UpdateMemory uMemory = null;
	private UpdateUniqueRecords uCurrentRecords = null;
	private CallableStatement prePare = null;
	/**
	 * Exists only when CURRENTPRICES is ENABLED; receives the column/value rows built by
	 * UpdateCurrentPrice.
	 */
	private CurrentPriceUpdater currentPriceUpdater = null;
	/**
	 * Exists only when MARKETDEPTH is ENABLED; receives the arrays built by UpdateMarketDepth.
	 */
	private PriceUpdater mDepthUpdater = null;
	private PriceUpdater intradayPriceUpdater = null;
	private static Logger belmebexLogger = Logger.getLogger(UpdateDatabase.class);
	/**
	 * Source names, compared in trimmed upper case, whose current prices are written; a null list
	 * makes every current-price update throw inside its try, so the row is logged and dropped.
	 */
	private List<String> exchangeList = null;
	/**
	 * Formats strike prices for contract keys without grouping and with at least six decimals, so
	 * 150.5 becomes "150.500000" (decimal separator from the default locale).
	 */
	private NumberFormat nf=null;
	/**
	 * Upper-cased index name to upper-cased ticker, filled from INDICESNAMETOTICKER; stays null
	 * when that setting yields no pairs.
	 */
	public  Hashtable IndicesNameToTicker= null;
	/**
	 * Holds the same pairs as IndicesNameToTicker; when non-null, isIndexContract looks symbols up
	 * here instead of using its built-in names.
	 */
	private Hashtable IndexContractDescriptor=null;
	/**
	 * Contents of customtables.properties; FEEDFIELDS lists the column names, in row order, for
	 * current-price rows.
	 */
	Properties columnProperties=null;
	/**
	 * True only when ISCUSTOMTABLES parses as "true"; then current-price rows take column names
	 * from FEEDFIELDS instead of the built-in names.
	 */
	boolean isCustomizedTable = false;
	
	/**
	 * 
	 *@param fp
	 *            Feed receiver providing the field values.
	 *@param driverName
	 *            Data driver  
	 *@param URL
	 *            URL for the database connection.
	 *@param userName
	 *            User name.
	 *@param passWord
	 *            Password.
	 *@param iniReader
	 *            Configuration reader.
	 *@throws Exception
	 *             If any error occurs.
	 */
	public UpdateDatabase(FeedReceiver fp,String driverName, String URL,
			String userName, String passWord, IniReader iniReader)
			throws Exception {

		// If the driver, URL or user name is null, nothing is set up: every field keeps its null
		// or false start value.
		if (driverName != null && URL != null && userName != null) {
			if (passWord == null)
				passWord = "";
			// Loading the driver class lets DriverManager find it for the URL.
			Class.forName(driverName);
			IMLConnection = DriverManager.getConnection(URL, userName, passWord);
			feedProcessor = fp;
			if (iniReader.getParameter("CURRENTPRICES").equalsIgnoreCase(
					"ENABLED")) {
				currentPriceUpdater = new CurrentPriceUpdater(IMLConnection);
				if (iniReader.getParameter("ISCUSTOMTABLES") != null) {
					isCustomizedTable = Boolean.valueOf(
							iniReader.getParameter("ISCUSTOMTABLES").trim())
							.booleanValue();
					// loadFeedFields passes the feed fields and exchange columns to
					// currentPriceUpdater, so it must run after that updater is created.
					if (isCustomizedTable) {
						loadFeedFields();
						currentPriceUpdater
								.setColumnProperties(columnProperties);
						currentPriceUpdater
								.setCustomizedTable(isCustomizedTable);
					}
				}
				// DBUPDATEDELAY is in seconds and stored as milliseconds (5 gives 5000); a missing
				// or non-numeric value is ignored and leaves the updater's own delay.
				try {
					long delay = Long.parseLong(iniReader
							.getParameter("DBUPDATEDELAY")) * 1000;
					currentPriceUpdater.setDBUpdateDelay(delay);
				} catch (Exception e) {
				}
			}
			if (iniReader.getParameter("MARKETDEPTH").equalsIgnoreCase(
					"ENABLED")) {
				mDepthUpdater = new PriceUpdater(IMLConnection);
			}
			if (iniReader.getParameter("INTRADAYPRICES").equalsIgnoreCase(
					"ENABLED")) {
				intradayPriceUpdater = new PriceUpdater(IMLConnection);
			}
			final String indices = iniReader
					.getParameter("INDICESNAMETOTICKER");
			// Builds the index maps used for derivative keys in UpdateCurrentPrice.
			processIndicesNameToTicker(indices);
			nf = NumberFormat.getNumberInstance();
			nf.setGroupingUsed(false);
			nf.setMinimumFractionDigits(6);
		}
	}

	
	/**
	 * Builds a 13-slot array: the call text, trimmed scrip code, index flag and sID, then nine
	 * quote fields, each blank one turned into "0". The twelve placeholders match slots 1 to 12.
	 * Any exception is logged here and not rethrown.
	 */
	public synchronized void updateIntradayPrice(String sourceName,
			String scripCode, final String isItIndex, final String sID)
			throws Exception {
		String sqlQuery = null;
		String spName = "";
		String tmp = "";
		String[] prices = (String[]) null;

		// For source "BSE" the call text is "{call Price_UpdateBSEIntradayPrices(?,...)}".
		spName = "Price_Update" + sourceName + "IntradayPrices";
		sqlQuery = "{call " + spName + "(?,?,?,?,?,?,?,?,?,?,?,?)}"
				.toUpperCase();
		if (sqlQuery != null) {
			try {
				prices = new String[13];
				prices[0] = sqlQuery;
				prices[1] = scripCode.trim();
				prices[2] = isItIndex;
				prices[3] = sID;
				prices[4] = CheckValue(feedProcessor.getQuoteFieldValue(
						scripCode, sourceName + ".Date"));
				prices[5] = CheckValue(feedProcessor.getQuoteFieldValue(
						scripCode, sourceName + ".LTP"));
				prices[6] = CheckValue(feedProcessor.getQuoteFieldValue(
						scripCode, sourceName + ".TTQ"));
				prices[7] = CheckValue(feedProcessor.getQuoteFieldValue(
						scripCode, sourceName + ".Prev_TTQ"));
				prices[8] = CheckValue(feedProcessor.getQuoteFieldValue(
						scripCode, sourceName + ".TTV"));
				prices[9] = CheckValue(feedProcessor.getQuoteFieldValue(
						scripCode, sourceName + ".Prev_TTV"));
				prices[10] = CheckValue(feedProcessor.getQuoteFieldValue(
						scripCode, sourceName + ".NOOFTRADES"));
				prices[11] = CheckValue(feedProcessor.getQuoteFieldValue(
						scripCode, sourceName + ".Prev_NOOFTRADES"));
				prices[12] = CheckValue(feedProcessor.getQuoteFieldValue(
						scripCode, sourceName + ".OpenInterest"));
				
				if (intradayPriceUpdater != null && prices != null) {
					intradayPriceUpdater.addToBuffer(prices);
				}
				// The updater is started lazily on the first buffered row; the isRunning check
				// keeps later calls from starting it again.
				if (!intradayPriceUpdater.isRunning()) {
					intradayPriceUpdater.start();
				}
			} catch (Exception e) {
				belmebexLogger.error("Error while updating the intraday prices : "
						+ e.getLocalizedMessage());
			}
		}
	}

	/**
	 * The array layout depends on the source. Sources other than BSE and NSE leave prices null, so
	 * nothing is buffered for them. Errors, including an index past the array end, are logged and
	 * the row is dropped.
	 */
	public void UpdateMarketDepth(String sourceName, String scripCode,
			final String sID, final int numOfRecords)
			throws Exception {
		String sqlQuery = null;
		String spName = "";
		int index = 0;
		String[] prices = (String[]) null;

		try {
			spName = "Price_Update" + sourceName + "MarketDepth";
			// BSE: call text, code, sID, date, then four fields per depth level. 3 + 4 × 5 = 23
			// placeholders plus the call text gives 24 slots, so at most five levels fit.
			if (sourceName.equalsIgnoreCase("BSE")) {
				sqlQuery = ("{CALL " + spName + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
				prices = new String[24];
				prices[index++] = sqlQuery;
				prices[index++] = scripCode.trim();
				prices[index++] = (sID == null) ? "" : sID;
				// The date is read from depth position 1.
				prices[index++] = CheckValue(feedProcessor.getMdepthFieldValue(
						scripCode, sourceName + ".Date", 1));
				for (int i = 0; i < numOfRecords; ++i) {
					prices[index++] = CheckValue(feedProcessor
							.getMdepthFieldValue(scripCode, sourceName
									+ ".BESTBUYRATE", i));
					prices[index++] = CheckValue(feedProcessor
							.getMdepthFieldValue(scripCode, sourceName
									+ ".BESTBUYQTY", i));
					prices[index++] = CheckValue(feedProcessor
							.getMdepthFieldValue(scripCode, sourceName
									+ ".BESTSELLRATE", i));
					prices[index++] = CheckValue(feedProcessor
							.getMdepthFieldValue(scripCode, sourceName
									+ ".BESTSELLQTY", i));
				}
			} else if (sourceName.equalsIgnoreCase("NSE")) {
				// NSE puts the date before the sID and writes all buy levels before all sell
				// levels. There are eight fields per level pair: 3 + 8 × 5 = 43 placeholders, 44
				// slots, so again at most five levels fit.
				sqlQuery = ("{CALL " + spName + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
				prices = new String[44];
				prices[index++] = sqlQuery;
				prices[index++] = scripCode.trim();
				prices[index++] = CheckValue(feedProcessor.getMdepthFieldValue(
						scripCode, sourceName + ".Date", 1));
				prices[index++] = (sID == null) ? "" : sID;
				for (int i = 0; i < numOfRecords; ++i) {
					prices[index++] = CheckValue(feedProcessor
							.getMdepthFieldValue(scripCode, sourceName
									+ ".BESTBUYQTY", i));
					prices[index++] = CheckValue(feedProcessor
							.getMdepthFieldValue(scripCode, sourceName
									+ ".BESTBUYRATE", i));
					prices[index++] = CheckValue(feedProcessor
							.getMdepthFieldValue(scripCode, sourceName
									+ ".BUYORDERS", i));
					prices[index++] = CheckValue(feedProcessor
							.getMdepthFieldValue(scripCode, sourceName
									+ ".BUYFLAG", i));
				}
				for (int i = 0; i < numOfRecords; ++i) {
					prices[index++] = CheckValue(feedProcessor
							.getMdepthFieldValue(scripCode, sourceName
									+ ".BESTSELLQTY", i));
					prices[index++] = CheckValue(feedProcessor
							.getMdepthFieldValue(scripCode, sourceName
									+ ".BESTSELLRATE", i));
					prices[index++] = CheckValue(feedProcessor
							.getMdepthFieldValue(scripCode, sourceName
									+ ".SELLORDERS", i));
					prices[index++] = CheckValue(feedProcessor
							.getMdepthFieldValue(scripCode, sourceName
									+ ".SELLFLAG", i));
				}
			}
			if (prices != null && mDepthUpdater != null)
				mDepthUpdater.addToBuffer(prices);

			if (!mDepthUpdater.isRunning()) {
				mDepthUpdater.start();
			}
		} catch (Exception e) {
			belmebexLogger.error("Error while updating the MDepth prices : "
					+ e.getLocalizedMessage());
		}
	}

	/**
	 * Fills 35 rows of column name and value. Row 0 names the target table, and the last row is a
	 * scrip key that is composite for derivative exchanges. The rows are buffered under
	 * "SOURCE!SCRIP", for example "NSE!ABC". Errors are logged and the row is dropped.
	 */
	public void UpdateCurrentPrice(String sourceName, String scripCode,
			final String sID, String umc)
			throws Exception {
		String sqlQuery = null;
		String spName = "";
		String tmp = "";
		int index = 0;
		String scripNameKey = null;
		String formattedStrikePrice = "0.000000";

		try {
			spName = "Price_Update" + sourceName + "CurrentPrices";
			sqlQuery = ("{CALL " + spName + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			scripNameKey = sourceName.trim().toUpperCase() + "!"
					+ scripCode.trim().toUpperCase();

			String[][] prices = new String[35][2];
			String exchange = sourceName;
			// Sources not in exchangeList are skipped silently.
			if (!exchangeList.contains(sourceName.trim().toUpperCase()))
				return;
			// NSE with a non-null sID is handled as derivatives. The exchange becomes "FONSE",
			// which names the table FONSECURRENTPRICES and selects the composite scrip key below.
			if (sourceName.equalsIgnoreCase("NSE") && sID != null) {
				exchange = "FO" + sourceName;
			}
			String[] columns = (String[]) null;
			// Custom column names are used by position. A missing FEEDFIELDS entry logs and
			// returns. Fewer than 35 names causes an index error, which the outer catch logs.
			if (isCustomizedTable) {
				try {
					String columnNames = columnProperties
							.getProperty("FEEDFIELDS");
					columns = columnNames.split(",");
				} catch (Exception e) {
					belmebexLogger
							.error("Error while loading the feed fields. "
									+ e.getLocalizedMessage());
					return;
				}
			}

			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "TABLENAME";
			prices[index++][1] = (exchange.trim() + "CurrentPrices")
					.toUpperCase();
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "ScripCode";
			prices[index++][1] = scripCode.trim();
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "LastTradeTime";
			// LastTradeTime is the one value not passed through CheckValue, so it may be null or
			// blank.
			prices[index++][1] = feedProcessor.getQuoteFieldValue(scripCode,
					sourceName + ".Date");

			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "LastTradePrice";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".LTP"));
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "HighPrice";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".HIGH"));
			prices[index][0] = (isCustomizedTable) ? columns[index] : "LowPrice";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".LOW"));
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "OpenPrice";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".OPEN"));
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "ClosePrice";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".CLOSE"));
			prices[index][0] = (isCustomizedTable) ? columns[index] : "BidPrice";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".BIDPRICE"));
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "OfferPrice";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".OFFERPRICE"));
			prices[index][0] = (isCustomizedTable) ? columns[index] : "BidQty";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".BIDQTY"));
			prices[index][0] = (isCustomizedTable) ? columns[index] : "OfferQty";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".OFFERQTY"));
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "TotalTradedQty";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".TTQ"));
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "NoOfTrades";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".NOOFTRADES"));
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "TotalTradedValue";
			// C/L suffixes are expanded before the blank check, for example "3L" becomes
			// "300000.0".
			prices[index++][1] = CheckValue(stringToNumber(feedProcessor
					.getQuoteFieldValue(scripCode, sourceName + ".TTV")));
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "PrevClose";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".PREVCLOSE"));
			prices[index][0] = (isCustomizedTable) ? columns[index] : "LTQ";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".LTQ"));
			prices[index][0] = (isCustomizedTable) ? columns[index] : "SID";
			// A null sID is stored as "0".
			prices[index++][1] = CheckValue(sID);
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "PercentageChange";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".%Change"));
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "TotalBuyQty";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".TOTALBUYQTY"));
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "TotalSellQty";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".TOTALSELLQTY"));
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "WeightedAverage";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".WEIGHTEDAVERAGE"));
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "NoDelivery";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".ND"));
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "CorporateAction";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".CA"));
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "ChangeInOpenInterest";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".CHANGEINOI"));
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "InstrumentType";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".INSTRUMENT"));
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "OptionType";
			String optionType = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".OPTIONTYPE"));
			prices[index++][1] = optionType;
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "ExpiryDate";
			String expiryDate = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".EXPIRYDATE"));
			prices[index++][1] = expiryDate;
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "StrikePrice";
			String strikePrice = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".STRIKEPRICE"));
			prices[index++][1] = strikePrice;
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "SettlementPrice";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".SETTLEMENTPRICE"));
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "OpenInterest";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".OPENINTEREST"));
			prices[index][0] = (isCustomizedTable) ? columns[index] : "Trend";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".TREND"));
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "UpperCktLimit";
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".UPPERCKTLIMIT"));
			prices[index][0] = (isCustomizedTable) ? columns[index]
					: "LowerCktLimit";
			// This overload parses the value as a float, so "12" becomes "12.0" and unparseable
			// text becomes "0".
			prices[index++][1] = CheckValue(feedProcessor.getQuoteFieldValue(
					scripCode, sourceName + ".LOWERCKTLIMIT"), true);

			// Derivative exchanges get a key made of underlying, expiry, option type and formatted
			// strike.
			if (exchange.equalsIgnoreCase("FONSE")
					|| exchange.equalsIgnoreCase("CDNSE")
					|| exchange.equalsIgnoreCase("MCXSX")) {
				String key = null;
				// For FONSE the strike comes from the last ':' segment of the scrip code instead
				// of the feed value.
				if (exchange.equalsIgnoreCase("FONSE")) {
					strikePrice = getStrikePrice(scripCode);
				}
				if (strikePrice != null
						&& !strikePrice.trim().equalsIgnoreCase("")) {
					formattedStrikePrice = nf.format(Double
							.valueOf(strikePrice));
				}
				// An index underlying is replaced by its ticker from INDICESNAMETOTICKER plus
				// "EQ"; when the mapping is absent, the default names match and the name itself
				// is used.
				if (isIndexContract(umc)) {
					if (IndicesNameToTicker != null) {
						umc = (String) IndicesNameToTicker.get(umc.trim()
								.toUpperCase());
					}
					umc = umc + "EQ";
				}
				// For example, with mapping IDX=TKR, underlying "IDX", option type "CE" and strike
				// "5000", the key is "TKREQ~" + expiryDate + ":CE:5000.000000".
				key = umc + "~" + expiryDate + ":" + optionType + ":"
						+ formattedStrikePrice;
				prices[index][0] = (isCustomizedTable) ? columns[index]
						: "ScripCodeKey";
				prices[index++][1] = key;
			} else {
				prices[index][0] = (isCustomizedTable) ? columns[index]
						: "ScripCodeKey";
				// Non-derivative rows use the raw scrip code as the key.
				prices[index++][1] = scripCode;
			}
			currentPriceUpdater.addToBuffer(scripNameKey, prices);
			if (!currentPriceUpdater.isRunning()) {
				currentPriceUpdater.start();
			}
		} catch (Exception e) {
			belmebexLogger.error("Error while updating the current prices : "
					+ e.getLocalizedMessage());
		}
	}

	/**
	 * Expands a trailing "C" by 10,000,000 and a trailing "L" by 100,000 using float arithmetic:
	 * "2.5C" gives "2.5E7" and "3L" gives "300000.0". Other text, and null, pass through
	 * unchanged. A non-numeric prefix throws NumberFormatException to the caller.
	 */
	private String stringToNumber(String str) {
		if (str != null) {
			if (str.endsWith("C")) {
				float f = Float.parseFloat(str.substring(0, str.indexOf("C")));
				return (f * 10000000) + "";
			} else if (str.endsWith("L")) {
				float f = Float.parseFloat(str.substring(0, str.indexOf("L")));
				return (f * 100000) + "";
			} else {
				return str;
			}
		} else {
			return str;
		}
	}

	/**
	 * Returns "0" for null or unparseable input. Otherwise the value is re-rendered through float,
	 * so it may lose digits beyond float precision or come out in exponent form.
	 */
	private String CheckValue(String FieldValue, boolean cktFlag) {
		if (FieldValue == null)
			return "0";
		float val = 0;
		try {
			val = new Float(FieldValue).floatValue();
		} catch (Exception e) {
			return "0";
		}
		return String.valueOf(val);
	}

	/**
	 * Blank or null becomes "0"; any other value is returned untrimmed.
	 */
	private String CheckValue(String FieldValue) {
		if (FieldValue == null || FieldValue.trim().equalsIgnoreCase("")) {
			return "0";
		} else {
			return FieldValue;
		}
	}

	/** Disconnect data connection. */
	public void disconnect() throws Exception {
		if (IMLConnection.isClosed()) {
			return;
		}
		// Stops the current-price updater before closing the connection it writes through.
		if (currentPriceUpdater != null) {
			currentPriceUpdater.stop();
		}
		IMLConnection.close();
	}

	
	public void setExchangeList(final List<String> exchgList) {
		// Keeps the caller's list itself; its entries must be upper case to match the trimmed,
		// upper-cased source names.
		this.exchangeList = exchgList;
	}
	
	/**
	 * Parses "NAME=TICKER,NAME2=TICKER2" and splits each token at its first '='. Tokens without
	 * '=' are skipped, both sides are trimmed and upper-cased, and a repeated name keeps its last
	 * ticker. A null setting throws inside the try and returns, leaving both maps null.
	 */
	private void processIndicesNameToTicker(final String val){
    	Hashtable nameToTicker=null;
    	Hashtable contractNames=null;
    	String key=null;
    	String value=null;
    	int idx=-1;
    	
    	try{
        	nameToTicker=new Hashtable();
        	contractNames=new Hashtable();
            StringTokenizer st=new StringTokenizer(val,",");	        
            while(st.hasMoreTokens()){
                key=st.nextToken();	
                if((idx=key.indexOf("="))==-1)continue;
                value=key.substring(idx+1).trim();
                key=key.substring(0,idx).toUpperCase().trim();
                nameToTicker.put(key.trim().toUpperCase(),value.trim().toUpperCase());
                contractNames.put(key.trim().toUpperCase(),value.trim().toUpperCase());
            }
        }catch(Exception ex){return;}
       	// The maps are installed only when at least one pair parsed; otherwise isIndexContract
       	// keeps its built-in names.
       	if(!contractNames.isEmpty()){
          IndexContractDescriptor=contractNames;
          IndicesNameToTicker=nameToTicker;
       	}    	
    }
    
    /**
     * With no mapping, matches three built-in names case-insensitively without trimming. With a
     * mapping, only its trimmed, upper-cased names count and the built-in names are ignored. A
     * null symbol throws.
     */
    public boolean isIndexContract(final String symbol){
        final String symbolSuffix="";
    	if(IndexContractDescriptor==null){
            if(symbol.equalsIgnoreCase("NIFTY"+symbolSuffix) || 
               symbol.equalsIgnoreCase("CNXIT"+symbolSuffix) ||
               symbol.equalsIgnoreCase("BANKNIFTY"+symbolSuffix))
               return true; 
        }else{
          if(IndexContractDescriptor.get(symbol.trim().toUpperCase()) != null){
             return true;
          }
        }
        return false;
    }	 
 
	/**
	 * 
	 *@param scripCode
	 *            ScripCode
	 *@return Returns strike price
	 */
	public String getStrikePrice(String scripCode) {
		// Takes the text after the last ':' (the whole code if there is none) and keeps it only if
		// it parses as an int. For example "X:5000" gives "5000", while "X:52.5" or a value
		// outside int range gives "0.000000".
		String strikePrice = "0.000000";
		int index = scripCode.lastIndexOf(":");
		strikePrice = scripCode.substring(index + 1, scripCode.length());
		try {
			Integer.parseInt(strikePrice);
		} catch (Exception e) {
			strikePrice = "0.000000";
		}
		return strikePrice;
	}
   
	/**
	 * Load the list of feed fields.
	 */
	private void loadFeedFields() {
		// Reads customtables.properties from the working directory. If the file is absent,
		// columnProperties stays empty, so every custom current-price update finds no FEEDFIELDS
		// and is logged and dropped.
		try {
			columnProperties = new Properties();
			File columnFile = new File("customtables.properties");
			if (columnFile.exists()) {
				belmebexLogger.info("Loading feed fields from columns.properties.");
				columnProperties
						.load(new FileInputStream(columnFile));
				String feedFields = columnProperties.getProperty("FEEDFIELDS");
				// The raw FEEDFIELDS string goes to the updater, and then each per-exchange column
				// list is passed on.
				currentPriceUpdater.setFeedFields(feedFields);
				setColumns();
			} else {
				belmebexLogger.error("customtables.properties is not present.");
			}
		} catch (IOException ioEx) {
			belmebexLogger
					.error("Error while loading columns.properties."
							+ ioEx.getLocalizedMessage());
		}
	}

	/**
	 * Set the column information.
	 */
	private void setColumns() {
		// Every key ending in "CURRENTPRICES" (case-sensitive), such as NSECURRENTPRICES, is
		// passed to the updater with its value; other keys, including FEEDFIELDS, are skipped.
		try {
			for (Iterator itr = columnProperties.keySet().iterator(); itr
					.hasNext();) {
				String key = (String) itr.next();
				if (key.endsWith("CURRENTPRICES")) {
					String value = columnProperties.getProperty(key);
					currentPriceUpdater.setExchangeColumns(key, value);
				}
			}
		} catch (Exception e) {
			belmebexLogger
					.error("Error while setting the columns. "
							+ e.getLocalizedMessage());
		}
	}
}
