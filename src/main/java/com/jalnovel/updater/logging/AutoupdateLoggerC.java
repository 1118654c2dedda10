package com.jalnovel.updater.logging;

import com.jalnovel.mft.logging.LoggerC;
import com.jalnovel.mft.logging.LoggerI;

/**
 * A Class for accessing the dynamic logging services, provided by Logging
 * Service. This is an implementation of LoggerI
 */
public class AutoupdateLoggerC extends LoggerC {

	private static final String	PREFIX_PROPERTY	= "com.jalnovel.mft.logging.AutoupdateLoggerC.prefix";	//$NON-NLS-1$
	private static final String	DEFAULT_PREFIX	= "autoupdate";									//$NON-NLS-1$
	/**
	 * Read once at class load; changing the system property later does not alter the prefix.
	 */
	public static final String	PREFIX			= System.getProperty(PREFIX_PROPERTY, DEFAULT_PREFIX);

	/**
	 * Constructor accepting category. AutoupdateLoggerC will retrieve one logger
	 * instance from the factory, based on the category string.
	 */
	protected AutoupdateLoggerC(String category) {
		// With the default prefix, category "Foo" gives the logger name "autoupdate.Foo".
		super(PREFIX + "." + category);
	}

	/**
	 * A new instance is built on every call; nothing is cached here.
	 */
	public static LoggerI getLogger(String category) {
		return new AutoupdateLoggerC(category);
	}

	/**
	 * Factory method accepting the class object of the class that is using the
	 * logger. The logger will retrieve an instance from the factory, based on the
	 * classname.
	 */
	public static LoggerI getLogger(Class clz) {
		// Uses the fully qualified class name, so the category carries the package.
		return new AutoupdateLoggerC(clz.getName());
	}

}
