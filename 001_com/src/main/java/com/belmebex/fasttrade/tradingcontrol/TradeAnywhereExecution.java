package com.belmebex.fasttrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.msmq.Queue;
import com.belmebex.tradeanywhere.httptradingserver.SPCLoader;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.DBConnectionArguements;
import com.belmebex.tradeanywhere.tradingapi.DBFailoverHandler;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingapi.TradingInputStream;
import com.belmebex.tradeanywhere.tradingapi.TradingOutputStream;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;
import com.belmebex.util.licensing.DoLicensing;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Sets up the trading database pools, either one dedicated pool or one per server with load
 * balancing, plus an optional underlying-limits pool, and registers them with the failover
 * handler.
 */
public class TradeAnywhereExecution extends FinalExecution {
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	
	private ConnectionPool DBConnections				= null;
	private ConnectionPool UnderlyingDBConnections		= null;
	/**
	 * Report selectors are distinct bits, so they can be combined; for example TRADESREPORT |
	 * NETPOSITIONREPORT = 0x05.
	 */
	public static final int TRADESREPORT				= 0x01; 
	public static final int PENDINGORDERSREPORT		 	= 0x02;
	public static final int NETPOSITIONREPORT		 	= 0x04;
	
	private NumberFormat nFormat = NumberFormat.getNumberInstance();
	
	private int numberOfConnections 					= 2; 
	private int increment 								= 2;
	
//	For load balancing
	private HashMap<Integer, ConnectionPool> connectionPoolManager;	// Maps each database server to its connection pool
	private HashMap userServerMap;
	private HashMap activeClientCodeMap;
	private HashMap globalDealerMap;
	
	
	private boolean dedicated							= true;
	Connection defaultConnection 	  					= null;
	private String DBDriver;
	private Queue qSend									= null;
	private TradeAnywhereOrderToQueue tradeSendToQueue;
	
	public List<String> underlyingExchangeList 			= null;
	
	private String ID_LOGIN								= "1000";
	private String ID_ORDER								= "1010";
	private String ID_SpreadOrder						= "1040";
	private	String ID_REPORT							= "1020";
	private	String ID_TradeMSG							= "1030";
	private String ID_MISCSERVICES						= "1050";
	
	String isQueue = "true";
	String SMTPServer = "";
	String SMTPPort = "";
	String SMTPUser = "";
	String SMTPPassword = "";
	String POP3Server = "";
	String SenderName ="";
	String SenderEmailid ="";
	DBFailoverHandler dbFailoverInstance = null;
	
