/*
 * Runs a background thread that receives UDP datagrams on a configured port, turns each into a
 * Response through TradeAnywhereTradingMessage, and writes it to the output that broadcastMap
 * holds under the message's user name, trimmed and upper-cased. initialize must run first, and it
 * starts the thread only when the map is non-null. Delivery holds the broadcastMap lock, and an
 * entry is removed when writing to it fails. Each received packet is counted, and the count is
 * passed to feedDistributor when one is set.
 */
package com.belmebex.tradeanywhere.messaging;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.FeedConnect;
import com.belmebex.tradeanywhere.httptradingserver.HTTPTradingServer;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingapi.TradingMessageRelayer;
import com.belmebex.tradeanywhere.tradingapi.TradingOutputStream;
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;
import com.belmebex.util.BelmebexLogger;

import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Calendar;
import java.util.HashMap;

public class UDPMessageRelayer extends TradingMessageRelayer{
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(UDPMessageRelayer.class);
	private int recvPort;
	private int numberOfPackets=0;
	private HashMap broadcastMap;
	private HashMap<String, HashMap<String, FeedConnect>> branchMap;
	private Thread t;
	private boolean running = true;
	private HTTPTradingServer feedDistributor;

	@Override
	public void initialize(int port, HashMap map, HashMap<String, HashMap<String, FeedConnect>> branchMap,HTTPTradingServer distributor) {

		recvPort = port;

		// With a null map the thread is never started, so no packets are received.
		if (map == null) {
			belmebexLogger.warn("Fatal Error: Broadcast Map is not declared");
			return;
		}
		this.feedDistributor = distributor;
		this.broadcastMap = map;
		this.branchMap = branchMap;
		t = new Thread(this, "Broadcast Relayer Thread.");
		t.start();
	}

	synchronized boolean isRunning() {
		return running;
	}

	synchronized void setRunning(boolean on) {
		running = on;
	}

	@Override
	public synchronized void stop() {
		// The loop checks the flag only between receives, so the join can wait up to the 10-second
		// socket timeout.
		running = false;

		try {
			t.join();
			t.stop();
		} catch (Exception e) {
		}
	}

	@Override
	public void run() {
		DatagramSocket input = null;
		DatagramPacket packet = null;
		int bufferSize= 5*1024;
		try {
			input = new DatagramSocket(recvPort);

			// The timeout makes receive throw SocketTimeoutException, an InterruptedIOException,
			// so the loop rechecks running at least every 10 seconds.
			input.setSoTimeout(10000);
			while (running) {
				try {
					// A fresh buffer is needed per packet because addToBuffer gets the whole
					// 5120-byte array, not trimmed to the packet length. Larger datagrams are
					// truncated.
					byte[] buffer=new byte[bufferSize];
					packet = new DatagramPacket(buffer, buffer.length);
					input.receive(packet);
					numberOfPackets++;
					if(feedDistributor!=null){
						feedDistributor.updateUserControls(HTTPTradingServer.TRADEMESSAGES,numberOfPackets);
					}					
					addToBuffer(buffer);

				} catch (InterruptedIOException e) {
					// A timeout with no data is expected, so the loop simply continues.
					packet =null;
				} catch (RuntimeException e) {
					// A failure on one packet is logged and does not stop the loop.
					belmebexLogger.warn("Error processing Trade Message packet: " + e.getLocalizedMessage());
				}
			}
		} catch (Exception e) {
			// Reached when the socket cannot be opened or a checked exception escapes, which ends
			// the thread.
			belmebexLogger.warn("Fatal Error: Exiting the Trade Message Relayer ... Restart: " + e.getLocalizedMessage());
		}
		try {
			input.close();
		} catch (Exception ee) {
		}
	}

	@Override
	public Response processPacket(byte[] pac) {
		TradeAnywhereTradingMessage tm = new TradeAnywhereTradingMessage();
		return tm.processPacket(pac);
	}

