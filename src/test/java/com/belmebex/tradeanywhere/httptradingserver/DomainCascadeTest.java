package com.belmebex.tradeanywhere.httptradingserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmebex.util.dataurl.DataURL;

import exchange.FeedPublisher;

import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Domain cascade between two servers started as child JVMs with the settings of conf/: B
 * (CONNECT2CASCADE, DOMAINCASCADEIP/PORT pointing at A) takes a domain user (UDP, a multicast group as
 * DomainIP) and hands its keys to A, which serves the domain; A is fed by the exchange feed stand-in.
 */
public class DomainCascadeTest {

	/**
	 * Fails the test with DataURL's errMsg when the request does not succeed. The connection is
	 * closed once the answer is read.
	 */
	private static String get(int port, String path) throws Exception {
		DataURL url = new DataURL("http://127.0.0.1:" + port + path, null);
		assertTrue(url.errMsg, url.executeURL());
		String answer = url.GetValues();
		url.disconnect();
		return answer;
	}

	@Test
	public void domainKeysGoToTheUpstreamServer() throws Exception {
		// A runs with FeedUserAuthenticationClassName removed from the shipped settings; B keeps
		// it.
		ServerProcess a = new ServerProcess("cascadeA").set("doDomainMulticast", "true").set("FeedUserAuthenticationClassName", null).start();
		ServerProcess b = null;
		Socket user = null;
		try {
			// B is started inside the try, so A is still stopped if B fails to start. A already
			// listens here, so B can connect to it as its cascade.
			b = new ServerProcess("cascadeB").set("doDomainMulticast", "true").set("CONNECT2CASCADE", "true")
					.set("DOMAINCASCADEIP", "127.0.0.1").set("DOMAINCASCADEPORT", String.valueOf(a.port())).start();
			// The port is free only at the moment it is probed. It serves as both SendUDPPort and
			// DomainPort.
			int domainPort = ServerProcess.freeUdpPort();
			user = new Socket("127.0.0.1", b.port());
			user.getOutputStream().write(("GET /Feeds/Connect?UserID=DEMO&password=demo&protocol=UDP&ServiceLevel=*&Group=*&SendUDPPort="
					+ domainPort + "&DomainIP=239.18.18.18&DomainPort=" + domainPort + " HTTP/1.0\r\n\r\n").getBytes());
			byte[] answer = new byte[1024];
			user.setSoTimeout(20000);
			// One read is taken as the whole login reply. The read waits at most 20 s (the socket
			// timeout set above).
			assertTrue(new String(answer, 0, user.getInputStream().read(answer)).contains("Login Success"));
			// A command is framed as a 4-byte big-endian length followed by the text. writeBytes
			// keeps only the low byte of each char, which is enough for this ASCII text.
			String add = "add^1^4.1!RELIANCEEQ^\n";
			DataOutputStream out = new DataOutputStream(user.getOutputStream());
			out.writeInt(add.length());
			out.writeBytes(add);

			// The copy plays the quotes once at 50 ms intervals, so each publisher run ends.
			File quotes = new File(a.dir(), "quotes-once.txt");
			Files.write(quotes.toPath(), new String(Files.readAllBytes(new File("conf/quotes.txt").toPath()), "ISO-8859-1")
					.replaceAll("(?m)^Repeat=.*$", "Repeat=1").replaceAll("(?m)^Interval=.*$", "Interval=50").getBytes("ISO-8859-1"));
			// A's status lists the cascade user of the domain with [buffered ,dropped ,sent] packets
			Pattern domain = Pattern.compile("FS:[^\\[]*\\[239\\.18\\.18\\.18\\][^\\[]*\\[\\d+ ,\\d+ ,([1-9]\\d*)\\]");
			String status = "";
			// Up to 40 feed runs. The loop stops once A reports a nonzero sent count for the
			// domain; [1-9]\d* does not match 0.
			for (int i = 0; i < 40 && !domain.matcher(status).find(); i++) {
				FeedPublisher.main(new String[] { quotes.getPath(), new File(a.dir(), "HTTPTradingServer.properties").getPath() });
				// Tags become spaces so the pattern matches on the page text.
				status = get(a.port(), "/Diagnostics/Status?UserID=admin").replaceAll("<[^>]*>", " ");
			}
			assertTrue(status, domain.matcher(status).find());
			// A, not B, now holds the key that the user added on B.
			assertTrue(get(a.port(), "/Services/TickerPlantServices.getRegisteredKeys?userID=admin").contains("4.1!RELIANCEEQ#"));
		} finally {
			// Closed in reverse order: the user, then B, then A.
			if (user != null)
				user.close();
			if (b != null)
				b.stop();
			a.stop();
		}
	}

	/** The scrip list written at shutdown holds this run's scrips only, also where the last run's list was longer */
	@Test
	public void scripListIsWrittenAnew() throws Exception {
		File dir = Files.createTempDirectory("scrips").toFile();
		// The old list holds two scrips; after the write, only this run's one may remain.
		Files.write(new File(dir, "Scrips.NSE").toPath(), "RELIANCEEQ\r\nTCSEQ\r\n".getBytes());
		IniReader ini = new IniReader();
		java.util.HashMap<String, String> settings = new java.util.HashMap<String, String>();
		settings.put("ScripListPath", dir.getPath());
		ini.putMasterData(settings);
		DefaultDomainDistributor distributor = new DefaultDomainDistributor(new java.util.Hashtable<String, DomainBroadcast>(), ini);
		distributor.addBackupList("4.2!INFYEQ");
		// Runs the writer on this thread, so the file is complete when run() returns.
		distributor.new ScripWriter().run();
		// The backup key 4.2!INFYEQ is written to Scrips.NSE as INFYEQ.
		assertEquals("INFYEQ\r\n", new String(Files.readAllBytes(new File(dir, "Scrips.NSE").toPath())));
	}
}
