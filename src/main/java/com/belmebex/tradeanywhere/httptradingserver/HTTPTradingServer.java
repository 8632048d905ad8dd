/*
 * Runs a socket server that accepts client connections on a configured port, reads one request
 * from each, and routes it by its ServiceGroup parameter to feed streaming, trading, query
 * services or admin diagnostics. The constructor reads an IniReader and builds everything the
 * handlers share: master data, queue and UDP message relayers, trading execution classes, history
 * logging, the rules engine, feed readers and the feed cascade. It starts the listener thread only
 * when receive ports are configured. Each accepted socket is served on its own RespondToConnect
 * thread. Long-lived sessions are kept in feedConnections, keyed by user id, with a "-Trading"
 * suffix for trading sessions; writers synchronize on that map, and a session checker thread drops
 * entries that are no longer running.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.mp2kmobile.ExchangeFeedsInterface;
import com.belmebex.tradeanywhere.messaging.TradeAnywhereOrderToQueue;
import com.belmebex.tradeanywhere.rulesengine.RulesEngine;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.MessageObject;
import com.belmebex.tradeanywhere.tradingapi.TradingInputStream;
import com.belmebex.tradeanywhere.tradingapi.TradingMessageRelayer;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;
import com.belmebex.util.StringParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Serves as the listener Runnable, as the key Comparator for feedConnections, and as the callback
 * that connections use to drop themselves from the map.
 */
public class HTTPTradingServer implements Runnable, Comparator, RemoveInvalidUserInterface {

	// Variables
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(HTTPTradingServer.class);
	/**
	 * Address given to FeedCascade for outgoing feed data; stays null when SendIPAddress is
	 * absent.
	 */
	private String sendIPAddress = null;
	/**
	 * Port from SendPort, passed to FeedCascade; -1 when the key is absent.
	 */
	private int cascadePort = -1;
	/**
	 * One FeedReader is built per entry. It stays null when ReceivePort is absent, and then the
	 * constructor never starts the listener.
	 */
	private int receivePort[] = null;
	/**
	 * Port the ServerSocket binds to; 80 unless ListenPort overrides it.
	 */
	private int listenPort = 80;
	/**
	 * Multicast group handed to every FeedReader.
	 */
	private String mcastGroup = null;

	/**
	 * Set from LoadSecurityInfo; loadSecurityInfo calls the SecurityInfo loaders only when it is
	 * true.
	 */
	private boolean isLoadSecurityInfo = false;
	/**
	 * Given to the history logger and to FeedCascade, but only when a history logger was created.
	 */
	private int internalBusPort = 8501;

	/**
	 * Accept backlog for the listening ServerSocket.
	 */
	private int listenBackLog = 100;
	/**
	 * Live sessions keyed by user string and ordered by compare; it stays null until late in the
	 * constructor. Feed and trading connections share the map, and findLiveUser reads every value
	 * as a FeedConnect.
	 */
	private TreeMap feedConnections = null;

	/**
	 * Thread running this object's run method, created by start.
	 */
	private Thread listenerThread;
	/**
	 * Loop flag of run: start sets it true and stop sets it false as its last step.
	 */
	private boolean Running = true;
	private FeedCascade feedCascade = null;
	/**
	 * Ten seconds in milliseconds. It is the accept timeout, so run re-checks Running at least
	 * that often, and the read timeout on every client socket.
	 */
	private final int connectTimeOut = 10 * 1000;
	/**
	 * Counters replaced through updateUserControls and shown on the diagnostics status page.
	 */
	private int numOfBroadcastPackets = 0;
	private int numOfTradeMessages = 0;
	private IniReader iniReader = null;
	/**
	 * Maps an execution class name to its FinalExecution instance. It is built only when trading
	 * is enabled and ExecutionClassName is set, otherwise it stays null.
	 */
	private Hashtable multipleExecutionClasses = null;
	/**
	 * Timeout handed to each trading connection; 0 when TradingTimeOut is absent.
	 */
	private int TradingTimeOut;
	/**
	 * Shared with every relayer and every connection; created with connectionSize as its initial
	 * capacity.
	 */
	private HashMap broadcastMap;
	/**
	 * Shared by the domain distributor and by UDP feed connections; it exists only when receive
	 * ports are configured.
	 */
	private Hashtable domainBroadcastMap = null;
	private DefaultDomainDistributor domainDistributor = null;
	/**
	 * Shared with relayers and connections the same way as broadcastMap.
	 */
	private HashMap<String, HashMap<String, FeedConnect>> branchMap = null;
	private ExchangeFeedsInterface ExchangeFields = null;
	/**
	 * Null unless history feeds are enabled and their class loads; it is passed to every feed
	 * connection and to Services.
	 */
	private HistoryLogger historyQuotes = null;
	/**
	 * Packet validator shared by the cascade and every feed connection.
	 */
	private ValidatePacket valPkt;
	/**
	 * Extra context for Services; holds the execution class table under "ExecutionClasses" when
	 * trading is enabled.
	 */
	private Hashtable globals = null;
	private boolean tradingEnabled = false;
	/**
	 * Poll period in milliseconds, five minutes by default. StatisticsPollTime can only raise it:
	 * 60000 keeps 300000, while 600000 replaces it.
	 */
	private long startPollTime = -1;
	private long pollFrequency = (5 * 60 * 1000);

	/**
	 * One relayer per reverse queue entry when ISQUEUE is true, followed by one UDP relayer when
	 * TradeMessagePort is set.
	 */
	public TradingMessageRelayer tradeMessage[] = null;

	// Update User controls types
	public static final int BROADCASTPACKETS = 1;
	public static final int TRADEMESSAGES = 2;
	/**
	 * FEEDS, TRADING and QUERY share numbers with the packet types above: TRADING equals
	 * BROADCASTPACKETS and QUERY equals TRADEMESSAGES, while FEEDS (0) matches neither branch of
	 * updateUserControls, so run's call with FEEDS changes no counter.
	 */
	public static final int FEEDS = 0;
	public static final int TRADING = 1;
	public static final int QUERY = 2;

	/**
	 * Ticker plant connection pool. Whichever of the constructor's history setup, rules setup,
	 * loadSecurityInfo or a request handler finds it null first creates it.
	 */
	private ConnectionPool tpConnPool = null;
	/**
	 * Both values are overwritten in the constructor by Integer.parseInt, so
	 * TickerDBNumberOfConnections and TickerDBIncrement must be present and numeric or the
	 * constructor throws.
	 */
	private int initialTPConn = 15;
	private int tpIncrement = 1;
	private String tpDBURL;
	private String tpDBUser;
	private String tpDBPassword;
	private String tpDBDriver;

	/**
	 * Written by every request thread that handles a feed request or a diagnostics disconnect, and
	 * passed to Services. It holds whichever connection was assigned last.
	 */
	public FeedConnect fC = null;
	private RulesEngine rulesEngine = null;
	private String loadFilterPath = null;
	private int BroadcastTime = 60;
	/**
	 * Number of JFD outputs; feedAddress and feedPort get this many slots when it is positive.
	 */
	private int noOfJfdOutputs = 0;
	private String[] feedAddress = null;
	private int[] feedPort = null;
	private boolean setJFDMCastOn = false;
	private String jfdMcastGroup = null;
	private boolean scripCodeFlag = true;
	private boolean setLog = true;
	private String logFilePath = null;
	/**
	 * Always false; passed to RulesEngine as its log-to-file switch.
	 */
	private final boolean logToFile = false;

	private boolean RulesEngineStart = false;
	private String indicesList = null;

	/**
	 * Read from MaxServiceThread. run compares the in-flight count with it only to decide whether
	 * to log a warning; a handler thread is spawned either way.
	 */
	private static int maxServiceThread = 0;
	/**
	 * Incremented and decremented only around Services handling, so it counts those requests
	 * alone.
	 */
	private static int numberOfResponseThread = 0;
	/**
	 * Holds the reader for the last port in receivePort; stop calls stop on this one.
	 */
	private FeedReader fr = null;
	/**
	 * Optional query handler. Keys containing "1.2" for a user without a live feed session are
	 * sent to it.
	 */
	QueryForInformation qFI = null;
	/**
	 * Set to this in the constructor and handed to every connection so it can call
	 * removeInvalidUser.
	 */
	private RemoveInvalidUserInterface invalidUser = null;

	/**
	 * Both maps come from whichever master data loader ran; reverseQueueList supplies one relayer
	 * per entry.
	 */
	private HashMap<String, String> forwardQueueMap = null;
	private Map<String, String> reverseQueueList = null;
	/**
	 * Created only when ISQUEUE is true. Each trading login stores a fresh MessageObject under the
	 * upper-cased user id, replacing any earlier one.
	 */
	public HashMap messageMap = null;
	/**
	 * Created lazily on the first HTTP-protocol feed login; it then purges dead sessions
	 * periodically.
	 */
	private HttpSessionChecker httpSessionChecker = null;
	private boolean isSpcEnabled = true;
	private int connectionSize = 2000;
	public TradeAnywhereOrderToQueue tawOrderToQueue = null;

	/**
	 * Serves one accepted socket on its own thread. It reads the request, dispatches on
	 * ServiceGroup and Service, and either answers and closes the socket or hands it to a
	 * long-lived connection object.
	 */
	private class RespondToConnect implements Runnable, RemoveUserInterface {

		private Socket clientSocket = null;
		private Thread t = null;

		/**
		 * The thread starts inside the constructor, so clientSocket is assigned before the start
		 * call.
		 */
		RespondToConnect(Socket sock) {
			clientSocket = sock;
			t = new Thread(this, "Respond Thread");
			t.start();
		}

