/*
 * Keeps an in-memory copy of the latest quote and market depth packets from the local broadcast
 * bus and serves them to trading server queries, while optionally logging ticks and market
 * messages. initialize builds a FeedReceiver for plain UDP on the bus port, registers this object
 * as its control event interface and connects; the On... handlers then react to connect, quote,
 * broadcast and error events. OnConnect starts run on a save thread, which either streams the
 * quote table to an external history logger socket or registers shutdown hooks and ends. Query
 * methods such as getQuote, getMDepth and makeUMCPacket read the receiver's packet tables, and
 * packets are enriched with static scrip data from a stored procedure, in bulk by
 * setConnectionPool or one key at a time by updateQuotePacket, with binaryHisList recording the
 * keys already done.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.broadcast.datafeed.BroadCastPacket;
import com.belmebex.broadcast.datafeed.ControlEventAdapter;
import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.broadcast.datafeed.MDepthPacket;
import com.belmebex.broadcast.datafeed.QuotePacket;
import com.belmebex.broadcast.datafeed.TickLoggerShutDownHook;
import com.belmebex.broadcast.datafeed.TickStore;
import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.mp2kmobile.ExchangeFeedsInterface;
import com.belmebex.tradeanywhere.rulesengine.RulesInterface;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * History logger receives feeds from the local bus and keeps the quote and
 * market depth history, tick stores and market message logs.
 * 
 */
public class HistoryLogger extends ControlEventAdapter implements Runnable {

    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.
            getBelmebexLogger(HistoryLogger.class);
    
    /**
     * Exchange description that supplies field lists, sources and packet types; setQuoteFieldList
     * reads it in the constructor, so it must not be null there.
     */
    private ExchangeFeedsInterface ExchangeFields = null;
    /**
     * Bus receiver that holds the quote and depth tables; it is null before initialize and again
     * after stop, and most query methods return null while it is null.
     */
    private FeedReceiver feedProcessor = null;
    private IniReader iniReader = null;
    /**
     * Names of the serialized history files; they are loaded in initialize only when both names
     * are set, and either one being set makes OnConnect start the save thread.
     */
    private String quoteFileName = null;
    private String mdepthFileName = null;
    /**
     * Milliseconds the run loop sleeps between sends to the history logger socket; it stays -1
     * when SaveTimeOut is missing or is not an integer.
     */
    private int saveTimeOut = -1;
    /**
     * Thread that runs run(); it is created and started in OnConnect and stopped by OnError when
     * the feed fails after connecting.
     */
    private Thread saveThread = null;
    
    /**
     * Set in OnConnect only when LogTicks is true and LogTicksPath is given; OnQuoteArrived and
     * retrieveIntradayData do nothing until then.
     */
    private boolean logTicks = false;
    /**
     * Passed to TickStore.LoadData for each source; NumberOfTickFilesToBeLoaded overrides the
     * default of 1.
     */
    private int numOfTickFilesToBeLoaded = 1;
    /**
     * Quote source name to its TickStore; a source whose load failed has no entry, so ticks for it
     * are dropped.
     */
    private Hashtable tickStoreMap = null;
    /**
     * Upper-cased index scrip codes from IndicesList, each mapped to an empty string, because only
     * the presence of a key is tested.
     */
    private Hashtable indicesMap = null;
    /**
     * Quote field indexes of the chart fields used to build tick lines, addressed through
     * C_CURRENT, C_VOLUME and C_TTQ and filled in OnConnect.
     */
    private int[] logFldIndex = null;
    
    /**
     * Framing bytes written before and after every packet string that makeUMCPacket builds,
     * reached through SOHETX.
     */
    private final byte STARTOFPACKET = 0x19;
    private final byte ENDOFPACKET = 0x1a;
    /**
     * Packet type codes written as the first field of a built packet; string concatenation renders
     * them in decimal, so UMCPACKET appears as 15 and MDEPTHPACKET as 17.
     */
    public static final int UMCPACKET = 0x0f;
    public static final int FUTURESUMCPACKET = 0x10;
    public static final int MDEPTHPACKET = 0x11;
    public static final int FUTURESMDEPTHPACKET = 0x12;
    
    /**
     * Separates a scrip code from its derivative id inside a key, as in 4!ABC~X.
     */
    private static final String FUTURESDELIMITER = "~";
    /**
     * Positions within logFldIndex.
     */
    private static final int C_CURRENT = 0, C_VOLUME = 1, C_TTQ = 2;
    /**
     * Marks a spread contract key; the single-packet form of makeUMCPacket keeps such keys whole
     * instead of splitting them at the '~'.
     */
    private static final String SPREADDELIMITER = "~S:"; 
    private final byte[] SOHETX = { STARTOFPACKET, ENDOFPACKET };
    
    // If HistoryLogger is connecting, then messages during connect should be
    // treated as warning but not errors. If any errors occur aftr connect, then
    // process is restarted.
    private boolean connecting = false;
    
    // To log market messages
    private boolean logMessages = false;
    private String logMessagePath = null;
    /**
     * Message category to its open RandomAccessFile; the files stay open until stop closes them.
     */
    private Hashtable messageFileMap = null;
    /**
     * Two-digit day, two-digit month and four-digit year, built once in initialize and appended to
     * every message log file name, so it does not change while the process keeps running.
     */
    private String dateSuffix = null;
    
    private RulesInterface rI = null;
    /**
     * Quote field names in the comma order of ExchangeFields.quoteFields, used to name packet
     * values for the rules engine.
     */
    private List quoteFieldList = null;
    /**
     * One field-name-to-value map, reused and overwritten on every tick handed to the rules
     * engine.
     */
    private HashMap quoteMap = null;
    /**
     * History packet field name to its quote field index; each value is -1 from setQuoteFieldList
     * until initialize resolves the name through the receiver.
     */
    private HashMap<String , Integer> fieldReferences = null;
    /**
     * Gates every rules engine call; rI must be set before this is turned on, because the gated
     * methods call rI without a null check.
     */
    private boolean rulesEngineStart = false;
    Date currentDate = null;
    /**
     * Unbound UDP socket that OnQuoteArrived uses to forward tick lines; it stays null if creation
     * fails in initialize.
     */
    DatagramSocket datagramChannel = null;
    DatagramPacket datagramTickPacket = null;
    /**
     * Connection to the external history logger, opened lazily in run and reused on later passes
     * of its loop.
     */
    Socket quoteMapSocket = null;
    OutputStream outQuoteStream = null;
    /**
     * Database pool for scrip enrichment; null until setConnectionPool is called.
     */
    ConnectionPool tpConnection = null;
    
     /**
      * Keys whose quote packets have been enriched with static scrip data, so makeUMCPacket and
      * getQuote look each one up in the database at most once.
      */
     private  List<String> binaryHisList = null;
    
    /**
     * Creates a history logger object.
     * @param exchgDesc Exchange fields
     * @param ini History logger ini
     */
    public HistoryLogger(ExchangeFeedsInterface exchgDesc, IniReader ini) {
        ExchangeFields = exchgDesc;
        iniReader = ini;
        // currentDate starts at construction time and is moved forward by run.
        currentDate = new Date(System.currentTimeMillis()) ;
        quoteFieldList = new ArrayList();
        quoteMap = new HashMap();
        fieldReferences = new HashMap();
        // Must come after the collections above are created, since it fills quoteFieldList and
        // puts -1 placeholders into fieldReferences.
        setQuoteFieldList();
    }

    /**
     * Hands a raw packet to the receiver's history; the call is ignored before initialize and
     * after stop.
     */
    public void addPacketToHistory(byte []packet) {
        if(feedProcessor != null)
        feedProcessor.addPacketToHistory(packet);
    }
    
