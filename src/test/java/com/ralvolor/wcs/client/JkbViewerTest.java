package com.ralvolor.wcs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.swing.ZCIntTextField;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stub.StandInServer;

/** 接口管理 against the server stand-in. */
class JkbViewerTest {
	static HttpServer server;
	static JkbViewer viewer;
	static JTable table;

	@BeforeAll
	static void start() throws Exception {
		server = StandInServer.start(0);
		SecureAccesser.setRootServlet("http://127.0.0.1:" + server.getAddress().getPort() + "/servlet/wcs");
		SecureAccesser.setUser("tester");
		viewer = new JkbViewer((Map) SecureAccesser.commitRequest(100, 50, null).getReturnedValue());
		table = find(viewer, JTable.class).get(0);
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@Test
	void rowMarkedDoneReadsBackDone() {
		viewer.actionPerformed(null);
		assertEquals(3, table.getModel().getRowCount());
		assertEquals("1", table.getModel().getValueAt(0, 0));
		assertEquals("O", table.getModel().getValueAt(0, 1));
		table.setRowSelectionInterval(0, 0);
		button("执行(G)").doClick();
		assertEquals(2, table.getModel().getRowCount());
		assertTrue(SecureAccesser.commitRequest(100, 55, new Integer[] { 2 }).isSuccess());
		viewer.actionPerformed(null);
		assertEquals("1", table.getModel().getValueAt(0, 2));
		assertEquals("2", table.getModel().getValueAt(1, 2));
		ObjectFromServlet ofs = SecureAccesser.commitRequest(100, 52, 2);
		assertFalse(ofs.isSuccess());
		assertEquals("指令2不是待执行状态", ofs.getReturnedValue());
		assertTrue(SecureAccesser.commitRequest(100, 54, new Integer[] { 1, 3 }).isSuccess());
		viewer.actionPerformed(null);
		assertEquals(1, table.getModel().getRowCount());
		assertEquals("指令9不存在", SecureAccesser.commitRequest(100, 55, new Integer[] { 9 }).getReturnedValue());
	}

	@Test
	void switchFlipsEnvironment() {
		JLabel status = find(viewer, JLabel.class).stream().filter(l -> "测试环境".equals(l.getText())).findFirst().get();
		button("点击切换").doClick();
		assertEquals("生产环境", status.getText());
		assertEquals(Boolean.FALSE, SecureAccesser.commitRequest(100, -2, null).getReturnedValue());
	}

	@Test
	void newIntervalTakesEffect() throws Exception {
		ZCIntTextField interval = find(viewer, ZCIntTextField.class).get(0);
		JCheckBox auto = find(viewer, JCheckBox.class).get(0);
		interval.setText("5");
		auto.setSelected(true);
		auto.setSelected(false);
		interval.setText("7");
		auto.setSelected(true);
		Field f = JkbViewer.class.getDeclaredField("timerAutoRefresh");
		f.setAccessible(true);
		Timer t = (Timer) f.get(viewer);
		auto.setSelected(false);
		assertEquals(7000, t.getDelay());
		assertEquals(7000, t.getInitialDelay());
	}

	private static AbstractButton button(String text) {
		return find(viewer, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	private static <T> List<T> find(Container c, Class<T> type) {
		List<T> ret = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				ret.add(type.cast(k));
			if (k instanceof Container)
				ret.addAll(find((Container) k, type));
		}
		return ret;
	}
}
