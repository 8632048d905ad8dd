/*
 * Runs as a thread during server shutdown and records in the databases that this server has
 * stopped. Settings are read from the IniReader first. A stored procedure then marks the
 * application as stopped in the SPC database. When TradingEnabled is true, the trading databases
 * for this server are looked up in SPC and a logoff procedure runs on each one. The SPC connection
 * in sqlConn is opened by the status update and reused and closed by the session update, so that
 * call order must hold.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 
 * Description : Thread to perform necessary clean up opertions to be executed on server shutdown
 * 
 * 
 */
public class ShutdownThread extends Thread {

	private IniReader iniReader = null;

	private String spcDBURL;

	private String spcDBUser;

	private String spcDBPassword;

	private String dbDriver;

	private String dbUser;

	private String dbPassword;

	private String dbConnection;

	/**
	 * Stays 0 when SERVERID is absent, and 0 is then sent as the server id to every procedure.
	 */
	private int serverID = 0;

	/**
	 * Opened lazily by updateApplicationStatus and closed in the finally block of
	 * updateSessionMaster(int), so it lives only for one shutdown pass.
	 */
	Connection sqlConn = null;

	// Application Logger
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(SPCLoader.class);

	/**
	 * 
	 * @param iniReader
	 */
	public ShutdownThread(IniReader iniReader) {
		this.iniReader = iniReader;
	}

	/**
	 * Each setting is read only if the one before it exists, so a missing SPCDBConnection leaves
	 * every later field null. SERVERID is read separately, and a non-numeric value throws
	 * NumberFormatException out of run, which does not catch it.
	 */
	private void loadDBProperties() {
		String tmp = null;
		if (((tmp = iniReader.getParameter("SPCDBConnection")) != null)) {
			spcDBURL = tmp.trim();
			if (((tmp = iniReader.getParameter("SPCDBUser")) != null)) {
				spcDBUser = tmp.trim();
				if (((tmp = iniReader.getParameter("SPCDBPassword")) != null)) {
					spcDBPassword = tmp.trim();
					if (((tmp = iniReader.getParameter("DBDriver")) != null)) {
						dbDriver = tmp.trim();
						if (((tmp = iniReader
								.getParameter("TradingDBConnection")) != null)) {
							dbConnection = tmp.trim();
							if (((tmp = iniReader.getParameter("TradingDBUser")) != null)) {
								dbUser = tmp.trim();
								if (((tmp = iniReader
										.getParameter("TradingDBPassword")) != null)) {
									dbPassword = tmp.trim();
								}
							}
						}
					}
				}
			}
		}
		if (((tmp = iniReader.getParameter("SERVERID")) != null)) {
			serverID = Integer.parseInt(tmp.trim());
		}
	}

	/**
	 * This method will perform all necessary clean up operations.
	 */
	public void run() {
		// Settings must load first because both later steps read the fields they fill.
		loadDBProperties();
		if (!updateApplicationStatus()) {
			belmebexLogger
					.error("Error while updating Application status in SPC");
		}
		if (iniReader.getParameter("TradingEnabled") != null
				&& iniReader.getParameter("TradingEnabled").equalsIgnoreCase(
						"true")) {
			// serverID serves both as the SPC lookup key and, inside the loop, as the id sent to
			// the logoff procedure.
			updateSessionMaster(serverID);
		}
	}// end run() method

	/**
	 * To update the application status as at proper time .. at the time of
	 * shutdown.
	 */
	private boolean updateApplicationStatus() {
		CallableStatement callProc = null;
		String sqlString = null;
		try {
			// The connection uses the SPC credentials, and the driver class is loaded only when
			// DBDriver was configured.
			if (sqlConn == null) {
				if (dbDriver != null)
					Class.forName(dbDriver);
				sqlConn = DriverManager.getConnection(spcDBURL, spcDBUser,
						spcDBPassword);
			}
			sqlString = "{call UpdateApplicationStatus(?,?,?,?)}";
			belmebexLogger.info("Trying to get the ApplicationInfo info from SPC...");
			callProc = sqlConn.prepareCall(sqlString);
			callProc.setInt(1, serverID);
			// Parameter 3 returns a status code and parameter 4 a message; a nonzero code is only
			// logged, so the method still returns true.
			callProc.setBoolean(2, false);
			callProc.registerOutParameter(3, java.sql.Types.INTEGER);
			callProc.registerOutParameter(4, java.sql.Types.VARCHAR);
			callProc.execute();

			// evaluate the output parameter ... error if any
			if (callProc.getInt(3) != 0) {
				belmebexLogger
						.error("Error while updating the ApplicationStatus : "
								+ callProc.getString(4));
			} else {
				belmebexLogger.debug("###### " + callProc.getString(4) + " ######");
			}
		} catch (SQLException sqlEx) {
			return false;
		} catch (ClassNotFoundException classEX) {
			return false;
		} finally {
			// Only the statement is closed here; the connection is left open for
			// updateSessionMaster(int).
			try {
				if (callProc != null)
					callProc.close();
			} catch (Exception ignored) {
			}
		}
		return true;
	}

