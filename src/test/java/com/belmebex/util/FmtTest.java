package com.belmebex.util;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

public class FmtTest {

	@Test
	public void fixedWidthFields() {
		// dates of the exchange masters
		assertEquals("07/03", Fmt.fmt(7, 2, Fmt.ZF) + "/" + Fmt.fmt(3, 2, Fmt.ZF));
		// A value wider than its field is not cut, so 2026 in a width of 2 stays "2026".
		assertEquals("2026", Fmt.fmt(2026, 2, Fmt.ZF));
		// columns of the feed logger's files
		assertEquals("ACC   ", Fmt.fmt("ACC", 6, Fmt.LJ));
		// colours of the HTML tables: eight hex digits, of which callers keep the last six
		assertEquals("ff102030", Fmt.fmt(new Color(0x102030).getRGB(), 6, Fmt.HX));
		// Adding ZF pads the hex digits with zeros, so 0xff in six places gives "0000ff".
		assertEquals("0000ff", Fmt.fmt(0xff, 6, Fmt.HX | Fmt.ZF));
	}
}
