package com.belmebex.fasttrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/*
 * Order modification and trade modification routines, which call stored
 * procedures, post the result to a message queue, and handle failures.
 */
public class TradeAnywhereExecution extends FinalExecution {

    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
    private TradeAnywhereOrderToQueue tradeSendToQueue;

    /**
     * Modifies an existing order. A nonzero error code from the procedure is returned as is, with
     * nothing queued. A zero code with an empty or null packet is returned without queuing. If the
     * queue send fails, the request is recorded as rejected and -99802 is returned.
     */
    public Response modifyOrder(TradeAnywhereOrder order, Connection conn) {
	String packetToQueue = null;
	int QueueNumber = 0;
	String queueName = null;
	boolean status = false;

	CallableStatement callStoredProc = null;
	String sqlModifyOrder = " {call OREModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	long tm = System.currentTimeMillis();
	try {

	    belmebexLogger.debug("modifyOrder: Request received for user " + order.getClientCode() + " for " + order.getExchange() + " for tran id = " + order.getTranID());

	    callStoredProc = conn.prepareCall(sqlModifyOrder);
	    callStoredProc.setString(1, order.getSessionNo());
	    // The tran id is parsed here, so a non-numeric or null id throws NumberFormatException.
	    // That is caught by the generic handler and becomes a -1 response.
	    callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));
	    callStoredProc.setString(3, order.getClientCode());
	    callStoredProc.setString(4, order.getTradingAccount());
	    callStoredProc.setString(5, order.getPassword());
	    callStoredProc.setString(6, order.getExchange());
	    callStoredProc.setDouble(7, order.getQuantity());
	    callStoredProc.setDouble(8, order.getPrice());
	    callStoredProc.setDouble(9, order.getTriggerPrice());
	    callStoredProc.setString(10, order.getMarket());
	    callStoredProc.setInt(11, order.getSource());
	    callStoredProc.setString(12, order.getOrderTerms());
	    callStoredProc.setString(13, order.getBuySellType());
	    callStoredProc.setInt(14, order.getMinQuantity());
	    callStoredProc.setString(15, order.getDeliveryTerms());

	    callStoredProc.setString(17, order.getOrderPlacedBy());
	    callStoredProc.setInt(18, order.getOrigRemainingQty());
	    callStoredProc.setString(19, order.getSingleFillIndicator());
	    callStoredProc.setString(20, order.getMarketSegment());
	    callStoredProc.setString(21, order.getRemarks());
	    callStoredProc.setInt(22, order.getMatchedInd());
	    callStoredProc.setString(23, order.getCounterPartyBrokerID());
	    callStoredProc.setString(24, order.getAuctionNo());
	    callStoredProc.setInt(25, order.getDisclosedQuantity());
	    callStoredProc.setString(26, order.deliveryFlag);
	    callStoredProc.setInt(27, order.AONFlag);

	    // A term validity of "0" is passed to the procedure as an empty string
	    if (order.getTermValidity().equalsIgnoreCase("0")) {
		callStoredProc.setString(16, "");
	    } else {
		callStoredProc.setString(16, order.getTermValidity());
	    }

	    // Output slots 28 to 31 hold the error code, message, queue packet and queue number, read
	    // back in that order after execute.
	    callStoredProc.registerOutParameter(28, Types.INTEGER);
	    callStoredProc.registerOutParameter(29, Types.VARCHAR);
	    callStoredProc.registerOutParameter(30, Types.VARCHAR);
	    callStoredProc.registerOutParameter(31, Types.INTEGER);
	    callStoredProc.execute();
	    order.setErrorCode(callStoredProc.getInt(28));
	    order.setMessage(callStoredProc.getString(29));
	    packetToQueue = callStoredProc.getString(30);
	    QueueNumber = callStoredProc.getInt(31);

