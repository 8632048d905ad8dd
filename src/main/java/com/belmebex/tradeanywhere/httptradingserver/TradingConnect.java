package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Login;
import com.belmebex.tradeanywhere.tradingapi.MessageObject;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingapi.TradingInputStream;
import com.belmebex.tradeanywhere.tradingapi.TradingOutputStream;
import com.belmebex.util.BelmebexLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One trading session on one socket. initialize reads the settings and builds the thread, and
 * start runs it. run then reads request objects, executes them and writes the responses until the
 * session ends.
 */
public class TradingConnect extends FeedConnect implements BufferInterface {
	// Application Logger
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(TradingConnect.class);

	/**
	 * It will be off FinalExecution Class type.
	 */
	protected FinalExecution execution;

	/**
	 * It will be Trading Connect Timeout.
	 */
	protected int tradingTimeOut;

	/**
	 * It will be having the Time and Date of the logged in user.
	 */
	protected Calendar startTime;

	protected TradingOutputStream output = null;

	protected TradingInputStream input = null;

	protected Login loginDetails = null;

	private ObjectOutputStream oOutput = null;

	private ObjectInputStream iInput = null;

	protected String encryptionType = "None";

	protected String compression = null;

	private final long yieldTimeOut = 1000;

	private int TradingConnectTimeOut = 1000;

	private boolean isLogin = false;

	private MessageObject mObject = null;

	protected boolean isEncoded = true;

	private boolean isLogTradeMessageEnabled = false;

	public void initialize(String userID, String password,
			ParseHTTPRequest request, FinalExecution exec, Socket socket,
			int TradingTimeOut, String encryptionType, String compression,
			IniReader iniReader) {
		execution = exec;
		sendSocket = socket;
		isFeedOnly = false;
		tradingTimeOut = TradingTimeOut;
		// TradingConnectTimeOut is in milliseconds. It serves as both the socket read timeout and
		// the idle limit in run. A non-numeric value throws NumberFormatException out of
		// initialize.
		String tmp = iniReader.getParameter("TradingConnectTimeOut");
		String tmp1=null;
		if (tmp != null && tmp.trim().length() > 0)
			TradingConnectTimeOut = Integer.parseInt(tmp.trim());
		if (encryptionType != null && encryptionType.length() > 0)
			this.encryptionType = encryptionType;
		
		tmp1 = iniReader.getParameter("LOGTRADEMESSAGES");
		if (tmp1 != null && tmp1.trim().length() > 0)
			isLogTradeMessageEnabled = tmp1.equalsIgnoreCase("TRUE");
		this.compression = compression;
		String encoding = iniReader.getParameter("ENCODING");
		if (encoding != null && encoding.equalsIgnoreCase("FALSE"))
			isEncoded = false;
		// When init fails, the socket is closed and no thread is created, so start must only be
		// called after a successful initialize.
		if (!init(userID, password, request, "TCP", null, isFeedOnly)) {
			try {
				sendSocket.close();
			} catch (Exception e) {
			}
			return;
		}
		t = new Thread(this, "Trading Connect Thread.");
	}

	public void start() {
		t.start();
	}

	/**
	 * Writes are serialized on output, the same stream object that is stored in broadcastMap for
	 * this user. Each array element goes out as its own Response, with the parent's error code and
	 * an empty message. Queued messages are drained between elements, and a single flush follows
	 * the whole batch.
	 */
	protected void writeResponse(Response response) throws Exception {
		synchronized (output) {
			// array responses are sent one element at a time
			if(response.isArrayValuesInside()) {
				for(int i = 0;i < response.getArrayCount(); i++) {
					Response res = new Response(response.getErrorCode(), "", response.getArrayObject(i));
					output.writeObject(res);
					try {
						Thread.sleep(IniReader.delay);
					} catch (Exception ex) {
					}
					clearBuffer();
				}
			}
			else {
				output.writeObject(response);
			}
			output.flush();
		}
	}

