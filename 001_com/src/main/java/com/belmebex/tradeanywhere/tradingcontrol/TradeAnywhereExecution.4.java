package com.belmebex.tradeanywhere.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.mp2kmobile.MailClient;
import com.belmebex.tradeanywhere.httptradingserver.SPCLoader;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Runs the trade-password, password-generation, limit-check, place-order and cancel-order stored
 * procedures on a caller-supplied connection. Every outcome, including exceptions, is returned as
 * a Response rather than thrown. The connection itself is never closed here.
 */
public class TradeAnywhereExecution extends FinalExecution {
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	
	/**
	 * Used to forward the order and cancel packets that the database returns. It is not assigned
	 * in this class, so it must be set before placeOrder or cancelOrder reaches a send.
	 */
	private TradeAnywhereOrderToQueue tradeSendToQueue;
	
	String SMTPServer = "";
	String SMTPPort = "";
	String SMTPUser = "";
	String SMTPPassword = "";
	String SenderEmailid = "";
				
	public Response executeTradePassword(TradeAnywhereLogin login,Connection conn)
	{
		CallableStatement callStoredProc = null;
		String sqlLogin=null;
		// Parameters 1 to 4 are inputs and 5 and 6 are outputs holding the error code and message.
		// An error code of 0 means the trade password was accepted.
		sqlLogin = new String(" {call OREValidateTradePassword(?,?,?,?,?,?)}");
				
		try
		{
			long tm = System.currentTimeMillis(); 
			belmebexLogger.debug("TradeAnywhereExecution.executeTradePassword: Received request for executeTradePassword from User : "+login.getUserId());				
			callStoredProc = conn.prepareCall(sqlLogin);				
					
			callStoredProc.setString(1, login.getUserId()); 
			callStoredProc.setString(2, login.getSessionNo()); 			
			callStoredProc.setInt(3, login.getSource());			
			callStoredProc.setString(4, login.getTradePassword()); 
			callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
			callStoredProc.execute();
						
			login.setErrorCode(callStoredProc.getInt(5));
			login.setMessage(callStoredProc.getString(6));
			
			
			callStoredProc.close();
			callStoredProc = null;
			
			// A non-zero code is still returned as a normal Response carrying the login. Only the
			// log level differs between failure and success.
			if(login.getErrorCode() != 0)
			{				
				belmebexLogger.warn("TradeAnywhereExecution.executeTradePassword: executeTradePassword Error ("+login.getMessage()+") for "+login.getClientCode()+" in "+(System.currentTimeMillis() - tm)+"ms.");
			}
			else			
			{
				belmebexLogger.info("TradeAnywhereExecution.executeTradePassword: User " + login.getUserId() + " TradePassword Login successfully in " + (System.currentTimeMillis() - tm)+"ms.");
			}
							
			Response response = new Response(login.getErrorCode(), login.getMessage(), login);
			
			return response;
			
		}
		catch(SQLException sqlEx)
		{
			belmebexLogger.warn("TradeAnywhereExecution.executeTradePassword: Exception occurred " + sqlEx.getLocalizedMessage());
			// checkSQLStatus decides whether the failure is a connection-level one that gets the
			// DB-failed response. Any other SQL error is returned as -1 with the exception text.
			if(checkSQLStatus(sqlEx, login.getUserId(), null)){
				
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG , getResponseForDBError(login));
			}
			return new Response(-1,"TradeAnywhereExecution.executeTradePassword: Exception occurred " + sqlEx.getLocalizedMessage(), null);
		}
		catch (Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.executeTradePassword: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
			
		}
		
	}
		public Response executeGeneratePassword(TradeAnywhereLogin login,Connection conn)
		{
			CallableStatement callStoredProc = null;
			String sqlLogin=null;
			// The parameter order is session, user, then source. This differs from
			// OREValidateTradePassword, which takes the user first.
			sqlLogin = new String(" {call GenerateTradePassword(?,?,?,?,?,?,?,?,?,?,?)}");

			try
			{
				long tm = System.currentTimeMillis(); 
				belmebexLogger.debug("TradeAnywhereExecution.executeGeneratePassword: Received request for executeGeneratePassword from User : "+login.getUserId());				
				callStoredProc = conn.prepareCall(sqlLogin);	
						
				callStoredProc.setString(1, login.getSessionNo());
				callStoredProc.setString(2, login.getUserId()); 
				callStoredProc.setInt(3, login.getSource());
				callStoredProc.registerOutParameter(4, java.sql.Types.VARCHAR);
				callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);
				callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);
				callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
				callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
				callStoredProc.registerOutParameter(9, java.sql.Types.VARCHAR);
				callStoredProc.registerOutParameter(10, java.sql.Types.VARCHAR);
				callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);
				callStoredProc.execute();
							
				// The generated password, contact details and message texts all come back as
				// output parameters. The outputs are read before close because the statement
				// cannot be read after it is closed.
				login.setTradePassword(callStoredProc.getString(4));
				login.setErrorCode(callStoredProc.getInt(5));
				login.setMessage(callStoredProc.getString(6));
				login.setEmail(callStoredProc.getString(7));
				login.setMobile(callStoredProc.getString(8));
				login.setEmailMessage(callStoredProc.getString(9));
				login.setEmailSubject(callStoredProc.getString(10));
				login.setMobMessage(callStoredProc.getString(11));
				callStoredProc.close();
				callStoredProc = null;
				
				if(login.getErrorCode() != 0)
				{				
					belmebexLogger.warn("TradeAnywhereExecution.executeGeneratePassword: executeTradePassword Error ("+login.getMessage()+") for "+login.getClientCode()+" in "+(System.currentTimeMillis() - tm)+"ms.");
				}
				else			
				{
					MailClient client = new MailClient();
					
					try
					{
						client.sendMail(SMTPServer, SMTPPort, SMTPUser, SMTPPassword, SenderEmailid, login.getEmail(), login.getEmailSubject(), login.getEmailMessage());
					}
					catch(Exception ex)
					{
						belmebexLogger.error(ex.getMessage());
						return errorResponse(ex);
					}
				}
				
				Response response = new Response(login.getErrorCode(), login.getMessage(), login);
				return response;
				
			}
			
			catch(SQLException sqlEx)
			{
				belmebexLogger.warn("TradeAnywhereExecution.executeGeneratePassword: Exception occurred " + sqlEx.getLocalizedMessage());
				if(checkSQLStatus(sqlEx, login.getUserId(), null)){
					
					return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG , getResponseForDBError(login));
				}
				return new Response(-1,"TradeAnywhereExecution.executeGeneratePassword: Exception occurred " + sqlEx.getLocalizedMessage(), null);
			}
			catch (Exception e)
			{
				belmebexLogger.warn("TradeAnywhereExecution.executeGeneratePassword: Exception occurred " + e.getLocalizedMessage());
				return errorResponse(e);
				
			}
			
		}
		
		public Response checkUnderlyingLimitsValidation(TradeAnywhereOrder order,Connection conn,boolean isModify)
		{
			CallableStatement callStoredProc = null;
			String sqlCheckUnderlyingLimits = "{call UnderlyingLimitsValidation (?,?,?,?,?,?,?,?,?,?) }";			
			
			try
			{
				belmebexLogger.debug("checkUnderlyingLimits for Order: Request received for user "+ order.getClientCode()+" for "+order.getExchange()+"."+order.getScrip());
				callStoredProc = conn.prepareCall(sqlCheckUnderlyingLimits);
				callStoredProc.setString(1, order.getClientCode());
				callStoredProc.setString(2, order.getExchange());
				callStoredProc.setString(3, order.getScrip());
				callStoredProc.setString(4, order.getBuySellType());
				callStoredProc.setInt(5, order.getQuantity());
				callStoredProc.setString(6, order.getTradingAccount());
				callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);
				callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);
				// For a modify request the procedure receives "MODIFY" in place of the order type,
				// so it can tell a modification from a new order.
				callStoredProc.setString(9, isModify?"MODIFY":order.orderType);
				// Output slots 7 and 8 sit between the inputs, with inputs resuming at 9.
				// Parameter order must match UnderlyingLimitsValidation.
				callStoredProc.setString(10, order.exchangeOrderID);
				callStoredProc.execute();
				
				order.setErrorCode(callStoredProc.getInt(7));
				order.setMessage(callStoredProc.getString(8));
				if(order.getErrorCode() != 0)
				{
					belmebexLogger.debug("checkUnderLingLimits for: User "+ order.getClientCode() + "'s request " +"failed with message "+order.getMessage());
				}
				else
					belmebexLogger.info("checkUnderLingLimits for: User "+ order.getClientCode() + "'s was successful");
					
				callStoredProc.close();
				callStoredProc = null;
				Response response = new Response(order.getErrorCode(), order.getMessage(),order);
				return response;
				
			}
			catch(SQLException sqlEx)
			{
				belmebexLogger.warn("TradeAnywhereExecution.checkUnderlyingLimits: Exception occurred " + sqlEx.getLocalizedMessage());
				// This method handles failover itself instead of calling checkSQLStatus. Only
				// SQLState "08S01" or "S0001" trigger a switch to the underlying-limits database.
				// A null SQLState would throw a NullPointerException out of this handler.
				if(sqlEx.getSQLState().equalsIgnoreCase("08S01") || sqlEx.getSQLState().equalsIgnoreCase("S0001"))
				{
					getDBFailOver(SPCLoader.masterUnderDBId);
					return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG , getResponseForDBError(order));
				}
				return new Response(-1,"TradeAnywhereExecution.checkUnderlyingLimits: Exception occurred " + sqlEx.getLocalizedMessage(), null);
			}
			catch (Exception e)
			{
				belmebexLogger.warn("TradeAnywhereExecution.checkUnderlyingLimits: Exception occurred " + e.getLocalizedMessage());
				return errorResponse(e);
				
			}
			
		}
		public Response placeOrder(TradeAnywhereOrder order,Connection conn)
		{
			CallableStatement callStoredProc = null;			
			// 51 placeholders: inputs 1 to 44 and 50 to 51, outputs 45 to 49.
			String sqlPlaceOrder = " {call OREAddOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";			
			long tm = System.currentTimeMillis(); 
			int QueueNumber = 0;
			String queueName = null;
			boolean status = false;
			String packetToQueue = null;
			
			try
			{
				belmebexLogger.debug("placeOrder: Request received for user "+ order.getClientCode()+" for "+order.getExchange()+"."+order.getScrip());
				callStoredProc = conn.prepareCall(sqlPlaceOrder);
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
				// Positions 34 to 44 are sent as fixed nulls and zeros on every new order.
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
				// Parameters 45 to 49 are outputs, so the inputs skip to 50 and 51. The positions
				// must match the OREAddOrder signature exactly.
				callStoredProc.setInt(50, 0);
				callStoredProc.setInt(51, order.getSquareOffBit()); //squareOffBit
				callStoredProc.registerOutParameter(45, java.sql.Types.INTEGER);
				callStoredProc.registerOutParameter(46, java.sql.Types.DECIMAL);
				callStoredProc.registerOutParameter(47, java.sql.Types.VARCHAR);
				callStoredProc.registerOutParameter(48, java.sql.Types.VARCHAR);				
				callStoredProc.registerOutParameter(49, java.sql.Types.INTEGER);//QueueNo				
				callStoredProc.execute();
				
				order.setErrorCode(callStoredProc.getInt(45));
				// Output 46 is registered as DECIMAL but read with getInt, so any fractional part
				// is dropped before the tran ID is stored as a string.
				order.setTranID(callStoredProc.getInt(46)+"");
				order.setMessage(callStoredProc.getString(47));
				packetToQueue    = callStoredProc.getString(48);
				QueueNumber = callStoredProc.getInt(49);
				if(order.getErrorCode() != 0)
				{
					belmebexLogger.debug("placeOrder: User "+ order.getClientCode() + "'s request " +"for placing order failed with message "+order.getMessage()+" in " + (System.currentTimeMillis() -tm)+"ms.");
				}
				else
				{
					belmebexLogger.info("placeOrder: User "+ order.getClientCode() + "'s request " +"for placing order was successful with tranID = "+order.getTranID()+" in "+(System.currentTimeMillis() -tm)+"ms.");				
					// Only a successful order with a non-empty packet is forwarded. An empty or
					// null packet means nothing is queued, and the database result is returned as
					// it is.
					if (packetToQueue != null && !packetToQueue.isEmpty()) {
						// The queue name is the lower-cased exchange followed by the queue number
						// from the procedure. For example, exchange "NSE" with queue 3 gives
						// "nse3". A null exchange throws here and goes to the generic Exception
						// handler.
						queueName = order.getExchange().toLowerCase()+QueueNumber;						
						if (queueName != null) {
														
							status = tradeSendToQueue.MQSend(packetToQueue , queueName);
						}
						// status stays false when the packet could not be sent, so a failed send
						// makes the database record the rejection. The client then gets -99800
						// instead of the stored procedure's success code.
						if(!status){
							belmebexLogger.warn("Message Sending failed...");
							try {
								// The rejection call reuses sqlPlaceOrder and callStoredProc. This
								// works only because the original statement's outputs were all
								// read before this point.
								sqlPlaceOrder = " {call OREAddOrderResponse (?,?,?,?,?,?,?,?)}"; 									
								callStoredProc = conn.prepareCall(sqlPlaceOrder);
								callStoredProc.setString(1, order.getTranID());
								callStoredProc.setString(2, order.getExchange());
								callStoredProc.setString(3, null);
								callStoredProc.setInt(4, -99800);
								callStoredProc.setString(5, "Error while placing Order in Queue");
								callStoredProc.setDouble(6, 0);
								callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);					
								callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);					
								
								callStoredProc.execute();									
								order.setErrorCode(callStoredProc.getInt(7));						
								// The error code comes from OREAddOrderResponse, but the message
								// is fixed text, and the returned Response uses -99800 no matter
								// what that procedure reports.
								order.setMessage("Operation failed due to system internal queue error, kindly try after some time.");									
								callStoredProc.close();
								callStoredProc = null;																				
								if(order.getErrorCode() == 0) {
									belmebexLogger.debug("Error while placing Order in Queue :" + queueName );
								}
								
								Response response = new Response(-99800, "Place order rejected due to system error, kindly try after some time.",order);									
								return response;
							} catch (Exception eR) {
								belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + eR.getLocalizedMessage());
								return errorResponse(eR);								
							}
							
						}
						belmebexLogger.debug("Message sent to "+ queueName + " successfully");
					}
				}
				
					
				// Closes the order-entry statement; reached only when no queue retry ran, since
				// the reject path returns before this point.
				callStoredProc.close();
				callStoredProc = null;
				Response response = new Response(order.getErrorCode(), order.getMessage(),order);
				return response;
				
			}
			catch(SQLException sqlEx)
			{
				belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + sqlEx.getLocalizedMessage(),sqlEx);
				if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())){
					
					return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG , getResponseForDBError(order));
				}
				return new Response(-1,"TradeAnywhereExecution.placeOrder: Exception occurred " + sqlEx.getLocalizedMessage(), null);
			}
			catch (Exception e)
			{
				belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + e.getLocalizedMessage());
				return errorResponse(e);
				
			}
			
		}
		public Response cancelOrder(TradeAnywhereOrder order,Connection conn)
		{
			String packetToQueue = null;
			int QueueNumber = 0;
			String queueName = null;
			boolean status = false;
			CallableStatement callStoredProc = null;
			String sqlCancelOrder = " {call ORECancelOrder (?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
			long tm = System.currentTimeMillis(); 
			
			try
			{
				belmebexLogger.debug("cancelOrder: Request received for user "+ order.getClientCode()+" for "+order.getExchange()+" for tran id = "+order.getTranID());
				callStoredProc = conn.prepareCall(sqlCancelOrder);
				callStoredProc.setString(1, order.getSessionNo());
				// The tran ID is stored as a string, but the procedure takes it as an int. A
				// non-numeric or null value throws NumberFormatException, which the generic
				// Exception handler turns into errorResponse.
				callStoredProc.setInt(2, Integer.parseInt(order.getTranID()));
				callStoredProc.setString(3, order.getClientCode());
				callStoredProc.setString(4, order.getTradingAccount());
				callStoredProc.setString(5, order.getPassword());
				callStoredProc.setString(6, order.getExchange());
				callStoredProc.setString(7, order.getOrderPlacedBy());
				callStoredProc.setInt(8, order.getSource());
				callStoredProc.setString(9, order.getRemarks());
				callStoredProc.registerOutParameter(10, java.sql.Types.INTEGER);
				callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);
				// Parameter 12 is an input fixed at 0, placed between the output parameters. The
				// positions must stay in line with ORECancelOrder.
				callStoredProc.setInt(12, 0);
				callStoredProc.registerOutParameter(13, java.sql.Types.VARCHAR);
				callStoredProc.registerOutParameter(14, java.sql.Types.INTEGER);
				callStoredProc.execute();
				
				order.setErrorCode(callStoredProc.getInt(10));			
				order.setMessage(callStoredProc.getString(11));		
				packetToQueue    = callStoredProc.getString(13);
				QueueNumber = callStoredProc.getInt(14);
				
				if(order.getErrorCode() != 0)
				{
					belmebexLogger.debug("cancelOrder: User "+ order.getClientCode() + "'s request for cance order failed with message "+order.getMessage()+" in "+(System.currentTimeMillis() -tm)+"ms.");
				}
				else
					belmebexLogger.info("cancelOrder: User "+ order.getClientCode() + "'s request for cancel order was successful in "+(System.currentTimeMillis() -tm)+"ms.");
				
				// The queue is attempted only after the database accepted the cancel, so a
				// rejected cancel never produces a packet send.
				if (order.getErrorCode() == 0) {
					if (packetToQueue != null && !packetToQueue.isEmpty()) {
						// The queue name follows the same rule as placeOrder: lower-cased exchange
						// plus queue number, for example "nse3".
						queueName = order.getExchange().toLowerCase()+QueueNumber;
						belmebexLogger.debug("Try Sending Message to "+queueName);
						if (queueName != null) {
														
							status = tradeSendToQueue.MQSend(packetToQueue , queueName);
						}
						if(!status){
							belmebexLogger.debug("Message Sending Failed...");
							try {
								// The rejection procedure reuses the same variables. All outputs
								// of ORECancelOrder were already read before this point.
								sqlCancelOrder = " {call ORECancelOrderRequestReject (?,?,?,?,?,?)}"; 	
								callStoredProc = conn.prepareCall(sqlCancelOrder);
								callStoredProc.setString(1, order.getTranID());
								callStoredProc.setString(2, order.getExchange());
								callStoredProc.setInt(3, -99802);
								callStoredProc.setString(4, "Error while placing Order in Queue");
								callStoredProc.registerOutParameter(5, java.sql.Types.INTEGER);					
								callStoredProc.registerOutParameter(6, java.sql.Types.VARCHAR);					
								
								callStoredProc.execute();									
								order.setErrorCode(callStoredProc.getInt(5));						
								order.setMessage(callStoredProc.getString(6));									
								callStoredProc.close();
								callStoredProc = null;																				
								if(order.getErrorCode() == 0) {
									belmebexLogger.debug("Error while placing Order in Queue :" + queueName );
								}
								
								// The client always receives -99802 here, even when the reject
								// procedure returned its own code and message into the order.
								Response response = new Response(-99802, "Placing Cancel order rejected due to system error, kindly try after some time.",order);									
								return response;
							} catch (Exception eR) {
								belmebexLogger.warn("TradeAnywhereExecution.placeOrder: Exception occurred " + eR.getLocalizedMessage());
								return errorResponse(eR);								
							}
							
						} else
							belmebexLogger.debug("Message sent to queue successfully");
					}
				}
					
				// Reached only when no reject call ran. That path returns before this point, and
				// its own statement is closed inside it.
				callStoredProc.close();
				callStoredProc = null;
				Response response = new Response(order.getErrorCode(), order.getMessage(),order);
				return response;
				
			}
			catch(SQLException sqlEx)
			{
				belmebexLogger.warn("TradeAnywhereExecution.cancelOrder: Exception occurred " + sqlEx.getLocalizedMessage(),sqlEx);
				if(checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy()))
				{					
					return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG , getResponseForDBError(order));
				}
				return new Response(-1,"TradeAnywhereExecution.cancelOrder: Exception occurred " + sqlEx.getLocalizedMessage(), null);
			}
			catch (Exception e)
			{
				belmebexLogger.warn("TradeAnywhereExecution.cancelOrder: Exception occurred " + e.getLocalizedMessage());
				return errorResponse(e);				
			}
			
		}

}
