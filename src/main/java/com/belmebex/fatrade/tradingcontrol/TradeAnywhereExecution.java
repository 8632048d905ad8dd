package com.belmebex.fatrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereLogin;
import com.belmebex.fadtrade.tradingcontrol.TradeAnywhereMiscServices;
import com.belmebex.msmq.Queue;
import com.belmebex.tradeanywhere.httptradingserver.SPCLoader;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.DBConnectionArguements;
import com.belmebex.tradeanywhere.tradingapi.DBFailoverHandler;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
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
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.sql.Types;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereCachedReport;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.tradingapi.Report;
import java.util.ArrayList;
import java.util.List;
import com.belmebex.tradeanywhere.statistics.Statistics;
import com.belmebex.tradeanywhere.tradingapi.FTResponse;
import java.util.StringTokenizer;

/**
 * Routes trading requests to the right database: sets up the connection pools, looks up
 * servers for clients and dealers, and dispatches each incoming operation.
 */
public class TradeAnywhereExecution extends FinalExecution
{
  private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
  /**
   * Master pool built in initialize from the TradingDB* parameters. In dedicated mode every
   * request runs on it, reached through connectionPoolManager under the master id. In the other
   * mode it is borrowed from only for server-name lookups in getServerNameForClientCode and
   * getConnectionPool, and getConnectionPool hands it out itself for a blank key.
   * captureStatistics and cleanup also work on it.
   */
  private ConnectionPool DBConnections = null;    
  /**
   * Report-type codes that doSaveReport compares by equality, not as bit flags, to decide which
   * column-list parameter to fill. executeTradingMessage supplies the code by parsing the message
   * number, so a message number of "2" saves the pending-orders column list and "4" the
   * net-position list.
   */
  public static final int TRADESREPORT = 1;
  public static final int PENDINGORDERSREPORT = 2;
  public static final int NETPOSITIONREPORT = 4;
  /**
   * Shared number formatter in the default locale. getConsolidatedMargin sets it to at most two
   * fraction digits on every call before formatting its figures, so that setting stays on this
   * instance for any later use.
   */
  private NumberFormat nFormat = NumberFormat.getNumberInstance();
  /**
   * Initial size and growth step for each per-server pool that loadConnectionPool creates from a
   * ServerMaster row. initialize applies the TradingDBNumberOfConnections and TradingDBIncrement
   * settings to the master pool through its own local variables of the same names.
   */
  private int numberOfConnections = 2;
  private int increment = 2;
  /*Connection Pool Manager is the hashMap that contains the
    HashKey as the ServerName and Value as the Connection Pool
    for that ServerName*/
  private HashMap connectionPoolManager;
  /**
   * Cache from client code to server name, written by getServerNameFromDB and read by
   * getServerNameForClientCode, getConnectionPool and checkSQLStatus. initialize creates it only
   * when ISDEDICATEDDB is "false", so in dedicated mode it stays null.
   */
  private HashMap userServerMap;
  /**
   * Raw ISDEDICATEDDB value. executeOperations and checkSQLStatus read it again from the
   * parameters on each call, then trim it and compare it case-insensitively with "true" or
   * "false", so the mode follows the current parameter table.
   */
  private String dedicated;
  /**
   * Package-visible connection that the generic catch in executeOperations returns to the master
   * pool when it is non-null. initialize, getServerNameForClientCode and getConnectionPool borrow
   * master connections through local variables of the same name instead.
   */
  Connection defaultConnection = null;
  private String DBDriver;
  private Queue qSend = null;
  /**
   * Queue sender used by every method that sends an exchange packet. executeOperations copies it
   * from serverObj on its first call, so the send step of an order method called directly before
   * that has no sender to use.
   */
  private TradeAnywhereOrderToQueue tradeSendToQueue;
  /**
   * Message ids that parseAsciiStream1 compares, case-insensitively, with the first ^-separated
   * token of an ASCII request to choose the class that parses the body. ID_TradeMSG has no branch
   * there, so a "1030" message parses to null.
   */
  private String ID_LOGIN = "1000";
  private String ID_ORDER = "1010";
  private String ID_SpreadOrder = "1040";  
  private String ID_REPORT = "1020";
  private String ID_TradeMSG = "1030";
  private String ID_MISCSERVICES = "1050";
  /**
   * Starts as "true", but a successful initialize overwrites it with the ISQUEUE parameter, which
   * is null when that key is absent.
   */
  String isQueue = "true";
  DBFailoverHandler dbFailoverInstance = null;

  /**
   * Initializes the connection pools and the related parameters.
   * @param parameters to initialise the connection pool and other related parameters
   * @return Returns true, if all the parameters have been initialised properly
   */
  @Override
  public boolean initialize(Hashtable parameters)         
  {
    // Master pool sizing defaults to 2 connections growing by 2, and the two optional settings
    // below replace those values. A setting that is not an integer after trimming throws
    // NumberFormatException here, before the try block starts, so it leaves initialize as an
    // exception instead of producing a false return with an error message.
    int numberOfConnections = 2;
    int increment = 2;
    String tmp,DBConnection,DBUser,DBPassword;
    belmebexLogger.debug("TradeAnywhereExecution: Initializing...");
    
    
    // A null table fails at once, logging a warning but setting no error message, unlike the
    // missing-key checks below.
    if ( parameters == null )
    {
      belmebexLogger.warn("TradeAnywhereExecution: The parameters are null.");
      return false;
    }
    
    // The table must be stored first, because every getParameters call below, and in the other
    // methods, reads from it.
    setParameters(parameters);
    
    // Four keys are required and checked in this order: TradingDBConnection, DBDriver,
    // TradingDBUser, TradingDBPassword. The first one missing sets the error message, logs a
    // warning and returns false before any pool or map is created.
    if ((tmp = getParameters("TradingDBConnection")) == null)
    {
      setErrorMsg("TradeAnywhereExecution: TradingDBConnection not provided");
      belmebexLogger.warn("TradeAnywhereExecution: TradingDBConnection not provided");
      return false;
    }
    else
    {
      DBConnection = tmp;
    }
    
    if ((tmp = getParameters("DBDriver")) == null)
    {
      setErrorMsg("TradeAnywhereExecution: TradingDBDriver not provided");
      belmebexLogger.warn("TradeAnywhereExecution: TradingDBDriver not provided");
      return false;
    }
    else
    {
      DBDriver = tmp;
    }
    
    if ((tmp = getParameters("TradingDBUser")) == null)
    {
      setErrorMsg("TradeAnywhereExecution: TradingDBUser not provided");
      belmebexLogger.warn("TradeAnywhereExecution: TradingDBUser not provided");
      return false;
    }
    DBUser = tmp;
    
    if ((tmp = getParameters("TradingDBPassword")) == null)
    {
      setErrorMsg("TradeAnywhereExecution: TradingDBPassword not provided");
      belmebexLogger.warn("TradeAnywhereExecution: TradingDBPassword not provided");
      return false;
    }
    DBPassword = tmp;
    
    if ((tmp = getParameters("TradingDBNumberOfConnections")) != null)
    {
      numberOfConnections = Integer.parseInt(tmp.trim());
    }
    
    if ((tmp = getParameters("TradingDBIncrement")) != null)
    {
      increment = Integer.parseInt(tmp.trim());
    }
    
    // Declared before the try so the catch can return a connection that was borrowed for the
    // ServerMaster query when a later step fails. It shadows the field of the same name, which
    // this method never touches.
    Connection defaultConnection = null;
    
    
    try 
    {
       // The master ids come from static fields on SPCLoader, which must already hold their values
       // when initialize runs. masterDBId becomes the key of the master pool and of its connection
       // details, and checkSQLStatus later falls back to it as the database id to report.
       masterDBId = SPCLoader.oreMasterDBId; // Setting the master DB Id
       masterUnderDBId = SPCLoader.masterUnderDBId;// Setting the masterUnder Db Id.
       
      // The master pool and a DBConnectionArguements record are built from the same settings. The
      // record is stored in dbDetails under the master id, so the connection string, driver,
      // credentials and sizing stay available beside the pool itself.
      DBConnections = new ConnectionPool(DBConnection, DBUser, DBPassword, DBDriver, numberOfConnections, increment);//User DB
      DBConnectionArguements dbConnArg = new DBConnectionArguements();
      dbConnArg.setConnString(DBConnection);
      dbConnArg.setDbDriver(DBDriver);
      dbConnArg.setDbUser(DBUser);
      dbConnArg.setDbPassword(DBPassword);
      dbConnArg.setIntialConnection(numberOfConnections);
      dbConnArg.setIncrement(increment);
   
      // Both maps are recreated on each call, so running initialize again drops earlier pools from
      // the maps without closing them. The master pool is registered under masterDBId, and the
      // dedicated branch of executeOperations reads it back with SPCLoader.oreMasterDBId, the
      // value masterDBId was just given.
      dbDetails = new HashMap();
      connectionPoolManager = new HashMap();
      dbDetails.put(masterDBId,dbConnArg);
      connectionPoolManager.put(masterDBId, DBConnections);
      
      belmebexLogger.debug("Default Connection through User Connects: " + DBConnection);        
      
      if (DBConnections == null)
      {
        setErrorMsg("TradeAnywhereExecution: Connection Pool failed to open");
        belmebexLogger.warn("TradeAnywhereExecution: Connection Pool failed to open");
        return false;
      }
      
      // Connections are opened before any is borrowed for the ServerMaster query; a failure to
      // open reaches the catch, and initialize returns false.
      DBConnections.openConnections();
      
      // Only a trimmed, case-insensitive "false" turns on per-server routing. A missing key or any
      // other value keeps the single master pool, skips ServerMaster and leaves userServerMap
      // null.
      if(((dedicated = getParameters("ISDEDICATEDDB")) != null) && (dedicated.trim().equalsIgnoreCase("false")))
      {
        /*Retrieves the ServerIp and ServerName details from servermaster*/
        String sqlString = null;
        ResultSet rs = null;
        userServerMap = new HashMap();
        // Replacing the map drops the master-pool entry put above, so in this mode the map holds
        // only the ServerMaster pools, keyed by server name, and every request is routed by
        // server.
        connectionPoolManager = new HashMap();
        defaultConnection = DBConnections.getConnection();
        /*Storing the ServerName and their connection details
          in a hashmap*/
        
        sqlString = "Select Serverip,ServerName,SUId,SPwd,dsn From ServerMaster ";
        // loadConnectionPool reads the columns by position, so the select list must stay in this
        // order: IP, name, user, password, dsn.
        Statement callSP = defaultConnection.createStatement();
        rs = callSP.executeQuery(sqlString);
        
        if(rs != null)
        {
          loadConnectionPool(rs);
        }
        // The borrowed connection goes back only after all per-server pools are built; if the
        // query or the pool building throws, the catch returns it instead.
        DBConnections.returnConnection(defaultConnection);
      }
    } 
    catch (Exception e) 
    {
      // Any failure, including a pool that cannot be created or opened or a failing ServerMaster
      // query, records the message, returns the borrowed connection if there is one and reports
      // false.
      setErrorMsg("Exception occured in Connection Pool: " + e.getLocalizedMessage());
      belmebexLogger.warn("TradeAnywhereExecution: Exception occured in Connection Pool: " + e.getLocalizedMessage() );
      if(defaultConnection!= null)
      {
        DBConnections.returnConnection(defaultConnection);
      }
      return false;
    }
    
    // Reached only on success, so after a failed initialize the licensing helper is still unset
    // and the queue flag keeps its previous value.
    doLicensing = new DoLicensing();
    isQueue = getParameters("ISQUEUE");
    
    return true;
  } 
  
  /**
   * Loads the Connection Pool using the connection Details obtaine from the Server Master
   * @param rs The ResultSet containing the connecton details
   */
  private void loadConnectionPool(ResultSet rs)
  {
    String serverName = null;
    String serverIp = null;
    String dsn = null;
    String userName =null;
    String password=null;
    try
    {
      ConnectionPool dbConnectionPool = null;
      // Rows are read in order; two rows with the same ServerName leave only the later pool in the
      // map, since HashMap.put replaces the earlier value. The dsn column is read and logged but
      // is not part of the URL.
      while(rs.next())
      {
        serverIp = rs.getString(1);
        serverName = rs.getString(2);
        userName = rs.getString(3);
        password = rs.getString(4);
        dsn = rs.getString(5);
        belmebexLogger.debug("1 -->" + serverName);
        belmebexLogger.debug("1 -->" + dsn);
        belmebexLogger.debug("Connection from :" + serverIp);
        belmebexLogger.debug("UserName :" + userName);
        dbConnectionPool = new ConnectionPool("jdbc:microsoft:sqlserver://" + serverIp + ";databaseName=ORERMS_V2", userName, password, DBDriver, numberOfConnections, increment);
        connectionPoolManager.put(serverName,dbConnectionPool);
        belmebexLogger.debug("Created the Connection Pool for :" + serverName);
      }
    }
    catch (Exception e) {}
    // The empty catch above ends the loop at the first row that fails, without logging that
    // failure. Pools created before it stay in the map, and the size logged here shows how many
    // were kept.
    belmebexLogger.debug("Pools created successfully");
    belmebexLogger.debug("Connection Pool Manager Content is:" + connectionPoolManager.size());
  }
  
  /**
   * Retrieves the Servername on which the clientcode is located
   * @param authenticationType 1 for a login name, 2 for a client code
   * @param authenticationKey
   * @param defaultConnection
   */
  private String getServerNameFromDB(int authenticationType, String authenticationKey, Connection defaultConnection )
  {
    // Asks the GetServers procedure which server holds one login name or client code and caches
    // the answer. Returns null when no row matches or when the call fails.
    String serverName=null;
    String clientCode = null;
    ResultSet rs =null;
    String sqlString =  "{call GetServers(?,?,?)}";
    CallableStatement callSP = null;
    try
    {
      callSP = defaultConnection.prepareCall(sqlString);
      // Type 1 sends "LN" and type 2 sends "CC"; any other type leaves the first parameter unset.
      // The third parameter is always true.
      if (authenticationType == 1)
        callSP.setString(1, "LN");
      else if (authenticationType == 2)
        callSP.setString(1, "CC");
      callSP.setString(2, authenticationKey) ;
      callSP.setBoolean(3,true);
      rs = callSP.executeQuery();
      // Only the first row is used: its ServerName is returned and its ClientCode becomes the
      // cache key.
      if(rs.next())
      {
        serverName = rs.getString("ServerName");
        clientCode = rs.getString("ClientCode");
      }
      else
      {
        belmebexLogger.error("No Perfect match found for the given ClientCode from getServerNameFromDB");
      }
    }
    catch(SQLException sqlEx)
    {
      // On an SQL failure clientCode is still null unless a row had already been read, so
      // checkSQLStatus resolves its key to null, finds nothing in the cache and reports the master
      // database id.
      checkSQLStatus(sqlEx,clientCode,null);
      belmebexLogger.error(sqlEx.getLocalizedMessage(), sqlEx);
    }
    finally
    {
      // Closing the statement also closes its result set under JDBC rules, so rs needs no separate
      // close.
      if(callSP != null)
      {
        try { callSP.close(); } catch(SQLException e) {}
      }
    }
    /*Add the clientcode and the corresponding ServerName to the map*/
    if(serverName != null)
      userServerMap.put(clientCode.toUpperCase(), serverName);
    
    // The cache entry written just above is keyed by the returned ClientCode in upper case, not by
    // authenticationKey. A login lookup by user id therefore caches under the client code, and a
    // later lookup hits the cache only when its key equals that upper-cased code exactly.
    return serverName;
  }
  
  
  /**
   * To get the server name for the global dealer
   * @param userConnection
   * @param dealerCode
   * @param dealerServerName
   * @throws java.lang.Exception
   * @return
   */
  /*Here we are checking if the dealer is globaldealer or not
    if he is not a global dealer then we are returning the same servername as the
    servername for the dealer.otherwise we are going to get the connection pool for other servernames
    and check that up to now which client code is that dealer is working with and
    and going to return the servername for that activeclient code*/
  
  private String getServerNameForGlobalDealer(Connection userConnection,String dealerCode,String dealerServerName)throws Exception
  {
    // Locals are declared outside the try so the catch can return the connection of the server
    // being checked when a query fails partway through the loop.
    ConnectionPool currentPool = null;
    Connection currentConnection = null;
    PreparedStatement currentStatement = null;
    String checkGlobalQuery="select isGlobal from dealermaster With(NOLOCK) where clientcode = ?";
    String getActiveClient = "select clientcode from dealerclientmaster With(NOLOCK) where dealercode = ?";
    ResultSet rs = null;
    // The isGlobal statement is prepared on the caller's connection before the try, so a failure
    // to prepare it propagates to the caller without the catch's logging.
    PreparedStatement checkGlobalQueryStatement = userConnection.prepareStatement(checkGlobalQuery);
    
    int isGlobal=0;
    try
    {
      checkGlobalQueryStatement.setString(1, dealerCode);
      rs = checkGlobalQueryStatement.executeQuery();
      // The result starts as the dealer's own server and changes only for a global dealer that has
      // a dealerclientmaster row on some server.
      String serverName = dealerServerName;
      
      // A dealer with no dealermaster row keeps isGlobal at 0 and is treated as not global, so its
      // own server is returned.
      if(rs.next())
      {
        isGlobal = rs.getInt(1);
      }
      checkGlobalQueryStatement.close();
      rs.close();
      
      if(isGlobal == 1)
      {
        // Servers are tried in HashMap iteration order, which is unspecified, and the first server
        // whose dealerclientmaster has any row for this dealer wins. With rows on two servers,
        // either one could be returned.
        Set connectionPoolSet = connectionPoolManager.keySet();
        Iterator connectionPoolSetIterator = connectionPoolSet.iterator();
        
        while(connectionPoolSetIterator.hasNext())
        {
          serverName = (String)connectionPoolSetIterator.next();
          currentPool = (ConnectionPool)connectionPoolManager.get(serverName);
          currentConnection = currentPool.getConnection();
          currentStatement = currentConnection.prepareStatement(getActiveClient);
          currentStatement.setString(1, dealerCode);
          rs = currentStatement.executeQuery();
          if(rs.next())
          {
            currentStatement.close();
            rs.close();
            // Each borrowed connection goes back to its own pool before the method returns or
            // moves on, so at most one connection is held at a time.
            currentPool.returnConnection(currentConnection);
            return serverName;
          }
          else
          {
            currentStatement.close();
            rs.close();
            currentPool.returnConnection(currentConnection);
            // After a miss the result is reset to the dealer's own server, so when no server
            // matches, dealerServerName is what the loop leaves behind.
            serverName = dealerServerName;
          }
        }
        return serverName;
      }
      return serverName;
    }
    catch(Exception e)
    {
      belmebexLogger.info("Exception while getting the ServerName for the GlobalDealer is :"+e);
      // Returns the connection of the pool being queried when the failure happened, then rethrows
      // so the caller decides how to answer.
      if(currentPool != null)
        currentPool.returnConnection(currentConnection);
      throw e;
    }
  }

  
  //==================================================================//

  @Override
  public Response executeOperations(Object execObj, TradingInputStream oInput, TradingOutputStream oOutput)
  {
    // This overload always returns null; requests are handled by the ObjectInputStream overload
    // below.
    return null;
  }
  
  /*Takes a separate connection for each request made by the user*/
  @Override
  public Response executeOperations(Object execObj, ObjectInputStream oInput, ObjectOutputStream oOutput,Object requestInfo)
  {
    // Requests that arrive as ASCII strings are parsed first
    if (execObj instanceof String)
      execObj = parseAsciiStream1( (String) execObj);
    
    // The queue sender is copied from serverObj on the first call and kept; the order methods send
    // their exchange packets through it.
    if (tradeSendToQueue == null)
      tradeSendToQueue = serverObj.tawOrderToQueue;
    
    /*Checking if his is Dedicated DB or not*/
    if(((dedicated = getParameters("ISDEDICATEDDB")) != null) && (dedicated.trim().equalsIgnoreCase("false")))
    {    
      // Non-dedicated mode: each request runs on the pool of the server that owns its client code,
      // found through getServerNameForClientCode and connectionPoolManager, with a connection
      // borrowed and returned per request.
      Response response = null;    
      String serverName = null;
      // oreServerID is never changed in this method, so the extra failover call in the
      // SQLException handler registers database id 0.
      int oreServerID = 0;    
      
      ConnectionPool userConnectionPool = null;
      Connection userConnection = null;
      // Declared outside the try so both catch blocks can hand a borrowed connection back to
      // userConnectionPool.
      String clientCode = null;
      String userId = null;
      String requestedBy = null;
      
      ResultSet rs = null;
      try{
      belmebexLogger.debug("TradeAnywhereExecution.executeOperations: Trying to get a connection.");
      long tm = System.currentTimeMillis();
     
      belmebexLogger.debug("TradeAnywhereExecution.executeOperations: Got a connection in " + (System.currentTimeMillis() - tm) + "ms.");
      
      // Login and logout resolve the server from the user id with lookup type 1, which sends "LN"
      // to GetServers; every other request type uses type 2, "CC". The action LOGIN, in any letter
      // case, logs in and any other action logs out; a null action throws and ends in
      // errorResponse.
      if(execObj instanceof TradeAnywhereLogin)
      {
        /*get the UserId from the object and search for the
          hashMap to get the Connection Pool for that Server*/
        userId = ((TradeAnywhereLogin)execObj).getUserId();
        serverName = getServerNameForClientCode(1, userId);
        userConnectionPool = (ConnectionPool) connectionPoolManager.get(serverName);
        
        if(userConnectionPool == null)
        {
          throw new Exception("Server not configured properly. Could not find Database for " + clientCode);
        }    
        
        // The connection goes back to the same pool right after the call; executeLogin and
        // executeLogOut catch their own exceptions, so this return is reached even when the
        // database call inside them fails.
        userConnection = userConnectionPool.getConnection();
        if(((TradeAnywhereLogin)execObj).getAction().equalsIgnoreCase("LOGIN"))
        {
          response = executeLogin((TradeAnywhereLogin)execObj, userConnection);
        }
        else
        {
          response = executeLogOut((TradeAnywhereLogin)execObj, userConnection);
        }
        userConnectionPool.returnConnection(userConnection);
      }
      
      // Orders resolve the server from the order's client code. executeOrder catches its own
      // exceptions, so the connection is normally returned below even when the order fails.
      if(execObj instanceof TradeAnywhereOrder)
      {
        clientCode = ((TradeAnywhereOrder)execObj).getClientCode();
        serverName = getServerNameForClientCode(2, clientCode);
        userConnectionPool = (ConnectionPool) connectionPoolManager.get(serverName);
        
        if(userConnectionPool == null)
        {
          throw new Exception("Server not configured properly. Could not find Database for " + clientCode);
        }    
        
        userConnection = userConnectionPool.getConnection();
        response = executeOrder((TradeAnywhereOrder) execObj, userConnection);
        userConnectionPool.returnConnection(userConnection);
      }
      
      // Reports requested by a dealer start on the dealer's server and may move to the server of
      // the client the dealer is working with in this session; reports with no requester use the
      // client code's server.
      if(execObj instanceof TradeAnywhereReport)
      {    
        //Checking if the user requesting the Report is a Dealer or Client
        String sessionNumber = ((TradeAnywhereReport) execObj).sessionNo;
        requestedBy = ((TradeAnywhereReport) execObj).requestedBy;
        clientCode = ((TradeAnywhereReport) execObj).clientCode;
        //Get the userconnection for dealer
        if(requestedBy != null && !requestedBy.equals(""))
        {
          serverName = getServerNameForClientCode(2, requestedBy);
          userConnectionPool = (ConnectionPool) connectionPoolManager.get(serverName);
          
          if(userConnectionPool == null)
          {
            throw new Exception("Server not configured properly. Could not find Database for " + clientCode);
          }    
          userConnection = userConnectionPool.getConnection();
          //Get the client code the dealer is currently working with
          String activeClientCode = getActiveClientCode(userConnection, requestedBy, sessionNumber);
          if(activeClientCode != null)
          {
            // If the active client's server cannot be resolved this is null, the comparison below
            // is then unequal, and the missing pool raises the configuration exception.
            String activeClientServerName = getServerNameForClientCode(2, activeClientCode);
            
            //Compare the serverName of dealer with that of the active clientcode
            if(!serverName.equalsIgnoreCase(activeClientServerName))
            {
              //In case it is not same ,close the existing userConnection
              userConnectionPool.returnConnection(userConnection);
              // Cleared before borrowing from the other pool so that, if anything fails before the
              // new connection is obtained, the catch does not hand the dealer-server connection
              // back to the active client's pool.
              userConnection = null;
              //and assign the userConnection to the serverName of the ActiveClientCode
              userConnectionPool = (ConnectionPool) connectionPoolManager.get(activeClientServerName);
              // A server name without a pool is reported like the other lookups.
              if(userConnectionPool == null)
              {
                throw new Exception("Server not configured properly. Could not find Database for " + activeClientCode);
              }
              userConnection = userConnectionPool.getConnection();
            }
          }
          // executeReport runs on whichever connection is current, and that connection then goes
          // back to the pool it came from.
          response = executeReport((TradeAnywhereReport) execObj, userConnection, requestInfo);
          userConnectionPool.returnConnection(userConnection);
        }
        else
        {
          serverName = getServerNameForClientCode(2, clientCode);
          userConnectionPool = (ConnectionPool) connectionPoolManager.get(serverName);
          if(userConnectionPool == null)
          {
            throw new Exception("Server not configured properly. Could not find Database for " + clientCode);
          }    
          userConnection = userConnectionPool.getConnection();
          response = executeReport((TradeAnywhereReport) execObj, userConnection, requestInfo);
          userConnectionPool.returnConnection(userConnection);
        }
      }
      
      // Trading messages carry the client code in their user field, which selects the server.
      if(execObj instanceof TradeAnywhereTradingMessage)
      {
        clientCode = ((TradeAnywhereTradingMessage)execObj).getUser();                           
        serverName = getServerNameForClientCode(2, clientCode);
        userConnectionPool = (ConnectionPool) connectionPoolManager.get(serverName);
        
        if(userConnectionPool == null)
        {
          throw new Exception("Server not configured properly. Could not find Database for " + clientCode);
        }    
        
        userConnection = userConnectionPool.getConnection();
        response = executeTradingMessage((TradeAnywhereTradingMessage) execObj, userConnection);
        userConnectionPool.returnConnection(userConnection);
      }
      
      // Misc services use the client code of the service request; requestInfo is passed on as the
      // extra argument, which the report-style services cast to BufferInterface.
      if(execObj instanceof TradeAnywhereMiscServices)
      {
        clientCode = ((TradeAnywhereMiscServices)execObj).getClientCode();                             
        serverName = getServerNameForClientCode(2, clientCode);
        userConnectionPool = (ConnectionPool) connectionPoolManager.get(serverName);
        
        if(userConnectionPool == null)
        {
          throw new Exception("Server not configured properly. Could not find Database for " + clientCode);
        }    
        userConnection = userConnectionPool.getConnection();
        response = executeMiscServices((TradeAnywhereMiscServices) execObj, userConnection, requestInfo);
        userConnectionPool.returnConnection(userConnection);
      }
      belmebexLogger.debug("TradeAnywhereExecution.executeOperations: Trying to return the connection...");      
      belmebexLogger.debug("TradeAnywhereExecution.executeOperations: Returned the connection.");      
      
    }
    catch(SQLException sqlEx)
    {
      // The connection is returned before the error is examined; checkSQLStatus then decides
      // whether the error counts as a database failure.
      belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception occurred " + sqlEx.getLocalizedMessage());
      if(userConnection != null)
        userConnectionPool.returnConnection(userConnection);
      // checkSQLStatus gets clientCode, which is still null for login requests, and no requester,
      // so its key falls back to clientCode.
      if(checkSQLStatus(sqlEx,clientCode , null))
      {
        getDBFailOver(oreServerID);
        // A database failure returns DBFAILEDRESPONSECODE with the request object rewritten by
        // getResponseForDBError; other SQL errors fall through to code -1 with the driver's
        // message.
        return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(execObj));
      }
      
      return new Response(-1, "TradeAnywhereExecution.executeOperations: Exception occurred " + sqlEx.getLocalizedMessage(),null);           
    }
    catch (Exception e)
    {
      // Any other exception, including the configuration exceptions thrown above for a missing
      // pool, returns the borrowed connection and becomes an errorResponse with code
      // Integer.MAX_VALUE.
      belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception Occurred " + e.getLocalizedMessage());
      
      // This checks the field defaultConnection; the lookups in this branch borrow master
      // connections through local variables instead.
      if (defaultConnection != null)
      {
        belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Try to return the connection from exception handler...");
        DBConnections.returnConnection(defaultConnection);
        belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Returned the connection from exception handler...");
      }
      if(userConnection != null)
      {
        userConnectionPool.returnConnection(userConnection);
        belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Returned the user connection from exception handler...");     
      }
      return errorResponse(e);
    }
    belmebexLogger.debug("TradeAnywhereExecution.executeOperations: Completed method, returning response.");
    // response stays null when execObj matched none of the five request types, for example when
    // parseAsciiStream1 returned null, or when the chosen dispatcher itself returned null.
    return response;   
  }
  
