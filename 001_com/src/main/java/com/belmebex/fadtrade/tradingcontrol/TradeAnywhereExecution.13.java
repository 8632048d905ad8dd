package com.belmebex.fadtrade.tradingcontrol;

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
import java.util.List;

/*
 * This file holds one section of the TradeAnywhereExecution class. It runs stored
 * procedures for the dealer OI book and dealer pool reports, pick and unpick order
 * instructions, and ad-hoc cash requests, then builds the matching responses.
 * Members used here but declared in other sections:
 *   private Response errorResponse(Exception e)
 *   private boolean checkSQLStatus(SQLException sqlEx, String clientCode, String requestedBy)
 *   private Object getResponseForDBError(Object requestObj)
 */
public class TradeAnywhereExecution extends FinalExecution {
	//logger instance
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	
	/**
	 * This method runs OREDealerOIBook, splits the processed rows into chunked Report objects and
	 * returns them in one Response. The buffer, when given, is cleared before the chunks are
	 * built.
	 */
	public Response getFADealerOIBook(TradeAnywhereReport report, Connection conn, Object bufferInterface){
		//declaring necessary instances
		ResultSet resultSet = null;
		CallableStatement callStoredProc = null;
		//sp path
		String sqlPendingOrder = "{call OREDealerOIBook(?,?,?,?,?,?)}";
		/*
		 * Stored Proc Parameters
         * parameter 1 = session no
         * parameter 2 = source code
         * parameter 3 = requestedBy code
         * parameter 4 = time stamp
         * parameter 5 = error code
         * parameter 6 = message
		 */
		
		//time taking for execution
        long startTime = System.currentTimeMillis();
		try {		
			belmebexLogger.debug(new StringBuilder("getFADealerOIBook: User ").append(report.requestedBy).append(" requested for report.").toString());
			//using stored procedures to get execute over the database
	        callStoredProc = conn.prepareCall(sqlPendingOrder);
	        callStoredProc.setString(1, report.sessionNo);
	        callStoredProc.setInt(2, report.source);
	        callStoredProc.setString(3, report.requestedBy);
	        callStoredProc.setString(4, report.timeStamp);
	        //declaring output parameters
	        callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);             	
	        callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
	        
	        resultSet = callStoredProc.executeQuery();
			// The error code and message are read only when processResultSet returns true.
			// Otherwise the report keeps whatever error code it already held, and that value
			// decides both the log level below and the response code.
			if(resultSet != null && report.processResultSet(resultSet)) {
        		// The out parameters are read here, while the statement is still open. Moving this
        		// after close() would make these reads fail.
        		report.setErrorCode(callStoredProc.getInt(5));
        		report.setMessage(callStoredProc.getString(6));
			}
			if(report.getErrorCode() != 0) {
            	belmebexLogger.debug(new StringBuilder("getFADealerOIBook: User ").append(report.requestedBy).append("'s request for report failed with message ").append(report.getMessage()).append(" in ").append(System.currentTimeMillis()- startTime).append("ms.").toString());
			} else {
            	belmebexLogger.info(new StringBuilder("getFADealerOIBook: User ").append(report.requestedBy).append("'s request for report was successful in ").append(System.currentTimeMillis() - startTime).append("ms.").toString());
			}
			
            callStoredProc.close();
            callStoredProc = null;
            if(resultSet != null){
            	resultSet = null;
            }
            
            //clearing buffer for further use.
            if(bufferInterface != null){
            	((BufferInterface) bufferInterface).clearBuffer();
            }
            
			
			// Each element of the temp list becomes one Report sent to the client. The number of
			// chunks is decided by processResultSet, not here.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			
			for(int i = 0; i < reports.length; i++){
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Each chunk gets the total divided by a countdown that starts at the chunk count,
				// so the last chunk always ends up with the full total. For example, 100 records
				// in 3 chunks give lastRecord values of 33, 50 and 100.
				rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}
			
			if(reports.length > 1){
				// Only the final chunk is flagged as download complete, so the client can tell
				// when the multi-part response ends.
				reports[reports.length - 1].setDownloadComplete();				
				// The message is prefixed with the report name. If the name is null,
				// String.valueOf turns it into the text "null".
				return new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(), reports);
			} else {	
				reports[reports.length-1].setDownloadComplete();
				// With one chunk, lastRecord is set to the total directly. With an empty temp list
				// this index is -1, which throws and lands in the generic catch as "No Record
				// Found".
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(), reports);
			}	
        } catch(SQLException sqlEx) {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getFADealerOIBook: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
        	// When checkSQLStatus returns true, the SQL failure is answered with the shared
        	// database-failure response instead of "No Record Found".
        	if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)){
            		return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
        	}
        	// This message uses the same caret-separated layout ("1020^-1^...") as the generic
        	// catch below, with the driver's message appended.
        	return new Response(-1, new StringBuilder("1020^-1^TradeAnywhereExecution.getFADealerOIBook: No Record Found..").append(sqlEx.getLocalizedMessage()).toString(), null);
        } catch(Exception e) {
        	// This catch also receives runtime errors from the chunk-building code above, such as
        	// an empty temp list.
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getFADealerOIBook: Exception occurred ").append(e.getLocalizedMessage()).toString());
           	return new Response(-1, "1020^-1^TradeAnywhereExecution.getFADealerOIBook: No Record Found...", null);
        }
	}
	
		
	/**
	 * This method runs OREDealerPoolArea and chunks the result exactly as getFADealerOIBook does.
	 */
	public Response getDealerPoolReport(TradeAnywhereReport report, Connection conn, Object bufferInterface){
		//declaring necessary instances
		ResultSet resultSet = null;
		CallableStatement callStoredProc = null;
		//sp path
		String sqlPendingOrder = "{call OREDealerPoolArea(?,?,?,?,?,?)}";
		/*
		 * Stored Proc Parameters
		 * parameter 1 = session no
         * parameter 2 = source code
         * parameter 3 = requestedBy code
         * parameter 4 = time stamp
         * parameter 5 = error code
         * parameter 6 = message
		 */

        //time taking for execution
        long startTime = System.currentTimeMillis();
		try {		
			belmebexLogger.debug(new StringBuilder("getFADealerPoolArea: User ").append(report.requestedBy).append(" requested for report.").toString());
			//using stored procedures to get execute over the database
	        callStoredProc = conn.prepareCall(sqlPendingOrder);
	        callStoredProc.setString(1, report.sessionNo);
	        callStoredProc.setInt(2, report.source);
	        callStoredProc.setString(3, report.requestedBy);
	        callStoredProc.setString(4, report.timeStamp);
	        //declaring output parameters
	        callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);             	
	        callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);

	        resultSet = callStoredProc.executeQuery();
			// Out parameters 5 and 6 are read only after processResultSet succeeds.
			if(resultSet != null && report.processResultSet(resultSet)) {
        		report.setErrorCode(callStoredProc.getInt(5));
        		report.setMessage(callStoredProc.getString(6));
			}
			if(report.getErrorCode() != 0) {
            	belmebexLogger.debug(new StringBuilder("getDealerPoolArea: User ").append(report.requestedBy).append("'s request for report failed with message ").append(report.getMessage()).append(" in ").append(System.currentTimeMillis()- startTime).append("ms.").toString());
			} else {
            	belmebexLogger.info(new StringBuilder("getDealerPoolArea: User ").append(report.requestedBy).append("'s request for report was successful in ").append(System.currentTimeMillis() - startTime).append("ms.").toString());
			}
            callStoredProc.close();
            callStoredProc = null;
            if(resultSet != null){
            	resultSet = null;
            }
            
            //clearing buffer for further use.
            if(bufferInterface != null){
            	((BufferInterface) bufferInterface).clearBuffer();
            }
            
            
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			
			for(int i = 0; i < reports.length; i++){
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// This uses the same countdown as the OI book. For example, 10 records in 2 chunks
				// give lastRecord values of 5 and 10.
				rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}
			
			if(reports.length > 1){
				reports[reports.length - 1].setDownloadComplete();				
				return new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(), reports);
			} else {	
				reports[reports.length-1].setDownloadComplete();
				// For a single chunk, lastRecord is forced to the full record count.
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(), reports);
			}	
        } catch(SQLException sqlEx) {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getDealerPoolReport: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
        	// When checkSQLStatus returns true, the client receives the shared database-failure
        	// response.
        	if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)){
            		return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
        	}
        	return new Response(-1, new StringBuilder("1020^-1^TradeAnywhereExecution.getDealerPoolReport:  No Record Found..").append(sqlEx.getLocalizedMessage()).toString(), null);
        } catch(Exception e) {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getDealerPoolReport: Exception occurred ").append(e.getLocalizedMessage()).toString());
           	return new Response(-1, "1020^-1^TradeAnywhereExecution.getDealerPoolReport:  No Record Found...", null);
        }
	}
	
	/**
	 * This method runs OREPickOrderInstruction for one order ID and returns the order itself,
	 * carrying the procedure's error code and message.
	 */
	public Response pickOrderInstruction(TradeAnywhereOrder order, Connection conn){
		CallableStatement callStoredProc =null;
		String sqlpickOrderInstruction = " {call OREPickOrderInstruction (?,?,?,?,?,?)}";
		long startTime = System.currentTimeMillis();

		try {
			belmebexLogger.debug(new StringBuilder("PickOrderInstruction: Request received for user ").append(order.getClientCode()).append(" for FaOrderID = ").append(order.getFaOrderID()).toString());
			callStoredProc= conn.prepareCall(sqlpickOrderInstruction);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getOrderPlacedBy());
			// The order ID is bound as a double, so the procedure receives a numeric value here,
			// not a string.
			callStoredProc.setDouble(4, order.getFaOrderID());
			// Types 4 and 12 are the java.sql.Types codes for INTEGER and VARCHAR, matching the
			// constants used in the report methods.
			callStoredProc.registerOutParameter(5, 4);		//4 for Number, 12 for string
			callStoredProc.registerOutParameter(6, 12);
			callStoredProc.execute();
			// The procedure's error code and message are copied onto the order, which is returned
			// as the response body.
			order.setErrorCode(callStoredProc.getInt(5));
			order.setMessage(callStoredProc.getString(6));
			if(order.getErrorCode() != 0){
				belmebexLogger.info(new StringBuilder("PickOrderInstruction: User ").append(order.getClientCode()).append("'s request for Pick orderInstruction failed with message ").append(order.getMessage()).append(" in ").append(System.currentTimeMillis() - startTime).append("ms.").toString());
			} else {
               	belmebexLogger.info(new StringBuilder("PickOrderInstruction: User").append(order.getClientCode()).append("'s request for Pick orderInstruction was successful in ").append(System.currentTimeMillis()- startTime).append("ms.").toString());
			}
			callStoredProc.close();
			callStoredProc = null;
			
        } catch(Exception e) {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.pickOrderInstruction: Exception occurred ").append(e.getLocalizedMessage()).toString());
        	// The return value of errorResponse is not used. The response below is still built
        	// from the order's own error code and message.
        	errorResponse(e);
        }
		// This runs on both success and exception. After an exception, the order carries whatever
		// error code it had before the call.
		Response response = new Response(order.getErrorCode(), order.getMessage(), order);
		return response;
	}
	
	
	/**
	 * This method runs OREUnPickOrderInstruction with the same inputs and outputs as the pick
	 * call.
	 */
	public Response unPickOrderInstruction(TradeAnywhereOrder order, Connection conn){
		CallableStatement callStoredProc =null;
		String sqlpickOrderInstruction = " {call OREUnPickOrderInstruction (?,?,?,?,?,?)}";
		long startTime = System.currentTimeMillis();

		try {
			belmebexLogger.info(new StringBuilder("UnPickOrderInstructions: Request received for user ").append(order.getClientCode()).append(" for FaOrderID = ").append(order.getFaOrderID()).toString());
			callStoredProc= conn.prepareCall(sqlpickOrderInstruction);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3, order.getOrderPlacedBy());
			callStoredProc.setDouble(4, order.getFaOrderID());
			// Types 4 and 12 are INTEGER and VARCHAR. Parameter 5 returns the error code and
			// parameter 6 the message.
			callStoredProc.registerOutParameter(5, 4);		//4 for Number, 12 for string
			callStoredProc.registerOutParameter(6, 12);
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(5));
			order.setMessage(callStoredProc.getString(6));
			if(order.getErrorCode() != 0){
				belmebexLogger.info(new StringBuilder("UnPickOrderInstructions: User ").append(order.getClientCode()).append("'s request for unPick orderInstruction failed with message ").append(order.getMessage()).append(" in ").append(System.currentTimeMillis() - startTime).append("ms.").toString());
			} else {
               	belmebexLogger.info(new StringBuilder("UnPickOrderInstructions: User").append(order.getClientCode()).append("'s request for Pick orderInstruction was successful in ").append(System.currentTimeMillis()- startTime).append("ms.").toString());
			}
			callStoredProc.close();
			callStoredProc = null;
        } catch(Exception e) {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.unPickOrderInstruction: Exception occurred ").append(e.getLocalizedMessage()).toString());
        	errorResponse(e);
        }
		// As with pick, the response is built from the order even when the call above threw.
		Response response = new Response(order.getErrorCode(), order.getMessage(), order);
		return response;
	}
	
	/**
	 * This method submits an ad-hoc cash request through OreAdHocCashRequest and returns the order
	 * with its status.
	 */
	public Response AdhocCashRequest(TradeAnywhereMiscServices order, Connection conn){			
		CallableStatement callStoredProc = null;
		
		//declaring Strings
		String sqlAdhocCashRequest = " {call OreAdHocCashRequest (?,?,?,?,?,?,?,?,?,?,?)}";

		long startTime = System.currentTimeMillis();

		try{			
			belmebexLogger.debug(new StringBuilder("AdhocCashRequest: Request received for user ").append(order.getClientCode()).toString());
			callStoredProc = conn.prepareCall(sqlAdhocCashRequest);			
			
			callStoredProc.setString(1, order.getSessionNo());			  
			// Parameters are bound by index, not in call order. Index 2 is the client code and
			// index 3 is the source.
			callStoredProc.setInt(3, order.getSource());			
			callStoredProc.setString(2, order.getClientCode());
			callStoredProc.setDouble(4, order.getRequestAmount());
			callStoredProc.setString(6, order.getRemarks());
			// Index 5 takes the introductory ID and index 6 takes the remarks, despite the order
			// of these lines.
			callStoredProc.setString(5, order.getIntroductoryID());
			callStoredProc.setString(7, order.getExchangeScripCode());			
			callStoredProc.setString(8, order.getStockTypes());
			// Parameter 9 returns the error code and parameter 10 the message. Parameter 11 is
			// registered as INTEGER but is never read here.
			callStoredProc.registerOutParameter(9, 4);		//4 for Number, 12 for string
			callStoredProc.registerOutParameter(10, 12);
			callStoredProc.registerOutParameter(11, 4);			
			
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(9));
			order.setMessage(callStoredProc.getString(10));
			
			if(order.getErrorCode() != 0){
				belmebexLogger.debug(new StringBuilder("adhocCashRequest: User ").append(order.getClientCode()).append("'s request ").append("for adhocCash request failed with message ").append(order.getMessage()).append(" in ").append(System.currentTimeMillis() - startTime).append("ms.").toString());
			}else{
				belmebexLogger.info(new StringBuilder("adhocCashRequest: User ").append(order.getClientCode()).append("'s request ").append("for adhocCash request was successful.").append(" in ").append(System.currentTimeMillis() - startTime).append("ms.").toString());
				// The statement is closed only in the success branch.
				callStoredProc.close();
			}			
			callStoredProc = null;
			Response response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
				
		} catch(SQLException sqlEx) {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.AdhocCashRequest: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
        	// When checkSQLStatus returns true, the shared database-failure response is sent with
        	// the order passed to getResponseForDBError.
        	if(checkSQLStatus(sqlEx, order.getClientCode(), order.getRequestedBy())){
            		return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
        	}
			// The "1010" prefix separates cash-request failures from the "1020" report failures.
			return new Response(-1, new StringBuilder("1010^-1^TradeAnywhereExecution.AdhocCashRequest: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
        }catch (Exception e){
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.AdhocCashRequest: Exception occurred ").append(e.getLocalizedMessage()).toString());			
			return new Response(-1, new StringBuilder("1010^-1^TradeAnywhereExecution.AdhocCashRequest: Exception occurred ").append(e.getLocalizedMessage()).toString(), null);	
        
        }
	}
	
	/**
	 * This method runs OreAdHocCashRequest_MIS for the introductory ID and chunks the rows as the
	 * dealer reports do.
	 */
	public Response AdhocCashRequestReport(TradeAnywhereMiscServices order, Connection conn, Object bufferInterface){
		//declaring necessary instances
		CallableStatement callStoredProc = null;
		ResultSet resultSet = null;
		//sp path
		String sqlAdhocCashRequest = " {call OreAdHocCashRequest_MIS (?,?,?,?,?,?,?)}";
			long startTime = System.currentTimeMillis();

			try{
				belmebexLogger.debug(new StringBuilder("Ad-hoc cash request report : Request received for user ").append(order.getClientCode()).toString());
				callStoredProc = conn.prepareCall(sqlAdhocCashRequest); 				
				
				callStoredProc.setString(1, order.getSessionNo());				  
				callStoredProc.setInt(2, order.getSource());
				callStoredProc.setString(3, order.getIntroductoryID());
				// The fourth and fifth procedure inputs are always the literal "ALL" for this
				// report.
				callStoredProc.setString(4, "ALL");
				callStoredProc.setString(5, "ALL");				
				callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);             	
		        callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
				
				resultSet = callStoredProc.executeQuery();
				// Out parameters 6 and 7 are read only when processResultSet returns true.
				if(resultSet != null && order.processResultSet(resultSet)) {
	        		order.setErrorCode(callStoredProc.getInt(6));
	        		order.setMessage(callStoredProc.getString(7));        		
				}
					
				if(order.getErrorCode() != 0){
					belmebexLogger.debug(new StringBuilder("adhocCashRequestReport: User ").append(order.getClientCode()).append("'s request ").append("for adhocCash report failed with message ").append(order.getMessage()).append(" in ").append(System.currentTimeMillis() - startTime).append("ms.").toString());
				}else{
					belmebexLogger.info(new StringBuilder("adhocCashRequestReport: User ").append(order.getClientCode()).append("'s request ").append("for adhocCash report was successful.").append(" in ").append(System.currentTimeMillis() - startTime).append("ms.").toString());
					// As in AdhocCashRequest, the statement is closed only when the error code is
					// 0.
					callStoredProc.close();
				}			
	            callStoredProc = null;
	            if(resultSet != null){
	            	resultSet = null;
	            }
	            
	            //clearing buffer for further use.
	            if(bufferInterface != null){
	            	((BufferInterface) bufferInterface).clearBuffer();
	            }	            
				
				Report[] reports = new Report[order.getTempList().size()];
				int size = reports.length;
				
				for(int i = 0; i < reports.length; i++){
					TradeAnywhereReport rpt = new TradeAnywhereReport();
					// For this report the service name is used as the report name.
					rpt.setReportName(order.getServiceName());
					rpt.setTotalNoOfRecords(order.getTotalNoOfRecords());
					// This uses the same countdown as the dealer reports. For example, 9 records
					// in 3 chunks give lastRecord values of 3, 4 and 9.
					rpt.setLastRecord(order.getTotalNoOfRecords()/size--);
					rpt.setResultList((List) order.getTempList().get(i));
					rpt.setColumnList(order.getColumnList());
					rpt.clientCode = order.getClientCode();
					reports[i] = rpt;
				}
				
				if(reports.length > 1){
					reports[reports.length - 1].setDownloadComplete();				
					return new Response(order.getErrorCode(), new StringBuilder(String.valueOf(order.getServiceName())).append(": ").append(order.getMessage()).toString(), reports);
				} else {	
					reports[reports.length-1].setDownloadComplete();
					// A single chunk gets lastRecord equal to the total. An empty temp list throws
					// here and is answered by the generic catch.
					reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
					return new Response(order.getErrorCode(), new StringBuilder(String.valueOf(order.getServiceName())).append(": ").append(order.getMessage()).toString(), reports);
				}				
				
		} catch(SQLException sqlEx) {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.AdhocCashRequestReport: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
        	if(checkSQLStatus(sqlEx, order.getClientCode(), order.getRequestedBy())){
            		return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
        	}
        	return new Response(-1, new StringBuilder("1010^-1^TradeAnywhereExecution.AdhocCashRequestReport:  No Record Found. ").append(sqlEx.getLocalizedMessage()).toString(), null);
        }catch (Exception e){
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.AdhocCashRequestReport: Exception occurred ").append(e.getLocalizedMessage()).toString());			
			// This catch returns a bare "No Records Found" message without the exception text.
			return new Response(-1, "1010^-1^No Records Found", null);		
        }
	}
}
