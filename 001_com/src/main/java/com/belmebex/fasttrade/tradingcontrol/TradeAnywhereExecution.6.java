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

public class TradeAnywhereExecution extends FinalExecution {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

	public Response placeMarginPlusOrder(TradeAnywhereOrder order, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlPlaceOrder = " {call OREAddMarginPlusOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		// Start time for the elapsed milliseconds written to the success and failure logs.
		long tm = System.currentTimeMillis();
		try {

			belmebexLogger.debug("placeMarginPlusOrder: Request received for user " + order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());

			callStoredProc = conn.prepareCall(sqlPlaceOrder);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getClientCode());
			callStoredProc.setInt(3, order.getSource());
			// Parameters 34 to 40, 43, 44 and 56 to 58 are sent as fixed values rather than taken
			// from the order.
			callStoredProc.setString(4, order.getAccRefCode());
			callStoredProc.setString(5, order.getTradingAccount());
			callStoredProc.setString(6, order.getPassword());
			callStoredProc.setString(7, order.getExchange());
			callStoredProc.setString(8, order.getScrip());
			callStoredProc.setInt(9, order.getQuantity());
			callStoredProc.setDouble(10, order.getPrice());
			callStoredProc.setString(11, order.getMarket());
			callStoredProc.setString(12, order.getOrderTerms());
			callStoredProc.setString(13, order.getBuySellIndicator());
			callStoredProc.setString(14, order.getBuySellType());
			callStoredProc.setDouble(15, order.getTriggerPrice());
			callStoredProc.setInt(16, order.getMinQuantity());
			callStoredProc.setString(17, order.getDeliveryTerms());
			callStoredProc.setString(18, order.getSingleFillIndicator());
			callStoredProc.setString(19, order.getTermValidity());
			callStoredProc.setString(20, order.getMarketSegment());
			callStoredProc.setString(21, order.getCurrency());
			callStoredProc.setString(22, order.getOrderPlacedBy());
			callStoredProc.setString(23, order.getRemarks());
			callStoredProc.setString(24, order.getAuctionNo());
			callStoredProc.setString(25, order.getCounterPartyBrokerID());
			callStoredProc.setInt(26, order.getDisclosedQuantity());
			callStoredProc.setInt(27, order.getMatchedInd());
			callStoredProc.setString(28, order.productType);
			callStoredProc.setString(29, order.orderType);
			callStoredProc.setString(30, order.spreadScrip);
			callStoredProc.setString(31, order.AMOBulkIndicator);
			callStoredProc.setString(32, order.deliveryFlag);
			callStoredProc.setInt(33, order.AONFlag);
			callStoredProc.setString(34, null);
			callStoredProc.setString(35, null);
			callStoredProc.setString(36, null);
			callStoredProc.setString(37, null);
			callStoredProc.setString(38, null);
			callStoredProc.setInt(39, 0);
			callStoredProc.setInt(40, 0);
			callStoredProc.setDouble(41, order.getStoplossPrice());
			callStoredProc.setDouble(42, order.getProfitmakingPrice());
			callStoredProc.setString(43, "0");
			callStoredProc.setString(44, "0");

			// Out parameters are 45 to 55 and 59; 56 to 58 are inputs placed between them, so all
			// 59 placeholders must keep this exact numbering to match the procedure.
			callStoredProc.registerOutParameter(45, Types.INTEGER);
			callStoredProc.registerOutParameter(46, Types.DECIMAL);
			callStoredProc.registerOutParameter(47, Types.DECIMAL);
			callStoredProc.registerOutParameter(48, Types.DECIMAL);
			callStoredProc.registerOutParameter(49, Types.VARCHAR);
			callStoredProc.registerOutParameter(50, Types.VARCHAR);
			callStoredProc.registerOutParameter(51, Types.VARCHAR);
			callStoredProc.registerOutParameter(52, Types.VARCHAR);
			callStoredProc.registerOutParameter(53, Types.VARCHAR);
			callStoredProc.registerOutParameter(54, Types.VARCHAR);
			callStoredProc.registerOutParameter(55, Types.INTEGER);
			callStoredProc.setInt(56, 0);
			callStoredProc.setInt(57, order.isSquareOff);
			callStoredProc.setString(58, "");
			callStoredProc.registerOutParameter(59, Types.DECIMAL);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(45));
			order.setErrorCode2(callStoredProc.getInt(45));
			order.setErrorCode3(callStoredProc.getInt(45));
			order.setLimitPrice(callStoredProc.getInt(59));

