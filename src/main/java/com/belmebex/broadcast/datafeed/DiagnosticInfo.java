package com.belmebex.broadcast.datafeed;

import java.util.Date;

/**
 * A class to provide meaningful diagnostic information to the client. This
 * class is used to analyze the packets that are being sent/received between the
 * App server and the client.
 * 
 */
public class DiagnosticInfo {
	/**
	 * This counter changes only through its setter; no receive method touches it.
	 */
	private long numOfPacketsSentFromServer;
	/**
	 * This total includes only quote, market depth, news and broadcast packets. Bad, lost,
	 * unknown, unrequested and order response packets are counted apart.
	 */
	private long numOfPacketsRecvd;
	private long numOfBadPacketsRecvd;
	private long numOfPacketsLost;
	private long numOfBytesRecvd;

	private long numOfQuotesRecvd;
	private long numOfDerivativeQuotesRecvd;
	private long numOfMdepthRecvd;
	private long numOfDerivativeMdepthRecvd;
	private long numOfNewsRecvd;
	private long numOfBroadcastRecvd;
	private long numOfUnknownRecvd;
	private long numOfUnrequestedRecvd;
	private long numOfOrderResponseRecvd;

	/**
	 * Specifies the Connect time for the Connection established with the
	 * AppServer
	 */
	public Date connectTime;
	/**
	 * Specifies the Disconnect time of the Connection established with the
	 * AppServer
	 */
	public Date disconnectTime;

	/**
	 * dEvent may be null; every callback below checks for that first.
	 */
	private DataArrived dEvent;

	/**
	 * Constructor for initializing the variables.
	 */
	public DiagnosticInfo(DataArrived dataArrived) {
		// disconnectTime is not set here and stays null until disconnect is called.
		numOfPacketsSentFromServer = 0;
		numOfPacketsRecvd = 0;
		numOfBadPacketsRecvd = 0;
		numOfPacketsLost = 0;
		numOfBytesRecvd = 0;

		numOfQuotesRecvd = 0;
		numOfDerivativeQuotesRecvd = 0;
		numOfMdepthRecvd = 0;
		numOfDerivativeMdepthRecvd = 0;
		numOfNewsRecvd = 0;
		numOfBroadcastRecvd = 0;
		numOfUnknownRecvd = 0;
		numOfUnrequestedRecvd = 0;
		numOfOrderResponseRecvd = 0;
		connectTime = null;
		dEvent = dataArrived;

	}

	public void connect() {
		// Each call overwrites the time. After a reconnect, connectTime is later than the last
		// disconnectTime.
		connectTime = new Date();
	}

	public void disconnect() {
		// connectTime is kept, so both times stay available after a disconnect.
		disconnectTime = new Date();
	}

	/**
	 * Increments the counter maintained for the number of quotes arrived from
	 * the server when invoked
	 */
	public void quotePacketRecvd(boolean futures) {
		// The futures flag picks the derivative or cash counter. The overall total rises in either
		// case.
		if (futures) {
			numOfDerivativeQuotesRecvd++;
		} else {
			numOfQuotesRecvd++;
		}
		numOfPacketsRecvd++;
	}

	/**
	 * Increments the counter maintained for the number of Market Depth data
	 * arrived from the server when invoked
	 */
	public void mdepthPacketRecvd(boolean futures) {
		if (futures) {
			numOfDerivativeMdepthRecvd++;

		} else {
			numOfMdepthRecvd++;
		}
		numOfPacketsRecvd++;
	}

	/**
	 * Increments the counter maintained for the number of news items arrived
	 * from the server when invoked
	 */
	public void newsPacketRecvd() {
		numOfNewsRecvd++;
		numOfPacketsRecvd++;
	}

	/**
	 * Increments the counter maintained for the number of broadcasts occurred
	 * when invoked
	 */
	public void broadcastPacketRecvd() {
		numOfBroadcastRecvd++;
		numOfPacketsRecvd++;
	}

	/**
	 * Increments the counter maintained for maintaining the number of bad
	 * packets received from the server
	 */
	public void badPacketRecvd() {
		// Bad packets raise only their own counter, not numOfPacketsRecvd.
		numOfBadPacketsRecvd++;
		if (dEvent != null) {
			dEvent.badPacketsArrived();
		}
	}

	/**
	 * Increments the counter maintained for the number of packets lost
	 * 
	 * @param nPacketsLost
	 *            value to be added to the already lost packets
	 */
	public void lostPackets(long nPacketsLost) {
		// nPacketsLost is added as given, and the callback fires once per call whatever the
		// amount, zero included.
		numOfPacketsLost += nPacketsLost;
		if (dEvent != null) {
			dEvent.badPacketsArrived();
		}
	}

	/**
	 * Increments the counter for maintaining the number of unknown packets
	 * received from the server
	 */
	public void unknownPackets() {
		// Unknown packets raise the same badPacketsArrived callback as bad ones.
		numOfUnknownRecvd++;
		if (dEvent != null) {
			dEvent.badPacketsArrived();
		}
	}

	/**
	 * Increments the counter for maintaining the number of Unrequested packets
	 * received from the server
	 */
	public void unrequestedPackets() {
		// Unrequested packets also raise badPacketsArrived.
		numOfUnrequestedRecvd++;
		if (dEvent != null) {
			dEvent.badPacketsArrived();
		}
	}

