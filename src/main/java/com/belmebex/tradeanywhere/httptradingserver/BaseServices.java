package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;

import java.io.OutputStream;
import java.net.Socket;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Base for request handlers. setParameters supplies the per-request context before execute runs,
 * and subclasses reach it through the getters.
 */
public abstract class BaseServices {

    /**
     * The logger used to log errors
     */
    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(BaseServices.class);

    /**
     * The UserID
     */
    private String userID = null;

    /**
     * The Request
     */
    private ParseHTTPRequest request = null;

    /**
     * The Service Name which is implemented
     */
    private String serviceName = null;

    /**
     * A reference to the base handler
     */
    private BaseServices baseServices = null;

    /**
     * The output stream to the client
     */
    public OutputStream Output = null;

    /**
     * The associated client socket
     */
    private Socket fD = null;

    /**
     * The Connection pool to the DB
     */
    private ConnectionPool tpConnPool = null;

    /**
     * The data store which does all the history quote processing\storing
     */
    private HistoryLogger historyQuotes = null;

    /**
     * The Ini reader for reading parameters
     */
    public IniReader iniReader;

    /**
     * Hash table contains the details for the performing operations
     * i.e the data structure and it insert the object in the table as a 
     * ValueObject.It is used to set and get values.
     */
    private Hashtable globals = null;

    /**
     * The server addresses for the feed socket and the trading socket
     */
    private String[] serverAddress = null;

    /**
     * The server ports for the feed socket and the trading socket
     */
    private String[] serverPort = null;

    /**
     * Number of instances to work
     */
    private int noOfInstance = 1;

    /**
     * List for feed-data from Feed Socket
     */
    private List informationListFeed = null;

    /**
     * List for trading-data from Trading Socket
     */
    private List informationListTrading = null;

    /**
     * Counter for informationListFeed index
     */
    protected int counterFeed = 0;

    /**
     * Counter for informationListTrading index
     */
    protected int counterTrading = 0;

    /**
     * A reference to the feed global data structure
     */
    private FeedConnect fC = null;

    /**
     * A reference to the ValidatePacket Class
     */
    protected ValidatePacket valPack = null;
    
    /**
     * Set by getServerAddress(int) and getServerPort(int) to the last index read. It is never read
     * inside this class.
     */
    private int index;

    /**
     * The Contructor
     */
    public BaseServices() {

    }

    /**
     * Sets all the parameters needed by the service
     */
    public void setParameters(String UserID, ParseHTTPRequest request,
                              OutputStream Output, Socket fD,
                              ConnectionPool tpConnPool,
                              HistoryLogger historyQuotes,
                              Hashtable globals, IniReader iniReader,
                              FeedConnect fC, ValidatePacket valPack) {

        // This only copies references, so a caller that reuses a globals table or a stream shares
        // it with this service.
        this.userID = UserID;
        this.request = request;
        this.Output = Output;
        this.fD = fD;
        this.tpConnPool = tpConnPool;
        this.historyQuotes = historyQuotes;
        this.globals = globals;
        this.iniReader = iniReader;
        this.fC = fC;
        this.valPack = valPack;
    }

    /**
     * This will return the specified Object reference from the global hash table
     */
    public Object getParameter(String key) {
        // With no globals table set, lookups return null and setParameter and removeParameter do
        // nothing, so no exception is thrown.
        if (globals != null) {
            return globals.get(key);
        }

        return null;
    }

    /**
     * This will set the specified Object to the global Hash Table
     */
    public void setParameter(String key, Object val) {
        if (globals != null) {
            // A Hashtable rejects null keys and values, so put throws if key or val is null.
            globals.put(key, val);
        }
    }

    /**
     * This will remove the specified Object from the global Hash Table
     */
    public void removeParameter(String key) {
        if (globals != null) {
            globals.remove(key);
        }
    }

    //All Derived classes must implement this
    public abstract void execute() throws Exception;

