/*
 * Tests the formula parser against a stub field source that prices every ".LTP" symbol at 100, or
 * at 102 when it carries a bracketed contract. Each formula is evaluated through a parser for
 * "RELIANCE", and numeric results are checked. A malformed formula is expected to give a value of
 * type 0.
 */
package com.belmebex.util.jparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JParserTest {

	/** Quote fields as the market watch hands them in: NSE.LTP=100, NSE[F:1-Mon].LTP=102. */
	private final FieldsInterface fields = new FieldsInterface() {
		public boolean isFieldSymbol(String symbol) {
			// Upper-casing first lets "nse.ltp" match too.
			return symbol.toUpperCase().endsWith(".LTP");
		}

		public void getFieldSymbol(String UMC, String symbol, Value val) {
			val.type = Value.ttNumber;
			// A bracket marks a contract, so "NSE.LTP - NSE[F:1-Mon].LTP" gives 100 - 102 = -2.
			val.numberValue = symbol.indexOf('[') != -1 ? 102 : 100;
		}
	};

	private double eval(String formula) {
		Value v = new JParser("RELIANCE", fields).evaluate(formula);
		// The formula is the assert message, so a failure names the formula that broke.
		assertEquals(formula, Value.ttNumber, v.type);
		return v.numberValue;
	}

	@Test
	public void formulaColumn() {
		assertEquals(14.0, eval("2+3*4"), 0);
		assertEquals(20.0, eval("(2 + 3) * 4"), 0);
		assertEquals(-2.0, eval("NSE.LTP - NSE[F:1-Mon].LTP"), 0);
		assertEquals(98.0, eval("NSE.LTP - 2"), 0);
		assertEquals(1.0, eval("NSE.LTP > 99 AND NOT NSE.LTP >= 101"), 0);
		assertEquals(1.0, eval("NSE.LTP < 50 OR NSE.LTP = 100"), 0);
		assertEquals(0, new JParser("RELIANCE", fields).evaluate("(2 + 3").type);
	}

	@Test
	public void literalsKeepTheirSpaces() {
		assertEquals(1.0, eval("\\Jan 2 2025\\ > \\Jan 1 2025\\"), 0);
		assertEquals(1.0, eval("'A B' = \"A B\""), 0);
	}

	@Test
	public void operatorAtTheEndIsAParseError() {
		for (String formula : new String[] { "NSE.LTP +", "2 -", "NSE.LTP-", "NSE.LTP <", "2 *" })
			assertEquals(formula, 0, new JParser("RELIANCE", fields).evaluate(formula).type);
	}

	@Test
	public void unfinishedFunctionCallIsAParseError() {
		for (String formula : new String[] { "COC(1, 'NSE', 8, 0.1, 0.1, 0", "COC(", "NSE.LTP + COC" })
			assertEquals(formula, 0, new JParser("RELIANCE", fields).evaluate(formula).type);
	}

	@Test
	public void assignsANamedVariable() {
		// x is 100 * 2 = 200, and the part after the semicolon gives 200 + 1 = 201.
		assertEquals(201.0, eval("x := NSE.LTP * 2; x + 1"), 0);
	}

	@Test
	public void exchangesAndContractsOfAFormula() {
		JParser parser = new JParser(fields);
		parser.buildListOfExchangesAndContracts("BSE.LTP - NSE[F:1-Mon].LTP");
		assertEquals(1, parser.getListOfExchanges().size());
		assertTrue(parser.getListOfExchanges().containsKey("BSE"));
		assertEquals(1, parser.getListOfContracts().size());
		// The contract key is the exchange, a tilde and the upper-cased bracket text. NSE is
		// expected only here, not among the exchanges.
		assertTrue(parser.getListOfContracts().containsKey("NSE~F:1-MON"));
	}
}
