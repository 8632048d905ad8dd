package com.belmebex.fatrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereCachedReport;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the report stored procedures for the TradeAnywhere server and turns each result into a
 * Response. Every method takes the request's TradeAnywhereReport, a caller-owned Connection and an
 * optional buffer. SQL failures become DB-failure or -1 responses instead of being thrown.
 */
public class TradeAnywhereExecution extends FinalExecution
{
    private static BelmebexLogger belmebexLogger
        = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

    // DP position reports: beneficiary, obligation, DP margin, DP free stock or all assets
    public Response getAMSReport(TradeAnywhereReport report, Connection conn, Object buffer)
    {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        // Placeholders are positional: 1-6 are inputs in the order set below, and 7 and 8 are the
        // error code and message outputs. Any change to the procedure's signature must be mirrored
        // here.
        String sqlClientActivity = "{call OREClientDPPositionMIS(?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try
        {
            belmebexLogger.debug("getAMSReport: User " + report.requestedBy + " requested for "
                               + report.getReportName() + " report.");
            callStoredProc = conn.prepareCall(sqlClientActivity);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setString(2, report.clientCode);
            callStoredProc.setInt(3, report.source);
            callStoredProc.setString(4, report.requestedBy);

            // The report name is compared ignoring case, so "beneficiary" maps to BEN as well. A
            // name matching none of these leaves parameter 5 unset. A null name throws
            // NullPointerException, which the generic catch turns into errorResponse.
            if (report.getReportName().equalsIgnoreCase("Beneficiary"))
                callStoredProc.setString(5, "BEN");
            else if (report.getReportName().equalsIgnoreCase("Obligation"))
                callStoredProc.setString(5, "OBL");
            else if (report.getReportName().equalsIgnoreCase("DPMargin"))
                callStoredProc.setString(5, "DPH");
            else if (report.getReportName().equalsIgnoreCase("DPFreeStock"))
                callStoredProc.setString(5, "DPF");
            else if (report.getReportName().equalsIgnoreCase("Assets"))
                callStoredProc.setString(5, "ALL");
 
            callStoredProc.setString(6, report.tradingAccount);
            callStoredProc.registerOutParameter(7, Types.INTEGER);
            callStoredProc.registerOutParameter(8, Types.VARCHAR);

            rs = callStoredProc.executeQuery();
            TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();

            // The output parameters are read only after the result set has been consumed by
            // processResultSet. If rs is null or processing returns false, the report keeps
            // whatever error code and message it already held.
            if ((rs != null) && (reports.processResultSet(rs)))
            {
                report.setErrorCode(callStoredProc.getInt(7));
                report.setMessage(callStoredProc.getString(8));
            }

            if (report.getErrorCode() != 0)
            {
                belmebexLogger.debug("getAMSReport: User " + report.requestedBy + "'s request for report "
                        + report.getReportName() + " failed with message " + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }
            else
            {
                belmebexLogger.info("getBeneficiaryReport: User " + report.requestedBy + "'s request for report "
                        + report.getReportName() + " was successful in " + (System.currentTimeMillis() - tm)
                        + "ms.");
            }
    
            callStoredProc.close();
            callStoredProc = null;

            if (rs != null)
            { 
                rs = null; 
            }
 
            if (buffer != null)
            { 
                ((BufferInterface)buffer).clearBuffer(); 
            }

            reports.setErrorCode(report.getErrorCode());
            reports.setMessage(report.getMessage());
            reports.setReportName(report.getReportName());

            Response response = null;

            // Rows are returned only when the procedure reported success and produced at least one
            // row. A non-zero code with rows, or success with no rows, both take the empty-set
            // branch.
            if ((reports.getRowSet().size() > 0) && (report.getErrorCode() == 0))
            {
                response = getResponse(reports);
            }
            else
            {
                // The empty response is always a single page with an empty result list. It is
                // marked download-complete, with lastRecord equal to the total, so the client
                // stops paging. The message is prefixed with the report name, e.g. "Assets:
                // <message>".
                Report emptySet[] = new Report[1];
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                rpt.setLastRecord(report.getTotalNoOfRecords() / 1);
                rpt.setResultList(new ArrayList());
                rpt.setColumnList(report.getColumnList());
                rpt.clientCode = report.clientCode;
                emptySet[0] = rpt;
                emptySet[emptySet.length - 1].setDownloadComplete();
                emptySet[emptySet.length - 1].setLastRecord(emptySet[emptySet.length - 1].getTotalNoOfRecords());
                emptySet[emptySet.length - 1].setMessage(report.getMessage());
                response = new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(),
                        emptySet);
            }
            return response;
        }
        catch (SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getAMSReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);

            // checkSQLStatus decides whether the failure counts as a database-level error. If it
            // does, a DBFAILEDRESPONSECODE response built from the request is returned. Otherwise
            // the caller gets -1 with no payload.
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));

            return new Response(-1, "TradeAnywhereExecution.getAMSReport:  No Record Found...", null);
        }
        catch(Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getAMSReport: Exception occurred " + e.getLocalizedMessage());

            // Non-SQL failures, including a bad buffer type or null fields, are mapped by
            // errorResponse and not rethrown.
            return (errorResponse(e));
        }
    }

    // Collateral Details
    public Response getCollateralReport(TradeAnywhereReport report, Connection conn, Object buffer)
    {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        // Inputs are 1-4 and outputs are 5 (code) and 6 (message). Here requestedBy comes before
        // source, the reverse of the DP position call.
        String sqlCollateral = "{call OreClientCollateralDetails(?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try
        {
            belmebexLogger.debug("getCollateralReport: User " + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlCollateral);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setString(2, report.clientCode);
            callStoredProc.setString(3, report.requestedBy);
            callStoredProc.setInt(4, report.source);
            callStoredProc.registerOutParameter(5, Types.INTEGER);
            callStoredProc.registerOutParameter(6, Types.VARCHAR);

            rs = callStoredProc.executeQuery();
 
            // This procedure fills the request object itself rather than a separate cached report.
            // That is why the same report is returned as the payload below.
            if ((rs != null) && (report.processResultSet(rs)))
            {
                report.setErrorCode(callStoredProc.getInt(5));
                report.setMessage(callStoredProc.getString(6));
            }

            if (report.getErrorCode() != 0)
            {
                belmebexLogger.debug("getCollateralReport: User " + report.requestedBy + "'s request for report"
                        + " failed with message " + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }
            else
            {
                belmebexLogger.info("getCollateralReport: User " + report.requestedBy + "'s request for report"
                        + " was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }
    
            callStoredProc.close();
            callStoredProc = null;

            if (rs != null)
            { 
                rs = null; 
            }
 
            if (buffer != null)
            { 
                ((BufferInterface)buffer).clearBuffer(); 
            }

            // No empty-set handling here: the response always carries the request report, whatever
            // the row count or error code.
            Response response = new Response(report.getErrorCode(), report.getMessage(), report);

            return (response);
        }
        catch (SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getCollateralReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);

            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));

            return new Response(-1, "TradeAnywhereExecution.getCollateralReport:  No Record Found...", null);
        }
        catch(Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getCollateralReport: Exception occurred " + e.getLocalizedMessage());

            return (errorResponse(e));
        }
    }

    // Client margin (exposure) report
    public Response getClientMarginReport(TradeAnywhereReport report, Connection conn, Object buffer)
    {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        // Fourteen placeholders: 1-12 are inputs and 13 and 14 are the code and message outputs.
        String sqlClientExposure = "{call OREClientExposureMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try
        {
            belmebexLogger.debug("getClientMarginReport: User " + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlClientExposure);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setString(2, report.clientCode);
            callStoredProc.setString(3, report.tradingAccount);
            callStoredProc.setString(4, report.exchange);
            callStoredProc.setString(5, report.group);
            callStoredProc.setString(6, report.scrip);
            callStoredProc.setString(7, report.orderBY);
            callStoredProc.setString(8, report.requestedBy);
            callStoredProc.setInt(9, report.source);
            callStoredProc.setString(10, report.exposureFor);

            // A null timestamp is sent as a single space rather than SQL NULL. Parameter 12 below
            // follows the same rule.
            if (report.timeStamp == null)
                callStoredProc.setString(11, " ");
            else
                callStoredProc.setString(11, report.timeStamp);

            if (report.lastUpdationTime == null)
                callStoredProc.setString(12, " ");
            else
                callStoredProc.setString(12, report.lastUpdationTime);

            callStoredProc.registerOutParameter(13, Types.INTEGER);
            callStoredProc.registerOutParameter(14, Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();

            // As in getAMSReport, the code and message outputs are taken only when the result set
            // was processed successfully.
            if ((rs != null) && (reports.processResultSet(rs)))
            {
                report.setErrorCode(callStoredProc.getInt(13));
                report.setMessage(callStoredProc.getString(14));
            }

            if (report.getErrorCode() != 0)
            {
                belmebexLogger.debug("getClientMarginReport: User " + report.requestedBy + "'s request for report"
                        + " failed with message " + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }
            else
            {
                belmebexLogger.info("getClientMarginReport: User " + report.requestedBy + "'s request for report"
                        + " was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }
    
            callStoredProc.close();
            callStoredProc = null;

            if (rs != null)
            { 
                rs = null;
            }
 
            if (buffer != null)
            { 
                ((BufferInterface)buffer).clearBuffer();
            }

            reports.setErrorCode(report.getErrorCode());
            reports.setMessage(report.getMessage());
            reports.setReportName(report.getReportName());

            Response response = null;

            if ((reports.getRowSet().size() > 0) && (report.getErrorCode() == 0))
            {
                response = getResponse(reports);
            }
            else
            {
                Report emptySet[] = new Report[1];
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                rpt.setLastRecord(report.getTotalNoOfRecords() / 1);
                rpt.setResultList(new ArrayList());
                rpt.setColumnList(report.getColumnList());
                rpt.clientCode = report.clientCode;
                emptySet[0] = rpt;
                emptySet[emptySet.length - 1].setDownloadComplete();
                emptySet[emptySet.length - 1].setLastRecord(emptySet[emptySet.length - 1].getTotalNoOfRecords());
                emptySet[emptySet.length - 1].setMessage(report.getMessage());
                response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), emptySet);
            }
            return response;
        }
        catch (SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getClientMarginReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);

            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));

            return new Response(-1, "TradeAnywhereExecution.getClientMarginReport:  No Record Found...", null);
        }
        catch(Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getClientMarginReport: Exception occurred " + e.getLocalizedMessage());

            return (errorResponse(e));
        }
    }

    // Client activity date report
    public Response getClientActivityDate(TradeAnywhereReport report, Connection conn, Object buffer)
    {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        // Outputs are parameters 10 and 11. Parameter 9 passes the numeric report type.
        String sqlClientActivityDate = "{call OREClientActivityDate(?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try
        {
            belmebexLogger.debug("getClientActivityDate: User " + report.requestedBy + " requested for report.");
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
            callStoredProc.registerOutParameter(10, Types.INTEGER);
            callStoredProc.registerOutParameter(11, Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            // processResultSet fills the report's temp list. Each element of that list becomes one
            // page of the response below.
            if ((rs != null) && (report.processResultSet(rs)))
            {
                report.setErrorCode(callStoredProc.getInt(10));
                report.setMessage(callStoredProc.getString(11));
            }

            if (report.getErrorCode() != 0)
            {
                belmebexLogger.debug("getClientActivityDate: User " + report.requestedBy + "'s request for report"
                        + " failed with message " + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }
            else
            {
                belmebexLogger.info("getClientActivityDate: User " + report.requestedBy + "'s request for report"
                        + " was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }
    
            callStoredProc.close();
            callStoredProc = null;

            if (rs != null)
            {
                rs = null;
            }

            if (buffer != null)
            {
                ((BufferInterface)buffer).clearBuffer();
            }

            Response response = null;

            // One Report per page. An empty temp list gives a zero-length array, so
            // reports[reports.length - 1] further down throws and the generic catch returns
            // errorResponse.
            Report reports[] = new Report[report.getTempList().size()];
            int size = reports.length;
            for (int i = 0; i < reports.length; i++)
            {
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                // size counts down, so each page gets total / remaining pages. For example, with
                // 300 records over 3 pages, lastRecord is 100, 150 and 300. The final page always
                // gets the full total.
                rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
                rpt.setResultList((List)report.getTempList().get(i));
                rpt.setColumnList(report.getColumnList());
                rpt.clientCode = report.clientCode;
                reports[i] = rpt;
            }

            // With several pages only the last is flagged complete; its lastRecord is already the
            // total from the division above.
            if (reports.length > 1)
            {
                reports[reports.length - 1].setDownloadComplete();
                response = new Response(report.getErrorCode(),
                                        new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(),
                                        reports);
            }
            else
            {
                // A single page is flagged complete and its lastRecord is set to the total
                // explicitly.
                reports[reports.length - 1].setDownloadComplete();
                reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
                response = new Response(report.getErrorCode(),
                                        new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(),
                                        reports);
            }
            return response;
        }
        catch (SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getClientActivityDate: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);

            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));

            return new Response(-1, "TradeAnywhereExecution.getClientActivityDate:  No Record Found...", null);
        }
        catch(Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getClientActivityDate: Exception occurred " + e.getLocalizedMessage());

            return (errorResponse(e));
        }
    }

    // Trade log report
    public Response getTradeLogReport(TradeAnywhereReport report, Connection conn, Object buffer)
    {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        // Fifteen placeholders: 1-13 are inputs and 14 and 15 are the code and message outputs.
        String sqlTradeLog = "{call ORETradeLogMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try
        {
            belmebexLogger.debug("getTradeLogReport: User " + report.requestedBy + " requested for report.");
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
            // Unlike parameter 13, a null timestamp is passed through unchanged here.
            callStoredProc.setString(12, report.timeStamp);

            if (report.lastUpdationTime == null)
                callStoredProc.setString(13, " ");
            else
                callStoredProc.setString(13, report.lastUpdationTime);

            callStoredProc.registerOutParameter(14, Types.INTEGER);
            callStoredProc.registerOutParameter(15, Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();

            // The code and message are read only when the result set was processed successfully.
            // Otherwise the report's prior values are kept.
            if ((rs != null) && (reports.processResultSet(rs)))
            {
                report.setErrorCode(callStoredProc.getInt(14));
                report.setMessage(callStoredProc.getString(15));
            }

            // Here the statement is closed before the outcome is logged, so the logged time
            // includes the close.
            callStoredProc.close();
            callStoredProc = null;

            if (rs != null)
            {
                rs = null;
            }

            if (report.getErrorCode() != 0)
            {
                belmebexLogger.debug("getTradeLogReport: User " + report.requestedBy + "'s request for "
                        + "report failed with message " + report.getMessage() + " in "
                        + (System.currentTimeMillis() - tm) + "ms.");
            }
            else
            {
                belmebexLogger.info("getTradeLogReport: User " + report.requestedBy + "'s request for "
                        + "report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }

            if (buffer != null)
            {
                ((BufferInterface)buffer).clearBuffer();
            }

            reports.setErrorCode(report.getErrorCode());
            reports.setMessage(report.getMessage());
            reports.setReportName(report.getReportName());

            Response response = null;

            // Same rule as the other cached reports: rows are sent only on success with at least
            // one row. Otherwise a single empty, completed page carries the message.
            if ((reports.getRowSet().size() > 0) && (report.getErrorCode() == 0))
            {
                response = getResponse(reports);
            }
            else
            {
                Report emptySet[] = new Report[1];
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                rpt.setLastRecord(report.getTotalNoOfRecords() / 1);
                rpt.setResultList(new ArrayList());
                rpt.setColumnList(report.getColumnList());
                rpt.clientCode = report.clientCode;
                emptySet[0] = rpt;
                emptySet[emptySet.length - 1].setDownloadComplete();
                emptySet[emptySet.length - 1].setLastRecord(emptySet[emptySet.length - 1].getTotalNoOfRecords());
                emptySet[emptySet.length - 1].setMessage(report.getMessage());
                response = new Response(report.getErrorCode(),
                                        new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(),
                                        emptySet);
            }
            return response;
        }
        catch (SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getTradeLogReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);

            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));

            return new Response(-1, "TradeAnywhereExecution.getTradeLogReport:  No Record Found...", null);
        }
        catch(Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getTradeLogReport: Exception occurred " + e.getLocalizedMessage());

            // Non-SQL failures in this report return a fixed -1 "No Records Found" response
            // instead of errorResponse, so callers cannot tell them from an empty result.
            return new Response(-1, "No Records Found", null);
        }
    }

}
