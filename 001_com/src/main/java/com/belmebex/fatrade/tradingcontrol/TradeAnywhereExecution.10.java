package com.belmebex.fatrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class TradeAnywhereExecution extends FinalExecution
{
	private static BelmebexLogger belmebexLogger =  BelmebexLoggerFactory.getBelmebexLogger( TradeAnywhereExecution.class ) ;

	private TradeAnywhereOrderToQueue tradeSendToQueue;
	
	public Response cancelAllOrders(TradeAnywhereOrder order,java.sql.Connection connection)
	{
		java.sql.CallableStatement callStoredProc = null;
		String sqlCancelOrder = null;
		String sqlCancelAllOrder = " {call ORECancelAllOrders (?,?,?,?,?,?,?,?,?,?,?,?)}";

		long tm = 0;
		String tranID = null;
		java.lang.String packetToQueue = null;
		StringBuffer successBuf = new StringBuffer(); 
		StringBuffer failureBuf = new StringBuffer();
		java.util.StringTokenizer tokenizer = null;
		boolean status = false;
		String queueName = null;
		int QueueNumber = 0;
		tm = System.currentTimeMillis();
		// the order's tranID holds several tranIDs separated by '^'
		tokenizer = new java.util.StringTokenizer(order.getTranID(),"^");
		try
		{
			belmebexLogger.debug( "CancelAllOrders: Request received for user " + order.getClientCode() ) ;
			while(tokenizer.hasMoreTokens())
			{				
				tranID = tokenizer.nextToken();
				// A new statement is prepared for every token and closed at the end of the loop
				// body. If anything throws mid-loop, the open statement is left to the connection,
				// and tokens already processed stay cancelled in the database.
				callStoredProc = connection.prepareCall(sqlCancelAllOrder);
				callStoredProc.setString( 1 ,order.getSessionNo());
				callStoredProc.setString( 2 ,tranID);
				callStoredProc.setString( 3 ,order.getOrderPlacedBy());
				callStoredProc.setInt( 4 ,order.getSource());
				callStoredProc.setString( 5 ,order.getBuySellIndicator());
				callStoredProc.registerOutParameter( 6 ,java.sql.Types.INTEGER);
				callStoredProc.registerOutParameter( 7 ,java.sql.Types.VARCHAR);
				// Parameters 8 and 9 are sent as empty strings and parameter 10 as the literal
				// "MAR". These positions must match the procedure's parameter order.
				callStoredProc.setString(8,"");
				callStoredProc.setString( 9 ,"");
				callStoredProc.setString( 10 ,"MAR");
				callStoredProc.registerOutParameter(11,java.sql.Types.VARCHAR);
				callStoredProc.registerOutParameter(12,java.sql.Types.INTEGER);

				callStoredProc.execute();
	
				order.setErrorCode(callStoredProc.getInt(6));
				// Out parameter 7 is stored as the exchange. It is used as the failure message on
				// error and, on success, as the prefix of the queue name.
				order.setExchange(callStoredProc.getString(7));
				packetToQueue = callStoredProc.getString(11);
				QueueNumber = callStoredProc.getInt(12);

				if(order.getErrorCode() != 0)
				{
					belmebexLogger.debug( "cancelOrder: User " + order.getClientCode() + "'s request for cancel order failed with message " + order.getExchange() + " in " + (System.currentTimeMillis() - tm) + "ms." ) ;
					order.setMessage(callStoredProc.getString(7));
					failureBuf.append(tranID);
					failureBuf.append(",");
				}
				else
				{
					belmebexLogger.info( "cancelOrder: User " + order.getClientCode() + "'s request for cancel order was successful in " + (System.currentTimeMillis() - tm) + "ms." ) ;
					// A successful cancel with no packet is only logged. Its tranID is added to
					// neither list, so it is missing from the response text.
					if(packetToQueue != null && !packetToQueue.equals(""))
					{						
						
						// The queue name is the lower-cased exchange plus the queue number, for
						// example "ABC" and 3 give "abc3". This concatenation can never be null,
						// so the check below always passes. A null exchange throws here instead.
						queueName = order.getExchange().toLowerCase() + QueueNumber;
						
						if( queueName != null)
						status = tradeSendToQueue.MQSend(packetToQueue,queueName);

						if( status )
						{
							belmebexLogger.debug( "Message sent to queue successfully" );
							successBuf.append(tranID);
							successBuf.append(",");
						}
						else
						{
							// Reject the cancel request when the packet could not be queued
							try{
								sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
								// This reassigns callStoredProc, so the close() after this branch
								// closes the reject statement and not the cancel statement it
								// replaced.
								callStoredProc = connection.prepareCall(sqlCancelOrder);
								callStoredProc.setString(1,tranID);
								callStoredProc.setString(2, order.getExchange());
								callStoredProc.setInt(3,-99802);
								callStoredProc.setString(4,"Error while placing Order in Queue");
								callStoredProc.registerOutParameter(5,java.sql.Types.INTEGER);
								callStoredProc.registerOutParameter(6,java.sql.Types.VARCHAR);
								
								callStoredProc.execute();
								
								order.setErrorCode(callStoredProc.getInt(5));
								order.setMessage(callStoredProc.getString(6));
								
								if( order.getErrorCode() == 0 )
									belmebexLogger.debug("Error while placing Order in Queue") ;
								failureBuf.append(tranID);
								failureBuf.append(",");
								
							}catch( Exception eR ) {
								belmebexLogger.warn( "TradeAnywhereExecution.CancelOrder: Exception occurred " + eR.getLocalizedMessage() ) ;
								
							}
							
						}
					}
					else 
					{
						belmebexLogger.warn("TradeAnywhereExecution.CancelOrder : No Response String got for Cancelling the Order of TranID :"+ tranID);
					}					
				}
				callStoredProc.close();
				callStoredProc = null;
			}
			
			// Both outcomes return code 0. Callers can tell partial failure only from the message,
			// which lists the failed tranIDs with a trailing comma.
			if(failureBuf.length() == 0)
			{
				return new Response(0,successBuf.toString() + " is Cancelled Successfully",order);				
			}
			else
			{
				return new Response(0,"TranID " + failureBuf.toString() + " has error in Cancelling the Order ",order);				
			}
			
			
			
		} catch(SQLException sqlEx) {
			belmebexLogger.warn( "TradeAnywhereExecution.cancelAllOrders: Exception occurred " + sqlEx.getLocalizedMessage() , sqlEx ) ;
			
			// checkSQLStatus decides whether this SQL error counts as a database failure. Only
			// that case returns DBFAILEDRESPONSECODE with getResponseForDBError. Other SQL errors
			// return -1 and a null payload.
			boolean dbFailedError = checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy());
			
			if(dbFailedError)
			{
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			else
			{
				return new Response(-1,"TradeAnywhereExecution.cancelAllOrders: Exception occurred " + sqlEx.getLocalizedMessage(),null);
			}

		} catch( Exception e ){
			belmebexLogger.warn( "TradeAnywhereExecution.cancelAllOrders: Exception occurred " + e.getLocalizedMessage() ) ;
			return errorResponse( e ) ;
		}
	}	

	
	public Response placeSpreadOrder( TradeAnywhereSpreadOrder order, java.sql.Connection connection )
	{
		CallableStatement callStoredProc = null;
		// OREAddOrder takes 47 parameters: 44 inputs followed by 3 outputs. Every index below must
		// stay in step with the procedure signature.
		String sqlPlaceSpreadOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}" ;
		long tm = System.currentTimeMillis() ;
		try {
			
            belmebexLogger.debug( "placeSpreadOrder: Request received for user "+ order.getClientCode() +" for "+order.getExchange()+"."+ order.getScrip()) ;
            
            callStoredProc = connection.prepareCall( sqlPlaceSpreadOrder ) ;
            callStoredProc.setString( 1, order.getSessionNo() ) ;
            callStoredProc.setString( 2, order.getClientCode() ) ;
            callStoredProc.setInt( 3, order.getSource() ) ;
            callStoredProc.setString( 4, order.getAccRefCode() ) ;
            callStoredProc.setString( 5, order.getTradingAccount() ) ;
            callStoredProc.setString( 6, order.getPassword() ) ;
            callStoredProc.setString( 7, order.getExchange() ) ;
            callStoredProc.setString( 8, order.getScrip() ) ;
            callStoredProc.setInt( 9, order.getQuantity() ) ;
            callStoredProc.setDouble( 10, order.getPrice() ) ;
            callStoredProc.setString( 11, order.getMarket() ) ;
            callStoredProc.setString( 12, order.getOrderTerms() ) ;
            callStoredProc.setString( 13, order.getBuySellIndicator() ) ;
            callStoredProc.setString( 14, order.getBuySellType() ) ;
            callStoredProc.setDouble( 15, order.getTriggerPrice() ) ;
            callStoredProc.setInt( 16, order.getMinQuantity() ) ;
            callStoredProc.setString( 17, order.getDeliveryTerms() ) ;
            callStoredProc.setString( 18, order.getSingleFillIndicator() ) ;
            callStoredProc.setString( 19, order.getTermValidity() ) ;
            callStoredProc.setString( 20, order.getMarketSegment() ) ;
            callStoredProc.setString( 21, order.getCurrency() ) ;
            callStoredProc.setString( 22, order.getOrderPlacedBy() ) ;
            callStoredProc.setString( 23, order.getRemarks() ) ;
            callStoredProc.setString( 24, order.getAuctionNo() ) ;
            callStoredProc.setString( 25, order.getCounterPartyBrokerID() ) ;				
            callStoredProc.setInt( 26, order.getDisclosedQuantity() ) ;
            callStoredProc.setInt( 27, order.getMatchedInd() ) ;
            callStoredProc.setString( 28, order.productType );
            callStoredProc.setString( 29, order.orderType );

            callStoredProc.setString( 30 , order.getScrip2());
            callStoredProc.setString( 31 , order.AMOBulkIndicator ) ;
            callStoredProc.setString( 32 , order.deliveryFlag ) ;
            callStoredProc.setInt( 33 , order.AONFlag);

            // second and third legs of the spread
			callStoredProc.setString( 34 , order.getScrip3());
			callStoredProc.setString( 35 , order.getBuySellInd2());
			callStoredProc.setString( 36 , order.getBuySellInd3());
			callStoredProc.setString( 37 , order.getProductType2());
			callStoredProc.setString( 38 , order.getProductType3());
			callStoredProc.setInt( 39 , order.getQuantity2());
			callStoredProc.setInt( 40 , order.getQuantity3());
			callStoredProc.setDouble( 41 , order.getPrice2());
			callStoredProc.setDouble( 42 , order.getPrice3());
			callStoredProc.setString( 43 , order.getMarket2());
			callStoredProc.setString( 44 , order.getMarket3());
            
            callStoredProc.registerOutParameter( 45, java.sql.Types.INTEGER ) ;
            // The new tranID is registered as DECIMAL but read with getInt, so any fractional part
            // is dropped before it is turned into a string.
            callStoredProc.registerOutParameter( 46, java.sql.Types.DECIMAL) ;
            callStoredProc.registerOutParameter( 47, java.sql.Types.VARCHAR) ;				
            
            callStoredProc.execute() ;
            
            order.setErrorCode( callStoredProc.getInt( 45 ) ) ;
            order.setTranID(callStoredProc.getInt( 46 )+"");
            order.setMessage( callStoredProc.getString( 47 ) ) ;
            
            if(order.getErrorCode() != 0)
            {
               belmebexLogger.debug("placeSpreadOrder: User "+order.getClientCode()+"'s request for placing spread order failed with message "+order.getMessage()+" in "+(System.currentTimeMillis() - tm)+"ms.");
            }
            else
            {
                belmebexLogger.info( "placeSpreadOrder: User " + order.getClientCode() + "'s request for placing spread order was successful with tranID = " + order.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms." ) ;        		
            }
            
            callStoredProc.close() ;
            callStoredProc = null ;
            
            // The procedure's own error code and message are passed back unchanged, so a non-zero
            // code here is a business rejection, not an exception.
            return new Response( order.getErrorCode(), order.getMessage(), order ) ;
            
		} catch(SQLException sqlEx){
			belmebexLogger.warn( "TradeAnywhereExecution.placeSpreadOrder: Exception occurred " + sqlEx.getLocalizedMessage() , sqlEx ) ;
			
			boolean dbFailedError = checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy());
			
			if(dbFailedError)
			{
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			else
			{
				return new Response(-1,"TradeAnywhereExecution.placeSpreadOrder: Exception occurred " + sqlEx.getLocalizedMessage(),null);
			}

		} catch( Exception e ){
			belmebexLogger.warn( "TradeAnywhereExecution.placeSpreadOrder: Exception occurred " + e.getLocalizedMessage() ) ;
			return errorResponse( e ) ;
		}	
	}
	
	public Response submitTradeDeliveryOrder(TradeAnywhereOrder order,java.sql.Connection connection)
	{
		CallableStatement callStoredProc = null;
		// Converts a margin position to delivery through OREConvertMarginToDelivery. Several order
		// fields are parsed as numbers for this call.
		String sqlTradeDeliveryOrder = " {call OREConvertMarginToDelivery (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = 0;
		tm = System.currentTimeMillis();
		
		try
		{
			belmebexLogger.debug( "submitTradeDeliveryOrders: Request received for user " + order.getClientCode() ) ;

			callStoredProc = connection.prepareCall(sqlTradeDeliveryOrder);
			callStoredProc.setString( 1 ,order.getSessionNo());
			callStoredProc.setInt( 2 ,order.getSource());
			callStoredProc.setString( 3 ,order.getPassword());
			callStoredProc.setString( 4 ,order.getExchange());

			// The tranID must be a single integer here, unlike the '^'-separated list used by
			// cancelAllOrders. A value that is not numeric throws NumberFormatException, which is
			// handled by the generic catch.
			callStoredProc.setInt(5,Integer.parseInt(order.getTranID()));
			callStoredProc.setString( 6 ,order.getClientCode());
			callStoredProc.setString( 7 ,order.getTradingAccount());
			callStoredProc.setString( 8 ,order.getMarketSegment());
			callStoredProc.setString( 9 ,order.getScrip());
			callStoredProc.setString( 10 ,order.getBuySellIndicator());
			callStoredProc.setInt( 11 ,order.getQuantity());
			callStoredProc.setDouble( 12 ,order.getPrice());
			// orderTerms, remarks and auctionNo are parsed as int, double and int. Each must hold
			// a numeric string or the call is never made.
			callStoredProc.setInt(13,Integer.parseInt(order.getOrderTerms()));
			callStoredProc.setDouble( 14 ,Double.valueOf(order.getRemarks()).doubleValue());
			callStoredProc.setInt(15,Integer.parseInt(order.getAuctionNo()));
			callStoredProc.setString( 16 , order.productType ) ;
			callStoredProc.setString( 17, order.deliveryFlag);
			callStoredProc.registerOutParameter( 18 , java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter( 19 , java.sql.Types.VARCHAR);
			
			callStoredProc.execute();
			
			order.setErrorCode(callStoredProc.getInt(18));
			order.setMessage(callStoredProc.getString(19));
			
			if(order.getErrorCode() != 0)
			{
				// remarks holds the numeric value sent as parameter 14, so these log lines print
				// that number as the request.
				belmebexLogger.debug( "submitTradeDeliveryOrders: User " + order.getClientCode() + "'s request for " + order.getRemarks() + " failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms." ) ;
			}
			else
			{
				belmebexLogger.info( "submitTradeDeliveryOrders: User " + order.getClientCode() + "'s request for " + order.getRemarks() + " was successful in " + (System.currentTimeMillis() - tm) + "ms." ) ;
			}
			callStoredProc.close();
			callStoredProc = null;
			return new Response(order.getErrorCode(),order.getMessage(),order);

		} catch(SQLException sqlEx) {
			belmebexLogger.warn( "TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred " + sqlEx.getLocalizedMessage() , sqlEx ) ;

			boolean dbFailedError = checkSQLStatus(sqlEx,order.getClientCode(),order.getOrderPlacedBy());
			
			if(dbFailedError)
			{
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(order));
			}
			else
			{
				return new Response(-1,"TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred " + sqlEx.getLocalizedMessage(),null);
			}

		} catch( Exception e ){
			belmebexLogger.warn( "TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred " + e.getLocalizedMessage() ) ;
			return errorResponse( e ) ;
		}
	}		

	
	/**
	 * Runs OREClientSPANMIS and splits the buffered result pages into one Report each. The last
	 * page is marked as download complete. SQL errors go through checkSQLStatus and other
	 * exceptions through errorResponse.
	 */
	public Response getSpanDetails( TradeAnywhereReport report, java.sql.Connection connection, Object ifElement )
	{
		ResultSet rs = null;
		java.sql.CallableStatement callStoredProc = null;

		String sqlSpanDetails = "{call OREClientSPANMIS(?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();

		try
		{
			belmebexLogger.debug( "getSpanDetails: User " + report.requestedBy + " requested for report." ) ;
			callStoredProc = connection.prepareCall(sqlSpanDetails);
			
			callStoredProc.setString( 1 ,report.sessionNo);
			callStoredProc.setString( 2 ,report.clientCode);
			callStoredProc.setString( 3 ,report.tradingAccount);			
			callStoredProc.setString( 4 ,report.scrip);
			callStoredProc.setString( 5 ,report.orderBY);
			callStoredProc.setString( 6 ,report.requestedBy);
			callStoredProc.setInt( 7, report.source);
			callStoredProc.registerOutParameter( 8 ,java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter( 9 ,java.sql.Types.VARCHAR);

			// executeQuery is used because OREClientSPANMIS returns a result set as well as its
			// out parameters. The out values are read only after the rows have been processed.
			rs = callStoredProc.executeQuery();
			if(rs != null)
			{
				// The out parameters 8 and 9 are read only when processResultSet returns true.
				// Otherwise the report keeps whatever error code and message it already had, and
				// that value drives the log branch and the response below.
				if(report.processResultSet(rs))
				{
					report.setErrorCode(callStoredProc.getInt(8));
					report.setMessage(callStoredProc.getString(9));
				}
			}

			if(report.getErrorCode() != 0)
			{
				belmebexLogger.debug( "getSpanDetails: User " + report.requestedBy + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms." ) ;
			}
			else
			{
				belmebexLogger.info( "getSpanDetails: User " + report.requestedBy + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms." ) ;
			}
			
			callStoredProc.close();
			callStoredProc = null;
			
			if(rs != null)
				rs = null;


			// ifElement is cast to BufferInterface without a type check, so any non-null value of
			// another type throws ClassCastException here, after the procedure has already run.
			if(ifElement != null)
			{
				((BufferInterface)ifElement).clearBuffer();
			}
			
			// one report per buffered page of results
			Report[] reportList = new Report[report.getTempList().size()];
			int s = reportList.length;
			for(int i=0;i < reportList.length;i++)
			{
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Pages get lastRecord = total / s, and s drops by one per page. With 100 records
				// over 4 pages that is 25, 33, 50 and 100, so only the final page reports the full
				// total.
				rpt.setLastRecord((report.getTotalNoOfRecords()/(s--)));
				rpt.setResultList((List)report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());

				reportList[i] = rpt;

			}
			
			if(reportList.length > 1)
			{
				reportList[reportList.length - 1].setDownloadComplete();

				return new Response(report.getErrorCode(),report.getReportName() + ": " + report.getMessage(),reportList);
			}
			else
			{
				// With a single page the loop already set lastRecord to total / 1, so this
				// assignment repeats the same value.
				reportList[reportList.length - 1].setDownloadComplete();
				reportList[reportList.length - 1].setLastRecord(reportList[reportList.length - 1].getTotalNoOfRecords());

				return new Response(report.getErrorCode(),report.getReportName() + ": " + report.getMessage(),reportList);
			}

		} catch(SQLException sqlEx) {
			belmebexLogger.warn( "TradeAnywhereExecution.OREClientSPANMIS: Exception occurred " + sqlEx.getLocalizedMessage() , sqlEx ) ;

			boolean dbFailedError = checkSQLStatus(sqlEx,report.clientCode,report.requestedBy);
			
			if(dbFailedError)
			{
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
			}
			else
			{
				return new Response(-1,"TradeAnywhereExecution.OREClientSPANMIS:  No Record Found...",null);
			}

		} catch( Exception e ){
			belmebexLogger.warn( "TradeAnywhereExecution.OREClientSPANMIS: Exception occurred " + e.getLocalizedMessage() ) ;

			return errorResponse( e ) ;
		}

	}
}
