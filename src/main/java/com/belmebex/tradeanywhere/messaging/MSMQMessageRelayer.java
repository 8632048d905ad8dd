/*
 * Receives trade messages from one message queue on a background thread and routes each to
 * connected users. initialize builds the queue path, opens the queue and reads two flags from the
 * server's ini settings, then starts the thread running run. run blocks on the queue, trims each
 * text and passes it to addToBuffer, which parses it with processPacket and hands the response to
 * per-user message objects or to the live connection's buffer. The running flag, read by run and
 * cleared by stop, is the only shutdown signal, and reconnect replaces the queue in place after a
 * receive error.
 */
package com.belmebex.tradeanywhere.messaging;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.msmq.Message;
import com.belmebex.msmq.MessageQueueException;
import com.belmebex.msmq.Queue;
import com.belmebex.tradeanywhere.httptradingserver.FeedConnect;
import com.belmebex.tradeanywhere.httptradingserver.FinalPacket;
import com.belmebex.tradeanywhere.httptradingserver.HTTPTradingServer;
import com.belmebex.tradeanywhere.httptradingserver.IniReader;
import com.belmebex.tradeanywhere.tradingapi.MessageObject;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingapi.TradingMessageRelayer;
import com.belmebex.tradeanywhere.tradingapi.TradingOutputStream;
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;
import com.belmebex.util.BelmebexLogger;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class MSMQMessageRelayer extends TradingMessageRelayer {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
	.getBelmebexLogger(MSMQMessageRelayer.class);

	/**
	 * Counts packets seen by addToBuffer and broadcastPacket; the new total goes to the server's
	 * user controls after each increment.
	 */
	private int numberOfPackets = 0;

	/**
	 * Maps a trimmed, upper-cased user name to that user's output stream; broadcastPacket removes
	 * an entry when writing to it fails.
	 */
	private HashMap broadcastMap;

	/**
	 * Maps an upper-cased group name to the users in that group; addToBuffer iterates its keys for
	 * group messages.
	 */
	private HashMap<String, HashMap<String, FeedConnect>> branchMap;

	private Thread t;

	private boolean running = true;

	private Queue queue;

	private String fullQueueName = null;

	private long queueTimeOut = 0L;

	private IniReader iniReader;

	/**
	 * Stays false unless the ini value equals "True" ignoring case, so a missing or other value
	 * leaves it off.
	 */
	private boolean logTradeMessages = false;

	private boolean isMarginPacket = false;

	public void initialize(String hostName, String queueName, HashMap bMap,
			HashMap<String, HashMap<String, FeedConnect>> branchMap,
			HTTPTradingServer fd,long timeOut) {

		this.queueName = queueName;

		queueTimeOut = timeOut;

		iniReader = fd.getIniReader();

		String tmp = iniReader.getParameter("LOGTRADEMESSAGES");

		if (tmp != null && tmp.equalsIgnoreCase("True")) {
			logTradeMessages = Boolean.parseBoolean(tmp);
		}

		String tmp1 = iniReader.getParameter("ISMARGINPACKET");
		if (tmp1 != null && tmp1.equalsIgnoreCase("True")) {
			isMarginPacket = Boolean.parseBoolean(tmp1);
		}

		// If the queue cannot be opened, the method returns before the thread exists, so stop
		// would then have no thread to join.
		try {
			this.fullQueueName = getQueueFullName(hostName, queueName);
			queue = new Queue(fullQueueName);
		} catch (Exception OpenEx) {
			belmebexLogger.error("Queue cannot be opened");
			return;
		}

		// A null broadcast map leaves the queue open but starts no reader thread.
		if (bMap == null) {
			return;
		}
		this.feedDistributor = fd;
		this.broadcastMap = bMap;
		this.branchMap = branchMap;

		// The thread starts only after every field run and addToBuffer use has been set.
		t = new Thread(this, "Broadcast Relayer Thread.");
		t.start();
		belmebexLogger.info("Queue "+queueName+" initialized successfully");
	}

	/**
	 * Builds a direct queue path, for example host "srv" with queue "orders" gives
	 * DIRECT=OS:srv\orders, a host whose first character is '1' to '9' switches OS to TCP, and a
	 * null or empty host becomes ".".
	 */
	private String getQueueFullName(String hostname, String queueShortName) {
		char c[];
		String h1 = hostname;
		String a1 = "OS";
		if (h1 == null || h1.equals("")) {
			h1 = ".";
		}
		c = h1.toCharArray();
		// Host names starting with a digit are treated as IP addresses
		if (c[0] >= 49 && c[0] <= 57) {
			a1 = "TCP";
		}
		return "DIRECT=" + a1 + ":" + h1 + "\\" + queueShortName;
	}

	synchronized boolean isRunning() {
		return running;
	}

	synchronized void setRunning(boolean On) {
		this.running = On;
	}

	/**
	 * Holds this object's lock while joining; run reads the field directly rather than through the
	 * synchronized isRunning, so the loop can still see the change and exit within one receive
	 * timeout.
	 */
	public synchronized void stop() {
		running = false;
		try {
			t.join();
			t.stop();
		} catch (Exception e) {
			belmebexLogger.error("Exception in MSMQMessageRelayer:stop()");
			e.printStackTrace();
		}
	}

	public void run() {
		Message msg;
		char magicChar = (char) 52428;
		int i, j;

		String RevMessage = null;
		if (queue != null) {
			while (running) {
				try {
					// Waits at most 1000 ms, so the loop rechecks running about once a second even
					// when the queue is idle.
					msg = queue.receive(this.fullQueueName, 1000);
					RevMessage = msg.getMessage();
					// Cut the message off at the padding marker
					j = RevMessage.indexOf(magicChar);
					if (j != -1) {
						RevMessage = RevMessage.substring(0, j);
					}
					addToBuffer(RevMessage);
				} catch (MessageQueueException e) {
					// A timeout only means no message arrived, so the loop goes round again
					// without reconnecting.
					if (MessageQueueException.HrToString(e.hresult).toString()
							.equalsIgnoreCase("MQ_ERROR_IO_TIMEOUT")) {
						continue;
					}
					belmebexLogger.error("Exception in MSMQMessageRelayer:run()");
					// Any other queue error blocks this thread inside reconnect until the queue
					// reopens.
					reconnect(System.currentTimeMillis());
				} catch (RuntimeException e) {
					// Runtime failures while handling one message are logged and the loop carries
					// on with the next message.
					belmebexLogger.error("Exception in MSMQMessageRelayer:run() while processing message");
					e.printStackTrace();
				}
			}
		}
		return;
	}

	/**
	 * Closes the old queue, then keeps trying to open a new one every 100 ms with no retry limit,
	 * and returns only once it succeeds.
	 */
	private void reconnect(long disconnectionTime) {
		belmebexLogger.error("Connection To Queue is Terminated due to Network Probelm");

		while (true) {
			try {
				if (null != queue) {
					queue.close();
					queue = null;
				}
				queue = new Queue(fullQueueName);
				belmebexLogger.info("Reverse message queue has been re-initialized successfully. "
						+ fullQueueName);
				break;
			} catch (Exception OpenEx) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				belmebexLogger.error("Exception in MSMQMessageRelayer:reconnect()");
			}

		}
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	/**
	 * Sends one parsed message straight to the user's stream in broadcastMap, synchronizing on
	 * that stream so writes from other threads do not interleave. A TradingOutputStream gets
	 * either the message's string form or the whole response, depending on isAscii; a plain
	 * OutputStream gets only a framed display message, and only when that text is non-empty.
	 */
	private void broadcastPacket(String message) {
		Response response = null;
		TradingOutputStream objWriter = null;
		try {
			this.numberOfPackets++;
			if (this.feedDistributor != null) {
				feedDistributor.updateUserControls(HTTPTradingServer.TRADEMESSAGES, this.numberOfPackets);
			}
			if ((response = processPacket(message.getBytes())) == null) {
				return;
			}
			// The lookup key is the message user trimmed and upper-cased, matching how the map is
			// keyed.
			Object outObj = this.broadcastMap.get(((TradeAnywhereTradingMessage) response
					.getObject()).getUser().trim().toUpperCase());
			if (outObj != null) {
				if (outObj instanceof TradingOutputStream) {
					objWriter = (TradingOutputStream) outObj;
					synchronized (objWriter) {
						try {
							belmebexLogger.debug("Writing the TradeMessage Object ");
							if(objWriter.isAscii()){
								Object obj = response.getObject();
								try {
									if(obj instanceof TradeAnywhereTradingMessage){
										objWriter.writeString(((TradeAnywhereTradingMessage)obj).getString((TradeAnywhereTradingMessage)obj));
										belmebexLogger.info("Sent message for user : " + ((TradeAnywhereTradingMessage)response.getObject())
												.getUser().trim().toUpperCase());
									}else{
										belmebexLogger.debug("Object is not of TradeAnywhereTradingMessage");
										belmebexLogger.debug(obj.toString());
									}
								} catch (Exception e) {
									belmebexLogger.warn("Exception in MSMQMessageRelayer:broadcastPacket() catch:1");
									e.printStackTrace();
								}
							}else{
								objWriter.writeObject(response);
								belmebexLogger.info("Sent message for user : " + ((TradeAnywhereTradingMessage)response.getObject())
										.getUser().trim().toUpperCase());
							}
							objWriter.flush();
							if(response.getObject() instanceof TradeAnywhereTradingMessage){
								String tmpMsg = ((TradeAnywhereTradingMessage)response.getObject()).getDisplayMessage();
								if(tmpMsg!=null && tmpMsg.trim().length() > 0 ){
									belmebexLogger.info(tmpMsg +" - sent successfully");
								}
							}
						} catch (Exception e) {
							belmebexLogger
							.error("Exception in MSMQMessageRelayer:broadcastPacket() catch:2");
							e.printStackTrace();
							// A failed write drops the user from the map, so later messages for
							// that user are skipped.
							this.broadcastMap
							.remove(((TradeAnywhereTradingMessage) response
									.getObject()).getUser().trim().toUpperCase());
						}
					}
					return;
				}
				if (((TradeAnywhereTradingMessage) response.getObject()).getDisplayMessage() != null
						&& ((TradeAnywhereTradingMessage) response.getObject())
						.getDisplayMessage().length() > 0) {
					synchronized (outObj) {
						try {
							((OutputStream) outObj)
							.write(makeBroadcastPacket(((TradeAnywhereTradingMessage) response
									.getObject()).getDisplayMessage()));
							((OutputStream) outObj).flush();
						} catch (Exception e) {
							belmebexLogger
							.error("Exception in MSMQMessageRelayer:broadcastPacket() catch:3");
							e.printStackTrace();
							this.broadcastMap
							.remove(((TradeAnywhereTradingMessage) response
									.getObject()).getUser().trim().toUpperCase());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			belmebexLogger
			.error("Exception in MSMQMessageRelayer:broadcastPacket() catch:4"
					+ e.getLocalizedMessage());
			belmebexLogger
			.fatal("Fatal Error: Exiting the Trade Message Queue Relayer"
					+ e.getLocalizedMessage());
			return;
		}
	}

	/**
	 * Builds a new parser for each packet, carrying the margin flag read during initialize.
	 */
	public Response processPacket(byte[] pac) {
		TradeAnywhereTradingMessage tm = new TradeAnywhereTradingMessage(this.isMarginPacket);
		return tm.processPacket(pac);
	}

	/**
	 * Frames a display text with start byte 25 and end byte 26 around a length and body, for
	 * example text "a~b" becomes body "5^1 d/m/yyyy~h:m:s~Trading Messages$a b^" and then 25, the
	 * body length, "^", the body and 26.
	 */
	private byte[] makeBroadcastPacket(String Message) {

		byte STARTOFPACKET = 25;
		byte ENDOFPACKET = 26;
		byte[] SOHETX = { STARTOFPACKET, ENDOFPACKET };

		// Tildes separate the header fields, so any tilde inside the text is turned into a space.
		Message = Message.replace('~', ' ');
		Calendar dt = Calendar.getInstance();
		// The month is zero-based in Calendar, hence the +1, and HOUR is the 12-hour clock value.
		String message = "5^1 " + dt.get(Calendar.DAY_OF_MONTH) + "/"
		+ (dt.get(Calendar.MONTH) + 1) + "/"
		+ dt.get(Calendar.YEAR) + "~"
		+ dt.get(Calendar.HOUR) + ":" + dt.get(Calendar.MINUTE)
		+ ":" + dt.get(Calendar.SECOND) + "~" + "Trading Messages" + "$"
		+ Message + "^";

		// The length counts the characters of the body alone, without the framing bytes, the
		// digits or the caret.
		message = new String(SOHETX, 0, 1) + message.length() + "^"
		+ message + new String(SOHETX, 1, 1);
		return message.getBytes();
	}



	/**
	 * Routes one queue message by its group: a group other than "*" copies the response to every
	 * member's message object found in messageMap, while "*" targets only the message's own user.
	 * A response of null from processPacket drops the message.
	 */
	public void addToBuffer(String dataPkt) {
		Response response;
		TradeAnywhereTradingMessage tradingMessage = null;
		MessageObject mObject = null;
		Object messageObj = null;
		HashMap<String, FeedConnect> userList=null;

		this.numberOfPackets++;
		if(this.logTradeMessages){
			belmebexLogger.debug("Reverse Messages picked from queue-->" + dataPkt);
		}
		if (this.feedDistributor != null) {
			feedDistributor.updateUserControls(HTTPTradingServer.TRADEMESSAGES, this.numberOfPackets);
		}
		if ((response = processPacket(dataPkt.getBytes())) != null) {
			tradingMessage = (TradeAnywhereTradingMessage) response.getObject();
			if(!tradingMessage.group.equals("*")){
				// An unknown group drops the message silently.
				userList = branchMap.get(tradingMessage.group.toUpperCase());
				if(userList == null ){
					return;
				}
				Iterator<String> itr = userList.keySet().iterator();
				while(itr.hasNext()){
					String userKey = itr.next();
					// messageMap is inherited and may be null, in which case group members receive
					// nothing.
					if(this.messageMap!=null){
						messageObj = this.messageMap.get(userKey);
						if(messageObj!=null){
							mObject = (MessageObject) messageObj;
							mObject.put(response);
						}
					}
				}
			}else{
				FeedConnect fC;
                if (null != this.messageMap) {
                     // A user with a message object gets the whole response there, and the
                     // live-connection path below is skipped.
                     Object obj=this.messageMap.get(tradingMessage.getUser().toUpperCase());
                     if (null != obj) {
                           mObject = (MessageObject) obj;
                           mObject.put(response);
                           return;
                     }
                }
				// With no message object, the display text is framed and queued on the user's live
				// connection, and it is dropped if findLiveUser finds no connection.
				if((fC=feedDistributor.findLiveUser(tradingMessage.getUser(),true))==null){
					return;
				}
				byte[] finalBuffer;
				finalBuffer=makeBroadcastPacket(tradingMessage.getDisplayMessage());
				FinalPacket finalPkt =  new FinalPacket(Long.MAX_VALUE,tradingMessage.getUser(), "*", "*", finalBuffer, finalBuffer.length);
				fC.addToBuffer(finalPkt);
			}

		}
	}

}
