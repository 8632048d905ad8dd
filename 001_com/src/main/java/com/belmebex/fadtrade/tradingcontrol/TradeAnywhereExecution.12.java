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
import java.sql.Types;
import java.util.List;

/**
 * This is an implementation of FinalExecution class for TradeAnywhere.
 * This class also handled all exceptions thrown by this execution process.
 * 
 *
 */
public class TradeAnywhereExecution extends FinalExecution {
	/**Logger for this class**/
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	
	/**
	 * Place the spread order sent by client.
	 * 
	 * @param order
	 * @param conn
	 * @return
	 */
	public Response placeSpreadOrder(TradeAnywhereSpreadOrder order, Connection conn) {
		CallableStatement callStoredProc = null;
		// OREAddOrder takes 44 inputs followed by 3 outputs, 47 placeholders in all.
		String sqlPlaceSpreadOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		// The start time is used only for the elapsed milliseconds shown in the result logs.
		long tm = System.currentTimeMillis();

		try {

			belmebexLogger.debug("placeSpreadOrder: Request received for user " + order.getClientCode() 
					+ " for " + order.getExchange() + "." + order.getScrip());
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
			callStoredProc.setString(13, order.getBuySellIndicator());//	BuySellIndiactor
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
		
			// Parameters 28 to 44 carry the spread legs. Leg one uses the base fields and legs two
			// and three use the fields ending in 2 and 3, kept in the order the procedure expects.
			callStoredProc.setString(28,order.productType);
			callStoredProc.setString(29,order.orderType);
		
			callStoredProc.setString(30, order.getScrip2());
			callStoredProc.setString(31, order.AMOBulkIndicator);
			callStoredProc.setString(32, order.deliveryFlag);
			callStoredProc.setInt(33, order.AONFlag);
		
			callStoredProc.setString(34, order.getScrip3());
		
			callStoredProc.setString(35, order.getBuySellInd2());
			callStoredProc.setString(36, order.getBuySellInd3());
			
			callStoredProc.setString(37,order.getProductType2());
			callStoredProc.setString(38,order.getProductType3());
		
		
			callStoredProc.setInt(39, order.getQuantity2());
			callStoredProc.setInt(40, order.getQuantity3());
			
			callStoredProc.setDouble(41, order.getPrice2());
			callStoredProc.setDouble(42, order.getPrice3());
			
			callStoredProc.setString(43, order.getMarket2());
			callStoredProc.setString(44, order.getMarket3());
			
			// Parameters 45 to 47 are outputs: the error code, the transaction id and a message.
			// Index order must match the OREAddOrder signature exactly, because all 47
			// placeholders are positional.
			callStoredProc.registerOutParameter(45, Types.INTEGER);
			callStoredProc.registerOutParameter(46, Types.DECIMAL);
			callStoredProc.registerOutParameter(47, Types.VARCHAR);
			 
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(45));
			// The transaction id is registered as DECIMAL but read with getInt, so the order holds
			// its whole-number text form.
			order.setTranID(String.valueOf(callStoredProc.getInt(46)));
			order.setMessage(callStoredProc.getString(47));
			
			// A nonzero error code is a rejection reported by the procedure, not an exception. It
			// is logged and still returned to the client with the procedure's message.
			if(order.getErrorCode() != 0) {
				belmebexLogger.info("placeSpreadOrder: User " + order.getClientCode() 
						+ "'s request for placing spread order failed with message " + order.getMessage() 
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("placeSpreadOrder: User " + order.getClientCode() 
						+ "'s request for placing spread order was successful with tranID = " 
						+ order.getTranID() 
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
		}
		
			callStoredProc.close();
			callStoredProc = null;
			return new Response(order.getErrorCode(), order.getMessage(), order);
	
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.placeSpreadOrder: "
					+ "Exception occurred " + e.getLocalizedMessage());
			// Any failure while binding, executing or reading outputs is turned into a Response by
			// errorResponse rather than being thrown to the caller.
			return errorResponse(e);
		} 
	}
	/**
	 * Submit trade delivery orders sent by client
	 * 
	 * @param order
	 * @param conn
	 * @return
	 */
	public Response submitTradeDeliveryOrder(TradeAnywhereOrder order, Connection conn) {
		CallableStatement callStoredProc = null;
		// OREConvertMarginToDelivery takes 17 inputs followed by 2 outputs.
		String sqlTradeDeliveryOrder=" {call OREConvertMarginToDelivery (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("submitTradeDeliveryOrders: Request received for user "	+ order.getClientCode());
		
			callStoredProc=conn.prepareCall(sqlTradeDeliveryOrder);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setInt(2, order.getSource());
			callStoredProc.setString(3,order.getPassword());		
			callStoredProc.setString(4, order.getExchange());
		
			// The transaction id, order terms and auction number are sent as text on the order but
			// must hold integers here. A non-numeric or null value throws before execution and
			// ends in errorResponse.
			callStoredProc.setInt(5, Integer.parseInt(order.getTranID()));
		
			callStoredProc.setString(6, order.getClientCode());
			callStoredProc.setString(7, order.getTradingAccount());
			callStoredProc.setString(8, order.getMarketSegment());
			callStoredProc.setString(9, order.getScrip());
			callStoredProc.setString(10, order.getBuySellIndicator());
			callStoredProc.setInt(11, order.getQuantity());
			callStoredProc.setDouble(12, order.getPrice());
			callStoredProc.setInt(13, Integer.parseInt(order.getOrderTerms()));
			// Remarks must parse as a decimal number for parameter 14. The same remarks text also
			// appears in the log lines below as the description of the request.
			callStoredProc.setDouble(14, Double.valueOf(order.getRemarks()).doubleValue());
			callStoredProc.setInt(15, Integer.parseInt(order.getAuctionNo()));	
			callStoredProc.setString(16,order.productType);
			callStoredProc.setString(17,order.deliveryFlag);
		
			// Parameters 18 and 19 return the procedure's error code and message, and these become
			// the Response code and text.
			callStoredProc.registerOutParameter(18, Types.INTEGER);
			callStoredProc.registerOutParameter(19, Types.VARCHAR);

			
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(18));
			order.setMessage(callStoredProc.getString(19));
			
