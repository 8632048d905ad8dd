/*
 * Executes trading requests by calling stored procedures. executeOperations turns '^'-delimited
 * text into a login, order, spread order, report, trading message or service object, borrows a
 * pooled database connection, and passes the object to executeLogin, executeOrder, executeReport,
 * executeTradingMessage or executeMiscServices, each of which picks one stored-procedure method.
 * In shared mode the connection comes from the pool of the server mapped to the client code, found
 * through userServerMap or the GetServers procedure on the master database; in dedicated mode
 * every request uses the master pool. Order methods that get a non-empty packet back send it to an
 * exchange queue and record a rejection when the send fails. initialize must run before any
 * request, because it builds the pools and maps the other methods read.
 */
package com.belmebex.fadtrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereLogin;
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
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Types;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.tradingapi.Report;
import java.util.List;
import java.util.ArrayList;
import com.belmebex.tradeanywhere.statistics.Statistics;

/**
 * Extends FinalExecution. The class body uses members it does not declare itself: parameter
 * access, the error message setter, the master database id, the database detail map, the licensing
 * and server objects, loadConnectionPool, and the database-failure response code and message. All
 * of these are inherited.
 */
public class TradeAnywhereExecution extends FinalExecution
{	
	/**
	 * One logger shared by all instances. The static block further down assigns it again with the
	 * same factory call.
	 */
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

	/**
	 * Pool built from the mandatory TradingDB settings. getConnectionPool returns it for a blank
	 * key, captureStatistics passes it to Statistics, and cleanup closes it first. In dedicated
	 * mode initialize replaces it with a second pool built from the same settings, and that pool
	 * is also stored in connectionPoolManager under the master id.
	 */
	private  ConnectionPool DBConnections = null;
	
	/**
	 * Report-kind codes that doSaveReport compares with the message number of a save-report
	 * request. The match decides which of three stored-procedure slots receives the column list.
	 */
	public static final int TRADESREPORT = 1;
	public static final int PENDINGORDERSREPORT = 2;
	public static final int NETPOSITIONREPORT = 4;
	
	/**
	 * Shared formatter used only by getConsolidatedMargin, which limits it to two fraction digits.
	 * Grouping and decimal symbols follow the JVM's default locale, so the text sent to clients
	 * depends on that locale.
	 */
	private NumberFormat nFormat = NumberFormat.getNumberInstance();

	private int numberOfConnections = 2;
	private int increment = 2;
	
	/**
	 * Maps a server id to its pool. In shared mode loadConnectionPool fills it. In dedicated mode
	 * it holds one entry, the master id. Request routing, getConnectionPool, failover registration
	 * and cleanup all read it, so its keys must be the ids that GetServers returns as ServerID.
	 */
	private HashMap<Integer, ConnectionPool> connectionPoolManager;
	//stores userserver details 
	private HashMap userServerMap;
	/**
	 * Cache of a global dealer's active client per session. The key is a client code upper-cased
	 * and followed directly by the session number. It exists only in shared mode and is filled
	 * only by getActiveClientCode.
	 */
	private HashMap activeClientCodeMap;
	/**
	 * Upper-cased codes of users whose login returned client type A while in shared mode.
	 * executeOperations checks requestedBy against this map to decide whether an order or report
	 * is routed by the target client instead of the requester.
	 */
	private HashMap globalDealerMap;
	/**
	 * Stays true unless ISDEDICATEDDB is the text false. When true, every request runs on the
	 * master pool; when false, requests are routed to each client's own server.
	 */
	private boolean dedicated = true;
	/**
	 * Connection field that the exception handlers in executeOperations hand back to the master
	 * pool, or to DBConnections, when it is not null.
	 */
	Connection defaultConnection = null;
	
	/**
	 * JDBC driver setting kept from initialize and passed to every pool it builds.
	 */
	private String DBDriver;
	private Queue qSend = null;
	
	/**
	 * Queue sender copied from serverObj on the first executeOperations call. Every order method
	 * that queues a packet uses it, so those methods rely on executeOperations having run at least
	 * once before them.
	 */
	private TradeAnywhereOrderToQueue tradeSendToQueue;


	/*** MessageType ID's ***/
	private String ID_LOGIN = "1000";
	/**
	 * Message type ids matched, ignoring case, against the first '^' field by the parsers: 1000
	 * login, 1010 order, 1040 spread order, 1020 report, 1050 miscellaneous services. The 1010 and
	 * 1020 prefixes also appear at the start of the error messages that order and report methods
	 * return.
	 */
	private String ID_ORDER = "1010";
	private String ID_SpreadOrder = "1040";
	private String ID_REPORT = "1020";
	private String ID_TradeMSG = "1030";
	private String ID_MISCSERVICES = "1050";

	
	/**
	 * Failover singleton captured in initialize. It receives the status check interval, the
	 * database details and the pool map, and getDBFailOver later starts it for failed ids.
	 */
	DBFailoverHandler dbFailoverInstance = null;
	
	/**
	 * Reads database settings, opens the pools for the configured mode and registers them with the
	 * failover handler. Returns false and sets an error message when the parameters are null, a
	 * mandatory setting is missing or pool setup throws. Returns true only after globalDealerMap
	 * and the licensing object have also been created.
	 */
	@Override
	public boolean initialize(Hashtable parameters)
	{
		int numberOfConnections = 2;
		int increment = 2;
		belmebexLogger.debug("TradeAnywhereExecution: Initializing...");
		
		// A null table stops setup before anything is stored. No error message is set for this
		// case, only a warning is logged.
		if(parameters ==null)
		{
			belmebexLogger.warn("TradeAnywhereExecution: The parameters are null.");
			return false;
		}
		
		// Stores the table so getParameters can read each setting. This includes SERVERID, which
		// executeLogin sends as input 29 on every login.
		setParameters(parameters);
		
		String DBConnection, DBUser, DBPassword, tmp;
		
		
		// The four settings that follow are mandatory. The first one missing sets an error message
		// naming it and ends setup with false, before any pool is created.
		if((tmp=getParameters("TradingDBConnection")) != null)
		{
			DBConnection = tmp;
		}
		else
		{
			setErrorMsg("TradeAnywhereExecution: TradingDBConnection not provided");
			belmebexLogger.warn("TradeAnywhereExecution: TradingDBConnection not provided");
			return false;
		}
		
		// The driver name is kept in a field, unlike the other settings, so every pool built later
		// can use it.
		if((tmp=getParameters("DBDriver")) != null)
		{
			DBDriver = tmp;
		}
		else
		{
			setErrorMsg("TradeAnywhereExecution: TradingDBDriver not provided");
			belmebexLogger.warn("TradeAnywhereExecution: TradingDBDriver not provided");
			return false;
		}
		
		if((tmp=getParameters("TradingDBUser"))!= null)
		{
			DBUser = tmp;
		}
		else
		{
			setErrorMsg("TradeAnywhereExecution: TradingDBUser not provided");
			belmebexLogger.warn("TradeAnywhereExecution: TradingDBUser not provided");
			return false;
		}
		if((tmp=getParameters("TradingDBPassword")) != null)
		{
			DBPassword = tmp;
		}
		else
		{
			setErrorMsg("TradeAnywhereExecution: TradingDBPassword not provided");
			belmebexLogger.warn("TradeAnywhereExecution: TradingDBPassword not provided");
			return false;
		}
		
		
		// Optional pool sizing, each defaulting to 2. A value must be integer text after trimming.
		// These parses run before the try block, so bad text reaches the caller as
		// NumberFormatException instead of a false return.
		if((tmp=getParameters("TradingDBNumberOfConnections")) != null)
		{
			numberOfConnections = Integer.parseInt(tmp.trim());
		}
		
		if((tmp=getParameters("TradingDBIncrement")) != null)
		{
			increment = Integer.parseInt(tmp.trim());
		}
		
		Connection defaultConnection = null;
		try 
		{
			// Default interval passed to the failover handler when DBSTATUSCHECKTIME is not set.
			// It is parsed inside the try block, so bad text gives a false return.
			int dbStatusCheckTime = 10000;
			
			if((tmp=getParameters("DBSTATUSCHECKTIME")) != null)
			{
				dbStatusCheckTime = Integer.parseInt(tmp.trim());
			}
			
			
			// Builds the first pool from the mandatory settings and the sizing values. It is
			// opened before the mode is checked, so both modes start with this pool open.
			DBConnections  = new ConnectionPool(DBConnection,DBUser, DBPassword, DBDriver, numberOfConnections, increment);
			
			belmebexLogger.debug("Default Connection through User Connects: "+DBConnection);
		
			if(DBConnections== null)
			{
					setErrorMsg("TradeAnywhereExecution: Connection Pool failed to open");
					belmebexLogger.warn("TradeAnywhereExecution: Connection Pool failed to open");
					return false;
			}
			
			// Opens the initial connections. Any SQL or driver error here ends up in the catch
			// below and makes initialize return false.
			DBConnections.openConnections();
			
			
			// The handler is a process-wide singleton, so the interval set on it applies to every
			// user of the same handler.
			dbFailoverInstance = DBFailoverHandler.getInstance();
			
			dbFailoverInstance.setDbStatusCheckTime(dbStatusCheckTime);
			
			
			// Only the text false, ignoring case and surrounding spaces, selects shared mode. A
			// missing setting or any other text keeps dedicated mode, which is the field's
			// default.
			if(getParameters("ISDEDICATEDDB") != null && getParameters("ISDEDICATEDDB").trim().equalsIgnoreCase("false"))
			{
				// Shared mode creates the client-to-server and active-client caches and asks
				// loadConnectionPool for the map of server ids to pools. globalDealerMap is
				// created later, once setup succeeds.
				dedicated = false;
				userServerMap = new HashMap();
				activeClientCodeMap = new HashMap();
				connectionPoolManager = loadConnectionPool();
			}
			else
			{
				// In dedicated mode the master ids are taken from SPCLoader. The dedicated request
				// path later reads the pool back through SPCLoader.oreMasterDBId, so that id must
				// match the key used below.
				masterDBId = SPCLoader.oreMasterDBId;
				masterUnderDBId = SPCLoader.masterUnderDBId;
				
				// Builds the pool that dedicated requests will use. It is stored under the master
				// id together with a DBConnectionArguements entry that records the same connection
				// settings and sizing.
				DBConnections  = new ConnectionPool(DBConnection,DBUser, DBPassword, DBDriver, numberOfConnections, increment);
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
				
				belmebexLogger.debug("Default Connection through User Connects: "+DBConnection);
				
				if(DBConnections== null)
				{
						setErrorMsg("TradeAnywhereExecution: Connection Pool failed to open");
						belmebexLogger.warn("TradeAnywhereExecution: Connection Pool failed to open");
						return false;
				}
				
				// Opens the pool that now sits in connectionPoolManager under the master id.
				// Dedicated requests borrow every connection from it.
				DBConnections.openConnections();
			}
			
			// Both modes hand the failover handler the current database details and the pool map.
			// Failed server ids are later reported against this same map.
			dbFailoverInstance.setDBDetails(dbDetails);
			dbFailoverInstance.addConnectionMap(connectionPoolManager);
			
		} 
		catch(Exception e) 
		{	
			// Any failure during pool or handler setup is reported through the error message and a
			// warning, and makes initialize return false.
			setErrorMsg("Exception occured in Connection Pool: "+e.getLocalizedMessage());
			belmebexLogger.warn("TradeAnywhereExecution: Exception occured in Connection Pool: "+e.getLocalizedMessage());
 			 if(defaultConnection!=null)DBConnections.returnConnection(defaultConnection);
			return false;
		}
		// These two objects are created only after setup succeeds. executeOperations and
		// executeLogin read globalDealerMap, so they need a successful initialize first.
		globalDealerMap =  new HashMap();
		doLicensing = new DoLicensing();
 		return true;
 	}
	
	/**
	 * Finds the server for a login name or client code through GetServers on the given connection
	 * and returns its ServerID. Returns 0 when no row matches or a SQL error occurs. A non-zero id
	 * is cached in userServerMap under the returned ClientCode, trimmed and upper-cased, so later
	 * lookups by that code skip the database.
	 */
	private int getServerNameFromDB(int authenticationType,String authenticationKey, Connection defaultConnection)
	{
		String serverName=null;
		String clientCode = null;
		int oreServerID  = 0;
		ResultSet rs = null;
 		String sqlString = "{call GetServers(?,?,?)}";
		try 
		{
			CallableStatement callSP = defaultConnection.prepareCall(sqlString);
			// Type 1 sends LN and type 2 sends CC as the lookup kind. Any other type leaves the
			// first parameter unbound.
			if(authenticationType == 1)
			{
				callSP.setString(1,"LN");
			}
			else if(authenticationType == 2)
			{
				callSP.setString(1,"CC");
			}
			callSP.setString(2,authenticationKey);
			callSP.setBoolean(3, true);
			// execute returns true only when the first result is a result set. Only the first row
			// is read, so when several rows match, the first one wins.
			if(callSP.execute())
			{			
				rs=callSP.getResultSet();
				if(rs != null && rs.next())
				{	
					serverName = rs.getString("ServerName");
					clientCode = rs.getString("ClientCode");
					oreServerID = rs.getInt("ServerID");
				}
				else
				{
					belmebexLogger.error("No result found for the given ClientCode from " +
					 		"getServerNameFromDB :"+ authenticationKey);
				}
			}
			else
			{
				belmebexLogger.error("No Perfect match found for the given ClientCode from " +
				 		"getServerNameFromDB :"+ authenticationKey);
			}
			// Closing the statement also closes its current result set under JDBC, so the result
			// set reference is only cleared afterwards.
			if(callSP!=null)
			{	
				callSP.close();
				callSP=null;
			}
			
			if(rs!=null)
			{
				rs=null;
			}
		}
		catch (SQLException sqlEx)
		{	
			// A connection-type SQL state registers a failover for the client code's database.
			// clientCode is still null unless a row had already been read, so the lookup key in
			// that case is null.
			checkSQLStatus(sqlEx, clientCode, null);
			
			belmebexLogger.error(sqlEx.getLocalizedMessage(), sqlEx);
		}
		// The cache key is the ClientCode column, not the lookup key. A later lookup hits the
		// cache only when its key equals that code. Example: a lookup with kind LN and key user01
		// that returns client C1 on server 4 stores C1 -> 4, and a second lookup by user01 goes to
		// the database again.
		if(oreServerID != 0)
		{
			if(clientCode != null)
			{
				userServerMap.put(clientCode.trim().toUpperCase(), oreServerID);
			}
		}
		// Zero means unresolved. Callers then look up pool 0 and raise their not-configured
		// exception when no such pool exists.
		return oreServerID;
	}
	
