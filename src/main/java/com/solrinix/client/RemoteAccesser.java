package com.solrinix.client;

import com.solrinix.purview.data.UserInfoData;

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends requests to the root servlet by HTTP POST, with Java serialization both ways. A request
 * carries the user, catalog, op and argument; the reply is an ObjectFromServlet, which for an
 * HTTPRequest comes after the objects the server streams to the request's monitor.
 */
public class RemoteAccesser {
	private static String user;
	private static String rootServlet;

	public static void setUser(String user) {
		RemoteAccesser.user = user;
	}

	public static String getUser() {
		return user;
	}

	public static void setRootServlet(String url) {
		rootServlet = url;
	}

	public static String getServerURL() {
		return rootServlet;
	}

	/**
	 * Logs in with code -1, or -2 when ui carries a registration key. On success the returned user
	 * record becomes UserInfoData.single.
	 */
	public static ObjectFromServlet login(int code, UserInfoData ui) {
		ObjectFromServlet ofs = commitRequest(code, 0, ui);
		if (ofs.isSuccess())
			UserInfoData.single = (UserInfoData) ofs.getReturnedValue();
		return ofs;
	}

	/** Tells the server that the current user leaves, then clears the user. */
	public static void logout() {
		if (user != null)
			commitRequest(-3, 0, null);
		user = null;
	}

	/**
	 * For an HTTPRequest only its arg is sent, and its monitor gets the sending progress, each
	 * object streamed back and the final reply. A failure to send or read gives a failure reply
	 * holding the exception text, or an InterruptedException when the thread was interrupted.
	 */
	public static ObjectFromServlet commitRequest(int catalog, int op, Object arg) {
		HTTPRequestMonitor monitor = null;
		if (arg instanceof HTTPRequest) {
			monitor = ((HTTPRequest) arg).monitor;
			arg = ((HTTPRequest) arg).arg;
		}
		ObjectFromServlet ofs;
		HttpURLConnection con = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(user);
			out.writeInt(catalog);
			out.writeInt(op);
			out.writeObject(arg);
			out.close();

			con = (HttpURLConnection) new URL(rootServlet).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setFixedLengthStreamingMode(bytes.size());
			OutputStream os = con.getOutputStream();
			bytes.writeTo(os);
			os.close();
			if (monitor != null) {
				monitor.notifyOutputBytes(bytes.size());
				monitor.notifyOutputEnd();
			}

			ObjectInputStream in = new ObjectInputStream(con.getInputStream());
			Object o;
			while (!((o = in.readObject()) instanceof ObjectFromServlet)) {
				if (Thread.interrupted())
					throw new InterruptedException();
				if (monitor != null)
					monitor.notifyInputOneObject(o);
			}
			in.close();
			ofs = (ObjectFromServlet) o;
		} catch (Exception e) {
			boolean interrupted = e instanceof InterruptedException || Thread.interrupted();
			ofs = new ObjectFromServlet(false, interrupted ? new InterruptedException() : e.toString());
			if (con != null)
				con.disconnect();
		}
		if (monitor != null)
			monitor.notifyEndRequest(ofs);
		return ofs;
	}
}