  //If its a DedicatedDb
  else if(((dedicated = getParameters("ISDEDICATEDDB")) != null) && (dedicated.trim().equalsIgnoreCase("true")))
  {
    // Dedicated mode: every request runs on the master pool, registered under the master id in
    // initialize, with no server lookup.
    Response response = null;    
    Connection con = null;
    ConnectionPool dbConnPool = null;
    
    try{
      belmebexLogger.debug("TradeAnywhereExecution.executeOperations: Trying to get a connection.");
      long tm = System.currentTimeMillis();
      /*If its a dedicated DB then we have to get the user DB
        always from hashMap, because it always contains one User DB*/
      try
      {
        // If no pool is registered under the master id, getConnection is called on null; the
        // NullPointerException is not an SQLException, so it reaches the outer catch and gives
        // errorResponse.
        dbConnPool = (ConnectionPool) connectionPoolManager.get(SPCLoader.oreMasterDBId);
        con = dbConnPool.getConnection();
      }
      catch (SQLException sqlEx)
      {
        belmebexLogger.warn("TradeAnywhereExecution.executeOperation: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
        // Passing "ALL" with an empty requester makes checkSQLStatus use "ALL" as its key; in
        // dedicated mode the cache is not consulted, so the master database id is the one
        // registered.
        if(checkSQLStatus(sqlEx, "ALL", ""))
        {
          return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(execObj));
        }
        return new Response(-1, "TradeAnywhereExecution.executeOperation: Exception occurred " + sqlEx.getLocalizedMessage(), null); 
      }
      belmebexLogger.debug("TradeAnywhereExecution.executeOperations: Got a connection in " + (System.currentTimeMillis() - tm) + "ms.");      
      // Dispatch mirrors the non-dedicated branch, with every call below using the same master
      // connection.
      if(execObj instanceof TradeAnywhereLogin)
      {
        if(((TradeAnywhereLogin)execObj).getAction().equalsIgnoreCase("LOGIN"))
        {
          response = executeLogin((TradeAnywhereLogin)execObj, con);
        }
        else
        {
          response = executeLogOut((TradeAnywhereLogin)execObj, con);
        }
      }
      
      if(execObj instanceof TradeAnywhereOrder)
      {
        response = executeOrder((TradeAnywhereOrder) execObj, con);
      }
      
      if(execObj instanceof TradeAnywhereReport)
      {     
        response = executeReport((TradeAnywhereReport) execObj, con, requestInfo);
      }
      
      if(execObj instanceof TradeAnywhereTradingMessage)
      {   
        response = executeTradingMessage((TradeAnywhereTradingMessage) execObj, con);
      }
      
      if(execObj instanceof TradeAnywhereMiscServices)
      {    
        response = executeMiscServices((TradeAnywhereMiscServices) execObj, con, requestInfo);
      }
      belmebexLogger.debug("TradeAnywhereExecution.executeOperations: Trying to return the connection...");
      // The connection is returned after dispatch; if anything above throws, the catch below
      // returns it instead.
      dbConnPool.returnConnection(con);
      belmebexLogger.debug("TradeAnywhereExecution.executeOperations: Returned the connection.");      
      
    }
    catch (Exception e)
    {
      belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception Occurred " + e.getLocalizedMessage());
      
      if (con != null)
      {
        belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Try to return the connection from exception handler...");
        dbConnPool.returnConnection(con);
        belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Returned the connection from exception handler...");
      }
      
      
      return errorResponse(e);
    }
    
    belmebexLogger.debug("TradeAnywhereExecution.executeOperations: Completed method, returning response.");
    return response;
  }
  else
  {
    // A missing ISDEDICATEDDB, or a value other than true or false, such as "yes", gets this error
    // response with code Integer.MAX_VALUE and no database work is done.
    return (errorResponse(new Exception("Enter the IsDedicated DB Property Properly")));
    
  }
  
  
  
}


	/**
	 * Returns the cached server for a code or asks the database through a master connection.
	 * Returns null when the code is unknown or no connection could be borrowed; callers then find
	 * no pool and report a configuration error.
	 */
	private String getServerNameForClientCode(int authenticationType, String authenticationCode) {
		String serverName = null;		
		// The cache is keyed by the upper-cased ClientCode returned from the database, so a
		// lowercase code such as c001 misses here and is looked up in the database on each
		// request.
		serverName = (String)userServerMap.get(authenticationCode);
		if(serverName == null) {
			try {
				// Borrows from the default pool into a local variable. If
				// getServerNameFromDB throws, returnConnection is skipped.
				Connection defaultConnection = DBConnections.getConnection();
				serverName = getServerNameFromDB(authenticationType, authenticationCode, defaultConnection);		
				DBConnections.returnConnection(defaultConnection);
			}
			catch(SQLException sqlEx) {
				// A failure to borrow a connection is printed to standard output rather than
				// logged, and null is returned.
				System.out.println("Error while getting the DefaultConnection is:" + sqlEx);
			}
		}
		return serverName;
	}
	/**
	 * Closes the default pool first and then every per-server pool in connectionPoolManager. The
	 * map must be non-null and hold only ConnectionPool values, or the cast fails.
	 */
	@Override
	public void cleanup() {
		if(DBConnections != null) {
			DBConnections.closeAll();
		}
		Object key = null;
		ConnectionPool dbServer = null;
		Set keys = connectionPoolManager.keySet();
		Iterator keyIterator = keys.iterator();
		while(keyIterator.hasNext()) {
			key = keyIterator.next();
			dbServer = (ConnectionPool)connectionPoolManager.get(key);
			dbServer.closeAll();
		}
    }


	/**
	 * Chooses the procedure method from the order type and then the action, both compared
	 * case-insensitively. Any combination not listed returns null, and a null type, or a null
	 * action where one is tested, throws and becomes errorResponse.
	 */
	private Response executeOrder(TradeAnywhereOrder order, Connection conn){
		try {
			if(order.orderType.equalsIgnoreCase ("NORMAL")) {
				// For NORMAL orders, CONFIRM means modify, DELETE means cancel and MODIFYTRADE
				// changes an executed trade; PICK and UNPICK work on order instructions by FA
				// order id, and BULKORDER is only acknowledged.
				if(order.getAction().equalsIgnoreCase("BULKORDER")) {
					return placeBulkOrder(order, conn);
				}
				else if(order.getAction().equalsIgnoreCase("ADDORDER")) {
					return placeOrder(order, conn);
				}
				else if(order.getAction().equalsIgnoreCase("DELETE")) {
					return cancelOrder(order, conn);
				}
				else if(order.getAction().equalsIgnoreCase("CONFIRM")) {
					return modifyOrder(order, conn);
				}
				else if(order.getAction().equalsIgnoreCase("MODIFYTRADE")) {
					return modifyTrade(order, conn);
				} else if(order.getAction().equalsIgnoreCase("PICK")) {
					return pickOrderInstruction(order, conn);
				} else if(order.getAction().equalsIgnoreCase("UNPICK")) {
					return unPickOrderInstruction(order, conn);
				}

			} else if(order.orderType.equalsIgnoreCase ("EXERCISE")) {
				// Exercise orders support add, cancel and modify, each through its own exercise
				// procedure.
				if(order.getAction().equalsIgnoreCase("ADDORDER")) {
					return placeExerciseOrder(order,conn);
				}
				else if(order.getAction().equalsIgnoreCase("DELETE")) {
					return cancelExerciseOrder(order,conn);
				}
				else if(order.getAction().equalsIgnoreCase("CONFIRM")) {
					return modifyExerciseOrder(order,conn);
				}
			}
			else if(order.orderType.equalsIgnoreCase("SPREAD") || order.orderType.equalsIgnoreCase("2L") || order.orderType.equalsIgnoreCase("3L")) {
				if(order.getAction().equalsIgnoreCase("ADDORDER")) {
					// SPREAD, 2L and 3L orders are cast to TradeAnywhereSpreadOrder for placing;
					// an order object of another class throws ClassCastException, which the catch
					// turns into errorResponse. Cancel and modify reuse the normal-order methods.
					return placeSpreadOrder((TradeAnywhereSpreadOrder)order,conn);
				}
				else if(order.getAction().equalsIgnoreCase("DELETE")) {
					return cancelOrder(order,conn);
				}
				else if(order.getAction().equalsIgnoreCase("CONFIRM")) {
					return modifyOrder(order,conn);
				}
			}
			else if(order.orderType.equalsIgnoreCase("ACTIONALL")) {
				// ACTIONALL with ADDORDER releases bulk orders by their tranID; DELETE cancels
				// every tranID in a ^-separated list.
				if(order.getAction().equalsIgnoreCase("ADDORDER")) {
					return submitAllBulkOrders(order,conn);
				}
				else if(order.getAction().equalsIgnoreCase("DELETE")) {
					return cancelAllOrders(order,conn);
				}
			}
			else if(order.orderType.equalsIgnoreCase("DELIVERY")){
				// DELIVERY ignores the action: a non-margin order whose delivery flag is DEL, BEN,
				// DPH or DPF converts to delivery, and every other case converts to margin. When
				// isMargin is false a null delivery flag throws NullPointerException, caught
				// below.
				if(!order.isMargin && (order.deliveryFlag.equalsIgnoreCase("DEL") || order.deliveryFlag.equalsIgnoreCase("BEN")|| order.deliveryFlag.equalsIgnoreCase("DPH")|| order.deliveryFlag.equalsIgnoreCase("DPF"))){
					return getConvertToDelivery(order,conn);
				}else{
					return getConvertToMargin(order,conn);
				}
			}else if(order.orderType.equalsIgnoreCase("MARGINPLUS")){
				if(order.getAction().equalsIgnoreCase("ADDORDER")) {
					// MARGINPLUS supports only ADDORDER; any other action falls through to null.
					return placeMarginPlusOrder(order,conn);
				}
			}
		}catch(Exception e){
		belmebexLogger.warn("TradeAnywhereExecution.executeOrder: Exception occurred "+ e.getLocalizedMessage());
		return errorResponse(e);
		}
		// Reached for an unknown order type, or for an action its type does not list;
		// executeOperations then returns this null as its response.
		return null;
	}

	
	/**
	 * Dispatches a miscellaneous service by name, case-insensitively; the two report-style
	 * services also get the extra buffer argument. An unknown name returns null, and a null name
	 * throws and becomes errorResponse.
	 */
	private Response executeMiscServices(TradeAnywhereMiscServices service, Connection conn, Object extraInfo){
		try{
			if(service.getServiceName().equalsIgnoreCase("ADHOCCASHREQUEST")){
				return AdhocCashRequest(service, conn);
			}else if(service.getServiceName().equalsIgnoreCase("ADHOCCASHREQUESTREPORT")){
				return AdhocCashRequestReport(service, conn, extraInfo);
			}else if(service.getServiceName().equalsIgnoreCase("CORPUSWITHDRAWALFUND")){
				return corpusWithdrawalFunds(service,conn);
			}else if(service.getServiceName().equalsIgnoreCase("CORPUSWITHDRAWALSTOCK")){
				return corpusWithdrawalStocks(service,conn);
			}else if(service.getServiceName().equalsIgnoreCase("INTERSEGMENTFUNDTRANSFER")){
				return interSegmentFundTransfer(service,conn);
			}else if(service.getServiceName().equalsIgnoreCase("PLEDGEREQUESTFOI")){
				return pledgeRequestForFOI(service,conn);
			}else if(service.getServiceName().equalsIgnoreCase("BUYINGPOWERREPORT")){
				return buyingPowerReport(service,conn, extraInfo);
			}
		}catch(Exception e){
            // The stack trace goes to standard error as well as to the warning log.
            e.printStackTrace();
			belmebexLogger.warn("TradeAnywhereExecution.executeOrder: Exception occurred "+ e.getLocalizedMessage() );
			return errorResponse(e);
		}
		return null;
	}
	
	
	// Acknowledges a bulk order request without placing any order here
	private Response placeBulkOrder(TradeAnywhereOrder order, Connection conn) {
		// Code 0 with a one-element Integer array whose element is null; the connection is not
		// used.
		Response response = new Response(0, "Bulk Order is being processed", new Integer[1]);
		return response;
	}

	
	/**
	 * Maps each report name, case-insensitively, to its query method; checks run in order, an
	 * unknown name gives null and a null name gives errorResponse. Several names share a method:
	 * NetPosition and M2MBPL, ClientMargin and ClientMarginDetails, ExerciseReport and
	 * DeliveryReport, and the five DP names that getAMSReport turns into a position code.
	 */
	private Response executeReport(TradeAnywhereReport report, Connection conn, Object extraInfo){		
		try{		
			if (report.getReportName().equalsIgnoreCase("PendingOrder")){  
				return getPendingOrderReport(report, conn, extraInfo); 
			}else if (report.getReportName().equalsIgnoreCase("ORDERDETAILS")){
				return getOrderDetailsReport(report,conn, extraInfo); 
			}else if (report.getReportName().equalsIgnoreCase("NetPosition")){
				return getM2MBPLReport(report,conn, extraInfo);
			}else if (report.getReportName().equalsIgnoreCase("ClientActivity")){
				return getClientActivityReport(report,conn, extraInfo); 
			}else if (report.getReportName().equalsIgnoreCase("Beneficiary")){
				return getAMSReport(report, conn, extraInfo);

			}else if (report.getReportName().equalsIgnoreCase("PastNetPosition")){
				return getM2MBPLYesterdayReport(report,conn, extraInfo); 
			}else if (report.getReportName().equalsIgnoreCase("NetPositionToday")){
				return getM2MBPLTodayReport(report,conn, extraInfo); 
			}else if (report.getReportName().equalsIgnoreCase("Obligation")){
				return getAMSReport(report, conn, extraInfo);
			}else if (report.getReportName().equalsIgnoreCase("DPMargin")){
				return getAMSReport(report, conn, extraInfo);
			}else if (report.getReportName().equalsIgnoreCase("DPFreeStock")){
				return getAMSReport(report, conn, extraInfo);
			}else if (report.getReportName().equalsIgnoreCase("Assets")){
				return getAMSReport(report, conn, extraInfo);
			}else if (report.getReportName().equalsIgnoreCase("ClientActivityDate")){
				return getClientActivityDate(report, conn, extraInfo); 
			}else if (report.getReportName().equalsIgnoreCase("M2MBPL")){
				return getM2MBPLReport(report, conn, extraInfo);
			}else if(report.getReportName().equalsIgnoreCase("TradeLog")){
				return getTradeLogReport(report, conn, extraInfo);
			}else if(report.getReportName().equalsIgnoreCase("TradeModifyLog")){
				return getTradeModifyLogReport(report, conn, extraInfo);
			}else if(report.getReportName().equalsIgnoreCase("ClientMargin")){
				return getClientMarginReport(report, conn, extraInfo);
			}else if(report.getReportName().equalsIgnoreCase("ConsolidatedClientMargin")){
				return getConsolidatedMargin(report, conn, extraInfo);
			}else if(report.getReportName().equalsIgnoreCase("ClientMarginDetails")){
				return getClientMarginReport(report,conn,extraInfo);
			}else if(report.getReportName().equalsIgnoreCase("ExerciseReport") || report.getReportName().equalsIgnoreCase("DeliveryReport")){
				return getExerciseReport(report,conn,extraInfo);
			}else if(report.getReportName().equalsIgnoreCase("ActivityLog2L3L")){
				return get2L3LActivityLog(report,conn,extraInfo);
			}else if(report.getReportName().equalsIgnoreCase("ClientInformation")){
				return getClientInformation(report, conn, extraInfo);
			}else if(report.getReportName().equalsIgnoreCase("Span Details")){
				return getSpanDetails(report, conn, extraInfo);
			}else if(report.getReportName().equalsIgnoreCase("Collateral")){
	          return getCollateralReport(report,conn,extraInfo);
			}else if (report.getReportName().equalsIgnoreCase("BhavCopyReport")){
		          return getBhavCopyReport(report,conn,extraInfo);
				}else if (report.getReportName().equalsIgnoreCase("FADEALERPOOLAREA")){
			          return getDealerPoolReport(report,conn,extraInfo);
					}else if (report.getReportName().equalsIgnoreCase("FADEALEROIBOOK")){
				          return getFADealerOIBook(report,conn,extraInfo);
					}else if (report.getReportName().equalsIgnoreCase("FATERMINALOIBOOK")){
				          return getFATerminalOIBook(report,conn,extraInfo);
					}else if (report.getReportName().equalsIgnoreCase("TradeLogHistory")){
				          return getHistoryTrades(report,conn,extraInfo);
					}
			
		}catch (Exception ex){
			belmebexLogger.warn("TradeAnywhereExecution.executeReport: Exception occurred "+ ex.getLocalizedMessage());
			return errorResponse(ex);
		}
		return null;
	}

	/**
	 * Wraps any exception as a Response with code Integer.MAX_VALUE and no payload; an exception
	 * without a message gives the text "Server Error : null".
	 */
	private Response errorResponse(Exception e) {
		Response r = new Response( Integer.MAX_VALUE, "Server Error : " + e.getLocalizedMessage(),null);
		return r;
	}

	/**
	 * Returns the client code from the first matching row for this dealer and session, or null
	 * when no row matches. The statement is closed here, which also closes its result set.
	 */
	private String getActiveClientCode(Connection userConnection, String dealerCode, String sessionNumber) throws Exception{
		String activeClientCode = null;
		// GlobalDealerActiveClientMap is matched on both dealer code and session number, so a
		// mapping stored for another session of the same dealer is not found.
		String activeClientQuery = "select clientcode from GlobalDealerActiveClientMap where globaldealercode = ? and sessionnumber = ?";
		ResultSet rs = null;
		PreparedStatement activeClientStatement = userConnection.prepareStatement(activeClientQuery);
		try{
			activeClientStatement.setString(1, dealerCode);
			activeClientStatement.setString(2, sessionNumber);
			rs = activeClientStatement.executeQuery();
			if(rs.next()){
				activeClientCode = rs.getString(1);
			}
		}catch(Exception e){
			belmebexLogger.info("Exception while getting the active client the GlobalDealer is :"+e);
			// The exception is logged at info level and rethrown; in executeOperations the catch
			// blocks then return the dealer-side connection.
			throw e;
		}finally{
			activeClientStatement.close();
		}
		return activeClientCode;		
	}


	/**
	 * Validates credentials with OREValidateLoginWithClientIP and copies its outputs into the
	 * login object, which becomes the response payload. The response code is the procedure's error
	 * code, 0 meaning success.
	 */
	public Response executeLogin(TradeAnywhereLogin login, Connection conn){
		
		Response response = null;
		CallableStatement callStoredProc = null;
		String sqlLogin = null;
		// Thirty parameters: 1 to 5 are inputs (user id, password, new password, source, client
		// IP), 6 to 26 are outputs, 27 to 29 are inputs (trade password, version, server id) and
		// 30 is an output timestamp. The set and register calls below must keep these positions.
		sqlLogin = new String(" {call OREValidateLoginWithClientIP (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
		try{
			long tm = System.currentTimeMillis();
			belmebexLogger.debug("TradeAnywhereExecution.executeLogin: Received request for login from User : "+ login.getUserId() );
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
			// The server id comes from the SERVERID initialization parameter and is null when that
			// key was not supplied.
			callStoredProc.setString(29, getParameters("SERVERID"));
			callStoredProc.registerOutParameter(30, java.sql.Types.VARCHAR);
			callStoredProc.execute();
			// Outputs are read only after execute, and each index is tied to one login field, so
			// the mapping must follow the procedure's declared order.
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
			// Parameter 17 is a one-character flag: Y in either case marks a market maker, and any
			// other value or null does not.
			String tmp = callStoredProc.getString(17);
			if (tmp != null)
			{
				login.setItMarketMaker(tmp.equalsIgnoreCase("Y"));
			}
			else
			{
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
			login.setTimeStamp(callStoredProc.getString(30));
			callStoredProc.close();
			callStoredProc = null;
			// A non-zero code is logged at info level as a login error but still returned as a
			// normal Response with the login object as payload.
			if(login.getErrorCode()!=0){
				belmebexLogger.info("TradeAnywhereExecution.executeLogin: Login Error ("+ login.getMessage() + ") for " + login.getClientCode() +" in "+(System.currentTimeMillis()-tm)+"ms.");
			} else{
				belmebexLogger.info("TradeAnywhereExecution.executeLogin: User "+login.getClientCode()+" logged in successfully in " + (System.currentTimeMillis()-tm) +"ms.");				
			}			
			response = new Response(login.getErrorCode(), login.getMessage(), login);	
			
		} catch(SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.executeLogin: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			// A database failure returns DBFAILEDRESPONSECODE; getResponseForDBError gives null
			// for a login object, so that response has no payload. Other SQL errors return
			// Integer.MAX_VALUE with the driver's message.
			if(checkSQLStatus(sqlEx, login.getUserId(), null))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(login));
			return new Response(Integer.MAX_VALUE,"TradeAnywhereExecution.executeLogin: Exception occurred " + sqlEx.getLocalizedMessage(), null);
		}
		catch(Exception e){
		belmebexLogger.warn("TradeAnywhereExecution.executeLogin: Exception occurred "+ e.getLocalizedMessage());
		return errorResponse(e);
		}
		return response;
	}


/**
 * Ends a session through ORELogOff with the session number, user id and source, then returns the
 * login object carrying the procedure's code and message.
 */
public Response executeLogOut(TradeAnywhereLogin login, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlLogout = " {call ORELogOff (?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("TradeAnywhereExecution.executeLogout: Received request for logout from User : "+ login.getUserId() );
			callStoredProc = conn.prepareCall(sqlLogout);
			callStoredProc.setString(1, login.getSessionNo());
			callStoredProc.setString(2, login.getUserId());
			callStoredProc.setInt(3, login.getSource());
			callStoredProc.registerOutParameter(4, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
			callStoredProc.execute();
			login.setMessage(callStoredProc.getString(4));
			login.setErrorCode(callStoredProc.getInt(5));
			if(login.getErrorCode()!=0){
				belmebexLogger.info("TradeAnywhereExecution.executeLogout: Logout Error ("+ login.getMessage() +") for "+login.getUserId()+" in "+(System.currentTimeMillis()-tm) +"ms.");
			}else{
				belmebexLogger.info("TradeAnywhereExecution.executeLogout: User "+login.getUserId()+" logged out successfully in "+(System.currentTimeMillis()-tm) +"ms.");		
			}
			callStoredProc.close();
			callStoredProc = null;
			// Session number and user id are cleared on the returned object even when the
			// procedure reported an error, so the response never carries them back.
			login.setSessionNo(null);
			login.setUserId(null);
			Response response = new Response(login.getErrorCode(), login.getMessage(), login);
			return response;
		}catch(SQLException sqlEx){
			belmebexLogger.warn("TradeAnywhereExecution.executeLogout: Exception occurred " + sqlEx.getLocalizedMessage());
			if(checkSQLStatus(sqlEx, login.getUserId(), null))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(login));
			// Here an SQL error that is not a database failure goes through errorResponse, unlike
			// executeLogin, which builds its own message.
			return errorResponse(sqlEx);
		}catch(Exception e){
			belmebexLogger.warn("TradeAnywhereExecution.executeLogout: Exception occurred "+ e.getLocalizedMessage());
			return errorResponse(e);
		}

	}
	
	/**
	 * Places an order with OREAddOrder, reads the new tranID and an optional exchange packet and,
	 * on success with a packet, sends it to the exchange queue. A failed send records a rejection
	 * and returns -99800.
	 */
	public Response placeOrder(TradeAnywhereOrder tradeAnywhereOrder,Connection conn) {
		CallableStatement callStoredProc = null;
		// Sixty-one parameters; most are inputs, and 45 to 49 are outputs: error code, tranID,
		// message, queue packet and queue number.
		String sqlPlaceOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}"; 
		long tm = System.currentTimeMillis();
		int QueueNumber = 0;
		String queueName = null;
		boolean status =false;
		String packetToQueue = null;
		Response response;
       
		try {
			belmebexLogger.debug("placeOrder: Request received for user "+tradeAnywhereOrder.getClientCode()+" for "+tradeAnywhereOrder.getExchange()+"."+tradeAnywhereOrder.getScrip());
                   
	    	callStoredProc = conn.prepareCall(sqlPlaceOrder);
	    	// Positions must match OREAddOrder's declaration; 19 is set further down, which works
	    	// because every parameter only needs a value before execute.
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
	    	callStoredProc.setString(20, tradeAnywhereOrder.getMarketSegment());
	    	callStoredProc.setString(21, tradeAnywhereOrder.getCurrency());
	    	callStoredProc.setString(22, tradeAnywhereOrder.getOrderPlacedBy());
	    	callStoredProc.setString(23, tradeAnywhereOrder.getRemarks());
	    	callStoredProc.setString(24, tradeAnywhereOrder.getAuctionNo());
	    	callStoredProc.setString(25, tradeAnywhereOrder.getCounterPartyBrokerID());
	    	callStoredProc.setInt(26, tradeAnywhereOrder.getDisclosedQuantity());
	    	callStoredProc.setInt(27, tradeAnywhereOrder.getMatchedInd());
	    	// Product type, order type, spread scrip, AMO or bulk indicator, delivery flag and AON
	    	// flag are read straight from public fields of the order.
	    	callStoredProc.setString(28, tradeAnywhereOrder.productType);
	    	callStoredProc.setString(29, tradeAnywhereOrder.orderType);
	    	callStoredProc.setString(30, tradeAnywhereOrder.spreadScrip);
	    	callStoredProc.setString(31, tradeAnywhereOrder.AMOBulkIndicator);
	    	callStoredProc.setString(32, tradeAnywhereOrder.deliveryFlag);
	    	//AONFLAG
	    	callStoredProc.setInt(33, tradeAnywhereOrder.AONFlag);
	    	
	    	//REMOVE 0 from GTD and GTCDATE
	    	if(tradeAnywhereOrder.getTermValidity().equalsIgnoreCase("0"))
	    	{
	    		// A term validity of "0" is sent as an empty string and any other value as given;
	    		// a null term validity throws NullPointerException, which the generic catch turns
	    		// into errorResponse.
	    		callStoredProc.setString(19, "");
	    	}
	    	else
	    		callStoredProc.setString(19, tradeAnywhereOrder.getTermValidity());
	    	// Positions 34 to 44 carry second- and third-leg data in placeSpreadOrder; a single
	    	// order sends them as nulls, zeros and "0".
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
	    	callStoredProc.registerOutParameter(45, Types.INTEGER);
	    	callStoredProc.registerOutParameter(46, Types.DECIMAL);
	    	callStoredProc.registerOutParameter(47, Types.VARCHAR);
	    	callStoredProc.registerOutParameter(48, Types.VARCHAR);
			callStoredProc.registerOutParameter(49, Types.INTEGER);
			// Parameters 50 to 61 carry protection percent, solicited and work flags, lot, slice
			// percent, date range, execution type, FA order id, BTST and additional parameters; 51
			// is always null.
			callStoredProc.setDouble(50,tradeAnywhereOrder.getProtPercent());
					
			callStoredProc.setString(51,null); 
			callStoredProc.setBoolean(52,tradeAnywhereOrder.getSolicited());
			callStoredProc.setBoolean(53,tradeAnywhereOrder.getWork());
			callStoredProc.setInt(54,tradeAnywhereOrder.getLot());
			callStoredProc.setDouble(55,tradeAnywhereOrder.getSlicePer());
			
			callStoredProc.setString(56,tradeAnywhereOrder.getFromDate());			
			callStoredProc.setString(57,tradeAnywhereOrder.getToDate());
			callStoredProc.setString(58,tradeAnywhereOrder.getExecutionType());
			callStoredProc.setDouble(59,tradeAnywhereOrder.getFaOrderID());
			
			callStoredProc.setInt(60,tradeAnywhereOrder.isBTST());
			callStoredProc.setString(61,tradeAnywhereOrder.getAdditionalParams()); 
			
			//execute the stored procedure
			callStoredProc.execute();
			
			// The DECIMAL tranID is read with getInt, so any fraction is dropped; an output of
			// 1201 becomes the string "1201".
			tradeAnywhereOrder.setErrorCode(callStoredProc.getInt(45));
			tradeAnywhereOrder.setTranID(callStoredProc.getInt(46)+"");
			tradeAnywhereOrder.setMessage(callStoredProc.getString(47));
			    packetToQueue	 =  callStoredProc.getString(48);
			 QueueNumber = callStoredProc.getInt(49);
			// A non-zero code skips the queue step, and the order goes back with the procedure's
			// code and message.
			if(tradeAnywhereOrder.getErrorCode()!=0){
				//error while placing the order.
				belmebexLogger.debug("placeOrder: User "+tradeAnywhereOrder.getClientCode()+"'s request "+
				"for placing order failed with message "+tradeAnywhereOrder.getMessage()+
				" in " +(System.currentTimeMillis()-tm)+"ms.");
			} else {
				belmebexLogger.info("placeOrder: User "+tradeAnywhereOrder.getClientCode()+"'s request "+
						"for placing order was successful with tranID = "+tradeAnywhereOrder.getTranID()+
						" in " +(System.currentTimeMillis()-tm)+"ms.");
				
				//for queue operation
				if(packetToQueue!=null && !packetToQueue.isEmpty())
				{
					// The queue name is the exchange in lower case followed by the queue number:
					// exchange XCH with queue number 3 gives xch3.
					queueName = tradeAnywhereOrder.getExchange().toLowerCase()+QueueNumber;   
					
					if (queueName!=null)
					{
									// MQSend reports whether the packet was accepted;
									// tradeSendToQueue must already have been set by
									// executeOperations.
									status = tradeSendToQueue.MQSend(packetToQueue,queueName);
					}
					// the packet could not be queued: record the order as rejected
					if(status == false)
					{
					   	try{
					   				
					   		// When the send fails, OREAddOrderResponse records a response for the
					   		// tranID with code -99800 and a message naming the queue.
					   		sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
							callStoredProc = conn.prepareCall(sqlPlaceOrder);
							callStoredProc.setString(1, tradeAnywhereOrder.getTranID());
							callStoredProc.setString(2,tradeAnywhereOrder.getExchange());
							callStoredProc.setString(3, null);
							callStoredProc.setInt(4, -99800);
							callStoredProc.setString(5,"Error while placing Order in Queue"+queueName);
							callStoredProc.setDouble(6,0);
							//for procedure out values
							callStoredProc.registerOutParameter(7, Types.INTEGER);
							callStoredProc.registerOutParameter(8, Types.VARCHAR);
							callStoredProc.execute();
							callStoredProc.close();
							callStoredProc = null;
							// The order's message and code are replaced by the queue error, and
							// the order goes back as payload with code -99800.
							tradeAnywhereOrder.setMessage("Operation failed due to system internal queue error, kindly try after some time.");
							tradeAnywhereOrder.setErrorCode(-99800);
							if(tradeAnywhereOrder.getErrorCode()==0)
						   	 {
						   belmebexLogger.debug("Error while placing Order in Queue :"+queueName);
						   	 }
						   		   	 
							response = new Response(-99800, "Place order rejected due to system error, kindly try after some time.", tradeAnywhereOrder);
							return response;
							
					   		}
					   		catch (Exception eR)
					   		{
					   			// If recording the rejection itself fails, the caller gets
					   			// errorResponse rather than the -99800 response.
					   			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+eR.getLocalizedMessage());
					   				return errorResponse(eR); 
					   		}
					}
					belmebexLogger.debug("Message sent to queue successfully");
				}
					
			}//else message closed
			
					// Reached when the procedure failed, returned no packet, or the packet was
					// sent; the response code is the procedure's error code.
					response = new Response(tradeAnywhereOrder.getErrorCode(), tradeAnywhereOrder.getMessage(), tradeAnywhereOrder);
					callStoredProc.close();
					callStoredProc = null;
					return response;
				
					
			}
		catch (SQLException sqlEx) {
		
			// SQL errors go through checkSQLStatus with the client code and the placer; a database
			// failure returns DBFAILEDRESPONSECODE with the order rewritten by
			// getResponseForDBError, anything else code -1.
			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			// To check whether DB is down or not
			if (checkSQLStatus(sqlEx, tradeAnywhereOrder.getClientCode(),tradeAnywhereOrder.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(tradeAnywhereOrder));
			}
			
			return new Response(-1, "TradeAnywhereExecution.placeOrder: Exception occurred "+sqlEx.getLocalizedMessage(), null);
			
			
		}// closing SQLEx
		catch (Exception e) {
		
			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		
		}// Closing of catch(Exception)
	}// closing of function place order
	
	
	
	/**
	 * Cancels an order through ORECancelOrder and, on success with a packet, sends the cancel
	 * packet to the exchange queue; a failed send records a reject and returns -99802.
	 */
	public Response cancelOrder(TradeAnywhereOrder tradeAnywhereOrder,Connection conn) {
		
		String packetToQueue = null;
		int QueueNumber = 0;
		String queueName = null;
		boolean status =false;
		CallableStatement callStoredProc = null;
		String sqlCancelOrder = " {call ORECancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}"; 
		long tm = System.currentTimeMillis();
		
		try{
			
			belmebexLogger.debug("cancelOrder: Request received for user "+tradeAnywhereOrder.getClientCode()+" for "+tradeAnywhereOrder.getExchange()+" for tran id = "+tradeAnywhereOrder.getTranID());
			
			callStoredProc = conn.prepareCall(sqlCancelOrder);
			
			callStoredProc.setString(1,tradeAnywhereOrder.getSessionNo());
			// The tranID must parse as an int; a non-numeric tranID throws NumberFormatException
			// and ends in errorResponse.
			callStoredProc.setInt(2, Integer.parseInt(tradeAnywhereOrder.getTranID()));
			
			callStoredProc.setString(3,tradeAnywhereOrder.getClientCode());
			callStoredProc.setString(4,tradeAnywhereOrder.getTradingAccount());
	    	callStoredProc.setString(5, tradeAnywhereOrder.getPassword());
	    	callStoredProc.setString(6, tradeAnywhereOrder.getExchange());
	    	callStoredProc.setString(7, tradeAnywhereOrder.getOrderPlacedBy());
	    	callStoredProc.setInt(8, tradeAnywhereOrder.getSource());
	    	callStoredProc.setString(9, tradeAnywhereOrder.getRemarks());
	    	
	    	// Outputs are 10 and 11 for code and message and 13 and 14 for packet and queue
	    	// number; input 12 is always 0.
	    	callStoredProc.registerOutParameter(10, Types.INTEGER);
	    	callStoredProc.registerOutParameter(11, Types.VARCHAR);
	    	
	    	callStoredProc.setInt(12, 0);
	    	
	    	callStoredProc.registerOutParameter(13, Types.VARCHAR);
			
	    	callStoredProc.registerOutParameter(14, Types.INTEGER);
	    	callStoredProc.setString(15,tradeAnywhereOrder.getOrderState());
	    	callStoredProc.setString(16,tradeAnywhereOrder.getExecutionType());
			callStoredProc.setDouble(17,tradeAnywhereOrder.getFaOrderID()); 
			
			callStoredProc.execute();
			
			tradeAnywhereOrder.setErrorCode(callStoredProc.getInt(10));
			tradeAnywhereOrder.setMessage(callStoredProc.getString(11));
			
			packetToQueue	 =  callStoredProc.getString(13);
			
			QueueNumber = callStoredProc.getInt(14);
			if(tradeAnywhereOrder.getErrorCode()!=0){
				belmebexLogger.debug("cancelOrder: User "+tradeAnywhereOrder.getClientCode()+"'s request for cance order failed with message "+tradeAnywhereOrder.getMessage()+
				" in " +(System.currentTimeMillis()-tm)+"ms.");
				}
			else {
					belmebexLogger.info("cancelOrder: User "+tradeAnywhereOrder.getClientCode()+"'s request for cancel order was successful in " +(System.currentTimeMillis()-tm)+"ms.");	
					if(packetToQueue!=null && !packetToQueue.isEmpty())
					{
						// The queue name is built as in placeOrder: the lower-case exchange
						// followed by the queue number.
						queueName = tradeAnywhereOrder.getExchange().toLowerCase()+QueueNumber;   
						
						if (queueName!=null)
						{
										status = tradeSendToQueue.MQSend(packetToQueue,queueName);
						}
						// the packet could not be queued: record the cancel request as rejected
						if(status == false)
						{
					   	    try{
					   
						   		// ORECancelOrderRequestReject records the failed cancel for the
						   		// tranID with code -99802 and a message naming the queue.
						   		sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";	
					   		
						   		callStoredProc = conn.prepareCall(sqlCancelOrder);
								callStoredProc.setString(1, tradeAnywhereOrder.getTranID());
								callStoredProc.setString(2,tradeAnywhereOrder.getExchange());
								callStoredProc.setInt(3, -99802);
								callStoredProc.setString(4,"Error while placing Order in Queue"+queueName);
								
								//for procedure out values
								callStoredProc.registerOutParameter(5, Types.INTEGER);
								callStoredProc.registerOutParameter(6, Types.VARCHAR);
								callStoredProc.execute();
								callStoredProc.close();
								callStoredProc = null;
								tradeAnywhereOrder.setMessage("Error while Cancel Order in Queue");
								tradeAnywhereOrder.setErrorCode(-99802);
								if(tradeAnywhereOrder.getErrorCode()==0)
							   	 {
							   belmebexLogger.debug("Error while placing Order in Queue :"+queueName);
							   	 }
							   	 Response response = new Response(-99802, "Placing Cancel order rejected due to invalid Queue Name.", tradeAnywhereOrder);
							   	 return response;
								
						   		}
					   		catch (Exception eR)
					   		{
					   			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+eR.getLocalizedMessage());
					   			return errorResponse(eR);						    	 
					   		}
						}
						belmebexLogger.debug("Message sent to queue successfully");
					}
													
				}//else message closed
			
			// Reached on a procedure failure, an empty packet or a sent packet; the order carries
			// the procedure's code and message.
			Response response = new Response(tradeAnywhereOrder.getErrorCode(), tradeAnywhereOrder.getMessage(), tradeAnywhereOrder);
			callStoredProc.close();
			callStoredProc = null;
		return response;
			
		}//try closed
		catch (SQLException sqlEx) {
		
			belmebexLogger.warn("TradeAnywhereExecution.cancelOrder: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			// To check whether DB is down or not
			if (checkSQLStatus(sqlEx, tradeAnywhereOrder.getClientCode(),tradeAnywhereOrder.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(tradeAnywhereOrder));
			}
			
			return new Response(-1, "TradeAnywhereExecution.cancelOrder: Exception occurred "+sqlEx.getLocalizedMessage(), null);
			
			
		}// closing SQLEx
		catch (Exception e) {
		
			belmebexLogger.warn("TradeAnywhereExecution.cancelOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		
		}// Closing of catch(Exception)
	}
	
	

	/**
	 * Modifies an open order through OREModifyOrder, then queues the packet as placeOrder does; a
	 * failed send calls OREModifyOrderRequestReject with code -99801.
	 */
	public Response modifyOrder(TradeAnywhereOrder tradeAnywhereOrder,Connection conn)
	{

		String packetToQueue = null;
		int QueueNumber = 0;
		String queueName = null;
		boolean status =false;
		CallableStatement callStoredProc = null;
		String sqlModifyOrder = " {call OREModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}"; 
		long tm = System.currentTimeMillis();
		
		try{
			
			belmebexLogger.debug("modifyOrder: Request received for user "+tradeAnywhereOrder.getClientCode()+" for "+tradeAnywhereOrder.getExchange()+" for tran id = "+tradeAnywhereOrder.getTranID());
			
			callStoredProc = conn.prepareCall(sqlModifyOrder);
			
			
			callStoredProc.setString(1,tradeAnywhereOrder.getSessionNo() );
			// The tranID must parse as an int, as in cancelOrder.
			callStoredProc.setInt(2, Integer.parseInt(tradeAnywhereOrder.getTranID()));
			
			callStoredProc.setString(3, tradeAnywhereOrder.getClientCode());
			callStoredProc.setString(4, tradeAnywhereOrder.getTradingAccount());
	    	callStoredProc.setString(5, tradeAnywhereOrder.getPassword());
	    	callStoredProc.setString(6, tradeAnywhereOrder.getExchange());
	    	// Quantity is sent as a double here, while placeOrder sends it as an int.
	    	callStoredProc.setDouble(7, tradeAnywhereOrder.getQuantity());
	    	callStoredProc.setDouble(8, tradeAnywhereOrder.getPrice());
	    	callStoredProc.setDouble(9, tradeAnywhereOrder.getTriggerPrice());
	    	callStoredProc.setString(10, tradeAnywhereOrder.getMarket());
	    	callStoredProc.setInt(11, tradeAnywhereOrder.getSource());
	       
	    	callStoredProc.setString(12, tradeAnywhereOrder.getOrderTerms());
	    	callStoredProc.setString(13, tradeAnywhereOrder.getBuySellType());
	    	
	    	callStoredProc.setInt(14, tradeAnywhereOrder.getMinQuantity());
	    	callStoredProc.setString(15, tradeAnywhereOrder.getDeliveryTerms());
	    	
	    	//REMOVE 0 from GTD and GTCDATE
	    	if(tradeAnywhereOrder.getTermValidity().equalsIgnoreCase("0"))
	    	{
	    		// A term validity of "0" is sent as an empty string, as in placeOrder.
	    		callStoredProc.setString(16, "");
	    	}
	    	else
	    		callStoredProc.setString(16, tradeAnywhereOrder.getTermValidity());
	    	
	    	callStoredProc.setString(17,tradeAnywhereOrder.getOrderPlacedBy());
	    	// The original remaining quantity is passed beside the new quantity.
	    	callStoredProc.setInt(18,tradeAnywhereOrder.getOrigRemainingQty());
	    	
	    	callStoredProc.setString(19, tradeAnywhereOrder.getSingleFillIndicator());
	    	
	    	callStoredProc.setString(20, tradeAnywhereOrder.getMarketSegment());
	    	
	    	callStoredProc.setString(21, tradeAnywhereOrder.getRemarks());
	    	callStoredProc.setInt(22, tradeAnywhereOrder.getMatchedInd());
	    	callStoredProc.setString(23, tradeAnywhereOrder.getCounterPartyBrokerID());
	    	callStoredProc.setString(24, tradeAnywhereOrder.getAuctionNo());
	    	callStoredProc.setInt(25, tradeAnywhereOrder.getDisclosedQuantity());
	    	
	    	callStoredProc.setString(26, tradeAnywhereOrder.deliveryFlag);
	    	//AONFLAG
	    	callStoredProc.setInt(27, tradeAnywhereOrder.AONFlag);
	    	
			// Outputs are 28 code, 29 message, 30 packet and 31 queue number; inputs resume at 32.
			callStoredProc.registerOutParameter(28, Types.INTEGER);
	    	callStoredProc.registerOutParameter(29, Types.VARCHAR);
	    	callStoredProc.registerOutParameter(30, Types.VARCHAR);
	    	callStoredProc.registerOutParameter(31, Types.INTEGER);
	    	callStoredProc.setDouble(32,tradeAnywhereOrder.getProtPercent());
						
	    	// The scrip goes at position 33, after the outputs, unlike placeOrder, where it is the
	    	// eighth parameter.
	    	callStoredProc.setString(33,tradeAnywhereOrder.getScrip());
	    	callStoredProc.setBoolean(34,tradeAnywhereOrder.getSolicited());
			callStoredProc.setBoolean(35,tradeAnywhereOrder.getWork());
			callStoredProc.setInt(36,tradeAnywhereOrder.getLot());
			callStoredProc.setDouble(37,tradeAnywhereOrder.getSlicePer());
			callStoredProc.setString(38,tradeAnywhereOrder.getFromDate());			
			callStoredProc.setString(39,tradeAnywhereOrder.getToDate());
			
			callStoredProc.setString(40,tradeAnywhereOrder.getOrderState());
			
			callStoredProc.setString(41,tradeAnywhereOrder.getExecutionType());
			callStoredProc.setDouble(42,tradeAnywhereOrder.getFaOrderID()); 
					
			callStoredProc.setInt(43,tradeAnywhereOrder.isBTST());
			callStoredProc.setString(44,tradeAnywhereOrder.getAdditionalParams()); 
			
			callStoredProc.execute();
			
			tradeAnywhereOrder.setErrorCode(callStoredProc.getInt(28));
			tradeAnywhereOrder.setMessage(callStoredProc.getString(29));
			 packetToQueue	 =  callStoredProc.getString(30);
			
			 QueueNumber = callStoredProc.getInt(31);
			if(tradeAnywhereOrder.getErrorCode()!=0){
				belmebexLogger.debug("modifyOrder: User "+tradeAnywhereOrder.getClientCode()+"'s request for modify order failed with message "+tradeAnywhereOrder.getMessage()+
				" in " +(System.currentTimeMillis()-tm)+"ms.");
				}
			else {
					belmebexLogger.info("modifyOrder: User "+tradeAnywhereOrder.getClientCode()+"'s request for modify order was successful in " +(System.currentTimeMillis()-tm)+"ms.");	
					if(packetToQueue!=null && !packetToQueue.isEmpty())
					{
						queueName = tradeAnywhereOrder.getExchange().toLowerCase()+QueueNumber;   
						
						if (queueName!=null)
						{
										status = tradeSendToQueue.MQSend(packetToQueue,queueName);
						}
						// the packet could not be queued: record the modify request as rejected
						if(status == false)
						{
					   	    try{
					   
						   		sqlModifyOrder = " {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";	
					   		
						   		callStoredProc = conn.prepareCall(sqlModifyOrder);
								callStoredProc.setString(1, tradeAnywhereOrder.getTranID());
								callStoredProc.setString(2,tradeAnywhereOrder.getExchange());
								callStoredProc.setInt(3, -99801);
								callStoredProc.setString(4,"Error while placing Order in Queue"+queueName);
								
								callStoredProc.setDouble(5,0);
								
								//for procedure out values
								callStoredProc.registerOutParameter(6, Types.INTEGER);
								callStoredProc.registerOutParameter(7, Types.VARCHAR);
								callStoredProc.execute();
								callStoredProc.close();
								callStoredProc = null;
								// After a failed send the order carries -99801 and the queue error
								// message, and the response text reports the rejection.
								tradeAnywhereOrder.setMessage("Error while placing Modify Order in Queue");
								tradeAnywhereOrder.setErrorCode(-99801);
								if(tradeAnywhereOrder.getErrorCode()==0)
							   	 {
							   belmebexLogger.debug("Error while placing Order in Queue :"+queueName);
							   	 }
							   	 Response response = new Response(-99802, "Modify order rejected due to system error, kindly try after some time.", tradeAnywhereOrder);
							   	 return response;
								
						   		}
					   		catch (Exception eR)
					   		{
					   			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+eR.getLocalizedMessage());
					   			return errorResponse(eR);							    	 
					   		}
						}
						belmebexLogger.debug("Message sent to queue successfully");
					}
													
				}//else message closed
			
			Response response = new Response(tradeAnywhereOrder.getErrorCode(), tradeAnywhereOrder.getMessage(), tradeAnywhereOrder);
			callStoredProc.close();
			callStoredProc = null;
			return response;
			
		}
		catch (SQLException sqlEx) {
		
			belmebexLogger.warn("TradeAnywhereExecution.modifyOrder: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			// To check whether DB is down or not
			if (checkSQLStatus(sqlEx, tradeAnywhereOrder.getClientCode(),tradeAnywhereOrder.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(tradeAnywhereOrder));
			}
			
			return new Response(-1, "TradeAnywhereExecution.modifyOrder: Exception occurred "+sqlEx.getLocalizedMessage(), null);
			
			
		}// closing SQLEx
		catch (Exception e) {
		
			belmebexLogger.warn("TradeAnywhereExecution.modifyOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		
		}// Closing of catch(Exception)
	}

	/**
	 * Changes an executed trade through ORETradeModification, identified by exchange order id,
	 * exchange trade id and modification type; on success a returned packet is queued as for a new
	 * order.
	 */
	public Response modifyTrade(TradeAnywhereOrder order,Connection conn)
	{
		CallableStatement callStoredProc = null;
		String sqlPlaceOrder = " {call ORETradeModification (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;
		Response response;
		String packetToQueue = null;
		try
		{
			belmebexLogger.debug("modifyTrade: Request received for user "+
					order.getClientCode() +" for "+order.getExchange()+"."+order.getScrip());
		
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
			// Term validity is passed unchanged here, so "0" is sent as "0", unlike placeOrder.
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
			
			// Positions 34 to 44 repeat placeOrder's empty leg values; 45 to 47 identify the trade
			// being changed.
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
			callStoredProc.setString(45, order.exchangeOrderID);//  Exchange Order Id  
			callStoredProc.setString(46, order.exchangeTradeId);//  Exchange Trade Id  
			callStoredProc.setInt(47, order.tradeModifyType);//  Trade Modification Type
			// Outputs are 48 code, 49 tranID, 50 message, 51 packet and 52 queue number.
			callStoredProc.registerOutParameter(48, Types.INTEGER);
			callStoredProc.registerOutParameter(49, Types.DECIMAL);
			callStoredProc.registerOutParameter(50, Types.VARCHAR);
			callStoredProc.registerOutParameter(51, Types.VARCHAR);
			callStoredProc.registerOutParameter(52, Types.INTEGER);
			
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(48));
			// The tranID is read with getInt from a DECIMAL output, as in placeOrder.
			order.setTranID(callStoredProc.getInt(49)+"");
			order.setMessage(callStoredProc.getString(50));
			packetToQueue = callStoredProc.getString(51);
			QueueNumber = callStoredProc.getInt(52);
			
			
			if (order.getErrorCode() != 0)
			{
				belmebexLogger.debug("modifyTrade: User "+order.getClientCode()+"'s request for modifying trade failed with message "+order.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			}
			else
			{
				belmebexLogger.info("modifyTrade: User "+order.getClientCode()+"'s request for modifying trade was successful with tranID = "+order.getTranID()+" in "+(System.currentTimeMillis()-tm)+"ms.");
				//send message to exchange queue
				if (packetToQueue != null && !packetToQueue.isEmpty())
				{
					queueName = order.getExchange().toLowerCase() + QueueNumber;
					if (queueName != null)
					{
						status = tradeSendToQueue.MQSend(packetToQueue, queueName);
					}
					if (status == false)
					{
						try
						{
							// A failed send records a -99800 response for the tranID with
							// OREAddOrderResponse, the same procedure placeOrder uses.
							sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
							callStoredProc = conn.prepareCall(sqlPlaceOrder);
							callStoredProc.setString(1, order.getTranID());
							callStoredProc.setString(2, order.getExchange());
							callStoredProc.setString(3, null);
							callStoredProc.setInt(4, -99800);
							callStoredProc.setString(5, "Error while placing Modify Trade in Queue");
							callStoredProc.setDouble(6, 0.0);
							callStoredProc.registerOutParameter(7, Types.INTEGER);
							callStoredProc.registerOutParameter(8, Types.VARCHAR);

							callStoredProc.execute();

							// The reject procedure's own code and message are read into the order
							// and then replaced by the fixed queue error and -99800 just below.
							order.setErrorCode(callStoredProc.getInt(7));
							order.setMessage(callStoredProc.getString(8));

							callStoredProc.close();
							callStoredProc = null;

							order.setMessage("Error while placing Modify Trade in Queue");
							order.setErrorCode(-99800);
							
							if (order.getErrorCode() == 0)
								belmebexLogger.debug("Error while placing Modify Trade in Queue");
							response = new Response(-99800,  "Modify Trade rejected due to system error, kindly try after some time.", order);
							return response;
						}
						catch (Exception eR)
						{
							belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred "+eR.getLocalizedMessage());
							return this.errorResponse(eR);
						}
					}
					else
					{
						belmebexLogger.debug("Message sent to queue successfully");
					}
				}
			}

			// Closes the original call, which is still in callStoredProc on this path, and returns
			// the order with its current code.
			callStoredProc.close();
			callStoredProc = null;

			response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		}
		catch (SQLException sqlEx) 
		{
			belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			
			if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			else
				return new Response(-1, "TradeAnywhereExecution.modifyTrade: Exception occurred " + sqlEx.getLocalizedMessage(), null);
		}
		catch (Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred "+e.getLocalizedMessage());
			return this.errorResponse(e);
		}
	}
	/**
	 * Places a margin-plus order through OREAddOrder_M with no queue step and packs both returned
	 * ids into the tranID.
	 */
	public Response placeMarginPlusOrder(TradeAnywhereOrder order,Connection conn)
	{
		CallableStatement callStoredProc = null;
		String sqlPlaceOrder = " {call OREAddOrder_M (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		Response response;
		try {
			belmebexLogger.debug("placeMarginPlusOrder: Request received for user "+order.getClientCode() +" for "+order.getExchange()+"."+order.getScrip());
			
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
			
			// Outputs are 45 code, 46 first id, 47 message and 48 second id.
			callStoredProc.registerOutParameter(45, Types.INTEGER);
			callStoredProc.registerOutParameter(46, Types.DECIMAL);
			callStoredProc.registerOutParameter(47, Types.VARCHAR);
			callStoredProc.registerOutParameter(48, Types.INTEGER);
			
			
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(45));
			// Both ids are joined with ^, each read with getInt, so outputs 1201 and 1202 give the
			// tranID "1201^1202".
			order.setTranID(callStoredProc.getInt(46) + "^" + callStoredProc.getInt(48));
			order.setMessage(callStoredProc.getString(47));
			
			
			if (order.getErrorCode() != 0)
			{
				belmebexLogger.debug("placeMarginPlusOrder: User "+order.getClientCode()+"'s request for placing order failed with message "+order.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			}
			else
			{
				// The success log splits the tranID at the ^ inserted above, printing the two ids
				// separately.
				belmebexLogger.info("placeMarginPlusOrder: User "+order.getClientCode()+"'s request for placing order was successful with tranID = "+order.getTranID().substring(0,order.getTranID().indexOf("^"))+" and "+order.getTranID().substring(order.getTranID().indexOf("^")+1)+" in "+(System.currentTimeMillis()-tm)+"ms.");
			}

			callStoredProc.close();
			callStoredProc = null;

			response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		}
		catch (Exception e)
		{
			// Only a generic catch exists here, so SQL errors skip checkSQLStatus and the failover
			// handler and become errorResponse.
			belmebexLogger.warn("TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred "+e.getLocalizedMessage());
			return this.errorResponse(e);
		}		
	}
	/**
	 * Runs ORENetPositionMIS and lets the report object consume the rows itself; that report, with
	 * the procedure's code and message, is the payload.
	 */
	public Response getNetPostionReport(TradeAnywhereReport report,Connection conn,Object buffer)
	{
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlNetPosition = "{call ORENetPositionMIS(?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		Response response;
		try {			
			belmebexLogger.debug("getNetPositionReport: User "+report.requestedBy+" requested for report.");
			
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

			// The result set goes to processResultSet before outputs 11 and 12 are read, because
			// JDBC calls for a procedure's result sets to be processed before its output
			// parameters are read.
			rs = callStoredProc.executeQuery();
			if (rs != null)
			{
				// When processResultSet returns false the code and message are not read, and the
				// report keeps whatever values it already had.
				if (report.processResultSet(rs) == true)
				{
					report.setErrorCode(callStoredProc.getInt(11));
					report.setMessage(callStoredProc.getString(12));
				}
			}
			
			if (report.getErrorCode() != 0)
			{
				belmebexLogger.debug("getNetPositionReport: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			}
			else
			{
				belmebexLogger.info("getNetPositionReport: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			
			// Setting rs to null only drops the local reference; the result set was closed with
			// its statement above.
			if (rs != null)
				rs = null;
			
			// A non-null buffer must be a BufferInterface; it is cleared after the report has been
			// filled.
			if (buffer != null)
				((BufferInterface)buffer).clearBuffer();
			
			response = new Response(report.getErrorCode(), report.getMessage(), report);
			return response;
		}
		catch (Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.getNetPositionReport: Exception occurred "+e.getLocalizedMessage());
			return this.errorResponse(e);
		}
	}
	/**
	 * Runs the client activity procedure and caches the rows in a TradeAnywhereCachedReport. If
	 * rows came back with code 0 the cache goes out through getResponse; otherwise one empty
	 * report carries the message.
	 */
	public Response getClientActivityReport(TradeAnywhereReport report,Connection conn,Object buffer)
	{
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlClientActivity = "{call OREClientActivityMIS_CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		Report[] results = null;
		Response response;
		try {
			belmebexLogger.debug("getClientActivityReport: User "+report.requestedBy+" requested for report.");
			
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
			// Report type, order type and order category narrow the activity returned.
			callStoredProc.setInt(11, report.getReportType());
			callStoredProc.setString(12, report.orderType);	
			callStoredProc.setString(13, report.orderCategory);
			callStoredProc.registerOutParameter(14, Types.INTEGER);
			callStoredProc.registerOutParameter(15, Types.VARCHAR);
			// Inputs 16 and 17, timestamp and last-update time, come after the two outputs, so
			// their positions must stay behind 14 and 15.
			callStoredProc.setString(16, report.timeStamp);
			callStoredProc.setString(17, report.lastUpdationTime);
			
			rs = callStoredProc.executeQuery();
			
			// Rows are consumed into the cache rather than into report, so report only supplies
			// parameters, code, message, totals and column list.
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
			if (rs != null)
			{
				if (reports.processResultSet(rs) == true)
				{
					report.setErrorCode(callStoredProc.getInt(14));
					report.setMessage(callStoredProc.getString(15));
				}
			}
			
			if (report.getErrorCode() != 0)
			{
				belmebexLogger.debug("getClientActivityReport: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			}
			else
			{
				belmebexLogger.info("getClientActivityReport: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			
			if (rs != null)
				rs = null;
			
			if (buffer != null)
				((BufferInterface)buffer).clearBuffer();
			
			reports.getRowSet();
			// Code, message and name are copied onto the cache so getResponse can prefix the
			// message with the report name.
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			
			// Only a cache with at least one row and code 0 goes out as an FTResponse; an error
			// code or an empty result takes the empty-report path.
			if (reports.getRowSet().size() > 0 && report.getErrorCode() == 0)
			{
				response = getResponse(reports);
			}
			else
			{
				// The empty result is one TradeAnywhereReport with an empty result list, marked
				// download complete, with last record equal to the request's total records, for
				// example 0 and 0.
				results = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/1);
				rpt.setResultList(new ArrayList<>());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode; 
			
				results[0] = rpt;
				results[results.length -1].setDownloadComplete();
				results[results.length -1].setLastRecord(results[results.length -1].getTotalNoOfRecords());
				results[results.length -1].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), results);
				 
			}
			
			return response;
		}
		catch (SQLException sqlEx) 
		{
			belmebexLogger.warn("TradeAnywhereExecution.getClientActivityMIS: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);

			// SQL errors that are not database failures return -1 with a "No Record Found"
			// message, whatever the driver reported.
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			else
				return new Response(-1, "TradeAnywhereExecution.getClientActivityMIS:  No Record Found...", null);
		}
		catch (Exception e) 
		{
			belmebexLogger.warn("TradeAnywhereExecution.getClientActivityMIS: Exception occurred "+e.getLocalizedMessage());
			return this.errorResponse(e);
		}
	}

    // DP position reports: beneficiary, obligation, DP margin, DP free stock or all assets
    public Response getAMSReport(TradeAnywhereReport report, Connection conn, Object buffer)
    {
        // One procedure serves five DP position reports; the report name selects the position type
        // sent as parameter 5, and rows come back cached or as one empty report.
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlDPPosition = "{call OREClientDPPositionMIS(?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try
        {
            belmebexLogger.debug("getAMSReport: User " + report.requestedBy + " requested for "
                               + report.getReportName() + " report.");
            callStoredProc = conn.prepareCall(sqlDPPosition);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setString(2, report.clientCode);
            callStoredProc.setInt(3, report.source);
            callStoredProc.setString(4, report.requestedBy);

            // Beneficiary sends BEN, Obligation OBL, DPMargin DPH, DPFreeStock DPF and Assets ALL;
            // any other name leaves parameter 5 unset. executeReport routes exactly these five
            // names here.
            if (report.getReportName().equalsIgnoreCase("Beneficiary"))
                callStoredProc.setString(5, "BEN");
            else if (report.getReportName().equalsIgnoreCase("Obligation"))
                callStoredProc.setString(5, "OBL");
            else if (report.getReportName().equalsIgnoreCase("DPMargin"))
                callStoredProc.setString(5, "DPH");
            else if (report.getReportName().equalsIgnoreCase("DPFreeStock"))
                callStoredProc.setString(5, "DPF");
            else if (report.getReportName().equalsIgnoreCase("Assets"))
                callStoredProc.setString(5, "ALL");
 
            callStoredProc.setString(6, report.tradingAccount);
            callStoredProc.registerOutParameter(7, Types.INTEGER);
            callStoredProc.registerOutParameter(8, Types.VARCHAR);

            rs = callStoredProc.executeQuery();
            TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();

            // Outputs 7 and 8 are read only when rows were processed into the cache.
            if ((rs != null) && (reports.processResultSet(rs)))
            {
                report.setErrorCode(callStoredProc.getInt(7));
                report.setMessage(callStoredProc.getString(8));
            }

            if (report.getErrorCode() != 0)
            {
                belmebexLogger.debug("getAMSReport: User " + report.requestedBy + "'s request for report "
                        + report.getReportName() + " failed with message " + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }
            else
            {
                belmebexLogger.info("getBeneficiaryReport: User " + report.requestedBy + "'s request for report "
                        + report.getReportName() + " was successful in " + (System.currentTimeMillis() - tm)
                        + "ms.");
            }
    
            callStoredProc.close();
            callStoredProc = null;

            if (rs != null)
            { 
                rs = null; 
            }
 
            if (buffer != null)
            { 
                ((BufferInterface)buffer).clearBuffer(); 
            }

            reports.setErrorCode(report.getErrorCode());
            reports.setMessage(report.getMessage());
            reports.setReportName(report.getReportName());

            Response response = null;

            // Rows with code 0 go through getResponse, and anything else becomes a single empty
            // report carrying the message.
            if ((reports.getRowSet().size() > 0) && (report.getErrorCode() == 0))
            {
                response = getResponse(reports);
            }
            else
            {
                Report emptySet[] = new Report[1];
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
                response = new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(),
                        emptySet);
            }
            return response;
        }
        catch (SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getAMSReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);

            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));

            return new Response(-1, "TradeAnywhereExecution.getAMSReport:  No Record Found...", null);
        }
        catch(Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getAMSReport: Exception occurred " + e.getLocalizedMessage());

            return (errorResponse(e));
        }
    }

    // Collateral Details
    public Response getCollateralReport(TradeAnywhereReport report, Connection conn, Object buffer)
    {
        // Runs OreClientCollateralDetails; the rows are consumed into report itself, which is
        // returned as the payload without paging or an empty-result fallback.
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlCollateral = "{call OreClientCollateralDetails(?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try
        {
            belmebexLogger.debug("getCollateralReport: User " + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlCollateral);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setString(2, report.clientCode);
            callStoredProc.setString(3, report.requestedBy);
            callStoredProc.setInt(4, report.source);
            callStoredProc.registerOutParameter(5, Types.INTEGER);
            callStoredProc.registerOutParameter(6, Types.VARCHAR);

            rs = callStoredProc.executeQuery();
 
            if ((rs != null) && (report.processResultSet(rs)))
            {
                report.setErrorCode(callStoredProc.getInt(5));
                report.setMessage(callStoredProc.getString(6));
            }

            if (report.getErrorCode() != 0)
            {
                belmebexLogger.debug("getCollateralReport: User " + report.requestedBy + "'s request for report"
                        + " failed with message " + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }
            else
            {
                belmebexLogger.info("getCollateralReport: User " + report.requestedBy + "'s request for report"
                        + " was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }
    
            callStoredProc.close();
            callStoredProc = null;

            if (rs != null)
            { 
                rs = null; 
            }
 
            if (buffer != null)
            { 
                ((BufferInterface)buffer).clearBuffer(); 
            }

            // The message is not prefixed with the report name here, unlike the paged and cached
            // reports.
            Response response = new Response(report.getErrorCode(), report.getMessage(), report);

            return (response);
        }
        catch (SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getCollateralReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);

            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));

            return new Response(-1, "TradeAnywhereExecution.getCollateralReport:  No Record Found...", null);
        }
        catch(Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getCollateralReport: Exception occurred " + e.getLocalizedMessage());

            return (errorResponse(e));
        }
    }

    // Client margin (exposure) report
    public Response getClientMarginReport(TradeAnywhereReport report, Connection conn, Object buffer)
    {
        // Runs the client exposure procedure for the exposure type in exposureFor and returns
        // cached rows through getResponse or one empty report.
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlClientExposure = "{call OREClientExposureMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try
        {
            belmebexLogger.debug("getClientMarginReport: User " + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlClientExposure);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setString(2, report.clientCode);
            callStoredProc.setString(3, report.tradingAccount);
            callStoredProc.setString(4, report.exchange);
            callStoredProc.setString(5, report.group);
            callStoredProc.setString(6, report.scrip);
            callStoredProc.setString(7, report.orderBY);
            callStoredProc.setString(8, report.requestedBy);
            callStoredProc.setInt(9, report.source);
            callStoredProc.setString(10, report.exposureFor);

            // A null timestamp or last-update time is sent as a single space rather than as null.
            if (report.timeStamp == null)
                callStoredProc.setString(11, " ");
            else
                callStoredProc.setString(11, report.timeStamp);

            if (report.lastUpdationTime == null)
                callStoredProc.setString(12, " ");
            else
                callStoredProc.setString(12, report.lastUpdationTime);

            callStoredProc.registerOutParameter(13, Types.INTEGER);
            callStoredProc.registerOutParameter(14, Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();

            if ((rs != null) && (reports.processResultSet(rs)))
            {
                report.setErrorCode(callStoredProc.getInt(13));
                report.setMessage(callStoredProc.getString(14));
            }

            if (report.getErrorCode() != 0)
            {
                belmebexLogger.debug("getClientMarginReport: User " + report.requestedBy + "'s request for report"
                        + " failed with message " + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }
            else
            {
                belmebexLogger.info("getClientMarginReport: User " + report.requestedBy + "'s request for report"
                        + " was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }
    
            callStoredProc.close();
            callStoredProc = null;

            if (rs != null)
            { 
                rs = null;
            }
 
            if (buffer != null)
            { 
                ((BufferInterface)buffer).clearBuffer();
            }

            reports.setErrorCode(report.getErrorCode());
            reports.setMessage(report.getMessage());
            reports.setReportName(report.getReportName());

            Response response = null;

            if ((reports.getRowSet().size() > 0) && (report.getErrorCode() == 0))
            {
                response = getResponse(reports);
            }
            else
            {
                Report emptySet[] = new Report[1];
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
        }
        catch (SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getClientMarginReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);

            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));

            return new Response(-1, "TradeAnywhereExecution.getClientMarginReport:  No Record Found...", null);
        }
        catch(Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getClientMarginReport: Exception occurred " + e.getLocalizedMessage());

            return (errorResponse(e));
        }
    }

    // Client activity date report
    public Response getClientActivityDate(TradeAnywhereReport report, Connection conn, Object buffer)
    {
        // Runs OREClientActivityDate and returns one Report per page held in report's temp list,
        // the last one marked download complete.
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlClientActivityDate = "{call OREClientActivityDate(?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try
        {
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
            callStoredProc.setInt(9, report.getReportType());
            callStoredProc.registerOutParameter(10, Types.INTEGER);
            callStoredProc.registerOutParameter(11, Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            // Here the report object consumes the rows, splitting them into the pages read below
            // through getTempList.
            if ((rs != null) && (report.processResultSet(rs)))
            {
                report.setErrorCode(callStoredProc.getInt(10));
                report.setMessage(callStoredProc.getString(11));
            }

            if (report.getErrorCode() != 0)
            {
                belmebexLogger.debug("getClientActivityDate: User " + report.requestedBy + "'s request for report"
                        + " failed with message " + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }
            else
            {
                belmebexLogger.info("getClientActivityDate: User " + report.requestedBy + "'s request for report"
                        + " was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }
    
            callStoredProc.close();
            callStoredProc = null;

            if (rs != null)
            {
                rs = null;
            }

            if (buffer != null)
            {
                ((BufferInterface)buffer).clearBuffer();
            }

            Response response = null;

            // An empty temp list gives a zero-length array, so the index -1 access below throws
            // and the generic catch returns errorResponse.
            Report reports[] = new Report[report.getTempList().size()];
            int size = reports.length;
            for (int i = 0; i < reports.length; i++)
            {
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                // Each page's last record is the total divided by the pages still left, counting
                // down with integer division: 250 records over 3 pages give 83, 125 and 250.
                rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
                rpt.setResultList((List)report.getTempList().get(i));
                rpt.setColumnList(report.getColumnList());
                rpt.clientCode = report.clientCode;
                reports[i] = rpt;
            }

            // With several pages only the last is marked complete; with one page its last record
            // is also set to the total.
            if (reports.length > 1)
            {
                reports[reports.length - 1].setDownloadComplete();
                response = new Response(report.getErrorCode(),
                                        new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(),
                                        reports);
            }
            else
            {
                reports[reports.length - 1].setDownloadComplete();
                reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
                response = new Response(report.getErrorCode(),
                                        new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(),
                                        reports);
            }
            return response;
        }
        catch (SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getClientActivityDate: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);

            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));

            return new Response(-1, "TradeAnywhereExecution.getClientActivityDate:  No Record Found...", null);
        }
        catch(Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getClientActivityDate: Exception occurred " + e.getLocalizedMessage());

            return (errorResponse(e));
        }
    }

    // Trade log report
    public Response getTradeLogReport(TradeAnywhereReport report, Connection conn, Object buffer)
    {
        // Runs the trade log procedure and returns cached rows through getResponse, or one empty
        // report when there are none or the code is non-zero.
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlTradeLog = "{call ORETradeLogMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try
        {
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
            // The timestamp is sent as given, even when null, while a null last-update time
            // becomes a single space.
            callStoredProc.setString(12, report.timeStamp);

            if (report.lastUpdationTime == null)
                callStoredProc.setString(13, " ");
            else
                callStoredProc.setString(13, report.lastUpdationTime);

            callStoredProc.registerOutParameter(14, Types.INTEGER);
            callStoredProc.registerOutParameter(15, Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();

            if ((rs != null) && (reports.processResultSet(rs)))
            {
                report.setErrorCode(callStoredProc.getInt(14));
                report.setMessage(callStoredProc.getString(15));
            }

            // The statement is closed before the outcome is logged, since code and message are
            // already copied onto report.
            callStoredProc.close();
            callStoredProc = null;

            if (rs != null)
            {
                rs = null;
            }

            if (report.getErrorCode() != 0)
            {
                belmebexLogger.debug("getTradeLogReport: User " + report.requestedBy + "'s request for "
                        + "report failed with message " + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }
            else
            {
                belmebexLogger.info("getTradeLogReport: User " + report.requestedBy + "'s request for "
                        + "report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }

            if (buffer != null)
            {
                ((BufferInterface)buffer).clearBuffer();
            }

            reports.setErrorCode(report.getErrorCode());
            reports.setMessage(report.getMessage());
            reports.setReportName(report.getReportName());

            Response response = null;

            if ((reports.getRowSet().size() > 0) && (report.getErrorCode() == 0))
            {
                response = getResponse(reports);
            }
            else
            {
                Report emptySet[] = new Report[1];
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
                response = new Response(report.getErrorCode(),
                                        new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(),
                                        emptySet);
            }
            return response;
        }
        catch (SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getTradeLogReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);

            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));

            return new Response(-1, "TradeAnywhereExecution.getTradeLogReport:  No Record Found...", null);
        }
        catch(Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getTradeLogReport: Exception occurred " + e.getLocalizedMessage());

            // Non-SQL failures return -1 with "No Records Found" rather than errorResponse.
            return new Response(-1, "No Records Found", null);
        }
    }


    /**
     * Fetches one order's details by tranID through OREGetOrderDetails and returns them as paged
     * Reports built from report's temp list.
     */
    public Response getOrderDetailsReport(TradeAnywhereReport report, Connection conn, Object bI)
    {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlOrderDetails = "{call OREGetOrderDetails(?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try
        {
            belmebexLogger.debug("getOrderDetailsReport: User " + report.requestedBy + " requested for report.");

            callStoredProc = conn.prepareCall(sqlOrderDetails);
            callStoredProc.setString(1, report.sessionNo);
            // The tranID is passed as a string here, with no int parsing.
            callStoredProc.setString(2, report.tranID);
            callStoredProc.setInt(3, report.source);
            callStoredProc.setString(4, report.requestedBy);
            callStoredProc.registerOutParameter(5, Types.INTEGER);
            callStoredProc.registerOutParameter(6, Types.VARCHAR);
            rs = callStoredProc.executeQuery();
            if (rs != null)
                if (report.processResultSet(rs))
                {
                    report.setErrorCode(callStoredProc.getInt(5));
                    report.setMessage(callStoredProc.getString(6));
                }
            if (report.getErrorCode() != 0)
                belmebexLogger.debug("getOrderDetailsReport: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            else
                belmebexLogger.info("getOrderDetailsReport: User " + report.requestedBy + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;
            if (bI != null)
                ((BufferInterface) bI).clearBuffer();
            Report reports[] = new Report[report.getTempList().size()];
            int size = reports.length;
            for (int i = 0; i < reports.length; i++)
            {
                // These pages do not copy clientCode, unlike the date-based paged reports.
                Report rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
                rpt.setResultList((List) report.getTempList().get(i));
                rpt.setColumnList(report.getColumnList());
                reports[i] = rpt;
            }
            if (reports.length > 1)
            {
                reports[reports.length - 1].setDownloadComplete();
                return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
            }
            reports[reports.length - 1].setDownloadComplete();
            reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
            return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
        }
        catch (SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getOrderDetailsReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
                return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(report));
            else
                return new Response(-1, "TradeAnywhereExecution.getOrderDetailsReport:  No Record Found...", null);
        }
        catch (Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getOrderDetailsReport: Exception occurred " + e.getLocalizedMessage());
            // Other failures, including an empty page list, return -1 with "No Records Found".
            return new Response(-1, "No Records Found", null);
        }
    }


    /**
     * Runs OREOrderBookMIS_Inc with the request's timestamp and last-update time as inputs 15 and
     * 16; rows come back through getResponse or as one empty report.
     */
    public Response getPendingOrderReport(TradeAnywhereReport report, Connection conn, Object bI)
    {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlPendingOrder = "{call OREOrderBookMIS_Inc(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try
        {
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
            callStoredProc.setString(12, report.orderCategory);
            callStoredProc.registerOutParameter(13, Types.INTEGER);
            callStoredProc.registerOutParameter(14, Types.VARCHAR);
            callStoredProc.setString(15, report.timeStamp);
            callStoredProc.setString(16, report.lastUpdationTime);

            rs = callStoredProc.executeQuery();
            TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
            if (rs != null)
                if (reports.processResultSet(rs))
                {
                    report.setErrorCode(callStoredProc.getInt(13));
                    report.setMessage(callStoredProc.getString(14));
                }
            if (report.getErrorCode() != 0)
                belmebexLogger.debug("getPendingOrderReport: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            else
                belmebexLogger.info("getPendingOrderReport: User " + report.requestedBy + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;
            if (bI != null)
                ((BufferInterface) bI).clearBuffer();

            reports.setErrorCode(report.getErrorCode());
            reports.setMessage(report.getMessage());
            reports.setReportName(report.getReportName());

            if (reports.getRowSet().size() > 0 && report.getErrorCode() == 0)
                return getResponse(reports);
            else
            {
                Report reps[] = new Report[1];
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                rpt.setLastRecord(report.getTotalNoOfRecords() / 1);
                rpt.setResultList(new ArrayList());
                rpt.setColumnList(report.getColumnList());
                rpt.clientCode = report.clientCode;
                reps[0] = rpt;
                reps[reps.length - 1].setDownloadComplete();
                reps[reps.length - 1].setLastRecord(reps[reps.length - 1].getTotalNoOfRecords());
                reps[reps.length - 1].setMessage(report.getMessage());
                return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reps);
            }
        }
        catch (SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getPendingOrderReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
                return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(report));
            else
                return new Response(-1, "TradeAnywhereExecution.getPendingOrderReport:  No Record Found...", null);
        }
        catch (Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getPendingOrderReport: Exception occurred " + e.getLocalizedMessage());
            // Non-SQL failures return -1 with "No Records Found".
            return new Response(-1, "No Records Found", null);
        }
    }


    /**
     * Runs the M2MBPL procedure for the category in M2MBPLFor; this method serves both the
     * NetPosition and M2MBPL report names.
     */
    public Response getM2MBPLReport(TradeAnywhereReport report, Connection conn, Object bI)
    {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlM2MBPLMIS = "{call OREClientM2MBPLMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try
        {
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
            callStoredProc.setString(10, report.M2MBPLFor);
            callStoredProc.setString(11, report.timeStamp);
            // A null last-update time is sent as a single space, while the timestamp is sent as
            // given.
            if (report.lastUpdationTime == null)
                callStoredProc.setString(12, " ");
            else
                callStoredProc.setString(12, report.lastUpdationTime);
            callStoredProc.registerOutParameter(13, Types.INTEGER);
            callStoredProc.registerOutParameter(14, Types.VARCHAR);

            rs = callStoredProc.executeQuery();
            TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
            if (rs != null)
                if (reports.processResultSet(rs))
                {
                    report.setErrorCode(callStoredProc.getInt(13));
                    report.setMessage(callStoredProc.getString(14));
                }
            if (report.getErrorCode() != 0)
                belmebexLogger.debug("getM2MBPLReport: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            else
                belmebexLogger.info("getM2MBPLReport: User " + report.requestedBy + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;
            if (bI != null)
                ((BufferInterface) bI).clearBuffer();

            reports.setErrorCode(report.getErrorCode());
            reports.setMessage(report.getMessage());
            reports.setReportName(report.getReportName());

            if (reports.getRowSet().size() > 0 && report.getErrorCode() == 0)
                return getResponse(reports);
            else
            {
                Report reps[] = new Report[1];
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                rpt.setLastRecord(report.getTotalNoOfRecords() / 1);
                rpt.setResultList(new ArrayList());
                rpt.setColumnList(report.getColumnList());
                rpt.clientCode = report.clientCode;
                reps[0] = rpt;
                reps[reps.length - 1].setDownloadComplete();
                reps[reps.length - 1].setLastRecord(reps[reps.length - 1].getTotalNoOfRecords());
                reps[reps.length - 1].setMessage(report.getMessage());
                return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reps);
            }
        }
        catch (SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
            {    
                return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(report));
            }    
            else
                return new Response(-1, "TradeAnywhereExecution.getM2MBPLReport:  No Record Found...", null);
        }
        catch (Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLReport: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }


    /**
     * Saves a user's chosen column list for one report type through ORESaveReportColumnList and
     * returns the trading message, retyped to 33, as payload.
     */
    private Response doSaveReport(TradeAnywhereTradingMessage trading, String user, int reportType, String columnList, Connection conn)
    {
        Response response;
        CallableStatement callStoredProc = null;
        String sqlSaveReport = " {call ORESaveReportColumnList (?,?,?,?,?,?)}";
        try
        {
            callStoredProc = conn.prepareCall(sqlSaveReport);
            callStoredProc.setString(1, user);
            // Only the column list matching the report type is passed; the others stay null
            callStoredProc.setString(2, reportType == PENDINGORDERSREPORT ? columnList : null);
            callStoredProc.setString(3, reportType == TRADESREPORT ? columnList : null);
            // Outputs 4 and 5 sit between the column-list inputs, and the net-position list goes
            // last at 6.
            callStoredProc.registerOutParameter(4, Types.INTEGER);
            callStoredProc.registerOutParameter(5, Types.VARCHAR);
            callStoredProc.setString(6, reportType == NETPOSITIONREPORT ? columnList : null);
            callStoredProc.execute();
            int errorCode = callStoredProc.getInt(4);
            String message = callStoredProc.getString(5);
            callStoredProc.close();
            callStoredProc = null;
            // Type 33 is also what executeTradingMessage sets on unsupported requests, so every
            // reply to a trading message carries it.
            trading.setTypeOfMessage(33);
            trading.setMessage("Save Report :" + message);
            response = new Response(errorCode, message, trading);
            return response;
        }
        catch (Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.doSaveReport: Exception occurred " + e.getLocalizedMessage());
            // Any failure, SQL included, becomes errorResponse; no failover check runs here.
            return errorResponse(e);
        }
    }


    /**
     * Handles trading messages by type: 32 saves a report column list, taking the message number
     * as the report type and the message text as the list. Any other type is answered with type
     * 33, code 0 and a not-supported message.
     */
    public Response executeTradingMessage(TradeAnywhereTradingMessage trading, Connection conn)
    {
        Response response;
        try
        {
            switch (trading.getTypeOfMessage())
            {
            case 32:
                // A message number that is not an integer throws NumberFormatException, caught
                // below as errorResponse.
                return doSaveReport(trading, trading.getUser(), Integer.parseInt(trading.getMessageNum()), trading
                        .getMessage(), conn);

            default:
                trading.setTypeOfMessage(33);
                trading.setMessage("The operation requested is not supported by ORE.");
                response = new Response(0, "The operation requested is not supported by ORE.", trading);

                break;
            }
            return response;
        }
        catch (Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.executeTradingMessage: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }


    /**
     * Adds an exercise order through OREExerciseAddOrder and queues the returned packet on
     * success, as placeOrder does.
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
            belmebexLogger.debug("placeExerciseOrder: Request received for user " + order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());

            callStoredProc = conn.prepareCall(sqlPlaceExerciseOrder);
            callStoredProc.setString(1, order.getSessionNo());
            callStoredProc.setString(2, order.getClientCode());
            callStoredProc.setInt(3, order.getSource());
            callStoredProc.setString(4, order.getTradingAccount());
            callStoredProc.setString(5, order.getPassword());
            callStoredProc.setString(6, order.getExchange());
            callStoredProc.setString(7, order.getScrip());
            callStoredProc.setInt(8, order.getQuantity());
            // The exercise type is turned into a string by concatenation with an empty string.
            callStoredProc.setString(9, order.exerciseType + "");
            callStoredProc.setString(10, order.getMarketSegment());
            callStoredProc.setString(11, order.getCurrency());
            callStoredProc.setString(12, order.getOrderPlacedBy());
            callStoredProc.setString(13, order.getRemarks());
            callStoredProc.setString(14, order.productType);

            callStoredProc.setString(15, order.getOrderTerms());
            callStoredProc.registerOutParameter(16, Types.INTEGER);
            callStoredProc.registerOutParameter(17, Types.DECIMAL);
            callStoredProc.registerOutParameter(18, Types.VARCHAR);
            // Warehouse and demat are inputs 19 and 20; 21 and 22 return the packet and queue
            // number.
            callStoredProc.setString(19, order.Warehouse);

            callStoredProc.setInt(20, order.Demat);
            callStoredProc.registerOutParameter(21, Types.VARCHAR);
            callStoredProc.registerOutParameter(22, Types.INTEGER);

            callStoredProc.execute();

            order.setErrorCode(callStoredProc.getInt(16));
            // Outputs 16 to 18 give code, tranID and message; the DECIMAL tranID is read with
            // getInt.
            order.setTranID(callStoredProc.getInt(17) + "");
            order.setMessage(callStoredProc.getString(18));
            packetToQueue = callStoredProc.getString(21);
            QueueNumber = callStoredProc.getInt(22);
            if (order.getErrorCode() != 0)
                belmebexLogger.debug("placeExerciseOrder: User " + order.getClientCode() + "'s request for Placing Exercise order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            else
            {
                belmebexLogger.info("placeExerciseOrder: User " + order.getClientCode() + "'s request for Placing Exercise order was successful with tranID = " + order.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms.");
                if (packetToQueue != null && !packetToQueue.isEmpty())
                {
                    queueName = order.getExchange().toLowerCase() + QueueNumber;

                    if (queueName != null)
                    {
                        status = tradeSendToQueue.MQSend(packetToQueue, queueName);
                    }

                    if (!status)
                    {
                        // Queueing failed: record a rejection response for the order
                        try
                        {
                            // A failed send records a -99800 response with OREAddOrderResponse, as
                            // for a normal order.
                            sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
                            callStoredProc = conn.prepareCall(sqlPlaceOrder);
                            callStoredProc.setString(1, order.getTranID());
                            callStoredProc.setString(2, order.getExchange());
                            callStoredProc.setString(3, null);
                            callStoredProc.setInt(4, -99800);
                            callStoredProc.setString(5, "Error while placing Order in Queue" + queueName);
                            callStoredProc.setDouble(6, 0.0);
                            callStoredProc.registerOutParameter(7, Types.INTEGER);
                            callStoredProc.registerOutParameter(8, Types.VARCHAR);
                            callStoredProc.execute();

                            callStoredProc.close();
                            callStoredProc = null;

                            order.setMessage("Error while placing Exercise Order in Queue");
                            order.setErrorCode(-99800);
                            if (order.getErrorCode() == 0)
                            {
                                belmebexLogger.debug("Error while placing Exercise Order in Queue" + queueName);
                            }

                            return new Response(-99800, "Place Exercise order rejected due to system error, kindly try after some time.", order);
                        }
                        catch (Exception eR)
                        {
                            belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + eR.getLocalizedMessage());
                            return errorResponse(eR);
                        }
                    }
                    else
                        belmebexLogger.debug("Message sent to queue successfully");
                }
            }
            callStoredProc.close();
            callStoredProc = null;
            return new Response(order.getErrorCode(), order.getMessage(), order);
        }
        catch (SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.placeExerciseOrder: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
                return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(order));
            else
                return new Response(-1, "TradeAnywhereExecution.placeExerciseOrder: Exception occurred " + sqlEx.getLocalizedMessage(), null);

        }
        catch (Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.placeExerciseOrder: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }
	
	/** 
	 * Exercise Order 
	 */
	public Response modifyExerciseOrder(TradeAnywhereOrder order, Connection conn){
		// Modifies an exercise order through OREExerciseModifyOrder; the tranID must parse as an
		// int, and a successful result with a packet is queued.
		String packetToQueue = null;
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;
		String sqlModifyOrder = null;
		CallableStatement callStoredProc = null;
		String sqlModifyExerciseOrder = " {call OREExerciseModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}"; 
		long tm = System.currentTimeMillis();

		try{
			belmebexLogger.debug(new StringBuilder("ModifyExerciseOrder: Request received for user ").append(order.getClientCode()).append(" for ").append(order.getExchange()).append(".").append(order.getScrip()).toString());
			callStoredProc = conn.prepareCall(sqlModifyExerciseOrder);
			
			callStoredProc.setString(1,order.getSessionNo());
			callStoredProc.setInt(2,Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3,order.getClientCode());
			callStoredProc.setString(4,order.getTradingAccount());
			callStoredProc.setString(5,order.getPassword());
			callStoredProc.setString(6,order.getExchange());
			callStoredProc.setInt(7,order.getQuantity());
			callStoredProc.setString(8,	order.exerciseType + "");
			callStoredProc.setInt(9,order.getSource());
			callStoredProc.setString(10,order.getOrderPlacedBy());
			// The original remaining quantity goes with the new quantity, as in modifyOrder.
			callStoredProc.setInt(11,order.getOrigRemainingQty());
			callStoredProc.setString(12,order.getMarketSegment());
			callStoredProc.setString(13,order.getRemarks());
			callStoredProc.setString(14,order.getOrderTerms());
			callStoredProc.registerOutParameter(15,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(16,java.sql.Types.VARCHAR);
			callStoredProc.setString(17, order.Warehouse);
			callStoredProc.setInt(18, order.Demat);
			callStoredProc.registerOutParameter(19,java.sql.Types.VARCHAR);
			// Outputs are 15 code, 16 message, 19 packet and 20 queue number; warehouse and demat
			// are inputs 17 and 18.
			callStoredProc.registerOutParameter(20,java.sql.Types.INTEGER);
			
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(15));
			order.setMessage(callStoredProc.getString(16));
			packetToQueue = callStoredProc.getString(19);
			QueueNumber = callStoredProc.getInt(20);
			

			if(order.getErrorCode() != 0){
				belmebexLogger.debug(new StringBuilder("ModifyExerciseOrder: User ").append(order.getClientCode()).append("'s request for Modify Exercise order failed with message ")
				.append(order.getMessage()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			}else{
				belmebexLogger.info(new StringBuilder("ModifyExerciseOrder: User ").append(order.getClientCode()).append("'s request for Modify Exercise order was successful with tranID = ")
				.append(order.getTranID()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
				if (packetToQueue != null && !packetToQueue.isEmpty())
				{
					queueName=new StringBuilder((order.getExchange().toLowerCase())).append(QueueNumber).toString();
					if(queueName != null)
					{
						status = tradeSendToQueue.MQSend(packetToQueue,queueName);
					}
					if(status == false)
					{
						try{
							// A failed send calls OREModifyOrderRequestReject with -99801 for the
							// tranID and a zero fifth argument.
							sqlModifyOrder = " {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";
							callStoredProc = conn.prepareCall(sqlModifyOrder);
							callStoredProc.setString(1, order.getTranID());
							callStoredProc.setString(2, order.getExchange());
							callStoredProc.setInt(3, -99801);
							callStoredProc.setString(4,new StringBuilder("Error while placing Order in Queue").append(queueName).toString());
							callStoredProc.setDouble(5, 0);
							callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);

							callStoredProc.execute();

							callStoredProc.close();
							callStoredProc = null;
							
							order.setMessage("Error while Modifying Exercise Order in Queue");
							order.setErrorCode(-99801);
							
							if(order.getErrorCode() == 0)
							{
								belmebexLogger.debug(new StringBuilder("Error while placing Modify Exercise Order in Queue").append(queueName).toString());
							}
							Response response = new Response(-99802, "Modify Exercise order rejected due to system error, kindly try after some time.", order);
							return response;

						}catch (Exception eR) {
							belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.placeOrder: Exception occurred ").append(eR.getLocalizedMessage()).toString());
							return errorResponse(eR);
						}

					}
					else{
						belmebexLogger.debug("Message sent to queue successfully");
					}
				}

			}

			// Reached on failure, an empty packet or a sent packet; closes the original call.
			callStoredProc.close();
			callStoredProc = null;


			Response response = new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		}catch (SQLException sqlEx){
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
			if(checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			} else {
				return new Response(-1,new StringBuilder("TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
			}
		} catch (Exception e) {
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}

	}

	/**
	 * Cancels an exercise order through OREExerciseCancelOrder; the tranID must parse as an int,
	 * and on success the packet is queued.
	 */
	public Response cancelExerciseOrder(TradeAnywhereOrder order,Connection conn){
		
		String packetToQueue = null;
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;
		String sqlCancelOrder = null;
		CallableStatement callStoredProc = null;
		String sqlCancelExerciseOrder = " {call OREExerciseCancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?)}"; 
		long tm = System.currentTimeMillis();

		try{
			
			belmebexLogger.debug(new StringBuilder("CancelExerciseOrder: Request received for user ").append(order.getClientCode()).append(" for ").append(order.getExchange()).append(".").append(order.getScrip()).toString());
			callStoredProc = conn.prepareCall(sqlCancelExerciseOrder);
		
			callStoredProc.setString(1,order.getSessionNo());
			callStoredProc.setInt(2,Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3,order.getClientCode());
			callStoredProc.setString(4,order.getTradingAccount());
			callStoredProc.setString(5,order.getPassword());
			callStoredProc.setString(6,order.getExchange());
			callStoredProc.setString(7,order.getOrderPlacedBy());
			callStoredProc.setInt(8,order.getSource());
			callStoredProc.setString(9,order.getRemarks());
			// All four trailing parameters are outputs: code, message, packet and queue number.
			callStoredProc.registerOutParameter(10,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(11,java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(12,java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(13,java.sql.Types.INTEGER);
		
			callStoredProc.execute();
		
			
			order.setErrorCode(callStoredProc.getInt(10));
			order.setMessage(callStoredProc.getString(11));
			packetToQueue = callStoredProc.getString(12);
			QueueNumber = callStoredProc.getInt(13);
			
			
		
			if(order.getErrorCode() != 0){
				belmebexLogger.debug(new StringBuilder("cancelExerciseOrder: User ").append(order.getClientCode()).append("'s request for cancel Exercise order failed with message ")
				.append(order.getMessage()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			}else{
				belmebexLogger.info(new StringBuilder("cancelExerciseOrder: User ").append(order.getClientCode()).append("'s request for cancel Exercise order was successful with tranID = ")
				.append(order.getTranID()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
				if (packetToQueue != null && !packetToQueue.isEmpty())
				{
					queueName=new StringBuilder((order.getExchange().toLowerCase())).append(QueueNumber).toString();
					if(queueName!= null)
					{
						status = tradeSendToQueue.MQSend(packetToQueue,queueName);
					}
					if(status == false)
					{
						try{
							// A failed send calls ORECancelOrderRequestReject with -99802, as a
							// normal cancel does.
							sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
							callStoredProc = conn.prepareCall(sqlCancelOrder);
							callStoredProc.setString(1, order.getTranID());
							callStoredProc.setString(2, order.getExchange());
							callStoredProc.setInt(3, -99802);
							callStoredProc.setString(4,new StringBuilder("Error while placing Order in Queue").append(queueName).toString());
							callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

							callStoredProc.execute();

							callStoredProc.close();
							callStoredProc = null;
							
							order.setMessage("Error while Cancelling Exercise Order in Queue");
							order.setErrorCode(-99802);
							
							if(order.getErrorCode() == 0)
							{
								belmebexLogger.debug(new StringBuilder("Error while placig Cancel Exercise Order in Queue").append(queueName).toString());
							}

							Response response = new Response(-99802, "Placing Cancel Exercise order rejected due to system error, kindly try after some time.", order);
							return response;

						}catch (Exception eR) {
							belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.CancelExercise Order: Exception occurred ").append(eR.getLocalizedMessage()).toString());
							return errorResponse(eR);
						}
					}
					else{
						belmebexLogger.debug("Message sent to queue successfully");
					}
				}

			}
		
			callStoredProc.close();
			callStoredProc = null;

			
			Response response = new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		}catch (SQLException sqlEx){
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.cancelExerciseOrder: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
			if(checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			} else {
				return new Response(-1,new StringBuilder("TradeAnywhereExecution.cancelExerciseOrder: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
			}
		} catch (Exception e) {
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.cancelExerciseOrder: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}	

	}

	/**
	 * Runs the trade-modify log procedure and returns cached rows through getResponse or one empty
	 * report.
	 */
	public Response getTradeModifyLogReport(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlTradeModifyLog = "{call ORETradeModifyLogMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try{

			belmebexLogger.debug(new StringBuilder("getTradeModifyReport: User ").append(report.requestedBy).append(" requested for report.").toString());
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
			callStoredProc.setInt(11,report.getReportType());

			// Null last-update date and time are each sent as a single space.
			if(report.lastUpdationDate == null)
				callStoredProc.setString(12," ");
			else
				callStoredProc.setString(12, report.lastUpdationDate);
			if(report.lastUpdationTime == null)
				callStoredProc.setString(13," ");
			else
				callStoredProc.setString(13, report.lastUpdationTime);

			callStoredProc.registerOutParameter(14, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(15, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
			// processResultSet runs only when rs is non-null, because && stops at the first false
			// operand.
			if(rs != null && reports.processResultSet(rs))
			{
				report.setErrorCode(callStoredProc.getInt(14));
				report.setMessage(callStoredProc.getString(15));
			}

			callStoredProc.close();
			callStoredProc = null;
			if(rs != null)
				rs = null;

			if(report.getErrorCode() != 0){
				belmebexLogger.debug(new StringBuilder("getTradeModifyReport: User ").append(report.requestedBy).append("'s request for report failed with message ").
						append(report.getMessage()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			}else{
				belmebexLogger.info(new StringBuilder("getTradeModifyReport: User ").append(report.requestedBy).append("'s request for report was successful in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			}

			if(buffer!=null)
				((BufferInterface)buffer).clearBuffer();

			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			if(reports.getRowSet().size() > 0 && report.getErrorCode() == 0)
				return getResponse(reports);
			else{
				Report rpt[] = new Report[1];
				TradeAnywhereReport trpt = new TradeAnywhereReport();
				trpt.setReportName(report.getReportName());
				trpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				trpt.setLastRecord(report.getTotalNoOfRecords()/1);
				trpt.setResultList(new ArrayList<>());
				trpt.setColumnList(report.getColumnList());
				trpt.clientCode = report.clientCode;
				rpt[0] = trpt;
				rpt[rpt.length-1].setDownloadComplete();
				rpt[rpt.length-1].setLastRecord(rpt[rpt.length-1].getTotalNoOfRecords());
				rpt[rpt.length-1].setMessage(report.getMessage());
				return new Response(report.getErrorCode(),report.getReportName() +": " + report.getMessage(),rpt);
			}

		}catch (SQLException sqlEx){
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getTradeModifyReport: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
			if(checkSQLStatus(sqlEx,report.clientCode,report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
			} else {
				return new Response(-1,"TradeAnywhereExecution.getTradeModifyReport:  No Record Found...", null);
			}
		}catch(Exception e){
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getTradeModifyReport: Exception occurred ").append(e.getLocalizedMessage()).toString(), e);
			// Non-SQL failures return -1 with "No Records Found", with the exception logged.
			return new Response(-1,"No Records Found", null);
		}
	}

	/**
	 * Runs ORETradeHistoryMIS for a date range and returns cached rows or one empty report.
	 */
	public Response getHistoryTrades(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlTradeHistory = "{call ORETradeHistoryMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try{

			belmebexLogger.debug(new StringBuilder("OREGetHistoryTrades: User ").append(report.requestedBy).append(" requested for report.").toString());
			callStoredProc = conn.prepareCall(sqlTradeHistory);

			callStoredProc.setString(1, report.sessionNo);
			// Parameter 2 depends on source: 7 sends the requester, 6 the client code, and any
			// other source leaves it unset.
			if(report.source == 7){
				callStoredProc.setString(2, report.requestedBy);
			}
			else if(report.source == 6) {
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
			callStoredProc.setInt(11,report.getReportType());
			// The from and to dates are sent as strings, and parameter 14 is always null.
			callStoredProc.setString(12,report.fromDate);
			callStoredProc.setString(13,report.toDate);
			callStoredProc.setString(14, null);
			callStoredProc.registerOutParameter(15, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(16, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();

			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
			if(rs != null && reports.processResultSet(rs))
			{
				report.setErrorCode(callStoredProc.getInt(15));
				report.setMessage(callStoredProc.getString(16));
			}


			if(report.getErrorCode() != 0){
				belmebexLogger.debug(new StringBuilder("OREGetHistoryTrades: User ").append(report.requestedBy).append("'s request for report failed with message ").
						append(report.getMessage()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			}else{
				belmebexLogger.info(new StringBuilder("OREGetHistoryTrades: User ").append(report.requestedBy).append("'s request for report was successful in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			}

			callStoredProc.close();
			callStoredProc = null;
			if(rs != null)
				rs = null;

			if(buffer!=null)
				((BufferInterface)buffer).clearBuffer();

			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			if(reports.getRowSet().size() > 0 && report.getErrorCode() == 0)
				return getResponse(reports);
			else{
				Report rpt[] = new Report[1];
				TradeAnywhereReport trpt = new TradeAnywhereReport();
				trpt.setReportName(report.getReportName());
				trpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				trpt.setLastRecord(report.getTotalNoOfRecords()/1);
				trpt.setResultList(new ArrayList<>());
				trpt.setColumnList(report.getColumnList());
				trpt.clientCode = report.clientCode;
				rpt[0] = trpt;
				rpt[rpt.length-1].setDownloadComplete();
				rpt[rpt.length-1].setLastRecord(rpt[rpt.length-1].getTotalNoOfRecords());
				rpt[rpt.length-1].setMessage(report.getMessage());
				return new Response(report.getErrorCode(),report.getReportName() +": " + report.getMessage(),rpt);
			}

		}catch (SQLException sqlEx){
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.OREGetHistoryTrades: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
			if(checkSQLStatus(sqlEx,report.clientCode,report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
			} else {
				return new Response(-1,"TradeAnywhereExecution.OREGetHistoryTrades:  No Record Found...", null);
			}
		} catch (Exception e) {
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.OREGetHistoryTrades: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}
  
  /**
   * getM2MBPLYesterdayReport
   * 
   * @param report TradeAnywhereReport
   * @param conn Connection
   * @param bI Object
   * @return Response
   */
  public Response getM2MBPLYesterdayReport(TradeAnywhereReport report, Connection conn, Object bI) 
  {
    // Runs OREClientM2MBPLMISPrevious__CTCL and returns paged Reports built from report's temp
    // list.
    ResultSet rs = null;
    CallableStatement callStoredProc = null;
    String sqlM2MBPLMIS = "{call OREClientM2MBPLMISPrevious__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
    long tm = System.currentTimeMillis();
    
    try
    {
      belmebexLogger.debug("getM2MBPLYesterdayReport: User " + report.requestedBy + " requested for report.");
      callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
      
      callStoredProc.setString(1,  report.sessionNo);   
      callStoredProc.setString(2,  report.clientCode);   
      callStoredProc.setString(3,  report.tradingAccount);
      callStoredProc.setString(4,  report.exchange);
      callStoredProc.setString(5,  report.group);
      callStoredProc.setString(6,  report.scrip);
      callStoredProc.setString(7,  report.orderBY);
      callStoredProc.setString(8,  report.requestedBy);
      callStoredProc.setInt(9, report.source); 
      
      callStoredProc.setString(10, report.M2MBPLFor); 
      // Last-update date and time are sent as given, nulls included, with no space substitution.
      callStoredProc.setString(11, report.lastUpdationDate); 
      callStoredProc.setString(12, report.lastUpdationTime); 
      
      callStoredProc.registerOutParameter(13, Types.INTEGER);   // Error Code
      callStoredProc.registerOutParameter(14, Types.VARCHAR);   // Error Message
      
      rs = callStoredProc.executeQuery();
      
      if (rs != null) {
        if (report.processResultSet(rs)) {
          report.setErrorCode(callStoredProc.getInt(13));
          report.setMessage(callStoredProc.getString(14));
        }
      }
      if(report.getErrorCode() != 0)
      {
        belmebexLogger.debug("getM2MBPLYesterdayReport: User " + report.requestedBy + "'s request for report failed " + 
          		"with message " + report.getMessage() + " in "+(System.currentTimeMillis()-tm)+"ms.");
      } else {
        belmebexLogger.info("getM2MBPLYesterdayReport: User " + report.requestedBy + "'s request for report was successful " + 
            "in "+(System.currentTimeMillis()-tm)+"ms.");
      }
      callStoredProc.close();
      callStoredProc = null;
      if (rs != null) {
        rs = null;
      }
      if(bI != null)
      {
        ((BufferInterface)bI).clearBuffer();
      }
      
      Report[] reports = new Report[report.getTempList().size()];
      int size = reports.length;
      TradeAnywhereReport rpt = null;
      for (int i = 0; i < reports.length; i++) {
        rpt = new TradeAnywhereReport();
        rpt.setReportName(report.getReportName());
        rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
        // Last-record values count down as in getClientActivityDate: 100 records on 2 pages give
        // 50 and then 100.
        rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
        rpt.setResultList((List) report.getTempList().get(i));
        rpt.setColumnList(report.getColumnList());
        rpt.clientCode = report.clientCode;
        reports[i] = rpt;
      }
      if (reports.length > 1) {
        reports[reports.length - 1].setDownloadComplete();
      } else {
        reports[reports.length - 1].setDownloadComplete();
        reports[reports.length - 1].setLastRecord(reports[reports.length - 1]
            .getTotalNoOfRecords());
      }
      return  new Response(report.getErrorCode(),report.getReportName()+": "+report.getMessage(), reports);
    }
    catch (SQLException sqlEx)
    {
      belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLYesterdayReport: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
      if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
        return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
      }
      return new Response(-1,"TradeAnywhereExecution.getM2MBPLYesterdayReport:  No Record Found...",null);
    }
    catch (Exception e)
    {
      belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLYesterdayReport: Exception occurred "+e.getLocalizedMessage(),e);
      return errorResponse(e);
    }
  }

/**
 * getExerciseReport
 *
 * @param report TradeAnywhereReport
 * @param conn Connection
 * @param bI Object
 *
 * @return Response
 */
public Response getExerciseReport(TradeAnywhereReport report, Connection conn, Object bI) {
    // Serves ExerciseReport and DeliveryReport through one procedure; the report name is not
    // passed to it, so both send the same inputs.
    ResultSet rs = null;
    CallableStatement callStoredProc = null;
    String sqlExericseReport = "{call OREExerciseOrderMIS_FT(?,?,?,?,?,?,?,?,?,?,?,?)}";
    long tm = System.currentTimeMillis();

    try {
        belmebexLogger.debug("getExerciseReport: User " + report.requestedBy + " requested for report.");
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

        TradeAnywhereCachedReport reports = null;
        reports = new TradeAnywhereCachedReport();

        // Outputs 11 and 12 are read only when rows were cached.
        if (rs != null) {
            if (reports.processResultSet(rs)) {
                report.setErrorCode(callStoredProc.getInt(11));
                report.setMessage(callStoredProc.getString(12));
            }
        }
        if (report.getErrorCode() != 0) {
            belmebexLogger.debug("getExericseReport: User " + report.requestedBy + "'s request for report failed " +
                    "with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        } else {
            belmebexLogger.info("getExericseReport: User " + report.requestedBy + "'s request for report was successful " +
                    "in " + (System.currentTimeMillis() - tm) + "ms.");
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
        
        if((reports.getRowSet().size() > 0) && (report.getErrorCode() == 0)){
            return getResponse(reports);
        }else{
        	// No rows or an error: send a single empty report carrying the message
        	Report[] reports1 = new Report[1];
            TradeAnywhereReport rpt = null;
            rpt = new TradeAnywhereReport();
            rpt.setReportName(report.getReportName());
            rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
            rpt.setLastRecord(report.getTotalNoOfRecords() / 1);
            rpt.setResultList(new ArrayList());
            rpt.setColumnList(report.getColumnList());
            rpt.clientCode = report.clientCode;
            reports1[0] = rpt;
            reports1[reports1.length - 1].setDownloadComplete();
            reports1[reports1.length - 1].setLastRecord(reports1[reports1.length - 1].getTotalNoOfRecords());
            reports1[reports1.length - 1].setMessage(report.getMessage());
            return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports1);
        }
       	
    } catch (SQLException sqlEx) {
        belmebexLogger.warn("TradeAnywhereExecution.getExericseReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
        if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
            return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
        }
        return new Response(-1, "TradeAnywhereExecution.getExericseReport:  No Record Found...", null);
    } catch (Exception e) {
        belmebexLogger.warn("TradeAnywhereExecution.getExericseReport: Exception occurred " + e.getLocalizedMessage());
        return errorResponse(e);
    }
}

	/**
	 * get2L3LActivityLog
	 * 
	 * @param report TradeAnywhereReport
	 * @param conn Connection
	 * @param bI Object
	 * @return Response
	 */
	 public Response get2L3LActivityLog(TradeAnywhereReport report, Connection conn, Object bI) 
	  {
	    // Runs OREClientActivity2L3LMIS for one report date and returns the report itself, holding
	    // its processed rows, with the message prefixed by the report name.
	    ResultSet rs = null;
	    CallableStatement callStoredProc = null;
	    String sql2L3LActivityLog = "{call OREClientActivity2L3LMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	    long tm = System.currentTimeMillis();
	    
	    try
	    {
	      belmebexLogger.debug("get2L3LActivityLog: User " + report.requestedBy + " requested for report.");
	      callStoredProc = conn.prepareCall(sql2L3LActivityLog);
	      
	      callStoredProc.setString(1,  report.sessionNo);   
	      callStoredProc.setString(2,  report.clientCode);   
	      callStoredProc.setString(3,  report.tradingAccount);
	      callStoredProc.setString(4,  report.exchange);
	      callStoredProc.setString(5,  report.group);
	      callStoredProc.setString(6,  report.scrip);
	      callStoredProc.setString(7,  report.reportDate);
	      callStoredProc.setString(8,  report.orderBY);	      
	      callStoredProc.setInt(9, report.source); 
	      callStoredProc.setString(10, report.requestedBy); 
	      callStoredProc.setInt(11, report.getReportType()); 
	      callStoredProc.setString(12,  report.orderType);
	      callStoredProc.setString(13, report.orderCategory); 
	      
	      callStoredProc.registerOutParameter(14, Types.INTEGER);   // Error Code
	      callStoredProc.registerOutParameter(15, Types.VARCHAR);   // Error Message
	      
	      rs = callStoredProc.executeQuery();
	      if (rs != null) {
	        if (report.processResultSet(rs)) {
	          report.setErrorCode(callStoredProc.getInt(14));
	          report.setMessage(callStoredProc.getString(15));
	        }
	      }
	      if(report.getErrorCode() != 0)
	      {
	        belmebexLogger.debug("get2L3LActivityLog: User " + report.requestedBy + "'s request for report failed " + 
	          		"with message " + report.getMessage() + " in "+(System.currentTimeMillis()-tm)+"ms.");
	      } else {
	        belmebexLogger.info("get2L3LActivityLog: User " + report.requestedBy + "'s request for report was successful " + 
	            "in "+(System.currentTimeMillis()-tm)+"ms.");
	      }
	      callStoredProc.close();
	      callStoredProc = null;
	      if (rs != null) {
	        rs = null;
	      }
	      if(bI != null)
	      {
	        ((BufferInterface)bI).clearBuffer();
	      }
	      return new Response(report.getErrorCode(),report.getReportName()+": "+report.getMessage(),report);
	    }
	    catch (SQLException sqlEx)
	    {
	      belmebexLogger.warn("TradeAnywhereExecution.get2L3LActivityLog: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
	      if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
	        return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
	      }
	      return new Response(-1,"TradeAnywhereExecution.get2L3LActivityLog:  No Record Found...",null);
	    }
	    catch (Exception e)
	    {
	      belmebexLogger.warn("TradeAnywhereExecution.get2L3LActivityLog: Exception occurred "+e.getLocalizedMessage());
	      return errorResponse(e);
	    }
	  }
	/**
	 * getConvertToMargin
	 * 
	 * @param order TradeAnywhereOrder
	 * @param conn Connection
	 * @return Response
	 */
	 public Response getConvertToMargin(TradeAnywhereOrder order, Connection conn) 
	  {
	    // Converts a delivery position to margin through
	    // OreConvertDeliveryTomarginFromNetPosition; execute is used because no rows are read, and
	    // the order carries back the code and message.
	    ResultSet rs = null;
	    CallableStatement callStoredProc = null;
	    String sqlConvertToMargin = "{call OreConvertDeliveryTomarginFromNetPosition (?,?,?,?,?,?,?,?,?,?,?)}";
	    long tm = System.currentTimeMillis();
	    
	    try
	    {
	      belmebexLogger.debug("getConvertToMargin: User " + order.getClientCode() + " requested for report.");
	      callStoredProc = conn.prepareCall(sqlConvertToMargin);
	      
	      callStoredProc.setString(1,  order.getSessionNo());   
	      callStoredProc.setString(2,  order.getClientCode());   
	      callStoredProc.setString(3,  order.getScrip());
	      callStoredProc.setInt(4,  order.getSource());
	      callStoredProc.setString(5,  order.getExchange());
	      callStoredProc.setString(6,  order.getBuySellType());
	      callStoredProc.setInt(7,  order.getQuantity());
	      // Input 8 is always an empty string, and the delivery flag goes last at 11, after the
	      // two outputs.
	      callStoredProc.setString(8,  "");	      
	      callStoredProc.registerOutParameter(9, Types.INTEGER);   // Error Code
	      callStoredProc.registerOutParameter(10, Types.VARCHAR);   // Error Message
	      callStoredProc.setString(11,  order.deliveryFlag);
	      
	      callStoredProc.execute();
	      
          order.setErrorCode(callStoredProc.getInt(9));
          order.setMessage(callStoredProc.getString(10));
          
	      if(order.getErrorCode() != 0)
	      {
	        belmebexLogger.debug("getConvertToMargin: User " + order.getClientCode() + "'s request for report failed " + 
	          		"with message " + order.getMessage() + " in "+(System.currentTimeMillis()-tm)+"ms.");
	      } else {
	        belmebexLogger.info("getConvertToMargin: User " + order.getClientCode() + "'s request for report was successful " + 
	            "in "+(System.currentTimeMillis()-tm)+"ms.");
	      }
	      callStoredProc.close();
	      callStoredProc = null;
	      
	      // The response message is prefixed with the method name.
	      return new Response(order.getErrorCode(),"getConvertToMargin: "+order.getMessage(),order);
	    }
	    catch (SQLException sqlEx)
	    {
	      belmebexLogger.warn("TradeAnywhereExecution.getConvertToMargin: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
	      if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
	        return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
	      }
	      return new Response(-1,"TradeAnywhereExecution.getConvertToMargin: Exception occurred "+sqlEx.getLocalizedMessage(),null);
	    }
	    catch (Exception e)
	    {
	      belmebexLogger.warn("TradeAnywhereExecution.getConvertToMargin: Exception occurred "+e.getLocalizedMessage());
	      return errorResponse(e);
	    }
	  }
	/**
	 * getConvertToDelivery
	 * 
	 * @param order TradeAnywhereOrder
	 * @param conn Connection
	 * @return Response
	 */
	 public Response getConvertToDelivery(TradeAnywhereOrder order, Connection conn) 
	  {
	    // Converts margin to delivery with the same parameter layout and response shape as
	    // getConvertToMargin.
	    ResultSet rs = null;
	    CallableStatement callStoredProc = null;
	    String sqlConvertToDelivery = "{call OreConvertMarginToDeliveryFromNetPosition(?,?,?,?,?,?,?,?,?,?,?)}";
	    long tm = System.currentTimeMillis();
	    
	    try
	    {
	      belmebexLogger.debug("getConvertToDelivery: User " + order.getClientCode() + " requested for report.");
	      callStoredProc = conn.prepareCall(sqlConvertToDelivery);
	      
	      callStoredProc.setString(1,  order.getSessionNo());   
	      callStoredProc.setString(2,  order.getClientCode());   
	      callStoredProc.setString(3,  order.getScrip());
	      callStoredProc.setInt(4,  order.getSource());
	      callStoredProc.setString(5,  order.getExchange());
	      callStoredProc.setString(6,  order.getBuySellType());
	      callStoredProc.setInt(7,  order.getQuantity());
	      callStoredProc.setString(8,  "");

	      callStoredProc.registerOutParameter(9, Types.INTEGER);   // Error Code
	      callStoredProc.registerOutParameter(10, Types.VARCHAR);   // Error Message
	      callStoredProc.setString(11,  order.deliveryFlag);

	      callStoredProc.execute();
	      
          order.setErrorCode(callStoredProc.getInt(9));
          order.setMessage(callStoredProc.getString(10));
          
	      if(order.getErrorCode() != 0)
	      {
	        belmebexLogger.debug("getConvertToDelivery: User " + order.getClientCode() + "'s request for report failed " + 
	          		"with message " + order.getMessage() + " in "+(System.currentTimeMillis()-tm)+"ms.");
	      } else {
	        belmebexLogger.info("getConvertToDelivery: User " + order.getClientCode() + "'s request for report was successful " + 
	            "in "+(System.currentTimeMillis()-tm)+"ms.");
	      }
	      callStoredProc.close();
	      callStoredProc = null;
	      return new Response(order.getErrorCode(),"getConvertToDelivery : "+order.getMessage(),order);
	    }
	    catch (SQLException sqlEx)
	    {
	      belmebexLogger.warn("TradeAnywhereExecution.getConvertToDelivery: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
	      if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
	        return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
	      }
	      return new Response(-1,"TradeAnywhereExecution.getConvertToDelivery: Exception occurred "+sqlEx.getLocalizedMessage(),null);
	    }
	    catch (Exception e)
	    {
	      belmebexLogger.warn("TradeAnywhereExecution.getConvertToDelivery: Exception occurred "+e.getLocalizedMessage());
	      return errorResponse(e);
	    }
	  }
	
	/**
	 * Runs OREClientM2MBPLMISCurrent__CTCL with the timestamp and last-update time sent as given;
	 * rows come back through getResponse or as one empty report.
	 */
	public Response getM2MBPLTodayReport(TradeAnywhereReport report,  Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlM2MBPLMIS ="{call OREClientM2MBPLMISCurrent__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		
		long tm =System.currentTimeMillis();
		try{
			belmebexLogger.debug("getM2MBPLTodayReport: User "+report.requestedBy+" requested for report.");
			callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3,report.tradingAccount);
			callStoredProc.setString(4,report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7,report.orderBY);
			callStoredProc.setString(8,report.requestedBy);
			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.M2MBPLFor);
			callStoredProc.setString(11,report.timeStamp);
			callStoredProc.setString(12, report.lastUpdationTime);
			callStoredProc.registerOutParameter(13, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			TradeAnywhereCachedReport reports =new TradeAnywhereCachedReport();
			if (rs!=null) {
				if(reports.processResultSet(rs)) {
				
					report.setErrorCode(callStoredProc.getInt(13));
					report.setMessage(callStoredProc.getString(14));
				}
			}
			
			if (report.getErrorCode()!=0) {
				belmebexLogger.debug("getM2MBPLTodayReport: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			} else {
				belmebexLogger.info("getM2MBPLTodayReport: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
			}
				
			callStoredProc.close();
			callStoredProc = null;
			
			if (rs != null) {
				rs = null;
			}//end of if
			if (bI != null) {
				((com.belmebex.tradeanywhere.httptradingserver.BufferInterface)bI).clearBuffer();
			}//end of if
			
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			
			Response response;
			if(reports.getRowSet().size() > 0 && report.getErrorCode()==0)
			 response = getResponse(reports);
			else{
				Report[] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/1);
				rpt.setResultList(new ArrayList<>());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode=report.clientCode;
				emptySet[0] = rpt;
				emptySet[emptySet.length-1].setDownloadComplete();
				emptySet[emptySet.length-1].setLastRecord(emptySet[emptySet.length-1].getTotalNoOfRecords());
				emptySet[emptySet.length-1].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(),(report.getReportName() + ": " +report.getMessage()), emptySet);
							
			}
			return response;
		}
		 catch(SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLTodayReport: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode,report.requestedBy) ) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			else { 
			  return new Response(-1,"TradeAnywhereExecution.getM2MBPLTodayReport:  No Record Found...", null);
			}
		 }
		catch(Exception e){
			belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLTodayReport: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	/**
	 * Runs OREClientDealerMap for the requester; inputs 2, 5 and 7 are always null, so the client
	 * code is not sent, and rows come back cached or as one empty report.
	 */
	public Response getClientInformation(TradeAnywhereReport report,  Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlClientInformation ="{call OREClientDealerMap(?,?,?,?,?,?,?,?,?)}";
		long tm =System.currentTimeMillis();
		try{
			belmebexLogger.debug("getClientInformation: User "+report.requestedBy+" requested for report.");
			callStoredProc = conn.prepareCall(sqlClientInformation);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, null);
			callStoredProc.setInt(3,report.source);
			callStoredProc.setString(4,report.requestedBy);
			callStoredProc.setString(5,null);
			callStoredProc.setString(6, report.timeStamp);
			callStoredProc.setString(7,null);
			callStoredProc.registerOutParameter(8, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(9, java.sql.Types.VARCHAR);
		
			rs = callStoredProc.executeQuery();
			TradeAnywhereCachedReport reports =new TradeAnywhereCachedReport();
			if (rs!=null) {
				if(reports.processResultSet(rs)) {
				
					report.setErrorCode(callStoredProc.getInt(8));
					report.setMessage(callStoredProc.getString(9));
				}
			}
			
			if (report.getErrorCode()!=0) {
				belmebexLogger.debug("getClientInformation: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			} else {
				belmebexLogger.info("getClientInformation: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
			}
				
			callStoredProc.close();
			callStoredProc = null;
			
			if (rs != null) {
				rs = null;
			}//end of if
			if (bI != null) {
				((com.belmebex.tradeanywhere.httptradingserver.BufferInterface)bI).clearBuffer();
			}//end of if
			
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			
			Response response;
			if(reports.getRowSet().size() > 0 && report.getErrorCode()==0)
			 response = getResponse(reports);
			else{
				Report[] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/1);
				rpt.setResultList(new ArrayList<>());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode=report.clientCode;
				emptySet[0] = rpt;
				emptySet[emptySet.length-1].setDownloadComplete();
				emptySet[emptySet.length-1].setLastRecord(emptySet[emptySet.length-1].getTotalNoOfRecords());
				emptySet[emptySet.length-1].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(),(report.getReportName() + ": " +report.getMessage()), emptySet);
							
			}
			return response;
		}
		 catch(SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getClientInformation: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode,report.requestedBy) ) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			else { 
			  return new Response(-1,"TradeAnywhereExecution.getClientInformation:  No Record Found...", null);
			}
		 }
		catch(Exception e){
			belmebexLogger.warn("TradeAnywhereExecution.getClientInformation: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	
	/**
	 * Reads nine margin figures from OREGetDetailedMargin output parameters and returns them as
	 * label#value strings in report's temp list.
	 */
	public Response getConsolidatedMargin(TradeAnywhereReport report,  Connection conn, Object bI) {
		CallableStatement callStoredProc = null;
		String sqlConsolidatedMargin ="{call OREGetDetailedMargin(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm =System.currentTimeMillis();		
		try{
			
			belmebexLogger.debug("getConsolidatedMargins: User "+report.requestedBy+" requested for report.");
			callStoredProc = conn.prepareCall(sqlConsolidatedMargin);
			// Every figure is rounded to at most two decimals with default-locale grouping, for
			// example 1234567.891 becomes 1,234,567.89 in an English locale.
			nFormat.setMaximumFractionDigits(2);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			// Outputs 3 to 11 are the figures, 12 the code and 13 the message; only session and
			// client code are inputs.
			callStoredProc.registerOutParameter(3, java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(4, java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(5, java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(6, java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(7, java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(8, java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(9, java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(10, java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(11, java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(12, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(13, java.sql.Types.VARCHAR);
		    callStoredProc.execute();
			
		    List v = new ArrayList();
		    v.add("Ledger Balance#"+nFormat.format(callStoredProc.getDouble(3)));
		    v.add("Intraday Margin#"+nFormat.format(callStoredProc.getDouble(4)));
		    v.add("Limit Available in Delivery#"+nFormat.format(callStoredProc.getDouble(5)));
		    // The list order differs from parameter order: the intraday limit from output 8 comes
		    // before the withdrawal request (6) and span margin (7).
		    v.add("Limit Available for Intraday#"+nFormat.format(callStoredProc.getDouble(8)));
		    v.add("Funds Withdrawal Request#"+nFormat.format(callStoredProc.getDouble(6)));
		    v.add("Margin Used for Span#"+nFormat.format(callStoredProc.getDouble(7)));
		    v.add("Funds Against Collateral#"+nFormat.format(callStoredProc.getDouble(9)));
		    v.add("Value of A category Stock#"+nFormat.format(callStoredProc.getDouble(10)));
		    v.add("Value of Z category Stock#"+nFormat.format(callStoredProc.getDouble(11)));
		    // The multiplier is fixed, giving the string "Multiplier#0.0".
		    v.add("Multiplier#"+0.0);
			
			report.setErrorCode(callStoredProc.getInt(12));
			report.setMessage(callStoredProc.getString(13));
			
			if (report.getErrorCode()!=0) {
				belmebexLogger.debug("getConsolidatedMargins: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			} else {
				belmebexLogger.info("getConsolidatedMargins: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
			}
				
			callStoredProc.close();
			callStoredProc = null;
			
			if (bI != null) {
				((com.belmebex.tradeanywhere.httptradingserver.BufferInterface)bI).clearBuffer();
			}//end of if
			// The figures go into the temp list of the request report, which is returned as the
			// payload.
			report.setTempList(v);
			Response response = new Response(report.getErrorCode(),(report.getReportName() + ": " +report.getMessage()), report);
					return response;	
			
		 }
		 catch(SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getConsolidatedMargins: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode,report.requestedBy) ) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			else { 
			  return new Response(-1,"TradeAnywhereExecution.getConsolidatedMargins:  No Record Found...", null);
			}
		 }
		catch(Exception e){
			belmebexLogger.warn("TradeAnywhereExecution.getConsolidatedMargins: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}	
	
	/**
	 * Releases bulk orders through OREReleaseBulkOrders for the order's tranID, passed as a
	 * string, and returns the procedure's code and message on the order.
	 */
	public Response submitAllBulkOrders(TradeAnywhereOrder order,
			Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlSubmitAllBulkOrder = " {call OREReleaseBulkOrders (?,?,?,?,?,?)}";
		long tm =System.currentTimeMillis();		
		try{
			belmebexLogger.debug("submitAllBulkOrders: Request received for user "+order.getClientCode());
			
			callStoredProc = conn.prepareCall(sqlSubmitAllBulkOrder);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getTranID());
			callStoredProc.setString(3, order.getOrderPlacedBy());
			callStoredProc.setInt(4, order.getSource());
			
			
			callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
		    callStoredProc.execute();
		    
			order.setErrorCode(callStoredProc.getInt(5));
			order.setMessage(callStoredProc.getString(6));
			if (order.getErrorCode() != 0) {
				belmebexLogger.debug("submitAllBulkOrders: User "+order.getClientCode()+"'s request for submit All Bulk Orders " +
										"failed with message "+order.getMessage()+" in "+
										(System.currentTimeMillis()-tm)+"ms.");
			} else {
				belmebexLogger.info("submitAllBulkOrders: User "+order.getClientCode()+"'s request for submit All Bulk Orders " +
										"was successful with tranID = "+order.getTranID()+" in "+
										(System.currentTimeMillis()-tm)+"ms.");
			}
				
			callStoredProc.close();
			callStoredProc = null;
			
			Response response = new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		 }
		 catch(SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.submitAllBulkOrders: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			
			if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()) ) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(order));
			}
			else { 
			  return new Response(-1,"TradeAnywhereExecution.submitAllBulkOrders: Exception occurred "+sqlEx.getLocalizedMessage(), null);
			}
		 }
		catch(Exception e){
			belmebexLogger.warn("TradeAnywhereExecution.submitAllBulkOrders: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	/**
	 * Cancels each tranID in a ^-separated list with one ORECancelAllOrders call per id, queues
	 * each cancel packet and reports which ids failed.
	 */
	public Response cancelAllOrders(TradeAnywhereOrder order,java.sql.Connection connection)
	{
		java.sql.CallableStatement callStoredProc = null;
		String sqlCancelOrder = null;
		String sqlCancelAllOrder = " {call ORECancelAllOrders (?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = 0;
		String tranID = null;
		java.lang.String packetToQueue = null;
		// Ids whose packet was queued go into successBuf and ids that failed go into failureBuf,
		// each followed by a comma.
		StringBuffer successBuf = new StringBuffer(); 
		StringBuffer failureBuf = new StringBuffer();
		java.util.StringTokenizer tokenizer = null;
		boolean status = false;
		String queueName = null;
		int QueueNumber = 0;
		// The tokenizer below is created before the try, so a null tranID throws
		// NullPointerException outside it; executeOrder's catch turns that into errorResponse.
		tm = System.currentTimeMillis();
		// the order's tranID holds several tranIDs separated by '^'
		tokenizer = new java.util.StringTokenizer(order.getTranID(),"^");
		try
		{
			belmebexLogger.debug( "CancelAllOrders: Request received for user " + order.getClientCode() ) ;
			// StringTokenizer skips empty tokens, so "101^^102" gives two ids, 101 and 102.
			while(tokenizer.hasMoreTokens())
			{				
				tranID = tokenizer.nextToken();
				// A fresh statement is prepared for each id and closed at the end of the
				// iteration.
				callStoredProc = connection.prepareCall(sqlCancelAllOrder);
				callStoredProc.setString( 1 ,order.getSessionNo());
				callStoredProc.setString( 2 ,tranID);
				callStoredProc.setString( 3 ,order.getOrderPlacedBy());
				callStoredProc.setInt( 4 ,order.getSource());
				callStoredProc.setString( 5 ,order.getBuySellIndicator());
				callStoredProc.registerOutParameter( 6 ,java.sql.Types.INTEGER);
				callStoredProc.registerOutParameter( 7 ,java.sql.Types.VARCHAR);
				// Inputs 8 and 9 are empty strings and 10 is always MAR.
				callStoredProc.setString(8,"");
				callStoredProc.setString( 9 ,"");
				callStoredProc.setString( 10 ,"MAR");
				callStoredProc.registerOutParameter(11,java.sql.Types.VARCHAR);
				callStoredProc.registerOutParameter(12,java.sql.Types.INTEGER);

				callStoredProc.execute();
	
				// Output 7 is stored in the order's exchange field; it supplies the queue-name
				// prefix on success and the failure message on error.
				order.setErrorCode(callStoredProc.getInt(6));
				order.setExchange(callStoredProc.getString(7));
				packetToQueue = callStoredProc.getString(11);
				QueueNumber = callStoredProc.getInt(12);

				if(order.getErrorCode() != 0)
				{
					belmebexLogger.debug( "cancelOrder: User " + order.getClientCode() + "'s request for cancel order failed with message " + order.getExchange() + " in " + (System.currentTimeMillis() - tm) + "ms." ) ;
					// On a non-zero code the id goes to failureBuf, no packet is sent, and the
					// loop continues with the next id.
					order.setMessage(callStoredProc.getString(7));
					failureBuf.append(tranID);
					failureBuf.append(",");
				}
				else
				{
					belmebexLogger.info( "cancelOrder: User " + order.getClientCode() + "'s request for cancel order was successful in " + (System.currentTimeMillis() - tm) + "ms." ) ;
					// An empty packet means nothing is queued; the id is only logged and added to
					// neither buffer.
					if(packetToQueue != null && !packetToQueue.equals(""))
					{						
						
						queueName = order.getExchange().toLowerCase() + QueueNumber;
						
						if( queueName != null)
						status = tradeSendToQueue.MQSend(packetToQueue,queueName);

						if( status )
						{
							belmebexLogger.debug( "Message sent to queue successfully" );
							successBuf.append(tranID);
							successBuf.append(",");
						}
						else
						{
							// Reject the cancel request when the packet could not be queued
							try{
								// A failed send records the reject with -99802 and adds the id to
								// failureBuf; if the reject call throws, the exception is only
								// logged and the id goes into neither buffer.
								sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
								callStoredProc = connection.prepareCall(sqlCancelOrder);
								callStoredProc.setString(1,tranID);
								callStoredProc.setString(2, order.getExchange());
								callStoredProc.setInt(3,-99802);
								callStoredProc.setString(4,"Error while placing Order in Queue");
								callStoredProc.registerOutParameter(5,java.sql.Types.INTEGER);
								callStoredProc.registerOutParameter(6,java.sql.Types.VARCHAR);
								
								callStoredProc.execute();
								
								order.setErrorCode(callStoredProc.getInt(5));
								order.setMessage(callStoredProc.getString(6));
								
								if( order.getErrorCode() == 0 )
									belmebexLogger.debug("Error while placing Order in Queue") ;
								failureBuf.append(tranID);
								failureBuf.append(",");
								
							}catch( Exception eR ) {
								belmebexLogger.warn( "TradeAnywhereExecution.CancelOrder: Exception occurred " + eR.getLocalizedMessage() ) ;
								
							}
							
						}
					}
					else 
					{
						belmebexLogger.warn("TradeAnywhereExecution.CancelOrder : No Response String got for Cancelling the Order of TranID :"+ tranID);
					}					
				}
				// Closes whichever statement callStoredProc now holds, which is the reject call
				// after a failed send.
				callStoredProc.close();
				callStoredProc = null;
			}
			
			// Both outcomes return code 0. With ids 101 and 102 both queued the message is
			// "101,102, is Cancelled Successfully"; if 102 failed it is "TranID 102, has error in
			// Cancelling the Order ".
			if(failureBuf.length() == 0)
			{
				return new Response(0,successBuf.toString() + " is Cancelled Successfully",order);				
			}
			else
			{
				return new Response(0,"TranID " + failureBuf.toString() + " has error in Cancelling the Order ",order);				
			}
			
			
			
		} catch(SQLException sqlEx) {
			belmebexLogger.warn( "TradeAnywhereExecution.cancelAllOrders: Exception occurred " + sqlEx.getLocalizedMessage() , sqlEx ) ;
			
			boolean dbFailedError = checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy());
			
			if(dbFailedError)
			{
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			else
			{
				return new Response(-1,"TradeAnywhereExecution.cancelAllOrders: Exception occurred " + sqlEx.getLocalizedMessage(),null);
			}

		} catch( Exception e ){
			belmebexLogger.warn( "TradeAnywhereExecution.cancelAllOrders: Exception occurred " + e.getLocalizedMessage() ) ;
			return errorResponse( e ) ;
		}
	}	

	
	/**
	 * Places a spread order through OREAddOrder with 47 parameters carrying the second and third
	 * legs; no queue step follows.
	 */
	public Response placeSpreadOrder( TradeAnywhereSpreadOrder order, java.sql.Connection connection )
	{
		CallableStatement callStoredProc = null;
		String sqlPlaceSpreadOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}" ;
		long tm = System.currentTimeMillis() ;
		try {
			
            belmebexLogger.debug( "placeSpreadOrder: Request received for user "+ order.getClientCode() +" for "+order.getExchange()+"."+ order.getScrip()) ;
            
            callStoredProc = connection.prepareCall( sqlPlaceSpreadOrder ) ;
            callStoredProc.setString( 1, order.getSessionNo() ) ;
            callStoredProc.setString( 2, order.getClientCode() ) ;
            callStoredProc.setInt( 3, order.getSource() ) ;
            callStoredProc.setString( 4, order.getAccRefCode() ) ;
            callStoredProc.setString( 5, order.getTradingAccount() ) ;
            callStoredProc.setString( 6, order.getPassword() ) ;
            callStoredProc.setString( 7, order.getExchange() ) ;
            callStoredProc.setString( 8, order.getScrip() ) ;
            callStoredProc.setInt( 9, order.getQuantity() ) ;
            callStoredProc.setDouble( 10, order.getPrice() ) ;
            callStoredProc.setString( 11, order.getMarket() ) ;
            callStoredProc.setString( 12, order.getOrderTerms() ) ;
            callStoredProc.setString( 13, order.getBuySellIndicator() ) ;
            callStoredProc.setString( 14, order.getBuySellType() ) ;
            callStoredProc.setDouble( 15, order.getTriggerPrice() ) ;
            callStoredProc.setInt( 16, order.getMinQuantity() ) ;
            callStoredProc.setString( 17, order.getDeliveryTerms() ) ;
            callStoredProc.setString( 18, order.getSingleFillIndicator() ) ;
            callStoredProc.setString( 19, order.getTermValidity() ) ;
            callStoredProc.setString( 20, order.getMarketSegment() ) ;
            callStoredProc.setString( 21, order.getCurrency() ) ;
            callStoredProc.setString( 22, order.getOrderPlacedBy() ) ;
            callStoredProc.setString( 23, order.getRemarks() ) ;
            callStoredProc.setString( 24, order.getAuctionNo() ) ;
            callStoredProc.setString( 25, order.getCounterPartyBrokerID() ) ;				
            callStoredProc.setInt( 26, order.getDisclosedQuantity() ) ;
            callStoredProc.setInt( 27, order.getMatchedInd() ) ;
            callStoredProc.setString( 28, order.productType );
            callStoredProc.setString( 29, order.orderType );

            // Position 30 takes the second leg's scrip, where placeOrder sends the spread scrip
            // field.
            callStoredProc.setString( 30 , order.getScrip2());
            callStoredProc.setString( 31 , order.AMOBulkIndicator ) ;
            callStoredProc.setString( 32 , order.deliveryFlag ) ;
            callStoredProc.setInt( 33 , order.AONFlag);

            // second and third legs of the spread
			callStoredProc.setString( 34 , order.getScrip3());
			callStoredProc.setString( 35 , order.getBuySellInd2());
			callStoredProc.setString( 36 , order.getBuySellInd3());
			callStoredProc.setString( 37 , order.getProductType2());
			callStoredProc.setString( 38 , order.getProductType3());
			callStoredProc.setInt( 39 , order.getQuantity2());
			callStoredProc.setInt( 40 , order.getQuantity3());
			callStoredProc.setDouble( 41 , order.getPrice2());
			callStoredProc.setDouble( 42 , order.getPrice3());
			callStoredProc.setString( 43 , order.getMarket2());
			callStoredProc.setString( 44 , order.getMarket3());
            
            // Only three outputs: code, tranID read with getInt, and message.
            callStoredProc.registerOutParameter( 45, java.sql.Types.INTEGER ) ;
            callStoredProc.registerOutParameter( 46, java.sql.Types.DECIMAL) ;
            callStoredProc.registerOutParameter( 47, java.sql.Types.VARCHAR) ;				
            
            callStoredProc.execute() ;
            
            order.setErrorCode( callStoredProc.getInt( 45 ) ) ;
            order.setTranID(callStoredProc.getInt( 46 )+"");
            order.setMessage( callStoredProc.getString( 47 ) ) ;
            
            if(order.getErrorCode() != 0)
            {
               belmebexLogger.debug("placeSpreadOrder: User "+order.getClientCode()+"'s request for placing spread order failed with message "+order.getMessage()+" in "+(System.currentTimeMillis() - tm)+"ms.");
            }
            else
            {
                belmebexLogger.info( "placeSpreadOrder: User " + order.getClientCode() + "'s request for placing spread order was successful with tranID = " + order.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms." ) ;        		
            }
            
            callStoredProc.close() ;
            callStoredProc = null ;
            
            return new Response( order.getErrorCode(), order.getMessage(), order ) ;
            
		} catch(SQLException sqlEx){
			belmebexLogger.warn( "TradeAnywhereExecution.placeSpreadOrder: Exception occurred " + sqlEx.getLocalizedMessage() , sqlEx ) ;
			
			boolean dbFailedError = checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy());
			
			if(dbFailedError)
			{
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			else
			{
				return new Response(-1,"TradeAnywhereExecution.placeSpreadOrder: Exception occurred " + sqlEx.getLocalizedMessage(),null);
			}

		} catch( Exception e ){
			belmebexLogger.warn( "TradeAnywhereExecution.placeSpreadOrder: Exception occurred " + e.getLocalizedMessage() ) ;
			return errorResponse( e ) ;
		}	
	}
	
	/**
	 * Converts a traded margin position to delivery through OREConvertMarginToDelivery. The
	 * tranID, order terms and auction number must parse as ints and remarks as a double, or
	 * NumberFormatException ends in errorResponse.
	 */
	public Response submitTradeDeliveryOrder(TradeAnywhereOrder order,java.sql.Connection connection)
	{
		CallableStatement callStoredProc = null;
		String sqlTradeDeliveryOrder = " {call OREConvertMarginToDelivery (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = 0;
		tm = System.currentTimeMillis();
		
		try
		{
			belmebexLogger.debug( "submitTradeDeliveryOrders: Request received for user " + order.getClientCode() ) ;

			callStoredProc = connection.prepareCall(sqlTradeDeliveryOrder);
			callStoredProc.setString( 1 ,order.getSessionNo());
			callStoredProc.setInt( 2 ,order.getSource());
			callStoredProc.setString( 3 ,order.getPassword());
			callStoredProc.setString( 4 ,order.getExchange());

			callStoredProc.setInt(5,Integer.parseInt(order.getTranID()));
			callStoredProc.setString( 6 ,order.getClientCode());
			callStoredProc.setString( 7 ,order.getTradingAccount());
			callStoredProc.setString( 8 ,order.getMarketSegment());
			callStoredProc.setString( 9 ,order.getScrip());
			callStoredProc.setString( 10 ,order.getBuySellIndicator());
			callStoredProc.setInt( 11 ,order.getQuantity());
			callStoredProc.setDouble( 12 ,order.getPrice());
			callStoredProc.setInt(13,Integer.parseInt(order.getOrderTerms()));
			callStoredProc.setDouble( 14 ,Double.valueOf(order.getRemarks()).doubleValue());
			callStoredProc.setInt(15,Integer.parseInt(order.getAuctionNo()));
			callStoredProc.setString( 16 , order.productType ) ;
			callStoredProc.setString( 17, order.deliveryFlag);
			callStoredProc.registerOutParameter( 18 , java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter( 19 , java.sql.Types.VARCHAR);
			
			callStoredProc.execute();
			
			order.setErrorCode(callStoredProc.getInt(18));
			order.setMessage(callStoredProc.getString(19));
			
			if(order.getErrorCode() != 0)
			{
				// The remarks value, numeric here, is also printed in the log as the request
				// label.
				belmebexLogger.debug( "submitTradeDeliveryOrders: User " + order.getClientCode() + "'s request for " + order.getRemarks() + " failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms." ) ;
			}
			else
			{
				belmebexLogger.info( "submitTradeDeliveryOrders: User " + order.getClientCode() + "'s request for " + order.getRemarks() + " was successful in " + (System.currentTimeMillis() - tm) + "ms." ) ;
			}
			callStoredProc.close();
			callStoredProc = null;
			return new Response(order.getErrorCode(),order.getMessage(),order);

		} catch(SQLException sqlEx) {
			belmebexLogger.warn( "TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred " + sqlEx.getLocalizedMessage() , sqlEx ) ;

			boolean dbFailedError = checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy());
			
			if(dbFailedError)
			{
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			else
			{
				return new Response(-1,"TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred " + sqlEx.getLocalizedMessage(),null);
			}

		} catch( Exception e ){
			belmebexLogger.warn( "TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred " + e.getLocalizedMessage() ) ;
			return errorResponse( e ) ;
		}
	}		

	
	/**
	 * Runs OREClientSPANMIS and returns paged Reports built from the report's temp list, like
	 * getOrderDetailsReport.
	 */
	public Response getSpanDetails( TradeAnywhereReport report, java.sql.Connection connection, Object bI )
	{
		ResultSet rs = null;
		java.sql.CallableStatement callStoredProc = null;

		String sqlSpanDetails = "{call OREClientSPANMIS(?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try
		{
			belmebexLogger.debug( "getSpanDetails: User " + report.requestedBy + " requested for report." ) ;
			callStoredProc = connection.prepareCall(sqlSpanDetails);
			
			callStoredProc.setString( 1 ,report.sessionNo);
			callStoredProc.setString( 2 ,report.clientCode);
			callStoredProc.setString( 3 ,report.tradingAccount);			
			callStoredProc.setString( 4 ,report.scrip);
			callStoredProc.setString( 5 ,report.orderBY);
			callStoredProc.setString( 6 ,report.requestedBy);
			callStoredProc.setInt( 7, report.source);
			callStoredProc.registerOutParameter( 8 ,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter( 9 ,java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if(rs != null)
			{
				if(report.processResultSet(rs))
				{
					report.setErrorCode(callStoredProc.getInt(8));
					report.setMessage(callStoredProc.getString(9));
				}
			}

			if(report.getErrorCode() != 0)
			{
				belmebexLogger.debug( "getSpanDetails: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms." ) ;
			}
			else
			{
				belmebexLogger.info( "getSpanDetails: User " + report.requestedBy + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms." ) ;
			}
			
			callStoredProc.close();
			callStoredProc = null;
			
			if(rs != null)
				rs = null;


			// bI is cast to BufferInterface without a type check, so any non-null value of
			// another type throws ClassCastException here, after the procedure has already run.
			if(bI != null)
			{
				((BufferInterface)bI).clearBuffer();
			}
			
			// one report per buffered page of results
			Report[] reportList = new Report[report.getTempList().size()];
			// s counts pages down, so last-record values rise to the total: two pages over 40
			// records give 20 and 40.
			int s = reportList.length;
			for(int i=0;i < reportList.length;i++)
			{
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord((report.getTotalNoOfRecords()/(s--)));
				rpt.setResultList((List)report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());

				reportList[i] = rpt;

			}
			
			if(reportList.length > 1)
			{
				reportList[reportList.length - 1].setDownloadComplete();

				return new Response(report.getErrorCode(),report.getReportName() + ": " + report.getMessage(),reportList);
			}
			else
			{
				reportList[reportList.length - 1].setDownloadComplete();
				reportList[reportList.length - 1].setLastRecord(reportList[reportList.length - 1].getTotalNoOfRecords());

				return new Response(report.getErrorCode(),report.getReportName() + ": " + report.getMessage(),reportList);
			}

		} catch(SQLException sqlEx) {
			belmebexLogger.warn( "TradeAnywhereExecution.OREClientSPANMIS: Exception occurred " + sqlEx.getLocalizedMessage() , sqlEx ) ;

			boolean dbFailedError = checkSQLStatus(sqlEx,report.clientCode,report.requestedBy);
			
			if(dbFailedError)
			{
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
			}
			else
			{
				return new Response(-1,"TradeAnywhereExecution.OREClientSPANMIS:  No Record Found...",null);
			}

		} catch( Exception e ){
			belmebexLogger.warn( "TradeAnywhereExecution.OREClientSPANMIS: Exception occurred " + e.getLocalizedMessage() ) ;

			return errorResponse( e ) ;
		}

	}

    /**
     * Runs GetBhavCopyInfo with the exchange as its only input and returns paged Reports built
     * from the report's temp list.
     */
    public Response getBhavCopyReport(TradeAnywhereReport report, Connection conn, Object origBuffer) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlBhavCopy = "{call GetBhavCopyInfo(?,?,?)}";
        long tm = System.currentTimeMillis();
        try {

            belmebexLogger.debug("getBhavCopyReport: User " + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlBhavCopy);
            callStoredProc.setString(1, report.exchange);
            callStoredProc.registerOutParameter(2, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(3, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            if (rs != null) {
                if (report.processResultSet(rs)) {
                    report.setErrorCode(callStoredProc.getInt(2));
                    report.setMessage(callStoredProc.getString(3));
                }
            }
            if(report.getErrorCode() != 0)
                belmebexLogger.debug("getBhavCopyReport: User "
                            + report.requestedBy
                            + "'s request for report failed with message "
                            + report.getMessage()
                            + " in "
                            + (System.currentTimeMillis() - tm) + "ms.");
            else
                belmebexLogger.info("getBhavCopyReport: User "
                            + report.requestedBy + "'s request for report was successful in "
                            + (System.currentTimeMillis() - tm) + "ms.");
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }

            if(origBuffer != null)
                ((BufferInterface) origBuffer).clearBuffer();

            // size is taken from the temp list before the array is built and counts down in the
            // loop as the divisor for each page's last record.
            int size = report.getTempList().size();
            Report[] reports = new Report[report.getTempList().size()];
            for(int i=0; i<reports.length; i++) {
                Report rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
                rpt.setResultList((List) report.getTempList().get(i));
                rpt.setColumnList(report.getColumnList());
                reports[i] = rpt;
            }

            if(reports.length > 1)
            {
                reports[reports.length-1].setDownloadComplete();
                return new Response(report.getErrorCode(),(report.getReportName() + ": " + report.getMessage()), (Object[])reports);
            }
            else
            {
                reports[reports.length-1].setDownloadComplete();
                reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
                return new Response(report.getErrorCode(),(report.getReportName() + ": " + report.getMessage()), (Object[])reports);
            }
        } catch(Exception e) {
            // One generic catch covers SQL errors too, so no failover check runs here.
            belmebexLogger.warn("TradeAnywhereExecution.getBhavCopyReport: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }

    /**
     * Runs OREFAOIBook with session, source, requester and timestamp and returns cached rows
     * through getResponse or one empty report; non-SQL failures give -1 with "No Records Found".
     */
    public Response getFATerminalOIBook(TradeAnywhereReport report, Connection conn, Object origBuffer) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlFAOIBook = "{call OREFAOIBook(?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {

            belmebexLogger.debug("getFATerminalOIBook: User " + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlFAOIBook);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setInt(2, report.source);
            callStoredProc.setString(3, report.requestedBy);
            callStoredProc.setString(4, report.timeStamp);
            callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
            if (rs != null) {
                if (reports.processResultSet(rs)) {
                    report.setErrorCode(callStoredProc.getInt(5));
                    report.setMessage(callStoredProc.getString(6));
                }
            }
            if(report.getErrorCode() != 0)
                belmebexLogger.debug("getFATerminalOIBook: User "
                            + report.requestedBy
                            + "'s request for report failed with message "
                            + report.getMessage()
                            + " in "
                            + (System.currentTimeMillis() - tm) + "ms.");
            else
                belmebexLogger.info("getFATerminalOIBook: User "
                            + report.requestedBy + "'s request for report was successful in "
                            + (System.currentTimeMillis() - tm) + "ms.");
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }

            if(origBuffer != null)
                ((BufferInterface) origBuffer).clearBuffer();

            reports.setErrorCode(report.getErrorCode());
            reports.setMessage(report.getMessage());
            reports.setReportName(report.getReportName());

            if(reports.getRowSet().size() > 0 && report.getErrorCode() == 0)
            return getResponse(reports);
            else
            {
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
                return new Response(report.getErrorCode(),(report.getReportName() + ": " + report.getMessage()), (Object[])emptySet);
            }
        }
        catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.getFATerminalOIBook: Exception occurred " + sqlEx.getLocalizedMessage(),sqlEx);
            if(checkSQLStatus(sqlEx,report.clientCode,report.requestedBy))
                return new Response(DBFAILEDRESPONSECODE,
                        DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            return new Response(-1,"TradeAnywhereExecution.getFATerminalOIBook:  No Record Found...",null);
        }catch(Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.getFATerminalOIBook: Exception occurred " + e.getLocalizedMessage());
            return new Response(-1,"No Records Found",null);
        } 
    }


    /**
     * Runs OREDealerOIBook with the same inputs, response choice and failure handling as
     * getFATerminalOIBook.
     */
    public Response getFADealerOIBook(TradeAnywhereReport report, Connection conn, Object origBuffer) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlDealerOIBook = "{call OREDealerOIBook(?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {

            belmebexLogger.debug("getFADealerOIBook: User " + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlDealerOIBook);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setInt(2, report.source);
            callStoredProc.setString(3, report.requestedBy);
            callStoredProc.setString(4, report.timeStamp);
            callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
            if (rs != null) {
                if (reports.processResultSet(rs)) {
                    report.setErrorCode(callStoredProc.getInt(5));
                    report.setMessage(callStoredProc.getString(6));
                }
            }
            if(report.getErrorCode() != 0)
                belmebexLogger.debug("getFADealerOIBook: User "
                            + report.requestedBy
                            + "'s request for report failed with message "
                            + report.getMessage()
                            + " in "
                            + (System.currentTimeMillis() - tm) + "ms.");
            else
                belmebexLogger.info("getFADealerOIBook: User "
                            + report.requestedBy + "'s request for report was successful in "
                            + (System.currentTimeMillis() - tm) + "ms.");
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }

            if(origBuffer != null)
                ((BufferInterface) origBuffer).clearBuffer();

            reports.setErrorCode(report.getErrorCode());
            reports.setMessage(report.getMessage());
            reports.setReportName(report.getReportName());
            
            if(reports.getRowSet().size() > 0 && report.getErrorCode() == 0)
                return getResponse(reports);
            else
            {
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
                emptySet[emptySet.length - 1].setLastRecord(emptySet[emptySet.length - 1].getTotalNoOfRecords());
                emptySet[emptySet.length-1].setMessage(report.getMessage());
                return new Response(report.getErrorCode(),(report.getReportName() + ": " + report.getMessage()), (Object[])emptySet);
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.getFADealerOIBook: Exception occurred " + sqlEx.getLocalizedMessage(),sqlEx);
            if(checkSQLStatus(sqlEx,report.clientCode,report.requestedBy))
                return new Response(DBFAILEDRESPONSECODE,
                        DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            return new Response(-1,"TradeAnywhereExecution.getFADealerOIBook:  No Record Found...",null);
        }
        catch(Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.getFADealerOIBook: Exception occurred " + e.getLocalizedMessage());
            return new Response(-1,"No Records Found",null);
        }
    }


    /**
     * Runs OREDealerPoolArea with the same inputs, response choice and failure handling as
     * getFATerminalOIBook.
     */
    public Response getDealerPoolReport(TradeAnywhereReport report, Connection conn, Object origBuffer) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlDealerPoolArea = "{call OREDealerPoolArea(?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getFADealerPoolArea: User " + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlDealerPoolArea);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setInt(2, report.source);
            callStoredProc.setString(3, report.requestedBy);
            callStoredProc.setString(4, report.timeStamp);
            callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
            rs = callStoredProc.executeQuery();
            TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
            if (rs != null) {
                if (reports.processResultSet(rs)) {
                    report.setErrorCode(callStoredProc.getInt(5));
                    report.setMessage(callStoredProc.getString(6));
                }
            }
            if(report.getErrorCode() != 0)
                belmebexLogger.debug("getDealerPoolArea: User "
                            + report.requestedBy
                            + "'s request for report failed with message "
                            + report.getMessage()
                            + " in "
                            + (System.currentTimeMillis() - tm) + "ms.");
            else
                belmebexLogger.info("getDealerPoolArea: User "
                            + report.requestedBy + "'s request for report was successful in "
                            + (System.currentTimeMillis() - tm) + "ms.");
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }

            if(origBuffer != null)
                ((BufferInterface) origBuffer).clearBuffer();

            reports.setErrorCode(report.getErrorCode());
            reports.setMessage(report.getMessage());
            reports.setReportName(report.getReportName());

            if(reports.getRowSet().size() > 0 && report.getErrorCode() == 0)
            return getResponse(reports);
            else
            {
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
                return new Response(report.getErrorCode(),(report.getReportName() + ": " + report.getMessage()), (Object[])emptySet);
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.getDealerPoolArea: Exception occurred " + sqlEx.getLocalizedMessage(),sqlEx);
            if(checkSQLStatus(sqlEx,report.clientCode,report.requestedBy))
                return new Response(DBFAILEDRESPONSECODE,
                        DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            return new Response(-1,"TradeAnywhereExecution.getDealerPoolArea:  No Record Found...",null);
        } catch(Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.getDealerPoolArea: Exception occurred " + e.getLocalizedMessage());
            return new Response(-1,"No Records Found",null);
        }
    }

   /**
    * Picks an order instruction by FA order id through OREPickOrderInstructions and returns the
    * order with the procedure's code and message.
    */
   public Response pickOrderInstruction(TradeAnywhereOrder order, Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlpickOrderInstruction = " {call OREPickOrderInstructions (?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            // The inner catches return their own responses; the outer catch of Throwable covers
            // only errors outside them, after which the response is built from the order as it
            // stands.
            try {
                belmebexLogger.debug("PickOrderInstruction: Request received for user "
                        + order.getClientCode()
                        + " for FaOrderID = "
                        + order.getFaOrderID());
                callStoredProc = conn.prepareCall(sqlpickOrderInstruction);
                callStoredProc.setString(1, order.getSessionNo());
                callStoredProc.setInt(2, order.getSource());
                callStoredProc.setString(3, order.getOrderPlacedBy());
                // The FA order id is sent as a double.
                callStoredProc.setDouble(4, order.getFaOrderID());

                callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
                callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

                callStoredProc.execute();
                order.setErrorCode(callStoredProc.getInt(5));
                order.setMessage(callStoredProc.getString(6));
                if(order.getErrorCode() != 0)
                    belmebexLogger.debug("PickOrderInstruction: User "
                                + order.getClientCode()
                                + "'s request for Pick orderInstruction failed with message "
                                + order.getMessage()
                                + " in "
                                + (System.currentTimeMillis() - tm) + "ms.");
                else
                    belmebexLogger.info("PickOrderInstruction: User"
                                + order.getClientCode() + "'s request for Pick orderInstruction was successful in "
                                + (System.currentTimeMillis() - tm) + "ms.");
                callStoredProc.close();
                callStoredProc = null;
            }catch (SQLException sqlEx) {
                belmebexLogger.warn("TradeAnywhereExecution.pickOrderInstruction: Exception occurred " + sqlEx.getLocalizedMessage(),sqlEx);
                if(checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy()))
                    return new Response(DBFAILEDRESPONSECODE,
                            DB_OP_FAILED_MSG,
                            getResponseForDBError(order));
                else
                    return new Response(-1,"TradeAnywhereExecution.pickOrderInstruction: Exception occurred " + sqlEx.getLocalizedMessage(),null);
            } catch(Exception e) {
                belmebexLogger.warn("TradeAnywhereExecution.pickOrderInstruction: Exception occurred " + e.getLocalizedMessage());
                return errorResponse(e);
            }
        } catch (Throwable e) {
            // Any other failure falls through to the response built from the order.
        }
        return new Response(order.getErrorCode(), order.getMessage(), order);
    }

    /**
     * Unpicks an order instruction through OREUnPickOrderInstructions with the same parameters,
     * nesting and response as pickOrderInstruction.
     */
    public Response unPickOrderInstruction(TradeAnywhereOrder order, Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlUnPickOrderInstruction = " {call OREUnPickOrderInstructions (?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            try {
                belmebexLogger.debug("UnPickOrderInstructions: Request received for user "
                        + order.getClientCode()
                        + " for FaOrderID = "
                        + order.getFaOrderID());
                callStoredProc = conn.prepareCall(sqlUnPickOrderInstruction);
                callStoredProc.setString(1, order.getSessionNo());
                callStoredProc.setInt(2, order.getSource());
                callStoredProc.setString(3, order.getOrderPlacedBy());
                callStoredProc.setDouble(4, order.getFaOrderID());

                callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
                callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

                callStoredProc.execute();
                order.setErrorCode(callStoredProc.getInt(5));
                order.setMessage(callStoredProc.getString(6));
                if(order.getErrorCode() != 0)
                    belmebexLogger.debug("UnPickOrderInstructions: User "
                                + order.getClientCode()
                                + "'s request for unPick orderInstruction failed with message "
                                + order.getMessage()
                                + " in "
                                + (System.currentTimeMillis() - tm) + "ms.");
                else
                    belmebexLogger.info("UnPickOrderInstructions: User"
                                + order.getClientCode() + "'s request for Pick orderInstruction was successful in "
                                + (System.currentTimeMillis() - tm) + "ms.");
                callStoredProc.close();
                callStoredProc = null;
            }catch (SQLException sqlEx) {
                belmebexLogger.warn("TradeAnywhereExecution.unPickOrderInstruction: Exception occurred " + sqlEx.getLocalizedMessage(),sqlEx);
                if(checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy()))
                    return new Response(DBFAILEDRESPONSECODE,
                            DB_OP_FAILED_MSG,
                            getResponseForDBError(order));
                else
                    return new Response(-1,"TradeAnywhereExecution.unPickOrderInstruction: Exception occurred " + sqlEx.getLocalizedMessage(),null);
            } catch(Exception e) {
                belmebexLogger.warn("TradeAnywhereExecution.unPickOrderInstruction: Exception occurred " + e.getLocalizedMessage());
                return errorResponse(e);
            }
        } catch (Throwable e) {
            // Any other failure falls through to the response built from the order.
        }
        return new Response(order.getErrorCode(), order.getMessage(), order);
    }


	
	/**
	 * Submits an ad-hoc cash request for a client and amount through OreAdHocCashRequest; the
	 * service object carries back the code and message as payload.
	 */
	public Response AdhocCashRequest(TradeAnywhereMiscServices order,
			Connection dbconn) {

		CallableStatement callStoredProc = null;
		String sqlAdhocCashRequest = " {call OreAdHocCashRequest (?,?,?,?,?,?,?,?)}";
		boolean status = false;

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug( "AdhocCashRequest: Request received for user "
					+ order.getClientCode());

			callStoredProc = dbconn.prepareCall(sqlAdhocCashRequest);

			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setDouble(4, order.getRequestAmount());
			callStoredProc.setString(5, order.getRemarks());
			callStoredProc.setString(6, order.getIntroductoryID());
			callStoredProc.registerOutParameter(7, Types.INTEGER);
			callStoredProc.registerOutParameter(8, Types.VARCHAR);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(7));
			order.setMessage(callStoredProc.getString(8));

			if (order.getErrorCode() != 0) {
				belmebexLogger.debug( "adhocCashRequest: User "
						+ order.getClientCode() +  "'s request "
						+ "for adhocCash request failed with message "
						+ order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info( "adhocCashRequest: User "
						+ order.getClientCode() +  "'s request "
						+ "for adhocCash request was successful."
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
				callStoredProc.close();
			}
			callStoredProc = null;
			
			Response response=new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.AdhocCashRequest: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			// Failover checks use the service's client code and its requester.
			if(checkSQLStatus(sqlEx,order.getClientCode(),order.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			else {
				return new Response(-1,"TradeAnywhereExecution.AdhocCashRequest: Exception occurred "+sqlEx.getLocalizedMessage(),null);
			}
			
		}
		catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.AdhocCashRequest: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	
	/**
	 * Lists ad-hoc cash requests through OreAdHocCashRequest_MIS and returns paged Reports named
	 * after the service.
	 */
	public Response AdhocCashRequestReport(TradeAnywhereMiscServices order,
			Connection conn,Object bufferInterface) {
		CallableStatement callStoredProc = null;
		ResultSet rs=null;
		String sqlAdhocCashRequest = " {call OreAdHocCashRequest_MIS (?,?,?,?,?,?,?,?,?)}";
		boolean status = false;
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug( "Ad-hoc cash request report : Request received for user "
					+ order.getClientCode());

			callStoredProc = conn.prepareCall(sqlAdhocCashRequest);

			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			// The introductory id is sent twice, at 3 and 5, with ALL at 4 and 6 and a single
			// space at 7; the client code is not an input.
			callStoredProc.setString(3, order.getIntroductoryID());
			callStoredProc.setString(4, "ALL");
			callStoredProc.setString(5, order.getIntroductoryID());
			callStoredProc.setString(6, "ALL");
			callStoredProc.setString(7, " ");
			callStoredProc.registerOutParameter(8, Types.INTEGER);
			callStoredProc.registerOutParameter(9, Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			// The service object consumes the rows itself; outputs 8 and 9 are read only when that
			// succeeded.
			if((rs!=null) && order.processResultSet(rs)) {
//				Read the result code and message from the output parameters
				order.setErrorCode(callStoredProc.getInt(8));
				order.setMessage(callStoredProc.getString(9));
			}
			if (order.getErrorCode() != 0) {
				belmebexLogger.debug( "adhocCashRequestReport: User "
						+ order.getClientCode() +  "'s request "
						+ "for adhocCash report failed with message "
						+ order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info( "adhocCashRequestReport: User "
						+ order.getClientCode() +  "'s request "
						+ "for adhocCash report was successful."
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
				callStoredProc.close();
			}
			callStoredProc = null;
			if(rs!=null) {
				rs=null;
			}
			if(bufferInterface!=null) {
				((BufferInterface)bufferInterface).clearBuffer();
			}
			
			Report[] reports=new Report[order.getTempList().size()];
			int size=reports.length;
			for(int i=0;i<reports.length;i++)
			{
				TradeAnywhereReport rpt=new TradeAnywhereReport();
				// Pages take their name from the service name rather than a report name.
				rpt.setReportName(order.getServiceName());
				rpt.setTotalNoOfRecords(order.getTotalNoOfRecords());
				rpt.setLastRecord(order.getTotalNoOfRecords()/size--);
				rpt.setResultList((List) order.getTempList().get(i));
				rpt.setColumnList(order.getColumnList());
				rpt.clientCode=order.getClientCode();
				reports[i]   = rpt;
			}
			
			Response response;
			if(reports.length>1)
			{
				reports[reports.length-1].setDownloadComplete();
				response=new Response(order.getErrorCode(),order.getServiceName()+": "+order.getMessage(),reports);
			}
			else
			{
				reports[reports.length-1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				 response=new Response(order.getErrorCode(),order.getServiceName()+": "+order.getMessage(),reports);
			
			}
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.AdhocCashRequestReport: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			if(checkSQLStatus(sqlEx,order.getClientCode(), order.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			else {
				return new Response(-1,"TradeAnywhereExecution.AdhocCashRequestReport: Exception occurred "+sqlEx.getLocalizedMessage(),null);
			}
			
		}
		catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.AdhocCashRequestReport: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	/**
	 * Requests a cash withdrawal through ORECashWithdrawal with the same inputs and response as an
	 * ad-hoc cash request.
	 */
	public Response corpusWithdrawalFunds(TradeAnywhereMiscServices order,
			Connection conn) {

		CallableStatement callStoredProc = null;
		String sqlcorpusWithdrawlFunds = " {call ORECashWithdrawal  (?,?,?,?,?,?,?,?)}";
		boolean status = false;

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug( "Corpus withdrawal funds: Request received for user "
					+ order.getClientCode());

			callStoredProc = conn.prepareCall(sqlcorpusWithdrawlFunds);

			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setDouble(4, order.getRequestAmount());
			callStoredProc.setString(5, order.getRemarks());
			callStoredProc.setString(6, order.getIntroductoryID());
			callStoredProc.registerOutParameter(7, Types.INTEGER);
			callStoredProc.registerOutParameter(8, Types.VARCHAR);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(7));
			order.setMessage(callStoredProc.getString(8));

			if (order.getErrorCode() != 0) {
				belmebexLogger.debug( "corpusWithdrawlFunds: User "
						+ order.getClientCode() +  "'s request "
						+ "for corpusWithdrawlFunds failed with message "
						+ order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info( "corpusWithdrawlFunds: User "
						+ order.getClientCode() +  "'s request "
						+ "for corpusWithdrawlFunds was successful."
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
				callStoredProc.close();
			}
			callStoredProc = null;
			
			Response response=new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.corpusWithdrawlFunds: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			if(checkSQLStatus(sqlEx,order.getClientCode(), order.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			else {
				return new Response(-1,"TradeAnywhereExecution.corpusWithdrawlFunds: Exception occurred "+sqlEx.getLocalizedMessage(),null);
			}
			
		}
		catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.corpusWithdrawlFunds: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	
	/**
	 * Moves an amount from one client to another through OREInterSegmentFundTransfer, returning
	 * the service object with code and message.
	 */
	public Response interSegmentFundTransfer(TradeAnywhereMiscServices order,
			Connection conn) {

		CallableStatement callStoredProc = null;
		String sqlInterSegmentFundTransfer = " {call OREInterSegmentFundTransfer  (?,?,?,?,?,?,?,?,?)}";
		boolean status = false;

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug( "Intersegment fund transfer : Request received for user "
					+ order.getClientCode());

			callStoredProc = conn.prepareCall(sqlInterSegmentFundTransfer);

			callStoredProc.setString(1, order.getSessionNo());
			
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getFromClient());
			callStoredProc.setString(4, order.getToClient());
			callStoredProc.setDouble(5, order.getAmount());
			callStoredProc.setString(6, order.getRemarks());
			callStoredProc.setString(7, order.getIntroductoryID());
			callStoredProc.registerOutParameter(8, Types.INTEGER);
			// Output 9 is registered as DECIMAL but read with getString as the message, giving the
			// number's text form.
			callStoredProc.registerOutParameter(9, Types.DECIMAL);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(8));
			order.setMessage(callStoredProc.getString(9));

			if (order.getErrorCode() != 0) {
				belmebexLogger.debug( "interSegmentFundTransfer: User "
						+ order.getClientCode() +  "'s request "
						+ "for interSegmentFundTransfer failed with message "
						+ order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info( "interSegmentFundTransfer: User "
						+ order.getClientCode() +  "'s request "
						+ "for interSegmentFundTransfer was successful."
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
				callStoredProc.close();
			}
			callStoredProc = null;
			
			Response response=new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.interSegmentFundTransfer: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			if(checkSQLStatus(sqlEx,order.getClientCode(), order.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			else {
				return new Response(-1,"TradeAnywhereExecution.interSegmentFundTransfer: Exception occurred "+sqlEx.getLocalizedMessage(),null);
			}
			
		}
		catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.interSegmentFundTransfer: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	/**
	 * Requests a stock withdrawal through OREStockWithdrawal for one DP id and exchange scrip
	 * code, with the amount taken from requestAmount.
	 */
	public Response corpusWithdrawalStocks(TradeAnywhereMiscServices order,
			Connection conn) {

		CallableStatement callStoredProc = null;
		String sqlStockWithdrawal = " {call OREStockWithdrawal  (?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		boolean status = false;

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug( "Corpus withdrawal stock: Request received for user "
					+ order.getClientCode());

			callStoredProc = conn.prepareCall(sqlStockWithdrawal);

			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getExchange());
			callStoredProc.setString(6, order.getDpID());
			callStoredProc.setString(7, order.getExchangeScripCode());
			callStoredProc.setDouble(8, order.getRequestAmount());
			callStoredProc.setString(9, order.getStockTypes());
			callStoredProc.setString(10, order.getRemarks());
			callStoredProc.setString(11, order.getRequestedBy());
			callStoredProc.registerOutParameter(12, Types.INTEGER);
			callStoredProc.registerOutParameter(13, Types.VARCHAR);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(12));
			order.setMessage(callStoredProc.getString(13));

			if (order.getErrorCode() != 0) {
				belmebexLogger.debug( "corpusWithdrawlStocks: User "
						+ order.getClientCode() +  "'s request "
						+ "for corpusWithdrawlStocks failed with message "
						+ order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info( "corpusWithdrawlStocks: User "
						+ order.getClientCode() +  "'s request "
						+ "for corpusWithdrawlStocks was successful."
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
				callStoredProc.close();
			}
			callStoredProc = null;
			
			Response response=new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.corpusWithdrawlStocks: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			if(checkSQLStatus(sqlEx,order.getClientCode(), order.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			else {
				return new Response(-1,"TradeAnywhereExecution.corpusWithdrawlStocks: Exception occurred "+sqlEx.getLocalizedMessage(),null);
			}
			
		}
		catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.corpusWithdrawlStocks: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	/**
	 * Sends a pledge request through OREPledgeRequest with the same eleven inputs as
	 * corpusWithdrawalStocks.
	 */
	public Response pledgeRequestForFOI(TradeAnywhereMiscServices order,
			Connection conn) {

		CallableStatement callStoredProc = null;
		String sqlPledgeRequestForFOI = " {call OREPledgeRequest  (?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		boolean status = false;

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug( "Pledge request for FNO-I: Request received for user "
					+ order.getClientCode());

			callStoredProc = conn.prepareCall(sqlPledgeRequestForFOI);

			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getExchange());
			callStoredProc.setString(6, order.getDpID());
			callStoredProc.setString(7, order.getExchangeScripCode());
			callStoredProc.setDouble(8, order.getRequestAmount());
			callStoredProc.setString(9, order.getStockTypes());
			callStoredProc.setString(10, order.getRemarks());
			callStoredProc.setString(11, order.getRequestedBy());
			callStoredProc.registerOutParameter(12, Types.INTEGER);
			callStoredProc.registerOutParameter(13, Types.VARCHAR);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(12));
			order.setMessage(callStoredProc.getString(13));

			if (order.getErrorCode() != 0) {
				belmebexLogger.debug( "interSegmentFundTransfer: User "
						+ order.getClientCode() +  "'s request "
						+ "for interSegmentFundTransfer failed with message "
						+ order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info( "interSegmentFundTransfer: User "
						+ order.getClientCode() +  "'s request "
						+ "for interSegmentFundTransfer was successful."
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
				callStoredProc.close();
			}
			callStoredProc = null;
			
			Response response=new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.interSegmentFundTransfer: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			if(checkSQLStatus(sqlEx,order.getClientCode(), order.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			else {
				return new Response(-1,"TradeAnywhereExecution.interSegmentFundTransfer: Exception occurred "+sqlEx.getLocalizedMessage(),null);
			}
			
		}
		catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.interSegmentFundTransfer: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}	

  /* Running a Buying power Report for the Client*/
  public Response buyingPowerReport(TradeAnywhereMiscServices order, Connection conn,Object bI)
  {
    // Runs OreConsolidatedBuyingPowerMIS for the introductory id with ALL as inputs 4 and 5 and
    // returns paged Reports named after the service.
    CallableStatement callStoredProc =null;
    ResultSet rs 						= null;
    String sqlBuyingPower = " {call OreConsolidatedBuyingPowerMIS (?,?,?,?,?,?,?)}";
    boolean status = false;
    long tm=System.currentTimeMillis();
    try
    {
      belmebexLogger.debug("BuyingPower request report : Request received for user " + order.getClientCode());
      callStoredProc = conn.prepareCall(sqlBuyingPower);
      callStoredProc.setString(1,order.getSessionNo());
      callStoredProc.setInt(2,order.getSource());


      callStoredProc.setString(3,order.getIntroductoryID());
	  callStoredProc.setString(4, "ALL");
	  callStoredProc.setString(5, "ALL");
      callStoredProc.registerOutParameter(6,Types.INTEGER);
      callStoredProc.registerOutParameter(7,Types.VARCHAR);

      rs = callStoredProc.executeQuery();

      // status stays false when rs is null or processing fails, and the code and message are then
      // left unread.
      if(rs != null)
        status = order.processResultSet(rs);
      if(status)
      {
    	  order.setErrorCode(callStoredProc.getInt(6));
          order.setMessage(callStoredProc.getString(7));
      }

      if(order.getErrorCode() != 0)
        belmebexLogger.debug("BuyingPowerRequestReport: User "+order .getClientCode() + "'s request " + "for BuyingPower report failed with message " + order.getMessage() + " in " + (System.currentTimeMillis()-tm) + "ms.");
      else
      {
        belmebexLogger.info("BuyingPowerRequestReport: User "+order .getClientCode() + "'s request " + "for BuyingPower report was successful." + " in " + (System.currentTimeMillis()-tm)+ "ms.");
        callStoredProc.close();
      }
      callStoredProc = null;
      if(rs != null)
        rs = null;
      if(bI != null)
    	  ((BufferInterface)bI).clearBuffer();
      Report[] reports=new Report[order.getTempList().size()];

      int size = reports.length;
      for(int i =0;i<reports.length;i++)
      {
        TradeAnywhereReport rpt = new TradeAnywhereReport();
        rpt.setReportName(order.getServiceName());
        rpt.setTotalNoOfRecords(order.getTotalNoOfRecords());
        rpt.setLastRecord(order.getTotalNoOfRecords()/size--);
        rpt.setResultList((List) order.getTempList().get(i));
        rpt.setColumnList(order.getColumnList());
        rpt.clientCode = order.getClientCode();
        reports[i]=rpt;
      }

      if(reports.length>1)
      {
        reports[reports.length-1].setDownloadComplete();
        return new Response(order.getErrorCode(), order.getServiceName()+": "+order.getMessage(), reports);
      }
      else
      {
      reports[reports.length-1].setDownloadComplete();
      reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
      return new Response(order.getErrorCode(), order.getServiceName()+": "+order.getMessage(), reports);
      }

    }
    catch(SQLException sqlEx)
    {
      belmebexLogger.warn("TradeAnywhereExecution.BuyingPowerRequestReport: Exception occurred " + sqlEx.getLocalizedMessage(),sqlEx);
      if(checkSQLStatus(sqlEx,order.getClientCode(),order.getRequestedBy()))
        return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,getResponseForDBError(order));
      else
        return new Response(-1, "TradeAnywhereExecution.BuyingPowerRequestReport: Exception occurred " + sqlEx.getLocalizedMessage(),null);
    }
    catch (Exception e)
    {
      belmebexLogger.warn("TradeAnywhereExecution.BuyingPowerRequestReport: Exception occurred " + e.getLocalizedMessage());
      return errorResponse(e);

    }
  }

  /**
   * Creates a Statistics object over the master pool without keeping a reference to it.
   */
  @Override
  public void captureStatistics() {
    new Statistics(DBConnections);
  }

  /**
   * Returns the pool for a login name or client code, or the master pool for a null or blank key.
   * A key missing from the cache is resolved through getServerNameFromDB on a borrowed master
   * connection; userServerMap must exist, which initialize ensures only in non-dedicated mode.
   */
  public ConnectionPool getConnectionPool(String authenticationKey, int authenticationType) throws Exception {
    String userServerName = null;
    ConnectionPool userConnectionPool = null;
    Connection defaultConnection = null;

    if (authenticationKey != null && !authenticationKey.trim().equals("")) {
      userServerName = (String) userServerMap.get(authenticationKey);
      if (userServerName == null) {
        // not cached: look the server name up in the database
        defaultConnection = DBConnections.getConnection();


        belmebexLogger.debug("AuthType is:" + authenticationType);
        belmebexLogger.debug("AuthKey is:" + authenticationKey);
        userServerName = getServerNameFromDB(authenticationType, authenticationKey,defaultConnection);
        belmebexLogger.debug("UserName is:" + userServerName);

        DBConnections.returnConnection(defaultConnection);
      }
      // A server name with no pool, including a null name from a failed lookup, throws the
      // configuration exception.
      userConnectionPool = (ConnectionPool) connectionPoolManager.get(userServerName);
      if (userConnectionPool == null)
        throw new Exception("Server not configured properly. Could not find Database for " + authenticationKey);
      return userConnectionPool;
    }
    else
      return DBConnections;
  }

  /**
   * Serialises a response payload by asking the payload's own class to render itself; any other
   * payload, or none, gives an empty string.
   */
  public String getString(Response response) {
    Object obj = response.getObject();
    if (obj instanceof TradeAnywhereLogin)
      return ((TradeAnywhereLogin) obj).getString((TradeAnywhereLogin) obj);

    if (obj instanceof TradeAnywhereOrder)
      return ((TradeAnywhereOrder) obj).getString((TradeAnywhereOrder) obj);

    if (obj instanceof TradeAnywhereReport)
      return ((TradeAnywhereReport) obj).getString((TradeAnywhereReport) obj);

    if (obj instanceof TradeAnywhereTradingMessage)
      return ((TradeAnywhereTradingMessage) obj).getString(((TradeAnywhereTradingMessage) obj));
    
    if (obj instanceof TradeAnywhereMiscServices)
        return ((TradeAnywhereMiscServices) obj).getString((TradeAnywhereMiscServices) obj);
    

    return "";
  }

  /**
   * Cached reports are rendered by record set and position; every other payload ignores the two
   * numbers and falls back to getString(response).
   */
  public String getString(Response response,int setOfRecs,int position) {
    Object obj = response.getObject();
    if (obj instanceof TradeAnywhereCachedReport)
      return ((TradeAnywhereCachedReport) obj).getString((TradeAnywhereCachedReport) obj,setOfRecs,position);
    else
      return getString(response);
  }

  /**
   * Turns an ASCII request such as 1010^0^57^a$b$c into a request object: the first token is the
   * message id, and the fourth, the body, goes to the matching class's makeObjectFromString.
   */
  public Object parseAsciiStream1(String data) {
    Object obj     = null;
    String messageId = "";
    String errorCode = "";
    String msgLen  = "";
    String message = "";

    StringTokenizer token = new StringTokenizer(data, "^");

    // A message needs at least four ^-separated tokens (id, error code, length, body). Fewer
    // tokens yield null.
    if (token.countTokens() < 4)
      return null;
    // The error-code and length tokens are read only to reach the body; any tokens after the
    // fourth are ignored.
    messageId = token.nextToken();
    errorCode = token.nextToken();
    msgLen    = token.nextToken();
    message   = token.nextToken();

    StringTokenizer st = new StringTokenizer(message, "$");
    // A body with fewer than two $-separated fields returns null, which executeOperations treats
    // as an unknown request.
    if(st.countTokens() <= 1)
      return null;
    // An id with no branch, such as 1030, leaves obj null.
    if (messageId.equalsIgnoreCase(ID_LOGIN)) {
      TradeAnywhereLogin login = new TradeAnywhereLogin();
      obj = login.makeObjectFromString(message);
    }
    else if (messageId.equalsIgnoreCase(ID_ORDER)) {
      TradeAnywhereOrder order = new TradeAnywhereOrder();
      obj = order.makeObjectFromString(message);
    }
    else if (messageId.equalsIgnoreCase(ID_SpreadOrder)) {
        TradeAnywhereSpreadOrder order = new TradeAnywhereSpreadOrder();
        obj = order.makeObjectFromString(message);
      }    
    else if (messageId.equalsIgnoreCase(ID_REPORT)) {
      TradeAnywhereReport report = new TradeAnywhereReport();
      obj = report.makeObjectFromString(message);
    }
    else if (messageId.equalsIgnoreCase(ID_MISCSERVICES)) {
        TradeAnywhereMiscServices cd = new TradeAnywhereMiscServices();
        obj = cd.makeObjectFromString(message);      
     }    
    
    return obj;
  }

  /**
   * Wraps a report in an FTResponse with the report name prefixed to its message and the flag set
   * to true; a failure while building it becomes errorResponse.
   */
  public Response getResponse(Report rowSet)
  {
    Response response = null;
    try {

      response = new FTResponse(rowSet.getErrorCode(),rowSet.getReportName() + ": " + rowSet.getMessage(), rowSet, true);
      return response;
    } catch (Exception e) {
      return errorResponse(e);
    }
  }

/**
 * Decides whether an SQL error counts as a database failure and, if so, registers the database
 * with the failover handler; returns true only in that case.
 */
private boolean checkSQLStatus(SQLException sqlEx,String clientCode,String requestedBy)
{
  boolean returnStatus = false;
  String key=null;
  int databaseId=0;
  try
  {
      // Only a null SQL state or one of the two listed states continues; any other state returns
      // false at once.
      if(sqlEx.getSQLState()!=null && !sqlEx.getSQLState().equalsIgnoreCase("08S01") &&
         !sqlEx.getSQLState().equalsIgnoreCase("S0001"))
        return returnStatus;
      else
      {
        // With a requester, the client code is used if it is non-blank, not ALL and not the
        // requester, otherwise the requester; without one, the client code. Requester D1 with
        // client C7 gives C7; with client ALL it gives D1.
        if(requestedBy!=null && !requestedBy.equals(""))
        {
          if(clientCode!=null&&(clientCode.trim().length()>0)&&
            !(clientCode.trim().equalsIgnoreCase("ALL"))&& !(clientCode.trim().equalsIgnoreCase(requestedBy)))
          key=clientCode;
          else
          key=requestedBy;
        }
        else
          key=clientCode;
          // The master database id is the default, and in non-dedicated mode a cached value for
          // the key replaces it.
          databaseId=masterDBId;
          // The dedicated field is overwritten with the current parameter value as a side effect.
          dedicated=getParameters("ISDEDICATEDDB");
          if(dedicated!=null && dedicated.trim().equalsIgnoreCase("false"))
          {
            // The cached value is parsed as an int, so a key cached as 12 gives id 12; a
            // non-numeric value throws NumberFormatException, which the catch logs, returning
            // false without a failover call.
            Object tmp=userServerMap.get(key);
          if(tmp!=null)
            databaseId=Integer.parseInt(String.valueOf(tmp));
          }
          returnStatus=getDBFailOver(databaseId);//return true
      }
  }
  catch(Exception ex)
  {
    // Any exception while choosing the id is logged, and the method returns false.
    belmebexLogger.error("Exception while checking the health status --> "+ex);
  }
  return returnStatus;
}
/**
 * Adds the id to the shared failover handler's failed list and starts it; always returns true, so
 * checkSQLStatus returns true whenever it gets this far.
 */
private boolean getDBFailOver(int databaseId)
{
    DBFailoverHandler FailoverHandlerObj=DBFailoverHandler.getInstance();
    FailoverHandlerObj.addFailedDB(databaseId);
    FailoverHandlerObj.start();
    return true;
}
/**
 * Marks an order or report with DBFAILEDRESPONSECODE and DB_OP_FAILED_MSG and returns the same
 * object; any other type, such as a login or misc-service request, gets null as payload.
 */
private Object getResponseForDBError(Object requestObj)
{
  TradeAnywhereOrder order= null;
  TradeAnywhereReport report=null;
  if(requestObj instanceof TradeAnywhereOrder)
  {

    order =(TradeAnywhereOrder) requestObj;
    order.setErrorCode(DBFAILEDRESPONSECODE);
    order.setMessage(DB_OP_FAILED_MSG);
    return requestObj;
  }
  else if(requestObj instanceof TradeAnywhereReport)
  {
    report=(TradeAnywhereReport) requestObj;
    report.setErrorCode(DBFAILEDRESPONSECODE);
    report.setMessage(DB_OP_FAILED_MSG);
    return requestObj;

  }
  else
  {
    return null;
  }

}
}
