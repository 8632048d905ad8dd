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
 * Runs stored procedures for reports and position conversions, copying their out-parameter code
 * and message into the request object. Failures are returned as a Response, never thrown.
 */
public class TradeAnywhereExecution extends FinalExecution {
	
	private static BelmebexLogger belmebexLogger;
	
	static {
		belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	}

	public Response getM2MBPLYesterdayReport(TradeAnywhereReport report, Connection conn,Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// Fourteen placeholders: 12 inputs and then the two out parameters, the integer error code
		// at 13 and the message at 14.
		String sqlM2MBPLMIS = "{call OREClientM2MBPLMISPrevious__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		Report[] reports = null;
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getM2MBPLYesterdayReport: User " + report.requestedBy
					+ " requested for report.");
							
		
			callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.orderBY);
			callStoredProc.setString(8, report.requestedBy);
			callStoredProc.setInt(9, report.source);
			
			callStoredProc.setString(10, report.M2MBPLFor);
			callStoredProc.setString(11, report.lastUpdationDate);	
			callStoredProc.setString(12, report.lastUpdationTime);	
			callStoredProc.registerOutParameter(13, Types.INTEGER);
			callStoredProc.registerOutParameter(14, Types.VARCHAR);
			rs = callStoredProc.executeQuery();

			if (rs != null) {
				// The out parameters 13 and 14 are read only when processResultSet returns true.
				// Otherwise the report keeps whatever error code and message it already held, and
				// those decide the logging and the Response code below.
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(13));
					report.setMessage(callStoredProc.getString(14));
                }
            }
            // A nonzero code is logged at debug level, not warn. Chunks are still built and
            // returned, so callers must check the Response code, not just the presence of reports.
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getM2MBPLYesterdayReport: User " + report.requestedBy 
						+ "'s request for report failed with message " + report.getMessage() + " in " 
						+ (System.currentTimeMillis() - tm) + "ms.");
            }
			else {
                belmebexLogger.info("getM2MBPLYesterdayReport: User " + report.requestedBy 
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");	
            }

	        callStoredProc.close();
			callStoredProc = null;	
			// The result set is dropped without an explicit close. The statement closed above is
			// the only resource released here.
			if (rs != null) rs = null;
			
			// The caller's buffer is cleared only after the statement is closed and the results
			// are copied into the report. A null bI skips clearing. Any other non-BufferInterface
			// object throws ClassCastException and ends in the generic error response.
			if (bI != null) ((BufferInterface)bI).clearBuffer();
			
			// One report per buffered chunk of results
			reports = new Report[report.getTempList().size()];
			// Copy of the chunk count that the loop decrements. The divisor reaches 1 only on the
			// final pass, so it never hits zero while the array is non-empty.
			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// size counts down from the chunk count, so chunk i gets total/(n-i) using integer
				// division. Example: 100 records in 3 chunks give 33, 50, then 100, and the last
				// chunk always carries the full total.
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				// Each temp-list entry is cast unchecked to List. A non-List element fails here
				// and falls to the Exception handler.
				rpt.setResultList((List)report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}
			
            // Both branches mark the last chunk complete. Only the single-chunk case also
            // overwrites lastRecord with the total, though the loop already set it to total/1.
            if(reports.length > 1) {
                reports[reports.length-1].setDownloadComplete();
                return new Response (report.getErrorCode(),report.getReportName() + ": " + report.getMessage(),  reports);
            }
			else {           
                reports[reports.length-1].setDownloadComplete();
                // With one chunk this sets lastRecord to the same value the loop computed.
                reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
                return new Response (report.getErrorCode(),report.getReportName() + ": " + report.getMessage(),  reports);
            }
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLYesterdayReport: Exception occurred " + sqlEx.getLocalizedMessage() , sqlEx);
			
			// checkSQLStatus decides between the DB-failure response, built from the request so
			// the caller can tell which report failed, and the plain "No Record Found" response.
			// It is given the client code and requester for that check.
			if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(report));}
			
			// The code 1020 and -1 are joined with '^' separators at the front of the message.
			// Keep this format if clients split on it.
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getM2MBPLYesterdayReport:  No Record Found.."
					+ sqlEx.getLocalizedMessage(), null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLYesterdayReport: Exception occurred " + e.getLocalizedMessage() , e);
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getM2MBPLYesterdayReport:  No Record Found..", null);
		}
	}

	public Response getExerciseReport(TradeAnywhereReport report, Connection conn,Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// Twelve placeholders: 10 inputs, then the error code at 11 and the message at 12.
		String sqlExericseReport = "{call OREExerciseOrderMIS_FT(?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getExerciseReport: User " + report.requestedBy
					+ " requested for report.");
							
			
			callStoredProc = conn.prepareCall(sqlExericseReport);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.period);
			callStoredProc.setString(8, report.orderBY);
			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.requestedBy);
			callStoredProc.registerOutParameter(11, Types.INTEGER);
			callStoredProc.registerOutParameter(12, Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(11));
					report.setMessage(callStoredProc.getString(12));
                }
            }
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("getExericseReport: User " + report.requestedBy 
						+ "'s request for report failed with message " + report.getMessage() + " in " 
						+ (System.currentTimeMillis() - tm) + "ms.");
            }
			else {
				belmebexLogger.info("getExericseReport: User " + report.requestedBy 
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }
			
	        callStoredProc.close();
			callStoredProc = null;	
			if (rs != null) rs = null;
		
			if (bI != null) ((BufferInterface)bI).clearBuffer();
			
			// Sent as a single report, so it is marked complete at once with no chunking.
			report.setDownloadComplete();
			return new Response(report.getErrorCode(),report.getReportName() + ": " + report.getMessage(),  report);
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getExericseReport: Exception occurred " + sqlEx.getLocalizedMessage() , sqlEx);
			
			if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(report));}
			
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getExericseReport:  No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getExericseReport: Exception occurred " + e.getLocalizedMessage() );
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getExericseReport:  No Record Found...", null);
		}
	}

	public Response get2L3LActivityLog(TradeAnywhereReport report, Connection conn,Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// Fifteen placeholders: 13 inputs, including the report type and order filters, then the
		// error code at 14 and the message at 15.
		String sql2L3LActivityLog = "{call OREClientActivity2L3LMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("get2L3LActivityLog: User " + report.requestedBy
					+ " requested for report.");
			
			
			callStoredProc = conn.prepareCall(sql2L3LActivityLog);
			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.tradingAccount);
			callStoredProc.setString(4, report.exchange);
			callStoredProc.setString(5, report.group);
			callStoredProc.setString(6, report.scrip);
			callStoredProc.setString(7, report.reportDate);
			callStoredProc.setString(8, report.orderBY);
			callStoredProc.setInt(9, report.source);
			callStoredProc.setString(10, report.requestedBy);
			callStoredProc.setInt(11, report.getReportType());
			callStoredProc.setString(12, report.orderType);			
			callStoredProc.setString(13, report.orderCategory);
			callStoredProc.registerOutParameter(14, Types.INTEGER);
			callStoredProc.registerOutParameter(15, Types.VARCHAR);
			rs = callStoredProc.executeQuery();

			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(14));
					report.setMessage(callStoredProc.getString(15));
                }
            }
            if (report.getErrorCode() != 0) {
                belmebexLogger.debug("get2L3LActivityLog: User " + report.requestedBy 
						+ "'s request for report failed with message " + report.getMessage() + " in " 
						+ (System.currentTimeMillis() - tm) + "ms.");
            }
			else {
                belmebexLogger.info("get2L3LActivityLog: User " + report.requestedBy 
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");		
            }

	        callStoredProc.close();
			callStoredProc = null;	
			if (rs != null) rs = null;
				
			if (bI != null) ((BufferInterface)bI).clearBuffer();
			
			// Unlike the other reports, this one is returned without setDownloadComplete being
			// called.
			return new Response(report.getErrorCode(),report.getReportName() + ": " + report.getMessage(),  report);
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.get2L3LActivityLog: Exception occurred " + sqlEx.getLocalizedMessage() , sqlEx);
			
			if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(report));}
			
			return new Response(-1, "TradeAnywhereExecution.get2L3LActivityLog:  No Record Found...", null);	
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.get2L3LActivityLog: Exception occurred " + e.getLocalizedMessage() );
			// Non-SQL failures here go through errorResponse and not a fixed "No Record Found"
			// message.
			return errorResponse(e);
		}
	}
	
	public Response getConvertToMargin(TradeAnywhereOrder order, Connection conn) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// Eleven placeholders. The out parameters sit at 9 and 10, between inputs, and the
		// delivery flag is bound last, at 11.
		String sqlConvertToMargin = "{call OreConvertDeliveryTomarginFromNetPosition (?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getConvertToMargin: User " + order.getClientCode()
					+ " requested for report.");
			
		
			callStoredProc = conn.prepareCall(sqlConvertToMargin);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getClientCode());
			callStoredProc.setString(3, order.getScrip());
			callStoredProc.setInt(4,order.getSource());
			callStoredProc.setString(5, order.getExchange());
			callStoredProc.setString(6, order.getBuySellType());
			callStoredProc.setInt(7, order.getQuantity());
			// Parameter 8 is always sent as an empty string.
			callStoredProc.setString(8, "");
			callStoredProc.registerOutParameter(9, Types.INTEGER);
			callStoredProc.registerOutParameter(10, Types.VARCHAR);
			callStoredProc.setString(11,order.deliveryFlag);
			// execute is used, not executeQuery, because only out parameters are read and no
			// result set is processed.
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(9));
			order.setMessage(callStoredProc.getString(10));
	
			if (order.getErrorCode() != 0) {
                belmebexLogger.debug("getConvertToMargin: User " + order.getClientCode() 
						+ "'s request for report failed with message " + order.getMessage() + " in " 
						+ (System.currentTimeMillis() - tm) + "ms.");
            }
			else {
				belmebexLogger.info("getConvertToMargin: User " + order.getClientCode() 
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }
	
	        callStoredProc.close();
			callStoredProc = null;	
			// The Response code carries the procedure's error code, so a rejected conversion
			// reaches the caller as nonzero.
			return new Response(order.getErrorCode(),"getConvertToMargin: " + order.getMessage(),  order);
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getConvertToMargin: Exception occurred " + sqlEx.getLocalizedMessage() , sqlEx);
							
			// The order path passes the order placer, not a requestedBy field, as the user for the
			// status check.
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(order));}
					
			return new Response(-1, "TradeAnywhereExecution.getConvertToMargin: Exception occurred " + sqlEx.getLocalizedMessage(), null);	
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getConvertToMargin: Exception occurred " + e.getLocalizedMessage() );
			return errorResponse(e);
		}
	}

	public Response getConvertToDelivery(TradeAnywhereOrder order, Connection conn) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlConvertToDelivery = "{call OreConvertMarginToDeliveryFromNetPosition(?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getConvertToDelivery: User " + order.getClientCode()
					+ " requested for report.");
							
			
			callStoredProc = conn.prepareCall(sqlConvertToDelivery);
			callStoredProc.setString(1, order.getSessionNo());
			callStoredProc.setString(2, order.getClientCode());
			callStoredProc.setString(3, order.getScrip());
			callStoredProc.setInt(4,order.getSource());
			callStoredProc.setString(5, order.getExchange());
			callStoredProc.setString(6, order.getBuySellType());
			callStoredProc.setInt(7, order.getQuantity());
			callStoredProc.setString(8, "");
			callStoredProc.registerOutParameter(9, Types.INTEGER);
			callStoredProc.registerOutParameter(10, Types.VARCHAR);
			callStoredProc.setString(11,order.deliveryFlag);
			callStoredProc.execute();
	
			order.setErrorCode(callStoredProc.getInt(9));
			order.setMessage(callStoredProc.getString(10));
	
			if (order.getErrorCode() != 0) {
                belmebexLogger.debug("getConvertToDelivery: User " + order.getClientCode()
						+ "'s request for report failed with message " + order.getMessage() + " in " 
						+ (System.currentTimeMillis() - tm) + "ms.");
            }
			else {
				belmebexLogger.info("getConvertToDelivery: User " + order.getClientCode()
						+ "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }
	
	        callStoredProc.close();
			callStoredProc = null;	
			// The Response code is fixed at 0 here, whatever the procedure returned. Any failure
			// appears only in the message and in the order's own error code.
			return new Response (0,"getConvertToDelivery : " + order.getMessage(), order);
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getConvertToDelivery: Exception occurred " + sqlEx.getLocalizedMessage() , sqlEx);
							
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG, getResponseForDBError(order));}
					
			return new Response(-1, "TradeAnywhereExecution.getConvertToDelivery: Exception occurred " + sqlEx.getLocalizedMessage(), null);	
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getConvertToDelivery: Exception occurred " + e.getLocalizedMessage() );
			return errorResponse(e);
		}
	}

}
