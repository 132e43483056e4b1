/*
 * Builds the platform from the layout that request 99/0 returns, then drives its stacker cards,
 * menus and device popup against StandIn. The tests cover refresh, the refresh timer, the control
 * password, stop and recall, pausing, empty pallet settings, a device's right-click menu, port
 * settings and the connection state. Assertions read label and dialog texts, values read back by
 * later requests, and counts of requests in today's program log. Helpers reach private fields by
 * reflection. Frames made by platform() are disposed after every test, and the connection is
 * switched back on in a finally block.
 */
package com.ralvolor.wcs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stub.Dialogs.await;
import static stub.Dialogs.button;
import static stub.Dialogs.find;
import static stub.Dialogs.findAll;
import static stub.Dialogs.read;
import static stub.Dialogs.run;
import static stub.Dialogs.runOnEdt;
import static stub.Dialogs.type;

import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.stock.Chain;
import com.solrinix.stock.DeviceMaker;
import com.solrinix.stock.Stacker;
import com.solrinix.stock.StockPane;
import com.solrinix.swing.ZCAction;
import com.solrinix.xml.Element;
import com.zaldeza.frame.client.ChangePwd;
import com.zaldeza.security.PwdEncryptor;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import stub.ServerLog;
import stub.StandIn;

/**
 * The platform built from the stand-in's layout, its stacker cards and the device jobs against the
 * stand-in. Modal dialogs are answered from this thread while the job waits in
 * its own one.
 */
class DeviceJobsTest {
	@RegisterExtension
	static StandIn standIn = new StandIn("wcs", "tester");
	/**
	 * Every frame that platform() packs is kept here so that close() can dispose it after each
	 * test.
	 */
	static final List<JFrame> frames = new ArrayList<JFrame>();
	/**
	 * Set by the latest platform() call; the first test reads its stacker children from it.
	 */
	static Element root;

	@AfterEach
	void close() {
		for (JFrame f : frames)
			f.dispose();
		frames.clear();
	}

	/** As Main.createPlatform: (99,0) → root → JkPlatform; packed in a frame so the cards listen to their stackers. */
	static JkPlatform platform(String floor) {
		// The returned value is an array whose first element is the layout; floor is passed on as
		// given, null in the first two tests.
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
		// Stackers with isCopy="true" are left out, so ids lists the other stackers in layout
		// order, one card each, in the same order.
		for (Iterator<Element> it = root.getChildren("stacker"); it.hasNext();) {
			Element s = it.next();
			if (!"true".equals(s.getAttributeValue("isCopy")))
				ids.add(s.getAttributeValue("id"));
		}
		List<StackerPane> cards = findAll(p, StackerPane.class);
		List<String> titles = new ArrayList<String>();
		for (StackerPane c : cards)
			titles.add(((Stacker) field(c, "device")).getID());
		assertEquals(ids, titles);

		p.actionPerformed(null);
		String first = positions(cards);
		// For example, two cards at column 3 layer 1 and column 5 layer 2 give "3/1 5/2 ", with
		// one blank after each pair.
		assertTrue(first.matches("(\\d+/\\d+ )+"), first);
		String now = first;
		// Refreshes up to 60 times, 250 ms apart (about 15 seconds), until any card's column/layer
		// text differs from the first reading.
		for (int i = 0; i < 60 && now.equals(first); i++) {
			Thread.sleep(250);
			p.actionPerformed(null);
			now = positions(cards);
		}
		assertNotEquals(first, now);
	}

