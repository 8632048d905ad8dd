/*
 * Maintains a subscription to a data feed concentrator and turns the packets it delivers into
 * quote, market depth, news and broadcast objects. Callers set the public connection fields, call
 * initializeConnection to build a FeedReader and its authentication string, then call connect;
 * connectSucceeded, given the server's reply, replays the keys held in registeredKeys, starts the
 * reader and, when a listener is set, starts a key synchronization thread that runs run().
 * Incoming text and binary packets come back through the DataArrived callbacks and are parsed by
 * InterpretQuotes, InterpretMDepth or InterpretBinaryPacket, which share the registeredKeys and
 * UMCReference maps created here; results go to the ControlEventInterface. Key methods change
 * registeredKeys locally and send commands to the server only while isConnected is true.
 */
package com.belmebex.broadcast.datafeed;

import com.belmebex.broadcast.datafeed.binary.InterpretBinaryPacket;
import com.belmebex.util.dataurl.ProxySettings;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * FeedReceiver connects to the Datafeed Concentrator Server and registers for
 * specific market data keys. Quote, market depth, news and broadcast packets
 * received from the server are kept in custom data structures, which can be
 * fetched with "getQuotePacket" and "getMDepthPacket". Every received packet
 * is reported to the registered ControlEventInterface.
 */
public class FeedReceiver implements DataArrived, Runnable, IndexingInterface {
	public String protocol = null;

	/**
	 * Long.MAX_VALUE means no specific service level: both authentication builders then send "*"
	 * in its place.
	 */
	public long service = Long.MAX_VALUE;

	/**
	 * Sent as the group field of the authentication string; the HTTP connect URL includes it
	 * without URL encoding.
	 */
	public String group = null;

	public String user = null;

	public String password = null;

	public int feedFilter = 0;

	public String domainIP = null;

	/**
	 * -1 means unset: in a UDP authentication string that has a domainIP, udpPortNumber is sent in
	 * its place.
	 */
	public int domainPort = -1;

	public String serverIpAddress = null; // IP address of Data Feed

																				// Concentrator.

	public int serverPortNumber = 0; // Port of Data feed concentrator.

	/**
	 * Sent in the UDP authentication string and copied to the reader; initializeConnection fails
	 * if UDP is used while this is Integer.MAX_VALUE.
	 */
	public int udpPortNumber = 0; // Port of Data feed concentrator.

	/**
	 * Both timeouts are copied into the reader only by initializeConnection, so changes made
	 * afterwards take effect on the next initialization.
	 */
	public int recvTimeOut = 1000;

	public int connectTimeOut = 5000;

	/**
	 * Created by initializeConnection or startHTTP and set to null by disconnect,
	 * communicationError and stopHTTP; the command-sending methods check isConnected, not this
	 * reference.
	 */
	private FeedReader readFeeds = null;

	/**
	 * When true, initializeConnection configures the reader from these UDP settings and ignores
	 * whether protocol is TCP.
	 */
	private boolean isPlainUDP = false;

	private boolean withJFDHeaders = false;

	private String multicastGroup = null;

	/**
	 * Only set by enableProxy without SOCKS; copied into the reader only when proxyServerPort is
	 * also no longer Integer.MAX_VALUE.
	 */
	private String proxyServerIpAddress = null;

	public int proxyServerPort = Integer.MAX_VALUE;

	public String proxyUser = null;

	public String proxyPassword = null;

	public String proxyDomain = null;

	/**
	 * The subscription set, keyed by quote or depth key such as "3!ABC"; this class stores null
	 * values. The same map object is handed to both interpreters and to each FeedReader, so
	 * clearing or editing it here is visible to them.
	 */
	private HashMap<String, Integer> registeredKeys;;

	/**
	 * Keyed by "sourceNumber!SCRIPCODE" with any futures suffix removed; shared with iQuotes and
	 * binaryPacket, which resolve instruments through it.
	 */
	private HashMap<String, UMCData> UMCReference;

	private HashMap<String, String> scripCodeReference;

	/**
	 * Holds "sourceNumber.2" keys from disableMDepthQuerySources; addMDepthKey re-sends keys of
	 * these sources even when already registered.
	 */
	private HashMap<Object, Object> querySources;

	private InterpretQuotes iQuotes;

	private InterpretBinaryPacket binaryPacket;

	/**
	 * Latest quote packet from any quote path; used as the default by the getLast... accessors and
	 * by makeOptimizedPacket.
	 */
	private QuotePacket lastQuoteRecvd = null;
	
	/**
	 * Maps a depth field index to a quote field index; replaced as a whole by addMDepthToQuoteMap
	 * and read by updateQuotePacketFromMdepth.
	 */
	private HashMap mDepthToQuoteMap;

	private MDepthPacket lastMdepthRecvd;

	private InterpretMDepth iMDepth;

	private NewsPacket lastNewsRecvd;

	/**
	 * Field counts handed to the NewsPacket and BroadCastPacket constructors for every packet
	 * built here.
	 */
	private final int NUMBEROFNEWSFIELD = 10;

	private final int NUMBEROFBCPFIELD = 4;

	private BroadCastPacket lastBroadcastRecvd;

	private BroadCastPacket lastOrderPacketRecvd;

	private BroadCastPacket lastTradePacketRecvd;

	private BroadCastPacket lastUpdationInfoPacketRecvd;

	private DiagnosticInfo diagnostics;

	/**
	 * Set true only in connectSucceeded and false in disconnect and communicationError; it is also
	 * the loop condition of the synchronization thread.
	 */
	private boolean isConnected;

	private String connectResponse = null;

	public String connectError = null;

	private ControlEventInterface eventInterface = null;

	/**
	 * When true, initializeConnection sends the short "1^user^password^1" authentication form
	 * instead of the newer one.
	 */
	private boolean oldFeed = false;

	/**
	 * With a TCP-style protocol id (2), switches the authentication string to an HTTP GET request
	 * carrying the credentials.
	 */
	private boolean URLAuthenticate = false;

	private boolean HTTPConnect = false; // True if connecting to http feed url.

	private boolean isOptimizePackets = false;

	/**
	 * SID of the last futures packet, or null after a cash or UMC-format packet;
	 * makeOptimizedPacket passes it to getOptimizedString.
	 */
	private String lastSID = null;

	public static final String PREVIOUS = InterpretQuotes.PREVIOUS;

	private Thread syncThread = null;

	/**
	 * Milliseconds between key synchronization passes, 300000 by default; setSyncTicker overwrites
	 * it.
	 */
	public long syncTimeOut = 5 * 60 * 1000;;

	/**
	 * The interpreters get this value at construction; later changes must go through
	 * setBrkQuoteMdepth to reach them. When true, quote keys carry ".1" after the source number.
	 */
	public boolean brkQuoteMdepth = false; // If true, quote and mdepth

																					// fields of packets from
																					// a given source are

																					// received in separate
																					// packets.

	public static final String QUOTEQUALIFIER = "1";

	/**
	 * Used by addMdepthUMCKey and disableMDepthQuerySources to form "sourceNumber.2" depth keys.
	 */
	public static final String MDEPTHQUALIFIER = "2";

	// Feed filter modes; a non-zero feedFilter is passed to the concentrator
	// in the authentication string (while connecting).
	public static final int NOFILTER = 0;

	public static final int EXCLUDEFILTER = 1;

	public static final int INCLUDEFILTER = 2;

	/**
	 * The four indices map upper-cased "SOURCE.UMC" or "SOURCE.SCRIPCODE" keys, with "/sId"
	 * appended for derivatives, to the original value; filled by addToIndex and ordered by
	 * stringCompare.
	 */
	private TreeMap<String, String> derivativesUMCIndex = null;

	private TreeMap<String, String> derivativesScripCodeIndex = null;

	private TreeMap<String, String> cashUMCIndex = null;

	private TreeMap<String, String> cashScripCodeIndex;

	private Comparator<Object> stringCompare;

	/**
	 * When set, appended to both the socket authentication string and the HTTP connect URL.
	 */
	public String sessionNo = null;

	/**
	 * Passed to each FeedReader as it is created, so it must be set before initializeConnection or
	 * startHTTP.
	 */
	private boolean isHistoryThread = false;

	/**
	 * class initializer. create default hash map for keys.
	 */
	public FeedReceiver() {
		// The maps must exist before the interpreters are built, since the interpreters receive
		// these same map objects.
		registeredKeys = new HashMap<String, Integer>();
		lastQuoteRecvd = null;
		stringCompare = new StringComparator();
		diagnostics = new DiagnosticInfo(this);

		UMCReference = new HashMap<String, UMCData>();

		// key = UMC!source, value = scripcode
		scripCodeReference = new HashMap<String, String>();

		// reference of querrysources.
		querySources = new HashMap<Object, Object>();

		// brkQuoteMdepth is still false here, so the interpreters start in combined quote/depth
		// mode.
		iQuotes = new InterpretQuotes(diagnostics, UMCReference, registeredKeys, brkQuoteMdepth, scripCodeReference);

		// binaryPacket has to exist before iQuotes.setBinaryStructure is called with it; iMDepth
		// is attached to it only after iMDepth is built below.
		binaryPacket = new InterpretBinaryPacket(UMCReference);

		// Don't change the order of construction.

		iQuotes.setBinaryStructure(binaryPacket);

		// Registers this receiver as the index sink, so addToIndex fills the four TreeMaps
		// declared above.
		iQuotes.setIndexingInterface(this);

		derivativesUMCIndex = new TreeMap<String, String>(stringCompare);

		derivativesScripCodeIndex = new TreeMap<String, String>(stringCompare);

		cashUMCIndex = new TreeMap<String, String>(stringCompare);

		cashScripCodeIndex = new TreeMap<String, String>(stringCompare);

		iMDepth = new InterpretMDepth(diagnostics, UMCReference, registeredKeys, brkQuoteMdepth);

		binaryPacket.setMDepth(iMDepth);

	}

	/**
	 * Makes initializeConnection finish by building an HTTP connect URL instead of a socket
	 * authentication string.
	 */
	public void setHTTPConnectOn() {
		HTTPConnect = true; // Set pure http connections on
	}

