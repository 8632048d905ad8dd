package com.belmebex.fatrade.tradingcontrol;

import static com.belmebex.fasttrade.tradingcontrol.AsciiRequestTest.ORDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belmebex.tradeanywhere.tradingapi.Response;

import org.junit.Test;

/**
 * ASCII requests as an AsciiConnect session hands them to this variant (parseAsciiStream1), and
 * the reply strings that it builds for them (getString), past what VariantsInServerTest's session
 * (login, order, order book) goes through.
 */
public class AsciiRequestTest {

	private final TradeAnywhereExecution execution = new TradeAnywhereExecution();

	@Test
	public void refusesAnOrderWithoutItsNumbers() {
		assertNull("an order without its numbers", execution.parseAsciiStream1("1010^0^0^ACTION=ADDORDER$SOURCE=6"));
	}

	@Test
	public void refusesARequestWithoutItsBody() {
		assertNull("a request without its body", execution.parseAsciiStream1("1010^0^0"));
	}

	@Test
	public void repliesToARejectedOrder() {
		TradeAnywhereOrder order = (TradeAnywhereOrder) execution.parseAsciiStream1("1010^0^0^" + ORDER);
		order.setTranID("77");
		order.setErrorCode(-1);
		order.setMessage("Rejected");
		assertEquals("1010^-1^Rejected", execution.getString(new Response(-1, "", order)));
	}
}