	/**
	 * Returns false to end the session. That happens when there is no execution, when the response
	 * is null (after an error response with code Integer.MAX_VALUE is sent), on a LOGOUT, or on a
	 * failed login. Non-login objects always return true once answered.
	 */
	public synchronized boolean executeOperation(Object obj) throws Exception {
		Response response = null;
		if (execution != null) {
			startTime = Calendar.getInstance();
			if (obj instanceof Login) {
				((Login) obj).setClientIPAddress(clientIPAddress);
			}
			response = execution.executeOperations(obj, iInput, oOutput, this);

			if (response != null) {
				writeResponse(response);
				if (obj instanceof Login) {
					loginDetails = (Login) obj;
					// A nonzero error code on ChangePassword, TradePassword or GeneratePassword
					// does not end the session. Those actions continue through the bookkeeping
					// below.
					if (response.getErrorCode() != 0
							&& !loginDetails.getAction().equalsIgnoreCase(
									"ChangePassword")
							&& !loginDetails.getAction().equalsIgnoreCase(
									"TradePassword")
									&& !loginDetails.getAction().equalsIgnoreCase(
											"GeneratePassword")) {
						isLogin = false;
						return isLogin;
					}
					if (loginDetails.getAction().equalsIgnoreCase("LOGOUT")) {
						isLogin = false;
						// remove if any message exist in message map.
						if (messageMap != null) {
							synchronized (messageMap) {
								messageMap.remove(user.trim().toUpperCase());
							}
						}
					} else {
						isLogin = true;
					}

					// put this class instance along with the responseWriter
					// object in the broadcastMap
					if (broadcastMap != null) {
						// Any stream registered earlier for this user is replaced, so broadcasts
						// go to the newest session.
						synchronized (broadcastMap) {
							String key = user.trim().toUpperCase();
							if (broadcastMap.containsKey(key))
								broadcastMap.remove(key);
							broadcastMap.put(key, output);
						}
					}
					// put this class instance in the branchMap
					if (branchMap != null) {
						synchronized (branchMap) {
							String key = loginDetails.branchCode;
							if (key != null) {
								// interpret the broadcast key as uppercase
								key = key.toUpperCase();
								// Now get the ref. of class with it's branch
								// code
								HashMap<String, FeedConnect> userList = branchMap
										.get(key);
								// If the Login is unsuccessful ... remove this
								// object from the branchMap
								if (isLogin == false) {
									// search for this entry if any, in all the
									// entries in branchMap
									Iterator<String> iterator = branchMap.keySet()
											.iterator();
									// Only the first branch holding the user is cleared. A user
									// listed under several branches stays in the others.
									while (iterator.hasNext()) {
										String branchName = iterator.next();
										userList = branchMap.get(branchName);
										if (userList.containsKey(user.trim().toUpperCase())) {
											userList.remove(user.trim().toUpperCase());
											belmebexLogger
											.info(
													(user
															+ " user entry has been removed from the Branch Map : "
															+ branchName)); 
											// this is the control flow ... don't alter w/o
											// care
											break;
										}
									}
								} else if (userList == null) {
									userList = new HashMap<String, FeedConnect>();
									userList.put(user.trim().toUpperCase(), this);
									belmebexLogger
									.debug(
											(user
													+ " user entry has been added into the Branch Map : "
													+ key));
									branchMap
									.put(key,userList); 
								} else {
									// A fresh login stops the user's earlier session in this
									// branch. Either way, this instance then takes the user's
									// slot.
									if (!loginDetails.getAction().equalsIgnoreCase(
											"ChangePassword") && !loginDetails.getAction().equalsIgnoreCase(
											"TradePassword") && !loginDetails.getAction().equalsIgnoreCase(
													"GeneratePassword")&& userList.containsKey(user.trim().toUpperCase())) {
										FeedConnect feedConnect = userList.get(user
												.trim().toUpperCase());
										feedConnect.stop();
										userList.remove(feedConnect.user.trim()
												.toUpperCase());
										belmebexLogger
										.debug(("Previous Trading Connect Stopped the Thread for : " + user));
									}
									userList.put(user.trim().toUpperCase(), this);
									belmebexLogger
									.debug(
											(user
													+ " user entry has been added into the Branch Map : "
													+ key));
								}
							}
						}
					}
					// Each successful login starts an empty MessageObject, which discards anything
					// queued for the user before.
					if(messageMap != null && isLogin) {
						synchronized (messageMap) {
							if (messageMap.containsKey(user.trim().toUpperCase())) {
								messageMap.remove(user.trim().toUpperCase());
							}
							MessageObject msgObj = new MessageObject(user.trim().toUpperCase());
							messageMap.put(user.trim().toUpperCase(), msgObj);
						}
					}
					return isLogin;
				} else {
					return true;
				}
			} else {
				writeResponse(new Response(
						Integer.MAX_VALUE,
						"Unidentifed error on server .. disconnecting from server",
						null));
				return false;
			}
		} else {
			return false;
		}
	}

