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
import java.util.List;

@SuppressWarnings({ "unchecked", "unused" })
public class TradeAnywhereExecution extends FinalExecution{
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	private TradeAnywhereOrderToQueue tradeSendToQueue;

	// Places an exercise order through OREExerciseAddOrder and, when the procedure succeeds and
	// returns a packet, forwards that packet to the exchange queue. If the queue send fails, a
	// rejection is recorded against the new tranID. Any exception is logged and turned into
	// errorResponse.
	public Response placeExerciseOrder(final TradeAnywhereOrder order, Connection conn)
	{
		CallableStatement callStoredProc = null;
		String sqlPlaceExerciseOrder= " {call OREExerciseAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		int QueueNumber = 0;
		String queueName = null;
		boolean status = false;
		String packetToQueue = null;
		String sqlPlaceOrder = null;
		try
		{
			belmebexLogger.debug("placeExerciseOrder: Request received for user "+order.getClientCode()+" for "+order.getExchange()+"."+order.getScrip());
			callStoredProc = conn.prepareCall(sqlPlaceExerciseOrder);
			callStoredProc.setString(1,order.getSessionNo()); //Session ID				
			callStoredProc.setString(2,order.getClientCode()); //Client Code
			callStoredProc.setInt(3,order.getSource());
			callStoredProc.setString(4,order.getTradingAccount());
			callStoredProc.setString(5,order.getPassword());
			callStoredProc.setString(6,order.getExchange());
			callStoredProc.setString(7,order.getScrip());
			callStoredProc.setInt(8,order.getQuantity());
			callStoredProc.setString(9, order.exerciseType+"");
			callStoredProc.setString(10,order.getMarketSegment());
			callStoredProc.setString(11, order.getCurrency());
			callStoredProc.setString(12, order.getOrderPlacedBy());
			callStoredProc.setString(13, order.getRemarks());
			callStoredProc.setString(14, order.productType);
			callStoredProc.setString(15, order.getOrderTerms());
			callStoredProc.registerOutParameter(16, Types.INTEGER);
			callStoredProc.registerOutParameter(17, Types.DECIMAL);
			callStoredProc.registerOutParameter(18, Types.VARCHAR);
			
			callStoredProc.setString(19, order.Warehouse);
			callStoredProc.setInt(20, order.Demat);
			callStoredProc.registerOutParameter(21, Types.VARCHAR);
			callStoredProc.registerOutParameter(22, Types.INTEGER);
			
			// Out parameters 16, 17, 18, 21 and 22 can only be read after execute, so all of them
			// are read right below.
			callStoredProc.execute();
			order.setErrorCode(callStoredProc.getInt(16));
			// Parameter 17 is registered as DECIMAL but read with getInt, so any fractional part
			// is dropped before the tranID is stored as a string.
			order.setTranID(callStoredProc.getInt(17)+"");
			order.setMessage(callStoredProc.getString(18));
			packetToQueue = callStoredProc.getString(21);
			QueueNumber = callStoredProc.getInt(22);
			
			if(order.getErrorCode() != 0)
			{
				belmebexLogger.info("placeExerciseOrder: User "+order.getClientCode()+"'s request for Placing Exercise order failed with message "+order.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			}
			else
			{
				belmebexLogger.info("placeExerciseOrder: User "+order.getClientCode()+"'s request for Placing Exercise order was successful with tranID = "+order.getTranID()+" in "+(System.currentTimeMillis()-tm)+"ms.");
				// A null or empty packet means there is nothing to forward, and the response then
				// carries the procedure's own error code and message.
				if (packetToQueue != null && !packetToQueue.isEmpty())
				{
					// The queue name is the lower-cased exchange, then "queue", then the number
					// from the procedure, e.g. exchange "NSE" with queue 3 gives "nsequeue3".
					queueName = order.getExchange().toLowerCase()+"queue"+QueueNumber;
					if(null != queueName)
					{
						// MQSend returning false leads to the rejection path below, which
						// overrides the procedure's success.
						status = this.tradeSendToQueue.MQSend(packetToQueue, queueName);
					}
					// The order already exists in the database at this point, so a failed send is
					// written back through OREAddOrderResponse with code -99800. This way the
					// stored order does not stay pending with nothing on the queue.
					if(!status)
					{
						try
						{
							//set rejected parameter 
							sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}";
							
							callStoredProc = conn.prepareCall(sqlPlaceOrder);						
							callStoredProc.setString(1, order.getTranID());				
							callStoredProc.setString(2, order.getExchange());
							callStoredProc.setString(3, null);
							callStoredProc.setInt(4, -99800);
							callStoredProc.setString(5, "Error while placing Order in Queue"+queueName);
							callStoredProc.setDouble(6, 0);
							callStoredProc.registerOutParameter(7, Types.INTEGER);
							callStoredProc.registerOutParameter(8, Types.VARCHAR);
							callStoredProc.execute();
							callStoredProc.close();
							callStoredProc = null;
							
							order.setMessage("Error while placing Exercise Order in Queue");
							order.setErrorCode(-99800);
							if(order.getErrorCode() == 0)
							{
								belmebexLogger.info("Error while placing Exercise Order in Queue"+queueName);
							}	 
							Response response = new Response(-99800,"Place Exercise order rejected due to invalid Queue Name.",order);
							return response;
						}
						catch(Exception eR)
						{	
							// If recording the rejection itself throws, the caller gets
							// errorResponse instead of the -99800 response.
							belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+eR.getLocalizedMessage());
							return errorResponse(eR);
						}
					}
					else
						belmebexLogger.debug("Message sent to queue successfully");
				}
			}
				
			// This closes the statement from the first call only; the rejection path closes its
			// own statement and returns before reaching here.
			callStoredProc.close();
			callStoredProc = null;
			Response response = new Response(order.getErrorCode(),order.getMessage(),order);
			return response;
		}
		