	/**
	 * Replaces the binary layout table that binaryPacket uses to decode binary quotes.
	 */
	private void setBinaryStructureMap(Map<String, Object[][]> binaryStruct) {
		binaryPacket.setStructureMap(binaryStruct);
	}

	/**
	 * Has no effect before a reader exists, and initializeConnection creates a new reader, so call
	 * it afterwards.
	 */
	public void setHTTPRequestOn(boolean mode) {
		if (readFeeds == null)
			return;
		readFeeds.HTTPConnect = mode;
	}

	public boolean getHTTPRequestOn() {
		if (readFeeds == null)
			return false;
		return readFeeds.HTTPConnect;
	}

	/**
	 * Names are matched case-insensitively; any other name, or a call before the reader exists,
	 * changes nothing.
	 */
	public void setCompressionType(String type) {
		if (readFeeds == null || type == null)
			return;
		// 1 = LZO, 0 = ZLIB
		if (type.equalsIgnoreCase("LZO"))
			readFeeds.setCompressionType(1);
		else if (type.equalsIgnoreCase("ZLIB"))
			readFeeds.setCompressionType(0);
	}

	/**
	 * Drops futures contracts whose ExpiryDate field is earlier than the start of today from the
	 * loaded quote and depth tables.
	 */
	private void removeExpiredContracts() {
		// Expiry values are parsed as day, three-letter month and two-digit year.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yy");
		Date currentDate = new Date();
		// Clearing hours, minutes and seconds makes the comparison use the start of the current
		// day in local time.
		currentDate.setHours(0);
		currentDate.setMinutes(0);
		currentDate.setSeconds(0);
		if (iQuotes == null || iMDepth == null)
			return;
		TreeMap quoteTable = iQuotes.getQuoteTable();
		TreeMap mDepthTable = iMDepth.getMdepthTable();
		if (quoteTable == null || quoteTable.isEmpty())
			return;
		Iterator contracts = quoteTable.keySet().iterator();
		String scripCode, expDate;
		QuotePacket qp;
		Date ex;
		int expiryIndex;
		expiryIndex = iQuotes.getFieldIndex("ExpiryDate");
		List<String> vDeleted = new ArrayList<String>();
		while (contracts.hasNext()) {
			scripCode = (String) contracts.next();
			// Only keys containing the futures delimiter are contracts with an expiry; cash keys
			// are skipped.
			if (scripCode.indexOf(InterpretQuotes.getFuturesDelimiter()) == -1)
				continue;
			qp = (QuotePacket) quoteTable.get(scripCode);
			expDate = qp.getCurrentValue(expiryIndex);
			if (expDate == null || expDate.length() <= 0)
				continue;
			ParsePosition pos = new ParsePosition(0);
			// The ParsePosition form returns null instead of throwing, so an unparsable expiry
			// leaves the contract in place.
			ex = formatter.parse(expDate, pos);
			if (ex != null && ex.before(currentDate))
				vDeleted.add(scripCode);
		}
		// Removal happens after iteration because removing from quoteTable while walking its key
		// set would break the iterator.
		for (int i = 0; i < vDeleted.size(); i++) {
			scripCode = vDeleted.get(i);
			quoteTable.remove(scripCode);
			// Depth entries use the same key as the quote entry, so both tables lose the contract
			// together.
			if (mDepthTable != null)
				mDepthTable.remove(scripCode);
		}
	}

	/**
	 * The depth table is only loaded if the quote table loaded; expired contracts are pruned only
	 * when both succeed.
	 */
	public boolean loadFromDisk(String quoteTableName, String mdepthTableName) {
		if (iQuotes.loadFromFile(quoteTableName) && iMDepth.loadFromFile(mdepthTableName)) {
			removeExpiredContracts();
			return true;
		}
		return false;
	}

	public void setIndexingInterface(IndexingInterface indexInterface) {
		iQuotes.setIndexingInterface(indexInterface);
	}

	/**
	 * Same short-circuit as loading: the depth table is not written if writing quotes fails.
	 */
	public boolean writeToDisk(String quoteTableName, String mdepthTableName) {
		if (iQuotes.writeToFile(quoteTableName) && iMDepth.writeToFile(mdepthTableName))
			return true;
		return false;
	}

	/**
	 * Quotes are written to the stream before depth, and depth is skipped if the quote write
	 * fails.
	 */
	public boolean writeToHistoryLogger(OutputStream output) {
		if (iQuotes.writeToHistoryLogger(output) && iMDepth.writeToHistoryLogger(output)) {
			return true;
		}
		return false;
	}

	/**
	 * This method must be called before calling [ connect() ] method , if proxy
	 * settings need to be modified.
	 */
	public void enableProxy(boolean sockProxy, String proxyHost, int proxyPort) {
		// The SOCKS branch sets JVM-wide system properties, so it affects every socket the process
		// opens afterwards; the other branch only stores values for initializeConnection.
		if (sockProxy) {
			System.getProperties().put("socksProxyHost", proxyHost);
			System.getProperties().put("socksProxyPort", Integer.toString(proxyPort));
		} else {
			proxyServerIpAddress = proxyHost;
			proxyServerPort = proxyPort;
		}
	}

	/**
	 * This method must be called before calling [ connect() ] method.It make the
	 * datafeed reader to accept UDP multicast packets.
	 * 
	 * @param withHeaders
	 *          true if UDP packet have JFD concentrator format header.
	 * 
	 */
	public void setPlainUDPOn(boolean withHeaders) {
		// Turns plain UDP on permanently for this receiver; there is no setter that turns it off.
		isPlainUDP = true;
		withJFDHeaders = withHeaders;
	}

	/**
	 * This method sets the UDP multicast address that reader should join while
	 * listening to UDP packets.
	 * 
	 * @param mgroup
	 *          id Multicast network IP address.
	 * 
	 */
	public void setMulticastGroup(String mgroup) {
		this.multicastGroup = mgroup;
	}

	public void setURLAuthenticate(boolean on) {
		URLAuthenticate = on;
	}

	public boolean getURLAuthenticate() {
		return URLAuthenticate;
	}

	public static byte getMultiPacketDelimiter() {
		return FeedReader.MULTIPACKETDELIMITER;
	}

	public void setIsItLogFeed(boolean isLogFeed) {
		if (iQuotes != null)
			iQuotes.setIsItLogFeed(isLogFeed);
		if (iMDepth != null)
			iMDepth.setIsItLogFeed(isLogFeed);
	}

	public boolean getIsItLogFeed() {
		if (iQuotes != null)
			return iQuotes.getIsItLogFeed();
		return false;
	}

	public void setControlEventInterface(ControlEventInterface c) {
		eventInterface = c;
	}

	/**
	 * Returns an iterator over the live key set, so keys added or removed during iteration make
	 * the iterator fail.
	 */
	public Iterator getUMCKeys() {
		if (registeredKeys == null)
			return null;
		return registeredKeys.keySet().iterator();
	}

	/**
	 * Add the quote scrip code key to the concentrator.
	 * 
	 * @param key
	 *          scripcode of form "source!umc code of instrument"
	 * 
	 */
	public void addKey(String key) {
		// Duplicates are ignored. When disconnected the key is only recorded, and connectSucceeded
		// sends it with the other stored keys later. For key "3!ABC" the TCP command is
		// "add^1^3!ABC\n".
		if (registeredKeys == null)
			return;
		if (registeredKeys.containsKey(key))
			return;
		if (isConnected) {
			if (!readFeeds.HTTPConnect) {
				String command = new String("add^" + QUOTEQUALIFIER + "^" + key + "\n");
				readFeeds.sendCommand(command);
			} else {
				readFeeds.sendHTTPCommand(user, "ADDKEY", QUOTEQUALIFIER + "^" + key);
			}
		}
		registeredKeys.put(key, null);
	}

	/**
	 * The early return needs both conditions: a registered key whose source is not in
	 * querySources. For key "5.2!ABC" the first token is "5.2", matching the form
	 * disableMDepthQuerySources stores, so such keys are sent again. An empty key makes nextToken
	 * throw NoSuchElementException.
	 */
	public void addMDepthKey(String key) {
		if (registeredKeys == null)
			return;
		if (!querySources.containsKey(new StringTokenizer(key, "!").nextToken()) && registeredKeys.containsKey(key))
			return;
		if (isConnected) {
			if (!readFeeds.HTTPConnect) {
				String command = new String("add^" + QUOTEQUALIFIER + "^" + key + "\n");
				readFeeds.sendCommand(command);
			} else {
				readFeeds.sendHTTPCommand(user, "ADDKEY", QUOTEQUALIFIER + "^" + key);
			}
		}
		registeredKeys.put(key, null);
	}

