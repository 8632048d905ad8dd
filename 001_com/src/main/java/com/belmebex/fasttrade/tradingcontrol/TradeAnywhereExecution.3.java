package com.belmebex.fasttrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.mp2kmobile.MailClient;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

public class TradeAnywhereExecution extends FinalExecution {
    /** This Class's Logger Object**/
    private static BelmebexLogger    belmebexLogger    =
        BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

    /** Global Dealer Map, holds the codes of dealers that logged in while the server is not dedicated**/
    private HashMap globalDealerMap;

    /**
     * While true, successful dealer logins are not recorded in the global dealer map.
     */
    private boolean dedicated = true;

    /**
     * The SMTP settings start empty and are passed as they are to the mail client when a generated
     * password is mailed.
     */
    String SMTPServer = "";

    String SMTPPort = "";

    String SMTPUser = "";

    String SMTPPassword = "";

    String SenderEmailid = "";

    /**
     * This method acknowledges the bulk order requests received from Dealer Terminals
     * with a fixed response; the order itself is not processed here.
     *
     * @param order Bulk order request received from Dealer Terminal
     * @param conn Database Connection
     * @return Response
     */
    private Response placeBulkOrder(TradeAnywhereOrder order, Connection conn) {
        // Every bulk request gets code 0 and the same message with a one-element array whose entry
        // is null; neither the order nor the connection is read.
        Response response = new Response(0, "Bulk Order is being processed", new Integer[1]);
        return response;
    }

    /**
     * This method process  the client activity reports/TransReports requests received from Dealer Terminals by
     * delegating the call to the respective report method.
     * @param report
     *       ClientActivityReport object being requested.
     * @param conn
     *       Database Connection.
     * @param info
     *       Passed on to the report method.
     * @return Response, or null for an unknown report name
     */

