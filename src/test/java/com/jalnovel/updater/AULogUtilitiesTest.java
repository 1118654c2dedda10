/*
 * Checks that AULogUtilities sends an info message, and an error with its cause, to
 * java.util.logging under the logger autoupdate.<category>. A handler on the parent logger
 * autoupdate catches the records.
 */
package com.jalnovel.updater;

import static org.junit.Assert.assertEquals;

import com.jalnovel.updater.util.AULogUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * Each step is logged under autoupdate.category.
 */
public class AULogUtilitiesTest {

	@Test
	public void logsUnderThePrefixAndTheCategory() {
		List<LogRecord> records = new ArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				records.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// java.util.logging hands records of autoupdate.Category up to its parent's handlers by
		// default, so this handler sees both calls.
		Logger logger = Logger.getLogger("autoupdate");
		logger.addHandler(handler);
		Exception cause = new Exception();
		AULogUtilities.info("Category", "step");
		AULogUtilities.error("Category", "failure", cause);
		// Removed before asserting, so a failed assert does not leave the handler on the JVM-wide
		// logger.
		logger.removeHandler(handler);

		assertEquals("autoupdate.Category", records.get(0).getLoggerName());
		assertEquals(Level.INFO, records.get(0).getLevel());
		assertEquals("step", records.get(0).getMessage());
		assertEquals(Level.SEVERE, records.get(1).getLevel());
		assertEquals(cause, records.get(1).getThrown());
	}
}
