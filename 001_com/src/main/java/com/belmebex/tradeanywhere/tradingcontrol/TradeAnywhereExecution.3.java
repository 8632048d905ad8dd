package com.belmebex.tradeanywhere.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Runs the login, change-password, logout and report requests against stored procedures on a
 * connection the caller supplies. Every public path returns a Response and does not let an
 * exception escape.
 */
public class TradeAnywhereExecution extends FinalExecution {
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	/**
	 * Holds dealer client codes, trimmed and upper-cased, as both key and value. It is only
	 * written when dedicated is false.
	 */
	private HashMap globalDealerMap;
	/**
	 * Starts true and is never reassigned in this class, so the dealer map is not filled here
	 * while it stays true.
	 */
	private boolean dedicated = true;

	/**
	 * Matches the report name case-insensitively and sends it to its handler. Several names share
	 * one handler, for example NetPosition, NetPositionToday and M2MBPL. An unknown name falls
	 * through and returns null, not an error Response.
	 */
	private Response executeReport(TradeAnywhereReport report, Connection conn, Object bI) {
		try {
			if (report.getReportName().equalsIgnoreCase("PendingOrder")) {
				return getPendingOrderReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("ORDERDETAILS")) {
				return getOrderDetailsReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("NetPosition")) {
				return getM2MBPLReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("NetPositionToday")) {
				return getM2MBPLReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("ClientActivity")) {
				return getClientActivityReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("Beneficiary")) {
				return getAMSReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("Obligation")) {
				return getAMSReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("DPMargin")) {
				return getAMSReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("DPFreeStock")) {
				return getAMSReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("Assets")) {
				return getAMSReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("ClientActivityDate")) {
				return getClientActivityDate(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("M2MBPL")) {
				return getM2MBPLReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("TradeLog")) {
				return getTradeLogReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("ClientMargin")) {
				return getClientMarginReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("ConsolidatedClientMargin")) {
				return getConsolidatedMargin(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("ClientMarginDetails")) {
				return getClientMarginReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("ExerciseReport")
					|| report.getReportName().equalsIgnoreCase("DeliveryReport")) {
				return getExerciseReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("ActivityLog2L3L")) {
				return get2L3LActivityLog(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("ClientInformation")) {
				return getClientInformation(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("Span Details")) {
				return getSpanDetails(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("Collateral")) {
				return getCollateralReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("BhavCopyReport")) {
				return getBhavCopyReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("VarMarginReport")) {
				return getVarMarginReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("InitialMarginReport")) {
				return getInitialMarginReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("MTFPosition")) {
				return getClientMTFPosition(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("DetailObligation")) {
				return getDetailObligationReport(report, conn, bI);
			} else if (report.getReportName().equalsIgnoreCase("MarginPlusReadjustmentReport")) {
				return getMarginPlusReadjustmentReport(report, conn, bI);
			}
		} catch (Exception e) {
			// A handler exception becomes an error Response here, so the caller never sees it
			// thrown.
			belmebexLogger.warn("TradeAnywhereExecution.executeReport: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
		return null;
	}

	private Response errorResponse(Exception e) {
		// Integer.MAX_VALUE is the code used for a server-side failure. The exception text is
		// appended after "Server Error : ".
		Response r = new Response(Integer.MAX_VALUE, "Server Error : " + e.getLocalizedMessage(), null);
		return r;
	}

	/**
	 * Login takes up to three procedure calls. Only a failure in the first aborts the login. The
	 * column-list and sub-client calls run only after a zero error code, and their failures are
	 * just logged.
	 */
	public Response executeLogin(TradeAnywhereLogin login, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlLogin = null;
		sqlLogin = new String(
				" {call OREValidateLoginWithClientIP (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

		String pendingOrderReportColumns = null;
		String tradeReportColumns = null;
		String netPositionReportColumns = null;
		try {
			long tm = System.currentTimeMillis();
			belmebexLogger.debug("TradeAnywhereExecution.executeLogin: Received request for login from User : "
					+ login.getUserId());

			// The procedure takes exactly 30 positional parameters. Each index below must keep its
			// IN or OUT role and its SQL type, or the call fails or returns the wrong values.
			callStoredProc = conn.prepareCall(sqlLogin);
			callStoredProc.setString(1, login.getUserId());
			callStoredProc.setString(2, login.getPassword());
			callStoredProc.setString(3, login.getNewPassword());
			callStoredProc.setInt(4, login.getSource());
			callStoredProc.setString(5, login.getClientIPAddress());
			callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(9, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(10, java.sql.Types.CHAR);
			callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(13, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(15, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(16, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(17, java.sql.Types.CHAR);
			callStoredProc.registerOutParameter(18, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(19, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(20, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(21, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(22, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(23, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(24, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(25, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(26, java.sql.Types.INTEGER);
			// The IN parameters at 27 to 29 come after the OUT block, so new parameters cannot
			// simply be appended at the end.
			callStoredProc.setString(27, login.getTradePassword());

			callStoredProc.setString(28, login.getVersionNo());
			callStoredProc.setString(29,new String(getParameters("SERVERID")));	
			callStoredProc.registerOutParameter(30, java.sql.Types.VARCHAR);
				
			// OUT parameters can only be read after execute, so every getter below depends on this
			// call.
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
			String tmp = callStoredProc.getString(17);

			// The empty inner else keeps the outer else bound to the null check on tmp
			if (tmp != null)
				if (callStoredProc.getString(16) != null)
					login.setItMarketMaker(callStoredProc.getString(16).equalsIgnoreCase("Y"));
				else
					;
			else
				login.setItMarketMaker(false);

			login.setExchangeProductTypesList(callStoredProc.getString(18));
			login.setExchangeOrderTypesList(callStoredProc.getString(19));
			login.setExchangeInstrumentsList(callStoredProc.getString(20));
			login.setExchangeOptionTypesList(callStoredProc.getString(21));
			login.setExpiryDates(callStoredProc.getString(22));
			login.setAMOBulkAllowed(callStoredProc.getInt(23));
			login.setDeliveryAllowed(callStoredProc.getInt(24));

			login.setMessage(callStoredProc.getString(25));
			login.setErrorCode(callStoredProc.getInt(26));
			login.setUserType(callStoredProc.getString(30));

			callStoredProc.close();
			callStoredProc = null;

			// A nonzero error code means the database rejected the login. The message it returned
			// is logged and sent back unchanged.
			if (login.getErrorCode() != 0) {
				belmebexLogger.info("TradeAnywhereExecution.executeLogin: Login Error (" + login.getMessage() + ") for "
						+ login.getClientCode() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("TradeAnywhereExecution.executeLogin: User " + login.getClientCode()
						+ " logged in successfully in " + (System.currentTimeMillis() - tm) + "ms.");
				// Only type "A" clients with a non-null code are added, and only when dedicated is
				// false. The map key is normalised, so " ab1 " and "AB1" share one entry.
				if (!dedicated && login.getClientCode() != null && login.getClientType() != null
						&& login.getClientType().trim().equalsIgnoreCase("A"))
					globalDealerMap.put(login.getClientCode().trim().toUpperCase(), login.getClientCode().trim()
							.toUpperCase());
			}

			// The column lists are optional. Any exception in this block is logged and the login
			// still succeeds without them.
			if (login.getErrorCode() == 0) {
				try {
					sqlLogin = " {call OREGetReportColumnList (?,?,?,?,?,?)}";

					callStoredProc = conn.prepareCall(sqlLogin);
					callStoredProc.setString(1, login.getUserId());
					callStoredProc.registerOutParameter(2, java.sql.Types.VARCHAR);
					callStoredProc.registerOutParameter(3, java.sql.Types.VARCHAR);
					callStoredProc.registerOutParameter(4, java.sql.Types.INTEGER);
					callStoredProc.registerOutParameter(5, java.sql.Types.VARCHAR);
					callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

					callStoredProc.execute();

					// OUT parameter 4 is the status of this call. When it is nonzero, all three
					// lists stay null and no report columns are added.
					if (callStoredProc.getInt(4) == 0) {
						pendingOrderReportColumns = callStoredProc.getString(2);
						tradeReportColumns = callStoredProc.getString(3);
						netPositionReportColumns = callStoredProc.getString(6);
					}

					callStoredProc.close();
					callStoredProc = null;

					if (pendingOrderReportColumns != null) {
						// StringTokenizer drops empty tokens, so "A,,B" gives two columns. An
						// empty string gives zero tokens, and then no entry is added for the
						// report.
						StringTokenizer st = new StringTokenizer(pendingOrderReportColumns, ",", false);
						if (st.countTokens() > 0) {
							// countTokens is taken before any token is read, so the array size
							// matches the number of tokens the loop stores.
							String[] pendingOrderColumns = new String[st.countTokens()];
							int i = 0;
							while (st.hasMoreTokens()) {
								pendingOrderColumns[i] = st.nextToken();
								i++;
							}
							login.addToReportColumnsList("PendingOrdersReport", pendingOrderColumns);
						}
					}

					if (tradeReportColumns != null) {
						StringTokenizer st = new StringTokenizer(tradeReportColumns, ",", false);
						if (st.countTokens() > 0) {
							String[] tradeReportColumnsList = new String[st.countTokens()];
							int i = 0;
							while (st.hasMoreTokens()) {
								tradeReportColumnsList[i] = st.nextToken();
								i++;
							}
							login.addToReportColumnsList("TradeLog", tradeReportColumnsList);
						}
					}

					if (netPositionReportColumns != null) {
						StringTokenizer st = new StringTokenizer(netPositionReportColumns, ",", false);
						if (st.countTokens() > 0) {
							String[] netPositionColumnsList = new String[st.countTokens()];
							int i = 0;
							while (st.hasMoreTokens()) {
								netPositionColumnsList[i] = st.nextToken();
								i++;
							}
							login.addToReportColumnsList("NetPosition", netPositionColumnsList);
						}
					}
				} catch (Exception e) {
					belmebexLogger
							.warn("TradeAnywhereExecution.executeLogin: Exception occurred while trying to get ReportColumns "
									+ e.getLocalizedMessage());
				}
			}

			// Loads the sub-clients of the client that just logged in. A failure here is logged
			// only and the login response is still returned.
			if (login.getErrorCode() == 0) {
				try {
					ResultSet rs = null;

					sqlLogin = new String(" {call OREValidateSubClients (?)}");

					callStoredProc = conn.prepareCall(sqlLogin);
					callStoredProc.setString(1, login.getClientCode());

					rs = callStoredProc.executeQuery();
					if (rs != null) {
						while (rs.next()) {
							String clientCode = rs.getString(1);
							String tradingAccountExchangeList = rs.getString(2);
							String exchangeMarketSegmentList = rs.getString(3);
							String exchangeDeliveryTerms = rs.getString(4);
							String exchangeTermList = rs.getString(5);
							String exchangeCurrencyList = rs.getString(6);
							String isMarketMaker = rs.getString(7);

							String exchangeProductType = rs.getString(8);
							String exchangeTypeOrder = rs.getString(9);
							String instrumentType = rs.getString(10);
							String optioType = rs.getString(11);
							String expiryDate = rs.getString(12);
							String AMOBulk = rs.getString(13);
							String delivery = rs.getString(14);

							// Joins 13 fields with "@" in a fixed order that readers of the
							// sub-client details depend on. A null column becomes the text "null",
							// so "NSE@null@..." is possible.
							String value = tradingAccountExchangeList + "@" + exchangeMarketSegmentList + "@"
									+ exchangeDeliveryTerms + "@" + exchangeTermList + "@" + exchangeCurrencyList + "@"
									+ isMarketMaker + "@" + exchangeProductType + "@" + exchangeTypeOrder + "@"
									+ instrumentType + "@" + optioType + "@" + expiryDate + "@" + AMOBulk + "@"
									+ delivery;
							login.setSubClientDetails(clientCode, value);
						}
					}

					callStoredProc.close();
					callStoredProc = null;
				} catch (Exception e) {
					belmebexLogger
							.warn("TradeAnywhereExecution.executeLogin: Exception occurred while trying to get Dependent Client List "
									+ e.getLocalizedMessage());
				}
			}
			// The response code is the login error code, so zero signals success to the caller.
			Response response = new Response(login.getErrorCode(), login.getMessage(), login);
			return response;
		} catch (java.sql.SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.executeLogin: Exception occurred " + sqlEx.getLocalizedMessage(),
					sqlEx);
			// When checkSQLStatus reports a database-level failure, the caller gets the DB-failed
			// code and a reply built from the login. Otherwise it gets Integer.MAX_VALUE with the
			// SQL message.
			if (checkSQLStatus(sqlEx, login.getUserId(), null)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(login));
			} else
				return new Response(Integer.MAX_VALUE,
						"TradeAnywhereExecution.executeLogin: Exception occurred " + sqlEx.getLocalizedMessage(), null);
		}
		catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeLogin: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}

	}

	/**
	 * Parameters 5 and 6 are always sent as empty strings. The result comes back only through OUT
	 * 7, the code, and OUT 8, the message.
	 */
	public Response executeChangePassword(TradeAnywhereLogin login, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlLogin = null;
		sqlLogin = new String(" {call OREChangePassword(?,?,?,?,?,?,?,?)}");
		try {
			long tm = System.currentTimeMillis();
			belmebexLogger
					.debug("TradeAnywhereExecution.executeChangePassword: Received request for executeChangePassword from User : "
							+ login.getUserId());

			callStoredProc = conn.prepareCall(sqlLogin);
			callStoredProc.setString(1, login.getSessionNo());
			callStoredProc.setString(2, login.getUserId());
			callStoredProc.setString(3, login.getPassword());
			callStoredProc.setString(4, login.getNewPassword());
			callStoredProc.setString(5, "");
			callStoredProc.setString(6, "");
			callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
			callStoredProc.execute();

			login.setErrorCode(callStoredProc.getInt(7));
			login.setMessage(callStoredProc.getString(8));

			callStoredProc.close();
			callStoredProc = null;

			if (login.getErrorCode() != 0) {
				belmebexLogger.warn("TradeAnywhereExecution.executeChangePassword: executeChangePassword Error ("
						+ login.getMessage() + ") for " + login.getClientCode() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("TradeAnywhereExecution.executeChangePassword: User " + login.getClientCode()
						+ " Password Changed successfully in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			Response response = new Response(login.getErrorCode(), login.getMessage(), login);
			return response;
		} catch (java.sql.SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.executeChangePassword: Exception occurred "
					+ sqlEx.getLocalizedMessage());
			if (checkSQLStatus(sqlEx, login.getUserId(), null)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(login));
			} else
				return new Response(-1, "TradeAnywhereExecution.executeChangePassword: Exception occurred "
						+ sqlEx.getLocalizedMessage(), null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeChangePassword: Exception occurred "
					+ e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Logout reads the session and user from the login object, then clears them once the procedure
	 * has run.
	 */
	public Response executeLogOut(TradeAnywhereLogin login, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlLogout = " {call ORELogOff (?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try {
			belmebexLogger
					.debug("TradeAnywhereExecution.executeLogout: Received request for logout from User : "
							+ login.getUserId());

			callStoredProc = conn.prepareCall(sqlLogout);
			callStoredProc.setString(1, login.getSessionNo());
			callStoredProc.setString(2, login.getUserId());
			callStoredProc.setInt(3, login.getSource());
			callStoredProc.registerOutParameter(4, java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
			callStoredProc.execute();

			// On logout the message is OUT 4 and the code is OUT 5, which is the reverse of the
			// change-password order.
			login.setMessage(callStoredProc.getString(4));
			login.setErrorCode(callStoredProc.getInt(5));

			if (login.getErrorCode() != 0) {
				belmebexLogger.info("TradeAnywhereExecution.executeLogout: Logout Error (" + login.getMessage() + ") for "
						+ login.getUserId() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("TradeAnywhereExecution.executeLogout: User " + login.getUserId()
						+ " logged out successfully in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;

			// These are cleared even when the database returned a nonzero error code. They stay
			// set only when the call throws.
			login.setSessionNo(null);
			login.setUserId(null);

			Response response = new Response(login.getErrorCode(), login.getMessage(), login);
			return response;
		} catch (java.sql.SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.executeLogout: Exception occurred " + sqlEx.getLocalizedMessage());
			// The user id is still present here because the exception happens before the fields
			// are cleared.
			if (checkSQLStatus(sqlEx, login.getUserId(), null)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(login));
			} else
				return errorResponse(sqlEx);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeLogout: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

}
