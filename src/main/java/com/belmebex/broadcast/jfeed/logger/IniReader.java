package com.belmebex.broadcast.jfeed.logger;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

/**
 * Loads KEY=VALUE lines from an ini file into typed fields. Keys are matched case-insensitively,
 * unknown keys are ignored, and a repeated key keeps its last value.
 */
public class IniReader {
	
	/**
	 * store all output fields
	 */
	private String[] outputFieldNames = null;
	
	
	/**
	 * output location
	 */
	private static String filePath = null;
	
	private String delimiter = ",";
	
	/**
	 * output type
	 */
	private int LOGTYPE = Integer.MAX_VALUE;
	
	/**
	 * FIXEDWIDTH
	 */
	private boolean fixedWidth = false;
	
	/**
	 *extension
	 */
	private static String fileExtension = ".csv";
	
	
	/**
	 *CURRENTFILEWITHTIME
	 */
	private static boolean currentFileWithTime = false;
	

	private String outputAddress = null;
	/**
	 * output Port
	 */
	private String outputPort = null;
	
	
	/**
	 * Flag for FANDO
	 */
	private boolean isFANDO = false;
	
	/**
	 * exchange list
	 */
	private String exchangeList = "BSE^NSE";
	
	private String iniGroup = "*";

	private String iniDelay = null;

	private String inifeedInterfaceClass = null;

	private static String iniFeedType = "TRADING";

	private static String iniUserName = null;

	private String iniPassword = null;

	private String iniHTTPConnect = null;

	private String iniProtocol = "TCP";

	private String iniServerPort = null;

	private static String iniServerIP = null;

	private String iniUDPPort = "7000";

	private String iniOldFeeds = "False";

	private long iniService = 29;

	private boolean brkQuoteMDepth = false;

	private String userMulticastGroup = null;

	private String domainIP = null;

	/**
	 * Stays Integer.MAX_VALUE when DOMAINPORT is absent.
	 */
	private int domainPort = Integer.MAX_VALUE;

	private boolean HTTPConnect = false;

	private static String iniDBUser = null;

	private static String iniDBPass = null;

	private static String iniDBURL = null;

	private static String iniDBDriver = null;

	private static String iniIntradayFlag = "DISABLED";

	private static String iniCurrentPriceFlag = "ENABLED";

	private String iniMDepthFlag = "DISABLED";

	private static long interval = 10;

	private String indexScrips[] = { "S&P CNX NIFTY", // nse nifty index
			"S&P CNX DEFTY", // nse indices.
			"S&P CNX 500", // nse indices.
			"CNX MIDCAP 200", // nse indices.
			"CNX NIFTY JUNIOR", // nse indices.
			"SENSEX", // BSE sensex
			"BSE200", // BSE
			"BSE500", // BSE
			"BSE IT", // BSE
			"BSE PSU", // BSE
			"BSE FMC", // BSE
			"BSE CG", // BSE
			"BSETeck", // bse teck scrip
			"NSE INDEX" // nse index
	};

	private String fName = "";

	private java.io.RandomAccessFile ras = null;

	private java.io.File file = null;

	private boolean loadMappings = false;

	/**
	 * Default used when MAPPINGSFILENAME is not in the file.
	 */
	private String mappingsFileName = "D:\\TickUPD.csv";

	private String multicastGroup = null;

	private boolean isSPCEnabled = Boolean.TRUE;

	/**
	 * Constructor and initializes the Varialbles
	 * 
	 * @param fileName
	 */
	public IniReader(String fileName) {
		super();
		// Only the path is stored; nothing is read until read() is called.
		fName = fileName;
	}

