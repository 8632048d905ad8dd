/*
 * Round-trips values through a TradingOutputStream into an in-memory buffer and back through a
 * TradingInputStream built with the same encryption, compression and encoding settings. Each test
 * picks its modes, writes objects or ASCII strings, and checks that they read back in order: a
 * large payload, a keep-alive marker followed by a normal response, unencoded frames and the
 * static string conversion pair.
 */
package com.belmebex.tradeanywhere.tradingapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * What TradingOutputStream writes, TradingInputStream reads back, for every session mode.
 */
public class TradingStreamTest {

	/**
	 * The ascii flag only chooses writeString over writeObject; the reader takes no such flag, so
	 * callers pick readString or readObject to match. flush moves any buffered frame into the byte
	 * array before it is read back.
	 */
	private static TradingInputStream roundTrip(String enc, String compressed, boolean ascii, boolean encoded,
			Object... objects) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		TradingOutputStream out = new TradingOutputStream(bytes, enc, compressed, ascii, encoded);
		for (Object o : objects) {
			if (ascii)
				out.writeString((String) o);
			else
				out.writeObject(o);
		}
		out.flush();
		return new TradingInputStream(new ByteArrayInputStream(bytes.toByteArray()), enc, compressed, encoded);
	}

	@Test
	public void objectsInEveryMode() throws Exception {
		String[][] modes = { { "None", "false" }, { "DES", "false" }, { "TripleDES", "false" }, { "None", "true" },
				{ "TripleDES", "true" } };
		// Entries of 11 to 13 characters each (NSE^INFY^, the index, $) add up to 6390 characters,
		// a payload well beyond a short message.
		StringBuilder big = new StringBuilder();
		for (int i = 0; i < 500; i++)
			big.append("NSE^INFY^").append(i).append('$');
		for (String[] mode : modes) {
			Response sent = new Response(7, "Order placed " + mode[0], big.toString());
			// Encoded object mode runs for each of the five encryption and compression pairs; the
			// message carries the mode name, so a frame read under the wrong mode fails the
			// message check.
			TradingInputStream in = roundTrip(mode[0], mode[1], false, true, sent);
			Response got = (Response) in.readObject();
			assertEquals(7, got.getErrorCode());
			assertEquals("Order placed " + mode[0], got.getMessage());
			assertEquals(big.toString(), got.getObject());
		}
		// the unencoded form: a length and the bytes
		Response got = (Response) roundTrip("DES", "true", false, false, new Response(3, "raw", null)).readObject();
		assertEquals("raw", got.getMessage());
	}

	@Test
	public void keepAliveIsTheMarkerAlone() throws Exception {
		Response alive = new Response(0, "", null);
		alive.setIsAliveResponse(true);
		// A keep-alive written before a normal response checks that reading the marker leaves the
		// stream at the start of the next frame.
		TradingInputStream in = roundTrip("TripleDES", "true", false, true, alive, new Response(1, "next", null));
		assertTrue(((Response) in.readObject()).isIsAliveResponse());
		assertEquals("next", ((Response) in.readObject()).getMessage());
	}

	@Test
	public void asciiFrames() throws Exception {
		String[][] modes = { { "None", "false" }, { "DES", "false" }, { "TripleDES", "true" }, { "None", "true" } };
		for (String[] mode : modes) {
			TradingInputStream in = roundTrip(mode[0], mode[1], true, true, "1010^0^OREOrderID=5@Placed",
					"1011^2^Second frame");
			assertEquals("1010^0^OREOrderID=5@Placed", in.readString());
			assertEquals("1011^2^Second frame", in.readString());
		}
		TradingInputStream in = roundTrip("None", "false", true, false, "1010^plain text");
		assertEquals("1010^plain text", in.readString());
	}

	@Test
	public void operationStringForTheProxyPath() throws Exception {
		// getString and getObject convert a Response to a string and back with no stream in
		// between.
		Response r = (Response) TradingInputStream.getObject(TradingOutputStream.getString(new Response(4, "op", "x")));
		assertEquals("op", r.getMessage());
	}
}
