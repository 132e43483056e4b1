package com.solrinix.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrinix.purview.data.UserInfoData;
import com.sun.net.httpserver.HttpServer;
import com.zaldeza.security.PwdEncryptor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stub.StandInServer;

/** SecureAccesser against the server stand-in, started on a free port. */
class SecureAccesserTest {
	static HttpServer server;

	@BeforeAll
	static void start() throws Exception {
		server = StandInServer.start(0);
		SecureAccesser.setRootServlet("http://127.0.0.1:" + server.getAddress().getPort() + "/servlet/server");
		SecureAccesser.setUser("tester");
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@Test
	void handlerAnswersValue() {
		StandInServer.register(1000, 1, c -> c.user + ":" + c.arg);
		ObjectFromServlet ofs = SecureAccesser.commitRequest(1000, 1, "x");
		assertTrue(ofs.isSuccess());
		assertEquals("tester:x", ofs.getReturnedValue());
	}

	@Test
	void unknownRequestShowsItsName() throws Exception {
		ObjectFromServlet ofs = SecureAccesser.commitRequest(99, 123, null);
		assertFalse(ofs.isSuccess());
		// isSuccess shows the failure in a modal dialog: read the text there, then close it.
		FutureTask<Boolean> call = new FutureTask<Boolean>(() -> SecureAccesser.isSuccess(ofs, null));
		Thread t = new Thread(call);
		t.setDaemon(true);
		t.start();
		JDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					dialog = (JDialog) w;
		}
		assertNotNull(dialog, "no message dialog");
		JTextPane text = find(dialog);
		dialog.dispose();
		assertFalse(call.get(5, TimeUnit.SECONDS));
		assertEquals("未知请求 99/123", text.getText());
	}

	private static JTextPane find(Container c) {
		for (Component k : c.getComponents()) {
			JTextPane p = k instanceof JTextPane ? (JTextPane) k : k instanceof Container ? find((Container) k) : null;
			if (p != null)
				return p;
		}
		return null;
	}

	@Test
	void streamedObjectsReachMonitorInOrder() {
		StandInServer.register(1000, 2, c -> {
			c.send(c.arg + "1");
			c.send(new Object[] { "r", 2 });
			return "end";
		});
		List<Object> got = new ArrayList<Object>();
		HTTPRequest r = request(got, null);
		r.arg = "q";
		assertTrue(SecureAccesser.commitRequest(1000, 2, r).isSuccess());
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
		ObjectFromServlet ofs = SecureAccesser.commitRequest(1000, 3, request(got, "a"));
		assertFalse(ofs.isSuccess());
		assertInstanceOf(InterruptedException.class, ofs.getReturnedValue());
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
		UserInfoData.single = null;
		UserInfoData ui = new UserInfoData();
		ui.setYhm("ADMIN");
		ui.put("mm", PwdEncryptor.encyptBySubClass("wrong".toCharArray()));
		ObjectFromServlet ofs = SecureAccesser.login(-1, ui);
		assertFalse(ofs.isSuccess());
		assertEquals("用户名或密码错误", ofs.getReturnedValue());
		assertNull(UserInfoData.single);

		ui.put("mm", PwdEncryptor.encyptBySubClass("admin".toCharArray()));
		assertTrue(SecureAccesser.login(-1, ui).isSuccess());
		assertEquals("admin", UserInfoData.single.getYhm());
		assertEquals("系统管理员", UserInfoData.single.getString("xm"));

		ui.put("key", "k");
		assertFalse(SecureAccesser.login(-2, ui).isSuccess());
		assertFalse(SecureAccesser.commitRequest(-4, 1, "k").isSuccess());
	}
}
