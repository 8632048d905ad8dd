package com.belmebex.fatrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Sends order requests (place, cancel, modify) to the database through stored procedures. When the
 * procedure returns a packet, it forwards that packet to an exchange-specific message queue. If
 * queuing fails, a reject procedure records the failure and the caller gets a negative error code.
 */
public class TradeAnywhereExecution extends FinalExecution {
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	private TradeAnywhereOrderToQueue tradeSendToQueue;
	
	/**
	 * Places a new order. A non-zero error code from OREAddOrder is passed back unchanged. On
	 * success, the returned packet is queued. If queuing fails, OREAddOrderResponse records the
	 * order as rejected with -99800.
	 */
	public Response placeOrder(TradeAnywhereOrder tradeAnywhereOrder,Connection oraSql) {
		CallableStatement callStoredProc = null;
		// The call has 61 placeholders. Every index from 1 to 61 must be either bound or
		// registered as an out parameter before execute.
		String sqlPlaceOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}"; 
		long tm = System.currentTimeMillis();
		int QueueNumber = 0;
		String queueName = null;
		boolean status =false;
		String packetToQueue = null;
		Response response;
       
		try {
			belmebexLogger.debug("placeOrder: Request received for user "+tradeAnywhereOrder.getClientCode()+" for "+tradeAnywhereOrder.getExchange()+"."+tradeAnywhereOrder.getScrip());
                   
	    	callStoredProc = oraSql.prepareCall(sqlPlaceOrder);
	    	callStoredProc.setString(1, tradeAnywhereOrder.getSessionNo());
	    	callStoredProc.setString(2, tradeAnywhereOrder.getClientCode());
	    	callStoredProc.setInt(3, tradeAnywhereOrder.getSource());
	    	callStoredProc.setString(4, tradeAnywhereOrder.getAccRefCode());
	    	callStoredProc.setString(5, tradeAnywhereOrder.getTradingAccount());
	    	callStoredProc.setString(6, tradeAnywhereOrder.getPassword());
	    	callStoredProc.setString(7, tradeAnywhereOrder.getExchange());
	    	callStoredProc.setString(8, tradeAnywhereOrder.getScrip());
	    	callStoredProc.setInt(9, tradeAnywhereOrder.getQuantity());
	    	callStoredProc.setDouble(10, tradeAnywhereOrder.getPrice());
	    	callStoredProc.setString(11, tradeAnywhereOrder.getMarket());
	    	callStoredProc.setString(12, tradeAnywhereOrder.getOrderTerms());
	    	callStoredProc.setString(13, tradeAnywhereOrder.getBuySellIndicator());
	    	callStoredProc.setString(14, tradeAnywhereOrder.getBuySellType());
	    	callStoredProc.setDouble(15, tradeAnywhereOrder.getTriggerPrice());
	    	callStoredProc.setInt(16, tradeAnywhereOrder.getMinQuantity());
	    	callStoredProc.setString(17, tradeAnywhereOrder.getDeliveryTerms());
	    	callStoredProc.setString(18, tradeAnywhereOrder.getSingleFillIndicator());
	    	// Index 19 is skipped here because it is bound further down after the term-validity
	    	// check. Only the index matters to the driver, not the order of the set calls.
	    	callStoredProc.setString(20, tradeAnywhereOrder.getMarketSegment());
	    	callStoredProc.setString(21, tradeAnywhereOrder.getCurrency());
	    	callStoredProc.setString(22, tradeAnywhereOrder.getOrderPlacedBy());
	    	callStoredProc.setString(23, tradeAnywhereOrder.getRemarks());
	    	callStoredProc.setString(24, tradeAnywhereOrder.getAuctionNo());
	    	callStoredProc.setString(25, tradeAnywhereOrder.getCounterPartyBrokerID());
	    	callStoredProc.setInt(26, tradeAnywhereOrder.getDisclosedQuantity());
	    	callStoredProc.setInt(27, tradeAnywhereOrder.getMatchedInd());
	    	callStoredProc.setString(28, tradeAnywhereOrder.productType);
	    	callStoredProc.setString(29, tradeAnywhereOrder.orderType);
	    	callStoredProc.setString(30, tradeAnywhereOrder.spreadScrip);
	    	callStoredProc.setString(31, tradeAnywhereOrder.AMOBulkIndicator);
	    	callStoredProc.setString(32, tradeAnywhereOrder.deliveryFlag);
	    	//AONFLAG
	    	callStoredProc.setInt(33, tradeAnywhereOrder.AONFlag);
	    	
	    	//REMOVE 0 from GTD and GTCDATE
	    	if(tradeAnywhereOrder.getTermValidity().equalsIgnoreCase("0"))
	    	{
	    		callStoredProc.setString(19, "");
	    	}
	    	else
	    		callStoredProc.setString(19, tradeAnywhereOrder.getTermValidity());
	    	// Indexes 34 to 44 always receive fixed values from this path: nulls, zeros, and the
	    	// string "0". Nothing from the order is bound to them.
	    	callStoredProc.setString(34, null);
	    	callStoredProc.setString(35, null);
	    	callStoredProc.setString(36, null);
	    	callStoredProc.setString(37, null);
	    	callStoredProc.setString(38, null);
	    	callStoredProc.setInt(39, 0);
	    	callStoredProc.setInt(40, 0);
	    	callStoredProc.setDouble(41, 0);
	    	callStoredProc.setDouble(42, 0);
	    	callStoredProc.setString(43, "0");
	    	callStoredProc.setString(44, "0");
	    	// Out parameters: 45 is the error code, 46 the transaction id, 47 the message, 48 the
	    	// packet to queue and 49 the queue number. They are read back after execute.
	    	callStoredProc.registerOutParameter(45, Types.INTEGER);
	    	callStoredProc.registerOutParameter(46, Types.DECIMAL);
	    	callStoredProc.registerOutParameter(47, Types.VARCHAR);
	    	callStoredProc.registerOutParameter(48, Types.VARCHAR);
			callStoredProc.registerOutParameter(49, Types.INTEGER);
			callStoredProc.setDouble(50,tradeAnywhereOrder.getProtPercent());
					
			callStoredProc.setString(51,null); 
			callStoredProc.setBoolean(52,tradeAnywhereOrder.getSolicited());
			callStoredProc.setBoolean(53,tradeAnywhereOrder.getWork());
			callStoredProc.setInt(54,tradeAnywhereOrder.getLot());
			callStoredProc.setDouble(55,tradeAnywhereOrder.getSlicePer());
			
			callStoredProc.setString(56,tradeAnywhereOrder.getFromDate());			
			callStoredProc.setString(57,tradeAnywhereOrder.getToDate());
			callStoredProc.setString(58,tradeAnywhereOrder.getExecutionType());
			callStoredProc.setDouble(59,tradeAnywhereOrder.getFaOrderID());
			
			callStoredProc.setInt(60,tradeAnywhereOrder.isBTST());
			callStoredProc.setString(61,tradeAnywhereOrder.getAdditionalParams()); 
			
			//execute the stored procedure
			callStoredProc.execute();
			
			tradeAnywhereOrder.setErrorCode(callStoredProc.getInt(45));
			// The transaction id is registered as DECIMAL but read with getInt, then turned into a
			// string by appending "". Any fractional part is dropped, so 1234.0 becomes "1234".
			tradeAnywhereOrder.setTranID(callStoredProc.getInt(46)+"");
			tradeAnywhereOrder.setMessage(callStoredProc.getString(47));
			    packetToQueue	 =  callStoredProc.getString(48);
			 QueueNumber = callStoredProc.getInt(49);
			// A non-zero code means the procedure refused the order. In that case nothing is
			// queued, and the procedure's code and message go straight to the caller.
			if(tradeAnywhereOrder.getErrorCode()!=0){
				//error while placing the order.
				belmebexLogger.debug("placeOrder: User "+tradeAnywhereOrder.getClientCode()+"'s request "+
				"for placing order failed with message "+tradeAnywhereOrder.getMessage()+
				" in " +(System.currentTimeMillis()-tm)+"ms.");
			} else {
				belmebexLogger.info("placeOrder: User "+tradeAnywhereOrder.getClientCode()+"'s request "+
						"for placing order was successful with tranID = "+tradeAnywhereOrder.getTranID()+
						" in " +(System.currentTimeMillis()-tm)+"ms.");
				
				//for queue operation
				if(packetToQueue!=null && !packetToQueue.isEmpty())
				{
					// The queue name is the lower-cased exchange followed by the queue number from
					// the procedure. For example, exchange "NSE" with queue number 3 gives "nse3".
					queueName = tradeAnywhereOrder.getExchange().toLowerCase()+QueueNumber;   
					
					if (queueName!=null)
					{
									status = tradeSendToQueue.MQSend(packetToQueue,queueName);
					}
					// the packet could not be queued: record the order as rejected
					if(status == false)
					{
					   	try{
					   				
					   		// The reject is recorded through a second procedure on the same
					   		// connection. The statement variable is reassigned to this new call.
					   		sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
							callStoredProc = oraSql.prepareCall(sqlPlaceOrder);
							callStoredProc.setString(1, tradeAnywhereOrder.getTranID());
							callStoredProc.setString(2,tradeAnywhereOrder.getExchange());
							callStoredProc.setString(3, null);
							// -99800 is the place-order queue failure code. The same value is
							// stored on the order and returned in the Response.
							callStoredProc.setInt(4, -99800);
							callStoredProc.setString(5,"Error while placing Order in Queue"+queueName);
							callStoredProc.setDouble(6,0);
							//for procedure out values
							callStoredProc.registerOutParameter(7, Types.INTEGER);
							callStoredProc.registerOutParameter(8, Types.VARCHAR);
							callStoredProc.execute();
							callStoredProc.close();
							callStoredProc = null;
							// The message and code on the order are overwritten so the caller sees
							// the queue failure rather than the procedure's success message.
							tradeAnywhereOrder.setMessage("Operation failed due to system internal queue error, kindly try after some time.");
							tradeAnywhereOrder.setErrorCode(-99800);
							if(tradeAnywhereOrder.getErrorCode()==0)
						   	 {
						   belmebexLogger.debug("Error while placing Order in Queue :"+queueName);
						   	 }
						   		   	 
							// An early return here skips the close at the end of the try block.
							// This statement was already closed just above.
							response = new Response(-99800, "Place order rejected due to system error, kindly try after some time.", tradeAnywhereOrder);
							return response;
							
					   		}
					   		catch (Exception eR)
					   		{
					   			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+eR.getLocalizedMessage());
					   				// If recording the reject fails, the caller gets the generic
					   				// error response instead of the -99800 response.
					   				return errorResponse(eR); 
					   		}
					}
					belmebexLogger.debug("Message sent to queue successfully");
				}
					
			}//else message closed
			
