/*
 * Checks the database-backed feed-user authenticator against the ticker plant database through a
 * one-connection pool. The seeded user passes only with its own password, and an unknown user is
 * refused. The feedlogger user is refused until a settings file read into the IniReader supplies
 * its password, and after that only that password passes.
 */
package com.belmebex.broadcast.authenticators.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmebex.tradeanywhere.httptradingserver.FeedUserAuthenticator;
import com.belmebex.tradeanywhere.httptradingserver.IniReader;
import com.belmebex.util.ConnectionPool;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class DBFeedUserAuthenticatorTest {

	/** DBFeedAuthentication on the ticker plant stand-in (seed user DEMO/demo); FeedLogger passes with its set password only. */
	@Test
	public void feedUsersAreCheckedInTheTickerPlant() throws Exception {
		ConnectionPool pool = new ConnectionPool("jdbc:sqlserver://127.0.0.1:3306;databaseName=TICKERPLANTDATABASE", "root", "",
				"sqlserver.StandInDriver", 1, 1);
		pool.openConnections();
		try {
			IniReader ini = new IniReader();
			// Creating the instance by class name and casting it to FeedUserAuthenticator checks
			// two things: that the class has a public no-argument constructor, and that it
			// implements the interface a lookup by configured class name needs.
			FeedUserAuthenticator auth = (FeedUserAuthenticator) Class.forName(DBFeedUserAuthenticator.class.getName()).newInstance();
			assertTrue(auth.authenticate(ini, pool, "DEMO", "demo", "1", 1, "*"));
			assertFalse(new DBFeedUserAuthenticator().authenticate(ini, pool, "DEMO", "wrong", "1", 1, "*"));
			assertFalse(new DBFeedUserAuthenticator().authenticate(ini, pool, "NOSUCHUSER", "demo", "1", 1, "*"));
			// No settings have been read yet, so the feedlogger user is refused even with an empty
			// password.
			assertFalse(new DBFeedUserAuthenticator().authenticate(ini, pool, "feedlogger", "", "1", 1, "*"));
			File settings = File.createTempFile("feedlogger", ".properties");
			Files.write(settings.toPath(), "FeedLoggerPassword=FeedLogger".getBytes());
			// The settings are read into ini before the file is deleted, because the checks below
			// use only what ini holds.
			ini.readIni(settings.getPath());
			settings.delete();
			assertTrue(new DBFeedUserAuthenticator().authenticate(ini, pool, "feedlogger", "FeedLogger", "1", 1, "*"));
			assertFalse(new DBFeedUserAuthenticator().authenticate(ini, pool, "feedlogger", "wrong", "1", 1, "*"));
		} finally {
			// The pool is closed in finally so its connection is released even when an assertion
			// fails.
			pool.closeAll();
		}
	}
}
