package com.zaldeza.frame.client;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of this package, read from messages.properties beside this class.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.zaldeza.frame.client.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Returns '!' + key + '!' when the key is missing.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
