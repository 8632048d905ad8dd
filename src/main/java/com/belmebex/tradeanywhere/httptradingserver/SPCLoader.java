/*
 * Reads SPC database settings from an IniReader, then connects to that database and calls stored
 * procedures that fill masterMap with this server's application ID, listen port, transport
 * endpoints and trading, ticker-plant and underlying-limits connection details. Forward and
 * reverse queue maps are filled alongside. The constructor only reads settings; startApplication
 * then opens sqlConn, runs the loaders in a fixed order that depends on the application ID, marks
 * the application active and closes the connection. applicationID, oreMasterDBId and
 * masterUnderDBId are static, so every instance and other classes see the last loaded values.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * This class loads the configuration from SPC DB
 */
public class SPCLoader {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(SPCLoader.class);

	private String spcDBURL;

	private String spcDBUser;

	private String spcDBPassword;

	private String spcDBDriver;
	
	private int spcServerID=1;
	
	private String serverIP=null;

	/**
	 * Raw map shared with callers: mostly string settings, but loadTransportInfo also stores an
	 * Integer transport ID keyed by the trade message port string.
	 */
	public HashMap masterMap = null;

	/**
	 * Filled by loadTransportInfo; maps instance name to queue name for type 2 transports, and
	 * stays null until that method runs.
	 */
	private HashMap<String,String> forwardQueueMap = null;

	/**
	 * Filled by loadTransportInfo from type 5 transports, keyed "queueNumber^host" with the queue
	 * name as value.
	 */
	private Map<String,String> reverseQueueList = null;

	private ResultSet spcResultSet = null;

	/**
	 * Static, so it is set by whichever instance last ran loadApplicationInfo;
	 * updateApplicationStatus sends this value, not a parameter.
	 */
	public static int applicationID=0;
	
	private String dbConnection=null;
	
	private String dbDriver=null;
	
	private String dbUser=null;
	
	private String dbPassword=null;
	
	/**
	 * Starts empty so that type 2 rows can append "instance=host;" pairs to it.
	 */
	private String forwardHostName="";

	private String reverseHostName = null;

	private IniReader iniReader = null;

	/**
	 * Set only when a type 1 database row is chosen as the trading database.
	 */
	public static int oreMasterDBId = 0;
	
	/**
	 * Stays -1 unless a type 11 database row is read.
	 */
	public static int masterUnderDBId = -1;

	/**
	 * Opened by startApplication, loadDBConnection or updateApplicationStatus; the load methods
	 * use it directly, so it must be open before they run.
	 */
	Connection sqlConn = null;

	public SPCLoader(IniReader iniReader) {

		String tmp=null;

		masterMap = new HashMap();

		this.iniReader = iniReader;

		// Each required setting that is missing logs an error and returns early, which leaves the
		// later fields unset and TradingEnabled absent from masterMap.
		if ((tmp = iniReader.getParameter("SPCDBConnection")) != null) {
			this.spcDBURL = tmp.trim();
		} else {
			belmebexLogger.error("No SPC Connection URL Specified");
			return;
		}

		if ((tmp = iniReader.getParameter("SPCDBUser")) != null) {
			this.spcDBUser = tmp.trim();
		} else {
			belmebexLogger.error("No SPC UserName Specified");
			return;
		}

		if ((tmp = iniReader.getParameter("SPCDBPassword")) != null) {
			this.spcDBPassword = tmp.trim();
		} else {
			belmebexLogger.error("No SPC Password Specified");
			return;
		}
		
		// The driver is optional; when absent, the driver class is not loaded before connecting.
		if ((tmp = iniReader.getParameter("DBDriver")) != null) {
			this.spcDBDriver = tmp.trim();
		}
		
		
		if ((tmp = iniReader.getParameter("SERVERIP")) != null) {
			this.serverIP = tmp.trim();
		} else {
			belmebexLogger.error("No ServerIP Mentioned for this Server");
			return;
		}
		
		// With no SPCServerID the default of 1 applies, so TradingEnabled becomes "true"; any
		// other ID, such as 2, gives "false".
		if ((tmp = iniReader.getParameter("SPCServerID")) != null) {
			this.spcServerID = Integer.parseInt(tmp.trim());
		}
		
		if(spcServerID == 1){
			masterMap.put("TradingEnabled","true");
		}else{
			masterMap.put("TradingEnabled","false");
		}

	}

