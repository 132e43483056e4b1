package com.solrinix.client;

/**
 * A request whose reply is streamed: only arg is sent, and the objects the server sends back
 * before its final reply go one by one to the progress monitor.
 */
public class HTTPRequest {
	/** The argument sent to the server. */
	protected Object arg;

	HTTPRequestMonitor monitor;

	public void setProgressMonitor(HTTPRequestMonitor monitor) {
		this.monitor = monitor;
	}
}
