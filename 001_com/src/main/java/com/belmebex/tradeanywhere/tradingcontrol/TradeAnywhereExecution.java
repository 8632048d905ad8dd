package com.belmebex.tradeanywhere.tradingcontrol;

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
import java.sql.Statement;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Execution back end that sets up pooled database connections for trading; executeOperations here
 * does no work and returns null.
 */
public class TradeAnywhereExecution extends FinalExecution {
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

	private ConnectionPool DBConnections = null;
	private ConnectionPool UnderlyingDBConnections =null;


	public static final int TRADESREPORT = 1;
	public static final int PENDINGORDERSREPORT = 2;
	public static final int NETPOSITIONREPORT = 4;	
	private int numberOfConnections = 2;
	private int increment = 2;
	
	private HashMap<Integer, ConnectionPool> connectionPoolManager;
	private HashMap userServerMap;
	private HashMap activeClientCodeMap;
	private HashMap globalDealerMap;
	private boolean dedicated=true;
	Connection defaultConnection=null;
	
	private String DBDriver;
	private Queue qSend = null;
	private TradeAnywhereOrderToQueue tradeSendToQueue;
	private NumberFormat nFormat = NumberFormat.getNumberInstance();		


	public List<String> underlyingExchangeList=null;
	public ArrayList<String> subClientDetailList =null;




	String isQueue = "true";

	String SMTPServer="";
	String SMTPPort="";
	String SMTPUser="";
	String SMTPPassword="";
	String POP3Server="";
	String SenderName="";
	String SenderEmailid="";
	DBFailoverHandler dbFailoverInstance=null; 
	

