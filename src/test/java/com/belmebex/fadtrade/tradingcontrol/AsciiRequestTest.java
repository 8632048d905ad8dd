package com.belmebex.fadtrade.tradingcontrol;

import static com.belmebex.fasttrade.tradingcontrol.AsciiRequestTest.ORDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereLogin;
import com.belmebex.tradeanywhere.tradingapi.Response;

import org.junit.Test;

/**
 * ASCII requests as an AsciiConnect session hands them to this variant (parseAsciiStream1), and
 * the reply strings that it builds for them (getString).
 */
public class AsciiRequestTest {

	private final TradeAnywhereExecution execution = new TradeAnywhereExecution();

	@Test
	public void parsesLoginOrderAndReportRequests() {
		TradeAnywhereLogin login = (TradeAnywhereLogin) execution.parseAsciiStream1("1000^0^0^ACTION=LOGIN$USERID=client1$PASSWORD=pass123$SOURCE=6");
		assertEquals("LOGIN", login.getAction());
		assertEquals("client1", login.getUserId());
		assertEquals("pass123", login.getPassword());

		TradeAnywhereOrder order = (TradeAnywhereOrder) execution.parseAsciiStream1("1010^0^0^" + ORDER);
		assertEquals("ADDORDER", order.getAction());
		assertEquals("NSE", order.getExchange());
		assertEquals(10, order.getQuantity());
		assertEquals("CL001", order.getClientCode());

		TradeAnywhereReport report = (TradeAnywhereReport) execution.parseAsciiStream1("1020^0^0^REPORTNAME=TradeLog$SOURCE=6$REPORTTYPE=1$CLIENTCODE=CL001");
		assertEquals("TradeLog", report.getReportName());
		assertEquals(1, report.getReportType());

		assertNull("an order without its numbers", execution.parseAsciiStream1("1010^0^0^ACTION=ADDORDER$SOURCE=6"));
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
