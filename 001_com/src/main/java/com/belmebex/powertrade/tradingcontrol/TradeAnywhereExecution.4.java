package com.belmebex.powertrade.tradingcontrol;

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
 * Order placement, cancellation, modification and IPO placement handlers, which call
 * stored procedures, forward the resulting packet to a queue and build the response.
 */
public class TradeAnywhereExecution extends FinalExecution
{

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

	/**
	 * Queue sender used by the order, cancel and modify paths. It is never set in the code shown
	 * here, so it must be set before any of those paths reach the send step, or the send throws
	 * NullPointerException and the generic Exception handler turns it into an error response.
	 */
	private TradeAnywhereOrderToQueue tradeSendToQueue;

	/**
	 * Method for placing order
	 * @param order : object containing order defination
	 * @param conn : connection object
	 * @return Response : response for the requested order
	 */

	public Response placeOrder(TradeAnywhereOrder order, Connection conn)
	{
		CallableStatement callStoredProc = null;
		// Procedure with 51 placeholders. Parameters 45 to 49 are outputs: error code, tran ID,
		// message, queue packet and queue number. Parameters 50 and 51 are inputs set after the
		// outputs, so the indexes must follow the procedure signature exactly.
		String sqlPlaceOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		int QueueNumber=0;
		String queueName=null;
		boolean status=false;
		String packetToQueue=null;

		try
		{
			belmebexLogger.debug("placeOrder: Request received for user "+order.getClientCode()+" for "+order.getExchange()+"."+order.getScrip());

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
			callStoredProc.setInt(26, order.getDisclosedQuantity());
			callStoredProc.setInt(27, order.getMatchedInd());
			callStoredProc.setString(28, order.getProductType());
			callStoredProc.setString(29, order.getOrderType());
			callStoredProc.setString(30, order.getSpreadScrip());
			callStoredProc.setString(31, order.getAMOBulkIndicator());
			callStoredProc.setString(32, order.getDeliveryFlag());
			callStoredProc.setInt(33, order.getAONFlag());
			// Parameters 34 to 44 are always sent as nulls, zeros and the string "0"; none of them
			// is taken from the order.
			callStoredProc.setString(34, null);
			callStoredProc.setString(35, null);
			callStoredProc.setString(36, null);
			callStoredProc.setString(37, null);
			callStoredProc.setString(38, null);
			callStoredProc.setInt(39,	0);
			callStoredProc.setInt(40,0);
			callStoredProc.setDouble(41,0.0);
			callStoredProc.setDouble(42,	0.0);
			callStoredProc.setString(43,	"0");
			callStoredProc.setString(44,	"0");
			callStoredProc.registerOutParameter(45,Types.INTEGER);
			callStoredProc.registerOutParameter(46,Types.DECIMAL);
			callStoredProc.registerOutParameter(47,Types.VARCHAR);
			callStoredProc.registerOutParameter(48,Types.VARCHAR);
			callStoredProc.registerOutParameter(49,Types.INTEGER);
			callStoredProc.setInt(50,order.protectionPercent);
			callStoredProc.setInt(51,order.isSquareOff);
			

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(45));
			// The tran ID is registered as DECIMAL but read with getInt, so any fractional part is
			// dropped before it is stored as a string.
			order.setTranID(Integer.toString(callStoredProc.getInt(46)));
			order.setMessage(callStoredProc.getString(47));
			packetToQueue = callStoredProc.getString(48);
			QueueNumber = callStoredProc.getInt(49);

			// A non-zero error code from the procedure means it rejected the order. The packet is
			// not sent, and the procedure's code and message go back to the caller unchanged.
			if(order.getErrorCode()!=0)
				belmebexLogger.debug("placeOrder: User "+order.getClientCode()+"'s request for placing order failed with message "+order.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			else
			{
				belmebexLogger.info("placeOrder: User "+order.getClientCode()+"'s request for placing order was successful with tranID = "+order.getTranID()+" in "+(System.currentTimeMillis()-tm)+"ms.");
				// An empty or null packet means there is nothing to forward. The order is still
				// reported as successful.
				if (packetToQueue != null && !packetToQueue.equals(""))
				{
					// The queue name is the exchange in lower case followed by the queue number
					// returned by the procedure; for example exchange "NSE" with queue number 3
					// gives "nse3". A null exchange throws NullPointerException here, which the
					// generic handler catches.
					queueName=order.getExchange().toLowerCase()+QueueNumber;
					// A string concatenation never yields null, so this check always passes and
					// the send is always attempted.
					if(queueName!=null)
					{
						status=tradeSendToQueue.MQSend(packetToQueue, queueName);
					}
					// A failed send leaves the order accepted in the database but never forwarded.
					// The compensating procedure below records a rejection with code -99800 so
					// that the database state matches what actually happened.
					if(! status)
					{
						belmebexLogger.warn("Message Sending failed...");
						try
						{
							// The original statement is replaced here without being closed first.
							// Only the compensating statement is closed on this path.
							sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
						
							callStoredProc = conn.prepareCall(sqlPlaceOrder);

							callStoredProc.setString(1,order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							callStoredProc.setString(3,null);
							callStoredProc.setInt(4,-99800);
							callStoredProc.setString(5, "Error while placing Order in Queue"+queueName);
							callStoredProc.setDouble(6,0.0);
							callStoredProc.registerOutParameter(7,Types.INTEGER);
							callStoredProc.registerOutParameter(8,Types.VARCHAR);

							callStoredProc.execute();

							order.setErrorCode(callStoredProc.getInt(7));
							// The message returned by the compensating procedure is ignored. The
							// client always sees this fixed text, whatever the database reports.
							order.setMessage("Operation failed due to system internal queue error, kindly try after some time.");
							callStoredProc.close();
							callStoredProc = null;

							if(order.getErrorCode() == 0)
							{
								belmebexLogger.info("Error while placing Order in Queue :"+queueName);
							}
							// The response code is always -99800, whatever error code the
							// compensating call set on the order.
							return new Response(-99800, "Place order rejected due to system error, kindly try after some time.", order);
						}
						catch (Exception eR)
						{
							// Any failure during compensation, including an SQLException, is
							// handled here rather than by the outer SQLException handler. No
							// database-status check is made on this path.
							belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+eR.getLocalizedMessage());
							return errorResponse(eR);
						}

					}
					else
						belmebexLogger.debug("Message sent to queue successfully");
				}
			}

			// This is reached when the procedure reported an error, when no packet was returned
			// (null or empty), or when the send succeeded. Any exception before this point skips
			// the close, leaving the statement open.
			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;

		} catch (SQLException sqlEx)
		{
			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
			// When checkSQLStatus returns true, the caller gets the shared database-failure code
			// and message. Otherwise the code is -1 and the response carries no order.
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(order));
			else
				return new Response(-1,"TradeAnywhereExecution.placeOrder: Exception occurred "+sqlEx.getLocalizedMessage(), null);
		}
		catch (Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Method for cancelling order for TradeAnywhereOrder
	 * @param order : object containing tradeAnywhereOrder defination
	 * @param conn : connection object
	 * @return Response : response for the requested order
	 */

	public Response cancelOrder(TradeAnywhereOrder order, Connection conn)
	{
		String packetToQueue=null;
		int QueueNumber=0;
		String queueName=null;
		boolean status=false;
		CallableStatement callStoredProc = null;
		String sqlCancelOrder = " {call ORECancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();


		try
		{
			belmebexLogger.debug("cancelOrder: Request received for user "+order.getClientCode()+" for "+order.getExchange()+" for tran id = "+order.getTranID()) ;

			callStoredProc = conn.prepareCall(sqlCancelOrder);

			callStoredProc.setString(1,order.getSessionNo());
			// The tran ID must parse as an int. A null or non-numeric ID throws
			// NumberFormatException before execute, and the generic Exception handler catches it.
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
			// Parameter 12 is an input fixed at 0, placed between output parameters 11 and 13. The
			// indexes must stay in this order to match the procedure signature.
			callStoredProc.setInt(12,0);
			callStoredProc.registerOutParameter(13,Types.VARCHAR);
			callStoredProc.registerOutParameter(14,Types.INTEGER);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(10));
			order.setMessage(callStoredProc.getString(11));
			packetToQueue = callStoredProc.getString(13);
			QueueNumber = callStoredProc.getInt(14);

			if(order.getErrorCode()!=0)
				belmebexLogger.debug("cancelOrder: User "+order.getClientCode()+"'s request for cance order failed with message "+order.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			else
			{
				belmebexLogger.info("cancelOrder: User "+order.getClientCode()+"'s request for cancel order was successful in "+(System.currentTimeMillis()-tm)+"ms.");
				if (packetToQueue != null && !packetToQueue.equals(""))
				{
					queueName=order.getExchange().toLowerCase()+QueueNumber;
					if(queueName!=null)
					{
						status=tradeSendToQueue.MQSend(packetToQueue, queueName);
					}
					// On a failed send, the cancel request is rejected in the database with code
					// -99802, the same code that modifyOrder returns.
					if(! status)
					{
						belmebexLogger.warn("Message Sending Failed...");

						try
						{
							sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
							callStoredProc = conn.prepareCall(sqlCancelOrder);
							callStoredProc.setString(1,order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							callStoredProc.setInt(3,-99802);
							callStoredProc.setString(4, "Error while placing Order in Queue"+queueName);
							callStoredProc.registerOutParameter(5,Types.INTEGER);
							callStoredProc.registerOutParameter(6,Types.VARCHAR);

							callStoredProc.execute();

							order.setErrorCode(callStoredProc.getInt(5));
							// Unlike placeOrder, the order keeps the message returned by the
							// reject procedure. The response below still uses its own fixed text.
							order.setMessage(callStoredProc.getString(6));
							callStoredProc.close();
							callStoredProc = null;

							if(order.getErrorCode() == 0)
							{
								belmebexLogger.debug("Error while placing Order in Queue :"+queueName);
							}
							// The response code is always -99802, regardless of the error code the
							// reject procedure set.
							return new Response(-99802, "Placing Cancel order rejected due to system error, kindly try after some time.", order);
						}
						catch (Exception eR)
						{
							belmebexLogger.warn("TradeAnywhereExecution.CancelOrder: Exception occurred "+eR.getLocalizedMessage());
							return errorResponse(eR);
						}

					}
					else
						belmebexLogger.debug("Message sent to queue successfully");
				}
			}
			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(), order.getMessage(), order);

			return response;

		} catch (SQLException sqlEx)
		{
			belmebexLogger.warn("TradeAnywhereExecution.cancelOrder: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(order));
			else
				return new Response(-1,"TradeAnywhereExecution.cancelOrder: Exception occurred "+sqlEx.getLocalizedMessage(), null);
		}
		catch (Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.cancelOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Method for modifying order for TradeAnywhereOrder
	 * @param order : object containing tradeAnywhereOrder defination
	 * @param conn : connection object
	 * @return Response : response for the requested order
	 */

	public Response modifyOrder(TradeAnywhereOrder order, Connection conn)
	{
		String packetToQueue=null;
		int QueueNumber=0;
		String queueName=null;
		boolean status=false;
		CallableStatement callStoredProc = null;
		String sqlModifyOrder = " {call OREModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();

		try
		{
			belmebexLogger.debug("modifyOrder: Request received for user "+order.getClientCode()+" for "+order.getExchange()+" for tran id = "+order.getTranID());

			callStoredProc = conn.prepareCall(sqlModifyOrder);

			callStoredProc.setString(1,order.getSessionNo());
			// As in cancelOrder, the tran ID must be an integer string or the call fails before
			// reaching the database.
			callStoredProc.setInt(2,Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3,order.getClientCode());
			callStoredProc.setString(4,order.getTradingAccount());
			callStoredProc.setString(5,order.getPassword());
			callStoredProc.setString(6,order.getExchange());
			// The quantity is an int but is bound as a double for this procedure, unlike the int
			// binding used in placeOrder.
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
			callStoredProc.setInt(22, order.getMatchedInd());
			callStoredProc.setString(23, order.getCounterPartyBrokerID());
			callStoredProc.setString(24, order.getAuctionNo());
			callStoredProc.setInt(25, order.getDisclosedQuantity());
			callStoredProc.setString(26, order.getDeliveryFlag());
			callStoredProc.setInt(27, order.getAONFlag());
			callStoredProc.registerOutParameter(28,Types.INTEGER);
			callStoredProc.registerOutParameter(29,Types.VARCHAR);
			callStoredProc.registerOutParameter(30,Types.VARCHAR);
			callStoredProc.registerOutParameter(31,Types.INTEGER);
			callStoredProc.setInt(32,order.protectionPercent);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(28));
			order.setMessage(callStoredProc.getString(29));
			packetToQueue = callStoredProc.getString(30);
			QueueNumber = callStoredProc.getInt(31);

			if(order.getErrorCode()!=0)
				belmebexLogger.debug("modifyOrder: User "+order.getClientCode()+"'s request for modify order failed with message "+order.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			else
			{
				belmebexLogger.info("modifyOrder: User "+order.getClientCode()+"'s request for modify order was successful in "+(System.currentTimeMillis()-tm)+"ms.");
				if (packetToQueue != null && !packetToQueue.equals(""))
				{
					queueName=order.getExchange().toLowerCase()+QueueNumber;
					if(queueName!=null)
					{
						status=tradeSendToQueue.MQSend(packetToQueue, queueName);
					}
					if(! status)
					{
						belmebexLogger.warn("Message Sending Failed...");
						try
						{
							// The modify reject procedure takes seven parameters. Parameter 5 is
							// an input fixed at 0.0, the same shape as the place-order
							// compensation call.
							sqlModifyOrder = " {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";
							callStoredProc = conn.prepareCall(sqlModifyOrder);
							callStoredProc.setString(1,order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							// The database records -99801 for this rejection, but the response
							// below returns -99802, the same code used for a failed cancel. A
							// caller cannot tell the two failures apart by code alone.
							callStoredProc.setInt(3,-99801);
							callStoredProc.setString(4,"Error while placing Order in Queue"+queueName);
							callStoredProc.setDouble(5,0.0);
							callStoredProc.registerOutParameter(6,Types.INTEGER);
							callStoredProc.registerOutParameter(7,Types.VARCHAR);

							callStoredProc.execute();

							order.setErrorCode(callStoredProc.getInt(6));
							order.setMessage(callStoredProc.getString(7));
							callStoredProc.close();
							callStoredProc = null;

							if(order.getErrorCode() == 0)
							{
								belmebexLogger.debug("Error while placing Order in Queue :"+queueName);
							}
							return new Response(-99802, "Modify order rejected due to system error, kindly try after some time.", order);
						}
						catch (Exception eR)
						{
							// The log tag reads placeOrder even though this handler is in
							// modifyOrder.
							belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+eR.getLocalizedMessage());
							return errorResponse(eR);
						}

					}
					else
						belmebexLogger.debug("Message sent to queue successfully");
				}
			}

			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(), order.getMessage(), order);

			return response;

		} catch (SQLException sqlEx)
		{
			belmebexLogger.warn("TradeAnywhereExecution.modifyOrder: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(order));
			else
				return new Response(-1,"TradeAnywhereExecution.modifyOrder: Exception occurred "+sqlEx.getLocalizedMessage(), null);
		}
		catch (Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.modifyOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Method for placing IPO order
	 * @param order : object containing order defination
	 * @param conn : connection object
	 * @return Response : response for the requested order
	 */

	public Response placeIpoOrder(TradeAnywhereOrder order, Connection conn)
	{
		CallableStatement callStoredProc = null;
		// The IPO procedure has 24 parameters. Only 23 (error code) and 24 (message) are outputs;
		// nothing is sent to a queue.
		String sqlPlaceOrder = " {call IPO_PlaceOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try
		{
			belmebexLogger.debug("placeIpoOrder: Request received for user "+order.getClientCode()+" for "+order.getExchange()+"."+order.getScrip());

			callStoredProc = conn.prepareCall(sqlPlaceOrder);

			callStoredProc.setInt(1,order.getMatchedInd());
			callStoredProc.setString(2,order.getClientCode());
			callStoredProc.setString(3,order.getScrip());
			callStoredProc.setInt(4,order.getQty1());
			callStoredProc.setInt(5,order.getQty2());
			callStoredProc.setInt(6,order.getQty3());
			callStoredProc.setDouble(7,order.getPrice1());
			callStoredProc.setDouble(8,order.getPrice2());
			callStoredProc.setDouble(9,order.getPrice3());
			callStoredProc.setInt(10,order.getQuantity());
			callStoredProc.setDouble(11,order.getPrice());
			callStoredProc.setString(12,order.getOrderTerms());
			callStoredProc.setString(13,order.getAccRefCode());
			callStoredProc.setString(14,order.getTermValidity());
			callStoredProc.setString(15,order.getMarketSegment());
			callStoredProc.setString(16,order.getCurrency());
			callStoredProc.setString(17,order.getBuySellType());
			callStoredProc.setString(18,order.getProductType());
			callStoredProc.setString(19,order.getAMOBulkIndicator());
			callStoredProc.setInt(20,order.getAONFlag());
			callStoredProc.setString(21,order.getCounterPartyBrokerID());
			callStoredProc.setInt(22,order.getMinQuantity());
			callStoredProc.registerOutParameter(23,Types.INTEGER);
			callStoredProc.registerOutParameter(24,Types.VARCHAR);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(23));
			order.setMessage(callStoredProc.getString(24));

			if(order.getErrorCode()!=0)
				belmebexLogger.debug("placeIpoOrder: User "+order.getClientCode()+"'s request for placing order failed with message "+order.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			else
			{
				// The tran ID logged here is whatever the order already held, because this
				// procedure does not return one.
				belmebexLogger.info("placeIpoOrder: User "+order.getClientCode()+"'s request for placing order was successful with tranID = "+order.getTranID()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			}

			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;

		}
		catch (Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.placeIpoOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
}
