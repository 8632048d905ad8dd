/*
 * Serves one feed-only client over a TCP socket while sending its market data as UDP datagrams.
 * The constructor accepts the connection only when the doDomainMulticast setting is "true", then
 * runs init. run authenticates the client and registers the TCP output stream in broadcastMap. It
 * then loops: reading length-prefixed commands and passing them to processInstruction, sending a
 * zero keep-alive byte when idle, and draining queued FinalPackets to the client's address at
 * udpSendPort, or through domainBroadcast for domain users. When the loop ends, run closes the
 * sockets and removes the thread from all users.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * <p>
 * UDP Connect for the Real Time Message being passed to the Client
 * </p>
 */
public class FeedConnectUDP extends FeedConnect {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(FeedConnectUDP.class);
	
	/**
	 * Used only for direct UDP sending; run creates it unless the user is a domain user with a
	 * domainBroadcast, and it stays null otherwise, which each sending path checks before use.
	 */
	private DatagramSocket Output = null;

	FeedConnectUDP(String userID, String password, ParseHTTPRequest request, HistoryLogger logger, Socket fD,
			IniReader iniRead) {
		sendSocket = fD;
		setIniReader(iniRead);
		// check if UDP connections are to be allowed by the system.
		String flag = iniRead.getParameter("doDomainMulticast");
		// A missing flag counts as false, and Boolean.valueOf is true only for "true" in any case,
		// so a value such as "yes" also rejects the connection.
		boolean doDomainMulitcast = (flag == null) ? false : Boolean.valueOf(flag).booleanValue();

		if (doDomainMulitcast == false) {
			throw new RuntimeException(
					"As per the server configuration Users are not allowed to connect by using UDP protocol");
		}

		isFeedOnly = true;

		// When init fails the socket is closed and t is not assigned here, so start only starts a
		// thread that an earlier successful setup created.
		if (init(userID, password, request, "UDP", logger, isFeedOnly) == false) {
			try {
				sendSocket.close();
			} catch (Exception ex) {
			}
			return;
		}
		t = new Thread(this, "FeedConnectUDP for " + userID);
	}

	/** Starts the connection's thread once the server has handed it the database pool and maps. */
	public void start() {
		if (t != null)
			t.start();
	}