    /**
     * Initializes connection.
     * @param busPort port number using which history logger communicates with 
     * broadcast server
     * @return true if successful else false
     */
    public boolean initialize(int busPort) {
        // Each call builds a fresh receiver flagged as the history thread, replacing any earlier
        // one.
        feedProcessor = new FeedReceiver();
        feedProcessor.setHistoryThread(true);
        String tmp, d1 = "", m1 = "";
        
        try {
        	// Created unbound, because OnQuoteArrived sets address and port on each datagram; if
        	// creation fails the socket stays null and tick forwarding later fails inside its own
        	// catch.
        	datagramChannel = new DatagramSocket();
        } catch(SocketException socEx) {
        	belmebexLogger.warn("Error while making the Connection to HistoryLogger, TickStore will be Disabled :"+socEx);
    	}catch(Exception unknownEx) {
     	 	belmebexLogger.warn("The Host of the HistoryLogger Application Not Found,TickStore will be Disabled :"+unknownEx);            		
      	}
        
        
        // Get other options from ini
        quoteFileName = iniReader.getParameter("QuoteFileName");
        mdepthFileName = iniReader.getParameter("MDepthFileName");
        // SaveTimeOut must parse as an int; otherwise -1 is kept.
        tmp = iniReader.getParameter("SaveTimeOut");
        if (tmp != null) {
            try {
                saveTimeOut=Integer.parseInt(tmp);
            } catch(Exception e) {
                saveTimeOut = -1;
            }
        }
        
        // Message logging needs LogMessage=true and a LogMessagePath; without a path it is
        // switched off again.
        if ((tmp = iniReader.getParameter("LogMessage")) != null) {
            logMessages = (tmp.equalsIgnoreCase("true"));
            if (logMessages) {
                if ((tmp = iniReader.getParameter("LogMessagePath")) == null) {
                    logMessages = false;
                } else {
                    // A leading '.' stands for the working directory: the first character is
                    // dropped and the rest is appended after user.dir and a separator.
                    logMessagePath = tmp.startsWith(".") ?
                        (System.getProperty("user.dir") + File.separator +
                                tmp.substring(1, tmp.length())) : tmp;
                    // Guarantees a trailing separator so file names can be appended to the path.
                    if (!logMessagePath.endsWith(File.separator)) {
                        logMessagePath += File.separator;
                    }    
                    try{
                        File temp = new File(logMessagePath);
                        // A failure to create the folder is only logged; opening a category file
                        // later fails and is logged there.
                        if (!temp.exists()) temp.mkdirs();
                    } catch(Exception exe) {
                        belmebexLogger.warn("Exception while creating " +
                                logMessagePath + " path : "
                            + exe.getLocalizedMessage());
                    }
                    // Initialize messageFileMap
                    messageFileMap = new Hashtable();
                    Calendar calendar = new GregorianCalendar();
                    dateSuffix = "";
                    
                    try {
                        // charAt(1) throws for a one-digit day and the catch pads it, so 5 becomes
                        // 05; the month is handled the same way after adding 1, since Calendar
                        // counts months from 0.
                        d1 = new Integer(calendar.get(Calendar.DATE)).toString();
                        d1.charAt(1);
                    } catch(StringIndexOutOfBoundsException ex) {
                        d1 = "0" + d1;
                    }
                    
                    try {
                        m1 = 
                            new Integer(calendar.get(Calendar.MONTH) + 1).toString();
                        m1.charAt(1);
                    } catch(StringIndexOutOfBoundsException ex) {
                        m1 = "0" + m1;
                    }
                    dateSuffix += d1 + m1 + calendar.get(Calendar.YEAR);
                }
            }
        }

        // brkQuoteMdepth defaults to true when the parameter is absent.
        tmp = iniReader.getParameter("brkQuoteMdepth");
        if (tmp != null) {
            feedProcessor.setBrkQuoteMdepth(tmp.equalsIgnoreCase("true"));
        } else {
            feedProcessor.setBrkQuoteMdepth(true);
        }
        
        // Fixed receiver settings; only the UDP port comes from the caller.
        feedProcessor.serverIpAddress = "localHost";
        feedProcessor.serverPortNumber = 6000;
        feedProcessor.protocol = "PLAINUDP";
        feedProcessor.service = Long.MAX_VALUE;
        feedProcessor.group = "*";
        feedProcessor.udpPortNumber = busPort;
        feedProcessor.setOldFeeds(false);
        feedProcessor.setIsItLogFeed(true);
        feedProcessor.setControlEventInterface(this);
        feedProcessor.setPlainUDPOn(true);
        
        // On failure nothing is connected and the caller receives false.
        if(!feedProcessor.initializeConnection()) {
            belmebexLogger.fatal("HistoryLogger: Unable to Initialize");
            return false;
        }

        // ISCOMMONHEADER goes to the receiver's reader after initializeConnection, and only when
        // the value is non-blank.
        tmp = iniReader.getParameter("ISCOMMONHEADER");
        if (tmp != null && tmp.trim().length() > 0) {
            feedProcessor.getReadFeeds().setCommonHeaderEnabled(Boolean.valueOf(tmp.trim()));
        }
        
        // Registers fields, sources and packet types before saved packets are loaded and before
        // field indexes are resolved below.
        setFeedProcessorFields();
        
        // Saved packets are restored only when both file names are configured; a failed load is
        // only a warning and start-up continues.
        if ((quoteFileName != null && mdepthFileName != null) &&
                (!feedProcessor.loadFromDisk(quoteFileName, mdepthFileName))) {
            belmebexLogger.warn("History Logger: Unable to load history quotes from serialized files.");
        }
        
        feedProcessor.addAllKeys();
        // Set before connect, so errors raised while connecting are only warned about in OnError.
        connecting = true;
        belmebexLogger.debug("History logger : Connecting to feeds");
        // Created here, so enrichment paths that add to it must not run before initialize.
        binaryHisList = new ArrayList<String>();
        
        // Resolve the quote field index of each history packet field
        Iterator<String> iterator = fieldReferences.keySet().iterator();
        while(iterator.hasNext()){
            String key = iterator.next();
            // Only values change, so updating the map while iterating its key set is allowed.
            fieldReferences.put(key, feedProcessor.getQuoteFieldIndex(key));
        }

        // The result of connect becomes the method's result.
        return (feedProcessor.connect());
    }
    
    /**
     * Registers the exchange's quote fields, sources and packet types with the receiver, and the
     * depth ones when MDepthSources is set. Each packet type entry is split on '^' into a name, an
     * integer and a third token, so an entry needs all three parts and a numeric second part or
     * the exception reaches the caller.
     */
    private void setFeedProcessorFields() {
        int i;
        
        // Without an exchange description nothing is registered.
        if(ExchangeFields == null)
        {   
            return;
        }
        
        feedProcessor.addQuoteFields(ExchangeFields.quoteFields.trim(),ExchangeFields.getBinaryQuoteStructure());
        feedProcessor.addQuoteSources(ExchangeFields.quoteSources);
        for (i = 0; i < ExchangeFields.quotePacketTypes.length; i++) {
            StringTokenizer st = new StringTokenizer(
                ExchangeFields.quotePacketTypes[i].trim(), "^");
            feedProcessor.addQuotePacketTypes(st.nextToken().trim(),
                Integer.parseInt(st.nextToken().trim()), st.nextToken());
        }

        // Depth registration is optional and depends only on MDepthSources being present.
        if (ExchangeFields.MDepthSources != null) {
            feedProcessor.addMdepthSources(ExchangeFields.MDepthSources.trim());
            feedProcessor.addMdepthFields(ExchangeFields.MDepthFields.trim());
            for (i = 0; i < ExchangeFields.MDepthPacketTypes.length; i++) {
                StringTokenizer st = new StringTokenizer(
                    ExchangeFields.MDepthPacketTypes[i].trim(), "^");
                feedProcessor.addMdepthPacketTypes(st.nextToken().trim(),
                    Integer.parseInt(st.nextToken().trim()), st.nextToken());
            }
        }
    }
    
    /**
     * Gets a list of scrips which have futures and options
     * @param sourceNum Number associated with stock exchange. 1 for bombay, ...
     * @param UMC Unique market code
     * @return list of scrips separated by comma
     */
    public synchronized String getFANDOTickersList(int sourceNum, String UMC) {
        // Synchronized pass-through; initialize must have run, because feedProcessor is not
        // null-checked here.
        return feedProcessor.getFANDOTickers(sourceNum, UMC);
    }
    
    /**
     * Gets a list of scrip codes separated by comma.
     * @param key quotefeed keyword in ini file
     * @return list of scrip separated by comma
     */
    public synchronized String getAuctionScrips(String key) {
        // Same pass-through rule as getFANDOTickersList.
        return feedProcessor.getAuctionScrips(key);
    }
    
    /**
     * Gets a list of contracts for which a UMC belongs to.
     * @param sourceNum source number to which UMC belongs to
     * @param contractName single defines all tickers of an exchange has spread
     * contracts. If this parameter is null, then only the spread contracts to
     * which UMC belongs to will be returned.
     * @return list of scrip separated by comma
     */
    public synchronized String getSpreadContracts(int sourceNum, String contractName) {
        // Same pass-through rule as getFANDOTickersList.
        return feedProcessor.getSpreadContracts(sourceNum, contractName);
    }
    

