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
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import com.belmebex.mp2kmobile.MailClient;
import java.sql.Types;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.tradingapi.Report;
import java.util.StringTokenizer;
import com.belmebex.tradeanywhere.messaging.MSMQMessageRelayer;
import com.belmebex.tradeanywhere.messaging.UDPMessageRelayer;
import com.belmebex.tradeanywhere.statistics.Statistics;
import com.belmebex.tradeanywhere.tradingapi.FTResponse;

public class TradeAnywhereExecution extends FinalExecution {
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	
	/**
	 * Pool for the single trading database in dedicated mode. initialize also registers it in
	 * connectionPoolManager under masterDBId. cleanup closes it first, getConnectionPool() returns
	 * it and captureStatistics passes it on. Nothing assigns it in shared mode, so it stays null
	 * there.
	 */
	private ConnectionPool DBConnections				= null;
	/**
	 * Pool for the underlying-limits database. It is built only when isUnderlyingLimits is true,
	 * and it is registered in connectionPoolManager under SPCLoader.masterUnderDBId. Through that
	 * key executeOrder borrows from it and failover marks it.
	 */
	private ConnectionPool UnderlyingDBConnections		= null;
	/**
	 * Single-bit values that name a report layout. doSaveReport compares the incoming report type
	 * to each with ==, so only the exact values 1, 2 or 4 choose a column. A combined value such
	 * as 3 matches none of them, and all three columns are sent as null.
	 */
	public static final int TRADESREPORT				= 0x01; 
	public static final int PENDINGORDERSREPORT		 	= 0x02;
	public static final int NETPOSITIONREPORT		 	= 0x04;
	
	/**
	 * Formatter for the consolidated margin lines. getConsolidatedMargin sets its maximum to two
	 * fraction digits before each use. Separators and grouping follow the default locale of the
	 * running JVM.
	 */
	private NumberFormat nFormat = NumberFormat.getNumberInstance();
	
	private int numberOfConnections 					= 2; 
	private int increment 								= 2;
	
//	For load balancing
	private HashMap<Integer, ConnectionPool> connectionPoolManager;	// Maps each database server to its connection pool
	/**
	 * Cache from a trimmed, upper-cased client code to its server id. getServerNameFromDB fills
	 * it. getServerNameForClientCode, getConnectionPool and checkSQLStatus read it. It is created
	 * only in shared mode, so it stays null in dedicated mode.
	 */
	private HashMap userServerMap;
	/**
	 * Cache of a global dealer's active client per session. The key is the active client's
	 * trimmed, upper-cased code followed by the session number, and the value is the client code
	 * as the database returned it. Only getActiveClientCode fills it.
	 */
	private HashMap activeClientCodeMap;
	/**
	 * Set of global dealers, keyed and valued by their upper-cased client code. In shared mode
	 * executeLogin adds every successful login whose client type is A. executeOperations then
	 * routes that user's orders and reports by the client they act for, not by the dealer.
	 */
	private HashMap globalDealerMap;
	
	
	/**
	 * True unless ISDEDICATEDDB is present and equals false after trimming, in any case. When
	 * true, every request uses the master pool. When false, each request is routed to the pool of
	 * the user's server.
	 */
	private boolean dedicated							= true;
	Connection defaultConnection 	  					= null;
	/**
	 * JDBC driver class name shared by the trading pool and the underlying-limits pool. It comes
	 * from the required DBDriver parameter.
	 */
	private String DBDriver;
	private Queue qSend									= null;
	/**
	 * Sender for exchange order packets. The first call to the four-argument executeOperations
	 * takes it from the server object. placeOrder, cancelOrder and the other order handlers that
	 * queue packets use it, so they rely on that call having run first.
	 */
	private TradeAnywhereOrderToQueue tradeSendToQueue;
	
	/**
	 * Exchanges whose orders need an underlying-limits check before they are placed or confirmed.
	 * initialize loads it only when isUnderlyingLimits is true and leaves it null otherwise.
	 * executeOrder tests membership with contains, which is case-sensitive.
	 */
	public List<String> underlyingExchangeList 			= null;
	
	/**
	 * Message ids compared, ignoring case, with the first caret-separated field of a text request
	 * in parseAsciiStream1. The same 1010 and 1020 prefixes start the order and report error texts
	 * built further down, in the layout id^code^text.
	 */
	private String ID_LOGIN								= "1000";
	private String ID_ORDER								= "1010";
	private String ID_SpreadOrder						= "1040";
	private	String ID_REPORT							= "1020";
	private	String ID_TradeMSG							= "1030";
	private String ID_MISCSERVICES						= "1050";
	
	/**
	 * Queue-mode switch read from ISQUEUE. getConvertProduct forwards rows through the queue
	 * relayer only when this equals true, in any case. A null or any other value selects the UDP
	 * relayer.
	 */
	String isQueue = "true";
	/**
	 * Mail settings loaded by initialize exactly as configured, with no checks.
	 * executeGeneratePassword uses the server, port, user, password and sender address to send the
	 * generated-password mail.
	 */
	String SMTPServer = "";
	String SMTPPort = "";
	String SMTPUser = "";
	String SMTPPassword = "";
	String POP3Server = "";
	String SenderName ="";
	String SenderEmailid ="";
	/**
	 * Failover handler obtained in initialize. It receives the status-check interval, the database
	 * connection details and the pool map. getDBFailOver later reports failed database ids to it.
	 */
	DBFailoverHandler dbFailoverInstance = null;
	
	/**
	 * Checks the configuration, builds the pools and the failover wiring, then loads the queue and
	 * mail settings. It returns false, with an error message, at the first missing required value
	 * or pool failure, and true once everything is set. It must complete before executeOperations,
	 * which reads the pools, maps and switches prepared here.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean initialize(Hashtable parameters) {
		// Underlying-limits settings are declared outside the first try block because the second
		// try reuses them to describe that pool to the failover handler. The defaults are 5
		// connections, growing by 1.
		String UnderlyingDBUser		= null;
		String UnderlyingPassword	= null;
		String UnderlyingConnection	= null;
		// These locals hide the fields with the same names. Parsed TradingDB sizes therefore reach
		// only the dedicated pool built further down and do not change the instance fields.
		int numberOfConnections 		= 2; 
		int increment 					= 2;
		int underlyingNoOfConnections 	= 5;
		int underlyingIncrement 		= 1;
		String DBUser, DBPassword, DBConnection;
		belmebexLogger.debug("TradeAnywhereExecution: Initializing...");
		String tmp;
		
		// A null table returns false before setParameters and before setErrorMsg, so only the
		// warning is logged in that case.
		if (parameters == null) {
			belmebexLogger.warn("TradeAnywhereExecution: The parameters are null.");
            return false;
        } else {
        	setParameters(parameters);
        	// Four trading-database values are required and checked in this order: connection
        	// string, driver, user and password. The driver's key is DBDriver, although its
        	// message says TradingDBDriver.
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
			// Optional pool sizes are trimmed and parsed. A non-numeric value throws
			// NumberFormatException here, outside any try block, so the caller sees an exception
			// instead of a false return.
			if ((tmp = getParameters("TradingDBNumberOfConnections"))!= null) {
					numberOfConnections = Integer.parseInt(tmp.trim());
			}
			if ((tmp = getParameters("TradingDBIncrement"))!= null) {
					increment  = Integer.parseInt(tmp.trim());
			}
				
			// Declared outside the try so that the finally block can return it to the underlying
			// pool on every exit, including the early false returns inside the block.
			Connection underlyingConnection = null;
		
			try {
				// Boolean.valueOf gives true only for the text true, in any case. A missing or
				// different value skips the whole underlying-limits setup and leaves
				// underlyingExchangeList null.
				if(Boolean.valueOf(getParameters("isUnderlyingLimits"))){
					// When underlying limits are enabled, the connection string is required. The
					// user and password are optional and stay null when absent, and they are
					// passed to the pool as they are.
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
						// Connections are opened before the first getConnection, so the
						// exchange-list query below already runs on a pooled connection.
						UnderlyingDBConnections.openConnections();
						String sqlString = null;
						ResultSet rs = null;
						underlyingConnection = UnderlyingDBConnections.getConnection();
						
						// Reads every exchange listed in the underlying-limits table. The SQL
						// Server NOLOCK hint lets the read proceed without waiting on locks held
						// by writers.
						sqlString = "Select Exchange From UnderlyingExchangeList With(NOLOCK)";
						Statement callSP = null;
						
						callSP = underlyingConnection.createStatement();
						rs      = callSP.executeQuery(sqlString);
						// The first column of each row becomes one list entry. The list is rebuilt
						// from scratch on each initialize, and a table with no rows gives an empty
						// list rather than null.
						if(rs != null){
							underlyingExchangeList = new ArrayList<String>();
							while(rs.next()){
								underlyingExchangeList.add(rs.getString(1));
							}
						}
						// The statement and result set are closed on the normal path. On any
						// exception the catch below returns false and the finally block still
						// gives the connection back.
						callSP.close();
						rs.close();
					}else{
						setErrorMsg("TradeAnywhereExecution: Underlying Connection Pool failed to open");
						belmebexLogger.warn("TradeAnywhereExecution: Underlying Connection Pool failed to open");
						return false;
					}
				}
			}catch (Exception ex) {
				// Initialization stops after a failure of the underlying pool
				setErrorMsg("Exception occured in Underlying Connection Pool; " + ex.getLocalizedMessage());
				// Any exception in this block, including a parse error in the underlying sizes or
				// a failed query, is recorded through setErrorMsg with its message and ends
				// initialize with false.
				belmebexLogger.warn("TradeAnywhereExecution: Exception occured in Undelying Connection Pool: " + ex.getLocalizedMessage());
				return false;
			} finally {
	            // Runs on every exit from the underlying setup, so the connection borrowed for the
	            // exchange query always goes back to its pool.
	            if ((underlyingConnection != null) && (UnderlyingDBConnections != null)) {
	            	UnderlyingDBConnections.returnConnection(underlyingConnection);
	            }
	        }
		}
		
		Connection defaultConnection = null;
		
		try {
			
			// Interval handed to the failover handler for its database status checks. It is 10000
			// unless DBSTATUSCHECKTIME supplies a value, which is trimmed and parsed.
			int dbStatusCheckTime = 10000;
			if ((tmp = getParameters("DBSTATUSCHECKTIME"))!= null) {
				dbStatusCheckTime = Integer.parseInt(tmp.trim());
			}
			DBConnectionArguements underlyingDBConnArg = null; 
			// Describes the underlying pool with the same connection string, driver, credentials
			// and sizes used to build UnderlyingDBConnections, so the failover handler holds
			// matching details for that database id.
			if(Boolean.valueOf(getParameters("isUnderlyingLimits"))){
				underlyingDBConnArg = new DBConnectionArguements();
				underlyingDBConnArg.setConnString(UnderlyingConnection);
				underlyingDBConnArg.setDbDriver(DBDriver);
				underlyingDBConnArg.setDbUser(UnderlyingDBUser);
				underlyingDBConnArg.setDbPassword(UnderlyingPassword);
				underlyingDBConnArg.setIntialConnection(underlyingNoOfConnections);
				underlyingDBConnArg.setIncrement(underlyingIncrement);
			}
			// The handler's check interval is set before the handler receives any pools or
			// details.
			dbFailoverInstance = DBFailoverHandler.getInstance();
			dbFailoverInstance.setDbStatusCheckTime(dbStatusCheckTime);
			
			// Shared mode starts with empty lookup caches and takes its pools from
			// loadConnectionPool. This branch does not create dbDetails, so the underlying-limits
			// put below relies on dbDetails already holding a map at that point.
			if(getParameters("ISDEDICATEDDB")!=null && getParameters("ISDEDICATEDDB").trim().equalsIgnoreCase("false")){
				dedicated = false;
				userServerMap = new HashMap();
				activeClientCodeMap = new HashMap();
				connectionPoolManager = loadConnectionPool();
			}else{
				// Dedicated mode copies both master ids from static fields of SPCLoader.
				// masterDBId then keys the trading pool and its details in both maps.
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
				// Both maps are created here and hold only the master entry until the underlying
				// pool is added. executeOperations later finds this pool through
				// SPCLoader.oreMasterDBId, which is the same static value.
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
				// Connections are opened only after the pool has been registered in both maps.
				DBConnections.openConnections();
			}
			
			// The underlying pool joins the same maps under its own id. executeOrder borrows it
			// through that key, and checkUnderlyingLimitsValidation marks that key as failed.
			if(Boolean.valueOf(getParameters("isUnderlyingLimits"))){
				dbDetails.put(SPCLoader.masterUnderDBId, underlyingDBConnArg);
				connectionPoolManager.put(SPCLoader.masterUnderDBId, UnderlyingDBConnections);
			}
			// The handler receives the details and pools only after the mode branch and the
			// underlying registration have both run, so it sees the complete set.
			dbFailoverInstance.setDBDetails(dbDetails);
			dbFailoverInstance.addConnectionMap(connectionPoolManager);
			
		} catch (Exception e) {
			// Any exception while building the pools or wiring the failover handler is recorded
			// with its message and returns false.
			setErrorMsg("Exception occured in Connection Pool: " + e.getLocalizedMessage());
			belmebexLogger.warn("TradeAnywhereExecution: Exception occured in Connection Pool: " + e.getLocalizedMessage());
			if (defaultConnection != null) {
				DBConnections.returnConnection(defaultConnection);
			}
            return false;
        }
		// A fresh dealer map is created on every initialize. Only successful shared-mode logins
		// with client type A fill it.
		globalDealerMap = new HashMap();
		doLicensing = new DoLicensing();
		// ISQUEUE may be absent, which leaves isQueue null. getConvertProduct treats null like any
		// value other than true.
		isQueue = getParameters("ISQUEUE");

		// Each mail value is stored exactly as given, null when absent. Nothing checks them until
		// executeGeneratePassword tries to send mail.
		SMTPServer = getParameters("SMTPServer");
		SMTPPort = getParameters("SMTPPort");
		SMTPUser = getParameters("SMTPUser");
		SMTPPassword = getParameters("SMTPPassword");
		POP3Server = getParameters("POP3Server");
		SenderName = getParameters("SenderName");
		SenderEmailid = getParameters("SenderEmailid");
		
		return true;
	}

	/**
	 * Asks the master database which server holds a user and returns that server's id. It returns
	 * 0 when the call gives no result set, when the result set has no row, or when an SQL error
	 * occurs. A found id is cached under the client code the procedure returns, trimmed and
	 * upper-cased. For a lookup by login name, that code can differ from the key the caller
	 * searched with.
	 */
	private int getServerNameFromDB(int authenticationType, String authenticationKey, Connection defaultConnection) {
		String serverName = null;
		String clientCode = null;
		int oreServerID = 0;
		ResultSet rs      = null;
		// The procedure takes a lookup kind, a lookup key and a flag that is always passed as
		// true.
		String sqlString = "{call GetServers(?,?,?)}";
		try {
			CallableStatement callSP = defaultConnection.prepareCall(sqlString);
			// Type 1 sends LN and type 2 sends CC as the lookup kind. Any other type leaves the
			// first parameter unbound.
			if (authenticationType == 1) {
				callSP.setString(1, "LN");
			} else if (authenticationType == 2) {
				callSP.setString(1, "CC");
			}
			callSP.setString(2, authenticationKey);
			callSP.setBoolean(3, true);
			// execute returns true only when the first result is a result set, and only the first
			// row of that set is read.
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
			// On an SQL error the failover check uses the client code read so far. That code is
			// still null when the failure came before the row was read, and checkSQLStatus then
			// decides the key from null.
			checkSQLStatus(sqlEx, clientCode, null);
			belmebexLogger.error(sqlEx.getLocalizedMessage(), sqlEx);
		}
		// Only a non-zero id with a client code is cached. A miss is therefore asked again on the
		// next request rather than remembered as 0.
		if(oreServerID !=0 && clientCode != null){
			userServerMap.put(clientCode.trim().toUpperCase(), oreServerID);
		}
		return oreServerID;
	}
	
	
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
		if (currentPool != null) {
			currentPool.returnConnection(currentConnection);
		}
		throw e;
	}
}
	
