package com.belmebex.tradeanywhere.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmebex.tradeanywhere.httptradingserver.ServerProcess;
import com.belmebex.util.dataurl.DataURL;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * BSE query forwarding switched on as the server settings' commented lines say, in the server started as
 * a child JVM: the BSE depth keys of Feeds/AddKey (from a client that is no live feed user) and of the
 * service TickerPlantServices.BSEQueryForInformation reach the query server as ADD^code.
 */
public class BSEQueryForInformationTest {

	@Test
	public void bseDepthKeysReachTheQueryServer() throws Exception {
		// Each connection is read to its end, so each one yields one query.
		final BlockingQueue<String> queries = new LinkedBlockingQueue<String>();
		final ServerSocket queryServer = new ServerSocket(0);
		Thread listener = new Thread() {
			public void run() {
				try {
					while (true) {
						Socket socket = queryServer.accept();
						InputStream in = socket.getInputStream();
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						for (int b; (b = in.read()) != -1;)
							bytes.write(b);
						socket.close();
						queries.add(bytes.toString());
					}
				} catch (Exception e) {
				}
			}
		};
		listener.start();
		ServerProcess server = new ServerProcess("bsequery").set("QueryForInformation", BSEQueryForInformation.class.getName())
				.set("NoOfQueryServers", "1").set("QueryServerIP-0", "127.0.0.1")
				.set("QueryServerPort-0", String.valueOf(queryServer.getLocalPort())).start();
		try {
			String base = "http://127.0.0.1:" + server.port();
			// WEB1 is not a logged-in feed user. The query carries only the code after "1.2!".
			DataURL url = new DataURL(base + "/Feeds/AddKey?UserID=WEB1&Keys=1.2!500325", null);
			assertTrue(url.errMsg, url.executeURL());
			url.disconnect();
			assertEquals("ADD^500325\u001a", queries.poll(10, TimeUnit.SECONDS));

			// The Keys value is "1^1.2!500209^" in URL-encoded form.
			url = new DataURL(base + "/Services/TickerPlantServices.BSEQueryForInformation?Keys=1%5E1.2!500209%5E", null);
			assertTrue(url.errMsg, url.executeURL());
			String answer = url.GetValues();
			assertTrue(answer, answer.contains("1.2!500209"));
			url.disconnect();
			assertEquals("ADD^500209\u001a", queries.poll(10, TimeUnit.SECONDS));
		} finally {
			server.stop();
			queryServer.close();
		}
	}
}