	/**
	 * Registers the UMC data of an instrument and optionally adds its quote key
	 * to the concentrator.
	 * 
	 * @return the quote key of form "source!scripcode", or null if the
	 *         arguments or the source are invalid.
	 */
	public String addUMCKey(String sourceName, String scripCode, String UMC, String shortName, String longName,
			boolean addToServer) {

		String tmp;

		// Returns null when any text argument is null or, below, when the source name is unknown;
		// a non-numeric source number makes parseInt throw.
		if (UMC == null || shortName == null || longName == null || sourceName == null || scripCode == null)
			return null;
		// Without a multicast domain, all-keys mode is switched off on both interpreters so only
		// explicitly registered keys are kept.
		if (domainIP == null || domainPort < 0) {
			iQuotes.setAllKeys(false);
			iMDepth.setAllKeys(false);
		}
		// Source names are matched trimmed and upper-cased, so " src " and "SRC" resolve to the
		// same entry of sourceReference.
		sourceName = sourceName.trim().toUpperCase();
		String sourceNumber;
		if ((sourceNumber = iQuotes.sourceReference.get(sourceName)) == null) {
			return null;
		}

		int sourceNum = Integer.parseInt(sourceNumber);

		// The reference key drops a futures suffix unless the code also contains the spreads
		// delimiter, so every contract of one underlying shares a single UMCData entry.
		tmp = sourceNumber + "!" + scripCode.toUpperCase();

		int pos;

		if ((pos = tmp.indexOf(InterpretQuotes.getFuturesDelimiter())) != -1

				&& tmp.indexOf(InterpretQuotes.getSpreadsDelimiter()) == -1)
			tmp = tmp.substring(0, pos);

		// The spreads test here looks at tmp, which has already been cut, not at UMC itself.
		if ((pos = UMC.indexOf(InterpretQuotes.getFuturesDelimiter())) != -1

				&& tmp.indexOf(InterpretQuotes.getSpreadsDelimiter()) == -1)
			UMC = UMC.substring(0, pos);

		String exchgCode = scripCode.toUpperCase();

		if ((pos = exchgCode.indexOf(InterpretQuotes.getFuturesDelimiter())) != -1

				&& tmp.indexOf(InterpretQuotes.getSpreadsDelimiter()) == -1)
			exchgCode = exchgCode.substring(0, pos);

		// Only the first registration of a reference key creates UMCData; later calls with other
		// names or UMC do not replace it.
		if (UMCReference.get(tmp) == null) {
			UMCData UMCDataValue = new UMCData(sourceNum, sourceName, exchgCode, UMC, shortName, longName);
			if (UMCDataValue == null)
				return null;
			UMCReference.put(tmp, UMCDataValue);
			// Lets getExchangeCode map an upper-case UMC plus upper-case source name back to the
			// exchange code.
			scripCodeReference.put(UMC.toUpperCase() + "!" + sourceName, exchgCode);

		}

		// The returned key keeps the full scrip code. If source "SRC" maps to "3", scrip "abc"
		// gives "3!ABC", or "3.1!ABC" when brkQuoteMdepth is true.
		tmp = sourceNumber + (brkQuoteMdepth ? ".1" : "") + "!" + scripCode.toUpperCase();

		if (addToServer)
			addKey(tmp);

		return tmp;
	}

	public String addMdepthUMCKey(String sourceName, String scripCode, String UMC, String shortName, String longName,
			boolean addToServer) {

		String tmp;

		// Only meaningful in split quote/depth mode; returns null otherwise.
		if (!brkQuoteMdepth || UMC == null || shortName == null || longName == null || sourceName == null
				|| scripCode == null)
			return null;
		if (domainIP == null || domainPort < 0) {
			iQuotes.setAllKeys(false);
			iMDepth.setAllKeys(false);
		}
		sourceName = sourceName.trim().toUpperCase();
		String sourceNumber;
		if ((sourceNumber = iQuotes.sourceReference.get(sourceName)) == null) {
			return null;
		}

		int sourceNum = Integer.parseInt(sourceNumber);

		tmp = sourceNumber + "!" + scripCode.toUpperCase();

		int pos;

		if ((pos = tmp.indexOf(InterpretQuotes.getFuturesDelimiter())) != -1

				&& tmp.indexOf(InterpretQuotes.getSpreadsDelimiter()) == -1)
			tmp = tmp.substring(0, pos);

		if ((pos = UMC.indexOf(InterpretQuotes.getFuturesDelimiter())) != -1

				&& tmp.indexOf(InterpretQuotes.getSpreadsDelimiter()) == -1)
			UMC = UMC.substring(0, pos);

		if (UMCReference.get(tmp) == null) {
			// Unlike addUMCKey, the UMCData here is built with scripCode exactly as passed, while
			// scripCodeReference gets the upper-cased, suffix-stripped code.
			UMCData UMCDataValue = new UMCData(sourceNum, sourceName, scripCode, UMC, shortName, longName);
			if (UMCDataValue == null)
				return null;
			UMCReference.put(tmp, UMCDataValue);
			tmp = scripCode.toUpperCase();
			if ((pos = tmp.indexOf(InterpretQuotes.getFuturesDelimiter())) != -1

					&& tmp.indexOf(InterpretQuotes.getSpreadsDelimiter()) == -1)
				tmp = tmp.substring(0, pos);
			scripCodeReference.put(UMC.toUpperCase() + "!" + sourceName, tmp);
		}

		// The depth key uses ".2"; for source number "3" and scrip "abc" the result is "3.2!ABC".
		tmp = sourceNumber + "." + MDEPTHQUALIFIER + "!" + scripCode.toUpperCase();

		if (addToServer)
			addMDepthKey(tmp);

		return tmp;
	}

	/**
	 * A chain request is sent only while connected and is not stored in registeredKeys, so it is
	 * not replayed by connectSucceeded.
	 */
	public void addDerivativeChain(String sourceName, String scripCode) {
		sourceName = sourceName.trim().toUpperCase();
		String sourceNumber;
		if ((sourceNumber = iQuotes.sourceReference.get(sourceName)) == null)
			return;

		String tmp = sourceNumber + (brkQuoteMdepth ? ".1" : "") + "!" + scripCode.toUpperCase();

		if (isConnected) {
			if (!readFeeds.HTTPConnect) {
				String command = new String("addderivativechain" + "^" + tmp + "\n");
				readFeeds.sendCommand(command);
			} else {
				readFeeds.sendHTTPCommand(user, "ADDDERIVATIVECHAIN", tmp);
			}

		}
	}

	public void addAuctionChain(String sourceName) {
		sourceName = sourceName.trim().toUpperCase();

		String sourceNumber;

		if ((sourceNumber = iQuotes.sourceReference.get(sourceName)) == null)
			return;

		// Validates that the source number is numeric.
		Integer.parseInt(sourceNumber);

		if (isConnected) {
			if (!readFeeds.HTTPConnect) {
				// Only the source number is sent, so the request covers every auction scrip of
				// that source.
				String command = new String("addAuctionChain" + "^" + sourceNumber + "\n");
				readFeeds.sendCommand(command);
				System.out.println("Sent the command to add auction chain: " + command);
			} else {
				readFeeds.sendHTTPCommand(user, "ADDAUCTIONCHAIN", sourceNumber);
			}
		}
	}

	/**
	 * Like addDerivativeChain, this is sent only while connected and is not recorded for
	 * reconnection.
	 */
	public void addSpreadContractsChain(String sourceName, String contractName) {
		sourceName = sourceName.trim().toUpperCase();
		String sourceNumber;
		if ((sourceNumber = iQuotes.sourceReference.get(sourceName)) == null)
			return;

		String tmp = sourceNumber + (brkQuoteMdepth ? ".1" : "") + "!" + contractName.toUpperCase();

		if (isConnected) {
			if (!readFeeds.HTTPConnect) {
				String command = new String("addSpreadContracts" + "^" + tmp + "\n");
				readFeeds.sendCommand(command);
			} else {
				readFeeds.sendHTTPCommand(user, "ADDSPREADCONTRACTS", tmp);
			}

		}

	}

	/**
	 * Unsubscribes only instruments registered through addUMCKey (their reference key must exist);
	 * the UMCReference entry stays. Returns the key that was deleted, or null.
	 */
	public String deleteUMCKey(String sourceName, String scripCode) {
		if (sourceName == null || scripCode == null)
			return null;
		String tmp;
		sourceName = sourceName.trim().toUpperCase();
		if ((tmp = iQuotes.sourceReference.get(sourceName)) == null)
			return null;
		String sourceNumber = tmp;
		tmp += "!" + scripCode.toUpperCase();
		int pos;
		if ((pos = tmp.indexOf(InterpretQuotes.getFuturesDelimiter())) != -1
				&& tmp.indexOf(InterpretQuotes.getSpreadsDelimiter()) == -1)
			tmp = tmp.substring(0, pos);
		if (UMCReference.get(tmp) != null) {
			tmp = sourceNumber + (brkQuoteMdepth ? ".1" : "") + "!" + scripCode.toUpperCase();
			deleteKey(tmp);
			return tmp;
		}
		return null;
	}

	/**
	 * Subscribes to all the keys present in the concentrator.
	 */
	public void addAllKeys() {
		if (registeredKeys == null)
			return;
		// Clearing explicit keys means connectSucceeded has nothing to replay; if called while
		// disconnected, no "*" request is sent later by this class.
		registeredKeys.clear();
		iQuotes.setAllKeys(true);
		iMDepth.setAllKeys(true);
		if (isConnected) {
			if (!readFeeds.HTTPConnect) {
				String command = new String("add^*\n");
				readFeeds.sendCommand(command);
			} else {
				readFeeds.sendHTTPCommand(user, "ADDKEY", "*");
			}
		}
	}

	/**
	 * Unsubscribes from all the keys in the concentrator.
	 */
	public void deleteAllKeys() {
		if (registeredKeys == null)
			return;
		// Both interpreters leave all-keys mode, so only keys added afterwards are kept.
		registeredKeys.clear();
		iQuotes.setAllKeys(false);
		iMDepth.setAllKeys(false);
		if (isConnected) {
			if (!readFeeds.HTTPConnect) {
				String command = new String("delete^*\n");
				readFeeds.sendCommand(command);
			} else {
				readFeeds.sendHTTPCommand(user, "DELETEKEY", "*");
			}
		}
	}

	public void deleteKey(String key) {
		if (registeredKeys == null)
			return;
		// The local removal happens even when disconnected.
		registeredKeys.remove(key);
		if (isConnected) {
			if (!readFeeds.HTTPConnect) {
				String command = new String("delete^" + QUOTEQUALIFIER + "^" + key + "\n");
				readFeeds.sendCommand(command);
			} else {
				readFeeds.sendHTTPCommand(user, "DELETEKEY", QUOTEQUALIFIER + "^" + key);
			}
		}
	}

	/**
	 * Sends one batch of the form count^key^key^: keys "3!A" and "3!B" give "delete^2^3!A^3!B^\n".
	 * The count includes keys that were not registered.
	 */
	public void deleteKeys(List keys) {
		if (registeredKeys == null)
			return;
		if (keys == null || keys.size() <= 0)
			return;
		String keysList = keys.size() + "^";
		String key;
		for (int i = 0; i < keys.size(); i++) {
			key = (String) keys.get(i);
			keysList += key + "^";
			registeredKeys.remove(key);
		}
		if (isConnected) {
			if (!readFeeds.HTTPConnect) {
				String command = new String("delete^" + keysList + "\n");
				readFeeds.sendCommand(command);
			} else {
				readFeeds.sendHTTPCommand(user, "DELETEKEY", keysList);
			}
		}
	}

