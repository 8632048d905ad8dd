/*
 * Keeps a live, sorted table of the scrips that pass one filter rule and reports it as text
 * packets. Quote updates arrive through either updationOnQuoteArrived overload, which builds one
 * comma-separated row per scrip, evaluates the rule with JParser (handing it this object as the
 * field source) and stores passing rows in treeMap. sortValues reorders those rows by the chosen
 * column through SortTreeMap and caches the top rows, with a header, in cacheValue. That cache is
 * read on demand by getFilterResult, or pushed every BroadcastTime seconds by run through
 * rI.sendValues. Sorting, storing and the second update overload synchronize on this instance.
 */
package com.belmebex.tradeanywhere.rulesengine;

import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.mp2kmobile.ExchangeFeedsInterface;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.jparser.FieldsInterface;
import com.belmebex.util.jparser.JParser;
import com.belmebex.util.jparser.Value;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Acts as its own TreeMap comparator and as the FieldsInterface handed to JParser.
 */
public class FilterClass implements Runnable, Comparator, FieldsInterface {
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(FilterClass.class);
	/**
	 * Column names in filter order; index 0 is the scrip column, which is filled from the row key
	 * rather than from quoteMap.
	 */
	private List columnNames = null;
	private int NoOfColumns = 0;
	private String filterCriteria = null;
	private String filterName = null;
	private String exchange = null;
	private boolean segment = false;

	private String sortField = null;

	private boolean Ascending = true;
	/**
	 * Broadcast period in seconds; run sleeps this long between pushes.
	 */
	private int BroadcastTime = 60;
	/**
	 * The filterCount passed in; it delays only the first broadcast, by 10 ms per unit.
	 */
	private int interval = 0;
	/**
	 * Rows keyed by upper-cased scrip code, each holding the latest row that passed the rule.
	 */
	private TreeMap treeMap = null;
	private ExchangeFeedsInterface ExchangeFields = null;
	private FeedReceiver feedProcessor = null;
	private Thread broadcastThread = null;
	private boolean running = false;
	private SortTreeMap sTreeMap = null;
	NumberFormat nf = null;
	/**
	 * Position of sortField within columnNames, matched case-insensitively; stays 0 when no column
	 * matches.
	 */
	private int indexcolumnNames = 0;
	/**
	 * Header plus sorted rows from the last sortValues run over a non-empty treeMap; null until
	 * then.
	 */
	private String cacheValue = null;
	private String header = "";
	private String jfdEnvelope = null;
	private String packetEnvelope = null;

	private RulesInterface rI = null;
	private boolean resultMode = false;
	private long lastSortTime = 0;
	/**
	 * Maximum number of rows requested from SortTreeMap.retrieve.
	 */
	private int numOfRecd = 10;
	/**
	 * The rule split on "^", used to substitute current technical values into filterCriteria.
	 */
	private List technicalFilterCriteria = null;

	/**
	 * Parses the eight "~"-separated parts of filterCrt; a missing part throws
	 * NoSuchElementException and a non-numeric record count throws NumberFormatException. For
	 * example "X~true~false~Close>100~Symbol^Close^Volume~false~Close~10" gives columns Symbol,
	 * Close and Volume, sorting on Close (index 1), descending, 10 rows.
	 */
	public FilterClass(RulesInterface rI, String filterName, String filterCrt,
			int BroadcastTime, ExchangeFeedsInterface ExchangeFields,
			int filterCount) {
		this.rI = rI;
		this.filterName = filterName;
		this.columnNames = new ArrayList();
		this.technicalFilterCriteria = new ArrayList();
		this.BroadcastTime = BroadcastTime;
		this.interval = filterCount;

		StringTokenizer st = new StringTokenizer(filterCrt, "~");
		String columns = null;

		// expression Syntax :
		// [Exchsange]~[IsresultMode]~[IsComposite]~[Rules]~[Columns]~[isAcending]~[SortField]~[NoofRecords]

		this.exchange = st.nextToken();
		// Any text other than "true" in any letter case reads as false.
		this.resultMode = new Boolean(st.nextToken()).booleanValue();
		this.segment = new Boolean(st.nextToken()).booleanValue();
		this.filterCriteria = st.nextToken();
		columns = st.nextToken();
		this.Ascending = new Boolean(st.nextToken()).booleanValue();
		this.sortField = st.nextToken().trim();
		this.numOfRecd = Integer.parseInt(st.nextToken().trim());

		StringTokenizer sToken = new StringTokenizer(columns, "^");

		String tmp = null;
		int tokenCnt = 0;
		this.NoOfColumns = sToken.countTokens();
		while (sToken.hasMoreTokens()) {
			tmp = sToken.nextToken();

			if (tmp.equalsIgnoreCase(sortField)) {
				indexcolumnNames = tokenCnt;
			}

			columnNames.add(tmp);
			// The header keeps a trailing comma, e.g. "Symbol,Close,Volume,".
			header += tmp + ",";
			tokenCnt++;
		}

		StringTokenizer sFilter = new StringTokenizer(filterCriteria, "^");

		while (sFilter.hasMoreTokens()) {
			tmp = sFilter.nextToken();
			technicalFilterCriteria.add(tmp);
		}

		// Ordered by compare below, i.e. plain String order of the upper-cased keys.
		treeMap = new TreeMap(this);

		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(0);
		nf.setMinimumFractionDigits(0);
		nf.setGroupingUsed(false);

		this.ExchangeFields = ExchangeFields;
		// The thread is created here but only started at once in result mode; otherwise
		// startThread must be called for periodic pushes.
		broadcastThread = new Thread(this);
		sTreeMap = new SortTreeMap();

		if (resultMode) {
			startThread();
		}
	}

