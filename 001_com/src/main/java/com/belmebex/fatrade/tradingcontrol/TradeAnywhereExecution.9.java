package com.belmebex.fatrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereCachedReport;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class TradeAnywhereExecution extends FinalExecution {
	/** Logger for this class**/
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	/** Number format to display datas**/
	private NumberFormat nFormat = NumberFormat.getNumberInstance();
	
	/**
	 * Runs OREClientM2MBPLMISCurrent__CTCL with twelve report fields as inputs, bound in the
	 * procedure's positional order. It returns the rows on success, or a single empty report
	 * carrying the error code and message.
	 */
	public Response getM2MBPLTodayReport(TradeAnywhereReport report,  Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlM2MBPLMIS ="{call OREClientM2MBPLMISCurrent__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		
		long tm =System.currentTimeMillis();
		try{
			belmebexLogger.debug("getM2MBPLTodayReport: User "+report.requestedBy+" requested for report.");
			callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3,report.tradingAccount);
			callStoredProc.setString(4,report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7,report.orderBY);
			callStoredProc.setString(8,report.requestedBy);
			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.M2MBPLFor);
			callStoredProc.setString(11,report.timeStamp);
			callStoredProc.setString(12, report.lastUpdationTime);
			callStoredProc.registerOutParameter(13, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			TradeAnywhereCachedReport reports =new TradeAnywhereCachedReport();
			if (rs!=null) {
				if(reports.processResultSet(rs)) {
				
					// The out parameters are read only after processResultSet has returned true,
					// because the procedure's result rows come before its out values. If rs is
					// null or processing fails, the report keeps whatever error code and message
					// it already held.
					report.setErrorCode(callStoredProc.getInt(13));
					report.setMessage(callStoredProc.getString(14));
				}
			}
			
			if (report.getErrorCode()!=0) {
				belmebexLogger.debug("getM2MBPLTodayReport: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			} else {
				belmebexLogger.info("getM2MBPLTodayReport: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
			}
				
			callStoredProc.close();
			callStoredProc = null;
			
			if (rs != null) {
				rs = null;
			}//end of if
			// bI must be a BufferInterface when it is not null. Any other type raises
			// ClassCastException, which the generic catch below turns into errorResponse.
			if (bI != null) {
				((com.belmebex.tradeanywhere.httptradingserver.BufferInterface)bI).clearBuffer();
			}//end of if
			
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			
			Response response;
			// Rows are sent only when some were read and the error code is zero. A non-zero code
			// hides any rows, and zero rows with code zero still takes the empty branch.
			if(reports.getRowSet().size() > 0 && report.getErrorCode()==0)
			 response = getResponse(reports);
			else{
				// The empty response is a one-element array, so clients always receive a report
				// holding the name, the columns and the message, even with no rows.
				Report[] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/1);
				rpt.setResultList(new ArrayList<>());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode=report.clientCode;
				emptySet[0] = rpt;
				emptySet[emptySet.length-1].setDownloadComplete();
				// This resets the last record to the total record count, so it matches the value
				// set above.
				emptySet[emptySet.length-1].setLastRecord(emptySet[emptySet.length-1].getTotalNoOfRecords());
				emptySet[emptySet.length-1].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(),(report.getReportName() + ": " +report.getMessage()), emptySet);
							
			}
			return response;
		}
		 catch(SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLTodayReport: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			// checkSQLStatus decides whether the failure counts as a database failure, which gets
			// DBFAILEDRESPONSECODE. Every other SQL error is reported as -1 with a no-record
			// message.
			if (checkSQLStatus(sqlEx, report.clientCode,report.requestedBy) ) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			else { 
			  return new Response(-1,"TradeAnywhereExecution.getM2MBPLTodayReport:  No Record Found...", null);
			}
		 }
		catch(Exception e){
			belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLTodayReport: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	/**
	 * Runs OREClientDealerMap for the requesting user. It has the same success and empty-result
	 * handling as getM2MBPLTodayReport, with the error code and message in out parameters 8 and 9.
	 */
	public Response getClientInformation(TradeAnywhereReport report,  Connection conn, Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlClientInformation ="{call OREClientDealerMap(?,?,?,?,?,?,?,?,?)}";
		long tm =System.currentTimeMillis();
		try{
			belmebexLogger.debug("getClientInformation: User "+report.requestedBy+" requested for report.");
			callStoredProc = conn.prepareCall(sqlClientInformation);
			callStoredProc.setString(1, report.sessionNo);
			// Parameters 2, 5 and 7 are always bound as SQL NULL by this caller.
			callStoredProc.setString(2, null);
			callStoredProc.setInt(3,report.source);
			callStoredProc.setString(4,report.requestedBy);
			callStoredProc.setString(5,null);
			callStoredProc.setString(6, report.timeStamp);
			callStoredProc.setString(7,null);
			callStoredProc.registerOutParameter(8, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(9, java.sql.Types.VARCHAR);
		
			rs = callStoredProc.executeQuery();
			TradeAnywhereCachedReport reports =new TradeAnywhereCachedReport();
			if (rs!=null) {
				if(reports.processResultSet(rs)) {
				
					// The out values are read only after the result set has been processed
					// successfully. Otherwise the report's prior error code and message stand.
					report.setErrorCode(callStoredProc.getInt(8));
					report.setMessage(callStoredProc.getString(9));
				}
			}
			
			if (report.getErrorCode()!=0) {
				belmebexLogger.debug("getClientInformation: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			} else {
				belmebexLogger.info("getClientInformation: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
			}
				
			callStoredProc.close();
			callStoredProc = null;
			
			if (rs != null) {
				rs = null;
			}//end of if
			if (bI != null) {
				((com.belmebex.tradeanywhere.httptradingserver.BufferInterface)bI).clearBuffer();
			}//end of if
			
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			
			Response response;
			if(reports.getRowSet().size() > 0 && report.getErrorCode()==0)
			 response = getResponse(reports);
			else{
				Report[] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/1);
				rpt.setResultList(new ArrayList<>());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode=report.clientCode;
				emptySet[0] = rpt;
				emptySet[emptySet.length-1].setDownloadComplete();
				emptySet[emptySet.length-1].setLastRecord(emptySet[emptySet.length-1].getTotalNoOfRecords());
				emptySet[emptySet.length-1].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(),(report.getReportName() + ": " +report.getMessage()), emptySet);
							
			}
			return response;
		}
		 catch(SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getClientInformation: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode,report.requestedBy) ) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			else { 
			  return new Response(-1,"TradeAnywhereExecution.getClientInformation:  No Record Found...", null);
			}
		 }
		catch(Exception e){
			belmebexLogger.warn("TradeAnywhereExecution.getClientInformation: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	
	/**
	 * Fetches margin figures as nine double out parameters and returns them as "Label#value"
	 * strings in the report's temp list, not as rows.
	 */
	public Response getConsolidatedMargin(TradeAnywhereReport report,  Connection conn, Object bI) {
		CallableStatement callStoredProc = null;
		String sqlConsolidatedMargin ="{call OREGetDetailedMargin(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm =System.currentTimeMillis();		
		try{
			
			belmebexLogger.debug("getConsolidatedMargins: User "+report.requestedBy+" requested for report.");
			callStoredProc = conn.prepareCall(sqlConsolidatedMargin);
			// The shared formatter is capped at two fraction digits before use. With the default
			// locale, 1234.567 is formatted as "1,234.57" in an English locale, with grouping that
			// follows the locale.
			nFormat.setMaximumFractionDigits(2);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.registerOutParameter(3, java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(4, java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(5, java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(6, java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(7, java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(8, java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(9, java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(10, java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(11, java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(12, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(13, java.sql.Types.VARCHAR);
		    callStoredProc.execute();
			
		    List v = new ArrayList();
		    // The list order does not follow parameter order: intraday limit (8) comes before
		    // withdrawal (6) and span (7). Clients reading by position depend on this order.
		    v.add("Ledger Balance#"+nFormat.format(callStoredProc.getDouble(3)));
		    v.add("Intraday Margin#"+nFormat.format(callStoredProc.getDouble(4)));
		    v.add("Limit Available in Delivery#"+nFormat.format(callStoredProc.getDouble(5)));
		    v.add("Limit Available for Intraday#"+nFormat.format(callStoredProc.getDouble(8)));
		    v.add("Funds Withdrawal Request#"+nFormat.format(callStoredProc.getDouble(6)));
		    v.add("Margin Used for Span#"+nFormat.format(callStoredProc.getDouble(7)));
		    v.add("Funds Against Collateral#"+nFormat.format(callStoredProc.getDouble(9)));
		    v.add("Value of A category Stock#"+nFormat.format(callStoredProc.getDouble(10)));
		    v.add("Value of Z category Stock#"+nFormat.format(callStoredProc.getDouble(11)));
		    // The multiplier is always the literal 0.0, appended unformatted as "Multiplier#0.0".
		    v.add("Multiplier#"+0.0);
			
			// The error code and message are read after the figures, so the list is built even
			// when the procedure reports an error.
			report.setErrorCode(callStoredProc.getInt(12));
			report.setMessage(callStoredProc.getString(13));
			
			if (report.getErrorCode()!=0) {
				belmebexLogger.debug("getConsolidatedMargins: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			} else {
				belmebexLogger.info("getConsolidatedMargins: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
			}
				
			callStoredProc.close();
			callStoredProc = null;
			
			if (bI != null) {
				((com.belmebex.tradeanywhere.httptradingserver.BufferInterface)bI).clearBuffer();
			}//end of if
			report.setTempList(v);
			// The report itself is returned, with its temp list, whatever the error code is.
			Response response = new Response(report.getErrorCode(),(report.getReportName() + ": " +report.getMessage()), report);
					return response;	
			
		 }
		 catch(SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getConsolidatedMargins: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode,report.requestedBy) ) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			else { 
			  return new Response(-1,"TradeAnywhereExecution.getConsolidatedMargins:  No Record Found...", null);
			}
		 }
		catch(Exception e){
			belmebexLogger.warn("TradeAnywhereExecution.getConsolidatedMargins: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}	
	
	/**
	 * Releases the bulk orders for the order's transaction ID through OREReleaseBulkOrders. The
	 * procedure's status code and message are copied onto the order and returned with it.
	 */
	public Response submitAllBulkOrders(TradeAnywhereOrder order,
			Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlSubmitAllBulkOrder = " {call OREReleaseBulkOrders (?,?,?,?,?,?)}";
		long tm =System.currentTimeMillis();		
		try{
			belmebexLogger.debug("submitAllBulkOrders: Request received for user "+order.getClientCode());
			
			callStoredProc = conn.prepareCall(sqlSubmitAllBulkOrder);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getTranID());
			callStoredProc.setString(3, order.getOrderPlacedBy());
			callStoredProc.setInt(4, order.getSource());
			
			
			callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
		    callStoredProc.execute();
		    
			// A non-zero code from the procedure is passed back as the response code. It is not
			// treated as an exception.
			order.setErrorCode(callStoredProc.getInt(5));
			order.setMessage(callStoredProc.getString(6));
			if (order.getErrorCode() != 0) {
				belmebexLogger.debug("submitAllBulkOrders: User "+order.getClientCode()+"'s request for submit All Bulk Orders " +
										"failed with message "+order.getMessage()+" in "+
										(System.currentTimeMillis()-tm)+"ms.");
			} else {
				belmebexLogger.info("submitAllBulkOrders: User "+order.getClientCode()+"'s request for submit All Bulk Orders " +
										"was successful with tranID = "+order.getTranID()+" in "+
										(System.currentTimeMillis()-tm)+"ms.");
			}
				
			callStoredProc.close();
			callStoredProc = null;
			
			Response response = new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		 }
		 catch(SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.submitAllBulkOrders: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			
			if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()) ) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(order));
			}
			else { 
			  // Unlike the report methods, the SQL error text is included in the -1 response
			  // message.
			  return new Response(-1,"TradeAnywhereExecution.submitAllBulkOrders: Exception occurred "+sqlEx.getLocalizedMessage(), null);
			}
		 }
		catch(Exception e){
			belmebexLogger.warn("TradeAnywhereExecution.submitAllBulkOrders: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
}
