package com.belmebex.fasttrade.tradingcontrol;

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
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the report stored procedures and turns their result sets into paged Report arrays wrapped
 * in a Response. Each method works on the Connection it is given and never closes it. The optional
 * bI buffer is cleared before the response is built.
 */
public class TradeAnywhereExecution extends FinalExecution {
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(TradeAnywhereExecution.class);
	/**
	 * Trade log report. If rows come back and the procedure's out code is 0, the cached rows are
	 * returned. Otherwise a single empty page carries the code and the message.
	 */
	public Response getTradeLogReport(TradeAnywhereReport report,
			Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlTradeLog = "{call ORETradeLogMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.debug(new StringBuilder("getTradeLogReport: User ")
							.append(report.requestedBy)
							.append(" requested for report.")
							.toString());
			callStoredProc = conn.prepareCall(sqlTradeLog);
			callStoredProc.setString(1, report.sessionNo);

			// Parameter 2 is set only for sources 7 and 6. Source 7 sends the requesting user and
			// source 6 sends the client code.
			if (report.source == 7) {
				callStoredProc.setString(2, report.requestedBy);
			} else if (report.source == 6) {
				callStoredProc.setString(2, report.clientCode);
			}

			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.period);
			callStoredProc.setString(8, report.orderBY);
			callStoredProc.setString(9, report.requestedBy);
			callStoredProc.setInt(10, report.source);
			callStoredProc.setInt(11, report.getReportType());
			// A null last-updation date or time is sent as a single space, not as SQL NULL.
			if (report.lastUpdationDate == null) {
				callStoredProc.setString(12, " ");
			} else {
				callStoredProc.setString(12, report.lastUpdationDate);
			}
			if (report.lastUpdationTime == null) {
				callStoredProc.setString(13, " ");
			} else {
				callStoredProc.setString(13, report.lastUpdationTime);
			}
			// Parameters 14 and 15 are the procedure's status code and message. They are read only
			// after the result set is consumed, as JDBC requires for out parameters.
			callStoredProc.registerOutParameter(14, Types.INTEGER);
			callStoredProc.registerOutParameter(15, Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();

			if (rs != null) {
				// The out values are copied only when processResultSet returns true. If it returns
				// false, the report keeps whatever error code and message it already had.
				if (reports.processResultSet(rs)) {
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
				belmebexLogger
						.debug(new StringBuilder("getTradeLogReport: User ")
								.append(report.requestedBy)
								.append("'s request for report failed with message ")
								.append(report.getMessage())
								.append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			} else {
				belmebexLogger
						.info(new StringBuilder("getTradeLogReport: User ")
								.append(report.requestedBy)
								.append("'s request for report was successful in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}
			// The caller's buffer is cleared after the procedure has run and before the response
			// is assembled.
			if (bI != null) {
				((BufferInterface) bI).clearBuffer();
			}
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());

			// send response report
			if ((reports.getRowSet().size()) > 0 && report.getErrorCode() == 0) {
				return getResponse(reports);
			} else {
				Report[] arrResp = null;
				TradeAnywhereReport rpt = null;
				// The reply has exactly one page, so lastRecord starts as total / 1 and is then
				// set to the total again. The page is marked as the final download, and it holds
				// an empty result list but the original column list.
				arrResp = new Report[1];
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()
						/ (arrResp.length));
				rpt.setResultList(new ArrayList<>());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				arrResp[0] = rpt;
				arrResp[arrResp.length - 1].setDownloadComplete();
				arrResp[arrResp.length - 1]
						.setLastRecord(arrResp[arrResp.length - 1]
								.getTotalNoOfRecords());
				arrResp[arrResp.length - 1].setMessage((report.getMessage()));
				// The response text is "<report name>: <message>", using the message returned by
				// the procedure.
				return new Response(report.getErrorCode(),
						(report.getReportName() + ": " + report.getMessage()),
						arrResp);
			}
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getTradeLogReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			// checkSQLStatus decides whether this SQL error counts as a database failure. If it
			// does, the DB-failure code and the report built by getResponseForDBError are returned
			// instead of the "1020^-1^" no-record reply.
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			}
			// Failure replies use the caret-separated form "1020^-1^<text>" and carry no report
			// array.
			return new Response(
					-1,
					("1020^"
							+ "-1"
							+ "^"
							+ "TradeAnywhereExecution.getTradeLogReport: "
							+ " No Record Found.." + sqlEx
								.getLocalizedMessage()),
					null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getTradeLogReport: Exception occurred "
							+ e.getLocalizedMessage());
			return new Response(-1,
					("1020^" + "-1"
							+ "^TradeAnywhereExecution.getTradeLogReport: "
							+ " No Record Found..."), null);
		}
	}

	/**
	 * Order details report. Unlike the other reports, rows are processed into the request's own
	 * report object, and one page is built per entry of getTempList().
	 */
	public Response getOrderDetailsReport(TradeAnywhereReport report,
			Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlPendingOrder = "{call OREGetOrderDetails(?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.debug(new StringBuilder("getOrderDetailsReport: User ")
							.append(report.requestedBy)
							.append(" requested for report.")
							.toString());
			callStoredProc = conn.prepareCall(sqlPendingOrder);
			callStoredProc.setString(1, report.sessionNo);
			// Parameter order here is session, transaction id, source, then user. It must match
			// OREGetOrderDetails.
			callStoredProc.setString(2, report.tranID);
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.requestedBy);
			callStoredProc.registerOutParameter(5, Types.INTEGER);
			callStoredProc.registerOutParameter(6, Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null) {
				// The out code and message (parameters 5 and 6) are read only when
				// processResultSet succeeds.
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(5));
					report.setMessage(callStoredProc.getString(6));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger
						.debug(new StringBuilder("getOrderDetailsReport: User ")
								.append(report.requestedBy)
								.append("'s request for report failed with message ")
								.append(report.getMessage()).append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			} else {
				belmebexLogger
						.info(new StringBuilder("getOrderDetailsReport: User ")
								.append(report.requestedBy)
								.append("'s request for report was successful in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}

			callStoredProc.close();
			callStoredProc = null;

			if (rs != null) {
				rs = null;
			}

			if (bI != null) {
				((BufferInterface) bI).clearBuffer();
			}

			// One response page is made per temp-list entry. If the list is empty, the
			// arrResp[arrResp.length - 1] access below throws. The general catch then turns that
			// into the "No Record Found" reply.
			Report[] arrResp = new Report[report.getTempList().size()];
			TradeAnywhereReport rpt = null;
			int size = 0;
			size = arrResp.length;
			for (int i = 0; i < arrResp.length; i++) {
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// size counts down from the page count, so lastRecord is total divided by the
				// pages remaining. Example: total 100 and 4 pages give 25, 33, 50 and 100 (integer
				// division).
				rpt.setLastRecord(report.getTotalNoOfRecords() / (size--));
				rpt.setResultList((List) report
						.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				arrResp[i] = rpt;
			}
			// With several pages, only the last is marked complete and its lastRecord is left as
			// computed. With one page, lastRecord is also forced to the total.
			if (arrResp.length > 1) {
				arrResp[arrResp.length - 1].setDownloadComplete();
				return new Response(report.getErrorCode(),
						(report.getReportName() + ": " + report.getMessage()),
						arrResp);
			} else {
				arrResp[arrResp.length - 1].setDownloadComplete();
				arrResp[arrResp.length - 1]
						.setLastRecord(arrResp[arrResp.length - 1]
								.getTotalNoOfRecords());
				return new Response(report.getErrorCode(),
						(report.getReportName() + ": " + report.getMessage()),
						arrResp);
			}
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getOrderDetailsReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			}
			return new Response(
					-1,
					("1020^"
							+ "-1"
							+ "^"
							+ "TradeAnywhereExecution.getOrderDetailsReport: "
							+ " No Record Found.." + sqlEx
								.getLocalizedMessage()),
					null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getOrderDetailsReport: Exception occurred "
							+ e.getLocalizedMessage());
			return new Response(
					-1,
					("1020^" + "-1" + "^"
							+ "TradeAnywhereExecution.getOrderDetailsReport: "
							+ " No Record Found.."), null);
		}
	}

	/**
	 * Pending order (order book) report. It follows the same flow as the trade log report, but the
	 * procedure takes 21 parameters.
	 */
	public Response getPendingOrderReport(TradeAnywhereReport report,
			Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlPendingOrder = "{call OREOrderBookMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.debug(new StringBuilder("getPendingOrderReport: User ")
							.append(report.requestedBy)
							.append(" requested for report.")
							.toString());
			callStoredProc = conn.prepareCall(sqlPendingOrder);
			callStoredProc.setString(1, report.sessionNo);
			if (report.source == 7) {
				callStoredProc.setString(2, report.requestedBy);
			} else if (report.source == 6) {
				callStoredProc.setString(2, report.clientCode);
			}
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.period);
			callStoredProc.setString(8, report.orderBY);
			// Here source comes before requestedBy (9 and 10). In the trade log call the order is
			// reversed, so each call must follow its own procedure's signature.
			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.requestedBy);
			callStoredProc.setInt(11, report.getReportType());
			callStoredProc.setString(12, report.orderCategory);
			// Out parameters sit in the middle of the list (13 and 14), before the remaining
			// inputs. They are read back by those same indexes.
			callStoredProc.registerOutParameter(13, Types.INTEGER);
			callStoredProc.registerOutParameter(14, Types.VARCHAR);
			// Parameters 15 to 19 are always sent as fixed values, exactly as written, including
			// the trailing space in parameter 19.
			callStoredProc.setString(15, " ");
			callStoredProc.setString(16, "ALL");
			callStoredProc.setString(17, "ALL");
			callStoredProc.setString(18, "ALL");
			callStoredProc.setString(19, "ALL ");
			// Null date and time are again sent as a single space, here in parameters 20 and 21.
			if (report.lastUpdationDate == null) {
				callStoredProc.setString(20, " ");
			} else {
				callStoredProc.setString(20, report.lastUpdationDate);
			}
			if (report.lastUpdationTime == null) {
				callStoredProc.setString(21, " ");
			} else {
				callStoredProc.setString(21, report.lastUpdationTime);
			}

			rs = callStoredProc.executeQuery();
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();

			if (rs != null) {
				if (reports.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(13));
					report.setMessage(callStoredProc.getString(14));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger
						.debug(new StringBuilder("getPendingOrderReport: User ")
								.append(report.requestedBy)
								.append("'s request for report failed with message ")
								.append(report.getMessage())
								.append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			} else {
				belmebexLogger
						.info(new StringBuilder("getPendingOrderReport: User ")
								.append(report.requestedBy)
								.append("'s request for report was successful in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}

			callStoredProc.close();
			callStoredProc = null;

			if (rs != null) {
				rs = null;
			}

			if (bI != null) {
				((BufferInterface) bI).clearBuffer();
			}
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());

			// send response report
			if ((reports.getRowSet().size()) > 0 && report.getErrorCode() == 0) {
				return getResponse(reports);
			} else {
				Report[] arrResp = null;
				TradeAnywhereReport rpt = null;
				arrResp = new Report[1];
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()
						/ (arrResp.length));
				rpt.setResultList(new ArrayList<>());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				arrResp[0] = rpt;
				arrResp[arrResp.length - 1].setDownloadComplete();
				arrResp[arrResp.length - 1]
						.setLastRecord(arrResp[arrResp.length - 1]
								.getTotalNoOfRecords());
				arrResp[arrResp.length - 1].setMessage((report.getMessage()));
				return new Response(report.getErrorCode(),
						(report.getReportName() + ": " + report.getMessage()),
						arrResp);
			}
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getPendingOrderReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			}
			return new Response(
					-1,
					("1020^"
							+ "-1"
							+ "^"
							+ "TradeAnywhereExecution.getPendingOrderReport: "
							+ " No Record Found. " + sqlEx
								.getLocalizedMessage()),
					null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getPendingOrderReport: Exception occurred "
							+ e.getLocalizedMessage());
			// This catch-all reply omits the method name that the other catch-all replies include.
			return new Response(
					-1,
					("1020^"
							+ "-1" + "^" + "No Records Found"),
					null);
		}
	}

	/**
	 * Client M2M/BPL report. It follows the same flow as the trade log report, with M2MBPLFor in
	 * place of the period and report-type parameters.
	 */
	public Response getM2MBPLReport(TradeAnywhereReport report,
			Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlM2MBPLMIS = "{call OREClientM2MBPLMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.debug(new StringBuilder("getM2MBPLReport: User ")
							.append(report.requestedBy)
							.append(" requested for report.")
							.toString());
			callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
			callStoredProc.setString(1, report.sessionNo);

			if (report.source == 7) {
				callStoredProc.setString(2, report.requestedBy);
			} else if (report.source == 6) {
				callStoredProc.setString(2, report.clientCode);
			}

			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			// Parameter 7 is orderBY here, because this procedure takes no period parameter.
			// Indexes shift by one compared with the trade log call.
			callStoredProc.setString(7, report.orderBY);
			callStoredProc.setString(8, report.requestedBy);
			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.M2MBPLFor);
			if (report.lastUpdationDate == null) {
				callStoredProc.setString(11, " ");
			} else {
				callStoredProc.setString(11, report.lastUpdationDate);
			}
			if (report.lastUpdationTime == null) {
				callStoredProc.setString(12, " ");
			} else {
				callStoredProc.setString(12, report.lastUpdationTime);
			}
			// Out code and message are parameters 13 and 14 for this procedure.
			callStoredProc.registerOutParameter(13, Types.INTEGER);
			callStoredProc.registerOutParameter(14, Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();

			if (rs != null) {
				if (reports.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(13));
					report.setMessage(callStoredProc.getString(14));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger
						.debug(new StringBuilder("getM2MBPLReport: User ")
								.append(report.requestedBy)
								.append("'s request for report failed with message ")
								.append(report.getMessage()).append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			} else {
				belmebexLogger
						.info(new StringBuilder("getM2MBPLReport: User ")
								.append(report.requestedBy)
								.append("'s request for report was successful in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}
			callStoredProc.close();
			callStoredProc = null;

			if (rs != null) {
				rs = null;
			}

			if (bI != null) {
				((BufferInterface) bI).clearBuffer();
			}

			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());

			// send response report
			if ((reports.getRowSet().size()) > 0 && report.getErrorCode() == 0) {
				return getResponse(reports);
			} else {
				Report[] arrResp = null;
				TradeAnywhereReport rpt = null;
				arrResp = new Report[1];
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()
						/ (arrResp.length));
				rpt.setResultList(new ArrayList<>());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				arrResp[0] = rpt;
				arrResp[arrResp.length - 1].setDownloadComplete();
				arrResp[arrResp.length - 1]
						.setLastRecord(arrResp[arrResp.length - 1]
								.getTotalNoOfRecords());
				arrResp[arrResp.length - 1].setMessage((report.getMessage()));
				return new Response(report.getErrorCode(),
						(report.getReportName() + ": " + report.getMessage()),
						arrResp);
			}
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getM2MBPLReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			// A database-level failure, as judged by checkSQLStatus, takes precedence over the
			// generic no-record reply.
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			}
			return new Response(
					-1,
					("1020^"
							+ "-1"
							+ "^"
							+ "TradeAnywhereExecution.getM2MBPLReport: "
							+ " No Record Found.." + sqlEx
								.getLocalizedMessage()),
					null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getM2MBPLReport: Exception occurred "
							+ e.getLocalizedMessage());
			return new Response(-1,
					("1020^" + "-1"
							+ "^TradeAnywhereExecution.getM2MBPLReport: "
							+ " No Record Found..."), null);
		}
	}
}
