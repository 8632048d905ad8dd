package com.belmebex.fasttrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class TradeAnywhereExecution extends FinalExecution 
{
	
	private static BelmebexLogger belmebexLogger = 
		BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

	private TradeAnywhereOrderToQueue tradeSendToQueue;
		
	/**
	 * Saves a user's report column list. The report type picks which procedure argument receives
	 * the list: type 2 goes to argument 2, type 1 to argument 3, and type 4 to argument 6. The
	 * other two arguments are passed as null, and any other type sends null in all three. The
	 * reply is returned as message type 33.
	 */
	private Response doSaveReport(TradeAnywhereTradingMessage trading, String user, int reportType, String columnList, Connection conn) 
	{
		
		CallableStatement callStoredProc = null;
		String sqlSaveReport = " {call ORESaveReportColumnList (?,?,?,?,?,?)}";

		try 
		{
			
			callStoredProc = conn.prepareCall(sqlSaveReport);
			callStoredProc.setString(1, user);
			// Only one of arguments 2, 3 and 6 is non-null for a given report type.
			callStoredProc.setString(2, reportType == 2 ? columnList : null);
			callStoredProc.setString(3, reportType == 1 ? columnList : null);
			callStoredProc.registerOutParameter(4, Types.INTEGER);
			callStoredProc.registerOutParameter(5, Types.VARCHAR);
			callStoredProc.setString(6, reportType == 4 ? columnList : null);
			callStoredProc.execute();
			int errorCode = callStoredProc.getInt(4);
			String message = callStoredProc.getString(5);
			
			// The statement is closed only on success. If an exception is thrown it stays open.
			callStoredProc.close(); callStoredProc = null;
			trading.setTypeOfMessage(33);
			trading.setMessage("Save Report :" + message);
			Response response = new Response(errorCode, message, trading);
			return response;

		} 
		catch (Exception e) 
		{
				
			//Log the error
			belmebexLogger.warn("" + "TradeAnywhereExecution.doSaveReport: Exception occurred " + e.getLocalizedMessage());
			// On failure the response carries no trading message, only the coded error text.
			return new Response(-1,
					"1020^-1^TradeAnywhereExecution.doSaveReport: Exception occurred " + e.getLocalizedMessage(), null);
		
		}

	}
	
	
	/**
	 * Dispatches a trading message by its type. Only type 32, save report, is handled. Every other
	 * type is answered with type 33 and code 0, so an unsupported request is not reported as an
	 * error.
	 */
	public Response executeTradingMessage(TradeAnywhereTradingMessage trading, Connection conn) 
	{
		
		try 
		{
			
			switch (trading.getTypeOfMessage()) 
			{
			case 32:
				// The message number must parse as an int. A non-numeric value is caught below and
				// answered through errorResponse.
				return doSaveReport(trading, trading.getUser(),
						Integer.parseInt(trading.getMessageNum()),
						trading.getMessage(), conn);
			default:
				trading.setTypeOfMessage(33);
				trading.setMessage("The operation requested is not supported by ORE.");
				return new Response(0, "The operation requested is not supported by ORE.", trading);
			}
			
		} 
		catch (Exception e)
		{
			//Log the error
			belmebexLogger.warn("" + "TradeAnywhereExecution.executeTradingMessage: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
			
		}
		
		
	}
	
	/**
	 * Adds an exercise order through a stored procedure. If the order is accepted and a packet is
	 * returned, the packet is sent to an exchange-specific queue. A failed send rolls the order
	 * into a rejection through a second procedure.
	 */
	public Response placeExerciseOrder(TradeAnywhereOrder order, Connection conn) 
	{
	
		CallableStatement callStoredProc = null;
		String sqlPlaceExerciseOrder = " {call OREExerciseAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		
		long tm = System.currentTimeMillis();
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;
		String packetToQueue = null;
		String sqlPlaceOrder = null;
		
		try
		{
		
			//Log the request
			belmebexLogger.debug("placeExerciseOrder: Request received for user " + order.getClientCode() + " for "
					+ order.getExchange() + "." + order.getScrip());
			//Create a prepared call
			callStoredProc = conn.prepareCall(sqlPlaceExerciseOrder);
			
			//Populate params for prepared call
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getClientCode());
			callStoredProc.setInt(3, order.getSource());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());
			callStoredProc.setString(7, order.getScrip());
			callStoredProc.setInt(8, order.getQuantity());
			callStoredProc.setString(9, "" + order.exerciseType);
			callStoredProc.setString(10, order.getMarketSegment());
			callStoredProc.setString(11, order.getCurrency());
			callStoredProc.setString(12, order.getOrderPlacedBy());
			callStoredProc.setString(13, order.getRemarks());
			callStoredProc.setString(14, order.productType);
			callStoredProc.setString(15, order.getOrderTerms());
			callStoredProc.registerOutParameter(16, Types.INTEGER);
			callStoredProc.registerOutParameter(17, Types.DECIMAL);
			callStoredProc.registerOutParameter(18, Types.VARCHAR);			
			callStoredProc.setString(19, order.Warehouse);
			callStoredProc.setInt(20, order.Demat);
			callStoredProc.registerOutParameter(21, Types.VARCHAR);
			callStoredProc.registerOutParameter(22, Types.INTEGER);
			callStoredProc.execute();
			
			//Get the parameters for the response packet to user
			order.setErrorCode(callStoredProc.getInt(16));
			// Out parameter 17 is registered as DECIMAL but read with getInt, so any fractional
			// part is dropped before it becomes the transaction id. That id is later passed back
			// as a string to OREAddOrderResponse if the queue send fails.
			order.setTranID("" + callStoredProc.getInt(17));
			order.setMessage(callStoredProc.getString(18));
			packetToQueue = callStoredProc.getString(21);
			QueueNumber = callStoredProc.getInt(22);
		
			//If successful, audit act and send response
			if (order.getErrorCode() != 0) 
			{
				belmebexLogger.debug("placeExerciseOrder: User " + order.getClientCode() + "'s request for Placing Exercise order failed with message "
								+ order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
				
			} 
			else 
			{			
				//Audit operation
				belmebexLogger.info("placeExerciseOrder: User " + order.getClientCode()
						+ "'s request for Placing Exercise order was successful with tranID = "
						+ order.getTranID() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
						
				//Send packet to Queue
				if (packetToQueue != null && !packetToQueue.isEmpty())
				{
					// The queue name is the exchange in lower case followed by the queue number
					// the procedure returned. For example, exchange "ABC" with queue number 3
					// gives "abc3". A null exchange throws here and falls to the generic Exception
					// handler.
					queueName = order.getExchange().toLowerCase()+QueueNumber;
					// String concatenation never yields null, so this branch always runs once a
					// packet is present.
					if (queueName != null)
					{
						status = tradeSendToQueue.MQSend(packetToQueue,queueName);
					}
					// The flag starts false, so any path that skips MQSend is treated as a failed
					// send.
					if(status == false){
				
				//Error inserting into MQ
				try{
					// A failed queue send after the order was accepted is recorded through
					// OREAddOrderResponse with code -99800. The caller then gets a rejection even
					// though the add procedure itself succeeded.
					sqlPlaceOrder =" {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}"; 
					//Create a prepared call
					callStoredProc = conn.prepareCall(sqlPlaceOrder);
										
					callStoredProc.setString(1, order.getTranID());
					callStoredProc.setString(2, order.getExchange());
					callStoredProc.setString(3, null);
					callStoredProc.setInt(4, -99800);
					callStoredProc.setString(5,"Error while placing Order in Queue"+ queueName);
					callStoredProc.setDouble(6, 0);
					callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
					callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
		
					callStoredProc.execute();
						
					callStoredProc.close(); callStoredProc = null;
						
					order.setMessage("Error while placing Exercise Order in Queue");
					order.setErrorCode(-99800);

					// The error code was set to -99800 just above, so this debug line is never
					// reached.
					if (order.getErrorCode() == 0) {
						belmebexLogger.debug("Error while placing Exercise Order in Queue" + queueName);
					}
							
					// The statement was closed inside this block, so returning here keeps the
					// outer close from running on a null reference.
					return new Response(-99800,
						"Place Exercise order rejected due to system error, kindly try after some time.", order);				
							
						
					}
				catch (Exception eR) {
						//Log the error
						belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + eR.getLocalizedMessage());
						// Errors from the reject call are reported through errorResponse, not the
						// -1 responses used by the outer handlers.
						return errorResponse(eR);
					}
			}
					else{
						belmebexLogger.debug("Message sent to queue successfully");
					}
				}
			}
			
			// Reached on three paths: a non-zero error code, an empty or null packet, or a
			// successful queue send. On a failed send the reject branch has already closed the
			// statement and returned, so this close only ever sees the original exercise-add call.
			callStoredProc.close(); callStoredProc = null;
			return new Response(order.getErrorCode(), order.getMessage(), order);
		
		}
		catch (SQLException sqlEx)
		{
			
			//Log the error
			belmebexLogger.warn("TradeAnywhereExecution.placeExerciseOrder: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);

			// For SQL errors, checkSQLStatus decides between the shared DB-failure response built
			// from the order and a plain -1 response with no payload.
			if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			
			else
				return new Response(-1,
					"TradeAnywhereExecution.placeExerciseOrder: Exception occurred " + sqlEx.getLocalizedMessage(), null);
			

		}		
		catch (Exception e) 
		{
			//Log the error
			belmebexLogger.warn("" + "TradeAnywhereExecution.placeExerciseOrder: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1,
					"1010^-1^TradeAnywhereExecution.placeExerciseOrder: Exception occurred " + e.getLocalizedMessage(), null);
			
		}
	
		
	}
	
	/**
	 * Modifies an existing exercise order, following the same accept, enqueue, or
	 * reject-on-send-failure flow as placeExerciseOrder.
	 */
	public Response modifyExerciseOrder(TradeAnywhereOrder order, Connection conn) 
	{
		
		String packetToQueue = null;
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;
		String sqlModifyOrder = null;
		
		CallableStatement callStoredProc = null;
		String sqlModifyExerciseOrder = " {call OREExerciseModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		
		try 
		{
			//Log the request
			belmebexLogger.debug("ModifyExerciseOrder: Request received for user " + order.getClientCode() + " for "
					+ order.getExchange() + "." + order.getScrip());

			//Create a prepared call
			callStoredProc = conn.prepareCall(sqlModifyExerciseOrder);
						
			//Populate params for prepared call
			callStoredProc.setString(1, order.getSessionNo());
			// The transaction id must be a decimal integer string. Otherwise parseInt throws
			// NumberFormatException, which is caught by the generic handler as a -1 response.
			callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());
			callStoredProc.setInt(7, order.getQuantity());
			callStoredProc.setString(8, "" + order.exerciseType);
			callStoredProc.setInt(9, order.getSource());
			callStoredProc.setString(10, order.getOrderPlacedBy());
			// The remaining quantity from the original order is passed so the procedure can
			// compare it against the requested modification.
			callStoredProc.setInt(11, order.getOrigRemainingQty());
			callStoredProc.setString(12, order.getMarketSegment());	
			callStoredProc.setString(13, order.getRemarks());
			callStoredProc.setString(14, order.getOrderTerms());
			callStoredProc.registerOutParameter(15, Types.INTEGER);
			callStoredProc.registerOutParameter(16, Types.VARCHAR);
			callStoredProc.setString(17, order.Warehouse);
			callStoredProc.setInt(18, order.Demat);
			callStoredProc.registerOutParameter(19, Types.VARCHAR);
			callStoredProc.registerOutParameter(20, Types.INTEGER);
			callStoredProc.execute();
					
					
			//Get the parameters for the response packet to user
			order.setErrorCode(callStoredProc.getInt(15));
			order.setMessage(callStoredProc.getString(16));
			packetToQueue = callStoredProc.getString(19);
			QueueNumber = callStoredProc.getInt(20);
					
					
			//If successful, audit act and send response
			if (order.getErrorCode() != 0) 
			{
				belmebexLogger.debug("ModifyExerciseOrder: User " + order.getClientCode() + "'s request for Modify Exercise order failed with message "
								+ order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
				
			}
			else 
			{
				//Audit operation
				belmebexLogger.info("ModifyExerciseOrder: User " + order.getClientCode()
						+ "'s request for Modify Exercise order was successful with tranID = "
						+ order.getTranID() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
						

				//Send packet to Queue
				if (packetToQueue != null && !packetToQueue.isEmpty())
				{
					// Built the same way as in placeExerciseOrder: the lower-case exchange plus
					// the returned queue number.
					queueName = order.getExchange().toLowerCase()+QueueNumber;
					if (queueName != null)
					{
						status = tradeSendToQueue.MQSend(packetToQueue,queueName);
					}
					if(status == false){
							
						//Error inserting into MQ
						try
							{
								// A failed queue send after a successful modify is recorded
								// through OREModifyOrderRequestReject. The order is given code
								// -99801, but the Response returns -99802, so the caller sees a
								// different code from the one stored on the order.
								sqlModifyOrder =" {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}"; 
								//Create a prepared call
								callStoredProc = conn.prepareCall(sqlModifyOrder);
								callStoredProc.setString(1, order.getTranID());
								callStoredProc.setString(2, order.getExchange());
								callStoredProc.setInt(3, -99801);
								callStoredProc.setString(4,"Error while placing Order in Queue"+ queueName);
								callStoredProc.setDouble(5, 0);
								callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);
								callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
								callStoredProc.execute();
								callStoredProc.close(); callStoredProc = null;
								
								
								order.setMessage("Error while Modifying Exercise Order in Queue");
								order.setErrorCode(-99801);
		
								// The error code was just set to -99801, so this debug line never
								// runs.
								if (order.getErrorCode() == 0) {
									belmebexLogger.debug("Error while placing Modify Exercise Order in Queue" + queueName);
								}
								
								return new Response(-99802,
									"Modify Exercise order rejected due to system error, kindly try after some time.", order);				
								
								
							}
							catch (Exception eR) {
									//Log the error
									belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + eR.getLocalizedMessage());
									return errorResponse(eR);
								}
						}
						else{
							belmebexLogger.debug("Message sent to queue successfully");
						}
					}
				}
			
			// Same close as in placeExerciseOrder: the reject branch returns before this, so only
			// the original modify statement is closed here.
			callStoredProc.close(); callStoredProc = null;
			return new Response(order.getErrorCode(), order.getMessage(), order);
			
		} 
		catch (SQLException sqlEx) 
		{
			
			//Log the error
			belmebexLogger.warn("" + "TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);

			if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			
			else
				return new Response(-1,
					"1010^-1^TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred " + sqlEx.getLocalizedMessage(), null);

		} 
		catch (Exception e) 
		{
			
			//Log the error
			belmebexLogger.warn("TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1,
					"1010^-1^TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred " + e.getLocalizedMessage(), null);
			
		}
	
		
	}
	
	/**
	 * Cancels an exercise order, following the same enqueue-or-reject flow. No scrip or quantity
	 * is sent to the procedure.
	 */
	public Response cancelExerciseOrder(TradeAnywhereOrder order, Connection conn) 
	{
		
		String packetToQueue = null;
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;
		String sqlCancelOrder = null;
		
		CallableStatement callStoredProc = null;
		
		String sqlCancelExerciseOrder = " {call OREExerciseCancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
					
		try 
		{
			
			//Log the request
			belmebexLogger.debug("CancelExerciseOrder: Request received for user " + order.getClientCode() + " for "
					+ order.getExchange() + "." + order.getScrip());

			//Create a prepared call
			callStoredProc = conn.prepareCall(sqlCancelExerciseOrder);
						
			//Populate params for prepared call
			callStoredProc.setString(1, order.getSessionNo());
			
			// As in modify, a non-numeric transaction id fails in parseInt and is caught by the
			// generic handler.
			callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());
			callStoredProc.setString(7, order.getOrderPlacedBy());
			callStoredProc.setInt(8, order.getSource());
			callStoredProc.setString(9, order.getRemarks());
			callStoredProc.registerOutParameter(10, Types.INTEGER);
			callStoredProc.registerOutParameter(11, Types.VARCHAR);
			callStoredProc.registerOutParameter(12, Types.VARCHAR);
			callStoredProc.registerOutParameter(13, Types.INTEGER);
			
			callStoredProc.execute();
					
					//Get the parameters for the response packet to user
					order.setErrorCode(callStoredProc.getInt(10));

					order.setMessage(callStoredProc.getString(11));
					packetToQueue = callStoredProc.getString(12);
					QueueNumber = callStoredProc.getInt(13);
		
					//If successful, audit act and send response
					if (order.getErrorCode() != 0) 
					{
						belmebexLogger.debug("cancelExerciseOrder: User " + order.getClientCode() + "'s request for cancel Exercise order failed with message "
								+ order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
				
					}
					else 
					{					
						//Audit operation
						belmebexLogger.info("cancelExerciseOrder: User " + order.getClientCode()
								+ "'s request for cancel Exercise order was successful with tranID = "
								+ order.getTranID() + " in "
								+ (System.currentTimeMillis() - tm) + "ms.");
						
						//Send packet to Queue
						if (packetToQueue != null && !packetToQueue.isEmpty())
				        {
				            queueName = order.getExchange().toLowerCase()+QueueNumber;
				            if (queueName != null)
				            {
				            	status = tradeSendToQueue.MQSend(packetToQueue,queueName);
				            }
				            if(status == false){
				            	
				            	//Error inserting into MQ
							try
								{
									// A failed queue send after a successful cancel is recorded
									// with code -99802. The same code is stored on the order and
									// returned to the caller.
									sqlCancelOrder =" {call ORECancelOrderRequestReject (?,?,?,?,?,?)}"; 
									//Create a prepared call
									callStoredProc = conn.prepareCall(sqlCancelOrder);
									callStoredProc.setString(1, order.getTranID());
									callStoredProc.setString(2, order.getExchange());
									callStoredProc.setInt(3, -99802);
									callStoredProc.setString(4,"Error while placing Order in Queue"+ queueName);
									callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
									callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
		
									callStoredProc.execute();
									
									callStoredProc.close(); callStoredProc = null;
								
									order.setMessage("Error while Cancelling Exercise Order in Queue");
									order.setErrorCode(-99802);

									// Always false after the -99802 assignment above.
									if (order.getErrorCode() == 0) {
										belmebexLogger.debug("Error while placig Cancel Exercise Order in Queue" + queueName);
									}
							
									return new Response(-99802,
										"Placing Cancel Exercise order rejected due to system error, kindly try after some time.", order);				
							
							
								}
								catch (Exception eR) {
									//Log the error
									belmebexLogger.warn("TradeAnywhereExecution.CancelExercise Order: Exception occurred " + eR.getLocalizedMessage());
									return errorResponse(eR);
									}
				            }
				            else{
								belmebexLogger.debug("Message sent to queue successfully");
							}
				        }   
					}
				
					// Only reached when no reject call was made, so callStoredProc still holds the
					// cancel statement.
					callStoredProc.close(); callStoredProc = null;
					
					return new Response(order.getErrorCode(), order.getMessage(), order);
			
				}
				catch (SQLException sqlEx)
				{
					belmebexLogger.warn("" +
							"TradeAnywhereExecution.cancelExerciseOrder: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);

						if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
							return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
						else
							return new Response(-1,
							"1010^-1^TradeAnywhereExecution.cancelExerciseOrder: Exception occurred " + sqlEx.getLocalizedMessage(), null);

					}		
				catch (Exception e) 
				{
					belmebexLogger.warn("TradeAnywhereExecution.cancelExerciseOrder: Exception occurred " + e.getLocalizedMessage());
					return new Response(-1,
							"1010^-1^TradeAnywhereExecution.cancelExerciseOrder: Exception occurred " + e.getLocalizedMessage(), null);
					
				}
			
			}
	
}
