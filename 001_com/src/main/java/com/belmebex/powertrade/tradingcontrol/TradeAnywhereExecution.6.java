package com.belmebex.powertrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TradeAnywhereExecution extends FinalExecution {
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(TradeAnywhereExecution.class);

	public Response getTradeLogReport(TradeAnywhereReport report,
			Connection conn, Object buffer) {

		ResultSet rs = null;
		CallableStatement callStoredProc = null;

		String sqlTradeLog = "{call ORETradeLogMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {

			belmebexLogger
					.debug("getTradeLogReport: User " + report.getRequestedBy()
							+ " requested for report.");

			callStoredProc = conn.prepareCall(sqlTradeLog);

			// Index order must match ORETradeLogMIS__CTCL's fifteen parameters; requester comes
			// before source here.
			callStoredProc.setString(1, report.getSessionNo()); // Session ID
			callStoredProc.setString(2, report.getClientCode());
			callStoredProc.setString(3, report.getTradingAccount());
			callStoredProc.setString(4, report.getExchange());
			callStoredProc.setString(5, report.getGroup());
			callStoredProc.setString(6, report.getScrip());
			callStoredProc.setString(7, report.getPeriod());
			callStoredProc.setString(8, report.getOrderBY());
			callStoredProc.setString(9, report.getRequestedBy());
			callStoredProc.setInt(10, report.getSource());
			callStoredProc.setInt(11, report.getReportType());
			// A null last-update date or time is sent as a single space, never as SQL null.
			if (report.getLastUpdationDate() == null) {
				callStoredProc.setString(12, " ");
			} else
				callStoredProc.setString(12, report.getLastUpdationDate());
			if (report.getLastUpdationTime() == null) {
				callStoredProc.setString(13, " ");
			} else
				callStoredProc.setString(13, report.getLastUpdationTime());

			// Out parameters 14 and 15 must be registered before execution; the getInt and
			// getString calls below read these same indexes back.
			callStoredProc.registerOutParameter(14, java.sql.Types.INTEGER); // Error
																				// code
			callStoredProc.registerOutParameter(15, java.sql.Types.VARCHAR); // Error
																				// message
			rs = callStoredProc.executeQuery();

			if (rs != null) {
				// The out parameters are read only after the result set has been processed and
				// only when processing reports success; otherwise the report keeps whatever error
				// code and message it already held.
				if (report.processResultSet(rs, true)) {
					report.setErrorCode(callStoredProc.getInt(14));
					report.setMessage(callStoredProc.getString(15));
				}
			}

			// The statement is closed before the report rows are copied; the copying uses only
			// data already held by the report, not the result set.
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			// A non-zero error code from the procedure is logged only at debug level, while
			// success is logged at info; both include the elapsed time since the request began.
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getTradeLogReport: User "
						+ report.getRequestedBy()
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info("getTradeLogReport: User "
						+ report.getRequestedBy()
						+ "'s request for report was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			}
			// When a buffer is given it must implement BufferInterface, otherwise the cast throws
			// and the general catch returns a "No Records Found" response.
			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			// One Report is built for each entry in the temp list; every copy shares the report
			// name, total count and column list of the source report.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Integer division with size counting down: with 3 rows and 120 total records the
				// values are 120/3=40, 120/2=60, 120/1=120, so only the last row carries the full
				// total. size stays at least 1 inside the loop, so this never divides by zero.
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				Object obj = report.getTempList().get(i);
				rpt.setObject(obj);
				rpt.setColumnList(report.getColumnList());
				rpt.setClientCode(report.getClientCode());
				reports[i] = rpt;
			}

			Response response = null;
			// With more than one row, only the final element is marked download complete, and its
			// last record already equals the total from the countdown division.
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
				return response;
			}
			// Reached when there is one row or none. With an empty temp list, reports has length
			// 0, indexing -1 throws ArrayIndexOutOfBoundsException, and the general catch returns
			// code -1 with "No Records Found".
			reports[reports.length - 1].setDownloadComplete();
			// In the single-row case the last record is set to the total outright, overwriting the
			// value computed in the loop, which for one row is already total / 1.
			reports[reports.length - 1]
					.setLastRecord(reports[reports.length - 1]
							.getTotalNoOfRecords());
			response = new Response(report.getErrorCode(),
					report.getReportName() + ": " + report.getMessage(),
					reports);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getTradeLogReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);

			// checkSQLStatus decides whether this is a database failure, answered with the DB
			// failure code and an error payload, or is treated as an empty result with code -1 and
			// no reports.
			if (checkSQLStatus(sqlEx, report.getClientCode(),
					report.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			} else
				return new Response(-1, "TradeAnywhereExecution.getTradeLogReport: No Record Found..."
						, null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getTradeLogReport: Exception occurred "
							+ e.getLocalizedMessage());
			return (new Response(-1, report.getReportName()
					+ ": No Records Found", null));
		}
	}

	public Response getTradeModifyLogReport(TradeAnywhereReport report,
			Connection conn, Object buffer) {

		ResultSet rs = null;
		CallableStatement callStoredProc = null;

		String sqlTradeModifyLog = "{call ORETradeModifyLogMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {

			belmebexLogger.debug("getTradeModifyReport: User "
					+ report.getRequestedBy() + " requested for report.");

			callStoredProc = conn.prepareCall(sqlTradeModifyLog);

			// Index order must match ORETradeModifyLogMIS__CTCL's fifteen parameters, which the
			// code binds in the same layout as the trade log call.
			callStoredProc.setString(1, report.getSessionNo()); // Session ID
			callStoredProc.setString(2, report.getClientCode());
			callStoredProc.setString(3, report.getTradingAccount());
			callStoredProc.setString(4, report.getExchange());
			callStoredProc.setString(5, report.getGroup());
			callStoredProc.setString(6, report.getScrip());
			callStoredProc.setString(7, report.getPeriod());
			callStoredProc.setString(8, report.getOrderBY());
			callStoredProc.setString(9, report.getRequestedBy());
			callStoredProc.setInt(10, report.getSource());
			callStoredProc.setInt(11, report.getReportType());
			if (report.getLastUpdationDate() == null) {
				callStoredProc.setString(12, " ");
			} else
				callStoredProc.setString(12, report.getLastUpdationDate());
			if (report.getLastUpdationTime() == null) {
				callStoredProc.setString(13, " ");
			} else
				callStoredProc.setString(13, report.getLastUpdationTime());

			callStoredProc.registerOutParameter(14, java.sql.Types.INTEGER); // Error
																				// code
			callStoredProc.registerOutParameter(15, java.sql.Types.VARCHAR); // Error
																				// message
			rs = callStoredProc.executeQuery();

			if (rs != null) {
				if (report.processResultSet(rs, true)) {
					report.setErrorCode(callStoredProc.getInt(14));
					report.setMessage(callStoredProc.getString(15));
				}
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getTradeModifyReport: User "
						+ report.getRequestedBy()
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info("getTradeModifyReport: User "
						+ report.getRequestedBy()
						+ "'s request for report was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			}
			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				Object obj = report.getTempList().get(i);
				rpt.setObject(obj);
				rpt.setColumnList(report.getColumnList());
				rpt.setClientCode(report.getClientCode());
				reports[i] = rpt;
			}

			Response response = null;
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
				return response;
			}
			reports[reports.length - 1].setDownloadComplete();
			reports[reports.length - 1]
					.setLastRecord(reports[reports.length - 1]
							.getTotalNoOfRecords());
			response = new Response(report.getErrorCode(),
					report.getReportName() + ": " + report.getMessage(),
					reports);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getTradeModifyReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);

			if (checkSQLStatus(sqlEx, report.getClientCode(),
					report.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			} else
				return new Response(-1, "TradeAnywhereExecution.getTradeModifyReport: No Record Found..."
						, null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getTradeModifyReport: Exception occurred "
							+ e.getLocalizedMessage());
			return (new Response(-1, report.getReportName()
					+ ": No Records Found", null));
		}
	}

	public Response getPendingOrderReport(TradeAnywhereReport report,
			Connection conn, Object buffer) {

		ResultSet rs = null;
		CallableStatement callStoredProc = null;

		String sqlPendingOrder = "{call OREPendingOrderMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {

			belmebexLogger.debug("getPendingOrderReport: User "
					+ report.getRequestedBy() + " requested for report.");

			callStoredProc = conn.prepareCall(sqlPendingOrder);

			callStoredProc.setString(1, report.getSessionNo()); // Session ID
			callStoredProc.setString(2, report.getClientCode());
			callStoredProc.setString(3, report.getTradingAccount());
			callStoredProc.setString(4, report.getExchange());
			callStoredProc.setString(5, report.getGroup());
			callStoredProc.setString(6, report.getScrip());
			callStoredProc.setString(7, report.getPeriod());
			callStoredProc.setString(8, report.getOrderBY());
			// Parameter order differs from the log procedures: source comes at index 9 and the
			// requester at index 10, followed by order category at index 12.
			callStoredProc.setInt(9, report.getSource());
			callStoredProc.setString(10, report.getRequestedBy());
			callStoredProc.setInt(11, report.getReportType());
			callStoredProc.setString(12, report.getOrderCategory());
			// Unlike the log reports, the last-update date and time are passed through unchanged
			// here, so null values reach the procedure as they are.
			callStoredProc.setString(13, report.getLastUpdationDate());
			callStoredProc.setString(14, report.getLastUpdationTime());
			// This procedure takes sixteen parameters, so the error code and message out
			// parameters sit at 15 and 16.
			callStoredProc.registerOutParameter(15, java.sql.Types.INTEGER); // Error
																				// code
			callStoredProc.registerOutParameter(16, java.sql.Types.VARCHAR); // Error
																				// message
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs, true)) {
					report.setErrorCode(callStoredProc.getInt(15));
					report.setMessage(callStoredProc.getString(16));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getPendingOrderReport: User "
						+ report.getRequestedBy()
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info("getPendingOrderReport: User "
						+ report.getRequestedBy()
						+ "'s request for report was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}

			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				Object obj = report.getTempList().get(i);
				rpt.setObject(obj);
				rpt.setColumnList(report.getColumnList());
				rpt.setClientCode(report.getClientCode());
				reports[i] = rpt;
			}

			Response response = null;
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
				return response;
			}
			reports[reports.length - 1].setDownloadComplete();
			reports[reports.length - 1]
					.setLastRecord(reports[reports.length - 1]
							.getTotalNoOfRecords());
			response = new Response(report.getErrorCode(),
					report.getReportName() + ": " + report.getMessage(),
					reports);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getPendingOrderReport: Exception occurred "
							+ sqlEx.getLocalizedMessage());

			if (checkSQLStatus(sqlEx, report.getClientCode(),
					report.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			} else
				return new Response(-1, "TradeAnywhereExecution.getPendingOrderReport: No Record Found..."
						, null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getPendingOrderReport: Exception occurred "
							+ e.getLocalizedMessage());
			return (new Response(-1, report.getReportName()
					+ ": No Records Found", null));
		}
	}

	public Response getOrderDetailsReport(TradeAnywhereReport report,
			Connection conn, Object buffer) {

		ResultSet rs = null;
		CallableStatement callStoredProc = null;

		// OREGetOrderDetails takes six parameters: session, transaction ID, source, requester,
		// then the error code and message out parameters.
		String sqlPendingOrder = "{call OREGetOrderDetails(?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {

			belmebexLogger.debug("getOrderDetailsReport: User "
					+ report.getRequestedBy() + " requested for report.");

			callStoredProc = conn.prepareCall(sqlPendingOrder);

			callStoredProc.setString(1, report.getSessionNo()); // Session ID
			callStoredProc.setString(2, report.getTranID());
			callStoredProc.setInt(3, report.getSource());
			callStoredProc.setString(4, report.getRequestedBy());
			callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER); // Error
																				// code
			callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR); // Error
																				// message
			rs = callStoredProc.executeQuery();
			// A null result set skips processing, so the error code and message stay at whatever
			// the report held before the call.
			if (rs != null) {
				if (report.processResultSet(rs, true)) {
					report.setErrorCode(callStoredProc.getInt(5));
					report.setMessage(callStoredProc.getString(6));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getOrderDetailsReport: User "
						+ report.getRequestedBy()
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info("getOrderDetailsReport: User "
						+ report.getRequestedBy()
						+ "'s request for report was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}

			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				Object obj = report.getTempList().get(i);
				rpt.setObject(obj);
				rpt.setColumnList(report.getColumnList());
				// Unlike the other reports, these copies are not given the client code.
				reports[i] = rpt;
			}

			Response response = null;
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
				return response;
			}
			reports[reports.length - 1].setDownloadComplete();
			reports[reports.length - 1]
					.setLastRecord(reports[reports.length - 1]
							.getTotalNoOfRecords());
			response = new Response(report.getErrorCode(),
					report.getReportName() + ": " + report.getMessage(),
					reports);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getOrderDetailsReport: Exception occurred "
							+ sqlEx.getLocalizedMessage());

			if (checkSQLStatus(sqlEx, report.getClientCode(),
					report.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			} else
				return new Response(-1, "TradeAnywhereExecution.getOrderDetailsReport: No Record Found..."
						, null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getOrderDetailsReport: Exception occurred "
							+ e.getLocalizedMessage());
			return (new Response(-1, report.getReportName()
					+ ": No Records Found", null));
		}
	}
}
