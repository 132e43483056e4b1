package com.solrinix.client;

import java.io.Serializable;

/**
 * The server's reply to one request: a success flag and the returned value, which on failure is
 * the error text or the exception.
 */
public class ObjectFromServlet implements Serializable {
	private static final long serialVersionUID = 1L;

	private final boolean success;
	private final Object returnedValue;

	public ObjectFromServlet(boolean success, Object returnedValue) {
		this.success = success;
		this.returnedValue = returnedValue;
	}

	public boolean isSuccess() {
		return success;
	}

	public Object getReturnedValue() {
		return returnedValue;
	}
}