			// main tran id, followed by the stop-loss and profit-making ids when present
			String tranid = new StringBuilder().append(callStoredProc.getInt(46)).toString();
			String temp = new StringBuilder().append(callStoredProc.getInt(47)).toString();
			// wasNull() reports on the column read just before it, so this check must stay right
			// after getInt(47); getInt returns 0 for an SQL NULL, and only wasNull tells the two
			// apart.
			if (!callStoredProc.wasNull()) {
				tranid = new StringBuilder().append(tranid).append(",").append(temp).toString();
			}
			temp = new StringBuilder().append(callStoredProc.getInt(48)).toString();
			if (!callStoredProc.wasNull()) {
				tranid = new StringBuilder().append(tranid).append(",").append(temp).toString();
			}
			order.setTranID(new StringBuilder().append(tranid).toString());
			// These use getInt directly, so a NULL stop-loss or profit-making id is stored as "0"
			// rather than left out as it is in the combined tranid.
			order.setTranIDSL(new StringBuilder().append(callStoredProc.getInt(47)).toString());
			order.setTranIDTP(new StringBuilder().append(callStoredProc.getInt(48)).toString());
			order.setMessage(callStoredProc.getString(49));
			order.setMessage2(callStoredProc.getString(50));
			order.setMessage3(callStoredProc.getString(51));

			// Packets are queued only when the procedure reports error code 0; on failure nothing
			// is sent and the procedure's message is returned as is.
			if (order.getErrorCode() != 0) {
				belmebexLogger.debug(
						"placeMarginPlusOrder: User " + order.getClientCode() + "'s request for placing order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info("placeMarginPlusOrder: User " + order.getClientCode() + "'s request for placing order was successful with tranIDs = " + tranid + " in " + (System.currentTimeMillis() - tm) + "ms.");
				int QueueNumber = callStoredProc.getInt(55);
				// The queue name is the lower-cased exchange followed by the queue number from
				// parameter 55, e.g. exchange "NSE" with queue 3 gives "nse3".
				String queueName = new StringBuilder().append(order.getExchange().toLowerCase()).append(QueueNumber).toString();

				String packetToQueue = callStoredProc.getString(52);
				// The main leg is sent first; its result is compared with the error code, which is
				// 0 in this branch, so any non-zero result takes the reject path below.
				int code = sendPacket(queueName, packetToQueue, callStoredProc, conn, order, 1, order.getTranID());
				if (code != order.getErrorCode()) {
					// The statement is closed before the reject calls and before returning early,
					// so the normal close further down is not reached on this path.
					callStoredProc.close();
					callStoredProc = null;
					rejectOrder(queueName, callStoredProc, conn, order, 2, order.getTranIDSL());
					rejectOrder(queueName, callStoredProc, conn, order, 3, order.getTranIDTP());

					return getOrderResponse(code, order);

				}
				// The stop-loss and profit-making packets are read from out parameters 53 and 54
				// only after the main leg has been queued.
				packetToQueue = callStoredProc.getString(53);
				code = sendPacket(queueName, packetToQueue, callStoredProc, conn, order, 2, order.getTranIDSL());
				packetToQueue = callStoredProc.getString(54);
				code = sendPacket(queueName, packetToQueue, callStoredProc, conn, order, 3, order.getTranIDTP());

			}

			callStoredProc.close();
			callStoredProc = null;
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);

