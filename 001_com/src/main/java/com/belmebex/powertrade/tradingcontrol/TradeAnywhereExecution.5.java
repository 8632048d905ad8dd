package com.belmebex.powertrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Runs trade modification and report requests through stored procedures. Each method returns a
 * Response and reports failures as error responses instead of throwing.
 */
public class TradeAnywhereExecution extends FinalExecution {

    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
    private TradeAnywhereOrderToQueue tradeSendToQueue;

    /**
     <H1><b>Method to modify trades</b></H1>
     This method is used to modify a previously executed trade and to forward
     the resulting packet to the exchange queue.
     @param tradeAnywhereOrder object having all the required details of the trade modification
     @param dbConn database connection used for the stored procedure calls
     @return Response object having response message indicating result of the operation
     */
    public Response modifyTrade(TradeAnywhereOrder tradeAnywhereOrder, Connection dbConn) {

        CallableStatement callStoredProc = null;
        // The procedure takes 52 positional parameters: 1 to 47 are inputs and 48 to 52 are
        // outputs. The placeholder count must match the setter and register calls below exactly.
        String sqlPlaceOrder = " {call ORETradeModification (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        int QueueNumber = 0;
        String queueName = null;
        boolean status = false;
        String packetToQueue = null;
        try {
            belmebexLogger.debug("modifyTrade: Request received for user " + tradeAnywhereOrder.getClientCode() + " for " + tradeAnywhereOrder.getExchange() + "." + tradeAnywhereOrder.getScrip());
            callStoredProc = dbConn.prepareCall(sqlPlaceOrder);
            callStoredProc.setString(1, tradeAnywhereOrder.getSessionNo());
            callStoredProc.setString(2, tradeAnywhereOrder.getClientCode());
            callStoredProc.setInt(3, tradeAnywhereOrder.getSource());
            callStoredProc.setString(4, tradeAnywhereOrder.getAccRefCode());

            callStoredProc.setString(5, tradeAnywhereOrder.getTradingAccount());
            callStoredProc.setString(6, tradeAnywhereOrder.getPassword());
            callStoredProc.setString(7, tradeAnywhereOrder.getExchange());
            callStoredProc.setString(8, tradeAnywhereOrder.getScrip());
            callStoredProc.setInt(9, tradeAnywhereOrder.getQuantity());
            callStoredProc.setDouble(10, tradeAnywhereOrder.getPrice());
            callStoredProc.setString(11, tradeAnywhereOrder.getMarket());
            callStoredProc.setString(12, tradeAnywhereOrder.getOrderTerms());
            callStoredProc.setString(13, tradeAnywhereOrder.getBuySellIndicator());
            callStoredProc.setString(14, tradeAnywhereOrder.getBuySellType());
            callStoredProc.setDouble(15, tradeAnywhereOrder.getTriggerPrice());
            callStoredProc.setInt(16, tradeAnywhereOrder.getMinQuantity());
            callStoredProc.setString(17, tradeAnywhereOrder.getDeliveryTerms());
            callStoredProc.setString(18, tradeAnywhereOrder.getSingleFillIndicator());
            callStoredProc.setString(19, tradeAnywhereOrder.getTermValidity());
            callStoredProc.setString(20, tradeAnywhereOrder.getMarketSegment());
            callStoredProc.setString(21, tradeAnywhereOrder.getCurrency());
            callStoredProc.setString(22, tradeAnywhereOrder.getOrderPlacedBy());
            callStoredProc.setString(23, tradeAnywhereOrder.getRemarks());
            callStoredProc.setString(24, tradeAnywhereOrder.getAuctionNo());
            callStoredProc.setString(25, tradeAnywhereOrder.getCounterPartyBrokerID());
            callStoredProc.setInt(26, tradeAnywhereOrder.getDisclosedQuantity());
            callStoredProc.setInt(27, tradeAnywhereOrder.getMatchedInd());
            callStoredProc.setString(28, tradeAnywhereOrder.getProductType());
            callStoredProc.setString(29, tradeAnywhereOrder.getOrderType());
            callStoredProc.setString(30, tradeAnywhereOrder.getSpreadScrip());
            callStoredProc.setString(31, tradeAnywhereOrder.getAMOBulkIndicator());
            callStoredProc.setString(32, tradeAnywhereOrder.getDeliveryFlag());
            callStoredProc.setInt(33, tradeAnywhereOrder.getAONFlag());
            // Parameters 34 to 44 are always sent fixed values (nulls, zeros and "0") for a
            // modification. Only their position matters here.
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

            callStoredProc.setString(45, tradeAnywhereOrder.getExchangeOrderID());

            callStoredProc.setString(46, tradeAnywhereOrder.getExchangeTradeId());

            callStoredProc.setInt(47, tradeAnywhereOrder.getTradeModifyType());

            callStoredProc.registerOutParameter(48, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(49, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(50, java.sql.Types.VARCHAR);
            callStoredProc.registerOutParameter(51, java.sql.Types.VARCHAR);
            // queue number used to build the target queue name
            callStoredProc.registerOutParameter(52, java.sql.Types.INTEGER);
            // The out values are read only after execute() returns. Before that they are not
            // available.
            callStoredProc.execute();

            tradeAnywhereOrder.setErrorCode(callStoredProc.getInt(48));
            // The numeric transaction id is stored as a String, so 0 becomes "0". The same string
            // keys the failure entry written below.
            tradeAnywhereOrder.setTranID(callStoredProc.getInt(49) + "");
            tradeAnywhereOrder.setMessage(callStoredProc.getString(50));
            packetToQueue = callStoredProc.getString(51);
            QueueNumber = callStoredProc.getInt(52);
            // A non-zero error code from the procedure ends the flow here. Nothing is queued, and
            // that code and message are returned as they are.
            if (tradeAnywhereOrder.getErrorCode() != 0) {
                belmebexLogger.debug("modifyTrade: User " + tradeAnywhereOrder.getClientCode() + "'s request for modifying trade failed with message " + tradeAnywhereOrder.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("modifyTrade: User " + tradeAnywhereOrder.getClientCode() + "'s request for modifying trade was successful with tranID = " + tradeAnywhereOrder.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms.");

                // A null or empty packet means there is nothing to forward. The method still
                // succeeds with the procedure's code and message.
                if (packetToQueue != null && !packetToQueue.isEmpty()) {
                    // The queue name is the exchange in lower case with the number appended. For
                    // example, exchange "NSE" with queue number 3 gives "nse3".
                    queueName = tradeAnywhereOrder.getExchange().toLowerCase() + QueueNumber;

                    if (queueName != null) {
                        status = tradeSendToQueue.MQSend(packetToQueue, queueName);
                    }
                    // This branch runs when MQSend returns false.
                    if (status == false) {
                        //	Make entry in response to indicate failure
                        try {
                            // The statement variable is reused for the failure entry. Parameter 3
                            // is null, parameter 4 is -99800, and parameter 6 (amount) is 0.0.
                            sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
                            callStoredProc = dbConn.prepareCall(sqlPlaceOrder);
                            callStoredProc.setString(1, tradeAnywhereOrder.getTranID());
                            callStoredProc.setString(2, tradeAnywhereOrder.getExchange());
                            callStoredProc.setString(3, null);// SequenceNo
                            callStoredProc.setInt(4, -99800);// ErrorCode

                            callStoredProc.setString(5, "Error while placing Modify Trade in Queue");// Response
                            callStoredProc.setDouble(6, 0.0);// Amount

                            callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
                            callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);

                            callStoredProc.execute();

                            // These overwrite the order's error code and message with the outcome
                            // of writing the failure entry. That is not the outcome of the
                            // modification.
                            tradeAnywhereOrder.setErrorCode(callStoredProc.getInt(7));
                            tradeAnywhereOrder.setMessage(callStoredProc.getString(8));

                            // Close CallableStatement and make it null
                            callStoredProc.close();
                            callStoredProc = null;

                            if (tradeAnywhereOrder.getErrorCode() == 0) {
                                belmebexLogger.debug("Error while placing Modify Trade in Queue");
                            }
                            // The caller always receives -99800 with a generic retry message. This
                            // happens whether or not the failure entry was written.
                            Response levelResponse = new Response(-99800, "Modify Trade rejected due to system error, kindly try after some time.", tradeAnywhereOrder);
                            return levelResponse;

                        } catch (Exception ee) {
                            belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred " + ee.getLocalizedMessage());
                            return errorResponse(ee);
                        }
                    }
                    belmebexLogger.debug("Message sent to queue successfully");
                }
            }

            // Close CallableStatement and make it null
            callStoredProc.close();
            callStoredProc = null;
            // If the packet was queued, or there was nothing to queue, the procedure's own error
            // code and message are returned.
            Response levelResponse = new Response(tradeAnywhereOrder.getErrorCode(), tradeAnywhereOrder.getMessage(), tradeAnywhereOrder);
            return levelResponse;
        } // end of try
        catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            // checkSQLStatus decides whether this counts as a database failure. If it does, the
            // caller gets DBFAILEDRESPONSECODE. Otherwise the caller gets -1 with the exception
            // text and no payload.
            if (checkSQLStatus(sqlEx, tradeAnywhereOrder.getClientCode(), tradeAnywhereOrder.getOrderPlacedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(tradeAnywhereOrder));
            } else {
                return new Response(-1, "TradeAnywhereExecution.modifyTrade: Exception occurred " + sqlEx.getLocalizedMessage(), null);
            }
        } catch (Exception ee) {

            belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred " + ee.getLocalizedMessage());
            return errorResponse(ee);
        }
    }

    /**
     * Runs OREClientDPPositionMIS for the Beneficiary, Obligation, DPMargin and DPFreeStock
     * reports. Each row collected in the report's temp list becomes one Report element.
     */
    public Response getAMSReport(TradeAnywhereReport tradeAnywhereBeneficiaryReport, Connection dbConn, Object buffer) {

        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlClientActivity = "{call OREClientDPPositionMIS(?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getAMSReport: User " + tradeAnywhereBeneficiaryReport.getRequestedBy() + " requested for " + tradeAnywhereBeneficiaryReport.getReportName() + " report.");
            callStoredProc = dbConn.prepareCall(sqlClientActivity);
            callStoredProc.setString(1, tradeAnywhereBeneficiaryReport.getSessionNo());
            callStoredProc.setString(2, tradeAnywhereBeneficiaryReport.getClientCode());
            callStoredProc.setInt(3, tradeAnywhereBeneficiaryReport.getSource());
            callStoredProc.setString(4, tradeAnywhereBeneficiaryReport.getRequestedBy());
            // The report name is matched case-insensitively to a three-letter code for parameter
            // 5. Only these four names map to a code.
            if (tradeAnywhereBeneficiaryReport.getReportName().equalsIgnoreCase("Beneficiary")) {
                callStoredProc.setString(5, "BEN");
            } else if (tradeAnywhereBeneficiaryReport.getReportName().equalsIgnoreCase("Obligation")) {
                callStoredProc.setString(5, "OBL");
            } else if (tradeAnywhereBeneficiaryReport.getReportName().equalsIgnoreCase("DPMargin")) {
                callStoredProc.setString(5, "DPH");
            } else if (tradeAnywhereBeneficiaryReport.getReportName().equalsIgnoreCase("DPFreeStock")) {
                callStoredProc.setString(5, "ALL");
            }
            callStoredProc.setString(6, tradeAnywhereBeneficiaryReport.getTradingAccount());
            callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
            // The result set is consumed by processResultSet before the out parameters are read.
            // Some drivers only deliver out values once the returned rows have been read.
            rs = callStoredProc.executeQuery();
            if (rs != null) {
                // The error code and message come from the out parameters only when
                // processResultSet returns true. Otherwise they keep whatever value the report
                // object already held.
                if (tradeAnywhereBeneficiaryReport.processResultSet(rs, true)) {
                    tradeAnywhereBeneficiaryReport.setErrorCode(callStoredProc.getInt(7));
                    tradeAnywhereBeneficiaryReport.setMessage(callStoredProc.getString(8));
                }
            }
            if (tradeAnywhereBeneficiaryReport.getErrorCode() != 0) {
                belmebexLogger.debug("getAMSReport: User " + tradeAnywhereBeneficiaryReport.getRequestedBy() + "'s request for report " + tradeAnywhereBeneficiaryReport.getReportName() + " failed with message " + tradeAnywhereBeneficiaryReport.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getBeneficiaryReport: User " + tradeAnywhereBeneficiaryReport.getRequestedBy() + "'s request for report " + tradeAnywhereBeneficiaryReport.getReportName() + " was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }

            // Close CallableStatement and make it and the resultset null
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }

            // This method maps an error code of Integer.MAX_VALUE to 1000 before it is returned.
            // The other report methods do not do this.
            if (tradeAnywhereBeneficiaryReport.getErrorCode() == Integer.MAX_VALUE) {
                tradeAnywhereBeneficiaryReport.setErrorCode(1000);
            }

            // buffer is cast without a type check. Any non-null value passed in must implement
            // BufferInterface, or the cast throws and the generic "No Records Found" response is
            // returned.
            if (buffer != null) {
                ((BufferInterface) buffer).clearBuffer();
            }

            // One Report is built per temp list entry. Each copies the name, total count, column
            // list and client code, and carries its own row object.
            Report[] ReportArray = new Report[tradeAnywhereBeneficiaryReport.getTempList().size()];
            int Size = ReportArray.length;
            for (int i = 0; i < ReportArray.length; i++) {
                TradeAnywhereReport r = new TradeAnywhereReport();
                r.setReportName(tradeAnywhereBeneficiaryReport.getReportName());
                r.setTotalNoOfRecords(tradeAnywhereBeneficiaryReport.getTotalNoOfRecords());
                // Size counts down, so element i gets total / (n - i) in integer division. For
                // example, a total of 10 with 3 entries gives 3, 5, then 10. The last element
                // always gets the full total.
                r.setLastRecord(tradeAnywhereBeneficiaryReport.getTotalNoOfRecords() / Size--);
                Object v = tradeAnywhereBeneficiaryReport.getTempList().get(i);
                r.setObject(v);
                r.setColumnList(tradeAnywhereBeneficiaryReport.getColumnList());
                r.setClientCode(tradeAnywhereBeneficiaryReport.getClientCode());
                ReportArray[i] = r;
            }
            // With more than one element, the last one is flagged as the end of the download.
            if (ReportArray.length > 1) {
                // Indicating that this is last object and Download is Over
                ReportArray[ReportArray.length - 1].setDownloadComplete();
                Response res = new Response(tradeAnywhereBeneficiaryReport.getErrorCode(), tradeAnywhereBeneficiaryReport.getReportName() + ": " + tradeAnywhereBeneficiaryReport.getMessage(), ReportArray);
                return res;
            } else {
                // With exactly one element, its last record is also set to the total count. With
                // an empty temp list, length - 1 is -1, so the index throws. The generic handler
                // then returns "No Records Found".
                ReportArray[ReportArray.length - 1].setDownloadComplete();
                ReportArray[ReportArray.length - 1].setLastRecord(ReportArray[ReportArray.length - 1].getTotalNoOfRecords());
                Response res = new Response(tradeAnywhereBeneficiaryReport.getErrorCode(), tradeAnywhereBeneficiaryReport.getReportName() + ": " + tradeAnywhereBeneficiaryReport.getMessage(), ReportArray);
                return res;
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.getAMSReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            // checkSQLStatus separates database failures (DBFAILEDRESPONSECODE) from other SQL
            // errors. The other SQL errors are reported as -1, "No Record Found", with no payload.
            if (checkSQLStatus(sqlEx, tradeAnywhereBeneficiaryReport.getClientCode(), tradeAnywhereBeneficiaryReport.getRequestedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(tradeAnywhereBeneficiaryReport));
            } else {
                return new Response(-1, "TradeAnywhereExecution.getAMSReport:  No Record Found...", null);
            }
        }
        catch (Exception ee) {
            // Any other exception, including a failed cast or an empty result, becomes -1 with
            // "<report name>: No Records Found".
            belmebexLogger.warn("TradeAnywhereExecution.getAMSReport: Exception occurred " + ee.getLocalizedMessage());
            return new Response(-1, tradeAnywhereBeneficiaryReport.getReportName() + ": No Records Found", null);
        }
    }

    /**
     * Runs OREClientExposureMIS__CTCL for the client margin report. The result is split into
     * Report elements the same way as in getAMSReport, without the Integer.MAX_VALUE remapping.
     */
    public Response getClientMarginReport(TradeAnywhereReport tradeAnywhereClientMarginReport, Connection dbConn, Object buffer) {

        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlClientExposure = "{call OREClientExposureMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("getClientMarginReport: User " + tradeAnywhereClientMarginReport.getRequestedBy() + " requested for report.");
            callStoredProc = dbConn.prepareCall(sqlClientExposure);
            callStoredProc.setString(1, tradeAnywhereClientMarginReport.getSessionNo());
            callStoredProc.setString(2, tradeAnywhereClientMarginReport.getClientCode());
            callStoredProc.setString(3, tradeAnywhereClientMarginReport.getTradingAccount());
            callStoredProc.setString(4, tradeAnywhereClientMarginReport.getExchange());
            callStoredProc.setString(5, tradeAnywhereClientMarginReport.getGroup());
            callStoredProc.setString(6, tradeAnywhereClientMarginReport.getScrip());
            callStoredProc.setString(7, tradeAnywhereClientMarginReport.getOrderBY());
            callStoredProc.setString(8, tradeAnywhereClientMarginReport.getRequestedBy());
            callStoredProc.setInt(9, tradeAnywhereClientMarginReport.getSource());
            callStoredProc.setString(10, tradeAnywhereClientMarginReport.getExposureFor());
            // A null last-update date is sent as a single space, not as SQL NULL. The procedure
            // receives a string either way.
            if (tradeAnywhereClientMarginReport.getLastUpdationDate() == null) {
                callStoredProc.setString(11, " ");
            } else {
                callStoredProc.setString(11, tradeAnywhereClientMarginReport.getLastUpdationDate());
            }
            // A null last-update time is likewise sent as a single space.
            if (tradeAnywhereClientMarginReport.getLastUpdationTime() == null) {
                callStoredProc.setString(12, " ");
            } else {
                callStoredProc.setString(12, tradeAnywhereClientMarginReport.getLastUpdationTime());
            }
            callStoredProc.registerOutParameter(13, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);
            // The out parameters 13 and 14 are read only after processResultSet has consumed the
            // rows.
            rs = callStoredProc.executeQuery();
            if (rs != null) {
                if (tradeAnywhereClientMarginReport.processResultSet(rs, true)) {
                    tradeAnywhereClientMarginReport.setErrorCode(callStoredProc.getInt(13));
                    tradeAnywhereClientMarginReport.setMessage(callStoredProc.getString(14));
                }
            }
            if (tradeAnywhereClientMarginReport.getErrorCode() != 0) {
                belmebexLogger.debug("getClientMarginReport: User " + tradeAnywhereClientMarginReport.getRequestedBy() + "'s request for report failed with message " + tradeAnywhereClientMarginReport.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getClientMarginReport: User " + tradeAnywhereClientMarginReport.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }

            // Close CallableStatement and make it and the resultset null
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }

            // Clearing the buffer assumes it implements BufferInterface. A mismatched type ends in
            // the generic error response.
            if (buffer != null) {
                ((BufferInterface) buffer).clearBuffer();
            }
            Report[] ReportArray = new Report[tradeAnywhereClientMarginReport.getTempList().size()];
            int Size = ReportArray.length;
            for (int i = 0; i < ReportArray.length; i++) {
                TradeAnywhereReport r = new TradeAnywhereReport();
                r.setReportName(tradeAnywhereClientMarginReport.getReportName());
                r.setTotalNoOfRecords(tradeAnywhereClientMarginReport.getTotalNoOfRecords());
                // Element i gets total / (n - i) in integer division. For example, a total of 7
                // with 2 entries gives 3 and then 7.
                r.setLastRecord(tradeAnywhereClientMarginReport.getTotalNoOfRecords() / Size--);
                Object v = tradeAnywhereClientMarginReport.getTempList().get(i);
                r.setObject(v);
                r.setColumnList(tradeAnywhereClientMarginReport.getColumnList());
                r.setClientCode(tradeAnywhereClientMarginReport.getClientCode());
                ReportArray[i] = r;
            }
            if (ReportArray.length > 1) {
                // Indicating that this is last object and Download is Over
                ReportArray[ReportArray.length - 1].setDownloadComplete();
                Response res = new Response(tradeAnywhereClientMarginReport.getErrorCode(), tradeAnywhereClientMarginReport.getReportName() + ": " + tradeAnywhereClientMarginReport.getMessage(), ReportArray);
                return res;
            } else {
                // This branch also runs for an empty list. Index -1 then throws and becomes the
                // "No Records Found" response.
                ReportArray[ReportArray.length - 1].setDownloadComplete();
                ReportArray[ReportArray.length - 1].setLastRecord(ReportArray[ReportArray.length - 1].getTotalNoOfRecords());
                Response res = new Response(tradeAnywhereClientMarginReport.getErrorCode(), tradeAnywhereClientMarginReport.getReportName() + ": " + tradeAnywhereClientMarginReport.getMessage(), ReportArray);
                return res;
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.getClientMarginReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, tradeAnywhereClientMarginReport.getClientCode(), tradeAnywhereClientMarginReport.getRequestedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(tradeAnywhereClientMarginReport));
            } else {
                return new Response(-1, "TradeAnywhereExecution.getClientMarginReport:  No Record Found...", null);
            }
        }
        catch (Exception ee) {
            belmebexLogger.warn("TradeAnywhereExecution.getClientMarginReport: Exception occurred " + ee.getLocalizedMessage());
            return new Response(-1, tradeAnywhereClientMarginReport.getReportName() + ": No Records Found", null);
        }
    }

    /**
     * Runs OREClientActivityDate. Parameter 9 is the integer report type, and the rows are split
     * into Report elements as in the other report methods.
     */
    public Response getClientActivityDate(TradeAnywhereReport tradeAnywhereClientActivity, Connection dbConn, Object buffer) {
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlClientActivityDate = "{call OREClientActivityDate(?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();

        try {

            belmebexLogger.debug("getClientActivityDate: User " + tradeAnywhereClientActivity.getRequestedBy() + " requested for report.");
            callStoredProc = dbConn.prepareCall(sqlClientActivityDate);
            callStoredProc.setString(1, tradeAnywhereClientActivity.getSessionNo());
            callStoredProc.setString(2, tradeAnywhereClientActivity.getClientCode());
            callStoredProc.setString(3, tradeAnywhereClientActivity.getTradingAccount());
            callStoredProc.setString(4, tradeAnywhereClientActivity.getExchange());
            callStoredProc.setString(5, tradeAnywhereClientActivity.getGroup());
            callStoredProc.setString(6, tradeAnywhereClientActivity.getScrip());
            callStoredProc.setInt(7, tradeAnywhereClientActivity.getSource());
            callStoredProc.setString(8, tradeAnywhereClientActivity.getRequestedBy());
            callStoredProc.setInt(9, tradeAnywhereClientActivity.getReportType());
            callStoredProc.registerOutParameter(10, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);
            // The rows are consumed before out parameters 10 and 11 are read.
            rs = callStoredProc.executeQuery();
            if (rs != null) {
                if (tradeAnywhereClientActivity.processResultSet(rs, true)) {
                    tradeAnywhereClientActivity.setErrorCode(callStoredProc.getInt(10));
                    tradeAnywhereClientActivity.setMessage(callStoredProc.getString(11));
                }
            }
            if (tradeAnywhereClientActivity.getErrorCode() != 0) {
                belmebexLogger.debug("getClientActivityDate: User " + tradeAnywhereClientActivity.getRequestedBy() + "'s request for report failed with message " + tradeAnywhereClientActivity.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("getClientActivityDate: User " + tradeAnywhereClientActivity.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }
            // Close CallableStatement and make it and the resultset null
            callStoredProc.close();
            callStoredProc = null;
            if (rs != null) {
                rs = null;
            }

            if (buffer != null) {
                ((BufferInterface) buffer).clearBuffer();
            }

            Report[] ReportArray = new Report[tradeAnywhereClientActivity.getTempList().size()];
            int Size = ReportArray.length;
            for (int i = 0; i < ReportArray.length; i++) {
                TradeAnywhereReport r = new TradeAnywhereReport();
                r.setReportName(tradeAnywhereClientActivity.getReportName());
                r.setTotalNoOfRecords(tradeAnywhereClientActivity.getTotalNoOfRecords());
                // As in the other reports, the last-record value grows toward the full total. For
                // example, a total of 4 with 4 entries gives 1, 1, 2, 4.
                r.setLastRecord(tradeAnywhereClientActivity.getTotalNoOfRecords() / Size--);
                Object v = tradeAnywhereClientActivity.getTempList().get(i);
                r.setObject(v);
                r.setColumnList(tradeAnywhereClientActivity.getColumnList());
                r.setClientCode(tradeAnywhereClientActivity.getClientCode());
                ReportArray[i] = r;
            }
            if (ReportArray.length > 1) {
                // Indicating that this is last object and Download is Over
                ReportArray[ReportArray.length - 1].setDownloadComplete();
                Response res = new Response(tradeAnywhereClientActivity.getErrorCode(), tradeAnywhereClientActivity.getReportName() + ": " + tradeAnywhereClientActivity.getMessage(), ReportArray);
                return res;
            } else {
                // A single entry gets both the download-complete flag and the full total. An empty
                // list throws here and is reported as "No Records Found".
                ReportArray[ReportArray.length - 1].setDownloadComplete();
                ReportArray[ReportArray.length - 1].setLastRecord(ReportArray[ReportArray.length - 1].getTotalNoOfRecords());
                Response res = new Response(tradeAnywhereClientActivity.getErrorCode(), tradeAnywhereClientActivity.getReportName() + ": " + tradeAnywhereClientActivity.getMessage(), ReportArray);
                return res;
            }
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.getClientActivityDate: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, tradeAnywhereClientActivity.getClientCode(), tradeAnywhereClientActivity.getRequestedBy())) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(tradeAnywhereClientActivity));
            } else {
                return new Response(-1, "TradeAnywhereExecution.getClientActivityDate:  No Record Found...", null);
            }
        }
        catch (Exception ee) {
            belmebexLogger.warn("TradeAnywhereExecution.getClientActivityDate: Exception occurred " + ee.getLocalizedMessage());
            return new Response(-1, tradeAnywhereClientActivity.getReportName() + ": No Records Found", null);
        }
    }
}
