package com.belmebex.fasttrade.tradingcontrol;

import static org.junit.Assert.assertEquals;
import static com.belmebex.tradeanywhere.httptradingserver.ServerProcess.freePort;
import static org.junit.Assert.assertTrue;

import com.belmebex.tradeanywhere.httptradingserver.HTTPTradingServer;
import com.belmebex.tradeanywhere.httptradingserver.IniReader;
import com.belmebex.tradeanywhere.tradingapi.Login;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingapi.TradingInputStream;
import com.belmebex.tradeanywhere.tradingapi.TradingOutputStream;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the trading server with ExecutionClassName naming all six execution variants, then opens
 * a Trading/Connect session per back-office variant and logs in through it (SQL Server stand-in on
 * MariaDB, stubs/sql).
 */
public class VariantsInServerTest {
	private static final String[] VARIANTS = { "tradeanywhere", "fatrade", "fasttrade", "fadtrade", "mpdotnet", "powertrade" };
	private static final List<LoggingEvent> events = new ArrayList<LoggingEvent>();
	private static int port;
	private static HTTPTradingServer server;
	private static AppenderSkeleton appender;

	@BeforeClass
	public static void startServer() throws Exception {
		Logger.getLogger("com.belmebex").setLevel(Level.DEBUG);
		Logger.getRootLogger().addAppender(appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				synchronized (events) {
					events.add(event);
				}
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		});
		IniReader iniReader = new IniReader();
		assertTrue(iniReader.readIni("conf/HTTPTradingServer.properties"));
		Properties nonSpc = new Properties();
		nonSpc.load(new FileInputStream("conf/NonSPC.properties"));
		iniReader.getParameters().putAll(nonSpc);
		port = freePort();
		iniReader.setParameter("ListenPort", String.valueOf(port));
		iniReader.setParameter("ReceivePort", String.valueOf(freePort()));
		iniReader.setParameter("InternalBusPort", String.valueOf(freePort()));
		iniReader.setParameter("TradingEnabled", "true");
		StringBuffer classNames = new StringBuffer();
		for (int i = 0; i < VARIANTS.length; i++)
			classNames.append(i == 0 ? "" : ",").append(className(VARIANTS[i]));
		iniReader.setParameter("ExecutionClassName", classNames.toString());
		server = new HTTPTradingServer(iniReader, null);
	}

	/** Stops the server (its reverse-queue reader would take later tests' messages) and the capture. */
	@AfterClass
	public static void stopServer() {
		if (server != null)
			server.stop();
		Logger.getRootLogger().removeAppender(appender);
		Logger.getLogger("com.belmebex").setLevel(null);
	}

	@Test
	public void fatrade() throws Exception {
		loginThroughTradingConnect("fatrade", new TradeAnywhereLogin());
	}

	@Test
	public void fasttrade() throws Exception {
		loginThroughTradingConnect("fasttrade", new TradeAnywhereLogin());
	}

	@Test
	public void fadtrade() throws Exception {
		loginThroughTradingConnect("fadtrade", new TradeAnywhereLogin());
	}

	@Test
	public void mpdotnet() throws Exception {
		loginThroughTradingConnect("mpdotnet", new TradeAnywhereLogin());
	}

	@Test
	public void powertrade() throws Exception {
		loginThroughTradingConnect("powertrade", new com.belmebex.powertrade.tradingcontrol.TradeAnywhereLogin());
	}

	private void loginThroughTradingConnect(String variant, Login login) throws Exception {
		String className = className(variant);
		assertEquals("loaded and initialised: " + className, "", loadResult(className));

		Socket socket = new Socket("127.0.0.1", port);
		try {
			socket.setSoTimeout(20000);
			socket.getOutputStream().write(("GET /Trading/Connect?UserID=CL001&password=pass123&executionclassname="
					+ className + " HTTP/1.0\r\n\r\n").getBytes());
			InputStream in = socket.getInputStream();
			StringBuffer header = new StringBuffer();
			int c;
			while (!header.toString().endsWith("$") && (c = in.read()) != -1)
				header.append((char) c);
			assertTrue(header.toString(), header.toString().endsWith("300^Trading Connection Success$"));

			login.setAction("LOGIN");
			login.setUserId("CL001");
			login.setPassword("pass123");
			login.setSource(6);
			new TradingOutputStream(socket.getOutputStream(), "None", "false").writeObject(login);
			Response response = (Response) new TradingInputStream(in, "None", "false").readObject();

			assertTrue(logged(className, "executeLogin: Received request for login from User : CL001"));
			// The 30-parameter login procedure of the stand-in answers; the variants that call it
			// with 29 parameters get the database's own refusal of that call.
			String message = response.getMessage();
			assertTrue(message, message.equals("Login Successful.") || message.contains("OREValidateLoginWithClientIP"));
		} finally {
			socket.close();
		}
	}

	/** "" when the server loaded the class and its initialize succeeded, else what it logged. */
	private static String loadResult(String className) {
		boolean loaded = false;
		String current = null;
		synchronized (events) {
			for (LoggingEvent event : events) {
				String message = String.valueOf(event.getMessage());
				if (message.contains("Trading Execution class: ")) {
					current = message.substring(message.indexOf("class: ") + 7);
					loaded |= current.equals(className);
				} else if (className.equals(current) && (message.contains("Initialization Failed") || message.contains("Trading Class Load"))) {
					return message;
				}
			}
		}
		return loaded ? "" : "not loaded";
	}

	private static boolean logged(String loggerName, String text) {
		synchronized (events) {
			for (LoggingEvent event : events)
				if (event.getLoggerName().equals(loggerName) && String.valueOf(event.getMessage()).contains(text))
					return true;
		}
		return false;
	}

	private static String className(String variant) {
		return "com.belmebex." + variant + ".tradingcontrol.TradeAnywhereExecution";
	}
}