	/**
	 * Opens sqlConn without loading anything else; failures are only logged, and sqlConn keeps its
	 * previous value.
	 */
	public void loadDBConnection(){
		try {
			if (spcDBDriver != null)
				Class.forName(spcDBDriver);
			sqlConn = DriverManager.getConnection(spcDBURL, spcDBUser, spcDBPassword);
		}catch(ClassNotFoundException classEx){
			belmebexLogger.error(classEx);
		}catch(SQLException sqlEx){
			belmebexLogger.error(sqlEx);
		}
	}
	public boolean startApplication() {


		try {

			if (spcDBDriver != null) {
				Class.forName(spcDBDriver);
			}

			sqlConn = DriverManager.getConnection(spcDBURL, spcDBUser, spcDBPassword);

			// The application ID must be loaded first, because every later procedure call is keyed
			// by it; a result of 0 or less stops startup.
			if ((applicationID = loadApplicationInfo(serverIP)) <= 0) {
				belmebexLogger.error("Invalid ApplicationID from SPC");
				return false;
			}
			
			// The port is fetched from SPC only when the ini file does not fix it; failure is
			// logged, not fatal.
			if(iniReader.getParameter("ListenPort")==null){
				if (getApplicationPort(applicationID)) {
					belmebexLogger.info("Got the receive Port");

				} else {
					belmebexLogger.error("Error on getting the receive port");
				}				
			}

			// Transport and DB load failures are only logged; startup still returns true.
			if (loadTransportInfo(applicationID)) {
				belmebexLogger.info("###### Transport Information loaded successfully from SPC DB ######");
			} else {
				belmebexLogger.error("###### Error while getting the TransportInfo from SPC DB,pls check the config and restart the server ###### ");
			}

			if (loadDBInfo(applicationID)) {
				belmebexLogger.info("###### DB Information loaded successfully from SPC DB ######");
			} else {
				belmebexLogger.error("###### Error while getting the DBInfo from SPC DB, pls check the config and restart the server ######");
			}

			// Runs on the still-open sqlConn before it is closed, so updateApplicationStatus does
			// not open a new connection here.
			updateApplicationStatus(true);
			
			// The hook receives the same IniReader that configured this loader.
			Runtime.getRuntime().addShutdownHook(new ShutdownThread(iniReader));
			
			sqlConn.close();

			return true;

		} catch (ClassNotFoundException classEx) {

			belmebexLogger
					.error("Exception while loading the SPC database : "
							+ classEx.getLocalizedMessage());
			return false;
		} catch (SQLException sqlEx) {
			
			try {
				sqlConn.close();
			} catch (Exception e) {
				belmebexLogger.error("Error while returning the SPC Connection : "+e);
			}
			
			belmebexLogger
					.error("Exception while connecting to SPC database : "
							+ sqlEx.getLocalizedMessage());
			return false;
		}

	}

	/**
	 * Calls UpdateApplicationStatus with the static applicationID and the given flag, opening
	 * sqlConn first when it is null; out parameter 3 is a status code where nonzero means error,
	 * and out parameter 4 is the message that gets logged.
	 */
	public void updateApplicationStatus(boolean status) {

		CallableStatement callProc = null;

		String sqlString = null;

		try {
			
			if(sqlConn == null){
				if (spcDBDriver != null)
					Class.forName(spcDBDriver);

				sqlConn = DriverManager.getConnection(spcDBURL, spcDBUser, spcDBPassword);
			}
			

			sqlString = "{call UpdateApplicationStatus(?,?,?,?)}";

			belmebexLogger.info("Trying to get the ApplicationInfo info from SPC...");

			callProc = sqlConn.prepareCall(sqlString);

			callProc.setInt(1, applicationID);

			callProc.setBoolean(2, status);

			callProc.registerOutParameter(3, Types.INTEGER);

			callProc.registerOutParameter(4, Types.VARCHAR);

			callProc.execute();

			if (callProc.getInt(3) != 0) {
				belmebexLogger
						.error("Error while updating the ApplicationStatus : "
								+ callProc.getString(4));
			} else {
				belmebexLogger.debug("###### "+callProc.getString(4)+" ######");
			}

		} catch (SQLException sqlEx) {
			
		}catch(ClassNotFoundException classNotFound){
			
		}

	}

