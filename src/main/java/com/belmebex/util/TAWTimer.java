/*
 * Gives each instance an increasing action id from a shared static counter and records its
 * creation time.
 */
package com.belmebex.util;

import java.util.Date;

public class TAWTimer 
{
	
	private static Object lockObject = new Object();
	private static long actionIdCounter = 0;
	private long actionId; 
	private Date startTime = null;
	
	
	
	public TAWTimer()
	{
		// The lock keeps concurrent constructions from getting the same id.
		synchronized(lockObject)
		{
			actionId = (++ actionIdCounter);
		}
		startTime = new Date();
	}
	
	
	
	public void printTimeTaken()
	{
		
	}
	
	public long getActionId()
	{
		return actionId;
	}
	
	
	
	
}