    /**
     * Builds one framed packet for a source part that carries a qualifier after '.', such as 4.1
     * for the quote packet or 4.2 for the depth packet of source 4; any other qualifier gives
     * null. index is the position of the '.', the packet lands in slot 0 of a two-slot array and
     * slot 1 stays null.
     */
    private String[] makeUMCPacket(String sourceNum, String key, int index)
    {
        String sourceQualifier = sourceNum.substring(index + 1);
        String sID=null;
        String tmp = null;
        String UMC;
        int i;
        String [] packet = new String[2];
        
        // Receiver key: source number without the qualifier, '!', then the code.
        tmp = sourceNum.substring(0, index) + "!" + key;
        
        if (sourceQualifier.equalsIgnoreCase("1")) {
            QuotePacket qp;
            if ((qp = feedProcessor.getQuotePacket(tmp)) == null) {
                return null;
            }
            // The first request for a key enriches its quote packet from the database; remembering
            // the key makes later requests skip the lookup.
            if(!binaryHisList.contains(key)){
                updateQuotePacket((sourceNum.substring(0, index)), key, qp);
                binaryHisList.add(key);
            }

            sID=null;
            // A '~' splits UMC and derivative id unless the key contains "~S:", which is kept
            // whole. For 4!ABC~X, UMC becomes ABC after the source part is stripped and sID
            // becomes X.
            if ((i = tmp.indexOf(FUTURESDELIMITER)) != -1 &&
                    tmp.indexOf(SPREADDELIMITER) == -1) {
                UMC = tmp.substring(0, i);
                sID = tmp.substring(i + 1);
            } else UMC = tmp;
            if ((i = UMC.indexOf("!")) != -1) UMC = UMC.substring(i + 1);
            
            // Body fields joined by '^': type code, source, UMC, sID when present, the packet
            // text, then a trailing 0; the futures code is chosen whenever an sID was split off.
            tmp = (sID != null ? FUTURESUMCPACKET : UMCPACKET) + "^" +
                sourceNum.substring(0, index) + "^" + UMC + "^" +
                (sID != null ? sID + "^" : "") +
                qp.toString() + 0;
            
            // Frame: start byte, body length, '^', body, end byte. The length counts only the
            // body, so a 40-character body is sent as the start byte, "40^", the body and the end
            // byte.
            tmp = (new String(SOHETX, 0, 1)) + tmp.length() + 
                ("^" + tmp) + (new String(SOHETX, 1, 1));
                
        } else if (sourceQualifier.equalsIgnoreCase("2")) {
            MDepthPacket mp;
            // Depth branch mirrors the quote branch but performs no database enrichment.
            if ((mp = feedProcessor.getMDepthPacket(tmp)) == null) return null;
            sID=null;
            if ((i = tmp.indexOf(FUTURESDELIMITER)) != -1 &&
                        tmp.indexOf(SPREADDELIMITER) == -1) {
                UMC = tmp.substring(0, i);
                sID = tmp.substring(i + 1);
            } else UMC = tmp;
            if ((i = UMC.indexOf("!")) != -1) UMC = UMC.substring(i + 1);
            
            tmp = (sID != null ? FUTURESMDEPTHPACKET :
                MDEPTHPACKET) + "^" + sourceNum.substring(0, index) + "^" +
                UMC + "^" + (sID != null ? sID + "^" : "") +
                mp.toString() + 0;
            
            tmp = (new String(SOHETX, 0, 1)) + tmp.length() +
                ("^" + tmp) + (new String(SOHETX, 1, 1));
        } else return null;
        packet[0] = tmp;
        return packet;
    }

    /**
     * Makes the quote and market depth packets of a ticker and its derivatives.
     * @param key source number and UMC of the scrip separated by "!"
     * @return array of strings containing packets.
     * @exception Exception
     */
    public String[] makeUMCPacket(String key) throws Exception
    {    
        String UMC;
        int i, j;
        String [] packet = (String[])null;
        // Names the step in progress, so the warning logged on failure shows where it failed
        // before the exception is rethrown.
        String state = "OK";
        try {
            // Returns null before initialize or after stop, and for keys without '!'.
            if (feedProcessor == null)
                return null;
            
            if ((i = key.indexOf("!")) == -1)
                return null;
            String sourceNum = key.substring(0, i), tmp;
            UMC = key.substring(i + 1);
            // A '.' in the source part selects the single-packet form above.
            if ((i = sourceNum.indexOf(".")) != -1)
                return makeUMCPacket(sourceNum, UMC, i);
            state = "getFANDOTickers";
            // Here the source part must be numeric; a parse failure is logged with the current
            // step and rethrown.
            tmp = feedProcessor.getFANDOTickers(Integer.parseInt(sourceNum), UMC);
            // Ticker first, then its F&O tickers, comma separated; every token is looked up
            // unchanged, so the receiver's list must hold full source!code keys.
            tmp = sourceNum + "!" + UMC + (tmp != null ? ("," + tmp) : "");
            StringTokenizer st = new StringTokenizer(tmp, ",");
            String tok, sID;
                        
            j = 0;
            // Two slots per token, quote then depth, plus one: three tokens give seven slots. A
            // missing packet leaves its slot unfilled, so unused slots at the end are null and the
            // last slot is always null.
            packet = new String[2 * (st.countTokens()) + 1];
            while (st.hasMoreTokens()) {
                tok = st.nextToken();
                QuotePacket qp;
                tmp = tok;
                state = "getQuotePacket";
                if ((qp = feedProcessor.getQuotePacket(tmp)) != null) {
                    sID = null;
                    // In this form any '~' splits the key, spread keys included.
                    if ((i = tmp.indexOf(FUTURESDELIMITER)) != -1) {
                        UMC = tmp.substring(0, i);
                        sID = tmp.substring(i + 1);
                    } else UMC = tmp;
                    if ((i = UMC.indexOf("!")) != -1) UMC = UMC.substring(i + 1);
                    
                    // Same body layout as the single-packet form, using the plain source number.
                    tmp = 
                        (sID != null ? FUTURESUMCPACKET : UMCPACKET) + "^" +
                    sourceNum + "^" + UMC + "^" + (sID != null ? sID + "^" : "") +
                        qp.toString() + 0;
                    
                    tmp = (new String(SOHETX, 0, 1)) + tmp.length() + 
                        ("^" + tmp) + (new String(SOHETX, 1, 1));
                    packet[j++] = tmp;
                }
                tmp = tok;
                MDepthPacket mp;
                state = "getMdepthPacket";
                if ((mp = feedProcessor.getMDepthPacket(tmp)) != null) {
                    sID = null;
                    if ((i = tmp.indexOf(FUTURESDELIMITER)) != -1) {
                        UMC = tmp.substring(0, i);
                        sID = tmp.substring(i + 1);
                    } else UMC = tmp;
                    if ((i = UMC.indexOf("!")) != -1) UMC = UMC.substring(i + 1);
                    
                    tmp = (sID != null ? FUTURESMDEPTHPACKET :
                        MDEPTHPACKET) + "^" + sourceNum + "^" +
                        UMC + "^" + (sID != null ? sID + "^" : "") +
                        mp.toString() + 0;
                    
                    tmp = (new String(SOHETX, 0, 1)) + tmp.length() +
                        ("^" + tmp) + (new String(SOHETX, 1, 1));
                    packet[j++] = tmp;
                }
            }
            return packet;
        } catch(Exception e) {
            belmebexLogger.warn("Exception in Hlogger@" + state + " : " + e.toString() + " : " + 
                e.getLocalizedMessage());
            throw e;
        }
    }
    
    /**
     * Stops history logger. 
     */
    public void stop() {
        belmebexLogger.info("Stopping the history logger thread.");
        if (feedProcessor != null) feedProcessor.disconnect();
        // Nulling the receiver is what ends run's loop and makes later queries return null.
        feedProcessor = null;
        // Each tick store is shut down so its data can be finished off before the logger goes
        // away.
        if ((tickStoreMap != null) && (!tickStoreMap.isEmpty())) {
            Enumeration element = tickStoreMap.keys();
            while (element.hasMoreElements()) {
                TickStore ts = (TickStore)tickStoreMap.get(element.nextElement());
                ts.shutDown();
            }
        }
        // Message files are closed one by one, and a failing close does not stop the others.
        if (logMessages && messageFileMap != null) {
            Enumeration element = messageFileMap.elements();
            while (element.hasMoreElements()) {
                try {
                    ((RandomAccessFile)element.nextElement()).close();
                } catch(Exception e){}
            }
            
        }
        belmebexLogger.info("History logger thread has been stopped successfully.");
    }    
    