		catch(Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.placeExerciseOrder: Exception occurred "+e.getLocalizedMessage());			
			return errorResponse(e);
		}
	}
	
// Modifies an existing exercise order through OREExerciseModifyOrder. On success it sends the
// returned packet to the exchange queue and records a rejection through
// OREModifyOrderRequestReject if the send fails.
public Response modifyExerciseOrder(final TradeAnywhereOrder order, Connection conn)
{
	CallableStatement callStoredProc = null;
	String sqlModifyExerciseOrder= " {call OREExerciseModifyOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	long tm = System.currentTimeMillis();
	String packetToQueue =null;
	int QueueNumber=0;
	String queueName=null;
	boolean status = false;
	String sqlModifyOrder = null;
	try
	{
		belmebexLogger.debug("ModifyExerciseOrder: Request received for user "+order.getClientCode()+" for "+order.getExchange()+"."+order.getScrip());
		callStoredProc = conn.prepareCall(sqlModifyExerciseOrder);
		callStoredProc.setString(1,order.getSessionNo()); //Session ID
		// The tranID must be numeric. A non-numeric or null value throws here, and the outer catch
		// turns it into errorResponse before the database is called.
		callStoredProc.setInt(2,Integer.parseInt(order.getTranID())); //Order ID
		callStoredProc.setString(3,order.getClientCode()); //Client Code
		callStoredProc.setString(4,order.getTradingAccount());				
		callStoredProc.setString(5,order.getPassword());
		callStoredProc.setString(6,order.getExchange());
		callStoredProc.setInt(7,order.getQuantity());
		callStoredProc.setString(8, order.exerciseType+"");
		callStoredProc.setInt(9, order.getSource());
		callStoredProc.setString(10,order.getOrderPlacedBy());
		
		// Passes the remaining quantity the client saw, alongside the new quantity in parameter 7.
		callStoredProc.setInt(11,order.getOrigRemainingQty());//Orig Rem Qty
		callStoredProc.setString(12,order.getMarketSegment());
		
		callStoredProc.setString(13, order.getRemarks());
		callStoredProc.setString(14, order.getOrderTerms());
		callStoredProc.registerOutParameter(15, Types.INTEGER);
		callStoredProc.registerOutParameter(16, Types.VARCHAR);

		callStoredProc.setString(17, order.Warehouse);
		callStoredProc.setInt(18, order.Demat);
		callStoredProc.registerOutParameter(19, Types.VARCHAR);
		callStoredProc.registerOutParameter(20, Types.INTEGER);
		
		callStoredProc.execute();		  
		order.setErrorCode(callStoredProc.getInt(15));
		order.setMessage(callStoredProc.getString(16));
		packetToQueue = callStoredProc.getString(19);
		QueueNumber = callStoredProc.getInt(20);
		if(order.getErrorCode() != 0)
		{
			belmebexLogger.info("ModifyExerciseOrder: User "+order.getClientCode()+"'s request for Modify Exercise order failed with message "+order.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
		}
		else
		{
			belmebexLogger.info("ModifyExerciseOrder: User "+order.getClientCode()+"'s request for Modify Exercise order was successful with tranID = "+order.getTranID()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			if(packetToQueue !=null && !packetToQueue.isEmpty())
			{
				// Same naming rule as for placing, e.g. "BSE" with queue 1 gives "bsequeue1".
				queueName = order.getExchange().toLowerCase()+"queue"+QueueNumber;
				if(null != queueName)
				{
					status = this.tradeSendToQueue.MQSend(packetToQueue, queueName);
				}
				// A failed send is recorded against the tranID with code -99801 so the stored
				// modify request does not look accepted.
				if(!status)
				{
					try
					{
						//set rejected parameter 
						sqlModifyOrder = " {call OREModifyOrderRequestReject (?,?,?,?,?,?,?)}";
						
						callStoredProc = conn.prepareCall(sqlModifyOrder);						
						callStoredProc.setString(1, order.getTranID());				
						callStoredProc.setString(2, order.getExchange());
						callStoredProc.setInt(3, -99801);
						callStoredProc.setString(4, "Error while placing Order in Queue"+queueName);
						callStoredProc.setDouble(5, 0);
						callStoredProc.registerOutParameter(6, Types.INTEGER);
						callStoredProc.registerOutParameter(7, Types.VARCHAR);
						callStoredProc.execute();
						callStoredProc.close();
						callStoredProc = null;
						
						order.setMessage("Error while Modifying Exercise Order in Queue");
						order.setErrorCode(-99801);
						if(order.getErrorCode() == 0)
						{
							belmebexLogger.info("Error while placing Modify Exercise Order in Queue"+queueName);
						}
						Response response = new Response(-99802,"Modify Exercise order rejected due to invalid Queue Name.",order);
						return response;
					}
					catch(Exception eR)
					{	
						belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred "+eR.getLocalizedMessage());
						return errorResponse(eR);
					}
				}
				else
					belmebexLogger.debug("Message sent to queue successfully");
			}
		}
			
		callStoredProc.close();
		callStoredProc = null;
		Response response = new Response(order.getErrorCode(),order.getMessage(),order);
		return response;
	}
	catch(Exception e)
	{
		belmebexLogger.warn("TradeAnywhereExecution.ModifyExerciseOrder: Exception occurred "+e.getLocalizedMessage());			
		return errorResponse(e);
	}

}
// Cancels an exercise order through OREExerciseCancelOrder, with the same queue forwarding and
// with rejection through ORECancelOrderRequestReject on a failed send.
public Response cancelExerciseOrder(final TradeAnywhereOrder order, Connection conn)
{
	CallableStatement callStoredProc = null;
	String sqlCancelExerciseOrder= " {call OREExerciseCancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	long tm = System.currentTimeMillis();
	String packetToQueue =null;
	int QueueNumber=0;
	String queueName=null;
	boolean status = false;
	String sqlCancelOrder = null;
	try
	{
		belmebexLogger.debug("CancelExerciseOrder: Request received for user "+order.getClientCode()+" for "+order.getExchange()+"."+order.getScrip());
		callStoredProc = conn.prepareCall(sqlCancelExerciseOrder);
		callStoredProc.setString(1,order.getSessionNo()); //Session ID
		
		// The tranID must parse as an int, as in modify; otherwise the outer catch returns
		// errorResponse.
		callStoredProc.setInt(2,Integer.parseInt(order.getTranID())); //TranId
		callStoredProc.setString(3,order.getClientCode()); //Client Code
		callStoredProc.setString(4,order.getTradingAccount());
		callStoredProc.setString(5,order.getPassword());
		callStoredProc.setString(6,order.getExchange());
		callStoredProc.setString(7, order.getOrderPlacedBy());
		callStoredProc.setInt(8, order.getSource());
		callStoredProc.setString(9, order.getRemarks());
		callStoredProc.registerOutParameter(10, Types.INTEGER);
		callStoredProc.registerOutParameter(11, Types.VARCHAR);
		
		callStoredProc.registerOutParameter(12, Types.VARCHAR);
		callStoredProc.registerOutParameter(13, Types.INTEGER);
		callStoredProc.execute();
		order.setErrorCode(callStoredProc.getInt(10));
		order.setMessage(callStoredProc.getString(11));
		packetToQueue = callStoredProc.getString(12);
		QueueNumber = callStoredProc.getInt(13);
		if(order.getErrorCode() != 0)
		{
			belmebexLogger.info("cancelExerciseOrder: User "+order.getClientCode()+"'s request for cancel Exercise order failed with message "+order.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
		}
		else
		{
			belmebexLogger.info("cancelExerciseOrder: User "+order.getClientCode()+"'s request for cancel Exercise order was successful with tranID = "+order.getTranID()+" in "+(System.currentTimeMillis()-tm)+"ms.");
			// Only a successful cancel with a non-empty packet is forwarded; otherwise the
			// procedure's result is returned as is.
			if(packetToQueue !=null && !packetToQueue.isEmpty())
			{
				queueName = order.getExchange().toLowerCase()+"queue"+QueueNumber;
				if(null != queueName)
				{
					status = this.tradeSendToQueue.MQSend(packetToQueue, queueName);
				}
				if(!status)
				{
					try
					{
						//set rejected parameter 
						sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
						
						callStoredProc = conn.prepareCall(sqlCancelOrder);						
						callStoredProc.setString(1, order.getTranID());				
						callStoredProc.setString(2, order.getExchange());
						callStoredProc.setInt(3, -99802);
						callStoredProc.setString(4, "Error while placing Order in Queue"+queueName);
						callStoredProc.registerOutParameter(5, Types.INTEGER);
						callStoredProc.registerOutParameter(6, Types.VARCHAR);
						callStoredProc.execute();
						callStoredProc.close();
						callStoredProc = null;
						
						order.setMessage("Error while Cancelling Exercise Order in Queue");
						order.setErrorCode(-99802);
						if(order.getErrorCode() == 0)
						{
							belmebexLogger.info("Error while placig Cancel Exercise Order in Queue"+queueName);
						}
						Response response = new Response(-99802,"Placing Cancel Exercise order rejected due to invalid Queue Name.",order);
						return response;
					}
					catch(Exception eR)
					{	
						belmebexLogger.warn("TradeAnywhereExecution.CancelExercise Order: Exception occurred "+eR.getLocalizedMessage());
						return errorResponse(eR);
					}
				}
				else
					belmebexLogger.debug("Message sent to queue successfully");
			}

		}		
		callStoredProc.close();
		callStoredProc = null;
		Response response = new Response(order.getErrorCode(),order.getMessage(),order);
		return response;
	}
	catch(Exception e)
	{
		belmebexLogger.warn("TradeAnywhereExecution.cancelExerciseOrder: Exception occurred "+e.getLocalizedMessage());			
		return errorResponse(e);
	}
}
  	
// Runs the trade modify log report and splits the rows collected by report.processResultSet into
// one Report per entry of the temp list. The last one is marked as download complete.
public Response getTradeModifyLogReport(final TradeAnywhereReport report, Connection conn, Object buffer)
{
	ResultSet rs = null;
	CallableStatement callStoredProc = null;
	String sqlTradeModifyLog = "{call ORETradeModifyLogMIS__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	long tm = System.currentTimeMillis();
	try
	{
		belmebexLogger.debug("getTradeModifyReport: User "+report.requestedBy+" requested for report.");
		callStoredProc = conn.prepareCall(sqlTradeModifyLog);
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
		// A null last-update date is sent as a single space rather than SQL null, so the procedure
		// always receives a string.
		if(report.lastUpdationDate==null)
			callStoredProc.setString(12," ");
		else
			callStoredProc.setString(12, report.lastUpdationDate);
		// Same substitution for the last-update time.
		if(report.lastUpdationTime==null)
			callStoredProc.setString(13," ");
		else
			callStoredProc.setString(13, report.lastUpdationTime);
		callStoredProc.registerOutParameter(14, Types.INTEGER);
		callStoredProc.registerOutParameter(15, Types.VARCHAR);
		// Out parameters 14 and 15 are read only when processResultSet returns true. Otherwise the
		// report keeps the error code and message it already held.
		rs = callStoredProc.executeQuery();
		if((rs != null) && report.processResultSet(rs))
		{
			report.setErrorCode(callStoredProc.getInt(14));
			report.setMessage(callStoredProc.getString(15));
		}
		callStoredProc.close();
		callStoredProc = null;
		if(rs != null)
			rs = null;
		if(report.getErrorCode()!=0)
		{
			belmebexLogger.debug("getTradeModifyReport: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+" in "+(System.currentTimeMillis()-tm)+"ms.");
		}
		else
		{
			belmebexLogger.info("getTradeModifyReport: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
		}
		
		// The caller's buffer is cleared before the new chunks are built, so old report data is
		// not mixed with these results.
		if(buffer != null)
			((BufferInterface)buffer).clearBuffer();
		// One Report is built per temp list entry, each carrying the shared name, column list and
		// total record count.
		Report[] reports0 = new Report[report.getTempList().size()];
		TradeAnywhereReport rpt;
		int size = reports0.length;
		for(int i=0; i< reports0.length; i++)
		{
			rpt = new TradeAnywhereReport();
			rpt.setReportName(report.getReportName());
			rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
			rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
			rpt.setResultList((List)report.getTempList().get(i));
			rpt.setColumnList(report.getColumnList());
			rpt.clientCode = report.clientCode;
			reports0[i] = rpt;
			rpt.setReportName(report.getReportName());
			rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
			rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
			rpt.setResultList((List)report.getTempList().get(i));
			rpt.setColumnList(report.getColumnList());
		}
		Response response ;
		// With several chunks only the last one is flagged complete.
		if(reports0.length > 1)
		{
			reports0[reports0.length-1].setDownloadComplete();
			response = new Response(report.getErrorCode(), report.getReportName()+": "+report.getMessage(), reports0);
		}
		else
		{
			// With a single chunk, its last record is also set to the total record count.
			reports0[reports0.length-1].setDownloadComplete();
			reports0[reports0.length-1].setLastRecord(reports0[reports0.length-1].getTotalNoOfRecords());
			response = new Response(report.getErrorCode(), report.getReportName()+": "+report.getMessage(), reports0);
		}		
		return response;
	}
	catch(SQLException sqlEx)
	{
		belmebexLogger.warn("TradeAnywhereExecution.getTradeModifyReport: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
		// checkSQLStatus decides whether the SQL error is treated as a database failure, which
		// gives DBFAILEDRESPONSECODE, or as "no record found" with code -1.
		if(checkSQLStatus(sqlEx,report.clientCode,report.requestedBy))
			return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG,getResponseForDBError(report));
		else
		{
			return new Response(-1,"1020^-1^TradeAnywhereExecution.getTradeModifyReport:  No Record Found...",null);
		}

	}
	catch(Exception e)
	{
		belmebexLogger.warn("TradeAnywhereExecution.getTradeModifyReport: Exception occurred "+e.getLocalizedMessage(),e);
		// Any other exception, such as one while building chunks, is reported to the caller as no
		// records found with code -1.
		return new Response(-1,"1020^-1^TradeAnywhereExecution.getTradeModifyReport: No Records Found",null);
	}
}

}
