/*
 * Collects statements per source and scrip in a synchronized map and drains them on a background
 * thread. Adding a statement for an existing key replaces the pending one and closes it, so only
 * the newest statement runs. run holds the map lock for a whole pass, so adds block until that
 * pass ends.
 */
package com.belmebex.broadcast.jfeed.logger;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps only the latest statement per source and scrip, and executes each pending one every interval.
 */
public class UpdateUniqueRecords implements Runnable{

	private Thread uThread = null;
	private boolean running = false;
	private Map uniqueMap = null;

	public UpdateUniqueRecords() throws Exception{
		uniqueMap = Collections.synchronizedMap(new HashMap());
		uThread = new Thread(this,"Unique Record Updating Thread.");
	}

	public void start() throws Exception {
		if(running || uThread == null) return;
		running = true;
		uThread.start();
	}

	public void addUniqueObjectsToMemory(String sourceName,String scripCode,CallableStatement cStatement) throws Exception{
		if(uniqueMap == null) return;
		try {
			String keyPair = sourceName+"!"+scripCode;
			Object previous = uniqueMap.put(keyPair,cStatement);
			// Putting the same statement object again keeps it open.
			if(previous != null && previous != cStatement) {
				try { ((CallableStatement)previous).close(); }
				catch(SQLException se) {}
			}
		}
		catch(Exception e) {throw new Exception("Unable to Add Unique Records into Memory");}
	}

	public void run() {
		String keyPair = null;
		CallableStatement cStatement = null;
		while(running) {
			try {
				synchronized(uniqueMap)
				{
					Iterator allKeys = uniqueMap.keySet().iterator();
					while(allKeys.hasNext()) {
						keyPair = (String)allKeys.next();
						cStatement = (CallableStatement)uniqueMap.get(keyPair);
						if(cStatement != null) {
							// An SQLException ends the pass before close and remove and skips the
							// sleep, so the failing statement is retried at once.
							cStatement.execute();
							// Statements are removed from the map once executed and closed.
							cStatement.close();
							allKeys.remove();
						}
					}
				}
				Thread.sleep(IniReader.getInterval()*1000L);
			}
			catch(InterruptedException ie) {}
			catch(SQLException se) {}
		}
	}

	public void stop() throws Exception {
		// Clearing running before stopping the thread also ends the loop if the thread is not
		// alive.
		running = false;
		if(uThread != null && uThread.isAlive()) {
			uThread.stop();
			uThread = null;	
		}
	}
}