		/**
		 * Each branch writes a response and returns. Socket ownership passes to the connection
		 * object for TCP and UDP feed logins and for trading logins, so those branches do not
		 * close it.
		 */
		public void run() {
			InputStream Input = null;
			OutputStream Output = null;
			ParseHTTPRequest request = null;
			String userId = "";

			FinalExecution execution = null;
			Services serviceObj = null;

			try {
				Input = clientSocket.getInputStream();
				Output = clientSocket.getOutputStream();
				// Collects only lines already buffered: the loop stops once br.ready() is false. A
				// client that stays silent hits the 10 second read timeout, and an empty read
				// leaves inputBuf empty, so get(0) throws IndexOutOfBoundsException, handled by
				// the first catch.
				List inputBuf = new ArrayList<String>();
				BufferedReader br = new BufferedReader(new InputStreamReader(Input));
				String line;
				while ((line = br.readLine()) != null) {
					inputBuf.add(line);
					if (br.ready() == false)
						break;
				}
				belmebexLogger.debug("Request Received : " + inputBuf.get(0));
				request = new ParseHTTPRequest(inputBuf);

				// A parse failure answers with the parser's own message and status number, then
				// closes the streams and the socket.
				if (request.parse() == false) {
					Output.write(ParseHTTPRequest.getErrorResponse(request.getErrorMessage(),
							request.getErrorNum()).getBytes());
					belmebexLogger.debug("Error on request : "
							+ request.getErrorMessage());
					Output.close();
					Input.close();
					br.close();
					clientSocket.close();
					return;
				}

				String tmp = null;
				// ServiceGroup picks the top-level branch; without it the client gets a 500.
				if ((tmp = request.getParameter("ServiceGroup")) == null) {
					Output.write(ParseHTTPRequest.getErrorResponse(
							"Service not implemented", 500).getBytes());
					Output.close();
					Input.close();
					br.close();
					clientSocket.close();
					return;
				}

				// Feed requests need Service and UserID. The id is upper-cased so that lookups by
				// bare user id match across requests.
				if (tmp.equalsIgnoreCase("Feeds")) {

					if ((tmp = request.getParameter("Service")) == null) {
						Output.write(ParseHTTPRequest.getErrorResponse(
								"Service not implemented", 500).getBytes());
						clientSocket.close();
						return;
					}

					if ((userId = request.getParameter("UserID")) == null) {
						Output
								.write(ParseHTTPRequest.getErrorResponse(
										"No User Identification Available", 500)
										.getBytes());
						clientSocket.close();
						return;
					}
					userId = userId.toUpperCase();

					// Login needs both password and protocol; protocol picks TCP, UDP or HTTP,
					// compared ignoring case.
					if (tmp.equalsIgnoreCase("Connect")) {

						String password;

						if ((password = request.getParameter("password")) == null) {
							Output
									.write(ParseHTTPRequest.getErrorResponse(
											"No User password Available", 500)
											.getBytes());
							clientSocket.close();
							return;
						}

						String protocol;
						if ((protocol = request.getParameter("protocol")) == null) {
							Output.write(ParseHTTPRequest.getErrorResponse(
									"No protocol defined", 500).getBytes());
							clientSocket.close();
							return;
						}

						// Exceptions are ignored and login goes on. If the ConnectionPool
						// constructor itself threw, the field stays null and a later request tries
						// again.
						if (tpConnPool == null) {
							try {
								tpConnPool = new ConnectionPool(tpDBURL,
										tpDBUser, tpDBPassword, tpDBDriver,
										initialTPConn, tpIncrement);
								tpConnPool.openConnections();
							} catch (Exception e) {							}
						}

						// For TCP, any live feed session of the same user is stopped before the
						// new one is even authenticated, followed by a 10 ms pause.
						if (protocol.equalsIgnoreCase("TCP")) { // login using
																// TCP
																// transport
																// protocol

							FeedConnect tmpFc;
							if ((tmpFc = findLiveUser(userId, true)) != null) {
								// stop the connection and continue
								tmpFc.stop();
								try {
									Thread.currentThread();
									Thread.sleep(10);
								} catch (Exception e) {

								}
							}

							// TCPCOMPRESSION defaults to the string "false" when the client omits
							// it.
							String temp = request
									.getParameter("TCPCOMPRESSION");
							if (temp == null)
								temp = "false";

							// Input/Output streams are passed from here
							fC = new FeedConnectTcp(userId, password, request,
									historyQuotes, clientSocket, iniReader,
									temp);
							// Each new connection gets the shared validator, the removal callback
							// and the pool before start, since its own thread begins work at
							// start.
							fC.setValidatePacket(valPkt);
							fC.setServerInstance(invalidUser);
							fC.setConnectionPool(tpConnPool);

							if (broadcastMap != null) {
								fC.setBroadcastMap(broadcastMap);
							}

							if (branchMap != null) {
								fC.setBranchMap(branchMap);
							}

							((FeedConnectTcp) fC).start();
							// The entry is stored under the connection's own user field, replacing
							// any earlier session with that key.
							synchronized (feedConnections) { feedConnections.put(fC.user, fC); }
							belmebexLogger.debug("FeedUser Connected on TCP : "
									+ userId);
							return;
						} else if (protocol.equalsIgnoreCase("UDP")) {

							// login using UDP transport protocol
							// Socket connection passed from here

							fC = new FeedConnectUDP(userId, password, request,
									historyQuotes, clientSocket, iniReader);
							fC.setValidatePacket(valPkt);
							fC.setServerInstance(invalidUser);
							fC.setConnectionPool(tpConnPool);
							// Only UDP sessions receive the domain broadcast map.
							fC
									.setDomainBroadcastMap(domainBroadcastMap);

							if (broadcastMap != null)
								fC.setBroadcastMap(broadcastMap);

							if (branchMap != null)
								fC.setBranchMap(branchMap);
							FeedConnect tmpFc;

							// For UDP and HTTP, an existing live session is stopped only after the
							// new login authenticates. If authentication fails, the new connection
							// is stopped and the old entry stays in the map.
							if ((tmpFc = findLiveUser(fC.user, true)) != null) {

								if (fC.authenticate()) { // stopping old
															// connection after
															// new user request
															// has been
															// authenticated
															// successfully
									tmpFc.stop();
									synchronized (feedConnections) { feedConnections.put(fC.user, fC); }
								} else
									fC.stop();
							} else
								synchronized (feedConnections) { feedConnections.put(fC.user, fC); }
							((FeedConnectUDP) fC).start();

							belmebexLogger.debug("FeedUser Connected on UDP : "
									+ userId);
							return;
						} else if (protocol.equalsIgnoreCase("HTTP")) {

							// login using HTTP transport protocol

							fC = new FeedConnectHTTP(userId, password, request,
									historyQuotes, clientSocket, iniReader);
							fC.setValidatePacket(valPkt);
							fC.setServerInstance(invalidUser);
							fC.setConnectionPool(tpConnPool);

							if (broadcastMap != null)
								fC.setBroadcastMap(broadcastMap);

							if (branchMap != null)
								fC.setBranchMap(branchMap);

							// The session checker is created on the first HTTP login and then
							// purges expired sessions on its own thread.
							if (httpSessionChecker == null) {
								httpSessionChecker = new HttpSessionChecker();
							}

							FeedConnect tmpFc;
							if ((tmpFc = findLiveUser(fC.user, true)) != null) {
								if (fC.authenticate()) {
									tmpFc.stop();
									synchronized (feedConnections) { feedConnections.put(fC.user, fC); }
								} else
									fC.stop();
							} else
								synchronized (feedConnections) { feedConnections.put(fC.user, fC); }
							((FeedConnectHTTP) fC).start();

							// The HTTP session does not keep this socket. Its buffered messages
							// are fetched later through the GetMessages service on new requests.
							clientSocket.close();
							belmebexLogger
									.debug("FeedUser Connected on HTTP : "
											+ userId);
							return;
						} else {
							Output.write(ParseHTTPRequest.getErrorResponse(
									"Unimplemented protocol", 500).getBytes());
							return;
						}
					} else if (tmp.equalsIgnoreCase("AddKey")) {

						// With a live feed session the keys are passed to it as an "add"
						// instruction. Without one, keys containing "1.2" go to the query handler
						// as an ADD command, and anything else gets an OK reply saying no user is
						// available.
						if ((fC = findLiveUser(userId, true)) != null) {
							belmebexLogger
									.debug("Received add key request from "
											+ userId);
							String keys = request.getParameter("Keys");
							if (keys != null)
								fC.processInstruction("add", keys);
							Output.write(ParseHTTPRequest.getOkResponse(
									"<BR>Keys: " + keys + "-Added <BR>")
									.getBytes());
							clientSocket.close();
							belmebexLogger.debug("Add key request for " + userId
									+ " processed");
							return;
						} else {
							String keys = null;
							if ((keys = request.getParameter("Keys")) != null
									&& keys.contains("1.2")) {
								// this is to add keys for query based services
								qFI.setCommand("ADD", keys);
								Output.write(ParseHTTPRequest.getOkResponse(
										"<BR>Keys: " + StringParser.escapeHtml(keys) + "-Added <BR>")
										.getBytes());
								belmebexLogger.debug("Add key request for "
										+ userId + " processed");
								clientSocket.close();
								return;

							} else {

								Output
										.write(ParseHTTPRequest
												.getOkResponse("No User Identification Available")
												.getBytes());
								return;
							}
						}
					} else if (tmp.equalsIgnoreCase("AddDerivativeChain")) {

						// Derivative chain, auction chain and spread contract requests act only on
						// a live feed session. When none is found, run returns without writing a
						// response.
						if ((fC = findLiveUser(userId, true)) != null) {
							belmebexLogger
									.info("Received add derivative chain request from "
											+ userId);
							String keys = request.getParameter("Keys");
							if (keys != null)
								fC.processInstruction("addderivativechain",
										keys);
							Output.write(ParseHTTPRequest.getOkResponse(
									"<BR>Derivative Chain for : " + keys
											+ "-Added <BR>").getBytes());
							clientSocket.close();
							belmebexLogger
									.info("Add derivative chain request for "
											+ userId + " processed");
						}
						return;

					} else if (tmp.equalsIgnoreCase("AddAuctionChain")) {

						if ((fC = findLiveUser(userId, true)) != null) {
							belmebexLogger
									.debug("Received add auction chain request from "
											+ userId);
							String keys = request.getParameter("Keys");
							if (keys != null)
								fC.processInstruction("addAuctionChain", keys);
							Output.write(ParseHTTPRequest.getOkResponse(
									"<BR>Auction Chain for : " + keys
											+ "-Added <BR>").getBytes());
							clientSocket.close();
							belmebexLogger.debug("Add Auction chain request for "
									+ userId + " processed");
						}
						return;

					}else if (tmp.equalsIgnoreCase("AddSpreadContracts")) {

						if ((fC = findLiveUser(userId, true)) != null) {
							belmebexLogger
									.info("Received add spread contracts request from "
											+ userId);
							String keys = request.getParameter("Keys");
							if (keys != null)
								fC.processInstruction("AddSpreadContracts", keys);
							Output.write(ParseHTTPRequest.getOkResponse(
									"<BR>AddSpreadContracts Chain for : " + keys
											+ "-Added <BR>").getBytes());
							clientSocket.close();
							belmebexLogger
									.info("Add spread contracts request for "
											+ userId + " processed");
						}
						return;

					} else if (tmp.equalsIgnoreCase("DeleteKey")) {
						// Delete mirrors AddKey: a live session gets a "delete" instruction,
						// otherwise keys containing "1.2" go to the query handler.
						if ((fC = findLiveUser(userId, true)) != null) {
							belmebexLogger
									.info("Received delete key request from "
											+ userId);
							String keys = request.getParameter("Keys");
							if (keys != null)
								fC.processInstruction("delete", keys);
							Output.write(ParseHTTPRequest.getOkResponse(
									"<BR>Keys: " + keys + "-Deleted <BR>")
									.getBytes());
							clientSocket.close();
							belmebexLogger.debug("Delete key request for "
									+ userId + " processed");
							return;
						} else {
							String keys = null;
							if ((keys = request.getParameter("Keys")) != null
									&& keys.contains("1.2")) {
								qFI.setCommand("delete", keys);
								Output.write(ParseHTTPRequest.getOkResponse(
										"<BR>Keys: " + StringParser.escapeHtml(keys) + "-Added <BR>")
										.getBytes());
								clientSocket.close();
								belmebexLogger.debug("Delete key request for "
										+ userId + " processed");
								return;
							} else {
								Output
										.write(ParseHTTPRequest
												.getOkResponse("No User Identification Available")
												.getBytes());
								return;
							}
						}
					} else if (tmp.equalsIgnoreCase("GetMessages")) {
						// Only HTTP sessions buffer messages. For any other session, or for no
						// session, nothing is written and the method reaches its end.
						if ((fC = findLiveUser(userId, true)) != null) {
							if (fC instanceof FeedConnectHTTP) {
								belmebexLogger
										.debug("Received GetMessages request from "
												+ userId);
								Output
										.write(((FeedConnectHTTP) fC)
												.getMessagesFromBuffer()
												.getBytes());
								clientSocket.close();
								belmebexLogger
										.debug("Get Messages request for "
												+ userId + " processed");
								return;
							}
						}

					} else {
						// Unknown feed services get an OK response naming the service, not an
						// error status.
						Output.write(ParseHTTPRequest.getOkResponse(tmp
								+ " Unknown Service.").getBytes());
						clientSocket.close();
						return;
					}
				}
				else if (tmp.equalsIgnoreCase("Trading")) {

					// Trading requests need Service and UserID. The id is not upper-cased here, so
					// the map key keeps the client's case, while messageMap uses the upper-cased
					// form.
					if ((tmp = request.getParameter("Service")) == null) {
						Output.write(ParseHTTPRequest.getErrorResponse(
								"Service not implemented", 500).getBytes());
						clientSocket.close();
						return;
					}

					if ((userId = request.getParameter("UserID")) == null) {
						Output
								.write(ParseHTTPRequest.getErrorResponse(
										"No User Identification Available", 500)
										.getBytes());
						clientSocket.close();
						return;
					}

					// Connect builds a TradingConnect bound to one execution class and registers
					// it under userId plus "-Trading".
					if (tmp.equalsIgnoreCase("Connect")) {

						String executionClassName = null;
						execution = null;
						String password;
						if ((password = request.getParameter("password")) == null) {
							Output
									.write(ParseHTTPRequest.getErrorResponse(
											"No User password Available", 500)
											.getBytes());
							clientSocket.close();
							return;
						}

						// encryptionType and compression are optional and passed through to
						// initialize as they are, possibly null.
						String encryptionType = request
								.getParameter("encryptionType");
						String compression = request
								.getParameter("compression");

						if (multipleExecutionClasses == null) {
							belmebexLogger
									.debug("Received trading connection request but there is no execution class loaded.");
							Input.close();
							clientSocket.close();
						}

						// Without executionclassname the first key the Hashtable enumerates is
						// used, and Hashtable order is not the order of the ExecutionClassName
						// list.
						if ((executionClassName = request
								.getParameter("executionclassname")) == null) {
							// if client does not specify any tradeExecutionClass
							// then use the first one from the list
							Enumeration e = multipleExecutionClasses.keys();
							executionClassName = (String) e.nextElement();
						}

						// if trade execution class is not part of the list
						// then terminate connection
						execution = (FinalExecution) multipleExecutionClasses
								.get(executionClassName);
						execution.setServerObj(getServerObj());

						if (execution == null) {
							belmebexLogger
									.debug("Client requested tradeExecutionClass <"
											+ executionClassName
											+ "> not part of the package .. rejecting user");
							Input.close();
							clientSocket.close();
						}

						TradingConnect tC;
						// TradingConnectClassName may name a class loaded by reflection through
						// its no-argument constructor; otherwise the default TradingConnect is
						// used.
						String tradingClassName = iniReader
								.getParameter("TradingConnectClassName");
						if (tradingClassName != null
								&& tradingClassName.length() > 0) {
							tC = (TradingConnect) Class.forName(tradingClassName)
									.newInstance();
						} else {
							// load default trading class if configured is null
							tC = new TradingConnect();
						}
						tC.setClientIPAddress(clientSocket
								.getInetAddress().getHostAddress());
						// Passes this handler as the RemoveUserInterface so the connection can
						// call removeDuplicateUser below.
						tC.checkDuplicateUser(this);
						tC.setServerInstance(invalidUser);
						tC.initialize(userId, password, request, execution,
								clientSocket, TradingTimeOut, encryptionType,
								compression, iniReader);

						if (broadcastMap != null) {
							tC.setBroadcastMap(broadcastMap);
						}
						if (branchMap != null) {
							tC.setBranchMap(branchMap);
						}
						// Each login replaces the user's MessageObject, so messages queued under
						// the old object are no longer reachable by that key.
						if (messageMap != null) {

							tC.setMessageMap(messageMap);
							MessageObject mObject = new MessageObject(userId
									.toUpperCase());
							messageMap.put(userId.toUpperCase(), mObject);
						}

						// The "-Trading" suffix keeps trading and feed sessions of the same user
						// apart; findLiveUser with isFeedOnly false builds the same key.
						synchronized (feedConnections) { feedConnections.put(userId + "-Trading", tC); }
						// hashing trading user by adding Trading string to it.

						tC.start();

						belmebexLogger.debug("TradingUser Connected on TCP : "
								+ userId);
						return;
					} else if (tmp.equalsIgnoreCase("AsciiConnect")) {
						String executionClassName = null;
						execution = null;
						String password;
						if ((password = request.getParameter("password")) == null) {
							Output
									.write(ParseHTTPRequest.getErrorResponse(
											"No User password Available", 500)
											.getBytes());
							clientSocket.close();
							return;
						}

						String encryptionType = request
								.getParameter("encryptionType");
						String compression = request
								.getParameter("compression");

						belmebexLogger.debug("N/W Latency of  " + userId + " : "
								+ request.getParameter("NetWorkLatency"));

						if (multipleExecutionClasses == null) {
							belmebexLogger
									.debug("Received trading connection request but there is no execution class loaded.");
							Input.close();
							clientSocket.close();
						}

						if ((executionClassName = request
								.getParameter("executionclassname")) == null) {
							// if client does not specify any tradeExecutionClass
							// then use the first one from the list
							Enumeration e = multipleExecutionClasses.keys();
							executionClassName = (String) e.nextElement();
						}

						// if trade execution class is not part of the list
						// then terminate connection
						execution = (FinalExecution) multipleExecutionClasses
								.get(executionClassName);
						execution.setServerObj(getServerObj());

						if (execution == null) {
							belmebexLogger
									.debug("Client requested tradeExecutionClass <"
											+ executionClassName
											+ "> not part of the package .. rejecting user");
							Input.close();
							clientSocket.close();
						}

						FastTradeConnect tC;
						String tradingClassName = iniReader.getParameter(
								"TradingConnectClassName");
						if (tradingClassName != null
								&& tradingClassName.length() > 0) {
							tC = (FastTradeConnect) Class
									.forName(tradingClassName.trim())
									.newInstance();
						} else {
							// load default trading class if configured is null
							tC = new FastTradeConnect();
						}

						tC.setClientIPAddress(clientSocket
								.getInetAddress().getHostAddress());
						tC.checkDuplicateUser(this);
						tC.initialize(userId, password, request, execution,
								clientSocket, TradingTimeOut, encryptionType,
								compression, iniReader, true);
						// A missing, non-numeric or non-positive NetWorkLatency leaves the
						// connection's default delay in place. For example, "250" sets 250 and
						// "-5" changes nothing.
						long delay = 0;
						try {
							delay = Long.parseLong(request
									.getParameter("NetWorkLatency"));
							if (delay > 0)
								tC.setAvgDelayOnNetwork(delay);
						} catch (Exception e) {
							// do nothing, keep the default network delay
						}
						if (broadcastMap != null) {
							tC.setBroadcastMap(broadcastMap);
						}
						if (branchMap != null) {
							tC.setBranchMap(branchMap);
						}
						if (messageMap != null) {

							tC.setMessageMap(messageMap);
							MessageObject mObject = new MessageObject(userId
									.toUpperCase());
							messageMap.put(userId.toUpperCase(), mObject);
						}

						synchronized (feedConnections) { feedConnections.put(userId + "-Trading", tC); }
						// hashing trading user by adding Trading string to it.

						tC.start();

						belmebexLogger.debug("TradingUser Connected on TCP : "
								+ userId);
						return;

					} else if (tmp.equalsIgnoreCase("Operations")) {

						// Operations needs a running trading session for the user; the decoded
						// object is executed on it.
						TradingConnect tC;
						if ((tC = (TradingConnect) findLiveUser(userId,
								false)) == null) { // trading user no found
							Output.write(ParseHTTPRequest.getErrorResponse(
									"User not connected", 500).getBytes());
							clientSocket.close();
							return;
						}
						String ops;
						if ((ops = request.getParameter("operation")) == null) {
							Output.write(ParseHTTPRequest.getErrorResponse(
									"No Object Available", 500).getBytes());
							clientSocket.close();
							return;
						}
						// the Base64 object is sent unencoded: its '+' were read as spaces
						Object obj = TradingInputStream.getObject(ops.replace(' ', '+'));

						// Execute command

						tC.executeOperation(obj);
						// The reply is sent once executeOperation returns and only acknowledges
						// receipt, whatever the operation did.
						Output
								.write(ParseHTTPRequest
										.getOkResponse(
												"Request received for trading.")
										.getBytes());
						clientSocket.close();
						return;
					} else {
						Output.write(ParseHTTPRequest.getOkResponse(tmp
								+ " Unknown Service.").getBytes());
						clientSocket.close();
						return;
					}

				}
				/*********** SERVICES *********************/
				else if (tmp.equalsIgnoreCase("Services")) {

					// Service requests are counted while in flight so run can warn when the count
					// exceeds maxServiceThread.
					try {
						numberOfResponseThread++;
						if ((tmp = request.getParameter("Service")) == null) {
							Output.write(ParseHTTPRequest.getErrorResponse(
									"Service not implemented", 500).getBytes());
							clientSocket.close();
							numberOfResponseThread--;
							return;
						}
						// This branch trims the pool settings, so a missing setting throws and the
						// exception is caught right here.
						if (tpConnPool == null) {
							try {
								tpConnPool = new ConnectionPool(tpDBURL.trim(),
										tpDBUser.trim(), tpDBPassword.trim(),
										tpDBDriver.trim(), initialTPConn,
										tpIncrement);
								tpConnPool.openConnections();
							} catch (Exception e) {
								numberOfResponseThread--;
							}
						}
						// The Services constructor receives the socket, output stream and shared
						// resources; the object is dropped as soon as the constructor returns.
						serviceObj = new Services(
								request.getParameter("userID"), request, tmp,
								Output, clientSocket, historyQuotes,
								tpConnPool, globals, iniReader, fC, valPkt);
						numberOfResponseThread--;
						serviceObj = null;
					} catch (Exception e) {
						try {
							numberOfResponseThread--;
							belmebexLogger
									.warn("respondToConnect: Service Exception occurred "
											+ e.getLocalizedMessage());
							if (Input != null)
								Input.close();
							if (Output != null)
								Output.close();
							if (serviceObj != null) {

								serviceObj = null;
							}
							clientSocket.close();
							return;
						} catch (Exception ex) {
							belmebexLogger
									.warn("respondToConnect: Exception occurred while trying to close the input and output streams."
											+ e.getLocalizedMessage());
						}
					}
				}
				/********* END OF SERVICES **********/
				else if (tmp.equalsIgnoreCase("Diagnostics")) {

					// Diagnostics are allowed only when UserID equals the configured AdminUserId,
					// ignoring case.
					if ((userId = request.getParameter("UserID")) == null) {
						Output
								.write(ParseHTTPRequest.getErrorResponse(
										"No User Identification Available", 500)
										.getBytes());
						clientSocket.close();
						return;
					}

					if ((tmp = iniReader.getParameter("AdminUserId")) != null
							&& tmp.equalsIgnoreCase(userId)) {

						if ((tmp = request.getParameter("Service")) == null) {
							Output.write(ParseHTTPRequest.getErrorResponse(
									"Service not implemented", 500).getBytes());
							clientSocket.close();
							return;
						}

						// Status renders the HTML page, then closes the streams and the socket.
						if (tmp.equalsIgnoreCase("Status")) {
							writeStatus(Output, userId, request);
							Input.close();
							Output.close();
							clientSocket.close();
							return;
						} else if (tmp.equalsIgnoreCase("Disconnect")) {

							String liveUser;

							// LiveUser names the feed session to stop; only feed sessions are
							// found, since findLiveUser is called with true.
							if ((liveUser = request.getParameter("LiveUser")) == null) {
								Output
										.write(ParseHTTPRequest
												.getErrorResponse(
														"No User Identification Available",
														500).getBytes());
								clientSocket.close();
								return;
							}

							if ((fC = findLiveUser(liveUser, true)) != null) {
								fC.stop();
								Output.write(ParseHTTPRequest.getOkResponse(
										liveUser + ": Disconnected").getBytes());
							} else
								Output.write(ParseHTTPRequest.getOkResponse(
										liveUser + ": Not Found").getBytes());

							// The back link is built from the request's Host value so it points at
							// the same server.
							String output = "<P Align=Center><A href=http://"
									+ request.getHost()
									+ "/Diagnostics/Status?userid=" + userId
									+ "> Back To Status</A></P><BR>";
							Output.write(output.getBytes());
							clientSocket.close();
							return;
						} else if (tmp.equalsIgnoreCase("Reconnect")) {

							String output = "";

							// reconnect returns true with no other effect, so this branch only
							// writes the confirmation and the link.
							reconnect();
							output += "<BR> Feed cascader restarted successfully.<BR>";
							output += "<P Align=Center><A href=http://"
									+ request.getHost()
									+ "/Diagnostics/Status?userid=" + userId
									+ "> Back To Status</A></P><BR>";
							Output.write(output.getBytes());
							clientSocket.close();
							return;

						} else if (tmp.equalsIgnoreCase("Exit")) {
							Output
									.write(ParseHTTPRequest
											.getOkResponse(
													"<BR> Stopping HTTP Trading Server <BR> Bye<BR>")
											.getBytes());
							// exit stops everything and ends the JVM, so the socket is never
							// closed here.
							exit();
							return;
						} else {
							Output.write(ParseHTTPRequest.getOkResponse(tmp
									+ " Unknown Service.").getBytes());
							clientSocket.close();
							return;
						}
					} else {
						Output
								.write(ParseHTTPRequest
										.getErrorResponse(
												"Admin Functionality Not Authorized",
												500).getBytes());
						clientSocket.close();
						return;
					}
				} else {
					// Unknown service groups get an OK response naming the group.
					Output.write(ParseHTTPRequest.getOkResponse(tmp
							+ " Unknown Service Group.").getBytes());
					clientSocket.close();
					return;
				}
			} catch (IndexOutOfBoundsException ide) {
				// Reached when the read produced no lines, so inputBuf.get(0) failed.
				try {
					belmebexLogger.warn(ide.getLocalizedMessage());
					if (Input != null)
						Input.close();
					if (Output != null)
						Output.close();
					if (serviceObj != null)
						serviceObj = null;
					clientSocket.close();
					return;
				} catch (Exception e) {
					return;
				}
			} catch (SocketTimeoutException see) {
				// Reached when the client sent nothing within the 10 second socket timeout.
				try {
					belmebexLogger.warn(see.getLocalizedMessage());
					if (Input != null)
						Input.close();
					if (Output != null)
						Output.close();
					if (serviceObj != null)
						serviceObj = null;
					clientSocket.close();
					return;
				} catch (Exception e) {
					return;
				}
			} catch (Exception e) {
				// Fallback for every other failure; the streams and the socket are closed here,
				// and errors while closing are only logged.
				try {
					belmebexLogger
							.warn("respondToConnect: Exception occurred "
									+ e.getLocalizedMessage());
					if (Input != null)
						Input.close();
					if (Output != null)
						Output.close();
					if (serviceObj != null)
						serviceObj = null;
					clientSocket.close();
					return;
				} catch (Exception ex) {
					belmebexLogger
							.warn("respondToConnect: Exception occurred while trying to close the input and output streams."
									+ e.getLocalizedMessage());
					return;
				}
			}
		}