@Override
public Response executeOperations(Object execObj, TradingInputStream oInput, TradingOutputStream oOutput) {
		return null;
}


	/**
	 * This method acts as a common interface to the server. Depends on the type
	 * of the incoming request different methods will be called. Incoming
	 * request will be either a TradeAnywhereLogin,TradeAnywhereOrder,
	 * TradeAnywhereReport or a TradeAnywhereTradingMessage object.
	 */
	@Override
	public Response executeOperations(Object execObj, ObjectInputStream oInput,
			ObjectOutputStream oOutput, Object bI) {
		// Text requests are first turned into request objects. parseAsciiStream1 returns null for
		// malformed or unknown messages, and null matches none of the type checks below, so such a
		// request gets no handler.
		if (execObj instanceof String) {
			execObj = parseAsciiStream1((String) execObj);
		}
		// The queue sender is fetched once from the server object and kept. Every order handler
		// that queues packets reads this field.
		if (tradeSendToQueue == null) {
			tradeSendToQueue = serverObj.tawOrderToQueue;
		}
		// Shared mode chooses a pool for each request from the user's server. The else branch
		// serves every request from the master pool.
		if (!dedicated) {
			Response response = null;
			int oreServerID = 0;
			ConnectionPool userConnectionPool = null;
			Connection userConnection = null;
			ConnectionPool dbConnPool = null;
			String clientCode = null;
			String userId = null;
			String requestedBy = null;
			TradeAnywhereLogin tawlogin = null;
			ResultSet rs = null;
			try {
				System.currentTimeMillis();
				// Logins are routed by user id with lookup type 1, which getServerNameFromDB sends
				// as a login-name lookup.
				if (execObj instanceof TradeAnywhereLogin) {
					tawlogin = (TradeAnywhereLogin) execObj;
					userId = tawlogin.getUserId();
					oreServerID = getServerNameForClientCode(1, userId);
					// A server id with no pool raises an exception here, and that includes id 0
					// from a failed lookup. The generic catch below answers it with a -1 response
					// carrying the exception text.
					userConnectionPool = connectionPoolManager
							.get(new Integer(oreServerID));
					if (userConnectionPool == null) {
						throw new Exception(
								"Server not configured properly. Could not find Database for "
										+ userId);
					}
					userConnection = userConnectionPool.getConnection();
					// Actions are compared ignoring case. Any action other than LOGIN,
					// TradePassword or GeneratePassword is handled as a logout.
					if (tawlogin.getAction().equalsIgnoreCase("LOGIN")) {
						response = executeLogin(tawlogin, userConnection);
					} else if (tawlogin.getAction().equalsIgnoreCase(
							"TradePassword")) {
						response = executeTradePassword(tawlogin,
								userConnection);
					} else if (tawlogin.getAction().equalsIgnoreCase(
							"GeneratePassword")) {
						response = executeGeneratePassword(tawlogin,
								userConnection);
					} else {
						response = executeLogOut(tawlogin, userConnection);
					}
					// The connection is returned here only on the normal path. When a handler or
					// lookup throws, the catch blocks below return it instead.
					userConnectionPool.returnConnection(userConnection);
				}
				if (execObj instanceof TradeAnywhereOrder) {
					TradeAnywhereOrder mcximplorder = ((TradeAnywhereOrder) execObj);
					clientCode = mcximplorder.getClientCode();
					requestedBy = mcximplorder.getOrderPlacedBy();
					// When the placer is a global dealer, the order is routed by the client code,
					// unless placer and client are the same user. Any other placer is routed by
					// its own code with type 2. For example, dealer D1 ordering for C9 uses C9's
					// server, while a plain user C9 uses its own.
					if (requestedBy != null
							&& globalDealerMap
									.get(requestedBy.trim().toUpperCase()) != null) {
						if (requestedBy.equalsIgnoreCase(clientCode)) {
							oreServerID = getServerNameForClientCode(2,
									requestedBy);
						} else {
							oreServerID = getServerNameForClientCode(2,
									clientCode);
						}
					} else {
						oreServerID = getServerNameForClientCode(2,
								requestedBy);
					}
					userConnectionPool = connectionPoolManager
							.get(new Integer(oreServerID));
					if (userConnectionPool == null) {
						throw new Exception(
								"Server not configured properly. Could not find Database for "
										+ clientCode);
					}
					userConnection = userConnectionPool.getConnection();
					response = executeOrder(mcximplorder, userConnection);

					userConnectionPool.returnConnection(userConnection);
				}
				if (execObj instanceof TradeAnywhereReport) {
					TradeAnywhereReport mcximplreport = ((TradeAnywhereReport) execObj);
					// Report routing uses the requester and the client code, and the session
					// number is needed for the active-client lookup below.
					String sessionNumber = ((TradeAnywhereReport) execObj).sessionNo;
					requestedBy = mcximplreport.requestedBy;
					clientCode = mcximplreport.clientCode;
					if (requestedBy != null
							&& globalDealerMap
									.get(requestedBy.trim().toUpperCase()) != null) {
						try {
							// For a global dealer, a client code that is empty, ALL or the
							// dealer's own code routes by the dealer. Any other client code routes
							// by that client.
							if (clientCode == null
									|| clientCode.trim().length() <= 0
									|| clientCode.trim().equalsIgnoreCase("ALL")
									|| clientCode.trim().equalsIgnoreCase(
											requestedBy)) {
								oreServerID = getServerNameForClientCode(2,
										requestedBy);
							} else {
								oreServerID = getServerNameForClientCode(2,
										clientCode);
							}
							userConnectionPool = connectionPoolManager
									.get(new Integer(oreServerID));
							if (userConnectionPool == null) {
								throw new Exception(
										"Server not configured properly. Could not find Database for "
												+ clientCode);
							}
							userConnection = userConnectionPool.getConnection();
							// In this session the dealer may be acting for a client held on
							// another server. When that client's server id differs, the first
							// connection goes back and a connection from the active client's pool
							// runs the report. For example, dealer D1 on server 2 with active
							// client C5 on server 3 runs the report on server 3.
							String activeClientCode = getActiveClientCode(
									userConnection, requestedBy, sessionNumber,
									clientCode);
							if (activeClientCode != null) {
								int activeClientServerCode = getServerNameForClientCode(
										2, activeClientCode);
								if (oreServerID != activeClientServerCode) {
									userConnectionPool
											.returnConnection(userConnection);
									userConnection = null;
									userConnectionPool = connectionPoolManager
											.get(new Integer(
													activeClientServerCode));
									userConnection = userConnectionPool
											.getConnection();
								}
							}
							response = executeReport(mcximplreport,
									userConnection, bI);
							userConnectionPool.returnConnection(userConnection);
						} catch (Exception e) {
							belmebexLogger
									.warn("TradeAnywhereExecution.executeOperations: Exception Occurred "
											+ e.getLocalizedMessage());
							if (!dedicated) {
								if (defaultConnection != null) {
									ConnectionPool pool = connectionPoolManager
											.get(new Integer(masterDBId));
									pool.returnConnection(defaultConnection);
								}
							} else {
								if (defaultConnection != null) {
									DBConnections
											.returnConnection(defaultConnection);
								}
							}
							// userConnectionPool always names the pool of the connection currently
							// held, because both are reassigned together when the connection is
							// swapped. Handing the connection back here therefore reaches the
							// right pool.
							if (userConnection != null) {
								userConnectionPool
										.returnConnection(userConnection);
								belmebexLogger
										.warn("TradeAnywhereExecution.executeOperations: Returned "
												+ "the user connection from exception handler...");
							}

							// strip a trailing wildcard from the client code shown in the message
							String clt = clientCode;
							// For example, AB% is shown as AB in the error text. Codes without a
							// trailing percent sign are shown unchanged.
							if(clt.endsWith("%"))
							{
								clt = clt.substring(0,clt.trim().length()-1);
							}
							return new Response(-1,
									"1020^-1^Invalid client code or Could not find Database for "+ clt, null);

						}
					} else {
						// Reports from users not in the dealer map are routed by the requester's
						// own code. The client code appears only in the error text.
						oreServerID = getServerNameForClientCode(2, requestedBy);
						userConnectionPool = connectionPoolManager
								.get(new Integer(oreServerID));
						if (userConnectionPool == null) {
							throw new Exception(
									"Server not configured properly. Could not find Database for "
											+ clientCode);
						}
						userConnection = userConnectionPool.getConnection();

						response = executeReport(mcximplreport,
								userConnection, bI);
						userConnectionPool.returnConnection(userConnection);
					}
				}
				// Trading messages are routed by their user field with lookup type 2.
				if (execObj instanceof TradeAnywhereTradingMessage) {
					TradeAnywhereTradingMessage tmpTradingMessage = (TradeAnywhereTradingMessage) execObj;
					clientCode = tmpTradingMessage.getUser();
					oreServerID = getServerNameForClientCode(2, clientCode);
					userConnectionPool = connectionPoolManager
							.get(new Integer(oreServerID));
					if (userConnectionPool == null) {
						throw new Exception(
								"Server not configured properly. Could not find Database for "
										+ clientCode);
					}
					userConnection = userConnectionPool.getConnection();
					response = executeTradingMessage(tmpTradingMessage, userConnection);

					userConnectionPool.returnConnection(userConnection);
				}

			} catch (SQLException sqlEx) {
				belmebexLogger
						.warn("TradeAnywhereExecution.executeOperations: Exception occurred "
								+ sqlEx.getLocalizedMessage());
				// For the listed database-loss states, checkSQLStatus marks the user's database.
				// The server id chosen for this request is then marked as well. The answer is the
				// fixed database-failure response, with an order or report payload stamped by
				// getResponseForDBError.
				if (checkSQLStatus(sqlEx, clientCode, null)) {
					getDBFailOver(oreServerID);
					// if the database server is not reachable
					return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
							getResponseForDBError(execObj));
				}
				// Other SQL errors answer -1 with the driver's message and no payload.
				return new Response(
						-1,
						"TradeAnywhereExecution.executeOperations: Exception occurred "
								+ sqlEx.getLocalizedMessage(), null);
			} catch (Exception e) {
				belmebexLogger
						.warn("TradeAnywhereExecution.executeOperations: Exception Occurred "
								+ e.getLocalizedMessage());
				if (!dedicated) {
					// getServerNameForClientCode returns its own connection, so the field
					// defaultConnection stays null here.
					if (defaultConnection != null) {
						dbConnPool = connectionPoolManager
								.get(new Integer(masterDBId));
						dbConnPool.returnConnection(defaultConnection);
					}
				} else {
					if (defaultConnection != null) {
						DBConnections.returnConnection(defaultConnection);
					}
				}

				// The borrowed user connection goes back to the pool it came from before the -1
				// response carrying the exception message is built.
				if (userConnection != null) {
					userConnectionPool.returnConnection(userConnection);
					belmebexLogger
							.warn("TradeAnywhereExecution.executeOperations: Returned "
									+ "the user connection from exception handler...");
				}
				return new Response(-1, e.getLocalizedMessage(), null);
			}

			belmebexLogger.debug("TradeAnywhereExecution.executeOperations: "
					+ "Completed method, returning response.");
			// The response is null when the request matched none of the four types, for example
			// after a text request failed to parse.
			return response;
		} else {
			if (dedicated) {
				Response response = null;
				Connection con = null;
				ConnectionPool dbConnPool = null;
				try {
					System.currentTimeMillis();
					try {
						// In dedicated mode every request uses the one master pool, looked up by
						// SPCLoader.oreMasterDBId, the same static value initialize registered it
						// under.
						dbConnPool = connectionPoolManager
								.get(new Integer(SPCLoader.oreMasterDBId));
						con = dbConnPool.getConnection();
					} catch (SQLException sqlEx) {
						belmebexLogger
								.warn("TradeAnywhereExecution.executeOperation: Exception occurred "
										+ sqlEx.getLocalizedMessage(), sqlEx);
						// A failure to borrow is checked with client code ALL and an empty
						// requester, so ALL becomes the key. In dedicated mode that resolves to
						// masterDBId, so the master database is the one marked as failed.
						if (checkSQLStatus(sqlEx, "ALL", "")) {
							return new Response(DBFAILEDRESPONSECODE,
									DB_OP_FAILED_MSG,
									getResponseForDBError(execObj)); 
						}
						return new Response(
								-1,
								"TradeAnywhereExecution.executeOperation: Exception occurred "
										+ sqlEx.getLocalizedMessage(), null);
					}

					// The dispatch matches the shared branch but uses the one master connection.
					// Each check is a separate if, so an object matching none of them leaves the
					// response null.
					if (execObj instanceof TradeAnywhereLogin) {
						if (((TradeAnywhereLogin) execObj).getAction()
								.equalsIgnoreCase("LOGIN")) {
							response = executeLogin(
									(TradeAnywhereLogin) execObj, con);
						} else if (((TradeAnywhereLogin) execObj).getAction()
								.equalsIgnoreCase("TradePassword")) {
							response = executeTradePassword(
									(TradeAnywhereLogin) execObj, con);
						} else if (((TradeAnywhereLogin) execObj).getAction()
								.equalsIgnoreCase("GeneratePassword")) {
							response = executeGeneratePassword(
									(TradeAnywhereLogin) execObj, con);
						} else {
							response = executeLogOut(
									(TradeAnywhereLogin) execObj, con);
						}
					}
					if (execObj instanceof TradeAnywhereOrder) {
						response = executeOrder((TradeAnywhereOrder) execObj,
								con);
					}
					if (execObj instanceof TradeAnywhereReport) {
						response = executeReport(
								(TradeAnywhereReport) execObj, con, bI);
					}
					if (execObj instanceof TradeAnywhereTradingMessage) {
						response = executeTradingMessage(
								(TradeAnywhereTradingMessage) execObj, con);
					}
					// Every handler catches its own exceptions and returns a response. The
					// connection therefore normally goes back here, after whichever handler ran.
					dbConnPool.returnConnection(con);
				} catch (Exception e) {
					belmebexLogger
							.warn("TradeAnywhereExecution.executeOperations: Exception Occurred "
									+ e.getLocalizedMessage());
					if (con != null) {
						dbConnPool.returnConnection(con);
					}
					// Exceptions outside the handlers, such as a failed borrow or cast, become a
					// Server Error response with code Integer.MAX_VALUE.
					return errorResponse(e);
				}
				return response;
			} else {
				return errorResponse(new Exception(
						"Enter the IsDedicated DB Property Properly"));
			}
		}
	}

	/**
	 * Finds the client that a global dealer is currently acting for in a session, first in
	 * activeClientCodeMap and then in the dealer-to-active-client table. It returns null when
	 * there is no row. SQL errors are checked for failover and then rethrown, so the caller's
	 * inner catch answers with a 1020 error.
	 */
	private String getActiveClientCode(Connection userConnection,
			String dealerCode, String sessionNumber, String clientCode)
			throws Exception {
		String activeClientQuery = null;
		PreparedStatement activeClientStatement = null;
		String tmpCode = null;
		String activeClientCode = null;
		ResultSet rs = null;
		if (dealerCode != null && dealerCode != "") {
			// tmpCode only names whose database a failover check should target. That is the dealer
			// for an empty, ALL or own-code request, and the client otherwise.
			if (clientCode == null || clientCode.trim().length() <= 0
					|| clientCode.trim().equalsIgnoreCase("ALL")
					|| clientCode.trim().equalsIgnoreCase(dealerCode)) {
				tmpCode = dealerCode;
			} else {
				tmpCode = clientCode;
			}
		} else {
			tmpCode = clientCode;
		}
		if (clientCode != null
				&& !clientCode.trim().equalsIgnoreCase("ALL")
				&& activeClientCodeMap.get(clientCode + sessionNumber) != null) {
			activeClientCode = (String) activeClientCodeMap
					.get(clientCode.trim().toUpperCase() + sessionNumber);
		} else {
			// The table is read by global dealer code and session number, and only the first row
			// is used.
			activeClientQuery = "select clientcode from GlobalDealerActiveClientMap With(NOLOCK) "
					+ "where globaldealercode = ? and sessionnumber = ?";
			activeClientStatement = userConnection.prepareStatement(activeClientQuery);
			try {
				activeClientStatement.setString(1, dealerCode);
				activeClientStatement.setString(2, sessionNumber);
				rs = activeClientStatement.executeQuery();
				if (rs != null && rs.next()) {
					activeClientCode = rs.getString(1);
				}
				// A non-blank result is cached under its trimmed, upper-cased code followed by the
				// session number. For example, active client c7 in session 42 is stored under
				// C742, with c7 as the value.
				if (activeClientCode != null
						&& activeClientCode.trim().length() > 0) {
					activeClientCodeMap.put(activeClientCode.trim()
							.toUpperCase() + sessionNumber, activeClientCode);
				}
				// The statement and result set are closed only on the success path. Both catch
				// blocks rethrow without closing them.
				activeClientStatement.close();
				if (rs != null) {
					rs.close();
				}
				rs = null;
			} catch (SQLException sqlEx) {
				belmebexLogger
						.error("Exception while getting the active client the "
								+ "GlobalDealer is :" + sqlEx);
				if (checkSQLStatus(sqlEx, tmpCode, null)) {
					belmebexLogger.error("Database server not reachable, Try after some time"
							+ sqlEx);
				}
				throw sqlEx;
			} catch (Exception e) {
				belmebexLogger
						.warn("Exception while getting the active client the "
								+ "GlobalDealer is :" + e);
				throw e;
			}
		}
		return activeClientCode;
	}

	/**
	 * Resolves a user code to a server id, first from userServerMap and then through
	 * getServerNameFromDB on a master connection; 0 means unknown. The cache is looked up with the
	 * code upper-cased but not trimmed, while entries are stored trimmed, so a code with
	 * surrounding spaces always takes the database path.
	 */
	private int getServerNameForClientCode(int authenticationType,
			String authenticationCode) {
		Object temp = null;
		int oreServerID = 0;
		String serverID = null;
		if (authenticationCode != null) {
			temp = userServerMap.get(authenticationCode.toUpperCase());
			if (temp != null) {
				serverID = String.valueOf(temp);
			}
		}
		if (serverID != null) {
			// Cached values are server ids stored as Integer. They are turned back into text and
			// parsed so that any stored form reads as an int.
			oreServerID = Integer.parseInt(serverID.trim());
		}
		if (oreServerID == 0) {
			try {
				// The lookup type is passed through unchanged: executeOperations uses 1 for logins
				// and 2 for every other request.
				ConnectionPool tmp = connectionPoolManager
						.get(new Integer(masterDBId));
				// Kept in a local, so each request returns its own connection.
				Connection defaultConnection = tmp.getConnection();
				oreServerID = getServerNameFromDB(authenticationType,
						authenticationCode, defaultConnection);
				tmp.returnConnection(defaultConnection);
			} catch (SQLException sqlEx) {
			}
		}
		return oreServerID;
	}

	/**
	 * Closes every pool: first the dedicated pool, then each pool in connectionPoolManager,
	 * including the underlying-limits pool. In dedicated mode the dedicated pool is also in that
	 * map, so closeAll reaches it a second time.
	 */
	@Override
	public void cleanup() {
		if(DBConnections != null)
			DBConnections.closeAll();
		Integer key = null;
		ConnectionPool dbServer = null;
		Set keys = connectionPoolManager.keySet();
		Iterator keyIterator = keys.iterator();
		while (keyIterator.hasNext()) {
			key = (Integer) keyIterator.next();
			dbServer = connectionPoolManager.get(key);
			dbServer.closeAll();
		}
	}

	/**
	 * Chooses the handler for an order from its order type and action, both compared ignoring
	 * case, and returns that handler's response. Combinations that match nothing return null. The
	 * handlers catch their own exceptions, so the catch blocks here see only errors from the
	 * underlying-pool calls or from code outside a handler.
	 */
	private Response executeOrder(TradeAnywhereOrder order, Connection conn) {
		try {
			// NORMAL and SPREAD orders share one action table: bulk, add, delete, confirm, trade
			// modification and readjustment.
			if (order.orderType.equalsIgnoreCase("NORMAL")
					|| order.orderType.equalsIgnoreCase("SPREAD")) {
				if (order.getAction().equalsIgnoreCase("BULKORDER")) {
					return placeBulkOrder(order, conn);
				} else if (order.getAction().equalsIgnoreCase("ADDORDER")) {
						// Only exchanges loaded into underlyingExchangeList at startup go through
						// the limit check. That list exists only when the underlying pool was also
						// registered, so the lookup below finds a pool.
						if(underlyingExchangeList != null && underlyingExchangeList.contains(order.getExchange()))
						{
					
							// The connection comes from the underlying-limits pool and goes back
							// before the result is examined. A non-zero code is returned as the
							// answer, and in that case the order is never placed.
							Connection underlyingUserConnection=connectionPoolManager.get(SPCLoader.masterUnderDBId).getConnection();
							Response response=checkUnderlyingLimitsValidation(order,underlyingUserConnection,false);
							connectionPoolManager.get(SPCLoader.masterUnderDBId).returnConnection(underlyingUserConnection);
							if (response.getErrorCode()!=0) {
								return response;
								
							}
							else
							{
								 return placeOrder(order, conn);
							}
						}
						else
						{
							return placeOrder(order, conn);
						}

				} else if (order.getAction().equalsIgnoreCase("DELETE")) {
					return cancelOrder(order, conn);
				} else if (order.getAction().equalsIgnoreCase("CONFIRM")) {
						// Confirmations on listed exchanges are checked the same way, but the
						// check is told this is a modification before modifyOrder runs.
						if(underlyingExchangeList != null && underlyingExchangeList.contains(order.getExchange())){
				
							Connection underlyingUserConnection=connectionPoolManager.get(SPCLoader.masterUnderDBId).getConnection();
							Response response=checkUnderlyingLimitsValidation(order,underlyingUserConnection,true);
							connectionPoolManager.get(SPCLoader.masterUnderDBId).returnConnection(underlyingUserConnection);
							if (response.getErrorCode()!=0) {
							   return response;
								
							}
							else
							{	
							  return modifyOrder(order, conn);
							}
							}
							else
							{
								return modifyOrder(order, conn);
							}

				} else if (order.getAction().equalsIgnoreCase("MODIFYTRADE")) {
					// Trade modifications and margin-plus readjustments skip the underlying-limits
					// check whatever their exchange.
					return modifyTrade(order, conn);
				} else if (order.getAction().equalsIgnoreCase("READJUSTMENT")) {
					return placeReAdjustmentOrder(order, conn);
				}

			} else if (order.orderType.equalsIgnoreCase("EXERCISE")) {
				// Exercise orders have their own add, cancel and modify procedures. Other actions
				// fall through to null.
				if (order.getAction().equalsIgnoreCase("ADDORDER")) {
					return placeExerciseOrder(order, conn);
				} else if (order.getAction().equalsIgnoreCase("DELETE")) {
					return cancelExerciseOrder(order, conn);
				} else if (order.getAction().equalsIgnoreCase("CONFIRM")) {
					return modifyExerciseOrder(order, conn);
				}
			} else if (order.orderType.equalsIgnoreCase("ACTIONALL")) {
				// ACTIONALL releases every held bulk order on add, and cancels each tran id in a
				// caret-separated list on delete.
				if (order.getAction().equalsIgnoreCase("ADDORDER")) {
					return submitAllBulkOrders(order, conn);
				} else if (order.getAction().equalsIgnoreCase("DELETE")) {
					return cancelAllOrders(order, conn);
				}
			} else if (order.orderType.equalsIgnoreCase("DELIVERY")) {
				// DELIVERY orders go to product conversion whatever their action.
				return getConvertProduct(order, conn);
			} else if (order.orderType.equalsIgnoreCase("MARGINPLUS")) {
				if (order.getAction().equalsIgnoreCase("ADDORDER")) {
					// Margin-plus orders are accepted only for ADDORDER. Their follow-up changes
					// arrive as NORMAL or SPREAD READJUSTMENT.
					return placeMarginPlusOrder(order, conn);
				}
			} else if (order.orderType.equalsIgnoreCase("DPPLEDGE")) {
				return getDPPledge(order,conn);
			}
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.executeOrder: Exception occurred "
							+ sqlEx.getLocalizedMessage());
			// For these two states the failure is blamed on the underlying-limits database,
			// because the only SQL calls made in this method outside the handlers use that pool.
			if (sqlEx.getSQLState().equalsIgnoreCase("08S01")
					|| sqlEx.getSQLState().equalsIgnoreCase("S0001")) {
				getDBFailOver(SPCLoader.masterUnderDBId);
				// if the database server is not reachable
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(order));
			} else {
				return new Response(
						-1,
						"1010^-1^TradeAnywhereExecution.executeOrder: Exception occurred "
								+ sqlEx.getLocalizedMessage(), null);
			}
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.executeOrder: Exception occurred "
							+ e.getLocalizedMessage());

			return new Response(
					-1,
					"1010^-1^TradeAnywhereExecution.executeOrder: Exception occurred "
							+ e.getLocalizedMessage(), null);
		}
		// Reached when the order type or action matched no branch. The caller passes the null
		// response back as is.
		return null;
	}

    /**
     * This method acknowledges the bulk order requests received from Dealer Terminals
     * with a fixed response; the order itself is not processed here.
     *
     * @param order Bulk order request received from Dealer Terminal
     * @param conn Database Connection
     * @return Response
     */
    private Response placeBulkOrder(TradeAnywhereOrder order, Connection conn) {
        // Always answers with code 0 and a one-element Integer array whose element is null. The
        // order and the connection are not used.
        Response response = new Response(0, "Bulk Order is being processed", new Integer[1]);
        return response;
    }

    /**
     * This method process  the client activity reports/TransReports requests received from Dealer Terminals by
     * delegating the call to the respective report method.
     * @param report
     *       ClientActivityReport object being requested.
     * @param conn
     *       Database Connection.
     * @param info
     *       Passed on to the report method.
     * @return Response, or null for an unknown report name
     */

    private Response executeReport(TradeAnywhereReport report, Connection conn, Object info) {
        // Several report names share a handler. NetPosition and M2MBPL both run the M2M report.
        // The five holdings names run getAMSReport, which chooses a category from the name.
        // ClientMargin and ClientMarginDetails share a handler, and both OnlineBackUp names run
        // getOnlineBackup, which picks orders or trades from the report type.
        try {
            if ((report.getReportName()).equalsIgnoreCase("PendingOrder")) {
                return getPendingOrderReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("ORDERDETAILS")) {
                return getOrderDetailsReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("NetPosition")) {
                return getM2MBPLReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("ClientActivity")) {
                return getClientActivityReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("Beneficiary")) {
                return getAMSReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("PastNetPosition")) {
                return getM2MBPLYesterdayReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("NetPositionToday")) {
                return getM2MBPLTodayReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("Obligation")) {
                return getAMSReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("DPMargin")) {
                return getAMSReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("DPFreeStock")) {
                return getAMSReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("Assets")) {
                return getAMSReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("ClientActivityDate")) {
                return getClientActivityDate(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("M2MBPL")) {
                return getM2MBPLReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("TradeLog")) {
                return getTradeLogReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("TradeModifyLog")) {
                return getTradeModifyLogReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("ClientMargin")) {
                return getClientMarginReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("ConsolidatedClientMargin")) {
                return getConsolidatedMargin(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("ClientMarginDetails")) {
                return getClientMarginReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("ExerciseReport") ||
                (report.getReportName()).equalsIgnoreCase("DeliveryReport")) {
                return getExerciseReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("ActivityLog2L3L")) {
                return get2L3LActivityLog(report, conn, info);
            }
            else if ((report.getReportName()).equalsIgnoreCase("ClientInformation")) {
                return getClientInformation(report, conn, info);
            }
            else if ((report.getReportName()).equalsIgnoreCase("Span Details")) {
                // The name Span Details contains a space, and only letter case may differ when it
                // is matched.
                return getSpanDetails(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("Collateral")) {
                return getCollateralReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("BhavCopyReport")) {
                return getBhavCopyReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("TradeLogHistory")) {
                return getHistoryTrades(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("OnlineBackUpOrder")) {
                return getOnlineBackup(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("OnlineBackUpTrade")) {
                return getOnlineBackup(report, conn, info);
            }else if ((report.getReportName()).equalsIgnoreCase("ActiveClient")) {
                // ActiveClient writes the dealer's current client to the database rather than
                // reading a report.
                return updateDealerClientMap(report, conn, info);
            }else if ((report.getReportName()).equalsIgnoreCase("MTFPosition")) {
                return getClientMTFPosition(report, conn, info);
            }else if ((report.getReportName()).equalsIgnoreCase("DealerWiseNetPosition")) {
                return getDealerWiseNetPostionReport(report, conn, info);
            }else if ((report.getReportName()).equalsIgnoreCase("DetailObligation")) {
                return getDetailObligationReport(report, conn, info);
            }else if ((report.getReportName()).equalsIgnoreCase("READJUSTMENTREPORT")) {
                return getMarginPlusReAdjustmentReport(report, conn, info);
            } else {
                // An unknown report name returns null, which executeOperations passes back as the
                // response.
                return null;
            }
        } catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.executeReport: Exception occurred " +
                e.getLocalizedMessage());
            // Exceptions raised here, such as a null report name, become a Server Error response.
            return errorResponse(e);
        }
    }

    private Response errorResponse(Exception e) {
        // Code Integer.MAX_VALUE marks a server-side failure, with the exception text and no
        // payload. getOrderResponse uses the same code for a failed margin-plus rejection.
        Response r =
            new Response(Integer.MAX_VALUE,
            "Server Error : " + e.getLocalizedMessage(), null);
        return r;
    }

    /*
     * This method receives the login request and process it for validating further.
     * @param  login
     *         Login object received from network
     * @param conn
     *         Database connection object.
     */

    public Response executeLogin(TradeAnywhereLogin login, Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlLogin = null;

        // The login call has thirty parameters. Inputs are 1 to 5 and 27 to 29, and outputs are 6
        // to 26 and 30. Outputs are read back by index after execute, so these indexes must match
        // the procedure.
        sqlLogin = " {call OREValidateLoginWithClientIP (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

        try {
            long tm = System.currentTimeMillis();

            belmebexLogger.debug("TradeAnywhereExecution.executeLogin: Received request for login from User : " +
                login.getUserId());
            callStoredProc = conn.prepareCall(sqlLogin);
            callStoredProc.setString(1, login.getUserId());
            callStoredProc.setString(2, login.getPassword());
            callStoredProc.setString(3, login.getNewPassword());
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
            callStoredProc.setString(27, login.getTradePassword());
            callStoredProc.setString(28, login.getVersionNo());
            // SERVERID is copied into a new String, so a missing value throws NullPointerException
            // here. The last catch then answers with a Server Error response.
            callStoredProc.setString(29, new String(getParameters("SERVERID")));
            callStoredProc.registerOutParameter(30, Types.VARCHAR);

            callStoredProc.execute();

            // Every output is copied onto the login object, which becomes the payload. The
            // terminal thus receives its client code, session number and exchange lists from this
            // single call.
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
            // Market maker flag
            String tmp = callStoredProc.getString(17);
            // Market maker is true only for Y in any case. A null or any other value gives false.
            if (tmp != null) {
                login.setItMarketMaker(tmp.equalsIgnoreCase("Y"));
            } else {
                login.setItMarketMaker(false);
            }
            login.setExchangeProductTypesList(callStoredProc.getString(18));
            login.setExchangeOrderTypesList(callStoredProc.getString(19));
            login.setExchangeInstrumentsList(callStoredProc.getString(20));
            login.setExchangeOptionTypesList(callStoredProc.getString(21));
            login.setExpiryDates(callStoredProc.getString(22));
            login.setAMOBulkAllowed(callStoredProc.getInt(23));
            login.setDeliveryAllowed(callStoredProc.getInt(24));
            login.setMessage(callStoredProc.getString(25));
            login.setErrorCode(callStoredProc.getInt(26));
            login.setUserType(callStoredProc.getString(30));

            callStoredProc.close();

            callStoredProc = null;
            if (login.getErrorCode() != 0) {
                belmebexLogger.info("TradeAnywhereExecution.executeLogin: Login Error (" +
                    login.getMessage() + ") for " + login.getClientCode() +
                    " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("TradeAnywhereExecution.executeLogin: User " +
                    login.getClientCode() +
                    " logged in successfully in " +
                    (System.currentTimeMillis() - tm) + "ms.");
                // In shared mode only, a successful login whose client type is A adds its
                // upper-cased client code to globalDealerMap. From then on executeOperations
                // routes that user's orders and reports by the client they act for.
                if (!dedicated) {
                    if (login.getClientCode() != null &&
                        login.getClientType() != null &&
                        login.getClientType().trim().equalsIgnoreCase("A")) {
                        globalDealerMap.put(login.getClientCode().trim().
                            toUpperCase(), login.getClientCode().trim().toUpperCase());
                    }
                }
            }

            // A second procedure runs only after a successful login and fetches broker and branch
            // details. Any failure in it is only logged, and the login still succeeds.
            if (login.getErrorCode() == 0) {
                try{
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

                  // When output 4 is 0 the broker id from output 2 is used; otherwise the message
                  // in output 5 is logged. The timestamp, branch code and arbitrage flag are
                  // copied in both cases.
                  if(callStoredProc.getInt(4) == 0){
                    belmebexLogger.debug("BrokerId for the dealer is : "+callStoredProc.getString(2));
                    login.setBrokerTranId(callStoredProc.getString(2));
                  }else{
                    belmebexLogger.debug("Error while getting the BrokerId : "+callStoredProc.getString(5));
                  }

                  login.setTimeStamp(callStoredProc.getString(3));
                  login.branchCode = callStoredProc.getString(6);
                  login.setIsArbitrage(callStoredProc.getInt(7));
                  callStoredProc.close();

                  callStoredProc = null;
                }catch(Exception e){
                  belmebexLogger.warn("Error while getting the BrokerId : "+e);
                }
            } else {
               // Failed logins get an empty branch code rather than null.
               login.branchCode ="";
            }

            // The response code is the procedure's own error code, so a rejected login is an
            // ordinary response rather than an exception.
            Response response = new Response(login.getErrorCode(),
                login.getMessage(), login);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.executeLogin: Exception occurred " +
                sqlEx.getLocalizedMessage(), sqlEx);

            // For database-loss states the fixed failure response is returned.
            // getResponseForDBError stamps only orders and reports, so here the payload is null.
            if (checkSQLStatus(sqlEx, login.getUserId(), null)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                    getResponseForDBError(login));
            } else {
                return new Response(Integer.MAX_VALUE,
                    "TradeAnywhereExecution.executeLogin: Exception occurred " +
                    sqlEx.getLocalizedMessage(), null);
            }
        } catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.executeLogin: Exception occurred " +
                e.getLocalizedMessage());
            return errorResponse(e);
        }
    }

    /*
     * This method receives the login request and process it for validating Password further.
     * @param  login
     *         Login object received from network
     * @param conn
     *         Database connection object.
     */

    public Response executeTradePassword(TradeAnywhereLogin login,
        Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlLogin = null;
        // Checks the trade password against the user's current session and source. Outputs 5 and 6
        // carry the result and are copied onto the login, which is returned as the payload.
        sqlLogin = " {call OREValidateTradePassword(?,?,?,?,?,?)}";
        try {
            long tm = System.currentTimeMillis();
            belmebexLogger.debug("TradeAnywhereExecution.executeTradePassword: Received request for login from User : " +
                login.getUserId());
            callStoredProc = conn.prepareCall(sqlLogin);
            callStoredProc.setString(1, login.getUserId());
            callStoredProc.setString(2, login.getSessionNo());
            callStoredProc.setInt(3, login.getSource());
            callStoredProc.setString(4, login.getTradePassword());
            callStoredProc.registerOutParameter(5, Types.INTEGER);
            callStoredProc.registerOutParameter(6, Types.VARCHAR);

            callStoredProc.execute();

            login.setErrorCode(callStoredProc.getInt(5));
            login.setMessage(callStoredProc.getString(6));
            callStoredProc.close();

            callStoredProc = null;
            if (login.getErrorCode() != 0) {
                belmebexLogger.info("TradeAnywhereExecution.executeTradePassword: Login Error (" +
                    login.getMessage() + ") for " + login.getClientCode() +
                    " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("TradeAnywhereExecution.executeTradePassword: User " +
                    login.getUserId() +
                    " logged in successfully in " +
                    (System.currentTimeMillis() - tm) + "ms.");
            }
            // A wrong trade password comes back as a non-zero code in a normal response, and the
            // terminal reads the procedure's message.
            Response response = new Response(login.getErrorCode(),
                login.getMessage(), login);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.executeTradePassword: Exception occurred " +
                sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, login.getUserId(), null)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                    getResponseForDBError(login));
            } else {
                return new Response(Integer.MAX_VALUE,
                    "TradeAnywhereExecution.executeTradePassword: Exception occurred " +
                    sqlEx.getLocalizedMessage(), null);
            }
        } catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.executeTradePassword: Exception occurred " +
                e.getLocalizedMessage());
            return errorResponse(e);
        }
    }

    /*
     * This method receives the login request and process it for validating Password further.
     * This will, generate a new Password and send it to user.
     * @param  login
     *         Login object received from network
     * @param conn
     *         Database connection object.
     */

    public Response executeGeneratePassword(TradeAnywhereLogin login,
        Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlLogin = null;
        // The procedure generates the new password itself. Outputs 5 to 11 carry the result code,
        // the message, the user's email and mobile, and the mail and text message contents.
        sqlLogin = " {call GenerateTradePassword(?,?,?,?,?,?,?,?,?,?,?)}";

        try {
            long tm = System.currentTimeMillis();
            belmebexLogger.debug("TradeAnywhereExecution.executeGeneratePassword : Received request for login from User : " +
                login.getUserId());
            callStoredProc = conn.prepareCall(sqlLogin);
            callStoredProc.setString(1, login.getSessionNo());
            callStoredProc.setString(2, login.getUserId());
            callStoredProc.setInt(3, login.getSource());
            callStoredProc.registerOutParameter(4, Types.VARCHAR);
            callStoredProc.registerOutParameter(5, Types.INTEGER);
            callStoredProc.registerOutParameter(6, Types.VARCHAR);
            callStoredProc.registerOutParameter(7, Types.VARCHAR);
            callStoredProc.registerOutParameter(8, Types.VARCHAR);
            callStoredProc.registerOutParameter(9, Types.VARCHAR);
            callStoredProc.registerOutParameter(10, Types.VARCHAR);
            callStoredProc.registerOutParameter(11, Types.VARCHAR);

            callStoredProc.execute();

            login.setErrorCode(callStoredProc.getInt(5));
            login.setMessage(callStoredProc.getString(6));
            login.setEmail(callStoredProc.getString(7));
            login.setMobile(callStoredProc.getString(8));
            login.setEmailMessage(callStoredProc.getString(9));
            login.setEmailSubject(callStoredProc.getString(10));
            login.setMobMessage(callStoredProc.getString(11));

            callStoredProc.close();

            callStoredProc = null;
            if (login.getErrorCode() != 0) {
                belmebexLogger.info("TradeAnywhereExecution.executeGeneratePassword: Login Error (" +
                    login.getMessage() + ") for " + login.getClientCode() +
                    " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("TradeAnywhereExecution.executeGeneratePassword: User " +
                    login.getUserId() +
                    " logged in successfully in " +
                    (System.currentTimeMillis() - tm) + "ms.");

                // Mail is sent only on success, to the address the procedure returned, using the
                // SMTP settings from initialize. A mail failure returns a Server Error response
                // although the procedure has already run.
                MailClient client = new MailClient();
                try {
                  client.sendMail(SMTPServer, SMTPPort, SMTPUser, SMTPPassword, SenderEmailid, login.getEmail(), login.getEmailSubject(), login.getEmailMessage());
                } catch (Exception ex) {
                    belmebexLogger.error(ex.getMessage());
                    return errorResponse(ex);
                }
            }
            Response response = new Response(login.getErrorCode(),
                login.getMessage(), login);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.executeTradePassword: Exception occurred " +
                sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, login.getUserId(), null)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                    getResponseForDBError(login));
            } else {
                return new Response(Integer.MAX_VALUE,
                    "TradeAnywhereExecution.executeTradePassword: Exception occurred " +
                    sqlEx.getLocalizedMessage(), null);
            }
        } catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.executeTradePassword: Exception occurred " +
                e.getLocalizedMessage());
            return errorResponse(e);
        }
    }

    public Response executeLogOut(TradeAnywhereLogin login, Connection conn) {
        CallableStatement callStoredProc = null;
        // Logout sends the session number, user id and source. Outputs 4 and 5 return the message
        // and the code.
        String sqlLogout = " {call ORELogOff (?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {

            belmebexLogger.debug(new StringBuilder("TradeAnywhereExecution.executeLogout: Received request for logout from User : ").append(login.getUserId()).toString());
            callStoredProc = conn.prepareCall(sqlLogout);

            callStoredProc.setString(1, login.getSessionNo());           // p_sSessionNo           
            callStoredProc.setString(2, login.getUserId());              // p_sUserID
            callStoredProc.setInt(3, login.getSource());                 // p_iSrc  
            callStoredProc.registerOutParameter(4, Types.VARCHAR);       // @TPErrCode 
            callStoredProc.registerOutParameter(5, Types.INTEGER);       // @iErrorCode

            callStoredProc.execute();

            login.setMessage(callStoredProc.getString(4));
            login.setErrorCode(callStoredProc.getInt(5));
            if (login.getErrorCode() != 0) {
                belmebexLogger.info(new StringBuilder("TradeAnywhereExecution.executeLogout: Logout Error (").append(login.getMessage()).append(") for ").append(login.getUserId())
                        .append(" in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
            } else {
                belmebexLogger.info(new StringBuilder("TradeAnywhereExecution.executeLogout: User ").append(login.getUserId()).append(" logged out successfully in ")
                        .append(System.currentTimeMillis() - tm).append("ms.").toString());
            }
            callStoredProc.close();
            callStoredProc = null;
            // The session number is cleared on the returned login after every completed call,
            // whatever the procedure's code.
            login.setSessionNo(null);
            Response response = new Response(login.getErrorCode(), login.getMessage(), login);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.executeLogout: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString());
            // Database-loss states get the fixed failure response, which has a null payload for
            // logins. Any other SQL error becomes a Server Error response.
            if (checkSQLStatus(sqlEx, login.getUserId(), null)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(login));
            } else {
                return errorResponse(sqlEx);
            }
        } catch (Exception e) {
            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.executeLogout: Exception occurred ").append(e.getLocalizedMessage()).toString());
            return errorResponse(e);
        }
    }

    /**
     * Checks an order against the underlying-limits database before it is placed or modified.
     * Outputs 7 and 8 are copied onto the order and returned as the response code and message.
     * executeOrder goes on to place or modify the order only when that code is 0.
     */
    public Response checkUnderlyingLimitsValidation(TradeAnywhereOrder order, Connection conn, boolean isModify) {
        CallableStatement callStoredProc = null;
        String sqlCheckUnderlyingLimits = "{call UnderlyingLimitsValidation (?,?,?,?,?,?,?,?,?,?) }";
        try {
            belmebexLogger.debug(new StringBuilder("checkUnderlyingLimits for Order: Request received for user ").append(order.getClientCode()).append(" for ").append(order.getExchange()).append(".").append(order.getScrip()).toString());
            callStoredProc = conn.prepareCall(sqlCheckUnderlyingLimits);

            callStoredProc.setString(1, order.getClientCode());     // p_sUserID               
            callStoredProc.setString(2, order.getExchange());       // p_sExchange 
            callStoredProc.setString(3, order.getScrip());          // p_sScrip
            callStoredProc.setString(4, order.getBuySellType());    // p_sBuyInd  
            callStoredProc.setInt(5, order.getQuantity());          // p_iOrderQty
            callStoredProc.setString(6, order.getTradingAccount()); // p_sTradingAccount
            callStoredProc.registerOutParameter(7, Types.INTEGER);  // p_iErrorCode
            callStoredProc.registerOutParameter(8, Types.VARCHAR);  // p_sMesesage
            // A modification always sends MODIFY as the order type, and a new order sends its own
            // type. The exchange order id is sent in both cases.
            callStoredProc.setString(9, isModify ? "MODIFY" : order.orderType); // p_sOrderType
            callStoredProc.setString(10, order.exchangeOrderID);     // p_sExchangeOrderID

            callStoredProc.execute();

            order.setErrorCode(callStoredProc.getInt(7));
            order.setMessage(callStoredProc.getString(8));

            if (order.getErrorCode() != 0) {
                belmebexLogger.debug(new StringBuilder("checkUnderLingLimits for: User ").append(order.getClientCode())
                        .append("'s request ").append("failed with message ").append(order.getMessage()).toString());

            } else {
                belmebexLogger.debug(new StringBuilder("checkUnderLingLimits for: User ").append(order.getClientCode())
                        .append("'s was successful").toString());
            }

            callStoredProc.close();
            callStoredProc = null;
            Response response = new Response(order.getErrorCode(), order.getMessage(), order);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.checkUnderlyingLimits: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString());
            // For these two SQL states the underlying database id is marked failed directly
            // instead of through checkSQLStatus, because this connection always comes from that
            // pool.
            if (sqlEx.getSQLState().equalsIgnoreCase("08S01") || sqlEx.getSQLState().equalsIgnoreCase("S0001")) {
                getDBFailOver(SPCLoader.masterUnderDBId);
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
            } else {
                return new Response(-1, new StringBuilder("TradeAnywhereExecution.checkUnderlyingLimits: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
            }
        } catch (Exception e) {
            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.checkUnderlyingLimits: Exception occurred ").append(e.getLocalizedMessage()).toString());
            return errorResponse(e);
        }
    }

    /**
     * Places a new order through the add-order procedure, then sends the packet the procedure
     * returns to the exchange queue. If that send fails, the order is recorded as rejected with
     * -99800 and that code is returned. Otherwise the procedure's own code and message are
     * returned with the order.
     */
    public Response placeOrder(TradeAnywhereOrder order, Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlPlaceOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        int QueueNumber = 0;
        String queueName = null;
        boolean status = false;
        String packetToQueue = null;
        try {
            belmebexLogger.debug(new StringBuilder("placeOrder: Request received for user ").append(order.getClientCode()).append(" for ").append(order.getExchange()).append(".").append(order.getScrip()).toString());
            callStoredProc = conn.prepareCall(sqlPlaceOrder);

            // Parameters are bound by index, so the numbering must follow the procedure's
            // declaration. Index 19 is bound after 33 because its value depends on the term
            // validity, and JDBC accepts any binding order.
            callStoredProc.setString(1, order.getSessionNo());            // p_sSessionNo                  
            callStoredProc.setString(2, order.getClientCode());           // p_sUserID
            callStoredProc.setInt(3, order.getSource());                  // p_iSrc 
            callStoredProc.setString(4, order.getAccRefCode());           // p_sTMID
            callStoredProc.setString(5, order.getTradingAccount());       // p_sTradingAccount
            callStoredProc.setString(6, order.getPassword());             // p_sLoginPassword
            callStoredProc.setString(7, order.getExchange());             // p_sExchOrd
            callStoredProc.setString(8, order.getScrip());                // p_sExchScripCode
            callStoredProc.setInt(9, order.getQuantity());                // p_iQtyOrd
            callStoredProc.setDouble(10, order.getPrice());               // p_dPriceOrd
            callStoredProc.setString(11, order.getMarket());              // p_sMktServerOrd 
            callStoredProc.setString(12, order.getOrderTerms());          // p_sOrderTypeOfInst 
            callStoredProc.setString(13, order.getBuySellIndicator());    // p_sSide 
            callStoredProc.setString(14, order.getBuySellType());         // p_sSellInd
            callStoredProc.setDouble(15, order.getTriggerPrice());        // p_dStopPx
            callStoredProc.setInt(16, order.getMinQuantity());            // p_iMinQty
            callStoredProc.setString(17, order.getDeliveryTerms());       // p_sDeliveryTerms
            callStoredProc.setString(18, order.getSingleFillIndicator()); // p_sFullFillOB        
            callStoredProc.setString(20, order.getMarketSegment());       // p_sSegment
            callStoredProc.setString(21, order.getCurrency());            // p_sCCY        
            callStoredProc.setString(22, order.getOrderPlacedBy());       // p_sOrderPlacedBy        
            callStoredProc.setString(23, order.getRemarks());             // p_sRemarks   
            callStoredProc.setString(24, order.getAuctionNo());           // p_sAuctionId 
            callStoredProc.setString(25, order.getCounterPartyBrokerID());// p_sCountPartyBrokerID 
            callStoredProc.setInt(26, order.getDisclosedQuantity());      // p_iDisclosedQty 
            callStoredProc.setInt(27, order.getMatchedInd());             // p_iMatchedInd
            callStoredProc.setString(28, order.productType);               // product type
            callStoredProc.setString(29, order.orderType);                 // order type  
            callStoredProc.setString(30, order.spreadScrip);               // spread scrip
            callStoredProc.setString(31, order.AMOBulkIndicator);          // AMO bulk indicator    
            callStoredProc.setString(32, order.deliveryFlag);             // delivery flag
            callStoredProc.setInt(33, order.AONFlag);                     // All Or None flag
            // A term validity of 0 is sent as an empty string; any other value is sent as
            // received. A null term validity throws here and ends in the last catch with a 1010
            // error.
            if (order.getTermValidity().equalsIgnoreCase("0")) {
                callStoredProc.setString(19, "");                         // p_sTIF
            } else {
                callStoredProc.setString(19, order.getTermValidity());
            }
            // Indexes 34 to 44 are fixed defaults for this path: nulls, zeros and the text 0. The
            // margin-plus path fills 41 and 42 with real prices.
            callStoredProc.setString(34, null);   // p_iTrailingStopProfitOffset        
            callStoredProc.setString(35, null);        // p_sOrderTypeTIF   
            callStoredProc.setString(36, null);     //p_isProductTypeCreate
            callStoredProc.setString(37, null);       //orderFlag
            callStoredProc.setString(38, null);        //parentEntityIndicator
            callStoredProc.setInt(39, 0);                  //triggerDay
            callStoredProc.setInt(40, 0);                  //triggerMonth
            callStoredProc.setDouble(41, 0);     //trailingStopProfitRange
            callStoredProc.setDouble(42, 0);          //trailingStopProitRangeFlag
            callStoredProc.setString(43, "0");        //VTDFlag
            callStoredProc.setString(44, "0");        //targetFlag

            // The outputs are the error code, the tran id, the message, the queue packet and the
            // queue number. The last two tell the code what to send and where.
            callStoredProc.registerOutParameter(45, Types.INTEGER);       // p_iErrorCode
            callStoredProc.registerOutParameter(46, Types.DECIMAL);       // p_iTransactionId 
            callStoredProc.registerOutParameter(47, Types.VARCHAR);       // p_sMesesage 
            callStoredProc.registerOutParameter(48, Types.VARCHAR);       //p_sPacketToQueue       
            callStoredProc.registerOutParameter(49, Types.INTEGER);      // p_sQueueNumber              
            callStoredProc.setInt(50, order.protectionPercent); // protection percentage
            callStoredProc.setInt(51, order.isSquareOff); // square off indicator
            long t1 = System.currentTimeMillis();
            belmebexLogger.debug(new StringBuilder("time take for setting DB values ").append(t1 - tm).append(" ms").toString());
            callStoredProc.execute();
            belmebexLogger.debug(new StringBuilder("time take for db execute() ").append(System.currentTimeMillis() - t1).append(" ms").toString());
            order.setErrorCode(callStoredProc.getInt(45));
            // The tran id is registered as DECIMAL but read with getInt, so any fraction is
            // dropped before it becomes the order's text tran id.
            order.setTranID(callStoredProc.getInt(46) + "");
            order.setMessage(callStoredProc.getString(47));
            packetToQueue = callStoredProc.getString(48);
            QueueNumber = callStoredProc.getInt(49);
            if (order.getErrorCode() != 0) {
                belmebexLogger.debug(new StringBuilder("placeOrder: User ").append(order.getClientCode())
                        .append("'s request ").append("for placing order failed with message ").append(order.getMessage())
                        .append(" in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
            } else {
                belmebexLogger.info(new StringBuilder("placeOrder: User ").append(order.getClientCode())
                        .append("'s request ").append("for placing order was successful with tranID = ").append(order.getTranID())
                        .append(" in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
                // Push the order to queue manager here
                if (packetToQueue != null && !packetToQueue.isEmpty()) {
                    t1 = System.currentTimeMillis();
                    // The queue name is the exchange in lower case followed by the queue number;
                    // for example, exchange ABC with queue 3 gives abc3.
                    queueName = new StringBuilder(order.getExchange().toLowerCase()).append(QueueNumber).toString();
                    if (queueName != null) {
                        // MQSend reports success as a boolean. When the packet is null or empty
                        // nothing is sent, and the placement result is returned unchanged.
                        status = tradeSendToQueue.MQSend(packetToQueue, queueName);
                    }
                    // A failed send records the rejection in the database with code -99800 and the
                    // queue name in its text. The method then returns a -99800 response with a
                    // retry message instead of the placement result.
                    if (status == false) {
                        try {
                            sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
                            callStoredProc = conn.prepareCall(sqlPlaceOrder);
                            callStoredProc.setString(1, order.getTranID());
                            callStoredProc.setString(2, order.getExchange());
                            callStoredProc.setString(3, null);
                            callStoredProc.setInt(4, -99800);
                            callStoredProc.setString(5, new StringBuilder("Error while placing Order in Queue").append(queueName).toString());
                            callStoredProc.setDouble(6, 0.0);
                            callStoredProc.registerOutParameter(7, Types.INTEGER);
                            callStoredProc.registerOutParameter(8, Types.VARCHAR);
                            callStoredProc.execute();
                            callStoredProc.close();
                            callStoredProc = null;
                            order.setMessage("Operation failed due to system internal queue error, kindly try after some time.");
                            order.setErrorCode(-99800);
                            if (order.getErrorCode() == 0) {
                                belmebexLogger.warn(new StringBuilder("Error while placing Order in Queue :").append(queueName).toString());
                            }
                            Response response = new Response(-99800, "Place order rejected due to system error, kindly try after some time.", order);
                            return response;
                        } catch (Exception eR) {
                            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.placeOrder: Exception occurred ").append(eR.getLocalizedMessage()).toString());
                            return errorResponse(eR);
                        }
                    } else {
                        belmebexLogger.debug(new StringBuilder("Message sent to queue successfully in ").append(System.currentTimeMillis() - t1).append(" ms").toString());
                    }
                }
            }

            // This close is reached only on paths that did not return early from the rejection
            // branch.
            callStoredProc.close();
            callStoredProc = null;
            Response response = new Response(order.getErrorCode(), order.getMessage(), order);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.placeOrder: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
            // For database-loss states, the failover key is chosen from the client code and the
            // placer. Other SQL errors answer -1 with a 1010-prefixed text.
            if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
            } else {
                return new Response(-1, new StringBuilder("1010^-1^TradeAnywhereExecution.placeOrder: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
            }
        } catch (Exception e) {
            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.placeOrder: Exception occurred ").append(e.getLocalizedMessage()).toString());
            return new Response(-1, new StringBuilder("1010^-1^TradeAnywhereExecution.placeOrder: Exception occurred ").append(e.getLocalizedMessage()).toString(), null);
        }
    }

    /**
     * Cancels one order by tran id and then queues the cancel packet the procedure returns. A
     * failed send marks the cancel as rejected with -99802 and returns that code.
     */
    public Response cancelOrder(TradeAnywhereOrder order, Connection conn) {
        String packetToQueue = null;
        int QueueNumber = 0;
        String queueName = null;
        boolean status = false;
        CallableStatement callStoredProc = null;
        String sqlCancelOrder = " {call ORECancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {

            belmebexLogger.debug(new StringBuilder("cancelOrder: Request received for user ").append(order.getClientCode()).append(" for ").append(order.getExchange()).append(" for tran id = ").append(order.getTranID()).toString());
            callStoredProc = conn.prepareCall(sqlCancelOrder);

            callStoredProc.setString(1, order.getSessionNo());          // p_sSessionNo        
            // The tran id must be an integer. Any other text throws NumberFormatException, which
            // the last catch answers with a 1010 error.
            callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));      // p_iTranID  
            callStoredProc.setString(3, order.getClientCode());         // p_sUserID
            callStoredProc.setString(4, order.getTradingAccount());     // p_sTradingAccount
            callStoredProc.setString(5, order.getPassword());           // p_sLoginPassword
            callStoredProc.setString(6, order.getExchange());           // p_sExchOrd
            callStoredProc.setString(7, order.getOrderPlacedBy());      // p_sOrderPlacedBy        
            callStoredProc.setInt(8, order.getSource());                // p_iSrc 
            callStoredProc.setString(9, order.getRemarks());            // p_sRemarks   
            callStoredProc.registerOutParameter(10, Types.INTEGER);     // p_iErrorCode
            callStoredProc.registerOutParameter(11, Types.VARCHAR);     // p_sMesesage   
            // The counterparty code is always sent as 0.
            callStoredProc.setInt(12, 0);                               // p_iCounterPartyCode                                                               
            callStoredProc.registerOutParameter(13, Types.VARCHAR);     // p_sPacketToQueue       
            callStoredProc.registerOutParameter(14, Types.INTEGER);     // p_sQueueNumber       
            callStoredProc.execute();

            order.setErrorCode(callStoredProc.getInt(10));
            order.setMessage(callStoredProc.getString(11));
            packetToQueue = callStoredProc.getString(13);
            QueueNumber = callStoredProc.getInt(14);
            if (order.getErrorCode() != 0) {
                belmebexLogger.debug(new StringBuilder("cancelOrder: User ").append(order.getClientCode())
                        .append("'s request for cance order failed with message ").append(order.getMessage())
                        .append(" in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
            } else {
                belmebexLogger.info(new StringBuilder("cancelOrder: User ").append(order.getClientCode())
                        .append("'s request for cancel order was successful in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
                if (packetToQueue != null && !packetToQueue.isEmpty()) {
                    // The cancel packet goes to the same exchange-plus-number queue naming as
                    // placeOrder uses.
                    queueName = new StringBuilder(order.getExchange().toLowerCase()).append(QueueNumber).toString();
                    if (queueName != null) {
                        status = tradeSendToQueue.MQSend(packetToQueue, queueName);
                    }
                    if (status == false) {
                        try {
                            // The rejection procedure takes the tran id, the exchange, code -99802
                            // and a text naming the queue. Outputs 5 and 6 are registered but not
                            // read back.
                            sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
                            callStoredProc = conn.prepareCall(sqlCancelOrder);
                            callStoredProc.setString(1, order.getTranID());
                            callStoredProc.setString(2, order.getExchange());
                            callStoredProc.setInt(3, -99802);
                            callStoredProc.setString(4, new StringBuilder("Error while placing Order in Queue").append(queueName).toString());
                            callStoredProc.registerOutParameter(5, Types.INTEGER);
                            callStoredProc.registerOutParameter(6, Types.VARCHAR);
                            callStoredProc.execute();
                            callStoredProc.close();
                            callStoredProc = null;
                            order.setMessage("Error while Cancel Order in Queue");
                            order.setErrorCode(-99802);
                            if (order.getErrorCode() == 0) {
                                belmebexLogger.debug(new StringBuilder("Error while placing Order in Queue :").append(queueName).toString());
                            }
                            Response response = new Response(-99802, "Placing Cancel order rejected due to system error, kindly try after some time.", order);
                            return response;
                        } catch (Exception eR) {
                            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.placeOrder: Exception occurred ").append(eR.getLocalizedMessage()).toString());
                            return errorResponse(eR);
                        }
                    } else {
                        belmebexLogger.debug("Message sent to queue successfully");
                    }
                }
            }

            callStoredProc.close();
            callStoredProc = null;
            Response response = new Response(order.getErrorCode(), order.getMessage(), order);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.cancelOrder: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
            if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
            } else {
                return new Response(-1, new StringBuilder("1010^-1^TradeAnywhereExecution.cancelOrder: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
            }
        } catch (Exception e) {
            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.cancelOrder: Exception occurred ").append(e.getLocalizedMessage()).toString());
            return new Response(-1, new StringBuilder("1010^-1^TradeAnywhereExecution.cancelOrder: Exception occurred ").append(e.getLocalizedMessage()).toString(), null);
        }
    }

    /**
     * Modifies a pending order. Quantity, prices, terms and other fields go to the modify
     * procedure, and a returned packet is queued as placeOrder does. A failed send is recorded in
     * the database as a rejected modification with -99801.
     */
    public Response modifyOrder(TradeAnywhereOrder order, Connection conn) {
	String packetToQueue = null;
	int QueueNumber = 0;
	String queueName = null;
	boolean status = false;

	CallableStatement callStoredProc = null;
	String sqlModifyOrder = " {call OREModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	long tm = System.currentTimeMillis();
	try {

	    belmebexLogger.debug("modifyOrder: Request received for user " + order.getClientCode() + " for " + order.getExchange() + " for tran id = " + order.getTranID());

	    callStoredProc = conn.prepareCall(sqlModifyOrder);
	    callStoredProc.setString(1, order.getSessionNo());
	    callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));
	    callStoredProc.setString(3, order.getClientCode());
	    callStoredProc.setString(4, order.getTradingAccount());
	    callStoredProc.setString(5, order.getPassword());
	    callStoredProc.setString(6, order.getExchange());
	    // The quantity is bound as a double here, while placeOrder binds the same field as an int.
	    callStoredProc.setDouble(7, order.getQuantity());
	    callStoredProc.setDouble(8, order.getPrice());
	    callStoredProc.setDouble(9, order.getTriggerPrice());
	    callStoredProc.setString(10, order.getMarket());
	    callStoredProc.setInt(11, order.getSource());
	    callStoredProc.setString(12, order.getOrderTerms());
	    callStoredProc.setString(13, order.getBuySellType());
	    callStoredProc.setInt(14, order.getMinQuantity());
	    callStoredProc.setString(15, order.getDeliveryTerms());

	    callStoredProc.setString(17, order.getOrderPlacedBy());
	    // The remaining quantity from the original order is sent alongside the new quantity.
	    callStoredProc.setInt(18, order.getOrigRemainingQty());
	    callStoredProc.setString(19, order.getSingleFillIndicator());
	    callStoredProc.setString(20, order.getMarketSegment());
	    callStoredProc.setString(21, order.getRemarks());
	    callStoredProc.setInt(22, order.getMatchedInd());
	    callStoredProc.setString(23, order.getCounterPartyBrokerID());
	    callStoredProc.setString(24, order.getAuctionNo());
	    callStoredProc.setInt(25, order.getDisclosedQuantity());
	    callStoredProc.setString(26, order.deliveryFlag);
	    callStoredProc.setInt(27, order.AONFlag);

	    // A term validity of "0" is passed to the procedure as an empty string
	    if (order.getTermValidity().equalsIgnoreCase("0")) {
		callStoredProc.setString(16, "");
	    } else {
		callStoredProc.setString(16, order.getTermValidity());
	    }

	    // The outputs are the code, the message, the queue packet and the queue number. Unlike
	    // placeOrder, no new tran id comes back.
	    callStoredProc.registerOutParameter(28, Types.INTEGER);
	    callStoredProc.registerOutParameter(29, Types.VARCHAR);
	    callStoredProc.registerOutParameter(30, Types.VARCHAR);
	    callStoredProc.registerOutParameter(31, Types.INTEGER);
	    callStoredProc.execute();
	    order.setErrorCode(callStoredProc.getInt(28));
	    order.setMessage(callStoredProc.getString(29));
	    packetToQueue = callStoredProc.getString(30);
	    QueueNumber = callStoredProc.getInt(31);

	    if (order.getErrorCode() != 0) {
		belmebexLogger.debug("modifyOrder: User " + order.getClientCode() + "'s request for modify order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
	    } else {
		belmebexLogger.info("modifyOrder: User " + order.getClientCode() + "'s request for modify order was successful in " + (System.currentTimeMillis() - tm) + "ms.");
		if (packetToQueue != null && !packetToQueue.equals("")) {
		    // The queue name is built by string concatenation, the same way as in placeOrder.
		    queueName = order.getExchange().toLowerCase() + QueueNumber;

		    if (queueName != null) {
			status = tradeSendToQueue.MQSend(packetToQueue, queueName);
		    }

		    if (status == false) {
			try {
			    sqlModifyOrder = " {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";
			    callStoredProc = conn.prepareCall(sqlModifyOrder);
			    callStoredProc.setString(1, order.getTranID());
			    callStoredProc.setString(2, order.getExchange());
			    callStoredProc.setInt(3, -99801);
			    callStoredProc.setString(4, "Error while placing Order in Queue" + queueName);
			    callStoredProc.setDouble(5, 0);
			    callStoredProc.registerOutParameter(6, Types.INTEGER);
			    callStoredProc.registerOutParameter(7, Types.VARCHAR);
			    callStoredProc.execute();
			    callStoredProc.close();
			    callStoredProc = null;
			    order.setMessage("Error while placing Modify Order in Queue");
			    order.setErrorCode(-99801);
			    if (order.getErrorCode() == 0) {
				belmebexLogger.warn("Error while placing Order in Queue :" + queueName);
			    }
			    Response response = new Response(-99802, "Modify order rejected due to system error, kindly try after some time.", order);
			    return response;

			} catch (Exception eR) {
			    belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + eR.getLocalizedMessage());

			    return errorResponse(eR);

			}
		    } else {
			belmebexLogger.debug("Message sent to queue successfully");
		    }

		}
	    }

	    callStoredProc.close();
	    callStoredProc = null;
	    Response response = new Response(order.getErrorCode(), order.getMessage(), order);
	    return response;

	} catch (SQLException sqlEx) {
	    belmebexLogger.warn("TradeAnywhereExecution.modifyOrder: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
	    if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
		return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
	    }
	    return new Response(-1, "TradeAnywhereExecution.modifyOrder: Exception occurred " + sqlEx.getLocalizedMessage(), null);
	} catch (Exception e) {
	    belmebexLogger.warn("TradeAnywhereExecution.modifyOrder: Exception occurred " + e.getLocalizedMessage());
	    return new Response(-1, "1010^-1^TradeAnywhereExecution.modifyOrder: Exception occurred " + e.getLocalizedMessage(), null);
	}

    }

    /**
     * Changes an executed trade through the trade-modification procedure. The trade is identified
     * by the exchange order id, the exchange trade id and the modification type in indexes 45 to
     * 47. A returned packet is queued, and a failed send records -99800 against the tran id
     * returned for this change.
     */
    public Response modifyTrade(TradeAnywhereOrder order, Connection conn) {
	CallableStatement callStoredProc = null;
	String sqlPlaceOrder = " {call ORETradeModification (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	long tm = System.currentTimeMillis();
	int QueueNumber = 0;
	String queueName = null;
	boolean status = false;
	String packetToQueue = null;

	try {
	    belmebexLogger.debug("modifyTrade: Request received for user " + order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());

	    callStoredProc = conn.prepareCall(sqlPlaceOrder);
	    callStoredProc.setString(1, order.getSessionNo());
	    callStoredProc.setString(2, order.getClientCode());
	    callStoredProc.setInt(3, order.getSource());
	    callStoredProc.setString(4, order.getAccRefCode());
	    callStoredProc.setString(5, order.getTradingAccount());
	    callStoredProc.setString(6, order.getPassword());

	    callStoredProc.setString(7, order.getExchange());
	    callStoredProc.setString(8, order.getScrip());
	    callStoredProc.setInt(9, order.getQuantity());
	    callStoredProc.setDouble(10, order.getPrice());

	    callStoredProc.setString(11, order.getMarket());

	    callStoredProc.setString(12, order.getOrderTerms());
	    callStoredProc.setString(13, order.getBuySellIndicator());
	    callStoredProc.setString(14, order.getBuySellType());

	    callStoredProc.setDouble(15, order.getTriggerPrice());
	    callStoredProc.setInt(16, order.getMinQuantity());

	    callStoredProc.setString(17, order.getDeliveryTerms());
	    callStoredProc.setString(18, order.getSingleFillIndicator());
	    // Unlike placeOrder, the term validity is passed exactly as received, including 0.
	    callStoredProc.setString(19, order.getTermValidity());
	    callStoredProc.setString(20, order.getMarketSegment());
	    callStoredProc.setString(21, order.getCurrency());
	    callStoredProc.setString(22, order.getOrderPlacedBy());
	    callStoredProc.setString(23, order.getRemarks());

	    callStoredProc.setString(24, order.getAuctionNo());
	    callStoredProc.setString(25, order.getCounterPartyBrokerID());
	    callStoredProc.setInt(26, order.getDisclosedQuantity());
	    callStoredProc.setInt(27, order.getMatchedInd());
	    callStoredProc.setString(28, order.productType);
	    callStoredProc.setString(29, order.orderType);
	    callStoredProc.setString(30, order.spreadScrip);
	    callStoredProc.setString(31, order.AMOBulkIndicator);
	    callStoredProc.setString(32, order.deliveryFlag);
	    callStoredProc.setInt(33, order.AONFlag);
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
	    callStoredProc.setString(45, order.exchangeOrderID);
	    callStoredProc.setString(46, order.exchangeTradeId);
	    callStoredProc.setInt(47, order.tradeModifyType);
	    callStoredProc.registerOutParameter(48, Types.INTEGER);
	    callStoredProc.registerOutParameter(49, Types.DECIMAL);
	    callStoredProc.registerOutParameter(50, Types.VARCHAR);
	    callStoredProc.registerOutParameter(51, Types.VARCHAR);
	    callStoredProc.registerOutParameter(52, Types.INTEGER);
	    callStoredProc.execute();
	    order.setErrorCode(callStoredProc.getInt(48));
	    // The procedure returns a tran id for the modification, which is read with getInt like the
	    // other tran ids.
	    order.setTranID(callStoredProc.getInt(49) + "");

	    order.setMessage(callStoredProc.getString(50));

	    packetToQueue = callStoredProc.getString(51);
	    QueueNumber = callStoredProc.getInt(52);

	    if (order.getErrorCode() != 0) {

		belmebexLogger.debug("modifyTrade: User " + order.getClientCode() + "'s request for modifying trade failed with message " + order.getMessage() + " in "
			+ (System.currentTimeMillis() - tm) + "ms.");

	    } else {

		belmebexLogger.info("modifyTrade: User " + order.getClientCode() + "'s request for modifying trade was successful with tranID = " + order.getTranID() + " in "
			+ (System.currentTimeMillis() - tm) + "ms.");

		if (packetToQueue != null && !packetToQueue.equals("")) {
		    queueName = order.getExchange().toLowerCase() + QueueNumber;

		    if (queueName != null) {

			status = tradeSendToQueue.MQSend(packetToQueue, queueName);
		    }

		    if (status == false) {
			try {
			    sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
			    callStoredProc = conn.prepareCall(sqlPlaceOrder);
			    callStoredProc.setString(1, order.getTranID());
			    callStoredProc.setString(2, order.getExchange());
			    callStoredProc.setString(3, null);
			    callStoredProc.setInt(4, -99800);
			    callStoredProc.setString(5, "Error while placing Modify Trade in Queue");
			    callStoredProc.setDouble(6, 0);
			    callStoredProc.registerOutParameter(7, Types.INTEGER);
			    callStoredProc.registerOutParameter(8, Types.VARCHAR);
			    callStoredProc.execute();
			    // The rejection procedure's own result is copied onto the order and then replaced
			    // by the fixed -99800 code and message, so the answer does not depend on it.
			    order.setErrorCode(callStoredProc.getInt(7));

			    order.setMessage(callStoredProc.getString(8));
			    callStoredProc.close();
			    callStoredProc = null;
			    order.setMessage("Error while placing Modify Trade in Queue");
			    order.setErrorCode(-99800);
			    if (order.getErrorCode() == 0) {
				belmebexLogger.info("Error while placing Modify Trade in Queue");
			    }
			    Response response = new Response(-99800, "Modify Trade rejected due to system error, kindly try after some time.", order);
			    return response;

			} catch (Exception eR) {

			    belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred " + eR.getLocalizedMessage());

			    return errorResponse(eR);

			}
		    } else {
			belmebexLogger.debug("Message sent to queue successfully");
		    }
		}
	    }

	    callStoredProc.close();
	    callStoredProc = null;
	    Response response = new Response(order.getErrorCode(), order.getMessage(), order);
	    return response;

	} catch (SQLException sqlEx) {
	    belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
	    if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
		return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
	    }
	    return new Response(-1, "1010^-1^TradeAnywhereExecution.modifyTrade: Exception occurred " + sqlEx.getLocalizedMessage(), null);
	} catch (Exception e) {
	    belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred " + e.getLocalizedMessage());
	    return new Response(-1, "1010^-1^TradeAnywhereExecution.modifyTrade: Exception occurred " + e.getLocalizedMessage(), null);
	}

    }

	/**
	 * Places a margin-plus order, which the procedure splits into a main order plus stop-loss and
	 * profit-making orders, each with its own id, message and packet. The main packet is queued
	 * first; if it fails, all three are recorded as rejected and a -99800 response is returned.
	 * The other two packets follow, and a failure there only marks that leg on the order.
	 */
	public Response placeMarginPlusOrder(TradeAnywhereOrder order, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlPlaceOrder = " {call OREAddMarginPlusOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {

			belmebexLogger.debug("placeMarginPlusOrder: Request received for user " + order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());

			callStoredProc = conn.prepareCall(sqlPlaceOrder);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getClientCode());
			callStoredProc.setInt(3, order.getSource());
			callStoredProc.setString(4, order.getAccRefCode());
			callStoredProc.setString(5, order.getTradingAccount());
			callStoredProc.setString(6, order.getPassword());
			callStoredProc.setString(7, order.getExchange());
			callStoredProc.setString(8, order.getScrip());
			callStoredProc.setInt(9, order.getQuantity());
			callStoredProc.setDouble(10, order.getPrice());
			callStoredProc.setString(11, order.getMarket());
			callStoredProc.setString(12, order.getOrderTerms());
			callStoredProc.setString(13, order.getBuySellIndicator());
			callStoredProc.setString(14, order.getBuySellType());
			callStoredProc.setDouble(15, order.getTriggerPrice());
			callStoredProc.setInt(16, order.getMinQuantity());
			callStoredProc.setString(17, order.getDeliveryTerms());
			callStoredProc.setString(18, order.getSingleFillIndicator());
			callStoredProc.setString(19, order.getTermValidity());
			callStoredProc.setString(20, order.getMarketSegment());
			callStoredProc.setString(21, order.getCurrency());
			callStoredProc.setString(22, order.getOrderPlacedBy());
			callStoredProc.setString(23, order.getRemarks());
			callStoredProc.setString(24, order.getAuctionNo());
			callStoredProc.setString(25, order.getCounterPartyBrokerID());
			callStoredProc.setInt(26, order.getDisclosedQuantity());
			callStoredProc.setInt(27, order.getMatchedInd());
			callStoredProc.setString(28, order.productType);
			callStoredProc.setString(29, order.orderType);
			callStoredProc.setString(30, order.spreadScrip);
			callStoredProc.setString(31, order.AMOBulkIndicator);
			callStoredProc.setString(32, order.deliveryFlag);
			callStoredProc.setInt(33, order.AONFlag);
			callStoredProc.setString(34, null);
			callStoredProc.setString(35, null);
			callStoredProc.setString(36, null);
			callStoredProc.setString(37, null);
			callStoredProc.setString(38, null);
			callStoredProc.setInt(39, 0);
			callStoredProc.setInt(40, 0);
			// Indexes 41 and 42 carry the stop-loss and profit-making prices. The plain add-order
			// path sends zeros in these places.
			callStoredProc.setDouble(41, order.getStoplossPrice());
			callStoredProc.setDouble(42, order.getProfitmakingPrice());
			callStoredProc.setString(43, "0");
			callStoredProc.setString(44, "0");

			// Outputs: 45 is the error code, 46 to 48 the three tran ids, 49 to 51 their messages,
			// 52 to 54 their packets, 55 the queue number and 59 the limit price.
			callStoredProc.registerOutParameter(45, Types.INTEGER);
			callStoredProc.registerOutParameter(46, Types.DECIMAL);
			callStoredProc.registerOutParameter(47, Types.DECIMAL);
			callStoredProc.registerOutParameter(48, Types.DECIMAL);
			callStoredProc.registerOutParameter(49, Types.VARCHAR);
			callStoredProc.registerOutParameter(50, Types.VARCHAR);
			callStoredProc.registerOutParameter(51, Types.VARCHAR);
			callStoredProc.registerOutParameter(52, Types.VARCHAR);
			callStoredProc.registerOutParameter(53, Types.VARCHAR);
			callStoredProc.registerOutParameter(54, Types.VARCHAR);
			callStoredProc.registerOutParameter(55, Types.INTEGER);
			callStoredProc.setInt(56, 0);
			callStoredProc.setInt(57, order.isSquareOff);
			callStoredProc.setString(58, "");
			callStoredProc.registerOutParameter(59, Types.DECIMAL);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(45));
			// One error code is copied to all three legs. rejectOrder may later overwrite a single
			// leg's code.
			order.setErrorCode2(callStoredProc.getInt(45));
			order.setErrorCode3(callStoredProc.getInt(45));
			// The limit price is read with getInt, so any fraction is dropped.
			order.setLimitPrice(callStoredProc.getInt(59));

			// main tran id, followed by the stop-loss and profit-making ids when present
			String tranid = new StringBuilder().append(callStoredProc.getInt(46)).toString();
			String temp = new StringBuilder().append(callStoredProc.getInt(47)).toString();
			// wasNull reports on the last getInt, so an id that came back as SQL NULL is left out
			// of the joined text. For example, ids 501, 502 and 503 give 501,502,503, and a null
			// stop-loss id gives 501,503.
			if (!callStoredProc.wasNull()) {
				tranid = new StringBuilder().append(tranid).append(",").append(temp).toString();
			}
			temp = new StringBuilder().append(callStoredProc.getInt(48)).toString();
			if (!callStoredProc.wasNull()) {
				tranid = new StringBuilder().append(tranid).append(",").append(temp).toString();
			}
			order.setTranID(new StringBuilder().append(tranid).toString());
			// The per-leg ids read 0 when the procedure returned NULL, because getInt maps NULL to
			// 0.
			order.setTranIDSL(new StringBuilder().append(callStoredProc.getInt(47)).toString());
			order.setTranIDTP(new StringBuilder().append(callStoredProc.getInt(48)).toString());
			order.setMessage(callStoredProc.getString(49));
			order.setMessage2(callStoredProc.getString(50));
			order.setMessage3(callStoredProc.getString(51));

			if (order.getErrorCode() != 0) {
				belmebexLogger.debug(
						"placeMarginPlusOrder: User " + order.getClientCode() + "'s request for placing order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info("placeMarginPlusOrder: User " + order.getClientCode() + "'s request for placing order was successful with tranIDs = " + tranid + " in " + (System.currentTimeMillis() - tm) + "ms.");
				// All three packets go to the same queue, named from the exchange and output 55.
				int QueueNumber = callStoredProc.getInt(55);
				String queueName = new StringBuilder().append(order.getExchange().toLowerCase()).append(QueueNumber).toString();

				String packetToQueue = callStoredProc.getString(52);
				// sendPacket returns the order's current code when the packet is sent or skipped,
				// and rejectOrder's value when the send fails. A result different from the order's
				// code therefore means the main packet failed.
				int code = sendPacket(queueName, packetToQueue, callStoredProc, conn, order, 1, order.getTranID());
				if (code != order.getErrorCode()) {
					// The main statement is closed before the two dependent legs are rejected.
					// rejectOrder prepares its own statements from the connection, so the null
					// passed in is not used. getOrderResponse then turns, for example, -9980 into
					// a -99800 rejection.
					callStoredProc.close();
					callStoredProc = null;
					rejectOrder(queueName, callStoredProc, conn, order, 2, order.getTranIDSL());
					rejectOrder(queueName, callStoredProc, conn, order, 3, order.getTranIDTP());

					return getOrderResponse(code, order);

				}
				// The statement is still open for these reads, because sendPacket and rejectOrder
				// change only their own copy of the reference. The codes from these two sends are
				// not checked; a failure shows only in that leg's code, message and cleared id.
				packetToQueue = callStoredProc.getString(53);
				code = sendPacket(queueName, packetToQueue, callStoredProc, conn, order, 2, order.getTranIDSL());
				packetToQueue = callStoredProc.getString(54);
				code = sendPacket(queueName, packetToQueue, callStoredProc, conn, order, 3, order.getTranIDTP());

			}

			callStoredProc.close();
			callStoredProc = null;
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);

			return response;

		} catch (SQLException sqlEx) {

			belmebexLogger.warn("TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			} else
				return new Response(-1, new StringBuilder().append("1010^-1^TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
		} catch (Exception e) {

			belmebexLogger.warn("TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, new StringBuilder().append("1010^-1^TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred ").append(e.getLocalizedMessage()).toString(), null);
		}
	}

	/**
	 * Holds or releases stock through the hold-release procedure and returns the procedure's code
	 * and message on the order. Nothing is queued.
	 */
	public Response getDPPledge(TradeAnywhereOrder order, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlStockHoldRelease = " {call OREStockHoldRelease (?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {

			belmebexLogger.debug("getDPPledge: Request received for user " + order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());

			callStoredProc = conn.prepareCall(sqlStockHoldRelease);

			// scrip is sent as "<first>~<second>"
			String tempSymbol = order.getScrip();

			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getClientCode());
			// The part before the first tilde is sent as index 4 and the rest as index 5; for
			// example A~B~C gives A and B~C. A scrip with no tilde makes substring throw, and the
			// last catch answers with a 1010 error.
			callStoredProc.setString(4, order.getScrip().substring(0, order.getScrip().indexOf("~")));
			callStoredProc.setString(5, tempSymbol.substring(tempSymbol.indexOf("~") + 1, tempSymbol.length()));

			callStoredProc.setString(6, order.getISINNo());
			callStoredProc.setInt(7, order.getQuantity());
			callStoredProc.setString(8, order.getPledgeReleaseType());
			callStoredProc.setString(9, order.getOrderPlacedBy());
			callStoredProc.setString(10, order.getTradingAccount());
			callStoredProc.registerOutParameter(11, Types.INTEGER);
			callStoredProc.registerOutParameter(12, Types.VARCHAR);
			callStoredProc.setString(13, order.getDPID());
			callStoredProc.setString(14, order.getSegmentAcc());

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(11));
			order.setMessage(callStoredProc.getString(12));

			if (order.getErrorCode() != 0) {
				belmebexLogger.debug("getDPPledge: User " + order.getClientCode() + "'s request for placing order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info("getDPPledge: User " + order.getClientCode() + "'s request " + "for placing order was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);

			return response;

		} catch (SQLException sqlEx) {

			belmebexLogger.warn("TradeAnywhereExecution.getDPPledge: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			} else
				return new Response(-1, new StringBuilder().append("1010^-1^TradeAnywhereExecution.getDPPledge: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
		} catch (Exception e) {

			belmebexLogger.warn("TradeAnywhereExecution.getDPPledge: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, new StringBuilder().append("1010^-1^TradeAnywhereExecution.getDPPledge: Exception occurred ").append(e.getLocalizedMessage()).toString(), null);
		}
	}

	/**
	 * Runs the net position procedure and fills the request report from its rows, and that filled
	 * report is the payload. Outputs are read only when processResultSet returns true; otherwise
	 * the report keeps its earlier code and message.
	 */
	public Response getNetPostionReport(TradeAnywhereReport report, Connection conn, Object bI) {

		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlNetPosition = "{call ORENetPositionMIS(?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try {
			belmebexLogger.debug("getNetPositionReport: User " + report.requestedBy + " requested for report.");

			callStoredProc = conn.prepareCall(sqlNetPosition);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.period);
			callStoredProc.setString(8, report.orderBY);
			callStoredProc.setString(9, report.requestedBy);
			callStoredProc.setInt(10, report.source);
			callStoredProc.registerOutParameter(11, Types.INTEGER);
			callStoredProc.registerOutParameter(12, Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			// Output parameters are read after the rows have been processed, because JDBC drivers
			// generally make output values available only once the returned rows are consumed.
			if (rs != null) {
				if (report.processResultSet(rs)) {

					report.setErrorCode(callStoredProc.getInt(11));
					report.setMessage(callStoredProc.getString(12));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getNetPositionReport: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getNetPositionReport: User " + report.requestedBy + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			// The caller's buffer is cleared after the database work and before the response is
			// built. A null buffer is skipped.
			if (bI != null)
				((BufferInterface) bI).clearBuffer();

			Response response = new Response(report.getErrorCode(), report.getMessage(), report);

			return response;
		} catch (SQLException sqlEx) {

			belmebexLogger.warn("TradeAnywhereExecution.getNetPositionReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			} else
				return new Response(-1, "1020^-1^TradeAnywhereExecution.getNetPositionReport:  No Record Found...", null);
		} catch (Exception e) {

			belmebexLogger.warn("TradeAnywhereExecution.getNetPositionReport: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Runs the client activity procedure into a cached report. A non-empty, error-free result is
	 * wrapped by getResponse. Otherwise a single empty report marked complete is returned with the
	 * procedure's code and message. Most report methods below follow this same pattern.
	 */
	public Response getClientActivityReport(TradeAnywhereReport report, Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlClientActivity = "{call OREClientActivityMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getClientActivityReport: User " + report.requestedBy + " requested for report.");

			callStoredProc = conn.prepareCall(sqlClientActivity);
			callStoredProc.setString(1, report.sessionNo);
			// Source 7 sends the requester as index 2, and source 6 sends the client code. For any
			// other source, index 2 is left unbound.
			if (report.source == 7) {
				callStoredProc.setString(2, report.requestedBy);
			} else if (report.source == 6) {
				callStoredProc.setString(2, report.clientCode);
			}
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.reportDate);
			callStoredProc.setString(8, report.orderBY);
			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.requestedBy);
			callStoredProc.setInt(11, report.getReportType());
			callStoredProc.setString(12, report.orderType);
			callStoredProc.setString(13, report.orderCategory);
			// Index 16 is a fixed single space. A missing last-update date or time is also sent as
			// a single space, so the procedure never receives null for these.
			callStoredProc.setString(16, " ");
			if (report.lastUpdationDate == null)
				callStoredProc.setString(17, " ");
			else
				callStoredProc.setString(17, report.lastUpdationDate);
			if (report.lastUpdationTime == null)
				callStoredProc.setString(18, " ");
			else
				callStoredProc.setString(18, report.lastUpdationTime);
			// Output indexes 14 and 15 sit between input indexes, and JDBC allows them to be
			// registered after the later inputs are bound.
			callStoredProc.registerOutParameter(14, Types.INTEGER);
			callStoredProc.registerOutParameter(15, Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			// Rows go into a separate cached report, and the request report only receives the
			// procedure's code and message.
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
			if (rs != null)
				if (reports.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(14));
					report.setMessage(callStoredProc.getString(15));
				}

			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getClientActivityReport: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getClientActivityReport: User " + report.requestedBy + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			if (bI != null)
				((BufferInterface) bI).clearBuffer();

			reports.getRowSet();

			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			Response response;
			// Both conditions must hold. Rows with a non-zero code still produce the empty answer,
			// and so do zero rows with code 0.
			if ((reports.getRowSet().size() > 0) && (report.getErrorCode() == 0)) {

				response = getResponse(reports);
			} else {
				// no rows or an error: answer with a single empty, completed report
				Report[] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				// The empty report copies the total count and the column list, and its lastRecord
				// is set to the total so a terminal treats it as complete. With a total of 0, both
				// values are 0.
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / 1);
				rpt.setResultList(new ArrayList<>());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				emptySet[0] = rpt;
				emptySet[(emptySet.length - 1)].setDownloadComplete();
				emptySet[(emptySet.length - 1)].setLastRecord(emptySet[(emptySet.length - 1)].getTotalNoOfRecords());
				emptySet[(emptySet.length - 1)].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(), new StringBuilder().append(report.getReportName()).append(": ").append(report.getMessage()).toString(), emptySet);
			}

			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getClientActivityMIS: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			} else
				return new Response(-1, new StringBuilder().append("1020^-1^TradeAnywhereExecution.getClientActivityMIS:  No Record Found..").append(sqlEx.getLocalizedMessage()).toString(), null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getClientActivityMIS: Exception occurred " + e.getLocalizedMessage());
			// Failures other than SQL errors answer with a generic 1020 no-record error that does
			// not include the exception text.
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getClientActivityMIS:  No Record Found..", null);
		}
	}

	/**
	 * Runs the client holdings procedure for one of five report names, each mapped to a category
	 * code. The answer follows the cached-report pattern.
	 */
	public Response getAMSReport(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlDPPosition = "{call OREClientDPPositionMIS(?,?,?,?,?,?,?,?)}";   
        long tm = System.currentTimeMillis();
        try {     
        	
        	belmebexLogger.debug("getAMSReport: User "+report.requestedBy+" requested for "+report.getReportName()+" report.");
        	
        	callStoredProc = conn.prepareCall(sqlDPPosition);			
			callStoredProc.setString(1, report.sessionNo);
			if(report.source == 7){
				callStoredProc.setString(2, report.requestedBy);
			}else if(report.source == 6){
				callStoredProc.setString(2, report.clientCode);
			}			
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.requestedBy);			
			// report name selects the position category passed to the procedure
			if(report.getReportName().equalsIgnoreCase("Beneficiary")){
				callStoredProc.setString(5, "BEN");
			}else if(report.getReportName().equalsIgnoreCase("Obligation")){
				callStoredProc.setString(5, "OBL");
			}else if(report.getReportName().equalsIgnoreCase("DPMargin")){
				callStoredProc.setString(5, "DPH");
			}else if(report.getReportName().equalsIgnoreCase("DPFreeStock")){
				callStoredProc.setString(5, "DPF");
			}else if(report.getReportName().equalsIgnoreCase("Assets")){
				callStoredProc.setString(5, "ALL");
			}
			callStoredProc.setString(6, report.tradingAccount);
			callStoredProc.registerOutParameter(7, Types.INTEGER);			
			callStoredProc.registerOutParameter(8, Types.VARCHAR);			
			
			rs = callStoredProc.executeQuery();			
			
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();			
			
			if (rs!=null) {
				if(reports.processResultSet(rs)){
			    	report.setErrorCode(callStoredProc.getInt(7));
			    	report.setMessage(callStoredProc.getString(8));	
				}
            }	
								
			// Failures log the report name with the procedure's message, and every success is
			// logged at info level under one fixed label.
			if (report.getErrorCode() != 0) {                      
                belmebexLogger.debug("getAMSReport: User "+report.requestedBy+"'s request for report "+report.getReportName()+" failed with message "+report.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
            } 
			else {
                belmebexLogger.info("getBeneficiaryReport: User "+report.requestedBy+"'s request for report "+report.getReportName()+" was successful in "+(System.currentTimeMillis()-tm)+"ms.");
            }			
						
			callStoredProc.close();
			callStoredProc = null;			
			if(rs!=null) {
				rs = null;
			}
			if(buffer!=null){
				((BufferInterface)buffer).clearBuffer();
			}
			
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			Response response = null;
			if(reports.getRowSet().size() > 0 && report.getErrorCode() == 0){
				
				response = getResponse(reports);				
			}else{	
				Report[] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/1);
				rpt.setResultList(new ArrayList());
				rpt.setColumnList(report.getColumnList());				
				rpt.clientCode = report.clientCode;
				emptySet[0] = rpt;
				emptySet[emptySet.length-1].setDownloadComplete();
				emptySet[emptySet.length-1].setLastRecord(emptySet[emptySet.length-1].getTotalNoOfRecords());
				emptySet[emptySet.length-1].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(), report.getReportName()+": "+report.getMessage(), emptySet);
			}
			
			return response;
			
        } catch (SQLException e) {
        	
        	belmebexLogger.warn("TradeAnywhereExecution.getAMSReport: Exception occurred "+e.getLocalizedMessage(), e);
            if (checkSQLStatus(e, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
            
            return new Response(-1, "1020^-1^TradeAnywhereExecution.getAMSReport:  No Record Found.." + e.getLocalizedMessage(), null);
            
        } catch (Exception e) {
        	
        	belmebexLogger.warn("TradeAnywhereExecution.getAMSReport: Exception occurred "+e.getLocalizedMessage());            
            return new Response(-1, "1020^-1^TradeAnywhereExecution.getAMSReport:  No Record Found...", null);
        }
	}
	
	/**
	 * Runs the collateral procedure into the request report and returns that report as the
	 * payload, with no cached copy and no chunking.
	 */
	public Response getCollateralReport(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlCollateral = "{call OreClientCollateralDetails(?,?,?,?,?,?)}";   
        long tm = System.currentTimeMillis();
        try {     
        	
        	belmebexLogger.debug("getCollateralReport: User "+report.requestedBy+" requested for report.");
        	
        	callStoredProc = conn.prepareCall(sqlCollateral);			
			callStoredProc.setString(1, report.sessionNo);
			if(report.source == 7){
				callStoredProc.setString(2, report.requestedBy);
			}else if(report.source == 6){
				callStoredProc.setString(2, report.clientCode);
			}
			callStoredProc.setString(3, report.requestedBy);	
			callStoredProc.setInt(4, report.source);
			callStoredProc.registerOutParameter(5, Types.INTEGER);			
			callStoredProc.registerOutParameter(6, Types.VARCHAR);			
			
			rs = callStoredProc.executeQuery();			
			
			if (rs!=null) {
				if(report.processResultSet(rs)){
			    	report.setErrorCode(callStoredProc.getInt(5));
			    	report.setMessage(callStoredProc.getString(6));	
				}
            }	
								
			if (report.getErrorCode() != 0) {                      
                belmebexLogger.debug("getCollateralReport: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
            } 
			else {
                belmebexLogger.info("getCollateralReport: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
            }			
						
			callStoredProc.close();
			callStoredProc = null;			
			if(rs!=null) {
				rs = null;
			}
			if(buffer!=null){
				((BufferInterface)buffer).clearBuffer();
			}
			
			Response response = new Response(report.getErrorCode(), report.getMessage(), report);			
			return response;
			
        } catch (SQLException e) {
        	
        	belmebexLogger.warn("TradeAnywhereExecution.getCollateralReport: Exception occurred "+e.getLocalizedMessage(), e);
            if (checkSQLStatus(e, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
            
            // Ordinary SQL errors answer -1 with a no-record message that lacks the 1020 prefix.
            // Other exceptions become a Server Error response.
            return new Response(-1, "TradeAnywhereExecution.getCollateralReport: " + " No Record Found...", null);
            
        } catch (Exception e) {
        	
        	belmebexLogger.warn("TradeAnywhereExecution.getCollateralReport: Exception occurred "+e.getLocalizedMessage());            
            return errorResponse(e);
        }
	}
	
	/**
	 * Runs the client exposure procedure into a cached report. Index 10 carries the report's
	 * exposureFor value, and a missing last-update date or time becomes a single space.
	 */
	public Response getClientMarginReport(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlClientExposure = "{call OREClientExposureMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";   
        long tm = System.currentTimeMillis();
        try {     
        	
        	belmebexLogger.debug("getClientMarginReport: User "+report.requestedBy+" requested for report.");
        	
        	callStoredProc = conn.prepareCall(sqlClientExposure);			
			callStoredProc.setString(1, report.sessionNo);
			
			if(report.source == 7){
				callStoredProc.setString(2, report.requestedBy);
			}else if(report.source == 6){
				callStoredProc.setString(2, report.clientCode);
			}
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.orderBY);
			
			callStoredProc.setString(8, report.requestedBy);
			callStoredProc.setInt(9, report.source);
			
			callStoredProc.setString(10, report.exposureFor);
			if(report.lastUpdationDate == null){
				callStoredProc.setString(11, " ");
			}else{
				callStoredProc.setString(11, report.lastUpdationDate);
			}
			if(report.lastUpdationTime == null){
				callStoredProc.setString(12, " ");
			}else{
				callStoredProc.setString(12, report.lastUpdationTime);
			}
			
			callStoredProc.registerOutParameter(13, Types.INTEGER);			
			callStoredProc.registerOutParameter(14, Types.VARCHAR);			
			
			rs = callStoredProc.executeQuery();			
			
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();			
			
			if (rs!=null) {
				if(reports.processResultSet(rs)){
			    	report.setErrorCode(callStoredProc.getInt(13));
			    	report.setMessage(callStoredProc.getString(14));	
				}
            }	
								
			if (report.getErrorCode() != 0) {                      
                belmebexLogger.debug("getClientMarginReport: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
            } 
			else {
                belmebexLogger.info("getClientMarginReport: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
            }			
						
			callStoredProc.close();
			callStoredProc = null;			
			if(rs!=null) {
				rs = null;
			}
			if(buffer!=null){
				((BufferInterface)buffer).clearBuffer();
			}
			
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			Response response = null;
			if(reports.getRowSet().size() > 0 && report.getErrorCode() == 0){
				
				response = getResponse(reports);				
			}else{	
				Report[] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/1);
				rpt.setResultList(new ArrayList());
				rpt.setColumnList(report.getColumnList());				

				rpt.clientCode = report.clientCode;
				emptySet[0] = rpt;
				emptySet[emptySet.length-1].setDownloadComplete();
				emptySet[emptySet.length-1].setLastRecord(emptySet[emptySet.length-1].getTotalNoOfRecords());
				emptySet[emptySet.length-1].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(), report.getReportName()+": "+report.getMessage(), emptySet);
			}
			
			return response;
			
        } catch (SQLException e) {
        	
        	belmebexLogger.warn("TradeAnywhereExecution.getClientMarginReport: Exception occurred "+e.getLocalizedMessage(), e);
            if (checkSQLStatus(e, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
            
            return new Response(-1, "TradeAnywhereExecution.getClientMarginReport: " + " No Record Found...", null);
            
        } catch (Exception e) {
        	
        	belmebexLogger.warn("TradeAnywhereExecution.getClientMarginReport: Exception occurred "+e.getLocalizedMessage());            
            return errorResponse(e);
        }
	}
	
	/**
	 * Runs the activity-date procedure into the request report and answers with one report per
	 * chunk in its temp list, the last chunk marked complete.
	 */
	public Response getClientActivityDate(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlClientActivityDate = "{call OREClientActivityDate(?,?,?,?,?,?,?,?,?,?,?)}";   
        long tm = System.currentTimeMillis();
        try {     
        	
        	belmebexLogger.debug("getClientActivityDate: User "+report.requestedBy+" requested for report.");
        	
        	callStoredProc = conn.prepareCall(sqlClientActivityDate);			
			callStoredProc.setString(1, report.sessionNo);
			if(report.source == 7){
				callStoredProc.setString(2, report.requestedBy);
			}else if(report.source == 6){
				callStoredProc.setString(2, report.clientCode);
			}
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setInt(7, report.source);
			
			callStoredProc.setString(8, report.requestedBy);			
			callStoredProc.setInt(9, report.getReportType());
			callStoredProc.registerOutParameter(10, Types.INTEGER);			
			callStoredProc.registerOutParameter(11, Types.VARCHAR);			
			
			rs = callStoredProc.executeQuery();			
			
			if (rs!=null) {
				if(report.processResultSet(rs)){
			    	report.setErrorCode(callStoredProc.getInt(10));
			    	report.setMessage(callStoredProc.getString(11));	
				}
            }	
								
			if (report.getErrorCode() != 0) {                      
                belmebexLogger.debug("getClientActivityDate: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
            } 
			else {
                belmebexLogger.info("getClientActivityDate: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
            }			
						
			callStoredProc.close();
			callStoredProc = null;			
			if(rs!=null) {
				rs = null;
			}
			if(buffer!=null){
				((BufferInterface)buffer).clearBuffer();
			}
			
			// one report per buffered chunk; the last one marks the download as complete
			Report[] reports = new Report[report.getTempList().size()];				
			// lastRecord divides the total by a count that drops by one for each chunk. For
			// example, 250 records in 3 chunks give 83, 125 and 250, so only the last chunk
			// reports the full total.
			int size = reports.length;
			Response response;
			TradeAnywhereReport rpt = null;
			 for (int i = 0; i < reports.length; i++) {
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/size--);						
				rpt.setResultList((List)report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				
				reports[i] = rpt;
			}
			// With one chunk, lastRecord is set to the total again. With no chunks, index -1
			// throws and the generic catch answers with a 1020 no-record error.
			if(reports.length > 1){
				reports[reports.length-1].setDownloadComplete();		
				response = new Response(report.getErrorCode(), report.getReportName()+": "+report.getMessage(), reports);
			}else{				
				reports[reports.length-1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				response = new Response(report.getErrorCode(), report.getReportName()+": "+report.getMessage(), reports);
			}
			
			return response;
			
        } catch (SQLException e) {
        	
        	belmebexLogger.warn("TradeAnywhereExecution.getClientActivityDate: Exception occurred "+e.getLocalizedMessage(), e);
            if (checkSQLStatus(e, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
            
            return new Response(-1, "1020^-1^TradeAnywhereExecution.getClientActivityDate:  No Record Found.." + e.getLocalizedMessage(), null);
            
        } catch (Exception e) {
        	
        	belmebexLogger.warn("TradeAnywhereExecution.getClientActivityDate: Exception occurred "+e.getLocalizedMessage());            	
            return new Response(-1, "1020^-1^TradeAnywhereExecution.getClientActivityDate:  No Record Found..", null);
        }
	}
	/**
	 * Runs the trade log procedure for a period into a cached report. The statement is closed
	 * before logging, and the answer follows the cached-report pattern.
	 */
	public Response getTradeLogReport(TradeAnywhereReport report,
			Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlTradeLog = "{call ORETradeLogMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.debug(new StringBuilder("getTradeLogReport: User ")
							.append(report.requestedBy)
							.append(" requested for report.")
							.toString());
			callStoredProc = conn.prepareCall(sqlTradeLog);
			callStoredProc.setString(1, report.sessionNo);

			if (report.source == 7) {
				callStoredProc.setString(2, report.requestedBy);
			} else if (report.source == 6) {
				callStoredProc.setString(2, report.clientCode);
			}

			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.period);
			callStoredProc.setString(8, report.orderBY);
			callStoredProc.setString(9, report.requestedBy);
			callStoredProc.setInt(10, report.source);
			callStoredProc.setInt(11, report.getReportType());
			if (report.lastUpdationDate == null) {
				callStoredProc.setString(12, " ");
			} else {
				callStoredProc.setString(12, report.lastUpdationDate);
			}
			if (report.lastUpdationTime == null) {
				callStoredProc.setString(13, " ");
			} else {
				callStoredProc.setString(13, report.lastUpdationTime);
			}
			callStoredProc.registerOutParameter(14, Types.INTEGER);
			callStoredProc.registerOutParameter(15, Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();

			if (rs != null) {
				if (reports.processResultSet(rs)) {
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
				belmebexLogger
						.debug(new StringBuilder("getTradeLogReport: User ")
								.append(report.requestedBy)
								.append("'s request for report failed with message ")
								.append(report.getMessage())
								.append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			} else {
				belmebexLogger
						.info(new StringBuilder("getTradeLogReport: User ")
								.append(report.requestedBy)
								.append("'s request for report was successful in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}
			if (bI != null) {
				((BufferInterface) bI).clearBuffer();
			}
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());

			// send response report
			if ((reports.getRowSet().size()) > 0 && report.getErrorCode() == 0) {
				return getResponse(reports);
			} else {
				Report[] arrResp = null;
				TradeAnywhereReport rpt = null;
				arrResp = new Report[1];
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Dividing by the array length of 1 leaves the total unchanged, and the statement
				// below sets the same value once more.
				rpt.setLastRecord(report.getTotalNoOfRecords()
						/ (arrResp.length));
				rpt.setResultList(new ArrayList<>());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				arrResp[0] = rpt;
				arrResp[arrResp.length - 1].setDownloadComplete();
				arrResp[arrResp.length - 1]
						.setLastRecord(arrResp[arrResp.length - 1]
								.getTotalNoOfRecords());
				arrResp[arrResp.length - 1].setMessage((report.getMessage()));
				return new Response(report.getErrorCode(),
						(report.getReportName() + ": " + report.getMessage()),
						arrResp);
			}
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getTradeLogReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			}
			return new Response(
					-1,
					("1020^"
							+ "-1"
							+ "^"
							+ "TradeAnywhereExecution.getTradeLogReport: "
							+ " No Record Found.." + sqlEx
								.getLocalizedMessage()),
					null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getTradeLogReport: Exception occurred "
							+ e.getLocalizedMessage());
			return new Response(-1,
					("1020^" + "-1"
							+ "^TradeAnywhereExecution.getTradeLogReport: "
							+ " No Record Found..."), null);
		}
	}

	/**
	 * Fetches the details of one order by tran id and answers in chunks like
	 * getClientActivityDate. These chunks do not copy the client code.
	 */
	public Response getOrderDetailsReport(TradeAnywhereReport report,
			Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlOrderDetails = "{call OREGetOrderDetails(?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.debug(new StringBuilder("getOrderDetailsReport: User ")
							.append(report.requestedBy)
							.append(" requested for report.")
							.toString());
			callStoredProc = conn.prepareCall(sqlOrderDetails);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.tranID);
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.requestedBy);
			callStoredProc.registerOutParameter(5, Types.INTEGER);
			callStoredProc.registerOutParameter(6, Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(5));
					report.setMessage(callStoredProc.getString(6));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger
						.debug(new StringBuilder("getOrderDetailsReport: User ")
								.append(report.requestedBy)
								.append("'s request for report failed with message ")
								.append(report.getMessage()).append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			} else {
				belmebexLogger
						.info(new StringBuilder("getOrderDetailsReport: User ")
								.append(report.requestedBy)
								.append("'s request for report was successful in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}

			callStoredProc.close();
			callStoredProc = null;

			if (rs != null) {
				rs = null;
			}

			if (bI != null) {
				((BufferInterface) bI).clearBuffer();
			}

			Report[] arrResp = new Report[report.getTempList().size()];
			TradeAnywhereReport rpt = null;
			int size = 0;
			size = arrResp.length;
			for (int i = 0; i < arrResp.length; i++) {
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Uses the same falling divisor as getClientActivityDate, so the final chunk's
				// lastRecord equals the total.
				rpt.setLastRecord(report.getTotalNoOfRecords() / (size--));
				rpt.setResultList((List) report
						.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				arrResp[i] = rpt;
			}
			if (arrResp.length > 1) {
				arrResp[arrResp.length - 1].setDownloadComplete();
				return new Response(report.getErrorCode(),
						(report.getReportName() + ": " + report.getMessage()),
						arrResp);
			} else {
				// An empty temp list makes this index -1 and ends in the generic 1020 no-record
				// answer.
				arrResp[arrResp.length - 1].setDownloadComplete();
				arrResp[arrResp.length - 1]
						.setLastRecord(arrResp[arrResp.length - 1]
								.getTotalNoOfRecords());
				return new Response(report.getErrorCode(),
						(report.getReportName() + ": " + report.getMessage()),
						arrResp);
			}
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getOrderDetailsReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			}
			return new Response(
					-1,
					("1020^"
							+ "-1"
							+ "^"
							+ "TradeAnywhereExecution.getOrderDetailsReport: "
							+ " No Record Found.." + sqlEx
								.getLocalizedMessage()),
					null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getOrderDetailsReport: Exception occurred "
							+ e.getLocalizedMessage());
			return new Response(
					-1,
					("1020^" + "-1" + "^"
							+ "TradeAnywhereExecution.getOrderDetailsReport: "
							+ " No Record Found.."), null);
		}
	}

	/**
	 * Runs the order book procedure into a cached report. Indexes 15 to 19 are fixed filler
	 * values, and the last-update date and time default to a single space.
	 */
	public Response getPendingOrderReport(TradeAnywhereReport report,
			Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlPendingOrder = "{call OREOrderBookMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.debug(new StringBuilder("getPendingOrderReport: User ")
							.append(report.requestedBy)
							.append(" requested for report.")
							.toString());
			callStoredProc = conn.prepareCall(sqlPendingOrder);
			callStoredProc.setString(1, report.sessionNo);
			// As in the other reports, only sources 7 and 6 bind index 2.
			if (report.source == 7) {
				callStoredProc.setString(2, report.requestedBy);
			} else if (report.source == 6) {
				callStoredProc.setString(2, report.clientCode);
			}
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.period);
			callStoredProc.setString(8, report.orderBY);
			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.requestedBy);
			callStoredProc.setInt(11, report.getReportType());
			callStoredProc.setString(12, report.orderCategory);
			callStoredProc.registerOutParameter(13, Types.INTEGER);
			callStoredProc.registerOutParameter(14, Types.VARCHAR);
			callStoredProc.setString(15, " ");
			callStoredProc.setString(16, "ALL");
			callStoredProc.setString(17, "ALL");
			callStoredProc.setString(18, "ALL");
			callStoredProc.setString(19, "ALL ");
			if (report.lastUpdationDate == null) {
				callStoredProc.setString(20, " ");
			} else {
				callStoredProc.setString(20, report.lastUpdationDate);
			}
			if (report.lastUpdationTime == null) {
				callStoredProc.setString(21, " ");
			} else {
				callStoredProc.setString(21, report.lastUpdationTime);
			}

			rs = callStoredProc.executeQuery();
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();

			if (rs != null) {
				if (reports.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(13));
					report.setMessage(callStoredProc.getString(14));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger
						.debug(new StringBuilder("getPendingOrderReport: User ")
								.append(report.requestedBy)
								.append("'s request for report failed with message ")
								.append(report.getMessage())
								.append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			} else {
				belmebexLogger
						.info(new StringBuilder("getPendingOrderReport: User ")
								.append(report.requestedBy)
								.append("'s request for report was successful in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}

			callStoredProc.close();
			callStoredProc = null;

			if (rs != null) {
				rs = null;
			}

			if (bI != null) {
				((BufferInterface) bI).clearBuffer();
			}
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());

			// send response report
			if ((reports.getRowSet().size()) > 0 && report.getErrorCode() == 0) {
				return getResponse(reports);
			} else {
				Report[] arrResp = null;
				TradeAnywhereReport rpt = null;
				arrResp = new Report[1];
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()
						/ (arrResp.length));
				rpt.setResultList(new ArrayList<>());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				arrResp[0] = rpt;
				arrResp[arrResp.length - 1].setDownloadComplete();
				arrResp[arrResp.length - 1]
						.setLastRecord(arrResp[arrResp.length - 1]
								.getTotalNoOfRecords());
				arrResp[arrResp.length - 1].setMessage((report.getMessage()));
				return new Response(report.getErrorCode(),
						(report.getReportName() + ": " + report.getMessage()),
						arrResp);
			}
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getPendingOrderReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			}
			return new Response(
					-1,
					("1020^"
							+ "-1"
							+ "^"
							+ "TradeAnywhereExecution.getPendingOrderReport: "
							+ " No Record Found. " + sqlEx
								.getLocalizedMessage()),
					null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getPendingOrderReport: Exception occurred "
							+ e.getLocalizedMessage());
			// Failures other than SQL errors answer with a short No Records Found text.
			return new Response(
					-1,
					("1020^"
							+ "-1" + "^" + "No Records Found"),
					null);
		}
	}

	/**
	 * Runs the M2M procedure for the report's M2MBPLFor value into a cached report. executeReport
	 * sends both NetPosition and M2MBPL here.
	 */
	public Response getM2MBPLReport(TradeAnywhereReport report,
			Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlM2MBPLMIS = "{call OREClientM2MBPLMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.debug(new StringBuilder("getM2MBPLReport: User ")
							.append(report.requestedBy)
							.append(" requested for report.")
							.toString());
			callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
			callStoredProc.setString(1, report.sessionNo);

			if (report.source == 7) {
				callStoredProc.setString(2, report.requestedBy);
			} else if (report.source == 6) {
				callStoredProc.setString(2, report.clientCode);
			}

			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.orderBY);
			callStoredProc.setString(8, report.requestedBy);
			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.M2MBPLFor);
			// Missing last-update values become a single space here. The previous-day and
			// current-day variants pass them through as null.
			if (report.lastUpdationDate == null) {
				callStoredProc.setString(11, " ");
			} else {
				callStoredProc.setString(11, report.lastUpdationDate);
			}
			if (report.lastUpdationTime == null) {
				callStoredProc.setString(12, " ");
			} else {
				callStoredProc.setString(12, report.lastUpdationTime);
			}
			callStoredProc.registerOutParameter(13, Types.INTEGER);
			callStoredProc.registerOutParameter(14, Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();

			if (rs != null) {
				if (reports.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(13));
					report.setMessage(callStoredProc.getString(14));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger
						.debug(new StringBuilder("getM2MBPLReport: User ")
								.append(report.requestedBy)
								.append("'s request for report failed with message ")
								.append(report.getMessage()).append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			} else {
				belmebexLogger
						.info(new StringBuilder("getM2MBPLReport: User ")
								.append(report.requestedBy)
								.append("'s request for report was successful in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}
			callStoredProc.close();
			callStoredProc = null;

			if (rs != null) {
				rs = null;
			}

			if (bI != null) {
				((BufferInterface) bI).clearBuffer();
			}

			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());

			// send response report
			if ((reports.getRowSet().size()) > 0 && report.getErrorCode() == 0) {
				return getResponse(reports);
			} else {
				Report[] arrResp = null;
				TradeAnywhereReport rpt = null;
				arrResp = new Report[1];
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()
						/ (arrResp.length));
				rpt.setResultList(new ArrayList<>());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				arrResp[0] = rpt;
				arrResp[arrResp.length - 1].setDownloadComplete();
				arrResp[arrResp.length - 1]
						.setLastRecord(arrResp[arrResp.length - 1]
								.getTotalNoOfRecords());
				arrResp[arrResp.length - 1].setMessage((report.getMessage()));
				return new Response(report.getErrorCode(),
						(report.getReportName() + ": " + report.getMessage()),
						arrResp);
			}
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getM2MBPLReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			}
			return new Response(
					-1,
					("1020^"
							+ "-1"
							+ "^"
							+ "TradeAnywhereExecution.getM2MBPLReport: "
							+ " No Record Found.." + sqlEx
								.getLocalizedMessage()),
					null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getM2MBPLReport: Exception occurred "
							+ e.getLocalizedMessage());
			return new Response(-1,
					("1020^" + "-1"
							+ "^TradeAnywhereExecution.getM2MBPLReport: "
							+ " No Record Found..."), null);
		}
	}
		
	/**
	 * Stores a user's chosen column list for one report kind and answers with message type 33 and
	 * the procedure's code and text.
	 */
	private Response doSaveReport(TradeAnywhereTradingMessage trading, String user, int reportType, String columnList, Connection conn) 
	{
		
		CallableStatement callStoredProc = null;
		String sqlSaveReport = " {call ORESaveReportColumnList (?,?,?,?,?,?)}";

		try 
		{
			
			callStoredProc = conn.prepareCall(sqlSaveReport);
			callStoredProc.setString(1, user);
			// Exactly one of indexes 2, 3 and 6 receives the list, chosen by equality with the
			// report constants. Type 2 fills index 2, type 1 fills index 3 and type 4 fills index
			// 6, and the other two are sent as null.
			callStoredProc.setString(2, reportType == PENDINGORDERSREPORT ? columnList : null);
			callStoredProc.setString(3, reportType == TRADESREPORT ? columnList : null);
			callStoredProc.registerOutParameter(4, Types.INTEGER);
			callStoredProc.registerOutParameter(5, Types.VARCHAR);
			callStoredProc.setString(6, reportType == NETPOSITIONREPORT ? columnList : null);
			callStoredProc.execute();
			int errorCode = callStoredProc.getInt(4);
			String message = callStoredProc.getString(5);
			
			callStoredProc.close(); callStoredProc = null;
			// The reply reuses the incoming message object as type 33, with the procedure's text
			// prefixed for display.
			trading.setTypeOfMessage(33);
			trading.setMessage("Save Report :" + message);
			Response response = new Response(errorCode, message, trading);
			return response;

		} 
		catch (Exception e) 
		{
				
			//Log the error
			belmebexLogger.warn("" + "TradeAnywhereExecution.doSaveReport: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1,
					"1020^-1^TradeAnywhereExecution.doSaveReport: Exception occurred " + e.getLocalizedMessage(), null);
		
		}

	}
	
	
	/**
	 * Handles trading messages by type. Type 32 saves a report column list, with the message
	 * number parsed as the report kind. Every other type is answered with type 33, code 0 and a
	 * not-supported text.
	 */
	public Response executeTradingMessage(TradeAnywhereTradingMessage trading, Connection conn) 
	{
		
		try 
		{
			
			switch (trading.getTypeOfMessage()) 
			{
			case 32:
				// A message number that is not an integer throws here and is answered by
				// errorResponse.
				return doSaveReport(trading, trading.getUser(),
						Integer.parseInt(trading.getMessageNum()),
						trading.getMessage(), conn);
			default:
				trading.setTypeOfMessage(33);
				trading.setMessage("The operation requested is not supported by ORE.");
				return new Response(0, "The operation requested is not supported by ORE.", trading);
			}
			
		} 
		catch (Exception e)
		{
			//Log the error
			belmebexLogger.warn("" + "TradeAnywhereExecution.executeTradingMessage: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
			
		}
		
		
	}
	
	/**
	 * Places an exercise order and queues the returned packet the way placeOrder does. A failed
	 * send records -99800 and returns that code.
	 */
	public Response placeExerciseOrder(TradeAnywhereOrder order, Connection conn) 
	{
	
		CallableStatement callStoredProc = null;
		String sqlPlaceExerciseOrder = " {call OREExerciseAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		
		long tm = System.currentTimeMillis();
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;
		String packetToQueue = null;
		String sqlPlaceOrder = null;
		
		try
		{
		
			//Log the request
			belmebexLogger.debug("placeExerciseOrder: Request received for user " + order.getClientCode() + " for "
					+ order.getExchange() + "." + order.getScrip());
			//Create a prepared call
			callStoredProc = conn.prepareCall(sqlPlaceExerciseOrder);
			
			//Populate params for prepared call
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getClientCode());
			callStoredProc.setInt(3, order.getSource());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());
			callStoredProc.setString(7, order.getScrip());
			callStoredProc.setInt(8, order.getQuantity());
			// The exercise type is sent as its text form.
			callStoredProc.setString(9, "" + order.exerciseType);
			callStoredProc.setString(10, order.getMarketSegment());
			callStoredProc.setString(11, order.getCurrency());
			callStoredProc.setString(12, order.getOrderPlacedBy());
			callStoredProc.setString(13, order.getRemarks());
			callStoredProc.setString(14, order.productType);
			callStoredProc.setString(15, order.getOrderTerms());
			callStoredProc.registerOutParameter(16, Types.INTEGER);
			callStoredProc.registerOutParameter(17, Types.DECIMAL);
			callStoredProc.registerOutParameter(18, Types.VARCHAR);			
			// Warehouse and demat values sit at indexes 19 and 20, between the output parameters.
			callStoredProc.setString(19, order.Warehouse);
			callStoredProc.setInt(20, order.Demat);
			callStoredProc.registerOutParameter(21, Types.VARCHAR);
			callStoredProc.registerOutParameter(22, Types.INTEGER);
			callStoredProc.execute();
			
			//Get the parameters for the response packet to user
			order.setErrorCode(callStoredProc.getInt(16));
			// The tran id is registered as DECIMAL and read with getInt, the same as in
			// placeOrder.
			order.setTranID("" + callStoredProc.getInt(17));
			order.setMessage(callStoredProc.getString(18));
			packetToQueue = callStoredProc.getString(21);
			QueueNumber = callStoredProc.getInt(22);
		
			//If successful, audit act and send response
			if (order.getErrorCode() != 0) 
			{
				belmebexLogger.debug("placeExerciseOrder: User " + order.getClientCode() + "'s request for Placing Exercise order failed with message "
								+ order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
				
			} 
			else 
			{			
				//Audit operation
				belmebexLogger.info("placeExerciseOrder: User " + order.getClientCode()
						+ "'s request for Placing Exercise order was successful with tranID = "
						+ order.getTranID() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
						
				//Send packet to Queue
				if (packetToQueue != null && !packetToQueue.isEmpty())
				{
					// The queue name is the lower-case exchange plus the queue number from output
					// 22.
					queueName = order.getExchange().toLowerCase()+QueueNumber;
					if (queueName != null)
					{
						status = tradeSendToQueue.MQSend(packetToQueue,queueName);
					}
					if(status == false){
				
				//Error inserting into MQ
				try{
					sqlPlaceOrder =" {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}"; 
					//Create a prepared call
					callStoredProc = conn.prepareCall(sqlPlaceOrder);
										
					callStoredProc.setString(1, order.getTranID());
					callStoredProc.setString(2, order.getExchange());
					callStoredProc.setString(3, null);
					callStoredProc.setInt(4, -99800);
					callStoredProc.setString(5,"Error while placing Order in Queue"+ queueName);
					callStoredProc.setDouble(6, 0);
					callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
					callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
		
					callStoredProc.execute();
						
					callStoredProc.close(); callStoredProc = null;
						
					order.setMessage("Error while placing Exercise Order in Queue");
					order.setErrorCode(-99800);

					if (order.getErrorCode() == 0) {
						belmebexLogger.debug("Error while placing Exercise Order in Queue" + queueName);
					}
							
					return new Response(-99800,
						"Place Exercise order rejected due to system error, kindly try after some time.", order);				
							
						
					}
				catch (Exception eR) {
						//Log the error
						belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + eR.getLocalizedMessage());
						return errorResponse(eR);
					}
			}
					else{
						belmebexLogger.debug("Message sent to queue successfully");
					}
				}
			}
			
			callStoredProc.close(); callStoredProc = null;
			return new Response(order.getErrorCode(), order.getMessage(), order);
		
		}
		catch (SQLException sqlEx)
		{
			
			//Log the error
			belmebexLogger.warn("TradeAnywhereExecution.placeExerciseOrder: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);

			if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			
			else
				return new Response(-1,
					"TradeAnywhereExecution.placeExerciseOrder: Exception occurred " + sqlEx.getLocalizedMessage(), null);
			

		}		
		catch (Exception e) 
		{
			//Log the error
			belmebexLogger.warn("" + "TradeAnywhereExecution.placeExerciseOrder: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1,
					"1010^-1^TradeAnywhereExecution.placeExerciseOrder: Exception occurred " + e.getLocalizedMessage(), null);
			
		}
	
		
	}
	
	/**
	 * Changes the quantity and related fields of an exercise order by tran id, then queues the
	 * returned packet. A failed send records -99801 in the database.
	 */
	public Response modifyExerciseOrder(TradeAnywhereOrder order, Connection conn) 
	{
		
		String packetToQueue = null;
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;
		String sqlModifyOrder = null;
		
		CallableStatement callStoredProc = null;
		String sqlModifyExerciseOrder = " {call OREExerciseModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		
		try 
		{
			//Log the request
			belmebexLogger.debug("ModifyExerciseOrder: Request received for user " + order.getClientCode() + " for "
					+ order.getExchange() + "." + order.getScrip());

			//Create a prepared call
			callStoredProc = conn.prepareCall(sqlModifyExerciseOrder);
						
			//Populate params for prepared call
			callStoredProc.setString(1, order.getSessionNo());
			// The tran id must parse as an integer, and a failure ends in the last catch with a
			// 1010 error.
			callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());
			callStoredProc.setInt(7, order.getQuantity());
			callStoredProc.setString(8, "" + order.exerciseType);
			callStoredProc.setInt(9, order.getSource());
			callStoredProc.setString(10, order.getOrderPlacedBy());
			callStoredProc.setInt(11, order.getOrigRemainingQty());
			callStoredProc.setString(12, order.getMarketSegment());	
			callStoredProc.setString(13, order.getRemarks());
			callStoredProc.setString(14, order.getOrderTerms());
			callStoredProc.registerOutParameter(15, Types.INTEGER);
			callStoredProc.registerOutParameter(16, Types.VARCHAR);
			callStoredProc.setString(17, order.Warehouse);
			callStoredProc.setInt(18, order.Demat);
			callStoredProc.registerOutParameter(19, Types.VARCHAR);
			callStoredProc.registerOutParameter(20, Types.INTEGER);
			callStoredProc.execute();
					
					
			//Get the parameters for the response packet to user
			order.setErrorCode(callStoredProc.getInt(15));
			order.setMessage(callStoredProc.getString(16));
			packetToQueue = callStoredProc.getString(19);
			QueueNumber = callStoredProc.getInt(20);
					
					
			//If successful, audit act and send response
			if (order.getErrorCode() != 0) 
			{
				belmebexLogger.debug("ModifyExerciseOrder: User " + order.getClientCode() + "'s request for Modify Exercise order failed with message "
								+ order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
				
			}
			else 
			{
				//Audit operation
				belmebexLogger.info("ModifyExerciseOrder: User " + order.getClientCode()
						+ "'s request for Modify Exercise order was successful with tranID = "
						+ order.getTranID() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
						

				//Send packet to Queue
				if (packetToQueue != null && !packetToQueue.isEmpty())
				{
					queueName = order.getExchange().toLowerCase()+QueueNumber;
					if (queueName != null)
					{
						// The same exchange-plus-number queue naming is used as for ordinary
						// orders.
						status = tradeSendToQueue.MQSend(packetToQueue,queueName);
					}
					if(status == false){
							
						//Error inserting into MQ
						try
							{
								sqlModifyOrder =" {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}"; 
								//Create a prepared call
								callStoredProc = conn.prepareCall(sqlModifyOrder);
								callStoredProc.setString(1, order.getTranID());
								callStoredProc.setString(2, order.getExchange());
								callStoredProc.setInt(3, -99801);
								callStoredProc.setString(4,"Error while placing Order in Queue"+ queueName);
								callStoredProc.setDouble(5, 0);
								callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);
								callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
								callStoredProc.execute();
								callStoredProc.close(); callStoredProc = null;
								
								
								order.setMessage("Error while Modifying Exercise Order in Queue");
								order.setErrorCode(-99801);
		
								if (order.getErrorCode() == 0) {
									belmebexLogger.debug("Error while placing Modify Exercise Order in Queue" + queueName);
								}
								
								return new Response(-99802,
									"Modify Exercise order rejected due to system error, kindly try after some time.", order);				
								
								
							}
							catch (Exception eR) {
									//Log the error
									belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + eR.getLocalizedMessage());
									return errorResponse(eR);
								}
						}
						else{
							belmebexLogger.debug("Message sent to queue successfully");
						}
					}
				}
			
			callStoredProc.close(); callStoredProc = null;
			return new Response(order.getErrorCode(), order.getMessage(), order);
			
		} 
		catch (SQLException sqlEx) 
		{
			
			//Log the error
			belmebexLogger.warn("" + "TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);

			if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			
			else
				return new Response(-1,
					"1010^-1^TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred " + sqlEx.getLocalizedMessage(), null);

		} 
		catch (Exception e) 
		{
			
			//Log the error
			belmebexLogger.warn("TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1,
					"1010^-1^TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred " + e.getLocalizedMessage(), null);
			
		}
	
		
	}
	
	/**
	 * Cancels an exercise order by tran id, then queues the cancel packet. A failed send records
	 * -99802 and returns that code.
	 */
	public Response cancelExerciseOrder(TradeAnywhereOrder order, Connection conn) 
	{
		
		String packetToQueue = null;
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;
		String sqlCancelOrder = null;
		
		CallableStatement callStoredProc = null;
		
		String sqlCancelExerciseOrder = " {call OREExerciseCancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
					
		try 
		{
			
			//Log the request
			belmebexLogger.debug("CancelExerciseOrder: Request received for user " + order.getClientCode() + " for "
					+ order.getExchange() + "." + order.getScrip());

			//Create a prepared call
			callStoredProc = conn.prepareCall(sqlCancelExerciseOrder);
						
			//Populate params for prepared call
			callStoredProc.setString(1, order.getSessionNo());
			
			// A non-numeric tran id throws NumberFormatException and is answered with a 1010
			// error.
			callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());
			callStoredProc.setString(7, order.getOrderPlacedBy());
			callStoredProc.setInt(8, order.getSource());
			callStoredProc.setString(9, order.getRemarks());
			callStoredProc.registerOutParameter(10, Types.INTEGER);
			callStoredProc.registerOutParameter(11, Types.VARCHAR);
			callStoredProc.registerOutParameter(12, Types.VARCHAR);
			callStoredProc.registerOutParameter(13, Types.INTEGER);
			
			callStoredProc.execute();
					
					//Get the parameters for the response packet to user
					order.setErrorCode(callStoredProc.getInt(10));

					order.setMessage(callStoredProc.getString(11));
					packetToQueue = callStoredProc.getString(12);
					QueueNumber = callStoredProc.getInt(13);
		
					//If successful, audit act and send response
					if (order.getErrorCode() != 0) 
					{
						belmebexLogger.debug("cancelExerciseOrder: User " + order.getClientCode() + "'s request for cancel Exercise order failed with message "
								+ order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
				
					}
					else 
					{					
						//Audit operation
						belmebexLogger.info("cancelExerciseOrder: User " + order.getClientCode()
								+ "'s request for cancel Exercise order was successful with tranID = "
								+ order.getTranID() + " in "
								+ (System.currentTimeMillis() - tm) + "ms.");
						
						//Send packet to Queue
						if (packetToQueue != null && !packetToQueue.isEmpty())
				        {
				            queueName = order.getExchange().toLowerCase()+QueueNumber;
				            if (queueName != null)
				            {
				            	// A failed send goes to the cancel-rejection procedure used by
				            	// cancelOrder.
				            	status = tradeSendToQueue.MQSend(packetToQueue,queueName);
				            }
				            if(status == false){
				            	
				            	//Error inserting into MQ
							try
								{
									sqlCancelOrder =" {call ORECancelOrderRequestReject (?,?,?,?,?,?)}"; 
									//Create a prepared call
									callStoredProc = conn.prepareCall(sqlCancelOrder);
									callStoredProc.setString(1, order.getTranID());
									callStoredProc.setString(2, order.getExchange());
									callStoredProc.setInt(3, -99802);
									callStoredProc.setString(4,"Error while placing Order in Queue"+ queueName);
									callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
									callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
		
									callStoredProc.execute();
									
									callStoredProc.close(); callStoredProc = null;
								
									order.setMessage("Error while Cancelling Exercise Order in Queue");
									order.setErrorCode(-99802);

									if (order.getErrorCode() == 0) {
										belmebexLogger.debug("Error while placig Cancel Exercise Order in Queue" + queueName);
									}
							
									return new Response(-99802,
										"Placing Cancel Exercise order rejected due to system error, kindly try after some time.", order);				
							
							
								}
								catch (Exception eR) {
									//Log the error
									belmebexLogger.warn("TradeAnywhereExecution.CancelExercise Order: Exception occurred " + eR.getLocalizedMessage());
									return errorResponse(eR);
									}
				            }
				            else{
								belmebexLogger.debug("Message sent to queue successfully");
							}
				        }   
					}
				
					callStoredProc.close(); callStoredProc = null;
					
					return new Response(order.getErrorCode(), order.getMessage(), order);
			
				}
				catch (SQLException sqlEx)
				{
					belmebexLogger.warn("" +
							"TradeAnywhereExecution.cancelExerciseOrder: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);

						if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
							return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
						else
							return new Response(-1,
							"1010^-1^TradeAnywhereExecution.cancelExerciseOrder: Exception occurred " + sqlEx.getLocalizedMessage(), null);

					}		
				catch (Exception e) 
				{
					belmebexLogger.warn("TradeAnywhereExecution.cancelExerciseOrder: Exception occurred " + e.getLocalizedMessage());
					return new Response(-1,
							"1010^-1^TradeAnywhereExecution.cancelExerciseOrder: Exception occurred " + e.getLocalizedMessage(), null);
					
				}
			
			}

    /**
     * For Trade Modify Report.
     */
    public Response getTradeModifyLogReport(final TradeAnywhereReport report,
                                            final Connection conn, final Object bI) {
        // Uses the same bindings and cached-report answer as the trade log, but with the
        // trade-modification log procedure.
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlTradeModifyLog = "{call ORETradeModifyLogMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        final long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getTradeModifyReport: User "
                    + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlTradeModifyLog);
            callStoredProc.setString(1, report.sessionNo);
            // source 7 passes the requesting user, source 6 the client code
            if (report.source == 7)
                callStoredProc.setString(2, report.requestedBy);
            else if (report.source == 6)
                callStoredProc.setString(2, report.clientCode);
            callStoredProc.setString(3, report.tradingAccount);
            callStoredProc.setString(4, report.exchange);
            callStoredProc.setString(5, report.group);
            callStoredProc.setString(6, report.scrip);
            callStoredProc.setString(7, report.period);
            callStoredProc.setString(8, report.orderBY);
            callStoredProc.setString(9, report.requestedBy);
            callStoredProc.setInt(10, report.source);
            callStoredProc.setInt(11, report.getReportType());
            if (report.lastUpdationDate == null) {
                callStoredProc.setString(12, " ");
            } else {
                callStoredProc.setString(12, report.lastUpdationDate);
            }
            if (report.lastUpdationTime == null) {
                callStoredProc.setString(13, " ");
            } else {
                callStoredProc.setString(13, report.lastUpdationTime);
            }
            callStoredProc.registerOutParameter(14, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(15, java.sql.Types.VARCHAR);
            rs = callStoredProc.executeQuery();
            TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
            if (rs != null) {
                if (reports.processResultSet(rs)) {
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
                        + report.requestedBy
                        + "'s request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getTradeModifyReport: User "
                        + report.requestedBy
                        + "'s request for report was successful in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }
            if (bI != null) {
                ((BufferInterface) bI).clearBuffer();
            }
            reports.setErrorCode(report.getErrorCode());
            reports.setMessage(report.getMessage());
            reports.setReportName(report.getReportName());


            // Empty or failed results get the single empty report marked complete, as in the other
            // cached reports.
            if (reports.getRowSet().size() > 0 && report.getErrorCode() == 0) {
                return getResponse(reports);
            } else {
                Report[] reportsEmpty = new Report[1];
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                rpt.setLastRecord(report.getTotalNoOfRecords() / (reportsEmpty.length));
                rpt.setResultList(new ArrayList<>());
                rpt.setColumnList(report.getColumnList());
                rpt.clientCode = report.clientCode;
                reportsEmpty[0] = rpt;
                reportsEmpty[reportsEmpty.length - 1].setDownloadComplete();
                reportsEmpty[reportsEmpty.length - 1]
                        .setLastRecord(reportsEmpty[reportsEmpty.length - 1]
                                .getTotalNoOfRecords());
                reportsEmpty[reportsEmpty.length - 1].setMessage(report
                        .getMessage());

                return new Response(report.getErrorCode(),
                        report.getReportName() + ": " + report.getMessage(),
                        reportsEmpty);
            }
        } catch (SQLException sqlEx) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getTradeModifyReport: Exception occurred "
                            + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            } else {
                return new Response(-1,
                        "1020^-1^TradeAnywhereExecution.getTradeModifyReport:  No Record Found...",
                        null);
            }
        } catch (Exception e) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getTradeModifyReport: Exception occurred "
                            + e.getLocalizedMessage(), e);
            return new Response(-1,
                    "1020^-1^TradeAnywhereExecution.getTradeModifyReport: No Records Found",
                    null);
        }
    }


    /**
     * For the previous day's M2M BPL report.
     */
    public Response getM2MBPLYesterdayReport(final TradeAnywhereReport report,
                                             final Connection conn, final Object bI) {

        // Unlike getM2MBPLReport, the last-update date and time are passed as received, null
        // included. The answer is split into chunks of the request report instead of going through
        // a cached report.
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlM2MBPLMIS = "{call OREClientM2MBPLMISPrevious__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        final long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getM2MBPLYesterdayReport: User "
                    + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
            callStoredProc.setString(1, report.sessionNo);
            if (report.source == 7)
                callStoredProc.setString(2, report.requestedBy);
            else if (report.source == 6)
                callStoredProc.setString(2, report.clientCode);
            callStoredProc.setString(3, report.tradingAccount);
            callStoredProc.setString(4, report.exchange);
            callStoredProc.setString(5, report.group);
            callStoredProc.setString(6, report.scrip);
            callStoredProc.setString(7, report.orderBY);
            callStoredProc.setString(8, report.requestedBy);
            callStoredProc.setInt(9, report.source);
            callStoredProc.setString(10, report.M2MBPLFor);
            callStoredProc.setString(11, report.lastUpdationDate);
            callStoredProc.setString(12, report.lastUpdationTime);
            callStoredProc.registerOutParameter(13, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            if (rs != null) {
                if (report.processResultSet(rs)) {
                    report.setErrorCode(callStoredProc.getInt(13));
                    report.setMessage(callStoredProc.getString(14));
                }
            }

            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getM2MBPLYesterdayReport: User "
                        + report.requestedBy
                        + "'s request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getM2MBPLYesterdayReport: User "
                        + report.requestedBy
                        + "'s request for report was successful in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }

            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }
            if (bI != null) {
                ((BufferInterface) bI).clearBuffer();
            }


            // The chunks use the falling divisor, for example 90 records in 2 chunks give 45 and
            // 90. An empty list ends in the 1020 no-record answer.
            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;

            for (int i = 0; i < reports.length; i++) {
                TradeAnywhereReport rpt = new TradeAnywhereReport();

                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
                rpt.setResultList((List) report.getTempList().get(i));
                rpt.setColumnList(report.getColumnList());
                rpt.clientCode = report.clientCode;
                reports[i] = rpt;
            }
            if (reports.length > 1) {
                reports[reports.length - 1].setDownloadComplete();
                return new Response(report.getErrorCode(), report
                        .getReportName()
                        + ": " + report.getMessage(), reports);
            } else {
                // A single part is both complete and the last record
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
                            + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            } else {
                return new Response(-1,
                        "1020^-1^TradeAnywhereExecution.getM2MBPLYesterdayReport:  No Record Found.."
                                + sqlEx.getLocalizedMessage(), null);
            }
        } catch (Exception e) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getM2MBPLYesterdayReport: Exception occurred "
                            + e.getLocalizedMessage(), e);
            return new Response(-1,
                    "1020^-1^TradeAnywhereExecution.getM2MBPLYesterdayReport:  No Record Found..",
                    null);

        }
    }


    /**
     * For the exercise order report.
     */
    public Response getExerciseReport(TradeAnywhereReport report,
                                      final Connection conn, final Object bI) {
        // ExerciseReport and DeliveryReport both arrive here and run the same procedure. The
        // answer follows the cached-report pattern.
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlExericseReport = "{call OREExerciseOrderMIS_FT(?,?,?,?,?,?,?,?,?,?,?,?)}";
        final long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getExerciseReport: User "
                    + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlExericseReport);
            callStoredProc.setString(1, report.sessionNo);
            if (report.source == 7)
                callStoredProc.setString(2, report.requestedBy);
            else if (report.source == 6)
                callStoredProc.setString(2, report.clientCode);

            callStoredProc.setString(3, report.tradingAccount);
            callStoredProc.setString(4, report.exchange);
            callStoredProc.setString(5, report.group);
            callStoredProc.setString(6, report.scrip);
            callStoredProc.setString(7, report.period);
            callStoredProc.setString(8, report.orderBY);
            callStoredProc.setInt(9, report.source);
            callStoredProc.setString(10, report.requestedBy);
            callStoredProc.registerOutParameter(11, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();

            if (rs != null) {
                if (reports.processResultSet(rs)) {
                    report.setErrorCode(callStoredProc.getInt(11));
                    report.setMessage(callStoredProc.getString(12));
                }
            }
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getExericseReport: User "
                        + report.requestedBy
                        + "'s request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getExericseReport: User "
                        + report.requestedBy
                        + "'s request for report was successful in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }

            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }
            if (bI != null) {
                ((BufferInterface) bI).clearBuffer();
            }

            reports.setErrorCode(report.getErrorCode());
            reports.setMessage(report.getMessage());
            reports.setReportName(report.getReportName());


            if (reports.getRowSet().size() > 0 && report.getErrorCode() == 0) {
                return getResponse(reports);
            } else {
                Report[] reportsEmpty = new Report[1];
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                rpt.setLastRecord(report.getTotalNoOfRecords() / (reportsEmpty.length));
                rpt.setResultList(new ArrayList<>());
                rpt.setColumnList(report.getColumnList());
                rpt.clientCode = report.clientCode;
                reportsEmpty[0] = rpt;
                reportsEmpty[reportsEmpty.length - 1].setDownloadComplete();
                reportsEmpty[reportsEmpty.length - 1]
                        .setLastRecord(reportsEmpty[reportsEmpty.length - 1]
                                .getTotalNoOfRecords());
                reportsEmpty[reportsEmpty.length - 1].setMessage(report
                        .getMessage());

                return new Response(report.getErrorCode(),
                        report.getReportName() + ": " + report.getMessage(),
                        reportsEmpty);
            }


        } catch (SQLException sqlEx) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getExericseReport: Exception occurred "
                            + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            } else {
                return new Response(-1,
                        "1020^-1^TradeAnywhereExecution.getExericseReport:  No Record Found...",
                        null);
            }
        } catch (Exception e) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getExericseReport: Exception occurred "
                            + e.getLocalizedMessage());
            return new Response(-1,
                    "1020^-1^TradeAnywhereExecution.getExericseReport:  No Record Found...",
                    null);
        }
    }


    /**
     * For the 2L/3L client activity log.
     */
    public Response get2L3LActivityLog(TradeAnywhereReport report,
                                       final Connection conn, final Object bI) {

        // Runs the 2L/3L activity procedure into the request report and returns that report as the
        // payload, like the collateral report.
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sql2L3LActivityLog = "{call OREClientActivity2L3LMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        final long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("get2L3LActivityLog: User "
                    + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sql2L3LActivityLog);
            callStoredProc.setString(1, report.sessionNo);
            if (report.source == 7)
                callStoredProc.setString(2, report.requestedBy);
            else if (report.source == 6)
                callStoredProc.setString(2, report.clientCode);
            callStoredProc.setString(3, report.tradingAccount);
            callStoredProc.setString(4, report.exchange);
            callStoredProc.setString(5, report.group);
            callStoredProc.setString(6, report.scrip);
            callStoredProc.setString(7, report.reportDate);
            callStoredProc.setString(8, report.orderBY);
            callStoredProc.setInt(9, report.source);
            callStoredProc.setString(10, report.requestedBy);
            callStoredProc.setInt(11, report.getReportType());
            callStoredProc.setString(12, report.orderType);
            callStoredProc.setString(13, report.orderCategory);
            callStoredProc.registerOutParameter(14, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(15, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();
            if (rs != null) {
                if (report.processResultSet(rs)) {
                    report.setErrorCode(callStoredProc.getInt(14));
                    report.setMessage(callStoredProc.getString(15));
                }
            }

            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("get2L3LActivityLog: User "
                        + report.requestedBy
                        + "'s request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("get2L3LActivityLog: User "
                        + report.requestedBy
                        + "'s request for report was successful in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }


            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }
            if (bI != null) {
                ((BufferInterface) bI).clearBuffer();
            }
            // The message is the report name followed by the procedure's message.
            return new Response(report.getErrorCode(), report.getReportName()
                    + ": " + report.getMessage(), report);
        } catch (SQLException sqlEx) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.get2L3LActivityLog: Exception occurred "
                            + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            } else {
                return new Response(-1,
                        "TradeAnywhereExecution.get2L3LActivityLog:  No Record Found...",
                        null);
            }
        } catch (Exception e) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.get2L3LActivityLog: Exception occurred "
                            + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }

	/**
	 * Converts a delivery position to margin through its procedure and answers with the
	 * procedure's code and a message prefixed with the method name. executeOrder sends DELIVERY
	 * orders to getConvertProduct rather than here.
	 */
	public Response getConvertToMargin(TradeAnywhereOrder order, Connection conn){
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlConvertToMargin = "{call OreConvertDeliveryTomarginFromNetPosition (?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try
		{
			belmebexLogger.debug("getConvertToMargin: User " + order.getClientCode() + " requested for report.");
			callStoredProc = conn.prepareCall(sqlConvertToMargin);
			callStoredProc.setString(1,order.getSessionNo());
			callStoredProc.setString(2,order.getClientCode());
			callStoredProc.setString(3,order.getScrip());
			callStoredProc.setInt(4,order.getSource());
			callStoredProc.setString(5,order.getExchange());
			callStoredProc.setString(6,order.getBuySellType());
			callStoredProc.setInt(7,order.getQuantity());
			// Index 8 is an empty string and index 11 carries the delivery flag, placed after the
			// two outputs.
			callStoredProc.setString(8,"");
			callStoredProc.registerOutParameter(9,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(10,java.sql.Types.VARCHAR);
			callStoredProc.setString(11,order.deliveryFlag);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(9));
			order.setMessage(callStoredProc.getString(10));

			if (order.getErrorCode() != 0)
				belmebexLogger.debug("getConvertToMargin: User " + order.getClientCode() + "'s request for report failed with message " + order.getMessage() + " in "+ (System.currentTimeMillis() - tm) + "ms.");
			else
				belmebexLogger.info("getConvertToMargin: User " + order.getClientCode() + "'s request for report was successful in "+ (System.currentTimeMillis() - tm) + "ms.");	

			callStoredProc.close();
			callStoredProc = null;
	    	Response response = new Response(order.getErrorCode(), "getConvertToMargin: " +order.getMessage(), order);
	    	return response;
		}
	     
        catch (SQLException sqlEx) 
        {
            belmebexLogger.warn("TradeAnywhereExecution.getConvertToMargin: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy()))
            	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			return new Response(-1, "TradeAnywhereExecution.getConvertToMargin: Exception occurred " + sqlEx.getLocalizedMessage(), null);
        }
        catch (Exception e) 
        {
            belmebexLogger.warn("TradeAnywhereExecution.getConvertToMargin: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }
	}

	/**
	 * Does the opposite conversion to getConvertToMargin, with the same parameter layout and the
	 * same kind of answer.
	 */
	public Response getConvertToDelivery(TradeAnywhereOrder order, Connection conn){
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlConvertToDelivery = "{call OreConvertMarginToDeliveryFromNetPosition(?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try
		{
			belmebexLogger.debug("getConvertToDelivery: User " + order.getClientCode() + " requested for report.");
			callStoredProc = conn.prepareCall(sqlConvertToDelivery);
			callStoredProc.setString(1,order.getSessionNo());
			callStoredProc.setString(2,order.getClientCode());
			callStoredProc.setString(3,order.getScrip());
			callStoredProc.setInt(4,order.getSource());
			callStoredProc.setString(5,order.getExchange());
			callStoredProc.setString(6,order.getBuySellType());
			callStoredProc.setInt(7,order.getQuantity());
			callStoredProc.setString(8,"");
			callStoredProc.registerOutParameter(9,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(10,java.sql.Types.VARCHAR);
			callStoredProc.setString(11,order.deliveryFlag);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(9));
			order.setMessage(callStoredProc.getString(10));

			if (order.getErrorCode() != 0)
				belmebexLogger.debug("getConvertToDelivery: User " + order.getClientCode() + "'s request for report failed with message " + order.getMessage() + " in "+ (System.currentTimeMillis() - tm) + "ms.");
			else
				belmebexLogger.info("getConvertToDelivery: User " + order.getClientCode() + "'s request for report was successful in "+ (System.currentTimeMillis() - tm) + "ms.");	

			callStoredProc.close();
			callStoredProc = null;
	    	Response response = new Response(order.getErrorCode(), "getConvertToDelivery : " +order.getMessage(), order);
	    	return response;
		}
	     
        catch (SQLException sqlEx) 
        {
            belmebexLogger.warn("TradeAnywhereExecution.getConvertToDelivery: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy()))
            	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			return new Response(-1, "TradeAnywhereExecution.getConvertToDelivery: Exception occurred " + sqlEx.getLocalizedMessage(), null);
        }
        catch (Exception e) 
        {
            belmebexLogger.warn("TradeAnywhereExecution.getConvertToDelivery: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }
	}

	/**
	 * Uses the same bindings as the previous-day report but with the current-day procedure. The
	 * answer follows the cached-report pattern, and last-update values are passed as received.
	 */
	public Response getM2MBPLTodayReport(TradeAnywhereReport report, Connection conn, Object buffer){
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlM2MBPLMIS = "{call OREClientM2MBPLMISCurrent__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try
		{
			belmebexLogger.debug("getM2MBPLTodayReport: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
			callStoredProc.setString(1,report.sessionNo);

			if (report.source==7)
				callStoredProc.setString(2,report.requestedBy);
			else if (report.source==6)
				callStoredProc.setString(2,report.clientCode);

			callStoredProc.setString(3,report.tradingAccount);
			callStoredProc.setString(4,report.exchange);
			callStoredProc.setString(5,report.group);
			callStoredProc.setString(6,report.scrip);
			callStoredProc.setString(7,report.orderBY);
			callStoredProc.setString(8,report.requestedBy);
			callStoredProc.setInt(9,report.source);
			callStoredProc.setString(10,report.M2MBPLFor);
			callStoredProc.setString(11,report.lastUpdationDate);
			callStoredProc.setString(12,report.lastUpdationTime);
			callStoredProc.registerOutParameter(13,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(14,java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();

			if ( (rs != null) && (reports.processResultSet(rs)) )
			{
					report.setErrorCode(callStoredProc.getInt(13));
					report.setMessage(callStoredProc.getString(14));
			}	

			if (report.getErrorCode() != 0)
				belmebexLogger.debug("getM2MBPLTodayReport: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in "+ (System.currentTimeMillis() - tm) + "ms.");
			else
				belmebexLogger.info("getM2MBPLTodayReport: User " + report.requestedBy + "'s request for report was successful in "+ (System.currentTimeMillis() - tm) + "ms.");	

			callStoredProc.close();
			callStoredProc = null;
			
			if (rs != null)
				rs = null;

			if (buffer != null)
				((BufferInterface) buffer).clearBuffer();

			Response response;
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			if ( (reports.getRowSet().size()>0) && (report.getErrorCode() == 0) )
				response = getResponse(reports);
			else
			{
				Report [] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/1);
				rpt.setResultList(new ArrayList());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode=report.clientCode;
				emptySet[0] = rpt;

				emptySet[emptySet.length-1].setDownloadComplete();
				emptySet[emptySet.length-1].setLastRecord(emptySet[emptySet.length-1].getTotalNoOfRecords());
				emptySet[emptySet.length-1].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(),emptySet);
			}
			return response;
		}
	     
        catch (SQLException sqlEx) 
        {
            belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLTodayReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx,report.clientCode,report.requestedBy))
            	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            return new Response(-1,"1020^-1^TradeAnywhereExecution.getM2MBPLTodayReport:  No Record Found.." + sqlEx.getLocalizedMessage(), null);
        }
        catch (Exception e) 
        {
            belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLTodayReport: Exception occurred " + e.getLocalizedMessage());
            return new Response(-1,"1020^-1^TradeAnywhereExecution.getM2MBPLTodayReport:  No Record Found..", null);
        }
	}

	/**
	 * Lists the clients mapped to the requesting dealer. Indexes 2, 5, 6 and 7 are sent as null,
	 * so only the session, source and requester narrow the result.
	 */
	public Response getClientInformation(TradeAnywhereReport report, Connection conn, Object buffer){
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlClientInformation = "{call OREClientDealerMap(?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try
		{
			belmebexLogger.debug("getClientInformation: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlClientInformation);
			callStoredProc.setString(1,report.sessionNo);
			callStoredProc.setString(2,null);
			callStoredProc.setInt(3,report.source);
			callStoredProc.setString(4,report.requestedBy);
			callStoredProc.setString(5,null);
			callStoredProc.setString(6,null);
			callStoredProc.setString(7,null);
			callStoredProc.registerOutParameter(8,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(9,java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();

			if ( (rs != null) && (reports.processResultSet(rs)) )
			{
					report.setErrorCode(callStoredProc.getInt(8));
					report.setMessage(callStoredProc.getString(9));
			}	

			if (report.getErrorCode() != 0)
				belmebexLogger.debug("getClientInformation: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in "+ (System.currentTimeMillis() - tm) + "ms.");
			else
				belmebexLogger.info("getClientInformation: User " + report.requestedBy + "'s request for report was successful in "+ (System.currentTimeMillis() - tm) + "ms.");	

			callStoredProc.close();
			callStoredProc = null;
			
			if (rs != null)
				rs = null;

			if (buffer != null)
				((BufferInterface) buffer).clearBuffer();

			Response response;
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			if ( (reports.getRowSet().size()>0) && (report.getErrorCode() == 0) )
				response = getResponse(reports);
			else
			{
				Report [] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/1);
				rpt.setResultList(new ArrayList());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode=report.clientCode;
				emptySet[0] = rpt;

				emptySet[emptySet.length-1].setDownloadComplete();
				emptySet[emptySet.length-1].setLastRecord(emptySet[emptySet.length-1].getTotalNoOfRecords());
				emptySet[emptySet.length-1].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(),emptySet);
			}
			return response;
		}
	     
        catch (SQLException sqlEx) 
        {
            belmebexLogger.warn("TradeAnywhereExecution.getClientInformation: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx,report.clientCode,report.requestedBy))
            	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            return new Response(-1,"1020^-1^TradeAnywhereExecution.getClientInformation:  No Record Found.." + sqlEx.getLocalizedMessage(), null);
        }
        catch (Exception e) 
        {
            belmebexLogger.warn("TradeAnywhereExecution.getClientInformation: Exception occurred " + e.getLocalizedMessage());
            return new Response(-1,"1020^-1^TradeAnywhereExecution.getClientInformation:  No Record Found..", null);
        }
	}

	/**
	 * Reads nine amounts from output parameters and turns them into label#value lines stored in
	 * the report's temp list. No result set is read.
	 */
	public Response getConsolidatedMargin(TradeAnywhereReport report, Connection conn, Object buffer){
		CallableStatement callStoredProc = null;
		String sqlConsolidatedMargin = "{call OREGetDetailedMargin(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try
		{
			belmebexLogger.debug("getConsolidatedMargins: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlConsolidatedMargin);
			// The formatter is limited to two fraction digits; in an English locale, 12345.678
			// becomes 12,345.68.
			nFormat.setMaximumFractionDigits(2);
			callStoredProc.setString(1,report.sessionNo);
			callStoredProc.setString(2,report.clientCode);
			callStoredProc.registerOutParameter(3,java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(4,java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(5,java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(6,java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(7,java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(8,java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(9,java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(10,java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(11,java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(12,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(13,java.sql.Types.VARCHAR);

			callStoredProc.execute();
			List marginLines = new ArrayList();
			// The line order differs from the parameter order: outputs 3, 4, 5, 8, 6, 7, 9, 10 and
			// 11 in that sequence, followed by a fixed multiplier line.
			marginLines.add("Ledger Balance#" + nFormat.format(callStoredProc.getDouble(3)));
			marginLines.add("Intraday Margin#" + nFormat.format(callStoredProc.getDouble(4)));
			marginLines.add("Limit Available in Delivery#" + nFormat.format(callStoredProc.getDouble(5)));
			marginLines.add("Limit Available for Intraday#" + nFormat.format(callStoredProc.getDouble(8)));
			marginLines.add("Funds Withdrawal Request#" + nFormat.format(callStoredProc.getDouble(6)));
			marginLines.add("Margin Used for Span#" + nFormat.format(callStoredProc.getDouble(7)));
			marginLines.add("Funds Against Collateral#" + nFormat.format(callStoredProc.getDouble(9)));
			marginLines.add("Value of A category Stock#" + nFormat.format(callStoredProc.getDouble(10)));
			marginLines.add("Value of Z category Stock#" + nFormat.format(callStoredProc.getDouble(11)));
			marginLines.add("Multiplier#0.0");


			report.setErrorCode(callStoredProc.getInt(12));
			report.setMessage(callStoredProc.getString(13));
	    	if (report.getErrorCode() != 0)
				belmebexLogger.debug("getConsolidatedMargins: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in "+ (System.currentTimeMillis() - tm) + "ms.");
			else
				belmebexLogger.info("getConsolidatedMargins: User " + report.requestedBy + "'s request for report was successful in "+ (System.currentTimeMillis() - tm) + "ms.");	

			callStoredProc.close();
			callStoredProc = null;
			if (buffer != null)
				((BufferInterface) buffer).clearBuffer();
			// The report itself carries the lines as its payload, and the code and message come
			// from outputs 12 and 13.
			report.setTempList(marginLines);
	    	Response response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), report);
	    	return response;
		}
	     
        catch (SQLException sqlEx) 
        {
            belmebexLogger.warn("TradeAnywhereExecution.getConsolidatedMargins: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx,report.clientCode,report.requestedBy))
            	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            return new Response(-1,"1020^-1^TradeAnywhereExecution.getConsolidatedMargins:  No Record Found.." + sqlEx.getLocalizedMessage(), null);
        }
        catch (Exception e) 
        {
            belmebexLogger.warn("TradeAnywhereExecution.getConsolidatedMargins: Exception occurred " + e.getLocalizedMessage());
            return new Response(-1,"1020^-1^TradeAnywhereExecution.getConsolidatedMargins:  No Record Found..", null);
        }
	}


	/*
	 * Releases the client's bulk orders through the OREReleaseBulkOrders procedure
	 */
	public Response submitAllBulkOrders(TradeAnywhereOrder order, Connection conn) {
		CallableStatement callStoredProc = null;
		// Releases the client's held bulk orders in one call, using the tran id text, the placer
		// and the source. Nothing is queued here, and the procedure's code and message are
		// returned.
		String sqlSubmitAllBulkOrder = " {call OREReleaseBulkOrders (?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
				belmebexLogger.debug("submitAllBulkOrders: Request received for user " + order.getClientCode());
                
                callStoredProc = conn.prepareCall(sqlSubmitAllBulkOrder);
				callStoredProc.setString(1, order.getSessionNo());
				callStoredProc.setString(2, order.getTranID());
				callStoredProc.setString(3, order.getOrderPlacedBy());
				callStoredProc.setInt(4, order.getSource());
				callStoredProc.registerOutParameter (5, Types.INTEGER);
				callStoredProc.registerOutParameter (6, Types.VARCHAR);
				callStoredProc.execute();
				
				order.setErrorCode(callStoredProc.getInt(5));
				order.setMessage(callStoredProc.getString(6));
				
				if(order.getErrorCode() != 0) {
					belmebexLogger.info("submitAllBulkOrders: User " + order.getClientCode() 
							+ "'s request for submit All Bulk Orders failed with message " + order.getMessage() 
							+ " in " + (System.currentTimeMillis() - tm) + "ms.");
				}
				else {
					belmebexLogger.info("submitAllBulkOrders: User " + order.getClientCode() 
							+ "'s request for submit All Bulk Orders was successful with tranID = " + order.getTranID() 
							+ " in " + (System.currentTimeMillis() - tm) + "ms.");				
				}

				callStoredProc.close();
				callStoredProc = null;
				Response response = new Response(order.getErrorCode(), order.getMessage(), order);
				return response;
		}
		catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.submitAllBulkOrders: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
                   return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));                   
            } else {
                return new Response(-1, "TradeAnywhereExecution.submitAllBulkOrders: Exception occurred " + sqlEx.getLocalizedMessage(), null);
            }
		}
		catch(Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.submitAllBulkOrders: Exception occurred " + e.getLocalizedMessage());
			
            return errorResponse(e);
		}
	}		

    /*
     * Cancels every order whose tranID is listed in order.getTranID(), separated by '^',
     * and sends each cancel packet to the exchange queue.
     */
    public Response cancelAllOrders(TradeAnywhereOrder order, Connection conn) {
        String packetToQueue = null;
        StringBuffer successBuf = new StringBuffer();
        StringBuffer failureBuf = new StringBuffer();
        String tranId = null;
        StringTokenizer tokenizer = null;
		int QueueNumber=0;
		String queueName=null;
		boolean status;
		String sqlCancelOrder = null;
		CallableStatement callStoredProc = null;		
		String sqlCancelAllOrder = " {call ORECancelAllOrders (?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        // The tokenizer is built outside the try, so a null tran id list throws
        // NullPointerException out of this method, and executeOrder answers with a 1010 error.
        tokenizer = new StringTokenizer(order.getTranID(),"^");
        try {
                belmebexLogger.debug("CancelAllOrders: Request received for user " + order.getClientCode());
                
                // Each id gets its own procedure call. The first SQL error ends the loop and is
                // answered by the catch below, while the cancellations already done stay done.
                while (tokenizer.hasMoreTokens()) {
                    tranId = tokenizer.nextToken();
                    
                    callStoredProc = conn.prepareCall(sqlCancelAllOrder);
                    callStoredProc.setString(1,order.getSessionNo());
                    callStoredProc.setString(2,tranId);
                    callStoredProc.setString(3,order.getOrderPlacedBy());
                    callStoredProc.setInt(4,order.getSource());
                    callStoredProc.setString(5,order.getBuySellIndicator());
                    callStoredProc.registerOutParameter (6, Types.INTEGER);
                    callStoredProc.registerOutParameter (7, Types.VARCHAR);
                    callStoredProc.setString(8,"");
                    callStoredProc.setString(9,""); 
                    // Indexes 8 and 9 are empty strings, and index 10 is the fixed value MAR.
                    callStoredProc.setString(10,"MAR");
                    callStoredProc.registerOutParameter (11, Types.VARCHAR);
                    callStoredProc.registerOutParameter (12, Types.INTEGER);
                    callStoredProc.execute();
                    
                    order.setErrorCode(callStoredProc.getInt(6));
                    // Output 7 is stored in the order's exchange field. On success it becomes the
                    // queue prefix, and on failure it is also copied in as the message.
                    order.setExchange(callStoredProc.getString(7));
                    
                    packetToQueue = callStoredProc.getString(11);
                    QueueNumber = callStoredProc.getInt(12);
                    if(order.getErrorCode() != 0) {
                        belmebexLogger.debug("cancelOrder: User " + order.getClientCode() 
                                + "'s request for cancel order failed with message " + order.getExchange() 
                                + " in " + (System.currentTimeMillis() - tm) + "ms.");
                        order.setMessage(callStoredProc.getString(7));
                        
                        failureBuf.append(tranId);
                        failureBuf.append(",");
                    } else {
                        belmebexLogger.info("cancelOrder: User " + order.getClientCode() 
                                + "'s request for cancel order was successful in " + (System.currentTimeMillis() - tm) + "ms.");
                        // An id counts as cancelled only when its packet is queued. An id with no
                        // packet is logged and goes into neither list.
                        if(packetToQueue != null && !"".equals(packetToQueue)) { 
                                queueName = order.getExchange().toLowerCase()+QueueNumber;
                                if(queueName != null) {
                                    status = tradeSendToQueue.MQSend(packetToQueue,queueName);
                                                                                                                            
                                    if(status == true) {
                                        belmebexLogger.debug("Message sent to queue successfully");
                                                                                        
                                        successBuf.append(tranId);
                                        successBuf.append(",");
                                    } else {
                                        // the packet could not be queued, so the cancel request is rejected in the DB
                                        try {
                                            // A failed send records a -99802 cancel rejection for
                                            // that id and lists it as failed. If recording fails
                                            // as well, the id goes into neither list.
                                            sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
                                                                                                                                                    
                                            callStoredProc = conn.prepareCall(sqlCancelOrder);
                                            callStoredProc.setString(1,tranId);
                                            callStoredProc.setString(2,order.getExchange());
                                            callStoredProc.setInt(3, -99802); 
                                            callStoredProc.setString(4, "Error while placing Order in Queue");
                                            
                                            callStoredProc.registerOutParameter(5, Types.INTEGER);
                                            callStoredProc.registerOutParameter(6, Types.VARCHAR);
                                                                                            
                                            callStoredProc.execute();
                                            
                                            order.setErrorCode(callStoredProc.getInt(5));
                                            order.setMessage(callStoredProc.getString(6));
                                                                                                            
                                            if(order.getErrorCode() == 0) {
                                                belmebexLogger.debug("Error while placing Order in Queue");
                                            } 
                                            
                                            failureBuf.append(tranId);
                                            failureBuf.append(",");
                                        } catch(Exception ex) {
                                            belmebexLogger.warn("TradeAnywhereExecution.CancelAll: Exception occurred while updaing the queue master" + ex.getLocalizedMessage());
                                        }                                                                                   
                                    }
                                }
                        } else {
                            belmebexLogger.warn("TradeAnywhereExecution.CancelOrder : No Response String got for Cancelling the Order of TranID :" +tranId);
                        }                   
                    }
                    callStoredProc.close();
                    callStoredProc = null;
                }
                
                // The code is 0 in both cases. The message lists the failed ids when there are
                // any, and otherwise the cancelled ones. For ids 11^12 where 12 fails, the text
                // names 12 with a trailing comma.
                if (failureBuf.length() == 0) {
                    Response response = new Response(0, successBuf.toString() + " is Cancelled Successfully", order);
                    return response;    
                } else {
                    Response response = new Response(0, "TranID " + failureBuf.toString() + " has error in Cancelling the Order ",order);
                    return response;
                }
        }
        catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.cancelAllOrders: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);            
            if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
                   return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));                   
            } else {
                return new Response(-1, "TradeAnywhereExecution.cancelAllOrders: Exception occurred " + sqlEx.getLocalizedMessage(), null);
            }
        }
        catch(Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.cancelAllOrders: Exception occurred " + e.getLocalizedMessage());
            
            return errorResponse(e);
        }
    }
    
    /*
     * Places a spread order of up to three legs through the OREAddOrder procedure
     */
    public Response placeSpreadOrder(TradeAnywhereSpreadOrder order, Connection conn) {
           
           CallableStatement callStoredProc = null;            
           // This is a 47-parameter form of the add-order procedure. Indexes 30 and 34 to 44 carry
           // the second and third legs' scrip, side, product, quantity, price and market. Nothing
           // is queued, and the procedure's code, tran id and message are returned.
           String sqlPlaceSpreadOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";            
           long tm = System.currentTimeMillis();
           try {    
                           belmebexLogger.debug("placeSpreadOrder: Request received for user " + order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());
                           
                           callStoredProc = conn.prepareCall(sqlPlaceSpreadOrder);
                           callStoredProc.setString(1, order.getSessionNo());
                           callStoredProc.setString(2, order.getClientCode());
                           callStoredProc.setInt(3, order.getSource());
                           callStoredProc.setString(4, order.getAccRefCode());
                           callStoredProc.setString(5, order.getTradingAccount());
                           callStoredProc.setString(6, order.getPassword());
                           callStoredProc.setString(7, order.getExchange());
                           callStoredProc.setString(8, order.getScrip());
                           callStoredProc.setInt(9, order.getQuantity());
                           callStoredProc.setDouble(10, order.getPrice());
                           callStoredProc.setString(11, order.getMarket());
                           callStoredProc.setString(12, order.getOrderTerms());
                           callStoredProc.setString(13, order.getBuySellIndicator());
                           callStoredProc.setString(14, order.getBuySellType());
                           callStoredProc.setDouble(15, order.getTriggerPrice());
                           callStoredProc.setInt(16, order.getMinQuantity());
                           callStoredProc.setString(17, order.getDeliveryTerms());
                           callStoredProc.setString(18, order.getSingleFillIndicator());
                           callStoredProc.setString(19, order.getTermValidity());
                           callStoredProc.setString(20, order.getMarketSegment());
                           callStoredProc.setString(21, order.getCurrency());
                           callStoredProc.setString(22, order.getOrderPlacedBy());
                           callStoredProc.setString(23, order.getRemarks());
                           callStoredProc.setString(24, order.getAuctionNo());
                           callStoredProc.setString(25, order.getCounterPartyBrokerID());
                           callStoredProc.setInt(26, order.getDisclosedQuantity());
                           callStoredProc.setInt(27, order.getMatchedInd());
                           callStoredProc.setString(28, order.productType); // product type
                           callStoredProc.setString(29, order.orderType);// orderType

                           callStoredProc.setString(30, order.getScrip2()); // Scrip2
                           callStoredProc.setString(31, order.AMOBulkIndicator); //AMOBulkIndicator
                           callStoredProc.setString(32, order.deliveryFlag); // delivery flag
                           callStoredProc.setInt(33, order.AONFlag); //Aon flag


                           callStoredProc.setString(34, order.getScrip3());
                           callStoredProc.setString(35, order.getBuySellInd2());
                           callStoredProc.setString(36, order.getBuySellInd3());
                           callStoredProc.setString(37, order.getProductType2());
                           callStoredProc.setString(38, order.getProductType3());

                           callStoredProc.setInt(39, order.getQuantity2());
                           callStoredProc.setInt(40, order.getQuantity3());
                           callStoredProc.setDouble(41, order.getPrice2());
                           callStoredProc.setDouble(42, order.getPrice3());

                           // market2 and market3
                           callStoredProc.setString(43, order.getMarket2());
                           callStoredProc.setString(44, order.getMarket3());
                           

                           callStoredProc.registerOutParameter (45, Types.INTEGER);
                           callStoredProc.registerOutParameter (46, Types.DECIMAL);
                           callStoredProc.registerOutParameter (47, Types.VARCHAR);
                         
                           callStoredProc.execute();
                           
                           order.setErrorCode(callStoredProc.getInt(45));
                           order.setTranID(callStoredProc.getInt(46)+"");
                           order.setMessage(callStoredProc.getString(47));    
                           
                           if(order.getErrorCode() != 0) {
                                 belmebexLogger.info("placeSpreadOrder: User " + order.getClientCode() 
                                            + "'s request for placing spread order failed with message " + order.getMessage() 
                                            + " in " + (System.currentTimeMillis() - tm) + "ms.");
                           }
                           else {
                                 belmebexLogger.info("placeSpreadOrder: User " + order.getClientCode() 
                                            + "'s request for placing spread order was successful with tranID = " + order.getTranID() 
                                            + " in " + (System.currentTimeMillis() - tm) + "ms.");             
                           }

                           callStoredProc.close();
                           callStoredProc = null;
                           
                           Response response = null;
                           response = new Response(order.getErrorCode(), order.getMessage(), order);
                           
                           return response;
           }
           catch (SQLException sqlEx)            {
                 belmebexLogger.warn("TradeAnywhereExecution.placeSpreadOrder: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);                   
                 if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
                        return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));                   
                 } else {
                        return new Response(-1, "TradeAnywhereExecution.placeSpreadOrder: Exception occurred " + sqlEx.getLocalizedMessage(), null);
                 }
           }
           catch(Exception e) {
                 belmebexLogger.warn("TradeAnywhereExecution.placeSpreadOrder: Exception occurred " + e.getLocalizedMessage());
                 return errorResponse(e);
           }            
    }

	/*
	 * Converts a margin position to delivery through the OREConvertMarginToDelivery procedure
	 */
	public Response submitTradeDeliveryOrder(TradeAnywhereOrder order, Connection conn) {
		CallableStatement callStoredProc = null;
		// Converts a margin position to delivery for the given tran id. Nothing is queued, and the
		// procedure's code and message are returned on the order.
		String sqlTradeDeliveryOrder = " {call OREConvertMarginToDelivery (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
				belmebexLogger.info("submitTradeDeliveryOrders: Request received for user " + order.getClientCode());

                callStoredProc = conn.prepareCall(sqlTradeDeliveryOrder);
                callStoredProc.setString(1, order.getSessionNo());
                callStoredProc.setInt(2, order.getSource());
                callStoredProc.setString(3, order.getPassword());
                callStoredProc.setString(4, order.getExchange());
                callStoredProc.setInt(5, Integer.parseInt(order.getTranID()));
                callStoredProc.setString(6, order.getClientCode());
                callStoredProc.setString(7, order.getTradingAccount());
                callStoredProc.setString(8, order.getMarketSegment());
                callStoredProc.setString(9, order.getScrip());
                callStoredProc.setString(10, order.getBuySellIndicator());
                callStoredProc.setInt(11, order.getQuantity());
                callStoredProc.setDouble(12, order.getPrice());
                // The order's term, remarks and auction fields are parsed as an integer, a double
                // and an integer. Any non-numeric value throws and is answered by errorResponse.
                callStoredProc.setInt(13, Integer.parseInt(order.getOrderTerms()));
                callStoredProc.setDouble(14, Double.valueOf(order.getRemarks()).doubleValue());
                callStoredProc.setInt(15, Integer.parseInt(order.getAuctionNo()));
                callStoredProc.setString(16, order.productType);
                callStoredProc.setString(17, order.deliveryFlag);
                callStoredProc.registerOutParameter(18, Types.INTEGER);
                callStoredProc.registerOutParameter(19, Types.VARCHAR);
                callStoredProc.execute();
                
                order.setErrorCode(callStoredProc.getInt(18));
                order.setMessage(callStoredProc.getString(19));
                
				if(order.getErrorCode() != 0) {
					belmebexLogger.debug("submitTradeDeliveryOrders: User " + order.getClientCode() 
							+ "'s request for " + order.getRemarks() + " failed with message " + order.getMessage() 
							+ " in " + (System.currentTimeMillis() - tm) + "ms.");
				}
				else {
					belmebexLogger.info("submitTradeDeliveryOrders: User " + order.getClientCode() 
							+ "'s request for " + order.getRemarks() + " was successful in " + (System.currentTimeMillis() - tm) + "ms.");				
				}

				callStoredProc.close();
				callStoredProc = null;
				Response response = new Response(order.getErrorCode(), order.getMessage(), order);
				return response;
		}
		catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
                   return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));                   
            } else {
                return new Response(-1, "TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred " + sqlEx.getLocalizedMessage(), null);
            }
		}
		catch(Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
		}
	}

	/**
	 * Runs the SPAN procedure and answers in chunks like getClientActivityDate. An empty chunk
	 * list leads to errorResponse through an index error.
	 */
	public Response getSpanDetails(TradeAnywhereReport report, Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlSpanDetails = "{call OREClientSPANMIS(?,?,?,?,?,?,?,?,?)}";
		Report[] reports = null;
		TradeAnywhereReport rpt;
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.debug("getSpanDetails: User " + report.requestedBy + " requested for report.");

			callStoredProc = conn.prepareCall(sqlSpanDetails);
			callStoredProc.setString(1, report.sessionNo);
			if (report.source == 7) {
				callStoredProc.setString(2, report.requestedBy);
			} else if (report.source == 6) {
				callStoredProc.setString(2, report.clientCode);
			}
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.scrip);
			callStoredProc.setString(5, report.orderBY);
			callStoredProc.setString(6, report.requestedBy);
			callStoredProc.setInt(7, report.source);
			callStoredProc.registerOutParameter(8, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(9, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(8));
					report.setMessage(callStoredProc.getString(9));
				}
			}

			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getSpanDetails: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getSpanDetails: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			if (bI != null)
				((BufferInterface) bI).clearBuffer();
			reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// The divisor falls by one for each chunk, so the last chunk's lastRecord equals
				// the total.
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			Response response;
			if (reports.length > 1) {
				reports[(reports.length - 1)].setDownloadComplete();
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
			} else {
				reports[(reports.length - 1)].setDownloadComplete();
				reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
			}
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.OREClientSPANMIS: Exception occurred "
					+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			return new Response(-1, "TradeAnywhereExecution.OREClientSPANMIS:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.OREClientSPANMIS: Exception occurred "
					+ e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Fetches trades between fromDate and toDate, optionally for one order id, into a cached
	 * report.
	 */
	public Response getHistoryTrades(TradeAnywhereReport report, Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlTradeHistory = "{call ORETradeHistoryMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		Report[] reports = null;
		TradeAnywhereCachedReport cachedReport;
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("OREGetHistoryTrades: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlTradeHistory);
			callStoredProc.setString(1, report.sessionNo);
			if (report.source == 7) {
				callStoredProc.setString(2, report.requestedBy);
			} else if (report.source == 6) {
				callStoredProc.setString(2, report.clientCode);
			}
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.period);
			callStoredProc.setString(8, report.orderBY);
			callStoredProc.setString(9, report.requestedBy);
			callStoredProc.setInt(10, report.source);
			callStoredProc.setInt(11, report.getReportType());
			callStoredProc.setString(12, report.fromDate);
			callStoredProc.setString(13, report.toDate);
			callStoredProc.setString(14, report.orderID);
			callStoredProc.registerOutParameter(15, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(16, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			cachedReport = new TradeAnywhereCachedReport();
			if (rs != null) {
				if (cachedReport.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(15));
					report.setMessage(callStoredProc.getString(16));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.info("OREGetHistoryTrades: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("OREGetHistoryTrades: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			if (bI != null)
				((BufferInterface) bI).clearBuffer();
			cachedReport.setErrorCode(report.getErrorCode());
			cachedReport.setMessage(report.getMessage());
			cachedReport.setReportName(report.getReportName());
			Response response;
			// Empty or failed results get the single empty report marked complete.
			if (cachedReport.getRowSet().size() > 0 && report.getErrorCode() == 0) {
				response = getResponse(cachedReport);
			} else {
				reports = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / 1);
				rpt.setResultList(new ArrayList());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[0] = rpt;
				reports[(reports.length - 1)].setDownloadComplete();
				reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
				reports[(reports.length - 1)].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
			}
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.OREGetHistoryTrades: Exception occurred "
					+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			return new Response(-1, "TradeAnywhereExecution.OREGetHistoryTrades:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.OREGetHistoryTrades: Exception occurred "
					+ e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Exports orders or trades: report type 0 sends O and any other type sends T. The answer is
	 * chunked, and each chunk keeps the report type.
	 */
	public Response getOnlineBackup(TradeAnywhereReport report, Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlOnlineBackup = "{call ExportOrderTrades(?,?,?,?,?,?,?)}";
		Report[] reports = null;
		TradeAnywhereReport rpt;
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("ExportOrderTrades: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlOnlineBackup);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setInt(2, report.source);
			callStoredProc.setString(3, report.requestedBy);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.getReportType() == 0 ? "O" : "T");
			callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(6));
					report.setMessage(callStoredProc.getString(7));
				}
			}

			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("ExportOrderTrades: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("ExportOrderTrades: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			if (bI != null)
				((BufferInterface) bI).clearBuffer();
			reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.setReportType(report.getReportType());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}
			Response response;
			if (reports.length > 1) {
				reports[(reports.length - 1)].setDownloadComplete();
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
			} else {
				reports[(reports.length - 1)].setDownloadComplete();
				reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
			}
			return response;
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.ExportOrderTrades: Exception occurred "
					+ e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Changes a position's product type. Rows returned by the procedure are forwarded as trade
	 * messages before its outputs are read.
	 */
	public Response getConvertProduct(TradeAnywhereOrder order, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlConvertToDelivery = "{call OreConvertProductFromNetPosition(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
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
			callStoredProc.registerOutParameter(9, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(10, java.sql.Types.VARCHAR);
			callStoredProc.setString(11, order.deliveryFlag);
			callStoredProc.setString(12, order.oldModifiedProduct);
			callStoredProc.setString(13, order.getTradingAccount());

			// execute returns true only when the first result is a set of rows. Each non-blank
			// first-column value is handed to the first trade-message relayer.
			if (callStoredProc.execute()) {
				ResultSet rs = callStoredProc.getResultSet();
				if (rs != null) {
					while (rs.next()) {
						String revMsg = rs.getString(1);
						if (revMsg == null || revMsg.trim().equalsIgnoreCase("")) {
							continue;
						}
						// When ISQUEUE is true, ignoring case, the queue relayer gets the text.
						// Otherwise the UDP relayer gets the text as bytes in the platform's
						// default charset.
						if (isQueue != null && isQueue.equalsIgnoreCase("true")) {
							((MSMQMessageRelayer) serverObj.tradeMessage[0]).addToBuffer(revMsg);
						} else {
							((UDPMessageRelayer) serverObj.tradeMessage[0]).addToBuffer((revMsg).getBytes());
						}
					}
				}
			}
			order.setErrorCode(callStoredProc.getInt(9));
			order.setMessage(callStoredProc.getString(10));
			Response response;
			if (order.getErrorCode() != 0) {
				belmebexLogger.debug("getConvertProduct: User " + order.getClientCode()
						+ "'s request for report failed with message " + order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
				// The response code is 0 and the text says processing in both outcomes. The real
				// result travels in the order's own code and message, and success adds a fixed
				// suffix to that message.
				response = new Response(0, "Product Conversion " + " Processing..... ", (Object) order);
			} else {
				String tmp = order.getMessage();
				order.setMessage(tmp + ". Product modified successfully");
				belmebexLogger.info("getConvertProduct: User " + order.getClientCode()
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
				response = new Response(0, "Product Conversion " + " Processing..... ", (Object) order);
			}

			callStoredProc.close();
			callStoredProc = null;
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getConvertProduct: Exception occurred "
					+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			}
			return new Response(-1,
					"1010^-1^TradeAnywhereExecution.getConvertProduct: Exception occurred "
							+ sqlEx.getLocalizedMessage(),
					null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getConvertProduct: Exception occurred "
					+ e.getLocalizedMessage());
			return new Response(-1,
					"1010^-1^TradeAnywhereExecution.getConvertProduct: Exception occurred " + e.getLocalizedMessage(),
					null);
		}
	}

	/**
	 * Reads price-file information for one exchange into a cached report. Only the exchange is
	 * sent to the procedure.
	 */
	public Response getBhavCopyReport(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlBhavCopy = "{call GetBhavCopyInfo(?,?,?)}";

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getBhavCopyReport: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlBhavCopy);

			callStoredProc.setString(1, report.exchange);
			callStoredProc.registerOutParameter(2, Types.INTEGER);
			callStoredProc.registerOutParameter(3, Types.VARCHAR);

			rs = callStoredProc.executeQuery();

			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
			if (rs != null && reports.processResultSet(rs)) {

				report.setErrorCode(callStoredProc.getInt(2));
				report.setMessage(callStoredProc.getString(3));
				
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getBhavCopyReport: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getBhavCopyReport: User " + report.requestedBy + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}
			callStoredProc.close();
			callStoredProc = null;

			if (rs != null) {
				rs = null;
			}

			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());

			Response response;
			// Empty or failed results get the single empty report marked complete, with the
			// procedure's message.
			if (reports.getRowSet().size() > 0 && report.getErrorCode() == 0) {
				response = getResponse(reports);
			} else {
				Report[] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / 1);
				rpt.setResultList(new ArrayList());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				emptySet[0] = rpt;
				emptySet[emptySet.length - 1].setDownloadComplete();
				emptySet[emptySet.length - 1].setLastRecord(emptySet[emptySet.length - 1].getTotalNoOfRecords());
				emptySet[emptySet.length - 1].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), emptySet);
			}

			return response;
			
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getBhavCopyReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}

			return new Response(-1, "1020^-1TradeAnywhereExecution.getBhavCopyReport:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getBhavCopyReport: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getBhavCopyReport:  No Record Found...", null);
		}
	}

	/**
	 * Passes only the dedicated pool to the statistics collector. In shared mode that field is
	 * null.
	 */
	@Override
	public void captureStatistics() {
		new Statistics(DBConnections);
	}

	/**
	 * Returns the dedicated pool, which is null in shared mode.
	 */
	public ConnectionPool getConnectionPool() {
		return DBConnections;
	}

	/**
	 * Finds the pool for a user key. A null or blank key returns the dedicated pool, and a server
	 * id with no pool throws an exception naming the key.
	 */
	public ConnectionPool getConnectionPool(String authenticationKey, int authenticationType) throws Exception {
		int oreServerID = 0;
		String serverID = null;
		ConnectionPool userConnectionPool = null;
		Connection defaultConnection = null;

		if (authenticationKey == null || authenticationKey.trim().equals("")) {
			return DBConnections;
		}
		serverID = String.valueOf(userServerMap.get(authenticationKey.toUpperCase()));
		if (serverID != null) {
			oreServerID = Integer.parseInt(serverID);
		}
		// A zero id is resolved through the master database with the given type, as
		// getServerNameForClientCode does, and the borrowed connection is returned afterwards.
		if (oreServerID == 0) {
			ConnectionPool pool = connectionPoolManager.get(masterDBId);
			defaultConnection = pool.getConnection();
			belmebexLogger.debug("AuthType is:" + authenticationType);
			belmebexLogger.debug("AuthKey is:" + authenticationKey);
			oreServerID = getServerNameFromDB(authenticationType, authenticationKey, defaultConnection);
			belmebexLogger.debug("Server is:" + oreServerID);
			pool.returnConnection(defaultConnection);
		}
		userConnectionPool = connectionPoolManager.get(oreServerID);
		if (userConnectionPool == null) {
			throw new Exception("Server not configured properly. Could not find Database for " + authenticationKey);
		}

		return userConnectionPool;
	}

	/**
	 * Turns a response payload into its wire text by asking the payload to format itself. Any
	 * other payload type, or none, gives an empty string.
	 */
	public String getString(Response response) {

		Object obj = response.getObject();
		if (obj instanceof TradeAnywhereLogin)
			return ((TradeAnywhereLogin) obj).getString((TradeAnywhereLogin) obj);
		else if (obj instanceof TradeAnywhereOrder)
			return ((TradeAnywhereOrder) obj).getString((TradeAnywhereOrder) obj);
		else if (obj instanceof TradeAnywhereReport)
			return ((TradeAnywhereReport) obj).getString((TradeAnywhereReport) obj);
		else if (obj instanceof TradeAnywhereTradingMessage)
			return ((TradeAnywhereTradingMessage) obj).getString((TradeAnywhereTradingMessage) obj);
		else {
			return "";
		}

	}

	/**
	 * Cached reports are formatted one page at a time from the given record-set and position
	 * values. Anything else falls back to the plain form.
	 */
	public String getString(Response response, int setOfRecs, int position) {
		Object obj = response.getObject();
		if (obj instanceof TradeAnywhereCachedReport) {
			return ((TradeAnywhereCachedReport) obj).getString((TradeAnywhereCachedReport) obj, setOfRecs, position);
		} else
			return getString(response);
	}

	/**
	 * Expected layout is messageId^errorCode^msgLen^message, with the message body itself split by
	 * '$'. Fewer than four '^' fields yield null. A body with fewer than two '$' fields, or
	 * an unknown messageId, yields null.
	 */
	public Object parseAsciiStream1(String data) {
		Object obj = null;

		String messageId = "";
		String errorCode = "";
		String msgLen = "";
		String message = "";

		// StringTokenizer skips empty fields, so 1010^^5^a$b yields only three tokens and returns
		// null. Text after a fourth caret is ignored, so a body that contains a caret is cut
		// there.
		StringTokenizer token = new StringTokenizer(data, "^");
		if (token.countTokens() < 4) {
			return null;
		}
		messageId = token.nextToken();
		errorCode = token.nextToken();
		msgLen = token.nextToken();
		message = token.nextToken();

		// For example, 1010^0^7^a$b$c passes both checks and builds an order from a$b$c. A body
		// with no dollar sign returns null before any parsing.
		StringTokenizer st = new StringTokenizer(message, "$");
		if (st.countTokens() <= 1) {
			return null;
		}
		// Ids are compared ignoring case. The trading-message and misc-service ids build nothing,
		// so those messages return null.
		if (messageId.equalsIgnoreCase(ID_LOGIN)) {
			TradeAnywhereLogin login = new TradeAnywhereLogin();
			obj = login.makeObjectFromString(message);
		} else if (messageId.equalsIgnoreCase(ID_ORDER)) {
			TradeAnywhereOrder order = new TradeAnywhereOrder();
			obj = order.makeObjectFromString(message);
		} else if (messageId.equalsIgnoreCase(ID_SpreadOrder)) {
			TradeAnywhereSpreadOrder order = new TradeAnywhereSpreadOrder();
			obj = order.makeObjectFromString(message);
		} else if (messageId.equalsIgnoreCase(ID_REPORT)) {
			TradeAnywhereReport report = new TradeAnywhereReport();
			obj = report.makeObjectFromString(message);
		}

		return obj;
	}

	/**
	 * Wraps a cached report in the paged response type with the flag set, using the report's code
	 * and a name: message text. A failure while building it becomes errorResponse.
	 */
	public Response getResponse(Report rowSet) {
		Response response = null;

		try {

			response = new FTResponse(rowSet.getErrorCode(), rowSet.getReportName() + ": " + rowSet.getMessage(), rowSet, true);
			return response;
		} catch (Exception e) {
			return errorResponse(e);
		}
	}

	// Connection failures (or an unknown SQL state) mark the user's database as failed.
	private boolean checkSQLStatus(SQLException sqlEx, String clientCode, String requestedBy) {
		// The key chooses whose database to mark. A real client code other than ALL or the
		// requester wins, otherwise the requester is used, and with no requester the client code.
		// For example, C1 requested by D1 marks C1's database, and ALL requested by D1 marks D1's.
		String key = null;
		int databaseId = 0;
		try {
			if (sqlEx.getSQLState() == null || sqlEx.getSQLState().equalsIgnoreCase("08S01") || sqlEx.getSQLState().equalsIgnoreCase("S0001")) {
				if (requestedBy != null && !requestedBy.equals("")) {
					if (clientCode != null && clientCode.trim().length() > 0 && !clientCode.trim().equalsIgnoreCase("ALL") && !clientCode.trim().equalsIgnoreCase(requestedBy))
						key = clientCode;
					else
						key = requestedBy;
				} else {
					key = clientCode;
				}
				// The master id is the fallback, and in shared mode the key's cached server id
				// replaces it. The key is used as given, not upper-cased, while the cache stores
				// upper-cased codes, so a lower-case key falls back to the master id.
				databaseId = masterDBId;
				if (!dedicated) {
					Object tmp = userServerMap.get(key);
					if (tmp != null) {
						databaseId = Integer.parseInt(String.valueOf(tmp));
					}
				}

				// Returns true whenever the state matched, because getDBFailOver always returns
				// true. Callers then send the database-failure response.
				return getDBFailOver(databaseId);

			} else {
				return false;
			}
		} catch (Exception ex) {
			// Any exception inside the check gives false, so the caller answers with its ordinary
			// error.
			belmebexLogger.error("Exception while checking the health status --> " + ex);
		}
		return false;

	}

	/**
	 * Adds the id to the handler's failed set and calls start on the handler on every call. The
	 * result is always true.
	 */
	private boolean getDBFailOver(int databaseId) {
		DBFailoverHandler.getInstance().addFailedDB(databaseId);
		DBFailoverHandler.getInstance().start();
		return true;
	}

	/**
	 * Stamps orders and reports with the database-failure code and message so the terminal sees
	 * them in the payload. Other request types give a null payload.
	 */
	private Object getResponseForDBError(Object requestObj) {

		if (requestObj instanceof TradeAnywhereOrder) {
			TradeAnywhereOrder order = ((TradeAnywhereOrder) requestObj);
			order.setErrorCode(DBFAILEDRESPONSECODE);
			order.setMessage(DB_OP_FAILED_MSG);
		} else if (requestObj instanceof TradeAnywhereReport) {
			TradeAnywhereReport report = ((TradeAnywhereReport) requestObj);
			report.setErrorCode(DBFAILEDRESPONSECODE);
			report.setMessage(DB_OP_FAILED_MSG);
		} else {
			return null;
		}

		return requestObj;
	}

	/**
	 * Sends one margin-plus packet, skipping packets shorter than two characters after trimming.
	 * It returns the order's current code when the packet is sent or skipped, and rejectOrder's
	 * value when the send fails.
	 */
	public int sendPacket(String queueName, String packetToQueue, CallableStatement callStoredProc, Connection conn, TradeAnywhereOrder order, int packetNo, String tranID) {

		boolean status = true;
		if (packetToQueue != null && packetToQueue.trim().length() > 1) {
			// A null queue name leaves the status true, so nothing is sent and nothing is
			// rejected.
			if (queueName != null) {
				status = tradeSendToQueue.MQSend(packetToQueue, queueName);
			}

			if (!status) {
				return rejectOrder(queueName, callStoredProc, conn, order, packetNo, tranID);
			} else {
				belmebexLogger.debug("Message sent to queue successfully");
			}
		}
		return order.getErrorCode();
	}

	/**
	 * Records one margin-plus leg as rejected with -99800 and marks that leg on the order. Leg 1
	 * sets the main code and message, while legs 2 and 3 set their own and clear their tran id. It
	 * returns -9980 after recording, or Integer.MAX_VALUE if the recording call fails.
	 */
	private int rejectOrder(String queueName, CallableStatement callStoredProc, Connection conn, TradeAnywhereOrder order, int packetNo, String tranId) {

		try {
			String sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";

			// The statement parameter is only a local slot. A new statement is prepared here, and
			// the caller's reference does not change.
			callStoredProc = conn.prepareCall(sqlPlaceOrder);
			callStoredProc.setString(1, tranId);
			callStoredProc.setString(2, order.getExchange());
			callStoredProc.setString(3, null);
			callStoredProc.setInt(4, -99800);
			callStoredProc.setString(5, "Error while placing Margin Plus Order in Queue" + queueName);
			callStoredProc.setDouble(6, 0.0);
			callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
			callStoredProc.execute();

			callStoredProc.close();
			callStoredProc = null;

			switch (packetNo) {
			case 1:
				order.setErrorCode(-99800);
				order.setMessage("Operation failed due to system internal queue error, kindly try after some time.");
				break;
			case 2:
				order.setErrorCode2(-99800);
				order.setMessage2("Operation failed due to system internal queue error, kindly try after some time.");
				order.setTranIDSL(null);
				break;
			case 3:
				order.setErrorCode3(-99800);
				order.setMessage3("Operation failed due to system internal queue error, kindly try after some time.");
				order.setTranIDTP(null);
				break;
			}
			
			if (order.getErrorCode() == 0) {
				belmebexLogger.debug("Error while placing Margin Plus Order in Queue :" + queueName);
			}

			// -9980 is a sentinel distinct from the -99800 stored on the order, so the caller can
			// tell a failed send from the order's own code. getOrderResponse maps it back to
			// -99800.
			return -9980;
		} catch (Exception eR) {
			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + eR.getLocalizedMessage());
			return Integer.MAX_VALUE;
		}

	}

	/**
	 * Maps sendPacket results. -9980 gives a -99800 rejection with the order, Integer.MAX_VALUE
	 * gives a Server Error with no payload, and any other value gives the order's own code and
	 * message.
	 */
	private Response getOrderResponse(int code, TradeAnywhereOrder order) {

		Response response = null;
		switch (code) {

		case -9980:
			response = new Response(-99800, "Place margin plus order rejected due to system error, kindly try after some time.", order);
			break;
		case Integer.MAX_VALUE:
			response = new Response(Integer.MAX_VALUE, "Server Error.", null);
			break;
		default:
			response = new Response(order.getErrorCode(), order.getMessage(), order);
			break;
		}

		return response;
	}

	/**
	 * Records which client a dealer is acting for, through the dynamic map procedure, and marks
	 * the report download as complete. The in-memory activeClientCodeMap is not touched here.
	 */
	public Response updateDealerClientMap(TradeAnywhereReport report, Connection conn, Object buffer) {

		CallableStatement callStoredProc = null;
		String sqlUpdateDealerClientMap = "{call OREUpdateDynamicDealerActiveClientMap(?,?,?,?,?)}";
		try {
			belmebexLogger.debug("updateDealerClientMap: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlUpdateDealerClientMap);
			callStoredProc.setString(1, report.requestedBy);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.dealerLoginName);
			callStoredProc.registerOutParameter(4, Types.INTEGER);
			callStoredProc.registerOutParameter(5, Types.VARCHAR);
			callStoredProc.execute();
			
			int errorCode = callStoredProc.getInt(4);
			String message = callStoredProc.getString(5);
			report.setErrorCode(errorCode);
			report.setMessage(message);
			// The answer carries the procedure's code and message on the report itself, and no
			// rows are read.
			report.setDloadCompleted(true);

			return new Response(errorCode, message, report);
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.updateDealerClientMap: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}

			return new Response(-1, "TradeAnywhereExecution.updateDealerClientMap:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.updateDealerClientMap: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, "No Records Found", null);
		}

	}

	/**
	 * Uses execute and reads rows only when the first result is a result set. With no rows, the
	 * empty-report answer is returned.
	 */
	public Response getClientMTFPosition(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlMTFReport = "{call OREClientMTFPositionMIS(?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {

			belmebexLogger.debug("getClientMTFPosition: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlMTFReport);

			callStoredProc.setString(1, report.sessionNo);	
			
			if(report.source == 7) {
				callStoredProc.setString(2, report.requestedBy);	
			}else if(report.source == 6) {
				callStoredProc.setString(2, report.clientCode);	
			}			
			
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.requestedBy);
			callStoredProc.setInt(5, report.getReportType());
			callStoredProc.registerOutParameter(6, Types.INTEGER);
			callStoredProc.registerOutParameter(7, Types.VARCHAR);

			boolean flag = callStoredProc.execute();
			if (flag) {
				rs = callStoredProc.getResultSet();
			}

			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
			if (rs != null && reports.processResultSet(rs)) {
				
				report.setErrorCode(callStoredProc.getInt(6));
				report.setMessage(callStoredProc.getString(7));
			}
			
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getClientMTFPosition: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getClientMTFPosition: User " + report.requestedBy + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;

			if (rs != null) {
				rs = null;
			}

			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());

			Response response;
			// The row set is checked for null before its size is read, because rs may never have
			// been set when execute returned false.
			if (reports.getRowSet() != null && reports.getRowSet().size() > 0 && report.getErrorCode() == 0) {
				response = getResponse(reports);
			} else {
				Report[] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / 1);
				rpt.setResultList(new ArrayList());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				emptySet[0] = rpt;
				emptySet[emptySet.length - 1].setDownloadComplete();
				emptySet[emptySet.length - 1].setLastRecord(emptySet[emptySet.length - 1].getTotalNoOfRecords());
				emptySet[emptySet.length - 1].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), emptySet);
			}

			return response;
			
		}  catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getClientMTFPosition: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}

			return new Response(-1,  "TradeAnywhereExecution.getClientMTFPosition:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getClientMTFPosition: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, "No Records Found", null);
		}
	}

	/**
	 * This method handles requests for Dealer wise  Net postion Report
	 */
	public Response getDealerWiseNetPostionReport(TradeAnywhereReport report, Connection conn,Object bI)
	{
		ResultSet rs=null;
		CallableStatement callStoredProc = null;
		// Returns net positions grouped by dealer for a requester, client and scrip, answered in
		// the cached-report pattern.
		String sqlDealerWiseNetPositions = "{call OREDealerWiseNetPositions(?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try
		{
			belmebexLogger.debug(new StringBuilder( "getDealerWiseNetPositionReport: User "  )
			.append(report.requestedBy).append(" requested for report.").toString());
			callStoredProc = conn.prepareCall(sqlDealerWiseNetPositions);

			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.requestedBy);
			callStoredProc.setString(3, report.clientCode);
			callStoredProc.setString(4, report.scrip);
			callStoredProc.registerOutParameter(5, Types.INTEGER);
			callStoredProc.registerOutParameter(6,Types.VARCHAR);
			
			rs=callStoredProc.executeQuery();

			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
			if (rs != null)
			{
				if (reports.processResultSet(rs))
				{
					report.setErrorCode(callStoredProc.getInt(5));
					report.setMessage(callStoredProc.getString(6));
				}
			}

			//Close statement and other objects
			callStoredProc.close();
			callStoredProc=null;
			if (rs != null)
				rs = null;

			if (report.getErrorCode() != 0)
			{
				belmebexLogger
				.warn(new StringBuilder(
						"getDealerWiseNetPositionReport: User ")
						.append(
								report.requestedBy).append(
								"'s request for report failed with message ").append(
										report.getMessage()).append(
												" in ").append(
														(System.currentTimeMillis() - tm) )
														.append( "ms.").toString());
			}
			else
				belmebexLogger
				.info( new StringBuilder(
						"getDealerWiseNetPositionReport: User ")
						.append(
								report.requestedBy).append(
								"'s request for report was successful in ").append(
										( System.currentTimeMillis()
												- tm) ).append(
														"ms.").toString());
			if (bI != null)
			{
			   ((BufferInterface)bI).clearBuffer();
			}
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			if (reports.getRowSet().size() > 0 && report.getErrorCode() == 0) 
				return getResponse(reports);
			else
			{
				Report[] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();

				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords( report.getTotalNoOfRecords());
				rpt.setLastRecord( report.getTotalNoOfRecords() / 1);
				rpt.setResultList(new ArrayList());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				emptySet[0] = rpt;
				emptySet[ emptySet.length - 1].setDownloadComplete();
				emptySet[ emptySet.length - 1].setLastRecord( emptySet[ emptySet.length - 1].getTotalNoOfRecords());

				emptySet[ emptySet.length - 1].setMessage((report.getMessage()));
				return new Response(report.getErrorCode(),
						new StringBuilder(
						String.valueOf(String.valueOf(report
						.getReportName())))
						.append(": ")
						.append(report.getMessage()).toString(),
						emptySet);
			}

		}
		catch( SQLException sqlEx )
		{
			belmebexLogger.warn( new StringBuilder(
			"TradeAnywhereExecution.getDealerWiseNetPositionReport: Exception occurred " )
			.append( sqlEx.getLocalizedMessage()).toString(), sqlEx);
			// The client code is passed as both client and requester, so it alone decides which
			// database is marked, ALL included.
			if( checkSQLStatus( sqlEx, report.clientCode, report.clientCode ) )
			return new Response( DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError( report ) );
			else
			return new Response( -1, new StringBuilder(
			"1020^-1^TradeAnywhereExecution.getDealerWiseNetPositionReport:  No Record Found.." )
			.append( sqlEx.getLocalizedMessage()).toString(), null );
		}
		catch (Exception e)
		{
			belmebexLogger.warn( new StringBuilder(
			"TradeAnywhereExecution.getDealerWiseNetPositionReport: Exception occurred " )
			.append( e.getLocalizedMessage()).toString());
			return new Response(-1,"1020^-1^TradeAnywhereExecution.getDealerWiseNetPositionReport:  No Record Found...", null );
		}
	}
	/**
	 * This method handles requests for Detail obligation Report
	 */
	public Response getDetailObligationReport(TradeAnywhereReport report, Connection conn,Object bI)
	{
		ResultSet rs=null;
		Response response = null;
		CallableStatement callStoredProc = null;
		// Returns obligation details by requester, client, exchange and scrip. Output 6 is
		// registered as SMALLINT and read with getInt.
		String sqlObligation = "{call OREDetailedOBLReport_CTCL(?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		

		try
		{
			belmebexLogger.debug(new StringBuilder("getDetailObligationReport: User ").append(report.requestedBy).append(" requested for report.").toString());
			callStoredProc = conn.prepareCall(sqlObligation);

			callStoredProc.setString(1, report.requestedBy);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.exchange);
			callStoredProc.setString(4, report.scrip);
			callStoredProc.setInt(5, report.source);
			callStoredProc.registerOutParameter(6, Types.SMALLINT);
			callStoredProc.registerOutParameter(7,Types.VARCHAR);

			rs=callStoredProc.executeQuery();
			
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
			if (rs != null)
			{
				if (reports.processResultSet(rs))
				{
					report.setErrorCode(callStoredProc.getInt(6));
					report.setMessage(callStoredProc.getString(7));
				}
			}

			//Close statement and other objects
			callStoredProc.close();
			callStoredProc=null;
			if (rs != null)
				rs = null;

			if (report.getErrorCode() != 0)
			{
				belmebexLogger
				.warn(new StringBuilder(
						"getDetailObligationReport: User ")
						.append(
								report.requestedBy).append(
								"'s request for report failed with message ").append(
										report.getMessage()).append( " in ").append( (System.currentTimeMillis() - tm) )
										.append( "ms.").toString());
			}
			else
				belmebexLogger
				.info( new StringBuilder( "getDetailObligationReport: User "  )
				.append( report.requestedBy).append(
				"'s request for report was successful in ").append(
						( System.currentTimeMillis()
								- tm) ).append(
										"ms.").toString());
			if (bI != null)
			{
			   ((BufferInterface)bI).clearBuffer();
			}
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			if (reports.getRowSet().size() > 0 && report.getErrorCode() == 0) 
				 response = getResponse(reports);
			else
			{
				Report[] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();

				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords( report.getTotalNoOfRecords());
				rpt.setLastRecord( report.getTotalNoOfRecords() / 1);
				rpt.setResultList(new ArrayList());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				emptySet[0] = rpt;
				emptySet[ emptySet.length - 1].setDownloadComplete();
				emptySet[ emptySet.length - 1].setLastRecord( emptySet[ emptySet.length - 1].getTotalNoOfRecords());

				emptySet[ emptySet.length - 1].setMessage((report.getMessage()));
				response = new Response(report.getErrorCode(),
						new StringBuilder(
						String.valueOf(String.valueOf(report
						.getReportName())))
						.append(": ")
						.append(report.getMessage()).toString(),
						emptySet);
			}
			return response;

		}
		catch( SQLException sqlEx )
		{
			belmebexLogger.warn( new StringBuilder( "TradeAnywhereExecution.getDetailObligationReport: Exception occurred " ).append( sqlEx.getLocalizedMessage()).toString(), sqlEx);
			// As in the dealer-wise report, the client code alone chooses the database to mark.
			if( checkSQLStatus( sqlEx, report.clientCode, report.clientCode ) )
				return new Response( DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError( report ) );
			else
			{
				response = new Response( -1, "TradeAnywhereExecution.getDetailObligationReport:  No Record Found...", null );
				return response;
			}
		}
		catch (Exception e)
		{
			belmebexLogger.warn( new StringBuilder( "TradeAnywhereExecution.getDetailObligationReport: Exception occurred " ).append( e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}
	/**
	 * This method handles requests for Margin Plus Re-Adjusment Details
	 */
	public Response getMarginPlusReAdjustmentReport(TradeAnywhereReport report, Connection conn,Object bI)
	{
		ResultSet rs=null;
		CallableStatement callStoredProc = null;
		// Returns margin-plus readjustment details for a client, exchange and category, answered
		// in the cached-report pattern.
		String sqlMPReadjustmentDetails = "{call OREGetMPReadjustmentDetails(?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try
		{
			belmebexLogger.debug(new StringBuilder( "getMarginPlusAdjustmentReport: User "  )
			.append(report.requestedBy).append(" requested for report.").toString());
			callStoredProc = conn.prepareCall(sqlMPReadjustmentDetails);

			callStoredProc.setString(1, report.clientCode);
			callStoredProc.setString(2, report.exchange);
			callStoredProc.setString(3, report.orderCategory);
			callStoredProc.setString(4, report.sessionNo);
			callStoredProc.setString(5, report.requestedBy);
			callStoredProc.setInt(6, report.source);
			callStoredProc.registerOutParameter(7, Types.INTEGER);
			callStoredProc.registerOutParameter(8,Types.VARCHAR);
			
			rs=callStoredProc.executeQuery();

			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
			if (rs != null)
			{
				if (reports.processResultSet(rs))
				{
					report.setErrorCode(callStoredProc.getInt(7));
					report.setMessage(callStoredProc.getString(8));
				}
			}

			//Close statement and other objects
			callStoredProc.close();
			callStoredProc=null;
			if (rs != null)
				rs = null;

			if (report.getErrorCode() != 0)
			{
				belmebexLogger
				.warn(new StringBuilder(
						"getMarginPlusAdjustmentReport: User ")
						.append(
								report.requestedBy).append(
								"'s request for report failed with message ").append(
										report.getMessage()).append(
												" in ").append(
														(System.currentTimeMillis() - tm) )
														.append( "ms.").toString());
			}
			else
				belmebexLogger
				.info( new StringBuilder("getMarginPlusAdjustmentReport: User ")
				.append(
						report.requestedBy).append(
				"'s request for report was successful in ").append(
						( System.currentTimeMillis()
								- tm) ).append(
										"ms.").toString());
			if (bI != null)
			{
			   ((BufferInterface)bI).clearBuffer();
			}
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			if (reports.getRowSet().size() > 0 && report.getErrorCode() == 0) 
				return getResponse(reports);
			else
			{
				Report[] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();

				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords( report.getTotalNoOfRecords());
				rpt.setLastRecord( report.getTotalNoOfRecords() / 1);
				rpt.setResultList(new ArrayList());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				emptySet[0] = rpt;
				emptySet[ emptySet.length - 1].setDownloadComplete();
				emptySet[ emptySet.length - 1].setLastRecord( emptySet[ emptySet.length - 1].getTotalNoOfRecords());

				emptySet[ emptySet.length - 1].setMessage((report.getMessage()));
				return new Response(report.getErrorCode(),
						new StringBuilder(
						String.valueOf(String.valueOf(report
						.getReportName())))
						.append(": ")
						.append(report.getMessage()).toString(),
						emptySet);
			}

		}
		catch( SQLException sqlEx )
		{
			belmebexLogger.warn( new StringBuilder(
			"TradeAnywhereExecution.getMarginPlusAdjustmentReport: Exception occurred " )
			.append( sqlEx.getLocalizedMessage()).toString(), sqlEx);
			// The failover key comes from the client code alone, because it fills both the client
			// and requester places.
			if( checkSQLStatus( sqlEx, report.clientCode, report.clientCode ) )
			return new Response( DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError( report ) );
			else
			return new Response( -1, new StringBuilder(
			"1020^-1^TradeAnywhereExecution.getMarginPlusAdjustmentReport:  No Record Found.." )
			.append( sqlEx.getLocalizedMessage()).toString(), null );
		}
		catch (Exception e)
		{
			belmebexLogger.warn( new StringBuilder(
			"TradeAnywhereExecution.getMarginPlusAdjustmentReport: Exception occurred " )
			.append( e.getLocalizedMessage()).toString());
			return new Response(-1,"1020^-1^TradeAnywhereExecution.getMarginPlusAdjustmentReport:  No Record Found...", null );
		}
	}

	/**
	 * Handles request on Margin Plus Re-Adjustment Order Request.
	 */
	public Response placeReAdjustmentOrder(TradeAnywhereOrder order, Connection conn)
	{
		String packetToQueue=null;
		String QueueNumber = "0";
		int queueCount = 0;
		String queueName = null;
		boolean status = false;
		Response response = null;
		CallableStatement callStoredProc = null;
		// Readjusts a margin-plus order. The procedure returns how many packets to send, plus
		// dollar-separated packets, queue numbers and tran ids in matching positions.
		String sqlReAdjustmentOrder = " {call OREUpdateMPReadjustmentDetails (?,?,?,?,?,?,?,?,?,?,?)}";
		String tranIDs=null;
		StringBuilder rejectedIds = new StringBuilder();
		long tm = System.currentTimeMillis();
		
		try
		{
			belmebexLogger.debug(new StringBuilder( "placeReAdjustmentOrder: Request received for user " )
			.append(order.getClientCode()).append(" for ").append( order.getExchange()).append(" for tran id = ").append(order.getTranID()).toString());

			callStoredProc = conn.prepareCall(sqlReAdjustmentOrder);
			
			// The parent tran id must parse as an integer. A failure ends in the last catch with a
			// 1010 error.
			callStoredProc.setInt(1, Integer.parseInt(order.getTranID()));
			callStoredProc.setString(2, order.getOrderPlacedBy());
			callStoredProc.setInt(3, order.getSource());
			callStoredProc.setString(4,order.getSessionNo());
			callStoredProc.registerOutParameter(5, Types.INTEGER);
			callStoredProc.registerOutParameter(6, Types.VARCHAR);
			callStoredProc.registerOutParameter(7, Types.INTEGER);
			callStoredProc.registerOutParameter(8, Types.INTEGER);
			callStoredProc.registerOutParameter(9, Types.VARCHAR);
			callStoredProc.registerOutParameter(10, Types.VARCHAR);
			callStoredProc.registerOutParameter(11,Types.VARCHAR);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(5));
			order.setMessage(callStoredProc.getString(6));
			int packetCount = callStoredProc.getInt(7);
			queueCount=callStoredProc.getInt(8);
			packetToQueue = callStoredProc.getString(9);
			QueueNumber = callStoredProc.getString(10);
			tranIDs = callStoredProc.getString(11);

			if (order.getErrorCode() != 0)
			{
				belmebexLogger
				.debug(new StringBuilder(
						"placeReAdjustmentOrder: User ")
						.append(order.getClientCode())
						.append("'s request for cance order failed with message ")
						.append(order.getMessage()).append( " in ").append((System.currentTimeMillis() - tm) )
						.append( "ms.").toString());

			}
			else
			{
				belmebexLogger
				.info( new StringBuilder("placeReAdjustmentOrder: User ")
				.append(order.getClientCode()).append(
				"'s request for cancel order was successful in ").append(
						( System.currentTimeMillis()
								- tm) ).append(
										"ms.").toString());
				
			    if ( packetCount > 0 && packetToQueue != null && packetToQueue != "" )
				{
			    	// split with limit 0 drops trailing empty pieces. For packets p1$p2, queues
			    	// 1$2, ids 501$502 and exchange ABC, p1 goes to abc1 and p2 to abc2, and if
			    	// the second send fails rejectedIds becomes 502$. A packetCount larger than
			    	// the arrays throws and ends in the general catch.
			    	String [] queuename = QueueNumber.split("\\$", 0);
			    	String [] packets = packetToQueue.split("\\$", 0);
		            String [] tranIds = tranIDs.split("\\$", 0);
			    	 for( int i = 0; i < packetCount; i++ )
		                {
			    		queueName = new StringBuilder(String.valueOf( order.getExchange().toLowerCase() ) ).append(queuename[i].trim()).toString();
			    		if(queueName  != null)
			    		{
			    			status = tradeSendToQueue.MQSend(packets[i], queueName );
			    		}
			    		
	   	                if( status )
	                        belmebexLogger.debug("Message sent to queue successfully");
	   	                else
	   	                {
	   	                rejectedIds.append(new StringBuilder(String.valueOf(tranIds[i])).append("$").toString());
	   	                }
	   	            }
			    	// If any leg failed, all failed legs are rejected in one call with the parent
			    	// tran id and the dollar-joined list, and the answer is -99800. The
			    	// procedure's code is kept on the order, with a fixed message.
			    	if( rejectedIds !=null  && rejectedIds.toString().trim().length() > 1)
	   	            {
				    		belmebexLogger.warn("Message Sending failed...");
				    		
				    	    try
				    	    {
				    	    	sqlReAdjustmentOrder = " {call OREMPOrderRequestReject (?,?,?,?)}";
				    	    	
								callStoredProc = conn.prepareCall(sqlReAdjustmentOrder);
								
								callStoredProc.setInt(1, Integer.parseInt(order.getTranID()));
								callStoredProc.setString(2, rejectedIds.toString());
								callStoredProc.registerOutParameter(3, Types.INTEGER);
								callStoredProc.registerOutParameter(4, Types.VARCHAR);
								callStoredProc.execute();

								order.setErrorCode(callStoredProc.getInt(3));
								order.setMessage("Operation failed due to system internal queue error, kindly try after some time.");

								//Close statement and other objects
								callStoredProc.close();
								callStoredProc=null;

								
								
								if( order.getErrorCode()==0)
				    		    {
				    		    belmebexLogger.debug(new StringBuilder("Error while placing Order in Queue :").append(queueName).toString());
					    		    
					    		}
								response = new Response(-99800, "Place Re-AdjustmentOrder rejected due to system error, kindly try after some time.", order);

						    	return response;
				    	    }
				    	    catch (Exception e)
				    	    {
				    	      belmebexLogger.warn( new StringBuilder( "TradeAnywhereExecution.placeReAdjustmentOrder: Exception occurred " ).append( e.getLocalizedMessage()).toString());
				    	      return new Response(-1, new StringBuilder( "1010^-1^TradeAnywhereExecution.placeReAdjustmentOrder: Exception occurred " ) .append( e.getLocalizedMessage()).toString(), null );
				    	    }
	   		    	     
	   		    	  
	   	            }
				}
			}
			// Reached when nothing failed or nothing was to be sent. The procedure's code and
			// message are returned on the order.
			callStoredProc.close();
			callStoredProc=null;

			response = new Response(order.getErrorCode(), order.getMessage(), order );
			return response;
		}
		catch( SQLException sqlEx )
		{
			belmebexLogger.warn( new StringBuilder( "TradeAnywhereExecution.placeReAdjustmentOrder: Exception occurred " ).append( sqlEx.getLocalizedMessage()).toString(), sqlEx);
			if( checkSQLStatus( sqlEx, order.getClientCode(), order.getOrderPlacedBy() ) )
			return new Response( DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError( order ) );
			else
			return new Response( -1, new StringBuilder( "1010^-1^TradeAnywhereExecution.placeReAdjustmentOrder: Exception occurred " ) .append( sqlEx.getLocalizedMessage()).toString(), null );
		}
		catch (Exception e)
		{
			belmebexLogger.warn( new StringBuilder( "TradeAnywhereExecution.cancelOrder: Exception occurred " ).append( e.getLocalizedMessage()).toString());
			return new Response(-1, new StringBuilder( "1010^-1^TradeAnywhereExecution.placeReAdjustmentOrder: Exception occurred " ).append( e.getLocalizedMessage()).toString(), null );
		}
	}
}
