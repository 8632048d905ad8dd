package com.belmebex.powertrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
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

public class TradeAnywhereExecution extends FinalExecution {
    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
            .getBelmebexLogger(TradeAnywhereExecution.class);

    public Response getOrderLogReport(TradeAnywhereReport report,
            Connection conn, Object buffer) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        // The 16 placeholders are 14 inputs followed by an integer error code at 15 and a message
        // at 16.
        String sqlPendingOrder = "{call OREOrderBookMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getPendingOrderReport: User "
                    + report.getRequestedBy() + " requested for report.");
            callStoredProc = conn.prepareCall(sqlPendingOrder);
            // The 14 input positions must match the stored procedure's signature exactly. Here the
            // period comes before the sort order, and the source comes before the requester. The
            // M2M procedures use a different order.
            callStoredProc.setString(1, report.getSessionNo());
            callStoredProc.setString(2, report.getClientCode());
            callStoredProc.setString(3, report.getTradingAccount());
            callStoredProc.setString(4, report.getExchange());
            callStoredProc.setString(5, report.getGroup());
            callStoredProc.setString(6, report.getScrip());
            callStoredProc.setString(7, report.getPeriod());
            callStoredProc.setString(8, report.getOrderBY());
            callStoredProc.setInt(9, report.getSource());
            callStoredProc.setString(10, report.getRequestedBy());
            callStoredProc.setInt(11, report.getReportType());
            callStoredProc.setString(12, report.getOrderCategory());
            callStoredProc.setString(13, report.getLastUpdationDate());
            callStoredProc.setString(14, report.getLastUpdationTime());
            callStoredProc.registerOutParameter(15, Types.INTEGER);
            callStoredProc.registerOutParameter(16, Types.VARCHAR);
            // The out parameters are read only after processResultSet has consumed the rows, and
            // only when it returns true. Otherwise the report keeps whatever error code and
            // message it already held, and the check below logs against those.
            if ((rs = callStoredProc.executeQuery()) != null) {
                if (report.processResultSet(rs, true)) {
                    report.setErrorCode(callStoredProc.getInt(15));
                    report.setMessage(callStoredProc.getString(16));
                }
            }
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getPendingOrderReport: User "
                        + report.getRequestedBy()
                        + "'s request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");

            } else {
                belmebexLogger.info("getPendingOrderReport: User "
                        + report.getRequestedBy()
                        + "'s request for report was successful in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }

            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;
            // The caller's buffer is cleared once the statement is closed and before the response
            // chunks are built. A non-null buffer must implement BufferInterface, or the cast
            // throws and the request ends in the generic catch.
            if (buffer != null)
                ((BufferInterface) buffer).clearBuffer();
            // Each element of the temp list becomes its own Report, so the client gets the result
            // in chunks that share the report name, total count, column list and client code. An
            // empty temp list gives a zero-length array, the lookup of the last element below
            // throws, and the generic catch turns that into the "No Records Found" response.
            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;
            for (int i = 0; i < reports.length; i++) {
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                // The divisor counts down from the chunk count to 1, so it never reaches zero
                // inside the loop and the last chunk always gets the full total. For example, a
                // total of 10 over 3 chunks gives last-record values 10/3=3, 10/2=5 and 10/1=10.
                rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
                Object obj = report.getTempList().get(i);
                rpt.setObject(obj);
                rpt.setColumnList(report.getColumnList());
                rpt.setClientCode(report.getClientCode());
                reports[i] = rpt;
            }
            // Only the final chunk is flagged as download-complete, which tells the receiver that
            // no more chunks follow.
            if (reports.length > 1) {
                reports[reports.length - 1].setDownloadComplete();
                return new Response(report.getErrorCode(), report
                        .getReportName()
                        + ": " + report.getMessage(), reports);
            } else {
                // With exactly one chunk the last record is set to the total again. This matches
                // what the loop already computed with a divisor of 1.
                reports[reports.length - 1].setDownloadComplete();
                reports[reports.length - 1]
                        .setLastRecord(reports[reports.length - 1]
                                .getTotalNoOfRecords());
                return new Response(report.getErrorCode(), report
                        .getReportName()
                        + ": " + report.getMessage(), reports);
            }
        } catch (SQLException sqlEx) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getPendingOrderReport: Exception occurred "
                            + sqlEx.getLocalizedMessage());
            // checkSQLStatus decides whether the SQL error counts as a database failure. If it
            // does, the caller gets DBFAILEDRESPONSECODE and an error payload; any other SQL error
            // is reported as an empty result with code -1.
            if (checkSQLStatus(sqlEx, report.getClientCode(), report
                    .getRequestedBy())) {
                return new Response(DBFAILEDRESPONSECODE,
                        DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
            return new Response(-1,
                    "TradeAnywhereExecution.getPendingOrderReport: No Record Found...",
                    null);
        }  catch (Exception e) {
            // Any non-SQL failure, including a bad buffer cast or an empty chunk array, ends here
            // with code -1 and no reports.
            belmebexLogger
                    .warn("TradeAnywhereExecution.getPendingOrderReport: Exception occurred "
                            + e.getLocalizedMessage());
            return new Response(-1, report.getReportName()
                    + ": No Records Found", null);
        }
    }

    /**
     * Same flow as getOrderLogReport, but against the M2M BPL procedure, which has 12 inputs and
     * out parameters at 13 and 14.
     */
    public Response getM2MBPLReport(TradeAnywhereReport report,
            Connection conn, Object buffer) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlM2MBPLMIS = "{call OREClientM2MBPLMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getM2MBPLReport: User "
                    + report.getRequestedBy() + " requested for report.");
            callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
            callStoredProc.setString(1, report.getSessionNo());
            callStoredProc.setString(2, report.getClientCode());
            callStoredProc.setString(3, report.getTradingAccount());
            callStoredProc.setString(4, report.getExchange());
            callStoredProc.setString(5, report.getGroup());
            callStoredProc.setString(6, report.getScrip());
            // In this procedure the sort order is at 7, the requester at 8 and the source at 9,
            // with the M2M BPL selector at 10.
            callStoredProc.setString(7, report.getOrderBY());
            callStoredProc.setString(8, report.getRequestedBy());
            callStoredProc.setInt(9, report.getSource());
            callStoredProc.setString(10, report.getM2MBPLFor());

            // A null last-updation date or time is sent as a single space rather than SQL NULL.
            // The Today and Yesterday variants pass the values through unchanged, nulls included.
            if(report.getLastUpdationDate()==null){
                callStoredProc.setString(11, " ");    
                }else {
                    callStoredProc.setString(11, report.getLastUpdationDate());   
                }
            
            if(report.getLastUpdationTime()==null){
                callStoredProc.setString(12, " ");    
                }
            else{
                callStoredProc.setString(12, report.getLastUpdationTime());  
            }
            callStoredProc.registerOutParameter(13, Types.INTEGER);
            callStoredProc.registerOutParameter(14, Types.VARCHAR);
            
            rs = callStoredProc.executeQuery();
            rs.getMetaData(); 
            if (rs != null) {
                // As in the other reports, the error code and message out parameters are read only
                // when the result set was processed successfully.
                if (report.processResultSet(rs, true)) {
                    report.setErrorCode(callStoredProc.getInt(13));
                    report.setMessage(callStoredProc.getString(14));
                }
            }
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getM2MBPLReport: User "
                        + report.getRequestedBy()
                        + "'s request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");

            } else {
                belmebexLogger.info("getM2MBPLReport: User "
                        + report.getRequestedBy()
                        + "'s request for report was successful in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }

            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;
            if (buffer != null)
                ((BufferInterface) buffer).clearBuffer();
            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;
            for (int i = 0; i < reports.length; i++) {
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                // The divisor counts down to 1, so the last chunk's last record equals the total.
                // For example, a total of 8 over 2 chunks gives 8/2=4, then 8/1=8.
                rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
                Object obj = report.getTempList().get(i);
                rpt.setObject(obj);
                rpt.setColumnList(report.getColumnList());
                rpt.setClientCode(report.getClientCode());
                reports[i] = rpt;
            }
            if (reports.length > 1) {
                reports[reports.length - 1].setDownloadComplete();
                return new Response(report.getErrorCode(), report
                        .getReportName()
                        + ": " + report.getMessage(), reports);
            } else {
                reports[reports.length - 1].setDownloadComplete();
                reports[reports.length - 1]
                        .setLastRecord(reports[reports.length - 1]
                                .getTotalNoOfRecords());
                return new Response(report.getErrorCode(), report
                        .getReportName()
                        + ": " + report.getMessage(), reports);
            }
        } catch (SQLException sqlEx) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getM2MBPLReport: Exception occurred "
                            + sqlEx.getLocalizedMessage());
            // The SQL state check picks between the database-failure response and the empty-result
            // response.
            if (checkSQLStatus(sqlEx, report.getClientCode(), report
                    .getRequestedBy())) {
                return new Response(DBFAILEDRESPONSECODE,
                        DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
            return new Response(-1,
                    "TradeAnywhereExecution.getPendingOrderReport: No Record Found...",
                    null);
        } catch (Exception e) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getM2MBPLReport: Exception occurred "
                            + e.getLocalizedMessage());
            return new Response(-1, report.getReportName()
                    + ": No Records Found", null);
        }
    }
    
    /**
     * Same parameter layout as getM2MBPLReport, but it calls the current-day procedure and passes
     * null dates and times through as they are.
     */
    public Response getM2MBPLTodayReport(TradeAnywhereReport report,
            Connection conn, Object buffer) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlM2MBPLMIS = "{call OREClientM2MBPLMISCurrent__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getM2MBPLTodayReport: User "
                    + report.getRequestedBy() + " requested for report.");
            callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
            callStoredProc.setString(1, report.getSessionNo());
            callStoredProc.setString(2, report.getClientCode());
            callStoredProc.setString(3, report.getTradingAccount());
            callStoredProc.setString(4, report.getExchange());
            callStoredProc.setString(5, report.getGroup());
            callStoredProc.setString(6, report.getScrip());
            callStoredProc.setString(7, report.getOrderBY());
            callStoredProc.setString(8, report.getRequestedBy());
            callStoredProc.setInt(9, report.getSource());
            callStoredProc.setString(10, report.getM2MBPLFor());
            callStoredProc.setString(11, report.getLastUpdationDate());
            callStoredProc.setString(12, report.getLastUpdationTime());
            callStoredProc.registerOutParameter(13, Types.INTEGER);
            callStoredProc.registerOutParameter(14, Types.VARCHAR);
                       
            if ((rs = callStoredProc.executeQuery()) != null) {
                if (report.processResultSet(rs, true)) {
                    report.setErrorCode(callStoredProc.getInt(13));
                    report.setMessage(callStoredProc.getString(14));
                }
            }
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getM2MBPLTodayReport: User "
                        + report.getRequestedBy()
                        + "'s request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");

            } else {
                belmebexLogger.info("getM2MBPLTodayReport: User "
                        + report.getRequestedBy()
                        + "'s request for report was successful in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }

            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;
            if (buffer != null)
                ((BufferInterface) buffer).clearBuffer();
            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;
            for (int i = 0; i < reports.length; i++) {
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                // The divisor counts down from the chunk count, so the final chunk carries the
                // full record total.
                rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
                Object obj = report.getTempList().get(i);
                rpt.setObject(obj);
                rpt.setColumnList(report.getColumnList());
                rpt.setClientCode(report.getClientCode());
                reports[i] = rpt;
            }
            if (reports.length > 1) {
                reports[reports.length - 1].setDownloadComplete();
                return new Response(report.getErrorCode(), report
                        .getReportName()
                        + ": " + report.getMessage(), reports);
            } else {
                reports[reports.length - 1].setDownloadComplete();
                reports[reports.length - 1]
                        .setLastRecord(reports[reports.length - 1]
                                .getTotalNoOfRecords());
                return new Response(report.getErrorCode(), report
                        .getReportName()
                        + ": " + report.getMessage(), reports);
            }
        } catch (SQLException sqlEx) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getM2MBPLTodayReport: Exception occurred "
                            + sqlEx.getLocalizedMessage());
            if (checkSQLStatus(sqlEx, report.getClientCode(), report
                    .getRequestedBy())) {
                return new Response(DBFAILEDRESPONSECODE,
                        DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
            return new Response(-1,
                    "TradeAnywhereExecution.getPendingOrderReport: No Record Found...",
                    null);
        }  catch (Exception e) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getM2MBPLTodayReport: Exception occurred "
                            + e.getLocalizedMessage());
            return new Response(-1, report.getReportName()
                    + ": No Records Found", null);
        }
    }
    
    /**
     * Same parameter layout as the current-day variant, but it calls the previous-day procedure.
     */
    public Response getM2MBPLYesterdayReport(TradeAnywhereReport report,
            Connection conn, Object buffer) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlM2MBPLMIS = "{call OREClientM2MBPLMISPrevious__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getM2MBPLYesterdayReport: User "
                    + report.getRequestedBy() + " requested for report.");
            callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
            callStoredProc.setString(1, report.getSessionNo());
            callStoredProc.setString(2, report.getClientCode());
            callStoredProc.setString(3, report.getTradingAccount());
            callStoredProc.setString(4, report.getExchange());
            callStoredProc.setString(5, report.getGroup());
            callStoredProc.setString(6, report.getScrip());
            callStoredProc.setString(7, report.getOrderBY());
            callStoredProc.setString(8, report.getRequestedBy());
            callStoredProc.setInt(9, report.getSource());
            callStoredProc.setString(10, report.getM2MBPLFor());
            callStoredProc.setString(11, report.getLastUpdationDate());
            callStoredProc.setString(12, report.getLastUpdationTime());
            callStoredProc.registerOutParameter(13, Types.INTEGER);
            callStoredProc.registerOutParameter(14, Types.VARCHAR);
            
            
            if ((rs = callStoredProc.executeQuery()) != null) {
                if (report.processResultSet(rs, true)) {
                    report.setErrorCode(callStoredProc.getInt(13));
                    report.setMessage(callStoredProc.getString(14));
                }
            }
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getM2MBPLYesterdayReport: User "
                        + report.getRequestedBy()
                        + "'s request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");

            } else {
                belmebexLogger.info("getM2MBPLYesterdayReport: User "
                        + report.getRequestedBy()
                        + "'s request for report was successful in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }

            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;
            if (buffer != null)
                ((BufferInterface) buffer).clearBuffer();
            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;
            for (int i = 0; i < reports.length; i++) {
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                // The divisor counts down from the chunk count, so the final chunk carries the
                // full record total.
                rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
                Object obj = report.getTempList().get(i);
                rpt.setObject(obj);
                rpt.setColumnList(report.getColumnList());
                rpt.setClientCode(report.getClientCode());
                reports[i] = rpt;
            }
            if (reports.length > 1) {
                reports[reports.length - 1].setDownloadComplete();
                return new Response(report.getErrorCode(), report
                        .getReportName()
                        + ": " + report.getMessage(), reports);
            } else {
                reports[reports.length - 1].setDownloadComplete();
                reports[reports.length - 1]
                        .setLastRecord(reports[reports.length - 1]
                                .getTotalNoOfRecords());
                return new Response(report.getErrorCode(), report
                        .getReportName()
                        + ": " + report.getMessage(), reports);
            }
        } catch (SQLException sqlEx) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getM2MBPLYesterdayReport: Exception occurred "
                            + sqlEx.getLocalizedMessage());
            if (checkSQLStatus(sqlEx, report.getClientCode(), report
                    .getRequestedBy())) {
                return new Response(DBFAILEDRESPONSECODE,
                        DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
            return new Response(-1,
                    "TradeAnywhereExecution.getPendingOrderReport: No Record Found...",
                    null);
        } catch (Exception e) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getM2MBPLYesterdayReport: Exception occurred "
                            + e.getLocalizedMessage());
            return new Response(-1, report.getReportName()
                    + ": No Records Found", null);
        }
    }

    /**
     * Saves a user's column list for one of two report kinds and answers with a message of type 33
     * that carries the procedure's message.
     */
    private Response doSaveReport(TradeAnywhereTradingMessage trading,
            String user, int reportType, String columnList, Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlSaveReport = " {call ORESaveReportColumnList (?,?,?,?,?)}";
        try {
            callStoredProc = conn.prepareCall(sqlSaveReport);
            callStoredProc.setString(1, user);
            // report type 2 fills the client column list, type 1 the default one
            callStoredProc.setString(2,
                    (reportType == 2) ? columnList
                            : null);
            callStoredProc.setString(3,
                    (reportType == 1) ? columnList
                            : null);
            // Position 4 returns the error code and position 5 the message; both are read after
            // execute.
            callStoredProc.registerOutParameter(4, Types.INTEGER);
            callStoredProc.registerOutParameter(5, Types.VARCHAR);
            callStoredProc.execute();
            int errorCode = callStoredProc.getInt(4);
            String message = callStoredProc.getString(5);

            callStoredProc.close();
            callStoredProc = null;
            // Type 33 marks the reply to the type-32 request. The stored procedure's error code is
            // passed on unchanged in the Response.
            trading.setTypeOfMessage(33);
            trading.setMessage("Save Report :" + message);
            return new Response(errorCode, message, trading);
        } catch (Exception e) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.doSaveReport: Exception occurred "
                            + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }

    /**
     * Dispatches on the message type. Only type 32, saving a report column list, is handled; every
     * other type gets a type-33 reply saying the operation is unsupported.
     */
    public Response executeTradingMessage(TradeAnywhereTradingMessage trading,
            Connection conn) {
        try {
            switch (trading.getTypeOfMessage()) {
            // save report column list
            case 32:
              // The message number carries the report type and is parsed as an int. A non-numeric
              // value throws NumberFormatException, which the catch below turns into
              // errorResponse.
              return doSaveReport(trading, trading.getUser(), Integer
              .parseInt(trading.getMessageNum()), trading.getMessage(),
              conn);

               default:
                // Unsupported types still return code 0, so the caller sees a normal reply whose
                // text states that the operation is not supported.
                trading.setTypeOfMessage(33);
                trading
                        .setMessage("The operation requested is not supported by ORE.");
                return new Response(0,
                        "The operation requested is not supported by ORE.",
                        trading);
            }
        } catch (Exception e) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.executeTradingMessage: Exception occurred "
                            + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }

}
