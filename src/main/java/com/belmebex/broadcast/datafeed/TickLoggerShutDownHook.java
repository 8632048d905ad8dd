/*
 * Thread that saves one exchange's ticks when run. It takes the tick-store map from the
 * HistoryLogger given to the constructor. writeTicksToDisk looks up the store under the exchange
 * name and calls TickStore.addDataToFile, which rewrites that exchange's file for the current day.
 */
package com.belmebex.broadcast.datafeed;

import com.belmebex.tradeanywhere.httptradingserver.HistoryLogger;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class TickLoggerShutDownHook extends Thread {

    public Logger logger = Logger.getLogger(TickLoggerShutDownHook.class);
    private String exchange = null;
    private HistoryLogger historyLogger = null;

    public TickLoggerShutDownHook(HistoryLogger historyloggerobj, String sourceName) {
        exchange = sourceName;
        this.historyLogger = historyloggerobj;
        logger.info("Initializing Tick Logger Shutdown Hook for: " + sourceName);

    }

    public void run() {
        // Any exception from reaching the HistoryLogger is swallowed silently.
        try {
            logger.info(exchange + " Tick Thread has been started.");
            writeTicksToDisk(historyLogger.getTickStoreMap());

        } catch (Exception e) {
        }
    }

    public void writeTicksToDisk(Hashtable tickStoreMap) throws Exception {
        // A null or empty exchange name writes nothing. A missing map entry, or a failed write, is
        // logged here and not thrown.
        if (exchange != null && !exchange.equals("")) {
            try {
                logger.info("Writing the ticks for: " + exchange);
                TickStore ts = (TickStore) tickStoreMap.get(exchange);
                ts.addDataToFile(exchange);
            } catch (Exception e) {
                logger.error("Exception while logging the ticks for: " + exchange, e);
            }
        }
    }
}
