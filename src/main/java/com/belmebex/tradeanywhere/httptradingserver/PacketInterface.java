/*
 * Contract for collecting received UDP datagrams into a buffer.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import java.net.DatagramPacket;

public interface PacketInterface {
	public void addToBuffer(DatagramPacket packet);
}