	/**
	 * Calls getApplicationInfo with this server's IP, the SPC server ID and the configured port (0
	 * when ListenPort is absent); out parameter 3 is the ID, 4 a status code and 5 a message.
	 */
	public int loadApplicationInfo(String serverIP) {

		CallableStatement callProc = null;

		String sqlString = null;

		ResultSet rs = null;
		
		String appID=null;
		
		int port=0;
		
		String tmp=null;

		sqlString = "{call getApplicationInfo(?,?,?,?,?,?)}";
		
		if((tmp= iniReader.getParameter("ListenPort"))!=null){
			port = Integer.parseInt(tmp);
		}

		try {

			belmebexLogger.info("Trying to get the ApplicationInfo info from SPC...");

			callProc = sqlConn.prepareCall(sqlString);

			callProc.setString(1, serverIP);

			callProc.setInt(2, spcServerID);

			callProc.registerOutParameter(3, Types.INTEGER);
			
			callProc.registerOutParameter(4, Types.INTEGER);

			callProc.registerOutParameter(5, Types.VARCHAR);
			
			callProc.setInt(6, port);

			callProc.execute();
			
			// applicationID is assigned before the status check, so the static field holds the
			// returned value even when the method then returns 0.
			applicationID=callProc.getInt(3);
			
			if (callProc.getInt(4) != 0) {
				belmebexLogger
						.error("Error while getting the ApplicationID : "
								+ callProc.getString(5));
				return 0;
			} else {
				belmebexLogger.debug("###### "+callProc.getString(5)+" ######");
			}

			
			appID = Integer.toString(applicationID);
			
			// The ID is stored as a string under SERVERID; for example, ID 42 becomes "42".
			masterMap.put("SERVERID",appID);

			
		} catch (SQLException sqlEx) {
			belmebexLogger.error("Exception while getting the ApplicationID from SPC");
			return 0;
		}
		
		return applicationID;
		

	}
	
	/**
	 * Calls getApplicationPort; out parameter 2 is the port, 3 a status code and 4 a message, and
	 * ListenPort is put into masterMap only when the status is 0.
	 */
	public boolean getApplicationPort(int applicationID) {

		CallableStatement callProc = null;

		String sqlString = null;

		ResultSet rs = null;
		
		String listenPort=null;

		sqlString = "{call getApplicationPort(?,?,?,?)}";

		try {

			callProc = sqlConn.prepareCall(sqlString);

			callProc.setInt(1, applicationID);

			callProc.registerOutParameter(2, Types.INTEGER);
			
			callProc.registerOutParameter(3, Types.INTEGER);

			callProc.registerOutParameter(4, Types.VARCHAR);

			callProc.execute();
			
			listenPort=Integer.toString(callProc.getInt(2));
			
			if (callProc.getInt(3) != 0) {
				belmebexLogger.error("Error while getting the receivePort : "+ callProc.getString(4)+ "please restart thea application");
				return false;
			}
			
			masterMap.put("ListenPort",listenPort);

		} catch (SQLException sqlEx) {
			belmebexLogger.error("Exception while getting the receive port from SPC : "+sqlEx);
			return false;
		}
		return true;
	}


