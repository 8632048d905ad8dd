package com.belmebex.fadtrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

public class TradeAnywhereExecution extends FinalExecution {
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

	private TradeAnywhereOrderToQueue tradeSendToQueue;

	

	

	

	/**
	 * Sends a trade modification to the database through ORETradeModification. When the call
	 * succeeds and returns a packet, that packet is pushed onto the per-exchange queue. If the
	 * send to the queue fails, the failure is recorded with OREAddOrderResponse.
	 */
	public Response modifyTrade(TradeAnywhereOrder order, java.sql.Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlPlaceOrder = " {call ORETradeModification (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," + //16
				"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," + // 28
				"?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		// Parameters 34 to 44 are always sent as null, 0, 0.00 or "0" in both modifyTrade and
		// placeMarginPlusOrder. Only parameters 45 to 47 carry the trade being modified.
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;

		String packetToQueue = null;
		try {
			belmebexLogger.debug("modifyTrade: Request received for user " + order.getClientCode() + " for "
					+ order.getExchange() + "." + order.getScrip());

			callStoredProc = conn.prepareCall(sqlPlaceOrder);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getClientCode());
			callStoredProc.setInt(3, order.getSource());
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

			callStoredProc.setDouble(41, 0.00);
			callStoredProc.setDouble(42, 0.00);
			callStoredProc.setString(43, "0");
			callStoredProc.setString(44, "0");

			callStoredProc.setString(45, order.exchangeOrderID);
			callStoredProc.setString(46, order.exchangeTradeId);
			callStoredProc.setInt(47, order.tradeModifyType);

			// Out parameters 48 to 52 give the error code, transaction ID, message, queue packet
			// and queue number, which are read back in that same order after execute.
			callStoredProc.registerOutParameter(48, Types.INTEGER);
			callStoredProc.registerOutParameter(49, Types.DECIMAL);
			callStoredProc.registerOutParameter(50, Types.VARCHAR);
			callStoredProc.registerOutParameter(51, Types.VARCHAR);
			callStoredProc.registerOutParameter(52, Types.INTEGER);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(48));
			// The DECIMAL out parameter is read with getInt, so any fraction is dropped and the
			// transaction ID is built from its integer part as text.
			order.setTranID("" + callStoredProc.getInt(49));
			order.setMessage(callStoredProc.getString(50));
			packetToQueue = callStoredProc.getString(51);
			QueueNumber = callStoredProc.getInt(52);