	@Override
	@SuppressWarnings("unchecked")
	public boolean initialize(Hashtable parameters) {
		String UnderlyingDBUser		= null;
		String UnderlyingPassword	= null;
		String UnderlyingConnection	= null;
		// These locals hide the fields of the same name; the parsed pool sizes only reach the
		// pools built in this method.
		int numberOfConnections 		= 2; 
		int increment 					= 2;
		int underlyingNoOfConnections 	= 5;
		int underlyingIncrement 		= 1;
		String DBUser, DBPassword, DBConnection;
		belmebexLogger.debug("TradeAnywhereExecution: Initializing...");
		String tmp;
		
		if (parameters == null) {
			belmebexLogger.warn("TradeAnywhereExecution: The parameters are null.");
            return false;
        } else {
        	setParameters(parameters);
        	if ((tmp = getParameters("TradingDBConnection"))== null) {
				setErrorMsg("TradeAnywhereExecution: TradingDBConnection not provided");
				belmebexLogger.warn("TradeAnywhereExecution: TradingDBConnection not provided");
				return false;
        	}
			DBConnection = tmp;
			if ((tmp = getParameters("DBDriver"))== null) {
				setErrorMsg("TradeAnywhereExecution: TradingDBDriver not provided");
				belmebexLogger.warn("TradeAnywhereExecution: TradingDBDriver not provided");
				return false;
        	}
			DBDriver = tmp;
        	if ((tmp = getParameters("TradingDBUser"))== null) {
				setErrorMsg("TradeAnywhereExecution: TradingDBUser not provided");
				belmebexLogger.warn("TradeAnywhereExecution: TradingDBUser not provided");
				return false;
        	}
			DBUser = tmp;
			if ((tmp = getParameters("TradingDBPassword"))== null) {
				setErrorMsg("TradeAnywhereExecution: TradingDBPassword not provided");
				belmebexLogger.warn("TradeAnywhereExecution: TradingDBPassword not provided");
				return false;
        	}
			DBPassword = tmp;
			if ((tmp = getParameters("TradingDBNumberOfConnections"))!= null) {
					// A non-numeric value throws NumberFormatException out of initialize, because
					// this parse is outside the try blocks.
					numberOfConnections = Integer.parseInt(tmp.trim());
			}
			if ((tmp = getParameters("TradingDBIncrement"))!= null) {
					increment  = Integer.parseInt(tmp.trim());
			}
				
			Connection underlyingConnection = null;
		
			try {
				// Boolean.valueOf yields false for a missing or non-"true" value, so the
				// underlying-limits pool is only built when isUnderlyingLimits is literally "true"
				// (any case).
				if(Boolean.valueOf(getParameters("isUnderlyingLimits"))){
					if ((tmp = getParameters("UnderlyingLimitsDBConnection"))== null) {
						setErrorMsg("TradeAnywhereExecution: UnderlyingLimitsDBConnection not provided");
						belmebexLogger.warn("TradeAnywhereExecution: UnderlyingLimitsDBConnection not provided");
						return false;
					}else{
						UnderlyingConnection = tmp;
					}
					if ((tmp = getParameters("UnderlyingLimitsNumberOfConnections"))!= null) {
						underlyingNoOfConnections = Integer.parseInt(tmp.trim());
					}
					if ((tmp = getParameters("UnderlyingLimitsIncrement"))!= null) {
						underlyingIncrement = Integer.parseInt(tmp.trim());
					}
					if ((tmp = getParameters("UnderlyingLimitsDBUser"))!= null) {
						UnderlyingDBUser = tmp.trim();
					}
					if ((tmp = getParameters("UnderlyingLimitsDBPassword"))!= null) {
						UnderlyingPassword = tmp.trim();
					}
					// Opening pool for entire underlying limits db... irrespective of the servers
					UnderlyingDBConnections = new ConnectionPool(UnderlyingConnection, UnderlyingDBUser, UnderlyingPassword, DBDriver, underlyingNoOfConnections, underlyingIncrement);
					
					belmebexLogger.debug("Default Underlying Connection through User Connects: " + UnderlyingConnection);
					if (UnderlyingDBConnections != null){
						UnderlyingDBConnections.openConnections();
						String sqlString = null;
						ResultSet rs = null;
						underlyingConnection = UnderlyingDBConnections.getConnection();
						
						// An empty table leaves underlyingExchangeList as an empty list rather
						// than null.
						sqlString = "Select Exchange From UnderlyingExchangeList With(NOLOCK)";
						Statement callSP = null;
						
						callSP = underlyingConnection.createStatement();
						rs      = callSP.executeQuery(sqlString);
						if(rs != null){
							underlyingExchangeList = new ArrayList<String>();
							while(rs.next()){
								underlyingExchangeList.add(rs.getString(1));
							}
						}
						callSP.close();
						rs.close();
					}else{
						setErrorMsg("TradeAnywhereExecution: Underlying Connection Pool failed to open");
						belmebexLogger.warn("TradeAnywhereExecution: Underlying Connection Pool failed to open");
						return false;
					}
				}
			}catch (Exception ex) {
				// Initialization goes on after a failure of the underlying pool
				setErrorMsg("Exception occured in Underlying Connection Pool; " + ex.getLocalizedMessage());
				belmebexLogger.warn("TradeAnywhereExecution: Exception occured in Undelying Connection Pool: " + ex.getLocalizedMessage());
			} finally {
	            // Runs on every exit from the block above, including the early "return false"
	            // paths, so the borrowed underlying connection always goes back to its pool.
	            if ((underlyingConnection != null) && (UnderlyingDBConnections != null)) {
	            	UnderlyingDBConnections.returnConnection(underlyingConnection);
	            }
	        }
		}
		
		Connection defaultConnection = null;
		
		try {
			
			// Default used when DBSTATUSCHECKTIME is absent; it is passed to the failover handler
			// as is.
			int dbStatusCheckTime = 10000;
			if ((tmp = getParameters("DBSTATUSCHECKTIME"))!= null) {
				dbStatusCheckTime = Integer.parseInt(tmp.trim());
			}
			DBConnectionArguements underlyingDBConnArg = null; 
			if(Boolean.valueOf(getParameters("isUnderlyingLimits"))){
				underlyingDBConnArg = new DBConnectionArguements();
				underlyingDBConnArg.setConnString(UnderlyingConnection);
				underlyingDBConnArg.setDbDriver(DBDriver);
				underlyingDBConnArg.setDbUser(UnderlyingDBUser);
				underlyingDBConnArg.setDbPassword(UnderlyingPassword);
				underlyingDBConnArg.setIntialConnection(underlyingNoOfConnections);
				underlyingDBConnArg.setIncrement(underlyingIncrement);
			}
			dbFailoverInstance = DBFailoverHandler.getInstance();
			dbFailoverInstance.setDbStatusCheckTime(dbStatusCheckTime);
			
			// Only a trimmed, case-insensitive "false" selects the shared, load-balanced layout; a
			// missing or any other value means one dedicated database.
			if(getParameters("ISDEDICATEDDB")!=null && getParameters("ISDEDICATEDDB").trim().equalsIgnoreCase("false")){
				dedicated = false;
				userServerMap = new HashMap();
				activeClientCodeMap = new HashMap();
				connectionPoolManager = loadConnectionPool();
			}else{
				// In dedicated mode the single pool is registered under the master id, so the
				// failover handler sees it as the only server.
				masterDBId = SPCLoader.oreMasterDBId;
				masterUnderDBId = SPCLoader.masterUnderDBId;
				DBConnections = new ConnectionPool(DBConnection, DBUser, DBPassword, DBDriver, numberOfConnections, increment);
				DBConnectionArguements dbConnArg = new DBConnectionArguements();
				dbConnArg.setConnString(DBConnection);
				dbConnArg.setDbDriver(DBDriver);
				dbConnArg.setDbUser(DBUser);
				dbConnArg.setDbPassword(DBPassword);
				dbConnArg.setIntialConnection(numberOfConnections);
				dbConnArg.setIncrement(increment);
				dbDetails = new HashMap();
				connectionPoolManager = new HashMap();
				dbDetails.put(masterDBId, dbConnArg);
				connectionPoolManager.put(masterDBId, DBConnections);
				belmebexLogger.debug("Default Connection through User Connects: " + DBConnection);
				if (DBConnections == null) {
					setErrorMsg("TradeAnywhereExecution: Connection Pool failed to open");
					belmebexLogger.warn("TradeAnywhereExecution: Connection Pool failed to open");
					return false;
				}
				DBConnections.openConnections();
			}
			
			// This step needs dbDetails and connectionPoolManager to exist already, so it must
			// stay after the dedicated/shared branch above that creates or loads them.
			if(Boolean.valueOf(getParameters("isUnderlyingLimits"))){
				dbDetails.put(SPCLoader.masterUnderDBId, underlyingDBConnArg);
				connectionPoolManager.put(SPCLoader.masterUnderDBId, UnderlyingDBConnections);
			}
			// The failover handler receives the complete map, including any underlying-limits
			// entry, only after both pools have been registered.
			dbFailoverInstance.setDBDetails(dbDetails);
			dbFailoverInstance.addConnectionMap(connectionPoolManager);
			
		} catch (Exception e) {
			setErrorMsg("Exception occured in Connection Pool: " + e.getLocalizedMessage());
			belmebexLogger.warn("TradeAnywhereExecution: Exception occured in Connection Pool: " + e.getLocalizedMessage());
			// defaultConnection is never assigned in this method, so nothing is returned here in
			// practice.
			if (defaultConnection != null) {
				DBConnections.returnConnection(defaultConnection);
			}
            return false;
        }
		globalDealerMap = new HashMap();
		doLicensing = new DoLicensing();
		// Each of these settings is null when its parameter is absent.
		isQueue = getParameters("ISQUEUE");

		SMTPServer = getParameters("SMTPServer");
		SMTPPort = getParameters("SMTPPort");
		SMTPUser = getParameters("SMTPUser");
		SMTPPassword = getParameters("SMTPPassword");
		POP3Server = getParameters("POP3Server");
		SenderName = getParameters("SenderName");
		SenderEmailid = getParameters("SenderEmailid");
		
		return true;
	}

