/*
 * Turns ini parameters, read through the reader's getParameter, into a string-keyed settings map
 * (masterMap) plus forward and reverse queue collections. The constructor seeds the trading and
 * feed flags. startApplication then adds the listen port and server ID and calls loadTransportInfo
 * before loadDBInfo. Each loader parses a "||"-separated list of "^"-separated records. Other code
 * reads masterMap directly and the queues through getters, which return null until
 * loadTransportInfo has run.
 */
package com.belmebex.broadcast.jfeed.logger;

import java.sql.CallableStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class NonSPCLoader{

	private Properties properties = null;

	private com.belmebex.tradeanywhere.httptradingserver.IniReader iniReader = null;

	/**
	 * Raw map: most values are Strings, but the port key added for transport type 4 maps to a
	 * boxed Integer.
	 */
	public HashMap masterMap = null;

	private int spcServerID = 1;

	private HashMap<String,String> forwardQueueMap = null;

	private String dbConnection = null;

	private String dbUser = null;

	private String dbPassword = null;

	private String forwardHostName = null;
	
	private String reverseHostName = null;
	
	private List<String> reverseQueueList = null;

	public static Logger belmebexLogger = Logger.getLogger(NonSPCLoader.class);

	/**
	 * This is the constructor which takes the IniReader instance as an
	 * input parameter.
	 * 
	 * @param iniReader
	 */
	public NonSPCLoader(com.belmebex.tradeanywhere.httptradingserver.IniReader iniReader) {
		String tmp = null;
		try{
		this.iniReader = iniReader;
		this.masterMap = new HashMap();

		// A non-numeric SPCServerID makes parseInt throw, and the constructor rethrows it wrapped
		// in a RuntimeException.
		if ((tmp = this.iniReader.getParameter("SPCServerID")) != null) {
			spcServerID = Integer.parseInt(tmp.trim());
		}

		// Only exactly 1 enables trading; SPCServerID=2 stores "false".
		if (spcServerID == 1) {

			masterMap.put("TradingEnabled", "true");

		} else {
			masterMap.put("TradingEnabled", "false");
		}

		// A non-null value is stored as given; a null result stores "false".
		if ((tmp = this.iniReader.getParameter("ONLYFEED"))!= null){
			masterMap.put("ONLYFEED",tmp);
		}
		else{
			masterMap.put("ONLYFEED","false");
		}

		if ((tmp = this.iniReader.getParameter("isExpiryDate"))!= null){
			masterMap.put("isExpiryDate",tmp);
		}
		else{
			masterMap.put("isExpiryDate","false");
		}
		}catch(Exception e){
			throw new RuntimeException(e.fillInStackTrace());
		}

	}

	/**
	 * This method loads the transport and DB info from the ini parameters
	 * into the masterMap and returns false only if an exception occurs.
	 * 
	 * @return boolean
	 */
	public boolean startApplication() {

		try {

			String tmp = null;
			int applicationid = 0;

			// The "6000" default is only written when the parameter is null; a configured value is
			// not copied into masterMap here.
			if (iniReader.getParameter("ListenPort") ==null) {
				masterMap.put("ListenPort", "6000");
			}

			// Without SERVERID an error is logged and startup continues with applicationid 0.
			if ((tmp = iniReader.getParameter("SERVERID")) != null) {
				applicationid = Integer.parseInt(tmp);
				masterMap.put("SERVERID", applicationid+"");
			} else {
				belmebexLogger.error("No ServerID specified");
			}
			// Failures of either loader are only logged and true is still returned; false comes
			// only from an escaping exception, such as a non-numeric SERVERID.
			if (loadTransportInfo(applicationid)) {
				belmebexLogger.info("###### Transport Information loaded successfully from SPC DB ######");
			} else {
				belmebexLogger.error("###### Error while getting the TransportInfo from SPC DB,pls check the config and restart the server ###### ");

			}
			if (loadDBInfo(applicationid)) {
				belmebexLogger.info("###### DB Information loaded successfully from SPC DB ######");
				
			} else {
				belmebexLogger.error("###### Error while getting the DBInfo from SPC DB, pls check the config and restart the server ######");
			}
		return true;
		}
		catch(Exception ex){
			ex.printStackTrace();

			return false;
		}
	}
	
	

	/**
	 * This method parses the TRANSPORTINFO parameter and populates the
	 * masterMap and the queue collections, and returns boolean value based
	 * on the succes of the method.
	 * 
	 * @param applicationID
	 * @return boolean
	 */
	public boolean loadTransportInfo(int applicationID) {
		String transportAddress = null;
		int transportID = 0;
		int transportType = 0;
		String sqlString = null;
		String instanceName = null;
		// Each call starts new queue collections, but masterMap entries and both host names carry
		// over, because a host name is only set while it is still null.
		reverseQueueList = new ArrayList();
		forwardQueueMap = new HashMap();
		try {
			belmebexLogger.info("Trying to get the transport info from SPC...");
			sqlString = this.iniReader.getParameter("TRANSPORTINFO");


			if ((sqlString != null) && !(sqlString.equals(""))) {

				// StringTokenizer treats each '|' as a delimiter and skips empty tokens, so "a||b"
				// and "a|b" both give two records. Each record needs at least three '^' fields
				// (type, address, instance name); fewer throws and the method returns false.
				StringTokenizer mainTokens = new StringTokenizer(sqlString,"||");
				while (mainTokens.hasMoreTokens()) {

					int i = 0;
					StringTokenizer subTokens = new StringTokenizer(mainTokens.nextToken(),"^");
					transportType = Integer.parseInt(subTokens.nextToken());
					transportAddress = subTokens.nextToken();
					instanceName = subTokens.nextToken();

					if (transportAddress != null) {
						
						//it means this is the listen port.
						if (transportType == 4) {
							String tmp = null ;
							// Keeps the text after the first ':'. For "host:7001" this gives
							// "7001"; with no colon, indexOf gives -1, so the whole address is
							// kept.
							tmp = transportAddress.substring(transportAddress
									.indexOf(':') + 1, transportAddress.length());
							if (tmp!= null) {

								masterMap.put("TradeMessagePort", tmp);
								masterMap.put(tmp, transportID);
							}
						}
						//it means this is the Forward Queue.
						if (transportType == 2) {
							
							String temp = null ;
							// Splits at the first backslash into a queue name and a host. An
							// address without a backslash makes substring(0, -1) throw, so the
							// method returns false.
							String tmp = transportAddress.substring(transportAddress
									.indexOf('\\') + 1, transportAddress.length());
							temp = transportAddress.substring(0, transportAddress
									.indexOf('\\'));
							if (tmp!= null && temp != null) {
								// Keyed by instance name, so a repeated instance name keeps the
								// last queue.
								forwardQueueMap.put(instanceName, tmp);
							}
							// we need to get whether the hostName is there
							//that also needs to be stored in the Map.
							if(temp != null && forwardHostName == null ){
								forwardHostName = temp.trim();
							}

						}
							//Reverse Queue Info
						if (transportType == 5) {
							
							String temp = null ;
							String tmp = transportAddress.substring(transportAddress
									.indexOf('\\') + 1, transportAddress.length());
							temp = transportAddress.substring(0, transportAddress
									.indexOf('\\'));
							if (tmp!= null ) {
								reverseQueueList.add(tmp);				
							}
							// we need to get whether the hostName is there
							//that also needs to be stored in the Map.
							if(temp != null && reverseHostName == null){
								reverseHostName = temp.trim();
							}
				            // QUEUENUMBER is the text after the last "queue", matched
				            // case-insensitively: "h\Queue12" gives "12". QUEUENAME always holds
				            // the first reverse queue, so later type-5 records only change
				            // QUEUENUMBER.
				            tmp = transportAddress.toLowerCase().substring(transportAddress.toLowerCase().lastIndexOf("queue")+5, transportAddress.length());
				             masterMap.put("QUEUENAME", reverseQueueList.get(0));
				             masterMap.put("QUEUENUMBER", tmp);
						}
					}
				}
				
				// ISQUEUE is "false" only with no reverse queue and a listen port present; with
				// neither, ISQUEUE is not written.
				if(reverseQueueList.isEmpty() && masterMap.get("TradeMessagePort") != null){
					masterMap.put("ISQUEUE", "false");
				}else if( !reverseQueueList.isEmpty() ){
					masterMap.put("ISQUEUE", "true");
					if(reverseHostName != null){
					masterMap.put("ReverseHostName", reverseHostName);
					}
				}
				if(forwardHostName != null){
					masterMap.put("ForwardHostName", forwardHostName);
				}
				
				

				if (masterMap.isEmpty()&& forwardQueueMap.isEmpty() && reverseQueueList.isEmpty() ) {
					return false;
				}

				return true;
			}

		} catch (Exception e) {
			belmebexLogger
					.error("Exception while executing SP to get TransportInfo from "
							+ e);

		}

		// Reached for a null or empty TRANSPORTINFO and after any caught exception.
		return false;
	}

	/**
	 * This method parses the DATABASEINFO parameter and populates the
	 * masterMap, and returns boolean value based on the succes of the method.
	 * 
	 * @param applicationID
	 * @return boolean
	 */
	public boolean loadDBInfo(int applicationID) {
		CallableStatement callProc = null;
		String sqlString = null;
		String databaseIP = null;
		int databasePort = 0;
		int databaseType = 0;
		String databaseUserName = null;
		String databasePassword = null;
		boolean OreStatus = false;
		int OreDBNumber = 0;
		String databaseName = null;
		sqlString = "{call getDBInfo(?,?,?)}";
		try {

			belmebexLogger.info("Trying to get the DB info from SPC...");
			sqlString = this.iniReader.getParameter("DATABASEINFO");
			// Parsing the DATABASEINFO parameter to populate the masterMap
			if ((sqlString != null) && !(sqlString.equals(""))) {
				StringTokenizer mainTokens = new StringTokenizer(sqlString,
						"||");

				while (mainTokens.hasMoreTokens()) {
					StringTokenizer subTokens = new StringTokenizer(
							mainTokens.nextToken(),
							"^");

					// Each record needs five '^' fields in this order: host, numeric port,
					// database name, user, password.
					databaseIP = subTokens.nextToken();
					databasePort = Integer.parseInt(subTokens.nextToken());
					databaseName = subTokens.nextToken();
					databaseUserName = subTokens.nextToken();
					databasePassword = subTokens.nextToken();

					dbConnection = this.iniReader.getParameter("DBURL");
					dbConnection = dbConnection.replaceAll("DATABASE_IP", databaseIP);
					dbConnection = dbConnection.replaceAll("DATABASE_PORT", Integer.toString(databasePort));
					dbConnection = dbConnection.replaceAll("DATABASE_NAME", databaseName);
					dbUser = databaseUserName;
					dbPassword = databasePassword;
					// With several records each one overwrites these keys, so the last record
					// wins.
					masterMap.put("TickerPlantDBConnection", dbConnection);
					masterMap.put("TickerPlantDBUser", dbUser);
					masterMap.put("TickerPlantDBPassword", dbPassword);


					// OreDBNumber stays 0 in this method, so every record stores "true".
					if (OreDBNumber > 1) {

						masterMap.put("ISDEDICATEDDB", "false");

					} else
						masterMap.put("ISDEDICATEDDB", "true");
				}
				return true;
			}
		} catch (Exception e) {
			
			belmebexLogger.error("Exception while loading the DB Info from SPC "
					+ e);
		}
		return false;
	}

	/**
	 * Returns the live map, which is null until loadTransportInfo has run.
	 */
	public HashMap<String, String> getForwardQueueMap() {
		return forwardQueueMap;
	}

	public List<String> getReverseQueueList() {
		return reverseQueueList;
	}

}
