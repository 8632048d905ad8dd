/*
 * parseString keeps empty fields: each one, including the one after the trailing separator, comes
 * back as a single space.
 */
package com.belmebex.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class StringParserTest {
	@Test
	public void keepsEmptyFieldsOfServerReply() {
		String[] fields = new StringParser().parseString("306^^Login Success^", "^");
		assertArrayEquals(new String[] { "306", " ", "Login Success", " " }, fields);
	}
}
