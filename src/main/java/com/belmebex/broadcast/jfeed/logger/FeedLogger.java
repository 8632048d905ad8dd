/*
 * Runs a standalone feed logger that reads a properties file, loads master data, configures a
 * FeedReceiver with exchange-specific quote and market-depth layouts, and writes incoming data
 * out. Master data comes either through an SPC loader or from nonspc.properties, and both paths
 * store it in the shared iniReader. The receiver calls back into this object through
 * ControlEventInterface. Quote and depth callbacks are written to a database by UpdateDatabase or
 * to files by UpdateFile, chosen by OUTPUTTYPE; the UDP output type sets a forward address on the
 * receiver instead. main fixes the required call order: constructor, setProperties, initLogType,
 * initializeConnection, then connect.
 */
package com.belmebex.broadcast.jfeed.logger;

import com.belmebex.broadcast.datafeed.BroadCastPacket;
import com.belmebex.broadcast.datafeed.ControlEventInterface;
import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.broadcast.datafeed.NewsPacket;
import com.belmebex.mp2kmobile.ExchangeFeedsInterface;
import com.belmebex.mp2kmobile.TradingFeeds;
import com.belmebex.mp2kmobile.VendorFeeds;
import com.belmebex.tradeanywhere.httptradingserver.SPCLoader;
import com.belmebex.tradeanywhere.httptradingserver.ShutdownThread;
import com.belmebex.util.ProxyDialog;
import com.belmebex.util.dataurl.ProxySettings;