	/**
	 * Already registered keys are skipped and not counted: with "3!A" registered, the list
	 * "3!A","3!B" gives "add^1^3!B^\n". If nothing is new, no command is sent.
	 */
	public void addKeys(List keys) {
		String key, keysList = "";
		int nKeys = 0;

		if (registeredKeys == null || keys == null || keys.size() <= 0)
			return;
		for (int i = 0; i < keys.size(); i++) {
			key = (String) keys.get(i);
			if (registeredKeys.containsKey(key))
				continue;
			keysList += key + "^";
			registeredKeys.put(key, null);
			nKeys++;
		}
		if (nKeys <= 0)
			return;
		keysList = nKeys + "^" + keysList;
		if (isConnected) {
			if (!readFeeds.HTTPConnect) {
				String command = new String("add^" + keysList + "\n");
				readFeeds.sendCommand(command);
			} else {
				readFeeds.sendHTTPCommand(user, "ADDKEY", keysList);
			}
		}
	}

	/**
	 * Returns the source names held by sourceReference, in that map's key order.
	 */
	public List getQuoteSource() {
		if (iQuotes == null)
			return null;
		Iterator iterator = iQuotes.sourceReference.keySet().iterator();
		List<String> tmp = new ArrayList<String>();
		while (iterator != null && iterator.hasNext()) {
			tmp.add((String) iterator.next());
		}
		return tmp;
	}

	public boolean addQuoteSources(String sources) {
		if (iQuotes == null)
			return false;
		return iQuotes.addSources(sources);
	}

	/**
	 * The binary layout map is replaced even when addFields fails; the returned flag only reflects
	 * the field list.
	 */
	public boolean addQuoteFields(String fields, Map binaryStruct) {
		if (iQuotes == null)
			return false;
		boolean flag = iQuotes.addFields(fields);
		setBinaryStructureMap(binaryStruct);
		return flag;
	}

	public boolean addQuotePacketTypes(String sourceName, int packetType, String packetString) {
		if (iQuotes == null)
			return false;

		return iQuotes.addPacket(sourceName, packetType, packetString);
	}

	/**
	 * With returnDelims true every '^' comes back as its own token, so consecutive delimiters are
	 * not collapsed; the result is always true.
	 */
	public boolean addUMCPacketData(String data, boolean futures, boolean updateFromHistory) {
		StringTokenizer st = new StringTokenizer(data, "^", true);
		UMCPacketArrived(st, futures, updateFromHistory);
		return true;
	}

	/**
	 * Parsed as a futures, non-history packet and reported to the listener like a live quote;
	 * empty fields between "^^" vanish with this tokenizer.
	 */
	public boolean addQuotePacketData(String data) {
		StringTokenizer st = new StringTokenizer(data, "^");
		quoteArrived(st, true, false);
		return true;
	}

	/**
	 * Converts string quote packet to custom data structure. This function should
	 * not be called while using FeedReceiver normally.
	 */
	public QuotePacket interpretQuotePacket(StringTokenizer packet, boolean Futures) {
		if (iQuotes == null)
			return null;
		UMCData UMCDataValue = iQuotes.interpretPacket(packet, Futures, false);
		if (UMCDataValue != null)
			return UMCDataValue.getQp();
		return null;

	}

	public String getQuoteFieldValue(String key, String fldName) {
		if (iQuotes == null)
			return null;

		return iQuotes.getFieldValue(key, fldName);
	}

	/**
	 * A given packet wins; otherwise the last received quote is used, and null comes back only if
	 * both are absent.
	 */
	public String getLastCurrentQuoteDateField(QuotePacket qp) {
		if (qp == null && lastQuoteRecvd == null)
			return null;
		return (qp != null ? qp.getDateStamp() : lastQuoteRecvd.getDateStamp());
	}

	/**
	 * * Gets the current field value by passing field index.
	 * 
	 * @param qp
	 *          QuotePacket object, can be null if latest quote packet is used.
	 * @param fldIndex
	 *          Field index. Valid Range : >= 0 Returns null if packet is null or
	 *          invalid range is given for fldIndex.
	 */
	public String getLastCurrentQuoteFieldValue(QuotePacket qp, int fldIndex) {
		if ((qp == null && lastQuoteRecvd == null) || fldIndex < 0)
			return null;
		return (qp != null ? qp.getCurrentValue(fldIndex) : lastQuoteRecvd.getCurrentValue(fldIndex));
	}

	/**
	 * * Gets the previous field value by passing field index.
	 * 
	 * @param qp
	 *          QuotePacket object, can be null if latest quote packet is used.
	 * @param fldIndex
	 *          Field index. Valid Range : >= 0 Returns null if packet is null or
	 *          invalid range is given for fldIndex.
	 */
	public String getLastPreviousQuoteFieldValue(QuotePacket qp, int fldIndex) {
		if ((qp == null && lastQuoteRecvd == null) || fldIndex < 0)
			return null;
		return (qp != null ? qp.getPreviousValue(fldIndex) : lastQuoteRecvd.getPreviousValue(fldIndex));
	}

	public synchronized QuotePacket getQuotePacket(String key) {
		if (iQuotes == null)
			return null;

		return iQuotes.getQuotePacket(key);
	}

	/**
	 * The key is built as "sourceNumber!scrip" without ".1" or upper-casing, so scrip must match
	 * the stored case.
	 */
	public synchronized QuotePacket getQuotePacket(String sourceName, String scrip) {
		String sourceNum;
		if (iQuotes == null || scrip == null)
			return null;
		if ((sourceNum = iQuotes.getSourceNumber(sourceName)) == null)
			return null;
		return iQuotes.getQuotePacket(sourceNum + "!" + scrip);
	}

	public boolean isValidQuoteFieldName(String fldName) {
		if (iQuotes == null)
			return false;
		return iQuotes.isValidFieldName(fldName);
	}

	/**
	 * * Gets index for field name.
	 * 
	 * @param fldName
	 *          Field name. Returns -1, if method cannot found any index for
	 *          fldName.
	 */
	public int getQuoteFieldIndex(String fldName) {
		if (iQuotes == null)
			return -1;

		return iQuotes.getFieldIndex(fldName);
	}

	public synchronized String getFANDOTickers(String source, String UMC) {
		if (iQuotes == null)
			return null;
		return iQuotes.getTickersListUsingSID(source, UMC);
	}

	public synchronized String getAuctionScrips(String key) {
		if (iQuotes == null)
			return null;

		return iQuotes.getAuctionScrips(key);

	}

	public synchronized String getFANDOTickers(int source, String UMC) {
		if (iQuotes == null)
			return null;
		return iQuotes.getTickersListUsingSID(source, UMC);
	}

	public synchronized String getSpreadContracts(String source, String UMC) {
		if (iQuotes == null)
			return null;
		return iQuotes.getSpreadContractsListUsingSID(source, UMC);
	}

	public String getSpreadContracts(int sourcenum, String UMC) {
		if (iQuotes == null)
			return null;
		return iQuotes.getSpreadContractsListUsingSID(sourcenum, UMC);
	}

	public Iterator getQuoteTableKeySet() {
		if (iQuotes == null)
			return null;
		return iQuotes.getQuoteTableKeySet();
	}
	
	/**
	 * Input is "quoteField=depthField" pairs separated by commas, such as "Q1=M1,Q2=M2". Pairs
	 * with no "=" or an unknown field name are skipped; the current map is replaced only if at
	 * least one pair is valid.
	 */
	public void addMDepthToQuoteMap(String mDepthToQuote) {
		boolean added = false;
		if(mDepthToQuote == null || iQuotes == null || iMDepth == null)
			return;
		StringTokenizer st = new StringTokenizer(mDepthToQuote, ",");
		HashMap<Integer, Integer> tempMap = new HashMap<Integer, Integer>();
		String quoteField, mdepthField;
		int idx, mIdx, qIdx;
		while(st.hasMoreTokens()) {
			quoteField = st.nextToken().trim();
			if((idx = quoteField.indexOf("=")) == -1)
				continue;
			mdepthField = quoteField.substring(idx+1);
			quoteField = quoteField.substring(0, idx);
			if((mIdx = iMDepth.getFieldIndex(mdepthField)) == -1)
				continue;
			if((qIdx = iQuotes.getFieldIndex(quoteField)) == -1)
				continue;
			// A later pair naming the same depth field overwrites the earlier target.
			tempMap.put(new Integer(mIdx), new Integer(qIdx));
			added = true;
		}
		if(added)
			mDepthToQuoteMap = tempMap;
	}

	public boolean addMdepthSources(String sources) {
		if (iMDepth == null)
			return false;
		return iMDepth.addSources(sources);
	}

	/**
	 * Stops at the first unknown source name and returns false, but entries stored before it
	 * remain.
	 */
	public boolean disableMDepthQuerySources(String sources) {
		String sourceNum;
		if (sources == null || iMDepth == null || querySources == null)
			return false;
		StringTokenizer st = new StringTokenizer(sources, ",");
		while (st.hasMoreTokens()) {
			if ((sourceNum = iMDepth.getSourceNumber(st.nextToken())) == null)
				return false;
			querySources.put(new String(sourceNum + "." + MDEPTHQUALIFIER), "0");
		}
		return true;
	}

	public boolean addMdepthFields(String fields) {
		if (iMDepth == null)
			return false;
		// Binary depth decoding caches field positions, so they are refreshed after every
		// field-list change, even if it fails.
		boolean flag = iMDepth.addFields(fields);
		binaryPacket.updateMDepthFieldReferences();
		return flag;
	}

	public boolean addMdepthPacketTypes(String sourceName, int packetType, String packetString) {
		if (iMDepth == null)
			return false;
		return iMDepth.addPacket(sourceName, packetType, packetString);
	}

	/**
	 * Converts string mdepth packet to custom data structure. This function
	 * should not be called while using FeedReceiver normally.
	 */
	public MDepthPacket interpretMdepthPacket(StringTokenizer packet, boolean Futures) {
		if (iMDepth == null)
			return null;
		UMCData UMCDataValue = iMDepth.interpretPacket(packet, Futures);
		if (UMCDataValue != null)
			return UMCDataValue.getMp();
		return null;
	}

	/**
	 * Gets the value of the named field in the given record of the mdepth
	 * packet.
	 */
	public String getMdepthFieldValue(String UMC, String fldName, int recordNumber) {
		if (iMDepth == null)
			return null;
		return iMDepth.getFieldValue(UMC, fldName, recordNumber);
	}

