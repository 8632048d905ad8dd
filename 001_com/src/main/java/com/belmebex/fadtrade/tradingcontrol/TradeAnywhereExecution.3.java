package com.belmebex.fadtrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

/**
 * Runs the database-backed actions for this product: login, logout, order placement and the named
 * reports. Each action turns failures into a Response instead of throwing.
 */
public class TradeAnywhereExecution extends FinalExecution {
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	private HashMap globalDealerMap;
	//Dedicated Product or Retailer Product
	private boolean dedicated = true;

    private TradeAnywhereOrderToQueue tradeSendToQueue;

	/**
	 * Picks the report handler by name, ignoring case. A name that matches no branch returns null,
	 * not an error Response. Any exception from a handler becomes a server-error Response.
	 */
	private Response executeReport(TradeAnywhereReport report, Connection conn,
			Object input) {

		Response response = null;
		
		try {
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
			belmebexLogger.warn("TradeAnywhereExecution.executeReport: Exception occurred "+e.getLocalizedMessage());
			response= errorResponse(e);
		}

		return response;
	}

	/**
	 * Integer.MAX_VALUE is used as the code for server-side exceptions. It keeps them apart from
	 * the error codes the stored procedures return.
	 */
	private Response errorResponse(Exception e) {
		Response r = new Response(Integer.MAX_VALUE, "Server Error : "+ e.getLocalizedMessage(), null);
		return r;
	}

