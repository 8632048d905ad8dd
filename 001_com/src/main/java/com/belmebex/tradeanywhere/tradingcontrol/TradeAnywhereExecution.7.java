package com.belmebex.tradeanywhere.tradingcontrol;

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
import java.util.List;

/**
 * TradeAnywhere application Execution layer class.
 */
public class TradeAnywhereExecution extends FinalExecution {

    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

    /**
     * Method to get Client Activity Date.
     * 
     * @param report TradeAnywhereReport object having the client request details.
     * @param conn Connection Object for JDBC connections
     * @param bI BufferInterface object reference
     * @return Response object holding the report chunks
     *
     */
    public Response getClientActivityDate(TradeAnywhereReport report, Connection conn, Object bI) {

        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlClientActivityDate = "{call OREClientActivityDate(?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try {
            belmebexLogger.debug("getClientActivityDate: User " + report.requestedBy + " requested for report.");
            // The procedure's parameter positions are fixed, so each index passed to the setters
            // below must match its declared position in the call string.
            callStoredProc = conn.prepareCall(sqlClientActivityDate);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setString(2, report.clientCode);
            callStoredProc.setString(3, report.tradingAccount);
            callStoredProc.setString(4, report.exchange);
            callStoredProc.setString(5, report.group);
            callStoredProc.setString(6, report.scrip);
            callStoredProc.setInt(7, report.source);
            callStoredProc.setString(8, report.requestedBy);
            callStoredProc.setInt(9, report.getReportType());
            callStoredProc.registerOutParameter(10, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);

            // Out parameters 10 and 11 are read only after processResultSet has consumed the rows,
            // because many drivers deliver out values only once the result set has been read.
            rs = callStoredProc.executeQuery();

            // To set whether there is an error, and its details, if rs returned is valid
            if (rs != null && report.processResultSet(rs)) {
                // When rs is null or processResultSet returns false, the code and message keep
                // whatever values report already held.
                report.setErrorCode(callStoredProc.getInt(10));
                report.setMessage(callStoredProc.getString(11));
            }

            // A nonzero error code is logged only at debug level, and the method still goes on to
            // build and return chunks.
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getClientActivityDate: User " + report.requestedBy
                        + "'s request for report failed with message " + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getClientActivityDate: User " + report.requestedBy
                        + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }

            // cleanup
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;

            // bI is typed as Object and cast here, so a non-null argument of any other type throws
            // ClassCastException, which the generic catch turns into "No Records Found".
            if (bI != null)
                ((BufferInterface) bI).clearBuffer();

            // Processing bursted buffer chunk
            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;

            for (int i = 0; i < reports.length; i++) {
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                // size is divided and then decremented, so the divisors run from the chunk count
                // down to 1 and never reach zero. For example, 100 records in 4 chunks give
                // last-record values of 25, 33, 50 and 100, and the final chunk always gets the
                // full total.
                rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
                rpt.setResultList((List) report.getTempList().get(i));
                rpt.setColumnList(report.getColumnList());
                // clientCode is copied into each chunk so that every chunk carries the requesting
                // client.
                rpt.clientCode = report.clientCode;
                reports[i] = rpt;
            }

