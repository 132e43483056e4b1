package com.ralvolor.wcs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.stock.Stacker;
import com.solrinix.swing.ZCAction;
import com.solrinix.xml.Element;
import com.sun.net.httpserver.HttpServer;
import com.zaldeza.frame.client.ChangePwd;
import com.zaldeza.security.PwdEncryptor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stub.ServerLog;
import stub.StandInServer;

/**
 * The platform built from the stand-in's layout, its stacker cards and the device jobs (issues 4
 * and 6) against the stand-in. Modal dialogs are answered from this thread while the job waits in
 * its own one.
 */
class DeviceJobsTest {
	static HttpServer server;
	static final List<JFrame> frames = new ArrayList<JFrame>();
	static Element root;

	@BeforeAll
	static void start() throws Exception {
		server = StandInServer.start(0);
		SecureAccesser.setRootServlet("http://127.0.0.1:" + server.getAddress().getPort() + "/servlet/wcs");
		SecureAccesser.setUser("tester");
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@AfterEach
	void close() {
		for (JFrame f : frames)
			f.dispose();
		frames.clear();
	}

	/** As Main.createPlatform: (99,0) → root → JkPlatform; packed in a frame so the cards listen to their stackers. */
	static JkPlatform platform(String floor) {
		ObjectFromServlet ofs = SecureAccesser.commitRequest(99, 0, floor);
		assertTrue(ofs.isSuccess());
		root = (Element) ((Object[]) ofs.getReturnedValue())[0];
		JkPlatform p = new JkPlatform(root);
		JFrame f = new JFrame();
		f.add(p);
		f.pack();
		frames.add(f);
		return p;
	}

	@Test
	void platformShowsOneCardPerStackerAndRefreshMovesThem() throws Exception {
		JkPlatform p = platform(null);
		List<String> ids = new ArrayList<String>();
		for (Iterator<Element> it = root.getChildren("stacker"); it.hasNext();) {
			Element s = it.next();
			if (!"true".equals(s.getAttributeValue("isCopy")))
				ids.add(s.getAttributeValue("id"));
		}
		List<StackerPane> cards = cards(p);
		List<String> titles = new ArrayList<String>();
		for (StackerPane c : cards)
			titles.add(((Stacker) field(c, "device")).getID());
		assertEquals(ids, titles);

		p.actionPerformed(null);
		String first = positions(cards);
		assertTrue(first.matches("(\\d+/\\d+ )+"), first);
		String now = first;
		for (int i = 0; i < 60 && now.equals(first); i++) {
			Thread.sleep(250);
			p.actionPerformed(null);
			now = positions(cards);
		}
		assertNotEquals(first, now);
	}

	@Test
	void authorisationPasswordGrantsControlAndCanBeChanged() throws Exception {
		InstViewer.authorizedToCtrl = false;
		JkPlatform p = platform("1");
		Action check = item(p.createHelpMenu(), "授权控制(R)").getAction();
		Action stop = (Action) field(cards(p).get(0), "actionStop");
		assertFalse(stop.isEnabled());
		StringBuilder error = new StringBuilder();
		run(() -> check.actionPerformed(event(p)), type("654321"), read(error), button(1));
		assertEquals("授权密码错误", error.toString());
		assertFalse(stop.isEnabled());
		run(() -> check.actionPerformed(event(p)), type("123456"));
		assertTrue(stop.isEnabled());

		ChangePwd change = new ChangePwd(99, 19);
		for (String[] f : new String[][] { { "oldPass", "123456" }, { "pass", "wcs-2" }, { "passIdentifier", "wcs-2" } })
			((JPasswordField) field(change, f[0])).setText(f[1]);
		assertTrue(change.save(null));
		check.actionPerformed(event(p)); // revokes
		assertFalse(stop.isEnabled());
		assertFalse(JkPlatform.commitRequest(18, PwdEncryptor.encyptBySubClass("123456".toCharArray())).isSuccess());
		run(() -> check.actionPerformed(event(p)), type("wcs-2"));
		assertTrue(stop.isEnabled());
		assertTrue(JkPlatform.commitRequest(19, new String[] { enc("wcs-2"), enc("123456") }).isSuccess());
	}

	@Test
	void stopReachesStackerAndRecallReleasesIt() throws Exception {
		JkPlatform p = platform("1");
		StackerPane card = cards(p).get(0);
		((Action) field(card, "actionStop")).actionPerformed(event(card));
		p.actionPerformed(null);
		assertEquals("手动 故障 急停", text(card, "lblMode") + " " + text(card, "lblStatus") + " " + text(card, "lblErrMsg"));
		assertEquals(1L << 3, ((Stacker) field(card, "device")).getSignal() & 1L << 3);

		Action recall = (Action) field(card, "actionReset");
		run(() -> recall.actionPerformed(event(card)), d -> {
			find(d, AbstractButton.class, "召回到末列(B)").doClick();
			button(0).accept(d);
		});
		p.actionPerformed(null);
		assertEquals("自动", text(card, "lblMode"));
		assertNotEquals("急停", text(card, "lblErrMsg"));
	}

	@Test
	void pausedStackerReadsBackPaused() throws Exception {
		JkPlatform p = platform("1");
		JMenu sub = (JMenu) item(p.createCzMenu(), "堆垛机暂停/恢复");
		Action s2 = item(sub, "S2").getAction();
		run(() -> s2.actionPerformed(event(p)), d -> {
			find(d, AbstractButton.class, "暂停入库作业").doClick();
			button(0).accept(d);
		});
		assertEquals((byte) 1, JkPlatform.commitRequest(28, new Object[] { "S2", null }).getReturnedValue());
		List<Boolean> enabled = new ArrayList<Boolean>();
		run(() -> s2.actionPerformed(event(p)), d -> {
			enabled.add(find(d, AbstractButton.class, "暂停入库作业").isEnabled());
			AbstractButton resume = find(d, AbstractButton.class, "继续入库作业");
			enabled.add(resume.isEnabled());
			resume.doClick();
			button(0).accept(d);
		});
		assertEquals(List.of(false, true), enabled);
		assertEquals((byte) 0, JkPlatform.commitRequest(28, new Object[] { "S2", null }).getReturnedValue());
	}

	@Test
	void emptyPalletSettingsSaveNumbersAndSendNothingForInvalidOnes() throws Exception {
		JkPlatform p = platform("1");
		JMenu cz = p.createCzMenu();
		ZCAction in = (ZCAction) item(cz, "自动入空托盘设定 ...").getAction(), out = (ZCAction) item(cz, "自动出空托盘设定 ...").getAction();
		run(() -> p.rkpsd(in), type("2"));
		assertEquals(2, JkPlatform.commitRequest(42, new Object[] { "CS1", null }).getReturnedValue());

		int n42 = requests(42), n41 = requests(41);
		StringBuilder message = new StringBuilder();
		run(() -> p.rkpsd(in), type("2x"), read(message));
		assertEquals("无效数字 2x", message.toString());
		run(() -> p.ckpsd(out), type("y"), read(message));
		assertEquals(n42 + 1, requests(42)); // only the read
		assertEquals(n41 + 1, requests(41));
	}

	/** How many 99/op requests the stand-in logged today. */
	static int requests(int op) {
		String log = ServerLog.read(ServerLog.PROGRAM, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		return log == null ? 0 : log.split(" 99/" + op + " ", -1).length - 1;
	}

	static String enc(String pwd) {
		return new String(PwdEncryptor.encyptBySubClass(pwd.toCharArray()));
	}

	static ActionEvent event(Component source) {
		return new ActionEvent(source, ActionEvent.ACTION_PERFORMED, null);
	}

	static String positions(List<StackerPane> cards) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (StackerPane c : cards)
			sb.append(text(c, "lblColumn")).append('/').append(text(c, "lblLayer")).append(' ');
		return sb.toString();
	}

	static String text(StackerPane card, String label) throws Exception {
		return ((JLabel) field(card, label)).getText();
	}

	static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass();; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null)
					throw e;
			}
	}

	static List<StackerPane> cards(Container c) {
		List<StackerPane> ret = new ArrayList<StackerPane>();
		for (Component k : c.getComponents())
			if (k instanceof StackerPane)
				ret.add((StackerPane) k);
			else if (k instanceof Container)
				ret.addAll(cards((Container) k));
		return ret;
	}

	static JMenuItem item(JMenu menu, String text) {
		for (Component k : menu.getMenuComponents())
			if (k instanceof JMenuItem && text.equals(((JMenuItem) k).getText()))
				return (JMenuItem) k;
		throw new AssertionError("no menu item " + text);
	}

	/** The components of type in c, depth first; with text, the first one showing that text. */
	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> ret = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				ret.add(type.cast(k));
			if (k instanceof Container)
				ret.addAll(all((Container) k, type));
		}
		return ret;
	}

	static <T extends AbstractButton> T find(Container c, Class<T> type, String text) {
		for (T b : all(c, type))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/** Types text into the dialog's last text field and presses its first button (OK). */
	static Consumer<JDialog> type(String text) {
		return d -> {
			List<JTextField> fields = all(d, JTextField.class);
			fields.get(fields.size() - 1).setText(text);
			button(0).accept(d);
		};
	}

	/** Presses the dialog's button at index. */
	static Consumer<JDialog> button(int index) {
		return d -> all(d, JButton.class).get(index).doClick();
	}

	/** Puts the message text into to (replacing it) and presses OK. */
	static Consumer<JDialog> read(StringBuilder to) {
		return d -> {
			to.setLength(0);
			to.append(all(d, JTextPane.class).get(0).getText());
			button(0).accept(d);
		};
	}

	/**
	 * Runs job in a thread of its own and answers each modal dialog it opens, in turn, with the
	 * next step (on the event thread); fails when a dialog does not come or the job does not end.
	 */
	@SafeVarargs
	static void run(Runnable job, Consumer<JDialog>... steps) throws Exception {
		FutureTask<Void> task = new FutureTask<Void>(job, null);
		Thread t = new Thread(task);
		t.setDaemon(true);
		t.start();
		JDialog last = null;
		try {
			for (Consumer<JDialog> step : steps) {
				JDialog d = null;
				for (int i = 0; i < 200 && d == null; i++) {
					Thread.sleep(50);
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && ((JDialog) w).isModal() && w != last && w.isShowing())
							d = (JDialog) w;
				}
				assertNotNull(d, "no dialog");
				// JOptionPane resets its value on the COMPONENT_SHOWN event: let that event be queued first
				Thread.sleep(200);
				JDialog shown = d;
				SwingUtilities.invokeAndWait(() -> step.accept(shown));
				last = d;
			}
			task.get(10, TimeUnit.SECONDS);
		} finally {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					w.dispose();
		}
	}
}
