package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Provides abstract functionality related to inquire. This provides basic functionality while needs to be 
 * implemented by the subclasses as abstract methods.
 */
public abstract class QueryForInformation implements Runnable {


	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(QueryForInformation.class);


	private Thread t;

	private List commands;

	private boolean running = true;

	private final long sleepTime = 1000;
	
	private HashMap scripToQueryServerMap = null;

	private IniReader iniReader ;

	/**
	 * The worker thread starts inside the constructor, before setIniReader has run, so run can be
	 * active before initialize.
	 */
	public QueryForInformation(){
		commands = Collections.synchronizedList(new ArrayList());
		scripToQueryServerMap = new HashMap();
		t = new Thread(this,"Query for Information");
		t.start();
	}

	public static QueryForInformation getInstance(String className) throws Exception {
		// Instantiation of a class using Reflection Package
		return (QueryForInformation) Class.forName(className).newInstance();
	}

	public void setIniReader(IniReader reader) {

		this.iniReader = reader;		
		initialize();
	}

	/**
	 * Queues a command built from a name-value pair.
	 * The executeQuery function has to query suitable parameters from here.
	 * 
	 * @param cmd the name part of the name-value pair.
	 * @param params the value part of the name-value pairs
	 */
	public void setCommand(String cmd, String params) {

		String tmp = cmd + "!" + params;

		if (commands == null) {
			return;
		}
		commands.add(tmp);
		// The interrupt cuts short the one-second sleep, so a new command is picked up without
		// waiting.
		t.interrupt();
	}

	/**
	 * Queues a command.
	 * The executeQuery function has to query suitable parameters from here.
	 * 
	 * @param cmd the query
	 */
	public void setCommand(String cmd) {
		if (commands == null) {
			return;
		}
		commands.add(cmd);
		t.interrupt();
	}

	/** Thread stopping function. This stops the running functionality in the thread.*/ 
	public void stop() {

		running = false;
		t.interrupt();
	}

	/** Thread running/starting function.*/
	@Override
	public void run() {
		// Commands are handled oldest first, one per pass. A command whose executeQuery returns
		// false stays at the head and is retried, which holds back later commands. A command that
		// throws is dropped.
		while (running) {
			try {

				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
				}

				if (commands == null
						|| commands.size() <= 0 || running==false) {

					continue;
				}

				String command = (String)commands.get(0);

				boolean success = executeQuery(command);

				if (success != true) {
					continue;
				}
				commands.remove(0);

			} catch (Exception e) {
				if (commands != null && commands.size() > 0) {
					commands.remove(0);
				}
				belmebexLogger.warn("QueryForInformation Exception : " + e.getLocalizedMessage());
			}
		}
	}

	protected void addToMap(String scrip, int index) {
		// Keys are upper-cased and trimmed, and the first index registered for a scrip is kept.
		if(!scripToQueryServerMap.containsKey(scrip.toUpperCase().trim())) {
			scripToQueryServerMap.put(scrip.toUpperCase().trim(), new Integer(index));
		}
	}

	protected Object getFromMap(String scrip) {
		if(scripToQueryServerMap ==null) return null;
		return scripToQueryServerMap.get(scrip.toUpperCase().trim());
	}


	/** Function contains initialization code. */
	public abstract void initialize();

	/** Function which can perform the execution. <p>
	 * Returns true once the command has been handled; while it returns false
	 * the same command is tried again. */
	public abstract boolean executeQuery(String command) throws Exception ;

	public IniReader getIniReader() {
		return iniReader;
	}
	
}
