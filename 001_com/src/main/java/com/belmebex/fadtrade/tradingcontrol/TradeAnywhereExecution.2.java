package com.belmebex.fadtrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.SPCLoader;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class TradeAnywhereExecution extends FinalExecution
{

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

	private ConnectionPool DBConnections = null;
	private HashMap<Integer, ConnectionPool> connectionPoolManager;
	private HashMap userServerMap;
	private HashMap activeClientCodeMap;
	private HashMap globalDealerMap;

	// when true, every request is served from the master database pool
	private boolean dedicated = true;

	Connection defaultConnection = null;

	private TradeAnywhereOrderToQueue tradeSendToQueue;

	@Override
	public Response executeOperations(Object execObj, ObjectInputStream oInput, ObjectOutputStream oOutput, Object bI)
	{
		if (execObj instanceof String)
		{
			execObj = parseAsciiStream1((String) execObj);
		}

		if (tradeSendToQueue == null)
			tradeSendToQueue = serverObj.tawOrderToQueue;

		if(!dedicated)
		{

		Response response = null;
		int oreServerID = 0;
		ConnectionPool userConnectionPool = null;
		Connection userConnection = null;
		String clientCode = null;
		String userId = null;
		String requestedBy = null;
		ResultSet rs = null;

		// based on each ClientCode, get the database server and port to
		// connect to.
		// Of necessity, this is a two fold process, we determine the server
		// name from
		// client code and get a connection from the connection pool and then
		// try to
		// get the detailed response from the server.
		System.currentTimeMillis();
		try
		{
	 		if(execObj instanceof TradeAnywhereLogin)
			{
				userId = ((TradeAnywhereLogin)execObj).getUserId();
				oreServerID = getServerNameForClientCode(1, userId);
				userConnectionPool = connectionPoolManager.get(oreServerID);

				if (userConnectionPool == null)
					throw new Exception("Server not configured properly. Could not find Database for " + userId);

				userConnection = userConnectionPool.getConnection();

				if (((TradeAnywhereLogin)execObj).getAction().equalsIgnoreCase("LOGIN"))
				{
					response =  executeLogin((TradeAnywhereLogin)execObj, userConnection);
				}
				else
				{
					response = executeLogOut((TradeAnywhereLogin)execObj, userConnection);
				}

				userConnectionPool.returnConnection(userConnection);
			}


			// if the requestor is a  "global dealer" requestedBy != clientcode
			if (execObj instanceof TradeAnywhereOrder)
			{
				clientCode = ((TradeAnywhereOrder) execObj).getClientCode();
				requestedBy = ((TradeAnywhereOrder) execObj).getOrderPlacedBy();

				// if (client is a global dealer)
				// get server name for dealer
				if (requestedBy != null && globalDealerMap.get(requestedBy.trim().toUpperCase()) != null)
				{
					if (requestedBy.equalsIgnoreCase(clientCode))
					{
						oreServerID = getServerNameForClientCode(2, requestedBy);
					}
					else
					{
						// send order for the requested clientCode.
						oreServerID = getServerNameForClientCode(2, clientCode);
					}
				}
				else
				{
					// client is not a globaldealer, for a regular client
					// requestedBy and client are the same.
					oreServerID = getServerNameForClientCode(2, requestedBy);
				}

				userConnectionPool = connectionPoolManager.get(oreServerID);

				if (userConnectionPool == null)
					throw new Exception("Server not configured properly. Could not find Database for " + clientCode);

				userConnection = userConnectionPool.getConnection();

				response = executeOrder((TradeAnywhereOrder) execObj, userConnection);

				userConnectionPool.returnConnection(userConnection);
			}

			// for a global dealer, the report runs against the server of the
			// active client.
			if (execObj instanceof TradeAnywhereReport)
			{

				String sessionNumber  = ((TradeAnywhereReport) execObj).sessionNo;
				requestedBy = ((TradeAnywhereReport) execObj).requestedBy;
				clientCode = ((TradeAnywhereReport) execObj).clientCode;
				if (requestedBy != null && globalDealerMap.get(requestedBy.trim().toUpperCase()) != null)
				{
					try
					{
						if (clientCode != null && clientCode.trim().length() > 0
								&& !clientCode.trim().equalsIgnoreCase("ALL")
								&& !clientCode.trim().equalsIgnoreCase(requestedBy))
						{
							oreServerID = getServerNameForClientCode(2, clientCode);
						}
						else
						{
							oreServerID = getServerNameForClientCode(2, requestedBy);
						}

						userConnectionPool = connectionPoolManager.get(oreServerID);

						if (userConnectionPool == null)
							throw new Exception("Server not configured properly. Could not find Database for "
									+ clientCode);

						userConnection = userConnectionPool.getConnection();

						String activeClientCode = getActiveClientCode(userConnection, requestedBy, sessionNumber, clientCode);

						if (activeClientCode != null)
						{
							int activeClientServerCode = getServerNameForClientCode(2, activeClientCode);
							if (oreServerID != activeClientServerCode )
							{
								userConnectionPool.returnConnection(userConnection);
								userConnectionPool = connectionPoolManager.get(activeClientServerCode);
								userConnection = userConnectionPool.getConnection();
							}
						}
						response = executeReport((TradeAnywhereReport) execObj, userConnection, bI);

						userConnectionPool.returnConnection(userConnection);
					}
					catch (Exception e)
					{
						belmebexLogger
								.warn("TradeAnywhereExecution.executeOperations: Exception Occurred "
										+ e.getLocalizedMessage());
						if (!dedicated)
						{
							if (defaultConnection != null)
							{
								ConnectionPool pool = connectionPoolManager.get(masterDBId);
								pool.returnConnection(defaultConnection);
							}
						}
						else
						{
							if (defaultConnection != null)
								DBConnections.returnConnection(defaultConnection);
						}

						if (userConnection != null)
						{
							userConnectionPool.returnConnection(userConnection);
							belmebexLogger
									.warn("TradeAnywhereExecution.executeOperations: Returned the user connection from exception handler...");
						}

						String clt = clientCode.endsWith("%")?clientCode.substring(0,clientCode.trim().length()-1):clientCode;
						return new Response(-1, "1020^-1^" + "Invalid client code or Could not find Database for "
									+ clt, null);
					}
				}
				else
				{
					// client is not a globaldealer, for a regular client
					// requestedBy and client are the same.
					oreServerID = getServerNameForClientCode(2, requestedBy);
					userConnectionPool = connectionPoolManager.get(oreServerID);

					if (userConnectionPool == null)
						throw new Exception("Server not configured properly. Could not find Database for " + clientCode);

					userConnection = userConnectionPool.getConnection();
					response = executeReport((TradeAnywhereReport) execObj, userConnection, bI);
					userConnectionPool.returnConnection(userConnection);
				}
			}

			if (execObj instanceof TradeAnywhereTradingMessage)
			{

				clientCode = ((TradeAnywhereTradingMessage) execObj).getUser();

				oreServerID = getServerNameForClientCode(2, clientCode);
				userConnectionPool = connectionPoolManager.get(oreServerID);

				if (userConnectionPool == null)
					throw new Exception("Server not configured properly. Could not find Database for " + clientCode);

				userConnection = userConnectionPool.getConnection();
				response = executeTradingMessage((TradeAnywhereTradingMessage) execObj, userConnection);

				userConnectionPool.returnConnection(userConnection);
			}

			if (execObj instanceof TradeAnywhereMiscServices)
			{

				clientCode = ((TradeAnywhereTradingMessage) execObj).getUser();

				oreServerID = getServerNameForClientCode(2, clientCode);
				userConnectionPool = connectionPoolManager.get(oreServerID);

				if (userConnectionPool == null)
					throw new Exception("Server not configured properly. Could not find Database for " + clientCode);

				userConnection = userConnectionPool.getConnection();
				response = executeMiscServices((TradeAnywhereMiscServices) execObj, userConnection, bI);

				userConnectionPool.returnConnection(userConnection);
			}

		}
		catch (SQLException sqlEx)
		{
			belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception occurred "
					+ sqlEx.getLocalizedMessage());

			if (checkSQLStatus(sqlEx, clientCode, null))
			{
				getDBFailOver(oreServerID);

				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(execObj));
			}
			else
			{
				return new Response(-1,
						"TradeAnywhereExecution.executeOperations: Exception occurred " + sqlEx.getLocalizedMessage(),
						null);
			}
		}
		catch (Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception Occurred " + e.getLocalizedMessage());

			if (!dedicated)
			{
				if (defaultConnection != null)
				{
					ConnectionPool pool = connectionPoolManager.get(masterDBId);
					pool.returnConnection(defaultConnection);
				}
			}
			else
			{
				if (defaultConnection != null)
					DBConnections.returnConnection(defaultConnection);
			}

			if (userConnection != null)
			{
				userConnectionPool.returnConnection(userConnection);
				belmebexLogger
						.warn("TradeAnywhereExecution.executeOperations: Returned the user connection from exception handler...");
			}

			return new Response(-1, e.getLocalizedMessage(), null);
		}
		belmebexLogger.debug("TradeAnywhereExecution.executeOperations: Completed method, returning response.");
		return response;
	}
		if(dedicated)
		{
			Response response = null;
			Connection con = null;
			ConnectionPool dbConnPool = null;
			try
			{
				System.currentTimeMillis();
				try
				{
					dbConnPool = connectionPoolManager.get(SPCLoader.oreMasterDBId);
					con = dbConnPool.getConnection();

				}
				catch(SQLException sqlEx)
				{
					belmebexLogger.warn("TradeAnywhereExecution.executeOperation: Exception occurred "
							+ sqlEx.getLocalizedMessage(), sqlEx);

					if (checkSQLStatus(sqlEx, "ALL", ""))
					{
						return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(execObj));
					}
					else
					{
						return new Response(-1,
								"TradeAnywhereExecution.executeOperation: Exception occurred " + sqlEx.getLocalizedMessage(),
								null);
					}
				}

				if (execObj instanceof TradeAnywhereLogin)
				{
					if (((TradeAnywhereLogin)execObj).getAction().equalsIgnoreCase("LOGIN"))
					{
						response =  executeLogin((TradeAnywhereLogin)execObj, con);
					}
					else
					{
						response = executeLogOut((TradeAnywhereLogin)execObj, con);
					}
				}

				if (execObj instanceof TradeAnywhereOrder)
				{
					response = executeOrder((TradeAnywhereOrder) execObj, con);
				}

				if (execObj instanceof TradeAnywhereReport)
				{
					response = executeReport((TradeAnywhereReport) execObj, con, bI);
				}

				if (execObj instanceof TradeAnywhereTradingMessage)
				{
					response = executeTradingMessage((TradeAnywhereTradingMessage) execObj, con);
				}

				if (execObj instanceof TradeAnywhereMiscServices)
				{
					response = executeMiscServices((TradeAnywhereMiscServices) execObj, con, bI);
				}
				dbConnPool.returnConnection(con);
				return response;
			}
			catch(Exception e)
			{
				belmebexLogger.warn("TradeAnywhereExecution.executeOperations: Exception Occurred "
						+ e.getLocalizedMessage());

				if (con != null)
					dbConnPool.returnConnection(con);

				return errorResponse(e);
			}
		}
		else
		{
			return errorResponse(new Exception("Enter the IsDedicated DB Property Properly"));
		}

	}

	// Returns the client a global dealer is currently acting for in the given
	// session, cached per client code and session number.
	private String getActiveClientCode(Connection userConnection, String dealerCode, String sessionNumber, String clientCode) throws Exception
	{
		String tmpCode = null;
		String activeClientCode = null;
		if (dealerCode != null && dealerCode != "")
		{
			if (clientCode != null && clientCode.trim().length() > 0 && !clientCode.trim().equalsIgnoreCase("ALL")
					&& !clientCode.trim().equalsIgnoreCase(dealerCode))
				tmpCode = clientCode;
			else
				tmpCode = dealerCode;
		}
		else
		{
			tmpCode = clientCode;
		}
		if (clientCode != null && !clientCode.trim().equalsIgnoreCase("ALL")
				&& activeClientCodeMap.get(clientCode + sessionNumber) != null)
		{
			activeClientCode = (String) activeClientCodeMap.get(clientCode.trim().toUpperCase() + sessionNumber);
		}
		else
		{
			String activeClientQuery = "select clientcode from GlobalDealerActiveClientMap With(NOLOCK) where globaldealercode = ?"
					+ " and sessionnumber = ?";

			ResultSet rs = null;
			PreparedStatement activeClientStatement = userConnection.prepareStatement(activeClientQuery);

			try
			{
				activeClientStatement.setString(1, dealerCode);
				activeClientStatement.setString(2, sessionNumber);

				rs = activeClientStatement.executeQuery();

				if (rs != null && rs.next())
				{
					activeClientCode = rs.getString(1);
				}

				if (activeClientCode != null && activeClientCode.trim().length() > 0)
				{
					activeClientCodeMap.put(activeClientCode.trim().toUpperCase() + sessionNumber, activeClientCode);
				}

				activeClientStatement.close();
				if (rs != null)
					rs.close();
				rs = null;
			}
			catch (SQLException sqlEx)
			{
				belmebexLogger.error("Exception while getting the active client the GlobalDealer is :" + sqlEx);

				if (checkSQLStatus(sqlEx, tmpCode, null))
				{
					belmebexLogger.error("Database server not reachable, Try after some time" + sqlEx);
				}
				throw sqlEx;
			}
			catch (Exception e)
			{
				belmebexLogger.warn("Exception while getting the active client the GlobalDealer is :" + e);
				throw e;
			}
		}
		return activeClientCode;
	}

	private int getServerNameForClientCode(int authenticationType, String authenticationCode)
	{
		int oreServerID = 0;

		String serverID = null;
		if (authenticationCode != null)
		{
			Object temp = userServerMap.get(authenticationCode.toUpperCase());
			if (temp != null)
				serverID = String.valueOf(temp);
		}

		if (serverID != null)
			oreServerID = Integer.parseInt(serverID.trim());

		if (oreServerID == 0)
		{
			try
			{
				ConnectionPool pool = connectionPoolManager.get(masterDBId);

				defaultConnection = pool.getConnection();

				oreServerID = getServerNameFromDB(authenticationType, authenticationCode, defaultConnection);

				pool.returnConnection(defaultConnection);
			}
			catch (SQLException e)
			{}
		}
		return oreServerID;
	}



	@Override
	public void cleanup()
	{
		if (DBConnections != null)
			DBConnections.closeAll();

		Integer key = null;
		ConnectionPool dbServer = null;
		Set keys = connectionPoolManager.keySet();
		Iterator keyIterator = keys.iterator();

		while (keyIterator.hasNext())
		{
			key = (Integer) keyIterator.next();
			dbServer = connectionPoolManager.get(key);
			dbServer.closeAll();
		}
	}

	// depending on the type of order, send to the right method for "final"
	// processing.
	private Response executeOrder(TradeAnywhereOrder order, Connection conn)
	{
		try
		{

			if (order.orderType.equalsIgnoreCase("NORMAL"))
			{

				if (order.getAction().equalsIgnoreCase("BULKORDER"))
				{
					return placeBulkOrder(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("ADDORDER"))
				{

					return placeOrder(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("ADDORDERINSTRUCTION"))
				{
					return placeOrderInstruction(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("DELETE"))
				{
					return cancelOrder(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("DELETEINSTRUCTION"))
				{
					return cancelOrderInstruction(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("CONFIRM"))
				{
					return modifyOrder(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("CONFIRMINSTRUCTION"))
				{
					return modifyOrderInstruction(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("MODIFYTRADE"))
				{
					return modifyTrade(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("PICK"))
				{
					return pickOrderInstruction(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("UNPICK"))
				{
					return unPickOrderInstruction(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("REJECTINSTRUCTION"))
				{
					return rejectOrderInstruction(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("MODIFYSTATUS"))
				{
					return updateOIStatusforModifyOrder(order, conn);
				}
				else return null;

			}
			else if (order.orderType.equalsIgnoreCase("EXERCISE"))
			{
				if (order.getAction().equalsIgnoreCase("ADDORDER"))
				{
					return placeExerciseOrder(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("DELETE"))
				{
					return cancelExerciseOrder(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("CONFIRM"))
				{
					return modifyExerciseOrder(order, conn);
				}
				else return null;
			}
			else if (order.orderType.equalsIgnoreCase("SPREAD") || order.orderType.equalsIgnoreCase("2L") || order.orderType.equalsIgnoreCase("3L"))
			{
				if (order.getAction().equalsIgnoreCase("ADDORDER"))
				{
					return placeSpreadOrder((TradeAnywhereSpreadOrder)order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("DELETE"))
				{
					return cancelOrder(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("CONFIRM"))
				{
					return modifyOrder(order, conn);
				}
				else return null;
			}
			else if (order.orderType.equalsIgnoreCase("ACTIONALL"))
			{
				if (order.getAction().equalsIgnoreCase("ADDORDER"))
				{
					return submitAllBulkOrders(order, conn);
				}
				else if (order.getAction().equalsIgnoreCase("DELETE"))
				{
					return cancelAllOrders(order, conn);
				}
				else return null;
			}
			else if (order.orderType.equalsIgnoreCase("DELIVERY"))
			{
				if (!order.isMargin && (order.deliveryFlag.equalsIgnoreCase("DEL") || order.deliveryFlag.equalsIgnoreCase("BEN") || order.deliveryFlag.equalsIgnoreCase("DPH") || order.deliveryFlag.equalsIgnoreCase("DPF")))
				{
					return getConvertToDelivery(order, conn);
				}
				else
				{
					return getConvertToMargin(order, conn);
				}
			}
			else if (order.orderType.equalsIgnoreCase("MARGINPLUS"))
			{
				if (order.getAction().equalsIgnoreCase("ADDORDER"))
				{
					return placeMarginPlusOrder(order, conn);
                }
                else return null;
			}
			else
			{
				return null;
			}
		}
		catch (Exception e)
		{
			belmebexLogger.warn("TradeAnywhereExecution.executeOrder: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}

	}

private Response executeMiscServices(TradeAnywhereMiscServices service, Connection conn, Object bI) {

		try {
			if (service.getServiceName().equalsIgnoreCase("ADHOCCASHREQUEST")) {
				return AdhocCashRequest(service, conn);
			} else if (service.getServiceName().equalsIgnoreCase("ADHOCCASHREQUESTREPORT")) {
				return AdhocCashRequestReport(service, conn, bI);
			} else if (service.getServiceName().equalsIgnoreCase("CORPUSWITHDRAWALFUND")) {
				return corpusWithdrawalFunds(service, conn);
			} else if (service.getServiceName().equalsIgnoreCase("CORPUSWITHDRAWALSTOCK")) {
				return corpusWithdrawalStocks(service, conn);
			} else if (service.getServiceName().equalsIgnoreCase("INTERSEGMENTFUNDTRANSFER")) {
				return interSegmentFundTransfer(service, conn);
			} else if (service.getServiceName().equalsIgnoreCase("PLEDGEREQUESTFOI")) {
				return pledgeRequestForFOI(service, conn);
			} else if (service.getServiceName().equalsIgnoreCase("BUYINGPOWERREPORT")) {
				return buyingPowerReport(service, conn, bI);
			} else if (service.getServiceName().equalsIgnoreCase("MARKING")) {
				return markUnmarkStock(service, conn);
			} else {
				return null;
			}

		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.executeOrder: Exception occurred " + e.getLocalizedMessage());
			return errorResponse(e);
		}

	}

	private Response placeBulkOrder(TradeAnywhereOrder order, Connection conn)
	{
				Response response = new Response(0, "Bulk Order is being processed", new Integer[1]);
		return response;
	}

}
