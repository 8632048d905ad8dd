package com.belmebex.broadcast.datafeed;

/**
 * An interface to make a call back to indicate if any error has occurred while
 * trying to connect to the server
 * 
 */
public interface ConnectionInterface {
	/**
	 * Event generated when there is an error while connecting
	 * 
	 * @param errMessage
	 *            error message received
	 */
	public void errorOcured(String errMessage);

}
