package com.solrinix.client;

/**
 * Receives the progress of an HTTPRequest: bytes sent, end of sending, each object the server
 * streams back, and the final reply.
 */
public interface HTTPRequestMonitor {
	void notifyOutputBytes(int cntBytes);

	void notifyOutputEnd();

	void notifyInputOneObject(Object objectBeforeEndFromServer);

	void notifyEndRequest(ObjectFromServlet ofs);
}
