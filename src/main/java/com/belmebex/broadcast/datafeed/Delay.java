package com.belmebex.broadcast.datafeed;

import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
* @brief A Class to act as Buffer for each of the packets with respect to their sources.
* This Class provides methods for storing and obtaining the Packets received from their
* sources by making use of the DelayedSources Class. It provides methods to keep track of 
* the corresponding delay.
*/
public class Delay 
{
	/**
	 * Maps each configured source number to its buffer; sources keeps the configuration order that
	 * getPacket walks.
	 */
	private HashMap<Integer, DelayedSources> dSourceMap;
	/**
	 * Stays empty when the delay string is null, so getPacket then always returns null.
	 */
	private int[] sources = new int[0];
	private String PACKETDELIMITER = "^";
	private String delayGroup = null;

/**<br>
* @brief Constructor of the class. If a valid delay string is provided then creates the packet 
* and the delay time for each of the Source mentioned in the delay string
* else returns without doing anything. The delay string holds comma separated
* triples of source number, delay in seconds and group.
*/
	public Delay(String delay)
	{
		dSourceMap = new HashMap<Integer, DelayedSources>();
		int count = 0;
		if(delay == null)
			return;
		StringTokenizer st = new StringTokenizer(delay, ",");

		// One slot per triple. If the token count is not a multiple of three, the loop asks for a
		// token past the end and NoSuchElementException leaves the constructor.
		sources = new int[st.countTokens()/3];

		while(st.hasMoreTokens())
		{
			// Number tokens are not trimmed, so "4, 30,G" fails with NumberFormatException; only
			// the group is trimmed.
			Integer sourceNo = new Integer(st.nextToken());
			Integer delaySec = new Integer(st.nextToken());
			String group = st.nextToken().trim();

			DelayedSources dSources = new DelayedSources(delaySec.intValue(),group);
			// A repeated source number keeps its last triple in the map but appears twice in
			// sources.
			dSourceMap.put(sourceNo, dSources);
			sources[count++] = sourceNo.intValue();
		}       
	}

/**<br>
* @brief This method is to store a valid packet of a source that requires a delay.
* @param 'packet' <br>
* 	represents the packet whose fields are separated by '^'; the third field
*	holds the source number.
*/
	public boolean storePacket(byte[] packet) throws Exception
	{
		try
		{
			if(packet == null || packet.length <= 0)
				return true;

			String tmp = new String(packet);
			// Delimiters come back as tokens, so an empty field shows up as a lone "^" and is read
			// as "". The third field is the source number: "a^b^4^..." gives 4, and an empty third
			// field makes parseInt throw.
			StringTokenizer st = new StringTokenizer(tmp, PACKETDELIMITER, true);
			
			tmp = st.nextToken();

			if(!tmp.equalsIgnoreCase(PACKETDELIMITER))
				st.nextToken();
			else
				tmp = new String("");

			tmp = st.nextToken();
			if(!tmp.equalsIgnoreCase(PACKETDELIMITER))
				st.nextToken();
			else
				tmp = new String("");

			tmp = st.nextToken();
			if(!tmp.equalsIgnoreCase(PACKETDELIMITER))
				st.nextToken();
			else
				tmp = new String("");

			int sourceNumber = Integer.parseInt(tmp);

			DelayedSources dSources=findSource(sourceNumber);

			// false tells the caller this source has no delay and the packet was not kept.
			if(dSources == null)
				return false;

			// The delay counts from the moment of storing, not from any time carried in the
			// packet.
			dSources.storeValidPacket(sourceNumber, new Date().getTime(), packet);
		}
		catch(Exception e)
		{
			throw new Exception(e.getLocalizedMessage());
		}

		return true;
	}

/**<br>
* @brief A method to retrieve a packet that is in turn used by the corresponding data object.
* This method obtains the packet from the first configured Delayed Source that has one ready.
*/    
	public byte[] getPacket()
	{
		// Sources are checked in configuration order, so a ready packet of an earlier source
		// always comes before one of a later source.
		for(int i = 0; i < sources.length; i++)
		{
			DelayedSources dSource = findSource(sources[i]);

			if(dSource == null)
				continue;

			// Set for every source visited, so after a null result it holds the last source's
			// group; it matches the packet only right after a non-null result.
			delayGroup = dSource.getDelayGroup();

			byte[] packet = dSource.getValidPacket(new Date().getTime());
			if(packet != null)
				return packet;
		}
		return null;
	}

/**<br>
* @brief This method is used internally by the other methods of this class
*	for retrieving the corresponding DelayedSources from the Map
* @param 'sourceNumber' <br>
*	Represents the number assigned to the particular source
*/ 
	private DelayedSources findSource(int sourceNumber)
	{
		return dSourceMap.get(new Integer(sourceNumber));
	}

	public String getDelayGroup() {
		return delayGroup;
	}

	public void setDelayGroup(String delayGroup) {
		this.delayGroup = delayGroup;
	}
}
