/*
 * Feeds raw request strings through one TradeAnywhereExecution and checks both the typed request
 * objects it returns and the reply strings it builds for them. A request is three caret-separated
 * header fields followed by dollar-separated KEY=value pairs. A successful reply has four
 * caret-separated fields: a number, the error code, the character length of the data, and the data
 * itself. The report test pages one five-row result through getString with a set size and a start
 * row, so each call returns one slice of the same rows.
 */
package com.belmebex.fasttrade.tradingcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmebex.tradeanywhere.tradingapi.FTResponse;
import com.belmebex.tradeanywhere.tradingapi.Response;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * ASCII requests as an AsciiConnect session hands them to this variant (parseAsciiStream1), and
 * the reply strings that it builds for them (getString), including a report sent in sets, past
 * what VariantsInServerTest's session (login, order, order book) goes through.
 */
public class AsciiRequestTest {
	/**
	 * A complete add-order body. Tests build variants from it by replacing a pair or by appending
	 * further pairs.
	 */
	public static final String ORDER = "ACTION=ADDORDER$ORDERTYPE=NORMAL$SOURCE=6$SESSIONNO=S1$SCRIP=RELIANCE$QUANTITY=10$CLIENTCODE=CL001$ORDERPLACEDBY=CL001$TRADINGACCOUNT=TA1$MINQUANTITY=0$DISCLOSEDQUANTITY=0$ORIGINALREMAININGQTY=10$PRICE=101.5$TRIGGERPRICE=0$BUYSELLINDICATOR=B$EXCHANGE=NSE$MARKET=N$ORDERTERMS=DAY$TERMVALIDITY=0$DELIVERYTERMS=D$MARKETSEGMENT=EQ$CURRENCY=INR$TRANID=0$EXCHANGEORDERID=0$EXCHANGETRADEID=0$TRADEMODIFYTYPE=0$REMARKS=R$EXERCISETYPE=0$AMOFLAG=N$COUNTERPARTYBROKERID=0$MATCHIND=0$SINGLEFILLINDICATOR=N$PASSWORD=X$BUYSELLTYPE=N$AUCTIONNO=0$ACCREFCODE=AR001$PRODUCTTYPE=CNC$SPREADSCRIP=X$DELIVERYFLAG=N$AONFLAG=0$AMOBULKINDICATOR=N$DEMAT=0$WAREHOUSE=W$ISBTST=0$LOT=1$SLICEPER=0$FAORDERID=0$KPROT=0$ORDERSTATE=NEW$EXECUTIONTYPE=DIRECT$RATIOBSE=0$RATIONSE=0$ORDERREAD=false$PROTPER=0$SOLICITED=false$SENDTOEXCHANGE=false$POAORDER=false$WORK=false$PROTECTIONPERCENT=0$ISSQUAREOFF=0";

	private final TradeAnywhereExecution execution = new TradeAnywhereExecution();

	@Test
	public void parsesATradePasswordRequest() {
		// Keys here are mixed case ("Action", "UserId"), while other tests use upper case; both
		// forms reach the same getters.
		TradeAnywhereLogin login = (TradeAnywhereLogin) execution.parseAsciiStream1(
				"1000^0^0^Action=TradePassword$UserId=client1$Password=pass123$Source=6$SessionNo=S1$TradePassword=1234$VersionNo=4.3");
		assertEquals("TradePassword", login.getAction());
		assertEquals("client1", login.getUserId());
		assertEquals(6, login.getSource());
		assertEquals("S1", login.getSessionNo());
		assertEquals("1234", login.getTradePassword());
		assertEquals("4.3", login.getVersionNo());
		// NewPassword is absent from the request but comes back as an empty string, not null.
		assertEquals("", login.getNewPassword());
		// Without a SOURCE pair the parser returns null instead of a login object.
		assertNull("a login without SOURCE", execution.parseAsciiStream1("1000^0^0^ACTION=LOGIN$USERID=client1"));
	}

	@Test
	public void keepsAnEqualsSignInAPassword() {
		// The value is split only at the first '=', so "PASSWORD=pass=123" yields "pass=123".
		TradeAnywhereLogin login = (TradeAnywhereLogin) execution.parseAsciiStream1("1000^0^0^ACTION=LOGIN$USERID=CL001$PASSWORD=pass=123$SOURCE=6");
		assertEquals("pass=123", login.getPassword());
	}