	public int getMdepthNumberOfRecords(String sourceName, String UMC) {
		if (iMDepth == null)
			return 0;

		return iMDepth.getNumberOfRecords(sourceName, UMC);

	}

	/**
	 * Returns the Mdepth packet held for the given key.
	 */
	public synchronized MDepthPacket getMDepthPacket(String key) {
		if (iMDepth == null)
			return null;
		return iMDepth.getMDepthPacket(key);
	}

	public boolean isValidMdepthFieldName(String fldName) {
		if (iMDepth == null)
			return false;
		return iMDepth.isValidFieldName(fldName);
	}

	/**
	 * Returns the total number of bytes received.
	 */
	public long getNumberOfBytesRecvd() {
		// Each counter accessor returns Long.MAX_VALUE when diagnostics is absent rather than a
		// real count.
		if (diagnostics == null)
			return Long.MAX_VALUE;
		return diagnostics.getNumOfBytesRecvd();
	}

	/**
	 * Returns the total number of quotes received.
	 */
	public long getNumberOfQuotesRecvd() {
		if (diagnostics == null)
			return Long.MAX_VALUE;
		return diagnostics.getNumOfQuotesRecvd();
	}

	/**
	 * Returns the derivative quotes received.
	 */
	public long getNumberOfDerivativeQuotesRecvd() {
		if (diagnostics == null)
			return Long.MAX_VALUE;
		return diagnostics.getNumOfDerivativeQuotesRecvd();
	}

	/**
	 * Returns the total number of News messages received.
	 */
	public long getNumberOfNewsRecvd() {
		if (diagnostics == null)
			return Long.MAX_VALUE;
		return diagnostics.getNumOfNewsRecvd();
	}

	public long getNumberOfMdepthRecvd() {
		if (diagnostics == null)
			return Long.MAX_VALUE;
		return diagnostics.getNumOfMdepthRecvd();
	}

	public long getNumberOfDerivativeMdepthRecvd() {
		if (diagnostics == null)
			return Long.MAX_VALUE;
		return diagnostics.getNumOfDerivativeMdepthRecvd();
	}

	public long getNumberOfBroadCastRecvd() {
		if (diagnostics == null)
			return Long.MAX_VALUE;
		return diagnostics.getNumOfBroadcastRecvd();
	}

	public long getNumberOfBadPacketsRecvd() {
		if (diagnostics == null)
			return Long.MAX_VALUE;
		return diagnostics.getNumOfBadPacketsRecvd();
	}

	public long getNumberOfTotalPacketsRecvd() {
		if (diagnostics == null)
			return Long.MAX_VALUE;
		return diagnostics.getNumOfPacketsRecvd();
	}

	public long getNumberOfPacketsLost() {
		if (diagnostics == null)
			return Long.MAX_VALUE;
		return diagnostics.getNumOfPacketsLost();
	}

	/**
	 * getTimezoneOffset gives minutes, UTC minus local, so at UTC+5:30 it is -330 and the stored
	 * time is shifted back 19,800,000 ms before printing in the local zone.
	 */
	public String getConnectTime() {
		Date localDate = new Date();
		int offset = localDate.getTimezoneOffset();
		if (diagnostics != null && diagnostics.connectTime != null) {
			localDate = new Date(diagnostics.connectTime.getTime() + offset * 60 * 1000);
			return localDate.toString();
		}
		return null;
	}

	/**
	 * Returns whole seconds since diagnostics.connectTime while connected, for example 90,500 ms
	 * elapsed gives 90; 0 when disconnected.
	 */
	public long getTotalConnectTime() {
		if (diagnostics == null)
			return Integer.MAX_VALUE;
		if (isConnected) {
			Date tmp = new Date();
			return (tmp.getTime() - diagnostics.connectTime.getTime()) / 1000;
		}
		return 0;
	}

	public long getNumberOfUnknownPackets() {
		if (diagnostics == null)
			return Integer.MAX_VALUE;
		return diagnostics.getNumOfUnknownRecvd();
	}

	public long getNumberOfunrequestedPacketRecvd() {
		return diagnostics.getNumOfUnrequestedRecvd();
	}

	public void setOldFeeds(boolean oldFeed) {
		this.oldFeed = oldFeed;
	}

	/**
	 * "UDP" in any case maps to id 3; every other protocol, including TCP, maps to 2.
	 */
	private int checkProtocol(String protocol) {
		if (protocol.equalsIgnoreCase("UDP")) {
			return 3;
		}
		return 2;
	}

	public boolean isHTTPOn() {
		if (readFeeds == null)
			return false;
		return readFeeds.isHTTP;
	}

	/**
	 * Does nothing while any reader exists. The reader gets no host and port -1, and both
	 * interpreters are put into log-feed mode until stopHTTP.
	 */
	public void startHTTP(String url, int refreshSpeed, boolean mdepth, boolean news) {
		if (readFeeds != null)
			return;
		readFeeds = new FeedReader(null, -1, this, registeredKeys);
		readFeeds.setHistoryThread(isHistoryThread);
		readFeeds.setHTTPOn();
		iQuotes.setIsItLogFeed(true);
		iMDepth.setIsItLogFeed(true);
		readFeeds.getDataURL = url;
		readFeeds.mDepth = mdepth;
		readFeeds.news = news;
		readFeeds.refreshSpeed = refreshSpeed;
		readFeeds.setHistoryThread(isHistoryThread);
		readFeeds.start();
	}

	/**
	 * Clears the reader's URL and HTTP flag before dropping it, then takes both interpreters out
	 * of log-feed mode.
	 */
	public void stopHTTP() {
		if (readFeeds == null) {
			return;

		}
		readFeeds.stop();
		readFeeds.getDataURL = null;
		readFeeds.isHTTP = false;
		readFeeds = null;

		iQuotes.setIsItLogFeed(false);
		iMDepth.setIsItLogFeed(false);

	}

	public void setBroadcastOutput(String outputAddress, String port) {
		if (readFeeds == null) {
			return;
		}
		if (outputAddress == null || port == null)
			return;

		readFeeds.setBroadcastOutput(outputAddress, port);
	}

	/**
	 * Builds a new reader first; returns false without touching any reader when the settings are
	 * invalid.
	 */
	public boolean initDelayedConnection(String delay) {
		if (!initializeConnection())
			return false;
		readFeeds.initDelayedConnection(delay);
		return true;
	}

	private boolean makeHTTPConnectionString() {
		if (readFeeds == null)
			return false;
		String httpURL;
		readFeeds.HTTPConnect = true;
		httpURL = new String("http://" + serverIpAddress + ":" + serverPortNumber + "/Feeds/Connect?");
		httpURL += "UserId=" + URLEncoder.encode(user);
		httpURL += "&Password=" + (password != null ? URLEncoder.encode(password) : password);
		httpURL += "&ServiceLevel=" + (service == Long.MAX_VALUE ? "*" : Long.toString(service));
		httpURL += "&Group=" + group;
		httpURL += "&protocol=" + protocol;
		httpURL += "&TCPCOMPRESSION=TRUE";
		// With a multicast domain, both interpreters switch to all-keys mode, because keys are not
		// filtered per subscription.
		if (protocol.equalsIgnoreCase("UDP")) {
			httpURL += "&sendUDPPort=" + udpPortNumber;
			if (domainIP != null) {
				httpURL += "&DomainIP=" + domainIP;
				httpURL += "&DomainPort=" + domainPort;
				iQuotes.setAllKeys(true);
				iMDepth.setAllKeys(true);
			}
		}
		if (feedFilter != 0) {
			httpURL += "&FEEDFILTER=" + feedFilter;
		}
		if (sessionNo != null)
			httpURL += "&SessionNo=" + sessionNo;
		readFeeds.setAuthenticationString(httpURL);
		return true;
	}

