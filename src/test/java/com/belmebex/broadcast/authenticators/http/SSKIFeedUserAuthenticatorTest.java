/*
 * Checks that the authenticator plug-in named in the settings asks an HTTP service whether a
 * session is logged in. It appends the session to SSKIAuthenticationURL and reads the body of the
 * reply. A local HttpServer answers TRUE only for the raw query session=S+1, so passing for "S 1"
 * shows the space arrived encoded as a plus.
 */
package com.belmebex.broadcast.authenticators.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmebex.tradeanywhere.httptradingserver.FeedUserAuthenticator;
import com.belmebex.tradeanywhere.httptradingserver.IniReader;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;

import org.junit.Test;

public class SSKIFeedUserAuthenticatorTest {

	/** A local SSKI service: session "S 1" is logged in, every other session is not. */
	@Test
	public void sessionIsCheckedAtTheSSKIURL() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress when the URL
		// is built.
		HttpServer sski = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		sski.createContext("/check", exchange -> {
			// getRawQuery keeps the query as sent, so only an encoded S+1 matches; "S 2" and any
			// other query get false.
			byte[] reply = ("session=S+1".equals(exchange.getRequestURI().getRawQuery()) ? "TRUE" : "false").getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		sski.start();
		try {
			IniReader ini = new IniReader();
			HashMap<String, String> settings = new HashMap<String, String>();
			settings.put("FeedUserAuthenticationClassName", SSKIFeedUserAuthenticator.class.getName());
			settings.put("SSKIAuthenticationURL", "http://127.0.0.1:" + sski.getAddress().getPort() + "/check?session=");
			ini.putMasterData(settings);
			assertTrue(load(ini).authenticate(ini, null, "user", "pwd", "S 1", 1, "G"));
			assertFalse(load(ini).authenticate(ini, null, "user", "pwd", "S 2", 1, "G"));
		} finally {
			// Stopping in finally, with no wait, releases the port even when an assertion fails.
			sski.stop(0);
		}
	}

	/** The plug-in is loaded the way the server's FeedConnect loads it. */
	private static FeedUserAuthenticator load(IniReader ini) throws Exception {
		// Each call makes a new instance, so the two checks share nothing inside the plug-in.
		return (FeedUserAuthenticator) Class.forName(ini.getParameter("FeedUserAuthenticationClassName")).newInstance();
	}
}
