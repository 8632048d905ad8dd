package com.belmebex.util;

import com.belmebex.factory.BelmebexLoggerFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ConnectionPool keeps a hashtable of number of database connections.The user class opens
 * the connection pool by calling the openConnections() method. and can reterive
 * the connections from the pool by calling getConnection() method. After opening a 
 * connection, it should not be closed. To return back the connection to the pool, 
 * signal the pool by calling returnConnection(). 
 */

public class ConnectionPool 
{
	/**
	 * The pool maps each open Connection to its in-use flag: Boolean.TRUE while it is handed out,
	 * Boolean.FALSE while it is idle.
	 */
	private static BelmebexLogger logger = BelmebexLoggerFactory.getBelmebexLogger(ConnectionPool.class);

	/**
	 * hashtable that will hold the connections in the pool
	 */

	private Hashtable connections;
	/**
	 * this specifies the number to connections to be increased
	 */
	private int increment;
	/**
	 * this specifies number of initial connections.
	 */
	private int initialConnections;
	/**
	 * this specifies the maximum number of connections
	 * allowed in the pool
	 */
	private int poolSize = 50;

	public static int maxPoolSize = 50 ; 

	/**
	 * This specifies the database URL
	 */
	private String dbURL;
	/**
	 * This specifies an user to get into the database
	 */
	private String user;
	/**
	 * This contains the password of the user who wants to get into
	 * the database
	 */
	private String password;
	/**
	 * This constrctor receives the db connection string , the user
	 * name, the password, driver name, initial number of connections
	 * and the increment. db connection string will be as in the format
	 * jdbc:odbc:dsnname for ODBC connections to the database,
	 * or in case of a oracle connection, the dbstring may look like this,
	 * jdbc:oracle:thin@localhost:1521:dbname
	 *
	 * @param dbURL    the db connection URL, as discussed above
	 * @param user     the Name of the user
	 * @param password password for the user
	 * @param driverString Driver Class Name
	 * @param initialConnections number of connections to be opened initially
	 * @param increment   the increment for the number of connections
	 *
	 */
	public ConnectionPool(String dbURL, String user,
			String password,String driverString, int initialConnections, int increment) throws ClassNotFoundException,SQLException
	{
		/* Load the Driver class */
		Class.forName(driverString);
		this.user = user;
		this.dbURL = dbURL;
		this.password = password;
		this.increment = increment;
		this.initialConnections = initialConnections;
		this.connections = new Hashtable();

	}

	/**
	 * This will actually open the number of connections specified by
	 * the initialConnections.
	 */
	public void openConnections() throws Exception {
		// Each initial connection starts idle. A failure part-way through the loop keeps the
		// connections already opened.
		for (int i=0;i<this.initialConnections;i++) {
			connections.put(DriverManager.getConnection
					(dbURL, user, password),Boolean.FALSE);
		}
		logger.debug( "Started with " + connections.size() + " initial connections for DBURL :" + dbURL);
	}

	/**
	 * This methos sets the max pool size.
	 */

	public void setPoolSize(int size) {
		poolSize = size;
	}

	/**
	 * This method will retrieve the next available connection from the pool.
	 *
	 * @return Connection   a db Connection
	 */
	public synchronized Connection getConnection() throws SQLException {
		Connection con = null;
		Boolean b = null;
		Enumeration cons = connections.keys();
		logger.debug( "Connection pool size= " + connections.size());
		while (cons.hasMoreElements()) {
			con = (Connection) cons.nextElement();
			b = (Boolean)connections.get(con);
			// Reference comparison works because only the Boolean.FALSE and Boolean.TRUE constants
			// are ever stored as values.
			if (b == Boolean.FALSE) {
				try{
					if( con.isClosed() )
						throw new SQLException();
				}
				catch(SQLException sqlExc)
				{
					logger.warn( "Could not get connection " + sqlExc.getMessage());
					/* removes the closed connection */
					connections.remove(con);
					try {
						con.close();
					} catch (SQLException sqlExc1) {
						logger.warn( "Could not get connection " + sqlExc1.getMessage());
					}/* To error handle the SQL Exceptions */

					// A closed idle connection is replaced by a new one, which is handed out and
					// tracked in the pool instead of the closed one.
					con = DriverManager.getConnection (dbURL, user, password);
				}/* To get a new connection, when this connection is closed */

				connections.put(con, Boolean.TRUE);
				return con;
			}
		}
		/*
		 * When the connections are exhausted, opens `increment` new connections,
		 * adds them to the pool and retrieves the next available connection.
		 */

		for (int i=0; i< increment; i++) {
			Date startDate = new Date();

			Connection newConnection = DriverManager.getConnection( dbURL, user, password);
			logger.debug( "Retrieved the connection in " + (new Date().getTime() - startDate.getTime()) + " ms for DBURL : " + dbURL);
			connections.put(newConnection, Boolean.FALSE);
			logger.debug( "Retrieved and put the connection in the pool in " + (new Date().getTime() - startDate.getTime()) + " ms for DBURL : " + dbURL);

		}
		
		// Retries the scan, which now finds one of the idle connections just added.
		return getConnection (); 
	}

	/**
	 * This method will return the connection to the pool.
	 *
	 * @param returnedCon   the returned connection
	 */

	public void returnConnection(Connection returnedCon) 
	{
		try	
		{
			if (returnedCon == null || connections == null || connections.isEmpty())
				return;
			if (!returnedCon.isClosed()) 
			{
				// Compares against the static maxPoolSize, not the per-instance poolSize set by
				// setPoolSize. When the pool holds that many or more, the returned connection is
				// closed and dropped instead of being marked idle.
				if( connections.size() >= maxPoolSize )
				{
					logger.info("Connection Exceeded the MaxPoolSize, so the connection will be closed");
					connections.remove(returnedCon);
					returnedCon.close();
				}//if
				else
					connections.put(returnedCon, Boolean.FALSE);
			}//if
			else
				logger.info("Connection could not be returned as it was already closed");

		} 

		catch (SQLException sqlE)
		{
			connections.remove(returnedCon);
			StackTracePrinter.printStackTrace(sqlE.getStackTrace());
		} 
	}// returnConnection

	/**
	 * This method will close all the connections in the pool.
	 */
	public void closeAll() {
		if( connections == null )
			return;
		try{
			// Closes each connection but leaves the entries in the table, and the first exception
			// stops the remaining closes.
			Enumeration enum1 = connections.keys();
			while (enum1.hasMoreElements()) {
				((Connection) enum1.nextElement()).close();
			}
		}
		catch( Exception e)
		{
		}

	}

}
