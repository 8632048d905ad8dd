/*
 * Receives datagrams on a port, joining a multicast group and binding an interface when given, and
 * hands each packet to a FeedCascade. The constructor starts the thread at once, so setFeedCascade
 * should be called before packets arrive; until then each packet raises an exception that the loop
 * logs, and the packet is dropped.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

/**
 * <p>
 * Listens to the incoming packet from Feed Data publisher and put them into the
 * Buffer.
 * </p>
 */
public class FeedReader implements Runnable {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(FeedReader.class);
	private int recvPort;
	/**
	 * volatile so that stop, called from another thread, is seen by the receive loop.
	 */
	private volatile boolean Running = true;
	private final int bufferSize = 2560;
	private byte[] buffer;

	public Thread t;

	private static final byte PACKEDMASK = (byte) 0x40;
	private static final byte COMPRESSEDMASK = (byte) 0x80;

	private FeedCascade feedCascade = null;
	private InetAddress mcastGroup = null;
	private InetAddress inetIntf = null;

	FeedReader(int rPort, String mcastGroup, String interfaceCard) {
		recvPort = rPort;
		try {
			if (mcastGroup != null) {
				this.mcastGroup = InetAddress.getByName(mcastGroup);
			}

			if (interfaceCard != null) {
				this.inetIntf = InetAddress.getByName(interfaceCard);
			}
		} catch (UnknownHostException ue) {
			// After an unknown host the affected field stays null, so run skips that group join or
			// interface setting.
			belmebexLogger.warn("Feed Cascader: Unknown Host exception for Multicat Group: " + ue.getLocalizedMessage());
		}
		t = new Thread(this, "Feed Reader Thread.");
		t.start();
	}

	public void setFeedCascade(FeedCascade fC) {
		feedCascade = fC;
	}

	/**
	 * The interrupt and the 10 s receive timeout make the loop recheck Running, so the thread ends
	 * within about one timeout.
	 */
	public void stop() {
		Running = false;
		t.interrupt();
		belmebexLogger.info("Feed Reader: Stopped the Feed Reader Thread.");

	}

	public void run() {
		MulticastSocket Input = null;
		DatagramPacket packet = null;

		try {
			Input = new MulticastSocket(recvPort);
			if (inetIntf != null) {
				Input.setInterface(inetIntf);
			}

			if (mcastGroup != null) {
				Input.joinGroup(mcastGroup);
			}

			// SocketTimeoutException is an InterruptedIOException, so timeouts fall into the empty
			// catch below and only rerun the loop test.
			Input.setSoTimeout(10000);

			while (Running) {
				try {
					// a fresh buffer per packet, since the packet is handed over to the cascade
					buffer = new byte[bufferSize];
					packet = new DatagramPacket(buffer, buffer.length);
					Input.receive(packet);
					feedCascade.addToBuffer(packet);
				} catch (InterruptedIOException ex) {
				} catch (Exception ex) {
					belmebexLogger.fatal("Invalid Packet arrived : " + ex.getLocalizedMessage() + ", "
							+ packet.getData());
				}
			}
		} catch (Exception ex1) {
			// Failure to open or configure the socket ends the thread; the socket is still closed
			// below.
			belmebexLogger.fatal("FeedReader: Exception occurred in Listening Thread. Closing the Application. "
					+ ex1.getLocalizedMessage());
		}

		try {
			if (Input != null) {
				Input.close();
				Input = null;
			}
		} catch (Exception ex) {
			belmebexLogger.warn("FeedReader: Exception occurred while trying to clean up sockets "
					+ ex.getLocalizedMessage());
		}
	}

}
