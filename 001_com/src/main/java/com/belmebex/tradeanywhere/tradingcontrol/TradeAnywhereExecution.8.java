package com.belmebex.tradeanywhere.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Executes exercise-order requests and generic trading messages through stored procedures, and
 * hands each packet the database returns to a message queue.
 */
public class TradeAnywhereExecution extends FinalExecution {

	private static BelmebexLogger  	belmebexLogger          
														= BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	private TradeAnywhereOrderToQueue tradeSendToQueue;

	/**
	 * Saves a report's column list for a user. reportType picks the slot the list goes into: 2
	 * fills parameter 2, 1 fills parameter 3 and 4 fills parameter 6, while the other two slots
	 * get null. Any other reportType sends null in all three slots.
	 */
	private Response doSaveReport(final TradeAnywhereTradingMessage trading,final String user, final int reportType,
			final String columnList,final Connection conn) {
		CallableStatement callStoredProc = null;

		final String sqlSaveReport = " {call ORESaveReportColumnList (?,?,?,?,?,?)}";

		try {

			callStoredProc = conn.prepareCall(sqlSaveReport);

			callStoredProc.setString(1, user);
			callStoredProc.setString(2, reportType == 2 ? columnList : null);
			callStoredProc.setString(3, reportType == 1 ? columnList : null);
			// Parameters 4 and 5 return the procedure's error code and message, and they are read
			// back after execute.
			callStoredProc.registerOutParameter(4, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(5, java.sql.Types.VARCHAR);
			callStoredProc.setString(6, reportType == 4 ? columnList : null);

			callStoredProc.execute();

			final int errorCode = callStoredProc.getInt(4);
			final String message = callStoredProc.getString(5);

			callStoredProc.close();
			callStoredProc = null;
			
			// The reply reuses the incoming message object, retyped as 33, which is also the type
			// used for the "not supported" reply.
			trading.setTypeOfMessage(33);
			trading.setMessage("Save Report :" + message);

			// The procedure's error code is passed through as is, so a non-zero code still comes
			// back as a normal Response and not as an exception.
			return new Response(errorCode, message, trading);

		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.doSaveReport: Exception occurred "
							+ e.getLocalizedMessage());
			// Any failure, SQL or otherwise, becomes the generic error response. No database
			// status check is made here.
			return errorResponse(e);

		}
	}

	/**
	 * Executes a generic trading message. Only saving a report is handled;
	 * any other type of message is answered as not supported.
	 *
	 * @param trading
	 * @param conn
	 * @return
	 */
	public Response executeTradingMessage(
			final TradeAnywhereTradingMessage trading, final Connection conn) {
		Response response;
		try {
			// Only type 32 is handled. Every other type gets a reply of type 33 with code 0.
			switch (trading.getTypeOfMessage()) {

			case 32:
				// messageNum carries the report type and must parse as an int. A value such as "2"
				// works, while a non-numeric or null value throws and ends in errorResponse.
				return doSaveReport(trading, trading.getUser(),
						Integer.parseInt(trading.getMessageNum()), trading
								.getMessage(), conn);

			default:
				trading.setTypeOfMessage(33);
				trading.setMessage("The operation requested is not supported by ORE.");
				response = new Response(0,
						"The operation requested is not supported by ORE.", trading);
			}
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.executeTradingMessage: Exception occurred "
							+ e.getLocalizedMessage());
			return errorResponse(e);
		}

