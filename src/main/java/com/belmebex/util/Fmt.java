package com.belmebex.util;

/**
 * Fixed-width formatting of numbers and strings.
 * Flags may be combined: ZF pads with zeros, LJ pads on the right (left-justified),
 * HX writes the number in hexadecimal (an int is taken as unsigned 32-bit).
 */
public class Fmt {

	public static final int ZF = 1;
	public static final int LJ = 2;
	public static final int HX = 4;

	public static String fmt(int value, int width, int flags) {
		// With HX, -1 prints as "ffffffff", because Integer.toHexString treats the int as
		// unsigned.
		if ((flags & HX) != 0)
			return fmt(Integer.toHexString(value), width, flags);
		return fmt(Integer.toString(value), width, flags);
	}

	public static String fmt(long value, int width, int flags) {
		if ((flags & HX) != 0)
			return fmt(Long.toHexString(value), width, flags);
		return fmt(Long.toString(value), width, flags);
	}

	public static String fmt(String value, int width, int flags) {
		// A value as wide as width or wider is returned whole and never cut.
		if (value.length() >= width)
			return value;
		StringBuffer pad = new StringBuffer();
		// ZF has no effect together with LJ, since zeros after the digits would change the number.
		char fill = ((flags & ZF) != 0 && (flags & LJ) == 0) ? '0' : ' ';
		for (int i = value.length(); i < width; i++)
			pad.append(fill);
		if ((flags & LJ) != 0)
			return value + pad;
		// Zeros go after the sign: fmt(-42, 6, ZF) gives "-00042", not "000-42".
		if (fill == '0' && value.startsWith("-"))
			return "-" + pad + value.substring(1);
		return pad + value;
	}
}
