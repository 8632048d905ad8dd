/*
 * Holds the server-wide connection pool, history logger, ini reader and globals table in one
 * eagerly created instance. Startup code fills it through the setters, and service threads read it
 * through the getters. initializeRoundRobin needs the ini reader to be set first. It builds
 * "address^port" lists of server instances for feed use and, when trading is enabled, for trading.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Singleton holding the resources shared by all service threads.
 */
public class SharedInfo {

	private ConnectionPool tpConnPool = null;
	private HistoryLogger historyQuotes = null; 	
	private IniReader iniReader = null;
	private Hashtable globals = null;
	private List informationListFeed = null;  
	private List informationListTrading = null;  
	
	private int counterFeed = 0;
	private int counterTrading = 0;

	/**
	 * Created when the class loads; getInstance returns this same object every time.
	 */
	private static final SharedInfo sharedInfo = new SharedInfo();
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(SharedInfo.class);

	/* Singleton */
	private SharedInfo() 
	{
		
	}

	public static SharedInfo getInstance()
	{
			return sharedInfo;
	}

	public void setConnectionPool(ConnectionPool tpConnPool)
	{
		this.tpConnPool = tpConnPool;
	}

	public void setHistoryLogger(HistoryLogger historyLogger)
	{
		this.historyQuotes = historyLogger;
	}

	public void setIniReader(IniReader iniReader)
	{
		this.iniReader = iniReader;
	}

	public void setGlobals(Hashtable globals)
	{
		this.globals = globals;
	}

	public ConnectionPool getConnectionPool()
	{
		return tpConnPool;
	}

	public HistoryLogger getHistoryLogger()
	{
		return historyQuotes;
	}

	public IniReader getIniReader()
	{
		return iniReader;
	}

	public Hashtable getGlobals()
	{
		return globals;
	}
	
	public void initializeRoundRobin(){
		// Without an ini reader nothing is built and both lists keep their current values.
		if(iniReader == null){
			belmebexLogger.info("Ini Reader Not initialized, fails to initilaze the round robin service");
			return;
		}else{
			// Builds only while either list is still null. With trading disabled, the trading list
			// stays null.
			if(informationListFeed == null || informationListTrading == null){
				boolean tradingEnabled = false;
				if(iniReader.getParameter("TRADINGENABLED") != null){
					// TRADINGENABLED must equal "True" in any letter case; an absent key means
					// disabled.
					tradingEnabled = iniReader.getParameter("TRADINGENABLED").equalsIgnoreCase("True");
				}
				try{
					// Used only in the single-instance branch; the loop below overwrites it with
					// INSTANCEIP values.
					String serverAddress = InetAddress.getLocalHost().getHostAddress();
					String noOfServer = iniReader.getParameter("NOOFINSTANCE");
					if(informationListFeed == null)
						informationListFeed = new ArrayList();
					if(tradingEnabled && informationListTrading==null)
						informationListTrading = new ArrayList();
					// NOOFINSTANCE 2 reads INSTANCEIP-1/INSTANCEPORT-1 and
					// INSTANCEIP-2/INSTANCEPORT-2, giving entries like "ip1^port1" and
					// "ip2^port2".
					if(noOfServer!=null){
						int noOfInstance = Integer.parseInt(noOfServer);
						for(int i=0;i<noOfInstance;i++){
							serverAddress = iniReader.getParameter("INSTANCEIP-"+(i+1));
							String serverPort = iniReader.getParameter("INSTANCEPORT-"+(i+1));			
							informationListFeed.add(serverAddress+"^"+serverPort);
							if(tradingEnabled)
								informationListTrading.add(serverAddress+"^"+serverPort);
						}
						belmebexLogger.info("Server supports Round Robin Service. No of Instance running :"+noOfServer);
					}else{
						// Single instance: this host's address with LISTENPORT.
						String serverPort = iniReader.getParameter("LISTENPORT");			
						informationListFeed.add(serverAddress+"^"+serverPort);
						if(tradingEnabled)
							informationListTrading.add(serverAddress+"^"+serverPort);
						belmebexLogger.info("Server does not support Round Robin Service. No of Instance running : "+1);
					}
				}catch(Exception e){
					belmebexLogger.warn("Wrong values provided for Server Instances Variables");
					belmebexLogger.warn("Now Round Robin Service Will not work due to : "+e.getLocalizedMessage());
				}
			}
		}
	}
}
