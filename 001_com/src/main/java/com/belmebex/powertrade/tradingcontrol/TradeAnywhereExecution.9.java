package com.belmebex.powertrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.messaging.MSMQMessageRelayer;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.messaging.UDPMessageRelayer;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

public class TradeAnywhereExecution extends FinalExecution 
{
    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
    /**
     * Used by cancelAllOrders to send cancel packets. It is never assigned in this class, so it
     * must be set before that method runs.
     */
    private TradeAnywhereOrderToQueue tradeSendToQueue;
    /**
     * Selects the relay used when converting a product: "true" (case-insensitive) picks MSMQ, and
     * anything else, including null, picks UDP.
     */
    String isQueue="true";
    //Report execution namely get2L3LActivityLog
    public Response get2L3LActivityLog(TradeAnywhereReport report, Connection conn, Object bufferObj) 
    {
        ResultSet rs = null;
        CallableStatement callStoredProc=null;
        String sql2L3LActivityLog="{call OREClientActivity2L3LMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try
        {
            
            belmebexLogger.debug("get2L3LActivityLog: User " + report.getRequestedBy() + " requested for report.");
            
            callStoredProc = conn.prepareCall(sql2L3LActivityLog);
            
            callStoredProc.setString(1,report.getSessionNo());
            callStoredProc.setString(2,report.getClientCode());
            callStoredProc.setString(3,report.getTradingAccount());
            callStoredProc.setString(4,report.getExchange());
            callStoredProc.setString(5,report.getGroup());
            callStoredProc.setString(6,report.getScrip());
            callStoredProc.setString(7,report.getReportDate());
            callStoredProc.setString(8,report.getOrderBY());
            callStoredProc.setInt(9,report.getSource());
            callStoredProc.setString(10,report.getRequestedBy());
            callStoredProc.setInt(11, report.getReportType());
            callStoredProc.setString(12, report.getOrderType());
            callStoredProc.setString(13, report.getOrderCategory());
            callStoredProc.registerOutParameter(14,Types.INTEGER);
            callStoredProc.registerOutParameter(15,Types.VARCHAR);
            
            rs =callStoredProc.executeQuery();
            
            // Out parameters 14 and 15 are read only after the result set has been processed. If
            // processing fails or returns false, the report keeps its earlier error code and
            // message.
            if(rs != null && report.processResultSet(rs, true))
            {
                report.setErrorCode(callStoredProc.getInt(14));
                report.setMessage(callStoredProc.getString(15));
            }
            
            if ( report.getErrorCode() != 0)
            {
                belmebexLogger.debug("get2L3LActivityLog: User " + report.getRequestedBy() + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            }
            else
            {
                belmebexLogger.info("get2L3LActivityLog: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }
            
            callStoredProc.close();
            callStoredProc =null;
            
            if(rs!=null)
            {
                rs = null;     
            }
            // bufferObj must implement BufferInterface or the cast throws. That exception is
            // caught by the generic handler and turned into a "No Records Found" response.
            if(bufferObj != null)
            {
                ((BufferInterface)bufferObj).clearBuffer();
            }
            
            // The response code mirrors the stored procedure's error code. The message is prefixed
            // with the report name.
            Response response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), report);
            
            return response;
        }
        catch(SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.get2L3LActivityLog: Exception occurred " + sqlEx.getLocalizedMessage());
            // checkSQLStatus decides whether the SQL error counts as a database failure, which
            // gets the DB-failed code and body. Any other SQL error is reported as "No Record
            // Found".
            if(checkSQLStatus(sqlEx, report.getClientCode(), report.getRequestedBy()))
            {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
            else
            {
                return new Response(-1, "TradeAnywhereExecution.get2L3LActivityLog:  No Record Found...", null);
            }
        }
        catch(Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.get2L3LActivityLog: Exception occurred " + e.getLocalizedMessage());
            return new Response(-1, report.getReportName() + ": " + "No Records Found", null);
        }
    }
    
    /* Function to convert the product of a net position */
    public Response getConvertProduct(TradeAnywhereOrder order, Connection conn)
    {
        CallableStatement callStoredProc = null;
        String sqlConvertToDelivery = "{call OreConvertProductFromNetPosition(?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try
        {
            belmebexLogger.debug("getConvertProduct: User " + order.getClientCode() + " requested for report.");
            
            callStoredProc = conn.prepareCall(sqlConvertToDelivery);

            callStoredProc.setString(1, order.getSessionNo());
            callStoredProc.setString(2, order.getClientCode());
            callStoredProc.setString(3, order.getScrip());
            callStoredProc.setInt(4, order.getSource());
            callStoredProc.setString(5, order.getExchange());
            callStoredProc.setString(6, order.getBuySellType());
            callStoredProc.setInt(7, order.getQuantity());
            // Parameter 8 is always sent as an empty string.
            callStoredProc.setString(8, "");
            callStoredProc.registerOutParameter(9, Types.INTEGER);
            callStoredProc.registerOutParameter(10, Types.VARCHAR);
            callStoredProc.setString(11 , order.getDeliveryFlag()); 
            // The previous product is read straight from the order's field, not through a getter.
            callStoredProc.setString(12 , order.oldModifiedProduct); 
            callStoredProc.setString(13 , order.getTradingAccount()); 
            // execute() returns true only when the first result is a result set. Only then are
            // rows relayed. Out parameters 9 and 10 are read after the rows are consumed.
            if(callStoredProc.execute())
			{
                ResultSet rs = callStoredProc.getResultSet();  
                int cnt=0;
                String revMsg;
                if(rs!=null)
                {
                    while(rs.next())
                    {
                        revMsg=rs.getString(1);
                        // Blank or null rows are skipped. Every other row is a message relayed
                        // through the first trade message relayer.
                        if (revMsg!=null && !(revMsg.trim().equalsIgnoreCase("")) )
                        {
                            // isQueue is initialised to "true", so the MSMQ relayer is used unless
                            // the field is changed. The UDP relayer takes the message as bytes in
                            // the platform default charset.
                            if (isQueue!=null && isQueue.equalsIgnoreCase("true"))
                            {
                                ((MSMQMessageRelayer)serverObj.tradeMessage[0]).addToBuffer(revMsg);
                            }
                            else
                            {
                                ((UDPMessageRelayer)serverObj.tradeMessage[0]).addToBuffer(revMsg.getBytes());
                            }
                        }
                    }
                }
			}
            
            order.setErrorCode(callStoredProc.getInt(9));
            order.setMessage(callStoredProc.getString(10));
            Response response;
            // Both branches return response code 0 with the same processing text. The stored
            // procedure's outcome travels only in the order's error code and message.
            if ( order.getErrorCode() != 0)
            {
                belmebexLogger.debug("getConvertProduct: User " + order.getClientCode() + "'s request for report failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
                
                response = new Response(0, "Product Conversion  Processing..... ", order);
            }
            else
            {
                String tmp = order.getMessage();
                // On success the procedure's message is kept, and a fixed confirmation is appended
                // after it.
                order.setMessage(tmp + ". Product modified successfully");
                belmebexLogger.info("getConvertProduct: User " + order.getClientCode() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
                response = new Response(0, "Product Conversion  Processing..... ", order);
            }
            
            
            callStoredProc.close();
            callStoredProc =null;
            
            return response;
        }
        catch(SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getConvertProduct: Exception occurred " + sqlEx.getLocalizedMessage());
            if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
            {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
            }
            else
            {
                return new Response(-1, "TradeAnywhereExecution.getConvertProduct:  Exception occurred " + sqlEx.getLocalizedMessage(), null);
            }
        }
        catch(Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getConvertProduct: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }
    
    //Report execution namely getClientInformation
    public Response getClientInformation(TradeAnywhereReport report, Connection conn, Object bufferObj) 
    {
        ResultSet rs = null;
        CallableStatement callStoredProc=null;
        String sqlClientInformation="{call OREClientDealerMap(?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try
        {
            belmebexLogger.debug("getClientInformation: User " + report.getRequestedBy() + " requested for report.");
            
            callStoredProc = conn.prepareCall(sqlClientInformation);
            
            callStoredProc.setString(1,report.getSessionNo());
            callStoredProc.setString(2,report.getClientCode());
            callStoredProc.setInt(3,report.getSource());
            callStoredProc.setString(4,report.getRequestedBy());
            callStoredProc.setString(5, null);
            callStoredProc.setString(6, report.getLastUpdationDate());
            callStoredProc.setString(7, report.getLastUpdationTime());
            callStoredProc.registerOutParameter(8,Types.INTEGER);
            callStoredProc.registerOutParameter(9,Types.VARCHAR);
            // Parameter 5 is always sent as null, as the log text shows.
            belmebexLogger.info("Paramenter Values 1 -> " + report.getSessionNo() + " 2 -> " + report.getClientCode() + " 3 -> " + report.getSource() + " 4 -> " + report.getRequestedBy() + " 5 -> null 6 -> " + report.getLastUpdationDate() + " 7 -> " + report.getLastUpdationTime());
            
            rs =callStoredProc.executeQuery();
            
            // The out parameters are read only after the result set has been processed. If
            // processing fails or returns false, the report keeps whatever error code and message
            // it already held.
            if(rs != null && report.processResultSet(rs, true))
            {
                report.setErrorCode(callStoredProc.getInt(8));
                report.setMessage(callStoredProc.getString(9));
            }
            
            if ( report.getErrorCode() != 0)
            {
                belmebexLogger.debug("getClientInformation: User " + report.getRequestedBy() + "'s request for report failed with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            }
            else
            {
                belmebexLogger.info("getClientInformation: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis() - tm) + "ms.");
            }
            
            callStoredProc.close();
            callStoredProc =null;
            
            if(rs!=null)
            {
                rs = null;     
            }
            if(bufferObj != null)
            {
                ((BufferInterface)bufferObj).clearBuffer();
            }
            
            // One Report is built per row left in the temp list by processResultSet. Each one
            // shares the name, total count and column list of the source report.
            Report[] reports = new Report[report.getTempList().size()];
            int size = reports.length;
            for ( int i=0;i<reports.length;i++ )
            {
                TradeAnywhereReport rpt = new TradeAnywhereReport();
                rpt.setReportName(report.getReportName());
                rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                // size counts down from the row count, so the last-record value grows toward the
                // total. With 4 rows and a total of 4, the values are 4/4=1, 4/3=1, 4/2=2, 4/1=4.
                // The final entry always gets total/1.
                rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
                Object obj = report.getTempList().get(i);
                rpt.setObject(obj);
                rpt.setColumnList(report.getColumnList());
                reports[i] = rpt;
            }
            
            // Marks the final entry so the client knows the download ended. With an empty temp
            // list this index is -1. The resulting exception is caught below, and the caller
            // receives the "No Records Found" response.
            reports[reports.length-1].setDownloadComplete();
            Response response = new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports);
            
            return response;
        }
        catch(SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getClientInformation: Exception occurred " + sqlEx.getLocalizedMessage());
            if(checkSQLStatus(sqlEx, report.getClientCode(), report.getRequestedBy()))
            {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
            }
            else
            {
                return new Response(-1, "TradeAnywhereExecution.getClientInformation:  No Record Found...", null);
            }
        }
        catch(Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.getClientInformation: Exception occurred " + e.getLocalizedMessage());
            return new Response(-1, report.getReportName() + ": " + "No Records Found", null);
        }
    }
    
    ///  method to submit all Bulk orders
    public Response submitAllBulkOrders(TradeAnywhereOrder order, Connection conn )
    {
        CallableStatement callStoredProc = null;
        // Releases the bulk orders for the given tran ID in one stored-procedure call. The result
        // comes back in out parameters 5 (code) and 6 (message).
        String sqlSubmitAllBulkOrder= " {call OREReleaseBulkOrders (?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        try
        {
            belmebexLogger.debug("submitAllBulkOrders: Request received for user " + order.getClientCode());
            
            callStoredProc = conn.prepareCall(sqlSubmitAllBulkOrder);
            callStoredProc.setString(1, order.getSessionNo());
            callStoredProc.setString(2,order.getTranID());
            callStoredProc.setString(3,order.getOrderPlacedBy());
            callStoredProc.setInt(4, order.getSource() );
            callStoredProc.registerOutParameter(5,Types.INTEGER);
            callStoredProc.registerOutParameter(6,Types.VARCHAR);
            
            callStoredProc.execute();
            
            
            order.setErrorCode(callStoredProc.getInt(5));
            order.setMessage(callStoredProc.getString(6));
            
            if ( order.getErrorCode() != 0 )
            {
                belmebexLogger.info("submitAllBulkOrders: User " + order.getClientCode() + "'s request for submit All Bulk Orders failed with message " + order.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            }
            else
            {
                belmebexLogger.info("submitAllBulkOrders: User " + order.getClientCode() + "'s request for submit All Bulk Orders was successful with tranID = " + order.getTranID() + " in " + (System.currentTimeMillis() - tm) + "ms.");
            }
            
            callStoredProc.close();
            callStoredProc =null;
            
            // Unlike cancelAllOrders, the response code here is the procedure's own error code, so
            // a non-zero value reaches the caller directly.
            Response response = new Response(order.getErrorCode(), order.getMessage(), order);
            return response;
        }
        catch(SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.submitAllBulkOrders: Exception occurred " + sqlEx.getLocalizedMessage());
            // Database-level failures are mapped to the shared DB-failed response. Other SQL
            // errors return -1 with the driver's message.
            if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
            {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
            }
            else
            {
                return new Response(-1, "TradeAnywhereExecution.submitAllBulkOrders: Exception occurred " + sqlEx.getLocalizedMessage(), null);
            }
        }
        catch(Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.submitAllBulkOrders: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }
    
    //  method to cancel All Orders
    public Response cancelAllOrders(TradeAnywhereOrder order, Connection conn)
    {
        String packetToQueue=null;
        // Tran IDs that were cancelled and queued are collected here, comma-terminated, for the
        // final message.
        StringBuffer successBuf=new StringBuffer();
        // Tran IDs whose cancel failed in the database or could not be queued are collected here,
        // also comma-terminated.
        StringBuffer failureBuf=new StringBuffer();
        String tranId=null;
        StringTokenizer tokens=null;
        int QueueNumber=0;
        String queueName=null;
        boolean status=false;
        String sqlCancelOrder=null;
        CallableStatement callStoredProc = null;
        String sqlCancelAllOrder= " {call ORECancelAllOrders (?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        // The order's tran ID field may carry several IDs joined by '^', for example "101^102".
        // Each one becomes its own stored-procedure call. An empty string yields no calls and an
        // empty success list.
        tokens= new StringTokenizer(order.getTranID(),"^");
        
        try
        {
            belmebexLogger.debug("CancelAllOrders: Request received for user " + order.getClientCode());
            // Each ID is handled independently. The order object is overwritten on every pass, so
            // after the loop it holds the codes and message of the last ID processed.
            while(tokens.hasMoreTokens())
            {
                tranId=tokens.nextToken();
                callStoredProc = conn.prepareCall(sqlCancelAllOrder);
                callStoredProc.setString(1, order.getSessionNo());
                callStoredProc.setString(2,tranId);
                callStoredProc.setString(3,order.getOrderPlacedBy());
                callStoredProc.setInt(4, order.getSource() );
                callStoredProc.setString(5,order.getBuySellIndicator());
                callStoredProc.registerOutParameter(6,Types.INTEGER);
                callStoredProc.registerOutParameter(7,Types.VARCHAR);
                callStoredProc.setString(8, "");
                callStoredProc.setString(9, "");
                // Fixed value passed for every cancel in this bulk path.
                callStoredProc.setString(10, "MAR");
                callStoredProc.registerOutParameter(11,Types.VARCHAR);
                callStoredProc.registerOutParameter(12,Types.INTEGER);
                callStoredProc.execute();
                
                order.setErrorCode(callStoredProc.getInt(6));
                // Out parameter 7 is written into the exchange field, not the message. Later steps
                // use this value both as the failure message and as the prefix of the queue name.
                order.setExchange(callStoredProc.getString(7));
                packetToQueue=callStoredProc.getString(11);
                // The procedure picks the queue number. It is combined with the exchange to build
                // the target queue.
                QueueNumber=callStoredProc.getInt(12);
                
                if ( order.getErrorCode() != 0 )
                {
                    belmebexLogger.debug("cancelOrder: User " + order.getClientCode() + "'s request for cancel order failed with message " + order.getExchange() + " in " + (System.currentTimeMillis() - tm) + "ms.");
                    order.setMessage(callStoredProc.getString(7));
                    failureBuf.append(tranId);
                    failureBuf.append(",");
                }
                else
                {
                    belmebexLogger.info("cancelOrder: User " + order.getClientCode() + "'s request for cancel order was successful in " + (System.currentTimeMillis() - tm) + "ms.");
                    // The cancel is sent to the exchange queue only when the procedure returns a
                    // packet. An empty packet is logged, and the ID goes in neither list.
                    if(packetToQueue!=null && !packetToQueue.equals(""))
                    {
                        /* Get Queue Name For Exchange */
                        queueName = order.getExchange().toLowerCase() + QueueNumber;
                        // The name is the exchange in lower case followed by the queue number, for
                        // example "NSE" and 2 give "nse2".
                        if(queueName != null)
                        {
                            status = tradeSendToQueue.MQSend(packetToQueue,queueName);
                        }
                        // status is declared outside the loop and only assigned when a send is
                        // attempted. It therefore keeps the last send result between IDs.
                        if(status)
                        {
                            belmebexLogger.debug("Message sent to queue successfully");
                            successBuf.append(tranId);
                            successBuf.append(",");
                        }
                        else
                        {
                            try
                            {
                                
                                // When queueing fails, the cancel request is rejected in the
                                // database under code -99802 with a fixed text. The ID is then
                                // recorded as failed.
                                sqlCancelOrder= " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
                                callStoredProc = conn.prepareCall(sqlCancelOrder);
                                callStoredProc.setString(1, tranId );
                                callStoredProc.setString(2, order.getExchange() );
                                callStoredProc.setInt(3, -99802 );
                                callStoredProc.setString(4, "Error while placing Order in Queue");
                                callStoredProc.registerOutParameter(5,Types.INTEGER);
                                callStoredProc.registerOutParameter(6,Types.VARCHAR);
                                callStoredProc.execute();
                                
                                order.setErrorCode(callStoredProc.getInt(5));
                                order.setMessage(callStoredProc.getString(6));
                                
                                // Only a successful reject is logged. The ID is listed as failed
                                // whatever the reject returns.
                                if ( order.getErrorCode() == 0 )
                                {
                                    belmebexLogger.debug("Error while placing Order in Queue");
                                }
                                failureBuf.append(tranId);
                                failureBuf.append(",");
                            }
                            catch( Exception eR )
                            {
                                belmebexLogger.warn("TradeAnywhereExecution.CancelOrder: Exception occurred " + eR.getLocalizedMessage());
                            }
                        }
                    }
                    else
                    {
                        belmebexLogger.warn("TradeAnywhereExecution.CancelOrder : No Response String got for Cancelling the Order of TranID :"+ tranId);
                    }
                }
                callStoredProc.close();
                callStoredProc =null;
            }
            Response response;
            // The response code is 0 whether or not some IDs failed. The caller must read the
            // message text to tell the two cases apart.
            if(failureBuf.length()==0)
            {
                response = new Response(0, successBuf.toString() + " is Cancelled Successfully"  ,order);
            }
            else
            {
                response=new Response(0, "TranID " + failureBuf.toString() + " has error in Cancelling the Order ",order);
            }
            return response;
        }
        catch(SQLException sqlEx)
        {
            belmebexLogger.warn("TradeAnywhereExecution.cancelAllOrders: Exception occurred " + sqlEx.getLocalizedMessage());
            if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
            {
                return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
            }
            else
            {
                return new Response(-1, "TradeAnywhereExecution.cancelAllOrders:  Exception occurred " + sqlEx.getLocalizedMessage(), null);
            }
        }
        catch(Exception e)
        {
            belmebexLogger.warn("TradeAnywhereExecution.cancelAllOrders: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
        }
    }

}
