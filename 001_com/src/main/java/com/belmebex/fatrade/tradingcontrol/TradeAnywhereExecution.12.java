package com.belmebex.fatrade.tradingcontrol;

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
import java.util.List;

public class TradeAnywhereExecution extends FinalExecution {

	private static BelmebexLogger belmebexLogger=BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);


	
	/**
	 * Submits an ad-hoc cash request through a stored procedure. The procedure's integer result
	 * code and message are copied onto order and returned with it, and a code of 0 means success.
	 */
	public Response AdhocCashRequest(TradeAnywhereMiscServices order,
			Connection dbconn) {

		CallableStatement callStoredProc = null;
		String sqlAdhocCashRequest = " {call OreAdHocCashRequest (?,?,?,?,?,?,?,?)}";
		boolean status = false;

		// The start time is taken once so that both log branches can report the elapsed
		// milliseconds.
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug( "AdhocCashRequest: Request received for user "
					+ order.getClientCode());

			callStoredProc = dbconn.prepareCall(sqlAdhocCashRequest);

			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setDouble(4, order.getRequestAmount());
			callStoredProc.setString(5, order.getRemarks());
			callStoredProc.setString(6, order.getIntroductoryID());
			callStoredProc.registerOutParameter(7, Types.INTEGER);
			callStoredProc.registerOutParameter(8, Types.VARCHAR);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(7));
			order.setMessage(callStoredProc.getString(8));

			if (order.getErrorCode() != 0) {
				belmebexLogger.debug( "adhocCashRequest: User "
						+ order.getClientCode() +  "'s request "
						+ "for adhocCash request failed with message "
						+ order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info( "adhocCashRequest: User "
						+ order.getClientCode() +  "'s request "
						+ "for adhocCash request was successful."
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
				// The statement is closed only on the success path. On a non-zero error code the
				// reference is simply dropped below, so on that path the statement is never closed
				// by this method.
				callStoredProc.close();
			}
			callStoredProc = null;
			
			Response response=new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.AdhocCashRequest: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			// checkSQLStatus decides whether the failure counts as a database fault. If it does,
			// the caller gets the standard DB-failure code and payload; otherwise it gets -1 with
			// the exception text and no payload.
			if(checkSQLStatus(sqlEx,order.getClientCode(),order.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			else {
				return new Response(-1,"TradeAnywhereExecution.AdhocCashRequest: Exception occurred "+sqlEx.getLocalizedMessage(),null);
			}
			
		}
		catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.AdhocCashRequest: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	
	/**
	 * Runs the ad-hoc cash request report procedure, lets order split the rows into chunks, and
	 * returns one Report for each chunk. All chunks share the same column list and total record
	 * count.
	 */
	public Response AdhocCashRequestReport(TradeAnywhereMiscServices order,
			Connection conn,Object bufferInterface) {
		CallableStatement callStoredProc = null;
		ResultSet rs=null;
		String sqlAdhocCashRequest = " {call OreAdHocCashRequest_MIS (?,?,?,?,?,?,?,?,?)}";
		boolean status = false;
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug( "Ad-hoc cash request report : Request received for user "
					+ order.getClientCode());

			callStoredProc = conn.prepareCall(sqlAdhocCashRequest);

			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getIntroductoryID());
			// Parameters 3 and 5 both carry the introductory ID. Parameters 4 and 6 use the
			// literal "ALL" and parameter 7 a single space, so this report is scoped by the
			// introductory ID and not by the client code.
			callStoredProc.setString(4, "ALL");
			callStoredProc.setString(5, order.getIntroductoryID());
			callStoredProc.setString(6, "ALL");
			callStoredProc.setString(7, " ");
			callStoredProc.registerOutParameter(8, Types.INTEGER);
			callStoredProc.registerOutParameter(9, Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			// The output parameters are read only when processResultSet accepts the result set.
			// Otherwise the error code and message stay as they were before the call, and that
			// earlier state decides which branch the log and the response take.
			if((rs!=null) && order.processResultSet(rs)) {
//				Read the result code and message from the output parameters
				order.setErrorCode(callStoredProc.getInt(8));
				order.setMessage(callStoredProc.getString(9));
			}
			if (order.getErrorCode() != 0) {
				belmebexLogger.debug( "adhocCashRequestReport: User "
						+ order.getClientCode() +  "'s request "
						+ "for adhocCash report failed with message "
						+ order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info( "adhocCashRequestReport: User "
						+ order.getClientCode() +  "'s request "
						+ "for adhocCash report was successful."
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
				callStoredProc.close();
			}
			callStoredProc = null;
			if(rs!=null) {
				rs=null;
			}
			// The caller's buffer is cleared before the new report chunks are built, so no stale
			// output is left behind them. The object is cast here, so anything passed in must be a
			// BufferInterface.
			if(bufferInterface!=null) {
				((BufferInterface)bufferInterface).clearBuffer();
			}
			
			// The number of reports is the number of chunks that processResultSet placed in the
			// temp list. If that list is empty, reports has length 0, and
			// reports[reports.length-1] below throws an index exception that the generic catch
			// turns into an error response.
			Report[] reports=new Report[order.getTempList().size()];
			int size=reports.length;
			for(int i=0;i<reports.length;i++)
			{
				TradeAnywhereReport rpt=new TradeAnywhereReport();
				rpt.setReportName(order.getServiceName());
				rpt.setTotalNoOfRecords(order.getTotalNoOfRecords());
				// size counts down from the number of chunks, so each chunk's last-record value is
				// the total divided by the chunks still to go. For example, with 100 records in 4
				// chunks the values are 25, 33, 50 and 100. The division is integer division, so a
				// non-zero size is needed here.
				rpt.setLastRecord(order.getTotalNoOfRecords()/size--);
				rpt.setResultList((List) order.getTempList().get(i));
				rpt.setColumnList(order.getColumnList());
				rpt.clientCode=order.getClientCode();
				reports[i]   = rpt;
			}
			
			Response response;
			if(reports.length>1)
			{
				// Only the final chunk is marked as download complete, so a client paging through
				// several chunks knows when to stop.
				reports[reports.length-1].setDownloadComplete();
				response=new Response(order.getErrorCode(),order.getServiceName()+": "+order.getMessage(),reports);
			}
			else
			{
				// A single chunk carries the whole report, so its last-record value is set to the
				// total record count instead of the quotient computed in the loop.
				reports[reports.length-1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				 response=new Response(order.getErrorCode(),order.getServiceName()+": "+order.getMessage(),reports);
			
			}
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.AdhocCashRequestReport: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			if(checkSQLStatus(sqlEx,order.getClientCode(), order.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			else {
				return new Response(-1,"TradeAnywhereExecution.AdhocCashRequestReport: Exception occurred "+sqlEx.getLocalizedMessage(),null);
			}
			
		}
		catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.AdhocCashRequestReport: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	/**
	 * Submits a corpus fund withdrawal. The parameter layout matches AdhocCashRequest: six inputs,
	 * then a result code and a message.
	 */
	public Response corpusWithdrawalFunds(TradeAnywhereMiscServices order,
			Connection conn) {

		CallableStatement callStoredProc = null;
		String sqlcorpusWithdrawlFunds = " {call ORECashWithdrawal  (?,?,?,?,?,?,?,?)}";
		boolean status = false;

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug( "Corpus withdrawal funds: Request received for user "
					+ order.getClientCode());

			callStoredProc = conn.prepareCall(sqlcorpusWithdrawlFunds);

			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setDouble(4, order.getRequestAmount());
			callStoredProc.setString(5, order.getRemarks());
			callStoredProc.setString(6, order.getIntroductoryID());
			callStoredProc.registerOutParameter(7, Types.INTEGER);
			callStoredProc.registerOutParameter(8, Types.VARCHAR);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(7));
			order.setMessage(callStoredProc.getString(8));

			if (order.getErrorCode() != 0) {
				belmebexLogger.debug( "corpusWithdrawlFunds: User "
						+ order.getClientCode() +  "'s request "
						+ "for corpusWithdrawlFunds failed with message "
						+ order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info( "corpusWithdrawlFunds: User "
						+ order.getClientCode() +  "'s request "
						+ "for corpusWithdrawlFunds was successful."
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
				callStoredProc.close();
			}
			callStoredProc = null;
			
			Response response=new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.corpusWithdrawlFunds: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			if(checkSQLStatus(sqlEx,order.getClientCode(), order.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			else {
				return new Response(-1,"TradeAnywhereExecution.corpusWithdrawlFunds: Exception occurred "+sqlEx.getLocalizedMessage(),null);
			}
			
		}
		catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.corpusWithdrawlFunds: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	
	/**
	 * Moves an amount between the from and to clients through a stored procedure. Logging still
	 * uses order.getClientCode, not the from or to client.
	 */
	public Response interSegmentFundTransfer(TradeAnywhereMiscServices order,
			Connection conn) {

		CallableStatement callStoredProc = null;
		String sqlInterSegmentFundTransfer = " {call OREInterSegmentFundTransfer  (?,?,?,?,?,?,?,?,?)}";
		boolean status = false;

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug( "Intersegment fund transfer : Request received for user "
					+ order.getClientCode());

			callStoredProc = conn.prepareCall(sqlInterSegmentFundTransfer);

			callStoredProc.setString(1, order.getSessionNo());
			
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getFromClient());
			callStoredProc.setString(4, order.getToClient());
			callStoredProc.setDouble(5, order.getAmount());
			callStoredProc.setString(6, order.getRemarks());
			callStoredProc.setString(7, order.getIntroductoryID());
			callStoredProc.registerOutParameter(8, Types.INTEGER);
			// Parameter 9 is registered as DECIMAL but read back with getString, so the message
			// here is the driver's string form of a number rather than text.
			callStoredProc.registerOutParameter(9, Types.DECIMAL);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(8));
			order.setMessage(callStoredProc.getString(9));

			if (order.getErrorCode() != 0) {
				belmebexLogger.debug( "interSegmentFundTransfer: User "
						+ order.getClientCode() +  "'s request "
						+ "for interSegmentFundTransfer failed with message "
						+ order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info( "interSegmentFundTransfer: User "
						+ order.getClientCode() +  "'s request "
						+ "for interSegmentFundTransfer was successful."
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
				callStoredProc.close();
			}
			callStoredProc = null;
			
			Response response=new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.interSegmentFundTransfer: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			if(checkSQLStatus(sqlEx,order.getClientCode(), order.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			else {
				return new Response(-1,"TradeAnywhereExecution.interSegmentFundTransfer: Exception occurred "+sqlEx.getLocalizedMessage(),null);
			}
			
		}
		catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.interSegmentFundTransfer: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	/**
	 * Submits a stock withdrawal. Parameter 11 takes getRequestedBy, where the cash procedures
	 * take getIntroductoryID, and the result code and message come from parameters 12 and 13.
	 */
	public Response corpusWithdrawalStocks(TradeAnywhereMiscServices order,
			Connection conn) {

		CallableStatement callStoredProc = null;
		String sqlcorpusWithdrawlFunds = " {call OREStockWithdrawal  (?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		boolean status = false;

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug( "Corpus withdrawal stock: Request received for user "
					+ order.getClientCode());

			callStoredProc = conn.prepareCall(sqlcorpusWithdrawlFunds);

			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getExchange());
			callStoredProc.setString(6, order.getDpID());
			callStoredProc.setString(7, order.getExchangeScripCode());
			callStoredProc.setDouble(8, order.getRequestAmount());
			callStoredProc.setString(9, order.getStockTypes());
			callStoredProc.setString(10, order.getRemarks());
			callStoredProc.setString(11, order.getRequestedBy());
			callStoredProc.registerOutParameter(12, Types.INTEGER);
			callStoredProc.registerOutParameter(13, Types.VARCHAR);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(12));
			order.setMessage(callStoredProc.getString(13));

			if (order.getErrorCode() != 0) {
				belmebexLogger.debug( "corpusWithdrawlStocks: User "
						+ order.getClientCode() +  "'s request "
						+ "for corpusWithdrawlStocks failed with message "
						+ order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info( "corpusWithdrawlStocks: User "
						+ order.getClientCode() +  "'s request "
						+ "for corpusWithdrawlStocks was successful."
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
				callStoredProc.close();
			}
			callStoredProc = null;
			
			Response response=new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.corpusWithdrawlStocks: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			if(checkSQLStatus(sqlEx,order.getClientCode(), order.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			else {
				return new Response(-1,"TradeAnywhereExecution.corpusWithdrawlStocks: Exception occurred "+sqlEx.getLocalizedMessage(),null);
			}
			
		}
		catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.corpusWithdrawlStocks: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	/**
	 * Submits a pledge request with the same thirteen-parameter layout as corpusWithdrawalStocks.
	 * The log and error texts here carry the interSegmentFundTransfer label.
	 */
	public Response pledgeRequestForFOI(TradeAnywhereMiscServices order,
			Connection conn) {

		CallableStatement callStoredProc = null;
		String sqlPledgeRequestForFOI = " {call OREPledgeRequest  (?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		boolean status = false;

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug( "Pledge request for FNO-I: Request received for user "
					+ order.getClientCode());

			callStoredProc = conn.prepareCall(sqlPledgeRequestForFOI);

			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getClientCode());
			callStoredProc.setString(4, order.getTradingAccount());
			callStoredProc.setString(5, order.getExchange());
			callStoredProc.setString(6, order.getDpID());
			callStoredProc.setString(7, order.getExchangeScripCode());
			callStoredProc.setDouble(8, order.getRequestAmount());
			callStoredProc.setString(9, order.getStockTypes());
			callStoredProc.setString(10, order.getRemarks());
			callStoredProc.setString(11, order.getRequestedBy());
			callStoredProc.registerOutParameter(12, Types.INTEGER);
			callStoredProc.registerOutParameter(13, Types.VARCHAR);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(12));
			order.setMessage(callStoredProc.getString(13));

			if (order.getErrorCode() != 0) {
				belmebexLogger.debug( "interSegmentFundTransfer: User "
						+ order.getClientCode() +  "'s request "
						+ "for interSegmentFundTransfer failed with message "
						+ order.getMessage() + " in "
						+ (System.currentTimeMillis() - tm) + "ms.");

			} else {
				belmebexLogger.info( "interSegmentFundTransfer: User "
						+ order.getClientCode() +  "'s request "
						+ "for interSegmentFundTransfer was successful."
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
				callStoredProc.close();
			}
			callStoredProc = null;
			
			Response response=new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.interSegmentFundTransfer: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			if(checkSQLStatus(sqlEx,order.getClientCode(), order.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			else {
				return new Response(-1,"TradeAnywhereExecution.interSegmentFundTransfer: Exception occurred "+sqlEx.getLocalizedMessage(),null);
			}
			
		}
		catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.interSegmentFundTransfer: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	

	
}
