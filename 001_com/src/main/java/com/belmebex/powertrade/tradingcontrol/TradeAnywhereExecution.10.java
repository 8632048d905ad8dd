package com.belmebex.powertrade.tradingcontrol;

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

/**
 * Runs order and report calls through stored procedures on a caller-supplied Connection. Each
 * method returns a Response and does not rethrow. The Connection is never closed here, so the
 * caller keeps ownership of it.
 */
public class TradeAnywhereExecution extends FinalExecution
{
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

    /**
     * Places a spread order through the OREAddOrder stored procedure.
     * @param order
     * @param conn
     * @return Response
     */
    public Response placeSpreadOrder(TradeAnywhereSpreadOrder order,Connection conn)
    {
        // Result code used when a SQLException is not treated as a database outage by
        // checkSQLStatus.
        int ret 						 		 = -1;
        CallableStatement 	callStoredProc 		 = null;
		// 47 placeholders: 44 inputs in the exact order set below, then 3 outputs at positions 45,
		// 46 and 47. Adding or removing a parameter shifts every output index read after
		// execute().
		String 				sqlPlaceSpreadOrder  = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long 				tm 					 = System.currentTimeMillis();

		try
        {
			belmebexLogger.debug(new StringBuilder("placeSpreadOrder: Request received for user ").
					append(order.getClientCode()).append(" for ").append(order.getExchange()).append(".").
					append(order.getScrip()).toString());

            callStoredProc = conn.prepareCall(sqlPlaceSpreadOrder);
            // Parameters are bound through a running index, so the order of the setter calls below
            // must match the procedure signature exactly.
            int i=1;
            callStoredProc.setString(i++,order.getSessionNo());
		 	callStoredProc.setString(i++, order.getClientCode());
			callStoredProc.setInt(i++, order.getSource());
        	callStoredProc.setString(i++, order.getAccRefCode());
        	callStoredProc.setString(i++, order.getTradingAccount());
    		callStoredProc.setString(i++, order.getPassword());
    		callStoredProc.setString(i++, order.getExchange());
    		callStoredProc.setString(i++, order.getScrip());
    		callStoredProc.setInt(i++, order.getQuantity());
    		callStoredProc.setDouble(i++, order.getPrice());
    		callStoredProc.setString(i++, order.getMarket());
    		callStoredProc.setString(i++, order.getOrderTerms());
    		callStoredProc.setString(i++, order.getBuySellIndicator());
    		callStoredProc.setString(i++, order.getBuySellType());
    		callStoredProc.setDouble(i++, order.getTriggerPrice());
    		callStoredProc.setInt(i++, order.getMinQuantity());
    		callStoredProc.setString(i++, order.getDeliveryTerms());
    		callStoredProc.setString(i++, order.getSingleFillIndicator());
    		callStoredProc.setString(i++, order.getTermValidity());
    		callStoredProc.setString(i++, order.getMarketSegment());
    		callStoredProc.setString(i++, order.getCurrency());
    		callStoredProc.setString(i++, order.getOrderPlacedBy());
    		callStoredProc.setString(i++, order.getRemarks());
    		callStoredProc.setString(i++, order.getAuctionNo());
    		callStoredProc.setString(i++, order.getCounterPartyBrokerID());
    		callStoredProc.setInt(i++, order.getDisclosedQuantity());
    		callStoredProc.setInt(i++, order.getMatchedInd());
    		callStoredProc.setString(i++, order.getProductType());
    		callStoredProc.setString(i++, order.getOrderType());
    		callStoredProc.setString(i++, order.getSpreadScrip());

    		callStoredProc.setString(i++, order.getAMOBulkIndicator());
    		callStoredProc.setString(i++, order.getDeliveryFlag());
    		callStoredProc.setInt(i++, order.getAONFlag());

    		// Marks the start of the second and third spread legs. Each leg value follows the
    		// first-leg block in this fixed order.
    		callStoredProc.setString(i++, order.getScrip());
    		callStoredProc.setString(i++, order.getBuySellInd2());
    		callStoredProc.setString(i++, order.getBuySellInd3());
    		callStoredProc.setString(i++, order.getProductType2());
    		callStoredProc.setString(i++, order.getProductType3());
    		callStoredProc.setInt(i++, order.getQuantity2());
    		callStoredProc.setInt(i++, order.getQuantity2());
    		callStoredProc.setDouble(i++, order.getPrice2());
    		callStoredProc.setDouble(i++, order.getPrice3());
    		callStoredProc.setString(i++, order.getMarket2());
    		callStoredProc.setString(i++, order.getMarket3());

    		// Outputs are registered after all 44 inputs, so the running index lands on 45, 46 and
    		// 47. These must match the hard-coded getInt and getString indices below.
    		callStoredProc.registerOutParameter(i++, java.sql.Types.INTEGER);
            callStoredProc.registerOutParameter(i++, java.sql.Types.DECIMAL);
    		callStoredProc.registerOutParameter(i++, java.sql.Types.VARCHAR);
            callStoredProc.execute();
        	order.setErrorCode(callStoredProc.getInt(45));
            // Position 46 is registered as DECIMAL but read with getInt. The transaction id is
            // stored as its string form, for example 1234 becomes "1234".
            order.setTranID(""+callStoredProc.getInt(46));
            order.setMessage(callStoredProc.getString(47));

            // A zero error code from the procedure means success; any other value is reported to
            // the caller with the procedure's own message.
            if(order.getErrorCode() != 0)
        	{
        		belmebexLogger.info(new StringBuilder("placeSpreadOrder: User ").
						append(order.getClientCode()).append("'s request for placing spread order failed with message ").
						append(order.getMessage()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
        	}
        	else
        	{
        		belmebexLogger.info(new StringBuilder("placeSpreadOrder: User ").
	    					append(order.getClientCode()).append("'s request for placing spread order was successful with tranID = ").
	    					append(order.getTranID()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());

        	}
            // The statement is closed only on the success path. When an exception is thrown, it is
            // left to the driver or connection.
            callStoredProc.close();
            callStoredProc=null;
            return new Response(order.getErrorCode(), order.getMessage(),order);
		}
        catch(SQLException sqlEx)
        {
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.placeSpreadOrder: Exception occurred ").
					append(sqlEx.getLocalizedMessage()).toString());
			// checkSQLStatus decides whether the failure is a database-level fault. If so, a fixed
			// DB failure response is built from the order; otherwise the SQL message is returned
			// with code -1 and no payload.
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
			{
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			}
			else
			{
	        	return new Response(ret, new StringBuilder("TradeAnywhereExecution.placeSpreadOrder:  Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
			}
        }
        catch(Exception e)
        {
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.placeSpreadOrder: Exception occurred ").
					append(e.getLocalizedMessage()).toString());
          	return errorResponse(e);
         }
    }

    /**
     * Calls OREConvertMarginToDelivery with 17 inputs followed by 2 outputs, at positions 18 and
     * 19. Several string fields of the order must hold numbers here.
     */
    public Response submitTradeDeliveryOrder(TradeAnywhereOrder  order,Connection conn)
    {
        int ret = -1;
        CallableStatement callStoredProc = null;
		String sqlTradeDeliveryOrder = " {call OREConvertMarginToDelivery (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try
        {
			belmebexLogger.debug(new StringBuilder("submitTradeDeliveryOrders: Request received for user ").
					append(order.getClientCode()).toString());

            callStoredProc = conn.prepareCall(sqlTradeDeliveryOrder);
            int i=1;
            callStoredProc.setString(i++,order.getSessionNo());
            callStoredProc.setInt(i++, order.getSource());
            callStoredProc.setString(i++,order.getPassword());
            callStoredProc.setString(i++, order.getExchange());
            // TranID, OrderTerms and AuctionNo are parsed as integers, and Remarks is parsed as a
            // double. A null or non-numeric value throws before the call and ends in
            // errorResponse.
            callStoredProc.setInt(i++, Integer.parseInt(order.getTranID()));
            callStoredProc.setString(i++, order.getClientCode());
            callStoredProc.setString(i++, order.getTradingAccount());
            callStoredProc.setString(i++, order.getMarketSegment());
            callStoredProc.setString(i++, order.getScrip());
            callStoredProc.setString(i++, order.getBuySellIndicator());
            callStoredProc.setInt(i++, order.getQuantity());
            callStoredProc.setDouble(i++, order.getPrice());
            callStoredProc.setInt(i++, Integer.parseInt(order.getOrderTerms()));
            callStoredProc.setDouble(i++, Double.valueOf(order.getRemarks()).doubleValue());
            callStoredProc.setInt(i++, Integer.parseInt(order.getAuctionNo()));
            callStoredProc.setString(i++, order.getProductType());
            callStoredProc.setString(i++, order.getDeliveryFlag());
  			callStoredProc.registerOutParameter(i++, java.sql.Types.INTEGER);
    		callStoredProc.registerOutParameter(i++, java.sql.Types.VARCHAR);
            callStoredProc.execute();
            // Output indices 18 and 19 follow directly from the 17 inputs bound above.
            order.setErrorCode(callStoredProc.getInt(18));
            order.setMessage(callStoredProc.getString(19));

            if(order.getErrorCode() != 0)
        	{
        		// Remarks is logged as the request description even though it was also sent as a
        		// numeric parameter.
        		belmebexLogger.debug(new StringBuilder("submitTradeDeliveryOrders: User ").
        				append(order.getClientCode()).append("'s request for ").append(order.getRemarks()).
        				append(" failed with message ").append(order.getMessage()).
        				append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
        	}
        	else
        	{
        		belmebexLogger.info(new StringBuilder("submitTradeDeliveryOrders: User ").
        				append(order.getClientCode()).append("'s request for ").append(order.getRemarks()).
        				append(" was successful in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
        	}
            callStoredProc.close();
            callStoredProc=null;
            return new Response(order.getErrorCode(), order.getMessage(),order);
		}
        catch(SQLException sqlEx)
        {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred ").
        			append(sqlEx.getLocalizedMessage()).toString());
			if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
			{
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			}
			else
			{
	        	return new Response(ret, new StringBuilder("TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(), null);
			}
        }
        catch(Exception e)
        {
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred ").
					append(e.getLocalizedMessage()).toString());
          	return errorResponse(e);
         }
    }

    /**
     * Runs OREClientSPANMIS and splits the collected rows into one Report per row. A non-null
     * buffer is cleared before the result is built.
     */
    public Response getSpanDetails(TradeAnywhereReport report,Connection conn,Object buffer)
	{
		ResultSet 	rs 		 		= null;
		int 		ret 		 	= -1;
		CallableStatement callStoredProc = null;
		String sqlSpanDetails= "{call OREClientSPANMIS(?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try
		{
			belmebexLogger.debug(new StringBuilder("getSpanDetails: User ").
					append(report.getRequestedBy()).append(" requested for report.").toString());

			callStoredProc = conn.prepareCall(sqlSpanDetails);
            int i=1;
			callStoredProc.setString(i++,report.getSessionNo());
			callStoredProc.setString(i++,report.getClientCode());
			callStoredProc.setString(i++, report.getTradingAccount());
			callStoredProc.setString(i++, report.getScrip());
			callStoredProc.setString(i++, report.getOrderBY());
			callStoredProc.setString(i++, report.getRequestedBy());
			callStoredProc.setInt(i++, report.getSource());
			// Outputs at positions 8 and 9 come after the 7 inputs.
			callStoredProc.registerOutParameter(i++, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(i++, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();

			// The procedure's error code and message are read only when processResultSet succeeds.
			// Otherwise the report keeps whatever error code it already had.
			if ((rs != null) && (report.processResultSet(rs,true)))
			{
				report.setErrorCode(callStoredProc.getInt(8));
				report.setMessage(callStoredProc.getString(9));
			}
			// This only chooses the log level and message; the response is built the same way in
			// both cases.
			if(report.getErrorCode() != 0)
		      	{
		      			belmebexLogger.debug(new StringBuilder("getSpanDetails: User ").
		      					append(report.getRequestedBy()).append("'s request for report failed with message ").
		    					append(report.getMessage()).append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
		      	}
		      	else
		      	{
		      			belmebexLogger.info(new StringBuilder("getSpanDetails: User ").
		      					append(report.getRequestedBy()).append("'s request for report was successful in ").
		      					append(System.currentTimeMillis()-tm).append("ms.").toString());
		      	}
			callStoredProc.close();
			callStoredProc=null;
			if (rs != null)
			{
				rs = null;
			}

		  	// The buffer is cleared only after the procedure call has finished, so a failed call
		  	// leaves its contents untouched.
		  	if (buffer != null)
		  	{
		  		((BufferInterface)buffer).clearBuffer();
		  	}

			// One Report is produced per row held in the temp list.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for(int j=0;j<reports.length;j++)
			{
				TradeAnywhereReport objReport = new TradeAnywhereReport();
				objReport.setReportName(report.getReportName());
				objReport.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Dividing the total by a count that falls by one each step gives a rising
				// lastRecord. For example, with a total of 10 and 3 rows the values are 10/3=3,
				// 10/2=5 and 10/1=10, so the final entry equals the total.
				objReport.setLastRecord(report.getTotalNoOfRecords()/size--);
				Object obj = report.getTempList().get(j);
				objReport.setObject(obj);
				objReport.setColumnList(report.getColumnList());
				reports[j] = objReport;
			}

			// The last entry is flagged as download complete so the receiver knows the sequence
			// has ended.
			if(reports.length > 1)
			{
				reports[reports.length-1].setDownloadComplete();
				return new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(),reports);
			}
			else
			{
				// With a single row, lastRecord is set to the full total. With no rows, indexing
				// length-1 throws, which is handled by the generic catch below as "No Records
				// Found".
				reports[reports.length-1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(),reports);
			}
		}
		catch(SQLException sqlEx)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.OREClientSPANMIS: Exception occurred ").
					append(sqlEx.getLocalizedMessage()).toString());
			sqlEx.printStackTrace();
			// Unlike the order methods, a SQLException that is not a DB outage is reported as "No
			// Record found" with code -1.
			if(checkSQLStatus(sqlEx, report.getClientCode(), report.getRequestedBy()))
			{
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			else
			{
	            return new Response(ret, "TradeAnywhereExecution.OREClientSPANMIS: No Record found", null);
	        }
		}
		catch(Exception e)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.OREClientSPANMIS: Exception occurred ").
					append(e.getLocalizedMessage()).toString());
          	// Every non-SQL failure, including an empty row list, is reported as no records for
          	// this report name.
          	return new Response(ret, new StringBuilder(String.valueOf(report.getReportName())).append(": No Records Found").toString(), null);
		}
	}
    /**
     * Fetches the IPO order book. Positions 2 and 5 are always sent as "ALL"; the outputs are at
     * positions 7 and 8.
     */
    public Response getIpoOrderBook(TradeAnywhereReport report,Connection conn,Object buffer)
	{
		ResultSet 	rs 		 		= null;
		int 		ret 		 	= -1;
		CallableStatement callStoredProc = null;

		String sqlClientActivity= "{call IPO_GetOrderBook(?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try
        {
			belmebexLogger.debug(new StringBuilder("getIpoOrderBook: User ").
					append(report.getRequestedBy()).append(" requested for ").append(report.getReportName()).append(" report.").toString());

        	callStoredProc = conn.prepareCall(sqlClientActivity);

			callStoredProc.setString(1, report.getClientCode());
			callStoredProc.setString(2, "ALL");
			callStoredProc.setString(3, report.getReportDate());
			callStoredProc.setString(4, report.getM2MBPLFor());
			callStoredProc.setString(5, "ALL");
			callStoredProc.setString(6, report.getRequestedBy());
			callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();

			if ((rs != null) && (report.processResultSet(rs,true)))
		    {
    			report.setErrorCode(callStoredProc.getInt(7));
    			report.setMessage(callStoredProc.getString(8));
		    }

            if(report.getErrorCode() != 0)
        	{
        		belmebexLogger.debug(new StringBuilder("getIpoOrderBook: User ").
        				append(report.getRequestedBy()).append("'s request for report ").
        				append(report.getReportName()).append(" failed with message ").append(report.getMessage()).
    					append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
        	}
        	else
        	{
        		belmebexLogger.info(new StringBuilder("getIpoOrderBook: User ").
        				append(report.getRequestedBy()).append("'s request for report ").append(report.getReportName()).
        				append(" was successful in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
        	}
            callStoredProc.close();
            callStoredProc=null;

		    if (rs != null)
		    {
		    	rs = null;
		    }
			// Integer.MAX_VALUE from the procedure is replaced by 1000 before the response is
			// built. Other codes pass through unchanged.
			if(report.getErrorCode() == Integer.MAX_VALUE)
				report.setErrorCode(1000);

		  	if (buffer != null)
		  	{
		  		((BufferInterface)buffer).clearBuffer();
		  	}

    		Report[] reports = new Report[report.getTempList().size()];
    		int size = reports.length;
    		for(int i=0;i<reports.length;i++)
    		{
    			TradeAnywhereReport objReport = new TradeAnywhereReport();
    			objReport.setReportName(report.getReportName());
    			objReport.setTotalNoOfRecords(report.getTotalNoOfRecords());
    			// lastRecord rises the same way as in getSpanDetails; for example, a total of 6
    			// over 2 rows gives 3, then 6.
    			objReport.setLastRecord(report.getTotalNoOfRecords()/size--);
    			Object obj = report.getTempList().get(i);
    			objReport.setObject(obj);
    			objReport.setColumnList(report.getColumnList());
    			// Unlike the SPAN report, each split entry also carries the client code.
    			objReport.setClientCode(report.getClientCode());
    			reports[i] = objReport;
    		}

    		if(reports.length > 1)
    		{
    			reports[reports.length-1].setDownloadComplete();
    			return new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(),reports);
    		}
    		else
    		{
    			// A single row reports the full total as its last record. An empty list throws
    			// here, and the generic catch converts it through errorResponse.
    			reports[reports.length-1].setDownloadComplete();
    			reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
    			return new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(),reports);
    		}
		}
		catch(SQLException sqlEx)
        {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getIpoOrderBook: Exception occurred ").
        			append(sqlEx.getLocalizedMessage()).toString());
			if(checkSQLStatus(sqlEx, report.getClientCode(), report.getRequestedBy()))
			{
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			else
			{
	        	return new Response(ret, "TradeAnywhereExecution.getIpoOrderBook : No Record Found...", null);
			}
        }
		catch(Exception e)
        {
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getIpoOrderBook: Exception occurred ").
					append(e.getLocalizedMessage()).toString());
      	return errorResponse(e);
         }
   }

   /**
    * Lists open IPOs for the given scrip. Only one input is sent, and the outputs are at positions
    * 2 and 3.
    */
   public Response getOpenIpoBook(TradeAnywhereReport report,Connection conn,Object buffer)
	{
		ResultSet 	rs 		 		 = null;
		int 		ret 		 	 = -1;
		CallableStatement callStoredProc = null;
		String sqlClientActivity= "{call IPO_GetIPOList(?,?,?)}";
		long tm = System.currentTimeMillis();
		try
        {
			belmebexLogger.debug(new StringBuilder("getIpoOrderBook: User ").
					append(report.getRequestedBy()).append(" requested for ").append(report.getReportName()).append(" report.").toString());

        	callStoredProc = conn.prepareCall(sqlClientActivity);

			callStoredProc.setString(1, report.getScrip());
			callStoredProc.registerOutParameter(2, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(3, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();

			// As in the other reports, the procedure's code and message are applied only when
			// processResultSet returns true.
			if ((rs != null) && (report.processResultSet(rs,true)))
		    {
    			report.setErrorCode(callStoredProc.getInt(2));
    			report.setMessage(callStoredProc.getString(3));
		    }

            if(report.getErrorCode() != 0)
        	{
        		belmebexLogger.debug(new StringBuilder("getOpenIpoBook: User ").
        				append(report.getRequestedBy()).append("'s request for report ").
        				append(report.getReportName()).append(" failed with message ").append(report.getMessage()).
    					append(" in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
        	}
        	else
        	{
        		belmebexLogger.info(new StringBuilder("getOpenIpoBook: User ").
        				append(report.getRequestedBy()).append("'s request for report ").append(report.getReportName()).
        				append(" was successful in ").append(System.currentTimeMillis()-tm).append("ms.").toString());
        	}
            callStoredProc.close();
            callStoredProc=null;

		    if (rs != null)
		    {
		    	rs = null;
		    }
			// Integer.MAX_VALUE is mapped to 1000, the same as in getIpoOrderBook.
			if(report.getErrorCode() == Integer.MAX_VALUE)
				report.setErrorCode(1000);

		  	if (buffer != null)
		  	{
		  		((BufferInterface)buffer).clearBuffer();
		  	}

    		Report[] reports = new Report[report.getTempList().size()];
    		int size = reports.length;
    		for(int i=0;i<reports.length;i++)
    		{
    			TradeAnywhereReport objReport = new TradeAnywhereReport();
    			objReport.setReportName(report.getReportName());
    			objReport.setTotalNoOfRecords(report.getTotalNoOfRecords());
    			// For example, a total of 4 over 4 rows gives lastRecord values of 1, 1, 2 and 4.
    			objReport.setLastRecord(report.getTotalNoOfRecords()/size--);
    			Object obj = report.getTempList().get(i);
    			objReport.setObject(obj);
    			objReport.setColumnList(report.getColumnList());
    			objReport.setClientCode(report.getClientCode());
    			reports[i] = objReport;
    		}

    		if(reports.length > 1)
    		{
    			reports[reports.length-1].setDownloadComplete();
    			return new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(),reports);
    		}
    		else
    		{
    			// A single row is given the full total as its last record. An empty list throws at
    			// this index and ends in errorResponse.
    			reports[reports.length-1].setDownloadComplete();
    			reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
    			return new Response(report.getErrorCode(), new StringBuilder(String.valueOf(report.getReportName())).append(": ").append(report.getMessage()).toString(),reports);
    		}
		}
		catch(SQLException sqlEx)
        {
        	belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getIpoOrderBook: Exception occurred ").
        			append(sqlEx.getLocalizedMessage()).toString());
			// A database-level failure returns the fixed DB failure response; any other SQL error
			// is reported as no records found with code -1.
			if(checkSQLStatus(sqlEx, report.getClientCode(), report.getRequestedBy()))
			{
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			else
			{
	        	return new Response(ret, "TradeAnywhereExecution.getOpenIpoBook: No Record Found...", null);
			}
        }
		catch(Exception e)
        {
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getOpenIpoBook: Exception occurred ").
					append(e.getLocalizedMessage()).toString());
      	return errorResponse(e);
         }
   }

}
