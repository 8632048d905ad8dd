package com.belmebex.tradeanywhere.tradingcontrol;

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
import java.sql.SQLException;
import java.util.List;

public class TradeAnywhereExecution extends FinalExecution {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

	private TradeAnywhereOrderToQueue tradeSendToQueue;


	public Response getClientMTFPosition(TradeAnywhereReport report, Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlMTFReport = "{call OREClientMTFPositionMIS(?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getClientMTFPosition: User " + report.requestedBy
					+ " requested for report.");
			callStoredProc = conn.prepareCall(sqlMTFReport);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.requestedBy);
			callStoredProc.setInt(5, report.getReportType());
			callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				// Out parameters 6 and 7 are read only after processResultSet returns true.
				// Otherwise the report keeps whatever error code and message it already held, and
				// the success/failure log below reflects those.
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(6));
					report.setMessage(callStoredProc.getString(7));
				}
			}
			if (report.getErrorCode() != 0)
				belmebexLogger.debug("getClientMTFPosition: User " + report.requestedBy
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			else
				belmebexLogger.info("getClientMTFPosition: User " + report.requestedBy
						+ "'s request for report was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			// The buffer is cleared only after the statement is closed and the result set has been
			// consumed, and before the pages are built. bI must be a BufferInterface or the cast
			// throws.
			if (bI != null) {
				((BufferInterface) bI).clearBuffer();
			}

			// Each entry of the temp list is one page of rows, and each becomes its own Report
			// sharing the name, total, columns and client code. A null list is treated as zero
			// pages.
			int cnt = report.getTempList() == null ? 0 : report.getTempList().size();
			Report[] reports = new Report[cnt];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Pages are numbered by a counter that starts at the page count and drops by one
				// each pass, so with 100 records and 4 pages the values are 100/4=25, 100/3=33,
				// 100/2=50 and 100/1=100. The last page always gets the full total, and each
				// earlier value is an integer quotient.
				rpt.setLastRecord(report.getTotalNoOfRecords() / (size--));
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}
			Response response;
			// With several pages only the last is flagged complete. The lastRecord values from the
			// countdown above are kept unchanged.
			if (reports.length > 1) {
				reports[(reports.length - 1)].setDownloadComplete();
				response = new Response(report.getErrorCode(), report
						.getReportName()
						+ ": " + report.getMessage(), reports);
				return response;
			}
			// Reached only when there are zero or one pages. With one page it is marked complete
			// and its last record is set to the total. With an empty or null temp list the index
			// is -1, which throws, and the general catch turns that into the "No Records Found"
			// response.
			reports[(reports.length - 1)].setDownloadComplete();
			reports[(reports.length - 1)]
					.setLastRecord(reports[(reports.length - 1)]
							.getTotalNoOfRecords());
			response = new Response(report.getErrorCode(), report
					.getReportName()
					+ ": " + report.getMessage(), reports);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger
				.warn(
					"TradeAnywhereExecution.getClientMTFPosition: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);
			// checkSQLStatus decides whether this counts as a database failure. If it does, the
			// DB-failure code and message are returned; otherwise the caller gets -1 with a
			// no-record text.
			if (checkSQLStatus(sqlEx, report.clientCode,
					report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE,
						DB_OP_FAILED_MSG,
						getResponseForDBError(report));
			else {
				return new Response(
						-1,
						"TradeAnywhereExecution.getClientMTFPosition:  No Record Found...",
						null);
			}
		} catch (Exception e) {
			belmebexLogger
				.warn(
					"TradeAnywhereExecution.getClientMTFPosition: Exception occurred "
							+ e.getLocalizedMessage());
		}
		// Reached only after a non-SQL exception; that path logs without the stack trace.
		return new Response(-1, "No Records Found", null);
	}

	public Response getDPPledge(TradeAnywhereOrder order,
			Connection conn) {
			CallableStatement callStoredProc = null;
			String sqlPlaceOrder = " {call OREStockHoldRelease (?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
			long tm = System.currentTimeMillis();
			try {
				belmebexLogger
						.debug("getDPPledge: Request received for user "
								+ order.getClientCode() + " for "
								+ order.getExchange() + "."
								+ order.getScrip());
				callStoredProc = conn.prepareCall(sqlPlaceOrder);
				String tempSymbol = order.getScrip();
				callStoredProc.setString(1, order.getSessionNo());
				callStoredProc.setInt(2, order.getSource());
				callStoredProc.setString(3, order.getClientCode());
				// The scrip is expected in the form "A~B". The part before the first "~" goes to
				// parameter 4 and the part after it to parameter 5. Without a "~", indexOf returns
				// -1, substring(0,-1) throws, and the general catch returns errorResponse.
				callStoredProc.setString(4, order.getScrip().substring(0, order.getScrip().indexOf("~")));
				callStoredProc.setString(5, tempSymbol.substring(tempSymbol.indexOf("~") + 1, tempSymbol.length()));
				callStoredProc.setString(6, order.getISINNo());
				callStoredProc.setInt(7, order.getQuantity());
				callStoredProc.setString(8, order.getPledgeReleaseType());
				callStoredProc.setString(9, order.getOrderPlacedBy());
				callStoredProc.setString(10, order.getTradingAccount());
				callStoredProc.registerOutParameter(11, java.sql.Types.INTEGER);
				callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);
				// Inputs 13 and 14 come after the out parameters 11 and 12 because binding is by
				// position in the procedure signature.
				callStoredProc.setString(13, order.getDPID());
				callStoredProc.setString(14, order.getSegmentAcc());
				callStoredProc.execute();
				// The error code and message come only from the out parameters. The procedure
				// returns no result set here, which is why execute is used rather than
				// executeQuery.
				order.setErrorCode(callStoredProc.getInt(11));
				order.setMessage(callStoredProc.getString(12));

				if (order.getErrorCode() != 0) {
					belmebexLogger.debug("getDPPledge: User " + order.getClientCode()
							+ "'s request for placing order failed with message "
							+ order.getMessage() + " in "
							+ (System.currentTimeMillis() - tm) + "ms.");
				} else {
					belmebexLogger.info("placeOrder: User "
							+ order.getClientCode()
							+ "'s request "
							+ "for placing order was successful in "
							+ (System.currentTimeMillis() - tm) + "ms.");

				}
				callStoredProc.close();
				callStoredProc = null;
				Response response = new Response(order.getErrorCode(), order
						.getMessage(), order);
				return response;
			} catch (SQLException sqlEx) {
				belmebexLogger
					.warn(
						"TradeAnywhereExecution.getDPPledge: Exception occurred "
								+ sqlEx.getLocalizedMessage(), sqlEx);
				if (checkSQLStatus(sqlEx, order.getClientCode(), order
						.getOrderPlacedBy()))
					return new Response(DBFAILEDRESPONSECODE,
							DB_OP_FAILED_MSG,
							getResponseForDBError(order));
				else {
					return new Response(-1,
							"TradeAnywhereExecution.getDPPledge: Exception occurred "
									+ sqlEx.getLocalizedMessage(), null);
				}
			} catch (Exception e) {
				belmebexLogger
					.warn(
						"TradeAnywhereExecution.getDPPledge: Exception occurred "
								+ e.getLocalizedMessage());
				return errorResponse(e);
			}
	}

	/* Function to generate Detail Obligation Report on request */
	public Response getDetailObligationReport(TradeAnywhereReport report, Connection conn, Object bI) {
		ResultSet rs = null;
		Response response = null;
		CallableStatement callStoredProc = null;
		String sqlObligation = "{call OREDetailedOBLReport_CTCL(?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getDetailObligationReport: User " + report.requestedBy
							+ " requested for report.");
			callStoredProc = conn.prepareCall(sqlObligation);
			callStoredProc.setString(1, report.requestedBy);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.exchange);
			callStoredProc.setString(4, report.scrip);
			callStoredProc.setInt(5, report.source);
			callStoredProc.registerOutParameter(6, java.sql.Types.SMALLINT);
			callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				// Out parameters 6 and 7 are read only after processResultSet returns true.
				// Otherwise the error code and message already on the report are kept.
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(6));
					report.setMessage(callStoredProc.getString(7));
				}
			}
			if (report.getErrorCode() != 0)	belmebexLogger.debug("getDetailObligationReport: User "
								+ report.requestedBy
								+ "'s request for report failed with message "
								+ report.getMessage() + " in "
								+ (System.currentTimeMillis() - tm) + "ms.");
			else belmebexLogger.info("getDetailObligationReport: User " + report.requestedBy
						+ "'s request for report was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}

			if (bI != null) {
				((BufferInterface) bI).clearBuffer();
			}

			int cnt = report.getTempList() == null ? 0 : report.getTempList().size();
			Report[] reports = new Report[cnt];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Same countdown as the other report methods: with 100 records and 4 pages the
				// values are 25, 33, 50 and 100, so only the final page reaches the total.
				rpt.setLastRecord(report.getTotalNoOfRecords() / (size--));
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}

			if (reports.length > 1) {
				reports[(reports.length - 1)].setDownloadComplete();
				response = new Response(report.getErrorCode(), report.getReportName()+ ": " + report.getMessage(), reports);
				return response;
			}
			// Reached only when there are zero or one pages. With zero pages the index is -1, the
			// throw is caught below and errorResponse is returned.
			reports[(reports.length - 1)].setDownloadComplete();
			reports[(reports.length - 1)].setLastRecord(reports[(reports.length - 1)].getTotalNoOfRecords());
			response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getDetailObligationReport: Exception occurred "+ sqlEx.getLocalizedMessage(), sqlEx);
			// Client code is passed for both the client and requester arguments here, unlike
			// getClientMTFPosition, which passes requestedBy.
			if (checkSQLStatus(sqlEx, report.clientCode,report.clientCode))
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
			else {
				return new Response(-1,"TradeAnywhereExecution.getDetailObligationReport:  No Record Found...",null);
			}
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getDetailObligationReport: Exception occurred "+ e.getLocalizedMessage());
			return errorResponse(e);
		}
	}

	/* Function to generate Margin Plus Re-Adjustment Report on request */
	public Response getMarginPlusReadjustmentReport(TradeAnywhereReport report, Connection conn, Object bI) {
		ResultSet rs = null;
		Response response = null;
		CallableStatement callStoredProc = null;
		String sqlMPReadjustment = "{call OREGetMPReadjustmentDetails(?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getMarginPlusReadjustmentReport: User " + report.clientCode
							+ " requested for report.");
			callStoredProc = conn.prepareCall(sqlMPReadjustment);
			callStoredProc.setString(1, report.clientCode);
			callStoredProc.setString(2, report.exchange);
			callStoredProc.setString(3, report.M2MBPLFor);
			callStoredProc.setString(4, report.sessionNo);
			callStoredProc.setString(5, report.requestedBy);
			callStoredProc.setInt(6, report.source);
			callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				// Out parameters 7 and 8 are read only after processResultSet returns true.
				// Otherwise the error code and message already on the report are kept.
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(7));
					report.setMessage(callStoredProc.getString(8));
				}
			}
			if (report.getErrorCode() != 0)
				belmebexLogger.debug("getMarginPlusReadjustmentReport: User " + report.requestedBy
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			else
				belmebexLogger.info("getMarginPlusReadjustmentReport: User " + report.requestedBy
						+ "'s request for report was successful in "
						+ (System.currentTimeMillis() - tm) + "ms.");
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null) {
				rs = null;
			}
			if (bI != null) {
				((BufferInterface) bI).clearBuffer();
			}

			int cnt = report.getTempList() == null ? 0 : report.getTempList().size();
			Report[] reports = new Report[cnt];
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Same countdown as the other report methods: with 100 records and 4 pages the
				// values are 25, 33, 50 and 100, so only the final page reaches the total.
				rpt.setLastRecord(report.getTotalNoOfRecords() / (size--));
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}

			if (reports.length > 1) {
				reports[(reports.length - 1)].setDownloadComplete();
				response = new Response(report.getErrorCode(), report.getReportName()
						+ ": " + report.getMessage(), reports);
				return response;
			}
			// Reached only when there are zero or one pages. With zero pages the index is -1, the
			// throw is caught below and errorResponse is returned.
			reports[(reports.length - 1)].setDownloadComplete();
			reports[(reports.length - 1)]
					.setLastRecord(reports[(reports.length - 1)]
							.getTotalNoOfRecords());
			response = new Response(report.getErrorCode(), report.getReportName()+ ": " + report.getMessage(), reports);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getMarginPlusReadjustmentReport: Exception occurred "+ sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode,report.clientCode))
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
			else {
				return new Response(-1,"TradeAnywhereExecution.getMarginPlusReadjustmentReport:  No Record Found...",null);
			}
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getMarginPlusReadjustmentReport: Exception occurred "+ e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
        	public Response placeReAdjustmentOrder(TradeAnywhereOrder order,Connection conn ) {
			CallableStatement callStoredProc = null;
			String sqlReAdjustmentOrder = " {call OREUpdateMPReadjustmentDetails(?,?,?,?,?,?,?,?,?,?,?)}";
			long tm = System.currentTimeMillis();
                        int queueCount=0;
                        int packetCount=0;
                        String queueName=null;
                        boolean status=false;
                        String packetToQueue=null;
                        String QueueNumber=null;
                        String tranIDs=null;
                        StringBuilder rejectedIds=new StringBuilder();
			try {
				belmebexLogger.debug("placeReAdjustmentOrder: Request received for user "+ order.getClientCode() + " for "
								+ order.getExchange() + " for tran id = "
								+ order.getTranID());
				callStoredProc = conn.prepareCall(sqlReAdjustmentOrder);
                                // The tran id must parse as an int, or NumberFormatException is
                                // raised and errorResponse is returned from the general catch.
                                callStoredProc.setInt(1, Integer.parseInt(order.getTranID()));
				callStoredProc.setString(2, order.getOrderPlacedBy());
                                callStoredProc.setInt(3, order.getSource());
                                callStoredProc.setString(4, order.getSessionNo());
				callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
				callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
                                callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
                                callStoredProc.registerOutParameter(8, java.sql.Types.INTEGER);
                                callStoredProc.registerOutParameter(9, java.sql.Types.VARCHAR);
                                callStoredProc.registerOutParameter(10, java.sql.Types.VARCHAR);
                                callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);
				callStoredProc.execute();

                                order.setErrorCode(callStoredProc.getInt(5));
				order.setMessage(callStoredProc.getString(6));
                                // Out parameters 9 to 11 are "$"-separated lists, such as "1$2$3",
                                // meant to line up index by index with packetCount entries. Each
                                // list must hold at least packetCount items or the loop throws
                                // ArrayIndexOutOfBounds.
                                packetCount = callStoredProc.getInt(7);
                                queueCount = callStoredProc.getInt(8);
                                packetToQueue = callStoredProc.getString(9);
                                QueueNumber = callStoredProc.getString(10);
                                tranIDs = callStoredProc.getString(11);

				if (order.getErrorCode() != 0) {
					belmebexLogger.debug("placeReAdjustmentOrder: User "
									+ order.getClientCode()
									+ "'s request for cance order failed with message "
									+ order.getMessage() + " in "
									+ (System.currentTimeMillis() - tm) + "ms.");
				} else {
					belmebexLogger.info("placeReAdjustmentOrder: User "
									+ order.getClientCode()
									+ "'s request for cancel order was successful in "
									+ (System.currentTimeMillis() - tm) + "ms.");

                                        // Packets are queued only when the database update
                                        // succeeded. An empty packet string skips queueing
                                        // entirely.
                                        if(packetCount>0 && packetToQueue!=null && !packetToQueue.isEmpty() && QueueNumber!=null && tranIDs!=null){
                                                String[] queuename=QueueNumber.split("\\$", 0); // For Queue Name
                                                String[] packets=packetToQueue.split("\\$", 0);  // For packet to queue
                                                String[] tranIds=tranIDs.split("\\$", 0);        // For tran ids

                                                for(int i=0;i<packetCount;i++){
                                                        // The queue name is the lower-cased exchange
                                                        // followed by the trimmed queue suffix, so exchange
                                                        // "NSE" with suffix "1" gives "nse1".
                                                        queueName=order.getExchange().toLowerCase()+queuename[i].trim();
                                                        // tradeSendToQueue is never assigned in this class,
                                                        // so it must be set elsewhere before this runs.
                                                        // status is carried over from the previous pass; it
                                                        // is not reset.
                                                        if(queueName!=null){   status=tradeSendToQueue.MQSend(packets[i],queueName);   }
                                                        if (status) {
                                                            belmebexLogger.debug("Message sent to queue successfully");
                                                        }else{
                                                            // Every failed send adds its tran id followed by
                                                            // "$", so two failures with ids 5 and 7 give "5$7$".
                                                            rejectedIds.append(tranIds[i]+"$");
                                                        }
                                               }//End Of for loop

                                                // More than one character means at least one id plus
                                                // its "$" separator was added.
                                                if(rejectedIds!=null && rejectedIds.toString().trim().length()>1){
                                                    belmebexLogger.warn("Message Sending failed...");
                                                    try {
                                                        // The statement is reassigned without closing the
                                                        // first one; it is closed later only on the success
                                                        // path through the outer close. Failed packets are
                                                        // reported back for this tran id.
                                                        sqlReAdjustmentOrder=" {call OREMPOrderRequestReject (?,?,?,?)}";
                                                        callStoredProc = conn.prepareCall(sqlReAdjustmentOrder);
                                                        callStoredProc.setInt(1, Integer.parseInt(order.getTranID()));
                                                        callStoredProc.setString(2, rejectedIds.toString());
                                                        callStoredProc.registerOutParameter(3, java.sql.Types.INTEGER);
                                                        callStoredProc.registerOutParameter(4, java.sql.Types.VARCHAR);
                                                        callStoredProc.execute();

                                                        order.setErrorCode(callStoredProc.getInt(3));
                                                        order.setMessage("Operation failed due to system internal queue error, kindly try after some time.");

                                                        callStoredProc.close();
				                        callStoredProc = null;

                                                        if (order.getErrorCode() == 0)
                                                            belmebexLogger.debug("Error while placing Order in Queue :"+queueName);

                                                        // A fixed code of -99800 is returned whatever the
                                                        // reject procedure reported. The order still carries
                                                        // that procedure's error code and the generic
                                                        // message.
                                                        Response response = new Response(-99800,
							"Place Re-AdjustmentOrder rejected due to system error, kindly try after some time.", order);
                                                        return response;
                                                    }catch (Exception e) {
						belmebexLogger.warn("TradeAnywhereExecution.placeReAdjustmentOrder: Exception occurred "+ e.getLocalizedMessage());
						return errorResponse(e);
                                                    }
                                                }
                                        } //End of packetCount>0 and not null condition

				}
				// Also reached when every send succeeded or nothing was queued, closing the first
				// statement and returning the database code and message.
				callStoredProc.close();
				callStoredProc = null;
				Response response = new Response(order.getErrorCode(), order.getMessage(), order);
				return response;
			} catch (SQLException sqlEx) {
				// Log texts in this method say placeOrder even though the method is
				// placeReAdjustmentOrder.
				belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+ sqlEx.getLocalizedMessage(), sqlEx);
				if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
					return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
				else {
					return new Response(-1,"TradeAnywhereExecution.placeOrder: Exception occurred "+ sqlEx.getLocalizedMessage(), null);
				}
			} catch (Exception e) {
				belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+ e.getLocalizedMessage());
				return errorResponse(e);
			}
	}
 }
