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

/*
 * Places and cancels orders through stored procedures and passes the resulting
 * packet to a message queue.
 */
public class TradeAnywhereExecution extends FinalExecution {
    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

    private TradeAnywhereOrderToQueue tradeSendToQueue;

    public Response placeOrderInstruction(TradeAnywhereOrder order, Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlPlaceOrder = " {call OREAddOrderInstruction (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        int QueueNumber = 0;
        String queueName = null;
        boolean status = false;
        String packetToQueue = null;

        try {
            belmebexLogger
                    .debug(new StringBuilder().append("placeOrderInstruction: Request received for user ").append(order.getClientCode())
                            .append(" for ").append(order.getExchange()).append(".").append(order.getScrip()).toString());
            callStoredProc = conn.prepareCall(sqlPlaceOrder);

            callStoredProc.setString(1, order.getSessionNo()); // 1
            callStoredProc.setString(2, order.getClientCode()); // 2
            callStoredProc.setInt(3, order.getSource()); // 3
            callStoredProc.setString(4, order.getAccRefCode()); // 4
            callStoredProc.setString(5, order.getTradingAccount()); // 5
            callStoredProc.setString(6, order.getPassword()); // 6
            callStoredProc.setString(7, order.getExchange()); // 7
            callStoredProc.setString(8, order.getScrip()); // 8
            callStoredProc.setInt(9, order.getQuantity()); // 9
            callStoredProc.setDouble(10, order.getPrice()); // 10
            callStoredProc.setString(11, order.getMarket()); // 11
            callStoredProc.setString(12, order.getOrderTerms()); // 12
            callStoredProc.setString(13, order.getBuySellIndicator()); // 13
            callStoredProc.setString(14, order.getBuySellType()); // 14
            callStoredProc.setDouble(15, order.getTriggerPrice()); // 15
            callStoredProc.setInt(16, order.getMinQuantity()); // 16
            callStoredProc.setString(17, order.getDeliveryTerms()); // 17
            callStoredProc.setString(18, order.getSingleFillIndicator()); // 18
            // 19 // placed later
            callStoredProc.setString(20, order.getMarketSegment()); // 20
            callStoredProc.setString(21, order.getCurrency()); // 21
            callStoredProc.setString(22, order.getOrderPlacedBy()); // 22
            callStoredProc.setString(23, order.getRemarks()); // 23
            callStoredProc.setString(24, order.getAuctionNo()); // 24
            callStoredProc.setString(25, order.getCounterPartyBrokerID()); // 25
            callStoredProc.setInt(26, order.getDisclosedQuantity()); // 26
            callStoredProc.setInt(27, order.getMatchedInd()); // 27
            callStoredProc.setString(28, order.productType);
            callStoredProc.setString(29, order.orderType);
            callStoredProc.setString(30, order.AMOBulkIndicator);
            callStoredProc.setString(31, order.deliveryFlag);
            // Parameter 19 is bound here, after 31, because its value depends on the term
            // validity; a value of "0" (case-insensitively) is sent as an empty string, any other
            // value is passed through as given. A null term validity throws here and ends in the
            // generic -1 response.
            if (order.getTermValidity().equalsIgnoreCase("0"))
                callStoredProc.setString(19, "");
            else
                callStoredProc.setString(19, order.getTermValidity());

            callStoredProc.registerOutParameter(32, Types.INTEGER);
            callStoredProc.registerOutParameter(33, Types.DECIMAL);

            callStoredProc.registerOutParameter(34, Types.VARCHAR);
            callStoredProc.registerOutParameter(35, Types.VARCHAR);
            callStoredProc.registerOutParameter(36, Types.INTEGER);
            callStoredProc.setDouble(37, order.getRatioBSE());
            callStoredProc.setDouble(38, order.getRatioNSE());
            callStoredProc.setBoolean(39, order.isOrderRead());
            callStoredProc.setString(40, order.getOrderTakenBy());
            callStoredProc.setDouble(41, order.getProtPer());
            callStoredProc.setBoolean(42, order.isSolicited());
            callStoredProc.setBoolean(43, order.isSentToExchange());
            callStoredProc.setBoolean(44, order.isPOAOrder());
            callStoredProc.setBoolean(45, order.isWorkedOrder());

            callStoredProc.execute();

            order.setErrorCode(callStoredProc.getInt(32));
            // The transaction id is built by prefixing a space to the double's text, so an out
            // value of 1234 becomes " 1234.0". The rejection call later in this method passes that
            // same string back as its first argument.
            order.setTranID(" " + callStoredProc.getDouble(33));
            order.setMessage(callStoredProc.getString(34));
            packetToQueue = callStoredProc.getString(35);
            QueueNumber = callStoredProc.getInt(36);

            if (order.getErrorCode() != 0) {
                belmebexLogger.debug(new StringBuilder().append("placeOrderInstruction: User ").append(order.getClientCode())
                        .append("'s request ").append("for placing order failed with message ").append(order.getMessage())
                        .append(" in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
            } else {
                belmebexLogger.info(new StringBuilder().append("placeOrderInstruction: User ").append(order.getClientCode())
                        .append("'s request ").append("for placing order was successful with tranID = ").append(order.getTranID())
                        .append(" in ").append(System.currentTimeMillis() - tm).append("ms.").toString());

                if (packetToQueue != null && !packetToQueue.isEmpty()) {
                    // The queue name is the lowercased exchange followed by the queue number from
                    // the procedure, for example exchange "NSE" with queue number 3 gives "nse3".
                    // A null queue number reads as 0, giving "nse0".
                    queueName = new StringBuilder().append(order.getExchange().toLowerCase()).append(QueueNumber).toString();

                    // StringBuilder.toString never returns null, so this check always passes and
                    // MQSend is always attempted once a packet exists.
                    if (queueName != null) {
                        status = tradeSendToQueue.MQSend(packetToQueue, queueName);
                    }
                    // A failed send is recorded against the order through OREAddOrderResponse with
                    // code -99800, and the caller gets a -99800 rejection even though the order
                    // was already added by the first call.
                    if (!status) {
                        try {
                            sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
                            callStoredProc = conn.prepareCall(sqlPlaceOrder);

                            callStoredProc.setString(1, order.getTranID());
                            callStoredProc.setString(2, order.getExchange());
                            callStoredProc.setString(3, null);
                            callStoredProc.setInt(4, -99800);
                            callStoredProc.setString(5, new StringBuilder().append("Error while placing Order in Queue").append(queueName).toString());
                            callStoredProc.setDouble(6, 0);
                            callStoredProc.registerOutParameter(7, Types.INTEGER);
                            callStoredProc.registerOutParameter(8, Types.VARCHAR);

                            callStoredProc.execute();
                            // The first statement is not closed on this path; only the rejection
                            // statement is closed before returning.
                            callStoredProc.close();
                            callStoredProc = null;
                            order.setMessage("Error while placing Order in Queue");
                            order.setErrorCode(-99800);
                            // The error code was set to -99800 just above, so this branch never
                            // runs.
                            if (order.getErrorCode() == 0) {
                                belmebexLogger.info(new StringBuilder().append("Error while placing Order in Queue :").append(queueName).toString());
                            }
                            Response response = new Response(-99800,
                                    "Place order rejected due to invalid Queue Name.", order);
                            return response;
                        } catch (Exception eR) {
                            belmebexLogger.warn(new StringBuilder().append(
                                    "TradeAnywhereExecution.placeOrderInstruction: Exception occurred ").append(
                                            eR.getLocalizedMessage()).toString());
                            // A failure while recording the rejection returns through
                            // errorResponse rather than the outer handlers, so checkSQLStatus is
                            // not consulted for it.
                            return errorResponse(eR);
                        }
                    } else {
                        belmebexLogger.debug("Message sent to queue successfully");
                    }
                }
            }

            // Reached when the procedure reported an error, when no packet was returned, or after
            // a successful send. The statement is closed only here; any exception thrown before
            // this point leaves it open.
            callStoredProc.close();
            callStoredProc = null;
            Response response = new Response(order.getErrorCode(), order.getMessage(), order);
            return response;
        }
        catch (SQLException sqlEx) {
            belmebexLogger.warn(new StringBuilder().append(
                    "TradeAnywhereExecution.placeOrderInstruction: Exception occurred ")
                    .append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
            // When checkSQLStatus accepts the exception, the caller gets the database-failure code
            // and message with a response built from the order. Otherwise it gets -1 with a
            // "1010^-1^"-prefixed message and no order.
            if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
            }
            // Unlike the success and rejection paths, the order is not attached here, so callers
            // must not expect it in a -1 response.
            return new Response(-1, new StringBuilder().append("1010^-1^").append(
                    "TradeAnywhereExecution.placeOrderInstruction: Exception occurred ").append(
                            sqlEx.getLocalizedMessage()).toString(), null);
        }
        catch (Exception e) {
            belmebexLogger.warn(new StringBuilder().append(
                    "TradeAnywhereExecution.placeOrderInstruction: Exception occurred ").append(
                            e.getLocalizedMessage()).toString());
            return new Response(-1, new StringBuilder().append("1010^-1^").append(
                    "TradeAnywhereExecution.placeOrderInstruction: Exception occurred ").append(e.getLocalizedMessage())
                    .toString(), null);
        }
    }

    public Response cancelOrder(TradeAnywhereOrder order, Connection conn) {
        String packetToQueue = null;

        int QueueNumber = 0;
        String queueName = null;
        boolean status = false;

        CallableStatement callStoredProc = null;
        String sqlCancelOrder = " {call ORECancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try {
            belmebexLogger.debug(new StringBuilder().append("cancelOrder: Request received for user ").append(
                    order.getClientCode())
                    .append(" for ").append(order.getExchange()).append(" for tran id = ").append(order.getTranID())
                    .toString());

            callStoredProc = conn.prepareCall(sqlCancelOrder);

            callStoredProc.setString(1, order.getSessionNo());
            // The transaction id must parse as a plain integer. A value such as " 1234.0", in the
            // form placeOrderInstruction sets, throws NumberFormatException and ends in the
            // generic -1 response.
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
            // Parameter 12 is bound as a fixed input of 0 between the out parameters; its position
            // must be kept in line with the procedure's signature.
            callStoredProc.setInt(12, 0);
            callStoredProc.registerOutParameter(13, Types.VARCHAR);
            callStoredProc.registerOutParameter(14, Types.INTEGER);

            // The FA order id is sent as a double, as the last parameter after the out parameters.
            callStoredProc.setDouble(15, order.getFaOrderID());

            callStoredProc.execute();

            order.setErrorCode(callStoredProc.getInt(10));
            order.setMessage(callStoredProc.getString(11));
            packetToQueue = callStoredProc.getString(13);
            QueueNumber = callStoredProc.getInt(14);

            if (order.getErrorCode() != 0) {
                belmebexLogger.debug(new StringBuilder().append("cancelOrder: User ").append(order.getClientCode())
                        .append("'s request for cance order failed with message ").append(order.getMessage()).append(
                                " in ")
                        .append(System.currentTimeMillis() - tm).append("ms.").toString());
            } else {
                belmebexLogger.info(new StringBuilder().append("cancelOrder: User ").append(order.getClientCode()).append(
                        "'s request for cancel order was successful in ").
                        append(System.currentTimeMillis() - tm).append("ms.").toString());

                if (packetToQueue != null && !packetToQueue.isEmpty()) {
                    // Same naming rule as for placing: lowercased exchange plus queue number, for
                    // example "bse1".
                    queueName = new StringBuilder().append(order.getExchange().toLowerCase()).append(QueueNumber)
                            .toString();
                    if (queueName != null) {
                        status = tradeSendToQueue.MQSend(packetToQueue, queueName);
                    }
                    // On a failed send the cancel request is rejected through
                    // ORECancelOrderRequestReject with code -99802. The message stored in the
                    // database says "placing Order", while the message set on the order says
                    // "Cancel Order".
                    if (!status) {
                        try {
                            sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
                            callStoredProc = conn.prepareCall(sqlCancelOrder);

                            callStoredProc.setString(1, order.getTranID());
                            callStoredProc.setString(2, order.getExchange());
                            callStoredProc.setInt(3, -99802);
                            callStoredProc.setString(4, new StringBuilder().append("Error while placing Order in Queue")
                                    .append(queueName).toString());
                            callStoredProc.registerOutParameter(5, Types.INTEGER);
                            callStoredProc.registerOutParameter(6, Types.VARCHAR);

                            callStoredProc.execute();
                            callStoredProc.close();
                            callStoredProc = null;

                            order.setMessage("Error while Cancel Order in Queue");
                            order.setErrorCode(-99802);

                            // The error code is -99802 at this point, so this log line never runs.
                            if (order.getErrorCode() == 0) {
                                belmebexLogger.info(new StringBuilder().append("Error while placing Order in Queue :")
                                        .append(queueName).toString());
                            }

                            Response response = new Response(-99802,
                                    "Placing Cancel order rejected due to invalid Queue Name.", order);

                            return response;

                        } catch (Exception eR) {
                            belmebexLogger.warn(new StringBuilder().append(
                                    "TradeAnywhereExecution.cancelOrder: Exception occurred ").append(
                                            eR.getLocalizedMessage()).toString());
                            return errorResponse(eR);
                        }
                    } else {
                        belmebexLogger.debug("Message sent to queue successfully");
                    }
                }
            }

            // The statement is closed only on this normal path; exceptions before it leave it
            // open.
            callStoredProc.close();
            callStoredProc = null;

            Response response = new Response(order.getErrorCode(), order.getMessage(), order);

            return response;
        }
        catch (SQLException sqlEx) {
            belmebexLogger.warn(new StringBuilder().append("TradeAnywhereExecution.cancelOrder: Exception occurred ").append(
                    sqlEx.getLocalizedMessage())
                    .toString(), sqlEx);

            // Database failures that checkSQLStatus accepts map to the shared database-failure
            // response; all others become -1 with no order attached.
            if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
            }

            return new Response(-1, new StringBuilder().append("1010^-1^").append(
                    "TradeAnywhereExecution.cancelOrder: Exception occurred ").append(sqlEx.getLocalizedMessage())
                    .toString(), null);
        }
        catch (Exception e) {
            belmebexLogger.warn(new StringBuilder().append("TradeAnywhereExecution.cancelOrder: Exception occurred ").append(
                    e.getLocalizedMessage())
                    .toString());
            return new Response(-1, new StringBuilder().append("1010^-1^").append(
                    "TradeAnywhereExecution.cancelOrder: Exception occurred ").append(e.getLocalizedMessage())
                    .toString(), null);
        }

    }