	/**
	 * Each row of the getDBInfo result names a database. Rows with DatabaseType 1 or 2, a non-null
	 * IP and a positive port get a connection and a logoff call.
	 */
	public void updateSessionMaster(int applicationID)
	{
		String databaseIP = null;
		int databasePort = 0;
		int databaseType = 0;
		String databaseUserName = null;
		String databasePassword = null;
		String databaseName = null;

		CallableStatement callSPCProc = null;
		String sqlString = null;
		ResultSet spcResultSet = null;

		Connection oreConn = null;
		CallableStatement callOREProc = null;

		sqlString = "{call getDBInfo(?,?,?)}";

		try
		{
			belmebexLogger.info("Trying to get the DB info from SPC...");
			callSPCProc = sqlConn.prepareCall(sqlString);
			callSPCProc.setInt(1, applicationID);		
			callSPCProc.registerOutParameter(2, java.sql.Types.INTEGER);
			callSPCProc.registerOutParameter(3, java.sql.Types.VARCHAR);
			spcResultSet = callSPCProc.executeQuery();
			if (spcResultSet != null)
			{
				while(spcResultSet.next())
				{
					databaseIP = spcResultSet.getString("DatabaseIP");
					databasePort = spcResultSet.getInt("DatabasePort");
					databaseType = spcResultSet.getInt("DatabaseType");
					databaseUserName = spcResultSet.getString("DatabaseUser");
					databasePassword = spcResultSet.getString("DatabasePassword");
					if((databaseType == 1 || databaseType == 2))
					{
						databaseName = "ORERMS_V2";
						if(databaseIP != null && databasePort > 0)
						{
							dbConnection = iniReader.getParameter("DBURL");	
							
							// Placeholders in the DBURL template are substituted in turn. For
							// example, a template containing
							// DATABASE_IP:DATABASE_PORT/DATABASE_NAME with IP db1 and port 1433
							// becomes db1:1433/ORERMS_V2.
							dbConnection = dbConnection.replaceAll("DATABASE_IP", databaseIP);
							dbConnection = dbConnection.replaceAll("DATABASE_PORT", Integer.toString(databasePort));
							dbConnection = dbConnection.replaceAll("DATABASE_NAME", databaseName);
							
							// This call is outside the inner try, so a failed connection jumps to
							// the outer catch and ends the loop over the remaining rows.
							oreConn = DriverManager.getConnection(dbConnection, databaseUserName, databasePassword);
							// An SQLException here is caught per row, so later databases are still
							// processed.
							try
							{
								sqlString = "{call ORETradingServerLogOff(?,?,?)}";
								belmebexLogger.info("Trying to update session master...");
								callOREProc = oreConn.prepareCall(sqlString);
								callOREProc.setInt(1, serverID);
								callOREProc.registerOutParameter(2, java.sql.Types.INTEGER);
								callOREProc.registerOutParameter(3, java.sql.Types.VARCHAR);
								callOREProc.execute();

								//evaluate the output parameter ... error if any
								if (callOREProc.getInt(2) != 0)
								{
									belmebexLogger.error("Error while updating the Session Master : " + callOREProc.getString(3));
								}
								else
								{
									belmebexLogger.debug("###### " + callOREProc.getString(3) +" ######");
								}
								if (callOREProc != null)
								{
									callOREProc.close();
								}	
								// Nulling the statement keeps the finally block from closing it a
								// second time.
								callOREProc = null;
								if (oreConn != null)
								{
									oreConn.close();
								}
							}
							catch(SQLException sqlEx)
							{
								belmebexLogger.error("Not able to update to the DB of connection " + dbConnection);
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (callSPCProc != null)
				{
					callSPCProc.close();
				}
				// Closing the shared SPC connection here ends its use for this shutdown.
				if (sqlConn != null)
				{
					sqlConn.close();
				}
				if (callOREProc != null)
				{
					callOREProc.close();
				}
				if (oreConn != null)
				{
					oreConn.close();
				}
			}
			catch (Exception e)
			{
			}
		}
	}	
	/**
	 * To update the Session End Master .. at the time of server shutdown
	 * 
	 * @return
	 */
	private boolean updateSessionMaster() {
		CallableStatement callProc = null;
		String sqlString = null;
		// This local variable shadows the field, so the null check below always opens a new
		// connection. That connection uses the TradingDB settings rather than the SPC ones.
		Connection sqlConn = null;
		try {
			if (sqlConn == null) {
				if (dbDriver != null)
					Class.forName(dbDriver);
				sqlConn = DriverManager.getConnection(dbConnection, dbUser,
						dbPassword);
			}
			sqlString = "{call ORETradingServerLogOff(?,?,?)}";
			belmebexLogger.info("Trying to update session master...");
			callProc = sqlConn.prepareCall(sqlString);
			callProc.setInt(1, serverID);
			callProc.registerOutParameter(2, java.sql.Types.INTEGER);
			callProc.registerOutParameter(3, java.sql.Types.VARCHAR);
			callProc.execute();

			// evaluate the output parameter ... error if any
			if (callProc.getInt(2) != 0) {
				belmebexLogger.error("Error while updating the Session Master : "
						+ callProc.getString(3));
			} else {
				belmebexLogger.debug("###### " + callProc.getString(3)
						+ " ######");
			}
		} catch (SQLException sqlEx) {
			return true;
		} catch (ClassNotFoundException classEX) {
			return true;
		} finally {
			// Both the statement and this method's own connection are closed, and any close
			// failure is ignored.
			try {
				if (callProc != null)
					callProc.close();
				if (sqlConn != null)
					sqlConn.close();
			} catch (Exception ignored) {
			}
		}
		return true;
	}
}// end ShutdownThread class