    public void run() {
        String tmp = null;
        int port=0;
        // Settings are read once per thread start; socket mode needs HISTORYLOGGERHOSTNAME, a
        // positive HISTORYLOGQUOTEMAPRPORT and LOGTHROUGHHISTORYLOGGER set to true.
        String hostName = iniReader.getParameter("HISTORYLOGGERHOSTNAME");
        if(iniReader.getParameter("HISTORYLOGQUOTEMAPRPORT") != null){
        port = Integer.parseInt(iniReader.getParameter("HISTORYLOGQUOTEMAPRPORT"));
        }
        String isHistoryLogger = iniReader.getParameter("LOGTHROUGHHISTORYLOGGER");
        boolean writeToDisk = false;
        while (true) {
            
            // The loop ends once stop nulls the receiver or the receiver reports it is
            // disconnected.
            if (feedProcessor == null || !feedProcessor.isConnected()) break;
           Date current = new Date(System.currentTimeMillis());
            writeToDisk = false; 
           
            // currentDate only moves forward.
            if(currentDate.before(current)){
            currentDate.setTime(System.currentTimeMillis());
            }
            // The socket is opened only while it is null, so once connected the same stream is
            // reused on every pass.
            if(quoteMapSocket == null && hostName != null && port > 0 && isHistoryLogger != null && isHistoryLogger.equalsIgnoreCase("true")){
            try{
                quoteMapSocket = new Socket(hostName, port);
                
                outQuoteStream = quoteMapSocket.getOutputStream();
                writeToDisk = false;
            }catch (UnknownHostException unknownEx) {
                belmebexLogger.warn("HistoryLogger Application is not Reacheable, So TradingServer will make the HistoryFile : " + unknownEx);
                writeToDisk = true;
            }catch(IOException ioEx) {
                belmebexLogger.warn("Exception in writing to HistoryLogger, So TradingServer will make the HistoryFile : "+ioEx);
                writeToDisk = true;
            }
            }else if(quoteMapSocket == null){
                writeToDisk = true;
            }
            // Socket mode: push the quote table to the external logger, then wait saveTimeOut
            // milliseconds before the next push.
            if(!writeToDisk) {
                if (!feedProcessor.writeToHistoryLogger(outQuoteStream)){
                    belmebexLogger.warn("Quotes could not be Sentsuccessfully to HistoryLogger");
                }else{
                    belmebexLogger.warn("Quotes Sent to HistoryLogger successfully");
                }
                try {
                    Thread.sleep(saveTimeOut);
               } catch(Exception e) {
                   // Do nothing   
               }
            }else {
           
                // Disk mode: register a shutdown hook for this logger and one per quote source,
                // then end the thread; returning right away keeps each hook from being added more
                // than once per run.
                Runtime.getRuntime().addShutdownHook(
                    new HistoryLoggerShutdownHook(this));
                
                // Install shutdown hook for each exchange so that tick store files
                // can be saved.
                List exchanges = feedProcessor.getQuoteSource();
                if (exchanges != null) {
                   Iterator itr = exchanges.iterator();
                   while (itr.hasNext())
                       Runtime.getRuntime().addShutdownHook(
                           new TickLoggerShutDownHook(this, (String)itr.next()));
                }
                
                return;
     
            }
        }    
    }
    
    public void OnBroadCastArrived(BroadCastPacket b) {
        // Logs one market message to a per-category file. Text before the first '$' names the
        // category and the rest is written after the packet's date time and a comma, so NEWS$abc
        // becomes a line "<datetime>,abc" in NEWS plus dateSuffix plus .log; a message without '$'
        // goes whole, without a timestamp, to the Others file.
        String msg = b.getMessage();
        int idx;
        String category;
        
        // Nothing is logged unless initialize enabled message logging, which is also what created
        // messageFileMap.
        if (!logMessages) return;
        
        if ((idx = msg.indexOf("$")) == -1) {
            category = "Others";
            msg = msg + "\n";
        } else {
            category = msg.substring(0, idx);
            msg = b.getDateTime() + "," + msg.substring(idx + 1) + "\n";                
        }
        RandomAccessFile f;
        // A category file is opened on its first message and then kept open in messageFileMap.
        if ((f = (RandomAccessFile)messageFileMap.get(category)) == null) {
            String fName = logMessagePath + File.separator + category + dateSuffix +
                ".log";
            try {
                File file = new File(fName);
                // An existing file is appended to by seeking to its end; a new file starts empty
                // at position 0.
                if (file.exists()) {
                    f = new RandomAccessFile(file, "rw");
                    f.seek(file.length());
                } else {
                    file.createNewFile();
                    f = new RandomAccessFile(file, "rw");
                }
                messageFileMap.put(category, f);
            } catch(Exception e) {
                belmebexLogger.warn(fName + " Message category file could not be created: "
                    + e.getLocalizedMessage());
                return;
            }
        }
        try {
            // getBytes encodes with the platform default charset.
            f.write(msg.getBytes());
        } catch(Exception e) {
            belmebexLogger.warn("Logging to mesage category = " + category + " failed: "
                + e.getLocalizedMessage());
        }
    }
    
    private boolean isItIndex(String scripCode) {
        // Case-insensitive membership test against IndicesList; false when no list was configured.
        if(indicesMap == null) return false;
        
        if(indicesMap.get(scripCode.toUpperCase()) != null) return true;
        
        return false;
    }
    
    public void OnQuoteArrived(int sourceNumber, String exchange, String UMC,
        String scripCode, String shortName, String longName, boolean Futures,
        String sID) {
        String date, line, tmpVar;
        TickStore ts;
        String volume = "0";
        double tmp = 0, priceDiff = 1;
        String toHistoryLogger=null;
        byte []tickBuffer = (byte[])null;
        
        // Tick logging and the rules engine work only when LogTicks is on and the exchange has a
        // loaded tick store.
        if (!logTicks) return;
        
        if ((ts = (TickStore)tickStoreMap.get(exchange)) == null) return;
        
        // The tick's date comes from the receiver's last current quote; a missing or blank date
        // drops the tick.
        if ((date = 
            feedProcessor.getLastCurrentQuoteDateField(null)) == null || date.trim().length() <= 0)
            return;
        try {
            // Reorders the date text by position: characters 6-9, 3-4 and 0-1, then 11-12, 14-15
            // and 17-18, giving 14 characters led by the year; date keeps the first 8. A string
            // that is too short throws and the catch drops the tick.
            line = date.substring(6, 10) + date.substring(3, 5) + date.substring(0, 2)
                + date.substring(11, 13) + date.substring(14, 16) + 
                date.substring(17, 19);
            date = line.substring(0, 8);
            // Three 0 fields follow the timestamp; the current value and the volume are appended
            // only once the tick qualifies.
            line += ",0,0,0,";
            tmp = 0;
            boolean isIndex = isItIndex(scripCode);
            // Index ticks without a derivative id qualify on a change in the current value: 101.5
            // after 100 gives priceDiff 1.5. If either value fails to parse, priceDiff is 1 and
            // the tick is kept.
            if(isIndex && sID == null) {
                try {
                    priceDiff = 
                        Double.valueOf(feedProcessor.
                        getLastCurrentQuoteFieldValue(null, logFldIndex[C_CURRENT])).
                        doubleValue() - Double.valueOf(feedProcessor.getLastPreviousQuoteFieldValue(null, logFldIndex[C_CURRENT])).doubleValue();
                } catch(Exception e) {
                    priceDiff = 1;                    
                }
            } else {
                // Other ticks qualify on traded volume since the previous quote: 1500 now and 1200
                // before give tmp 300 and volume "300.0". A blank current or previous volume drops
                // the tick.
                volume = feedProcessor.getLastCurrentQuoteFieldValue(null, logFldIndex[C_VOLUME]);
                if (volume != null && volume.trim().length() > 0) {
                    tmp = Double.valueOf(volume).doubleValue();
                    volume = feedProcessor.getLastPreviousQuoteFieldValue(null, 
                        logFldIndex[C_VOLUME]);
                    if (volume == null || volume.trim().length() <= 0) return;
                    tmp -= Double.valueOf(volume).doubleValue();
                    volume = Double.toString(tmp);                
                } else return;
            }
            // A zero or negative volume change, or an unchanged index value, drops the tick; for
            // an index the logged volume stays "0".
            if (tmp > 0 || (isIndex && priceDiff != 0)) {
                line += feedProcessor.getLastCurrentQuoteFieldValue(null, logFldIndex[C_CURRENT]);
                line += ",";
                line += volume;
            } else {
                return;
            }               
        } catch(Exception ex) {
            return;
        }
        
        try {
            // Stored in the tick store under the scrip code, or scripCode~sID for futures.
            ts.addDataToTreeMap(Futures ? (scripCode + FUTURESDELIMITER + sID) : scripCode, line);
            tmpVar = iniReader.getParameter("LOGTHROUGHHISTORYLOGGER");
            // With LOGTHROUGHHISTORYLOGGER true the same line also goes as one UDP datagram to
            // localhost on HISTORYLOGGERPORT, formatted key,line$exchange; a send failure is only
            // logged and the tick stays in the store.
            if(tmpVar != null && tmpVar.equalsIgnoreCase("TRUE")){
                toHistoryLogger = (Futures ? (scripCode + FUTURESDELIMITER + sID) : scripCode) + "," + line + "$" + exchange;
                tickBuffer = (toHistoryLogger.trim().getBytes());
                try {
                    datagramTickPacket = new DatagramPacket(tickBuffer,tickBuffer.length );
                    datagramTickPacket.setAddress(InetAddress.getByName("localhost"));
                    datagramTickPacket.setPort(Integer.parseInt(iniReader.getParameter("HISTORYLOGGERPORT")));
                    datagramChannel.send(datagramTickPacket);
                    
                } catch(Exception e) {
                    belmebexLogger.warn("Error while Sending the Packet to the HistoryLogger, Exception is : "+e);
                }
            }
            QuotePacket qp;
            // Only ticks that got this far reach the rules engine, so the engine also depends on
            // tick logging being on.
            if(rulesEngineStart) {
               // Looks the packet up by the exchange's source number plus UMC.
               if((qp = getQuoteForRulesEngine(exchange, UMC, false)) != null) {
                 // quoteMap is keyed by field name, in the order of the quoteFields list, and is
                 // reused for every tick. Field numbers start at 1 (getCurrentValue), so name i of
                 // the list goes with value i + 1.
                 for(int i=0 ; i < qp.getCurrentValues().length ; i++){
                        String fldName = quoteFieldList.get(i).toString();  
                        String fldValue = qp.getCurrentValue(i + 1);
                       quoteMap.remove(fldName);
                       quoteMap.put(fldName, fldValue);
                    } 
                    // The engine receives the shared quoteMap, which the next tick overwrites.
                    rI.quoteArrived(exchange, Futures, (Futures ? (scripCode + FUTURESDELIMITER + sID) : scripCode), quoteMap , feedProcessor);
                 }
            }
        } catch(Exception e) {
            belmebexLogger.warn("Exception in Adding tick data to memory/files: " + 
                e.getLocalizedMessage());
        }
    }
    
