/*
 * Checks a license by opening a TCP socket to a configured server, sending the licensing string
 * and accepting only one fixed welcome reply. The address, port and string come from the setters.
 * The text of the outcome is kept in serverResponse for the caller to read after checkLicense
 * returns.
 */
package com.belmebex.mp2kmobile;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TestLicensing {

	private String licensingString;
	private String serverAddress;
	private int serverPort;
	private String serverResponse;

	private int responseTimeout = 120000;

	private Socket socket;
	private OutputStream outputStream;
	private InputStream inputStream;

	TestLicensing() {
		licensingString = "MP-Unplugged Applet Licensed by Sample Vendor";
		serverAddress = null;
		// Integer.MAX_VALUE marks the port as unset, and checkLicense refuses to connect until
		// setServerPort replaces it.
		serverPort = Integer.MAX_VALUE;
		serverResponse = null;
	}

	public boolean checkLicense() {
		byte[] responseArray = new byte[255];

		if (serverAddress == null || serverPort == Integer.MAX_VALUE || licensingString == null) {
			serverResponse = "No licensing server defined";
			return false;
		}

		try {
			socket = new Socket(serverAddress, serverPort);
			// The read below waits at most responseTimeout milliseconds, 120000 by default. After
			// that, the timeout exception lands in the catch and is recorded in serverResponse.
			socket.setSoTimeout(responseTimeout);

			inputStream = socket.getInputStream();
			if (inputStream == null) {
				serverResponse = "Unable to connect to server";
				return false;
			}

			outputStream = socket.getOutputStream();
			if (outputStream == null) {
				serverResponse = "Unable to connect to server";
				return false;
			}

			outputStream.write(licensingString.getBytes());

			// A single read fills up to 255 bytes and leaves the unused bytes zero. trim strips
			// those zeros, because it removes every character up to a space.
			inputStream.read(responseArray);
			serverResponse = new String(responseArray);
			if (serverResponse.trim().equalsIgnoreCase("Welcome to MpUnplugged")) {
				// On success the streams and socket stay open; only the failure paths here reach
				// closeConnections.
				return true;
			}

		} catch (Exception e) {
			serverResponse = "Communication Exception: " + e.getLocalizedMessage();
		}

		closeConnections();
		return false;
	}

	public void closeConnections() {
		try {
			if (inputStream != null)
				inputStream.close();

			if (outputStream != null)
				outputStream.close();

			if (socket != null)
				socket.close();
		} catch (Exception ex) {
		}
	}

	public String getLicensingString() {
		return licensingString;
	}

	public void setLicensingString(String licensingString) {
		this.licensingString = licensingString;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public String getServerResponse() {
		return serverResponse;
	}

	public void setServerResponse(String serverResponse) {
		this.serverResponse = serverResponse;
	}

	public int getResponseTimeout() {
		return responseTimeout;
	}

	public void setResponseTimeout(int responseTimeout) {
		this.responseTimeout = responseTimeout;
	}
}