		/**
		 * Returns false only for a null user or before the map exists. Otherwise it stops any live
		 * session found for the user and stores fC under the user plus "-Feeds" or "-Trading"; for
		 * example "USER1" with isFeedOnly false is stored as "USER1-Trading".
		 */
		public boolean removeDuplicateUser(String user, boolean isFeedOnly,
				FeedConnect fC) {
			if (user == null || feedConnections == null) {
				return false;
			}

			FeedConnect tmpFc;
			if ((tmpFc = findLiveUser(user, isFeedOnly)) != null) {
				// stop the connection and continue
				synchronized (feedConnections) { feedConnections.remove(user.trim()); }
				tmpFc.stop();
			}
			// The put runs under the map lock, like every other writer of feedConnections.
			synchronized (feedConnections) {
				feedConnections.put(user + "-"
						+ (isFeedOnly ? "Feeds" : "Trading"), fC);
			}
			return true;
		}
	}

	/**
	 * Builds all shared components from configuration. The listener thread starts only when
	 * receive ports exist; otherwise the object is left without one.
	 */
	public HTTPTradingServer(IniReader iRead, String iniPropertiesFile) {
		// Set first so every connection created later gets this instance as its removal callback.
		invalidUser = this;
		// Without a supplied reader the properties file is read. If that fails, the constructor
		// returns early and nothing is started.
		if (iRead == null) {
			iniReader = new IniReader();
			if (!iniReader.readIni(iniPropertiesFile)) {
				belmebexLogger.fatal("Unable to read from " + iniPropertiesFile
						+ " ... Aborting Service");
				return;
			}
		} else
			iniReader = iRead;

		// Missing or empty ISSPCENABLED means enabled; any other value enables it only when it is
		// "TRUE", ignoring case, so "yes" disables it.
		String spcCheck = null;
		spcCheck = iniReader.getParameter("ISSPCENABLED");

		if (spcCheck == null || spcCheck.equals(""))
			isSpcEnabled = true;
		else {
			if (spcCheck.equalsIgnoreCase("TRUE"))
				isSpcEnabled = true;
			else
				isSpcEnabled = false;
		}

		// The loader puts master data into the reader on success. The queue maps are taken from it
		// even when startApplication fails.
		if (isSpcEnabled) {
			SPCLoader spcLoader = null;
			spcLoader = new SPCLoader(iniReader);
			if (spcLoader.startApplication())
				iniReader.putMasterData(spcLoader.masterMap);
			else
				belmebexLogger
						.error("No Master level information available. TradingServer couldn't Start");

			forwardQueueMap = spcLoader.getForwardQueueMap();
			reverseQueueList = spcLoader.getReverseQueueList();
		} else {
			NonSPCLoader spcLoader = null;
			spcLoader = new NonSPCLoader(iniReader);
			if(spcLoader.startApplication())
				iniReader.putMasterData(spcLoader.masterMap);
			else
				belmebexLogger
				.error("No Master level information available. TradingServer couldn't Start");

			forwardQueueMap = spcLoader.getForwardQueueMap();
			reverseQueueList = spcLoader.getReverseQueueList();
		}

		tpDBURL = iniReader.getParameter("TickerPlantDBConnection");
		tpDBUser = iniReader.getParameter("TickerPlantDBUser");
		tpDBPassword = iniReader.getParameter("TickerPlantDBPassword");
		tpDBDriver = iniReader.getParameter("DBDriver");
		initialTPConn = Integer.parseInt(iniReader
				.getParameter("TickerDBNumberOfConnections"));
		tpIncrement = Integer.parseInt(iniReader
				.getParameter("TickerDBIncrement"));

		// MaxServiceThread is optional; without it the static limit stays 0.
		String tmp = iniReader.getParameter("MaxServiceThread");

		if (tmp != null) {
			maxServiceThread = Integer.parseInt(tmp.trim());
		}

		// Load the class for the extension of the QueryForInformation
		tmp = iniReader.getParameter("QueryForInformation");
		if (tmp != null) {
			try {
				qFI = QueryForInformation.getInstance(tmp.trim());
				qFI.setIniReader(iniReader);
				belmebexLogger.debug("QueryForInformation Class : " + tmp
						+ " loaded successfully");
			} catch (Exception e) {
				belmebexLogger
						.warn("Unable to load QueryForInformation Class : "
								+ tmp);
			}

		}

		// Both shared maps exist before the relayers and connections that receive them are built.
		broadcastMap = new HashMap(connectionSize);
		branchMap = new HashMap();

		// When ISQUEUE is true, messageMap is created and one queue relayer is built per reverse
		// queue entry. Any exception ends the whole loop with a fatal log.
		tmp = iniReader.getParameter("ISQUEUE");
		if (tmp != null && tmp.equalsIgnoreCase("true")) {

			try {

				long tmpTimeOut = 0;
				StringBuffer qHosts = new StringBuffer();
				String hostName = null;

				messageMap = new HashMap();

				belmebexLogger.debug("Queue Relayer class initializing....");
				// The array is sized to the number of reverse queue entries, and index advances
				// once per relayer.
				if (reverseQueueList.size() > 0) {
					int index = 0;
					if (tradeMessage == null)
						tradeMessage = new TradingMessageRelayer[reverseQueueList
								.size()];
					Iterator<String> queueIterator = reverseQueueList.keySet()
							.iterator();
					while (queueIterator.hasNext()) {

						String qHost = queueIterator.next();
						tradeMessage[index] = (TradingMessageRelayer) Class
								.forName(
										"com.belmebex.tradeanywhere.messaging.MSMQMessageRelayer")
								.newInstance();

						// QUEUETIMEOUT is re-read on each pass; 0 is used when it is absent.
						tmp = iniReader.getParameter("QUEUETIMEOUT");

						if (tmp != null) {
							tmpTimeOut = Long.parseLong(tmp);
						}

						// The host is the text after the first '^' of the key, and the key's map
						// value is the second argument. For "1^QHOST" the host is "QHOST"; a key
						// without '^' gives indexOf -1, so the whole key is used.
						tradeMessage[index]
								.initialize(qHost.substring(qHost.indexOf("^") + 1, qHost.length()), reverseQueueList.get(qHost), broadcastMap,
										branchMap, this, tmpTimeOut);
						tradeMessage[index++].setMessageMap(messageMap);

					}
				} else {
					belmebexLogger
							.debug("Exception No Reverse Message Queue is configured...");
				}
			} catch (Exception e) {
				belmebexLogger.fatal("Exception in loading Queue Relayer Class : "
						+ e.getLocalizedMessage());
			}
		}
		if ((tmp = iniReader.getParameter("TradeMessagePort")) != null) {
			try {

				// the UDP relayer goes after the queue relayers, if any
				int index = 0;
				if (tradeMessage == null)
					tradeMessage = new TradingMessageRelayer[1];
				else
					tradeMessage = Arrays.copyOf(tradeMessage, (index = tradeMessage.length) + 1);
				tradeMessage[index] = (TradingMessageRelayer) Class
						.forName(
								"com.belmebex.tradeanywhere.messaging.UDPMessageRelayer")
						.newInstance();
				tradeMessage[index].initialize(Integer.parseInt(tmp.trim()),
						broadcastMap, branchMap, this);
				belmebexLogger
						.info("Message Relayer Class  initialized successfully");

			} catch (Exception e) {
				belmebexLogger.fatal("Exception in loading Message Relayer Class : "
						+ e.getLocalizedMessage());
			}
		}

		// check whether trading is enabled
		tmp = iniReader.getParameter("TradingEnabled");
		// Only "true", ignoring case and surrounding spaces, enables trading.
		if (tmp != null && tmp.trim().equalsIgnoreCase("true")) {
			tradingEnabled = true;
		}

		// load trading execution handler class
		String className = iniReader.getParameter("ExecutionClassName");
		// ExecutionClassName is a comma list such as "ExecA,ExecB". Tokens are not trimmed, so a
		// space after a comma becomes part of both the class name and the table key.
		if (tradingEnabled && className != null) {

			FinalExecution execution = null;

			// Hash table was use for multiple trading execution classes
			multipleExecutionClasses = new Hashtable();

			StringTokenizer st = new StringTokenizer(className.trim(), ",");
			while (st != null && st.hasMoreTokens()) {
				className = st.nextToken();
				belmebexLogger.debug("Trading Enabled: " + tmp
						+ ", Trading Execution class: " + className);
				try {
					if ((execution = FinalExecution
							.getInstance(className)) == null) {
						belmebexLogger
								.fatal("Unable to load Trading Execution Class .. Exiting");
					} else {
						// A class whose initialize returns false is still registered below; the
						// failure is only logged.
						if (execution.initialize(iniReader.getParameters()) == false) {
							tmp = execution.getErrorMsg();
							belmebexLogger
									.fatal("Trading Execution Initialization Failed: "
											+ (tmp == null ? "" : tmp));
						}
						// Gives the execution class a back-reference to this server before it is
						// put in the table.
						execution.setHTTPTradingServer(this);
						if ((tmp = iniReader.getParameter("TradingTimeOut")) != null)
							TradingTimeOut = Integer.parseInt(tmp.trim());
						multipleExecutionClasses.put(className, execution);
					}
				} catch (Exception e) {
					belmebexLogger.fatal("Exception in Trading Class Load: "
							+ e.getLocalizedMessage());
				}
			}
			try {
				// The order queue adapter uses ForwardHostName and forwardQueueMap; a failure is
				// printed to standard output and trading goes on without it.
				tawOrderToQueue = new TradeAnywhereOrderToQueue(iniReader
						.getParameter("ForwardHostName"), forwardQueueMap,
						iniReader.getParameters());
			} catch (Exception e) {
				System.out
						.println("Exception while loading the Adapter Queue's is:"
								+ e);
			}

		}

		// StatisticsPollTime is in milliseconds and only raises the five-minute default.
		if ((tmp = iniReader.getParameter("StatisticsPollTime")) != null) {

			int pF = Integer.parseInt(tmp);
			if (pF > pollFrequency)
				pollFrequency = pF;
		}

		if ((tmp = iniReader.getParameter("InternalBusPort")) != null)
			internalBusPort = Integer.parseInt(tmp.trim());

		if ((tmp = iniReader.getParameter("SendIPAddress")) != null)
			sendIPAddress = tmp;

		if ((tmp = iniReader.getParameter("SendPort")) != null)
			cascadePort = Integer.parseInt(tmp.trim());

		// ReceivePort is a comma list such as "9001,9002", giving two readers. Tokens are not
		// trimmed, so "9001, 9002" makes Integer.parseInt throw.
		if ((tmp = iniReader.getParameter("ReceivePort")) != null) {

			StringTokenizer sT = new StringTokenizer(tmp.trim(), ",");
			int i = 0;
			receivePort = new int[sT.countTokens()];

			while (sT.hasMoreTokens())
				receivePort[i++] = Integer.parseInt(sT.nextToken());

		}

		if ((tmp = iniReader.getParameter("MulticastGroup")) != null)
			mcastGroup = tmp;

		if ((tmp = iniReader.getParameter("LoadSecurityInfo")) != null)
			isLoadSecurityInfo = tmp.equalsIgnoreCase("true");

		// ListenPort is trimmed before parsing; ListenBackLog and BroadcastTime below are not.
		if ((tmp = iniReader.getParameter("ListenPort")) != null)
			listenPort = Integer.parseInt(tmp.trim());

		if ((tmp = iniReader.getParameter("ListenBackLog")) != null)
			listenBackLog = Integer.parseInt(tmp);

		tmp = iniReader.getParameter("IndicesList");
		if (tmp != null)
			indicesList = tmp;

		tmp = iniReader.getParameter("RulesEngineStart");
		if (tmp != null)
			RulesEngineStart = Boolean.valueOf(tmp);

		if ((tmp = iniReader.getParameter("LoadFilterPath")) != null)
			loadFilterPath = tmp;

		if ((tmp = iniReader.getParameter("BroadcastTime")) != null)
			BroadcastTime = Integer.parseInt(tmp);

		tmp = iniReader.getParameter("NoOfOutputs");
		// NoOfOutputs N reads JFDAddress-1 to JFDAddress-N and the matching JFDPort keys; a
		// missing port leaves that slot 0.
		if (tmp != null) {
			noOfJfdOutputs = Integer.parseInt(tmp);
			if (noOfJfdOutputs > 0) {

				feedAddress = new String[noOfJfdOutputs];
				feedPort = new int[noOfJfdOutputs];

				for (int i = 0; i < noOfJfdOutputs; i++) {

					feedAddress[i] = iniReader.getParameter("JFDAddress-"
							+ (i + 1));
					tmp = iniReader.getParameter("JFDPort-" + (i + 1));

					if (tmp != null)
						feedPort[i] = Integer.parseInt(tmp);
				}
			}
		}

		// Multicast is on only for "ON", ignoring case, and only then is JFDMCASTGRP read.
		tmp = iniReader.getParameter("SETJFDMULTICAST");

		if (tmp != null)
			setJFDMCastOn = tmp.equalsIgnoreCase("ON");

		jfdMcastGroup = setJFDMCastOn ? iniReader.getParameter("JFDMCASTGRP")
				: null;

		tmp = iniReader.getParameter("SCRIPCODE");
		if (tmp != null)
			scripCodeFlag = Boolean.valueOf(tmp);

		// Logging stays on unless SETLOG is present and not "ON"; FILEPATH is read only while it
		// is on.
		tmp = iniReader.getParameter("SETLOG");
		if (tmp != null)
			setLog = tmp.equalsIgnoreCase("ON");

		logFilePath = setLog ? iniReader.getParameter("FILEPATH") : null;

		// using history logger
		tmp = iniReader.getParameter("HistoryFeedsEnabled");
		className = iniReader.getParameter("FeedsDescriptionClass");
		String exchangeList = iniReader.getParameter("HistoryExchangeList");
		belmebexLogger.debug("HistoryFeedsEnabled: " + tmp
				+ ", FeedsDescriptionClass : " + className + ", ExchangeList: "
				+ exchangeList);
		// History logging needs HistoryFeedsEnabled true plus both the feeds description class and
		// the exchange list. Without all three, historyQuotes stays null.
		if (tmp != null && tmp.trim().equalsIgnoreCase("true")) {
			if (className != null && exchangeList != null) {
				try {

					// The class named by FeedsDescriptionClass is loaded and created by
					// reflection, then initialized with the trimmed exchange list.
					if ((ExchangeFields = (ExchangeFeedsInterface) Class
							.forName(className.trim()).newInstance()) == null) {
						belmebexLogger
								.fatal("Unable to load Feeds Description Class .. Exiting");
					}

					ExchangeFields.initialize(exchangeList.trim());
					historyQuotes = new HistoryLogger(ExchangeFields, iniReader);

					if (historyQuotes != null) {
						// The history logger listens on internalBusPort and shares the ticker
						// plant pool, which is created here if nothing has created it yet.
						historyQuotes.initialize(internalBusPort);
						try {
							if (tpConnPool == null) {
								tpConnPool = new ConnectionPool(tpDBURL.trim(),
										tpDBUser.trim(), tpDBPassword.trim(),
										tpDBDriver.trim(), initialTPConn,
										tpIncrement);
								tpConnPool.openConnections();
							}
							historyQuotes.setConnectionPool(tpConnPool);
						} catch (Exception e) {
							belmebexLogger
									.warn("Fails to get Ticker Plant DB connection : "
											+ e.getLocalizedMessage());
						}
					}
					// The rules engine is built only when RulesEngineStart is true, and its
					// interface is then hooked into the history logger.
					historyQuotes.setRulesEngineStart(RulesEngineStart);
					if (RulesEngineStart) {

						if (tpConnPool == null) {
							try {
								tpConnPool = new ConnectionPool(tpDBURL.trim(),
										tpDBUser.trim(), tpDBPassword.trim(),
										tpDBDriver.trim(), initialTPConn,
										tpIncrement);
								tpConnPool.openConnections();
							} catch (Exception e) {
								belmebexLogger
										.warn("Fails to get Ticker Plant DB connection : "
												+ e.getLocalizedMessage());
							}
						}

						rulesEngine = new RulesEngine(tpConnPool,
								loadFilterPath, BroadcastTime, ExchangeFields,
								noOfJfdOutputs, feedAddress, feedPort,
								setJFDMCastOn, jfdMcastGroup, scripCodeFlag,
								setLog, logFilePath, logToFile, indicesList);
						historyQuotes.setRulesInterface(rulesEngine
								.getInterface());
					}

				} catch (Exception e) {
					belmebexLogger
							.fatal("Unable to load Feeds Description Class .. Exiting");
				}
			}
		}

		// The map does not exist before this point, which is why findLiveUser, removeInvalidUser
		// and removeDuplicateUser check for null. Keys are ordered by this class's compare.
		feedConnections = new TreeMap(this);
		tmp = iniReader.getParameter("FeedFilterFile");
		// CONNECT2CASCADE defaults to FALSE; only "TRUE", ignoring case, turns it on in the
		// validator.
		String tmp1 = iniReader.getParameter("CONNECT2CASCADE");
		if (tmp1 == null)
			tmp1 = "FALSE";
		valPkt = new ValidatePacket(historyQuotes, tmp, tmp1
				.equalsIgnoreCase("TRUE"));
		valPkt.setCascaderProperties(iniReader);

		// Without a query handler the validator is left without one.
		if (qFI != null)
			valPkt.setQueryforInformation(qFI);

		// feed cascade to be initialized.
		if (historyQuotes != null) {
			feedCascade = new FeedCascade(sendIPAddress, cascadePort,
					internalBusPort, this);
			feedCascade.setHistoryLogger(historyQuotes);
		} else
			feedCascade = new FeedCascade(sendIPAddress, cascadePort, -1, this);

		// Everything from here on, including the listener, runs only when at least one receive
		// port is configured.
		if (receivePort != null && receivePort.length > 0) {
			for (int port : receivePort) {
				FeedReader feedReader = new FeedReader(port, mcastGroup,
						iniReader.getParameter("InterfaceCard"));
				feedReader.setFeedCascade(feedCascade);
				// Each port's reader feeds the same cascade; only the last reader stays referenced
				// in fr.
				fr = feedReader;
			}

			feedCascade.setValidatePacket(valPkt);
			// ISCOMMONHEADER is applied to both the cascade and the validator so they read packets
			// the same way.
			if ((tmp = iniReader.getParameter("ISCOMMONHEADER")) != null) {
				boolean isCommonHeader = Boolean.valueOf(tmp);
				feedCascade.setCommonHeader(isCommonHeader);
				valPkt.setCommonHeader(isCommonHeader);
			}
			globals = new Hashtable();
			if (tradingEnabled)
				globals.put("ExecutionClasses", multipleExecutionClasses);
			// domains
			domainBroadcastMap = new Hashtable();
			// The distributor fills domainBroadcastMap, which UDP feed connections also read.
			domainDistributor = new DefaultDomainDistributor(
					domainBroadcastMap, iniReader);
			valPkt.setDomainDistributor(domainDistributor);

			// start listener thread
			start();

			// The listener already runs at this point, so requests can arrive while the routing
			// table update and security info loading are still going on. Trading servers register
			// in the trading database; others call a stored procedure in the ticker plant
			// database.
			String tradingEnable = iniReader.getParameter("TradingEnabled");
			if (tradingEnable != null && tradingEnable.equalsIgnoreCase("true"))
				updateMessageRoutingMaster();
			else
				TP_updateMessageRoutingMaster();

			belmebexLogger
					.info("*********************************************");
			belmebexLogger
					.info("*  com.belmebex.tradeanywhere.httptradingserver Started Successfully   *");
			belmebexLogger
					.info("*********************************************");
			// MAXCONNECTIONS sets a static limit shared by every ConnectionPool; a non-numeric
			// value is ignored.
			if ((tmp = iniReader.getParameter("MAXCONNECTIONS")) != null) {
				try {
					ConnectionPool.maxPoolSize = Integer.parseInt(iniReader
							.getParameter("MAXCONNECTIONS"));
				} catch (Exception ce) {
				}
			}

			// The same exchange list used for history logging selects which security details are
			// loaded.
			loadSecurityInfo(exchangeList);

		} else {
			belmebexLogger.warn("Receiving port for the feeds is not specified ... application is exiting");
		}
	}