	    if (order.getErrorCode() != 0) {
		belmebexLogger.debug("modifyOrder: User " + order.getClientCode() + "'s request for modify order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
	    } else {
		belmebexLogger.info("modifyOrder: User " + order.getClientCode() + "'s request for modify order was successful in " + (System.currentTimeMillis() - tm) + "ms.");
		if (packetToQueue != null && !packetToQueue.equals("")) {
		    // The queue name is the exchange in lower case followed by the queue number, e.g.
		    // exchange "NSE" and number 3 give "nse3". A null number reads back as 0 and gives
		    // "nse0".
		    queueName = order.getExchange().toLowerCase() + QueueNumber;

		    if (queueName != null) {
			status = tradeSendToQueue.MQSend(packetToQueue, queueName);
		    }

		    // A false result from MQSend leaves the database holding a modification that never
		    // reached the queue. The reject procedure records the failure against the tran id.
		    if (status == false) {
			try {
			    sqlModifyOrder = " {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";
			    // This reassigns the statement without closing the first one. The first statement
			    // therefore stays open until the connection closes it.
			    callStoredProc = conn.prepareCall(sqlModifyOrder);
			    callStoredProc.setString(1, order.getTranID());
			    callStoredProc.setString(2, order.getExchange());
			    // The code stored with the reject (-99801) differs from the one returned to the
			    // caller (-99802).
			    callStoredProc.setInt(3, -99801);
			    callStoredProc.setString(4, "Error while placing Order in Queue" + queueName);
			    callStoredProc.setDouble(5, 0);
			    callStoredProc.registerOutParameter(6, Types.INTEGER);
			    callStoredProc.registerOutParameter(7, Types.VARCHAR);
			    callStoredProc.execute();
			    callStoredProc.close();
			    callStoredProc = null;
			    order.setMessage("Error while placing Modify Order in Queue");
			    order.setErrorCode(-99801);
			    // The error code was set to -99801 just above, so this check is never true and the
			    // warning is never logged.
			    if (order.getErrorCode() == 0) {
				belmebexLogger.warn("Error while placing Order in Queue :" + queueName);
			    }
			    Response response = new Response(-99802, "Modify order rejected due to system error, kindly try after some time.", order);
			    return response;

			} catch (Exception eR) {
			    belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + eR.getLocalizedMessage());

			    // Any failure while recording the reject, SQL or not, is reported through
			    // errorResponse and not through the DB-status check below.
			    return errorResponse(eR);

			}
		    } else {
			belmebexLogger.debug("Message sent to queue successfully");
		    }

		}
	    }

