package com.belmebex.broadcast.datafeed;

import com.belmebex.util.dataurl.ProxySettings;

/**
 * An interface to provide events for controlling and synchronizing the third
 * party applications with the App server
 * 
 */
public interface ControlEventInterface {
	/**
	 * Event generated when the Quote data arrives
	 * 
	 * @param sourceNumber
	 *            Represents source of the data
	 * @param exchange
	 *            Exchange of the Quote
	 * @param UMC
	 *            Union Market Code of the Quote
	 * @param scripCode
	 *            Scripcode of the Quote
	 * @param shortName
	 *            Short name of the Quote
	 * @param longName
	 *            Long name of the Quote
	 * @param Futures
	 *            A boolean flag to indicate if its Futures or not
	 */
	void OnQuoteArrived(int sourceNumber, String exchange, String UMC, String scripCode, String shortName, String longName, boolean Futures,
			String sID);

	/**
	 * Event generated when Market Depth data arrives
	 * 
	 * @param sourceNumber
	 *            represents source of the Data
	 * @param exchange
	 *            exchange of the Quote
	 * @param UMC
	 *            Union Market Code of the Quote
	 * @param scripCode
	 *            Scripcode of the Quote
	 * @param shortName
	 *            Short name of the Quote
	 * @param longName
	 *            Long name of the Quote
	 * @param Futures
	 *            A boolean flag to indicate if its Futures or not
	 */
	void OnMDepthArrived(int sourceNumber, String exchange, String UMC, String scripCode, String shortName, String longName,
			boolean Futures, String sID, int numRecords);

	/**
	 * Event generated on the arrival of a broadcast
	 * 
	 * @param b
	 *            BroadcastPacket containing the current broadcast information
	 */
	void OnBroadCastArrived(BroadCastPacket b);

	/**
	 * Event generated on the arrival of news
	 * 
	 * @param n
	 *            NewsPacket containing the news information received
	 */
	void OnNewsArrived(NewsPacket n);

	/**
	 * Event generated when a communication error to the server occurs
	 * 
	 * @param err
	 *            error message received
	 */
	void OnError(String err);

	/**
	 * Event generated when a successful connection is made with the server
	 * 
	 * @param reponse
	 *            response received fom the broad cast app server
	 */
	void OnConnect(String reponse);

	/**
	 * Event generated when an order confirmation in response to a special
	 * message being sent to the server arrives
	 * 
	 * @param oP
	 *            Packet containing the order confirmation details
	 */
	void OnOrderArrived(BroadCastPacket oP);

	/**
	 * Event generated on the arrival of Trade Confirmation
	 * 
	 * @param tConfirm
	 *            BroadcastPacket containing the Trade confirmation details
	 */
	void OnTradeConfirmArrived(BroadCastPacket tConfirm);

	/**
	 * Event generated on the occurrence of Updation Information
	 * 
	 * @param uInfo
	 *            BroadcastPacket containing the UpdationInfo details
	 */
	void OnUpdationInfoArrived(BroadCastPacket uInfo);

	/**
	 * Event generated on the occurence of any kind of data requests made
	 * through a http data object
	 * 
	 * @param URL the url from where the data has been contacted
	 */
	void OnHttpDataRequest(String URL);

	/**
	 * Event generated on the successful completion of obtaining data from the
	 * server
	 * 
	 * @param filename the filename in which the data has to be stored
	 */
	void OnHttpDataRequestComplete(String filename);

	/**
	 * Event generated on the unsuccesful completion of obtaining data from the
	 * server
	 * 
	 * @param errMessage error message received from the server
	 */
	void OnHttpDataRequestFailed(String errMessage);

	/**
	 * Event generated when an invalid/bad packet arrives
	 */
	void OnBadPacketArrived();

	/**
	 * Returns the string containing the keys of the requested data
	 * 
	 * @return string containing the keys of the requested data
	 */
	String getUsedKeys();

	/**
	 * Event generated for synchronizing the data objects whenever the mode
	 * changes from Live to Snap or vice versa
	 * 
	 * @param onOff
	 *            represents the state of the state of the mode, ie., if true,
	 *            it is set to Live mode, else it is set to Snap mode
	 */
	void OnSync(boolean onOff);

	/**
	 * Event generated to obtain the proxy data
	 * 
	 * @param ps
	 *            Proxy Settings Object containing the proxy data
	 */
	boolean getProxyData(ProxySettings ps);

	/**
	 * Carries status text to the listener. ControlEventAdapter implements it with an empty body,
	 * so implementations may ignore it. The method returns nothing, so the caller cannot tell
	 * whether the text was shown.
	 */
	void statusMessage(String message);

	/**
	 * Carries error text to the listener, apart from OnError. ControlEventAdapter implements it
	 * with an empty body, so an implementation that wants every error reported must handle both
	 * methods.
	 */
	void errorMessage(String message);

}