    public Response cancelOrderInstruction(TradeAnywhereOrder order, Connection conn) {

        String packetToQueue = null;

        int QueueNumber = 0;
        String queueName = null;
        boolean status = false;

        CallableStatement callStoredProc = null;
        String sqlCancelOrder = " {call ORECancelOrderInstruction (?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try {
            belmebexLogger
                    .debug(new StringBuilder().append("cancelOrderInstruction: Request received for user ").append(
                            order.getClientCode())
                            .append(" for ").append(order.getExchange()).append(" for tran id = ").append(
                                    order.getTranID()).toString());

            callStoredProc = conn.prepareCall(sqlCancelOrder);

            callStoredProc.setString(1, order.getSessionNo());
            // Unlike cancelOrder, this procedure identifies the order by the FA order id as its
            // second parameter, not by the transaction id, so a non-numeric transaction id does
            // not fail here.
            callStoredProc.setDouble(2, order.getFaOrderID());
            callStoredProc.setString(3, order.getClientCode());
            callStoredProc.setString(4, order.getTradingAccount());
            callStoredProc.setString(5, order.getPassword());
            callStoredProc.setString(6, order.getExchange());
            callStoredProc.setString(7, order.getOrderPlacedBy());
            callStoredProc.setInt(8, order.getSource());
            callStoredProc.setString(9, order.getRemarks());
            callStoredProc.registerOutParameter(10, Types.INTEGER);
            callStoredProc.registerOutParameter(11, Types.VARCHAR);
            // Parameter 12 is a fixed input of 0 placed among the out parameters, matching the
            // layout of ORECancelOrder.
            callStoredProc.setInt(12, 0);
            callStoredProc.registerOutParameter(13, Types.VARCHAR);
            callStoredProc.registerOutParameter(14, Types.INTEGER);

            callStoredProc.execute();

            order.setErrorCode(callStoredProc.getInt(10));
            order.setMessage(callStoredProc.getString(11));
            packetToQueue = callStoredProc.getString(13);
            QueueNumber = callStoredProc.getInt(14);

            if (order.getErrorCode() != 0) {
                belmebexLogger.debug(new StringBuilder().append("cancelOrderInstruction: User ").append(
                        order.getClientCode()).append(
                        "'s request ").append("for cance order failed with message ").append(order.getMessage()).append(
                                " in ")
                        .append(System.currentTimeMillis() - tm).append("ms.").toString());
            } else {
                belmebexLogger.info(new StringBuilder().append("cancelOrderInstruction: User ").append(
                        order.getClientCode()).append(
                        "'s request for cancel order was successful in ").
                        append(System.currentTimeMillis() - tm).append("ms.").toString());

                if (packetToQueue != null && !packetToQueue.isEmpty()) {
                    queueName = new StringBuilder().append(order.getExchange().toLowerCase()).append(QueueNumber)
                            .toString();
                    if (queueName != null) {
                        status = tradeSendToQueue.MQSend(packetToQueue, queueName);
                    }
                    if (!status) {
                        try {
                            sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
                            callStoredProc = conn.prepareCall(sqlCancelOrder);

                            // The rejection is keyed by the transaction id string even though the
                            // cancel call itself used the FA order id.
                            callStoredProc.setString(1, order.getTranID());
                            callStoredProc.setString(2, order.getExchange());
                            callStoredProc.setInt(3, -99802);
                            callStoredProc.setString(4, new StringBuilder().append(
                                    "Error while placing Order in Queue")
                                    .append(queueName).toString());
                            callStoredProc.registerOutParameter(5, Types.INTEGER);
                            callStoredProc.registerOutParameter(6, Types.VARCHAR);

                            callStoredProc.execute();
                            callStoredProc.close();
                            callStoredProc = null;

                            order.setMessage("Error while Cancel Order in Queue");
                            order.setErrorCode(-99802);

                            // Never true, because the code was just set to -99802.
                            if (order.getErrorCode() == 0) {
                                belmebexLogger.info(new StringBuilder().append("Error while placing Order in Queue :")
                                        .append(queueName).toString());
                            }

                            Response response = new Response(-99802,
                                    "Placing Cancel order rejected due to invalid Queue Name.", order);

                            return response;

                        } catch (Exception eR) {
                            belmebexLogger
                                    .warn(new StringBuilder()
                                            .append(
                                                    "TradeAnywhereExecution.cancelOrderInstruction: Exception occurred ")
                                            .append(eR.getLocalizedMessage()).toString());
                            return errorResponse(eR);
                        }
                    } else {
                        belmebexLogger.debug("Message sent to queue successfully");
                    }
                }
            }

            // Closed only when no exception occurred before this point.
            callStoredProc.close();
            callStoredProc = null;

            Response response = new Response(order.getErrorCode(), order.getMessage(), order);

            return response;

        }
        catch (SQLException sqlEx) {
            belmebexLogger
                    .warn(new StringBuilder()
                            .append("TradeAnywhereExecution.cancelOrderInstruction: Exception occurred ").append(
                                    sqlEx.getLocalizedMessage())
                            .toString(), sqlEx);

            // Follows the same response mapping as the other two methods: the database-failure
            // response when checkSQLStatus accepts the exception, otherwise -1 with no order.
            if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
            }

            return new Response(-1, new StringBuilder().append("1010^-1^").append(
                    "TradeAnywhereExecution.cancelOrderInstruction: Exception occurred ").append(
                            sqlEx.getLocalizedMessage()).toString(),
                    null);
        }
        catch (Exception e) {
            belmebexLogger.warn(new StringBuilder().append(
                    "TradeAnywhereExecution.cancelOrderInstruction: Exception occurred ").append(e.getLocalizedMessage())
                    .toString());
            return new Response(-1, new StringBuilder().append("1010^-1^").append(
                    "TradeAnywhereExecution.cancelOrderInstruction: Exception occurred ").append(
                            e.getLocalizedMessage())
                    .toString(), null);
        }
    }
}
