package com.belmebex.broadcast.datafeed;

import com.belmebex.util.dataurl.ProxySettings;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * An interface to the App Server which calls back the corresponding third
 * party application to inform of the arrival of Data. Applications wishing to
 * receive the data arriving from the server have to implement this interface to
 * later pass it as a param whilst setting the appropriate object
 * 
 */
public interface DataArrived {
	/**
	 * Event generated when Market Depth Data arrive
	 * 
	 * @param dataReceived
	 *            StringTokenizer containing the received data
	 * @param futures
	 */
	void MDepthPacketArrived(StringTokenizer dataReceived, boolean futures);

	/**
	 * Event generated when the UMC Data arrive
	 * 
	 * @param dataReceived
	 *            StringTokenizer containing the received data
	 * @param futures
	 */
	void UMCPacketArrived(StringTokenizer dataReceived, boolean futures, boolean sendUpdate);

	/**
	 * Event generated when Quote data arrive
	 * 
	 * @param dataReceived
	 *            StringTokenizer containing the received data
	 * @param futures
	 */
	void quoteArrived(StringTokenizer dataReceived, boolean futures, boolean sendUpdate);

	/**
	 * The length is passed separately from the buffer, so it should be used rather than the
	 * buffer's own limits.
	 */
	void binaryQuoteArrived(ByteBuffer dataReceived, int length);

	/**
	 * As with binaryQuoteArrived, the length comes alongside the buffer.
	 */
	void binaryMDepthArrived(ByteBuffer dataReceived, int length);

	/**
	 * Event generated when News arrives
	 * 
	 * @param dataReceived
	 *            StringTokenizer containing the received data
	 */
	void newsArrived(StringTokenizer dataReceived, int identifier);

	/**
	 * Event generated when Broadcast occurs
	 * 
	 * @param dataReceived
	 *            StringTokenizer containing the received data
	 */
	void broadcastArrived(StringTokenizer dataReceived);

	/**
	 * Event generated when Market Depth data arrives
	 * 
	 * @param dataReceived
	 *            StringTokenizer containing the data received
	 * @param futures
	 */
	void mdepthArrived(StringTokenizer dataReceived, boolean futures);

	/**
	 * Event generated when Communication Error occurs
	 * 
	 * @param errMsg
	 *            Error message string
	 */
	void communicationError(String errMsg);

	/**
	 * Event generated when connection goes through successfully
	 * 
	 * @param response
	 *            response TradingApp Server
	 */
	void connectSucceeded(String response);

	/**
	 * Event generated when Unknown Packet arrives
	 * 
	 */
	void unknownPacketRecvd();

	/**
	 * DiagnosticInfo calls this for bad, lost, unknown and unrequested packets alike, so the
	 * callback alone cannot tell which kind occurred.
	 */
	void badPacketsArrived();

	/**
	 * This mirrors DiagnosticInfo.byteReceived(), which counts a single byte.
	 */
	void byteReceived();

	/**
	 * This mirrors DiagnosticInfo.byteReceived(long), which adds nBytes.
	 */
	void byteReceived(long nBytes);

	void httpDataRequested();

	void httpDataRequestComplete();

	void httpDataRequestFailed();

	void orderResponseArrived(StringTokenizer order);

	void tradeConfirmationArrived(StringTokenizer trade);

	void UpdationInfoArrived(StringTokenizer UInfo);

	/**
	 * Returns a raw Iterator, so callers must cast the elements.
	 */
	Iterator getUMCKeys();

	/**
	 * Same contract as ControlEventInterface.getProxyData.
	 */
	boolean getProxyData(ProxySettings ps);

	/**
	 * Same pair as in ControlEventInterface, for status and error text.
	 */
	void statusMessage(String message);

	void errorMessage(String message);
}
