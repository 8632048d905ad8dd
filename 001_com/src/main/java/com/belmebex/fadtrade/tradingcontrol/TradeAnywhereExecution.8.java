package com.belmebex.fadtrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

public class TradeAnywhereExecution extends FinalExecution
{

	/** The log. */
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

	
	/**
	 * Runs the trade log procedure and splits its rows into one Report per entry of getTempList(),
	 * so they can be sent as several pages. bI, when not null, must be a BufferInterface, or the
	 * cast throws. SQL failures go through checkSQLStatus to choose between the DB-failure
	 * response and the "No Record Found" response. Any other failure returns code -1 with no
	 * reports.
	 */
	public Response getTradeLogReport(TradeAnywhereReport report, Connection conn, Object bI)
	{
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// The placeholder positions must match the procedure's parameter order. Positions 14 and
		// 15 are OUT parameters for the error code and the message; the rest are inputs.
		String sqlTradeLog = "{call ORETradeLogMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try
		{
			String user = report.requestedBy;
			belmebexLogger.debug(new StringBuilder("getTradeLogReport: User ").append(user).append(" requested for report.").toString());

			callStoredProc = conn.prepareCall(sqlTradeLog);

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
			callStoredProc.setInt(11, report.getReportType());

			callStoredProc.setString(12, report.lastUpdationDate); 
			callStoredProc.setString(13, report.lastUpdationTime);

			callStoredProc.registerOutParameter(14, Types.INTEGER);
			callStoredProc.registerOutParameter(15, Types.VARCHAR);
			// Parameter 16 is always passed as SQL NULL here. All 16 placeholders must be bound or
			// registered before the call runs.
			callStoredProc.setString(16, null);

			rs = callStoredProc.executeQuery();

			if(rs != null)
			{
				// The OUT error code and message are read only when processResultSet returns true.
				// Otherwise the report keeps whatever error code and message it already had, and
				// the rest of the method checks those.
				if(report.processResultSet(rs))
				{
					// OUT parameters are read after the result set has been consumed by
					// processResultSet. Some JDBC drivers only fill OUT values once the results
					// have been read, so this order must be kept.
					report.setErrorCode(callStoredProc.getInt(14));
					report.setMessage(callStoredProc.getString(15));
				}
			}

			// The statement is closed only on the success path; when an exception is thrown it
			// stays open. The result set is not closed explicitly here. The statement is closed
			// before the buffer is cleared and the response is built.
			callStoredProc.close();
			callStoredProc = null;

			if(rs != null)
				rs = null;

			if(report.getErrorCode() != 0)
			{
				belmebexLogger.debug(new StringBuilder("getTradeLogReport: User ").append(user).append("'s request for report failed with message ").append(report.getMessage()).append(" in ").append(System.currentTimeMillis()- tm).append("ms.").toString());
			}
			else
			{
				belmebexLogger.info(new StringBuilder("getTradeLogReport: User ").append(user).append("'s request for report was successful in ").append(System.currentTimeMillis()- tm).append("ms.").toString());
			}

			// The buffer is cleared only after the procedure has finished, and before the response
			// pages are built.
			if (bI != null)
			{
				((BufferInterface)bI).clearBuffer();
			}

			TradeAnywhereReport rpt;
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for(int i = 0; i < reports.length; i++)
			{
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Gives page i the value total / (pages - i), so each page gets a larger cutoff
				// and the last one in the loop gets the whole total. Example: total 90 over 3
				// pages gives 30, 45 and 90. The post-decrement keeps the divisor from reaching
				// zero inside the loop, because it runs exactly once per page.
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList( (List) report.getTempList().get(i) );		
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;

				reports[i] = rpt;
			}
			Response response;
			
			// With more than one page, only the last page is flagged as download complete. Every
			// page keeps the cutoff the loop gave it.
			if(reports.length > 1)
			{
				reports[reports.length - 1].setDownloadComplete();
				
				response = new Response(report.getErrorCode(), String.valueOf(report.getReportName()).concat(": ").concat(String.valueOf(report.getMessage())), reports);		
				return response;
			}
			
			// With a single page this is index 0. If getTempList() is empty, the array has length
			// 0 and this line throws ArrayIndexOutOfBoundsException. The generic Exception handler
			// then turns that into the "No Record Found" response.
			reports[reports.length - 1].setDownloadComplete();
			
			// On the single-page path the last record is set to the full total, the same value the
			// loop already gave it, since total / 1 equals total.
			reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
			
			response = new Response(report.getErrorCode(), String.valueOf(report.getReportName()).concat(": ").concat(String.valueOf(report.getMessage())), reports);		
			return response;
		}
		catch (SQLException sqlEx)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getTradeLogReport: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);			
			// When checkSQLStatus returns true, the caller gets DBFAILEDRESPONSECODE and the
			// payload from getResponseForDBError. Otherwise it gets -1 with a "1020^-1^" prefixed
			// message that includes the driver's text.
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			else
				return new Response(-1, new StringBuilder("1020^-1^TradeAnywhereExecution.getTradeLogReport:  No Record Found..") .append( sqlEx.getLocalizedMessage()).toString(), null);
			
		}
		catch (Exception e)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getTradeLogReport: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getTradeLogReport:  No Record Found...", null);	
		}
	}


	/**
	 * Same flow as getTradeLogReport, using a six-parameter procedure keyed by tranID. Positions 5
	 * and 6 are the OUT error code and message. Unlike the other reports, the pages built here do
	 * not copy clientCode.
	 */
	public Response getOrderDetailsReport(TradeAnywhereReport report, Connection conn, Object bI)
	{

		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlPendingOrder = "{call OREGetOrderDetails(?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try
		{
			String user = report.requestedBy;
			belmebexLogger.debug(new StringBuilder("getOrderDetailsReport: User ").append(user).append(" requested for report.").toString());

			callStoredProc = conn.prepareCall(sqlPendingOrder);

			callStoredProc.setString(1, report.sessionNo);        
			callStoredProc.setString(2, report.tranID);
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.requestedBy);	


			callStoredProc.registerOutParameter(5, Types.INTEGER);
			callStoredProc.registerOutParameter(6, Types.VARCHAR);

			rs = callStoredProc.executeQuery();

			if(rs != null)
			{
				if(report.processResultSet(rs))
				{
					report.setErrorCode(callStoredProc.getInt(5));
					report.setMessage(callStoredProc.getString(6));
				}
			}

			if(report.getErrorCode() != 0)
			{
				belmebexLogger.debug(new StringBuilder("getOrderDetailsReport: User ").append(user).append("'s request for report failed with message ").append(report.getMessage()).append(" in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
			}
			else
			{
				belmebexLogger.info(new StringBuilder("getOrderDetailsReport: User ").append(user).append("'s request for report was successful in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
			}

			callStoredProc.close();
			callStoredProc = null;

			if(rs != null)
				rs = null;

			if (bI != null)
			{
				((BufferInterface)bI).clearBuffer();
			}

			Report rpt;
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for(int i = 0; i < reports.length; i++)
			{
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Same cutoff formula as in the other reports: page i gets total / (pages - i).
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList( (List) report.getTempList().get(i) );		
				rpt.setColumnList(report.getColumnList());

				reports[i] = rpt;
			}
			Response response;
			
			if(reports.length > 1)
			{
				reports[reports.length - 1].setDownloadComplete();
				
				response = new Response(report.getErrorCode(), String.valueOf(report.getReportName()).concat(": ").concat(String.valueOf(report.getMessage())), reports);		
				return response;
			}
			
			reports[reports.length - 1].setDownloadComplete();
			
			reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
			
			response = new Response(report.getErrorCode(), String.valueOf(report.getReportName()).concat(": ").concat(String.valueOf(report.getMessage())), reports);		
			return response;
		}
		catch (SQLException sqlEx)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getOrderDetailsReport: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);			
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			else
				return new Response (-1, new StringBuilder("1020^-1^TradeAnywhereExecution.getOrderDetailsReport:  No Record Found..") .append( sqlEx.getLocalizedMessage()).toString() , null);
		}
		catch (Exception e)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getOrderDetailsReport: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getOrderDetailsReport:  No Record Found..", null);	
		}

	}


	/**
	 * Order book flavour of the report flow. Here the OUT parameters are at positions 13 and 14,
	 * in the middle of the list, with inputs 15 and 16 bound after them. The placeholder order
	 * must match the procedure exactly.
	 */
	public Response getPendingOrderReport(TradeAnywhereReport report, Connection conn, Object bI)
	{

		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlPendingOrder = "{call OREOrderBookMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try
		{
			String user = report.requestedBy;
			belmebexLogger.debug(new StringBuilder("getPendingOrderReport: User ").append(user).append(" requested for report.").toString());

			callStoredProc = conn.prepareCall(sqlPendingOrder);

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

			callStoredProc.setInt(11, report.getReportType());	
			callStoredProc.setString(12, report.orderCategory);

			callStoredProc.registerOutParameter(13, Types.INTEGER);
			callStoredProc.registerOutParameter(14, Types.VARCHAR);

			callStoredProc.setString(15, report.timeStamp);
			callStoredProc.setString(16, report.lastUpdationTime);

			rs = callStoredProc.executeQuery();

			if(rs != null)
			{
				if(report.processResultSet(rs))
				{
					report.setErrorCode(callStoredProc.getInt(13));
					report.setMessage(callStoredProc.getString(14));
				}
			}

			if(report.getErrorCode() != 0)
			{
				belmebexLogger.debug(new StringBuilder("getPendingOrderReport: User ").append(user).append("'s request for report failed with message ").append(report.getMessage()).append(" in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
			}
			else
			{
				belmebexLogger.info(new StringBuilder("getPendingOrderReport: User ").append(user).append("'s request for report was successful in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
			}

			callStoredProc.close();
			callStoredProc = null;

			if(rs != null)
				rs = null;

			if (bI != null)
			{
				((BufferInterface)bI).clearBuffer();
			}

			TradeAnywhereReport rpt;
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for(int i = 0; i < reports.length; i++)
			{
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList( (List) report.getTempList().get(i) );		
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;

				reports[i] = rpt;
			}
			
			Response response;
			if(reports.length > 1)
			{
				reports[reports.length - 1].setDownloadComplete();
				
				response = new Response(report.getErrorCode(), String.valueOf(report.getReportName()).concat(": ").concat(String.valueOf(report.getMessage())), reports);		
				return response;
			}
			
			reports[reports.length - 1].setDownloadComplete();
			
			reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
			
			response = new Response(report.getErrorCode(), String.valueOf(report.getReportName()).concat(": ").concat(String.valueOf(report.getMessage())), reports);		
			return response;
		}
		catch (SQLException sqlEx)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getPendingOrderReport: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);			
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			else
				return new Response (-1, new StringBuilder("1020^-1^TradeAnywhereExecution.getPendingOrderReport:  No Record Found. ") .append( sqlEx.getLocalizedMessage()).toString() , null);
		}
		catch (Exception e)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getPendingOrderReport: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return new Response(-1, "1020^-1^No Records Found", null);	
		}

	}

	/**
	 * M2M report flow with fourteen parameters; the OUT error code and message are at positions 13
	 * and 14.
	 */
	public Response getM2MBPLReport(TradeAnywhereReport report, Connection conn, Object bI)
	{

		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlM2MBPLMIS = "{call OREClientM2MBPLMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try
		{
			String user = report.requestedBy;
			belmebexLogger.debug(new StringBuilder("getM2MBPLReport: User ").append(user).append(" requested for report.").toString());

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

			// A null last-updation date or time is sent as a single space rather than SQL NULL.
			// Passing null instead would change what the procedure receives.
			if(report.lastUpdationDate == null)
				callStoredProc.setString(11, " ");
			else
				callStoredProc.setString(11, report.lastUpdationDate);

			if(report.lastUpdationTime == null)
				callStoredProc.setString(12, " ");	
			else
				callStoredProc.setString(12, report.lastUpdationTime);	


			callStoredProc.registerOutParameter(13, Types.INTEGER);
			callStoredProc.registerOutParameter(14, Types.VARCHAR);

			rs = callStoredProc.executeQuery();

			if(rs != null)
			{
				if(report.processResultSet(rs))
				{
					report.setErrorCode(callStoredProc.getInt(13));
					report.setMessage(callStoredProc.getString(14));
				}
			}

			if(report.getErrorCode() != 0)
			{
				belmebexLogger.debug(new StringBuilder("getM2MBPLReport: User ").append(user).append("'s request for report failed with message ").append(report.getMessage()).append(" in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
			}
			else
			{
				belmebexLogger.info(new StringBuilder("getM2MBPLReport: User ").append(user).append("'s request for report was successful in ").append(System.currentTimeMillis() - tm).append("ms.").toString());
			}

			callStoredProc.close();
			callStoredProc = null;

			if(rs != null)
				rs = null;

			if (bI != null)
			{
				((BufferInterface)bI).clearBuffer();
			}

			TradeAnywhereReport rpt;
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for(int i = 0; i < reports.length; i++)
			{
				rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords() / size--);
				rpt.setResultList( (List) report.getTempList().get(i) );		
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;

				reports[i] = rpt;
			}
			
			Response response;
			if(reports.length > 1)
			{
				reports[reports.length - 1].setDownloadComplete();
				
				response = new Response(report.getErrorCode(), String.valueOf(report.getReportName()).concat(": ").concat(String.valueOf(report.getMessage())), reports);		
				return response;
			}
			
			reports[reports.length - 1].setDownloadComplete();
			
			reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
			
			response = new Response(report.getErrorCode(), String.valueOf(report.getReportName()).concat(": ").concat(String.valueOf(report.getMessage())), reports);		
			return response;
			
		}
		catch (SQLException sqlEx)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getM2MBPLReport: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), sqlEx);			
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			else
				return new Response(-1, new StringBuilder("1020^-1^TradeAnywhereExecution.getM2MBPLReport:  No Record Found..") .append( sqlEx.getLocalizedMessage()).toString(), null);
		}
		catch (Exception e)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getM2MBPLReport: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return new Response(-1, "1020^-1^TradeAnywhereExecution.getM2MBPLReport:  No Record Found...", null);	
		}

	}

	
	/**
	 * Saves a column list for one report type. The same string goes into exactly one of parameters
	 * 2, 3 or 6, chosen by reportType 2, 1 or 4; the other two get NULL. Any other reportType
	 * sends NULL in all three. The reply reuses the incoming message object, switched to type 33.
	 */
	private Response doSaveReport(TradeAnywhereTradingMessage trading, String user, int reportType, String columnList, Connection conn)
	{
		CallableStatement callStoredProc = null;
		String sqlSaveReport = " {call ORESaveReportColumnList (?,?,?,?,?,?)}";
		try
		{
			callStoredProc = conn.prepareCall(sqlSaveReport);

			callStoredProc.setString(1, user);
			callStoredProc.setString(2, (reportType == 2)? columnList : null);
			callStoredProc.setString(3, (reportType == 1)? columnList : null);

			// OUT parameters 4 and 5 come between input positions 3 and 6, so every position must
			// be bound or registered before execute().
			callStoredProc.registerOutParameter(4, Types.INTEGER);
			callStoredProc.registerOutParameter(5, Types.VARCHAR);
			
			callStoredProc.setString(6, (reportType == 4)? columnList : null);

			callStoredProc.execute();

			int errorCode = callStoredProc.getInt(4);
			String message = callStoredProc.getString(5);

			callStoredProc.close ();
			callStoredProc = null;
			
			trading.setTypeOfMessage(33);			
			trading.setMessage(new StringBuilder("Save Report :").append(message).toString());
			
			Response response = new Response(errorCode, message, trading);


			return response;
		}
		catch (Exception e)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.doSaveReport: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}

	/**
	 * Only message type 32 is handled. Its message number is parsed as the report type, so a
	 * non-numeric value throws NumberFormatException and ends in errorResponse. Every other type
	 * gets a type-33 "not supported" reply with code 0.
	 */
	public Response executeTradingMessage(TradeAnywhereTradingMessage trading, Connection conn)
	{
		try
		{
			switch(trading.getTypeOfMessage())
			{
				case 32:
					return doSaveReport(trading, trading.getUser(), Integer.parseInt(trading.getMessageNum()), trading.getMessage(), conn); 
					
				default:
					trading.setTypeOfMessage(33);
					trading.setMessage("The operation requested is not supported by ORE.");
					Response response = new Response(0, "The operation requested is not supported by ORE.", trading);
					return response;
			}
		}
		catch (Exception e)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.executeTradingMessage: Exception occurred ").append(e.getLocalizedMessage()).toString());
			return errorResponse(e);
		}
	}	
	
}