	/**
	 * Each call replaces the reader. Fails when server address, protocol or port is missing, or
	 * when UDP is needed and udpPortNumber is Integer.MAX_VALUE.
	 */
	public boolean initializeConnection() {
		// Validate the parameters.
		if (serverIpAddress == null || protocol == null || serverPortNumber == 0)
			return false;
		readFeeds = null;
		readFeeds = new FeedReader(serverIpAddress, serverPortNumber, this, registeredKeys);
		readFeeds.setHistoryThread(isHistoryThread);
		// Proxy values are copied only when both host and port were set through enableProxy.
		if (proxyServerIpAddress != null && proxyServerPort != Integer.MAX_VALUE) {
			readFeeds.proxyServerIp = proxyServerIpAddress;
			readFeeds.proxyServerPort = proxyServerPort;
		}
		readFeeds.setHistoryThread(isHistoryThread);
		readFeeds.recvTimeOut = this.recvTimeOut;
		readFeeds.connectTimeOut = this.connectTimeOut;
		if (isPlainUDP) {
			// Listen directly on a UDP (multicast) port.
			readFeeds.setPlainUDPOn(withJFDHeaders);
			if (udpPortNumber == Integer.MAX_VALUE)
				return false;
			readFeeds.udpPort = udpPortNumber;
			if (multicastGroup != null)
				readFeeds.setMulticastGroup(multicastGroup);

		} else {
			if (protocol.equalsIgnoreCase("TCP"))
				readFeeds.setTCPOn();
			else {
				if (udpPortNumber == Integer.MAX_VALUE)
					return false;
				readFeeds.udpPort = udpPortNumber;
				if (multicastGroup != null)
					readFeeds.setMulticastGroup(multicastGroup);
				readFeeds.setUdpOn();
			}
		}

		// In HTTP mode the socket authentication string is never built.
		if (HTTPConnect)
			return makeHTTPConnectionString();

		int protocolId = checkProtocol(protocol);
		if (oldFeed) {
			// old format feeds.
			readFeeds.setAuthenticationString(new String("1^" + user + "^" + password + "^" + "1"));
		} else {
			String aString;
			// new format feeds. protocol id is 3 for UDP and 2 otherwise.
			if (protocolId == 2 && URLAuthenticate) {
				if (service == Long.MAX_VALUE) {
					aString = "GET http://" + serverIpAddress + ":" + serverPortNumber + "/abc.asp" + "?MP2000" + "^"
							+ "uid=" + user + "^" + "pwd=" + password + "^" + "service=*" + "^" + "group=" + group + "^"
							+ " HTTP/1.0\n" + "Accept: */*\n" + "Accept-Language: en-us\n"
							+ "User-Agent: Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 4.0)\n" + "Host: " + serverIpAddress
							+ "\n" + "Proxy-Connection: Keep-Alive\n\n";
				} else {
					aString = "GET http://" + serverIpAddress + ":" + serverPortNumber + "/abc.asp" + "?MP2000" + "^"
							+ "uid=" + user + "^" + "pwd=" + password + "^" + "service=" + service + "^" + "group=" + group
							+ "^" + " HTTP/1.0\n" + "Accept: */*\n" + "Accept-Language: en-us\n"
							+ "User-Agent: Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 4.0)\n" + "Host: " + serverIpAddress
							+ "\n" + "Proxy-Connection: Keep-Alive\n\n";
				}
			} else {
				// Example: protocol id 2, user "u", password "p", no service, group "g" gives
				// "2^u^p^*^g^".
				if (service == Long.MAX_VALUE) {
					aString = new String(protocolId + "^" + user + "^" + password + "^" + "*" + "^" + group + "^");
				} else {
					aString = new String(protocolId + "^" + user + "^" + password + "^" + service + "^" + group + "^");
				}
			}
			// For UDP the port and optional domain follow an extra '^': with port 9000 and no
			// domain the string ends "^^9000^"; with domain "d" and domainPort -1 it ends
			// "^9000^d^9000".
			if (protocolId == 3) {
				aString += "^" + udpPortNumber + "^"
						+ (domainIP != null ? domainIP + "^" + (domainPort == -1 ? udpPortNumber : domainPort) : "");
				// All-keys mode needs a positive domainPort, so a domain sent with the UDP port in
				// its place does not enable it.
				if (domainIP != null && domainPort > 0) {
					iQuotes.setAllKeys(true);
					iMDepth.setAllKeys(true);
				}
			}
			if (feedFilter != 0) {
				aString += "^" + feedFilter + "^";
			}
			if (sessionNo != null)
				aString += "^" + sessionNo + "^";
			readFeeds.setAuthenticationString(aString);
		}
		return true;
	}

	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * Needs a reader from initializeConnection; with no reader this throws NullPointerException.
	 */
	public String getAuthenticationString() {
		if (readFeeds.authenticateString == null)
			return new String("Not Initiliazed");
		else
			return readFeeds.authenticateString;
	}

	/**
	 * True only means readFeeds.connect() returned without throwing; isConnected becomes true
	 * later in connectSucceeded. Errors go to the listener's OnError.
	 */
	public boolean connect() {
		if (readFeeds == null)
			return false;
		// Now pass the generated authentication string to datafeedreader to add
		// the quote keys.
		try {
			readFeeds.connect();
			return true;
		} catch (Exception e) {
			if (eventInterface != null)
				eventInterface.OnError(e.getLocalizedMessage());
		}
		return false;
	}

	public String getConnectResponse() {
		return connectResponse;
	}

	/**
	 * isConnected is cleared before the interrupt, so the synchronization thread sees it and
	 * returns instead of starting another pass.
	 */
	public void disconnect() {
		if (readFeeds != null) {
			if (readFeeds.running || readFeeds.connect)
				readFeeds.stop();
			readFeeds.disconnect();
		}
		if (diagnostics != null)
			diagnostics.disconnect();

		readFeeds = null;
		isConnected = false;
		if (syncThread != null)
			syncThread.interrupt();
	}

	/**
	 * Records the error, tears the reader down and stops the synchronization thread before telling
	 * the listener, so the listener sees the receiver already disconnected.
	 */
	public void communicationError(String err) {
		connectError = err;
		if (readFeeds != null) {
			readFeeds.stop();
			readFeeds.disconnect();
			readFeeds = null;
		}
		isConnected = false;
		if (syncThread != null)
			syncThread.interrupt();
		if (eventInterface != null)
			eventInterface.OnError(err);
	}

	/**
	 * The reply is '^'-separated; a first token other than 306 makes the second token the error
	 * text. For "306^OK" connectResponse becomes "OK". A missing token throws and is routed to
	 * communicationError.
	 */
	public void connectSucceeded(String response) {
		StringTokenizer st;

		try {
			st = new StringTokenizer(response, "^");
			if (!st.nextToken().equalsIgnoreCase("306")) {
				connectResponse = st.nextToken();
				communicationError(connectResponse);
				return;
			}
			readFeeds.checkForHTTPConnect();
			connectResponse = st.nextToken();
			isConnected = true;
			diagnostics.connect();
			HTTPConnect = readFeeds.HTTPConnect;
			// The synchronization thread is started only when a listener exists, since run() takes
			// the used keys from it.
			if (eventInterface != null) {
				eventInterface.OnConnect(connectResponse);
				syncThread = new Thread(this, "Key Synchronization Thread DFC");
				syncThread.start();
			}
			// Stored keys are replayed as one batch, such as "add^2^3!A^3!B^\n", in HashMap order.
			if (registeredKeys != null && registeredKeys.size() > 0) {
				Set s = registeredKeys.keySet();
				Iterator i = s.iterator();
				String command = new String();
				int numOfKeys = 0;
				while (i.hasNext()) {
					command += ((String) i.next()) + "^";
					numOfKeys++;
				}
				if (numOfKeys > 0) {
					if (!readFeeds.HTTPConnect) {
						command = new String("add^" + numOfKeys + "^" + command + "\n");
						readFeeds.sendCommand(command);
					} else {
						readFeeds.sendHTTPCommand(user, "ADDKEY", numOfKeys + "^" + command);
					}
				}
			}
			// The reader starts only after the key batch is sent, so reading begins with the
			// subscriptions in place.
			readFeeds.start(); // Make the reading thread active.

		} catch (Exception e) {
			communicationError(e.getMessage());
			return;
		}
	}

	/**
	 * UMC-format depth clears lastSID and does not update lastMdepthRecvd, so makeOptimizedPacket
	 * is not prepared for these packets.
	 */
	public void MDepthPacketArrived(StringTokenizer st, boolean Futures) {
		UMCData UMCDataValue;
		lastSID = null;
		if (iMDepth == null)
			return;
		if ((UMCDataValue = iMDepth.interpretUMCPacket(st, Futures)) == null)
			return;
		if (eventInterface != null)
			eventInterface.OnMDepthArrived(UMCDataValue.getSourceNumber(), UMCDataValue.getSourceName(), UMCDataValue
					.getUMC(), UMCDataValue.getScripCode(), UMCDataValue.getUMC(), UMCDataValue.getUMC(), UMCDataValue
					.isFANDO(), UMCDataValue.getSID(), UMCDataValue.getMp().getNumberOfRecords());

	}

	/**
	 * History updates are stored in the quote table but not reported to the listener.
	 */
	public void UMCPacketArrived(StringTokenizer st, boolean Futures, boolean updateFromHistory) {
		UMCData UMCDataValue;

		lastSID = null;
		if (iQuotes == null)
			return;
		if ((UMCDataValue = iQuotes.interpretUMCPacket(st, Futures, updateFromHistory)) == null)
			return;
		lastQuoteRecvd = UMCDataValue.getQp();
		lastSID = Futures ? UMCDataValue.getSID() : null;
		if (eventInterface != null && !updateFromHistory)
			eventInterface.OnQuoteArrived(UMCDataValue.getSourceNumber(), UMCDataValue.getSourceName(), UMCDataValue
					.getUMC(), UMCDataValue.getScripCode(), UMCDataValue.getUMC(), UMCDataValue.getUMC(), UMCDataValue
					.isFANDO(), UMCDataValue.getSID());
	}

	/**
	 * historyPacket only affects interpretation; the listener is notified either way.
	 */
	public void quoteArrived(StringTokenizer st, boolean Futures, boolean historyPacket) {
		UMCData UMCDataValue;
		if (iQuotes == null)
			return;
		if ((UMCDataValue = iQuotes.interpretPacket(st, Futures, historyPacket)) == null)
			return;
		lastQuoteRecvd = UMCDataValue.getQp();
		lastSID = Futures ? UMCDataValue.getSID() : null;
		if (eventInterface != null)
			eventInterface.OnQuoteArrived(UMCDataValue.getSourceNumber(), UMCDataValue.getSourceName(), UMCDataValue
					.getUMC(), UMCDataValue.getScripCode(), UMCDataValue.getUMC(), UMCDataValue.getUMC(), UMCDataValue
					.isFANDO(), UMCDataValue.getSID());
	}

	/**
	 * Unlike the text paths, lastSID is taken from the packet whatever its type.
	 */
	public void binaryQuoteArrived(ByteBuffer binaryBuffer, int service) {
		UMCData umcDataValue = null;
		if ((umcDataValue = binaryPacket.quoteArrived(binaryBuffer, service)) == null)
			return;
		lastQuoteRecvd = umcDataValue.getQp();
		lastSID = umcDataValue.getSID();
		if (eventInterface != null)
			eventInterface.OnQuoteArrived(umcDataValue.getSourceNumber(), umcDataValue.getSourceName(), umcDataValue
					.getUMC(), umcDataValue.getScripCode(), umcDataValue.getUMC(), umcDataValue.getUMC(), umcDataValue
					.isFANDO(), umcDataValue.getSID());
	}

	/**
	 * Binary depth is decoded by binaryPacket, which holds iMDepth; lastMdepthRecvd is left
	 * unchanged.
	 */
	public void binaryMDepthArrived(ByteBuffer binaryBuffer, int service) {
		UMCData umcDataValue = null;

		lastSID = null;
		if (iMDepth == null)
			return;
		if ((umcDataValue = binaryPacket.mdepthArrived(binaryBuffer, service)) == null)
			return;
		if (eventInterface != null)
			eventInterface.OnMDepthArrived(umcDataValue.getSourceNumber(), umcDataValue.getSourceName(), umcDataValue
					.getUMC(), umcDataValue.getScripCode(), umcDataValue.getUMC(), umcDataValue.getUMC(), umcDataValue
					.isFANDO(), umcDataValue.getSID(), umcDataValue.getMp().getNumberOfRecords());

	}

