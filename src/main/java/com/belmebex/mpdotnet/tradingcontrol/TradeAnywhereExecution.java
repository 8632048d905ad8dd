/*
 * Runs trading requests as stored-procedure calls. The four-argument executeOperations takes a
 * login, order, report or trading-message object, or a caret-delimited string that it first parses
 * into one. It picks a database connection and hands the object to a handler, which calls one
 * procedure and wraps the outputs in a Response. initialize must run first: it builds the trading
 * pool, an optional underlying-limits pool with its exchange list, and, when ISDEDICATEDDB is
 * "false", the per-server pools and the caches that map client codes to servers. Order handlers
 * forward any returned packet to a queue named from the exchange and queue number, and record a
 * database rejection when the send fails. Report handlers split the rows gathered by the report
 * object into pages, one Report per page.
 */
package com.belmebex.mpdotnet.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereLogin;
import com.belmebex.msmq.Queue;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.sql.Types;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.tradingapi.Report;
import java.util.StringTokenizer;
import com.belmebex.tradeanywhere.messaging.MSMQMessageRelayer;
import com.belmebex.tradeanywhere.messaging.UDPMessageRelayer;
import com.belmebex.tradeanywhere.statistics.Statistics;

/**
 * Implements the FinalExecution hooks for this server: initialize opens the pools, the
 * four-argument executeOperations dispatches requests, cleanup closes the pools and
 * captureStatistics works on the trading pool. The remaining methods are handlers that each run
 * one stored procedure, or a short sequence of them, on a connection passed in by the caller. The
 * handlers leave that connection open for the caller to return to its pool.
 */
public class TradeAnywhereExecution extends FinalExecution
{


    //Logging
    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

    //DB variables
    private ConnectionPool DBConnections = null;
    /**
     * Created only when the isUnderlyingLimits parameter is true. executeOrder borrows from it for
     * the limit check that runs before ADDORDER and CONFIRM on normal orders, and returns the
     * connection right after the check.
     */
    private ConnectionPool UnderlyingDBConnections = null;

    //TradeAnyWhere variables
    public static final int TRADESREPORT = 1;
    public static final int PENDINGORDERSREPORT = 2;
    public static final int NETPOSITIONREPORT = 4;

    /**
     * One formatter for the whole instance. getConsolidatedMargin sets it to at most two fraction
     * digits before each use, and the setting then stays on the shared object.
     */
    private NumberFormat nFormat = NumberFormat.getNumberInstance();

    private int numberOfConnections = 2;
    private int increment = 2;
    /**
     * Maps a server ID to that server's ConnectionPool. initialize builds it only when
     * ISDEDICATEDDB is "false"; otherwise it stays null, and cleanup checks for that null before
     * closing per-server pools.
     */
    private HashMap connectionPoolManager;
    /**
     * Cache from an upper-cased client code to a server ID stored as a string. getServerNameFromDB
     * fills it, and the lookup methods read it before going to the database.
     */
    private HashMap userServerMap;
    /**
     * Cache used by getActiveClientCode to remember which client a dealer acts for in a session.
     * Keys join a client code and a session number.
     */
    private HashMap activeClientCodeMap;



   /**
    * Holds the last ISDEDICATEDDB value read. initialize and executeOperations each read the
    * parameter again rather than trusting an earlier value.
    */
   private String dedicated;

    Connection defaultConnection = null;
    private String DBDriver;

   //Property OF the Queue Approach
    private Queue qSend = null;
    /**
     * Queue sender used by every order handler that forwards a packet. executeOperations assigns a
     * new instance at the start of each request, so the handlers reach a sender once that step has
     * run.
     */
    private TradeAnywhereOrderToQueue tradeSendToQueue;

    /**
     * Exchanges read from the UnderlyingExchangeList table in initialize. It stays null when
     * underlying limits are off, and executeOrder runs the limit check only for orders whose
     * exchange is in this list.
     */
    public List<String> underlyingExchangeList = null;

    /**
     * Message IDs matched, ignoring case, against the first caret-separated field in
     * parseAsciiStream1: "1000" builds a login, "1010" an order, "1040" a spread order and "1020"
     * a report.
     */
    private String ID_LOGIN = "1000";
    private String ID_ORDER = "1010";
    private String ID_SpreadOrder = "1040";
    private String ID_REPORT = "1020";
    private String ID_TradeMSG = "1030";
    private String ID_MISCSERVICES = "1050";

    /**
     * Replaced in initialize by the ISQUEUE parameter. getConvertProduct relays returned messages
     * through the message-queue relayer when this equals "true" ignoring case. Any other value,
     * null included, sends them through the UDP relayer.
     */
    String isQueue = "true";


    /**
     * Initializes the trading and (optionally) the underlying limits database connection pools
     * from the given parameters.
     */
    @Override
    public boolean initialize(Hashtable parameters)
    {
        // These locals hide the fields of the same name. The defaults apply when the optional size
        // parameters are absent: a trading pool of 2 connections growing by 2, and an underlying
        // pool of 5 growing by 1.
        int numberOfConnections = 2;
        int increment = 2;
        int underlyingNoOfConnections = 5;
        int underlyingIncrement = 1;

        belmebexLogger.info("TradeAnywhereExecution: Initializing...");

        // A null parameter table fails before setParameters runs, so nothing is stored for later
        // getParameters calls and false is returned without an error message.
        if (parameters == null)
        {
            belmebexLogger.warn("TradeAnywhereExecution: The parameters are null.");
            return (false);
        }
        else
            setParameters(parameters);

        //get the database connection parameters


        String tmp;
        String DBConnection;
        String DBUser;
        String DBPassword;

        // The connection string, driver, user and password are all required. The first one missing
        // sets the error message, logs it and returns false before any pool exists. DBDriver is
        // kept in a field because the underlying pool reuses it.
        if ((tmp = getParameters("TradingDBConnection")) == null)
        {

            setErrorMsg("TradeAnywhereExecution: TradingDBConnection not provided");
            belmebexLogger.warn("TradeAnywhereExecution: TradingDBConnection not provided");
            return (false);
        }
        else
            DBConnection = tmp;

        if ((tmp = getParameters("DBDriver")) == null)
        {
            setErrorMsg("TradeAnywhereExecution: TradingDBDriver not provided");
            belmebexLogger.warn("TradeAnywhereExecution: TradingDBDriver not provided");
            return (false);
        }
        else
            DBDriver = tmp;

        if ((tmp = getParameters("TradingDBUser")) == null)
        {
            setErrorMsg("TradeAnywhereExecution: TradingDBUser not provided");
            belmebexLogger.warn("TradeAnywhereExecution: TradingDBUser not provided");
            return (false);
        }
        else
            DBUser = tmp;

        if ((tmp = getParameters("TradingDBPassword")) == null)
        {
            setErrorMsg("TradeAnywhereExecution: TradingDBPassword not provided");
            belmebexLogger.warn("TradeAnywhereExecution: TradingDBPassword not provided");
            return (false);
        }
        else
            DBPassword = tmp;

        // The optional sizes are trimmed and parsed. A non-numeric value makes Integer.parseInt
        // throw NumberFormatException, and because these lines sit outside both try blocks that
        // exception leaves initialize instead of becoming a false return.
        if ((tmp = getParameters("TradingDBNumberOfConnections")) != null)
            numberOfConnections = Integer.parseInt(tmp.trim());

        if ((tmp = getParameters("TradingDBIncrement")) != null)
            increment = Integer.parseInt(tmp.trim());



        // Failures while setting up underlying limits are recorded and logged, and initialize
        // returns false.
        try
        {
            // Boolean.valueOf yields true only for "true" in any case. An absent or other value
            // skips the whole underlying setup and leaves underlyingExchangeList null, which turns
            // the limit check off in executeOrder.
            if(Boolean.valueOf(getParameters("isUnderlyingLimits")))
            {
                String UnderlyingConnection;

                // Only the connection string is required for the underlying database. The user and
                // password are passed on as read, possibly null, and the trading driver is used
                // for this pool as well.
                if ((tmp = getParameters("UnderlyingLimitsDBConnection")) == null)
                {

                    setErrorMsg("TradeAnywhereExecution: UnderlyingLimitsDBConnection not provided");
                    belmebexLogger.warn("TradeAnywhereExecution: UnderlyingLimitsDBConnection not provided");
                    return (false);
                }
                else
                    UnderlyingConnection = tmp;

                // Sizes are parsed inside the try here, so a bad number lands in the catch below
                // and initialize returns false with the message recorded.
                if ((tmp = getParameters("UnderlyingLimitsNumberOfConnections")) != null)
                    underlyingNoOfConnections = Integer.parseInt(tmp.trim());

                if ((tmp = getParameters("UnderlyingLimitsIncrement")) != null)
                    underlyingIncrement = Integer.parseInt(tmp.trim());


                UnderlyingDBConnections = new ConnectionPool(UnderlyingConnection,
                                                getParameters("UnderlyingLimitsDBUser"),
                                                getParameters("UnderlyingLimitsDBPassword"),
                                                DBDriver,
                                                underlyingNoOfConnections,
                                                underlyingIncrement);

                belmebexLogger.info("Default Underlying Connection through User Connects: " + UnderlyingConnection);

                if (UnderlyingDBConnections == null)
                {
                    setErrorMsg("TradeAnywhereExecution: Underlying Connection Pool failed to open");
                    belmebexLogger.warn("TradeAnywhereExecution: Underlying Connection Pool failed to open");
                    return (false);
                }
                // Need to execute the function of ConnectionPool openConnections()
                UnderlyingDBConnections.openConnections();


                Connection underlyingConnection = null;
                String sqlString = null;
                ResultSet rs = null;

                // Borrows an underlying connection to load the exchange list. The first column of
                // each row becomes one entry, so rows holding A and B give the list [A, B].
                underlyingConnection = UnderlyingDBConnections.getConnection();

                sqlString = "Select Exchange From UnderlyingExchangeList ";

                Statement callSP1=underlyingConnection.createStatement();
                rs = callSP1.executeQuery(sqlString);

                // The list is created only in this branch. A table with no rows leaves an empty,
                // non-null list; contains then fails for every order, so no order is checked
                // against underlying limits.
                if(rs!=null)
                {
                    underlyingExchangeList = new ArrayList<String>();
                    while (rs.next())
                    { // underlying exchanges from the UnderlyingExchangeList table
                        underlyingExchangeList.add(rs.getString(1));
                    }
                }
                    callSP1.close();

                    rs.close();

            }

        }
        catch (Exception ex)
        {
            // Any failure in the underlying setup, including the exchange query, ends initialize
            // with false. The exception's localized message goes into the error message and the
            // log.
            setErrorMsg("Exception occured in Underlying Connection Pool; "+ex.getLocalizedMessage());
            belmebexLogger.warn("TradeAnywhereExecution: Exception occured in Undelying Connection Pool: "+ex.getLocalizedMessage());
            return (false);
        }

       Connection defaultConnection=null;

        try
        {
            // The trading pool is built only after the underlying setup succeeded or was skipped.
            // It uses the required values and the two sizes resolved above.
            DBConnections = new ConnectionPool(DBConnection,
                                                DBUser,
                                                DBPassword,
                                                DBDriver,
                                                numberOfConnections,
                                                increment);
            belmebexLogger.info("Default Connection through User Connects: " + DBConnection);

            if (DBConnections == null)
            {
                setErrorMsg("TradeAnywhereExecution: Connection Pool failed to open");
                belmebexLogger.warn("TradeAnywhereExecution: Connection Pool failed to open");
                return (false);
            }

            // Need to execute the function of ConnectionPool openConnections()
            DBConnections.openConnections();


              // Only the value "false", trimmed and in any case, builds the server caches and the
              // per-server pools. Any other value leaves them null, and executeOperations then
              // serves requests only when the value is "true".
              if((dedicated=getParameters("ISDEDICATEDDB"))!=null)
            {
                  if(dedicated.trim().equalsIgnoreCase("false"))
                  {
                      userServerMap = new HashMap();
                      activeClientCodeMap= new HashMap();
                      // The map returned here is read by server ID in executeOperations and
                      // getConnectionPool. It is iterated in cleanup and
                      // getServerNameForGlobalDealer.
                      connectionPoolManager = loadConnectionPool();
                  }
            }

        }
        catch (Exception e)
        {
            // Any exception while building the trading pool or the per-server pools ends
            // initialize with false, logging the message.
            setErrorMsg("Exception occured in Connection Pool: "+e.getLocalizedMessage());
            belmebexLogger.warn("TradeAnywhereExecution: Exception occured in Connection Pool: "+e.getLocalizedMessage());

            if (defaultConnection != null)
            {
                DBConnections.returnConnection(defaultConnection);
            }
            return false;
        }

         // The licensing helper is stored in the inherited doLicensing field only after both pools
         // are ready.
         doLicensing = new DoLicensing();

        // Overwrites the "true" default. When ISQUEUE is absent the value becomes null, which
        // getConvertProduct treats like any value other than "true".
        isQueue = getParameters("ISQUEUE");

        // Reaching this point means every required value was present and every pool opened.
        return true;

    }
    /**
     * Asks the GetServers procedure which server holds a login name (type 1, sent as "LN") or a
     * client code (type 2, sent as "CC"). The first returned row supplies the server ID, and a
     * non-zero ID is cached in userServerMap and returned. No row, or an SQLException, gives 0,
     * which the callers treat as no server. The caller supplies the connection and returns it to
     * its pool.
     */
    private int getServerNameFromDB(int authenticationType,
                                    String authenticationKey,
                                    Connection defaultConnection)
    {
        String serverName = null;
        String clientCode = null;
        int oreServerID = 0;
        ResultSet rs = null;
        String sqlString = "{call GetServers(?,?,?)}";

        try
        {

            CallableStatement callSP = defaultConnection.prepareCall(sqlString);

            // 1 = login name, 2 = client code
            if (authenticationType == 1)
                callSP.setString(1, "LN");
            else if (authenticationType == 2)
                callSP.setString(1, "CC");

            // The key goes in as given; the third argument is always true in this method.
            callSP.setString(2, authenticationKey);
            callSP.setBoolean(3, true);

            rs = callSP.executeQuery();

            // Only the first row is read; further matches are ignored.
            if (rs.next())
            {
                serverName = rs.getString("ServerName");
                clientCode = rs.getString("ClientCode");
                oreServerID = rs.getInt("ServerID");
            }
            else
                belmebexLogger.error("No Perfect match found for the given ClientCode from getServerNameFromDB");
            rs.close();
            callSP.close();
        }
        catch (SQLException sqlEx)
        {
            // SQL errors are printed and logged but not rethrown, so the method falls through with
            // the server ID still 0.
            sqlEx.printStackTrace();
            belmebexLogger.error(sqlEx.getLocalizedMessage(), sqlEx);
        }

        // The cache key is the ClientCode column of the returned row, upper-cased, not the lookup
        // key. A login-name lookup is therefore cached under the client code the database
        // returned.
        if (oreServerID != 0)
            userServerMap.put(clientCode.toUpperCase(), String.valueOf(oreServerID));

        return oreServerID;
    }
    /**
     * Picks the server for a dealer. When dealermaster marks the dealer global with isGlobal 1,
     * each per-server pool in turn is asked whether dealerclientmaster lists the dealer, and the
     * first server that does is returned. A dealer that is not global, or that no server lists,
     * gets dealerServerName back. userConnection answers only the global check. Each borrowed
     * connection goes back to its pool before the next pool is tried. An exception is logged and
     * rethrown after the current connection is returned.
     */
    private String getServerNameForGlobalDealer(Connection userConnection,
                                                  String dealerCode,
                                                  String dealerServerName)
            throws Exception
      {
          ConnectionPool currentPool =null;
          Connection currentConnection = null;
          PreparedStatement currentStatement = null;
          String checkGlobalQuery = "select isGlobal from dealermaster where clientcode = ?";
          String getActiveClient = "select clientcode from dealerclientmaster where dealercode = ?";
          ResultSet rs = null;
          PreparedStatement checkGlobalQueryStatement = userConnection.prepareStatement(checkGlobalQuery);
          int isGlobal = 0;
          try
          {
              checkGlobalQueryStatement.setString(1, dealerCode);
              rs = checkGlobalQueryStatement.executeQuery();
              String serverName = dealerServerName;
              // A missing dealermaster row leaves isGlobal at 0, so that dealer is handled as not
              // global.
              if(rs.next())
              {
                  isGlobal = rs.getInt(1);
              }
              checkGlobalQueryStatement.close();
              rs.close();
              // Only the exact value 1 starts the search across servers.
              if(isGlobal == 1)
              {
                  Set connectionPoolSet = connectionPoolManager.keySet();
                  Iterator connectionPoolSetIterator = connectionPoolSet.iterator();

                  // HashMap key order is unspecified, so when several servers list the dealer, the
                  // one reached first wins.
                  while(connectionPoolSetIterator.hasNext())
                  {
                      serverName = (String)connectionPoolSetIterator.next();

                      currentPool = (ConnectionPool)connectionPoolManager.get(serverName);
                      currentConnection  = currentPool.getConnection();
                      currentStatement = currentConnection.prepareStatement(getActiveClient);
                      currentStatement.setString(1, dealerCode);
                      rs = currentStatement.executeQuery();

                      // One row is enough to pick this server. The statement and result set are
                      // closed and the connection returned before the early return.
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
                      // Reset after every miss so that, once the loop ends without a match, the
                      // default name is returned.
                      serverName = dealerServerName;
                  }
                  return serverName;
              }
              else
                  return serverName;
          }
          catch(Exception e)
          {
              belmebexLogger.info("Exception while getting the ServerName for the GlobalDealer is :"+e);

              //geting the exception and throwing that exception back so that the Exception is brought the the calling function.
              //for Correct return code to the client
              currentPool.returnConnection(currentConnection);
              throw e;
          }
    }
    /**
     * Returns null for every call; the four-argument overload below does the work.
     */
    @Override
    public Response executeOperations(Object execObj,TradingInputStream oInput,TradingOutputStream oOutput)
    {
        return null;
    }
  /**
   * Dispatches one request. A String is first parsed into a request object. With ISDEDICATEDDB
   * "false" the client's server is looked up and a connection from that server's pool is used;
   * with "true" a trading-pool connection is used. Each branch returns the borrowed connection
   * after the handler and again in its catch, where any exception becomes errorResponse. A null or
   * other ISDEDICATEDDB value gives an error response, and an object of no known type gives a null
   * response.
   */
  @Override
  public Response executeOperations(Object execObj,
                                       ObjectInputStream oInput,
                                       ObjectOutputStream oOutput, Object bI)
    {
        // parseAsciiStream1 returns null for malformed text. Null matches none of the instanceof
        // checks below, so such input ends in a null response once a branch is chosen.
        if (execObj instanceof String)
            execObj = parseAsciiStream1((String)execObj);

        // Replaced on every request; the order handlers reached below send queue packets through
        // this field.
        tradeSendToQueue = new TradeAnywhereOrderToQueue();



     if((dedicated=getParameters("ISDEDICATEDDB"))!=null)
     {

        if(dedicated.trim().equalsIgnoreCase("false"))
       {
           Response response = null;

           int oreServerID = 0;

           ConnectionPool userConnectionPool = null;
           Connection userConnection = null;

           String clientCode = null;
           String userId = null;
           String requestedBy = null;
           ResultSet rs = null;
           try
           {


               System.currentTimeMillis();

               // Logins are routed by the user ID looked up as a login name (type 1). A lookup
               // result of 0 finds no pool, so the request fails through the exception below.
               if (execObj instanceof TradeAnywhereLogin)
               {
                   userId = ((TradeAnywhereLogin)execObj).getUserId();

                   oreServerID = getServerNameForClientCode(1,
                                                            userId);

                   // The int server ID is autoboxed to an Integer for the map lookup.
                   userConnectionPool = (ConnectionPool)connectionPoolManager.get(oreServerID);

                   if (userConnectionPool == null)
                       throw new Exception("Server not configured properly. Could not find Database for "+clientCode);
                   else
                       userConnection = userConnectionPool.getConnection();


                   // The action "LOGIN", in any case, logs in; every other action logs out.
                   if (((TradeAnywhereLogin)execObj).getAction().equalsIgnoreCase("LOGIN"))
                       response = executeLogin((TradeAnywhereLogin)execObj, userConnection);


                   else
                       response = executeLogOut((TradeAnywhereLogin)execObj, userConnection);

                   // Returned here on the normal path; the catch below returns it if anything in
                   // between throws.
                   userConnectionPool.returnConnection(userConnection);
               }



               if (execObj instanceof TradeAnywhereOrder)
               {

                   clientCode = ((TradeAnywhereOrder)execObj).getClientCode();

                   requestedBy = ((TradeAnywhereOrder)execObj).getOrderPlacedBy();

                   // Orders are routed by a client code (type 2): the placer's code when it equals
                   // the order's client code ignoring case, otherwise the order's client code.
                   if (requestedBy.equalsIgnoreCase(clientCode))
                       oreServerID = getServerNameForClientCode(2,
                                                             requestedBy);
                   else
                       oreServerID = getServerNameForClientCode(2,
                                                             clientCode);

                   userConnectionPool = (ConnectionPool)connectionPoolManager.get(oreServerID);

                   if (userConnectionPool == null)
                       throw new Exception("Server not configured properly. Could not find Database for "+clientCode);
                   else
                       userConnection = userConnectionPool.getConnection();

                   response = executeOrder((TradeAnywhereOrder)execObj, userConnection);

                    userConnectionPool.returnConnection(userConnection);

               }

               // Reports can be asked for by a dealer on behalf of a client, so the routing below
               // depends on whether a requester is present and which client is named.
               if (execObj instanceof TradeAnywhereReport)
               {
                   String sessionNumber = ((TradeAnywhereReport)execObj).sessionNo;
                   requestedBy = ((TradeAnywhereReport)execObj).requestedBy;
                   clientCode = ((TradeAnywhereReport)execObj).clientCode;

                       // With a requester, the requester's server is used when no other client is
                       // named (client code null, blank, "ALL" or the requester's own code). A
                       // specific other client routes to that client's server.
                       if ((requestedBy != null) && (!requestedBy.equals("")))
                       {
                           if ((clientCode == null) || (clientCode.trim().length()<=0) || (clientCode.trim().equalsIgnoreCase("ALL")) || (clientCode.trim().equalsIgnoreCase(requestedBy)))
                               oreServerID = getServerNameForClientCode(2,
                                                                        requestedBy);
                           else
                               oreServerID = getServerNameForClientCode(2,
                                                                        clientCode);



                           userConnectionPool = (ConnectionPool)connectionPoolManager.get(oreServerID);

                           if (userConnectionPool == null)
                               throw new Exception("Server not configured properly. Could not find Database for "+clientCode);
                           else
                               userConnection = userConnectionPool.getConnection();




                            // getActiveClientCode may name the client the requester is acting for
                            // in this session. When that client lives on a different server, the
                            // current connection is given back and one from the active client's
                            // pool replaces it, so the report runs on that client's database.
                            String activeClientCode = getActiveClientCode(userConnection,
                                                                           requestedBy,
                                                                           sessionNumber,
                                                                           clientCode);

                           if (activeClientCode != null)
                           {
                               int activeClientServerCode = getServerNameForClientCode(2,
                                                                                       activeClientCode);

                               if (oreServerID != activeClientServerCode)
                               {
                                   // Clearing userConnection before switching pools keeps the
                                   // catch from handing the old connection back a second time if
                                   // the new pool is missing.
                                   userConnectionPool.returnConnection(userConnection);
                                   userConnection = null;

                                   userConnectionPool = (ConnectionPool)connectionPoolManager.get(activeClientServerCode);

                                   if (userConnectionPool == null)
                                       throw new Exception("Server not configured properly. Could not find Database for "+activeClientCode);
                                   userConnection = userConnectionPool.getConnection();
                               }
                           }



                           // The connection used here is the active client's when a switch
                           // happened, otherwise the one picked by the routing above.
                           response = executeReport((TradeAnywhereReport)execObj, userConnection, bI);

                           userConnectionPool.returnConnection(userConnection);
                       }
                       else
                       {
                           // Without a requester the report is routed by its client code alone,
                           // and no active-client lookup takes place.
                           oreServerID = getServerNameForClientCode(2,
                                                                    clientCode);

                           userConnectionPool = (ConnectionPool)connectionPoolManager.get(oreServerID);

                           if (userConnectionPool == null)
                               throw new Exception("Server not configured properly. Could not find Database for "+clientCode);
                           else
                               userConnection = userConnectionPool.getConnection();



                           response = executeReport((TradeAnywhereReport)execObj, userConnection, bI);



                           userConnectionPool.returnConnection(userConnection);

                       }

               }

               if (execObj instanceof TradeAnywhereTradingMessage)
               {
                   // Trading messages are routed by the message's user, looked up as a client
                   // code.
                   clientCode = ((TradeAnywhereTradingMessage)execObj).getUser();

                   oreServerID = getServerNameForClientCode(2,
                                                             clientCode);

                   userConnectionPool = (ConnectionPool)connectionPoolManager.get(oreServerID);

                   if (userConnectionPool == null)
                       throw new Exception("Server not configured properly. Could not find Database for "+clientCode);
                   else
                       userConnection = userConnectionPool.getConnection();


                   response = executeTradingMessage((TradeAnywhereTradingMessage)execObj, userConnection);

                   userConnectionPool.returnConnection(userConnection);
               }


            }
           catch (Exception e)
           {

               // Logs the failure, then gives back whatever connection is still held so that a
               // failed request does not keep it out of the pool.
               belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception Occurred " +
                       e.getLocalizedMessage());

                   if (defaultConnection != null)
                   {
                       DBConnections.returnConnection(defaultConnection);
                   }

               // userConnectionPool is the pool the held connection came from, including after a
               // switch to the active client's pool.
               if (userConnection != null)
               {
                   userConnectionPool.returnConnection(userConnection); // return the user connection in case of an exception
                   belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Returned the user connection from exception handler...");
               }


              // The caller receives code Integer.MAX_VALUE and the exception text instead of a
              // handler response.
              return (errorResponse(e));
           }

            belmebexLogger.debug("TradeAnywhereExecution.executeOperations: Completed method, returning response.");

           return response;

       }

     }

