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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class TradeAnywhereExecution extends FinalExecution 
{
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	private NumberFormat nFormat = NumberFormat.getNumberInstance();

	/**
	 * Calls the procedure that moves a net position from delivery to margin, and passes its status
	 * and message back on the order.
	 */
	public Response getConvertToMargin(TradeAnywhereOrder order, Connection conn){
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// The eleven placeholders match the bindings below: nine inputs, with outputs at positions
		// 9 and 10.
		String sqlConvertToMargin = "{call OreConvertDeliveryTomarginFromNetPosition (?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try
		{
			belmebexLogger.debug("getConvertToMargin: User " + order.getClientCode() + " requested for report.");
			callStoredProc = conn.prepareCall(sqlConvertToMargin);
			callStoredProc.setString(1,order.getSessionNo());
			callStoredProc.setString(2,order.getClientCode());
			callStoredProc.setString(3,order.getScrip());
			callStoredProc.setInt(4,order.getSource());
			callStoredProc.setString(5,order.getExchange());
			callStoredProc.setString(6,order.getBuySellType());
			callStoredProc.setInt(7,order.getQuantity());
			// Parameter 8 is always bound to an empty string.
			callStoredProc.setString(8,"");
			callStoredProc.registerOutParameter(9,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(10,java.sql.Types.VARCHAR);
			callStoredProc.setString(11,order.deliveryFlag);

			callStoredProc.execute();

			// The out parameters are read only after execute, and they overwrite any error code
			// and message already on the order.
			order.setErrorCode(callStoredProc.getInt(9));
			order.setMessage(callStoredProc.getString(10));

			if (order.getErrorCode() != 0)
				belmebexLogger.debug("getConvertToMargin: User " + order.getClientCode() + "'s request for report failed with message " + order.getMessage() + " in "+ (System.currentTimeMillis() - tm) + "ms.");
			else
				belmebexLogger.info("getConvertToMargin: User " + order.getClientCode() + "'s request for report was successful in "+ (System.currentTimeMillis() - tm) + "ms.");	

			callStoredProc.close();
			callStoredProc = null;
	    	// The response code is the procedure's own status, so a non-zero value reaches the
	    	// caller.
	    	Response response = new Response(order.getErrorCode(), "getConvertToMargin: " +order.getMessage(), order);
	    	return response;
		}
	     
        catch (SQLException sqlEx) 
        {
            belmebexLogger.warn("TradeAnywhereExecution.getConvertToMargin: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            // When checkSQLStatus accepts the exception, the caller gets the database-failure code
            // and a response built from the order, instead of the generic -1 response.
            if (checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy()))
            	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			return new Response(-1, "TradeAnywhereExecution.getConvertToMargin: Exception occurred " + sqlEx.getLocalizedMessage(), null);
        }
        catch (Exception e) 
        {
            belmebexLogger.warn("TradeAnywhereExecution.getConvertToMargin: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }
	}

	/**
	 * Calls the procedure that moves a net position from margin to delivery, using the same
	 * parameter layout as getConvertToMargin.
	 */
	public Response getConvertToDelivery(TradeAnywhereOrder order, Connection conn){
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlConvertToDelivery = "{call OreConvertMarginToDeliveryFromNetPosition(?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try
		{
			belmebexLogger.debug("getConvertToDelivery: User " + order.getClientCode() + " requested for report.");
			callStoredProc = conn.prepareCall(sqlConvertToDelivery);
			callStoredProc.setString(1,order.getSessionNo());
			callStoredProc.setString(2,order.getClientCode());
			callStoredProc.setString(3,order.getScrip());
			callStoredProc.setInt(4,order.getSource());
			callStoredProc.setString(5,order.getExchange());
			callStoredProc.setString(6,order.getBuySellType());
			callStoredProc.setInt(7,order.getQuantity());
			callStoredProc.setString(8,"");
			callStoredProc.registerOutParameter(9,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(10,java.sql.Types.VARCHAR);
			callStoredProc.setString(11,order.deliveryFlag);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(9));
			order.setMessage(callStoredProc.getString(10));

			if (order.getErrorCode() != 0)
				belmebexLogger.debug("getConvertToDelivery: User " + order.getClientCode() + "'s request for report failed with message " + order.getMessage() + " in "+ (System.currentTimeMillis() - tm) + "ms.");
			else
				belmebexLogger.info("getConvertToDelivery: User " + order.getClientCode() + "'s request for report was successful in "+ (System.currentTimeMillis() - tm) + "ms.");	

			callStoredProc.close();
			callStoredProc = null;
	    	// The response code here is fixed at 0, and the procedure's status travels only on the
	    	// order and in the message.
	    	Response response = new Response(0, "getConvertToDelivery : " +order.getMessage(), order);
	    	return response;
		}
	     
        catch (SQLException sqlEx) 
        {
            belmebexLogger.warn("TradeAnywhereExecution.getConvertToDelivery: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy()))
            	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			return new Response(-1, "TradeAnywhereExecution.getConvertToDelivery: Exception occurred " + sqlEx.getLocalizedMessage(), null);
        }
        catch (Exception e) 
        {
            belmebexLogger.warn("TradeAnywhereExecution.getConvertToDelivery: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }
	}

	/**
	 * Runs the current-day M2M/BPL report procedure and returns either the cached rows or a single
	 * empty report that still carries the name, columns and message.
	 */
	public Response getM2MBPLTodayReport(TradeAnywhereReport report, Connection conn, Object buffer){
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlM2MBPLMIS = "{call OREClientM2MBPLMISCurrent__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try
		{
			belmebexLogger.debug("getM2MBPLTodayReport: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
			callStoredProc.setString(1,report.sessionNo);

			// Source 7 binds the requesting user as parameter 2, and source 6 binds the client
			// code instead.
			if (report.source==7)
				callStoredProc.setString(2,report.requestedBy);
			else if (report.source==6)
				callStoredProc.setString(2,report.clientCode);

			callStoredProc.setString(3,report.tradingAccount);
			callStoredProc.setString(4,report.exchange);
			callStoredProc.setString(5,report.group);
			callStoredProc.setString(6,report.scrip);
			callStoredProc.setString(7,report.orderBY);
			callStoredProc.setString(8,report.requestedBy);
			callStoredProc.setInt(9,report.source);
			callStoredProc.setString(10,report.M2MBPLFor);
			callStoredProc.setString(11,report.lastUpdationDate);
			callStoredProc.setString(12,report.lastUpdationTime);
			callStoredProc.registerOutParameter(13,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(14,java.sql.Types.VARCHAR);

			// Out parameters 13 and 14 are read only after the result set has been consumed by
			// processResultSet, so the status comes from the procedure's final values.
			rs = callStoredProc.executeQuery();
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();

			// The error code and message are copied only when a result set exists and processing
			// succeeds; otherwise the report keeps whatever code and message it already had, and
			// that code decides the branch below.
			if ( (rs != null) && (reports.processResultSet(rs)) )
			{
					report.setErrorCode(callStoredProc.getInt(13));
					report.setMessage(callStoredProc.getString(14));
			}	

			if (report.getErrorCode() != 0)
				belmebexLogger.debug("getM2MBPLTodayReport: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in "+ (System.currentTimeMillis() - tm) + "ms.");
			else
				belmebexLogger.info("getM2MBPLTodayReport: User " + report.requestedBy + "'s request for report was successful in "+ (System.currentTimeMillis() - tm) + "ms.");	

			callStoredProc.close();
			callStoredProc = null;
			
			if (rs != null)
				rs = null;

			// The buffer is cleared only after the procedure has finished and its output has been
			// copied, so a failure before this point leaves the buffer untouched.
			if (buffer != null)
				((BufferInterface) buffer).clearBuffer();

			Response response;
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			// Rows are returned only when there is at least one row and the status is 0; a
			// successful call with zero rows still takes the empty-report path.
			if ( (reports.getRowSet().size()>0) && (report.getErrorCode() == 0) )
				response = getResponse(reports);
			else
			{
				// A one-element array is used so the caller always receives a Report array, even
				// when no rows came back.
				Report [] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/1);
				rpt.setResultList(new ArrayList());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode=report.clientCode;
				emptySet[0] = rpt;

				// Marking the download complete and setting the last record to the total tells the
				// client that no further pages follow; for a total of 25, the last record becomes
				// 25.
				emptySet[emptySet.length-1].setDownloadComplete();
				emptySet[emptySet.length-1].setLastRecord(emptySet[emptySet.length-1].getTotalNoOfRecords());
				emptySet[emptySet.length-1].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(),emptySet);
			}
			return response;
		}
	     
        catch (SQLException sqlEx) 
        {
            belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLTodayReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx,report.clientCode,report.requestedBy))
            	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            // The "1020^-1^" prefix keeps the caret-separated message layout that the client
            // reads, even on failure.
            return new Response(-1,"1020^-1^TradeAnywhereExecution.getM2MBPLTodayReport:  No Record Found.." + sqlEx.getLocalizedMessage(), null);
        }
        catch (Exception e) 
        {
            belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLTodayReport: Exception occurred " + e.getLocalizedMessage());
            return new Response(-1,"1020^-1^TradeAnywhereExecution.getM2MBPLTodayReport:  No Record Found..", null);
        }
	}

	/**
	 * Lists the client-dealer mapping for the requesting user, with the same empty-report handling
	 * as getM2MBPLTodayReport.
	 */
	public Response getClientInformation(TradeAnywhereReport report, Connection conn, Object buffer){
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlClientInformation = "{call OREClientDealerMap(?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try
		{
			belmebexLogger.debug("getClientInformation: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlClientInformation);
			callStoredProc.setString(1,report.sessionNo);
			// Parameters 2, 5, 6 and 7 are bound as SQL NULL; only the session, source and
			// requesting user are supplied.
			callStoredProc.setString(2,null);
			callStoredProc.setInt(3,report.source);
			callStoredProc.setString(4,report.requestedBy);
			callStoredProc.setString(5,null);
			callStoredProc.setString(6,null);
			callStoredProc.setString(7,null);
			callStoredProc.registerOutParameter(8,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(9,java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();

			// Status parameters 8 and 9 are copied only when the result set is processed
			// successfully.
			if ( (rs != null) && (reports.processResultSet(rs)) )
			{
					report.setErrorCode(callStoredProc.getInt(8));
					report.setMessage(callStoredProc.getString(9));
			}	

			if (report.getErrorCode() != 0)
				belmebexLogger.debug("getClientInformation: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in "+ (System.currentTimeMillis() - tm) + "ms.");
			else
				belmebexLogger.info("getClientInformation: User " + report.requestedBy + "'s request for report was successful in "+ (System.currentTimeMillis() - tm) + "ms.");	

			callStoredProc.close();
			callStoredProc = null;
			
			if (rs != null)
				rs = null;

			if (buffer != null)
				((BufferInterface) buffer).clearBuffer();

			Response response;
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			if ( (reports.getRowSet().size()>0) && (report.getErrorCode() == 0) )
				response = getResponse(reports);
			else
			{
				Report [] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/1);
				rpt.setResultList(new ArrayList());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode=report.clientCode;
				emptySet[0] = rpt;

				emptySet[emptySet.length-1].setDownloadComplete();
				emptySet[emptySet.length-1].setLastRecord(emptySet[emptySet.length-1].getTotalNoOfRecords());
				emptySet[emptySet.length-1].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(),emptySet);
			}
			return response;
		}
	     
        catch (SQLException sqlEx) 
        {
            belmebexLogger.warn("TradeAnywhereExecution.getClientInformation: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx,report.clientCode,report.requestedBy))
            	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            return new Response(-1,"1020^-1^TradeAnywhereExecution.getClientInformation:  No Record Found.." + sqlEx.getLocalizedMessage(), null);
        }
        catch (Exception e) 
        {
            belmebexLogger.warn("TradeAnywhereExecution.getClientInformation: Exception occurred " + e.getLocalizedMessage());
            return new Response(-1,"1020^-1^TradeAnywhereExecution.getClientInformation:  No Record Found..", null);
        }
	}

	/**
	 * Fetches the client's margin figures as "label#value" lines on the report's temp list.
	 */
	public Response getConsolidatedMargin(TradeAnywhereReport report, Connection conn, Object buffer){
		CallableStatement callStoredProc = null;
		String sqlConsolidatedMargin = "{call OREGetDetailedMargin(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try
		{
			belmebexLogger.debug("getConsolidatedMargins: User " + report.requestedBy + " requested for report.");
			callStoredProc = conn.prepareCall(sqlConsolidatedMargin);
			// This changes the shared formatter for the instance; with an English locale, 1234.567
			// is shown as "1,234.57".
			nFormat.setMaximumFractionDigits(2);
			callStoredProc.setString(1,report.sessionNo);
			callStoredProc.setString(2,report.clientCode);
			callStoredProc.registerOutParameter(3,java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(4,java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(5,java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(6,java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(7,java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(8,java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(9,java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(10,java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(11,java.sql.Types.DOUBLE);
			callStoredProc.registerOutParameter(12,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(13,java.sql.Types.VARCHAR);

			callStoredProc.execute();
			// The display order is not the parameter order: "Limit Available for Intraday"
			// (parameter 8) comes before parameters 6 and 7.
			List marginLines = new ArrayList();
			marginLines.add("Ledger Balance#" + nFormat.format(callStoredProc.getDouble(3)));
			marginLines.add("Intraday Margin#" + nFormat.format(callStoredProc.getDouble(4)));
			marginLines.add("Limit Available in Delivery#" + nFormat.format(callStoredProc.getDouble(5)));
			marginLines.add("Limit Available for Intraday#" + nFormat.format(callStoredProc.getDouble(8)));
			marginLines.add("Funds Withdrawal Request#" + nFormat.format(callStoredProc.getDouble(6)));
			marginLines.add("Margin Used for Span#" + nFormat.format(callStoredProc.getDouble(7)));
			marginLines.add("Funds Against Collateral#" + nFormat.format(callStoredProc.getDouble(9)));
			marginLines.add("Value of A category Stock#" + nFormat.format(callStoredProc.getDouble(10)));
			marginLines.add("Value of Z category Stock#" + nFormat.format(callStoredProc.getDouble(11)));
			// The multiplier line is always the literal 0.0 and is not read from the procedure.
			marginLines.add("Multiplier#0.0");


			// The status is read after the figures, and non-zero codes are still returned together
			// with the formatted lines.
			report.setErrorCode(callStoredProc.getInt(12));
			report.setMessage(callStoredProc.getString(13));
	    	if (report.getErrorCode() != 0)
				belmebexLogger.debug("getConsolidatedMargins: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in "+ (System.currentTimeMillis() - tm) + "ms.");
			else
				belmebexLogger.info("getConsolidatedMargins: User " + report.requestedBy + "'s request for report was successful in "+ (System.currentTimeMillis() - tm) + "ms.");	

			callStoredProc.close();
			callStoredProc = null;
			if (buffer != null)
				((BufferInterface) buffer).clearBuffer();
			// The lines are attached after the buffer is cleared, and the report itself is the
			// response payload.
			report.setTempList(marginLines);
	    	Response response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), report);
	    	return response;
		}
	     
        catch (SQLException sqlEx) 
        {
            belmebexLogger.warn("TradeAnywhereExecution.getConsolidatedMargins: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx,report.clientCode,report.requestedBy))
            	return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            return new Response(-1,"1020^-1^TradeAnywhereExecution.getConsolidatedMargins:  No Record Found.." + sqlEx.getLocalizedMessage(), null);
        }
        catch (Exception e) 
        {
            belmebexLogger.warn("TradeAnywhereExecution.getConsolidatedMargins: Exception occurred " + e.getLocalizedMessage());
            return new Response(-1,"1020^-1^TradeAnywhereExecution.getConsolidatedMargins:  No Record Found..", null);
        }
	}
}
