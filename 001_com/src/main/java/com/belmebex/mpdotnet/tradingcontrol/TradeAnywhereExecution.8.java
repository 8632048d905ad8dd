package com.belmebex.mpdotnet.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class TradeAnywhereExecution extends FinalExecution {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(TradeAnywhereExecution.class);

	private NumberFormat nFormat = NumberFormat.getNumberInstance();

	/**
	 * This field is never assigned in this class, so it must be set elsewhere before
	 * cancelAllOrders reaches a send, or the MQSend call throws.
	 */
	private TradeAnywhereOrderToQueue tradeSendToQueue = null;

	public Response getClientInformation(TradeAnywhereReport report,
			Connection conn, Object buffer) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlClientInformation;

		sqlClientInformation = "{call OREClientDealerMap(?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info(new StringBuilder("getClientInformation: User ")
					.append(report.requestedBy).append(" requested for report.")
					.toString());

			callStoredProc = conn.prepareCall(sqlClientInformation);

			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, null);
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.requestedBy);
			callStoredProc.setString(5, null);
			callStoredProc.setString(6, null);
			callStoredProc.setString(7, null);
			callStoredProc.registerOutParameter(8, Types.INTEGER);
			callStoredProc.registerOutParameter(9, Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				// The error code and message are read from the out parameters only when
				// processResultSet returns true; otherwise the report keeps whatever error code
				// and message it already held.
				if (report.processResultSet(rs)) {

					// Out parameters are read after the result set has been walked, because some
					// drivers only fill them once the rows have been consumed.
					report.setErrorCode(callStoredProc.getInt(8));
					report.setMessage(callStoredProc.getString(9));
				}
			}
			if (report.getErrorCode() != 0) {
				belmebexLogger
						.info(new StringBuilder("getClientInformation: User ")
								.append(report.requestedBy)
								.append("'s request for report failed with message ")
								.append(report.getMessage()).append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			} else {
				belmebexLogger
						.info(new StringBuilder("getClientInformation: User ")
								.append(report.requestedBy)
								.append("'s request for report was successful in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}

			// Statements are closed only on the success path; when an exception is thrown, the
			// catch block returns without closing them.
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}

			// The caller's buffer is cleared only after the procedure call has finished, and only
			// when the buffer is non-null; it must implement BufferInterface, or the cast throws
			// into the catch block.
			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			// Each element of the temp list becomes one Report page carrying one result list, and
			// all pages share the parent's name, column list and total record count.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// size counts down from the number of chunks, so chunk i gets total divided by
				// (chunks - i). With 100 records in 4 chunks the last-record values are 25, 33, 50
				// and 100; only the final chunk reaches the full total, and the division is
				// integer division.
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			// When the temp list is empty, reports has length zero and this index is -1, so the
			// call throws and the catch returns errorResponse instead of an empty report.
			reports[reports.length - 1].setDownloadComplete();

			Response response = new Response(report.getErrorCode(),
					new StringBuilder(String.valueOf(report.getReportName()))
							.append(": ").append(report.getMessage())
							.toString(), reports);

			return response;
		} catch (Exception e) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.getClientInformation: Exception occurred ")
							.append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}

	public Response getConsolidatedMargin(TradeAnywhereReport report,
			Connection conn, Object buffer) {
		CallableStatement callStoredProc = null;

		String sqlConsolidatedMargin = "{call OREGetDetailedMargin(?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info(new StringBuilder("getConsolidatedMargins: User ")
					.append(report.requestedBy).append(" requested for report.")
					.toString());

			callStoredProc = conn.prepareCall(sqlConsolidatedMargin);

			// nFormat is an instance field shared by every call on this object; limiting it here
			// to two decimals also changes how the values are formatted in later calls.
			this.nFormat.setMaximumFractionDigits(2);

			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.registerOutParameter(3, Types.DOUBLE);
			callStoredProc.registerOutParameter(4, Types.DOUBLE);
			callStoredProc.registerOutParameter(5, Types.DOUBLE);
			callStoredProc.registerOutParameter(6, Types.DOUBLE);
			callStoredProc.registerOutParameter(7, Types.DOUBLE);
			callStoredProc.registerOutParameter(8, Types.DOUBLE);
			callStoredProc.registerOutParameter(9, Types.DOUBLE);
			callStoredProc.registerOutParameter(10, Types.DOUBLE);
			callStoredProc.registerOutParameter(11, Types.DOUBLE);
			callStoredProc.registerOutParameter(12, Types.INTEGER);
			callStoredProc.registerOutParameter(13, Types.VARCHAR);
			callStoredProc.execute();

			List lines = new ArrayList();

			// Out parameters are listed in display order, not index order: 8 comes before 6 and 7.
			// Each line is "label#value", and the value is formatted with locale-specific
			// grouping.
			lines.add(new StringBuilder("Ledger Balance#").append(
					this.nFormat.format(callStoredProc.getDouble(3)))
					.toString());

			lines.add(new StringBuilder("Intraday Margin#").append(
					this.nFormat.format(callStoredProc.getDouble(4)))
					.toString());

			lines.add(new StringBuilder("Limit Available in Delivery#").append(
					this.nFormat.format(callStoredProc.getDouble(5)))
					.toString());

			lines.add(new StringBuilder("Limit Available for Intraday#").append(
					this.nFormat.format(callStoredProc.getDouble(8)))
					.toString());

			lines.add(new StringBuilder("Funds Withdrawal Request#").append(
					this.nFormat.format(callStoredProc.getDouble(6)))
					.toString());

			lines.add(new StringBuilder("Margin Used for Span#").append(
					this.nFormat.format(callStoredProc.getDouble(7)))
					.toString());

			lines.add(new StringBuilder("Funds Against Collateral#").append(
					this.nFormat.format(callStoredProc.getDouble(9)))
					.toString());

			lines.add(new StringBuilder("Value of A category Stock#").append(
					this.nFormat.format(callStoredProc.getDouble(10)))
					.toString());

			lines.add(new StringBuilder("Value of Z category Stock#").append(
					this.nFormat.format(callStoredProc.getDouble(11)))
					.toString());

			// The multiplier is always reported as 0.0 and is not read from the procedure.
			lines.add("Multiplier#" + 0.0D);

			report.setErrorCode(callStoredProc.getInt(12));
			report.setMessage(callStoredProc.getString(13));

			if (report.getErrorCode() != 0) {
				belmebexLogger.info(new StringBuilder(
						"getConsolidatedMargins: User ")
						.append(report.requestedBy)
						.append("'s request for report failed with message ")
						.append(report.getMessage()).append(" in ")
						.append(System.currentTimeMillis() - tm).append("ms.")
						.toString());
			} else {
				belmebexLogger.info(new StringBuilder(
						"getConsolidatedMargins: User ")
						.append(report.requestedBy)
						.append("'s request for report was successful in ")
						.append(System.currentTimeMillis() - tm).append("ms.")
						.toString());
			}

			callStoredProc.close();
			callStoredProc = null;

			if (buffer != null) {
				((BufferInterface) buffer).clearBuffer();
			}

			// The formatted lines replace the report's temp list, and the whole report is returned
			// rather than an array of pages.
			report.setTempList(lines);

			Response response = new Response(report.getErrorCode(),
					new StringBuilder(String.valueOf(report.getReportName()))
							.append(": ").append(report.getMessage())
							.toString(), report);

			return response;
		} catch (Exception e) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.getConsolidatedMargins: Exception occurred ")
							.append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}

	public Response submitAllBulkOrders(TradeAnywhereOrder order,
			Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlSubmitAllBulkOrder = " {call OREReleaseBulkOrders (?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.info(new StringBuilder(
							"submitAllBulkOrders: Request received for user ")
							.append(order.getClientCode()).toString());
			callStoredProc = conn.prepareCall(sqlSubmitAllBulkOrder);

			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getTranID());
			callStoredProc.setString(3, order.getOrderPlacedBy());
			callStoredProc.setInt(4, order.getSource());
			callStoredProc.registerOutParameter(5, Types.INTEGER);
			callStoredProc.registerOutParameter(6, Types.VARCHAR);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(5));
			order.setMessage(callStoredProc.getString(6));
			if (order.getErrorCode() != 0) {
				belmebexLogger
						.info(new StringBuilder("submitAllBulkOrders: User ")
								.append(order.getClientCode())
								.append("'s request for submit All Bulk Orders failed with message ")
								.append(order.getMessage()).append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			} else {
				belmebexLogger
						.info(new StringBuilder(
								"submitAllBulkOrders: User ")
								.append(order.getClientCode())
								.append("'s request for submit All Bulk Orders was successful with tranID = ")
								.append(order.getTranID()).append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}

			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(),
					order.getMessage(), order);

			return response;
		} catch (Exception e) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.submitAllBulkOrders: Exception occurred ")
							.append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}

	public Response cancelAllOrders(TradeAnywhereOrder order, Connection conn) {
		String packetToQueue = null;
		StringBuffer successBuf = new StringBuffer();
		StringBuffer failureBuf = new StringBuffer();
		String tranId = null;
		StringTokenizer tokenizer = null;
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;
		String sqlCancelOrder = null;
		CallableStatement callStoredProc = null;
		String sqlCancelAllOrder = " {call ORECancelAllOrders (?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();

		// the tran IDs to cancel arrive joined by '^'
		tokenizer = new StringTokenizer(order.getTranID(), "^");

		try {
			belmebexLogger
					.info(new StringBuilder(
							"CancelAllOrders: Request received for user ")
							.append(order.getClientCode()).toString());

			while (tokenizer.hasMoreTokens()) {
				tranId = tokenizer.nextToken();
				callStoredProc = conn.prepareCall(sqlCancelAllOrder);

				callStoredProc.setString(1, order.getSessionNo());
				callStoredProc.setString(2, tranId);
				callStoredProc.setString(3, order.getOrderPlacedBy());
				callStoredProc.setInt(4, order.getSource());
				callStoredProc.setString(5, order.getBuySellIndicator());
				callStoredProc.registerOutParameter(6, Types.INTEGER);
				callStoredProc.registerOutParameter(7, Types.VARCHAR);
				callStoredProc.setString(8, "");
				callStoredProc.setString(9, "");
				callStoredProc.setString(10, "MAR");
				callStoredProc.registerOutParameter(11, Types.VARCHAR);
				callStoredProc.registerOutParameter(12, Types.INTEGER);
				callStoredProc.execute();

				order.setErrorCode(callStoredProc.getInt(6));

				// On this procedure, out parameter 7 holds the message text but is stored in the
				// exchange field; the queue name and the reject call below read that same value
				// back as the exchange.
				order.setExchange(callStoredProc.getString(7));
				packetToQueue = callStoredProc.getString(11);
				QueueNumber = callStoredProc.getInt(12);

				if (order.getErrorCode() != 0) {
					belmebexLogger.info(new StringBuilder("cancelOrder: User ")
							.append(order.getClientCode())
							.append("'s request for cancel order failed with message ")
							.append(order.getExchange()).append(" in ")
							.append(System.currentTimeMillis() - tm)
							.append("ms.").toString());
					order.setMessage(callStoredProc.getString(7));
					failureBuf.append(tranId);
					failureBuf.append(",");
				} else {
					belmebexLogger.info(new StringBuilder("cancelOrder: User ")
							.append(order.getClientCode())
							.append("'s request for cancel order was successful in ")
							.append(System.currentTimeMillis() - tm)
							.append("ms.").toString());

					if ((packetToQueue == null) || packetToQueue.isEmpty()) {
						belmebexLogger
								.warn(new StringBuilder(
										"TradeAnywhereExecution.CancelOrder : No Response String got for Cancelling the Order of TranID :")
										.append(tranId).toString());
					} else {
						queueName = new StringBuilder(String.valueOf(order
								.getExchange().toLowerCase())).append(
								QueueNumber).toString();

						// queueName is built by a StringBuilder just above, so it is never null
						// here and this check always passes.
						if (queueName != null) {
							// MQSend runs only when the procedure returned a non-empty packet; the
							// queue name is the lower-cased exchange followed by the queue number,
							// for example exchange "NSE" and number 3 give "nse3".
							status = this.tradeSendToQueue.MQSend(packetToQueue,
									queueName);
						}
						// status is declared outside the loop and is never reset, so a token that
						// skips the send still sees the previous token's result.
						if (status) {
							belmebexLogger
									.info("Message sent to queue successfully");

							successBuf.append(tranId);
							successBuf.append(",");
						} else {
							try {
								sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";

								callStoredProc = conn.prepareCall(sqlCancelOrder);

								callStoredProc.setString(1, tranId);
								callStoredProc.setString(2, order.getExchange());
								callStoredProc.setInt(3, -99802);
								callStoredProc.setString(4,
										"Error while placing Order in Queue");
								callStoredProc.registerOutParameter(5,
										Types.INTEGER);
								callStoredProc.registerOutParameter(6,
										Types.VARCHAR);
								callStoredProc.execute();

								order.setErrorCode(callStoredProc.getInt(5));
								order.setMessage(callStoredProc.getString(6));
								if (order.getErrorCode() == 0) {
									belmebexLogger
											.info("Error while placing Order in Queue");
								}
								failureBuf.append(tranId);
								failureBuf.append(",");
							} catch (Exception eR) {
								belmebexLogger
										.warn(new StringBuilder(
												"TradeAnywhereExecution.CancelOrder: Exception occurred ")
												.append(eR
														.getLocalizedMessage())
												.toString());
							}
						}
					}
				}
				// When the reject call above threw, this close also closes the statement that
				// raised the exception; a statement opened earlier in the same pass is replaced
				// without being closed.
				callStoredProc.close();
				callStoredProc = null;
			}
			// Both branches return code 0, so callers learn about partial failure only from the
			// message text; the lists keep their trailing comma, for example "12,15,".
			if (failureBuf.length() == 0) {
				Response response = new Response(0,
						new StringBuilder(String.valueOf(successBuf.toString()))
								.append(" is Cancelled Successfully")
								.toString(), order);

				return response;
			}
			Response response = new Response(
					0,
					new StringBuilder("TranID ").append(failureBuf.toString())
							.append(" has error in Cancelling the Order ")
							.toString(), order);

			return response;
		} catch (Exception e) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.cancelAllOrders: Exception occurred ")
							.append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}

	public Response placeSpreadOrder(TradeAnywhereSpreadOrder order,
			Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlPlaceSpreadOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.info(new StringBuilder(
							"placeSpreadOrder: Request received for user ")
							.append(order.getClientCode()).append(" for ")
							.append(order.getExchange()).append(".")
							.append(order.getScrip()).toString());
			callStoredProc = conn.prepareCall(sqlPlaceSpreadOrder);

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
			callStoredProc.setString(30, order.getScrip2());
			callStoredProc.setString(31, order.AMOBulkIndicator);
			callStoredProc.setString(32, order.deliveryFlag);
			callStoredProc.setInt(33, order.AONFlag);
			callStoredProc.setString(34, order.getScrip3());
			callStoredProc.setString(35, order.getBuySellInd2());
			callStoredProc.setString(36, order.getBuySellInd3());
			callStoredProc.setString(37, order.getProductType2());
			callStoredProc.setString(38, order.getProductType3());
			callStoredProc.setInt(39, order.getQuantity2());
			callStoredProc.setInt(40, order.getQuantity3());
			callStoredProc.setDouble(41, order.getPrice2());
			callStoredProc.setDouble(42, order.getPrice3());
			callStoredProc.setString(43, order.getMarket2());
			callStoredProc.setString(44, order.getMarket3());
			callStoredProc.registerOutParameter(45, Types.INTEGER);
			callStoredProc.registerOutParameter(46, Types.DECIMAL);
			callStoredProc.registerOutParameter(47, Types.VARCHAR);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(45));
			// The transaction number is registered as DECIMAL but read as an int and turned into a
			// String, so any fractional part is dropped.
			order.setTranID(new StringBuilder().append(
					callStoredProc.getInt(46)).toString());
			order.setMessage(callStoredProc.getString(47));
			if (order.getErrorCode() != 0) {
				belmebexLogger.info(new StringBuilder("placeSpreadOrder: User ")
						.append(order.getClientCode())
						.append("'s request for placing spread order failed with message ")
						.append(order.getMessage()).append(" in ")
						.append(System.currentTimeMillis() - tm).append("ms.")
						.toString());
			} else {
				belmebexLogger
						.info(new StringBuilder(
								"placeSpreadOrder: User ")
								.append(order.getClientCode())
								.append("'s request for placing spread order was successful with tranID = ")
								.append(order.getTranID()).append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}

			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(),
					order.getMessage(), order);

			return response;
		} catch (Exception e) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.placeSpreadOrder: Exception occurred ")
							.append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}

	public Response submitTradeDeliveryOrder(TradeAnywhereOrder order,
			Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlTradeDeliveryOrder = " {call OREConvertMarginToDelivery (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
					.info(new StringBuilder(
							"submitTradeDeliveryOrders: Request received for user ")
							.append(order.getClientCode()).toString());
			callStoredProc = conn.prepareCall(sqlTradeDeliveryOrder);

			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getPassword());
			callStoredProc.setString(4, order.getExchange());
			// The tran ID, order terms, auction number and remarks must hold numeric text here; a
			// null or non-numeric value throws before execute, and the catch turns that into
			// errorResponse.
			callStoredProc.setInt(5, Integer.parseInt(order.getTranID()));
			callStoredProc.setString(6, order.getClientCode());
			callStoredProc.setString(7, order.getTradingAccount());
			callStoredProc.setString(8, order.getMarketSegment());
			callStoredProc.setString(9, order.getScrip());
			callStoredProc.setString(10, order.getBuySellIndicator());
			callStoredProc.setInt(11, order.getQuantity());
			callStoredProc.setDouble(12, order.getPrice());
			callStoredProc.setInt(13, Integer.parseInt(order.getOrderTerms()));
			// Remarks carries a number passed as parameter 14, and the same text also appears in
			// the log lines below as the request description.
			callStoredProc.setDouble(14,
					Double.valueOf(order.getRemarks()).doubleValue());
			callStoredProc.setInt(15, Integer.parseInt(order.getAuctionNo()));
			callStoredProc.setString(16, order.productType);
			callStoredProc.setString(17, order.deliveryFlag);
			callStoredProc.registerOutParameter(18, Types.INTEGER);
			callStoredProc.registerOutParameter(19, Types.VARCHAR);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(18));
			order.setMessage(callStoredProc.getString(19));
			if (order.getErrorCode() != 0) {
				belmebexLogger
						.info(new StringBuilder(
								"submitTradeDeliveryOrders: User ")
								.append(order.getClientCode())
								.append("'s request for ")
								.append(order.getRemarks())
								.append(" failed with message ")
								.append(order.getMessage()).append(" in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			} else {
				belmebexLogger
						.info(new StringBuilder(
								"submitTradeDeliveryOrders: User ")
								.append(order.getClientCode())
								.append("'s request for ")
								.append(order.getRemarks())
								.append(" was successful in ")
								.append(System.currentTimeMillis() - tm)
								.append("ms.").toString());
			}

			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(),
					order.getMessage(), order);

			return response;
		} catch (Exception e) {
			belmebexLogger
					.warn(new StringBuilder(
							"TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred ")
							.append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}
}
