package com.belmebex.tradeanywhere.httptradingserver;

import com.LZO.Int;
import com.LZO.Lzo1xDecompressor;
import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives feed datagrams through addToBuffer, optionally forwards each one unchanged to a cascade
 * host, and unpacks packed or compressed datagrams into single packets that are validated and then
 * sent to the internal bus or handed to the history logger.
 */
public class FeedCascade implements Runnable, PacketInterface {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(FeedCascade.class);

	// Number of packets distributed till now
	private int numberOfPackets = 0;

	private String sendIPAddress;

	private int sendPort;

	// To stop listening or not
	private boolean Running = true;

	private InetAddress cascadeIP;

	// The address of the multicast group to which the transmission is made
	private final InetAddress mcastGroup = null;

	private final int bufferSize = 4096;

	// Port of the internal bus to which distributed packets are forwarded
	private int internalBusPort;

	// to hold data coming from the Feed Distributor
	private byte[] buffer;

	private HTTPTradingServer feedDistributor = null;

	// Boolean value to check whether the thread is alive or not
	public boolean live = true;

	public Thread t;

	private ValidatePacket valPkt;

	/**
	 * Bit 6 of the first byte marks a packed datagram; the low six bits (mask 0x3F) give the
	 * number of packets or packages inside it.
	 */
	private static final byte PACKEDMASK = 0x40;

	/**
	 * Bit 7 of the first byte marks an LZO compressed datagram. The cast is needed because 0x80
	 * does not fit in a signed byte.
	 */
	private static final byte COMPRESSEDMASK = (byte) 0x80;

	// Packet List.
	private List<DatagramPacket> packetList = null;

	private final long yieldTimeOut = 10;

	private final long sleepTimeOut = 20;

	// Timeout for Feed cascading
	private final int cascadeTimeOut = 5000;

	private final ObjectInputStream objectIn = null;

	private final BufferedInputStream bufferedIn = null;

	private final ServerSocket listenSocket = null;

	private final Socket connectedSocket = null;

	// To store the information regarding packet loss per exchange
	private Map<String, Long[]> exchangeMap = null;

	// Index in the map value where the next expected packet counter for the
	// exchange is stored
	private static final int PACKCOUNTER = 0;

	// Index in the map value where the packets lost for the exchange is stored
	private static final int PACKETLOST = 1;

	// Will be true if the common header is received from the Feed Distributor
	private boolean isCommonHeaderEnabled = false;

	private HistoryLogger historyLogger = null;

	/**
	 * Constructor for the Feed Cascade class.
	 * 
	 * Performs the following
	 * 
	 * 1) Resolves the cascade IP address if one is given. 2) Starts the
	 * cascading thread.
	 */
	FeedCascade(String IPaddress, int sPort, int busPort, HTTPTradingServer fD) {

		feedDistributor = fD;
		sendIPAddress = IPaddress;
		sendPort = sPort;
		internalBusPort = busPort;

		try {
			if (sendIPAddress != null) {
				cascadeIP = InetAddress.getByName(sendIPAddress);
			} else {
				cascadeIP = null;
			}
		} catch (UnknownHostException e) {
			belmebexLogger.warn("Feed Cascader: Unknown Host exception : "
					+ e.getLocalizedMessage());
			cascadeIP = null;
		}
		// The thread is started before packetList and exchangeMap are assigned at the end of this
		// constructor, so run can briefly see packetList as null. Any exception from that is
		// caught inside the loop, which then continues.
		t = new Thread(this, "Feed Cascader Thread.");
		t.start();
		if (cascadeIP != null) {
			belmebexLogger.info("Feed Cascader Thread: Started the thread to cascade feeds to: "
					+ cascadeIP + ":" + sendPort);
		}
			
		packetList = Collections.synchronizedList(new ArrayList<DatagramPacket>(1000));
		exchangeMap = new HashMap<String, Long[]>();
	}

