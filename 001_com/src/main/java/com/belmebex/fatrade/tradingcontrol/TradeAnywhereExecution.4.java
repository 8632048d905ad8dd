package com.belmebex.fatrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereCachedReport;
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
import java.util.ArrayList;

/**
 * Runs trade modification, margin-plus order placement and two report queries through stored
 * procedures on a caller-supplied connection, converting each result or exception into a Response.
 */
public class TradeAnywhereExecution extends FinalExecution{
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

	private TradeAnywhereOrderToQueue tradeSendToQueue;

	/**
	 * Records the modification through ORETradeModification and, when the procedure succeeds and
	 * returns a packet, forwards that packet to an exchange queue. Parameters 1 to 47 are inputs
	 * and 48 to 52 are outputs, so their positions must match the procedure's declaration exactly.
	 */
	public Response modifyTrade(TradeAnywhereOrder order,Connection conn)
	{
		CallableStatement callStoredProc = null;
		String sqlPlaceOrder = " {call ORETradeModification (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;
		Response response;
		// Stays null unless the procedure returns a packet, and only a non-empty packet is queued.
		String packetToQueue = null;
		try
		{
			belmebexLogger.debug("modifyTrade: Request received for user "+
					order.getClientCode() +" for "+order.getExchange()+"."+order.getScrip());
		
			callStoredProc = (CallableStatement) conn.prepareCall(sqlPlaceOrder);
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
			callStoredProc.setString(13, order.getBuySellIndicator());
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
			
			callStoredProc.setString(28, order.productType);
			callStoredProc.setString(29, order.orderType);
			callStoredProc.setString(30, order.spreadScrip);
			callStoredProc.setString(31, order.AMOBulkIndicator);
			callStoredProc.setString(32, order.deliveryFlag);
			callStoredProc.setInt(33, order.AONFlag);
			
			// Positions 34 to 44 are sent as fixed nulls, zeros and "0" strings so the
			// trade-specific inputs land at positions 45 to 47.
			callStoredProc.setString(34, null);
			callStoredProc.setString(35, null);
			callStoredProc.setString(36, null);
			callStoredProc.setString(37, null);
			callStoredProc.setString(38, null);
			callStoredProc.setInt(39, 0);
			callStoredProc.setInt(40, 0);
			callStoredProc.setDouble(41, 0);
			callStoredProc.setDouble(42, 0);
			callStoredProc.setString(43, "0");
			callStoredProc.setString(44, "0");
			callStoredProc.setString(45, order.exchangeOrderID);//  Exchange Order Id  
			callStoredProc.setString(46, order.exchangeTradeId);//  Exchange Trade Id  
			callStoredProc.setInt(47, order.tradeModifyType);//  Trade Modification Type
			callStoredProc.registerOutParameter(48, Types.INTEGER);
			callStoredProc.registerOutParameter(49, Types.DECIMAL);
			callStoredProc.registerOutParameter(50, Types.VARCHAR);
			callStoredProc.registerOutParameter(51, Types.VARCHAR);
			callStoredProc.registerOutParameter(52, Types.INTEGER);
			
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(48));
			// The DECIMAL output is read as an int, so any fractional part is dropped before it
			// becomes the string tranID.
			order.setTranID(callStoredProc.getInt(49)+"");
			order.setMessage(callStoredProc.getString(50));
			packetToQueue = callStoredProc.getString(51);
			QueueNumber = callStoredProc.getInt(52);
			
			
			if (order.getErrorCode() != 0)
			{
				belmebexLogger.debug("modifyTrade: User "+order.getClientCode()+"'s request for modifying trade failed with message "+order.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			}
			else
			{
				belmebexLogger.info("modifyTrade: User "+order.getClientCode()+"'s request for modifying trade was successful with tranID = "+order.getTranID()+" in "+(System.currentTimeMillis()-tm)+"ms.");
				//send message to exchange queue
				if (packetToQueue != null && !packetToQueue.isEmpty())
				{
					// The queue name is the lowercased exchange code followed by the queue number
					// from output 52. For example, exchange "NSE" and number 3 give "nse3".
					queueName = order.getExchange().toLowerCase() + QueueNumber;
					if (queueName != null)
					{
						// When no packet is returned, status stays false but this branch is never
						// reached, so the order is answered with the procedure's own result.
						status = tradeSendToQueue.MQSend(packetToQueue, queueName);
					}
					if (status == false)
					{
						try
						{
							// When the queue send fails, a rejection is recorded against the same
							// tranID with code -99800, and the statement variable is reused for
							// this second call.
							sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
							callStoredProc = (CallableStatement) conn.prepareCall(sqlPlaceOrder);
							callStoredProc.setString(1, order.getTranID());
							callStoredProc.setString(2, order.getExchange());
							callStoredProc.setString(3, null);
							callStoredProc.setInt(4, -99800);
							callStoredProc.setString(5, "Error while placing Modify Trade in Queue");
							callStoredProc.setDouble(6, 0.0);
							callStoredProc.registerOutParameter(7, Types.INTEGER);
							callStoredProc.registerOutParameter(8, Types.VARCHAR);

							callStoredProc.execute();

							order.setErrorCode(callStoredProc.getInt(7));
							order.setMessage(callStoredProc.getString(8));

							callStoredProc.close();
							callStoredProc = null;

							// These assignments overwrite whatever outputs 7 and 8 returned, so
							// the caller always sees -99800 and this text after a failed send.
							order.setMessage("Error while placing Modify Trade in Queue");
							order.setErrorCode(-99800);
							
							if (order.getErrorCode() == 0)
								belmebexLogger.debug("Error while placing Modify Trade in Queue");
							// The response message here differs from the one stored on the order,
							// which keeps the queue-specific text.
							response = new Response(-99800,  "Modify Trade rejected due to system error, kindly try after some time.", order);
							return response;
						}
						catch (Exception eR)
						{
							belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred "+eR.getLocalizedMessage());
							return this.errorResponse(eR);
						}
					}
					else
					{
						belmebexLogger.debug("Message sent to queue successfully");
					}
				}
			}

			// Reached on the procedure-error path, on a successful send and when there is no
			// packet.
			callStoredProc.close();
			callStoredProc = null;

			response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		}
		catch (SQLException sqlEx) 
		{
			belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
			
			// Only when checkSQLStatus returns true does the caller get the database-failure code
			// with an order-derived payload. Otherwise the result is -1 with no payload.
			if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
			else
				return new Response(-1, "TradeAnywhereExecution.modifyTrade: Exception occurred " + sqlEx.getLocalizedMessage(), null);
		}
		catch (Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred "+e.getLocalizedMessage());
			return this.errorResponse(e);
		}
	}
	/**
	 * Places an order through OREAddOrder_M. Parameters 1 to 44 are inputs and 45 to 48 are
	 * outputs.
	 */
	public Response placeMarginPlusOrder(TradeAnywhereOrder order,Connection conn)
	{
		CallableStatement callStoredProc = null;
		String sqlPlaceOrder = " {call OREAddOrder_M (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		Response response;
		try {
			belmebexLogger.debug("placeMarginPlusOrder: Request received for user "+order.getClientCode() +" for "+order.getExchange()+"."+order.getScrip());
			
			callStoredProc = (CallableStatement) conn.prepareCall(sqlPlaceOrder);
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
			callStoredProc.setString(13, order.getBuySellIndicator());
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
			
			callStoredProc.setString(28, order.productType);
			callStoredProc.setString(29, order.orderType);
			callStoredProc.setString(30, order.spreadScrip);
			callStoredProc.setString(31, order.AMOBulkIndicator);
			callStoredProc.setString(32, order.deliveryFlag);
			callStoredProc.setInt(33, order.AONFlag);
			
			callStoredProc.setString(34, null);
			callStoredProc.setString(35, null);
			callStoredProc.setString(36, null);
			callStoredProc.setString(37, null);
			callStoredProc.setString(38, null);
			callStoredProc.setInt(39, 0);
			callStoredProc.setInt(40, 0);
			callStoredProc.setDouble(41, 0);
			
			callStoredProc.setDouble(42, 0);
			callStoredProc.setString(43, "0");
			callStoredProc.setString(44, "0");
			
			callStoredProc.registerOutParameter(45, Types.INTEGER);
			callStoredProc.registerOutParameter(46, Types.DECIMAL);
			callStoredProc.registerOutParameter(47, Types.VARCHAR);
			callStoredProc.registerOutParameter(48, Types.INTEGER);
			
			
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(45));
			// The tranID combines two identifiers separated by "^", for example 1201 and 1202 give
			// "1201^1202". Anything reading it later must split on that character.
			order.setTranID(callStoredProc.getInt(46) + "^" + callStoredProc.getInt(48));
			order.setMessage(callStoredProc.getString(47));
			
			
			if (order.getErrorCode() != 0)
			{
				belmebexLogger.debug("placeMarginPlusOrder: User "+order.getClientCode()+"'s request for placing order failed with message "+order.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			}
			else
			{
				// This split depends on the "^" set above. An order with tranID "1201^1202" logs
				// 1201 and 1202.
				belmebexLogger.info("placeMarginPlusOrder: User "+order.getClientCode()+"'s request for placing order was successful with tranID = "+order.getTranID().substring(0,order.getTranID().indexOf("^"))+" and "+order.getTranID().substring(order.getTranID().indexOf("^")+1)+" in "+(System.currentTimeMillis()-tm)+"ms.");
			}

			callStoredProc.close();
			callStoredProc = null;

			response = new Response(order.getErrorCode(), order.getMessage(), order);
			return response;
		}
		catch (Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred "+e.getLocalizedMessage());
			return this.errorResponse(e);
		}		
	}
	/**
	 * Fetches net positions through ORENetPositionMIS. The report object consumes the rows itself,
	 * and the buffer, when one is given, is cleared afterwards.
	 */
	public Response getNetPostionReport(TradeAnywhereReport report,Connection conn,Object buffer)
	{
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlNetPosition = "{call ORENetPositionMIS(?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		Response response;
		try {			
			belmebexLogger.debug("getNetPositionReport: User "+report.requestedBy+" requested for report.");
			
			callStoredProc = (CallableStatement) conn.prepareCall(sqlNetPosition);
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
			callStoredProc.registerOutParameter(11, Types.INTEGER);
			callStoredProc.registerOutParameter(12, Types.VARCHAR);

			// The result set is read before outputs 11 and 12, because stored procedure output
			// values are generally available only after the results have been consumed.
			rs = callStoredProc.executeQuery();
			if (rs != null)
			{
				// Outputs are copied only when processResultSet returns true. Otherwise the report
				// keeps whatever error code and message it already held.
				if (report.processResultSet(rs) == true)
				{
					report.setErrorCode(callStoredProc.getInt(11));
					report.setMessage(callStoredProc.getString(12));
				}
			}
			
			if (report.getErrorCode() != 0)
			{
				belmebexLogger.debug("getNetPositionReport: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			}
			else
			{
				belmebexLogger.info("getNetPositionReport: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			
			if (rs != null)
				rs = null;
			
			// The buffer is cast to BufferInterface, so any non-null object passed here must
			// implement it.
			if (buffer != null)
				((BufferInterface)buffer).clearBuffer();
			
			response = new Response(report.getErrorCode(), report.getMessage(), report);
			return response;
		}
		catch (Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.getNetPositionReport: Exception occurred "+e.getLocalizedMessage());
			return this.errorResponse(e);
		}
	}
	/**
	 * Fetches client activity through OREClientActivityMIS_CTCL. Rows go into a separate cached
	 * report, and the request report only supplies inputs, outputs and metadata.
	 */
	public Response getClientActivityReport(TradeAnywhereReport report,Connection conn,Object buffer)
	{
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlClientActivity = "{call OREClientActivityMIS_CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		Report[] results = null;
		Response response;
		try {
			belmebexLogger.debug("getClientActivityReport: User "+report.requestedBy+" requested for report.");
			
			callStoredProc = (CallableStatement) conn.prepareCall(sqlClientActivity);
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
			// The output parameters sit at 14 and 15, between inputs 13 and 16, matching the
			// procedure's parameter order.
			callStoredProc.registerOutParameter(14, Types.INTEGER);
			callStoredProc.registerOutParameter(15, Types.VARCHAR);
			callStoredProc.setString(16, report.timeStamp);
			callStoredProc.setString(17, report.lastUpdationTime);
			
			rs = callStoredProc.executeQuery();
			
			// The rows are collected here rather than in the request report. This is why the
			// cached report receives the error code, message and name below.
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
			if (rs != null)
			{
				if (reports.processResultSet(rs) == true)
				{
					report.setErrorCode(callStoredProc.getInt(14));
					report.setMessage(callStoredProc.getString(15));
				}
			}
			
			if (report.getErrorCode() != 0)
			{
				belmebexLogger.debug("getClientActivityReport: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			}
			else
			{
				belmebexLogger.info("getClientActivityReport: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
			}

			callStoredProc.close();
			callStoredProc = null;
			
			if (rs != null)
				rs = null;
			
			if (buffer != null)
				((BufferInterface)buffer).clearBuffer();
			
			reports.getRowSet();
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			
			// Rows are returned through getResponse only when at least one row arrived and the
			// error code is 0. An empty result or a non-zero code falls through to the single
			// placeholder report.
			if (reports.getRowSet().size() > 0 && report.getErrorCode() == 0)
			{
				response = getResponse(reports);
			}
			else
			{
				// The placeholder carries the report name, record count and columns with an empty
				// result list. It is marked download-complete so the caller treats it as the final
				// page.
				results = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				rpt.setLastRecord(report.getTotalNoOfRecords()/1);
				rpt.setResultList(new ArrayList<>());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode; 
			
				results[0] = rpt;
				results[results.length -1].setDownloadComplete();
				results[results.length -1].setLastRecord(results[results.length -1].getTotalNoOfRecords());
				results[results.length -1].setMessage(report.getMessage());
				// The message is prefixed with the report name, for example "Activity: No data".
				response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), results);
				 
			}
			
			return response;
		}
		catch (SQLException sqlEx) 
		{
			belmebexLogger.warn("TradeAnywhereExecution.getClientActivityMIS: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);

			// Unlike modifyTrade, a SQLException that checkSQLStatus does not flag is reported as
			// "No Record Found".
			if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			else
				return new Response(-1, "TradeAnywhereExecution.getClientActivityMIS:  No Record Found...", null);
		}
		catch (Exception e) 
		{
			belmebexLogger.warn("TradeAnywhereExecution.getClientActivityMIS: Exception occurred "+e.getLocalizedMessage());
			return this.errorResponse(e);
		}
	}
	
}
