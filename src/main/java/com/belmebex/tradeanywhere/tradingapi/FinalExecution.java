/*
 * Abstract base for request executors that are created by class name and then driven through
 * initialize, executeOperations and cleanup. It holds a parameter table, an error message and
 * database connection details that subclasses share. loadConnectionPool reads driver and login
 * settings from the parameters, then calls the stored procedure getDBInfo on the SPC database. It
 * builds one ConnectionPool per qualifying result row, returns them keyed by database id and
 * records the matching settings in dbDetails. setParameters must come before getParameters or
 * loadConnectionPool, because both read the table it stores.
 */
package com.belmebex.tradeanywhere.tradingapi;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.HTTPTradingServer;
import com.belmebex.tradeanywhere.httptradingserver.SPCLoader;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;
import com.belmebex.util.licensing.DoLicensing;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.CallableStatement;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;

public abstract class FinalExecution {
	private String errorMsg = null;
	private Hashtable params = null;
	protected Object feedDistributor = null;
	protected DoLicensing doLicensing = null;
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(FinalExecution.class);
	public ResultSet spcResultSet = null;
	protected HTTPTradingServer serverObj;
	/**
	 * Map to hold the database ids and all their connection details.
	 */
	protected HashMap<Integer, DBConnectionArguements> dbDetails = null;
	/**
	 * Identifies the Master DB.
	 */
	protected int masterDBId = 0;
	protected int masterUnderDBId = 0;
	protected int 	masterTickerDBId = 0;
	
	/**
	 * Failure code and message that subclasses can return when a database operation fails.
	 */
	protected int DBFAILEDRESPONSECODE = -999;
	protected String DB_OP_FAILED_MSG = "Operation failed due to system internal DB error, kindly try after some time.";
	
	/**
	 * Trims the class name and instantiates the class by reflection, so it needs an accessible
	 * no-argument constructor and must extend FinalExecution; otherwise the lookup or the cast
	 * throws.
	 */
	public static FinalExecution getInstance(String className) throws Exception {
		className = className.trim();
		return (FinalExecution) Class.forName(className).newInstance();
	}