	/**
	 * Reads every transport row for the application and sorts them by TransportType: 4 is a
	 * host:port trade message endpoint, 2 a forward queue and 5 a reverse queue, written as
	 * host\queue. Other types are ignored.
	 */
	public boolean loadTransportInfo(int applicationID) {

		CallableStatement callProc = null;

		String sqlString = null;

		ResultSet rs = null;

		String transportAddress = null;

		int transportID=0;

		int transportType=0;
		
		String instanceName=null;

		// Both queue maps are replaced on every call, so earlier results are discarded.
		reverseQueueList= new HashMap<String, String>();

		forwardQueueMap = new HashMap<String, String>();


		sqlString = "{call getTransportInfo(?,?,?)}";

		try {

			belmebexLogger.info("Trying to get the transport info from SPC...");

			callProc = sqlConn.prepareCall(sqlString);

			callProc.setInt(1, applicationID);

			callProc.registerOutParameter(2, Types.INTEGER);

			callProc.registerOutParameter(3, Types.VARCHAR);

			rs = callProc.executeQuery();

			if (rs != null) {

				while (rs.next()) {

					transportID = rs.getInt("TransportID");
					
					transportType = rs.getInt("TransportType");
					
					transportAddress = rs.getString("TransportAddress");

					instanceName=rs.getString("InstanceName");


					if (transportAddress != null) {

                        if(transportType == 4){
    						String tmp = null;

                        	// Keeps everything after the first colon; for example, "hostA:9000"
                        	// stores "9000" as TradeMessagePort and maps "9000" to the row's
                        	// TransportID.
                        	tmp = transportAddress.substring(transportAddress.indexOf(':') + 1,transportAddress.length());

                        	if(tmp !=null)
                        	{
                            	 masterMap.put("TradeMessagePort",tmp);
     	                         masterMap.put(tmp, transportID);
                        	}
                        }
					
						
						if(transportType==2){
							
							String temp=null;

							// Splits at the first backslash; for example, "hostA\\fwdQ" puts
							// instanceName -> "fwdQ" in forwardQueueMap and appends
							// "instanceName=hostA;" to forwardHostName.
							String tmp= transportAddress.substring(transportAddress.indexOf('\\')+1,transportAddress.length());
							
							temp=transportAddress.substring(0,transportAddress.indexOf('\\'));
							
							if( tmp!= null && temp!=null){
								
								forwardQueueMap.put(instanceName,tmp);
								
							}
							
							if(temp!=null){
								
								forwardHostName += instanceName+"="+temp+";";
								
							}

						}

						if (transportType == 5) {

							String qHost = null;

							String qName = transportAddress.substring(transportAddress.indexOf('\\') + 1,transportAddress.length());

							qHost = transportAddress.substring(0,transportAddress.indexOf('\\'));

							// Only the first type 5 host seen becomes reverseHostName.
							if (qHost != null && reverseHostName == null) {
								reverseHostName = qHost.trim();
							}

                            // Takes the text after the last "queue" in the lowercased address; for
                            // example, "hostB\\ReplyQueue3" gives qName "ReplyQueue3", qNumer "3"
                            // and key "3^hostB".
                            String qNumer = transportAddress.toLowerCase().substring(transportAddress.toLowerCase().lastIndexOf("queue") + 5, transportAddress.length());

							reverseQueueList.put(qNumer+"^"+qHost, qName);
							
							// QUEUENAME and QUEUENUMBER are overwritten by each type 5 row, so
							// they hold the last one.
							masterMap.put("QUEUENAME", qName);
							
							masterMap.put("QUEUENUMBER", qNumer);

						}

					}
				}
			}

			// ISQUEUE is "true" whenever reverse queues exist; it is "false" only when there are
			// none and a trade message port was found, and otherwise it is left unset.
			if(reverseQueueList.isEmpty() && (masterMap.get("TradeMessagePort")!=null)){
				masterMap.put("ISQUEUE","false");
			}else if(!reverseQueueList.isEmpty()){
				masterMap.put("ISQUEUE", "true");
				if(reverseHostName != null){
					masterMap.put("ReverseHostName",reverseHostName);
				}
			}
			
            if (forwardHostName != null) {
				masterMap.put("ForwardHostName", forwardHostName);
			}
            
			if (!masterMap.isEmpty() || !forwardQueueMap.isEmpty() || !reverseQueueList.isEmpty()) {
				return true;
			} else {
				return false;
			}

		} catch (SQLException e) {
			belmebexLogger
					.error("Exception while executing SP to get TransportInfo from"
							+ e);
			return false;
		}

	}