	@Test
	public void readsTheSecondLegSideOfASpreadOrder() {
		// Changing ORDERTYPE to 2L turns the request into a spread order, and the appended ...2
		// keys describe its second leg.
		TradeAnywhereSpreadOrder order = (TradeAnywhereSpreadOrder) execution.parseAsciiStream1("1040^0^0^" + ORDER.replace("ORDERTYPE=NORMAL", "ORDERTYPE=2L")
				+ "$MATCHEDIND=0$SCRIP2=TCS$BUYSELLINDICATOR2=S$MARKET2=N$PRODUCTTYPE2=CNC$QUANTITY2=5$PRICE2=0$QUANTITY3=0$PRICE3=0");
		// The second leg has PRICE2=0, so it reads "@ Market Price", while the first leg keeps its
		// 101.5.
		assertEquals("Placed 2L Order for NSE.RELIANCE to buy 10 @ 101.5 & TCS to sell 5 @ Market Price for AR001 by CL001", order.getOrderString());
		// The order is marked successful before its reply is built.
		order.setErrorCode(0);
		assertTrue(order.getString(order).contains("$DisclosedQuantity=0$"));
	}

	@Test
	public void repliesToALogout() {
		TradeAnywhereLogin login = (TradeAnywhereLogin) execution.parseAsciiStream1("1000^0^0^ACTION=LOGOUT$USERID=client1$PASSWORD=pass123$SOURCE=6");
		login.setErrorCode(0);
		login.setMessage("Logged out successfully.");
		// The third field, 32, is the length of "Message=Logged out successfully." (8 characters
		// for "Message=" plus 24 for the text).
		assertEquals("1000^0^32^Message=Logged out successfully.", execution.getString(new Response(0, "", login)));
	}

	@Test
	public void sendsACachedReportInSetsOfRecords() throws Exception {
		// This needs a local MariaDB server. The query selects literals only, so no table has to
		// exist.
		Connection connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
		// S3's Qty is NULL, to show how an empty field is written in the reply.
		ResultSet rows = connection.createStatement().executeQuery("SELECT 'S1' AS Scrip, '10' AS Qty UNION ALL SELECT 'S2', '20'"
				+ " UNION ALL SELECT 'S3', NULL UNION ALL SELECT 'S4', '40' UNION ALL SELECT 'S5', '50'");

		TradeAnywhereCachedReport report = new TradeAnywhereCachedReport();
		assertTrue(report.processResultSet(rows));
		report.setErrorCode(0);
		report.setReportName("TradeLog");
		FTResponse response = new FTResponse(0, "", report, true);
		assertEquals(5, report.getRowSet().size());
		// With a set size of 2 and a start of 0 the reply holds S1 and S2. Each field ends with
		// '~' and each row with '#', after a "Scrip^Qty^$" column header. NoOfRecords stays 5 in
		// every set.
		assertEquals(reply("ReportName=TradeLog$NoOfRecords=5$IsDownloadComplete=false$Scrip^Qty^$S1~10~#S2~20~#"),
				execution.getString(response, 2, 0));
		// Start 2 gives S3 and S4. S3's NULL appears as nothing between its tildes.
		assertEquals(reply("ReportName=TradeLog$NoOfRecords=5$IsDownloadComplete=false$Scrip^Qty^$S3~~#S4~40~#"),
				execution.getString(response, 2, 2));
		// Start 4 leaves only S5, and this is the only set whose IsDownloadComplete is true.
		assertEquals(reply("ReportName=TradeLog$NoOfRecords=5$IsDownloadComplete=true$Scrip^Qty^$S5~50~#"),
				execution.getString(response, 2, 4));
		connection.close();

		report.setErrorCode(5);
		report.setMessage("No data");
		// With a nonzero error code the reply is just the number, the code and the message, with
		// no length field and no rows.
		assertEquals("1020^5^No data", execution.getString(response, 2, 0));
	}

	/**
	 * Builds the expected successful report reply, computing the length field from the data so the
	 * expected strings above need no hand-counted numbers.
	 */
	private static String reply(String data) {
		return "1020^0^" + data.length() + "^" + data;
	}
}
