package com.nortelnetworks.eem.util.locale;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Stand-in for the client's message catalog: resolves the updater's message keys from its bundle
 * com/jalnovel/updater/messages.properties. An unknown key throws a MissingResourceException.
 */
public class MessageCatalog {

	private static final MessageCatalog current = new MessageCatalog();

	private final ResourceBundle bundle = ResourceBundle.getBundle("com.jalnovel.updater.messages");

	public static MessageCatalog getCurrent() {
		return current;
	}

	/**
	 * @return the text of the key, with {0}, {1} ... filled from the arguments.
	 */
	public String resolve(String key, Object... args) {
		return MessageFormat.format(bundle.getString(key), args);
	}
}