	/**
	 * remove dead/close connection from the connection map.
	 */
	@Override
	public void removeInvalidUser(String user) {
		// Returns quietly for a null user or before the map exists.
		if (user == null || feedConnections == null) {
			return;
		}

		// The lookup uses the key as given and runs outside the lock; only the removal itself
		// synchronizes on the map.
		if (feedConnections.containsKey(user)) {

			synchronized (feedConnections) { feedConnections.remove(user.trim()); }
			belmebexLogger.debug("FeedConnection Map size : "
					+ feedConnections.size());
			belmebexLogger.debug(user + " : entry has been removed ");
		} else {
			belmebexLogger.debug(user + " : No such entry found ");
		}

	}

	/**
	 * Registers this server in the OREMessageRoutingMaster table of the trading database by
	 * deleting its row for SERVERID and inserting a fresh one. SERVERID must be present and
	 * numeric, and each database setting must be present or the method returns after a warning.
	 */
	private void updateMessageRoutingMaster() {

		Connection connection = null;
		String serverIP = null, dbConnection = null, dbDriver = null, dbUser = null, dbPassword = null, deleteString = null;
		StringBuffer insertString = null;
		String tmp = null, queueName = "";
		int serverId = 0, queueNumber = 0, serverPort = 0;
		boolean transportLayerFlag = false;

		// Integer.parseInt throws when SERVERID is missing, before any other check.
		tmp = iniReader.getParameter("SERVERID");
		serverId = Integer.parseInt(tmp);

		// ISQUEUE picks transport flag 1 (queue) or 2 (message port) for the inserted row.
		tmp = iniReader.getParameter("ISQUEUE");
		if (tmp != null && tmp.trim().length() > 0) {
			transportLayerFlag = Boolean.parseBoolean(tmp);
		}

		tmp = iniReader.getParameter("QUEUENUMBER");
		if (tmp != null && tmp.trim().length() > 0) {
			queueNumber = Integer.parseInt(tmp);
		}

		tmp = iniReader.getParameter("QUEUENAME");
		if (tmp != null && tmp.trim().length() > 0) {
			queueName = tmp;
		}

		tmp = iniReader.getParameter("TradeMessagePort");
		if (tmp != null && tmp.trim().length() > 0) {
			serverPort = Integer.parseInt(tmp);
		}

		if ((dbConnection = iniReader.getParameter("TradingDBConnection")) == null) {
			belmebexLogger
					.warn("TradeAnywhereExecution: TradingDBConnection not provided");
			return;
		}

		if ((dbDriver = iniReader.getParameter("DBDriver")) == null) {
			belmebexLogger
					.warn("TradeAnywhereExecution: TradingDBDriver not provided");
			return;
		}

		if ((dbUser = iniReader.getParameter("TradingDBUser")) == null) {
			belmebexLogger
					.warn("TradeAnywhereExecution: TradingDBUser not provided");
			return;
		}

		if ((dbPassword = iniReader.getParameter("TradingDBPassword")) == null) {
			belmebexLogger
					.warn("TradeAnywhereExecution: TradingDBPassword not provided");
			return;
		}

		try {
			// A failed connection is only logged.
			serverIP = iniReader.getParameter("SERVERIP");
			Class.forName(dbDriver.trim());

			connection = DriverManager.getConnection(dbConnection.trim(),
					dbUser.trim(), dbPassword.trim());
		} catch (Exception e) {
			belmebexLogger.warn("Fails to get ORE DB connection : "
					+ e.getLocalizedMessage());
		}

		try {
			// Column metadata decides how QueueId is written: a varchar column gets the quoted
			// QUEUENAME, any other type gets QUEUENUMBER.
			boolean queueIdIsInt = true;
			DatabaseMetaData meta = null;
			meta = connection.getMetaData();

			ResultSet rs = meta.getColumns(null, null, "OREMessageRoutingMaster",
					null);

			// Scans every column of the table and switches to the name form as soon as QueueId is
			// reported as varchar.
			while (rs.next()) {
				String columnName = rs.getString("COLUMN_NAME");
				String columnType = rs.getString("TYPE_NAME");

				if (columnName.equalsIgnoreCase("QueueId")
						&& columnType.equalsIgnoreCase("varchar")) {
					queueIdIsInt = false;
				}

			}

			// Deleting by serverId before inserting keeps a single row per server.
			deleteString = new String(
					"delete from OREMessageRoutingMaster where serverId = "
							+ serverId);

			insertString = new StringBuffer("Insert into OREMessageRoutingMaster"
					+ " (ServerId,TransportFlag,QueueId,ServerIP,ServerPort)"
					+ "values(");

			// A server id below 1 ends the method with an error before anything is written.
			if (serverId < 1) {
				belmebexLogger
						.error("Trading server not configured properly, server id cannot be "
								+ serverId);
				return;
			} else {
				// In queue mode a missing SERVERIP becomes 127.0.0.1. Otherwise both SERVERIP and
				// a positive TradeMessagePort are required.
				if (transportLayerFlag) {
					if (serverIP == null) {
						serverIP = "127.0.0.1";
					}
				} else if (serverPort < 1 || serverIP == null) {
					belmebexLogger
							.error("Trading server not configured properly, Server IP and port for reverse message is bad. "
									+ serverIP + ":" + serverPort);
					return;
				}
				insertString.append(serverId + ",");

				insertString
						.append((transportLayerFlag ? 1 : 2) + ",");
				if (!queueIdIsInt)
					insertString.append("'" + queueName + "','");
				else
					insertString.append(queueNumber + ",'");

				insertString.append(serverIP + "',");

				insertString.append(serverPort + ")");

				Statement messageRoutingStatement = connection
						.createStatement();

				// Both statements run on one Statement, delete first; the statement and the
				// connection are closed only on this successful path.
				messageRoutingStatement.execute(deleteString);
				messageRoutingStatement.execute(insertString.toString());

				messageRoutingStatement.close();
				connection.close();
			}
			belmebexLogger.debug("Master database updated successfully");
		} catch (SQLException e) {
			belmebexLogger
					.error("Could not update master database with the trading server info"
							+ e);
		}

	}

