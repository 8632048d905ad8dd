/*
 * Wraps a log4j Logger and passes each debug, info, warn, error and fatal call, with or without a
 * Throwable, unchanged to the same-level method of that logger.
 */
package com.belmebex.util;

import org.apache.log4j.Logger;

/**
 * The logger every class of the product holds; it hands each call on to log4j.
 */
public class BelmebexLogger {
	private final Logger logger;

	/**
	 * Takes an already configured log4j Logger; this class adds no level checks or formatting of
	 * its own.
	 */
	public BelmebexLogger(Logger logger) {
		this.logger = logger;
	}

	public void debug(Object message) {
		logger.debug(message);
	}

	public void debug(Object message, Throwable t) {
		logger.debug(message, t);
	}

	public void info(Object message) {
		logger.info(message);
	}

	public void info(Object message, Throwable t) {
		logger.info(message, t);
	}

	public void warn(Object message) {
		logger.warn(message);
	}

	public void warn(Object message, Throwable t) {
		logger.warn(message, t);
	}

	public void error(Object message) {
		logger.error(message);
	}

	public void error(Object message, Throwable t) {
		logger.error(message, t);
	}

	public void fatal(Object message) {
		logger.fatal(message);
	}

	public void fatal(Object message, Throwable t) {
		logger.fatal(message, t);
	}
}
