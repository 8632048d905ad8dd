package com.belmebex.fadtrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.tradingapi.DBFailoverHandler;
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
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Connection pool selection, message parsing, report and order request
 * handling against the database, and DB failover checks.
 */
public class TradeAnywhereExecution extends FinalExecution {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(TradeAnywhereExecution.class);
	private ConnectionPool DBConnections = null;

	private HashMap<Integer, ConnectionPool> connectionPoolManager;
	private HashMap userServerMap;

	/**
	 * When true, failures are always attributed to the master database.
	 */
	private boolean dedicated = true;

	/**
	 * Message ids matched against the first '^' field of incoming text.
	 */
	private String ID_LOGIN = "1000";

	private String ID_ORDER = "1010";

	private String ID_SpreadOrder = "1040";
	
	private String ID_REPORT = "1020";

	/**
	 * Resolves the pool for an account. A blank or null key returns the default DBConnections
	 * pool, which may still be null.
	 */
	public ConnectionPool getConnectionPool(String authenticationKey,
			int authenticationType) throws Exception {
		int oreServerID = 0;
		String serverID = null;
		ConnectionPool userConnectionPool = null;
		Connection defaultConnection = null;
		if (authenticationKey != null && authenticationKey.trim().length() > 0) {
			// The map is keyed by the upper-cased authentication key, so lookups are
			// case-insensitive only if entries were stored upper-cased.
			Object mappedServer = userServerMap.get(authenticationKey
					.toUpperCase());
			serverID = mappedServer != null ? String.valueOf(mappedServer) : null;
			if (serverID != null) {
				oreServerID = Integer.parseInt(serverID);
			}

			// Server id 0 means "not mapped". The master database is then asked for the server,
			// and the borrowed connection goes back to the master pool.
			if (oreServerID == 0) {
				ConnectionPool pool = connectionPoolManager.get(masterDBId);
				defaultConnection = pool.getConnection();
				belmebexLogger.debug("AuthType is:" + authenticationType);
				belmebexLogger.debug("AuthKey is:" + authenticationKey);
				oreServerID = getServerNameFromDB(authenticationType,
						authenticationKey, defaultConnection);
				belmebexLogger.debug("Server is:" + oreServerID);

				// If getServerNameFromDB throws, this return is skipped, so the master connection
				// is not handed back.
				pool.returnConnection(defaultConnection);

			}

			userConnectionPool = connectionPoolManager.get(oreServerID);
			// An id that has no configured pool, including a 0 from the database lookup unless a
			// pool is registered under 0, is reported as a configuration error rather than falling
			// back to the default pool.
			if (userConnectionPool == null) {
				throw new Exception(
						"Server not configured properly. Could not find Database for "
								+ authenticationKey);
			} else {
				return userConnectionPool;
			}
		}
		return DBConnections;
	}

	/**
	 * The input is split on '^' into message id, error code, length and body. The body must
	 * contain at least two '$'-separated fields, otherwise this returns null.
	 */
	public Object parseAsciiStream(String data) {
		Object obj = null;
		String messageId = "";
		String errorCode = "";
		String msgLen = "";
		String message = "";
		StringTokenizer token = new StringTokenizer(data, "^");
		// A string with a single '^' field or none is rejected here.
		if (token.countTokens() <= 1) {
			return null;
		}
		messageId = token.nextToken();
		errorCode = token.nextToken();
		msgLen = token.nextToken();
		// Only the body is passed on to the parsers. The error code and length fields are read and
		// then ignored.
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
		} else if (messageId.equalsIgnoreCase("1050")) {
			TradeAnywhereMiscServices report = new TradeAnywhereMiscServices();
			obj = report.makeObjectFromString(message);
		}

