/*
 * Static helpers for printing stack traces; the Throwable overload writes the trace to standard
 * error via Throwable.printStackTrace.
 */
package com.belmebex.util;

import com.belmebex.factory.BelmebexLoggerFactory;

public class StackTracePrinter {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(StackTracePrinter.class);

	public static void printStackTrace(StackTraceElement[] trace) {
	}

	public static void printStackTrace(Throwable thrown) {
		thrown.printStackTrace();
	}
}