	public void run() {
		InputStream iStream = null;
		OutputStream outStream = null;

		try {
			// A read that blocks longer than 10 s throws, and the outer catch then ends the
			// session.
			sendSocket.setSoTimeout(10000);
			sendSocket.setTcpNoDelay(true);
			iStream = sendSocket.getInputStream();
			DataInputStream reader = new DataInputStream(iStream);

			// A failed login gets an MP2000-309 reply carrying the failure message or a default
			// text, and returns before any datagram socket or broadcastMap entry exists.
			if (authenticate() == false) {
				String response = ParseHTTPRequest
						.getOkResponse("MP2000-309^Login Failed^" + (authenticationFailureMessage != null ? authenticationFailureMessage : "You are not a valid user")
								+ "^\n");
				stop();
				outStream = sendSocket.getOutputStream();
				outStream.write(response.getBytes());
				sendSocket.close();
				belmebexLogger.info(user + " FeedConnectUDP Not Authenticated. Login Failed.");
				return;
			}

			// The login reply carries the current epoch milliseconds after the "$".
			String dateTime = new StringBuilder().append(new java.util.Date().getTime()).toString();
			String response = ParseHTTPRequest.getOkResponse("306^Login Success$" + dateTime + "^Welcome to TICKER PLANT^"
					+ "\n");
			outStream = sendSocket.getOutputStream();
			outStream.write(response.trim().getBytes());
			belmebexLogger.info(user + " FeedConnectUDP Authenticated. Login Successfull.");

			this.setRunnable(true);

			try {
				Thread.currentThread().sleep(2);
			} catch (InterruptedException ex1) {
			}

			if (domainUser == false || domainBroadcast == null) {
				Output = new DatagramSocket();
			}

			byte[] buffer = new byte[1];

			if (broadcastMap != null) {
				synchronized (broadcastMap) {
					// The map key is the trimmed, upper-cased user. An existing OutputStream entry
					// is kept, so a second session for the same user does not take it over. Any
					// other non-null value is replaced.
					String key = user.trim().toUpperCase();
					Object outObj = broadcastMap.get(key);

					if (outObj == null || (outObj != null && (outObj instanceof OutputStream) == false)) {
						if (outObj != null) {
							broadcastMap.remove(key);
						}

						broadcastMap.put(key, outStream);
					}
				}
			}

			while (isRunning()) {
				int bufferSize = 0;

				// available counts only buffered bytes, so the loop never waits here for a
				// command. Each command is a 4-byte big-endian length followed by that many bytes,
				// e.g. 00 00 00 05 then five bytes of text.
				while ((bufferSize = iStream.available()) > 0) {
					int cmdLen = reader.readInt();
					buffer = readCommand(reader, cmdLen);
					processInstruction(buffer, cmdLen, Output);

					buffer = (byte[]) null;
				}

				try {
					// With nothing queued, a single zero byte is written at most once per
					// pktSendTimeDiff ms, then the thread sleeps timeOut ms with isAsleep set. An
					// interrupt just ends the sleep early.
					if (pktBuffer.size() <= 0) {
						if (System.currentTimeMillis() - lastSendTime > pktSendTimeDiff) {
							lastSendTime = System.currentTimeMillis();
							outStream.write(0);
						}

						isAsleep = true;
						Thread.sleep(timeOut);
					}
				} catch (InterruptedException ex) {
				}

				isAsleep = false;

				long startTime = new Date().getTime();

				// The queue is drained for at most yieldTimeOut ms per pass, so waiting commands
				// are read between bursts. The head is removed only after it is sent, so a failed
				// send leaves it queued while the exception ends the session.
				while (pktBuffer.size() > 0 && (new Date().getTime() - startTime) <= yieldTimeOut) {
					FinalPacket fPkt = (FinalPacket) pktBuffer.get(0);
					long time = new Date().getTime();

					if (domainUser && domainBroadcast != null) {
						if (fPkt == null) {
							pktBuffer.remove(0);
							continue;
						}

						domainBroadcast.sendPacket(fPkt);
					} else {
						if (Output == null) {
							break;
						}

						java.net.DatagramPacket packet = new DatagramPacket(fPkt.dataPkt, fPkt.bufLen);
						packet.setAddress(sendSocket.getInetAddress());
						packet.setPort(udpSendPort);

						Output.send(packet);
					}

					time = (new java.util.Date()).getTime() - time;
					// This keeps a byte-weighted average of send times. E.g. an average of 4 ms
					// over 1000 bytes plus a 500-byte packet that took 10 ms gives (5000 + 4000) /
					// 1500 = 6 ms.
					avgDelayOnNetwork = (((fPkt.bufLen * time) + (avgDelayOnNetwork * numberOfBytesSent)) / (numberOfBytesSent + fPkt.bufLen));
					numberOfBytesSent += fPkt.bufLen;

					// A Diag packet goes out whenever the sent count is a multiple of 200,
					// including the very first packet at count 0. It increments the count itself.
					if ((numberOfPacketsSent % 200) == 0) {
						byte[] diagBuf = makeBroadcastPacket("Diag$" + "Packets Dropped = " + numberOfPacketsDropped
								+ ",Packets Sent = " + numberOfPacketsSent + ",Delay On N/W = " + avgDelayOnNetwork
								+ ",Buffer Size = " + pktBuffer.size());

						if (domainUser && domainBroadcast != null) {
							domainBroadcast.sendPacket(diagBuf);
						} else {
							java.net.DatagramPacket packet = new DatagramPacket(diagBuf, diagBuf.length);
							packet.setAddress(sendSocket.getInetAddress());
							packet.setPort(udpSendPort);
							Output.send(packet);
						}

						numberOfPacketsSent++;
					}

					pktBuffer.remove(0);
					numberOfPacketsSent++;
				}

				if (debug && (numberOfPacketsReceived % 20) > 0) {
					belmebexLogger.debug("Pkt Recvd: " + numberOfPacketsReceived + " Pkt Dropped: " + numberOfPacketsDropped
							+ " Pkt sent: " + numberOfPacketsSent + " Buffer Size: " + pktBuffer.size() + "\n");
				}
			}
		} catch (Exception e) {
			// Any exception, including a read timeout, end of stream or send failure, leaves the
			// loop and falls through to cleanup.
			belmebexLogger.debug(user + " Thread Error: " + e.getLocalizedMessage());
		}

		// Close failures are ignored, and the thread is still removed from all users and stopped
		// afterwards.
		try {
			if (Output != null) {
				Output.close();
			}

			if (iStream != null) {
				iStream.close();
			}

			if (outStream != null) {
				outStream.close();
			}

			sendSocket.close();
		} catch (Exception e1) {
		}

		getValPacket().removeThreadFromAllUsers(this);
		stop();

		belmebexLogger.debug(user + " has exited.");
	}