	/*
	 * Call the stored procedure UpdateMessageRoutingMaster() at the server
	 * availability
	 */
	private void TP_updateMessageRoutingMaster() {

		Connection connection = null;
		CallableStatement stmt = null;

		String serverIP = null, dbConnection = null, dbDriver = null, dbUser = null, dbPassword = null;

		String tmp = null, queueName = "";
		int serverId = 0;
		int serverPort = 0;
		boolean transportLayerFlag = false;

		// Reads the same settings as the trading variant, but with ticker plant credentials, and
		// SERVERID is checked before connecting.
		tmp = iniReader.getParameter("SERVERID");
		serverId = Integer.parseInt(tmp);

		tmp = iniReader.getParameter("ISQUEUE");
		if (tmp != null) {
			transportLayerFlag = Boolean.parseBoolean(tmp);
		}

		tmp = iniReader.getParameter("QUEUENAME");
		if (tmp != null) {
			queueName = tmp;
		}

		tmp = iniReader.getParameter("TradeMessagePort");
		if (tmp != null) {
			serverPort = Integer.parseInt(tmp);
		}

		if ((dbConnection = iniReader.getParameter("TickerPlantDBConnection")) == null) {
			belmebexLogger
					.warn("TradeAnywhereExecution: TickerPlantDBConnection not provided");
			return;
		}

		if ((dbDriver = iniReader.getParameter("DBDriver")) == null) {
			belmebexLogger
					.warn("TradeAnywhereExecution: TradingDBDriver not provided");
			return;
		}

		if ((dbUser = iniReader.getParameter("TickerPlantDBUser")) == null) {
			belmebexLogger
					.warn("TradeAnywhereExecution: TickerPlantDBUser not provided");
			return;
		}

		if ((dbPassword = iniReader.getParameter("TickerPlantDBPassword")) == null) {
			belmebexLogger
					.warn("TradeAnywhereExecution: TickerPlantDBPassword not provided");
			return;
		}

		// A server id below 1 returns before any connection is opened.
		if (serverId < 1) {
			belmebexLogger
					.error("Feed server not configured properly, server id cannot be "
							+ serverId);
			return;
		}

		try {
			serverIP = iniReader.getParameter("SERVERIP");
			Class.forName(dbDriver.trim());

			connection = DriverManager.getConnection(dbConnection.trim(),
					dbUser.trim(), dbPassword.trim());
		} catch (Exception e) {
			belmebexLogger.warn("Fails to get TickerPlant DB connection : "
					+ e.getLocalizedMessage());
		}

		if (transportLayerFlag) {
			if (serverIP == null) {
				serverIP = "127.0.0.1";
			}
		}

		if (connection != null) {
			try {

				// Five inputs (server id, transport flag 1 or 2, queue name, IP, port) and two
				// outputs, an integer code and a message.
				String sqlStr = " {call UpdateMessageRoutingMaster(?,?,?,?,?,?,?)}";

				stmt = connection.prepareCall(sqlStr);

				stmt.setInt(1, serverId);
				stmt.setInt(2, (transportLayerFlag ? 1 : 2));
				stmt.setString(3, queueName);
				stmt.setString(4, serverIP);
				stmt.setInt(5, serverPort);
				stmt.registerOutParameter(6, Types.INTEGER);
				stmt.registerOutParameter(7, Types.VARCHAR);

				stmt.execute();

				// The result code is read but only the message is logged.
				int resultCode = stmt.getInt(6);
				String resultMsg = stmt.getString(7);

				belmebexLogger.debug(resultMsg);

			} catch (SQLException e) {
				belmebexLogger
						.error("Could not update master database with the trading server info"
								+ e);
			} finally {
				try {
					if (stmt != null) {
						stmt.close();
					}
					if (connection != null) {
						connection.close();
					}
				} catch (SQLException e) {
					belmebexLogger
							.error("Could not close the Ticker Plant DB connection "
									+ e);
				}
			}

		}

	}

