/*
 * Serves trading requests by running stored procedures on pooled JDBC connections and turning
 * their out parameters and result sets into Response objects. initialize reads the connection
 * settings, builds or loads the trading pools and, when isUnderlyingLimits is true, a separate
 * limits pool, then registers them with the shared failover handler. executeOperations relies on
 * the maps and pools that initialize sets up. It picks a connection, either from the master pool
 * in dedicated mode or from a per-server pool found through a cached client-to-server map, and
 * dispatches logins, orders, reports and trading messages. Order methods queue a successful
 * order's packet and record a rejection when the send fails; SQL errors pass through
 * checkSQLStatus, which can start failover.
 */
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
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Types;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.messaging.MSMQMessageRelayer;
import com.belmebex.tradeanywhere.messaging.UDPMessageRelayer;
import java.util.StringTokenizer;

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
	
	/**
	 * Maps a database id to its pool. In dedicated mode it holds the master id mapped to
	 * DBConnections; in shared mode it is whatever loadConnectionPool returns. When
	 * isUnderlyingLimits is true the limits pool is added under SPCLoader.masterUnderDBId, which
	 * is how executeOrder reaches it. The same map object is handed to the failover handler, and
	 * cleanup closes every pool in it.
	 */
	private HashMap<Integer,ConnectionPool> connectionPoolManager; 
	
	/**
	 * Cache from an upper-cased client code to its server id, filled by getServerNameFromDB and
	 * read by getServerNameForClientCode, getConnectionPool and checkSQLStatus. It is created only
	 * when ISDEDICATEDDB is false, so it stays null in dedicated mode.
	 */
	private HashMap userServerMap;
	
	/**
	 * Cache of the clients global dealers have active, keyed by the upper-cased active client code
	 * followed by the session number; for example client c9 in session 77 is stored under C977.
	 * Created only in shared mode and filled by getActiveClientCode.
	 */
	private HashMap activeClientCodeMap;
	
	/**
	 * Set of global dealers, each stored as an upper-cased code mapped to itself. executeLogin
	 * adds a user here in shared mode when the login returns client type A, and executeOperations
	 * checks it to decide whether an order or report runs on the dealer's server or the client's.
	 * No code in this class removes entries, logout included.
	 */
	private HashMap globalDealerMap;
	
	/**
	 * True unless ISDEDICATEDDB is the word false; decides which half of executeOperations runs
	 * and whether checkSQLStatus and executeLogin consult the shared-mode maps.
	 */
	private boolean dedicated = true;
	
	/**
	 * No statement in this class assigns this field; initialize, getServerNameForClientCode and
	 * getConnectionPool declare locals with the same name, and those locals hold the borrowed
	 * connections.
	 */
	Connection defaultConnection = null;
	
	/**
	 * JDBC driver class name from the DBDriver parameter, used for both the trading pool and the
	 * limits pool and copied into their failover arguments.
	 */
	private String DBDriver;
	
	private Queue qSend = null;
	/**
	 * Sender that puts order packets on exchange queues. It is copied from serverObj on the first
	 * executeOperations call, so every order method that calls MQSend depends on that call having
	 * happened first.
	 */
	private TradeAnywhereOrderToQueue tradeSendToQueue;
	
	/**
	 * Exchanges whose normal add and modify orders must first pass the limits check in
	 * executeOrder. Loaded once in initialize from the UnderlyingExchangeList table; it stays null
	 * when isUnderlyingLimits is not true, and executeOrder treats null as an empty list.
	 */
	public List<String> underlyingExchangeList = null;
	
	/**
	 * Selects how getConvertProduct relays result rows: the value true in any case uses the
	 * message-queue relayer, anything else, null included, uses the UDP relayer. initialize
	 * replaces this default with the ISQUEUE parameter, which may be null.
	 */
	String isQueue = "true";

	/**
	 * The process-wide failover handler; initialize sets its status-check interval, its database
	 * details and its pool map.
	 */
	DBFailoverHandler dbFailoverInstance = null;
	/**
	 * This method initialize the parameter
	 * @param parameters - holds the initial parameters
	 * @return outcome
	 */
	public boolean initialize(Hashtable parameters) {
		// Limits-database credentials stay null when their parameters are absent and are passed to
		// the pool and to the failover arguments as null.
		String UnderlyingDBUser = null;
		String UnderlyingPassword = null;
		String UnderlyingConnection = null;
		// These locals shadow the fields of the same name, so the parsed sizes reach the pools
		// built here while the fields keep their initial 2 and 2.
		int numberOfConnections = 2;
		int increment = 2;
		int underlyingNoOfConnections = 5;
		int underlyingIncrement = 1;
		
		belmebexLogger.debug("TradeAnywhereExecution: Initializing...");
		// A null table cannot be read, so initialization stops with false; no error message is set
		// on this path.
		if (parameters == null) {
			belmebexLogger
					.warn("TradeAnywhereExecution: The parameters are null.");
			return false;
		}
		// The table is stored first because every getParameters call below reads from it.
		setParameters(parameters);
		String tmp;
		// The four trading settings are required; each missing one sets an error message and
		// returns false before any pool exists, so nothing has to be released.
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
		
		// Optional pool sizes. This parsing runs outside any try block, so a non-numeric value
		// throws NumberFormatException out of initialize instead of returning false.
		if ((tmp = getParameters("TradingDBNumberOfConnections")) != null) {
			numberOfConnections = Integer.parseInt(tmp.trim());
		}

		if ((tmp = getParameters("TradingDBIncrement")) != null) {
			increment = Integer.parseInt(tmp.trim());
		}
		
		// Declared outside the try so the finally block can hand the borrowed limits connection
		// back on every exit path.
		Connection underlyingConnection = null;
		try {
			// Boolean.valueOf gives false for null or any word other than true, so an absent
			// isUnderlyingLimits skips the whole limits setup.
			if (Boolean.valueOf((getParameters("isUnderlyingLimits")))) {
				if ((tmp = getParameters("UnderlyingLimitsDBConnection")) == null) {
					setErrorMsg("TradeAnywhereExecution: UnderlyingLimitsDBConnection not provided");
					belmebexLogger.warn("TradeAnywhereExecution: UnderlyingLimitsDBConnection not provided");
					return false;
				} else{
					UnderlyingConnection = tmp;
					// Unlike the trading sizes, these parses run inside the try, so a bad number
					// ends in the catch below with an error message and false.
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
					
					// The limits pool reuses the trading driver but has its own URL, credentials
					// and sizes, defaulting to 5 connections with an increment of 1.
					UnderlyingDBConnections = new ConnectionPool(
							UnderlyingConnection, UnderlyingDBUser,
							UnderlyingPassword, DBDriver, underlyingNoOfConnections,underlyingIncrement);
					belmebexLogger.debug("Default Underlying Connection through User Connects: "+ UnderlyingConnection);
					if (UnderlyingDBConnections != null) {
						// Connections are opened before one is borrowed; getConnection below
						// depends on the pool having been opened.
						UnderlyingDBConnections.openConnections();
						/* Get list of Underlying Exchanges which is listed in Table */
						String sqlString = null;
						ResultSet rs = null;
						// One connection is borrowed only to read the exchange list; the finally
						// block returns it to the limits pool.
						underlyingConnection = UnderlyingDBConnections.getConnection();
						// NOLOCK is a table hint that reads without taking shared locks, so
						// loading the list does not wait on writers.
						sqlString = "Select Exchange From UnderlyingExchangeList With(NOLOCK) ";
						Statement callSP = underlyingConnection.createStatement();
						rs = callSP.executeQuery(sqlString);
						// The list is rebuilt on each initialize; every row adds its first column
						// as-is, so duplicate rows give duplicate entries, which contains() in
						// executeOrder tolerates.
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
			// A failure while loading the underlying pool is logged and initialization stops
			setErrorMsg(new StringBuilder().append("Exception occured in Underlying Connection Pool; "
					).append(ex.getLocalizedMessage()).toString());
			belmebexLogger.warn(new StringBuilder().append("TradeAnywhereExecution: Exception occured in Undelying Connection Pool: ")
					.append(ex.getLocalizedMessage()).toString());
			return false;
		} finally {
			// Runs on success, on the early false returns and after exceptions, so the borrowed
			// limits connection goes back whenever both it and its pool exist.
			if (underlyingConnection != null) {
				if (UnderlyingDBConnections != null) {
					UnderlyingDBConnections.returnConnection(underlyingConnection);
				}
			}
		}

		Connection defaultConnection = null;
		try {
			// Interval handed to the failover handler for its database status checks: 10000 unless
			// DBSTATUSCHECKTIME overrides it. A non-numeric override lands in the catch below and
			// fails initialization.
			int dbStatusCheckTime = 10000;
			
			if((tmp=getParameters("DBSTATUSCHECKTIME")) != null){
				dbStatusCheckTime = Integer.parseInt(tmp.trim());
			}
			
			DBConnectionArguements underlyingDBConnArg = null;
			// The limits pool's settings are packaged again so the failover handler can rebuild
			// that pool with the same URL, credentials and sizes.
			if(Boolean.valueOf((getParameters("isUnderlyingLimits")))){
				underlyingDBConnArg = new DBConnectionArguements();
				underlyingDBConnArg.setConnString(UnderlyingConnection);
				underlyingDBConnArg.setDbDriver(DBDriver);
				underlyingDBConnArg.setDbUser(UnderlyingDBUser);
				underlyingDBConnArg.setDbPassword(UnderlyingPassword);
				underlyingDBConnArg.setIntialConnection(underlyingNoOfConnections);
				underlyingDBConnArg.setIncrement(underlyingIncrement);
				
			}
			
			// getInstance returns a shared handler, so every instance of this class configures the
			// same object.
			dbFailoverInstance = DBFailoverHandler.getInstance();
			dbFailoverInstance.setDbStatusCheckTime(dbStatusCheckTime);
			
			
			// Only the text false, trimmed and in any case, selects shared mode; an absent or
			// different value keeps the dedicated single-pool setup.
			if (getParameters("ISDEDICATEDDB") != null
					&& getParameters("ISDEDICATEDDB").trim().equalsIgnoreCase(
							"false")) {
				dedicated = false;
				// Shared mode needs the user-to-server and active-client caches before any request
				// is routed.
				userServerMap = new HashMap<String, Integer>();
				activeClientCodeMap = new HashMap<String, Integer>();
				// In shared mode the pool map comes from loadConnectionPool, and the trading
				// settings read above are not used to build DBConnections.
				connectionPoolManager = loadConnectionPool();
			}
			else{
				// The master ids come from SPCLoader's static fields; masterDBId is the key every
				// later lookup of the master pool uses.
				masterDBId = SPCLoader.oreMasterDBId;
				masterUnderDBId = SPCLoader.masterUnderDBId;
				// The pool is constructed here but opened only at openConnections below, after it
				// has been registered in both maps.
				DBConnections = new ConnectionPool(DBConnection, DBUser,
						DBPassword, DBDriver, numberOfConnections, increment);
				
				// These arguments mirror the pool's settings so the failover handler can recreate
				// the master pool.
				DBConnectionArguements dbConnArg = new DBConnectionArguements(); 
				dbConnArg.setConnString(DBConnection);
				dbConnArg.setDbDriver(DBDriver);
				dbConnArg.setDbUser(DBUser);
				dbConnArg.setDbPassword(DBPassword);
				dbConnArg.setIntialConnection(numberOfConnections);
				dbConnArg.setIncrement(increment);
				dbDetails = new HashMap<>();
				connectionPoolManager = new HashMap<Integer, ConnectionPool>();
				
				// The details and the pool share the master id as key, which lets the handler
				// match a failed id to both.
				dbDetails.put(masterDBId, dbConnArg);
				
				connectionPoolManager.put(masterDBId,DBConnections);
				belmebexLogger.debug("Default Connection through User Connects: "+ DBConnection);
				
				if (DBConnections == null){
					setErrorMsg("TradeAnywhereExecution: Connection Pool failed to open");
					belmebexLogger.warn("TradeAnywhereExecution: Connection Pool failed to open");
					return false;
				}
				// Opens the initial connections; if this throws, the catch below fails
				// initialization with an error message.
				DBConnections.openConnections();
			}
			// The limits pool is registered under masterUnderDBId in both modes; executeOrder
			// borrows through that id and checkUnderlyingLimitsValidation fails over by it.
			if(Boolean.valueOf((getParameters("isUnderlyingLimits")))){
				dbDetails.put(SPCLoader.masterUnderDBId, underlyingDBConnArg);
				connectionPoolManager.put(SPCLoader.masterUnderDBId,UnderlyingDBConnections);
			}
			
			// The handler receives the details and the pool map only after both are complete, so
			// it never sees them without the master or limits entries.
			dbFailoverInstance.setDBDetails(dbDetails);
			dbFailoverInstance.addConnectionMap(connectionPoolManager);
			
		} catch (Exception e) {
			setErrorMsg(new StringBuilder().append("Exception occured in Connection Pool: ").append(e.getLocalizedMessage()).toString());
			belmebexLogger.warn(new StringBuilder().append("TradeAnywhereExecution: Exception occured in Connection Pool: ").append(e.getLocalizedMessage()).toString());
			if (defaultConnection != null) {
				DBConnections.returnConnection(defaultConnection);
			}
			return false;
		}
		// Created only once the pools are in place; executeLogin and executeOperations read it, so
		// they depend on initialize having returned true.
		globalDealerMap= new HashMap();
		doLicensing = new DoLicensing();
		// Overwrites the default; an absent ISQUEUE makes isQueue null, which getConvertProduct
		// treats as not true.
		isQueue = getParameters("ISQUEUE");
		
		return true;
	}
	
	/**
	 * Asks the GetServers procedure which server holds a user, passing the key kind LN for
	 * authenticationType 1 and CC for 2, the key itself, and true. From the first row it reads
	 * ServerName, ClientCode and ServerID, caches the id under the returned client code and
	 * returns it. It returns 0 when no row comes back or an SQLException occurs, after letting
	 * checkSQLStatus decide on failover.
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
			
			// execute returns true only when the first result is a result set; an update count or
			// no result takes the else branch and leaves the id at 0.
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
			
			// Closing the statement also closes its result set, which is why rs is only set to
			// null afterwards.
			if(callSP!=null){
				callSP.close();
				callSP = null;
			}
			
			if(rs!=null){
				rs=null;
			}
			
		}
		catch(SQLException sqlEx){
			// clientCode is whatever was read before the failure, often null; with no requester
			// checkSQLStatus uses it as the key, and a key missing from the cache falls back to
			// the master database.
			checkSQLStatus(sqlEx,clientCode,null);
			belmebexLogger.error(sqlEx.getLocalizedMessage(),sqlEx);
		}
		
		// The cache key is the client code from the row, trimmed and upper-cased, not the lookup
		// key. A login-name lookup for user ab1 that returns client C100 on server 4 stores C100
		// to 4, so the next lookup by ab1 misses the cache and queries again.
		if(oreServerID!=0 && clientCode!=null){
			userServerMap.put(clientCode.trim().toUpperCase(), oreServerID);
		}
		
		return oreServerID;
	}
	/**
	 * For a dealer flagged isGlobal = 1 in dealermaster, probes the pools in connectionPoolManager
	 * one by one and returns the first key whose database has a dealerclientmaster row for the
	 * dealer; otherwise, or when no database has one, it returns dealerServerName. Each probe
	 * hands its connection back before moving on; on an exception the current connection is
	 * returned and the exception rethrown.
	 */
	private String getServerNameForGlobalDealer(Connection userConnection, String dealerCode ,String dealerServerName) throws Exception{
		
		ConnectionPool currentPool = null;
		Connection currentConnection = null;
		PreparedStatement currentStatement = null;
		String checkGlobalQuery = "select isGlobal from dealermaster With(NOLOCK) where clientcode = ?";
		String getActiveClient = "select clientcode from dealerclientmaster With(NOLOCK) where dealercode = ?";
		ResultSet rs = null;
		// The first statement is prepared on the caller's connection outside the try, so a failure
		// here propagates without the log line.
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
			// isGlobal stays 0 when the dealer has no dealermaster row, which leads to the plain
			// return of dealerServerName.
			if(isGlobal == 1)
			{
				Set connectionPoolSet = connectionPoolManager.keySet();
				Iterator connectionPoolSetIterator = connectionPoolSet.iterator();
				while(connectionPoolSetIterator.hasNext())
				{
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
						// Restores the default after a miss, so when the loop ends without a hit
						// the method still returns dealerServerName.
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
	
	 /**
	  * Returns null for any input; requests are served by the object-stream overload below.
	  */
	 public Response executeOperations(Object execObj, TradingInputStream oInput, TradingOutputStream oOutput)
	 {
		return null;
		 
	 }


    /**
     * Main entry point. In shared mode each request type resolves a server id, borrows from that
     * server's pool, runs the matching execute method and returns the connection; in dedicated
     * mode every request uses one connection from the master pool. Exceptions become responses
     * here: SQL errors may start failover, others become server-error responses. A request of none
     * of the four types yields a null response.
     */
    @Override
    public  Response executeOperations(Object execObj,ObjectInputStream oInput, ObjectOutputStream oOutput,Object bI) {
        // Picks up the queue sender from serverObj on the first call; placeOrder, cancelOrder and
        // the other queue-sending methods use it afterwards.
        if(tradeSendToQueue==null)
		tradeSendToQueue=serverObj.tawOrderToQueue;
        if(!dedicated) {
            Response response = null;
            int oreServerID = 0;
            ConnectionPool userConnectionPool = null;
            Connection userConnection = null;
            String clientCode = null;
            String userId = null;
            String requestedBy = null;
            ResultSet rs = null;

            try {
                System.currentTimeMillis();
                // Logins are routed by user id as a login name (type 1), since the client code
                // becomes known only once the login succeeds.
                if (execObj instanceof TradeAnywhereLogin) {
                    userId = ((TradeAnywhereLogin) execObj).getUserId();
                    oreServerID = getServerNameForClientCode(1,userId);
                    userConnectionPool = connectionPoolManager.get(oreServerID);
                    if (userConnectionPool == null)
                        throw new Exception("Server not configured properly. Could not find Database for "+clientCode);
                    userConnection = userConnectionPool.getConnection();

                    // Action LOGIN logs in, ChangePassword changes the password, and every other
                    // action, an unknown one included, logs out.
                    if (((TradeAnywhereLogin) execObj).getAction().equalsIgnoreCase("LOGIN")) {
                        response = executeLogin((TradeAnywhereLogin)execObj,userConnection);
                    } else if (((TradeAnywhereLogin) execObj).getAction().equalsIgnoreCase("ChangePassword")) {
                        response = executeChangePassword((TradeAnywhereLogin) execObj,userConnection);
                    } else {
                        response = executeLogOut((TradeAnywhereLogin)execObj,userConnection);
                    }
                    // Each branch returns its connection after the execute method; those methods
                    // catch their own exceptions, so this line is normally reached.
                    userConnectionPool.returnConnection(userConnection);
                }

                if (execObj instanceof TradeAnywhereOrder) {
                    clientCode = ((TradeAnywhereOrder) execObj).getClientCode();
                    requestedBy = ((TradeAnywhereOrder) execObj).getOrderPlacedBy();
                    // A requester found in globalDealerMap is a global dealer: placing for
                    // themselves uses their own server, placing for a client uses the client's
                    // server. Anyone else is routed by their own code. For example dealer D1
                    // placing for client C5 is routed by C5, while ordinary user U2 placing for C5
                    // is routed by U2.
                    if(requestedBy!=null&&globalDealerMap.get(requestedBy.trim().toUpperCase())!=null){
                        if(requestedBy.equalsIgnoreCase(clientCode)){                            
                            oreServerID = getServerNameForClientCode(2,requestedBy);
                        } else {
                            oreServerID = getServerNameForClientCode(2,clientCode);
                        }
                    }else {
                        oreServerID = getServerNameForClientCode(2,requestedBy);
                    }
                    // A zero or unmapped server id finds no pool, and the exception below becomes
                    // a server-error response from the generic catch.
                    userConnectionPool = connectionPoolManager.get(oreServerID);
                    if (userConnectionPool == null)
                        throw new Exception("Server not configured properly. Could not find Database for "+clientCode);
                    userConnection = userConnectionPool.getConnection();

                    response = executeOrder((TradeAnywhereOrder)execObj,userConnection);
                    userConnectionPool.returnConnection(userConnection);                    
                }

                if (execObj instanceof TradeAnywhereReport) {
                    String sessionNumber = ((TradeAnywhereReport) execObj).getSessionNo();
                    requestedBy = ((TradeAnywhereReport) execObj).getRequestedBy();
                    clientCode = ((TradeAnywhereReport) execObj).getClientCode();
                    if(requestedBy!=null&&globalDealerMap.get(requestedBy.trim().toUpperCase())!=null){
                        // For a global dealer, a specific client other than the dealer selects the
                        // client's server; a blank code, ALL or the dealer's own code selects the
                        // dealer's server.
                        if(clientCode != null && clientCode.trim().length() > 0 && !clientCode.trim().equalsIgnoreCase("ALL") && !clientCode.trim().equalsIgnoreCase(requestedBy)){
                            oreServerID = getServerNameForClientCode(2,clientCode);
                        }else{
                            oreServerID = getServerNameForClientCode(2,requestedBy);
                        }
                        
                        userConnectionPool = connectionPoolManager.get(oreServerID);
                        if (userConnectionPool == null)
                            throw new Exception("Server not configured properly. Could not find Database for "+clientCode);
                        userConnection = userConnectionPool.getConnection();
                       
                        // a global dealer's report runs on the server of the client the dealer currently has active
                        String activeClientCode = getActiveClientCode(userConnection,requestedBy,sessionNumber,clientCode);
                        // If the dealer's active client is mapped to another server, the first
                        // connection is returned and replaced by one from that server's pool, so
                        // the report runs against the active client's server. A null active client
                        // keeps the first connection.
                        if(activeClientCode!=null){
                            int activeClientServerCode = getServerNameForClientCode(2,activeClientCode);
                            if(oreServerID!=activeClientServerCode){
                                userConnectionPool.returnConnection(userConnection);
                                userConnection = null;
                                userConnectionPool = connectionPoolManager.get(activeClientServerCode);
                                userConnection = userConnectionPool.getConnection();
                            }
                        }
                       
                    }else{
                        // Non-dealers are always routed by the requester's code, even when the
                        // report names another client.
                        oreServerID = getServerNameForClientCode(2,requestedBy);
                        userConnectionPool = connectionPoolManager.get(oreServerID);
                        if (userConnectionPool == null)
                            throw new Exception("Server not configured properly. Could not find Database for "+clientCode);
                        userConnection = userConnectionPool.getConnection();
                    }
                    response = executeReport((TradeAnywhereReport)execObj,userConnection,bI);
                    userConnectionPool.returnConnection(userConnection);
                }

                // Trading messages are routed by their user field, looked up as a client code.
                if (execObj instanceof TradeAnywhereTradingMessage) {
                    clientCode = ((TradeAnywhereTradingMessage) execObj).getUser();
                	oreServerID = getServerNameForClientCode(2,clientCode);
                    userConnectionPool = connectionPoolManager.get(oreServerID);
                    if (userConnectionPool == null)
                        throw new Exception("Server not configured properly. Could not find Database for "+clientCode);
                    userConnection = userConnectionPool.getConnection();

                    response = executeTradingMessage((TradeAnywhereTradingMessage)execObj,userConnection);
                    userConnectionPool.returnConnection(userConnection);
                }
                // Stays null when execObj matched none of the four request types.
                return response;
            } catch (SQLException sqlEx) {
                belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception occurred "+sqlEx.getLocalizedMessage());
                // The connection goes back to its pool before the error is classified, on every
                // SQL failure in this block.
                if(userConnection != null)
                    userConnectionPool.returnConnection(userConnection);
                // For a failure that checkSQLStatus classifies as a database outage, the server is
                // failed over and a DB-failure response is built for the request type.
                if(checkSQLStatus(sqlEx,clientCode,null)){    
                    // Fails over the server id resolved for this request, in addition to the id
                    // checkSQLStatus chose for itself.
                    getDBFailOver(oreServerID);
					// getResponseForDBError writes the failure code and message onto the request;
					// only a report comes back as payload.
					return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(execObj));  
                } else{
                    return new Response(-1,"TradeAnywhereExecution.executeOperations: Exception occurred "+sqlEx.getLocalizedMessage(),null);
                }
            } catch (Exception e) {
                belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception Occurred "+e.getLocalizedMessage());
                // getServerNameForClientCode returns its own connection, so the field
                // defaultConnection stays null here.
                if(defaultConnection != null && DBConnections != null)
                    DBConnections.returnConnection(defaultConnection);
                // Hands back any connection taken before the exception, including one swapped in
                // for a global dealer's active client.
                if(userConnection != null){
                    userConnectionPool.returnConnection(userConnection);
                    belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Returned the user connection from exception handler...");
                }
                return errorResponse(e);
            }
        }
        // Dedicated mode: one connection from the master pool serves every request type, with no
        // per-user routing.
        if(dedicated){
            Response response = null;
            Connection con=null;
            
            ConnectionPool dbConnPool = null;
            
            try {
            	System.currentTimeMillis();
                try {
                    // SPCLoader.oreMasterDBId is the same value initialize stored as masterDBId,
                    // the key of the master pool.
                    dbConnPool = connectionPoolManager.get(SPCLoader.oreMasterDBId);
                    con = dbConnPool.getConnection();
                } catch (SQLException sqlEx) {
                    belmebexLogger.warn("TradeAnywhereExecution.executeOperation: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
                    // With ALL as client and an empty requester, checkSQLStatus keys on ALL; in
                    // dedicated mode that always resolves to masterDBId, so a failed borrow fails
                    // over the master database.
                    if(checkSQLStatus(sqlEx,"ALL","")){    
						return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(execObj));
                    } else{
                        return new Response(-1,"TradeAnywhereExecution.executeOperation: Exception occurred "+sqlEx.getLocalizedMessage(),null);
                    }
                }
                
                // The same dispatch as in shared mode, applied to the single master connection.
                if (execObj instanceof TradeAnywhereLogin) {
                    if (((TradeAnywhereLogin) execObj).getAction().equalsIgnoreCase("LOGIN")) {
                        response = executeLogin((TradeAnywhereLogin)execObj,con);
                    } else if (((TradeAnywhereLogin) execObj).getAction().equalsIgnoreCase("ChangePassword")) {
                        response = executeChangePassword((TradeAnywhereLogin) execObj,con);
                    } else {
                        response = executeLogOut((TradeAnywhereLogin)execObj,con);
                    }
                }            	
                                
                if (execObj instanceof TradeAnywhereOrder) {
                    response = executeOrder((TradeAnywhereOrder) execObj, con);
                }
                
                if (execObj instanceof TradeAnywhereReport) {
                    response = executeReport((TradeAnywhereReport)execObj,con,bI);
                }
                                
                if (execObj instanceof TradeAnywhereTradingMessage) {
                    response = executeTradingMessage((TradeAnywhereTradingMessage) execObj, con);
                }
                // Returned after whichever handler ran; the handlers catch their own exceptions,
                // so only a failure in the dispatch itself, such as a null action, reaches the
                // catch that returns it.
                dbConnPool.returnConnection(con);
                belmebexLogger.debug("TradeAnywhereExecution.executeOperations: Returned the connection.");
                return response;
            } catch (Exception e) {
                belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception Occurred "+e.getLocalizedMessage());
                if(con != null) {
                    belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Try to return the connection from exception handler...");
                    dbConnPool.returnConnection(con);
                }
                return errorResponse(e);
            }
        }
        return errorResponse(new Exception("Enter the IsDedicated DB Property  Properly"));
    }

    /**
     * Finds the client a global dealer currently has active in a session. A cached entry is used
     * when present; otherwise GlobalDealerActiveClientMap is queried by dealer code and session
     * number and a non-blank answer is cached. Returns null when nothing is found. SQL errors run
     * the failover check and are rethrown to executeOperations.
     */
    private String getActiveClientCode(Connection userConnection,String dealerCode,String sessionNumber ,String clientCode)throws Exception{
        String tmpCode = null;
        String activeClientCode = null;
        // tmpCode only names whose database is blamed if the query fails: a specific client other
        // than the dealer, otherwise the dealer, or the client when there is no dealer.
        if(dealerCode != null && dealerCode != "") {
            if(clientCode != null && clientCode.trim().length() > 0 && !clientCode.trim().equalsIgnoreCase("ALL") && !clientCode.trim().equalsIgnoreCase(dealerCode))   
        		tmpCode = clientCode;
        	else 
        		tmpCode = dealerCode;
        } else
			tmpCode = clientCode;
            
        // The presence test uses clientCode plus session as given and the read uses the
        // upper-cased form, while entries are stored under the upper-cased active client code. A
        // hit therefore needs clientCode to be that active code; for example an entry C9S1 is
        // found for clientCode C9 and session S1.
        if(clientCode != null &&!clientCode.trim().equalsIgnoreCase("ALL")&&activeClientCodeMap.get(clientCode+sessionNumber)!=null){
            activeClientCode = (String)activeClientCodeMap.get(clientCode.trim().toUpperCase()+sessionNumber); 
        } else {
            String activeClientQuery = "select clientcode from GlobalDealerActiveClientMap With(NOLOCK) where globaldealercode = ? and sessionnumber = ?";
        
            ResultSet rs = null;
            // Prepared outside the try, so a failure to prepare propagates without the log line or
            // the failover check.
            PreparedStatement activeClientStatement = userConnection.prepareStatement(activeClientQuery);
            try {
                activeClientStatement.setString(1, dealerCode);
                activeClientStatement.setString(2, sessionNumber);
                rs = activeClientStatement.executeQuery();
                if (rs != null) {
                    if (rs.next()) {
                        activeClientCode = rs.getString(1);
                    }
                }
                
                // Null or blank answers are not cached, so the next request for the same dealer
                // queries again.
                if(activeClientCode != null && activeClientCode.trim().length() > 0)
                    activeClientCodeMap.put(activeClientCode.trim().toUpperCase()+sessionNumber,activeClientCode);

                activeClientStatement.close();
                if (rs != null) {
                    rs.close();
                }
                rs = null;
            }catch (SQLException sqlEx){
                belmebexLogger.error("Exception while getting the active client the GlobalDealer is :" + sqlEx);
                // May fail over the database of tmpCode before rethrowing; the SQLException then
                // reaches executeOperations, which checks again and fails over by the request's
                // own server id.
                if(checkSQLStatus(sqlEx,tmpCode,null)){
                	belmebexLogger.error("Database server not reachable, Try after some time"+sqlEx); 
                }
                throw sqlEx;
            }catch (Exception e){
                belmebexLogger.info("Exception while getting the active client the GlobalDealer is :" + e);
                throw e;
            }
        }
        return activeClientCode;
    }
    
    // looks the server id up in the cached user map first and falls back to the master database
    private int getServerNameForClientCode(int authenticationType,String authenticationCode){
        int oreServerID = 0;
        String serverID = null;
        // The cache holds upper-cased codes; the key is upper-cased but not trimmed, so a code
        // with surrounding spaces misses and goes to the database.
        if(authenticationCode != null) {
            Object temp = userServerMap.get(authenticationCode.toUpperCase());
            if(temp != null) {
                serverID = String.valueOf(temp);
            }
        }
        if(serverID != null) {
            oreServerID = Integer.parseInt(serverID.trim());
        }
        // Zero means the cache had no entry. The master pool answers the lookup; a failure to
        // borrow is printed and leaves 0, which the caller's pool lookup then fails to match
        // unless a pool is registered under 0.
        if (oreServerID == 0 ) {
            try{
                ConnectionPool pool = connectionPoolManager.get(masterDBId);
                // getServerNameFromDB catches its own SQL errors, so the connection is returned
                // whenever it was obtained.
                Connection defaultConnection = pool.getConnection();
                oreServerID =getServerNameFromDB(authenticationType,authenticationCode,defaultConnection);
                pool.returnConnection(defaultConnection);
            } catch (SQLException sqlEx) {
                System.out.println("Error while getting the DefaultConnection is:"+sqlEx);
            }
            
        }
        
        return  oreServerID;
    }
    
    /**
     * Closes the DBConnections pool when it exists, then calls closeAll on every pool in
     * connectionPoolManager; it expects initialize to have created that map.
     */
    @Override
    public void cleanup() {
        // close all connections
    if(DBConnections!=null)
        DBConnections.closeAll();
        Object key = null;
        ConnectionPool dbServer = null;
        Set keys = connectionPoolManager.keySet();
        Iterator keyIterator = keys.iterator();
        while(keyIterator.hasNext()) {
            key = keyIterator.next();
            dbServer = connectionPoolManager.get(key);
            dbServer.closeAll();
        }
    }

    /**
     * Chooses the handler from the order type and action, both compared without case: NORMAL,
     * EXERCISE, SPREAD/2L/3L and ACTIONALL use the action, while DELIVERY and IpoOrder ignore it.
     * Unknown types or actions return null. Normal add and modify orders on an exchange in
     * underlyingExchangeList first pass the limits check on the limits database.
     */
    private Response executeOrder(TradeAnywhereOrder order, Connection conn) {

        try {
            if (order.getOrderType().equalsIgnoreCase("NORMAL")) {
                if (order.getAction().equalsIgnoreCase("ADDORDER")) {
                	// contains compares exchange strings exactly, so the case must match the table
                	// rows.
                	if(underlyingExchangeList!=null&&underlyingExchangeList.contains(order.getExchange())){
						// A limits connection is borrowed from the pool registered under
						// masterUnderDBId and returned before the order itself is placed on the
						// trading connection.
						Connection underlyingUserConnection = connectionPoolManager.get(SPCLoader.masterUnderDBId).getConnection();
						Response response=checkUnderlyingLimitsValidation(order,underlyingUserConnection,false);
						connectionPoolManager.get(SPCLoader.masterUnderDBId).returnConnection(underlyingUserConnection);
						// An error code of 0 from the limits procedure lets the order go on; any
						// other code returns the limits response as it is, with the order as
						// payload.
						if(response.getErrorCode()==0)
							return placeOrder(order,conn);
						else
							return response;
                	}else
						return placeOrder(order,conn);
                } else if (order.getAction().equalsIgnoreCase("DELETE")) {
                    return cancelOrder(order, conn);
                } else if (order.getAction().equalsIgnoreCase("CONFIRM")) {
                	if(underlyingExchangeList!=null&&underlyingExchangeList.contains(order.getExchange())){
						Connection underlyingUserConnection = connectionPoolManager.get(SPCLoader.masterUnderDBId).getConnection();
						// Passing true makes the limits procedure receive MODIFY instead of the
						// order type.
						Response response=checkUnderlyingLimitsValidation(order,underlyingUserConnection,true);
						connectionPoolManager.get(SPCLoader.masterUnderDBId).returnConnection(underlyingUserConnection);
						if(response.getErrorCode()==0)
							return modifyOrder(order,conn);
						else
							return response;
                	}else
						return modifyOrder(order,conn);
                } else if (order.getAction().equalsIgnoreCase("MODIFYTRADE")) {
                    // Trade modifications skip the limits check.
                    return modifyTrade(order,conn);
                } else {
                    return null;
                }
            } else if (order.getOrderType().equalsIgnoreCase("EXERCISE")) {
                if (order.getAction().equalsIgnoreCase("ADDORDER")) {
                    return placeExerciseOrder(order,conn);
                } else if (order.getAction().equalsIgnoreCase("DELETE")) {
                    return cancelExerciseOrder(order,conn);
                } else if (order.getAction().equalsIgnoreCase("CONFIRM")) {
                    return modifyExerciseOrder(order,conn);
                } else {
                    return null;
                }
            } else if (order.getOrderType().equalsIgnoreCase("SPREAD") || order.getOrderType().equalsIgnoreCase("2L")|| order.getOrderType().equalsIgnoreCase("3L")) {
                if (order.getAction().equalsIgnoreCase("ADDORDER")) {
                    return placeSpreadOrder((TradeAnywhereSpreadOrder)order,conn);
                } else if (order.getAction().equalsIgnoreCase("DELETE")) {
                    return cancelOrder(order,conn);
                } else if (order.getAction().equalsIgnoreCase("CONFIRM")) {
                    return modifyOrder(order,conn);
                } else {
                    return null;
                }
            } else if (order.getOrderType().equalsIgnoreCase("ACTIONALL")) {
                if (order.getAction().equalsIgnoreCase("ADDORDER")) {
                    return submitAllBulkOrders(order,conn);
                 }else  if (order.getAction().equalsIgnoreCase("DELETE")) {
                    return cancelAllOrders(order,conn);
                }else{
                    return null;
                }
            }else if (order.getOrderType().equalsIgnoreCase("DELIVERY")) {
                // DELIVERY runs product conversion whatever the action.
                return getConvertProduct(order, conn);
            } else if (order.getOrderType().equalsIgnoreCase("IpoOrder")) 
            	return placeIpoOrder(order, conn);
            else {
                return null;
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
            if(checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy())){    
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));  
            } else{
                return new Response(-1,"TradeAnywhereExecution.placeOrder: Exception occurred "+sqlEx.getLocalizedMessage(),null);
            }
        } catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.executeOrder: Exception occurred "+e.getLocalizedMessage());
            return errorResponse(e);
        }
    }

    /**
     * Routes by report name, compared without case. Several names share a handler: Beneficiary,
     * Obligation, DPMargin and DPFreeStock go to getAMSReport; NetPosition and M2MBPL to
     * getM2MBPLReport; ClientMargin and ClientMarginDetails to getClientMarginReport;
     * ExerciseReport and DeliveryReport to getExerciseReport. An unknown name returns null; a null
     * name is caught and becomes a server-error response.
     */
    private Response executeReport(TradeAnywhereReport report, Connection conn,Object bI) {
        try {
            if (report.getReportName().equalsIgnoreCase("OrderLog")) {
                return getOrderLogReport(report, conn,bI);
            } else if (report.getReportName().equalsIgnoreCase("PendingOrder")) {
                return getPendingOrderReport(report,conn,bI);
            } else if (report.getReportName().equalsIgnoreCase("ORDERDETAILS")) {
            	return getOrderDetailsReport(report,conn,bI);
            } else if (report.getReportName().equalsIgnoreCase("NetPosition")) {
                return getM2MBPLReport(report,conn,bI);
            } else if (report.getReportName().equalsIgnoreCase("NetPositionToday")) {
                return getM2MBPLTodayReport(report,conn,bI);
            } else if (report.getReportName().equalsIgnoreCase("NetPositionYesterday")) {
                return getM2MBPLYesterdayReport(report,conn,bI);
            } else if (report.getReportName().equalsIgnoreCase("Beneficiary")) {
                return getAMSReport(report, conn,bI);
            } else if (report.getReportName().equalsIgnoreCase("Obligation")) {
                return getAMSReport(report, conn,bI);
            } else if (report.getReportName().equalsIgnoreCase("DPMargin")) {
                return getAMSReport(report, conn,bI);
            } else if (report.getReportName().equalsIgnoreCase("DPFreeStock")) {
                return getAMSReport(report, conn,bI);
            } else if (report.getReportName().equalsIgnoreCase("ClientActivityDate")) {
                return getClientActivityDate(report, conn,bI);
            } else if(report.getReportName().equalsIgnoreCase("M2MBPL")){
                return getM2MBPLReport(report,conn,bI);
            } else if(report.getReportName().equalsIgnoreCase("TradeLog")){
                return getTradeLogReport(report,conn,bI);
            } else if(report.getReportName().equalsIgnoreCase("TradeModifyLog")){
                return getTradeModifyLogReport(report,conn,bI);
            } else if(report.getReportName().equalsIgnoreCase("ClientMargin")){
                return getClientMarginReport(report,conn,bI);
            } else if(report.getReportName().equalsIgnoreCase("ClientMarginDetails")){
                return getClientMarginReport(report,conn,bI);
            } else if(report.getReportName().equalsIgnoreCase("ExerciseReport")||report.getReportName().equalsIgnoreCase("DeliveryReport")){
                return getExerciseReport(report,conn,bI);
            } else if(report.getReportName().equalsIgnoreCase("ActivityLog2L3L")){
                return get2L3LActivityLog(report,conn,bI);
            } else if(report.getReportName().equalsIgnoreCase("ClientInformation")){
                return getClientInformation(report,conn,bI);
            } else if(report.getReportName().equalsIgnoreCase("Span Details")){
                return getSpanDetails(report,conn,bI);
            } else if(report.getReportName().equalsIgnoreCase("IPOOrderBook")){
                return getIpoOrderBook(report,conn,bI);
            } else if(report.getReportName().equalsIgnoreCase("OpenIPOBook")){
                return getOpenIpoBook(report,conn,bI);
            } else if(report.getReportName().equalsIgnoreCase("BhavCopyReport")){
                return getBhavCopyReport(report,conn,bI);
            } else if(report.getReportName().equalsIgnoreCase("VarMarginReport")){
                return getVarMarginReport(report,conn,bI);
            } else if(report.getReportName().equalsIgnoreCase("InitialMarginReport")){
                return getInitialMarginReport(report,conn,bI);
            } else if(report.getReportName().equalsIgnoreCase("ActiveClient")) {
				// ActiveClient does not read a report: it updates which client a dealer has
				// active.
				return updateDealerClientMap(report,conn,bI);
            } else {
                return null;
            }
        }catch(Exception e){
            belmebexLogger.warn("TradeAnywhereExecution.executeReport: Exception occurred "+e.getLocalizedMessage());
            return errorResponse(e);
        }
    }

    /**
     * Builds the generic failure response: code Integer.MAX_VALUE, the text Server Error :
     * followed by the exception's message, and no payload. Some report handlers rewrite a
     * MAX_VALUE code coming from the report to 1000 instead.
     */
    private Response errorResponse(Exception e) {
        Response r = new Response(Integer.MAX_VALUE,
                "Server Error : " + e.getLocalizedMessage(), null);
        return r;
    }


    /**
     * Runs the licence-validation procedure with the user id and licence key; a non-zero code in
     * parameter 3 becomes an exception carrying parameter 4's message. Every failure, SQL ones
     * included, is rethrown as a plain Exception with the same message, so callers cannot tell SQL
     * errors apart.
     */
    private void checkForLicense(TradeAnywhereLogin login, Connection conn) throws Exception {
        CallableStatement callStoredProc;
        int errorCode;
        String errMessage;
        String sqlCheckForLicense;
        sqlCheckForLicense = "{CALL OreValidateLicence(?,?,?,?)}";
        try {
            callStoredProc = conn.prepareCall(sqlCheckForLicense);
            callStoredProc.setString(1, login.getUserId());
            callStoredProc.setString(2, login.getLicenseKey());

            callStoredProc.registerOutParameter(3, Types.INTEGER);
            callStoredProc.registerOutParameter(4, Types.VARCHAR);
            callStoredProc.execute();
            errorCode = callStoredProc.getInt(3);
            errMessage = callStoredProc.getString(4);
            callStoredProc.close();
            callStoredProc = null;
            if (errorCode != 0) {
                throw new Exception(errMessage);
            }
        } catch (Exception e) {
            throw new Exception(e.getLocalizedMessage());
        }
    }

    /**
     * Validates a login through one procedure with 29 parameters: inputs 1-5 and 27-29, outputs
     * 6-26, whose values are copied onto the login object. After a successful login a second
     * procedure fetches the broker id, timestamp, branch and arbitrage flag. The response carries
     * the login's error code and message with the login as payload.
     */
    public Response executeLogin(TradeAnywhereLogin login, Connection conn) {
        Response response;
        CallableStatement callStoredProc = null;
        String sqlLogin = null;
        sqlLogin = new String(" {call OREValidateLoginWithClientIP (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
        try {
            long tm = System.currentTimeMillis();
            String tmp;
            belmebexLogger.debug("TradeAnywhereExecution.executeLogin: Received request for login from User : " + login.getUserId());
            callStoredProc = conn.prepareCall(sqlLogin);
            callStoredProc.setString(1, login.getUserId());
            callStoredProc.setString(2, login.getPassword());
            callStoredProc.setString(3, login.getNewPassword());
            // Parameters 1 to 5 are user id, password, new password, source and client IP; the
            // outputs start at 6 and are registered before execute.
            callStoredProc.setInt(4, login.getSource());
            callStoredProc.setString(5, login.getClientIPAddress());
            callStoredProc.registerOutParameter(6, Types.VARCHAR);
            callStoredProc.registerOutParameter(7, Types.VARCHAR);
            callStoredProc.registerOutParameter(8, Types.VARCHAR);
            callStoredProc.registerOutParameter(9, Types.VARCHAR);
            callStoredProc.registerOutParameter(10, Types.CHAR);
            callStoredProc.registerOutParameter(11, Types.VARCHAR);
            callStoredProc.registerOutParameter(12, Types.VARCHAR);
            callStoredProc.registerOutParameter(13, Types.VARCHAR);
            callStoredProc.registerOutParameter(14, Types.VARCHAR);
            callStoredProc.registerOutParameter(15, Types.VARCHAR);
            callStoredProc.registerOutParameter(16, Types.VARCHAR);
            callStoredProc.registerOutParameter(17, Types.CHAR);
            callStoredProc.registerOutParameter(18, Types.VARCHAR);
            callStoredProc.registerOutParameter(19, Types.VARCHAR);
            callStoredProc.registerOutParameter(20, Types.VARCHAR);
            callStoredProc.registerOutParameter(21, Types.VARCHAR);
            callStoredProc.registerOutParameter(22, Types.VARCHAR);
            callStoredProc.registerOutParameter(23, Types.INTEGER);
            callStoredProc.registerOutParameter(24, Types.INTEGER);
            callStoredProc.registerOutParameter(25, Types.VARCHAR);
            callStoredProc.registerOutParameter(26, Types.INTEGER);
            // Inputs after the outputs: trade password, version number and this server's SERVERID
            // parameter. A missing SERVERID makes new String throw NullPointerException, which the
            // generic catch turns into a server-error response.
            callStoredProc.setString(27, login.getTradePassword());
            callStoredProc.setString(28, login.getVersionNo());
            callStoredProc.setString(29, new String(getParameters("SERVERID")));
            callStoredProc.execute();
            // Outputs are read in the registered order: client code, name, introductory id,
            // session number, client type, then the account and exchange lists.
            login.setClientCode(callStoredProc.getString(6));
            login.setClientName(callStoredProc.getString(7));
            login.setIntroductoryID(callStoredProc.getString(8));
            login.setSessionNo(callStoredProc.getString(9));
            login.setClientType(callStoredProc.getString(10));
            login.setAccRefCodeList(callStoredProc.getString(11));
            login.setTradingAccountExchangeList(callStoredProc.getString(12));
            login.setExchangeMarketSegmentList(callStoredProc.getString(13));
            login.setExchangeDeliveryTermsList(callStoredProc.getString(14));
            login.setExchangeTermsList(callStoredProc.getString(15));
            login.setExchangeCurrencyList(callStoredProc.getString(16));
            // market maker flag
            tmp = callStoredProc.getString(17);
            // The flag is Y for a market maker; Y in any case sets true, and any other value or
            // null sets false.
            if (tmp != null) {
                login.setMarketMaker(tmp.equalsIgnoreCase("Y") ? true : false);
            } else
                login.setMarketMaker(false);
            login.setExchangeProductTypesList(callStoredProc.getString(18));
            login.setExchangeOrderTypesList(callStoredProc.getString(19));
            login.setExchangeInstrumentsList(callStoredProc.getString(20));
            login.setExchangeOptionTypesList(callStoredProc.getString(21));
            login.setExpiryDates(callStoredProc.getString(22));
            // Outputs 23 to 26 are the AMO/bulk permission, the delivery permission, the message
            // and the error code; the error code decides the branches below.
            login.setAMOBulkAllowed(callStoredProc.getInt(23));
            login.setDeliveryAllowed(callStoredProc.getInt(24));
            login.setMessage(callStoredProc.getString(25));
            login.setErrorCode(callStoredProc.getInt(26));
            callStoredProc.close();
            callStoredProc = null;


            if (login.getErrorCode() != 0) {
                belmebexLogger.info("TradeAnywhereExecution.executeLogin: Login Error (" + login.getMessage() + ") for " + login.getClientCode() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("TradeAnywhereExecution.executeLogin: User " + login.getClientCode() + " logged in successfully in " + (System.currentTimeMillis() - tm) + "ms.");
                // Only in shared mode is a client of type A recorded as a global dealer, which
                // changes how executeOperations routes that user's later orders and reports.
                if (!dedicated)
                    if (login.getClientCode() != null) {
                        if (login.getClientType() != null) {
                            if (login.getClientType().trim().equalsIgnoreCase("A")) {
                                globalDealerMap.put(login.getClientCode().trim().toUpperCase(), login.getClientCode().trim().toUpperCase());
                            }
                        }
                    }
            }
            // The broker lookup runs only after a successful login, and its failures are logged
            // without changing the login response.
            if (login.getErrorCode() == 0) {
                try {
                    sqlLogin = " {call OREGetBrokerClientID (?,?,?,?,?,?,?)}";
                    callStoredProc = conn.prepareCall(sqlLogin);
                    callStoredProc.setString(1, login.getUserId());
                    callStoredProc.registerOutParameter(2, Types.VARCHAR);
                    callStoredProc.registerOutParameter(3, Types.VARCHAR);
                    callStoredProc.registerOutParameter(4, Types.INTEGER);
                    callStoredProc.registerOutParameter(5, Types.VARCHAR);
                    callStoredProc.registerOutParameter(6, Types.VARCHAR);
                    callStoredProc.registerOutParameter(7, Types.BIT);
                    callStoredProc.execute();
                    // Output 4 is the lookup's status: 0 sets the broker transaction id from
                    // output 2, any other value logs output 5. Timestamp, branch code and
                    // arbitrage flag are copied either way.
                    if (callStoredProc.getInt(4) == 0) {
                        belmebexLogger.debug("BrokerId for the dealer is : " + callStoredProc.getString(2));
                        login.setBrokerTranId(callStoredProc.getString(2));
                    } else {
                        belmebexLogger.debug("Error while getting the BrokerId : " + callStoredProc.getString(5));
                    }
                    login.setTimeStamp(callStoredProc.getString(3));
                    login.branchCode = callStoredProc.getString(6);
                    login.setIsArbitrage(callStoredProc.getInt(7));
                    callStoredProc.close();
                    callStoredProc = null;
                } catch (Exception e) {
                    belmebexLogger.info("Error while getting the BrokerId : " + e);
                }
            }


            // The response code mirrors the login procedure's code, so a rejected login is an
            // ordinary response rather than an exception.
            response = new Response(login.getErrorCode(), login.getMessage(), login);
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.executeLogin: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            // The user id keys the failover check; with no requester checkSQLStatus uses it as the
            // client code.
            if (checkSQLStatus(sqlEx, login.getUserId(), null)) {
                response = new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(login));
            } else {
                // A non-outage SQL error here returns Integer.MAX_VALUE, the same code
                // errorResponse uses, where most other handlers return -1.
                response = new Response(Integer.MAX_VALUE, "TradeAnywhereExecution.executeLogin: Exception occurred " + sqlEx.getLocalizedMessage(), null);
            }
        } catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.executeLogin: Exception occurred " + e.getLocalizedMessage());
            response = errorResponse(e);
        }
        return response;
    }

    /**
     * Changes a password through a procedure taking session number, user id, old and new password
     * and two empty strings, returning code and message in 7 and 8. The result is copied onto the
     * login object, which is returned as payload.
     */
    public Response executeChangePassword(TradeAnywhereLogin login,
                                          Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlLogin = null;

        sqlLogin = new String(" {call OREChangePassword(?,?,?,?,?,?,?,?)}");
        try {
            long tm = System.currentTimeMillis();
            belmebexLogger.debug("TradeAnywhereExecution.executeChangePassword: Received request for executeChangePassword from User : " + login.getUserId());
            callStoredProc = conn.prepareCall(sqlLogin);
            callStoredProc.setString(1, login.getSessionNo());
            callStoredProc.setString(2, login.getUserId());
            callStoredProc.setString(3, login.getPassword());
            callStoredProc.setString(4, login.getNewPassword());
            callStoredProc.setString(5, "");
            callStoredProc.setString(6, "");
            callStoredProc.registerOutParameter(7, Types.INTEGER);
            callStoredProc.registerOutParameter(8, Types.VARCHAR);
            callStoredProc.execute();
            login.setErrorCode(callStoredProc.getInt(7));
            login.setMessage(callStoredProc.getString(8));
            callStoredProc.close();
            callStoredProc = null;
            if (login.getErrorCode() != 0) {
                belmebexLogger.info("TradeAnywhereExecution.executeChangePassword: executeChangePassword Error (" + login.getMessage() + ") for " + login.getClientCode() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("TradeAnywhereExecution.executeChangePassword: User " + login.getClientCode() + " Password Changed successfully in " + (System.currentTimeMillis() - tm) + "ms.");
            }
            Response response = new Response(login.getErrorCode(), login.getMessage(), login);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.executeChangePassword: Exception occurred " + sqlEx.getLocalizedMessage());
            if (checkSQLStatus(sqlEx, login.getUserId(), null)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(login));
            }
            return new Response(-1, "TradeAnywhereExecution.executeChangePassword: Exception occurred " + sqlEx.getLocalizedMessage(), null);
        } catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.executeChangePassword: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }

    }

    /**
     * Ends a session through a procedure taking session number, user id and source, returning
     * message and code in 4 and 5. After the call the login's session number and user id are
     * cleared whatever the code, so the returned payload no longer holds them.
     */
    public Response executeLogOut(TradeAnywhereLogin login,
                                  Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlLogout = " {call ORELogOff (?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("TradeAnywhereExecution.executeLogout: Received request for logout from User : " + login.getUserId());
            callStoredProc = conn.prepareCall(sqlLogout);
            callStoredProc.setString(1, login.getSessionNo());
            callStoredProc.setString(2, login.getUserId());
            callStoredProc.setInt(3, login.getSource());
            callStoredProc.registerOutParameter(4, Types.VARCHAR);
            callStoredProc.registerOutParameter(5, Types.INTEGER);
            callStoredProc.execute();
            login.setMessage(callStoredProc.getString(4));
            login.setErrorCode(callStoredProc.getInt(5));
            if (login.getErrorCode() != 0) {
                belmebexLogger.info("TradeAnywhereExecution.executeLogout: Logout Error (" + login.getMessage() + ") for " + login.getUserId() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("TradeAnywhereExecution.executeLogout: User " + login.getUserId() + " logged out successfully in " + (System.currentTimeMillis() - tm) + "ms.");
            }
            callStoredProc.close();
            callStoredProc = null;
            login.setSessionNo(null);
            login.setUserId(null);
            Response response = new Response(login.getErrorCode(), login.getMessage(), login);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.executeLogout: Exception occurred " + sqlEx.getLocalizedMessage());
            // The catch runs before the fields are cleared, so the failover check still has the
            // user id.
            if (checkSQLStatus(sqlEx, login.getUserId(), null)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(login));
            }
            return errorResponse(sqlEx);
        } catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.executeLogout: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }


    }

    /**
     * Checks an order against underlying limits on the limits connection: client, exchange, scrip,
     * buy/sell type, quantity and trading account in 1-6, code and message out in 7 and 8, then
     * the order type or MODIFY, and the exchange order id. The code and message are written onto
     * the order and returned with it; executeOrder proceeds only on code 0.
     */
    public Response checkUnderlyingLimitsValidation(
            TradeAnywhereOrder order, Connection conn, boolean isModify) {

        CallableStatement callStoredProc = null;
        String sqlCheckUnderlyingLimits = "{call UnderlyingLimitsValidation (?,?,?,?,?,?,?,?,?,?) }";
        try {
            belmebexLogger.debug("checkUnderlyingLimits for Order: Request received for user " + order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());
            callStoredProc = conn.prepareCall(sqlCheckUnderlyingLimits);
            callStoredProc.setString(1, order.getClientCode());
            callStoredProc.setString(2, order.getExchange());
            callStoredProc.setString(3, order.getScrip());
            callStoredProc.setString(4, order.getBuySellType());
            callStoredProc.setInt(5, order.getQuantity());
            callStoredProc.setString(6, order.getTradingAccount());
            callStoredProc.registerOutParameter(7, Types.INTEGER);
            callStoredProc.registerOutParameter(8, Types.VARCHAR);
            // isModify sends MODIFY in place of the order type, so the procedure gets a different
            // value for a modification than for a new order.
            callStoredProc.setString(9, isModify ? "MODIFY" : order.getOrderType());
            callStoredProc.setString(10, order.getExchangeOrderID());
            callStoredProc.execute();
            order.setErrorCode(callStoredProc.getInt(7));
            order.setMessage(callStoredProc.getString(8));
            if (order.getErrorCode() != 0) {
                belmebexLogger.debug("checkUnderLingLimits for: User " + order.getClientCode() + "'s request " + "failed with message " + order.getMessage());
            } else {
                belmebexLogger.info("checkUnderLingLimits for: User " + order.getClientCode() + "'s was successful");
            }
            callStoredProc.close();
            callStoredProc = null;
            Response response = new Response(order.getErrorCode(), order.getMessage(), order);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.checkUnderlyingLimits: Exception occurred " + sqlEx.getLocalizedMessage());
            // Failover here is decided directly from the SQL state and targets the limits database
            // by masterUnderDBId instead of going through checkSQLStatus, which picks a trading
            // database. Unlike checkSQLStatus, a null SQL state is not treated as an outage here.
            if ("08S01".equalsIgnoreCase(sqlEx.getSQLState()) || "S0001".equalsIgnoreCase(sqlEx.getSQLState())) {
                getDBFailOver(SPCLoader.masterUnderDBId);
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
            }
            return new Response(-1, "TradeAnywhereExecution.checkUnderlyingLimits: Exception occurred " + sqlEx.getLocalizedMessage(), null);
        } catch (Exception e) {
        	belmebexLogger.warn("TradeAnywhereExecution.checkUnderlyingLimits: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }

	/**
	 * Method for placing order
	 * @param order : object containing order defination
	 * @param conn : connection object
	 * @return Response : response for the requested order
	 */

	public Response placeOrder(TradeAnywhereOrder order, Connection conn)
	{
		CallableStatement callStoredProc = null;
		// The add-order procedure takes 51 parameters: 1-33 describe the order, 34-44 are leg
		// slots filled with null, 0, 0.0 or the text 0 for a single-leg order, 45-49 are outputs,
		// and 50-51 carry the order's protectionPercent and isSquareOff fields.
		String sqlPlaceOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		// Queue number from output 49; together with the exchange it names the target queue.
		int QueueNumber=0;
		String queueName=null;
		boolean status=false;
		String packetToQueue=null;

		try
		{
			belmebexLogger.debug("placeOrder: Request received for user "+order.getClientCode()+" for "+order.getExchange()+"."+order.getScrip());

			callStoredProc = conn.prepareCall(sqlPlaceOrder);

			callStoredProc.setString(1,order.getSessionNo());
			callStoredProc.setString(2,order.getClientCode());
			callStoredProc.setInt(3,order.getSource());
			callStoredProc.setString(4,order.getAccRefCode());
			callStoredProc.setString(5,order.getTradingAccount());
			callStoredProc.setString(6,order.getPassword());
			callStoredProc.setString(7,order.getExchange());
			callStoredProc.setString(8,order.getScrip());
			callStoredProc.setInt(9,order.getQuantity());
			callStoredProc.setDouble(10,order.getPrice());
			callStoredProc.setString(11,order.getMarket());
			callStoredProc.setString(12,order.getOrderTerms());
			callStoredProc.setString(13,order.getBuySellIndicator());
			callStoredProc.setString(14,order.getBuySellType());
			callStoredProc.setDouble(15,order.getTriggerPrice());
			callStoredProc.setInt(16,order.getMinQuantity());
			callStoredProc.setString(17,order.getDeliveryTerms());
			callStoredProc.setString(18,order.getSingleFillIndicator());
			callStoredProc.setString(19,order.getTermValidity());
			callStoredProc.setString(20,order.getMarketSegment());
			callStoredProc.setString(21,order.getCurrency());
			callStoredProc.setString(22,order.getOrderPlacedBy());
			callStoredProc.setString(23,order.getRemarks());
			callStoredProc.setString(24,order.getAuctionNo());
			callStoredProc.setString(25,order.getCounterPartyBrokerID());
			callStoredProc.setInt(26, order.getDisclosedQuantity());
			callStoredProc.setInt(27, order.getMatchedInd());
			callStoredProc.setString(28, order.getProductType());
			callStoredProc.setString(29, order.getOrderType());
			callStoredProc.setString(30, order.getSpreadScrip());
			callStoredProc.setString(31, order.getAMOBulkIndicator());
			callStoredProc.setString(32, order.getDeliveryFlag());
			callStoredProc.setInt(33, order.getAONFlag());
			callStoredProc.setString(34, null);
			callStoredProc.setString(35, null);
			callStoredProc.setString(36, null);
			callStoredProc.setString(37, null);
			callStoredProc.setString(38, null);
			callStoredProc.setInt(39,	0);
			callStoredProc.setInt(40,0);
			callStoredProc.setDouble(41,0.0);
			callStoredProc.setDouble(42,	0.0);
			callStoredProc.setString(43,	"0");
			callStoredProc.setString(44,	"0");
			// Outputs: 45 error code, 46 tran id registered as DECIMAL and read with getInt, 47
			// message, 48 packet to queue, 49 queue number.
			callStoredProc.registerOutParameter(45,Types.INTEGER);
			callStoredProc.registerOutParameter(46,Types.DECIMAL);
			callStoredProc.registerOutParameter(47,Types.VARCHAR);
			callStoredProc.registerOutParameter(48,Types.VARCHAR);
			callStoredProc.registerOutParameter(49,Types.INTEGER);
			callStoredProc.setInt(50,order.protectionPercent);
			callStoredProc.setInt(51,order.isSquareOff);
			

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(45));
			order.setTranID(Integer.toString(callStoredProc.getInt(46)));
			order.setMessage(callStoredProc.getString(47));
			packetToQueue = callStoredProc.getString(48);
			QueueNumber = callStoredProc.getInt(49);

			if(order.getErrorCode()!=0)
				belmebexLogger.debug("placeOrder: User "+order.getClientCode()+"'s request for placing order failed with message "+order.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			else
			{
				belmebexLogger.info("placeOrder: User "+order.getClientCode()+"'s request for placing order was successful with tranID = "+order.getTranID()+" in "+(System.currentTimeMillis()-tm)+"ms.");
				// Only a successful order with a non-empty packet is queued; a failed order or an
				// empty packet returns the procedure's result directly.
				if (packetToQueue != null && !packetToQueue.equals(""))
				{
					// The queue name is the lowercased exchange followed by the queue number;
					// exchange EXA with queue number 3 gives exa3. A null exchange throws
					// NullPointerException into the generic catch.
					queueName=order.getExchange().toLowerCase()+QueueNumber;
					if(queueName!=null)
					{
						status=tradeSendToQueue.MQSend(packetToQueue, queueName);
					}
					// On a failed send the order is recorded as rejected through the
					// order-response procedure with code -99800 and a text naming the queue; the
					// method then returns -99800 with a fixed retry message whatever that
					// procedure reports.
					if(! status)
					{
						belmebexLogger.warn("Message Sending failed...");
						try
						{
							sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
						
							callStoredProc = conn.prepareCall(sqlPlaceOrder);

							// Inputs: tran id, exchange, a null sequence number, the code, the
							// reason text and an amount of 0.0; outputs 7 and 8 return that call's
							// own code and message.
							callStoredProc.setString(1,order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							callStoredProc.setString(3,null);
							callStoredProc.setInt(4,-99800);
							callStoredProc.setString(5, "Error while placing Order in Queue"+queueName);
							callStoredProc.setDouble(6,0.0);
							callStoredProc.registerOutParameter(7,Types.INTEGER);
							callStoredProc.registerOutParameter(8,Types.VARCHAR);

							callStoredProc.execute();

							order.setErrorCode(callStoredProc.getInt(7));
							// The procedure's message is replaced by a fixed text for the client,
							// while the code it returned stays on the order.
							order.setMessage("Operation failed due to system internal queue error, kindly try after some time.");
							callStoredProc.close();
							callStoredProc = null;

							if(order.getErrorCode() == 0)
							{
								belmebexLogger.info("Error while placing Order in Queue :"+queueName);
							}
							return new Response(-99800, "Place order rejected due to system error, kindly try after some time.", order);
						}
						catch (Exception eR)
						{
							// If recording the rejection fails, the caller gets a server-error
							// response instead of -99800.
							belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+eR.getLocalizedMessage());
							return errorResponse(eR);
						}

					}
					else
						belmebexLogger.debug("Message sent to queue successfully");
				}
			}

			// Closes the add-order statement on every path that did not go through the rejection
			// branch.
			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;

		} catch (SQLException sqlEx)
		{
			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
			// Both the client and the placer are passed so checkSQLStatus can choose whose
			// database to fail over.
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(order));
			else
				return new Response(-1,"TradeAnywhereExecution.placeOrder: Exception occurred "+sqlEx.getLocalizedMessage(), null);
		}
		catch (Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Method for cancelling order for TradeAnywhereOrder
	 * @param order : object containing tradeAnywhereOrder defination
	 * @param conn : connection object
	 * @return Response : response for the requested order
	 */

	public Response cancelOrder(TradeAnywhereOrder order, Connection conn)
	{
		String packetToQueue=null;
		int QueueNumber=0;
		String queueName=null;
		boolean status=false;
		CallableStatement callStoredProc = null;
		// The cancel procedure takes 14 parameters: session, tran id, client, account, password,
		// exchange, placer, source and remarks in 1-9, a fixed 0 in 12, and outputs code 10,
		// message 11, packet 13 and queue number 14.
		String sqlCancelOrder = " {call ORECancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();


		try
		{
			belmebexLogger.debug("cancelOrder: Request received for user "+order.getClientCode()+" for "+order.getExchange()+" for tran id = "+order.getTranID()) ;

			callStoredProc = conn.prepareCall(sqlCancelOrder);

			callStoredProc.setString(1,order.getSessionNo());
			// The tran id is parsed as an int; a non-numeric or null id throws, and the generic
			// catch returns a server-error response.
			callStoredProc.setInt(2,Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3,order.getClientCode());
			callStoredProc.setString(4,order.getTradingAccount());
			callStoredProc.setString(5,order.getPassword());
			callStoredProc.setString(6,order.getExchange());
			callStoredProc.setString(7,order.getOrderPlacedBy());
			callStoredProc.setInt(8,order.getSource());
			callStoredProc.setString(9,order.getRemarks());
			callStoredProc.registerOutParameter(10,Types.INTEGER);
			callStoredProc.registerOutParameter(11,Types.VARCHAR);
			callStoredProc.setInt(12,0);
			callStoredProc.registerOutParameter(13,Types.VARCHAR);
			callStoredProc.registerOutParameter(14,Types.INTEGER);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(10));
			order.setMessage(callStoredProc.getString(11));
			packetToQueue = callStoredProc.getString(13);
			QueueNumber = callStoredProc.getInt(14);

			if(order.getErrorCode()!=0)
				belmebexLogger.debug("cancelOrder: User "+order.getClientCode()+"'s request for cance order failed with message "+order.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			else
			{
				belmebexLogger.info("cancelOrder: User "+order.getClientCode()+"'s request for cancel order was successful in "+(System.currentTimeMillis()-tm)+"ms.");
				// As with adding, only a successful cancel with a non-empty packet is sent, to the
				// queue named from the lowercased exchange and queue number.
				if (packetToQueue != null && !packetToQueue.equals(""))
				{
					queueName=order.getExchange().toLowerCase()+QueueNumber;
					if(queueName!=null)
					{
						status=tradeSendToQueue.MQSend(packetToQueue, queueName);
					}
					// A failed send marks the cancel request rejected through the cancel-reject
					// procedure with -99802 and the queue name, then returns -99802 with a retry
					// message whatever that procedure reports.
					if(! status)
					{
						belmebexLogger.warn("Message Sending Failed...");

						try
						{
							sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
							callStoredProc = conn.prepareCall(sqlCancelOrder);
							callStoredProc.setString(1,order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							callStoredProc.setInt(3,-99802);
							callStoredProc.setString(4, "Error while placing Order in Queue"+queueName);
							callStoredProc.registerOutParameter(5,Types.INTEGER);
							callStoredProc.registerOutParameter(6,Types.VARCHAR);

							callStoredProc.execute();

							order.setErrorCode(callStoredProc.getInt(5));
							// Unlike placeOrder, the reject procedure's own message is kept on the
							// order.
							order.setMessage(callStoredProc.getString(6));
							callStoredProc.close();
							callStoredProc = null;

							if(order.getErrorCode() == 0)
							{
								belmebexLogger.debug("Error while placing Order in Queue :"+queueName);
							}
							return new Response(-99802, "Placing Cancel order rejected due to system error, kindly try after some time.", order);
						}
						catch (Exception eR)
						{
							belmebexLogger.warn("TradeAnywhereExecution.CancelOrder: Exception occurred "+eR.getLocalizedMessage());
							return errorResponse(eR);
						}

					}
					else
						belmebexLogger.debug("Message sent to queue successfully");
				}
			}
			// Closes the cancel statement on the paths that skip the rejection branch.
			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(), order.getMessage(), order);

			return response;

		} catch (SQLException sqlEx)
		{
			belmebexLogger.warn("TradeAnywhereExecution.cancelOrder: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(order));
			else
				return new Response(-1,"TradeAnywhereExecution.cancelOrder: Exception occurred "+sqlEx.getLocalizedMessage(), null);
		}
		catch (Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.cancelOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Method for modifying order for TradeAnywhereOrder
	 * @param order : object containing tradeAnywhereOrder defination
	 * @param conn : connection object
	 * @return Response : response for the requested order
	 */

	public Response modifyOrder(TradeAnywhereOrder order, Connection conn)
	{
		String packetToQueue=null;
		int QueueNumber=0;
		String queueName=null;
		boolean status=false;
		CallableStatement callStoredProc = null;
		// 32 parameters: order fields in 1-27, outputs code 28, message 29, packet 30 and queue
		// number 31, and the order's protectionPercent as input 32.
		String sqlModifyOrder = " {call OREModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();

		try
		{
			belmebexLogger.debug("modifyOrder: Request received for user "+order.getClientCode()+" for "+order.getExchange()+" for tran id = "+order.getTranID());

			callStoredProc = conn.prepareCall(sqlModifyOrder);

			callStoredProc.setString(1,order.getSessionNo());
			// The tran id must parse as an int; otherwise the generic catch returns a server-error
			// response.
			callStoredProc.setInt(2,Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3,order.getClientCode());
			callStoredProc.setString(4,order.getTradingAccount());
			callStoredProc.setString(5,order.getPassword());
			callStoredProc.setString(6,order.getExchange());
			// Quantity is sent with setDouble here, while the other quantities go in as ints.
			callStoredProc.setDouble(7,order.getQuantity());
			callStoredProc.setDouble(8,order.getPrice());
			callStoredProc.setDouble(9,order.getTriggerPrice());
			callStoredProc.setString(10,order.getMarket());
			callStoredProc.setInt(11,order.getSource());
			callStoredProc.setString(12,order.getOrderTerms());
			callStoredProc.setString(13,order.getBuySellType());
			callStoredProc.setInt(14,order.getMinQuantity());
			callStoredProc.setString(15,order.getDeliveryTerms());
			callStoredProc.setString(16,order.getTermValidity());
			callStoredProc.setString(17,order.getOrderPlacedBy());
			callStoredProc.setInt(18,order.getOrigRemainingQty());
			callStoredProc.setString(19,order.getSingleFillIndicator());
			callStoredProc.setString(20,order.getMarketSegment());
			callStoredProc.setString(21,order.getRemarks());
			callStoredProc.setInt(22, order.getMatchedInd());
			callStoredProc.setString(23, order.getCounterPartyBrokerID());
			callStoredProc.setString(24, order.getAuctionNo());
			callStoredProc.setInt(25, order.getDisclosedQuantity());
			callStoredProc.setString(26, order.getDeliveryFlag());
			callStoredProc.setInt(27, order.getAONFlag());
			callStoredProc.registerOutParameter(28,Types.INTEGER);
			callStoredProc.registerOutParameter(29,Types.VARCHAR);
			callStoredProc.registerOutParameter(30,Types.VARCHAR);
			callStoredProc.registerOutParameter(31,Types.INTEGER);
			callStoredProc.setInt(32,order.protectionPercent);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(28));
			order.setMessage(callStoredProc.getString(29));
			packetToQueue = callStoredProc.getString(30);
			QueueNumber = callStoredProc.getInt(31);

			if(order.getErrorCode()!=0)
				belmebexLogger.debug("modifyOrder: User "+order.getClientCode()+"'s request for modify order failed with message "+order.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			else
			{
				belmebexLogger.info("modifyOrder: User "+order.getClientCode()+"'s request for modify order was successful in "+(System.currentTimeMillis()-tm)+"ms.");
				if (packetToQueue != null && !packetToQueue.equals(""))
				{
					queueName=order.getExchange().toLowerCase()+QueueNumber;
					if(queueName!=null)
					{
						status=tradeSendToQueue.MQSend(packetToQueue, queueName);
					}
					// A failed send is recorded through the modify-reject procedure with code
					// -99801 and an amount of 0.0; the response returned to the client carries
					// -99802 and a fixed retry message.
					if(! status)
					{
						belmebexLogger.warn("Message Sending Failed...");
						try
						{
							sqlModifyOrder = " {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";
							callStoredProc = conn.prepareCall(sqlModifyOrder);
							callStoredProc.setString(1,order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							callStoredProc.setInt(3,-99801);
							callStoredProc.setString(4,"Error while placing Order in Queue"+queueName);
							callStoredProc.setDouble(5,0.0);
							callStoredProc.registerOutParameter(6,Types.INTEGER);
							callStoredProc.registerOutParameter(7,Types.VARCHAR);

							callStoredProc.execute();

							order.setErrorCode(callStoredProc.getInt(6));
							order.setMessage(callStoredProc.getString(7));
							callStoredProc.close();
							callStoredProc = null;

							if(order.getErrorCode() == 0)
							{
								belmebexLogger.debug("Error while placing Order in Queue :"+queueName);
							}
							return new Response(-99802, "Modify order rejected due to system error, kindly try after some time.", order);
						}
						catch (Exception eR)
						{
							belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+eR.getLocalizedMessage());
							return errorResponse(eR);
						}

					}
					else
						belmebexLogger.debug("Message sent to queue successfully");
				}
			}

			// Closes the modify statement on the paths that skip the rejection branch.
			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(), order.getMessage(), order);

			return response;

		} catch (SQLException sqlEx)
		{
			belmebexLogger.warn("TradeAnywhereExecution.modifyOrder: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(order));
			else
				return new Response(-1,"TradeAnywhereExecution.modifyOrder: Exception occurred "+sqlEx.getLocalizedMessage(), null);
		}
		catch (Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.modifyOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Method for placing IPO order
	 * @param order : object containing order defination
	 * @param conn : connection object
	 * @return Response : response for the requested order
	 */

	public Response placeIpoOrder(TradeAnywhereOrder order, Connection conn)
	{
		CallableStatement callStoredProc = null;
		// 24 parameters: 22 inputs covering three quantity and price pairs, the total quantity and
		// price, and the order's attributes, then code and message outputs in 23 and 24. No packet
		// comes back, so nothing is queued.
		String sqlPlaceOrder = " {call IPO_PlaceOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try
		{
			belmebexLogger.debug("placeIpoOrder: Request received for user "+order.getClientCode()+" for "+order.getExchange()+"."+order.getScrip());

			callStoredProc = conn.prepareCall(sqlPlaceOrder);

			callStoredProc.setInt(1,order.getMatchedInd());
			callStoredProc.setString(2,order.getClientCode());
			callStoredProc.setString(3,order.getScrip());
			callStoredProc.setInt(4,order.getQty1());
			callStoredProc.setInt(5,order.getQty2());
			callStoredProc.setInt(6,order.getQty3());
			callStoredProc.setDouble(7,order.getPrice1());
			callStoredProc.setDouble(8,order.getPrice2());
			callStoredProc.setDouble(9,order.getPrice3());
			callStoredProc.setInt(10,order.getQuantity());
			callStoredProc.setDouble(11,order.getPrice());
			callStoredProc.setString(12,order.getOrderTerms());
			callStoredProc.setString(13,order.getAccRefCode());
			callStoredProc.setString(14,order.getTermValidity());
			callStoredProc.setString(15,order.getMarketSegment());
			callStoredProc.setString(16,order.getCurrency());
			callStoredProc.setString(17,order.getBuySellType());
			callStoredProc.setString(18,order.getProductType());
			callStoredProc.setString(19,order.getAMOBulkIndicator());
			callStoredProc.setInt(20,order.getAONFlag());
			callStoredProc.setString(21,order.getCounterPartyBrokerID());
			callStoredProc.setInt(22,order.getMinQuantity());
			callStoredProc.registerOutParameter(23,Types.INTEGER);
			callStoredProc.registerOutParameter(24,Types.VARCHAR);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(23));
			order.setMessage(callStoredProc.getString(24));

			if(order.getErrorCode()!=0)
				belmebexLogger.debug("placeIpoOrder: User "+order.getClientCode()+"'s request for placing order failed with message "+order.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			else
			{
				// The tran id logged is whatever the order already carried, since this procedure
				// returns none.
				belmebexLogger.info("placeIpoOrder: User "+order.getClientCode()+"'s request for placing order was successful with tranID = "+order.getTranID()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			}

			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;

		}
		catch (Exception e)
		{
			// This method has only the generic catch, so SQL errors get a server-error response
			// without a failover check.
			belmebexLogger.warn("TradeAnywhereExecution.placeIpoOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

    /**
     <H1><b>Method to modify trades</b></H1>
     This method is used to modify a previously executed trade and to forward
     the resulting packet to the exchange queue.
     @param tradeAnywhereOrder object having all the required details of the trade modification
     @param dbConn database connection used for the stored procedure calls
     @return Response object having response message indicating result of the operation
     */
    public Response modifyTrade(TradeAnywhereOrder tradeAnywhereOrder, Connection dbConn) {

        CallableStatement callStoredProc = null;
        // 52 parameters: 1-44 follow the add-order layout, 45-47 name the exchange order id,
        // exchange trade id and modification type, and 48-52 return code, tran id, message, packet
        // and queue number.
        String sqlPlaceOrder = " {call ORETradeModification (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        int QueueNumber = 0;
        String queueName = null;
        boolean status = false;
        String packetToQueue = null;
        try {
            belmebexLogger.debug("modifyTrade: Request received for user " + tradeAnywhereOrder.getClientCode() + " for " + tradeAnywhereOrder.getExchange() + "." + tradeAnywhereOrder.getScrip());
            callStoredProc = dbConn.prepareCall(sqlPlaceOrder);
            callStoredProc.setString(1, tradeAnywhereOrder.getSessionNo());
            callStoredProc.setString(2, tradeAnywhereOrder.getClientCode());
            callStoredProc.setInt(3, tradeAnywhereOrder.getSource());
            callStoredProc.setString(4, tradeAnywhereOrder.getAccRefCode());

            callStoredProc.setString(5, tradeAnywhereOrder.getTradingAccount());
            callStoredProc.setString(6, tradeAnywhereOrder.getPassword());
            callStoredProc.setString(7, tradeAnywhereOrder.getExchange());
            callStoredProc.setString(8, tradeAnywhereOrder.getScrip());
            callStoredProc.setInt(9, tradeAnywhereOrder.getQuantity());
            callStoredProc.setDouble(10, tradeAnywhereOrder.getPrice());
            callStoredProc.setString(11, tradeAnywhereOrder.getMarket());
            callStoredProc.setString(12, tradeAnywhereOrder.getOrderTerms());
            callStoredProc.setString(13, tradeAnywhereOrder.getBuySellIndicator());
            callStoredProc.setString(14, tradeAnywhereOrder.getBuySellType());
            callStoredProc.setDouble(15, tradeAnywhereOrder.getTriggerPrice());
            callStoredProc.setInt(16, tradeAnywhereOrder.getMinQuantity());
            callStoredProc.setString(17, tradeAnywhereOrder.getDeliveryTerms());
            callStoredProc.setString(18, tradeAnywhereOrder.getSingleFillIndicator());
            callStoredProc.setString(19, tradeAnywhereOrder.getTermValidity());
            callStoredProc.setString(20, tradeAnywhereOrder.getMarketSegment());
            callStoredProc.setString(21, tradeAnywhereOrder.getCurrency());
            callStoredProc.setString(22, tradeAnywhereOrder.getOrderPlacedBy());
            callStoredProc.setString(23, tradeAnywhereOrder.getRemarks());
            callStoredProc.setString(24, tradeAnywhereOrder.getAuctionNo());
            callStoredProc.setString(25, tradeAnywhereOrder.getCounterPartyBrokerID());
            callStoredProc.setInt(26, tradeAnywhereOrder.getDisclosedQuantity());
            callStoredProc.setInt(27, tradeAnywhereOrder.getMatchedInd());
            callStoredProc.setString(28, tradeAnywhereOrder.getProductType());
            callStoredProc.setString(29, tradeAnywhereOrder.getOrderType());
            callStoredProc.setString(30, tradeAnywhereOrder.getSpreadScrip());
            callStoredProc.setString(31, tradeAnywhereOrder.getAMOBulkIndicator());
            callStoredProc.setString(32, tradeAnywhereOrder.getDeliveryFlag());
            callStoredProc.setInt(33, tradeAnywhereOrder.getAONFlag());
            callStoredProc.setString(34, null);
            callStoredProc.setString(35, null);
            callStoredProc.setString(36, null);
            callStoredProc.setString(37, null);
            callStoredProc.setString(38, null);
            callStoredProc.setInt(39, 0);
            callStoredProc.setInt(40, 0);
            callStoredProc.setDouble(41, 0);
            callStoredProc.setDouble(42, 0);
            callStoredProc.setString(43, "0");

            callStoredProc.setString(44, "0");

            callStoredProc.setString(45, tradeAnywhereOrder.getExchangeOrderID());

            callStoredProc.setString(46, tradeAnywhereOrder.getExchangeTradeId());

            callStoredProc.setInt(47, tradeAnywhereOrder.getTradeModifyType());

            callStoredProc.registerOutParameter(48, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(49, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(50, java.sql.Types.VARCHAR);
            callStoredProc.registerOutParameter(51, java.sql.Types.VARCHAR);
            // queue number used to build the target queue name
            callStoredProc.registerOutParameter(52, java.sql.Types.INTEGER);
            callStoredProc.execute();

            tradeAnywhereOrder.setErrorCode(callStoredProc.getInt(48));
            // The new tran id is turned into text by concatenation with an empty string.
            tradeAnywhereOrder.setTranID(callStoredProc.getInt(49) + "");
            tradeAnywhereOrder.setMessage(callStoredProc.getString(50));
            packetToQueue = callStoredProc.getString(51);
            QueueNumber = callStoredProc.getInt(52);
            if (tradeAnywhereOrder.getErrorCode() != 0) {
                belmebexLogger.debug("modifyTrade: User " + tradeAnywhereOrder.getClientCode() + "'s request for modifying trade failed with message " + tradeAnywhereOrder.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("modifyTrade: User " + tradeAnywhereOrder.getClientCode() + "'s request for modifying trade was successful with tranID = " + tradeAnywhereOrder.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms.");

                // Only a successful modification with a non-empty packet is queued; the queue name
                // is built as in placeOrder.
                if (packetToQueue != null && !packetToQueue.isEmpty()) {
                    queueName = tradeAnywhereOrder.getExchange().toLowerCase() + QueueNumber;

                    if (queueName != null) {
                        status = tradeSendToQueue.MQSend(packetToQueue, queueName);
                    }
                    // A failed send records the rejection through the order-response procedure
                    // with -99800 and returns -99800 with a fixed message, whatever that procedure
                    // reports.
                    if (status == false) {
                        //	Make entry in response to indicate failure
                        try {
                            sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
                            callStoredProc = dbConn.prepareCall(sqlPlaceOrder);
                            callStoredProc.setString(1, tradeAnywhereOrder.getTranID());
                            callStoredProc.setString(2, tradeAnywhereOrder.getExchange());
                            callStoredProc.setString(3, null);// SequenceNo
                            callStoredProc.setInt(4, -99800);// ErrorCode

                            callStoredProc.setString(5, "Error while placing Modify Trade in Queue");// Response
                            callStoredProc.setDouble(6, 0.0);// Amount

                            callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
                            callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);

                            callStoredProc.execute();

                            tradeAnywhereOrder.setErrorCode(callStoredProc.getInt(7));
                            tradeAnywhereOrder.setMessage(callStoredProc.getString(8));

                            // Close CallableStatement and make it null
                            callStoredProc.close();
                            callStoredProc = null;

                            if (tradeAnywhereOrder.getErrorCode() == 0) {
                                belmebexLogger.debug("Error while placing Modify Trade in Queue");
                            }
                            Response levelResponse = new Response(-99800, "Modify Trade rejected due to system error, kindly try after some time.", tradeAnywhereOrder);
                            return levelResponse;

                        } catch (Exception ee) {
                            belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred " + ee.getLocalizedMessage());
                            return errorResponse(ee);
                        }
                    }
                    // Reached only when the send succeeded, because the failure branch always
                    // returns.
                    belmebexLogger.debug("Message sent to queue successfully");
                }
            }

            // Close CallableStatement and make it null
            callStoredProc.close();
            callStoredProc = null;
            Response levelResponse = new Response(tradeAnywhereOrder.getErrorCode(), tradeAnywhereOrder.getMessage(), tradeAnywhereOrder);
            return levelResponse;
        } // end of try
        catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, tradeAnywhereOrder.getClientCode(), tradeAnywhereOrder.getOrderPlacedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(tradeAnywhereOrder));
            } else {
                return new Response(-1, "TradeAnywhereExecution.modifyTrade: Exception occurred " + sqlEx.getLocalizedMessage(), null);
            }
        } catch (Exception ee) {

            belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred " + ee.getLocalizedMessage());
            return errorResponse(ee);
        }
    }

    /**
     * Runs the DP position procedure for the four AMS report names and splits the rows into one
     * Report per temp-list entry, marking the last as the end of the download. A name outside the
     * four leaves parameter 5 unset; executeReport only sends these four.
     */
    public Response getAMSReport(TradeAnywhereReport tradeAnywhereBeneficiaryReport, Connection dbConn, Object buffer) {

        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlDPPosition = "{call OREClientDPPositionMIS(?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getAMSReport: User " + tradeAnywhereBeneficiaryReport.getRequestedBy() + " requested for " + tradeAnywhereBeneficiaryReport.getReportName() + " report.");
            callStoredProc = dbConn.prepareCall(sqlDPPosition);
            callStoredProc.setString(1, tradeAnywhereBeneficiaryReport.getSessionNo());
            callStoredProc.setString(2, tradeAnywhereBeneficiaryReport.getClientCode());
            callStoredProc.setInt(3, tradeAnywhereBeneficiaryReport.getSource());
            callStoredProc.setString(4, tradeAnywhereBeneficiaryReport.getRequestedBy());
            // The report names map to the procedure's codes BEN, OBL, DPH and ALL.
            if (tradeAnywhereBeneficiaryReport.getReportName().equalsIgnoreCase("Beneficiary")) {
                callStoredProc.setString(5, "BEN");
            } else if (tradeAnywhereBeneficiaryReport.getReportName().equalsIgnoreCase("Obligation")) {
                callStoredProc.setString(5, "OBL");
            } else if (tradeAnywhereBeneficiaryReport.getReportName().equalsIgnoreCase("DPMargin")) {
                callStoredProc.setString(5, "DPH");
            } else if (tradeAnywhereBeneficiaryReport.getReportName().equalsIgnoreCase("DPFreeStock")) {
                callStoredProc.setString(5, "ALL");
            }
            callStoredProc.setString(6, tradeAnywhereBeneficiaryReport.getTradingAccount());
            callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
            rs = callStoredProc.executeQuery();
            if (rs != null) {
                // The code and message outputs are read only after processResultSet has taken the
                // rows, and only when it returns true; otherwise the report keeps whatever code it
                // already had.
                if (tradeAnywhereBeneficiaryReport.processResultSet(rs, true)) {
                    tradeAnywhereBeneficiaryReport.setErrorCode(callStoredProc.getInt(7));
                    tradeAnywhereBeneficiaryReport.setMessage(callStoredProc.getString(8));
                }
            }
            if (tradeAnywhereBeneficiaryReport.getErrorCode() != 0) {
                belmebexLogger.debug("getAMSReport: User " + tradeAnywhereBeneficiaryReport.getRequestedBy() + "'s request for report " + tradeAnywhereBeneficiaryReport.getReportName() + " failed with message " + tradeAnywhereBeneficiaryReport.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getBeneficiaryReport: User " + tradeAnywhereBeneficiaryReport.getRequestedBy() + "'s request for report " + tradeAnywhereBeneficiaryReport.getReportName() + " was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }

            // Close CallableStatement and make it and the resultset null
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }

            // A code of Integer.MAX_VALUE, the value errorResponse uses, is rewritten as 1000
            // before the response is built.
            if (tradeAnywhereBeneficiaryReport.getErrorCode() == Integer.MAX_VALUE) {
                tradeAnywhereBeneficiaryReport.setErrorCode(1000);
            }

            // The caller's buffer is cleared before the new pages are built.
            if (buffer != null) {
                ((BufferInterface) buffer).clearBuffer();
            }

            // One Report per temp-list entry. lastRecord is the total divided by a count that
            // falls each step: for 30 records in 3 entries the values are 30/3 = 10, 30/2 = 15 and
            // 30/1 = 30, so the last page always gets the total.
            Report[] ReportArray = new Report[tradeAnywhereBeneficiaryReport.getTempList().size()];
            int Size = ReportArray.length;
            for (int i = 0; i < ReportArray.length; i++) {
                TradeAnywhereReport r = new TradeAnywhereReport();
                r.setReportName(tradeAnywhereBeneficiaryReport.getReportName());
                r.setTotalNoOfRecords(tradeAnywhereBeneficiaryReport.getTotalNoOfRecords());
                r.setLastRecord(tradeAnywhereBeneficiaryReport.getTotalNoOfRecords() / Size--);
                Object v = tradeAnywhereBeneficiaryReport.getTempList().get(i);
                r.setObject(v);
                r.setColumnList(tradeAnywhereBeneficiaryReport.getColumnList());
                r.setClientCode(tradeAnywhereBeneficiaryReport.getClientCode());
                ReportArray[i] = r;
            }
            // With several pages only the last is marked complete. With one page it is marked
            // complete and its lastRecord set to the total; an empty temp list makes the index -1
            // throw, which the generic catch turns into a No Records Found response.
            if (ReportArray.length > 1) {
                // Indicating that this is last object and Download is Over
                ReportArray[ReportArray.length - 1].setDownloadComplete();
                Response res = new Response(tradeAnywhereBeneficiaryReport.getErrorCode(), tradeAnywhereBeneficiaryReport.getReportName() + ": " + tradeAnywhereBeneficiaryReport.getMessage(), ReportArray);
                return res;
            } else {
                ReportArray[ReportArray.length - 1].setDownloadComplete();
                ReportArray[ReportArray.length - 1].setLastRecord(ReportArray[ReportArray.length - 1].getTotalNoOfRecords());
                Response res = new Response(tradeAnywhereBeneficiaryReport.getErrorCode(), tradeAnywhereBeneficiaryReport.getReportName() + ": " + tradeAnywhereBeneficiaryReport.getMessage(), ReportArray);
                return res;
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.getAMSReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, tradeAnywhereBeneficiaryReport.getClientCode(), tradeAnywhereBeneficiaryReport.getRequestedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(tradeAnywhereBeneficiaryReport));
            } else {
                return new Response(-1, "TradeAnywhereExecution.getAMSReport:  No Record Found...", null);
            }
        }
        catch (Exception ee) {
            belmebexLogger.warn("TradeAnywhereExecution.getAMSReport: Exception occurred " + ee.getLocalizedMessage());
            // Every non-SQL failure, an empty list included, yields code -1 with the report name
            // and No Records Found.
            return new Response(-1, tradeAnywhereBeneficiaryReport.getReportName() + ": No Records Found", null);
        }
    }

    /**
     * Builds the client exposure report with 14 parameters, including group, scrip, sort order and
     * the exposure-for filter; outputs 13 and 14 carry code and message. Rows are split into pages
     * as in getAMSReport, but a MAX_VALUE code is not rewritten here.
     */
    public Response getClientMarginReport(TradeAnywhereReport tradeAnywhereClientMarginReport, Connection dbConn, Object buffer) {

        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlClientExposure = "{call OREClientExposureMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getClientMarginReport: User " + tradeAnywhereClientMarginReport.getRequestedBy() + " requested for report.");
            callStoredProc = dbConn.prepareCall(sqlClientExposure);
            callStoredProc.setString(1, tradeAnywhereClientMarginReport.getSessionNo());
            callStoredProc.setString(2, tradeAnywhereClientMarginReport.getClientCode());
            callStoredProc.setString(3, tradeAnywhereClientMarginReport.getTradingAccount());
            callStoredProc.setString(4, tradeAnywhereClientMarginReport.getExchange());
            callStoredProc.setString(5, tradeAnywhereClientMarginReport.getGroup());
            callStoredProc.setString(6, tradeAnywhereClientMarginReport.getScrip());
            callStoredProc.setString(7, tradeAnywhereClientMarginReport.getOrderBY());
            callStoredProc.setString(8, tradeAnywhereClientMarginReport.getRequestedBy());
            callStoredProc.setInt(9, tradeAnywhereClientMarginReport.getSource());
            callStoredProc.setString(10, tradeAnywhereClientMarginReport.getExposureFor());
            // A null last-update date or time is sent as a single space rather than null.
            if (tradeAnywhereClientMarginReport.getLastUpdationDate() == null) {
                callStoredProc.setString(11, " ");
            } else {
                callStoredProc.setString(11, tradeAnywhereClientMarginReport.getLastUpdationDate());
            }
            if (tradeAnywhereClientMarginReport.getLastUpdationTime() == null) {
                callStoredProc.setString(12, " ");
            } else {
                callStoredProc.setString(12, tradeAnywhereClientMarginReport.getLastUpdationTime());
            }
            callStoredProc.registerOutParameter(13, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);
            rs = callStoredProc.executeQuery();
            if (rs != null) {
                // Code and message are taken from the outputs only when processResultSet returns
                // true.
                if (tradeAnywhereClientMarginReport.processResultSet(rs, true)) {
                    tradeAnywhereClientMarginReport.setErrorCode(callStoredProc.getInt(13));
                    tradeAnywhereClientMarginReport.setMessage(callStoredProc.getString(14));
                }
            }
            if (tradeAnywhereClientMarginReport.getErrorCode() != 0) {
                belmebexLogger.debug("getClientMarginReport: User " + tradeAnywhereClientMarginReport.getRequestedBy() + "'s request for report failed with message " + tradeAnywhereClientMarginReport.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getClientMarginReport: User " + tradeAnywhereClientMarginReport.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }

            // Close CallableStatement and make it and the resultset null
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }

            if (buffer != null) {
                ((BufferInterface) buffer).clearBuffer();
            }
            // Pages get total/size with size counting down, so with 4 entries and 20 records
            // lastRecord is 5, 6, 10 and 20.
            Report[] ReportArray = new Report[tradeAnywhereClientMarginReport.getTempList().size()];
            int Size = ReportArray.length;
            for (int i = 0; i < ReportArray.length; i++) {
                TradeAnywhereReport r = new TradeAnywhereReport();
                r.setReportName(tradeAnywhereClientMarginReport.getReportName());
                r.setTotalNoOfRecords(tradeAnywhereClientMarginReport.getTotalNoOfRecords());
                r.setLastRecord(tradeAnywhereClientMarginReport.getTotalNoOfRecords() / Size--);
                Object v = tradeAnywhereClientMarginReport.getTempList().get(i);
                r.setObject(v);
                r.setColumnList(tradeAnywhereClientMarginReport.getColumnList());
                r.setClientCode(tradeAnywhereClientMarginReport.getClientCode());
                ReportArray[i] = r;
            }
            if (ReportArray.length > 1) {
                // Indicating that this is last object and Download is Over
                ReportArray[ReportArray.length - 1].setDownloadComplete();
                Response res = new Response(tradeAnywhereClientMarginReport.getErrorCode(), tradeAnywhereClientMarginReport.getReportName() + ": " + tradeAnywhereClientMarginReport.getMessage(), ReportArray);
                return res;
            } else {
                // For an empty result this index is -1, and the generic catch answers No Records
                // Found.
                ReportArray[ReportArray.length - 1].setDownloadComplete();
                ReportArray[ReportArray.length - 1].setLastRecord(ReportArray[ReportArray.length - 1].getTotalNoOfRecords());
                Response res = new Response(tradeAnywhereClientMarginReport.getErrorCode(), tradeAnywhereClientMarginReport.getReportName() + ": " + tradeAnywhereClientMarginReport.getMessage(), ReportArray);
                return res;
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.getClientMarginReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, tradeAnywhereClientMarginReport.getClientCode(), tradeAnywhereClientMarginReport.getRequestedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(tradeAnywhereClientMarginReport));
            } else {
                return new Response(-1, "TradeAnywhereExecution.getClientMarginReport:  No Record Found...", null);
            }
        }
        catch (Exception ee) {
            belmebexLogger.warn("TradeAnywhereExecution.getClientMarginReport: Exception occurred " + ee.getLocalizedMessage());
            return new Response(-1, tradeAnywhereClientMarginReport.getReportName() + ": No Records Found", null);
        }
    }

    /**
     * Runs the client activity procedure with 11 parameters, the report type in 9 and code and
     * message outputs in 10 and 11, then pages the rows like the other MIS reports.
     */
    public Response getClientActivityDate(TradeAnywhereReport tradeAnywhereClientActivity, Connection dbConn, Object buffer) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlClientActivityDate = "{call OREClientActivityDate(?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try {

            belmebexLogger.debug("getClientActivityDate: User " + tradeAnywhereClientActivity.getRequestedBy() + " requested for report.");
            callStoredProc = dbConn.prepareCall(sqlClientActivityDate);
            callStoredProc.setString(1, tradeAnywhereClientActivity.getSessionNo());
            callStoredProc.setString(2, tradeAnywhereClientActivity.getClientCode());
            callStoredProc.setString(3, tradeAnywhereClientActivity.getTradingAccount());
            callStoredProc.setString(4, tradeAnywhereClientActivity.getExchange());
            callStoredProc.setString(5, tradeAnywhereClientActivity.getGroup());
            callStoredProc.setString(6, tradeAnywhereClientActivity.getScrip());
            callStoredProc.setInt(7, tradeAnywhereClientActivity.getSource());
            callStoredProc.setString(8, tradeAnywhereClientActivity.getRequestedBy());
            callStoredProc.setInt(9, tradeAnywhereClientActivity.getReportType());
            callStoredProc.registerOutParameter(10, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);
            rs = callStoredProc.executeQuery();
            if (rs != null) {
                if (tradeAnywhereClientActivity.processResultSet(rs, true)) {
                    tradeAnywhereClientActivity.setErrorCode(callStoredProc.getInt(10));
                    tradeAnywhereClientActivity.setMessage(callStoredProc.getString(11));
                }
            }
            if (tradeAnywhereClientActivity.getErrorCode() != 0) {
                belmebexLogger.debug("getClientActivityDate: User " + tradeAnywhereClientActivity.getRequestedBy() + "'s request for report failed with message " + tradeAnywhereClientActivity.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getClientActivityDate: User " + tradeAnywhereClientActivity.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }
            // Close CallableStatement and make it and the resultset null
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }

            if (buffer != null) {
                ((BufferInterface) buffer).clearBuffer();
            }

            // Each page copies the report name, total, column list and client code from the source
            // report; only the row object and lastRecord differ between pages.
            Report[] ReportArray = new Report[tradeAnywhereClientActivity.getTempList().size()];
            int Size = ReportArray.length;
            for (int i = 0; i < ReportArray.length; i++) {
                TradeAnywhereReport r = new TradeAnywhereReport();
                r.setReportName(tradeAnywhereClientActivity.getReportName());
                r.setTotalNoOfRecords(tradeAnywhereClientActivity.getTotalNoOfRecords());
                r.setLastRecord(tradeAnywhereClientActivity.getTotalNoOfRecords() / Size--);
                Object v = tradeAnywhereClientActivity.getTempList().get(i);
                r.setObject(v);
                r.setColumnList(tradeAnywhereClientActivity.getColumnList());
                r.setClientCode(tradeAnywhereClientActivity.getClientCode());
                ReportArray[i] = r;
            }
            if (ReportArray.length > 1) {
                // Indicating that this is last object and Download is Over
                ReportArray[ReportArray.length - 1].setDownloadComplete();
                Response res = new Response(tradeAnywhereClientActivity.getErrorCode(), tradeAnywhereClientActivity.getReportName() + ": " + tradeAnywhereClientActivity.getMessage(), ReportArray);
                return res;
            } else {
                ReportArray[ReportArray.length - 1].setDownloadComplete();
                ReportArray[ReportArray.length - 1].setLastRecord(ReportArray[ReportArray.length - 1].getTotalNoOfRecords());
                Response res = new Response(tradeAnywhereClientActivity.getErrorCode(), tradeAnywhereClientActivity.getReportName() + ": " + tradeAnywhereClientActivity.getMessage(), ReportArray);
                return res;
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.getClientActivityDate: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, tradeAnywhereClientActivity.getClientCode(), tradeAnywhereClientActivity.getRequestedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(tradeAnywhereClientActivity));
            } else {
                return new Response(-1, "TradeAnywhereExecution.getClientActivityDate:  No Record Found...", null);
            }
        }
        catch (Exception ee) {
            belmebexLogger.warn("TradeAnywhereExecution.getClientActivityDate: Exception occurred " + ee.getLocalizedMessage());
            return new Response(-1, tradeAnywhereClientActivity.getReportName() + ": No Records Found", null);
        }
    }

	/**
	 * Trade log report: 15 parameters with period in 7, report type in 11, last-update date and
	 * time in 12 and 13 (null sent as one space), and code and message outputs in 14 and 15. The
	 * statement is closed before the result is logged and paged.
	 */
	public Response getTradeLogReport(TradeAnywhereReport report,
			Connection conn, Object buffer) {

		ResultSet rs = null;
		CallableStatement callStoredProc = null;

		String sqlTradeLog = "{call ORETradeLogMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {

			belmebexLogger
					.debug("getTradeLogReport: User " + report.getRequestedBy()
							+ " requested for report.");

			callStoredProc = conn.prepareCall(sqlTradeLog);

			callStoredProc.setString(1, report.getSessionNo()); // Session ID
			callStoredProc.setString(2, report.getClientCode());
			callStoredProc.setString(3, report.getTradingAccount());
			callStoredProc.setString(4, report.getExchange());
			callStoredProc.setString(5, report.getGroup());
			callStoredProc.setString(6, report.getScrip());
			callStoredProc.setString(7, report.getPeriod());
			callStoredProc.setString(8, report.getOrderBY());
			callStoredProc.setString(9, report.getRequestedBy());
			callStoredProc.setInt(10, report.getSource());
			callStoredProc.setInt(11, report.getReportType());
			if (report.getLastUpdationDate() == null) {
				callStoredProc.setString(12, " ");
			} else
				callStoredProc.setString(12, report.getLastUpdationDate());
			if (report.getLastUpdationTime() == null) {
				callStoredProc.setString(13, " ");
			} else
				callStoredProc.setString(13, report.getLastUpdationTime());

			callStoredProc.registerOutParameter(14, java.sql.Types.INTEGER); // Error
																				// code
			callStoredProc.registerOutParameter(15, java.sql.Types.VARCHAR); // Error
																				// message
			rs = callStoredProc.executeQuery();

			if (rs != null) {
				if (report.processResultSet(rs, true)) {
					report.setErrorCode(callStoredProc.getInt(14));
					report.setMessage(callStoredProc.getString(15));
				}
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getTradeLogReport: User "
						+ report.getRequestedBy()
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info("getTradeLogReport: User "
						+ report.getRequestedBy()
						+ "'s request for report was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			}
			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			// Paging: for 7 records in 2 entries, lastRecord is 7/2 = 3 on the first page and 7/1
			// = 7 on the last.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				Object obj = report.getTempList().get(i);
				rpt.setObject(obj);
				rpt.setColumnList(report.getColumnList());
				rpt.setClientCode(report.getClientCode());
				reports[i] = rpt;
			}

			Response response = null;
			// Several pages: only the last is marked complete. One page: it is marked complete and
			// its lastRecord set to the total.
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
				return response;
			}
			reports[reports.length - 1].setDownloadComplete();
			reports[reports.length - 1]
					.setLastRecord(reports[reports.length - 1]
							.getTotalNoOfRecords());
			response = new Response(report.getErrorCode(),
					report.getReportName() + ": " + report.getMessage(),
					reports);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getTradeLogReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);

			if (checkSQLStatus(sqlEx, report.getClientCode(),
					report.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			} else
				return new Response(-1, "TradeAnywhereExecution.getTradeLogReport: No Record Found..."
						, null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getTradeLogReport: Exception occurred "
							+ e.getLocalizedMessage());
			// Non-SQL failures, an empty temp list included, return -1 with the report name and No
			// Records Found.
			return (new Response(-1, report.getReportName()
					+ ": No Records Found", null));
		}
	}

	/**
	 * Trade-modification log report with the same 15-parameter layout as the trade log, including
	 * the space substitution for a null update date or time.
	 */
	public Response getTradeModifyLogReport(TradeAnywhereReport report,
			Connection conn, Object buffer) {

		ResultSet rs = null;
		CallableStatement callStoredProc = null;

		String sqlTradeModifyLog = "{call ORETradeModifyLogMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {

			belmebexLogger.debug("getTradeModifyReport: User "
					+ report.getRequestedBy() + " requested for report.");

			callStoredProc = conn.prepareCall(sqlTradeModifyLog);

			callStoredProc.setString(1, report.getSessionNo()); // Session ID
			callStoredProc.setString(2, report.getClientCode());
			callStoredProc.setString(3, report.getTradingAccount());
			callStoredProc.setString(4, report.getExchange());
			callStoredProc.setString(5, report.getGroup());
			callStoredProc.setString(6, report.getScrip());
			callStoredProc.setString(7, report.getPeriod());
			callStoredProc.setString(8, report.getOrderBY());
			callStoredProc.setString(9, report.getRequestedBy());
			callStoredProc.setInt(10, report.getSource());
			callStoredProc.setInt(11, report.getReportType());
			if (report.getLastUpdationDate() == null) {
				callStoredProc.setString(12, " ");
			} else
				callStoredProc.setString(12, report.getLastUpdationDate());
			if (report.getLastUpdationTime() == null) {
				callStoredProc.setString(13, " ");
			} else
				callStoredProc.setString(13, report.getLastUpdationTime());

			callStoredProc.registerOutParameter(14, java.sql.Types.INTEGER); // Error
																				// code
			callStoredProc.registerOutParameter(15, java.sql.Types.VARCHAR); // Error
																				// message
			rs = callStoredProc.executeQuery();

			if (rs != null) {
				if (report.processResultSet(rs, true)) {
					report.setErrorCode(callStoredProc.getInt(14));
					report.setMessage(callStoredProc.getString(15));
				}
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getTradeModifyReport: User "
						+ report.getRequestedBy()
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info("getTradeModifyReport: User "
						+ report.getRequestedBy()
						+ "'s request for report was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			}
			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			// Pages are built as in getTradeLogReport; an empty temp list ends in the generic
			// catch.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				Object obj = report.getTempList().get(i);
				rpt.setObject(obj);
				rpt.setColumnList(report.getColumnList());
				rpt.setClientCode(report.getClientCode());
				reports[i] = rpt;
			}

			Response response = null;
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
				return response;
			}
			reports[reports.length - 1].setDownloadComplete();
			reports[reports.length - 1]
					.setLastRecord(reports[reports.length - 1]
							.getTotalNoOfRecords());
			response = new Response(report.getErrorCode(),
					report.getReportName() + ": " + report.getMessage(),
					reports);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getTradeModifyReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);

			if (checkSQLStatus(sqlEx, report.getClientCode(),
					report.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			} else
				return new Response(-1, "TradeAnywhereExecution.getTradeModifyReport: No Record Found..."
						, null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getTradeModifyReport: Exception occurred "
							+ e.getLocalizedMessage());
			return (new Response(-1, report.getReportName()
					+ ": No Records Found", null));
		}
	}

	/**
	 * Pending orders report with 16 parameters: source in 9 and requester in 10 (the reverse of
	 * the trade log's order), report type 11, order category 12, update date and time 13-14 passed
	 * as-is even when null, and outputs 15 and 16.
	 */
	public Response getPendingOrderReport(TradeAnywhereReport report,
			Connection conn, Object buffer) {

		ResultSet rs = null;
		CallableStatement callStoredProc = null;

		String sqlPendingOrder = "{call OREPendingOrderMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {

			belmebexLogger.debug("getPendingOrderReport: User "
					+ report.getRequestedBy() + " requested for report.");

			callStoredProc = conn.prepareCall(sqlPendingOrder);

			callStoredProc.setString(1, report.getSessionNo()); // Session ID
			callStoredProc.setString(2, report.getClientCode());
			callStoredProc.setString(3, report.getTradingAccount());
			callStoredProc.setString(4, report.getExchange());
			callStoredProc.setString(5, report.getGroup());
			callStoredProc.setString(6, report.getScrip());
			callStoredProc.setString(7, report.getPeriod());
			callStoredProc.setString(8, report.getOrderBY());
			callStoredProc.setInt(9, report.getSource());
			callStoredProc.setString(10, report.getRequestedBy());
			callStoredProc.setInt(11, report.getReportType());
			callStoredProc.setString(12, report.getOrderCategory());
			callStoredProc.setString(13, report.getLastUpdationDate());
			callStoredProc.setString(14, report.getLastUpdationTime());
			callStoredProc.registerOutParameter(15, java.sql.Types.INTEGER); // Error
																				// code
			callStoredProc.registerOutParameter(16, java.sql.Types.VARCHAR); // Error
																				// message
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				// A false result from processResultSet leaves the report's code untouched, so the
				// response reflects whatever the report already held.
				if (report.processResultSet(rs, true)) {
					report.setErrorCode(callStoredProc.getInt(15));
					report.setMessage(callStoredProc.getString(16));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getPendingOrderReport: User "
						+ report.getRequestedBy()
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info("getPendingOrderReport: User "
						+ report.getRequestedBy()
						+ "'s request for report was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}

			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			// One Report per temp-list entry, with lastRecord taken from the counting-down
			// divisor.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				Object obj = report.getTempList().get(i);
				rpt.setObject(obj);
				rpt.setColumnList(report.getColumnList());
				rpt.setClientCode(report.getClientCode());
				reports[i] = rpt;
			}

			Response response = null;
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
				return response;
			}
			reports[reports.length - 1].setDownloadComplete();
			reports[reports.length - 1]
					.setLastRecord(reports[reports.length - 1]
							.getTotalNoOfRecords());
			response = new Response(report.getErrorCode(),
					report.getReportName() + ": " + report.getMessage(),
					reports);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getPendingOrderReport: Exception occurred "
							+ sqlEx.getLocalizedMessage());

			if (checkSQLStatus(sqlEx, report.getClientCode(),
					report.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			} else
				return new Response(-1, "TradeAnywhereExecution.getPendingOrderReport: No Record Found..."
						, null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getPendingOrderReport: Exception occurred "
							+ e.getLocalizedMessage());
			return (new Response(-1, report.getReportName()
					+ ": No Records Found", null));
		}
	}

	/**
	 * Order details for one tran id: session, tran id, source and requester in, code and message
	 * out in 5 and 6. The pages built here copy no client code, unlike most reports.
	 */
	public Response getOrderDetailsReport(TradeAnywhereReport report,
			Connection conn, Object buffer) {

		ResultSet rs = null;
		CallableStatement callStoredProc = null;

		String sqlOrderDetails = "{call OREGetOrderDetails(?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {

			belmebexLogger.debug("getOrderDetailsReport: User "
					+ report.getRequestedBy() + " requested for report.");

			callStoredProc = conn.prepareCall(sqlOrderDetails);

			callStoredProc.setString(1, report.getSessionNo()); // Session ID
			callStoredProc.setString(2, report.getTranID());
			callStoredProc.setInt(3, report.getSource());
			callStoredProc.setString(4, report.getRequestedBy());
			callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER); // Error
																				// code
			callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR); // Error
																				// message
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs, true)) {
					report.setErrorCode(callStoredProc.getInt(5));
					report.setMessage(callStoredProc.getString(6));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getOrderDetailsReport: User "
						+ report.getRequestedBy()
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info("getOrderDetailsReport: User "
						+ report.getRequestedBy()
						+ "'s request for report was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}

			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}
			// Paging as in the other reports; for a single page its lastRecord is set to the total
			// below.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				Object obj = report.getTempList().get(i);
				rpt.setObject(obj);
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}

			Response response = null;
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
				return response;
			}
			reports[reports.length - 1].setDownloadComplete();
			reports[reports.length - 1]
					.setLastRecord(reports[reports.length - 1]
							.getTotalNoOfRecords());
			response = new Response(report.getErrorCode(),
					report.getReportName() + ": " + report.getMessage(),
					reports);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getOrderDetailsReport: Exception occurred "
							+ sqlEx.getLocalizedMessage());

			if (checkSQLStatus(sqlEx, report.getClientCode(),
					report.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			} else
				return new Response(-1, "TradeAnywhereExecution.getOrderDetailsReport: No Record Found..."
						, null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getOrderDetailsReport: Exception occurred "
							+ e.getLocalizedMessage());
			return (new Response(-1, report.getReportName()
					+ ": No Records Found", null));
		}
	}

    /**
     * Order book report; it takes the same 16 parameters in the same order as
     * getPendingOrderReport but calls the order book procedure. Its log and error texts carry the
     * pending-order name.
     */
    public Response getOrderLogReport(TradeAnywhereReport report,
            Connection conn, Object buffer) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlPendingOrder = "{call OREOrderBookMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getPendingOrderReport: User "
                    + report.getRequestedBy() + " requested for report.");
            callStoredProc = conn.prepareCall(sqlPendingOrder);
            callStoredProc.setString(1, report.getSessionNo());
            callStoredProc.setString(2, report.getClientCode());
            callStoredProc.setString(3, report.getTradingAccount());
            callStoredProc.setString(4, report.getExchange());
            callStoredProc.setString(5, report.getGroup());
            callStoredProc.setString(6, report.getScrip());
            callStoredProc.setString(7, report.getPeriod());
            callStoredProc.setString(8, report.getOrderBY());
            callStoredProc.setInt(9, report.getSource());
            callStoredProc.setString(10, report.getRequestedBy());
            callStoredProc.setInt(11, report.getReportType());
            callStoredProc.setString(12, report.getOrderCategory());
            callStoredProc.setString(13, report.getLastUpdationDate());
            callStoredProc.setString(14, report.getLastUpdationTime());
            callStoredProc.registerOutParameter(15, Types.INTEGER);
            callStoredProc.registerOutParameter(16, Types.VARCHAR);
            // The assignment and the null test are combined; a null result set skips reading the
            // outputs.
            if ((rs = callStoredProc.executeQuery()) != null) {
                if (report.processResultSet(rs, true)) {
                    report.setErrorCode(callStoredProc.getInt(15));
                    report.setMessage(callStoredProc.getString(16));
                }
            }
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getPendingOrderReport: User "
                        + report.getRequestedBy()
                        + "'s request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");

            } else {
                belmebexLogger.info("getPendingOrderReport: User "
                        + report.getRequestedBy()
                        + "'s request for report was successful in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }

            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;
            if (buffer != null)
                ((BufferInterface) buffer).clearBuffer();
            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;
            for (int i = 0; i < reports.length; i++) {
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
                Object obj = report.getTempList().get(i);
                rpt.setObject(obj);
                rpt.setColumnList(report.getColumnList());
                rpt.setClientCode(report.getClientCode());
                reports[i] = rpt;
            }
            // Several pages: only the last is marked complete; one page also gets lastRecord set
            // to the total.
            if (reports.length > 1) {
                reports[reports.length - 1].setDownloadComplete();
                return new Response(report.getErrorCode(), report
                        .getReportName()
                        + ": " + report.getMessage(), reports);
            } else {
                reports[reports.length - 1].setDownloadComplete();
                reports[reports.length - 1]
                        .setLastRecord(reports[reports.length - 1]
                                .getTotalNoOfRecords());
                return new Response(report.getErrorCode(), report
                        .getReportName()
                        + ": " + report.getMessage(), reports);
            }
        } catch (SQLException sqlEx) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getPendingOrderReport: Exception occurred "
                            + sqlEx.getLocalizedMessage());
            if (checkSQLStatus(sqlEx, report.getClientCode(), report
                    .getRequestedBy())) {
                return new Response(DBFAILEDRESPONSECODE,
                        DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
            return new Response(-1,
                    "TradeAnywhereExecution.getPendingOrderReport: No Record Found...",
                    null);
        }  catch (Exception e) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getPendingOrderReport: Exception occurred "
                            + e.getLocalizedMessage());
            return new Response(-1, report.getReportName()
                    + ": No Records Found", null);
        }
    }

    /**
     * Net position report with 14 parameters: inputs 1-9, the M2MBPLFor selector in 10, update
     * date and time in 11-12 (null sent as one space), and outputs 13-14. Serves both the
     * NetPosition and M2MBPL report names.
     */
    public Response getM2MBPLReport(TradeAnywhereReport report,
            Connection conn, Object buffer) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlM2MBPLMIS = "{call OREClientM2MBPLMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getM2MBPLReport: User "
                    + report.getRequestedBy() + " requested for report.");
            callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
            callStoredProc.setString(1, report.getSessionNo());
            callStoredProc.setString(2, report.getClientCode());
            callStoredProc.setString(3, report.getTradingAccount());
            callStoredProc.setString(4, report.getExchange());
            callStoredProc.setString(5, report.getGroup());
            callStoredProc.setString(6, report.getScrip());
            callStoredProc.setString(7, report.getOrderBY());
            callStoredProc.setString(8, report.getRequestedBy());
            callStoredProc.setInt(9, report.getSource());
            callStoredProc.setString(10, report.getM2MBPLFor());

            if(report.getLastUpdationDate()==null){
                callStoredProc.setString(11, " ");    
                }else {
                    callStoredProc.setString(11, report.getLastUpdationDate());   
                }
            
            if(report.getLastUpdationTime()==null){
                callStoredProc.setString(12, " ");    
                }
            else{
                callStoredProc.setString(12, report.getLastUpdationTime());  
            }
            callStoredProc.registerOutParameter(13, Types.INTEGER);
            callStoredProc.registerOutParameter(14, Types.VARCHAR);
            
            rs = callStoredProc.executeQuery();
            // getMetaData is called before the null test, so a null result set throws here and the
            // generic catch returns No Records Found.
            rs.getMetaData(); 
            if (rs != null) {
                if (report.processResultSet(rs, true)) {
                    report.setErrorCode(callStoredProc.getInt(13));
                    report.setMessage(callStoredProc.getString(14));
                }
            }
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getM2MBPLReport: User "
                        + report.getRequestedBy()
                        + "'s request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");

            } else {
                belmebexLogger.info("getM2MBPLReport: User "
                        + report.getRequestedBy()
                        + "'s request for report was successful in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }

            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;
            if (buffer != null)
                ((BufferInterface) buffer).clearBuffer();
            // Pages built with the counting-down divisor, each copying name, total, columns and
            // client code.
            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;
            for (int i = 0; i < reports.length; i++) {
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
                Object obj = report.getTempList().get(i);
                rpt.setObject(obj);
                rpt.setColumnList(report.getColumnList());
                rpt.setClientCode(report.getClientCode());
                reports[i] = rpt;
            }
            if (reports.length > 1) {
                reports[reports.length - 1].setDownloadComplete();
                return new Response(report.getErrorCode(), report
                        .getReportName()
                        + ": " + report.getMessage(), reports);
            } else {
                reports[reports.length - 1].setDownloadComplete();
                reports[reports.length - 1]
                        .setLastRecord(reports[reports.length - 1]
                                .getTotalNoOfRecords());
                return new Response(report.getErrorCode(), report
                        .getReportName()
                        + ": " + report.getMessage(), reports);
            }
        } catch (SQLException sqlEx) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getM2MBPLReport: Exception occurred "
                            + sqlEx.getLocalizedMessage());
            if (checkSQLStatus(sqlEx, report.getClientCode(), report
                    .getRequestedBy())) {
                return new Response(DBFAILEDRESPONSECODE,
                        DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
            return new Response(-1,
                    "TradeAnywhereExecution.getPendingOrderReport: No Record Found...",
                    null);
        } catch (Exception e) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getM2MBPLReport: Exception occurred "
                            + e.getLocalizedMessage());
            return new Response(-1, report.getReportName()
                    + ": No Records Found", null);
        }
    }
    
    /**
     * Current-day variant of the net position report: the same 14-parameter layout with a
     * different procedure, and update date and time passed as-is, nulls included.
     */
    public Response getM2MBPLTodayReport(TradeAnywhereReport report,
            Connection conn, Object buffer) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlM2MBPLMIS = "{call OREClientM2MBPLMISCurrent__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getM2MBPLTodayReport: User "
                    + report.getRequestedBy() + " requested for report.");
            callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
            callStoredProc.setString(1, report.getSessionNo());
            callStoredProc.setString(2, report.getClientCode());
            callStoredProc.setString(3, report.getTradingAccount());
            callStoredProc.setString(4, report.getExchange());
            callStoredProc.setString(5, report.getGroup());
            callStoredProc.setString(6, report.getScrip());
            callStoredProc.setString(7, report.getOrderBY());
            callStoredProc.setString(8, report.getRequestedBy());
            callStoredProc.setInt(9, report.getSource());
            callStoredProc.setString(10, report.getM2MBPLFor());
            callStoredProc.setString(11, report.getLastUpdationDate());
            callStoredProc.setString(12, report.getLastUpdationTime());
            callStoredProc.registerOutParameter(13, Types.INTEGER);
            callStoredProc.registerOutParameter(14, Types.VARCHAR);
                       
            // A null result set skips the outputs, leaving the report's existing code in the
            // response.
            if ((rs = callStoredProc.executeQuery()) != null) {
                if (report.processResultSet(rs, true)) {
                    report.setErrorCode(callStoredProc.getInt(13));
                    report.setMessage(callStoredProc.getString(14));
                }
            }
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getM2MBPLTodayReport: User "
                        + report.getRequestedBy()
                        + "'s request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");

            } else {
                belmebexLogger.info("getM2MBPLTodayReport: User "
                        + report.getRequestedBy()
                        + "'s request for report was successful in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }

            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;
            if (buffer != null)
                ((BufferInterface) buffer).clearBuffer();
            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;
            for (int i = 0; i < reports.length; i++) {
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
                Object obj = report.getTempList().get(i);
                rpt.setObject(obj);
                rpt.setColumnList(report.getColumnList());
                rpt.setClientCode(report.getClientCode());
                reports[i] = rpt;
            }
            if (reports.length > 1) {
                reports[reports.length - 1].setDownloadComplete();
                return new Response(report.getErrorCode(), report
                        .getReportName()
                        + ": " + report.getMessage(), reports);
            } else {
                reports[reports.length - 1].setDownloadComplete();
                reports[reports.length - 1]
                        .setLastRecord(reports[reports.length - 1]
                                .getTotalNoOfRecords());
                return new Response(report.getErrorCode(), report
                        .getReportName()
                        + ": " + report.getMessage(), reports);
            }
        } catch (SQLException sqlEx) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getM2MBPLTodayReport: Exception occurred "
                            + sqlEx.getLocalizedMessage());
            if (checkSQLStatus(sqlEx, report.getClientCode(), report
                    .getRequestedBy())) {
                return new Response(DBFAILEDRESPONSECODE,
                        DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
            return new Response(-1,
                    "TradeAnywhereExecution.getPendingOrderReport: No Record Found...",
                    null);
        }  catch (Exception e) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getM2MBPLTodayReport: Exception occurred "
                            + e.getLocalizedMessage());
            return new Response(-1, report.getReportName()
                    + ": No Records Found", null);
        }
    }
    
    /**
     * Previous-day variant of the net position report, with the same layout as the current-day
     * one.
     */
    public Response getM2MBPLYesterdayReport(TradeAnywhereReport report,
            Connection conn, Object buffer) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlM2MBPLMIS = "{call OREClientM2MBPLMISPrevious__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getM2MBPLYesterdayReport: User "
                    + report.getRequestedBy() + " requested for report.");
            callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
            callStoredProc.setString(1, report.getSessionNo());
            callStoredProc.setString(2, report.getClientCode());
            callStoredProc.setString(3, report.getTradingAccount());
            callStoredProc.setString(4, report.getExchange());
            callStoredProc.setString(5, report.getGroup());
            callStoredProc.setString(6, report.getScrip());
            callStoredProc.setString(7, report.getOrderBY());
            callStoredProc.setString(8, report.getRequestedBy());
            callStoredProc.setInt(9, report.getSource());
            callStoredProc.setString(10, report.getM2MBPLFor());
            callStoredProc.setString(11, report.getLastUpdationDate());
            callStoredProc.setString(12, report.getLastUpdationTime());
            callStoredProc.registerOutParameter(13, Types.INTEGER);
            callStoredProc.registerOutParameter(14, Types.VARCHAR);
            
            
            if ((rs = callStoredProc.executeQuery()) != null) {
                if (report.processResultSet(rs, true)) {
                    report.setErrorCode(callStoredProc.getInt(13));
                    report.setMessage(callStoredProc.getString(14));
                }
            }
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getM2MBPLYesterdayReport: User "
                        + report.getRequestedBy()
                        + "'s request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");

            } else {
                belmebexLogger.info("getM2MBPLYesterdayReport: User "
                        + report.getRequestedBy()
                        + "'s request for report was successful in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }

            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;
            if (buffer != null)
                ((BufferInterface) buffer).clearBuffer();
            // With 5 entries and 12 records, lastRecord runs 12/5 = 2, 12/4 = 3, 12/3 = 4, 12/2 =
            // 6 and 12/1 = 12.
            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;
            for (int i = 0; i < reports.length; i++) {
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
                Object obj = report.getTempList().get(i);
                rpt.setObject(obj);
                rpt.setColumnList(report.getColumnList());
                rpt.setClientCode(report.getClientCode());
                reports[i] = rpt;
            }
            if (reports.length > 1) {
                reports[reports.length - 1].setDownloadComplete();
                return new Response(report.getErrorCode(), report
                        .getReportName()
                        + ": " + report.getMessage(), reports);
            } else {
                reports[reports.length - 1].setDownloadComplete();
                reports[reports.length - 1]
                        .setLastRecord(reports[reports.length - 1]
                                .getTotalNoOfRecords());
                return new Response(report.getErrorCode(), report
                        .getReportName()
                        + ": " + report.getMessage(), reports);
            }
        } catch (SQLException sqlEx) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getM2MBPLYesterdayReport: Exception occurred "
                            + sqlEx.getLocalizedMessage());
            if (checkSQLStatus(sqlEx, report.getClientCode(), report
                    .getRequestedBy())) {
                return new Response(DBFAILEDRESPONSECODE,
                        DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
            return new Response(-1,
                    "TradeAnywhereExecution.getPendingOrderReport: No Record Found...",
                    null);
        } catch (Exception e) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getM2MBPLYesterdayReport: Exception occurred "
                            + e.getLocalizedMessage());
            return new Response(-1, report.getReportName()
                    + ": No Records Found", null);
        }
    }

    /**
     * Saves a user's column list for one report kind; the procedure takes the user, a
     * pending-orders list in slot 2 and a trades list in slot 3, and returns code and message in 4
     * and 5. The trading message is reused as the reply, set to type 33 with the message prefixed
     * Save Report :.
     */
    private Response doSaveReport(TradeAnywhereTradingMessage trading,
            String user, int reportType, String columnList, Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlSaveReport = " {call ORESaveReportColumnList (?,?,?,?,?)}";
        try {
            callStoredProc = conn.prepareCall(sqlSaveReport);
            callStoredProc.setString(1, user);
            // position 2 takes a pending orders column list, position 3 a trades column list
            callStoredProc.setString(2,
                    (reportType == PENDINGORDERSREPORT) ? columnList
                            : null);
            // A reportType that is neither TRADESREPORT nor PENDINGORDERSREPORT sends null in both
            // slots.
            callStoredProc.setString(3,
                    (reportType == TRADESREPORT) ? columnList
                            : null);
            callStoredProc.registerOutParameter(4, Types.INTEGER);
            callStoredProc.registerOutParameter(5, Types.VARCHAR);
            callStoredProc.execute();
            int errorCode = callStoredProc.getInt(4);
            String message = callStoredProc.getString(5);

            callStoredProc.close();
            callStoredProc = null;
            // The same type 33 is set by executeTradingMessage's default branch, so both replies
            // share one type.
            trading.setTypeOfMessage(33);
            trading.setMessage("Save Report :" + message);
            return new Response(errorCode, message, trading);
        } catch (Exception e) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.doSaveReport: Exception occurred "
                            + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }

    /**
     * Only message type 32 is handled: it saves a report column list, with the message number
     * parsed as the report kind (1 trades, 2 pending orders) and the message text as the list.
     * Every other type gets type 33 and a not-supported text with response code 0. A non-numeric
     * message number is caught and returns a server-error response.
     */
    public Response executeTradingMessage(TradeAnywhereTradingMessage trading,
            Connection conn) {
        try {
            switch (trading.getTypeOfMessage()) {
            // save report column list
            case 32:
              return doSaveReport(trading, trading.getUser(), Integer
              .parseInt(trading.getMessageNum()), trading.getMessage(),
              conn);

               default:
                trading.setTypeOfMessage(33);
                trading
                        .setMessage("The operation requested is not supported by ORE.");
                return new Response(0,
                        "The operation requested is not supported by ORE.",
                        trading);
            }
        } catch (Exception e) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.executeTradingMessage: Exception occurred "
                            + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }
	
	/** This method invokes the stored procedure OREExerciseAddOrder to place an exercise order
	 * and, on success, passes the returned packet to the exchange queue.
	 */
	public Response placeExerciseOrder(TradeAnywhereOrder order,Connection conn)
	{
		CallableStatement callStoredProc = null;
		// 22 parameters: inputs 1-15, outputs code 16, tran id 17 (DECIMAL read with getInt) and
		// message 18, warehouse 19 and demat 20 as inputs, then packet 21 and queue number 22.
		String sqlPlaceExerciseOrder = " {call OREExerciseAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}"; 
		long tm = System.currentTimeMillis();
		int QueueNumber=0;
		String queueName=null;
		boolean status=false;
		String packetToQueue=null;
		String sqlPlaceOrder=null;
		
		try
		{
			// Logging the invoking user and the symbol
			belmebexLogger.debug("placeExerciseOrder: Request received for user "+ order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());
			
			// Passing request parameters
			callStoredProc = conn.prepareCall(sqlPlaceExerciseOrder);
			callStoredProc.setString(1,order.getSessionNo());
			callStoredProc.setString(2,order.getClientCode());
			callStoredProc.setInt(3,order.getSource());
			callStoredProc.setString(4,order.getTradingAccount());
			callStoredProc.setString(5,order.getPassword());
			callStoredProc.setString(6,order.getExchange());
			callStoredProc.setString(7,order.getScrip());
			callStoredProc.setInt(8,order.getQuantity());
			// The exercise type is turned into text by concatenation with an empty string.
			callStoredProc.setString(9,order.getExerciseType()+"");
			callStoredProc.setString(10,order.getMarketSegment());
			callStoredProc.setString(11,order.getCurrency());
			callStoredProc.setString(12,order.getOrderPlacedBy());
			callStoredProc.setString(13,order.getRemarks());
			callStoredProc.setString(14,order.getProductType());
			callStoredProc.setString(15,order.getOrderTerms());
			callStoredProc.registerOutParameter(16,Types.INTEGER);
			callStoredProc.registerOutParameter(17,java.sql.Types.DECIMAL);
			callStoredProc.registerOutParameter(18,Types.VARCHAR);
			callStoredProc.setString(19,order.getWarehouse());
			callStoredProc.setInt(20,order.getDemat());
			callStoredProc.registerOutParameter(21,Types.VARCHAR);
			callStoredProc.registerOutParameter(22,Types.INTEGER);
			
			//Executing the stored procedure
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(16));
			order.setTranID(callStoredProc.getInt(17)+"");
			order.setMessage(callStoredProc.getString(18));
			packetToQueue=callStoredProc.getString(21);
			QueueNumber=callStoredProc.getInt(22);
				
			
			if (order.getErrorCode() != 0)  // Order Placement failed
			{
				belmebexLogger.debug("placeExerciseOrder: User "+ order.getClientCode()+ "'s request for Placing Exercise order failed with message "+ order.getMessage()+ " in " + (System.currentTimeMillis()-tm) +"ms.");
			}
			else
			{
				belmebexLogger.info("placeExerciseOrder: User " + order.getClientCode() + "'s request for Placing Exercise order was successful with tranID = "+order.getTranID()+" in " + (System.currentTimeMillis()-tm) +"ms.");
					
				// if packet is not empty pass it to queue
				if(packetToQueue!=null&&!packetToQueue.equals(""))
				{
					// Queue name as in placeOrder: the lowercased exchange followed by the queue
					// number.
					queueName=(order.getExchange().toLowerCase())+QueueNumber;
					if(queueName!=null)
						status=tradeSendToQueue.MQSend(packetToQueue,queueName);
					// A failed send records -99800 through the order-response procedure and
					// returns -99800 with a fixed message, whatever the procedure reports.
					if(status==false)
					{
						belmebexLogger.debug("Message Sending Failed...");
						try
						{
							
						
							sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
							// Recording the queue failure as the order response
							callStoredProc=conn.prepareCall(sqlPlaceOrder);
							callStoredProc.setString(1,order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							callStoredProc.setString(3,null);
							callStoredProc.setInt(4,-99800);
							callStoredProc.setString(5, "Error while placing Order in Queue"+queueName);
							callStoredProc.setDouble(6, 0.00);
							callStoredProc.registerOutParameter(7,java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
							
							//Executing the stored procedure
							callStoredProc.execute();
							order.setErrorCode(callStoredProc.getInt(7));
							order.setMessage(callStoredProc.getString(8));
							
							// Closing the Statement
							callStoredProc.close();
							callStoredProc = null;
							if(order.getErrorCode()== 0)
							{
								belmebexLogger.debug("Error while placing Exercise Order in Queue"+queueName);
								
							}
							Response response = new Response(-99800,"Place Exercise order rejected due to system error, kindly try after some time.", order);
							return response;
						}
						catch(Exception eR)
						{
							belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+ eR.getLocalizedMessage());
							return errorResponse(eR);
						}
						
					}
					else
						belmebexLogger.debug("Message sent to queue successfully");
				}
			}
				
			// Closing the Statement
			callStoredProc.close();
			callStoredProc = null;
				
			// Creating response 
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		}
		catch(SQLException sqlEx)
		{
			belmebexLogger.warn("TradeAnywhereExecution.placeExerciseOrder: Exception occurred " + sqlEx.getLocalizedMessage());
			
			// On DB failure return the DB failure response
			if(checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy()))
			{
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			return new Response(-1, "TradeAnywhereExecution.placeExerciseOrder: Exception occurred "+ sqlEx.getLocalizedMessage(),null);
		}
		catch(Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.placeExerciseOrder: Exception occurred "+ e.getLocalizedMessage());
			return errorResponse(e);		
		}
	}
	
	
	
	/** This method invokes the stored procedure OREExerciseModifyOrder to modify an exercise order
	 * and, on success, passes the returned packet to the exchange queue.
	 */
	public Response modifyExerciseOrder(TradeAnywhereOrder order,Connection conn)
	{
		String packetToQueue=null;
		int QueueNumber=0;
		String queueName=null;
		boolean status=false;
		String sqlModifyOrder=null;
		
		CallableStatement callStoredProc=null;
		// 20 parameters: session, tran id, client, account, password, exchange, quantity, exercise
		// type, source, placer, original remaining quantity, segment, remarks and terms in; code
		// 15 and message 16 out; warehouse 17 and demat 18 in; packet 19 and queue number 20 out.
		String sqlModifyExerciseOrder = " {call OREExerciseModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		
		try
		{	
			// Logging the invoking user and the symbol
			belmebexLogger.debug("ModifyExerciseOrder: Request received for user "+ order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());
			
			// Passing request parameters
			callStoredProc= conn.prepareCall(sqlModifyExerciseOrder);

			callStoredProc.setString(1, order.getSessionNo());
			// The tran id must parse as an int; otherwise the generic catch returns a server-error
			// response.
			callStoredProc.setInt(2,Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3,order.getClientCode());
			callStoredProc.setString(4,order.getTradingAccount());
			callStoredProc.setString(5,order.getPassword());
			callStoredProc.setString(6,order.getExchange());
			callStoredProc.setInt(7,order.getQuantity());
			callStoredProc.setString(8,order.getExerciseType()+"");
			callStoredProc.setInt(9,order.getSource());
			callStoredProc.setString(10,order.getOrderPlacedBy());
			callStoredProc.setInt(11,order.getOrigRemainingQty());
			callStoredProc.setString(12,order.getMarketSegment());
			callStoredProc.setString(13,order.getRemarks());
			callStoredProc.setString(14,order.getOrderTerms());
			callStoredProc.registerOutParameter(15,Types.INTEGER);
			callStoredProc.registerOutParameter(16,Types.VARCHAR);
			callStoredProc.setString(17,order.getWarehouse());
			callStoredProc.setInt(18,order.getDemat());
			callStoredProc.registerOutParameter(19,Types.VARCHAR);
			callStoredProc.registerOutParameter(20,Types.INTEGER);
			
			//Executing the stored procedure
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(15));
			order.setMessage(callStoredProc.getString(16));
			packetToQueue=callStoredProc.getString(19);
			QueueNumber=callStoredProc.getInt(20);
				
			if (order.getErrorCode() != 0)  
			{
				belmebexLogger.debug("ModifyExerciseOrder: User "+ order.getClientCode()+ "'s request for Modify Exercise order failed with message "+ order.getMessage()+ " in " + (System.currentTimeMillis()-tm) +"ms.");
			}
			else
			{
				belmebexLogger.info("ModifyExerciseOrder: User " + order.getClientCode() + "'s request for Modify Exercise order was successful with tranID = "+order.getTranID()+" in " + (System.currentTimeMillis()-tm) +"ms.");
					
				// if packet is not empty pass it to queue
				if(packetToQueue!=null&&!packetToQueue.equals(""))
				{
					queueName=(order.getExchange().toLowerCase())+QueueNumber;
					if(queueName!=null)
						status=tradeSendToQueue.MQSend(packetToQueue,queueName);
					// A failed send is recorded with -99801 through the modify-reject procedure;
					// the response sent back carries -99802.
					if(status==false)
					{
						belmebexLogger.warn("Message sending Failed...");
						try
						{
							sqlModifyOrder=" {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";
							callStoredProc=conn.prepareCall(sqlModifyOrder);
							callStoredProc.setString(1,order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							callStoredProc.setInt(3,-99801);
							callStoredProc.setString(4, "Error while placing Order in Queue"+queueName);
							callStoredProc.setDouble(5, 0.00);
							callStoredProc.registerOutParameter(6,java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
							
							//Executing the stored procedure
							callStoredProc.execute();
							order.setErrorCode(callStoredProc.getInt(6));
							order.setMessage(callStoredProc.getString(7));
							
							// Closing the Statement
							callStoredProc.close();
							callStoredProc = null;
							if(order.getErrorCode()== 0)
							{
								belmebexLogger.debug("Error while placing Modify Exercise Order in Queue :"+queueName);
								
							}
							Response response = new Response(-99802,"Modify Exercise order rejected due to system error, kindly try after some time.", order);
							return response;
						}
						catch(Exception eR)
						{
							belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+ eR.getLocalizedMessage());
							return errorResponse(eR);
						}
						
					}
					else
						belmebexLogger.debug("Message sent to queue successfully");
				}
			}
			
			// Closing the Statement
			callStoredProc.close();
			callStoredProc = null;
                        
			// Creating response 
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		}
		catch(SQLException sqlEx)
		{
			belmebexLogger.warn("TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred "+ sqlEx.getLocalizedMessage());
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
			{
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			return new Response(-1, "TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred "+ sqlEx.getLocalizedMessage(),null);
		}
		catch(Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred "+ e.getLocalizedMessage());
			return errorResponse(e);
		}
		
	}
	
	/** This method invokes the stored procedure OREExerciseCancelOrder to cancel an exercise order
	 * and, on success, passes the returned packet to the exchange queue.
	 */
	public Response cancelExerciseOrder(TradeAnywhereOrder order,Connection conn)
	{
		String packetToQueue=null;
		int QueueNumber=0;
		String queueName=null;
		boolean status=false;
		String sqlCancelOrder=null;
		
		CallableStatement callStoredProc = null;
		// 13 parameters: inputs 1-9 as for a normal cancel, then outputs code 10, message 11,
		// packet 12 and queue number 13; there is no fixed input like slot 12 of cancelOrder.
		String sqlCancelExerciseOrder = " {call OREExerciseCancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		
		try
		{
			// Logging the invoking user and the symbol
			belmebexLogger.debug("CancelExerciseOrder: Request received for user "+ order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());
			
			// Passing request parameters 
			callStoredProc = conn.prepareCall(sqlCancelExerciseOrder);
			callStoredProc.setString(1,order.getSessionNo());
			// A non-numeric tran id throws here and the generic catch returns a server-error
			// response.
			callStoredProc.setInt(2,Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3,order.getClientCode());
			callStoredProc.setString(4,order.getTradingAccount());
			callStoredProc.setString(5,order.getPassword());
			callStoredProc.setString(6,order.getExchange());
			callStoredProc.setString(7,order.getOrderPlacedBy());
			callStoredProc.setInt(8,order.getSource());
			callStoredProc.setString(9,order.getRemarks());
			callStoredProc.registerOutParameter(10,Types.INTEGER);
			callStoredProc.registerOutParameter(11,Types.VARCHAR);
			callStoredProc.registerOutParameter(12,Types.VARCHAR);
			callStoredProc.registerOutParameter(13,Types.INTEGER);
			
			//Executing the stored procedure
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(10));
			order.setMessage(callStoredProc.getString(11));
			packetToQueue=callStoredProc.getString(12);
			QueueNumber=callStoredProc.getInt(13);
				
			if (order.getErrorCode() != 0)	// Cancellation failed
			{
				belmebexLogger.debug("cancelExerciseOrder: User "+ order.getClientCode()+ "'s request for cancel Exercise order failed with message "+ order.getMessage()+ " in " + (System.currentTimeMillis()-tm) +"ms.");
			}
			else
			{
				belmebexLogger.info("cancelExerciseOrder: User " + order.getClientCode() + "'s request for cancel Exercise order was successful with tranID = "+order.getTranID()+" in " + (System.currentTimeMillis()-tm) +"ms.");
					
				// if packet is not empty pass it to queue
				if(packetToQueue!=null&&!packetToQueue.equals(""))
				{
					queueName=(order.getExchange().toLowerCase())+QueueNumber;
					if(queueName!=null)
						status=tradeSendToQueue.MQSend(packetToQueue,queueName);
					// A failed send records -99802 through the cancel-reject procedure and returns
					// -99802 with a retry message.
					if(status==false)
					{
						belmebexLogger.warn("Message Sending Failed...");
						try
						{
							sqlCancelOrder=" {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
							callStoredProc=conn.prepareCall(sqlCancelOrder);
							callStoredProc.setString(1,order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							callStoredProc.setInt(3,-99802);
							callStoredProc.setString(4, "Error while placing Order in Queue"+queueName);
							callStoredProc.registerOutParameter(5,java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
							
							//Executing the stored procedure
							callStoredProc.execute();
							order.setErrorCode(callStoredProc.getInt(5));
							order.setMessage(callStoredProc.getString(6));
							
							// Closing the Statement
							callStoredProc.close();
							callStoredProc = null;
							if(order.getErrorCode()== 0)
							{
								belmebexLogger.debug("Error while Placing Cancel Exercise Order in Queue"+queueName);
								
							}
							Response response = new Response(-99802,"Placing Cancel Exercise order rejected due to system error, kindly try after some time.", order);
							return response;
						}
						catch(Exception eR)
						{
							belmebexLogger.warn("TradeAnywhereExecution.CancelExercise Order: Exception occurred "+ eR.getLocalizedMessage());
							return errorResponse(eR);
						}
						
					}
					else
						belmebexLogger.debug("Message sent to queue successfully");
				}
			}
			
			// Closing the Statement
			callStoredProc.close();
			callStoredProc = null;
                        
			// Creating response 
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		}
		catch(SQLException sqlEx)
		{
			belmebexLogger.warn("TradeAnywhereExecution.cancelExerciseOrder: Exception occurred "+ sqlEx.getLocalizedMessage());
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
			{
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			return new Response(-1, "TradeAnywhereExecution.cancelExerciseOrder: Exception occurred "+ sqlEx.getLocalizedMessage(),null);
		}
		catch(Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.cancelExerciseOrder: Exception occurred "+ e.getLocalizedMessage());
			return errorResponse(e);			
		}
	}
	
	/**This method calls the stored procedure OREExerciseOrderMIS to generate the exercise report.
	 */
	public Response getExerciseReport(TradeAnywhereReport report,Connection conn ,Object buffer)
	{
		ResultSet rs=null;
		CallableStatement callStoredProc=null;
		// 12 parameters with code and message outputs in 11 and 12; serves both the exercise and
		// the delivery report names.
		String sqlExericseReport = "{call OREExerciseOrderMIS(?,?,?,?,?,?,?,?,?,?,?,?)}"; 
		long tm = System.currentTimeMillis();
		
		try
		{	
			// Logging the requesting user
			belmebexLogger.debug("getExericseReport: User "+ report.getRequestedBy() + " requested for report." );
			
			// Passing request parameters
			callStoredProc= conn.prepareCall(sqlExericseReport);

			callStoredProc.setString(1, report.getSessionNo());
            callStoredProc.setString(2, report.getClientCode());
            callStoredProc.setString(3,report.getTradingAccount());
			callStoredProc.setString(4,report.getExchange());
			callStoredProc.setString(5, report.getGroup());
			callStoredProc.setString(6,report.getScrip());
			callStoredProc.setString(7,report.getPeriod());
			callStoredProc.setString(8,report.getOrderBY());
			callStoredProc.setInt(9,report.getSource());
			callStoredProc.setString(10,report.getRequestedBy());
			callStoredProc.registerOutParameter(11,Types.INTEGER);
			callStoredProc.registerOutParameter(12,Types.VARCHAR);
			
			//Executing the stored procedure
			rs=callStoredProc.executeQuery();
			if(rs!=null)
			{
				if(report.processResultSet(rs,true))
				{
					report.setErrorCode(callStoredProc.getInt(11));
					report.setMessage(callStoredProc.getString(12));
				}
			}
				
			if(report.getErrorCode() != 0) // Report failed
			{
				belmebexLogger.debug("getExericseReport: User "+ report.getRequestedBy()+ "'s request for report failed with message "+ report.getMessage()+ " in " + (System.currentTimeMillis()-tm) +"ms.");
			}
			else
			{
				belmebexLogger.info("getExericseReport: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis()-tm) +"ms.");
			}
			
			callStoredProc.close();
			callStoredProc = null;
			if(rs!=null)
				rs=null;
			
			if(buffer!=null)
				((BufferInterface)buffer).clearBuffer();
            // Unlike the paged reports, the whole report object is marked complete and returned as
            // the single payload.
            report.setDownloadComplete(); 
			// Creating response
			Response response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), report);
			return response;
		}
		catch(SQLException sqlEx)
		{
			belmebexLogger.warn("TradeAnywhereExecution.getExericseReport: Exception occurred "+ sqlEx.getLocalizedMessage());
			if(checkSQLStatus(sqlEx, report.getClientCode(), report.getRequestedBy()))
			{
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,getResponseForDBError(report));
			}
			return new Response(-1, "TradeAnywhereExecution.getExericseReport:  No Record Found...",null);
		}
		catch(Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.getExericseReport: Exception occurred "+ e.getLocalizedMessage());
			// A non-SQL failure here returns a server-error response, not No Records Found.
			return errorResponse(e);		
		}	
	}
    //Report execution namely get2L3LActivityLog
    public Response get2L3LActivityLog(TradeAnywhereReport report, Connection conn, Object bufferObj) 
    {
        ResultSet rs = null;
        CallableStatement callStoredProc=null;
        // 15 parameters: report date in 7, report type 11, order type 12 and order category 13,
        // outputs 14 and 15.
        String sql2L3LActivityLog="{call OREClientActivity2L3LMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try
        {
            
            belmebexLogger.debug("get2L3LActivityLog: User " + report.getRequestedBy() + " requested for report.");
            
            callStoredProc = conn.prepareCall(sql2L3LActivityLog);
            
            callStoredProc.setString(1,report.getSessionNo());
            callStoredProc.setString(2,report.getClientCode());
            callStoredProc.setString(3,report.getTradingAccount());
            callStoredProc.setString(4,report.getExchange());
            callStoredProc.setString(5,report.getGroup());
            callStoredProc.setString(6,report.getScrip());
            callStoredProc.setString(7,report.getReportDate());
            callStoredProc.setString(8,report.getOrderBY());
            callStoredProc.setInt(9,report.getSource());
            callStoredProc.setString(10,report.getRequestedBy());
            callStoredProc.setInt(11, report.getReportType());
            callStoredProc.setString(12, report.getOrderType());
            callStoredProc.setString(13, report.getOrderCategory());
            callStoredProc.registerOutParameter(14,Types.INTEGER);
            callStoredProc.registerOutParameter(15,Types.VARCHAR);
            
            rs =callStoredProc.executeQuery();
            
            // processResultSet runs only for a non-null result set, and the outputs are read only
            // when it returns true.
            if(rs != null && report.processResultSet(rs, true))
            {
                report.setErrorCode(callStoredProc.getInt(14));
                report.setMessage(callStoredProc.getString(15));
            }
            
            if ( report.getErrorCode() != 0)
            {
                belmebexLogger.debug("get2L3LActivityLog: User " + report.getRequestedBy() + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            }
            else
            {
                belmebexLogger.info("get2L3LActivityLog: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }
            
            callStoredProc.close();
            callStoredProc =null;
            
            if(rs!=null)
            {
                rs = null;     
            }
            if(bufferObj != null)
            {
                ((BufferInterface)bufferObj).clearBuffer();
            }
            
            // Returned as one report object, with no paging and no download-complete mark.
            Response response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), report);
            
            return response;
        }
        catch(SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.get2L3LActivityLog: Exception occurred " + sqlEx.getLocalizedMessage());
            if(checkSQLStatus(sqlEx, report.getClientCode(), report.getRequestedBy()))
            {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
            else
            {
                return new Response(-1, "TradeAnywhereExecution.get2L3LActivityLog:  No Record Found...", null);
            }
        }
        catch(Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.get2L3LActivityLog: Exception occurred " + e.getLocalizedMessage());
            return new Response(-1, report.getReportName() + ": " + "No Records Found", null);
        }
    }
    
    /* Function to convert the product of a net position */
    public Response getConvertProduct(TradeAnywhereOrder order, Connection conn)
    {
        CallableStatement callStoredProc = null;
        // Converts a net position's product through a 13-parameter procedure: inputs 1-8 (8 always
        // empty), code and message out in 9 and 10, then the delivery flag, the order's
        // oldModifiedProduct and the trading account in 11-13.
        String sqlConvertToDelivery = "{call OreConvertProductFromNetPosition(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try
        {
            belmebexLogger.debug("getConvertProduct: User " + order.getClientCode() + " requested for report.");
            
            callStoredProc = conn.prepareCall(sqlConvertToDelivery);

            callStoredProc.setString(1, order.getSessionNo());
            callStoredProc.setString(2, order.getClientCode());
            callStoredProc.setString(3, order.getScrip());
            callStoredProc.setInt(4, order.getSource());
            callStoredProc.setString(5, order.getExchange());
            callStoredProc.setString(6, order.getBuySellType());
            callStoredProc.setInt(7, order.getQuantity());
            callStoredProc.setString(8, "");
            callStoredProc.registerOutParameter(9, Types.INTEGER);
            callStoredProc.registerOutParameter(10, Types.VARCHAR);
            callStoredProc.setString(11 , order.getDeliveryFlag()); 
            callStoredProc.setString(12 , order.oldModifiedProduct); 
            callStoredProc.setString(13 , order.getTradingAccount()); 
            // execute is true when the first result is a result set; each non-blank first column
            // of its rows is a message handed to the first trade-message relayer.
            if(callStoredProc.execute())
			{
                ResultSet rs = callStoredProc.getResultSet();  
                int cnt=0;
                String revMsg;
                if(rs!=null)
                {
                    while(rs.next())
                    {
                        revMsg=rs.getString(1);
                        if (revMsg!=null && !(revMsg.trim().equalsIgnoreCase("")) )
                        {
                            // isQueue true sends the text through the message-queue relayer; any
                            // other value sends its bytes, in the platform default charset,
                            // through the UDP relayer.
                            if (isQueue!=null && isQueue.equalsIgnoreCase("true"))
                            {
                                ((MSMQMessageRelayer)serverObj.tradeMessage[0]).addToBuffer(revMsg);
                            }
                            else
                            {
                                ((UDPMessageRelayer)serverObj.tradeMessage[0]).addToBuffer(revMsg.getBytes());
                            }
                        }
                    }
                }
			}
            
            // Outputs are read after all rows have been relayed.
            order.setErrorCode(callStoredProc.getInt(9));
            order.setMessage(callStoredProc.getString(10));
            Response response;
            if ( order.getErrorCode() != 0)
            {
                belmebexLogger.debug("getConvertProduct: User " + order.getClientCode() + "'s request for report failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
                
                // The response code is 0 in both branches with a processing text; the real outcome
                // is the code and message on the order payload.
                response = new Response(0, "Product Conversion  Processing..... ", order);
            }
            else
            {
                String tmp = order.getMessage();
                // On success the procedure's message gets . Product modified successfully
                // appended.
                order.setMessage(tmp + ". Product modified successfully");
                belmebexLogger.info("getConvertProduct: User " + order.getClientCode() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
                response = new Response(0, "Product Conversion  Processing..... ", order);
            }
            
            
            callStoredProc.close();
            callStoredProc =null;
            
            return response;
        }
        catch(SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getConvertProduct: Exception occurred " + sqlEx.getLocalizedMessage());
            if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
            {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
            }
            else
            {
                return new Response(-1, "TradeAnywhereExecution.getConvertProduct:  Exception occurred " + sqlEx.getLocalizedMessage(), null);
            }
        }
        catch(Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getConvertProduct: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }
    
    //Report execution namely getClientInformation
    public Response getClientInformation(TradeAnywhereReport report, Connection conn, Object bufferObj) 
    {
        ResultSet rs = null;
        CallableStatement callStoredProc=null;
        // Dealer-client mapping report with 9 parameters: slot 5 is always null, update date and
        // time go in 6 and 7, and outputs 8 and 9 carry code and message.
        String sqlClientInformation="{call OREClientDealerMap(?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try
        {
            belmebexLogger.debug("getClientInformation: User " + report.getRequestedBy() + " requested for report.");
            
            callStoredProc = conn.prepareCall(sqlClientInformation);
            
            callStoredProc.setString(1,report.getSessionNo());
            callStoredProc.setString(2,report.getClientCode());
            callStoredProc.setInt(3,report.getSource());
            callStoredProc.setString(4,report.getRequestedBy());
            callStoredProc.setString(5, null);
            callStoredProc.setString(6, report.getLastUpdationDate());
            callStoredProc.setString(7, report.getLastUpdationTime());
            callStoredProc.registerOutParameter(8,Types.INTEGER);
            callStoredProc.registerOutParameter(9,Types.VARCHAR);
            // Logs every input value at info level before the call.
            belmebexLogger.info("Paramenter Values 1 -> " + report.getSessionNo() + " 2 -> " + report.getClientCode() + " 3 -> " + report.getSource() + " 4 -> " + report.getRequestedBy() + " 5 -> null 6 -> " + report.getLastUpdationDate() + " 7 -> " + report.getLastUpdationTime());
            
            rs =callStoredProc.executeQuery();
            
            if(rs != null && report.processResultSet(rs, true))
            {
                report.setErrorCode(callStoredProc.getInt(8));
                report.setMessage(callStoredProc.getString(9));
            }
            
            if ( report.getErrorCode() != 0)
            {
                belmebexLogger.debug("getClientInformation: User " + report.getRequestedBy() + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            }
            else
            {
                belmebexLogger.info("getClientInformation: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }
            
            callStoredProc.close();
            callStoredProc =null;
            
            if(rs!=null)
            {
                rs = null;     
            }
            if(bufferObj != null)
            {
                ((BufferInterface)bufferObj).clearBuffer();
            }
            
            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;
            for ( int i=0;i<reports.length;i++ )
            {
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
                Object obj = report.getTempList().get(i);
                rpt.setObject(obj);
                rpt.setColumnList(report.getColumnList());
                reports[i] = rpt;
            }
            
            // Only the last page is marked complete; its lastRecord already equals the total
            // because the divisor reaches 1. An empty temp list makes the index -1 and the generic
            // catch returns No Records Found.
            reports[reports.length-1].setDownloadComplete();
            Response response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
            
            return response;
        }
        catch(SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getClientInformation: Exception occurred " + sqlEx.getLocalizedMessage());
            if(checkSQLStatus(sqlEx, report.getClientCode(), report.getRequestedBy()))
            {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
            else
            {
                return new Response(-1, "TradeAnywhereExecution.getClientInformation:  No Record Found...", null);
            }
        }
        catch(Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getClientInformation: Exception occurred " + e.getLocalizedMessage());
            return new Response(-1, report.getReportName() + ": " + "No Records Found", null);
        }
    }
    
    ///  method to submit all Bulk orders
    public Response submitAllBulkOrders(TradeAnywhereOrder order, Connection conn )
    {
        CallableStatement callStoredProc = null;
        // Releases held bulk orders: session, tran id as text, placer and source in, code and
        // message out in 5 and 6. Nothing is queued here.
        String sqlSubmitAllBulkOrder= " {call OREReleaseBulkOrders (?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try
        {
            belmebexLogger.debug("submitAllBulkOrders: Request received for user " + order.getClientCode());
            
            callStoredProc = conn.prepareCall(sqlSubmitAllBulkOrder);
            callStoredProc.setString(1, order.getSessionNo());
            callStoredProc.setString(2,order.getTranID());
            callStoredProc.setString(3,order.getOrderPlacedBy());
            callStoredProc.setInt(4, order.getSource() );
            callStoredProc.registerOutParameter(5,Types.INTEGER);
            callStoredProc.registerOutParameter(6,Types.VARCHAR);
            
            callStoredProc.execute();
            
            
            order.setErrorCode(callStoredProc.getInt(5));
            order.setMessage(callStoredProc.getString(6));
            
            if ( order.getErrorCode() != 0 )
            {
                belmebexLogger.info("submitAllBulkOrders: User " + order.getClientCode() + "'s request for submit All Bulk Orders failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            }
            else
            {
                belmebexLogger.info("submitAllBulkOrders: User " + order.getClientCode() + "'s request for submit All Bulk Orders was successful with tranID = " + order.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            }
            
            callStoredProc.close();
            callStoredProc =null;
            
            Response response = new Response(order.getErrorCode(), order.getMessage(), order);
            return response;
        }
        catch(SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.submitAllBulkOrders: Exception occurred " + sqlEx.getLocalizedMessage());
            if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
            {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
            }
            else
            {
                return new Response(-1, "TradeAnywhereExecution.submitAllBulkOrders: Exception occurred " + sqlEx.getLocalizedMessage(), null);
            }
        }
        catch(Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.submitAllBulkOrders: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }
    
    //  method to cancel All Orders
    public Response cancelAllOrders(TradeAnywhereOrder order, Connection conn)
    {
        String packetToQueue=null;
        StringBuffer successBuf=new StringBuffer();
        StringBuffer failureBuf=new StringBuffer();
        String tranId=null;
        StringTokenizer tokens=null;
        int QueueNumber=0;
        String queueName=null;
        boolean status=false;
        String sqlCancelOrder=null;
        CallableStatement callStoredProc = null;
        // 12 parameters per tran id: session, tran id, placer, source and buy/sell indicator in;
        // code 6 and exchange 7 out; two empty strings and MAR in 8-10; packet 11 and queue number
        // 12 out.
        String sqlCancelAllOrder= " {call ORECancelAllOrders (?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        // Tran ids are separated by ^ and each is cancelled by its own call; for 101^102 two calls
        // run. The tokenizer is built before the try, so a null tran id throws
        // NullPointerException to executeOrder, which answers with a server-error response.
        tokens= new StringTokenizer(order.getTranID(),"^");
        
        try
        {
            belmebexLogger.debug("CancelAllOrders: Request received for user " + order.getClientCode());
            while(tokens.hasMoreTokens())
            {
                tranId=tokens.nextToken();
                callStoredProc = conn.prepareCall(sqlCancelAllOrder);
                callStoredProc.setString(1, order.getSessionNo());
                callStoredProc.setString(2,tranId);
                callStoredProc.setString(3,order.getOrderPlacedBy());
                callStoredProc.setInt(4, order.getSource() );
                callStoredProc.setString(5,order.getBuySellIndicator());
                callStoredProc.registerOutParameter(6,Types.INTEGER);
                callStoredProc.registerOutParameter(7,Types.VARCHAR);
                callStoredProc.setString(8, "");
                callStoredProc.setString(9, "");
                callStoredProc.setString(10, "MAR");
                callStoredProc.registerOutParameter(11,Types.VARCHAR);
                callStoredProc.registerOutParameter(12,Types.INTEGER);
                callStoredProc.execute();
                
                order.setErrorCode(callStoredProc.getInt(6));
                // Output 7 is written into the order's exchange field, which later names the
                // queue; on a failure it also becomes the message.
                order.setExchange(callStoredProc.getString(7));
                packetToQueue=callStoredProc.getString(11);
                QueueNumber=callStoredProc.getInt(12);
                
                if ( order.getErrorCode() != 0 )
                {
                    belmebexLogger.debug("cancelOrder: User " + order.getClientCode() + "'s request for cancel order failed with message " + order.getExchange() + " in " + (System.currentTimeMillis() - tm) + "ms.");
                    order.setMessage(callStoredProc.getString(7));
                    // A procedure failure lists the tran id among the failures and moves on to the
                    // next id.
                    failureBuf.append(tranId);
                    failureBuf.append(",");
                }
                else
                {
                    belmebexLogger.info("cancelOrder: User " + order.getClientCode() + "'s request for cancel order was successful in " + (System.currentTimeMillis() - tm) + "ms.");
                    if(packetToQueue!=null && !packetToQueue.equals(""))
                    {
                        /* Get Queue Name For Exchange */
                        queueName = order.getExchange().toLowerCase() + QueueNumber;
                        if(queueName != null)
                        {
                            status = tradeSendToQueue.MQSend(packetToQueue,queueName);
                        }
                        // Only a queued cancel counts as success; a send failure records a -99802
                        // reject for that id and lists it as failed.
                        if(status)
                        {
                            belmebexLogger.debug("Message sent to queue successfully");
                            successBuf.append(tranId);
                            successBuf.append(",");
                        }
                        else
                        {
                            try
                            {
                                
                                sqlCancelOrder= " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
                                callStoredProc = conn.prepareCall(sqlCancelOrder);
                                callStoredProc.setString(1, tranId );
                                callStoredProc.setString(2, order.getExchange() );
                                callStoredProc.setInt(3, -99802 );
                                callStoredProc.setString(4, "Error while placing Order in Queue");
                                callStoredProc.registerOutParameter(5,Types.INTEGER);
                                callStoredProc.registerOutParameter(6,Types.VARCHAR);
                                callStoredProc.execute();
                                
                                order.setErrorCode(callStoredProc.getInt(5));
                                order.setMessage(callStoredProc.getString(6));
                                
                                if ( order.getErrorCode() == 0 )
                                {
                                    belmebexLogger.debug("Error while placing Order in Queue");
                                }
                                failureBuf.append(tranId);
                                failureBuf.append(",");
                            }
                            catch( Exception eR )
                            {
                                // An error while recording the reject is logged, and that id is
                                // then in neither list.
                                belmebexLogger.warn("TradeAnywhereExecution.CancelOrder: Exception occurred " + eR.getLocalizedMessage());
                            }
                        }
                    }
                    else
                    {
                        // A successful cancel with no packet is logged and listed in neither
                        // buffer.
                        belmebexLogger.warn("TradeAnywhereExecution.CancelOrder : No Response String got for Cancelling the Order of TranID :"+ tranId);
                    }
                }
                // Closes the statement assigned last in this iteration, which is the reject call's
                // when one was prepared.
                callStoredProc.close();
                callStoredProc =null;
            }
            Response response;
            // The response code is always 0. With no failures the text lists the successes, for
            // example 101,102, is Cancelled Successfully; otherwise it lists only the failures,
            // for example TranID 102, has error in Cancelling the Order.
            if(failureBuf.length()==0)
            {
                response = new Response(0, successBuf.toString() + " is Cancelled Successfully"  ,order);
            }
            else
            {
                response=new Response(0, "TranID " + failureBuf.toString() + " has error in Cancelling the Order ",order);
            }
            return response;
        }
        catch(SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.cancelAllOrders: Exception occurred " + sqlEx.getLocalizedMessage());
            if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
            {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
            }
            else
            {
                return new Response(-1, "TradeAnywhereExecution.cancelAllOrders:  Exception occurred " + sqlEx.getLocalizedMessage(), null);
            }
        }
        catch(Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.cancelAllOrders: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }

    /**
     * Places a spread order through the OREAddOrder stored procedure.
     * @param order
     * @param conn
     * @return Response
     */
    public Response placeSpreadOrder(TradeAnywhereSpreadOrder order,Connection conn)
    {
        int ret 						 		 = -1;
        CallableStatement 	callStoredProc 		 = null;
		// 47 parameters: 1-33 as in placeOrder, 34-44 the second and third legs, and outputs 45-47
		// for code, tran id and message. The index i counts up, so the fixed output positions read
		// below match only while exactly 44 inputs are set before them.
		String 				sqlPlaceSpreadOrder  = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long 				tm 					 = System.currentTimeMillis();

		try
        {
			belmebexLogger.debug(new StringBuilder("placeSpreadOrder: Request received for user ").
					append(order.getClientCode()).append(" for ").append(order.getExchange()).append(".").
					append(order.getScrip()).toString());

            callStoredProc = conn.prepareCall(sqlPlaceSpreadOrder);
            int i=1;
            callStoredProc.setString(i++,order.getSessionNo());
		 	callStoredProc.setString(i++, order.getClientCode());
			callStoredProc.setInt(i++, order.getSource());
        	callStoredProc.setString(i++, order.getAccRefCode());
        	callStoredProc.setString(i++, order.getTradingAccount());
    		callStoredProc.setString(i++, order.getPassword());
    		callStoredProc.setString(i++, order.getExchange());
    		callStoredProc.setString(i++, order.getScrip());
    		callStoredProc.setInt(i++, order.getQuantity());
    		callStoredProc.setDouble(i++, order.getPrice());
    		callStoredProc.setString(i++, order.getMarket());
    		callStoredProc.setString(i++, order.getOrderTerms());
    		callStoredProc.setString(i++, order.getBuySellIndicator());
    		callStoredProc.setString(i++, order.getBuySellType());
    		callStoredProc.setDouble(i++, order.getTriggerPrice());
    		callStoredProc.setInt(i++, order.getMinQuantity());
    		callStoredProc.setString(i++, order.getDeliveryTerms());
    		callStoredProc.setString(i++, order.getSingleFillIndicator());
    		callStoredProc.setString(i++, order.getTermValidity());
    		callStoredProc.setString(i++, order.getMarketSegment());
    		callStoredProc.setString(i++, order.getCurrency());
    		callStoredProc.setString(i++, order.getOrderPlacedBy());
    		callStoredProc.setString(i++, order.getRemarks());
    		callStoredProc.setString(i++, order.getAuctionNo());
    		callStoredProc.setString(i++, order.getCounterPartyBrokerID());
    		callStoredProc.setInt(i++, order.getDisclosedQuantity());
    		callStoredProc.setInt(i++, order.getMatchedInd());
    		callStoredProc.setString(i++, order.getProductType());
    		callStoredProc.setString(i++, order.getOrderType());
    		callStoredProc.setString(i++, order.getSpreadScrip());

    		callStoredProc.setString(i++, order.getAMOBulkIndicator());
    		callStoredProc.setString(i++, order.getDeliveryFlag());
    		callStoredProc.setInt(i++, order.getAONFlag());

    		// Slot 34 receives getScrip(), the same value as slot 8, followed by the second- and
    		// third-leg sides, products, quantities, prices and markets.
    		callStoredProc.setString(i++, order.getScrip());
    		callStoredProc.setString(i++, order.getBuySellInd2());
    		callStoredProc.setString(i++, order.getBuySellInd3());
    		callStoredProc.setString(i++, order.getProductType2());
    		callStoredProc.setString(i++, order.getProductType3());
    		callStoredProc.setInt(i++, order.getQuantity2());
    		callStoredProc.setInt(i++, order.getQuantity3());
    		callStoredProc.setDouble(i++, order.getPrice2());
    		callStoredProc.setDouble(i++, order.getPrice3());
    		callStoredProc.setString(i++, order.getMarket2());
    		callStoredProc.setString(i++, order.getMarket3());

    		callStoredProc.registerOutParameter(i++, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(i++, java.sql.Types.DECIMAL);
    		callStoredProc.registerOutParameter(i++, java.sql.Types.VARCHAR);
            callStoredProc.execute();
        	// Reads the outputs at fixed positions 45 to 47, where the counter placed them.
        	order.setErrorCode(callStoredProc.getInt(45));
            order.setTranID(""+callStoredProc.getInt(46));
            order.setMessage(callStoredProc.getString(47));

            if(order.getErrorCode() != 0)
        	{
        		belmebexLogger.info(new StringBuilder("placeSpreadOrder: User ").
						append(order.getClientCode()).append("'s request for placing spread order failed with message ").
						append(order.getMessage()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
        	}
        	else
        	{
        		belmebexLogger.info(new StringBuilder("placeSpreadOrder: User ").
	    					append(order.getClientCode()).append("'s request for placing spread order was successful with tranID = ").
	    					append(order.getTranID()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());

        	}
            // No packet is returned, so spread orders are not queued here.
            callStoredProc.close();
            callStoredProc=null;
            return new Response(order.getErrorCode(), order.getMessage(),order);
		}
        catch(SQLException sqlEx)
        {
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.placeSpreadOrder: Exception occurred ").
					append(sqlEx.getLocalizedMessage()).toString());
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
			{
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			}
			else
			{
	        	return new Response(ret, new StringBuilder("TradeAnywhereExecution.placeSpreadOrder:  Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
			}
        }
        catch(Exception e)
        {
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.placeSpreadOrder: Exception occurred ").
					append(e.getLocalizedMessage()).toString());
          	return errorResponse(e);
         }
    }

    /**
     * Converts a margin position to delivery through a 19-parameter procedure with code and
     * message outputs in 18 and 19. Several text fields are parsed: tran id, order terms and
     * auction number as int, remarks as double; a bad value throws NumberFormatException and the
     * generic catch returns a server-error response.
     */
    public Response submitTradeDeliveryOrder(TradeAnywhereOrder  order,Connection conn)
    {
        int ret = -1;
        CallableStatement callStoredProc = null;
		String sqlTradeDeliveryOrder = " {call OREConvertMarginToDelivery (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try
        {
			belmebexLogger.debug(new StringBuilder("submitTradeDeliveryOrders: Request received for user ").
					append(order.getClientCode()).toString());

            callStoredProc = conn.prepareCall(sqlTradeDeliveryOrder);
            int i=1;
            callStoredProc.setString(i++,order.getSessionNo());
            callStoredProc.setInt(i++, order.getSource());
            callStoredProc.setString(i++,order.getPassword());
            callStoredProc.setString(i++, order.getExchange());
            callStoredProc.setInt(i++, Integer.parseInt(order.getTranID()));
            callStoredProc.setString(i++, order.getClientCode());
            callStoredProc.setString(i++, order.getTradingAccount());
            callStoredProc.setString(i++, order.getMarketSegment());
            callStoredProc.setString(i++, order.getScrip());
            callStoredProc.setString(i++, order.getBuySellIndicator());
            callStoredProc.setInt(i++, order.getQuantity());
            callStoredProc.setDouble(i++, order.getPrice());
            callStoredProc.setInt(i++, Integer.parseInt(order.getOrderTerms()));
            callStoredProc.setDouble(i++, Double.valueOf(order.getRemarks()).doubleValue());
            callStoredProc.setInt(i++, Integer.parseInt(order.getAuctionNo()));
            callStoredProc.setString(i++, order.getProductType());
            callStoredProc.setString(i++, order.getDeliveryFlag());
  			callStoredProc.registerOutParameter(i++, java.sql.Types.INTEGER);
    		callStoredProc.registerOutParameter(i++, java.sql.Types.VARCHAR);
            callStoredProc.execute();
            order.setErrorCode(callStoredProc.getInt(18));
            order.setMessage(callStoredProc.getString(19));

            if(order.getErrorCode() != 0)
        	{
        		belmebexLogger.debug(new StringBuilder("submitTradeDeliveryOrders: User ").
        				append(order.getClientCode()).append("'s request for ").append(order.getRemarks()).
        				append(" failed with message ").append(order.getMessage()).
        				append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
        	}
        	else
        	{
        		belmebexLogger.info(new StringBuilder("submitTradeDeliveryOrders: User ").
        				append(order.getClientCode()).append("'s request for ").append(order.getRemarks()).
        				append(" was successful in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
        	}
            callStoredProc.close();
            callStoredProc=null;
            return new Response(order.getErrorCode(), order.getMessage(),order);
		}
        catch(SQLException sqlEx)
        {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred ").
        			append(sqlEx.getLocalizedMessage()).toString());
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
			{
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			}
			else
			{
	        	return new Response(ret, new StringBuilder("TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
			}
        }
        catch(Exception e)
        {
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred ").
					append(e.getLocalizedMessage()).toString());
          	return errorResponse(e);
         }
    }

    /**
     * SPAN report with 7 inputs and code and message outputs in 8 and 9. On SQL errors the stack
     * trace is also printed to standard error before the failover check.
     */
    public Response getSpanDetails(TradeAnywhereReport report,Connection conn,Object buffer)
	{
		ResultSet 	rs 		 		= null;
		int 		ret 		 	= -1;
		CallableStatement callStoredProc = null;
		String sqlSpanDetails= "{call OREClientSPANMIS(?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try
		{
			belmebexLogger.debug(new StringBuilder("getSpanDetails: User ").
					append(report.getRequestedBy()).append(" requested for report.").toString());

			callStoredProc = conn.prepareCall(sqlSpanDetails);
            int i=1;
			callStoredProc.setString(i++,report.getSessionNo());
			callStoredProc.setString(i++,report.getClientCode());
			callStoredProc.setString(i++, report.getTradingAccount());
			callStoredProc.setString(i++, report.getScrip());
			callStoredProc.setString(i++, report.getOrderBY());
			callStoredProc.setString(i++, report.getRequestedBy());
			callStoredProc.setInt(i++, report.getSource());
			callStoredProc.registerOutParameter(i++, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(i++, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();

			if ((rs != null) && (report.processResultSet(rs,true)))
			{
				report.setErrorCode(callStoredProc.getInt(8));
				report.setMessage(callStoredProc.getString(9));
			}
			if(report.getErrorCode() != 0)
		      	{
		      			belmebexLogger.debug(new StringBuilder("getSpanDetails: User ").
		      					append(report.getRequestedBy()).append("'s request for report failed with message ").
		    					append(report.getMessage()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
		      	}
		      	else
		      	{
		      			belmebexLogger.info(new StringBuilder("getSpanDetails: User ").
		      					append(report.getRequestedBy()).append("'s request for report was successful in ").
		      					append(System.currentTimeMillis()-tm).append("ms.").toString());
		      	}
			callStoredProc.close();
			callStoredProc=null;
			if (rs != null)
			{
				rs = null;
			}

		  	if (buffer != null)
		  	{
		  		((BufferInterface)buffer).clearBuffer();
		  	}

			// Pages copy no client code; otherwise the paging arithmetic matches the other MIS
			// reports.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for(int j=0;j<reports.length;j++)
			{
				TradeAnywhereReport objReport = new TradeAnywhereReport();
				objReport.setReportName(report.getReportName());
				objReport.setTotalNoOfRecords(report.getTotalNoOfRecords());
				objReport.setLastRecord(report.getTotalNoOfRecords()/size--);
				Object obj = report.getTempList().get(j);
				objReport.setObject(obj);
				objReport.setColumnList(report.getColumnList());
				reports[j] = objReport;
			}

			if(reports.length > 1)
			{
				reports[reports.length-1].setDownloadComplete();
				return new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(),reports);
			}
			else
			{
				reports[reports.length-1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(),reports);
			}
		}
		catch(SQLException sqlEx)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.OREClientSPANMIS: Exception occurred ").
					append(sqlEx.getLocalizedMessage()).toString());
			sqlEx.printStackTrace();
			if(checkSQLStatus(sqlEx, report.getClientCode(), report.getRequestedBy()))
			{
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			else
			{
	            return new Response(ret, "TradeAnywhereExecution.OREClientSPANMIS: No Record found", null);
	        }
		}
		catch(Exception e)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.OREClientSPANMIS: Exception occurred ").
					append(e.getLocalizedMessage()).toString());
          	return new Response(ret, new StringBuilder(String.valueOf(report.getReportName())).append(": No Records Found").toString(), null);
		}
	}
    /**
     * IPO order book: client, a fixed ALL, report date, the M2MBPLFor field as the fourth filter,
     * another fixed ALL and the requester; code and message out in 7 and 8. A MAX_VALUE code
     * becomes 1000 before paging.
     */
    public Response getIpoOrderBook(TradeAnywhereReport report,Connection conn,Object buffer)
	{
		ResultSet 	rs 		 		= null;
		int 		ret 		 	= -1;
		CallableStatement callStoredProc = null;

		String sqlIPOOrderBook= "{call IPO_GetOrderBook(?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try
        {
			belmebexLogger.debug(new StringBuilder("getIpoOrderBook: User ").
					append(report.getRequestedBy()).append(" requested for ").append(report.getReportName()).append(" report.").toString());

        	callStoredProc = conn.prepareCall(sqlIPOOrderBook);

			callStoredProc.setString(1, report.getClientCode());
			callStoredProc.setString(2, "ALL");
			callStoredProc.setString(3, report.getReportDate());
			callStoredProc.setString(4, report.getM2MBPLFor());
			callStoredProc.setString(5, "ALL");
			callStoredProc.setString(6, report.getRequestedBy());
			callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();

			if ((rs != null) && (report.processResultSet(rs,true)))
		    {
    			report.setErrorCode(callStoredProc.getInt(7));
    			report.setMessage(callStoredProc.getString(8));
		    }

            if(report.getErrorCode() != 0)
        	{
        		belmebexLogger.debug(new StringBuilder("getIpoOrderBook: User ").
        				append(report.getRequestedBy()).append("'s request for report ").
        				append(report.getReportName()).append(" failed with message ").append(report.getMessage()).
    					append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
        	}
        	else
        	{
        		belmebexLogger.info(new StringBuilder("getIpoOrderBook: User ").
        				append(report.getRequestedBy()).append("'s request for report ").append(report.getReportName()).
        				append(" was successful in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
        	}
            callStoredProc.close();
            callStoredProc=null;

		    if (rs != null)
		    {
		    	rs = null;
		    }
			if(report.getErrorCode() == Integer.MAX_VALUE)
				report.setErrorCode(1000);

		  	if (buffer != null)
		  	{
		  		((BufferInterface)buffer).clearBuffer();
		  	}

    		Report[] reports = new Report[report.getTempList().size()];
    		int size = reports.length;
    		for(int i=0;i<reports.length;i++)
    		{
    			TradeAnywhereReport objReport = new TradeAnywhereReport();
    			objReport.setReportName(report.getReportName());
    			objReport.setTotalNoOfRecords(report.getTotalNoOfRecords());
    			objReport.setLastRecord(report.getTotalNoOfRecords()/size--);
    			Object obj = report.getTempList().get(i);
    			objReport.setObject(obj);
    			objReport.setColumnList(report.getColumnList());
    			objReport.setClientCode(report.getClientCode());
    			reports[i] = objReport;
    		}

    		if(reports.length > 1)
    		{
    			reports[reports.length-1].setDownloadComplete();
    			return new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(),reports);
    		}
    		else
    		{
    			reports[reports.length-1].setDownloadComplete();
    			reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
    			return new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(),reports);
    		}
		}
		catch(SQLException sqlEx)
        {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getIpoOrderBook: Exception occurred ").
        			append(sqlEx.getLocalizedMessage()).toString());
			if(checkSQLStatus(sqlEx, report.getClientCode(), report.getRequestedBy()))
			{
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			else
			{
	        	return new Response(ret, "TradeAnywhereExecution.getIpoOrderBook : No Record Found...", null);
			}
        }
		catch(Exception e)
        {
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getIpoOrderBook: Exception occurred ").
					append(e.getLocalizedMessage()).toString());
      	return errorResponse(e);
         }
   }

   /**
    * Lists open IPOs with only the scrip as input and code and message out in 2 and 3; paging and
    * the MAX_VALUE-to-1000 rewrite match getIpoOrderBook.
    */
   public Response getOpenIpoBook(TradeAnywhereReport report,Connection conn,Object buffer)
	{
		ResultSet 	rs 		 		 = null;
		int 		ret 		 	 = -1;
		CallableStatement callStoredProc = null;
		String sqlIPOList= "{call IPO_GetIPOList(?,?,?)}";
		long tm = System.currentTimeMillis();
		try
        {
			belmebexLogger.debug(new StringBuilder("getIpoOrderBook: User ").
					append(report.getRequestedBy()).append(" requested for ").append(report.getReportName()).append(" report.").toString());

        	callStoredProc = conn.prepareCall(sqlIPOList);

			callStoredProc.setString(1, report.getScrip());
			callStoredProc.registerOutParameter(2, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(3, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();

			if ((rs != null) && (report.processResultSet(rs,true)))
		    {
    			report.setErrorCode(callStoredProc.getInt(2));
    			report.setMessage(callStoredProc.getString(3));
		    }

            if(report.getErrorCode() != 0)
        	{
        		belmebexLogger.debug(new StringBuilder("getOpenIpoBook: User ").
        				append(report.getRequestedBy()).append("'s request for report ").
        				append(report.getReportName()).append(" failed with message ").append(report.getMessage()).
    					append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
        	}
        	else
        	{
        		belmebexLogger.info(new StringBuilder("getOpenIpoBook: User ").
        				append(report.getRequestedBy()).append("'s request for report ").append(report.getReportName()).
        				append(" was successful in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
        	}
            callStoredProc.close();
            callStoredProc=null;

		    if (rs != null)
		    {
		    	rs = null;
		    }
			if(report.getErrorCode() == Integer.MAX_VALUE)
				report.setErrorCode(1000);

		  	if (buffer != null)
		  	{
		  		((BufferInterface)buffer).clearBuffer();
		  	}

    		Report[] reports = new Report[report.getTempList().size()];
    		int size = reports.length;
    		for(int i=0;i<reports.length;i++)
    		{
    			TradeAnywhereReport objReport = new TradeAnywhereReport();
    			objReport.setReportName(report.getReportName());
    			objReport.setTotalNoOfRecords(report.getTotalNoOfRecords());
    			objReport.setLastRecord(report.getTotalNoOfRecords()/size--);
    			Object obj = report.getTempList().get(i);
    			objReport.setObject(obj);
    			objReport.setColumnList(report.getColumnList());
    			objReport.setClientCode(report.getClientCode());
    			reports[i] = objReport;
    		}

    		if(reports.length > 1)
    		{
    			reports[reports.length-1].setDownloadComplete();
    			return new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(),reports);
    		}
    		else
    		{
    			reports[reports.length-1].setDownloadComplete();
    			reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
    			return new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(),reports);
    		}
		}
		catch(SQLException sqlEx)
        {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getIpoOrderBook: Exception occurred ").
        			append(sqlEx.getLocalizedMessage()).toString());
			if(checkSQLStatus(sqlEx, report.getClientCode(), report.getRequestedBy()))
			{
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			else
			{
	        	return new Response(ret, "TradeAnywhereExecution.getOpenIpoBook: No Record Found...", null);
			}
        }
		catch(Exception e)
        {
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getOpenIpoBook: Exception occurred ").
					append(e.getLocalizedMessage()).toString());
      	return errorResponse(e);
         }
   }
    
   
    /**
	 * Retrieving Bhav Copy Report
	 */
	public Response getBhavCopyReport(TradeAnywhereReport report, Connection conn, Object bufferInterface) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// Only the exchange is sent; code and message come back in 2 and 3, and a MAX_VALUE code
		// is rewritten as 1000.
		String sqlBhavCopy = "{call GetBhavCopyInfo(?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getBhavCopyReport: User " + report.getRequestedBy() + " requested for "
					+ report.getReportName() + " report.");

			callStoredProc = conn.prepareCall(sqlBhavCopy);

			callStoredProc.setString(1, report.getExchange());
			callStoredProc.registerOutParameter(2, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(3, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null)
				if (report.processResultSet(rs, true)) {
					report.setErrorCode(callStoredProc.getInt(2));
					report.setMessage(callStoredProc.getString(3));
				}
			
			if(report.getErrorCode() != 0) {
				belmebexLogger.debug("getBhavCopyReport: User " + report.getRequestedBy() + "'s request for report "
						+ report.getReportName()	+ " failed with message " + report.getMessage() + " in " + (System.currentTimeMillis()-tm) + "ms.");
			} else {
				belmebexLogger.info("getBhavCopyReport: User " + report.getRequestedBy() + "'s request for report "
						+ report.getReportName() + " was successful in " + (System.currentTimeMillis()-tm) + "ms.");
			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			if (report.getErrorCode() == Integer.MAX_VALUE)
				report.setErrorCode(1000);

			if (bufferInterface != null)
				((BufferInterface) bufferInterface).clearBuffer();
			Report[] reports = new Report[report.getTempList().size()];

			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());

				rpt.setLastRecord((report.getTotalNoOfRecords()) / size--);
				Object obj = report.getTempList().get(i);
				rpt.setObject(obj);
				rpt.setColumnList(report.getColumnList());
				rpt.setClientCode(report.getClientCode());
				reports[i] = rpt;
			}
			// Both branches mark the last page complete; the single-page branch also sets its
			// lastRecord to the total. One response is built after either branch.
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
			}
			else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
			}

			Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
					+ report.getMessage(), reports);

			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getBhavCopyReport: Exception occurred "
					+ sqlEx.getLocalizedMessage());
			
			if (checkSQLStatus(sqlEx, report.getClientCode(), report.getRequestedBy())) {
				 return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			else
				return new Response(-1,"TradeAnywhereExecution.getBhavCopyReport: No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getBhavCopyReport: Exception occurred "
					+ e.getLocalizedMessage());

			return new Response(-1, report.getReportName() + ": " + "No Records Found", null);
		}
		
	}
	
	/**
	 * Retrieving VaR Margin Report
	 */
	public Response getVarMarginReport(TradeAnywhereReport report, Connection conn, Object bufferInterface) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// VaR margin by exchange: one input, code and message out in 2 and 3.
		String sqlVarMargin = "{call OREGetVarMargin(?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getVarMarginReport: User " + report.getRequestedBy() + " requested for report.");

			callStoredProc = conn.prepareCall(sqlVarMargin);

			callStoredProc.setString(1, report.getExchange());
			callStoredProc.registerOutParameter(2, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(3, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null)
				if (report.processResultSet(rs, true)) {
					report.setErrorCode(callStoredProc.getInt(2));
					report.setMessage(callStoredProc.getString(3));
				}
			if(report.getErrorCode() != 0) {
				belmebexLogger.debug("getVarMarginReport: User " + report.getRequestedBy() + "'s request for report failed with message "
						+ report.getMessage() + " in " + (System.currentTimeMillis()-tm) + "ms.");
			} else {
				belmebexLogger.info("getVarMarginReport: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis()-tm) + "ms.");
			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;

			if (bufferInterface != null)
				((BufferInterface) bufferInterface).clearBuffer();
			Report[] reports = new Report[report.getTempList().size()];

			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());

				rpt.setLastRecord((report.getTotalNoOfRecords()) / size--);
				// Each temp-list entry must be a List, since it is cast and stored with
				// setResultList rather than setObject; another type throws ClassCastException into
				// the generic catch.
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
			}
			else 
			{
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
			}

			Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
					+ report.getMessage(), reports);

			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getVarMarginReport: Exception occurred " + sqlEx.getLocalizedMessage());
			if (checkSQLStatus(sqlEx, report.getClientCode(), report.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			else 
				return new Response(-1, "radeAnywhereExecution.getVarMarginReport: No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getVarMarginReport: Exception occurred " + e.getLocalizedMessage());

			return new Response(-1, report.getReportName() + ": " + "No Records Found", null);
		}
		
	}
	
	public Response getInitialMarginReport(TradeAnywhereReport report, Connection conn, Object bufferInterface) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// Initial margin report: exchange, session, source (read from the public field), requester
		// and scrip in, code and message out in 6 and 7.
		String sqlInitialMargin = "{call OREInitialMarginMIS(?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getInitialMarginReport: User " + report.getRequestedBy() + " requested for report.");

			callStoredProc = conn.prepareCall(sqlInitialMargin);

			callStoredProc.setString(1, report.getExchange());
			callStoredProc.setString(2, report.getSessionNo());
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.getRequestedBy());
			callStoredProc.setString(5, report.getScrip());
			callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null)
				if (report.processResultSet(rs, true)) {
					report.setErrorCode(callStoredProc.getInt(6));
					report.setMessage(callStoredProc.getString(7));
				}

			if(report.getErrorCode() != 0) {
				belmebexLogger.debug("getInitialMarginReport: User " + report.getRequestedBy() + "'s request for report failed with message "
						+ report.getMessage() + " in " + (System.currentTimeMillis()-tm) + "ms.");
			} else {
				belmebexLogger.info("getInitialMarginReport: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis()-tm) + "ms.");
			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			if (bufferInterface != null)
				((BufferInterface) bufferInterface).clearBuffer();
			Report[] reports = new Report[report.getTempList().size()];

			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());

				rpt.setLastRecord((report.getTotalNoOfRecords()) / size--);
				Object obj = report.getTempList().get(i);
				rpt.setObject(obj);
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
			} else 
			{
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
			}

			Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
					+ report.getMessage(), reports);

			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getInitialMarginReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.getClientCode(), report.getRequestedBy())) {
				 return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			else
				return new Response(-1,"TradeAnywhereExecution.getInitialMarginReport: No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getInitialMarginReport: Exception occurred " + e.getLocalizedMessage());

			return new Response(-1, report.getReportName() + ": " + "No Records Found", null);
		}
		
	}
	
	
	
	
    /**
     * Returns the master trading pool; in shared mode initialize does not assign DBConnections, so
     * this returns null there.
     */
    public ConnectionPool getConnectionPool() {
        return DBConnections;
    }
    
	  /**
	   * Finds the pool for a user: a blank key gets the DBConnections field, a cached key its
	   * server's pool, and an unknown key is looked up in the master database and cached. Throws
	   * when no pool matches the resolved id, including 0 when the lookup found nothing.
	   */
	  public ConnectionPool getConnectionPool(String authenticationKey, int authenticationType) throws Exception{
	    	
	    	int oreServerID = 0;
	    	String serverID = null;
	    	ConnectionPool userConnectionPool = null;
	    	Connection defaultConnection = null;
	    	
	    	if(authenticationKey == null || authenticationKey.trim().equals("")){
	    		return DBConnections;
	    	}
	    		
	    	// Only the upper-cased key is looked up, matching getServerNameFromDB, which
	    	// upper-cases every code it stores.
	    	Object mappedServerID = userServerMap.get(authenticationKey.toUpperCase());
	    	serverID = mappedServerID == null ? null : String.valueOf(mappedServerID);
	    	
	    	if(serverID != null){
	    		oreServerID = Integer.parseInt(serverID);
	    	}
	    	
	    	// unknown user: look the server up in the master database
	    	if(oreServerID == 0)
	    	{
	    		ConnectionPool pool = connectionPoolManager.get(masterDBId);
	    		
	    		// Borrowed from the pool under masterDBId; getServerNameFromDB handles its own SQL
	    		// errors, so the return below runs after any successful borrow.
	    		defaultConnection = pool.getConnection();
	    		
	    	
	    		belmebexLogger.debug("AuthType is:".concat(String.valueOf(authenticationType)));
	    		belmebexLogger.debug("AuthKey is:".concat(String.valueOf(authenticationKey)));
	    		
	    		oreServerID = getServerNameFromDB(authenticationType, authenticationKey, defaultConnection);
	    		
	    		belmebexLogger.debug("Server is:".concat(String.valueOf(oreServerID)));
	    		
	    		pool.returnConnection(defaultConnection);
	    	}
	    	
	    	userConnectionPool = connectionPoolManager.get(oreServerID);

			if (userConnectionPool != null)
				return userConnectionPool;
			else
				throw new Exception("Server not configured properly. Could not find Database for "+authenticationKey);
	    	
	    }
	  
		/**
		 * Marks the user's database as failed when the SQL state points to a lost connection
		 * (or carries no state); returns whether failover was triggered.
		 */
		private boolean checkSQLStatus(SQLException sqlEx, String clientCode, String requestedBy) {
			String key = null;
			int databaseId = 0;
			try {

				// A null state, 08S01 or S0001 counts as an outage; any other state returns false
				// without failover. Exceptions inside the check are logged and also return false.
				if (sqlEx.getSQLState() == null
						|| (sqlEx.getSQLState().equalsIgnoreCase("08S01") || (sqlEx.getSQLState().equalsIgnoreCase("S0001"))
								))  {
						
					// Chooses whose database is blamed: with a requester, a specific client other
					// than the requester wins, else the requester; for requester D1 and client C5
					// the key is C5, for client ALL or D1 it is D1. With no requester the client
					// code is used.
					if(requestedBy !=null && !"".equals(requestedBy)) {
						if (clientCode != null
								&& clientCode.trim().length() > 0
								&& !clientCode.trim().equalsIgnoreCase("ALL")
								&& !clientCode.trim().equalsIgnoreCase(
										requestedBy))
							key = clientCode;
						else
							key = requestedBy;
					}
					else
						key = clientCode;
					
					
					// Defaults to the master database; in shared mode a cached entry for the key
					// replaces it. The key is used as given while the cache holds upper-cased
					// codes, so a lower-case key keeps the master id.
					databaseId = masterDBId;

					if (!dedicated) {
						Object tmp = userServerMap.get(key);
						
						if (tmp != null) {
							databaseId = Integer.parseInt(String.valueOf(tmp));
						}
					}
					// getDBFailOver always returns true, so reaching this line means failover was
					// started.
					return getDBFailOver(databaseId);
				} else {
					return false;
				}
			} catch (Exception ex) {
				belmebexLogger.error("Exception while checking the health status --> " + ex);
				return false;
			}

		}
	    	  	  
	    /**
	     * Adds the id to the handler's failed set and calls start on the shared handler; it always
	     * returns true, which checkSQLStatus passes on as its outage flag.
	     */
	    private boolean getDBFailOver(int databaseId) 
	    {
			DBFailoverHandler.getInstance().addFailedDB(databaseId);
			DBFailoverHandler.getInstance().start();	    	
	    	return true;
	    }
	    
		/**
		 * Writes DBFAILEDRESPONSECODE and DB_OP_FAILED_MSG onto an order or a report. Only a
		 * report is returned; an order is updated and the method continues to the end and returns
		 * null, as it does for logins and other types.
		 */
		private Object getResponseForDBError(Object requestObj) {
			if (requestObj instanceof TradeAnywhereOrder) {
				TradeAnywhereOrder order=(TradeAnywhereOrder) requestObj;
				order.setErrorCode(DBFAILEDRESPONSECODE);
				order.setMessage(DB_OP_FAILED_MSG);
			}
			
			if (requestObj instanceof TradeAnywhereReport) {
				TradeAnywhereReport report=(TradeAnywhereReport) requestObj;
				report.setErrorCode(DBFAILEDRESPONSECODE);
				report.setMessage(DB_OP_FAILED_MSG);
				return requestObj;
			}
			return null;
		}
		
	    /**
	     * Records which client a dealer has active: requester, client code and the exposureFor
	     * field in, code and message out in 4 and 5, copied onto the report, which is marked
	     * downloaded and returned as the payload.
	     */
	    private Response updateDealerClientMap(TradeAnywhereReport report, Connection conn, Object bufferInterface)     
	    {
			CallableStatement callStoredProc = null;
			String sqlUpdateDealerClientMap = "{call OREUpdateDynamicDealerActiveClientMap(?,?,?,?,?)}";
			try {
				belmebexLogger.debug("updateDealerClientMap: User " + report.getRequestedBy() + " requested for report.");

				callStoredProc = conn.prepareCall(sqlUpdateDealerClientMap);

				callStoredProc.setString(1, report.getRequestedBy());
				callStoredProc.setString(2, report.getClientCode());
				callStoredProc.setString(3, report.getExposureFor());
				callStoredProc.registerOutParameter(4, java.sql.Types.INTEGER);
				callStoredProc.registerOutParameter(5, java.sql.Types.VARCHAR);

				callStoredProc.execute();
				
				int errorCode = callStoredProc.getInt(4);
				String message = callStoredProc.getString(5);
										
				report.setErrorCode(errorCode);
				report.setMessage(message);
				
				report.setDloadCompleted(true);
				return new Response(errorCode, message, report);
			} catch (SQLException sqlEx) {
				belmebexLogger.warn("TradeAnywhereExecution.updateDealerClientMap: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
				if (checkSQLStatus(sqlEx, report.getClientCode(), report.getRequestedBy())) {
					 return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
				}
				else
					return new Response(-1,"TradeAnywhereExecution.updateDealerClientMap:  No Record Found...", null);
			} catch (Exception e) {
				belmebexLogger.warn("TradeAnywhereExecution.updateDealerClientMap: Exception occurred " + e.getLocalizedMessage());
				return new Response(-1, "No Records Found", null);
			}
			
		}
	    
		/**
		 * Retrieving Detailed Obligation report
		 */
		public Response getDetailObligationReport(TradeAnywhereReport report, Connection conn, Object bufferInterface) {
			ResultSet rs = null;
			Response response = null;
			CallableStatement callStoredProc = null;
			// Detailed obligation report: requester, client, exchange, scrip and source in, a
			// SMALLINT code read with getInt and a message out in 6 and 7. It uses the
			// one-argument processResultSet.
			String sqlObligation = "{call OREDetailedOBLReport_CTCL(?,?,?,?,?,?,?)}";
			long tm = System.currentTimeMillis();
			
			try {
				belmebexLogger.debug("getDetailObligationReport: User " + report.getRequestedBy() + " requested for report.");
	
				callStoredProc = conn.prepareCall(sqlObligation);
				
				callStoredProc.setString(1, report.getRequestedBy());
				callStoredProc.setString(2, report.getClientCode());
				callStoredProc.setString(3, report.getExchange());
				callStoredProc.setString(4, report.getScrip());
				callStoredProc.setInt(5, report.source);
				callStoredProc.registerOutParameter(6, java.sql.Types.SMALLINT);
				callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
				
				rs = callStoredProc.executeQuery();
				if (rs != null)
					if (report.processResultSet(rs)) {
						report.setErrorCode(callStoredProc.getInt(6));
						report.setMessage(callStoredProc.getString(7));
					}
	
				if(report.getErrorCode() != 0) {
					belmebexLogger.debug("getDetailObligationReport: User " + report.getRequestedBy() + "'s request for report failed with message "
							+ report.getMessage() + " in " + (System.currentTimeMillis()-tm) + "ms.");
				} else {
					belmebexLogger.info("getDetailObligationReport: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis()-tm) + "ms.");
				}
				callStoredProc.close();
				callStoredProc = null;
				if (rs != null)
					rs = null;
				if (bufferInterface != null)
					((BufferInterface) bufferInterface).clearBuffer(); 
				
				// A null temp list gives zero pages; the index -1 below then throws and the
				// generic catch returns a server-error response.
				int cnt = report.getTempList()==null?0:report.getTempList().size();
				Report[] reports = new Report[cnt];
				int size = reports.length;
				for (int i = 0; i < reports.length; i++) {
					TradeAnywhereReport rpt = new TradeAnywhereReport();
					rpt.setReportName(report.getReportName());
					rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
	
					rpt.setLastRecord((report.getTotalNoOfRecords()) / size--);
					Object obj = report.getTempList().get(i);
					rpt.setObject(obj);
					rpt.setColumnList(report.getColumnList());
					rpt.setClientCode(report.getClientCode());
					reports[i] = rpt;
				}
				if (reports.length > 1) {
					reports[reports.length - 1].setDownloadComplete();
				}
				else {
					reports[reports.length - 1].setDownloadComplete();
					reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				}
	
				response = new Response(report.getErrorCode(), report.getReportName() + ": "+ report.getMessage(), reports);
				return response;
			} catch (SQLException sqlEx) {
				belmebexLogger.warn("TradeAnywhereExecution.getDetailObligationReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
				// The client code is passed as both client and requester, so the check keys on the
				// client code.
				if (checkSQLStatus(sqlEx, report.getClientCode(), report.getClientCode())) {
					return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
				}
				else
					return new Response(-1,"TradeAnywhereExecution.getDetailObligationReport:  No Record Found...", null);
			} catch (Exception e) {
				belmebexLogger.warn("TradeAnywhereExecution.getDetailObligationReport: Exception occurred " + e.getLocalizedMessage());
				return errorResponse(e);	
			}
			
		}
}
