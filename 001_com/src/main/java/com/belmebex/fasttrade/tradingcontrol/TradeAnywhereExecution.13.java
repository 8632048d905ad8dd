package com.belmebex.fasttrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.messaging.MSMQMessageRelayer;
import com.belmebex.tradeanywhere.messaging.UDPMessageRelayer;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TradeAnywhereExecution extends FinalExecution {
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	String isQueue = "true";

	/**
	 * Calls OREClientSPANMIS and splits the rows gathered in report's temp list into one Report
	 * per page. The returned Response carries the procedure's error code and message.
	 */
	public Response getSpanDetails(TradeAnywhereReport report, Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlSpanDetails = "{call OREClientSPANMIS(?,?,?,?,?,?,?,?,?)}";
		Report[] reports = null;
		TradeAnywhereReport rpt;
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.debug("getSpanDetails: User " + report.requestedBy + " requested for report.");

			callStoredProc = conn.prepareCall(sqlSpanDetails);
			callStoredProc.setString(1, report.sessionNo);
			// Parameter 2 is bound only for sources 7 and 6; any other source value leaves it
			// unset, and the call then fails with an SQLException.
			if (report.source == 7) {
				callStoredProc.setString(2, report.requestedBy);
			} else if (report.source == 6) {
				callStoredProc.setString(2, report.clientCode);
			}
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.scrip);
			callStoredProc.setString(5, report.orderBY);
			callStoredProc.setString(6, report.requestedBy);
			callStoredProc.setInt(7, report.source);
			callStoredProc.registerOutParameter(8, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(9, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null) {
				// Out parameters 8 and 9 are read only when the result set was processed;
				// otherwise the report keeps whatever error code and message it already held.
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(8));
					report.setMessage(callStoredProc.getString(9));
				}
			}

			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getSpanDetails: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getSpanDetails: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			// The statement is closed only on the success path; if an exception is thrown first,
			// the statement stays open.
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			// The buffer is cleared only after the call returns, so a failed call leaves its
			// contents in place.
			if (bI != null)
				((BufferInterface) bI).clearBuffer();
			reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Divisor counts down from the page count, so page i of n gets total/(n-i), and
				// the last page always gets the full total. Example: 100 records in 4 pages gives
				// 25, 33, 50, 100. If getTempList() is empty the loop never runs, so the division
				// by zero cannot happen here.
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			Response response;
			if (reports.length > 1) {
				// Only the final page is flagged complete, so the receiver knows no further page
				// follows.
				reports[(reports.length - 1)].setDownloadComplete();
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
			} else {
				// With a single page this indexes reports[0]; if getTempList() was empty the array
				// has length 0 and this throws, and the catch below turns that into errorResponse.
				reports[(reports.length - 1)].setDownloadComplete();
				// A single page carries the full record count as its last record, which the loop
				// already gave it as total/1.
				reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
			}
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.OREClientSPANMIS: Exception occurred "
					+ sqlEx.getLocalizedMessage(), sqlEx);
			// checkSQLStatus decides whether the failure is reported as a database outage or as an
			// empty result.
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			return new Response(-1, "TradeAnywhereExecution.OREClientSPANMIS:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.OREClientSPANMIS: Exception occurred "
					+ e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Calls ORETradeHistoryMIS and reads the rows into a cached report. Rows come back through
	 * getResponse only when some were read and the error code is 0; otherwise a single empty page
	 * carries the message.
	 */
	public Response getHistoryTrades(TradeAnywhereReport report, Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlM2MBPLMIS = "{call ORETradeHistoryMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		Report[] reports = null;
		TradeAnywhereCachedReport cachedReport;
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("OREGetHistoryTrades: User " + report.requestedBy + " requested for report.");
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
			callStoredProc.setString(7, report.period);
			callStoredProc.setString(8, report.orderBY);
			callStoredProc.setString(9, report.requestedBy);
			callStoredProc.setInt(10, report.source);
			callStoredProc.setInt(11, report.getReportType());
			callStoredProc.setString(12, report.fromDate);
			callStoredProc.setString(13, report.toDate);
			callStoredProc.setString(14, report.orderID);
			callStoredProc.registerOutParameter(15, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(16, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			cachedReport = new TradeAnywhereCachedReport();
			if (rs != null) {
				// Rows are collected in cachedReport, not report, so the page split used by the
				// other reports is not applied here.
				if (cachedReport.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(15));
					report.setMessage(callStoredProc.getString(16));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.info("OREGetHistoryTrades: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("OREGetHistoryTrades: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			if (bI != null)
				((BufferInterface) bI).clearBuffer();
			cachedReport.setErrorCode(report.getErrorCode());
			cachedReport.setMessage(report.getMessage());
			cachedReport.setReportName(report.getReportName());
			Response response;
			// Rows alone are not enough: a nonzero error code sends even a non-empty row set down
			// the empty-page path.
			if (cachedReport.getRowSet().size() > 0 && report.getErrorCode() == 0) {
				response = getResponse(cachedReport);
			} else {
				reports = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Division by one just keeps the total; the line below sets the same value again.
				rpt.setLastRecord(report.getTotalNoOfRecords() / 1);
				rpt.setResultList(new ArrayList());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[0] = rpt;
				reports[(reports.length - 1)].setDownloadComplete();
				reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
				reports[(reports.length - 1)].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
			}
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.OREGetHistoryTrades: Exception occurred "
					+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			return new Response(-1, "TradeAnywhereExecution.OREGetHistoryTrades:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.OREGetHistoryTrades: Exception occurred "
					+ e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Calls ExportOrderTrades for the session's orders or trades and pages the rows the same way
	 * as getSpanDetails. Any exception, SQL or otherwise, goes to errorResponse, because this
	 * method has no separate database-failure path.
	 */
	public Response getOnlineBackup(TradeAnywhereReport report, Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlOnlineBackup = "{call ExportOrderTrades(?,?,?,?,?,?,?)}";
		Report[] reports = null;
		TradeAnywhereReport rpt;
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("ExportOrderTrades: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlOnlineBackup);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setInt(2, report.source);
			callStoredProc.setString(3, report.requestedBy);
			callStoredProc.setString(4, report.exchange);
			// Report type 0 asks for orders ("O"); every other value asks for trades ("T").
			callStoredProc.setString(5, report.getReportType() == 0 ? "O" : "T");
			callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(6));
					report.setMessage(callStoredProc.getString(7));
				}
			}

			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("ExportOrderTrades: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("ExportOrderTrades: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			if (bI != null)
				((BufferInterface) bI).clearBuffer();
			reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Same countdown split as in getSpanDetails: the last page always receives the
				// full total.
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.setReportType(report.getReportType());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}
			Response response;
			if (reports.length > 1) {
				reports[(reports.length - 1)].setDownloadComplete();
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
			} else {
				reports[(reports.length - 1)].setDownloadComplete();
				reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
				response = new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(), reports);
			}
			return response;
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.ExportOrderTrades: Exception occurred "
					+ e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/**
	 * Calls OreConvertProductFromNetPosition and relays each non-blank string from its result set
	 * to tradeMessage[0]. Both outcomes return code 0 with a processing message; the procedure's
	 * real result is carried in order's error code and message.
	 */
	public Response getConvertProduct(TradeAnywhereOrder order, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlConvertToDelivery = "{call OreConvertProductFromNetPosition(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getConvertProduct: User " + order.getClientCode() + " requested for report.");
			callStoredProc = conn.prepareCall(sqlConvertToDelivery);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getClientCode());
			callStoredProc.setString(3, order.getScrip());
			callStoredProc.setInt(4, order.getSource());
			callStoredProc.setString(5, order.getExchange());
			callStoredProc.setString(6, order.getBuySellType());
			callStoredProc.setInt(7, order.getQuantity());
			// Parameter 8 is always sent as an empty string.
			callStoredProc.setString(8, "");
			callStoredProc.registerOutParameter(9, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(10, java.sql.Types.VARCHAR);
			// Inputs 11 to 13 are bound after the out parameters because the procedure's positions
			// place them there.
			callStoredProc.setString(11, order.deliveryFlag);
			callStoredProc.setString(12, order.oldModifiedProduct);
			callStoredProc.setString(13, order.getTradingAccount());

			// execute() returns false when the first result is an update count, and in that case
			// nothing is relayed.
			if (callStoredProc.execute()) {
				ResultSet rs = callStoredProc.getResultSet();
				if (rs != null) {
					while (rs.next()) {
						String revMsg = rs.getString(1);
						// Blank or null rows are skipped so no empty message is relayed.
						if (revMsg == null || revMsg.trim().equalsIgnoreCase("")) {
							continue;
						}
						// isQueue is always "true" here, so only the MSMQ cast is taken; with any
						// other value the relayer must be a UDPMessageRelayer and receives the
						// string's bytes in the platform default charset.
						if (isQueue != null && isQueue.equalsIgnoreCase("true")) {
							((MSMQMessageRelayer) serverObj.tradeMessage[0]).addToBuffer(revMsg);
						} else {
							((UDPMessageRelayer) serverObj.tradeMessage[0]).addToBuffer((revMsg).getBytes());
						}
					}
				}
			}
			// Out parameters are read after the result set has been fully consumed.
			order.setErrorCode(callStoredProc.getInt(9));
			order.setMessage(callStoredProc.getString(10));
			Response response;
			if (order.getErrorCode() != 0) {
				belmebexLogger.debug("getConvertProduct: User " + order.getClientCode()
						+ "'s request for report failed with message " + order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
				// A failure still returns response code 0; callers have to check order's error
				// code to detect it.
				response = new Response(0, "Product Conversion " + " Processing..... ", (Object) order);
			} else {
				String tmp = order.getMessage();
				order.setMessage(tmp + ". Product modified successfully");
				belmebexLogger.info("getConvertProduct: User " + order.getClientCode()
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
				response = new Response(0, "Product Conversion " + " Processing..... ", (Object) order);
			}

			callStoredProc.close();
			callStoredProc = null;
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getConvertProduct: Exception occurred "
					+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			}
			// The "1010^-1^" prefix puts the message into a caret-separated form, unlike the other
			// methods' error text.
			return new Response(-1,
					"1010^-1^TradeAnywhereExecution.getConvertProduct: Exception occurred "
							+ sqlEx.getLocalizedMessage(),
					null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getConvertProduct: Exception occurred "
					+ e.getLocalizedMessage());
			return new Response(-1,
					"1010^-1^TradeAnywhereExecution.getConvertProduct: Exception occurred " + e.getLocalizedMessage(),
					null);
		}
	}
}
