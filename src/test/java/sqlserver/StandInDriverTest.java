package sqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The SQL Server syntax of the project's SQL, run through the stand-in driver on MariaDB (stubs/sql loaded by
 * stubs/sql/load.sh). Each SQL text below is copied from its caller.
 */
public class StandInDriverTest {

	private Connection con;

	@Before
	public void connect() throws Exception {
		Class.forName("sqlserver.StandInDriver");
		con = DriverManager.getConnection("jdbc:sqlserver://127.0.0.1:3306;databaseName=TICKERPLANTDATABASE", "sa", "sa");
	}

	@After
	public void close() throws Exception {
		con.close();
	}

	/** SaveChartTemplate's DELETE/INSERT and LoadChartTemplate's SELECT ... With(NOLOCK), all through prepareCall. */
	@Test
	public void noLockHintAndPlainStatementsThroughPrepareCall() throws Exception {
		CallableStatement stmt = con.prepareCall("DELETE FROM MP2k_ChartTemplates WHERE Userid = ? AND TemplateName = ? and Template = ?");
		stmt.setString(1, "DRIVERTEST");
		stmt.setString(2, "Candles");
		stmt.setString(3, "Chart");
		stmt.execute();
		stmt = con.prepareCall("INSERT INTO MP2k_ChartTemplates (Userid,TemplateName,template,ChartString) VALUES (?,?,?,?)");
		stmt.setString(1, "DRIVERTEST");
		stmt.setString(2, "Candles");
		stmt.setString(3, "Chart");
		stmt.setString(4, "EMA(20)");
		stmt.execute();

		stmt = con.prepareCall("SELECT ChartString FROM MP2k_ChartTemplates With(NOLOCK) WHERE Userid = ? AND TemplateName = ? AND Template=  ?");
		stmt.setString(1, "DRIVERTEST");
		stmt.setString(2, "Candles");
		stmt.setString(3, "Chart");
		ResultSet rs = stmt.executeQuery();
		assertTrue(rs.next());
		assertEquals("EMA(20)", rs.getString(1));
	}

	/** GetMarketLot's bracketed procedure name with OUT parameters. */
	@Test
	public void bracketedProcedureName() throws Exception {
		CallableStatement stmt = con.prepareCall(" {call [OREGetMarketLot] (?,?,?,?,?)}");
		stmt.setString(1, "NIFTY~F:1-MON");
		stmt.setString(5, "NSE");
		stmt.registerOutParameter(2, Types.INTEGER);
		stmt.registerOutParameter(3, Types.INTEGER);
		stmt.registerOutParameter(4, Types.VARCHAR);
		stmt.execute();
		assertEquals(0, stmt.getInt(3));
		assertEquals(50, stmt.getInt(2));
	}

	/** ChartData calls Price_GetPriceInformation with four of its five parameters when it has no start date. */
	@Test
	public void omittedTrailingParametersGetTheirDefault() throws Exception {
		CallableStatement stmt = con.prepareCall(" {call Price_GetPriceInformation (?, ?, ?, ?)}");
		stmt.setString(1, "NSE");
		stmt.setString(2, "RELIANCE");
		stmt.setInt(3, 5);
		stmt.setInt(4, 1);
		ResultSet rs = stmt.executeQuery();
		int rows = 0;
		long last = 0;
		while (rs.next()) {
			assertTrue(rs.getLong(1) > last);
			last = rs.getLong(1);
			rows++;
		}
		assertEquals(5, rows);
	}

	/** CurrentPriceUpdater reads a table's columns with select top 1. */
	@Test
	public void topBecomesLimit() throws Exception {
		ResultSet rs = con.createStatement().executeQuery("select top 1 * from " + "NSECURRENTPRICES");
		assertEquals("ScripCode", rs.getMetaData().getColumnName(1));
		assertTrue(rs.next());
		assertFalse(rs.next());
	}

	/** GetStatistics truncates trade times to their day with convert(datetime,convert(varchar(10),x,103),103). */
	@Test
	public void convertStyle103() throws Exception {
		ResultSet rs = con.createStatement().executeQuery("SELECT exchange AS Exchange, "
				+ "convert(datetime,convert(varchar(10),tradetime,103),103) AS Date "
				+ "FROM (SELECT 'NSE' AS exchange, TIMESTAMP'2026-12-11 14:35:10' AS tradetime) td");
		assertTrue(rs.next());
		assertEquals(Timestamp.valueOf("2026-12-11 00:00:00"), rs.getTimestamp("Date"));
	}

	/** Three-part names: SearchProduct's db..proc, GetStatistics's db.dbo.table; quoted text stays as it is. */
	@Test
	public void defaultSchemaAndDboNames() {
		assertEquals(" {CALL ORERMS_V2.OREGetClientList(?, ?)}", StandInDriver.rewrite(" {CALL ORERMS_V2..OREGetClientList(?, ?)}"));
		assertEquals("FROM OREBACKUP.TradeDetails td Left Outer Join mcxdatabase.MCXV_ScripMaster MSM ON x = '..[a] dbo.'",
				StandInDriver.rewrite("FROM OREBACKUP.dbo.TradeDetails td Left Outer Join mcxdatabase.dbo.MCXV_ScripMaster MSM ON x = '..[a] dbo.'"));
	}
}
