package com.belmebex.tradeanywhere.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.messaging.MSMQMessageRelayer;
import com.belmebex.tradeanywhere.messaging.UDPMessageRelayer;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Each method here calls one stored procedure on a caller-supplied connection. It copies the
 * procedure's error code and message onto the request object and wraps that object in a Response.
 */
public class TradeAnywhereExecution extends FinalExecution {
    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
            .getBelmebexLogger(TradeAnywhereExecution.class);
    private java.text.NumberFormat nFormat = java.text.NumberFormat
            .getNumberInstance();
    /**
     * This flag picks the relayer type in getConvertProduct and is compared case-insensitively
     * against "true".
     */
    String isQueue = "true";

    public Response getExerciseReport(TradeAnywhereReport report,
            Connection conn, Object bI) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlExericseReport = "{call OREExerciseOrderMIS(?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getExericseReport: User "
                    + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlExericseReport);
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
            // Every parameter index must match the procedure's signature. OUT 11 carries the error
            // code and OUT 12 the message.
            callStoredProc.registerOutParameter(11, Types.INTEGER);
            callStoredProc.registerOutParameter(12, Types.VARCHAR);
            rs = callStoredProc.executeQuery();
            // The OUT parameters at 11 and 12 are read only when a result set came back and
            // processResultSet accepted it. Otherwise the report keeps whatever error code and
            // message it already had, and those go into the log and the Response below.
            if (rs != null && report.processResultSet(rs)) {
                report.setErrorCode(callStoredProc.getInt(11));
                report.setMessage(callStoredProc.getString(12));
            }
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getExericseReport: User "
                        + report.requestedBy + "'s "
                        + "request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getExericseReport: User "
                        + report.requestedBy + "'s "
                        + "request for report was successful in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }
            // The buffer is cleared only after the statement is closed, and only when a buffer
            // object was passed. It must be a BufferInterface.
            if (bI != null) {
                ((BufferInterface) bI).clearBuffer();
            }
            // The message is prefixed with the report name. If the procedure left the message
            // null, the text reads "name: null".
            Response response = new Response(report.getErrorCode(),
                    report.getReportName() + ": " + report.getMessage(),
                    report);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getExericseReport: "
                    + "Exception occurred "
                    + sqlEx.getLocalizedMessage(), sqlEx);
            // When checkSQLStatus flags a database failure, the fixed DB-failure code and message
            // are returned, along with a payload built from the report. Any other SQL error
            // becomes -1 with no payload.
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            }
            return new Response(-1,
                    "TradeAnywhereExecution.getExericseReport: "
                    + " No Record Found...", null);
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getExericseReport: "
                    + "Exception occurred "
                    + e.getLocalizedMessage());
            // A non-SQL exception, including a failed BufferInterface cast, is logged without its
            // stack trace and answered as "No Records Found".
            return new Response(-1, report.getReportName()
                    + ": No Records Found", null);
        }
    }

    public Response get2L3LActivityLog(TradeAnywhereReport report,
            Connection conn, Object bI) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sql2L3LActivityLog = "{call OREClientActivity2L3LMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("get2L3LActivityLog: User "
                    + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sql2L3LActivityLog);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setString(2, report.clientCode);
            callStoredProc.setString(3, report.tradingAccount);
            callStoredProc.setString(4, report.exchange);
            callStoredProc.setString(5, report.group);
            callStoredProc.setString(6, report.scrip);
            // This report passes reportDate at index 7, where the exercise report passes period.
            callStoredProc.setString(7, report.reportDate);
            callStoredProc.setString(8, report.orderBY);
            callStoredProc.setInt(9, report.source);
            callStoredProc.setString(10, report.requestedBy);
            // The report type selects which activity log variant the procedure returns. It is
            // passed as an int alongside the order type and category strings.
            callStoredProc.setInt(11, report.getReportType());
            callStoredProc.setString(12, report.orderType);
            callStoredProc.setString(13, report.orderCategory);
            // Here the error code and message move to 14 and 15 because of the extra inputs at 11
            // to 13.
            callStoredProc.registerOutParameter(14, Types.INTEGER);
            callStoredProc.registerOutParameter(15, Types.VARCHAR);
            rs = callStoredProc.executeQuery();
            if (rs != null && report.processResultSet(rs)) {
                report.setErrorCode(callStoredProc.getInt(14));
                report.setMessage(callStoredProc.getString(15));
            }
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("get2L3LActivityLog: User "
                        + report.requestedBy + "'s "
                        + "request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("get2L3LActivityLog: " + "User "
                        + report.requestedBy + "'s "
                        + "request for report was successful in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }
            if (bI != null) {
                ((BufferInterface) bI).clearBuffer();
            }
            Response response = new Response(report.getErrorCode(),
                    report.getReportName() + ": " + report.getMessage(),
                    report);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.get2L3LActivityLog: "
                    + "Exception occurred "
                    + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            }
            return new Response(-1,
                    "TradeAnywhereExecution.get2L3LActivityLog: "
                    + " No Record Found...", null);
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.get2L3LActivityLog: "
                    + "Exception occurred "
                    + e.getLocalizedMessage());
            return new Response(-1, report.getReportName()
                    + ": No Records Found", null);
        }
    }

    public Response getConvertProduct(TradeAnywhereOrder order,
            Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlConvertToDelivery = "{call OreConvertProductFromNetPosition(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        Response response;
        try {
            belmebexLogger.debug("getConvertProduct: User "
                    + order.getClientCode() + " requested for report.");
            callStoredProc = conn.prepareCall(sqlConvertToDelivery);
            callStoredProc.setString(1, order.getSessionNo());
            callStoredProc.setString(2, order.getClientCode());
            callStoredProc.setString(3, order.getScrip());
            callStoredProc.setInt(4, order.getSource());
            callStoredProc.setString(5, order.getExchange());
            callStoredProc.setString(6, order.getBuySellType());
            callStoredProc.setInt(7, order.getQuantity());
            // Parameter 8 is always passed as an empty string, not a value taken from the order.
            callStoredProc.setString(8, "");
            callStoredProc.registerOutParameter(9, Types.INTEGER);
            callStoredProc.registerOutParameter(10, Types.VARCHAR);
            // The inputs at 11 to 13 are bound after the OUT registrations. Binding order does not
            // matter, only the indexes do.
            callStoredProc.setString(11, order.deliveryFlag);
            callStoredProc.setString(12, order.getOldModifiedProduct());
            callStoredProc.setString(13, order.getTradingAccount());
            // Rows are relayed only when execute reports that the first result is a result set. An
            // update count alone relays nothing.
            if (callStoredProc.execute()) {
                ResultSet rs = callStoredProc.getResultSet();
                int cnt = 0;
                if (rs != null) {
                    while (rs.next()) {
                        String revMsg = rs.getString(1);
                        // Rows whose first column is null or blank after trimming are skipped.
                        // Every other row is relayed as one message.
                        if ((revMsg != null)
                                && (!revMsg.trim().equalsIgnoreCase(""))) {
                            // When isQueue equals "true" (any case), the MSMQ relayer gets the
                            // text as a String. Otherwise the UDP relayer gets the text's bytes in
                            // the platform default charset. The cast must match the object held in
                            // tradeMessage[0], or the generic catch takes over.
                            if ((isQueue != null)
                                    && (isQueue.equalsIgnoreCase("true"))) {
                                ((MSMQMessageRelayer) serverObj.tradeMessage[0])
                                        .addToBuffer(revMsg);
                            } else {
                                ((UDPMessageRelayer) serverObj.tradeMessage[0])
                                        .addToBuffer(revMsg.getBytes());
                            }
                        }
                    }
                }
            }
            // The OUT parameters are read only after any result set has been fully walked, because
            // JDBC makes OUT values available once the returned results are processed.
            order.setErrorCode(callStoredProc.getInt(9));
            order.setMessage(callStoredProc.getString(10));
            if (order.getErrorCode() != 0) {
                belmebexLogger.debug("getConvertProduct: User "
                        + order.getClientCode() + "'s " +
                        "request for report failed with " +
                        "message " + order.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
                // This branch and the success branch both return code 0 with the same text. The
                // caller must read the outcome from the error code and message stored on the
                // order.
                response = new Response(0, "Product Conversion  Processing..... ",
                        order);
            } else {
                String tmp = order.getMessage();
                // The refresh hint is appended only on success. It goes after the procedure's
                // message, even if that message is null.
                order.setMessage(tmp + " .Kindly refresh the Net Position Report");
                belmebexLogger.info("getConvertProduct: User "
                        + order.getClientCode() + "'s " +
                        "request for report was successful in "
                        + (System.currentTimeMillis() - tm) + "ms.");
                response = new Response(0, "Product Conversion  Processing..... ",
                        order);
            }
            callStoredProc.close();
            callStoredProc = null;
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getConvertProduct: "
                    + "Exception occurred "
                    + sqlEx.getLocalizedMessage(),
                    sqlEx);
            if (checkSQLStatus(sqlEx, order.getClientCode(),
                    order.getOrderPlacedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                        getResponseForDBError(order));
            }
            return new Response(-1,
                    "TradeAnywhereExecution.getConvertProduct: "
                    + "Exception occurred " + sqlEx.getLocalizedMessage(), null);
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getConvertProduct: "
                    + "Exception occurred "
                    + e.getLocalizedMessage());
            return new Response(-1,
                    "TradeAnywhereExecution.getConvertProduct: "
                    + "Exception occurred " + e.getLocalizedMessage(), null);
        }
    }

    public Response getClientInformation(TradeAnywhereReport report,
            Connection conn, Object bI) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlClientInformation = "{call OREClientDealerMap(?,?,?,?,?,?,?,?,?)}";
        Response response;
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getClientInformation: User "
                    + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlClientInformation);
            callStoredProc.setString(1, report.sessionNo);
            // Only session, source and client code are supplied. Parameters 2, 5, 6 and 7 are
            // passed as SQL NULL.
            callStoredProc.setString(2, null);
            callStoredProc.setInt(3, report.source);
            callStoredProc.setString(4, report.clientCode);
            callStoredProc.setString(5, null);
            callStoredProc.setString(6, null);
            callStoredProc.setString(7, null);
            callStoredProc.registerOutParameter(8, Types.INTEGER);
            callStoredProc.registerOutParameter(9, Types.VARCHAR);
            rs = callStoredProc.executeQuery();
            if (rs != null && report.processResultSet(rs)) {
                report.setErrorCode(callStoredProc.getInt(8));
                report.setMessage(callStoredProc.getString(9));
            }

            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getClientInformation: User "
                        + report.requestedBy + "'s "
                        + "request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");

            } else {
                belmebexLogger.info("getClientInformation: User "
                        + report.requestedBy + "'s "
                        + "request for report was successful in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }
            if (bI != null) {
                ((BufferInterface) bI).clearBuffer();
            }
            // There is one Report per entry in the temp list. Each entry becomes that chunk's
            // result list, and all chunks share the column list and the record total.
            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;
            for (int i = 0; i < reports.length; i++) {
                Report rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                // Each chunk's last-record marker is the total divided by a divisor that shrinks
                // by one per chunk, using integer division. For example, 100 records in 4 chunks
                // give 25, 33, 50 and 100, so the last chunk always reports the full total.
                rpt.setLastRecord((report.getTotalNoOfRecords() / (size--)));
                rpt.setResultList((List) report.getTempList().get(i));
                rpt.setColumnList(report.getColumnList());
                reports[i] = rpt;
            }
            // Only the final chunk is marked as download complete. If the temp list is empty, the
            // index here is -1, and the resulting exception is handled by the generic catch, which
            // returns errorResponse.
            reports[reports.length - 1].setDownloadComplete();

            response = new Response(report.getErrorCode(),
                    report.getReportName() + ": " + report.getMessage(),
                    reports);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getClientInformation: "
                    + "Exception occurred "
                    + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            }
            return new Response(-1,
                    "TradeAnywhereExecution.getClientInformation: "
                    + " No Record Found...", null);
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getClientInformation: "
                    + "Exception occurred "
                    + e.getLocalizedMessage());
            // Unlike the other reports, an unexpected exception here goes through errorResponse
            // instead of a fixed "No Records Found" reply.
            response = errorResponse(e);
            return response;
        }
    }

    public Response getConsolidatedMargin(TradeAnywhereReport report,
            Connection conn, Object bI) {
        CallableStatement callStoredProc = null;
        String sqlConsolidatedMargin = "{call OREGetDetailedMargin(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        Response response;
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getConsolidatedMargins: User "
                    + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlConsolidatedMargin);
            // This sets the shared formatter to at most two decimals, so 1234.567 prints as
            // "1,234.57", with grouping and separators from the default locale. The formatter is
            // an instance field, so the setting persists across calls on this object.
            nFormat.setMaximumFractionDigits(2);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setString(2, report.clientCode);
            callStoredProc.registerOutParameter(3, Types.DOUBLE); // ledger
            // balance
            callStoredProc.registerOutParameter(4, Types.DOUBLE); // intraday margin
            callStoredProc.registerOutParameter(5, Types.DOUBLE); // deliver account limit
            callStoredProc.registerOutParameter(6, Types.DOUBLE); // Fund request
            callStoredProc.registerOutParameter(7, Types.DOUBLE); // Span
            callStoredProc.registerOutParameter(8, Types.DOUBLE); // Intraday
            callStoredProc.registerOutParameter(9, Types.DOUBLE); // collateral
            callStoredProc.registerOutParameter(10, Types.DOUBLE); // A Category
            callStoredProc.registerOutParameter(11, Types.DOUBLE); // Z category
            callStoredProc.registerOutParameter(12, Types.INTEGER); // error
            // code
            callStoredProc.registerOutParameter(13, Types.VARCHAR); // message
            callStoredProc.execute();
            List v = new ArrayList<>();
            // Each entry is "Label#value". The display order is not parameter order: the intraday
            // limit from OUT 8 comes before the withdrawal request (6) and span (7).
            v.add("Ledger Balance#" + nFormat.format(callStoredProc.getDouble(3)));
            v.add("Intraday Margin#" + nFormat.format(callStoredProc.getDouble(4)));
            v.add("Limit Available in Delivery#" + nFormat.format(callStoredProc.getDouble(5)));
            v.add("Limit Available for Intraday#" + nFormat.format(callStoredProc.getDouble(8)));
            v.add("Funds Withdrawal Request#" + nFormat.format(callStoredProc.getDouble(6)));
            v.add("Margin Used for Span#" + nFormat.format(callStoredProc.getDouble(7)));
            v.add("Funds Against Collateral#" + nFormat.format(callStoredProc.getDouble(9)));
            v.add("Value of A category Stock#" + nFormat.format(callStoredProc.getDouble(10)));
            v.add("Value of Z category Stock#" + nFormat.format(callStoredProc.getDouble(11)));
            // The multiplier is a fixed text value and is not read from the procedure.
            v.add("Multiplier#0.0");
            // Here the error code and message are read unconditionally, unlike the result-set
            // reports, because this procedure returns only OUT values.
            report.setErrorCode(callStoredProc.getInt(12));
            report.setMessage(callStoredProc.getString(13));
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getConsolidatedMargins: User "
                        + report.requestedBy + "'s "
                        + "request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getConsolidatedMargins: User "
                        + report.requestedBy + "'s "
                        + "request for report was successful in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }
            callStoredProc.close();
            callStoredProc = null;
            if (bI != null) {
                ((BufferInterface) bI).clearBuffer();
            }
            // The formatted label/value list replaces the report's temp list and is what the
            // caller receives.
            report.setTempList(v);
            response = new Response(report.getErrorCode(),
                    report.getReportName() + ": " + report.getMessage(),
                    report);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getConsolidatedMargins: "
                    + "Exception occurred "
                    + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            }
            return new Response(-1,
                    "TradeAnywhereExecution.getConsolidatedMargins: "
                    + " No Record Found...", null);
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getConsolidatedMargins: "
                    + "Exception occurred "
                    + e.getLocalizedMessage());
            response = errorResponse(e);
            return response;
        }
    }

    // Releases the bulk orders of the given transaction id

    public Response submitAllBulkOrders(TradeAnywhereOrder order, Connection conn) {
        CallableStatement callStoredProc = null;
        // The procedure takes the transaction id from the order and releases every bulk order
        // under it. Its outcome comes back only through OUT 5 and 6.
        String sqlSubmitAllBulkOrder = " {call OREReleaseBulkOrders (?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("submitAllBulkOrders: Request received for user " + order.getClientCode());
            callStoredProc = conn.prepareCall(sqlSubmitAllBulkOrder);
            callStoredProc.setString(1, order.getSessionNo());
            callStoredProc.setString(2, order.getTranID());
            callStoredProc.setString(3, order.getOrderPlacedBy());
            callStoredProc.setInt(4, order.getSource());
            callStoredProc.registerOutParameter(5, Types.INTEGER);
            callStoredProc.registerOutParameter(6, Types.VARCHAR);
            callStoredProc.execute();
            order.setErrorCode(callStoredProc.getInt(5));
            order.setMessage(callStoredProc.getString(6));
            if (order.getErrorCode() != 0) {
                belmebexLogger.debug("submitAllBulkOrders: User " + order.getClientCode() +
                        "'s request for submit All Bulk Orders failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("submitAllBulkOrders: User " + order.getClientCode()
                        + "'s request for submit All Bulk Orders was successful with tranID = " + order.getTranID()
                        + " in " + (System.currentTimeMillis() - tm) + "ms.");
            }
            callStoredProc.close();
            callStoredProc = null;
            // The procedure's error code is passed straight through as the response code, with the
            // order as payload.
            Response response = new Response(
                    order.getErrorCode(), order
                            .getMessage(), order);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.submitAllBulkOrders: "
                            + "Exception occurred "
                            + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, order.getClientCode(),
                    order.getOrderPlacedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                        getResponseForDBError(order));
            }
            return new Response(-1,
                    "TradeAnywhereExecution.submitAllBulkOrders: "
                            + "Exception occurred " + sqlEx.getLocalizedMessage(), null);
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.submitAllBulkOrders: "
                            + "Exception occurred "
                            + e.getLocalizedMessage());
            // Non-SQL failures use errorResponse. SQL failures are split by checkSQLStatus, as in
            // the other methods.
            return errorResponse(e);
        }
    }

}
