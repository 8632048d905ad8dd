/*
 * Wraps the log4j Logger for the given class in a new BelmebexLogger on each call.
 */
package com.belmebex.factory;

import org.apache.log4j.Logger;

import com.belmebex.util.BelmebexLogger;

public class BelmebexLoggerFactory {
	public static BelmebexLogger getBelmebexLogger(Class<?> c) {
		return new BelmebexLogger(Logger.getLogger(c));
	}
}
