package com.belmebex.mpdotnet.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

public class TradeAnywhereExecution extends FinalExecution{
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	private TradeAnywhereOrderToQueue tradeSendToQueue;

	/**
	 * Runs the M2M BPL report procedure and splits its rows into pages. Any failure, including an
	 * empty page list, comes back as errorResponse.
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
			// Parameter 2 is the requestedBy user for source 7 and the client code for source 6.
			// For any other source it is left unset before the call.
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
			// A null date or time is sent as a single space rather than SQL NULL.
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
				// The out parameters are read only when processResultSet accepts the rows.
				// Otherwise the report keeps whatever error code and message it already had, and
				// those drive the log line and the Response.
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
			// bI is typed as Object, so the buffer is cleared only when a caller supplies one. It
			// must then be a BufferInterface or the cast throws.
			if(bI != null) {
				((BufferInterface)bI).clearBuffer();
			}
			// There is one Report per entry in the temp list. If the list is empty, the array has
			// length 0, reports[reports.length - 1] throws, and the outer catch turns that into
			// errorResponse.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// lastRecord is the total divided by the number of pages left, counting this one.
				// For 100 records in 4 pages the pages get 25, 33, 50 and 100, so the last page
				// always carries the full total.
				rpt.setLastRecord(report.getTotalNoOfRecords() / (size--));
				rpt.setResultList((List)report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode=report.clientCode;
				reports[i] = rpt;
			}
			Response response;
			// With several pages, only the last one is flagged complete, and its lastRecord
			// already equals the total from the loop above.
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			}
			// A single page is flagged complete and its lastRecord is set to the full total.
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
	 * Saves a column list for the user. reportType picks the slot: 2 goes to parameter 2, 1 to
	 * parameter 3, 4 to parameter 6, and the other slots get null. Any other type sends null in
	 * all three.
	 */
	private Response doSaveReport(TradeAnywhereTradingMessage trading, String user, int reportType, String columnList, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlSaveReport = " {call ORESaveReportColumnList (?,?,?,?,?,?)}";
		try {
			callStoredProc = conn.prepareCall(sqlSaveReport);
			callStoredProc.setString(1, user);
			callStoredProc.setString(2, (reportType == 2)?columnList:null);
			callStoredProc.setString(3, (reportType == 1)?columnList:null);
			callStoredProc.registerOutParameter(4, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(5, java.sql.Types.VARCHAR);
			callStoredProc.setString(6, (reportType == 4)?columnList:null);
			callStoredProc.execute();
			int errorCode = callStoredProc.getInt(4);
			String message = callStoredProc.getString(5);
			callStoredProc.close();
			callStoredProc = null;
			// The reply is tagged as message type 33, the same type used for the
			// unsupported-operation answer below.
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
	 * Only message type 32 (save report) is handled. Every other type gets a type-33 reply with
	 * error code 0.
	 */
	public Response executeTradingMessage(TradeAnywhereTradingMessage trading, Connection conn) {
		try {
			switch (trading.getTypeOfMessage()) {
			case 32:
				// The report type travels in the message-number field. A non-numeric value throws
				// NumberFormatException, which the catch below turns into errorResponse.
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
	 * Adds an exercise order through the procedure. On success, any packet it returns is sent to
	 * the exchange queue, and a failed send is written back as a rejection with code -99800.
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
			// The transaction id comes back as DECIMAL but is read as an int, so any fractional
			// part is lost before it becomes a string.
			order.setTranID(callStoredProc.getInt(17) + "");
			order.setMessage(callStoredProc.getString(18));
			// Parameters 21 and 22 give the queue packet and queue number. An empty or null packet
			// means nothing is queued.
			packetToQueue=callStoredProc.getString(21);
			QueueNumber=callStoredProc.getInt(22);
			if (order.getErrorCode() != 0) {
				belmebexLogger.info("placeExerciseOrder: User " + order.getClientCode() + "'s request for Placing Exercise order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("placeExerciseOrder: User " + order.getClientCode() + "'s request for Placing Exercise order was successful with tranID = " + order.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms.");
					
				if (packetToQueue!=null && !packetToQueue.equals("")) {
					// The queue name is the lower-cased exchange followed by the queue number, for
					// example "NSE" and 3 give "nse3".
					queueName = order.getExchange().toLowerCase()+ QueueNumber;
					if(queueName != null) {
						status = tradeSendToQueue.MQSend(packetToQueue,queueName);
					}
					// status stays false unless MQSend reports success, so a failed send takes the
					// rejection path.
					if (!status) {
						try
						{
							// The rejection is recorded against the transaction id with the
							// exchange, error -99800, the queue name in the text and a zero value.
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
			// This closes the original order statement. The rejection paths close their own
			// statement and return before reaching here.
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
	 * Modifies an exercise order. The flow matches placeExerciseOrder, except the transaction id
	 * is an input and a failed queue send is written back through the modify-reject procedure.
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
			// The transaction id must parse as an int. Otherwise the exception goes to the outer
			// catch before any database call.
			callStoredProc.setInt(2,Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());
			callStoredProc.setInt(7, order.getQuantity());
			callStoredProc.setString(8, ""+ order.exerciseType);
			callStoredProc.setInt(9,order.getSource());
			callStoredProc.setString(10, order.getOrderPlacedBy());
			// The original remaining quantity is passed with the new quantity so the procedure can
			// judge the modification.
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
			// Parameters 19 and 20 give the queue packet and queue number. An empty or null packet
			// means nothing is queued.
			packetToQueue=callStoredProc.getString(19);
			QueueNumber=callStoredProc.getInt(20);
			
			if (order.getErrorCode() != 0) {
				belmebexLogger.info("ModifyExerciseOrder: User " + order.getClientCode() + "'s request for Modify Exercise order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("ModifyExerciseOrder: User " + order.getClientCode() + "'s request for Modify Exercise order was successful with tranID = " + order.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms.");
					
				if (packetToQueue!=null && !packetToQueue.equals("")) {
					queueName = order.getExchange().toLowerCase()+ QueueNumber;
					if(queueName != null) {
						status = tradeSendToQueue.MQSend(packetToQueue,queueName);
					}
					if (!status) {
						try
						{
							// The modify rejection records code -99801 against the transaction id,
							// with the queue name in the text.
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
	 * Cancels an exercise order. On success, any returned packet is queued, and a failed send is
	 * recorded through the cancel-reject procedure with code -99802.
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
			// The transaction id must parse as an int, as in modify.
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
			// Parameters 12 and 13 give the queue packet and queue number. An empty or null packet
			// means nothing is queued.
			packetToQueue=callStoredProc.getString(12);
			QueueNumber=callStoredProc.getInt(13);
			
			if (order.getErrorCode() != 0) {
				belmebexLogger.info("cancelExerciseOrder: User " + order.getClientCode() + "'s request for cancel Exercise order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("cancelExerciseOrder: User " + order.getClientCode() + "'s request for cancel Exercise order was successful with tranID = " + order.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms.");
				if (packetToQueue!=null && !packetToQueue.equals("")) {
					queueName = order.getExchange().toLowerCase()+ QueueNumber;
					if(queueName != null) {
						status = tradeSendToQueue.MQSend(packetToQueue,queueName);
					}
					if (!status) {
						try
						{
							// Unlike the other reject procedures, this one takes no value
							// argument, only the id, exchange, code and text.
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
}