	/**
	 * Makes sure the ticker plant pool exists. SecurityInfo is always constructed, but it loads
	 * data only when LoadSecurityInfo was "true".
	 */
	private void loadSecurityInfo(String exchangeList) {

		if (tpConnPool == null) {
			try {
				tpConnPool = new ConnectionPool(tpDBURL.trim(),
						tpDBUser.trim(), tpDBPassword.trim(), tpDBDriver.trim(),
						initialTPConn, tpIncrement);
				tpConnPool.openConnections();
			} catch (Exception e) {
				belmebexLogger.debug("Fails to get Ticker Plant DB connection : "
						+ e.getLocalizedMessage());
			}
		}
		SecurityInfo securityInfo = new SecurityInfo(tpConnPool, iniReader);
		if (isLoadSecurityInfo) {
			securityInfo.load();
			securityInfo.loadDetails(exchangeList);
		}
	}

	/**
	 * Stops every session and waits for its thread, then shuts down the rules engine, history
	 * logger, cascade, relayers and execution classes in that order. Unlike stop, it leaves qFI
	 * and the feed reader alone and ends the JVM.
	 */
	private void exit() {

		belmebexLogger.debug("Preparing to exit application.");
		Iterator connections = feedConnections.values().iterator();
		while (connections.hasNext()) {
			FeedConnect fC = (FeedConnect) connections.next();
			fC.stop();
			try {
				// join blocks until each connection's thread has finished; an interrupt only skips
				// the wait for that one.
				fC.getThread().join();
			} catch (InterruptedException iE) {
			}
		}

		if (rulesEngine != null) {
			belmebexLogger.debug("Stopping the Rules Engine.");
			rulesEngine.close();
		}

		if (historyQuotes != null) {
			belmebexLogger.debug("Stopping the historyQuotes.");
			historyQuotes.stop();
		}

		if (feedCascade != null) {
			belmebexLogger.debug("Stopping the feedCascader.");
			feedCascade.stop();
		}

		if (tradeMessage != null) {
			belmebexLogger.debug("Stopping the tradeMessage.");
			for (int j = 0; j < tradeMessage.length; j++)
				tradeMessage[j].stop();
		}

		if (multipleExecutionClasses != null) {
			FinalExecution execution = null;
			Enumeration e = multipleExecutionClasses.elements();
			while (e.hasMoreElements()) {
				execution = (FinalExecution) e.nextElement();
				belmebexLogger.debug("Cleaning up execution class for "
						+ execution.getClass().getName());
				execution.cleanup();
			}
		}
		belmebexLogger.debug("Exited Application.");
		// Ends the JVM with status 0, so the request thread that called this never returns to its
		// caller.
		System.exit(0);
	}