	public void run() {
		int isAliveCount = 0;

		try {
			// Reads happen only when available() reports data, so the idle limit is enforced by
			// counting 5 ms sleeps. With the default of 1000, about 200 empty polls raise the
			// timeout.
			sendSocket.setSoTimeout(TradingConnectTimeOut);
			OutputStream outStream = sendSocket.getOutputStream();
			InputStream inStream = sendSocket.getInputStream();

			belmebexLogger
			.debug("Trading Connect: At the beginning of run.");

			
			
			if (isEncoded) {
					output = new TradingOutputStream(outStream, encryptionType,
							compression);
					input = new TradingInputStream(inStream, encryptionType,
							compression);
				} else {
					output = new TradingOutputStream(outStream, encryptionType,
							compression, false, false);
					input = new TradingInputStream(inStream, encryptionType,
							compression, false);
				}
			setRunnable(true);
			// The HTTP OK header and the success line are written raw to the socket, bypassing the
			// TradingOutputStream.
			String response = ParseHTTPRequest.getOkResponse("");
			response += "300^Trading Connection Success$";
			outStream.write(response.getBytes());
			belmebexLogger.info(user + " TradingConnect Successfull.");
			startTime = Calendar.getInstance();
			long isAliveTime = 0;

			// following while loop will execute user specific queries
			while (isRunning()) {
				try {
					// check user specific Read buffer
					clearBuffer();

					// read the stream and execute it
					Object obj = null;
					if (input.available() > 0) {
						obj = input.readObject();

						// update last packet recevied time
						startTime = Calendar.getInstance();
						isAliveTime = 0;

						// parsed object need to be executed ..and it's
						// response will be posted
						if (!executeOperation(obj)) {
							break;
						}
					}
					// If the input stream does not have any data to be read,
					// then we
					// sleep for 5ms and then write whatever relay has to be
					// written
					else {
						Thread.currentThread().sleep(5);

						isAliveTime += 5;
						if (isAliveTime > TradingConnectTimeOut) {
							throw new InterruptedIOException();
						}
					}
				}
				// There will be timeout exception .. if there is no data to be
				// read recevied for specific
				// time value
				catch (InterruptedIOException e) {

					isAliveTime = 0;

					// If there is timeout .. check for trading session timeout
					// :IsAlive timeout
					if (tradingTimeOut > 0) {
						// tradingTimeOut is in minutes and counts from the last received object or
						// executed operation. For example, a value of 30 ends a session that has
						// been idle for more than 30 minutes. Zero or less disables it.
						Calendar endTime = Calendar.getInstance();
						endTime.add(endTime.MINUTE, -tradingTimeOut);

						if (endTime.after(startTime)) {
							writeResponse(new Response(
									10,
									"Trading session timeout .. disconnecting from server",
									null));
							throw new Exception("Trading Time Out Expired");
						}
					}

					// do this ever so often
					if (isAliveCount > 10) {
						Response isAlive = new Response(0,"",null);
						isAlive.setIsAliveResponse(true);
						writeResponse(isAlive);
						isAliveCount = 0;
					} else {
						++isAliveCount;
					}
				}
			}
		} catch (Exception e) {
			belmebexLogger.warn("Trading Connect Exception. "
					+ e.getLocalizedMessage());
			// Any exception lands here, including the session timeout. If a Login object was ever
			// processed, the user is dropped from the maps and a LOGOUT is executed. The LOGOUT
			// response is not sent.
			if (loginDetails != null) {
				// remove the entry from broadcast Map if login details are
				// available and
				// UserBroadCastList is instantiate
				if (broadcastMap != null) {
					synchronized (broadcastMap) {
						broadcastMap.remove(user.trim().toUpperCase());
					}
				}

				// remove this user info from Message Map
				if(messageMap != null)
					messageMap.remove(user.toUpperCase());

				// remove the user from Master Table in case logout fails
				loginDetails.setAction("LOGOUT");
				execution.executeOperations(loginDetails, iInput, oOutput, this);
			}
		}

		// if this object is login ... then remove the entry from broadcast
		// Map if login details are available and UserBroadCastList is
		// instantiate
		if (broadcastMap != null && isLogin) {
			synchronized (broadcastMap) {
				String key = user.trim().toUpperCase();
				// The entry is removed only if it still holds this session's stream, so a newer
				// login for the same user keeps its entry.
				if (broadcastMap.get(key) == output)
					broadcastMap.remove(key);
			}
		}

		// close the reader, the writer and the socket
		try {
			if (oOutput != null)
				oOutput.close();
			oOutput = null;
			if (iInput != null)
				iInput.close();
			iInput = null;
			if (output != null)
				output.close();
			output = null;
			if (input != null)
				input.close();
			input = null;
			if (sendSocket != null)
				sendSocket.close();
			sendSocket = null;
		} catch (Exception e) {
			belmebexLogger
			.warn("Trading Connect exception in close socket after the while loop."
					+ e.getLocalizedMessage());
		}

		stop();
		belmebexLogger
		.debug("Trading Connect Stopped the Thread");
	}