			if(order.getErrorCode() != 0) {
				belmebexLogger.debug("submitTradeDeliveryOrders: User " + order.getClientCode()   
				+ "'s request for " + order.getRemarks()
				+ " failed with message " + order.getMessage()
				+ " in " + (System.currentTimeMillis() - tm)+ "ms.");
			} else {
		            belmebexLogger.info("submitTradeDeliveryOrders: User " + order.getClientCode()
		            + "'s request for " + order.getRemarks()
		            + " was successful in " + (System.currentTimeMillis() - tm) +"ms.");
			}
			
			callStoredProc.close();
    			callStoredProc = null;
    			return new Response(order.getErrorCode(), order.getMessage(), order);

		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.submitTradeDeliveryOrders: "
					+ "Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		} 


	}
	
	/**
	 * Get the Span Details of a client.
	 * 
	 * @param report
	 * @param conn
	 * @param bI
	 * @return
	 */	
	public Response getSpanDetails(TradeAnywhereReport report, Connection conn, Object bI) {
    		ResultSet rs = null;
    		CallableStatement callStoredProc = null;
		String sqlSpanDetails="{call OREClientSPANMIS(?,?,?,?,?,?,?,?,?)}";
	    	long tm = System.currentTimeMillis();
    		
    		try {	
    			belmebexLogger.debug("getSpanDetails: User " + report.requestedBy + " requested for report.");
    			callStoredProc=conn.prepareCall(sqlSpanDetails);
		
	    		callStoredProc.setString(1, report.sessionNo);	
	    		callStoredProc.setString(2, report.clientCode);
	    		callStoredProc.setString(3, report.tradingAccount);
	    		callStoredProc.setString(4, report.scrip);
	    		callStoredProc.setString(5, report.orderBY);
	    		callStoredProc.setString(6, report.requestedBy);
	    		callStoredProc.setInt(7, report.source);
	    		callStoredProc.registerOutParameter(8, Types.INTEGER);	    		
	    		callStoredProc.registerOutParameter(9, Types.VARCHAR);
							
			rs = callStoredProc.executeQuery();
			// Output parameters 8 and 9 are read only after processResultSet has gone through the
			// rows, because JDBC makes output parameters available once the returned results have
			// been consumed. If processResultSet returns false, the error code and message are
			// left as the report already had them.
			if (rs != null) {
				if(report.processResultSet(rs)) {					
					report.setErrorCode(callStoredProc.getInt(8));
					report.setMessage(callStoredProc.getString(9));
				}							
			} 
			if(report.getErrorCode() != 0) {
				belmebexLogger.debug("getSpanDetails: User " + report.requestedBy 
						+ "'s request for report failed with message " + report.getMessage()
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getSpanDetails: User " + report.requestedBy 
						+ "'s request for report was successful in " 
						+ (System.currentTimeMillis() - tm) + "ms.");
			}
			callStoredProc.close();
			callStoredProc = null;

			if(rs != null)
				rs = null;

			// The caller's buffer, when given, is cleared only after the procedure has run and
			// before the new chunks are built. A database failure therefore leaves the buffer
			// untouched.
			if(bI != null) 
				((BufferInterface)bI).clearBuffer();
			// Each entry of the temp list becomes one Report chunk holding that entry's rows. An
			// empty temp list gives a zero-length array, so the later reports[reports.length-1]
			// throws and the generic catch answers "No Record Found".
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for(int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Because size counts down, the chunks carry growing last-record values and the
				// final chunk always gets the full total. For example, with a total of 100 and 4
				// chunks, integer division gives 100/4=25, 100/3=33, 100/2=50 and 100/1=100.
				rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
				rpt.setResultList((List)report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			} // end for
			// With several chunks, only the last is flagged as download complete, which tells the
			// receiver no more chunks follow.
			if(reports.length>1)
			{
			reports[reports.length-1].setDownloadComplete();
			return new Response(report.getErrorCode(), report.getReportName() 
					+ ": " + report.getMessage(), reports);
			}
			else
		{
			// With a single chunk, that chunk is both first and last, so it is flagged complete
			// and its last record is set to the full total.
			reports[reports.length-1].setDownloadComplete();
			reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
			return new Response(report.getErrorCode(), report.getReportName() 
				+ ": " + report.getMessage(), reports);
		}
	} catch(SQLException sqlEx) {
		belmebexLogger.warn("TradeAnywhereExecution.OREClientSPANMIS: "
				+ "Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
		// checkSQLStatus decides whether the SQL failure counts as a database operation failure.
		// If it does, the client gets the DB failure code with getResponseForDBError; otherwise it
		// gets a -1 "No Record Found" response with no payload.
		if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
                 return new Response (DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
		return new Response(-1, "1020^-1^TradeAnywhereExecution.OREClientSPANMIS: "
                    + " No Record Found...", null );
	} catch(Exception e) {
		belmebexLogger.warn("TradeAnywhereExecution.OREClientSPANMIS: "
				+ "Exception occurred " + e.getLocalizedMessage());
		return new Response(-1, "1020^-1^TradeAnywhereExecution.OREClientSPANMIS: "
				+ "No Record Found..", null );
	} 
	}
			
	/**
	 * Get the BhavCopy Report of the specified exchange of the client
	 * specified in the TradeAnywhereReport object.
	 * 
	 * @param report
	 * @param conn
	 * @param bI
	 * @return
	 */
	public Response getBhavCopyReport(TradeAnywhereReport report, Connection conn, Object bI) {
    		ResultSet rs = null;
    		CallableStatement callStoredProc = null;
		String sqlBhavCopy="{call GetBhavCopyInfo(?,?,?)}";
    		long tm = System.currentTimeMillis();
    		
    		try {	
    			belmebexLogger.debug("getBhavCopyReport: User " + report.requestedBy + " requested for report.");
    			callStoredProc=conn.prepareCall(sqlBhavCopy);

	    		callStoredProc.setString(1, report.exchange);
	    		callStoredProc.registerOutParameter(2, Types.INTEGER);	    		
	    		callStoredProc.registerOutParameter(3, Types.VARCHAR);
							
			// Only the exchange is passed in; the client and user on the report are used solely
			// for logging and for the SQL failure check.
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if(report.processResultSet(rs)) {					
					report.setErrorCode(callStoredProc.getInt(2));
					report.setMessage(callStoredProc.getString(3));
				}							
			} 
			if(report.getErrorCode() != 0) {
				belmebexLogger.debug("getBhavCopyReport: User " + report.requestedBy 
						+ "'s request for report failed with message " + report.getMessage()
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getBhavCopyReport: User " + report.requestedBy 
						+ "'s request for report was successful in " 
						+ (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;

			if(rs != null)
				rs = null;

			if(bI != null) 
				((BufferInterface)bI).clearBuffer();
			
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for(int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
				rpt.setResultList((List)report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			} // end for
			if(reports.length>1)
			{
				reports[reports.length-1].setDownloadComplete();
				return new Response(report.getErrorCode(), report.getReportName() 
					+ ": " + report.getMessage(), reports);

	}
			else
			{
				reports[reports.length-1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(), report.getReportName() 
					+ ": " + report.getMessage(), reports);

			}
		} catch(SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getBhavCopyReport: "
					+ "Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				 return new Response (DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
	            }
			return new Response(-1, "1020^-1TradeAnywhereExecution.getBhavCopyReport: "
	                    + " No Record Found...", null );
		} catch(Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getBhavCopyReport: "
					+ "Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getBhavCopyReport: "
	                    + " No Record Found...", null );
		} 
	}		

	/**
	 * Get the FA Terminal OIBook
	 * 
	 * @param report
	 * @param conn
	 * @param bI
	 * @return
	 */
	public Response getFATerminalOIBook(TradeAnywhereReport report, Connection conn, Object bI) {
    		ResultSet rs = null;
    		CallableStatement callStoredProc = null;
		String sqlPendingOrder="{call OREFAOIBook(?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();		
    		try {	
    			belmebexLogger.debug("getFATerminalOIBook: User " + report.requestedBy + " requested for report.");
    			callStoredProc=conn.prepareCall(sqlPendingOrder);
		
    			callStoredProc.setString(1, report.sessionNo);
	    		callStoredProc.setInt(2, report.source);
	    		callStoredProc.setString(3, report.requestedBy);
			// The time stamp is passed as text, as it is held on the report.
			callStoredProc.setString(4, report.timeStamp);
	    		callStoredProc.registerOutParameter(5, Types.INTEGER); 		
	    		callStoredProc.registerOutParameter(6, Types.VARCHAR);
	    					
			rs = callStoredProc.executeQuery();			
			if (rs != null) {
				if(report.processResultSet(rs)) {					
					report.setErrorCode(callStoredProc.getInt(5));
					report.setMessage(callStoredProc.getString(6));
				}							
			} 
			
			if(report.getErrorCode() != 0) {
				belmebexLogger.debug("getFATerminalOIBook: User " + report.requestedBy 
						+ "'s request for report failed with message " + report.getMessage()
						+ " in " + (System.currentTimeMillis() - tm) + "ms.");
			} else {
				belmebexLogger.info("getFATerminalOIBook: User " + report.requestedBy 
						+ "'s request for report was successful in " 
						+ (System.currentTimeMillis() - tm) + "ms.");
			}

			callStoredProc.close();
			callStoredProc = null;

			if(rs != null)
				rs = null;

			if(bI != null) 
				((BufferInterface)bI).clearBuffer();
			
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for(int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
				rpt.setResultList((List)report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				((TradeAnywhereReport)rpt).clientCode = report.clientCode;
				reports[i] = rpt;
			} // end for
			if(reports.length>1)
			{
				reports[reports.length-1].setDownloadComplete();
				return new Response(report.getErrorCode(), report.getReportName() 
					+ ": " + report.getMessage(), reports);
			}
			else
			{
				reports[reports.length-1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(), report.getReportName() 
					+ ": " + report.getMessage(), reports);
			}
		} catch(SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getFATerminalOIBook: "
					+ "Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				 return new Response (DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
	            }
			// Unlike the other reports, this SQL fallback message appends the driver's error text
			// after "No Record Found".
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getFATerminalOIBook: "
					+ "No Record Found.." + sqlEx.getLocalizedMessage(), null );
		} catch(Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getFATerminalOIBook: "
					+ "Exception occurred " + e.getLocalizedMessage());
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getFATerminalOIBook: "
					+ "No Record Found...", null );
		} 
	}
	
	
	
}
