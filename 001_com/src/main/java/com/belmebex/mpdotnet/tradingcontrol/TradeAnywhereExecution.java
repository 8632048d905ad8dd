package com.belmebex.mpdotnet.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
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

/**
 * Runs TradeAnywhere login, order, report and trading-message requests. They go against one
 * trading database, or against per-server pools chosen from the user's code when the database is
 * not dedicated.
 */
public class TradeAnywhereExecution extends FinalExecution
{


    //Logging
    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

    //DB variables
    private ConnectionPool DBConnections = null;
    private ConnectionPool UnderlyingDBConnections = null;

    //TradeAnyWhere variables
    public static final int TRADESREPORT = 1;
    /**
     * The report flags 1, 2 and 4 are distinct bits, so a combination stays unambiguous. For
     * example, trades plus net position is 1 | 4 = 5.
     */
    public static final int PENDINGORDERSREPORT = 2;
    public static final int NETPOSITIONREPORT = 4;

    private NumberFormat nFormat = NumberFormat.getNumberInstance();

    private int numberOfConnections = 2;
    private int increment = 2;
    private HashMap connectionPoolManager;
    private HashMap userServerMap;
    private HashMap activeClientCodeMap;



   private String dedicated;

    Connection defaultConnection = null;
    private String DBDriver;

   //Property OF the Queue Approach
    private Queue qSend = null;
    private TradeAnywhereOrderToQueue tradeSendToQueue;

    public List<String> underlyingExchangeList = null;

    private String ID_LOGIN = "1000";
    private String ID_ORDER = "1010";
    private String ID_SpreadOrder = "1040";
    private String ID_REPORT = "1020";
    private String ID_TradeMSG = "1030";
    private String ID_MISCSERVICES = "1050";

    String isQueue = "true";


