/*
 * Checked exception whose message is prefixed with "Tick Store Error: ".
 */
package com.belmebex.broadcast.datafeed;

public class TickStoreException extends Exception
{
	private static final long	serialVersionUID	= 1L;

	public TickStoreException(String message)
	{
		super("Tick Store Error: " + message);
	}
}
