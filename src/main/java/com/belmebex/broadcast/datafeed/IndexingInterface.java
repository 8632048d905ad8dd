package com.belmebex.broadcast.datafeed;

/**
 * An interface for indexing the Quotes for searching purposes
 * 
 */
public interface IndexingInterface {
	/**
	 * Callers must keep the order: sSymbol, shortName, longName, then message.
	 */
	public void addToIndex(String sSymbol,String shortName, String longName, String message);
}
