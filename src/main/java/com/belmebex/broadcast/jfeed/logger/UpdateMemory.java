/*
 * Queues CallableStatements and executes them in insertion order on a background thread that wakes
 * every configured interval. Each statement is keyed by a static counter shared across instances.
 * run walks the keys from updateCount up to a snapshot of that counter, executing, closing and
 * removing each one, and the class lock guards both the map and the counter. start must be called
 * before anything is drained.
 */
package com.belmebex.broadcast.jfeed.logger;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.HashMap;

public class UpdateMemory implements Runnable{

	public HashMap memoryMap = null;
	private Thread updateThread = null;
	private static int count = 0;
	private int updateCount = 0;
	private boolean running = false;

	public UpdateMemory() {
		memoryMap = new HashMap();
		updateThread = new Thread(this,"Memory Update Thread");
	}

	public void start() {
		if(updateThread == null || running || memoryMap == null) return;
		running = true;
		updateThread.start();
	}

	public void addObjectsToMemory(CallableStatement cStatement) {
		if(memoryMap == null) return;
		synchronized(UpdateMemory.class) {
			memoryMap.put(new Integer(count++),cStatement);
		}
	}

	public void run() {
		CallableStatement c = null;
		try {
			while(running) {
				int j = 0;
				System.out.println("Count is : "+count);
				int end;
				synchronized(UpdateMemory.class) {
					end = count;
				}
				for(int i = updateCount;i < end;i++,j++) {
					synchronized(UpdateMemory.class) {
						c = (CallableStatement)memoryMap.get(new Integer(i));
					}
					if(c!=null) {
						try {
							c.execute();
							c.close();
						}
						catch(SQLException sqlex) {}
						synchronized(UpdateMemory.class) {
							memoryMap.remove(new Integer(i));
						}
					}
				}
				System.out.println("MemoryMap size is : "+memoryMap.size());
				// j counts every index visited, so updateCount reaches end even when an entry was
				// missing.
				updateCount = updateCount + j;
				Thread.sleep(IniReader.getInterval()*1000L);
			}
		}
		catch(InterruptedException ise) {}
	}

	public void stop() {
		if(!running || updateThread == null) return;
		running = false;
		updateThread.stop();
		updateThread = null;
	}
}
