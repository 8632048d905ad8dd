package com.belmebex.powertrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.SPCLoader;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

public class TradeAnywhereExecution extends FinalExecution {
    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
    private HashMap globalDealerMap;
    private boolean dedicated = true;

    /**
     * Integer.MAX_VALUE marks a server-side error as distinct from any code a stored procedure
     * returns.
     */
    private Response errorResponse(Exception e) {
        Response r = new Response(Integer.MAX_VALUE,
                "Server Error : " + e.getLocalizedMessage(), null);
        return r;
    }


    /**
     * Throws when the licence procedure reports a non-zero code, carrying its message; any other
     * failure is rethrown as a plain Exception with only the message text, losing the original
     * type and stack.
     */
    private void checkForLicense(TradeAnywhereLogin login, Connection conn) throws Exception {
        CallableStatement callStoredProc;
        int errorCode;
        String errMessage;
        String sqlCheckForLicense;
        sqlCheckForLicense = "{CALL OreValidateLicence(?,?,?,?)}";
        try {
            callStoredProc = conn.prepareCall(sqlCheckForLicense);
            callStoredProc.setString(1, login.getUserId());
            callStoredProc.setString(2, login.getLicenseKey());

            callStoredProc.registerOutParameter(3, Types.INTEGER);
            callStoredProc.registerOutParameter(4, Types.VARCHAR);
            callStoredProc.execute();
            errorCode = callStoredProc.getInt(3);
            errMessage = callStoredProc.getString(4);
            // The statement is closed only on the success path; an exception from execute leaves
            // it open.
            callStoredProc.close();
            callStoredProc = null;
            if (errorCode != 0) {
                throw new Exception(errMessage);
            }
        } catch (Exception e) {
            throw new Exception(e.getLocalizedMessage());
        }
    }

