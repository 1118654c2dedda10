package com.jalnovel.mft.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the client's logger: hands each message on to java.util.logging under the logger's
 * name, which is also shown as the source of the record.
 */
public class LoggerC implements LoggerI {

	private final Logger logger;

	protected LoggerC(String name) {
		logger = Logger.getLogger(name);
	}

	public void info(Object message) {
		logger.logp(Level.INFO, logger.getName(), null, String.valueOf(message));
	}

	public void error(Object message) {
		logger.logp(Level.SEVERE, logger.getName(), null, String.valueOf(message));
	}

	public void error(Object message, Throwable exception) {
		logger.logp(Level.SEVERE, logger.getName(), null, String.valueOf(message), exception);
	}
}
