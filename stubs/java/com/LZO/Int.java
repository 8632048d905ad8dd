/*
 * Stand-in for the LZO library's mutable int that the feed readers pass as the
 * output length of a decompression; the work is done by org.anarres.lzo (lzo-core).
 */
package com.LZO;

public class Int {
	int value;

	public Int(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}
}
