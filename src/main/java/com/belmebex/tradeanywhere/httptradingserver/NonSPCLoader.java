/*
 * Builds a shared settings map, masterMap, for the trading server from packed strings in the ini
 * settings. The constructor sets TradingEnabled from SPCServerID. startApplication then adds the
 * listen port and server ID and calls loadTransportInfo and loadDBInfo, in that order.
 * loadTransportInfo parses TRANSPORTINFO records into the trade message port, the forward and
 * reverse queue maps and host name strings. loadDBInfo parses DATABASEINFO records into connection
 * strings built from the DBURL template, plus user and password keys. Parse failures are logged
 * and reported as false, but startApplication returns false only if an exception escapes its own
 * steps, such as a non-numeric SERVERID.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import java.sql.CallableStatement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class NonSPCLoader {


	private Properties properties = null;

	private IniReader iniReader = null;

	/**
	 * Public map read by callers; values are mostly strings, except the entry stored under the
	 * port string for transport type 4.
	 */
	public HashMap masterMap = null;

	/**
	 * Stays 1 when SPCServerID is absent, which leaves trading enabled.
	 */
	private int spcServerID = 1;

	/**
	 * Maps instance name to forward queue name; recreated on each loadTransportInfo call and null
	 * until then.
	 */
	private HashMap<String,String> forwardQueueMap=null;

	private  String dbConnection = null;

	private String dbUser =  null;

	private  String dbPassword = null;

	/**
	 * Accumulates "instance=host;" pairs from type 2 records; it is not reset, so a second
	 * loadTransportInfo call appends to the earlier text.
	 */
	private String forwardHostName = null;

	/**
	 * Keeps the host of the first type 5 record only and is not reset between calls.
	 */
	private String reverseHostName = null;

	  /**
	   * Keyed by queue number and host joined with '^', valued by queue name; recreated on each
	   * loadTransportInfo call.
	   */
	  private  Map<String,String> reverseQueueList =null;

	public static Logger belmebexLogger = Logger.getLogger(NonSPCLoader.class);


	public NonSPCLoader(IniReader reader) {
		String tmp=null;
		try {

			iniReader=reader;
			masterMap=new HashMap();
			// A non-numeric SPCServerID throws NumberFormatException, which the catch below
			// rethrows unchecked, so construction fails.
			if((tmp = iniReader.getParameter("SPCServerID")) != null) {
				spcServerID = Integer.parseInt(tmp.trim());

			}

			// Only server ID 1 gets TradingEnabled "true"; any other value, e.g. 2, gets "false".
			if(spcServerID==1) {
				masterMap.put("TradingEnabled", "true");
			}else {
				masterMap.put("TradingEnabled", "false");
			}


		}catch(Exception e){
			throw new RuntimeException(e.fillInStackTrace());
		}
	}

	public boolean startApplication() {
		try {
			String tmp=null;
			int applicationid=0;	

			// Only the default 6000 is written here; a configured ListenPort is not copied into
			// masterMap by this method.
			if(iniReader.getParameter("ListenPort")==null) {

				masterMap.put("ListenPort", "6000");
			} 

			// Without SERVERID, applicationid stays 0 and loading continues; a non-numeric value
			// throws and makes this method return false.
			if((tmp = iniReader.getParameter("SERVERID")) != null) {
				applicationid = Integer.parseInt(tmp);
				masterMap.put("SERVERID",String.valueOf(applicationid));
			} else {

				belmebexLogger.error("No ServerID specified");


			}

			// Both loads run even if the first fails; their results are only logged.
			if(loadTransportInfo(applicationid)){
				belmebexLogger.info("###### Transport Information loaded successfully from SPC DB ######");			
			}else {
				belmebexLogger.error("###### Error while getting the TransportInfo from SPC DB,pls check the config and restart the server ###### ");
			}
			if(loadDBInfo(applicationid)) {
				belmebexLogger.info("###### DB Information loaded successfully from SPC DB ######");
			} else {
				belmebexLogger.error("###### Error while getting the DBInfo from SPC DB, pls check the config and restart the server ######");			
			}

			return true;

		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}// end of startApplication();

	public boolean   loadTransportInfo( int applicationID) {

		String transportAddress = null;
		int transportID=0;
		int transportType =0;
		String instanceName=null;	

		reverseQueueList= new HashMap();
		forwardQueueMap =new HashMap();
		try{

			belmebexLogger.info("Trying to get the transport info from SPC...");
			String sqlString = iniReader.getParameter("TRANSPORTINFO");	
			if(sqlString != null && !sqlString.equals("")){
				// StringTokenizer treats each '|' as its own delimiter and skips empty tokens, so
				// a single '|' also separates records. Each record is type^address^instance; one
				// with fewer parts throws NoSuchElementException and the call returns false,
				// keeping entries already stored.
				StringTokenizer mainTokens= new StringTokenizer(sqlString,"||");
				while (mainTokens.hasMoreTokens()) {
					StringTokenizer subTokens=new StringTokenizer(mainTokens.nextToken(),"^");

					transportType = Integer.parseInt(subTokens.nextToken());

					transportAddress =subTokens.nextToken();

					instanceName =subTokens.nextToken();

					if (transportAddress !=null) {

						if(transportType == 4) {    //for getting the trade message port
							String tmp=null;
							// Takes the text after the first ':', e.g. "tradehost:7001" gives
							// "7001"; with no colon indexOf is -1, so the whole address is kept.
							tmp=transportAddress.substring((transportAddress.indexOf(':')+1),transportAddress.length());
							if(tmp !=null) {

								masterMap.put("TradeMessagePort", tmp);
								// The port string is also stored as its own key, valued by
								// transportID.
								masterMap.put(tmp,transportID);
							}
						}
						if(transportType == 2) {  // for getting the forwardqueue list
							String temp = null;
							// Splits host\queue at the first backslash, e.g. record
							// 2^FWDHOST\FWDQ1^NSE1 maps NSE1 to FWDQ1 and appends "NSE1=FWDHOST;";
							// an address without a backslash makes substring throw and the call
							// return false.
							String tmp = (transportAddress.substring((transportAddress.indexOf('\\')+1),transportAddress.length()));
							temp = transportAddress.substring(0,transportAddress.indexOf('\\'));

							if(tmp !=null && temp != null) {

								forwardQueueMap.put(instanceName, tmp);

							}	
							if(temp !=null) {
								forwardHostName = (forwardHostName == null ? "" : forwardHostName)+instanceName+"=" + temp+";";
							}



						}

						if(transportType == 5) {  // for getting the reverseQueue list 
							String qHost=null;
							String qName = (transportAddress.substring((transportAddress.indexOf('\\')+1),transportAddress.length()));

							qHost = transportAddress.substring(0,transportAddress.indexOf('\\'));
							if(qHost != null && reverseHostName == null) {
								reverseHostName =qHost.trim();
							}

							// Takes the text after the last "queue" in the lower-cased address,
							// e.g. REVHOST\TradeQueue3 gives "3" and key "3^REVHOST"; with no
							// "queue" present, index -1 + 5 keeps the text from index 4.
							String qNumer =transportAddress.toLowerCase().substring((transportAddress.toLowerCase().lastIndexOf("queue")+5),transportAddress.length());

							reverseQueueList.put(qNumer+"^"+qHost, qName);

							// Each type 5 record overwrites these, so the last one's name and
							// number remain.
							masterMap.put("QUEUENAME", qName);
							masterMap.put("QUEUENUMBER", qNumer);

						}	
					}
				}

				// ISQUEUE is "false" when only a trade message port was found, "true" when any
				// reverse queue was found, and left unset otherwise.
				if(reverseQueueList.isEmpty()==true&&masterMap.get("TradeMessagePort")!=null) {
					masterMap.put("ISQUEUE","false");

				}else if(reverseQueueList.isEmpty()==false) {

					masterMap.put("ISQUEUE","true");

					if(reverseHostName != null) {
						masterMap.put("ReverseHostName", reverseHostName);
					}

				}
				if(forwardHostName!=null) {
					masterMap.put("ForwardHostName",forwardHostName);	
				}

				if(masterMap.isEmpty() && forwardQueueMap.isEmpty() && reverseQueueList.isEmpty()){

					return false;
				}

			}else {
				// A missing or empty TRANSPORTINFO is a failure.
				return false;
			}


		} catch(Exception sqlEx){

			belmebexLogger.error ("Exception while executing SP to get TransportInfo from " + sqlEx);
			return false;
		} 

		return true;

	}//End of loadTransportInfo

	public boolean loadDBInfo(int applicationID) {

		CallableStatement callProc = null;
		String sqlString =null;
		String databaseIP =null;
		int databasePort =0; 
		int databaseType= 0;
		String databaseUserName=null;
		String databasePassword=null;
		boolean OreStatus=false;
		int OreDBNumber=0;
		String databaseName=null;

		sqlString = "{call getDBInfo(?,?,?)}";
		try{

			belmebexLogger.info("Trying to get the DB info from SPC...");

			sqlString = iniReader.getParameter("DATABASEINFO");
			if (sqlString != null && !sqlString.equals("")) {
				// Records are ip^port^type^user^password; types 1 and 2 are trading databases, 3
				// ticker plant and 11 underlying limits, and every record also refreshes
				// ISDEDICATEDDB.
				StringTokenizer mainTokens = new StringTokenizer(sqlString, "||");

				while (mainTokens.hasMoreTokens()) {
					StringTokenizer subTokens =new StringTokenizer(mainTokens.nextToken(),"^");

					databaseIP = subTokens.nextToken();

					databasePort = Integer.parseInt(subTokens.nextToken());

					databaseType  = Integer.parseInt(subTokens.nextToken());

					databaseUserName = subTokens.nextToken();

					databasePassword = subTokens.nextToken();

					if (databaseType==1||databaseType==2) {
						// ORERMS_V2 unless the settings name the trading database (TradingDBName)
						databaseName = iniReader.getParameter("TradingDBName") != null ? iniReader.getParameter("TradingDBName").trim() : "ORERMS_V2";

						// The first type 1 or 2 record with an IP, a positive port and both
						// credentials sets the TradingDB keys; OreStatus then blocks both
						// branches, so record order decides, not primary versus secondary.
						if (databaseType != 1 && OreStatus==false) { //Secondary

							if (databaseIP != null && databasePort > 0) {

								// DATABASE_IP, DATABASE_PORT and DATABASE_NAME in DBURL are
								// replaced, e.g. //DATABASE_IP:DATABASE_PORT/DATABASE_NAME with
								// dbhost^1433^1^u^p becomes //dbhost:1433/ORERMS_V2; a null DBURL
								// throws and the call returns false.
								dbConnection = iniReader.getParameter("DBURL");

								dbConnection = dbConnection.replaceAll("DATABASE_IP", databaseIP);
								dbConnection = dbConnection.replaceAll("DATABASE_PORT", Integer.toString(databasePort));
								dbConnection = dbConnection.replaceAll("DATABASE_NAME", databaseName);

								if (databaseUserName != null && databasePassword != null) {
									dbUser = databaseUserName;
									dbPassword =databasePassword;
									masterMap.put("TradingDBConnection", dbConnection);
									masterMap.put("TradingDBUser", dbUser);
									masterMap.put("TradingDBPassword", dbPassword);
									OreStatus=true;

								}
							}
						} else { //Primary
							if (databaseIP != null && databasePort > 0 && OreStatus==false) {
								dbConnection = iniReader.getParameter("DBURL");

								dbConnection = dbConnection.replaceAll("DATABASE_IP", databaseIP);
								dbConnection = dbConnection.replaceAll("DATABASE_PORT", Integer.toString(databasePort));
								dbConnection = dbConnection.replaceAll("DATABASE_NAME", databaseName);

								if (databaseUserName != null && databasePassword != null) {
									dbUser =databaseUserName;
									dbPassword = databasePassword;
									masterMap.put("TradingDBConnection", dbConnection);
									masterMap.put("TradingDBUser", dbUser);
									masterMap.put("TradingDBPassword", dbPassword);
									OreStatus=true;

								}
							}
						}
						// Counts every type 1 or 2 record, even unused ones; ISDEDICATEDDB turns
						// "false" once a second is seen.
						OreDBNumber++;
					}
					if (databaseType==3) {

						if (databaseIP != null && databasePort > 0) {     // for getting the ticker plant database information.
						databaseName = "TICKERPLANTDATABASE";

							dbConnection = iniReader.getParameter("DBURL");

							dbConnection = dbConnection.replaceAll("DATABASE_IP", databaseIP);
							dbConnection = dbConnection.replaceAll("DATABASE_PORT", Integer.toString(databasePort));
							dbConnection = dbConnection.replaceAll("DATABASE_NAME", databaseName);

							if (databaseUserName != null && databasePassword != null) {
								dbUser = databaseUserName;
								dbPassword =databasePassword;
								// A later qualifying type 3 record overwrites these keys.
								masterMap.put("TickerPlantDBConnection", dbConnection);
								masterMap.put("TickerPlantDBUser", dbUser);
								masterMap.put("TickerPlantDBPassword", dbPassword);
							} 
						} 
					}

					if (databaseType==11) {

						if (databaseIP != null && databasePort > 0) {
							databaseName = "UnderlyingLimits";
						dbConnection = iniReader.getParameter("DBURL");

							dbConnection = dbConnection.replaceAll("DATABASE_IP", databaseIP);
							dbConnection = dbConnection.replaceAll("DATABASE_PORT", Integer.toString(databasePort));
							dbConnection = dbConnection.replaceAll("DATABASE_NAME", databaseName);

							if (databaseUserName != null && databasePassword != null) {
								dbUser = databaseUserName;
								dbPassword =databasePassword;
								masterMap.put("UnderlyingLimitsDBConnection", dbConnection);
								masterMap.put("UnderlyingLimitsDBUser", dbUser);
								masterMap.put("UnderlyingLimitsDBPassword", dbPassword);
								masterMap.put("isUnderlyingLimits", "true");
							} 
						} 

					}
					if(OreDBNumber>1) {
						masterMap.put("ISDEDICATEDDB", "false");
					} else { 
						masterMap.put("ISDEDICATEDDB", "true");
					} 


				}//End of while
				// A missing trading database only warns; the call still returns true.
				if (OreStatus==false){
					belmebexLogger.warn("No ORE information available in SPC for this application");
				}
			}else{
				return false;
			}

		} catch(Exception sqlEx){

			// Parsing stops at the failing record; keys from earlier records stay in masterMap.
			belmebexLogger.error ("Exception while loading the DB Info from SPC "+ sqlEx);
			return false;

		} 

		return true;
	}//End of LoadDBInfo

	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<String,String> getForwardQueueMap(){
		return forwardQueueMap;

	}

	public Map<String,String> getReverseQueueList(){
		return reverseQueueList;
	}

}
