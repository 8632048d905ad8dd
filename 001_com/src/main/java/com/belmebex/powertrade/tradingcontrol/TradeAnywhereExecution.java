package com.belmebex.powertrade.tradingcontrol;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Trade-anywhere execution backed by the trading and underlying database pools.
 */
public class TradeAnywhereExecution extends FinalExecution {
	/**
	 * getLogger instance 
	 */
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

//	 Trading database connection pool
	private ConnectionPool DBConnections = null;
	
//	 Underlying limits database connection pool
	private ConnectionPool UnderlyingDBConnections = null;
	/**
	 * Reports: The Trades
	 */
	public static final int TRADESREPORT = 1;

	/**
	 * Reports: The pending orders
	 */
	public static final int PENDINGORDERSREPORT = 2;

	/* The number of connections opened when necessary */
	private int numberOfConnections = 2;

	/* The number of connections added when the pool grows */
	private int increment = 2;

	private int serverId = 0;
	
	private HashMap<Integer,ConnectionPool> connectionPoolManager; 
	
	private HashMap userServerMap;
	
	private HashMap activeClientCodeMap;
	
	private HashMap globalDealerMap;
	
	private boolean dedicated = true;
	
	Connection defaultConnection = null;
	
	private String DBDriver;
	
	private Queue qSend = null;
	private TradeAnywhereOrderToQueue tradeSendToQueue;
	
	public List<String> underlyingExchangeList = null;
	
	String isQueue = "true";