            // Marking end file
            if (reports.length > 1) {
                ((TradeAnywhereReport) reports[(reports.length - 1)]).setDownloadComplete();
                Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
                        + report.getMessage(), reports);
                return response;
            } else {
                ((TradeAnywhereReport) reports[(reports.length - 1)]).setDownloadComplete();
                // With a single chunk, lastRecord is set to the total so that it marks the whole
                // result as delivered.
                reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
                Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
                        + report.getMessage(), reports);
                return response;
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getClientActivityDate: Exception occurred "
                            + sqlEx.getLocalizedMessage(), sqlEx);

            // checkSQLStatus decides whether the SQL failure counts as a database operation
            // failure. If it does, the caller gets DBFAILEDRESPONSECODE with a report from
            // getResponseForDBError. Any other SQL error is reported as no records.
            if (this.checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                                this.getResponseForDBError(report));
            } else {
                return new Response(-1, "TradeAnywhereExecution.getClientActivityDate:  No Record Found...", null);
            }
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getClientActivityDate: Exception occurred "
                            + e.getLocalizedMessage());
            return new Response(-1, report.getReportName() + ": No Records Found", null);
        }
    }

    /**
     * Method to get Trade Log Report.
     * 
     * @param report TradeAnywhereReport object having the client request details.
     * @param conn Connection Object for JDBC connections
     * @param bI BufferInterface object reference
     * @return Response object holding the report chunks
     *
     */
    public Response getTradeLogReport(TradeAnywhereReport report, Connection conn, Object bI) {

        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlTradeLog = "{call ORETradeLogMIS(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try {
            belmebexLogger.debug("getTradeLogReport: User " + report.requestedBy + " requested for report.");
            // The position order here differs from the other procedures. requestedBy is at 9 and
            // source at 10, so the indexes cannot be copied from a sibling method.
            callStoredProc = conn.prepareCall(sqlTradeLog);
            callStoredProc.setString(1, report.sessionNo);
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
            callStoredProc.registerOutParameter(12, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(13, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            // To set whether there is an error, and its details, if rs returned is valid
            if (rs != null && report.processResultSet(rs)) {
                // These out parameters are read only after processResultSet succeeds. Otherwise
                // the existing code and message on report remain.
                report.setErrorCode(callStoredProc.getInt(12));
                report.setMessage(callStoredProc.getString(13));
            }

            // cleanup
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;

            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getTradeLogReport: User " + report.requestedBy
                        + "'s request for report failed with message " + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getTradeLogReport: User " + report.requestedBy
                        + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }

            if (bI != null)
                ((BufferInterface) bI).clearBuffer();

            // Processing bursted buffer chunk
            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;

            for (int i = 0; i < reports.length; i++) {
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                // As in the other reports, the divisor counts down from the chunk count to 1. For
                // example, 90 records in 3 chunks give 30, 45 and 90.
                rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
                rpt.setResultList((List) report.getTempList().get(i));
                rpt.setColumnList(report.getColumnList());
                rpt.clientCode = report.clientCode;
                reports[i] = rpt;
            }

            // Marking end file
            if (reports.length > 1) {
                ((TradeAnywhereReport) reports[(reports.length - 1)]).setDownloadComplete();
                Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
                        + report.getMessage(), reports);
                return response;
            } else {
                ((TradeAnywhereReport) reports[(reports.length - 1)]).setDownloadComplete();
                reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
                Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
                        + report.getMessage(), reports);
                return response;
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getTradeLogReport: Exception occurred "
                            + sqlEx.getLocalizedMessage(), sqlEx);

            if (this.checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                                this.getResponseForDBError(report));
            } else {
                return new Response(-1, "TradeAnywhereExecution.getTradeLogReport:  No Record Found...", null);
            }
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getTradeLogReport: Exception occurred "
                            + e.getLocalizedMessage());
            return new Response(-1, report.getReportName() + ": No Records Found", null);
        }
    }

    /**
     * Method to get Order Details Report.
     * 
     * @param report TradeAnywhereReport object having the client request details.
     * @param conn Connection Object for JDBC connections
     * @param bI BufferInterface object reference
     * @return Response object holding the report chunks
     *
     */
    public Response getOrderDetailsReport(TradeAnywhereReport report, Connection conn, Object bI) {

        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlPendingOrder = "{call OREGetOrderDetails(?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try {
            belmebexLogger.debug("getOrderDetailsReport: User " + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlPendingOrder);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setString(2, report.tranID);
            callStoredProc.setInt(3, report.source);
            callStoredProc.setString(4, report.requestedBy);
            callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

            // The out parameters are read only after the rows have been consumed by
            // processResultSet.
            rs = callStoredProc.executeQuery();

            // To set whether there is an error, and its details, if rs returned is valid
            if (rs != null && report.processResultSet(rs)) {
                report.setErrorCode(callStoredProc.getInt(5));
                report.setMessage(callStoredProc.getString(6));
            }

            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getOrderDetailsReport: User " + report.requestedBy
                        + "'s request for report failed with message " + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getOrderDetailsReport: User " + report.requestedBy
                        + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }

            // cleanup
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;

            if (bI != null)
                ((BufferInterface) bI).clearBuffer();

            // Processing bursted buffer chunk
            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;

            for (int i = 0; i < reports.length; i++) {
                // Unlike the other reports, these chunks are declared as Report and clientCode is
                // not copied into them. Only the name, totals, rows and columns are set.
                Report rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                // The divisor goes from the chunk count down to 1. For example, 10 records in 2
                // chunks give 5 and then 10.
                rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
                rpt.setResultList((List) report.getTempList().get(i));
                rpt.setColumnList(report.getColumnList());
                reports[i] = rpt;
            }

            // Marking end file
            if (reports.length > 1) {
                ((TradeAnywhereReport) reports[(reports.length - 1)]).setDownloadComplete();
                Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
                        + report.getMessage(), reports);
                return response;
            } else {
                ((TradeAnywhereReport) reports[(reports.length - 1)]).setDownloadComplete();
                reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
                Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
                        + report.getMessage(), reports);
                return response;
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getOrderDetailsReport: Exception occurred "
                            + sqlEx.getLocalizedMessage(), sqlEx);

            if (this.checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                                this.getResponseForDBError(report));
            } else {
                return new Response(-1, "TradeAnywhereExecution.getOrderDetailsReport:  No Record Found...", null);
            }
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getOrderDetailsReport: Exception occurred "
                            + e.getLocalizedMessage());
            return new Response(-1, report.getReportName() + ": No Records Found", null);
        }
    }

    /**
     * Method to get Pending Order Report.
     * 
     * @param report TradeAnywhereReport object having the client request details.
     * @param conn Connection Object for JDBC connections
     * @param bI BufferInterface object reference
     * @return Response object holding the report chunks
     *
     */
    public Response getPendingOrderReport(TradeAnywhereReport report, Connection conn, Object bI) {

        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlPendingOrder = "{call OREOrderBookMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try {
            belmebexLogger.debug("getPendingOrderReport: User " + report.requestedBy + " requested for report.");
            // source is at 9 and requestedBy at 10 here, the reverse of the order used by
            // ORETradeLogMIS.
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
            callStoredProc.registerOutParameter(13, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            // To set whether there is an error, and its details, if rs returned is valid
            if (rs != null && report.processResultSet(rs)) {
                // These are read only when processResultSet reports success on a non-null result
                // set.
                report.setErrorCode(callStoredProc.getInt(13));
                report.setMessage(callStoredProc.getString(14));
            }

            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getPendingOrderReport: User " + report.requestedBy
                        + "'s request for report failed with message " + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getPendingOrderReport: User " + report.requestedBy
                        + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }

            // cleanup
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;

            if (bI != null)
                ((BufferInterface) bI).clearBuffer();

            // Processing bursted buffer chunk
            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;

            for (int i = 0; i < reports.length; i++) {
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                // Last-record values count up to the total. For example, 60 records in 3 chunks
                // give 20, 30 and 60.
                rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
                rpt.setResultList((List) report.getTempList().get(i));
                rpt.setColumnList(report.getColumnList());
                rpt.clientCode = report.clientCode;
                reports[i] = rpt;
            }

            // Marking end file
            if (reports.length > 1) {
                ((TradeAnywhereReport) reports[(reports.length - 1)]).setDownloadComplete();
                Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
                        + report.getMessage(), reports);
                return response;
            } else {
                ((TradeAnywhereReport) reports[(reports.length - 1)]).setDownloadComplete();
                reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
                Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
                        + report.getMessage(), reports);
                return response;
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getPendingOrderReport: Exception occurred "
                            + sqlEx.getLocalizedMessage(), sqlEx);

            if (this.checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response (DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                                 this.getResponseForDBError(report));
            } else {
                return new Response(-1, "TradeAnywhereExecution.getPendingOrderReport:  No Record Found...", null);
            }
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getPendingOrderReport: Exception occurred "
                            + e.getLocalizedMessage());
            return new Response(-1, report.getReportName() + ": No Records Found", null);
        }
    }

    /**
     * Method to get M2M BPL Report.
     * 
     * @param report TradeAnywhereReport object having the client request details.
     * @param conn Connection Object for JDBC connections
     * @param bI BufferInterface object reference
     * @return Response object holding the report chunks
     *
     */
    public Response getM2MBPLReport(TradeAnywhereReport report, Connection conn, Object bI) {

        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlM2MBPLMIS = "{call OREClientM2MBPLMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try {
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
            // Positions 13 and 14 are always sent as a single space. They must be bound, because
            // every input of the call must have a value before it executes.
            callStoredProc.setString(13, " ");
            callStoredProc.setString(14, " ");
            // Output registration follows the input setters, but only the index matters, and 11
            // and 12 must stay registered as INTEGER and VARCHAR to match the getInt and getString
            // calls below.
            callStoredProc.registerOutParameter(11, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            // To set whether there is an error, and its details, if rs returned is valid
            if (rs != null && report.processResultSet(rs)) {
                // The error code comes from position 11 and the message from 12, not from the last
                // two positions as in the other procedures.
                report.setErrorCode(callStoredProc.getInt(11));
                report.setMessage(callStoredProc.getString(12));
            }

            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getM2MBPLReport: User " + report.requestedBy
                        + "'s request for report failed with message " + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getM2MBPLReport: User " + report.requestedBy
                        + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }

            // cleanup
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null)
                rs = null;

            if (bI != null)
                ((BufferInterface) bI).clearBuffer();

            // Processing bursted buffer chunk
            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;

            for (int i = 0; i < reports.length; i++) {
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                // The divisor counts down to 1, so the final chunk's last record always equals the
                // total. For example, 7 records in 2 chunks give 3 (7 / 2 by integer division) and
                // then 7.
                rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
                rpt.setResultList((List) report.getTempList().get(i));
                rpt.setColumnList(report.getColumnList());
                rpt.clientCode = report.clientCode;
                reports[i] = rpt;
            }

            // Marking end file
            if (reports.length > 1) {
                ((TradeAnywhereReport) reports[(reports.length - 1)]).setDownloadComplete();
                Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
                        + report.getMessage(), reports);
                return response;
            } else {
                ((TradeAnywhereReport) reports[(reports.length - 1)]).setDownloadComplete();
                reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
                Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
                        + report.getMessage(), reports);
                return response;
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getM2MBPLReport: Exception occurred "
                            + sqlEx.getLocalizedMessage(), sqlEx);

            // A database status failure returns DBFAILEDRESPONSECODE. Any other SQL error returns
            // -1 with a null report array.
            if(this.checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)){
                return new Response (DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                                 this.getResponseForDBError(report));
            }else{
                return new Response (-1, "TradeAnywhereExecution.getM2MBPLReport:  No Record Found...", null);
            }
            
        } catch (Exception e) {
            belmebexLogger.warn(
                    "TradeAnywhereExecution.getM2MBPLReport: Exception occurred "
                            + e.getLocalizedMessage());
            return new Response(-1, report.getReportName() + ": No Records Found", null);
        }
    }

}
