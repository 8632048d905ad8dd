package com.belmebex.fatrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereCachedReport;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs report, saved-column and exercise-order requests through database stored procedures and
 * turns the results into Response objects. Exercise orders can also be forwarded to a message
 * queue.
 */
public class TradeAnywhereExecution extends FinalExecution {

    private static BelmebexLogger        belmebexLogger                    = BelmebexLoggerFactory
                                                                         .getBelmebexLogger(TradeAnywhereExecution.class);

    private TradeAnywhereOrderToQueue tradeSendToQueue;


    public Response getOrderDetailsReport(TradeAnywhereReport report, Connection conn, Object bI)
    {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlPendingOrder = "{call OREGetOrderDetails(?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try
        {
            belmebexLogger.debug("getOrderDetailsReport: User " + report.requestedBy + " requested for report.");

            callStoredProc = conn.prepareCall(sqlPendingOrder);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setString(2, report.tranID);
            callStoredProc.setInt(3, report.source);
            callStoredProc.setString(4, report.requestedBy);
            callStoredProc.registerOutParameter(5, Types.INTEGER);
            callStoredProc.registerOutParameter(6, Types.VARCHAR);
            rs = callStoredProc.executeQuery();
            if (rs != null)
                if (report.processResultSet(rs))
                {
                    // The output parameters are read only when the result set was processed
                    // successfully. Otherwise the report keeps whatever error code and message it
                    // already held.
                    report.setErrorCode(callStoredProc.getInt(5));
                    report.setMessage(callStoredProc.getString(6));
                }
            if (report.getErrorCode() != 0)
                belmebexLogger.debug("getOrderDetailsReport: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            else
                belmebexLogger.info("getOrderDetailsReport: User " + report.requestedBy + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            // The output parameters have already been copied out, so the statement can be closed
            // before the report objects are built.
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;
            // The caller's buffer is cleared only after the database work has finished.
            if (bI != null)
                ((BufferInterface) bI).clearBuffer();
            // Each entry of the temp list becomes one Report chunk, and all chunks share the name,
            // total and column list.
            Report reports[] = new Report[report.getTempList().size()];
            int size = reports.length;
            for (int i = 0; i < reports.length; i++)
            {
                Report rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                // The chunk's last-record mark is the total divided by a count that drops by one
                // for each chunk. For example, 300 records in 3 chunks give marks of 100, 150 and
                // 300, so the final chunk always reaches the total.
                rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
                rpt.setResultList((List) report.getTempList().get(i));
                rpt.setColumnList(report.getColumnList());
                reports[i] = rpt;
            }
            // With several chunks only the last one is flagged complete. Its mark already equals
            // the total from the loop above.
            if (reports.length > 1)
            {
                reports[reports.length - 1].setDownloadComplete();
                return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
            }
            // An empty temp list gives a zero-length array, so this index is -1 and throws. The
            // generic catch then turns that into the "No Records Found" response.
            reports[reports.length - 1].setDownloadComplete();
            // With a single chunk the mark is set again to the full total, so the one report
            // covers every record.
            reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
            return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
        }
        catch (SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getOrderDetailsReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            // A database-level failure gets the DB-failed code and an error payload. Any other SQL
            // error is reported as no records with code -1.
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
                return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(report));
            else
                return new Response(-1, "TradeAnywhereExecution.getOrderDetailsReport:  No Record Found...", null);
        }
        catch (Exception e)
        {
            // Non-SQL failures, including an empty chunk array, end up here with code -1 and no
            // payload.
            belmebexLogger.warn("TradeAnywhereExecution.getOrderDetailsReport: Exception occurred " + e.getLocalizedMessage());
            return new Response(-1, "No Records Found", null);
        }
    }


    public Response getPendingOrderReport(TradeAnywhereReport report, Connection conn, Object bI)
    {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlPendingOrder = "{call OREOrderBookMIS_Inc(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try
        {
            belmebexLogger.debug("getPendingOrderReport: User " + report.requestedBy + " requested for report.");

            callStoredProc = conn.prepareCall(sqlPendingOrder);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setString(2, report.clientCode);
            callStoredProc.setString(3, report.tradingAccount);
            callStoredProc.setString(4, report.exchange);
            callStoredProc.setString(5, report.group);
            callStoredProc.setString(6, report.scrip);
            callStoredProc.setString(7, report.period);
            callStoredProc.setString(8, report.orderBY);
            callStoredProc.setInt(9, report.source);
            callStoredProc.setString(10, report.requestedBy);

            callStoredProc.setInt(11, report.getReportType());
            callStoredProc.setString(12, report.orderCategory);
            callStoredProc.registerOutParameter(13, Types.INTEGER);
            callStoredProc.registerOutParameter(14, Types.VARCHAR);
            callStoredProc.setString(15, report.timeStamp);
            callStoredProc.setString(16, report.lastUpdationTime);

            rs = callStoredProc.executeQuery();
            // Rows go into a cached report, and getResponse packages it when there is data.
            TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
            if (rs != null)
                if (reports.processResultSet(rs))
                {
                    report.setErrorCode(callStoredProc.getInt(13));
                    report.setMessage(callStoredProc.getString(14));
                }
            if (report.getErrorCode() != 0)
                belmebexLogger.debug("getPendingOrderReport: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            else
                belmebexLogger.info("getPendingOrderReport: User " + report.requestedBy + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;
            if (bI != null)
                ((BufferInterface) bI).clearBuffer();

            reports.setErrorCode(report.getErrorCode());
            reports.setMessage(report.getMessage());
            reports.setReportName(report.getReportName());

            // The cached report is returned only when it holds rows and the procedure reported no
            // error. Otherwise a single empty report carries the message back.
            if (reports.getRowSet().size() > 0 && report.getErrorCode() == 0)
                return getResponse(reports);
            else
            {
                Report reps[] = new Report[1];
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                // Dividing by 1 leaves the total unchanged, so the empty report's last-record mark
                // equals the total.
                rpt.setLastRecord(report.getTotalNoOfRecords() / 1);
                rpt.setResultList(new ArrayList());
                rpt.setColumnList(report.getColumnList());
                // The client code is copied so the empty reply still identifies its client.
                rpt.clientCode = report.clientCode;
                reps[0] = rpt;
                // The single report is flagged complete so the receiver stops waiting for more
                // chunks.
                reps[reps.length - 1].setDownloadComplete();
                reps[reps.length - 1].setLastRecord(reps[reps.length - 1].getTotalNoOfRecords());
                reps[reps.length - 1].setMessage(report.getMessage());
                return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reps);
            }
        }
        catch (SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getPendingOrderReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
                return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(report));
            else
                return new Response(-1, "TradeAnywhereExecution.getPendingOrderReport:  No Record Found...", null);
        }
        catch (Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getPendingOrderReport: Exception occurred " + e.getLocalizedMessage());
            return new Response(-1, "No Records Found", null);
        }
    }


    public Response getM2MBPLReport(TradeAnywhereReport report, Connection conn, Object bI)
    {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlM2MBPLMIS = "{call OREClientM2MBPLMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try
        {
            belmebexLogger.debug("getM2MBPLReport: User " + report.requestedBy + " requested for report.");

            callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setString(2, report.clientCode);
            callStoredProc.setString(3, report.tradingAccount);
            callStoredProc.setString(4, report.exchange);
            callStoredProc.setString(5, report.group);
            callStoredProc.setString(6, report.scrip);
            callStoredProc.setString(7, report.orderBY);
            callStoredProc.setString(8, report.requestedBy);
            callStoredProc.setInt(9, report.source);
            callStoredProc.setString(10, report.M2MBPLFor);
            callStoredProc.setString(11, report.timeStamp);
            // A null last-update time is sent as a single space rather than a null parameter.
            if (report.lastUpdationTime == null)
                callStoredProc.setString(12, " ");
            else
                callStoredProc.setString(12, report.lastUpdationTime);
            callStoredProc.registerOutParameter(13, Types.INTEGER);
            callStoredProc.registerOutParameter(14, Types.VARCHAR);

            rs = callStoredProc.executeQuery();
            TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
            if (rs != null)
                if (reports.processResultSet(rs))
                {
                    report.setErrorCode(callStoredProc.getInt(13));
                    report.setMessage(callStoredProc.getString(14));
                }
            if (report.getErrorCode() != 0)
                belmebexLogger.debug("getM2MBPLReport: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            else
                belmebexLogger.info("getM2MBPLReport: User " + report.requestedBy + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;
            if (bI != null)
                ((BufferInterface) bI).clearBuffer();

            reports.setErrorCode(report.getErrorCode());
            reports.setMessage(report.getMessage());
            reports.setReportName(report.getReportName());

            if (reports.getRowSet().size() > 0 && report.getErrorCode() == 0)
                return getResponse(reports);
            else
            {
                Report reps[] = new Report[1];
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                rpt.setLastRecord(report.getTotalNoOfRecords() / 1);
                rpt.setResultList(new ArrayList());
                rpt.setColumnList(report.getColumnList());
                rpt.clientCode = report.clientCode;
                reps[0] = rpt;
                reps[reps.length - 1].setDownloadComplete();
                reps[reps.length - 1].setLastRecord(reps[reps.length - 1].getTotalNoOfRecords());
                reps[reps.length - 1].setMessage(report.getMessage());
                return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reps);
            }
        }
        catch (SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
            {    
                return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(report));
            }    
            else
                return new Response(-1, "TradeAnywhereExecution.getM2MBPLReport:  No Record Found...", null);
        }
        catch (Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLReport: Exception occurred " + e.getLocalizedMessage());
            // Unlike the other report methods, non-SQL failures here go through errorResponse.
            return errorResponse(e);
        }
    }


    private Response doSaveReport(TradeAnywhereTradingMessage trading, String user, int reportType, String columnList, Connection conn)
    {
        Response response;
        CallableStatement callStoredProc = null;
        String sqlSaveReport = " {call ORESaveReportColumnList (?,?,?,?,?,?)}";
        try
        {
            callStoredProc = conn.prepareCall(sqlSaveReport);
            callStoredProc.setString(1, user);
            // Only the column list matching the report type is passed; the others stay null
            callStoredProc.setString(2, reportType == 2 ? columnList : null);
            callStoredProc.setString(3, reportType == 1 ? columnList : null);
            callStoredProc.registerOutParameter(4, Types.INTEGER);
            callStoredProc.registerOutParameter(5, Types.VARCHAR);
            callStoredProc.setString(6, reportType == 4 ? columnList : null);
            callStoredProc.execute();
            // The result code and message come from output parameters 4 and 5 and are read before
            // closing.
            int errorCode = callStoredProc.getInt(4);
            String message = callStoredProc.getString(5);
            callStoredProc.close();
            callStoredProc = null;
            // Type 33 marks the message as a reply and is also used for unsupported operations.
            trading.setTypeOfMessage(33);
            trading.setMessage("Save Report :" + message);
            response = new Response(errorCode, message, trading);
            return response;
        }
        catch (Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.doSaveReport: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }


    public Response executeTradingMessage(TradeAnywhereTradingMessage trading, Connection conn)
    {
        Response response;
        try
        {
            switch (trading.getTypeOfMessage())
            {
            case 32:
                // The message number is parsed as the report type. A non-numeric value throws and
                // is turned into an error response below.
                return doSaveReport(trading, trading.getUser(), Integer.parseInt(trading.getMessageNum()), trading
                        .getMessage(), conn);

            default:
                // Unsupported message types get code 0 with an explanatory message rather than an
                // error code.
                trading.setTypeOfMessage(33);
                trading.setMessage("The operation requested is not supported by ORE.");
                response = new Response(0, "The operation requested is not supported by ORE.", trading);

                break;
            }
            return response;
        }
        catch (Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.executeTradingMessage: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }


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
            belmebexLogger.debug("placeExerciseOrder: Request received for user " + order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());

            callStoredProc = conn.prepareCall(sqlPlaceExerciseOrder);
            callStoredProc.setString(1, order.getSessionNo());
            callStoredProc.setString(2, order.getClientCode());
            callStoredProc.setInt(3, order.getSource());
            callStoredProc.setString(4, order.getTradingAccount());
            callStoredProc.setString(5, order.getPassword());
            callStoredProc.setString(6, order.getExchange());
            callStoredProc.setString(7, order.getScrip());
            callStoredProc.setInt(8, order.getQuantity());
            // The exercise type is sent as its string form.
            callStoredProc.setString(9, order.exerciseType + "");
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

            order.setErrorCode(callStoredProc.getInt(16));
            // The DECIMAL transaction id is read as an int and stored as a string, so any
            // fractional part is dropped.
            order.setTranID(callStoredProc.getInt(17) + "");
            order.setMessage(callStoredProc.getString(18));
            // The procedure returns the packet to enqueue and the queue number. An empty or null
            // packet means nothing is queued.
            packetToQueue = callStoredProc.getString(21);
            QueueNumber = callStoredProc.getInt(22);
            if (order.getErrorCode() != 0)
                belmebexLogger.debug("placeExerciseOrder: User " + order.getClientCode() + "'s request for Placing Exercise order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            else
            {
                belmebexLogger.info("placeExerciseOrder: User " + order.getClientCode() + "'s request for Placing Exercise order was successful with tranID = " + order.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms.");
                if (packetToQueue != null && !packetToQueue.isEmpty())
                {
                    // The queue name is the lower-cased exchange followed by the number. For
                    // example, exchange "ABC" with number 2 gives "abc2".
                    queueName = order.getExchange().toLowerCase() + QueueNumber;

                    if (queueName != null)
                    {
                        // tradeSendToQueue must be set before an order reaches this point.
                        status = tradeSendToQueue.MQSend(packetToQueue, queueName);
                    }

                    if (!status)
                    {
                        // Queueing failed: record a rejection response for the order
                        try
                        {
                            // When queueing fails, the order is recorded with code -99800 and a
                            // message naming the queue, and a zero is passed as the numeric value.
                            sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
                            callStoredProc = conn.prepareCall(sqlPlaceOrder);
                            callStoredProc.setString(1, order.getTranID());
                            callStoredProc.setString(2, order.getExchange());
                            callStoredProc.setString(3, null);
                            callStoredProc.setInt(4, -99800);
                            callStoredProc.setString(5, "Error while placing Order in Queue" + queueName);
                            callStoredProc.setDouble(6, 0.0);
                            callStoredProc.registerOutParameter(7, Types.INTEGER);
                            callStoredProc.registerOutParameter(8, Types.VARCHAR);
                            callStoredProc.execute();

                            callStoredProc.close();
                            callStoredProc = null;

                            order.setMessage("Error while placing Exercise Order in Queue");
                            order.setErrorCode(-99800);
                            if (order.getErrorCode() == 0)
                            {
                                belmebexLogger.debug("Error while placing Exercise Order in Queue" + queueName);
                            }

                            // The caller sees the rejection code -99800 with a retry message,
                            // whatever the procedure reported earlier.
                            return new Response(-99800, "Place Exercise order rejected due to system error, kindly try after some time.", order);
                        }
                        catch (Exception eR)
                        {
                            // A failure while recording the rejection returns a generic error
                            // response.
                            belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + eR.getLocalizedMessage());
                            return errorResponse(eR);
                        }
                    }
                    else
                        belmebexLogger.debug("Message sent to queue successfully");
                }
            }
            // Reached on procedure failure, on success without a packet, or after a successful
            // send. Only the exercise-order statement is still open at this point.
            callStoredProc.close();
            callStoredProc = null;
            return new Response(order.getErrorCode(), order.getMessage(), order);
        }
        catch (SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.placeExerciseOrder: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            // A database-level failure returns the DB-failed response built from the order. Other
            // SQL errors return -1 with the exception text.
            if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
                return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(order));
            else
                return new Response(-1, "TradeAnywhereExecution.placeExerciseOrder: Exception occurred " + sqlEx.getLocalizedMessage(), null);

        }
        catch (Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.placeExerciseOrder: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }

}