			if (order.getErrorCode() != 0) {
				belmebexLogger.debug("modifyTrade: User " + order.getClientCode()
						+ "'s request for modifying trade failed with message " + order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("modifyTrade: User " + order.getClientCode()
						+ "'s request for modifying trade was successful with tranID = " + order.getTranID() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
				// Place packet to Queue....
				if (packetToQueue != null && !packetToQueue.isEmpty()) {
					// The queue name is built from the lower-cased exchange, the word "queue" and
					// the number the procedure returns, so a queue number of 3 gives
					// "<exchange>queue3". getExchange() must not be null at this point.
					queueName = order.getExchange().toLowerCase() + "queue" + QueueNumber;
					if (queueName != null) {
						status = tradeSendToQueue.MQSend(packetToQueue, queueName);
					}

					// If the send fails, a response with code -99800 is written against this
					// transaction ID, and the caller gets -99800 whatever OREAddOrderResponse
					// returned.
					if (!status)// if queue Send fails
					{
						try {
							// Record the queue failure as the response for this transaction
							sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
							callStoredProc = conn.prepareCall(sqlPlaceOrder);

							callStoredProc.setString(1, order.getTranID());
							callStoredProc.setString(2, order.getExchange());
							callStoredProc.setString(3, null);

							callStoredProc.setInt(4, -99800);
							callStoredProc.setString(5, "Error while placing Modify Trade in Queue");
							callStoredProc.setDouble(6, 0.00);

							callStoredProc.registerOutParameter(7, Types.INTEGER);
							callStoredProc.registerOutParameter(8, Types.VARCHAR);
							callStoredProc.execute();

							order.setErrorCode(callStoredProc.getInt(7));
							order.setMessage(callStoredProc.getString(8));
							callStoredProc.close();
							callStoredProc = null;

							// These two lines overwrite the code and message just read from the
							// procedure, so the order returned always reports the queue failure.
							order.setMessage("Error while placing Modify Trade in Queue");
							order.setErrorCode(-99800);

							if (order.getErrorCode() == 0)
								belmebexLogger.info("Error while placing Modify Trade in Queue");
							// Returning here skips the close of the first statement near the end
							// of the method. That statement was replaced by the response-procedure
							// statement, which is closed above.
							return new Response(-99800, "Modify Trade rejected due to invalid Queue Name.", order);
						} catch (Exception ex) {
							belmebexLogger.warn(
									"TradeAnywhereExecution.modifyTrade: Exception occurred " + ex.getLocalizedMessage());
							return errorResponse(ex);
						}
					} else {
						belmebexLogger.debug("Message sent to queue successfully");
					}

				}
			}
			// Reaching this line means either a non-zero procedure error code, no packet returned,
			// or a successful queue send.
			callStoredProc.close();
			callStoredProc = null;
			return new Response(order.getErrorCode(), order.getMessage(), order);
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred " + sqlEx.getLocalizedMessage(),
					sqlEx);
			// checkSQLStatus decides whether this is treated as a database outage, which gets the
			// standard DB-failure response, or a plain error with code -1 and a "1010^-1^"
			// prefixed message.
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			else
				return new Response(-1, "1010^-1^TradeAnywhereExecution.modifyTrade: Exception occurred "
					+ sqlEx.getLocalizedMessage(), null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred " + e.getLocalizedMessage());
			return new Response(-1,
					"1010^-1^TradeAnywhereExecution.modifyTrade: Exception occurred " + e.getLocalizedMessage(), null);
		}

	}

	/**
	 * Places a margin-plus order through OREAddOrder_M and returns the procedure's error code and
	 * message. Unlike modifyTrade, it does nothing with a queue.
	 */
	public Response placeMarginPlusOrder(TradeAnywhereOrder order, java.sql.Connection conn) {
		CallableStatement callStoredProc = null;

		String sqlPlaceOrder = " {call OREAddOrder_M (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try {
			belmebexLogger.debug("placeMarginPlusOrder: Request received for user " + order.getClientCode() + " for "
					+ order.getExchange() + "." + order.getScrip());

			callStoredProc = conn.prepareCall(sqlPlaceOrder);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getClientCode());
			callStoredProc.setInt(3, order.getSource());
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

			callStoredProc.setDouble(41, 0.00);
			callStoredProc.setDouble(42, 0.00);
			callStoredProc.setString(43, "0");
			callStoredProc.setString(44, "0");