    /**
     * Initializes the trading and (optionally) the underlying limits database connection pools
     * from the given parameters.
     */
    @Override
    public boolean initialize(Hashtable parameters)
    {
        // These locals shadow the fields of the same names. Only the locals receive the configured
        // values.
        int numberOfConnections = 2;
        int increment = 2;
        int underlyingNoOfConnections = 5;
        int underlyingIncrement = 1;

        belmebexLogger.info("TradeAnywhereExecution: Initializing...");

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

        // The value is parsed after trimming. Non-numeric text throws NumberFormatException, and
        // because this sits outside the try blocks, it leaves initialize by exception.
        if ((tmp = getParameters("TradingDBNumberOfConnections")) != null)
            numberOfConnections = Integer.parseInt(tmp.trim());

        if ((tmp = getParameters("TradingDBIncrement")) != null)
            increment = Integer.parseInt(tmp.trim());



        // Failures while setting up underlying limits are recorded and logged, but they do not
        // stop initialization. underlyingExchangeList may then stay null or hold only part of the
        // table.
        try
        {
            // Boolean.valueOf is true only for "true", ignoring case. A null value or any other
            // text skips underlying limits entirely.
            if(Boolean.valueOf(getParameters("isUnderlyingLimits")))
            {
                String UnderlyingConnection;

                if ((tmp = getParameters("UnderlyingLimitsDBConnection")) == null)
                {

                    setErrorMsg("TradeAnywhereExecution: UnderlyingLimitsDBConnection not provided");
                    belmebexLogger.warn("TradeAnywhereExecution: UnderlyingLimitsDBConnection not provided");
                    return (false);
                }
                else
                    UnderlyingConnection = tmp;

                if ((tmp = getParameters("UnderlyingLimitsNumberOfConnections")) != null)
                    underlyingNoOfConnections = Integer.parseInt(tmp.trim());

                if ((tmp = getParameters("UnderlyingLimitsIncrement")) != null)
                    underlyingIncrement = Integer.parseInt(tmp.trim());


                // The underlying pool uses the same driver as the trading pool. Its user and
                // password are passed as given, even when null.
                UnderlyingDBConnections = new ConnectionPool(UnderlyingConnection,
                                                (String)getParameters("UnderlyingLimitsDBUser"),
                                                (String)getParameters("UnderlyingLimitsDBPassword"),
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

                underlyingConnection = UnderlyingDBConnections.getConnection();

                // The exchange list is loaded once here and is not refreshed on later calls.
                sqlString = "Select Exchange From UnderlyingExchangeList ";

                Statement callSP1=underlyingConnection.createStatement();
                rs = callSP1.executeQuery(sqlString);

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
            setErrorMsg("Exception occured in Underlying Connection Pool; "+ex.getLocalizedMessage());
            belmebexLogger.warn("TradeAnywhereExecution: Exception occured in Undelying Connection Pool: "+ex.getLocalizedMessage());
        }

       Connection defaultConnection=null;

        try
        {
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


              // The per-server pools and both caches are built only when ISDEDICATEDDB is "false".
              // Otherwise connectionPoolManager stays null, and cleanup checks for that.
              if((dedicated=(String)getParameters("ISDEDICATEDDB"))!=null)
            {
                  if(dedicated.trim().equalsIgnoreCase("false"))
                  {
                      userServerMap = new HashMap();
                      activeClientCodeMap= new HashMap();
                      connectionPoolManager = loadConnectionPool();
                  }
            }

        }
        catch (Exception e)
        {
            setErrorMsg("Exception occured in Connection Pool: "+e.getLocalizedMessage());
            belmebexLogger.warn("TradeAnywhereExecution: Exception occured in Connection Pool: "+e.getLocalizedMessage());

            if (defaultConnection != null)
            {
                DBConnections.returnConnection(defaultConnection);
            }
            return false;
        }

         // Licensing is set up only after both pools opened without an exception.
         doLicensing = new DoLicensing();

        // This replaces the default "true". It becomes null when ISQUEUE is not supplied.
        isQueue = (String) getParameters("ISQUEUE");

        return true;

    }
    /**
     * Calls GetServers with a type tag ("LN" or "CC"), the key and true. Returns 0 when no row
     * matches or the call throws SQLException.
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

            callSP.setString(2, authenticationKey);
            callSP.setBoolean(3, true);

            rs = callSP.executeQuery();

            // Only the first row is used. Any further matches are ignored.
            if (rs.next())
            {
                serverName = rs.getString("ServerName");
                clientCode = rs.getString("ClientCode");
                oreServerID = rs.getInt("ServerID");
            }
            else
                belmebexLogger.error("No Perfect match found for the given ClientCode from getServerNameFromDB");
        }
        catch (SQLException sqlEx)
        {
            sqlEx.printStackTrace();
            belmebexLogger.error(sqlEx.getLocalizedMessage(), sqlEx);
        }

        if (oreServerID == 0)
            userServerMap.put(clientCode.toUpperCase(), oreServerID);

        return oreServerID;
    }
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

                  while(connectionPoolSetIterator.hasNext())
                  {
                      serverName = (String)connectionPoolSetIterator.next();

                      currentPool = (ConnectionPool)connectionPoolManager.get(serverName);
                      currentConnection  = currentPool.getConnection();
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
              belmebexLogger.info("Exception while getting the ServerName for the GlobalDealer is :"+e);

              //geting the exception and throwing that exception back so that the Exception is brought the the calling function.
              //for Correct return code to the client
              currentPool.returnConnection(currentConnection);
              throw e;
          }
    }
    /**
     * This overload always returns null. Requests are served by the four-argument overload.
     */
    @Override
    public Response executeOperations(Object execObj,TradingInputStream oInput,TradingOutputStream oOutput)
    {
        return null;
    }
  @Override
  public Response executeOperations(Object execObj,
                                       ObjectInputStream oInput,
                                       ObjectOutputStream oOutput, Object bI)
    {
        // String requests are parsed into request objects first, so the instanceof checks below
        // see the parsed type.
        if (execObj instanceof String)
            execObj = parseAsciiStream1((String)execObj);

        tradeSendToQueue = new TradeAnywhereOrderToQueue();



     // ISDEDICATEDDB is read again on every call. "false" sends each request to the pool of the
     // server found for its user or client code. "true" uses the single trading pool. A missing
     // value, or any other value, falls through to the error response at the end.
     if((dedicated=(String)getParameters("ISDEDICATEDDB"))!=null)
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

               // These checks are independent ifs. A request that matches none of them leaves
               // response null, and null is returned.
               if (execObj instanceof TradeAnywhereLogin)
               {
                   userId = ((TradeAnywhereLogin)execObj).getUserId();

                   oreServerID = getServerNameForClientCode(1,
                                                            userId);

                   userConnectionPool = (ConnectionPool)connectionPoolManager.get(oreServerID);

                   if (userConnectionPool == null)
                       throw new Exception("Server not configured properly. Could not find Database for "+clientCode);
                   else
                       userConnection = userConnectionPool.getConnection();


                   if (((TradeAnywhereLogin)execObj).getAction().equalsIgnoreCase("LOGIN"))
                       response = executeLogin((TradeAnywhereLogin)execObj, userConnection);


                   else
                       response = executeLogOut((TradeAnywhereLogin)execObj, userConnection);

                   userConnectionPool.returnConnection(userConnection);
               }



               if (execObj instanceof TradeAnywhereOrder)
               {

                   clientCode = ((TradeAnywhereOrder)execObj).getClientCode();

                   requestedBy = ((TradeAnywhereOrder)execObj).getOrderPlacedBy();

                   // When the placer and the client code match ignoring case, routing uses the
                   // placer. Otherwise it uses the order's client code.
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

               if (execObj instanceof TradeAnywhereReport)
               {
                   String sessionNumber = ((TradeAnywhereReport)execObj).sessionNo;
                   requestedBy = ((TradeAnywhereReport)execObj).requestedBy;
                   clientCode = ((TradeAnywhereReport)execObj).clientCode;

                       if ((requestedBy != null) && (!requestedBy.equals("")))
                       {
                           // With no client code, a blank one, "ALL", or the requester's own code,
                           // the report is routed by the requester. Otherwise it is routed by the
                           // named client.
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




                            // For a report requested by a dealer, the client active in this
                            // session decides which server's database the report is read from.
                            String activeClientCode = getActiveClientCode(userConnection,
                                                                           requestedBy,
                                                                           sessionNumber,
                                                                           clientCode);

                           if (activeClientCode != null)
                           {
                               int activeClientServerCode = getServerNameForClientCode(2,
                                                                                       activeClientCode);

                               // When the active client lives on another server, the first
                               // connection goes back to its own pool before a connection is taken
                               // from the active client's pool. A connection is never returned to
                               // a pool it did not come from.
                               if (oreServerID != activeClientServerCode)
                               {
                                   userConnectionPool.returnConnection(userConnection);

                                   userConnectionPool = (ConnectionPool)connectionPoolManager.get(activeClientServerCode);

                                   userConnection = userConnectionPool.getConnection();
                               }
                           }



                           response = executeReport((TradeAnywhereReport)execObj, userConnection, bI);

                           userConnectionPool.returnConnection(userConnection);
                       }
                       else
                       {
                           // Without a requester, the report is routed by the client code alone.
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

               belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception Occurred " +
                       e.getLocalizedMessage());

                   if (defaultConnection != null)
                   {
                       DBConnections.returnConnection(defaultConnection);
                   }

               // Only the user connection is returned here. Helpers return the connections they
               // take themselves.
               if (userConnection != null)
               {
                   userConnectionPool.returnConnection(userConnection); // return the user connection in case of an exception
                   belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Returned the user connection from exception handler...");
               }


              return (errorResponse(e));
           }

            belmebexLogger.debug("TradeAnywhereExecution.executeOperations: Completed method, returning response.");

           return response;

       }

     }

    if((dedicated=(String)getParameters("ISDEDICATEDDB"))!=null)
     {

        if(dedicated.trim().equalsIgnoreCase("true"))
      {
          Response response = null;
          Connection con = null;
          try
          {

              System.currentTimeMillis();

               con=DBConnections.getConnection();



      if (execObj instanceof TradeAnywhereLogin)
          {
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


              // With a dedicated database, one connection from the trading pool serves every
              // request type. It is returned on both the normal and the exception path.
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
         // Reached when ISDEDICATEDDB is absent, or is neither "true" nor "false" after trimming
         // and ignoring case.
         return(errorResponse(new Exception("Enter the IsDedicated DB Property Properly")));
     }
    private String getActiveClientCode(Connection userConnection,
                                      String dealerCode,
                                      String sessionNumber,
                                      String clientCode)
           throws Exception
    {
        String activeClientCode = null;
        if((clientCode != null) && (!clientCode.trim().equalsIgnoreCase("ALL")) && (activeClientCodeMap.get(clientCode+sessionNumber) != null))
        {
            activeClientCode = (String)activeClientCodeMap.get(clientCode.trim().toUpperCase()+sessionNumber);
        }
        else
        {
            // The database is asked when no client code is given, when it is "ALL", or when the
            // cache has no entry for this client and session.
            String activeClientQuery = "select clientcode from GlobalDealerActiveClientMap where globaldealercode = ? and sessionnumber = ?";
            ResultSet rs = null;
            PreparedStatement activeClientStatement = userConnection.prepareStatement(activeClientQuery);
            try
            {
                activeClientStatement.setString(1, dealerCode);
                activeClientStatement.setString(2, sessionNumber);
                rs = activeClientStatement.executeQuery();

                if(rs.next())
                {
                    activeClientCode = rs.getString(1);
                }
                // Blank or null codes are not cached, so the next request for them queries the
                // database again.
                if((activeClientCode != null)&&(activeClientCode.trim().length()>0))
                {
                    // Entries are stored under the trimmed, upper-cased client code followed by
                    // the session number. For example, client " ab1 " with session "3" is stored
                    // as "AB13".
                    activeClientCodeMap.put(activeClientCode.trim().toUpperCase()+sessionNumber, activeClientCode);
                }
            }
            catch(Exception e)
            {
                belmebexLogger.info("Exception while getting the active client the GlobalDealer is :"+e);

                //geting the exception and throwing that exception back so that the Exception is brought the the calling function.
                //for Correct return code to the client
                throw e;
            }
        }
        return activeClientCode;
    }
    /**
     * Resolves the server ID for a login name (type 1) or a client code (type 2). It checks
     * userServerMap before asking the database. 0 means no server was found, including when
     * getting the default connection fails.
     */
    private int getServerNameForClientCode(int authenticationType,String authenticationCode)
    {
        int oreServerID = 0;
        String serverID = null;
        serverID = (String)userServerMap.get(authenticationCode);
        if(serverID!=null)
            oreServerID = Integer.parseInt(serverID);

        // Any non-zero ID from the map skips the database round trip.
        if (oreServerID == 0)
           try
           {
            // This uses the shared field defaultConnection. The connection goes back to the
            // trading pool right after the lookup.
            defaultConnection = DBConnections.getConnection();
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
     * Closes the trading pool, then every per-server pool.
     */
    @Override
    public void cleanup()
    {
        if (DBConnections != null)
            DBConnections.closeAll();

        // the per-server pools exist only for a non-dedicated database
        if (connectionPoolManager == null)
            return;

        String key = null;
        ConnectionPool dbServer = null;
        Set keys = connectionPoolManager.keySet();
        Iterator keyIterator = keys.iterator();

        while(keyIterator.hasNext())
        {
            key = (String)keyIterator.next();
            dbServer = (ConnectionPool)connectionPoolManager.get(key);
            dbServer.closeAll();
        }
    }


}
