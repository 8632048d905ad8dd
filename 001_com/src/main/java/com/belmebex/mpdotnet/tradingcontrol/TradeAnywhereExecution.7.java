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

/**
 * Each method runs one stored procedure on the caller's connection, logs the outcome and elapsed
 * time, and wraps the result in a Response. The connection is neither closed nor committed here,
 * so the caller owns it.
 */
public class TradeAnywhereExecution extends FinalExecution {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

	/**
	 * Returns the trade-modify log as an array of Report packets, one per chunk in the report's
	 * temp list. The report argument is filled in by processResultSet and then split into the
	 * packets.
	 */
	public Response getTradeModifyLogReport(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlTradeModifyLog = "{call ORETradeModifyLogMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try {
			belmebexLogger.info("getTradeModifyReport: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlTradeModifyLog);

			callStoredProc.setString(1, report.sessionNo);

			// Parameter 2 is bound only for source 7 (the requesting user) or source 6 (the client
			// code). Any other source leaves it unset, and the driver will normally reject the
			// call with an SQLException, which ends in the catch.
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

			// A null update date or time is sent as a single space rather than SQL NULL. This
			// method does the substitution; the M2M report methods pass the fields through
			// unchanged.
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
			// The out parameters carry the error code and message. Registered out parameters must
			// be set before executeQuery.
			callStoredProc.registerOutParameter(14, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(15, java.sql.Types.VARCHAR);
			rs = (ResultSet) callStoredProc.executeQuery();
			if (rs != null) {
				// The error code and message are copied from the out parameters only when
				// processResultSet returns true. Otherwise the report keeps whatever code and
				// message it already had, and that value drives the log line and the Response.
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(14));
					report.setMessage(callStoredProc.getString(15));

				}
			}
			// The statement is closed only on the success path. An exception thrown earlier skips
			// this close and goes straight to the catch.
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}

