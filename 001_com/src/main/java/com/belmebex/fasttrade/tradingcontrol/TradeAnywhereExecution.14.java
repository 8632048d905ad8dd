package com.belmebex.fasttrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.statistics.Statistics;
import com.belmebex.tradeanywhere.tradingapi.DBFailoverHandler;
import com.belmebex.tradeanywhere.tradingapi.FTResponse;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class TradeAnywhereExecution extends FinalExecution {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

	private ConnectionPool DBConnections = null;

	private HashMap<Integer, ConnectionPool> connectionPoolManager;

	private HashMap userServerMap;

	private boolean dedicated = true;

	private TradeAnywhereOrderToQueue tradeSendToQueue;

	/**
	 * Message ids matched against the first '^' field in parseAsciiStream1.
	 */
	private String ID_LOGIN = "1000";
	private String ID_ORDER = "1010";
	private String ID_SpreadOrder = "1040";
	private String ID_REPORT = "1020";

	/**
	 * Returns either the cached rows or a single-entry report array that is marked
	 * download-complete and carries the error message.
	 */
	public Response getBhavCopyReport(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlBhavCopy = "{call GetBhavCopyInfo(?,?,?)}";

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getBhavCopyReport: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlBhavCopy);

			callStoredProc.setString(1, report.exchange);
			callStoredProc.registerOutParameter(2, Types.INTEGER);
			callStoredProc.registerOutParameter(3, Types.VARCHAR);

			// The out parameters are read only after the result set has been consumed by
			// processResultSet.
			rs = callStoredProc.executeQuery();

			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
			// The error code and message come from the procedure only when rows were processed.
			// Otherwise the report keeps whatever error code it already had.
			if (rs != null && reports.processResultSet(rs)) {

				report.setErrorCode(callStoredProc.getInt(2));
				report.setMessage(callStoredProc.getString(3));
				
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getBhavCopyReport: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getBhavCopyReport: User " + report.requestedBy + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}
			callStoredProc.close();
			callStoredProc = null;

			if (rs != null) {
				rs = null;
			}

			// The caller's buffer is cleared only after the statement is closed and the result has
			// been captured into reports.
			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());

			Response response;
			if (reports.getRowSet().size() > 0 && report.getErrorCode() == 0) {
				response = getResponse(reports);
			} else {
				// With no rows or a nonzero error, the client still gets one report with an empty
				// result list. Its last record equals its total record count, so for example a
				// total of 0 gives a last record of 0.
				Report[] emptySet = new Report[1];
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
			
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getBhavCopyReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}

			// This message and the one in the generic catch below differ by one '^' after -1.
			return new Response(-1, "1020^-1TradeAnywhereExecution.getBhavCopyReport:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getBhavCopyReport: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getBhavCopyReport:  No Record Found...", null);
		}
	}

	@Override
	public void captureStatistics() {
		new Statistics(DBConnections);
	}

	public ConnectionPool getConnectionPool() {
		return DBConnections;
	}

	/**
	 * A blank authentication key gets the default pool. Otherwise the key, upper-cased, is looked
	 * up in userServerMap, and server id 0 means the server must be resolved from the master
	 * database.
	 */
	public ConnectionPool getConnectionPool(String authenticationKey, int authenticationType) throws Exception {
		int oreServerID = 0;
		String serverID = null;
		ConnectionPool userConnectionPool = null;
		Connection defaultConnection = null;

		if (authenticationKey == null || authenticationKey.trim().equals("")) {
			return DBConnections;
		}
		// String.valueOf turns a missing map entry into the text "null", so serverID is never null
		// here; only a mapped value of 0 reaches the database lookup below.
		serverID = String.valueOf(userServerMap.get(authenticationKey.toUpperCase()));
		if (serverID != null) {
			oreServerID = Integer.parseInt(serverID);
		}
		if (oreServerID == 0) {
			ConnectionPool pool = (ConnectionPool) connectionPoolManager.get(masterDBId);
			defaultConnection = pool.getConnection();
			belmebexLogger.debug("AuthType is:" + authenticationType);
			belmebexLogger.debug("AuthKey is:" + authenticationKey);
			oreServerID = getServerNameFromDB(authenticationType, authenticationKey, defaultConnection);
			belmebexLogger.debug("Server is:" + oreServerID);
			// The borrowed master connection goes back to its pool before the per-server pool is
			// picked. If getServerNameFromDB throws, this line is skipped.
			pool.returnConnection(defaultConnection);
		}
		userConnectionPool = (ConnectionPool) connectionPoolManager.get(oreServerID);
		// Fails when the resolved server id has no configured pool, so callers never receive a
		// null pool.
		if (userConnectionPool == null) {
			throw new Exception("Server not configured properly. Could not find Database for " + authenticationKey);
		}

		return userConnectionPool;
	}

	/**
	 * Each request type formats itself. Any other payload, including null, becomes an empty
	 * string.
	 */
	public String getString(Response response) {

		Object obj = response.getObject();
		if (obj instanceof TradeAnywhereLogin)
			return ((TradeAnywhereLogin) obj).getString((TradeAnywhereLogin) obj);
		else if (obj instanceof TradeAnywhereOrder)
			return ((TradeAnywhereOrder) obj).getString((TradeAnywhereOrder) obj);
		else if (obj instanceof TradeAnywhereReport)
			return ((TradeAnywhereReport) obj).getString((TradeAnywhereReport) obj);
		else if (obj instanceof TradeAnywhereTradingMessage)
			return ((TradeAnywhereTradingMessage) obj).getString((TradeAnywhereTradingMessage) obj);
		else {
			return "";
		}

	}

	/**
	 * Only cached reports are paged by setOfRecs and position; other payloads ignore both values.
	 */
	public String getString(Response response, int setOfRecs, int position) {
		Object obj = response.getObject();
		if (obj instanceof TradeAnywhereCachedReport) {
			return ((TradeAnywhereCachedReport) obj).getString((TradeAnywhereCachedReport) obj, setOfRecs, position);
		} else
			return getString(response);
	}

	/**
	 * Expected layout is messageId^errorCode^msgLen^message, with the message body itself split by
	 * '$'. Two or three '^' fields make nextToken throw. A body with fewer than two '$' fields, or
	 * an unknown messageId, yields null.
	 */
	public Object parseAsciiStream1(String data) {
		Object obj = null;

		String messageId = "";
		String errorCode = "";
		String msgLen = "";
		String message = "";

		StringTokenizer token = new StringTokenizer(data, "^");
		if (token.countTokens() <= 1) {
			return null;
		}
		messageId = token.nextToken();
		errorCode = token.nextToken();
		msgLen = token.nextToken();
		message = token.nextToken();

		StringTokenizer st = new StringTokenizer(message, "$");
		if (st.countTokens() <= 1) {
			return null;
		}
		if (messageId.equalsIgnoreCase(ID_LOGIN)) {
			TradeAnywhereLogin login = new TradeAnywhereLogin();
			obj = login.makeObjectFromString(message);
		} else if (messageId.equalsIgnoreCase(ID_ORDER)) {
			TradeAnywhereOrder order = new TradeAnywhereOrder();
			obj = order.makeObjectFromString(message);
		} else if (messageId.equalsIgnoreCase(ID_SpreadOrder)) {
			TradeAnywhereSpreadOrder order = new TradeAnywhereSpreadOrder();
			obj = order.makeObjectFromString(message);
		} else if (messageId.equalsIgnoreCase(ID_REPORT)) {
			TradeAnywhereReport report = new TradeAnywhereReport();
			obj = report.makeObjectFromString(message);
		}

		return obj;
	}

	/**
	 * Any exception while building the FTResponse is turned into an error response instead of
	 * being thrown.
	 */
	public Response getResponse(Report rowSet) {
		Response response = null;

		try {

			response = new FTResponse(rowSet.getErrorCode(), rowSet.getReportName() + ": " + rowSet.getMessage(), rowSet, true);
			return response;
		} catch (Exception e) {
			return errorResponse(e);
		}
	}

	// Connection failures (or an unknown SQL state) mark the user's database as failed.
	private boolean checkSQLStatus(SQLException sqlEx, String clientCode, String requestedBy) {
		String key = null;
		int databaseId = 0;
		try {
			if (sqlEx.getSQLState() == null || sqlEx.getSQLState().equalsIgnoreCase("08S01") || sqlEx.getSQLState().equalsIgnoreCase("S0001")) {
				if (requestedBy != null && !requestedBy.equals("")) {
					if (clientCode != null && clientCode.trim().length() > 0 && !clientCode.trim().equalsIgnoreCase("ALL") && !clientCode.trim().equalsIgnoreCase(requestedBy))
						key = clientCode;
					else
						key = requestedBy;
				} else {
					key = clientCode;
				}
				// In dedicated mode the master database is always the one marked failed. Only
				// non-dedicated mode maps the user to their own server id.
				databaseId = masterDBId;
				if (!dedicated) {
					Object tmp = userServerMap.get(key);
					if (tmp != null) {
						databaseId = Integer.parseInt(String.valueOf(tmp));
					}
				}

				// Any other SQL state returns false, and callers then answer with a plain -1 "No
				// Record Found" response instead of the DB-failure response.
				return getDBFailOver(databaseId);

			} else {
				return false;
			}
		} catch (Exception ex) {
			belmebexLogger.error("Exception while checking the health status --> " + ex);
		}
		return false;

	}

	/**
	 * This always reports true after queuing the database id for the failover handler and starting
	 * it.
	 */
	private boolean getDBFailOver(int databaseId) {
		DBFailoverHandler.getInstance().addFailedDB(databaseId);
		DBFailoverHandler.getInstance().start();
		return true;
	}

	/**
	 * Only orders and reports are stamped with the DB-failure code. Other objects give a null
	 * payload.
	 */
	private Object getResponseForDBError(Object requestObj) {

		if (requestObj instanceof TradeAnywhereOrder) {
			TradeAnywhereOrder order = ((TradeAnywhereOrder) requestObj);
			order.setErrorCode(DBFAILEDRESPONSECODE);
			order.setMessage(DB_OP_FAILED_MSG);
		} else if (requestObj instanceof TradeAnywhereReport) {
			TradeAnywhereReport report = ((TradeAnywhereReport) requestObj);
			report.setErrorCode(DBFAILEDRESPONSECODE);
			report.setMessage(DB_OP_FAILED_MSG);
		} else {
			return null;
		}

		return requestObj;
	}

	/**
	 * Only packets longer than one character after trimming are sent. A null queue name leaves
	 * status true, so the order's current error code is returned as if the send had succeeded.
	 */
	public int sendPacket(String queueName, String packetToQueue, CallableStatement callStoredProc, Connection conn, TradeAnywhereOrder order, int packetNo, String tranID) {

		boolean status = true;
		if (packetToQueue != null && packetToQueue.trim().length() > 1) {
			if (queueName != null) {
				status = tradeSendToQueue.MQSend(packetToQueue, queueName);
			}

			if (!status) {
				return rejectOrder(queueName, callStoredProc, conn, order, packetNo, tranID);
			} else {
				belmebexLogger.debug("Message sent to queue successfully");
			}
		}
		return order.getErrorCode();
	}

	/**
	 * The rejection is first recorded through OREAddOrderResponse with code -99800, and only then
	 * is the order object updated. If that call throws, the order is left untouched and
	 * Integer.MAX_VALUE is returned.
	 */
	private int rejectOrder(String queueName, CallableStatement callStoredProc, Connection conn, TradeAnywhereOrder order, int packetNo, String tranId) {

		try {
			String sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";

			callStoredProc = conn.prepareCall(sqlPlaceOrder);
			callStoredProc.setString(1, tranId);
			callStoredProc.setString(2, order.getExchange());
			callStoredProc.setString(3, null);
			callStoredProc.setInt(4, -99800);
			callStoredProc.setString(5, "Error while placing Margin Plus Order in Queue" + queueName);
			callStoredProc.setDouble(6, 0.0);
			callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
			callStoredProc.execute();

			callStoredProc.close();
			callStoredProc = null;

			// packetNo selects which leg of the order carries the error: 1 is the main order, 2
			// clears the stop-loss transaction id, and 3 clears the target transaction id. Any
			// other number only records the rejection in the database.
			switch (packetNo) {
			case 1:
				order.setErrorCode(-99800);
				order.setMessage("Operation failed due to system internal queue error, kindly try after some time.");
				break;
			case 2:
				order.setErrorCode2(-99800);
				order.setMessage2("Operation failed due to system internal queue error, kindly try after some time.");
				order.setTranIDSL(null);
				break;
			case 3:
				order.setErrorCode3(-99800);
				order.setMessage3("Operation failed due to system internal queue error, kindly try after some time.");
				order.setTranIDTP(null);
				break;
			}
			
			if (order.getErrorCode() == 0) {
				belmebexLogger.debug("Error while placing Margin Plus Order in Queue :" + queueName);
			}

			// -9980 is a sentinel that getOrderResponse turns into response code -99800;
			// Integer.MAX_VALUE maps to "Server Error."
			return -9980;
		} catch (Exception eR) {
			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + eR.getLocalizedMessage());
			return Integer.MAX_VALUE;
		}

	}

	private Response getOrderResponse(int code, TradeAnywhereOrder order) {

		Response response = null;
		switch (code) {

		case -9980:
			response = new Response(-99800, "Place margin plus order rejected due to system error, kindly try after some time.", order);
			break;
		case Integer.MAX_VALUE:
			response = new Response(Integer.MAX_VALUE, "Server Error.", null);
			break;
		default:
			response = new Response(order.getErrorCode(), order.getMessage(), order);
			break;
		}

		return response;
	}

	/**
	 * The procedure's out code and message are returned directly, and the report is marked
	 * download-complete even when the code is nonzero.
	 */
	public Response updateDealerClientMap(TradeAnywhereReport report, Connection conn, Object buffer) {

		CallableStatement callStoredProc = null;
		String sqlUpdateDealerClientMap = "{call OREUpdateDynamicDealerActiveClientMap(?,?,?,?,?)}";
		try {
			belmebexLogger.debug("updateDealerClientMap: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlUpdateDealerClientMap);
			callStoredProc.setString(1, report.requestedBy);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.dealerLoginName);
			callStoredProc.registerOutParameter(4, Types.INTEGER);
			callStoredProc.registerOutParameter(5, Types.VARCHAR);
			callStoredProc.execute();
			
			int errorCode = callStoredProc.getInt(4);
			String message = callStoredProc.getString(5);
			report.setErrorCode(errorCode);
			report.setMessage(message);
			report.setDloadCompleted(true);

			return new Response(errorCode, message, report);
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.updateDealerClientMap: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}

			return new Response(-1, "TradeAnywhereExecution.updateDealerClientMap:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.updateDealerClientMap: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, "No Records Found", null);
		}

	}

	public Response getClientMTFPosition(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlMTFReport = "{call OREClientMTFPositionMIS(?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {

			belmebexLogger.debug("getClientMTFPosition: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlMTFReport);

			callStoredProc.setString(1, report.sessionNo);	
			
			// Source 7 passes the requester and source 6 passes the client code. Any other source
			// leaves parameter 2 unset.
			if(report.source == 7) {
				callStoredProc.setString(2, report.requestedBy);	
			}else if(report.source == 6) {
				callStoredProc.setString(2, report.clientCode);	
			}			
			
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.requestedBy);
			callStoredProc.setInt(5, report.getReportType());
			callStoredProc.registerOutParameter(6, Types.INTEGER);
			callStoredProc.registerOutParameter(7, Types.VARCHAR);

			// execute returns false when the first result is an update count. In that case rs
			// stays null and the report keeps its prior error code.
			boolean flag = callStoredProc.execute();
			if (flag) {
				rs = callStoredProc.getResultSet();
			}

			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
			if (rs != null && reports.processResultSet(rs)) {
				
				report.setErrorCode(callStoredProc.getInt(6));
				report.setMessage(callStoredProc.getString(7));
			}
			
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getClientMTFPosition: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getClientMTFPosition: User " + report.requestedBy + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;

			if (rs != null) {
				rs = null;
			}

			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());

			Response response;
			// Unlike getBhavCopyReport, this method guards against a null row set before checking
			// its size.
			if (reports.getRowSet() != null && reports.getRowSet().size() > 0 && report.getErrorCode() == 0) {
				response = getResponse(reports);
			} else {
				Report[] emptySet = new Report[1];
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
			
		}  catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getClientMTFPosition: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}

			return new Response(-1,  "TradeAnywhereExecution.getClientMTFPosition:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getClientMTFPosition: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, "No Records Found", null);
		}
	}

}
