/*
 * Stand-in for the LZO1X decompressor that the feed readers call; it hands the
 * work on to org.anarres.lzo (lzo-core) and keeps the callers' API.
 */
package com.LZO;

import org.anarres.lzo.LzoDecompressor1x;
import org.anarres.lzo.lzo_uintp;

public class Lzo1xDecompressor {
	private final LzoDecompressor1x decompressor = new LzoDecompressor1x();

	/** Decompresses in[off..len) into out from outOff; outLen holds the room on entry and the length on return. */
	public int decompress(byte[] in, int off, int len, byte[] out, int outOff, Int outLen) {
		lzo_uintp length = new lzo_uintp(outLen.value);
		int result = decompressor.decompress(in, off, Math.min(len, in.length - off), out, outOff, length);
		outLen.value = length.value;
		return result;
	}
}
