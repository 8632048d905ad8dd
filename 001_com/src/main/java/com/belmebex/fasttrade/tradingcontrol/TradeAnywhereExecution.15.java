package com.belmebex.fasttrade.tradingcontrol;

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
import java.util.ArrayList;

/**
 * Runs report and order requests through stored procedures on a caller-supplied Connection. The
 * connection is never closed here, so the caller keeps ownership of it.
 */
public class TradeAnywhereExecution extends FinalExecution
{
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	private TradeAnywhereOrderToQueue tradeSendToQueue;

	/**
	 * This method handles requests for Dealer wise  Net postion Report
	 */
	public Response getDealerWiseNetPostionReport(TradeAnywhereReport report, Connection conn,Object bI)
	{
		ResultSet rs=null;
		CallableStatement callStoredProc = null;
		String sqlNetPosition = "{call OREDealerWiseNetPositions(?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try
		{
			belmebexLogger.debug(new StringBuilder( "getDealerWiseNetPositionReport: User "  )
			.append(report.requestedBy).append(" requested for report.").toString());
			callStoredProc = conn.prepareCall(sqlNetPosition);

			callStoredProc.setString(1, report.sessionNo);
			callStoredProc.setString(2, report.requestedBy);
			callStoredProc.setString(3, report.clientCode);
			callStoredProc.setString(4, report.scrip);
			callStoredProc.registerOutParameter(5, Types.INTEGER);
			callStoredProc.registerOutParameter(6,Types.VARCHAR);
			
			rs=callStoredProc.executeQuery();

			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
			// executeQuery may still yield no rows; in that case the empty-set branch below is
			// used.
			if (rs != null)
			{
				if (reports.processResultSet(rs))
				{
					// Out parameters are read after the result set has been consumed, because some
					// drivers only fill them once the rows have been read.
					report.setErrorCode(callStoredProc.getInt(5));
					report.setMessage((String) callStoredProc.getString(6));
				}
			}

			//Close statement and other objects
			callStoredProc.close();
			callStoredProc=null;
			// The result set is not closed separately; closing the statement closes it as well, as
			// JDBC requires.
			if (rs != null)
				rs = null;

			if (report.getErrorCode() != 0)
			{
				belmebexLogger
				.warn(new StringBuilder(
						"getDealerWiseNetPositionReport: User ")
						.append(
								report.requestedBy).append(
								"'s request for report failed with message ").append(
										report.getMessage()).append(
												" in ").append(
														(System.currentTimeMillis() - tm) )
														.append( "ms.").toString());
			}
			else
				belmebexLogger
				.info( new StringBuilder(
						"getDealerWiseNetPositionReport: User ")
						.append(
								report.requestedBy).append(
								"'s request for report was successful in ").append(
										( System.currentTimeMillis()
												- tm) ).append(
														"ms.").toString());
			// The caller's buffer is cleared once per request, after the database work and before
			// the response is built. bI must be a BufferInterface when it is non-null.
			if (bI != null)
			{
			   ((BufferInterface)bI).clearBuffer();
			}
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			// Rows are returned only when there is at least one row and the error code is 0.
			// Otherwise a single placeholder report is sent, marked download-complete with an
			// empty result list, so the client ends its download and shows the message.
			if (reports.getRowSet().size() > 0 && report.getErrorCode() == 0) 
				return getResponse(reports);
			else
			{
				Report[] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();

				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords( report.getTotalNoOfRecords());
				// Dividing by 1 leaves the total unchanged, so lastRecord equals totalNoOfRecords,
				// e.g. 0 gives 0.
				rpt.setLastRecord( report.getTotalNoOfRecords() / 1);
				rpt.setResultList(new ArrayList());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				emptySet[0] = rpt;
				emptySet[ emptySet.length - 1].setDownloadComplete();
				emptySet[ emptySet.length - 1].setLastRecord( emptySet[ emptySet.length - 1].getTotalNoOfRecords());

				emptySet[ emptySet.length - 1].setMessage((report.getMessage()));
				return new Response(report.getErrorCode(),
						new StringBuilder(
						String.valueOf(String.valueOf(report
						.getReportName())))
						.append(": ")
						.append(report.getMessage()).toString(),
						emptySet);
			}

		}
		catch( SQLException sqlEx )
		{
			belmebexLogger.warn( new StringBuilder(
			"TradeAnywhereExecution.getDealerWiseNetPositionReport: Exception occurred " )
			.append( sqlEx.getLocalizedMessage()).toString(), sqlEx);
			// checkSQLStatus receives clientCode twice here. When it returns true the response
			// carries the DB-failure code; otherwise it is a -1 "No Record Found" response.
			if( checkSQLStatus( sqlEx, report.clientCode, report.clientCode ) )
			return new Response( DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError( report ) );
			else
			return new Response( -1, new StringBuilder(
			"1020^-1^TradeAnywhereExecution.getDealerWiseNetPositionReport:  No Record Found.." )
			.append( sqlEx.getLocalizedMessage()).toString(), null );
		}
		catch (Exception e)
		{
			belmebexLogger.warn( new StringBuilder(
			"TradeAnywhereExecution.getDealerWiseNetPositionReport: Exception occurred " )
			.append( e.getLocalizedMessage()).toString());
			// Any other failure, such as a null field, is reported to the client as "No Record
			// Found" with no data.
			return new Response(-1,"1020^-1^TradeAnywhereExecution.getDealerWiseNetPositionReport:  No Record Found...", null );
		}
	}
	/**
	 * This method handles requests for Detail obligation Report
	 */
	public Response getDetailObligationReport(TradeAnywhereReport report, Connection conn,Object bI)
	{
		ResultSet rs=null;
		Response response = null;
		CallableStatement callStoredProc = null;
		// The procedure takes seven parameters: five inputs, then the error code as SMALLINT and
		// the message as VARCHAR.
		String sqlObligation = "{call OREDetailedOBLReport_CTCL(?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		

		try
		{
			belmebexLogger.debug(new StringBuilder("getDetailObligationReport: User ").append(report.requestedBy).append(" requested for report.").toString());
			callStoredProc = conn.prepareCall(sqlObligation);

			callStoredProc.setString(1, report.requestedBy);
			callStoredProc.setString(2, report.clientCode);
			callStoredProc.setString(3, report.exchange);
			callStoredProc.setString(4, report.scrip);
			callStoredProc.setInt(5, report.source);
			callStoredProc.registerOutParameter(6, Types.SMALLINT);
			callStoredProc.registerOutParameter(7,Types.VARCHAR);

			rs=callStoredProc.executeQuery();
			
			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
			if (rs != null)
			{
				if (reports.processResultSet(rs))
				{
					report.setErrorCode(callStoredProc.getInt(6));
					report.setMessage((String) callStoredProc.getString(7));
				}
			}

			//Close statement and other objects
			callStoredProc.close();
			callStoredProc=null;
			if (rs != null)
				rs = null;

			if (report.getErrorCode() != 0)
			{
				belmebexLogger
				.warn(new StringBuilder(
						"getDetailObligationReport: User ")
						.append(
								report.requestedBy).append(
								"'s request for report failed with message ").append(
										report.getMessage()).append( " in ").append( (System.currentTimeMillis() - tm) )
										.append( "ms.").toString());
			}
			else
				belmebexLogger
				.info( new StringBuilder( "getDetailObligationReport: User "  )
				.append( report.requestedBy).append(
				"'s request for report was successful in ").append(
						( System.currentTimeMillis()
								- tm) ).append(
										"ms.").toString());
			if (bI != null)
			{
			   ((BufferInterface)bI).clearBuffer();
			}
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			if (reports.getRowSet().size() > 0 && report.getErrorCode() == 0) 
				 response = getResponse(reports);
			else
			{
				Report[] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();

				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords( report.getTotalNoOfRecords());
				rpt.setLastRecord( report.getTotalNoOfRecords() / 1);
				rpt.setResultList(new ArrayList());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				emptySet[0] = rpt;
				emptySet[ emptySet.length - 1].setDownloadComplete();
				emptySet[ emptySet.length - 1].setLastRecord( emptySet[ emptySet.length - 1].getTotalNoOfRecords());

				emptySet[ emptySet.length - 1].setMessage((report.getMessage()));
				response = new Response(report.getErrorCode(),
						new StringBuilder(
						String.valueOf(String.valueOf(report
						.getReportName())))
						.append(": ")
						.append(report.getMessage()).toString(),
						emptySet);
			}
			return response;

		}
		catch( SQLException sqlEx )
		{
			belmebexLogger.warn( new StringBuilder( "TradeAnywhereExecution.getDetailObligationReport: Exception occurred " ).append( sqlEx.getLocalizedMessage()).toString(), sqlEx);
			if( checkSQLStatus( sqlEx, report.clientCode, report.clientCode ) )
				return new Response( DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError( report ) );
			else
			{
				response = new Response( -1, "TradeAnywhereExecution.getDetailObligationReport:  No Record Found...", null );
				return response;
			}
		}
		catch (Exception e)
		{
			belmebexLogger.warn( new StringBuilder( "TradeAnywhereExecution.getDetailObligationReport: Exception occurred " ).append( e.getLocalizedMessage()).toString());
			// Unlike the other reports, unexpected failures here go through errorResponse instead
			// of a fixed "No Record Found" message.
			return errorResponse(e);
		}
	}
	/**
	 * This method handles requests for Margin Plus Re-Adjusment Details
	 */
	public Response getMarginPlusReAdjustmentReport(TradeAnywhereReport report, Connection conn,Object bI)
	{
		ResultSet rs=null;
		CallableStatement callStoredProc = null;
		// Out parameters 7 and 8 carry the error code and message. The inputs must stay in the
		// procedure's declared order.
		String sqlNetPosition = "{call OREGetMPReadjustmentDetails(?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try
		{
			belmebexLogger.debug(new StringBuilder( "getMarginPlusAdjustmentReport: User "  )
			.append(report.requestedBy).append(" requested for report.").toString());
			callStoredProc = conn.prepareCall(sqlNetPosition);

			callStoredProc.setString(1, report.clientCode);
			callStoredProc.setString(2, report.exchange);
			callStoredProc.setString(3, report.orderCategory);
			callStoredProc.setString(4, report.sessionNo);
			callStoredProc.setString(5, report.requestedBy);
			callStoredProc.setInt(6, report.source);
			callStoredProc.registerOutParameter(7, Types.INTEGER);
			callStoredProc.registerOutParameter(8,Types.VARCHAR);
			
			rs=callStoredProc.executeQuery();

			TradeAnywhereCachedReport reports = new TradeAnywhereCachedReport();
			if (rs != null)
			{
				if (reports.processResultSet(rs))
				{
					report.setErrorCode(callStoredProc.getInt(7));
					report.setMessage((String) callStoredProc.getString(8));
				}
			}

			//Close statement and other objects
			callStoredProc.close();
			callStoredProc=null;
			if (rs != null)
				rs = null;

			if (report.getErrorCode() != 0)
			{
				belmebexLogger
				.warn(new StringBuilder(
						"getMarginPlusAdjustmentReport: User ")
						.append(
								report.requestedBy).append(
								"'s request for report failed with message ").append(
										report.getMessage()).append(
												" in ").append(
														(System.currentTimeMillis() - tm) )
														.append( "ms.").toString());
			}
			else
				belmebexLogger
				.info( new StringBuilder("getMarginPlusAdjustmentReport: User ")
				.append(
						report.requestedBy).append(
				"'s request for report was successful in ").append(
						( System.currentTimeMillis()
								- tm) ).append(
										"ms.").toString());
			if (bI != null)
			{
			   ((BufferInterface)bI).clearBuffer();
			}
			reports.setErrorCode(report.getErrorCode());
			reports.setMessage(report.getMessage());
			reports.setReportName(report.getReportName());
			if (reports.getRowSet().size() > 0 && report.getErrorCode() == 0) 
				return getResponse(reports);
			else
			{
				Report[] emptySet = new Report[1];
				TradeAnywhereReport rpt = new TradeAnywhereReport();

				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords( report.getTotalNoOfRecords());
				rpt.setLastRecord( report.getTotalNoOfRecords() / 1);
				rpt.setResultList(new ArrayList());
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				emptySet[0] = rpt;
				emptySet[ emptySet.length - 1].setDownloadComplete();
				emptySet[ emptySet.length - 1].setLastRecord( emptySet[ emptySet.length - 1].getTotalNoOfRecords());

				emptySet[ emptySet.length - 1].setMessage((report.getMessage()));
				return new Response(report.getErrorCode(),
						new StringBuilder(
						String.valueOf(String.valueOf(report
						.getReportName())))
						.append(": ")
						.append(report.getMessage()).toString(),
						emptySet);
			}

		}
		catch( SQLException sqlEx )
		{
			belmebexLogger.warn( new StringBuilder(
			"TradeAnywhereExecution.getMarginPlusAdjustmentReport: Exception occurred " )
			.append( sqlEx.getLocalizedMessage()).toString(), sqlEx);
			if( checkSQLStatus( sqlEx, report.clientCode, report.clientCode ) )
			return new Response( DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError( report ) );
			else
			return new Response( -1, new StringBuilder(
			"1020^-1^TradeAnywhereExecution.getMarginPlusAdjustmentReport:  No Record Found.." )
			.append( sqlEx.getLocalizedMessage()).toString(), null );
		}
		catch (Exception e)
		{
			belmebexLogger.warn( new StringBuilder(
			"TradeAnywhereExecution.getMarginPlusAdjustmentReport: Exception occurred " )
			.append( e.getLocalizedMessage()).toString());
			return new Response(-1,"1020^-1^TradeAnywhereExecution.getMarginPlusAdjustmentReport:  No Record Found...", null );
		}
	}

