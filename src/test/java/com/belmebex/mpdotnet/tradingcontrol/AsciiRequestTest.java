package com.belmebex.mpdotnet.tradingcontrol;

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
	static final String ORDER = "ACTION=ADDORDER$ORDERTYPE=NORMAL$SOURCE=6$SESSIONNO=S1$SCRIP=RELIANCE$QUANTITY=10$CLIENTCODE=CL001$ORDERPLACEDBY=CL001$TRADINGACCOUNT=TA1$MINQUANTITY=0$DISCLOSEDQUANTITY=0$ORIGINALREMAININGQTY=10$PRICE=101.5$TRIGGERPRICE=0$BUYSELLINDICATOR=B$EXCHANGE=NSE$MARKET=N$ORDERTERMS=DAY$TERMVALIDITY=0$DELIVERYTERMS=D$MARKETSEGMENT=EQ$CURRENCY=INR$TRANID=0$EXCHANGEORDERID=0$EXCHANGETRADEID=0$TRADEMODIFYTYPE=0$REMARKS=R$EXERCISETYPE=0$AMOFLAG=N$COUNTERPARTYBROKERID=0$MATCHIND=0$SINGLEFILLINDICATOR=N$PASSWORD=X$BUYSELLTYPE=N$AUCTIONNO=0$ACCREFCODE=AR001$PRODUCTTYPE=CNC$SPREADSCRIP=X$DELIVERYFLAG=N$AONFLAG=0$AMOBULKINDICATOR=N$DEMAT=0$WAREHOUSE=W$ISBTST=0$LOT=1$SLICEPER=0$FAORDERID=0$KPROT=0$ORDERSTATE=NEW$EXECUTIONTYPE=DIRECT$RATIOBSE=0$RATIONSE=0$ORDERREAD=false$PROTPER=0$SOLICITED=false$SENDTOEXCHANGE=false$POAORDER=false$WORK=false$PROTECTIONPERCENT=0$ISSQUAREOFF=0";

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
		assertEquals("1010^-1^77^Rejected", execution.getString(new Response(-1, "", order)));
	}
}
