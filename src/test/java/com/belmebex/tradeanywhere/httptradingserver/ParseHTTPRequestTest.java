/*
 * Checks ParseHTTPRequest on request lines given as a list of strings. Covered are the path split
 * into ServiceGroup and Service, parameter names matched regardless of case with form-decoded
 * values from the query or a POST body, the 400 and 501 codes for bad input, and the header and
 * body of a compressed response.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import jcifs.util.Base64;

import org.junit.Test;

public class ParseHTTPRequestTest {

	/**
	 * parse() must return true before any parameter is read; the helper fails the test otherwise.
	 */
	private static ParseHTTPRequest parse(String... lines) {
		ParseHTTPRequest request = new ParseHTTPRequest(Arrays.asList(lines));
		assertTrue(request.parse());
		return request;
	}

	@Test
	public void pathQueryAndHeaders() {
		// Form decoding turns %3D into '=' and '+' into a space, so "rO0AB/x%3D=" becomes
		// "rO0AB/x==" and "NSE+Index" becomes "NSE Index".
		ParseHTTPRequest r = parse("GET /Trading/Operations?userid=ab1&Operation=rO0AB/x%3D=&Ticker=NSE+Index HTTP/1.0",
				"Host: 127.0.0.1:8080", "Accept: */*", "");
		assertEquals("Trading", r.getParameter("ServiceGroup"));
		assertEquals("Operations", r.getParameter("Service"));
		// names match without regard to case; values are form-decoded
		assertEquals("ab1", r.getParameter("UserID"));
		assertEquals("rO0AB/x==", r.getParameter("operation"));
		assertEquals("NSE Index", r.getParameter("ticker"));
		assertEquals("127.0.0.1:8080", r.getHost());
		assertNull(r.getParameter("password"));
	}

	@Test
	public void proxyFormAndPostBody() {
		// A proxy-style absolute URL still yields the path's group and service, with the dot kept
		// in the service name; the parameters come from the body after the blank line.
		ParseHTTPRequest r = parse("POST http://10.1.1.1:80/Services/TickerPlantServices.saveMWatch HTTP/1.0",
				"Content-Type: application/x-www-form-urlencoded", "", "UserID=u%201&Template=NSE%5EINFY");
		assertEquals("Services", r.getParameter("ServiceGroup"));
		assertEquals("TickerPlantServices.saveMWatch", r.getParameter("Service"));
		assertEquals("u 1", r.getParameter("userID"));
		assertEquals("NSE^INFY", r.getParameter("template"));
	}

	@Test
	public void badRequests() {
		// A first line with no method or path gives 400, and a method the parser does not serve
		// gives 501.
		ParseHTTPRequest r = new ParseHTTPRequest(Arrays.asList("2^user^pw^*^1^"));
		assertFalse(r.parse());
		assertEquals(400, r.getErrorNum());
		r = new ParseHTTPRequest(Arrays.asList("DELETE /Feeds/Connect HTTP/1.0", ""));
		assertFalse(r.parse());
		assertEquals(501, r.getErrorNum());
	}

	@Test
	public void compressedResponseCarriesTheLength() throws Exception {
		String body = "NSE|INFY|1525.24\nNSE|TCS|3558.9\n";
		// The header's Custom-Compression value is the uncompressed length, 32 for this body;
		// after the blank line comes the Base64 text of the gzip data.
		String response = ParseHTTPRequest.getCompressedResponse(body);
		int blank = response.indexOf("\r\n\r\n");
		assertTrue(response.substring(0, blank).contains("Custom-Compression: " + body.length()));
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(response.substring(blank + 4))));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1;)
			out.write(c);
		assertEquals(body, out.toString());
	}
}