		return response;
	}

	/**
	 * Exercise Order: Place Function
	 *
	 * Uses Stored Procedure OREExerciseAddOrder and sends the packet it
	 * returns to the exchange queue.
	 * 
	 * @param order
	 * @param conn
	 * @return
	 */
	public Response placeExerciseOrder(final TradeAnywhereOrder order, Connection conn) {
		CallableStatement callStoredProc = null;
		final String sqlPlaceExerciseOrder = " {call OREExerciseAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		final long tm = System.currentTimeMillis();
		int QueueNumber = 0 ;
		String queueName = null;
		boolean status = false;
		String packetToQueue = null;
		String sqlPlaceOrder = null;
		try {
			belmebexLogger.debug("placeExerciseOrder: Request received for user " + order.getClientCode()
					+ " for " + order.getExchange()	+ "." + order.getScrip());

			callStoredProc = conn.prepareCall(sqlPlaceExerciseOrder);
			
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getClientCode());
			callStoredProc.setInt(3, order.getSource());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());	
			callStoredProc.setString(6, order.getExchange());
			callStoredProc.setString(7, order.getScrip());
			callStoredProc.setInt(8, order.getQuantity());
			// exerciseType is sent as its string form, so a char 'E' becomes "E".
			callStoredProc.setString(9, order.exerciseType + "");
			callStoredProc.setString(10,order.getMarketSegment());
			callStoredProc.setString(11, order.getCurrency());
			callStoredProc.setString(12, order.getOrderPlacedBy());	
			callStoredProc.setString(13, order.getRemarks());
			callStoredProc.setString(14, order.productType);
			callStoredProc.setString(15, order.getOrderTerms());
			callStoredProc.registerOutParameter(16, java.sql.Types.INTEGER);
			// The transaction id comes back as DECIMAL but is read with getInt, which drops any
			// fractional part before it is stored as a string.
			callStoredProc.registerOutParameter(17, java.sql.Types.DECIMAL);
			callStoredProc.registerOutParameter(18, java.sql.Types.VARCHAR);
			callStoredProc.setString(19, order.Warehouse);
			callStoredProc.setInt(20,order.Demat);
			callStoredProc.registerOutParameter(21, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(22, java.sql.Types.INTEGER);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(16));
			order.setTranID(callStoredProc.getInt(17)+ "");
			order.setMessage(callStoredProc.getString(18));
			// Parameters 21 and 22 give the packet to send and the queue number it belongs on.
			packetToQueue = callStoredProc.getString(21);
			QueueNumber = callStoredProc.getInt(22);
			
			// A non-zero error code means the database refused the order. Nothing is queued in
			// that case and the code is returned to the caller.
			if (order.getErrorCode() != 0) {
				belmebexLogger.debug("placeExerciseOrder: User " 
						+ order.getClientCode()	+ "'s request for Placing Exercise order failed with message "+ order.getMessage()
						+ " in "+ (System.currentTimeMillis() - tm) + "ms.");
				
			} else {
				belmebexLogger.info("placeExerciseOrder: User " 
						+ order.getClientCode()	+ "'s request for Placing Exercise order was successful with tranID = "
						+ order.getTranID() + " in "+ (System.currentTimeMillis() - tm) + "ms.");

				
				// A null or empty packet means there is nothing to forward. The order is then
				// returned as successful without touching any queue.
				if (packetToQueue != null && !packetToQueue.isEmpty()) {
					
					// The queue name is the lowercased exchange followed by the queue number, so
					// exchange "NSE" with queue 3 gives "nse3".
					queueName = order.getExchange().toLowerCase() + QueueNumber ;
					belmebexLogger.debug("Try Sending Message to " + queueName );	
					if (queueName != null) {
						status = tradeSendToQueue.MQSend(packetToQueue, queueName);
					}

					// status stays false unless MQSend reports success, so any failure to send
					// leads into the rejection branch.
					if (!status) {
						belmebexLogger.debug("Message Sending Failed....");
						
						// Record the rejection of the order since it could not be queued
						try{
							sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";

							// This reassigns callStoredProc to a new statement for the rejection
							// procedure.
							callStoredProc = conn.prepareCall(sqlPlaceOrder);
							callStoredProc.setString(1, order.getTranID());
							callStoredProc.setString(2, order.getExchange());
							callStoredProc.setString(3, null);
							// -99800 is written as the rejection code, and the same value is
							// returned to the caller whatever the rejection procedure reports.
							callStoredProc.setInt(4, -99800);
							callStoredProc.setString(5, "Error while placing Order in Queue");
							callStoredProc.setDouble(6, 0);
							callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
							
							callStoredProc.execute();

							// The rejection procedure's own result overwrites the order's error
							// code and message, so the returned order carries those values and not
							// the ones from the original placement.
							order.setErrorCode(callStoredProc.getInt(7));
							order.setMessage(callStoredProc.getString(8));

							callStoredProc.close();
							callStoredProc = null;
							
							// A result of 0 here means the rejection was recorded. The method
							// still returns a failure because the order never reached the queue.
							if (order.getErrorCode() == 0) {
								belmebexLogger.debug("Error while placing Exercise Order in Queue :" + queueName);
							}
							
							return new Response(-99800,
									"Place Exercise order rejected due to system error, kindly try after some time.", order);
						} catch (Exception eR) {
							belmebexLogger
									.warn("TradeAnywhereExecution.placeOrder: Exception occurred "
											+ eR.getLocalizedMessage());
							// If recording the rejection itself fails, the caller gets the generic
							// error response. The order may then stay accepted in the database
							// without being queued.
							return errorResponse(eR);
						}
					}
					belmebexLogger.debug("Message sent to queue successfully");
				}
			}

			callStoredProc.close();
			callStoredProc = null;

			return new Response(order.getErrorCode(), order.getMessage(), order);

		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn(
							"TradeAnywhereExecution.placeExerciseOrder: Exception occurred "
									+ sqlEx.getLocalizedMessage(), sqlEx);
			// checkSQLStatus decides between two responses: a database-failure response built from
			// the order, or code -1 with a null payload.
			if (checkSQLStatus(sqlEx, order.getClientCode(), order
					.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(order));
			} else {
				return new Response(-1,
						"TradeAnywhereExecution.placeExerciseOrder: Exception occurred "
								+ sqlEx.getLocalizedMessage(), null);
			}
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.placeExerciseOrder: Exception occurred "
							+ e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	/**
	 * Exercise Order: Modify Function
	 * 
	 * Uses Stored Procedure OREExerciseModifyOrder
	 * 
	 * @param order
	 * @param conn
	 * @return
	 */
	public Response modifyExerciseOrder(final TradeAnywhereOrder order, Connection conn) {

		String packetToQueue = null;
		int QueueNumber = 0 ;
		String queueName = null;
		boolean status = false;
		String sqlModifyOrder = null;
		
		CallableStatement callStoredProc = null;
		final String sqlModifyExerciseOrder = " {call OREExerciseModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		final long tm = System.currentTimeMillis();
		
		try {
			belmebexLogger.debug("ModifyExerciseOrder: Request received for user "
					+ order.getClientCode() + " for " + order.getExchange()
					+ "." + order.getScrip());

			callStoredProc = conn.prepareCall(sqlModifyExerciseOrder);
			callStoredProc.setString(1, order.getSessionNo());
			// The transaction id must parse as an int. A non-numeric or null id throws
			// NumberFormatException, which is handled by the generic catch and not by the SQL
			// branch.
			callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());
			callStoredProc.setInt(7, order.getQuantity());
			callStoredProc.setString(8, order.exerciseType + "");
			callStoredProc.setInt(9, order.getSource());
			callStoredProc.setString(10, order.getOrderPlacedBy());
			// This passes the quantity still open before the modification, alongside the new
			// quantity in parameter 7.
			callStoredProc.setInt(11, order.getOrigRemainingQty());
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
			packetToQueue = callStoredProc.getString(19);
			QueueNumber = callStoredProc.getInt(20);
			
			if (order.getErrorCode() != 0) {
				belmebexLogger.debug("ModifyExerciseOrder: User "
						+ order.getClientCode()
						+ "'s request for Modify Exercise order failed with message "
						+ order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			
			} else {
				belmebexLogger.info("ModifyExerciseOrder: User " + order.getClientCode()
								+ "'s request for Modify Exercise order was successful with tranID = "
								+ order.getTranID() + " in "
								+ (System.currentTimeMillis() - tm) + "ms.");

				if (packetToQueue != null && !packetToQueue.isEmpty()) {
					
					// The queue name is built the same way as in placement: the lowercased
					// exchange plus the queue number from parameter 20.
					queueName = order.getExchange().toLowerCase() + QueueNumber ;
					belmebexLogger.debug("Try Sending Message to " + queueName );	
					if (queueName != null) {
						status = tradeSendToQueue.MQSend(packetToQueue, queueName);
					}

					if (!status) {
						belmebexLogger.debug("Message Sending Failed...");
						
						// Record the rejection of the modification since it could not be queued
						try{
							sqlModifyOrder = " {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";

							callStoredProc = conn.prepareCall(sqlModifyOrder);
							callStoredProc.setString(1, order.getTranID());
							callStoredProc.setString(2, order.getExchange());
							// The code stored with the rejection (-99801) differs from the code
							// returned to the caller below.
							callStoredProc.setInt(3, -99801);
							callStoredProc.setString(4, "Error while placing Exercise Order in Queue");
							callStoredProc.setDouble(5, 0);
							callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
							
							callStoredProc.execute();

							order.setErrorCode(callStoredProc.getInt(6));
							order.setMessage(callStoredProc.getString(7));

							callStoredProc.close();
							callStoredProc = null;
							
							if (order.getErrorCode() == 0) {
								belmebexLogger.debug("Error while Modifying Exercise Order in Queue :" + queueName);
							}
							
							// The caller gets -99802 with the order, whose error code and message
							// now hold the rejection procedure's result.
							return new Response(-99802,
									"Modify Exercise order rejected due to system error, kindly try after some time.", order);
						} catch (Exception eR) {
							belmebexLogger
									.warn("TradeAnywhereExecution.placeOrder: Exception occurred "
											+ eR.getLocalizedMessage());
							return errorResponse(eR);
						}
					}
					belmebexLogger.debug("Message sent to queue successfully");
				}
			}

			callStoredProc.close();
			callStoredProc = null;

			return new Response(order.getErrorCode(), order.getMessage(), order);

		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn(
							"TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred "
									+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, order.getClientCode(), order
					.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(order));
			} else {
				return new Response(-1,
						"TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred "
								+ sqlEx.getLocalizedMessage(), null);
			}
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred "
							+ e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	/**
	 * Exercise Order: Cancel Function	
	 * 
	 * Uses Stored Procedure OREExerciseCancelOrder
	 * 
	 * @param order
	 * @param conn
	 * @return
	 */
	public Response cancelExerciseOrder(final TradeAnywhereOrder order, Connection conn) {
		
		String packetToQueue = null;
		int QueueNumber = 0 ;
		String queueName = null;
		boolean status = false;
		String sqlCancelOrder = null;
		
		CallableStatement callStoredProc = null;
		final String sqlCancelExerciseOrder = " {call OREExerciseCancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		final long tm = System.currentTimeMillis();

		try {
			belmebexLogger.debug("CancelExerciseOrder: Request received for user "
					+ order.getClientCode() + " for " + order.getExchange()
					+ "." + order.getScrip());

			callStoredProc = conn.prepareCall(sqlCancelExerciseOrder);
			callStoredProc.setString(1, order.getSessionNo());
			// The transaction id must parse as an int. A bad id ends in errorResponse through the
			// generic catch.
			callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());
			callStoredProc.setString(7, order.getOrderPlacedBy());
			callStoredProc.setInt(8, order.getSource());
			callStoredProc.setString(9, order.getRemarks());
			callStoredProc.registerOutParameter(10, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(13, java.sql.Types.INTEGER);
			
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(10));
			order.setMessage(callStoredProc.getString(11));
			packetToQueue = callStoredProc.getString(12);
			QueueNumber = callStoredProc.getInt(13);
			
			if (order.getErrorCode() != 0) {
				belmebexLogger
						.debug("cancelExerciseOrder: User "
								+ order.getClientCode()
								+ "'s request for cancel Exercise order failed with message "
								+ order.getMessage() + " in "
								+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger
						.info("cancelExerciseOrder: User "
								+ order.getClientCode()
								+ "'s request for cancel Exercise order was successful with tranID = "
								+ order.getTranID() + " in "
								+ (System.currentTimeMillis() - tm) + "ms.");

				if (packetToQueue != null && !packetToQueue.isEmpty()) {
					
					// The queue name is the lowercased exchange plus the queue number from
					// parameter 13.
					queueName = order.getExchange().toLowerCase() + QueueNumber ;
					belmebexLogger.debug("Try Sending Message to " + queueName );	
					if (queueName != null) {
						status = tradeSendToQueue.MQSend(packetToQueue, queueName);
					}

					if (!status) {
						belmebexLogger.debug("Message Sending Failed...");
						
						// Record the rejection of the cancellation since it could not be queued
						try{
							sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";

							callStoredProc = conn.prepareCall(sqlCancelOrder);
							callStoredProc.setString(1, order.getTranID());
							callStoredProc.setString(2, order.getExchange());
							// Unlike the placement and modify rejections, this procedure takes no
							// price argument, only the code and the text.
							callStoredProc.setInt(3, -99802);
							callStoredProc.setString(4, "Error while Cancelling exercise Order in Queue");
							callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
							
							callStoredProc.execute();

							order.setErrorCode(callStoredProc.getInt(5));
							order.setMessage(callStoredProc.getString(6));

							callStoredProc.close();
							callStoredProc = null;
							
							if (order.getErrorCode() == 0) {
								belmebexLogger.debug("Error while Cancelling Exercise Order in Queue :" + queueName);
							}
							
							// -99802 is both the code stored with the rejection and the code
							// returned to the caller.
							return new Response(-99802,
									"Placing Cancel Exercise order rejected due to system error, kindly try after some time.", order);
						} catch (Exception eR) {
							belmebexLogger
									.warn("TradeAnywhereExecution.CancelExercise Order: Exception occurred "
											+ eR.getLocalizedMessage());
							return errorResponse(eR);
						}
					}
					belmebexLogger.debug("Message sent to queue successfully");
				}
			}

			callStoredProc.close();
			callStoredProc = null;

			return new Response(order.getErrorCode(), order.getMessage(), order);

		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn(
							"TradeAnywhereExecution.cancelExerciseOrder: Exception occurred "
									+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, order.getClientCode(), order
					.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(order));
			} else {
				return new Response(-1,
						"TradeAnywhereExecution.cancelExerciseOrder: Exception occurred "
								+ sqlEx.getLocalizedMessage(), null);
			}
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.cancelExerciseOrder: Exception occurred "
							+ e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
}
