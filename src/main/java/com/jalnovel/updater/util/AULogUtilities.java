package com.jalnovel.updater.util;

import com.jalnovel.updater.logging.AutoupdateLoggerC;

/**
 * Applying patches logging methods.
 */
public class AULogUtilities {

	/**
	 * Records information regarding the patches.
	 * 
	 * @param message
	 *            The message to be logged.
	 */
	public static void info(String src, Object message) {

		// Each call creates a new logger for the category named by the first argument.
		AutoupdateLoggerC.getLogger(src).info(message);
	}

	/**
	 * Records messages regarding problems in the patching process.
	 * 
	 * @param message
	 *            The message to be logged.
	 */
	public static void error(String src, Object message) {

		// The first argument is used as the logger category, not as part of the message.
		AutoupdateLoggerC.getLogger(src).error(message);
	}

	/**
	 * Records messages regarding problems in the patching process.
	 * 
	 * @param message
	 *            The message to be logged.
	 * @param exception
	 *            The exception that was thrown.
	 */
	public static void error(String src, Object message, Throwable exception) {

		// Passes the throwable through so the logger can record its stack trace.
		AutoupdateLoggerC.getLogger(src).error(message,exception);
	}
}
