package com.belmebex.fadtrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.statistics.Statistics;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * Stored-procedure front end for fund, stock, pledge, mark/unmark and buying-power requests. Each
 * call takes a caller-supplied Connection and never closes it; the caller keeps ownership.
 */
public class TradeAnywhereExecution extends FinalExecution {
	    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	    private ConnectionPool DBConnections=null;

	    /**
	     * Sends a cash withdrawal for the client through ORECashWithdrawal. The response code and
	     * message are copied from out parameters 7 and 8 into the order.
	     */
	    public Response corpusWithdrawalFunds(TradeAnywhereMiscServices order,Connection conn) {
	        CallableStatement callStoredProc = null;
	        String sqlcorpusWithdrawlFunds = " {call ORECashWithdrawal  (?,?,?,?,?,?,?,?)}";
	        long tm=System.currentTimeMillis();
	        try {

	        	             belmebexLogger.debug(new StringBuilder().append("Corpus withdrawal funds: Request received for user ").
	                    	  		append(order.getClientCode()).toString());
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
		            // The out parameters are read only after execute. An error code of 0 means
		            // success, and any other value is treated as a procedure-level failure. In
		            // both cases the order is returned as the payload.
		            order.setErrorCode(callStoredProc.getInt(7));
		            order.setMessage(callStoredProc.getString(8));
		            if (order.getErrorCode() != 0) {
		            	belmebexLogger.debug(new StringBuilder("corpusWithdrawlFunds: User ").
			                		append(order.getClientCode())
			                		.append("'s request ")
			                		.append("for corpusWithdrawlFunds failed with message ")
			                		.append(order.getMessage())
			                		.append(" in ")
			                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
		            } else {
		            	belmebexLogger.info(new StringBuilder("corpusWithdrawlFunds: User ")
		            			.append(order.getClientCode())
		            			.append("'s request ")
		            			.append("for corpusWithdrawlFunds was successful.")
		            			.append(" in ")
		                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
		            	// The statement is closed only on the success path. In both paths the
		            	// local reference is then dropped, so a failed call relies on the driver
		            	// or connection to release it.
		            	callStoredProc.close();
		            }
		            callStoredProc=null;
		            Response response = new Response(order.getErrorCode(),
		                    order.getMessage(), order);
		            return response;
	            }catch (SQLException sqlEx){
	            	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.corpusWithdrawalFunds: Exception occurred ")
	    					       .append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
	                // checkSQLStatus decides whether the exception is treated as a database
	                // failure. If it returns true the caller gets DBFAILEDRESPONSECODE. If not, it
	                // gets -1 with a caret-delimited message whose body is the exception text.
	                if (checkSQLStatus(sqlEx, order.getClientCode(), order.getRequestedBy())) {
	                	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
	                			getResponseForDBError(order));
	                }

	        // The message is "1010^-1^" followed by text. Parsers downstream of Response may split
	        // on '^', so a caret in the exception text would add fields.
	        return new Response(-1, new StringBuilder()
	                .append("1010^-1^TradeAnywhereExecution.corpusWithdrawalFunds: Exception occurred ")
	                .append(sqlEx.getLocalizedMessage()).toString(), null);
	        } catch (Exception e) {
		            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.corpusWithdrawalFunds: Exception occurred ")
				       .append(e.getLocalizedMessage()).toString());
		            return new Response(-1, new StringBuilder()
		                    .append("1010^-1^TradeAnywhereExecution.corpusWithdrawalFunds: Exception occurred ")
		                    .append(e.getLocalizedMessage()).toString(), null);
	        }

	    }