    public void OnError(String err) {
        // While connecting, errors are only warnings; after OnConnect they stop the save thread
        // and reconnect the same receiver.
        if (connecting) {
            belmebexLogger.warn("History Logger: unable to connect to feeds error = " + err );
        } else {
            belmebexLogger.warn("History logger encountered error while logging error = "
                    + err );
            if (saveThread != null) saveThread.stop();
            belmebexLogger.warn("History logger restarted ... ");
            feedProcessor.connect();
        }
    }
    
    public void OnConnect(String reponse) {
        String tmp, logTicksPath = null;
        List sources;

        // From now on OnError treats errors as failures and reconnects.
        connecting = false;
        // The save thread starts on each connect when either history file is configured.
        if (quoteFileName != null || mdepthFileName != null) {
            saveThread = new Thread(this, "History Logger");
            saveThread.start();
            saveThread.setPriority(Thread.NORM_PRIORITY + 2);
        }
            
        // Tick logging needs LogTicks=true and a LogTicksPath; NumberOfTickFilesToBeLoaded must be
        // an integer when present.
        if ((tmp = iniReader.getParameter("LogTicks")) != null &&
                tmp.equalsIgnoreCase("true") &&
                (tmp = iniReader.getParameter("LogTicksPath")) != null) {
            logTicks = true;
            logTicksPath = tmp;
            if (!logTicksPath.endsWith(File.separator)) logTicksPath += File.separator;
            tickStoreMap = new Hashtable();
            if ((tmp =
                iniReader.getParameter("NumberOfTickFilesToBeLoaded")) != null) {
                numOfTickFilesToBeLoaded = Integer.parseInt(tmp);
            }
            
            // Populate indicesMap
            if((tmp = iniReader.getParameter("IndicesList")) != null) {
                indicesMap = new Hashtable();
                // IndicesList entries may be separated by ',' or '^' and are stored upper-cased
                // for isItIndex.
                StringTokenizer st = new StringTokenizer(tmp, ",^");
                while(st.hasMoreTokens()) indicesMap.put(st.nextToken().toUpperCase(), "");
            }
        }
        
        if (logTicks) {
            if ((sources = feedProcessor.getQuoteSource()) != null) {
                TickStore ts;
                // One tick store per quote source, loaded from logTicksPath; a source whose load
                // fails is skipped and gets no store.
                for (int i = 0; i < sources.size(); i++) {
                    tmp = (String)sources.get(i);
                    ts = new TickStore(tmp, logTicksPath);
                    try {
                        ts.LoadData(numOfTickFilesToBeLoaded);
                    } catch(Exception e) {
                        belmebexLogger.warn("Exception in Loading Tick Data from File: " + 
                            e.getLocalizedMessage());
                        continue;
                    }
                    tickStoreMap.put(tmp, ts);
                }
            }
            
            // Set indexes of fields that needs tick logging
            logFldIndex = new int[3];
            logFldIndex[C_CURRENT] =
                feedProcessor.getQuoteFieldIndex(ExchangeFields.chartFields[1]);
            logFldIndex[C_VOLUME] =
                feedProcessor.getQuoteFieldIndex(ExchangeFields.chartFields[2]);
            logFldIndex[C_TTQ] =
                feedProcessor.getQuoteFieldIndex(ExchangeFields.chartFields[6]);
        }
    }
    
    public List retrieveIntradayData(String source, String scripCode, 
        String startDate, String endDate) {
        // Null when tick logging is off or the source has no tick store; otherwise that store
        // answers for the date range.
        if (!logTicks) return null;
        TickStore ts;
        
        if ((ts = (TickStore)tickStoreMap.get(source)) == null) return null;
        
        return ts.getData(scripCode, startDate, endDate);
    }
    
    public String getQuote(String exchange, String scripCodesList,
        boolean withSourceNum) throws Exception {
        // Returns a '|'-separated table: a header of Ticker, ScripCode, DateTime and the
        // exchange's quote fields, then one row per requested scrip that has a quote packet;
        // scrips without one are skipped.
        String sourceNum, retValue = "", key;
        StringTokenizer st;
        QuotePacket qp;
        
        // Null when the receiver or an argument is null; an unknown exchange gives the $Error$
        // line.
        if (feedProcessor != null && exchange != null && scripCodesList != null) {
            if ((sourceNum = feedProcessor.getQuoteSourceNumber(exchange)) == null)
                return ("$Error$Invalid Exchange\n");
            st = new StringTokenizer(scripCodesList, "^,");
            
            retValue = "Ticker^ScripCode^DateTime^" + 
                ExchangeFields.quoteFields.trim().replace(',', '|') + "\n";
            while (st.hasMoreTokens()) {
                // With withSourceNum each token is already a full source!code key and is cut to
                // the code for the row; otherwise the exchange's source number is prefixed.
                if ((qp = feedProcessor.getQuotePacket(withSourceNum ? (key = st.nextToken()) : 
                    (sourceNum + "!" + (key = st.nextToken())))) == null)
                    continue;
                
                if (withSourceNum) key = key.substring(key.indexOf("!") + 1);
                
                retValue += key + "^" + qp.getString() + "\n"; 
            }
            // Every '^', including any inside packet text, becomes '|'.
            return retValue.replace('^', '|');       
        }
        return null;
    }
    
    public String getQuote(String exchange, String scripCodesList, String columns,
        boolean header) throws Exception {
        String sourceNum, retValue = "", key, datatime, col, value;
        StringTokenizer st, st1;
        QuotePacket qp;
        int idx;
        
        if (feedProcessor != null && exchange != null && scripCodesList != null) {
            if ((sourceNum = feedProcessor.getQuoteSourceNumber(exchange)) == null)
                return ("$Error$Invalid Exchange\n");
            // A missing or one-character column list falls back to specifiedQuoteFields.
            if (columns == null || columns.trim().length() <= 1)
                columns = ExchangeFields.specifiedQuoteFields;
            st = new StringTokenizer(scripCodesList, "^,");
            
            // The header, when asked for, has no trailing separator, while each data row ends with
            // one.
            if (header) {
                retValue = "Exchange^Scrip^" + 
                    columns.trim().replace(',', '|') + "\n";
            }
            while (st.hasMoreTokens()) {
                if ((qp = feedProcessor.getQuotePacket(sourceNum + "!" +
                    (key = st.nextToken()))) == null) continue;
                
            // The first time a scrip is served here it is enriched from the database.
            if(!binaryHisList.contains(key)){
                updateQuotePacket((sourceNum), key, qp);
                binaryHisList.add(key);
            }
                retValue += exchange + "^" + key + "^";
                    
                // Each column adds its value and a '^', so columns LTP,Volume give a row like
                // X|ABC|<ltp>|<volume>| for exchange X and scrip ABC.
                st1 = new StringTokenizer(columns, "^,");
                while (st1.hasMoreTokens()) {
                    col = st1.nextToken();
                    // DateTime comes from the packet's date stamp; a name the receiver doesn't
                    // know (index -1) or a null value gives an empty cell, which keeps the columns
                    // aligned.
                    if (col.equalsIgnoreCase("DateTime")) {
                        datatime = qp.getDateStamp();
                        retValue += (datatime != null ? (datatime + "^") : "^");
                    } else if ((idx = feedProcessor.getQuoteFieldIndex(col)) != 
                        -1) {
                        value = qp.getCurrentValue(idx);
                        retValue += (value != null ? (value + "^") : "^");
                    } else {
                        retValue += "^";
                    }
                }
                retValue += "\n"; 
            }
            return retValue.replace('^', '|');       
        }
        return null;
    }
    
