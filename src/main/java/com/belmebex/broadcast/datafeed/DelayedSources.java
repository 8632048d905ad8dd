package com.belmebex.broadcast.datafeed;

import java.util.ArrayList;
import java.util.List;

/**
* @brief A Class that maintains the collection of packets of a particular source.
* This Class also provides methods with which the caller can add/delete a packet 
* based on the received packet timestamp and the required delay. This Class
* is not synchronized, so storing and retrieving from different threads
* needs to be handled by the caller.
*/
public class DelayedSources 
{
	private List<DelayedPacket> packetList = null;
	private int delayInMillis =0;
	private String delayGroup = null;

/**<br>
* @brief A Constructor of the class. If a valid value for the delay is received
* (zero or more seconds; zero holds the packets back for no time)
* it initializes/creates the delayedpacket collection else returns. Also
* the delaytime value is converted to milliseconds.
* @param 'delayInSeconds' <br>
*      represents the value of the delay to be set.
*/
	public DelayedSources(int delayInSeconds, String group)
	{
		if(delayInSeconds < 0)
			return;
		
		packetList = new ArrayList<DelayedPacket>();
		delayInMillis = delayInSeconds * 1000;
		delayGroup = group;
	}

/**<br>
* @brief Retrieves the oldest packet from the collection if it satisfies the delay.
* @param 'timeStamp' <br>
*	This method uses the current timestamp value to compare with the timestamp
*	value of the packet to check if it satisfies the delay criterion.
*/    
	public byte[] getValidPacket(long timeStamp)
	{
		long validDelayTime = timeStamp - delayInMillis;

		int i = 0;
		if(i < packetList.size())
		{
			DelayedPacket dPacket = packetList.get(i);

			if(validDelayTime >= dPacket.TIMESTAMP)
			{
				packetList.remove(i);
				return dPacket.PACKET;
			}
		}
		return null;    
	}

/**<br>
* @brief Stores a packet that satisfies the delay.
* @param 'sourceNumber' <br>
* 	Represents the source of the received packet.
* @param 'timeStamp' <br>
* 	Represents the timestamp of the received packet.
* @param 'packet' <br> 
* 	received packet.
*/
	public void storeValidPacket(int sourceNumber, long timeStamp, byte[] packet)
	{
		DelayedPacket dPacket = new DelayedPacket(timeStamp, packet);
		packetList.add(dPacket);
	}

	public String getDelayGroup() {
		return delayGroup;
	}

	public void setDelayGroup(String delayGroup) {
		this.delayGroup = delayGroup;
	}
}