	/**
	 * Returns false and sets an error message when a required trading database parameter is
	 * missing or the main pool cannot be set up; failures while loading the underlying limits pool
	 * are only logged.
	 */
	@Override
	public boolean initialize(Hashtable parameters) {
		String DBConnection=null;
		String DBUser=null;
		String DBPassword=null;
		String UnderlyingDBUser=null;
		String UnderlyingPassword=null;		
		String UnderlyingConnection=null;

		// These locals shadow the fields of the same name, so parsed pool sizes never reach the
		// fields.
		int numberOfConnections = 2;
		int increment = 2;
		int underlyingNoOfConnections =5;
		int underlyingIncrement =1; 
		
		belmebexLogger.debug("TradeAnywhereExecution: Initializing...");
		if (parameters == null) {
			belmebexLogger.warn("TradeAnywhereExecution: The parameters are null.");
			return false;
		} else this.setParameters(parameters);
		String tmp;
		// Obtain db connection parameters
		if ((tmp = this.getParameters("TradingDBConnection")) == null) {
			setErrorMsg("TradeAnywhereExecution: TradingDBConnection not provided");
			belmebexLogger.warn("TradeAnywhereExecution: TradingDBConnection not provided");
			return false;
		} else DBConnection = tmp;
		if ((tmp = this.getParameters("DBDriver")) == null) {
			setErrorMsg("TradeAnywhereExecution: TradingDBDriver not provided");
			belmebexLogger.warn("TradeAnywhereExecution: TradingDBDriver not provided");
			return false;
		} else DBDriver = tmp;
		if ((tmp = this.getParameters("TradingDBUser")) == null) {
			setErrorMsg("TradeAnywhereExecution: TradingDBUser not provided");
			belmebexLogger.warn("TradeAnywhereExecution: TradingDBUser not provided");
			return false;
		} else DBUser = tmp;
		if ((tmp = this.getParameters("TradingDBPassword")) == null) {
			setErrorMsg("TradeAnywhereExecution: TradingDBPassword not provided");
			belmebexLogger.warn("TradeAnywhereExecution: TradingDBPassword not provided");

			return false;
		} else DBPassword = tmp;
		// A value that is not an integer throws NumberFormatException here, outside any try, so it
		// escapes initialize instead of returning false.
		if ((tmp = this.getParameters("TradingDBNumberOfConnections")) != null)
			numberOfConnections = Integer.parseInt(tmp.trim());
		if ((tmp = this.getParameters("TradingDBIncrement")) != null)
			increment = Integer.parseInt(tmp.trim());

		Connection underlyingConnection=null;
		try {
			// Boolean.valueOf yields false for a missing or non-"true" value, so the underlying
			// limits pool is skipped unless the flag is exactly "true", ignoring case.
			if(Boolean.valueOf(getParameters("isUnderlyingLimits")))
			{
			if ((tmp = this.getParameters("UnderlyingLimitsDBConnection")) == null) {
				setErrorMsg("TradeAnywhereExecution: UnderlyingLimitsDBConnection not provided");
				belmebexLogger.warn("TradeAnywhereExecution: UnderlyingLimitsDBConnection not provided");

				return false;
			} else {
			    UnderlyingConnection = tmp;			  
			if ((tmp = this.getParameters("UnderlyingLimitsNumberOfConnections")) != null)
				underlyingNoOfConnections = Integer.parseInt(tmp.trim());
			if ((tmp = this.getParameters("UnderlyingLimitsIncrement")) != null)
				underlyingIncrement = Integer.parseInt(tmp.trim());
			if ((tmp = this.getParameters("UnderlyingLimitsDBUser")) != null)
				UnderlyingDBUser = tmp.trim();
			if ((tmp = this.getParameters("UnderlyingLimitsDBPassword")) != null)
				UnderlyingPassword = tmp.trim();
			
	            // User and password may stay null when their parameters are absent; they are
	            // passed as they are.
	            UnderlyingDBConnections = new ConnectionPool(UnderlyingConnection, UnderlyingDBUser, UnderlyingPassword, DBDriver, underlyingNoOfConnections, underlyingIncrement);
				belmebexLogger
						.debug("Default Underlying Connection through User Connects: "
								+ UnderlyingConnection);				
				if (UnderlyingDBConnections != null) {
					UnderlyingDBConnections.openConnections();
					String sqlString = null;
					ResultSet rs = null;
					underlyingConnection = this.UnderlyingDBConnections.getConnection();
					// The exchange list is read once at startup; if the query fails,
					// underlyingExchangeList stays null.
					sqlString = "Select Exchange From UnderlyingExchangeList With(NOLOCK)";
				    Statement callSP = underlyingConnection.createStatement();
				    rs = callSP.executeQuery(sqlString);		
					if(rs!=null){
				    	 underlyingExchangeList = new ArrayList<String>();
							while (rs.next()) {									
								underlyingExchangeList.add(rs.getString(1));
							}
					}				    	
							callSP.close();
							rs.close();
				} 
				else {
					this.setErrorMsg("TradeAnywhereExecution: Underlying Connection Pool failed to open");
					belmebexLogger.warn("TradeAnywhereExecution: Underlying Connection Pool failed to open");

					return false;
				}
			}
					
		}
		}
		catch (Exception ex) {
			this.setErrorMsg("Exception occured in Underlying Connection Pool; " + ex.getLocalizedMessage());
			belmebexLogger.warn("TradeAnywhereExecution: Exception occured in Undelying Connection Pool: " + ex.getLocalizedMessage());
		}
		finally {
    	// The borrowed connection goes back to the pool even when the query throws.
    	if(underlyingConnection!=null && UnderlyingDBConnections!=null)
			this.UnderlyingDBConnections.returnConnection(underlyingConnection);
   }
		
		Connection defaultConnection=null;
		try {				
		// Defaults to 10000 when DBSTATUSCHECKTIME is absent; the value goes to the failover
		// handler's status check setting.
		int dbStatusCheckTime = 10000;
		if ((tmp = this.getParameters("DBSTATUSCHECKTIME")) != null)
			dbStatusCheckTime = Integer.parseInt(tmp.trim());
		DBConnectionArguements underlyingDBConnArg = null;
		if(Boolean.valueOf(getParameters("isUnderlyingLimits"))){
			underlyingDBConnArg = new DBConnectionArguements();
			underlyingDBConnArg.setConnString(UnderlyingConnection);
			underlyingDBConnArg.setDbDriver(DBDriver);
			underlyingDBConnArg.setDbUser(UnderlyingDBUser);
			underlyingDBConnArg.setDbPassword(UnderlyingPassword);
			underlyingDBConnArg.setIntialConnection(underlyingNoOfConnections);
			underlyingDBConnArg.setIncrement(underlyingIncrement);
		}

          dbFailoverInstance = DBFailoverHandler.getInstance();
		  dbFailoverInstance.setDbStatusCheckTime(dbStatusCheckTime);						
		
			// Only an explicit "false" selects the shared mode, where pools are built by
			// loadConnectionPool; a missing or other value keeps the dedicated single-database
			// setup.
			if (this.getParameters("ISDEDICATEDDB")!=null && this.getParameters("ISDEDICATEDDB").trim().equalsIgnoreCase("false")) {
				dedicated=false;
				userServerMap = new HashMap();
				activeClientCodeMap = new HashMap();
				connectionPoolManager = loadConnectionPool();
			} else {
				// In dedicated mode the master pool and its connection arguments are stored under
				// the same masterDBId key, so the failover handler can match details to pools.
				masterDBId = SPCLoader.oreMasterDBId;
				masterUnderDBId = SPCLoader.masterUnderDBId;
				DBConnections = new ConnectionPool(DBConnection, DBUser, DBPassword, DBDriver, numberOfConnections, increment);
	            DBConnectionArguements dbConnArg = new DBConnectionArguements();
				dbConnArg.setConnString(DBConnection);
				dbConnArg.setDbDriver(DBDriver);
				dbConnArg.setDbUser(DBUser);
				dbConnArg.setDbPassword(DBPassword);
				dbConnArg.setIntialConnection(numberOfConnections);
				dbConnArg.setIncrement(increment);				
				dbDetails = new HashMap();
				connectionPoolManager = new HashMap<Integer, ConnectionPool>();
				dbDetails.put(masterDBId, dbConnArg);
				connectionPoolManager.put(masterDBId,DBConnections);
				belmebexLogger.debug("Default Connection through User Connects: "
								+ DBConnection);
				// The null check cannot fail after a constructor call, so the else branch is never
				// reached.
				if (DBConnections != null) 
					 DBConnections.openConnections();			

				else {
					this.setErrorMsg("TradeAnywhereExecution: Connection Pool failed to open");
					belmebexLogger.warn("TradeAnywhereExecution: Connection Pool failed to open");

					return false;
				}
			}
			// In shared mode dbDetails is not set in this method, so this put depends on it
			// already existing; a NullPointerException here is caught and makes initialize return
			// false.
			if (Boolean.valueOf(getParameters("isUnderlyingLimits"))){
				dbDetails.put(SPCLoader.masterUnderDBId, underlyingDBConnArg);
				connectionPoolManager.put(SPCLoader.masterUnderDBId,UnderlyingDBConnections);
			}
			// Details and pools are registered with the failover handler only after both maps are
			// complete.
			dbFailoverInstance.setDBDetails(dbDetails);
		    dbFailoverInstance.addConnectionMap(connectionPoolManager);			
		   } catch (Exception e) {
			this.setErrorMsg("Exception occured in Connection Pool: " + e.getLocalizedMessage());
			belmebexLogger.warn("TradeAnywhereExecution: Exception occured in Connection Pool: " + e.getLocalizedMessage());
			// defaultConnection is never assigned in this method, so nothing is returned to the
			// pool here.
			if (defaultConnection != null)
				this.DBConnections.returnConnection(defaultConnection);

			return false;
		}

		globalDealerMap = new HashMap();
		doLicensing  = new DoLicensing();
		// These may be null when not configured; isQueue then loses its default of "true".
		isQueue = this.getParameters("ISQUEUE");
		SMTPServer = this.getParameters("SMTPServer");
		SMTPPort = this.getParameters("SMTPPort");
		SMTPUser = this.getParameters("SMTPUser");
		SMTPPassword = this.getParameters("SMTPPassword");
		POP3Server = this.getParameters("POP3Server");
		SenderName = this.getParameters("SenderName");
		SenderEmailid = this.getParameters("SenderEmailid");
		return true;
	}