	/**
	 * Returns a server for a dealer. When dealermaster marks the dealer global (isGlobal 1), it
	 * returns the first server whose database has a dealerclientmaster row for the dealer;
	 * otherwise it returns dealerServerName. Each scanned connection goes back to its pool before
	 * the next server is tried, and on any exception the current connection is returned before the
	 * exception is rethrown.
	 */
	private String getServerNameForGlobalDealer(Connection userConnection, String dealerCode, String dealerServerName) throws Exception
	{
		ConnectionPool currentPool = null;
		Connection currentConnection = null;
		PreparedStatement currentStatement = null;
		String checkGlobalQuery = "select isGlobal from dealermaster where clientcode = ?";
		String getActiveClient = "select clientcode from dealerclientmaster where dealercode = ?";
		ResultSet rs = null;
		// The check query runs on the caller's connection, which this method does not return to
		// any pool.
		PreparedStatement checkGlobalQueryStatement = userConnection.prepareStatement(checkGlobalQuery);
		int isGlobal = 0;
		String serverName;
		try
		{
		checkGlobalQueryStatement.setString(1, dealerCode);
		rs = checkGlobalQueryStatement.executeQuery();
		serverName = dealerServerName;
		// isGlobal stays 0 when the dealer has no dealermaster row, so an unknown dealer keeps the
		// server it was given.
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
			// Servers are scanned in HashMap key order, which is unspecified. When several servers
			// hold clients for the dealer, any one of them may be chosen.
			while(connectionPoolSetIterator.hasNext())
			{	
					serverName = (String)connectionPoolSetIterator.next();
					currentPool = connectionPoolManager.get(serverName);
					currentConnection =  currentPool.getConnection();
					currentStatement = currentConnection.prepareStatement(getActiveClient);
					currentStatement.setString(1, dealerCode);
					rs =currentStatement .executeQuery();
					//atleast one ActiveClient exists
					if(rs.next())
					{
						currentStatement.close();
						rs.close();
						currentPool.returnConnection(currentConnection);
						// The first server with at least one matching client row ends the scan,
						// after its statement, result set and connection have been released.
						return serverName;
					}
					else
					{
						currentStatement.close();
						rs.close();
						currentPool.returnConnection(currentConnection);
						serverName = dealerServerName;
					}
			}
			
			// No server held a client for the dealer. serverName was reset to dealerServerName
			// after each miss, so the dealer's own server is returned.
			return serverName;
		}
		else
		{
			return serverName;
		}
	}
	catch(Exception e)
	{
		belmebexLogger.info("Exception while getting the ServerName for the GlobalDealer is :"+e);
		if(currentPool != null)
		{
			currentPool.returnConnection(currentConnection);
		}
		throw e;
	}
	}
	
	/**
	 * Overrides the stream-based entry point. It does nothing and returns null.
	 */
	@Override
	public Response executeOperations(Object execObj, TradingInputStream oInput, TradingOutputStream oOutput)
	{
		return null;

	}
	
	/**
	 * Expects "id^errorCode^length^message" with at least two '$'-separated fields in the message.
	 * Returns null when the data has fewer than four '^' fields, when the message has at most one '$'
	 * field, or when the id matches none of the handled types. The id compare ignores case, and
	 * the error code and length are read but not checked.
	 */
	public Object parseAsciiStream1(String data)
	{
		Object obj = null;
		String messageId = "";
		String errorCode = "";
		String msgLen = "";
		String message = "";
		
		// Example: 1010^0^57^A$B$C gives id 1010, error 0, length 57 and message A$B$C, which goes
		// to TradeAnywhereOrder.makeObjectFromString. StringTokenizer skips empty fields, so in
		// 1010^^57^A$B every later field moves one place left.
		StringTokenizer token = new StringTokenizer(data, "^");
				
		if (token.countTokens() < 4)
			return null;
		
		messageId = token.nextToken();
		errorCode = token.nextToken();
		msgLen = token.nextToken();
		message = token.nextToken();
		
		StringTokenizer st = new StringTokenizer(message, "$");
		
		if (st.countTokens() <= 1)
			return null;
		
		// Only the five known ids build an object. Any other id, including the trading-message id,
		// leaves obj null.
		if (messageId.equalsIgnoreCase(ID_LOGIN))//for login
		{
			TradeAnywhereLogin login = new TradeAnywhereLogin();
			obj = login.makeObjectFromString(message);
		}
		else if (messageId.equalsIgnoreCase(ID_ORDER))//for order
		{	
			TradeAnywhereOrder order = new TradeAnywhereOrder();
			obj = order.makeObjectFromString(message);
		}
		else if(messageId.equalsIgnoreCase(ID_SpreadOrder)) //for spread trading order
		{	
			// executeOrder reaches placeSpreadOrder through its order branch when orderType is
			// SPREAD, 2L or 3L, and casts the object to this type there.
			TradeAnywhereSpreadOrder order = new TradeAnywhereSpreadOrder();
			obj = order.makeObjectFromString(message);
			
		}
		else if (messageId.equalsIgnoreCase(ID_REPORT))//for report
		{
			TradeAnywhereReport report = new TradeAnywhereReport();
			obj = report.makeObjectFromString(message);
		}
		else if(messageId.equalsIgnoreCase(ID_MISCSERVICES))//for MiscServices
		{
			TradeAnywhereMiscServices services = new TradeAnywhereMiscServices();
			obj = services.makeObjectFromString(message);
		}
		
		return obj;
	}


	/**
	 * Main entry point. A String request is parsed first. The resulting object is routed by type
	 * to the login, order, report, trading-message or service handler, using the client's own
	 * server in shared mode or the master pool in dedicated mode. Borrowed connections are
	 * returned on the normal path and in the generic exception handlers.
	 */
	@Override
	public Response executeOperations(Object execObj, ObjectInputStream oInput, ObjectOutputStream oOutput, Object bI)
	{
		// When parsing fails the object becomes null. Null matches no instanceof branch below, so
		// the reply is null.
		if (execObj instanceof String)
		{
			execObj = parseAsciiStream1((String) execObj);
		}

		// The queue sender is copied from the inherited server object only once. Order methods
		// depend on it being set before they queue packets.
		if (tradeSendToQueue == null)
			tradeSendToQueue = serverObj.tawOrderToQueue;

		// Shared mode: each request type is resolved to a server id and then to that server's pool
		// before a handler runs.
		if(!dedicated)
		{

		Response response = null;
		int oreServerID = 0;
		ConnectionPool userConnectionPool = null;
		Connection userConnection = null;
		String clientCode = null;
		String userId = null;
		String requestedBy = null;
		ResultSet rs = null;

		// based on each ClientCode, get the database server and port to
		// connect to.
		// Of necessity, this is a two fold process, we determine the server
		// name from
		// client code and get a connection from the connection pool and then
		// try to
		// get the detailed response from the server.
		System.currentTimeMillis();
		// Each branch resolves a server id, fetches that server's pool and borrows one connection
		// for the handler. A missing pool throws an exception, which the generic handler turns
		// into a -1 reply carrying the exception text.
		try
		{
	 		if(execObj instanceof TradeAnywhereLogin)
			{
				userId = ((TradeAnywhereLogin)execObj).getUserId();
				// Logins are resolved by user id with lookup kind LN. All other request types use
				// lookup kind CC.
				oreServerID = getServerNameForClientCode(1, userId);
				// The pool map is keyed by Integer, so the int id is autoboxed for the lookup. An
				// unresolved id of 0 finds a pool only if one is registered under 0.
				userConnectionPool = connectionPoolManager.get(oreServerID);

				if (userConnectionPool == null)
					throw new Exception("Server not configured properly. Could not find Database for " + userId);

				userConnection = userConnectionPool.getConnection();

				// Any action other than LOGIN, ignoring case, is treated as a logout. A null
				// action throws and reaches the generic handler.
				if (((TradeAnywhereLogin)execObj).getAction().equalsIgnoreCase("LOGIN"))
				{
					response =  executeLogin((TradeAnywhereLogin)execObj, userConnection);
				}
				else
				{
					response = executeLogOut((TradeAnywhereLogin)execObj, userConnection);
				}

				userConnectionPool.returnConnection(userConnection);
			}


			// if the requestor is a  "global dealer" requestedBy != clientcode
			if (execObj instanceof TradeAnywhereOrder)
			{
				// requestedBy is the code of whoever placed the order. Outside the global-dealer
				// case below, the server is chosen by this placer code, not by the order's client
				// code.
				clientCode = ((TradeAnywhereOrder) execObj).getClientCode();
				requestedBy = ((TradeAnywhereOrder) execObj).getOrderPlacedBy();

				// if (client is a global dealer)
				// get server name for dealer
				if (requestedBy != null && globalDealerMap.get(requestedBy.trim().toUpperCase()) != null)
				{
					// A global dealer ordering for itself is routed by its own code. A dealer
					// ordering for another client is routed by that client's code, so the order
					// runs on the client's server.
					if (requestedBy.equalsIgnoreCase(clientCode))
					{
						oreServerID = getServerNameForClientCode(2, requestedBy);
					}
					else
					{
						// send order for the requested clientCode.
						oreServerID = getServerNameForClientCode(2, clientCode);
					}
				}
				else
				{
					// client is not a globaldealer, for a regular client
					// requestedBy and client are the same.
					oreServerID = getServerNameForClientCode(2, requestedBy);
				}

				// The same borrow-call-return sequence follows for every branch. When the handler
				// returns normally, the connection goes back to the pool it came from.
				userConnectionPool = connectionPoolManager.get(oreServerID);

				if (userConnectionPool == null)
					throw new Exception("Server not configured properly. Could not find Database for " + clientCode);

				userConnection = userConnectionPool.getConnection();

				response = executeOrder((TradeAnywhereOrder) execObj, userConnection);

				userConnectionPool.returnConnection(userConnection);
			}

			// for a global dealer, the report runs against the server of the
			// active client.
			if (execObj instanceof TradeAnywhereReport)
			{

				// Reports carry sessionNo, requestedBy and clientCode as public fields. For a
				// global dealer, a specific client that is not blank, not ALL and not the dealer
				// itself decides the starting server; otherwise the dealer's own code does.
				String sessionNumber  = ((TradeAnywhereReport) execObj).sessionNo;
				requestedBy = ((TradeAnywhereReport) execObj).requestedBy;
				clientCode = ((TradeAnywhereReport) execObj).clientCode;
				if (requestedBy != null && globalDealerMap.get(requestedBy.trim().toUpperCase()) != null)
				{
					try
					{
						// The same three-way test on the client code appears in
						// getActiveClientCode and checkSQLStatus, so all three pick the same code
						// for a request.
						if (clientCode != null && clientCode.trim().length() > 0
								&& !clientCode.trim().equalsIgnoreCase("ALL")
								&& !clientCode.trim().equalsIgnoreCase(requestedBy))
						{
							oreServerID = getServerNameForClientCode(2, clientCode);
						}
						else
						{
							oreServerID = getServerNameForClientCode(2, requestedBy);
						}

						userConnectionPool = connectionPoolManager.get(oreServerID);

						if (userConnectionPool == null)
							throw new Exception("Server not configured properly. Could not find Database for "
									+ clientCode);

						userConnection = userConnectionPool.getConnection();

						// The dealer's active client for this session may be on a different
						// server. When it is, the first connection is returned and one is borrowed
						// from the active client's pool instead. Example: a dealer on server 2
						// whose active client is on server 5 runs the report on server 5.
						String activeClientCode = getActiveClientCode(userConnection, requestedBy, sessionNumber, clientCode);

						if (activeClientCode != null)
						{
							int activeClientServerCode = getServerNameForClientCode(2, activeClientCode);
							// The active client's id is not checked against the pool map here. If
							// no pool exists for it, the later getConnection throws and this try
							// block's handler answers.
							if (oreServerID != activeClientServerCode )
							{
								userConnectionPool.returnConnection(userConnection);
								userConnection = null;
								userConnectionPool = connectionPoolManager.get(activeClientServerCode);
								userConnection = userConnectionPool.getConnection();
							}
						}
						response = executeReport((TradeAnywhereReport) execObj, userConnection, bI);

						userConnectionPool.returnConnection(userConnection);
					}
					catch (Exception e)
					{
						// Errors in the global-dealer report path return any borrowed connection
						// and reply with a 1020 error naming the client code. One trailing % is
						// removed from the code, for example AB% becomes AB.
						belmebexLogger
								.warn("TradeAnywhereExecution.executeOperations: Exception Occurred "
										+ e.getLocalizedMessage());
						if (!dedicated)
						{
							if (defaultConnection != null)
							{
								ConnectionPool pool = connectionPoolManager.get(masterDBId);
								pool.returnConnection(defaultConnection);
							}
						}
						else
						{
							if (defaultConnection != null)
								DBConnections.returnConnection(defaultConnection);
						}

						// userConnectionPool is the pool in use at the moment of failure, which is
						// the active client's pool if the switch above already happened.
						if (userConnection != null)
						{
							userConnectionPool.returnConnection(userConnection);
							belmebexLogger
									.warn("TradeAnywhereExecution.executeOperations: Returned the user connection from exception handler...");
						}

						// The % check uses the untrimmed code but the cut uses the trimmed length.
						// For a code with no trailing spaces, both give the code minus its last
						// character.
						String clt = clientCode.endsWith("%")?clientCode.substring(0,clientCode.trim().length()-1):clientCode;
						return new Response(-1, "1020^-1^" + "Invalid client code or Could not find Database for "
									+ clt, null);
					}
				}
				else
				{
					// client is not a globaldealer, for a regular client
					// requestedBy and client are the same.
					oreServerID = getServerNameForClientCode(2, requestedBy);
					// Ordinary report users run on the server of the requester.
					userConnectionPool = connectionPoolManager.get(oreServerID);

					if (userConnectionPool == null)
						throw new Exception("Server not configured properly. Could not find Database for " + clientCode);

					userConnection = userConnectionPool.getConnection();
					response = executeReport((TradeAnywhereReport) execObj, userConnection, bI);
					userConnectionPool.returnConnection(userConnection);
				}
			}

			// Trading messages are routed by their user code with lookup kind CC. Service requests
			// below are routed the same way, by their client code.
			if (execObj instanceof TradeAnywhereTradingMessage)
			{

				clientCode = ((TradeAnywhereTradingMessage) execObj).getUser();

				oreServerID = getServerNameForClientCode(2, clientCode);
				userConnectionPool = connectionPoolManager.get(oreServerID);

				if (userConnectionPool == null)
					throw new Exception("Server not configured properly. Could not find Database for " + clientCode);

				userConnection = userConnectionPool.getConnection();
				response = executeTradingMessage((TradeAnywhereTradingMessage) execObj, userConnection);

				userConnectionPool.returnConnection(userConnection);
			}

			if (execObj instanceof TradeAnywhereMiscServices)
			{

				// Service requests are routed by the client code from the service object.
				// Report-style services receive the caller's buffer through executeMiscServices.
				clientCode = ((TradeAnywhereMiscServices) execObj).getClientCode();

				oreServerID = getServerNameForClientCode(2, clientCode);
				userConnectionPool = connectionPoolManager.get(oreServerID);

				if (userConnectionPool == null)
					throw new Exception("Server not configured properly. Could not find Database for " + clientCode);

				userConnection = userConnectionPool.getConnection();
				response = executeMiscServices((TradeAnywhereMiscServices) execObj, userConnection, bI);

				userConnectionPool.returnConnection(userConnection);
			}

		}
		catch (SQLException sqlEx)
		{
			// A SQL error reaching this point has escaped a routing step, since handlers catch
			// their own SQL errors. If its state marks a lost connection, the resolved server is
			// registered again through getDBFailOver and the reply carries the database-failure
			// code with the request stamped by getResponseForDBError.
			belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception occurred "
					+ sqlEx.getLocalizedMessage());

			// checkSQLStatus has already registered the failover by the time it returns true. The
			// getDBFailOver call that follows adds the resolved server id as well.
			if (checkSQLStatus(sqlEx, clientCode, null))
			{
				getDBFailOver(oreServerID);

				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(execObj));
			}
			else
			{
				return new Response(-1,
						"TradeAnywhereExecution.executeOperations: Exception occurred " + sqlEx.getLocalizedMessage(),
						null);
			}
		}
		catch (Exception e)
		{
			// Generic failure path. It returns any borrowed user connection to its pool and
			// replies -1 with the exception's localized text.
			belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception Occurred " + e.getLocalizedMessage());

			if (!dedicated)
			{
				if (defaultConnection != null)
				{
					ConnectionPool pool = connectionPoolManager.get(masterDBId);
					pool.returnConnection(defaultConnection);
				}
			}
			else
			{
				if (defaultConnection != null)
					DBConnections.returnConnection(defaultConnection);
			}

			// The connection is returned only when it is not null, so a failure before borrowing
			// leaves no pool touched.
			if (userConnection != null)
			{
				userConnectionPool.returnConnection(userConnection);
				belmebexLogger
						.warn("TradeAnywhereExecution.executeOperations: Returned the user connection from exception handler...");
			}

			return new Response(-1, e.getLocalizedMessage(), null);
		}
		belmebexLogger.debug("TradeAnywhereExecution.executeOperations: Completed method, returning response.");
		return response;
	}
		// Dedicated mode: every request borrows from the master pool registered under
		// SPCLoader.oreMasterDBId, the same id initialize stored.
		if(dedicated)
		{
			Response response = null;
			Connection con = null;
			ConnectionPool dbConnPool = null;
			try
			{
				System.currentTimeMillis();
				try
				{
					// Only the borrowing step has its own SQL handler. The handlers called below
					// catch their own errors, so the outer catch mostly sees runtime failures.
					dbConnPool = connectionPoolManager.get(SPCLoader.oreMasterDBId);
					con = dbConnPool.getConnection();

				}
				catch(SQLException sqlEx)
				{
					belmebexLogger.warn("TradeAnywhereExecution.executeOperation: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);

					// Placeholder codes are passed because no request has been resolved yet. In
					// dedicated mode checkSQLStatus reports the master database whatever the key.
					if (checkSQLStatus(sqlEx, "ALL", ""))
					{
						return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(execObj));
					}
					else
					{
						return new Response(-1,
								"TradeAnywhereExecution.executeOperation: Exception occurred " + sqlEx.getLocalizedMessage(),
								null);
					}
				}

				// Same dispatch as the shared path, but every handler works on the single master
				// connection.
				if (execObj instanceof TradeAnywhereLogin)
				{
					if (((TradeAnywhereLogin)execObj).getAction().equalsIgnoreCase("LOGIN"))
					{
						response =  executeLogin((TradeAnywhereLogin)execObj, con);
					}
					else
					{
						response = executeLogOut((TradeAnywhereLogin)execObj, con);
					}
				}

				if (execObj instanceof TradeAnywhereOrder)
				{
					response = executeOrder((TradeAnywhereOrder) execObj, con);
				}

				if (execObj instanceof TradeAnywhereReport)
				{
					response = executeReport((TradeAnywhereReport) execObj, con, bI);
				}

				if (execObj instanceof TradeAnywhereTradingMessage)
				{
					response = executeTradingMessage((TradeAnywhereTradingMessage) execObj, con);
				}

				if (execObj instanceof TradeAnywhereMiscServices)
				{
					response = executeMiscServices((TradeAnywhereMiscServices) execObj, con, bI);
				}
				// The connection goes back to the master pool once, after whichever handler ran.
				// Requests of an unknown type still return it, along with a null response.
				dbConnPool.returnConnection(con);
				return response;
			}
			catch(Exception e)
			{
				belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception Occurred "
						+ e.getLocalizedMessage());

				// The null check skips the return when the failure happened before a connection
				// was borrowed.
				if (con != null)
					dbConnPool.returnConnection(con);

				// errorResponse replies with code Integer.MAX_VALUE and the exception text.
				return errorResponse(e);
			}
		}
		else
		{
			return errorResponse(new Exception("Enter the IsDedicated DB Property Properly"));
		}

	}

	// Returns the client a global dealer is currently acting for in the given
	// session, cached per client code and session number.
	private String getActiveClientCode(Connection userConnection, String dealerCode, String sessionNumber, String clientCode) throws Exception
	{
		// tmpCode is the code used only when reporting a failover. It is the named client when one
		// is given and differs from the dealer; otherwise it is the dealer. When there is no
		// dealer it is the client code.
		String tmpCode = null;
		String activeClientCode = null;
		// The dealer check compares string references with !=, so only the same empty-string
		// instance counts as blank here.
		if (dealerCode != null && dealerCode != "")
		{
			if (clientCode != null && clientCode.trim().length() > 0 && !clientCode.trim().equalsIgnoreCase("ALL")
					&& !clientCode.trim().equalsIgnoreCase(dealerCode))
				tmpCode = clientCode;
			else
				tmpCode = dealerCode;
		}
		else
		{
			tmpCode = clientCode;
		}
		// The cache is consulted only when a client other than ALL is named. Otherwise the
		// dealer's active client for the session is read from GlobalDealerActiveClientMap.
		if (clientCode != null && !clientCode.trim().equalsIgnoreCase("ALL")
				&& activeClientCodeMap.get(clientCode + sessionNumber) != null)
		{
			activeClientCode = (String) activeClientCodeMap.get(clientCode.trim().toUpperCase() + sessionNumber);
		}
		else
		{
			// The query uses the SQL Server NOLOCK table hint, so it reads without waiting on row
			// locks and may see uncommitted rows.
			String activeClientQuery = "select clientcode from GlobalDealerActiveClientMap With(NOLOCK) where globaldealercode = ?"
					+ " and sessionnumber = ?";

			ResultSet rs = null;
			PreparedStatement activeClientStatement = userConnection.prepareStatement(activeClientQuery);

			try
			{
				activeClientStatement.setString(1, dealerCode);
				activeClientStatement.setString(2, sessionNumber);

				rs = activeClientStatement.executeQuery();

				// Only the first row is used. No row leaves activeClientCode null.
				if (rs != null && rs.next())
				{
					activeClientCode = rs.getString(1);
				}

				// Only a non-blank result is cached, under the active client's upper-cased code
				// followed by the session number. Example: client C1 in session 77 gives the key
				// C177.
				if (activeClientCode != null && activeClientCode.trim().length() > 0)
				{
					activeClientCodeMap.put(activeClientCode.trim().toUpperCase() + sessionNumber, activeClientCode);
				}

				activeClientStatement.close();
				if (rs != null)
					rs.close();
				rs = null;
			}
			catch (SQLException sqlEx)
			{
				// SQL errors report a failover when the state marks a lost connection, then
				// propagate so that the caller's handler can return the connection.
				belmebexLogger.error("Exception while getting the active client the GlobalDealer is :" + sqlEx);

				if (checkSQLStatus(sqlEx, tmpCode, null))
				{
					belmebexLogger.error("Database server not reachable, Try after some time" + sqlEx);
				}
				throw sqlEx;
			}
			catch (Exception e)
			{
				belmebexLogger.warn("Exception while getting the active client the GlobalDealer is :" + e);
				throw e;
			}
		}
		// Returns null when nothing is cached or found. The caller then keeps the report on the
		// server it chose first.
		return activeClientCode;
	}

	/**
	 * Returns the server id for a code. It tries userServerMap with the upper-cased code first and
	 * falls back to GetServers on a connection borrowed from the master pool. Returns 0 when
	 * neither source resolves the code or the borrow fails.
	 */
	private int getServerNameForClientCode(int authenticationType, String authenticationCode)
	{
		int oreServerID = 0;

		String serverID = null;
		if (authenticationCode != null)
		{
			// The map stores Integer values. String.valueOf and parseInt turn them back into an
			// int.
			Object temp = userServerMap.get(authenticationCode.toUpperCase());
			if (temp != null)
				serverID = String.valueOf(temp);
		}

		if (serverID != null)
			oreServerID = Integer.parseInt(serverID.trim());

		// A cache miss, or a cached 0, goes to the database. A SQLException while borrowing or
		// returning the master connection is swallowed and leaves the id at 0.
		if (oreServerID == 0)
		{
			try
			{
				ConnectionPool pool = connectionPoolManager.get(masterDBId);

				Connection defaultConnection = pool.getConnection();

				// getServerNameFromDB fills userServerMap on success, so the next request for the
				// same client code skips this database call.
				oreServerID = getServerNameFromDB(authenticationType, authenticationCode, defaultConnection);

				pool.returnConnection(defaultConnection);
			}
			catch (SQLException e)
			{}
		}
		return oreServerID;
	}



	/**
	 * Closes all connections of DBConnections and of every pool registered in
	 * connectionPoolManager. It needs initialize to have created the pool map.
	 */
	@Override
	public void cleanup()
	{
		if (DBConnections != null)
			DBConnections.closeAll();

		Integer key = null;
		ConnectionPool dbServer = null;
		// Keys are cast to Integer, which matches the map's declared key type.
		Set keys = connectionPoolManager.keySet();
		Iterator keyIterator = keys.iterator();

		while (keyIterator.hasNext())
		{
			key = (Integer) keyIterator.next();
			dbServer = connectionPoolManager.get(key);
			dbServer.closeAll();
		}
	}

	// depending on the type of order, send to the right method for "final"
	// processing.
	private Response executeOrder(TradeAnywhereOrder order, Connection conn)
	{
		try
		{

			// NORMAL orders dispatch on the action, compared ignoring case. An unrecognised action
			// returns null, and executeOperations passes that null back as the response.
			if (order.orderType.equalsIgnoreCase("NORMAL"))
			{

				// BULKORDER is acknowledged by placeBulkOrder without any database call.
				if (order.getAction().equalsIgnoreCase("BULKORDER"))
				{
					return placeBulkOrder(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("ADDORDER"))
				{

					return placeOrder(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("ADDORDERINSTRUCTION"))
				{
					return placeOrderInstruction(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("DELETE"))
				{
					return cancelOrder(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("DELETEINSTRUCTION"))
				{
					return cancelOrderInstruction(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("CONFIRM"))
				{
					// CONFIRM modifies an existing order by tran id, and CONFIRMINSTRUCTION
					// modifies an instruction by FA order id.
					return modifyOrder(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("CONFIRMINSTRUCTION"))
				{
					return modifyOrderInstruction(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("MODIFYTRADE"))
				{
					return modifyTrade(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("PICK"))
				{
					// PICK and UNPICK reply from the order object even when their procedure call
					// fails.
					return pickOrderInstruction(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("UNPICK"))
				{
					return unPickOrderInstruction(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("REJECTINSTRUCTION"))
				{
					return rejectOrderInstruction(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("MODIFYSTATUS"))
				{
					// MODIFYSTATUS updates an instruction's status by FA order id through
					// updateOIStatusforModifyOrder.
					return updateOIStatusforModifyOrder(order, conn);
				}
				else return null;

			}
			else if (order.orderType.equalsIgnoreCase("EXERCISE"))
			{
				// EXERCISE orders support only add, cancel and modify. Each of these looks up the
				// order by an integer tran id, except add, which creates it.
				if (order.getAction().equalsIgnoreCase("ADDORDER"))
				{
					return placeExerciseOrder(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("DELETE"))
				{
					return cancelExerciseOrder(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("CONFIRM"))
				{
					return modifyExerciseOrder(order, conn);
				}
				else return null;
			}
			else if (order.orderType.equalsIgnoreCase("SPREAD") || order.orderType.equalsIgnoreCase("2L") || order.orderType.equalsIgnoreCase("3L"))
			{
				// SPREAD, 2L and 3L orders are added through placeSpreadOrder. The object must be
				// a TradeAnywhereSpreadOrder, otherwise the cast throws and errorResponse is
				// returned. Cancel and modify reuse the normal-order methods.
				if (order.getAction().equalsIgnoreCase("ADDORDER"))
				{
					return placeSpreadOrder((TradeAnywhereSpreadOrder)order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("DELETE"))
				{
					return cancelOrder(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("CONFIRM"))
				{
					return modifyOrder(order, conn);
				}
				else return null;
			}
			else if (order.orderType.equalsIgnoreCase("ACTIONALL"))
			{
				// ACTIONALL releases held bulk orders on ADDORDER, or cancels a caret-separated
				// list of tran ids on DELETE.
				if (order.getAction().equalsIgnoreCase("ADDORDER"))
				{
					return submitAllBulkOrders(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("DELETE"))
				{
					return cancelAllOrders(order, conn);
				}
				else return null;
			}
			else if (order.orderType.equalsIgnoreCase("DELIVERY"))
			{
				// DELIVERY ignores the action. A non-margin request flagged DEL, BEN, DPH or DPF
				// converts to delivery; every other combination, including a margin request,
				// converts to margin.
				if (!order.isMargin && (order.deliveryFlag.equalsIgnoreCase("DEL") || order.deliveryFlag.equalsIgnoreCase("BEN") || order.deliveryFlag.equalsIgnoreCase("DPH") || order.deliveryFlag.equalsIgnoreCase("DPF")))
				{
					return getConvertToDelivery(order, conn);
				}
				else
				{
					return getConvertToMargin(order, conn);
				}
			}
			else if (order.orderType.equalsIgnoreCase("MARGINPLUS"))
			{
				// MARGINPLUS supports only ADDORDER. Every other action gives a null response.
				if (order.getAction().equalsIgnoreCase("ADDORDER"))
				{
					return placeMarginPlusOrder(order, conn);
                }
                else return null;
			}
			else
			{
				// An unknown order type gives a null response.
				return null;
			}
		}
		catch (Exception e)
		{
			// Any exception, including one from a null order type, action or delivery flag,
			// becomes errorResponse.
			belmebexLogger.warn("TradeAnywhereExecution.executeOrder: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}

	}

/**
 * Routes a service request to its stored-procedure method by service name, ignoring case. Unknown
 * names return null and exceptions become errorResponse. Only the two report-style services
 * receive the output buffer.
 */
private Response executeMiscServices(TradeAnywhereMiscServices service, Connection conn, Object bI) {

		try {
			// A null service name throws here and reaches the catch, so the reply is
			// errorResponse.
			if (service.getServiceName().equalsIgnoreCase("ADHOCCASHREQUEST")) {
				return AdhocCashRequest(service, conn);
			} else if (service.getServiceName().equalsIgnoreCase("ADHOCCASHREQUESTREPORT")) {
				// The report-style services, ad hoc cash report and buying power, return page
				// arrays. All other services return the service object.
				return AdhocCashRequestReport(service, conn, bI);
			} else if (service.getServiceName().equalsIgnoreCase("CORPUSWITHDRAWALFUND")) {
				return corpusWithdrawalFunds(service, conn);
			} else if (service.getServiceName().equalsIgnoreCase("CORPUSWITHDRAWALSTOCK")) {
				return corpusWithdrawalStocks(service, conn);
			} else if (service.getServiceName().equalsIgnoreCase("INTERSEGMENTFUNDTRANSFER")) {
				return interSegmentFundTransfer(service, conn);
			} else if (service.getServiceName().equalsIgnoreCase("PLEDGEREQUESTFOI")) {
				return pledgeRequestForFOI(service, conn);
			} else if (service.getServiceName().equalsIgnoreCase("BUYINGPOWERREPORT")) {
				return buyingPowerReport(service, conn, bI);
			} else if (service.getServiceName().equalsIgnoreCase("MARKING")) {
				return markUnmarkStock(service, conn);
			} else {
				return null;
			}

		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeOrder: Exception occurred " + e.getLocalizedMessage());
			// The warning names executeOrder, although this is the service dispatcher.
			return errorResponse(e);
		}

	}

	/**
	 * Acknowledges a bulk order without storing or queuing anything. The connection is not used.
	 */
	private Response placeBulkOrder(TradeAnywhereOrder order, Connection conn)
	{
				// Reply code 0 with a one-element Integer array whose element is null.
				Response response = new Response(0, "Bulk Order is being processed", new Integer[1]);
		return response;
	}

	/**
	 * Picks the report method by report name, ignoring case. An unmatched name leaves the response
	 * null. Several names share a method: NetPosition and M2MBPL, the five AMS names, ClientMargin
	 * and ClientMarginDetails, and ExerciseReport and DeliveryReport.
	 */
	private Response executeReport(TradeAnywhereReport report, Connection conn,
			Object input) {

		Response response = null;
		
		try {
			// A null report name throws on the first comparison, and the catch turns it into
			// errorResponse.
			if(report.getReportName().equalsIgnoreCase("PendingOrder"))
			{
				response=getPendingOrderReport(report, conn,input);
			}
			else if (report.getReportName().equalsIgnoreCase("ORDERDETAILS"))
			{
				response=getOrderDetailsReport(report, conn,input);
			}			
			else if(report.getReportName().equalsIgnoreCase("NetPosition") || report.getReportName().equalsIgnoreCase("M2MBPL"))  
			{
				// NetPosition is served by the M2MBPL procedure. The M2MBPLFor field of the
				// request selects what that procedure returns.
				response=getM2MBPLReport(report, conn,input);
			}
			else if(report.getReportName().equalsIgnoreCase("ClientActivity")) 
			{
				response=getClientActivityReport(report, conn,input);
			}
			else if(report.getReportName().equalsIgnoreCase("Beneficiary") || report.getReportName().equalsIgnoreCase("Obligation") || 
					report.getReportName().equalsIgnoreCase("DPMargin") || report.getReportName().equalsIgnoreCase("DPFreeStock") ||
					report.getReportName().equalsIgnoreCase("Assets"))
			{
				// These five names all run the DP position procedure. getAMSReport turns the name
				// into the procedure's type code.
				response=getAMSReport(report,conn,input);
			}
			else if(report.getReportName().equalsIgnoreCase("PastNetPosition")) 
			{
				response=getM2MBPLYesterdayReport(report, conn,input);
			}			
			else if(report.getReportName().equalsIgnoreCase("NetPositionToday")) 
			{
				response=getM2MBPLTodayReport(report, conn,input);
			}
			else if(report.getReportName().equalsIgnoreCase("ClientActivityDate")) 
			{
				response=getClientActivityDate(report, conn,input);
			}
			else if(report.getReportName().equalsIgnoreCase("TradeLog")) 
			{
				response=getTradeLogReport(report, conn,input);
			}
			else if(report.getReportName().equalsIgnoreCase("TradeModifyLog")) 
			{
				response=getTradeModifyLogReport(report, conn,input);
			}
			else if(report.getReportName().equalsIgnoreCase("ClientMargin")) 
			{
				response=getClientMarginReport(report, conn,input);
			}
			//Consolidated Client Margin
			else if(report.getReportName().equalsIgnoreCase("ConsolidatedClientMargin")) 
			{
				response=getConsolidatedMargin(report, conn,input);
			}
			else if(report.getReportName().equalsIgnoreCase("ClientMarginDetails")) 
			{
				// ClientMarginDetails runs exactly the same procedure and output format as
				// ClientMargin.
				response=getClientMarginReport(report, conn,input);
			}
			else if(report.getReportName().equalsIgnoreCase("ExerciseReport") || 
					report.getReportName().equalsIgnoreCase("DeliveryReport"))
			{
				response=getExerciseReport(report, conn,input);
			}
			else if(report.getReportName().equalsIgnoreCase("ActivityLog2L3L")) 
			{
				response=get2L3LActivityLog(report, conn,input);
			}
			else if(report.getReportName().equalsIgnoreCase("ClientInformation")) 
			{
				response=getClientInformation(report, conn,input);
			}
			else if(report.getReportName().equalsIgnoreCase("Span Details")) 
			{
				response=getSpanDetails(report, conn,input);
			}
			else if(report.getReportName().equalsIgnoreCase("COLLATERALDETAILS")) 
			{
				response=getCollateralReport(report, conn,input);
			}
			else if(report.getReportName().equalsIgnoreCase("BhavCopyReport")) 
			{
				response=getBhavCopyReport(report, conn,input);
			}
			else if(report.getReportName().equalsIgnoreCase("FADEALERPOOLAREA")) 
			{
				response=getDealerPoolReport(report, conn,input);
			}
			else if(report.getReportName().equalsIgnoreCase("FADEALEROIBOOK")) 
			{
				response=getFADealerOIBook(report, conn,input);
			}
			else if(report.getReportName().equalsIgnoreCase("FATERMINALOIBOOK")) 
			{
				response=getFATerminalOIBook(report, conn,input);
			}
			else if(report.getReportName().equalsIgnoreCase("BROKERAGEVIEWREPORT")) 
			{
				response=getBrokeragaeReport(report, conn,input);
			}
			else if(report.getReportName().equalsIgnoreCase("OIHISTORY")) 
			{
				response=getOIHistory(report, conn,input);
			}
			else if(report.getReportName().equalsIgnoreCase("APPROVEDSECURITYLIST")) 
			{
				response=getFNOApprovedHairCutReport(report, conn,input);
			}
			
		}
		catch (Exception e) {
			// Report methods catch their own errors, so this handler mostly sees failures from the
			// name checks themselves.
			belmebexLogger.warn("TradeAnywhereExecution.executeReport: Exception occurred "+e.getLocalizedMessage());
			response= errorResponse(e);
		}

		// Null when no name matched. Otherwise the report method's response, which is usually an
		// array of pages as payload.
		return response;
	}

	/**
	 * Builds the generic failure reply with code Integer.MAX_VALUE, the text Server Error :
	 * followed by the exception message, and no payload. getAMSReport maps the same
	 * Integer.MAX_VALUE code to 1000 on its reports.
	 */
	private Response errorResponse(Exception e) {
		Response r = new Response(Integer.MAX_VALUE, "Server Error : "+ e.getLocalizedMessage(), null);
		return r;
	}

	/**
	 * Validates a login through OREValidateLoginWithClientIP and copies the returned profile into
	 * the login object. On success it also fetches the broker transaction id and branch code. The
	 * reply uses the procedure's error code and message with the login object as payload; any
	 * exception becomes errorResponse.
	 */
	public Response executeLogin(TradeAnywhereLogin login, Connection conn) {
		CallableStatement callStoredProc = null;
		Response response;
		String sqlLogin = null;

		//client IP address
		sqlLogin = new String(" {call OREValidateLoginWithClientIP (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
		try {
			// Start time used only for the elapsed-milliseconds figure in the log lines.
			long tm = System.currentTimeMillis();
			belmebexLogger.debug(
					"TradeAnywhereExecution.executeLogin: Received request for login from User : " + login.getUserId());
			// Parameters 1-5 are inputs, 6-26 are outputs, and 27-29 are inputs again: trade
			// password, client version and the SERVERID setting from initialize.
			callStoredProc = conn.prepareCall(sqlLogin);
			callStoredProc.setString(1, login.getUserId());
			callStoredProc.setString(2, login.getPassword());
			callStoredProc.setString(3, login.getNewPassword());
			callStoredProc.setInt(4, login.getSource());
			//client IP address
			callStoredProc.setString(5,login.getClientIPAddress());

			// Output types must match the procedure's declarations: 10 and 17 are
			// single-character, 23, 24 and 26 are integers, and the rest are text.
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
			// Inputs after the outputs are bound by position like the others, so their order among
			// the outputs does not matter to JDBC.
			callStoredProc.setString(27, login.getTradePassword());

			//Version number
			callStoredProc.setString(28, login.getVersionNo());

			//Server id
			callStoredProc.setString(29, getParameters("SERVERID"));
			
			// After execute, outputs are copied in order. Output 6 is the client code used for
			// logging and for dealer registration below.
			callStoredProc.execute();
			// For a failed login these outputs may be empty. The same setters still run before the
			// error code is checked.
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

			//Market_Maker flag
			String tmp = callStoredProc.getString(17);
			// Market maker is true only for Y, ignoring case. Null or any other text is false.
			if (tmp != null) {
				login.setItMarketMaker(tmp.equalsIgnoreCase("Y") ? true : false);
			} else {
				login.setItMarketMaker(false);
			}

			//Product List
			login.setExchangeProductTypesList(callStoredProc.getString(18));

			//Order List
			login.setExchangeOrderTypesList(callStoredProc.getString(19));

			//Instruments List
			login.setExchangeInstrumentsList(callStoredProc.getString(20));

			//OptionTypes List
			login.setExchangeOptionTypesList(callStoredProc.getString(21));

			//Expiry Dates List
			login.setExpiryDates(callStoredProc.getString(22));

			//AMO Bulk Indicator
			login.setAMOBulkAllowed(callStoredProc.getInt(23));

			//Delivery Allowed Flag
			login.setDeliveryAllowed(callStoredProc.getInt(24));

			// Message and error code come last. The success check below and the reply both use
			// them.
			login.setMessage(callStoredProc.getString(25));
			login.setErrorCode(callStoredProc.getInt(26));

			// The first statement is closed before the optional second call prepares a new one on
			// the same connection.
			callStoredProc.close();
			callStoredProc = null;
			// A non-zero error code means the procedure rejected the login. Only successful logins
			// reach the dealer registration and broker steps.
			if (login.getErrorCode() != 0) {
				belmebexLogger.info("TradeAnywhereExecution.executeLogin: Login Error (" + login.getMessage() + ") for "
						+ login.getClientCode() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("TradeAnywhereExecution.executeLogin: User " + login.getClientCode()
						+ " logged in successfully in " + (System.currentTimeMillis() - tm) + "ms.");
				//Dedicated Product or Retailer Product
				if (!dedicated && login.getClientCode() != null && login.getClientType() != null && login.getClientType().trim().equalsIgnoreCase("A")) {
					// In shared mode a client type of A marks the user as a global dealer. Storing
					// the upper-cased code makes later orders and reports from this user route by
					// the target client's server.
					globalDealerMap.put(login.getClientCode().trim().toUpperCase(), login.getClientCode().trim().toUpperCase());
				}

			}
			// BrokerTranID
			if (login.getErrorCode() == 0) {
				// Broker lookup failures are only logged, so the login still succeeds, just
				// without a broker id.
				try {
					// OREGetBrokerClientID takes the user id and returns broker id, an unnamed
					// text, status, message and branch code in 2-6.
					sqlLogin = " {call OREGetBrokerClientID (?,?,?,?,?,?)}";
					callStoredProc = conn.prepareCall(sqlLogin);
					callStoredProc.setString(1, login.getUserId());

					callStoredProc.registerOutParameter(2, Types.VARCHAR);
					callStoredProc.registerOutParameter(3, Types.VARCHAR);
					callStoredProc.registerOutParameter(4, Types.INTEGER);
					callStoredProc.registerOutParameter(5, Types.VARCHAR);
					callStoredProc.registerOutParameter(6, Types.VARCHAR);
					callStoredProc.execute();
					// Output 4 is the status. The broker id in output 2 is copied only when the
					// status is 0; the branch code in output 6 is copied either way.
					if (callStoredProc.getInt(4) == 0) {
						belmebexLogger.debug("BrokerId for the dealer is : " + callStoredProc.getString(2));
						login.setBrokerTranId(callStoredProc.getString(2));

					} else {
						belmebexLogger.debug("Error while getting the BrokerId : " + callStoredProc.getString(5));
					}
					// branchCode is a public field, set directly rather than through a setter.
					login.branchCode = callStoredProc.getString(6);
					callStoredProc.close();
					callStoredProc = null;
				} catch (Exception e) {
					belmebexLogger.warn("Error while getting the BrokerId : " + e);
				}

			} else {
				// A failed login carries an empty branch code instead of null.
				login.branchCode = "";
			}
			// A successful login replies with code 0 even when the broker lookup failed.
			response = new Response(login.getErrorCode(), login.getMessage(), login);

		} catch (Exception e) {
			// Failures before the reply is built, including from preparing the call, give
			// errorResponse. The login object is not returned then.
			belmebexLogger.warn("TradeAnywhereExecution.executeLogin: Exception occurred " + e.getLocalizedMessage());
			response = errorResponse(e);
		}
		return response;
	}

	/**
	 * Ends the session through ORELogOff. It clears the session number and user id on the login
	 * object before building the reply, so the returned object no longer carries them.
	 */
	public Response executeLogOut(TradeAnywhereLogin login, Connection conn) {
		CallableStatement callStoredProc = null;
		Response response;

		String sqlLogout = " {call ORELogOff (?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {

			belmebexLogger.debug(
					"TradeAnywhereExecution.executeLogout: Received request for logout from User : " + login.getUserId());
			callStoredProc = conn.prepareCall(sqlLogout);
			// The logout is identified by session number, user id and source.
			callStoredProc.setString(1, login.getSessionNo());
			callStoredProc.setString(2, login.getUserId());
			callStoredProc.setInt(3, login.getSource());
			callStoredProc.registerOutParameter(4, Types.VARCHAR);
			callStoredProc.registerOutParameter(5, Types.INTEGER);
			callStoredProc.execute();
			// Output 4 is the message and output 5 the error code, which is the reverse of most
			// procedures here.
			login.setMessage(callStoredProc.getString(4));
			login.setErrorCode(callStoredProc.getInt(5));

			if (login.getErrorCode() != 0) {
				belmebexLogger.info("TradeAnywhereExecution.executeLogout: Logout Error (" + login.getMessage() + ") for "
						+ login.getUserId() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("TradeAnywhereExecution.executeLogout: User " + login.getUserId()
						+ " logged out successfully in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			// The statement is closed whatever the logout result was, before the fields are
			// cleared.
			callStoredProc.close();
			callStoredProc = null;
			// Clearing happens for failed logouts too, so a client cannot reuse this object's
			// session after any logout reply.
			login.setSessionNo(null);
			login.setUserId(null);
			response = new Response(login.getErrorCode(), login.getMessage(), login);

		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeLogout: Exception occurred " + e.getLocalizedMessage());
			response = errorResponse(e);
		}
		return response;
	}

	/**
	 * Adds an order through OREAddOrder. When the procedure returns a packet, it is sent to the
	 * exchange's queue. A failed send is recorded through OREAddOrderResponse and answered with
	 * -99800. SQL errors with a connection state get the database-failure code; other errors get
	 * -1 and a 1010-prefixed message.
	 */
	public Response placeOrder(TradeAnywhereOrder order, Connection conn) {
		CallableStatement callStoredProc = null;
		Response response;
		String sqlPlaceOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		// Queue number returned by the procedure and appended to the exchange to form the queue
		// name.
		int QueueNumber = 0;
		
		String queueName = null;
		boolean status = false;
		
		String packetToQueue = null;

		// The same connection serves the add call and any rejection record, so both reach the same
		// database.
		try {

			belmebexLogger.debug(
					"placeOrder: Request received for user " + order.getClientCode() + " for " + order.getExchange() + "."
							+ order.getScrip());
			// The procedure takes 52 parameters: 44 inputs, five outputs at 45-49 and three more
			// inputs at 50-52.
			callStoredProc = conn.prepareCall(sqlPlaceOrder);
			// Parameters are bound by position. Slot 19 is bound after 33 because it depends on
			// the term validity check.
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
			callStoredProc.setString(20, order.getMarketSegment());
			callStoredProc.setString(21, order.getCurrency());
			callStoredProc.setString(22, order.getOrderPlacedBy());
			callStoredProc.setString(23, order.getRemarks());
			callStoredProc.setString(24, order.getAuctionNo());
			callStoredProc.setString(25, order.getCounterPartyBrokerID());
			callStoredProc.setInt(26, order.getDisclosedQuantity());
			callStoredProc.setInt(27, order.getMatchedInd());

			//AMO
			callStoredProc.setString(28, order.productType);
			// Product type, order type, spread scrip, AMO bulk flag and delivery flag are public
			// fields, read directly.
			callStoredProc.setString(29, order.orderType);
			callStoredProc.setString(30, order.spreadScrip);

			//AMO Order
			callStoredProc.setString(31, order.AMOBulkIndicator);

			//isDelivery
			callStoredProc.setString(32, order.deliveryFlag);

			// All-or-none flag as an integer.
			callStoredProc.setInt(33, order.AONFlag);
			//TermValidiy For Invalid Value
			if (order.getTermValidity().equalsIgnoreCase("0"))
				callStoredProc.setString(19, "");
			else
				callStoredProc.setString(19, order.getTermValidity());

			// Positions 34-44 carry fixed values here: five nulls, two zero integers, two zero
			// decimals and two '0' strings. placeSpreadOrder fills the same positions with its
			// second and third legs.
			callStoredProc.setString(34, null);
			callStoredProc.setString(35, null);
			callStoredProc.setString(36, null);
			callStoredProc.setString(37, null);
			callStoredProc.setString(38, null);
			callStoredProc.setInt(39, 0);
			callStoredProc.setInt(40, 0);
			callStoredProc.setDouble(41, 0.0);
			callStoredProc.setDouble(42, 0.0);

			// These two placeholders are the text '0', not SQL null.
			callStoredProc.setString(43,"0");

			callStoredProc.setString(44,"0");
			//Outputs
			callStoredProc.registerOutParameter(45, Types.INTEGER);
			// Outputs: 45 error code, 46 tran id as a decimal, 47 message, 48 queue packet, 49
			// queue number.
			callStoredProc.registerOutParameter(46, Types.DECIMAL);
			callStoredProc.registerOutParameter(47, Types.VARCHAR);
			callStoredProc.registerOutParameter(48, Types.VARCHAR);
			callStoredProc.registerOutParameter(49, Types.INTEGER);
			// Protection percent, a null at 51, and the FA order id at 52, which links the order
			// to its instruction.
			callStoredProc.setDouble(50, order.getProtPer());
			callStoredProc.setString(51, null);
			//FA order id
			callStoredProc.setDouble(52, order.getFaOrderID());

			// One execute returns both the result of the add and the packet to queue.
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(45));
			// The tran id is read with getInt, so a decimal value loses any fraction. Example:
			// 5001 is stored as the text 5001.
			order.setTranID("" + callStoredProc.getInt(46));
			order.setMessage(callStoredProc.getString(47));
			// A null or empty packet means nothing needs queuing, and the add result is returned
			// unchanged.
			packetToQueue = callStoredProc.getString(48);
			QueueNumber = callStoredProc.getInt(49);
			// Queuing happens only for a successful add. A rejected add is returned with the
			// procedure's own code and message.
			if (order.getErrorCode() != 0) {
				belmebexLogger.debug("placeOrder: User " + order.getClientCode() + "'s request " + "for placing order failed with message " + order.getMessage() + " in "
						+ (+System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("placeOrder: User " + order.getClientCode() + "'s request " + "for placing order was successful with tranID = "
						+ order.getTranID() + " in " + (+System.currentTimeMillis() - tm) + "ms.");

				// Queuing procedure to keep the message in Queue
				if(packetToQueue != null && !packetToQueue.equals("")){
					// Queue name is the lower-case exchange followed by the queue number from the database
					queueName = order.getExchange().toLowerCase() + QueueNumber;
					
					if(queueName != null){
						// Example: exchange NSE with queue number 3 sends to nse3. A false result
						// from MQSend starts the rejection record below.
						status = tradeSendToQueue.MQSend(packetToQueue, queueName);
					}
					// On a successful send the code goes on to close the statement and reply with
					// the procedure's result.
					if(status == true) {
						belmebexLogger.debug("Message sent to queue successfully");
					} else {
						// code to update the fatal error 
						try {
							sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
							// Records the queue failure against the new tran id with code -99800
							// and a message that names the queue. This gives the database a
							// rejection entry for an order that never reached the queue.
							callStoredProc = conn.prepareCall(sqlPlaceOrder);
							callStoredProc.setString(1, order.getTranID());
							callStoredProc.setString(2, order.getExchange());
							callStoredProc.setString(3, null);
							callStoredProc.setInt(4, -99800);
							callStoredProc.setString(5, "Error while placing Order in Queue" + queueName);
							callStoredProc.setDouble(6,0.0D);
							callStoredProc.registerOutParameter(7, Types.INTEGER);
							callStoredProc.registerOutParameter(8, Types.VARCHAR);
							callStoredProc.execute();
							callStoredProc.close();
							callStoredProc = null;
							// The order object carries the failure text and code to the client
							// along with the reply.
							order.setMessage("Error while placing Order in Queue");
							order.setErrorCode(-99800);
							if(order.getErrorCode() == 0)
								{
									belmebexLogger.info("Error while placing Order in Queue :" + queueName );
								}
						} catch(Exception eR){
							belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + eR.getLocalizedMessage());
							// If recording the rejection fails, the reply is errorResponse instead
							// of the -99800 reply.
							response = errorResponse(eR);
							return response;
						}
						// The reply uses -99800 with a fixed text, while the order object keeps
						// its own message.
						response = new Response(-99800,"Place order rejected due to invalid Queue Name.",order);
						return response;
					}
				}
			}

			// Reached after a rejected add, or after a successful add whose packet was empty or
			// sent.
			callStoredProc.close();
			callStoredProc = null;
			response = new Response(order.getErrorCode(), order.getMessage(), order);
		}

		catch (SQLException sqlEx) {
			// The stack trace is logged only for SQL errors.
			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
			if(checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy()))
				response = new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			else
				response = new Response(-1,"1010^-1^TradeAnywhereExecution.placeOrder: Exception occurred "+sqlEx.getLocalizedMessage(), null);
		}

		catch (Exception e) {
			// Other failures, such as a null term validity or exchange, give -1 with the 1010
			// prefix.
			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + e.getLocalizedMessage());
			response = new Response(-1, "1010^-1^TradeAnywhereExecution.placeOrder: Exception occurred "+ e.getLocalizedMessage(), null);
		}
		return response;
	}

    /**
     * Adds an order instruction through OREAddOrderInstruction, with the same queue and -99800
     * rejection steps as placeOrder. It binds 31 inputs, outputs at 32-36, and ratios and flags at
     * 37-45.
     */
    public Response placeOrderInstruction(TradeAnywhereOrder order, Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlPlaceOrder = " {call OREAddOrderInstruction (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        int QueueNumber = 0;
        String queueName = null;
        boolean status = false;
        String packetToQueue = null;

        try {
            belmebexLogger
                    .debug(new StringBuilder().append("placeOrderInstruction: Request received for user ").append(order.getClientCode())
                            .append(" for ").append(order.getExchange()).append(".").append(order.getScrip()).toString());
            // The procedure takes 45 parameters. It has no spread, AON or placeholder slots.
            callStoredProc = conn.prepareCall(sqlPlaceOrder);

            callStoredProc.setString(1, order.getSessionNo()); // 1
            callStoredProc.setString(2, order.getClientCode()); // 2
            callStoredProc.setInt(3, order.getSource()); // 3
            callStoredProc.setString(4, order.getAccRefCode()); // 4
            callStoredProc.setString(5, order.getTradingAccount()); // 5
            callStoredProc.setString(6, order.getPassword()); // 6
            callStoredProc.setString(7, order.getExchange()); // 7
            callStoredProc.setString(8, order.getScrip()); // 8
            callStoredProc.setInt(9, order.getQuantity()); // 9
            callStoredProc.setDouble(10, order.getPrice()); // 10
            callStoredProc.setString(11, order.getMarket()); // 11
            callStoredProc.setString(12, order.getOrderTerms()); // 12
            callStoredProc.setString(13, order.getBuySellIndicator()); // 13
            callStoredProc.setString(14, order.getBuySellType()); // 14
            callStoredProc.setDouble(15, order.getTriggerPrice()); // 15
            callStoredProc.setInt(16, order.getMinQuantity()); // 16
            callStoredProc.setString(17, order.getDeliveryTerms()); // 17
            callStoredProc.setString(18, order.getSingleFillIndicator()); // 18
            // 19 // placed later
            callStoredProc.setString(20, order.getMarketSegment()); // 20
            callStoredProc.setString(21, order.getCurrency()); // 21
            callStoredProc.setString(22, order.getOrderPlacedBy()); // 22
            callStoredProc.setString(23, order.getRemarks()); // 23
            callStoredProc.setString(24, order.getAuctionNo()); // 24
            callStoredProc.setString(25, order.getCounterPartyBrokerID()); // 25
            callStoredProc.setInt(26, order.getDisclosedQuantity()); // 26
            callStoredProc.setInt(27, order.getMatchedInd()); // 27
            // From 28 on, the layout differs from placeOrder: product type, order type, AMO flag
            // and delivery flag fill 28-31, without spread scrip or AON.
            callStoredProc.setString(28, order.productType);
            callStoredProc.setString(29, order.orderType);
            callStoredProc.setString(30, order.AMOBulkIndicator);
            callStoredProc.setString(31, order.deliveryFlag);
            // A term validity of 0 is sent as an empty string. A null term validity throws and
            // reaches the generic handler.
            if (order.getTermValidity().equalsIgnoreCase("0"))
                callStoredProc.setString(19, "");
            else
                callStoredProc.setString(19, order.getTermValidity());

            // Outputs: 32 error code, 33 tran id, 34 message, 35 queue packet, 36 queue number.
            callStoredProc.registerOutParameter(32, Types.INTEGER);
            callStoredProc.registerOutParameter(33, Types.DECIMAL);

            callStoredProc.registerOutParameter(34, Types.VARCHAR);
            callStoredProc.registerOutParameter(35, Types.VARCHAR);
            callStoredProc.registerOutParameter(36, Types.INTEGER);
            // BSE and NSE ratios, followed by the read, solicited, sent-to-exchange, POA and
            // worked flags as booleans.
            callStoredProc.setDouble(37, order.getRatioBSE());
            callStoredProc.setDouble(38, order.getRatioNSE());
            callStoredProc.setBoolean(39, order.isOrderRead());
            callStoredProc.setString(40, order.getOrderTakenBy());
            callStoredProc.setDouble(41, order.getProtPer());
            callStoredProc.setBoolean(42, order.isSolicited());
            callStoredProc.setBoolean(43, order.isSentToExchange());
            callStoredProc.setBoolean(44, order.isPOAOrder());
            callStoredProc.setBoolean(45, order.isWorkedOrder());

            callStoredProc.execute();

            // The error code decides, as in placeOrder, whether queuing is attempted.
            order.setErrorCode(callStoredProc.getInt(32));
            // The tran id is read as a double and prefixed with a space. Example: 1234 becomes "
            // 1234.0". This text is what the rejection call below receives as the tran id.
            order.setTranID(" " + callStoredProc.getDouble(33));
            order.setMessage(callStoredProc.getString(34));
            packetToQueue = callStoredProc.getString(35);
            QueueNumber = callStoredProc.getInt(36);

            if (order.getErrorCode() != 0) {
                belmebexLogger.debug(new StringBuilder().append("placeOrderInstruction: User ").append(order.getClientCode())
                        .append("'s request ").append("for placing order failed with message ").append(order.getMessage())
                        .append(" in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
            } else {
                belmebexLogger.info(new StringBuilder().append("placeOrderInstruction: User ").append(order.getClientCode())
                        .append("'s request ").append("for placing order was successful with tranID = ").append(order.getTranID())
                        .append(" in ").append(System.currentTimeMillis() - tm).append("ms.").toString());

                // isEmpty requires a non-null packet, which the test before it ensures.
                if (packetToQueue != null && !packetToQueue.isEmpty()) {
                    // Queue name is the lower-case exchange followed by the queue number, for
                    // example bse2.
                    queueName = new StringBuilder().append(order.getExchange().toLowerCase()).append(QueueNumber).toString();

                    if (queueName != null) {
                        status = tradeSendToQueue.MQSend(packetToQueue, queueName);
                    }
                    // A failed send records a rejection and returns. A successful send falls
                    // through to the normal reply.
                    if (!status) {
                        try {
                            sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
                            // The failed send is recorded with -99800 through the same response
                            // procedure placeOrder uses.
                            callStoredProc = conn.prepareCall(sqlPlaceOrder);

                            callStoredProc.setString(1, order.getTranID());
                            callStoredProc.setString(2, order.getExchange());
                            callStoredProc.setString(3, null);
                            callStoredProc.setInt(4, -99800);
                            callStoredProc.setString(5, new StringBuilder().append("Error while placing Order in Queue").append(queueName).toString());
                            callStoredProc.setDouble(6, 0);
                            callStoredProc.registerOutParameter(7, Types.INTEGER);
                            callStoredProc.registerOutParameter(8, Types.VARCHAR);

                            callStoredProc.execute();
                            callStoredProc.close();
                            callStoredProc = null;
                            order.setMessage("Error while placing Order in Queue");
                            order.setErrorCode(-99800);
                            if (order.getErrorCode() == 0) {
                                belmebexLogger.info(new StringBuilder().append("Error while placing Order in Queue :").append(queueName).toString());
                            }
                            // Same reply code and text as placeOrder, so clients handle both add
                            // paths alike.
                            Response response = new Response(-99800,
                                    "Place order rejected due to invalid Queue Name.", order);
                            return response;
                        } catch (Exception eR) {
                            belmebexLogger.warn(new StringBuilder().append(
                                    "TradeAnywhereExecution.placeOrderInstruction: Exception occurred ").append(
                                            eR.getLocalizedMessage()).toString());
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
        }
        catch (SQLException sqlEx) {
            belmebexLogger.warn(new StringBuilder().append(
                    "TradeAnywhereExecution.placeOrderInstruction: Exception occurred ")
                    .append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
            // Connection-type SQL errors return the order stamped with the database-failure code.
            if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
            }
            return new Response(-1, new StringBuilder().append("1010^-1^").append(
                    "TradeAnywhereExecution.placeOrderInstruction: Exception occurred ").append(
                            sqlEx.getLocalizedMessage()).toString(), null);
        }
        catch (Exception e) {
            belmebexLogger.warn(new StringBuilder().append(
                    "TradeAnywhereExecution.placeOrderInstruction: Exception occurred ").append(
                            e.getLocalizedMessage()).toString());
            return new Response(-1, new StringBuilder().append("1010^-1^").append(
                    "TradeAnywhereExecution.placeOrderInstruction: Exception occurred ").append(e.getLocalizedMessage())
                    .toString(), null);
        }
    }

    /**
     * Cancels an order by tran id through ORECancelOrder. A successful cancel that returns a
     * packet is queued, and a failed send is recorded through ORECancelOrderRequestReject with
     * -99802.
     */
    public Response cancelOrder(TradeAnywhereOrder order, Connection conn) {
        String packetToQueue = null;

        int QueueNumber = 0;
        String queueName = null;
        boolean status = false;

        CallableStatement callStoredProc = null;
        String sqlCancelOrder = " {call ORECancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try {
            belmebexLogger.debug(new StringBuilder().append("cancelOrder: Request received for user ").append(
                    order.getClientCode())
                    .append(" for ").append(order.getExchange()).append(" for tran id = ").append(order.getTranID())
                    .toString());

            callStoredProc = conn.prepareCall(sqlCancelOrder);

            callStoredProc.setString(1, order.getSessionNo());
            // The tran id must be integer text. Otherwise parseInt throws before the call and the
            // generic handler replies -1.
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
            // Input 12 is always 0. It sits between the first pair of outputs and the second.
            callStoredProc.setInt(12, 0);
            callStoredProc.registerOutParameter(13, Types.VARCHAR);
            callStoredProc.registerOutParameter(14, Types.INTEGER);

            // FA order id goes last at 15, after the queue outputs.
            callStoredProc.setDouble(15, order.getFaOrderID());

            callStoredProc.execute();

            order.setErrorCode(callStoredProc.getInt(10));
            order.setMessage(callStoredProc.getString(11));
            // Outputs 13 and 14 give the packet and queue number for the send below.
            packetToQueue = callStoredProc.getString(13);
            QueueNumber = callStoredProc.getInt(14);

            if (order.getErrorCode() != 0) {
                belmebexLogger.debug(new StringBuilder().append("cancelOrder: User ").append(order.getClientCode())
                        .append("'s request for cance order failed with message ").append(order.getMessage()).append(
                                " in ")
                        .append(System.currentTimeMillis() - tm).append("ms.").toString());
            } else {
                belmebexLogger.info(new StringBuilder().append("cancelOrder: User ").append(order.getClientCode()).append(
                        "'s request for cancel order was successful in ").
                        append(System.currentTimeMillis() - tm).append("ms.").toString());

                // The packet is queued only after a successful cancel, as with adds.
                if (packetToQueue != null && !packetToQueue.isEmpty()) {
                    queueName = new StringBuilder().append(order.getExchange().toLowerCase()).append(QueueNumber)
                            .toString();
                    if (queueName != null) {
                        status = tradeSendToQueue.MQSend(packetToQueue, queueName);
                    }
                    if (!status) {
                        try {
                            // The rejection procedure takes six parameters: tran id, exchange,
                            // code, message and two outputs that are registered but not copied
                            // into the order.
                            sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
                            callStoredProc = conn.prepareCall(sqlCancelOrder);

                            // The tran id goes to the rejection procedure as text, unlike the
                            // integer sent to the cancel procedure.
                            callStoredProc.setString(1, order.getTranID());
                            callStoredProc.setString(2, order.getExchange());
                            callStoredProc.setInt(3, -99802);
                            callStoredProc.setString(4, new StringBuilder().append("Error while placing Order in Queue")
                                    .append(queueName).toString());
                            callStoredProc.registerOutParameter(5, Types.INTEGER);
                            callStoredProc.registerOutParameter(6, Types.VARCHAR);

                            callStoredProc.execute();
                            callStoredProc.close();
                            callStoredProc = null;

                            order.setMessage("Error while Cancel Order in Queue");
                            order.setErrorCode(-99802);

                            if (order.getErrorCode() == 0) {
                                belmebexLogger.info(new StringBuilder().append("Error while placing Order in Queue :")
                                        .append(queueName).toString());
                            }

                            // -99802 is the cancel-path counterpart of the add path's -99800.
                            Response response = new Response(-99802,
                                    "Placing Cancel order rejected due to invalid Queue Name.", order);

                            return response;

                        } catch (Exception eR) {
                            belmebexLogger.warn(new StringBuilder().append(
                                    "TradeAnywhereExecution.cancelOrder: Exception occurred ").append(
                                            eR.getLocalizedMessage()).toString());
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
        }
        catch (SQLException sqlEx) {
            belmebexLogger.warn(new StringBuilder().append("TradeAnywhereExecution.cancelOrder: Exception occurred ").append(
                    sqlEx.getLocalizedMessage())
                    .toString(), sqlEx);

            // Connection-type SQL errors return the order stamped with the failure code; others
            // give -1 with the 1010 prefix.
            if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
            }

            return new Response(-1, new StringBuilder().append("1010^-1^").append(
                    "TradeAnywhereExecution.cancelOrder: Exception occurred ").append(sqlEx.getLocalizedMessage())
                    .toString(), null);
        }
        catch (Exception e) {
            belmebexLogger.warn(new StringBuilder().append("TradeAnywhereExecution.cancelOrder: Exception occurred ").append(
                    e.getLocalizedMessage())
                    .toString());
            return new Response(-1, new StringBuilder().append("1010^-1^").append(
                    "TradeAnywhereExecution.cancelOrder: Exception occurred ").append(e.getLocalizedMessage())
                    .toString(), null);
        }

    }

    /**
     * Cancels an order instruction identified by FA order id through ORECancelOrderInstruction.
     * The queue step and the -99802 rejection work as in cancelOrder, with the rejection keyed by
     * the order's tran id text.
     */
    public Response cancelOrderInstruction(TradeAnywhereOrder order, Connection conn) {

        String packetToQueue = null;

        int QueueNumber = 0;
        String queueName = null;
        boolean status = false;

        CallableStatement callStoredProc = null;
        String sqlCancelOrder = " {call ORECancelOrderInstruction (?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try {
            belmebexLogger
                    .debug(new StringBuilder().append("cancelOrderInstruction: Request received for user ").append(
                            order.getClientCode())
                            .append(" for ").append(order.getExchange()).append(" for tran id = ").append(
                                    order.getTranID()).toString());

            callStoredProc = conn.prepareCall(sqlCancelOrder);

            callStoredProc.setString(1, order.getSessionNo());
            // Unlike cancelOrder, the key is the FA order id as a double, so the tran id does not
            // need to be numeric for the cancel call.
            callStoredProc.setDouble(2, order.getFaOrderID());
            callStoredProc.setString(3, order.getClientCode());
            callStoredProc.setString(4, order.getTradingAccount());
            callStoredProc.setString(5, order.getPassword());
            callStoredProc.setString(6, order.getExchange());
            callStoredProc.setString(7, order.getOrderPlacedBy());
            callStoredProc.setInt(8, order.getSource());
            callStoredProc.setString(9, order.getRemarks());
            callStoredProc.registerOutParameter(10, Types.INTEGER);
            callStoredProc.registerOutParameter(11, Types.VARCHAR);
            callStoredProc.setInt(12, 0);
            callStoredProc.registerOutParameter(13, Types.VARCHAR);
            callStoredProc.registerOutParameter(14, Types.INTEGER);

            callStoredProc.execute();

            // Output layout matches cancelOrder: 10 error code, 11 message, 13 packet, 14 queue
            // number.
            order.setErrorCode(callStoredProc.getInt(10));
            order.setMessage(callStoredProc.getString(11));
            packetToQueue = callStoredProc.getString(13);
            QueueNumber = callStoredProc.getInt(14);

            if (order.getErrorCode() != 0) {
                belmebexLogger.debug(new StringBuilder().append("cancelOrderInstruction: User ").append(
                        order.getClientCode()).append(
                        "'s request ").append("for cance order failed with message ").append(order.getMessage()).append(
                                " in ")
                        .append(System.currentTimeMillis() - tm).append("ms.").toString());
            } else {
                belmebexLogger.info(new StringBuilder().append("cancelOrderInstruction: User ").append(
                        order.getClientCode()).append(
                        "'s request for cancel order was successful in ").
                        append(System.currentTimeMillis() - tm).append("ms.").toString());

                if (packetToQueue != null && !packetToQueue.isEmpty()) {
                    queueName = new StringBuilder().append(order.getExchange().toLowerCase()).append(QueueNumber)
                            .toString();
                    if (queueName != null) {
                        status = tradeSendToQueue.MQSend(packetToQueue, queueName);
                    }
                    if (!status) {
                        try {
                            sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
                            callStoredProc = conn.prepareCall(sqlCancelOrder);

                            // The rejection uses the tran id text even though the instruction was
                            // cancelled by FA order id.
                            callStoredProc.setString(1, order.getTranID());
                            callStoredProc.setString(2, order.getExchange());
                            callStoredProc.setInt(3, -99802);
                            callStoredProc.setString(4, new StringBuilder().append(
                                    "Error while placing Order in Queue")
                                    .append(queueName).toString());
                            callStoredProc.registerOutParameter(5, Types.INTEGER);
                            callStoredProc.registerOutParameter(6, Types.VARCHAR);

                            callStoredProc.execute();
                            callStoredProc.close();
                            callStoredProc = null;

                            order.setMessage("Error while Cancel Order in Queue");
                            order.setErrorCode(-99802);

                            if (order.getErrorCode() == 0) {
                                belmebexLogger.info(new StringBuilder().append("Error while placing Order in Queue :")
                                        .append(queueName).toString());
                            }

                            Response response = new Response(-99802,
                                    "Placing Cancel order rejected due to invalid Queue Name.", order);

                            return response;

                        } catch (Exception eR) {
                            belmebexLogger
                                    .warn(new StringBuilder()
                                            .append(
                                                    "TradeAnywhereExecution.cancelOrderInstruction: Exception occurred ")
                                            .append(eR.getLocalizedMessage()).toString());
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

        }
        catch (SQLException sqlEx) {
            belmebexLogger
                    .warn(new StringBuilder()
                            .append("TradeAnywhereExecution.cancelOrderInstruction: Exception occurred ").append(
                                    sqlEx.getLocalizedMessage())
                            .toString(), sqlEx);

            // Failure handling matches cancelOrder.
            if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
            }

            return new Response(-1, new StringBuilder().append("1010^-1^").append(
                    "TradeAnywhereExecution.cancelOrderInstruction: Exception occurred ").append(
                            sqlEx.getLocalizedMessage()).toString(),
                    null);
        }
        catch (Exception e) {
            belmebexLogger.warn(new StringBuilder().append(
                    "TradeAnywhereExecution.cancelOrderInstruction: Exception occurred ").append(e.getLocalizedMessage())
                    .toString());
            return new Response(-1, new StringBuilder().append("1010^-1^").append(
                    "TradeAnywhereExecution.cancelOrderInstruction: Exception occurred ").append(
                            e.getLocalizedMessage())
                    .toString(), null);
        }
    }
	
	/**
	 * To reject generated order instruction
	 * @param order
	 * @param conn
	 * @return Response
	 */
	public Response rejectOrderInstruction(TradeAnywhereOrder order,Connection conn){
		
		String packetToQueue = null;
		int QueueNumber=0;
		String queueName = null;
		boolean status = false;
		CallableStatement callStoredProc = null;
		// OreRejectOI takes session, FA order id, password, placer, source and remarks, and
		// returns an error code and message in 7 and 8. The client code is not sent.
		String sqlCancelOrder = " {call OreRejectOI (?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try
		{

			belmebexLogger.debug("reject order instruction: Request received for user "+
					order.getClientCode()+" for "+ order.getExchange()+" for faOrder id = "+order.getFaOrderID());
			
			// The instruction is identified only by FA order id. The placer code and source go
			// with it.
			callStoredProc = conn.prepareCall(sqlCancelOrder);
            callStoredProc.setString(1,order.getSessionNo());
            callStoredProc.setDouble(2,order.getFaOrderID());
            callStoredProc.setString(3,order.getPassword());
            callStoredProc.setString(4,order.getOrderPlacedBy());
            callStoredProc.setInt(5,order.getSource());
            callStoredProc.setString(6,order.getRemarks());
            callStoredProc.registerOutParameter(7,Types.INTEGER);
            callStoredProc.registerOutParameter(8,Types.VARCHAR);
            callStoredProc.execute();
            
            // Code and message come straight from the procedure and are returned in the reply.
            order.setErrorCode(callStoredProc.getInt(7));
            order.setMessage(callStoredProc.getString(8));
            
			if(order.getErrorCode() != 0){
				belmebexLogger.debug("rejectOrderInstruction: User "+order.getClientCode() + "'s request for cance order failed with message "+
						order.getMessage()+ " in "+(System.currentTimeMillis() - tm)+"ms.");
				
			}else{
				belmebexLogger.info("cancelOrder: User "+order.getClientCode() + "'s request for cancel order was successful in "+
						(System.currentTimeMillis() - tm)+"ms.");
				if(packetToQueue != null && packetToQueue != ""){
					queueName = order.getExchange().toLowerCase()+QueueNumber;
					if(queueName != null)
						status = tradeSendToQueue.MQSend(packetToQueue, queueName);					
					if(status == false){
						try{
					
						sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";

						callStoredProc = conn.prepareCall(sqlCancelOrder);
                        callStoredProc.setString(1,order.getTranID());
                        callStoredProc.setString(2,order.getExchange());
                        callStoredProc.setInt(3,-99802);
                        callStoredProc.setString(4,"Error while placing Order in Queue"+queueName);
                        callStoredProc.registerOutParameter(5,Types.INTEGER);
                        callStoredProc.registerOutParameter(6,Types.VARCHAR);
                        callStoredProc.execute();
						
						callStoredProc.close();
						callStoredProc = null;

						order.setMessage("Error while Cancel Order in Queue");
						order.setErrorCode(-99802);
						
						if(order.getErrorCode() == 0)
							belmebexLogger.info("Error while placing Order in Queue :"+queueName);
						
						return new Response(-99802, 
				    			"Placing Cancel order rejected due to invalid Queue Name.", order);
						}catch(Exception eR){
							belmebexLogger.warn("TradeAnywhereExecution.rejectOrderInstruction: Exception occurred "+
									eR.getLocalizedMessage());
							return errorResponse(eR);
						}					
					}else{
						belmebexLogger.debug("Message sent to queue successfully");
					}
				}
				
			}
			callStoredProc.close();
			callStoredProc = null;
				
			return new Response(order.getErrorCode(), order.getMessage(),order);
			
		} catch (SQLException sqlEx) {
			// Connection-type SQL errors get the failure code; others get -1 with the 1010 prefix.
			belmebexLogger.warn("TradeAnywhereExecution.rejectOrderInstruction: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
			if(checkSQLStatus(sqlEx, order.getClientCode(),order.getOrderPlacedBy())){
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}else{
				return new Response(-1,
	    				 "1010^-1^TradeAnywhereExecution.rejectOrderInstruction: Exception occurred "+sqlEx.getLocalizedMessage(),null);				
			}
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.rejectOrderInstruction: Exception occurred "+e.getLocalizedMessage());
			return new Response(-1,
    				 "1010^-1^TradeAnywhereExecution.rejectOrderInstruction: Exception occurred "+e.getLocalizedMessage(),null);
		}
	}//End of rejectOrderInstruction method
	
    	
    /**
     * Modify Order
     * @param order
     * @param conn
     * @return Response
     */

    public Response modifyOrder(TradeAnywhereOrder order,Connection conn){
        
        String packetToQueue = null;
		int QueueNumber=0;
		String queueName = null;
		boolean status = false;
    	CallableStatement callStoredProc = null;
        // OREModifyOrder takes 27 order fields plus protection percent and FA order id at 32-33.
        // It returns error code, message, queue packet and queue number in 28-31.
        String sqlModifyOrder = " {call OREModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try
        {
        	
        		belmebexLogger.debug("modifyOrder: Request received for user "+
        				order.getClientCode()+" for "+ order.getExchange()+" for tran id = "+order.getTranID());
        		
        		callStoredProc = conn.prepareCall(sqlModifyOrder);
                callStoredProc.setString(1,order.getSessionNo());
                // The tran id must be integer text, otherwise parseInt throws before the call.
                callStoredProc.setInt(2,Integer.parseInt(order.getTranID()));
                callStoredProc.setString(3,order.getClientCode());
                callStoredProc.setString(4,order.getTradingAccount());
                callStoredProc.setString(5,order.getPassword());
                callStoredProc.setString(6,order.getExchange());
                // Quantity is bound as a double here, although placeOrder binds it as an int.
                callStoredProc.setDouble(7,order.getQuantity());
                callStoredProc.setDouble(8,order.getPrice());
                callStoredProc.setDouble(9,order.getTriggerPrice());
                callStoredProc.setString(10,order.getMarket());
                callStoredProc.setInt(11,order.getSource());
                callStoredProc.setString(12,order.getOrderTerms());
                callStoredProc.setString(13,order.getBuySellType());
                callStoredProc.setInt(14,order.getMinQuantity());
                callStoredProc.setString(15,order.getDeliveryTerms());
                callStoredProc.setString(17,order.getOrderPlacedBy());
                // Input 18 carries the order's original remaining quantity.
                callStoredProc.setInt(18,order.getOrigRemainingQty());
                callStoredProc.setString(19,order.getSingleFillIndicator());
                callStoredProc.setString(20,order.getMarketSegment());
                callStoredProc.setString(21,order.getRemarks());
                callStoredProc.setInt(22,order.getMatchedInd());
                callStoredProc.setString(23,order.getCounterPartyBrokerID());
                callStoredProc.setString(24,order.getAuctionNo());
                callStoredProc.setInt(25,order.getDisclosedQuantity());
                callStoredProc.setString(26,order.deliveryFlag);
                callStoredProc.setInt(27,order.AONFlag);
                // A term validity of 0 is sent as an empty string, as in placeOrder. A null value
                // throws before the call.
                if(order.getTermValidity().equalsIgnoreCase("0")){
                    callStoredProc.setString(16,"");
                }else{
                    callStoredProc.setString(16,order.getTermValidity());
                }
                // Outputs are registered after all order inputs except 32 and 33.
                callStoredProc.registerOutParameter(28,Types.INTEGER);
                callStoredProc.registerOutParameter(29,Types.VARCHAR);
                callStoredProc.registerOutParameter(30,Types.VARCHAR);
                callStoredProc.registerOutParameter(31,Types.INTEGER);
                // Protection percent and FA order id are bound last.
                callStoredProc.setDouble(32,order.getProtPer());
                callStoredProc.setDouble(33,order.getFaOrderID());
                callStoredProc.execute();
                
                // Unlike the add paths, no tran id comes back, because the order keeps its
                // existing one.
                order.setErrorCode(callStoredProc.getInt(28));
                order.setMessage(callStoredProc.getString(29));
                packetToQueue = callStoredProc.getString(30);
                QueueNumber = callStoredProc.getInt(31);
        		if (order.getErrorCode() != 0){
        			belmebexLogger.debug("modifyOrder: User "+order.getClientCode() + "'s request for modify order failed with message "+
                            order.getMessage()+ " in "+(System.currentTimeMillis() - tm)+"ms.");
        		}else{
        			belmebexLogger.info("modifyOrder: User "+order.getClientCode() + "'s request for modify order was successful in "+
                            (System.currentTimeMillis() - tm)+"ms.");

        			if(packetToQueue != null && !packetToQueue.isEmpty()){
						// Queue name as in placeOrder, for example mcx1 for exchange MCX and queue
						// 1.
						queueName = order.getExchange().toLowerCase()+QueueNumber;
						if(queueName != null)
							status = tradeSendToQueue.MQSend(packetToQueue, queueName);					
						if(status == false){
							try{
						    	// A failed send is recorded with -99801 through
						    	// OREModifyOrderRequestReject. This procedure takes seven
						    	// parameters, one more than the cancel rejection.
						    	sqlModifyOrder = " {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";
		
							 	callStoredProc = conn.prepareCall(sqlModifyOrder);
                                callStoredProc.setString(1,order.getTranID());
                                callStoredProc.setString(2,order.getExchange());
                                callStoredProc.setInt(3,-99801);
                                callStoredProc.setString(4,"Error while placing Order in Queue"+queueName);
                                // The extra slot 5 is a fixed zero amount.
                                callStoredProc.setDouble(5,0);
                                callStoredProc.registerOutParameter(6,Types.INTEGER);
                                callStoredProc.registerOutParameter(7,Types.VARCHAR);
                                callStoredProc.execute();
								
								callStoredProc.close();
								callStoredProc = null;
		
								order.setMessage("Error while placing Modify Order in Queue");
								order.setErrorCode(-99801);
								
								if(order.getErrorCode() == 0)
									belmebexLogger.info("Error while placing Order in Queue :"+queueName);
								
								return new Response(-99802, 
						    			"Modify order rejected due to invalid Queue Name.", order);
							}catch(Exception eR){
								belmebexLogger.warn("TradeAnywhereExecution.modifyOrder: Exception occurred "+
										eR.getLocalizedMessage());
								return errorResponse(eR);
							}				
						}else{
							belmebexLogger.debug("Message sent to queue successfully");
						}
					}
        				
        		}
        		// Reached when the modify was rejected, or when queuing was skipped or succeeded.
        		callStoredProc.close();
        		callStoredProc = null;
        	
        	return new Response(order.getErrorCode(), order.getMessage(),order); 
        	      
        } catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.modifyOrder: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
			// Connection-type SQL errors get the failure code; others get -1 with the 1010 prefix.
			if(checkSQLStatus(sqlEx, order.getClientCode(),order.getOrderPlacedBy())){
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}else{
				return new Response(-1,
	    				 "1010^-1^TradeAnywhereExecution.modifyOrder: Exception occurred "+sqlEx.getLocalizedMessage(),null);				
			}
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.modifyOrder: Exception occurred "+e.getLocalizedMessage());
			return new Response(-1,
    				 "1010^-1^TradeAnywhereExecution.modifyOrder: Exception occurred "+e.getLocalizedMessage(),null);
		}
   }//End of modifyOrder method
    
	
	/**
     * Modify Order Instruction
     * @param order
     * @param conn
     * @return Response
     */

    public Response modifyOrderInstruction(TradeAnywhereOrder order,Connection conn){
        
        String packetToQueue = null;
		int QueueNumber=0;
		String queueName = null;
		boolean status = false;
    	CallableStatement callStoredProc = null;
        // Same layout as OREModifyOrder up to 32, except that input 2 is the FA order id and 33-34
        // carry the BSE and NSE ratios.
        String sqlModifyOrder = " {call OREModifyOrderInstruction (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try
        {
        	
        		belmebexLogger.debug("modifyOrder: Request received for user "+
        				order.getClientCode()+" for "+ order.getExchange()+" for tran id = "+order.getTranID());
        		
        		callStoredProc = conn.prepareCall(sqlModifyOrder);
                callStoredProc.setString(1,order.getSessionNo());
                // Identifies the instruction by FA order id, so its tran id need not be numeric.
                callStoredProc.setDouble(2,order.getFaOrderID());
                callStoredProc.setString(3,order.getClientCode());
                callStoredProc.setString(4,order.getTradingAccount());
                callStoredProc.setString(5,order.getPassword());
                callStoredProc.setString(6,order.getExchange());
                callStoredProc.setDouble(7,order.getQuantity());
                callStoredProc.setDouble(8,order.getPrice());
                callStoredProc.setDouble(9,order.getTriggerPrice());
                callStoredProc.setString(10,order.getMarket());
                callStoredProc.setInt(11,order.getSource());
                callStoredProc.setString(12,order.getOrderTerms());
                callStoredProc.setString(13,order.getBuySellType());
                callStoredProc.setInt(14,order.getMinQuantity());
                callStoredProc.setString(15,order.getDeliveryTerms());
                callStoredProc.setString(17,order.getOrderPlacedBy());
                callStoredProc.setInt(18,order.getOrigRemainingQty());
                callStoredProc.setString(19,order.getSingleFillIndicator());
                callStoredProc.setString(20,order.getMarketSegment());
                callStoredProc.setString(21,order.getRemarks());
                callStoredProc.setInt(22,order.getMatchedInd());
                callStoredProc.setString(23,order.getCounterPartyBrokerID());
                callStoredProc.setString(24,order.getAuctionNo());
                callStoredProc.setInt(25,order.getDisclosedQuantity());
                callStoredProc.setString(26,order.deliveryFlag);
                callStoredProc.setInt(27,order.AONFlag);
                if(order.getTermValidity().equalsIgnoreCase("0")){
                    callStoredProc.setString(16,"");
                }else{
                    callStoredProc.setString(16,order.getTermValidity());
                }
                callStoredProc.registerOutParameter(28,Types.INTEGER);
                callStoredProc.registerOutParameter(29,Types.VARCHAR);
                callStoredProc.registerOutParameter(30,Types.VARCHAR);
                callStoredProc.registerOutParameter(31,Types.INTEGER);
                callStoredProc.setDouble(32,order.getProtPer());
                // Ratios replace the FA order id slot that modifyOrder uses at 33.
                callStoredProc.setDouble(33,order.getRatioBSE());
                callStoredProc.setDouble(34,order.getRatioNSE());
                callStoredProc.execute();
                
                order.setErrorCode(callStoredProc.getInt(28));
                order.setMessage(callStoredProc.getString(29));
                packetToQueue = callStoredProc.getString(30);
                QueueNumber = callStoredProc.getInt(31);
        		if (order.getErrorCode() != 0){
        			belmebexLogger.debug("modifyOrder: User "+order.getClientCode() + "'s request for modify order failed with message "+
                            order.getMessage()+ " in "+(System.currentTimeMillis() - tm)+"ms.");
        		}else{
        			belmebexLogger.info("modifyOrder: User "+order.getClientCode() + "'s request for modify order was successful in "+
                            (System.currentTimeMillis() - tm)+"ms.");

        			if(packetToQueue != null && !packetToQueue.isEmpty()){
						// Queue naming, send and -99801 rejection follow modifyOrder.
						queueName = order.getExchange().toLowerCase()+QueueNumber;
						if(queueName != null)
							status = tradeSendToQueue.MQSend(packetToQueue, queueName);					
						if(status == false){
							try{
						    	// The rejection is keyed by the tran id text, not by the FA order
						    	// id used for the modify.
						    	sqlModifyOrder = " {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";
		
							 	callStoredProc = conn.prepareCall(sqlModifyOrder);
                                callStoredProc.setString(1,order.getTranID());
                                callStoredProc.setString(2,order.getExchange());
                                callStoredProc.setInt(3,-99801);
                                callStoredProc.setString(4,"Error while placing Order in Queue"+queueName);
                                callStoredProc.setDouble(5,0);
                                callStoredProc.registerOutParameter(6,Types.INTEGER);
                                callStoredProc.registerOutParameter(7,Types.VARCHAR);
                                callStoredProc.execute();
								
								callStoredProc.close();
								callStoredProc = null;
		
								order.setMessage("Error while placing Modify Order in Queue");
								order.setErrorCode(-99801);
								
								if(order.getErrorCode() == 0)
									belmebexLogger.info("Error while placing Order in Queue :"+queueName);
								
								return new Response(-99802, 
						    			"Modify order rejected due to invalid Queue Name.", order);
							}catch(Exception eR){
								belmebexLogger.warn("TradeAnywhereExecution.modifyOrderInstruction: Exception occurred "+
										eR.getLocalizedMessage());
								return errorResponse(eR);
							}				
						}else{
							belmebexLogger.debug("Message sent to queue successfully");
						}
					}
        				
        		}
        		callStoredProc.close();
        		callStoredProc = null;
        	
        	return new Response(order.getErrorCode(), order.getMessage(),order); 
        	      
        } catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.modifyOrderInstruction: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
			if(checkSQLStatus(sqlEx, order.getClientCode(),order.getOrderPlacedBy())){
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}else{
				return new Response(-1,
	    				 "1010^-1^TradeAnywhereExecution.modifyOrderInstruction: Exception occurred "+sqlEx.getLocalizedMessage(),null);				
			}
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.modifyOrderInstruction: Exception occurred "+e.getLocalizedMessage());
			return new Response(-1,
    				 "1010^-1^TradeAnywhereExecution.modifyOrderInstruction: Exception occurred "+e.getLocalizedMessage(),null);
		}
    }//End of modifyOrderInstruction

	

	

	

	/**
	 * Modifies an executed trade through ORETradeModification. It sends the full placeOrder layout
	 * plus exchange order id, exchange trade id and modify type at 45-47, and returns error code,
	 * tran id, message, packet and queue number at 48-52. Queueing and the -99800 rejection follow
	 * placeOrder, but the queue name contains the word queue.
	 */
	public Response modifyTrade(TradeAnywhereOrder order, java.sql.Connection conn) {
		CallableStatement callStoredProc = null;
		// 52 parameters in total. The comments in the string count placeholders per line.
		String sqlPlaceOrder = " {call ORETradeModification (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," + //16
				"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," + // 28
				"?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;

		String packetToQueue = null;
		try {
			belmebexLogger.debug("modifyTrade: Request received for user " + order.getClientCode() + " for "
					+ order.getExchange() + "." + order.getScrip());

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
			// Term validity is passed unchanged here, including 0, unlike placeOrder.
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

			// The same fixed placeholders as placeOrder fill 34-44.
			callStoredProc.setString(34, null);
			callStoredProc.setString(35, null);
			callStoredProc.setString(36, null);
			callStoredProc.setString(37, null);
			callStoredProc.setString(38, null);
			callStoredProc.setInt(39, 0);
			callStoredProc.setInt(40, 0);

			callStoredProc.setDouble(41, 0.00);
			callStoredProc.setDouble(42, 0.00);
			callStoredProc.setString(43, "0");
			callStoredProc.setString(44, "0");

			// Exchange order id and trade id are public fields and identify the trade being
			// changed.
			callStoredProc.setString(45, order.exchangeOrderID);
			callStoredProc.setString(46, order.exchangeTradeId);
			callStoredProc.setInt(47, order.tradeModifyType);

			// Outputs follow the three trade inputs.
			callStoredProc.registerOutParameter(48, Types.INTEGER);
			callStoredProc.registerOutParameter(49, Types.DECIMAL);
			callStoredProc.registerOutParameter(50, Types.VARCHAR);
			callStoredProc.registerOutParameter(51, Types.VARCHAR);
			callStoredProc.registerOutParameter(52, Types.INTEGER);

			callStoredProc.execute();

			// The new tran id is read as an int, as in placeOrder.
			order.setErrorCode(callStoredProc.getInt(48));
			order.setTranID("" + callStoredProc.getInt(49));
			order.setMessage(callStoredProc.getString(50));
			packetToQueue = callStoredProc.getString(51);
			QueueNumber = callStoredProc.getInt(52);

			if (order.getErrorCode() != 0) {
				belmebexLogger.debug("modifyTrade: User " + order.getClientCode()
						+ "'s request for modifying trade failed with message " + order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("modifyTrade: User " + order.getClientCode()
						+ "'s request for modifying trade was successful with tranID = " + order.getTranID() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
				// Place packet to Queue....
				if (packetToQueue != null && !packetToQueue.isEmpty()) {
					// Example: exchange NSE and queue number 4 give nsequeue4.
					queueName = order.getExchange().toLowerCase() + "queue" + QueueNumber;
					if (queueName != null) {
						status = tradeSendToQueue.MQSend(packetToQueue, queueName);
					}

					if (!status)// if queue Send fails
					{
						try {
							// Record the queue failure as the response for this transaction
							sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
							// The queue failure is recorded as the add response for the new tran
							// id, with -99800.
							callStoredProc = conn.prepareCall(sqlPlaceOrder);

							callStoredProc.setString(1, order.getTranID());
							callStoredProc.setString(2, order.getExchange());
							callStoredProc.setString(3, null);

							callStoredProc.setInt(4, -99800);
							callStoredProc.setString(5, "Error while placing Modify Trade in Queue");
							callStoredProc.setDouble(6, 0.00);

							callStoredProc.registerOutParameter(7, Types.INTEGER);
							callStoredProc.registerOutParameter(8, Types.VARCHAR);
							callStoredProc.execute();

							// The rejection procedure's outputs are copied into the order and then
							// replaced by the fixed message and -99800 below.
							order.setErrorCode(callStoredProc.getInt(7));
							order.setMessage(callStoredProc.getString(8));
							callStoredProc.close();
							callStoredProc = null;

							order.setMessage("Error while placing Modify Trade in Queue");
							order.setErrorCode(-99800);

							if (order.getErrorCode() == 0)
								belmebexLogger.info("Error while placing Modify Trade in Queue");
							// Reply text differs from placeOrder but the code is the same -99800.
							return new Response(-99800, "Modify Trade rejected due to invalid Queue Name.", order);
						} catch (Exception ex) {
							belmebexLogger.warn(
									"TradeAnywhereExecution.modifyTrade: Exception occurred " + ex.getLocalizedMessage());
							return errorResponse(ex);
						}
					} else {
						belmebexLogger.debug("Message sent to queue successfully");
					}

				}
			}
			callStoredProc.close();
			callStoredProc = null;
			return new Response(order.getErrorCode(), order.getMessage(), order);
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred " + sqlEx.getLocalizedMessage(),
					sqlEx);
			// Connection-type SQL errors get the failure code; others get -1 with the 1010 prefix.
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			else
				return new Response(-1, "1010^-1^TradeAnywhereExecution.modifyTrade: Exception occurred "
					+ sqlEx.getLocalizedMessage(), null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1,
					"1010^-1^TradeAnywhereExecution.modifyTrade: Exception occurred " + e.getLocalizedMessage(), null);
		}

	}

	/**
	 * Places a margin-plus order through OREAddOrder_M with the same 44 inputs as placeOrder and
	 * no queue step. Outputs 45-48 give error code, first tran id, message and second tran id.
	 */
	public Response placeMarginPlusOrder(TradeAnywhereOrder order, java.sql.Connection conn) {
		CallableStatement callStoredProc = null;

		// 48 parameters: the placeOrder inputs without 50-52, followed by four outputs.
		String sqlPlaceOrder = " {call OREAddOrder_M (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try {
			belmebexLogger.debug("placeMarginPlusOrder: Request received for user " + order.getClientCode() + " for "
					+ order.getExchange() + "." + order.getScrip());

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

			callStoredProc.setDouble(41, 0.00);
			callStoredProc.setDouble(42, 0.00);
			callStoredProc.setString(43, "0");
			callStoredProc.setString(44, "0");

			// Both tran id outputs are declared here, the first as DECIMAL and the second as
			// INTEGER.
			callStoredProc.registerOutParameter(45, Types.INTEGER);
			callStoredProc.registerOutParameter(46, Types.DECIMAL);
			callStoredProc.registerOutParameter(47, Types.VARCHAR);
			callStoredProc.registerOutParameter(48, Types.INTEGER);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(45));

			// Both ids are joined with a caret. Example: 7001 and 7002 give 7001^7002, and the
			// success log splits at that caret.
			order.setTranID(callStoredProc.getInt(46) + "^" + callStoredProc.getInt(48));
			order.setMessage(callStoredProc.getString(47));

			// The failure log does not split the id, so a missing caret matters only on success.
			if (order.getErrorCode() != 0)
				belmebexLogger.debug("placeMarginPlusOrder: User " + order.getClientCode()
						+ "'s request for placing order failed with message " + order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			else
				belmebexLogger.info("placeMarginPlusOrder: User " + order.getClientCode()
						+ "'s request for placing order was successful with tranID = "
						+ order.getTranID().substring(0, order.getTranID().indexOf("^")) + " and "
						+ order.getTranID().substring(order.getTranID().indexOf("^") + 1) + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			callStoredProc.close();
			callStoredProc = null;
			// The combined id reaches the client inside the order object.
			return new Response(order.getErrorCode(), order.getMessage(), order);
		} catch (SQLException sqlEx) {
			belmebexLogger.warn(
					"TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred " + sqlEx.getLocalizedMessage(),
					sqlEx);
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			else
				return new Response(-1,
					"1010^-1^TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred "
							+ sqlEx.getLocalizedMessage(),
					null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred " + e.getLocalizedMessage());

			return new Response(-1,
					"1010^-1^TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred "
							+ e.getLocalizedMessage(),
					null);
		}

	}

	

	

	

	/**
	 * Runs ORENetPositionMIS for the report filters. It returns the report object itself as
	 * payload and does not split it into pages.
	 */
	public Response getNetPostionReport(TradeAnywhereReport report, java.sql.Connection conn, Object buffer) {

		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// 12 parameters: ten inputs and then the status and message outputs.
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

			// executeQuery needs the procedure to return a result set. If it returns none, the
			// driver throws and errorResponse answers.
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				// Status outputs are copied only when processResultSet returns true. Otherwise the
				// report keeps whatever code and message it already held.
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(11));
					report.setMessage(callStoredProc.getString(12));
				}
			}

			if (report.getErrorCode() != 0)
				belmebexLogger.debug("getNetPositionReport: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			else
				belmebexLogger.info("getNetPositionReport: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;

			// The caller's buffer is cleared only after the procedure has finished.
			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			// The whole report object is the payload; no page array is built.
			return new Response(report.getErrorCode(), report.getMessage(), report);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getNetPositionReport: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}

	}

	/**
	 * Runs OREClientActivityMIS_CTCL and returns the buffered rows as an array of report pages,
	 * one page per chunk in the report's temp list.
	 */
	public Response getClientActivityReport(TradeAnywhereReport report, java.sql.Connection conn, Object buffer) {

		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// 17 parameters, with the outputs at 14-15 followed by two more inputs.
		String sqlClientActivity = "{call OREClientActivityMIS_CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getClientActivityReport: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlClientActivity);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.reportDate);
			callStoredProc.setString(8, report.orderBY);
			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.requestedBy);
			// Report type is an integer from the report; order type and category follow as text.
			callStoredProc.setInt(11, report.getReportType());
			callStoredProc.setString(12, report.orderType);
			callStoredProc.setString(13, report.orderCategory);

			// Time stamp and last update time come after the outputs, at 16 and 17.
			callStoredProc.registerOutParameter(14, Types.INTEGER);
			callStoredProc.registerOutParameter(15, Types.VARCHAR);
			callStoredProc.setString(16, report.timeStamp);
			callStoredProc.setString(17, report.lastUpdationTime);

			// The report consumes the result set through processResultSet. Statuses are copied
			// only on success.
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(14));
					report.setMessage(callStoredProc.getString(15));
				}
			}

			if (report.getErrorCode() != 0)
				belmebexLogger.debug("getClientActivityReport: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			else
				belmebexLogger.info("getClientActivityReport: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;

			// The optional output buffer is cleared before the pages are built from the report's
			// own lists.
			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			// One page per chunk in the temp list. Each page gets the request's name, total count,
			// column list and client code.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Last-record mark is total divided by the chunks still remaining, with integer
				// division. Example: 250 records in 3 chunks give 83, 125 and 250.
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.clientCode = report.clientCode;
				rpt.setColumnList(report.getColumnList());

				reports[i] = rpt;
			}

			// With several pages, only the last is marked complete and given the message. An empty
			// temp list makes the index reports.length-1 equal -1, which throws, and the generic
			// handler answers with its no-record reply.
			if (reports.length > 1) {
				reports[(reports.length - 1)].setDownloadComplete();
				reports[(reports.length - 1)].setMessage(report.getMessage());
				return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(),
						reports);
			} else {
				// With one page its mark is already total/1. It is set to the total again and the
				// page gets the message.
				reports[(reports.length - 1)].setDownloadComplete();
				reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
				reports[(reports.length - 1)].setMessage(report.getMessage());
				return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(),
						reports);
			}
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getClientActivityMIS: Exception occurred "
					+ sqlEx.getLocalizedMessage(), sqlEx);
			// Connection-type SQL errors return the report stamped with the failure code. Other
			// SQL errors give a 1020 no-record message with the error text appended.
			if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			else
				return new Response(-1, "1020^-1^TradeAnywhereExecution.getClientActivityMIS:  No Record Found.."
					+ sqlEx.getLocalizedMessage(), null);
				
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getClientActivityMIS: Exception occurred " + e.getLocalizedMessage());

			// Generic failures, including an empty temp list, reply with a fixed 1020 no-record
			// text.
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getClientActivityMIS:  No Record Found..", null);
		}
	}
	
	/**
	 * Function to get Beneficiary/Obligation/DP Margin/DP Free Stock/Assets Report.
	 */
	public Response getAMSReport(TradeAnywhereReport report, Connection conn, Object buffer)
	{
		// Serves the five AMS report names through one procedure. The name decides the type code
		// sent in slot 5.
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlDPPosition = "{call OREClientDPPositionMIS(?,?,?,?,?,?,?,?,?,?)}";
		
		long tm = System.currentTimeMillis();
		try
		{
			belmebexLogger.debug(new StringBuilder("getAMSReport: User ")
								 .append(report.requestedBy)
								 .append(" requested for ")
								 .append(report.getReportName())
								 .append(" report.").toString());
			
			// 10 parameters. Outputs sit at 7-8, between the trading account and the two time
			// stamps.
			callStoredProc = conn.prepareCall(sqlDPPosition);
			
			//Setup parameters.
			callStoredProc.setString(1, report.sessionNo);		//Session No.
			callStoredProc.setString(2, report.clientCode);		//Client Code.
			callStoredProc.setInt(3, report.source);			//Source.
			callStoredProc.setString(4, report.requestedBy);	//Requested by.
			// The report name selects the type code: Beneficiary BEN, Obligation OBL, DPMargin
			// DPH, DPFreeStock DPF, Assets ALL. executeReport sends only these five names here.
			if(report.getReportName().equalsIgnoreCase("Beneficiary"))
			{
				callStoredProc.setString(5, "BEN");				//Report Type.
			}
			else if(report.getReportName().equalsIgnoreCase("Obligation")) 
			{
				callStoredProc.setString(5, "OBL");
			}
			else if(report.getReportName().equalsIgnoreCase("DPMargin")) 
			{
				callStoredProc.setString(5, "DPH");
			}
			else if(report.getReportName().equalsIgnoreCase("DPFreeStock")) 
			{
				callStoredProc.setString(5, "DPF");
			}
			else if(report.getReportName().equalsIgnoreCase("Assets")) 
			{
				callStoredProc.setString(5, "ALL");
			}
			callStoredProc.setString(6, report.tradingAccount);		//TradingAccount.
			callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);		//OUT - Int_Status.
			callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);		//OUT - vc_message.
			callStoredProc.setString(9, "");		//dTimestamp.
			callStoredProc.setString(10, report.timeStamp);		//TimeStamp.
			
			// Result handling matches the other reports: statuses are copied only after
			// processResultSet succeeds.
			rs = callStoredProc.executeQuery();
			if(rs != null)
				if(report.processResultSet(rs))
				{
					//Report Processed.
					report.setErrorCode(callStoredProc.getInt(7));
					report.setMessage(callStoredProc.getString(8));
				}
			
			if (report.getErrorCode() != 0)				
			{
				belmebexLogger.debug(new StringBuilder("getAMSReport: User ")
									 .append(report.requestedBy)
									 .append("'s request for report ")
									 .append(report.getReportName())
									 .append(" failed with message ")
									 .append(report.getMessage())
									 .append(" in ")
									 .append((System.currentTimeMillis()-tm))
									 .append("ms.").toString());
			}
			else
			{
				belmebexLogger.info(new StringBuilder("getBeneficiaryReport: User ")
									.append(report.requestedBy)
									.append("'s request for report ")
									.append(report.getReportName())
									.append(" was successful in ")
									.append((System.currentTimeMillis()-tm))
									.append("ms.").toString());
			}

			// Statement closing and buffer clearing happen before paging, as in the other report
			// methods.
			callStoredProc.close();callStoredProc = null;
			
			if (rs != null)
				rs = null;
			
			//Clear Opt Buffer.
			if(buffer != null)
				((BufferInterface)buffer).clearBuffer();
			
			//Format the Trading data in multiple pages
			if(report.getErrorCode() == Integer.MAX_VALUE)
				report.setErrorCode(1000);
			
			// Before paging, an error code of Integer.MAX_VALUE is rewritten to 1000. Pages use
			// the shared split: for example 90 records in 2 chunks give last-record marks 45 and
			// 90.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i=0; i< reports.length;i++)
			{
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// The last page is marked complete but is not given the message, unlike the
				// activity report.
				rpt.setLastRecord((report.getTotalNoOfRecords()/(size--)));
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}
			
			if (reports.length > 1)
			{	
				reports[reports.length-1].setDownloadComplete();
				return new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}
			else
			{
				reports[reports.length-1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}
		}
		catch(SQLException sqlEx)
		{
			// Connection-type SQL errors get the failure code. Other SQL errors give a 1020
			// no-record message with the error text.
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getAMSReport: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(),sqlEx);
			if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
			
			return new Response(-1,new StringBuilder("1020^-1^TradeAnywhereExecution.getAMSReport:  No Record Found..").append(sqlEx.getLocalizedMessage()).toString(),null);
		}
		catch(Exception e)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getAMSReport: Exception occurred ")
								.append(e.getLocalizedMessage()).toString());
			
			return new Response(-1,"1020^-1^TradeAnywhereExecution.getAMSReport:  No Record Found...",null);
		}
	}
	
	/**
	 * Function to get Collateral Report.
	 */
	public Response getCollateralReport(TradeAnywhereReport report, Connection conn, Object buffer)
	{
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// Nine parameters. Outputs are the last two.
		String sqlCollateral = "{call OreFNOCollateralDetailsMIS(?,?,?,?,?,?,?,?,?)}";
		
		long tm = System.currentTimeMillis();
		try
		{
			belmebexLogger.debug(new StringBuilder("getCollateralReport: User ")
								 .append(report.requestedBy)
								 .append(" requested for report.").toString());
			
			callStoredProc = conn.prepareCall(sqlCollateral);
			
			//Setup parameters.
			callStoredProc.setString(1, report.sessionNo);		//Session No.
			// After the session, this procedure takes source, requester, client, scrip, mark flag
			// and time stamp, an order that differs from the activity reports.
			callStoredProc.setInt(2, report.source);			//Source.
			callStoredProc.setString(3, report.requestedBy);	//Requested by.
			callStoredProc.setString(4, report.clientCode);		//Client Code.
			callStoredProc.setString(5, report.scrip);	    	//Scrip.
			callStoredProc.setString(6, report.markUnmark);		//MarkUnmark.
			callStoredProc.setString(7, report.timeStamp);		//TimeStamp.
			callStoredProc.registerOutParameter(8, java.sql.Types.INTEGER);	//OUT - Int_Status.
			callStoredProc.registerOutParameter(9, java.sql.Types.VARCHAR);	//OUT - vc_message.
			
			
			// Statuses come from outputs 8 and 9 once the report has taken the rows.
			rs = callStoredProc.executeQuery();
			if(rs != null)
				if(report.processResultSet(rs))
				{
					//Report Processed.
					report.setErrorCode(callStoredProc.getInt(8));
					report.setMessage(callStoredProc.getString(9));
				}
			
			if (report.getErrorCode() != 0)				
			{
				belmebexLogger.debug(new StringBuilder("getCollateralReport: User ")
									 .append(report.requestedBy)
									 .append("'s request for report failed with message ")
									 .append(report.getMessage())
									 .append(" in ")
									 .append((System.currentTimeMillis()-tm))
									 .append("ms.").toString());
			}
			else
			{
				belmebexLogger.info(new StringBuilder("getCollateralReport: User ")
									.append(report.requestedBy)
									.append("'s request for report was successful in ")
									.append((System.currentTimeMillis()-tm))
									.append("ms.").toString());
			}

			callStoredProc.close();callStoredProc = null;
			
			if (rs != null)
				rs = null;
			
			//Clear Opt Buffer.
			if(buffer != null)
				((BufferInterface)buffer).clearBuffer();
			
			//Format the Trading data in multiple pages
			Report[] reports = new Report[report.getTempList().size()];
			// Pages carry no client code here, unlike most other report methods.
			int size = reports.length;
			for (int i=0; i< reports.length;i++)
			{
				// Pages are declared as Report, so only Report setters are used on them.
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord((report.getTotalNoOfRecords()/(size--)));
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			
			if (reports.length > 1)
			{	
				reports[reports.length-1].setDownloadComplete();
				return new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}
			else
			{
				reports[reports.length-1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}
		}
		catch(SQLException sqlEx)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getCollateralReport: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(),sqlEx);
			if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
			
			// Other SQL errors give a fixed 1020 no-record reply without the error text.
			return new Response(-1,"1020^-1^TradeAnywhereExecution.getCollateralReport:  No Record Found...",null);
		}
		catch(Exception e)
		{
			belmebexLogger.warn(new StringBuilder("1020^-1^TradeAnywhereExecution.getCollateralReport: Exception occurred ")
								.append(e.getLocalizedMessage()).toString());
			
			return new Response(-1,"1020^-1^TradeAnywhereExecution.getCollateralReport: No Record Found..",null);
		}
	}
	
	/**
	 * Function to get Client Margin Report.
	 */
	public Response getClientMarginReport(TradeAnywhereReport report, Connection conn, Object buffer)
	{
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// Seven parameters, with the output format fixed to CashCorpusOut.
		String sqlBPReport = "{call OREGenerateBPReport(?,?,?,?,?,?,?)}";
		
		long tm = System.currentTimeMillis();
		try
		{
			belmebexLogger.debug(new StringBuilder("getClientMarginReport: User ")
								 .append(report.requestedBy)
								 .append(" requested for report.").toString());
			
			callStoredProc = conn.prepareCall(sqlBPReport);
			
			//Setup parameters.
			callStoredProc.setString(1, report.sessionNo);		//Session No.
			// This procedure takes source before requester and client, after the session.
			callStoredProc.setInt(2, report.source);			//Source.
			callStoredProc.setString(3, report.requestedBy);	//Requested by.
			callStoredProc.setString(4, report.clientCode);		//Client Code.
			callStoredProc.setString(5, "CashCorpusOut");	    //Output Format.
			
			callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);	//OUT - Int_Status.
			callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);	//OUT - vc_message.
			
			
			// Statuses come from outputs 6 and 7 once processResultSet succeeds.
			rs = callStoredProc.executeQuery();
			if(rs != null)
				if(report.processResultSet(rs))
				{
					//Report Processed.
					report.setErrorCode(callStoredProc.getInt(6));
					report.setMessage(callStoredProc.getString(7));
				}
			
			if (report.getErrorCode() != 0)				
			{
				belmebexLogger.debug(new StringBuilder("getClientMarginReport: User ")
									 .append(report.requestedBy)
									 .append("'s request for report failed with message ")
									 .append(report.getMessage())
									 .append(" in ")
									 .append((System.currentTimeMillis()-tm))
									 .append("ms.").toString());
			}
			else
			{
				belmebexLogger.info(new StringBuilder("getClientMarginReport: User ")
									.append(report.requestedBy)
									.append("'s request for report was successful in ")
									.append((System.currentTimeMillis()-tm))
									.append("ms.").toString());
			}

			callStoredProc.close();callStoredProc = null;
			
			if (rs != null)
				rs = null;
			
			//Clear Opt Buffer.
			if(buffer != null)
				((BufferInterface)buffer).clearBuffer();
			
			//Format the Trading data in multiple pages
			Report[] reports = new Report[report.getTempList().size()];
			// Pages follow the shared split. A single chunk of 12 records gets a last-record mark
			// of 12.
			int size = reports.length;
			for (int i=0; i< reports.length;i++)
			{
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord((report.getTotalNoOfRecords()/(size--)));
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}
			
			if (reports.length > 1)
			{	
				reports[reports.length-1].setDownloadComplete();
				return new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}
			else
			{
				reports[reports.length-1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}
		}
		catch(SQLException sqlEx)
		{
			// Connection-type SQL errors get the failure code. Other SQL errors return a no-record
			// text without the 1020 prefix.
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getClientMarginReport: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(),sqlEx);
			if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
			
			return new Response(-1,"TradeAnywhereExecution.getClientMarginReport:  No Record Found...",null);
		}
		catch(Exception e)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getClientMarginReport: Exception occurred ")
								.append(e.getLocalizedMessage()).toString());
			
			// Generic failures give errorResponse here, unlike most report methods.
			return errorResponse(e);
		}
	}
	
	/**
	 * Function to get Client Activity Date Report.
	 * @param report Report request.
	 * @param conn DB Connection
	 * @param buffer Buffer
	 * @return Response.
	 */
	public Response getClientActivityDate(TradeAnywhereReport report, Connection conn, Object buffer)
	{
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// Eleven parameters: nine filters, then the status and message outputs.
		String sqlClientActivityDate = "{call OREClientActivityDate(?,?,?,?,?,?,?,?,?,?,?)}";
		
		long tm = System.currentTimeMillis();
		try
		{
			belmebexLogger.debug(new StringBuilder("getClientActivityDate: User ")
								 .append(report.requestedBy)
								 .append(" requested for report.").toString());
			
			callStoredProc = conn.prepareCall(sqlClientActivityDate);
			
			//Setup parameters.
			callStoredProc.setString(1, report.sessionNo);		//Session No.
			callStoredProc.setString(2, report.clientCode);		//Client Code.
			callStoredProc.setString(3, report.tradingAccount);	//Trading Account.
			callStoredProc.setString(4, report.exchange);		//Exchange.
			callStoredProc.setString(5, report.group);		    //Group.
			callStoredProc.setString(6, report.scrip);		    //Scrip.
			callStoredProc.setInt(7, report.source);			//Source.
			callStoredProc.setString(8, report.requestedBy);	//RequestedBy.
			// Report type is the integer from the report object.
			callStoredProc.setInt(9, report.getReportType());	//Report Type.
			
			callStoredProc.registerOutParameter(10, java.sql.Types.INTEGER);	//OUT - Int_Status.
			callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);	//OUT - vc_message.
			
			
			// Statuses come from outputs 10 and 11 once the rows have been taken.
			rs = callStoredProc.executeQuery();
			if(rs != null)
				if(report.processResultSet(rs))
				{
					//Report Processed.
					report.setErrorCode(callStoredProc.getInt(10));
					report.setMessage(callStoredProc.getString(11));
				}
			
			if (report.getErrorCode() != 0)				
			{
				belmebexLogger.debug(new StringBuilder("getClientActivityDate: User ")
									 .append(report.requestedBy)
									 .append("'s request for report failed with message ")
									 .append(report.getMessage())
									 .append(" in ")
									 .append((System.currentTimeMillis()-tm))
									 .append("ms.").toString());
			}
			else
			{
				belmebexLogger.info(new StringBuilder("getClientActivityDate: User ")
									.append(report.requestedBy)
									.append("'s request for report was successful in ")
									.append((System.currentTimeMillis()-tm))
									.append("ms.").toString());
			}

			callStoredProc.close();callStoredProc = null;
			
			if (rs != null)
				rs = null;
			
			//Clear Opt Buffer.
			if(buffer != null)
				((BufferInterface)buffer).clearBuffer();
			
			//Format the Trading data in multiple pages
			Report[] reports = new Report[report.getTempList().size()];
			// Pages use total divided by the remaining chunks. Example: 9 records in 3 chunks give
			// 3, 4 and 9.
			int size = reports.length;
			for (int i=0; i< reports.length;i++)
			{
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord((report.getTotalNoOfRecords()/(size--)));
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode; 
				reports[i] = rpt;
			}
			
			if (reports.length > 1)
			{	
				reports[reports.length-1].setDownloadComplete();
				return new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}
			else
			{
				reports[reports.length-1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}
		}
		catch(SQLException sqlEx)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getClientActivityDate: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(),sqlEx);
			if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
			
			// Other SQL errors give a 1020 no-record message with the error text.
			return new Response(-1,new StringBuilder("1020^-1^TradeAnywhereExecution.getClientActivityDate:  No Record Found..").append(sqlEx.getLocalizedMessage()).toString(),null);
		}
		catch(Exception e)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getClientActivityDate: Exception occurred ")
								.append(e.getLocalizedMessage()).toString());
			
			return new Response(-1,"1020^-1^TradeAnywhereExecution.getClientActivityDate:  No Record Found..",null);
		}
	}

	
	/**
	 * Runs ORETradeLogMIS__CTCL with the usual filters plus last update date and time, and pages
	 * the result like the other reports.
	 */
	public Response getTradeLogReport(TradeAnywhereReport report, Connection conn, Object bI)
	{
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// 16 parameters, with the outputs at 14-15 and one trailing input.
		String sqlTradeLog = "{call ORETradeLogMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try
		{
			String user = report.requestedBy;
			belmebexLogger.debug(new StringBuilder("getTradeLogReport: User ").append(user).append(" requested for report.").toString());

			callStoredProc = conn.prepareCall(sqlTradeLog);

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
			callStoredProc.setInt(11, report.getReportType());

			// Last update date and time may be null. This method passes them unchanged, unlike
			// getM2MBPLReport.
			callStoredProc.setString(12, report.lastUpdationDate); 
			callStoredProc.setString(13, report.lastUpdationTime);

			callStoredProc.registerOutParameter(14, Types.INTEGER);
			callStoredProc.registerOutParameter(15, Types.VARCHAR);
			// Input 16 is always null.
			callStoredProc.setString(16, null);

			rs = callStoredProc.executeQuery();

			if(rs != null)
			{
				if(report.processResultSet(rs))
				{
					report.setErrorCode(callStoredProc.getInt(14));
					report.setMessage(callStoredProc.getString(15));
				}
			}

			// The statement is closed before the status is logged. The status was already copied
			// from the outputs.
			callStoredProc.close();
			callStoredProc = null;

			if(rs != null)
				rs = null;

			// Log level depends on the procedure's code: debug for failures, info for success.
			if(report.getErrorCode() != 0)
			{
				belmebexLogger.debug(new StringBuilder("getTradeLogReport: User ").append(user).append("'s request for report failed with message ").append(report.getMessage()).append(" in ").append(System.currentTimeMillis()- tm).append("ms.").toString());
			}
			else
			{
				belmebexLogger.info(new StringBuilder("getTradeLogReport: User ").append(user).append("'s request for report was successful in ").append(System.currentTimeMillis()- tm).append("ms.").toString());
			}

			if (bI != null)
			{
				((BufferInterface)bI).clearBuffer();
			}

			TradeAnywhereReport rpt;
			Report[] reports = new Report[report.getTempList().size()];
			// Pages use the shared split and carry the client code.
			int size = reports.length;
			for(int i = 0; i < reports.length; i++)
			{
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList( (List) report.getTempList().get(i) );		
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;

				reports[i] = rpt;
			}
			Response response;
			
			// With more than one page only the last is marked complete. Otherwise the single page
			// is completed and its mark set to the total.
			if(reports.length > 1)
			{
				reports[reports.length - 1].setDownloadComplete();
				
				// String.valueOf turns a null name or message into the text null instead of
				// throwing.
				response = new Response(report.getErrorCode(), String.valueOf(report.getReportName()).concat(": ").concat(String.valueOf(report.getMessage())), reports);		
				return response;
			}
			
			reports[reports.length - 1].setDownloadComplete();
			
			reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
			
			response = new Response(report.getErrorCode(), String.valueOf(report.getReportName()).concat(": ").concat(String.valueOf(report.getMessage())), reports);		
			return response;
		}
		catch (SQLException sqlEx)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getTradeLogReport: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);			
			// Connection-type SQL errors get the failure code. Other SQL errors give a 1020
			// no-record text with the error.
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			else
				return new Response(-1, new StringBuilder("1020^-1^TradeAnywhereExecution.getTradeLogReport:  No Record Found..") .append( sqlEx.getLocalizedMessage()).toString(), null);
			
		}
		catch (Exception e)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getTradeLogReport: Exception occurred ").append(e.getLocalizedMessage()).toString());
			// Generic failures, an empty temp list among them, give a fixed 1020 no-record text.
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getTradeLogReport:  No Record Found...", null);	
		}
	}


	/**
	 * Fetches one order's details by tran id through OREGetOrderDetails and pages the rows. The
	 * pages carry no client code.
	 */
	public Response getOrderDetailsReport(TradeAnywhereReport report, Connection conn, Object bI)
	{

		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// Six parameters: session, tran id, source, requester and two outputs.
		String sqlOrderDetails = "{call OREGetOrderDetails(?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try
		{
			String user = report.requestedBy;
			belmebexLogger.debug(new StringBuilder("getOrderDetailsReport: User ").append(user).append(" requested for report.").toString());

			callStoredProc = conn.prepareCall(sqlOrderDetails);

			callStoredProc.setString(1, report.sessionNo);        
			// The tran id is sent as text, taken from the report's public field.
			callStoredProc.setString(2, report.tranID);
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.requestedBy);	


			callStoredProc.registerOutParameter(5, Types.INTEGER);
			callStoredProc.registerOutParameter(6, Types.VARCHAR);

			rs = callStoredProc.executeQuery();

			if(rs != null)
			{
				// Statuses come from outputs 5 and 6 once the rows have been taken.
				if(report.processResultSet(rs))
				{
					report.setErrorCode(callStoredProc.getInt(5));
					report.setMessage(callStoredProc.getString(6));
				}
			}

			if(report.getErrorCode() != 0)
			{
				belmebexLogger.debug(new StringBuilder("getOrderDetailsReport: User ").append(user).append("'s request for report failed with message ").append(report.getMessage()).append(" in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
			}
			else
			{
				belmebexLogger.info(new StringBuilder("getOrderDetailsReport: User ").append(user).append("'s request for report was successful in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
			}

			callStoredProc.close();
			callStoredProc = null;

			if(rs != null)
				rs = null;

			if (bI != null)
			{
				((BufferInterface)bI).clearBuffer();
			}

			// Pages are declared as Report, so the client code field is not set.
			Report rpt;
			Report[] reports = new Report[report.getTempList().size()];
			// Example: 5 records in 2 chunks give last-record marks 2 and 5.
			int size = reports.length;
			for(int i = 0; i < reports.length; i++)
			{
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList( (List) report.getTempList().get(i) );		
				rpt.setColumnList(report.getColumnList());

				reports[i] = rpt;
			}
			Response response;
			
			if(reports.length > 1)
			{
				reports[reports.length - 1].setDownloadComplete();
				
				response = new Response(report.getErrorCode(), String.valueOf(report.getReportName()).concat(": ").concat(String.valueOf(report.getMessage())), reports);		
				return response;
			}
			
			// A single page is completed and its mark set to the total.
			reports[reports.length - 1].setDownloadComplete();
			
			reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
			
			response = new Response(report.getErrorCode(), String.valueOf(report.getReportName()).concat(": ").concat(String.valueOf(report.getMessage())), reports);		
			return response;
		}
		catch (SQLException sqlEx)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getOrderDetailsReport: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);			
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			else
				return new Response (-1, new StringBuilder("1020^-1^TradeAnywhereExecution.getOrderDetailsReport:  No Record Found..") .append( sqlEx.getLocalizedMessage()).toString() , null);
		}
		catch (Exception e)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getOrderDetailsReport: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getOrderDetailsReport:  No Record Found..", null);	
		}

	}


	/**
	 * Runs OREOrderBookMIS for the order book, filtered by order category, time stamp and last
	 * update time, and pages the rows.
	 */
	public Response getPendingOrderReport(TradeAnywhereReport report, Connection conn, Object bI)
	{

		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// 16 parameters, with the outputs at 13-14 and two trailing inputs.
		String sqlPendingOrder = "{call OREOrderBookMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try
		{
			String user = report.requestedBy;
			belmebexLogger.debug(new StringBuilder("getPendingOrderReport: User ").append(user).append(" requested for report.").toString());

			callStoredProc = conn.prepareCall(sqlPendingOrder);

			callStoredProc.setString(1, report.sessionNo);        
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);   			
			callStoredProc.setString(6, report.scrip);	

			callStoredProc.setString(7, report.period);	
			callStoredProc.setString(8, report.orderBY);

			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.requestedBy);	

			callStoredProc.setInt(11, report.getReportType());	
			// Order category narrows which orders the book returns.
			callStoredProc.setString(12, report.orderCategory);

			callStoredProc.registerOutParameter(13, Types.INTEGER);
			callStoredProc.registerOutParameter(14, Types.VARCHAR);

			// Time stamp and last update time follow the outputs.
			callStoredProc.setString(15, report.timeStamp);
			callStoredProc.setString(16, report.lastUpdationTime);

			rs = callStoredProc.executeQuery();

			if(rs != null)
			{
				if(report.processResultSet(rs))
				{
					report.setErrorCode(callStoredProc.getInt(13));
					report.setMessage(callStoredProc.getString(14));
				}
			}

			if(report.getErrorCode() != 0)
			{
				belmebexLogger.debug(new StringBuilder("getPendingOrderReport: User ").append(user).append("'s request for report failed with message ").append(report.getMessage()).append(" in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
			}
			else
			{
				belmebexLogger.info(new StringBuilder("getPendingOrderReport: User ").append(user).append("'s request for report was successful in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
			}

			callStoredProc.close();
			callStoredProc = null;

			if(rs != null)
				rs = null;

			if (bI != null)
			{
				((BufferInterface)bI).clearBuffer();
			}

			TradeAnywhereReport rpt;
			Report[] reports = new Report[report.getTempList().size()];
			// Pages carry the client code and use the shared split.
			int size = reports.length;
			for(int i = 0; i < reports.length; i++)
			{
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList( (List) report.getTempList().get(i) );		
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;

				reports[i] = rpt;
			}
			
			Response response;
			// Only a multi-page result skips resetting the last page's mark.
			if(reports.length > 1)
			{
				reports[reports.length - 1].setDownloadComplete();
				
				response = new Response(report.getErrorCode(), String.valueOf(report.getReportName()).concat(": ").concat(String.valueOf(report.getMessage())), reports);		
				return response;
			}
			
			reports[reports.length - 1].setDownloadComplete();
			
			reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
			
			response = new Response(report.getErrorCode(), String.valueOf(report.getReportName()).concat(": ").concat(String.valueOf(report.getMessage())), reports);		
			return response;
		}
		catch (SQLException sqlEx)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getPendingOrderReport: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);			
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			else
				return new Response (-1, new StringBuilder("1020^-1^TradeAnywhereExecution.getPendingOrderReport:  No Record Found. ") .append( sqlEx.getLocalizedMessage()).toString() , null);
		}
		catch (Exception e)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getPendingOrderReport: Exception occurred ").append(e.getLocalizedMessage()).toString());
			// Generic failures reply with a short 1020 no-record text.
			return new Response(-1, "1020^-1^No Records Found", null);	
		}

	}

	public Response getM2MBPLReport(TradeAnywhereReport report, Connection conn, Object bI)
	{

		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// Serves both NetPosition and M2MBPL names. The request's M2MBPLFor field decides what the
		// procedure computes.
		String sqlM2MBPLMIS = "{call OREClientM2MBPLMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try
		{
			String user = report.requestedBy;
			belmebexLogger.debug(new StringBuilder("getM2MBPLReport: User ").append(user).append(" requested for report.").toString());

			callStoredProc = conn.prepareCall(sqlM2MBPLMIS);

			callStoredProc.setString(1, report.sessionNo);        
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);   			
			callStoredProc.setString(6, report.scrip);	
			callStoredProc.setString(7, report.orderBY);
			callStoredProc.setString(8, report.requestedBy);	
			callStoredProc.setInt(9, report.source);
			// M2MBPLFor is sent as text without any check.
			callStoredProc.setString(10, report.M2MBPLFor);

			// A null last update date or time is sent as a single space, not as SQL null.
			if(report.lastUpdationDate == null)
				callStoredProc.setString(11, " ");
			else
				callStoredProc.setString(11, report.lastUpdationDate);

			// The same single-space substitution applies to the time.
			if(report.lastUpdationTime == null)
				callStoredProc.setString(12, " ");	
			else
				callStoredProc.setString(12, report.lastUpdationTime);	


			callStoredProc.registerOutParameter(13, Types.INTEGER);
			callStoredProc.registerOutParameter(14, Types.VARCHAR);

			rs = callStoredProc.executeQuery();

			if(rs != null)
			{
				if(report.processResultSet(rs))
				{
					report.setErrorCode(callStoredProc.getInt(13));
					report.setMessage(callStoredProc.getString(14));
				}
			}

			if(report.getErrorCode() != 0)
			{
				belmebexLogger.debug(new StringBuilder("getM2MBPLReport: User ").append(user).append("'s request for report failed with message ").append(report.getMessage()).append(" in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
			}
			else
			{
				belmebexLogger.info(new StringBuilder("getM2MBPLReport: User ").append(user).append("'s request for report was successful in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
			}

			callStoredProc.close();
			callStoredProc = null;

			if(rs != null)
				rs = null;

			if (bI != null)
			{
				((BufferInterface)bI).clearBuffer();
			}

			TradeAnywhereReport rpt;
			Report[] reports = new Report[report.getTempList().size()];
			// Example: 100 records in 4 chunks give last-record marks 25, 33, 50 and 100.
			int size = reports.length;
			for(int i = 0; i < reports.length; i++)
			{
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList( (List) report.getTempList().get(i) );		
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;

				reports[i] = rpt;
			}
			
			Response response;
			if(reports.length > 1)
			{
				reports[reports.length - 1].setDownloadComplete();
				
				response = new Response(report.getErrorCode(), String.valueOf(report.getReportName()).concat(": ").concat(String.valueOf(report.getMessage())), reports);		
				return response;
			}
			
			reports[reports.length - 1].setDownloadComplete();
			
			reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
			
			response = new Response(report.getErrorCode(), String.valueOf(report.getReportName()).concat(": ").concat(String.valueOf(report.getMessage())), reports);		
			return response;
			
		}
		catch (SQLException sqlEx)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getM2MBPLReport: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);			
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			else
				return new Response(-1, new StringBuilder("1020^-1^TradeAnywhereExecution.getM2MBPLReport:  No Record Found..") .append( sqlEx.getLocalizedMessage()).toString(), null);
		}
		catch (Exception e)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getM2MBPLReport: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getM2MBPLReport:  No Record Found...", null);	
		}

	}

	
	/**
	 * Saves a user's column list for one report kind through ORESaveReportColumnList. It replies
	 * with the trading message as payload, its type set to 33.
	 */
	private Response doSaveReport(TradeAnywhereTradingMessage trading, String user, int reportType, String columnList, Connection conn)
	{
		CallableStatement callStoredProc = null;
		// Six parameters: user, pending-orders list, trades list, two outputs, and the
		// net-position list at 6.
		String sqlSaveReport = " {call ORESaveReportColumnList (?,?,?,?,?,?)}";
		try
		{
			callStoredProc = conn.prepareCall(sqlSaveReport);

			callStoredProc.setString(1, user);
			// The column list fills exactly one slot: 2 for pending orders (type 2), 3 for trades
			// (type 1), 6 for net position (type 4). Any other type sends null in all three slots.
			callStoredProc.setString(2, (reportType == PENDINGORDERSREPORT)? columnList : null);
			callStoredProc.setString(3, (reportType == TRADESREPORT)? columnList : null);

			// Outputs sit between the trades slot and the net-position slot.
			callStoredProc.registerOutParameter(4, Types.INTEGER);
			callStoredProc.registerOutParameter(5, Types.VARCHAR);
			
			// With report type 4, only this slot carries the list.
			callStoredProc.setString(6, (reportType == NETPOSITIONREPORT)? columnList : null);

			callStoredProc.execute();

			// The procedure's code and message become the reply's code and message.
			int errorCode = callStoredProc.getInt(4);
			String message = callStoredProc.getString(5);

			callStoredProc.close ();
			callStoredProc = null;
			
			// Type 33 marks the reply, and the message gets the prefix Save Report :.
			trading.setTypeOfMessage(33);			
			trading.setMessage(new StringBuilder("Save Report :").append(message).toString());
			
			// The reply carries the procedure's code, so a failed save shows a non-zero code with
			// the same payload.
			Response response = new Response(errorCode, message, trading);


			return response;
		}
		catch (Exception e)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.doSaveReport: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}

	/**
	 * Handles only message type 32, a save-report request whose message number is the report type
	 * and whose message is the column list. Any other type is answered with code 0, type 33 and an
	 * unsupported-operation text.
	 */
	public Response executeTradingMessage(TradeAnywhereTradingMessage trading, Connection conn)
	{
		try
		{
			// The switch works on the integer message type.
			switch(trading.getTypeOfMessage())
			{
				case 32:
					// Example: message number 2 saves the list for the pending orders report. A
					// non-numeric message number throws and becomes errorResponse.
					return doSaveReport(trading, trading.getUser(), Integer.parseInt(trading.getMessageNum()), trading.getMessage(), conn); 
					
				// Unsupported types do not touch the database and reply with code 0.
				default:
					trading.setTypeOfMessage(33);
					trading.setMessage("The operation requested is not supported by ORE.");
					Response response = new Response(0, "The operation requested is not supported by ORE.", trading);
					return response;
			}
		}
		catch (Exception e)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.executeTradingMessage: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}

	/**
	 * Adds an exercise order through OREExerciseAddOrder and queues the returned packet as
	 * placeOrder does, with a queue name that contains the word queue. Unlike placeOrder, every
	 * exception, SQL errors included, becomes errorResponse.
	 */
	public Response placeExerciseOrder(final TradeAnywhereOrder order, Connection conn)
	{
		CallableStatement callStoredProc = null;
		// 22 parameters: 15 inputs, three outputs, two more inputs, and the packet and queue
		// number outputs.
		String sqlPlaceExerciseOrder= " {call OREExerciseAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;
		String packetToQueue = null;
		String sqlPlaceOrder = null;
		try
		{
			belmebexLogger.debug("placeExerciseOrder: Request received for user "+order.getClientCode()+" for "+order.getExchange()+"."+order.getScrip());
			callStoredProc = conn.prepareCall(sqlPlaceExerciseOrder);
			callStoredProc.setString(1,order.getSessionNo()); //Session ID				
			callStoredProc.setString(2,order.getClientCode()); //Client Code
			callStoredProc.setInt(3,order.getSource());
			callStoredProc.setString(4,order.getTradingAccount());
			callStoredProc.setString(5,order.getPassword());
			callStoredProc.setString(6,order.getExchange());
			callStoredProc.setString(7,order.getScrip());
			callStoredProc.setInt(8,order.getQuantity());
			// exerciseType is turned into text by concatenation with an empty string.
			callStoredProc.setString(9, order.exerciseType+"");
			callStoredProc.setString(10,order.getMarketSegment());
			callStoredProc.setString(11, order.getCurrency());
			callStoredProc.setString(12, order.getOrderPlacedBy());
			callStoredProc.setString(13, order.getRemarks());
			callStoredProc.setString(14, order.productType);
			callStoredProc.setString(15, order.getOrderTerms());
			callStoredProc.registerOutParameter(16, Types.INTEGER);
			callStoredProc.registerOutParameter(17, Types.DECIMAL);
			callStoredProc.registerOutParameter(18, Types.VARCHAR);
			
			// Warehouse and demat inputs sit after the first three outputs. Outputs 21 and 22 give
			// the packet and queue number.
			callStoredProc.setString(19, order.Warehouse);
			callStoredProc.setInt(20, order.Demat);
			callStoredProc.registerOutParameter(21, Types.VARCHAR);
			callStoredProc.registerOutParameter(22, Types.INTEGER);
			
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(16));
			// The tran id is read as an int and stored as its text.
			order.setTranID(callStoredProc.getInt(17)+"");
			order.setMessage(callStoredProc.getString(18));
			packetToQueue = callStoredProc.getString(21);
			QueueNumber = callStoredProc.getInt(22);
			
			if(order.getErrorCode() != 0)
			{
				belmebexLogger.info("placeExerciseOrder: User "+order.getClientCode()+"'s request for Placing Exercise order failed with message "+order.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			}
			else
			{
				belmebexLogger.info("placeExerciseOrder: User "+order.getClientCode()+"'s request for Placing Exercise order was successful with tranID = "+order.getTranID()+" in "+(System.currentTimeMillis()-tm)+"ms.");
				if (packetToQueue != null && !packetToQueue.isEmpty())
				{
					// Example: exchange NSE and queue 2 give nsequeue2.
					queueName = order.getExchange().toLowerCase()+"queue"+QueueNumber;
					if(null != queueName)
					{
						status = this.tradeSendToQueue.MQSend(packetToQueue, queueName);
					}
					if(!status)
					{
						try
						{
							//set rejected parameter 
							sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
							
							// A failed send is recorded through OREAddOrderResponse with -99800,
							// like the normal add path.
							callStoredProc = conn.prepareCall(sqlPlaceOrder);						
							callStoredProc.setString(1, order.getTranID());				
							callStoredProc.setString(2, order.getExchange());
							callStoredProc.setString(3, null);
							callStoredProc.setInt(4, -99800);
							callStoredProc.setString(5, "Error while placing Order in Queue"+queueName);
							callStoredProc.setDouble(6, 0);
							callStoredProc.registerOutParameter(7, Types.INTEGER);
							callStoredProc.registerOutParameter(8, Types.VARCHAR);
							callStoredProc.execute();
							callStoredProc.close();
							callStoredProc = null;
							
							order.setMessage("Error while placing Exercise Order in Queue");
							order.setErrorCode(-99800);
							if(order.getErrorCode() == 0)
							{
								belmebexLogger.info("Error while placing Exercise Order in Queue"+queueName);
							}	 
							// Reply code -99800 with an exercise-specific text.
							Response response = new Response(-99800,"Place Exercise order rejected due to invalid Queue Name.",order);
							return response;
						}
						catch(Exception eR)
						{	
							belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+eR.getLocalizedMessage());
							return errorResponse(eR);
						}
					}
					else
						belmebexLogger.debug("Message sent to queue successfully");
				}
			}
				
			callStoredProc.close();
			callStoredProc = null;
			Response response = new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		}
		
		catch(Exception e)
		{
			// No SQL-state check here, so a lost connection does not register a failover from this
			// method.
			belmebexLogger.warn("TradeAnywhereExecution.placeExerciseOrder: Exception occurred "+e.getLocalizedMessage());			
			return errorResponse(e);
		}
	}
	
/**
 * Modifies an exercise order by integer tran id through OREExerciseModifyOrder. A failed queue
 * send is recorded through OREModifyOrderRequestReject with -99801.
 */
public Response modifyExerciseOrder(final TradeAnywhereOrder order, Connection conn)
{
	CallableStatement callStoredProc = null;
	String sqlModifyExerciseOrder= " {call OREExerciseModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	long tm = System.currentTimeMillis();
	String packetToQueue =null;
	int QueueNumber=0;
	String queueName=null;
	boolean status = false;
	String sqlModifyOrder = null;
	try
	{
		belmebexLogger.debug("ModifyExerciseOrder: Request received for user "+order.getClientCode()+" for "+order.getExchange()+"."+order.getScrip());
		callStoredProc = conn.prepareCall(sqlModifyExerciseOrder);
		callStoredProc.setString(1,order.getSessionNo()); //Session ID
		// The tran id must be integer text, otherwise the generic handler gives errorResponse.
		callStoredProc.setInt(2,Integer.parseInt(order.getTranID())); //Order ID
		callStoredProc.setString(3,order.getClientCode()); //Client Code
		callStoredProc.setString(4,order.getTradingAccount());				
		callStoredProc.setString(5,order.getPassword());
		callStoredProc.setString(6,order.getExchange());
		callStoredProc.setInt(7,order.getQuantity());
		callStoredProc.setString(8, order.exerciseType+"");
		callStoredProc.setInt(9, order.getSource());
		callStoredProc.setString(10,order.getOrderPlacedBy());
		
		// Original remaining quantity goes in slot 11 and market segment in 12.
		callStoredProc.setInt(11,order.getOrigRemainingQty());//Orig Rem Qty
		callStoredProc.setString(12,order.getMarketSegment());
		
		callStoredProc.setString(13, order.getRemarks());
		callStoredProc.setString(14, order.getOrderTerms());
		callStoredProc.registerOutParameter(15, Types.INTEGER);
		callStoredProc.registerOutParameter(16, Types.VARCHAR);

		// Warehouse and demat follow the first outputs; outputs 19 and 20 are packet and queue
		// number.
		callStoredProc.setString(17, order.Warehouse);
		callStoredProc.setInt(18, order.Demat);
		callStoredProc.registerOutParameter(19, Types.VARCHAR);
		callStoredProc.registerOutParameter(20, Types.INTEGER);
		
		callStoredProc.execute();		  
		order.setErrorCode(callStoredProc.getInt(15));
		order.setMessage(callStoredProc.getString(16));
		packetToQueue = callStoredProc.getString(19);
		QueueNumber = callStoredProc.getInt(20);
		if(order.getErrorCode() != 0)
		{
			belmebexLogger.info("ModifyExerciseOrder: User "+order.getClientCode()+"'s request for Modify Exercise order failed with message "+order.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
		}
		else
		{
			belmebexLogger.info("ModifyExerciseOrder: User "+order.getClientCode()+"'s request for Modify Exercise order was successful with tranID = "+order.getTranID()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			if(packetToQueue !=null && !packetToQueue.isEmpty())
			{
				// Queue name contains the word queue, as in placeExerciseOrder.
				queueName = order.getExchange().toLowerCase()+"queue"+QueueNumber;
				if(null != queueName)
				{
					status = this.tradeSendToQueue.MQSend(packetToQueue, queueName);
				}
				if(!status)
				{
					try
					{
						//set rejected parameter 
						sqlModifyOrder = " {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";
						
						// The rejection carries a zero amount at 5, matching the normal modify
						// path.
						callStoredProc = conn.prepareCall(sqlModifyOrder);						
						callStoredProc.setString(1, order.getTranID());				
						callStoredProc.setString(2, order.getExchange());
						callStoredProc.setInt(3, -99801);
						callStoredProc.setString(4, "Error while placing Order in Queue"+queueName);
						callStoredProc.setDouble(5, 0);
						callStoredProc.registerOutParameter(6, Types.INTEGER);
						callStoredProc.registerOutParameter(7, Types.VARCHAR);
						callStoredProc.execute();
						callStoredProc.close();
						callStoredProc = null;
						
						order.setMessage("Error while Modifying Exercise Order in Queue");
						order.setErrorCode(-99801);
						if(order.getErrorCode() == 0)
						{
							belmebexLogger.info("Error while placing Modify Exercise Order in Queue"+queueName);
						}
						Response response = new Response(-99802,"Modify Exercise order rejected due to invalid Queue Name.",order);
						return response;
					}
					catch(Exception eR)
					{	
						belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+eR.getLocalizedMessage());
						return errorResponse(eR);
					}
				}
				else
					belmebexLogger.debug("Message sent to queue successfully");
			}
		}
			
		callStoredProc.close();
		callStoredProc = null;
		Response response = new Response(order.getErrorCode(),order.getMessage(),order);
		return response;
	}
	catch(Exception e)
	{
		// Every failure, SQL errors included, becomes errorResponse.
		belmebexLogger.warn("TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred "+e.getLocalizedMessage());			
		return errorResponse(e);
	}

}
/**
 * Cancels an exercise order by integer tran id through OREExerciseCancelOrder. A failed send is
 * recorded through ORECancelOrderRequestReject with -99802.
 */
public Response cancelExerciseOrder(final TradeAnywhereOrder order, Connection conn)
{
	CallableStatement callStoredProc = null;
	String sqlCancelExerciseOrder= " {call OREExerciseCancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	long tm = System.currentTimeMillis();
	String packetToQueue =null;
	int QueueNumber=0;
	String queueName=null;
	boolean status = false;
	String sqlCancelOrder = null;
	try
	{
		belmebexLogger.debug("CancelExerciseOrder: Request received for user "+order.getClientCode()+" for "+order.getExchange()+"."+order.getScrip());
		callStoredProc = conn.prepareCall(sqlCancelExerciseOrder);
		callStoredProc.setString(1,order.getSessionNo()); //Session ID
		
		// The tran id must be integer text or the call never runs.
		callStoredProc.setInt(2,Integer.parseInt(order.getTranID())); //TranId
		callStoredProc.setString(3,order.getClientCode()); //Client Code
		callStoredProc.setString(4,order.getTradingAccount());
		callStoredProc.setString(5,order.getPassword());
		callStoredProc.setString(6,order.getExchange());
		callStoredProc.setString(7, order.getOrderPlacedBy());
		callStoredProc.setInt(8, order.getSource());
		callStoredProc.setString(9, order.getRemarks());
		callStoredProc.registerOutParameter(10, Types.INTEGER);
		callStoredProc.registerOutParameter(11, Types.VARCHAR);
		
		// Unlike cancelOrder, there is no fixed zero input: outputs 12 and 13 follow the message
		// directly.
		callStoredProc.registerOutParameter(12, Types.VARCHAR);
		callStoredProc.registerOutParameter(13, Types.INTEGER);
		callStoredProc.execute();
		order.setErrorCode(callStoredProc.getInt(10));
		order.setMessage(callStoredProc.getString(11));
		packetToQueue = callStoredProc.getString(12);
		QueueNumber = callStoredProc.getInt(13);
		if(order.getErrorCode() != 0)
		{
			belmebexLogger.info("cancelExerciseOrder: User "+order.getClientCode()+"'s request for cancel Exercise order failed with message "+order.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
		}
		else
		{
			belmebexLogger.info("cancelExerciseOrder: User "+order.getClientCode()+"'s request for cancel Exercise order was successful with tranID = "+order.getTranID()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			if(packetToQueue !=null && !packetToQueue.isEmpty())
			{
				// Example: exchange BSE and queue 1 give bsequeue1.
				queueName = order.getExchange().toLowerCase()+"queue"+QueueNumber;
				if(null != queueName)
				{
					status = this.tradeSendToQueue.MQSend(packetToQueue, queueName);
				}
				if(!status)
				{
					try
					{
						//set rejected parameter 
						sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
						
						// The rejection uses the same six-parameter procedure as cancelOrder.
						callStoredProc = conn.prepareCall(sqlCancelOrder);						
						callStoredProc.setString(1, order.getTranID());				
						callStoredProc.setString(2, order.getExchange());
						callStoredProc.setInt(3, -99802);
						callStoredProc.setString(4, "Error while placing Order in Queue"+queueName);
						callStoredProc.registerOutParameter(5, Types.INTEGER);
						callStoredProc.registerOutParameter(6, Types.VARCHAR);
						callStoredProc.execute();
						callStoredProc.close();
						callStoredProc = null;
						
						order.setMessage("Error while Cancelling Exercise Order in Queue");
						order.setErrorCode(-99802);
						if(order.getErrorCode() == 0)
						{
							belmebexLogger.info("Error while placig Cancel Exercise Order in Queue"+queueName);
						}
						Response response = new Response(-99802,"Placing Cancel Exercise order rejected due to invalid Queue Name.",order);
						return response;
					}
					catch(Exception eR)
					{	
						belmebexLogger.warn("TradeAnywhereExecution.CancelExercise Order: Exception occurred "+eR.getLocalizedMessage());
						return errorResponse(eR);
					}
				}
				else
					belmebexLogger.debug("Message sent to queue successfully");
			}

		}		
		callStoredProc.close();
		callStoredProc = null;
		Response response = new Response(order.getErrorCode(),order.getMessage(),order);
		return response;
	}
	catch(Exception e)
	{
		belmebexLogger.warn("TradeAnywhereExecution.cancelExerciseOrder: Exception occurred "+e.getLocalizedMessage());			
		return errorResponse(e);
	}
}
  	
/**
 * Runs ORETradeModifyLogMIS__CTCL, sending a single space for a null last update date or time, and
 * pages the rows.
 */
public Response getTradeModifyLogReport(final TradeAnywhereReport report, Connection conn, Object buffer)
{
	ResultSet rs = null;
	CallableStatement callStoredProc = null;
	// 15 parameters, ending with the status and message outputs.
	String sqlTradeModifyLog = "{call ORETradeModifyLogMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	long tm = System.currentTimeMillis();
	try
	{
		belmebexLogger.debug("getTradeModifyReport: User "+report.requestedBy+" requested for report.");
		callStoredProc = conn.prepareCall(sqlTradeModifyLog);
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
		callStoredProc.setInt(11, report.getReportType());		
		// Null last update values become a single space, as in getM2MBPLReport.
		if(report.lastUpdationDate==null)
			callStoredProc.setString(12," ");
		else
			callStoredProc.setString(12, report.lastUpdationDate);
		if(report.lastUpdationTime==null)
			callStoredProc.setString(13," ");
		else
			callStoredProc.setString(13, report.lastUpdationTime);
		callStoredProc.registerOutParameter(14, Types.INTEGER);
		callStoredProc.registerOutParameter(15, Types.VARCHAR);
		rs = callStoredProc.executeQuery();
		// Statuses are copied only when a result set exists and the report accepts it.
		if((rs != null) && report.processResultSet(rs))
		{
			report.setErrorCode(callStoredProc.getInt(14));
			report.setMessage(callStoredProc.getString(15));
		}
		callStoredProc.close();
		callStoredProc = null;
		if(rs != null)
			rs = null;
		// Log level follows the procedure's code.
		if(report.getErrorCode()!=0)
		{
			belmebexLogger.debug("getTradeModifyReport: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
		}
		else
		{
			belmebexLogger.info("getTradeModifyReport: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
		}
		
		if(buffer != null)
			((BufferInterface)buffer).clearBuffer();
		Report[] reports0 = new Report[report.getTempList().size()];
		TradeAnywhereReport rpt;
		int size = reports0.length;
		for(int i=0; i< reports0.length; i++)
		{
			rpt = new TradeAnywhereReport();
			rpt.setReportName(report.getReportName());
			rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
			rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
			rpt.setResultList((List)report.getTempList().get(i));
			rpt.setColumnList(report.getColumnList());
			rpt.clientCode = report.clientCode;
			reports0[i] = rpt;
			rpt.setReportName(report.getReportName());
			rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
			rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
			rpt.setResultList((List)report.getTempList().get(i));
			rpt.setColumnList(report.getColumnList());
		}
		Response response ;
		if(reports0.length > 1)
		{
			reports0[reports0.length-1].setDownloadComplete();
			response = new Response(report.getErrorCode(), report.getReportName()+": "+report.getMessage(), reports0);
		}
		else
		{
			reports0[reports0.length-1].setDownloadComplete();
			reports0[reports0.length-1].setLastRecord(reports0[reports0.length-1].getTotalNoOfRecords());
			response = new Response(report.getErrorCode(), report.getReportName()+": "+report.getMessage(), reports0);
		}		
		return response;
	}
	catch(SQLException sqlEx)
	{
		belmebexLogger.warn("TradeAnywhereExecution.getTradeModifyReport: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
		// Connection-type SQL errors get the failure code; others get a fixed 1020 no-record text.
		if(checkSQLStatus(sqlEx,report.clientCode,report.requestedBy))
			return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,getResponseForDBError(report));
		else
		{
			return new Response(-1,"1020^-1^TradeAnywhereExecution.getTradeModifyReport:  No Record Found...",null);
		}

	}
	catch(Exception e)
	{
		belmebexLogger.warn("TradeAnywhereExecution.getTradeModifyReport: Exception occurred "+e.getLocalizedMessage(),e);
		return new Response(-1,"1020^-1^TradeAnywhereExecution.getTradeModifyReport: No Records Found",null);
	}
}
	
	static {
		// Assigns the logger again with the same factory call as the field initializer. Class
		// initialization runs both, in text order.
		belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	}

	/**
	 * Previous-day variant of getM2MBPLReport using OREClientM2MBPLMISPrevious__CTCL. Last update
	 * date and time are passed unchanged, null included.
	 */
	public Response getM2MBPLYesterdayReport(TradeAnywhereReport report, Connection conn,Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// Same 14-parameter layout as the current-day procedure.
		String sqlM2MBPLMIS = "{call OREClientM2MBPLMISPrevious__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		Report[] reports = null;
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getM2MBPLYesterdayReport: User " + report.requestedBy
					+ " requested for report.");
							
		
			callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.orderBY);
			callStoredProc.setString(8, report.requestedBy);
			callStoredProc.setInt(9, report.source);
			
			callStoredProc.setString(10, report.M2MBPLFor);
			// No single-space substitution here: a null date or time goes to the procedure as SQL
			// null.
			callStoredProc.setString(11, report.lastUpdationDate);	
			callStoredProc.setString(12, report.lastUpdationTime);	
			callStoredProc.registerOutParameter(13, Types.INTEGER);
			callStoredProc.registerOutParameter(14, Types.VARCHAR);
			rs = callStoredProc.executeQuery();

			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(13));
					report.setMessage(callStoredProc.getString(14));
                }
            }
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getM2MBPLYesterdayReport: User " + report.requestedBy 
						+ "'s request for report failed with message " + report.getMessage() + " in " 
						+ (System.currentTimeMillis() - tm) + "ms.");
            }
			else {
                belmebexLogger.info("getM2MBPLYesterdayReport: User " + report.requestedBy 
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");	
            }

	        callStoredProc.close();
			callStoredProc = null;	
			if (rs != null) rs = null;
			
			if (bI != null) ((BufferInterface)bI).clearBuffer();
			
			// One report per buffered chunk of results
			reports = new Report[report.getTempList().size()];
			// Example: 10 records in 4 chunks give last-record marks 2, 3, 5 and 10.
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List)report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}
			
            // Only the multi-page branch skips resetting the last page's mark to the total.
            if(reports.length > 1) {
                reports[reports.length-1].setDownloadComplete();
                return new Response (report.getErrorCode(),report.getReportName() + ": " + report.getMessage(),  reports);
            }
			else {           
                reports[reports.length-1].setDownloadComplete();
                reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
                return new Response (report.getErrorCode(),report.getReportName() + ": " + report.getMessage(),  reports);
            }
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLYesterdayReport: Exception occurred " + sqlEx.getLocalizedMessage() , sqlEx);
			
			if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(report));}
			
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getM2MBPLYesterdayReport:  No Record Found.."
					+ sqlEx.getLocalizedMessage(), null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLYesterdayReport: Exception occurred " + e.getLocalizedMessage() , e);
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getM2MBPLYesterdayReport:  No Record Found..", null);
		}
	}

	/**
	 * Serves both ExerciseReport and DeliveryReport through OREExerciseOrderMIS_FT. It returns the
	 * report itself, marked complete, instead of pages.
	 */
	public Response getExerciseReport(TradeAnywhereReport report, Connection conn,Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// 12 parameters; the outputs are the last two.
		String sqlExericseReport = "{call OREExerciseOrderMIS_FT(?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getExerciseReport: User " + report.requestedBy
					+ " requested for report.");
							
			
			callStoredProc = conn.prepareCall(sqlExericseReport);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.period);
			callStoredProc.setString(8, report.orderBY);
			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.requestedBy);
			callStoredProc.registerOutParameter(11, Types.INTEGER);
			callStoredProc.registerOutParameter(12, Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(11));
					report.setMessage(callStoredProc.getString(12));
                }
            }
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getExericseReport: User " + report.requestedBy 
						+ "'s request for report failed with message " + report.getMessage() + " in " 
						+ (System.currentTimeMillis() - tm) + "ms.");
            }
			else {
				belmebexLogger.info("getExericseReport: User " + report.requestedBy 
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }
			
	        callStoredProc.close();
			callStoredProc = null;	
			if (rs != null) rs = null;
		
			if (bI != null) ((BufferInterface)bI).clearBuffer();
			
			// The report object is marked complete and returned whole, so clients receive one
			// object rather than a page array.
			report.setDownloadComplete();
			return new Response(report.getErrorCode(),report.getReportName() + ": " + report.getMessage(),  report);
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getExericseReport: Exception occurred " + sqlEx.getLocalizedMessage() , sqlEx);
			
			if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(report));}
			
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getExericseReport:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getExericseReport: Exception occurred " + e.getLocalizedMessage() );
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getExericseReport:  No Record Found...", null);
		}
	}

	/**
	 * Runs OREClientActivity2L3LMIS and returns the report itself without paging. Unlike
	 * getExerciseReport, it does not mark the download complete.
	 */
	public Response get2L3LActivityLog(TradeAnywhereReport report, Connection conn,Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// 15 parameters, with the outputs at 14-15.
		String sql2L3LActivityLog = "{call OREClientActivity2L3LMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("get2L3LActivityLog: User " + report.requestedBy
					+ " requested for report.");
			
			
			callStoredProc = conn.prepareCall(sql2L3LActivityLog);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			// Report date, not a period, selects the activity day.
			callStoredProc.setString(7, report.reportDate);
			callStoredProc.setString(8, report.orderBY);
			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.requestedBy);
			callStoredProc.setInt(11, report.getReportType());
			callStoredProc.setString(12, report.orderType);			
			callStoredProc.setString(13, report.orderCategory);
			callStoredProc.registerOutParameter(14, Types.INTEGER);
			callStoredProc.registerOutParameter(15, Types.VARCHAR);
			rs = callStoredProc.executeQuery();

			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(14));
					report.setMessage(callStoredProc.getString(15));
                }
            }
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("get2L3LActivityLog: User " + report.requestedBy 
						+ "'s request for report failed with message " + report.getMessage() + " in " 
						+ (System.currentTimeMillis() - tm) + "ms.");
            }
			else {
                belmebexLogger.info("get2L3LActivityLog: User " + report.requestedBy 
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");		
            }

	        callStoredProc.close();
			callStoredProc = null;	
			if (rs != null) rs = null;
				
			if (bI != null) ((BufferInterface)bI).clearBuffer();
			
			// The report object is the payload.
			return new Response(report.getErrorCode(),report.getReportName() + ": " + report.getMessage(),  report);
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.get2L3LActivityLog: Exception occurred " + sqlEx.getLocalizedMessage() , sqlEx);
			
			if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(report));}
			
			// Other SQL errors give a no-record text without the 1020 prefix.
			return new Response(-1, "TradeAnywhereExecution.get2L3LActivityLog:  No Record Found...", null);	
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.get2L3LActivityLog: Exception occurred " + e.getLocalizedMessage() );
			return errorResponse(e);
		}
	}
	
	/**
	 * Converts a delivery net position to margin through
	 * OreConvertDeliveryTomarginFromNetPosition. Input 8 is always empty and the delivery flag
	 * goes last, at 11.
	 */
	public Response getConvertToMargin(TradeAnywhereOrder order, Connection conn) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// 11 parameters: seven order fields, an empty slot, two outputs, then the delivery flag.
		String sqlConvertToMargin = "{call OreConvertDeliveryTomarginFromNetPosition (?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getConvertToMargin: User " + order.getClientCode()
					+ " requested for report.");
			
		
			callStoredProc = conn.prepareCall(sqlConvertToMargin);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getClientCode());
			callStoredProc.setString(3, order.getScrip());
			callStoredProc.setInt(4,order.getSource());
			callStoredProc.setString(5, order.getExchange());
			callStoredProc.setString(6, order.getBuySellType());
			callStoredProc.setInt(7, order.getQuantity());
			// Slot 8 is always the empty string.
			callStoredProc.setString(8, "");
			callStoredProc.registerOutParameter(9, Types.INTEGER);
			callStoredProc.registerOutParameter(10, Types.VARCHAR);
			// The delivery flag is bound after the outputs.
			callStoredProc.setString(11,order.deliveryFlag);
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(9));
			order.setMessage(callStoredProc.getString(10));
	
			if (order.getErrorCode() != 0) {
                belmebexLogger.debug("getConvertToMargin: User " + order.getClientCode() 
						+ "'s request for report failed with message " + order.getMessage() + " in " 
						+ (System.currentTimeMillis() - tm) + "ms.");
            }
			else {
				belmebexLogger.info("getConvertToMargin: User " + order.getClientCode() 
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }
	
	        callStoredProc.close();
			callStoredProc = null;	
			// The reply message is prefixed with getConvertToMargin: and carries the order object.
			return new Response(order.getErrorCode(),"getConvertToMargin: " + order.getMessage(),  order);
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getConvertToMargin: Exception occurred " + sqlEx.getLocalizedMessage() , sqlEx);
							
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(order));}
					
			return new Response(-1, "TradeAnywhereExecution.getConvertToMargin: Exception occurred " + sqlEx.getLocalizedMessage(), null);	
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getConvertToMargin: Exception occurred " + e.getLocalizedMessage() );
			return errorResponse(e);
		}
	}

	/**
	 * Mirror of getConvertToMargin that calls OreConvertMarginToDeliveryFromNetPosition with the
	 * same parameter layout.
	 */
	public Response getConvertToDelivery(TradeAnywhereOrder order, Connection conn) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// Same 11-parameter layout as the margin conversion.
		String sqlConvertToDelivery = "{call OreConvertMarginToDeliveryFromNetPosition(?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getConvertToDelivery: User " + order.getClientCode()
					+ " requested for report.");
							
			
			callStoredProc = conn.prepareCall(sqlConvertToDelivery);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getClientCode());
			callStoredProc.setString(3, order.getScrip());
			callStoredProc.setInt(4,order.getSource());
			callStoredProc.setString(5, order.getExchange());
			callStoredProc.setString(6, order.getBuySellType());
			callStoredProc.setInt(7, order.getQuantity());
			callStoredProc.setString(8, "");
			callStoredProc.registerOutParameter(9, Types.INTEGER);
			callStoredProc.registerOutParameter(10, Types.VARCHAR);
			callStoredProc.setString(11,order.deliveryFlag);
			callStoredProc.execute();
	
			order.setErrorCode(callStoredProc.getInt(9));
			order.setMessage(callStoredProc.getString(10));
	
			if (order.getErrorCode() != 0) {
                belmebexLogger.debug("getConvertToDelivery: User " + order.getClientCode()
						+ "'s request for report failed with message " + order.getMessage() + " in " 
						+ (System.currentTimeMillis() - tm) + "ms.");
            }
			else {
				belmebexLogger.info("getConvertToDelivery: User " + order.getClientCode()
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }
	
	        callStoredProc.close();
			callStoredProc = null;	
			// The reply message is prefixed with getConvertToDelivery : and carries the order.
			return new Response (order.getErrorCode(),"getConvertToDelivery : " + order.getMessage(), order);
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getConvertToDelivery: Exception occurred " + sqlEx.getLocalizedMessage() , sqlEx);
							
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(order));}
					
			return new Response(-1, "TradeAnywhereExecution.getConvertToDelivery: Exception occurred " + sqlEx.getLocalizedMessage(), null);	
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getConvertToDelivery: Exception occurred " + e.getLocalizedMessage() );
			return errorResponse(e);
		}
	}
	
    /**
     * Fetches the current M2M / booked P&amp;L report and splits its rows into report pages.
     */
	public Response getM2MBPLTodayReport(TradeAnywhereReport report,Connection conn,Object bI){
            // Current-day counterpart of getM2MBPLYesterdayReport.
            ResultSet rs = null;
            CallableStatement callStoredProc = null;
            // Same layout as the previous-day procedure. Last update values are passed unchanged,
            // null included.
            String sqlM2MBPLMIS=	"{call OREClientM2MBPLMISCurrent__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}"; 
            long tm = System.currentTimeMillis();

            try {
                belmebexLogger.debug("getM2MBPLTodayReport: User "+report.requestedBy+" requested for report.");

                callStoredProc = conn.prepareCall(sqlM2MBPLMIS);

                callStoredProc.setString( 1, report.sessionNo);
                callStoredProc.setString( 2, report.clientCode);
                callStoredProc.setString( 3,report.tradingAccount);
                callStoredProc.setString( 4,report.exchange);
                callStoredProc.setString( 5,report.group);
                callStoredProc.setString( 6,report.scrip);
                callStoredProc.setString( 7,report.orderBY);
                callStoredProc.setString( 8,report.requestedBy);
                callStoredProc.setInt   ( 9,report.source);
                callStoredProc.setString(10,report.M2MBPLFor);
                // No substitution for null date or time here.
                callStoredProc.setString(11,report.lastUpdationDate);
                callStoredProc.setString(12,report.lastUpdationTime);
                callStoredProc.registerOutParameter(13, Types.INTEGER);
                callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);

                rs = callStoredProc.executeQuery();

                if (rs != null) {

                    if (report.processResultSet(rs)) {
                        report.setErrorCode(callStoredProc.getInt(13));
                        report.setMessage(callStoredProc.getString(14));
                    }
                }
                if(report.getErrorCode() != 0){
                            belmebexLogger.debug("getM2MBPLTodayReport: User "+report.requestedBy+"'s request for report failed with message " + 
                                             report.getMessage() + " in " +
                                             (System.currentTimeMillis()-tm) + "ms.");
                }
                else{
                           belmebexLogger.info("getM2MBPLTodayReport: User "+report.requestedBy+"'s request for report was successful in " +
                                            (System.currentTimeMillis()-tm) + "ms.");
                }


                callStoredProc.close();
                callStoredProc = null;

               if(rs != null)rs = null; 
               if(bI != null)((BufferInterface)bI).clearBuffer();

               Report[] reports = new Report[report.getTempList().size()];
               // Example: 6 records in 4 chunks give marks 1, 2, 3 and 6.
               int size = reports.length;

                             for (int i = 0; i < reports.length; i++) {
                                   TradeAnywhereReport rpt = new TradeAnywhereReport();
                                     rpt.setReportName(report.getReportName());
                                     rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                                     rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
                                     rpt.setResultList((List)report.getTempList().get(i));
                                     rpt.setColumnList(report.getColumnList());	
                                     rpt.clientCode = report.clientCode;
                                     reports[i] = rpt;
                             }

              Response response;

             if (reports.length > 1) {
                reports[reports.length-1].setDownloadComplete();
                response = new Response(report.getErrorCode(), report.getReportName()+": "+report.getMessage(),reports);
                return response;
            } else {
                reports[reports.length-1].setDownloadComplete();
                reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
                response = new Response(report.getErrorCode(), report.getReportName()+": "+report.getMessage(), reports);
                return response;
            }
         }catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLTodayReport: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            } else {
                // Other SQL errors give a 1020 no-record message with the error text.
                return new Response(-1, "1020^-1^TradeAnywhereExecution.getM2MBPLTodayReport:  No Record Found.."+sqlEx.getLocalizedMessage(), null);
            }
         }catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLTodayReport: Exception occurred "+e.getLocalizedMessage());
            return new Response(-1, "1020^-1^TradeAnywhereExecution.getM2MBPLTodayReport:  No Record Found...", null);
         }
      }

	
	/**
     * Fetches client information for the requesting user.
     */
    public Response getClientInformation(TradeAnywhereReport report, Connection conn,Object bI){
        // Maps clients to a dealer for the requester through OREClientDealerMap and pages the rows
        // without a client code.
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        // OREClientDealerMap receives null in inputs 2, 5 and 7. Only session, source, requester
        // and time stamp are filled.
        String sqlClientInformation= "{call OREClientDealerMap(?,?,?,?,?,?,?,?,?)}"; 
        long tm = System.currentTimeMillis();

        try {
            belmebexLogger.debug("getClientInformation: User "+report.requestedBy+" requested for report.");
            callStoredProc = conn.prepareCall(sqlClientInformation);

            callStoredProc.setString( 1,report.sessionNo);
            // The client code field of the request is not sent.
            callStoredProc.setString( 2,null);
            callStoredProc.setInt   ( 3,report.source);
            callStoredProc.setString( 4,report.requestedBy);
            callStoredProc.setString( 5,null);
            callStoredProc.setString( 6,report.timeStamp);
            callStoredProc.setString( 7,null);
            callStoredProc.registerOutParameter(8, Types.INTEGER);
            callStoredProc.registerOutParameter(9, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();
            if (rs != null){

                if (report.processResultSet(rs)) {
                    report.setErrorCode(callStoredProc.getInt(8));
                    report.setMessage(callStoredProc.getString(9));
                }
            }


            if(report.getErrorCode() != 0){
                belmebexLogger.debug("getClientInformation: User "+report.requestedBy+"'s request for report failed with message " +
                                  report.getMessage() + " in " +
                                  (System.currentTimeMillis()-tm) + "ms.");
            }
            else{
                belmebexLogger.info("getClientInformation: User "+report.requestedBy+"'s request for report was successful in " +
                                 (System.currentTimeMillis()-tm) + "ms.");
            }
            callStoredProc.close();

            callStoredProc = null;

            if(rs != null) rs = null;
            if(bI != null) ((BufferInterface)bI).clearBuffer();

            // Pages are declared as Report, so no client code is copied.
            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;

            for (int i = 0; i < reports.length; i++) {
                   Report rpt = new TradeAnywhereReport();
                     rpt.setReportName(report.getReportName());
                     rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                     rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
                     rpt.setResultList((List)report.getTempList().get(i));
                     rpt.setColumnList(report.getColumnList());	
                     reports[i] = rpt;
             }
            // The last page is always marked complete. With one chunk its mark is already the
            // total, because it was divided by 1.
            reports[reports.length-1].setDownloadComplete();
            Response response =new Response(report.getErrorCode(), report.getReportName()+": "+report.getMessage(), reports);
            return response;
         }catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.getClientInformation: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            } else {
                return new Response(-1, "1020^-1^TradeAnywhereExecution.getClientInformation:  No Record Found.."+sqlEx.getLocalizedMessage(), null);
            }
         }catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.getClientInformation: Exception occurred "+e.getLocalizedMessage());
            return new Response(-1, "1020^-1^TradeAnywhereExecution.getClientInformation:  No Record Found..", null);
         }
    }

    /**
     * Returns the detailed margin figures of a client as "label#value" entries.
     */
   
    public Response getConsolidatedMargin(TradeAnywhereReport report, Connection conn,Object bI){
    // No result set is used; all figures come back as output parameters.
    CallableStatement callStoredProc = null;
    // 13 parameters: session, client, nine DOUBLE outputs, then status and message.
    String sqlConsolidatedMargin	=	"{call OREGetDetailedMargin(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
    long tm = System.currentTimeMillis();

    try {
           belmebexLogger.debug("getConsolidatedMargins: User "+report.requestedBy+" requested for report.");
           callStoredProc = conn.prepareCall(sqlConsolidatedMargin);
           // Limits output to two fraction digits. The rest of the pattern follows the default
           // locale: for example 12345.678 becomes 12,345.68 in an English locale.
           nFormat.setMaximumFractionDigits(2);
           
           callStoredProc.setString( 1,report.sessionNo);
           callStoredProc.setString( 2,report.clientCode);
           // Outputs 3-11 are numeric figures. Each one is formatted into one label#value entry
           // below.
           callStoredProc.registerOutParameter(3, Types.DOUBLE);
           callStoredProc.registerOutParameter(4, Types.DOUBLE);
           callStoredProc.registerOutParameter(5, Types.DOUBLE);
           callStoredProc.registerOutParameter(6, Types.DOUBLE);
           callStoredProc.registerOutParameter(7, Types.DOUBLE);
           callStoredProc.registerOutParameter(8, Types.DOUBLE);
           callStoredProc.registerOutParameter(9, Types.DOUBLE);
           callStoredProc.registerOutParameter(10, Types.DOUBLE);
           callStoredProc.registerOutParameter(11, Types.DOUBLE);
           callStoredProc.registerOutParameter(12, Types.INTEGER);
           callStoredProc.registerOutParameter(13, java.sql.Types.VARCHAR);
           
           callStoredProc.execute();

           // Raw list that replaces the report's temp list below.
           List v = new ArrayList();

               
               // Labels are paired with outputs by position, not in output order: output 8 comes
               // before 6 and 7.
               v.add("Ledger Balance#"+nFormat.format(callStoredProc.getDouble(3)));
               v.add("Intraday Margin#"+nFormat.format(callStoredProc.getDouble(4)));
               v.add("Limit Available in Delivery#"+nFormat.format(callStoredProc.getDouble(5)));
               // The intraday limit reads output 8, placed third in the list.
               v.add("Limit Available for Intraday#"+nFormat.format(callStoredProc.getDouble(8)));
               v.add("Funds Withdrawal Request#"+nFormat.format(callStoredProc.getDouble(6)));
               v.add("Margin Used for Span#"+nFormat.format(callStoredProc.getDouble(7)));
               v.add("Funds Against Collateral#"+nFormat.format(callStoredProc.getDouble(9)));
               v.add("Value of A category Stock#"+nFormat.format(callStoredProc.getDouble(10)));
               v.add("Value of Z category Stock#"+nFormat.format(callStoredProc.getDouble(11)));    
               // The multiplier entry is the fixed text 0.0, not a database value.
               v.add("Multiplier#0.0");
               // Status and message outputs become the report's code and message.
               report.setErrorCode(callStoredProc.getInt(12));
               report.setMessage(callStoredProc.getString(13));
          
         if(report.getErrorCode() != 0){
		belmebexLogger.debug("getConsolidatedMargins: User "+report.requestedBy+"'s request for report failed with message " +
			  					 report.getMessage() + " in " +
								 (System.currentTimeMillis()-tm) + "ms.");
        }
	else {
		belmebexLogger.info("getConsolidatedMargins: User "+report.requestedBy+"'s request for report was successful in " +
			  					 (System.currentTimeMillis()-tm) + "ms.");
        }

        
        callStoredProc.close();
        callStoredProc = null;

        if(bI != null) ((BufferInterface)bI).clearBuffer();

        // The formatted list replaces the report's temp list. No paging is done.
        report.setTempList(v);

		   // The report object itself is the payload.
		   Response response =new Response(report.getErrorCode(), report.getReportName()+": "+report.getMessage(), report);

            return response;
    
	}catch (SQLException sqlEx) {
             belmebexLogger.warn("TradeAnywhereExecution.getConsolidatedMargins: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
             if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                 return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
             } else {
                 return new Response(-1, "1020^-1^TradeAnywhereExecution.getConsolidatedMargins:  No Record Found.."+sqlEx.getLocalizedMessage(), null);
             }
        }catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.getConsolidatedMargins: Exception occurred "+e.getLocalizedMessage());
            return new Response(-1, "1020^-1^TradeAnywhereExecution.getConsolidatedMargins:  No Record Found..", null);
         }
    }

    /**
     * This release All Bulk Order which are on hold.
     * @param order
     * @param conn
     * @return Response
     */
    public Response submitAllBulkOrders(TradeAnywhereOrder order,   Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlSubmitAllBulkOrder =	" {call OREReleaseBulkOrders (?,?,?,?,?,?)}";
        long tm = 0;
        
		tm = System.currentTimeMillis();
        
        try {
            	belmebexLogger.debug("submitAllBulkOrders: Request received for user "+ order.getClientCode());
            
                callStoredProc = conn.prepareCall(sqlSubmitAllBulkOrder);
                callStoredProc.setString(1 ,order.getSessionNo());
                // The tran id text is passed unchanged.
                callStoredProc.setString(2 ,order.getTranID());
                callStoredProc.setString(3 ,order.getOrderPlacedBy());
                callStoredProc.setInt   (4 ,order.getSource());	
                callStoredProc.registerOutParameter(5, Types.INTEGER);
                callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);	
        		
                callStoredProc.execute();

                // Error code and message come back in outputs 5 and 6.
                order.setErrorCode(callStoredProc.getInt(5));
                order.setMessage(callStoredProc.getString(6));
                
                if(order.getErrorCode() != 0){
					belmebexLogger.info("submitAllBulkOrders: User "+order.getClientCode()+"'s request for submit All Bulk Orders failed with message " +
					                 order.getMessage() + " in " +
							         (System.currentTimeMillis()-tm) + "ms.");
                }
				else{
					belmebexLogger.info("submitAllBulkOrders: User "+order.getClientCode()+"'s request for submit All Bulk Orders was successful with tranID = " +
					                 order.getTranID() + " in " +
					 				 (System.currentTimeMillis()-tm) + "ms.");
                }                                       
                                
              callStoredProc.close();
              callStoredProc = null;
               
              // The order object is the payload in both success and failure.
              Response response = new Response(order.getErrorCode(),order.getMessage(), order);
             
    		  return response;
            
    	}catch (SQLException sqlEx) {
            	belmebexLogger.warn("TradeAnywhereExecution.submitAllBulkOrders: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
                if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())){
                	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,getResponseForDBError(order));
                }
                else{
					return new Response(-1,"TradeAnywhereExecution.submitAllBulkOrders: Exception occurred "+sqlEx.getLocalizedMessage(),null);
                }
        }catch (Exception e) {
							belmebexLogger.warn("TradeAnywhereExecution.submitAllBulkOrders: Exception occurred "+e.getLocalizedMessage());
							return errorResponse(e);
        }
     }
     /**
     * This Method cancels All orders whose tran IDs are given as a "^" separated list.
     * @param order
     * @param conn
     * @return Response
     */

     public Response cancelAllOrders(TradeAnywhereOrder order, Connection conn) {
		
		String packetToQueue =null;
        // Tran ids that were cancelled and queued are gathered here, each followed by a comma.
        StringBuffer successBuf = new StringBuffer();
        StringBuffer failureBuf = new StringBuffer();
		String tranId =null;
		 StringTokenizer str = null;
		 int QueueNumber =0;
		 String queueName = null;
		 boolean status = false;
		
		 
		String sqlCancelOrder =null;
		CallableStatement callStoredProc = null;
		
                String sqlCancelAllOrder =	" {call ORECancelAllOrders (?,?,?,?,?,?,?,?,?,?,?,?)}";
    	
		long tm = 0;
		
		tm = System.currentTimeMillis();
		// Example: 101^102^103 gives three cancel calls, one per id. Empty ids between carets are
		// skipped by StringTokenizer.
		str = new StringTokenizer(order.getTranID(),"^");
		
		// Any SQL error in the loop ends the whole request, so later ids are not processed.
		try {
            	belmebexLogger.debug("CancelAllOrders: Request received for user "+ order.getClientCode());
						
	        // Each id is handled on its own: cancel, then queue the packet if there is one.
	        while(str.hasMoreTokens()) {
			tranId = str.nextToken();	
	        	
        		
    			        	
	    		// Each id gets a new statement, which is closed at the end of the iteration.
	    		callStoredProc = conn.prepareCall(sqlCancelAllOrder);
	    		
	    		callStoredProc.setString(1 ,order.getSessionNo());
	         	callStoredProc.setString(2 ,tranId);
	            	callStoredProc.setString(3 ,order.getOrderPlacedBy());
	    		callStoredProc.setInt(4 ,order.getSource());	
	    		callStoredProc.setString(5 ,order.getBuySellIndicator());	
	    		callStoredProc.registerOutParameter(6, Types.INTEGER);
	            
	    		
	    		callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);	
		            
		    	// Inputs 8-9 are always empty and input 10 is always MAR.
		    	callStoredProc.setString(8 , "" );
		    	callStoredProc.setString(9,"");
		    	// Outputs at 11-12 give the packet and queue number.
		    	callStoredProc.setString(10 ,"MAR");
		    	
		    	callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);
            	callStoredProc.registerOutParameter(12, java.sql.Types.INTEGER);
            	
	    		callStoredProc.execute();
                
	    		// The order's error code is overwritten on each iteration.
	    		order.setErrorCode(callStoredProc.getInt(6));
                // Output 7 is copied into the order's exchange field, and the queue name below is
                // built from it, so each id can go to a different exchange queue.
                order.setExchange(callStoredProc.getString(7));
	    	
	    		
	    		// Packet and queue number for this id only.
	    		packetToQueue=callStoredProc.getString(11);
                QueueNumber = callStoredProc.getInt(12);
                            
	    		
	    		// A failed cancel adds the id to the failure list and copies output 7 into the
	    		// message as well.
	    		if(order.getErrorCode() != 0){
	    			belmebexLogger.info("cancelOrder: User "+order.getClientCode()+"'s request for cancel order failed with message " +
			         						 order.getExchange() + " in " +
					         				 (System.currentTimeMillis()-tm) + "ms.");
					// On failure, output 7 is stored as the message.
					order.setMessage(callStoredProc.getString(7));
					failureBuf.append(tranId);
					failureBuf.append(",");
	    		}
                else{
                        belmebexLogger.debug("cancelOrder: User "+order.getClientCode()+"'s request for cancel order was successful in " +
                	                  		   (System.currentTimeMillis()-tm) + "ms.");
						
						 // Only a successful queue send counts as a success. An empty packet puts
						 // the id in neither list and only logs a warning.
						 if ((packetToQueue != null) && (!packetToQueue.isEmpty())){
							 
							 // Example: exchange NSE from output 7 and queue 5 give nsequeue5.
							 queueName = order.getExchange().toLowerCase() + "queue" + QueueNumber;
						
							 if(queueName != null){
								 
								status = tradeSendToQueue.MQSend(packetToQueue,queueName);
							 }
							
							// status is not reset between ids. An id whose packet is empty skips
							// this test, so the value from an earlier id is never reused here.
							if(status == true){
								belmebexLogger.info("Message sent to queue successfully");
											
								successBuf.append(tranId);
								successBuf.append(",");
							}
							else {
							try{
										
								sqlCancelOrder  = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
										
								// A failed send is recorded with -99802 and the id is listed as
								// failed. Errors while recording are logged and the loop
								// continues.
								callStoredProc = conn.prepareCall(sqlCancelOrder);
										
								callStoredProc.setString(1 ,tranId);      
								callStoredProc.setString(2 ,order.getExchange());
								callStoredProc.setInt(3, -99802);
								callStoredProc.setString(4,"Error while placing Order in Queue");
								callStoredProc.registerOutParameter(5, Types.INTEGER);
								callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);	
		           	 		    	
								callStoredProc.execute();
			                	
								// The rejection's code and message overwrite the order's.
								order.setErrorCode(callStoredProc.getInt(5));
								order.setMessage(callStoredProc.getString(6));
			                    
			                    if(order.getErrorCode() == 0){
			                    	belmebexLogger.info("Error while placing Order in Queue");
			                	}
								// The id is listed as failed even when recording the rejection did
								// not throw.
								failureBuf.append(tranId);
								failureBuf.append(",");								
								
										                
									}catch (Exception eR) {
									                                
								        // Recording failures are only logged, so the loop
								        // continues with the next id.
								        belmebexLogger.warn("TradeAnywhereExecution.CancelOrder: Exception occurred "+eR.getLocalizedMessage());
				                    }
			                    
							}
	    			}
						 else {
							 // An empty packet after a successful cancel is logged as a warning
							 // for this id.
							 belmebexLogger.warn("TradeAnywhereExecution.CancelOrder "+":"+" No Response String got for Cancelling the Order of TranID :"+tranId);
						 }
	    		}
		            // Each iteration closes its cancel statement. Rejection statements are
		            // reassigned over it only in the failure path.
		            callStoredProc.close();
			    		callStoredProc = null;
	            }	   
               
				Response response ;
		    		
		    		
			// The reply code is always 0. Example: 101 and 103 sent and 102 rejected gives TranID
			// 102, has error in Cancelling the Order; the successes are not named in that case.
			if(failureBuf.length() == 0){
				response = new Response(0,successBuf.toString()+" is Cancelled Successfully",order);
				return response;
			}
			else{
				// The failure text lists only the failed ids, each followed by a comma.
				response = new Response(0,"TranID "+failureBuf.toString()+" has error in Cancelling the Order " ,order);
				return response;
			}	
    		
    	 }catch (SQLException sqlEx) {
            	// A SQL error stops the loop and leaves later ids unprocessed. Connection-type
            	// states get the failure code.
            	belmebexLogger.warn("TradeAnywhereExecution.cancelAllOrders: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
                if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())){
                	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,getResponseForDBError(order));
                }
                else{
					return new Response(-1,"TradeAnywhereExecution.cancelAllOrders: Exception occurred "+sqlEx.getLocalizedMessage(),null);
                }
        }catch (Exception e) {
							// Other failures give errorResponse.
							belmebexLogger.warn("TradeAnywhereExecution.cancelAllOrders: Exception occurred "+e.getLocalizedMessage());
							return errorResponse(e);
        }
    }
	
	/**
	 * Place the spread order sent by client.
	 * 
	 * @param order
	 * @param conn
	 * @return
	 */
	public Response placeSpreadOrder(TradeAnywhereSpreadOrder order, Connection conn) {
		// Places a multi-leg order with a single add call and no queue step. Reply code and
		// message come from the procedure.
		CallableStatement callStoredProc = null;
		// Uses OREAddOrder with 47 parameters. The first leg fills the placeOrder positions, leg
		// two's scrip sits at 30, and the other second and third leg fields sit at 34-44.
		String sqlPlaceSpreadOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try {

			belmebexLogger.debug("placeSpreadOrder: Request received for user " + order.getClientCode() 
					+ " for " + order.getExchange() + "." + order.getScrip());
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
			callStoredProc.setString(13, order.getBuySellIndicator());//	BuySellIndiactor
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
		
			callStoredProc.setString(28,order.productType);
			callStoredProc.setString(29,order.orderType);
		
			// Leg two's scrip takes the slot placeOrder uses for spreadScrip.
			callStoredProc.setString(30, order.getScrip2());
			callStoredProc.setString(31, order.AMOBulkIndicator);
			callStoredProc.setString(32, order.deliveryFlag);
			callStoredProc.setInt(33, order.AONFlag);
		
			// The third leg's scrip and the legs' buy-sell indicators, product types, quantities,
			// prices and markets fill 34-44, where placeOrder sends placeholders.
			callStoredProc.setString(34, order.getScrip3());
		
			callStoredProc.setString(35, order.getBuySellInd2());
			callStoredProc.setString(36, order.getBuySellInd3());
			
			callStoredProc.setString(37,order.getProductType2());
			callStoredProc.setString(38,order.getProductType3());
		
		
			// Quantities of legs two and three as integers.
			callStoredProc.setInt(39, order.getQuantity2());
			callStoredProc.setInt(40, order.getQuantity3());
			
			callStoredProc.setDouble(41, order.getPrice2());
			callStoredProc.setDouble(42, order.getPrice3());
			
			callStoredProc.setString(43, order.getMarket2());
			callStoredProc.setString(44, order.getMarket3());
			
			// Only three outputs: error code, tran id and message. No packet or queue number comes
			// back.
			callStoredProc.registerOutParameter(45, Types.INTEGER);
			callStoredProc.registerOutParameter(46, Types.DECIMAL);
			callStoredProc.registerOutParameter(47, Types.VARCHAR);
			 
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(45));
			// The tran id is read as an int and stored as its text.
			order.setTranID(String.valueOf(callStoredProc.getInt(46)));
			order.setMessage(callStoredProc.getString(47));
			
			if(order.getErrorCode() != 0) {
				belmebexLogger.info("placeSpreadOrder: User " + order.getClientCode() 
						+ "'s request for placing spread order failed with message " + order.getMessage() 
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("placeSpreadOrder: User " + order.getClientCode() 
						+ "'s request for placing spread order was successful with tranID = " 
						+ order.getTranID() 
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
		}
		
			callStoredProc.close();
			callStoredProc = null;
			return new Response(order.getErrorCode(), order.getMessage(), order);
	
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.placeSpreadOrder: "
					+ "Exception occurred " + e.getLocalizedMessage());
			// Every failure becomes errorResponse, with no SQL-state check.
			return errorResponse(e);
		} 
	}
	/**
	 * Submit trade delivery orders sent by client
	 * 
	 * @param order
	 * @param conn
	 * @return
	 */
	public Response submitTradeDeliveryOrder(TradeAnywhereOrder order, Connection conn) {
		// Converts a traded margin position to delivery through OREConvertMarginToDelivery.
		CallableStatement callStoredProc = null;
		// 19 parameters: 17 inputs and two outputs.
		String sqlTradeDeliveryOrder=" {call OREConvertMarginToDelivery (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("submitTradeDeliveryOrders: Request received for user "	+ order.getClientCode());
		
			callStoredProc=conn.prepareCall(sqlTradeDeliveryOrder);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3,order.getPassword());		
			callStoredProc.setString(4, order.getExchange());
		
			// Tran id, order terms and auction number must be integer text, and remarks decimal
			// text. Otherwise parsing throws and errorResponse is returned.
			callStoredProc.setInt(5, Integer.parseInt(order.getTranID()));
		
			callStoredProc.setString(6, order.getClientCode());
			callStoredProc.setString(7, order.getTradingAccount());
			callStoredProc.setString(8, order.getMarketSegment());
			callStoredProc.setString(9, order.getScrip());
			callStoredProc.setString(10, order.getBuySellIndicator());
			callStoredProc.setInt(11, order.getQuantity());
			callStoredProc.setDouble(12, order.getPrice());
			// Order terms are parsed as an integer here, although other methods send them as text.
			callStoredProc.setInt(13, Integer.parseInt(order.getOrderTerms()));
			// Remarks are parsed as a decimal number for slot 14.
			callStoredProc.setDouble(14, Double.valueOf(order.getRemarks()).doubleValue());
			callStoredProc.setInt(15, Integer.parseInt(order.getAuctionNo()));	
			callStoredProc.setString(16,order.productType);
			callStoredProc.setString(17,order.deliveryFlag);
		
			callStoredProc.registerOutParameter(18, Types.INTEGER);
			callStoredProc.registerOutParameter(19, Types.VARCHAR);

			
			callStoredProc.execute();
			// Error code and message come from outputs 18 and 19.
			order.setErrorCode(callStoredProc.getInt(18));
			order.setMessage(callStoredProc.getString(19));
			
			if(order.getErrorCode() != 0) {
				belmebexLogger.debug("submitTradeDeliveryOrders: User " + order.getClientCode()   
				+ "'s request for " + order.getRemarks()
				+ " failed with message " + order.getMessage()
				+ " in " + (System.currentTimeMillis() - tm)+ "ms.");
			} else {
		            belmebexLogger.info("submitTradeDeliveryOrders: User " + order.getClientCode()
		            + "'s request for " + order.getRemarks()
		            + " was successful in " + (System.currentTimeMillis() - tm) +"ms.");
			}
			
			callStoredProc.close();
    			callStoredProc = null;
    			return new Response(order.getErrorCode(), order.getMessage(), order);

		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.submitTradeDeliveryOrders: "
					+ "Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		} 


	}
	
	/**
	 * Get the Span Details of a client.
	 * 
	 * @param report
	 * @param conn
	 * @param bI
	 * @return
	 */	
	public Response getSpanDetails(TradeAnywhereReport report, Connection conn, Object bI) {
    		// Runs OREClientSPANMIS for the client and requester and pages the rows without a
    		// client code.
    		ResultSet rs = null;
    		CallableStatement callStoredProc = null;
		// Nine parameters, with the outputs last.
		String sqlSpanDetails="{call OREClientSPANMIS(?,?,?,?,?,?,?,?,?)}";
	    	long tm = System.currentTimeMillis();
    		
    		try {	
    			belmebexLogger.debug("getSpanDetails: User " + report.requestedBy + " requested for report.");
    			callStoredProc=conn.prepareCall(sqlSpanDetails);
		
	    		callStoredProc.setString(1, report.sessionNo);	
	    		callStoredProc.setString(2, report.clientCode);
	    		callStoredProc.setString(3, report.tradingAccount);
	    		callStoredProc.setString(4, report.scrip);
	    		callStoredProc.setString(5, report.orderBY);
	    		callStoredProc.setString(6, report.requestedBy);
	    		callStoredProc.setInt(7, report.source);
	    		callStoredProc.registerOutParameter(8, Types.INTEGER);	    		
	    		callStoredProc.registerOutParameter(9, Types.VARCHAR);
							
			// Statuses come from outputs 8 and 9 once the report has taken the rows.
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if(report.processResultSet(rs)) {					
					report.setErrorCode(callStoredProc.getInt(8));
					report.setMessage(callStoredProc.getString(9));
				}							
			} 
			if(report.getErrorCode() != 0) {
				belmebexLogger.debug("getSpanDetails: User " + report.requestedBy 
						+ "'s request for report failed with message " + report.getMessage()
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getSpanDetails: User " + report.requestedBy 
						+ "'s request for report was successful in " 
						+ (System.currentTimeMillis() - tm) + "ms.");
			}
			callStoredProc.close();
			callStoredProc = null;

			if(rs != null)
				rs = null;

			if(bI != null) 
				((BufferInterface)bI).clearBuffer();
			// Pages carry no client code. Example of the split: 7 records in 2 chunks give marks 3
			// and 7.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for(int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
				rpt.setResultList((List)report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			} // end for
			if(reports.length>1)
			{
			reports[reports.length-1].setDownloadComplete();
			return new Response(report.getErrorCode(), report.getReportName() 
					+ ": " + report.getMessage(), reports);
			}
			else
		{
			reports[reports.length-1].setDownloadComplete();
			reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
			return new Response(report.getErrorCode(), report.getReportName() 
				+ ": " + report.getMessage(), reports);
		}
	} catch(SQLException sqlEx) {
		// Connection-type SQL errors get the failure code; others get a fixed 1020 no-record text.
		belmebexLogger.warn("TradeAnywhereExecution.OREClientSPANMIS: "
				+ "Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
		if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                 return new Response (DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
		return new Response(-1, "1020^-1^TradeAnywhereExecution.OREClientSPANMIS: "
                    + " No Record Found...", null );
	} catch(Exception e) {
		belmebexLogger.warn("TradeAnywhereExecution.OREClientSPANMIS: "
				+ "Exception occurred " + e.getLocalizedMessage());
		return new Response(-1, "1020^-1^TradeAnywhereExecution.OREClientSPANMIS: "
				+ "No Record Found..", null );
	} 
	}
			
	/**
	 * Get the BhavCopy Report of the specified exchange of the client
	 * specified in the TradeAnywhereReport object.
	 * 
	 * @param report
	 * @param conn
	 * @param bI
	 * @return
	 */
	public Response getBhavCopyReport(TradeAnywhereReport report, Connection conn, Object bI) {
    		// Runs GetBhavCopyInfo for one exchange and pages the rows.
    		ResultSet rs = null;
    		CallableStatement callStoredProc = null;
		// Three parameters: exchange, status and message.
		String sqlBhavCopy="{call GetBhavCopyInfo(?,?,?)}";
    		long tm = System.currentTimeMillis();
    		
    		try {	
    			belmebexLogger.debug("getBhavCopyReport: User " + report.requestedBy + " requested for report.");
    			callStoredProc=conn.prepareCall(sqlBhavCopy);

	    		// Only the exchange is sent. Session and requester appear only in the log lines.
	    		callStoredProc.setString(1, report.exchange);
	    		callStoredProc.registerOutParameter(2, Types.INTEGER);	    		
	    		callStoredProc.registerOutParameter(3, Types.VARCHAR);
							
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if(report.processResultSet(rs)) {					
					report.setErrorCode(callStoredProc.getInt(2));
					report.setMessage(callStoredProc.getString(3));
				}							
			} 
			if(report.getErrorCode() != 0) {
				belmebexLogger.debug("getBhavCopyReport: User " + report.requestedBy 
						+ "'s request for report failed with message " + report.getMessage()
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getBhavCopyReport: User " + report.requestedBy 
						+ "'s request for report was successful in " 
						+ (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;

			if(rs != null)
				rs = null;

			if(bI != null) 
				((BufferInterface)bI).clearBuffer();
			
			// Pages carry no client code.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for(int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
				rpt.setResultList((List)report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			} // end for
			if(reports.length>1)
			{
				reports[reports.length-1].setDownloadComplete();
				return new Response(report.getErrorCode(), report.getReportName() 
					+ ": " + report.getMessage(), reports);

	}
			else
			{
				reports[reports.length-1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(), report.getReportName() 
					+ ": " + report.getMessage(), reports);

			}
		} catch(SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getBhavCopyReport: "
					+ "Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				 return new Response (DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
	            }
			// Connection-type SQL errors get the failure code; others get a fixed no-record text.
			return new Response(-1, "1020^-1TradeAnywhereExecution.getBhavCopyReport: "
	                    + " No Record Found...", null );
		} catch(Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getBhavCopyReport: "
					+ "Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getBhavCopyReport: "
	                    + " No Record Found...", null );
		} 
	}		

	/**
	 * Get the FA Terminal OIBook
	 * 
	 * @param report
	 * @param conn
	 * @param bI
	 * @return
	 */
	public Response getFATerminalOIBook(TradeAnywhereReport report, Connection conn, Object bI) {
    		// Runs OREFAOIBook for the requester's order instruction book and pages the rows with
    		// the client code.
    		ResultSet rs = null;
    		CallableStatement callStoredProc = null;
		// Six parameters: session, source, requester, time stamp and two outputs.
		String sqlFAOIBook="{call OREFAOIBook(?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();		
    		try {	
    			belmebexLogger.debug("getFATerminalOIBook: User " + report.requestedBy + " requested for report.");
    			callStoredProc=conn.prepareCall(sqlFAOIBook);
		
    			callStoredProc.setString(1, report.sessionNo);
	    		callStoredProc.setInt(2, report.source);
	    		callStoredProc.setString(3, report.requestedBy);
			// The time stamp lets the procedure narrow the rows it returns.
			callStoredProc.setString(4, report.timeStamp);
	    		callStoredProc.registerOutParameter(5, Types.INTEGER); 		
	    		callStoredProc.registerOutParameter(6, Types.VARCHAR);
	    					
			rs = callStoredProc.executeQuery();			
			if (rs != null) {
				if(report.processResultSet(rs)) {					
					report.setErrorCode(callStoredProc.getInt(5));
					report.setMessage(callStoredProc.getString(6));
				}							
			} 
			
			if(report.getErrorCode() != 0) {
				belmebexLogger.debug("getFATerminalOIBook: User " + report.requestedBy 
						+ "'s request for report failed with message " + report.getMessage()
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getFATerminalOIBook: User " + report.requestedBy 
						+ "'s request for report was successful in " 
						+ (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;

			if(rs != null)
				rs = null;

			if(bI != null) 
				((BufferInterface)bI).clearBuffer();
			
			// Pages are declared as Report and cast back to TradeAnywhereReport to copy the client
			// code.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for(int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
				rpt.setResultList((List)report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				((TradeAnywhereReport)rpt).clientCode = report.clientCode;
				reports[i] = rpt;
			} // end for
			if(reports.length>1)
			{
				reports[reports.length-1].setDownloadComplete();
				return new Response(report.getErrorCode(), report.getReportName() 
					+ ": " + report.getMessage(), reports);
			}
			else
			{
				reports[reports.length-1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(), report.getReportName() 
					+ ": " + report.getMessage(), reports);
			}
		} catch(SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getFATerminalOIBook: "
					+ "Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				 return new Response (DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
	            }
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getFATerminalOIBook: "
					+ "No Record Found.." + sqlEx.getLocalizedMessage(), null );
		} catch(Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getFATerminalOIBook: "
					+ "Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getFATerminalOIBook: "
					+ "No Record Found...", null );
		} 
	}
	
	/**
	 * Same flow as the terminal book, but for the dealer's book through OREDealerOIBook.
	 */
	public Response getFADealerOIBook(TradeAnywhereReport report, Connection conn, Object bufferInterface){
		//declaring necessary instances
		ResultSet resultSet = null;
		CallableStatement callStoredProc = null;
		//sp path
		String sqlDealerOIBook = "{call OREDealerOIBook(?,?,?,?,?,?)}";
		/*
		 * Stored Proc Parameters
         * parameter 1 = session no
         * parameter 2 = source code
         * parameter 3 = requestedBy code
         * parameter 4 = time stamp
         * parameter 5 = error code
         * parameter 6 = message
		 */
		
		//time taking for execution
        long startTime = System.currentTimeMillis();
		// Statuses are copied only when a result set exists and the report accepts it.
		try {		
			belmebexLogger.debug(new StringBuilder("getFADealerOIBook: User ").append(report.requestedBy).append(" requested for report.").toString());
			//using stored procedures to get execute over the database
	        callStoredProc = conn.prepareCall(sqlDealerOIBook);
	        callStoredProc.setString(1, report.sessionNo);
	        callStoredProc.setInt(2, report.source);
	        callStoredProc.setString(3, report.requestedBy);
	        callStoredProc.setString(4, report.timeStamp);
	        //declaring output parameters
	        callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);             	
	        callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
	        
	        resultSet = callStoredProc.executeQuery();
			// Both tests sit in one condition: a null result set skips processResultSet.
			if(resultSet != null && report.processResultSet(resultSet)) {
        		report.setErrorCode(callStoredProc.getInt(5));
        		report.setMessage(callStoredProc.getString(6));
			}
			if(report.getErrorCode() != 0) {
            	belmebexLogger.debug(new StringBuilder("getFADealerOIBook: User ").append(report.requestedBy).append("'s request for report failed with message ").append(report.getMessage()).append(" in ").append(System.currentTimeMillis()- startTime).append("ms.").toString());
			} else {
            	belmebexLogger.info(new StringBuilder("getFADealerOIBook: User ").append(report.requestedBy).append("'s request for report was successful in ").append(System.currentTimeMillis() - startTime).append("ms.").toString());
			}
			
            callStoredProc.close();
            callStoredProc = null;
            if(resultSet != null){
            	resultSet = null;
            }
            
            //clearing buffer for further use.
            if(bufferInterface != null){
            	((BufferInterface) bufferInterface).clearBuffer();
            }
            
			
			// Shared paging: for example 40 records in 3 chunks give marks 13, 20 and 40.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			
			for(int i = 0; i < reports.length; i++){
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}
			
			if(reports.length > 1){
				reports[reports.length - 1].setDownloadComplete();				
				return new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(), reports);
			} else {	
				reports[reports.length-1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(), reports);
			}	
        } catch(SQLException sqlEx) {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getFADealerOIBook: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
        	// Connection-type SQL errors get the failure code; others get a 1020 no-record message
        	// with the error.
        	if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)){
            		return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
        	}
        	return new Response(-1, new StringBuilder("1020^-1^TradeAnywhereExecution.getFADealerOIBook: No Record Found..").append(sqlEx.getLocalizedMessage()).toString(), null);
        } catch(Exception e) {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getFADealerOIBook: Exception occurred ").append(e.getLocalizedMessage()).toString());
           	return new Response(-1, "1020^-1^TradeAnywhereExecution.getFADealerOIBook: No Record Found...", null);
        }
	}
	
		
	/**
	 * Runs OREDealerPoolArea for the requester's pool and pages the rows with the client code.
	 */
	public Response getDealerPoolReport(TradeAnywhereReport report, Connection conn, Object bufferInterface){
		//declaring necessary instances
		ResultSet resultSet = null;
		CallableStatement callStoredProc = null;
		//sp path
		String sqlDealerPoolArea = "{call OREDealerPoolArea(?,?,?,?,?,?)}";
		/*
		 * Stored Proc Parameters
		 * parameter 1 = session no
         * parameter 2 = source code
         * parameter 3 = requestedBy code
         * parameter 4 = time stamp
         * parameter 5 = error code
         * parameter 6 = message
		 */

        //time taking for execution
        long startTime = System.currentTimeMillis();
		try {		
			belmebexLogger.debug(new StringBuilder("getFADealerPoolArea: User ").append(report.requestedBy).append(" requested for report.").toString());
			//using stored procedures to get execute over the database
	        callStoredProc = conn.prepareCall(sqlDealerPoolArea);
	        callStoredProc.setString(1, report.sessionNo);
	        callStoredProc.setInt(2, report.source);
	        callStoredProc.setString(3, report.requestedBy);
	        callStoredProc.setString(4, report.timeStamp);
	        //declaring output parameters
	        callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);             	
	        callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

	        // The parameter layout matches OREDealerOIBook.
	        resultSet = callStoredProc.executeQuery();
			if(resultSet != null && report.processResultSet(resultSet)) {
        		report.setErrorCode(callStoredProc.getInt(5));
        		report.setMessage(callStoredProc.getString(6));
			}
			if(report.getErrorCode() != 0) {
            	belmebexLogger.debug(new StringBuilder("getDealerPoolArea: User ").append(report.requestedBy).append("'s request for report failed with message ").append(report.getMessage()).append(" in ").append(System.currentTimeMillis()- startTime).append("ms.").toString());
			} else {
            	belmebexLogger.info(new StringBuilder("getDealerPoolArea: User ").append(report.requestedBy).append("'s request for report was successful in ").append(System.currentTimeMillis() - startTime).append("ms.").toString());
			}
            callStoredProc.close();
            callStoredProc = null;
            if(resultSet != null){
            	resultSet = null;
            }
            
            //clearing buffer for further use.
            if(bufferInterface != null){
            	((BufferInterface) bufferInterface).clearBuffer();
            }
            
            
			// An empty chunk list ends in the generic no-record reply, because the last-page index
			// is -1.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			
			for(int i = 0; i < reports.length; i++){
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}
			
			if(reports.length > 1){
				reports[reports.length - 1].setDownloadComplete();				
				return new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(), reports);
			} else {	
				reports[reports.length-1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(), reports);
			}	
        } catch(SQLException sqlEx) {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getDealerPoolReport: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
        	if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)){
            		return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
        	}
        	return new Response(-1, new StringBuilder("1020^-1^TradeAnywhereExecution.getDealerPoolReport:  No Record Found..").append(sqlEx.getLocalizedMessage()).toString(), null);
        } catch(Exception e) {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getDealerPoolReport: Exception occurred ").append(e.getLocalizedMessage()).toString());
           	return new Response(-1, "1020^-1^TradeAnywhereExecution.getDealerPoolReport:  No Record Found...", null);
        }
	}
	
	/**
	 * Picks an order instruction by FA order id through OREPickOrderInstruction for the placer.
	 * The reply is built from the order object after the try, so after an exception it carries
	 * whatever code and message the order already held.
	 */
	public Response pickOrderInstruction(TradeAnywhereOrder order, Connection conn){
		CallableStatement callStoredProc =null;
		// Six parameters: session, source, placer, FA order id, code and message.
		String sqlpickOrderInstruction = " {call OREPickOrderInstruction (?,?,?,?,?,?)}";
		long startTime = System.currentTimeMillis();

		try {
			belmebexLogger.debug(new StringBuilder("PickOrderInstruction: Request received for user ").append(order.getClientCode()).append(" for FaOrderID = ").append(order.getFaOrderID()).toString());
			callStoredProc= conn.prepareCall(sqlpickOrderInstruction);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getOrderPlacedBy());
			// The FA order id is sent as a double.
			callStoredProc.setDouble(4, order.getFaOrderID());
			callStoredProc.registerOutParameter(5, 4);		//4 for Number, 12 for string
			callStoredProc.registerOutParameter(6, 12);
			callStoredProc.execute();
			// Code and message come straight from the procedure.
			order.setErrorCode(callStoredProc.getInt(5));
			order.setMessage(callStoredProc.getString(6));
			if(order.getErrorCode() != 0){
				belmebexLogger.info(new StringBuilder("PickOrderInstruction: User ").append(order.getClientCode()).append("'s request for Pick orderInstruction failed with message ").append(order.getMessage()).append(" in ").append(System.currentTimeMillis() - startTime).append("ms.").toString());
			} else {
               	belmebexLogger.info(new StringBuilder("PickOrderInstruction: User").append(order.getClientCode()).append("'s request for Pick orderInstruction was successful in ").append(System.currentTimeMillis()- startTime).append("ms.").toString());
			}
			callStoredProc.close();
			callStoredProc = null;
			
        } catch(Exception e) {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.pickOrderInstruction: Exception occurred ").append(e.getLocalizedMessage()).toString());
        	// The errorResponse result is not used; the reply below comes from the order object.
        	errorResponse(e);
        }
		// This line is reached on every path, whether the call succeeded or threw.
		Response response = new Response(order.getErrorCode(), order.getMessage(), order);
		return response;
	}
	
	
	/**
	 * Releases a picked order instruction through OREUnPickOrderInstruction. Like
	 * pickOrderInstruction, the reply always comes from the order object, even after an exception.
	 */
	public Response unPickOrderInstruction(TradeAnywhereOrder order, Connection conn){
		CallableStatement callStoredProc =null;
		// The parameter layout matches the pick procedure.
		String sqlUnPickOrderInstruction = " {call OREUnPickOrderInstruction (?,?,?,?,?,?)}";
		long startTime = System.currentTimeMillis();

		try {
			belmebexLogger.info(new StringBuilder("UnPickOrderInstructions: Request received for user ").append(order.getClientCode()).append(" for FaOrderID = ").append(order.getFaOrderID()).toString());
			callStoredProc= conn.prepareCall(sqlUnPickOrderInstruction);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getOrderPlacedBy());
			callStoredProc.setDouble(4, order.getFaOrderID());
			callStoredProc.registerOutParameter(5, 4);		//4 for Number, 12 for string
			callStoredProc.registerOutParameter(6, 12);
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(5));
			order.setMessage(callStoredProc.getString(6));
			if(order.getErrorCode() != 0){
				belmebexLogger.info(new StringBuilder("UnPickOrderInstructions: User ").append(order.getClientCode()).append("'s request for unPick orderInstruction failed with message ").append(order.getMessage()).append(" in ").append(System.currentTimeMillis() - startTime).append("ms.").toString());
			} else {
               	belmebexLogger.info(new StringBuilder("UnPickOrderInstructions: User").append(order.getClientCode()).append("'s request for Pick orderInstruction was successful in ").append(System.currentTimeMillis()- startTime).append("ms.").toString());
			}
			callStoredProc.close();
			callStoredProc = null;
        } catch(Exception e) {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.unPickOrderInstruction: Exception occurred ").append(e.getLocalizedMessage()).toString());
        	errorResponse(e);
        }
		// The reply is built from the order object on every path.
		Response response = new Response(order.getErrorCode(), order.getMessage(), order);
		return response;
	}
	
	/**
	 * Submits an ad hoc cash request through OreAdHocCashRequest. Inputs 1-8 are bound out of
	 * positional order in the code. Outputs 9 and 10 give the error code and message, and 11 is a
	 * further integer output.
	 */
	public Response AdhocCashRequest(TradeAnywhereMiscServices order, Connection conn){			
		CallableStatement callStoredProc = null;
		
		//declaring Strings
		String sqlAdhocCashRequest = " {call OreAdHocCashRequest (?,?,?,?,?,?,?,?,?,?,?)}";

		long startTime = System.currentTimeMillis();

		try{			
			belmebexLogger.debug(new StringBuilder("AdhocCashRequest: Request received for user ").append(order.getClientCode()).toString());
			callStoredProc = conn.prepareCall(sqlAdhocCashRequest);			
			
			// Binding order in the code does not matter to JDBC, because each value names its
			// position.
			callStoredProc.setString(1, order.getSessionNo());			  
			callStoredProc.setInt(3, order.getSource());			
			callStoredProc.setString(2, order.getClientCode());
			callStoredProc.setDouble(4, order.getRequestAmount());
			callStoredProc.setString(6, order.getRemarks());
			callStoredProc.setString(5, order.getIntroductoryID());
			callStoredProc.setString(7, order.getExchangeScripCode());			
			callStoredProc.setString(8, order.getStockTypes());
			// Outputs use the raw type constants 4 and 12, which are Types.INTEGER and
			// Types.VARCHAR.
			callStoredProc.registerOutParameter(9, 4);		//4 for Number, 12 for string
			callStoredProc.registerOutParameter(10, 12);
			callStoredProc.registerOutParameter(11, 4);			
			
			callStoredProc.execute();
			// Only outputs 9 and 10 are copied into the service object.
			order.setErrorCode(callStoredProc.getInt(9));
			order.setMessage(callStoredProc.getString(10));
			
			if(order.getErrorCode() != 0){
				belmebexLogger.debug(new StringBuilder("adhocCashRequest: User ").append(order.getClientCode()).append("'s request ").append("for adhocCash request failed with message ").append(order.getMessage()).append(" in ").append(System.currentTimeMillis() - startTime).append("ms.").toString());
			}else{
				belmebexLogger.info(new StringBuilder("adhocCashRequest: User ").append(order.getClientCode()).append("'s request ").append("for adhocCash request was successful.").append(" in ").append(System.currentTimeMillis() - startTime).append("ms.").toString());
				callStoredProc.close();
			}			
			callStoredProc = null;
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
				
		} catch(SQLException sqlEx) {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.AdhocCashRequest: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
        	// Connection-type SQL errors get the failure code. getResponseForDBError returns null
        	// for service objects, so the reply has no payload.
        	if(checkSQLStatus(sqlEx, order.getClientCode(), order.getRequestedBy())){
            		return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
        	}
			return new Response(-1, new StringBuilder("1010^-1^TradeAnywhereExecution.AdhocCashRequest: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
        }catch (Exception e){
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.AdhocCashRequest: Exception occurred ").append(e.getLocalizedMessage()).toString());			
			return new Response(-1, new StringBuilder("1010^-1^TradeAnywhereExecution.AdhocCashRequest: Exception occurred ").append(e.getLocalizedMessage()).toString(), null);	
        
        }
	}
	
	/**
	 * Lists ad hoc cash requests through OreAdHocCashRequest_MIS for the introductory id, with
	 * both filters set to ALL. The service object takes the result set itself, and its temp list
	 * is split into report pages named after the service.
	 */
	public Response AdhocCashRequestReport(TradeAnywhereMiscServices order, Connection conn, Object bufferInterface){
		//declaring necessary instances
		CallableStatement callStoredProc = null;
		ResultSet resultSet = null;
		//sp path
		String sqlAdhocCashRequest = " {call OreAdHocCashRequest_MIS (?,?,?,?,?,?,?)}";
			long startTime = System.currentTimeMillis();

			try{
				belmebexLogger.debug(new StringBuilder("Ad-hoc cash request report : Request received for user ").append(order.getClientCode()).toString());
				callStoredProc = conn.prepareCall(sqlAdhocCashRequest); 				
				
				callStoredProc.setString(1, order.getSessionNo());				  
				callStoredProc.setInt(2, order.getSource());
				callStoredProc.setString(3, order.getIntroductoryID());
				// Both filters are fixed to ALL, so all requests for the introductory id are
				// listed.
				callStoredProc.setString(4, "ALL");
				callStoredProc.setString(5, "ALL");				
				callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);             	
		        callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
				
				resultSet = callStoredProc.executeQuery();
				// The service object, not a report, takes the rows here.
				if(resultSet != null && order.processResultSet(resultSet)) {
	        		order.setErrorCode(callStoredProc.getInt(6));
	        		order.setMessage(callStoredProc.getString(7));        		
				}
					
				if(order.getErrorCode() != 0){
					belmebexLogger.debug(new StringBuilder("adhocCashRequestReport: User ").append(order.getClientCode()).append("'s request ").append("for adhocCash report failed with message ").append(order.getMessage()).append(" in ").append(System.currentTimeMillis() - startTime).append("ms.").toString());
				}else{
					belmebexLogger.info(new StringBuilder("adhocCashRequestReport: User ").append(order.getClientCode()).append("'s request ").append("for adhocCash report was successful.").append(" in ").append(System.currentTimeMillis() - startTime).append("ms.").toString());
					callStoredProc.close();
				}			
	            callStoredProc = null;
	            if(resultSet != null){
	            	resultSet = null;
	            }
	            
	            //clearing buffer for further use.
	            if(bufferInterface != null){
	            	((BufferInterface) bufferInterface).clearBuffer();
	            }	            
				
				// Pages are named after the service and carry the service's client code.
				Report[] reports = new Report[order.getTempList().size()];
				int size = reports.length;
				
				for(int i = 0; i < reports.length; i++){
					TradeAnywhereReport rpt = new TradeAnywhereReport();
					// Example: 30 rows in 2 chunks give last-record marks 15 and 30.
					rpt.setReportName(order.getServiceName());
					rpt.setTotalNoOfRecords(order.getTotalNoOfRecords());
					rpt.setLastRecord(order.getTotalNoOfRecords()/size--);
					rpt.setResultList((List) order.getTempList().get(i));
					rpt.setColumnList(order.getColumnList());
					rpt.clientCode = order.getClientCode();
					reports[i] = rpt;
				}
				
				if(reports.length > 1){
					reports[reports.length - 1].setDownloadComplete();				
					return new Response(order.getErrorCode(), new StringBuilder(String.valueOf(order.getServiceName())).append(": ").append(order.getMessage()).toString(), reports);
				} else {	
					reports[reports.length-1].setDownloadComplete();
					reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
					return new Response(order.getErrorCode(), new StringBuilder(String.valueOf(order.getServiceName())).append(": ").append(order.getMessage()).toString(), reports);
				}				
				
		} catch(SQLException sqlEx) {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.AdhocCashRequestReport: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
        	// Connection-type SQL errors get the failure code with no payload; others get a 1010
        	// no-record text.
        	if(checkSQLStatus(sqlEx, order.getClientCode(), order.getRequestedBy())){
            		return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
        	}
        	return new Response(-1, new StringBuilder("1010^-1^TradeAnywhereExecution.AdhocCashRequestReport:  No Record Found. ").append(sqlEx.getLocalizedMessage()).toString(), null);
        }catch (Exception e){
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.AdhocCashRequestReport: Exception occurred ").append(e.getLocalizedMessage()).toString());			
			return new Response(-1, "1010^-1^No Records Found", null);		
        }
	}

	    /**
	     * Requests a cash withdrawal through ORECashWithdrawal for the client and amount. The
	     * reply code and message are the procedure's outputs 7 and 8.
	     */
	    public Response corpusWithdrawalFunds(TradeAnywhereMiscServices order,Connection conn) {
	        CallableStatement callStoredProc = null;
	        // Eight parameters: session, source, client, amount, remarks, introductory id, code
	        // and message.
	        String sqlcorpusWithdrawlFunds = " {call ORECashWithdrawal  (?,?,?,?,?,?,?,?)}";
	        long tm=System.currentTimeMillis();
	        try {

	        	             belmebexLogger.debug(new StringBuilder().append("Corpus withdrawal funds: Request received for user ").
	                    	  		append(order.getClientCode()).toString());
		            callStoredProc = conn.prepareCall(sqlcorpusWithdrawlFunds);
		            callStoredProc.setString(1, order.getSessionNo());
		            callStoredProc.setInt(2, order.getSource());
		            callStoredProc.setString(3, order.getClientCode());
		            // The amount is sent as a double.
		            callStoredProc.setDouble(4, order.getRequestAmount());
		            callStoredProc.setString(5, order.getRemarks());
		            callStoredProc.setString(6, order.getIntroductoryID());
		            callStoredProc.registerOutParameter(7, Types.INTEGER);
		            callStoredProc.registerOutParameter(8, Types.VARCHAR);
		            callStoredProc.execute();
		            // Code and message are copied into the service object, which is the payload.
		            order.setErrorCode(callStoredProc.getInt(7));
		            order.setMessage(callStoredProc.getString(8));
		            if (order.getErrorCode() != 0) {
		            	belmebexLogger.debug(new StringBuilder("corpusWithdrawlFunds: User ").
			                		append(order.getClientCode())
			                		.append("'s request ")
			                		.append("for corpusWithdrawlFunds failed with message ")
			                		.append(order.getMessage())
			                		.append(" in ")
			                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
		            } else {
		            	belmebexLogger.info(new StringBuilder("corpusWithdrawlFunds: User ")
		            			.append(order.getClientCode())
		            			.append("'s request ")
		            			.append("for corpusWithdrawlFunds was successful.")
		            			.append(" in ")
		                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
		            	callStoredProc.close();
		            }
		            callStoredProc=null;
		            Response response = new Response(order.getErrorCode(),
		                    order.getMessage(), order);
		            return response;
	            }catch (SQLException sqlEx){
	            	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.corpusWithdrawalFunds: Exception occurred ")
	    					       .append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
	                // Connection-type SQL errors get the failure code; others get -1 with the 1010
	                // prefix.
	                if (checkSQLStatus(sqlEx, order.getClientCode(), order.getRequestedBy())) {
	                	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
	                			getResponseForDBError(order));
	                }

	        return new Response(-1, new StringBuilder()
	                .append("1010^-1^TradeAnywhereExecution.corpusWithdrawalFunds: Exception occurred ")
	                .append(sqlEx.getLocalizedMessage()).toString(), null);
	        } catch (Exception e) {
		            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.corpusWithdrawalFunds: Exception occurred ")
				       .append(e.getLocalizedMessage()).toString());
		            return new Response(-1, new StringBuilder()
		                    .append("1010^-1^TradeAnywhereExecution.corpusWithdrawalFunds: Exception occurred ")
		                    .append(e.getLocalizedMessage()).toString(), null);
	        }

	    }

	 /**
	  * Moves an amount between the from and to client codes through OREInterSegmentFundTransfer.
	  */
	 public Response interSegmentFundTransfer(TradeAnywhereMiscServices order,Connection conn) {
	        CallableStatement callStoredProc = null;
	        String sqlInterSegmentFundTransfer = " {call OREInterSegmentFundTransfer  (?,?,?,?,?,?,?,?,?)}";
	        long tm=System.currentTimeMillis();
	        try {
		            
		       
	        	             belmebexLogger.debug(new StringBuilder().append("Intersegment fund transfer : Request received for user ").
	                    	  		append(order.getClientCode()).toString());
		            
		            callStoredProc = conn.prepareCall(sqlInterSegmentFundTransfer);
		            callStoredProc.setString(1, order.getSessionNo());
		            callStoredProc.setInt(2, order.getSource());
		            // From and to codes come from the service object, not from the client code
		            // used for routing.
		            callStoredProc.setString(3, order.getFromClient());
		            callStoredProc.setString(4, order.getToClient());
		            callStoredProc.setDouble(5, order.getAmount());
		            callStoredProc.setString(6, order.getRemarks());
		            callStoredProc.setString(7, order.getIntroductoryID());
		            callStoredProc.registerOutParameter(8, Types.INTEGER);
		            // Output 9 is registered as DECIMAL but read with getString as the message.
		            callStoredProc.registerOutParameter(9, Types.DECIMAL);
		            callStoredProc.execute();
		            order.setErrorCode(callStoredProc.getInt(8));
		            // getString turns the decimal output into text for the message.
		            order.setMessage(callStoredProc.getString(9));
		            if (order.getErrorCode() != 0) {
		            	belmebexLogger.debug(new StringBuilder("interSegmentFundTransfer: User ").
			                		append(order.getClientCode())
			                		.append("'s request ")
			                		.append("for interSegmentFundTransfer failed with message ")
			                		.append(order.getMessage())
			                		.append(" in ")
			                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
		            } else {
		            	belmebexLogger.info(new StringBuilder("interSegmentFundTransfer: User ")
		            			.append(order.getClientCode())
		            			.append("'s request ")
		            			.append("for interSegmentFundTransfer was successful.")
		            			.append(" in ")
		                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
		            	callStoredProc.close();
		            }
		            callStoredProc=null;
		            Response response = new Response(order.getErrorCode(),
		                    order.getMessage(), order);
		            return response;
	            }catch (SQLException sqlEx){
	            	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.interSegmentFundTransfer: Exception occurred ")
	    					       .append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
	                if (checkSQLStatus(sqlEx, order.getClientCode(), order.getRequestedBy())) {
	                	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
	                			getResponseForDBError(order));
	                }

	        return new Response(-1, new StringBuilder()
	                .append("1010^-1^TradeAnywhereExecution.interSegmentFundTransfer: Exception occurred ")
	                .append(sqlEx.getLocalizedMessage()).toString(), null);
	        } catch (Exception e) {
		            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.interSegmentFundTransfer: Exception occurred ")
				       .append(e.getLocalizedMessage()).toString());
		            return new Response(-1, new StringBuilder()
		                    .append("1010^-1^TradeAnywhereExecution.interSegmentFundTransfer: Exception occurred ")
		                    .append(e.getLocalizedMessage()).toString(), null);
	        }

	    }
	    
	    /**
	     * Requests a stock withdrawal through OREStockWithdrawal. The request amount goes in
	     * position 8 and the requester in position 11.
	     */
	    public Response corpusWithdrawalStocks(TradeAnywhereMiscServices order,Connection conn) {
	        CallableStatement callStoredProc = null;
	        String sqlStockWithdrawal = " {call OREStockWithdrawal  (?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	        long tm=System.currentTimeMillis();
	        try {
	            			
	             
	             
	             belmebexLogger.debug(new StringBuilder().append("Corpus withdrawal stock: Request received for user ").
	                	  		append(order.getClientCode()).toString());
	            
	            callStoredProc = conn.prepareCall(sqlStockWithdrawal);
	            callStoredProc.setString(1, order.getSessionNo());
	            callStoredProc.setInt(2, order.getSource());
	            callStoredProc.setString(3, order.getClientCode());
	            callStoredProc.setString(4, order.getTradingAccount());
	            callStoredProc.setString(5, order.getExchange());
	            callStoredProc.setString(6, order.getDpID());
	            callStoredProc.setString(7, order.getExchangeScripCode());
	            // The amount is sent as a double, so fractional values are kept.
	            callStoredProc.setDouble(8, order.getRequestAmount());
	            callStoredProc.setString(9, order.getStockTypes());
	            callStoredProc.setString(10, order.getRemarks());
	            // Requester code precedes the two outputs at 12-13.
	            callStoredProc.setString(11, order.getRequestedBy());
	            callStoredProc.registerOutParameter(12, Types.INTEGER);
	            callStoredProc.registerOutParameter(13, Types.VARCHAR);
	            callStoredProc.execute();
	            order.setErrorCode(callStoredProc.getInt(12));
	            order.setMessage(callStoredProc.getString(13));
	            if (order.getErrorCode() != 0) {
	            	belmebexLogger.debug(new StringBuilder("corpusWithdrawlStocks: User ").
		                		append(order.getClientCode())
		                		.append("'s request ")
		                		.append("for corpusWithdrawlStocks failed with message ")
		                		.append(order.getMessage())
		                		.append(" in ")
		                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
	            } else {
	            	belmebexLogger.info(new StringBuilder("corpusWithdrawlStocks: User ")
	            			.append(order.getClientCode())
	            			.append("'s request ")
	            			.append("for corpusWithdrawlStocks was successful.")
	            			.append(" in ")
	                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
	            	callStoredProc.close();
	            }
	            callStoredProc=null;
	            Response response = new Response(order.getErrorCode(),
	                    order.getMessage(), order);
	            return response;
	            }catch (SQLException sqlEx){
	            	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.corpusWithdrawalStocks: Exception occurred ")
	    					       .append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
	                if (checkSQLStatus(sqlEx, order.getClientCode(), order.getRequestedBy())) {
	                	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
	                			getResponseForDBError(order));
	                }

	        return new Response(-1, new StringBuilder()
	                .append("1010^-1^TradeAnywhereExecution.corpusWithdrawalStocks: Exception occurred ")
	                .append(sqlEx.getLocalizedMessage()).toString(), null);
	        } catch (Exception e) {
		            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.corpusWithdrawalStocks: Exception occurred ")
				       .append(e.getLocalizedMessage()).toString());
		            return new Response(-1, new StringBuilder()
		                    .append("1010^-1^TradeAnywhereExecution.corpusWithdrawalStocks: Exception occurred ")
		                    .append(e.getLocalizedMessage()).toString(), null);
	        }

	    }
	    
	    /**
	     * Sends a pledge request through OREStockHoldRelease with the fixed text H at position 8.
	     */
	    public Response pledgeRequestForFOI(TradeAnywhereMiscServices order,Connection conn) {
	        CallableStatement callStoredProc = null;
	        String sqlStockHoldRelease = " {call OREStockHoldRelease  (?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	        long tm=System.currentTimeMillis();
	        try {
	        
	        	             belmebexLogger.debug(new StringBuilder().append("Pledge request for FNO-I: Request received for user ").
	                    	  		append(order.getClientCode()).toString());
		            callStoredProc = conn.prepareCall(sqlStockHoldRelease);
		            callStoredProc.setString(1, order.getSessionNo());
		            callStoredProc.setInt(2, order.getSource());
		            callStoredProc.setString(3, order.getClientCode());
		            // NSE and BSE codes identify the stock for both exchanges.
		            callStoredProc.setString(4, order.getNseCode());
		            callStoredProc.setString(5, order.getBseCode());
		            callStoredProc.setString(6, order.getRemarks());
		            callStoredProc.setDouble(7, order.getRequestAmount());
		            // Always H. No other value is sent from this method.
		            callStoredProc.setString(8, "H");		            
		            callStoredProc.setString(9, order.getRequestedBy());
		            callStoredProc.setString(10, order.getTradingAccount());
		            // The DP id at 13 is bound before outputs 11 and 12 are registered. Binding
		            // order does not matter to JDBC.
		            callStoredProc.setString(13, order.getDpID());
		            
		            callStoredProc.registerOutParameter(11, Types.INTEGER);
		            callStoredProc.registerOutParameter(12, Types.VARCHAR);
		            callStoredProc.execute();
		            order.setErrorCode(callStoredProc.getInt(11));
		            order.setMessage(callStoredProc.getString(12));
		            if (order.getErrorCode() != 0) {
		            	belmebexLogger.debug(new StringBuilder("Pledge Request for: User ").
			                		append(order.getClientCode())
			                		.append("'s request ")
			                		.append("for Pledge Request failed with message ")
			                		.append(order.getMessage())
			                		.append(" in ")
			                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
		            } else {
		            	belmebexLogger.info(new StringBuilder("Pledge Request: User ")
		            			.append(order.getClientCode())
		            			.append("'s request ")
		            			.append("for Pledge Request was successful.")
		            			.append(" in ")
		                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
		            	callStoredProc.close();
		            }
		            callStoredProc=null;
		            Response response = new Response(order.getErrorCode(),
		                    order.getMessage(), order);
		            return response;
	            }catch (SQLException sqlEx){
	            	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.pledgeRequestForFOI: Exception occurred ")
	    					       .append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
	                if (checkSQLStatus(sqlEx, order.getClientCode(), order.getRequestedBy())) {
	                	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
	                			getResponseForDBError(order));
	                }

	        return new Response(-1, new StringBuilder()
	                .append("1010^-1^TradeAnywhereExecution.pledgeRequestForFOI: Exception occurred ")
	                .append(sqlEx.getLocalizedMessage()).toString(), null);
	        } catch (Exception e) {
		            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.pledgeRequestForFOI: Exception occurred ")
				       .append(e.getLocalizedMessage()).toString());
		            return new Response(-1, new StringBuilder()
		                    .append("1010^-1^TradeAnywhereExecution.pledgeRequestForFOI: Exception occurred ")
		                    .append(e.getLocalizedMessage()).toString(), null);
	        }

	    }
	 
	    /**
	     * Runs OreConsolidatedBuyingPowerMIS for the introductory id with both filters ALL, and
	     * pages the rows under the service name like AdhocCashRequestReport.
	     */
	    public Response buyingPowerReport(TradeAnywhereMiscServices order,Connection conn, Object buffer) {
	        CallableStatement callStoredProc = null;
	        ResultSet rs = null;
	        String sqlBuyingPower = " {call OreConsolidatedBuyingPowerMIS (?,?,?,?,?,?,?)}";   
	        long tm=System.currentTimeMillis();
	        try {
	        	     belmebexLogger.debug(new StringBuilder().append("BuyingPower request report : Request received for user ").
	                		  		append(order.getClientCode()).toString());
		            
	        	     callStoredProc = conn.prepareCall(sqlBuyingPower);
		            callStoredProc.setString(1, order.getSessionNo());
		            callStoredProc.setInt(2, order.getSource());
		            callStoredProc.setString(3, order.getIntroductoryID());
		            // Both filters are fixed to ALL.
		            callStoredProc.setString(4, "ALL");
		            callStoredProc.setString(5, "ALL");
		            callStoredProc.registerOutParameter(6, Types.INTEGER);
		            callStoredProc.registerOutParameter(7, Types.VARCHAR);
		            rs = callStoredProc.executeQuery();

		            if(rs != null){
		                // The service object takes the rows; statuses are copied only on success.
		                if(order.processResultSet(rs)){
		                	order.setErrorCode(callStoredProc.getInt(6));
			            	order.setMessage(callStoredProc.getString(7));
		                }
		            }
		            if (order.getErrorCode() != 0) {
		            	belmebexLogger.debug(new StringBuilder("BuyingPowerRequestReport: User ").
			                		append(order.getClientCode())
			                		.append("'s request ")
			                		.append("for BuyingPower report failed with message ")
			                		.append(order.getMessage())
			                		.append(" in ")
			                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
		            } else {
		            	belmebexLogger.info(new StringBuilder("BuyingPowerRequestReport: User ")
		            			.append(order.getClientCode())
		            			.append("'s request ")
		            			.append("for BuyingPower report was successful.")
		            			.append(" in ")
		                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
		            	callStoredProc.close();
		            }
		            callStoredProc=null;
		            if(rs!=null){
		        		rs=null;
		        	}
		            if(buffer!=null){
		    			((BufferInterface)buffer).clearBuffer();
		    		}
		            // Pages carry the service name and client code. An empty list makes the index
		            // -1 and ends in the generic handler.
		            Report[] reports = new Report[order.getTempList().size()];
		            int size = reports.length;
		            for (int i = 0; i < reports.length; i++) {
		                TradeAnywhereReport rpt = new TradeAnywhereReport();
		                rpt.setReportName(order.getServiceName());
		                rpt.setTotalNoOfRecords(order.getTotalNoOfRecords());
		                rpt.setLastRecord(order.getTotalNoOfRecords()/size--);
		                rpt.setResultList((List) order.getTempList().get(i));
		                rpt.setColumnList(order.getColumnList());
		                rpt.clientCode=order.getClientCode();
		                reports[i] = rpt;
		            }
		            if (reports.length > 1) {
		                reports[reports.length -1].
		                        setDownloadComplete();
		                Response response = new Response(order.getErrorCode(),
		                        order.getServiceName() +": "
		                        + order.getMessage(), (Object) reports);
		                return response;
		            } else {
		                reports[reports.length - 1].
		                        setDownloadComplete();
		                reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
		                Response response = new Response(order.getErrorCode(),
		                        order.getServiceName() +": "
		                        + order.getMessage(), (Object) reports);
		                return response;
		            }


	            }catch (SQLException sqlEx){
	    	        belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.BuyingPowerRequestReport: Exception occurred ")
	                       .append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
	    	       
	    	        	
	            if (checkSQLStatus(sqlEx, order.getClientCode(), order.getRequestedBy())) {
	                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
	                        getResponseForDBError(order));
	            }

	        // Other SQL errors give a 1020 no-record text with the error.
	        return new Response(-1, new StringBuilder()
	                .append("1020^-1^TradeAnywhereExecution.BuyingPowerRequestReport:  No Record Found. ")
	                .append(sqlEx.getLocalizedMessage()).toString(), null);
	        	
	        } catch (Exception e) {
		            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.BuyingPowerRequestReport: Exception occurred ")
				       .append(e.getLocalizedMessage()).toString());
		            // Generic failures reply with a short 1020 no-record text.
		            return new Response(-1, "1020^-1^No Records Found", null);
	        }

	    }

	    /**
	     * Marks or unmarks stock through OREMarkUnmarkStock. Reply code and message come from
	     * outputs 12 and 13.
	     */
	    public Response markUnmarkStock(TradeAnywhereMiscServices order,Connection conn) {
	        CallableStatement callStoredProc = null;
	        String sqlMarkUnmarkStock = " {call OREMarkUnmarkStock (?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	        long tm=System.currentTimeMillis();
	        try {
	        
	        
	        
	                 belmebexLogger.debug(new StringBuilder().append("markUnmarkStock: Request received for user ").
	                		  		append(order.getClientCode()).toString());
		            
	        	    callStoredProc = conn.prepareCall(sqlMarkUnmarkStock);
		            callStoredProc.setString(1, order.getSessionNo());
		            callStoredProc.setInt(2, order.getSource());
		            callStoredProc.setString(3, order.getClientCode());
		            // NSE and BSE codes come before remarks and quantity.
		            callStoredProc.setString(4, order.getNseCode());
		            callStoredProc.setString(5, order.getBseCode());
		            callStoredProc.setString(6, order.getRemarks());
		            // The amount is cast to int, dropping any fraction: for example 10.9 is sent
		            // as 10.
		            callStoredProc.setInt(7, (int)order.getRequestAmount());
		            // The from-client code and the placer fill 8 and 9.
		            callStoredProc.setString(8, order.getFromClient());
		            callStoredProc.setString(9, order.getOrderPlacedBy());
		            callStoredProc.setString(10, order.getTradingAccount());
	        		callStoredProc.setString(11, order.getDpID());
		            callStoredProc.registerOutParameter(12, Types.INTEGER);
		            callStoredProc.registerOutParameter(13, Types.VARCHAR);
		            callStoredProc.execute();
		            order.setErrorCode(callStoredProc.getInt(12));
		            order.setMessage(callStoredProc.getString(13));
		            if (order.getErrorCode() != 0) {
		            	belmebexLogger.debug(new StringBuilder("markUnmarkStock: User ").
			                		append(order.getClientCode())
			                		.append("'s request ")
			                		.append("for Mark / Unmark request failed with message ")
			                		.append(order.getMessage())
			                		.append(" in ")
			                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
		            } else {
		            	belmebexLogger.info(new StringBuilder("markUnmarkStock: User ")
		            			.append(order.getClientCode())
		            			.append("'s request ")
		            			.append("for Mark / Unmark request was successful.")
		            			.append(" in ")
		                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
		            	callStoredProc.close();
		            }
		            callStoredProc=null;
		            Response response = new Response(order.getErrorCode(),
		                    order.getMessage(), order);
		            return response;
	            }catch (SQLException sqlEx){
	            	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.markUnmarkStock: Exception occurred ")
	    					       .append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
	                if (checkSQLStatus(sqlEx, order.getClientCode(), order.getRequestedBy())) {
	                	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
	                			getResponseForDBError(order));
	                }

	        return new Response(-1, new StringBuilder()
	                .append("1010^-1^TradeAnywhereExecution.markUnmarkStock: Exception occurred ")
	                .append(sqlEx.getLocalizedMessage()).toString(), null);
	        } catch (Exception e) {
		            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.markUnmarkStock: Exception occurred ")
				       .append(e.getLocalizedMessage()).toString());
		            return new Response(-1, new StringBuilder()
		                    .append("1010^-1^TradeAnywhereExecution.markUnmarkStock: Exception occurred ")
		                    .append(e.getLocalizedMessage()).toString(), null);
	        }

	    }

	    /**
	     * Creates a Statistics object for DBConnections. The object is not stored.
	     */
	    @Override
	    public void captureStatistics() {
	        new Statistics(DBConnections);
	    }

	/**
	 * Returns the pool for a login name (type 1) or client code (type 2): userServerMap first,
	 * then GetServers on a connection from the master pool. A blank or null key returns
	 * DBConnections. An id with no registered pool throws.
	 */
	public ConnectionPool getConnectionPool(String authenticationKey,
			int authenticationType) throws Exception {
		int oreServerID = 0;
		String serverID = null;
		ConnectionPool userConnectionPool = null;
		Connection defaultConnection = null;
		// Whitespace-only keys also count as blank and fall through to DBConnections.
		if (authenticationKey != null && authenticationKey.trim().length() > 0) {
			Object mappedServer = userServerMap.get(authenticationKey
					.toUpperCase());
			// The cache holds Integer values, so the text form is parsed back into an int.
			serverID = mappedServer != null ? String.valueOf(mappedServer) : null;
			if (serverID != null) {
				oreServerID = Integer.parseInt(serverID);
			}

			// A miss goes to the database. getServerNameFromDB caches the result under the
			// returned client code.
			if (oreServerID == 0) {
				ConnectionPool pool = connectionPoolManager.get(masterDBId);
				defaultConnection = pool.getConnection();
				belmebexLogger.debug("AuthType is:" + authenticationType);
				belmebexLogger.debug("AuthKey is:" + authenticationKey);
				oreServerID = getServerNameFromDB(authenticationType,
						authenticationKey, defaultConnection);
				belmebexLogger.debug("Server is:" + oreServerID);

				pool.returnConnection(defaultConnection);

			}

			// An unresolved id of 0 finds a pool only if one is registered under 0. Otherwise the
			// exception names the key.
			userConnectionPool = connectionPoolManager.get(oreServerID);
			if (userConnectionPool == null) {
				throw new Exception(
						"Server not configured properly. Could not find Database for "
								+ authenticationKey);
			} else {
				return userConnectionPool;
			}
		}
		// Dedicated-mode default for a blank key.
		return DBConnections;
	}

	/**
	 * Builds a request object from '^'-delimited text like parseAsciiStream1. It matches the
	 * service id by the literal 1050, and its first guard rejects only data with at most one '^'
	 * field.
	 */
	public Object parseAsciiStream(String data) {
		Object obj = null;
		String messageId = "";
		String errorCode = "";
		String msgLen = "";
		String message = "";
		StringTokenizer token = new StringTokenizer(data, "^");
		// This guard is looser than parseAsciiStream1's check for four fields.
		if (token.countTokens() <= 1) {
			return null;
		}
		messageId = token.nextToken();
		errorCode = token.nextToken();
		msgLen = token.nextToken();
		message = token.nextToken();

		// The message must hold at least two '$' fields, as in parseAsciiStream1.
		StringTokenizer st = new StringTokenizer(message, "$");
		if (st.countTokens() <= 1) {
			return null;
		}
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
		} else if (messageId.equalsIgnoreCase("1050")) {
			// The literal 1050 matches ID_MISCSERVICES.
			TradeAnywhereMiscServices report = new TradeAnywhereMiscServices();
			obj = report.makeObjectFromString(message);
		}

		return obj;
	}

	/**
	 * Runs OREViewBrokerage for the client and requester and pages the rows without a client code.
	 */
	public Response getBrokeragaeReport(TradeAnywhereReport report,
			Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// Six parameters: session, client, requester, source and two outputs.
		String sqlViewBrokerage = "{call OREViewBrokerage(?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.debug("getBrokerageReport: User " + report.requestedBy
							+ " requested for report.");
			callStoredProc = conn.prepareCall(sqlViewBrokerage);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.requestedBy);
			callStoredProc.setInt(4, report.source);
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
				belmebexLogger.debug("getBrokerageReport: User "
						+ report.requestedBy + "'s"
						+ " request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info("getBrokerageReport: User "
						+ report.requestedBy + "'s"
						+ " request for report was successful in "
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
			// Shared paging: for example 8 records in 3 chunks give marks 2, 4 and 8.
			Report[] reports = new Report[report.getTempList().size()];

			int size = reports.length;

			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			Response response;
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1]
						.getTotalNoOfRecords());
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}

			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn(
					"TradeAnywhereExecution.getBrokeragaeReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx,report.clientCode,report.requestedBy)) 
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, 
						getResponseForDBError(report));			
			// Other SQL errors give a 1020 no-record message with the error.
			return new Response(-1,
					"1020^-1^TradeAnywhereExecution.getBrokeragaeReport: No Record Found.."
							+ sqlEx.getLocalizedMessage(), null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getBrokeragaeReport: Exception occurred "
							+ e.getLocalizedMessage());
			return new Response(-1,
					"1020^-1^TradeAnywhereExecution.getBrokeragaeReport: No Record Found...", null);
		}
	}

	/**
	 * Fetches order instruction history through OREGetOIDetails and pages it.
	 */
	public Response getOIHistory(TradeAnywhereReport report, Connection conn,
			Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// Six parameters: session, client, source, requester and two outputs.
		String sqlOIHistory = "{call OREGetOIDetails(?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getOIHistoryReport: User " + report.requestedBy
					+ " requested for report.");
			callStoredProc = conn.prepareCall(sqlOIHistory);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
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
				belmebexLogger.debug("getBrokerageReport: User "
						+ report.requestedBy + "'s"
						+ " request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info("getBrokerageReport: User "
						+ report.requestedBy + "'s"
						+ " request for report was successful in "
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
			// Pages carry no client code.
			Report[] reports = new Report[report.getTempList().size()];

			int size = reports.length;

			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			Response response;
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1]
						.getTotalNoOfRecords());
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}

			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getOIHistory: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx,report.clientCode,report.requestedBy)) 
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, 
						getResponseForDBError(report));
			
			return new Response(-1,
					"1020^-1^TradeAnywhereExecution.getOIHistory: No Record Found.."
							+ sqlEx.getLocalizedMessage(), null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getOIHistory: Exception occurred "
							+ e.getLocalizedMessage());
			return new Response(-1,
					"1020^-1^TradeAnywhereExecution.getOIHistory: No Record Found...", null);
		}
	}
	
	
	/**
	 * Runs OreFNOApprovedSecurities_HaircutMIS with session, source, requester, client and time
	 * stamp, and pages the rows.
	 */
	public Response getFNOApprovedHairCutReport(TradeAnywhereReport report,
			Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// Seven parameters, ending with the status and message outputs.
		String sqlHaircut = "{call OreFNOApprovedSecurities_HaircutMIS(?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {

			belmebexLogger.debug("getFNOApprovedHairCutReport: User "
					+ report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlHaircut);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setInt(2, report.source);
			callStoredProc.setString(3, report.requestedBy);
			callStoredProc.setString(4, report.clientCode);
			callStoredProc.setString(5, report.timeStamp);

			callStoredProc.registerOutParameter(6, Types.INTEGER);
			callStoredProc.registerOutParameter(7, Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(6));
					report.setMessage(callStoredProc.getString(7));
				}
			}

			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getFNOApprovedHairCutReport: User "
						+ report.requestedBy + "'s"
						+ " request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info("getFNOApprovedHairCutReport: User "
						+ report.requestedBy + "'s"
						+ " request for report was successful in "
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
			// Example: 3 records in 1 chunk give one page marked 3 and complete.
			Report[] reports = new Report[report.getTempList().size()];

			int size = reports.length;

			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			Response response;
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1]
						.setLastRecord(reports[reports.length - 1]
								.getTotalNoOfRecords());
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}

			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getFNOApprovedHairCutReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			return new Response(
					-1,
					"1020^-1^TradeAnywhereExecution.getFNOApprovedHairCutReport: No Record Found.."
							+ sqlEx.getLocalizedMessage(), null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getFNOApprovedHairCutReport: Exception occurred "
							+ e.getLocalizedMessage());
			return new Response(-1,
					"1020^-1^TradeAnywhereExecution.getFNOApprovedHairCutReport: No Record Found...",
					null);
		}
	}
	
	/**
	 * Serialises a response payload through the payload's own getString. Types are tried in order:
	 * login, order, report, service, trading message. A null or other payload, such as a page
	 * array, gives an empty string.
	 */
	public String getString(Response response) {
		Object obj = response.getObject();

		// instanceof is false for null, so a null payload falls through to the empty string.
		if (obj instanceof TradeAnywhereLogin)
			return ((TradeAnywhereLogin) obj)
					.getString((TradeAnywhereLogin) obj);
		else if (obj instanceof TradeAnywhereOrder)
			return ((TradeAnywhereOrder) obj)
					.getString((TradeAnywhereOrder) obj);
		else if (obj instanceof TradeAnywhereReport)
			return ((TradeAnywhereReport) obj)
					.getString((TradeAnywhereReport) obj);
		else if (obj instanceof TradeAnywhereMiscServices)
			return ((TradeAnywhereMiscServices) obj)
					.getString((TradeAnywhereMiscServices) obj);
		else if (obj instanceof TradeAnywhereTradingMessage)
			return ((TradeAnywhereTradingMessage) obj)
					.getString((TradeAnywhereTradingMessage) obj);
		else
			return "";
	}
	
	
	
	/**
	 * Decides whether a SQL error means a lost database. For a null state, 08S01 or S0001 it picks
	 * the code whose database failed, finds that database id and registers it through
	 * getDBFailOver, returning true. Any other state, or an exception while checking, returns
	 * false.
	 */
	private boolean checkSQLStatus(SQLException sqlEx, 
			String clientCode, String requestedBy) { 
		
		// The key chooses which cached server is reported as failed.
		String key = null; 
		int databaseId = 0; 
		try { 
			// A missing SQL state is treated like a communication failure
			if(sqlEx.getSQLState() == null || sqlEx.getSQLState().equalsIgnoreCase("08S01") || 
					(sqlEx.getSQLState().equalsIgnoreCase("S0001"))) {				
			
			
				// The key is the named client when it is set, not ALL and not the requester.
				// Otherwise it is the requester, or the client code when there is no requester.
				if(requestedBy != null && requestedBy != "") { 
						if(clientCode != null && clientCode.trim().length() >0 &&
								!clientCode.trim().equalsIgnoreCase("ALL") && 
								!clientCode.trim().equalsIgnoreCase(requestedBy)) 
							key = clientCode; 
						else 
							key = requestedBy; 
					} else
						key = clientCode; 

				// Dedicated mode always reports the master database. Shared mode uses the key's
				// cached server when one is present.
				databaseId = masterDBId;
				// The cached value is an Integer and is parsed back into an int.
				if(!dedicated)  { 
					Object tmp = userServerMap.get(key);					
					if(tmp != null) 					
						databaseId = Integer.parseInt(String.valueOf(tmp)); 				
				}
				
				// getDBFailOver always returns true, so every matching state returns true here.
				return getDBFailOver(databaseId);
			
			} 
		} catch(Exception ex) { 
			// A parse or map failure is logged and gives false, so the caller treats the error as
			// an ordinary one.
			belmebexLogger.error("Exception while checking the health status --> " + ex);
		}
		// Non-matching states reach here and are handled by callers as ordinary errors.
		return false;
	}
	
	/**
	 * Updates an order instruction's status by FA order id for the placer through
	 * OREUpdateStatusByDealer. The reply uses the procedure's error code and message.
	 */
	public Response updateOIStatusforModifyOrder(TradeAnywhereOrder order,Connection conn) {
		
		CallableStatement callStoredProc = null;
		// Four parameters: FA order id, placer, code and message.
		String sqlmodifyStatus = " {call OREUpdateStatusByDealer (?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try {
			belmebexLogger.info("update OI status: Request received for user "
					+ order.getClientCode() + " for " + order.getExchange()
					+ "." + order.getScrip());

			callStoredProc = conn.prepareCall(sqlmodifyStatus);
			callStoredProc.setDouble(1, order.getFaOrderID());
			callStoredProc.setString(2, order.getOrderPlacedBy());
			callStoredProc.registerOutParameter(3, Types.INTEGER);
			callStoredProc.registerOutParameter(4, Types.VARCHAR);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(3));
			order.setMessage(callStoredProc.getString(4));

			if (order.getErrorCode() != 0) {
				belmebexLogger.info("update OI Status: User "
						+ order.getClientCode() + "'s request "
						+ "for placing order failed with message "
						+ order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			}

			else {
				belmebexLogger.info("update OI Status: User "
						+ order.getClientCode() + "'s request "
						+ "for placing order was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");				
			}

			// The order object is the payload on both success and failure.
			Response response = new Response(order.getErrorCode(),
					order.getMessage(), order);

			return response;

		}

		catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.updateOIStatusforModifyOrder: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			// Connection-type SQL errors get the failure code; others get -1 with the 1010 prefix.
			if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()) ) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(order));
			}

			return new Response(
					-1,
					"1010^-1^TradeAnywhereExecution.updateOIStatusforModifyOrder: Exception occurred "
							+ sqlEx.getLocalizedMessage(), null);
		}

		catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.updateOIStatusforModifyOrder: Exception occurred "
							+ e.getLocalizedMessage());

			return new Response(
					-1,
					"1010^-1^TradeAnywhereExecution.updateOIStatusforModifyOrder: Exception occurred "
							+ e.getLocalizedMessage(), null);
		}
	
	}
	
	/**
	 * Adds the id to the handler's failed set and starts the handler. Always returns true.
	 */
	private boolean getDBFailOver(int databaseId) { 
		// Both calls go to the same singleton instance that initialize configured.
		DBFailoverHandler.getInstance().addFailedDB(databaseId);				
		DBFailoverHandler.getInstance().start();
		return true; 
	}
	
	/**
	 * Stamps an order or report with the database-failure code and message and returns it as the
	 * reply payload. For any other type, service and login objects included, it returns null, so
	 * the reply carries no payload.
	 */
	private Object getResponseForDBError(Object requestObj) { 
		if (requestObj instanceof TradeAnywhereOrder) { 
			TradeAnywhereOrder order = (TradeAnywhereOrder) requestObj; 
			order.setErrorCode(DBFAILEDRESPONSECODE);
			order.setMessage(DB_OP_FAILED_MSG);			
		} else if (requestObj instanceof TradeAnywhereReport) { 
			TradeAnywhereReport report = (TradeAnywhereReport) requestObj;
			report.setErrorCode(DBFAILEDRESPONSECODE);
			report.setMessage(DB_OP_FAILED_MSG);			
		} else { 
			// Service, login and trading-message requests get no payload in database-failure
			// replies.
			return null; 
		} 
		return requestObj;
	}
}
