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
import java.util.List;

public class TradeAnywhereExecution extends FinalExecution {
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

	public Response getAMSReport(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlClientActivity = "{call OREClientDPPositionMIS(?,?,?,?,?,?,?,?)}";   
        long tm = System.currentTimeMillis();
        try {     
        	
        	belmebexLogger.debug("getAMSReport: User "+report.requestedBy+" requested for "+report.getReportName()+" report.");
        	
        	callStoredProc = conn.prepareCall(sqlClientActivity);			
			callStoredProc.setString(1, report.sessionNo);
			// Parameter 2 is set only for source 7 (the requesting user) or source 6 (the client
			// code). Any other source leaves it unbound, so the call will not find a value for it.
			if(report.source == 7){
				callStoredProc.setString(2, report.requestedBy);
			}else if(report.source == 6){
				callStoredProc.setString(2, report.clientCode);
			}			
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.requestedBy);			
			// report name selects the position category passed to the procedure
			if(report.getReportName().equalsIgnoreCase("Beneficiary")){
				callStoredProc.setString(5, "BEN");
			}else if(report.getReportName().equalsIgnoreCase("Obligation")){
				callStoredProc.setString(5, "OBL");
			}else if(report.getReportName().equalsIgnoreCase("DPMargin")){
				callStoredProc.setString(5, "DPH");
			}else if(report.getReportName().equalsIgnoreCase("DPFreeStock")){
				callStoredProc.setString(5, "DPF");
			}else if(report.getReportName().equalsIgnoreCase("Assets")){
				callStoredProc.setString(5, "ALL");
			}
			callStoredProc.setString(6, report.tradingAccount);
			callStoredProc.registerOutParameter(7, Types.INTEGER);			
			callStoredProc.registerOutParameter(8, Types.VARCHAR);			
			
			// The rows are read before the out parameters, because processResultSet must consume
			// the result set before getInt(7) and getString(8) are called.
			rs = callStoredProc.executeQuery();			
			
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();			
			
			if (rs!=null) {
				// The out parameters are copied into the report only when processResultSet returns
				// true. Otherwise the report keeps whatever error code and message it already had.
				if(reports.processResultSet(rs)){
			    	report.setErrorCode(callStoredProc.getInt(7));
			    	report.setMessage(callStoredProc.getString(8));	
				}
            }	
								
			if (report.getErrorCode() != 0) {                      
                belmebexLogger.debug("getAMSReport: User "+report.requestedBy+"'s request for report "+report.getReportName()+" failed with message "+report.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
            } 
			else {
                belmebexLogger.info("getBeneficiaryReport: User "+report.requestedBy+"'s request for report "+report.getReportName()+" was successful in "+(System.currentTimeMillis()-tm)+"ms.");
            }			
						
			// The statement is closed only on this path. A thrown exception skips the close.
			callStoredProc.close();
			callStoredProc = null;			
			if(rs!=null) {
				rs = null;
			}
			// The buffer is cleared only after the procedure results are fully read, and before
			// the response is built.
			if(buffer!=null){
				((BufferInterface)buffer).clearBuffer();
			}
			
			// The outcome is copied onto the cached report so that getResponse sees the same code,
			// message and name.
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			Response response = null;
			// Rows are sent only when at least one was read and the error code is 0. Otherwise one
			// empty report goes back carrying the message.
			if(reports.getRowSet().size() > 0 && report.getErrorCode() == 0){
				
				response = getResponse(reports);				
			}else{	
				Report[] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Dividing by 1 leaves the total unchanged, so the last record equals the total
				// record count.
				rpt.setLastRecord(report.getTotalNoOfRecords()/1);
				rpt.setResultList(new ArrayList());
				rpt.setColumnList(report.getColumnList());				
				rpt.clientCode = report.clientCode;
				emptySet[0] = rpt;
				// The single empty report is both the first and the last, so it is marked complete
				// straight away.
				emptySet[emptySet.length-1].setDownloadComplete();
				emptySet[emptySet.length-1].setLastRecord(emptySet[emptySet.length-1].getTotalNoOfRecords());
				emptySet[emptySet.length-1].setMessage(report.getMessage());
				// The message is prefixed with the report name, e.g. "Assets: " followed by the
				// procedure's message.
				response = new Response(report.getErrorCode(), report.getReportName()+": "+report.getMessage(), emptySet);
			}
			
			return response;
			
        } catch (SQLException e) {
        	
        	belmebexLogger.warn("TradeAnywhereExecution.getAMSReport: Exception occurred "+e.getLocalizedMessage(), e);
            // A recognised database failure gets the standard failure code and message. Any other
            // SQL error is reported as "No Record Found".
            if (checkSQLStatus(e, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
            
            // The "1020^-1^" prefix is part of the message text that the client receives.
            return new Response(-1, "1020^-1^TradeAnywhereExecution.getAMSReport:  No Record Found.." + e.getLocalizedMessage(), null);
            
        } catch (Exception e) {
        	
        	belmebexLogger.warn("TradeAnywhereExecution.getAMSReport: Exception occurred "+e.getLocalizedMessage());            
            return new Response(-1, "1020^-1^TradeAnywhereExecution.getAMSReport:  No Record Found...", null);
        }
	}
	
	/**
	 * This runs the collateral procedure and returns the request report itself, filled by
	 * processResultSet, as the payload.
	 */
	public Response getCollateralReport(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlCollateral = "{call OreClientCollateralDetails(?,?,?,?,?,?)}";   
        long tm = System.currentTimeMillis();
        try {     
        	
        	belmebexLogger.debug("getCollateralReport: User "+report.requestedBy+" requested for report.");
        	
        	callStoredProc = conn.prepareCall(sqlCollateral);			
			callStoredProc.setString(1, report.sessionNo);
			if(report.source == 7){
				callStoredProc.setString(2, report.requestedBy);
			}else if(report.source == 6){
				callStoredProc.setString(2, report.clientCode);
			}
			callStoredProc.setString(3, report.requestedBy);	
			callStoredProc.setInt(4, report.source);
			callStoredProc.registerOutParameter(5, Types.INTEGER);			
			callStoredProc.registerOutParameter(6, Types.VARCHAR);			
			
			rs = callStoredProc.executeQuery();			
			
			if (rs!=null) {
				// Here the rows are loaded into the caller's report and not into a separate cached
				// report.
				if(report.processResultSet(rs)){
			    	report.setErrorCode(callStoredProc.getInt(5));
			    	report.setMessage(callStoredProc.getString(6));	
				}
            }	
								
			if (report.getErrorCode() != 0) {                      
                belmebexLogger.debug("getCollateralReport: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
            } 
			else {
                belmebexLogger.info("getCollateralReport: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
            }			
						
			callStoredProc.close();
			callStoredProc = null;			
			if(rs!=null) {
				rs = null;
			}
			if(buffer!=null){
				((BufferInterface)buffer).clearBuffer();
			}
			
			// The response carries the report object passed in, so the caller sees the rows added
			// to it.
			Response response = new Response(report.getErrorCode(), report.getMessage(), report);			
			return response;
			
        } catch (SQLException e) {
        	
        	belmebexLogger.warn("TradeAnywhereExecution.getCollateralReport: Exception occurred "+e.getLocalizedMessage(), e);
            if (checkSQLStatus(e, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
            
            return new Response(-1, "TradeAnywhereExecution.getCollateralReport: " + " No Record Found...", null);
            
        } catch (Exception e) {
        	
        	belmebexLogger.warn("TradeAnywhereExecution.getCollateralReport: Exception occurred "+e.getLocalizedMessage());            
            // Unlike getAMSReport, other exceptions are turned into a response by errorResponse.
            return errorResponse(e);
        }
	}
	
	public Response getClientMarginReport(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlClientExposure = "{call OREClientExposureMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";   
        long tm = System.currentTimeMillis();
        try {     
        	
        	belmebexLogger.debug("getClientMarginReport: User "+report.requestedBy+" requested for report.");
        	
        	callStoredProc = conn.prepareCall(sqlClientExposure);			
			callStoredProc.setString(1, report.sessionNo);
			
			if(report.source == 7){
				callStoredProc.setString(2, report.requestedBy);
			}else if(report.source == 6){
				callStoredProc.setString(2, report.clientCode);
			}
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.orderBY);
			
			callStoredProc.setString(8, report.requestedBy);
			callStoredProc.setInt(9, report.source);
			
			callStoredProc.setString(10, report.exposureFor);
			// A null date is sent as a single space instead of SQL NULL, and the same rule applies
			// to the time below.
			if(report.lastUpdationDate == null){
				callStoredProc.setString(11, " ");
			}else{
				callStoredProc.setString(11, report.lastUpdationDate);
			}
			if(report.lastUpdationTime == null){
				callStoredProc.setString(12, " ");
			}else{
				callStoredProc.setString(12, report.lastUpdationTime);
			}
			
			// Parameters 13 and 14 return the status code and the message, and are read after the
			// rows.
			callStoredProc.registerOutParameter(13, Types.INTEGER);			
			callStoredProc.registerOutParameter(14, Types.VARCHAR);			
			
			rs = callStoredProc.executeQuery();			
			
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();			
			
			if (rs!=null) {
				if(reports.processResultSet(rs)){
			    	report.setErrorCode(callStoredProc.getInt(13));
			    	report.setMessage(callStoredProc.getString(14));	
				}
            }	
								
			if (report.getErrorCode() != 0) {                      
                belmebexLogger.debug("getClientMarginReport: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
            } 
			else {
                belmebexLogger.info("getClientMarginReport: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
            }			
						
			callStoredProc.close();
			callStoredProc = null;			
			if(rs!=null) {
				rs = null;
			}
			if(buffer!=null){
				((BufferInterface)buffer).clearBuffer();
			}
			
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			Response response = null;
			// The condition is the same as in getAMSReport: rows are sent only when some exist and
			// the error code is 0.
			if(reports.getRowSet().size() > 0 && report.getErrorCode() == 0){
				
				response = getResponse(reports);				
			}else{	
				Report[] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/1);
				rpt.setResultList(new ArrayList());
				rpt.setColumnList(report.getColumnList());				

				rpt.clientCode = report.clientCode;
				emptySet[0] = rpt;
				emptySet[emptySet.length-1].setDownloadComplete();
				emptySet[emptySet.length-1].setLastRecord(emptySet[emptySet.length-1].getTotalNoOfRecords());
				emptySet[emptySet.length-1].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(), report.getReportName()+": "+report.getMessage(), emptySet);
			}
			
			return response;
			
        } catch (SQLException e) {
        	
        	belmebexLogger.warn("TradeAnywhereExecution.getClientMarginReport: Exception occurred "+e.getLocalizedMessage(), e);
            if (checkSQLStatus(e, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
            
            return new Response(-1, "TradeAnywhereExecution.getClientMarginReport: " + " No Record Found...", null);
            
        } catch (Exception e) {
        	
        	belmebexLogger.warn("TradeAnywhereExecution.getClientMarginReport: Exception occurred "+e.getLocalizedMessage());            
            return errorResponse(e);
        }
	}
	
	/**
	 * This runs the activity-date procedure and splits the buffered rows into one report per chunk
	 * of getTempList.
	 */
	public Response getClientActivityDate(TradeAnywhereReport report, Connection conn, Object buffer) {
		ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlClientActivityDate = "{call OREClientActivityDate(?,?,?,?,?,?,?,?,?,?,?)}";   
        long tm = System.currentTimeMillis();
        try {     
        	
        	belmebexLogger.debug("getClientActivityDate: User "+report.requestedBy+" requested for report.");
        	
        	callStoredProc = conn.prepareCall(sqlClientActivityDate);			
			callStoredProc.setString(1, report.sessionNo);
			if(report.source == 7){
				callStoredProc.setString(2, report.requestedBy);
			}else if(report.source == 6){
				callStoredProc.setString(2, report.clientCode);
			}
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setInt(7, report.source);
			
			callStoredProc.setString(8, report.requestedBy);			
			// Parameter 9 carries the report type, which getAMSReport and the others do not pass.
			callStoredProc.setInt(9, report.getReportType());
			callStoredProc.registerOutParameter(10, Types.INTEGER);			
			callStoredProc.registerOutParameter(11, Types.VARCHAR);			
			
			rs = callStoredProc.executeQuery();			
			
			if (rs!=null) {
				if(report.processResultSet(rs)){
			    	report.setErrorCode(callStoredProc.getInt(10));
			    	report.setMessage(callStoredProc.getString(11));	
				}
            }	
								
			if (report.getErrorCode() != 0) {                      
                belmebexLogger.debug("getClientActivityDate: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
            } 
			else {
                belmebexLogger.info("getClientActivityDate: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
            }			
						
			callStoredProc.close();
			callStoredProc = null;			
			if(rs!=null) {
				rs = null;
			}
			if(buffer!=null){
				((BufferInterface)buffer).clearBuffer();
			}
			
			// one report per buffered chunk; the last one marks the download as complete
			Report[] reports = new Report[report.getTempList().size()];				
			int size = reports.length;
			Response response;
			TradeAnywhereReport rpt = null;
			 for (int i = 0; i < reports.length; i++) {
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// size counts down, so the last record grows toward the total. For 300 records in
				// 3 chunks it gives 300/3=100, then 300/2=150, then 300/1=300.
				rpt.setLastRecord(report.getTotalNoOfRecords()/size--);						
				// Each chunk in getTempList is expected to be a List of rows.
				rpt.setResultList((List)report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				
				reports[i] = rpt;
			}
			// With several chunks, the loop has already set the last one's record to the total, so
			// only the completion flag is needed.
			if(reports.length > 1){
				reports[reports.length-1].setDownloadComplete();		
				response = new Response(report.getErrorCode(), report.getReportName()+": "+report.getMessage(), reports);
			}else{				
				// With one chunk, the last record is set to the total explicitly, together with
				// the completion flag.
				reports[reports.length-1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				response = new Response(report.getErrorCode(), report.getReportName()+": "+report.getMessage(), reports);
			}
			
			return response;
			
        } catch (SQLException e) {
        	
        	belmebexLogger.warn("TradeAnywhereExecution.getClientActivityDate: Exception occurred "+e.getLocalizedMessage(), e);
            if (checkSQLStatus(e, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
            
            // The SQL fallback message includes the driver's message after the fixed text. The
            // general fallback below does not.
            return new Response(-1, "1020^-1^TradeAnywhereExecution.getClientActivityDate:  No Record Found.." + e.getLocalizedMessage(), null);
            
        } catch (Exception e) {
        	
        	belmebexLogger.warn("TradeAnywhereExecution.getClientActivityDate: Exception occurred "+e.getLocalizedMessage());            	
            return new Response(-1, "1020^-1^TradeAnywhereExecution.getClientActivityDate:  No Record Found..", null);
        }
	}
}
