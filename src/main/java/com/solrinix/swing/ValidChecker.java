/*
 * Contract for a check that reports validity along with a message.
 */
package com.solrinix.swing;

public  interface ValidChecker {
	public boolean isValid();
	public String getMessage();
}