	 /**
	  * Moves funds between the from-client and to-client accounts. Unlike the other calls, the
	  * message comes from a DECIMAL out parameter.
	  */
	 public Response interSegmentFundTransfer(TradeAnywhereMiscServices order,Connection conn) {
	        CallableStatement callStoredProc = null;
	        String sqlInterSegmentFundTransfer = " {call OREInterSegmentFundTransfer  (?,?,?,?,?,?,?,?,?)}";
	        long tm=System.currentTimeMillis();
	        try {
		            
		       
	        	             belmebexLogger.debug(new StringBuilder().append("Intersegment fund transfer : Request received for user ").
	                    	  		append(order.getClientCode()).toString());
		            
		            callStoredProc = conn.prepareCall(sqlInterSegmentFundTransfer);
		            callStoredProc.setString(1, order.getSessionNo());
		            callStoredProc.setInt(2, order.getSource());
		            callStoredProc.setString(3, order.getFromClient());
		            callStoredProc.setString(4, order.getToClient());
		            callStoredProc.setDouble(5, order.getAmount());
		            callStoredProc.setString(6, order.getRemarks());
		            callStoredProc.setString(7, order.getIntroductoryID());
		            callStoredProc.registerOutParameter(8, Types.INTEGER);
		            // Out parameter 9 is registered as DECIMAL but read with getString. The
		            // message therefore carries the driver's string form of that number.
		            callStoredProc.registerOutParameter(9, Types.DECIMAL);
		            callStoredProc.execute();
		            order.setErrorCode(callStoredProc.getInt(8));
		            order.setMessage(callStoredProc.getString(9));
		            if (order.getErrorCode() != 0) {
		            	belmebexLogger.debug(new StringBuilder("interSegmentFundTransfer: User ").
			                		append(order.getClientCode())
			                		.append("'s request ")
			                		.append("for interSegmentFundTransfer failed with message ")
			                		.append(order.getMessage())
			                		.append(" in ")
			                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
		            } else {
		            	belmebexLogger.info(new StringBuilder("interSegmentFundTransfer: User ")
		            			.append(order.getClientCode())
		            			.append("'s request ")
		            			.append("for interSegmentFundTransfer was successful.")
		            			.append(" in ")
		                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
		            	callStoredProc.close();
		            }
		            callStoredProc=null;
		            Response response = new Response(order.getErrorCode(),
		                    order.getMessage(), order);
		            return response;
	            }catch (SQLException sqlEx){
	            	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.interSegmentFundTransfer: Exception occurred ")
	    					       .append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
	                if (checkSQLStatus(sqlEx, order.getClientCode(), order.getRequestedBy())) {
	                	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
	                			getResponseForDBError(order));
	                }

	        return new Response(-1, new StringBuilder()
	                .append("1010^-1^TradeAnywhereExecution.interSegmentFundTransfer: Exception occurred ")
	                .append(sqlEx.getLocalizedMessage()).toString(), null);
	        } catch (Exception e) {
		            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.interSegmentFundTransfer: Exception occurred ")
				       .append(e.getLocalizedMessage()).toString());
		            return new Response(-1, new StringBuilder()
		                    .append("1010^-1^TradeAnywhereExecution.interSegmentFundTransfer: Exception occurred ")
		                    .append(e.getLocalizedMessage()).toString(), null);
	        }

	    }
	    