	/**
	 * Handles request on Margin Plus Re-Adjustment Order Request.
	 */
	public Response placeReAdjustmentOrder(TradeAnywhereOrder order, Connection conn)
	{
		String packetToQueue=null;
		String QueueNumber = "0";
		int queueCount = 0;
		String queueName = null;
		boolean status = false;
		Response response = null;
		CallableStatement callStoredProc = null;
		String sqlReAdjustmentOrder = " {call OREUpdateMPReadjustmentDetails (?,?,?,?,?,?,?,?,?,?,?)}";
		String tranIDs=null;
		StringBuilder rejectedIds = new StringBuilder();
		long tm = System.currentTimeMillis();
		
		try
		{
			belmebexLogger.debug(new StringBuilder( "placeReAdjustmentOrder: Request received for user " )
			.append(order.getClientCode()).append(" for ").append( order.getExchange()).append(" for tran id = ").append(order.getTranID()).toString());

			callStoredProc = conn.prepareCall(sqlReAdjustmentOrder);
			
			// getTranID must be a decimal integer; otherwise NumberFormatException is caught by
			// the generic handler and a -1 response is returned.
			callStoredProc.setInt(1, Integer.parseInt(order.getTranID()));
			callStoredProc.setString(2, order.getOrderPlacedBy());
			callStoredProc.setInt(3, order.getSource());
			callStoredProc.setString(4,order.getSessionNo());
			callStoredProc.registerOutParameter(5, Types.INTEGER);
			callStoredProc.registerOutParameter(6, Types.VARCHAR);
			callStoredProc.registerOutParameter(7, Types.INTEGER);
			callStoredProc.registerOutParameter(8, Types.INTEGER);
			callStoredProc.registerOutParameter(9, Types.VARCHAR);
			callStoredProc.registerOutParameter(10, Types.VARCHAR);
			callStoredProc.registerOutParameter(11,Types.VARCHAR);
			callStoredProc.execute();

			order.setErrorCode(callStoredProc.getInt(5));
			order.setMessage((String) callStoredProc.getString(6));
			// Out parameters 7 to 11 are read even when the error code is nonzero; they are only
			// used on success.
			int packetCount = callStoredProc.getInt(7);
			queueCount=callStoredProc.getInt(8);
			packetToQueue = callStoredProc.getString(9);
			QueueNumber = callStoredProc.getString(10);
			tranIDs = callStoredProc.getString(11);

			if (order.getErrorCode() != 0)
			{
				belmebexLogger
				.debug(new StringBuilder(
						"placeReAdjustmentOrder: User ")
						.append(order.getClientCode())
						.append("'s request for cance order failed with message ")
						.append(order.getMessage()).append( " in ").append((System.currentTimeMillis() - tm) )
						.append( "ms.").toString());

			}
			else
			{
				belmebexLogger
				.info( new StringBuilder("placeReAdjustmentOrder: User ")
				.append(order.getClientCode()).append(
				"'s request for cancel order was successful in ").append(
						( System.currentTimeMillis()
								- tm) ).append(
										"ms.").toString());
				
			    // Runs only when the stored procedure reported success and at least one packet is
			    // due. packetToQueue != "" compares references, so an empty string from the driver
			    // may still pass; the split below then yields a single empty packet.
			    if ( packetCount > 0 && packetToQueue != null && packetToQueue != "" )
				{
			    	// Queue numbers, packets and tran ids come back as parallel '$'-separated
			    	// lists, matched by index. Each list must hold at least packetCount entries,
			    	// or indexing below throws and the outer catch returns a -1 response. For
			    	// example "1$2" with packetCount 2 gives queues "1" and "2".
			    	String [] queuename = QueueNumber.split("\\$", 0);
			    	String [] packets = packetToQueue.split("\\$", 0);
		            String [] tranIds = tranIDs.split("\\$", 0);
			    	 for( int i = 0; i < packetCount; i++ )
		                {
			    		// The queue name is the lower-cased exchange followed by the trimmed queue
			    		// number, e.g. exchange "NSE" with number " 3" gives "nse3".
			    		queueName = new StringBuilder(String.valueOf( order.getExchange().toLowerCase() ) ).append(queuename[i].trim()).toString();
			    		if(queueName  != null)
			    		{
			    			// tradeSendToQueue is never assigned in this class, so it must be set
			    			// before this runs or the send throws and the outer catch answers.
			    			status = tradeSendToQueue.MQSend(packets[i], queueName );
			    		}
			    		
	   	                // status keeps its last value across iterations, so it is only meaningful
	   	                // because it is reassigned on every pass.
	   	                if( status )
	                        belmebexLogger.debug("Message sent to queue successfully");
	   	                else
	   	                {
	   	                // Each failed packet adds its tran id plus a trailing '$', e.g. ids 101
	   	                // and 103 failing give "101$103$".
	   	                rejectedIds.append(new StringBuilder(String.valueOf(tranIds[i])).append("$").toString());
	   	                }
	   	            }
			    	// A single rejected id is at least two characters long (id plus '$'), so
			    	// length > 1 detects any failure.
			    	if( rejectedIds !=null  && rejectedIds.toString().trim().length() > 1)
	   	            {
				    		belmebexLogger.warn("Message Sending failed...");
				    		
				    	    try
				    	    {
				    	    	// On any send failure the rejected tran ids are handed back to the
				    	    	// database, and the caller gets -99800 whatever error code that
				    	    	// call returns.
				    	    	sqlReAdjustmentOrder = " {call OREMPOrderRequestReject (?,?,?,?)}";
				    	    	
								callStoredProc = conn.prepareCall(sqlReAdjustmentOrder);
								
								// Uses the request's own tran id, not the rejected ones; those
								// travel in parameter 2.
								callStoredProc.setInt(1, Integer.parseInt(order.getTranID()));
								callStoredProc.setString(2, rejectedIds.toString());
								callStoredProc.registerOutParameter(3, Types.INTEGER);
								callStoredProc.registerOutParameter(4, Types.VARCHAR);
								callStoredProc.execute();

								order.setErrorCode(callStoredProc.getInt(3));
								order.setMessage("Operation failed due to system internal queue error, kindly try after some time.");

								//Close statement and other objects
								callStoredProc.close();
								callStoredProc=null;

								
								
								if( order.getErrorCode()==0)
				    		    {
				    		    belmebexLogger.debug(new StringBuilder("Error while placing Order in Queue :").append(queueName).toString());
					    		    
					    		}
								response = new Response(-99800, "Place Re-AdjustmentOrder rejected due to system error, kindly try after some time.", order);

						    	// Returns without reaching the close at the end of the method; the
						    	// reject statement has already been closed above.
						    	return response;
				    	    }
				    	    catch (Exception e)
				    	    {
				    	      belmebexLogger.warn( new StringBuilder( "TradeAnywhereExecution.placeReAdjustmentOrder: Exception occurred " ).append( e.getLocalizedMessage()).toString());
				    	      return new Response(-1, new StringBuilder( "1010^-1^TradeAnywhereExecution.placeReAdjustmentOrder: Exception occurred " ) .append( e.getLocalizedMessage()).toString(), null );
				    	    }
	   		    	     
	   		    	  
	   	            }
				}
			}
			// Closes the update statement on every path that does not reject, including a failed
			// update and a run with no packets.
			callStoredProc.close();
			callStoredProc=null;

			response = new Response(order.getErrorCode(), order.getMessage(), order );
			return response;
		}
		catch( SQLException sqlEx )
		{
			belmebexLogger.warn( new StringBuilder( "TradeAnywhereExecution.placeReAdjustmentOrder: Exception occurred " ).append( sqlEx.getLocalizedMessage()).toString(), sqlEx);
			if( checkSQLStatus( sqlEx, order.getClientCode(), order.getOrderPlacedBy() ) )
			return new Response( DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError( order ) );
			else
			return new Response( -1, new StringBuilder( "1010^-1^TradeAnywhereExecution.placeReAdjustmentOrder: Exception occurred " ) .append( sqlEx.getLocalizedMessage()).toString(), null );
		}
		catch (Exception e)
		{
			belmebexLogger.warn( new StringBuilder( "TradeAnywhereExecution.cancelOrder: Exception occurred " ).append( e.getLocalizedMessage()).toString());
			return new Response(-1, new StringBuilder( "1010^-1^TradeAnywhereExecution.placeReAdjustmentOrder: Exception occurred " ).append( e.getLocalizedMessage()).toString(), null );
		}
	}

}