	/**
	 * The trading connection accepts no general commands.
	 */
	public void processInstruction(String command, String parameters) {
		// no explicit general command supported
	}

	// Sending Message.
	public void clearBuffer() {
		// Sends queued messages for this user for at most yieldTimeOut (1000 ms) per call, with a
		// 1 ms pause between packets. This way a long queue cannot hold up the reading of
		// requests. Null entries are skipped.
		try {
			Object fPkt = null;
			long yieldTime = new Date().getTime();
			if(messageMap != null && messageMap.containsKey(user.toUpperCase())) {
				mObject = (MessageObject) messageMap.get(user.toUpperCase());
				while (mObject.getSize() > 0) {
					if (new Date().getTime() - yieldTime > yieldTimeOut) {
						break;
					}
					fPkt = null;
					fPkt = mObject.get();
					if (fPkt == null)
						continue;
					try {
						if(isLogTradeMessageEnabled) belmebexLogger.info("Reverse message has been successfully sent for user: "+ user.toUpperCase() + " [ " + ((Response)fPkt).getMessage() + " ] ");
						output.writeObject((Response) fPkt);
						numberOfPacketsSent++;
					} catch (IOException ioe) {
						// On a write failure, the stream is flushed and the packet is retried once
						// after two 100 ms pauses. If the retry fails, the packet counts as
						// dropped and this drain ends. If the socket is already closed, no retry
						// is made and the packet is counted neither sent nor dropped.
						belmebexLogger
						.warn("Exception while clearing Trading Message Buffer for User "
								+ user + " " + ioe.getLocalizedMessage());
						try {
							if (sendSocket != null && !sendSocket.isClosed()) {
								try {
									if (output != null) {
										try {
											Thread.currentThread().sleep(100);
										} catch(Exception ex) {}
										output.flush();
									}
								} catch (Exception ex) {
									belmebexLogger
											.warn("Exception occured while Flushing the OutPut Stream for User "
													+ user
													+ " "
													+ ex.getLocalizedMessage());
								}
								try {
									Thread.currentThread().sleep(100);
								} catch(Exception ex) {}
								output.writeObject((Response) fPkt);
								belmebexLogger
										.info("Reverse message has been successfully sent in Second attempt to user: "
												+ user);
								numberOfPacketsSent++;
							}
						} catch (Exception ex) {
							// second attempt failed too, the data is dropped
							numberOfPacketsDropped++;
							throw ex;
						}
					}
					try {
						Thread.currentThread().sleep(1);
					} catch (Exception ignored) {
					}
				}
			}
		} catch (Exception e) {
			belmebexLogger
					.warn("Could not clear Trading Message Buffer for user : "
							+ user + "<Exception : " + e.getLocalizedMessage()
							+ ">");
		}
	}// end clearBuffer method

	/**
	 * These streams are passed to every executeOperations call and closed when run ends. Until
	 * they are set, null is passed.
	 */
	public ObjectOutputStream getOOutput() {
		return oOutput;
	}

	public void setOOutput(ObjectOutputStream output) {
		oOutput = output;
	}

	public ObjectInputStream getIInput() {
		return iInput;
	}

	public void setIInput(ObjectInputStream input) {
		iInput = input;
	}
}// end of TradingConnect Class
