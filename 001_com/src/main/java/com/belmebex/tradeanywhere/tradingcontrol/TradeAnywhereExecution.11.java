package com.belmebex.tradeanywhere.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.statistics.Statistics;
import com.belmebex.tradeanywhere.tradingapi.DBFailoverHandler;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class TradeAnywhereExecution extends FinalExecution {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	private ConnectionPool DBConnections = null;
	private HashMap<Integer, ConnectionPool> connectionPoolManager;
	private HashMap userServerMap;

	private boolean dedicated = true;

	private TradeAnywhereOrderToQueue tradeSendToQueue;


	public Response getBhavCopyReport(TradeAnywhereReport report, Connection conn, Object bI) {
		CallableStatement callStoredProc = null;
		ResultSet rs = null;
		String sqlBhavCopy = "{call GetBhavCopyInfo(?,?,?)}";

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getBhavCopyReport: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlBhavCopy);
			callStoredProc.setString(1, report.exchange);

			callStoredProc.registerOutParameter(2, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(3, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			// The OUT error code and message are copied only when processResultSet succeeds.
			// Otherwise the report keeps whatever error code and message it already had.
			if (rs != null && report.processResultSet(rs)) {
				report.setErrorCode(callStoredProc.getInt(2));
				report.setMessage(callStoredProc.getString(3));
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getBhavCopyReport: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getBhavCopyReport: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");

			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			// The caller's buffer is cleared only after the statement is closed and the chunks are
			// about to be built. bI may be null.
			if (bI != null) ((BufferInterface) bI).clearBuffer();
			// Builds one Report per chunk in the temp list. If that list is empty, the later
			// reports[length - 1] access throws, and the generic catch turns it into a "No Records
			// Found" response.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// The divisor drops by one per chunk, so the last record mark grows toward the
				// total. With 300 records in 3 chunks: 300/3=100, 300/2=150, 300/1=300. The final
				// chunk always gets the full total.
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			// For multiple chunks, only the last one is marked complete. Its last record mark
			// already equals the total from the loop above.
			if (reports.length > 1) {
				reports[(reports.length - 1)].setDownloadComplete();
				return new Response(report.getErrorCode(),
						new StringBuilder().append(report.getReportName()).append(": ").append(report.getMessage()).toString(), reports);
			}

			// For a single chunk, the loop already set lastRecord to total/1. Setting it again
			// from the report's own total keeps it equal to the total.
			reports[(reports.length - 1)].setDownloadComplete();
			reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
			return new Response(report.getErrorCode(),
					new StringBuilder().append(report.getReportName()).append(": ").append(report.getMessage()).toString(), reports);
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getBhavCopyReport: Exception occurred "
					+ sqlEx.getLocalizedMessage(), sqlEx);
			// For a connection-level SQL state, the user's database is queued for failover, and
			// the caller gets the DB failure code with the report marked the same way. Any other
			// SQL error is reported as "No Record Found".
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			return new Response(-1, "TradeAnywhereExecution.getBhavCopyReport:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getBhavCopyReport: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, new StringBuilder().append(report.getReportName()).append(": No Records Found").toString(),
					null);
		}

	}

	public Response getVarMarginReport(TradeAnywhereReport report, Connection conn, Object bI) {
		CallableStatement callStoredProc = null;
		ResultSet rs = null;

		String sqlVarMargin = "{call OREGetVarMargin(?,?,?)}";

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getVarMarginReport: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlVarMargin);
			callStoredProc.setString(1, report.exchange);

			callStoredProc.registerOutParameter(2, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(3, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null && report.processResultSet(rs)) {
				report.setErrorCode(callStoredProc.getInt(2));
				report.setMessage(callStoredProc.getString(3));
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getVarMarginReport: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getVarMarginReport: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");

			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			if (bI != null) ((BufferInterface) bI).clearBuffer();
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Same chunk split as the BhavCopy report: total divided by the count of chunks
				// remaining, so the last chunk carries the full total.
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			if (reports.length > 1) {
				reports[(reports.length - 1)].setDownloadComplete();
				return new Response(report.getErrorCode(),
						new StringBuilder().append(report.getReportName()).append(": ").append(report.getMessage()).toString(), reports);
			}

			reports[(reports.length - 1)].setDownloadComplete();
			reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
			return new Response(report.getErrorCode(),
					new StringBuilder().append(report.getReportName()).append(": ").append(report.getMessage()).toString(), reports);
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getVarMarginReport: Exception occurred "
					+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			return new Response(-1, "TradeAnywhereExecution.getVarMarginReport:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getVarMarginReport: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, new StringBuilder().append(report.getReportName()).append(": No Records Found").toString(),
					null);
		}

	}

	public Response getInitialMarginReport(TradeAnywhereReport report, Connection conn, Object bI) {
		CallableStatement callStoredProc = null;
		ResultSet rs = null;

		// Seven parameters: five inputs (exchange, session, source, user, scrip), then the error
		// code and message as OUT parameters 6 and 7.
		String sqlInitialMargin = "{call OREInitialMarginMIS(?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getInitialMarginReport: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlInitialMargin);
			callStoredProc.setString(1, report.exchange);
			callStoredProc.setString(2, report.sessionNo);
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.requestedBy);
			callStoredProc.setString(5, report.scrip);
			callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null && report.processResultSet(rs)) {
				report.setErrorCode(callStoredProc.getInt(6));
				report.setMessage(callStoredProc.getString(7));
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getInitialMarginReport: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getInitialMarginReport: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");

			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			if (bI != null) ((BufferInterface) bI).clearBuffer();
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Same chunk split as the BhavCopy report: total divided by the count of chunks
				// remaining, so the last chunk carries the full total.
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			if (reports.length > 1) {
				reports[(reports.length - 1)].setDownloadComplete();
				return new Response(report.getErrorCode(),
						new StringBuilder().append(report.getReportName()).append(": ").append(report.getMessage()).toString(), reports);
			}

			reports[(reports.length - 1)].setDownloadComplete();
			reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
			return new Response(report.getErrorCode(),
					new StringBuilder().append(report.getReportName()).append(": ").append(report.getMessage()).toString(), reports);
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getInitialMarginReport: Exception occurred "
					+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			return new Response(-1, "TradeAnywhereExecution.getInitialMarginReport:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getInitialMarginReport: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, new StringBuilder().append(report.getReportName()).append(": No Records Found").toString(),
					null);
		}

	}

	@Override
	public void captureStatistics() {
		new Statistics(this.DBConnections);
	}

	
	public ConnectionPool getConnectionPool() {
		return this.DBConnections;
	}


	
	public ConnectionPool getConnectionPool(String authenticationKey, int authenticationType) throws Exception {
		int oreServerID = 0;
		String serverID = null;
		ConnectionPool userConnectionPool = null;
		Connection defaultConnection = null;
		if (authenticationKey != null && !(authenticationKey.trim().equals(""))) {

			// Keys in userServerMap are looked up in upper case, so an authentication key matches
			// regardless of case. The mapped value is parsed as an integer server id.
			Object mappedServer = userServerMap.get(authenticationKey.toUpperCase());
			serverID = mappedServer == null ? null : String.valueOf(mappedServer);
			if (serverID != null) oreServerID = Integer.parseInt(serverID);

			// Unknown users are resolved through the master database
			if (oreServerID == 0) {
				ConnectionPool pool = (ConnectionPool) connectionPoolManager.get(this.masterDBId);
				defaultConnection = pool.getConnection();

				belmebexLogger.debug("AuthType is:" + authenticationType);

				belmebexLogger.debug("AuthKey is:" + authenticationKey);

				oreServerID = getServerNameFromDB(authenticationType, authenticationKey, defaultConnection);

				belmebexLogger.debug("Server is:" + oreServerID);

				pool.returnConnection(defaultConnection);
			}
			// An id with no configured pool, including one the database lookup could not resolve,
			// ends in an exception rather than a fallback pool.
			userConnectionPool = (ConnectionPool) connectionPoolManager.get(oreServerID);
			if (userConnectionPool != null) {

				return userConnectionPool;
			} else {

				throw new Exception("Server not configured properly. Could not find Database for " + authenticationKey);
			}
		}

		// A null or blank authentication key gets the default pool.
		return this.DBConnections;
	}

	

	

	// Marks the user's database as failed when the SQL state is missing or signals a lost connection
	private boolean checkSQLStatus(SQLException sqlEx, String clientCode, String requestedBy) {
		String key = null;
		int databaseId = 0;
		try {
			// A null SQL state, 08S01 or S0001 is treated as a database health problem. Any other
			// state returns false, and no failover happens.
			if (sqlEx.getSQLState() == null
					|| (sqlEx.getSQLState().equalsIgnoreCase("08S01") || sqlEx.getSQLState().equalsIgnoreCase("S0001"))) {
				if (requestedBy != null && requestedBy != "") {
					// The client code is used as the key only when it is set, is not ALL, and
					// differs from the requester. Otherwise the requester is the key. A missing
					// requester falls back to the client code.
					if (clientCode != null && clientCode.trim().length() > 0 && !clientCode.trim().equalsIgnoreCase("ALL")
							&& !clientCode.trim().equalsIgnoreCase(requestedBy)) {
						key = clientCode;
					} else {
						key = requestedBy;
					}
				} else {
					key = clientCode;
				}
				databaseId = this.masterDBId;
				// In dedicated mode the master database is always the one failed over. Per-user
				// mapping applies only when not dedicated.
				if (!this.dedicated) {
					// Here the key is looked up as given, not upper-cased as in getConnectionPool.
					Object tmp = userServerMap.get(key);
					if (tmp != null) {
						String db = String.valueOf(tmp);
						databaseId = Integer.parseInt(db);
					}
				}
				return getDBFailOver(databaseId);
			}

			return false;
		} catch (Exception ex) {
			belmebexLogger.error("Exception while checking the health status --> " + ex);
		}
		return false;
	}

	/**
	 * Always returns true once the database id is queued, so any connection-level SQL state yields
	 * a DB failure response.
	 */
	private boolean getDBFailOver(int databaseId) {
		DBFailoverHandler.getInstance().addFailedDB(databaseId);
		DBFailoverHandler.getInstance().start();
		return true;
	}

	/**
	 * Only orders and reports are stamped with the DB failure code and message. Any other type
	 * yields null.
	 */
	private Object getResponseForDBError(Object requestObj) {
		if (requestObj instanceof TradeAnywhereOrder) {
			TradeAnywhereOrder order = (TradeAnywhereOrder) requestObj;
			order.setErrorCode(DBFAILEDRESPONSECODE);
			order.setMessage(DB_OP_FAILED_MSG);
		} else if (requestObj instanceof TradeAnywhereReport) {
			TradeAnywhereReport report = (TradeAnywhereReport) requestObj;
			report.setErrorCode(DBFAILEDRESPONSECODE);
			report.setMessage(DB_OP_FAILED_MSG);
		} else {
			return null;
		}
		return requestObj;
	}

	public int sendPacket(String queueName, String packetToQueue, CallableStatement callStoredProc, Connection conn,
			TradeAnywhereOrder order, int packetNo, String tranId) {
		boolean status = true;
		if (packetToQueue != null && !packetToQueue.isEmpty()) {
	    	System.out.println(queueName+packetToQueue);
			// A null queue name skips sending, and status stays true, so the packet counts as
			// sent.
			if (queueName != null) status = tradeSendToQueue.MQSend(packetToQueue, queueName);
			if (!status)
				return rejectOrder(queueName, callStoredProc, conn, order, packetNo, tranId);
			belmebexLogger.debug("Message sent to queue successfully");

		}
		// Returns the order's current error code, not a send status.
		return order.getErrorCode();
	}

	private int rejectOrder(String queueName, CallableStatement callStoredProc, Connection conn, TradeAnywhereOrder order,
			int packetNo, String tranId) {
		try {
			// Records the queue failure in the database against the transaction id with code
			// -99800. This happens before the order object itself is updated.
			String sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";

			callStoredProc = conn.prepareCall(sqlPlaceOrder);
			callStoredProc.setString(1, tranId);
			callStoredProc.setString(2, order.getExchange());
			callStoredProc.setString(3, null);
			callStoredProc.setInt(4, -99800);
			callStoredProc.setString(5, "Error while placing Margin Plus Order in Queue" + queueName);
			callStoredProc.setDouble(6, 0);
			callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
			callStoredProc.execute();
			callStoredProc.close();
			callStoredProc = null;
			// packetNo selects which leg gets the error. Packet 1 uses the base order fields.
			// Packets 2 and 3 require a TradeAnywhereMarginOrder and clear the stop loss or target
			// transaction id. Any other number leaves the order untouched.
			switch (packetNo) {
				case 1 :
					order.setErrorCode(-99800);
					order.setMessage("Operation failed due to system internal queue error, kindly try after some time.");
					break;
				case 2 :
					((TradeAnywhereMarginOrder) order).setErrorCode2(-99800);
					((TradeAnywhereMarginOrder) order)
							.setMessage2("Operation failed due to system internal queue error, kindly try after some time.");
					((TradeAnywhereMarginOrder) order).setTranIDSL(null);
					break;
				case 3 :
					((TradeAnywhereMarginOrder) order).setErrorCode3(-99800);
					((TradeAnywhereMarginOrder) order)
							.setMessage3("Operation failed due to system internal queue error, kindly try after some time.");
					((TradeAnywhereMarginOrder) order).setTranIDTP(null);
					break;
			}
			// After packets 2 or 3 the main error code can still be 0, and only then is this line
			// logged.
			if (order.getErrorCode() == 0)
				belmebexLogger.debug("Error while placing Margin Plus Order in Queue :" + queueName);
			// -9980 is the marker that getOrderResponse maps to a -99800 rejection response.
			return -9980;
		} catch (Exception eR) {
			belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + eR.getLocalizedMessage());
			// Integer.MAX_VALUE signals that writing the rejection itself failed. getOrderResponse
			// maps it to "Server Error."
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Translates sendPacket and rejectOrder codes into responses. Any other code passes through
	 * the order's own error code and message.
	 */
	private Response getOrderResponse(int code, TradeAnywhereOrder order) {
		Response response = null;
		switch (code) {
			case Integer.MAX_VALUE :
				response = new Response(Integer.MAX_VALUE, "Server Error.", null);
				break;
			case -9980 :
				response = new Response(-99800,
						"Place margin plus order rejected due to system error, kindly try after some time.", order);
				break;
			default :
				response = new Response(order.getErrorCode(), order.getMessage(), order);
		}
		return response;
	}
}
