package com.belmebex.tradeanywhere.httptradingserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The trading and feed server for the tests, as a child JVM: a temp directory holding the files of
 * conf/ (its working directory), HTTPTradingServer.properties there on free local ports (ListenPort
 * TCP, ReceivePort and InternalBusPort UDP), scrip lists in dir/scrips and the MSMQ stand-in's queues
 * in dir/msmq; the server's output goes to dir/server.log.
 */
public class ServerProcess {

	private final File dir;
	private final Properties settings = new Properties();
	private final int port, receivePort;
	private Process process;

	public ServerProcess(String name) throws IOException {
		dir = Files.createTempDirectory(name).toFile();
		File[] conf = new File("conf").listFiles();
		for (int i = 0; i < conf.length; i++)
			if (conf[i].isFile())
				Files.copy(conf[i].toPath(), new File(dir, conf[i].getName()).toPath());
		FileInputStream in = new FileInputStream(new File(dir, "HTTPTradingServer.properties"));
		settings.load(in);
		in.close();
		port = freePort();
		receivePort = freeUdpPort();
		set("ListenPort", String.valueOf(port));
		set("ReceivePort", String.valueOf(receivePort));
		set("InternalBusPort", String.valueOf(freeUdpPort()));
		set("ScripListPath", new File(dir, "scrips").getPath());
	}

	/** Overrides a setting of HTTPTradingServer.properties (before start); null removes it. */
	public ServerProcess set(String key, String value) {
		if (value == null)
			settings.remove(key);
		else
			settings.setProperty(key, value);
		return this;
	}

	/** Writes the settings, starts the server and waits until it listens on port(). */
	public ServerProcess start() throws Exception {
		FileOutputStream out = new FileOutputStream(new File(dir, "HTTPTradingServer.properties"));
		settings.store(out, null);
		out.close();
		// the test's class path with absolute entries, for a JVM that runs in another directory
		StringBuilder classPath = new StringBuilder();
		for (String entry : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator))
			classPath.append(classPath.length() == 0 ? "" : File.pathSeparator).append(entry.endsWith("*")
					? new File(entry.substring(0, entry.length() - 1)).getAbsolutePath() + File.separator + "*"
					: new File(entry).getAbsolutePath());
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dmsmq.dir=" + new File(dir, "msmq"), "-cp",
				classPath.toString(), HTTPTradingServer.class.getName()).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "server.log")).start();
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try {
				new Socket("127.0.0.1", port).close();
				return this;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end || !process.isAlive())
					throw new AssertionError("server did not start: " + new String(Files.readAllBytes(new File(dir, "server.log").toPath())));
				Thread.sleep(200);
			}
		}
	}

	public void stop() throws InterruptedException {
		if (process != null)
			process.destroyForcibly().waitFor();
	}

	public int port() {
		return port;
	}

	public int receivePort() {
		return receivePort;
	}

	public File dir() {
		return dir;
	}

	public static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	public static int freeUdpPort() throws IOException {
		DatagramSocket s = new DatagramSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}
}
