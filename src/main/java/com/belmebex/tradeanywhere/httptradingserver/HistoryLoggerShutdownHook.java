/*
 * A named thread whose run asks a HistoryLogger to write its history to disk, logging any
 * Throwable instead of propagating it.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import org.apache.log4j.Logger;

public class HistoryLoggerShutdownHook extends Thread{
	
	public static Logger logger=Logger.getLogger(HistoryLoggerShutdownHook.class);
	HistoryLogger historyLogger=null;
	
	public HistoryLoggerShutdownHook(HistoryLogger hisLogger)
	{
		super("HistoryLoggerShutdownHook");
		this.historyLogger=hisLogger;
		logger.info("Initializing History Logger Shutdonw Hook....");
	}

	
	
	/**
	 * Leaves historyLogger null, so run then fails inside the try and only logs a warning.
	 */
	public HistoryLoggerShutdownHook(Runnable arg0, String arg1) {
		super(arg0, arg1);
		
	}



	@Override
	public void run() {
		try {
			logger.info("Started writing history into disk.");
			historyLogger.writeToDisk();			
		} catch (Throwable te) {
			logger.warn(te.getLocalizedMessage());
		}
		
		logger.info("History Logger Shutdown Successfull..");
	}

	
	
	
	
}
