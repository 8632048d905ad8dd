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
import java.util.ArrayList;
import java.util.List;

public class TradeAnywhereExecution extends FinalExecution {

    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

    /**
     * This builds the bhav copy report for report.exchange and splits the rows the report
     * collected into one Report per temp-list entry. Any exception, including SQL errors, goes to
     * errorResponse.
     */
    public Response getBhavCopyReport(TradeAnywhereReport report, Connection conn, Object origBuffer) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        // Out parameter 2 carries the procedure's error code and parameter 3 its message. Their
        // positions must match the indexes read back after the rows are processed.
        String sqlBhavCopy = "{call GetBhavCopyInfo(?,?,?)}";
        long tm = System.currentTimeMillis();
        try {

            belmebexLogger.debug("getBhavCopyReport: User " + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlBhavCopy);
            callStoredProc.setString(1, report.exchange);
            callStoredProc.registerOutParameter(2, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(3, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            if (rs != null) {
                // The out parameters are read only after processResultSet has walked the rows and
                // returned true. JDBC drivers generally make output parameters available only once
                // the result set is consumed. When the method returns false, the error code and
                // message keep whatever the report already held.
                if (report.processResultSet(rs)) {
                    report.setErrorCode(callStoredProc.getInt(2));
                    report.setMessage(callStoredProc.getString(3));
                }
            }
            if(report.getErrorCode() != 0)
                belmebexLogger.debug("getBhavCopyReport: User "
                            + report.requestedBy
                            + "'s request for report failed with message "
                            + report.getMessage()
                            + " in "
                            + (System.currentTimeMillis() - tm) + "ms.");
            else
                belmebexLogger.info("getBhavCopyReport: User "
                            + report.requestedBy + "'s request for report was successful in "
                            + (System.currentTimeMillis() - tm) + "ms.");
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }

            // The caller's buffer is cleared only after the database call and the logging, so a
            // failure earlier in the try leaves it untouched.
            if(origBuffer != null)
                ((BufferInterface) origBuffer).clearBuffer();

            int size = report.getTempList().size();
            // There is one outgoing Report per entry in the temp list, and each entry becomes that
            // chunk's result list. If the temp list is empty, the array has length zero, indexing
            // reports.length-1 below throws, and the catch turns that into errorResponse.
            Report[] reports = new Report[report.getTempList().size()];
            for(int i=0; i<reports.length; i++) {
                Report rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                // size counts down after each use, so chunk i gets the total divided by the chunks
                // still left, and the last chunk always gets the full total. For example, 100
                // records in 4 chunks give 25, 33, 50 and 100. The divisor never reaches zero
                // inside the loop, because size stays at least 1 while i is below the array
                // length.
                rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
                rpt.setResultList((List) report.getTempList().get(i));
                rpt.setColumnList(report.getColumnList());
                reports[i] = rpt;
            }

            if(reports.length > 1)
            {
                // Only the final chunk is flagged as download complete, and the client uses it as
                // the end marker of a multi-part response.
                reports[reports.length-1].setDownloadComplete();
                return new Response(report.getErrorCode(),(report.getReportName() + ": " + report.getMessage()), (Object[])reports);
            }
            else
            {
                reports[reports.length-1].setDownloadComplete();
                // With a single chunk, the last-record value from the loop is set again to the
                // total record count, so the client sees the whole report as delivered at once.
                reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
                return new Response(report.getErrorCode(),(report.getReportName() + ": " + report.getMessage()), (Object[])reports);
            }
        } catch(Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.getBhavCopyReport: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }

    /**
     * This fetches the terminal OI book into a cached report. It returns the cached rows only when
     * there are rows and the procedure's error code is 0; otherwise it returns a single empty
     * Report that carries the message.
     */
    public Response getFATerminalOIBook(TradeAnywhereReport report, Connection conn, Object origBuffer) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlPendingOrder = "{call OREFAOIBook(?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {

            belmebexLogger.debug("getFATerminalOIBook: User " + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlPendingOrder);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setInt(2, report.source);
            callStoredProc.setString(3, report.requestedBy);
            callStoredProc.setString(4, report.timeStamp);
            callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            // Rows go into a separate cached report, but the error code and message still land on
            // the incoming report. They are copied across below, before the response is built.
            TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
            if (rs != null) {
                if (reports.processResultSet(rs)) {
                    report.setErrorCode(callStoredProc.getInt(5));
                    report.setMessage(callStoredProc.getString(6));
                }
            }
            if(report.getErrorCode() != 0)
                belmebexLogger.debug("getFATerminalOIBook: User "
                            + report.requestedBy
                            + "'s request for report failed with message "
                            + report.getMessage()
                            + " in "
                            + (System.currentTimeMillis() - tm) + "ms.");
            else
                belmebexLogger.info("getFATerminalOIBook: User "
                            + report.requestedBy + "'s request for report was successful in "
                            + (System.currentTimeMillis() - tm) + "ms.");
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }

            if(origBuffer != null)
                ((BufferInterface) origBuffer).clearBuffer();

            reports.setErrorCode(report.getErrorCode());
            reports.setMessage(report.getMessage());
            reports.setReportName(report.getReportName());

            // Both conditions are needed. Rows with a nonzero error code, and a zero code with no
            // rows, both fall through to the empty-set response.
            if(reports.getRowSet().size() > 0 && report.getErrorCode() == 0)
            return getResponse(reports);
            else
            {
                // The empty response still holds exactly one Report, marked complete, with its
                // last record equal to the total. Clients therefore always get an array with a
                // terminating element.
                Report[] emptySet = new Report[1];
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                // Dividing by 1 leaves the total unchanged. The value is set again from
                // getTotalNoOfRecords a few lines below anyway.
                rpt.setLastRecord(report.getTotalNoOfRecords()/1);
                rpt.setResultList(new ArrayList());
                rpt.setColumnList(report.getColumnList());
                // clientCode is copied so the empty reply can still be matched to the requesting
                // client.
                rpt.clientCode = report.clientCode;
                emptySet[0] = rpt;
                emptySet[emptySet.length-1].setDownloadComplete();
                emptySet[emptySet.length-1].setLastRecord(emptySet[emptySet.length-1].getTotalNoOfRecords());
                emptySet[emptySet.length-1].setMessage(report.getMessage());
                return new Response(report.getErrorCode(),(report.getReportName() + ": " + report.getMessage()), (Object[])emptySet);
            }
        }
        catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.getFATerminalOIBook: Exception occurred " + sqlEx.getLocalizedMessage(),sqlEx);
            // checkSQLStatus decides whether this SQL failure is reported as a database failure,
            // with a payload built from the report. Any other SQL error becomes a -1 "No Record
            // Found" response with no data.
            if(checkSQLStatus(sqlEx,report.clientCode,report.requestedBy))
                return new Response(DBFAILEDRESPONSECODE,
                        DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            return new Response(-1,"TradeAnywhereExecution.getFATerminalOIBook:  No Record Found...",null);
        }catch(Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.getFATerminalOIBook: Exception occurred " + e.getLocalizedMessage());
            // Non-SQL failures also return -1 with no payload rather than the empty-set Report
            // array.
            return new Response(-1,"No Records Found",null);
        } 
    }


    /**
     * This follows the same flow as getFATerminalOIBook but calls the dealer OI book procedure
     * with the same six parameters.
     */
    public Response getFADealerOIBook(TradeAnywhereReport report, Connection conn, Object origBuffer) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlPendingOrder = "{call OREDealerOIBook(?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {

            belmebexLogger.debug("getFADealerOIBook: User " + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlPendingOrder);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setInt(2, report.source);
            callStoredProc.setString(3, report.requestedBy);
            callStoredProc.setString(4, report.timeStamp);
            callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();

            TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
            if (rs != null) {
                if (reports.processResultSet(rs)) {
                    report.setErrorCode(callStoredProc.getInt(5));
                    report.setMessage(callStoredProc.getString(6));
                }
            }
            if(report.getErrorCode() != 0)
                belmebexLogger.debug("getFADealerOIBook: User "
                            + report.requestedBy
                            + "'s request for report failed with message "
                            + report.getMessage()
                            + " in "
                            + (System.currentTimeMillis() - tm) + "ms.");
            else
                belmebexLogger.info("getFADealerOIBook: User "
                            + report.requestedBy + "'s request for report was successful in "
                            + (System.currentTimeMillis() - tm) + "ms.");
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }

            if(origBuffer != null)
                ((BufferInterface) origBuffer).clearBuffer();

            reports.setErrorCode(report.getErrorCode());
            reports.setMessage(report.getMessage());
            reports.setReportName(report.getReportName());
            
            // The cached rows are returned only for a successful call that produced rows. Every
            // other case builds the single empty Report below.
            if(reports.getRowSet().size() > 0 && report.getErrorCode() == 0)
                return getResponse(reports);
            else
            {
                Report[] emptySet = new Report[1];
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                rpt.setLastRecord(report.getTotalNoOfRecords()/1);
                rpt.setResultList(new ArrayList());
                rpt.setColumnList(report.getColumnList());
                rpt.clientCode = report.clientCode;
                emptySet[0] = rpt;
                emptySet[emptySet.length-1].setDownloadComplete();
                emptySet[emptySet.length - 1].setLastRecord(emptySet[emptySet.length - 1].getTotalNoOfRecords());
                emptySet[emptySet.length-1].setMessage(report.getMessage());
                return new Response(report.getErrorCode(),(report.getReportName() + ": " + report.getMessage()), (Object[])emptySet);
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.getFADealerOIBook: Exception occurred " + sqlEx.getLocalizedMessage(),sqlEx);
            // A database failure flagged by checkSQLStatus returns DBFAILEDRESPONSECODE. Anything
            // else is reported as no records found.
            if(checkSQLStatus(sqlEx,report.clientCode,report.requestedBy))
                return new Response(DBFAILEDRESPONSECODE,
                        DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            return new Response(-1,"TradeAnywhereExecution.getFADealerOIBook:  No Record Found...",null);
        }
        catch(Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.getFADealerOIBook: Exception occurred " + e.getLocalizedMessage());
            return new Response(-1,"No Records Found",null);
        }
    }


    /**
     * This follows the same flow as the OI book methods, using the dealer pool area procedure. Log
     * messages here use the name getDealerPoolArea.
     */
    public Response getDealerPoolReport(TradeAnywhereReport report, Connection conn, Object origBuffer) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlPendingOrder = "{call OREDealerPoolArea(?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getFADealerPoolArea: User " + report.requestedBy + " requested for report.");
            callStoredProc = conn.prepareCall(sqlPendingOrder);
            callStoredProc.setString(1, report.sessionNo);
            callStoredProc.setInt(2, report.source);
            callStoredProc.setString(3, report.requestedBy);
            callStoredProc.setString(4, report.timeStamp);
            callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
            rs = callStoredProc.executeQuery();
            TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
            if (rs != null) {
                if (reports.processResultSet(rs)) {
                    report.setErrorCode(callStoredProc.getInt(5));
                    report.setMessage(callStoredProc.getString(6));
                }
            }
            if(report.getErrorCode() != 0)
                belmebexLogger.debug("getDealerPoolArea: User "
                            + report.requestedBy
                            + "'s request for report failed with message "
                            + report.getMessage()
                            + " in "
                            + (System.currentTimeMillis() - tm) + "ms.");
            else
                belmebexLogger.info("getDealerPoolArea: User "
                            + report.requestedBy + "'s request for report was successful in "
                            + (System.currentTimeMillis() - tm) + "ms.");
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }

            if(origBuffer != null)
                ((BufferInterface) origBuffer).clearBuffer();

            reports.setErrorCode(report.getErrorCode());
            reports.setMessage(report.getMessage());
            reports.setReportName(report.getReportName());

            // The same success rule applies: rows present and an error code of 0.
            if(reports.getRowSet().size() > 0 && report.getErrorCode() == 0)
            return getResponse(reports);
            else
            {
                Report[] emptySet = new Report[1];
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                rpt.setLastRecord(report.getTotalNoOfRecords()/1);
                rpt.setResultList(new ArrayList());
                rpt.setColumnList(report.getColumnList());
                rpt.clientCode = report.clientCode;
                emptySet[0] = rpt;
                emptySet[emptySet.length-1].setDownloadComplete();
                emptySet[emptySet.length-1].setLastRecord(emptySet[emptySet.length-1].getTotalNoOfRecords());
                emptySet[emptySet.length-1].setMessage(report.getMessage());
                return new Response(report.getErrorCode(),(report.getReportName() + ": " + report.getMessage()), (Object[])emptySet);
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.getDealerPoolArea: Exception occurred " + sqlEx.getLocalizedMessage(),sqlEx);
            if(checkSQLStatus(sqlEx,report.clientCode,report.requestedBy))
                return new Response(DBFAILEDRESPONSECODE,
                        DB_OP_FAILED_MSG,
                        getResponseForDBError(report));
            return new Response(-1,"TradeAnywhereExecution.getDealerPoolArea:  No Record Found...",null);
        } catch(Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.getDealerPoolArea: Exception occurred " + e.getLocalizedMessage());
            return new Response(-1,"No Records Found",null);
        }
    }

   /**
    * This calls the pick procedure for one order and records the procedure's code and message on
    * the order. The order itself is returned as the payload.
    */
   public Response pickOrderInstruction(TradeAnywhereOrder order, Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlpickOrderInstruction = " {call OREPickOrderInstructions (?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            try {
                belmebexLogger.debug("PickOrderInstruction: Request received for user "
                        + order.getClientCode()
                        + " for FaOrderID = "
                        + order.getFaOrderID());
                callStoredProc = conn.prepareCall(sqlpickOrderInstruction);
                callStoredProc.setString(1, order.getSessionNo());
                callStoredProc.setInt(2, order.getSource());
                callStoredProc.setString(3, order.getOrderPlacedBy());
                // The order ID is passed as a double, so the procedure's parameter must accept a
                // numeric value of that type.
                callStoredProc.setDouble(4, order.getFaOrderID());

                callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
                callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

                // execute is used rather than executeQuery because the procedure's result comes
                // only through out parameters 5 and 6.
                callStoredProc.execute();
                // The code and message are stored on the order before logging, because both the
                // log branch and the final Response read them from the order.
                order.setErrorCode(callStoredProc.getInt(5));
                order.setMessage(callStoredProc.getString(6));
                if(order.getErrorCode() != 0)
                    belmebexLogger.debug("PickOrderInstruction: User "
                                + order.getClientCode()
                                + "'s request for Pick orderInstruction failed with message "
                                + order.getMessage()
                                + " in "
                                + (System.currentTimeMillis() - tm) + "ms.");
                else
                    belmebexLogger.info("PickOrderInstruction: User"
                                + order.getClientCode() + "'s request for Pick orderInstruction was successful in "
                                + (System.currentTimeMillis() - tm) + "ms.");
                callStoredProc.close();
                callStoredProc = null;
            }catch (SQLException sqlEx) {
                belmebexLogger.warn("TradeAnywhereExecution.pickOrderInstruction: Exception occurred " + sqlEx.getLocalizedMessage(),sqlEx);
                // A database failure flagged by checkSQLStatus returns the DB failure response
                // built from the order. Other SQL errors return -1 with the exception text and no
                // payload.
                if(checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy()))
                    return new Response(DBFAILEDRESPONSECODE,
                            DB_OP_FAILED_MSG,
                            getResponseForDBError(order));
                else
                    return new Response(-1,"TradeAnywhereExecution.pickOrderInstruction: Exception occurred " + sqlEx.getLocalizedMessage(),null);
            } catch(Exception e) {
                belmebexLogger.warn("TradeAnywhereExecution.pickOrderInstruction: Exception occurred " + e.getLocalizedMessage());
                return errorResponse(e);
            }
        } catch (Throwable e) {
            // Any other failure falls through to the response built from the order.
        }
        // This is reached on success, or when a Throwable escapes the inner handlers. In both
        // cases the code and message are whatever the order holds at that point.
        return new Response(order.getErrorCode(), order.getMessage(), order);
    }

    /**
     * This mirrors pickOrderInstruction but calls the unpick procedure with the same parameter
     * layout and the same error handling.
     */
    public Response unPickOrderInstruction(TradeAnywhereOrder order, Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlpickOrderInstruction = " {call OREUnPickOrderInstructions (?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            try {
                belmebexLogger.debug("UnPickOrderInstructions: Request received for user "
                        + order.getClientCode()
                        + " for FaOrderID = "
                        + order.getFaOrderID());
                callStoredProc = conn.prepareCall(sqlpickOrderInstruction);
                callStoredProc.setString(1, order.getSessionNo());
                callStoredProc.setInt(2, order.getSource());
                callStoredProc.setString(3, order.getOrderPlacedBy());
                callStoredProc.setDouble(4, order.getFaOrderID());

                callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
                callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

                callStoredProc.execute();
                // The order carries the procedure's outcome, and the final Response is built from
                // it.
                order.setErrorCode(callStoredProc.getInt(5));
                order.setMessage(callStoredProc.getString(6));
                if(order.getErrorCode() != 0)
                    belmebexLogger.debug("UnPickOrderInstructions: User "
                                + order.getClientCode()
                                + "'s request for unPick orderInstruction failed with message "
                                + order.getMessage()
                                + " in "
                                + (System.currentTimeMillis() - tm) + "ms.");
                else
                    belmebexLogger.info("UnPickOrderInstructions: User"
                                + order.getClientCode() + "'s request for Pick orderInstruction was successful in "
                                + (System.currentTimeMillis() - tm) + "ms.");
                callStoredProc.close();
                callStoredProc = null;
            }catch (SQLException sqlEx) {
                belmebexLogger.warn("TradeAnywhereExecution.unPickOrderInstruction: Exception occurred " + sqlEx.getLocalizedMessage(),sqlEx);
                // The same split applies as for picking: flagged database failures get the DB
                // failure response, and other SQL errors get -1 with the exception text.
                if(checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy()))
                    return new Response(DBFAILEDRESPONSECODE,
                            DB_OP_FAILED_MSG,
                            getResponseForDBError(order));
                else
                    return new Response(-1,"TradeAnywhereExecution.unPickOrderInstruction: Exception occurred " + sqlEx.getLocalizedMessage(),null);
            } catch(Exception e) {
                belmebexLogger.warn("TradeAnywhereExecution.unPickOrderInstruction: Exception occurred " + e.getLocalizedMessage());
                return errorResponse(e);
            }
        } catch (Throwable e) {
            // Any other failure falls through to the response built from the order.
        }
        // As with picking, the response reflects the order's state whenever no inner handler
        // returned first.
        return new Response(order.getErrorCode(), order.getMessage(), order);
    }
}