	private byte[] makeBroadcastPacket(String text) {
		final byte  STARTOFPACKET=25;
		final byte ENDOFPACKET=26;
		byte [] delimiters={STARTOFPACKET,ENDOFPACKET};
		// Tilde separates the date, time and title fields, so it is removed from the text.
		text = text.replace('~', ' ');
		Calendar dt = Calendar.getInstance();
		String message = "5^1 " + dt.get(Calendar.DAY_OF_MONTH) + "/" + (dt.get(Calendar.MONTH)+1) + "/" + dt.get(Calendar.YEAR) + "~" + dt.get(Calendar.HOUR) + ":" +
		dt.get(Calendar.MINUTE) + ":" + dt.get(Calendar.SECOND) + "~" + "Trading Messages$" + text + "^";
		message =new String (delimiters,0,1)+message.length()+"^"+message+new String(delimiters,1,1);
		return message.getBytes();
	}

	public void addToBuffer(byte[] dataPkt) {
		TradingOutputStream objWriter = null;
		Response response;
		// Packets that parse to null are dropped.
		if ((response=processPacket(dataPkt)) == null) {
			return;
		}
		Object outObj;
		synchronized (broadcastMap){
			
			
			
			// Users with no entry get nothing, although the final debug line still logs them.
			if ((outObj = broadcastMap.get(((TradeAnywhereTradingMessage)response.getObject()).getUser().trim().toUpperCase())) != null) {

				if (outObj instanceof TradingOutputStream) {
					objWriter = (TradingOutputStream) outObj;
					synchronized (objWriter) {
						try {
							belmebexLogger.debug("Writing the TradeMessage Object ");
							// ASCII streams get the message's string form, and other
							// TradingOutputStreams get the whole Response object.
							if (objWriter.isAscii()) {
								Object obj =  response.getObject();
								
									try {
										if (obj instanceof TradeAnywhereTradingMessage) {
											String data = (((TradeAnywhereTradingMessage)obj).getString((TradeAnywhereTradingMessage)obj));
											if (data != null) {
												objWriter.writeString(data);
											}
										} else {
											belmebexLogger.debug("Object is not of TradeAnywhereTradingMessage");
											belmebexLogger.debug(obj.toString());
										}
									} catch (Exception e) {
										System.out.println(e);
										// Returns before the flush, so nothing is flushed for this
										// message.
										return;
									}
								
							} else {
								objWriter.writeObject(response);
							}
							objWriter.flush();
							if (response.getObject() instanceof TradeAnywhereTradingMessage) {
								String tmpMsg = ((TradeAnywhereTradingMessage)response.getObject()).getDisplayMessage();
								if (tmpMsg != null) {
									if (tmpMsg.trim().length() > 0) {
										belmebexLogger.debug(tmpMsg + " - sent successfully");
									}
								}
							}
						} catch (Exception e) {
							// Any write or flush failure drops the user's entry, so later messages
							// for that user are skipped until it is re-registered.
							broadcastMap.remove(((TradeAnywhereTradingMessage)response.getObject()).getUser().trim().toUpperCase());
						}
					}

				} else {
					// Plain streams receive only a framed, non-empty display message.
					if (((TradeAnywhereTradingMessage)response.getObject()).getDisplayMessage() != null) {
						if (((TradeAnywhereTradingMessage)response.getObject()).getDisplayMessage().length() > 0) {
							synchronized (outObj) {
								try {
									((OutputStream) outObj).write(makeBroadcastPacket(((TradeAnywhereTradingMessage)response.getObject()).getDisplayMessage()));
									((OutputStream) outObj).flush();
								} catch (Exception e) {
									broadcastMap.remove(((TradeAnywhereTradingMessage)response.getObject()).getUser().trim().toUpperCase());
								}
							}
						}
					}
				}
			}

			
			belmebexLogger.debug("Sent message for user : " + ((TradeAnywhereTradingMessage)response.getObject()).getUser());
		}
		
	}
}
