package com.belmebex.powertrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.SPCLoader;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Routes each trading request to a database connection, then dispatches it by request type. When
 * dedicated is true, every request uses the master database pool. Otherwise each request uses the
 * pool of the server mapped to its user, client or dealer.
 */
public class TradeAnywhereExecution extends FinalExecution {

    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
    
    private ConnectionPool DBConnections = null;

    private HashMap<Integer, ConnectionPool> connectionPoolManager;

    private HashMap userServerMap;

    private HashMap activeClientCodeMap;

    private HashMap globalDealerMap;

    /**
     * Starts as true and is never changed here, so the dedicated branch is the one that runs
     * unless another class clears it.
     */
    private boolean dedicated = true;
    
    /**
     * This is held on the instance, not per call. getServerNameForClientCode overwrites it on
     * every database fallback, so concurrent requests share it.
     */
    Connection defaultConnection = null;

    private TradeAnywhereOrderToQueue tradeSendToQueue;

	public List<String> underlyingExchangeList = null;

    @Override
    public  Response executeOperations(Object execObj,ObjectInputStream oInput, ObjectOutputStream oOutput,Object bI) {
        // Takes the queue lazily from serverObj on the first request, so serverObj must be set
        // before any request arrives.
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
                // The returned time is discarded, so this call has no effect.
                System.currentTimeMillis();
                if (execObj instanceof TradeAnywhereLogin) {
                    userId = ((TradeAnywhereLogin) execObj).getUserId();
                    // Login is keyed by type 1 on the user id. The other request types use type 2
                    // on a client or dealer code.
                    oreServerID = getServerNameForClientCode(1,userId);
                    userConnectionPool = connectionPoolManager.get(oreServerID);
                    if (userConnectionPool == null)
                        throw new Exception("Server not configured properly. Could not find Database for "+clientCode);
                    userConnection = userConnectionPool.getConnection();

                    // Any action other than LOGIN or ChangePassword is treated as a logout,
                    // including an unknown action. A null action throws NullPointerException,
                    // which reaches the generic handler.
                    if (((TradeAnywhereLogin) execObj).getAction().equalsIgnoreCase("LOGIN")) {
                        response = executeLogin((TradeAnywhereLogin)execObj,userConnection);
                    } else if (((TradeAnywhereLogin) execObj).getAction().equalsIgnoreCase("ChangePassword")) {
                        response = executeChangePassword((TradeAnywhereLogin) execObj,userConnection);
                    } else {
                        response = executeLogOut((TradeAnywhereLogin)execObj,userConnection);
                    }
                    // The connection is returned only on the normal path. On an exception, the
                    // catch block below returns it instead.
                    userConnectionPool.returnConnection(userConnection);
                }

                if (execObj instanceof TradeAnywhereOrder) {
                    clientCode = ((TradeAnywhereOrder) execObj).getClientCode();
                    requestedBy = ((TradeAnywhereOrder) execObj).getOrderPlacedBy();
                    // A global dealer acting for itself is routed by its own code. A dealer acting
                    // for another client is routed by that client's code. A non-dealer is always
                    // routed by requestedBy, even if clientCode differs.
                    if(requestedBy!=null&&globalDealerMap.get(requestedBy.trim().toUpperCase())!=null){
                        if(requestedBy.equalsIgnoreCase(clientCode)){                            
                            oreServerID = getServerNameForClientCode(2,requestedBy);
                        } else {
                            oreServerID = getServerNameForClientCode(2,clientCode);
                        }
                    }else {
                        oreServerID = getServerNameForClientCode(2,requestedBy);
                    }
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
                        // A blank clientCode, "ALL", or the dealer's own code means the dealer's
                        // own server. Any other client code routes to that client's server.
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
                        if(activeClientCode!=null){
                            int activeClientServerCode = getServerNameForClientCode(2,activeClientCode);
                            if(oreServerID!=activeClientServerCode){
                                userConnectionPool.returnConnection(userConnection);
                                // The pool looked up here is not null-checked. A missing pool
                                // gives a NullPointerException, which the generic handler turns
                                // into an error response.
                                userConnectionPool = connectionPoolManager.get(activeClientServerCode);
                                userConnection = userConnectionPool.getConnection();
                            }
                        }
                       
                    }else{
                        oreServerID = getServerNameForClientCode(2,requestedBy);
                        userConnectionPool = connectionPoolManager.get(oreServerID);
                        if (userConnectionPool == null)
                            throw new Exception("Server not configured properly. Could not find Database for "+clientCode);
                        userConnection = userConnectionPool.getConnection();
                    }
                    response = executeReport((TradeAnywhereReport)execObj,userConnection,bI);
                    userConnectionPool.returnConnection(userConnection);
                }