	DBFailoverHandler dbFailoverInstance = null;
	/**
	 * This method initialize the parameter
	 * @param parameters - holds the initial parameters
	 * @return outcome
	 */
	public boolean initialize(Hashtable parameters) {
		// These locals shadow the fields of the same names; the fields keep their defaults.
		String UnderlyingDBUser = null;
		String UnderlyingPassword = null;
		String UnderlyingConnection = null;
		int numberOfConnections = 2;
		int increment = 2;
		int underlyingNoOfConnections = 5;
		int underlyingIncrement = 1;
		
		belmebexLogger.debug("TradeAnywhereExecution: Initializing...");
		if (parameters == null) {
			belmebexLogger
					.warn("TradeAnywhereExecution: The parameters are null.");
			return false;
		}
		setParameters(parameters);
		String tmp;
		if ((tmp = getParameters("TradingDBConnection")) == null) {
			setErrorMsg("TradeAnywhereExecution: TradingDBConnection not provided");
			belmebexLogger
					.warn("TradeAnywhereExecution: TradingDBConnection not provided");
			return false;
		}
		
		final String DBConnection = tmp;
		if ((tmp = getParameters("DBDriver")) == null) {
			setErrorMsg("TradeAnywhereExecution: TradingDBDriver not provided");
			belmebexLogger
					.warn("TradeAnywhereExecution: TradingDBDriver not provided");
			return false;
		}
		DBDriver = tmp;
		if ((tmp = getParameters("TradingDBUser")) == null) {
			setErrorMsg("TradeAnywhereExecution: TradingDBUser not provided");
			belmebexLogger
					.warn("TradeAnywhereExecution: TradingDBUser not provided");
			return false;
		}
		final String DBUser = tmp;

		if ((tmp = getParameters("TradingDBPassword")) == null) {
			setErrorMsg("TradeAnywhereExecution: TradingDBPassword not provided");
			belmebexLogger
					.warn("TradeAnywhereExecution: TradingDBPassword not provided");
			return false;
		}
		
		final String DBPassword = tmp;
		
		// The pool size and growth values must parse as integers; a non-numeric value throws
		// NumberFormatException out of initialize, since it is not caught here.
		if ((tmp = getParameters("TradingDBNumberOfConnections")) != null) {
			numberOfConnections = Integer.parseInt(tmp.trim());
		}

		if ((tmp = getParameters("TradingDBIncrement")) != null) {
			increment = Integer.parseInt(tmp.trim());
		}
		
		Connection underlyingConnection = null;
		try {
			// Boolean.valueOf on a missing parameter gives false, so the underlying pool is built
			// only when isUnderlyingLimits is set to "true", ignoring case.
			if (Boolean.valueOf((getParameters("isUnderlyingLimits")))) {
				if ((tmp = getParameters("UnderlyingLimitsDBConnection")) == null) {
					setErrorMsg("TradeAnywhereExecution: UnderlyingLimitsDBConnection not provided");
					belmebexLogger.warn("TradeAnywhereExecution: UnderlyingLimitsDBConnection not provided");
					return false;
				} else{
					UnderlyingConnection = tmp;
					if ((tmp = getParameters("UnderlyingLimitsNumberOfConnections")) != null) {
						underlyingNoOfConnections= Integer.parseInt(tmp.trim());
					}
					if ((tmp = getParameters("UnderlyingLimitsIncrement")) != null) {
						underlyingIncrement = Integer.parseInt(tmp.trim());
					}
					
					if ((tmp = getParameters("UnderlyingLimitsDBUser")) != null) {
						
						UnderlyingDBUser = tmp.trim();
					}
					if ((tmp = getParameters("UnderlyingLimitsDBPassword")) != null) {
						
						UnderlyingPassword = tmp.trim();
					}
					
					UnderlyingDBConnections = new ConnectionPool(
							UnderlyingConnection, UnderlyingDBUser,
							UnderlyingPassword, DBDriver, underlyingNoOfConnections,underlyingIncrement);
					belmebexLogger.debug("Default Underlying Connection through User Connects: "+ UnderlyingConnection);
					// The underlying exchange list is read once at startup and stays null unless
					// this query runs.
					if (UnderlyingDBConnections != null) {
						UnderlyingDBConnections.openConnections();
						/* Get list of Underlying Exchanges which is listed in Table */
						String sqlString = null;
						ResultSet rs = null;
						underlyingConnection = UnderlyingDBConnections.getConnection();
						sqlString = "Select Exchange From UnderlyingExchangeList With(NOLOCK) ";
						Statement callSP = underlyingConnection.createStatement();
						rs = callSP.executeQuery(sqlString);
						if(rs != null){
							underlyingExchangeList = new ArrayList<String>();
							while(rs.next()){
								underlyingExchangeList.add(rs.getString(1));
							}
						}

						callSP.close();
						rs.close();
					}
					else {
						setErrorMsg("TradeAnywhereExecution: Underlying Connection Pool failed to open");
						belmebexLogger
								.warn("TradeAnywhereExecution: Underlying Connection Pool failed to open");
						return false;
					
					}
				}
				
			}
		} 
		catch (Exception ex) {
			// A failure while loading the underlying pool is logged and startup goes on
			setErrorMsg(new StringBuilder().append("Exception occured in Underlying Connection Pool; "
					).append(ex.getLocalizedMessage()).toString());
			belmebexLogger.warn(new StringBuilder().append("TradeAnywhereExecution: Exception occured in Undelying Connection Pool: ")
					.append(ex.getLocalizedMessage()).toString());
		} finally {
			// The borrowed connection always goes back to its pool, whether the exchange query
			// succeeded or threw.
			if (underlyingConnection != null) {
				if (UnderlyingDBConnections != null) {
					UnderlyingDBConnections.returnConnection(underlyingConnection);
				}
			}
		}

		Connection defaultConnection = null;
		try {
			// The database status check interval defaults to 10000 and can be overridden by
			// DBSTATUSCHECKTIME.
			int dbStatusCheckTime = 10000;
			
			if((tmp=getParameters("DBSTATUSCHECKTIME")) != null){
				dbStatusCheckTime = Integer.parseInt(tmp.trim());
			}
			
			DBConnectionArguements underlyingDBConnArg = null;
			// The same flag is read a second time, so the underlying arguments are filled in only
			// in step with the pool built above.
			if(Boolean.valueOf((getParameters("isUnderlyingLimits")))){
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
			
			
			// ISDEDICATEDDB set to "false", ignoring case, selects shared mode with pools from
			// loadConnectionPool; any other value or no value gives a single dedicated trading
			// pool.
			if (getParameters("ISDEDICATEDDB") != null
					&& getParameters("ISDEDICATEDDB").trim().equalsIgnoreCase(
							"false")) {
				dedicated = false;
				userServerMap = new HashMap<String, Integer>();
				activeClientCodeMap = new HashMap<String, Integer>();
				connectionPoolManager = loadConnectionPool();
			}
			else{
				masterDBId = SPCLoader.oreMasterDBId;
				masterUnderDBId = SPCLoader.masterUnderDBId;
				DBConnections = new ConnectionPool(DBConnection, DBUser,
						DBPassword, DBDriver, numberOfConnections, increment);
				
				DBConnectionArguements dbConnArg = new DBConnectionArguements(); 
				dbConnArg.setConnString(DBConnection);
				dbConnArg.setDbDriver(DBDriver);
				dbConnArg.setDbUser(DBUser);
				dbConnArg.setDbPassword(DBPassword);
				dbConnArg.setIntialConnection(numberOfConnections);
				dbConnArg.setIncrement(increment);
				dbDetails = new HashMap<>();
				connectionPoolManager = new HashMap<Integer, ConnectionPool>();
				
				// The dedicated pool and its connection arguments are both keyed by masterDBId, so
				// the failover handler can rebuild the pool from the same id.
				dbDetails.put(masterDBId, dbConnArg);
				
				connectionPoolManager.put(masterDBId,DBConnections);
				belmebexLogger.debug("Default Connection through User Connects: "+ DBConnection);
				
				// openConnections runs only after the pool is registered in both maps.
				if (DBConnections == null){
					setErrorMsg("TradeAnywhereExecution: Connection Pool failed to open");
					belmebexLogger.warn("TradeAnywhereExecution: Connection Pool failed to open");
					return false;
				}
				DBConnections.openConnections();
			}
			// In shared mode dbDetails is not created here, so this put relies on it having been
			// set before; if it is null, the NullPointerException is caught below and startup
			// fails.
			if(Boolean.valueOf((getParameters("isUnderlyingLimits")))){
				// The underlying pool is registered under masterUnderDBId even if its setup above
				// failed, in which case the stored pool may be null.
				dbDetails.put(SPCLoader.masterUnderDBId, underlyingDBConnArg);
				connectionPoolManager.put(SPCLoader.masterUnderDBId,UnderlyingDBConnections);
			}
			
			dbFailoverInstance.setDBDetails(dbDetails);
			dbFailoverInstance.addConnectionMap(connectionPoolManager);
			
		} catch (Exception e) {
			setErrorMsg(new StringBuilder().append("Exception occured in Connection Pool: ").append(e.getLocalizedMessage()).toString());
			belmebexLogger.warn(new StringBuilder().append("TradeAnywhereExecution: Exception occured in Connection Pool: ").append(e.getLocalizedMessage()).toString());
			// The local defaultConnection is never assigned in this method, so this branch does
			// not run.
			if (defaultConnection != null) {
				DBConnections.returnConnection(defaultConnection);
			}
			return false;
		}
		globalDealerMap= new HashMap();
		doLicensing = new DoLicensing();
		// isQueue becomes null when ISQUEUE is absent, replacing the "true" default.
		isQueue = getParameters("ISQUEUE");
		
		return true;
	}
	
	/**
	 * Looks up the server of a user by login name (type 1) or client code (type 2) and caches the
	 * result in userServerMap under the trimmed, upper-cased client code. Returns 0 when nothing
	 * is found or the call fails.
	 */
	private int getServerNameFromDB(int authenticationType, String authenticationKey, Connection defaultConnection)
	{
		String serverName = null;
		String clientCode = null;
		int oreServerID = 0;
		ResultSet rs = null;
		
		String sqlString = "{call GetServers(?,?,?)}";
		try
		{
			CallableStatement callSP = defaultConnection.prepareCall(sqlString);
			// 1: login name, 2: client code
			if (authenticationType == 1) {
				callSP.setString(1, "LN");
			} else if (authenticationType == 2) {
				callSP.setString(1, "CC");
				
			}
			callSP.setString(2, authenticationKey);
			callSP.setBoolean(3, true);
			
			if(callSP.execute()){
			
				rs = callSP.getResultSet();
				if(rs != null && rs.next()){
					serverName = rs.getString("ServerName");
					clientCode = rs.getString("ClientCode");
					oreServerID = rs.getInt("ServerID");
				}
				else{
					belmebexLogger.error("No result found for the given ClientCode from getServerNameFromDB :"+authenticationKey);
				}
			}
			else{
				belmebexLogger.error("No Perfect match found for the given ClientCode from getServerNameFromDB :"+authenticationKey);
			}
			
			if(callSP!=null){
				callSP.close();
				callSP = null;
			}
			
			if(rs!=null){
				rs=null;
			}
			
		}
		catch(SQLException sqlEx){
			checkSQLStatus(sqlEx,clientCode,null);
			belmebexLogger.error(sqlEx.getLocalizedMessage(),sqlEx);
		}
		
		// Only a real hit is cached; a server id of 0 means no server, so it is never stored.
		if(oreServerID!=0 && clientCode!=null){
			userServerMap.put(clientCode.trim().toUpperCase(), oreServerID);
		}
		
		return oreServerID;
	}
	/**
	 * Returns the server that holds an active client for a global dealer (isGlobal = 1); any other
	 * dealer keeps dealerServerName. Exceptions are logged and rethrown after the current pooled
	 * connection is returned.
	 */
	private String getServerNameForGlobalDealer(Connection userConnection, String dealerCode ,String dealerServerName) throws Exception{
		
		ConnectionPool currentPool = null;
		Connection currentConnection = null;
		PreparedStatement currentStatement = null;
		String checkGlobalQuery = "select isGlobal from dealermaster With(NOLOCK) where clientcode = ?";
		String getActiveClient = "select clientcode from dealerclientmaster With(NOLOCK) where dealercode = ?";
		ResultSet rs = null;
		// This statement is prepared outside the try, so a failure here never reaches the catch
		// below.
		PreparedStatement checkGlobalQueryStatement = userConnection.prepareStatement(checkGlobalQuery);
		checkGlobalQueryStatement.setString(1, dealerCode);
		int isGlobal = 0;
		try{
			rs = checkGlobalQueryStatement.executeQuery();
			String serverName = dealerServerName;
			if(rs.next()){
				isGlobal = rs.getInt(1);
			}
			checkGlobalQueryStatement.close();
			rs.close();
			if(isGlobal == 1)
			{
				// A global dealer is looked up on every pool in turn, and the first server whose
				// dealerclientmaster has a row for the dealer wins; the order follows the map's
				// iteration order.
				Set connectionPoolSet = connectionPoolManager.keySet();
				Iterator connectionPoolSetIterator = connectionPoolSet.iterator();
				while(connectionPoolSetIterator.hasNext())
				{
					// Keys come from connectionPoolManager's key set, so this cast holds only if
					// that map is keyed by strings; the pool is then looked up again by the
					// upper-cased key.
					serverName = (String)connectionPoolSetIterator.next();
					currentPool = connectionPoolManager.get(serverName.toUpperCase());
					currentConnection = currentPool.getConnection();
					currentStatement = currentConnection.prepareStatement(getActiveClient);
					currentStatement.setString(1, dealerCode);
					rs = currentStatement.executeQuery();
					if(rs.next()){
						currentStatement.close();
						rs.close();
						currentPool.returnConnection(currentConnection);
						return serverName;
					}
					else{
						currentStatement.close();
						rs.close();
						currentPool.returnConnection(currentConnection);
						// A miss resets the result to the dealer's own server, so after a full
						// scan with no hit the caller gets dealerServerName back.
						serverName = dealerServerName;
					}
				}
				return serverName;
			}	
			else return serverName;
		}
		catch(Exception e){
			belmebexLogger.info("Exception while getting the ServerName for the GlobalDealer is :"+e);
			if (currentPool != null) {
				currentPool.returnConnection(currentConnection);
			}
			throw e;
		}
	}
	
	 public Response executeOperations(Object execObj, TradingInputStream oInput, TradingOutputStream oOutput)
	 {
		// This always returns null; no operation is carried out here.
		return null;
		 
	 }
	
}