	/**
	 * Sorts on demand and returns "day-month-year^h:m:s^columnCount~header,rows", or "error" while
	 * no sort has yet produced a cache.
	 */
	public String getFilterResult() {
		long currentTime = System.currentTimeMillis();

		if ((currentTime - lastSortTime) > (BroadcastTime * 2000)) {
			sortValues();
			if (cacheValue == null) {
				return "error";
			}
			if ((cacheValue == null)
					&& (cacheValue.equalsIgnoreCase("") && (cacheValue
							.equalsIgnoreCase(null)))) {
				return "error";
			}
			return (makeDate() + "^" + NoOfColumns + "~" + cacheValue);
		} else {
			sortValues();
			if ((cacheValue == null) || (cacheValue == "")) {
				return "error";
			} else {
				return (makeDate() + "^" + NoOfColumns + "~" + cacheValue);
			}
		}

	}

	/**
	 * Runs the current filterCriteria for one scrip; only a result of type 1 with a nonzero number
	 * counts as a pass, so string or unknown results fail.
	 */
	private boolean evaluate(String scripCode) {
		JParser jParser = new JParser(scripCode, this);
		Value val = jParser.evaluate(filterCriteria);

		if (val.type == 1) {
			if (val.numberValue == 0) {
				return false;
			} else
				return true;

		}
		return false;
	}

	public void updationOnQuoteArrived(String scripCode, HashMap quoteMap,
			FeedReceiver feedProcessor, List technicalList) {
		this.feedProcessor = feedProcessor;

		String value = "~@" + scripCode;
		String fieldName = null;
		for (int valueCount = 1; valueCount < columnNames.size(); valueCount++) {
			fieldName = columnNames.get(valueCount).toString();
			if (fieldName.equalsIgnoreCase("Date")) {
				value += ",$" + quoteMap.get(fieldName);
			} else if (technicalList.contains(fieldName.trim())) {
				value += ",!" + "null";
			} else {
				value += ",!" + quoteMap.get(fieldName);
			}
		}

		// Updating the value only if satisfying the filter conditioin
		boolean tmp = evaluate(scripCode);

		if (tmp) {
			addDataToTreeMap(scripCode, value);
		}
	}