    public String getLastTradedPrice(String exchange, String scripCodesList,
        boolean withSourceNum) {
        String sourceNum, retValue = "";
        
        if (feedProcessor != null && exchange != null && scripCodesList != null) {
            if ((sourceNum = feedProcessor.getQuoteSourceNumber(exchange)) == null)
                return ("$Error$Invalid Exchange\n");
            // Reads the field named exchange plus ".LTP"; scripCodesList is used as one key and is
            // not split.
            return feedProcessor.getQuoteFieldValue(withSourceNum ? 
                scripCodesList : (sourceNum + "!" + scripCodesList), 
                exchange + ".LTP");
        }
        return null;
    }
    
    public String getMDepth(String exchange, String scripCodesList,
        boolean withSourceNum) throws Exception {
        String sourceNum, retValue = "", key;
        StringTokenizer st;
        MDepthPacket mp;
        
        // Same shape as the first getQuote, but the source number comes from the depth sources,
        // the header adds RecordNumber and each row is formatted by the depth packet from the
        // code.
        if (feedProcessor != null && exchange != null && scripCodesList != null) {
            if ((sourceNum = feedProcessor.getMDepthSourceNumber(exchange)) == null)
                return ("$Error$Invalid Exchange\n");
            st = new StringTokenizer(scripCodesList, "^,");
            
            retValue = "Ticker^ScripCode^DateTime^RecordNumber^" + 
                ExchangeFields.MDepthFields.trim().replace(',', '|') + "\n";
            while (st.hasMoreTokens()) {
                if ((mp = feedProcessor.getMDepthPacket(withSourceNum ? (key = st.nextToken()) :
                    (sourceNum + "!" + (key = st.nextToken())))) == null)
                    continue;
                
                if (withSourceNum) key = key.substring(key.indexOf("!") + 1);
                
                retValue += mp.getString(key) + "\n"; 
            }
            return retValue.replace('^', '|');       
        }
        return null;
    }
    
        
    
    public String getDerivativeChain(String exchange, String Ticker) throws Exception {
        String keys;
        
        if (feedProcessor != null && exchange != null && Ticker != null) {
            // getQuote is called with withSourceNum true, so each key in the chain must carry its
            // source prefix; a null chain makes getQuote return null.
            keys = feedProcessor.getFANDOTickers(exchange, Ticker);
            return getQuote(exchange, keys, true);
        }
        return null;
    }
    
    public void setRulesInterface(RulesInterface rI){
        this.rI = rI;
    }
   
    private void setQuoteFieldList(){
    // Runs from the constructor. quoteFieldList keeps the comma order of quoteFields, which
    // OnQuoteArrived pairs with packet values; the first element of each HISTORYPACKET row becomes
    // a fieldReferences key with -1 until initialize resolves it.
    String quoteFieldString = ExchangeFields.quoteFields;
    StringTokenizer st = new StringTokenizer(quoteFieldString, ",");
        while(st.hasMoreTokens()){
            quoteFieldList.add(st.nextToken());
        }
        Object[][] structure = ExchangeFields.getBinaryQuoteStructure().get("HISTORYPACKET");
            for(Object[] inStruct : structure) {
                fieldReferences.put((String)inStruct[0], -1);
            }
    }
    
    private QuotePacket getQuoteForRulesEngine(String exchange, String scripCodesList,
        boolean withSourceNum){
        String sourceNum, retValue = "", key;
        QuotePacket qp;
        
        // Returns null when the receiver, an argument, the exchange's source number or the packet
        // is missing; with withSourceNum the code is used as a full key.
        if (feedProcessor != null && exchange != null && scripCodesList != null) {
            if ((sourceNum = feedProcessor.getQuoteSourceNumber(exchange)) == null)
                return null;
           key = scripCodesList;
                if ((qp = feedProcessor.getQuotePacket(withSourceNum ? key :
                    (sourceNum + "!" + key))) != null) {
                
                return qp;                     
            }
            return null;
        }
        return null;    
        
    }
    
    public String getRulesEngineResult(String filter) {
        String retValue = "";
        // Returns a message string rather than failing when no filter is given or the engine is
        // off.
        if(filter == null)
            return "Please Specify Filter Name.";
        if(!rulesEngineStart)
            return "Rules Engine Is Not Started.";
        retValue = rI.rulesEngineResult(filter);
        return retValue;
    }
    
    public String getQueryModeMarketReport() throws Exception{
        // Each rules entry point returns "error" when an argument is null or the engine is not
        // started, and otherwise delegates to rI.
        if(!rulesEngineStart)
            return "error";
        return rI.getQueryModeMarketReport(); 
    }
    
    public String getQBModeMarketReport(String UserName, String Exchange) throws Exception{
        if(UserName == null)
            return "error";
        if(Exchange == null)
            return "error";
        if(!rulesEngineStart)
            return "error";
        return rI.getQBModeMarketReport(UserName, Exchange); 
    }
    
    public String AddFilterToRulesEngine(String Exchange, String AUDString) {
        if(Exchange == null)
            return "error";
        if(AUDString == null)
            return "error";
        if(!rulesEngineStart)
            return "error";
        return rI.AddFilterToRulesEngine(Exchange, AUDString);
    }

    /**
     * @return the iniReader
     */
    public IniReader getIniReader() {
        return iniReader;
    }

    /**
     * @param iniReader the iniReader to set
     */
    public void setIniReader(IniReader iniReader) {
        this.iniReader = iniReader;
    }

    /**
     * @return the rulesEngineStart
     */
    public boolean isRulesEngineStart() {
        return rulesEngineStart;
    }

    /**
     * @param rulesEngineStart the rulesEngineStart to set
     */
    public void setRulesEngineStart(boolean rulesEngineStart) {
        this.rulesEngineStart = rulesEngineStart;
    }

