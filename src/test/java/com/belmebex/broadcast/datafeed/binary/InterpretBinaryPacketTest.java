package com.belmebex.broadcast.datafeed.binary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;

import com.belmebex.broadcast.datafeed.UMCData;

/**
 * The structure key that the binary feed picks for a packet's source, service and type.
 */
public class InterpretBinaryPacketTest {

	@Test
	public void unmatchedServiceOrTypeGivesNoOtherSourcesKey() {
		InterpretBinaryPacket packet = new InterpretBinaryPacket(new HashMap<String, UMCData>());
		assertEquals("FONSE", packet.getExchange(4, 11, 5));
		assertEquals("BSEINDICES", packet.getExchange(1, 50, 1));
		assertNull(packet.getExchange(1, 11, 1));
		assertNull(packet.getExchange(1, 50, 2));
		assertNull(packet.getExchange(17, 1, 2));
	}
}
