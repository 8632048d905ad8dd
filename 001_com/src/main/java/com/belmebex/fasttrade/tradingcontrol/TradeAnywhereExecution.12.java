package com.belmebex.fasttrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

/**
 * Each public method wraps one stored procedure and never throws to the caller. Every outcome,
 * including exceptions, is returned as a Response. The caller owns the Connection, and this class
 * never commits or closes it.
 */
public class TradeAnywhereExecution extends FinalExecution {
	

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

	/**
	 * This is used only by cancelAllOrders to forward cancel packets. It is never assigned in this
	 * class, so it must be set before any cancel that returns a packet.
	 */
	private TradeAnywhereOrderToQueue tradeSendToQueue;


	/*
	 * Releases the client's bulk orders through the OREReleaseBulkOrders procedure
	 */
	public Response submitAllBulkOrders(TradeAnywhereOrder order, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlSubmitAllBulkOrder = " {call OREReleaseBulkOrders (?,?,?,?,?,?)}";
		// The start time is taken before the call so the logged duration includes statement
		// preparation and execution.
		long tm = System.currentTimeMillis();
		try {
				belmebexLogger.debug("submitAllBulkOrders: Request received for user " + order.getClientCode());
                
                callStoredProc = conn.prepareCall(sqlSubmitAllBulkOrder);
				callStoredProc.setString(1, order.getSessionNo());
				callStoredProc.setString(2, order.getTranID());
				callStoredProc.setString(3, order.getOrderPlacedBy());
				callStoredProc.setInt(4, order.getSource());
				// Output parameters must be registered before execute, and read only after it.
				// Index 5 is the error code, where 0 means success, and index 6 is the message.
				callStoredProc.registerOutParameter (5, Types.INTEGER);
				callStoredProc.registerOutParameter (6, Types.VARCHAR);
				callStoredProc.execute();
				
				// The procedure's result is copied onto the order, so the returned Response
				// carries the same code and message as the order it wraps.
				order.setErrorCode(callStoredProc.getInt(5));
				order.setMessage(callStoredProc.getString(6));
				
				if(order.getErrorCode() != 0) {
					belmebexLogger.info("submitAllBulkOrders: User " + order.getClientCode() 
							+ "'s request for submit All Bulk Orders failed with message " + order.getMessage() 
							+ " in " + (System.currentTimeMillis() - tm) + "ms.");
				}
				else {
					belmebexLogger.info("submitAllBulkOrders: User " + order.getClientCode() 
							+ "'s request for submit All Bulk Orders was successful with tranID = " + order.getTranID() 
							+ " in " + (System.currentTimeMillis() - tm) + "ms.");				
				}

				// The statement is closed only on the success path. On an exception it stays open,
				// because no finally block closes it.
				callStoredProc.close();
				callStoredProc = null;
				Response response = new Response(order.getErrorCode(), order.getMessage(), order);
				return response;
		}
		catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.submitAllBulkOrders: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            // checkSQLStatus decides whether the failure is treated as a database outage. If it
            // is, the caller gets DBFAILEDRESPONSECODE with the order data. Otherwise it gets -1
            // with no order attached.
            if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
                   return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));                   
            } else {
                return new Response(-1, "TradeAnywhereExecution.submitAllBulkOrders: Exception occurred " + sqlEx.getLocalizedMessage(), null);
            }
		}
		catch(Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.submitAllBulkOrders: Exception occurred " + e.getLocalizedMessage());
			
            return errorResponse(e);
		}
	}		

    /*
     * Cancels every order whose tranID is listed in order.getTranID(), separated by '^',
     * and sends each cancel packet to the exchange queue.
     */
    public Response cancelAllOrders(TradeAnywhereOrder order, Connection conn) {
        String packetToQueue = null;
        StringBuffer successBuf = new StringBuffer();
        StringBuffer failureBuf = new StringBuffer();
        String tranId = null;
        StringTokenizer tokenizer = null;
		int QueueNumber=0;
		String queueName=null;
		// The order object is shared by every iteration, so its error code, exchange and message
		// reflect the last tranID processed.
		boolean status;
		String sqlCancelOrder = null;
		CallableStatement callStoredProc = null;		
		String sqlCancelAllOrder = " {call ORECancelAllOrders (?,?,?,?,?,?,?,?,?,?,?,?)}";
        long tm = System.currentTimeMillis();
        // Tokens are split on '^' and empty tokens are skipped, so "101^^102" cancels 101 and 102.
        // A null tranID throws here, before the try, so none of the catch blocks handle it.
        tokenizer = new StringTokenizer(order.getTranID(),"^");
        try {
                belmebexLogger.debug("CancelAllOrders: Request received for user " + order.getClientCode());
                
                while (tokenizer.hasMoreTokens()) {
                    tranId = tokenizer.nextToken();
                    
                    // Each tranID gets its own call, and earlier cancels stay done if a later one
                    // throws. Any SQLException ends the loop and discards the success and failure
                    // lists gathered so far.
                    callStoredProc = conn.prepareCall(sqlCancelAllOrder);
                    callStoredProc.setString(1,order.getSessionNo());
                    callStoredProc.setString(2,tranId);
                    callStoredProc.setString(3,order.getOrderPlacedBy());
                    callStoredProc.setInt(4,order.getSource());
                    callStoredProc.setString(5,order.getBuySellIndicator());
                    callStoredProc.registerOutParameter (6, Types.INTEGER);
                    callStoredProc.registerOutParameter (7, Types.VARCHAR);
                    callStoredProc.setString(8,"");
                    callStoredProc.setString(9,""); 
                    // Parameters 8 and 9 are always passed as empty strings and parameter 10 as
                    // "MAR" for every cancel in this path.
                    callStoredProc.setString(10,"MAR");
                    callStoredProc.registerOutParameter (11, Types.VARCHAR);
                    callStoredProc.registerOutParameter (12, Types.INTEGER);
                    callStoredProc.execute();
                    
                    order.setErrorCode(callStoredProc.getInt(6));
                    order.setExchange(callStoredProc.getString(7));
                    
                    packetToQueue = callStoredProc.getString(11);
                    QueueNumber = callStoredProc.getInt(12);
                    // Out-parameter 7 carries the exchange code on success and the error text on
                    // failure, so it is copied into both exchange and message.
                    if(order.getErrorCode() != 0) {
                        belmebexLogger.debug("cancelOrder: User " + order.getClientCode() 
                                + "'s request for cancel order failed with message " + order.getExchange() 
                                + " in " + (System.currentTimeMillis() - tm) + "ms.");
                        order.setMessage(callStoredProc.getString(7));
                        
                        failureBuf.append(tranId);
                        failureBuf.append(",");
                    } else {
                        belmebexLogger.info("cancelOrder: User " + order.getClientCode() 
                                + "'s request for cancel order was successful in " + (System.currentTimeMillis() - tm) + "ms.");
                        // A successful cancel with a null or empty packet is logged and lands in
                        // neither list. Such a tranID is missing from the returned message.
                        if(packetToQueue != null && !"".equals(packetToQueue)) { 
                                // The queue name is the exchange code returned in out-parameter 7,
                                // lower-cased, with the queue number from out-parameter 12
                                // appended. For example, an exchange of "NSE" with queue number 3
                                // gives "nse3".
                                queueName = order.getExchange().toLowerCase()+QueueNumber;
                                if(queueName != null) {
                                    status = tradeSendToQueue.MQSend(packetToQueue,queueName);
                                                                                                                            
                                    if(status == true) {
                                        belmebexLogger.debug("Message sent to queue successfully");
                                                                                        
                                        successBuf.append(tranId);
                                        successBuf.append(",");
                                    } else {
                                        // the packet could not be queued, so the cancel request is rejected in the DB
                                        try {
                                            // Here the cancel succeeded in the DB, but its packet
                                            // could not be queued. The request is rejected with
                                            // code -99802 so the DB does not keep a cancel that
                                            // never reached the exchange.
                                            sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}";
                                                                                                                                                    
                                            // This reassigns callStoredProc, so the close at the
                                            // end of the loop closes this reject statement.
                                            callStoredProc = conn.prepareCall(sqlCancelOrder);
                                            callStoredProc.setString(1,tranId);
                                            callStoredProc.setString(2,order.getExchange());
                                            callStoredProc.setInt(3, -99802); 
                                            callStoredProc.setString(4, "Error while placing Order in Queue");
                                            
                                            callStoredProc.registerOutParameter(5, Types.INTEGER);
                                            callStoredProc.registerOutParameter(6, Types.VARCHAR);
                                                                                            
                                            callStoredProc.execute();
                                            
                                            order.setErrorCode(callStoredProc.getInt(5));
                                            order.setMessage(callStoredProc.getString(6));
                                                                                                            
                                            if(order.getErrorCode() == 0) {
                                                belmebexLogger.debug("Error while placing Order in Queue");
                                            } 
                                            
                                            // The tranID counts as failed whether or not the
                                            // reject call reports success. If the reject call
                                            // throws, the exception is only logged and the tranID
                                            // is added to neither list.
                                            failureBuf.append(tranId);
                                            failureBuf.append(",");
                                        } catch(Exception ex) {
                                            belmebexLogger.warn("TradeAnywhereExecution.CancelAll: Exception occurred while updaing the queue master" + ex.getLocalizedMessage());
                                        }                                                                                   
                                    }
                                }
                        } else {
                            belmebexLogger.warn("TradeAnywhereExecution.CancelOrder : No Response String got for Cancelling the Order of TranID :" +tranId);
                        }                   
                    }
                    callStoredProc.close();
                    callStoredProc = null;
                }
                
                // The response code is 0 even when some tranIDs failed. Callers must read the
                // message to tell the outcomes apart. If no token was present, the message is " is
                // Cancelled Successfully" with no IDs. Both lists keep a trailing comma, e.g.
                // "101,102,".
                if (failureBuf.length() == 0) {
                    Response response = new Response(0, successBuf.toString() + " is Cancelled Successfully", order);
                    return response;    
                } else {
                    Response response = new Response(0, "TranID " + failureBuf.toString() + " has error in Cancelling the Order ",order);
                    return response;
                }
        }
        catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.cancelAllOrders: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);            
            if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
                   return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));                   
            } else {
                return new Response(-1, "TradeAnywhereExecution.cancelAllOrders: Exception occurred " + sqlEx.getLocalizedMessage(), null);
            }
        }
        catch(Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.cancelAllOrders: Exception occurred " + e.getLocalizedMessage());
            
            return errorResponse(e);
        }
    }
    
    /*
     * Places a spread order of up to three legs through the OREAddOrder procedure
     */
    public Response placeSpreadOrder(TradeAnywhereSpreadOrder order, Connection conn) {
           
           CallableStatement callStoredProc = null;            
           String sqlPlaceSpreadOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";            
           long tm = System.currentTimeMillis();
           try {    
                           belmebexLogger.debug("placeSpreadOrder: Request received for user " + order.getClientCode() + " for " + order.getExchange() + "." + order.getScrip());
                           
                           callStoredProc = conn.prepareCall(sqlPlaceSpreadOrder);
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
                           callStoredProc.setString(28, order.productType); // product type
                           callStoredProc.setString(29, order.orderType);// orderType

                           callStoredProc.setString(30, order.getScrip2()); // Scrip2
                           callStoredProc.setString(31, order.AMOBulkIndicator); //AMOBulkIndicator
                           callStoredProc.setString(32, order.deliveryFlag); // delivery flag
                           callStoredProc.setInt(33, order.AONFlag); //Aon flag


                           // The legs are positional. The first leg uses the unnumbered getters,
                           // and legs two and three use the getters suffixed 2 and 3. Unused legs
                           // are still bound with whatever values the order holds.
                           callStoredProc.setString(34, order.getScrip3());
                           callStoredProc.setString(35, order.getBuySellInd2());
                           callStoredProc.setString(36, order.getBuySellInd3());
                           callStoredProc.setString(37, order.getProductType2());
                           callStoredProc.setString(38, order.getProductType3());

                           callStoredProc.setInt(39, order.getQuantity2());
                           callStoredProc.setInt(40, order.getQuantity3());
                           callStoredProc.setDouble(41, order.getPrice2());
                           callStoredProc.setDouble(42, order.getPrice3());

                           // market2 and market3
                           callStoredProc.setString(43, order.getMarket2());
                           callStoredProc.setString(44, order.getMarket3());
                           

                           // Parameters 1 to 44 are inputs and 45 to 47 are outputs. Adding an
                           // input means shifting these indexes and the call string together,
                           // since the placeholder count must match the procedure's parameter
                           // count.
                           callStoredProc.registerOutParameter (45, Types.INTEGER);
                           callStoredProc.registerOutParameter (46, Types.DECIMAL);
                           callStoredProc.registerOutParameter (47, Types.VARCHAR);
                         
                           callStoredProc.execute();
                           
                           order.setErrorCode(callStoredProc.getInt(45));
                           // Out-parameter 46 is registered as DECIMAL but read with getInt, so
                           // any fractional part is dropped. A SQL NULL becomes the tranID "0".
                           order.setTranID(callStoredProc.getInt(46)+"");
                           order.setMessage(callStoredProc.getString(47));    
                           
                           if(order.getErrorCode() != 0) {
                                 belmebexLogger.info("placeSpreadOrder: User " + order.getClientCode() 
                                            + "'s request for placing spread order failed with message " + order.getMessage() 
                                            + " in " + (System.currentTimeMillis() - tm) + "ms.");
                           }
                           else {
                                 belmebexLogger.info("placeSpreadOrder: User " + order.getClientCode() 
                                            + "'s request for placing spread order was successful with tranID = " + order.getTranID() 
                                            + " in " + (System.currentTimeMillis() - tm) + "ms.");             
                           }

                           callStoredProc.close();
                           callStoredProc = null;
                           
                           Response response = null;
                           response = new Response(order.getErrorCode(), order.getMessage(), order);
                           
                           return response;
           }
           catch (SQLException sqlEx)            {
                 belmebexLogger.warn("TradeAnywhereExecution.placeSpreadOrder: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);                   
                 if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
                        return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));                   
                 } else {
                        return new Response(-1, "TradeAnywhereExecution.placeSpreadOrder: Exception occurred " + sqlEx.getLocalizedMessage(), null);
                 }
           }
           catch(Exception e) {
                 belmebexLogger.warn("TradeAnywhereExecution.placeSpreadOrder: Exception occurred " + e.getLocalizedMessage());
                 return errorResponse(e);
           }            
    }

	/*
	 * Converts a margin position to delivery through the OREConvertMarginToDelivery procedure
	 */
	public Response submitTradeDeliveryOrder(TradeAnywhereOrder order, Connection conn) {
		CallableStatement callStoredProc = null;
		String sqlTradeDeliveryOrder = " {call OREConvertMarginToDelivery (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
				belmebexLogger.info("submitTradeDeliveryOrders: Request received for user " + order.getClientCode());

                callStoredProc = conn.prepareCall(sqlTradeDeliveryOrder);
                callStoredProc.setString(1, order.getSessionNo());
                callStoredProc.setInt(2, order.getSource());
                callStoredProc.setString(3, order.getPassword());
                callStoredProc.setString(4, order.getExchange());
                // The tranID, order terms, remarks and auction number are parsed as numbers here.
                // A non-numeric or null value throws a runtime exception, which is caught by the
                // generic handler rather than the SQL one. Remarks must be a decimal string, e.g.
                // "12.5".
                callStoredProc.setInt(5, Integer.parseInt(order.getTranID()));
                callStoredProc.setString(6, order.getClientCode());
                callStoredProc.setString(7, order.getTradingAccount());
                callStoredProc.setString(8, order.getMarketSegment());
                callStoredProc.setString(9, order.getScrip());
                callStoredProc.setString(10, order.getBuySellIndicator());
                callStoredProc.setInt(11, order.getQuantity());
                callStoredProc.setDouble(12, order.getPrice());
                callStoredProc.setInt(13, Integer.parseInt(order.getOrderTerms()));
                callStoredProc.setDouble(14, Double.valueOf(order.getRemarks()).doubleValue());
                callStoredProc.setInt(15, Integer.parseInt(order.getAuctionNo()));
                callStoredProc.setString(16, order.productType);
                callStoredProc.setString(17, order.deliveryFlag);
                callStoredProc.registerOutParameter(18, Types.INTEGER);
                callStoredProc.registerOutParameter(19, Types.VARCHAR);
                callStoredProc.execute();
                
                order.setErrorCode(callStoredProc.getInt(18));
                order.setMessage(callStoredProc.getString(19));
                
				if(order.getErrorCode() != 0) {
					// Remarks is logged as the request description, though it is also sent to the
					// procedure as a number.
					belmebexLogger.debug("submitTradeDeliveryOrders: User " + order.getClientCode() 
							+ "'s request for " + order.getRemarks() + " failed with message " + order.getMessage() 
							+ " in " + (System.currentTimeMillis() - tm) + "ms.");
				}
				else {
					belmebexLogger.info("submitTradeDeliveryOrders: User " + order.getClientCode() 
							+ "'s request for " + order.getRemarks() + " was successful in " + (System.currentTimeMillis() - tm) + "ms.");				
				}

				callStoredProc.close();
				callStoredProc = null;
				Response response = new Response(order.getErrorCode(), order.getMessage(), order);
				return response;
		}
		catch (SQLException sqlEx) {
            belmebexLogger.warn("TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
            if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
                   return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));                   
            } else {
                return new Response(-1, "TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred " + sqlEx.getLocalizedMessage(), null);
            }
		}
		catch(Exception e) {
            belmebexLogger.warn("TradeAnywhereExecution.submitTradeDeliveryOrders: Exception occurred " + e.getLocalizedMessage());
            return errorResponse(e);
		}
	}
}