    /**
     * Function to get the UMC values just containing the scrip names and also checks
     * for the Exchange Suffix.
     */
    private String getUMCNoMapping(String TickerList,
                                   String Exchange) throws Exception {
        StringBuffer strReturn = new StringBuffer();
        String Ticker;
        // Tickers are separated by '^'. Empty tokens are skipped, and an empty list gives an empty
        // string.
        StringTokenizer st = new StringTokenizer(TickerList, "^");
        while (st.hasMoreTokens()) {
            Ticker = st.nextToken();
            String E = "";
            int pos;
            // A prefix before the first '.' overrides the Exchange argument. For example,
            // "NSE.ACC" gives exchange "NSE" and ticker "ACC".
            if ((pos = Ticker.indexOf(".")) != -1) {
                E = Ticker.substring(0, pos);
                Ticker = Ticker.substring(pos + 1);
            } else {
                E = Exchange;
            }

            // Each ticker becomes "T^T^E!T#", with the ticker name itself in the scrip code slot.
            // "ACC" on "BSE" gives "ACC^ACC^BSE!ACC#".
            strReturn.append(Ticker).append("^").append(Ticker).append(
                    "^").
                    append(E).append("!").append(Ticker).append("#");
        }

        return strReturn.toString();
    }

    /**
     * Function to get the UMC values and the Exchange from the scripcode
     */
    public String getUMC(String TickerList, String Exchange) throws Exception {
        Connection con = null;
        CallableStatement stmt = null;
        String Sql;
        String strTicker, strReturn = "";
        StringBuffer strTempTicker;
        String TempStr;
        String PrevTicker = "", CurrTicker = "", CurrExchange, CurrStr = "",
                CurrScripCode;

        try {
            Sql = iniReader.getParameter("GetUMCQuery");
            if (Sql == null) {
                // A missing key is treated as empty, so it falls through to the database lookup
                // rather than the no-mapping path.
                Sql = "";
            }

            // The configured query text doubles as a switch. The literal "NOUMCMapping" bypasses
            // the database entirely.
            if (Sql.equalsIgnoreCase("NOUMCMapping")) {
                if (Exchange == null) {
                    Exchange = "";
                }
                return getUMCNoMapping(TickerList, Exchange);
            }

            //Cleaning up the list
            StringTokenizer st = new StringTokenizer(TickerList, "^");

            strReturn = "";
            
            strTempTicker = new StringBuffer();
            int pos;
            while (st.hasMoreTokens()) {
                strTicker = st.nextToken();
                //Check if the ticker name contains exchange prefix
                if ((pos = strTicker.indexOf(".")) != -1) {
                    // The exchange prefix is dropped here because the procedure receives only
                    // ticker names.
                    strTicker = strTicker.substring(pos + 1);
                }

                //Check if the ticker name contains expiry extension
                if ((pos = strTicker.indexOf("~")) != -1) {
                    // The expiry suffix after '~' is cut off. For example, "ACC~JUN" becomes
                    // "ACC".
                    strTicker = strTicker.substring(0, pos);
                }

                strTempTicker.append("'").append(strTicker).append("',");
            }

            TempStr = strTempTicker.toString();

            // This drops the trailing comma, so "'ACC','INFY'," becomes "'ACC','INFY'". An empty
            // TickerList leaves TempStr empty, substring(0, -1) throws, and the exception is
            // logged and rethrown.
            strReturn = TempStr.substring(0, TempStr.length() - 1);
            // The configured query text only chooses the path. The call itself is always GetUMC,
            // and the whole quoted list is passed as a single string parameter.
            Sql = "{call GetUMC(?)}";
            con = tpConnPool.getConnection();
            stmt = con.prepareCall(Sql);
            stmt.setString(1, strReturn);
            ResultSet rs = stmt.executeQuery();

            strReturn = "";
            while (rs.next()) {

                CurrTicker = rs.getString("TickerName").trim();
                CurrExchange = rs.getString("ShortNameOfExchange").trim();
                CurrScripCode = rs.getString("ScripCode").trim();
                // Rows are grouped by consecutive ticker name, ignoring case, so the procedure
                // must return rows for the same ticker together. Otherwise a ticker appears as
                // several groups.
                if (!PrevTicker.equalsIgnoreCase(CurrTicker)) {
                    if (CurrStr.length() > 0) {
                        strReturn += CurrStr + "#";
                    }

                    PrevTicker = CurrTicker;
                    CurrStr = CurrTicker + "^" + CurrTicker + "^" +
                            CurrExchange + "!" + CurrScripCode;
                } else {
                    // Each extra exchange for the same ticker is appended as "^EXG!code". For
                    // example: "ACC^ACC^BSE!500410^NSE!22".
                    CurrStr += "^" + CurrExchange + "!" +
                            CurrScripCode;
                }
            }
            // This flushes the last group, which the loop writes only when the next ticker
            // differs.
            if (CurrStr.length() > 0) {
                strReturn += CurrStr + "#";
            }

            rs.close();
            stmt.close();
            // On success the result set and statement are closed before the connection goes back
            // to the pool. On failure only the connection is returned.
            tpConnPool.returnConnection(con);
        } catch (Exception ex) {
            if (con != null) {
                tpConnPool.returnConnection(con);
            }
            belmebexLogger.error("Exception while getting the UMC Values : " +
                              ex.getLocalizedMessage(), ex);
            // The caller gets the original exception after logging, not an empty result.
            throw ex;
        }
        return strReturn;
    }

