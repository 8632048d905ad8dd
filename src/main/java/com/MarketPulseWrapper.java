/*
 * Starts the MPApplet program, passing tradeanywhere.properties as its only argument when none are
 * given.
 */
package com;

import com.belmebex.mp2kmobile.MPApplet;

public class MarketPulseWrapper
{

	public static void main(String[] args) 
	{
		if(args.length == 0) {
			String[] arguments = new String[1];
			arguments[0] =  "tradeanywhere.properties";
			MPApplet.main(arguments);
		}
		else 
			MPApplet.main(args);
	}

}
