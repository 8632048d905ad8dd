package com.belmebex.powertrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * This class runs exercise order operations against stored procedures on the caller's connection.
 * It does not close or commit that connection. For place, modify and cancel, a successful database
 * call may return a packet, which is then forwarded to an exchange queue.
 */
public class TradeAnywhereExecution extends FinalExecution 
{

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	/**
	 * Every successful operation that returns a non-empty packet sends it through this field.
	 */
	private TradeAnywhereOrderToQueue tradeSendToQueue=null;
	
	/** This method invokes the stored procedure OREExerciseAddOrder to place an exercise order
	 * and, on success, passes the returned packet to the exchange queue.
	 */
	public Response placeExerciseOrder(TradeAnywhereOrder order,Connection conn)
	{
		CallableStatement callStoredProc = null;
		// The placeholders map by position to the parameters set below. Inputs and outputs are
		// interleaved: 16, 17, 18, 21 and 22 are outputs. Adding or reordering a procedure
		// argument means renumbering every index.
		String sqlPlaceExerciseOrder = " {call OREExerciseAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}"; 
		long tm = System.currentTimeMillis();
		int QueueNumber=0;
		String queueName=null;
		boolean status=false;
		String packetToQueue=null;
		String sqlPlaceOrder=null;
		
		try
		{
			// Logging the invoking user and the symbol
			belmebexLogger.debug("placeExerciseOrder: Request received for user "+ order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());
			
			// Passing request parameters
			callStoredProc = conn.prepareCall(sqlPlaceExerciseOrder);
			callStoredProc.setString(1,order.getSessionNo());
			callStoredProc.setString(2,order.getClientCode());
			callStoredProc.setInt(3,order.getSource());
			callStoredProc.setString(4,order.getTradingAccount());
			callStoredProc.setString(5,order.getPassword());
			callStoredProc.setString(6,order.getExchange());
			callStoredProc.setString(7,order.getScrip());
			callStoredProc.setInt(8,order.getQuantity());
			callStoredProc.setString(9,order.getExerciseType()+"");
			callStoredProc.setString(10,order.getMarketSegment());
			callStoredProc.setString(11,order.getCurrency());
			callStoredProc.setString(12,order.getOrderPlacedBy());
			callStoredProc.setString(13,order.getRemarks());
			callStoredProc.setString(14,order.getProductType());
			callStoredProc.setString(15,order.getOrderTerms());
			callStoredProc.registerOutParameter(16,Types.INTEGER);
			// The transaction id is registered as DECIMAL but read with getInt, so any fractional
			// part is dropped before it becomes the order's tranID string.
			callStoredProc.registerOutParameter(17,java.sql.Types.DECIMAL);
			callStoredProc.registerOutParameter(18,Types.VARCHAR);
			callStoredProc.setString(19,order.getWarehouse());
			callStoredProc.setInt(20,order.getDemat());
			callStoredProc.registerOutParameter(21,Types.VARCHAR);
			callStoredProc.registerOutParameter(22,Types.INTEGER);
			
			//Executing the stored procedure
			callStoredProc.execute();
			// Output parameters can only be read after execute. The order object carries the
			// procedure's error code and message from here on, and later steps test them.
			order.setErrorCode(callStoredProc.getInt(16));
			order.setTranID(callStoredProc.getInt(17)+"");
			order.setMessage(callStoredProc.getString(18));
			packetToQueue=callStoredProc.getString(21);
			QueueNumber=callStoredProc.getInt(22);
				
			
			// A non-zero error code from the procedure means the order was rejected. In that case
			// nothing is queued, and the procedure's code and message are returned to the caller
			// unchanged.
			if (order.getErrorCode() != 0)  // Order Placement failed
			{
				belmebexLogger.debug("placeExerciseOrder: User "+ order.getClientCode()+ "'s request for Placing Exercise order failed with message "+ order.getMessage()+ " in " + (System.currentTimeMillis()-tm) +"ms.");
			}
			else
			{
				belmebexLogger.info("placeExerciseOrder: User " + order.getClientCode() + "'s request for Placing Exercise order was successful with tranID = "+order.getTranID()+" in " + (System.currentTimeMillis()-tm) +"ms.");
					
				// if packet is not empty pass it to queue
				if(packetToQueue!=null&&!packetToQueue.equals(""))
				{
					// The queue name is the lower-cased exchange followed by the queue number the
					// procedure returned. For example, exchange "NSE" with queue number 3 gives
					// "nse3".
					queueName=(order.getExchange().toLowerCase())+QueueNumber;
					if(queueName!=null)
						status=tradeSendToQueue.MQSend(packetToQueue,queueName);
					// The status stays false when the send is not attempted as well as when MQSend
					// reports failure. Either way the order is marked as rejected in the database.
					if(status==false)
					{
						belmebexLogger.debug("Message Sending Failed...");
						try
						{
							
						
							// If the packet could not be queued, the order response is recorded
							// with code -99800 so the database no longer treats the order as
							// pending. The caller is then told the order was rejected, whatever
							// code the procedure returns.
							sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
							// Recording the queue failure as the order response
							callStoredProc=conn.prepareCall(sqlPlaceOrder);
							callStoredProc.setString(1,order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							callStoredProc.setString(3,null);
							callStoredProc.setInt(4,-99800);
							callStoredProc.setString(5, "Error while placing Order in Queue"+queueName);
							callStoredProc.setDouble(6, 0.00);
							callStoredProc.registerOutParameter(7,java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
							
							//Executing the stored procedure
							callStoredProc.execute();
							order.setErrorCode(callStoredProc.getInt(7));
							order.setMessage(callStoredProc.getString(8));
							
							// Closing the Statement
							callStoredProc.close();
							callStoredProc = null;
							// The code and message returned by OREAddOrderResponse only decide
							// this log line. The caller always receives -99800.
							if(order.getErrorCode()== 0)
							{
								belmebexLogger.debug("Error while placing Exercise Order in Queue"+queueName);
								
							}
							Response response = new Response(-99800,"Place Exercise order rejected due to system error, kindly try after some time.", order);
							return response;
						}
						catch(Exception eR)
						{
							belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+ eR.getLocalizedMessage());
							return errorResponse(eR);
						}
						
					}
					else
						belmebexLogger.debug("Message sent to queue successfully");
				}
			}
				
			// Closing the Statement
			callStoredProc.close();
			callStoredProc = null;
				
			// Creating response 
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		}
		catch(SQLException sqlEx)
		{
			belmebexLogger.warn("TradeAnywhereExecution.placeExerciseOrder: Exception occurred " + sqlEx.getLocalizedMessage());
			
			// On DB failure return the DB failure response
			if(checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy()))
			{
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			return new Response(-1, "TradeAnywhereExecution.placeExerciseOrder: Exception occurred "+ sqlEx.getLocalizedMessage(),null);
		}
		catch(Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.placeExerciseOrder: Exception occurred "+ e.getLocalizedMessage());
			return errorResponse(e);		
		}
	}
	
	
	
	/** This method invokes the stored procedure OREExerciseModifyOrder to modify an exercise order
	 * and, on success, passes the returned packet to the exchange queue.
	 */
	public Response modifyExerciseOrder(TradeAnywhereOrder order,Connection conn)
	{
		String packetToQueue=null;
		int QueueNumber=0;
		String queueName=null;
		boolean status=false;
		String sqlModifyOrder=null;
		
		CallableStatement callStoredProc=null;
		// There are twenty positional parameters. 15, 16, 19 and 20 are outputs.
		String sqlModifyExerciseOrder = " {call OREExerciseModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		
		try
		{	
			// Logging the invoking user and the symbol
			belmebexLogger.debug("ModifyExerciseOrder: Request received for user "+ order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());
			
			// Passing request parameters
			callStoredProc= conn.prepareCall(sqlModifyExerciseOrder);

			callStoredProc.setString(1, order.getSessionNo());
			// A tranID that is not numeric throws NumberFormatException here. It is handled by the
			// general catch and returned through errorResponse, not as an SQL error.
			callStoredProc.setInt(2,Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3,order.getClientCode());
			callStoredProc.setString(4,order.getTradingAccount());
			callStoredProc.setString(5,order.getPassword());
			callStoredProc.setString(6,order.getExchange());
			callStoredProc.setInt(7,order.getQuantity());
			callStoredProc.setString(8,order.getExerciseType()+"");
			callStoredProc.setInt(9,order.getSource());
			callStoredProc.setString(10,order.getOrderPlacedBy());
			// The caller must supply the remaining quantity of the original order along with the
			// new quantity.
			callStoredProc.setInt(11,order.getOrigRemainingQty());
			callStoredProc.setString(12,order.getMarketSegment());
			callStoredProc.setString(13,order.getRemarks());
			callStoredProc.setString(14,order.getOrderTerms());
			callStoredProc.registerOutParameter(15,Types.INTEGER);
			callStoredProc.registerOutParameter(16,Types.VARCHAR);
			callStoredProc.setString(17,order.getWarehouse());
			callStoredProc.setInt(18,order.getDemat());
			callStoredProc.registerOutParameter(19,Types.VARCHAR);
			callStoredProc.registerOutParameter(20,Types.INTEGER);
			
			//Executing the stored procedure
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(15));
			order.setMessage(callStoredProc.getString(16));
			packetToQueue=callStoredProc.getString(19);
			QueueNumber=callStoredProc.getInt(20);
				
			if (order.getErrorCode() != 0)  
			{
				belmebexLogger.debug("ModifyExerciseOrder: User "+ order.getClientCode()+ "'s request for Modify Exercise order failed with message "+ order.getMessage()+ " in " + (System.currentTimeMillis()-tm) +"ms.");
			}
			else
			{
				belmebexLogger.info("ModifyExerciseOrder: User " + order.getClientCode() + "'s request for Modify Exercise order was successful with tranID = "+order.getTranID()+" in " + (System.currentTimeMillis()-tm) +"ms.");
					
				// if packet is not empty pass it to queue
				if(packetToQueue!=null&&!packetToQueue.equals(""))
				{
					queueName=(order.getExchange().toLowerCase())+QueueNumber;
					if(queueName!=null)
						status=tradeSendToQueue.MQSend(packetToQueue,queueName);
					if(status==false)
					{
						belmebexLogger.warn("Message sending Failed...");
						try
						{
							// If a modify packet could not be queued, the modify request is
							// rejected in the database with code -99801. The response sent to the
							// caller carries -99802.
							sqlModifyOrder=" {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";
							callStoredProc=conn.prepareCall(sqlModifyOrder);
							callStoredProc.setString(1,order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							callStoredProc.setInt(3,-99801);
							callStoredProc.setString(4, "Error while placing Order in Queue"+queueName);
							callStoredProc.setDouble(5, 0.00);
							callStoredProc.registerOutParameter(6,java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
							
							//Executing the stored procedure
							callStoredProc.execute();
							order.setErrorCode(callStoredProc.getInt(6));
							order.setMessage(callStoredProc.getString(7));
							
							// Closing the Statement
							callStoredProc.close();
							callStoredProc = null;
							if(order.getErrorCode()== 0)
							{
								belmebexLogger.debug("Error while placing Modify Exercise Order in Queue :"+queueName);
								
							}
							Response response = new Response(-99802,"Modify Exercise order rejected due to system error, kindly try after some time.", order);
							return response;
						}
						catch(Exception eR)
						{
							belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+ eR.getLocalizedMessage());
							return errorResponse(eR);
						}
						
					}
					else
						belmebexLogger.debug("Message sent to queue successfully");
				}
			}
			
			// Closing the Statement
			callStoredProc.close();
			callStoredProc = null;
                        
			// Creating response 
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		}
		catch(SQLException sqlEx)
		{
			belmebexLogger.warn("TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred "+ sqlEx.getLocalizedMessage());
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
			{
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			return new Response(-1, "TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred "+ sqlEx.getLocalizedMessage(),null);
		}
		catch(Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred "+ e.getLocalizedMessage());
			return errorResponse(e);
		}
		
	}
	
	/** This method invokes the stored procedure OREExerciseCancelOrder to cancel an exercise order
	 * and, on success, passes the returned packet to the exchange queue.
	 */
	public Response cancelExerciseOrder(TradeAnywhereOrder order,Connection conn)
	{
		String packetToQueue=null;
		int QueueNumber=0;
		String queueName=null;
		boolean status=false;
		String sqlCancelOrder=null;
		
		CallableStatement callStoredProc = null;
		// There are thirteen positional parameters. 10 to 13 are outputs, read back in that order
		// below.
		String sqlCancelExerciseOrder = " {call OREExerciseCancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		
		try
		{
			// Logging the invoking user and the symbol
			belmebexLogger.debug("CancelExerciseOrder: Request received for user "+ order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());
			
			// Passing request parameters 
			callStoredProc = conn.prepareCall(sqlCancelExerciseOrder);
			callStoredProc.setString(1,order.getSessionNo());
			callStoredProc.setInt(2,Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3,order.getClientCode());
			callStoredProc.setString(4,order.getTradingAccount());
			callStoredProc.setString(5,order.getPassword());
			callStoredProc.setString(6,order.getExchange());
			callStoredProc.setString(7,order.getOrderPlacedBy());
			callStoredProc.setInt(8,order.getSource());
			callStoredProc.setString(9,order.getRemarks());
			callStoredProc.registerOutParameter(10,Types.INTEGER);
			callStoredProc.registerOutParameter(11,Types.VARCHAR);
			callStoredProc.registerOutParameter(12,Types.VARCHAR);
			callStoredProc.registerOutParameter(13,Types.INTEGER);
			
			//Executing the stored procedure
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(10));
			order.setMessage(callStoredProc.getString(11));
			packetToQueue=callStoredProc.getString(12);
			QueueNumber=callStoredProc.getInt(13);
				
			if (order.getErrorCode() != 0)	// Cancellation failed
			{
				belmebexLogger.debug("cancelExerciseOrder: User "+ order.getClientCode()+ "'s request for cancel Exercise order failed with message "+ order.getMessage()+ " in " + (System.currentTimeMillis()-tm) +"ms.");
			}
			else
			{
				belmebexLogger.info("cancelExerciseOrder: User " + order.getClientCode() + "'s request for cancel Exercise order was successful with tranID = "+order.getTranID()+" in " + (System.currentTimeMillis()-tm) +"ms.");
					
				// if packet is not empty pass it to queue
				if(packetToQueue!=null&&!packetToQueue.equals(""))
				{
					queueName=(order.getExchange().toLowerCase())+QueueNumber;
					if(queueName!=null)
						status=tradeSendToQueue.MQSend(packetToQueue,queueName);
					if(status==false)
					{
						belmebexLogger.warn("Message Sending Failed...");
						try
						{
							// If a cancel packet could not be queued, the cancel request is
							// rejected in the database with code -99802, and the same code is
							// returned to the caller.
							sqlCancelOrder=" {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
							callStoredProc=conn.prepareCall(sqlCancelOrder);
							callStoredProc.setString(1,order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							callStoredProc.setInt(3,-99802);
							callStoredProc.setString(4, "Error while placing Order in Queue"+queueName);
							callStoredProc.registerOutParameter(5,java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
							
							//Executing the stored procedure
							callStoredProc.execute();
							order.setErrorCode(callStoredProc.getInt(5));
							order.setMessage(callStoredProc.getString(6));
							
							// Closing the Statement
							callStoredProc.close();
							callStoredProc = null;
							if(order.getErrorCode()== 0)
							{
								belmebexLogger.debug("Error while Placing Cancel Exercise Order in Queue"+queueName);
								
							}
							Response response = new Response(-99802,"Placing Cancel Exercise order rejected due to system error, kindly try after some time.", order);
							return response;
						}
						catch(Exception eR)
						{
							belmebexLogger.warn("TradeAnywhereExecution.CancelExercise Order: Exception occurred "+ eR.getLocalizedMessage());
							return errorResponse(eR);
						}
						
					}
					else
						belmebexLogger.debug("Message sent to queue successfully");
				}
			}
			
			// Closing the Statement
			callStoredProc.close();
			callStoredProc = null;
                        
			// Creating response 
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		}
		catch(SQLException sqlEx)
		{
			belmebexLogger.warn("TradeAnywhereExecution.cancelExerciseOrder: Exception occurred "+ sqlEx.getLocalizedMessage());
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
			{
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			return new Response(-1, "TradeAnywhereExecution.cancelExerciseOrder: Exception occurred "+ sqlEx.getLocalizedMessage(),null);
		}
		catch(Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.cancelExerciseOrder: Exception occurred "+ e.getLocalizedMessage());
			return errorResponse(e);			
		}
	}
	
	/**This method calls the stored procedure OREExerciseOrderMIS to generate the exercise report.
	 */
	public Response getExerciseReport(TradeAnywhereReport report,Connection conn ,Object buffer)
	{
		ResultSet rs=null;
		CallableStatement callStoredProc=null;
		// Parameters 11 and 12 are outputs that carry the report status. The procedure also
		// returns a result set.
		String sqlExericseReport = "{call OREExerciseOrderMIS(?,?,?,?,?,?,?,?,?,?,?,?)}"; 
		long tm = System.currentTimeMillis();
		
		try
		{	
			// Logging the requesting user
			belmebexLogger.debug("getExericseReport: User "+ report.getRequestedBy() + " requested for report." );
			
			// Passing request parameters
			callStoredProc= conn.prepareCall(sqlExericseReport);

			callStoredProc.setString(1, report.getSessionNo());
            callStoredProc.setString(2, report.getClientCode());
            callStoredProc.setString(3,report.getTradingAccount());
			callStoredProc.setString(4,report.getExchange());
			callStoredProc.setString(5, report.getGroup());
			callStoredProc.setString(6,report.getScrip());
			callStoredProc.setString(7,report.getPeriod());
			callStoredProc.setString(8,report.getOrderBY());
			callStoredProc.setInt(9,report.getSource());
			callStoredProc.setString(10,report.getRequestedBy());
			callStoredProc.registerOutParameter(11,Types.INTEGER);
			callStoredProc.registerOutParameter(12,Types.VARCHAR);
			
			//Executing the stored procedure
			rs=callStoredProc.executeQuery();
			if(rs!=null)
			{
				// The status outputs are read only after the result set has been processed,
				// because drivers may not provide output parameters until the rows are consumed.
				// If processing returns false, the report keeps whatever error code and message it
				// already held.
				if(report.processResultSet(rs,true))
				{
					report.setErrorCode(callStoredProc.getInt(11));
					report.setMessage(callStoredProc.getString(12));
				}
			}
				
			// This check uses the report's current error code, which is left unchanged when no
			// rows were processed.
			if(report.getErrorCode() != 0) // Report failed
			{
				belmebexLogger.debug("getExericseReport: User "+ report.getRequestedBy()+ "'s request for report failed with message "+ report.getMessage()+ " in " + (System.currentTimeMillis()-tm) +"ms.");
			}
			else
			{
				belmebexLogger.info("getExericseReport: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis()-tm) +"ms.");
			}
			
			callStoredProc.close();
			callStoredProc = null;
			if(rs!=null)
				rs=null;
			
			// The buffer is optional. When one is given, it must implement BufferInterface, or the
			// cast throws and the call ends in errorResponse. It is cleared only after the result
			// set has been processed.
			if(buffer!=null)
				((BufferInterface)buffer).clearBuffer();
            // The download is marked complete only on the normal path. The exception paths return
            // without setting it.
            report.setDownloadComplete(); 
			// Creating response
			Response response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), report);
			return response;
		}
		catch(SQLException sqlEx)
		{
			belmebexLogger.warn("TradeAnywhereExecution.getExericseReport: Exception occurred "+ sqlEx.getLocalizedMessage());
			if(checkSQLStatus(sqlEx, report.getClientCode(), report.getRequestedBy()))
			{
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,getResponseForDBError(report));
			}
			// Any SQL error not classed as a database failure is reported as "No Record Found"
			// with code -1 and no payload.
			return new Response(-1, "TradeAnywhereExecution.getExericseReport:  No Record Found...",null);
		}
		catch(Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.getExericseReport: Exception occurred "+ e.getLocalizedMessage());
			return errorResponse(e);		
		}	
	}
}
