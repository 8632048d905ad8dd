/*
 * Checks a feed session by appending the URL-encoded session number to the URL held in the .ini
 * parameter SSKIAuthenticationURL and reading the reply; only a reply beginning with "true", in
 * any letter case, passes. Each failure, including any exception, is recorded in the inherited
 * errMessage, and the method returns true only while errMessage is null.
 */
package com.belmebex.broadcast.authenticators.http;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.FeedUserAuthenticator;
import com.belmebex.tradeanywhere.httptradingserver.IniReader;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * A class to authenticate the user using SSKI. <br>
 */
public class SSKIFeedUserAuthenticator extends FeedUserAuthenticator {
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(SSKIFeedUserAuthenticator.class);;

	/**
	 * Verifies the session number against the URL given by the .ini
	 * parameter SSKIAuthenticationURL. <br>
	 * Returns true on a sucessful authentication and false otherwise.
	 * 
	 */
	public boolean authenticate(IniReader iniReader, ConnectionPool tpConnPool, String userID, String password, String sessionNo, long Service,
			String Group) throws Exception {

		if (iniReader == null) {
			belmebexLogger.warn("Unable to authenticate user as the inireader is null.");
			return false;
		}

		String urlString = iniReader.getParameter("SSKIAuthenticationURL");

		try {
			byte[] buf = new byte[100];
			URL url = new URL(urlString + URLEncoder.encode(sessionNo));
			URLConnection urlConnection = url.openConnection();

			InputStream is = urlConnection.getInputStream();

			// A single read of at most 100 bytes, so only the start of the reply is checked.
			is.read(buf);

			// Lower-casing lets "TRUE" or "True" match as well.
			String response = new String(buf).toLowerCase();
			if (!response.startsWith("true")) {
				errMessage = "You are not logged in.";
			}
		} catch (Exception e) {
			// Connection or read errors are reported through errMessage instead of being thrown.
			errMessage = "Failed to authenticate: " + e.getLocalizedMessage();
		}

		if (errMessage == null)

			return true;
		else
			return false;
	}

}
