package com.belmebex.mpdotnet.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

public class TradeAnywhereExecution extends
		FinalExecution {
	/**
	 * One logger is shared by every instance. It is set once when the class is loaded.
	 */
	private static BelmebexLogger belmebexLogger;

	static {
		belmebexLogger = BelmebexLoggerFactory
				.getBelmebexLogger(TradeAnywhereExecution.class);
	}

	/**
	 * Runs the collateral stored procedure for one report and returns a single-report Response.
	 * The procedure's error code and message come from out parameters 5 and 6.
	 */
	public Response getCollateralReport(TradeAnywhereReport report,
			Connection conn, Object bufferInterface) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// Six placeholders. Four are inputs and two are out parameters for the error code and
		// message, so every index below must match the procedure's signature.
		String sqlCollateral = "{call OreClientCollateralDetails(?,?,?,?,?,?)}";
		// The start time feeds the elapsed-milliseconds figure in both outcome log lines.
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.info(new StringBuilder("getCollateralReport: User ")
							.append(report.requestedBy)
							.append(" requested for report.").toString());
			callStoredProc = conn.prepareCall(sqlCollateral);
			callStoredProc.setString(1, report.sessionNo);
			// Parameter 2 is bound only for source 7 or 6. For any other source it is left unset,
			// and the driver usually rejects the call when it executes.
			if (report.source == 7) {
				callStoredProc.setString(2, report.requestedBy);
			} else if (report.source == 6) {
				callStoredProc.setString(2, report.clientCode);
			}
			callStoredProc.setString(3, report.requestedBy);
			callStoredProc.setInt(4, report.source);
			callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null) {

				// The out parameters are read only when processResultSet returns true. Otherwise
				// the report keeps whatever error code and message it already held, and those
				// values decide the log line and the response below.
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(5));
					report.setMessage(callStoredProc.getString(6));
				}
			}

			if (report.getErrorCode() != 0) {
				belmebexLogger
						.info(new StringBuilder("getCollateralReport: User ")
								.append(report.requestedBy)
								.append("'s request for report failed with message ")
								.append(report.getMessage()).append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			} else {
				belmebexLogger
						.info(new StringBuilder("getCollateralReport: User ")
								.append(report.requestedBy)
								.append("'s request for report was successful in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}
			// The statement is closed only on the success path. If an exception is thrown before
			// this line, control passes to the catch block and the statement is never closed. The
			// result set is never closed, only dropped.
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			// The buffer is cleared after the database work finishes and before the response is
			// built. A null buffer is skipped.
			if (bufferInterface != null) {
				((BufferInterface) bufferInterface).clearBuffer();
			}
			// Unlike the paged reports, this returns the request report itself and not per-page
			// copies.
			Response response = new Response(report.getErrorCode(),
					report.getMessage(), (Report) report);
			return response;
		} catch (Exception oException) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.getCollateralReport: Exception occurred ")
							.append(oException.getLocalizedMessage())
							.toString());
			// Any failure, including an SQL error or a bad cast, is reported through errorResponse
			// and is not rethrown.
			return errorResponse(oException);
		}
	}

	/**
	 * Runs the client exposure procedure and splits the collected temp list into one Report per
	 * page. The last page is flagged as download complete.
	 */
	public Response getClientMarginReport(TradeAnywhereReport report,
			Connection conn, Object bufferInterface) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// Fourteen placeholders. Parameters 13 and 14 are the out parameters for the error code
		// and message.
		String sqlClientExposure = "{call OREClientExposureMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.info(new StringBuilder("getClientMarginReport: User ")
							.append(report.requestedBy)
							.append(" requested for report.").toString());
			callStoredProc = conn.prepareCall(sqlClientExposure);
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
			callStoredProc.setString(7, report.orderBY);
			callStoredProc.setString(8, report.requestedBy);
			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.exposureFor);
			// A null date or time is sent as a single space and not as SQL NULL.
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
			callStoredProc.registerOutParameter(13, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null) {

				// The error code and message are taken from out parameters 13 and 14 only when
				// processing succeeds.
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(13));
					report.setMessage(callStoredProc.getString(14));
				}
			}

			if (report.getErrorCode() != 0) {
				belmebexLogger
						.info(new StringBuilder("getClientMarginReport: User ")
								.append(report.requestedBy)
								.append("'s request for report failed with message ")
								.append(report.getMessage()).append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			} else {
				belmebexLogger
						.info(new StringBuilder("getClientMarginReport: User ")
								.append(report.requestedBy)
								.append("'s request for report was successful in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			if (bufferInterface != null) {
				((BufferInterface) bufferInterface).clearBuffer();
			}
			// The array length equals the number of pages collected by processResultSet.
			Report[] reports = new Report[(((TradeAnywhereReport) report)
					.getTempList().size())];

			int size = reports.length;

			// one report per collected page of results
			for (int i = 0; i < reports.length; i++) {
				// Each page is a fresh report. It copies the name, the total record count and the
				// columns, and gets its own slice of results.
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Each report's last-record mark is the total divided by the number of pages still
				// left, taken before size is decremented. With a total of 100 and 4 pages, the
				// marks run 100/4=25, 100/3=33, 100/2=50, 100/1=100, so only the final page is
				// marked with the full total.
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) ((TradeAnywhereReport) report).getTempList()
						.get(i));
				rpt.setColumnList(report.getColumnList());
				((TradeAnywhereReport) rpt).clientCode = report.clientCode;
				reports[i] = rpt;
			}

			if (reports.length > 1) {
				// Only the final page carries the download-complete flag, which lets the receiver
				// tell when paging has ended.
				reports[reports.length - 1].setDownloadComplete();
				Response response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			} else {
				// An empty temp list makes reports zero-length, so this index is -1. The
				// ArrayIndexOutOfBoundsException that follows is caught below and turned into an
				// error response.
				reports[reports.length - 1].setDownloadComplete();
				// When there is a single page, its last-record mark is set to the full total and
				// the divided value is overwritten. With a total of 100 and one page, both give
				// 100.
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				Response response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			}
		} catch (Exception oException) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.getClientMarginReport: Exception occurred ")
							.append(oException.getLocalizedMessage())
							.toString());
			// On failure this path uses errorResponse. The trade log and order methods below
			// return a fixed -1 "No Records Found" response instead.
			return errorResponse(oException);
		}
	}

	/**
	 * Same paging flow as getClientMarginReport. The out parameters here are 10 and 11, and the
	 * report type is passed as parameter 9.
	 */
	public Response getClientActivityDate(TradeAnywhereReport report,
			Connection conn, Object bufferInterface) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlClientActivityDate = "{call OREClientActivityDate(?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.info(new StringBuilder("getClientActivityDate: User ")
							.append(report.requestedBy)
							.append(" requested for report.").toString());
			callStoredProc = conn.prepareCall(sqlClientActivityDate);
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
			callStoredProc.setInt(7, report.source);
			callStoredProc.setString(8, report.requestedBy);
			// The report type chooses the procedure's variant. Its values are defined by the
			// caller.
			callStoredProc.setInt(9, report.getReportType());
			callStoredProc.registerOutParameter(10, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null) {

				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(10));
					report.setMessage(callStoredProc.getString(11));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger
						.info(new StringBuilder(
								"getClientActivityDate: User ")
								.append(report.requestedBy)
								.append("'s request for report failed with message ")
								.append(report.getMessage()).append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			} else {
				belmebexLogger
						.info(new StringBuilder("getClientActivityDate: User ")
								.append(report.requestedBy)
								.append("'s request for report was successful in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			if (bufferInterface != null) {
				((BufferInterface) bufferInterface).clearBuffer();
			}
			Report[] reports = new Report[(((TradeAnywhereReport) report)
					.getTempList().size())];

			int size = reports.length;

			// one report per collected page of results
			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// This uses the same last-record spreading as getClientMarginReport. The final
				// page always ends up at the full total.
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) ((TradeAnywhereReport) report).getTempList()
						.get(i));
				rpt.setColumnList(report.getColumnList());
				((TradeAnywhereReport) rpt).clientCode = report.clientCode;
				reports[i] = rpt;
			}

			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				Response response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				Response response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			}
		} catch (Exception oException) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.getClientActivityDate: Exception occurred ")
							.append(oException.getLocalizedMessage())
							.toString());
			return errorResponse(oException);
		}
	}

	/**
	 * Trade log paging flow. Unlike the other methods, the statement is closed before the outcome
	 * is logged, and any failure becomes a -1 "No Records Found" response.
	 */
	public Response getTradeLogReport(TradeAnywhereReport report,
			Connection conn, Object bufferInterface) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlTradeLog = "{call ORETradeLogMIS(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.info(new StringBuilder("getTradeLogReport: User ")
							.append(report.requestedBy)
							.append(" requested for report.").toString());
			callStoredProc = conn.prepareCall(sqlTradeLog);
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
			callStoredProc.setString(9, report.requestedBy);
			callStoredProc.setInt(10, report.source);
			callStoredProc.setInt(11, report.getReportType());
			// Parameters 12 and 13 are the out parameters read back after processing.
			callStoredProc.registerOutParameter(12, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(13, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(12));
					report.setMessage(callStoredProc.getString(13));
				}
			}

			// The statement is closed before logging, so out parameters 12 and 13 must already
			// have been read above.
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			if (report.getErrorCode() != 0) {
				belmebexLogger
						.info(new StringBuilder("getTradeLogReport: User ")
								.append(report.requestedBy)
								.append("'s request for report failed with message ")
								.append(report.getMessage()).append(" in ")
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
			if (bufferInterface != null) {
				((BufferInterface) bufferInterface).clearBuffer();
			}
			Report[] reports = new Report[(((TradeAnywhereReport) report)
					.getTempList().size())];

			int size = reports.length;

			// one report per collected page of results
			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) ((TradeAnywhereReport) report).getTempList()
						.get(i));
				rpt.setColumnList(report.getColumnList());
				((TradeAnywhereReport) rpt).clientCode = report.clientCode;
				reports[i] = rpt;
			}
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				Response response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				Response response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			}
		} catch (Exception oException) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.getTradeLogReport: Exception occurred ")
							.append(oException.getLocalizedMessage())
							.toString());
			// Every exception, including an empty temp list, is reported to the caller as "No
			// Records Found" with no report.
			return new Response(-1, "No Records Found", null);
		}
	}

	/**
	 * Looks up order details by transaction id. This uses a shorter parameter list with no client
	 * or source branching for parameter 2.
	 */
	public Response getOrderDetailsReport(TradeAnywhereReport report,
			Connection conn, Object bufferInterface) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlPendingOrder = "{call OREGetOrderDetails(?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.info(new StringBuilder("getOrderDetailsReport: User ")
							.append(report.requestedBy)
							.append(" requested for report.").toString());
			callStoredProc = conn.prepareCall(sqlPendingOrder);
			callStoredProc.setString(1, report.sessionNo);
			// Parameter 2 here is the transaction id, not a client identifier as in the other
			// procedures.
			callStoredProc.setString(2, report.tranID);
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.requestedBy);
			callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null) {

				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(5));
					report.setMessage(callStoredProc.getString(6));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger
						.info(new StringBuilder("getOrderDetailsReport: User ")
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
			if (rs != null)
				rs = null;
			if (bufferInterface != null) {
				((BufferInterface) bufferInterface).clearBuffer();
			}
			Report[] reports = new Report[(((TradeAnywhereReport) report)
					.getTempList().size())];

			int size = reports.length;

			// one report per collected page of results
			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) ((TradeAnywhereReport) report).getTempList()
						.get(i));
				rpt.setColumnList(report.getColumnList());
				// The client code is not copied onto these pages, unlike in the other paged
				// methods.
				reports[i] = rpt;
			}
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				Response response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				Response response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			}
		} catch (Exception oException) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.getOrderDetailsReport: Exception occurred ")
							.append(oException.getLocalizedMessage())
							.toString());
			return new Response(-1, "No Records Found", null);
		}
	}

	/**
	 * Order book paging flow. It adds the order category as parameter 12 and reads out parameters
	 * 13 and 14.
	 */
	public Response getPendingOrderReport(TradeAnywhereReport report,
			Connection conn, Object bufferInterface) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlPendingOrder = "{call OREOrderBookMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.info(new StringBuilder("getPendingOrderReport: User ")
							.append(report.requestedBy)
							.append(" requested for report.").toString());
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
			// In this procedure the source comes before requestedBy, which is the reverse of the
			// margin report's order.
			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.requestedBy);
			callStoredProc.setInt(11, report.getReportType());
			// The order category is the only input specific to this procedure. It is passed as
			// given, with no null substitution.
			callStoredProc.setString(12, report.orderCategory);
			callStoredProc.registerOutParameter(13, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null) {

				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(13));
					report.setMessage(callStoredProc.getString(14));
				}
			}

			if (report.getErrorCode() != 0) {
				belmebexLogger
						.info(new StringBuilder(
								"getPendingOrderReport: User ")
								.append(report.requestedBy)
								.append("'s request for report failed with message ")
								.append(report.getMessage()).append(" in ")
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
			if (rs != null)
				rs = null;
			if (bufferInterface != null) {
				((BufferInterface) bufferInterface).clearBuffer();
			}
			Report[] reports = new Report[(((TradeAnywhereReport) report)
					.getTempList().size())];

			int size = reports.length;

			// one report per collected page of results
			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Same last-record spreading. With a total of 90 and 3 pages the marks run 30, 45,
				// 90.
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) ((TradeAnywhereReport) report).getTempList()
						.get(i));
				rpt.setColumnList(report.getColumnList());
				((TradeAnywhereReport) rpt).clientCode = report.clientCode;
				reports[i] = rpt;
			}
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				Response response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				Response response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
				return response;
			}
		} catch (Exception oException) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.getPendingOrderReport: Exception occurred ")
							.append(oException.getLocalizedMessage())
							.toString());
			return new Response(-1, "No Records Found", null);
		}
	}

}