	/**
	 * Reads database rows for the application and builds JDBC URLs from the ini DBURL template by
	 * replacing DATABASE_IP, DATABASE_PORT and DATABASE_NAME. Types 1 and 2 give the trading
	 * database, 3 the ticker plant and 11 underlying limits.
	 */
	public boolean loadDBInfo(int applicationID) {

		CallableStatement callProc = null;

		String sqlString = null;

		String databaseIP = null;

		int databasePort = 0;

		int databaseType = 0;

		String databaseUserName = null;

		String databasePassword = null;

		boolean OreStatus=false;

        int OreDBNumber = 0;
		
		String databaseName=null;
		
		sqlString = "{call getDBInfo(?,?,?)}";

		try {

			belmebexLogger.info("Trying to get the DB info from SPC...");

			callProc = sqlConn.prepareCall(sqlString);

			callProc.setInt(1, applicationID);

			callProc.registerOutParameter(2, Types.INTEGER);

			callProc.registerOutParameter(3, Types.VARCHAR);

			spcResultSet = callProc.executeQuery();

			if (spcResultSet != null) {

				while (spcResultSet.next()) {

					databaseIP = spcResultSet.getString("DatabaseIP");

					databasePort = spcResultSet.getInt("DatabasePort");

					databaseType = spcResultSet.getInt("DatabaseType");

					databaseUserName = spcResultSet.getString("DatabaseUser");

					databasePassword = spcResultSet.getString("DatabasePassword");
					
					// Only the first type 1 or 2 row with a host, a positive port and a user and
					// password sets the Trading* entries, because OreStatus then blocks later
					// rows. A type 1 row also records its DatabaseID in oreMasterDBId.
					if(databaseType == 1 || databaseType == 2){
			            databaseName="ORERMS_V2";
					    if(databaseType != 1 && !OreStatus){
			                
			                if(databaseIP!=null && databasePort>0){
			                	dbConnection=iniReader.getParameter("DBURL");
			                	dbConnection=dbConnection.replaceAll("DATABASE_IP", databaseIP);
			                	dbConnection=dbConnection.replaceAll("DATABASE_PORT", Integer.toString(databasePort));
			                	dbConnection=dbConnection.replaceAll("DATABASE_NAME", databaseName);
			                	if(databaseUserName!=null && databasePassword!=null){
			                		dbUser = databaseUserName;
			                		dbPassword=databasePassword;
			                   	    masterMap.put("TradingDBConnection",dbConnection);
			                   	    masterMap.put("TradingDBUser",dbUser);
                                    masterMap.put("TradingDBPassword",dbPassword);
                                    OreStatus=true;
			                	}
			                }
			            }else if(databaseIP!=null && databasePort>0 && !OreStatus){
		                	dbConnection=iniReader.getParameter("DBURL");
		                	dbConnection=dbConnection.replaceAll("DATABASE_IP", databaseIP);
		                	dbConnection=dbConnection.replaceAll("DATABASE_PORT", Integer.toString(databasePort));
		                	dbConnection=dbConnection.replaceAll("DATABASE_NAME", databaseName);
		                	oreMasterDBId = spcResultSet.getInt("DatabaseID");
		                	if(databaseUserName!=null && databasePassword!=null){
		                		dbUser = databaseUserName;
		                		dbPassword=databasePassword;
		                   	    masterMap.put("TradingDBConnection",dbConnection);
		                   	    masterMap.put("TradingDBUser",dbUser);
                                masterMap.put("TradingDBPassword",dbPassword);
                                OreStatus=true;
		                	}
			            }
                        // Counts every type 1 or 2 row, whether or not it was used; more than one
                        // makes ISDEDICATEDDB "false".
                        OreDBNumber++;
					}

                    // For type 3 and type 11, a later matching row overwrites the entries from an
                    // earlier one.
                    if (databaseType == 3 && databaseIP != null && databasePort > 0) {
						databaseName="TICKERPLANTDATABASE";
						dbConnection = iniReader.getParameter("DBURL");
						dbConnection = dbConnection.replaceAll("DATABASE_IP", databaseIP);
					    dbConnection = dbConnection.replaceAll("DATABASE_PORT", Integer.toString(databasePort));
					    dbConnection = dbConnection.replaceAll("DATABASE_NAME",databaseName);
					    if (databaseUserName != null && databasePassword != null) {
					    	dbUser = databaseUserName;
					    	dbPassword = databasePassword;
					    	masterMap.put("TickerPlantDBConnection",dbConnection);
						    masterMap.put("TickerPlantDBUser",dbUser);
						    masterMap.put("TickerPlantDBPassword",dbPassword);
					    }
					}

					if (databaseType == 11 && databaseIP != null && databasePort > 0) {
						
						databaseName="UnderlyingLimits";
						
						dbConnection = iniReader.getParameter("DBURL");
						dbConnection = dbConnection.replaceAll("DATABASE_IP", databaseIP);
					    dbConnection = dbConnection.replaceAll("DATABASE_PORT",Integer.toString(databasePort));
					    dbConnection = dbConnection.replaceAll("DATABASE_NAME",databaseName);
					    
					    // The ID is recorded even if the credentials are missing and no entries
					    // are stored.
					    masterUnderDBId = spcResultSet.getInt("DatabaseID");
					    
					    if (databaseUserName != null && databasePassword != null) {
					    	dbUser = databaseUserName;
					    	dbPassword = databasePassword;
					    	masterMap.put("UnderlyingLimitsDBConnection",dbConnection);
						    masterMap.put("UnderlyingLimitsDBUser",dbUser);
						    masterMap.put("UnderlyingLimitsDBPassword",dbPassword);
						    masterMap.put("isUnderlyingLimits","true");
					    }
					}
					

					
				}

                if (OreDBNumber > 1) {
					masterMap.put("ISDEDICATEDDB", "false");
				} else {
					masterMap.put("ISDEDICATEDDB", "true");
				}
				
				if(!OreStatus)
				{
					belmebexLogger.warn("No ORE information available in SPC for this application");
				}
				
				spcResultSet.close();
				
				return true;

			} else {
				return false;
			}

		} catch (Exception e) {
			belmebexLogger
					.error("Exception while loading the DB Info from SPC "+e);
			if (spcResultSet != null) {
				spcResultSet = null;
			}
			return false;
		}

	}

	/**
	 * Returns the live map, or null before loadTransportInfo has run.
	 */
	public HashMap<String,String> getForwardQueueMap() {
		return forwardQueueMap;
	}

	public Map<String,String> getReverseQueueList() {
		return reverseQueueList;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}
	

}
