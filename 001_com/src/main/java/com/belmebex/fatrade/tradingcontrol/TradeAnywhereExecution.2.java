package com.belmebex.fatrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class TradeAnywhereExecution extends FinalExecution {
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	private ConnectionPool DBConnections = null;
	private HashMap connectionPoolManager;
	private HashMap userServerMap; 
	Connection defaultConnection = null;

	/**
	 * Looks up the server in userServerMap first and goes to the database only on a miss. The
	 * database result is not put back into the map here, so every miss costs a query. If the
	 * connection fails, the error is printed and null is returned.
	 */
	private String getServerNameForClientCode(int authenticationType, String authenticationCode) {
		String serverName = null;		
		serverName = (String)userServerMap.get(authenticationCode);
		if(serverName == null) {
			try {
				// Borrows from the default pool and stores the connection in a shared field. If
				// getServerNameFromDB throws, returnConnection is skipped.
				defaultConnection = DBConnections.getConnection();
				serverName = getServerNameFromDB(authenticationType, authenticationCode, defaultConnection);		
				DBConnections.returnConnection(defaultConnection);
			}
			catch(SQLException sqlEx) {
				System.out.println("Error while getting the DefaultConnection is:" + sqlEx);
			}
		}
		return serverName;
	}
	/**
	 * Closes the default pool first and then every per-server pool in connectionPoolManager. The
	 * map must be non-null and hold only ConnectionPool values keyed by String, or the casts fail.
	 */
	@Override
	public void cleanup() {
		if(DBConnections != null) {
			DBConnections.closeAll();
		}
		String key =  null;
		ConnectionPool dbServer = null;
		Set keys = connectionPoolManager.keySet();
		Iterator keyIterator = keys.iterator();
		while(keyIterator.hasNext()) {
			key = (String)keyIterator.next();
			dbServer = (ConnectionPool)connectionPoolManager.get(key);
			dbServer.closeAll();
		}
    }


	/**
	 * Dispatches on orderType, then on the action name; both compares ignore case. Any type/action
	 * pair not listed falls through and returns null, so callers must handle a null Response. A
	 * null orderType or action throws and is turned into an error response.
	 */
	private Response executeOrder(TradeAnywhereOrder order, Connection conn){
		try {
			if(order.orderType.equalsIgnoreCase ("NORMAL")) {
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
				if(order.getAction().equalsIgnoreCase("ADDORDER")) {
					return submitAllBulkOrders(order,conn);
				}
				else if(order.getAction().equalsIgnoreCase("DELETE")) {
					return cancelAllOrders(order,conn);
				}
			}
			else if(order.orderType.equalsIgnoreCase("DELIVERY")){
				// A non-margin order with a delivery flag of DEL, BEN, DPH or DPF converts to
				// delivery. Every other case, including any margin order, converts to margin. The
				// action name is not checked for this type.
				if(!order.isMargin && (order.deliveryFlag.equalsIgnoreCase("DEL") || order.deliveryFlag.equalsIgnoreCase("BEN")|| order.deliveryFlag.equalsIgnoreCase("DPH")|| order.deliveryFlag.equalsIgnoreCase("DPF"))){
					return getConvertToDelivery(order,conn);
				}else{
					return getConvertToMargin(order,conn);
				}
			}else if(order.orderType.equalsIgnoreCase("MARGINPLUS")){
				if(order.getAction().equalsIgnoreCase("ADDORDER")) {
					return placeMarginPlusOrder(order,conn);
				}
			}
		}catch(Exception e){
		belmebexLogger.warn("TradeAnywhereExecution.executeOrder: Exception occurred "+ e.getLocalizedMessage());
		return errorResponse(e);
		}
		return null;
	}

	
	/**
	 * Picks a handler by service name, ignoring case. An unknown name returns null. Note that its
	 * log message carries the executeOrder label.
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
            e.printStackTrace();
			belmebexLogger.warn("TradeAnywhereExecution.executeOrder: Exception occurred "+ e.getLocalizedMessage() );
			return errorResponse(e);
		}
		return null;
	}
	
	
	// Acknowledges a bulk order request without placing any order here
	private Response placeBulkOrder(TradeAnywhereOrder order, Connection conn) {
		// The data array has one null slot, and the code is 0, meaning accepted.
		Response response = new Response(0, "Bulk Order is being processed", new Integer[1]);
		return response;
	}

	
	/**
	 * Picks a report by name, ignoring case. Several names share a handler: NetPosition and M2MBPL
	 * share one, ClientMargin and ClientMarginDetails share one, ExerciseReport and DeliveryReport
	 * share one, and Beneficiary, Obligation, DPMargin, DPFreeStock and Assets all use
	 * getAMSReport. An unknown name returns null.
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
	 * Integer.MAX_VALUE acts as the generic server-error code, and the response carries no data
	 * object.
	 */
	private Response errorResponse(Exception e) {
		Response r = new Response( Integer.MAX_VALUE, "Server Error : " + e.getLocalizedMessage(),null);
		return r;
	}

	/**
	 * Returns the client code from the first matching row for this dealer and session, or null
	 * when no row matches. The statement and result set are not closed here.
	 */
	private String getActiveClientCode(Connection userConnection, String dealerCode, String sessionNumber) throws Exception{
		String activeClientCode = null;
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
			throw e;
		}
		return activeClientCode;		
	}


	/**
	 * Calls the login procedure with 30 parameters. Positions 1 to 5 and 27 to 29 are inputs, and
	 * the rest are outputs. Indexes must stay in step with the procedure signature, or the mapping
	 * into login shifts silently.
	 */
	public Response executeLogin(TradeAnywhereLogin login, Connection conn){
		
		Response response = null;
		CallableStatement callStoredProc = null;
		String sqlLogin = null;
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
			// Passes this server's SERVERID setting so the procedure knows which server the login
			// came through.
			callStoredProc.setString(29, getParameters("SERVERID"));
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
			// The market-maker flag comes back as a CHAR. Only "Y", ignoring case, means true, and
			// null counts as false.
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
			// Error code 0 means success. Any other value is passed through as the response code,
			// along with the procedure's message.
			login.setErrorCode(callStoredProc.getInt(26));
			login.setTimeStamp(callStoredProc.getString(30));
			// The statement is closed only on the success path. If an exception is thrown, it
			// stays open.
			callStoredProc.close();
			callStoredProc = null;
			if(login.getErrorCode()!=0){
				belmebexLogger.info("TradeAnywhereExecution.executeLogin: Login Error ("+ login.getMessage() + ") for " + login.getClientCode() +" in "+(System.currentTimeMillis()-tm)+"ms.");
			} else{
				belmebexLogger.info("TradeAnywhereExecution.executeLogin: User "+login.getClientCode()+" logged in successfully in " + (System.currentTimeMillis()-tm) +"ms.");				
			}			
			response = new Response(login.getErrorCode(), login.getMessage(), login);	
			
		} catch(SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.executeLogin: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			// When checkSQLStatus reports a database-level failure, the caller gets the DB-failed
			// code and payload. Otherwise it gets the MAX_VALUE error with the SQL message.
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
 * Calls ORELogOff using the session number, user id and source. Output 4 is the message and output
 * 5 is the error code, where 0 means success.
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
			// Clears the session and user id after the call whatever the error code was, so the
			// returned login object no longer holds the session.
			login.setSessionNo(null);
			login.setUserId(null);
			Response response = new Response(login.getErrorCode(), login.getMessage(), login);
			return response;
		}catch(SQLException sqlEx){
			belmebexLogger.warn("TradeAnywhereExecution.executeLogout: Exception occurred " + sqlEx.getLocalizedMessage());
			if(checkSQLStatus(sqlEx, login.getUserId(), null))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(login));
			return errorResponse(sqlEx);
		}catch(Exception e){
			belmebexLogger.warn("TradeAnywhereExecution.executeLogout: Exception occurred "+ e.getLocalizedMessage());
			return errorResponse(e);
		}

	}

}