		return obj;
	}

	public Response getBrokeragaeReport(TradeAnywhereReport report,
			Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlViewBrokerage = "{call OREViewBrokerage(?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.debug("getBrokerageReport: User " + report.requestedBy
							+ " requested for report.");
			callStoredProc = conn.prepareCall(sqlViewBrokerage);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.requestedBy);
			callStoredProc.setInt(4, report.source);
			callStoredProc.registerOutParameter(5, Types.INTEGER);
			callStoredProc.registerOutParameter(6, Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				// OUT parameters are read only when processResultSet returns true. Otherwise the
				// report keeps its existing error code and message, and those values decide the
				// log line and the Response.
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(5));
					report.setMessage(callStoredProc.getString(6));
				}
			}

			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getBrokerageReport: User "
						+ report.requestedBy + "'s"
						+ " request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info("getBrokerageReport: User "
						+ report.requestedBy + "'s"
						+ " request for report was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");				
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			// The caller's buffer is cleared only after the stored procedure has finished and its
			// outputs have been read. The paged reports built below replace whatever the buffer
			// held.
			if (bI != null) {
				((BufferInterface) bI).clearBuffer();
			}
			Report[] reports = new Report[report.getTempList().size()];

			int size = reports.length;

			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Each page's last-record value is the total divided by a countdown that starts at
				// the page count. For 100 records over 4 pages this gives 25, 33, 50 and 100,
				// using integer division, so only the final page reports the full total.
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			Response response;
			// The last page is always flagged as download complete so the client knows no further
			// pages follow.
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			} else {
				// With a single page the countdown value is already the total. The last record is
				// set explicitly, and that page is also the one marked complete.
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1]
						.getTotalNoOfRecords());
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}

			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn(
					"TradeAnywhereExecution.getBrokeragaeReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			// A failover-type SQL error marks the database as failed and returns the DB-failed
			// code with the report itself. Any other SQL error returns -1 with a caret-delimited
			// text and no payload.
			if (checkSQLStatus(sqlEx,report.clientCode,report.requestedBy)) 
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, 
						getResponseForDBError(report));			
			return new Response(-1,
					"1020^-1^TradeAnywhereExecution.getBrokeragaeReport: No Record Found.."
							+ sqlEx.getLocalizedMessage(), null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getBrokeragaeReport: Exception occurred "
							+ e.getLocalizedMessage());
			return new Response(-1,
					"1020^-1^TradeAnywhereExecution.getBrokeragaeReport: No Record Found...", null);
		}
	}

	public Response getOIHistory(TradeAnywhereReport report, Connection conn,
			Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlOIHistory = "{call OREGetOIDetails(?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getOIHistoryReport: User " + report.requestedBy
					+ " requested for report.");
			callStoredProc = conn.prepareCall(sqlOIHistory);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			// Parameter order differs from OREViewBrokerage: here source comes before requestedBy.
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.requestedBy);
			callStoredProc.registerOutParameter(5, Types.INTEGER);
			callStoredProc.registerOutParameter(6, Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(5));
					report.setMessage(callStoredProc.getString(6));
				}
			}

			if (report.getErrorCode() != 0) {
				// This method logs under the getBrokerageReport label.
				belmebexLogger.debug("getBrokerageReport: User "
						+ report.requestedBy + "'s"
						+ " request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info("getBrokerageReport: User "
						+ report.requestedBy + "'s"
						+ " request for report was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");
						
				
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			if (bI != null) {
				((BufferInterface) bI).clearBuffer();
			}
			Report[] reports = new Report[report.getTempList().size()];

			int size = reports.length;

			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			Response response;
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1]
						.getTotalNoOfRecords());
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}

			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getOIHistory: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx,report.clientCode,report.requestedBy)) 
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, 
						getResponseForDBError(report));
			
			return new Response(-1,
					"1020^-1^TradeAnywhereExecution.getOIHistory: No Record Found.."
							+ sqlEx.getLocalizedMessage(), null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getOIHistory: Exception occurred "
							+ e.getLocalizedMessage());
			return new Response(-1,
					"1020^-1^TradeAnywhereExecution.getOIHistory: No Record Found...", null);
		}
	}
	
	
	public Response getFNOApprovedHairCutReport(TradeAnywhereReport report,
			Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlOIHistory = "{call OreFNOApprovedSecurities_HaircutMIS(?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {

			belmebexLogger.debug("getFNOApprovedHairCutReport: User "
					+ report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlOIHistory);
			// This procedure takes a timestamp at position 5, and its OUT parameters are at
			// positions 6 and 7.
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setInt(2, report.source);
			callStoredProc.setString(3, report.requestedBy);
			callStoredProc.setString(4, report.clientCode);
			callStoredProc.setString(5, report.timeStamp);

			callStoredProc.registerOutParameter(6, Types.INTEGER);
			callStoredProc.registerOutParameter(7, Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(6));
					report.setMessage(callStoredProc.getString(7));
				}
			}

			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getFNOApprovedHairCutReport: User "
						+ report.requestedBy + "'s"
						+ " request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info("getFNOApprovedHairCutReport: User "
						+ report.requestedBy + "'s"
						+ " request for report was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			if (bI != null) {
				((BufferInterface) bI).clearBuffer();
			}
			Report[] reports = new Report[report.getTempList().size()];

			int size = reports.length;

			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			Response response;
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1]
						.setLastRecord(reports[reports.length - 1]
								.getTotalNoOfRecords());
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}

			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getFNOApprovedHairCutReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			return new Response(
					-1,
					"1020^-1^TradeAnywhereExecution.getFNOApprovedHairCutReport: No Record Found.."
							+ sqlEx.getLocalizedMessage(), null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getFNOApprovedHairCutReport: Exception occurred "
							+ e.getLocalizedMessage());
			return new Response(-1,
					"1020^-1^TradeAnywhereExecution.getFNOApprovedHairCutReport: No Record Found...",
					null);
		}
	}
	
	/**
	 * Dispatches on the payload's runtime type. A null or unrecognised payload yields an empty
	 * string.
	 */
	public String getString(Response response) {
		Object obj = response.getObject();

		if (obj instanceof TradeAnywhereLogin)
			return ((TradeAnywhereLogin) obj)
					.getString((TradeAnywhereLogin) obj);
		else if (obj instanceof TradeAnywhereOrder)
			return ((TradeAnywhereOrder) obj)
					.getString((TradeAnywhereOrder) obj);
		else if (obj instanceof TradeAnywhereReport)
			return ((TradeAnywhereReport) obj)
					.getString((TradeAnywhereReport) obj);
		else if (obj instanceof TradeAnywhereMiscServices)
			return ((TradeAnywhereMiscServices) obj)
					.getString((TradeAnywhereMiscServices) obj);
		else if (obj instanceof TradeAnywhereTradingMessage)
			return ((TradeAnywhereTradingMessage) obj)
					.getString((TradeAnywhereTradingMessage) obj);
		else
			return "";
	}
	
	
	
	private boolean checkSQLStatus(SQLException sqlEx, 
			String clientCode, String requestedBy) { 
		
		String key = null; 
		int databaseId = 0; 
		try { 
			// A missing SQL state is treated like a communication failure
			if(sqlEx.getSQLState() == null || sqlEx.getSQLState().equalsIgnoreCase("08S01") || 
					(sqlEx.getSQLState().equalsIgnoreCase("S0001"))) {				
			
			
				// The account whose database is checked is the client code, unless that code is
				// blank, "ALL" or the same as the requester; in those cases the requester is used.
				// When there is no requester, the client code is used as given.
				if(requestedBy != null && requestedBy != "") { 
						if(clientCode != null && clientCode.trim().length() >0 &&
								!clientCode.trim().equalsIgnoreCase("ALL") && 
								!clientCode.trim().equalsIgnoreCase(requestedBy)) 
							key = clientCode; 
						else 
							key = requestedBy; 
					} else
						key = clientCode; 

				databaseId = masterDBId;
				// In dedicated mode every failure is charged to the master database. Otherwise the
				// account's mapped server is used, falling back to master when there is no
				// mapping.
				if(!dedicated)  { 
					// Unlike getConnectionPool, this lookup does not upper-case the key.
					Object tmp = userServerMap.get(key);					
					if(tmp != null) 					
						databaseId = Integer.parseInt(String.valueOf(tmp)); 				
				}
				
				return getDBFailOver(databaseId);
			
			} 
		} catch(Exception ex) { 
			// Any exception here, including a non-numeric server mapping, is logged and yields
			// false, so the caller falls back to the plain -1 response.
			belmebexLogger.error("Exception while checking the health status --> " + ex);
		}
		return false;
	}
	
	public Response updateOIStatusforModifyOrder(TradeAnywhereOrder order,Connection conn) {
		
		CallableStatement callStoredProc = null;
		String sqlmodifyStatus = " {call OREUpdateStatusByDealer (?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try {
			belmebexLogger.info("update OI status: Request received for user "
					+ order.getClientCode() + " for " + order.getExchange()
					+ "." + order.getScrip());

			callStoredProc = conn.prepareCall(sqlmodifyStatus);
			// The order id is bound as a double.
			callStoredProc.setDouble(1, order.getFaOrderID());
			callStoredProc.setString(2, order.getOrderPlacedBy());
			callStoredProc.registerOutParameter(3, Types.INTEGER);
			callStoredProc.registerOutParameter(4, Types.VARCHAR);
			// execute() is used because this procedure returns only OUT parameters, with no result
			// set to read.
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(3));
			order.setMessage(callStoredProc.getString(4));

			if (order.getErrorCode() != 0) {
				belmebexLogger.info("update OI Status: User "
						+ order.getClientCode() + "'s request "
						+ "for placing order failed with message "
						+ order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			}

			else {
				belmebexLogger.info("update OI Status: User "
						+ order.getClientCode() + "'s request "
						+ "for placing order was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");				
			}

			// The order object is returned as the payload, carrying the procedure's error code and
			// message.
			Response response = new Response(order.getErrorCode(),
					order.getMessage(), order);

			return response;

		}

		catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.updateOIStatusforModifyOrder: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			// The failover key is built from the client code and the order-placed-by user,
			// following the same rules as for reports.
			if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()) ) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(order));
			}

			return new Response(
					-1,
					"1010^-1^TradeAnywhereExecution.updateOIStatusforModifyOrder: Exception occurred "
							+ sqlEx.getLocalizedMessage(), null);
		}

		catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.updateOIStatusforModifyOrder: Exception occurred "
							+ e.getLocalizedMessage());

			return new Response(
					-1,
					"1010^-1^TradeAnywhereExecution.updateOIStatusforModifyOrder: Exception occurred "
							+ e.getLocalizedMessage(), null);
		}
	
	}
	
	/**
	 * Registers the database with the failover handler, starts it and always returns true. Once a
	 * failover-type error is seen, the caller always takes the DB-failed path.
	 */
	private boolean getDBFailOver(int databaseId) { 
		DBFailoverHandler.getInstance().addFailedDB(databaseId);				
		DBFailoverHandler.getInstance().start();
		return true; 
	}
	
	/**
	 * Stamps the DB-failed code and message onto an order or report and returns the same object.
	 * Any other type yields null, so the Response then carries no payload.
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
}