	private int getServerNameFromDB(int authenticationType, String authenticationKey, Connection defaultConnection) {
		String serverName = null;
		String clientCode = null;
		int oreServerID = 0;
		ResultSet rs      = null;
		String sqlString = "{call GetServers(?,?,?)}";
		try {
			CallableStatement callSP = defaultConnection.prepareCall(sqlString);
			// Type 1 looks up by "LN" and type 2 by "CC"; any other type leaves the first
			// procedure parameter unset.
			if (authenticationType == 1) {
				callSP.setString(1, "LN");
			} else if (authenticationType == 2) {
				callSP.setString(1, "CC");
			}
			callSP.setString(2, authenticationKey);
			callSP.setBoolean(3, true);
			if (callSP.execute()) {
				rs = callSP.getResultSet();
				if ((rs != null) && (rs.next())) { 
					serverName = rs.getString("ServerName");
					clientCode = rs.getString("ClientCode");
					oreServerID = rs.getInt("ServerID");
				}else{
					belmebexLogger.error("No result found for the given ClientCode from getServerNameFromDB :"+authenticationKey);
				}
			}else{
				belmebexLogger.error("No Perfect match found for the given ClientCode from getServerNameFromDB :"+authenticationKey);
			}
			if (callSP != null) {
				callSP.close(); 
				callSP = null;
			}
			if (rs != null) {
				rs = null;
			}
		}catch (SQLException sqlEx) {
			// SQL failures are reported through checkSQLStatus and logged, and the method then
			// returns 0 instead of throwing.
			checkSQLStatus(sqlEx, clientCode, null);
			belmebexLogger.error(sqlEx.getLocalizedMessage(), sqlEx);
		}
		// Only a found server (non-zero id) with a client code is cached. The key is trimmed and
		// upper-cased, so lookups must normalise it the same way. A return of 0 means no server
		// was found.
		if(oreServerID !=0 && clientCode != null){
			userServerMap.put(clientCode.trim().toUpperCase(), oreServerID);
		}
		return oreServerID;
	}
	
	
/**
 * Returns dealerServerName unchanged unless dealermaster marks the dealer as global (isGlobal ==
 * 1). In that case it searches every pooled server for one that lists clients for the dealer. A
 * missing dealer row leaves isGlobal at 0.
 */
private String getServerNameForGlobalDealer(Connection userConnection,String dealerCode,String dealerServerName) throws Exception
{

	ConnectionPool currentPool = null;
	Connection currentConnection = null;
	PreparedStatement currentStatement = null;
	
	String checkGlobalQuery = "select isGlobal from dealermaster With(NOLOCK) where clientcode = ?";
	String getActiveClient = "select clientcode from dealerclientmaster With(NOLOCK) where dealercode = ?";
	
	ResultSet rs = null;
	PreparedStatement checkGlobalQueryStatement = userConnection.prepareStatement(checkGlobalQuery);
	int isGlobal = 0;
	try
	{
		
		checkGlobalQueryStatement.setString(1, dealerCode);
		rs = checkGlobalQueryStatement.executeQuery();
		
		String serverName = dealerServerName;
		
		if(rs.next())
		{
			isGlobal = rs.getInt(1);
		}
		
		checkGlobalQueryStatement.close();
		rs.close();
		
		if(isGlobal == 1)
		{
		
			Set connectionPoolSet = connectionPoolManager.keySet();
			Iterator connectionPoolSetIterator = connectionPoolSet.iterator();
			
			// Look for the first server whose database knows the dealer's clients
			while(connectionPoolSetIterator.hasNext())
			{
				serverName = (String)connectionPoolSetIterator.next();
				currentPool = connectionPoolManager.get(serverName);
				currentConnection = currentPool.getConnection();
				
				currentStatement = currentConnection.prepareStatement(getActiveClient);
				currentStatement.setString(1, dealerCode);
				
	
				rs = currentStatement.executeQuery();
				
				// The statement, result set and connection are released before returning, so a
				// match leaks nothing back to the pool.
				if(rs.next())
				{
					currentStatement.close();
					rs.close();
					currentPool.returnConnection(currentConnection);
					
					return serverName;
				}
				
				currentStatement.close();
				rs.close();
				currentPool.returnConnection(currentConnection);
				
				// Resetting after each miss makes the method fall back to the dealer's own server
				// when no pool has a match.
				serverName = dealerServerName;
				
				
			}
			
			return serverName;
		}
		else
			return serverName;
		
		
	}
	catch(Exception e)
	{
		belmebexLogger.debug("Exception while getting the ServerName for the GlobalDealer is :" + e);
		// The connection in use is handed back before the exception is rethrown, so the caller
		// only has to deal with the error.
		if (currentPool != null) {
			currentPool.returnConnection(currentConnection);
		}
		throw e;
	}
}
	
@Override
public Response executeOperations(Object execObj, TradingInputStream oInput, TradingOutputStream oOutput) {
		// Always returns null; no operation is executed here.
		return null;
}
}
