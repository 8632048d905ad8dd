/*
 * Runs a one-shot HTTP proxy on a free local port that reads the request headers up to the blank
 * line, answers 200 with no Content-Length in two writes 300 ms apart, and closes the socket. The
 * http.proxyHost and http.proxyPort properties route DataURL through it and are cleared afterwards
 * so later tests connect directly.
 */
package com.belmebex.util.dataurl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class DataURLTest {

	/** Through a proxy, a reply without a content length that comes in two parts is read whole. */
	@Test
	public void replyThroughAProxyIsReadWhole() throws Exception {
		try (ServerSocket proxy = new ServerSocket(0)) {
			Thread answer = new Thread(() -> {
				try (Socket s = proxy.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					String line;
					// Stops at the empty line that ends the request headers, or at end of stream.
					while ((line = in.readLine()) != null && line.length() > 0)
						;
					OutputStream out = s.getOutputStream();
					out.write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\nRELIANCE^2450.5^".getBytes());
					out.flush();
					// The pause splits the body, so the client has to keep reading until the
					// socket closes at the end of the try block to get both parts.
					Thread.sleep(300);
					out.write("TCS^3900^".getBytes());
				} catch (Exception e) {
				}
			});
			answer.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
			try {
				DataURL url = new DataURL("http://127.0.0.1:8080/Services/TickerPlantServices.getQuote?Scrip=RELIANCE", null);
				assertTrue(url.useProxy);
				assertTrue(url.executeURL());
				assertEquals("RELIANCE^2450.5^TCS^3900^", url.GetValues());
			} finally {
				System.clearProperty("http.proxyHost");
				System.clearProperty("http.proxyPort");
			}
			answer.join();
		}
	}
}
