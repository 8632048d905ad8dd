package com.belmebex.fasttrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.SPCLoader;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Routes each request to the database that holds the user or client it names, then dispatches on
 * the request's concrete type. The dedicated flag selects between one shared master pool and
 * per-server pools looked up in connectionPoolManager.
 */
public class TradeAnywhereExecution extends FinalExecution {
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(TradeAnywhereExecution.class);
	private ConnectionPool DBConnections = null;

	private HashMap<Integer, ConnectionPool> connectionPoolManager;

	private HashMap userServerMap;

	private HashMap activeClientCodeMap;

	private HashMap globalDealerMap;

	private boolean dedicated = true;
	Connection defaultConnection = null;
	private TradeAnywhereOrderToQueue tradeSendToQueue;
	public List<String> underlyingExchangeList = null;

	/**
	 * This method acts as a common interface to the server. Depends on the type
	 * of the incoming request different methods will be called. Incoming
	 * request will be either a TradeAnywhereLogin,TradeAnywhereOrder,
	 * TradeAnywhereReport or a TradeAnywhereTradingMessage object.
	 */
	@Override
	public Response executeOperations(Object execObj, ObjectInputStream oInput,
			ObjectOutputStream oOutput, Object bI) {
		if (execObj instanceof String) {
			execObj = parseAsciiStream1((String) execObj);
		}
		// Taken from serverObj on the first call and reused for every later call on this instance.
		if (tradeSendToQueue == null) {
			tradeSendToQueue = serverObj.tawOrderToQueue;
		}
		// Non-dedicated mode resolves a server ID per request, so each branch borrows a connection
		// from the pool of that server rather than a shared one.
		if (!dedicated) {
			Response response = null;
			int oreServerID = 0;
			ConnectionPool userConnectionPool = null;
			Connection userConnection = null;
			ConnectionPool dbConnPool = null;
			String clientCode = null;
			String userId = null;
			String requestedBy = null;
			TradeAnywhereLogin tawlogin = null;
			ResultSet rs = null;
			try {
				System.currentTimeMillis();
				// The instanceof checks are separate ifs, not else-ifs, so an object matching more
				// than one type would run each matching branch in turn and keep the last response.
				if (execObj instanceof TradeAnywhereLogin) {
					tawlogin = (TradeAnywhereLogin) execObj;
					userId = tawlogin.getUserId();
					// Logins are resolved with authentication type 1 and the user ID; orders,
					// reports and trading messages use type 2 with a client or dealer code.
					oreServerID = getServerNameForClientCode(1, userId);
					userConnectionPool = (ConnectionPool) connectionPoolManager
							.get(new Integer(oreServerID));
					if (userConnectionPool == null) {
						throw new Exception(
								"Server not configured properly. Could not find Database for "
										+ userId);
					}
					userConnection = userConnectionPool.getConnection();
					if (tawlogin.getAction().equalsIgnoreCase("LOGIN")) {
						response = executeLogin(tawlogin, userConnection);
					} else if (tawlogin.getAction().equalsIgnoreCase(
							"TradePassword")) {
						response = executeTradePassword(tawlogin,
								userConnection);
					} else if (tawlogin.getAction().equalsIgnoreCase(
							"GeneratePassword")) {
						response = executeGeneratePassword(tawlogin,
								userConnection);
					} else {
						// Any action other than LOGIN, TradePassword or GeneratePassword, compared
						// without regard to case, is handled as a logout.
						response = executeLogOut(tawlogin, userConnection);
					}
					userConnectionPool.returnConnection(userConnection);
				}
				if (execObj instanceof TradeAnywhereOrder) {
					TradeAnywhereOrder mcximplorder = ((TradeAnywhereOrder) execObj);
					clientCode = mcximplorder.getClientCode();
					requestedBy = mcximplorder.getOrderPlacedBy();
					// A requester listed in globalDealerMap (keyed by the trimmed, upper-cased
					// code) is routed by the client it acts for, unless it names itself. Anyone
					// else is routed by the requester's own code, whatever client code the order
					// carries.
					if (requestedBy != null
							&& globalDealerMap
									.get(requestedBy.trim().toUpperCase()) != null) {
						// The comparison here uses the untrimmed requester, while the map lookup
						// above uses the trimmed one.
						if (requestedBy.equalsIgnoreCase(clientCode)) {
							oreServerID = getServerNameForClientCode(2,
									requestedBy);
						} else {
							oreServerID = getServerNameForClientCode(2,
									clientCode);
						}
					} else {
						oreServerID = getServerNameForClientCode(2,
								requestedBy);
					}
					userConnectionPool = (ConnectionPool) connectionPoolManager
							.get(new Integer(oreServerID));
					if (userConnectionPool == null) {
						throw new Exception(
								"Server not configured properly. Could not find Database for "
										+ clientCode);
					}
					userConnection = userConnectionPool.getConnection();
					response = executeOrder(mcximplorder, userConnection);

					userConnectionPool.returnConnection(userConnection);
				}
				if (execObj instanceof TradeAnywhereReport) {
					TradeAnywhereReport mcximplreport = ((TradeAnywhereReport) execObj);
					String sessionNumber = ((TradeAnywhereReport) execObj).sessionNo;
					requestedBy = mcximplreport.requestedBy;
					clientCode = mcximplreport.clientCode;
					if (requestedBy != null
							&& globalDealerMap
									.get(requestedBy.trim().toUpperCase()) != null) {
						try {
							// An empty client code, "ALL", or the dealer's own code means the
							// report covers the dealer, so the dealer's server is used.
							if (clientCode == null
									|| clientCode.trim().length() <= 0
									|| clientCode.trim().equalsIgnoreCase("ALL")
									|| clientCode.trim().equalsIgnoreCase(
											requestedBy)) {
								oreServerID = getServerNameForClientCode(2,
										requestedBy);
							} else {
								oreServerID = getServerNameForClientCode(2,
										clientCode);
							}
							userConnectionPool = (ConnectionPool) connectionPoolManager
									.get(new Integer(oreServerID));
							if (userConnectionPool == null) {
								throw new Exception(
										"Server not configured properly. Could not find Database for "
												+ clientCode);
							}
							userConnection = userConnectionPool.getConnection();
							String activeClientCode = getActiveClientCode(
									userConnection, requestedBy, sessionNumber,
									clientCode);
							// If the dealer has an active client in this session that lives on
							// another server, the first connection goes back to its pool and one
							// from the active client's server is used instead. That pool is not
							// null-checked; a missing pool throws and lands in the handler below.
							if (activeClientCode != null) {
								int activeClientServerCode = getServerNameForClientCode(
										2, activeClientCode);
								if (oreServerID != activeClientServerCode) {
									userConnectionPool
											.returnConnection(userConnection);
									userConnectionPool = (ConnectionPool) connectionPoolManager
											.get(new Integer(
													activeClientServerCode));
									userConnection = userConnectionPool
											.getConnection();
								}
							}
							response = executeReport(mcximplreport,
									userConnection, bI);
							userConnectionPool.returnConnection(userConnection);
						} catch (Exception e) {
							belmebexLogger
									.warn("TradeAnywhereExecution.executeOperations: Exception Occurred "
											+ e.getLocalizedMessage());
							if (!dedicated) {
								if (defaultConnection != null) {
									ConnectionPool pool = (ConnectionPool) connectionPoolManager
											.get(new Integer(masterDBId));
									pool.returnConnection(defaultConnection);
								}
							} else {
								if (defaultConnection != null) {
									DBConnections
											.returnConnection(defaultConnection);
								}
							}
							if (userConnection != null) {
								userConnectionPool
										.returnConnection(userConnection);
								belmebexLogger
										.warn("TradeAnywhereExecution.executeOperations: Returned "
												+ "the user connection from exception handler...");
							}

							// strip a trailing wildcard from the client code shown in the message
							String clt = clientCode;
							// For example, "AB12%" becomes "AB12". The length is taken after
							// trimming, so trailing spaces before the "%" also shift the cut.
							if(clt.endsWith("%"))
							{
								clt = clt.substring(0,clt.trim().length()-1);
							}
							return new Response(-1,
									"1020^-1^Invalid client code or Could not find Database for "+ clt, null);

						}
					} else {
						oreServerID = getServerNameForClientCode(2, requestedBy);
						userConnectionPool = (ConnectionPool) connectionPoolManager
								.get(new Integer(oreServerID));
						if (userConnectionPool == null) {
							throw new Exception(
									"Server not configured properly. Could not find Database for "
											+ clientCode);
						}
						userConnection = userConnectionPool.getConnection();

						response = executeReport(mcximplreport,
								userConnection, bI);
						userConnectionPool.returnConnection(userConnection);
					}
				}
				if (execObj instanceof TradeAnywhereTradingMessage) {
					TradeAnywhereTradingMessage tmpTradingMessage = (TradeAnywhereTradingMessage) execObj;
					clientCode = tmpTradingMessage.getUser();
					oreServerID = getServerNameForClientCode(2, clientCode);
					userConnectionPool = (ConnectionPool) connectionPoolManager
							.get(new Integer(oreServerID));
					if (userConnectionPool == null) {
						throw new Exception(
								"Server not configured properly. Could not find Database for "
										+ clientCode);
					}
					userConnection = userConnectionPool.getConnection();
					response = executeTradingMessage(tmpTradingMessage, userConnection);

					userConnectionPool.returnConnection(userConnection);
				}

			} catch (SQLException sqlEx) {
				belmebexLogger
						.warn("TradeAnywhereExecution.executeOperations: Exception occurred "
								+ sqlEx.getLocalizedMessage());
				if (checkSQLStatus(sqlEx, clientCode, null)) {
					// Failover is started for the server resolved for this request, which may
					// still be 0 if the failure came before resolution.
					getDBFailOver(oreServerID);
					// if the database server is not reachable
					return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
							getResponseForDBError(execObj));
				}
				return new Response(
						-1,
						"TradeAnywhereExecution.executeOperations: Exception occurred "
								+ sqlEx.getLocalizedMessage(), null);
			} catch (Exception e) {
				belmebexLogger
						.warn("TradeAnywhereExecution.executeOperations: Exception Occurred "
								+ e.getLocalizedMessage());
				if (!dedicated) {
					// defaultConnection is the field set by getServerNameForClientCode. It may
					// already have been returned there, so this return can hand the same
					// connection back a second time.
					if (defaultConnection != null) {
						dbConnPool = (ConnectionPool) connectionPoolManager
								.get(new Integer(masterDBId));
						dbConnPool.returnConnection(defaultConnection);
					}
				} else {
					if (defaultConnection != null) {
						DBConnections.returnConnection(defaultConnection);
					}
				}

				// userConnection stays set even after a branch has returned it, so a failure later
				// in the same request returns it again.
				if (userConnection != null) {
					userConnectionPool.returnConnection(userConnection);
					belmebexLogger
							.warn("TradeAnywhereExecution.executeOperations: Returned "
									+ "the user connection from exception handler...");
				}
				return new Response(-1, e.getLocalizedMessage(), null);
			}

			belmebexLogger.debug("TradeAnywhereExecution.executeOperations: "
					+ "Completed method, returning response.");
			return response;
		} else {
			// Dedicated mode serves every request from the single master pool named by
			// SPCLoader.oreMasterDBId.
			if (dedicated) {
				Response response = null;
				Connection con = null;
				ConnectionPool dbConnPool = null;
				try {
					System.currentTimeMillis();
					try {
						dbConnPool = (ConnectionPool) connectionPoolManager
								.get(new Integer(SPCLoader.oreMasterDBId));
						con = dbConnPool.getConnection();
					} catch (SQLException sqlEx) {
						belmebexLogger
								.warn("TradeAnywhereExecution.executeOperation: Exception occurred "
										+ sqlEx.getLocalizedMessage(), sqlEx);
						// "ALL" is passed as the code because no per-client server has been
						// resolved at this point.
						if (checkSQLStatus(sqlEx, "ALL", "")) {
							return new Response(DBFAILEDRESPONSECODE,
									DB_OP_FAILED_MSG,
									getResponseForDBError(execObj)); 
						}
						return new Response(
								-1,
								"TradeAnywhereExecution.executeOperation: Exception occurred "
										+ sqlEx.getLocalizedMessage(), null);
					}

					if (execObj instanceof TradeAnywhereLogin) {
						if (((TradeAnywhereLogin) execObj).getAction()
								.equalsIgnoreCase("LOGIN")) {
							response = executeLogin(
									(TradeAnywhereLogin) execObj, con);
						} else if (((TradeAnywhereLogin) execObj).getAction()
								.equalsIgnoreCase("TradePassword")) {
							response = executeTradePassword(
									(TradeAnywhereLogin) execObj, con);
						} else if (((TradeAnywhereLogin) execObj).getAction()
								.equalsIgnoreCase("GeneratePassword")) {
							response = executeGeneratePassword(
									(TradeAnywhereLogin) execObj, con);
						} else {
							response = executeLogOut(
									(TradeAnywhereLogin) execObj, con);
						}
					}
					if (execObj instanceof TradeAnywhereOrder) {
						response = executeOrder((TradeAnywhereOrder) execObj,
								con);
					}
					if (execObj instanceof TradeAnywhereReport) {
						response = executeReport(
								(TradeAnywhereReport) execObj, con, bI);
					}
					if (execObj instanceof TradeAnywhereTradingMessage) {
						response = executeTradingMessage(
								(TradeAnywhereTradingMessage) execObj, con);
					}
					// The connection is returned only on a normal exit here. The catch below
					// returns it on failure, and only if it was obtained.
					dbConnPool.returnConnection(con);
				} catch (Exception e) {
					belmebexLogger
							.warn("TradeAnywhereExecution.executeOperations: Exception Occurred "
									+ e.getLocalizedMessage());
					if (con != null) {
						dbConnPool.returnConnection(con);
					}
					return errorResponse(e);
				}
				return response;
			} else {
				// Reached only when dedicated is false, which the outer branch already handles, so
				// this is unreachable as written.
				return errorResponse(new Exception(
						"Enter the IsDedicated DB Property Properly"));
			}
		}
	}

	/**
	 * Looks up the client a global dealer is acting for in a session. Returns null when none is
	 * found. Values are cached under the trimmed, upper-cased client code followed by the session
	 * number.
	 */
	private String getActiveClientCode(Connection userConnection,
			String dealerCode, String sessionNumber, String clientCode)
			throws Exception {
		String activeClientQuery = null;
		PreparedStatement activeClientStatement = null;
		String tmpCode = null;
		String activeClientCode = null;
		ResultSet rs = null;
		// The != "" test compares references, not contents, so a non-empty check here does not
		// catch every empty string.
		if (dealerCode != null && dealerCode != "") {
			if (clientCode == null || clientCode.trim().length() <= 0
					|| clientCode.trim().equalsIgnoreCase("ALL")
					|| clientCode.trim().equalsIgnoreCase(dealerCode)) {
				tmpCode = dealerCode;
			} else {
				tmpCode = clientCode;
			}
		} else {
			tmpCode = clientCode;
		}
		// The cache check uses the raw code, while the read and the write use the trimmed,
		// upper-cased form. A key differing only in case or spaces misses the cache and falls
		// through to the query.
		if (clientCode != null
				&& !clientCode.trim().equalsIgnoreCase("ALL")
				&& activeClientCodeMap.get(clientCode + sessionNumber) != null) {
			activeClientCode = (String) activeClientCodeMap
					.get(clientCode.trim().toUpperCase() + sessionNumber);
		} else {
			// The query always filters on the dealer code, never on tmpCode; tmpCode is used only
			// when reporting SQL status.
			activeClientQuery = "select clientcode from GlobalDealerActiveClientMap With(NOLOCK) "
					+ "where globaldealercode = ? and sessionnumber = ?";
			activeClientStatement = userConnection.prepareStatement(activeClientQuery);
			try {
				activeClientStatement.setString(1, dealerCode);
				activeClientStatement.setString(2, sessionNumber);
				rs = activeClientStatement.executeQuery();
				// Only the first row is taken if the dealer has several mappings for the session.
				if (rs != null && rs.next()) {
					activeClientCode = rs.getString(1);
				}
				if (activeClientCode != null
						&& activeClientCode.trim().length() > 0) {
					// Blank results are not cached, so they are queried again on every call.
					activeClientCodeMap.put(activeClientCode.trim()
							.toUpperCase() + sessionNumber, activeClientCode);
				}
				activeClientStatement.close();
				if (rs != null) {
					rs.close();
				}
				rs = null;
			} catch (SQLException sqlEx) {
				belmebexLogger
						.error("Exception while getting the active client the "
								+ "GlobalDealer is :" + sqlEx);
				if (checkSQLStatus(sqlEx, tmpCode, null)) {
					belmebexLogger.error("Database server not reachable, Try after some time"
							+ sqlEx);
				}
				// SQL errors are rethrown after logging, so the caller's handler can return the
				// borrowed connection.
				throw sqlEx;
			} catch (Exception e) {
				belmebexLogger
						.warn("Exception while getting the active client the "
								+ "GlobalDealer is :" + e);
				throw e;
			}
		}
		return activeClientCode;
	}

	/**
	 * Maps a user or client code to a server ID. The in-memory userServerMap is tried first, keyed
	 * by the upper-cased code, and the master database is queried only when that yields nothing or
	 * 0. Returns 0 when no server is found, which leaves the caller with no pool for key 0 unless
	 * one is configured.
	 */
	private int getServerNameForClientCode(int authenticationType,
			String authenticationCode) {
		Object temp = null;
		int oreServerID = 0;
		String serverID = null;
		if (authenticationCode != null) {
			temp = userServerMap.get(authenticationCode.toUpperCase());
			if (temp != null) {
				serverID = String.valueOf(temp);
			}
		}
		if (serverID != null) {
			// The stored value may be an Integer or a String; converting through a string and
			// trimming handles both. A non-numeric value throws NumberFormatException.
			oreServerID = Integer.parseInt(serverID.trim());
		}
		if (oreServerID == 0) {
			try {
				ConnectionPool tmp = (ConnectionPool) connectionPoolManager
						.get(new Integer(masterDBId));
				// Kept in a field so the callers' exception handlers can return it. The field is
				// shared by all requests on this instance.
				defaultConnection = tmp.getConnection();
				oreServerID = getServerNameFromDB(authenticationType,
						authenticationCode, defaultConnection);
				tmp.returnConnection(defaultConnection);
			} catch (SQLException sqlEx) {
			}
		}
		return oreServerID;
	}

	@Override
	public void cleanup() {
		if(DBConnections != null)
			DBConnections.closeAll();
		Integer key = null;
		ConnectionPool dbServer = null;
		Set keys = connectionPoolManager.keySet();
		Iterator keyIterator = keys.iterator();
		while (keyIterator.hasNext()) {
			key = (Integer) keyIterator.next();
			dbServer = (ConnectionPool) connectionPoolManager.get(key);
			dbServer.closeAll();
		}
	}

	/**
	 * Dispatches on order type, then action, both compared without regard to case. Any unlisted
	 * combination falls through and returns null.
	 */
	private Response executeOrder(TradeAnywhereOrder order, Connection conn) {
		try {
			if (order.orderType.equalsIgnoreCase("NORMAL")
					|| order.orderType.equalsIgnoreCase("SPREAD")) {
				if (order.getAction().equalsIgnoreCase("BULKORDER")) {
					return placeBulkOrder(order, conn);
				} else if (order.getAction().equalsIgnoreCase("ADDORDER")) {
						// Orders on exchanges listed in underlyingExchangeList are first checked
						// against limits on the underlying master database. The order is placed
						// only when that check returns error code 0.
						if(underlyingExchangeList != null && underlyingExchangeList.contains(order.getExchange()))
						{
					
							// This connection is returned only on the normal path; an exception
							// inside the check leaves it borrowed.
							Connection underlyingUserConnection=connectionPoolManager.get(SPCLoader.masterUnderDBId).getConnection();
							Response response=checkUnderlyingLimitsValidation(order,underlyingUserConnection,false);
							connectionPoolManager.get(SPCLoader.masterUnderDBId).returnConnection(underlyingUserConnection);
							if (response.getErrorCode()!=0) {
								return response;
								
							}
							else
							{
								 return placeOrder(order, conn);
							}
						}
						else
						{
							return placeOrder(order, conn);
						}

				} else if (order.getAction().equalsIgnoreCase("DELETE")) {
					return cancelOrder(order, conn);
				} else if (order.getAction().equalsIgnoreCase("CONFIRM")) {
						if(underlyingExchangeList != null && underlyingExchangeList.contains(order.getExchange())){
				
							Connection underlyingUserConnection=connectionPoolManager.get(SPCLoader.masterUnderDBId).getConnection();
							// The flag is true for modifications and false for new orders, the
							// only difference from the ADDORDER path.
							Response response=checkUnderlyingLimitsValidation(order,underlyingUserConnection,true);
							connectionPoolManager.get(SPCLoader.masterUnderDBId).returnConnection(underlyingUserConnection);
							if (response.getErrorCode()!=0) {
							   return response;
								
							}
							else
							{	
							  return modifyOrder(order, conn);
							}
							}
							else
							{
								return modifyOrder(order, conn);
							}

				} else if (order.getAction().equalsIgnoreCase("MODIFYTRADE")) {
					return modifyTrade(order, conn);
				} else if (order.getAction().equalsIgnoreCase("READJUSTMENT")) {
					return placeReAdjustmentOrder(order, conn);
				}

			} else if (order.orderType.equalsIgnoreCase("EXERCISE")) {
				if (order.getAction().equalsIgnoreCase("ADDORDER")) {
					return placeExerciseOrder(order, conn);
				} else if (order.getAction().equalsIgnoreCase("DELETE")) {
					return cancelExerciseOrder(order, conn);
				} else if (order.getAction().equalsIgnoreCase("CONFIRM")) {
					return modifyExerciseOrder(order, conn);
				}
			} else if (order.orderType.equalsIgnoreCase("ACTIONALL")) {
				if (order.getAction().equalsIgnoreCase("ADDORDER")) {
					return submitAllBulkOrders(order, conn);
				} else if (order.getAction().equalsIgnoreCase("DELETE")) {
					return cancelAllOrders(order, conn);
				}
			} else if (order.orderType.equalsIgnoreCase("DELIVERY")) {
				return getConvertProduct(order, conn);
			} else if (order.orderType.equalsIgnoreCase("MARGINPLUS")) {
				if (order.getAction().equalsIgnoreCase("ADDORDER")) {
					return placeMarginPlusOrder(order, conn);
				}
			} else if (order.orderType.equalsIgnoreCase("DPPLEDGE")) {
				return getDPPledge(order,conn);
			}
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.executeOrder: Exception occurred "
							+ sqlEx.getLocalizedMessage());
			// SQL state 08S01 (communication link failure) and S0001 trigger failover of the
			// underlying master database, whichever connection actually failed. A null SQL state
			// would throw here.
			if (sqlEx.getSQLState().equalsIgnoreCase("08S01")
					|| sqlEx.getSQLState().equalsIgnoreCase("S0001")) {
				getDBFailOver(SPCLoader.masterUnderDBId);
				// if the database server is not reachable
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(order));
			} else {
				return new Response(
						-1,
						"1010^-1^TradeAnywhereExecution.executeOrder: Exception occurred "
								+ sqlEx.getLocalizedMessage(), null);
			}
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.executeOrder: Exception occurred "
							+ e.getLocalizedMessage());

			return new Response(
					-1,
					"1010^-1^TradeAnywhereExecution.executeOrder: Exception occurred "
							+ e.getLocalizedMessage(), null);
		}
		return null;
	}
}