			return response;

		} catch (SQLException sqlEx) {

			belmebexLogger.warn("TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			// checkSQLStatus decides whether this counts as a database failure, which gets the
			// DB-failed code and a response built from the order; any other SQL error gets -1 and
			// a "1010^-1^" prefixed message with no payload.
			if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			} else
				return new Response(-1, new StringBuilder().append("1010^-1^TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
		} catch (Exception e) {

			belmebexLogger.warn("TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, new StringBuilder().append("1010^-1^TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred ").append(e.getLocalizedMessage()).toString(), null);
		}
	}

	public Response getDPPledge(TradeAnywhereOrder order, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlPlaceOrder = " {call OREStockHoldRelease (?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {

			belmebexLogger.debug("getDPPledge: Request received for user " + order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());

			callStoredProc = conn.prepareCall(sqlPlaceOrder);

			// scrip is sent as "<first>~<second>"
			String tempSymbol = order.getScrip();

			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getClientCode());
			// Without "~", indexOf returns -1 and substring(0, -1) throws, which lands in the
			// generic catch and yields a -1 response; parameter 5 alone would have taken the whole
			// scrip.
			callStoredProc.setString(4, order.getScrip().substring(0, order.getScrip().indexOf("~")));
			callStoredProc.setString(5, tempSymbol.substring(tempSymbol.indexOf("~") + 1, tempSymbol.length()));

			callStoredProc.setString(6, order.getISINNo());
			callStoredProc.setInt(7, order.getQuantity());
			callStoredProc.setString(8, order.getPledgeReleaseType());
			callStoredProc.setString(9, order.getOrderPlacedBy());
			callStoredProc.setString(10, order.getTradingAccount());
			// Parameters 11 and 12 are outputs carrying the error code and message, while 13 and
			// 14 after them are inputs.
			callStoredProc.registerOutParameter(11, Types.INTEGER);
			callStoredProc.registerOutParameter(12, Types.VARCHAR);
			callStoredProc.setString(13, order.getDPID());
			callStoredProc.setString(14, order.getSegmentAcc());

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(11));
			order.setMessage(callStoredProc.getString(12));

			if (order.getErrorCode() != 0) {
				belmebexLogger.debug("getDPPledge: User " + order.getClientCode() + "'s request for placing order failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info("getDPPledge: User " + order.getClientCode() + "'s request " + "for placing order was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);

			return response;

		} catch (SQLException sqlEx) {

			belmebexLogger.warn("TradeAnywhereExecution.getDPPledge: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			} else
				return new Response(-1, new StringBuilder().append("1010^-1^TradeAnywhereExecution.getDPPledge: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
		} catch (Exception e) {

			belmebexLogger.warn("TradeAnywhereExecution.getDPPledge: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, new StringBuilder().append("1010^-1^TradeAnywhereExecution.getDPPledge: Exception occurred ").append(e.getLocalizedMessage()).toString(), null);
		}
	}

	public Response getNetPostionReport(TradeAnywhereReport report, Connection conn, Object bI) {

		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlNetPosition = "{call ORENetPositionMIS(?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try {
			belmebexLogger.debug("getNetPositionReport: User " + report.requestedBy + " requested for report.");

			callStoredProc = conn.prepareCall(sqlNetPosition);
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
			callStoredProc.registerOutParameter(11, Types.INTEGER);
			callStoredProc.registerOutParameter(12, Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			// The error code and message are copied from the out parameters only when the result
			// set is processed successfully; otherwise the report keeps whatever values it already
			// held.
			if (rs != null) {
				if (report.processResultSet(rs)) {

					report.setErrorCode(callStoredProc.getInt(11));
					report.setMessage(callStoredProc.getString(12));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getNetPositionReport: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getNetPositionReport: User " + report.requestedBy + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			// bI must be a BufferInterface when not null; any other type throws
			// ClassCastException, which the generic catch turns into an error response.
			if (bI != null)
				((BufferInterface) bI).clearBuffer();

			Response response = new Response(report.getErrorCode(), report.getMessage(), report);

			return response;
		} catch (SQLException sqlEx) {

			belmebexLogger.warn("TradeAnywhereExecution.getNetPositionReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			} else
				return new Response(-1, "1020^-1^TradeAnywhereExecution.getNetPositionReport:  No Record Found...", null);
		} catch (Exception e) {

			belmebexLogger.warn("TradeAnywhereExecution.getNetPositionReport: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	public Response getClientActivityReport(TradeAnywhereReport report, Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlClientActivity = "{call OREClientActivityMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getClientActivityReport: User " + report.requestedBy + " requested for report.");

			callStoredProc = conn.prepareCall(sqlClientActivity);
			callStoredProc.setString(1, report.sessionNo);
			// Parameter 2 takes the requesting user for source 7 and the client code for source 6;
			// no other source sets it.
			if (report.source == 7) {
				callStoredProc.setString(2, report.requestedBy);
			} else if (report.source == 6) {
				callStoredProc.setString(2, report.clientCode);
			}
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.reportDate);
			callStoredProc.setString(8, report.orderBY);
			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.requestedBy);
			callStoredProc.setInt(11, report.getReportType());
			callStoredProc.setString(12, report.orderType);
			callStoredProc.setString(13, report.orderCategory);
			// JDBC lets parameters be bound in any order before execution, so 16 to 18 are set
			// here and the outputs 14 and 15 are registered afterwards.
			callStoredProc.setString(16, " ");
			// A null last-updation date or time is sent as a single space, matching parameter 16.
			if (report.lastUpdationDate == null)
				callStoredProc.setString(17, " ");
			else
				callStoredProc.setString(17, report.lastUpdationDate);
			if (report.lastUpdationTime == null)
				callStoredProc.setString(18, " ");
			else
				callStoredProc.setString(18, report.lastUpdationTime);
			callStoredProc.registerOutParameter(14, Types.INTEGER);
			callStoredProc.registerOutParameter(15, Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			// Rows are collected into a separate cached report; the incoming report only supplies
			// the error code, message, name and columns.
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
			if (rs != null)
				if (reports.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(14));
					report.setMessage(callStoredProc.getString(15));
				}

			if (report.getErrorCode() != 0) {
				belmebexLogger.debug("getClientActivityReport: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getClientActivityReport: User " + report.requestedBy + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			if (bI != null)
				((BufferInterface) bI).clearBuffer();

			reports.getRowSet();

			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			Response response;
			// A full response is built only when rows were returned and the error code is 0;
			// otherwise the caller gets a single empty report.
			if ((reports.getRowSet().size() > 0) && (report.getErrorCode() == 0)) {

				response = getResponse(reports);
			} else {
				// no rows or an error: answer with a single empty, completed report
				Report[] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / 1);
				rpt.setResultList(new ArrayList<>());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				emptySet[0] = rpt;
				// The empty report is marked complete with its last record equal to the total, so
				// the client does not wait for further pages.
				emptySet[(emptySet.length - 1)].setDownloadComplete();
				emptySet[(emptySet.length - 1)].setLastRecord(emptySet[(emptySet.length - 1)].getTotalNoOfRecords());
				emptySet[(emptySet.length - 1)].setMessage(report.getMessage());
				// The top-level message is the report name followed by ": " and the procedure's
				// message, e.g. "Activity: No data".
				response = new Response(report.getErrorCode(), new StringBuilder().append(report.getReportName()).append(": ").append(report.getMessage()).toString(), emptySet);
			}

			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getClientActivityMIS: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			} else
				return new Response(-1, new StringBuilder().append("1020^-1^TradeAnywhereExecution.getClientActivityMIS:  No Record Found..").append(sqlEx.getLocalizedMessage()).toString(), null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getClientActivityMIS: Exception occurred " + e.getLocalizedMessage());
			// Unlike the SQL path, a non-SQL exception here is always answered with "No Record
			// Found" and no exception text.
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getClientActivityMIS:  No Record Found..", null);
		}
	}

}
