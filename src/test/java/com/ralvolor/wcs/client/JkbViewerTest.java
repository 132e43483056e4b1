package com.ralvolor.wcs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stub.Dialogs.find;

import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.swing.ZCIntTextField;

import java.lang.reflect.Field;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import stub.StandIn;

/** 接口管理 against the server stand-in. */
class JkbViewerTest {
	@RegisterExtension
	static StandIn standIn = new StandIn("wcs", "tester");
	static JkbViewer viewer;
	static JTable table;

	@BeforeAll
	static void start() throws Exception {
		viewer = new JkbViewer((Map) SecureAccesser.commitRequest(100, 50, null).getReturnedValue());
		table = find(viewer, JTable.class);
	}

	@Test
	void rowMarkedDoneReadsBackDone() {
		// Used as a refresh: the row count changes between calls as the server state changes.
		viewer.actionPerformed(null);
		assertEquals(3, table.getModel().getRowCount());
		assertEquals("1", table.getModel().getValueAt(0, 0));
		assertEquals("O", table.getModel().getValueAt(0, 1));
		table.setRowSelectionInterval(0, 0);
		// Executing the selected first row takes it off the list, so three rows become two.
		find(viewer, AbstractButton.class, "执行(G)").doClick();
		assertEquals(2, table.getModel().getRowCount());
		// After request 55 with instruction 2, column 2 of the reloaded rows reads "1" and "2".
		assertTrue(SecureAccesser.commitRequest(100, 55, new Integer[] { 2 }).isSuccess());
		viewer.actionPerformed(null);
		assertEquals("1", table.getModel().getValueAt(0, 2));
		assertEquals("2", table.getModel().getValueAt(1, 2));
		ObjectFromServlet ofs = SecureAccesser.commitRequest(100, 52, 2);
		// Request 52 refuses instruction 2 by message, since it is no longer waiting to run.
		assertFalse(ofs.isSuccess());
		assertEquals("指令2不是待执行状态", ofs.getReturnedValue());
		// Request 54 with instructions 1 and 3 leaves a single row after the reload.
		assertTrue(SecureAccesser.commitRequest(100, 54, new Integer[] { 1, 3 }).isSuccess());
		viewer.actionPerformed(null);
		assertEquals(1, table.getModel().getRowCount());
		assertEquals("指令9不存在", SecureAccesser.commitRequest(100, 55, new Integer[] { 9 }).getReturnedValue());
	}

	@Test
	void switchFlipsEnvironment() {
		JLabel status = find(viewer, JLabel.class, "测试环境");
		// The click flips the label from 测试环境 to 生产环境, and request -2 reads back FALSE.
		find(viewer, AbstractButton.class, "点击切换").doClick();
		assertEquals("生产环境", status.getText());
		assertEquals(Boolean.FALSE, SecureAccesser.commitRequest(100, -2, null).getReturnedValue());
	}

	@Test
	void newIntervalTakesEffect() throws Exception {
		ZCIntTextField interval = find(viewer, ZCIntTextField.class);
		JCheckBox auto = find(viewer, JCheckBox.class);
		// The interval is changed while auto-refresh is off and then switched on again; the timer
		// must take the new value, 7 seconds, giving 7000 ms.
		interval.setText("5");
		auto.setSelected(true);
		auto.setSelected(false);
		interval.setText("7");
		auto.setSelected(true);
		// The timer is private, so it is read by reflection.
		Field f = JkbViewer.class.getDeclaredField("timerAutoRefresh");
		f.setAccessible(true);
		Timer t = (Timer) f.get(viewer);
		// Auto-refresh is switched off before the checks, so the timer is not left running.
		auto.setSelected(false);
		assertEquals(7000, t.getDelay());
		assertEquals(7000, t.getInitialDelay());
	}
}
