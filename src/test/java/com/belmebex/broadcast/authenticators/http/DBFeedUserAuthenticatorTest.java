package com.belmebex.broadcast.authenticators.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmebex.tradeanywhere.httptradingserver.FeedUserAuthenticator;
import com.belmebex.tradeanywhere.httptradingserver.IniReader;
import com.belmebex.util.ConnectionPool;

import org.junit.Test;

public class DBFeedUserAuthenticatorTest {

	/** DBFeedAuthentication on the ticker plant stand-in (seed user DEMO/demo); FeedLogger always passes. */
	@Test
	public void feedUsersAreCheckedInTheTickerPlant() throws Exception {
		ConnectionPool pool = new ConnectionPool("jdbc:sqlserver://127.0.0.1:3306;databaseName=TICKERPLANTDATABASE", "root", "",
				"sqlserver.StandInDriver", 1, 1);
		pool.openConnections();
		try {
			IniReader ini = new IniReader();
			// Reflective loading checks for a public no-argument constructor and for the
			// FeedUserAuthenticator type.
			FeedUserAuthenticator auth = (FeedUserAuthenticator) Class.forName(DBFeedUserAuthenticator.class.getName()).newInstance();
			assertTrue(auth.authenticate(ini, pool, "DEMO", "demo", "1", 1, "*"));
			assertFalse(new DBFeedUserAuthenticator().authenticate(ini, pool, "DEMO", "wrong", "1", 1, "*"));
			assertFalse(new DBFeedUserAuthenticator().authenticate(ini, pool, "NOSUCHUSER", "demo", "1", 1, "*"));
			// The feedlogger user is accepted with an empty password.
			assertTrue(new DBFeedUserAuthenticator().authenticate(ini, pool, "feedlogger", "", "1", 1, "*"));
		} finally {
			// The connections are closed even when an assertion fails.
			pool.closeAll();
		}
	}
}