    /**
     * Sends the user's credentials and client IP to the login procedure, copies its 21 out-values
     * into login, and wraps the result in a Response. The passed connection is never closed here.
     */
    public Response executeLogin(TradeAnywhereLogin login, Connection conn) {
        Response response;
        CallableStatement callStoredProc = null;
        String sqlLogin = null;
        sqlLogin = new String(" {call OREValidateLoginWithClientIP (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
        try {
            long tm = System.currentTimeMillis();
            String tmp;
            belmebexLogger.debug("TradeAnywhereExecution.executeLogin: Received request for login from User : " + login.getUserId());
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
            // The server id from the loaded parameters is sent as the last argument, after the
            // out-parameters, so positions must match the procedure's declared order exactly.
            callStoredProc.setString(29, new String(getParameters("SERVERID")));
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
            // market maker flag
            tmp = callStoredProc.getString(17);
            // A null market-maker flag is treated as "not a market maker"; any value other than
            // "Y", ignoring case, also means false.
            if (tmp != null) {
                login.setMarketMaker(tmp.equalsIgnoreCase("Y") ? true : false);
            } else
                login.setMarketMaker(false);
            login.setExchangeProductTypesList(callStoredProc.getString(18));
            login.setExchangeOrderTypesList(callStoredProc.getString(19));
            login.setExchangeInstrumentsList(callStoredProc.getString(20));
            login.setExchangeOptionTypesList(callStoredProc.getString(21));
            login.setExpiryDates(callStoredProc.getString(22));
            login.setAMOBulkAllowed(callStoredProc.getInt(23));
            login.setDeliveryAllowed(callStoredProc.getInt(24));
            login.setMessage(callStoredProc.getString(25));
            login.setErrorCode(callStoredProc.getInt(26));
            callStoredProc.close();
            callStoredProc = null;


            // A non-zero error code from the procedure is a login refusal, not an exception; the
            // response still carries the login object with the procedure's message.
            if (login.getErrorCode() != 0) {
                belmebexLogger.info("TradeAnywhereExecution.executeLogin: Login Error (" + login.getMessage() + ") for " + login.getClientCode() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("TradeAnywhereExecution.executeLogin: User " + login.getClientCode() + " logged in successfully in " + (System.currentTimeMillis() - tm) + "ms.");
                // Only when this instance is not dedicated are successful logins of client type
                // "A" recorded in globalDealerMap, keyed and valued by the trimmed, upper-cased
                // client code. A dedicated instance never touches the map.
                if (!dedicated)
                    if (login.getClientCode() != null) {
                        if (login.getClientType() != null) {
                            if (login.getClientType().trim().equalsIgnoreCase("A")) {
                                globalDealerMap.put(login.getClientCode().trim().toUpperCase(), login.getClientCode().trim().toUpperCase());
                            }
                        }
                    }
            }
            // The broker lookup runs only after a successful login, and its failure is logged and
            // swallowed, so a login still succeeds without a broker id, timestamp, branch code or
            // arbitrage flag.
            if (login.getErrorCode() == 0) {
                try {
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
                    // Only the broker id depends on the lookup's status code at position 4; the
                    // timestamp, branch code and arbitrage flag are copied even when that code is
                    // non-zero.
                    if (callStoredProc.getInt(4) == 0) {
                        belmebexLogger.debug("BrokerId for the dealer is : " + callStoredProc.getString(2));
                        login.setBrokerTranId(callStoredProc.getString(2));
                    } else {
                        belmebexLogger.debug("Error while getting the BrokerId : " + callStoredProc.getString(5));
                    }
                    login.setTimeStamp(callStoredProc.getString(3));
                    login.branchCode = callStoredProc.getString(6);
                    // Parameter 7 is registered as BIT but read with getInt, giving the arbitrage
                    // flag as a number.
                    login.setIsArbitrage(callStoredProc.getInt(7));
                    callStoredProc.close();
                    callStoredProc = null;
                } catch (Exception e) {
                    belmebexLogger.info("Error while getting the BrokerId : " + e);
                }
            }


            // The response code and message come straight from the procedure's out-parameters, so
            // zero means success to callers.
            response = new Response(login.getErrorCode(), login.getMessage(), login);
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.executeLogin: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, login.getUserId(), null)) {
                response = new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(login));
            } else {
                response = new Response(Integer.MAX_VALUE, "TradeAnywhereExecution.executeLogin: Exception occurred " + sqlEx.getLocalizedMessage(), null);
            }
        } catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.executeLogin: Exception occurred " + e.getLocalizedMessage());
            response = errorResponse(e);
        }
        return response;
    }

    /**
     * Changes the password against the current session; positions 5 and 6 are always sent as empty
     * strings.
     */
    public Response executeChangePassword(TradeAnywhereLogin login,
                                          Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlLogin = null;

        sqlLogin = new String(" {call OREChangePassword(?,?,?,?,?,?,?,?)}");
        try {
            long tm = System.currentTimeMillis();
            belmebexLogger.debug("TradeAnywhereExecution.executeChangePassword: Received request for executeChangePassword from User : " + login.getUserId());
            callStoredProc = conn.prepareCall(sqlLogin);
            callStoredProc.setString(1, login.getSessionNo());
            callStoredProc.setString(2, login.getUserId());
            callStoredProc.setString(3, login.getPassword());
            callStoredProc.setString(4, login.getNewPassword());
            callStoredProc.setString(5, "");
            callStoredProc.setString(6, "");
            callStoredProc.registerOutParameter(7, Types.INTEGER);
            callStoredProc.registerOutParameter(8, Types.VARCHAR);
            callStoredProc.execute();
            login.setErrorCode(callStoredProc.getInt(7));
            login.setMessage(callStoredProc.getString(8));
            callStoredProc.close();
            callStoredProc = null;
            if (login.getErrorCode() != 0) {
                belmebexLogger.info("TradeAnywhereExecution.executeChangePassword: executeChangePassword Error (" + login.getMessage() + ") for " + login.getClientCode() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("TradeAnywhereExecution.executeChangePassword: User " + login.getClientCode() + " Password Changed successfully in " + (System.currentTimeMillis() - tm) + "ms.");
            }
            Response response = new Response(login.getErrorCode(), login.getMessage(), login);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.executeChangePassword: Exception occurred " + sqlEx.getLocalizedMessage());
            if (checkSQLStatus(sqlEx, login.getUserId(), null)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(login));
            }
            // Unrecognised SQL failures here answer with -1, not Integer.MAX_VALUE as in login.
            return new Response(-1, "TradeAnywhereExecution.executeChangePassword: Exception occurred " + sqlEx.getLocalizedMessage(), null);
        } catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.executeChangePassword: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }

    }

    /**
     * Ends the session via the logoff procedure, then clears the session number and user id on
     * login whatever error code came back.
     */
    public Response executeLogOut(TradeAnywhereLogin login,
                                  Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlLogout = " {call ORELogOff (?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try {
            belmebexLogger.debug("TradeAnywhereExecution.executeLogout: Received request for logout from User : " + login.getUserId());
            callStoredProc = conn.prepareCall(sqlLogout);
            callStoredProc.setString(1, login.getSessionNo());
            callStoredProc.setString(2, login.getUserId());
            callStoredProc.setInt(3, login.getSource());
            callStoredProc.registerOutParameter(4, Types.VARCHAR);
            callStoredProc.registerOutParameter(5, Types.INTEGER);
            callStoredProc.execute();
            login.setMessage(callStoredProc.getString(4));
            login.setErrorCode(callStoredProc.getInt(5));
            if (login.getErrorCode() != 0) {
                belmebexLogger.info("TradeAnywhereExecution.executeLogout: Logout Error (" + login.getMessage() + ") for " + login.getUserId() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            } else {
                belmebexLogger.info("TradeAnywhereExecution.executeLogout: User " + login.getUserId() + " logged out successfully in " + (System.currentTimeMillis() - tm) + "ms.");
            }
            callStoredProc.close();
            callStoredProc = null;
            // Clearing these after the call means a second logout on the same object sends null
            // session and user.
            login.setSessionNo(null);
            login.setUserId(null);
            Response response = new Response(login.getErrorCode(), login.getMessage(), login);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.executeLogout: Exception occurred " + sqlEx.getLocalizedMessage());
            if (checkSQLStatus(sqlEx, login.getUserId(), null)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(login));
            }
            return errorResponse(sqlEx);
        } catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.executeLogout: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }


    }

    /**
     * Asks the limits procedure whether the order's quantity fits the client's underlying limits;
     * the verdict is returned as the procedure's code and message, with the order as payload.
     */
    public Response checkUnderlyingLimitsValidation(
            TradeAnywhereOrder order, Connection conn, boolean isModify) {

        CallableStatement callStoredProc = null;
        String sqlCheckUnderlyingLimits = "{call UnderlyingLimitsValidation (?,?,?,?,?,?,?,?,?,?) }";
        try {
            belmebexLogger.debug("checkUnderlyingLimits for Order: Request received for user " + order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());
            callStoredProc = conn.prepareCall(sqlCheckUnderlyingLimits);
            callStoredProc.setString(1, order.getClientCode());
            callStoredProc.setString(2, order.getExchange());
            callStoredProc.setString(3, order.getScrip());
            callStoredProc.setString(4, order.getBuySellType());
            callStoredProc.setInt(5, order.getQuantity());
            callStoredProc.setString(6, order.getTradingAccount());
            callStoredProc.registerOutParameter(7, Types.INTEGER);
            callStoredProc.registerOutParameter(8, Types.VARCHAR);
            // For a modification the procedure receives the literal "MODIFY" in place of the order
            // type, so the order type itself is not passed on a modify.
            callStoredProc.setString(9, isModify ? "MODIFY" : order.getOrderType());
            callStoredProc.setString(10, order.getExchangeOrderID());
            callStoredProc.execute();
            order.setErrorCode(callStoredProc.getInt(7));
            order.setMessage(callStoredProc.getString(8));
            if (order.getErrorCode() != 0) {
                belmebexLogger.debug("checkUnderLingLimits for: User " + order.getClientCode() + "'s request " + "failed with message " + order.getMessage());
            } else {
                belmebexLogger.info("checkUnderLingLimits for: User " + order.getClientCode() + "'s was successful");
            }
            callStoredProc.close();
            callStoredProc = null;
            Response response = new Response(order.getErrorCode(), order.getMessage(), order);
            return response;
        } catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.checkUnderlyingLimits: Exception occurred " + sqlEx.getLocalizedMessage());
            // SQL states 08S01 and S0001 are treated as a lost database link here, unlike the
            // other methods, which delegate that decision to checkSQLStatus; this path also
            // triggers failover to the underlying-limits database before replying.
            if ("08S01".equalsIgnoreCase(sqlEx.getSQLState()) || "S0001".equalsIgnoreCase(sqlEx.getSQLState())) {
                getDBFailOver(SPCLoader.masterUnderDBId);
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
            }
            return new Response(-1, "TradeAnywhereExecution.checkUnderlyingLimits: Exception occurred " + sqlEx.getLocalizedMessage(), null);
        } catch (Exception e) {
        	belmebexLogger.warn("TradeAnywhereExecution.checkUnderlyingLimits: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }

}