	/**
	 * Running is set before the thread starts so the accept loop does not exit at once.
	 */
	public void start() {

		Running = true;
		listenerThread = new Thread(this,
				"com.belmebex.tradeanywhere.HTTPTradingServer Thread");
		listenerThread.start();
	}

	/**
	 * Stops every session, then the query handler, feed reader, rules engine, history logger,
	 * cascade, relayers and execution classes. Running is cleared last, and the listener exits
	 * within one accept timeout.
	 */
	public void stop() {

		Iterator connectedThreads = feedConnections.keySet().iterator();
		belmebexLogger.debug("Stopping the feedConnections (total connections = "
				+ feedConnections.size() + ").");
		while (connectedThreads.hasNext()) {
			String key = (String) connectedThreads.next();
			Object obj = feedConnections.get(key);
			// The FeedConnect test comes first, so any entry of that type is stopped through that
			// branch.
			if (obj instanceof FeedConnect) {
				FeedConnect fc = (FeedConnect) obj;
				fc.stop();
			} else if (obj instanceof TradingConnect) {
				TradingConnect tc = (TradingConnect) obj;
				tc.stop();
			} else if (obj instanceof FastTradeConnect) {
				FastTradeConnect fstc = (FastTradeConnect) obj;
				fstc.stop();
			}
		}
		
		if (qFI != null) {
			qFI.stop();
		}
		fr.stop();
		if (rulesEngine != null) {
			belmebexLogger.debug("Stopping the Rules Engine.");
			rulesEngine.close();
		}

		if (historyQuotes != null) {
			belmebexLogger.debug("Stopping the historyQuotes.");
			historyQuotes.stop();
		}

		if (feedCascade != null) {
			belmebexLogger.debug("Stopping the feedCascader.");
			feedCascade.stop();
		}

		if (tradeMessage != null) {
			belmebexLogger.debug("Stopping the tradeMessage.");
			for (int j = 0; j < tradeMessage.length; j++)
				tradeMessage[j].stop();
		}

		if (multipleExecutionClasses != null) {
			FinalExecution execution = null;
			Enumeration e = multipleExecutionClasses.elements();
			while (e.hasMoreElements()) {
				execution = (FinalExecution) e.nextElement();
				belmebexLogger.debug("Cleaning up execution class for "
						+ execution.getClass().getName());
				execution.cleanup();
			}
		}

		Running = false;
	}

	/**
	 * Keys are Strings compared case-sensitively, so "USER1" and "user1" are separate entries.
	 */
	public int compare(Object o1, Object o2) {
		return ((String) o1).compareTo((String) o2);
	}

	/**
	 * Looks up the bare user for feed sessions, or the user plus "-Trading" for trading ones, and
	 * returns the entry only if it is running, its user matches ignoring case and its feed flag
	 * equals the request. For example findLiveUser("USER1", false) reads key "USER1-Trading".
	 */
	public FeedConnect findLiveUser(String user, boolean isFeedOnly) {

		belmebexLogger.debug("Find Live User (" + user + ") for "
				+ (isFeedOnly ? "feeds" : "trading"));
		if (feedConnections == null) {
			belmebexLogger.debug("Feed Connections List is NULL.");
			return null;
		}

		FeedConnect fC;
		// The read is not synchronized; writers lock the map.
		if ((fC = (FeedConnect) feedConnections.get(user
				+ (isFeedOnly ? "" : "-Trading"))) == null) {
			belmebexLogger.debug("Find Live User : User not found (" + user + ")");
			return null;
		}
		// A stopped or mismatched entry yields null even though the key exists, so callers treat
		// it as absent.
		if (fC.user.equalsIgnoreCase(user) && fC.isRunning()
				&& fC.isFeedOnly == isFeedOnly) {
			belmebexLogger.debug("Find Live User : Found user (" + user + ")");
			return fC;
		}
		return null;
	}

