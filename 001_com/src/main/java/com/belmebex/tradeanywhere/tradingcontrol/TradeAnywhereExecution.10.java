package com.belmebex.tradeanywhere.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Runs order actions through stored procedures on the caller's connection. Each method turns SQL
 * failures into a DB-failure response or a -1 response, and other exceptions into errorResponse.
 */
public class TradeAnywhereExecution extends FinalExecution {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	private TradeAnywhereOrderToQueue tradeSendToQueue;
	

	/**
	 * cancel Orders , Takes the TranIDs from the order Object, cancels each
	 * one via conn object and sends the resulting packet to its queue
	 * 
	 * @param TradeAnywhereOrder
	 *            order, Connection conn
	 * @return Response object to caller
	 */
	public Response cancelAllOrders(TradeAnywhereOrder order, Connection conn) {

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
		// TranIDs arrive joined by "^", e.g. "101^102" gives two procedure calls. StringTokenizer
		// skips empty tokens, so an empty TranID string makes no calls and returns the success
		// message with an empty list.
		tokenizer = new StringTokenizer(order.getTranID(),"^");
		try {

			belmebexLogger.debug("CancelAllOrders: Request received for user "
					+ order.getClientCode());

			//Looping for each tranID and cancel order individually
			while(tokenizer.hasMoreTokens())
			{
				// Each TranID gets its own statement, which is closed at the end of the iteration.
				// One failed TranID does not stop the rest unless the call throws SQLException,
				// which ends the whole loop.
				tranId=(String)tokenizer.nextToken();
				callStoredProc = conn.prepareCall(sqlCancelAllOrder);

				callStoredProc.setString(1, order.getSessionNo());
				callStoredProc.setString(2, tranId);
				callStoredProc.setString(3, order.getOrderPlacedBy());
				callStoredProc.setInt(4, order.getSource());
				callStoredProc.setString(5, order.getBuySellIndicator());

				// OUT Parameters
				callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);
				callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
				// Parameters 8 and 9 are sent empty and parameter 10 is fixed. Only the session,
				// TranID, placer, source and side vary per call.
				callStoredProc.setString(8, "");
				callStoredProc.setString(9, "");
				callStoredProc.setString(10, "MAR");
				callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);
				callStoredProc.registerOutParameter(12, java.sql.Types.INTEGER);

				callStoredProc.execute();
				// Out parameter 7 carries the exchange on success and the failure text otherwise.
				// So it is stored both as exchange and, on failure, as the message.
				order.setErrorCode(callStoredProc.getInt(6));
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

					// A successful cancel with no packet is only logged. The TranID then goes into
					// neither the success list nor the failure list.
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
					
						// The send result decides the outcome. On success the TranID is reported
						// as cancelled; otherwise the cancel request is rejected in the database.
						if (status) {
							belmebexLogger
									.debug("Message sent to queue successfully");
							successBuf.append(tranId);
							successBuf.append(",");
						} else {

							// Marks the cancel request rejected with code -99802 so the database
							// does not keep a cancel that never reached the queue. The TranID is
							// counted as failed whatever the procedure returns, unless the call
							// throws.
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
								// An exception here is only logged. The TranID is then left out of
								// both lists and the loop continues.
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

			// A non-empty failure list overrides the success list. The message then names only the
			// failed TranIDs.
			if(failureBuf.length()==0){
				return new Response(0, successBuf.toString()+" is Cancelled Successfully", order); 
			}else{
				return new Response(0, "TranID "+failureBuf.toString()+" has error in Cancelling the Order ", order);
			}
	
			
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.cancelAllOrders: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			// checkSQLStatus decides whether the error is reported as a database outage with the
			// generic DB-failure response, or passed back with its own text.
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

			// These fields are read directly rather than through getters. Their order must match
			// the procedure's parameter list.
			callStoredProc.setString(28, order.productType);
			callStoredProc.setString(29, order.orderType);
			callStoredProc.setString(30, order.getScrip2());
			callStoredProc.setString(31, order.AMOBulkIndicator);
			callStoredProc.setString(32, order.deliveryFlag);

			callStoredProc.setInt(33, order.AONFlag); // AON Flag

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

			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(45));
			// The new TranID comes back as a DECIMAL but is read as an int, so any fractional part
			// is dropped before it is stored as text.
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
			// The TranID must be a single integer, not a "^" list. A non-numeric value throws
			// NumberFormatException before any call and ends in errorResponse.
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

			// Remarks must parse as a double, e.g. "12.5". The same text is also printed in the
			// log lines as the request description.
			callStoredProc.setDouble(14,
					Double.valueOf(order.getRemarks()).doubleValue());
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

			// The result set is consumed by processResultSet before the out parameters are read.
			// The error code and message are taken only when that processing returns true, so
			// otherwise they keep their earlier values.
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
			
			// The shared buffer is cleared before the page Reports are built and returned.
			if(bufferObj != null)
				((BufferInterface) bufferObj).clearBuffer();

			Report[] reports = new Report[report.getTempList().size()];

			int size = reports.length;

			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Each page gets the total divided by the pages left, counting down. For example,
				// 90 records over 3 pages give 30, 45 and 90. The last page always gets the full
				// total.
				rpt.setLastRecord(report.getTotalNoOfRecords() / (size--));
				rpt.setResultList((List) (report.getTempList()).get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			Response response;
			// Both branches mark the last page as complete. A single page also gets the full total
			// as its last record, which matches the division above. An empty temp list makes the
			// index -1 and throws, which ends in errorResponse.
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

}
