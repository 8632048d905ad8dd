package com.belmebex.fatrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereCachedReport;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.statistics.Statistics;
import com.belmebex.tradeanywhere.tradingapi.DBFailoverHandler;
import com.belmebex.tradeanywhere.tradingapi.FTResponse;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class TradeAnywhereExecution extends FinalExecution {

  private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
  
  private ConnectionPool DBConnections = null;

  private HashMap connectionPoolManager;
  private HashMap userServerMap;
  private String dedicated;
  
  private String ID_LOGIN = "1000";
  private String ID_ORDER = "1010";
  private String ID_SpreadOrder = "1040";
  private String ID_REPORT = "1020";
  private String ID_MISCSERVICES = "1050";	

  /* Running a Buying power Report for the Client*/
  public Response buyingPowerReport(TradeAnywhereMiscServices order, Connection conn,Object bI)
  {
    CallableStatement callStoredProc =null;
    ResultSet rs 						= null;
    String sqlBuyingPower = " {call OreConsolidatedBuyingPowerMIS (?,?,?,?,?,?,?)}";
    boolean status = false;
    long tm=System.currentTimeMillis();
    try
    {
      belmebexLogger.debug("BuyingPower request report : Request received for user " + order.getClientCode());
      callStoredProc = conn.prepareCall(sqlBuyingPower);

      callStoredProc = conn.prepareCall(sqlBuyingPower);
      callStoredProc.setString(1,order.getSessionNo());
      callStoredProc.setInt(2,order.getSource());


      callStoredProc.setString(3,order.getIntroductoryID());
	  callStoredProc.setString(4, "ALL");
	  callStoredProc.setString(5, "ALL");
      callStoredProc.registerOutParameter(6,Types.INTEGER);
      callStoredProc.registerOutParameter(7,Types.VARCHAR);

      rs = callStoredProc.executeQuery();

      if(rs != null)
        status = order.processResultSet(rs);
      // The output parameters are copied into the order only when processResultSet returned true.
      // Otherwise the order keeps its previous error code and message, and those decide which log
      // branch runs below.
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
        // The statement is closed only on the success path. When the error code is non-zero the
        // reference is dropped without a close.
        callStoredProc.close();
      }
      callStoredProc = null;
      if(rs != null)
        rs = null;
      if(bI != null)
    	  ((BufferInterface)bI).clearBuffer();
      // One report is built per entry of the temp list. An empty list gives a zero-length array,
      // and the reports[reports.length-1] access below then throws, ending in the generic
      // exception branch.
      Report[] reports=new Report[order.getTempList().size()];

      int size = reports.length;
      for(int i =0;i<reports.length;i++)
      {
        TradeAnywhereReport rpt = new TradeAnywhereReport();
        rpt.setReportName(order.getServiceName());
        rpt.setTotalNoOfRecords(order.getTotalNoOfRecords());
        // Each iteration divides by the remaining count and then decrements it, so with 100
        // records over 4 pages the values are 100/4=25, 100/3=33, 100/2=50 and 100/1=100; only the
        // last page reports the full total.
        rpt.setLastRecord(order.getTotalNoOfRecords()/size--);
        rpt.setResultList((List) order.getTempList().get(i));
        rpt.setColumnList(order.getColumnList());
        rpt.clientCode = order.getClientCode();
        reports[i]=rpt;
      }

      if(reports.length>1)
      {
        // Only the final page is flagged as download complete, so the receiver knows the
        // multi-page transfer has ended.
        reports[reports.length-1].setDownloadComplete();
        return new Response(order.getErrorCode(), order.getServiceName()+": "+order.getMessage(), reports);
      }
      else
      {
      // With exactly one page the divided value already equals the total, and the last record is
      // set to the total again explicitly.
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

  @Override
  public void captureStatistics() {
    new Statistics(DBConnections);
  }

  public ConnectionPool getConnectionPool(String authenticationKey, int authenticationType) throws Exception {
    String userServerName = null;
    ConnectionPool userConnectionPool = null;
    Connection defaultConnection = null;

    // A null or blank key skips the per-user lookup and uses the default pool.
    if (authenticationKey != null && !authenticationKey.trim().equals("")) {
      userServerName = (String) userServerMap.get(authenticationKey);
      // Only a cache miss reaches the database. The name found there is not stored back into
      // userServerMap, so each later miss queries again.
      if (userServerName == null) {
        // not cached: look the server name up in the database
        defaultConnection = DBConnections.getConnection();


        belmebexLogger.debug("AuthType is:" + authenticationType);
        belmebexLogger.debug("AuthKey is:" + authenticationKey);
        userServerName = getServerNameFromDB(authenticationType, authenticationKey,defaultConnection);
        belmebexLogger.debug("UserName is:" + userServerName);

        // The connection is handed back only after a successful lookup. If getServerNameFromDB
        // throws, it is not returned to the pool.
        DBConnections.returnConnection(defaultConnection);
      }
      userConnectionPool = (ConnectionPool) connectionPoolManager.get(userServerName);
      // An unknown server name, including a null one from the lookup, ends in this exception
      // rather than a fallback to the default pool.
      if (userConnectionPool == null)
        throw new Exception("Server not configured properly. Could not find Database for " + authenticationKey);
      return userConnectionPool;
    }
    else
      return DBConnections;
  }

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
    

    // An unrecognised response object serialises to an empty string rather than null.
    return "";
  }

  public String getString(Response response,int setOfRecs,int position) {
    Object obj = response.getObject();
    // Cached reports are paged by set size and position. Every other type falls back to the full
    // single-string form.
    if (obj instanceof TradeAnywhereCachedReport)
      return ((TradeAnywhereCachedReport) obj).getString((TradeAnywhereCachedReport) obj,setOfRecs,position);
    else
      return getString(response);
  }

  public Object parseAsciiStream1(String data) {
    Object obj     = null;
    String messageId = "";
    String errorCode = "";
    String msgLen  = "";
    String message = "";

    StringTokenizer token = new StringTokenizer(data, "^");

    // A message needs at least four ^-separated tokens (id, error code, length, body). Exactly two
    // or three tokens pass this check but make nextToken throw NoSuchElementException.
    if (token.countTokens() <= 1)
      return null;
    messageId = (String) token.nextToken();
    errorCode = (String) token.nextToken();
    msgLen    = (String) token.nextToken();
    message   = (String) token.nextToken();

    StringTokenizer st = new StringTokenizer(message, "$");
    // A body with no $-separated fields yields null, the same result as an unknown message id.
    if(st.countTokens() <= 1)
      return null;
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

private boolean checkSQLStatus(SQLException sqlEx,String clientCode,String requestedBy)
{
  boolean returnStatus = false;
  String key=null;
  int databaseId=0;
  try
  {
      // A null SQL state, or one equal to 08S01 or S0001, is treated as a database connectivity
      // problem and starts failover. Any other state returns false, so the caller reports a plain
      // -1 error.
      if(sqlEx.getSQLState()!=null && !sqlEx.getSQLState().equalsIgnoreCase("08S01") &&
         !sqlEx.getSQLState().equalsIgnoreCase("S0001"))
        return returnStatus;
      else
      {
        if(requestedBy!=null && !requestedBy.equals(""))
        {
          // The client code is used as the lookup key only when it is non-blank, not ALL, and
          // differs from the requester. Otherwise the requester's own key is used.
          if(clientCode!=null&&(clientCode.trim().length()>0)&&
            !(clientCode.trim().equalsIgnoreCase("ALL"))&& !(clientCode.trim().equalsIgnoreCase(requestedBy)))
          key=clientCode;
          else
          key=requestedBy;
        }
        else
          key=clientCode;
          databaseId=masterDBId;
          dedicated=getParameters("ISDEDICATEDDB");
          // Only when the dedicated-database parameter is exactly "false" (ignoring case) is the
          // user's mapped database id used. Otherwise failover always targets the master database.
          if(dedicated!=null && dedicated.trim().equalsIgnoreCase("false"))
          {
            Object tmp=userServerMap.get(key);
          if(tmp!=null)
            databaseId=Integer.parseInt(String.valueOf(tmp));
          }
          // After a database is queued for failover, this branch always reports true.
          returnStatus=getDBFailOver(databaseId);//return true
      }
  }
  catch(Exception ex)
  {
    belmebexLogger.error("Exception while checking the health status --> "+ex);
  }
  return returnStatus;
}
private boolean getDBFailOver(int databaseId)
{
    DBFailoverHandler FailoverHandlerObj=DBFailoverHandler.getInstance();
    FailoverHandlerObj.addFailedDB(databaseId);
    FailoverHandlerObj.start();
    return true;
}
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