    public void setConnectionPool(ConnectionPool tpPool){
        // Bulk enrichment: scans every quote key, notes which groups are present by prefix (1!, 4!
        // without '~', 4! with '~', 7! and 8!), then for the 4!, 7! and 8! groups calls the stored
        // procedure once with scrip code * and applies each matching row to its packet.
        List<String> scripList = new ArrayList<String>();
        boolean isBSE=false, isNSE=false, isFONSE=false, isMCX=false, isNCDEX=false;
        tpConnection = tpPool;
        Connection con = null;
        ResultSet result = null;
        // Requires initialize, since feedProcessor and binaryHisList are dereferenced here.
        Iterator<String> iterator = feedProcessor.getQuoteTableKeySet();
        while(iterator.hasNext()){
            String key = iterator.next();
            if(key.startsWith("1!") && !isBSE){
                isBSE = true;
            }
            if(key.startsWith("4!")){
                if(key.indexOf('~') == -1 && !isNSE){
                    isNSE = true;
                }else if(key.indexOf('~') != -1 && !isFONSE){
                    isFONSE = true;
                }
            }
            if(key.startsWith("7!") && !isMCX){
                isMCX = true;
            }
            if(key.startsWith("8!") && !isNCDEX){
                isNCDEX = true;
            }
            // scripList holds the keys not yet enriched; matched keys are removed, so a later row
            // with the same key is ignored.
            scripList.add(0,key);
        }
        try{
            // One pooled connection serves every group and is returned at the end or in the outer
            // catch.
            con = tpConnection.getConnection();
        if(isNSE && con != null){
            try{
            result = getResultSet("NSE", "*", null, null, null, null, null, con);
                while(result.next()){
                    // Rows are turned into keys in the receiver's format: 4!, symbol and trimmed
                    // series, upper-cased.
                    String scripID = "4!" + result.getString("Symbol") + result.getString("Series").trim();
                    scripID = scripID.toUpperCase();
                    if(scripList.contains(scripID)){
                        QuotePacket qp = feedProcessor.getQuotePacket(scripID);
                        // The creditrating text holds two limits around its first '-': 100-200
                        // gives 100 and 200, while an empty value or "- -" leaves both empty.
                        String creditRating = result.getString("creditrating");
                        String lCRTL = "";
                        String uCRTL = "";
                        if(creditRating!= null && !creditRating.equalsIgnoreCase("") && !creditRating.trim().equalsIgnoreCase("- -")){
                            lCRTL = creditRating.substring(0,creditRating.indexOf('-'));
                            uCRTL = creditRating.substring(creditRating.indexOf('-')+1,creditRating.length());
                        }
                        qp.setFieldValue(fieldReferences.get("LowerCKTLimit"),lCRTL);
                        qp.setFieldValue(fieldReferences.get("UpperCKTLimit"),uCRTL);
                        qp.setFieldValue(fieldReferences.get("CA"),result.getString("CA"));
                        // Marked as enriched so makeUMCPacket and getQuote skip the per-scrip
                        // lookup.
                        binaryHisList.add(scripID);
                        scripList.remove(scripID);
                    }
                }
            }catch(Exception exec){
                belmebexLogger.warn("Exception while updating History of NSE scrips " + exec.getLocalizedMessage());
            }finally{
                result.close();
                result = null;
            }
        }
        if(isMCX && con != null){
            try{
                result = getResultSet("MCX","*", null, null, null, null, null, con);
                while(result.next()){
                    // MCX key: 7!, symbol, '~', first letter of the instrument name, ':', expiry
                    // month, all upper-cased.
                    String sid = "7!"+result.getString("Symbol")+"~"+(result.getString("instrumentname").charAt(0))+":"+result.getString("ExpiryMonth");
                    sid = sid.toUpperCase();
                    if(scripList.contains(sid)){
                        QuotePacket qp = feedProcessor.getQuotePacket(sid);
                        if(qp!=null){
                            qp.setFieldValue(fieldReferences.get("PQFactor"),result.getString("PQFactor"));
                            qp.setFieldValue(fieldReferences.get("TradingUnit"),result.getString("TradingUnit"));
                            qp.setFieldValue(fieldReferences.get("LowerCKTLimit"),result.getString("LowerCKTLimit"));
                            qp.setFieldValue(fieldReferences.get("UpperCKTLimit"),result.getString("UpperCKTLimit"));
                            qp.setFieldValue(fieldReferences.get("Instrument"),result.getString("InstrumentName"));
                            qp.setFieldValue(fieldReferences.get("ScripName"),result.getString("Name"));
                            qp.setFieldValue(fieldReferences.get("GroupName"),result.getString("Information"));
                            binaryHisList.add(sid);
                            scripList.remove(sid);
                        }
                    }
                }
            }catch(Exception exec){
                belmebexLogger.warn("Exception while updating History of MCX scrips " + exec.getLocalizedMessage());
            }finally{
                result.close();
                result = null;
            }
        }
        if(isNCDEX && con != null){
            try{
                result = getResultSet("NCDEX","*", null, null, null, null, null, con);
                while(result.next()){
                    // NCDEX key follows the same pattern with 8!, but only the expiry month is
                    // upper-cased.
                    String sid =  "8!"+result.getString("Symbol")+"~"+(result.getString("instrumentname").charAt(0))+":"+(result.getString("ExpiryMonth").toUpperCase());
                    
                    if(scripList.contains(sid)){
                        QuotePacket qp = feedProcessor.getQuotePacket(sid);
                        if(qp!=null){
                            qp.setFieldValue(fieldReferences.get("LowerCKTLimit"),result.getString("lowpricerange"));
                            qp.setFieldValue(fieldReferences.get("UpperCKTLimit"),result.getString("highpricerange"));
                            qp.setFieldValue(fieldReferences.get("CALevel"),result.getString("CALevel"));
                            qp.setFieldValue(fieldReferences.get("PriceUnit"),result.getString("PriceUnit"));
                            qp.setFieldValue(fieldReferences.get("QtyUnit"),result.getString("QtyUnit"));
                            qp.setFieldValue(fieldReferences.get("Instrument"),result.getString("InstrumentName"));
                            qp.setFieldValue(fieldReferences.get("ScripName"),result.getString("Name"));
                            qp.setFieldValue(fieldReferences.get("GroupName"),result.getString("Information"));
                            binaryHisList.add(sid);
                            scripList.remove(sid);
                            
                        }
                    }
                }
            }catch(Exception exec){
                belmebexLogger.warn("Exception while updating History of NCDEX scrips " + exec.getLocalizedMessage());
            }finally{
                result.close();
                result = null;
            }
        }
        if(isFONSE && con != null){
            boolean isFuture = false;
            try{
                result = getResultSet("FONSE","*", null, null, null, null, null, con);
                while(result.next()){
                    // Each row yields a future key and an option key that adds option type and
                    // strike; whichever is in scripList is updated, and the future key wins when
                    // both are.
                    String futureSID = "4!"+result.getString("Symbol")+ '~' + result.getString("instrumentname").charAt(0)+
                            ":"+result.getString("ExpiryMonth");
                    futureSID = futureSID.toUpperCase();
                    String optionSID = "4!"+result.getString("Symbol")+ '~' + result.getString("instrumentname").charAt(0)+
                            ":"+result.getString("ExpiryMonth").trim()+":"+result.getString("OptionType").trim()+":"+result.getString("StrikePrice").trim();
                    optionSID = optionSID.toUpperCase();
                    if(scripList.contains(futureSID) || scripList.contains(optionSID)){
                        isFuture = scripList.contains(futureSID);
                        QuotePacket qp = feedProcessor.getQuotePacket(isFuture ? futureSID : optionSID);
                        
                        if(qp!=null){
                            qp.setFieldValue(fieldReferences.get("LowerCKTLimit"),result.getString("lowpricerange"));
                            qp.setFieldValue(fieldReferences.get("UpperCKTLimit"),result.getString("highpricerange"));
                            qp.setFieldValue(fieldReferences.get("Instrument"),result.getString("InstrumentName"));
                            qp.setFieldValue(fieldReferences.get("CALevel"),result.getString("CALevel"));
                            binaryHisList.add(isFuture ? futureSID : optionSID);
                            scripList.remove(isFuture ? futureSID : optionSID);
                            
                        }
                    }
                }
            }catch(Exception exec){
                belmebexLogger.warn("Exception while updating History of FONSE scrips " + exec.getLocalizedMessage());
            }finally{
                result.close();
                result = null;
            }
        }
        // Normal path returns the connection once all groups are done.
        if(tpConnection != null && con != null){
            tpPool.returnConnection(con);
        }
        }catch(Exception e){
            belmebexLogger.warn("Exception while updating History packet " + e.getLocalizedMessage());
            if(tpConnection != null && con != null){
            tpPool.returnConnection(con);
            }
        }
    }
    
    private ResultSet getResultSet(String exng, String scripCode, String scripType, String expiryMonth,
                String optionType, String strikePrice , String series, Connection con) throws Exception{
        // Calls the stored procedure UpdateHistoryQuote with exchange, scrip code, type, expiry,
        // option type, strike and series, and registers an integer and a varchar out parameter.
        // closeOnCompletion closes the statement once the returned result set is closed, so each
        // caller owns the result set and must close it.
        CallableStatement call = null;
            call = con.prepareCall("{call UpdateHistoryQuote(?,?,?,?,?,?,?,?,?)}");
            call.setString(1,exng);
            call.setString(2,scripCode);
            call.setString(3,scripType);
            call.setString(4,expiryMonth);
            call.setString(5,optionType);
            call.setString(6,strikePrice);
            call.setString(7,series);
            call.registerOutParameter(8,java.sql.Types.INTEGER);
            call.registerOutParameter(9,java.sql.Types.VARCHAR);
            call.closeOnCompletion();
            return call.executeQuery();
    }
    