	/** Method to get the server id for the Client Code from the database **/

	private int getServerNameFromDB(   int authenticationType,  String authenticationKey, Connection defaultConnection) {
		String serverName = null;
		String clientCode = null;
		int oreServerID =0;
		ResultSet rs = null;
		String sqlString = "{call GetServers(?,?,?)}";
		try {
			//Call the stored procedure
			CallableStatement callSP = defaultConnection.prepareCall(sqlString);
			if(authenticationType == 1){
				callSP.setString(1, "LN");
			}else if(authenticationType == 2){
				callSP.setString(1, "CC");
			}

			callSP.setString(2, authenticationKey);
			callSP.setBoolean(3, true);

			// Only the first row is used. Returns 0 when no row comes back or on SQL error.
			if (callSP.execute()){
				rs = callSP.getResultSet();
				if (rs != null && rs.next()) {
					serverName = rs.getString("ServerName");
					clientCode = rs.getString("ClientCode");
					oreServerID =  rs.getInt("ServerID");
				} else {
					belmebexLogger.warn("No result found for the given ClientCode from getServerNameFromDB :" + authenticationKey);
				}
			} else {
				belmebexLogger.warn("No Perfect match found for the given ClientCode from getServerNameFromDB :" + authenticationKey);
			}			

			if (callSP != null) {
				callSP.close();
				callSP = null;
			}

			// The result set is dropped without close; closing the statement above closes it too
			// under JDBC rules.
			if (rs != null) {
				rs = null;
			}

		} catch (SQLException sqlEx) {
			checkSQLStatus(sqlEx,clientCode, null);	
			belmebexLogger.warn( sqlEx.getLocalizedMessage(),sqlEx);
		}
		// The server id is cached under the trimmed, upper-cased client code from the result row,
		// not under the key passed in.
		if(oreServerID!=0 && clientCode!=null)
			userServerMap.put(clientCode.trim().toUpperCase(), oreServerID);

		return oreServerID;
	}
	/**
	 * For a dealer flagged isGlobal = 1, each pool is checked for a dealerclientmaster row and the
	 * first key with a match is returned; otherwise dealerServerName is returned.
	 */
	private String  getServerNameForGlobalDealer(Connection userConnection, String dealerCode, String dealerServerName) throws Exception{

		ConnectionPool currentPool = null;
		Connection currentConnection = null;	
		PreparedStatement currentStatement = null;
		String checkGlobalQuery = "select isGlobal from dealermaster With(NOLOCK) where clientcode = ?";
		String getActiveClient = "select clientcode from dealerclientmaster With(NOLOCK) where dealercode = ?";	
		ResultSet rs = null;
		PreparedStatement checkGlobalQueryStatement = userConnection.prepareStatement(checkGlobalQuery);
		checkGlobalQueryStatement.setString(1, dealerCode);
		int isGlobal = 0;
		try {
			rs = checkGlobalQueryStatement.executeQuery();
			String serverName = dealerServerName;
			if (rs.next()){
				isGlobal = rs.getInt(1);
			}
			checkGlobalQueryStatement.close();
			rs.close();
			if(isGlobal == 1){	
				Set connectionPoolSet = connectionPoolManager.keySet();
				Iterator connectionPoolSetIterator = connectionPoolSet.iterator();

				while(connectionPoolSetIterator.hasNext()){
					// Keys are cast to String and looked up upper-cased, while initialize stores
					// Integer keys, so this cast throws ClassCastException for pools built there.
					serverName =(String) connectionPoolSetIterator.next();
					currentPool = (ConnectionPool)connectionPoolManager.get(serverName.toUpperCase());
					currentConnection = currentPool.getConnection();
					currentStatement = currentConnection.prepareStatement(getActiveClient);
					currentStatement.setString(1, dealerCode);
					rs  = currentStatement.executeQuery();					
					if(rs.next()){
						currentStatement.close();
						rs.close();
						currentPool.returnConnection(currentConnection);
						return serverName;
					}else{
						currentStatement.close();
						rs.close();
						currentPool.returnConnection(currentConnection);
						serverName = dealerServerName;
					}
				}
				return serverName;
			}
			else{
				return serverName;
			}

		}catch(Exception e){
			belmebexLogger.warn("Exception while getting the ServerName for the GlobalDealer is :"+e );
			if (currentPool != null)
				currentPool.returnConnection(currentConnection);
			throw e;
		}
	}
	/**
	 * Returns null for every input.
	 */
	@Override
	public Response executeOperations(Object execObj, TradingInputStream oInput,
			TradingOutputStream oOutput) {
		
		return null;
	}

	
}