			if (report.getErrorCode() != 0) {
				belmebexLogger.info("getTradeModifyReport: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getTradeModifyReport: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			// The caller passes the buffer as Object, so it must implement BufferInterface when it
			// is not null. Any other type throws ClassCastException here and the method returns
			// the error response.
			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			// one report packet per chunk of buffered rows
			Report reports[] = new Report[report.getTempList().size()];
			int size = reports.length;

			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Each chunk gets total / remaining chunk count, and size drops by one after each
				// use. With 3 chunks and 90 records the chunks get 90/3=30, 90/2=45 and 90/1=90,
				// so the last chunk always carries the full total. Integer division truncates, so
				// 100 records over 3 chunks gives 33 for the first chunk.
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}

			// Both branches mark only the last packet as download-complete, so the receiver can
			// tell the final chunk apart from earlier ones.
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(),
						reports);
			} else {
				// With exactly one chunk, the division above already set lastRecord to the total.
				// The explicit reset keeps that so even if the loop's formula changes.
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1]
						.setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(),
						reports);
			}
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getTradeModifyReport: Exception occurred "
					+ e.getLocalizedMessage(), e);
			// Unlike the other methods, any failure here is reported with code -1 and a fixed
			// message instead of errorResponse(e).
			return new Response(-1, "No Records Found", null);
		}

	}

	/**
	 * Same flow as the trade-modify report, using the previous-day M2M procedure with 14
	 * parameters. The update date and time are passed as-is, so null reaches the procedure as
	 * given.
	 */
	public Response getM2MBPLYesterdayReport(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlM2MBPLMIS = "{call OREClientM2MBPLMISPrevious__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("getM2MBPLYesterdayReport: User " + report.requestedBy + " requested for report.");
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
			callStoredProc.setString(7, report.orderBY);
			callStoredProc.setString(8, report.requestedBy);

			callStoredProc.setInt(9, report.source);

			callStoredProc.setString(10, report.M2MBPLFor);

			callStoredProc.setString(11, report.lastUpdationDate);
			callStoredProc.setString(12, report.lastUpdationTime);

			callStoredProc.registerOutParameter(13, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);

			rs = (ResultSet) callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					// Out-parameter indexes are 13 and 14 here, shifted by one from the
					// trade-modify call because this procedure has no period argument.
					report.setErrorCode(callStoredProc.getInt(13));
					report.setMessage(callStoredProc.getString(14));

				}
			}

			if (report.getErrorCode() != 0) {
				belmebexLogger.info("getM2MBPLYesterdayReport: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getM2MBPLYesterdayReport: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}

			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			Report reports[] = new Report[report.getTempList().size()];
			int size = reports.length;

			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Same chunk split as in getTradeModifyLogReport; the last packet's lastRecord
				// equals the total.
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}

			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
				return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(),
						reports);
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1]
						.setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(),
						reports);
			}
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLYesterdayReport: Exception occurred "
					+ e.getLocalizedMessage(), e);
			return errorResponse(e);
		}

	}

	/**
	 * The exercise report is returned as a single Report, not split into chunks. It is marked
	 * download-complete before returning.
	 */
	public Response getExerciseReport(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlExericseReport = "{call OREExerciseOrderMIS_FT(?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("getExerciseReport: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlExericseReport);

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
			callStoredProc.setInt(9, report.source);

			callStoredProc.setString(10, report.requestedBy);

			callStoredProc.registerOutParameter(11, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);

			rs = (ResultSet) callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(11));
					report.setMessage(callStoredProc.getString(12));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.info("getExericseReport: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getExericseReport: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}

			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			report.setDownloadComplete();
			return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), report);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getExericseReport: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}

	}

	/**
	 * The activity log is returned as one Report and, unlike the exercise report, is not marked
	 * download-complete here.
	 */
	public Response get2L3LActivityLog(TradeAnywhereReport report, Connection conn, Object buffer) {

		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sql2L3LActivityLog = "{call OREClientActivity2L3LMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try {
			belmebexLogger.info("get2L3LActivityLog: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sql2L3LActivityLog);

			callStoredProc.setString(1, report.sessionNo);

			if (report.source == 7) {
				callStoredProc.setString(2, report.requestedBy);
			} else if (report.source == 6) {
				callStoredProc.setString(2, report.clientCode);
			}

			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4,  report.exchange);
			callStoredProc.setString(5,  report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.reportDate);
			callStoredProc.setString(8, report.orderBY);
			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.requestedBy);
			callStoredProc.setInt(11, report.getReportType());	
			callStoredProc.setString(12, report.orderType);
			callStoredProc.setString(13, report.orderCategory);
			callStoredProc.registerOutParameter(14, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(15, java.sql.Types.VARCHAR);
			

			rs = (ResultSet) callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(14));
					report.setMessage(callStoredProc.getString(15));

				}
			}

			if (report.getErrorCode() != 0) {
				belmebexLogger.info("get2L3LActivityLog: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("get2L3LActivityLog: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}

			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), report);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.get2L3LActivityLog: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}

	}

	/**
	 * Converts a net position using the given order. The error code and message are read from out
	 * parameters 9 and 10 after execute, since this procedure returns no result set.
	 */
	public Response getConvertToMargin(TradeAnywhereOrder order, Connection conn) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlConvertToMargin = "{call OreConvertDeliveryTomarginFromNetPosition (?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("getConvertToMargin: User " + order.getClientCode() + " requested for report.");
			callStoredProc = conn.prepareCall(sqlConvertToMargin);

			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getClientCode());
			callStoredProc.setString(3, order.getScrip());
			callStoredProc.setInt(4, order.getSource());
			callStoredProc.setString(5, order.getExchange());
			callStoredProc.setString(6, order.getBuySellType());
			callStoredProc.setInt(7, order.getQuantity());
			// Parameter 8 is always sent as an empty string, and parameter 11 is bound after the
			// out parameters are registered. JDBC allows binding in any order before execute.
			callStoredProc.setString(8, "");
			callStoredProc.registerOutParameter(9, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(10, java.sql.Types.VARCHAR);
			callStoredProc.setString(11, order.deliveryFlag);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(9));
			order.setMessage(callStoredProc.getString(10));

			if (order.getErrorCode() != 0) {
				belmebexLogger.info("getConvertToMargin: User " + order.getClientCode()
						+ "'s request for report failed with message " + order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getConvertToMargin: User " + order.getClientCode()
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;

			// The Response carries the procedure's error code, so a nonzero code reaches the
			// caller.
			return new Response(order.getErrorCode(), "getConvertToMargin: " + order.getMessage(), order);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getConvertToMargin: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}

	}

	/**
	 * Same call shape as getConvertToMargin, but with the margin-to-delivery procedure.
	 */
	public Response getConvertToDelivery(TradeAnywhereOrder order, Connection conn) {
		ResultSet rs = null;

		CallableStatement callStoredProc = null;
		String sqlConvertToDelivery = "{call OreConvertMarginToDeliveryFromNetPosition(?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("getConvertToDelivery: User " + order.getClientCode() + " requested for report.");
			callStoredProc = conn.prepareCall(sqlConvertToDelivery);

			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getClientCode());
			callStoredProc.setString(3, order.getScrip());
			callStoredProc.setInt(4, order.getSource());
			callStoredProc.setString(5, order.getExchange());
			callStoredProc.setString(6, order.getBuySellType());
			callStoredProc.setInt(7, order.getQuantity());
			callStoredProc.setString(8, "");
			callStoredProc.registerOutParameter(9, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(10, java.sql.Types.VARCHAR);
			callStoredProc.setString(11, order.deliveryFlag);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(9));
			order.setMessage(callStoredProc.getString(10));

			if (order.getErrorCode() != 0) {
				belmebexLogger.info("getConvertToDelivery: User " + order.getClientCode()
						+ "'s request for report failed with message " + order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getConvertToDelivery: User " + order.getClientCode()
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");

			}

			callStoredProc.close();
			callStoredProc = null;

			// The Response code is always 0 here, even when the procedure set a nonzero error
			// code. The failure is visible only in the logged message and in order.getErrorCode().
			return new Response(0, "getConvertToDelivery : " + order.getMessage(), order);
		} catch (Exception e) {
			belmebexLogger.warn(
					"TradeAnywhereExecution.getConvertToDelivery: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}

	}

	/**
	 * Current-day counterpart of getM2MBPLYesterdayReport. It uses the same parameter layout and
	 * chunk splitting, and an empty temp list fails the same way at reports[reports.length - 1].
	 */
	public Response getM2MBPLTodayReport(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlM2MBPLMIS = "{call OREClientM2MBPLMISCurrent__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("getM2MBPLTodayReport: User " + report.requestedBy + " requested for report.");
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
			callStoredProc.setString(7, report.orderBY);
			callStoredProc.setString(8, report.requestedBy);

			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.M2MBPLFor);
			callStoredProc.setString(11, report.lastUpdationDate);
			callStoredProc.setString(12, report.lastUpdationTime);

			callStoredProc.registerOutParameter(13, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);

			rs = (ResultSet) callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(13));
					report.setMessage(callStoredProc.getString(14));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.info("getM2MBPLTodayReport: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getM2MBPLTodayReport: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}

			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			Report reports[] = new Report[report.getTempList().size()];
			int size = reports.length;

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
				return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(),
						reports);
			} else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1]
						.setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(),
						reports);
			}
		} catch (Exception e) {
			belmebexLogger.warn(
					"TradeAnywhereExecution.getM2MBPLTodayReport: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}

	}

}
