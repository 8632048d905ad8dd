package com.belmebex.fasttrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TradeAnywhereExecution extends FinalExecution {
    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
            .getBelmebexLogger(TradeAnywhereExecution.class);

    /**
     * For Trade Modify Report.
     */
    public Response getTradeModifyLogReport(final TradeAnywhereReport report,
                                            final Connection conn, final Object bI) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlTradeModifyLog = "{call ORETradeModifyLogMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        final long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getTradeModifyReport: User "
                    + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlTradeModifyLog);
            // Parameter positions must match the procedure's signature exactly. In this call, the
            // requesting user is also bound at 9, the source at 10 and the report type at 11.
            callStoredProc.setString(1, report.sessionNo);
            // source 7 passes the requesting user, source 6 the client code
            if (report.source == 7)
                callStoredProc.setString(2, report.requestedBy);
            else if (report.source == 6)
                callStoredProc.setString(2, report.clientCode);
            callStoredProc.setString(3, report.tradingAccount);
            callStoredProc.setString(4, report.exchange);
            callStoredProc.setString(5, report.group);
            callStoredProc.setString(6, report.scrip);
            callStoredProc.setString(7, report.period);
            callStoredProc.setString(8, report.orderBY);
            callStoredProc.setString(9, report.requestedBy);
            callStoredProc.setInt(10, report.source);
            callStoredProc.setInt(11, report.getReportType());
            // A null date or time is sent as a single space instead of SQL NULL. The M2M BPL call
            // below passes these same fields through unchanged, null included.
            if (report.lastUpdationDate == null) {
                callStoredProc.setString(12, " ");
            } else {
                callStoredProc.setString(12, report.lastUpdationDate);
            }
            if (report.lastUpdationTime == null) {
                callStoredProc.setString(13, " ");
            } else {
                callStoredProc.setString(13, report.lastUpdationTime);
            }
            // The out parameters are registered before execution. They are read only after the
            // result set has been processed, as the procedure's status follows its rows.
            callStoredProc.registerOutParameter(14, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(15, java.sql.Types.VARCHAR);
            rs = callStoredProc.executeQuery();
            TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
            if (rs != null) {
                // The out parameters are read only when processResultSet returns true. Otherwise
                // the error code and message keep whatever the report already held, and those
                // values drive both the log level and the choice between the data and empty
                // responses below.
                if (reports.processResultSet(rs)) {
                    report.setErrorCode(callStoredProc.getInt(14));
                    report.setMessage(callStoredProc.getString(15));
                }
            }
            // The statement is closed before the response is built, so every out parameter must
            // already have been read above. The result set is only dropped, not closed; closing
            // the statement also closes it.
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getTradeModifyReport: User "
                        + report.requestedBy
                        + "'s request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getTradeModifyReport: User "
                        + report.requestedBy
                        + "'s request for report was successful in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }
            // The caller's buffer is cleared only once the query has finished. If an exception is
            // thrown, the buffer is left as it was.
            if (bI != null) {
                ((BufferInterface) bI).clearBuffer();
            }
            reports.setErrorCode(report.getErrorCode());
            reports.setMessage(report.getMessage());
            reports.setReportName(report.getReportName());


            // The data response is used only when rows came back and the procedure reported error
            // code 0. Any non-zero code sends back the empty single-part report, even if rows were
            // read.
            if (reports.getRowSet().size() > 0 && report.getErrorCode() == 0) {
                return getResponse(reports);
            } else {
                // A single empty part still carries the report name, total, columns and procedure
                // message. This gives the client a complete, terminated download instead of a null
                // payload.
                Report[] reportsEmpty = new Report[1];
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                // The divisor is always 1 here, so this sets the total. The call a few lines down
                // sets the same value again after the part is flagged complete.
                rpt.setLastRecord(report.getTotalNoOfRecords() / (reportsEmpty.length));
                rpt.setResultList(new ArrayList<>());
                rpt.setColumnList(report.getColumnList());
                rpt.clientCode = report.clientCode;
                reportsEmpty[0] = rpt;
                reportsEmpty[reportsEmpty.length - 1].setDownloadComplete();
                reportsEmpty[reportsEmpty.length - 1]
                        .setLastRecord(reportsEmpty[reportsEmpty.length - 1]
                                .getTotalNoOfRecords());
                reportsEmpty[reportsEmpty.length - 1].setMessage(report
                        .getMessage());

                return new Response(report.getErrorCode(),
                        report.getReportName() + ": " + report.getMessage(),
                        reportsEmpty);
            }
        } catch (SQLException sqlEx) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getTradeModifyReport: Exception occurred "
                            + sqlEx.getLocalizedMessage(), sqlEx);
            // checkSQLStatus decides between the dedicated database-failure response and a plain
            // -1 "No Record Found" response carrying no reports.
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            } else {
                return new Response(-1,
                        "1020^-1^TradeAnywhereExecution.getTradeModifyReport:  No Record Found...",
                        null);
            }
        } catch (Exception e) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getTradeModifyReport: Exception occurred "
                            + e.getLocalizedMessage(), e);
            return new Response(-1,
                    "1020^-1^TradeAnywhereExecution.getTradeModifyReport: No Records Found",
                    null);
        }
    }


    /**
     * For the previous day's M2M BPL report.
     */
    public Response getM2MBPLYesterdayReport(final TradeAnywhereReport report,
                                             final Connection conn, final Object bI) {

        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlM2MBPLMIS = "{call OREClientM2MBPLMISPrevious__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        final long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getM2MBPLYesterdayReport: User "
                    + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
            callStoredProc.setString(1, report.sessionNo);
            // Parameter 2 is bound only for sources 7 and 6. Any other source leaves it unset, and
            // the execute call then fails with an SQLException that is handled in the catch below.
            if (report.source == 7)
                callStoredProc.setString(2, report.requestedBy);
            else if (report.source == 6)
                callStoredProc.setString(2, report.clientCode);
            callStoredProc.setString(3, report.tradingAccount);
            callStoredProc.setString(4, report.exchange);
            callStoredProc.setString(5, report.group);
            callStoredProc.setString(6, report.scrip);
            callStoredProc.setString(7, report.orderBY);
            callStoredProc.setString(8, report.requestedBy);
            callStoredProc.setInt(9, report.source);
            // In this procedure the order and positions differ from the trade modify call. There
            // is no period, the requesting user comes before the source, and the M2M BPL selector
            // sits at 10.
            callStoredProc.setString(10, report.M2MBPLFor);
            callStoredProc.setString(11, report.lastUpdationDate);
            callStoredProc.setString(12, report.lastUpdationTime);
            callStoredProc.registerOutParameter(13, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            if (rs != null) {
                // Here the result rows are loaded into the incoming report itself, not into a
                // separate cached report. The parts built below are cut from its temp list.
                if (report.processResultSet(rs)) {
                    report.setErrorCode(callStoredProc.getInt(13));
                    report.setMessage(callStoredProc.getString(14));
                }
            }

            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getM2MBPLYesterdayReport: User "
                        + report.requestedBy
                        + "'s request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getM2MBPLYesterdayReport: User "
                        + report.requestedBy
                        + "'s request for report was successful in "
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


            // There is one report part per list in the temp list, so an empty temp list gives a
            // zero-length array. The final-part indexing further down then throws, and the generic
            // catch turns that into the "No Record Found" response.
            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;

            for (int i = 0; i < reports.length; i++) {
                TradeAnywhereReport rpt = new TradeAnywhereReport();

                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                // Each part's last record is the running total divided by a count that falls by
                // one per part. For example, with 100 records and 4 parts, the parts get 25, 33,
                // 50 and 100, so only the final part reports the full total.
                rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
                rpt.setResultList((List) report.getTempList().get(i));
                rpt.setColumnList(report.getColumnList());
                rpt.clientCode = report.clientCode;
                reports[i] = rpt;
            }
            // With several parts, only the last one is flagged complete. Its last record already
            // equals the total, because the divisor has fallen to one by then.
            if (reports.length > 1) {
                reports[reports.length - 1].setDownloadComplete();
                return new Response(report.getErrorCode(), report
                        .getReportName()
                        + ": " + report.getMessage(), reports);
            } else {
                // A single part is both complete and the last record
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
                            + sqlEx.getLocalizedMessage(), sqlEx);
            // Unlike the other reports, this path appends the driver's message to the "No Record
            // Found" text sent to the client.
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            } else {
                return new Response(-1,
                        "1020^-1^TradeAnywhereExecution.getM2MBPLYesterdayReport:  No Record Found.."
                                + sqlEx.getLocalizedMessage(), null);
            }
        } catch (Exception e) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getM2MBPLYesterdayReport: Exception occurred "
                            + e.getLocalizedMessage(), e);
            return new Response(-1,
                    "1020^-1^TradeAnywhereExecution.getM2MBPLYesterdayReport:  No Record Found..",
                    null);

        }
    }


    /**
     * For the exercise order report.
     */
    public Response getExerciseReport(TradeAnywhereReport report,
                                      final Connection conn, final Object bI) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlExericseReport = "{call OREExerciseOrderMIS_FT(?,?,?,?,?,?,?,?,?,?,?,?)}";
        final long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getExerciseReport: User "
                    + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlExericseReport);
            callStoredProc.setString(1, report.sessionNo);
            if (report.source == 7)
                callStoredProc.setString(2, report.requestedBy);
            else if (report.source == 6)
                callStoredProc.setString(2, report.clientCode);

            callStoredProc.setString(3, report.tradingAccount);
            callStoredProc.setString(4, report.exchange);
            callStoredProc.setString(5, report.group);
            callStoredProc.setString(6, report.scrip);
            callStoredProc.setString(7, report.period);
            callStoredProc.setString(8, report.orderBY);
            callStoredProc.setInt(9, report.source);
            // In this call the source is bound before the requesting user, the reverse of the
            // trade modify order.
            callStoredProc.setString(10, report.requestedBy);
            callStoredProc.registerOutParameter(11, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();

            if (rs != null) {
                if (reports.processResultSet(rs)) {
                    report.setErrorCode(callStoredProc.getInt(11));
                    report.setMessage(callStoredProc.getString(12));
                }
            }
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getExericseReport: User "
                        + report.requestedBy
                        + "'s request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getExericseReport: User "
                        + report.requestedBy
                        + "'s request for report was successful in "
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

            reports.setErrorCode(report.getErrorCode());
            reports.setMessage(report.getMessage());
            reports.setReportName(report.getReportName());


            if (reports.getRowSet().size() > 0 && report.getErrorCode() == 0) {
                return getResponse(reports);
            } else {
                Report[] reportsEmpty = new Report[1];
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                rpt.setLastRecord(report.getTotalNoOfRecords() / (reportsEmpty.length));
                rpt.setResultList(new ArrayList<>());
                rpt.setColumnList(report.getColumnList());
                rpt.clientCode = report.clientCode;
                reportsEmpty[0] = rpt;
                reportsEmpty[reportsEmpty.length - 1].setDownloadComplete();
                reportsEmpty[reportsEmpty.length - 1]
                        .setLastRecord(reportsEmpty[reportsEmpty.length - 1]
                                .getTotalNoOfRecords());
                reportsEmpty[reportsEmpty.length - 1].setMessage(report
                        .getMessage());

                return new Response(report.getErrorCode(),
                        report.getReportName() + ": " + report.getMessage(),
                        reportsEmpty);
            }


        } catch (SQLException sqlEx) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.getExericseReport: Exception occurred "
                            + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            } else {
                return new Response(-1,
                        "1020^-1^TradeAnywhereExecution.getExericseReport:  No Record Found...",
                        null);
            }
        } catch (Exception e) {
            // The exception object is not passed to the logger here, so the stack trace is not
            // recorded.
            belmebexLogger
                    .warn("TradeAnywhereExecution.getExericseReport: Exception occurred "
                            + e.getLocalizedMessage());
            return new Response(-1,
                    "1020^-1^TradeAnywhereExecution.getExericseReport:  No Record Found...",
                    null);
        }
    }


    /**
     * For the 2L/3L client activity log.
     */
    public Response get2L3LActivityLog(TradeAnywhereReport report,
                                       final Connection conn, final Object bI) {

        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sql2L3LActivityLog = "{call OREClientActivity2L3LMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        final long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("get2L3LActivityLog: User "
                    + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sql2L3LActivityLog);
            callStoredProc.setString(1, report.sessionNo);
            if (report.source == 7)
                callStoredProc.setString(2, report.requestedBy);
            else if (report.source == 6)
                callStoredProc.setString(2, report.clientCode);
            callStoredProc.setString(3, report.tradingAccount);
            callStoredProc.setString(4, report.exchange);
            callStoredProc.setString(5, report.group);
            callStoredProc.setString(6, report.scrip);
            // This report is keyed by the report date instead of a period. The order type and
            // category follow the report type.
            callStoredProc.setString(7, report.reportDate);
            callStoredProc.setString(8, report.orderBY);
            callStoredProc.setInt(9, report.source);
            callStoredProc.setString(10, report.requestedBy);
            callStoredProc.setInt(11, report.getReportType());
            callStoredProc.setString(12, report.orderType);
            callStoredProc.setString(13, report.orderCategory);
            callStoredProc.registerOutParameter(14, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(15, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();
            if (rs != null) {
                // The rows go into the incoming report, and that same report object is returned as
                // the response payload. It is never split into parts, so its download-complete and
                // last-record values stay as processResultSet left them.
                if (report.processResultSet(rs)) {
                    report.setErrorCode(callStoredProc.getInt(14));
                    report.setMessage(callStoredProc.getString(15));
                }
            }

            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("get2L3LActivityLog: User "
                        + report.requestedBy
                        + "'s request for report failed with message "
                        + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("get2L3LActivityLog: User "
                        + report.requestedBy
                        + "'s request for report was successful in "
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
            return new Response(report.getErrorCode(), report.getReportName()
                    + ": " + report.getMessage(), report);
        } catch (SQLException sqlEx) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.get2L3LActivityLog: Exception occurred "
                            + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            } else {
                return new Response(-1,
                        "TradeAnywhereExecution.get2L3LActivityLog:  No Record Found...",
                        null);
            }
        } catch (Exception e) {
            belmebexLogger
                    .warn("TradeAnywhereExecution.get2L3LActivityLog: Exception occurred "
                            + e.getLocalizedMessage());
            // Other failures are handed to errorResponse instead of the fixed -1 message that the
            // other reports return.
            return errorResponse(e);
        }
    }


}