					// The Response is built from the order's fields before the statement is
					// closed, so the values read from the out parameters are already held in the
					// order.
					response = new Response(tradeAnywhereOrder.getErrorCode(), tradeAnywhereOrder.getMessage(), tradeAnywhereOrder);
					callStoredProc.close();
					callStoredProc = null;
					return response;
				
					
			}
		catch (SQLException sqlEx) {
		
			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			// To check whether DB is down or not
			if (checkSQLStatus(sqlEx, tradeAnywhereOrder.getClientCode(),tradeAnywhereOrder.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(tradeAnywhereOrder));
			}
			
			// Any other SQL failure returns -1 with the exception text and no order payload.
			return new Response(-1, "TradeAnywhereExecution.placeOrder: Exception occurred "+sqlEx.getLocalizedMessage(), null);
			
			
		}// closing SQLEx
		catch (Exception e) {
		
			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		
		}// Closing of catch(Exception)
	}// closing of function place order
	
	
	
	/**
	 * Cancels an existing order by its transaction id. On success, the returned packet is queued.
	 * If queuing fails, ORECancelOrderRequestReject records the cancel as rejected with -99802.
	 */
	public Response cancelOrder(TradeAnywhereOrder tradeAnywhereOrder,Connection oraSql) {
		
		String packetToQueue = null;
		int QueueNumber = 0;
		String queueName = null;
		boolean status =false;
		CallableStatement callStoredProc = null;
		// The call has 17 placeholders: 10, 11, 13 and 14 are out parameters and the rest are
		// inputs.
		String sqlCancelOrder = " {call ORECancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}"; 
		long tm = System.currentTimeMillis();
		
		try{
			
			belmebexLogger.debug("cancelOrder: Request received for user "+tradeAnywhereOrder.getClientCode()+" for "+tradeAnywhereOrder.getExchange()+" for tran id = "+tradeAnywhereOrder.getTranID());
			
			callStoredProc = oraSql.prepareCall(sqlCancelOrder);
			
			callStoredProc.setString(1,tradeAnywhereOrder.getSessionNo());
			// The transaction id must parse as an int. A null or non-numeric id throws
			// NumberFormatException, which is handled by the general catch.
			callStoredProc.setInt(2, Integer.parseInt(tradeAnywhereOrder.getTranID()));
			
			callStoredProc.setString(3,tradeAnywhereOrder.getClientCode());
			callStoredProc.setString(4,tradeAnywhereOrder.getTradingAccount());
	    	callStoredProc.setString(5, tradeAnywhereOrder.getPassword());
	    	callStoredProc.setString(6, tradeAnywhereOrder.getExchange());
	    	callStoredProc.setString(7, tradeAnywhereOrder.getOrderPlacedBy());
	    	callStoredProc.setInt(8, tradeAnywhereOrder.getSource());
	    	callStoredProc.setString(9, tradeAnywhereOrder.getRemarks());
	    	
	    	// Out parameters: 10 is the error code, 11 the message, 13 the packet to queue and 14
	    	// the queue number.
	    	callStoredProc.registerOutParameter(10, Types.INTEGER);
	    	callStoredProc.registerOutParameter(11, Types.VARCHAR);
	    	
	    	// Index 12 is always bound to 0 on this path.
	    	callStoredProc.setInt(12, 0);
	    	
	    	callStoredProc.registerOutParameter(13, Types.VARCHAR);
			
	    	callStoredProc.registerOutParameter(14, Types.INTEGER);
	    	callStoredProc.setString(15,tradeAnywhereOrder.getOrderState());
	    	callStoredProc.setString(16,tradeAnywhereOrder.getExecutionType());
			callStoredProc.setDouble(17,tradeAnywhereOrder.getFaOrderID()); 
			
			callStoredProc.execute();
			
			tradeAnywhereOrder.setErrorCode(callStoredProc.getInt(10));
			tradeAnywhereOrder.setMessage(callStoredProc.getString(11));
			
			packetToQueue	 =  callStoredProc.getString(13);
			
			QueueNumber = callStoredProc.getInt(14);
			if(tradeAnywhereOrder.getErrorCode()!=0){
				belmebexLogger.debug("cancelOrder: User "+tradeAnywhereOrder.getClientCode()+"'s request for cance order failed with message "+tradeAnywhereOrder.getMessage()+
				" in " +(System.currentTimeMillis()-tm)+"ms.");
				}
			else {
					belmebexLogger.info("cancelOrder: User "+tradeAnywhereOrder.getClientCode()+"'s request for cancel order was successful in " +(System.currentTimeMillis()-tm)+"ms.");	
					if(packetToQueue!=null && !packetToQueue.isEmpty())
					{
						// The queue name is built the same way as for placing: the lower-cased
						// exchange plus the queue number returned by the procedure.
						queueName = tradeAnywhereOrder.getExchange().toLowerCase()+QueueNumber;   
						
						if (queueName!=null)
						{
										status = tradeSendToQueue.MQSend(packetToQueue,queueName);
						}
						// the packet could not be queued: record the cancel request as rejected
						if(status == false)
						{
					   	    try{
					   
						   		// The cancel reject procedure takes six parameters. Unlike the
						   		// place and modify rejects, it has no numeric argument between the
						   		// message and the out parameters.
						   		sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";	
					   		
						   		callStoredProc = oraSql.prepareCall(sqlCancelOrder);
								callStoredProc.setString(1, tradeAnywhereOrder.getTranID());
								callStoredProc.setString(2,tradeAnywhereOrder.getExchange());
								// -99802 is the cancel queue failure code. It is written to the
								// database, stored on the order and returned.
								callStoredProc.setInt(3, -99802);
								callStoredProc.setString(4,"Error while placing Order in Queue"+queueName);
								
								//for procedure out values
								callStoredProc.registerOutParameter(5, Types.INTEGER);
								callStoredProc.registerOutParameter(6, Types.VARCHAR);
								callStoredProc.execute();
								callStoredProc.close();
								callStoredProc = null;
								tradeAnywhereOrder.setMessage("Error while Cancel Order in Queue");
								tradeAnywhereOrder.setErrorCode(-99802);
								if(tradeAnywhereOrder.getErrorCode()==0)
							   	 {
							   belmebexLogger.debug("Error while placing Order in Queue :"+queueName);
							   	 }
							   	 Response response = new Response(-99802, "Placing Cancel order rejected due to invalid Queue Name.", tradeAnywhereOrder);
							   	 return response;
								
						   		}
					   		catch (Exception eR)
					   		{
					   			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+eR.getLocalizedMessage());
					   			return errorResponse(eR);						    	 
					   		}
						}
						belmebexLogger.debug("Message sent to queue successfully");
					}
													
				}//else message closed
			
			Response response = new Response(tradeAnywhereOrder.getErrorCode(), tradeAnywhereOrder.getMessage(), tradeAnywhereOrder);
			callStoredProc.close();
			callStoredProc = null;
		return response;
			
		}//try closed
		catch (SQLException sqlEx) {
		
			belmebexLogger.warn("TradeAnywhereExecution.cancelOrder: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			// To check whether DB is down or not
			if (checkSQLStatus(sqlEx, tradeAnywhereOrder.getClientCode(),tradeAnywhereOrder.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(tradeAnywhereOrder));
			}
			
			return new Response(-1, "TradeAnywhereExecution.cancelOrder: Exception occurred "+sqlEx.getLocalizedMessage(), null);
			
			
		}// closing SQLEx
		catch (Exception e) {
		
			belmebexLogger.warn("TradeAnywhereExecution.cancelOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		
		}// Closing of catch(Exception)
	}
	
	

	/**
	 * Modifies an existing order by its transaction id. On success, the returned packet is queued.
	 * If queuing fails, OREModifyOrderRequestReject records the modify as rejected.
	 */
	public Response modifyOrder(TradeAnywhereOrder tradeAnywhereOrder,Connection oraSql)
	{

		String packetToQueue = null;
		int QueueNumber = 0;
		String queueName = null;
		boolean status =false;
		CallableStatement callStoredProc = null;
		// The call has 44 placeholders: 28 to 31 are out parameters and the rest are inputs.
		String sqlModifyOrder = " {call OREModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}"; 
		long tm = System.currentTimeMillis();
		
		try{
			
			belmebexLogger.debug("modifyOrder: Request received for user "+tradeAnywhereOrder.getClientCode()+" for "+tradeAnywhereOrder.getExchange()+" for tran id = "+tradeAnywhereOrder.getTranID());
			
			callStoredProc = oraSql.prepareCall(sqlModifyOrder);
			
			
			callStoredProc.setString(1,tradeAnywhereOrder.getSessionNo() );
			// The transaction id must parse as an int, as in cancelOrder.
			callStoredProc.setInt(2, Integer.parseInt(tradeAnywhereOrder.getTranID()));
			
			callStoredProc.setString(3, tradeAnywhereOrder.getClientCode());
			callStoredProc.setString(4, tradeAnywhereOrder.getTradingAccount());
	    	callStoredProc.setString(5, tradeAnywhereOrder.getPassword());
	    	callStoredProc.setString(6, tradeAnywhereOrder.getExchange());
	    	// Quantity is bound as a double here, while OREAddOrder receives it as an int.
	    	callStoredProc.setDouble(7, tradeAnywhereOrder.getQuantity());
	    	callStoredProc.setDouble(8, tradeAnywhereOrder.getPrice());
	    	callStoredProc.setDouble(9, tradeAnywhereOrder.getTriggerPrice());
	    	callStoredProc.setString(10, tradeAnywhereOrder.getMarket());
	    	callStoredProc.setInt(11, tradeAnywhereOrder.getSource());
	       
	    	callStoredProc.setString(12, tradeAnywhereOrder.getOrderTerms());
	    	callStoredProc.setString(13, tradeAnywhereOrder.getBuySellType());
	    	
	    	callStoredProc.setInt(14, tradeAnywhereOrder.getMinQuantity());
	    	callStoredProc.setString(15, tradeAnywhereOrder.getDeliveryTerms());
	    	
	    	//REMOVE 0 from GTD and GTCDATE
	    	if(tradeAnywhereOrder.getTermValidity().equalsIgnoreCase("0"))
	    	{
	    		callStoredProc.setString(16, "");
	    	}
	    	else
	    		callStoredProc.setString(16, tradeAnywhereOrder.getTermValidity());
	    	
	    	callStoredProc.setString(17,tradeAnywhereOrder.getOrderPlacedBy());
	    	// The remaining quantity of the original order is passed alongside the new quantity.
	    	callStoredProc.setInt(18,tradeAnywhereOrder.getOrigRemainingQty());
	    	
	    	callStoredProc.setString(19, tradeAnywhereOrder.getSingleFillIndicator());
	    	
	    	callStoredProc.setString(20, tradeAnywhereOrder.getMarketSegment());
	    	
	    	callStoredProc.setString(21, tradeAnywhereOrder.getRemarks());
	    	callStoredProc.setInt(22, tradeAnywhereOrder.getMatchedInd());
	    	callStoredProc.setString(23, tradeAnywhereOrder.getCounterPartyBrokerID());
	    	callStoredProc.setString(24, tradeAnywhereOrder.getAuctionNo());
	    	callStoredProc.setInt(25, tradeAnywhereOrder.getDisclosedQuantity());
	    	
	    	callStoredProc.setString(26, tradeAnywhereOrder.deliveryFlag);
	    	//AONFLAG
	    	callStoredProc.setInt(27, tradeAnywhereOrder.AONFlag);
	    	
			// Out parameters: 28 is the error code, 29 the message, 30 the packet to queue and 31
			// the queue number.
			callStoredProc.registerOutParameter(28, Types.INTEGER);
	    	callStoredProc.registerOutParameter(29, Types.VARCHAR);
	    	callStoredProc.registerOutParameter(30, Types.VARCHAR);
	    	callStoredProc.registerOutParameter(31, Types.INTEGER);
	    	callStoredProc.setDouble(32,tradeAnywhereOrder.getProtPercent());
						
	    	callStoredProc.setString(33,tradeAnywhereOrder.getScrip());
	    	callStoredProc.setBoolean(34,tradeAnywhereOrder.getSolicited());
			callStoredProc.setBoolean(35,tradeAnywhereOrder.getWork());
			callStoredProc.setInt(36,tradeAnywhereOrder.getLot());
			callStoredProc.setDouble(37,tradeAnywhereOrder.getSlicePer());
			callStoredProc.setString(38,tradeAnywhereOrder.getFromDate());			
			callStoredProc.setString(39,tradeAnywhereOrder.getToDate());
			
			callStoredProc.setString(40,tradeAnywhereOrder.getOrderState());
			
			callStoredProc.setString(41,tradeAnywhereOrder.getExecutionType());
			callStoredProc.setDouble(42,tradeAnywhereOrder.getFaOrderID()); 
					
			callStoredProc.setInt(43,tradeAnywhereOrder.isBTST());
			callStoredProc.setString(44,tradeAnywhereOrder.getAdditionalParams()); 
			
			callStoredProc.execute();
			
			tradeAnywhereOrder.setErrorCode(callStoredProc.getInt(28));
			tradeAnywhereOrder.setMessage(callStoredProc.getString(29));
			 packetToQueue	 =  callStoredProc.getString(30);
			
			 QueueNumber = callStoredProc.getInt(31);
			if(tradeAnywhereOrder.getErrorCode()!=0){
				belmebexLogger.debug("modifyOrder: User "+tradeAnywhereOrder.getClientCode()+"'s request for modify order failed with message "+tradeAnywhereOrder.getMessage()+
				" in " +(System.currentTimeMillis()-tm)+"ms.");
				}
			else {
					belmebexLogger.info("modifyOrder: User "+tradeAnywhereOrder.getClientCode()+"'s request for modify order was successful in " +(System.currentTimeMillis()-tm)+"ms.");	
					if(packetToQueue!=null && !packetToQueue.isEmpty())
					{
						// The queue name is the lower-cased exchange plus the returned queue
						// number, as in the other two operations.
						queueName = tradeAnywhereOrder.getExchange().toLowerCase()+QueueNumber;   
						
						if (queueName!=null)
						{
										status = tradeSendToQueue.MQSend(packetToQueue,queueName);
						}
						// the packet could not be queued: record the modify request as rejected
						if(status == false)
						{
					   	    try{
					   
						   		sqlModifyOrder = " {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";	
					   		
						   		callStoredProc = oraSql.prepareCall(sqlModifyOrder);
								callStoredProc.setString(1, tradeAnywhereOrder.getTranID());
								callStoredProc.setString(2,tradeAnywhereOrder.getExchange());
								// -99801 is written to the database and stored on the order. The
								// Response returned below carries -99802.
								callStoredProc.setInt(3, -99801);
								callStoredProc.setString(4,"Error while placing Order in Queue"+queueName);
								
								// Index 5 is always 0 on this path, matching the sixth argument of
								// OREAddOrderResponse in placeOrder.
								callStoredProc.setDouble(5,0);
								
								//for procedure out values
								callStoredProc.registerOutParameter(6, Types.INTEGER);
								callStoredProc.registerOutParameter(7, Types.VARCHAR);
								callStoredProc.execute();
								callStoredProc.close();
								callStoredProc = null;
								tradeAnywhereOrder.setMessage("Error while placing Modify Order in Queue");
								tradeAnywhereOrder.setErrorCode(-99801);
								if(tradeAnywhereOrder.getErrorCode()==0)
							   	 {
							   belmebexLogger.debug("Error while placing Order in Queue :"+queueName);
							   	 }
							   	 Response response = new Response(-99802, "Modify order rejected due to system error, kindly try after some time.", tradeAnywhereOrder);
							   	 return response;
								
						   		}
					   		catch (Exception eR)
					   		{
					   			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+eR.getLocalizedMessage());
					   			return errorResponse(eR);							    	 
					   		}
						}
						belmebexLogger.debug("Message sent to queue successfully");
					}
													
				}//else message closed
			
			// The Response is built from the order's fields before the statement is closed.
			Response response = new Response(tradeAnywhereOrder.getErrorCode(), tradeAnywhereOrder.getMessage(), tradeAnywhereOrder);
			callStoredProc.close();
			callStoredProc = null;
			return response;
			
		}
		catch (SQLException sqlEx) {
		
			belmebexLogger.warn("TradeAnywhereExecution.modifyOrder: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			// To check whether DB is down or not
			if (checkSQLStatus(sqlEx, tradeAnywhereOrder.getClientCode(),tradeAnywhereOrder.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(tradeAnywhereOrder));
			}
			
			return new Response(-1, "TradeAnywhereExecution.modifyOrder: Exception occurred "+sqlEx.getLocalizedMessage(), null);
			
			
		}// closing SQLEx
		catch (Exception e) {
		
			belmebexLogger.warn("TradeAnywhereExecution.modifyOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		
		}// Closing of catch(Exception)
	}
}
