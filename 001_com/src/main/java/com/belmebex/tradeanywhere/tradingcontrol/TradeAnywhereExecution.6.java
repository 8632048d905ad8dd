package com.belmebex.tradeanywhere.tradingcontrol;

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
import java.util.List;

/**
 * Runs the MIS stored procedures behind the trading reports and wraps each result in a Response.
 * Every method follows the same order: bind the inputs, register the two trailing outputs (error
 * code, then message), execute, read the outputs, close the statement, clear the caller's buffer,
 * and build the response.
 */
public class TradeAnywhereExecution extends FinalExecution {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(TradeAnywhereExecution.class);

	// Net position report

	public Response getNetPostionReport(TradeAnywhereReport report,
			Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// There are 12 placeholders: 10 inputs followed by the integer error code and the message
		// as outputs.
		String sqlNetPosition = "{call ORENetPositionMIS(?,?,?,?,?,?,?,?,?,?,?,?)}";
		// The start time is used only for the elapsed milliseconds written to the outcome log.
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getNetPositionReport: User "
					+ report.requestedBy + " requested for report.");

			callStoredProc = conn.prepareCall(sqlNetPosition);
			// Setting the Input Parameter
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.period);
			callStoredProc.setString(8, report.orderBY);
			callStoredProc.setString(9, report.requestedBy);
			callStoredProc.setInt(10, report.source);
			// Setting the Output Parameter
			callStoredProc.registerOutParameter(11, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);
			// Executing the query
			rs = callStoredProc.executeQuery();
			// Process the ResultSet
			if (rs != null && report.processResultSet(rs)) {
				report.setErrorCode(callStoredProc.getInt(11));
				report.setMessage(callStoredProc.getString(12));
			}
			// A nonzero error code is logged at debug level and a zero code at info level. Both
			// record the elapsed time measured from tm.
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getNetPositionReport: User "
						+ report.requestedBy
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getNetPositionReport: User "
						+ report.requestedBy
						+ "'s request for report was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			}
			// The statement is closed on the success path before the response is built. The
			// exception paths return without reaching this line.
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			// bI is typed as Object and cast here. A non-null value that is not a BufferInterface
			// throws ClassCastException, which the generic catch turns into an error response
			// after the query has already run.
			if (bI != null) {
				((BufferInterface) bI).clearBuffer();
			}
			// The whole report object is returned as a single payload, not split into chunks.
			return new Response(report.getErrorCode(), report.getMessage(),
					report);

		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getNetPositionReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			// checkSQLStatus decides whether the SQL failure counts as a database failure, which
			// returns DBFAILEDRESPONSECODE with a DB error payload. Any other SQL failure is
			// reported as "No Record Found" with code -1 and no payload.
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			else
				return new Response(
						-1,
						"TradeAnywhereExecution.getNetPositionReport:  No Record Found...",
						null);
		} catch (Exception e) {

			belmebexLogger
					.warn("TradeAnywhereExecution.getNetPositionReport: Exception occurred "
							+ e.getLocalizedMessage());

			// This method delegates non-SQL failures to errorResponse. The chunked reports instead
			// return -1 with "No Records Found".
			return errorResponse(e);
		}
	}

	// Client Activity report
	public Response getClientActivityReport(TradeAnywhereReport report,
			Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// There are 15 placeholders: 13 inputs followed by the error code (14) and the message
		// (15).
		String sqlClientActivity = "{call OREClientActivityMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getClientActivityReport: User "
					+ report.requestedBy + " requested for report.");

			callStoredProc = conn.prepareCall(sqlClientActivity);
			// Setting the Input Parameter
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			// This report binds reportDate at position 7 where the net position report binds
			// period. The source and requestedBy positions are also swapped relative to that
			// procedure.
			callStoredProc.setString(7, report.reportDate);
			callStoredProc.setString(8, report.orderBY);
			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.requestedBy);
			// The report type is passed as an integer so a single procedure can serve several
			// activity views.
			callStoredProc.setInt(11, report.getReportType());
			callStoredProc.setString(12, report.orderType);
			callStoredProc.setString(13, report.orderCategory);
			// Setting the Output Parameter
			callStoredProc.registerOutParameter(14, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(15, java.sql.Types.VARCHAR);
			// Executing the query
			rs = callStoredProc.executeQuery();
			// Process the ResultSet

			if (rs != null && report.processResultSet(rs)) {
				report.setErrorCode(callStoredProc.getInt(14));
				report.setMessage(callStoredProc.getString(15));
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getClientActivityReport: User "
						+ report.requestedBy
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getClientActivityReport: User "
						+ report.requestedBy
						+ "'s request for report was successful in "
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

			// One report per chunk of the result; the last one marks the download complete
			int size = 0;
			// There is one outgoing report per entry in the temp list. Each entry is a row list
			// built while processing the result set, and every chunk shares the parent's name,
			// column list, client code and total.
			Report[] reports = new Report[report
					.getTempList().size()];
			size = reports.length;

			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());

				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// lastRecord is the running total divided by the chunks still left, and size is
				// decremented after each use. For 300 records in 3 chunks this gives 300/3=100,
				// then 300/2=150, then 300/1=300, so the final chunk always reports the full
				// total.
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.clientCode = report.clientCode;
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;

			}
			if (reports.length > 1) {
				// Only the last chunk is flagged complete and carries the procedure message, so
				// the receiver learns the end of the download and its status from that chunk
				// alone.
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setMessage(report.getMessage());
				// The Response text prefixes the report name to the procedure message, while the
				// payload is the chunk array.
				return new Response(report.getErrorCode(), report
						.getReportName()
						+ ": "
						+ report.getMessage(), reports);
			} else {
				reports[reports.length - 1].setDownloadComplete();
				// With a single chunk the final record index is set to the full total, the same
				// value the loop's divide by one already gives.
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				reports[reports.length - 1].setMessage(report.getMessage());
				return new Response(report.getErrorCode(), report
						.getReportName()
						+ ": " + report.getMessage(), reports);
			}

		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getClientActivityMIS: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			else
				return new Response(
						-1,
						"TradeAnywhereExecution.getClientActivityMIS:  No Record Found...",
						null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getClientActivityMIS: Exception occurred "
							+ e.getLocalizedMessage());
			// Any non-SQL failure here, including one raised while building the chunks, is
			// reported to the caller as "No Records Found" with no payload.
			return new Response(-1, report.getReportName()+": No Records Found", null);
		}

	}

	// Asset reporting (Beneficiary, Obligation, DPMargin, DPFreeStock, Assets)
	public Response getAMSReport(TradeAnywhereReport report, Connection conn,
			Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// There are 8 placeholders: 6 inputs with the category code at position 5, followed by the
		// error code (7) and the message (8).
		String sqlClientActivity = "{call OREClientDPPositionMIS(?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getAMSReport: User " + report.requestedBy
					+ " requested for " + report.getReportName() + " report.");

			callStoredProc = conn.prepareCall(sqlClientActivity);
			// Setting the Input Parameter
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.requestedBy);
			// Report names are matched without regard to case and mapped to the procedure's
			// category code. A name outside these five leaves parameter 5 unbound.
			if (report.getReportName().equalsIgnoreCase("Beneficiary")) {
				callStoredProc.setString(5, "BEN");
			} else if (report.getReportName().equalsIgnoreCase("Obligation")) {
				callStoredProc.setString(5, "OBL");
			} else if (report.getReportName().equalsIgnoreCase("DPMargin")) {
				callStoredProc.setString(5, "DPH");
			} else if (report.getReportName().equalsIgnoreCase("DPFreeStock")) {
				callStoredProc.setString(5, "DPF");
			} else if (report.getReportName().equalsIgnoreCase("Assets")) {
				callStoredProc.setString(5, "ALL");
			}
			callStoredProc.setString(6, report.tradingAccount);
			// Setting the Output Parameter
			callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
			// Executing the query
			rs = callStoredProc.executeQuery();
			// Process the ResultSet
			if (rs != null && report.processResultSet(rs)) {
				report.setErrorCode(callStoredProc.getInt(7));
				report.setMessage(callStoredProc.getString(8));
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getAMSReport: User "
						+ report.requestedBy + "'s request for report "
						+ report.getReportName() + " failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				// The success log uses the label getBeneficiaryReport for every AMS category. The
				// report name that follows identifies the actual category.
				belmebexLogger.info("getBeneficiaryReport: User "
						+ report.requestedBy + "'s request for report "
						+ report.getReportName()
						+ " was successful in "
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
			// An error code of Integer.MAX_VALUE is replaced with 1000 before the chunked
			// responses are built, so callers never see the sentinel value.
			if (report.getErrorCode() == Integer.MAX_VALUE)
				report.setErrorCode(1000);
			// One report per chunk of the result; the last one marks the download complete
			int size = 0;
			Report[] reports = new Report[report
					.getTempList().size()];
			size = reports.length;

			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;

			}
			if (reports.length > 1) {
				// Unlike the client activity report, the AMS chunks do not copy the message. The
				// message travels only in the Response text.
				reports[reports.length - 1].setDownloadComplete();
				return new Response(report.getErrorCode(), report
						.getReportName()
						+ ": "
						+ report.getMessage(), reports);
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(), report
						.getReportName()
						+ ": "
						+ report.getMessage(), reports);
			}

		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getAMSReport: "
					+ "Exception occurred "
					+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			else
				return new Response(-1, "TradeAnywhereExecution"
						+ ".getAMSReport:  No Record Found...",
						null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getAMSReport"
					+ ": Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, report.getReportName()+": No Records Found", null);
		}

	}

	// Collateral report
	
	public Response getCollateralReport(TradeAnywhereReport report,
			Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// There are 6 placeholders: 4 inputs followed by the error code (5) and the message (6).
		String sqlCollateral = "{call OreClientCollateralDetails(?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getCollateralReport: User " + report.requestedBy
					+ " requested for report.");

			callStoredProc = conn.prepareCall(sqlCollateral);
			// Setting the Input Parameter
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.requestedBy);
			callStoredProc.setInt(4, report.source);
			// Setting the Output Parameter
			callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
			// Executing the query
			rs = callStoredProc.executeQuery();
			// Process the ResultSet
			if (rs != null && report.processResultSet(rs)) {
				report.setErrorCode(callStoredProc.getInt(5));
				report.setMessage(callStoredProc.getString(6));
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger
						.debug("getCollateralReport: User " + report.requestedBy
								+ "'s request for report failed with message "
								+ report.getMessage() + " in "
								+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger
						.info("getCollateralReport: User " + report.requestedBy
								+ "'s request for report was successful in "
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
			// The collateral report, like the net position report, returns the report object as
			// one payload together with the procedure's code and message.
			return new Response(report.getErrorCode(), report.getMessage(),
					report);

		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getCollateralReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			else
				return new Response(-1, "TradeAnywhereExecution"
						+ ".getCollateralReport:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getCollateralReport: Exception occurred "
							+ e.getLocalizedMessage());
			return new Response(-1, report.getReportName()+": No Records Found", null);
		}

	}

	// Client margin report
	
	public Response getClientMarginReport(TradeAnywhereReport report,
			Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// There are 13 placeholders: 10 inputs, the outputs at 11 and 12, and a trailing input at
		// 13.
		String sqlClientExposure = "{call OREClientExposureMIS(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getClientMarginReport: User "
					+ report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlClientExposure);
			// Setting the Input Parameter
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.orderBY);
			callStoredProc.setString(8, report.requestedBy);
			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.exposureFor);
			// Parameter 13 is bound as an empty input, while 11 and 12 are the outputs. Its
			// position does not follow the input, then output pattern used by the other
			// procedures.
			callStoredProc.setString(13, "");
			// Setting the Output Parameter
			callStoredProc.registerOutParameter(11, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);
			// Executing the query

			rs = callStoredProc.executeQuery();
			// Process the ResultSet
			if (rs != null && report.processResultSet(rs)) {
				report.setErrorCode(callStoredProc.getInt(11));
				report.setMessage(callStoredProc.getString(12));
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getClientMarginReport: User "
						+ report.requestedBy
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getClientMarginReport: User "
						+ report.requestedBy
						+ "'s request for report was successful in "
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
			
			// One report per chunk of the result; the last one marks the download complete
			int size = 0;
			// The client margin chunks copy the name, columns, total and client code but not the
			// message, which appears only in the Response text.
			Report[] reports = new Report[report
					.getTempList().size()];
			size = reports.length;

			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;

			}
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				return new Response(report.getErrorCode(), report
						.getReportName()
						+ ": "
						+ report.getMessage(), reports);
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(), report
						.getReportName()
						+ ": "
						+ report.getMessage(), reports);
			}
			
		} catch (SQLException sqlEx) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getClientMarginReport: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			else
				return new Response(-1, "TradeAnywhereExecution"
						+ ".getClientMarginReport:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.getClientMarginReport: Exception occurred "
							+ e.getLocalizedMessage());
			return new Response(-1, report.getReportName()+": No Records Found", null);
		}

	}

}
