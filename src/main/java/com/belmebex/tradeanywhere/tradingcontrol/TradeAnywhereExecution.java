/*
 * Runs the trading server's logins, orders, reports and generic trading messages as JDBC
 * stored-procedure calls, and wraps every outcome in a Response. initialize must run first. It
 * reads the connection parameters and builds either one dedicated master pool or a map of
 * per-server pools, optionally adds an underlying-limits pool, and registers all of them with the
 * DBFailoverHandler singleton. executeOperations then picks a connection, either from the master
 * pool or through a cached client-code-to-server lookup, and hands it to executeLogin,
 * executeOrder, executeReport or executeTradingMessage, which fan out to one method per procedure.
 * Order methods whose procedure returns a packet send it to an exchange queue through
 * tradeSendToQueue, and record a rejection through a second procedure when sending fails. SQL
 * errors with no SQL state, or with state 08S01 or S0001, mark the affected database as failed and
 * produce a fixed database-failure response.
 */
package com.belmebex.tradeanywhere.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereOrder;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereReport;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereSpreadOrder;
import com.belmebex.mp2kmobile.MailClient;
import com.belmebex.msmq.Queue;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.httptradingserver.SPCLoader;
import com.belmebex.tradeanywhere.messaging.MSMQMessageRelayer;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.messaging.UDPMessageRelayer;
import com.belmebex.tradeanywhere.statistics.Statistics;
import com.belmebex.tradeanywhere.tradingapi.DBConnectionArguements;
import com.belmebex.tradeanywhere.tradingapi.DBFailoverHandler;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingapi.TradingInputStream;
import com.belmebex.tradeanywhere.tradingapi.TradingOutputStream;
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;
import com.belmebex.util.licensing.DoLicensing;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class TradeAnywhereExecution extends FinalExecution {
	
	/**
	 * One logger for the whole class. Each method puts its own name at the start of its messages,
	 * so log lines from the many similar procedure wrappers below can be told apart even though
	 * they share this single logger.
	 */
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

	/**
	 * Master trading-database pool. It is assigned only on the dedicated path of initialize, so it
	 * stays null when ISDEDICATEDDB is false. cleanup, captureStatistics and both
	 * getConnectionPool overloads read it, and in per-server mode they therefore see null.
	 */
	private ConnectionPool DBConnections = null;
	/**
	 * Pool for the separate underlying-limits database. It is created only when isUnderlyingLimits
	 * is true, and initialize also stores it in connectionPoolManager under
	 * SPCLoader.masterUnderDBId. executeOrder reaches it through that map key, not through this
	 * field.
	 */
	private ConnectionPool UnderlyingDBConnections =null;


	/**
	 * Report-type codes for doSaveReport. Each code selects which one of the save procedure's
	 * three column-list arguments receives the list, and the other two get null. The values are
	 * compared only for equality, never combined.
	 */
	public static final int TRADESREPORT = 1;
	public static final int PENDINGORDERSREPORT = 2;
	public static final int NETPOSITIONREPORT = 4;	
	private int numberOfConnections = 2;
	private int increment = 2;
	
	/**
	 * Maps a database server id to its pool. In dedicated mode it holds the master pool under
	 * masterDBId; otherwise loadConnectionPool fills it. In both modes the underlying-limits pool
	 * is added under SPCLoader.masterUnderDBId, and the whole map is handed to the failover
	 * handler.
	 */
	private HashMap<Integer, ConnectionPool> connectionPoolManager;
	/**
	 * Cache from a trimmed, upper-cased client code to a server id. getServerNameFromDB fills it,
	 * and getServerNameForClientCode, getConnectionPool and checkSQLStatus read it. It is created
	 * only in per-server mode, which is why the dedicated paths do not touch it.
	 */
	private HashMap userServerMap;
	/**
	 * Cache used by getActiveClientCode, keyed by a client code followed by a session number and
	 * holding the client a global dealer session is acting for. It is created only in per-server
	 * mode.
	 */
	private HashMap activeClientCodeMap;
	/**
	 * Codes of users who logged in with client type A in per-server mode. executeOperations treats
	 * a requester found here as a global dealer, whose orders and reports may be routed to another
	 * client's server.
	 */
	private HashMap globalDealerMap;
	/**
	 * True unless ISDEDICATEDDB is given as false. It selects between the single-pool path and the
	 * per-server routing path in executeOperations, and it changes how checkSQLStatus and
	 * getConnectionPool choose a database.
	 */
	private boolean dedicated=true;
	Connection defaultConnection=null;
	
	/**
	 * Kept as a field because the underlying-limits pool and its failover arguments reuse the
	 * trading database's driver class instead of taking one of their own.
	 */
	private String DBDriver;
	private Queue qSend = null;
	/**
	 * Sender the order methods use to put packets on exchange queues. executeOperations takes it
	 * from serverObj on its first call, not initialize, so the order methods rely on
	 * executeOperations having run.
	 */
	private TradeAnywhereOrderToQueue tradeSendToQueue;
	/**
	 * Shared formatter for getConsolidatedMargin, which sets two fraction digits on it before use.
	 * Grouping and the decimal mark follow the default locale of the running JVM.
	 */
	private NumberFormat nFormat = NumberFormat.getNumberInstance();		


	/**
	 * Exchanges read once from UnderlyingExchangeList at start-up. Orders on these exchanges must
	 * pass checkUnderlyingLimitsValidation before being added or confirmed. It stays null when
	 * underlying limits are off, and executeOrder checks for that null before calling contains.
	 */
	public List<String> underlyingExchangeList=null;
	public ArrayList<String> subClientDetailList =null;




	/**
	 * Overwritten in initialize from ISQUEUE. getConvertProduct relays messages to the MSMQ
	 * relayer only when this equals true ignoring case, and to the UDP relayer otherwise, so a
	 * missing parameter, which leaves null here, selects UDP.
	 */
	String isQueue = "true";

	/**
	 * Mail settings read in initialize. Only executeGeneratePassword uses them, to mail the newly
	 * generated trade password to the address the procedure returns.
	 */
	String SMTPServer="";
	String SMTPPort="";
	String SMTPUser="";
	String SMTPPassword="";
	String POP3Server="";
	String SenderName="";
	String SenderEmailid="";
	/**
	 * Failover handler singleton. initialize sets its status-check interval and hands it every
	 * pool together with the arguments each pool was built from. getDBFailOver later reports
	 * failed database ids to the same instance.
	 */
	DBFailoverHandler dbFailoverInstance=null; 
	

	/**
	 * Returns false and sets an error message when a required trading database parameter is
	 * missing or the main pool or the underlying limits pool cannot be set up.
	 */
	@Override
	public boolean initialize(Hashtable parameters) {
		// Locals for the two pool definitions. The underlying-limits user and password may stay
		// null when their parameters are absent, and are then passed to the pool and to the
		// failover arguments as null.
		String DBConnection=null;
		String DBUser=null;
		String DBPassword=null;
		String UnderlyingDBUser=null;
		String UnderlyingPassword=null;		
		String UnderlyingConnection=null;

		// These locals shadow the fields of the same names. The values parsed below size only the
		// pools built in this method; the fields keep their declared values of 2.
		int numberOfConnections = 2;
		int increment = 2;
		int underlyingNoOfConnections =5;
		int underlyingIncrement =1; 
		
		belmebexLogger.debug("TradeAnywhereExecution: Initializing...");
		// Without a parameter table nothing can be read. Only a warning is logged in this case and
		// no error message is set, unlike the missing-parameter cases that follow.
		if (parameters == null) {
			belmebexLogger.warn("TradeAnywhereExecution: The parameters are null.");
			return false;
		} else this.setParameters(parameters);
		String tmp;
		// Obtain db connection parameters
		if ((tmp = this.getParameters("TradingDBConnection")) == null) {
			// The four trading-database parameters are mandatory. Each missing one sets the error
			// message, logs a warning and returns false before any pool has been built, so a
			// failed check leaves nothing open.
			setErrorMsg("TradeAnywhereExecution: TradingDBConnection not provided");
			belmebexLogger.warn("TradeAnywhereExecution: TradingDBConnection not provided");
			return false;
		} else DBConnection = tmp;
		if ((tmp = this.getParameters("DBDriver")) == null) {
			setErrorMsg("TradeAnywhereExecution: TradingDBDriver not provided");
			belmebexLogger.warn("TradeAnywhereExecution: TradingDBDriver not provided");
			return false;
		} else DBDriver = tmp;
		if ((tmp = this.getParameters("TradingDBUser")) == null) {
			setErrorMsg("TradeAnywhereExecution: TradingDBUser not provided");
			belmebexLogger.warn("TradeAnywhereExecution: TradingDBUser not provided");
			return false;
		} else DBUser = tmp;
		if ((tmp = this.getParameters("TradingDBPassword")) == null) {
			setErrorMsg("TradeAnywhereExecution: TradingDBPassword not provided");
			belmebexLogger.warn("TradeAnywhereExecution: TradingDBPassword not provided");

			return false;
		} else DBPassword = tmp;
		// Optional pool sizing. These parseInt calls run outside any try, so a non-numeric value
		// leaves initialize through a NumberFormatException instead of returning false.
		// Surrounding spaces are allowed: a value of " 8 " trims to 8.
		if ((tmp = this.getParameters("TradingDBNumberOfConnections")) != null)
			numberOfConnections = Integer.parseInt(tmp.trim());
		if ((tmp = this.getParameters("TradingDBIncrement")) != null)
			increment = Integer.parseInt(tmp.trim());

		// Declared outside the try so the finally block can return it to the underlying pool even
		// when the exchange-list query fails after the connection was borrowed.
		Connection underlyingConnection=null;
		try {
			// Boolean.valueOf(null) is false, so the underlying-limits database is set up only
			// when isUnderlyingLimits is present and equals true ignoring case. Any other value
			// skips the whole block and leaves underlyingExchangeList null.
			if(Boolean.valueOf(getParameters("isUnderlyingLimits")))
			{
			if ((tmp = this.getParameters("UnderlyingLimitsDBConnection")) == null) {
				setErrorMsg("TradeAnywhereExecution: UnderlyingLimitsDBConnection not provided");
				belmebexLogger.warn("TradeAnywhereExecution: UnderlyingLimitsDBConnection not provided");

				return false;
			} else {
			    UnderlyingConnection = tmp;			  
			// Sizing and credentials are optional here. Unlike the trading database, a missing
			// user or password passes null to the pool. These parse calls run inside the try, so a
			// non-numeric value is caught below and makes initialize return false.
			if ((tmp = this.getParameters("UnderlyingLimitsNumberOfConnections")) != null)
				underlyingNoOfConnections = Integer.parseInt(tmp.trim());
			if ((tmp = this.getParameters("UnderlyingLimitsIncrement")) != null)
				underlyingIncrement = Integer.parseInt(tmp.trim());
			if ((tmp = this.getParameters("UnderlyingLimitsDBUser")) != null)
				UnderlyingDBUser = tmp.trim();
			if ((tmp = this.getParameters("UnderlyingLimitsDBPassword")) != null)
				UnderlyingPassword = tmp.trim();
			
	            // Uses the trading database's driver with the underlying database's own URL,
	            // credentials and sizing; the defaults are 5 connections with an increment of 1.
	            UnderlyingDBConnections = new ConnectionPool(UnderlyingConnection, UnderlyingDBUser, UnderlyingPassword, DBDriver, underlyingNoOfConnections, underlyingIncrement);
				belmebexLogger
						.debug("Default Underlying Connection through User Connects: "
								+ UnderlyingConnection);				
				if (UnderlyingDBConnections != null) {
					// Connections are opened at once because the exchange list has to be read
					// before initialize can finish.
					UnderlyingDBConnections.openConnections();
					String sqlString = null;
					ResultSet rs = null;
					underlyingConnection = this.UnderlyingDBConnections.getConnection();
					// This is the only place the list is loaded, so rows added to the table later
					// are not seen until initialize runs again.
					sqlString = "Select Exchange From UnderlyingExchangeList With(NOLOCK)";
				    Statement callSP = underlyingConnection.createStatement();
				    rs = callSP.executeQuery(sqlString);		
					if(rs!=null){
				    	 // The list is created whenever a result set comes back, so an empty table
				    	 // gives an empty list rather than null. executeOrder then finds no
				    	 // exchange in it and validates nothing.
				    	 underlyingExchangeList = new ArrayList<String>();
							while (rs.next()) {									
								underlyingExchangeList.add(rs.getString(1));
							}
					}				    	
							callSP.close();
							rs.close();
				} 
				else {
					this.setErrorMsg("TradeAnywhereExecution: Underlying Connection Pool failed to open");
					belmebexLogger.warn("TradeAnywhereExecution: Underlying Connection Pool failed to open");

					return false;
				}
			}
					
		}
		}
		catch (Exception ex) {
			// Any failure while building the underlying pool or reading its exchange list aborts
			// start-up with false. The message includes the exception's localized text.
			this.setErrorMsg("Exception occured in Underlying Connection Pool; " + ex.getLocalizedMessage());
			belmebexLogger.warn("TradeAnywhereExecution: Exception occured in Undelying Connection Pool: " + ex.getLocalizedMessage());
			return false;
		}
		finally {
    	// Runs on success and on failure alike, so whenever a connection was borrowed from the
    	// underlying pool it goes back, including after a failed query.
    	if(underlyingConnection!=null && UnderlyingDBConnections!=null)
			this.UnderlyingDBConnections.returnConnection(underlyingConnection);
   }
		
		Connection defaultConnection=null;
		try {				
		// Interval handed to the failover handler. It is 10000 unless DBSTATUSCHECKTIME is given;
		// a non-numeric value is caught below and makes initialize return false.
		int dbStatusCheckTime = 10000;
		if ((tmp = this.getParameters("DBSTATUSCHECKTIME")) != null)
			dbStatusCheckTime = Integer.parseInt(tmp.trim());
		DBConnectionArguements underlyingDBConnArg = null;
		// Connection arguments for the underlying database, built the same way as those for the
		// master database, so the failover handler can describe that pool too.
		if(Boolean.valueOf(getParameters("isUnderlyingLimits"))){
			underlyingDBConnArg = new DBConnectionArguements();
			underlyingDBConnArg.setConnString(UnderlyingConnection);
			underlyingDBConnArg.setDbDriver(DBDriver);
			underlyingDBConnArg.setDbUser(UnderlyingDBUser);
			underlyingDBConnArg.setDbPassword(UnderlyingPassword);
			underlyingDBConnArg.setIntialConnection(underlyingNoOfConnections);
			underlyingDBConnArg.setIncrement(underlyingIncrement);
		}

          // The handler is a singleton, so every instance of this class configures and shares the
          // same one.
          dbFailoverInstance = DBFailoverHandler.getInstance();
		  dbFailoverInstance.setDbStatusCheckTime(dbStatusCheckTime);						
		
			// Only an explicit false, in any case and after trimming, selects per-server mode. A
			// missing parameter or any other value keeps dedicated mode.
			if (this.getParameters("ISDEDICATEDDB")!=null && this.getParameters("ISDEDICATEDDB").trim().equalsIgnoreCase("false")) {
				dedicated=false;
				userServerMap = new HashMap();
				activeClientCodeMap = new HashMap();
				// Per-server mode: both caches start empty and the pools come from
				// loadConnectionPool, keyed by server id. DBConnections is not assigned on this
				// path.
				connectionPoolManager = loadConnectionPool();
			} else {
				// Dedicated mode: a single pool for the master database. It is registered under
				// masterDBId in connectionPoolManager and, together with its construction
				// arguments, in dbDetails, so the failover handler sees it like any other pool.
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
				connectionPoolManager = new HashMap<Integer, ConnectionPool>();
				dbDetails.put(masterDBId, dbConnArg);
				connectionPoolManager.put(masterDBId,DBConnections);
				belmebexLogger.debug("Default Connection through User Connects: "
								+ DBConnection);
				// Connections are opened at once; a failure here is caught below, sets the error
				// message and makes initialize return false.
				if (DBConnections != null) 
					 DBConnections.openConnections();			

				else {
					this.setErrorMsg("TradeAnywhereExecution: Connection Pool failed to open");
					belmebexLogger.warn("TradeAnywhereExecution: Connection Pool failed to open");

					return false;
				}
			}
			// The underlying pool joins the same two maps under its own id in both modes, which is
			// how executeOrder and the failover handler find it.
			if (Boolean.valueOf(getParameters("isUnderlyingLimits"))){
				dbDetails.put(SPCLoader.masterUnderDBId, underlyingDBConnArg);
				connectionPoolManager.put(SPCLoader.masterUnderDBId,UnderlyingDBConnections);
			}
			// The handler receives the maps only after both branches have filled them, so it sees
			// the master or per-server pools and the underlying pool together.
			dbFailoverInstance.setDBDetails(dbDetails);
		    dbFailoverInstance.addConnectionMap(connectionPoolManager);			
		   } catch (Exception e) {
			this.setErrorMsg("Exception occured in Connection Pool: " + e.getLocalizedMessage());
			belmebexLogger.warn("TradeAnywhereExecution: Exception occured in Connection Pool: " + e.getLocalizedMessage());
			if (defaultConnection != null)
				this.DBConnections.returnConnection(defaultConnection);

			return false;
		}

		// Reset on every initialize, so global dealers must log in again before their requests are
		// routed as dealer requests.
		globalDealerMap = new HashMap();
		doLicensing  = new DoLicensing();
		// ISQUEUE may be absent, which leaves isQueue null; getConvertProduct treats that as not
		// true and uses the UDP relayer.
		isQueue = this.getParameters("ISQUEUE");
		SMTPServer = this.getParameters("SMTPServer");
		SMTPPort = this.getParameters("SMTPPort");
		SMTPUser = this.getParameters("SMTPUser");
		SMTPPassword = this.getParameters("SMTPPassword");
		POP3Server = this.getParameters("POP3Server");
		SenderName = this.getParameters("SenderName");
		SenderEmailid = this.getParameters("SenderEmailid");
		return true;
	}


	/** Method to get the server id for the Client Code from the database **/

	private int getServerNameFromDB(   int authenticationType,  String authenticationKey, Connection defaultConnection) {
		// Looks up a user's server through GetServers on the master database, using a connection
		// the caller owns and returns. The first row supplies the server id and the client code.
		// The result is 0 when there is no result set, no row, or an SQL error.
		String serverName = null;
		String clientCode = null;
		int oreServerID =0;
		ResultSet rs = null;
		String sqlString = "{call GetServers(?,?,?)}";
		try {
			//Call the stored procedure
			CallableStatement callSP = defaultConnection.prepareCall(sqlString);
			// The authentication type decides the first argument: type 1 sends LN and type 2 sends
			// CC. Callers pass 1 for a login id and 2 for a client code.
			if(authenticationType == 1){
				callSP.setString(1, "LN");
			}else if(authenticationType == 2){
				callSP.setString(1, "CC");
			}

			callSP.setString(2, authenticationKey);
			callSP.setBoolean(3, true);

			// execute returns true only when the first result is a result set. When it returns
			// false, or the set has no row, oreServerID stays 0 and only a warning is logged.
			if (callSP.execute()){
				rs = callSP.getResultSet();
				if (rs != null && rs.next()) {
					serverName = rs.getString("ServerName");
					clientCode = rs.getString("ClientCode");
					oreServerID =  rs.getInt("ServerID");
				} else {
					belmebexLogger.warn("No result found for the given ClientCode from getServerNameFromDB :" + authenticationKey);
				}
			} else {
				belmebexLogger.warn("No Perfect match found for the given ClientCode from getServerNameFromDB :" + authenticationKey);
			}			

			if (callSP != null) {
				callSP.close();
				callSP = null;
			}

			if (rs != null) {
				rs = null;
			}

		} catch (SQLException sqlEx) {
			// With no requester, checkSQLStatus keys on clientCode, which is normally still null
			// at this point; the cache lookup then misses and the master database is the one
			// flagged as failed.
			checkSQLStatus(sqlEx,clientCode, null);	
			belmebexLogger.warn( sqlEx.getLocalizedMessage(),sqlEx);
		}
		// The cache key is the client code returned by the database, trimmed and upper-cased, not
		// the authentication key. A lookup by login id therefore caches the client code: login U1
		// resolving to client " c01 " stores C01.
		if(oreServerID!=0 && clientCode!=null)
			userServerMap.put(clientCode.trim().toUpperCase(), oreServerID);

		return oreServerID;
	}
	private String  getServerNameForGlobalDealer(Connection userConnection, String dealerCode, String dealerServerName) throws Exception{

		ConnectionPool currentPool = null;
		Connection currentConnection = null;	
		PreparedStatement currentStatement = null;
		String checkGlobalQuery = "select isGlobal from dealermaster With(NOLOCK) where clientcode = ?";
		String getActiveClient = "select clientcode from dealerclientmaster With(NOLOCK) where dealercode = ?";	
		ResultSet rs = null;
		PreparedStatement checkGlobalQueryStatement = userConnection.prepareStatement(checkGlobalQuery);
		checkGlobalQueryStatement.setString(1, dealerCode);
		int isGlobal = 0;
		try {
			rs = checkGlobalQueryStatement.executeQuery();
			String serverName = dealerServerName;
			if (rs.next()){
				isGlobal = rs.getInt(1);
			}
			checkGlobalQueryStatement.close();
			rs.close();
			if(isGlobal == 1){	
				Set connectionPoolSet = connectionPoolManager.keySet();
				Iterator connectionPoolSetIterator = connectionPoolSet.iterator();

				while(connectionPoolSetIterator.hasNext()){
					serverName =(String) connectionPoolSetIterator.next();
					currentPool = connectionPoolManager.get(serverName.toUpperCase());
					currentConnection = currentPool.getConnection();
					currentStatement = currentConnection.prepareStatement(getActiveClient);
					currentStatement.setString(1, dealerCode);
					rs  = currentStatement.executeQuery();					
					if(rs.next()){
						currentStatement.close();
						rs.close();
						currentPool.returnConnection(currentConnection);
						return serverName;
					}else{
						currentStatement.close();
						rs.close();
						currentPool.returnConnection(currentConnection);
						serverName = dealerServerName;
					}
				}
				return serverName;
			}
			else{
				return serverName;
			}

		}catch(Exception e){
			belmebexLogger.warn("Exception while getting the ServerName for the GlobalDealer is :"+e );
			if (currentPool != null)
				currentPool.returnConnection(currentConnection);
			throw e;
		}
	}
	@Override
	public Response executeOperations(Object execObj, TradingInputStream oInput,
			TradingOutputStream oOutput) {
		
		return null;
	}

	


@Override
public Response executeOperations(Object execObj, ObjectInputStream oInput, ObjectOutputStream oOutput, Object bI) {
		// The queue sender is copied from serverObj on the first request and reused by every order
		// method afterwards.
		if(tradeSendToQueue == null)
			tradeSendToQueue = serverObj.tawOrderToQueue;
		// Per-server mode: each request type names the user whose server must serve it. The server
		// id is resolved, a connection is borrowed from that server's pool for the call, and it is
		// returned before the next type check.
		if(!dedicated){
			Response response = null;
			int oreServerID = 0;;
			ConnectionPool userConnectionPool = null;
			Connection userConnection = null;
			String clientCode = null;
			String userId = null;
			String requestedBy = null;
			ResultSet rs = null;
			try {
				System.currentTimeMillis();
				// The four instanceof checks are separate ifs, not else-ifs. An object of none of
				// these four types passes every check and the method returns null.
				if(execObj instanceof TradeAnywhereLogin){
					userId = ((TradeAnywhereLogin)execObj).getUserId();
					// Logins are resolved by user id with authentication type 1. A miss in
					// userServerMap queries GetServers on the master database, which also fills
					// the cache under the returned client code.
					oreServerID = getServerNameForClientCode(1, userId);
					userConnectionPool = connectionPoolManager.get(oreServerID);
					if(userConnectionPool == null){
						throw new Exception("Server not configured properly. Could not find Database for " + clientCode);
					}
					userConnection = userConnectionPool.getConnection();
					// Action names are compared ignoring case. Any action other than LOGIN,
					// ChangePassword, TradePassword or GeneratePassword is handled as a logout.
					if(((TradeAnywhereLogin) execObj).getAction().equalsIgnoreCase("LOGIN"))
						response = executeLogin((TradeAnywhereLogin) execObj,userConnection);
					else if(((TradeAnywhereLogin) execObj).getAction().equalsIgnoreCase("ChangePassword"))
						response = executeChangePassword((TradeAnywhereLogin) execObj,userConnection);
					else if(((TradeAnywhereLogin) execObj).getAction().equalsIgnoreCase("TradePassword"))
						response = executeTradePassword((TradeAnywhereLogin) execObj,userConnection);
					else if(((TradeAnywhereLogin) execObj).getAction().equalsIgnoreCase("GeneratePassword"))
						response = executeGeneratePassword((TradeAnywhereLogin) execObj,userConnection);
					else 
						response = executeLogOut((TradeAnywhereLogin) execObj,userConnection);
					userConnectionPool.returnConnection(userConnection);
				}
				if(execObj instanceof TradeAnywhereOrder){
					clientCode = ((TradeAnywhereOrder)execObj).getClientCode();
					requestedBy = ((TradeAnywhereOrder)execObj).getOrderPlacedBy();
					// A global dealer is a user recorded at login with client type A. When such a
					// dealer places an order for another client, that client's server is used;
					// otherwise the placer's server is used. Example: dealer D1 placing for C7
					// routes by C7, while D1 placing for D1, or a non-dealer placing, routes by
					// the placer.
					if(requestedBy != null && globalDealerMap.get(requestedBy.trim().toUpperCase()) != null)
					{
						if(requestedBy.equalsIgnoreCase(clientCode))
							oreServerID = getServerNameForClientCode(2, requestedBy);
						else 
							oreServerID = getServerNameForClientCode(2, clientCode);
					}
					else
						oreServerID = getServerNameForClientCode(2, requestedBy);
					// A server id without a registered pool, such as 0 from a failed lookup, is
					// raised as a configuration error and ends in the generic catch below.
					userConnectionPool = connectionPoolManager.get(oreServerID);
					if(userConnectionPool == null){
						throw new Exception("Server not configured properly. Could not find Database for " + clientCode);
					}
					userConnection = userConnectionPool.getConnection();
					response = executeOrder((TradeAnywhereOrder) execObj,userConnection);
					userConnectionPool.returnConnection(userConnection);
				}
				if(execObj instanceof TradeAnywhereReport){
					// Report routing: for a global dealer the server follows the client named in
					// the report, unless that client code is blank, ALL or the dealer's own code.
					// Non-dealers always use their own server.
					String sessionNumber = ((TradeAnywhereReport)execObj).sessionNo;
					requestedBy = ((TradeAnywhereReport)execObj).requestedBy;
					clientCode = ((TradeAnywhereReport)execObj).clientCode;
					// Request from a global dealer, possibly on behalf of a client
					if(requestedBy != null && globalDealerMap.get(requestedBy.trim().toUpperCase()) != null){
						// A client code of ALL is treated as the dealer's own request
						if(clientCode != null && clientCode.trim().length()>0 && !clientCode.trim().equalsIgnoreCase("ALL") && !clientCode.trim().equalsIgnoreCase(requestedBy)) // if client code not blank or not dealer code..
							oreServerID = getServerNameForClientCode(2, clientCode);
						else
							oreServerID = getServerNameForClientCode(2, requestedBy);
						userConnectionPool = connectionPoolManager.get(oreServerID);
						if(userConnectionPool == null){
							throw new Exception("Server not configured properly. Could not find Database for " + clientCode);
						}
						userConnection = userConnectionPool.getConnection();
						// A dealer session may be acting for an active client recorded in
						// GlobalDealerActiveClientMap. If that client lives on a different server,
						// the connection is swapped to that server's pool before the report runs.
						String activeClientCode = getActiveClientCode(userConnection, requestedBy, sessionNumber, clientCode);
						if(activeClientCode != null){
							int activeClientServerCode = getServerNameForClientCode(2, activeClientCode);
							if(oreServerID != activeClientServerCode){
								// The first connection is returned before the other pool is used,
								// and userConnectionPool is reassigned, so the return after
								// executeReport goes to the pool the connection came from.
								userConnectionPool.returnConnection(userConnection);
								userConnection = null;
								userConnectionPool = connectionPoolManager.get(activeClientServerCode);
								userConnection = userConnectionPool.getConnection();
							}
						}
						response = executeReport((TradeAnywhereReport) execObj,userConnection,bI);
						userConnectionPool.returnConnection(userConnection);
					}else{
						oreServerID = getServerNameForClientCode(2, requestedBy);
						userConnectionPool = connectionPoolManager.get(oreServerID);
						if(userConnectionPool == null){
							throw new Exception("Server not configured properly. Could not find Database for " + clientCode);
						}
						userConnection = userConnectionPool.getConnection();
						response = executeReport((TradeAnywhereReport) execObj,userConnection,bI);
						userConnectionPool.returnConnection(userConnection);
					}
				}
				// Trading messages are routed by the message's user, looked up as a client code
				// with type 2.
				if(execObj instanceof TradeAnywhereTradingMessage){
					clientCode = ((TradeAnywhereTradingMessage)execObj).getUser();
					oreServerID = getServerNameForClientCode(2, clientCode);
					userConnectionPool = connectionPoolManager.get(oreServerID);
					if(userConnectionPool == null){
						throw new Exception("Server not configured properly. Could not find Database for " + clientCode);
					}
					userConnection = userConnectionPool.getConnection();
					response = executeTradingMessage((TradeAnywhereTradingMessage) execObj,userConnection);
					userConnectionPool.returnConnection(userConnection);
				}
				return response;
			} catch(SQLException sqlEx) {
				// On an SQL failure the connection is returned first. A failover state then marks
				// the user's database as failed inside checkSQLStatus and the resolved server id
				// here, so both ids reach the handler.
				belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception occurred " + sqlEx.getLocalizedMessage());
				if(userConnection != null)
					userConnectionPool.returnConnection(userConnection);
				if(checkSQLStatus(sqlEx, clientCode, null)){
					getDBFailOver(oreServerID); // identify the failed DB Id and failover status 
					// getResponseForDBError stamps order and report objects with the failure code
					// and message; for logins and trading messages it yields null, so the response
					// then carries no payload.
					return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(execObj));
				}else{
					return new Response(-1, "TradeAnywhereExecution.executeOperations: Exception occurred " + sqlEx.getLocalizedMessage(), null);
				}
			}catch (Exception e) {
				// Other exceptions, including the configuration errors thrown above, end in
				// errorResponse with code Integer.MAX_VALUE.
				belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception Occurred " + e.getLocalizedMessage());
				// Make sure that both connections are returned..
				if(!dedicated){
						if(defaultConnection != null){ // Return default connection
							ConnectionPool pool = connectionPoolManager.get(masterDBId);
							pool.returnConnection(defaultConnection);
						}
				}else if(defaultConnection != null){
					DBConnections.returnConnection(defaultConnection);
				}
				// Covers failures between borrowing and returning, such as an exception thrown by
				// one of the execute methods before the return line was reached.
				if(userConnection != null){
					userConnectionPool.returnConnection(userConnection);
					belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Returned the user connection from exception handler...");
				}
				return errorResponse(e);
			}
		} 
		else 
			if(dedicated){
		// Dedicated mode: every request uses one connection from the master pool, looked up under
		// SPCLoader.oreMasterDBId, which initialize also copied into masterDBId.
		Response response = null;
		Connection con = null;
		ConnectionPool dbConnPool = null;
		try {

			System.currentTimeMillis();

			// Obtain a database connection
			try{
				// Borrowing has its own try so a pool failure can trigger failover of the master
				// database. checkSQLStatus gets ALL as the client code and an empty requester, and
				// in dedicated mode it flags masterDBId whatever the key.
				dbConnPool = connectionPoolManager.get(SPCLoader.oreMasterDBId);
				con = dbConnPool.getConnection();
			}catch (SQLException sqlEx) {
				belmebexLogger.warn("TradeAnywhereExecution.executeOperation: Exception occurred " + sqlEx.getLocalizedMessage(),sqlEx);
				if(checkSQLStatus(sqlEx, "ALL", "")){
					return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(execObj));
				}else{
					return new Response(-1, "TradeAnywhereExecution.executeOperation: Exception occurred " + sqlEx.getLocalizedMessage(), null);
				}
			}
			// Same action dispatch as the per-server path, all on the single master connection.
			if(execObj instanceof TradeAnywhereLogin){
				if(((TradeAnywhereLogin) execObj).getAction().equalsIgnoreCase("LOGIN"))
					response = executeLogin((TradeAnywhereLogin) execObj,con);
				else if(((TradeAnywhereLogin) execObj).getAction().equalsIgnoreCase("ChangePassword"))
					response = executeChangePassword((TradeAnywhereLogin) execObj,con);
				else if(((TradeAnywhereLogin) execObj).getAction().equalsIgnoreCase("TradePassword"))
					response = executeTradePassword((TradeAnywhereLogin) execObj,con);
				else if(((TradeAnywhereLogin) execObj).getAction().equalsIgnoreCase("GeneratePassword"))
					response = executeGeneratePassword((TradeAnywhereLogin) execObj,con);
				else 
					response = executeLogOut((TradeAnywhereLogin) execObj,con);
			}
			if(execObj instanceof TradeAnywhereOrder){
				response = executeOrder((TradeAnywhereOrder) execObj,con);
			}
			if(execObj instanceof TradeAnywhereReport){
				response = executeReport((TradeAnywhereReport) execObj,con, bI);
			}
			if(execObj instanceof TradeAnywhereTradingMessage){
				response = executeTradingMessage((TradeAnywhereTradingMessage)execObj, con);
			}
			// Return the database connection
			dbConnPool.returnConnection(con);
			return response;
		}catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception Occurred " + e.getLocalizedMessage());
			// Any failure after borrowing returns the connection to the master pool before
			// building the error response with code Integer.MAX_VALUE.
			if(con != null)
				dbConnPool.returnConnection(con);
			return errorResponse(e);
		}
	} 
	else {
		return errorResponse(new Exception("Enter the IsDedicated DBProperty  Properly"));
	}
}

