package com.belmebex.broadcast.datafeed;

/**
* @brief A Class that represents a packet along with the received timestamp
*/

public class DelayedPacket
{
	/**
	 * Long.MIN_VALUE is only the default. The constructor always replaces it, but the field stays
	 * public and writable.
	 */
	public long TIMESTAMP = Long.MIN_VALUE;
	/**
	 * The array is stored by reference, so later changes by the caller show through here.
	 */
	public byte[] PACKET = null;

/**<br>
* Constructor that initializes the data members.
* @param 'tStamp' <br> 
*	represents the received timestamp 
* @param 'pa' <br> 
*	represents the received data
*/
	public DelayedPacket(long tStamp, byte[] pa)
	{
		TIMESTAMP = tStamp;
		PACKET = pa;
	}
}
