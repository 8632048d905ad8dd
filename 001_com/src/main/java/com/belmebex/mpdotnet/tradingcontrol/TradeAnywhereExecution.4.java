package com.belmebex.mpdotnet.tradingcontrol;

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
import java.util.List;


public class TradeAnywhereExecution extends FinalExecution{ 

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
	.getBelmebexLogger(TradeAnywhereExecution.class);

	private TradeAnywhereOrderToQueue tradeSendToQueue;
	
	/**
	 * Modifies a trade through ORETradeModification and, on success, forwards the returned packet
	 * to an exchange-specific queue. Any exception, including a null order field dereferenced
	 * here, becomes errorResponse.
	 */
	public Response modifyTrade(TradeAnywhereOrder order,Connection dsConnection) {

		CallableStatement callStoredProc = null;
		String sqlPlaceOrder = " {call ORETradeModification (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;
		String packetToQueue = null;
		try {
			belmebexLogger
			.info("modifyTrade: Request received for user " + order.getClientCode() + " for "
					+ order.getExchange() + "." + order.getScrip());

			callStoredProc = dsConnection
					.prepareCall(sqlPlaceOrder);

			callStoredProc.setString(1, order.getSessionNo());

			callStoredProc.setString(2, order.getClientCode());
			
			callStoredProc.setInt(3, order.getSource());
			
			callStoredProc.setString(4, order.getAccRefCode());

			callStoredProc.setString(5, order.getTradingAccount());

			callStoredProc.setString(6, order.getPassword());

			callStoredProc.setString(7, order.getExchange());
			
			callStoredProc.setString(8, order.getScrip());

			callStoredProc.setInt(9, order.getQuantity());

			callStoredProc.setDouble(10,order.getPrice());

			callStoredProc.setString(11,order.getMarket());

			callStoredProc.setString(12, order.getOrderTerms());

			callStoredProc.setString(13,order.getBuySellIndicator());

			callStoredProc.setString(14,order.getBuySellType());

			callStoredProc.setDouble(15, order.getTriggerPrice());

			callStoredProc.setInt(16, order.getMinQuantity());

			callStoredProc.setString(17, order.getDeliveryTerms());

			callStoredProc.setString(18,order.getSingleFillIndicator());

			callStoredProc.setString(19,order.getTermValidity());

			callStoredProc.setString(20,order.getMarketSegment());

			callStoredProc.setString(21,order.getCurrency());

			callStoredProc.setString(22,order.getOrderPlacedBy());

			callStoredProc.setString(23,order.getRemarks());

			callStoredProc.setString(24,order.getAuctionNo());

			callStoredProc.setString(25,order.getCounterPartyBrokerID());

			callStoredProc.setInt(26, order.getDisclosedQuantity());

			callStoredProc.setInt(27, order.getMatchedInd());
			
			callStoredProc.setString(28, order.productType);
			
			callStoredProc.setString(29, order.orderType);
			
			callStoredProc.setString(30, order.spreadScrip);
			
			callStoredProc.setString(31, order.AMOBulkIndicator);		
			
			callStoredProc.setString(32, order.deliveryFlag);
			
			callStoredProc.setInt(33, order.AONFlag);
			
			// Parameters 34 to 44 are sent as fixed nulls, zeros and "0" strings, the same as in
			// placeMarginPlusOrder, so positions 45 to 47 line up with the modification fields.
			callStoredProc.setString(34, null);
			
			callStoredProc.setString(35, null);
			
			callStoredProc.setString(36, null);
			
			callStoredProc.setString(37, null);
			
			callStoredProc.setString(38, null);
			
			callStoredProc.setInt(39,0);
			
			callStoredProc.setInt(40,0);
			
			callStoredProc.setDouble(41,0.0);
			
			callStoredProc.setDouble(42, 0.0);
			
			callStoredProc.setString(43, "0");
			
			callStoredProc.setString(44, "0");
			
            callStoredProc.setString(45,order.exchangeOrderID);
			
			callStoredProc.setString(46,order.exchangeTradeId);
		    
			callStoredProc.setInt(47,order.tradeModifyType);

			
			// Output parameters 48 to 52 are the error code, transaction ID, message, queue packet
			// and queue number, and they are read back in that order after execute.
			callStoredProc.registerOutParameter(48, java.sql.Types.INTEGER);

			callStoredProc.registerOutParameter(49, java.sql.Types.INTEGER);

			callStoredProc.registerOutParameter(50, java.sql.Types.VARCHAR);

			callStoredProc.registerOutParameter(51, java.sql.Types.VARCHAR);
			
			callStoredProc.registerOutParameter(52, java.sql.Types.INTEGER);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(48));

			order.setTranID(callStoredProc.getInt(49)+ "");

			order.setMessage(callStoredProc.getString(50));
			
			packetToQueue = callStoredProc.getString(51);
			
			QueueNumber = callStoredProc.getInt(52);

			// A non-zero code from output parameter 48 means the procedure rejected the
			// modification; only a zero code can lead to a queue send.
			if (order.getErrorCode() != 0) {
				belmebexLogger.info("modifyTrade: User " + order.getClientCode()
						+ "'s request for modifying trade failed with message "
						+ order.getMessage() + " in "+(System.currentTimeMillis()-tm)+"ms.");
			} else {
				belmebexLogger.info("modifyTrade: User " + order.getClientCode() + "'s request for modifying trade was successful with tranID = "
						+ order.getTranID() + " in "+(System.currentTimeMillis()-tm)+"ms.");
			
				// Only a non-empty packet is queued. A failed modification, or a success with no
				// packet, skips messaging and returns the procedure's own code and message.
				if (packetToQueue != null && !packetToQueue.equals("")){
					// The queue name is the lower-cased exchange followed by the queue number the
					// procedure returns. For example, NSE with queue 3 gives "nse3". The result of
					// this concatenation can never be null.
					queueName = order.getExchange().toLowerCase()+QueueNumber;
					if (queueName!= null){
						status = tradeSendToQueue.MQSend(packetToQueue,queueName);
					}					
					// A send failure records a -99800 response against the transaction through
					// OREAddOrderResponse. The order's error code and message are then forced to
					// -99800 and the queue-failure text, whatever the procedure returned, so the
					// check below them never logs.
					if (status == false){
						// Record the queue failure as the order's response and reject the modification
						try{
							sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
							callStoredProc = dsConnection.prepareCall(sqlPlaceOrder);
							callStoredProc.setString(1,order.getTranID());
							callStoredProc.setString(2,order.getExchange());
							callStoredProc.setString(3,null);
							callStoredProc.setInt(4,-99800);
							callStoredProc.setString(5,"Error while placing Modify Trade in Queue");
							callStoredProc.setDouble(6,0);
							callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
							callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
							callStoredProc.execute();
							order.setErrorCode(callStoredProc.getInt(7));
							order.setMessage(callStoredProc.getString(8));
							callStoredProc.close();
							callStoredProc = null;
							order.setMessage("Error while placing Modify Trade in Queue");
							order.setErrorCode(-99800);
							if (order.getErrorCode() == 0)
							{
								belmebexLogger.info("Error while placing Modify Trade in Queue");
							}
							// This early return rejects the modification even though the database
							// step above already succeeded.
							Response response = new Response(-99800,"Modify Trade rejected due to invalid Queue Name.",order);
							return response;
						}catch(Exception eR){
							belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred "+eR.getLocalizedMessage());
							return errorResponse(eR);
						}
						
					}else {
						belmebexLogger.info("Message sent to queue successfully");
					}
				}
			}
			// On the paths that reach here, the handle still refers to the first statement,
			// because the queue-failure path returns before replacing it.
			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(),order.getMessage(), order);
			return response;
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.modifyTrade: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
		
	}
	
	/**
	 * Places a margin-plus order through OREAddOrder_M, which takes 44 inputs and 4 outputs. The
	 * two returned transaction numbers are stored as one '^'-joined ID.
	 */
	public Response placeMarginPlusOrder(TradeAnywhereOrder order,Connection dsConnection) {
		
		CallableStatement callStoredProc = null;
		String sqlPlaceOrder = " {call OREAddOrder_M (?," +
		"?,?,?,?,"+
		"?,?,?,?,"+
		"?,?,?,?,"+
		"?,?,?,?,"+
		"?,?,?,?,"+
		"?,?,?,?,"+
		"?,?,?,?,"+
		"?,?,?,?,"+
		"?,?,?,?,"+
		"?,?,?,?,"+
		"?,?,?,?,"+
		"?," +
		"?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger
			.info("placeMarginPlusOrder: Request received for user " + order.getClientCode() + " for "
					+ order.getExchange() + "." + order.getScrip());

			callStoredProc = dsConnection
					.prepareCall(sqlPlaceOrder);

			callStoredProc.setString(1, order.getSessionNo());

			callStoredProc.setString(2, order.getClientCode());
			
			callStoredProc.setInt(3, order.getSource());
			
			callStoredProc.setString(4, order.getAccRefCode());

			callStoredProc.setString(5, order.getTradingAccount());

			callStoredProc.setString(6, order.getPassword());

			callStoredProc.setString(7, order.getExchange());
			
			callStoredProc.setString(8, order.getScrip());

			callStoredProc.setInt(9, order.getQuantity());

			callStoredProc.setDouble(10,order.getPrice());

			callStoredProc.setString(11,order.getMarket());

			callStoredProc.setString(12, order.getOrderTerms());

			callStoredProc.setString(13,order.getBuySellIndicator());

			callStoredProc.setString(14,order.getBuySellType());

			callStoredProc.setDouble(15, order.getTriggerPrice());

			callStoredProc.setInt(16, order.getMinQuantity());

			callStoredProc.setString(17, order.getDeliveryTerms());

			callStoredProc.setString(18,order.getSingleFillIndicator());

			callStoredProc.setString(19,order.getTermValidity());

			callStoredProc.setString(20,order.getMarketSegment());

			callStoredProc.setString(21,order.getCurrency());

			callStoredProc.setString(22,order.getOrderPlacedBy());

			callStoredProc.setString(23,order.getRemarks());

			callStoredProc.setString(24,order.getAuctionNo());

			callStoredProc.setString(25,order.getCounterPartyBrokerID());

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
			
			callStoredProc.setInt(39,0);
			
			callStoredProc.setInt(40,0);
			
			callStoredProc.setDouble(41,0.0);
			
			callStoredProc.setDouble(42, 0.0);
			
			callStoredProc.setString(43, "0");
			
			callStoredProc.setString(44, "0");
			
			callStoredProc.registerOutParameter(45, java.sql.Types.INTEGER);

			callStoredProc.registerOutParameter(46, java.sql.Types.INTEGER);

			callStoredProc.registerOutParameter(47, java.sql.Types.VARCHAR);

			callStoredProc.registerOutParameter(48, java.sql.Types.INTEGER);

			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(45));

			// The transaction ID carries two procedure outputs joined by '^' (for example
			// 5012^5013). The success log splits it back on that separator, so callers that parse
			// the ID depend on this format.
			order.setTranID(callStoredProc.getInt(46)+ "^" + callStoredProc.getInt(48));

			order.setMessage(callStoredProc.getString(47));

			if (order.getErrorCode() != 0) {
				belmebexLogger.info("placeMarginPlusOrder: User " + order.getClientCode()
						+ "'s request for placing order failed with message "
						+ order.getMessage() + " in "+(System.currentTimeMillis()-tm)+"ms.");
			} else {
				belmebexLogger.info("placeMarginPlusOrder: User " + order.getClientCode() + "'s request for placing order was successful with tranID = "
						+ order.getTranID().substring(0,order.getTranID().indexOf("^")) + " and "+ order.getTranID().substring(order.getTranID().indexOf("^")+1) +" in "+(System.currentTimeMillis()-tm)+"ms.");
		
			}
			callStoredProc.close();
			callStoredProc = null;

			Response response = new Response(order.getErrorCode(),
					order.getMessage(), order);
			return response;
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.placeMarginPlusOrder: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
		
	}
	
	/**
	 * Runs ORENetPositionMIS and returns the report with its code and message.
	 */
	public Response getNetPostionReport(TradeAnywhereReport report,
			Connection dsConnection,Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlNetPosition = "{call ORENetPositionMIS(?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("getNetPositionReport: User " + report.requestedBy
					+ " requested for report.");
			callStoredProc = dsConnection.prepareCall(sqlNetPosition);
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
			callStoredProc.registerOutParameter(11, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(12, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			// Error code and message are taken from the output parameters only when the result set
			// was processed. Otherwise the report keeps whatever code it already carried.
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(11));
					report.setMessage(callStoredProc.getString(12));
				}
			}
			
			if (report.getErrorCode() != 0) {
				belmebexLogger.info("getNetPositionReport: User " + report.requestedBy
						+ "'s request for report failed with message "
						+ report.getMessage() + " in "+(System.currentTimeMillis()-tm)+"ms.");
						} else {
				belmebexLogger.info("getNetPositionReport: User " + report.requestedBy
						+ "'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
						}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			
			// The buffer is cleared only after the result set has been consumed, and only when a
			// buffer object was passed. Any non-null value must be a BufferInterface, or the cast
			// throws and an error response is returned.
			if (bI != null){
				((BufferInterface) bI).clearBuffer();
				}

			Response response = new Response(report.getErrorCode(), report.getMessage(),
			report);

			return response;

		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getNetPositionReport: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	/**
	 * Runs OREClientActivityMIS and splits the report's temp list into one Report per chunk. The
	 * last chunk is marked download-complete and carries the message.
	 */
	public Response getClientActivityReport(TradeAnywhereReport report,
			Connection dsConnection,Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		TradeAnywhereReport rpt = null;
		String sqlClientActivity = "{call OREClientActivityMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		
		
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("getClientActivityReport: User " + report.requestedBy
					+ " requested for report.");
			callStoredProc = dsConnection.prepareCall(sqlClientActivity);
			callStoredProc.setString(1, report.sessionNo);
		
			// Parameter 2 is the requester for source 7 and the client code for source 6. Any
			// other source leaves it unset, and the call then fails with an error response.
			if (report.source == 7)
				callStoredProc.setString(2,report.requestedBy);
			else if (report.source == 6)
				callStoredProc.setString(2,report.clientCode);
			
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
			
			
			callStoredProc.registerOutParameter(14, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(15, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(14));
					report.setMessage(callStoredProc.getString(15));
				}
			}
			
			if (report.getErrorCode() != 0) {
				belmebexLogger.info("getClientActivityReport: User " + report.requestedBy
						+ "'s request for report failed with message " 
						+ report.getMessage() + " in "+(System.currentTimeMillis()-tm)+"ms.");
						} else {
				belmebexLogger.info("getClientActivityReport: User " + report.requestedBy
						+ "'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
						}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			
			if (bI != null)
				((BufferInterface) bI).clearBuffer();

			  
			Report reports[]  = new Report[report.getTempList().size()];
			int size = reports.length;
			for(int i =0;i<reports.length;i++){
				rpt  = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Each chunk's last-record value is total records divided by a shrinking divisor,
				// so it rises to the full total on the last chunk. With 300 records in 3 chunks
				// this gives 100, 150 and 300; the post-decrement means chunk i uses length minus
				// i.
				rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.clientCode = report.clientCode;
				rpt.setColumnList(report.getColumnList());
				
				reports[i] = rpt;
			}
			Response response = null ;
			// Both branches index the last element. An empty temp list gives a zero-length array,
			// so this throws ArrayIndexOutOfBoundsException, which the outer catch turns into an
			// error response.
			if (reports.length > 1)
			{
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
			}
			else
			{
				// With a single chunk the divisor was 1, so the last record already equals the
				// total; setting it again keeps the single-chunk case explicit.
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				reports[reports.length - 1].setMessage(report.getMessage());
				response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
			}

			return response;

		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getClientActivityMIS: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	/**
	 * Runs OREClientDPPositionMIS for the DP and asset reports and chunks the result like the
	 * client activity report, except that the message is not copied onto the last chunk.
	 */
	public Response getAMSReport(TradeAnywhereReport report,
			Connection dsConnection,Object bI) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		TradeAnywhereReport rpt = null;

		String sqlClientActivity = "{call OREClientDPPositionMIS(?,?,?,?,?,?,?,?)}"; 

		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.info("getAMSReport: User " + report.requestedBy
					+ " requested for "+ report.getReportName() +" report.");
			callStoredProc = dsConnection.prepareCall(sqlClientActivity);
			callStoredProc.setString(1, report.sessionNo);

			// Same source rule as the client activity report: parameter 2 is set only for sources
			// 6 and 7.
			if (report.source == 7)
				callStoredProc.setString(2,report.requestedBy);
			else if (report.source == 6)
				callStoredProc.setString(2,report.clientCode);
			
			callStoredProc.setInt(3, report.source);			
			callStoredProc.setString(4, report.requestedBy);
			
			// Report names are matched case-insensitively to the procedure's codes. Any other name
			// leaves parameter 5 unset, and a null name throws before the call.
			if (report.getReportName().equalsIgnoreCase("Beneficiary"))
				callStoredProc.setString(5, "BEN");
			else if (report.getReportName().equalsIgnoreCase("Obligation"))
				callStoredProc.setString(5, "OBL");
			else if (report.getReportName().equalsIgnoreCase("DPMargin"))
				callStoredProc.setString(5, "DPH");
			else if (report.getReportName().equalsIgnoreCase("DPFreeStock"))
				callStoredProc.setString(5, "DPF");
			else if (report.getReportName().equalsIgnoreCase("Assets"))
				callStoredProc.setString(5, "ALL");
			
			callStoredProc.setString(6, report.tradingAccount);

			callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
			rs = callStoredProc.executeQuery();
			if (rs != null) {
				if (report.processResultSet(rs)) {
					report.setErrorCode(callStoredProc.getInt(7));
					report.setMessage(callStoredProc.getString(8));
				}
			}
			
			if (report.getErrorCode() != 0) {
				belmebexLogger.info("getAMSReport: User " + report.requestedBy
						+ "'s request for report "+ report.getReportName() +" failed with message " 
						+ report.getMessage() + " in "+(System.currentTimeMillis()-tm)+"ms.");
						} else {
				belmebexLogger.info("getBeneficiaryReport: User " + report.requestedBy
						+ "'s request for report "+ report.getReportName() +" was successful in "+(System.currentTimeMillis()-tm)+"ms.");
						}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;

			if (bI != null)
				((BufferInterface) bI).clearBuffer();
			
			// Integer.MAX_VALUE is mapped to 1000 before the response is built, so callers never
			// see that value as the error code.
			if(report.getErrorCode() == Integer.MAX_VALUE)
				report.setErrorCode(1000);
			
			Report reports[]  = new Report[report.getTempList().size()];
			int size = reports.length;
			for(int i =0;i<reports.length;i++){
				rpt  = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Same shrinking divisor as the client activity report: with 300 records in 3
				// chunks the chunks get 100, 150 and 300. The divisor never reaches zero inside
				// the loop, because it starts at the array length and drops once per chunk.
				rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}
			Response response = null;
			if (reports.length > 1)
			{
				reports[reports.length - 1].setDownloadComplete();
				response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
			}
			else
			{
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length - 1].setLastRecord(reports[reports.length - 1].getTotalNoOfRecords());
				response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
			}

			return response;

		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getAMSReport: Exception occurred "+e.getLocalizedMessage());
			return errorResponse(e);
		}
	}
	
	
}
