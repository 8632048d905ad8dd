package com.belmebex.fasttrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.SPCLoader;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * This class runs order and session operations through stored procedures on a connection supplied
 * by the caller. Each call returns a Response built from the procedure's error code and message.
 * SQL errors become DB-failed or -1 responses instead of being thrown.
 */
public class TradeAnywhereExecution extends FinalExecution {

    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

    private TradeAnywhereOrderToQueue tradeSendToQueue;

    /**
     * This method logs the user off through ORELogOff with the session number, user id and source.
     * The procedure's message and error code are copied onto the login before the Response is
     * built.
     */
    public Response executeLogOut(TradeAnywhereLogin login, Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlLogout = " {call ORELogOff (?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {

            belmebexLogger.debug(new StringBuilder("TradeAnywhereExecution.executeLogout: Received request for logout from User : ").append(login.getUserId()).toString());
            callStoredProc = conn.prepareCall(sqlLogout);

            callStoredProc.setString(1, login.getSessionNo());           // p_sSessionNo           
            callStoredProc.setString(2, login.getUserId());              // p_sUserID
            callStoredProc.setInt(3, login.getSource());                 // p_iSrc  
            callStoredProc.registerOutParameter(4, Types.VARCHAR);       // @TPErrCode 
            callStoredProc.registerOutParameter(5, Types.INTEGER);       // @iErrorCode

            callStoredProc.execute();

            // The output parameters are read into the login object, so the response and the later
            // log lines use the procedure's own message and code.
            login.setMessage(callStoredProc.getString(4));
            login.setErrorCode(callStoredProc.getInt(5));
            if (login.getErrorCode() != 0) {
                belmebexLogger.info(new StringBuilder("TradeAnywhereExecution.executeLogout: Logout Error (").append(login.getMessage()).append(") for ").append(login.getUserId())
                        .append(" in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
            } else {
                belmebexLogger.info(new StringBuilder("TradeAnywhereExecution.executeLogout: User ").append(login.getUserId()).append(" logged out successfully in ")
                        .append(System.currentTimeMillis() - tm).append("ms.").toString());
            }
            // The statement is closed and nulled before the Response is built, so nothing is left
            // open on the success path.
            callStoredProc.close();
            callStoredProc = null;
            // The session number is cleared whether or not the procedure reported an error, so the
            // returned login never carries the old session.
            login.setSessionNo(null);
            Response response = new Response(login.getErrorCode(), login.getMessage(), login);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.executeLogout: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString());
            // When checkSQLStatus returns true, the caller gets DBFAILEDRESPONSECODE with the
            // login object. Otherwise errorResponse builds the reply from the exception.
            if (checkSQLStatus(sqlEx, login.getUserId(), null)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(login));
            } else {
                return errorResponse(sqlEx);
            }
        } catch (Exception e) {
            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.executeLogout: Exception occurred ").append(e.getLocalizedMessage()).toString());
            return errorResponse(e);
        }
    }

    /**
     * This method checks underlying limits through UnderlyingLimitsValidation for the order's
     * client, scrip, side and quantity. A non-zero error code in the Response means the limit
     * check failed.
     */
    public Response checkUnderlyingLimitsValidation(TradeAnywhereOrder order, Connection conn, boolean isModify) {
        CallableStatement callStoredProc = null;
        String sqlCheckUnderlyingLimits = "{call UnderlyingLimitsValidation (?,?,?,?,?,?,?,?,?,?) }";
        try {
            belmebexLogger.debug(new StringBuilder("checkUnderlyingLimits for Order: Request received for user ").append(order.getClientCode()).append(" for ").append(order.getExchange()).append(".").append(order.getScrip()).toString());
            callStoredProc = conn.prepareCall(sqlCheckUnderlyingLimits);

            callStoredProc.setString(1, order.getClientCode());     // p_sUserID               
            callStoredProc.setString(2, order.getExchange());       // p_sExchange 
            callStoredProc.setString(3, order.getScrip());          // p_sScrip
            callStoredProc.setString(4, order.getBuySellType());    // p_sBuyInd  
            callStoredProc.setInt(5, order.getQuantity());          // p_iOrderQty
            callStoredProc.setString(6, order.getTradingAccount()); // p_sTradingAccount
            callStoredProc.registerOutParameter(7, Types.INTEGER);  // p_iErrorCode
            callStoredProc.registerOutParameter(8, Types.VARCHAR);  // p_sMesesage
            // For a modification, the literal "MODIFY" replaces the order's own type, so the
            // procedure can tell a modify from a new order.
            callStoredProc.setString(9, isModify ? "MODIFY" : order.orderType); // p_sOrderType
            callStoredProc.setString(10, order.exchangeOrderID);     // p_sExchangeOrderID

            callStoredProc.execute();

            // The error code and message come only from the procedure. A non-zero code is returned
            // to the caller as is, not treated as an exception.
            order.setErrorCode(callStoredProc.getInt(7));
            order.setMessage(callStoredProc.getString(8));

            if (order.getErrorCode() != 0) {
                belmebexLogger.debug(new StringBuilder("checkUnderLingLimits for: User ").append(order.getClientCode())
                        .append("'s request ").append("failed with message ").append(order.getMessage()).toString());

            } else {
                belmebexLogger.debug(new StringBuilder("checkUnderLingLimits for: User ").append(order.getClientCode())
                        .append("'s was successful").toString());
            }

            callStoredProc.close();
            callStoredProc = null;
            Response response = new Response(order.getErrorCode(), order.getMessage(), order);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.checkUnderlyingLimits: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString());
            // Only SQL states 08S01 and S0001 switch to the database id in
            // SPCLoader.masterUnderDBId and return the DB-failed response. Every other SQL state
            // returns -1 with the exception text and a null payload.
            if (sqlEx.getSQLState().equalsIgnoreCase("08S01") || sqlEx.getSQLState().equalsIgnoreCase("S0001")) {
                getDBFailOver(SPCLoader.masterUnderDBId);
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
            } else {
                // The response payload is null here, unlike the DB-failed branch, which returns an
                // order-based payload.
                return new Response(-1, new StringBuilder("TradeAnywhereExecution.checkUnderlyingLimits: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
            }
        } catch (Exception e) {
            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.checkUnderlyingLimits: Exception occurred ").append(e.getLocalizedMessage()).toString());
            return errorResponse(e);
        }
    }

    /**
     * This method places an order through OREAddOrder. On success it pushes the returned packet to
     * a per-exchange queue. A failed send marks the order as rejected in the database and returns
     * -99800.
     */
    public Response placeOrder(TradeAnywhereOrder order, Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlPlaceOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        // The queue number comes from output parameter 49 and forms part of the queue name. It
        // stays 0 if the procedure returns SQL NULL.
        int QueueNumber = 0;
        String queueName = null;
        boolean status = false;
        String packetToQueue = null;
        try {
            belmebexLogger.debug(new StringBuilder("placeOrder: Request received for user ").append(order.getClientCode()).append(" for ").append(order.getExchange()).append(".").append(order.getScrip()).toString());
            callStoredProc = conn.prepareCall(sqlPlaceOrder);

            callStoredProc.setString(1, order.getSessionNo());            // p_sSessionNo                  
            callStoredProc.setString(2, order.getClientCode());           // p_sUserID
            callStoredProc.setInt(3, order.getSource());                  // p_iSrc 
            callStoredProc.setString(4, order.getAccRefCode());           // p_sTMID
            callStoredProc.setString(5, order.getTradingAccount());       // p_sTradingAccount
            callStoredProc.setString(6, order.getPassword());             // p_sLoginPassword
            callStoredProc.setString(7, order.getExchange());             // p_sExchOrd
            callStoredProc.setString(8, order.getScrip());                // p_sExchScripCode
            callStoredProc.setInt(9, order.getQuantity());                // p_iQtyOrd
            callStoredProc.setDouble(10, order.getPrice());               // p_dPriceOrd
            callStoredProc.setString(11, order.getMarket());              // p_sMktServerOrd 
            callStoredProc.setString(12, order.getOrderTerms());          // p_sOrderTypeOfInst 
            callStoredProc.setString(13, order.getBuySellIndicator());    // p_sSide 
            callStoredProc.setString(14, order.getBuySellType());         // p_sSellInd
            callStoredProc.setDouble(15, order.getTriggerPrice());        // p_dStopPx
            callStoredProc.setInt(16, order.getMinQuantity());            // p_iMinQty
            callStoredProc.setString(17, order.getDeliveryTerms());       // p_sDeliveryTerms
            callStoredProc.setString(18, order.getSingleFillIndicator()); // p_sFullFillOB        
            // Index 19 is skipped here and bound further down, after the time-in-force check.
            callStoredProc.setString(20, order.getMarketSegment());       // p_sSegment
            callStoredProc.setString(21, order.getCurrency());            // p_sCCY        
            callStoredProc.setString(22, order.getOrderPlacedBy());       // p_sOrderPlacedBy        
            callStoredProc.setString(23, order.getRemarks());             // p_sRemarks   
            callStoredProc.setString(24, order.getAuctionNo());           // p_sAuctionId 
            callStoredProc.setString(25, order.getCounterPartyBrokerID());// p_sCountPartyBrokerID 
            callStoredProc.setInt(26, order.getDisclosedQuantity());      // p_iDisclosedQty 
            callStoredProc.setInt(27, order.getMatchedInd());             // p_iMatchedInd
            callStoredProc.setString(28, order.productType);               // product type
            callStoredProc.setString(29, order.orderType);                 // order type  
            callStoredProc.setString(30, order.spreadScrip);               // spread scrip
            callStoredProc.setString(31, order.AMOBulkIndicator);          // AMO bulk indicator    
            callStoredProc.setString(32, order.deliveryFlag);             // delivery flag
            callStoredProc.setInt(33, order.AONFlag);                     // All Or None flag
            // The time-in-force value "0" is sent to the procedure as an empty string, and any
            // other value is passed through unchanged. Parameter 19 is bound here rather than in
            // index order, but every one of the 51 placeholders must be bound before execute(). A
            // null term validity throws here, and the generic catch turns that into a -1 response.
            if (order.getTermValidity().equalsIgnoreCase("0")) {
                callStoredProc.setString(19, "");                         // p_sTIF
            } else {
                callStoredProc.setString(19, order.getTermValidity());
            }
            // Parameters 34 to 44 carry fixed defaults (nulls, zeros and "0" flags). This method
            // never takes those values from the order.
            callStoredProc.setString(34, null);   // p_iTrailingStopProfitOffset        
            callStoredProc.setString(35, null);        // p_sOrderTypeTIF   
            callStoredProc.setString(36, null);     //p_isProductTypeCreate
            callStoredProc.setString(37, null);       //orderFlag
            callStoredProc.setString(38, null);        //parentEntityIndicator
            callStoredProc.setInt(39, 0);                  //triggerDay
            callStoredProc.setInt(40, 0);                  //triggerMonth
            callStoredProc.setDouble(41, 0);     //trailingStopProfitRange
            callStoredProc.setDouble(42, 0);          //trailingStopProitRangeFlag
            callStoredProc.setString(43, "0");        //VTDFlag
            callStoredProc.setString(44, "0");        //targetFlag

            // Outputs 45 to 49 must be registered before execute(). After the call they are read
            // back as the error code, transaction id, message, queue packet and queue number.
            callStoredProc.registerOutParameter(45, Types.INTEGER);       // p_iErrorCode
            callStoredProc.registerOutParameter(46, Types.DECIMAL);       // p_iTransactionId 
            callStoredProc.registerOutParameter(47, Types.VARCHAR);       // p_sMesesage 
            callStoredProc.registerOutParameter(48, Types.VARCHAR);       //p_sPacketToQueue       
            callStoredProc.registerOutParameter(49, Types.INTEGER);      // p_sQueueNumber              
            callStoredProc.setInt(50, order.protectionPercent); // protection percentage
            callStoredProc.setInt(51, order.isSquareOff); // square off indicator
            // The timing is split so the logs show binding time and database execution time
            // separately.
            long t1 = System.currentTimeMillis();
            belmebexLogger.debug(new StringBuilder("time take for setting DB values ").append(t1 - tm).append(" ms").toString());
            callStoredProc.execute();
            belmebexLogger.debug(new StringBuilder("time take for db execute() ").append(System.currentTimeMillis() - t1).append(" ms").toString());
            order.setErrorCode(callStoredProc.getInt(45));
            // The transaction id is registered as DECIMAL but read with getInt and stored as a
            // string. cancelOrder later parses that string back to an int.
            order.setTranID(callStoredProc.getInt(46) + "");
            order.setMessage(callStoredProc.getString(47));
            packetToQueue = callStoredProc.getString(48);
            // getInt returns 0 for a NULL queue number, so the queue name would then end in 0.
            QueueNumber = callStoredProc.getInt(49);
            if (order.getErrorCode() != 0) {
                belmebexLogger.debug(new StringBuilder("placeOrder: User ").append(order.getClientCode())
                        .append("'s request ").append("for placing order failed with message ").append(order.getMessage())
                        .append(" in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
            } else {
                belmebexLogger.info(new StringBuilder("placeOrder: User ").append(order.getClientCode())
                        .append("'s request ").append("for placing order was successful with tranID = ").append(order.getTranID())
                        .append(" in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
                // Push the order to queue manager here
                if (packetToQueue != null && !packetToQueue.isEmpty()) {
                    t1 = System.currentTimeMillis();
                    // The queue name is the lower-cased exchange followed by the queue number the
                    // procedure returned. For example, exchange "NSE" with queue number 3 gives
                    // "nse3".
                    queueName = new StringBuilder(order.getExchange().toLowerCase()).append(QueueNumber).toString();
                    if (queueName != null) {
                        status = tradeSendToQueue.MQSend(packetToQueue, queueName);
                    }
                    // If MQSend reports false, the order already stored by OREAddOrder is marked
                    // as rejected through OREAddOrderResponse with code -99800. The caller then
                    // receives -99800 instead of the success code.
                    if (status == false) {
                        try {
                            // The arguments are the transaction id, the exchange, a null third
                            // argument, code -99800, a message naming the queue, and 0.0. Outputs
                            // 7 and 8 are registered but never read.
                            sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
                            callStoredProc = conn.prepareCall(sqlPlaceOrder);
                            callStoredProc.setString(1, order.getTranID());
                            callStoredProc.setString(2, order.getExchange());
                            callStoredProc.setString(3, null);
                            callStoredProc.setInt(4, -99800);
                            callStoredProc.setString(5, new StringBuilder("Error while placing Order in Queue").append(queueName).toString());
                            callStoredProc.setDouble(6, 0.0);
                            callStoredProc.registerOutParameter(7, Types.INTEGER);
                            callStoredProc.registerOutParameter(8, Types.VARCHAR);
                            callStoredProc.execute();
                            callStoredProc.close();
                            callStoredProc = null;
                            order.setMessage("Operation failed due to system internal queue error, kindly try after some time.");
                            order.setErrorCode(-99800);
                            if (order.getErrorCode() == 0) {
                                belmebexLogger.warn(new StringBuilder("Error while placing Order in Queue :").append(queueName).toString());
                            }
                            // The message set on the order and the message in the Response differ.
                            // The caller sees the Response text as the top-level message.
                            Response response = new Response(-99800, "Place order rejected due to system error, kindly try after some time.", order);
                            return response;
                        } catch (Exception eR) {
                            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.placeOrder: Exception occurred ").append(eR.getLocalizedMessage()).toString());
                            return errorResponse(eR);
                        }
                    } else {
                        belmebexLogger.debug(new StringBuilder("Message sent to queue successfully in ").append(System.currentTimeMillis() - t1).append(" ms").toString());
                    }
                }
            }

            // On the success path this closes the statement used by OREAddOrder. Queue-failure
            // paths return earlier after closing their own statement.
            callStoredProc.close();
            callStoredProc = null;
            Response response = new Response(order.getErrorCode(), order.getMessage(), order);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.placeOrder: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
            // Both the client code and the placing user are passed to checkSQLStatus. A true
            // result gives the DB-failed response built from this order.
            if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
            } else {
                // The "1010^-1^" prefix is identical in the SQL and generic catch branches, so
                // both failure paths produce the same message format.
                return new Response(-1, new StringBuilder("1010^-1^TradeAnywhereExecution.placeOrder: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
            }
        } catch (Exception e) {
            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.placeOrder: Exception occurred ").append(e.getLocalizedMessage()).toString());
            return new Response(-1, new StringBuilder("1010^-1^TradeAnywhereExecution.placeOrder: Exception occurred ").append(e.getLocalizedMessage()).toString(), null);
        }
    }

    /**
     * This method cancels an order by transaction id through ORECancelOrder. On success it pushes
     * the returned packet to the exchange queue. A failed send records a rejection and returns
     * -99802.
     */
    public Response cancelOrder(TradeAnywhereOrder order, Connection conn) {
        String packetToQueue = null;
        int QueueNumber = 0;
        String queueName = null;
        boolean status = false;
        CallableStatement callStoredProc = null;
        String sqlCancelOrder = " {call ORECancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {

            belmebexLogger.debug(new StringBuilder("cancelOrder: Request received for user ").append(order.getClientCode()).append(" for ").append(order.getExchange()).append(" for tran id = ").append(order.getTranID()).toString());
            callStoredProc = conn.prepareCall(sqlCancelOrder);

            callStoredProc.setString(1, order.getSessionNo());          // p_sSessionNo        
            // The transaction id is held as a string but bound as an int. A non-numeric id raises
            // NumberFormatException, which the generic catch turns into a -1 response.
            callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));      // p_iTranID  
            callStoredProc.setString(3, order.getClientCode());         // p_sUserID
            callStoredProc.setString(4, order.getTradingAccount());     // p_sTradingAccount
            callStoredProc.setString(5, order.getPassword());           // p_sLoginPassword
            callStoredProc.setString(6, order.getExchange());           // p_sExchOrd
            callStoredProc.setString(7, order.getOrderPlacedBy());      // p_sOrderPlacedBy        
            callStoredProc.setInt(8, order.getSource());                // p_iSrc 
            callStoredProc.setString(9, order.getRemarks());            // p_sRemarks   
            callStoredProc.registerOutParameter(10, Types.INTEGER);     // p_iErrorCode
            callStoredProc.registerOutParameter(11, Types.VARCHAR);     // p_sMesesage   
            callStoredProc.setInt(12, 0);                               // p_iCounterPartyCode                                                               
            callStoredProc.registerOutParameter(13, Types.VARCHAR);     // p_sPacketToQueue       
            callStoredProc.registerOutParameter(14, Types.INTEGER);     // p_sQueueNumber       
            callStoredProc.execute();

            order.setErrorCode(callStoredProc.getInt(10));
            order.setMessage(callStoredProc.getString(11));
            packetToQueue = callStoredProc.getString(13);
            // The queue number and packet are read even when the error code is non-zero, but they
            // are only used on success.
            QueueNumber = callStoredProc.getInt(14);
            if (order.getErrorCode() != 0) {
                belmebexLogger.debug(new StringBuilder("cancelOrder: User ").append(order.getClientCode())
                        .append("'s request for cance order failed with message ").append(order.getMessage())
                        .append(" in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
            } else {
                belmebexLogger.info(new StringBuilder("cancelOrder: User ").append(order.getClientCode())
                        .append("'s request for cancel order was successful in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
                // The cancel is pushed to the queue only when the procedure succeeded and returned
                // a non-empty packet. The queue name is built the same way as in placeOrder, the
                // lower-cased exchange plus the queue number.
                if (packetToQueue != null && !packetToQueue.isEmpty()) {
                    queueName = new StringBuilder(order.getExchange().toLowerCase()).append(QueueNumber).toString();
                    if (queueName != null) {
                        status = tradeSendToQueue.MQSend(packetToQueue, queueName);
                    }
                    if (status == false) {
                        try {
                            // This mirrors the place-order path. A failed queue send records the
                            // cancel as rejected with code -99802, and the caller gets -99802.
                            sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
                            callStoredProc = conn.prepareCall(sqlCancelOrder);
                            callStoredProc.setString(1, order.getTranID());
                            callStoredProc.setString(2, order.getExchange());
                            callStoredProc.setInt(3, -99802);
                            callStoredProc.setString(4, new StringBuilder("Error while placing Order in Queue").append(queueName).toString());
                            callStoredProc.registerOutParameter(5, Types.INTEGER);
                            callStoredProc.registerOutParameter(6, Types.VARCHAR);
                            callStoredProc.execute();
                            callStoredProc.close();
                            callStoredProc = null;
                            order.setMessage("Error while Cancel Order in Queue");
                            order.setErrorCode(-99802);
                            if (order.getErrorCode() == 0) {
                                belmebexLogger.debug(new StringBuilder("Error while placing Order in Queue :").append(queueName).toString());
                            }
                            // As in placeOrder, the order's message and the Response message
                            // differ, and the Response text is what the caller reads first.
                            Response response = new Response(-99802, "Placing Cancel order rejected due to system error, kindly try after some time.", order);
                            return response;
                        } catch (Exception eR) {
                            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.placeOrder: Exception occurred ").append(eR.getLocalizedMessage()).toString());
                            return errorResponse(eR);
                        }
                    } else {
                        belmebexLogger.debug("Message sent to queue successfully");
                    }
                }
            }

            // This close is reached after a failed cancel or a successful queue send. The reject
            // path returns before it.
            callStoredProc.close();
            callStoredProc = null;
            Response response = new Response(order.getErrorCode(), order.getMessage(), order);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.cancelOrder: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
            if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
            } else {
                return new Response(-1, new StringBuilder("1010^-1^TradeAnywhereExecution.cancelOrder: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
            }
        } catch (Exception e) {
            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.cancelOrder: Exception occurred ").append(e.getLocalizedMessage()).toString());
            return new Response(-1, new StringBuilder("1010^-1^TradeAnywhereExecution.cancelOrder: Exception occurred ").append(e.getLocalizedMessage()).toString(), null);
        }
    }
}
