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

/**
 * Executes trading requests through stored procedures: rejecting an order instruction,
 * modifying an order and modifying an order instruction. Modifications that return a packet
 * are pushed onto the exchange queue.
 */
public class TradeAnywhereExecution extends FinalExecution
{
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(TradeAnywhereExecution.class);
	
	private TradeAnywhereOrderToQueue tradeSendToQueue;
	
	/**
	 * To reject generated order instruction
	 * @param order
	 * @param conn
	 * @return Response
	 */
	public Response rejectOrderInstruction(TradeAnywhereOrder order,Connection conn){
		
		String packetToQueue = null;
		int QueueNumber=0;
		String queueName = null;
		boolean status = false;
		CallableStatement callStoredProc = null;
		String sqlCancelOrder = " {call OreRejectOI (?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try
		{

			belmebexLogger.debug("reject order instruction: Request received for user "+
					order.getClientCode()+" for "+ order.getExchange()+" for faOrder id = "+order.getFaOrderID());
			
			callStoredProc = conn.prepareCall(sqlCancelOrder);
            callStoredProc.setString(1,order.getSessionNo());
            callStoredProc.setDouble(2,order.getFaOrderID());
            callStoredProc.setString(3,order.getPassword());
            callStoredProc.setString(4,order.getOrderPlacedBy());
            callStoredProc.setInt(5,order.getSource());
            callStoredProc.setString(6,order.getRemarks());
            callStoredProc.registerOutParameter(7,Types.INTEGER);
            callStoredProc.registerOutParameter(8,Types.VARCHAR);
            callStoredProc.execute();
            
            // Output 7 holds the error code and output 8 the message. Both are copied onto the
            // order, so the final Response echoes whatever the procedure reported.
            order.setErrorCode(callStoredProc.getInt(7));
            order.setMessage(callStoredProc.getString(8));
            
			// A non-zero code from the procedure is a business rejection and is only logged at
			// debug level. The code and message still reach the caller through the Response below.
			if(order.getErrorCode() != 0){
				belmebexLogger.debug("rejectOrderInstruction: User "+order.getClientCode() + "'s request for cance order failed with message "+
						order.getMessage()+ " in "+(System.currentTimeMillis() - tm)+"ms.");
				
			}else{
				belmebexLogger.info("cancelOrder: User "+order.getClientCode() + "'s request for cancel order was successful in "+
						(System.currentTimeMillis() - tm)+"ms.");
				// packetToQueue is not assigned anywhere in this method, so this queue branch does
				// not run here.
				if(packetToQueue != null && packetToQueue != ""){
					queueName = order.getExchange().toLowerCase()+QueueNumber;
					if(queueName != null)
						status = tradeSendToQueue.MQSend(packetToQueue, queueName);					
					if(status == false){
						try{
					
						sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";

						callStoredProc = conn.prepareCall(sqlCancelOrder);
                        callStoredProc.setString(1,order.getTranID());
                        callStoredProc.setString(2,order.getExchange());
                        callStoredProc.setInt(3,-99802);
                        callStoredProc.setString(4,"Error while placing Order in Queue"+queueName);
                        callStoredProc.registerOutParameter(5,Types.INTEGER);
                        callStoredProc.registerOutParameter(6,Types.VARCHAR);
                        callStoredProc.execute();
						
						callStoredProc.close();
						callStoredProc = null;

						order.setMessage("Error while Cancel Order in Queue");
						order.setErrorCode(-99802);
						
						if(order.getErrorCode() == 0)
							belmebexLogger.info("Error while placing Order in Queue :"+queueName);
						
						return new Response(-99802, 
				    			"Placing Cancel order rejected due to invalid Queue Name.", order);
						}catch(Exception eR){
							belmebexLogger.warn("TradeAnywhereExecution.rejectOrderInstruction: Exception occurred "+
									eR.getLocalizedMessage());
							return errorResponse(eR);
						}					
					}else{
						belmebexLogger.debug("Message sent to queue successfully");
					}
				}
				
			}
			callStoredProc.close();
			callStoredProc = null;
				
			// On both the success and the rejection path the caller receives the procedure's own
			// code and message.
			return new Response(order.getErrorCode(), order.getMessage(),order);
			
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.rejectOrderInstruction: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
			// A SQL failure is first classified by checkSQLStatus. A database-level failure gets
			// the generic DB response built from the order, otherwise the exception text is
			// returned with code -1.
			if(checkSQLStatus(sqlEx, order.getClientCode(),order.getOrderPlacedBy())){
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}else{
				return new Response(-1,
	    				 "1010^-1^TradeAnywhereExecution.rejectOrderInstruction: Exception occurred "+sqlEx.getLocalizedMessage(),null);				
			}
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.rejectOrderInstruction: Exception occurred "+e.getLocalizedMessage());
			return new Response(-1,
    				 "1010^-1^TradeAnywhereExecution.rejectOrderInstruction: Exception occurred "+e.getLocalizedMessage(),null);
		}
	}//End of rejectOrderInstruction method
	
    	
    /**
     * Modify Order
     * @param order
     * @param conn
     * @return Response
     */

