package com.jalnovel.updater.logging;

/**
 * An exception which holds information about reason and error message.
 */

public class AuException extends Exception {

	/**
	 * The wrapped exception for returning additional details.
	 */
	Exception					wrappedException	= null;
	
	/**
	 * The error message
	 */
	String message = null;
	
	/**
	 * Stays -1 when the message constructor is used, since only the reason constructor sets it.
	 */
	private int reason = -1;
	

	/**
	 * The constructor for the exception.
	 * 
	 * @param ex
	 *            A wrapped third party exception.
	 * @param eReason
	 *            The reason code of the exception.
	 */
	public AuException(Exception ex, int eReason) {
		super(ex);
		this.wrappedException = ex;
		this.reason = eReason;
	}
	
	/**
	 * The constructor for the exception.
	 * 
	 * @param ex
	 *            A wrapped third party exception.
	 * @param message
	 *            The error message associated to the exception
	 */
	public AuException(String message, Exception ex) {
		// The message is kept in its own field, so the (Exception, int) constructor leaves it
		// null.
		super(ex);
		this.message = message;
		this.wrappedException = ex;
	}

	/**
	 * @return The wrapped exception.
	 */
	public Exception getWrappedException() {
		return this.wrappedException;
	}

	/**
	 * @return The error message
	 */
	public String getMessage() {
		// Returns only the stored field, never the wrapped exception's message, so it is null
		// after the reason constructor.
		return this.message;
	}
	
	public int getReason () {
		return this.reason;
	}
}
