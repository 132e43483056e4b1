package com.solrinix.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stub.Dialogs.call;
import static stub.Dialogs.read;

import com.solrinix.purview.data.UserInfoData;
import com.zaldeza.security.PwdEncryptor;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import stub.StandIn;
import stub.StandInServer;

/** SecureAccesser against the server stand-in, started on a free port. */
class SecureAccesserTest {
	@RegisterExtension
	static StandIn standIn = new StandIn("server", "tester");

	@Test
	void handlerAnswersValue() {
		// The handler echoes user and argument, so "x" from tester comes back as "tester:x".
		StandInServer.register(1000, 1, c -> c.user + ":" + c.arg);
		ObjectFromServlet ofs = SecureAccesser.commitRequest(1000, 1, "x");
		assertTrue(ofs.isSuccess());
		assertEquals("tester:x", ofs.getReturnedValue());
	}

	@Test
	void unknownRequestShowsItsName() throws Exception {
		// No handler is registered for 99/123.
		ObjectFromServlet ofs = SecureAccesser.commitRequest(99, 123, null);
		assertFalse(ofs.isSuccess());
		// isSuccess shows the failure in a modal dialog: read the text there, then close it.
		List<String> text = new ArrayList<String>();
		// call runs isSuccess while read records the text of the dialog it shows; isSuccess
		// returns false.
		assertFalse(call(() -> SecureAccesser.isSuccess(ofs, null), read(text)));
		assertEquals(List.of("未知请求 99/123"), text);
	}

	@Test
	void streamedObjectsReachMonitorInOrder() {
		StandInServer.register(1000, 2, c -> {
			c.send(c.arg + "1");
			c.send(new Object[] { "r", 2 });
			return "end";
		});
		List<Object> got = new ArrayList<Object>();
		// The request itself is the argument; the handler receives its arg, so the first object
		// sent is "q1".
		HTTPRequest r = request(got, null);
		r.arg = "q";
		assertTrue(SecureAccesser.commitRequest(1000, 2, r).isSuccess());
		// The monitor sees the output bytes, the output end, each sent object, and then the final
		// value: five entries in all.
		assertEquals(List.of("out", "outEnd", "q1"), got.subList(0, 3));
		assertArrayEquals(new Object[] { "r", 2 }, (Object[]) got.get(3));
		assertEquals("end", got.get(4));
		assertEquals(5, got.size());
	}

	@Test
	void interruptedRequestEndsWithInterruptedException() {
		StandInServer.register(1000, 3, c -> {
			c.send("a");
			c.send("b");
			return "end";
		});
		List<Object> got = new ArrayList<Object>();
		// The thread is interrupted when "a" arrives, so "b" and "end" never reach the monitor.
		ObjectFromServlet ofs = SecureAccesser.commitRequest(1000, 3, request(got, "a"));
		assertFalse(ofs.isSuccess());
		assertInstanceOf(InterruptedException.class, ofs.getReturnedValue());
		// The InterruptedException is both the returned value and what notifyEndRequest receives.
		assertEquals(List.of("out", "outEnd", "a", ofs.getReturnedValue()), got);
	}

	/** A request whose monitor records every call and interrupts its thread on interruptAt. */
	private static HTTPRequest request(List<Object> got, Object interruptAt) {
		HTTPRequest r = new HTTPRequest();
		r.setProgressMonitor(new HTTPRequestMonitor() {
			public void notifyOutputBytes(int cntBytes) {
				got.add("out");
			}

			public void notifyOutputEnd() {
				got.add("outEnd");
			}

			public void notifyInputOneObject(Object o) {
				got.add(o);
				// With interruptAt null, no received object equals it, so the request is never
				// interrupted.
				if (o.equals(interruptAt))
					Thread.currentThread().interrupt();
			}

			public void notifyEndRequest(ObjectFromServlet ofs) {
				got.add(ofs.getReturnedValue());
			}
		});
		return r;
	}

	@Test
	void loginChecksPassword() {
		// Cleared first, so the failed login can be shown to leave it unset.
		UserInfoData.single = null;
		UserInfoData ui = new UserInfoData();
		ui.setYhm("ADMIN");
		// The password is encrypted on the client before login.
		ui.put("mm", PwdEncryptor.encyptBySubClass("wrong".toCharArray()));
		ObjectFromServlet ofs = SecureAccesser.login(-1, ui);
		assertFalse(ofs.isSuccess());
		assertEquals("用户名或密码错误", ofs.getReturnedValue());
		assertNull(UserInfoData.single);

		ui.put("mm", PwdEncryptor.encyptBySubClass("admin".toCharArray()));
		assertTrue(SecureAccesser.login(-1, ui).isSuccess());
		// Login as "ADMIN" succeeds, and the stored user name reads "admin".
		assertEquals("admin", UserInfoData.single.getYhm());
		assertEquals("系统管理员", UserInfoData.single.getString("xm"));

		ui.put("key", "k");
		// With a key put on the user, login -2 is refused, and so is request -4 with that key.
		assertFalse(SecureAccesser.login(-2, ui).isSuccess());
		assertFalse(SecureAccesser.commitRequest(-4, 1, "k").isSuccess());
	}
}