    private void updateQuotePacket(String exng, String scrip, QuotePacket qp) {
        // Enriches one packet, choosing the query by numeric source 1, 4, 7 or 8; any other source
        // is only logged at debug. exng must be numeric, and every failure, a missing pool
        // included, is swallowed after the result set is closed and any connection returned.
        ResultSet result = null;
        String series, scripType, expiryMonth, optionType, strikePrice;
        Connection con = null;
        try{
            con = tpConnection.getConnection();
            // Defaults sent for futures are option type XX and strike 0; series stays empty for
            // plain MCX and NCDEX codes.
            series = scripType = expiryMonth = "";
            optionType = "XX";
            strikePrice = "0";
            StringTokenizer tokens;
            String sid;
            int exgCode = Integer.parseInt(exng);
            switch(exgCode){
                case 1:/** BSE Update */
                    result = getResultSet("BSE", scrip, null, null, null, null, null, con);
                    if(qp != null && result!=null && result.next()){
                        qp.setFieldValue(fieldReferences.get("ExchangeGroup"),result.getString("GroupName"));
                        qp.setFieldValue(fieldReferences.get("52WeekHigh"),result.getString("FiftyTwoWeekHigh"));
                        qp.setFieldValue(fieldReferences.get("52WeekLow"),result.getString("FiftyTwoWeekLow"));
                        qp.setFieldValue(fieldReferences.get("ScripName"),result.getString("ScripName"));
                    }
                    break;
                case 4:/** NSE , FONSE Update */
                    if(scrip.indexOf('~') == -1){
                        // A plain 4! code ends in its two-character series: ABCEQ is queried as
                        // ABC with series EQ.
                        series = scrip.substring(scrip.length()-2, scrip.length());
                        scrip = scrip.substring(0, scrip.length()-2);
                        result = getResultSet("NSE", scrip, null, null, null, null, series, con);
                        if(qp != null && result!=null && result.next()){
                            String creditRating = result.getString("creditrating");
                            String lCRTL = "";
                            String uCRTL = "";
                            if(creditRating!= null && !creditRating.equalsIgnoreCase("") && !creditRating.trim().equalsIgnoreCase("- -")){
                                lCRTL = creditRating.substring(0,creditRating.indexOf('-'));
                                uCRTL = creditRating.substring(creditRating.indexOf('-')+1,creditRating.length());
                            }
                            qp.setFieldValue(fieldReferences.get("LowerCKTLimit"),lCRTL);
                            qp.setFieldValue(fieldReferences.get("UpperCKTLimit"),uCRTL);
                            qp.setFieldValue(fieldReferences.get("CA"),result.getString("CA"));
                            qp.setFieldValue(fieldReferences.get("52WeekHigh"),result.getString("FiftyTwoWeekHigh"));
                            qp.setFieldValue(fieldReferences.get("52WeekLow"),result.getString("FiftyTwoWeekLow"));
                            qp.setFieldValue(fieldReferences.get("ScripName"),result.getString("Name"));
                        }
                    } else{
                        // A derivative code is split at '~'; the part after it is read as
                        // colon-separated type, expiry and, for types other than F, option type
                        // and strike, so ABC~F:M gives type F and expiry M.
                        sid = scrip.substring(scrip.indexOf('~')+1, scrip.length());
                        scrip = scrip.substring(0, scrip.indexOf('~'));
                        series = null;
                        tokens = new StringTokenizer(sid,":");
                        scripType = tokens.nextToken();
                        if(scripType.equalsIgnoreCase("F")){
                            expiryMonth = tokens.nextToken();
                            result = getResultSet("NSE", scrip, scripType, expiryMonth, "XX", "0", series, con);
                        }else{
                            expiryMonth = tokens.nextToken();
                            optionType = tokens.nextToken();
                            strikePrice = tokens.nextToken();
                            result = getResultSet("NSE", scrip, scripType, expiryMonth, optionType, strikePrice, series, con);
                        }
                        // An index contract is looked up by its symbol (NIFTY~F:1-Mon); a stock
                        // contract's symbol ends in the cash series (RELIANCEEQ~F:1-Mon).
                        boolean found = result != null && result.next();
                        // The retry needs more than two characters in the symbol and closes the
                        // first result set, which also closes its statement.
                        if(!found && result != null && scrip.length() > 2){
                            result.close();
                            result = getResultSet("NSE", scrip.substring(0, scrip.length()-2), scripType, expiryMonth, optionType, strikePrice, scrip.substring(scrip.length()-2), con);
                            found = result != null && result.next();
                        }
                        if(qp != null && found){
                            qp.setFieldValue(fieldReferences.get("LowerCKTLimit"),result.getString("lowpricerange"));
                            qp.setFieldValue(fieldReferences.get("UpperCKTLimit"),result.getString("highpricerange"));
                            qp.setFieldValue(fieldReferences.get("Instrument"),result.getString("InstrumentName"));
                            qp.setFieldValue(fieldReferences.get("CALevel"),result.getString("CALevel"));
                            qp.setFieldValue(fieldReferences.get("ScripName"),result.getString("Name"));
                        }
                    }break;
                case 7:/** MCX Update */
                    if(scrip.indexOf('~') == -1){
                        result = getResultSet("MCX", scrip, null, null, null, null, series, con);
                    }else{
                        sid = scrip.substring(scrip.indexOf('~')+1, scrip.length());
                        scrip = scrip.substring(0, scrip.indexOf('~'));
                        tokens = new StringTokenizer(sid,":");
                        scripType = tokens.nextToken();
                        if(scripType.equalsIgnoreCase("F")){
                            expiryMonth = tokens.nextToken();
                            result = getResultSet("MCX", scrip, scripType, expiryMonth, "XX", "0", null, con);
                        }else{
                            expiryMonth = tokens.nextToken();
                            optionType = tokens.nextToken();
                            strikePrice = tokens.nextToken();
                            result = getResultSet("MCX", scrip, scripType, expiryMonth, optionType, strikePrice, null, con);
                        }
                    }
                    if(qp != null && result!=null && result.next()){
                        qp.setFieldValue(fieldReferences.get("PQFactor"),result.getString("PQFactor"));
                        qp.setFieldValue(fieldReferences.get("TradingUnit"),result.getString("TradingUnit"));
                        qp.setFieldValue(fieldReferences.get("Instrument"),result.getString("InstrumentName"));
                        qp.setFieldValue(fieldReferences.get("ScripName"),result.getString("Name"));
                        qp.setFieldValue(fieldReferences.get("GroupName"),result.getString("Information"));
                        // PriceUnit is composed as RS/ followed by the quote factor and the quote
                        // unit.
                        qp.setFieldValue(fieldReferences.get("PriceUnit"),"RS/"+result.getString("PriceQuoteFactor")+result.getString("PriceQuoteUnit"));
                        qp.setFieldValue(fieldReferences.get("BoardLotQty"),result.getString("MinimumLotQty"));
                        qp.setFieldValue(fieldReferences.get("ScripName"),result.getString("Name"));
                    }break;
                case 8:/** NCDEX Update */
                    if(scrip.indexOf('~') == -1){
                        result = getResultSet("NCDEX", scrip, null, null, null, null, series, con);
                    }else{
                        sid = scrip.substring(scrip.indexOf('~')+1, scrip.length());
                        scrip = scrip.substring(0, scrip.indexOf('~'));
                        tokens = new StringTokenizer(sid,":");
                        scripType = tokens.nextToken();
                        if(scripType.equalsIgnoreCase("F")){
                            expiryMonth = tokens.nextToken();
                            result = getResultSet("NCDEX", scrip, scripType, expiryMonth, "XX", "0", null, con);
                        }else{
                            expiryMonth = tokens.nextToken();
                            optionType = tokens.nextToken();
                            strikePrice = tokens.nextToken();
                            result = getResultSet("NCDEX", scrip, scripType, expiryMonth, optionType, strikePrice, null, con);
                        }
                    }
                    if(qp != null && result!=null && result.next()){
                        qp.setFieldValue(fieldReferences.get("CALevel"),result.getString("CALevel"));
                        qp.setFieldValue(fieldReferences.get("PriceUnit"),result.getString("PriceUnit"));
                        qp.setFieldValue(fieldReferences.get("QtyUnit"),result.getString("QtyUnit"));
                        qp.setFieldValue(fieldReferences.get("Instrument"),result.getString("InstrumentName"));
                        qp.setFieldValue(fieldReferences.get("ScripName"),result.getString("Name"));
                        qp.setFieldValue(fieldReferences.get("GroupName"),result.getString("Information"));
                        qp.setFieldValue(fieldReferences.get("BoardLotQty"),result.getString("MinimumLotQty"));
                        qp.setFieldValue(fieldReferences.get("ScripName"),result.getString("Name"));
                    }break;
                default: belmebexLogger.debug("Unable to update history Quotepacket " + exgCode);
                    
            }
            // Normal path closes the result set and returns the connection.
            if(result != null) result.close();
            tpConnection.returnConnection(con);
        }catch(Exception ex){
            try{ if(result != null) result.close(); }catch(Exception e){}
            if(tpConnection != null && con != null){
            tpConnection.returnConnection(con);
            }
        }
        return;
    }
   
    public void writeToDisk() {
        // Saves both tables to the configured files and logs the time taken in milliseconds; a
        // failed save is only a warning.
        long tm = System.currentTimeMillis();
        if (!feedProcessor.writeToDisk(quoteFileName, mdepthFileName)) {
            belmebexLogger.warn("History Logger could not save " + 
                quoteFileName + " or " + mdepthFileName + " ");
        } else {
            belmebexLogger.info("History Logger saved Quotes/MDepth in " + 
                (System.currentTimeMillis() - tm) + "ms successfully.");
        }
    }
    
    public Hashtable getTickStoreMap() {
        // Live map, null until OnConnect enables tick logging.
        return tickStoreMap;
    }
}
