package com.ralvolor.wcs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stub.Dialogs.find;
import static stub.Dialogs.read;
import static stub.Dialogs.runOnEdt;

import com.solrinix.client.ObjectFromServlet;
import com.solrinix.frame.client.EditPaneRoot;

import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import stub.ServerLog;
import stub.StandIn;
import stub.XmlLayout;

/** The log pages and the debug levels against the server stand-in. */
class LogPaneTest {
	@RegisterExtension
	static StandIn standIn = new StandIn("wcs", "tester");

	@Test
	void pageHoldsEarlierRequests() {
		// Request 65 answers a thread dump text; this call and the unknown request 123 both land
		// in the log that is read below.
		assertTrue(((String) JkPlatform.commitRequest(65, null).getReturnedValue()).contains("(RUNNABLE"));
		JkPlatform.commitRequest(123, "x");
		LogPane pane = new LogPane(64);
		// The current month's log is loaded first; getNewData then returns its text.
		assertTrue(pane.showLogOfCurrentMonth());
		String text = (String) pane.getNewData();
		assertTrue(text.contains("tester 99/65 null → 成功"), text);
		assertTrue(text.contains("tester 99/123 x → 失败: 未知请求 99/123"), text);
	}

	@Test
	void filterAndMonthChoseLines() {
		// Two alarm lines written today, only one of which matches the filter.
		ServerLog.log(ServerLog.ALARM, "1号堆垛机 货叉故障");
		ServerLog.log(ServerLog.ALARM, "2号输送机 超时");
		Calendar day = Calendar.getInstance();
		// Day 1 of this month, or day 2 when today is the 1st, so the date never equals today but
		// stays in the month whose log is searched.
		day.set(Calendar.DATE, day.get(Calendar.DATE) == 1 ? 2 : 1);
		String[] ret = page(ServerLog.ALARM, day, "堆垛机", 1);
		// The page holds the log file name, the matching text, and a number that parseFloat must
		// accept.
		assertTrue(ret[0].endsWith(".log"));
		assertTrue(ret[1].contains("1号堆垛机 货叉故障"));
		assertFalse(ret[1].contains("超时"));
		Float.parseFloat(ret[2]);
		day.add(Calendar.MONTH, -1);
		// A month earlier has no log, and the page is null.
		assertNull(page(ServerLog.ALARM, day, "", 1));
	}

	private static String[] page(int kind, Calendar c, String filter, int mb) {
		// The argument array is 'R', the date, the filter text and mb, in that order; a failure
		// shows the returned value as the message.
		ObjectFromServlet ofs = JkPlatform.commitRequest(kind, new Object[] { 'R', c, filter, mb });
		assertTrue(ofs.isSuccess(), String.valueOf(ofs.getReturnedValue()));
		return (String[]) ofs.getReturnedValue();
	}

	@Test
	void changedDebugLevelReadsBack() {
		// Request 7 answers rows of name and level; only the 设备 row is changed, in column 1.
		DebugLevelPane pane = new DebugLevelPane((Vector) JkPlatform.commitRequest(7, null).getReturnedValue());
		for (int i = 0; i < pane.tm.getRowCount(); i++)
			if ("设备".equals(pane.tm.getValueAt(i, 0)))
				pane.tm.setValueAt(5, i, 1);
		assertTrue(pane.save(null));
		StringBuilder levels = new StringBuilder();
		for (Object row : (Vector) JkPlatform.commitRequest(7, null).getReturnedValue())
			levels.append(row);
		// Read back, only 设备 moved, and the rows keep the order 指令, 系统, 设备.
		assertEquals("[指令, 1][系统, 1][设备, 5]", levels.toString());
	}

	@Test
	void threadStatusRefreshesAndLedTextReachesScreens() throws Exception {
		JkPlatform p = new JkPlatform(XmlLayout.parse(LogPaneTest.class.getResourceAsStream("/layout-1.xml")));
		JMenu help = p.createHelpMenu();
		Action threads = DeviceJobsTest.item(help, "关键线程状态 ...").getAction(), led = DeviceJobsTest.item(help, "给LED发送信息...").getAction();
		// Both actions run in one pass on the event thread; invokeAndWait returns while their
		// dialogs are showing, so the dialogs do not block.
		SwingUtilities.invokeAndWait(() -> {
			threads.actionPerformed(DeviceJobsTest.event(p));
			led.actionPerformed(DeviceJobsTest.event(p));
		});
		JDialog status = dialog("关键线程状态"), screens = dialog("给LED发送信息");
		JTextArea area = find(status, JTextArea.class);
		// The area is cleared so that the refresh must be what writes the text.
		SwingUtilities.invokeAndWait(() -> area.setText(""));
		SwingUtilities.invokeAndWait(find(status, JButton.class, "刷新(R)")::doClick);
		assertTrue(area.getText().contains("stand-in devices ("), area.getText());

		EditPaneRoot pane = find(screens, EditPaneRoot.class);
		JTextArea text = find(pane, JTextArea.class);
		// Each line is a screen name, '#', and the text to show.
		text.setText("1号屏#入库口,TP000123\n2号屏#欢迎");
		runOnEdt(() -> pane.save(null)); // no dialog: a refusal would keep the job from ending
		// Each screen's text reaches today's program log as one line.
		String log = ServerLog.read(ServerLog.PROGRAM, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		assertTrue(log.contains("LED 1号屏 显示：入库口,TP000123") && log.contains("LED 2号屏 显示：欢迎"), log);
		text.setText("欢迎光临");
		List<String> message = new ArrayList<String>();
		runOnEdt(() -> pane.save(null), read(message));
		// A line without a screen name is refused, and the message quotes it.
		assertEquals(List.of("缺少屏名称：欢迎光临"), message);
		status.dispose();
		screens.dispose();
	}

	/** The showing dialog whose title starts with title. */
	static JDialog dialog(String title) {
		// Returns the first showing dialog whose title matches; hidden dialogs are skipped, and an
		// AssertionError ends the test when none is found.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().startsWith(title))
				return (JDialog) w;
		throw new AssertionError("no dialog " + title);
	}
}
