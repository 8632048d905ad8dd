package com.belmebex.fatrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereCachedReport;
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
import java.util.ArrayList;

/**
 * Runs exercise-order modify and cancel requests and two trade reports through stored procedures.
 * Order changes the database accepts are then forwarded to a message queue.
 */
public class TradeAnywhereExecution extends FinalExecution {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	private TradeAnywhereOrderToQueue tradeSendToQueue;
	
	/** 
	 * Exercise Order 
	 */
	public Response modifyExerciseOrder(TradeAnywhereOrder order, Connection conn){
		String packetToQueue = null;
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;
		String sqlModifyOrder = null;
		CallableStatement callStoredProc = null;
		String sqlModifyExerciseOrder = " {call OREExerciseModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}"; 
		long tm = System.currentTimeMillis();

		try{
			belmebexLogger.debug(new StringBuilder("ModifyExerciseOrder: Request received for user ").append(order.getClientCode()).append(" for ").append(order.getExchange()).append(".").append(order.getScrip()).toString());
			callStoredProc = conn.prepareCall(sqlModifyExerciseOrder);
			
			callStoredProc.setString(1,order.getSessionNo());
			// A non-numeric tranID throws NumberFormatException here. The outer generic catch
			// turns it into errorResponse.
			callStoredProc.setInt(2,Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3,order.getClientCode());
			callStoredProc.setString(4,order.getTradingAccount());
			callStoredProc.setString(5,order.getPassword());
			callStoredProc.setString(6,order.getExchange());
			callStoredProc.setInt(7,order.getQuantity());
			// exerciseType is concatenated with "" so the procedure receives it as a string.
			callStoredProc.setString(8,	order.exerciseType + "");
			callStoredProc.setInt(9,order.getSource());
			callStoredProc.setString(10,order.getOrderPlacedBy());
			callStoredProc.setInt(11,order.getOrigRemainingQty());
			callStoredProc.setString(12,order.getMarketSegment());
			callStoredProc.setString(13,order.getRemarks());
			callStoredProc.setString(14,order.getOrderTerms());
			callStoredProc.registerOutParameter(15,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(16,java.sql.Types.VARCHAR);
			callStoredProc.setString(17, order.Warehouse);
			callStoredProc.setInt(18, order.Demat);
			callStoredProc.registerOutParameter(19,java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(20,java.sql.Types.INTEGER);
			
			callStoredProc.execute();

			// Out parameters 15, 16, 19 and 20 can only be read after execute(). 15 and 16 become
			// the order's code and message; 19 and 20 drive the queue send.
			order.setErrorCode(callStoredProc.getInt(15));
			order.setMessage(callStoredProc.getString(16));
			packetToQueue = callStoredProc.getString(19);
			QueueNumber = callStoredProc.getInt(20);
			

			// A non-zero code means the procedure rejected the request. Nothing is sent to the
			// queue, and the code and message go back to the caller as they are.
			if(order.getErrorCode() != 0){
				belmebexLogger.debug(new StringBuilder("ModifyExerciseOrder: User ").append(order.getClientCode()).append("'s request for Modify Exercise order failed with message ")
				.append(order.getMessage()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			}else{
				belmebexLogger.info(new StringBuilder("ModifyExerciseOrder: User ").append(order.getClientCode()).append("'s request for Modify Exercise order was successful with tranID = ")
				.append(order.getTranID()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
				// A null or empty packet means there is nothing to forward. The response is then
				// built from the procedure's results alone.
				if (packetToQueue != null && !packetToQueue.isEmpty())
				{
					// The queue name is the lowercased exchange followed by the queue number from
					// out parameter 20. For example, exchange "NSE" with queue 3 gives "nse3".
					queueName=new StringBuilder((order.getExchange().toLowerCase())).append(QueueNumber).toString();
					if(queueName != null)
					{
						status = tradeSendToQueue.MQSend(packetToQueue,queueName);
					}
					// On a failed send the order is already accepted in the database, so a reject
					// procedure is called to record the failure against the tranID.
					if(status == false)
					{
						try{
							sqlModifyOrder = " {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";
							// The variable is reused for the reject call. That statement is closed
							// here because this branch returns before the close further down.
							callStoredProc = conn.prepareCall(sqlModifyOrder);
							callStoredProc.setString(1, order.getTranID());
							callStoredProc.setString(2, order.getExchange());
							// The reject procedure stores -99801 for a modify, but the caller gets
							// -99802 below.
							callStoredProc.setInt(3, -99801);
							callStoredProc.setString(4,new StringBuilder("Error while placing Order in Queue").append(queueName).toString());
							callStoredProc.setDouble(5, 0);
							callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);

							callStoredProc.execute();

							callStoredProc.close();
							callStoredProc = null;
							
							order.setMessage("Error while Modifying Exercise Order in Queue");
							order.setErrorCode(-99801);
							
							if(order.getErrorCode() == 0)
							{
								belmebexLogger.debug(new StringBuilder("Error while placing Modify Exercise Order in Queue").append(queueName).toString());
							}
							// The caller always receives -99802 and a retry message here, whatever
							// the reject procedure put in its out parameters.
							Response response = new Response(-99802, "Modify Exercise order rejected due to system error, kindly try after some time.", order);
							return response;

						}catch (Exception eR) {
							belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.placeOrder: Exception occurred ").append(eR.getLocalizedMessage()).toString());
							// If the reject call itself fails, the caller gets the generic error
							// response instead of -99802.
							return errorResponse(eR);
						}

					}
					else{
						belmebexLogger.debug("Message sent to queue successfully");
					}
				}

			}

			callStoredProc.close();
			callStoredProc = null;


			// Success and procedure-level rejection both end here, with the code and message taken
			// from the order.
			Response response = new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		}catch (SQLException sqlEx){
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
			// checkSQLStatus decides whether this counts as a database failure, which gets the
			// standard DB-failure response. Any other SQL error returns -1 with no payload.
			if(checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			} else {
				return new Response(-1,new StringBuilder("TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
			}
		} catch (Exception e) {
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}

	}

	/**
	 * Cancels an exercise order. The flow matches modifyExerciseOrder: procedure call, optional
	 * queue send, and a reject record if the send fails.
	 */
	public Response cancelExerciseOrder(TradeAnywhereOrder order,Connection conn){
		
		String packetToQueue = null;
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;
		String sqlCancelOrder = null;
		CallableStatement callStoredProc = null;
		String sqlCancelExerciseOrder = " {call OREExerciseCancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?)}"; 
		long tm = System.currentTimeMillis();

		try{
			
			belmebexLogger.debug(new StringBuilder("CancelExerciseOrder: Request received for user ").append(order.getClientCode()).append(" for ").append(order.getExchange()).append(".").append(order.getScrip()).toString());
			callStoredProc = conn.prepareCall(sqlCancelExerciseOrder);
		
			callStoredProc.setString(1,order.getSessionNo());
			callStoredProc.setInt(2,Integer.parseInt(order.getTranID()));
			callStoredProc.setString(3,order.getClientCode());
			callStoredProc.setString(4,order.getTradingAccount());
			callStoredProc.setString(5,order.getPassword());
			callStoredProc.setString(6,order.getExchange());
			callStoredProc.setString(7,order.getOrderPlacedBy());
			callStoredProc.setInt(8,order.getSource());
			callStoredProc.setString(9,order.getRemarks());
			callStoredProc.registerOutParameter(10,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(11,java.sql.Types.VARCHAR);
			callStoredProc.registerOutParameter(12,java.sql.Types.VARCHAR);
			// Out parameters 12 and 13 carry the packet and the queue number used to build the
			// queue name.
			callStoredProc.registerOutParameter(13,java.sql.Types.INTEGER);
		
			callStoredProc.execute();
		
			
			order.setErrorCode(callStoredProc.getInt(10));
			order.setMessage(callStoredProc.getString(11));
			packetToQueue = callStoredProc.getString(12);
			QueueNumber = callStoredProc.getInt(13);
			
			
		
			if(order.getErrorCode() != 0){
				belmebexLogger.debug(new StringBuilder("cancelExerciseOrder: User ").append(order.getClientCode()).append("'s request for cancel Exercise order failed with message ")
				.append(order.getMessage()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			}else{
				belmebexLogger.info(new StringBuilder("cancelExerciseOrder: User ").append(order.getClientCode()).append("'s request for cancel Exercise order was successful with tranID = ")
				.append(order.getTranID()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
				if (packetToQueue != null && !packetToQueue.isEmpty())
				{
					// The queue name is built as in modify: lowercased exchange plus queue number,
					// e.g. "bse1".
					queueName=new StringBuilder((order.getExchange().toLowerCase())).append(QueueNumber).toString();
					if(queueName!= null)
					{
						status = tradeSendToQueue.MQSend(packetToQueue,queueName);
					}
					if(status == false)
					{
						try{
							sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
							callStoredProc = conn.prepareCall(sqlCancelOrder);
							callStoredProc.setString(1, order.getTranID());
							callStoredProc.setString(2, order.getExchange());
							// Cancel uses -99802 both in the reject record and in the response
							// returned.
							callStoredProc.setInt(3, -99802);
							callStoredProc.setString(4,new StringBuilder("Error while placing Order in Queue").append(queueName).toString());
							callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

							callStoredProc.execute();

							callStoredProc.close();
							callStoredProc = null;
							
							order.setMessage("Error while Cancelling Exercise Order in Queue");
							order.setErrorCode(-99802);
							
							if(order.getErrorCode() == 0)
							{
								belmebexLogger.debug(new StringBuilder("Error while placig Cancel Exercise Order in Queue").append(queueName).toString());
							}

							Response response = new Response(-99802, "Placing Cancel Exercise order rejected due to system error, kindly try after some time.", order);
							return response;

						}catch (Exception eR) {
							belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.CancelExercise Order: Exception occurred ").append(eR.getLocalizedMessage()).toString());
							return errorResponse(eR);
						}
					}
					else{
						belmebexLogger.debug("Message sent to queue successfully");
					}
				}

			}
		
			callStoredProc.close();
			callStoredProc = null;

			
			Response response = new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		}catch (SQLException sqlEx){
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.cancelExerciseOrder: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
			if(checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			} else {
				return new Response(-1,new StringBuilder("TradeAnywhereExecution.cancelExerciseOrder: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
			}
		} catch (Exception e) {
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.cancelExerciseOrder: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}	

	}

	/**
	 * Fetches the trade modify log report. Rows go back through getResponse only when there is at
	 * least one row and the error code is 0. Otherwise a single empty report, marked download
	 * complete, is returned.
	 */
	public Response getTradeModifyLogReport(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlTradeModifyLog = "{call ORETradeModifyLogMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try{

			belmebexLogger.debug(new StringBuilder("getTradeModifyReport: User ").append(report.requestedBy).append(" requested for report.").toString());
			callStoredProc = conn.prepareCall(sqlTradeModifyLog);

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
			callStoredProc.setInt(11,report.getReportType());

			// A null last-updation date or time is passed to the procedure as a single space, not
			// as SQL NULL.
			if(report.lastUpdationDate == null)
				callStoredProc.setString(12," ");
			else
				callStoredProc.setString(12, report.lastUpdationDate);
			if(report.lastUpdationTime == null)
				callStoredProc.setString(13," ");
			else
				callStoredProc.setString(13, report.lastUpdationTime);

			callStoredProc.registerOutParameter(14, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(15, java.sql.Types.VARCHAR);

			// The result set is processed before out parameters 14 and 15 are read, since these
			// come after the rows.
			rs = callStoredProc.executeQuery();
			
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
			// The code and message are copied only when processResultSet reports success.
			// Otherwise the report keeps whatever code and message it already held.
			if(rs != null && reports.processResultSet(rs))
			{
				report.setErrorCode(callStoredProc.getInt(14));
				report.setMessage(callStoredProc.getString(15));
			}

			callStoredProc.close();
			callStoredProc = null;
			if(rs != null)
				rs = null;

			if(report.getErrorCode() != 0){
				belmebexLogger.debug(new StringBuilder("getTradeModifyReport: User ").append(report.requestedBy).append("'s request for report failed with message ").
						append(report.getMessage()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			}else{
				belmebexLogger.info(new StringBuilder("getTradeModifyReport: User ").append(report.requestedBy).append("'s request for report was successful in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			}

			// Any caller-supplied buffer is cleared before the new response is built.
			if(buffer!=null)
				((BufferInterface)buffer).clearBuffer();

			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			// An empty row set with code 0 still takes the empty-report path. The message then
			// carries the procedure's text prefixed with the report name.
			if(reports.getRowSet().size() > 0 && report.getErrorCode() == 0)
				return getResponse(reports);
			else{
				Report rpt[] = new Report[1];
				// The empty report keeps the requested name, column list and client code, so the
				// caller can still render headers.
				TradeAnywhereReport trpt = new TradeAnywhereReport();
				trpt.setReportName(report.getReportName());
				trpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				trpt.setLastRecord(report.getTotalNoOfRecords()/1);
				trpt.setResultList(new ArrayList<>());
				trpt.setColumnList(report.getColumnList());
				trpt.clientCode = report.clientCode;
				rpt[0] = trpt;
				rpt[rpt.length-1].setDownloadComplete();
				// The last record is set equal to the total record count. For example, a total of
				// 25 gives a last record of 25, which marks the download as finished.
				rpt[rpt.length-1].setLastRecord(rpt[rpt.length-1].getTotalNoOfRecords());
				rpt[rpt.length-1].setMessage(report.getMessage());
				return new Response(report.getErrorCode(),report.getReportName() +": " + report.getMessage(),rpt);
			}

		}catch (SQLException sqlEx){
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getTradeModifyReport: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
			if(checkSQLStatus(sqlEx,report.clientCode,report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
			} else {
				// A non-database SQL error is reported to the caller as "No Record Found" with
				// code -1.
				return new Response(-1,"TradeAnywhereExecution.getTradeModifyReport:  No Record Found...", null);
			}
		}catch(Exception e){
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getTradeModifyReport: Exception occurred ").append(e.getLocalizedMessage()).toString(), e);
			// Any other exception also returns -1 with "No Records Found", not errorResponse.
			return new Response(-1,"No Records Found", null);
		}
	}

	/**
	 * Fetches historical trades between fromDate and toDate. The result handling matches
	 * getTradeModifyLogReport.
	 */
	public Response getHistoryTrades(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlM2MBPLMIS = "{call ORETradeHistoryMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try{

			belmebexLogger.debug(new StringBuilder("OREGetHistoryTrades: User ").append(report.requestedBy).append(" requested for report.").toString());
			callStoredProc = conn.prepareCall(sqlM2MBPLMIS);

			callStoredProc.setString(1, report.sessionNo);
			// Parameter 2 depends on source: for source 7 it is requestedBy, for source 6 it is
			// clientCode. No other source value sets it.
			if(report.source == 7){
				callStoredProc.setString(2, report.requestedBy);
			}
			else if(report.source == 6) {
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
			callStoredProc.setInt(11,report.getReportType());
			callStoredProc.setString(12,report.fromDate);
			callStoredProc.setString(13,report.toDate);
			// Parameter 14 is always passed as SQL NULL.
			callStoredProc.setString(14, null);
			callStoredProc.registerOutParameter(15, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(16, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();

			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
			// The out parameters 15 and 16 are read only after the rows are processed
			// successfully.
			if(rs != null && reports.processResultSet(rs))
			{
				report.setErrorCode(callStoredProc.getInt(15));
				report.setMessage(callStoredProc.getString(16));
			}


			if(report.getErrorCode() != 0){
				belmebexLogger.debug(new StringBuilder("OREGetHistoryTrades: User ").append(report.requestedBy).append("'s request for report failed with message ").
						append(report.getMessage()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			}else{
				belmebexLogger.info(new StringBuilder("OREGetHistoryTrades: User ").append(report.requestedBy).append("'s request for report was successful in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
			}

			// Unlike the modify-log report, the statement here is closed after the timing log, so
			// the logged time excludes the close.
			callStoredProc.close();
			callStoredProc = null;
			if(rs != null)
				rs = null;

			if(buffer!=null)
				((BufferInterface)buffer).clearBuffer();

			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			if(reports.getRowSet().size() > 0 && report.getErrorCode() == 0)
				return getResponse(reports);
			else{
				Report rpt[] = new Report[1];
				TradeAnywhereReport trpt = new TradeAnywhereReport();
				trpt.setReportName(report.getReportName());
				trpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				trpt.setLastRecord(report.getTotalNoOfRecords()/1);
				trpt.setResultList(new ArrayList<>());
				trpt.setColumnList(report.getColumnList());
				trpt.clientCode = report.clientCode;
				rpt[0] = trpt;
				rpt[rpt.length-1].setDownloadComplete();
				rpt[rpt.length-1].setLastRecord(rpt[rpt.length-1].getTotalNoOfRecords());
				rpt[rpt.length-1].setMessage(report.getMessage());
				return new Response(report.getErrorCode(),report.getReportName() +": " + report.getMessage(),rpt);
			}

		}catch (SQLException sqlEx){
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.OREGetHistoryTrades: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
			if(checkSQLStatus(sqlEx,report.clientCode,report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
			} else {
				return new Response(-1,"TradeAnywhereExecution.OREGetHistoryTrades:  No Record Found...", null);
			}
		} catch (Exception e) {
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.OREGetHistoryTrades: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}

}
