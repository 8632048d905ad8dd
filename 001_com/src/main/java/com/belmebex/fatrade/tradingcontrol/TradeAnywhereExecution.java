package com.belmebex.fatrade.tradingcontrol;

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

/**
 * Routes trading requests to the right database: sets up the connection pools, looks up
 * servers for clients and dealers, and dispatches each incoming operation.
 */
public class TradeAnywhereExecution extends FinalExecution
{
  /**
   * One logger is shared by every instance of this class.
   */
  private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
  private ConnectionPool DBConnections = null;    
  public static final int TRADESREPORT = 1;
  public static final int PENDINGORDERSREPORT = 2;
  public static final int NETPOSITIONREPORT = 4;
  private NumberFormat nFormat = NumberFormat.getNumberInstance();
  /**
   * These fields keep 2 and 2 unless changed elsewhere, because initialize parses into same-named
   * locals. loadConnectionPool reads these fields, so every per-server pool starts with 2
   * connections and grows by 2.
   */
  private int numberOfConnections = 2;
  private int increment = 2;
  /*Connection Pool Manager is the hashMap that contains the
    HashKey as the ServerName and Value as the Connection Pool
    for that ServerName*/
  private HashMap connectionPoolManager;
  /**
   * Maps an upper-cased client code to the server name that the GetServers procedure returned for
   * it.
   */
  private HashMap userServerMap;
  private String dedicated;
  Connection defaultConnection = null;
  private String DBDriver;
  private Queue qSend = null;
  private TradeAnywhereOrderToQueue tradeSendToQueue;
  /**
   * Identifiers for the request categories: login, order, report, trading message, spread order
   * and misc services.
   */
  private String ID_LOGIN = "1000";
  private String ID_ORDER = "1010";
  private String ID_SpreadOrder = "1040";  
  private String ID_REPORT = "1020";
  private String ID_TradeMSG = "1030";
  private String ID_MISCSERVICES = "1050";
  /**
   * Replaced by the ISQUEUE parameter at the end of a successful initialize, so it can become null
   * if that parameter is absent.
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
    // These shadow the fields. The parsed values size only the master pool built below.
    int numberOfConnections = 2;
    int increment = 2;
    String tmp,DBConnection,DBUser,DBPassword;
    belmebexLogger.debug("TradeAnywhereExecution: Initializing...");
    
    
    if ( parameters == null )
    {
      belmebexLogger.warn("TradeAnywhereExecution: The parameters are null.");
      return false;
    }
    
    // The parameters must be stored before any getParameters call that follows.
    setParameters(parameters);
    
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
      // A value that is not a number throws NumberFormatException, which escapes initialize,
      // because this runs before the try block.
      numberOfConnections = Integer.parseInt(tmp.trim());
    }
    
    if ((tmp = getParameters("TradingDBIncrement")) != null)
    {
      increment = Integer.parseInt(tmp.trim());
    }
    
    // This local hides the field of the same name. The catch block returns only this one to the
    // pool.
    Connection defaultConnection = null;
    
    
    try 
    {
       // These ids must be set before the master pool is registered, because they are the map
       // keys.
       masterDBId = SPCLoader.oreMasterDBId; // Setting the master DB Id
       masterUnderDBId = SPCLoader.masterUnderDBId;// Setting the masterUnder Db Id.
       
      DBConnections = new ConnectionPool(DBConnection, DBUser, DBPassword, DBDriver, numberOfConnections, increment);//User DB
      DBConnectionArguements dbConnArg = new DBConnectionArguements();
      dbConnArg.setConnString(DBConnection);
      dbConnArg.setDbDriver(DBDriver);
      dbConnArg.setDbUser(DBUser);
      dbConnArg.setDbPassword(DBPassword);
      dbConnArg.setIntialConnection(numberOfConnections);
      dbConnArg.setIncrement(increment);
   
      dbDetails = new HashMap();
      connectionPoolManager = new HashMap();
      // In dedicated mode this entry is the only pool, and executeOperations looks it up by
      // SPCLoader.oreMasterDBId.
      dbDetails.put(masterDBId,dbConnArg);
      connectionPoolManager.put(masterDBId, DBConnections);
      
      belmebexLogger.debug("Default Connection through User Connects: " + DBConnection);        
      
      if (DBConnections == null)
      {
        setErrorMsg("TradeAnywhereExecution: Connection Pool failed to open");
        belmebexLogger.warn("TradeAnywhereExecution: Connection Pool failed to open");
        return false;
      }
      
      DBConnections.openConnections();
      
      // Only the exact value "false", ignoring case and surrounding spaces, selects per-server
      // routing. Any other value keeps the master-only setup built above.
      if(((dedicated = getParameters("ISDEDICATEDDB")) != null) && (dedicated.trim().equalsIgnoreCase("false")))
      {
        /*Retrieves the ServerIp and ServerName details from servermaster*/
        String sqlString = null;
        ResultSet rs = null;
        userServerMap = new HashMap();
        // Recreating the map drops the master pool entry, so in this mode only the servers listed
        // in ServerMaster can be routed to.
        connectionPoolManager = new HashMap();
        // The master pool is used only to read ServerMaster. Its connection goes back to the pool
        // right after the pools are built.
        defaultConnection = DBConnections.getConnection();
        /*Storing the ServerName and their connection details
          in a hashmap*/
        
