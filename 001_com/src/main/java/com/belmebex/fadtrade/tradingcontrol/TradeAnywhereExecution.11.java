package com.belmebex.fadtrade.tradingcontrol;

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
import java.sql.Types;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class TradeAnywhereExecution extends FinalExecution{

    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
    private NumberFormat nFormat = NumberFormat.getNumberInstance();
    private TradeAnywhereOrderToQueue tradeSendToQueue;
	
    /**
     * Fetches the current M2M / booked P&amp;L report and splits its rows into report pages.
     */
	public Response getM2MBPLTodayReport(TradeAnywhereReport report,Connection conn,Object bI){
            ResultSet rs = null;
            CallableStatement callStoredProc = null;
            String sqlM2MBPLMIS=	"{call OREClientM2MBPLMISCurrent__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}"; 
            long tm = System.currentTimeMillis();

            try {
                belmebexLogger.debug("getM2MBPLTodayReport: User "+report.requestedBy+" requested for report.");

                callStoredProc = conn.prepareCall(sqlM2MBPLMIS);

                callStoredProc.setString( 1, report.sessionNo);
                callStoredProc.setString( 2, report.clientCode);
                callStoredProc.setString( 3,report.tradingAccount);
                callStoredProc.setString( 4,report.exchange);
                callStoredProc.setString( 5,report.group);
                callStoredProc.setString( 6,report.scrip);
                callStoredProc.setString( 7,report.orderBY);
                callStoredProc.setString( 8,report.requestedBy);
                callStoredProc.setInt   ( 9,report.source);
                callStoredProc.setString(10,report.M2MBPLFor);
                callStoredProc.setString(11,report.lastUpdationDate);
                callStoredProc.setString(12,report.lastUpdationTime);
                callStoredProc.registerOutParameter(13, Types.INTEGER);
                callStoredProc.registerOutParameter(14, java.sql.Types.VARCHAR);

                rs = callStoredProc.executeQuery();

                if (rs != null) {

                    // The out parameters 13 and 14 are read only when processResultSet returns
                    // true. Otherwise the report keeps whatever error code and message it already
                    // held.
                    if (report.processResultSet(rs)) {
                        report.setErrorCode(callStoredProc.getInt(13));
                        report.setMessage(callStoredProc.getString(14));
                    }
                }
                if(report.getErrorCode() != 0){
                            belmebexLogger.debug("getM2MBPLTodayReport: User "+report.requestedBy+"'s request for report failed with message " + 
                                             report.getMessage() + " in " +
                                             (System.currentTimeMillis()-tm) + "ms.");
                }
                else{
                           belmebexLogger.info("getM2MBPLTodayReport: User "+report.requestedBy+"'s request for report was successful in " +
                                            (System.currentTimeMillis()-tm) + "ms.");
                }


                callStoredProc.close();
                callStoredProc = null;

               if(rs != null)rs = null; 
               // The caller's buffer is cleared only after the statement is closed and all rows
               // are held in the report's temp list.
               if(bI != null)((BufferInterface)bI).clearBuffer();

               // There is one Report per entry of the temp list, and each entry becomes that
               // page's result list.
               Report[] reports = new Report[report.getTempList().size()];
               int size = reports.length;

                             for (int i = 0; i < reports.length; i++) {
                                   TradeAnywhereReport rpt = new TradeAnywhereReport();
                                     rpt.setReportName(report.getReportName());
                                     rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                                     // Each page's last-record value is the total divided by the
                                     // pages still left, counting this one. With 30 records in 3
                                     // pages the values are 30/3=10, 30/2=15 and 30/1=30, so the
                                     // last page always carries the full total.
                                     rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
                                     rpt.setResultList((List)report.getTempList().get(i));
                                     rpt.setColumnList(report.getColumnList());	
                                     rpt.clientCode = report.clientCode;
                                     reports[i] = rpt;
                             }

              Response response;

             // In both branches the last page is flagged as download complete. With a single page
             // its last-record value is also set to the total directly.
             if (reports.length > 1) {
                reports[reports.length-1].setDownloadComplete();
                response = new Response(report.getErrorCode(), report.getReportName()+": "+report.getMessage(),reports);
                return response;
            } else {
                reports[reports.length-1].setDownloadComplete();
                reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
                response = new Response(report.getErrorCode(), report.getReportName()+": "+report.getMessage(), reports);
                return response;
            }
         }catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLTodayReport: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
            // checkSQLStatus decides whether the failure is reported as a database failure, with a
            // DB error response, or as "No Record Found" with no reports.
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            } else {
                // The "1020^-1^" prefix is part of the message text that callers receive.
                return new Response(-1, "1020^-1^TradeAnywhereExecution.getM2MBPLTodayReport:  No Record Found.."+sqlEx.getLocalizedMessage(), null);
            }
         }catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLTodayReport: Exception occurred "+e.getLocalizedMessage());
            return new Response(-1, "1020^-1^TradeAnywhereExecution.getM2MBPLTodayReport:  No Record Found...", null);
         }
      }

	
	/**
     * Fetches client information for the requesting user.
     */
    public Response getClientInformation(TradeAnywhereReport report, Connection conn,Object bI){
        ResultSet rs = null;
        CallableStatement callStoredProc = null;
        String sqlClientInformation= "{call OREClientDealerMap(?,?,?,?,?,?,?,?,?)}"; 
        long tm = System.currentTimeMillis();

        try {
            belmebexLogger.debug("getClientInformation: User "+report.requestedBy+" requested for report.");
            callStoredProc = conn.prepareCall(sqlClientInformation);

            callStoredProc.setString( 1,report.sessionNo);
            callStoredProc.setString( 2,null);
            callStoredProc.setInt   ( 3,report.source);
            callStoredProc.setString( 4,report.requestedBy);
            callStoredProc.setString( 5,null);
            callStoredProc.setString( 6,report.timeStamp);
            callStoredProc.setString( 7,null);
            callStoredProc.registerOutParameter(8, Types.INTEGER);
            callStoredProc.registerOutParameter(9, java.sql.Types.VARCHAR);

            rs = callStoredProc.executeQuery();
            if (rs != null){

                // The error code and message come from out parameters 8 and 9, and are read only
                // after the result set has been processed successfully.
                if (report.processResultSet(rs)) {
                    report.setErrorCode(callStoredProc.getInt(8));
                    report.setMessage(callStoredProc.getString(9));
                }
            }


            if(report.getErrorCode() != 0){
                belmebexLogger.debug("getClientInformation: User "+report.requestedBy+"'s request for report failed with message " +
                                  report.getMessage() + " in " +
                                  (System.currentTimeMillis()-tm) + "ms.");
            }
            else{
                belmebexLogger.info("getClientInformation: User "+report.requestedBy+"'s request for report was successful in " +
                                 (System.currentTimeMillis()-tm) + "ms.");
            }
            callStoredProc.close();

            callStoredProc = null;

            if(rs != null) rs = null;
            if(bI != null) ((BufferInterface)bI).clearBuffer();

            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;

            for (int i = 0; i < reports.length; i++) {
                   Report rpt = new TradeAnywhereReport();
                     rpt.setReportName(report.getReportName());
                     rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                     // This uses the same paging rule as the M2M report: total divided by the
                     // pages remaining, so the last page gets the whole total.
                     rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
                     rpt.setResultList((List)report.getTempList().get(i));
                     rpt.setColumnList(report.getColumnList());	
                     reports[i] = rpt;
             }
            // Unlike the M2M report, this always sets only the download-complete flag. The last
            // page's last-record value comes from the division above, which for the last page
            // equals the total.
            reports[reports.length-1].setDownloadComplete();
            Response response =new Response(report.getErrorCode(), report.getReportName()+": "+report.getMessage(), reports);
            return response;
         }catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.getClientInformation: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            } else {
                return new Response(-1, "1020^-1^TradeAnywhereExecution.getClientInformation:  No Record Found.."+sqlEx.getLocalizedMessage(), null);
            }
         }catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.getClientInformation: Exception occurred "+e.getLocalizedMessage());
            return new Response(-1, "1020^-1^TradeAnywhereExecution.getClientInformation:  No Record Found..", null);
         }
    }

    /**
     * Returns the detailed margin figures of a client as "label#value" entries.
     */
   
    public Response getConsolidatedMargin(TradeAnywhereReport report, Connection conn,Object bI){
    CallableStatement callStoredProc = null;
    String sqlConsolidatedMargin	=	"{call OREGetDetailedMargin(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
    long tm = System.currentTimeMillis();

    try {
           belmebexLogger.debug("getConsolidatedMargins: User "+report.requestedBy+" requested for report.");
           callStoredProc = conn.prepareCall(sqlConsolidatedMargin);
           // nFormat is an instance field, so this two-digit limit stays on it for later calls.
           // For example, 1234.567 is formatted as "1,234.57" in a locale that groups by
           // thousands. Output depends on the default locale.
           nFormat.setMaximumFractionDigits(2);
           
           callStoredProc.setString( 1,report.sessionNo);
           callStoredProc.setString( 2,report.clientCode);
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
           callStoredProc.registerOutParameter(13, java.sql.Types.VARCHAR);
           
           // execute is used rather than executeQuery because this call returns only out
           // parameters. All values are read after it completes.
           callStoredProc.execute();

           List v = new ArrayList();

               
               v.add("Ledger Balance#"+nFormat.format(callStoredProc.getDouble(3)));
               v.add("Intraday Margin#"+nFormat.format(callStoredProc.getDouble(4)));
               v.add("Limit Available in Delivery#"+nFormat.format(callStoredProc.getDouble(5)));
               v.add("Limit Available for Intraday#"+nFormat.format(callStoredProc.getDouble(8)));
               v.add("Funds Withdrawal Request#"+nFormat.format(callStoredProc.getDouble(6)));
               v.add("Margin Used for Span#"+nFormat.format(callStoredProc.getDouble(7)));
               v.add("Funds Against Collateral#"+nFormat.format(callStoredProc.getDouble(9)));
               v.add("Value of A category Stock#"+nFormat.format(callStoredProc.getDouble(10)));
               v.add("Value of Z category Stock#"+nFormat.format(callStoredProc.getDouble(11)));    
               // The multiplier is always sent as the fixed text "0.0" and is not read from the
               // procedure.
               v.add("Multiplier#0.0");
               report.setErrorCode(callStoredProc.getInt(12));
               report.setMessage(callStoredProc.getString(13));
          
         if(report.getErrorCode() != 0){
		belmebexLogger.debug("getConsolidatedMargins: User "+report.requestedBy+"'s request for report failed with message " +
			  					 report.getMessage() + " in " +
								 (System.currentTimeMillis()-tm) + "ms.");
        }
	else {
		belmebexLogger.info("getConsolidatedMargins: User "+report.requestedBy+"'s request for report was successful in " +
			  					 (System.currentTimeMillis()-tm) + "ms.");
        }

        
        callStoredProc.close();
        callStoredProc = null;

        if(bI != null) ((BufferInterface)bI).clearBuffer();

        // The formatted "label#value" strings replace the report's temp list. The report itself,
        // not an array of pages, goes into the response.
        report.setTempList(v);

		   Response response =new Response(report.getErrorCode(), report.getReportName()+": "+report.getMessage(), report);

            return response;
    
	}catch (SQLException sqlEx) {
             belmebexLogger.warn("TradeAnywhereExecution.getConsolidatedMargins: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
             if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                 return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
             } else {
                 return new Response(-1, "1020^-1^TradeAnywhereExecution.getConsolidatedMargins:  No Record Found.."+sqlEx.getLocalizedMessage(), null);
             }
        }catch (Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.getConsolidatedMargins: Exception occurred "+e.getLocalizedMessage());
            return new Response(-1, "1020^-1^TradeAnywhereExecution.getConsolidatedMargins:  No Record Found..", null);
         }
    }

    /**
     * This release All Bulk Order which are on hold.
     * @param order
     * @param conn
     * @return Response
     */
    public Response submitAllBulkOrders(TradeAnywhereOrder order,   Connection conn) {
        CallableStatement callStoredProc = null;
        String sqlSubmitAllBulkOrder =	" {call OREReleaseBulkOrders (?,?,?,?,?,?)}";
        long tm = 0;
        
		tm = System.currentTimeMillis();
        
        try {
            	belmebexLogger.debug("submitAllBulkOrders: Request received for user "+ order.getClientCode());
            
                callStoredProc = conn.prepareCall(sqlSubmitAllBulkOrder);
                callStoredProc.setString(1 ,order.getSessionNo());
                callStoredProc.setString(2 ,order.getTranID());
                callStoredProc.setString(3 ,order.getOrderPlacedBy());
                callStoredProc.setInt   (4 ,order.getSource());	
                callStoredProc.registerOutParameter(5, Types.INTEGER);
                callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);	
        		
                callStoredProc.execute();

                // A non-zero out code is logged, but the response is still built from it rather
                // than thrown.
                order.setErrorCode(callStoredProc.getInt(5));
                order.setMessage(callStoredProc.getString(6));
                
                if(order.getErrorCode() != 0){
					belmebexLogger.info("submitAllBulkOrders: User "+order.getClientCode()+"'s request for submit All Bulk Orders failed with message " +
					                 order.getMessage() + " in " +
							         (System.currentTimeMillis()-tm) + "ms.");
                }
				else{
					belmebexLogger.info("submitAllBulkOrders: User "+order.getClientCode()+"'s request for submit All Bulk Orders was successful with tranID = " +
					                 order.getTranID() + " in " +
					 				 (System.currentTimeMillis()-tm) + "ms.");
                }                                       
                                
              callStoredProc.close();
              callStoredProc = null;
               
              Response response = new Response(order.getErrorCode(),order.getMessage(), order);
             
    		  return response;
            
    	}catch (SQLException sqlEx) {
            	belmebexLogger.warn("TradeAnywhereExecution.submitAllBulkOrders: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
                if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())){
                	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,getResponseForDBError(order));
                }
                else{
					return new Response(-1,"TradeAnywhereExecution.submitAllBulkOrders: Exception occurred "+sqlEx.getLocalizedMessage(),null);
                }
        }catch (Exception e) {
							belmebexLogger.warn("TradeAnywhereExecution.submitAllBulkOrders: Exception occurred "+e.getLocalizedMessage());
							return errorResponse(e);
        }
     }
     /**
     * This Method cancels All orders whose tran IDs are given as a "^" separated list.
     * @param order
     * @param conn
     * @return Response
     */

     public Response cancelAllOrders(TradeAnywhereOrder order, Connection conn) {
		
		String packetToQueue =null;
        StringBuffer successBuf = new StringBuffer();
        StringBuffer failureBuf = new StringBuffer();
		String tranId =null;
		 StringTokenizer str = null;
		 int QueueNumber =0;
		 String queueName = null;
		 boolean status = false;
		
		 
		String sqlCancelOrder =null;
		CallableStatement callStoredProc = null;
		
                String sqlCancelAllOrder =	" {call ORECancelAllOrders (?,?,?,?,?,?,?,?,?,?,?,?)}";
    	
		long tm = 0;
		
		tm = System.currentTimeMillis();
		// The tran IDs are split on "^". Empty tokens are skipped by StringTokenizer, so "A^^B"
		// cancels only A and B.
		str = new StringTokenizer(order.getTranID(),"^");
		
		try {
            	belmebexLogger.debug("CancelAllOrders: Request received for user "+ order.getClientCode());
						
	        while(str.hasMoreTokens()) {
			tranId = str.nextToken();	
	        	
        		
    			        	
	    		// A new statement is prepared for each tran ID. Every ID is processed even if an
	    		// earlier one fails, unless an SQLException ends the whole loop.
	    		callStoredProc = conn.prepareCall(sqlCancelAllOrder);
	    		
	    		callStoredProc.setString(1 ,order.getSessionNo());
	         	callStoredProc.setString(2 ,tranId);
	            	callStoredProc.setString(3 ,order.getOrderPlacedBy());
	    		callStoredProc.setInt(4 ,order.getSource());	
	    		callStoredProc.setString(5 ,order.getBuySellIndicator());	
	    		callStoredProc.registerOutParameter(6, Types.INTEGER);
	            
	    		
	    		callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);	
		            
		    	// Parameters 8 and 9 are passed as empty strings and parameter 10 as "MAR" on
		    	// every cancel.
		    	callStoredProc.setString(8 , "" );
		    	callStoredProc.setString(9,"");
		    	callStoredProc.setString(10 ,"MAR");
		    	
		    	callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);
            	callStoredProc.registerOutParameter(12, java.sql.Types.INTEGER);
            	
	    		callStoredProc.execute();
                
	    		order.setErrorCode(callStoredProc.getInt(6));
                // Out parameter 7 is stored as the exchange. On failure the same value is also
                // logged and kept as the message.
                order.setExchange(callStoredProc.getString(7));
	    	
	    		
	    		// Out parameter 11 is the packet to send to a queue, and out parameter 12 selects
	    		// which numbered queue receives it.
	    		packetToQueue=callStoredProc.getString(11);
                QueueNumber = callStoredProc.getInt(12);
                            
	    		
	    		if(order.getErrorCode() != 0){
	    			belmebexLogger.info("cancelOrder: User "+order.getClientCode()+"'s request for cancel order failed with message " +
			         						 order.getExchange() + " in " +
					         				 (System.currentTimeMillis()-tm) + "ms.");
					order.setMessage(callStoredProc.getString(7));
					// Each failed tran ID is appended followed by a comma, so the lists end with a
					// trailing comma, e.g. "T1,T2,".
					failureBuf.append(tranId);
					failureBuf.append(",");
	    		}
                else{
                        belmebexLogger.debug("cancelOrder: User "+order.getClientCode()+"'s request for cancel order was successful in " +
                	                  		   (System.currentTimeMillis()-tm) + "ms.");
						
						 // A cancel that succeeds in the database but returns no packet is only
						 // logged. It is added to neither the success list nor the failure list.
						 if ((packetToQueue != null) && (!packetToQueue.isEmpty())){
							 
							 // The queue name is the lower-cased exchange plus "queue" plus the
							 // number. For example, exchange "NSE" with number 2 gives
							 // "nsequeue2".
							 queueName = order.getExchange().toLowerCase() + "queue" + QueueNumber;
						
							 if(queueName != null){
								 
								status = tradeSendToQueue.MQSend(packetToQueue,queueName);
							 }
							
							// Only a tran ID whose packet was accepted by MQSend counts as
							// cancelled successfully.
							if(status == true){
								belmebexLogger.info("Message sent to queue successfully");
											
								successBuf.append(tranId);
								successBuf.append(",");
							}
							else {
							try{
										
								// When sending to the queue fails, the cancel request is rejected
								// in the database with code -99802, and the tran ID goes into the
								// failure list.
								sqlCancelOrder  = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
										
								callStoredProc = conn.prepareCall(sqlCancelOrder);
										
								callStoredProc.setString(1 ,tranId);      
								callStoredProc.setString(2 ,order.getExchange());
								callStoredProc.setInt(3, -99802);
								callStoredProc.setString(4,"Error while placing Order in Queue");
								callStoredProc.registerOutParameter(5, Types.INTEGER);
								callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);	
		           	 		    	
								callStoredProc.execute();
			                	
								order.setErrorCode(callStoredProc.getInt(5));
								order.setMessage(callStoredProc.getString(6));
			                    
			                    if(order.getErrorCode() == 0){
			                    	belmebexLogger.info("Error while placing Order in Queue");
			                	}
								failureBuf.append(tranId);
								failureBuf.append(",");								
								
										                
									}catch (Exception eR) {
									                                
								        belmebexLogger.warn("TradeAnywhereExecution.CancelOrder: Exception occurred "+eR.getLocalizedMessage());
				                    }
			                    
							}
	    			}
						 else {
							 belmebexLogger.warn("TradeAnywhereExecution.CancelOrder "+":"+" No Response String got for Cancelling the Order of TranID :"+tranId);
						 }
	    		}
		            callStoredProc.close();
			    		callStoredProc = null;
	            }	   
               
				Response response ;
		    		
		    		
			// The response code is 0 in both cases. Partial failure is visible only in the
			// message, which lists either the successful or the failed tran IDs.
			if(failureBuf.length() == 0){
				response = new Response(0,successBuf.toString()+" is Cancelled Successfully",order);
				return response;
			}
			else{
				response = new Response(0,"TranID "+failureBuf.toString()+" has error in Cancelling the Order " ,order);
				return response;
			}	
    		
    	 }catch (SQLException sqlEx) {
            	belmebexLogger.warn("TradeAnywhereExecution.cancelAllOrders: Exception occurred "+sqlEx.getLocalizedMessage(), sqlEx);
                if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())){
                	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,getResponseForDBError(order));
                }
                else{
					return new Response(-1,"TradeAnywhereExecution.cancelAllOrders: Exception occurred "+sqlEx.getLocalizedMessage(),null);
                }
        }catch (Exception e) {
							belmebexLogger.warn("TradeAnywhereExecution.cancelAllOrders: Exception occurred "+e.getLocalizedMessage());
							return errorResponse(e);
        }
    }
 
	
	
}