	    // This path is reached both when the send succeeded and when no packet was returned.
	    callStoredProc.close();
	    callStoredProc = null;
	    Response response = new Response(order.getErrorCode(), order.getMessage(), order);
	    return response;

	} catch (SQLException sqlEx) {
	    belmebexLogger.warn("TradeAnywhereExecution.modifyOrder: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
	    // checkSQLStatus decides whether the exception counts as a database availability failure.
	    // If it does, a fixed DB-failure response is built from the order, and otherwise -1 is
	    // returned with no order.
	    if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
		return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
	    }
	    return new Response(-1, "TradeAnywhereExecution.modifyOrder: Exception occurred " + sqlEx.getLocalizedMessage(), null);
	} catch (Exception e) {
	    belmebexLogger.warn("TradeAnywhereExecution.modifyOrder: Exception occurred " + e.getLocalizedMessage());
	    return new Response(-1, "1010^-1^TradeAnywhereExecution.modifyOrder: Exception occurred " + e.getLocalizedMessage(), null);
	}

    }

    /**
     * Modifies an executed trade, following the same flow as modifyOrder. On a queue failure it
     * records the response through OREAddOrderResponse and returns -99800.
     */
    public Response modifyTrade(TradeAnywhereOrder order, Connection conn) {
	CallableStatement callStoredProc = null;
	String sqlPlaceOrder = " {call ORETradeModification (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	long tm = System.currentTimeMillis();
	int QueueNumber = 0;
	String queueName = null;
	boolean status = false;
	String packetToQueue = null;

	try {
	    belmebexLogger.debug("modifyTrade: Request received for user " + order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());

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
	    callStoredProc.setString(19, order.getTermValidity());
	    callStoredProc.setString(20, order.getMarketSegment());
	    callStoredProc.setString(21, order.getCurrency());
	    callStoredProc.setString(22, order.getOrderPlacedBy());
	    callStoredProc.setString(23, order.getRemarks());

	    callStoredProc.setString(24, order.getAuctionNo());
	    callStoredProc.setString(25, order.getCounterPartyBrokerID());
	    callStoredProc.setInt(26, order.getDisclosedQuantity());
	    callStoredProc.setInt(27, order.getMatchedInd());
	    callStoredProc.setString(28, order.productType);
	    callStoredProc.setString(29, order.orderType);
	    callStoredProc.setString(30, order.spreadScrip);
	    callStoredProc.setString(31, order.AMOBulkIndicator);
	    callStoredProc.setString(32, order.deliveryFlag);
	    callStoredProc.setInt(33, order.AONFlag);
	    // Slots 34 to 44 are fixed placeholders, nulls, zeros and "0", and are not taken from the
	    // order.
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
	    callStoredProc.setString(45, order.exchangeOrderID);
	    callStoredProc.setString(46, order.exchangeTradeId);
	    callStoredProc.setInt(47, order.tradeModifyType);
	    callStoredProc.registerOutParameter(48, Types.INTEGER);
	    // The tran id comes back as DECIMAL but is read with getInt, so any fraction is dropped.
	    // It is stored on the order as a string.
	    callStoredProc.registerOutParameter(49, Types.DECIMAL);
	    callStoredProc.registerOutParameter(50, Types.VARCHAR);
	    callStoredProc.registerOutParameter(51, Types.VARCHAR);
	    callStoredProc.registerOutParameter(52, Types.INTEGER);
	    callStoredProc.execute();
	    order.setErrorCode(callStoredProc.getInt(48));
	    // The tran id is overwritten from the procedure's output. The failure record below uses
	    // this new id, not the one from the request.
	    order.setTranID(callStoredProc.getInt(49) + "");

	    order.setMessage(callStoredProc.getString(50));

	    packetToQueue = callStoredProc.getString(51);
	    QueueNumber = callStoredProc.getInt(52);

	    if (order.getErrorCode() != 0) {

		belmebexLogger.debug("modifyTrade: User " + order.getClientCode() + "'s request for modifying trade failed with message " + order.getMessage() + " in "
			+ (System.currentTimeMillis() - tm) + "ms.");

	    } else {

		belmebexLogger.info("modifyTrade: User " + order.getClientCode() + "'s request for modifying trade was successful with tranID = " + order.getTranID() + " in "
			+ (System.currentTimeMillis() - tm) + "ms.");

		if (packetToQueue != null && !packetToQueue.equals("")) {
		    queueName = order.getExchange().toLowerCase() + QueueNumber;

		    // Concatenation never yields null, so this check always passes. MQSend is always
		    // attempted once a packet exists.
		    if (queueName != null) {

			status = tradeSendToQueue.MQSend(packetToQueue, queueName);
		    }

		    if (status == false) {
			try {
			    sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
			    callStoredProc = conn.prepareCall(sqlPlaceOrder);
			    callStoredProc.setString(1, order.getTranID());
			    callStoredProc.setString(2, order.getExchange());
			    // The third argument is passed as null, and the fixed error text is recorded with
			    // code -99800.
			    callStoredProc.setString(3, null);
			    callStoredProc.setInt(4, -99800);
			    callStoredProc.setString(5, "Error while placing Modify Trade in Queue");
			    callStoredProc.setDouble(6, 0);
			    callStoredProc.registerOutParameter(7, Types.INTEGER);
			    callStoredProc.registerOutParameter(8, Types.VARCHAR);
			    callStoredProc.execute();
			    // The procedure's own outputs are read here and then replaced straight away by the
			    // fixed message and code, so the caller never sees them.
			    order.setErrorCode(callStoredProc.getInt(7));

			    order.setMessage(callStoredProc.getString(8));
			    callStoredProc.close();
			    callStoredProc = null;
			    order.setMessage("Error while placing Modify Trade in Queue");
			    order.setErrorCode(-99800);
			    // The code is always -99800 at this point, so this log line never runs.
			    if (order.getErrorCode() == 0) {
				belmebexLogger.info("Error while placing Modify Trade in Queue");
			    }
			    Response response = new Response(-99800, "Modify Trade rejected due to system error, kindly try after some time.", order);
			    return response;

			} catch (Exception eR) {

			    belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred " + eR.getLocalizedMessage());

			    return errorResponse(eR);

			}
		    } else {
			belmebexLogger.debug("Message sent to queue successfully");
		    }
		}
	    }

	    // The statement closed here is the first one, because the failure path returns before
	    // reaching this point.
	    callStoredProc.close();
	    callStoredProc = null;
	    Response response = new Response(order.getErrorCode(), order.getMessage(), order);
	    return response;

	} catch (SQLException sqlEx) {
	    belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
	    if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
		return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
	    }
	    // Unlike modifyOrder, the non-DB SQL error message here carries the "1010^-1^" prefix.
	    return new Response(-1, "1010^-1^TradeAnywhereExecution.modifyTrade: Exception occurred " + sqlEx.getLocalizedMessage(), null);
	} catch (Exception e) {
	    belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred " + e.getLocalizedMessage());
	    return new Response(-1, "1010^-1^TradeAnywhereExecution.modifyTrade: Exception occurred " + e.getLocalizedMessage(), null);
	}

    }

}