	public void setErrorMsg(String err) {
		errorMsg = err;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setParameters(Hashtable parameters) {
		this.params = parameters;
	}

	/**
	 * Trims the key and casts the stored value to String; an absent key gives null, and a call
	 * before setParameters throws.
	 */
	public String getParameters(String key) {
		return (String) params.get(key.trim());
	}

	abstract public boolean initialize(Hashtable params);

	abstract public Response executeOperations(Object request, ObjectInputStream dis,
			ObjectOutputStream dos, Object clientGroupObj);

	abstract public Response executeOperations(Object request, TradingInputStream dis,
			TradingOutputStream dos);

	abstract public void cleanup();

	/**
	 * Stores the argument in feedDistributor; serverObj is assigned only through setServerObj.
	 */
	public void setHTTPTradingServer(Object ht) {
		this.feedDistributor = ht;
	}

	public void captureStatistics() {
	}
	
	/**
	 * loads all details of Connection Pool
	 */
	public HashMap<Integer,ConnectionPool>  loadConnectionPool()
	{

		String spcIP = null;
		String dataBaseDriver = null;
		int databaseType = 0;
		String spcUserName = null;
		String spcPassword = null;
		String sqlString = null;
		int databasePort = 0;
		int databaseID =0;
		String dbConnection = null;
		int numberOfConnections =0;
		int increment=0;		
		CallableStatement callProc = null;
		java.sql.Connection conn = null;
		String databaseName = null;
		HashMap<Integer,ConnectionPool> connectionPoolManager = null;
		try
		{
			// Created only when absent, so repeated calls add to the same map, while each call
			// returns a fresh pool map.
			if(dbDetails == null) {
				dbDetails = new HashMap<Integer, DBConnectionArguements>();  
			}
			connectionPoolManager = new HashMap<Integer,ConnectionPool>();
			ConnectionPool dbConnectionPool = null;
			String tmp = null;
				// If a pool size setting is missing, numberOfConnections or increment stays at 0.
				if((tmp = getParameters("TradingDBNumberOfConnections")) != null)
				{
					numberOfConnections = Integer.parseInt(tmp.trim());
				}
				if((tmp = getParameters("TradingDBIncrement")) != null)
				{
					increment = Integer.parseInt(tmp.trim());
				}
	
				if((tmp = getParameters("DBDriver")) != null) dataBaseDriver = tmp;
				if((tmp = getParameters("SPCDBConnection")) != null)	spcIP = tmp;
				if((tmp = getParameters("SPCDBUser")) != null)	spcUserName = tmp;
				if((tmp = getParameters("SPCDBPassword")) != null)	spcPassword = tmp;
				
				// Loads the JDBC driver named by DBDriver before connecting to the database named
				// by SPCDBConnection; a missing driver setting makes this throw, which leads to
				// the catch block and a null result.
				Class.forName(dataBaseDriver);
				conn = DriverManager.getConnection(spcIP, spcUserName, spcPassword);
				sqlString = "{call getDBInfo(?,?,?)}" ;
				belmebexLogger.info("Trying to get the DB info from SPC...");
				callProc =  conn.prepareCall(sqlString);
				// The first procedure argument is the application id from SPCLoader; each row of
				// the result set describes one database.
				callProc.setInt(1, SPCLoader.applicationID);
				callProc.registerOutParameter(2,Types.INTEGER);
				callProc.registerOutParameter(3,Types.VARCHAR);
				spcResultSet = callProc.executeQuery();
				if(spcResultSet != null) {
					while (spcResultSet.next()) {
						databaseName = "ORERMS_V2";
						databaseID = spcResultSet.getInt("DatabaseID" );
						String databaseIP = spcResultSet.getString("DatabaseIP");
						databasePort = spcResultSet.getInt("DatabasePort");
						databaseType = spcResultSet.getInt("DatabaseType");
						String databaseUserName = spcResultSet.getString("DatabaseUser");
						String databasePassword = spcResultSet.getString("DatabasePassword");  
						// Only rows with DatabaseType 1 or 2 get connection details and a pool;
						// other rows are read and skipped.
						if(databaseType == 2 || databaseType == 1){
							DBConnectionArguements dbConnArg = new DBConnectionArguements();
											
						belmebexLogger.info("DatbaseIp -->"+databaseIP);
						belmebexLogger.info("DatbasePort -->"+databasePort);
						dbConnection =  getParameters("DBURL");
						dbConnection = dbConnection.replaceAll("DATABASE_IP", databaseIP);
						dbConnection = dbConnection.replaceAll("DATABASE_PORT", Integer.toString(databasePort));
						databaseName = databaseType == 11 ? "UnderlyingLimits" : "ORERMS_V2";
						dbConnection  = dbConnection.replaceAll("DATABASE_NAME", databaseName);
						dbConnArg.setConnString(dbConnection);
						dbConnArg.setDbDriver(dataBaseDriver);
						dbConnArg.setDbUser(databaseUserName);
						dbConnArg.setDbPassword(databasePassword);
						dbConnArg.setIntialConnection(numberOfConnections); 
						dbConnArg.setIncrement(increment);
						
						// Keyed by DatabaseID, so a repeated id replaces the earlier entry both
						// here and in the pool map.
						dbDetails.put(databaseID ,dbConnArg);
						// Type 1 marks the master database; when several rows have type 1,
						// masterDBId keeps the id of the last one.
						if(databaseType == 1) {
							masterDBId =  databaseID;
						}
						if(databaseType == 11) {
							masterUnderDBId =  databaseID;
						}
						// Each pool opens its initial connections at once, so a database that
						// can't be reached throws here and stops the whole load.
						dbConnectionPool = new ConnectionPool(dbConnection, databaseUserName, databasePassword, dataBaseDriver, numberOfConnections,increment);
						dbConnectionPool.openConnections();
						connectionPoolManager.put(databaseID,dbConnectionPool);
						belmebexLogger.info("Created the Connection Pool for :"+databaseIP+databasePort);
						}
					}
					spcResultSet.close();
					conn.close();
				}
			
			
			belmebexLogger.info("Pools created successfully");
			belmebexLogger.info("Connection Pool Manager Content is:"+connectionPoolManager.size());
			return connectionPoolManager;
		}
		catch(Exception ex)
		{
			// On any failure the exception is printed, the references are cleared and null is
			// returned. dbDetails entries added before the failure remain, so callers must check
			// for null.
			System.out.println("The Exception while getting SPC DB Content : "+ex);
			if(spcResultSet != null) spcResultSet = null;
			if(conn != null) conn =  null;
			return null;
		}
}

public void setServerObj(HTTPTradingServer obj) {
	this.serverObj = obj;
}
	

}
