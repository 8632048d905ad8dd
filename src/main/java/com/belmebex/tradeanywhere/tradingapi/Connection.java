/*
 * Parses a caret-separated connection string whose first token picks the HTTP, TCP or DB
 * transport, then sends logins, orders, reports and trading messages over it. HTTP posts a form
 * body to a configured URL and turns the reply text into a Response through the request's
 * setValues, calling the listener before the method returns. TCP opens a streamed connection and
 * starts a reader thread in the constructor; requests are written as objects, and replies reach
 * the ResponseReceivedInterface later through run. DB hands each request to a FinalExecution
 * loaded by class name. Every failure path ends in fatalError, which reports and then calls
 * disconnect.
 */
package com.belmebex.tradeanywhere.tradingapi;

import com.belmebex.util.dataurl.DataURL;
import com.belmebex.util.dataurl.DataURLDisplayInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.InvalidClassException;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Implements TradeAnyWhere Client side connection.
 *
 */
public class Connection
implements Runnable
{
	/**
	 * Transport selectors; note the gap, DB is 3, and it is also the fallback for any first token
	 * that is neither HTTP nor TCP.
	 */
	public static final int HTTP = 0;
	public static final int TCP = 1;
	public static final int DB = 3;

	public static final int LOGIN = 0;
	public static final int ORDER = 1;
	public static final int REPORT = 3;

	private ResponseReceivedInterface responseReceived = null;

	private int connectionType;
	/**
	 * Passed to DataURL.setTimeOut for the TCP connect request and for each proxied operation
	 * request.
	 */
	private int connectTimeOut = 60000;
	private int timeOutCount = 2;
	/**
	 * Stays at Integer.MAX_VALUE unless a TCP connection string supplies a port.
	 */
	private int serverPort = Integer.MAX_VALUE;

	private String userId = null;
	private String loginURL = null;
	private String reportsURL = null;
	private String orderURL = null;
	private String tradingMessageURL = null;
	private String serverIP = null;
	private String driverString = null;
	private String dbConnectionURL = null;

	private DataURL dataURL = null;

	private TradingOutputStream objWriter;
	private TradingInputStream objReader;

	private URLConnection urlConnect = null;

	/**
	 * paramString is the form body shared between each HTTP request method and executeURL; it
	 * keeps the last value assigned, so a call that does not set it posts the previous body again.
	 * errMsg is only set by GetValues.
	 */
	private String paramString, errMsg;

	/**
	 * Reader thread for TCP mode, null otherwise; fatalError and disconnect clear it.
	 */
	private Thread t = null;
	private FinalExecution execution = null;
	/**
	 * Read and written only through the synchronized accessors, so a disconnect on another thread
	 * is seen by the read loop.
	 */
	private boolean running;
	private DataURLDisplayInterface dataURLInterface = null;
	private String logFileName = null;
	private String executionClassName = null;
	private java.io.FileOutputStream logFile = null;
	/**
	 * Copied from the DataURL after connecting; when true, writeResponse sends each request as its
	 * own HTTP request instead of using the object stream.
	 */
	private boolean isProxy = false;
	/**
	 * Static, so one value is shared by every Connection.
	 */
	private static boolean stopPooling = false;

	/**
	 * Example: "TCP^host^8080^USER" gives tmp "TCP" and passes "^host^8080^USER" on; the tokenizer
	 * skips the leading caret. The connection is opened here, so parse or connect errors propagate
	 * out of the constructor.
	 */
	public Connection(String connectionString,
			DataURLDisplayInterface dURLInterface,
			String logFileName) throws Exception
			{
		StringTokenizer st = new StringTokenizer(connectionString,"^");
		String tmp = st.nextToken();

		// The HTTP check does not trim but the TCP check does, so " TCP" is TCP while " HTTP"
		// falls through to DB.
		connectionType = (tmp.equalsIgnoreCase("HTTP")) ?
				HTTP : (tmp.trim().equalsIgnoreCase("TCP")) ? TCP : DB;
				dataURLInterface = dURLInterface;
				this.logFileName = logFileName;
				openConnection(connectionString.substring(tmp.length(),
						connectionString.length()));
			}

	/**
	 * Same as the three-argument constructor, but the class name is also appended to the TCP
	 * connect URL as executionclassname.
	 */
	public Connection(String connectionString,
			DataURLDisplayInterface dURLInterface,
			String logFileName,
			String exeClassName) throws Exception
			{
		StringTokenizer st = new StringTokenizer(connectionString,"^");
		String tmp = st.nextToken();

		connectionType = (tmp.equalsIgnoreCase("HTTP")) ?
				HTTP : (tmp.trim().equalsIgnoreCase("TCP")) ? TCP : DB;
				dataURLInterface = dURLInterface;
				this.logFileName = logFileName;
				executionClassName = exeClassName;
				openConnection(connectionString.substring(tmp.length(),
						connectionString.length()));
			}

	public void setResponseInterface(ResponseReceivedInterface res){
		responseReceived = res;
	}

	private synchronized boolean isRunning() {
		return running;
	}

	private synchronized void setRunning(boolean onoff) {
		running = onoff;
	}

	/**
	 * Body of the TCP reader thread: a read timeout retries so the loop can recheck the running
	 * flag, keep-alive responses are skipped, and error code Integer.MAX_VALUE is fatal. A
	 * non-zero code with a Login payload goes to onLogin and ends the thread; other non-zero codes
	 * are dispatched like normal replies.
	 */
	public void run() {
		Response response = null;
		Object obj = null;

		if (objReader != null) {	// the reader starts in openConnection, before setResponseInterface
			setRunning(true);

			try {

				while (isRunning()) {
					try {
						// A payload that is not a Response fails this cast and lands in the
						// generic catch below.
						response = (Response) objReader.readObject();
					} catch (InterruptedIOException ione) {
						continue;
					}

					if (response.isIsAliveResponse())
						continue;

					if (response.getErrorCode() != 0) {
						if (response.getErrorCode() == Integer.MAX_VALUE) {
							fatalError("Server Error (Connection): " +
									response.getMessage());
							return;
						} else if (response.getObject() instanceof Login) {
							responseReceived.onLogin(response);
							return;
						}
					}

					obj = response.getObject();

					// A reply with no payload is treated as an error message; orders and trading
					// messages are also written to the log.
					if(obj == null) {
						responseReceived.onTradingError(response.getMessage());
					} else if(obj instanceof Report) {
						responseReceived.onReport(response);
					} else if(obj instanceof Login) {
						responseReceived.onLogin(response);
					} else if(obj instanceof Order) {
						responseReceived.onOrder(response);
						writeToLog(((Order)obj).getOrderString()+
								" ["+response.getMessage()+"]");
					} else if (obj instanceof TradingMessage) {
						responseReceived.onTradeMessage(response);
						writeToLog(((TradingMessage)obj).getDisplayMessage());
					}
				}

			} catch(InvalidClassException ice){
				fatalError("Invalid Class Fatal Error : " +
						ice.getLocalizedMessage());
			} catch(StreamCorruptedException sce){
				fatalError("Stream Corrupted Fatal Error : " +
						sce.getLocalizedMessage());
			} catch(OptionalDataException ode){
				fatalError("Optional Data Fatal Error : " +
						ode.getLocalizedMessage());
			} catch(IOException ioe){
				fatalError("Socket Communications Fatal Error : " +
						ioe.getLocalizedMessage());
			} catch(ClassNotFoundException cnfe){
				fatalError("Class Not Found Fatal Error : " +
						cnfe.getLocalizedMessage());
			} catch(Exception e){
				fatalError("Trading Stream Exception :"+e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Prefixes the local time; a null message is ignored, and any write failure drops the log file
	 * so later calls do nothing.
	 */
	private void writeToLog(String logMessage) {
		String tmp = new Date().toLocaleString();

		if (logFile != null && logMessage != null) {
			try {
				tmp += " : "+
						logMessage+"\n";
				logFile.write(tmp.getBytes());
			} catch(Exception e) {
				logFile = null;
			}
		}
	}

	/**
	 * Expected tokens: HTTP login^reports^order; TCP ip^port^user[^encryption[^compression]],
	 * defaulting to "None" and "false"; DB class^driver^dburl. A missing required token or a
	 * non-numeric port throws. The stub set first is replaced only in DB mode.
	 */
	private void openConnection(String connectionString) throws Exception
	{
		StringTokenizer st = new StringTokenizer(connectionString, "^");
		String encryptionType = "None", compression = "false";

		execution = new ClientExecutionStub();

		switch (connectionType){
		case HTTP : loginURL = st.nextToken();
		reportsURL = st.nextToken();
		orderURL = st.nextToken();
		break;
		case TCP  :
			serverIP = st.nextToken();
			serverPort = Integer.parseInt(st.nextToken());
			userId = st.nextToken().toUpperCase();

			if (st.hasMoreTokens())
				encryptionType = st.nextToken();

			if (st.hasMoreTokens())
				compression = st.nextToken();

			// The socket is opened before the thread starts, so objReader is set when run checks
			// it.
			openSocket(serverIP, serverPort, userId, encryptionType, compression);
			t = new Thread(this);
			t.start();
			break;
		case DB :
			String className = st.nextToken();
			driverString = st.nextToken();
			dbConnectionURL = st.nextToken();

			openDBConnection(className,driverString,dbConnectionURL);
			break;
		}

		// Opened in append mode after the transport is up; if opening fails, logging is simply
		// off. userId is only set for TCP.
		if (logFileName != null) {
			try {
				logFile = new java.io.FileOutputStream(logFileName, true);
				writeToLog("Connection with Trading System established for user "+userId);
			} catch(Exception e) {
				logFile = null;
			}
		}
	}

	private void openSocket(String serverIP, int serverPort, String userId,
			String encryptionType, String compression) throws Exception
			{
		String loginURL = "http://" + serverIP + ":" + serverPort +
				"/Trading/Connect?UserID=" + userId +
				"&password=password&encryptionType="+encryptionType+
				"&compression="+compression;
		
		if (executionClassName != null)
			loginURL += "&executionclassname="+executionClassName;

		dataURL = new DataURL(loginURL, null);
		dataURL.setTimeOut(connectTimeOut);
		dataURL.setDisplayInterface(dataURLInterface);

		if (!dataURL.executeURL())
			throw new Exception("Unable to connect to Trading Server");

		isProxy = dataURL.useProxy;

		// Both streams wrap the same DataURL with the same encryption and compression settings.
		objReader = new TradingInputStream(dataURL.getInputStream(), encryptionType, compression);
		objWriter = new TradingOutputStream(dataURL.getOutputStream(), encryptionType, compression);
			}

	/**
	 * dbConnectionURL is comma-separated, for example "url,user,pass"; a password token of "blank"
	 * (any case, trimmed) becomes an empty string. The whole string, user and password included,
	 * is stored under TRADINGDBCONNECTION, and the pool size and increment are both 1.
	 */
	private void openDBConnection(String className, String driverString, String dbConnectionURL) throws Exception
	{
		if (className == null)
			throw new Exception("No Execution Class Name Provided");

		execution = FinalExecution.getInstance(className);

		StringTokenizer st = new StringTokenizer(dbConnectionURL, ",");

		// The first token is the connection itself; user and password follow
		st.nextToken();
		String dbUserId = st.nextToken();
		String dbPassword = st.nextToken();

		if (dbPassword.trim().equalsIgnoreCase("blank"))
			dbPassword = "";

		Hashtable parameters = new Hashtable();

		parameters.put("TRADINGDBCONNECTION", dbConnectionURL);
		parameters.put("DBDRIVER", driverString);
		parameters.put("TRADINGDBUSER", dbUserId);
		parameters.put("TRADINGDBPASSWORD", dbPassword);
		parameters.put("TRADINGDBNUMBEROFCONNECTIONS", "1");
		parameters.put("TRADINGDBINCREMENT", "1");

		if (!execution.initialize(parameters))
			throw new Exception("Unable to initialize execution class: "+className);
	}

	/**
	 * Without a proxy the object goes straight to the stream and is flushed; with one it is
	 * encoded by TradingOutputStream.getString into an Operation parameter and sent through a
	 * one-off DataURL that is disconnected afterwards.
	 */
	private void writeResponse(Object response) throws Exception {
		String opsURL = null;

		if (!isProxy) { 
			objWriter.writeObject(response);
			objWriter.flush();
		} else {
			opsURL = "http://" + serverIP + ":" + serverPort + "/Trading/Operations";

			opsURL += "?UserID=" + userId + "&password=password&Operation="+
					TradingOutputStream.getString(response);
			
			DataURL tempURL = new DataURL(opsURL, null);
			tempURL.setTimeOut(connectTimeOut);
			tempURL.setDisplayInterface(dataURLInterface);

			if (!tempURL.executeURL())
				throw new Exception("Connection to server failed");

			tempURL.disconnect();
			tempURL = null;
		}
	}

	/**
	 * HTTP calls onLogin with the parsed reply; TCP returns once the request is written and the
	 * reply arrives through run; DB runs it in-process. Any exception goes to fatalError and
	 * onLogin is not called.
	 */
	public void doLogin(Login userLogin){
		String responseFromSrvr = null;
		Response response = null;

		try {
			switch (connectionType) {
			case HTTP :
				paramString = userLogin.getParamString();

				executeURL(loginURL);

				responseFromSrvr = GetValues();

				response = makeResponseFromString(responseFromSrvr,
						userLogin);
				break;
			case TCP  :
				if(objWriter != null) {
					writeResponse(userLogin);
					return;
				} else
					throw new Exception("Server connection failed");
			case DB :
				// objReader and objWriter are only assigned by openSocket, so in DB mode both are
				// null here.
				response = execution.executeOperations(userLogin, objReader, objWriter);
				break;
			}
		} catch (Exception e){
			fatalError("Login Error : "+e.getLocalizedMessage());
			return;
		}

		if(responseReceived != null){
			responseReceived.onLogin(response);
		}
	}

	public void doSendTradingMessage(TradingMessage tradingMessage) {
		String responseFromSrvr = null;
		Response response = null;

		try {
			switch (connectionType) {
			case HTTP :
				paramString = tradingMessage.getParamString();

				// executeURL returns false only for a null URL, which is turned into an error
				// here.
				if (!executeURL(tradingMessageURL))
					throw new Exception("Trading message URL not configured");

				responseFromSrvr = GetValues();

				response = makeResponseFromString(responseFromSrvr,
						(RequestInterface)tradingMessage);
				break;
			case TCP  :
				if(objWriter != null) {
					writeResponse(tradingMessage);
					return;
				} else
					throw new Exception("Server connection failed");
			case DB :
				response = execution.executeOperations(tradingMessage, objReader, objWriter);
				break;
			}
		} catch (Exception e){
			fatalError("Generic Message Error : "+e.getLocalizedMessage());
			return;
		}

		if(responseReceived != null){
			responseReceived.onTradeMessage(response);
		}
	}

	/**
	 * Stores the opened URLConnection in urlConnect for GetValues to read, and posts paramString
	 * as a form body when it is non-null. Returns false only when the URL is null.
	 */
	private boolean executeURL(String URLToFire) throws Exception{
		if (URLToFire == null)
			return false;

		URL url = new URL(URLToFire);

		urlConnect = url.openConnection();
		if(paramString != null){
			urlConnect.setDoInput(true);
			urlConnect.setDoOutput(true);
			urlConnect.setRequestProperty("Referer", "TradingClient");
			urlConnect.setRequestProperty("Content-length",
					Integer.toString(paramString.length()));
			urlConnect.setRequestProperty("Content-type",
			"application/x-www-form-urlencoded");

			OutputStream os = urlConnect.getOutputStream();
			os.write(paramString.getBytes());
			os.flush();
			os.close();
			os = null;
		}

		return true;
	}

	/**
	 * Reads the reply in 4 KB chunks and appends each decoded chunk; before any connection is
	 * opened it sets errMsg and returns null.
	 */
	private String GetValues() throws Exception{
		if(urlConnect == null) {
			errMsg = "Not initialized";
			return null;
		}

		InputStream is = urlConnect.getInputStream();
		byte[] buffer = new byte[1024 * 4];
		int i;
		String tmp = new String();

		while ((i = is.read(buffer, 0, buffer.length)) != -1)
			tmp += new String(buffer, 0, i);
		
		is.close();
		return tmp;
	}

	private Response makeResponseFromString(String responseString,
			RequestInterface obj){
		return obj.setValues(responseString);
	}

	/**
	 * A non-null orderCmd sets the Order's action and, for HTTP, refreshes paramString; with null,
	 * as for MultipleOrders, both are left unchanged. Replies follow the same per-transport
	 * pattern as doLogin.
	 */
	private void executeOrder(Object order, String orderCmd){
		String responseFromSrvr = null;
		Response response = null;

		try {
			if (orderCmd != null) {
				if (order instanceof Order)
					((Order)order).setAction(orderCmd);
			}
			writeToLog(((Order)order).getOrderString());
			switch (connectionType) {
			case HTTP :
				if (orderCmd != null) {
					if (order instanceof Order)
						paramString = ((Order)order).getParamString();
				}
				executeURL(orderURL);

				responseFromSrvr = GetValues();

				response = makeResponseFromString(responseFromSrvr,
						(RequestInterface)order);
				break;
			case TCP  :
				if(objWriter != null) {
					writeResponse(order);
					return;
				} else
					throw new Exception("Server connection failed");
			case DB :
				response = execution.executeOperations(order, objReader, objWriter);
				break;
			}
		} catch (Exception e){
			fatalError("Order Error : "+e.getLocalizedMessage());
			return;
		}

		if(responseReceived != null){
			responseReceived.onOrder(response);
		}
	}

	/**
	 * Each public order method only picks the action string that executeOrder sets on the order.
	 */
	public void placeOrder(Order order){
		executeOrder(order,"ADDORDER");
	}

	public void reAdjustmentOrders(Order order){
		executeOrder(order,"READJUSTMENT");
	}

	public void placeOrder(MultipleOrders multipleOrder){
		executeOrder(multipleOrder,null);
	}

	public void cancelOrder(Order order){
		executeOrder(order,"DELETE");
	}

	public void modifyOrder(Order order){
		executeOrder(order,"CONFIRM");
	}

	public void modifyTrade(Order order) {
		executeOrder(order, "MODIFYTRADE");
	}

	public void squreOffAllOrders(Order order){
		executeOrder(order,"SQUAREOFFALL");
	}

	public void getReport(Report report){
		String responseFromSrvr = null;
		Response response = null;

		try {
			switch (connectionType) {
			case HTTP :
				paramString = report.getParamString();
				executeURL(reportsURL);

				responseFromSrvr = GetValues();

				response = makeResponseFromString(responseFromSrvr, report);
				break;
			case TCP  :
				if(objWriter != null) {
					writeResponse(report);
					return;
				} else
					throw new Exception("Server connection failed");
			case DB :
				response = execution.executeOperations(report, objReader, objWriter);
				break;
			}
		} catch (Exception e){
			fatalError("Report Error : "+e.getLocalizedMessage());
			return;
		}

		if(responseReceived != null){
			responseReceived.onReport(response);
		}
	}

	/**
	 * HTTP and TCP set the LOGOUT action; DB has no case here, so nothing is sent and the listener
	 * gets onLogin(null) after disconnect.
	 */
	public void doLogOut(Login userLogin){
		String responseFromSrvr = null;
		Response response = null;

		try {
			switch (connectionType) {
			case HTTP :
				userLogin.setAction("LOGOUT");
				paramString = userLogin.getParamString();
				executeURL(loginURL);
				responseFromSrvr = GetValues();

				response = makeResponseFromString(responseFromSrvr,userLogin);
				break;
			case TCP  :
				userLogin.setAction("LOGOUT");
				if(objWriter != null) {
					writeResponse(userLogin);
					return;
				} else
					throw new Exception("Server connection failed");
			}
		} catch (Exception e){
			fatalError("Logout error : "+e.getLocalizedMessage());
			return;
		}

		if(responseReceived != null){
			// Disconnects before notifying, and only when a listener is set; the TCP path returns
			// early and keeps the connection open.
			disconnect();
			responseReceived.onLogin(response);
		}
	}

	/**
	 * The guard silences errors from the reader thread after disconnect has cleared the running
	 * flag. Clearing t before disconnect stops disconnect from joining the thread that may be
	 * calling it.
	 */
	private void fatalError(String error){
		if (t != null && Thread.currentThread() == t && !isRunning())
			return;
		t = null;
		if(responseReceived != null){
			responseReceived.onError(error,true);
		}
		// Also disconnect here
		disconnect();
	}

	/**
	 * Clears the running flag before closing the DataURL, so a read that fails because of the
	 * close finds the flag off and fatalError stays silent; join then waits for the reader to
	 * leave run. Any exception is reported through onError.
	 */
	public void disconnect(){
		try {

			if (execution != null) {
				execution.cleanup();
				execution = null;
			}

			Thread reader = t;
			if(reader != null)
				setRunning(false);

			if(dataURL != null) {
				dataURL.disconnect();
			}

			if(reader != null){
				reader.join();
				t = null;
			}

			if (logFile != null) {
				logFile.flush();
				logFile.close();
				logFile = null;
			}
			
		} catch(Exception e){
			if(responseReceived != null){
				responseReceived.onError("Disconnect Error : "+e.getLocalizedMessage(),
						true);
			}
		}
	}

	public int getConnectTimeOut() {
		return connectTimeOut;
	}

	public void setConnectTimeOut(int connectTimeOut) {
		this.connectTimeOut = connectTimeOut;
	}

	public int getTimeOutCount() {
		return timeOutCount;
	}

	public void setTimeOutCount(int timeOutCount) {
		this.timeOutCount = timeOutCount;
	}

	public int getServerPort() {
		return serverPort;
	}

	/**
	 * The TCP socket is opened in the constructor, so a new port only affects URLs built for later
	 * proxied writes.
	 */
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public static boolean isStopPooling() {
		return stopPooling;
	}

	public static void setStopPooling(boolean stopPooling) {
		Connection.stopPooling = stopPooling;
	}
}