	/**
	 * Uses the same row layout, but a technical column takes the value at that column's position
	 * in technicalList from this scrip's entry in technicalTreeMap, and missing quote or technical
	 * values become NA. Any exception is logged at debug and the update is dropped.
	 */
	public synchronized void updationOnQuoteArrived(String scripCode,
			HashMap quoteMap, FeedReceiver feedProcessor,
			TreeMap technicalTreeMap, List technicalList) {
		this.feedProcessor = feedProcessor;
		String value = "~@" + scripCode;
		String fieldName = null;
		String tmpCriteriaStr = null;
		TreeMap tmpTechnicalTreeMap = null;

		try {
			tmpTechnicalTreeMap = (TreeMap) technicalTreeMap.clone();
			String tmpCriteriaValue = "";

			List technicalAnalysis = null;
			int index = 0;

			if (tmpTechnicalTreeMap.containsKey(scripCode.trim())) {
				technicalAnalysis = new ArrayList();
				technicalAnalysis = (List) tmpTechnicalTreeMap.get(scripCode
						.trim());
			}

			for (int valueCount = 1; valueCount < columnNames.size(); valueCount++) {
				fieldName = columnNames.get(valueCount).toString();
				if (fieldName.equalsIgnoreCase("Date")) {
					value += ",$" + quoteMap.get(fieldName);
				} else if (technicalList.contains(fieldName.trim())) {
					index = technicalList.indexOf(fieldName.trim());
					if (technicalAnalysis == null) {
						value += ",!" + "NA";
					} else
						value += ",!" + technicalAnalysis.get(index);

				} else {
					if (quoteMap.get(fieldName) == null) {
						value += ",!" + "NA";
					} else {
						value += ",!" + quoteMap.get(fieldName);
					}
				}
			}

			// Rebuild the criteria with the current technical values of this scrip
			if (technicalFilterCriteria.size() > 1) {
				// Single-token rules are left as they are; otherwise the tokens are joined without
				// separators, e.g. ["RSI", ">70"] with an RSI value of 72.5 becomes "72.5>70". The
				// field keeps this text, so later evaluations, including those from the first
				// overload, use the last substituted rule.
				this.filterCriteria = "";
				for (int count = 0; count < technicalFilterCriteria.size(); count++) {
					tmpCriteriaStr = technicalFilterCriteria.get(count)
							.toString();
					if (technicalList.contains(tmpCriteriaStr.trim())) {
						index = technicalList.indexOf(tmpCriteriaStr.trim());
						if (technicalAnalysis == null) {
							// The scrip has no technical values, so the update ends without
							// storing a row.
							return;
						}
						tmpCriteriaValue = technicalAnalysis.get(index)
								.toString();
						if ((tmpCriteriaValue.equalsIgnoreCase(" "))
								|| (tmpCriteriaValue == null)
								|| (tmpCriteriaValue.equalsIgnoreCase("null"))
								|| (tmpCriteriaValue.equalsIgnoreCase(""))
								|| (tmpCriteriaValue.equalsIgnoreCase(null))) {
							// Blank or "null" technical values also end the update without storing
							// a row.
							return;
						} else {
							this.filterCriteria += tmpCriteriaValue;
						}
					} else {
						this.filterCriteria += tmpCriteriaStr;
					}
				}
			}

			// Updating the value only if satisfying the filter conditioin
			boolean tmp = evaluate(scripCode);

			if (tmp) {
				addDataToTreeMap(scripCode, value);
			}
		} catch (Exception e) {
			belmebexLogger.debug("Exception into the Filter Class: "
					+ e.getLocalizedMessage());
		}
	}

	/**
	 * Upper-cases the key so that lookups and ordering ignore case; null or empty data is ignored,
	 * and an existing entry is replaced by the new row.
	 */
	public synchronized void addDataToTreeMap(String key, String data) {
		String value = null;

		try {
			key = key.toUpperCase();
			if (data == null || data.equalsIgnoreCase("")) {
				return;
			}
			if ((value = (String) treeMap.get(key)) == null) {
				treeMap.put(key, data);
			} else // Update
			{
				treeMap.remove(key);
				treeMap.put(key, data);
			}
		} catch (Exception e) {
		}
	}

	public void startThread() {
		running = true;
		broadcastThread.start();
	}

	public void run() {

		// The first wait adds 10 ms per filterCount, e.g. 60 s and a count of 3 give 60030 ms;
		// every later wait is exactly BroadcastTime seconds.
		int sleepTime = (BroadcastTime * 1000) + (interval * 10);

		// Exceptions from sorting, sending or sleeping are swallowed and the loop carries on; it
		// ends at the first check after stop clears running.
		while (running) {
			try {
				sortValues();
				// The send is attempted only when cacheValue is non-null and not empty.
				if ((cacheValue != null) && !cacheValue.equals("")) {
					// The envelopes are rebuilt on every cycle, so their timestamp is current.
					makeJFDPacket();

					rI.sendValues(cacheValue, packetEnvelope, jfdEnvelope);

				}
				Thread.sleep(sleepTime);
				sleepTime = BroadcastTime * 1000;
			} catch (Exception e) {
			}
		}

	}

	/**
	 * The thread notices only after its current sleep ends, because no interrupt is sent.
	 */
	public void stop() {
		running = false;
		broadcastThread = null;
	}