	/**
	 * binds the *.ini file to reader and reads all the parameter and values and
	 * and stores as the key value pair
	 */
	public void read() {
		String tmp = null;
		int count = 0;
		try {
			file = new java.io.File(fName);
			if (!file.exists()) {
				// A missing ini file ends the whole JVM with a failure status.
				System.err.println("Ini file not found: " + fName);
				System.exit(1);
			}
			ras = new RandomAccessFile(file, "r");
			while ((tmp = ras.readLine()) != null) {
				// The key ends at the first "=" and the value is the rest of the line, so a value
				// may itself contain "=". A line without "=" or with an empty value gives one
				// token and is skipped.
				StringTokenizer st = new java.util.StringTokenizer(tmp, "=");
				if (st.countTokens() > 1) {

					// The key is not trimmed, so "DELAY =5" yields "DELAY " and matches nothing.
					// Only the value is trimmed.
					String head = st.nextToken();
					String value = st.nextToken("").substring(1).trim();

					if (head.equalsIgnoreCase("DELAY")) {
						iniDelay = value;
					} else if (head
							.equalsIgnoreCase("FEEDTYPE")) {
						iniFeedType = value;
					} else if (head.equalsIgnoreCase("SERVERADDRESS")) {
						iniServerIP = value;
					} else if (head
							.equalsIgnoreCase("SERVERPORT")) {
						iniServerPort = value;
					} else if (head
							.equalsIgnoreCase("SERVERUDPPORT")) {
						iniUDPPort = value;
					} else if (head
							.equalsIgnoreCase("ExchangeFeedInterfaceClass")) {
						inifeedInterfaceClass = value;
					} else if (head.equalsIgnoreCase("USERNAME")) {
						iniUserName = value;
					} else if (head.equalsIgnoreCase("PASSWORD")) {
						iniPassword = value;
					} else if (head.equalsIgnoreCase("GROUP")) {
						iniGroup = value;
					} else if (head
							.equalsIgnoreCase("OLDFEEDS")) {
						iniOldFeeds = value;
					} else if (head
							.equalsIgnoreCase("SERVICE")) {
						// A non-numeric SERVICE, DOMAINPORT, INTERVAL, FILEOUTPUT or OUTPUTTYPE
						// value throws NumberFormatException, which also ends the process through
						// the catch below.
						iniService = Long.parseLong(value);
					} else if (head
							.equalsIgnoreCase("BRKQUOTEMDEPTH")) {
						// Boolean.valueOf is true only for "true" in any case; any other text,
						// including "yes" or "1", gives false.
						brkQuoteMDepth = Boolean.valueOf(value);
					} else if (head
							.equalsIgnoreCase("PROTOCOL")) {
						iniProtocol = value;
					} else if (head
							.equalsIgnoreCase("HTTPConnect")) {
						HTTPConnect = value.equalsIgnoreCase("true");
					} else if (head
							.equalsIgnoreCase("USERMULTICASTGROUP")) {
						userMulticastGroup = value;
					} else if (head
							.equalsIgnoreCase("DOMAINIP")) {
						domainIP = value;
					} else if (head
							.equalsIgnoreCase("DOMAINPORT")) {
						domainPort = Integer.parseInt(value);
					} else if (head
							.equalsIgnoreCase("CURRENTPRICES")) {
						iniCurrentPriceFlag = value;
					} else if (head
							.equalsIgnoreCase("INTRADAYPRICES")) {
						iniIntradayFlag = value;
					} else if (head
							.equalsIgnoreCase("MARKETDEPTH")) {
						iniMDepthFlag = value;
					} else if (head.equalsIgnoreCase("DBUSER")) {
						iniDBUser = value;
					} else if (head
							.equalsIgnoreCase("DBPASSWORD")) {
						iniDBPass = value;
					} else if (head
							.equalsIgnoreCase("DBDRIVER")) {
						iniDBDriver = value;
					} else if (head.equalsIgnoreCase("DBURL")) {
						iniDBURL = value;
					} else if (head.equalsIgnoreCase("INTERVAL")) {
						interval = Long.valueOf(value);
					}
					else if (head
							.equalsIgnoreCase("ISFANDO")) {
						isFANDO = Boolean.valueOf(value);
					} else if (head
							.equalsIgnoreCase("FILEOUTPUT")) {
						// FILEOUTPUT must come before any OUTPUTFIELDS line: it sizes the array
						// that OUTPUTFIELDS fills. For example, FILEOUTPUT=3 then three
						// OUTPUTFIELDS lines fill slots 0 to 2. A second FILEOUTPUT replaces the
						// array but does not reset count.
						outputFieldNames = new String[Integer.parseInt(value)];
					} else if (head
							.equalsIgnoreCase("FILEEXTENSION")) {
						fileExtension = value;
					} else if (head
							.equalsIgnoreCase("DELIMITER")) {
						delimiter = value;
					} else if (head
							.equalsIgnoreCase("FIXEDWIDTH")) {
						fixedWidth = Boolean.valueOf(value);
					} else if (head
							.equalsIgnoreCase("CURRENTFILEWITHTIME")) {

						currentFileWithTime = Boolean.valueOf(value);
					} else if (head
							.equalsIgnoreCase("OUTPUTFIELDS")) {

						// Each OUTPUTFIELDS line takes the next slot in file order. If it comes
						// before FILEOUTPUT, or there are more lines than the declared size, the
						// exception falls to the catch below and the JVM exits.
						outputFieldNames[count++] = value;
					} else if (head
							.equalsIgnoreCase("OUTPUTTYPE")) {

						LOGTYPE = Integer.parseInt(value);
					} else if (head
							.equalsIgnoreCase("UPDATEPATH")) {
						filePath = value;
					} else if (head
							.equalsIgnoreCase("OUTPUTADDRESS")) {

						outputAddress = value;
					} else if (head
							.equalsIgnoreCase("OUTPUTPORT")) {

						outputPort = value;
					} else if (head
							.equalsIgnoreCase("EXCHANGE")) {

						exchangeList = value;
					}
					else if (head
							.equalsIgnoreCase("LOADMAPPINGS")) {

						loadMappings = value.equalsIgnoreCase("true");
					} else if (head
							.equalsIgnoreCase("MAPPINGSFILENAME")) {

						mappingsFileName = value;
					} else if (head
							.equalsIgnoreCase("USERMULTICASTGROUP")) {
						// This branch is never reached, because USERMULTICASTGROUP is already
						// matched earlier in the chain.
						userMulticastGroup = value;
					} else if (head
							.equalsIgnoreCase("ISSPCENABLED")) {
						isSPCEnabled = Boolean.valueOf(value);
					}
				}
			}
			// The file is closed only on the normal path; on an exception the process exits
			// instead.
			ras.close();
			ras = null;
			file = null;
		} catch (Exception e) {
			// Any parse or I/O failure exits the JVM with a failure status, and settings read
			// before the failure are lost with it.
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * @return the loadMappings
	 */
	public boolean isLoadMappings() {
		return loadMappings;
	}

	public static String getIniDBURL() {
		return iniDBURL;
	}

	public static String getIniDBDriver() {
		return iniDBDriver;
	}

	public String[] getOutputFieldNames() {
		return outputFieldNames;
	}

	public boolean isFixedWidth() {
		return fixedWidth;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public static long getInterval() {
		return interval;
	}

	public static String getIniDBUser() {
		return iniDBUser;
	}

	public static void setIniDBUser(String iniDBUser) {
		IniReader.iniDBUser = iniDBUser;
	}

	public static String getIniDBPass() {
		return iniDBPass;
	}

	public static void setIniDBPass(String iniDBPass) {
		IniReader.iniDBPass = iniDBPass;
	}

	/**
	 * @return the isFANDO
	 */
	public boolean isFANDO() {
		return isFANDO;
	}

	/**
	 * @param isFANDO
	 *            the isFANDO to set
	 */
	public void setFANDO(boolean isFANDO) {
		this.isFANDO = isFANDO;
	}

	/**
	 * @return the iniIntradayFlag
	 */
	public static String getIniIntradayFlag() {
		return iniIntradayFlag;
	}

	/**
	 * @param iniIntradayFlag
	 *            the iniIntradayFlag to set
	 */
	public static void setIniIntradayFlag(String iniIntradayFlag) {
		IniReader.iniIntradayFlag = iniIntradayFlag;
	}

	/**
	 * @return the iniCurrentPriceFlag
	 */
	public static String getIniCurrentPriceFlag() {
		return iniCurrentPriceFlag;
	}

	/**
	 * @param iniCurrentPriceFlag
	 *            the iniCurrentPriceFlag to set
	 */
	public static void setIniCurrentPriceFlag(String iniCurrentPriceFlag) {
		IniReader.iniCurrentPriceFlag = iniCurrentPriceFlag;
	}

	/**
	 * @return the iniMDepthFlag
	 */
	public String getIniMDepthFlag() {
		return iniMDepthFlag;
	}

	/**
	 * @param iniMDepthFlag
	 *            the iniMDepthFlag to set
	 */
	public void setIniMDepthFlag(String iniMDepthFlag) {
		this.iniMDepthFlag = iniMDepthFlag;
	}

	/**
	 * @return the iniDelay
	 */
	public String getIniDelay() {
		return iniDelay;
	}

	/**
	 * @param iniDelay
	 *            the iniDelay to set
	 */
	public void setIniDelay(String iniDelay) {
		this.iniDelay = iniDelay;
	}

	/**
	 * @return the outputAddress
	 */
	public String getOutputAddress() {
		return outputAddress;
	}

	/**
	 * @param outputAddress
	 *            the outputAddress to set
	 */
	public void setOutputAddress(String outputAddress) {
		this.outputAddress = outputAddress;
	}

	/**
	 * @return the inifeedInterfaceClass
	 */
	public String getInifeedInterfaceClass() {
		return inifeedInterfaceClass;
	}

	/**
	 * @param inifeedInterfaceClass
	 *            the inifeedInterfaceClass to set
	 */
	public void setInifeedInterfaceClass(String inifeedInterfaceClass) {
		this.inifeedInterfaceClass = inifeedInterfaceClass;
	}

	/**
	 * @return the iniFeedType
	 */
	public static String getIniFeedType() {
		return iniFeedType;
	}

	/**
	 * @param iniFeedType
	 *            the iniFeedType to set
	 */
	public static void setIniFeedType(String iniFeedType) {
		IniReader.iniFeedType = iniFeedType;
	}

	/**
	 * @return the exchangeList
	 */
	public String getExchangeList() {
		return exchangeList;
	}

	/**
	 * @param exchangeList
	 *            the exchangeList to set
	 */
	public void setExchangeList(String exchangeList) {
		this.exchangeList = exchangeList;
	}

	/**
	 * @return the brkQuoteMDepth
	 */
	public boolean isBrkQuoteMDepth() {
		return brkQuoteMDepth;
	}

	/**
	 * @param brkQuoteMDepth
	 *            the brkQuoteMDepth to set
	 */
	public void setBrkQuoteMDepth(boolean brkQuoteMDepth) {
		this.brkQuoteMDepth = brkQuoteMDepth;
	}

	/**
	 * @return the userMulticastGroup
	 */
	public String getUserMulticastGroup() {
		return userMulticastGroup;
	}

	/**
	 * @param userMulticastGroup
	 *            the userMulticastGroup to set
	 */
	public void setUserMulticastGroup(String userMulticastGroup) {
		this.userMulticastGroup = userMulticastGroup;
	}

	/**
	 * @return the iniProtocol
	 */
	public String getIniProtocol() {
		return iniProtocol;
	}

	/**
	 * @param iniProtocol
	 *            the iniProtocol to set
	 */
	public void setIniProtocol(String iniProtocol) {
		this.iniProtocol = iniProtocol;
	}

	/**
	 * @return the domainIP
	 */
	public String getDomainIP() {
		return domainIP;
	}

	/**
	 * @param domainIP
	 *            the domainIP to set
	 */
	public void setDomainIP(String domainIP) {
		this.domainIP = domainIP;
	}

	/**
	 * @return the domainPort
	 */
	public int getDomainPort() {
		return domainPort;
	}

	/**
	 * @param domainPort
	 *            the domainPort to set
	 */
	public void setDomainPort(int domainPort) {
		this.domainPort = domainPort;
	}

	/**
	 * @return the hTTPConnect
	 */
	public boolean isHTTPConnect() {
		return HTTPConnect;
	}

	/**
	 * @param connect
	 *            the hTTPConnect to set
	 */
	public void setHTTPConnect(boolean connect) {
		HTTPConnect = connect;
	}

	/**
	 * @return the iniServerIP
	 */
	public static String getIniServerIP() {
		return iniServerIP;
	}

	/**
	 * @param iniServerIP
	 *            the iniServerIP to set
	 */
	public static void setIniServerIP(String iniServerIP) {
		IniReader.iniServerIP = iniServerIP;
	}

	/**
	 * @return the iniServerPort
	 */
	public String getIniServerPort() {
		return iniServerPort;
	}

	/**
	 * @param iniServerPort
	 *            the iniServerPort to set
	 */
	public void setIniServerPort(String iniServerPort) {
		this.iniServerPort = iniServerPort;
	}

	/**
	 * @return the iniUDPPort
	 */
	public String getIniUDPPort() {
		return iniUDPPort;
	}

	/**
	 * @param iniUDPPort
	 *            the iniUDPPort to set
	 */
	public void setIniUDPPort(String iniUDPPort) {
		this.iniUDPPort = iniUDPPort;
	}

	/**
	 * @return the iniGroup
	 */
	public String getIniGroup() {
		return iniGroup;
	}

	/**
	 * @param iniGroup
	 *            the iniGroup to set
	 */
	public void setIniGroup(String iniGroup) {
		this.iniGroup = iniGroup;
	}

	/**
	 * @return the iniOldFeeds
	 */
	public String getIniOldFeeds() {
		return iniOldFeeds;
	}

	/**
	 * @param iniOldFeeds
	 *            the iniOldFeeds to set
	 */
	public void setIniOldFeeds(String iniOldFeeds) {
		this.iniOldFeeds = iniOldFeeds;
	}

	/**
	 * @return the iniUserName
	 */
	public static String getIniUserName() {
		return iniUserName;
	}

	/**
	 * @param iniUserName
	 *            the iniUserName to set
	 */
	public static void setIniUserName(String iniUserName) {
		IniReader.iniUserName = iniUserName;
	}

	/**
	 * @return the iniPassword
	 */
	public String getIniPassword() {
		return iniPassword;
	}

	/**
	 * @param iniPassword
	 *            the iniPassword to set
	 */
	public void setIniPassword(String iniPassword) {
		this.iniPassword = iniPassword;
	}

	/**
	 * @return the iniService
	 */
	public long getIniService() {
		return iniService;
	}

	/**
	 * @param iniService
	 *            the iniService to set
	 */
	public void setIniService(long iniService) {
		this.iniService = iniService;
	}

	/**
	 * @return the iniHTTPConnect
	 */
	public String getIniHTTPConnect() {
		return iniHTTPConnect;
	}

	/**
	 * @param iniHTTPConnect
	 *            the iniHTTPConnect to set
	 */
	public void setIniHTTPConnect(String iniHTTPConnect) {
		this.iniHTTPConnect = iniHTTPConnect;
	}

	/**
	 * @return the outputPort
	 */
	public String getOutputPort() {
		return outputPort;
	}

	/**
	 * @param outputPort
	 *            the outputPort to set
	 */
	public void setOutputPort(String outputPort) {
		this.outputPort = outputPort;
	}

	/**
	 * @return the indexScrips
	 */
	public String[] getIndexScrips() {
		return indexScrips;
	}

	/**
	 * @param indexScrips
	 *            the indexScrips to set
	 */
	public void setIndexScrips(String[] indexScrips) {
		this.indexScrips = indexScrips;
	}

	/**
	 * @return the lOGTYPE
	 */
	public int getLOGTYPE() {
		return LOGTYPE;
	}

	/**
	 * @return the currentFileWithTime
	 */
	public static boolean isCurrentFileWithTime() {
		return currentFileWithTime;
	}

	/**
	 * @param currentFileWithTime
	 *            the currentFileWithTime to set
	 */
	public static void setCurrentFileWithTime(boolean currentFileWithTime) {
		IniReader.currentFileWithTime = currentFileWithTime;
	}

	/**
	 * @return the mappingsFileName
	 */
	public String getMappingsFileName() {
		return mappingsFileName;
	}

	/**
	 * getFileExtension.
	 */
	public static String getFileExtension() {
		return fileExtension;
	}

	/**
	 * setFileExtension.
	 */
	public static void setFileExtension(String fileExtension) {
		IniReader.fileExtension = fileExtension;
	}

	/**
	 * The data path.
	 */
	public static String getFilePath() {
		return filePath;
	}

	/**
	 * setter for filePath.
	 */
	public static void setFilePath(String filePath) {
		IniReader.filePath = filePath;
	}

	/**
	 * @return the isSPCEnabled
	 */
	public boolean isSPCEnabled() {
		return isSPCEnabled;
	}

}
