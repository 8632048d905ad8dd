/*
 * Starts a child trading server whose database entry points at a local relay port, so the test can
 * cut and restore the database path by itself. link() accepts on a free port and, while down is
 * false, opens a matching connection to port 3306 and starts one pipe thread per direction,
 * recording both sockets in links so they can be closed together. login() opens a fresh
 * TradingControl client, sends a LOGIN and takes the first answer from any callback, recording the
 * session of each successful login for cleanup. The test rewrites the config, starts the server,
 * logs in, cuts the link, logs in again, restores it and polls until logins succeed.
 */
package com.belmebex.tradeanywhere.tradingapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belmebex.tradeanywhere.httptradingserver.ServerProcess;
import com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereLogin;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * DB failover in the server started as a child JVM with the settings of conf/, its trading database
 * entry (NonSPC.properties DATABASEINFO) reached through a link that the test cuts and restores: while
 * the database is lost, a trading login gets the server's database failure answer; once it is back
 * (checked every DBSTATUSCHECKTIME ms) logins work again.
 */
public class DBFailoverTest {

	/**
	 * Written by the test thread and read by the relay's accept thread, hence volatile; while it
	 * is true, each newly accepted connection is closed at once instead of being relayed.
	 */
	private volatile boolean down = false;

	/**
	 * Session numbers of successful logins, appended by login() and passed to
	 * ServerProcess.removeSessions in the finally block.
	 */
	private static final List<String> sessions = new CopyOnWriteArrayList<String>();

	/**
	 * Both ends of every relayed connection, so cutting the link closes established database
	 * connections and not only new ones.
	 */
	private final List<Socket> links = new CopyOnWriteArrayList<Socket>();

	/** Forwards connections on its port to MariaDB while the link is up. */
	private ServerSocket link() throws Exception {
		// Port 0 lets the system choose a free port, which the test reads back with getLocalPort
		// and writes into DATABASEINFO.
		final ServerSocket listener = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					while (true) {
						Socket client = listener.accept();
						if (down) {
							client.close();
							continue;
						}
						// Each accepted client gets its own connection to 3306; a failure here, or
						// closing the listener, ends the accept loop silently and its thread
						// stops.
						Socket db = new Socket("127.0.0.1", 3306);
						links.add(client);
						links.add(db);
						// Two pipes make the relay full duplex; when one direction reaches end of
						// stream or fails, that pipe closes both sockets, which then ends the
						// opposite pipe as well.
						pipe(client, db);
						pipe(db, client);
					}
				} catch (Exception e) {
				}
			}
		}.start();
		return listener;
	}

	private void pipe(final Socket from, final Socket to) {
		new Thread() {
			public void run() {
				try {
					InputStream in = from.getInputStream();
					OutputStream out = to.getOutputStream();
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;)
						out.write(buffer, 0, n);
				} catch (Exception e) {
				}
				try {
					from.close();
					to.close();
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * Every call opens a new client connection, so each attempt goes through the server's database
	 * path afresh. All six callbacks feed one queue, errors arriving as Responses with code -1 and
	 * their message, so the caller gets whichever answer comes first; no answer within 20 seconds
	 * fails the test.
	 */
	private static Response login(int port) throws Exception {
		final BlockingQueue<Response> responses = new LinkedBlockingQueue<Response>();
		TradingControl tc = new TradingControl();
		tc.setReceivedResponseInterface(new ResponseReceivedInterface() {
			public void onLogin(Response res) { responses.add(res); }
			public void onOrder(Response res) { responses.add(res); }
			public void onReport(Response res) { responses.add(res); }
			public void onTradeMessage(Response res) { responses.add(res); }
			public void onError(String msg, boolean isCritical) { responses.add(new Response(-1, msg, null)); }
			public void onTradingError(String msg) { responses.add(new Response(-1, msg, null)); }
		});
		// The caret-separated connect string carries the protocol, host, the server's port, the
		// user and the TripleDES mode, ending with true.
		assertTrue(tc.initConnection("TCP^127.0.0.1^" + port + "^CL001^TripleDES^true", null));
		TradeAnywhereLogin login = new TradeAnywhereLogin();
		login.setUserId("CL001");
		login.setPassword("pass123");
		login.setTradePassword("1234");
		login.setAction("LOGIN");
		tc.executeOperation(login, TradingControl.LOGIN);
		Response res = responses.poll(20, TimeUnit.SECONDS);
		assertNotNull("login reply", res);
		// Only a successful login leaves a session on the server to remove afterwards.
		if (res.getErrorCode() == 0)
			sessions.add(((TradeAnywhereLogin) res.getObject()).getSessionNo());
		return res;
	}

	@Test
	public void tradingLoginRidesOutALostDatabase() throws Exception {
		ServerSocket link = link();
		ServerProcess server = new ServerProcess("dbfailover");
		File nonSPC = new File(server.dir(), "NonSPC.properties");
		Files.write(nonSPC.toPath(), (new String(Files.readAllBytes(nonSPC.toPath()), "ISO-8859-1")
				.replaceAll("(?m)^DATABASEINFO=127\\.0\\.0\\.1\\^3306\\^1\\^", "DATABASEINFO=127.0.0.1^" + link.getLocalPort() + "^1^")
				+ "\nDBSTATUSCHECKTIME=500\n").getBytes("ISO-8859-1"));
		server.start();
		try {
			assertEquals(0, login(server.port()).getErrorCode());

			// Setting down first and then closing every relayed socket makes both current and new
			// database connections fail.
			down = true;
			for (Socket s : links)
				s.close();
			assertEquals("Operation failed due to system internal DB error, kindly try after some time.", login(server.port()).getMessage());

			// Recovery is polled: up to 20 logins half a second apart, stopping at the first error
			// code 0; if none succeeds, the last reply's message appears in the assertion.
			down = false;
			Response res = null;
			for (int i = 0; i < 20 && (res == null || res.getErrorCode() != 0); i++) {
				Thread.sleep(500);
				res = login(server.port());
			}
			assertEquals(res.getMessage(), 0, res.getErrorCode());
		} finally {
			// The server is stopped before the listener is closed, and the recorded sessions are
			// then removed through ServerProcess.removeSessions for ORERMS_V2.
			server.stop();
			link.close();
			ServerProcess.removeSessions("ORERMS_V2", sessions);
		}
	}
}
