package com.belmebex.mpdotnet.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.util.List;

/**
 * Routes order and report requests to per-type handlers and runs the login, logout and
 * underlying-limit stored procedures. Every handler returns a Response; unknown combinations
 * return null rather than an error response, so callers must check for null.
 */
public class TradeAnywhereExecution extends FinalExecution {
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	private ConnectionPool UnderlyingDBConnections = null;
	public List<String> underlyingExchangeList = null;

	/**
	 * Dispatches on orderType first, then on action, both compared case-insensitively. Any
	 * exception from a handler is caught here and turned into an errorResponse, so callers never
	 * see it thrown.
	 */
	private Response executeOrder(TradeAnywhereOrder order, Connection conn) {
		try {
			if (order.orderType.equalsIgnoreCase("NORMAL")) { // NORMAL ORDERS
				if (order.getAction().equalsIgnoreCase("BULKORDER")) {
					return this.placeBulkOrder(order, conn);
				} else

					// Place a new Order
					if (order.getAction().equalsIgnoreCase("ADDORDER")) {
						// The underlying-limit check runs only when an exchange list has been set
						// and contains the order's exchange; a null list skips the check entirely
						// and places the order directly.
						if (underlyingExchangeList != null) {
							if (underlyingExchangeList.contains(order.getExchange())) {
								// The limit check uses a separate pooled connection, not the order
								// connection passed in. If the check throws, the borrowed
								// connection is not returned to the pool, because the return call
								// sits after the check with no finally block.
								Connection underlyingUserConnection = UnderlyingDBConnections.getConnection();
								Response response = this.checkUnderlyingLimitsValidation(order, underlyingUserConnection);
								UnderlyingDBConnections.returnConnection(underlyingUserConnection);
								// Any non-zero error code from the limit check stops the order and
								// is returned as is; only zero lets placeOrder run.
								if (response.getErrorCode() != 0) {
									return response;
								} else {
									return this.placeOrder(order, conn);
								}
							} else {
								return this.placeOrder(order, conn);
							}
						} else {
							return this.placeOrder(order, conn);
						}
					} else

						// DELETE an Order
						if (order.getAction().equalsIgnoreCase("DELETE")) {
							return this.cancelOrder(order, conn);
						} else

							// MODIFY an Order
							if (order.getAction().equalsIgnoreCase("CONFIRM")) {
								// A CONFIRM (modify) goes through the same underlying-limit gate
								// as ADDORDER before modifyOrder runs.
								if (underlyingExchangeList != null) {
									if (underlyingExchangeList.contains(order.getExchange())) {
										Connection underlyingUserConnection = UnderlyingDBConnections.getConnection();
										Response response = this.checkUnderlyingLimitsValidation(order,
												underlyingUserConnection);
										UnderlyingDBConnections.returnConnection(underlyingUserConnection);
										if (response.getErrorCode() != 0) {
											return response;
										} else {
											return this.modifyOrder(order, conn);
										}
									} else {
										return this.modifyOrder(order, conn);
									}
								} else {
									return this.modifyOrder(order, conn);
								}
							} else

								// MODIFY a trade
								if (order.getAction().equalsIgnoreCase("MODIFYTRADE")) {
									return this.modifyTrade(order, conn);
								} else {
									return null;
								}
			} else if (order.orderType.equalsIgnoreCase("EXERCISE")) { // EXERCISE
																		// ORDERS

				// Place a new Exercise Order
				if (order.getAction().equalsIgnoreCase("ADDORDER")) {
					return this.placeExerciseOrder(order, conn);
				} else

					// DELETE an Exercise Order
					if (order.getAction().equalsIgnoreCase("DELETE")) {
						return this.cancelExerciseOrder(order, conn);
					} else

						// MODIFY an Exercise Order
						if (order.getAction().equalsIgnoreCase("CONFIRM")) {
							return this.modifyExerciseOrder(order, conn);
						} else {
							return null;
						}
			} else if (order.orderType.equalsIgnoreCase("SPREAD") || order.orderType.equalsIgnoreCase("2L")
					|| order.orderType.equalsIgnoreCase("3L")) { // SPREAD, 2L and 3L ORDERS

				// Place a New Spread Order
				if (order.getAction().equalsIgnoreCase("ADDORDER")) {
					// The cast assumes every SPREAD, 2L or 3L order arrives as a
					// TradeAnywhereSpreadOrder; any other subclass throws ClassCastException,
					// which the outer catch reports as a server error.
					return this.placeSpreadOrder((TradeAnywhereSpreadOrder) order, conn);
				} else

					// Delete a Spread Order
					if (order.getAction().equalsIgnoreCase("DELETE")) {
						// Spread deletes and modifies reuse the plain order handlers; only
						// placement has a spread-specific path.
						return this.cancelOrder(order, conn);
					} else

						// Modify a Spread Order
						if (order.getAction().equalsIgnoreCase("CONFIRM")) {
							return this.modifyOrder(order, conn);
						} else {
							return null;
						}
			} else if (order.orderType.equalsIgnoreCase("ACTIONALL")) { // ACTIONALL
																		// ORDERS

				// Place Order for All
				if (order.getAction().equalsIgnoreCase("ADDORDER")) {
					return this.submitAllBulkOrders(order, conn);
				} else

					// Delete Order for All
					if (order.getAction().equalsIgnoreCase("DELETE")) {
						return this.cancelAllOrders(order, conn);
					} else {
						return null;
					}
			} else if (order.orderType.equalsIgnoreCase("DELIVERY")) {
				// DELIVERY orders ignore the action and always go to getConvertProduct.
				return this.getConvertProduct(order, conn);
			} else if (order.orderType.equalsIgnoreCase("MARGINPLUS")) {
				if (order.getAction().equalsIgnoreCase("ADDORDER")) {
					return this.placeMarginPlusOrder(order, conn);
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeOrder: Exception occurred " + e.getLocalizedMessage());
			return this.errorResponse(e);
		}
	}

	/**
	 * Only acknowledges the request with error code 0 and a one-slot array whose element is null;
	 * no bulk work is done here.
	 */
	private Response placeBulkOrder(TradeAnywhereOrder order, Connection conn) {
		Response response = new Response(0, "Bulk Order is being processed", new Integer[1]);
		return response;
	}

	/**
	 * Report names are matched case-insensitively. Several names share one handler: NetPosition
	 * and M2MBPL, ClientMargin and ClientMarginDetails, ExerciseReport and DeliveryReport, and
	 * five names that all go to getAMSReport. An unmatched name returns null.
	 */
	private Response executeReport(TradeAnywhereReport report, Connection conn, Object params) {
		try {
			if (report.getReportName().equalsIgnoreCase("PendingOrder")) {
				return this.getPendingOrderReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("ORDERDETAILS")) {
				return this.getOrderDetailsReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("NetPosition")) {
				return this.getM2MBPLReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("ClientActivity")) {
				return this.getClientActivityReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("Beneficiary")) {
				return this.getAMSReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("PastNetPosition")) {
				return this.getM2MBPLYesterdayReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("NetPositionToday")) {
				return this.getM2MBPLTodayReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("Obligation")) {
				return this.getAMSReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("DPMargin")) {
				return this.getAMSReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("DPFreeStock")) {
				return this.getAMSReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("Assets")) {
				return this.getAMSReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("ClientActivityDate")) {
				return this.getClientActivityDate(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("M2MBPL")) {
				return this.getM2MBPLReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("TradeLog")) {
				return this.getTradeLogReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("TradeModifyLog")) {
				return this.getTradeModifyLogReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("ClientMargin")) {
				return this.getClientMarginReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("ConsolidatedClientMargin")) {
				return this.getConsolidatedMargin(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("ClientMarginDetails")) {
				return this.getClientMarginReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("ExerciseReport") || report.getReportName().equalsIgnoreCase("DeliveryReport")) {
				return this.getExerciseReport(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("ActivityLog2L3L")) {
				return this.get2L3LActivityLog(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("ClientInformation")) {
				return this.getClientInformation(report, conn, params);
			} else if (report.getReportName().equalsIgnoreCase("Span Details")) {
				return this.getSpanDetails(report, conn, params);
			}else if (report.getReportName().equalsIgnoreCase("Collateral")) {
				return this.getCollateralReport(report, conn, params);
			}else if (report.getReportName().equalsIgnoreCase("BhavCopyReport")) {
				return this.getBhavCopyReport(report, conn, params);
			}
			else if (report.getReportName().equalsIgnoreCase("TradeLogHistory")) {
				return this.getHistoryTrades(report, conn, params);
			} else {
				return null;
			}
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeReport: Exception occurred " + e.getLocalizedMessage());
			return this.errorResponse(e);
		}
	}

	/**
	 * Integer.MAX_VALUE marks a server-side exception, kept apart from the error codes the stored
	 * procedures return; the payload is null.
	 */
	private Response errorResponse(Exception e) {
		Response r = new Response(Integer.MAX_VALUE, "Server Error : " + e.getLocalizedMessage(), null);
		return r;
	}

	/**
	 * Validates the login through a stored procedure with 29 parameters. Positions 1-5 and 27-29
	 * are inputs and 6-26 are outputs. Setter and getter indexes must keep matching the
	 * procedure's parameter order.
	 */
	public Response executeLogin(TradeAnywhereLogin login, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlLogin = null;
		sqlLogin = new String(
				" {call OREValidateLoginWithClientIP (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
		String pendingOrderReportColumns = null;
		String tradeReportColumns = null;
		String netPositionReportColumns = null;
		try {
			long tm = System.currentTimeMillis();
			belmebexLogger.info("TradeAnywhereExecution.executeLogin: Received request for login from User : " + login.getUserId());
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
			// The server id comes from getParameters on the base class and is wrapped in a new
			// String.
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
			String tmp = callStoredProc.getString(17);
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
			// The error code is read last, and every output field above is copied into login even
			// when the login failed.
			login.setErrorCode(callStoredProc.getInt(26));
			callStoredProc.close();
			callStoredProc = null;

			if (login.getErrorCode() != 0) {
				belmebexLogger.info("TradeAnywhereExecution.executeLogin: Login Error (" + login.getMessage()
						+ ") for " + login.getClientCode() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else
				belmebexLogger.info("TradeAnywhereExecution.executeLogin: User " + login.getClientCode()
						+ " logged in successfully in " + (System.currentTimeMillis() - tm) + "ms.");
			// Broker lookup runs only after a successful login. A failure inside it is logged and
			// swallowed, so the login still succeeds without the broker fields.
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
					// The broker id is set only when the lookup's status is zero, but the
					// timestamp, branch code and arbitrage flag are copied whatever the status.
					if (callStoredProc.getInt(4) == 0) {
						belmebexLogger.info("BrokerId for the dealer is : " + callStoredProc.getString(2));
						login.setBrokerTranId(callStoredProc.getString(2));
					} else
						belmebexLogger.info("Error while getting the BrokerId : " + callStoredProc.getString(5));

					login.setTimeStamp(callStoredProc.getString(3));
					login.branchCode = callStoredProc.getString(6);
					login.setIsArbitrage(callStoredProc.getInt(7));
					callStoredProc.close();

					callStoredProc = null;

				} catch (Exception e) {
					belmebexLogger.info("Error while getting the BrokerId : " + e);
				}
			} else
				login.branchCode = "";
			// The response carries the procedure's error code and message, with the filled login
			// object as payload.
			Response response = new Response(login.getErrorCode(), login.getMessage(), login);
			return response;
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeLogin: Exception occurred " + e.getLocalizedMessage());
			return this.errorResponse(e);
		}
	}

	/**
	 * Ends the session through ORELogOff and clears the session number locally whatever error code
	 * the procedure returns. If the call throws, the session number is kept.
	 */
	public Response executeLogOut(TradeAnywhereLogin login, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlLogout = " {call ORELogOff (?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("TradeAnywhereExecution.executeLogout: Received request for logout from User : " + login.getUserId());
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
				belmebexLogger.info("TradeAnywhereExecution.executeLogout: Logout Error (" + login.getMessage() + ") for "
						+ login.getUserId() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else
				belmebexLogger.info("TradeAnywhereExecution.executeLogout: User " + login.getUserId()
						+ " logged out successfully in " + (System.currentTimeMillis() - tm) + "ms.");
			callStoredProc.close();
			callStoredProc = null;
			login.setSessionNo(null);
			Response response = new Response(login.getErrorCode(), login.getMessage(), login);
			return response;
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeLogout: Exception occurred " + e.getLocalizedMessage());
			return this.errorResponse(e);
		}
	}

	/**
	 * Asks UnderlyingLimitsValidation whether the order's quantity fits the client's underlying
	 * limits. Output parameter 7 is the error code and 8 the message. Both are written back onto
	 * the order, which is returned as the payload.
	 */
	public Response checkUnderlyingLimitsValidation(TradeAnywhereOrder order, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlCheckUnderlyingLimits = "{call UnderlyingLimitsValidation (?,?,?,?,?,?,?,?) }";
		try {
			belmebexLogger.info(
					"checkUnderlyingLimits for Order: " + "Request received for user " + order.getClientCode()
							+ " for " + order.getExchange() + "." + order.getScrip());
			callStoredProc = conn.prepareCall(sqlCheckUnderlyingLimits);

			callStoredProc.setString(1, order.getClientCode()); // clientCode

			callStoredProc.setString(2, order.getExchange());
			callStoredProc.setString(3, order.getScrip());
			callStoredProc.setString(4, order.getBuySellType());
			callStoredProc.setInt(5, order.getQuantity()); // orderQty
			callStoredProc.setString(6, order.getTradingAccount());

			callStoredProc.registerOutParameter(7, Types.INTEGER); // errorCode
			callStoredProc.registerOutParameter(8, Types.VARCHAR); // ErrorMessage

			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(7));
			order.setMessage(callStoredProc.getString(8));
			// A non-zero code means the limit check rejected the order; executeOrder returns this
			// response without placing it.
			if (order.getErrorCode() != 0) {
				belmebexLogger.info("checkUnderLingLimits for: User " + order.getClientCode() + "'s request "
						+ "failed with message " + order.getMessage());
			} else {
				belmebexLogger.info("checkUnderLingLimits for: User " + order.getClientCode() + "'s was successful");
			}

			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		} catch (Exception e) {
			// On an exception the callable statement is not closed here, and the caller gets an
			// Integer.MAX_VALUE response, which also blocks the order.
			belmebexLogger.warn("TradeAnywhereExecution.checkUnderlyingLimits: Exception occurred " + e.getLocalizedMessage());
			return this.errorResponse(e);
		}
	}

}