	private synchronized void sortValues() {
		try {
			// With an empty treeMap nothing changes, so cacheValue keeps its previous contents.
			if (!treeMap.isEmpty()) {
				TreeMap tmpMap = (TreeMap) treeMap.clone();
				Set set = tmpMap.keySet();
				Iterator iterator = set.iterator();
				String key = "";
				String value = "";

				while (iterator.hasNext()) {
					key = iterator.next().toString();
					value = tmpMap.get(key).toString();

					// E.g. "~@ABC,!101.5,!2000" yields the tokens "~@ABC", "101.5" and "2000"; a
					// date value keeps its "$" inside its token.
					StringTokenizer stQuote = new StringTokenizer(value, ",!");
					String keyQuoteSortMap = null;
					for (int threadCount = 0; threadCount < columnNames.size(); threadCount++) {

						if (indexcolumnNames == threadCount) {
							keyQuoteSortMap = stQuote.nextToken();
							if (sTreeMap.getQuoteSortMap().containsKey(
									"A" + keyQuoteSortMap)) {
								String dulicateValue = sTreeMap
										.getQuoteSortMap().get(
												"A" + keyQuoteSortMap)
										.toString();
								dulicateValue += "^" + value;
								sTreeMap.addSortedDataToTreeMap(keyQuoteSortMap,
										dulicateValue);
							} else {
								String chDuplicateKey = checkDuplicateKey(keyQuoteSortMap);
								if (sTreeMap.getQuoteSortMap().containsKey(
										chDuplicateKey)) {
									String dulicateValue = sTreeMap
											.getQuoteSortMap()
											.get(chDuplicateKey).toString();
									dulicateValue += "^" + value;
									sTreeMap.addSortedDataToTreeMap(
											keyQuoteSortMap, dulicateValue);
								} else {
									sTreeMap.addSortedDataToTreeMap(
											keyQuoteSortMap, value);
								}
							}
						} else {
							stQuote.nextToken();
						}
					}
				}
				// retrieve reads false as ascending
				cacheValue = header + sTreeMap.retrieve(!Ascending, numOfRecd);
				sTreeMap.getQuoteSortMap().clear();
			}
		} catch (Exception e) {
			belmebexLogger
					.debug("Expetion is coming when sorting the values and Exception: "
							+ e.getLocalizedMessage());
			sTreeMap.getQuoteSortMap().clear();
		}
	}

	/**
	 * packetEnvelope ends with the column count and "~", so the sorted rows can follow it
	 * directly.
	 */
	private void makeJFDPacket() {
		packetEnvelope = "2^1^1^" + makeDate() + "^Example Source^" + "IndianMarkets"
				+ "^" + filterName + "^^^";
		packetEnvelope += NoOfColumns + "~";

		jfdEnvelope = "1^*^*^*^" + filterName + "^";
	}

	/**
	 * Plain, case-sensitive String order; keys that are not Strings throw ClassCastException.
	 */
	public int compare(Object o1, Object o2) {
		String tmp1 = (String) o1;
		String tmp2 = (String) o2;

		return tmp1.compareTo(tmp2);
	}

	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	/**
	 * Moves a bracketed series id to the end after "~": "abc[EQ].close" becomes "abc.close~EQ".
	 * Returns null when there is no "[", or a "[" without a "]".
	 */
	private String breakFldSID(String token) {
		String fld = null;
		int openSID, closeSID;

		if ((openSID = token.indexOf("[")) != -1) {
			if ((closeSID = token.indexOf("]")) == -1) {
				return (null);
			} else {
				fld = token.substring(0, openSID)
						+ token.substring(closeSID + 1) + "~"
						+ token.substring(openSID + 1, closeSID);
			}
		}
		return (fld);
	}

	/**
	 * To check it token is a valid field or not. e.g a valid field xyz.close,
	 * abc.high.
	 */

	public boolean isFieldSymbol(String token) {
		String fld;

		if ((fld = breakFldSID(token)) == null) {
			fld = token;
		} else {
			fld = fld.substring(0, fld.indexOf("~"));
		}
		return (ExchangeFields.isValidField(fld));
	}