	/**
	 * Reads exactly cmdLen bytes in chunks of at most 8192, so the buffer grows only as data
	 * arrives. E.g. 20000 takes reads of 8192, 8192 and 3616 when each read fills its request. A
	 * length of 0 gives an empty array, a negative length throws IOException and end of stream
	 * throws EOFException.
	 */
	private static byte[] readCommand(DataInputStream reader, int cmdLen) throws IOException {
		if (cmdLen < 0) {
			throw new IOException("Invalid command length: " + cmdLen);
		}

		byte[] chunk = new byte[Math.min(cmdLen, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = cmdLen;

		while (remaining > 0) {
			int n = reader.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}

		return out.toByteArray();
	}

	/**
	 * Returns at once when neither a datagram socket nor a domain broadcaster is available.
	 * Otherwise it passes the command to getValPacket, asks hLogger for history packets for each
	 * returned key up to the first null, and sends each packet up to the first null.
	 */
	public void processInstruction(String command, String parameters) {
		List packedPackets = null;

		try {
			if ((Output == null && domainUser == false) || (domainUser && domainBroadcast == null)) {
				return;
			}

			if (domainUser && domainBroadcast != null) {
				packedPackets = new ArrayList();
			}

			String[] keysArray = getValPacket().processInstruction(command, parameters, this);

			if (keysArray != null && (keysArray[0] != null) && (hLogger != null)) {
				for (int i = 0; i < keysArray.length && keysArray[i] != null; i++) {
					String[] hPacket;

					if ((hPacket = hLogger.makeUMCPacket(keysArray[i])) != null) {
						// The cascader check sits in the loop condition, so no history packet is
						// sent while connected to the cascader.
						for (int j = 0; j < hPacket.length && hPacket[j] != null
								&& (getValPacket() == null || (getValPacket().isConnect2cascader() == false)); j++) {
							if (domainUser && domainBroadcast != null) {
								domainBroadcast.sendPacket(hPacket[j].getBytes());
							} else {
								if (Output == null) {
									break;
								}

								DatagramPacket packet = new DatagramPacket(hPacket[j].getBytes(), hPacket[j].length());
								packet.setAddress(sendSocket.getInetAddress());
								packet.setPort(udpSendPort);
								Output.send(packet);
							}
						}
					}
				}
			}

			if (packedPackets != null && packedPackets.size() > 0 && domainUser && domainBroadcast != null) {
				byte[] packedBuffer = domainBroadcast.compressBuffer(packedPackets);

				if (packedBuffer != null) {
					Output = new DatagramSocket();
					DatagramPacket packet = new DatagramPacket(packedBuffer, packedBuffer.length);
					packet.setAddress(sendSocket.getInetAddress());
					packet.setPort(udpSendPort);
					Output.send(packet);
					Output.close();
				} else {
					belmebexLogger.warn("History could not be sent on domain for : " + user + ", compression failed");
				}
			}
		} catch (Exception e) {
			belmebexLogger.warn("Error processing instruction for " + user + " Thread : " + e.getLocalizedMessage());
		}
	}

	/**
	 * Decodes the buffer with the platform charset and treats each newline-separated line as one
	 * instruction, sending history exactly as the String overload does. It uses the socket passed
	 * in, which run supplies from the field.
	 */
	public void processInstruction(byte[] buffer, int bufLen, DatagramSocket Output) {
		List packedPackets = null;

		try {
			String tos = new String(buffer, 0, bufLen);
			StringTokenizer st = new StringTokenizer(tos, "\n");

			// Answers "<Socket is interactive>" on the TCP stream and skips every other line in
			// this buffer.
			if (tos.startsWith("Check Connection")) {
				st.nextToken();
				belmebexLogger.debug(user + " direct socket confirmed");
				String checkResponse = "<Socket is interactive>";
				sendSocket.getOutputStream().write("<Socket is interactive>".getBytes());
				return;
			}
			if (domainUser && domainBroadcast != null) {
				packedPackets = new ArrayList();
			}

			while (st.hasMoreTokens()) {
				String[] keysArray = getValPacket().processInstruction(st.nextToken(), this);

				if (keysArray != null && (keysArray[0] != null) && (hLogger != null)) {
					for (int i = 0; i < keysArray.length && keysArray[i] != null; i++) {
						String[] hPacket;

						if ((hPacket = hLogger.makeUMCPacket(keysArray[i])) != null) {
							for (int j = 0; j < hPacket.length && hPacket[j] != null
									&& (getValPacket() == null || (getValPacket().isConnect2cascader() == false)); j++) {
								if (domainUser && domainBroadcast != null) {
									domainBroadcast.sendPacket(hPacket[j].getBytes());
								} else {
									if (Output == null) {
										break;
									}

									DatagramPacket packet = new DatagramPacket(hPacket[j].getBytes(),
											hPacket[j].length());
									packet.setAddress(sendSocket.getInetAddress());
									packet.setPort(udpSendPort);
									Output.send(packet);
								}
							}
						}
					}
				}
			}

			if (packedPackets != null && packedPackets.size() > 0 && domainUser && domainBroadcast != null) {
				byte[] packedBuffer = domainBroadcast.compressBuffer(packedPackets);

				if (packedBuffer != null) {
					Output = new DatagramSocket();
					DatagramPacket packet = new DatagramPacket(packedBuffer, packedBuffer.length);
					packet.setAddress(sendSocket.getInetAddress());
					packet.setPort(udpSendPort);
					Output.send(packet);
					Output.close();
				} else {
					belmebexLogger.warn("History could not be sent on domain for : " + user + ", compression failed");
				}
			}
		} catch (Exception e) {
			belmebexLogger.warn("Error processing instruction for " + user + " Thread : " + e.getLocalizedMessage());
		}
	}
}