	/**
	 * Streams the admin status page in pieces after an OK header: configuration file, date,
	 * counters, a packet loss table, running sessions, and refresh and reconnect links.
	 */
	private void writeStatus(OutputStream Output, String userId,
			ParseHTTPRequest request) throws Exception {

		Date dt = new Date();

		String output = "";
		String compName = iniReader.getParameter("CompanyName");

		Output.write(ParseHTTPRequest.getOkResponse("").getBytes());
		output = "<Title>TAW Diagnostics</Title>";
		Output.write(output.getBytes());
		output = "<H1 align=center>HTTP Trading Server "
				+ (compName != null ? " - " + compName : "") + "</H1>";
		Output.write(output.getBytes());

		output = " <TABLE frame=\"hsides\"><TR><TD><table ><tr><B><td>Configuration Settings : </td>"
				+ "<td>"
				+ iniReader.getConfigFileName()
				+ " </td></B></tr>";
		Output.write(output.getBytes());

		// Date getters are zero-based for month and count years from 1900, hence the +1 and +1900.
		output = "<tr><B><td>Date : </td><td>" + dt.getDate() + "/"
				+ (dt.getMonth() + 1) + "/" + (dt.getYear() + 1900)
				+ "</td></B></tr>";
		Output.write(output.getBytes());

		output = "<tr><B><td>Time : </td><td>" + dt.getHours() + ":"
				+ dt.getMinutes() + ":" + dt.getSeconds()
				+ "</td></B></tr>";
		Output.write(output.getBytes());

		output = "<tr><B><td>Feed Packets Received : </td><td>"
				+ numOfBroadcastPackets + "</td></B></tr>";
		Output.write(output.getBytes());

		output = "<tr><B><td>Trade Messages Received : </td><td>"
				+ numOfTradeMessages + "</td></B></tr></table></TD><TD></TD>";
		Output.write(output.getBytes());

		// to display packet lost information
		Map<String, Long[]> paclostInfo = null;
		// The packet loss table is drawn only when the cascade returns a map; for each exchange it
		// shows element 1 of the Long array.
		paclostInfo = feedCascade
				.getPaketLossInfo();

		String exchName = null;
		if (paclostInfo != null) {

			// Pads the table to eight rows. With three exchanges exchCount reaches 5 (1, plus 1
			// for the header, plus 3), and the loop adds blank rows for 5 through 8, giving 1 + 3
			// + 4 rows. With no exchanges it writes eight blank rows and no header.
			int exchCount = 1;
			Iterator<String> iterator = paclostInfo.keySet().iterator();
			output = "<TD align=\"left\"><table border=1>";
			Output.write(output.getBytes());

			if (paclostInfo.size() > 0) {
				output = "<tr>" + "<th>Exchange</th>"
						+ "<th>No Of Packets Missed</th>" + "</tr>";
				Output.write(output.getBytes());
				exchCount++;
			}

			while (iterator.hasNext()) {
				exchName = iterator.next();

				Long[] diag = paclostInfo.get(exchName);

				output = "<tr>" + "<td>" + exchName + "</td>" + "<td>"
						+ diag[1] + "</td>" + "</tr>";
				Output.write(output.getBytes());
				exchCount++;
			}

			while (exchCount++ <= 8) {
				output = "<tr><td></td><td></td></tr>";
				Output.write(output.getBytes());
			}
			output = "</table></TD>";
			Output.write(output.getBytes());
		}

		// check up end: packet lost Info Display

		output = "</TR></TABLE><BR>";
		Output.write(output.getBytes());

		FeedConnect tmpFc;

		Iterator connections;
		// Values are copied under the lock so that writing to a slow client does not hold the map
		// lock.
		synchronized (feedConnections) { connections = new ArrayList(feedConnections.values()).iterator(); }
		if (connections != null && connections.hasNext()) {
			int usrIndex = 1;
			output = "<Table Border=1><TR Align='Center'><TD>S.No.</TD>"
					+ "<TD>User Status &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp [B,D,S]</TD><TD>Action</TD></TR>";
			Output.write(output.getBytes());
			while (connections.hasNext()) {
				tmpFc = (FeedConnect) connections.next();
				// Only running sessions are listed, and the row number counts listed sessions
				// only.
				if (tmpFc.isRunning()) {
					output = "<TR><TD>";
					Output.write(output.getBytes());

					// Only feed-only sessions get a Disconnect link, which matches the Disconnect
					// branch looking up feed sessions only.
					output = usrIndex
							+ ".</TD><TD> "
							+ tmpFc.getDisplayString()
							+ (tmpFc.isFeedOnly ? ("</TD><TD><A href='http://"
									+ request.getHost()
									+ "/Diagnostics/Disconnect?userid=" + userId
									+ "&LiveUser=" + tmpFc.user + "'>"
									+ "Disconnect</A></TD></TR>")
									: "</TD><TD>&nbsp</TD></TR>");
					Output.write(output.getBytes());
					usrIndex++;
				}
			}

			output = "</Table><BR>";
			Output.write(output.getBytes());
		}

		// The links reuse the request's Host value and the admin user id so they pass the
		// Diagnostics check again.
		output = "<P Align=Center><A href=http://" + request.getHost()
				+ "/Diagnostics/Status?userid=" + userId
				+ "> Refresh </A></P><BR>";
		Output.write(output.getBytes());

		output = "<P Align=Center><A href=http://"
				+ request.getHost() + "/Diagnostics/Reconnect?userid="
				+ userId + "> Reconnect/Restart </A></P><BR>";

		Output.write(output.getBytes());

		output = "<BR>Copyright (C) <A href='http://www.vendor.example/' target='_blank'> Example Vendor Co.,</A><BR><BR>";
		Output.write(output.getBytes());
	}

	/**
	 * Called by the session checker. Under the map lock it lets each HTTP session check its
	 * expiry, then removes the entries whose connections have stopped.
	 */
	private void updateUserList() {

		FeedConnect fC = null;
		List toBeRemoved = new ArrayList();

		// The lock covers both the scan and the removals, so no other writer changes the map in
		// between.
		synchronized (feedConnections) {
		Iterator connections = feedConnections.values().iterator();
		while (connections != null && connections.hasNext()) {
			fC = (FeedConnect) connections.next();
			if (fC instanceof FeedConnectHTTP) {
				((FeedConnectHTTP) fC).checkExpiry();
			}
			// Dead users are collected first, because removing from the TreeMap while iterating
			// its values view would make the iterator throw ConcurrentModificationException.
			if (fC.isRunning() == false) {
				toBeRemoved.add(fC.user);
			}
		}

		if (toBeRemoved.size() <= 0)
			return;

		// Entries are removed by each connection's user field.
		for (int i = 0; i < toBeRemoved.size(); i++) {
			feedConnections.remove(toBeRemoved.get(i));
		}
		}

		toBeRemoved = null;
		belmebexLogger
				.debug("updateUserList: After removing dead connections, the no of connections is "
						+ feedConnections.size());
	}

	/**
	 * Background thread that waits one minute and then calls updateUserList once per timeout
	 * period until stopped.
	 */
	private class HttpSessionChecker implements Runnable {

		private boolean isRunning = false;
		private long httpSessiontimeout = 300000;
		private Thread t = null;

		/**
		 * The thread runs at minimum priority; isRunning is set before start so the loop runs.
		 */
		public HttpSessionChecker() {

			Thread t = new Thread(this, "HTTP Session Checker");
			isRunning = true;
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}

		public void run() {

			try {
				String tmp = null;
				// HTTPSessionTimeOut is in seconds, so 120 gives 120000 ms. A non-numeric value
				// falls back to 300000 and also skips the one-minute first wait, since the sleep
				// is in the same try.
				if ((tmp = iniReader.getParameter("HTTPSessionTimeOut")) != null)
					httpSessiontimeout = Long.parseLong(tmp) * 1000;

				// will wait for 1 minute before checking for the session.
				Thread.sleep(1 * 60 * 1000);
			} catch (NumberFormatException ne) {
				httpSessiontimeout = 300000;
			} catch (InterruptedException e) {
			}

			// Exceptions are swallowed so one failed sweep does not end the checker.
			while (isRunning) {
				try {
					updateUserList();
					Thread.sleep(httpSessiontimeout);
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Clearing the flag ends the loop after the current sleep finishes.
		 */
		public void stop() {
			isRunning = false;
			t = null;
		}

		public boolean isRunning() {
			return isRunning;
		}
	}

	/**
	 * Always returns true and does nothing else; the Reconnect diagnostic relies on it only for
	 * its message.
	 */
	private boolean reconnect() {
		return true;
	}

	/**
	 * Replaces, rather than adds to, the chosen counter; unknown types such as FEEDS change
	 * nothing.
	 */
	public void updateUserControls(int typeOfPacket, int numOfPkts) {

		long timeVal = (new Date()).getTime();

		if (typeOfPacket == BROADCASTPACKETS) {

			numOfBroadcastPackets = numOfPkts;
			return;
		} else if (typeOfPacket == TRADEMESSAGES) {

			numOfTradeMessages = numOfPkts;
			return;
		}

	}

	/**
	 * Accept loop of the listener thread. Each accepted socket gets a 10 second read timeout and
	 * its own RespondToConnect thread. Any Throwable ends the loop, marks the application status
	 * false when SPC is enabled and logs the connected users.
	 */
	public void run() {

		ServerSocket listenSocket = null;
		Socket connectSocket = null;

		try {

			belmebexLogger.info("Feed Distributor: The server socket is bound to portno: "
					+ listenPort);
			// The backlog caps pending connections the OS queues before accept picks them up.
			listenSocket = new ServerSocket(listenPort, listenBackLog);
			// The accept timeout makes accept throw InterruptedIOException every 10 seconds, which
			// the inner catch ignores, so Running is re-checked.
			listenSocket.setSoTimeout(connectTimeOut);

			while (Running) {
				try {
					connectSocket = null;
					connectSocket = listenSocket.accept();
					belmebexLogger
							.debug("Number of service thread spawned :"
									+ numberOfResponseThread);
					// Gives handler reads the same 10 second timeout; a silent client ends in the
					// SocketTimeoutException branch.
					connectSocket.setSoTimeout(connectTimeOut);
					{
						if (connectSocket != null) {
							// Both branches spawn a handler; exceeding maxServiceThread only adds
							// a warning.
							if (numberOfResponseThread <= maxServiceThread) {
								new RespondToConnect(connectSocket);
							} else {
								belmebexLogger
										.warn("Server is unstable : Service count is more than specified value");
								new RespondToConnect(connectSocket);
							}
						}
					}

					// FEEDS matches no counter type, so this call leaves both counters unchanged.
					updateUserControls(FEEDS, 0);
				} catch (InterruptedIOException iE) {
				}
			}

		} catch (Throwable tE) {			
			belmebexLogger
					.info("com.belmebex.tradeanywhere.HTTPTradingServer: The main thread has died with an exception : "
							+ tE.getLocalizedMessage());
			/* Updating the Application_Status :false */
			if (Boolean.parseBoolean(iniReader.getParameter("ISSPCENABLED")) == true) {
				// Boolean.parseBoolean treats a missing ISSPCENABLED as false here, while the
				// constructor treats a missing value as enabled.
				SPCLoader spcLoader = new SPCLoader(iniReader);
				spcLoader.updateApplicationStatus(false);
			}
			belmebexLogger.warn("Application Status flag is set false");
			
			// Users are only logged here; the map is left as it is.
			Set feedUsers = feedConnections.keySet();
			Iterator feedUserIterator;
			int numberOfUsers = feedConnections.keySet().size();
			
			belmebexLogger.debug("Number of users connected to feed server = " + numberOfUsers);	
			
			feedUserIterator = feedUsers.iterator();
			while(feedUserIterator.hasNext()){
				
				String loggedUser = (String) feedUserIterator.next();
				belmebexLogger.debug( "User " + loggedUser + " will be forcibly removed");
			}

		}

		// Reached after the loop ends or after the Throwable handler; closes the listening socket
		// and the last accepted socket.
		try {
			belmebexLogger
					.debug("com.belmebex.tradeanywhere.httptradingserver: Closing the listening Server Socket...");
			belmebexLogger.debug("Status : Disconnected ...");
			listenSocket.close();
			if (connectSocket != null)
				connectSocket.close();
		} catch (Exception e) {
			belmebexLogger
					.warn("com.belmebex.tradeanywhere.httptradingserver: Exception occurred while closing the listening Server Socket. "
							+ e.getLocalizedMessage());
		}

	}

	/**
	 * Returns the map itself, not a copy, so callers that change it need to synchronize on it as
	 * this class does.
	 */
	public TreeMap<String, FeedConnect> getConnectionMap() {
		return feedConnections;
	}

	/**
	 * The constructor does all the work; the non-daemon listener thread keeps the JVM alive after
	 * main returns.
	 */
	public static void main(String args[]) {

		HTTPTradingServer server = null;

		belmebexLogger.debug("***************************************************************************");
		belmebexLogger.debug("              Starting Application ...");
		belmebexLogger.debug("                Version No: 4.3.......");
		belmebexLogger.debug("***************************************************************************");

		// The first argument, if any, is the configuration file; otherwise
		// HTTPTradingServer.properties in the working directory is used.
		if (args.length >= 1) {
			belmebexLogger.debug("Configuration FileName = " + args[0]);
			server = new HTTPTradingServer(null, args[0]);
		} else {
			server = new HTTPTradingServer(null,
					"HTTPTradingServer.properties");
		}
	}

	public IniReader getIniReader() {
		return iniReader;
	}

	/**
	 * Lets RespondToConnect pass the outer server, since this inside the inner class refers to the
	 * handler.
	 */
	private HTTPTradingServer getServerObj() {
		return this;
	}

}