import java.awt.Frame;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class FeedLogger implements ControlEventInterface {

    /**
     * The receiver that owns the connection and the quote and depth caches. The constructor always
     * sets it, yet addKey, the field getters, initializeConnection and connect still return early
     * when it is null.
     */
    public FeedReceiver feedProcessor = null;
    public com.belmebex.tradeanywhere.httptradingserver.IniReader iniReader = null;
    /**
     * Maps a source number (Integer) to its source name. It is filled in setProperties from the
     * alternating name,number pairs in quoteSources.
     */
    public HashMap sourceMap = null;
    
    /**
     * Keys are the upper-cased, trimmed names from indexScrips, each mapped to -1. OnQuoteArrived
     * checks only whether a key is present, to treat a scrip as an index.
     */
    private HashMap indexMap = null;
    

    private UpdateDatabase updDB = null;    
    private UpdateFile updFile = null;    
    /**
     * Static and overwritten in the constructor from IniReader.getIniFeedType(). setProperties
     * compares it case-insensitively with "TRADING" to pick TradingFeeds or VendorFeeds.
     */
    public static String iniFeedType = "TRADING";
    /**
     * Running totals per packet type; only updateStats changes them.
     */
    private long cPacketCount = 0;
    private long iPacketCount = 0;
    private long mPacketCount = 0;
    private ExchangeFeedsInterface exchangeFields = null;

    /**
     * Packet-type codes passed to updateStats to choose which counter to increment.
     */
    private static final int MDEPTH = 1;
    private static final int CURRQUOTES = 2;
    private static final int INTRAQUOTES = 3;

    /**
     * Values of the OUTPUTTYPE parameter. It is parsed with Integer.parseInt on every callback, so
     * a missing or non-numeric value throws each time.
     */
    private static final int DBOUT = 1;
    private static final int FILEOUT = 2;
    private static final int UDPOUT = 3;
    private ProxySettings proxySettings = null;

    /**
     * Used only to fill indexMap in setProperties.
     */
    private String[] indexScrips = { "S&P CNX NIFTY", "S&P CNX DEFTY", "S&P CNX 500", "CNX MIDCAP 200", "CNX NIFTY JUNIOR",
			"SENSEX", "BSE200", "BSE500", "BSE IT", "BSE PSU","BSE FMC","BSE CG", "BSETeck", "NSE INDEX" };
    /**
     * Default caret-separated exchanges, replaced in the constructor by a non-blank EXCHANGE
     * parameter.
     */
    private String exchangeList = "BSE^NSE";
    
    
   /**
    * Log4j Logger
    */
   private static Logger belmebexLogger = Logger.getLogger(FeedLogger.class);
   
   /**
    * Feed Logger Properties reader 
    */
   private IniReader feedLoggerReader = null;
   
   /**
    * SPC Loader
    */
   private SPCLoader spcLoader = null;
    
   /**
    * Exchange Array List
    */
   public List<String> exchgArrayList = null;
   
   /**
    * NonSPC Loader
    */
   private NonSPCLoader nonSPCLoader = null; 
   
   /**
    * main Constructor
    * @param fName
    */
    @SuppressWarnings("unchecked")
	public FeedLogger(String fName) {

        feedProcessor = new FeedReceiver();
        iniReader = new com.belmebex.tradeanywhere.httptradingserver.IniReader();
        sourceMap = new HashMap();
        indexMap = new HashMap();
        
        
        // Registering this object as the control interface routes every receiver callback (quotes,
        // depth, errors, proxy prompts) to the methods below.
        feedProcessor.setControlEventInterface(this);
        // The same file is read twice: the general IniReader serves all getParameter lookups, and
        // the local IniReader created below supplies the feed type and the SPC flag.
        iniReader.readIni(fName);
        String listOfExchanges = iniReader.getParameter("EXCHANGE");
        
        
                
        /*
         * Get the List of Exchanges from the INI file
         */
        
        if(listOfExchanges != null && ! listOfExchanges.trim().equalsIgnoreCase("")){
        	// For example, EXCHANGE=" NSE " gives "NSE", while a blank or missing value keeps
        	// "BSE^NSE".
        	exchangeList = listOfExchanges.trim();
        }
        
        feedLoggerReader = new IniReader(fName);
        feedLoggerReader.read(); // reading the Properties 
        // getIniFeedType is a static call, so it is read only after read() has parsed the file.
        iniFeedType = IniReader.getIniFeedType();
        
        exchgArrayList = new ArrayList<String>();
        
        /* 
         * SPC is enabled or not, is checked here
         */
        if(feedLoggerReader.isSPCEnabled()){
        	
        	// SPC mode builds its loader from the general reader, so it uses the same parameters
        	// as the rest of the logger.
        	spcLoader = new SPCLoader(iniReader);
        	loadSPCProperties();
        	
        }else{
        	
        	// loading the Non SPC
        	com.belmebex.tradeanywhere.httptradingserver.IniReader reader = new com.belmebex.tradeanywhere.httptradingserver.IniReader();
        	// Non-SPC mode always reads the fixed name nonspc.properties, whatever file name was
        	// passed to the constructor.
        	reader.readIni("nonspc.properties");
        	nonSPCLoader = new NonSPCLoader(reader);
        	loadNonSPCProperties();
        	
        }
               
     	        
    }

        
    /*
     *This function is loading the SPC properties
     */
    private void loadSPCProperties(){
    	
    	// Connects the loader to its database and looks up this application by the server IP. Only
    	// a positive ID goes on to load DB info, and a failed load is only logged.
    	int applicationID = 0;
    	
    	spcLoader.loadDBConnection();    	
    	applicationID = spcLoader.loadApplicationInfo(spcLoader.getServerIP());
    	
    	if(applicationID > 0){	    	
    		
    		 belmebexLogger.info("####### Application information loaded successfully ######");
    		
    	     if(spcLoader.loadDBInfo(applicationID)){	    	    	 
    	    	 
    	    	 belmebexLogger.info("######## Database information loaded successfully ########");
    	    	    	    	 
    	     }else{
    	    	 
    	    	 belmebexLogger.info("######### Error while getting the DB info or DB info not found #######");
    	    	    	     
    	     }	    	    	 
    	     	 
    	}else{    		
    		
    		 belmebexLogger.warn("#### No SPC information found for this application. Please make the entry in SPC ###");	    		 

    	}
    	
    	 // The status update, the master-data copy and the shutdown hook all run even when no
    	 // application ID was found.
    	 spcLoader.updateApplicationStatus(true);
    	 iniReader.putMasterData(spcLoader.masterMap);
    	 // ShutdownThread gets the same iniReader and runs when the JVM exits. Each call to this
    	 // method registers one more hook.
    	 Runtime.getRuntime().addShutdownHook(new ShutdownThread(iniReader));
    	
    }


  /**
   * loadNonSPCProperties --> loading Non Spc properties
   *
   */
  private void loadNonSPCProperties(){
  	
	  // The ID stays 0 here and is passed straight to loadDBInfo; no application lookup is done in
	  // non-SPC mode.
	  int applicationID = 0;
    
      belmebexLogger.info("####### Application information loaded successfully ######");
      if(nonSPCLoader.loadDBInfo(applicationID)){	    	    	 
	    	 
	    	     belmebexLogger.info("######## Database information loaded successfully ########");
	    	    	    	 
	     }else{
	    	 
	    	     belmebexLogger.info("######### Error while getting the DB info or DB info not found #######");
	    	    	     
	     }    	 
       
    	
    	 // putting the masterData to INI Reader
    	 iniReader.putMasterData(nonSPCLoader.masterMap);    	 
    	 
    	
  }
    


    /*
     * Loading the Mappings
     */
    public boolean loadMappings() {
    	
        // Returns false when LOADMAPPINGS is "false" (any case), when MAPPINGSFILENAME is missing
        // or empty, or on any exception while reading. It returns true once the whole file has
        // been read.
        File file = null;
        RandomAccessFile ras = null;
        
        // if the LOADMAPPINGS parameter is set to false then return false
        if(iniReader.getParameter("LOADMAPPINGS") != null && iniReader.getParameter("LOADMAPPINGS").equalsIgnoreCase("false"))  
        	return false;
	
		String fName = iniReader.getParameter("MAPPINGSFILENAME");
        
        if( fName == null || fName.equals("")) return false;
        
    	String sourceName = null, scripCode = null, UMC = null;
    	        
        try{
        	
        	file = new File(fName);
        	// A configured but missing mappings file ends the whole process with a failure status
        	// instead of returning false.
        	if (! file.exists() ) System.exit(1);
        	
        	ras = new RandomAccessFile(file, "r");
        	
        	String tmp ;
        	
        	
        	// A line such as "SRC!1234,ABC,x" splits on commas into three tokens. Its head
        	// "SRC!1234" gives source SRC and scrip code 1234, and ABC is the UMC. Lines with
        	// fewer than three comma fields are skipped.
        	while((tmp = ras.readLine()) != null ){
        		StringTokenizer st = new StringTokenizer(tmp,",");
        		if(st.countTokens() > 2){
        			String head = st.nextToken();       			
        			StringTokenizer st1 = new StringTokenizer(head,"!");
        			// When the head has no '!', sourceName and scripCode keep their values from
        			// the previous line, or stay null on the first line.
        			if(st1.countTokens() > 1){
						sourceName = st1.nextToken().trim();
						scripCode = st1.nextToken().trim();
        			}
					UMC = st.nextToken().trim();
					// The same UMC is passed for all three key arguments, with false as the last
					// flag.
					feedProcessor.addUMCKey(sourceName,scripCode,UMC, UMC, UMC,false);					
        		}        		        		
      		}
        	return true;
        }catch (Exception e){
        	belmebexLogger.error("Error while loading the map  : "+e.getLocalizedMessage());
        	return false;
        }
             
    }

    
    /*
     * Initializes the output target (database or file) for the logged feed
     */
    public void initLogType() throws Exception {

        // Creates exactly one writer, chosen by OUTPUTTYPE. For the UDP type neither writer is
        // created, and the quote and depth callbacks then match no branch.
        int fileOutNumber = 0;
        boolean isCustomTables = false;
         
        // FILEOUTPUT is parsed for every output type, so it must be a number even for database
        // output; otherwise Integer.parseInt throws and startup fails in main.
        fileOutNumber = Integer.parseInt(iniReader.getParameter("FILEOUTPUT"));
        
        if( iniReader.getParameter("ISCUSTOMTABLES")!= null)
        	isCustomTables = Boolean.valueOf((iniReader.getParameter("ISCUSTOMTABLES"))).booleanValue();

        // FILEOUTPUT=3, for example, reads OUTPUTFIELDS-1 to OUTPUTFIELDS-3 into slots 0 to 2
        // below.
        String[] outputFieldNames = new String[fileOutNumber];
        
        if( Integer.parseInt(iniReader.getParameter("OUTPUTTYPE")) == DBOUT) {
        	
        	belmebexLogger.info("Connecting to Ticker Plant Database ...");
            
        	updDB = new UpdateDatabase(feedProcessor, iniReader.getParameter("DBDriver"),
                        iniReader.getParameter("TickerPlantDBConnection"), iniReader.getParameter("TickerPlantDBUser"),
                        iniReader.getParameter("TickerPlantDBPassword"), iniReader);
            
            // The writer receives the exchange list built in setProperties, which is why main
            // calls setProperties first.
            updDB.setExchangeList(exchgArrayList);
            
        	belmebexLogger.info("Connected to Ticker Plant Database successfully");
                	
        	
        } else if( Integer.parseInt(iniReader.getParameter("OUTPUTTYPE")) == FILEOUT) {

            for( int i = 1; i <= fileOutNumber ; i++) {
                outputFieldNames[i-1] = iniReader.getParameter("OUTPUTFIELDS-"+i);
            }
            
                    // Boolean.valueOf makes any FIXEDWIDTH value other than "true" (any case)
                    // false. INTERVAL must parse as a long, or the exception goes to main.
                    updFile = new UpdateFile(feedProcessor, this, outputFieldNames,
                            Boolean.valueOf(iniReader.getParameter("FIXEDWIDTH")).booleanValue(),
                            iniReader.getParameter("DELIMITER"),
                            Long.valueOf(iniReader.getParameter("INTERVAL")).longValue());
        }

    }



    /*
     * updateStats() ------> update the statistics
     */
    private void updateStats(int packetType) {
        // Any other code hits the empty default and changes no counter.
        switch(packetType) {
        	case MDEPTH: mPacketCount++;break;
        	case CURRQUOTES: cPacketCount++;break;
        	case INTRAQUOTES : iPacketCount++;break;
        	default :;break;

        }
        // Prints only when the combined count of all three packet types lands on a multiple of
        // 100; other packet types leave the counts unchanged and can reprint the same line.
        if( (iPacketCount + cPacketCount + mPacketCount) % 100 == 0) {
            // With 70 current, 25 intraday and 5 depth packets the sum is 100, and this line
            // prints.
            System.out.println("CurrentPrice: " + cPacketCount + ",Intraday: " + iPacketCount + ",MarketDepth: " + mPacketCount);
        }


    }

    /*
     * Implementation of the ControlEventInterface - 1
     */
    public void OnQuoteArrived(int sourceNumber, String sourceName, String UMC, String scripCode,
                               String shortName, String longName, boolean Futures, String sID)
    {

        // Cache key used for both the field lookups and the writers: the UMC, with "~sID" added
        // for futures.
        String logScripCode = null;

        try {
            // Unless ISFANDO parses as "true", futures quotes are dropped before anything is
            // written.
            if(!(Boolean.valueOf(iniReader.getParameter("ISFANDO")).booleanValue()))
                if( Futures) return;

            // For example, futures UMC "X" with sID "5" gives "X~5"; a non-futures quote, or a
            // null sID, gives just "X".
            if( sID != null)
                logScripCode = Futures ? UMC + "~" + sID : UMC ;
            else
                logScripCode = UMC;

            if( Integer.parseInt(iniReader.getParameter("OUTPUTTYPE"))  == DBOUT ) {

                // INTRADAYPRICES and CURRENTPRICES must be set, since equalsIgnoreCase on a null
                // parameter throws. The outer catch would then log the failure and skip this
                // quote.
                if( iniReader.getParameter("INTRADAYPRICES").equalsIgnoreCase("ENABLED")) {

                    String currQty = getQuoteFieldValue(logScripCode,sourceName + ".TTQ");
                    String preQty = getQuoteFieldValue(logScripCode,sourceName + ".PREV_TTQ");
                    String current = getQuoteFieldValue(logScripCode, sourceName + ".LTP");

                    int tmp ;
                    // -1 marks an index scrip and 1 any other. The value goes to
                    // updateIntradayPrice as a string.
                    if(indexMap.containsKey (logScripCode.toUpperCase().trim())){
                        tmp = -1;
                    } else {
                        tmp = 1;    
                    }
                    if(current != null )   {
                        float currValue = Float.valueOf(current).floatValue(); 
                        // && binds tighter than ||, so an index scrip is written whenever LTP is
                        // present, even at zero. Another scrip needs TTQ to differ from PREV_TTQ
                        // and a positive LTP: TTQ "500", PREV_TTQ "400", LTP "12.5" is written,
                        // but equal quantities are skipped.
                        if(tmp < 0 || (currQty != null && ! currQty.equals(preQty)) && currValue > 0)   {
                            updDB.updateIntradayPrice(sourceName, logScripCode, Integer.toString(tmp), sID);
                            updateStats(INTRAQUOTES);
                        }
                    } 
                }
                
                if( iniReader.getParameter("CURRENTPRICES").equalsIgnoreCase("ENABLED")) {
                    // Current prices are written on every quote while enabled, with no change
                    // check.
                    updDB.UpdateCurrentPrice(sourceName, logScripCode , sID, UMC);
                    updateStats(CURRQUOTES);


                }
            } else if(Integer.parseInt(iniReader.getParameter("OUTPUTTYPE")) == FILEOUT) {

                if( iniReader.getParameter("INTRADAYPRICES").equalsIgnoreCase("ENABLED")) {

                    // In file mode the intraday write has no quantity or price check, and
                    // UpdateCurrentPrice below takes no arguments.
                    updFile.UpdateIntraday(sourceName, logScripCode,Futures, sID);
                    updateStats(INTRAQUOTES);
                }
                if( iniReader.getParameter("CURRENTPRICES").equalsIgnoreCase("ENABLED")) {
                    updFile.UpdateCurrentPrice();
                    updateStats(CURRQUOTES);


                }
            }
    } catch (Exception e) { belmebexLogger.error("Error while updating the quote: "+e.getLocalizedMessage()); }
    }


    /*
     * Implementation of the ControlEventInterface - 2
     */
    public void OnMDepthArrived(int sourceNumber, String sourceName, String UMC, String scripCode,
                                String shortName, String longName, boolean Futures, String sID, int numberOfRecords) {

        // Depth is written only for database output with MARKETDEPTH enabled; file output never
        // records depth.
        String logScripCode = null;

            // The same ISFANDO flag as for quotes drops futures depth.
            if(!(Boolean.valueOf(iniReader.getParameter("ISFANDO")).booleanValue()))
                if( Futures) return;

        if( Integer.parseInt(iniReader.getParameter("OUTPUTTYPE")) == DBOUT &&  (iniReader.getParameter("MARKETDEPTH").equalsIgnoreCase("ENABLED"))) {

                // Unlike quotes, this key is built from scripCode rather than UMC: futures
                // scripCode "1234" with sID "7" gives "1234~7".
                logScripCode = Futures ? scripCode + "~" + sID : scripCode ;

                try {
                    updDB.UpdateMarketDepth(sourceName, logScripCode ,sID, numberOfRecords);
                    updateStats(MDEPTH);

                } catch (Exception e) {
                    belmebexLogger.error("Error while updating the MDepth: "+e.getLocalizedMessage());
                }
        }
    }

    /**
     * Sync, broadcast, news, order, trade, HTTP and bad-packet callbacks are left empty because
     * the logger records only quotes and depth.
     */
    public void OnSync(boolean onOff) {
    }

    public String getUsedKeys() {
        // Returns null; this class reports no used keys.
        return null;
    }


    public void OnBroadCastArrived(BroadCastPacket b) {
    }

    public void OnNewsArrived(NewsPacket n) {
    }

    public void OnOrderArrived(BroadCastPacket oP) {
    }

    public void OnTradeConfirmArrived(BroadCastPacket tConfirm) {
    }

    public void OnUpdationInfoArrived(BroadCastPacket uInfo) {
    }

    public void OnHttpDataRequest(String URL) {
    }

    public void OnHttpDataRequestComplete(String URL) {
    }

    public void OnHttpDataRequestFailed(String URL) {
    }

    public void OnBadPacketArrived() {
    }

    /**
     * Any error triggers a full disconnect, reinitialise (over Feeds/Connect, with DELAY and the
     * UDP output, as at the start) and reconnect; there is no limit or delay, so repeated errors
     * loop straight into reconnects.
     */
    public void OnError(String err) {
        belmebexLogger.info(" "+err);
        feedProcessor.disconnect();
        feedProcessor.setHTTPConnectOn();
        initializeConnection();
        feedProcessor.connect();
    }

    public void OnConnect(String response) {

        // Runs on every successful connect, including reconnects started from OnError, so all keys
        // are added again each time.
        feedProcessor.addAllKeys();
    }

    public void statusMessage(String msg) {
    }

    /**
     * Clearing the cached user ID makes the next getProxyData call show the dialog again instead
     * of reusing the stored credentials.
     */
    public void errorMessage(String msg) {

        if(proxySettings != null)
            proxySettings.setUserId(null);
      
    }

    /**
     * The first call, or any call after errorMessage, shows a dialog. OK caches the entries and
     * copies them into settings, returning true. Any other action returns false and leaves the
     * cache empty, so the next call prompts again. Later calls copy the cached values without a
     * dialog.
     */
    public boolean getProxyData(ProxySettings settings) {

        if (proxySettings==null)
            proxySettings = new ProxySettings();

        if (proxySettings.getUserID()==null) {
            // The dialog gets a new, unattached Frame as its owner; its action is read immediately
            // after construction.
            ProxyDialog proxyDialog = new ProxyDialog(new Frame(),"Proxy Parameters");
            if (proxyDialog.getAction().equalsIgnoreCase("OK")) {
                proxySettings.setUserId(proxyDialog.getUserID());
                proxySettings.setPassword(proxyDialog.getPassword());
                proxySettings.setDomain(proxyDialog.getDomain());

                settings.setUserId( proxyDialog.getUserID());
                settings.setPassword(proxyDialog.getPassword());
                settings.setDomain(proxyDialog.getDomain());
                return true;
            }
            return false;
        } else {
            settings.setUserId(proxySettings.getUserID());
            settings.setPassword(proxySettings.getPassword());
            settings.setDomain(proxySettings.getDomain());

            return true;
        }

    }

    /**
     * Forwards the key to the receiver; does nothing when there is no receiver.
     */
    public void addKey(String key) {

        if(feedProcessor == null) return;
        feedProcessor.addKey(key);

    }


    /**
     * Returns "" only when there is no receiver; otherwise it returns the receiver's value, which
     * OnQuoteArrived treats as absent when null.
     */
    public String getQuoteFieldValue(String UMC, String fldName) {

        if(feedProcessor == null) return "";
        return feedProcessor.getQuoteFieldValue(UMC,fldName);

    }

    /**
     * Same pattern as getQuoteFieldValue, with a record index for the depth level.
     */
    public String getMdepthFieldValue(String UMC, String fldName, int recordNumber) {

        if(feedProcessor == null) return "";
        return feedProcessor.getMdepthFieldValue(UMC,fldName,recordNumber);
    }




    /**
     * Called at startup and again from OnError. A DELAY parameter selects the delayed
     * initialisation, which receives its raw string value.
     */
    public void initializeConnection()
    {
        if(feedProcessor == null) return;
        if( iniReader.getParameter("DELAY") != null)
            feedProcessor.initDelayedConnection(iniReader.getParameter("DELAY"));
        else
            feedProcessor.initializeConnection();

        // The received packets are sent on to OUTPUTADDRESS:OUTPUTPORT.
        if( Integer.parseInt(iniReader.getParameter("OUTPUTTYPE")) == UDPOUT)
            feedProcessor.setBroadcastOutput(iniReader.getParameter("OUTPUTADDRESS"),iniReader.getParameter("OUTPUTPORT"));
    }



    /**
     * Only opens the connection; the address, port and protocol must already have been set by
     * setProperties.
     */
    public void connect()
    {
        if(feedProcessor == null) return;
        feedProcessor.connect();
    }
    
    
    /*
     * Configures the feed receiver from the INI parameters
     */
    @SuppressWarnings("unchecked")
	public boolean setProperties() {

        // Any exception while reading parameters or building the layouts is logged and returns
        // false. Fields set before the failure stay on the receiver.
        try {
              // The feed layout is chosen by the static iniFeedType, FEEDTYPE of the settings
              // ("TRADING" when unset).
              if( iniFeedType.equalsIgnoreCase("TRADING")) {
                  exchangeFields = new TradingFeeds();                 
                  exchangeFields.initialize(exchangeList);                  
              } else {
                  exchangeFields = new VendorFeeds();                 
                  exchangeFields.initialize(exchangeList);        
              }
              
              
              //adding the exchanges to the List
              StringTokenizer stToken = new StringTokenizer(exchangeList,"^"); 
              // StringTokenizer skips empty tokens, so "BSE^ nse ^^" yields ["BSE", "NSE"] after
              // trimming and upper-casing.
              while(stToken.hasMoreTokens()){
            	  String exchg = stToken.nextToken();
            	  if( exchg != null && ! exchg.trim().equalsIgnoreCase("")){            	 	  
            	    exchgArrayList.add(exchg.trim().toUpperCase());
            	  }
              }

              feedProcessor.serverIpAddress = iniReader.getParameter("SERVERADDRESS");
              // SERVERPORT, SERVERUDPPORT and SERVICE must be numeric; a missing value throws and
              // ends setProperties with false.
              feedProcessor.serverPortNumber = Integer.parseInt(iniReader.getParameter("SERVERPORT"));
              feedProcessor.udpPortNumber = Integer.parseInt(iniReader.getParameter("SERVERUDPPORT"));
              feedProcessor.group =iniReader.getParameter("GROUP");
              feedProcessor.setOldFeeds(Boolean.valueOf(iniReader.getParameter("OLDFEEDS")).booleanValue());
              feedProcessor.user = iniReader.getParameter("USERNAME");
              feedProcessor.protocol = iniReader.getParameter("PROTOCOL");

              // Matching ignores case. "PlainUDPWithHeaders" turns plain UDP on with headers,
              // while "plainudp" turns it on without them.
              if(feedProcessor.protocol.toLowerCase().startsWith("plainudp")) {
                  feedProcessor.setPlainUDPOn(iniReader.getParameter("PROTOCOL").toLowerCase().endsWith("withheaders"));
              }

              feedProcessor.setMulticastGroup(iniReader.getParameter("USERMULTICASTGROUP"));
              feedProcessor.password = iniReader.getParameter("PASSWORD");
              feedProcessor.setIsItLogFeed(true);
              feedProcessor.setHTTPConnectOn();
              feedProcessor.service = Long.parseLong(iniReader.getParameter("SERVICE"));

              feedProcessor.addQuoteSources(exchangeFields.quoteSources);

              feedProcessor.addQuoteFields(exchangeFields.quoteFields.trim(),
                      exchangeFields.getBinaryQuoteStructure());

              // Each entry has the form source^number^structure, for example "SRC^12^S". Entries
              // with at most one caret-separated token are skipped.
              for( int i = 0 ; i < exchangeFields.quotePacketTypes.length; i++ ) {
                  StringTokenizer st = new StringTokenizer(
                          exchangeFields.quotePacketTypes[i],"^");
                  if( st.countTokens() > 1) {
                      String sourceName = st.nextToken();
                      int packetNo = (new Integer(st.nextToken())).intValue();
                      String pStructure = st.nextToken();
                      feedProcessor.addQuotePacketTypes(sourceName,packetNo,pStructure);
                  }
              }


              feedProcessor.addMdepthSources(exchangeFields.MDepthSources);

              feedProcessor.addMdepthFields(exchangeFields.MDepthFields);

              // Depth packet types use the same source^number^structure format as the quote packet
              // types above.
              for( int i = 0 ; i < exchangeFields.MDepthPacketTypes.length; i++ ) {
                  StringTokenizer st = new StringTokenizer(
                          exchangeFields.MDepthPacketTypes[i],"^");
                  if( st.countTokens() > 1) {
                      String sourceName = st.nextToken();
                      int packetNo = (new Integer(st.nextToken())).intValue();
                      String pStructure = st.nextToken();
                      feedProcessor.addMdepthPacketTypes(sourceName,packetNo,pStructure);
                  }
              }
              

              // quoteSources alternates name and number, so "NSE,1,BSE,2" gives {1:NSE, 2:BSE}. An
              // odd token count makes nextToken throw, which the catch turns into a false result.
              StringTokenizer st = new StringTokenizer(exchangeFields.quoteSources,",");
              while (st.hasMoreTokens()) {
                  String sourceName = st.nextToken();
                  Integer sourceNo = new Integer(st.nextToken());
                  sourceMap.put(sourceNo, sourceName);
              }
              for (int i=0; i < indexScrips.length; i++) {
                  indexMap.put(indexScrips[i].toUpperCase().trim(), new Integer(-1));
              }
              
              // The result is not checked, so setProperties still returns true when mappings are
              // skipped. A configured but missing file ends the process inside loadMappings.
              loadMappings();              

        } catch(Exception e) {
            belmebexLogger.error("Error Loading Properties " +e.getLocalizedMessage());
            return false;
        }

        return true;
    }


    /*
     * main function - entry point
     */

    public static void main(String args[]) {

        // Takes the properties file from the first argument, or uses FeedLogger.properties in the
        // working directory.
        try {
             FeedLogger fLogger = null;

             belmebexLogger.info("----------------FEEDCO----------------");
             belmebexLogger.info("--------------------------Feed Logger--------------------------------");

             if( args.length >=1 ) {
                 fLogger = new FeedLogger(args[0]);
             } else {
                 fLogger = new FeedLogger("FeedLogger.properties");
             }
             
            
             
             // The receiver and exchange list must be set before the writer is created and before
             // the connection is made. The boolean result is not checked here.
             fLogger.setProperties();
             fLogger.initLogType();
             fLogger.initializeConnection();
             fLogger.connect();
             } catch(Exception e) {
                belmebexLogger.info("Error while starting the FeedLogger: "+e.getLocalizedMessage());
                // Any exception thrown during construction, initLogType or connection setup is
                // logged at info level, and the process exits with status 1.
                System.exit(1);

             }

     }




}