    private Response executeReport(TradeAnywhereReport report, Connection conn, Object info) {
        try {
            // Names are compared case-insensitively, and a null name throws and becomes an error
            // response. Several names share one handler: NetPosition and M2MBPL, the five AMS
            // reports, the two margin reports, Exercise/Delivery, and both OnlineBackUp variants.
            if ((report.getReportName()).equalsIgnoreCase("PendingOrder")) {
                return getPendingOrderReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("ORDERDETAILS")) {
                return getOrderDetailsReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("NetPosition")) {
                return getM2MBPLReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("ClientActivity")) {
                return getClientActivityReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("Beneficiary")) {
                return getAMSReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("PastNetPosition")) {
                return getM2MBPLYesterdayReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("NetPositionToday")) {
                return getM2MBPLTodayReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("Obligation")) {
                return getAMSReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("DPMargin")) {
                return getAMSReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("DPFreeStock")) {
                return getAMSReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("Assets")) {
                return getAMSReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("ClientActivityDate")) {
                return getClientActivityDate(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("M2MBPL")) {
                return getM2MBPLReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("TradeLog")) {
                return getTradeLogReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("TradeModifyLog")) {
                return getTradeModifyLogReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("ClientMargin")) {
                return getClientMarginReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("ConsolidatedClientMargin")) {
                return getConsolidatedMargin(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("ClientMarginDetails")) {
                return getClientMarginReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("ExerciseReport") ||
                (report.getReportName()).equalsIgnoreCase("DeliveryReport")) {
                return getExerciseReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("ActivityLog2L3L")) {
                return get2L3LActivityLog(report, conn, info);
            }
            else if ((report.getReportName()).equalsIgnoreCase("ClientInformation")) {
                return getClientInformation(report, conn, info);
            }
            else if ((report.getReportName()).equalsIgnoreCase("Span Details")) {
                return getSpanDetails(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("Collateral")) {
                return getCollateralReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("BhavCopyReport")) {
                return getBhavCopyReport(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("TradeLogHistory")) {
                return getHistoryTrades(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("OnlineBackUpOrder")) {
                return getOnlineBackup(report, conn, info);
            } else if ((report.getReportName()).equalsIgnoreCase("OnlineBackUpTrade")) {
                return getOnlineBackup(report, conn, info);
            }else if ((report.getReportName()).equalsIgnoreCase("ActiveClient")) {
                return updateDealerClientMap(report, conn, info);
            }else if ((report.getReportName()).equalsIgnoreCase("MTFPosition")) {
                return getClientMTFPosition(report, conn, info);
            }else if ((report.getReportName()).equalsIgnoreCase("DealerWiseNetPosition")) {
                return getDealerWiseNetPostionReport(report, conn, info);
            }else if ((report.getReportName()).equalsIgnoreCase("DetailObligation")) {
                return getDetailObligationReport(report, conn, info);
            }else if ((report.getReportName()).equalsIgnoreCase("READJUSTMENTREPORT")) {
                return getMarginPlusReAdjustmentReport(report, conn, info);
            } else {
                // Null, not an error response, means the report name matched none of the known
                // reports; callers must check for it.
                return null;
            }
        } catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.executeReport: Exception occurred " +
                e.getLocalizedMessage());
            // A report method that throws is turned into an error response rather than propagated,
            // so the caller always gets a Response or null.
            return errorResponse(e);
        }
    }

    /**
     * Integer.MAX_VALUE marks a server-side error to the caller, distinct from the codes returned
     * by the stored procedures. The error text is prefixed with "Server Error : " and no payload
     * is attached.
     */
    private Response errorResponse(Exception e) {
        Response r =
            new Response(Integer.MAX_VALUE,
            "Server Error : " + e.getLocalizedMessage(), null);
        return r;
    }

    /*
     * This method receives the login request and process it for validating further.
     * @param  login
     *         Login object received from network
     * @param conn
     *         Database connection object.
     */

    public Response executeLogin(TradeAnywhereLogin login, Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlLogin = null;

        // The procedure takes 30 positional parameters: 1-5 and 27-29 are inputs, 6-26 and 30 are
        // outputs. The registered types and indexes must match the procedure's signature, so any
        // change there must be mirrored here in the same positions.
        sqlLogin = " {call OREValidateLoginWithClientIP (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

        try {
            long tm = System.currentTimeMillis();

            belmebexLogger.debug("TradeAnywhereExecution.executeLogin: Received request for login from User : " +
                login.getUserId());
            callStoredProc = conn.prepareCall(sqlLogin);
            callStoredProc.setString(1, login.getUserId());
            callStoredProc.setString(2, login.getPassword());
            callStoredProc.setString(3, login.getNewPassword());
            callStoredProc.setInt(4, login.getSource());
            callStoredProc.setString(5, login.getClientIPAddress());
            callStoredProc.registerOutParameter(6, Types.VARCHAR);
            callStoredProc.registerOutParameter(7, Types.VARCHAR);
            callStoredProc.registerOutParameter(8, Types.VARCHAR);
            callStoredProc.registerOutParameter(9, Types.VARCHAR);
            callStoredProc.registerOutParameter(10, Types.CHAR);
            callStoredProc.registerOutParameter(11, Types.VARCHAR);
            callStoredProc.registerOutParameter(12, Types.VARCHAR);
            callStoredProc.registerOutParameter(13, Types.VARCHAR);
            callStoredProc.registerOutParameter(14, Types.VARCHAR);
            callStoredProc.registerOutParameter(15, Types.VARCHAR);
            callStoredProc.registerOutParameter(16, Types.VARCHAR);
            callStoredProc.registerOutParameter(17, Types.CHAR);
            callStoredProc.registerOutParameter(18, Types.VARCHAR);
            callStoredProc.registerOutParameter(19, Types.VARCHAR);
            callStoredProc.registerOutParameter(20, Types.VARCHAR);
            callStoredProc.registerOutParameter(21, Types.VARCHAR);
            callStoredProc.registerOutParameter(22, Types.VARCHAR);
            callStoredProc.registerOutParameter(23, Types.INTEGER);
            callStoredProc.registerOutParameter(24, Types.INTEGER);
            callStoredProc.registerOutParameter(25, Types.VARCHAR);
            callStoredProc.registerOutParameter(26, Types.INTEGER);
            callStoredProc.setString(27, login.getTradePassword());
            callStoredProc.setString(28, login.getVersionNo());
            // The server id is read from the configured parameters and converted to a String
            // before being passed as input 27's neighbour, parameter 29.
            callStoredProc.setString(29, new String(getParameters("SERVERID")));
            callStoredProc.registerOutParameter(30, Types.VARCHAR);

            callStoredProc.execute();

            login.setClientCode(callStoredProc.getString(6));
            login.setClientName(callStoredProc.getString(7));
            login.setIntroductoryID(callStoredProc.getString(8));
            login.setSessionNo(callStoredProc.getString(9));
            login.setClientType(callStoredProc.getString(10));
            login.setAccRefCodeList(callStoredProc.getString(11));
            login.setTradingAccountExchangeList(callStoredProc.getString(12));
            login.setExchangeMarketSegmentList(callStoredProc.getString(13));
            login.setExchangeDeliveryTermsList(callStoredProc.getString(14));
            login.setExchangeTermsList(callStoredProc.getString(15));
            login.setExchangeCurrencyList(callStoredProc.getString(16));
            // Market maker flag
            String tmp = callStoredProc.getString(17);
            // A null flag counts as not a market maker; only "Y", in any case, sets it true.
            if (tmp != null) {
                login.setItMarketMaker(tmp.equalsIgnoreCase("Y"));
            } else {
                login.setItMarketMaker(false);
            }
            login.setExchangeProductTypesList(callStoredProc.getString(18));
            login.setExchangeOrderTypesList(callStoredProc.getString(19));
            login.setExchangeInstrumentsList(callStoredProc.getString(20));
            login.setExchangeOptionTypesList(callStoredProc.getString(21));
            login.setExpiryDates(callStoredProc.getString(22));
            login.setAMOBulkAllowed(callStoredProc.getInt(23));
            login.setDeliveryAllowed(callStoredProc.getInt(24));
            login.setMessage(callStoredProc.getString(25));
            login.setErrorCode(callStoredProc.getInt(26));
            // Output 30 is read last because it follows the inputs at 27-29 in the parameter list.
            login.setUserType(callStoredProc.getString(30));

            callStoredProc.close();

            // The statement is cleared after closing so that the variable can be reused for the
            // broker lookup below.
            callStoredProc = null;
            if (login.getErrorCode() != 0) {
                belmebexLogger.info("TradeAnywhereExecution.executeLogin: Login Error (" +
                    login.getMessage() + ") for " + login.getClientCode() +
                    " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("TradeAnywhereExecution.executeLogin: User " +
                    login.getClientCode() +
                    " logged in successfully in " +
                    (System.currentTimeMillis() - tm) + "ms.");
                // Dealer codes are recorded only when this server is not dedicated, the login
                // succeeded, and the client type is "A" after trimming, compared
                // case-insensitively.
                if (!dedicated) {
                    if (login.getClientCode() != null &&
                        login.getClientType() != null &&
                        login.getClientType().trim().equalsIgnoreCase("A")) {
                        // The dealer code is trimmed and upper-cased for both key and value, so
                        // later lookups must normalise the same way or they will not match.
                        globalDealerMap.put(login.getClientCode().trim().
                            toUpperCase(), login.getClientCode().trim().toUpperCase());
                    }
                }
            }

            // The broker lookup runs only after a successful login. It has its own catch, so a
            // failure here is logged and the login response is still returned with the fields
            // already set.
            if (login.getErrorCode() == 0) {
                try{
                  sqlLogin = " {call OREGetBrokerClientID (?,?,?,?,?,?,?)}";
                  callStoredProc = conn.prepareCall(sqlLogin);
                  callStoredProc.setString(1, login.getUserId());
                  callStoredProc.registerOutParameter(2, Types.VARCHAR);
                  callStoredProc.registerOutParameter(3, Types.VARCHAR);
                  callStoredProc.registerOutParameter(4, Types.INTEGER);
                  callStoredProc.registerOutParameter(5, Types.VARCHAR);
                  callStoredProc.registerOutParameter(6, Types.VARCHAR);
                  callStoredProc.registerOutParameter(7, Types.BIT);

                  callStoredProc.execute();

                  // Output 4 is the lookup's error code; only zero means output 2 holds a broker
                  // id. Otherwise output 5 carries the error text and the broker id stays unset.
                  if(callStoredProc.getInt(4) == 0){
                    belmebexLogger.debug("BrokerId for the dealer is : "+callStoredProc.getString(2));
                    login.setBrokerTranId(callStoredProc.getString(2));
                  }else{
                    belmebexLogger.debug("Error while getting the BrokerId : "+callStoredProc.getString(5));
                  }

                  // The timestamp, branch code and arbitrage flag are copied whether or not the
                  // broker id lookup reported an error.
                  login.setTimeStamp(callStoredProc.getString(3));
                  login.branchCode = callStoredProc.getString(6);
                  login.setIsArbitrage(callStoredProc.getInt(7));
                  callStoredProc.close();

                  callStoredProc = null;
                }catch(Exception e){
                  belmebexLogger.warn("Error while getting the BrokerId : "+e);
                }
            } else {
               // A failed login sends an empty branch code rather than null.
               login.branchCode ="";
            }

            Response response = new Response(login.getErrorCode(),
                login.getMessage(), login);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.executeLogin: Exception occurred " +
                sqlEx.getLocalizedMessage(), sqlEx);

            // checkSQLStatus decides between the two SQL failure replies: the database-failed code
            // with a response built from the login, or Integer.MAX_VALUE with the driver's message
            // and no payload.
            if (checkSQLStatus(sqlEx, login.getUserId(), null)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                    getResponseForDBError(login));
            } else {
                return new Response(Integer.MAX_VALUE,
                    "TradeAnywhereExecution.executeLogin: Exception occurred " +
                    sqlEx.getLocalizedMessage(), null);
            }
        } catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.executeLogin: Exception occurred " +
                e.getLocalizedMessage());
            return errorResponse(e);
        }
    }

    /*
     * This method receives the login request and process it for validating Password further.
     * @param  login
     *         Login object received from network
     * @param conn
     *         Database connection object.
     */

    public Response executeTradePassword(TradeAnywhereLogin login,
        Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlLogin = null;
        // Inputs are user id, session number, source and trade password; outputs are error code
        // (5) and message (6).
        sqlLogin = " {call OREValidateTradePassword(?,?,?,?,?,?)}";
        try {
            long tm = System.currentTimeMillis();
            belmebexLogger.debug("TradeAnywhereExecution.executeTradePassword: Received request for login from User : " +
                login.getUserId());
            callStoredProc = conn.prepareCall(sqlLogin);
            callStoredProc.setString(1, login.getUserId());
            // The session number comes from an earlier successful login on this object; this call
            // validates the trade password against that session.
            callStoredProc.setString(2, login.getSessionNo());
            callStoredProc.setInt(3, login.getSource());
            callStoredProc.setString(4, login.getTradePassword());
            callStoredProc.registerOutParameter(5, Types.INTEGER);
            callStoredProc.registerOutParameter(6, Types.VARCHAR);

            callStoredProc.execute();

            login.setErrorCode(callStoredProc.getInt(5));
            login.setMessage(callStoredProc.getString(6));
            callStoredProc.close();

            callStoredProc = null;
            // A non-zero error code from the procedure is returned to the caller as the response
            // code together with its message.
            if (login.getErrorCode() != 0) {
                belmebexLogger.info("TradeAnywhereExecution.executeTradePassword: Login Error (" +
                    login.getMessage() + ") for " + login.getClientCode() +
                    " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("TradeAnywhereExecution.executeTradePassword: User " +
                    login.getUserId() +
                    " logged in successfully in " +
                    (System.currentTimeMillis() - tm) + "ms.");
            }
            Response response = new Response(login.getErrorCode(),
                login.getMessage(), login);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.executeTradePassword: Exception occurred " +
                sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, login.getUserId(), null)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                    getResponseForDBError(login));
            } else {
                return new Response(Integer.MAX_VALUE,
                    "TradeAnywhereExecution.executeTradePassword: Exception occurred " +
                    sqlEx.getLocalizedMessage(), null);
            }
        } catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.executeTradePassword: Exception occurred " +
                e.getLocalizedMessage());
            return errorResponse(e);
        }
    }

    /*
     * This method receives the login request and process it for validating Password further.
     * This will, generate a new Password and send it to user.
     * @param  login
     *         Login object received from network
     * @param conn
     *         Database connection object.
     */

    public Response executeGeneratePassword(TradeAnywhereLogin login,
        Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlLogin = null;
        // Parameter order differs from the trade password check: the session number comes first
        // and the user id second.
        sqlLogin = " {call GenerateTradePassword(?,?,?,?,?,?,?,?,?,?,?)}";

        try {
            long tm = System.currentTimeMillis();
            belmebexLogger.debug("TradeAnywhereExecution.executeGeneratePassword : Received request for login from User : " +
                login.getUserId());
            callStoredProc = conn.prepareCall(sqlLogin);
            callStoredProc.setString(1, login.getSessionNo());
            callStoredProc.setString(2, login.getUserId());
            callStoredProc.setInt(3, login.getSource());
            callStoredProc.registerOutParameter(4, Types.VARCHAR);
            // Output 4 is registered but never read; outputs 5-11 carry the error code, message
            // and the email and mobile details used below.
            callStoredProc.registerOutParameter(5, Types.INTEGER);
            callStoredProc.registerOutParameter(6, Types.VARCHAR);
            callStoredProc.registerOutParameter(7, Types.VARCHAR);
            callStoredProc.registerOutParameter(8, Types.VARCHAR);
            callStoredProc.registerOutParameter(9, Types.VARCHAR);
            callStoredProc.registerOutParameter(10, Types.VARCHAR);
            callStoredProc.registerOutParameter(11, Types.VARCHAR);

            callStoredProc.execute();

            login.setErrorCode(callStoredProc.getInt(5));
            login.setMessage(callStoredProc.getString(6));
            login.setEmail(callStoredProc.getString(7));
            login.setMobile(callStoredProc.getString(8));
            login.setEmailMessage(callStoredProc.getString(9));
            login.setEmailSubject(callStoredProc.getString(10));
            login.setMobMessage(callStoredProc.getString(11));

            callStoredProc.close();

            callStoredProc = null;
            if (login.getErrorCode() != 0) {
                belmebexLogger.info("TradeAnywhereExecution.executeGeneratePassword: Login Error (" +
                    login.getMessage() + ") for " + login.getClientCode() +
                    " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("TradeAnywhereExecution.executeGeneratePassword: User " +
                    login.getUserId() +
                    " logged in successfully in " +
                    (System.currentTimeMillis() - tm) + "ms.");

                // Mail is sent only when the procedure reports success. The generated password
                // reaches the user through the email subject and body returned by the procedure.
                MailClient client = new MailClient();
                try {
                  client.sendMail(SMTPServer, SMTPPort, SMTPUser, SMTPPassword, SenderEmailid, login.getEmail(), login.getEmailSubject(), login.getEmailMessage());
                } catch (Exception ex) {
                    belmebexLogger.error(ex.getMessage());
                    // A mail failure replaces the success response with a server error, even
                    // though the procedure has already run.
                    return errorResponse(ex);
                }
            }
            Response response = new Response(login.getErrorCode(),
                login.getMessage(), login);
            return response;
        } catch (SQLException sqlEx) {
            // The messages in this method use the executeTradePassword prefix, so log searches by
            // method name must allow for that.
            belmebexLogger.warn("TradeAnywhereExecution.executeTradePassword: Exception occurred " +
                sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, login.getUserId(), null)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
                    getResponseForDBError(login));
            } else {
                return new Response(Integer.MAX_VALUE,
                    "TradeAnywhereExecution.executeTradePassword: Exception occurred " +
                    sqlEx.getLocalizedMessage(), null);
            }
        } catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.executeTradePassword: Exception occurred " +
                e.getLocalizedMessage());
            return errorResponse(e);
        }
    }

}