                if (execObj instanceof TradeAnywhereTradingMessage) {
                    clientCode = ((TradeAnywhereTradingMessage) execObj).getUser();
                	// A trading message is routed by its user field treated as a client code (type
                	// 2).
                	oreServerID = getServerNameForClientCode(2,clientCode);
                    userConnectionPool = connectionPoolManager.get(oreServerID);
                    if (userConnectionPool == null)
                        throw new Exception("Server not configured properly. Could not find Database for "+clientCode);
                    userConnection = userConnectionPool.getConnection();

                    response = executeTradingMessage((TradeAnywhereTradingMessage)execObj,userConnection);
                    userConnectionPool.returnConnection(userConnection);
                }
                // If execObj matches none of the four types, the response is null.
                return response;
            } catch (SQLException sqlEx) {
                belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception occurred "+sqlEx.getLocalizedMessage());
                // For a failure that checkSQLStatus classifies as a database outage, the server is
                // failed over and a DB-failure response is built for the request type. On this
                // path the user connection is not returned to its pool.
                if(checkSQLStatus(sqlEx,clientCode,null)){    
                    getDBFailOver(oreServerID);
					return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(execObj));  
                } else{
                    return new Response(-1,"TradeAnywhereExecution.executeOperations: Exception occurred "+sqlEx.getLocalizedMessage(),null);
                }
            } catch (Exception e) {
                belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception Occurred "+e.getLocalizedMessage());
                // defaultConnection is an instance field, so it may hold a connection that a
                // fallback lookup already returned. Returning it again here depends on how
                // ConnectionPool handles a duplicate return.
                if(defaultConnection != null)
                    DBConnections.returnConnection(defaultConnection);
                if(userConnection != null){
                    userConnectionPool.returnConnection(userConnection);
                    belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Returned the user connection from exception handler...");
                }
                return errorResponse(e);
            }
        }
        if(dedicated){
            Response response = null;
            Connection con=null;
            
            ConnectionPool dbConnPool = null;
            
            try {
            	System.currentTimeMillis();
                try {
                    // Dedicated mode ignores all routing and uses the single master database pool
                    // for every request type.
                    dbConnPool = connectionPoolManager.get(SPCLoader.oreMasterDBId);
                    con = dbConnPool.getConnection();
                } catch (SQLException sqlEx) {
                    belmebexLogger.warn("TradeAnywhereExecution.executeOperation: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
                    // "ALL" and "" are passed as the client and dealer for the status check,
                    // because no request has been routed yet.
                    if(checkSQLStatus(sqlEx,"ALL","")){    
						return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(execObj));
                    } else{
                        return new Response(-1,"TradeAnywhereExecution.executeOperation: Exception occurred "+sqlEx.getLocalizedMessage(),null);
                    }
                }
                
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
                // Reached with the connection still held even when no type matched, so it is
                // always returned on the normal path.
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
        // Only reachable if dedicated changes between the two checks, because the two branches
        // cover both values.
        return errorResponse(new Exception("Enter the IsDedicated DB Property  Properly"));
    }

    /**
     * Finds which client a global dealer currently has active in a session. It uses a cache first,
     * then the GlobalDealerActiveClientMap table. Returns null when neither has a row. tmpCode is
     * used only as the code passed to the SQL status check.
     */
    private String getActiveClientCode(Connection userConnection,String dealerCode,String sessionNumber ,String clientCode)throws Exception{
        String tmpCode = null;
        String activeClientCode = null;
        // This compares references, so only a literal interned "" is caught here. A blank code
        // built at runtime passes through.
        if(dealerCode != null && dealerCode != "") {
            if(clientCode != null && clientCode.trim().length() > 0 && !clientCode.trim().equalsIgnoreCase("ALL") && !clientCode.trim().equalsIgnoreCase(dealerCode))   
        		tmpCode = clientCode;
        	else 
        		tmpCode = dealerCode;
        } else
			tmpCode = clientCode;
            
        // The presence check uses clientCode exactly as given, but the read uses the trimmed,
        // upper-cased form. For example, a lookup for "ab12"+"S1" can find an entry while the read
        // of "AB12S1" returns null.
        if(clientCode != null &&!clientCode.trim().equalsIgnoreCase("ALL")&&activeClientCodeMap.get(clientCode+sessionNumber)!=null){
            activeClientCode = (String)activeClientCodeMap.get(clientCode.trim().toUpperCase()+sessionNumber); 
        } else {
            // NOLOCK lets the read go through without waiting on locks, so the row may reflect
            // uncommitted changes.
            String activeClientQuery = "select clientcode from GlobalDealerActiveClientMap With(NOLOCK) where globaldealercode = ? and sessionnumber = ?";
        
            ResultSet rs = null;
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
                
                if(activeClientCode != null && activeClientCode.trim().length() > 0)
                    activeClientCodeMap.put(activeClientCode.trim().toUpperCase()+sessionNumber,activeClientCode);

                // The statement and result set are closed only on success. On an exception they
                // are left open while the exception is rethrown.
                activeClientStatement.close();
                if (rs != null) {
                    rs.close();
                }
                rs = null;
            }catch (SQLException sqlEx){
                belmebexLogger.error("Exception while getting the active client the GlobalDealer is :" + sqlEx);
                if(checkSQLStatus(sqlEx,tmpCode,null)){
                	belmebexLogger.error("Database server not reachable, Try after some time"+sqlEx); 
                }
                // The exception is rethrown after logging so executeOperations can apply its own
                // failover handling.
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
        if(authenticationCode != null) {
            Object temp = userServerMap.get(authenticationCode.toUpperCase());
            if(temp != null) {
                serverID = String.valueOf(temp);
            }
        }
        if(serverID != null) {
            // The cached value must parse as an integer. Otherwise NumberFormatException
            // propagates to the caller.
            oreServerID = Integer.parseInt(serverID.trim());
        }
        if (oreServerID == 0 ) {
            try{
                // A cached id of 0 is treated as missing, so it also triggers this database
                // lookup.
                ConnectionPool pool = connectionPoolManager.get(masterDBId);
                defaultConnection = pool.getConnection();
                oreServerID =getServerNameFromDB(authenticationType,authenticationCode,defaultConnection);
                pool.returnConnection(defaultConnection);
            } catch (SQLException sqlEx) {
                // The SQL error is swallowed, so callers get id 0, and usually no pool for it.
                System.out.println("Error while getting the DefaultConnection is:"+sqlEx);
            }
            
        }
        
        return  oreServerID;
    }
    
    @Override
    public void cleanup() {
        // close all connections
    if(DBConnections!=null)
        DBConnections.closeAll();
        Object key = null;
        ConnectionPool dbServer = null;
        // Closes every routed pool, including the master pool if it is registered in this map. The
        // map must be non-null.
        Set keys = connectionPoolManager.keySet();
        Iterator keyIterator = keys.iterator();
        while(keyIterator.hasNext()) {
            key = keyIterator.next();
            dbServer = connectionPoolManager.get(key);
            dbServer.closeAll();
        }
    }

    private Response executeOrder(TradeAnywhereOrder order, Connection conn) {

        try {
            if (order.getOrderType().equalsIgnoreCase("NORMAL")) {
                if (order.getAction().equalsIgnoreCase("ADDORDER")) {
                	// Orders on listed underlying exchanges must first pass limit checks on the
                	// underlying master database. A nonzero error code is returned and the order
                	// is not placed.
                	if(underlyingExchangeList!=null&&underlyingExchangeList.contains(order.getExchange())){
						Connection underlyingUserConnection = connectionPoolManager.get(SPCLoader.masterUnderDBId).getConnection();
						Response response=checkUnderlyingLimitsValidation(order,underlyingUserConnection,false);
						// The underlying connection is returned only when the check does not
						// throw.
						connectionPoolManager.get(SPCLoader.masterUnderDBId).returnConnection(underlyingUserConnection);
						if(response.getErrorCode()==0)
							return placeOrder((TradeAnywhereOrder)order,conn);
						else
							return response;
                	}else
						return placeOrder((TradeAnywhereOrder)order,conn);
                } else if (order.getAction().equalsIgnoreCase("DELETE")) {
                    return cancelOrder(order, conn);
                } else if (order.getAction().equalsIgnoreCase("CONFIRM")) {
                	if(underlyingExchangeList!=null&&underlyingExchangeList.contains(order.getExchange())){
						// Same check as ADDORDER, with the modify flag set to true.
						Connection underlyingUserConnection = connectionPoolManager.get(masterUnderDBId).getConnection();
						Response response=checkUnderlyingLimitsValidation(order,underlyingUserConnection,true);
						connectionPoolManager.get(masterUnderDBId).returnConnection(underlyingUserConnection);
						if(response.getErrorCode()==0)
							return modifyOrder((TradeAnywhereOrder)order,conn);
						else
							return response;
                	}else
						return modifyOrder((TradeAnywhereOrder)order,conn);
                } else if (order.getAction().equalsIgnoreCase("MODIFYTRADE")) {
                    return modifyTrade((TradeAnywhereOrder)order,conn);
                } else {
                    // An unrecognised action or order type yields a null response, not an error.
                    return null;
                }
            } else if (order.getOrderType().equalsIgnoreCase("EXERCISE")) {
                if (order.getAction().equalsIgnoreCase("ADDORDER")) {
                    return placeExerciseOrder((TradeAnywhereOrder)order,conn);
                } else if (order.getAction().equalsIgnoreCase("DELETE")) {
                    return cancelExerciseOrder(order,conn);
                } else if (order.getAction().equalsIgnoreCase("CONFIRM")) {
                    return modifyExerciseOrder((TradeAnywhereOrder)order,conn);
                } else {
                    return null;
                }
            } else if (order.getOrderType().equalsIgnoreCase("SPREAD") || order.getOrderType().equalsIgnoreCase("2L")|| order.getOrderType().equalsIgnoreCase("3L")) {
                if (order.getAction().equalsIgnoreCase("ADDORDER")) {
                    // The cast requires that spread, 2L and 3L orders arrive as
                    // TradeAnywhereSpreadOrder. Otherwise ClassCastException goes to the generic
                    // handler.
                    return placeSpreadOrder((TradeAnywhereSpreadOrder)order,conn);
                } else if (order.getAction().equalsIgnoreCase("DELETE")) {
                    return cancelOrder(order,conn);
                } else if (order.getAction().equalsIgnoreCase("CONFIRM")) {
                    return modifyOrder((TradeAnywhereOrder)order,conn);
                } else {
                    return null;
                }
            } else if (order.getOrderType().equalsIgnoreCase("ACTIONALL")) {
                if (order.getAction().equalsIgnoreCase("ADDORDER")) {
                    return submitAllBulkOrders((TradeAnywhereOrder)order,conn);
                 }else  if (order.getAction().equalsIgnoreCase("DELETE")) {
                    return cancelAllOrders(order,conn);
                }else{
                    return null;
                }
            }else if (order.getOrderType().equalsIgnoreCase("DELIVERY")) {
                return getConvertProduct((TradeAnywhereOrder)order, conn);
            } else if (order.getOrderType().equalsIgnoreCase("IpoOrder")) 
            	return placeIpoOrder((TradeAnywhereOrder)order, conn);
            else {
                return null;
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
            // The status check receives both the client and the placing user, so a failover
            // decision can consider either.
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

    private Response executeReport(TradeAnywhereReport report, Connection conn,Object bI) {
        try {
            // Report names are matched case-insensitively. Several names share a handler:
            // NetPosition and M2MBPL, the four AMS reports, the two ClientMargin reports, and
            // Exercise and Delivery. A null name throws and becomes an error response.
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
				// ActiveClient updates the dealer-to-client mapping rather than producing a
				// read-only report.
				return updateDealerClientMap(report,conn,bI);
            } else {
                return null;
            }
        }catch(Exception e){
            belmebexLogger.warn("TradeAnywhereExecution.executeReport: Exception occurred "+e.getLocalizedMessage());
            return errorResponse(e);
        }
    }

}