	/**
	 * Validates the user through the login procedure and copies its many output values onto the
	 * login object. After a successful login it also looks up the broker id and branch. The login
	 * object itself goes back as the Response payload.
	 */
	public Response executeLogin(TradeAnywhereLogin login, Connection conn) {
		CallableStatement callStoredProc = null;
		Response response;
		String sqlLogin = null;

		//client IP address
		sqlLogin = new String(" {call OREValidateLoginWithClientIP (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
		try {
			long tm = System.currentTimeMillis();
			belmebexLogger.debug(
					"TradeAnywhereExecution.executeLogin: Received request for login from User : " + login.getUserId());
			callStoredProc = conn.prepareCall(sqlLogin);
			callStoredProc.setString(1, login.getUserId());
			callStoredProc.setString(2, login.getPassword());
			callStoredProc.setString(3, login.getNewPassword());
			callStoredProc.setInt(4, login.getSource());
			//client IP address
			callStoredProc.setString(5,login.getClientIPAddress());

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

			//Version number
			callStoredProc.setString(28, login.getVersionNo());

			//Server id
			callStoredProc.setString(29, getParameters("SERVERID"));
			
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

			//Market_Maker flag
			String tmp = callStoredProc.getString(17);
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

			login.setMessage(callStoredProc.getString(25));
			login.setErrorCode(callStoredProc.getInt(26));

			callStoredProc.close();
			callStoredProc = null;
			// Any non-zero error code from the procedure means the login was rejected. The message
			// then carries the reason.
			if (login.getErrorCode() != 0) {
				belmebexLogger.info("TradeAnywhereExecution.executeLogin: Login Error (" + login.getMessage() + ") for "
						+ login.getClientCode() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("TradeAnywhereExecution.executeLogin: User " + login.getClientCode()
						+ " logged in successfully in " + (System.currentTimeMillis() - tm) + "ms.");
				//Dedicated Product or Retailer Product
				if (!dedicated && login.getClientCode() != null && login.getClientType() != null && login.getClientType().trim().equalsIgnoreCase("A")) {
					globalDealerMap.put(login.getClientCode().trim().toUpperCase(), login.getClientCode().trim().toUpperCase());
				}

			}
			// BrokerTranID
			if (login.getErrorCode() == 0) {
				// A failure in the broker lookup is only logged. The login still succeeds, and the
				// broker id and branch are then left as they were.
				try {
					sqlLogin = " {call OREGetBrokerClientID (?,?,?,?,?,?)}";
					callStoredProc = conn.prepareCall(sqlLogin);
					callStoredProc.setString(1, login.getUserId());

					callStoredProc.registerOutParameter(2, Types.VARCHAR);
					callStoredProc.registerOutParameter(3, Types.VARCHAR);
					callStoredProc.registerOutParameter(4, Types.INTEGER);
					callStoredProc.registerOutParameter(5, Types.VARCHAR);
					callStoredProc.registerOutParameter(6, Types.VARCHAR);
					callStoredProc.execute();
					// The broker id is taken only when the procedure's status output is 0. The
					// branch code is read in either case.
					if (callStoredProc.getInt(4) == 0) {
						belmebexLogger.debug("BrokerId for the dealer is : " + callStoredProc.getString(2));
						login.setBrokerTranId(callStoredProc.getString(2));

					} else {
						belmebexLogger.debug("Error while getting the BrokerId : " + callStoredProc.getString(5));
					}
					login.branchCode = callStoredProc.getString(6);
					callStoredProc.close();
					callStoredProc = null;
				} catch (Exception e) {
					belmebexLogger.warn("Error while getting the BrokerId : " + e);
				}

			} else {
				// A rejected login gets an empty branch code rather than keeping an earlier value.
				login.branchCode = "";
			}
			response = new Response(login.getErrorCode(), login.getMessage(), login);

		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeLogin: Exception occurred " + e.getLocalizedMessage());
			response = errorResponse(e);
		}
		return response;
	}

	/**
	 * Ends the session through the logoff procedure. The session number and user id are cleared
	 * after the call, even if the procedure reported an error.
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
			} else {
				belmebexLogger.info("TradeAnywhereExecution.executeLogout: User " + login.getUserId()
						+ " logged out successfully in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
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
	 * Inserts the order through the add-order procedure. On success it may also hand the packet
	 * returned by the database to a message queue. If the queue send fails, the order is marked
	 * with error -99800 in the database and in the returned Response.
	 */
	public Response placeOrder(TradeAnywhereOrder order, Connection conn) {
		CallableStatement callStoredProc = null;
		Response response;
		// There are 52 positional placeholders. Inputs run from 1 to 44 and then 50 to 52, and
		// outputs run from 45 to 49.
		String sqlPlaceOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		int QueueNumber = 0;
		
		String queueName = null;
		boolean status = false;
		
		String packetToQueue = null;

		try {

			belmebexLogger.debug(
					"placeOrder: Request received for user " + order.getClientCode() + " for " + order.getExchange() + "."
							+ order.getScrip());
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
			callStoredProc.setInt(27, order.getMatchedInd());

			//AMO
			callStoredProc.setString(28, order.productType);
			callStoredProc.setString(29, order.orderType);
			callStoredProc.setString(30, order.spreadScrip);

			//AMO Order
			callStoredProc.setString(31, order.AMOBulkIndicator);

			//isDelivery
			callStoredProc.setString(32, order.deliveryFlag);

			callStoredProc.setInt(33, order.AONFlag);
			//TermValidiy For Invalid Value
			if (order.getTermValidity().equalsIgnoreCase("0"))
				callStoredProc.setString(19, "");
			else
				callStoredProc.setString(19, order.getTermValidity());

			// Parameters 34 to 44 are always sent as fixed nulls, zeros or "0" from this path.
			callStoredProc.setString(34, null);
			callStoredProc.setString(35, null);
			callStoredProc.setString(36, null);
			callStoredProc.setString(37, null);
			callStoredProc.setString(38, null);
			callStoredProc.setInt(39, 0);
			callStoredProc.setInt(40, 0);
			callStoredProc.setDouble(41, 0.0);
			callStoredProc.setDouble(42, 0.0);

			callStoredProc.setString(43,"0");

			callStoredProc.setString(44,"0");
			//Outputs
			callStoredProc.registerOutParameter(45, Types.INTEGER);
			callStoredProc.registerOutParameter(46, Types.DECIMAL);
			callStoredProc.registerOutParameter(47, Types.VARCHAR);
			callStoredProc.registerOutParameter(48, Types.VARCHAR);
			callStoredProc.registerOutParameter(49, Types.INTEGER);
			callStoredProc.setDouble(50, order.getProtPer());
			callStoredProc.setString(51, null);
			//FA order id
			callStoredProc.setDouble(52, order.getFaOrderID());

			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(45));
			// The transaction id is read as an int from a DECIMAL output and then kept as text.
			// For example, 1234.0 becomes "1234".
			order.setTranID("" + callStoredProc.getInt(46));
			order.setMessage(callStoredProc.getString(47));
			packetToQueue = callStoredProc.getString(48);
			QueueNumber = callStoredProc.getInt(49);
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
						status = tradeSendToQueue.MQSend(packetToQueue, queueName);
					}
					if(status == true) {
						belmebexLogger.debug("Message sent to queue successfully");
					} else {
						// code to update the fatal error 
						try {
							// Records the failed queue send against the transaction with code
							// -99800, so the database shows the order as rejected.
							sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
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
							order.setMessage("Error while placing Order in Queue");
							order.setErrorCode(-99800);
							if(order.getErrorCode() == 0)
								{
									belmebexLogger.info("Error while placing Order in Queue :" + queueName );
								}
						} catch(Exception eR){
							belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + eR.getLocalizedMessage());
							response = errorResponse(eR);
							return response;
						}
						// Returns early with the rejection. The order object goes back carrying
						// code -99800 and the queue error message.
						response = new Response(-99800,"Place order rejected due to invalid Queue Name.",order);
						return response;
					}
				}
			}

			callStoredProc.close();
			callStoredProc = null;
			response = new Response(order.getErrorCode(), order.getMessage(), order);
		}

		catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
			// checkSQLStatus decides whether the exception is a database-connectivity failure. If
			// it is, a dedicated response code and payload are used. Otherwise a -1 response with
			// the text "1010^-1^" in front of the message is returned.
			if(checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy()))
				response = new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			else
				response = new Response(-1,"1010^-1^TradeAnywhereExecution.placeOrder: Exception occurred "+sqlEx.getLocalizedMessage(), null);
		}

		catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + e.getLocalizedMessage());
			response = new Response(-1, "1010^-1^TradeAnywhereExecution.placeOrder: Exception occurred "+ e.getLocalizedMessage(), null);
		}
		return response;
	}
	
}