	/**
	 * Resolves a rule symbol to a typed Value for one scrip through feedProcessor, so an update
	 * method must have stored feedProcessor first. A symbol without a dot gets the filter's
	 * exchange as a prefix, e.g. "close" becomes exchange + ".close"; a symbol with a series id
	 * keeps its field part unprefixed and rewrites the UMC instead.
	 */
	public void getFieldSymbol(String UMC, String symbol, Value result) {
		String fld;
		String tmp;

		if ((fld = breakFldSID(symbol)) == null) {
			fld = symbol;
			if (fld.indexOf(".") == -1) // Defaults to the filter's exchange
				fld = exchange + "." + fld;
		} else // Branch : field with seriesid
		{
			int brkChar = fld.indexOf("~");
			tmp = fld.substring(brkChar + 1);
			int brkChar2 = UMC.indexOf("~");
			boolean isEq = tmp.equalsIgnoreCase("EQ");

			// The UMC suffix after "~" is the series: EQ strips it ("ABC~BE" becomes "ABC"),
			// another id replaces it ("ABC~BE" with [N1] becomes "ABC~N1"), and a UMC without a
			// suffix gains "~id" unless the id is EQ.
			if (isEq && brkChar2 != -1) {
				UMC = UMC.substring(0, brkChar2);
			} else if (brkChar2 != -1) {
				UMC = UMC.substring(0, brkChar2) + fld.substring(brkChar);
			} else if (!isEq && brkChar2 == -1) {
				UMC += fld.substring(brkChar);
			}
			fld = fld.substring(0, brkChar);
		}

		// A null quote gives ttUnknown. The type is looked up by the full original symbol, and a
		// numeric field whose text does not parse throws NumberFormatException.
		if ((tmp = feedProcessor.getQuoteFieldValue(UMC, fld)) == null) {
			result.type = Value.ttUnknown;
		} else if (ExchangeFields.getFieldType(symbol) == ExchangeFeedsInterface.NUMBER) {
			result.type = Value.ttNumber;
			result.numberValue = (Double.valueOf(tmp)).doubleValue();
		} else {
			result.type = Value.ttString;
			result.stringValue = tmp;
		}
	}

	/**
	 * Local date and time as "day-month-year^hours:minutes:seconds" with no zero padding; nf
	 * formats whole numbers without grouping.
	 */
	public String makeDate() {
		Date date = new Date();

		return nf.format(date.getDate()) + "-" + nf.format(date.getMonth() + 1)
				+ "-" + (date.getYear() + 1900) + "^" + nf.format(date.getHours())
				+ ":" + nf.format(date.getMinutes()) + ":"
				+ nf.format(date.getSeconds());
	}

	/**
	 * Builds an alternative key: the value times 100, rounded to a whole number and prefixed with
	 * a letter for its length. For example "12.5" gives 1250 and "D1250", and "0.5" gives 50 and
	 * "B50". A minus sign counts toward the length, and lengths above 13 get no prefix.
	 */
	private String checkDuplicateKey(String key) {
		String updateKey = "";
		// "null" and "NA" are kept as they are; any other key that does not parse as a double is
		// also returned as it is.
		if (key.equalsIgnoreCase("null") || key.equalsIgnoreCase("NA")) {
			return key;
		} else {
			double upperKey;
			try {
				upperKey = Double.valueOf(key).doubleValue();
			} catch (NumberFormatException e) {
				return key;
			}

			upperKey = upperKey * 100;

			String convertInt = nf.format(upperKey);
			int convertIntLength = convertInt.length();

			switch (convertIntLength) {
			case 1:
				convertInt = "A" + convertInt;
				break;
			case 2:
				convertInt = "B" + convertInt;
				break;
			case 3:
				convertInt = "C" + convertInt;
				break;
			case 4:
				convertInt = "D" + convertInt;
				break;
			case 5:
				convertInt = "E" + convertInt;
				break;
			case 6:
				convertInt = "F" + convertInt;
				break;
			case 7:
				convertInt = "G" + convertInt;
				break;
			case 8:
				convertInt = "H" + convertInt;
				break;
			case 9:
				convertInt = "I" + convertInt;
				break;
			case 10:
				convertInt = "J" + convertInt;
				break;
			case 11:
				convertInt = "K" + convertInt;
				break;
			case 12:
				convertInt = "L" + convertInt;
				break;
			case 13:
				convertInt = "M" + convertInt;
				break;
			}
			updateKey = convertInt.toUpperCase();
			return updateKey;
		}
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public boolean isSegment() {
		return segment;
	}

	public void setSegment(boolean segment) {
		this.segment = segment;
	}

	public boolean isResultMode() {
		return resultMode;
	}

	public void setResultMode(boolean resultMode) {
		this.resultMode = resultMode;
	}
}