	    /**
	     * Sends a stock withdrawal request. Parameter 11 carries the requester rather than the
	     * introductory ID used by the cash calls.
	     */
	    public Response corpusWithdrawalStocks(TradeAnywhereMiscServices order,Connection conn) {
	        CallableStatement callStoredProc = null;
	        String sqlcorpusWithdrawlFunds = " {call OREStockWithdrawal  (?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	        long tm=System.currentTimeMillis();
	        try {
	            			
	             
	             
	             belmebexLogger.debug(new StringBuilder().append("Corpus withdrawal stock: Request received for user ").
	                	  		append(order.getClientCode()).toString());
	            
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
	            	belmebexLogger.debug(new StringBuilder("corpusWithdrawlStocks: User ").
		                		append(order.getClientCode())
		                		.append("'s request ")
		                		.append("for corpusWithdrawlStocks failed with message ")
		                		.append(order.getMessage())
		                		.append(" in ")
		                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
	            } else {
	            	belmebexLogger.info(new StringBuilder("corpusWithdrawlStocks: User ")
	            			.append(order.getClientCode())
	            			.append("'s request ")
	            			.append("for corpusWithdrawlStocks was successful.")
	            			.append(" in ")
	                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
	            	callStoredProc.close();
	            }
	            callStoredProc=null;
	            Response response = new Response(order.getErrorCode(),
	                    order.getMessage(), order);
	            return response;
	            }catch (SQLException sqlEx){
	            	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.corpusWithdrawalStocks: Exception occurred ")
	    					       .append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
	                if (checkSQLStatus(sqlEx, order.getClientCode(), order.getRequestedBy())) {
	                	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
	                			getResponseForDBError(order));
	                }

	        return new Response(-1, new StringBuilder()
	                .append("1010^-1^TradeAnywhereExecution.corpusWithdrawalStocks: Exception occurred ")
	                .append(sqlEx.getLocalizedMessage()).toString(), null);
	        } catch (Exception e) {
		            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.corpusWithdrawalStocks: Exception occurred ")
				       .append(e.getLocalizedMessage()).toString());
		            return new Response(-1, new StringBuilder()
		                    .append("1010^-1^TradeAnywhereExecution.corpusWithdrawalStocks: Exception occurred ")
		                    .append(e.getLocalizedMessage()).toString(), null);
	        }

	    }
	    
	    /**
	     * Sends a hold request through OREStockHoldRelease. The fixed "H" selects the hold side of
	     * that procedure.
	     */
	    public Response pledgeRequestForFOI(TradeAnywhereMiscServices order,Connection conn) {
	        CallableStatement callStoredProc = null;
	        String sqlPledgeRequestForFOI = " {call OREStockHoldRelease  (?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	        long tm=System.currentTimeMillis();
	        try {
	        
	        	             belmebexLogger.debug(new StringBuilder().append("Pledge request for FNO-I: Request received for user ").
	                    	  		append(order.getClientCode()).toString());
		            callStoredProc = conn.prepareCall(sqlPledgeRequestForFOI);
		            callStoredProc.setString(1, order.getSessionNo());
		            callStoredProc.setInt(2, order.getSource());
		            callStoredProc.setString(3, order.getClientCode());
		            callStoredProc.setString(4, order.getNseCode());
		            callStoredProc.setString(5, order.getBseCode());
		            callStoredProc.setString(6, order.getRemarks());
		            callStoredProc.setDouble(7, order.getRequestAmount());
		            // Parameter 8 is fixed to "H". Parameter 13 is set before out parameters 11
		            // and 12 are registered; JDBC binds by index, so this order does not matter.
		            callStoredProc.setString(8, "H");		            
		            callStoredProc.setString(9, order.getRequestedBy());
		            callStoredProc.setString(10, order.getTradingAccount());
		            callStoredProc.setString(13, order.getDpID());
		            
		            callStoredProc.registerOutParameter(11, Types.INTEGER);
		            callStoredProc.registerOutParameter(12, Types.VARCHAR);
		            callStoredProc.execute();
		            order.setErrorCode(callStoredProc.getInt(11));
		            order.setMessage(callStoredProc.getString(12));
		            if (order.getErrorCode() != 0) {
		            	belmebexLogger.debug(new StringBuilder("Pledge Request for: User ").
			                		append(order.getClientCode())
			                		.append("'s request ")
			                		.append("for Pledge Request failed with message ")
			                		.append(order.getMessage())
			                		.append(" in ")
			                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
		            } else {
		            	belmebexLogger.info(new StringBuilder("Pledge Request: User ")
		            			.append(order.getClientCode())
		            			.append("'s request ")
		            			.append("for Pledge Request was successful.")
		            			.append(" in ")
		                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
		            	callStoredProc.close();
		            }
		            callStoredProc=null;
		            Response response = new Response(order.getErrorCode(),
		                    order.getMessage(), order);
		            return response;
	            }catch (SQLException sqlEx){
	            	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.pledgeRequestForFOI: Exception occurred ")
	    					       .append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
	                if (checkSQLStatus(sqlEx, order.getClientCode(), order.getRequestedBy())) {
	                	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
	                			getResponseForDBError(order));
	                }

	        return new Response(-1, new StringBuilder()
	                .append("1010^-1^TradeAnywhereExecution.pledgeRequestForFOI: Exception occurred ")
	                .append(sqlEx.getLocalizedMessage()).toString(), null);
	        } catch (Exception e) {
		            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.pledgeRequestForFOI: Exception occurred ")
				       .append(e.getLocalizedMessage()).toString());
		            return new Response(-1, new StringBuilder()
		                    .append("1010^-1^TradeAnywhereExecution.pledgeRequestForFOI: Exception occurred ")
		                    .append(e.getLocalizedMessage()).toString(), null);
	        }

	    }
	 
	    /**
	     * Runs the consolidated buying-power report for the introductory ID, with both filters
	     * fixed to "ALL". The rows are returned as Report chunks in place of the order.
	     */
	    public Response buyingPowerReport(TradeAnywhereMiscServices order,Connection conn, Object buffer) {
	        CallableStatement callStoredProc = null;
	        ResultSet rs = null;
	        String sqlBuyingPower = " {call OreConsolidatedBuyingPowerMIS (?,?,?,?,?,?,?)}";   
	        long tm=System.currentTimeMillis();
	        try {
	        	     belmebexLogger.debug(new StringBuilder().append("BuyingPower request report : Request received for user ").
	                		  		append(order.getClientCode()).toString());
		            
	        	     callStoredProc = conn.prepareCall(sqlBuyingPower);
		            callStoredProc.setString(1, order.getSessionNo());
		            callStoredProc.setInt(2, order.getSource());
		            callStoredProc.setString(3, order.getIntroductoryID());
		            callStoredProc.setString(4, "ALL");
		            callStoredProc.setString(5, "ALL");
		            callStoredProc.registerOutParameter(6, Types.INTEGER);
		            callStoredProc.registerOutParameter(7, Types.VARCHAR);
		            // Here executeQuery is used instead of execute because this procedure returns
		            // rows as well as out parameters. The rows are consumed by processResultSet
		            // before the out values are read.
		            rs = callStoredProc.executeQuery();

		            // Out parameters 6 and 7 are copied only when processResultSet returns true.
		            // Otherwise the order keeps whatever error code and message it held before
		            // this call.
		            if(rs != null){
		                if(order.processResultSet(rs)){
		                	order.setErrorCode(callStoredProc.getInt(6));
			            	order.setMessage(callStoredProc.getString(7));
		                }
		            }
		            if (order.getErrorCode() != 0) {
		            	belmebexLogger.debug(new StringBuilder("BuyingPowerRequestReport: User ").
			                		append(order.getClientCode())
			                		.append("'s request ")
			                		.append("for BuyingPower report failed with message ")
			                		.append(order.getMessage())
			                		.append(" in ")
			                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
		            } else {
		            	belmebexLogger.info(new StringBuilder("BuyingPowerRequestReport: User ")
		            			.append(order.getClientCode())
		            			.append("'s request ")
		            			.append("for BuyingPower report was successful.")
		            			.append(" in ")
		                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
		            	callStoredProc.close();
		            }
		            callStoredProc=null;
		            if(rs!=null){
		        		rs=null;
		        	}
		            // The buffer is cleared only after the procedure has returned. A failed
		            // database call therefore leaves the buffer's previous contents in place.
		            if(buffer!=null){
		    			((BufferInterface)buffer).clearBuffer();
		    		}
		            // One report is built per chunk in the temp list. If the list is empty, the
		            // array has length zero and reports[reports.length - 1] below throws
		            // ArrayIndexOutOfBoundsException. The generic catch turns that into the "No
		            // Records Found" response.
		            Report[] reports = new Report[order.getTempList().size()];
		            int size = reports.length;
		            for (int i = 0; i < reports.length; i++) {
		                TradeAnywhereReport rpt = new TradeAnywhereReport();
		                rpt.setReportName(order.getServiceName());
		                rpt.setTotalNoOfRecords(order.getTotalNoOfRecords());
		                // The divisor counts down: with 3 chunks and 300 records the values are
		                // 300/3=100, 300/2=150, 300/1=300. The last chunk always gets the full
		                // total. An empty temp list never reaches this line, because the loop body
		                // does not run.
		                rpt.setLastRecord(order.getTotalNoOfRecords()/size--);
		                rpt.setResultList((List) order.getTempList().get(i));
		                rpt.setColumnList(order.getColumnList());
		                rpt.clientCode=order.getClientCode();
		                reports[i] = rpt;
		            }
		            // The branch with more than one chunk marks only the final report complete.
		            // Earlier reports keep their partial last-record values for paging.
		            if (reports.length > 1) {
		                reports[reports.length -1].
		                        setDownloadComplete();
		                Response response = new Response(order.getErrorCode(),
		                        order.getServiceName() +": "
		                        + order.getMessage(), (Object) reports);
		                return response;
		            } else {
		                // When there is a single chunk its last-record value is forced to the
		                // total. The loop already yields total/1 for it, so the result is the same
		                // either way.
		                reports[reports.length - 1].
		                        setDownloadComplete();
		                reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
		                Response response = new Response(order.getErrorCode(),
		                        order.getServiceName() +": "
		                        + order.getMessage(), (Object) reports);
		                return response;
		            }


	            }catch (SQLException sqlEx){
	    	        belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.BuyingPowerRequestReport: Exception occurred ")
	                       .append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
	    	       
	    	        	
	            if (checkSQLStatus(sqlEx, order.getClientCode(), order.getRequestedBy())) {
	                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
	                        getResponseForDBError(order));
	            }

	        // This path reports "No Record Found" with code 1020 for any unclassified
	        // SQLException, not only for empty results.
	        return new Response(-1, new StringBuilder()
	                .append("1020^-1^TradeAnywhereExecution.BuyingPowerRequestReport:  No Record Found. ")
	                .append(sqlEx.getLocalizedMessage()).toString(), null);
	        	
	        } catch (Exception e) {
		            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.BuyingPowerRequestReport: Exception occurred ")
				       .append(e.getLocalizedMessage()).toString());
		            // The generic failure drops the exception text from the response, unlike the
		            // other methods.
		            return new Response(-1, "1020^-1^No Records Found", null);
	        }

	    }

	    /**
	     * Sends a mark or unmark stock request. The direction is decided inside the procedure from
	     * the fields passed, since this method makes no choice itself.
	     */
	    public Response markUnmarkStock(TradeAnywhereMiscServices order,Connection conn) {
	        CallableStatement callStoredProc = null;
	        String sqlAdhocCashRequest = " {call OREMarkUnmarkStock (?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	        long tm=System.currentTimeMillis();
	        try {
	        
	        
	        
	                 belmebexLogger.debug(new StringBuilder().append("markUnmarkStock: Request received for user ").
	                		  		append(order.getClientCode()).toString());
		            
	        	    callStoredProc = conn.prepareCall(sqlAdhocCashRequest);
		            callStoredProc.setString(1, order.getSessionNo());
		            callStoredProc.setInt(2, order.getSource());
		            callStoredProc.setString(3, order.getClientCode());
		            callStoredProc.setString(4, order.getNseCode());
		            callStoredProc.setString(5, order.getBseCode());
		            callStoredProc.setString(6, order.getRemarks());
		            // The amount is narrowed to int by truncation toward zero, so 12.9 is sent as
		            // 12. Values beyond the int range are clamped by the Java cast.
		            callStoredProc.setInt(7, (int)order.getRequestAmount());
		            callStoredProc.setString(8, order.getFromClient());
		            callStoredProc.setString(9, order.getOrderPlacedBy());
		            callStoredProc.setString(10, order.getTradingAccount());
	        		callStoredProc.setString(11, order.getDpID());
		            callStoredProc.registerOutParameter(12, Types.INTEGER);
		            callStoredProc.registerOutParameter(13, Types.VARCHAR);
		            callStoredProc.execute();
		            order.setErrorCode(callStoredProc.getInt(12));
		            order.setMessage(callStoredProc.getString(13));
		            if (order.getErrorCode() != 0) {
		            	belmebexLogger.debug(new StringBuilder("markUnmarkStock: User ").
			                		append(order.getClientCode())
			                		.append("'s request ")
			                		.append("for Mark / Unmark request failed with message ")
			                		.append(order.getMessage())
			                		.append(" in ")
			                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
		            } else {
		            	belmebexLogger.info(new StringBuilder("markUnmarkStock: User ")
		            			.append(order.getClientCode())
		            			.append("'s request ")
		            			.append("for Mark / Unmark request was successful.")
		            			.append(" in ")
		                		.append(System.currentTimeMillis()-tm).append("ms.").toString());
		            	callStoredProc.close();
		            }
		            callStoredProc=null;
		            Response response = new Response(order.getErrorCode(),
		                    order.getMessage(), order);
		            return response;
	            }catch (SQLException sqlEx){
	            	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.markUnmarkStock: Exception occurred ")
	    					       .append(sqlEx.getLocalizedMessage()).toString(), sqlEx);
	                if (checkSQLStatus(sqlEx, order.getClientCode(), order.getRequestedBy())) {
	                	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,
	                			getResponseForDBError(order));
	                }

	        return new Response(-1, new StringBuilder()
	                .append("1010^-1^TradeAnywhereExecution.markUnmarkStock: Exception occurred ")
	                .append(sqlEx.getLocalizedMessage()).toString(), null);
	        } catch (Exception e) {
		            belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.markUnmarkStock: Exception occurred ")
				       .append(e.getLocalizedMessage()).toString());
		            return new Response(-1, new StringBuilder()
		                    .append("1010^-1^TradeAnywhereExecution.markUnmarkStock: Exception occurred ")
		                    .append(e.getLocalizedMessage()).toString(), null);
	        }

	    }

	    /**
	     * Creates a Statistics object over the pool field. That field starts as null and is never
	     * assigned in this class.
	     */
	    @Override
	    public void captureStatistics() {
	        new Statistics(DBConnections);
	    }
}
