/*
 * Holds one outgoing data packet with its service number, user, group and key; FeedConnectUDP
 * sends the first bufLen bytes of dataPkt as a datagram.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;

public class FinalPacket {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(FinalPacket.class);
	
	public String user, group, key;
	public long serviceNo;
	public byte[] dataPkt;
	public int bufLen;
		
	public FinalPacket(long service, String user, String group, String key, byte[] data, int len) {
		serviceNo = service;
		this.user = user;
		this.group = group;
		this.key = key;
		dataPkt = data;
		bufLen = len;
	}
}
