/*
 * Runs a background thread that retries databases reported as failed and, once a test connection
 * succeeds, puts a new connection pool into each registered connection map holding that database's
 * ID. Callers register maps with addConnectionMap, supply connection details with setDBDetails,
 * report failures with addFailedDB, then call start, and stop ends the loop. The failed list is a
 * synchronized list shared with the polling thread, while the registered maps are updated without
 * locking.
 */
package com.belmebex.tradeanywhere.tradingapi;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DBFailoverHandler implements Runnable {

	private ArrayList<HashMap> executionList = null;
	private List<Integer> failedDBList = null;
	public static DBFailoverHandler dbFailoverInstance = null;
	private volatile boolean running = false;
	private Thread dbStatusChecker = null;
	DBConnectionArguements dbConnDetails = null;
	private int dbStatusCheckTime = 0;
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(DBFailoverHandler.class);
	private HashMap<Integer, DBConnectionArguements> dbDetailsMap = null;

	/**
	 * Creates the single instance on the first call and returns that same object on later calls.
	 */
	public static DBFailoverHandler getInstance(){
		if (dbFailoverInstance==null){
			dbFailoverInstance = new DBFailoverHandler();
		}
		return dbFailoverInstance;
	}

	private DBFailoverHandler(){
		executionList = new ArrayList<HashMap>();
		failedDBList = Collections.synchronizedList(new ArrayList<Integer>());
	}

	public void addConnectionMap(HashMap connMap){
		executionList.add(connMap);
	}

	/**
	 * Locking the list makes the contains-then-add pair atomic, so an ID already queued is not
	 * added twice.
	 */
	public void addFailedDB(Integer dbID) {
		synchronized (failedDBList) {
			if(!failedDBList.contains(dbID)){
				failedDBList.add(dbID);
			}
		}
	}

	public void setDBDetails(HashMap<Integer, DBConnectionArguements> dbDetailsMap){
		this.dbDetailsMap = dbDetailsMap;
	}

	public void run() {
		boolean status = true;

		while (running) {
			int i = 0;
			int j = 0;

			if (failedDBList.size() > 0) {
				for (i = 0; i < failedDBList.size(); i++) {
					status = checkHealthStatus(failedDBList.get(i));

					if (status) {
						j = 0;
						try {

							while (j<executionList.size()) {
								// dbConnDetails was set by the checkHealthStatus call just before,
								// so the pool uses the details of failedDBList.get(i). A new pool
								// is built for each registered map, even one that lacks this ID.
								ConnectionPool dbPool = new ConnectionPool(dbConnDetails.getConnString(), 
										dbConnDetails.getDbUser(), 
										dbConnDetails.getDbPassword(), 
										dbConnDetails.getDbDriver(), 
										dbConnDetails.getIntialConnection(), 
										dbConnDetails.getIncrement());

								System.out.println("List Size --> "+executionList.size());

								int k = 0;

								Set set = executionList.get(j).keySet();

								Iterator iter = set.iterator();

								// Only maps that already have the recovered ID as a key get the
								// new pool. Putting an existing key does not change the key set,
								// so the iteration can go on.
								while(iter.hasNext()) {
									if(((Integer)iter.next())
											.equals(failedDBList.get(i))){
										executionList.get(j).put(failedDBList.get(i), dbPool);
									}
								}
								j++;
								belmebexLogger.info("Updated the connection pool map successfully");
							}
						} catch (SQLException sqlEx) {
							belmebexLogger.error("Error while connecting to the database " +
									sqlEx.getLocalizedMessage());
						} catch (Exception e) {
							belmebexLogger.error("Error while connecting to the database " +
									e.getLocalizedMessage());
						}
						// Removes the entry and steps i back, so the element that shifts into
						// index i is not skipped. This runs even when building the pool threw.
						failedDBList.remove(i--);
					}
				}
				try {
					// Waits the configured interval only after a pass over a non-empty list. The
					// 10 ms sleep below keeps the loop from spinning while the list is empty.
					Thread.sleep(dbStatusCheckTime);
				} catch (Exception e) {

				}
			}
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				;
			}
		}
	}

	/**
	 * Sets running before the thread exists, and a thread is created only on the first call.
	 */
	public synchronized void start() {
		running = true;
		if (dbStatusChecker == null) {
			dbStatusChecker = new Thread(this,"DB Fail Over Thread");
			dbStatusChecker.start();
		}
	}

	public void stop() {
		running = false;
	}

	/**
	 * Healthy means a connection opens with the stored driver, URL and credentials. Any exception,
	 * including one from an ID missing in dbDetailsMap, gives false. This call also leaves
	 * dbConnDetails set for run to use.
	 */
	private boolean checkHealthStatus(int serverId) {
		try {
			dbConnDetails= dbDetailsMap.get(serverId);
			Class.forName(dbConnDetails.getDbDriver());

			java.sql.Connection tempConn = DriverManager.getConnection(dbConnDetails.getConnString(), 
					dbConnDetails.getDbUser(), 
					dbConnDetails.getDbPassword());
			tempConn.close();
			tempConn = null;
			return true;

		} catch (SQLException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	public int getDbStatusCheckTime() {
		return dbStatusCheckTime;
	}

	/**
	 * Value is in milliseconds, as passed to Thread.sleep, and zero adds no wait.
	 */
	public void setDbStatusCheckTime(int dbStatusCheckTime) {
		this.dbStatusCheckTime = dbStatusCheckTime;
	}
}