			callStoredProc.registerOutParameter(45, Types.INTEGER);
			callStoredProc.registerOutParameter(46, Types.DECIMAL);
			callStoredProc.registerOutParameter(47, Types.VARCHAR);
			callStoredProc.registerOutParameter(48, Types.INTEGER);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(45));

			// The transaction ID is stored as "<param 46>^<param 48>", for example "1234^5678".
			// The success log splits it back apart on the first "^".
			order.setTranID(callStoredProc.getInt(46) + "^" + callStoredProc.getInt(48));
			order.setMessage(callStoredProc.getString(47));

			if (order.getErrorCode() != 0)
				belmebexLogger.debug("placeMarginPlusOrder: User " + order.getClientCode()
						+ "'s request for placing order failed with message " + order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			else
				belmebexLogger.info("placeMarginPlusOrder: User " + order.getClientCode()
						+ "'s request for placing order was successful with tranID = "
						+ order.getTranID().substring(0, order.getTranID().indexOf("^")) + " and "
						+ order.getTranID().substring(order.getTranID().indexOf("^") + 1) + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			callStoredProc.close();
			callStoredProc = null;
			return new Response(order.getErrorCode(), order.getMessage(), order);
		} catch (SQLException sqlEx) {
			belmebexLogger.warn(
					"TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred " + sqlEx.getLocalizedMessage(),
					sqlEx);
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			else
				return new Response(-1,
					"1010^-1^TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred "
							+ sqlEx.getLocalizedMessage(),
					null);
		} catch (Exception e) {
			belmebexLogger
					.warn("TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred " + e.getLocalizedMessage());

			return new Response(-1,
					"1010^-1^TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred "
							+ e.getLocalizedMessage(),
					null);
		}

	}

	

	

	

	/**
	 * Runs the net-position procedure and fills the report from its result set. If a buffer is
	 * given, it is cleared after the report has been filled.
	 */
	public Response getNetPostionReport(TradeAnywhereReport report, java.sql.Connection conn, Object buffer) {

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
			if (rs != null) {
				// The out parameters are read only after processResultSet returns true. If it
				// returns false, or the result set is null, the report keeps whatever error code
				// and message it already had.
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(11));
					report.setMessage(callStoredProc.getString(12));
				}
			}

			if (report.getErrorCode() != 0)
				belmebexLogger.debug("getNetPositionReport: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			else
				belmebexLogger.info("getNetPositionReport: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;

			// The buffer is typed as Object, so anything passed here that is not null has to
			// implement BufferInterface or the cast throws. That exception is reported through
			// errorResponse.
			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			return new Response(report.getErrorCode(), report.getMessage(), report);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getNetPositionReport: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}

	}

	/**
	 * Runs the client-activity procedure and then splits the collected rows into an array of
	 * Reports, one entry per temp-list entry.
	 */
	public Response getClientActivityReport(TradeAnywhereReport report, java.sql.Connection conn, Object buffer) {

		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlClientActivity = "{call OREClientActivityMIS_CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getClientActivityReport: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlClientActivity);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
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

			callStoredProc.registerOutParameter(14, Types.INTEGER);
			callStoredProc.registerOutParameter(15, Types.VARCHAR);
			// Parameters 16 and 17 come after the out parameters 14 and 15, so the order here must
			// match the procedure's signature and not the order of the calls.
			callStoredProc.setString(16, report.timeStamp);
			callStoredProc.setString(17, report.lastUpdationTime);

			rs = callStoredProc.executeQuery();
			if (rs != null) {
				// The outputs are read only after the result set has been handled, and only when
				// that handling returns true. Otherwise the report's earlier error code and
				// message are kept.
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(14));
					report.setMessage(callStoredProc.getString(15));
				}
			}

			if (report.getErrorCode() != 0)
				belmebexLogger.debug("getClientActivityReport: User " + report.requestedBy
						+ "'s request for report failed with message " + report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			else
				belmebexLogger.info("getClientActivityReport: User " + report.requestedBy
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;

			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			// Each entry of the temp list becomes its own Report sharing the parent's name, total
			// count, client code and column list, so a long result can be sent back in pieces.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// size drops by one after each use, so with 3 chunks and 90 records the entries
				// get 90/3=30, 90/2=45 and 90/1=90, and the last chunk always carries the full
				// total.
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.clientCode = report.clientCode;
				rpt.setColumnList(report.getColumnList());

				reports[i] = rpt;
			}

			// Only the final chunk is marked complete and carries the procedure's message, which
			// tells the receiver the download has ended.
			if (reports.length > 1) {
				reports[(reports.length - 1)].setDownloadComplete();
				reports[(reports.length - 1)].setMessage(report.getMessage());
				return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(),
						reports);
			} else {
				// An empty temp list gives a zero-length array, so this index is -1 and throws
				// ArrayIndexOutOfBoundsException, which the generic catch turns into the "No
				// Record Found" response.
				reports[(reports.length - 1)].setDownloadComplete();
				reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
				reports[(reports.length - 1)].setMessage(report.getMessage());
				return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(),
						reports);
			}
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getClientActivityMIS: Exception occurred "
					+ sqlEx.getLocalizedMessage(), sqlEx);
			if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			else
				return new Response(-1, "1020^-1^TradeAnywhereExecution.getClientActivityMIS:  No Record Found.."
					+ sqlEx.getLocalizedMessage(), null);
				
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getClientActivityMIS: Exception occurred " + e.getLocalizedMessage());

			return new Response(-1, "1020^-1^TradeAnywhereExecution.getClientActivityMIS:  No Record Found..", null);
		}
	}	

}//class