	@Test
	void refreshStopsAfterARepeatedStart() throws Exception {
		JkPlatform p = platform(null);
		// as the applet's start and the window's opening both do
		p.startRefreshTimer();
		p.startRefreshTimer();
		// A single stop after two starts must still end every thread named RefreshTask; await
		// returns whether that held in time.
		p.stopRefreshTimer();
		assertTrue(await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("RefreshTask"))));
	}

	@Test
	void authorisationPasswordGrantsControlAndCanBeChanged() throws Exception {
		// authorizedToCtrl is static and shared across tests, so it is cleared before the platform
		// is built.
		InstViewer.authorizedToCtrl = false;
		JkPlatform p = platform("1");
		Action check = item(p.createHelpMenu(), "授权控制(R)").getAction();
		Action stop = (Action) field(find(p, StackerPane.class), "actionStop");
		assertFalse(stop.isEnabled());
		List<String> error = new ArrayList<String>();
		// run starts the action on its own thread and answers its dialogs in turn: it types the
		// wrong password, reads the error text, then presses button 1.
		run(() -> check.actionPerformed(event(p)), type("654321"), read(error), button(1));
		assertEquals(List.of("授权密码错误"), error);
		assertFalse(stop.isEnabled());
		run(() -> check.actionPerformed(event(p)), type("123456"));
		assertTrue(stop.isEnabled());

		// The password fields are filled by reflection and save(null) is called without showing
		// the dialog.
		ChangePwd change = new ChangePwd(99, 19);
		for (String[] f : new String[][] { { "oldPass", "123456" }, { "pass", "wcs-2" }, { "passIdentifier", "wcs-2" } })
			((JPasswordField) field(change, f[0])).setText(f[1]);
		assertTrue(change.save(null));
		// It is called directly, without run, because with control granted the action opens no
		// dialog.
		check.actionPerformed(event(p)); // revokes
		assertFalse(stop.isEnabled());
		// Request 18 with the old password's encoded form must now be refused.
		assertFalse(JkPlatform.commitRequest(18, PwdEncryptor.encyptBySubClass("123456".toCharArray())).isSuccess());
		run(() -> check.actionPerformed(event(p)), type("wcs-2"));
		assertTrue(stop.isEnabled());
		// Request 19 gets the encoded forms of wcs-2 and 123456, in that order, and must succeed.
		assertTrue(JkPlatform.commitRequest(19, new String[] { enc("wcs-2"), enc("123456") }).isSuccess());
	}

	@Test
	void stopReachesStackerAndRecallReleasesIt() throws Exception {
		JkPlatform p = platform("1");
		StackerPane card = find(p, StackerPane.class);
		((Action) field(card, "actionStop")).actionPerformed(event(card));
		p.actionPerformed(null);
		assertEquals("手动 故障 急停", text(card, "lblMode") + " " + text(card, "lblStatus") + " " + text(card, "lblErrMsg"));
		// Only bit 3 of the signal is checked: the mask 1L << 3 is 8, so the result is 8 when the
		// bit is set and 0 otherwise.
		assertEquals(1L << 3, ((Stacker) field(card, "device")).getSignal() & 1L << 3);

		Action recall = (Action) field(card, "actionReset");
		// The dialog callback picks the option by its button text and then presses button 0 to
		// confirm.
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
		// Request 28 for S2 reads the pause state back: byte 1 after pausing, and byte 0 after
		// resuming further down.
		assertEquals((byte) 1, JkPlatform.commitRequest(28, new Object[] { "S2", null }).getReturnedValue());
		List<Boolean> enabled = new ArrayList<Boolean>();
		run(() -> s2.actionPerformed(event(p)), d -> {
			// When the dialog opens again on a paused stacker, both buttons' enabled states are
			// recorded before resume is clicked; the expected list is false, true.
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
		// Request 42 for CS1 reads back the saved count, 2.
		assertEquals(2, JkPlatform.commitRequest(42, new Object[] { "CS1", null }).getReturnedValue());

		// The counts are taken before the invalid entries; each of the two dialogs may add one
		// request of its own kind and no more.
		int n42 = requests(42), n41 = requests(41);
		List<String> message = new ArrayList<String>();
		// Both dialogs append their text to the same message list; only the first dialog's text is
		// asserted, before the second dialog adds to it.
		run(() -> p.rkpsd(in), type("2x"), read(message));
		assertEquals(List.of("无效数字 2x"), message);
		run(() -> p.ckpsd(out), type("y"), read(message));
		assertEquals(n42 + 1, requests(42)); // only the read
		assertEquals(n41 + 1, requests(41));
	}

	@Test
	void rightClickOnDeviceShowsDetailAndRecedes() throws Exception {
		JkPlatform p = platform("1");
		// JPopupMenu.show needs its invoker to be showing on screen, so the frame is made visible
		// before the mouse events.
		SwingUtilities.getWindowAncestor(p).setVisible(true);
		StockPane sp = find(p, StockPane.class);
		DeviceMaker dm = null;
		for (int i = 0; i < sp.getShapeMakerCnt(); i++)
			if ("C101".equals(sp.getShapeMaker(i).getName()))
				dm = (DeviceMaker) sp.getShapeMaker(i);
		Chain c101 = (Chain) dm.getDevice();
		Rectangle r = dm.getRange();
		// as X11 delivers them: the popup trigger comes with the press, the release has none
		SwingUtilities.invokeAndWait(() -> {
			sp.dispatchEvent(new MouseEvent(sp, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
			sp.dispatchEvent(new MouseEvent(sp, MouseEvent.MOUSE_RELEASED, 0, 0, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON3));
		});
		// The open popup is the first entry of the current menu selection path.
		JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		String detail = find(menu, JLabel.class).getText();
		assertTrue(detail.startsWith("<html><b>输送机 C101</b><br>"), detail);
		int n = requests(3);
		JMenuItem back = find(menu, JMenuItem.class, "回退(T)");
		runOnEdt(back::doClick); // no dialog: a refusal would keep the job from ending
		// The back item must send exactly one request 3.
		assertEquals(n + 1, requests(3));
		// Each poll refreshes first and then reads the chain; null or TRUE keep it waiting until
		// the direction reads Boolean.FALSE.
		assertTrue(await(() -> {
			p.actionPerformed(null);
			return Boolean.FALSE.equals(c101.getDirection());
		}));
	}

	@Test
	void portChangeReadsBackAndClosedConnectionRefusesCommands() throws Exception {
		JkPlatform p = platform("2");
		JMenu cz = p.createCzMenu();
		Action ports = item(cz, "设备通信连接配置(P)...").getAction(), connect = item(cz, "设备通讯连接建立/断开(T)...").getAction();
		List<Object> device = new ArrayList<Object>();
		run(() -> ports.actionPerformed(event(p)), d -> {
			PortConfigPane pane = find(d, PortConfigPane.class);
			// Row 0 holds a device in column 0 and its port in column 1; the device is kept so the
			// port map read back below can be looked up by it.
			device.add(pane.tm.getValueAt(0, 0));
			pane.tm.setValueAt("COM9", 0, 1);
			SwingUtilities.invokeLater(() -> d.setVisible(!pane.save(null))); // as 确定; a refusal's dialog would keep the job from ending
		});
		// Request 14 returns a map from device to port, which must now give COM9.
		assertEquals("COM9", ((Map<?, ?>) JkPlatform.commitRequest(14, null).getReturnedValue()).get(device.get(0)));
		Action stop = (Action) field(find(p, StackerPane.class), "actionStop");
		List<String> texts = new ArrayList<String>();
		// The finally block sends 33 with TRUE so the connection is on again even if an assertion
		// inside fails.
		try {
			// Each connect action shows two texts, the question and the result, and both are read.
			run(() -> connect.actionPerformed(event(p)), read(texts), read(texts));
			// Request 33 with null reads the connection state, which is off after the first
			// connect action.
			assertEquals(Boolean.FALSE, JkPlatform.commitRequest(33, null).getReturnedValue());
			run(() -> stop.actionPerformed(event(p)), read(texts));
			run(() -> connect.actionPerformed(event(p)), read(texts), read(texts));
		} finally {
			JkPlatform.commitRequest(33, Boolean.TRUE);
		}
		// The five texts arrive in this order: disconnect question, success, the refusal shown to
		// stop, connect question, success.
		assertEquals(List.of("是否断开同设备之间的通讯连接", "操作成功", "与设备的通讯连接已断开", "是否建立同设备之间的通讯连接", "操作成功"), texts);
	}

	/** How many 99/op requests the stand-in logged today. */
	static int requests(int op) {
		String log = ServerLog.read(ServerLog.PROGRAM, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		// Spaces on both sides keep 99/4 from counting 99/42; with limit -1 trailing pieces stay,
		// so two matches give three pieces and the result 2.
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
		// Walks up from the runtime class to the first class that declares the field; the
		// exception is only rethrown once Object, which has no superclass, lacks it as well.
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

	static JMenuItem item(JMenu menu, String text) {
		// Only the menu's direct entries are searched; for an item in a submenu, item is called
		// again on that submenu.
		for (Component k : menu.getMenuComponents())
			if (k instanceof JMenuItem && text.equals(((JMenuItem) k).getText()))
				return (JMenuItem) k;
		throw new AssertionError("no menu item " + text);
	}
}
