package com.belmebex.fadtrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.msmq.Queue;
import com.belmebex.tradeanywhere.httptradingserver.SPCLoader;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.tradingapi.DBConnectionArguements;
import com.belmebex.tradeanywhere.tradingapi.DBFailoverHandler;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingapi.TradingInputStream;
import com.belmebex.tradeanywhere.tradingapi.TradingOutputStream;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;
import com.belmebex.util.licensing.DoLicensing;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class TradeAnywhereExecution extends FinalExecution
{	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

	private  ConnectionPool DBConnections = null;
	
	/**
	 * Report type codes are distinct powers of two: 1, 2 and 4.
	 */
	public static final int TRADESREPORT = 1;
	public static final int PENDINGORDERSREPORT = 2;
	public static final int NETPOSITIONREPORT = 4;
	
	private NumberFormat nFormat = NumberFormat.getNumberInstance();

	private int numberOfConnections = 2;
	private int increment = 2;
	
	private HashMap<Integer, ConnectionPool> connectionPoolManager;
	//stores userserver details 
	private HashMap userServerMap;
	private HashMap activeClientCodeMap;
	private HashMap globalDealerMap;
	private boolean dedicated = true;
	Connection defaultConnection = null;
	
	private String DBDriver;
	private Queue qSend = null;
	
	private TradeAnywhereOrderToQueue tradeSendToQueue;


	/*** MessageType ID's ***/
	private String ID_LOGIN = "1000";
	private String ID_ORDER = "1010";
	private String ID_SpreadOrder = "1040";
	private String ID_REPORT = "1020";
	private String ID_TradeMSG = "1030";
	private String ID_MISCSERVICES = "1050";

	
	DBFailoverHandler dbFailoverInstance = null;
	
	/**
	 * Returns false and sets the error message when parameters is null or any of
	 * TradingDBConnection, DBDriver, TradingDBUser or TradingDBPassword is missing. Checks stop at
	 * the first missing one.
	 */
	@Override
	public boolean initialize(Hashtable parameters)
	{
		// These locals hide the fields of the same names; the pool sizes below come from them, so
		// a value given by parameter never reaches the fields.
		int numberOfConnections = 2;
		int increment = 2;
		belmebexLogger.debug("TradeAnywhereExecution: Initializing...");
		
		if(parameters ==null)
		{
			belmebexLogger.warn("TradeAnywhereExecution: The parameters are null.");
			return false;
		}
		
		setParameters(parameters);
		
		String DBConnection, DBUser, DBPassword, tmp;
		
		
		if((tmp=getParameters("TradingDBConnection")) != null)
		{
			DBConnection = tmp;
		}
		else
		{
			setErrorMsg("TradeAnywhereExecution: TradingDBConnection not provided");
			belmebexLogger.warn("TradeAnywhereExecution: TradingDBConnection not provided");
			return false;
		}
		
		if((tmp=getParameters("DBDriver")) != null)
		{
			DBDriver = tmp;
		}
		else
		{
			setErrorMsg("TradeAnywhereExecution: TradingDBDriver not provided");
			belmebexLogger.warn("TradeAnywhereExecution: TradingDBDriver not provided");
			return false;
		}
		
		if((tmp=getParameters("TradingDBUser"))!= null)
		{
			DBUser = tmp;
		}
		else
		{
			setErrorMsg("TradeAnywhereExecution: TradingDBUser not provided");
			belmebexLogger.warn("TradeAnywhereExecution: TradingDBUser not provided");
			return false;
		}
		if((tmp=getParameters("TradingDBPassword")) != null)
		{
			DBPassword = tmp;
		}
		else
		{
			setErrorMsg("TradeAnywhereExecution: TradingDBPassword not provided");
			belmebexLogger.warn("TradeAnywhereExecution: TradingDBPassword not provided");
			return false;
		}
		
		
		// Pool size and growth step default to 2 each unless these parameters are given.
		if((tmp=getParameters("TradingDBNumberOfConnections")) != null)
		{
			numberOfConnections = Integer.parseInt(tmp.trim());
		}
		
		if((tmp=getParameters("TradingDBIncrement")) != null)
		{
			increment = Integer.parseInt(tmp.trim());
		}
		
		Connection defaultConnection = null;
		try 
		{
			// Defaults to 10000 when DBSTATUSCHECKTIME is absent; the value is handed on unchanged
			// to the failover handler.
			int dbStatusCheckTime = 10000;
			
			if((tmp=getParameters("DBSTATUSCHECKTIME")) != null)
			{
				dbStatusCheckTime = Integer.parseInt(tmp.trim());
			}
			
			
			DBConnections  = new ConnectionPool(DBConnection,DBUser, DBPassword, DBDriver, numberOfConnections, increment);
			
			belmebexLogger.debug("Default Connection through User Connects: "+DBConnection);
		
			if(DBConnections== null)
			{
					setErrorMsg("TradeAnywhereExecution: Connection Pool failed to open");
					belmebexLogger.warn("TradeAnywhereExecution: Connection Pool failed to open");
					return false;
			}
			
			DBConnections.openConnections();
			
			
			dbFailoverInstance = DBFailoverHandler.getInstance();
			
			dbFailoverInstance.setDbStatusCheckTime(dbStatusCheckTime);
			
			
			// Only an explicit "false" (trimmed, any case) selects the shared setup; a missing
			// value or any other text keeps the dedicated setup.
			if(getParameters("ISDEDICATEDDB") != null && getParameters("ISDEDICATEDDB").trim().equalsIgnoreCase("false"))
			{
				dedicated = false;
				userServerMap = new HashMap();
				activeClientCodeMap = new HashMap();
				connectionPoolManager = loadConnectionPool();
			}
			else
			{
				// In dedicated mode a single pool serves everything, registered under masterDBId
				// in both dbDetails and connectionPoolManager so the failover handler can reach it
				// by that ID.
				masterDBId = SPCLoader.oreMasterDBId;
				masterUnderDBId = SPCLoader.masterUnderDBId;
				
				// The dedicated setup builds a second pool with the same settings and keeps this
				// one, so DBConnections refers to the pool that is registered with the failover
				// handler.
				DBConnections  = new ConnectionPool(DBConnection,DBUser, DBPassword, DBDriver, numberOfConnections, increment);
				DBConnectionArguements dbConnArg = new DBConnectionArguements();
				dbConnArg.setConnString(DBConnection);
				dbConnArg.setDbDriver(DBDriver);
				dbConnArg.setDbUser(DBUser);
				dbConnArg.setDbPassword(DBPassword);
				dbConnArg.setIntialConnection(numberOfConnections);
				dbConnArg.setIncrement(increment);
				dbDetails = new HashMap();
				connectionPoolManager = new HashMap();
				dbDetails.put(masterDBId, dbConnArg);
				connectionPoolManager.put(masterDBId, DBConnections);
				
				belmebexLogger.debug("Default Connection through User Connects: "+DBConnection);
				
				if(DBConnections== null)
				{
						setErrorMsg("TradeAnywhereExecution: Connection Pool failed to open");
						belmebexLogger.warn("TradeAnywhereExecution: Connection Pool failed to open");
						return false;
				}
				
				DBConnections.openConnections();
			}
			
			// Both setups must have filled dbDetails and connectionPoolManager before this point
			// so the failover handler gets the complete set.
			dbFailoverInstance.setDBDetails(dbDetails);
			dbFailoverInstance.addConnectionMap(connectionPoolManager);
			
		} 
		catch(Exception e) 
		{	
			setErrorMsg("Exception occured in Connection Pool: "+e.getLocalizedMessage());
			belmebexLogger.warn("TradeAnywhereExecution: Exception occured in Connection Pool: "+e.getLocalizedMessage());
 			 if(defaultConnection!=null)DBConnections.returnConnection(defaultConnection);
			return false;
		}
		// Runs only after a successful pool setup; any exception above has already returned false.
		globalDealerMap =  new HashMap();
		doLicensing = new DoLicensing();
 		return true;
 	}
	
	/**
	 * Returns the server ID for a login name (type 1) or client code (type 2), or 0 when no row
	 * matches or the call fails. A nonzero ID is also cached in userServerMap under the trimmed,
	 * upper-cased client code from the row, so later lookups with different case or padding hit
	 * the same entry.
	 */
	private int getServerNameFromDB(int authenticationType,String authenticationKey, Connection defaultConnection)
	{
		String serverName=null;
		String clientCode = null;
		int oreServerID  = 0;
		ResultSet rs = null;
 		String sqlString = "{call GetServers(?,?,?)}";
		try 
		{
			CallableStatement callSP = defaultConnection.prepareCall(sqlString);
			if(authenticationType == 1)
			{
				callSP.setString(1,"LN");
			}
			else if(authenticationType == 2)
			{
				callSP.setString(1,"CC");
			}
			callSP.setString(2,authenticationKey);
			callSP.setBoolean(3, true);
			if(callSP.execute())
			{			
				rs=callSP.getResultSet();
				// Only the first row is used; further matches are ignored.
				if(rs != null && rs.next())
				{	
					serverName = rs.getString("ServerName");
					clientCode = rs.getString("ClientCode");
					oreServerID = rs.getInt("ServerID");
				}
				else
				{
					belmebexLogger.error("No result found for the given ClientCode from " +
					 		"getServerNameFromDB :"+ authenticationKey);
				}
			}
			else
			{
				belmebexLogger.error("No Perfect match found for the given ClientCode from " +
				 		"getServerNameFromDB :"+ authenticationKey);
			}
			// The statement is closed on every non-exception path; the result set is only dropped,
			// not closed.
			if(callSP!=null)
			{	
				callSP.close();
				callSP=null;
			}
			
			if(rs!=null)
			{
				rs=null;
			}
		}
		catch (SQLException sqlEx)
		{	
			// The client code is still null here unless a row had already been read.
			checkSQLStatus(sqlEx, clientCode, null);
			
			belmebexLogger.error(sqlEx.getLocalizedMessage(), sqlEx);
		}
		// Zero means not found, so it is never cached.
		if(oreServerID != 0)
		{
			if(clientCode != null)
			{
				userServerMap.put(clientCode.trim().toUpperCase(), oreServerID);
			}
		}
		return oreServerID;
	}
	
	/**
	 * Returns the server key of the first pooled database that holds at least one client for this
	 * dealer, but only when dealermaster marks the dealer with isGlobal = 1; otherwise, or when no
	 * pool has such a client, dealerServerName comes back unchanged. HashMap key order is
	 * unspecified, so if several pools hold clients, which one wins is not fixed.
	 */
	private String getServerNameForGlobalDealer(Connection userConnection, String dealerCode, String dealerServerName) throws Exception
	{
		ConnectionPool currentPool = null;
		Connection currentConnection = null;
		PreparedStatement currentStatement = null;
		String checkGlobalQuery = "select isGlobal from dealermaster where clientcode = ?";
		String getActiveClient = "select clientcode from dealerclientmaster where dealercode = ?";
		ResultSet rs = null;
		PreparedStatement checkGlobalQueryStatement = userConnection.prepareStatement(checkGlobalQuery);
		int isGlobal = 0;
		String serverName;
		try
		{
		checkGlobalQueryStatement.setString(1, dealerCode);
		rs = checkGlobalQueryStatement.executeQuery();
		serverName = dealerServerName;
		if(rs.next())
		{
			isGlobal = rs.getInt(1);
		}
		checkGlobalQueryStatement.close();
		rs.close();
		// A dealer with no dealermaster row keeps isGlobal at 0 and is treated as non-global.
		if(isGlobal == 1)
		{
			Set connectionPoolSet = connectionPoolManager.keySet();
			Iterator connectionPoolSetIterator = connectionPoolSet.iterator();
			while(connectionPoolSetIterator.hasNext())
			{	
					serverName = (String)connectionPoolSetIterator.next();
					currentPool = (ConnectionPool)connectionPoolManager.get(serverName);
					currentConnection =  currentPool.getConnection();
					currentStatement = currentConnection.prepareStatement(getActiveClient);
					currentStatement.setString(1, dealerCode);
					rs =currentStatement .executeQuery();
					//atleast one ActiveClient exists
					if(rs.next())
					{
						currentStatement.close();
						rs.close();
						currentPool.returnConnection(currentConnection);
						return serverName;
					}
					else
					{
						currentStatement.close();
						rs.close();
						currentPool.returnConnection(currentConnection);
						serverName = dealerServerName;
					}
			}
			
			return serverName;
		}
		else
		{
			return serverName;
		}
	}
	catch(Exception e)
	{
		belmebexLogger.info("Exception while getting the ServerName for the GlobalDealer is :"+e);
		if(currentPool != null)
		{
			currentPool.returnConnection(currentConnection);
		}
		throw e;
	}
	}
	
	/**
	 * Always returns null; requests take no action through this class.
	 */
	@Override
	public Response executeOperations(Object execObj, TradingInputStream oInput, TradingOutputStream oOutput)
	{
		return null;

	}
	
	/**
	 * Expects "id^errorCode^length^message" with at least two '$'-separated fields in the message.
	 * Returns null when the data has at most one '^' field, when the message has at most one '$'
	 * field, or when the id matches none of the handled types. The id compare ignores case, and
	 * the error code and length are read but not checked.
	 */
	public Object parseAsciiStream1(String data)
	{
		Object obj = null;
		String messageId = "";
		String errorCode = "";
		String msgLen = "";
		String message = "";
		
		StringTokenizer token = new StringTokenizer(data, "^");
				
		if (token.countTokens() <= 1)
			return null;
		
		messageId = token.nextToken();
		errorCode = token.nextToken();
		msgLen = token.nextToken();
		message = token.nextToken();
		
		StringTokenizer st = new StringTokenizer(message, "$");
		
		if (st.countTokens() <= 1)
			return null;
		
		if (messageId.equalsIgnoreCase(ID_LOGIN))//for login
		{
			TradeAnywhereLogin login = new TradeAnywhereLogin();
			obj = login.makeObjectFromString(message);
		}
		else if (messageId.equalsIgnoreCase(ID_ORDER))//for order
		{	
			TradeAnywhereOrder order = new TradeAnywhereOrder();
			obj = order.makeObjectFromString(message);
		}
		else if(messageId.equalsIgnoreCase(ID_SpreadOrder)) //for spread trading order
		{	
			TradeAnywhereSpreadOrder order = new TradeAnywhereSpreadOrder();
			obj = order.makeObjectFromString(message);
			
		}
		else if (messageId.equalsIgnoreCase(ID_REPORT))//for report
		{
			TradeAnywhereReport report = new TradeAnywhereReport();
			obj = report.makeObjectFromString(message);
		}
		else if(messageId.equalsIgnoreCase(ID_MISCSERVICES))//for MiscServices
		{
			TradeAnywhereMiscServices services = new TradeAnywhereMiscServices();
			obj = services.makeObjectFromString(message);
		}
		
		return obj;
	}

}
