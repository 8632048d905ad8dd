/*
 * Stand-in for the SQL Server JDBC driver. SQL Server cannot be had here, so this driver takes the
 * SQL Server URLs that the settings name (jdbc:sqlserver://HOST[:PORT];databaseName=NAME[;user=..;password=..],
 * also the older jdbc:microsoft:sqlserver:// form), hands the connection on to MariaDB Connector/J
 * (a MariaDB database of the same name, tables and procedures from stubs/sql) and rewrites the SQL Server
 * syntax that the project's SQL uses: With(NOLOCK), db..proc, db.dbo.table, [name],
 * convert(datetime|varchar(n), x, 103) and select top n; a lost link to the database is reported with
 * SQL Server's state 08S01.
 */
package sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInDriver implements Driver {

	private static final String[] PREFIXES = { "jdbc:sqlserver://", "jdbc:microsoft:sqlserver://" };

	/** MariaDB's port when the URL names none. */
	private static final int DEFAULT_PORT = 3306;

	private static final Pattern NOLOCK = Pattern.compile("\\s*\\bwith\\s*\\(\\s*nolock\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern DEFAULT_SCHEMA = Pattern.compile("(\\w+)\\.\\.(\\w+)");
	private static final Pattern DBO = Pattern.compile("\\bdbo\\.", Pattern.CASE_INSENSITIVE);
	private static final Pattern BRACKETS = Pattern.compile("\\[([^\\[\\]]+)\\]");
	private static final Pattern TOP = Pattern.compile("\\bselect\\s+top\\s+(\\d+)\\s+", Pattern.CASE_INSENSITIVE);
	private static final Pattern CALL = Pattern.compile("^\\s*\\{?\\s*call\\s+([\\w.`]+)\\s*(\\((.*)\\))?\\s*\\}?\\s*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern CONVERT = Pattern.compile("\\bconvert\\s*\\(\\s*(datetime|varchar\\s*\\(\\s*\\d+\\s*\\))\\s*,", Pattern.CASE_INSENSITIVE);

	static {
		try {
			DriverManager.registerDriver(new StandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && prefix(url) != null;
	}

	private static String prefix(String url) {
		for (int i = 0; i < PREFIXES.length; i++)
			if (url.regionMatches(true, 0, PREFIXES[i], 0, PREFIXES[i].length()))
				return PREFIXES[i];
		return null;
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String[] parts = url.substring(prefix(url).length()).split(";");
		String host = parts[0].trim();
		int port = DEFAULT_PORT;
		int colon = host.lastIndexOf(':');
		if (colon >= 0) {
			port = Integer.parseInt(host.substring(colon + 1).trim());
			host = host.substring(0, colon);
		}
		if (host.length() == 0)
			host = "127.0.0.1";
		Properties props = new Properties();
		if (info != null)
			props.putAll(info);
		String database = "";
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq < 0)
				continue;
			String key = parts[i].substring(0, eq).trim();
			String value = parts[i].substring(eq + 1).trim();
			if (key.equalsIgnoreCase("databaseName") || key.equalsIgnoreCase("database"))
				database = value;
			else if (key.equalsIgnoreCase("user") && !props.containsKey("user"))
				props.setProperty("user", value);
			else if (key.equalsIgnoreCase("password") && !props.containsKey("password"))
				props.setProperty("password", value);
		}
		Connection con = DriverManager.getConnection("jdbc:mariadb://" + host + ":" + port + "/" + database, props);
		return (Connection) wrap(con, Connection.class);
	}

	/** Proxies a connection or statement so that every SQL text given to it is rewritten first. */
	private static Object wrap(final Object target, Class type) {
		return Proxy.newProxyInstance(StandInDriver.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (method.getName().equals("equals") && args != null && args.length == 1)
					return Boolean.valueOf(proxy == args[0]);
				if (method.getName().equals("hashCode") && args == null)
					return Integer.valueOf(System.identityHashCode(proxy));
				if (args != null && args.length > 0 && args[0] instanceof String && rewrites(method.getName()))
					args[0] = rewrite((String) args[0]);
				Object result;
				try {
					// SQL Server runs any statement through prepareCall, MariaDB only procedure calls
					if (method.getName().equals("prepareCall") && !CALL.matcher((String) args[0]).find())
						return wrap(target.getClass().getMethod("prepareStatement", method.getParameterTypes()).invoke(target, args),
								CallableStatement.class);
					if (method.getName().equals("prepareCall"))
						args[0] = defaultArguments((Connection) target, (String) args[0]);
					// SQL Server names a column by its alias, MariaDB by the column under it
					if (target instanceof ResultSetMetaData && method.getName().equals("getColumnName"))
						return ((ResultSetMetaData) target).getColumnLabel(((Integer) args[0]).intValue());
					result = method.invoke(target, args);
				} catch (InvocationTargetException e) {
					throw linkLost(e.getCause());
				} catch (SQLException e) {
					throw linkLost(e);
				}
				if (result instanceof CallableStatement)
					return wrap(result, CallableStatement.class);
				if (result instanceof PreparedStatement)
					return wrap(result, PreparedStatement.class);
				if (result instanceof Statement && target instanceof Connection)
					return wrap(result, Statement.class);
				if (result instanceof ResultSet)
					return wrap(result, ResultSet.class);
				if (result instanceof ResultSetMetaData)
					return wrap(result, ResultSetMetaData.class);
				return result;
			}
		});
	}

	/** SQL Server's driver reports a lost link to the database as 08S01, MariaDB's as another state of class 08. */
	private static Throwable linkLost(Throwable e) {
		if (e instanceof SQLException && String.valueOf(((SQLException) e).getSQLState()).startsWith("08"))
			return new SQLException(e.getMessage(), "08S01", ((SQLException) e).getErrorCode(), e);
		return e;
	}

	/**
	 * SQL Server fills the trailing parameters that a call leaves out with their defaults; MariaDB has no
	 * defaults, so the call gets NULL for each parameter that the procedure declares beyond the given ones
	 * (a session variable where that parameter is an output, whose value is then dropped).
	 */
	private static String defaultArguments(Connection con, String call) throws SQLException {
		Matcher m = CALL.matcher(call);
		m.find();
		String name = m.group(1).replace("`", "");
		String args = m.group(3) == null ? "" : m.group(3).trim();
		int given = args.length() == 0 ? 0 : args.split(",").length;
		int dot = name.lastIndexOf('.');
		PreparedStatement ps = con.prepareStatement("SELECT PARAMETER_MODE FROM information_schema.PARAMETERS WHERE SPECIFIC_SCHEMA = "
				+ (dot < 0 ? "DATABASE()" : "?") + " AND SPECIFIC_NAME = ? AND ROUTINE_TYPE = 'PROCEDURE' AND ORDINAL_POSITION > "
				+ given + " ORDER BY ORDINAL_POSITION");
		if (dot >= 0)
			ps.setString(1, name.substring(0, dot));
		ps.setString(dot < 0 ? 1 : 2, name.substring(dot + 1));
		ResultSet rs = ps.executeQuery();
		StringBuffer all = new StringBuffer(args);
		boolean added = false;
		for (int i = given; rs.next(); i++) {
			all.append(i == 0 ? "" : ", ").append("IN".equals(rs.getString(1)) ? "NULL" : "@standin_unused");
			added = true;
		}
		ps.close();
		if (!added)
			return call;
		return "{call " + m.group(1) + "(" + all + ")}";
	}

	private static boolean rewrites(String method) {
		return method.startsWith("prepare") || method.startsWith("execute") || method.equals("addBatch")
				|| method.equals("nativeSQL");
	}

	/** Rewrites the SQL Server syntax in sql into MariaDB's; text inside quotes stays as it is. */
	public static String rewrite(String sql) {
		List literals = new ArrayList();
		StringBuffer buf = new StringBuffer();
		Matcher m = Pattern.compile("'[^']*(''[^']*)*'").matcher(sql);
		while (m.find()) {
			m.appendReplacement(buf, "\u0001" + literals.size() + "\u0001");
			literals.add(m.group());
		}
		m.appendTail(buf);
		String s = buf.toString();

		s = NOLOCK.matcher(s).replaceAll("");
		s = DEFAULT_SCHEMA.matcher(s).replaceAll("$1.$2");
		s = DBO.matcher(s).replaceAll("");
		s = BRACKETS.matcher(s).replaceAll("`$1`");
		s = convert103(s);
		m = TOP.matcher(s);
		if (m.find()) {
			String limit = " LIMIT " + m.group(1);
			s = s.substring(0, m.start()) + s.substring(m.start(), m.end()).replaceFirst("(?i)\\s+top\\s+\\d+", "")
					+ s.substring(m.end()).replaceFirst("\\s*;?\\s*$", "") + limit;
		}

		for (int i = literals.size() - 1; i >= 0; i--)
			s = s.replace("\u0001" + i + "\u0001", (String) literals.get(i));
		return s;
	}

	/** convert(datetime, x, 103) becomes STR_TO_DATE(x, dd/mm/yyyy), convert(varchar(n), x, 103) DATE_FORMAT (a parameter, text, stays); innermost first. */
	private static String convert103(String s) {
		while (true) {
			Matcher m = CONVERT.matcher(s);
			int start = -1, argStart = -1;
			String type = null;
			while (m.find()) {
				start = m.start();
				argStart = m.end();
				type = m.group(1);
			}
			if (start < 0)
				return s;
			int depth = 0, comma = -1, end = -1;
			for (int i = argStart; i < s.length() && end < 0; i++) {
				char c = s.charAt(i);
				if (c == '(')
					depth++;
				else if (c == ')' && depth > 0)
					depth--;
				else if (c == ')')
					end = i;
				else if (c == ',' && depth == 0 && comma < 0)
					comma = i;
			}
			if (end < 0 || comma < 0 || !s.substring(comma + 1, end).trim().equals("103"))
				return s;
			String arg = s.substring(argStart, comma).trim();
			String to = type.toLowerCase().startsWith("datetime") ? "STR_TO_DATE(" + arg + ", '%d/%m/%Y')"
					: arg.equals("?") ? arg : "DATE_FORMAT(" + arg + ", '%d/%m/%Y')";
			s = s.substring(0, start) + to + s.substring(end + 1);
		}
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