        sqlString = "Select Serverip,ServerName,SUId,SPwd,dsn From ServerMaster ";
        Statement callSP = defaultConnection.createStatement();
        rs = callSP.executeQuery(sqlString);
        
        if(rs != null)
        {
          // A failure inside loadConnectionPool is caught there. initialize still reports success,
          // possibly with fewer pools.
          loadConnectionPool(rs);
        }
        DBConnections.returnConnection(defaultConnection);
      }
    } 
    catch (Exception e) 
    {
      setErrorMsg("Exception occured in Connection Pool: " + e.getLocalizedMessage());
      belmebexLogger.warn("TradeAnywhereExecution: Exception occured in Connection Pool: " + e.getLocalizedMessage() );
      if(defaultConnection!= null)
      {
        // This runs only if the failure came after the local connection was taken, for example
        // while the ServerMaster query ran.
        DBConnections.returnConnection(defaultConnection);
      }
      return false;
    }
    
    doLicensing = new DoLicensing();
    // Licensing and the queue flag are set only when everything above succeeded.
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
      // Each ServerMaster row becomes one pool keyed by ServerName. A repeated ServerName replaces
      // the earlier pool.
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
        // Only the server IP comes from the row. The database name is fixed, and the dsn column is
        // read but is not part of the URL.
        dbConnectionPool = new ConnectionPool("jdbc:microsoft:sqlserver://" + serverIp + ";databaseName=ORERMS_V2", userName, password, DBDriver, numberOfConnections, increment);
        connectionPoolManager.put(serverName,dbConnectionPool);
        belmebexLogger.debug("Created the Connection Pool for :" + serverName);
      }
    }
    catch (Exception e) {}
    // This is logged even when the loop stopped early on an exception, so the size logged next is
    // the real count.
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
    String serverName=null;
    String clientCode = null;
    ResultSet rs =null;
    String sqlString =  "{call GetServers(?,?,?)}";
    try
    {
      CallableStatement callSP = defaultConnection.prepareCall(sqlString);
      // Type 1 sends "LN" and type 2 sends "CC". For any other type the first parameter is never
      // set, and the call fails with SQLException.
      if (authenticationType == 1)
        callSP.setString(1, "LN");
      else if (authenticationType == 2)
        callSP.setString(1, "CC");
      callSP.setString(2, authenticationKey) ;
      callSP.setBoolean(3,true);
      rs = callSP.executeQuery();
      // Only the first returned row is used.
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
      // clientCode is still null here if the failure happened before a row was read.
      checkSQLStatus(sqlEx,clientCode,null);
      belmebexLogger.error(sqlEx.getLocalizedMessage(), sqlEx);
    }
    /*Add the clientcode and the corresponding ServerName to the map*/
    if(serverName != null)
      userServerMap.put(clientCode.toUpperCase(), serverName);
    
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
    // These are kept outside the try block so the catch can give back a connection borrowed during
    // the loop.
    ConnectionPool currentPool = null;
    Connection currentConnection = null;
    PreparedStatement currentStatement = null;
    // NOLOCK reads may see rows that are not yet committed.
    String checkGlobalQuery="select isGlobal from dealermaster With(NOLOCK) where clientcode = ?";
    String getActiveClient = "select clientcode from dealerclientmaster With(NOLOCK) where dealercode = ?";
    ResultSet rs = null;
    PreparedStatement checkGlobalQueryStatement = userConnection.prepareStatement(checkGlobalQuery);
    
    int isGlobal=0;
    try
    {
      checkGlobalQueryStatement.setString(1, dealerCode);
      rs = checkGlobalQueryStatement.executeQuery();
      String serverName = dealerServerName;
      
      // If there is no dealermaster row, isGlobal stays 0 and the dealer's own server is returned.
      if(rs.next())
      {
        isGlobal = rs.getInt(1);
      }
      checkGlobalQueryStatement.close();
      rs.close();
      
      if(isGlobal == 1)
      {
        // Servers are tried in HashMap order, which is unspecified. The first server with any
        // dealerclientmaster row for the dealer wins.
        Set connectionPoolSet = connectionPoolManager.keySet();
        Iterator connectionPoolSetIterator = connectionPoolSet.iterator();
        
        while(connectionPoolSetIterator.hasNext())
        {
          serverName = (String)connectionPoolSetIterator.next();
          currentPool = (ConnectionPool)connectionPoolManager.get(serverName);
          // Each borrowed connection is returned on both branches before moving to the next
          // server.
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
          else
          {
            currentStatement.close();
            rs.close();
            currentPool.returnConnection(currentConnection);
            // If no server matches, the result falls back to the dealer's own server.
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
      if(currentPool != null)
        currentPool.returnConnection(currentConnection);
      throw e;
    }
  }

  
  //==================================================================//

  @Override
  public Response executeOperations(Object execObj, TradingInputStream oInput, TradingOutputStream oOutput)
  {
    // The stream-based overload always returns null. Callers must use the overload that takes
    // ObjectInputStream.
    return null;
  }
  
  /*Takes a separate connection for each request made by the user*/
  @Override
  public Response executeOperations(Object execObj, ObjectInputStream oInput, ObjectOutputStream oOutput,Object requestInfo)
  {
    // Requests that arrive as ASCII strings are parsed first
    if (execObj instanceof String)
      execObj = parseAsciiStream1( (String) execObj);
    
    // The queue sender is taken from serverObj once, on the first request.
    if (tradeSendToQueue == null)
      tradeSendToQueue = serverObj.tawOrderToQueue;
    
    /*Checking if his is Dedicated DB or not*/
    if(((dedicated = getParameters("ISDEDICATEDDB")) != null) && (dedicated.trim().equalsIgnoreCase("false")))
    {    
      Response response = null;    
      String serverName = null;
      // This is never changed, so failover below is always asked for server id 0.
      int oreServerID = 0;    
      
      ConnectionPool userConnectionPool = null;
      Connection userConnection = null;
      String clientCode = null;
      String userId = null;
      String requestedBy = null;
      
      ResultSet rs = null;
      try{
      belmebexLogger.debug("TradeAnywhereExecution.executeOperations: Trying to get a connection.");
      long tm = System.currentTimeMillis();
     
      belmebexLogger.debug("TradeAnywhereExecution.executeOperations: Got a connection in " + (System.currentTimeMillis() - tm) + "ms.");
      
      // The type checks are separate ifs, not else-ifs. An object matching none of them gets a
      // null response.
      if(execObj instanceof TradeAnywhereLogin)
      {
        /*get the UserId from the object and search for the
          hashMap to get the Connection Pool for that Server*/
        userId = ((TradeAnywhereLogin)execObj).getUserId();
        // Logins are resolved by login name (type 1). All the other request types use client code
        // (type 2).
        serverName = getServerNameForClientCode(1, userId);
        userConnectionPool = (ConnectionPool) connectionPoolManager.get(serverName);
        
        if(userConnectionPool == null)
        {
          // clientCode is still null in this branch, so the message shows "null" rather than the
          // user id.
          throw new Exception("Server not configured properly. Could not find Database for " + clientCode);
        }    
        
        userConnection = userConnectionPool.getConnection();
        if(((TradeAnywhereLogin)execObj).getAction().equalsIgnoreCase("LOGIN"))
        {
          response = executeLogin((TradeAnywhereLogin)execObj, userConnection);
        }
        else
        {
          response = executeLogOut((TradeAnywhereLogin)execObj, userConnection);
        }
        // On success each branch gives its connection back to the same pool it came from. The
        // catch block covers the failure path.
        userConnectionPool.returnConnection(userConnection);
      }
      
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
            String activeClientServerName = getServerNameForClientCode(2, activeClientCode);
            
            //Compare the serverName of dealer with that of the active clientcode
            if(!serverName.equalsIgnoreCase(activeClientServerName))
            {
              //In case it is not same ,close the existing userConnection
              userConnectionPool.returnConnection(userConnection);
              //and assign the userConnection to the serverName of the ActiveClientCode
              userConnectionPool = (ConnectionPool) connectionPoolManager.get(activeClientServerName);
              // There is no null check on this pool, unlike the others. A server name without a
              // pool throws NullPointerException, and the generic handler catches it.
              userConnection = userConnectionPool.getConnection();
            }
          }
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
      
      if(execObj instanceof TradeAnywhereMiscServices)
      {
        // The object is cast to TradeAnywhereTradingMessage here, so the cast succeeds only if the
        // object is also of that type. Otherwise a ClassCastException reaches the generic handler.
        clientCode = ((TradeAnywhereTradingMessage)execObj).getUser();                             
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
      belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception occurred " + sqlEx.getLocalizedMessage());
      // When checkSQLStatus reports a database failure, failover is triggered and a DB-failure
      // response is built for this request type.
      if(checkSQLStatus(sqlEx,clientCode , null))
      {
        getDBFailOver(oreServerID);
        return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(execObj));
      }
      
      return new Response(-1, "TradeAnywhereExecution.executeOperations: Exception occurred " + sqlEx.getLocalizedMessage(),null);           
    }
    catch (Exception e)
    {
      belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception Occurred " + e.getLocalizedMessage());
      
      // This is the field. It is never set in this method, so this branch runs only if other code
      // assigned it.
      if (defaultConnection != null)
      {
        belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Try to return the connection from exception handler...");
        DBConnections.returnConnection(defaultConnection);
        belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Returned the connection from exception handler...");
      }
      // userConnectionPool always points to the pool of the last connection borrowed, which the
      // dealer report switch relies on.
      if(userConnection != null)
      {
        userConnectionPool.returnConnection(userConnection);
        belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Returned the user connection from exception handler...");     
      }
      return errorResponse(e);
    }
    belmebexLogger.debug("TradeAnywhereExecution.executeOperations: Completed method, returning response.");
    return response;   
  }
  
  //If its a DedicatedDb
  else if(((dedicated = getParameters("ISDEDICATEDDB")) != null) && (dedicated.trim().equalsIgnoreCase("true")))
  {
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
        // This depends on initialize having kept the master pool entry, which happens only when
        // the mode is not "false".
        dbConnPool = (ConnectionPool) connectionPoolManager.get(SPCLoader.oreMasterDBId);
        con = dbConnPool.getConnection();
      }
      catch (SQLException sqlEx)
      {
        belmebexLogger.warn("TradeAnywhereExecution.executeOperation: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
        // "ALL" is passed because no single client can be blamed for a dedicated-database failure.
        if(checkSQLStatus(sqlEx, "ALL", ""))
        {
          return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(execObj));
        }
        return new Response(-1, "TradeAnywhereExecution.executeOperation: Exception occurred " + sqlEx.getLocalizedMessage(), null); 
      }
      belmebexLogger.debug("TradeAnywhereExecution.executeOperations: Got a connection in " + (System.currentTimeMillis() - tm) + "ms.");      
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
      // One connection serves the whole request and is returned once, after the matching handler
      // finishes.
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
    // Any value other than "true" or "false", including a missing one, rejects every request.
    return (errorResponse(new Exception("Enter the IsDedicated DB Property Properly")));
    
  }
  
  
  
}
    
}
