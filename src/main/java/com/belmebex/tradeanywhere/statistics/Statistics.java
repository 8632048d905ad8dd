package com.belmebex.tradeanywhere.statistics;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

/**
 * 
 * The STATISTICS CLASS
 * This class runs once in a background thread
 * started by its constructor.
 * 
 * The Functions of this class is to get
 * the Trading Details And Various Other 
 * System Details from the Database
 * And writes into STATISTICS.LOG
 * 
 * If STATISTICS.LOG doesn't exists then it 
 * creates a newer one.
 * 
 * The ConnectionPool is passed
 * from the class that calls this class
 *
 */

public class Statistics implements Runnable {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(Statistics.class);
	private boolean Running = true;
	private ClientSystemDetails csd = null;
	private String fileName = "./statistics.log";
	private ConnectionPool connections = null;
	private Thread t = null;
	
	/** Initiates and starts the background thread,
	 * no need to start it separately */
		
	public Statistics(ConnectionPool dbConnections) {
		csd = new ClientSystemDetails();
		this.connections = dbConnections;
		t = new Thread(this, "statisticsThread");
		// The thread starts inside the constructor and run() executes once, so each instance
		// collects and writes the details a single time.
		t.start();
	}
	
	/** Collects the details once and
	 * writes them to the statistics file */
	
	public void run() {
		String sql = null;
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
	
		// Without a pool, nothing is queried and the statistics file is not written.
		if(connections == null) return;
		
		try {
			
			conn = connections.getConnection();

			/******* Getting Trade Details *******/
			
			sql=" {CALL GetTradeDetails}";
			stmt=conn.prepareCall(sql);
			rs = stmt.executeQuery();

			int i;
			// rs.next() is tested before the bound. For example, 25 rows store 20 entries and i
			// ends at 20, while 3 rows store 3.
			for(i = 0;rs.next() && (i < ClientSystemDetails.getNumOfExchanges()); i++) {

				// A null column makes trim() throw. The catch then skips setNumOfRecords, so the
				// count stays at 0 while the rows stored before it remain.
				csd.setExchange(i, (rs.getString(1).trim()));
				csd.setTradeDate(i, (rs.getString(2).trim()));
				csd.setNoOfTrades(i, (rs.getString(3).trim()));
				csd.setValueOfTrades(i, (rs.getString(4).trim()));
				
			}
			
			csd.setNumOfRecords(i);
			
			if( rs != null ){
				rs.close();
			}			
			if( stmt != null ){
				stmt.close();
			}			

			/******* End of Trade Details *******/

		} catch(Exception e) {
		    belmebexLogger.warn("Unable to get the Trade details from Database : "+e.getLocalizedMessage());
		}
		
		// This block runs even when the trade query failed and reuses conn. If getConnection
		// failed, conn is null and the exception is only logged.
		try {
			
			/******* Getting Sys Details *******/
			
			sql=" {CALL getsysdetails}";
			stmt=conn.prepareCall(sql);
			rs = stmt.executeQuery();
			// The result of next() is not checked. An empty result makes getString throw, and the
			// catch below handles it.
			rs.next();

		    csd.setSysDate(rs.getString(1).trim());
		    csd.setClientUsersExe(rs.getString(2).trim());
		    csd.setDealerUsersExe(rs.getString(3).trim());
		    csd.setUsersCTCLExe(rs.getString(4).trim());
		    csd.setWebUsers(rs.getString(5).trim());
		    csd.setDbVersion(rs.getString(6).trim());		    
		    
		    if( rs != null ){
				rs.close();
			}			
			if( stmt != null ){
				stmt.close();
			}
			// The connection returns to the pool only when the system query reaches this line.
			connections.returnConnection(conn);
			/******* End of Sys Details *******/
					
		} catch(Exception e) {
			belmebexLogger.warn("Unable to get the sys details from Database : "+e.getLocalizedMessage());
		}
		// The file is written even after a failed query and holds whatever was collected.
		serializeSystemDetails();
	}
		
	/******* End of Run Method *******/
	/** Writes the system details into the
	 * STATISTICS.LOG file
	 */

	private void serializeSystemDetails() {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// An existing file is truncated. The relative path resolves against the process
			// working directory.
			fos = new FileOutputStream(fileName);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(csd);
			oos.flush();
			oos.close();
			fos.close();
		} catch (Exception e) {
			belmebexLogger.warn("Unable to write into statistics.log");
		}
	}
}
