package com.jalnovel.mft.logging;

/**
 * Stand-in for the client's logger interface.
 */
public interface LoggerI {

	void info(Object message);

	void error(Object message);

	void error(Object message, Throwable exception);
}
