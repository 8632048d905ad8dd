package com.belmebex.broadcast.datafeed;

import com.belmebex.util.dataurl.ProxySettings;

/**
 * An adapter class to control communication between the broadcasting object of
 * data arrival and this class
 * 
 */
public class ControlEventAdapter implements ControlEventInterface {

	// Empty implementations to be overridden by the objects receiving the
	// data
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
	public void OnQuoteArrived(int sourceNumber, String exchange, String UMC, String scripCode, String shortName, String longName, boolean Futures,
			String sID) {
	}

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
	public void OnMDepthArrived(int sourceNumber, String exchange, String UMC, String scripCode, String shortName, String longName,
			boolean Futures, String sID, int numberOfRecords) {
	}

	/**
	 * Event generated on the arrival of a broadcast
	 * 
	 * @param b
	 *            BroadcastPacket containing the current broadcast information
	 */
	public void OnBroadCastArrived(BroadCastPacket b) {
	}

	/**
	 * Event generated on the arrival of news
	 * 
	 * @param n
	 *            NewsPacket containing the news information received
	 */
	public void OnNewsArrived(NewsPacket n) {
	}

	/**
	 * Event generated when a communication error to the server occurs
	 * 
	 * @param err
	 *            error message received
	 */
	public void OnError(String err) {
	}

	/**
	 * Event generated when a successful connection is made with the server
	 * 
	 * @param reponse
	 *            response received fom the broad cast app server
	 */
	public void OnConnect(String reponse) {
	}

	/**
	 * Event generated when an order confirmation in response to a special
	 * message being sent to the server arrives
	 * 
	 * @param oP
	 *            Packet containing the order confirmation details
	 */
	public void OnOrderArrived(BroadCastPacket oP) {
	}

	/**
	 * Event generated on the arrival of Trade Confirmation
	 * 
	 * @param tConfirm
	 *            BroadcastPacket containing the trade confirmation details
	 */
	public void OnTradeConfirmArrived(BroadCastPacket tConfirm) {
	}

	/**
	 * Event generated on the occurrence of Updation Information
	 * 
	 * @param uInfo
	 *            BroadcastPacket containing the UpdatioInfo details
	 */
	public void OnUpdationInfoArrived(BroadCastPacket uInfo) {
	}

	/**
	 * Event generated on the occurence of any kind of data requests made
	 * through a http data object
	 * 
	 * @param URL the url from where the data has been contacted
	 */
	public void OnHttpDataRequest(String URL) {
	}

	/**
	 * Event generated on the successful completion of obtaining data from the
	 * server
	 * 
	 * @param filename the filename in which the data has to be stored
	 */
	public void OnHttpDataRequestComplete(String filename) {
	}

	/**
	 * Event generated on the unsuccesful completion of obtaining data from the
	 * server
	 * 
	 * @param errMessage error message received from the server
	 */
	public void OnHttpDataRequestFailed(String errMessage) {
	}

	/**
	 * Event generated when an invalid/bad packet arrives
	 *
	 */
	public void OnBadPacketArrived() {
	}

	/**
	 * Returns the string containing the keys of the requested data
	 *
	 * @return string containing the keys of the requested data
	 */
	public String getUsedKeys() {
		// By default no keys are reported, so callers get null unless a subclass overrides this.
		// Subclasses override only the events they need, and the empty bodies let the rest be
		// ignored.
		return null;
	}

	/**
	 * Event generated for synchronizing the data objects whenever the mode
	 * changes from Live to Snap or vice versa
	 * 
	 * @param onOff
	 *            represents the state of the state of the mode, ie., if true,
	 *            it is set to Live mode, else it is set to Snap mode
	 */
	public void OnSync(boolean onOff) {
	}

	/**
	 * Event generated to obtain the proxy data
	 * 
	 * @param ps
	 *            Proxy Settings Object containing the proxy data
	 */
	public boolean getProxyData(ProxySettings ps) {
		// By default no proxy data is supplied: ps is left untouched and false is returned.
		return false;
	}

	/**
	 * Status text is dropped unless a subclass overrides this method. Nothing is returned to the
	 * sender, so ignoring it has no effect on the caller.
	 */
	public void statusMessage(String message) {
	}

	/**
	 * Error text is dropped unless a subclass overrides this method. This is separate from
	 * OnError, so a listener that wants every error must override both.
	 */
	public void errorMessage(String message) {
	}

}
