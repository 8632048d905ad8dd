package com.belmebex.broadcast.authenticators.http;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.FeedUserAuthenticator;
import com.belmebex.tradeanywhere.httptradingserver.IniReader;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

/**
 * A class that performs database authentication of the user through the
 * ticker plant connection pool. <br>
 * <br>
 * If the .ini parameter DBFeedUserAuthenticatorSQL is set, that statement is
 * used; its placeholders are filled with the user id, the session number and
 * the password, in that order. Otherwise the procedure DBFeedAuthentication
 * is called with the user id and the session number. <br>
 * <br>
 * The result has to contain the columns password and isUserActive.
 */

public class DBFeedUserAuthenticator extends FeedUserAuthenticator {
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(DBFeedUserAuthenticator.class);;

	/**
	 * Verifies if the provided userID and password are valid. <br>
	 * Returns true on a sucessful authentication and false otherwise.
	 * 
	 */
	public boolean authenticate(IniReader iniReader, ConnectionPool tpConnPool, String userID, String password, String sessionNo, long Service,
			String Group) throws Exception {

		CallableStatement stmt = null;
		int position = 0;
		int index = 1;

		if (iniReader == null) {
			belmebexLogger.warn("Unable to authenticate user as the inireader is null.");
			return false;
		}

		if (tpConnPool == null) {
			belmebexLogger.warn("Unable to authenticate user as the ticker plant connection pool is not ready.");
			return false;
		}

		if (userID != null && userID.trim().equalsIgnoreCase("FeedLogger") && password != null
				&& password.equals(iniReader.getParameter("FeedLoggerPassword"))) {// user
																				// used
																				// for
																				// logging
																				// purpose
			return true;
		}
		String sql = iniReader.getParameter("DBFeedUserAuthenticatorSQL");

		Connection conn;

		if (sql != null && sql.trim().length() > 0) {
			conn = tpConnPool.getConnection();
			stmt = conn.prepareCall(sql);
			if ((position = sql.indexOf('?', position)) != -1)
			{
				stmt.setString(index++, userID);
				position++;
			}
			if ((position = sql.indexOf('?', position)) != -1) {
				stmt.setString(index++, sessionNo);
				position++;
			}
			if ((position = sql.indexOf('?', position)) != -1) {
				stmt.setString(index++, password);
				position++;
			}
		} else {
			conn = tpConnPool.getConnection();
			sql = " {CALL DBFeedAuthentication(?,?)}";
			stmt = conn.prepareCall(sql);

			stmt.setString(1, userID);
			stmt.setString(2, sessionNo);
		}

		ResultSet rs = stmt.executeQuery();

		if (!rs.next()) {
			errMessage = "Invalid userid/password.";
		}

		if (errMessage == null && !rs.getString("password").equals(password)) {
			errMessage = "Wrong username or password. Please try Again";
		}

		if (errMessage == null && !rs.getBoolean("isUserActive")) {
			errMessage = "Your account is not activated.";
		}
		rs.close();
		stmt.close();
		tpConnPool.returnConnection(conn);
		if (errMessage == null) {
			return true;
		} else {
			return false;
		}
	}
}