    // ISDEDICATEDDB is read again; this branch is reached whenever the value is not "false".
    if((dedicated=getParameters("ISDEDICATEDDB"))!=null)
     {

        if(dedicated.trim().equalsIgnoreCase("true"))
      {
          Response response = null;
          Connection con = null;
          try
          {

              System.currentTimeMillis();

               // One trading-pool connection serves the whole request, whatever its type, and goes
               // back to DBConnections on both the normal and the exception path.
               con=DBConnections.getConnection();



      if (execObj instanceof TradeAnywhereLogin)
          {
              // As in the routed branch, "LOGIN" in any case logs in and any other action logs
              // out.
              if (((TradeAnywhereLogin)execObj).getAction().equalsIgnoreCase("LOGIN"))
                  response = executeLogin((TradeAnywhereLogin)execObj, con);
              else
                  response = executeLogOut((TradeAnywhereLogin)execObj, con);
          }


       if (execObj instanceof TradeAnywhereOrder)
               response = executeOrder((TradeAnywhereOrder)execObj, con);


              if (execObj instanceof TradeAnywhereReport)
              response = executeReport((TradeAnywhereReport)execObj, con, bI);




                   if (execObj instanceof TradeAnywhereTradingMessage)
              response = executeTradingMessage((TradeAnywhereTradingMessage)execObj, con);


              DBConnections.returnConnection(con);
          }
          catch (Exception e)
          {

              belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception Occurred " +
                      e.getLocalizedMessage());

              if (con != null)
              {

                  DBConnections.returnConnection(con);
              }

              return (errorResponse(e));
          }
          return response;

      }


     }
         // Reached when ISDEDICATEDDB is absent or is neither "true" nor "false", after trimming
         // and ignoring case.
         return(errorResponse(new Exception("Enter the IsDedicated DB Property Properly")));
     }
    /**
     * Finds the client a dealer is acting for in a session. The cache is used when clientCode is
     * given, is not "ALL" and has an entry. Otherwise GlobalDealerActiveClientMap is queried by
     * dealer code and session number and the first row's client code is returned. A non-blank
     * result is cached under the trimmed, upper-cased code followed by the session number. No
     * matching row returns null. Query errors close the statement, are logged and rethrown.
     */
    private String getActiveClientCode(Connection userConnection,
                                      String dealerCode,
                                      String sessionNumber,
                                      String clientCode)
           throws Exception
    {
        String activeClientCode = null;
        // Cache keys join code and session with no separator, so client C01 in session 77 gives
        // the key "C0177".
        if((clientCode != null) && (!clientCode.trim().equalsIgnoreCase("ALL")) && (activeClientCodeMap.get(clientCode+sessionNumber) != null))
        {
            activeClientCode = (String)activeClientCodeMap.get(clientCode.trim().toUpperCase()+sessionNumber);
        }
        else
        {
            String activeClientQuery = "select clientcode from GlobalDealerActiveClientMap where globaldealercode = ? and sessionnumber = ?";
            ResultSet rs = null;
            PreparedStatement activeClientStatement = userConnection.prepareStatement(activeClientQuery);
            try
            {
                activeClientStatement.setString(1, dealerCode);
                activeClientStatement.setString(2, sessionNumber);
                rs = activeClientStatement.executeQuery();

                // Only the first matching row counts when several rows share a dealer and session.
                if(rs.next())
                {
                    activeClientCode = rs.getString(1);
                }
                // Blank or null codes are not cached, so the next request queries the table again.
                if((activeClientCode != null)&&(activeClientCode.trim().length()>0))
                {
                    activeClientCodeMap.put(activeClientCode.trim().toUpperCase()+sessionNumber, activeClientCode);
                }
                rs.close();
                activeClientStatement.close();
            }
            catch(Exception e)
            {
                belmebexLogger.info("Exception while getting the active client the GlobalDealer is :"+e);
                // The statement is closed before the exception is rethrown so a failed lookup does
                // not keep it open.
                activeClientStatement.close();

                //geting the exception and throwing that exception back so that the Exception is brought the the calling function.
                //for Correct return code to the client
                throw e;
            }
        }
        return activeClientCode;
    }
    /**
     * Returns the server ID for a code, taken from userServerMap first and from the database when
     * the cache has no entry. A cached "12" gives 12. A miss leaves 0 and calls
     * getServerNameFromDB on a trading-pool connection, which also fills the cache. A failure to
     * get that connection is printed and leaves 0, which callers turn into the "Server not
     * configured" exception. authenticationType matters only for the database lookup.
     */
    private int getServerNameForClientCode(int authenticationType,String authenticationCode)
    {
        int oreServerID = 0;
        String serverID = null;
        serverID = (String)userServerMap.get(authenticationCode);
        if(serverID!=null)
            oreServerID = Integer.parseInt(serverID);

        // Zero means no cached entry; the database lookup below then runs on a trading-pool
        // connection.
        if (oreServerID == 0)
           try
           {
            // This uses a local connection. The connection goes back to the
            // trading pool right after the lookup.
            Connection defaultConnection = DBConnections.getConnection();
               // getServerNameFromDB catches its own SQL errors and returns 0 on failure, so the
               // borrowed connection reaches the return call below.
               oreServerID=getServerNameFromDB(authenticationType,authenticationCode,defaultConnection);
               DBConnections.returnConnection(defaultConnection);
           }
           catch (SQLException sqlEx)
           {
               System.out.println("Error while getting the DefaultConnection is:"+sqlEx);
           }


        return oreServerID;
    }


    /**
     * Closes the trading pool and then every per-server pool. The early return covers dedicated
     * mode, where the per-server map was never built.
     */
    @Override
    public void cleanup()
    {
        if (DBConnections != null)
            DBConnections.closeAll();

        // the per-server pools exist only for a non-dedicated database
        if (connectionPoolManager == null)
            return;

        // Each value in the map is a ConnectionPool; the keys are used only to fetch those values.
        Object key = null;
        ConnectionPool dbServer = null;
        Set keys = connectionPoolManager.keySet();
        Iterator keyIterator = keys.iterator();

        while(keyIterator.hasNext())
        {
            key = keyIterator.next();
            dbServer = (ConnectionPool)connectionPoolManager.get(key);
            dbServer.closeAll();
        }
    }


	/**
	 * Routes an order by orderType, then by action, both compared ignoring case, to one handler.
	 * Combinations not listed return null, which executeOperations passes on as the response.
	 * Normal ADDORDER and CONFIRM first run the underlying-limit check when limits are loaded and
	 * the order's exchange is listed, and stop with that check's response when its error code is
	 * non-zero. Exceptions become errorResponse.
	 */
	private Response executeOrder(TradeAnywhereOrder order, Connection conn) {
		try {
			if (order.orderType.equalsIgnoreCase("NORMAL")) { // NORMAL ORDERS
				// A bulk order is answered at once by placeBulkOrder without any database call.
				if (order.getAction().equalsIgnoreCase("BULKORDER")) {
					return this.placeBulkOrder(order, conn);
				} else

					// Place a new Order
					if (order.getAction().equalsIgnoreCase("ADDORDER")) {
						// A null list means limits are off; a list that does not contain the
						// exchange lets the order go straight to placeOrder.
						if (underlyingExchangeList != null) {
							if (underlyingExchangeList.contains(order.getExchange())) {
								// The check uses the underlying pool, not the order's connection.
								// checkUnderlyingLimitsValidation catches its own exceptions and
								// always returns a response, so this connection goes back before
								// the result is examined. An exception inside the check comes back
								// as Integer.MAX_VALUE, which also stops the order.
								Connection underlyingUserConnection = UnderlyingDBConnections.getConnection();
								Response response = this.checkUnderlyingLimitsValidation(order, underlyingUserConnection);
								UnderlyingDBConnections.returnConnection(underlyingUserConnection);
								// Any non-zero code, from the procedure or from errorResponse, is
								// returned as the order's response and the order is not placed.
								if (response.getErrorCode() != 0) {
									return response;
								} else {
									return this.placeOrder(order, conn);
								}
							} else {
								return this.placeOrder(order, conn);
							}
						} else {
							return this.placeOrder(order, conn);
						}
					} else

						// DELETE an Order
						if (order.getAction().equalsIgnoreCase("DELETE")) {
							// Normal deletes need no limit check and go straight to cancelOrder.
							return this.cancelOrder(order, conn);
						} else

							// MODIFY an Order
							if (order.getAction().equalsIgnoreCase("CONFIRM")) {
								// Modifications pass the same underlying-limit gate as new orders
								// before modifyOrder runs.
								if (underlyingExchangeList != null) {
									if (underlyingExchangeList.contains(order.getExchange())) {
										Connection underlyingUserConnection = UnderlyingDBConnections.getConnection();
										Response response = this.checkUnderlyingLimitsValidation(order,
												underlyingUserConnection);
										UnderlyingDBConnections.returnConnection(underlyingUserConnection);
										if (response.getErrorCode() != 0) {
											return response;
										} else {
											return this.modifyOrder(order, conn);
										}
									} else {
										return this.modifyOrder(order, conn);
									}
								} else {
									return this.modifyOrder(order, conn);
								}
							} else

								// MODIFY a trade
								if (order.getAction().equalsIgnoreCase("MODIFYTRADE")) {
									// MODIFYTRADE changes an executed trade through modifyTrade;
									// any other normal action returns null.
									return this.modifyTrade(order, conn);
								} else {
									return null;
								}
			} else if (order.orderType.equalsIgnoreCase("EXERCISE")) { // EXERCISE
																		// ORDERS

				// Place a new Exercise Order
				if (order.getAction().equalsIgnoreCase("ADDORDER")) {
					// Exercise orders skip the underlying-limit check for every action.
					return this.placeExerciseOrder(order, conn);
				} else

					// DELETE an Exercise Order
					if (order.getAction().equalsIgnoreCase("DELETE")) {
						return this.cancelExerciseOrder(order, conn);
					} else

						// MODIFY an Exercise Order
						if (order.getAction().equalsIgnoreCase("CONFIRM")) {
							return this.modifyExerciseOrder(order, conn);
						} else {
							return null;
						}
			} else if (order.orderType.equalsIgnoreCase("SPREAD") || order.orderType.equalsIgnoreCase("2L")
					|| order.orderType.equalsIgnoreCase("3L")) { // SPREAD, 2L and 3L ORDERS

				// Place a New Spread Order
				if (order.getAction().equalsIgnoreCase("ADDORDER")) {
					// SPREAD, 2L and 3L orders are cast to TradeAnywhereSpreadOrder. An order of
					// another class arriving here throws ClassCastException, which the catch below
					// turns into errorResponse.
					return this.placeSpreadOrder((TradeAnywhereSpreadOrder) order, conn);
				} else

					// Delete a Spread Order
					if (order.getAction().equalsIgnoreCase("DELETE")) {
						// Spread deletes and modifies reuse the normal cancel and modify handlers,
						// which send single-leg parameters.
						return this.cancelOrder(order, conn);
					} else

						// Modify a Spread Order
						if (order.getAction().equalsIgnoreCase("CONFIRM")) {
							return this.modifyOrder(order, conn);
						} else {
							return null;
						}
			} else if (order.orderType.equalsIgnoreCase("ACTIONALL")) { // ACTIONALL
																		// ORDERS

				// Place Order for All
				if (order.getAction().equalsIgnoreCase("ADDORDER")) {
					// For ACTIONALL, ADDORDER releases bulk orders and DELETE cancels every tran
					// ID in a caret-joined list.
					return this.submitAllBulkOrders(order, conn);
				} else

					// Delete Order for All
					if (order.getAction().equalsIgnoreCase("DELETE")) {
						return this.cancelAllOrders(order, conn);
					} else {
						return null;
					}
			} else if (order.orderType.equalsIgnoreCase("DELIVERY")) {
				// DELIVERY goes to product conversion for any action.
				return this.getConvertProduct(order, conn);
			} else if (order.orderType.equalsIgnoreCase("MARGINPLUS")) {
				if (order.getAction().equalsIgnoreCase("ADDORDER")) {
					// MARGINPLUS accepts only ADDORDER; any other action returns null.
					return this.placeMarginPlusOrder(order, conn);
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeOrder: Exception occurred " + e.getLocalizedMessage());
			return this.errorResponse(e);
		}
	}

	/**
	 * Answers code 0 with a fixed message and a one-element Integer array holding null. Neither
	 * the order nor the connection is used.
	 */
	private Response placeBulkOrder(TradeAnywhereOrder order, Connection conn) {
		Response response = new Response(0, "Bulk Order is being processed", new Integer[1]);
		return response;
	}

	/**
	 * Maps the report name, ignoring case, to a handler. Several names share one handler:
	 * NetPosition and M2MBPL, the five asset names sent to getAMSReport, ClientMargin and
	 * ClientMarginDetails, and ExerciseReport and DeliveryReport. An unknown name returns null.
	 * The params object is passed through, and the handlers clear it as a buffer.
	 */
	private Response executeReport(TradeAnywhereReport report, Connection conn, Object params) {
		try {
			if (report.getReportName().equalsIgnoreCase("PendingOrder")) {
				return this.getPendingOrderReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("ORDERDETAILS")) {
				return this.getOrderDetailsReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("NetPosition")) {
				return this.getM2MBPLReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("ClientActivity")) {
				return this.getClientActivityReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("Beneficiary")) {
				return this.getAMSReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("PastNetPosition")) {
				return this.getM2MBPLYesterdayReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("NetPositionToday")) {
				return this.getM2MBPLTodayReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("Obligation")) {
				return this.getAMSReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("DPMargin")) {
				return this.getAMSReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("DPFreeStock")) {
				return this.getAMSReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("Assets")) {
				return this.getAMSReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("ClientActivityDate")) {
				return this.getClientActivityDate(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("M2MBPL")) {
				return this.getM2MBPLReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("TradeLog")) {
				return this.getTradeLogReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("TradeModifyLog")) {
				return this.getTradeModifyLogReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("ClientMargin")) {
				return this.getClientMarginReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("ConsolidatedClientMargin")) {
				return this.getConsolidatedMargin(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("ClientMarginDetails")) {
				return this.getClientMarginReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("ExerciseReport") || report.getReportName().equalsIgnoreCase("DeliveryReport")) {
				return this.getExerciseReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("ActivityLog2L3L")) {
				return this.get2L3LActivityLog(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("ClientInformation")) {
				return this.getClientInformation(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("Span Details")) {
				return this.getSpanDetails(report, conn, params);
			}else if (report.getReportName().equalsIgnoreCase("Collateral")) {
				return this.getCollateralReport(report, conn, params);
			}else if (report.getReportName().equalsIgnoreCase("BhavCopyReport")) {
				return this.getBhavCopyReport(report, conn, params);
			}
			else if (report.getReportName().equalsIgnoreCase("TradeLogHistory")) {
				return this.getHistoryTrades(report, conn, params);
			} else {
				return null;
			}
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeReport: Exception occurred " + e.getLocalizedMessage());
			return this.errorResponse(e);
		}
	}

	/**
	 * Builds the failure response used throughout: code Integer.MAX_VALUE, the text "Server Error
	 * : " followed by the exception's localized message, and no payload. getAMSReport turns this
	 * code into 1000 when a report carries it.
	 */
	private Response errorResponse(Exception e) {
		Response r = new Response(Integer.MAX_VALUE, "Server Error : " + e.getLocalizedMessage(), null);
		return r;
	}

	/**
	 * Validates a login through one procedure call and, when that succeeds, reads broker details
	 * with a second call. Every output is copied onto the login object, which becomes the response
	 * payload. The response code and message are those of the first call. Exceptions in the first
	 * call give errorResponse, while failures in the second call are only logged.
	 */
	public Response executeLogin(TradeAnywhereLogin login, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlLogin = null;
		// Twenty-nine parameters: 1 to 5 and 27 to 29 are inputs, and 6 to 26 are outputs read
		// back in order below.
		sqlLogin = new String(
				" {call OREValidateLoginWithClientIP (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
		String pendingOrderReportColumns = null;
		String tradeReportColumns = null;
		String netPositionReportColumns = null;
		try {
			long tm = System.currentTimeMillis();
			belmebexLogger.info("TradeAnywhereExecution.executeLogin: Received request for login from User : " + login.getUserId());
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
			// SERVERID comes from the configuration parameters. When it is absent, new
			// String(null) throws NullPointerException, which the outer catch turns into an error
			// response.
			callStoredProc.setString(29, new String(getParameters("SERVERID")));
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
			// market maker flag
			String tmp = callStoredProc.getString(17);
			// Only "Y", ignoring case, marks a market maker; null or any other value gives false.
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
			// Outputs 23 and 24 are read with getInt, so a SQL NULL there arrives as 0, as JDBC
			// defines.
			login.setAMOBulkAllowed(callStoredProc.getInt(23));
			login.setDeliveryAllowed(callStoredProc.getInt(24));

			login.setMessage(callStoredProc.getString(25));
			login.setErrorCode(callStoredProc.getInt(26));
			callStoredProc.close();
			callStoredProc = null;

			// The elapsed time in both log lines runs from the start of this method, so it
			// includes statement preparation.
			if (login.getErrorCode() != 0) {
				belmebexLogger.info("TradeAnywhereExecution.executeLogin: Login Error (" + login.getMessage()
						+ ") for " + login.getClientCode() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else
				belmebexLogger.info("TradeAnywhereExecution.executeLogin: User " + login.getClientCode()
						+ " logged in successfully in " + (System.currentTimeMillis() - tm) + "ms.");
			// Broker details are fetched only after a successful login. A failed login gets an
			// empty branch code instead.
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
					// Output 4 is this call's own status. When it is 0, output 2 holds the broker
					// transaction ID; otherwise the reason in output 5 is logged. The timestamp,
					// branch code and arbitrage flag are copied in either case.
					if (callStoredProc.getInt(4) == 0) {
						belmebexLogger.info("BrokerId for the dealer is : " + callStoredProc.getString(2));
						login.setBrokerTranId(callStoredProc.getString(2));
					} else
						belmebexLogger.info("Error while getting the BrokerId : " + callStoredProc.getString(5));

					login.setTimeStamp(callStoredProc.getString(3));
					login.branchCode = callStoredProc.getString(6);
					login.setIsArbitrage(callStoredProc.getInt(7));
					callStoredProc.close();

					callStoredProc = null;

				} catch (Exception e) {
					// Swallowed so that a broker-lookup failure does not undo a login that already
					// succeeded; the login's own code and message still decide the response.
					belmebexLogger.info("Error while getting the BrokerId : " + e);
				}
			} else
				login.branchCode = "";
			// Response code and message mirror the login procedure, even when the broker lookup
			// failed.
			Response response = new Response(login.getErrorCode(), login.getMessage(), login);
			return response;
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeLogin: Exception occurred " + e.getLocalizedMessage());
			return this.errorResponse(e);
		}
	}

	/**
	 * Logs a session off through ORELogOff with the session number, user and source. It copies
	 * back the message and error code and clears the session number on the login object, whatever
	 * the result.
	 */
	public Response executeLogOut(TradeAnywhereLogin login, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlLogout = " {call ORELogOff (?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("TradeAnywhereExecution.executeLogout: Received request for logout from User : " + login.getUserId());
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
				belmebexLogger.info("TradeAnywhereExecution.executeLogout: Logout Error (" + login.getMessage() + ") for "
						+ login.getUserId() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else
				belmebexLogger.info("TradeAnywhereExecution.executeLogout: User " + login.getUserId()
						+ " logged out successfully in " + (System.currentTimeMillis() - tm) + "ms.");
			callStoredProc.close();
			callStoredProc = null;
			// Cleared after the call, so the returned login carries no session number on success
			// or failure.
			login.setSessionNo(null);
			Response response = new Response(login.getErrorCode(), login.getMessage(), login);
			return response;
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeLogout: Exception occurred " + e.getLocalizedMessage());
			return this.errorResponse(e);
		}
	}

	/**
	 * Asks UnderlyingLimitsValidation whether the order's client, exchange, scrip, side type,
	 * quantity and trading account fit the underlying limits. The procedure's code and message are
	 * stored on the order and returned, and executeOrder treats any non-zero code as a rejection.
	 * An exception returns errorResponse, whose Integer.MAX_VALUE code is also a rejection.
	 */
	public Response checkUnderlyingLimitsValidation(TradeAnywhereOrder order, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlCheckUnderlyingLimits = "{call UnderlyingLimitsValidation (?,?,?,?,?,?,?,?) }";
		try {
			belmebexLogger.info(
					"checkUnderlyingLimits for Order: " + "Request received for user " + order.getClientCode()
							+ " for " + order.getExchange() + "." + order.getScrip());
			callStoredProc = conn.prepareCall(sqlCheckUnderlyingLimits);

			callStoredProc.setString(1, order.getClientCode()); // clientCode

			callStoredProc.setString(2, order.getExchange());
			callStoredProc.setString(3, order.getScrip());
			callStoredProc.setString(4, order.getBuySellType());
			callStoredProc.setInt(5, order.getQuantity()); // orderQty
			callStoredProc.setString(6, order.getTradingAccount());

			callStoredProc.registerOutParameter(7, Types.INTEGER); // errorCode
			callStoredProc.registerOutParameter(8, Types.VARCHAR); // ErrorMessage

			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(7));
			order.setMessage(callStoredProc.getString(8));
			if (order.getErrorCode() != 0) {
				belmebexLogger.info("checkUnderLingLimits for: User " + order.getClientCode() + "'s request "
						+ "failed with message " + order.getMessage());
			} else {
				belmebexLogger.info("checkUnderLingLimits for: User " + order.getClientCode() + "'s was successful");
			}

			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.checkUnderlyingLimits: Exception occurred " + e.getLocalizedMessage());
			return this.errorResponse(e);
		}
	}
	/**
	 * Adds a single-leg order through OREAddOrder and then forwards the packet the procedure
	 * returns to the exchange's queue. Error code, tran ID and message are written onto the order.
	 * When the add succeeds with a non-empty packet but the send fails, OREAddOrderResponse
	 * records -99800 against the tran ID and the method returns -99800 at once. Exceptions return
	 * errorResponse.
	 */
	public Response placeOrder(TradeAnywhereOrder order, Connection conn) 
	{
		CallableStatement callStoredProc =null;
		// Fifty-one placeholders: inputs 1 to 44, 50 and 51, and outputs 45 to 49.
		String sqlPlaceOrder =" {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		int QueueNumber =0;
		String queueName=null;
		boolean status=false;
		String packetToQueue=null;		
		try
		{
			belmebexLogger.info("placeOrder: Request received for user "+order.getClientCode()+" for "+order.getExchange()+"."+order.getScrip());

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
			callStoredProc.setString(20, order.getMarketSegment());
			callStoredProc.setString(21, order.getCurrency());
			callStoredProc.setString(22, order.getOrderPlacedBy());
			callStoredProc.setString(23, order.getRemarks());
			callStoredProc.setString(24, order.getAuctionNo());
			callStoredProc.setString(25, order.getCounterPartyBrokerID());
			callStoredProc.setInt(26, order.getDisclosedQuantity());
			callStoredProc.setInt(27,order.getMatchedInd());
			callStoredProc.setString(28, order.productType);
			callStoredProc.setString(29, order.orderType);
			callStoredProc.setString(30, order.spreadScrip);
			callStoredProc.setString(31, order.AMOBulkIndicator);
			callStoredProc.setString(32, order.deliveryFlag);
			callStoredProc.setInt(33, order.AONFlag);
			
			// Parameter 19 is set out of order: a term validity of "0" goes out as an empty
			// string, and any other value as given. A null term validity throws here and ends in
			// errorResponse.
			if(order.getTermValidity().equalsIgnoreCase("0"))
				callStoredProc.setString(19,"");
			else
				callStoredProc.setString(19,order.getTermValidity());
			
			// Parameters 34 to 44 are the second- and third-leg slots that placeSpreadOrder fills.
			// A single-leg order sends nulls there, zeros in the numeric slots and "0" in 43 and
			// 44.
			callStoredProc.setString(34,null);
			callStoredProc.setString(35, null);
			callStoredProc.setString(36,null);
			callStoredProc.setString(37,null);
			callStoredProc.setString(38, null);
			callStoredProc.setInt(39, 0);
			callStoredProc.setInt(40, 0);
			callStoredProc.setDouble(41, 0.0);
			callStoredProc.setDouble(42, 0.0);
			callStoredProc.setString(43,"0");
			callStoredProc.setString(44,"0");
			callStoredProc.registerOutParameter(45, Types.INTEGER);	        
			// Output 46 is registered as DECIMAL but read with getInt below, so the tran ID text
			// is the integer part, for example "50231".
			callStoredProc.registerOutParameter(46, Types.DECIMAL);    
			callStoredProc.registerOutParameter(47, Types.VARCHAR);
			callStoredProc.registerOutParameter(48, Types.VARCHAR);
			callStoredProc.registerOutParameter(49, Types.INTEGER);
			callStoredProc.setInt(50, order.protectionPercent);
			callStoredProc.setInt(51, order.isSquareOff);
			
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(45));
			order.setTranID(""+callStoredProc.getInt(46));
			order.setMessage(callStoredProc.getString(47));
			// Outputs 48 and 49 carry the packet to forward and the queue number used to name the
			// target queue.
			packetToQueue=callStoredProc.getString(48);
			QueueNumber=callStoredProc.getInt(49);
			
			// The procedure's own error code decides the path. Queueing happens only after a
			// successful add.
			if(order.getErrorCode()!=0)
			{
				belmebexLogger.info("placeOrder: User " + order.getClientCode()+ "'s request "+
						"for placing order failed with message " + order.getMessage()+" in "+
						(System.currentTimeMillis()-tm)+"ms.");
			}
			else
			{
				belmebexLogger.info("placeOrder: User "+order.getClientCode()+"'s request "+
						"for placing order was successful with tranID = " + order.getTranID()+" in "+
						(System.currentTimeMillis()-tm)+"ms.");
																
				// A null or empty packet skips queueing, and the response reports the procedure's
				// outcome unchanged.
				if(packetToQueue!=null&&!packetToQueue.isEmpty())
				{
				    // Queue names are the lower-cased exchange followed by the queue number, so
				    // exchange "EXA" with queue number 3 gives "exa3".
				    queueName=order.getExchange().toLowerCase()+QueueNumber;
					if(queueName!=null)
					{
						status= tradeSendToQueue.MQSend(packetToQueue,queueName);
					}
					// MQSend returned false, so the send failed. The failure is written back so
					// that the stored order shows the rejection as well as the client.
					if(status==false)
					{						
					try
					{
						    sqlPlaceOrder =" {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
						    callStoredProc = conn.prepareCall(sqlPlaceOrder);
							callStoredProc.setString(1, order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							callStoredProc.setString(3, null);
							// -99800 goes with the queue-failure text, which has the queue name
							// appended. Parameter 3 is null and parameter 6 is 0.
							callStoredProc.setInt(4, -99800);
							callStoredProc.setString(5, "Error while placing Order in Queue"+queueName);
							callStoredProc.setDouble(6, 0);
							callStoredProc.registerOutParameter(7, Types.INTEGER);
							callStoredProc.registerOutParameter(8, Types.VARCHAR);				
							callStoredProc.execute();
							callStoredProc.close();
							callStoredProc=null;
							order.setMessage("Error while placing Order in Queue");
						    order.setErrorCode(-99800);
						    if(order.getErrorCode()== 0)
							{
							   belmebexLogger.info("Error while placing Order in Queue :"+queueName );
							} 
						    // The client sees -99800 with this fixed text, in place of the success
						    // the procedure reported.
						    Response response = new Response(-99800, "Place order rejected due to invalid Queue Name.",order);
				            return response;
						}
			        catch (Exception eR) 
			        {				
				      // If recording the rejection itself fails, an error response replaces the
				      // rejection response.
				      belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+eR.getLocalizedMessage());
					  return errorResponse(eR);
			        }
				  }
				  	belmebexLogger.info("Message sent to queue successfully");  
				}
			}
			// Closes the OREAddOrder statement on the paths that did not return early.
			callStoredProc.close();
			callStoredProc=null;
			
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;			
		}
		catch(Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);	
		}
	}


	/**
	 * Cancels one order through ORECancelOrder and, on success with a returned packet, sends that
	 * packet to the exchange's queue. A failed send is recorded by ORECancelOrderRequestReject
	 * with -99802 and answered with -99802. The tran ID must parse as an int; otherwise
	 * Integer.parseInt throws and the catch returns errorResponse.
	 */
	public Response cancelOrder(TradeAnywhereOrder order,Connection conn)
	{
		String packetToQueue=null;
		int QueueNumber = 0;
		String queueName=null;
		boolean status=false;
		CallableStatement callStoredProc =null;		
		String sqlCancelOrder =" {call ORECancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try
		{
			belmebexLogger.info("cancelOrder: Request received for user "+order.getClientCode()+" for "+
					order.getExchange()+" for tran id = "+order.getTranID());
				    
			callStoredProc = conn.prepareCall(sqlCancelOrder);
			callStoredProc.setString(1, order.getSessionNo());			
			callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());			
			callStoredProc.setString(7,order.getOrderPlacedBy());
			callStoredProc.setInt(8, order.getSource());
			callStoredProc.setString(9, order.getRemarks());
			callStoredProc.registerOutParameter(10, Types.INTEGER);
			callStoredProc.registerOutParameter(11, Types.VARCHAR);
			// Input 12 is always 0 from this handler; outputs 13 and 14 carry the packet and the
			// queue number.
			callStoredProc.setInt(12,0);
			callStoredProc.registerOutParameter(13, Types.VARCHAR);
			callStoredProc.registerOutParameter(14, Types.INTEGER);
			
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(10));
			order.setMessage(callStoredProc.getString(11));
			packetToQueue=callStoredProc.getString(13);
			QueueNumber=callStoredProc.getInt(14);
			
			if(order.getErrorCode()!=0)
			{
			  belmebexLogger.info("cancelOrder: User "+order.getClientCode()+"'s request for cance order "+
						"failed with message "+order.getMessage()+" in "+
						(System.currentTimeMillis()-tm)+"ms.");
			} 
			else 
			{
				belmebexLogger.info("cancelOrder: User "+order.getClientCode()+"'s request for cancel order "+
						"was successful in "+
						(System.currentTimeMillis()-tm)+"ms.");
				
				// Queueing runs only after a successful cancel that returned a packet; otherwise
				// the procedure's result is returned as is.
				if(packetToQueue!=null&&!packetToQueue.isEmpty())
				{
					// Same naming rule as placeOrder: exchange "EXB" with queue number 7 gives
					// "exb7".
					queueName=order.getExchange().toLowerCase()+QueueNumber;
					if(queueName!=null)
					{
						status= tradeSendToQueue.MQSend(packetToQueue, queueName);
					}
					if(status==false)
					{
							try
							{
								    sqlCancelOrder =" {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
								    callStoredProc = conn.prepareCall(sqlCancelOrder);
									callStoredProc.setString(1, order.getTranID());
									callStoredProc.setString(2,order.getExchange());
									// The reject call takes four inputs here, without the null
									// third argument and the trailing 0 used by
									// OREAddOrderResponse.
									callStoredProc.setInt(3, -99802);
									callStoredProc.setString(4, "Error while placing Order in Queue"+queueName);
									callStoredProc.registerOutParameter(5, Types.INTEGER);
									callStoredProc.registerOutParameter(6, Types.VARCHAR);				
									callStoredProc.execute();
									callStoredProc.close();
									callStoredProc=null;
									order.setMessage("Error while Cancel Order in Queue");
								    order.setErrorCode(-99802);
									if(order.getErrorCode()== 0)
									{
										belmebexLogger.info("Error while placing Order in Queue :"+queueName );
									} 
								    // The cancel is answered as rejected even though the database
								    // accepted it, because its packet never reached the queue.
								    Response response = new Response(-99802, "Placing Cancel order rejected due to invalid Queue Name.",order);
						            return response;
							}
					        catch (Exception eR) 
					        {				
						      belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+eR.getLocalizedMessage());
							  return errorResponse(eR);
					        }
					 }
					 	belmebexLogger.info("Message sent to queue successfully");      	
				}	
			}
			callStoredProc.close();
			callStoredProc=null;
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;			
			
		} 
		catch (Exception e) 
		{			
			belmebexLogger.warn("TradeAnywhereExecution.cancelOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}


	}
	
	/**
	 * Modifies an order through OREModifyOrder with the same queue hand-off as placeOrder. A
	 * failed send is recorded by OREModifyOrderRequestReject and answered with -99801. The tran ID
	 * must parse as an int; otherwise the catch returns errorResponse.
	 */
	public Response modifyOrder(TradeAnywhereOrder order, Connection conn) 
	{
		String packetToQueue=null;
		int QueueNumber = 0;
		String queueName=null;
		boolean status=false;
		CallableStatement callStoredProc =null;
		String sqlModifyOrder =" {call OREModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try
		{
			belmebexLogger.info("modifyOrder: Request received for user "+order.getClientCode()+" for "+
					order.getExchange()+" for tran id = "+order.getTranID());
			callStoredProc = conn.prepareCall(sqlModifyOrder);
			callStoredProc.setString(1, order.getSessionNo());
			// A non-numeric tran ID throws NumberFormatException here, before the procedure runs.
			callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());
			// Quantity goes out with setDouble, unlike placeOrder's setInt, so 100 is sent as
			// 100.0.
			callStoredProc.setDouble(7, order.getQuantity());
			callStoredProc.setDouble(8, order.getPrice());
			callStoredProc.setDouble(9, order.getTriggerPrice());
			callStoredProc.setString(10, order.getMarket());
			callStoredProc.setInt(11, order.getSource());
			callStoredProc.setString(12, order.getOrderTerms());
			callStoredProc.setString(13, order.getBuySellType());
			callStoredProc.setInt(14, order.getMinQuantity());
			callStoredProc.setString(15, order.getDeliveryTerms());			
			callStoredProc.setString(17,order.getOrderPlacedBy());
			callStoredProc.setInt(18, order.getOrigRemainingQty());
			callStoredProc.setString(19,order.getSingleFillIndicator());
			callStoredProc.setString(20, order.getMarketSegment());
			callStoredProc.setString(21,order.getRemarks());
			callStoredProc.setInt(22,order.getMatchedInd());
			callStoredProc.setString(23, order.getCounterPartyBrokerID());
			callStoredProc.setString(24,order.getAuctionNo());
			callStoredProc.setInt(25,order.getDisclosedQuantity());
			callStoredProc.setString(26, order.deliveryFlag);
			callStoredProc.setInt(27, order.AONFlag);
			
			// Parameter 16 follows the same rule as placeOrder's parameter 19: "0" is sent as an
			// empty string.
			if(order.getTermValidity().equalsIgnoreCase("0"))
				callStoredProc.setString(16,"");
			else
				callStoredProc.setString(16,order.getTermValidity());
			

			// Outputs 28 to 31 are error code, message, packet and queue number. No tran ID comes
			// back, so the order keeps the one it arrived with.
			callStoredProc.registerOutParameter(28, Types.INTEGER);
			callStoredProc.registerOutParameter(29, Types.VARCHAR);
			callStoredProc.registerOutParameter(30, Types.VARCHAR);
			callStoredProc.registerOutParameter(31, Types.INTEGER);
			
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(28));
			order.setMessage(callStoredProc.getString(29));
			packetToQueue=callStoredProc.getString(30);
			QueueNumber=callStoredProc.getInt(31);
								
			if(order.getErrorCode()!=0)
			{
				belmebexLogger.info("modifyOrder: User "+order.getClientCode()+"'s request for modify order "+
						"failed with message "+order.getMessage()+" in "+
						(System.currentTimeMillis()-tm)+"ms.");
			} 
			else 
			{
				belmebexLogger.info("modifyOrder: User "+order.getClientCode()+"'s request for modify order "+
						"was successful in "+
						(System.currentTimeMillis()-tm)+"ms.");
				// Queueing happens only after a successful modify that returned a non-empty
				// packet.
				if(packetToQueue!=null&&!packetToQueue.isEmpty())
				{
					queueName=order.getExchange().toLowerCase()+QueueNumber;
					if(queueName!=null)
					{
						status= tradeSendToQueue.MQSend(packetToQueue, queueName);
					}
					if(status==false)
					{
							try
							{
								    sqlModifyOrder =" {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";
								    callStoredProc = conn.prepareCall(sqlModifyOrder);
									callStoredProc.setString(1, order.getTranID());
									callStoredProc.setString(2,order.getExchange());
									// -99801 goes with the modify queue-failure text. The trailing
									// input 5 is 0.
									callStoredProc.setInt(3, -99801);
									callStoredProc.setString(4, "Error while placing Order in Queue"+queueName);
									callStoredProc.setDouble(5, 0);
									callStoredProc.registerOutParameter(6, Types.INTEGER);
									callStoredProc.registerOutParameter(7, Types.VARCHAR);				
									callStoredProc.execute();
									callStoredProc.close();
									callStoredProc=null;
									order.setMessage("Error while placing Modify Order in Queue");
								    order.setErrorCode(-99801);
									if(order.getErrorCode()== 0)
									{
										belmebexLogger.info("Error while placing Order in Queue :"+queueName );
									} 
								    Response response = new Response(-99801, "Modify order rejected due to invalid Queue Name.",order);
						            return response;
							}
					        catch (Exception eR) 
					        {				
						      belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+eR.getLocalizedMessage());
							  return errorResponse(eR);
					        }
				        }
						belmebexLogger.info("Message sent to queue successfully");
			      }
				
			}
			callStoredProc.close();
			callStoredProc=null;
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		} 
		catch (Exception e) 
		{						
			belmebexLogger.warn("TradeAnywhereExecution.modifyOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);	
		}
	}
	
	/**
	 * Changes an executed trade through ORETradeModification. Inputs 1 to 44 follow placeOrder's
	 * layout, and inputs 45 to 47 carry the exchange order ID, the exchange trade ID and the
	 * modify type. Outputs 48 to 52 give error code, tran ID, message, packet and queue number.
	 * The queue hand-off matches placeOrder: a failed send records -99800 through
	 * OREAddOrderResponse and returns -99800.
	 */
	public Response modifyTrade(TradeAnywhereOrder order,Connection dsConnection) {

		CallableStatement callStoredProc = null;
		String sqlPlaceOrder = " {call ORETradeModification (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;
		String packetToQueue = null;
		try {
			belmebexLogger
			.info("modifyTrade: Request received for user " + order.getClientCode() + " for "
					+ order.getExchange() + "." + order.getScrip());

			callStoredProc = dsConnection
					.prepareCall(sqlPlaceOrder);

			callStoredProc.setString(1, order.getSessionNo());

			callStoredProc.setString(2, order.getClientCode());
			
			callStoredProc.setInt(3, order.getSource());
			
			callStoredProc.setString(4, order.getAccRefCode());

			callStoredProc.setString(5, order.getTradingAccount());

			callStoredProc.setString(6, order.getPassword());

			callStoredProc.setString(7, order.getExchange());
			
			callStoredProc.setString(8, order.getScrip());

			callStoredProc.setInt(9, order.getQuantity());

			callStoredProc.setDouble(10,order.getPrice());

			callStoredProc.setString(11,order.getMarket());

			callStoredProc.setString(12, order.getOrderTerms());

			callStoredProc.setString(13,order.getBuySellIndicator());

			callStoredProc.setString(14,order.getBuySellType());

			callStoredProc.setDouble(15, order.getTriggerPrice());

			callStoredProc.setInt(16, order.getMinQuantity());

			callStoredProc.setString(17, order.getDeliveryTerms());

			callStoredProc.setString(18,order.getSingleFillIndicator());

			// Term validity is sent as given here; placeOrder's rewrite of "0" to an empty string
			// does not apply.
			callStoredProc.setString(19,order.getTermValidity());

			callStoredProc.setString(20,order.getMarketSegment());

			callStoredProc.setString(21,order.getCurrency());

			callStoredProc.setString(22,order.getOrderPlacedBy());

			callStoredProc.setString(23,order.getRemarks());

			callStoredProc.setString(24,order.getAuctionNo());

			callStoredProc.setString(25,order.getCounterPartyBrokerID());

			callStoredProc.setInt(26, order.getDisclosedQuantity());

			callStoredProc.setInt(27, order.getMatchedInd());
			
			callStoredProc.setString(28, order.productType);
			
			callStoredProc.setString(29, order.orderType);
			
			callStoredProc.setString(30, order.spreadScrip);
			
			callStoredProc.setString(31, order.AMOBulkIndicator);		
			
			callStoredProc.setString(32, order.deliveryFlag);
			
			callStoredProc.setInt(33, order.AONFlag);
			
			// As in placeOrder, the unused leg slots 34 to 44 get nulls, zeros and "0".
			callStoredProc.setString(34, null);
			
			callStoredProc.setString(35, null);
			
			callStoredProc.setString(36, null);
			
			callStoredProc.setString(37, null);
			
			callStoredProc.setString(38, null);
			
			callStoredProc.setInt(39,0);
			
			callStoredProc.setInt(40,0);
			
			callStoredProc.setDouble(41,0.0);
			
			callStoredProc.setDouble(42, 0.0);
			
			callStoredProc.setString(43, "0");
			
			callStoredProc.setString(44, "0");
			
            callStoredProc.setString(45,order.exchangeOrderID);
			
			callStoredProc.setString(46,order.exchangeTradeId);
		    
			callStoredProc.setInt(47,order.tradeModifyType);

			
			callStoredProc.registerOutParameter(48, java.sql.Types.INTEGER);

			callStoredProc.registerOutParameter(49, java.sql.Types.INTEGER);

			callStoredProc.registerOutParameter(50, java.sql.Types.VARCHAR);

			callStoredProc.registerOutParameter(51, java.sql.Types.VARCHAR);
			
			callStoredProc.registerOutParameter(52, java.sql.Types.INTEGER);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(48));

			// The tran ID is the integer output turned into text, for example 4412 becomes "4412".
			order.setTranID(callStoredProc.getInt(49)+ "");

			order.setMessage(callStoredProc.getString(50));
			
			packetToQueue = callStoredProc.getString(51);
			
			QueueNumber = callStoredProc.getInt(52);

			if (order.getErrorCode() != 0) {
				belmebexLogger.info("modifyTrade: User " + order.getClientCode()
						+ "'s request for modifying trade failed with message "
						+ order.getMessage() + " in "+(System.currentTimeMillis()-tm)+"ms.");
			} else {
				belmebexLogger.info("modifyTrade: User " + order.getClientCode() + "'s request for modifying trade was successful with tranID = "
						+ order.getTranID() + " in "+(System.currentTimeMillis()-tm)+"ms.");
			
				// Empty packets are skipped with equals(""), which has the same effect as isEmpty
				// in the other handlers.
				if (packetToQueue != null && !packetToQueue.equals("")){
					queueName = order.getExchange().toLowerCase()+QueueNumber;
					if (queueName!= null){
						status = tradeSendToQueue.MQSend(packetToQueue,queueName);
					}					
					if (status == false){
						// Record the queue failure as the order's response and reject the modification
						try{
							sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
							callStoredProc = dsConnection.prepareCall(sqlPlaceOrder);
							callStoredProc.setString(1,order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							callStoredProc.setString(3,null);
							callStoredProc.setInt(4,-99800);
							callStoredProc.setString(5,"Error while placing Modify Trade in Queue");
							callStoredProc.setDouble(6,0);
							callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
							callStoredProc.execute();
							// The procedure's outputs are read first and then replaced on the
							// order by the fixed queue-failure message and -99800.
							order.setErrorCode(callStoredProc.getInt(7));
							order.setMessage(callStoredProc.getString(8));
							callStoredProc.close();
							callStoredProc = null;
							order.setMessage("Error while placing Modify Trade in Queue");
							order.setErrorCode(-99800);
							if (order.getErrorCode() == 0)
							{
								belmebexLogger.info("Error while placing Modify Trade in Queue");
							}
							Response response = new Response(-99800,"Modify Trade rejected due to invalid Queue Name.",order);
							return response;
						}catch(Exception eR){
							belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred "+eR.getLocalizedMessage());
							return errorResponse(eR);
						}
						
					}else {
						belmebexLogger.info("Message sent to queue successfully");
					}
				}
			}
			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(),order.getMessage(), order);
			return response;
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
		
	}
	
	/**
	 * Adds an order through OREAddOrder_M using the same 44 inputs as placeOrder. Two IDs come
	 * back, in outputs 46 and 48, and are joined with a caret to form the order's tran ID. No
	 * packet is read and nothing is queued.
	 */
	public Response placeMarginPlusOrder(TradeAnywhereOrder order,Connection dsConnection) {
		
		CallableStatement callStoredProc = null;
		// Forty-eight placeholders in total: the first one, eleven groups of four, one more, and a
		// final two.
		String sqlPlaceOrder = " {call OREAddOrder_M (?," +
		"?,?,?,?,"+
		"?,?,?,?,"+
		"?,?,?,?,"+
		"?,?,?,?,"+
		"?,?,?,?,"+
		"?,?,?,?,"+
		"?,?,?,?,"+
		"?,?,?,?,"+
		"?,?,?,?,"+
		"?,?,?,?,"+
		"?,?,?,?,"+
		"?," +
		"?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
			.info("placeMarginPlusOrder: Request received for user " + order.getClientCode() + " for "
					+ order.getExchange() + "." + order.getScrip());

			callStoredProc = dsConnection
					.prepareCall(sqlPlaceOrder);

			callStoredProc.setString(1, order.getSessionNo());

			callStoredProc.setString(2, order.getClientCode());
			
			callStoredProc.setInt(3, order.getSource());
			
			callStoredProc.setString(4, order.getAccRefCode());

			callStoredProc.setString(5, order.getTradingAccount());

			callStoredProc.setString(6, order.getPassword());

			callStoredProc.setString(7, order.getExchange());
			
			callStoredProc.setString(8, order.getScrip());

			callStoredProc.setInt(9, order.getQuantity());

			callStoredProc.setDouble(10,order.getPrice());

			callStoredProc.setString(11,order.getMarket());

			callStoredProc.setString(12, order.getOrderTerms());

			callStoredProc.setString(13,order.getBuySellIndicator());

			callStoredProc.setString(14,order.getBuySellType());

			callStoredProc.setDouble(15, order.getTriggerPrice());

			callStoredProc.setInt(16, order.getMinQuantity());

			callStoredProc.setString(17, order.getDeliveryTerms());

			callStoredProc.setString(18,order.getSingleFillIndicator());

			// Term validity is passed as given, with no rewrite of "0".
			callStoredProc.setString(19,order.getTermValidity());

			callStoredProc.setString(20,order.getMarketSegment());

			callStoredProc.setString(21,order.getCurrency());

			callStoredProc.setString(22,order.getOrderPlacedBy());

			callStoredProc.setString(23,order.getRemarks());

			callStoredProc.setString(24,order.getAuctionNo());

			callStoredProc.setString(25,order.getCounterPartyBrokerID());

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
			
			callStoredProc.setInt(39,0);
			
			callStoredProc.setInt(40,0);
			
			callStoredProc.setDouble(41,0.0);
			
			callStoredProc.setDouble(42, 0.0);
			
			callStoredProc.setString(43, "0");
			
			callStoredProc.setString(44, "0");
			
			callStoredProc.registerOutParameter(45, java.sql.Types.INTEGER);

			callStoredProc.registerOutParameter(46, java.sql.Types.INTEGER);

			callStoredProc.registerOutParameter(47, java.sql.Types.VARCHAR);

			callStoredProc.registerOutParameter(48, java.sql.Types.INTEGER);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(45));

			// The two IDs are joined with a caret, so 7001 and 7002 give "7001^7002". The success
			// log splits them again at the caret.
			order.setTranID(callStoredProc.getInt(46)+ "^" + callStoredProc.getInt(48));

			order.setMessage(callStoredProc.getString(47));

			if (order.getErrorCode() != 0) {
				belmebexLogger.info("placeMarginPlusOrder: User " + order.getClientCode()
						+ "'s request for placing order failed with message "
						+ order.getMessage() + " in "+(System.currentTimeMillis()-tm)+"ms.");
			} else {
				belmebexLogger.info("placeMarginPlusOrder: User " + order.getClientCode() + "'s request for placing order was successful with tranID = "
						+ order.getTranID().substring(0,order.getTranID().indexOf("^")) + " and "+ order.getTranID().substring(order.getTranID().indexOf("^")+1) +" in "+(System.currentTimeMillis()-tm)+"ms.");
		
			}
			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(),
					order.getMessage(), order);
			return response;
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
		
	}
	
	/**
	 * Runs ORENetPositionMIS with the report's filters and returns the report object itself,
	 * unpaged. processResultSet consumes the rows. The error code and message are copied from
	 * outputs 11 and 12 only when it returns true; when it returns false they keep the report's
	 * earlier values.
	 */
	public Response getNetPostionReport(TradeAnywhereReport report,
			Connection dsConnection,Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlNetPosition = "{call ORENetPositionMIS(?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("getNetPositionReport: User " + report.requestedBy
					+ " requested for report.");
			callStoredProc = dsConnection.prepareCall(sqlNetPosition);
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
			callStoredProc.registerOutParameter(11, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);
			// The out parameters are read only after processResultSet has walked the rows. Many
			// JDBC drivers deliver them only once the result set is consumed, so this order should
			// be kept.
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(11));
					report.setMessage(callStoredProc.getString(12));
				}
			}
			
			if (report.getErrorCode() != 0) {
				belmebexLogger.info("getNetPositionReport: User " + report.requestedBy
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "+(System.currentTimeMillis()-tm)+"ms.");
						} else {
				belmebexLogger.info("getNetPositionReport: User " + report.requestedBy
						+ "'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
						}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			
			// A buffer is optional; when one is passed it is cleared before the response is built.
			if (bI != null){
				((BufferInterface) bI).clearBuffer();
				}

			Response response = new Response(report.getErrorCode(), report.getMessage(),
			report);

			return response;

		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getNetPositionReport: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	/**
	 * Runs OREClientActivityMIS and returns the gathered rows as an array of page reports, one for
	 * each entry of the report's temp list. Each page carries the report name, total count, column
	 * list, client code and its own rows. The last page is marked download complete and carries
	 * the message.
	 */
	public Response getClientActivityReport(TradeAnywhereReport report,
			Connection dsConnection,Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		TradeAnywhereReport rpt = null;
		String sqlClientActivity = "{call OREClientActivityMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		
		
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("getClientActivityReport: User " + report.requestedBy
					+ " requested for report.");
			callStoredProc = dsConnection.prepareCall(sqlClientActivity);
			callStoredProc.setString(1, report.sessionNo);
		
			// Source 7 sends the requester as parameter 2 and source 6 sends the client code. For
			// any other source, parameter 2 is not set.
			if (report.source == 7)
				callStoredProc.setString(2,report.requestedBy);
			else if (report.source == 6)
				callStoredProc.setString(2,report.clientCode);
			
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			// This report filters by reportDate, where the order-book and trade-log reports use
			// period.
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
				// As in the other MIS handlers, error code and message come from the outputs only
				// when processResultSet returns true.
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(14));
					report.setMessage(callStoredProc.getString(15));
				}
			}
			
			if (report.getErrorCode() != 0) {
				belmebexLogger.info("getClientActivityReport: User " + report.requestedBy
						+ "'s request for report failed with message " 
						+ report.getMessage() + " in "+(System.currentTimeMillis()-tm)+"ms.");
						} else {
				belmebexLogger.info("getClientActivityReport: User " + report.requestedBy
						+ "'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
						}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			
			if (bI != null)
				((BufferInterface) bI).clearBuffer();

			  
			// Each page's last record is the total divided by the pages still to go, counting
			// down. For 250 records in 3 pages that gives 250/3 = 83, 250/2 = 125 and 250/1 = 250,
			// so the final page always reports the total.
			Report reports[]  = new Report[report.getTempList().size()];
			int size = reports.length;
			for(int i =0;i<reports.length;i++){
				rpt  = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.clientCode = report.clientCode;
				rpt.setColumnList(report.getColumnList());
				
				reports[i] = rpt;
			}
			Response response = null ;
			// With a single page the last record is set to the total directly. An empty temp list
			// makes reports[reports.length - 1] throw ArrayIndexOutOfBoundsException, which the
			// catch turns into errorResponse.
			if (reports.length > 1)
			{
				reports[reports.length - 1].setDownloadComplete();
				// Only the last page carries the report's message; earlier pages keep the message
				// of a new report object.
				reports[reports.length - 1].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
			}
			else
			{
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				reports[reports.length - 1].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
			}

			return response;

		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getClientActivityMIS: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	/**
	 * Serves the Beneficiary, Obligation, DPMargin, DPFreeStock and Assets reports with one
	 * procedure, OREClientDPPositionMIS, passing the report name as a short code in parameter 5.
	 * Paging works as in getClientActivityReport, except that no message is set on the last page.
	 */
	public Response getAMSReport(TradeAnywhereReport report,
			Connection dsConnection,Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		TradeAnywhereReport rpt = null;

		String sqlDPPosition = "{call OREClientDPPositionMIS(?,?,?,?,?,?,?,?)}"; 

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("getAMSReport: User " + report.requestedBy
					+ " requested for "+ report.getReportName() +" report.");
			callStoredProc = dsConnection.prepareCall(sqlDPPosition);
			callStoredProc.setString(1, report.sessionNo);

			if (report.source == 7)
				callStoredProc.setString(2,report.requestedBy);
			else if (report.source == 6)
				callStoredProc.setString(2,report.clientCode);
			
			callStoredProc.setInt(3, report.source);			
			callStoredProc.setString(4, report.requestedBy);
			
			// The names map to the codes "BEN", "OBL", "DPH", "DPF" and "ALL". Any other name
			// leaves parameter 5 unset; executeReport routes only these five names here.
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

			callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(7));
					report.setMessage(callStoredProc.getString(8));
				}
			}
			
			if (report.getErrorCode() != 0) {
				belmebexLogger.info("getAMSReport: User " + report.requestedBy
						+ "'s request for report "+ report.getReportName() +" failed with message " 
						+ report.getMessage() + " in "+(System.currentTimeMillis()-tm)+"ms.");
						} else {
				belmebexLogger.info("getBeneficiaryReport: User " + report.requestedBy
						+ "'s request for report "+ report.getReportName() +" was successful in "+(System.currentTimeMillis()-tm)+"ms.");
						}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;

			if (bI != null)
				((BufferInterface) bI).clearBuffer();
			
			// A report carrying errorResponse's code Integer.MAX_VALUE goes out as 1000 instead.
			if(report.getErrorCode() == Integer.MAX_VALUE)
				report.setErrorCode(1000);
			
			Report reports[]  = new Report[report.getTempList().size()];
			int size = reports.length;
			for(int i =0;i<reports.length;i++){
				rpt  = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}
			Response response = null;
			if (reports.length > 1)
			{
				reports[reports.length - 1].setDownloadComplete();
				response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
			}
			else
			{
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
			}

			return response;

		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getAMSReport: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	static {
		belmebexLogger = BelmebexLoggerFactory
				.getBelmebexLogger(TradeAnywhereExecution.class);
	}

	/**
	 * Runs OreClientCollateralDetails for the chosen client and returns the report object itself,
	 * not pages. Error code and message come from outputs 5 and 6 once processResultSet returns
	 * true. Exceptions give errorResponse.
	 */
	public Response getCollateralReport(TradeAnywhereReport report,
			Connection conn, Object bufferInterface) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlCollateral = "{call OreClientCollateralDetails(?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.info(new StringBuilder("getCollateralReport: User ")
							.append(report.requestedBy)
							.append(" requested for report.").toString());
			callStoredProc = conn.prepareCall(sqlCollateral);
			callStoredProc.setString(1, report.sessionNo);
			// Source 7 selects the requester and source 6 the client code for parameter 2; other
			// sources leave it unset.
			if (report.source == 7) {
				callStoredProc.setString(2, report.requestedBy);
			} else if (report.source == 6) {
				callStoredProc.setString(2, report.clientCode);
			}
			callStoredProc.setString(3, report.requestedBy);
			callStoredProc.setInt(4, report.source);
			callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null) {

				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(5));
					report.setMessage(callStoredProc.getString(6));
				}
			}

			if (report.getErrorCode() != 0) {
				belmebexLogger
						.info(new StringBuilder("getCollateralReport: User ")
								.append(report.requestedBy)
								.append("'s request for report failed with message ")
								.append(report.getMessage()).append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			} else {
				belmebexLogger
						.info(new StringBuilder("getCollateralReport: User ")
								.append(report.requestedBy)
								.append("'s request for report was successful in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			if (bufferInterface != null) {
				((BufferInterface) bufferInterface).clearBuffer();
			}
			Response response = new Response(report.getErrorCode(),
					report.getMessage(), (Report) report);
			return response;
		} catch (Exception oException) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.getCollateralReport: Exception occurred ")
							.append(oException.getLocalizedMessage())
							.toString());
			return errorResponse(oException);
		}
	}

	/**
	 * Runs OREClientExposureMIS__CTCL for the chosen client, filters and exposure target, with the
	 * last update date and time. The rows are then paged as in the other MIS handlers. Exceptions
	 * give errorResponse.
	 */
	public Response getClientMarginReport(TradeAnywhereReport report,
			Connection conn, Object bufferInterface) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlClientExposure = "{call OREClientExposureMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.info(new StringBuilder("getClientMarginReport: User ")
							.append(report.requestedBy)
							.append(" requested for report.").toString());
			callStoredProc = conn.prepareCall(sqlClientExposure);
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
			callStoredProc.setString(10, report.exposureFor);
			// A missing last update date or time is sent as a single space rather than SQL NULL.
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
				belmebexLogger
						.info(new StringBuilder("getClientMarginReport: User ")
								.append(report.requestedBy)
								.append("'s request for report failed with message ")
								.append(report.getMessage()).append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			} else {
				belmebexLogger
						.info(new StringBuilder("getClientMarginReport: User ")
								.append(report.requestedBy)
								.append("'s request for report was successful in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			if (bufferInterface != null) {
				((BufferInterface) bufferInterface).clearBuffer();
			}
			Report[] reports = new Report[(report
					.getTempList().size())];

			int size = reports.length;

			// one report per collected page of results
			for (int i = 0; i < reports.length; i++) {
				// Paging as in getClientActivityReport: 100 records in 2 pages give last records
				// 50 and 100.
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList()
						.get(i));
				rpt.setColumnList(report.getColumnList());
				((TradeAnywhereReport) rpt).clientCode = report.clientCode;
				reports[i] = rpt;
			}

			// A single page also gets its last record set to the total. An empty page list throws
			// on the index and ends in errorResponse.
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				Response response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				Response response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			}
		} catch (Exception oException) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.getClientMarginReport: Exception occurred ")
							.append(oException.getLocalizedMessage())
							.toString());
			return errorResponse(oException);
		}
	}

	/**
	 * Runs OREClientActivityDate for the chosen client with filters and report type, then pages
	 * the rows as the other MIS handlers do.
	 */
	public Response getClientActivityDate(TradeAnywhereReport report,
			Connection conn, Object bufferInterface) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlClientActivityDate = "{call OREClientActivityDate(?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.info(new StringBuilder("getClientActivityDate: User ")
							.append(report.requestedBy)
							.append(" requested for report.").toString());
			callStoredProc = conn.prepareCall(sqlClientActivityDate);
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
			callStoredProc.setInt(7, report.source);
			callStoredProc.setString(8, report.requestedBy);
			callStoredProc.setInt(9, report.getReportType());
			callStoredProc.registerOutParameter(10, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);

			// Outputs 10 and 11 are read only after processResultSet has returned true.
			rs = callStoredProc.executeQuery();
			if (rs != null) {

				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(10));
					report.setMessage(callStoredProc.getString(11));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger
						.info(new StringBuilder(
								"getClientActivityDate: User ")
								.append(report.requestedBy)
								.append("'s request for report failed with message ")
								.append(report.getMessage()).append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			} else {
				belmebexLogger
						.info(new StringBuilder("getClientActivityDate: User ")
								.append(report.requestedBy)
								.append("'s request for report was successful in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			if (bufferInterface != null) {
				((BufferInterface) bufferInterface).clearBuffer();
			}
			Report[] reports = new Report[(report
					.getTempList().size())];

			int size = reports.length;

			// one report per collected page of results
			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList()
						.get(i));
				rpt.setColumnList(report.getColumnList());
				((TradeAnywhereReport) rpt).clientCode = report.clientCode;
				reports[i] = rpt;
			}

			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				Response response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				Response response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			}
		} catch (Exception oException) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.getClientActivityDate: Exception occurred ")
							.append(oException.getLocalizedMessage())
							.toString());
			return errorResponse(oException);
		}
	}

	/**
	 * Runs ORETradeLogMIS for the chosen client with filters, period, sort and report type, then
	 * pages the rows. Unlike most handlers, any exception, including an empty page list, is
	 * answered with -1 and "No Records Found" rather than errorResponse.
	 */
	public Response getTradeLogReport(TradeAnywhereReport report,
			Connection conn, Object bufferInterface) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlTradeLog = "{call ORETradeLogMIS(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.info(new StringBuilder("getTradeLogReport: User ")
							.append(report.requestedBy)
							.append(" requested for report.").toString());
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
			callStoredProc.registerOutParameter(12, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(13, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(12));
					report.setMessage(callStoredProc.getString(13));
				}
			}

			// The statement is closed before logging here; the result is the same as closing after
			// logging.
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			if (report.getErrorCode() != 0) {
				belmebexLogger
						.info(new StringBuilder("getTradeLogReport: User ")
								.append(report.requestedBy)
								.append("'s request for report failed with message ")
								.append(report.getMessage()).append(" in ")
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
			if (bufferInterface != null) {
				((BufferInterface) bufferInterface).clearBuffer();
			}
			Report[] reports = new Report[(report
					.getTempList().size())];

			int size = reports.length;

			// one report per collected page of results
			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList()
						.get(i));
				rpt.setColumnList(report.getColumnList());
				((TradeAnywhereReport) rpt).clientCode = report.clientCode;
				reports[i] = rpt;
			}
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				Response response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				Response response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			}
		} catch (Exception oException) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.getTradeLogReport: Exception occurred ")
							.append(oException.getLocalizedMessage())
							.toString());
			// Every failure looks like an empty result to the client, since the exception text
			// appears only in the log.
			return new Response(-1, "No Records Found", null);
		}
	}

	/**
	 * Fetches one order's details by tran ID through OREGetOrderDetails and pages them. The pages
	 * do not carry the client code. Any exception is answered with -1 and "No Records Found".
	 */
	public Response getOrderDetailsReport(TradeAnywhereReport report,
			Connection conn, Object bufferInterface) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlOrderDetails = "{call OREGetOrderDetails(?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.info(new StringBuilder("getOrderDetailsReport: User ")
							.append(report.requestedBy)
							.append(" requested for report.").toString());
			callStoredProc = conn.prepareCall(sqlOrderDetails);
			callStoredProc.setString(1, report.sessionNo);
			// The tran ID is sent as text, so no parsing happens and a non-numeric value reaches
			// the procedure unchanged.
			callStoredProc.setString(2, report.tranID);
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.requestedBy);
			callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null) {

				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(5));
					report.setMessage(callStoredProc.getString(6));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger
						.info(new StringBuilder("getOrderDetailsReport: User ")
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
			if (rs != null)
				rs = null;
			if (bufferInterface != null) {
				((BufferInterface) bufferInterface).clearBuffer();
			}
			Report[] reports = new Report[(report
					.getTempList().size())];

			int size = reports.length;

			// one report per collected page of results
			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList()
						.get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				Response response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				Response response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			}
		} catch (Exception oException) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.getOrderDetailsReport: Exception occurred ")
							.append(oException.getLocalizedMessage())
							.toString());
			return new Response(-1, "No Records Found", null);
		}
	}

	/**
	 * Runs OREOrderBookMIS for the chosen client with filters, period, sort, report type and order
	 * category, then pages the rows. Any exception is answered with -1 and "No Records Found".
	 */
	public Response getPendingOrderReport(TradeAnywhereReport report,
			Connection conn, Object bufferInterface) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlPendingOrder = "{call OREOrderBookMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.info(new StringBuilder("getPendingOrderReport: User ")
							.append(report.requestedBy)
							.append(" requested for report.").toString());
			callStoredProc = conn.prepareCall(sqlPendingOrder);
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
			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.requestedBy);
			callStoredProc.setInt(11, report.getReportType());
			callStoredProc.setString(12, report.orderCategory);
			callStoredProc.registerOutParameter(13, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);

			// Outputs 13 and 14 are read only after processResultSet has returned true.
			rs = callStoredProc.executeQuery();
			if (rs != null) {

				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(13));
					report.setMessage(callStoredProc.getString(14));
				}
			}

			if (report.getErrorCode() != 0) {
				belmebexLogger
						.info(new StringBuilder(
								"getPendingOrderReport: User ")
								.append(report.requestedBy)
								.append("'s request for report failed with message ")
								.append(report.getMessage()).append(" in ")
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
			if (rs != null)
				rs = null;
			if (bufferInterface != null) {
				((BufferInterface) bufferInterface).clearBuffer();
			}
			Report[] reports = new Report[(report
					.getTempList().size())];

			int size = reports.length;

			// one report per collected page of results
			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList()
						.get(i));
				rpt.setColumnList(report.getColumnList());
				((TradeAnywhereReport) rpt).clientCode = report.clientCode;
				reports[i] = rpt;
			}
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				Response response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				Response response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			}
		} catch (Exception oException) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.getPendingOrderReport: Exception occurred ")
							.append(oException.getLocalizedMessage())
							.toString());
			return new Response(-1, "No Records Found", null);
		}
	}

	/**
	 * Runs OREClientM2MBPLMIS__CTCL for the chosen client and M2MBPLFor target, with the last
	 * update date and time, then pages the rows. Both the NetPosition and M2MBPL report names
	 * arrive here. Exceptions give errorResponse.
	 */
	public Response getM2MBPLReport(TradeAnywhereReport report, Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlM2MBPLMIS = "{call OREClientM2MBPLMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("getM2MBPLReport: User " + report.requestedBy + " requested for report.");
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
			// As in getClientMarginReport, a null date or time is sent as a single space.
			if(report.lastUpdationDate == null) {
				callStoredProc.setString(11, " ");	
			}
			else {
				callStoredProc.setString(11, report.lastUpdationDate);
			}
			if(report.lastUpdationTime == null) {
				callStoredProc.setString(12, " ");	
			}
			else {
				callStoredProc.setString(12, report.lastUpdationTime);
			}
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
				belmebexLogger.info("getM2MBPLReport: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getM2MBPLReport: User " + report.requestedBy + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			if(bI != null) {
				((BufferInterface)bI).clearBuffer();
			}
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// The parentheses around size-- do not change the count-down; 90 records in 3
				// pages give 30, 45 and 90.
				rpt.setLastRecord(report.getTotalNoOfRecords() / (size--));
				rpt.setResultList((List)report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode=report.clientCode;
				reports[i] = rpt;
			}
			Response response;
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			}
			reports[reports.length - 1].setDownloadComplete();
			reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
			response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
			return response;
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLReport: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Saves a user's column list for one report type through ORESaveReportColumnList. The list
	 * goes into parameter 2 for PENDINGORDERSREPORT, 3 for TRADESREPORT or 6 for
	 * NETPOSITIONREPORT, and the other two get null; any other type sends all three as null. The
	 * trading message object is reused as the reply, with type 33 and the procedure's message
	 * after the "Save Report :" prefix.
	 */
	private Response doSaveReport(TradeAnywhereTradingMessage trading, String user, int reportType, String columnList, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlSaveReport = " {call ORESaveReportColumnList (?,?,?,?,?,?)}";
		try {
			callStoredProc = conn.prepareCall(sqlSaveReport);
			callStoredProc.setString(1, user);
			// For type 2 with the list "A,B", parameter 2 gets "A,B" and parameters 3 and 6 get
			// null.
			callStoredProc.setString(2, (reportType == PENDINGORDERSREPORT)?columnList:null);
			callStoredProc.setString(3, (reportType == TRADESREPORT)?columnList:null);
			callStoredProc.registerOutParameter(4, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(5, java.sql.Types.VARCHAR);
			// Input 6 follows outputs 4 and 5 in this procedure's parameter order.
			callStoredProc.setString(6, (reportType == NETPOSITIONREPORT)?columnList:null);
			callStoredProc.execute();
			int errorCode = callStoredProc.getInt(4);
			String message = callStoredProc.getString(5);
			callStoredProc.close();
			callStoredProc = null;
			trading.setTypeOfMessage(33);
			trading.setMessage("Save Report :" + message);
			Response response = new Response(errorCode, message, trading);
			return response;
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.doSaveReport: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Handles only message type 32, which saves a report column list: the message number is parsed
	 * as the report type and the message text is the list. Every other type is answered on the
	 * same object as type 33 with a not-supported text and code 0. A non-numeric message number
	 * throws NumberFormatException, which the catch turns into errorResponse.
	 */
	public Response executeTradingMessage(TradeAnywhereTradingMessage trading, Connection conn) {
		try {
			switch (trading.getTypeOfMessage()) {
			case 32:
				return doSaveReport(trading, trading.getUser(), Integer.parseInt(trading.getMessageNum()), trading.getMessage(), conn);
			}
			trading.setTypeOfMessage(33);
			trading.setMessage("The operation requested is not supported by ORE.");
			Response response = new Response(0, "The operation requested is not supported by ORE.", trading);
			return response;
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeTradingMessage: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Adds an exercise order through OREExerciseAddOrder. The exercise type goes as text, and
	 * warehouse and demat are inputs 19 and 20. Outputs 16 to 18 give error code, tran ID and
	 * message, and outputs 21 and 22 give packet and queue number. The queue hand-off matches
	 * placeOrder, with -99800 recorded through OREAddOrderResponse when the send fails.
	 */
	public Response placeExerciseOrder(TradeAnywhereOrder order, Connection conn) {
		CallableStatement  callStoredProc = null;
		String sqlPlaceExerciseOrder = " {call OREExerciseAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		int QueueNumber=0;
		String queueName = null;
		boolean status = false;
		String packetToQueue = null;
		String sqlPlaceOrder=null;
		try {
			belmebexLogger.info("placeExerciseOrder: Request received for user " + order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());
			callStoredProc = conn.prepareCall(sqlPlaceExerciseOrder);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getClientCode());
			callStoredProc.setInt(3, order.getSource());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());
			callStoredProc.setString(7, order.getScrip());
			callStoredProc.setInt(8, order.getQuantity());
			// exerciseType becomes text by string concatenation, so a value of 1 is sent as "1".
			callStoredProc.setString(9, ""+ order.exerciseType);
			callStoredProc.setString(10, order.getMarketSegment());
			callStoredProc.setString(11, order.getCurrency());
			callStoredProc.setString(12, order.getOrderPlacedBy());
			callStoredProc.setString(13, order.getRemarks());
			callStoredProc.setString(14, order.productType);
			callStoredProc.setString(15, order.getOrderTerms());
			callStoredProc.registerOutParameter(16, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(17, java.sql.Types.DECIMAL);
			callStoredProc.registerOutParameter(18, java.sql.Types.VARCHAR);
			callStoredProc.setString(19,order.Warehouse);
			callStoredProc.setInt(20,order.Demat);
			callStoredProc.registerOutParameter(21, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(22, java.sql.Types.INTEGER);
			
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(16));
			// Output 17 is registered as DECIMAL and read with getInt, as in placeOrder.
			order.setTranID(callStoredProc.getInt(17) + "");
			order.setMessage(callStoredProc.getString(18));
			packetToQueue=callStoredProc.getString(21);
			QueueNumber=callStoredProc.getInt(22);
			if (order.getErrorCode() != 0) {
				belmebexLogger.info("placeExerciseOrder: User " + order.getClientCode() + "'s request for Placing Exercise order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("placeExerciseOrder: User " + order.getClientCode() + "'s request for Placing Exercise order was successful with tranID = " + order.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms.");
					
				if (packetToQueue!=null && !packetToQueue.equals("")) {
					// The queue name follows the usual rule of lower-cased exchange plus queue
					// number.
					queueName = order.getExchange().toLowerCase()+ QueueNumber;
					if(queueName != null) {
						status = tradeSendToQueue.MQSend(packetToQueue,queueName);
					}
					if (!status) {
						try
						{
							sqlPlaceOrder=" {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
							callStoredProc = conn.prepareCall(sqlPlaceOrder);
							callStoredProc.setString(1,order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							callStoredProc.setString(3,null);
							callStoredProc.setInt(4, -99800);
							callStoredProc.setString(5,"Error while placing Order in Queue" + queueName);
							callStoredProc.setDouble(6, 0);
							callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
							callStoredProc.execute();
							callStoredProc.close();
							callStoredProc = null;
							order.setMessage("Error while placing Exercise Order in Queue");
							order.setErrorCode(-99800);
							if(order.getErrorCode() == 0) {
								belmebexLogger.info("Error while placing Exercise Order in Queue" + queueName);
							}
							Response response = new Response(-99800,"Place Exercise order rejected due to invalid Queue Name.", order);
							return response;
						}
						catch (Exception eR) {
							belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + eR.getLocalizedMessage());
							return errorResponse(eR);
						}
					}
					else
					{
							belmebexLogger.info("Message sent to queue successfully");
					}
				}
			}
			callStoredProc.close();
			callStoredProc = null;
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.placeExerciseOrder: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	/**
	 * Modifies an exercise order through OREExerciseModifyOrder. It sends the tran ID parsed as an
	 * int, the new quantity, the exercise type as text, the remaining quantity, warehouse and
	 * demat. Outputs give error code, message, packet and queue number. A failed queue send is
	 * recorded by OREModifyOrderRequestReject and answered as a rejection. A non-numeric tran ID
	 * ends in errorResponse.
	 */
	public Response modifyExerciseOrder(TradeAnywhereOrder order, Connection conn) {
		String packetToQueue = null;
		int QueueNumber=0;
		String queueName = null;
		boolean status = false;
		String sqlModifyOrder=null;
		CallableStatement  callStoredProc = null;
		String sqlModifyExerciseOrder = " {call OREExerciseModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("ModifyExerciseOrder: Request received for user " + order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());
			callStoredProc = conn.prepareCall(sqlModifyExerciseOrder);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2,Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());
			callStoredProc.setInt(7, order.getQuantity());
			callStoredProc.setString(8, ""+ order.exerciseType);
			callStoredProc.setInt(9,order.getSource());
			callStoredProc.setString(10, order.getOrderPlacedBy());
			callStoredProc.setInt(11,order.getOrigRemainingQty());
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
			packetToQueue=callStoredProc.getString(19);
			QueueNumber=callStoredProc.getInt(20);
			
			if (order.getErrorCode() != 0) {
				belmebexLogger.info("ModifyExerciseOrder: User " + order.getClientCode() + "'s request for Modify Exercise order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("ModifyExerciseOrder: User " + order.getClientCode() + "'s request for Modify Exercise order was successful with tranID = " + order.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms.");
					
				// Queueing runs only after a successful modify that returned a non-empty packet.
				if (packetToQueue!=null && !packetToQueue.equals("")) {
					queueName = order.getExchange().toLowerCase()+ QueueNumber;
					if(queueName != null) {
						status = tradeSendToQueue.MQSend(packetToQueue,queueName);
					}
					if (!status) {
						try
						{
							sqlModifyOrder=" {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";
							callStoredProc = conn.prepareCall(sqlModifyOrder);							
							callStoredProc.setString(1,order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							callStoredProc.setInt(3, -99801);
							callStoredProc.setString(4,"Error while placing Order in Queue" + queueName);
							callStoredProc.setDouble(5, 0);
							callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
							callStoredProc.execute();
							callStoredProc.close();
							callStoredProc = null;
							order.setMessage("Error while Modifying Exercise Order in Queue");
							order.setErrorCode(-99801);
							if(order.getErrorCode() == 0) {
								belmebexLogger.info("Error while placing Modify Exercise Order in Queue" + queueName);
							}
							Response response = new Response(-99802,"Modify Exercise order rejected due to invalid Queue Name.", order);
							return response;
						}
						catch (Exception eR) {
							belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + eR.getLocalizedMessage());
							return errorResponse(eR);
						}
					}
					else {
						belmebexLogger.info("Message sent to queue successfully");
					} 
				}
				
			}
			callStoredProc.close();
			callStoredProc = null;
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	/**
	 * Cancels an exercise order through OREExerciseCancelOrder, identified by the tran ID parsed
	 * as an int. On success with a packet it sends the packet to the exchange's queue. A failed
	 * send is recorded by ORECancelOrderRequestReject with -99802 and answered with -99802. A
	 * non-numeric tran ID ends in errorResponse.
	 */
	public Response cancelExerciseOrder(TradeAnywhereOrder order, Connection conn) {
		String packetToQueue = null;
		int QueueNumber=0;
		String queueName = null;
		boolean status = false;
		String sqlCancelOrder=null;
		CallableStatement  callStoredProc = null;
		String sqlCancelExerciseOrder = " {call OREExerciseCancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			
			belmebexLogger.info("CancelExerciseOrder: Request received for user " + order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());
			callStoredProc = conn.prepareCall(sqlCancelExerciseOrder);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2,Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());
			callStoredProc.setString(7, order.getOrderPlacedBy());
			callStoredProc.setInt(8,order.getSource());
			callStoredProc.setString(9, order.getRemarks());
			callStoredProc.registerOutParameter(10, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(13, java.sql.Types.INTEGER);
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(10));
			order.setMessage(callStoredProc.getString(11));
			packetToQueue=callStoredProc.getString(12);
			QueueNumber=callStoredProc.getInt(13);
			
			if (order.getErrorCode() != 0) {
				belmebexLogger.info("cancelExerciseOrder: User " + order.getClientCode() + "'s request for cancel Exercise order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("cancelExerciseOrder: User " + order.getClientCode() + "'s request for cancel Exercise order was successful with tranID = " + order.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms.");
				// Queueing follows the same rule as the other cancel handlers: success plus a
				// non-empty packet.
				if (packetToQueue!=null && !packetToQueue.equals("")) {
					queueName = order.getExchange().toLowerCase()+ QueueNumber;
					if(queueName != null) {
						status = tradeSendToQueue.MQSend(packetToQueue,queueName);
					}
					if (!status) {
						try
						{
							sqlCancelOrder=" {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
							callStoredProc = conn.prepareCall(sqlCancelOrder);							
							callStoredProc.setString(1,order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							callStoredProc.setInt(3, -99802);
							callStoredProc.setString(4,"Error while placing Order in Queue" + queueName);
							callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
							callStoredProc.execute();
							callStoredProc.close();
							callStoredProc = null;
							order.setMessage("Error while Cancelling Exercise Order in Queue");
							order.setErrorCode(-99802);
							if(order.getErrorCode() == 0) {
								belmebexLogger.info("Error while placig Cancel Exercise Order in Queue" + queueName);
							}
							Response response = new Response(-99802,"Placing Cancel Exercise order rejected due to invalid Queue Name.", order);
							return response;
						}
						catch (Exception eR) {
							belmebexLogger.warn("TradeAnywhereExecution.CancelExercise Order: Exception occurred " + eR.getLocalizedMessage());
							return errorResponse(eR);
						}
					}
					else
					{
							belmebexLogger.info("Message sent to queue successfully");
					}
				}
			}
			callStoredProc.close();
			callStoredProc = null;
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.cancelExerciseOrder: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Runs ORETradeModifyLogMIS__CTCL for the chosen client with filters, period, sort, report
	 * type and last update date and time, then pages the rows. Any exception is logged with its
	 * stack trace and answered with -1 and "No Records Found".
	 */
	public Response getTradeModifyLogReport(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlTradeModifyLog = "{call ORETradeModifyLogMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try {
			belmebexLogger.info("getTradeModifyReport: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlTradeModifyLog);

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

			// A null date or time becomes a single space, as in the margin reports.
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
			if (rs != null) {
				if (report.processResultSet(rs)) {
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
				belmebexLogger.info("getTradeModifyReport: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getTradeModifyReport: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			// one report packet per chunk of buffered rows
			Report reports[] = new Report[report.getTempList().size()];
			// Counts down from the number of pages for the last-record division, as in the other
			// paged reports.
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
				return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(),
						reports);
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1]
						.setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(),
						reports);
			}
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getTradeModifyReport: Exception occurred "
					+ e.getLocalizedMessage(), e);
			return new Response(-1, "No Records Found", null);
		}

	}

	/**
	 * Runs OREClientM2MBPLMISPrevious__CTCL with the same inputs as getM2MBPLReport and pages the
	 * rows. The date and time go through as given, so a null becomes SQL NULL rather than the
	 * single space getM2MBPLReport sends.
	 */
	public Response getM2MBPLYesterdayReport(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlM2MBPLMIS = "{call OREClientM2MBPLMISPrevious__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("getM2MBPLYesterdayReport: User " + report.requestedBy + " requested for report.");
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

			// No null-to-space substitution here; setString with null sends SQL NULL.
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
				belmebexLogger.info("getM2MBPLYesterdayReport: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getM2MBPLYesterdayReport: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}

			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			Report reports[] = new Report[report.getTempList().size()];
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
				return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(),
						reports);
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1]
						.setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(),
						reports);
			}
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLYesterdayReport: Exception occurred "
					+ e.getLocalizedMessage(), e);
			return errorResponse(e);
		}

	}

	/**
	 * Runs OREExerciseOrderMIS_FT for the chosen client with filters, period and sort. It marks
	 * the report itself download complete and returns it without paging.
	 */
	public Response getExerciseReport(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlExericseReport = "{call OREExerciseOrderMIS_FT(?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("getExerciseReport: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlExericseReport);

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
			callStoredProc.setInt(9, report.source);

			callStoredProc.setString(10, report.requestedBy);

			callStoredProc.registerOutParameter(11, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(11));
					report.setMessage(callStoredProc.getString(12));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.info("getExericseReport: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getExericseReport: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}

			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			// The single report is marked complete because it is the only packet sent for this
			// request.
			report.setDownloadComplete();
			return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), report);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getExericseReport: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}

	}

	/**
	 * Runs OREClientActivity2L3LMIS with the same filters as getClientActivityReport and returns
	 * the report itself, unpaged and not marked download complete.
	 */
	public Response get2L3LActivityLog(TradeAnywhereReport report, Connection conn, Object buffer) {

		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sql2L3LActivityLog = "{call OREClientActivity2L3LMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try {
			belmebexLogger.info("get2L3LActivityLog: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sql2L3LActivityLog);

			callStoredProc.setString(1, report.sessionNo);

			if (report.source == 7) {
				callStoredProc.setString(2, report.requestedBy);
			} else if (report.source == 6) {
				callStoredProc.setString(2, report.clientCode);
			}

			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4,  report.exchange);
			callStoredProc.setString(5,  report.group);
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
				belmebexLogger.info("get2L3LActivityLog: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("get2L3LActivityLog: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}

			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), report);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.get2L3LActivityLog: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}

	}

	/**
	 * Runs OreConvertDeliveryTomarginFromNetPosition for the order's session, client, scrip,
	 * source, exchange, side type, quantity and delivery flag. It copies error code and message
	 * onto the order and prefixes the response message with the method name.
	 */
	public Response getConvertToMargin(TradeAnywhereOrder order, Connection conn) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlConvertToMargin = "{call OreConvertDeliveryTomarginFromNetPosition (?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("getConvertToMargin: User " + order.getClientCode() + " requested for report.");
			callStoredProc = conn.prepareCall(sqlConvertToMargin);

			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getClientCode());
			callStoredProc.setString(3, order.getScrip());
			callStoredProc.setInt(4, order.getSource());
			callStoredProc.setString(5, order.getExchange());
			callStoredProc.setString(6, order.getBuySellType());
			callStoredProc.setInt(7, order.getQuantity());
			// Input 8 is sent as an empty string.
			callStoredProc.setString(8, "");
			callStoredProc.registerOutParameter(9, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(10, java.sql.Types.VARCHAR);
			callStoredProc.setString(11, order.deliveryFlag);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(9));
			order.setMessage(callStoredProc.getString(10));

			if (order.getErrorCode() != 0) {
				belmebexLogger.info("getConvertToMargin: User " + order.getClientCode()
						+ "'s request for report failed with message " + order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getConvertToMargin: User " + order.getClientCode()
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;

			return new Response(order.getErrorCode(), "getConvertToMargin: " + order.getMessage(), order);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getConvertToMargin: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}

	}

	/**
	 * Same parameter layout as getConvertToMargin, sent to
	 * OreConvertMarginToDeliveryFromNetPosition, with the response message prefixed by
	 * "getConvertToDelivery : ".
	 */
	public Response getConvertToDelivery(TradeAnywhereOrder order, Connection conn) {
		ResultSet rs = null;

		CallableStatement callStoredProc = null;
		String sqlConvertToDelivery = "{call OreConvertMarginToDeliveryFromNetPosition(?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("getConvertToDelivery: User " + order.getClientCode() + " requested for report.");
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
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(9));
			order.setMessage(callStoredProc.getString(10));

			if (order.getErrorCode() != 0) {
				belmebexLogger.info("getConvertToDelivery: User " + order.getClientCode()
						+ "'s request for report failed with message " + order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getConvertToDelivery: User " + order.getClientCode()
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");

			}

			callStoredProc.close();
			callStoredProc = null;

			return new Response(order.getErrorCode(), "getConvertToDelivery : " + order.getMessage(), order);
		} catch (Exception e) {
			belmebexLogger.warn(
					"TradeAnywhereExecution.getConvertToDelivery: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}

	}

	/**
	 * Runs OREClientM2MBPLMISCurrent__CTCL with the same inputs as the previous-day report, date
	 * and time passed as given, and pages the rows. It serves the NetPositionToday report name.
	 */
	public Response getM2MBPLTodayReport(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlM2MBPLMIS = "{call OREClientM2MBPLMISCurrent__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("getM2MBPLTodayReport: User " + report.requestedBy + " requested for report.");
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
			// A null date or time is sent as SQL NULL here, as in getM2MBPLYesterdayReport.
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
				belmebexLogger.info("getM2MBPLTodayReport: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getM2MBPLTodayReport: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}

			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			Report reports[] = new Report[report.getTempList().size()];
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
				return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(),
						reports);
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1]
						.setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(),
						reports);
			}
		} catch (Exception e) {
			belmebexLogger.warn(
					"TradeAnywhereExecution.getM2MBPLTodayReport: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}

	}

	/**
	 * Runs OREClientDealerMap for the requester, with nulls in parameters 2, 5, 6 and 7, and pages
	 * the rows. Pages carry no client code. Only the last page is marked complete, and an empty
	 * page list ends in errorResponse.
	 */
	public Response getClientInformation(TradeAnywhereReport report,
			Connection conn, Object buffer) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlClientInformation;

		sqlClientInformation = "{call OREClientDealerMap(?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info(new StringBuilder("getClientInformation: User ")
					.append(report.requestedBy).append(" requested for report.")
					.toString());

			callStoredProc = conn.prepareCall(sqlClientInformation);

			callStoredProc.setString(1, report.sessionNo);
			// Parameter 2 is null whatever the source, unlike the client-scoped reports that
			// choose the requester or the client code.
			callStoredProc.setString(2, null);
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.requestedBy);
			callStoredProc.setString(5, null);
			callStoredProc.setString(6, null);
			callStoredProc.setString(7, null);
			callStoredProc.registerOutParameter(8, Types.INTEGER);
			callStoredProc.registerOutParameter(9, Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {

					report.setErrorCode(callStoredProc.getInt(8));
					report.setMessage(callStoredProc.getString(9));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger
						.info(new StringBuilder("getClientInformation: User ")
								.append(report.requestedBy)
								.append("'s request for report failed with message ")
								.append(report.getMessage()).append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			} else {
				belmebexLogger
						.info(new StringBuilder("getClientInformation: User ")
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

			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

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
			// No separate single-page case is needed: with one page the count-down division
			// already gives the total, for example 40/1 = 40.
			reports[reports.length - 1].setDownloadComplete();

			Response response = new Response(report.getErrorCode(),
					new StringBuilder(String.valueOf(report.getReportName()))
							.append(": ").append(report.getMessage())
							.toString(), reports);

			return response;
		} catch (Exception e) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.getClientInformation: Exception occurred ")
							.append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}

	/**
	 * Reads nine margin figures for the report's client through OREGetDetailedMargin and returns
	 * them as "label#value" lines in the report's temp list. Error code and message come from
	 * outputs 12 and 13. Nothing is paged and there is no result set to process.
	 */
	public Response getConsolidatedMargin(TradeAnywhereReport report,
			Connection conn, Object buffer) {
		CallableStatement callStoredProc = null;

		String sqlConsolidatedMargin = "{call OREGetDetailedMargin(?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info(new StringBuilder("getConsolidatedMargins: User ")
					.append(report.requestedBy).append(" requested for report.")
					.toString());

			callStoredProc = conn.prepareCall(sqlConsolidatedMargin);

			// Limits the formatted figures to two fraction digits, so 12345.678 is shown as
			// "12,345.68" in an English locale.
			this.nFormat.setMaximumFractionDigits(2);

			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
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
			callStoredProc.registerOutParameter(13, Types.VARCHAR);
			callStoredProc.execute();

			List lines = new ArrayList();

			// Lines come out in display order, which differs from the output order: outputs 3, 4,
			// 5, 8, 6, 7, 9, 10, 11.
			lines.add(new StringBuilder("Ledger Balance#").append(
					this.nFormat.format(callStoredProc.getDouble(3)))
					.toString());

			lines.add(new StringBuilder("Intraday Margin#").append(
					this.nFormat.format(callStoredProc.getDouble(4)))
					.toString());

			lines.add(new StringBuilder("Limit Available in Delivery#").append(
					this.nFormat.format(callStoredProc.getDouble(5)))
					.toString());

			lines.add(new StringBuilder("Limit Available for Intraday#").append(
					this.nFormat.format(callStoredProc.getDouble(8)))
					.toString());

			lines.add(new StringBuilder("Funds Withdrawal Request#").append(
					this.nFormat.format(callStoredProc.getDouble(6)))
					.toString());

			lines.add(new StringBuilder("Margin Used for Span#").append(
					this.nFormat.format(callStoredProc.getDouble(7)))
					.toString());

			lines.add(new StringBuilder("Funds Against Collateral#").append(
					this.nFormat.format(callStoredProc.getDouble(9)))
					.toString());

			lines.add(new StringBuilder("Value of A category Stock#").append(
					this.nFormat.format(callStoredProc.getDouble(10)))
					.toString());

			lines.add(new StringBuilder("Value of Z category Stock#").append(
					this.nFormat.format(callStoredProc.getDouble(11)))
					.toString());

			// The multiplier line is fixed at 0.0; no output is read for it.
			lines.add("Multiplier#" + 0.0D);

			report.setErrorCode(callStoredProc.getInt(12));
			report.setMessage(callStoredProc.getString(13));

			if (report.getErrorCode() != 0) {
				belmebexLogger.info(new StringBuilder(
						"getConsolidatedMargins: User ")
						.append(report.requestedBy)
						.append("'s request for report failed with message ")
						.append(report.getMessage()).append(" in ")
						.append(System.currentTimeMillis() - tm).append("ms.")
						.toString());
			} else {
				belmebexLogger.info(new StringBuilder(
						"getConsolidatedMargins: User ")
						.append(report.requestedBy)
						.append("'s request for report was successful in ")
						.append(System.currentTimeMillis() - tm).append("ms.")
						.toString());
			}

			callStoredProc.close();
			callStoredProc = null;

			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			// The formatted lines replace whatever the report's temp list held, and they become
			// the payload the client reads.
			report.setTempList(lines);

			Response response = new Response(report.getErrorCode(),
					new StringBuilder(String.valueOf(report.getReportName()))
							.append(": ").append(report.getMessage())
							.toString(), report);

			return response;
		} catch (Exception e) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.getConsolidatedMargins: Exception occurred ")
							.append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}

	/**
	 * Releases bulk orders through OREReleaseBulkOrders, sending the tran ID as text with the
	 * placer and source. Error code and message are copied onto the order and returned. Nothing is
	 * queued.
	 */
	public Response submitAllBulkOrders(TradeAnywhereOrder order,
			Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlSubmitAllBulkOrder = " {call OREReleaseBulkOrders (?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.info(new StringBuilder(
							"submitAllBulkOrders: Request received for user ")
							.append(order.getClientCode()).toString());
			callStoredProc = conn.prepareCall(sqlSubmitAllBulkOrder);

			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getTranID());
			callStoredProc.setString(3, order.getOrderPlacedBy());
			callStoredProc.setInt(4, order.getSource());
			callStoredProc.registerOutParameter(5, Types.INTEGER);
			callStoredProc.registerOutParameter(6, Types.VARCHAR);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(5));
			order.setMessage(callStoredProc.getString(6));
			if (order.getErrorCode() != 0) {
				belmebexLogger
						.info(new StringBuilder("submitAllBulkOrders: User ")
								.append(order.getClientCode())
								.append("'s request for submit All Bulk Orders failed with message ")
								.append(order.getMessage()).append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			} else {
				belmebexLogger
						.info(new StringBuilder(
								"submitAllBulkOrders: User ")
								.append(order.getClientCode())
								.append("'s request for submit All Bulk Orders was successful with tranID = ")
								.append(order.getTranID()).append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}

			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(),
					order.getMessage(), order);

			return response;
		} catch (Exception e) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.submitAllBulkOrders: Exception occurred ")
							.append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}

	/**
	 * Cancels each tran ID in a caret-joined list, one ORECancelAllOrders call per ID, so
	 * "101^102^103" makes three calls. Successful cancels whose packet is queued go into the
	 * success list, while failed cancels and failed sends go into the failure list. The response
	 * code is always 0, and its message names the failures if there were any, else the successes.
	 * The order object ends with the values from the last ID processed.
	 */
	public Response cancelAllOrders(TradeAnywhereOrder order, Connection conn) {
		String packetToQueue = null;
		StringBuffer successBuf = new StringBuffer();
		StringBuffer failureBuf = new StringBuffer();
		String tranId = null;
		StringTokenizer tokenizer = null;
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;
		String sqlCancelOrder = null;
		CallableStatement callStoredProc = null;
		String sqlCancelAllOrder = " {call ORECancelAllOrders (?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();

		// the tran IDs to cancel arrive joined by '^'
		tokenizer = new StringTokenizer(order.getTranID(), "^");

		try {
			belmebexLogger
					.info(new StringBuilder(
							"CancelAllOrders: Request received for user ")
							.append(order.getClientCode()).toString());

			while (tokenizer.hasMoreTokens()) {
				tranId = tokenizer.nextToken();
				// A new statement is prepared for every ID, and the loop closes it at the end of
				// each pass.
				callStoredProc = conn.prepareCall(sqlCancelAllOrder);

				callStoredProc.setString(1, order.getSessionNo());
				callStoredProc.setString(2, tranId);
				callStoredProc.setString(3, order.getOrderPlacedBy());
				callStoredProc.setInt(4, order.getSource());
				callStoredProc.setString(5, order.getBuySellIndicator());
				callStoredProc.registerOutParameter(6, Types.INTEGER);
				callStoredProc.registerOutParameter(7, Types.VARCHAR);
				callStoredProc.setString(8, "");
				callStoredProc.setString(9, "");
				// Inputs 8 and 9 are empty strings and input 10 is fixed to "MAR" for every ID.
				callStoredProc.setString(10, "MAR");
				callStoredProc.registerOutParameter(11, Types.VARCHAR);
				callStoredProc.registerOutParameter(12, Types.INTEGER);
				callStoredProc.execute();

				order.setErrorCode(callStoredProc.getInt(6));

				// On this procedure, out parameter 7 holds the order's exchange on success (the
				// queue name and the reject call below read it back) and the message on failure.
				order.setExchange(callStoredProc.getString(7));
				packetToQueue = callStoredProc.getString(11);
				QueueNumber = callStoredProc.getInt(12);

				// A failed cancel logs output 7 (its message, per the note above), stores it as
				// the order message and records the ID as a failure.
				if (order.getErrorCode() != 0) {
					belmebexLogger.info(new StringBuilder("cancelOrder: User ")
							.append(order.getClientCode())
							.append("'s request for cancel order failed with message ")
							.append(order.getExchange()).append(" in ")
							.append(System.currentTimeMillis() - tm)
							.append("ms.").toString());
					order.setMessage(callStoredProc.getString(7));
					failureBuf.append(tranId);
					failureBuf.append(",");
				} else {
					belmebexLogger.info(new StringBuilder("cancelOrder: User ")
							.append(order.getClientCode())
							.append("'s request for cancel order was successful in ")
							.append(System.currentTimeMillis() - tm)
							.append("ms.").toString());

					// A successful cancel with no packet is only logged; the ID goes into neither
					// list.
					if ((packetToQueue == null) || packetToQueue.isEmpty()) {
						belmebexLogger
								.warn(new StringBuilder(
										"TradeAnywhereExecution.CancelOrder : No Response String got for Cancelling the Order of TranID :")
										.append(tranId).toString());
					} else {
						// The queue name is built from the exchange that output 7 returned, plus
						// the queue number, for example "EXC" and 2 give "exc2".
						queueName = new StringBuilder(String.valueOf(order
								.getExchange().toLowerCase())).append(
								QueueNumber).toString();

						if (queueName != null) {
							status = this.tradeSendToQueue.MQSend(packetToQueue,
									queueName);
						}
						if (status) {
							belmebexLogger
									.info("Message sent to queue successfully");

							// IDs are appended with a trailing comma, so two successes produce
							// "101,102,".
							successBuf.append(tranId);
							successBuf.append(",");
						} else {
							try {
								// The queue failure is recorded with -99802; the reject
								// procedure's outputs then overwrite the order's error code and
								// message.
								sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";

								callStoredProc = conn.prepareCall(sqlCancelOrder);

								callStoredProc.setString(1, tranId);
								callStoredProc.setString(2, order.getExchange());
								callStoredProc.setInt(3, -99802);
								callStoredProc.setString(4,
										"Error while placing Order in Queue");
								callStoredProc.registerOutParameter(5,
										Types.INTEGER);
								callStoredProc.registerOutParameter(6,
										Types.VARCHAR);
								callStoredProc.execute();

								order.setErrorCode(callStoredProc.getInt(5));
								order.setMessage(callStoredProc.getString(6));
								if (order.getErrorCode() == 0) {
									belmebexLogger
											.info("Error while placing Order in Queue");
								}
								failureBuf.append(tranId);
								failureBuf.append(",");
							} catch (Exception eR) {
								belmebexLogger
										.warn(new StringBuilder(
												"TradeAnywhereExecution.CancelOrder: Exception occurred ")
												.append(eR
														.getLocalizedMessage())
												.toString());
							}
						}
					}
				}
				callStoredProc.close();
				callStoredProc = null;
			}
			// With no failures the message is the success list, for example "101,102, is Cancelled
			// Successfully", or just the suffix when nothing was queued.
			if (failureBuf.length() == 0) {
				Response response = new Response(0,
						new StringBuilder(String.valueOf(successBuf.toString()))
								.append(" is Cancelled Successfully")
								.toString(), order);

				return response;
			}
			// Failures produce "TranID 101, has error in Cancelling the Order" with code 0, so the
			// caller must read the message to see them.
			Response response = new Response(
					0,
					new StringBuilder("TranID ").append(failureBuf.toString())
							.append(" has error in Cancelling the Order ")
							.toString(), order);

			return response;
		} catch (Exception e) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.cancelAllOrders: Exception occurred ")
							.append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}

	/**
	 * Adds a spread, two-leg or three-leg order through OREAddOrder, filling the leg slots 34 to
	 * 44 from the spread order's second and third scrip, sides, products, quantities, prices and
	 * markets. Parameter 30 takes the second scrip. Outputs 45 to 47 give error code, tran ID and
	 * message. No packet is read and nothing is queued.
	 */
	public Response placeSpreadOrder(TradeAnywhereSpreadOrder order,
			Connection conn) {
		CallableStatement callStoredProc = null;
		// Forty-seven placeholders, four fewer than placeOrder's call to the same procedure name.
		String sqlPlaceSpreadOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.info(new StringBuilder(
							"placeSpreadOrder: Request received for user ")
							.append(order.getClientCode()).append(" for ")
							.append(order.getExchange()).append(".")
							.append(order.getScrip()).toString());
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
			// Term validity is sent as given, without placeOrder's rewrite of "0".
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
			callStoredProc.setString(30, order.getScrip2());
			callStoredProc.setString(31, order.AMOBulkIndicator);
			callStoredProc.setString(32, order.deliveryFlag);
			callStoredProc.setInt(33, order.AONFlag);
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
			callStoredProc.registerOutParameter(45, Types.INTEGER);
			callStoredProc.registerOutParameter(46, Types.DECIMAL);
			callStoredProc.registerOutParameter(47, Types.VARCHAR);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(45));
			// The tran ID is the integer output turned into text, as in placeOrder.
			order.setTranID(new StringBuilder().append(
					callStoredProc.getInt(46)).toString());
			order.setMessage(callStoredProc.getString(47));
			if (order.getErrorCode() != 0) {
				belmebexLogger.info(new StringBuilder("placeSpreadOrder: User ")
						.append(order.getClientCode())
						.append("'s request for placing spread order failed with message ")
						.append(order.getMessage()).append(" in ")
						.append(System.currentTimeMillis() - tm).append("ms.")
						.toString());
			} else {
				belmebexLogger
						.info(new StringBuilder(
								"placeSpreadOrder: User ")
								.append(order.getClientCode())
								.append("'s request for placing spread order was successful with tranID = ")
								.append(order.getTranID()).append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}

			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(),
					order.getMessage(), order);

			return response;
		} catch (Exception e) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.placeSpreadOrder: Exception occurred ")
							.append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}

	/**
	 * Converts a position through OREConvertMarginToDelivery. Several order fields carry numbers
	 * in text form: the tran ID, order terms and auction number are parsed as ints, and the
	 * remarks as a double. Any non-numeric value throws NumberFormatException before the call and
	 * ends in errorResponse.
	 */
	public Response submitTradeDeliveryOrder(TradeAnywhereOrder order,
			Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlTradeDeliveryOrder = " {call OREConvertMarginToDelivery (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.info(new StringBuilder(
							"submitTradeDeliveryOrders: Request received for user ")
							.append(order.getClientCode()).toString());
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
			callStoredProc.setInt(13, Integer.parseInt(order.getOrderTerms()));
			// Double.valueOf parses the remarks text, for example "12.5" gives 12.5; the log lines
			// below also print the remarks.
			callStoredProc.setDouble(14,
					Double.valueOf(order.getRemarks()).doubleValue());
			callStoredProc.setInt(15, Integer.parseInt(order.getAuctionNo()));
			callStoredProc.setString(16, order.productType);
			callStoredProc.setString(17, order.deliveryFlag);
			callStoredProc.registerOutParameter(18, Types.INTEGER);
			callStoredProc.registerOutParameter(19, Types.VARCHAR);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(18));
			order.setMessage(callStoredProc.getString(19));
			if (order.getErrorCode() != 0) {
				belmebexLogger
						.info(new StringBuilder(
								"submitTradeDeliveryOrders: User ")
								.append(order.getClientCode())
								.append("'s request for ")
								.append(order.getRemarks())
								.append(" failed with message ")
								.append(order.getMessage()).append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			} else {
				belmebexLogger
						.info(new StringBuilder(
								"submitTradeDeliveryOrders: User ")
								.append(order.getClientCode())
								.append("'s request for ")
								.append(order.getRemarks())
								.append(" was successful in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}

			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(),
					order.getMessage(), order);

			return response;
		} catch (Exception e) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred ")
							.append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}
 
	
	    /**
	     * Runs OREClientSPANMIS for the chosen client with trading account, scrip and sort, then
	     * pages the rows without client codes. An empty page list ends in errorResponse.
	     */
	    public Response getSpanDetails(TradeAnywhereReport report,Connection conn,Object buffer) {
	            ResultSet rs = null;
	            CallableStatement callStoredProc = null;
	            Connection DB_Connection=null;
	            String sqlSpanDetails ="{call OREClientSPANMIS(?,?,?,?,?,?,?,?,?)}" ;
	            Response response = null;
	            long tm = System.currentTimeMillis();
	            try {
	                    belmebexLogger.info("getSpanDetails: User "+report.requestedBy+" requested for report.");
	                    DB_Connection = conn;
	                    callStoredProc = DB_Connection.prepareCall(sqlSpanDetails);
	                    callStoredProc.setString(1,report.sessionNo);
	                    // Source 7 selects the requester and source 6 the client code; any other
	                    // source leaves parameter 2 unset.
	                    if(report.source==7)
	                    		callStoredProc.setString(2,report.requestedBy);
	                    else if(report.source==6)
	                    		callStoredProc.setString(2,report.clientCode);
	                    callStoredProc.setString(3,report.tradingAccount);
	                    callStoredProc.setString(4,report.scrip);
	                    callStoredProc.setString(5,report.orderBY);
	                    callStoredProc.setString(6,report.requestedBy);                    
	                    callStoredProc.setInt(7,report.source);
	                    callStoredProc.registerOutParameter(8, java.sql.Types.INTEGER);
	                    callStoredProc.registerOutParameter(9, java.sql.Types.VARCHAR);
	                    rs = callStoredProc.executeQuery();
	                    if(rs!=null){
	                            if(report.processResultSet(rs)){
	                                    report.setErrorCode(callStoredProc.getInt(8));
	                                    report.setMessage(callStoredProc.getString(9));
	                            }
	                    }
	                    if(report.getErrorCode()!=0)
	                            belmebexLogger.info("getSpanDetails: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+ " in "+(System.currentTimeMillis()-tm)+"ms.");
	                    else
	                            belmebexLogger.info("getSpanDetails: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
	                    callStoredProc.close();
	                    callStoredProc = null;
	                    if(rs!=null)
	                            rs = null;
	                    if(buffer!=null)
	                    ((BufferInterface)buffer).clearBuffer();	                    
	                    Report[] reports = new Report[report.getTempList().size()];
	                    int size = reports.length;
	                    for(int i=0;i<reports.length;i++){
	                            Report rpt = new TradeAnywhereReport();
	                            rpt.setReportName(report.getReportName());
	                            rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
	                            // Same count-down as the other paged reports: 60 records in 2
	                            // pages give 30 and 60.
	                            rpt.setLastRecord((report.getTotalNoOfRecords()/size--));
	                            rpt.setResultList((List)report.getTempList().get(i));
	                            rpt.setColumnList(report.getColumnList());
	                            reports[i] = rpt;
	                    }
	                    if(reports.length>1) {
	                            reports[reports.length-1].setDownloadComplete();
	                            response = new Response(report.getErrorCode(),report.getReportName()+": "+report.getMessage(),reports);
	                            return response;
	                    }else {
	                            reports[reports.length-1].setDownloadComplete();
	                            reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
	                            response = new Response(report.getErrorCode(),report.getReportName()+": "+report.getMessage(),reports);
	                            return response;
	                    }
	            } catch (Exception e) {
	                    belmebexLogger.warn("TradeAnywhereExecution.OREClientSPANMIS: Exception occurred "+e.getLocalizedMessage());
	                    return errorResponse(e);
	            }
	}


	/**
	 * Runs ORETradeHistoryMIS with the usual filters plus a from date, a to date and an order ID,
	 * then pages the rows with the client code copied onto each page. Exceptions give
	 * errorResponse.
	 */
	public Response getHistoryTrades(TradeAnywhereReport report,Connection conn,Object buffer) {
	        ResultSet rs = null;
	        CallableStatement callStoredProc = null;
	        Connection DB_Connection=null;
	        String sqlTradeHistory ="{call ORETradeHistoryMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}" ;
	        Response response = null;            
	        long tm = System.currentTimeMillis();
	        try {
	                belmebexLogger.info("OREGetHistoryTrades: User "+report.requestedBy+" requested for report.");
	                DB_Connection = conn;
	                callStoredProc = DB_Connection.prepareCall(sqlTradeHistory);
	                callStoredProc.setString(1,report.sessionNo);
	                if(report.source==7)
                		callStoredProc.setString(2,report.requestedBy);
	                else if(report.source==6)
                		callStoredProc.setString(2,report.clientCode);
	                callStoredProc.setString(3,report.tradingAccount);
	                callStoredProc.setString(4,report.exchange);
	                callStoredProc.setString(5,report.group);
	                callStoredProc.setString(6,report.scrip);
	                callStoredProc.setString(7,report.period);
	                callStoredProc.setString(8,report.orderBY);
	                callStoredProc.setString(9,report.requestedBy);
	                callStoredProc.setInt(10,report.source);
	                callStoredProc.setInt(11,report.getReportType());
	                // The date range and order ID are sent as given; nulls go to the procedure as
	                // SQL NULL.
	                callStoredProc.setString(12,report.fromDate);
	                callStoredProc.setString(13,report.toDate);  
	                callStoredProc.setString(14,report.orderID);
	                callStoredProc.registerOutParameter(15, java.sql.Types.INTEGER);
	                callStoredProc.registerOutParameter(16, java.sql.Types.VARCHAR);
	                rs = callStoredProc.executeQuery();
	                if(rs!=null){
	                        if(report.processResultSet(rs)){
	                                report.setErrorCode(callStoredProc.getInt(15));
	                                report.setMessage(callStoredProc.getString(16));
	                        }
	                }
	                if(report.getErrorCode()!=0)
	                        belmebexLogger.info("OREGetHistoryTrades: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+ " in "+(System.currentTimeMillis()-tm)+"ms.");
	                else
	                        belmebexLogger.info("OREGetHistoryTrades: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
	                callStoredProc.close();
	                callStoredProc = null;
	                if(rs!=null)
	                        rs = null;
	                if(buffer!=null)
	                	((BufferInterface)buffer).clearBuffer();	                
	                Report[] reports = new Report[report.getTempList().size()];
	                int size = reports.length;
	                for(int i=0;i<reports.length;i++){
	                        TradeAnywhereReport rpt = new TradeAnywhereReport();
	                        rpt.setReportName(report.getReportName());
	                        rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
	                        rpt.setLastRecord((report.getTotalNoOfRecords()/size--));
	                        rpt.setResultList((List)report.getTempList().get(i));
	                        rpt.setColumnList(report.getColumnList());
	                        rpt.clientCode=report.clientCode;
	                        reports[i] = rpt;
	                }
	                if(reports.length>1) {
	                        reports[reports.length-1].setDownloadComplete();
	                        response = new Response(report.getErrorCode(),report.getReportName()+": "+report.getMessage(),reports);
	                        return response;
	                }else {
	                        reports[reports.length-1].setDownloadComplete();
	                        reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
	                        response = new Response(report.getErrorCode(),report.getReportName()+": "+report.getMessage(),reports);
	                        return response;
	                }
	        } catch (Exception e) {
	                belmebexLogger.warn("TradeAnywhereExecution.OREGetHistoryTrades: Exception occurred "+e.getLocalizedMessage());
	                return errorResponse(e);
	        } 
	}
	

	/**
	 * Converts a net-position product through OreConvertProductFromNetPosition. When the procedure
	 * returns rows, each non-blank first column is relayed to clients before the outputs are read.
	 * The response code is always 0 with a "processing" text; the procedure's real code and
	 * message stay on the order. On success the message gains a note to refresh the net position
	 * report.
	 */
	public Response getConvertProduct(TradeAnywhereOrder order, Connection conn) {
			CallableStatement callStoredProc = null;
			Connection DB_Connection=null;
			Response response = null;
			String sqlConvertToDelivery = "{call OreConvertProductFromNetPosition(?,?,?,?,?,?,?,?,?,?,?,?,?)}" ;
			long tm = System.currentTimeMillis();
			try {
					belmebexLogger.info("getConvertProduct: User "+order.getClientCode()+" requested for report.");
					DB_Connection = conn;
					//sessionNo,ClientCode,scrip,source,exchange,buySellType,quantity,mailText,errorCode,message,deliveryFlag,modifiedProduct,tradingAccount
					callStoredProc = DB_Connection.prepareCall(sqlConvertToDelivery);
					// Parameter order follows the column list in the comment above; inputs 11 to
					// 13 come after the two outputs.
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
					callStoredProc.setString(12,order.oldModifiedProduct);
					callStoredProc.setString(13,order.getTradingAccount());
					// execute returns true only when the first result is a result set; when no
					// rows come back, nothing is relayed.
					if(callStoredProc.execute()){
						ResultSet rs=callStoredProc.getResultSet();
						if(rs!=null)
						   while(rs.next()){
						    String revMsg=rs.getString(1);
						    // relay each returned message through the configured message channel
						    if(revMsg!=null && !revMsg.trim().equalsIgnoreCase("")){
						    		// The relayer at index 0 of the inherited server object's
						    		// tradeMessage array is cast by type: the message-queue
						    		// relayer takes the string, and the UDP relayer takes its
						    		// bytes in the platform default charset.
						    		if(isQueue!=null && isQueue.equalsIgnoreCase("true"))
									((MSMQMessageRelayer) serverObj.tradeMessage[0]).addToBuffer(revMsg);
						    		else	
						    			((UDPMessageRelayer)serverObj.tradeMessage[0]).addToBuffer(revMsg.getBytes());
						    }
						}
					}
					// Outputs 9 and 10 are read after the rows have been consumed.
					order.setErrorCode(callStoredProc.getInt(9));
					order.setMessage(callStoredProc.getString(10));
					if(order.getErrorCode()!=0){
						belmebexLogger.info("getConvertProduct: User "+order.getClientCode()+"'s request for report failed with message "+order.getMessage()+ " in "+(System.currentTimeMillis()-tm)+"ms.");
	                    // Failure and success both answer code 0; a caller must read the order's
	                    // error code to tell them apart.
	                    response = new Response(0,"Product Conversion  Processing..... ",order);				
					}
	                else
	                {
	                	String tmp=order.getMessage();
	                		// The note is appended after the procedure's own message, for example
	                		// "Converted" becomes "Converted .Kindly refresh the Net Position
	                		// Report".
	                		order.setMessage(tmp+" .Kindly refresh the Net Position Report");
	                        belmebexLogger.info("getConvertProduct: User "+order.getClientCode()+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
	                        response = new Response(0,"Product Conversion  Processing..... ",order);			                        	
	                }
					callStoredProc.close();
					callStoredProc = null;
	                return response;
			} catch (Exception e) {
					belmebexLogger.warn("TradeAnywhereExecution.getConvertProduct: Exception occurred "+e.getLocalizedMessage());
					return errorResponse(e);
			}
	}

	
	/**
	 * Runs GetBhavCopyInfo for the report's exchange only, then pages the rows without client
	 * codes. Error code and message come from outputs 2 and 3 once processResultSet returns true.
	 * Exceptions give errorResponse.
	 */
	public Response getBhavCopyReport(TradeAnywhereReport report,Connection conn,Object buffer){
		ResultSet rs = null;
        CallableStatement callStoredProc = null;
        Connection DB_Connection=null;
        //exchange,errorcode,message
        String sqlBhavCopy ="{call GetBhavCopyInfo(?,?,?)}" ;
        Response response = null;
        long tm = System.currentTimeMillis();
        try {
                belmebexLogger.info("getBhavCopyReport: User "+report.requestedBy+" requested for report.");
                DB_Connection = conn;
                callStoredProc = DB_Connection.prepareCall(sqlBhavCopy);
                callStoredProc.setString(1, report.exchange);
                callStoredProc.registerOutParameter(2, java.sql.Types.INTEGER);
                callStoredProc.registerOutParameter(3, java.sql.Types.VARCHAR);
                rs = callStoredProc.executeQuery();
                if(rs!=null){
                        if(report.processResultSet(rs)){
                                report.setErrorCode(callStoredProc.getInt(2));
                                report.setMessage(callStoredProc.getString(3));
                        }
                }
                if(report.getErrorCode()!=0)
                        belmebexLogger.info("getBhavCopyReport: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+ " in "+(System.currentTimeMillis()-tm)+"ms.");
                else
                        belmebexLogger.info("getBhavCopyReport: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
                callStoredProc.close();
                callStoredProc = null;
                if(rs!=null)
                        rs = null;
                if(buffer!=null)
                	((BufferInterface)buffer).clearBuffer();
                // One page per temp-list entry. An empty list throws on the last-page index and
                // ends in errorResponse.
                Report[] reports = new Report[report.getTempList().size()];
                int size = reports.length;
                for(int i=0;i<reports.length;i++){
                        Report rpt = new TradeAnywhereReport();
                        rpt.setReportName(report.getReportName());
                        rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                        rpt.setLastRecord((report.getTotalNoOfRecords()/size--));
                        rpt.setResultList((List)report.getTempList().get(i));
                        rpt.setColumnList(report.getColumnList());
                        reports[i] = rpt;
                }
                if(reports.length>1) {
                        reports[reports.length-1].setDownloadComplete();
                        response = new Response(report.getErrorCode(),report.getReportName()+": "+report.getMessage(),reports);
                        return response;
                }else {
                        reports[reports.length-1].setDownloadComplete();
                        reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
                        response = new Response(report.getErrorCode(),report.getReportName()+": "+report.getMessage(),reports);
                        return response;
                }
        } catch (Exception e) {
                belmebexLogger.warn("TradeAnywhereExecution.getBhavCopyReport: Exception occurred "+e.getLocalizedMessage());
                return errorResponse(e);
        }
	}
	
	/**
	 * Builds a Statistics object over the trading pool and keeps no reference to it, so any work
	 * happens in its constructor.
	 */
	@Override
	public void captureStatistics(){
        new Statistics(DBConnections);
	}

	/**
	 * @return returns ConnectionPool DBConnections 
	 */
	public ConnectionPool getConnectionPool() {
	        // This is the same pool the dedicated branch and the server lookups borrow from.
	        return DBConnections;
	}
	
	/**
	 * Looks up the server id mapped to the authentication key.
	 * If no server id is mapped, it is retrieved from the database,
	 * and the connection pool of that server is returned.
	 * @param authenticationKey key to be used to authenticate the user
	 * @param authenticationType type of the authentication
	 * @return ConnectionPool the connection
	 * @throws Exception
	 */
	public ConnectionPool getConnectionPool(String authenticationKey,int authenticationType) throws Exception {
	        int oreServerID = 0;
	        String serverID = null;
	        ConnectionPool userConnectionPool = null;
	        Connection defaultConnection = null;
	        
	        // A null or blank key falls back to the trading pool with no lookup at all.
	        if (authenticationKey == null || authenticationKey.trim().equals("")) {
	                return DBConnections;
	        }
	
	        // The key is upper-cased for the cache, the form getServerNameFromDB stores client
	        // codes in.
	        serverID = (String)userServerMap.get(authenticationKey.toUpperCase());
	        if (serverID != null) {
	                oreServerID = Integer.parseInt(serverID);	               
	        }
	
	        // ServerID is not mapped...Take it from DB.
	        if (oreServerID == 0) {
	                // The trading-pool connection is used only for the lookup and is returned
	                // right after it. getServerNameFromDB catches its SQL errors, so the return
	                // call is reached.
	                defaultConnection = DBConnections.getConnection();
	                belmebexLogger.info("AuthType is:"+authenticationType);
	                belmebexLogger.info("AuthKey is:"+authenticationKey);
	                oreServerID = getServerNameFromDB(authenticationType, authenticationKey, defaultConnection);
	                belmebexLogger.info("Server is:"+oreServerID);
	                DBConnections.returnConnection(defaultConnection);
	        }
	
	        // A server ID of 0 from a failed lookup matches no pool and ends in the exception
	        // below.
	        userConnectionPool = (ConnectionPool)connectionPoolManager.get(oreServerID);
	        if (userConnectionPool != null) {
	                return userConnectionPool;
	        } else {
	                throw new Exception("Server not configured properly. Could not find Database for "
	                                + authenticationKey);
	        }
}

	/**
	 * Turns the response payload into text with the payload type's own getString, passing the
	 * object to itself. Any other payload, null included, gives an empty string.
	 */
	public String getString(Response response) {
	        Object obj = response.getObject();
	        if(obj instanceof TradeAnywhereLogin){
	                return ((TradeAnywhereLogin)obj).getString((TradeAnywhereLogin)obj);
	        } else if(obj instanceof TradeAnywhereOrder){
	                return ((TradeAnywhereOrder)obj).getString((TradeAnywhereOrder)obj);
	        } else if(obj instanceof TradeAnywhereReport){
	                return ((TradeAnywhereReport)obj).getString((TradeAnywhereReport)obj);
	        } else if(obj instanceof TradeAnywhereTradingMessage){
	                return ((TradeAnywhereTradingMessage)obj).getString((TradeAnywhereTradingMessage)obj);
	        }
	        return "";
	}

	/**
	 * Expects fields separated by "^", in the order message ID, error code, length and body. Input
	 * with fewer than four tokens gives null. The error code and length fields are read but not used.
	 */
	public Object parseAsciiStream1(String data) {

		Object obj=null;
		String messageId = "";
		String errorCode = "";
		String msgLen = "";
		String message = "";
		// StringTokenizer skips empty fields, so "1010^^5^X$Y" yields only three tokens and the
		// method returns null.
		StringTokenizer token = new StringTokenizer(data, "^");
		if (token.countTokens() < 4)
			return null;
		messageId = token.nextToken();
		errorCode = token.nextToken();
		msgLen = token.nextToken();
		message = token.nextToken();
		// The body must split into at least two '$'-separated fields, for example "F1$F2". A body
		// with no '$' returns null before any object is built.
		StringTokenizer st = new StringTokenizer(message, "$");
		if (st.countTokens() <= 1)
			return null;
	
		// The ID is compared ignoring case. "1010^0^5^F1$F2" builds an order from "F1$F2". An ID
		// outside the four matched here, such as "1030", returns null.
		if (messageId.equalsIgnoreCase(ID_LOGIN) ) {
			TradeAnywhereLogin login = new TradeAnywhereLogin();
			obj= login.makeObjectFromString(message);
		} else if (messageId.equalsIgnoreCase(ID_ORDER)) {
			TradeAnywhereOrder order = new TradeAnywhereOrder();
			obj =order.makeObjectFromString(message);
		}else if (messageId.equalsIgnoreCase(ID_SpreadOrder)) {
            TradeAnywhereSpreadOrder order = new TradeAnywhereSpreadOrder();
            obj =order.makeObjectFromString(message);
    	}else if (messageId.equalsIgnoreCase(ID_REPORT)) {
			TradeAnywhereReport report = new TradeAnywhereReport();
			obj =report.makeObjectFromString(message);
		}
		// Null here reaches executeOperations, where it matches no request type and produces a
		// null response.
		return obj;
	}
}