    public Response modifyOrder(TradeAnywhereOrder order,Connection conn){
        
        String packetToQueue = null;
		int QueueNumber=0;
		String queueName = null;
		boolean status = false;
    	CallableStatement callStoredProc = null;
        String sqlModifyOrder = " {call OREModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try
        {
        	
        		belmebexLogger.debug("modifyOrder: Request received for user "+
        				order.getClientCode()+" for "+ order.getExchange()+" for tran id = "+order.getTranID());
        		
        		callStoredProc = conn.prepareCall(sqlModifyOrder);
                callStoredProc.setString(1,order.getSessionNo());
                // A tran id that is not a plain integer throws NumberFormatException here; the
                // general catch turns it into a -1 response before the procedure is called.
                callStoredProc.setInt(2,Integer.parseInt(order.getTranID()));
                callStoredProc.setString(3,order.getClientCode());
                callStoredProc.setString(4,order.getTradingAccount());
                callStoredProc.setString(5,order.getPassword());
                callStoredProc.setString(6,order.getExchange());
                callStoredProc.setDouble(7,order.getQuantity());
                callStoredProc.setDouble(8,order.getPrice());
                callStoredProc.setDouble(9,order.getTriggerPrice());
                callStoredProc.setString(10,order.getMarket());
                callStoredProc.setInt(11,order.getSource());
                callStoredProc.setString(12,order.getOrderTerms());
                callStoredProc.setString(13,order.getBuySellType());
                callStoredProc.setInt(14,order.getMinQuantity());
                callStoredProc.setString(15,order.getDeliveryTerms());
                // Parameter 16 is skipped here on purpose, because it is filled by the term
                // validity check below. JDBC only needs every placeholder bound before execute, so
                // the order of the setter calls does not matter.
                callStoredProc.setString(17,order.getOrderPlacedBy());
                callStoredProc.setInt(18,order.getOrigRemainingQty());
                callStoredProc.setString(19,order.getSingleFillIndicator());
                callStoredProc.setString(20,order.getMarketSegment());
                callStoredProc.setString(21,order.getRemarks());
                callStoredProc.setInt(22,order.getMatchedInd());
                callStoredProc.setString(23,order.getCounterPartyBrokerID());
                callStoredProc.setString(24,order.getAuctionNo());
                callStoredProc.setInt(25,order.getDisclosedQuantity());
                callStoredProc.setString(26,order.deliveryFlag);
                callStoredProc.setInt(27,order.AONFlag);
                // A term validity of "0" is sent to the procedure as an empty string, and any
                // other value is passed as it is. A null term validity throws here and ends in the
                // general -1 response.
                if(order.getTermValidity().equalsIgnoreCase("0")){
                    callStoredProc.setString(16,"");
                }else{
                    callStoredProc.setString(16,order.getTermValidity());
                }
                // The outputs are error code (28), message (29), the packet for the exchange queue
                // (30) and the queue number (31). Inputs 32 and 33 still come after them in the
                // call.
                callStoredProc.registerOutParameter(28,Types.INTEGER);
                callStoredProc.registerOutParameter(29,Types.VARCHAR);
                callStoredProc.registerOutParameter(30,Types.VARCHAR);
                callStoredProc.registerOutParameter(31,Types.INTEGER);
                callStoredProc.setDouble(32,order.getProtPer());
                callStoredProc.setDouble(33,order.getFaOrderID());
                callStoredProc.execute();
                
                order.setErrorCode(callStoredProc.getInt(28));
                order.setMessage(callStoredProc.getString(29));
                // The packet is only pushed to a queue when the procedure returns a non-empty one
                // and reports error code 0.
                packetToQueue = callStoredProc.getString(30);
                QueueNumber = callStoredProc.getInt(31);
        		if (order.getErrorCode() != 0){
        			belmebexLogger.debug("modifyOrder: User "+order.getClientCode() + "'s request for modify order failed with message "+
                            order.getMessage()+ " in "+(System.currentTimeMillis() - tm)+"ms.");
        		}else{
        			belmebexLogger.info("modifyOrder: User "+order.getClientCode() + "'s request for modify order was successful in "+
                            (System.currentTimeMillis() - tm)+"ms.");

        			if(packetToQueue != null && !packetToQueue.isEmpty()){
						// The queue name is the lower-cased exchange plus the returned number, so
						// exchange "NSE" with queue number 2 gives "nse2".
						queueName = order.getExchange().toLowerCase()+QueueNumber;
						if(queueName != null)
							status = tradeSendToQueue.MQSend(packetToQueue, queueName);					
						// When the send fails, the modification is rolled back through the reject
						// procedure, which records the queue error against the tran id.
						if(status == false){
							try{
						    	sqlModifyOrder = " {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";
		
							 	callStoredProc = conn.prepareCall(sqlModifyOrder);
                                callStoredProc.setString(1,order.getTranID());
                                callStoredProc.setString(2,order.getExchange());
                                callStoredProc.setInt(3,-99801);
                                callStoredProc.setString(4,"Error while placing Order in Queue"+queueName);
                                callStoredProc.setDouble(5,0);
                                callStoredProc.registerOutParameter(6,Types.INTEGER);
                                callStoredProc.registerOutParameter(7,Types.VARCHAR);
                                callStoredProc.execute();
								
								callStoredProc.close();
								callStoredProc = null;
		
								order.setMessage("Error while placing Modify Order in Queue");
								order.setErrorCode(-99801);
								
								if(order.getErrorCode() == 0)
									belmebexLogger.info("Error while placing Order in Queue :"+queueName);
								
								// This return leaves the method early, so the statement for this
								// reject call is closed above and the outer close is never
								// reached.
								return new Response(-99802, 
						    			"Modify order rejected due to invalid Queue Name.", order);
							}catch(Exception eR){
								belmebexLogger.warn("TradeAnywhereExecution.modifyOrder: Exception occurred "+
										eR.getLocalizedMessage());
								return errorResponse(eR);
							}				
						}else{
							belmebexLogger.debug("Message sent to queue successfully");
						}
					}
        				
        		}
        		// Closed only on the normal path. The exception paths return without closing the
        		// statement.
        		callStoredProc.close();
        		callStoredProc = null;
        	
        	return new Response(order.getErrorCode(), order.getMessage(),order); 
        	      
        } catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.modifyOrder: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
			// checkSQLStatus decides whether the SQL failure counts as a database failure, which
			// gets the generic DB response. Any other SQL error is returned as a -1 response with
			// the message text and no order.
			if(checkSQLStatus(sqlEx, order.getClientCode(),order.getOrderPlacedBy())){
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}else{
				return new Response(-1,
	    				 "1010^-1^TradeAnywhereExecution.modifyOrder: Exception occurred "+sqlEx.getLocalizedMessage(),null);				
			}
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.modifyOrder: Exception occurred "+e.getLocalizedMessage());
			return new Response(-1,
    				 "1010^-1^TradeAnywhereExecution.modifyOrder: Exception occurred "+e.getLocalizedMessage(),null);
		}
   }//End of modifyOrder method
    
	
	/**
     * Modify Order Instruction
     * @param order
     * @param conn
     * @return Response
     */

    public Response modifyOrderInstruction(TradeAnywhereOrder order,Connection conn){
        
        String packetToQueue = null;
		int QueueNumber=0;
		String queueName = null;
		boolean status = false;
    	CallableStatement callStoredProc = null;
        String sqlModifyOrder = " {call OREModifyOrderInstruction (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try
        {
        	
        		belmebexLogger.debug("modifyOrder: Request received for user "+
        				order.getClientCode()+" for "+ order.getExchange()+" for tran id = "+order.getTranID());
        		
        		callStoredProc = conn.prepareCall(sqlModifyOrder);
                callStoredProc.setString(1,order.getSessionNo());
                // Unlike modifyOrder, the instruction is keyed by the numeric faOrder id rather
                // than the tran id.
                callStoredProc.setDouble(2,order.getFaOrderID());
                callStoredProc.setString(3,order.getClientCode());
                callStoredProc.setString(4,order.getTradingAccount());
                callStoredProc.setString(5,order.getPassword());
                callStoredProc.setString(6,order.getExchange());
                callStoredProc.setDouble(7,order.getQuantity());
                callStoredProc.setDouble(8,order.getPrice());
                callStoredProc.setDouble(9,order.getTriggerPrice());
                callStoredProc.setString(10,order.getMarket());
                callStoredProc.setInt(11,order.getSource());
                callStoredProc.setString(12,order.getOrderTerms());
                callStoredProc.setString(13,order.getBuySellType());
                callStoredProc.setInt(14,order.getMinQuantity());
                callStoredProc.setString(15,order.getDeliveryTerms());
                callStoredProc.setString(17,order.getOrderPlacedBy());
                callStoredProc.setInt(18,order.getOrigRemainingQty());
                callStoredProc.setString(19,order.getSingleFillIndicator());
                callStoredProc.setString(20,order.getMarketSegment());
                callStoredProc.setString(21,order.getRemarks());
                callStoredProc.setInt(22,order.getMatchedInd());
                callStoredProc.setString(23,order.getCounterPartyBrokerID());
                callStoredProc.setString(24,order.getAuctionNo());
                callStoredProc.setInt(25,order.getDisclosedQuantity());
                callStoredProc.setString(26,order.deliveryFlag);
                callStoredProc.setInt(27,order.AONFlag);
                // This is the same term validity rule as in modifyOrder: "0" is sent as an empty
                // string.
                if(order.getTermValidity().equalsIgnoreCase("0")){
                    callStoredProc.setString(16,"");
                }else{
                    callStoredProc.setString(16,order.getTermValidity());
                }
                callStoredProc.registerOutParameter(28,Types.INTEGER);
                callStoredProc.registerOutParameter(29,Types.VARCHAR);
                callStoredProc.registerOutParameter(30,Types.VARCHAR);
                callStoredProc.registerOutParameter(31,Types.INTEGER);
                // Inputs 32 to 34 are the protection percentage and the two exchange ratios. This
                // procedure takes 34 parameters, one more than OREModifyOrder.
                callStoredProc.setDouble(32,order.getProtPer());
                callStoredProc.setDouble(33,order.getRatioBSE());
                callStoredProc.setDouble(34,order.getRatioNSE());
                callStoredProc.execute();
                
                order.setErrorCode(callStoredProc.getInt(28));
                order.setMessage(callStoredProc.getString(29));
                packetToQueue = callStoredProc.getString(30);
                QueueNumber = callStoredProc.getInt(31);
        		if (order.getErrorCode() != 0){
        			belmebexLogger.debug("modifyOrder: User "+order.getClientCode() + "'s request for modify order failed with message "+
                            order.getMessage()+ " in "+(System.currentTimeMillis() - tm)+"ms.");
        		}else{
        			belmebexLogger.info("modifyOrder: User "+order.getClientCode() + "'s request for modify order was successful in "+
                            (System.currentTimeMillis() - tm)+"ms.");

        			if(packetToQueue != null && !packetToQueue.isEmpty()){
						// The queue name is built the same way as in modifyOrder, for example
						// "bse" plus queue number 1 gives "bse1".
						queueName = order.getExchange().toLowerCase()+QueueNumber;
						if(queueName != null)
							status = tradeSendToQueue.MQSend(packetToQueue, queueName);					
						if(status == false){
							try{
						    	// A failed send is rolled back with the same reject procedure as a
						    	// modified order, keyed by the tran id.
						    	sqlModifyOrder = " {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";
		
							 	callStoredProc = conn.prepareCall(sqlModifyOrder);
                                callStoredProc.setString(1,order.getTranID());
                                callStoredProc.setString(2,order.getExchange());
                                callStoredProc.setInt(3,-99801);
                                callStoredProc.setString(4,"Error while placing Order in Queue"+queueName);
                                callStoredProc.setDouble(5,0);
                                callStoredProc.registerOutParameter(6,Types.INTEGER);
                                callStoredProc.registerOutParameter(7,Types.VARCHAR);
                                callStoredProc.execute();
								
								callStoredProc.close();
								callStoredProc = null;
		
								order.setMessage("Error while placing Modify Order in Queue");
								order.setErrorCode(-99801);
								
								if(order.getErrorCode() == 0)
									belmebexLogger.info("Error while placing Order in Queue :"+queueName);
								
								return new Response(-99802, 
						    			"Modify order rejected due to invalid Queue Name.", order);
							}catch(Exception eR){
								belmebexLogger.warn("TradeAnywhereExecution.modifyOrderInstruction: Exception occurred "+
										eR.getLocalizedMessage());
								return errorResponse(eR);
							}				
						}else{
							belmebexLogger.debug("Message sent to queue successfully");
						}
					}
        				
        		}
        		callStoredProc.close();
        		callStoredProc = null;
        	
        	return new Response(order.getErrorCode(), order.getMessage(),order); 
        	      
        } catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.modifyOrderInstruction: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
			// This is the same SQL error classification as in the other two methods.
			if(checkSQLStatus(sqlEx, order.getClientCode(),order.getOrderPlacedBy())){
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}else{
				return new Response(-1,
	    				 "1010^-1^TradeAnywhereExecution.modifyOrderInstruction: Exception occurred "+sqlEx.getLocalizedMessage(),null);				
			}
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.modifyOrderInstruction: Exception occurred "+e.getLocalizedMessage());
			return new Response(-1,
    				 "1010^-1^TradeAnywhereExecution.modifyOrderInstruction: Exception occurred "+e.getLocalizedMessage(),null);
		}
    }//End of modifyOrderInstruction
	
}