	/**
	 * A fresh NewsPacket per arrival; on a parse failure the bad-packet counter rises and the
	 * previous news stays as the last one.
	 */
	public void newsArrived(StringTokenizer st, int sNumber) {
		NewsPacket n = new NewsPacket(diagnostics, NUMBEROFNEWSFIELD);
		if (n.InterpretNews(st, sNumber) == null) {
			diagnostics.badPacketRecvd();
			return;
		}
		lastNewsRecvd = n;
		if (eventInterface != null)
			eventInterface.OnNewsArrived(n);
	}

	/**
	 * Order responses, trade confirmations and update info below use the same BroadCastPacket
	 * parsing and failure handling, each keeping its own last packet.
	 */
	public void broadcastArrived(StringTokenizer st) {
		BroadCastPacket b = new BroadCastPacket(diagnostics, NUMBEROFBCPFIELD);
		if (b.interpretBroadCast(st) == null) {
			diagnostics.badPacketRecvd();
			return;
		}
		lastBroadcastRecvd = b;
		if (eventInterface != null)
			eventInterface.OnBroadCastArrived(lastBroadcastRecvd);
	}

	public void mdepthArrived(StringTokenizer st, boolean Futures) {
		UMCData UMCDataValue;
		if (iMDepth == null)
			return;
		if ((UMCDataValue = iMDepth.interpretPacket(st, Futures)) == null)
			return;
		lastMdepthRecvd = UMCDataValue.getMp();
		lastSID = Futures ? UMCDataValue.getSID() : null;
		if (eventInterface != null)
			eventInterface.OnMDepthArrived(UMCDataValue.getSourceNumber(), UMCDataValue.getSourceName(), UMCDataValue
					.getUMC(), UMCDataValue.getScripCode(), UMCDataValue.getUMC(), UMCDataValue.getUMC(), UMCDataValue
					.isFANDO(), UMCDataValue.getSID(), UMCDataValue.getMp().getNumberOfRecords());
	}

	/**
	 * Copies field values from depth record 0 into the quote packet keyed "sourceNumber!UMC" in
	 * upper case, following mDepthToQuoteMap. The listener hears a quote event only when a value
	 * changed, compared ignoring case.
	 */
	public void updateQuotePacketFromMdepth(UMCData mDepthUMC) {
		if(mDepthUMC == null || mDepthUMC.getMp() == null || mDepthToQuoteMap == null || mDepthUMC.getQp() == null)
			return;
		Iterator i = mDepthToQuoteMap.keySet().iterator();
		String value;
		boolean update = false;
		int mIdx, qIdx;
		Integer m;
		QuotePacket qp = iQuotes.getQuotePacket(mDepthUMC.getSourceNumber() + "!" + mDepthUMC.getUMC().toUpperCase());
		while(i.hasNext() && qp != null) {
			try {
				// Entries that are not Integer pairs are skipped instead of aborting the whole
				// update.
				m = (Integer)i.next();
				mIdx = m.intValue();
				qIdx = ((Integer)mDepthToQuoteMap.get(m)).intValue();
			}
			catch(Exception e) {
				continue;
			}
			value = mDepthUMC.getMp().getFieldValue(0,mIdx);
			if(value != null && !qp.getCurrentValue(qIdx).equalsIgnoreCase(value)) {
				update = true;
				qp.setFieldValue(qIdx,value);
			}
		}
		if(eventInterface != null && update) {
			eventInterface.OnQuoteArrived(mDepthUMC.getSourceNumber(), mDepthUMC.getSourceName(), mDepthUMC.getUMC(),
				mDepthUMC.getScripCode(), mDepthUMC.getUMC(), mDepthUMC.getUMC(), mDepthUMC.isFANDO(), mDepthUMC.getSID());
		}
	}
	
	public void badPacketsArrived() {
		if (eventInterface != null)
			eventInterface.OnBadPacketArrived();
	}

	public void unknownPacketRecvd() {
		if (diagnostics != null)
			diagnostics.unknownPackets();
	}

	public void byteReceived() {
		if (diagnostics != null)
			diagnostics.byteReceived();
	}

	public void byteReceived(long nBytes) {
		if (diagnostics != null)
			diagnostics.byteReceived(nBytes);
	}

	public void orderResponseArrived(StringTokenizer st) {
		BroadCastPacket b = new BroadCastPacket(diagnostics, NUMBEROFBCPFIELD);
		if (b.interpretBroadCast(st) == null) {
			diagnostics.badPacketRecvd();
			return;
		}
		lastOrderPacketRecvd = b;
		if (eventInterface != null)
			eventInterface.OnOrderArrived(b);

	}

	public void tradeConfirmationArrived(StringTokenizer st) {
		BroadCastPacket b = new BroadCastPacket(diagnostics, NUMBEROFBCPFIELD);
		if (b.interpretBroadCast(st) == null) {
			diagnostics.badPacketRecvd();
			return;
		}
		lastTradePacketRecvd = b;
		if (eventInterface != null)
			eventInterface.OnTradeConfirmArrived(b);

	}

	public void UpdationInfoArrived(StringTokenizer st) {
		BroadCastPacket b = new BroadCastPacket(diagnostics, NUMBEROFBCPFIELD);
		if (b.interpretBroadCast(st) == null) {
			diagnostics.badPacketRecvd();
			return;
		}
		lastUpdationInfoPacketRecvd = b;
		if (eventInterface != null)
			eventInterface.OnUpdationInfoArrived(b);

	}

	/**
	 * These three callbacks report the reader's current data URL and need readFeeds to be
	 * non-null.
	 */
	public void httpDataRequested() {
		if (eventInterface != null)
			eventInterface.OnHttpDataRequest(readFeeds.getDataURL);

	}

	public void httpDataRequestComplete() {
		if (eventInterface != null)
			eventInterface.OnHttpDataRequestComplete(readFeeds.getDataURL);
	}

	public void httpDataRequestFailed() {
		if (eventInterface != null)
			eventInterface.OnHttpDataRequestFailed(readFeeds.getDataURL);
	}

	public void statusMessage(String message) {
		if (eventInterface != null)
			eventInterface.statusMessage(message);
	}

	public void errorMessage(String message) {
		if (eventInterface != null)
			eventInterface.errorMessage(message);
	}

	/**
	 * Returns false when no listener is registered to supply proxy details.
	 */
	public boolean getProxyData(ProxySettings settings) {
		if (eventInterface != null)
			return eventInterface.getProxyData(settings);
		return false;
	}

	/**
	 * Passed to getOptimizedString when the last quote or depth packet is re-serialized.
	 */
	public void setOptimizePackets(boolean opt) {
		isOptimizePackets = opt;
	}

	/**
	 * Rebuilds the most recent packet of the reader's last service type as service, source, packet
	 * type, fields, packets-sent count and sequence number, each followed by the delimiter. A
	 * sequence of Long.MAX_VALUE is written as 1. The envelope gets "sourceNumber!scrip" for
	 * quotes and depth, "*" otherwise; unknown service types return null.
	 */
	public String makeOptimizedPacket(boolean replaceEnvelope, String defaultEnvelope) {
		String FinalPacket = null;
		String Envelope = defaultEnvelope;
		// Service numbers: 1/11 quote, 10/12 mdepth, 2/7 news, 5 broadcast.
		if (readFeeds.lastServiceNo == FeedReader.QUOTES || readFeeds.lastServiceNo == FeedReader.FANDOQUOTE) {
			FinalPacket = lastQuoteRecvd.getOptimizedString(lastSID, iQuotes.lastPacketArray, isOptimizePackets);

			FinalPacket += String.valueOf(diagnostics.getNumOfPacketsSentFromServer()) + FeedReader.PACKETDELIMITER
					+ String.valueOf(lastQuoteRecvd.getSequenceNumber() != Long.MAX_VALUE ? lastQuoteRecvd.getSequenceNumber() : 1)
					+ FeedReader.PACKETDELIMITER;
			FinalPacket = readFeeds.lastServiceNo + FeedReader.PACKETDELIMITER + iQuotes.lastSourceNo
					+ FeedReader.PACKETDELIMITER + iQuotes.lastPacketType + FeedReader.PACKETDELIMITER + FinalPacket;
			Envelope += String.valueOf(iQuotes.lastSourceNo) + "!" + lastQuoteRecvd.getScripCode() + FeedReader.PACKETDELIMITER;
		} else if (readFeeds.lastServiceNo == FeedReader.MDEPTH || readFeeds.lastServiceNo == FeedReader.FANDOMDEPTH) {
			FinalPacket = lastMdepthRecvd.getOptimizedString(lastSID, iMDepth.lastPacketArray, isOptimizePackets);

			FinalPacket += String.valueOf(diagnostics.getNumOfPacketsSentFromServer()) + FeedReader.PACKETDELIMITER
					+ String.valueOf(lastMdepthRecvd.getSequenceNumber() != Long.MAX_VALUE ? lastMdepthRecvd.getSequenceNumber()
							: 1) + FeedReader.PACKETDELIMITER;
			FinalPacket = readFeeds.lastServiceNo + FeedReader.PACKETDELIMITER + iMDepth.lastSourceNo + FeedReader.PACKETDELIMITER
					+ iMDepth.lastPacketType + FeedReader.PACKETDELIMITER + FinalPacket;
			Envelope += String.valueOf(iMDepth.lastSourceNo) + "!" + lastMdepthRecvd.scripCode + FeedReader.PACKETDELIMITER;

		} else if (readFeeds.lastServiceNo == FeedReader.FULLTEXTNEWS || readFeeds.lastServiceNo == FeedReader.URLNEWS) {
			FinalPacket = lastNewsRecvd.getOptimizedString();
			Envelope += "*" + FeedReader.PACKETDELIMITER;
		} else if (readFeeds.lastServiceNo == FeedReader.BROADCAST) {
			// Broadcast text carries the service number but no source or packet type.
			FinalPacket = readFeeds.lastServiceNo + FeedReader.PACKETDELIMITER +

			lastBroadcastRecvd.getOptimizedString();

			Envelope += "*" + FeedReader.PACKETDELIMITER;
		}
		if (FinalPacket != null)
			return preparePacket(FinalPacket, replaceEnvelope, Envelope);
		return null;
	}

