package com.belmebex.tradeanywhere.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Executes order and trade changes through stored procedures on a caller-supplied connection and
 * forwards any packet a procedure returns to a message queue. Each public method catches its own
 * exceptions and returns a Response rather than throwing.
 */
public class TradeAnywhereExecution extends FinalExecution {
	
	private static BelmebexLogger   belmebexLogger;
	private TradeAnywhereOrderToQueue tradeSendToQueue;	
	
	static{
		belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	}

	/**
	 * Modifies the given order.
	 * 
	 * @param order Instance of TradeAnywhereOrder
	 * @param conn Instance of Connection object
	 * @return An instance of Response object
	 */
	public Response modifyOrder(TradeAnywhereOrder order, Connection conn) {
		String packetToQueue = null;
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;
		CallableStatement callStoredProc = null;
		String sqlModifyOrder = " {call OREModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		
		try{
			belmebexLogger.debug(new StringBuilder("modifyOrder: Request received for user ").append(order.getClientCode())
					.append(" for ").append(order.getExchange()).append(" for tran id = ").append(order.getTranID()).toString());
			
			callStoredProc = conn.prepareCall(sqlModifyOrder);
			callStoredProc.setString(1,order.getSessionNo());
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
			callStoredProc.setString(16,order.getTermValidity());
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
		
			callStoredProc.registerOutParameter(28,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(29,java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(30,java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(31,java.sql.Types.INTEGER);
		
			// Outputs must be read only after execute: 28 is the error code, 29 the message, 30
			// the packet to forward and 31 the queue number.
			callStoredProc.execute();
		
			order.setErrorCode(callStoredProc.getInt(28));
			order.setMessage(callStoredProc.getString(29));
			packetToQueue = callStoredProc.getString(30);
			QueueNumber = callStoredProc.getInt(31);
		
			//Check Error Code
			if(order.getErrorCode() != 0){
				belmebexLogger.debug(new StringBuilder("modifyOrder: User ").append(order.getClientCode())
						.append("'s request for modify order failed with message ")
						.append(order.getMessage()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			}else{	
				belmebexLogger.info(new StringBuilder("modifyOrder: User ").append(order.getClientCode())
						.append("'s request for modify order was successful in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			
				//Send the packet to the queue if one was returned
				if(packetToQueue != null && !packetToQueue.equals("")){
					// The queue name is the exchange code in lower case followed by the queue
					// number, so exchange "NSE" with queue 3 gives "nse3". The exchange must be
					// non-null here, otherwise the call throws and the general handler answers.
					queueName = new StringBuilder(String.valueOf(order.getExchange().toLowerCase())).append(QueueNumber).toString();
					belmebexLogger.debug(new StringBuilder("Try Sending Message to ").append(queueName).toString());
				
					// Always true after the build above, so a non-empty packet always reaches
					// MQSend.
					if(queueName != null){
						status = tradeSendToQueue.MQSend(packetToQueue,queueName);
					}
				
					// A failed send leaves the modification recorded by the first procedure, so a
					// separate procedure is run to reject it with code -99801 and the fixed text.
					// The caller is then given -99802 whatever that procedure returns.
					if(status == false)	{
						belmebexLogger.debug("Message Sending Failed...");
						//Rejecting the modify request
						try{
							sqlModifyOrder = " {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";
							// The first statement is still open when this one replaces it and is
							// never closed on this path.
							callStoredProc = conn.prepareCall(sqlModifyOrder);
							// Here the tran ID is passed as a string, whereas the modify call
							// parsed it to an integer.
							callStoredProc.setString(1,order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							callStoredProc.setInt(3,-99801);
							callStoredProc.setString(4,"Error while placing Order in Queue");
							callStoredProc.setDouble(5,0.00);
				   
							callStoredProc.registerOutParameter(6,java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(7,java.sql.Types.VARCHAR);
				   
							callStoredProc.execute();
				   
							order.setErrorCode(callStoredProc.getInt(6));
							order.setMessage(callStoredProc.getString(7));
				   
							callStoredProc.close();
							callStoredProc = null;
				   
							if(order.getErrorCode() == 0){
								belmebexLogger.debug(new StringBuilder("Error while Modifying Order in Queue :").append(queueName).toString());
							}
							Response response = new Response(-99802,"Modify order rejected due to system error, kindly try after some time.",order);
							return response;
						}catch(Exception eR){
							belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.ModifyOrder: Exception occurred ").append(eR.getLocalizedMessage()).toString());
							return errorResponse(eR);
						} 
					}else{
						belmebexLogger.debug("Message sent to queue successfully");
					}
				}
			}
			// Reached when the procedure reported an error, when there was no packet, or when the
			// send succeeded. The Response carries the procedure's own code and message.
			callStoredProc.close();
			callStoredProc = null;
			Response response = new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		}catch(SQLException sqlEx){
				belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.modifyOrder: Exception occurred ")
				.append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
				// checkSQLStatus decides whether the failure counts as a database outage. Only
				// then does the caller get the shared DB-failure code and payload; otherwise it
				// gets -1 with no order.
				if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())){
					return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(order));
				}
		return new Response(-1,new StringBuilder("TradeAnywhereExecution.modifyOrder: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);			
		}catch(Exception e){
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.modifyOrder: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}
	
	/**
	 * Modifies the given trade.
	 * 
	 * @param order Instance of TradeAnywhereOrder
	 * @param conn Instance of Connection object
	 * @return An instance of Response object
	 */
	public Response modifyTrade(TradeAnywhereOrder order, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlPlaceOrder = " {call ORETradeModification (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		 	    
		/* Call the stored procedure to modify the trade. */
		try{
			belmebexLogger.debug(new StringBuilder("modifyTrade: Request received for user ").append(order.getClientCode())
					.append(" for ").append(order.getExchange()).append(".").append(order.getScrip()).toString());
			
			callStoredProc = conn.prepareCall(sqlPlaceOrder);
			callStoredProc.setString(1,order.getSessionNo());
			callStoredProc.setString(2,order.getClientCode());
			callStoredProc.setInt(3,order.getSource());
			callStoredProc.setString(4,order.getAccRefCode());
			callStoredProc.setString(5,order.getTradingAccount());
			callStoredProc.setString(6,order.getPassword());			
			callStoredProc.setString(7,order.getExchange());
			callStoredProc.setString(8,order.getScrip());
			callStoredProc.setInt(9,order.getQuantity());
			callStoredProc.setDouble(10,order.getPrice());
			callStoredProc.setString(11,order.getMarket());
			callStoredProc.setString(12,order.getOrderTerms());
			callStoredProc.setString(13,order.getBuySellIndicator());
			callStoredProc.setString(14,order.getBuySellType());
			callStoredProc.setDouble(15,order.getTriggerPrice());
			callStoredProc.setInt(16,order.getMinQuantity());		
			callStoredProc.setString(17,order.getDeliveryTerms());		
			callStoredProc.setString(18,order.getSingleFillIndicator());
			callStoredProc.setString(19,order.getTermValidity());
			callStoredProc.setString(20,order.getMarketSegment());
			callStoredProc.setString(21,order.getCurrency());
			callStoredProc.setString(22,order.getOrderPlacedBy());
			callStoredProc.setString(23,order.getRemarks());		
			callStoredProc.setString(24,order.getAuctionNo());
			callStoredProc.setString(25,order.getCounterPartyBrokerID());
			callStoredProc.setInt(26,order.getDisclosedQuantity());
			callStoredProc.setInt(27,order.getMatchedInd());			
			
			callStoredProc.setString(28,order.productType);
			callStoredProc.setString(29,order.orderType);
			callStoredProc.setString(30,order.spreadScrip);
			callStoredProc.setString(31,order.AMOBulkIndicator);
			
			callStoredProc.setString(32,order.deliveryFlag);
			callStoredProc.setInt(33,order.AONFlag);
			
			//Margin Plus Parameters
			callStoredProc.setString(34,null);
			callStoredProc.setString(35,null);
			callStoredProc.setString(36,null);
			callStoredProc.setString(37,null);
			callStoredProc.setString(38,null);
			
			//AMO Cover Order Parameters 
			callStoredProc.setInt(39,0); 
			callStoredProc.setInt(40,0);
			
			//Margin Plus Parameters Continued
			callStoredProc.setDouble(41,0.00);
			callStoredProc.setDouble(42,0.00);
			callStoredProc.setString(43,"0");
			callStoredProc.setString(44,"0");
			
			callStoredProc.setString(45,order.exchangeOrderID);
			callStoredProc.setString(46,order.exchangeTradeId);
			callStoredProc.setInt(47,order.tradeModifyType);
			
			callStoredProc.registerOutParameter(48,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(49,java.sql.Types.DECIMAL);
			callStoredProc.registerOutParameter(50,java.sql.Types.VARCHAR);
			
			callStoredProc.execute();
			
			order.setErrorCode(callStoredProc.getInt(48));
			// Output 49 is registered as DECIMAL but read with getInt, so any fraction is dropped.
			// A SQL NULL comes back as 0 and becomes "0".
			order.setTranID(new StringBuilder().append(callStoredProc.getInt(49)).toString());
			order.setMessage(callStoredProc.getString(50));
			
			//Check Error Code
			if(order.getErrorCode() != 0){
				belmebexLogger.debug(new StringBuilder("modifyTrade: User ").append(order.getClientCode())
						.append("'s request for modifying trade failed with message ")
						.append(order.getMessage()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			}else{
				belmebexLogger.info(new StringBuilder("modifyTrade: User ").append(order.getClientCode())
						.append("'s request for modifying trade was successful with tranID = ")
						.append(order.getTranID()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			}
			
			// Unlike modifyOrder, nothing is forwarded to a queue; the procedure's code and
			// message are returned as they are.
			callStoredProc.close();
			callStoredProc = null;
			Response response = new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		}catch(SQLException sqlEx){
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.modifyTrade: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())){
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(order));
			}
			return new Response(-1,new StringBuilder("TradeAnywhereExecution.modifyTrade: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
		}catch(Exception e){
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.modifyTrade: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}
	
	/**
	 * Places the given margin plus order and its associated stop-loss and profit making orders.
	 * 
	 * @param order Instance of TradeAnywhereOrder
	 * @param conn Instance of Connection object
	 * @return An instance of Response object
	 */
	public Response placeMarginPlusOrder(TradeAnywhereOrder order, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlPlaceOrder = " {call OREAddMarginPlusOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		 	    
		/* Call the stored procedure to place the order. */
		try{
			TradeAnywhereMarginOrder marginOrder=(TradeAnywhereMarginOrder)order;
			belmebexLogger.debug(new StringBuilder("placeMarginPlusOrder: Request received for user ").append(order.getClientCode())
					.append(" for ").append(order.getExchange()).append(".").append(order.getScrip()).toString());
			
			callStoredProc = conn.prepareCall(sqlPlaceOrder);
			callStoredProc.setString(1,order.getSessionNo());
			callStoredProc.setString(2,order.getClientCode());
			callStoredProc.setInt(3,order.getSource());
			callStoredProc.setString(4,order.getAccRefCode());
			callStoredProc.setString(5,order.getTradingAccount());
			callStoredProc.setString(6,order.getPassword());			
			callStoredProc.setString(7,order.getExchange());
			callStoredProc.setString(8,order.getScrip());
			callStoredProc.setInt(9,order.getQuantity());
			callStoredProc.setDouble(10,order.getPrice());
			callStoredProc.setString(11,order.getMarket());
			callStoredProc.setString(12,order.getOrderTerms());
			callStoredProc.setString(13,order.getBuySellIndicator());
			callStoredProc.setString(14,order.getBuySellType());
			callStoredProc.setDouble(15,order.getTriggerPrice());
			callStoredProc.setInt(16,order.getMinQuantity());		
			callStoredProc.setString(17,order.getDeliveryTerms());		
			callStoredProc.setString(18,order.getSingleFillIndicator());
			callStoredProc.setString(19,order.getTermValidity());
			callStoredProc.setString(20,order.getMarketSegment());
			callStoredProc.setString(21,order.getCurrency());
			callStoredProc.setString(22,order.getOrderPlacedBy());
			callStoredProc.setString(23,order.getRemarks());		
			callStoredProc.setString(24,order.getAuctionNo());
			callStoredProc.setString(25,order.getCounterPartyBrokerID());
			callStoredProc.setInt(26,order.getDisclosedQuantity());
			callStoredProc.setInt(27,order.getMatchedInd());			
			
			callStoredProc.setString(28,order.productType);
			callStoredProc.setString(29,order.orderType);
			callStoredProc.setString(30,order.spreadScrip);
			callStoredProc.setString(31,order.AMOBulkIndicator);
			
			callStoredProc.setString(32,order.deliveryFlag);
			callStoredProc.setInt(33,order.AONFlag);
			
			//Margin Plus Parameters
			callStoredProc.setString(34,null);
			callStoredProc.setString(35,null);
			callStoredProc.setString(36,null);
			callStoredProc.setString(37,null);
			callStoredProc.setString(38,null);
			
			//AMO Cover Order Parameters 
			callStoredProc.setInt(39,0); 
			callStoredProc.setInt(40,0);
					
			//Margin Plus Parameters Continued
			callStoredProc.setDouble(41,marginOrder.getStoplossPrice());
			callStoredProc.setDouble(42,marginOrder.getProfitmakingPrice());
			callStoredProc.setString(43,"0");
			callStoredProc.setString(44,"0");
					
			//Out Parameters
			callStoredProc.registerOutParameter(45,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(46,java.sql.Types.DECIMAL);
			callStoredProc.registerOutParameter(47,java.sql.Types.DECIMAL);
			callStoredProc.registerOutParameter(48,java.sql.Types.DECIMAL);
			callStoredProc.registerOutParameter(49,java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(50,java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(51,java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(52,java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(53,java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(54,java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(55,java.sql.Types.INTEGER);
					
			//Cover Order 
			callStoredProc.setInt(56,0); 
			//Margin Plus
			callStoredProc.setInt(57,order.getSquareOffBit());
			//Client Type
			callStoredProc.setString(58,"");
					
			callStoredProc.registerOutParameter(59,java.sql.Types.DECIMAL);
			
			callStoredProc.execute();
			
			order.setErrorCode(callStoredProc.getInt(45));
			// The single code at 45 is copied to all three legs, so the stop-loss and profit legs
			// never carry a code of their own from this call.
			marginOrder.setErrorCode2(callStoredProc.getInt(45));
	    	marginOrder.setErrorCode3(callStoredProc.getInt(45));
	    	marginOrder.setLimitPrice(callStoredProc.getInt(59));
	    	
	    	// Builds a comma-joined list of tran IDs for the success log only, such as
	    	// "101,102,103". wasNull checks the column read just before it, so a stop-loss or
	    	// profit leg returned as NULL is left out.
	    	String tranid = new StringBuilder(String.valueOf(callStoredProc.getInt(46))).toString();
	    	
	    	String temp = new StringBuilder(String.valueOf(callStoredProc.getInt(47))).toString();
	        if(!callStoredProc.wasNull())
	        	tranid = new StringBuilder(String.valueOf(tranid)).append(",").append(temp).toString();
	        
	        temp = new StringBuilder(String.valueOf(callStoredProc.getInt(48))).toString();
	        if(!callStoredProc.wasNull())
	        	tranid = new StringBuilder(String.valueOf(tranid)).append(",").append(temp).toString();
	        	
			// These setters do not use wasNull, so a NULL leg ID is stored as "0".
			order.setTranID(new StringBuilder().append(callStoredProc.getInt(46)).toString());
			marginOrder.setTranIDSL(new StringBuilder().append(callStoredProc.getInt(47)).toString());
			marginOrder.setTranIDTP(new StringBuilder().append(callStoredProc.getInt(48)).toString());
	       
	       order.setMessage(callStoredProc.getString(49));
	       marginOrder.setMessage2(callStoredProc.getString(50));
	       marginOrder.setMessage3(callStoredProc.getString(51));
			
			//Check Error Code
			if(order.getErrorCode() != 0){
				belmebexLogger.debug(new StringBuilder("placeMarginPlusOrder: User ").append(order.getClientCode())
						.append("'s request for placing order failed with message ")
						.append(order.getMessage()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			}else{
				belmebexLogger.info(new StringBuilder("placeMarginPlusOrder: User ").append(order.getClientCode())
						.append("'s request for placing order was successful with tranIDs = ")
						.append(tranid).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
				
				// One queue name, built from output 55, is used for all three packets. The packets
				// at 52, 53 and 54 belong to the main, stop-loss and profit legs.
				int QueueNumber = callStoredProc.getInt(55);
				String queueName = new StringBuilder(String.valueOf(order.getExchange().toLowerCase())).append(QueueNumber).toString();
				int code;
		
				String packetToQueue = callStoredProc.getString(52);
				code = sendPacket(queueName,packetToQueue,callStoredProc,conn,order,1,order.getTranID());
				
				// A send result different from the stored error code (0 on this branch) means the
				// main packet was not delivered. The two dependent legs are then rejected instead
				// of sent, and the response is built from that code.
				if(code != order.getErrorCode()){
					// The statement is closed and cleared before rejectOrder runs, so the calls
					// below receive null and must not read outputs from it.
					callStoredProc.close();
				    callStoredProc = null;
				    rejectOrder(queueName,callStoredProc,conn,marginOrder,2,marginOrder.getTranIDSL());
					rejectOrder(queueName,callStoredProc,conn,marginOrder,3,marginOrder.getTranIDTP());
					return getOrderResponse(code, order);
				}else{
					packetToQueue = callStoredProc.getString(53);
					// The results of the stop-loss and profit sends are not checked; the final
					// response reflects only the main leg.
					code = sendPacket(queueName,packetToQueue,callStoredProc,conn,order,2,marginOrder.getTranIDSL());
					
					packetToQueue = callStoredProc.getString(54);
					code = sendPacket(queueName,packetToQueue,callStoredProc,conn,order,3,marginOrder.getTranIDTP());
				}
			}			
			// Left open until after the leg sends because sendPacket reads outputs from it.
			callStoredProc.close();
			callStoredProc = null;
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		}catch(SQLException sqlEx){
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred ")
					.append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())){
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(order));
			}
			return new Response(-1,new StringBuilder("TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred ")
		.append(sqlEx.getLocalizedMessage()).toString(), null);
		}catch(Exception e){
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}
}