	public void setValidatePacket(ValidatePacket vPkt) {
		valPkt = vPkt;
	}

	/**
	 * Clears the running flag & stops the thread.
	 */
	public void stop() {
		Running = false;
		t.stop();
		belmebexLogger.info("Feed Cascader: Stopped the Feed Cascader Thread.");
	}

	/**
	 * @param buf
	 *            byte array whose first byte represents packaging.
	 * @return byte array without the initial byte that represents packaging
	 */
	private byte[] getBytes(byte[] buf) throws Exception {
		// An empty buffer throws NegativeArraySizeException here, and the caller logs it as a bad
		// packet.
		byte temp[] = new byte[buf.length - 1];
		System.arraycopy(buf, 1, temp, 0, temp.length);
		return temp;
	}

	/**
	 * Reads the packages contained in a decompressed buffer and distributes
	 * the packets in them.
	 * 
	 * @param buf
	 *            decompressed byte array that contains the packages.
	 */
	private void readCompressedPacket(byte[] buf, int noOfComPaks,
			InetAddress unicastAddress, DatagramSocket unicastSocket,
			long seqNo) {

		ByteBuffer byteBuffer = null;
		ByteBuffer byteStream = null;
		DatagramPacket packet = null;
		int exchangeCode = -1;
		try {

			byteBuffer = ByteBuffer.wrap(buf);
			byte[] temp = null;

			for (int j = 0; j < noOfComPaks; j++) {

				temp = new byte[1];
				temp[0] = byteBuffer.get();

				// Only the low six bits are a count, so one package holds at most 63 packets.
				int noPaks = temp[0] & 0x3F;

				exchangeCode = byteBuffer.get();

				// An unknown exchange code makes getExchage throw, and that abandons the rest of
				// the buffer. Packets already distributed stay sent.
				if (!exchangeMap.containsKey(getExchage(exchangeCode))) {
					// A counter of -1 means no packet has been seen yet, so the first counter for
					// an exchange is never counted as a loss.
					Long diag[] = { -1l, 0l };
					exchangeMap.put(getExchage(exchangeCode), diag);
				}
				if (!isCommonHeaderEnabled) {
					long packetCounter = byteBuffer.getLong();
					Long lossInfo[] = exchangeMap.get(getExchage(exchangeCode));
					// A gap counts as loss. For example, if 101 is expected and 105 arrives, 4
					// packets are added to the lost count and 106 becomes the next expected
					// counter. A counter lower than expected adds no loss but still resets the
					// expected value.
					if (lossInfo[PACKCOUNTER] != -1 && lossInfo[PACKCOUNTER] < packetCounter) {
						lossInfo[PACKETLOST] += (packetCounter - lossInfo[PACKCOUNTER]);
					}
					lossInfo[PACKCOUNTER] = packetCounter + 1; // storing the next
					// packetCounter.
				}

				for (int i = 0; i < noPaks; i++) {

					// The length is a signed short, so lengths above 32767 read as negative, and
					// the array allocation then throws.
					short pktLen = byteBuffer.getShort();

					temp = new byte[pktLen];

					byteBuffer.get(temp, 0, pktLen);
					numberOfPackets++;
					// The user controls are refreshed every 50 packets, not on every packet.
					if (feedDistributor != null && (numberOfPackets % 50) == 0) {
						feedDistributor.updateUserControls(HTTPTradingServer.BROADCASTPACKETS, numberOfPackets);
					}
					packet = new DatagramPacket(temp, temp.length);
					// Text packets carry a '^' within their first 10 bytes; anything else is
					// treated as binary. A packet shorter than 10 bytes throws here.
					String tmp = new String(temp, 0, 10);
					if (tmp.indexOf("^") != -1) {
						if (valPkt.distributePacket(packet)) {
							if (internalBusPort != -1 && unicastSocket != null
									&& unicastAddress != null) {
								if(historyLogger != null)
									historyLogger.addPacketToHistory(packet.getData());
								else{
									packet.setAddress(unicastAddress);
									packet.setPort(internalBusPort);
									unicastSocket.send(packet);
								}
							}
						}
					} else {
						if (valPkt.distributeBinaryPacket(packet)) {
							if (internalBusPort != -1 && unicastSocket != null
									&& unicastAddress != null) {
								if(historyLogger != null)
									historyLogger.addPacketToHistory(packet.getData());
								else{
									packet.setAddress(unicastAddress);
									packet.setPort(internalBusPort);
									unicastSocket.send(packet);
								}
							}
						}
					}
				}
			}

			// With the common header on, the single sequence number from the outer header is
			// charged to the exchange of the last package read. Code 0 and negative codes skip
			// this step.
			if (isCommonHeaderEnabled && exchangeCode > 0 && noOfComPaks > 0) {
				Long lossInfo[] = exchangeMap.get(getExchage(exchangeCode));
				if (lossInfo != null) {
					if (lossInfo[PACKCOUNTER] != -1 && lossInfo[PACKCOUNTER] < seqNo) {
						lossInfo[PACKETLOST] += (seqNo - lossInfo[PACKCOUNTER]);
					}
				}
				lossInfo[PACKCOUNTER] = seqNo + 1; // storing the next packetCounter.
			}
		} catch (Exception e) {
			belmebexLogger.warn("Bad Packaged Packet Received -> "
					+ e.getLocalizedMessage());
		}
		try {
			if (byteStream != null) {
				byteStream.clear();
			}
			if (byteBuffer != null) {
				byteBuffer.clear();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Breaks up packed or compressed packets broadcast at the Feed source and
	 * distributes the contained packets.
	 */
	private void breakUpPackets(byte[] buffer, InetAddress unicastAddress,
			DatagramSocket unicastSocket) {

		int unCompressedBufSize = 0;
		byte[] tmpBuffer = null;
		byte[] outBuffer = null;

		// The count in the low six bits means packets for a packed datagram and packages for a
		// compressed one.
		int nPackets = buffer[0] & 0x3F;
		DataInputStream byteBuffer = null;
		DatagramPacket packet = null;

		try {
			if ((buffer[0] & COMPRESSEDMASK) != 0) {
				long seqNo = 0;
				Lzo1xDecompressor decompress = new Lzo1xDecompressor();
				if (!isCommonHeaderEnabled) {
					// Without the common header the compressed header is 3 bytes: the marker byte
					// and a 2-byte uncompressed length. The LZO data begins at offset 3.
					ByteBuffer tb = ByteBuffer.wrap(buffer, 1, 2);
					int length = tb.getShort();
					outBuffer = new byte[length];

					Int outLen = new Int(outBuffer.length);
					decompress.decompress(buffer, 3, buffer.length, outBuffer,
							0, outLen);
					unCompressedBufSize = outLen.intValue();
				} else {

					// With the common header, an 8-byte sequence number follows the length, so the
					// header is 11 bytes and the data begins at offset 11.
					ByteBuffer tb = ByteBuffer.wrap(buffer, 1, 10);
					int length = tb.getShort();
					seqNo = tb.getLong();
					outBuffer = new byte[length];
					Int outLen = new Int(outBuffer.length);
					decompress.decompress(buffer, 11, buffer.length, outBuffer,
							0, outLen);
					unCompressedBufSize = outLen.intValue();
				}

				readCompressedPacket(outBuffer, nPackets, unicastAddress,
						unicastSocket, seqNo);
				return;
			}
			// The layout of a packed datagram is: marker byte, one exchange byte, an 8-byte
			// counter, then length-prefixed packets.
			outBuffer = getBytes(buffer);
			unCompressedBufSize = outBuffer.length;
			byteBuffer = new DataInputStream(new ByteArrayInputStream(outBuffer));
			// Here the packet counter is always read, even when the common header is enabled.
			int exchangeCode = byteBuffer.readByte();
			// for loss counter
			long packetCounter = byteBuffer.readLong();

			if (!exchangeMap.containsKey(getExchage(exchangeCode))) {
				Long diag[] = { -1l, 0l };
				exchangeMap.put(getExchage(exchangeCode), diag);
			}
			Long lossInfo[] = exchangeMap.get(getExchage(exchangeCode));
			if (lossInfo[PACKCOUNTER] != -1 && lossInfo[PACKCOUNTER] < packetCounter) {
				lossInfo[PACKETLOST] += (packetCounter - lossInfo[PACKCOUNTER]);
			}
			lossInfo[PACKCOUNTER] = packetCounter + 1; // storing the next packetCounter.

			for (int i = 0; i < nPackets; i++) {

				int pktLen = byteBuffer.readShort();
				tmpBuffer = new byte[pktLen];
				byteBuffer.readFully(tmpBuffer, 0, pktLen);
				numberOfPackets++;
				if (feedDistributor != null && (numberOfPackets % 50) == 0) {
					feedDistributor.updateUserControls(HTTPTradingServer.BROADCASTPACKETS, numberOfPackets);
				}
				packet = new DatagramPacket(tmpBuffer, tmpBuffer.length);
				String tmp = new String(tmpBuffer, 0, 10);
				if (tmp.indexOf("^") != -1) {
					if (valPkt.distributePacket(packet)) {
						if (internalBusPort != -1 && unicastSocket != null
								&& unicastAddress != null) {
							if(historyLogger != null)
								historyLogger.addPacketToHistory(packet.getData());
							else{
								packet.setAddress(unicastAddress);
								packet.setPort(internalBusPort);
								unicastSocket.send(packet);
							}
						}
					}
				} else {
					if (valPkt.distributeBinaryPacket(packet)) {
						if (internalBusPort != -1 && unicastSocket != null
								&& unicastAddress != null) {
							if(historyLogger != null)
								historyLogger.addPacketToHistory(packet.getData());
							else{
								packet.setAddress(unicastAddress);
								packet.setPort(internalBusPort);
								unicastSocket.send(packet);
							}
						}
					}
				}
			}
			byteBuffer.close();
		} catch (Exception e) {
			belmebexLogger.warn("Bad Packaged Packet Received: "
					+ e.getLocalizedMessage());
		}

		try {
			if (byteBuffer != null)
				byteBuffer.close();
		} catch (Exception e) {
		}

	}

	public void run() {

		DatagramPacket packet = null;

		// Socket for sending packets out to another host.
		DatagramSocket Output = null;
		DatagramSocket unicastSocket = null;
		InetAddress busGroup = null;
		try {
			try {
				if (cascadeIP != null) {
					Output = new DatagramSocket();
				}

				if (internalBusPort != -1) {
					busGroup = InetAddress.getLocalHost();
					unicastSocket = new DatagramSocket();
				}
			} catch (Exception e) {
				belmebexLogger.warn(e.getLocalizedMessage());
			}

			// Keep on doing this loop till the user decides to stop it
			while (Running) {
				try {
					// addToBuffer interrupts this sleep so the wait ends early. The interrupt
					// skips straight back to the loop condition.
					if (packetList.size() < 1) {
						try {
							t.sleep(sleepTimeOut);
						} catch (InterruptedException e) {
							continue;
						}
					}
					if (packetList.size() > 0) {
						// Package received from the application
						// packetList is a synchronized list that addToBuffer fills from
						// another thread, and this loop takes packets from its head.
						packet = packetList.remove(0);
						if (packet != null) {
							// If cacade mode is on then send the packet out to
							// the destination host
							if (Output != null) {
								// The raw datagram is cascaded before it is unpacked, so the
								// downstream host receives exactly what arrived here.
								packet.setAddress(cascadeIP);
								packet.setPort(sendPort);
								Output.send(packet);
							}

							buffer = packet.getData();
							if ((buffer[0] & PACKEDMASK) != 0
									|| (buffer[0] & COMPRESSEDMASK) != 0) {
								breakUpPackets(buffer, busGroup, unicastSocket);
							} else {
								numberOfPackets++;
								if (feedDistributor != null
										&& (numberOfPackets % 50) == 0) {
									feedDistributor.updateUserControls(HTTPTradingServer.BROADCASTPACKETS,
											numberOfPackets);
								}
								String tmp = new String(buffer, 0, 10);
								if (tmp.indexOf("^") != -1) {
									if (valPkt.distributePacket(packet)) {
										if (internalBusPort != -1
												&& unicastSocket != null
												&& busGroup != null) {
											if(historyLogger != null)
												historyLogger.addPacketToHistory(packet.getData());
											else{
												packet.setAddress(busGroup);
												packet.setPort(internalBusPort);
												unicastSocket.send(packet);
											}
										}
									}
								} else {
									if (valPkt.distributeBinaryPacket(packet)) {
										if (internalBusPort != -1
												&& unicastSocket != null
												&& busGroup != null) {
											if(historyLogger != null)
												historyLogger.addPacketToHistory(packet.getData());
											else{
												packet.setAddress(busGroup);
												packet.setPort(internalBusPort);
												unicastSocket.send(packet);
											}
										}
									}
								}
								packet = null;
								tmp = null;
							}
						}
					}
				}

				catch (java.io.InterruptedIOException e) {
					if (feedDistributor != null) {
						feedDistributor.updateUserControls(HTTPTradingServer.BROADCASTPACKETS, numberOfPackets);
					}
				} catch (Exception e) {
					belmebexLogger.fatal("Invalid Packet arrived : "
							+ e.getLocalizedMessage());
				}
			}
		} catch (Exception e) {
			belmebexLogger
					.fatal("FeedCascade: Exception occurred in Listening Thread. Closing the Application. "
							+ e);
		}

		// unicastSocket is not closed here; only the cascade socket is.
		live = false;

		try {
			if (Output != null) {
				Output.close();
				Output = null;
			}
		} catch (Exception e) {
			belmebexLogger
					.warn("FeedCascade: Exception occurred while trying to clean up sockets "
							+ e.getLocalizedMessage());
		}
	}

	/**
	 * Adds the udp packets to the internal buffer & wakes up the thread
	 */
	public void addToBuffer(DatagramPacket dPacket) {
		if (packetList != null) {
			packetList.add(dPacket);
		}
		// Wakes run from its sleep. This always runs, even when packetList is still null.
		t.interrupt();
	}

	/**
	 * Maps a numeric exchange code to the name used as the key in exchangeMap; any other code
	 * throws.
	 */
	private String getExchage(int code) throws Exception {
		switch (code) {
		case 1:
			return "BSE";
		case 4:
			return "NSE";
		case 7:
			return "MCX";
		case 8:
			return "NCDEX";
		case 9:
			return "NMCE";
		case 10:
			return "ACE";
		case 13:
			return "CDNSE";
		case 14:
			return "MCXSX";
		case 15:
			return "FONSE";
		case 42:
			return "HaSTC";
		case 43:
			return "HoSTC";

		default:
			throw new Exception(" In-valid exchange code. ");
		}

	}

	/**
	 * Returns the map holding the information regarding the packet loss.
	 * 
	 * @return map of exchange name to next expected packet counter and
	 *         packets lost
	 */

	public Map<String, Long[]> getPaketLossInfo() {
		// The live map is returned, and run changes its arrays in place.
		return exchangeMap;
	}

	public void setCommonHeader(boolean isCommonHeader) {
		isCommonHeaderEnabled = isCommonHeader;
	}

	public void setHistoryLogger(HistoryLogger historyLogger) {
		this.historyLogger = historyLogger;
	}
}