	/**
	 * Increments the counter for maintaining the number of bytes received from
	 * the server
	 */
	public void byteReceived() {
		// This adds one byte; the long overload adds a count in one step.
		numOfBytesRecvd++;
	}

	/**
	 * Increments the counter for the number of bytes recevied
	 * 
	 * @param nBytes
	 *            value to be added to the already received bytes
	 */
	public void byteReceived(long nBytes) {
		numOfBytesRecvd += nBytes;
	}

	/**
	 * Increments the counter for the number of order responses received from
	 * the server
	 */
	public void orderResponseRecvd() {
		// Order responses fire no callback and are left out of numOfPacketsRecvd.
		numOfOrderResponseRecvd++;
	}

	/**
	 * Returns the number of bytes received from the server
	 * 
	 * @return number of bytes received from the server
	 */
	public long getNumOfBytesRecvd() {
		return numOfBytesRecvd;
	}

	/**
	 * Sets the number of bytes received from the server
	 * 
	 * @param numOfBytesRecvd
	 *            number of bytes received from the server
	 */
	public void setNumOfBytesRecvd(long numOfBytesRecvd) {
		// Setters overwrite the counter, so they can also reset it to zero.
		this.numOfBytesRecvd = numOfBytesRecvd;
	}

	/**
	 * Returns the number of packets lost
	 * 
	 * @return number of packets lost
	 */
	public long getNumOfPacketsLost() {
		return numOfPacketsLost;
	}

	/**
	 * Sets the number of packets lost
	 * 
	 * @param numOfPacketsLost
	 *            number of packets lost
	 */
	public void setNumOfPacketsLost(long numOfPacketsLost) {
		this.numOfPacketsLost = numOfPacketsLost;
	}

	/**
	 * Returns the number of bad packets
	 * 
	 * @return number of bad packets
	 */
	public long getNumOfBadPacketsRecvd() {
		return numOfBadPacketsRecvd;
	}

	/**
	 * Sets the number of bad packets
	 * 
	 * @param numOfBadPacketsRecvd
	 *            number of bad packets
	 */
	public void setNumOfBadPacketsRecvd(long numOfBadPacketsRecvd) {
		this.numOfBadPacketsRecvd = numOfBadPacketsRecvd;
	}

	/**
	 * Returns the number of packets received
	 * 
	 * @return number of packets received
	 */
	public long getNumOfPacketsRecvd() {
		return numOfPacketsRecvd;
	}

	/**
	 * Sets the number of packets received
	 * 
	 * @param numOfPacketsRecvd
	 *            number of packets received
	 */
	public void setNumOfPacketsRecvd(long numOfPacketsRecvd) {
		this.numOfPacketsRecvd = numOfPacketsRecvd;
	}

	/**
	 * Returns the number of packets sent from the server
	 * 
	 * @return number of packets sent from the server
	 */
	public long getNumOfPacketsSentFromServer() {
		return numOfPacketsSentFromServer;
	}

	/**
	 * Sets the number of packets sent from the server
	 * 
	 * @param numOfPacketsSentFromServer
	 *            number of packets sent from the server
	 */
	public void setNumOfPacketsSentFromServer(long numOfPacketsSentFromServer) {
		this.numOfPacketsSentFromServer = numOfPacketsSentFromServer;
	}

	/**
	 * Returns the number of Quote packets received
	 * 
	 * @return number of Quote packets received
	 */
	public long getNumOfQuotesRecvd() {
		return numOfQuotesRecvd;
	}

	/**
	 * Returns the number of Derivative Quote packets received
	 * 
	 * @return number of Derivative Quote packets received
	 */
	public long getNumOfDerivativeQuotesRecvd() {
		return numOfDerivativeQuotesRecvd;
	}

	/**
	 * Returns the number of Market Depth packets received
	 * 
	 * @return number of Market Depth packets received
	 */
	public long getNumOfMdepthRecvd() {
		return numOfMdepthRecvd;
	}

	/**
	 * Returns the number of Derivative Market Depth packets received
	 * 
	 * @return number of Derivative Market Depth packets received
	 */
	public long getNumOfDerivativeMdepthRecvd() {
		return numOfDerivativeMdepthRecvd;
	}

	/**
	 * Returns the number of news items received
	 * 
	 * @return number of news items received
	 */
	public long getNumOfNewsRecvd() {
		return numOfNewsRecvd;
	}

	/**
	 * Returns the number of broadcasts received
	 * 
	 * @return number of broadcasts received
	 */
	public long getNumOfBroadcastRecvd() {
		return numOfBroadcastRecvd;
	}

	/**
	 * Returns the number of unknown packets received
	 * 
	 * @return number of unknown packets received
	 */
	public long getNumOfUnknownRecvd() {
		return numOfUnknownRecvd;
	}

	/**
	 * Returns the number of order responses received
	 * 
	 * @return number of order responses received
	 */
	public long getNumOfOrderResponseRecvd() {
		return numOfOrderResponseRecvd;
	}

	/**
	 * Returns the number of Unrequested packets received
	 * 
	 * @return number of Unrequested packets received
	 */
	public long getNumOfUnrequestedRecvd() {
		return numOfUnrequestedRecvd;
	}

}