    //Getter Setter Methods
    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public ParseHTTPRequest getRequest() {
        return request;
    }

    public void setRequest(ParseHTTPRequest request) {
        this.request = request;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public BaseServices getBaseServices() {
        return baseServices;
    }

    public void setBaseServices(BaseServices baseServices) {
        this.baseServices = baseServices;
    }

    public OutputStream getOutput() {
        return Output;
    }

    public void setOutput(OutputStream Output) {
        this.Output = Output;
    }

    public Socket getFD() {
        return fD;
    }

    public void setFD(Socket fD) {
        this.fD = fD;
    }

    public ConnectionPool getTpConnPool() {
        return tpConnPool;
    }

    public void setTpConnPool(ConnectionPool tpConnPool) {
        this.tpConnPool = tpConnPool;
    }

    public HistoryLogger getHistoryQuotes() {
        return historyQuotes;
    }

    public void setHistoryQuotes(HistoryLogger historyQuotes) {
        this.historyQuotes = historyQuotes;
    }

    public IniReader getIniReader() {
        return iniReader;
    }

    public void setIniReader(IniReader iniReader) {
        this.iniReader = iniReader;
    }

    public Hashtable getGlobals() {
        return globals;
    }

    public void setGlobals(Hashtable globals) {
        this.globals = globals;
    }

    public String[] getServerAddress() {
        return serverAddress;
    }

    public String getServerAddress(int value) {
        index=value;
        // Throws if no address array has been set or the index is out of range.
        return serverAddress[value];
    }

    public void setServerAddress(String[] serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void setServerAddress(int value,String address){
    	// This writes into the existing array, so setServerAddress(String[]) must have been called
    	// first.
    	this.serverAddress[value]=address;
    }
    public String[] getServerPort() {
        return serverPort;
    }

    public String getServerPort(int value) {
        index=value;
        return serverPort[value];
    }

    public void setServerPort(String[] serverPort) {
        this.serverPort = serverPort;
    }

    public void setServerPort(int value,String port){
    	// Like setServerAddress(int, String), this needs the array to be set already.
    	this.serverPort[value]=port;
    }

    public int getNoOfInstance() {
        return noOfInstance;
    }

    public void setNoOfInstance(int noOfInstance) {
        this.noOfInstance = noOfInstance;
    }

    public List getInformationListFeed() {
        return informationListFeed;
    }

    public void setInformationListFeed(List informationListFeed) {
        this.informationListFeed = informationListFeed;
    }

    public List getInformationListTrading() {
        return informationListTrading;
    }

    public void setInformationListTrading(List informationListTrading) {
        this.informationListTrading = informationListTrading;
    }

    public int getCounterFeed() {
        return counterFeed;
    }

    public void setCounterFeed(int counterFeed) {
        this.counterFeed = counterFeed;
    }

    public int getCounterTrading() {
        return counterTrading;
    }

    public void setCounterTrading(int counterTrading) {
        this.counterTrading = counterTrading;
    }

	public FeedConnect getFC() {
		return fC;
	}

	public void setFC(FeedConnect feedConnect) {
		this.fC = feedConnect;
	}
}
