package com.belmebex.broadcast.datafeed.binary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.belmebex.broadcast.datafeed.ControlEventAdapter;
import com.belmebex.broadcast.datafeed.FeedReceiver;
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

	/** A BSE F&O quote with no layout is dropped, and the BSE cash quote after it still comes as cash. */
	@Test
	public void aDroppedFuturesQuoteLeavesTheNextQuoteCash() {
		final List<Boolean> futures = new ArrayList<Boolean>();
		FeedReceiver feed = new FeedReceiver();
		feed.addQuoteSources("BSE,1,FOBSE,9");
		Map<String, Object[][]> structures = new HashMap<String, Object[][]>();
		structures.put("BSE", new Object[][] { { "LTP", 4, -1, "" } });
		feed.addQuoteFields("LTP", structures);
		feed.setControlEventInterface(new ControlEventAdapter() {
			public void OnQuoteArrived(int sourceNumber, String exchange, String UMC, String scripCode, String shortName,
					String longName, boolean Futures, String sID) {
				futures.add(Futures);
			}
		});
		// source, type, date, scrip code; then F&O: futures, month 1, instrument FUTSTK, expiry 31-Dec-26
		feed.binaryQuoteArrived(ByteBuffer.wrap(new byte[] { 9, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 'X', 1, 1, 1, 0, 4, -65, -70 }), 11);
		feed.binaryQuoteArrived(ByteBuffer.wrap(new byte[] { 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 'X', 0, 0, 0, 100 }), 1);
		assertEquals("[false]", futures.toString());
	}
}