	/**
	 * Frames a packet as header, start byte, length, delimiter, payload, a zero byte and the end
	 * byte. The length is payload length plus one: a 20-character payload is sent as "21".
	 */
	private String preparePacket(String FinalPacket, boolean replaceEnvelope, String defaultEnvelope) {
		byte[] SOHETX = new byte[] { FeedReader.STARTOFPACKET, FeedReader.ENDOFPACKET, 0x00 };
		String SOH = new String(SOHETX, 0, 1);
		String ETX = new String(SOHETX, 1, 1);
		String CRC = new String(SOHETX, 2, 1);

		// The replacement header is stored on the reader, so later calls without replacement reuse
		// it.
		if (replaceEnvelope)
			readFeeds.JFDHeader = defaultEnvelope;
		FinalPacket = readFeeds.JFDHeader + SOH + String.valueOf(FinalPacket.length() + 1) + FeedReader.PACKETDELIMITER
				+ FinalPacket + CRC + ETX;
		return FinalPacket;
	}

	public String getQuoteSourceName(String sourceNumber) {
		return iQuotes.getSourceName(sourceNumber);
	}

	public String getQuoteSourceName(int sourceNumber) {
		return iQuotes.getSourceName(sourceNumber);
	}

	public String getQuoteSourceNumber(String sourceName) {
		return iQuotes.getSourceNumber(sourceName);
	}

	public String getMDepthSourceName(String sourceNumber) {
		return iMDepth.getSourceName(sourceNumber);
	}

	public String getMDepthSourceName(int sourceNumber) {
		return iMDepth.getSourceName(sourceNumber);
	}

	public String getMDepthSourceNumber(String sourceName) {
		return iMDepth.getSourceNumber(sourceName);
	}

	/**
	 * These static accessors expose the reader's framing constants and the interpreters'
	 * delimiters.
	 */
	public static byte getStartOfPacket() {
		return FeedReader.STARTOFPACKET;
	}

	public static byte getEndOfPacket() {
		return FeedReader.ENDOFPACKET;
	}

	public static String getPacketDelimiter() {
		return FeedReader.PACKETDELIMITER;
	}

	public static String getFuturesDelimiter() {
		return InterpretQuotes.getFuturesDelimiter();
	}

	public static String getSpreadsDelimiter() {
		return InterpretQuotes.getSpreadsDelimiter();
	}

	/**
	 * Every syncTimeOut ms, asks the listener for the keys in use ('^'-separated, upper-cased
	 * here) and unsubscribes registered keys not among them, in one batch. An interrupt while
	 * still connected only starts the next pass early.
	 */
	public void run() {
		while (isConnected) {
			try {
				Thread.sleep(syncTimeOut);
			} catch (InterruptedException e) {
				if (!isConnected)
					return; // Thread was interrupted for disconnections
			}

			try {
				String keys = null;
				// When there is no listener or no key list, continue skips the OnSync(false) call
				// made at the end of the pass.
				if (eventInterface == null || (keys = eventInterface.getUsedKeys()) == null)
					continue;
				eventInterface.OnSync(true);
				StringTokenizer st = new StringTokenizer(keys, "^");
				HashMap<String, Integer> map = new HashMap<String, Integer>();
				while (st.hasMoreTokens()) {
					map.put(st.nextToken().toUpperCase(), new Integer(1));
				}
				// Copying the keys to an array first lets deleteKeys remove entries from
				// registeredKeys during the check.
				Object[] rKeys = registeredKeys.keySet().toArray();
				String tmp;
				List<String> keysToDelete = new ArrayList<String>();
				for (int i = 0; i < rKeys.length; i++) {
					tmp = (String) rKeys[i];
					if (tmp != null && map.get(tmp) == null) {
						keysToDelete.add(tmp);
						deleteFromQuotesMdepthTable(tmp);
					}
				}
				deleteKeys(keysToDelete);
			} catch (Exception e) {
			}

			HashMap<String, Integer> map = null;
			StringTokenizer st = null;
			eventInterface.OnSync(false);
		}
	}

	/**
	 * Quote entries are removed first; depth entries are left alone if there is no depth
	 * interpreter.
	 */
	public void deleteFromQuotesMdepthTable(String key) {
		if (iQuotes == null)
			return;
		iQuotes.deleteFromQuotes(key);
		if (iMDepth == null)
			return;
		iMDepth.deleteFromMdepth(key);

	}

	/**
	 * Pushes the mode to both interpreters, which only received the value when they were
	 * constructed.
	 */
	public void setBrkQuoteMdepth(boolean onoff) {
		brkQuoteMdepth = onoff;
		if (iQuotes != null)
			iQuotes.brkQuoteMdepth = onoff;
		if (iMDepth != null)
			iMDepth.brkQuoteMdepth = onoff;
	}

	/**
	 * Source "S", UMC "abc", scrip "x" and no SID give cash keys "S.ABC" and "S.X" with values
	 * "abc" and "x". With SID "7" the derivative keys are "S.ABC/7" and "S.X/7" with values
	 * "abc/7" and "x/7".
	 */
	public void addToIndex(String sourceName, String UMC, String scripCode, String sId) {

		String makeUMCKey = sourceName + "." + UMC;

		String makeScripCodeKey = sourceName + "." + scripCode;

		if (sId == null) {
			cashUMCIndex.put(makeUMCKey.toUpperCase(), UMC);

			cashScripCodeIndex.put(makeScripCodeKey.toUpperCase(), scripCode);
		} else {
			makeUMCKey = makeUMCKey + "/" + sId;

			makeScripCodeKey = makeScripCodeKey + "/" + sId;

			derivativesUMCIndex.put(makeUMCKey.toUpperCase(), UMC + "/" + sId);

			derivativesScripCodeIndex.put(makeScripCodeKey.toUpperCase(), scripCode + "/" + sId);
		}
	}

	/**
	 * Cash lookups return stored values; tailMap includes a key equal to the upper-cased
	 * "source.key", while the LT variants use headMap, which excludes it.
	 */
	public Iterator findCashUMCKeysGTE(String sourceName, String key) {
		if (cashUMCIndex == null)
			return null;

		SortedMap tailMap = cashUMCIndex.tailMap((sourceName + "." + key).toUpperCase());

		if (tailMap == null)
			return null;

		return tailMap.values().iterator();
	}

	public Iterator findCashUMCKeysLT(String sourceName, String key) {
		if (cashUMCIndex == null)
			return null;

		SortedMap headMap = cashUMCIndex.headMap((sourceName + "." + key).toUpperCase());

		if (headMap == null)
			return null;

		return headMap.values().iterator();
	}

	/**
	 * Derivative lookups return the index keys, which include the source prefix and "/SID", rather
	 * than the values.
	 */
	public Iterator findDerivativesUMCKeysGTE(String sourceName, String key) {
		if (derivativesUMCIndex == null)
			return null;

		SortedMap tailMap = derivativesUMCIndex.tailMap((sourceName + "." + key).toUpperCase());

		if (tailMap == null)
			return null;

		return tailMap.keySet().iterator();
	}

	public Iterator findDerivativesUMCKeysLT(String sourceName, String key) {
		if (derivativesUMCIndex == null)
			return null;

		SortedMap headMap = derivativesUMCIndex.headMap((sourceName + "." + key).toUpperCase());

		if (headMap == null)
			return null;

		return headMap.keySet().iterator();
	}

	public Iterator findCashScripCodeKeysGTE(String sourceName, String key) {
		if (cashScripCodeIndex == null)
			return null;

		SortedMap tailMap = cashScripCodeIndex.tailMap((sourceName + "." + key).toUpperCase());

		if (tailMap == null)
			return null;

		return tailMap.values().iterator();
	}

	public Iterator findCashScripCodeKeysLT(String sourceName, String key) {
		if (cashScripCodeIndex == null)
			return null;

		SortedMap headMap = cashScripCodeIndex.headMap((sourceName + "." + key).toUpperCase());

		if (headMap == null)
			return null;

		return headMap.values().iterator();
	}

	public Iterator findDerivativesScripCodeKeysGTE(String sourceName, String key) {
		if (derivativesScripCodeIndex == null)
			return null;

		SortedMap tailMap = derivativesScripCodeIndex.tailMap((sourceName + "." + key).toUpperCase());

		if (tailMap == null)
			return null;

		return tailMap.keySet().iterator();
	}

	public Iterator findDerivativesScripCodeKeysLT(String sourceName, String key) {
		if (derivativesScripCodeIndex == null)
			return null;

		SortedMap headMap = derivativesScripCodeIndex.headMap((sourceName + "." + key).toUpperCase());

		if (headMap == null)
			return null;

		return headMap.keySet().iterator();
	}

	/**
	 * UMC is upper-cased here but exchange is not, so it must be passed upper-case, as addUMCKey
	 * stored it.
	 */
	public String getExchangeCode(String UMC, String exchange) {
		if (scripCodeReference == null)
			return null;

		return scripCodeReference.get(UMC.toUpperCase() + "!" + exchange);
	}

	/**
	 * The scrip code must be given without a futures suffix, since reference keys were stored with
	 * it removed.
	 */
	public String getUMCCode(String scripCode, String exchange) {
		if (UMCReference == null)
			return null;

		String sourceNum = iQuotes.getSourceNumber(exchange);

		if (sourceNum == null)
			return null;

		UMCData umcValue = UMCReference.get(sourceNum + "!" + scripCode.toUpperCase());

		return umcValue == null ? null : umcValue.getUMC();
	}

	/**
	 * Each unit of the argument adds 30000 ms: an argument of 2 gives a 60000 ms interval.
	 */
	public void setSyncTicker(int sec) {
		syncTimeOut = 30000 * sec;
	}

	public FeedReader getReadFeeds() {
		return readFeeds;
	}

	public void setHistoryThread(boolean isHistoryThread) {
		this.isHistoryThread = isHistoryThread;
	}

	/**
	 * Has no effect when no reader exists.
	 */
	public void addPacketToHistory(byte[] packet) {
		if (readFeeds != null)
			readFeeds.addPacketToHistory(packet);
	}
}