private String getActiveClientCode(Connection userConnection, String dealerCode, String sessionNumber, String clientCode) throws Exception{
	// Finds the client a global dealer session is acting for. tmpCode repeats the routing choice
	// of executeOperations and is used only as the key passed to checkSQLStatus on failure. The
	// result is null when nothing is cached and the table has no row.
	String tmpCode = null;
	String activeClientCode = null;
	if(dealerCode!=null && dealerCode!=""){
		// A client code of ALL is treated as the dealer's own request
		if(clientCode!=null && clientCode.trim().length()>0 && !clientCode.trim().equalsIgnoreCase("ALL") && !clientCode.trim().equalsIgnoreCase(dealerCode)){
			tmpCode = clientCode;
		}else{
			tmpCode = dealerCode;
		}
	} else {
		tmpCode = clientCode;
	}
	// The cache is tried first when a specific client code is given. For ALL, a null client code,
	// or a cache miss, GlobalDealerActiveClientMap is queried by dealer code and session number.
	if(clientCode!=null && !clientCode.trim().equalsIgnoreCase("ALL") && activeClientCodeMap.get(clientCode + sessionNumber) != null){
		activeClientCode = (String)activeClientCodeMap.get(clientCode.trim().toUpperCase() + sessionNumber);
	}else{
		String activeClientQuery = "select clientcode from GlobalDealerActiveClientMap With(NOLOCK) where globaldealercode = ? and sessionnumber = ?";
		ResultSet rs = null;
		PreparedStatement activeClientStatement = userConnection.prepareStatement(activeClientQuery);
		try{
			activeClientStatement.setString(1, dealerCode);
			activeClientStatement.setString(2, sessionNumber);
			rs = activeClientStatement.executeQuery();
			if(rs != null && rs.next()){
				activeClientCode = rs.getString(1);
			}
			// Only a non-blank result is cached, under its trimmed upper-cased code followed by
			// the session number: client c01 in session 42 is stored as C0142.
			if(activeClientCode != null && activeClientCode.trim().length()>0)
				activeClientCodeMap.put(activeClientCode.trim().toUpperCase()+sessionNumber, activeClientCode);
			activeClientStatement.close();
			if(rs != null)
				rs.close();
			rs= null;
		} catch (SQLException sqlEx) {
			// SQL errors are logged, may trigger failover, and are then rethrown, so
			// executeOperations handles them with its own SQL branch and returns the connection.
			belmebexLogger.error("Exception while getting the active client the GlobalDealer is :" + sqlEx);
			if(checkSQLStatus(sqlEx, tmpCode, null)){
				belmebexLogger.error("Database server not reachable, Try after some time" + sqlEx);
			}
			throw sqlEx;
		} catch (Exception e) {
			belmebexLogger.warn("Exception while getting the active client the GlobalDealer is :" + e);
			throw e; 
		}
	}
	return activeClientCode;
}

	private int getServerNameForClientCode( int authenticationType, String authenticationCode){
		// Resolves a user to a server id: first from userServerMap with the upper-cased code, then
		// from the master database. It returns 0 when neither gives a server, including when
		// borrowing from the master pool fails.
		int oreServerID = 0;
		String serverID = null;
		if(authenticationCode != null){
			// The map holds Integer values; String.valueOf followed by parseInt turns them back
			// into an int, so a cached 3 becomes "3" and then 3.
			Object temp = userServerMap.get(authenticationCode.toUpperCase());
			if(temp != null) serverID = String.valueOf(temp);			
		}
		if(serverID != null){
			oreServerID = Integer.parseInt(serverID.trim());
		}			 
		// A zero id, from a null code or a cache miss, falls through to the database query below.
		if(oreServerID == 0){
			try {
				ConnectionPool pool = connectionPoolManager.get(masterDBId);
				// The connection is held in a local, so each caller returns its own connection to
				// the master pool, even if the lookup fails partway.
				Connection defaultConnection = pool.getConnection(); 
				try {
					oreServerID =  getServerNameFromDB(authenticationType, authenticationCode, defaultConnection);
				} finally {
					pool.returnConnection(defaultConnection);
				}
			} catch (SQLException sqlEx) {
				// A failure to borrow is only printed to standard output, and the caller receives
				// 0.
				System.out.println("Error while getting the DefaultConnection is:" + sqlEx);
			}
		}		
		return oreServerID;
	}
	
	@Override
	public void cleanup() {
		// Closes the dedicated master pool, then every pool registered in connectionPoolManager,
		// which includes the underlying-limits pool when it was configured.
		if ( DBConnections != null ) {
			DBConnections.closeAll();
		}
		Object key = null;
		ConnectionPool dbServer = null;
		Set keys = connectionPoolManager.keySet();			
		Iterator keyIterator = keys.iterator();		
		while( keyIterator.hasNext()) {				
			key = keyIterator.next();				
			dbServer = connectionPoolManager.get(key);				
			dbServer.closeAll(); 			
		}

	}
	
	private Response executeOrder(TradeAnywhereOrder order, Connection conn) {
		// Dispatches on orderType and then on action, both compared ignoring case. Any combination
		// not listed returns null, which executeOperations passes on as the response.
		try {
			// NORMAL and SPREAD orders share one path. A SPREAD order goes through placeOrder,
			// with its second scrip carried in spreadScrip.
			if( order.orderType.equalsIgnoreCase("NORMAL") || order.orderType.equalsIgnoreCase("SPREAD")){
				
				if(order.getAction().equalsIgnoreCase("BULKORDER")){
					return placeBulkOrder(order, conn);
				}
				
				if(order.getAction().equalsIgnoreCase("ADDORDER"))
				{
					// underlying limit validation
					Response response = null;
					// Underlying-limit check: for exchanges read at start-up, a connection is
					// borrowed from the pool under SPCLoader.masterUnderDBId, the order is
					// validated, and the connection is returned before the result is examined. A
					// non-zero error code stops the order; only a zero code reaches placeOrder.
					if(underlyingExchangeList != null && underlyingExchangeList.contains(order.getExchange())) {
						Connection underlyingUserConnection = connectionPoolManager.get(SPCLoader.masterUnderDBId).getConnection();
						// false sends the order type to the procedure; the CONFIRM branch passes
						// true so that MODIFY is sent instead.
						response = checkUnderlyingLimitsValidation(order,underlyingUserConnection, false);
						connectionPoolManager.get(SPCLoader.masterUnderDBId).returnConnection(underlyingUserConnection);
						if(response.getErrorCode() != 0){
							return response;
						}
						return placeOrder(order,conn); 
					}	else		{
						return placeOrder(order,conn); 
					}
				
				} 				
				else if(order.getAction().equalsIgnoreCase("DELETE"))
				{
					// Cancels go straight to cancelOrder without the underlying check.
					return cancelOrder(order,conn);
				} 
				else if(order.getAction().equalsIgnoreCase("CONFIRM"))
				{
					// underlying limit validation
					Response response = null;
					// CONFIRM modifies a pending order. It gets the same underlying validation as
					// ADDORDER, with isModify true, before modifyOrder runs.
					if(underlyingExchangeList != null && underlyingExchangeList.contains(order.getExchange())) {
						Connection underlyingUserConnection = connectionPoolManager.get(SPCLoader.masterUnderDBId).getConnection();
						response = checkUnderlyingLimitsValidation(order,underlyingUserConnection, true);
						connectionPoolManager.get(SPCLoader.masterUnderDBId).returnConnection(underlyingUserConnection);
						
					
						if(response.getErrorCode() != 0){
							return response;
						}
						return modifyOrder(order, conn); 
					}	else		{
						return modifyOrder(order, conn);
					}
				} 
				else if(order.getAction().equalsIgnoreCase("MODIFYTRADE"))
				{
					return modifyTrade(order, conn);
				} 
				else if(order.getAction().equalsIgnoreCase("READJUSTMENT"))
				{
					return placeReAdjustmentOrder(order, conn);
				} 
				return null;
			}
			else if( order.orderType.equalsIgnoreCase("EXERCISE") ) 
			{
				// EXERCISE orders support add, cancel and confirm; any other action returns null.
				if(order.getAction().equalsIgnoreCase("ADDORDER"))
				{
					return placeExerciseOrder(order,conn);
				} 
				else if(order.getAction().equalsIgnoreCase("DELETE"))
				{
					return cancelExerciseOrder(order,conn);
				} 
				else if(order.getAction().equalsIgnoreCase("CONFIRM"))
				{
					return modifyExerciseOrder(order,conn);
				}  
				return null;
			}
			else if( order.orderType.equalsIgnoreCase("ACTIONALL") ) 
			{
				// ACTIONALL: ADDORDER releases bulk orders and DELETE cancels every transaction id
				// listed in the order.
				if(order.getAction().equalsIgnoreCase("ADDORDER"))
				{
					return submitAllBulkOrders(order,conn);
				} 
				else if(order.getAction().equalsIgnoreCase("DELETE"))
				{
					return cancelAllOrders(order,conn);
				} 
				return null;
			}
			else if( order.orderType.equalsIgnoreCase("DELIVERY") ) 
			{
				// DELIVERY converts a product regardless of the action value.
				return getConvertProduct(order,conn);
			}
			else if( order.orderType.equalsIgnoreCase("MARGINPLUS") ) 
			{
				if(order.getAction().equalsIgnoreCase("ADDORDER"))
				{
					return placeMarginPlusOrder(order,conn);
				}
				return null;
			}
			else if( order.orderType.equalsIgnoreCase("DPPLEDGE") ) 
			{
				return getDPPledge(order,conn);
			}
			return null;
		} catch (SQLException sqlEx) {
			// SQL errors that escape a sub-method, such as failing to borrow from the underlying
			// pool, are classified here. A failover state gives the database-failure response;
			// anything else gives code -1 and no payload.
			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + sqlEx.getLocalizedMessage(),sqlEx);
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())){
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			}else{
				return new Response(-1, "TradeAnywhereExecution.placeOrder: Exception occurred " + sqlEx.getLocalizedMessage(), null);
			}
		}catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeOrder: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
	
		
	
	}
	
	private Response placeBulkOrder(TradeAnywhereOrder order, Connection conn)
	{
		Response response = new Response(0, "Bulk Order is being processed", new Integer[1]);
	
	return response;
	}

	private Response executeReport(TradeAnywhereReport report, Connection conn, Object bI) {
		// Chooses a report method by name, ignoring case. Several names share one method:
		// NetPosition, NetPositionToday and M2MBPL all run getM2MBPLReport, and the five asset
		// names run getAMSReport, which turns the name into a procedure argument. An unknown name
		// returns null.
		try {
			if (report.getReportName().equalsIgnoreCase("PendingOrder")) {
				return getPendingOrderReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("ORDERDETAILS")) {
				return getOrderDetailsReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("NetPosition")) {
				return getM2MBPLReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("NetPositionToday")) {
				return getM2MBPLReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("ClientActivity")) {
				return getClientActivityReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("Beneficiary")) {
				return getAMSReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("Obligation")) {
				return getAMSReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("DPMargin")) {
				return getAMSReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("DPFreeStock")) {
				return getAMSReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("Assets")) {
				return getAMSReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("ClientActivityDate")) {
				return getClientActivityDate(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("M2MBPL")) {
				return getM2MBPLReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("TradeLog")) {
				return getTradeLogReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("ClientMargin")) {
				return getClientMarginReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("ConsolidatedClientMargin")) {
				return getConsolidatedMargin(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("ClientMarginDetails")) {
				return getClientMarginReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("ExerciseReport")
					|| report.getReportName().equalsIgnoreCase("DeliveryReport")) {
				return getExerciseReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("ActivityLog2L3L")) {
				return get2L3LActivityLog(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("ClientInformation")) {
				return getClientInformation(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("Span Details")) {
				return getSpanDetails(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("Collateral")) {
				return getCollateralReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("BhavCopyReport")) {
				return getBhavCopyReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("VarMarginReport")) {
				return getVarMarginReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("InitialMarginReport")) {
				return getInitialMarginReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("MTFPosition")) {
				return getClientMTFPosition(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("DetailObligation")) {
				return getDetailObligationReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("MarginPlusReadjustmentReport")) {
				return getMarginPlusReadjustmentReport(report, conn, bI);
			}
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeReport: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
		return null;
	}

	private Response errorResponse(Exception e) {
		// Code Integer.MAX_VALUE marks an unexpected server-side exception. The message is the
		// fixed prefix followed by the exception's localized text, with no payload.
		Response r = new Response(Integer.MAX_VALUE, "Server Error : " + e.getLocalizedMessage(), null);
		return r;
	}

	public Response executeLogin(TradeAnywhereLogin login, Connection conn) {
		// Validates the login through OREValidateLoginWithClientIP and copies its OUT values onto
		// the login object, which becomes the response payload. On success it also loads saved
		// report column lists and dependent-client details; failures in those two follow-up calls
		// are only logged and do not fail the login.
		CallableStatement callStoredProc = null;
		String sqlLogin = null;
		sqlLogin = new String(
				" {call OREValidateLoginWithClientIP (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

		String pendingOrderReportColumns = null;
		String tradeReportColumns = null;
		String netPositionReportColumns = null;
		try {
			long tm = System.currentTimeMillis();
			belmebexLogger.debug("TradeAnywhereExecution.executeLogin: Received request for login from User : "
					+ login.getUserId());

			// Inputs are positions 1 to 5 and 27 to 29; positions 6 to 26 and 30 are OUT values
			// read after execute.
			callStoredProc = conn.prepareCall(sqlLogin);
			callStoredProc.setString(1, login.getUserId());
			callStoredProc.setString(2, login.getPassword());
			callStoredProc.setString(3, login.getNewPassword());
			callStoredProc.setInt(4, login.getSource());
			callStoredProc.setString(5, login.getClientIPAddress());
			callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(9, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(10, java.sql.Types.CHAR);
			callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(13, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(15, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(16, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(17, java.sql.Types.CHAR);
			callStoredProc.registerOutParameter(18, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(19, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(20, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(21, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(22, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(23, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(24, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(25, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(26, java.sql.Types.INTEGER);
			callStoredProc.setString(27, login.getTradePassword());

			callStoredProc.setString(28, login.getVersionNo());
			// The SERVERID parameter must be set. When it is missing, the String constructor
			// throws, and the generic catch turns that into errorResponse.
			callStoredProc.setString(29,new String(getParameters("SERVERID")));	
			callStoredProc.registerOutParameter(30, java.sql.Types.VARCHAR);
				
			callStoredProc.execute();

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
			// Position 17 is a flag: Y in any case sets market maker, any other text clears it,
			// and a null value sets false.
			String tmp = callStoredProc.getString(17);

			// The empty inner else keeps the outer else bound to the null check on tmp
			if (tmp != null)
				if (callStoredProc.getString(17) != null)
					login.setItMarketMaker(callStoredProc.getString(17).equalsIgnoreCase("Y"));
				else
					;
			else
				login.setItMarketMaker(false);

			login.setExchangeProductTypesList(callStoredProc.getString(18));
			login.setExchangeOrderTypesList(callStoredProc.getString(19));
			login.setExchangeInstrumentsList(callStoredProc.getString(20));
			login.setExchangeOptionTypesList(callStoredProc.getString(21));
			login.setExpiryDates(callStoredProc.getString(22));
			login.setAMOBulkAllowed(callStoredProc.getInt(23));
			login.setDeliveryAllowed(callStoredProc.getInt(24));

			login.setMessage(callStoredProc.getString(25));
			// Error code 0 means success. Any other value is passed through as the response code,
			// together with the procedure's message.
			login.setErrorCode(callStoredProc.getInt(26));
			login.setUserType(callStoredProc.getString(30));

			callStoredProc.close();
			callStoredProc = null;

			if (login.getErrorCode() != 0) {
				belmebexLogger.info("TradeAnywhereExecution.executeLogin: Login Error (" + login.getMessage() + ") for "
						+ login.getClientCode() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("TradeAnywhereExecution.executeLogin: User " + login.getClientCode()
						+ " logged in successfully in " + (System.currentTimeMillis() - tm) + "ms.");
				// In per-server mode, a successful login with client type A registers the
				// upper-cased client code as a global dealer, which changes how executeOperations
				// routes that user's orders and reports.
				if (!dedicated && login.getClientCode() != null && login.getClientType() != null
						&& login.getClientType().trim().equalsIgnoreCase("A"))
					globalDealerMap.put(login.getClientCode().trim().toUpperCase(), login.getClientCode().trim()
							.toUpperCase());
			}

			if (login.getErrorCode() == 0) {
				// Saved report columns come back as comma-separated lists; they are used only when
				// OUT 4 is 0.
				try {
					sqlLogin = " {call OREGetReportColumnList (?,?,?,?,?,?)}";

					callStoredProc = conn.prepareCall(sqlLogin);
					callStoredProc.setString(1, login.getUserId());
					callStoredProc.registerOutParameter(2, java.sql.Types.VARCHAR);
					callStoredProc.registerOutParameter(3, java.sql.Types.VARCHAR);
					callStoredProc.registerOutParameter(4, java.sql.Types.INTEGER);
					callStoredProc.registerOutParameter(5, java.sql.Types.VARCHAR);
					callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

					callStoredProc.execute();

					if (callStoredProc.getInt(4) == 0) {
						pendingOrderReportColumns = callStoredProc.getString(2);
						tradeReportColumns = callStoredProc.getString(3);
						netPositionReportColumns = callStoredProc.getString(6);
					}

					callStoredProc.close();
					callStoredProc = null;

					if (pendingOrderReportColumns != null) {
						// StringTokenizer drops empty tokens, so "A,,B" gives two columns, A and
						// B. A list made only of commas gives no tokens, and then nothing is
						// added.
						StringTokenizer st = new StringTokenizer(pendingOrderReportColumns, ",", false);
						if (st.countTokens() > 0) {
							String[] pendingOrderColumns = new String[st.countTokens()];
							int i = 0;
							while (st.hasMoreTokens()) {
								pendingOrderColumns[i] = st.nextToken();
								i++;
							}
							login.addToReportColumnsList("PendingOrdersReport", pendingOrderColumns);
						}
					}

					if (tradeReportColumns != null) {
						StringTokenizer st = new StringTokenizer(tradeReportColumns, ",", false);
						if (st.countTokens() > 0) {
							String[] tradeReportColumnsList = new String[st.countTokens()];
							int i = 0;
							while (st.hasMoreTokens()) {
								tradeReportColumnsList[i] = st.nextToken();
								i++;
							}
							login.addToReportColumnsList("TradeLog", tradeReportColumnsList);
						}
					}

					if (netPositionReportColumns != null) {
						StringTokenizer st = new StringTokenizer(netPositionReportColumns, ",", false);
						if (st.countTokens() > 0) {
							String[] netPositionColumnsList = new String[st.countTokens()];
							int i = 0;
							while (st.hasMoreTokens()) {
								netPositionColumnsList[i] = st.nextToken();
								i++;
							}
							login.addToReportColumnsList("NetPosition", netPositionColumnsList);
						}
					}
				} catch (Exception e) {
					belmebexLogger
							.warn("TradeAnywhereExecution.executeLogin: Exception occurred while trying to get ReportColumns "
									+ e.getLocalizedMessage());
				}
			}

			if (login.getErrorCode() == 0) {
				try {
					ResultSet rs = null;

					// Each row from OREValidateSubClients describes one dependent client. Columns
					// 2 to 14 are joined with @ in a fixed order, and a null column appears as the
					// text null through string concatenation.
					sqlLogin = new String(" {call OREValidateSubClients (?)}");

					callStoredProc = conn.prepareCall(sqlLogin);
					callStoredProc.setString(1, login.getClientCode());

					rs = callStoredProc.executeQuery();
					if (rs != null) {
						while (rs.next()) {
							String clientCode = rs.getString(1);
							String tradingAccountExchangeList = rs.getString(2);
							String exchangeMarketSegmentList = rs.getString(3);
							String exchangeDeliveryTerms = rs.getString(4);
							String exchangeTermList = rs.getString(5);
							String exchangeCurrencyList = rs.getString(6);
							String isMarketMaker = rs.getString(7);

							String exchangeProductType = rs.getString(8);
							String exchangeTypeOrder = rs.getString(9);
							String instrumentType = rs.getString(10);
							String optioType = rs.getString(11);
							String expiryDate = rs.getString(12);
							String AMOBulk = rs.getString(13);
							String delivery = rs.getString(14);

							String value = tradingAccountExchangeList + "@" + exchangeMarketSegmentList + "@"
									+ exchangeDeliveryTerms + "@" + exchangeTermList + "@" + exchangeCurrencyList + "@"
									+ isMarketMaker + "@" + exchangeProductType + "@" + exchangeTypeOrder + "@"
									+ instrumentType + "@" + optioType + "@" + expiryDate + "@" + AMOBulk + "@"
									+ delivery;
							// Stored under the dependent client's code from column 1. A repeated
							// code is simply set again with the later row's value.
							login.setSubClientDetails(clientCode, value);
						}
					}

					callStoredProc.close();
					callStoredProc = null;
				} catch (Exception e) {
					belmebexLogger
							.warn("TradeAnywhereExecution.executeLogin: Exception occurred while trying to get Dependent Client List "
									+ e.getLocalizedMessage());
				}
			}
			Response response = new Response(login.getErrorCode(), login.getMessage(), login);
			return response;
		} catch (java.sql.SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.executeLogin: Exception occurred " + sqlEx.getLocalizedMessage(),
					sqlEx);
			// A failover-class error answers with the database-failure code and no payload,
			// because getResponseForDBError returns null for login objects. Other SQL errors use
			// Integer.MAX_VALUE.
			if (checkSQLStatus(sqlEx, login.getUserId(), null)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(login));
			} else
				return new Response(Integer.MAX_VALUE,
						"TradeAnywhereExecution.executeLogin: Exception occurred " + sqlEx.getLocalizedMessage(), null);
		}
		catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeLogin: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}

	}

	public Response executeChangePassword(TradeAnywhereLogin login, Connection conn) {
		// Changes the login password through OREChangePassword with the session, user, old and new
		// password. Positions 5 and 6 are sent as empty strings, and OUT 7 and 8 give the code and
		// the message.
		CallableStatement callStoredProc = null;
		String sqlLogin = null;
		sqlLogin = new String(" {call OREChangePassword(?,?,?,?,?,?,?,?)}");
		try {
			long tm = System.currentTimeMillis();
			belmebexLogger
					.debug("TradeAnywhereExecution.executeChangePassword: Received request for executeChangePassword from User : "
							+ login.getUserId());

			callStoredProc = conn.prepareCall(sqlLogin);
			callStoredProc.setString(1, login.getSessionNo());
			callStoredProc.setString(2, login.getUserId());
			callStoredProc.setString(3, login.getPassword());
			callStoredProc.setString(4, login.getNewPassword());
			callStoredProc.setString(5, "");
			callStoredProc.setString(6, "");
			callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
			callStoredProc.execute();

			login.setErrorCode(callStoredProc.getInt(7));
			login.setMessage(callStoredProc.getString(8));

			callStoredProc.close();
			callStoredProc = null;

			if (login.getErrorCode() != 0) {
				belmebexLogger.warn("TradeAnywhereExecution.executeChangePassword: executeChangePassword Error ("
						+ login.getMessage() + ") for " + login.getClientCode() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("TradeAnywhereExecution.executeChangePassword: User " + login.getClientCode()
						+ " Password Changed successfully in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			Response response = new Response(login.getErrorCode(), login.getMessage(), login);
			return response;
		} catch (java.sql.SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.executeChangePassword: Exception occurred "
					+ sqlEx.getLocalizedMessage());
			if (checkSQLStatus(sqlEx, login.getUserId(), null)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(login));
			} else
				return new Response(-1, "TradeAnywhereExecution.executeChangePassword: Exception occurred "
						+ sqlEx.getLocalizedMessage(), null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeChangePassword: Exception occurred "
					+ e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	public Response executeLogOut(TradeAnywhereLogin login, Connection conn) {
		// Logs off through ORELogOff, then clears the session number and user id on the login
		// object whatever the result code, so the returned payload no longer identifies the
		// session.
		CallableStatement callStoredProc = null;
		String sqlLogout = " {call ORELogOff (?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try {
			belmebexLogger
					.debug("TradeAnywhereExecution.executeLogout: Received request for logout from User : "
							+ login.getUserId());

			callStoredProc = conn.prepareCall(sqlLogout);
			callStoredProc.setString(1, login.getSessionNo());
			callStoredProc.setString(2, login.getUserId());
			callStoredProc.setInt(3, login.getSource());
			callStoredProc.registerOutParameter(4, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
			callStoredProc.execute();

			login.setMessage(callStoredProc.getString(4));
			login.setErrorCode(callStoredProc.getInt(5));

			if (login.getErrorCode() != 0) {
				belmebexLogger.info("TradeAnywhereExecution.executeLogout: Logout Error (" + login.getMessage() + ") for "
						+ login.getUserId() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("TradeAnywhereExecution.executeLogout: User " + login.getUserId()
						+ " logged out successfully in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;

			login.setSessionNo(null);
			login.setUserId(null);

			Response response = new Response(login.getErrorCode(), login.getMessage(), login);
			return response;
		} catch (java.sql.SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.executeLogout: Exception occurred " + sqlEx.getLocalizedMessage());
			// checkSQLStatus still sees the user id here, because the id is cleared only after a
			// successful execute.
			if (checkSQLStatus(sqlEx, login.getUserId(), null)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(login));
			} else
				return errorResponse(sqlEx);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeLogout: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
				
	public Response executeTradePassword(TradeAnywhereLogin login,Connection conn)
	{
		// Checks the trade password for an existing session through OREValidateTradePassword. The
		// login object carries the result code and message back.
		CallableStatement callStoredProc = null;
		String sqlLogin=null;
		sqlLogin = new String(" {call OREValidateTradePassword(?,?,?,?,?,?)}");
				
		try
		{
			long tm = System.currentTimeMillis(); 
			belmebexLogger.debug("TradeAnywhereExecution.executeTradePassword: Received request for executeTradePassword from User : "+login.getUserId());				
			callStoredProc = conn.prepareCall(sqlLogin);				
					
			callStoredProc.setString(1, login.getUserId()); 
			callStoredProc.setString(2, login.getSessionNo()); 			
			callStoredProc.setInt(3, login.getSource());			
			callStoredProc.setString(4, login.getTradePassword()); 
			callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
			callStoredProc.execute();
						
			login.setErrorCode(callStoredProc.getInt(5));
			login.setMessage(callStoredProc.getString(6));
			
			
			callStoredProc.close();
			callStoredProc = null;
			
			if(login.getErrorCode() != 0)
			{				
				belmebexLogger.warn("TradeAnywhereExecution.executeTradePassword: executeTradePassword Error ("+login.getMessage()+") for "+login.getClientCode()+" in "+(System.currentTimeMillis() - tm)+"ms.");
			}
			else			
			{
				belmebexLogger.info("TradeAnywhereExecution.executeTradePassword: User " + login.getUserId() + " TradePassword Login successfully in " + (System.currentTimeMillis() - tm)+"ms.");
			}
							
			Response response = new Response(login.getErrorCode(), login.getMessage(), login);
			
			return response;
			
		}
		catch(SQLException sqlEx)
		{
			belmebexLogger.warn("TradeAnywhereExecution.executeTradePassword: Exception occurred " + sqlEx.getLocalizedMessage());
			if(checkSQLStatus(sqlEx, login.getUserId(), null)){
				
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG , getResponseForDBError(login));
			}
			return new Response(-1,"TradeAnywhereExecution.executeTradePassword: Exception occurred " + sqlEx.getLocalizedMessage(), null);
		}
		catch (Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.executeTradePassword: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
			
		}
		
	}
		public Response executeGeneratePassword(TradeAnywhereLogin login,Connection conn)
		{
			// Asks GenerateTradePassword for a new trade password along with the user's e-mail,
			// mobile number and the texts to send. All of these values are stored on the login
			// object that travels back in the response.
			CallableStatement callStoredProc = null;
			String sqlLogin=null;
			sqlLogin = new String(" {call GenerateTradePassword(?,?,?,?,?,?,?,?,?,?,?)}");

			try
			{
				long tm = System.currentTimeMillis(); 
				belmebexLogger.debug("TradeAnywhereExecution.executeGeneratePassword: Received request for executeGeneratePassword from User : "+login.getUserId());				
				callStoredProc = conn.prepareCall(sqlLogin);	
						
				callStoredProc.setString(1, login.getSessionNo());
				callStoredProc.setString(2, login.getUserId()); 
				callStoredProc.setInt(3, login.getSource());
				callStoredProc.registerOutParameter(4, java.sql.Types.VARCHAR);
				callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
				callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
				callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
				callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
				callStoredProc.registerOutParameter(9, java.sql.Types.VARCHAR);
				callStoredProc.registerOutParameter(10, java.sql.Types.VARCHAR);
				callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);
				callStoredProc.execute();
							
				login.setTradePassword(callStoredProc.getString(4));
				login.setErrorCode(callStoredProc.getInt(5));
				login.setMessage(callStoredProc.getString(6));
				login.setEmail(callStoredProc.getString(7));
				login.setMobile(callStoredProc.getString(8));
				login.setEmailMessage(callStoredProc.getString(9));
				login.setEmailSubject(callStoredProc.getString(10));
				login.setMobMessage(callStoredProc.getString(11));
				callStoredProc.close();
				callStoredProc = null;
				
				if(login.getErrorCode() != 0)
				{				
					belmebexLogger.warn("TradeAnywhereExecution.executeGeneratePassword: executeTradePassword Error ("+login.getMessage()+") for "+login.getClientCode()+" in "+(System.currentTimeMillis() - tm)+"ms.");
				}
				else			
				{
					// On success the e-mail text is sent with the SMTP settings read in
					// initialize; the mobile message is only stored on the login object.
					MailClient client = new MailClient();
					
					try
					{
						client.sendMail(SMTPServer, SMTPPort, SMTPUser, SMTPPassword, SenderEmailid, login.getEmail(), login.getEmailSubject(), login.getEmailMessage());
					}
					catch(Exception ex)
					{
						// A mail failure returns errorResponse even though the procedure has
						// already produced the new password.
						belmebexLogger.error(ex.getMessage());
						return errorResponse(ex);
					}
				}
				
				Response response = new Response(login.getErrorCode(), login.getMessage(), login);
				return response;
				
			}
			
			catch(SQLException sqlEx)
			{
				belmebexLogger.warn("TradeAnywhereExecution.executeGeneratePassword: Exception occurred " + sqlEx.getLocalizedMessage());
				if(checkSQLStatus(sqlEx, login.getUserId(), null)){
					
					return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG , getResponseForDBError(login));
				}
				return new Response(-1,"TradeAnywhereExecution.executeGeneratePassword: Exception occurred " + sqlEx.getLocalizedMessage(), null);
			}
			catch (Exception e)
			{
				belmebexLogger.warn("TradeAnywhereExecution.executeGeneratePassword: Exception occurred " + e.getLocalizedMessage());
				return errorResponse(e);
				
			}
			
		}
		
		public Response checkUnderlyingLimitsValidation(TradeAnywhereOrder order,Connection conn,boolean isModify)
		{
			// Validates an order against the separate underlying-limits database, using a
			// connection the caller borrows from that pool and returns. OUT 7 and 8 become the
			// order's error code and message.
			CallableStatement callStoredProc = null;
			String sqlCheckUnderlyingLimits = "{call UnderlyingLimitsValidation (?,?,?,?,?,?,?,?,?,?) }";			
			
			try
			{
				belmebexLogger.debug("checkUnderlyingLimits for Order: Request received for user "+ order.getClientCode()+" for "+order.getExchange()+"."+order.getScrip());
				callStoredProc = conn.prepareCall(sqlCheckUnderlyingLimits);
				callStoredProc.setString(1, order.getClientCode());
				callStoredProc.setString(2, order.getExchange());
				callStoredProc.setString(3, order.getScrip());
				callStoredProc.setString(4, order.getBuySellType());
				callStoredProc.setInt(5, order.getQuantity());
				callStoredProc.setString(6, order.getTradingAccount());
				callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
				callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
				// For modifications the procedure receives MODIFY instead of the order type,
				// followed by exchangeOrderID as the last argument.
				callStoredProc.setString(9, isModify?"MODIFY":order.orderType);
				callStoredProc.setString(10, order.exchangeOrderID);
				callStoredProc.execute();
				
				order.setErrorCode(callStoredProc.getInt(7));
				order.setMessage(callStoredProc.getString(8));
				if(order.getErrorCode() != 0)
				{
					belmebexLogger.debug("checkUnderLingLimits for: User "+ order.getClientCode() + "'s request " +"failed with message "+order.getMessage());
				}
				else
					belmebexLogger.info("checkUnderLingLimits for: User "+ order.getClientCode() + "'s was successful");
					
				callStoredProc.close();
				callStoredProc = null;
				Response response = new Response(order.getErrorCode(), order.getMessage(),order);
				return response;
				
			}
			catch(SQLException sqlEx)
			{
				belmebexLogger.warn("TradeAnywhereExecution.checkUnderlyingLimits: Exception occurred " + sqlEx.getLocalizedMessage());
				// Failover here targets the underlying database directly by its id, instead of
				// going through checkSQLStatus, which would resolve the user's trading database.
				if(sqlEx.getSQLState().equalsIgnoreCase("08S01") || sqlEx.getSQLState().equalsIgnoreCase("S0001"))
				{
					getDBFailOver(SPCLoader.masterUnderDBId);
					return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG , getResponseForDBError(order));
				}
				return new Response(-1,"TradeAnywhereExecution.checkUnderlyingLimits: Exception occurred " + sqlEx.getLocalizedMessage(), null);
			}
			catch (Exception e)
			{
				belmebexLogger.warn("TradeAnywhereExecution.checkUnderlyingLimits: Exception occurred " + e.getLocalizedMessage());
				return errorResponse(e);
				
			}
			
		}
		public Response placeOrder(TradeAnywhereOrder order,Connection conn)
		{
			// Adds an order through OREAddOrder. When the procedure hands back an exchange packet,
			// the packet is sent to that exchange's queue. If the send fails, OREAddOrderResponse
			// records the order as rejected and the caller gets -99800 with a retry message.
			CallableStatement callStoredProc = null;			
			String sqlPlaceOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";			
			long tm = System.currentTimeMillis(); 
			int QueueNumber = 0;
			String queueName = null;
			boolean status = false;
			String packetToQueue = null;
			
			try
			{
				belmebexLogger.debug("placeOrder: Request received for user "+ order.getClientCode()+" for "+order.getExchange()+"."+order.getScrip());
				// Positions 1 to 33 carry the order. Positions 34 to 44 are fixed empty or zero
				// values for margin-plus and cover-order fields, 50 is fixed at 0, 51 is the
				// square-off bit, and 45 to 49 are OUT values.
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
				callStoredProc.setDouble(41, 0);
				callStoredProc.setDouble(42, 0);
				callStoredProc.setString(43, "0");
				callStoredProc.setString(44, "0");
				callStoredProc.setInt(50, 0);
				callStoredProc.setInt(51, order.getSquareOffBit()); //squareOffBit
				callStoredProc.registerOutParameter(45, java.sql.Types.INTEGER);
				callStoredProc.registerOutParameter(46, java.sql.Types.DECIMAL);
				callStoredProc.registerOutParameter(47, java.sql.Types.VARCHAR);
				callStoredProc.registerOutParameter(48, java.sql.Types.VARCHAR);				
				callStoredProc.registerOutParameter(49, java.sql.Types.INTEGER);//QueueNo				
				callStoredProc.execute();
				
				// The transaction id is a DECIMAL read with getInt and turned into text, so 123456
				// becomes "123456".
				order.setErrorCode(callStoredProc.getInt(45));
				order.setTranID(callStoredProc.getInt(46)+"");
				order.setMessage(callStoredProc.getString(47));
				// A null or empty packet means there is nothing to queue, and the order is
				// returned as placed.
				packetToQueue    = callStoredProc.getString(48);
				QueueNumber = callStoredProc.getInt(49);
				if(order.getErrorCode() != 0)
				{
					belmebexLogger.debug("placeOrder: User "+ order.getClientCode() + "'s request " +"for placing order failed with message "+order.getMessage()+" in " + (System.currentTimeMillis() -tm)+"ms.");
				}
				else
				{
					belmebexLogger.info("placeOrder: User "+ order.getClientCode() + "'s request " +"for placing order was successful with tranID = "+order.getTranID()+" in "+(System.currentTimeMillis() -tm)+"ms.");				
					if (packetToQueue != null && !packetToQueue.isEmpty()) {
						// The queue name is the lower-cased exchange followed by the queue number
						// from OUT 49: exchange XYZ with queue 3 gives xyz3.
						queueName = order.getExchange().toLowerCase()+QueueNumber;						
						if (queueName != null) {
														
							status = tradeSendToQueue.MQSend(packetToQueue , queueName);
						}
						if(!status){
							belmebexLogger.warn("Message Sending failed...");
							try {
								sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}"; 									
								callStoredProc = conn.prepareCall(sqlPlaceOrder);
								// The rejection is recorded against the new transaction id with
								// -99800 and a fixed reason. OUT 7 replaces the order's error code
								// and the message is set to a fixed retry text.
								callStoredProc.setString(1, order.getTranID());
								callStoredProc.setString(2, order.getExchange());
								callStoredProc.setString(3, null);
								callStoredProc.setInt(4, -99800);
								callStoredProc.setString(5, "Error while placing Order in Queue");
								callStoredProc.setDouble(6, 0);
								callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);					
								callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);					
								
								callStoredProc.execute();									
								order.setErrorCode(callStoredProc.getInt(7));						
								order.setMessage("Operation failed due to system internal queue error, kindly try after some time.");									
								callStoredProc.close();
								callStoredProc = null;																				
								if(order.getErrorCode() == 0) {
									belmebexLogger.debug("Error while placing Order in Queue :" + queueName );
								}
								
								// The response code is fixed at -99800 regardless of what the
								// rejection procedure returned.
								Response response = new Response(-99800, "Place order rejected due to system error, kindly try after some time.",order);									
								return response;
							} catch (Exception eR) {
								belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + eR.getLocalizedMessage());
								return errorResponse(eR);								
							}
							
						}
						belmebexLogger.debug("Message sent to "+ queueName + " successfully");
					}
				}
				
					
				callStoredProc.close();
				callStoredProc = null;
				Response response = new Response(order.getErrorCode(), order.getMessage(),order);
				return response;
				
			}
			catch(SQLException sqlEx)
			{
				belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + sqlEx.getLocalizedMessage(),sqlEx);
				if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())){
					
					return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG , getResponseForDBError(order));
				}
				return new Response(-1,"TradeAnywhereExecution.placeOrder: Exception occurred " + sqlEx.getLocalizedMessage(), null);
			}
			catch (Exception e)
			{
				belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + e.getLocalizedMessage());
				return errorResponse(e);
				
			}
			
		}
		public Response cancelOrder(TradeAnywhereOrder order,Connection conn)
		{
			// Cancels through ORECancelOrder and queues the cancel packet it returns, following
			// the same pattern as placeOrder. A failed send is recorded through
			// ORECancelOrderRequestReject with -99802.
			String packetToQueue = null;
			int QueueNumber = 0;
			String queueName = null;
			boolean status = false;
			CallableStatement callStoredProc = null;
			String sqlCancelOrder = " {call ORECancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
			long tm = System.currentTimeMillis(); 
			
			try
			{
				belmebexLogger.debug("cancelOrder: Request received for user "+ order.getClientCode()+" for "+order.getExchange()+" for tran id = "+order.getTranID());
				callStoredProc = conn.prepareCall(sqlCancelOrder);
				callStoredProc.setString(1, order.getSessionNo());
				// The transaction id must be numeric text; otherwise parseInt throws and the
				// generic catch answers with errorResponse.
				callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));
				callStoredProc.setString(3, order.getClientCode());
				callStoredProc.setString(4, order.getTradingAccount());
				callStoredProc.setString(5, order.getPassword());
				callStoredProc.setString(6, order.getExchange());
				callStoredProc.setString(7, order.getOrderPlacedBy());
				callStoredProc.setInt(8, order.getSource());
				callStoredProc.setString(9, order.getRemarks());
				callStoredProc.registerOutParameter(10, java.sql.Types.INTEGER);
				callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);
				callStoredProc.setInt(12, 0);
				callStoredProc.registerOutParameter(13, java.sql.Types.VARCHAR);
				callStoredProc.registerOutParameter(14, java.sql.Types.INTEGER);
				callStoredProc.execute();
				
				order.setErrorCode(callStoredProc.getInt(10));			
				order.setMessage(callStoredProc.getString(11));		
				packetToQueue    = callStoredProc.getString(13);
				QueueNumber = callStoredProc.getInt(14);
				
				if(order.getErrorCode() != 0)
				{
					belmebexLogger.debug("cancelOrder: User "+ order.getClientCode() + "'s request for cance order failed with message "+order.getMessage()+" in "+(System.currentTimeMillis() -tm)+"ms.");
				}
				else
					belmebexLogger.info("cancelOrder: User "+ order.getClientCode() + "'s request for cancel order was successful in "+(System.currentTimeMillis() -tm)+"ms.");
				
				// Only a successful cancel has its packet sent. The queue name is built as in
				// placeOrder, for example xyz3.
				if (order.getErrorCode() == 0) {
					if (packetToQueue != null && !packetToQueue.isEmpty()) {
						queueName = order.getExchange().toLowerCase()+QueueNumber;
						belmebexLogger.debug("Try Sending Message to "+queueName);
						if (queueName != null) {
														
							status = tradeSendToQueue.MQSend(packetToQueue , queueName);
						}
						if(!status){
							belmebexLogger.debug("Message Sending Failed...");
							try {
								sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}"; 	
								callStoredProc = conn.prepareCall(sqlCancelOrder);
								callStoredProc.setString(1, order.getTranID());
								callStoredProc.setString(2, order.getExchange());
								callStoredProc.setInt(3, -99802);
								callStoredProc.setString(4, "Error while placing Order in Queue");
								callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);					
								callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);					
								
								callStoredProc.execute();									
								order.setErrorCode(callStoredProc.getInt(5));						
								order.setMessage(callStoredProc.getString(6));									
								callStoredProc.close();
								callStoredProc = null;																				
								if(order.getErrorCode() == 0) {
									belmebexLogger.debug("Error while placing Order in Queue :" + queueName );
								}
								
								Response response = new Response(-99802, "Placing Cancel order rejected due to system error, kindly try after some time.",order);									
								return response;
							} catch (Exception eR) {
								belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + eR.getLocalizedMessage());
								return errorResponse(eR);								
							}
							
						} else
							belmebexLogger.debug("Message sent to queue successfully");
					}
				}
					
				callStoredProc.close();
				callStoredProc = null;
				Response response = new Response(order.getErrorCode(), order.getMessage(),order);
				return response;
				
			}
			catch(SQLException sqlEx)
			{
				belmebexLogger.warn("TradeAnywhereExecution.cancelOrder: Exception occurred " + sqlEx.getLocalizedMessage(),sqlEx);
				if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				{					
					return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG , getResponseForDBError(order));
				}
				return new Response(-1,"TradeAnywhereExecution.cancelOrder: Exception occurred " + sqlEx.getLocalizedMessage(), null);
			}
			catch (Exception e)
			{
				belmebexLogger.warn("TradeAnywhereExecution.cancelOrder: Exception occurred " + e.getLocalizedMessage());
				return errorResponse(e);				
			}
			
		}

	/**
	 * Modifies the given order.
	 * 
	 * @param order Instance of TradeAnywhereOrder
	 * @param conn Instance of Connection object
	 * @return An instance of Response object
	 */
	public Response modifyOrder(TradeAnywhereOrder order, Connection conn) {
		// Sends the change through OREModifyOrder, then queues the packet it returns. On a failed
		// send, OREModifyOrderRequestReject records code -99801 and the caller receives a fixed
		// rejection response.
		String packetToQueue = null;
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;
		CallableStatement callStoredProc = null;
		String sqlModifyOrder = " {call OREModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		
		try{
			belmebexLogger.debug(new StringBuilder("modifyOrder: Request received for user ").append(order.getClientCode())
					.append(" for ").append(order.getExchange()).append(" for tran id = ").append(order.getTranID()).toString());
			
			callStoredProc = conn.prepareCall(sqlModifyOrder);
			callStoredProc.setString(1,order.getSessionNo());
			// The transaction id must parse as an int; text that does not parse makes parseInt
			// throw, and the generic catch answers with errorResponse.
			callStoredProc.setInt(2,Integer.parseInt(order.getTranID()));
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
			callStoredProc.setString(16,order.getTermValidity());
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
		
			callStoredProc.registerOutParameter(28,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(29,java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(30,java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(31,java.sql.Types.INTEGER);
		
			callStoredProc.execute();
		
			order.setErrorCode(callStoredProc.getInt(28));
			order.setMessage(callStoredProc.getString(29));
			packetToQueue = callStoredProc.getString(30);
			QueueNumber = callStoredProc.getInt(31);
		
			//Check Error Code
			if(order.getErrorCode() != 0){
				belmebexLogger.debug(new StringBuilder("modifyOrder: User ").append(order.getClientCode())
						.append("'s request for modify order failed with message ")
						.append(order.getMessage()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			}else{	
				belmebexLogger.info(new StringBuilder("modifyOrder: User ").append(order.getClientCode())
						.append("'s request for modify order was successful in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			
				//Send the packet to the queue if one was returned
				if(packetToQueue != null && !packetToQueue.equals("")){
					// Queue name built as in placeOrder, from the lower-cased exchange plus OUT
					// 31: xyz3 for exchange XYZ and queue 3.
					queueName = new StringBuilder(String.valueOf(order.getExchange().toLowerCase())).append(QueueNumber).toString();
					belmebexLogger.debug(new StringBuilder("Try Sending Message to ").append(queueName).toString());
				
					if(queueName != null){
						status = tradeSendToQueue.MQSend(packetToQueue,queueName);
					}
				
					if(status == false)	{
						belmebexLogger.debug("Message Sending Failed...");
						//Rejecting the modify request
						try{
							// Reuses the variable for the reject call. The reject call sends the
							// transaction id as text, while the modify call above sent it as an
							// int.
							sqlModifyOrder = " {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";
							callStoredProc = conn.prepareCall(sqlModifyOrder);
							callStoredProc.setString(1,order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							callStoredProc.setInt(3,-99801);
							callStoredProc.setString(4,"Error while placing Order in Queue");
							callStoredProc.setDouble(5,0.00);
				   
							callStoredProc.registerOutParameter(6,java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(7,java.sql.Types.VARCHAR);
				   
							callStoredProc.execute();
				   
							order.setErrorCode(callStoredProc.getInt(6));
							order.setMessage(callStoredProc.getString(7));
				   
							callStoredProc.close();
							callStoredProc = null;
				   
							if(order.getErrorCode() == 0){
								belmebexLogger.debug(new StringBuilder("Error while Modifying Order in Queue :").append(queueName).toString());
							}
							// This response carries the order, whose code and message now come
							// from the reject procedure.
							Response response = new Response(-99802,"Modify order rejected due to system error, kindly try after some time.",order);
							return response;
						}catch(Exception eR){
							belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.ModifyOrder: Exception occurred ").append(eR.getLocalizedMessage()).toString());
							return errorResponse(eR);
						} 
					}else{
						belmebexLogger.debug("Message sent to queue successfully");
					}
				}
			}
			callStoredProc.close();
			callStoredProc = null;
			Response response = new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		}catch(SQLException sqlEx){
				belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.modifyOrder: Exception occurred ")
				.append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
				if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())){
					return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(order));
				}
		return new Response(-1,new StringBuilder("TradeAnywhereExecution.modifyOrder: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);			
		}catch(Exception e){
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.modifyOrder: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}
	
	/**
	 * Modifies the given trade.
	 * 
	 * @param order Instance of TradeAnywhereOrder
	 * @param conn Instance of Connection object
	 * @return An instance of Response object
	 */
	public Response modifyTrade(TradeAnywhereOrder order, Connection conn) {
		// Changes an executed trade through ORETradeModification. The call takes the full argument
		// layout of OREAddOrder, plus the exchange order id, exchange trade id and modification
		// type in positions 45 to 47. It returns code, transaction id and message in 48 to 50, and
		// nothing is queued.
		CallableStatement callStoredProc = null;
		String sqlPlaceOrder = " {call ORETradeModification (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		 	    
		/* Call the stored procedure to modify the trade. */
		try{
			belmebexLogger.debug(new StringBuilder("modifyTrade: Request received for user ").append(order.getClientCode())
					.append(" for ").append(order.getExchange()).append(".").append(order.getScrip()).toString());
			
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
			callStoredProc.setInt(26,order.getDisclosedQuantity());
			callStoredProc.setInt(27,order.getMatchedInd());			
			
			callStoredProc.setString(28,order.productType);
			callStoredProc.setString(29,order.orderType);
			callStoredProc.setString(30,order.spreadScrip);
			callStoredProc.setString(31,order.AMOBulkIndicator);
			
			callStoredProc.setString(32,order.deliveryFlag);
			callStoredProc.setInt(33,order.AONFlag);
			
			//Margin Plus Parameters
			callStoredProc.setString(34,null);
			callStoredProc.setString(35,null);
			callStoredProc.setString(36,null);
			callStoredProc.setString(37,null);
			callStoredProc.setString(38,null);
			
			//AMO Cover Order Parameters 
			callStoredProc.setInt(39,0); 
			callStoredProc.setInt(40,0);
			
			//Margin Plus Parameters Continued
			callStoredProc.setDouble(41,0.00);
			callStoredProc.setDouble(42,0.00);
			callStoredProc.setString(43,"0");
			callStoredProc.setString(44,"0");
			
			// These three fields identify the existing exchange order and trade, and the kind of
			// change to make.
			callStoredProc.setString(45,order.exchangeOrderID);
			callStoredProc.setString(46,order.exchangeTradeId);
			callStoredProc.setInt(47,order.tradeModifyType);
			
			callStoredProc.registerOutParameter(48,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(49,java.sql.Types.DECIMAL);
			callStoredProc.registerOutParameter(50,java.sql.Types.VARCHAR);
			
			callStoredProc.execute();
			
			order.setErrorCode(callStoredProc.getInt(48));
			order.setTranID(new StringBuilder().append(callStoredProc.getInt(49)).toString());
			order.setMessage(callStoredProc.getString(50));
			
			//Check Error Code
			if(order.getErrorCode() != 0){
				belmebexLogger.debug(new StringBuilder("modifyTrade: User ").append(order.getClientCode())
						.append("'s request for modifying trade failed with message ")
						.append(order.getMessage()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			}else{
				belmebexLogger.info(new StringBuilder("modifyTrade: User ").append(order.getClientCode())
						.append("'s request for modifying trade was successful with tranID = ")
						.append(order.getTranID()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			}
			
			callStoredProc.close();
			callStoredProc = null;
			Response response = new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		}catch(SQLException sqlEx){
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.modifyTrade: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())){
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(order));
			}
			return new Response(-1,new StringBuilder("TradeAnywhereExecution.modifyTrade: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
		}catch(Exception e){
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.modifyTrade: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}
	
	/**
	 * Places the given margin plus order and its associated stop-loss and profit making orders.
	 * 
	 * @param order Instance of TradeAnywhereOrder
	 * @param conn Instance of Connection object
	 * @return An instance of Response object
	 */
	public Response placeMarginPlusOrder(TradeAnywhereOrder order, Connection conn) {
		// Places a three-leg order through OREAddMarginPlusOrder: the main order plus two further
		// legs priced at getStoplossPrice and getProfitmakingPrice. The procedure returns one
		// error code, three transaction ids, three messages and three packets. The main packet is
		// queued first; if that send fails, both other legs are rejected too.
		CallableStatement callStoredProc = null;
		String sqlPlaceOrder = " {call OREAddMarginPlusOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		 	    
		/* Call the stored procedure to place the order. */
		try{
			// The cast throws ClassCastException for a plain order, and the generic catch turns
			// that into errorResponse.
			TradeAnywhereMarginOrder marginOrder=(TradeAnywhereMarginOrder)order;
			belmebexLogger.debug(new StringBuilder("placeMarginPlusOrder: Request received for user ").append(order.getClientCode())
					.append(" for ").append(order.getExchange()).append(".").append(order.getScrip()).toString());
			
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
			callStoredProc.setInt(26,order.getDisclosedQuantity());
			callStoredProc.setInt(27,order.getMatchedInd());			
			
			callStoredProc.setString(28,order.productType);
			callStoredProc.setString(29,order.orderType);
			callStoredProc.setString(30,order.spreadScrip);
			callStoredProc.setString(31,order.AMOBulkIndicator);
			
			callStoredProc.setString(32,order.deliveryFlag);
			callStoredProc.setInt(33,order.AONFlag);
			
			//Margin Plus Parameters
			callStoredProc.setString(34,null);
			callStoredProc.setString(35,null);
			callStoredProc.setString(36,null);
			callStoredProc.setString(37,null);
			callStoredProc.setString(38,null);
			
			//AMO Cover Order Parameters 
			callStoredProc.setInt(39,0); 
			callStoredProc.setInt(40,0);
					
			//Margin Plus Parameters Continued
			callStoredProc.setDouble(41,marginOrder.getStoplossPrice());
			callStoredProc.setDouble(42,marginOrder.getProfitmakingPrice());
			callStoredProc.setString(43,"0");
			callStoredProc.setString(44,"0");
					
			//Out Parameters
			callStoredProc.registerOutParameter(45,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(46,java.sql.Types.DECIMAL);
			callStoredProc.registerOutParameter(47,java.sql.Types.DECIMAL);
			callStoredProc.registerOutParameter(48,java.sql.Types.DECIMAL);
			callStoredProc.registerOutParameter(49,java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(50,java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(51,java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(52,java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(53,java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(54,java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(55,java.sql.Types.INTEGER);
					
			//Cover Order 
			callStoredProc.setInt(56,0); 
			//Margin Plus
			callStoredProc.setInt(57,order.getSquareOffBit());
			//Client Type
			callStoredProc.setString(58,"");
					
			callStoredProc.registerOutParameter(59,java.sql.Types.DECIMAL);
			
			callStoredProc.execute();
			
			// OUT 45 is copied to all three legs, so each leg starts with the main order's code.
			order.setErrorCode(callStoredProc.getInt(45));
			marginOrder.setErrorCode2(callStoredProc.getInt(45));
	    	marginOrder.setErrorCode3(callStoredProc.getInt(45));
	    	marginOrder.setLimitPrice(callStoredProc.getInt(59));
	    	
	    	// Builds the id list for the log: the main id, then each leg id only when it was not
	    	// SQL NULL. Example: 501, 502 and NULL give "501,502".
	    	String tranid = new StringBuilder(String.valueOf(callStoredProc.getInt(46))).toString();
	    	
	    	String temp = new StringBuilder(String.valueOf(callStoredProc.getInt(47))).toString();
	        // wasNull refers to the getInt call just made, so it has to follow that call directly.
	        if(!callStoredProc.wasNull())
	        	tranid = new StringBuilder(String.valueOf(tranid)).append(",").append(temp).toString();
	        
	        temp = new StringBuilder(String.valueOf(callStoredProc.getInt(48))).toString();
	        if(!callStoredProc.wasNull())
	        	tranid = new StringBuilder(String.valueOf(tranid)).append(",").append(temp).toString();
	        	
			// Leg ids are stored even when they were NULL; getInt maps NULL to 0, which gives the
			// text "0".
			order.setTranID(new StringBuilder().append(callStoredProc.getInt(46)).toString());
			marginOrder.setTranIDSL(new StringBuilder().append(callStoredProc.getInt(47)).toString());
			marginOrder.setTranIDTP(new StringBuilder().append(callStoredProc.getInt(48)).toString());
	       
	       order.setMessage(callStoredProc.getString(49));
	       marginOrder.setMessage2(callStoredProc.getString(50));
	       marginOrder.setMessage3(callStoredProc.getString(51));
			
			//Check Error Code
			if(order.getErrorCode() != 0){
				belmebexLogger.debug(new StringBuilder("placeMarginPlusOrder: User ").append(order.getClientCode())
						.append("'s request for placing order failed with message ")
						.append(order.getMessage()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			}else{
				belmebexLogger.info(new StringBuilder("placeMarginPlusOrder: User ").append(order.getClientCode())
						.append("'s request for placing order was successful with tranIDs = ")
						.append(tranid).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
				
				// All three packets go to the same queue, named from the exchange and OUT 55, for
				// example xyz2.
				int QueueNumber = callStoredProc.getInt(55);
				String queueName = new StringBuilder(String.valueOf(order.getExchange().toLowerCase())).append(QueueNumber).toString();
				int code;
		
				String packetToQueue = callStoredProc.getString(52);
				// sendPacket returns the order's own error code when the packet is empty or was
				// sent, so any other value means the main packet was rejected.
				code = sendPacket(queueName,packetToQueue,callStoredProc,conn,order,1,order.getTranID());
				
				// On a failed main packet the statement is closed and the remaining legs are
				// rejected in the database. getOrderResponse then maps the code: -9980 to the
				// -99800 rejection response and Integer.MAX_VALUE to a server error.
				if(code != order.getErrorCode()){
					callStoredProc.close();
				    callStoredProc = null;
				    rejectOrder(queueName,callStoredProc,conn,marginOrder,2,marginOrder.getTranIDSL());
					rejectOrder(queueName,callStoredProc,conn,marginOrder,3,marginOrder.getTranIDTP());
					return getOrderResponse(code, order);
				}else{
					// The statement is still open here because rejectOrder reassigns only its own
					// copy of the reference. Leg outcomes are recorded on the margin order by
					// rejectOrder and do not change the main response.
					packetToQueue = callStoredProc.getString(53);
					code = sendPacket(queueName,packetToQueue,callStoredProc,conn,order,2,marginOrder.getTranIDSL());
					
					packetToQueue = callStoredProc.getString(54);
					code = sendPacket(queueName,packetToQueue,callStoredProc,conn,order,3,marginOrder.getTranIDTP());
				}
			}			
			callStoredProc.close();
			callStoredProc = null;
			// The response code is the main order's code even when a leg failed to queue; leg
			// results travel in the margin order's own fields.
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		}catch(SQLException sqlEx){
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred ")
					.append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())){
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(order));
			}
			return new Response(-1,new StringBuilder("TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred ")
		.append(sqlEx.getLocalizedMessage()).toString(), null);
		}catch(Exception e){
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}

	// Net position report

	public Response getNetPostionReport(TradeAnywhereReport report,
			Connection conn, Object bI) {
		// Runs ORENetPositionMIS and returns the filled report itself, without splitting it into
		// chunks. The report object reads its own rows through processResultSet.
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlNetPosition = "{call ORENetPositionMIS(?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getNetPositionReport: User "
					+ report.requestedBy + " requested for report.");

			callStoredProc = conn.prepareCall(sqlNetPosition);
			// Setting the Input Parameter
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
			// Setting the Output Parameter
			callStoredProc.registerOutParameter(11, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);
			// Executing the query
			rs = callStoredProc.executeQuery();
			// Process the ResultSet
			if (rs != null && report.processResultSet(rs)) {
				// OUT code and message are read only when processResultSet succeeds, after the
				// rows are consumed; otherwise the report keeps whatever code it already had.
				report.setErrorCode(callStoredProc.getInt(11));
				report.setMessage(callStoredProc.getString(12));
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getNetPositionReport: User "
						+ report.requestedBy
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getNetPositionReport: User "
						+ report.requestedBy
						+ "'s request for report was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			// The fourth argument is cast to BufferInterface and cleared when present, after the
			// statement is closed and before the response is built.
			if (bI != null) {
				((BufferInterface) bI).clearBuffer();
			}
			return new Response(report.getErrorCode(), report.getMessage(),
					report);

		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getNetPositionReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			// SQL errors without a failover state are reported to the client as no records found.
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			else
				return new Response(
						-1,
						"TradeAnywhereExecution.getNetPositionReport:  No Record Found...",
						null);
		} catch (Exception e) {

			belmebexLogger
					.warn("TradeAnywhereExecution.getNetPositionReport: Exception occurred "
							+ e.getLocalizedMessage());

			return errorResponse(e);
		}
	}

	// Client Activity report
	public Response getClientActivityReport(TradeAnywhereReport report,
			Connection conn, Object bI) {
		// Runs OREClientActivityMIS for one date. The rows are collected into the report's temp
		// list of chunks, and each chunk becomes a separate TradeAnywhereReport sent together in
		// one response.
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlClientActivity = "{call OREClientActivityMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getClientActivityReport: User "
					+ report.requestedBy + " requested for report.");

			callStoredProc = conn.prepareCall(sqlClientActivity);
			// Setting the Input Parameter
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
			// Report type, order type and order category narrow the activity returned.
			callStoredProc.setInt(11, report.getReportType());
			callStoredProc.setString(12, report.orderType);
			callStoredProc.setString(13, report.orderCategory);
			// Setting the Output Parameter
			callStoredProc.registerOutParameter(14, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(15, java.sql.Types.VARCHAR);
			// Executing the query
			rs = callStoredProc.executeQuery();
			// Process the ResultSet

			if (rs != null && report.processResultSet(rs)) {
				report.setErrorCode(callStoredProc.getInt(14));
				report.setMessage(callStoredProc.getString(15));
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getClientActivityReport: User "
						+ report.requestedBy
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getClientActivityReport: User "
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

			// One report per chunk of the result; the last one marks the download complete
			int size = 0;
			// Each chunk carries the total count and a lastRecord equal to the total divided by
			// the number of chunks still remaining. Example with 300 records in 3 chunks:
			// 300/3=100, then 300/2=150, then 300/1=300.
			Report[] reports = new Report[report
					.getTempList().size()];
			size = reports.length;

			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());

				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.clientCode = report.clientCode;
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;

			}
			// The last chunk is marked complete and carries the procedure's message. Only these
			// copies and the response text carry the message; the earlier chunks do not.
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setMessage(report.getMessage());
				return new Response(report.getErrorCode(), report
						.getReportName()
						+ ": "
						+ report.getMessage(), reports);
			} else {
				// A single chunk has its lastRecord set to the total. With an empty temp list,
				// indexing the last element throws, and the generic catch below answers with the
				// report name and No Records Found.
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				reports[reports.length - 1].setMessage(report.getMessage());
				return new Response(report.getErrorCode(), report
						.getReportName()
						+ ": " + report.getMessage(), reports);
			}

		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getClientActivityMIS: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			else
				return new Response(
						-1,
						"TradeAnywhereExecution.getClientActivityMIS:  No Record Found...",
						null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getClientActivityMIS: Exception occurred "
							+ e.getLocalizedMessage());
			// Non-SQL failures answer with the report name and No Records Found rather than
			// errorResponse, so the client sees an empty report instead of a server error.
			return new Response(-1, report.getReportName()+": No Records Found", null);
		}

	}

	// Asset reporting (Beneficiary, Obligation, DPMargin, DPFreeStock, Assets)
	public Response getAMSReport(TradeAnywhereReport report, Connection conn,
			Object bI) {
		// Serves the five asset reports through OREClientDPPositionMIS and tells them apart by the
		// fifth argument, which is chosen from the report name.
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlClientActivity = "{call OREClientDPPositionMIS(?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getAMSReport: User " + report.requestedBy
					+ " requested for " + report.getReportName() + " report.");

			callStoredProc = conn.prepareCall(sqlClientActivity);
			// Setting the Input Parameter
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.requestedBy);
			// The five names routed here by executeReport each map to a fixed code.
			if (report.getReportName().equalsIgnoreCase("Beneficiary")) {
				callStoredProc.setString(5, "BEN");
			} else if (report.getReportName().equalsIgnoreCase("Obligation")) {
				callStoredProc.setString(5, "OBL");
			} else if (report.getReportName().equalsIgnoreCase("DPMargin")) {
				callStoredProc.setString(5, "DPH");
			} else if (report.getReportName().equalsIgnoreCase("DPFreeStock")) {
				callStoredProc.setString(5, "DPF");
			} else if (report.getReportName().equalsIgnoreCase("Assets")) {
				callStoredProc.setString(5, "ALL");
			}
			callStoredProc.setString(6, report.tradingAccount);
			// Setting the Output Parameter
			callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
			// Executing the query
			rs = callStoredProc.executeQuery();
			// Process the ResultSet
			if (rs != null && report.processResultSet(rs)) {
				report.setErrorCode(callStoredProc.getInt(7));
				report.setMessage(callStoredProc.getString(8));
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getAMSReport: User "
						+ report.requestedBy + "'s request for report "
						+ report.getReportName() + " failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getBeneficiaryReport: User "
						+ report.requestedBy + "'s request for report "
						+ report.getReportName()
						+ " was successful in "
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
			// Integer.MAX_VALUE from the procedure is replaced by 1000 before the chunks are
			// built, so this report never passes on the value that errorResponse uses for server
			// exceptions.
			if (report.getErrorCode() == Integer.MAX_VALUE)
				report.setErrorCode(1000);
			// One report per chunk of the result; the last one marks the download complete
			int size = 0;
			// Chunked as in getClientActivityReport. The last chunk is marked complete, but the
			// procedure's message travels only in the response text.
			Report[] reports = new Report[report
					.getTempList().size()];
			size = reports.length;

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
						+ ": "
						+ report.getMessage(), reports);
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(), report
						.getReportName()
						+ ": "
						+ report.getMessage(), reports);
			}

		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getAMSReport: "
					+ "Exception occurred "
					+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			else
				return new Response(-1, "TradeAnywhereExecution"
						+ ".getAMSReport:  No Record Found...",
						null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getAMSReport"
					+ ": Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, report.getReportName()+": No Records Found", null);
		}

	}

	// Collateral report
	
	public Response getCollateralReport(TradeAnywhereReport report,
			Connection conn, Object bI) {
		// Runs OreClientCollateralDetails for one client and returns the filled report unchunked,
		// with the procedure's message as the response text.
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlCollateral = "{call OreClientCollateralDetails(?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getCollateralReport: User " + report.requestedBy
					+ " requested for report.");

			callStoredProc = conn.prepareCall(sqlCollateral);
			// Setting the Input Parameter
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.requestedBy);
			callStoredProc.setInt(4, report.source);
			// Setting the Output Parameter
			callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
			// Executing the query
			rs = callStoredProc.executeQuery();
			// Process the ResultSet
			if (rs != null && report.processResultSet(rs)) {
				report.setErrorCode(callStoredProc.getInt(5));
				report.setMessage(callStoredProc.getString(6));
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger
						.debug("getCollateralReport: User " + report.requestedBy
								+ "'s request for report failed with message "
								+ report.getMessage() + " in "
								+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger
						.info("getCollateralReport: User " + report.requestedBy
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
			return new Response(report.getErrorCode(), report.getMessage(),
					report);

		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getCollateralReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			else
				return new Response(-1, "TradeAnywhereExecution"
						+ ".getCollateralReport:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getCollateralReport: Exception occurred "
							+ e.getLocalizedMessage());
			return new Response(-1, report.getReportName()+": No Records Found", null);
		}

	}

	// Client margin report
	
	public Response getClientMarginReport(TradeAnywhereReport report,
			Connection conn, Object bI) {
		// Runs OREClientExposureMIS for both ClientMargin and ClientMarginDetails. exposureFor
		// carries the difference between them, and position 13 is sent as an empty string.
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlClientExposure = "{call OREClientExposureMIS(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getClientMarginReport: User "
					+ report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlClientExposure);
			// Setting the Input Parameter
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.orderBY);
			callStoredProc.setString(8, report.requestedBy);
			callStoredProc.setInt(9, report.source);
			// Positions 11 and 12 are OUT values, while input 13 is set just after them, so the
			// argument order here does not follow the position order.
			callStoredProc.setString(10, report.exposureFor);
			callStoredProc.setString(13, "");
			// Setting the Output Parameter
			callStoredProc.registerOutParameter(11, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);
			// Executing the query

			rs = callStoredProc.executeQuery();
			// Process the ResultSet
			if (rs != null && report.processResultSet(rs)) {
				report.setErrorCode(callStoredProc.getInt(11));
				report.setMessage(callStoredProc.getString(12));
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getClientMarginReport: User "
						+ report.requestedBy
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getClientMarginReport: User "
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
			
			// One report per chunk of the result; the last one marks the download complete
			int size = 0;
			// Chunked like the other list reports: lastRecord is the total divided by the chunks
			// remaining, and the last chunk is marked complete.
			Report[] reports = new Report[report
					.getTempList().size()];
			size = reports.length;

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
						+ ": "
						+ report.getMessage(), reports);
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(), report
						.getReportName()
						+ ": "
						+ report.getMessage(), reports);
			}
			
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getClientMarginReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			else
				return new Response(-1, "TradeAnywhereExecution"
						+ ".getClientMarginReport:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getClientMarginReport: Exception occurred "
							+ e.getLocalizedMessage());
			return new Response(-1, report.getReportName()+": No Records Found", null);
		}

	}

	/*
	 * TradeAnywhere application Execution layer class.
	 */
    /**
     * Method to get Client Activity Date.
     * 
     * @param report TradeAnywhereReport object having the client request details.
     * @param conn Connection Object for JDBC connections
     * @param bI BufferInterface object reference
     * @return Response object holding the report chunks
     *
     */
    public Response getClientActivityDate(TradeAnywhereReport report, Connection conn, Object bI) {

        // Runs OREClientActivityDate, which takes the report type but no date, and returns the
        // results in chunks.
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlClientActivityDate = "{call OREClientActivityDate(?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try {
            belmebexLogger.debug("getClientActivityDate: User " + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlClientActivityDate);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setString(2, report.clientCode);
            callStoredProc.setString(3, report.tradingAccount);
            callStoredProc.setString(4, report.exchange);
            callStoredProc.setString(5, report.group);
            callStoredProc.setString(6, report.scrip);
            callStoredProc.setInt(7, report.source);
            callStoredProc.setString(8, report.requestedBy);
            // The report type selects what the procedure returns for the same client, exchange and
            // scrip filters.
            callStoredProc.setInt(9, report.getReportType());
            callStoredProc.registerOutParameter(10, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            // To set whether there is an error, and its details, if rs returned is valid
            if (rs != null && report.processResultSet(rs)) {
                report.setErrorCode(callStoredProc.getInt(10));
                report.setMessage(callStoredProc.getString(11));
            }

            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getClientActivityDate: User " + report.requestedBy
                        + "'s request for report failed with message " + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getClientActivityDate: User " + report.requestedBy
                        + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }

            // cleanup
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;

            if (bI != null)
                ((BufferInterface) bI).clearBuffer();

            // Processing bursted buffer chunk
            Report[] reports = new Report[report.getTempList().size()];
            // Example: 50 records in 2 chunks give lastRecord 25 and then 50.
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

            // Marking end file
            if (reports.length > 1) {
                ((TradeAnywhereReport) reports[(reports.length - 1)]).setDownloadComplete();
                Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
                        + report.getMessage(), reports);
                return response;
            } else {
                ((TradeAnywhereReport) reports[(reports.length - 1)]).setDownloadComplete();
                reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
                Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
                        + report.getMessage(), reports);
                return response;
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getClientActivityDate: Exception occurred "
                            + sqlEx.getLocalizedMessage(), sqlEx);

            if (this.checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                                this.getResponseForDBError(report));
            } else {
                return new Response(-1, "TradeAnywhereExecution.getClientActivityDate:  No Record Found...", null);
            }
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getClientActivityDate: Exception occurred "
                            + e.getLocalizedMessage());
            return new Response(-1, report.getReportName() + ": No Records Found", null);
        }
    }

    /**
     * Method to get Trade Log Report.
     * 
     * @param report TradeAnywhereReport object having the client request details.
     * @param conn Connection Object for JDBC connections
     * @param bI BufferInterface object reference
     * @return Response object holding the report chunks
     *
     */
    public Response getTradeLogReport(TradeAnywhereReport report, Connection conn, Object bI) {

        // Runs ORETradeLogMIS with period, sort order and report type, and returns the rows in
        // chunks like the activity reports.
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlTradeLog = "{call ORETradeLogMIS(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try {
            belmebexLogger.debug("getTradeLogReport: User " + report.requestedBy + " requested for report.");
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
            callStoredProc.registerOutParameter(12, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(13, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            // To set whether there is an error, and its details, if rs returned is valid
            if (rs != null && report.processResultSet(rs)) {
                report.setErrorCode(callStoredProc.getInt(12));
                report.setMessage(callStoredProc.getString(13));
            }

            // cleanup
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;

            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getTradeLogReport: User " + report.requestedBy
                        + "'s request for report failed with message " + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getTradeLogReport: User " + report.requestedBy
                        + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }

            if (bI != null)
                ((BufferInterface) bI).clearBuffer();

            // Processing bursted buffer chunk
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

            // Marking end file
            if (reports.length > 1) {
                ((TradeAnywhereReport) reports[(reports.length - 1)]).setDownloadComplete();
                Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
                        + report.getMessage(), reports);
                return response;
            } else {
                ((TradeAnywhereReport) reports[(reports.length - 1)]).setDownloadComplete();
                reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
                Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
                        + report.getMessage(), reports);
                return response;
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getTradeLogReport: Exception occurred "
                            + sqlEx.getLocalizedMessage(), sqlEx);

            if (this.checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                                this.getResponseForDBError(report));
            } else {
                return new Response(-1, "TradeAnywhereExecution.getTradeLogReport:  No Record Found...", null);
            }
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getTradeLogReport: Exception occurred "
                            + e.getLocalizedMessage());
            return new Response(-1, report.getReportName() + ": No Records Found", null);
        }
    }

    /**
     * Method to get Order Details Report.
     * 
     * @param report TradeAnywhereReport object having the client request details.
     * @param conn Connection Object for JDBC connections
     * @param bI BufferInterface object reference
     * @return Response object holding the report chunks
     *
     */
    public Response getOrderDetailsReport(TradeAnywhereReport report, Connection conn, Object bI) {

        // Fetches the details of one order by transaction id through OREGetOrderDetails. Unlike
        // the activity reports, the chunks carry no client code.
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlPendingOrder = "{call OREGetOrderDetails(?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try {
            belmebexLogger.debug("getOrderDetailsReport: User " + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlPendingOrder);
            callStoredProc.setString(1, report.sessionNo);
            // Only the session, transaction id, source and requester are sent; the client and
            // exchange filters of the report are not used.
            callStoredProc.setString(2, report.tranID);
            callStoredProc.setInt(3, report.source);
            callStoredProc.setString(4, report.requestedBy);
            callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            // To set whether there is an error, and its details, if rs returned is valid
            if (rs != null && report.processResultSet(rs)) {
                report.setErrorCode(callStoredProc.getInt(5));
                report.setMessage(callStoredProc.getString(6));
            }

            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getOrderDetailsReport: User " + report.requestedBy
                        + "'s request for report failed with message " + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getOrderDetailsReport: User " + report.requestedBy
                        + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }

            // cleanup
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;

            if (bI != null)
                ((BufferInterface) bI).clearBuffer();

            // Processing bursted buffer chunk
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

            // Marking end file
            if (reports.length > 1) {
                ((TradeAnywhereReport) reports[(reports.length - 1)]).setDownloadComplete();
                Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
                        + report.getMessage(), reports);
                return response;
            } else {
                ((TradeAnywhereReport) reports[(reports.length - 1)]).setDownloadComplete();
                reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
                Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
                        + report.getMessage(), reports);
                return response;
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getOrderDetailsReport: Exception occurred "
                            + sqlEx.getLocalizedMessage(), sqlEx);

            if (this.checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                                this.getResponseForDBError(report));
            } else {
                return new Response(-1, "TradeAnywhereExecution.getOrderDetailsReport:  No Record Found...", null);
            }
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getOrderDetailsReport: Exception occurred "
                            + e.getLocalizedMessage());
            return new Response(-1, report.getReportName() + ": No Records Found", null);
        }
    }

    /**
     * Method to get Pending Order Report.
     * 
     * @param report TradeAnywhereReport object having the client request details.
     * @param conn Connection Object for JDBC connections
     * @param bI BufferInterface object reference
     * @return Response object holding the report chunks
     *
     */
    public Response getPendingOrderReport(TradeAnywhereReport report, Connection conn, Object bI) {

        // Runs OREOrderBookMIS for the order book, filtered by period and order category, and
        // returns the rows in chunks.
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlPendingOrder = "{call OREOrderBookMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try {
            belmebexLogger.debug("getPendingOrderReport: User " + report.requestedBy + " requested for report.");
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
            // The order category is the last input; positions 13 and 14 return the code and
            // message.
            callStoredProc.setString(12, report.orderCategory);
            callStoredProc.registerOutParameter(13, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            // To set whether there is an error, and its details, if rs returned is valid
            if (rs != null && report.processResultSet(rs)) {
                report.setErrorCode(callStoredProc.getInt(13));
                report.setMessage(callStoredProc.getString(14));
            }

            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getPendingOrderReport: User " + report.requestedBy
                        + "'s request for report failed with message " + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getPendingOrderReport: User " + report.requestedBy
                        + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }

            // cleanup
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;

            if (bI != null)
                ((BufferInterface) bI).clearBuffer();

            // Processing bursted buffer chunk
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

            // Marking end file
            if (reports.length > 1) {
                ((TradeAnywhereReport) reports[(reports.length - 1)]).setDownloadComplete();
                Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
                        + report.getMessage(), reports);
                return response;
            } else {
                ((TradeAnywhereReport) reports[(reports.length - 1)]).setDownloadComplete();
                reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
                Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
                        + report.getMessage(), reports);
                return response;
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getPendingOrderReport: Exception occurred "
                            + sqlEx.getLocalizedMessage(), sqlEx);

            if (this.checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response (DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                                 this.getResponseForDBError(report));
            } else {
                return new Response(-1, "TradeAnywhereExecution.getPendingOrderReport:  No Record Found...", null);
            }
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getPendingOrderReport: Exception occurred "
                            + e.getLocalizedMessage());
            return new Response(-1, report.getReportName() + ": No Records Found", null);
        }
    }

    /**
     * Method to get M2M BPL Report.
     * 
     * @param report TradeAnywhereReport object having the client request details.
     * @param conn Connection Object for JDBC connections
     * @param bI BufferInterface object reference
     * @return Response object holding the report chunks
     *
     */
    public Response getM2MBPLReport(TradeAnywhereReport report, Connection conn, Object bI) {

        // Runs OREClientM2MBPLMIS for NetPosition, NetPositionToday and M2MBPL. M2MBPLFor carries
        // the variant, and positions 13 and 14 are single spaces.
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlM2MBPLMIS = "{call OREClientM2MBPLMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try {
            belmebexLogger.debug("getM2MBPLReport: User " + report.requestedBy + " requested for report.");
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
            // Three names share this method, so M2MBPLFor is the only field that can make their
            // results differ.
            callStoredProc.setString(10, report.M2MBPLFor);
            callStoredProc.setString(13, " ");
            callStoredProc.setString(14, " ");
            callStoredProc.registerOutParameter(11, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            // To set whether there is an error, and its details, if rs returned is valid
            if (rs != null && report.processResultSet(rs)) {
                report.setErrorCode(callStoredProc.getInt(11));
                report.setMessage(callStoredProc.getString(12));
            }

            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getM2MBPLReport: User " + report.requestedBy
                        + "'s request for report failed with message " + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getM2MBPLReport: User " + report.requestedBy
                        + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }

            // cleanup
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;

            if (bI != null)
                ((BufferInterface) bI).clearBuffer();

            // Processing bursted buffer chunk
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

            // Marking end file
            if (reports.length > 1) {
                ((TradeAnywhereReport) reports[(reports.length - 1)]).setDownloadComplete();
                Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
                        + report.getMessage(), reports);
                return response;
            } else {
                ((TradeAnywhereReport) reports[(reports.length - 1)]).setDownloadComplete();
                reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
                Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
                        + report.getMessage(), reports);
                return response;
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getM2MBPLReport: Exception occurred "
                            + sqlEx.getLocalizedMessage(), sqlEx);

            if(this.checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)){
                return new Response (DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                                 this.getResponseForDBError(report));
            }else{
                return new Response (-1, "TradeAnywhereExecution.getM2MBPLReport:  No Record Found...", null);
            }
            
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getM2MBPLReport: Exception occurred "
                            + e.getLocalizedMessage());
            return new Response(-1, report.getReportName() + ": No Records Found", null);
        }
    }

	private Response doSaveReport(final TradeAnywhereTradingMessage trading,final String user, final int reportType,
			final String columnList,final Connection conn) {
		// Saves a user's column list for one report through ORESaveReportColumnList. Only the
		// argument matching reportType receives the list and the other two get null. Example:
		// reportType 4 fills position 6 and leaves 2 and 3 null; a type matching no constant sends
		// null in all three.
		CallableStatement callStoredProc = null;

		final String sqlSaveReport = " {call ORESaveReportColumnList (?,?,?,?,?,?)}";

		try {

			callStoredProc = conn.prepareCall(sqlSaveReport);

			callStoredProc.setString(1, user);
			// Positions 2, 3 and 6 hold the pending-order, trade and net-position lists; 4 and 5
			// are OUT values.
			callStoredProc.setString(2, reportType == PENDINGORDERSREPORT ? columnList : null);
			callStoredProc.setString(3, reportType == TRADESREPORT ? columnList : null);
			callStoredProc.registerOutParameter(4, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(5, java.sql.Types.VARCHAR);
			callStoredProc.setString(6, reportType == NETPOSITIONREPORT ? columnList : null);

			callStoredProc.execute();

			final int errorCode = callStoredProc.getInt(4);
			final String message = callStoredProc.getString(5);

			callStoredProc.close();
			callStoredProc = null;
			
			// The incoming message object is turned into the reply: type 33 and the procedure's
			// message prefixed with Save Report.
			trading.setTypeOfMessage(33);
			trading.setMessage("Save Report :" + message);

			return new Response(errorCode, message, trading);

		} catch (Exception e) {
			// All failures, SQL ones included, give errorResponse; this path does not trigger
			// failover.
			belmebexLogger
					.warn("TradeAnywhereExecution.doSaveReport: Exception occurred "
							+ e.getLocalizedMessage());
			return errorResponse(e);

		}
	}

	/**
	 * Executes a generic trading message. Only saving a report is handled;
	 * any other type of message is answered as not supported.
	 *
	 * @param trading
	 * @param conn
	 * @return
	 */
	public Response executeTradingMessage(
			final TradeAnywhereTradingMessage trading, final Connection conn) {
		Response response;
		try {
			// Only type 32 is handled. The message number is the report type (1, 2 or 4) and the
			// message text is the column list. A non-numeric number makes parseInt throw, and the
			// catch answers with errorResponse.
			switch (trading.getTypeOfMessage()) {

			case 32:
				return doSaveReport(trading, trading.getUser(),
						Integer.parseInt(trading.getMessageNum()), trading
								.getMessage(), conn);

			default:
				// Unsupported types are answered with type 33 and code 0, so the client gets a
				// normal reply that carries the refusal text.
				trading.setTypeOfMessage(33);
				trading.setMessage("The operation requested is not supported by ORE.");
				response = new Response(0,
						"The operation requested is not supported by ORE.", trading);
			}
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.executeTradingMessage: Exception occurred "
							+ e.getLocalizedMessage());
			return errorResponse(e);
		}

		return response;
	}

	/**
	 * Exercise Order: Place Function
	 *
	 * Uses Stored Procedure OREExerciseAddOrder and sends the packet it
	 * returns to the exchange queue.
	 * 
	 * @param order
	 * @param conn
	 * @return
	 */
	public Response placeExerciseOrder(final TradeAnywhereOrder order, Connection conn) {
		// Adds an exercise order through OREExerciseAddOrder, then queues the returned packet as
		// placeOrder does. A failed send is recorded through OREAddOrderResponse and the caller
		// gets -99800.
		CallableStatement callStoredProc = null;
		final String sqlPlaceExerciseOrder = " {call OREExerciseAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		final long tm = System.currentTimeMillis();
		int QueueNumber = 0 ;
		String queueName = null;
		boolean status = false;
		String packetToQueue = null;
		String sqlPlaceOrder = null;
		try {
			belmebexLogger.debug("placeExerciseOrder: Request received for user " + order.getClientCode()
					+ " for " + order.getExchange()	+ "." + order.getScrip());

			callStoredProc = conn.prepareCall(sqlPlaceExerciseOrder);
			
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getClientCode());
			callStoredProc.setInt(3, order.getSource());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());	
			callStoredProc.setString(6, order.getExchange());
			callStoredProc.setString(7, order.getScrip());
			callStoredProc.setInt(8, order.getQuantity());
			// exerciseType is sent as text through string concatenation, whatever its declared
			// type.
			callStoredProc.setString(9, order.exerciseType + "");
			callStoredProc.setString(10,order.getMarketSegment());
			callStoredProc.setString(11, order.getCurrency());
			callStoredProc.setString(12, order.getOrderPlacedBy());	
			callStoredProc.setString(13, order.getRemarks());
			callStoredProc.setString(14, order.productType);
			callStoredProc.setString(15, order.getOrderTerms());
			callStoredProc.registerOutParameter(16, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(17, java.sql.Types.DECIMAL);
			callStoredProc.registerOutParameter(18, java.sql.Types.VARCHAR);
			callStoredProc.setString(19, order.Warehouse);
			callStoredProc.setInt(20,order.Demat);
			callStoredProc.registerOutParameter(21, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(22, java.sql.Types.INTEGER);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(16));
			order.setTranID(callStoredProc.getInt(17)+ "");
			order.setMessage(callStoredProc.getString(18));
			packetToQueue = callStoredProc.getString(21);
			QueueNumber = callStoredProc.getInt(22);
			
			if (order.getErrorCode() != 0) {
				belmebexLogger.debug("placeExerciseOrder: User " 
						+ order.getClientCode()	+ "'s request for Placing Exercise order failed with message "+ order.getMessage()
						+ " in "+ (System.currentTimeMillis() - tm) + "ms.");
				
			} else {
				belmebexLogger.info("placeExerciseOrder: User " 
						+ order.getClientCode()	+ "'s request for Placing Exercise order was successful with tranID = "
						+ order.getTranID() + " in "+ (System.currentTimeMillis() - tm) + "ms.");

				
				// Only a successful add with a non-empty packet is queued; the queue name is the
				// lower-cased exchange plus OUT 22.
				if (packetToQueue != null && !packetToQueue.isEmpty()) {
					
					queueName = order.getExchange().toLowerCase() + QueueNumber ;
					belmebexLogger.debug("Try Sending Message to " + queueName );	
					if (queueName != null) {
						status = tradeSendToQueue.MQSend(packetToQueue, queueName);
					}

					if (!status) {
						belmebexLogger.debug("Message Sending Failed....");
						
						// Record the rejection of the order since it could not be queued
						try{
							// The rejection uses the same procedure and codes as placeOrder,
							// against the transaction id returned in OUT 17.
							sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";

							callStoredProc = conn.prepareCall(sqlPlaceOrder);
							callStoredProc.setString(1, order.getTranID());
							callStoredProc.setString(2, order.getExchange());
							callStoredProc.setString(3, null);
							callStoredProc.setInt(4, -99800);
							callStoredProc.setString(5, "Error while placing Order in Queue");
							callStoredProc.setDouble(6, 0);
							callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
							
							callStoredProc.execute();

							order.setErrorCode(callStoredProc.getInt(7));
							order.setMessage(callStoredProc.getString(8));

							callStoredProc.close();
							callStoredProc = null;
							
							if (order.getErrorCode() == 0) {
								belmebexLogger.debug("Error while placing Exercise Order in Queue :" + queueName);
							}
							
							return new Response(-99800,
									"Place Exercise order rejected due to system error, kindly try after some time.", order);
						} catch (Exception eR) {
							belmebexLogger
									.warn("TradeAnywhereExecution.placeOrder: Exception occurred "
											+ eR.getLocalizedMessage());
							return errorResponse(eR);
						}
					}
					belmebexLogger.debug("Message sent to queue successfully");
				}
			}

			callStoredProc.close();
			callStoredProc = null;

			return new Response(order.getErrorCode(), order.getMessage(), order);

		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn(
							"TradeAnywhereExecution.placeExerciseOrder: Exception occurred "
									+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, order.getClientCode(), order
					.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(order));
			} else {
				return new Response(-1,
						"TradeAnywhereExecution.placeExerciseOrder: Exception occurred "
								+ sqlEx.getLocalizedMessage(), null);
			}
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.placeExerciseOrder: Exception occurred "
							+ e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	/**
	 * Exercise Order: Modify Function
	 * 
	 * Uses Stored Procedure OREExerciseModifyOrder
	 * 
	 * @param order
	 * @param conn
	 * @return
	 */
	public Response modifyExerciseOrder(final TradeAnywhereOrder order, Connection conn) {

		// Modifies an exercise order through OREExerciseModifyOrder and queues its packet. A
		// failed send is recorded through OREModifyOrderRequestReject with code -99801, the same
		// reject procedure modifyOrder uses.
		String packetToQueue = null;
		int QueueNumber = 0 ;
		String queueName = null;
		boolean status = false;
		String sqlModifyOrder = null;
		
		CallableStatement callStoredProc = null;
		final String sqlModifyExerciseOrder = " {call OREExerciseModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		final long tm = System.currentTimeMillis();
		
		try {
			belmebexLogger.debug("ModifyExerciseOrder: Request received for user "
					+ order.getClientCode() + " for " + order.getExchange()
					+ "." + order.getScrip());

			callStoredProc = conn.prepareCall(sqlModifyExerciseOrder);
			callStoredProc.setString(1, order.getSessionNo());
			// The transaction id must parse as an int; otherwise the generic catch answers with
			// errorResponse.
			callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());
			callStoredProc.setInt(7, order.getQuantity());
			callStoredProc.setString(8, order.exerciseType + "");
			callStoredProc.setInt(9, order.getSource());
			callStoredProc.setString(10, order.getOrderPlacedBy());
			callStoredProc.setInt(11, order.getOrigRemainingQty());
			callStoredProc.setString(12, order.getMarketSegment());
			callStoredProc.setString(13, order.getRemarks());
			callStoredProc.setString(14, order.getOrderTerms());
			callStoredProc.registerOutParameter(15, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(16, java.sql.Types.VARCHAR);
			callStoredProc.setString(17, order.Warehouse);
			callStoredProc.setInt(18, order.Demat);
			callStoredProc.registerOutParameter(19, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(20, java.sql.Types.INTEGER);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(15));
			
			order.setMessage(callStoredProc.getString(16));
			packetToQueue = callStoredProc.getString(19);
			QueueNumber = callStoredProc.getInt(20);
			
			if (order.getErrorCode() != 0) {
				belmebexLogger.debug("ModifyExerciseOrder: User "
						+ order.getClientCode()
						+ "'s request for Modify Exercise order failed with message "
						+ order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			
			} else {
				belmebexLogger.info("ModifyExerciseOrder: User " + order.getClientCode()
								+ "'s request for Modify Exercise order was successful with tranID = "
								+ order.getTranID() + " in "
								+ (System.currentTimeMillis() - tm) + "ms.");

				if (packetToQueue != null && !packetToQueue.isEmpty()) {
					
					queueName = order.getExchange().toLowerCase() + QueueNumber ;
					belmebexLogger.debug("Try Sending Message to " + queueName );	
					if (queueName != null) {
						status = tradeSendToQueue.MQSend(packetToQueue, queueName);
					}

					if (!status) {
						belmebexLogger.debug("Message Sending Failed...");
						
						// Record the rejection of the modification since it could not be queued
						try{
							// The reject call carries the transaction id as text and the code
							// -99801, then returns a fixed rejection response to the caller.
							sqlModifyOrder = " {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";

							callStoredProc = conn.prepareCall(sqlModifyOrder);
							callStoredProc.setString(1, order.getTranID());
							callStoredProc.setString(2, order.getExchange());
							callStoredProc.setInt(3, -99801);
							callStoredProc.setString(4, "Error while placing Exercise Order in Queue");
							callStoredProc.setDouble(5, 0);
							callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
							
							callStoredProc.execute();

							order.setErrorCode(callStoredProc.getInt(6));
							order.setMessage(callStoredProc.getString(7));

							callStoredProc.close();
							callStoredProc = null;
							
							if (order.getErrorCode() == 0) {
								belmebexLogger.debug("Error while Modifying Exercise Order in Queue :" + queueName);
							}
							
							return new Response(-99802,
									"Modify Exercise order rejected due to system error, kindly try after some time.", order);
						} catch (Exception eR) {
							belmebexLogger
									.warn("TradeAnywhereExecution.placeOrder: Exception occurred "
											+ eR.getLocalizedMessage());
							return errorResponse(eR);
						}
					}
					belmebexLogger.debug("Message sent to queue successfully");
				}
			}

			callStoredProc.close();
			callStoredProc = null;

			return new Response(order.getErrorCode(), order.getMessage(), order);

		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn(
							"TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred "
									+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, order.getClientCode(), order
					.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(order));
			} else {
				return new Response(-1,
						"TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred "
								+ sqlEx.getLocalizedMessage(), null);
			}
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred "
							+ e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	/**
	 * Exercise Order: Cancel Function	
	 * 
	 * Uses Stored Procedure OREExerciseCancelOrder
	 * 
	 * @param order
	 * @param conn
	 * @return
	 */
	public Response cancelExerciseOrder(final TradeAnywhereOrder order, Connection conn) {
		
		// Cancels an exercise order through OREExerciseCancelOrder. A failed send is recorded
		// through ORECancelOrderRequestReject with -99802, the same procedure cancelOrder uses.
		String packetToQueue = null;
		int QueueNumber = 0 ;
		String queueName = null;
		boolean status = false;
		String sqlCancelOrder = null;
		
		CallableStatement callStoredProc = null;
		final String sqlCancelExerciseOrder = " {call OREExerciseCancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		final long tm = System.currentTimeMillis();

		try {
			belmebexLogger.debug("CancelExerciseOrder: Request received for user "
					+ order.getClientCode() + " for " + order.getExchange()
					+ "." + order.getScrip());

			callStoredProc = conn.prepareCall(sqlCancelExerciseOrder);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());
			callStoredProc.setString(7, order.getOrderPlacedBy());
			callStoredProc.setInt(8, order.getSource());
			callStoredProc.setString(9, order.getRemarks());
			callStoredProc.registerOutParameter(10, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(13, java.sql.Types.INTEGER);
			
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(10));
			order.setMessage(callStoredProc.getString(11));
			packetToQueue = callStoredProc.getString(12);
			QueueNumber = callStoredProc.getInt(13);
			
			if (order.getErrorCode() != 0) {
				belmebexLogger
						.debug("cancelExerciseOrder: User "
								+ order.getClientCode()
								+ "'s request for cancel Exercise order failed with message "
								+ order.getMessage() + " in "
								+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger
						.info("cancelExerciseOrder: User "
								+ order.getClientCode()
								+ "'s request for cancel Exercise order was successful with tranID = "
								+ order.getTranID() + " in "
								+ (System.currentTimeMillis() - tm) + "ms.");

				if (packetToQueue != null && !packetToQueue.isEmpty()) {
					
					queueName = order.getExchange().toLowerCase() + QueueNumber ;
					belmebexLogger.debug("Try Sending Message to " + queueName );	
					if (queueName != null) {
						status = tradeSendToQueue.MQSend(packetToQueue, queueName);
					}

					if (!status) {
						belmebexLogger.debug("Message Sending Failed...");
						
						// Record the rejection of the cancellation since it could not be queued
						try{
							// Same reject procedure and code as cancelOrder, with a reason text
							// naming the exercise order.
							sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";

							callStoredProc = conn.prepareCall(sqlCancelOrder);
							callStoredProc.setString(1, order.getTranID());
							callStoredProc.setString(2, order.getExchange());
							callStoredProc.setInt(3, -99802);
							callStoredProc.setString(4, "Error while Cancelling exercise Order in Queue");
							callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
							
							callStoredProc.execute();

							order.setErrorCode(callStoredProc.getInt(5));
							order.setMessage(callStoredProc.getString(6));

							callStoredProc.close();
							callStoredProc = null;
							
							if (order.getErrorCode() == 0) {
								belmebexLogger.debug("Error while Cancelling Exercise Order in Queue :" + queueName);
							}
							
							return new Response(-99802,
									"Placing Cancel Exercise order rejected due to system error, kindly try after some time.", order);
						} catch (Exception eR) {
							belmebexLogger
									.warn("TradeAnywhereExecution.CancelExercise Order: Exception occurred "
											+ eR.getLocalizedMessage());
							return errorResponse(eR);
						}
					}
					belmebexLogger.debug("Message sent to queue successfully");
				}
			}

			callStoredProc.close();
			callStoredProc = null;

			return new Response(order.getErrorCode(), order.getMessage(), order);

		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn(
							"TradeAnywhereExecution.cancelExerciseOrder: Exception occurred "
									+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, order.getClientCode(), order
					.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(order));
			} else {
				return new Response(-1,
						"TradeAnywhereExecution.cancelExerciseOrder: Exception occurred "
								+ sqlEx.getLocalizedMessage(), null);
			}
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.cancelExerciseOrder: Exception occurred "
							+ e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

    public Response getExerciseReport(TradeAnywhereReport report,
            Connection conn, Object bI) {
        // Serves both ExerciseReport and DeliveryReport through OREExerciseOrderMIS. It returns
        // the report unchunked, with the report name in front of the message.
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlExericseReport = "{call OREExerciseOrderMIS(?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getExericseReport: User "
                    + report.requestedBy + " requested for report.");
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
            if (rs != null && report.processResultSet(rs)) {
                report.setErrorCode(callStoredProc.getInt(11));
                report.setMessage(callStoredProc.getString(12));
            }
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getExericseReport: User "
                        + report.requestedBy + "'s "
                        + "request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getExericseReport: User "
                        + report.requestedBy + "'s "
                        + "request for report was successful in "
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
            // The report object itself is the payload, so its rows stay in whatever form
            // processResultSet left them.
            Response response = new Response(report.getErrorCode(),
                    report.getReportName() + ": " + report.getMessage(),
                    report);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getExericseReport: "
                    + "Exception occurred "
                    + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            }
            return new Response(-1,
                    "TradeAnywhereExecution.getExericseReport: "
                    + " No Record Found...", null);
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getExericseReport: "
                    + "Exception occurred "
                    + e.getLocalizedMessage());
            return new Response(-1, report.getReportName()
                    + ": No Records Found", null);
        }
    }

    public Response get2L3LActivityLog(TradeAnywhereReport report,
            Connection conn, Object bI) {
        // Runs OREClientActivity2L3LMIS with the same arguments as the client activity report, and
        // returns the report unchunked.
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sql2L3LActivityLog = "{call OREClientActivity2L3LMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("get2L3LActivityLog: User "
                    + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sql2L3LActivityLog);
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
            callStoredProc.setInt(11, report.getReportType());
            callStoredProc.setString(12, report.orderType);
            callStoredProc.setString(13, report.orderCategory);
            callStoredProc.registerOutParameter(14, Types.INTEGER);
            callStoredProc.registerOutParameter(15, Types.VARCHAR);
            rs = callStoredProc.executeQuery();
            if (rs != null && report.processResultSet(rs)) {
                report.setErrorCode(callStoredProc.getInt(14));
                report.setMessage(callStoredProc.getString(15));
            }
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("get2L3LActivityLog: User "
                        + report.requestedBy + "'s "
                        + "request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("get2L3LActivityLog: " + "User "
                        + report.requestedBy + "'s "
                        + "request for report was successful in "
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
            Response response = new Response(report.getErrorCode(),
                    report.getReportName() + ": " + report.getMessage(),
                    report);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.get2L3LActivityLog: "
                    + "Exception occurred "
                    + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            }
            return new Response(-1,
                    "TradeAnywhereExecution.get2L3LActivityLog: "
                    + " No Record Found...", null);
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.get2L3LActivityLog: "
                    + "Exception occurred "
                    + e.getLocalizedMessage());
            return new Response(-1, report.getReportName()
                    + ": No Records Found", null);
        }
    }

    public Response getConvertProduct(TradeAnywhereOrder order,
            Connection conn) {
        // Converts a position's product through OreConvertProductFromNetPosition. Rows the
        // procedure returns are messages forwarded to the first trade-message relayer. The
        // response code is 0 in every case that does not throw, while the order carries the real
        // code and message.
        CallableStatement callStoredProc = null;
        String sqlConvertToDelivery = "{call OreConvertProductFromNetPosition(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        Response response;
        try {
            belmebexLogger.debug("getConvertProduct: User "
                    + order.getClientCode() + " requested for report.");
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
            callStoredProc.setString(11, order.deliveryFlag);
            callStoredProc.setString(12, order.getOldModifiedProduct());
            callStoredProc.setString(13, order.getTradingAccount());
            // execute is true only when the first result is a result set. Each non-blank first
            // column is relayed, as a string to MSMQMessageRelayer when isQueue is true, or
            // otherwise as bytes in the default charset to UDPMessageRelayer.
            if (callStoredProc.execute()) {
                ResultSet rs = callStoredProc.getResultSet();
                int cnt = 0;
                if (rs != null) {
                    while (rs.next()) {
                        String revMsg = rs.getString(1);
                        if ((revMsg != null)
                                && (!revMsg.trim().equalsIgnoreCase(""))) {
                            if ((isQueue != null)
                                    && (isQueue.equalsIgnoreCase("true"))) {
                                ((MSMQMessageRelayer) serverObj.tradeMessage[0])
                                        .addToBuffer(revMsg);
                            } else {
                                ((UDPMessageRelayer) serverObj.tradeMessage[0])
                                        .addToBuffer(revMsg.getBytes());
                            }
                        }
                    }
                }
            }
            // OUT values are read after the rows, once the result set has been consumed.
            order.setErrorCode(callStoredProc.getInt(9));
            order.setMessage(callStoredProc.getString(10));
            if (order.getErrorCode() != 0) {
                belmebexLogger.debug("getConvertProduct: User "
                        + order.getClientCode() + "'s " +
                        "request for report failed with " +
                        "message " + order.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
                // Failure still answers with code 0 and the processing text; the client learns the
                // outcome from the order's own code and message.
                response = new Response(0, "Product Conversion  Processing..... ",
                        order);
            } else {
                // On success a hint to refresh the net position report is appended to the
                // procedure's message.
                String tmp = order.getMessage();
                order.setMessage(tmp + " .Kindly refresh the Net Position Report");
                belmebexLogger.info("getConvertProduct: User "
                        + order.getClientCode() + "'s " +
                        "request for report was successful in "
                        + (System.currentTimeMillis() - tm) + "ms.");
                response = new Response(0, "Product Conversion  Processing..... ",
                        order);
            }
            callStoredProc.close();
            callStoredProc = null;
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getConvertProduct: "
                    + "Exception occurred "
                    + sqlEx.getLocalizedMessage(),
                    sqlEx);
            if (checkSQLStatus(sqlEx, order.getClientCode(),
                    order.getOrderPlacedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                        getResponseForDBError(order));
            }
            return new Response(-1,
                    "TradeAnywhereExecution.getConvertProduct: "
                    + "Exception occurred " + sqlEx.getLocalizedMessage(), null);
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getConvertProduct: "
                    + "Exception occurred "
                    + e.getLocalizedMessage());
            return new Response(-1,
                    "TradeAnywhereExecution.getConvertProduct: "
                    + "Exception occurred " + e.getLocalizedMessage(), null);
        }
    }

    public Response getClientInformation(TradeAnywhereReport report,
            Connection conn, Object bI) {
        // Runs OREClientDealerMap for the client, passing nulls for the other filters. The last
        // chunk is marked complete without adjusting lastRecord. An empty chunk list throws on the
        // last index and ends in errorResponse.
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlClientInformation = "{call OREClientDealerMap(?,?,?,?,?,?,?,?,?)}";
        Response response;
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getClientInformation: User "
                    + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlClientInformation);
            callStoredProc.setString(1, report.sessionNo);
            // Positions 2, 5, 6 and 7 are sent as null; only session, source and client code
            // narrow the result.
            callStoredProc.setString(2, null);
            callStoredProc.setInt(3, report.source);
            callStoredProc.setString(4, report.clientCode);
            callStoredProc.setString(5, null);
            callStoredProc.setString(6, null);
            callStoredProc.setString(7, null);
            callStoredProc.registerOutParameter(8, Types.INTEGER);
            callStoredProc.registerOutParameter(9, Types.VARCHAR);
            rs = callStoredProc.executeQuery();
            if (rs != null && report.processResultSet(rs)) {
                report.setErrorCode(callStoredProc.getInt(8));
                report.setMessage(callStoredProc.getString(9));
            }

            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getClientInformation: User "
                        + report.requestedBy + "'s "
                        + "request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");

            } else {
                belmebexLogger.info("getClientInformation: User "
                        + report.requestedBy + "'s "
                        + "request for report was successful in "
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
            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;
            for (int i = 0; i < reports.length; i++) {
                Report rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                rpt.setLastRecord((report.getTotalNoOfRecords() / (size--)));
                rpt.setResultList((List) report.getTempList().get(i));
                rpt.setColumnList(report.getColumnList());
                reports[i] = rpt;
            }
            // Unlike most list reports there is no single-chunk branch, so one chunk keeps
            // lastRecord at total/1, which is the total anyway.
            reports[reports.length - 1].setDownloadComplete();

            response = new Response(report.getErrorCode(),
                    report.getReportName() + ": " + report.getMessage(),
                    reports);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getClientInformation: "
                    + "Exception occurred "
                    + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            }
            return new Response(-1,
                    "TradeAnywhereExecution.getClientInformation: "
                    + " No Record Found...", null);
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getClientInformation: "
                    + "Exception occurred "
                    + e.getLocalizedMessage());
            response = errorResponse(e);
            return response;
        }
    }

    public Response getConsolidatedMargin(TradeAnywhereReport report,
            Connection conn, Object bI) {
        // Reads nine margin figures from the OUT values of OREGetDetailedMargin and returns them
        // as label#value strings in the report's temp list, not in chunks.
        CallableStatement callStoredProc = null;
        String sqlConsolidatedMargin = "{call OREGetDetailedMargin(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        Response response;
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getConsolidatedMargins: User "
                    + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlConsolidatedMargin);
            // Two fraction digits with the default grouping: 12345.678 formats as 12,345.68 in a
            // locale that groups with commas.
            nFormat.setMaximumFractionDigits(2);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setString(2, report.clientCode);
            callStoredProc.registerOutParameter(3, Types.DOUBLE); // ledger
            // balance
            callStoredProc.registerOutParameter(4, Types.DOUBLE); // intraday margin
            callStoredProc.registerOutParameter(5, Types.DOUBLE); // deliver account limit
            callStoredProc.registerOutParameter(6, Types.DOUBLE); // Fund request
            callStoredProc.registerOutParameter(7, Types.DOUBLE); // Span
            callStoredProc.registerOutParameter(8, Types.DOUBLE); // Intraday
            callStoredProc.registerOutParameter(9, Types.DOUBLE); // collateral
            callStoredProc.registerOutParameter(10, Types.DOUBLE); // A Category
            callStoredProc.registerOutParameter(11, Types.DOUBLE); // Z category
            callStoredProc.registerOutParameter(12, Types.INTEGER); // error
            // code
            callStoredProc.registerOutParameter(13, Types.VARCHAR); // message
            callStoredProc.execute();
            List v = new ArrayList<>();
            v.add("Ledger Balance#" + nFormat.format(callStoredProc.getDouble(3)));
            v.add("Intraday Margin#" + nFormat.format(callStoredProc.getDouble(4)));
            v.add("Limit Available in Delivery#" + nFormat.format(callStoredProc.getDouble(5)));
            // The list order differs from the argument order: the intraday limit from position 8
            // comes before positions 6 and 7.
            v.add("Limit Available for Intraday#" + nFormat.format(callStoredProc.getDouble(8)));
            v.add("Funds Withdrawal Request#" + nFormat.format(callStoredProc.getDouble(6)));
            v.add("Margin Used for Span#" + nFormat.format(callStoredProc.getDouble(7)));
            v.add("Funds Against Collateral#" + nFormat.format(callStoredProc.getDouble(9)));
            v.add("Value of A category Stock#" + nFormat.format(callStoredProc.getDouble(10)));
            v.add("Value of Z category Stock#" + nFormat.format(callStoredProc.getDouble(11)));
            // The multiplier entry is a fixed 0.0; only the nine entries before it come from the
            // database.
            v.add("Multiplier#0.0");
            report.setErrorCode(callStoredProc.getInt(12));
            report.setMessage(callStoredProc.getString(13));
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getConsolidatedMargins: User "
                        + report.requestedBy + "'s "
                        + "request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getConsolidatedMargins: User "
                        + report.requestedBy + "'s "
                        + "request for report was successful in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }
            callStoredProc.close();
            callStoredProc = null;
            if (bI != null) {
                ((BufferInterface) bI).clearBuffer();
            }
            // Replaces the temp list rather than appending to it, so the report carries exactly
            // these ten lines.
            report.setTempList(v);
            response = new Response(report.getErrorCode(),
                    report.getReportName() + ": " + report.getMessage(),
                    report);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getConsolidatedMargins: "
                    + "Exception occurred "
                    + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            }
            return new Response(-1,
                    "TradeAnywhereExecution.getConsolidatedMargins: "
                    + " No Record Found...", null);
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getConsolidatedMargins: "
                    + "Exception occurred "
                    + e.getLocalizedMessage());
            response = errorResponse(e);
            return response;
        }
    }

    // Releases the bulk orders of the given transaction id

    public Response submitAllBulkOrders(TradeAnywhereOrder order, Connection conn) {
        // Releases held bulk orders for the given transaction id through OREReleaseBulkOrders. The
        // id is passed as text, and nothing is queued here.
        CallableStatement callStoredProc = null;
        String sqlSubmitAllBulkOrder = " {call OREReleaseBulkOrders (?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("submitAllBulkOrders: Request received for user " + order.getClientCode());
            callStoredProc = conn.prepareCall(sqlSubmitAllBulkOrder);
            callStoredProc.setString(1, order.getSessionNo());
            // The order-placed-by code is the third argument; the client code appears only in the
            // log lines.
            callStoredProc.setString(2, order.getTranID());
            callStoredProc.setString(3, order.getOrderPlacedBy());
            callStoredProc.setInt(4, order.getSource());
            callStoredProc.registerOutParameter(5, Types.INTEGER);
            callStoredProc.registerOutParameter(6, Types.VARCHAR);
            callStoredProc.execute();
            order.setErrorCode(callStoredProc.getInt(5));
            order.setMessage(callStoredProc.getString(6));
            if (order.getErrorCode() != 0) {
                belmebexLogger.debug("submitAllBulkOrders: User " + order.getClientCode() +
                        "'s request for submit All Bulk Orders failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("submitAllBulkOrders: User " + order.getClientCode()
                        + "'s request for submit All Bulk Orders was successful with tranID = " + order.getTranID()
                        + " in " + (System.currentTimeMillis() - tm) + "ms.");
            }
            callStoredProc.close();
            callStoredProc = null;
            Response response = new Response(
                    order.getErrorCode(), order
                            .getMessage(), order);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.submitAllBulkOrders: "
                            + "Exception occurred "
                            + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, order.getClientCode(),
                    order.getOrderPlacedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                        getResponseForDBError(order));
            }
            return new Response(-1,
                    "TradeAnywhereExecution.submitAllBulkOrders: "
                            + "Exception occurred " + sqlEx.getLocalizedMessage(), null);
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.submitAllBulkOrders: "
                            + "Exception occurred "
                            + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }
	

	/**
	 * cancel Orders , Takes the TranIDs from the order Object, cancels each
	 * one via conn object and sends the resulting packet to its queue
	 * 
	 * @param TradeAnywhereOrder
	 *            order, Connection conn
	 * @return Response object to caller
	 */
	public Response cancelAllOrders(TradeAnywhereOrder order, Connection conn) {

		// Cancels each transaction id in a caret-separated list, one procedure call per id, and
		// queues each cancel packet. Ids whose cancel or send failed collect in failureBuf and
		// sent ones in successBuf. The response code is 0 either way; the text names either the
		// successes or the failures.
		String packetToQueue = null;
		StringBuffer successBuf=new StringBuffer();
		StringBuffer failureBuf=new StringBuffer();
		String tranId=null;
		StringTokenizer tokenizer=null;

		/* Objects for Queue */
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;

		String sqlCancelOrder = null;
		CallableStatement callStoredProc = null;
		String sqlCancelAllOrder = " {call ORECancelAllOrders (?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		// Example: "11^12^13" gives three calls. Empty segments are skipped by StringTokenizer,
		// and an empty string gives no calls and a success text with no ids.
		tokenizer = new StringTokenizer(order.getTranID(),"^");
		try {

			belmebexLogger.debug("CancelAllOrders: Request received for user "
					+ order.getClientCode());

			//Looping for each tranID and cancel order individually
			while(tokenizer.hasMoreTokens())
			{
				tranId=tokenizer.nextToken();
				// A new statement is prepared for each id and closed at the end of the loop body.
				callStoredProc = conn.prepareCall(sqlCancelAllOrder);

				callStoredProc.setString(1, order.getSessionNo());
				callStoredProc.setString(2, tranId);
				callStoredProc.setString(3, order.getOrderPlacedBy());
				callStoredProc.setInt(4, order.getSource());
				callStoredProc.setString(5, order.getBuySellIndicator());

				// OUT Parameters
				callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);
				callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
				callStoredProc.setString(8, "");
				callStoredProc.setString(9, "");
				// Positions 8 and 9 are empty and position 10 is fixed to MAR for every id.
				callStoredProc.setString(10, "MAR");
				callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);
				callStoredProc.registerOutParameter(12, java.sql.Types.INTEGER);

				callStoredProc.execute();
				order.setErrorCode(callStoredProc.getInt(6));
				// OUT 7 is stored as the exchange and later used for the queue name. On failure it
				// is also copied into the message.
				order.setExchange(callStoredProc.getString(7));
				packetToQueue = callStoredProc.getString(11);
				QueueNumber = callStoredProc.getInt(12);

				if (order.getErrorCode() != 0) {
					belmebexLogger.debug("cancelOrder: User "
							+ order.getClientCode()
							+ "'s request for cancel order failed with"
							+ " message " + order.getExchange() + " in "
							+ (System.currentTimeMillis() - tm) + "ms.");
					order.setMessage(callStoredProc.getString(7));
					failureBuf.append(tranId);
					failureBuf.append(",");
				} else {
					belmebexLogger.info("cancelOrder: User "
							+ order.getClientCode()
							+ "'s request for cancel order was"
							+ " successful in "
							+ (System.currentTimeMillis() - tm) + "ms.");

					// Queue name: the lower-cased exchange from OUT 7 plus OUT 12. A successful
					// cancel without a packet is only logged and lands in neither list.
					if (packetToQueue != null && !packetToQueue.equals("")) {
						/*
						 * Put the CancelOrderRequest to corresponding Queue
						 */
						queueName = order.getExchange().toLowerCase()
								+ QueueNumber;

						if (queueName != null) {
							// put it to the Queue using MQSend function
							status = tradeSendToQueue.MQSend(packetToQueue, queueName);
						}
					
						// Only a confirmed send counts as a success.
						if (status) {
							belmebexLogger
									.debug("Message sent to queue successfully");
							successBuf.append(tranId);
							successBuf.append(",");
						} else {

							// A failed send is recorded as rejected with -99802. An exception here
							// is only logged, and that id then lands in neither list.
							try {
								sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
								callStoredProc = conn
										.prepareCall(sqlCancelOrder);
								callStoredProc.setString(1, tranId);
								callStoredProc.setString(2, order.getExchange());
								callStoredProc.setInt(3,
										-99802);
								callStoredProc
										.setString(4,
												"Error while placing Order in Queue");
								callStoredProc.registerOutParameter(5,
										java.sql.Types.INTEGER);
								callStoredProc.registerOutParameter(6,
										java.sql.Types.VARCHAR);
								callStoredProc.execute();
								order.setErrorCode(callStoredProc.getInt(5));
								order.setMessage(callStoredProc.getString(6));
								if (order.getErrorCode() == 0) {
									belmebexLogger
											.debug("Error while placing Order in Queue");

								}
								failureBuf.append(tranId);
								failureBuf.append(",");
							} catch (Exception ex) {
								belmebexLogger.warn("TradeAnywhereExecution.CancelOrder: Exception occurred " + ex.getLocalizedMessage());
							}
						}
					} else {
						belmebexLogger.warn("TradeAnywhereExecution.CancelOrder : No Response String got for Cancelling the Order of TranID :"+tranId);
					}

				}

				// closing the statement.
				callStoredProc.close();
				callStoredProc = null;

			}

			// Example: 11 sent and 12 failed gives "TranID 12, has error in Cancelling the Order "
			// with code 0; the ids keep their trailing commas.
			if(failureBuf.length()==0){
				return new Response(0, successBuf.toString()+" is Cancelled Successfully", order); 
			}else{
				return new Response(0, "TranID "+failureBuf.toString()+" has error in Cancelling the Order ", order);
			}
	
			
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.cancelAllOrders: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			else
				return new Response(-1, "TradeAnywhereExecution.cancelAllOrders: Exception occurred " + sqlEx.getLocalizedMessage(), null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.cancelAllOrders: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Place Spread Orders through a single stored procedure call.
	 * 
	 * @param TradeAnywhereSpreadOrder
	 *            order, Connection conn
	 * @return Response object to caller
	 */
	public Response placeSpreadOrder(TradeAnywhereSpreadOrder order,
			Connection conn) {

		// Places a spread order of up to three legs through OREAddOrder with 49 arguments. The
		// scrip, side, product, quantity, price and market of legs 2 and 3 go in positions 30 and
		// 34 to 44. Unlike placeOrder it queues nothing and reads only OUT 45 to 47.
		CallableStatement callStoredProc = null;
		String sqlPlaceSpreadOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();

		try {

			belmebexLogger.debug("placeSpreadOrder: Request received for user "
					+ order.getClientCode() + " for " + order.getExchange()
					+ "." + order.getScrip());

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

			callStoredProc.setString(28, order.productType);
			callStoredProc.setString(29, order.orderType);
			// The second leg's scrip takes the slot placeOrder fills with spreadScrip.
			callStoredProc.setString(30, order.getScrip2());
			callStoredProc.setString(31, order.AMOBulkIndicator);
			callStoredProc.setString(32, order.deliveryFlag);

			callStoredProc.setInt(33, order.AONFlag); // AON Flag

			// Positions 34 to 44, which placeOrder sends as blanks or zeros, carry the extra legs
			// here.
			callStoredProc.setString(34, order.getScrip3());
			callStoredProc.setString(35, order.getBuySellInd2());
			callStoredProc.setString(36, order.getBuySellInd3());
			callStoredProc.setString(37, order.getProductType2());
			callStoredProc.setString(38, order.getProductType3());
			callStoredProc.setInt(39, order.getQuantity2());
			callStoredProc.setInt(40, order.getQuantity3());
			callStoredProc.setDouble(41, order.getPrice2());
			callStoredProc.setDouble(42, order.getPrice3());
			callStoredProc.setString(43, order.getMarket2());
			callStoredProc.setString(44, order.getMarket3());

			// Out parameters
			callStoredProc.registerOutParameter(45, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(46, java.sql.Types.DECIMAL);
			callStoredProc.registerOutParameter(47, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(48, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(49, java.sql.Types.TINYINT);

			// OUT 48 and 49 are registered but never read.
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(45));
			order.setTranID(new StringBuilder().append(callStoredProc.getInt(46)).toString());
			order.setMessage(callStoredProc.getString(47));

			if (order.getErrorCode() != 0) {
				belmebexLogger.debug("placeSpreadOrder: User "
						+ order.getClientCode()
						+ "'s request for placing spread order failed with"
						+ " message " + order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("placeSpreadOrder: User "
						+ order.getClientCode()
						+ "'s request for placing spread order was successful"
						+ " with tranID = " + order.getTranID() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			}

			// closing the statement.
			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(),
					order.getMessage(), order);
			return response;

		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.placeSpreadOrder: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			else
				return new Response(-1, "TradeAnywhereExecution.placeSpreadOrder: Exception occurred " + sqlEx.getLocalizedMessage(), null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.placeSpreadOrder: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * This procedure converts margin position into delivery position.
	 * 
	 * @param TradeAnywhereOrder
	 *            order, Connection conn
	 * @return Response object to caller
	 */
	public Response submitTradeDeliveryOrder(TradeAnywhereOrder order,
			Connection conn) {
		// Converts a margin position to delivery through OREConvertMarginToDelivery with 19
		// arguments; nothing is queued.
		CallableStatement callStoredProc = null;
		// Using OREConvertMarginToDelivery procedure to convert margin into
		// delivery
		String sqlTradeDeliveryOrder = " {call OREConvertMarginToDelivery (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();

		try {
			belmebexLogger.debug("submitTradeDeliveryOrders: Request received for user "
					+ order.getClientCode());

			callStoredProc = conn.prepareCall(sqlTradeDeliveryOrder);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getPassword());
			callStoredProc.setString(4, order.getExchange());
			// The transaction id must parse as an int.
			callStoredProc.setInt(5, Integer.parseInt(order.getTranID()));
			callStoredProc.setString(6, order.getClientCode());
			callStoredProc.setString(7, order.getTradingAccount());
			callStoredProc.setString(8, order.getMarketSegment());
			callStoredProc.setString(9, order.getScrip());
			callStoredProc.setString(10, order.getBuySellIndicator());
			callStoredProc.setInt(11, order.getQuantity());
			callStoredProc.setDouble(12, order.getPrice());
			// order terms, remarks and auction number carry numeric values
			// for this procedure
			callStoredProc.setInt(13, Integer.parseInt(order.getOrderTerms()));

			callStoredProc.setDouble(14,
					Double.valueOf(order.getRemarks()).doubleValue());
			// Any of these numeric conversions that fails throws, and the generic catch answers
			// with errorResponse.
			callStoredProc.setInt(15, Integer.parseInt(order.getAuctionNo()));
			callStoredProc.setString(16, order.productType);
			callStoredProc.setString(17, order.deliveryFlag);

			// OUT Parameters
			callStoredProc.registerOutParameter(18, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(19, java.sql.Types.VARCHAR);

			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(18));
			order.setMessage(callStoredProc.getString(19));

			if (order.getErrorCode() != 0) {
				belmebexLogger.debug("submitTradeDeliveryOrders: User "
						+ order.getClientCode() + "'s request for "
						+ order.getRemarks() + " failed with message "
						+ order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("submitTradeDeliveryOrders: User "
						+ order.getClientCode() + "'s request for "
						+ order.getRemarks() + " was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			}

			// closing the statement.
			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(),
					order.getMessage(), order);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			else
				return new Response(-1, "TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred " + sqlEx.getLocalizedMessage(), null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}

	}

	/**
	 * Reports for Span MIS. It will fetch the different kind of Spans and
	 * return it back to client
	 * 
	 * @param TradeAnywhereReport
	 *            report, Connection conn
	 * @return Response object to caller
	 */
	public Response getSpanDetails(TradeAnywhereReport report,
			Connection conn, Object bufferObj) {
		// Runs OREClientSPANMIS and returns the rows in chunks like the other list reports. The
		// buffer argument is cast to BufferInterface and cleared when present.
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlSpanDetails = "{call OREClientSPANMIS(?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getSpanDetails: User "
					+ report.requestedBy + " requested for report.");

			callStoredProc = conn.prepareCall(sqlSpanDetails);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.scrip);
			callStoredProc.setString(5, report.orderBY);
			callStoredProc.setString(6, report.requestedBy);
			callStoredProc.setInt(7, report.source);
			callStoredProc.registerOutParameter(8, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(9, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null) {

				if (report.processResultSet(rs)){
					// Setting Error Code And Message
					report.setErrorCode(callStoredProc.getInt(8));
					report.setMessage(callStoredProc.getString(9));
				}
			}

			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getSpanDetails: User "
						+ report.requestedBy
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getSpanDetails: User "
						+ report.requestedBy
						+ "'s request for report was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			}

			// closing the statement.
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			
			if(bufferObj != null)
				((BufferInterface) bufferObj).clearBuffer();

			// An empty chunk list makes the last-index access below throw, and the generic catch
			// answers with errorResponse.
			Report[] reports = new Report[report.getTempList().size()];

			int size = reports.length;

			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Example: 90 records in 3 chunks give lastRecord 30, 45 and 90.
				rpt.setLastRecord(report.getTotalNoOfRecords() / (size--));
				rpt.setResultList((List) (report.getTempList()).get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			Response response;
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();

				response = new Response(report.getErrorCode(), report
						.getReportName()
						+ ": " + report.getMessage(), reports);
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1]
						.getTotalNoOfRecords());

				response = new Response(report.getErrorCode(), report
						.getReportName()
						+ ": " + report.getMessage(), reports);
			}

			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.OREClientSPANMIS: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			else
				return new Response(-1, "TradeAnywhereExecution.OREClientSPANMIS:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.OREClientSPANMIS: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
	}


	public Response getBhavCopyReport(TradeAnywhereReport report, Connection conn, Object bI) {
		// Runs GetBhavCopyInfo with only the exchange, so the result does not depend on the
		// requester or session.
		CallableStatement callStoredProc = null;
		ResultSet rs = null;
		String sqlBhavCopy = "{call GetBhavCopyInfo(?,?,?)}";

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getBhavCopyReport: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlBhavCopy);
			callStoredProc.setString(1, report.exchange);

			callStoredProc.registerOutParameter(2, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(3, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null && report.processResultSet(rs)) {
				report.setErrorCode(callStoredProc.getInt(2));
				report.setMessage(callStoredProc.getString(3));
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getBhavCopyReport: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getBhavCopyReport: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");

			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			// The rows are chunked as in the other list reports; an empty chunk list ends in the
			// No Records Found response.
			if (bI != null) ((BufferInterface) bI).clearBuffer();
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
			if (reports.length > 1) {
				reports[(reports.length - 1)].setDownloadComplete();
				return new Response(report.getErrorCode(),
						new StringBuilder().append(report.getReportName()).append(": ").append(report.getMessage()).toString(), reports);
			}

			reports[(reports.length - 1)].setDownloadComplete();
			reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
			return new Response(report.getErrorCode(),
					new StringBuilder().append(report.getReportName()).append(": ").append(report.getMessage()).toString(), reports);
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getBhavCopyReport: Exception occurred "
					+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			return new Response(-1, "TradeAnywhereExecution.getBhavCopyReport:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getBhavCopyReport: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, new StringBuilder().append(report.getReportName()).append(": No Records Found").toString(),
					null);
		}

	}

	public Response getVarMarginReport(TradeAnywhereReport report, Connection conn, Object bI) {
		// Runs OREGetVarMargin for one exchange, ignoring session and requester, and returns the
		// rows in chunks.
		CallableStatement callStoredProc = null;
		ResultSet rs = null;

		String sqlVarMargin = "{call OREGetVarMargin(?,?,?)}";

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getVarMarginReport: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlVarMargin);
			callStoredProc.setString(1, report.exchange);

			callStoredProc.registerOutParameter(2, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(3, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null && report.processResultSet(rs)) {
				report.setErrorCode(callStoredProc.getInt(2));
				report.setMessage(callStoredProc.getString(3));
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getVarMarginReport: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getVarMarginReport: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");

			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			if (bI != null) ((BufferInterface) bI).clearBuffer();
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
			if (reports.length > 1) {
				reports[(reports.length - 1)].setDownloadComplete();
				return new Response(report.getErrorCode(),
						new StringBuilder().append(report.getReportName()).append(": ").append(report.getMessage()).toString(), reports);
			}

			reports[(reports.length - 1)].setDownloadComplete();
			reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
			return new Response(report.getErrorCode(),
					new StringBuilder().append(report.getReportName()).append(": ").append(report.getMessage()).toString(), reports);
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getVarMarginReport: Exception occurred "
					+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			return new Response(-1, "TradeAnywhereExecution.getVarMarginReport:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getVarMarginReport: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, new StringBuilder().append(report.getReportName()).append(": No Records Found").toString(),
					null);
		}

	}

	public Response getInitialMarginReport(TradeAnywhereReport report, Connection conn, Object bI) {
		// Runs OREInitialMarginMIS for an exchange and scrip on behalf of the session's requester,
		// and returns the rows in chunks.
		CallableStatement callStoredProc = null;
		ResultSet rs = null;

		String sqlInitialMargin = "{call OREInitialMarginMIS(?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getInitialMarginReport: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlInitialMargin);
			callStoredProc.setString(1, report.exchange);
			callStoredProc.setString(2, report.sessionNo);
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.requestedBy);
			callStoredProc.setString(5, report.scrip);
			callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null && report.processResultSet(rs)) {
				report.setErrorCode(callStoredProc.getInt(6));
				report.setMessage(callStoredProc.getString(7));
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getInitialMarginReport: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getInitialMarginReport: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");

			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			if (bI != null) ((BufferInterface) bI).clearBuffer();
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
			if (reports.length > 1) {
				reports[(reports.length - 1)].setDownloadComplete();
				return new Response(report.getErrorCode(),
						new StringBuilder().append(report.getReportName()).append(": ").append(report.getMessage()).toString(), reports);
			}

			reports[(reports.length - 1)].setDownloadComplete();
			reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
			return new Response(report.getErrorCode(),
					new StringBuilder().append(report.getReportName()).append(": ").append(report.getMessage()).toString(), reports);
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getInitialMarginReport: Exception occurred "
					+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			return new Response(-1, "TradeAnywhereExecution.getInitialMarginReport:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getInitialMarginReport: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, new StringBuilder().append(report.getReportName()).append(": No Records Found").toString(),
					null);
		}

	}

	/**
	 * Hands the master pool to a new Statistics object; in per-server mode that pool is null.
	 */
	@Override
	public void captureStatistics() {
		new Statistics(this.DBConnections);
	}

	
	/**
	 * Returns the dedicated master pool, which is null in per-server mode.
	 */
	public ConnectionPool getConnectionPool() {
		return this.DBConnections;
	}


	
	public ConnectionPool getConnectionPool(String authenticationKey, int authenticationType) throws Exception {
		// Finds the pool for a user key: the master pool in dedicated mode or for a blank key,
		// otherwise the pool of the server found in userServerMap or, on a miss, through
		// GetServers on the master database. A server without a registered pool raises an
		// exception naming the key.
		int oreServerID = 0;
		String serverID = null;
		ConnectionPool userConnectionPool = null;
		Connection defaultConnection = null;
		// In dedicated mode every user is on the master database; userServerMap is not built.
		if (dedicated)
			return this.DBConnections;
		if (authenticationKey != null && !(authenticationKey.trim().equals(""))) {

			// Cache values are Integers; String.valueOf followed by parseInt recovers the id.
			Object mappedServer = userServerMap.get(authenticationKey.toUpperCase());
			serverID = mappedServer == null ? null : String.valueOf(mappedServer);
			if (serverID != null) oreServerID = Integer.parseInt(serverID);

			// Unknown users are resolved through the master database
			if (oreServerID == 0) {
				// The connection is borrowed only for the lookup; getServerNameFromDB catches its
				// own SQL errors, so the return below is reached in that case.
				ConnectionPool pool = connectionPoolManager.get(this.masterDBId);
				defaultConnection = pool.getConnection();

				belmebexLogger.debug("AuthType is:" + authenticationType);

				belmebexLogger.debug("AuthKey is:" + authenticationKey);

				oreServerID = getServerNameFromDB(authenticationType, authenticationKey, defaultConnection);

				belmebexLogger.debug("Server is:" + oreServerID);

				pool.returnConnection(defaultConnection);
			}
			// The id may come from the cache or the database; a 0 from a failed lookup leads here
			// too and then depends on whether a pool is registered under that id.
			userConnectionPool = connectionPoolManager.get(oreServerID);
			if (userConnectionPool != null) {

				return userConnectionPool;
			} else {

				throw new Exception("Server not configured properly. Could not find Database for " + authenticationKey);
			}
		}

		return this.DBConnections;
	}

	

	

	// Marks the user's database as failed when the SQL state is missing or signals a lost connection
	private boolean checkSQLStatus(SQLException sqlEx, String clientCode, String requestedBy) {
		// Chooses whose database failed the same way executeOperations routes: a specific client
		// other than the requester wins, otherwise the requester is used, and with no requester
		// the client code is used. Example: client ALL and requester D1 give key D1.
		String key = null;
		int databaseId = 0;
		try {
			// Only a missing SQL state or states 08S01 and S0001 count as database failures; any
			// other SQL error returns false.
			if (sqlEx.getSQLState() == null
					|| (sqlEx.getSQLState().equalsIgnoreCase("08S01") || sqlEx.getSQLState().equalsIgnoreCase("S0001"))) {
				if (requestedBy != null && requestedBy != "") {
					if (clientCode != null && clientCode.trim().length() > 0 && !clientCode.trim().equalsIgnoreCase("ALL")
							&& !clientCode.trim().equalsIgnoreCase(requestedBy)) {
						key = clientCode;
					} else {
						key = requestedBy;
					}
				} else {
					key = clientCode;
				}
				// Dedicated mode always flags masterDBId. Per-server mode uses the key's cached
				// server and falls back to masterDBId when the key is not cached.
				databaseId = this.masterDBId;
				if (!this.dedicated) {
					Object tmp = userServerMap.get(key);
					if (tmp != null) {
						String db = String.valueOf(tmp);
						databaseId = Integer.parseInt(db);
					}
				}
				// getDBFailOver always returns true, so a matching SQL state always makes this
				// method return true.
				return getDBFailOver(databaseId);
			}

			return false;
		} catch (Exception ex) {
			// An exception while checking is logged and treated as no database failure.
			belmebexLogger.error("Exception while checking the health status --> " + ex);
		}
		return false;
	}

	private boolean getDBFailOver(int databaseId) {
		// Registers the id with the failover handler and starts the handler. The result is always
		// true, and callers take it as the signal to answer with the failure response.
		DBFailoverHandler.getInstance().addFailedDB(databaseId);
		DBFailoverHandler.getInstance().start();
		return true;
	}

	private Object getResponseForDBError(Object requestObj) {
		// Orders and reports are stamped with the failure code and message and returned as the
		// payload; any other object, such as a login, yields null.
		if (requestObj instanceof TradeAnywhereOrder) {
			TradeAnywhereOrder order = (TradeAnywhereOrder) requestObj;
			order.setErrorCode(DBFAILEDRESPONSECODE);
			order.setMessage(DB_OP_FAILED_MSG);
		} else if (requestObj instanceof TradeAnywhereReport) {
			TradeAnywhereReport report = (TradeAnywhereReport) requestObj;
			report.setErrorCode(DBFAILEDRESPONSECODE);
			report.setMessage(DB_OP_FAILED_MSG);
		} else {
			return null;
		}
		return requestObj;
	}

	public int sendPacket(String queueName, String packetToQueue, CallableStatement callStoredProc, Connection conn,
			TradeAnywhereOrder order, int packetNo, String tranId) {
		// Queues one packet. It returns the order's error code when there is nothing to send or
		// the send works, so callers compare the result with getErrorCode to detect a failure. A
		// failed send returns rejectOrder's code: -9980 after a recorded rejection, or
		// Integer.MAX_VALUE if recording itself failed.
		boolean status = true;
		if (packetToQueue != null && !packetToQueue.isEmpty()) {
	    	System.out.println(queueName+packetToQueue);
			// queueName is never null when it comes from placeMarginPlusOrder, because it is built
			// by concatenation.
			if (queueName != null) status = tradeSendToQueue.MQSend(packetToQueue, queueName);
			if (!status)
				return rejectOrder(queueName, callStoredProc, conn, order, packetNo, tranId);
			belmebexLogger.debug("Message sent to queue successfully");

		}
		return order.getErrorCode();
	}

	private int rejectOrder(String queueName, CallableStatement callStoredProc, Connection conn, TradeAnywhereOrder order,
			int packetNo, String tranId) {
		// Records one margin-plus leg as rejected through OREAddOrderResponse with -99800, with
		// the queue name appended to the reason text. The statement argument is only a local here,
		// so the caller's reference is left untouched.
		try {
			String sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";

			callStoredProc = conn.prepareCall(sqlPlaceOrder);
			callStoredProc.setString(1, tranId);
			callStoredProc.setString(2, order.getExchange());
			callStoredProc.setString(3, null);
			callStoredProc.setInt(4, -99800);
			callStoredProc.setString(5, "Error while placing Margin Plus Order in Queue" + queueName);
			callStoredProc.setDouble(6, 0);
			callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
			callStoredProc.execute();
			callStoredProc.close();
			callStoredProc = null;
			// packetNo picks the leg: 1 is the main order, while 2 and 3 are the legs held on
			// TradeAnywhereMarginOrder, whose transaction id is cleared. Packets 2 and 3 need that
			// subclass.
			switch (packetNo) {
				case 1 :
					order.setErrorCode(-99800);
					order.setMessage("Operation failed due to system internal queue error, kindly try after some time.");
					break;
				case 2 :
					((TradeAnywhereMarginOrder) order).setErrorCode2(-99800);
					((TradeAnywhereMarginOrder) order)
							.setMessage2("Operation failed due to system internal queue error, kindly try after some time.");
					((TradeAnywhereMarginOrder) order).setTranIDSL(null);
					break;
				case 3 :
					((TradeAnywhereMarginOrder) order).setErrorCode3(-99800);
					((TradeAnywhereMarginOrder) order)
							.setMessage3("Operation failed due to system internal queue error, kindly try after some time.");
					((TradeAnywhereMarginOrder) order).setTranIDTP(null);
					break;
			}
			// Only the leg cases leave the main code at 0, so only they reach this debug line.
			if (order.getErrorCode() == 0)
				belmebexLogger.debug("Error while placing Margin Plus Order in Queue :" + queueName);
			// -9980 is a sentinel for getOrderResponse, which turns it into a -99800 response.
			return -9980;
		} catch (Exception eR) {
			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + eR.getLocalizedMessage());
			return Integer.MAX_VALUE;
		}
	}

	private Response getOrderResponse(int code, TradeAnywhereOrder order) {
		// Turns sendPacket's result into the response for a failed main packet: Integer.MAX_VALUE
		// gives Server Error with no payload, -9980 gives the margin-plus rejection, and any other
		// value gives the order's own code and message.
		Response response = null;
		switch (code) {
			case Integer.MAX_VALUE :
				response = new Response(Integer.MAX_VALUE, "Server Error.", null);
				break;
			case -9980 :
				response = new Response(-99800,
						"Place margin plus order rejected due to system error, kindly try after some time.", order);
				break;
			default :
				response = new Response(order.getErrorCode(), order.getMessage(), order);
		}
		return response;
	}


	public Response getClientMTFPosition(TradeAnywhereReport report, Connection conn, Object bI) {
		// Runs OREClientMTFPositionMIS and returns the rows in chunks; a null temp list counts as
		// zero chunks.
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlMTFReport = "{call OREClientMTFPositionMIS(?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getClientMTFPosition: User " + report.requestedBy
					+ " requested for report.");
			callStoredProc = conn.prepareCall(sqlMTFReport);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.requestedBy);
			callStoredProc.setInt(5, report.getReportType());
			callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(6));
					report.setMessage(callStoredProc.getString(7));
				}
			}
			if (report.getErrorCode() != 0)
				belmebexLogger.debug("getClientMTFPosition: User " + report.requestedBy
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			else
				belmebexLogger.info("getClientMTFPosition: User " + report.requestedBy
						+ "'s request for report was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			if (bI != null) {
				((BufferInterface) bI).clearBuffer();
			}

			// With zero chunks, the last-index access below throws. The catch only logs, and the
			// method falls through to a generic No Records Found response.
			int cnt = report.getTempList() == null ? 0 : report.getTempList().size();
			Report[] reports = new Report[cnt];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / (size--));
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}
			Response response;
			if (reports.length > 1) {
				reports[(reports.length - 1)].setDownloadComplete();
				response = new Response(report.getErrorCode(), report
						.getReportName()
						+ ": " + report.getMessage(), reports);
				return response;
			}
			reports[(reports.length - 1)].setDownloadComplete();
			reports[(reports.length - 1)]
					.setLastRecord(reports[(reports.length - 1)]
							.getTotalNoOfRecords());
			response = new Response(report.getErrorCode(), report
					.getReportName()
					+ ": " + report.getMessage(), reports);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger
				.warn(
					"TradeAnywhereExecution.getClientMTFPosition: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode,
					report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE,
						DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			else {
				return new Response(
						-1,
						"TradeAnywhereExecution.getClientMTFPosition:  No Record Found...",
						null);
			}
		} catch (Exception e) {
			belmebexLogger
				.warn(
					"TradeAnywhereExecution.getClientMTFPosition: Exception occurred "
							+ e.getLocalizedMessage());
		}
		// Reached only after a non-SQL exception; every normal path returns earlier.
		return new Response(-1, "No Records Found", null);
	}

	public Response getDPPledge(TradeAnywhereOrder order,
			Connection conn) {
			// Pledges or releases stock through OREStockHoldRelease. The scrip must contain a
			// tilde: the part before it goes in position 4 and the part after it in 5, so ABC~XY
			// gives ABC and XY. Without a tilde, substring throws and the catch answers with
			// errorResponse.
			CallableStatement callStoredProc = null;
			String sqlPlaceOrder = " {call OREStockHoldRelease (?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
			long tm = System.currentTimeMillis();
			try {
				belmebexLogger
						.debug("getDPPledge: Request received for user "
								+ order.getClientCode() + " for "
								+ order.getExchange() + "."
								+ order.getScrip());
				callStoredProc = conn.prepareCall(sqlPlaceOrder);
				String tempSymbol = order.getScrip();
				callStoredProc.setString(1, order.getSessionNo());
				callStoredProc.setInt(2, order.getSource());
				callStoredProc.setString(3, order.getClientCode());
				// Only the first tilde splits; with two tildes, everything after the first one
				// goes to position 5.
				callStoredProc.setString(4, order.getScrip().substring(0, order.getScrip().indexOf("~")));
				callStoredProc.setString(5, tempSymbol.substring(tempSymbol.indexOf("~") + 1, tempSymbol.length()));
				callStoredProc.setString(6, order.getISINNo());
				callStoredProc.setInt(7, order.getQuantity());
				callStoredProc.setString(8, order.getPledgeReleaseType());
				callStoredProc.setString(9, order.getOrderPlacedBy());
				callStoredProc.setString(10, order.getTradingAccount());
				callStoredProc.registerOutParameter(11, java.sql.Types.INTEGER);
				callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);
				callStoredProc.setString(13, order.getDPID());
				callStoredProc.setString(14, order.getSegmentAcc());
				callStoredProc.execute();
				order.setErrorCode(callStoredProc.getInt(11));
				order.setMessage(callStoredProc.getString(12));

				if (order.getErrorCode() != 0) {
					belmebexLogger.debug("getDPPledge: User " + order.getClientCode()
							+ "'s request for placing order failed with message "
							+ order.getMessage() + " in "
							+ (System.currentTimeMillis() - tm) + "ms.");
				} else {
					belmebexLogger.info("placeOrder: User "
							+ order.getClientCode()
							+ "'s request "
							+ "for placing order was successful in "
							+ (System.currentTimeMillis() - tm) + "ms.");

				}
				callStoredProc.close();
				callStoredProc = null;
				Response response = new Response(order.getErrorCode(), order
						.getMessage(), order);
				return response;
			} catch (SQLException sqlEx) {
				belmebexLogger
					.warn(
						"TradeAnywhereExecution.getDPPledge: Exception occurred "
								+ sqlEx.getLocalizedMessage(), sqlEx);
				if (checkSQLStatus(sqlEx, order.getClientCode(), order
						.getOrderPlacedBy()))
					return new Response(DBFAILEDRESPONSECODE,
							DB_OP_FAILED_MSG,
							getResponseForDBError(order));
				else {
					return new Response(-1,
							"TradeAnywhereExecution.getDPPledge: Exception occurred "
									+ sqlEx.getLocalizedMessage(), null);
				}
			} catch (Exception e) {
				belmebexLogger
					.warn(
						"TradeAnywhereExecution.getDPPledge: Exception occurred "
								+ e.getLocalizedMessage());
				return errorResponse(e);
			}
	}

	/* Function to generate Detail Obligation Report on request */
	public Response getDetailObligationReport(TradeAnywhereReport report, Connection conn, Object bI) {
		// Runs OREDetailedOBLReport_CTCL, whose OUT code is a SMALLINT read with getInt, and
		// returns the rows in chunks; a null temp list counts as zero chunks.
		ResultSet rs = null;
		Response response = null;
		CallableStatement callStoredProc = null;
		String sqlObligation = "{call OREDetailedOBLReport_CTCL(?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getDetailObligationReport: User " + report.requestedBy
							+ " requested for report.");
			callStoredProc = conn.prepareCall(sqlObligation);
			callStoredProc.setString(1, report.requestedBy);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.exchange);
			callStoredProc.setString(4, report.scrip);
			callStoredProc.setInt(5, report.source);
			// The requester comes first in this procedure's argument order, before the client
			// code.
			callStoredProc.registerOutParameter(6, java.sql.Types.SMALLINT);
			callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(6));
					report.setMessage(callStoredProc.getString(7));
				}
			}
			if (report.getErrorCode() != 0)	belmebexLogger.debug("getDetailObligationReport: User "
								+ report.requestedBy
								+ "'s request for report failed with message "
								+ report.getMessage() + " in "
								+ (System.currentTimeMillis() - tm) + "ms.");
			else belmebexLogger.info("getDetailObligationReport: User " + report.requestedBy
						+ "'s request for report was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}

			if (bI != null) {
				((BufferInterface) bI).clearBuffer();
			}

			int cnt = report.getTempList() == null ? 0 : report.getTempList().size();
			Report[] reports = new Report[cnt];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / (size--));
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}

			if (reports.length > 1) {
				reports[(reports.length - 1)].setDownloadComplete();
				response = new Response(report.getErrorCode(), report.getReportName()+ ": " + report.getMessage(), reports);
				return response;
			}
			reports[(reports.length - 1)].setDownloadComplete();
			reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
			response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getDetailObligationReport: Exception occurred "+ sqlEx.getLocalizedMessage(), sqlEx);
			// The client code is passed as both client and requester, so the failover key is
			// always the client code.
			if (checkSQLStatus(sqlEx, report.clientCode,report.clientCode))
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
			else {
				return new Response(-1,"TradeAnywhereExecution.getDetailObligationReport:  No Record Found...",null);
			}
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getDetailObligationReport: Exception occurred "+ e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/* Function to generate Margin Plus Re-Adjustment Report on request */
	public Response getMarginPlusReadjustmentReport(TradeAnywhereReport report, Connection conn, Object bI) {
		// Runs OREGetMPReadjustmentDetails, reusing report.M2MBPLFor as the third argument, and
		// returns the rows in chunks.
		ResultSet rs = null;
		Response response = null;
		CallableStatement callStoredProc = null;
		String sqlMPReadjustment = "{call OREGetMPReadjustmentDetails(?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getMarginPlusReadjustmentReport: User " + report.clientCode
							+ " requested for report.");
			callStoredProc = conn.prepareCall(sqlMPReadjustment);
			callStoredProc.setString(1, report.clientCode);
			callStoredProc.setString(2, report.exchange);
			// M2MBPLFor is the same field the M2M report uses for its variant.
			callStoredProc.setString(3, report.M2MBPLFor);
			callStoredProc.setString(4, report.sessionNo);
			callStoredProc.setString(5, report.requestedBy);
			callStoredProc.setInt(6, report.source);
			callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(7));
					report.setMessage(callStoredProc.getString(8));
				}
			}
			if (report.getErrorCode() != 0)
				belmebexLogger.debug("getMarginPlusReadjustmentReport: User " + report.requestedBy
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			else
				belmebexLogger.info("getMarginPlusReadjustmentReport: User " + report.requestedBy
						+ "'s request for report was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			if (bI != null) {
				((BufferInterface) bI).clearBuffer();
			}

			int cnt = report.getTempList() == null ? 0 : report.getTempList().size();
			Report[] reports = new Report[cnt];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / (size--));
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}

			if (reports.length > 1) {
				reports[(reports.length - 1)].setDownloadComplete();
				response = new Response(report.getErrorCode(), report.getReportName()
						+ ": " + report.getMessage(), reports);
				return response;
			}
			reports[(reports.length - 1)].setDownloadComplete();
			reports[(reports.length - 1)]
					.setLastRecord(reports[(reports.length - 1)]
							.getTotalNoOfRecords());
			response = new Response(report.getErrorCode(), report.getReportName()+ ": " + report.getMessage(), reports);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getMarginPlusReadjustmentReport: Exception occurred "+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode,report.clientCode))
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
			else {
				return new Response(-1,"TradeAnywhereExecution.getMarginPlusReadjustmentReport:  No Record Found...",null);
			}
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getMarginPlusReadjustmentReport: Exception occurred "+ e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
        	public Response placeReAdjustmentOrder(TradeAnywhereOrder order,Connection conn ) {
			// Applies a margin-plus readjustment through OREUpdateMPReadjustmentDetails, which may
			// return several packets at once. OUT 7 counts them, and OUT 9, 10 and 11 hold the
			// packets, queue numbers and transaction ids joined by $.
			CallableStatement callStoredProc = null;
			String sqlReAdjustmentOrder = " {call OREUpdateMPReadjustmentDetails(?,?,?,?,?,?,?,?,?,?,?)}";
			long tm = System.currentTimeMillis();
                        int queueCount=0;
                        int packetCount=0;
                        String queueName=null;
                        boolean status=false;
                        String packetToQueue=null;
                        String QueueNumber=null;
                        String tranIDs=null;
                        StringBuilder rejectedIds=new StringBuilder();
			try {
				belmebexLogger.debug("placeReAdjustmentOrder: Request received for user "+ order.getClientCode() + " for "
								+ order.getExchange() + " for tran id = "
								+ order.getTranID());
				callStoredProc = conn.prepareCall(sqlReAdjustmentOrder);
                                // The order's transaction id must be numeric; a parseInt failure
                                // ends in errorResponse.
                                callStoredProc.setInt(1, Integer.parseInt(order.getTranID()));
				callStoredProc.setString(2, order.getOrderPlacedBy());
                                callStoredProc.setInt(3, order.getSource());
                                callStoredProc.setString(4, order.getSessionNo());
				callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
				callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
                                callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
                                callStoredProc.registerOutParameter(8, java.sql.Types.INTEGER);
                                callStoredProc.registerOutParameter(9, java.sql.Types.VARCHAR);
                                callStoredProc.registerOutParameter(10, java.sql.Types.VARCHAR);
                                callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);
				callStoredProc.execute();

                                order.setErrorCode(callStoredProc.getInt(5));
				order.setMessage(callStoredProc.getString(6));
                                // OUT 8 is read but the loop below is driven only by the packet
                                // count.
                                packetCount = callStoredProc.getInt(7);
                                queueCount = callStoredProc.getInt(8);
                                packetToQueue = callStoredProc.getString(9);
                                QueueNumber = callStoredProc.getString(10);
                                tranIDs = callStoredProc.getString(11);

				if (order.getErrorCode() != 0) {
					belmebexLogger.debug("placeReAdjustmentOrder: User "
									+ order.getClientCode()
									+ "'s request for cance order failed with message "
									+ order.getMessage() + " in "
									+ (System.currentTimeMillis() - tm) + "ms.");
				} else {
					belmebexLogger.info("placeReAdjustmentOrder: User "
									+ order.getClientCode()
									+ "'s request for cancel order was successful in "
									+ (System.currentTimeMillis() - tm) + "ms.");

                                        // All three lists must be present and at least one packet
                                        // counted before anything is sent.
                                        if(packetCount>0 && packetToQueue!=null && !packetToQueue.isEmpty() && QueueNumber!=null && tranIDs!=null){
                                                // Splitting on a literal $ with limit 0 drops
                                                // trailing empty strings. Example: "2$5" gives
                                                // queues 2 and 5, so for exchange XYZ the packets go
                                                // to xyz2 and xyz5.
                                                String[] queuename=QueueNumber.split("\\$", 0); // For Queue Name
                                                String[] packets=packetToQueue.split("\\$", 0);  // For packet to queue
                                                String[] tranIds=tranIDs.split("\\$", 0);        // For tran ids

                                                // The loop trusts packetCount; if any list is
                                                // shorter, indexing throws and the generic catch
                                                // answers with errorResponse.
                                                for(int i=0;i<packetCount;i++){
                                                        queueName=order.getExchange().toLowerCase()+queuename[i].trim();
                                                        if(queueName!=null){   status=tradeSendToQueue.MQSend(packets[i],queueName);   }
                                                        if (status) {
                                                            belmebexLogger.debug("Message sent to queue successfully");
                                                        }else{
                                                            // Failed sends collect as $-terminated ids, such as
                                                            // 71$73$, so one rejection call can cover all of
                                                            // them.
                                                            rejectedIds.append(tranIds[i]+"$");
                                                        }
                                               }//End Of for loop

                                                // Any failed id makes the text at least two
                                                // characters long, such as 7$.
                                                // OREMPOrderRequestReject then records those ids
                                                // under the parent transaction, and the caller gets
                                                // -99800.
                                                if(rejectedIds!=null && rejectedIds.toString().trim().length()>1){
                                                    belmebexLogger.warn("Message Sending failed...");
                                                    try {
                                                        sqlReAdjustmentOrder=" {call OREMPOrderRequestReject (?,?,?,?)}";
                                                        callStoredProc = conn.prepareCall(sqlReAdjustmentOrder);
                                                        callStoredProc.setInt(1, Integer.parseInt(order.getTranID()));
                                                        callStoredProc.setString(2, rejectedIds.toString());
                                                        callStoredProc.registerOutParameter(3, java.sql.Types.INTEGER);
                                                        callStoredProc.registerOutParameter(4, java.sql.Types.VARCHAR);
                                                        callStoredProc.execute();

                                                        order.setErrorCode(callStoredProc.getInt(3));
                                                        order.setMessage("Operation failed due to system internal queue error, kindly try after some time.");

                                                        callStoredProc.close();
				                        callStoredProc = null;

                                                        if (order.getErrorCode() == 0)
                                                            belmebexLogger.debug("Error while placing Order in Queue :"+queueName);

                                                        Response response = new Response(-99800,
							"Place Re-AdjustmentOrder rejected due to system error, kindly try after some time.", order);
                                                        return response;
                                                    }catch (Exception e) {
						belmebexLogger.warn("TradeAnywhereExecution.placeReAdjustmentOrder: Exception occurred "+ e.getLocalizedMessage());
						return errorResponse(e);
                                                    }
                                                }
                                        } //End of packetCount>0 and not null condition

				}
				// Reached when nothing failed or when the procedure reported an error; the
				// response carries the procedure's own code.
				callStoredProc.close();
				callStoredProc = null;
				Response response = new Response(order.getErrorCode(), order.getMessage(), order);
				return response;
			} catch (SQLException sqlEx) {
				belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+ sqlEx.getLocalizedMessage(), sqlEx);
				if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
					return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
				else {
					return new Response(-1,"TradeAnywhereExecution.placeOrder: Exception occurred "+ sqlEx.getLocalizedMessage(), null);
				}
			} catch (Exception e) {
				belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+ e.getLocalizedMessage());
				return errorResponse(e);
			}
	}
}
