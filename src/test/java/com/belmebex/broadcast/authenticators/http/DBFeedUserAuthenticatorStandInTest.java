package com.belmebex.broadcast.authenticators.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.belmebex.tradeanywhere.httptradingserver.IniReader;
import com.belmebex.util.ConnectionPool;

/**
 * Feed logins checked by DBFeedAuthentication on the ticker-plant database stand-in (MariaDB through
 * sqlserver.StandInDriver, stubs/sql loaded by stubs/sql/load.sh; the seed holds user DEMO, password demo).
 */
public class DBFeedUserAuthenticatorStandInTest {

	@Test
	public void feedLoginsAreCheckedAgainstTheUserTable() throws Exception {
		ConnectionPool pool = new ConnectionPool("jdbc:sqlserver://127.0.0.1:3306;databaseName=TICKERPLANTDATABASE", "sa", "sa",
				"sqlserver.StandInDriver", 1, 1);
		pool.openConnections();
		try {
			assertTrue(new DBFeedUserAuthenticator().authenticate(new IniReader(), pool, "DEMO", "demo", "1", 1, "G"));
			assertFalse(new DBFeedUserAuthenticator().authenticate(new IniReader(), pool, "DEMO", "Demo", "1", 1, "G"));
			assertFalse(new DBFeedUserAuthenticator().authenticate(new IniReader(), pool, "NOSUCHUSER", "demo", "1", 1, "G"));
		} finally {
			pool.closeAll();
		}
	}
}
