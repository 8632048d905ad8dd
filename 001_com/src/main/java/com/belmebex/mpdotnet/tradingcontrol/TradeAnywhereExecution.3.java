package com.belmebex.mpdotnet.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;

/**
 * Each operation runs one stored procedure and copies its error code and message onto the order.
 * When the procedure succeeds and returns a packet, that packet is sent to a queue named from the
 * exchange and the returned queue number. If the send fails, a second procedure records the
 * rejection and a fixed negative code is returned instead.
 */
public class TradeAnywhereExecution extends FinalExecution {

	private static BelmebexLogger belmebexLogger=BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	/**
	 * This must be set before any successful call that returns a packet, because MQSend is invoked
	 * on it with no null check.
	 */
	private TradeAnywhereOrderToQueue tradeSendToQueue;
	public Response placeOrder(TradeAnywhereOrder order, Connection conn) 
	{
		// Parameters are bound by index, so parameter 19 can be set out of sequence below. Every
		// placeholder from 1 to 51 must be either bound or registered before execute.
		CallableStatement callStoredProc =null;
		String sqlPlaceOrder =" {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		int QueueNumber =0;
		String queueName=null;
		boolean status=false;
		String packetToQueue=null;		
		try
		{
			belmebexLogger.info("placeOrder: Request received for user "+order.getClientCode()+" for "+order.getExchange()+"."+order.getScrip());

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
			callStoredProc.setInt(27,order.getMatchedInd());
			callStoredProc.setString(28, order.productType);
			callStoredProc.setString(29, order.orderType);
			callStoredProc.setString(30, order.spreadScrip);
			callStoredProc.setString(31, order.AMOBulkIndicator);
			callStoredProc.setString(32, order.deliveryFlag);
			callStoredProc.setInt(33, order.AONFlag);
			
			// A term validity of "0" is passed to the procedure as an empty string. A null term
			// validity throws here, and the outer catch turns that into an error response.
			if(order.getTermValidity().equalsIgnoreCase("0"))
				callStoredProc.setString(19,"");
			else
				callStoredProc.setString(19,order.getTermValidity());
			
			// Parameters 34 to 44 are always sent as fixed defaults: nulls, zeros and the string
			// "0".
			callStoredProc.setString(34,null);
			callStoredProc.setString(35, null);
			callStoredProc.setString(36,null);
			callStoredProc.setString(37,null);
			callStoredProc.setString(38, null);
			callStoredProc.setInt(39, 0);
			callStoredProc.setInt(40, 0);
			callStoredProc.setDouble(41, 0.0);
			callStoredProc.setDouble(42, 0.0);
			callStoredProc.setString(43,"0");
			callStoredProc.setString(44,"0");
			// The out parameters are, in order: error code (45), transaction id (46), message
			// (47), queue packet (48) and queue number (49). The reads after execute rely on these
			// exact indexes.
			callStoredProc.registerOutParameter(45, Types.INTEGER);	        
			callStoredProc.registerOutParameter(46, Types.DECIMAL);    
			callStoredProc.registerOutParameter(47, Types.VARCHAR);
			callStoredProc.registerOutParameter(48, Types.VARCHAR);
			callStoredProc.registerOutParameter(49, Types.INTEGER);
			callStoredProc.setInt(50, order.protectionPercent);
			callStoredProc.setInt(51, order.isSquareOff);
			
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(45));
			// Parameter 46 is registered as DECIMAL but read with getInt, so any fractional part
			// is dropped. The result is kept as a string, which cancelOrder and modifyOrder later
			// parse back with Integer.parseInt.
			order.setTranID(""+callStoredProc.getInt(46));
			order.setMessage(callStoredProc.getString(47));
			packetToQueue=callStoredProc.getString(48);
			QueueNumber=callStoredProc.getInt(49);
			
			// When the error code is non-zero, the packet and queue number are ignored and no
			// queue send happens.
			if(order.getErrorCode()!=0)
			{
				belmebexLogger.info("placeOrder: User " + order.getClientCode()+ "'s request "+
						"for placing order failed with message " + order.getMessage()+" in "+
						(System.currentTimeMillis()-tm)+"ms.");
			}
			else
			{
				belmebexLogger.info("placeOrder: User "+order.getClientCode()+"'s request "+
						"for placing order was successful with tranID = " + order.getTranID()+" in "+
						(System.currentTimeMillis()-tm)+"ms.");
																
				// A null or empty packet means nothing is queued. The procedure's own success code
				// and message are returned unchanged.
				if(packetToQueue!=null&&!packetToQueue.isEmpty())
				{
				    // The queue name is the lower-cased exchange followed by the queue number from
				    // the procedure. For example, exchange "NSE" with queue number 3 gives "nse3".
				    queueName=order.getExchange().toLowerCase()+QueueNumber;
					if(queueName!=null)
					{
						status= tradeSendToQueue.MQSend(packetToQueue,queueName);
					}
					if(status==false)
					{						
					// The rejection is recorded with a second procedure on the same connection.
					// The caller receives -99800 regardless of that procedure's out parameters,
					// which are never read.
					try
					{
						    sqlPlaceOrder =" {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
						    callStoredProc = conn.prepareCall(sqlPlaceOrder);
							callStoredProc.setString(1, order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							callStoredProc.setString(3, null);
							callStoredProc.setInt(4, -99800);
							callStoredProc.setString(5, "Error while placing Order in Queue"+queueName);
							callStoredProc.setDouble(6, 0);
							callStoredProc.registerOutParameter(7, Types.INTEGER);
							callStoredProc.registerOutParameter(8, Types.VARCHAR);				
							callStoredProc.execute();
							callStoredProc.close();
							callStoredProc=null;
							order.setMessage("Error while placing Order in Queue");
						    order.setErrorCode(-99800);
						    if(order.getErrorCode()== 0)
							{
							   belmebexLogger.info("Error while placing Order in Queue :"+queueName );
							} 
						    Response response = new Response(-99800, "Place order rejected due to invalid Queue Name.",order);
				            return response;
						}
			        catch (Exception eR) 
			        {				
				      // If recording the rejection fails, the exception is returned as the
				      // response, and the -99800 code is not returned.
				      belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+eR.getLocalizedMessage());
					  return errorResponse(eR);
			        }
				  }
				  	belmebexLogger.info("Message sent to queue successfully");  
				}
			}
			// This closes the statement from the first procedure on both the failure and the
			// success paths. Paths that return earlier skip this close.
			callStoredProc.close();
			callStoredProc=null;
			
			// The response carries whatever code and message the procedure returned, so zero means
			// success.
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;			
		}
		catch(Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);	
		}
	}


	/**
	 * Cancels an order identified by its transaction id. It follows the same procedure-then-queue
	 * flow as placeOrder, with -99802 as the queue-failure code.
	 */
	public Response cancelOrder(TradeAnywhereOrder order,Connection conn)
	{
		String packetToQueue=null;
		int QueueNumber = 0;
		String queueName=null;
		boolean status=false;
		CallableStatement callStoredProc =null;		
		String sqlCancelOrder =" {call ORECancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try
		{
			belmebexLogger.info("cancelOrder: Request received for user "+order.getClientCode()+" for "+
					order.getExchange()+" for tran id = "+order.getTranID());
				    
			callStoredProc = conn.prepareCall(sqlCancelOrder);
			callStoredProc.setString(1, order.getSessionNo());			
			// The transaction id must be a numeric string. Otherwise parseInt throws, and the
			// outer catch returns an error response without calling the procedure.
			callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());			
			callStoredProc.setString(7,order.getOrderPlacedBy());
			callStoredProc.setInt(8, order.getSource());
			callStoredProc.setString(9, order.getRemarks());
			// The out parameters are error code (10), message (11), queue packet (13) and queue
			// number (14). Parameter 12 is an input that is always 0.
			callStoredProc.registerOutParameter(10, Types.INTEGER);
			callStoredProc.registerOutParameter(11, Types.VARCHAR);
			callStoredProc.setInt(12,0);
			callStoredProc.registerOutParameter(13, Types.VARCHAR);
			callStoredProc.registerOutParameter(14, Types.INTEGER);
			
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(10));
			order.setMessage(callStoredProc.getString(11));
			packetToQueue=callStoredProc.getString(13);
			QueueNumber=callStoredProc.getInt(14);
			
			if(order.getErrorCode()!=0)
			{
			  belmebexLogger.info("cancelOrder: User "+order.getClientCode()+"'s request for cance order "+
						"failed with message "+order.getMessage()+" in "+
						(System.currentTimeMillis()-tm)+"ms.");
			} 
			else 
			{
				belmebexLogger.info("cancelOrder: User "+order.getClientCode()+"'s request for cancel order "+
						"was successful in "+
						(System.currentTimeMillis()-tm)+"ms.");
				
				if(packetToQueue!=null&&!packetToQueue.isEmpty())
				{
					queueName=order.getExchange().toLowerCase()+QueueNumber;
					if(queueName!=null)
					{
						status= tradeSendToQueue.MQSend(packetToQueue, queueName);
					}
					if(status==false)
					{
							try
							{
								    // The cancel rejection procedure takes six parameters and has
								    // no amount argument, unlike the place and modify rejection
								    // procedures.
								    sqlCancelOrder =" {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
								    callStoredProc = conn.prepareCall(sqlCancelOrder);
									callStoredProc.setString(1, order.getTranID());
									callStoredProc.setString(2,order.getExchange());
									callStoredProc.setInt(3, -99802);
									callStoredProc.setString(4, "Error while placing Order in Queue"+queueName);
									callStoredProc.registerOutParameter(5, Types.INTEGER);
									callStoredProc.registerOutParameter(6, Types.VARCHAR);				
									callStoredProc.execute();
									callStoredProc.close();
									callStoredProc=null;
									order.setMessage("Error while Cancel Order in Queue");
								    order.setErrorCode(-99802);
									if(order.getErrorCode()== 0)
									{
										belmebexLogger.info("Error while placing Order in Queue :"+queueName );
									} 
								    Response response = new Response(-99802, "Placing Cancel order rejected due to invalid Queue Name.",order);
						            return response;
							}
					        catch (Exception eR) 
					        {				
						      belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+eR.getLocalizedMessage());
							  return errorResponse(eR);
					        }
					 }
					 	belmebexLogger.info("Message sent to queue successfully");      	
				}	
			}
			callStoredProc.close();
			callStoredProc=null;
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;			
			
		} 
		catch (Exception e) 
		{			
			belmebexLogger.warn("TradeAnywhereExecution.cancelOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}


	}
	
	/**
	 * Modifies an existing order identified by its transaction id. It uses -99801 when the queue
	 * send fails.
	 */
	public Response modifyOrder(TradeAnywhereOrder order, Connection conn) 
	{
		String packetToQueue=null;
		int QueueNumber = 0;
		String queueName=null;
		boolean status=false;
		CallableStatement callStoredProc =null;
		String sqlModifyOrder =" {call OREModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try
		{
			belmebexLogger.info("modifyOrder: Request received for user "+order.getClientCode()+" for "+
					order.getExchange()+" for tran id = "+order.getTranID());
			callStoredProc = conn.prepareCall(sqlModifyOrder);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getPassword());
			callStoredProc.setString(6, order.getExchange());
			// Quantity is bound as a double here, while placeOrder binds it as an int.
			callStoredProc.setDouble(7, order.getQuantity());
			callStoredProc.setDouble(8, order.getPrice());
			callStoredProc.setDouble(9, order.getTriggerPrice());
			callStoredProc.setString(10, order.getMarket());
			callStoredProc.setInt(11, order.getSource());
			callStoredProc.setString(12, order.getOrderTerms());
			callStoredProc.setString(13, order.getBuySellType());
			callStoredProc.setInt(14, order.getMinQuantity());
			callStoredProc.setString(15, order.getDeliveryTerms());			
			// Parameter 16 (term validity) is bound below, after the other inputs.
			callStoredProc.setString(17,order.getOrderPlacedBy());
			// Passes the order's original remaining quantity to the procedure alongside the new
			// quantity.
			callStoredProc.setInt(18, order.getOrigRemainingQty());
			callStoredProc.setString(19,order.getSingleFillIndicator());
			callStoredProc.setString(20, order.getMarketSegment());
			callStoredProc.setString(21,order.getRemarks());
			callStoredProc.setInt(22,order.getMatchedInd());
			callStoredProc.setString(23, order.getCounterPartyBrokerID());
			callStoredProc.setString(24,order.getAuctionNo());
			callStoredProc.setInt(25,order.getDisclosedQuantity());
			callStoredProc.setString(26, order.deliveryFlag);
			callStoredProc.setInt(27, order.AONFlag);
			
			// As in placeOrder, a term validity of "0" is sent as an empty string.
			if(order.getTermValidity().equalsIgnoreCase("0"))
				callStoredProc.setString(16,"");
			else
				callStoredProc.setString(16,order.getTermValidity());
			

			// The out parameters are error code (28), message (29), queue packet (30) and queue
			// number (31).
			callStoredProc.registerOutParameter(28, Types.INTEGER);
			callStoredProc.registerOutParameter(29, Types.VARCHAR);
			callStoredProc.registerOutParameter(30, Types.VARCHAR);
			callStoredProc.registerOutParameter(31, Types.INTEGER);
			
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(28));
			order.setMessage(callStoredProc.getString(29));
			packetToQueue=callStoredProc.getString(30);
			QueueNumber=callStoredProc.getInt(31);
								
			if(order.getErrorCode()!=0)
			{
				belmebexLogger.info("modifyOrder: User "+order.getClientCode()+"'s request for modify order "+
						"failed with message "+order.getMessage()+" in "+
						(System.currentTimeMillis()-tm)+"ms.");
			} 
			else 
			{
				belmebexLogger.info("modifyOrder: User "+order.getClientCode()+"'s request for modify order "+
						"was successful in "+
						(System.currentTimeMillis()-tm)+"ms.");
				if(packetToQueue!=null&&!packetToQueue.isEmpty())
				{
					queueName=order.getExchange().toLowerCase()+QueueNumber;
					if(queueName!=null)
					{
						status= tradeSendToQueue.MQSend(packetToQueue, queueName);
					}
					if(status==false)
					{
							try
							{
								    // The modify rejection is recorded with seven parameters. The
								    // fifth is always 0.
								    sqlModifyOrder =" {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";
								    callStoredProc = conn.prepareCall(sqlModifyOrder);
									callStoredProc.setString(1, order.getTranID());
									callStoredProc.setString(2,order.getExchange());
									callStoredProc.setInt(3, -99801);
									callStoredProc.setString(4, "Error while placing Order in Queue"+queueName);
									callStoredProc.setDouble(5, 0);
									callStoredProc.registerOutParameter(6, Types.INTEGER);
									callStoredProc.registerOutParameter(7, Types.VARCHAR);				
									callStoredProc.execute();
									callStoredProc.close();
									callStoredProc=null;
									order.setMessage("Error while placing Modify Order in Queue");
								    order.setErrorCode(-99801);
									if(order.getErrorCode()== 0)
									{
										belmebexLogger.info("Error while placing Order in Queue :"+queueName );
									} 
								    Response response = new Response(-99801, "Modify order rejected due to invalid Queue Name.",order);
						            return response;
							}
					        catch (Exception eR) 
					        {				
						      belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+eR.getLocalizedMessage());
							  return errorResponse(eR);
					        }
				        }
						belmebexLogger.info("Message sent to queue successfully");
			      }
				
			}
			callStoredProc.close();
			callStoredProc=null;
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		} 
		catch (Exception e) 
		{						
			belmebexLogger.warn("TradeAnywhereExecution.modifyOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);	
		}
	}

}
