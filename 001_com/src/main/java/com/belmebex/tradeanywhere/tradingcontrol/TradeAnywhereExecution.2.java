package com.belmebex.tradeanywhere.tradingcontrol;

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

public class TradeAnywhereExecution extends FinalExecution {
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	private ConnectionPool DBConnections = null;
	private HashMap<Integer, ConnectionPool> connectionPoolManager;
	private HashMap userServerMap;
	private HashMap activeClientCodeMap;
	private HashMap globalDealerMap;
	private boolean dedicated = true;
	Connection defaultConnection = null;
	private TradeAnywhereOrderToQueue tradeSendToQueue;
	public List<String> underlyingExchangeList = null;

@Override
public Response executeOperations(Object execObj, ObjectInputStream oInput, ObjectOutputStream oOutput, Object bI) {
		if(tradeSendToQueue == null)
			tradeSendToQueue = serverObj.tawOrderToQueue;
		// In shared mode each request is routed to the database of the user's own server, found
		// through getServerNameForClientCode; in dedicated mode every request uses the master
		// database pool.
		if(!dedicated){
			Response response = null;
			// Zero is the value for an unresolved server and is also what failover receives if the
			// error happens before routing.
			int oreServerID = 0;;
			ConnectionPool userConnectionPool = null;
			Connection userConnection = null;
			String clientCode = null;
			String userId = null;
			String requestedBy = null;
			ResultSet rs = null;
			try {
				System.currentTimeMillis();
				if(execObj instanceof TradeAnywhereLogin){
					userId = ((TradeAnywhereLogin)execObj).getUserId();
					oreServerID = getServerNameForClientCode(1, userId);
					userConnectionPool = connectionPoolManager.get(oreServerID);
					if(userConnectionPool == null){
						throw new Exception("Server not configured properly. Could not find Database for " + clientCode);
					}
					userConnection = userConnectionPool.getConnection();
					// Any action other than the four named ones is treated as a logout, including
					// an unknown or misspelled action.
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
					// A dealer found in globalDealerMap is routed by the client's server unless it
					// is placing the order for itself; anyone else is routed by the code of
					// whoever placed the order.
					if(requestedBy != null && globalDealerMap.get(requestedBy.trim().toUpperCase()) != null)
					{
						if(requestedBy.equalsIgnoreCase(clientCode))
							oreServerID = getServerNameForClientCode(2, requestedBy);
						else 
							oreServerID = getServerNameForClientCode(2, clientCode);
					}
					else
						oreServerID = getServerNameForClientCode(2, requestedBy);
					userConnectionPool = connectionPoolManager.get(oreServerID);
					if(userConnectionPool == null){
						throw new Exception("Server not configured properly. Could not find Database for " + clientCode);
					}
					userConnection = userConnectionPool.getConnection();
					response = executeOrder((TradeAnywhereOrder) execObj,userConnection);
					userConnectionPool.returnConnection(userConnection);
				}
				if(execObj instanceof TradeAnywhereReport){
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
						// The report may be redirected to the server of the client the dealer
						// currently has active for this session; when that client maps to another
						// server, the first connection goes back to its pool and one from the
						// active client's pool is used instead.
						String activeClientCode = getActiveClientCode(userConnection, requestedBy, sessionNumber, clientCode);
						if(activeClientCode != null){
							int activeClientServerCode = getServerNameForClientCode(2, activeClientCode);
							if(oreServerID != activeClientServerCode){
								userConnectionPool.returnConnection(userConnection);
								// This pool is not checked for null the way the first lookup is,
								// so an active client whose server id has no pool fails with a
								// NullPointerException, which the generic handler then turns into
								// an error response.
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
				belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception occurred " + sqlEx.getLocalizedMessage());
				// When checkSQLStatus reports a database-level failure, the server id used for
				// routing is passed to the failover lookup and the caller gets the fixed
				// DB-failure response built for this request type rather than the raw message.
				if(checkSQLStatus(sqlEx, clientCode, null)){
					getDBFailOver(oreServerID); // identify the failed DB Id and failover status 
					return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(execObj));
				}else{
					return new Response(-1, "TradeAnywhereExecution.executeOperations: Exception occurred " + sqlEx.getLocalizedMessage(), null);
				}
			}catch (Exception e) {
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
				if(userConnection != null){
					userConnectionPool.returnConnection(userConnection);
					belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Returned the user connection from exception handler...");
				}
				return errorResponse(e);
			}
		} 
		else 
			if(dedicated){
		Response response = null;
		Connection con = null;
		ConnectionPool dbConnPool = null;
		try {

			System.currentTimeMillis();

			// Obtain a database connection
			try{
				// Only failures in getting the connection are mapped to the DB-failure response
				// here; SQL errors inside the execute methods are handled by each method itself.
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
	String tmpCode = null;
	String activeClientCode = null;
	// Comparing with "" by reference only catches the interned literal; a blank dealer code built
	// at runtime passes and is used as the lookup code.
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
	// The lookup tests the raw clientCode plus session as the key, but the read and the put use
	// the trimmed, upper-cased form, so a mixed-case or padded code misses the cache and goes to
	// the database even when an entry exists.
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
			// Only the first row is used if the dealer has several active clients for the session.
			if(rs != null && rs.next()){
				activeClientCode = rs.getString(1);
			}
			if(activeClientCode != null && activeClientCode.trim().length()>0)
				activeClientCodeMap.put(activeClientCode.trim().toUpperCase()+sessionNumber, activeClientCode);
			activeClientStatement.close();
			if(rs != null)
				rs.close();
			rs= null;
		} catch (SQLException sqlEx) {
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
		int oreServerID = 0;
		String serverID = null;
		if(authenticationCode != null){
			// Keys are looked up upper-cased, so the map must be filled with upper-case codes for
			// a hit.
			Object temp = userServerMap.get(authenticationCode.toUpperCase());
			if(temp != null) serverID = String.valueOf(temp);			
		}
		if(serverID != null){
			// The map value is turned into text and parsed, so an entry such as " 3" becomes 3,
			// while a value that is not numeric throws NumberFormatException.
			oreServerID = Integer.parseInt(serverID.trim());
		}			 
		// Zero means the code had no entry in userServerMap, or was null; the master database is
		// then asked, and an SQLException there is only printed, leaving zero, which usually has
		// no pool and ends in the "Server not configured properly" error.
		if(oreServerID == 0){
			try {
				ConnectionPool pool = connectionPoolManager.get(masterDBId);
				// The connection is stored in the field, not a local, so the exception handler in
				// executeOperations can return it to the master pool if the lookup fails partway;
				// it is shared by all callers of this instance.
				defaultConnection = pool.getConnection(); 
				oreServerID =  getServerNameFromDB(authenticationType, authenticationCode, defaultConnection);
				pool.returnConnection(defaultConnection);
			} catch (SQLException sqlEx) {
				System.out.println("Error while getting the DefaultConnection is:" + sqlEx);
			}
		}		
		return oreServerID;
	}
	
	@Override
	public void cleanup() {
		if ( DBConnections != null ) {
			DBConnections.closeAll();
		}
		Object key = null;
		ConnectionPool dbServer = null;
		// Every per-server pool is closed, including the master pool, so the instance cannot serve
		// requests after cleanup.
		Set keys = connectionPoolManager.keySet();			
		Iterator keyIterator = keys.iterator();		
		while( keyIterator.hasNext()) {				
			key = keyIterator.next();				
			dbServer = (ConnectionPool)connectionPoolManager.get(key);				
			dbServer.closeAll(); 			
		}

	}
	
	private Response executeOrder(TradeAnywhereOrder order, Connection conn) {
		try {
			if( order.orderType.equalsIgnoreCase("NORMAL") || order.orderType.equalsIgnoreCase("SPREAD")){
				
				if(order.getAction().equalsIgnoreCase("BULKORDER")){
					return placeBulkOrder(order, conn);
				}
				
				if(order.getAction().equalsIgnoreCase("ADDORDER"))
				{
					// underlying limit validation
					Response response = null;
					// For exchanges in underlyingExchangeList, a new order is checked first
					// against underlying limits on the separate underlying master database, and it
					// is placed only when that check returns error code zero.
					if(underlyingExchangeList != null && underlyingExchangeList.contains(order.getExchange())) {
						Connection underlyingUserConnection = ((ConnectionPool) connectionPoolManager.get(SPCLoader.masterUnderDBId)).getConnection();
						response = checkUnderlyingLimitsValidation(order,underlyingUserConnection, false);
						((ConnectionPool) connectionPoolManager.get(SPCLoader.masterUnderDBId)).returnConnection(underlyingUserConnection);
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
					return cancelOrder(order,conn);
				} 
				else if(order.getAction().equalsIgnoreCase("CONFIRM"))
				{
					// underlying limit validation
					Response response = null;
					if(underlyingExchangeList != null && underlyingExchangeList.contains(order.getExchange())) {
						Connection underlyingUserConnection = ((ConnectionPool) connectionPoolManager.get(SPCLoader.masterUnderDBId)).getConnection();
						// The true flag marks the check as one for a modification, where ADDORDER
						// passes false.
						response = checkUnderlyingLimitsValidation(order,underlyingUserConnection, true);
						((ConnectionPool) connectionPoolManager.get(SPCLoader.masterUnderDBId)).returnConnection(underlyingUserConnection);
						
					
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
				// An action not listed for the order type yields a null response, which
				// executeOperations hands back unchanged.
				return null;
			}
			else if( order.orderType.equalsIgnoreCase("EXERCISE") ) 
			{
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
		// The order is acknowledged at once with error code 0 and a one-element array that is
		// never filled, so its single entry is null.
		Response response = new Response(0, "Bulk Order is being processed", new Integer[1]);
	
	return response;
	}

	
}
