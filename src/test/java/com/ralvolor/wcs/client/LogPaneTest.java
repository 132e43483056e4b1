package com.ralvolor.wcs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrinix.client.ObjectFromServlet;

import java.util.Calendar;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import stub.ServerLog;
import stub.StandIn;

/** The log pages and the debug levels against the server stand-in. */
class LogPaneTest {
	@RegisterExtension
	static StandIn standIn = new StandIn("wcs", "tester");

	@Test
	void pageHoldsEarlierRequests() {
		assertTrue(((String) JkPlatform.commitRequest(65, null).getReturnedValue()).contains("(RUNNABLE"));
		JkPlatform.commitRequest(123, "x");
		LogPane pane = new LogPane(64);
		assertTrue(pane.showLogOfCurrentMonth());
		String text = (String) pane.getNewData();
		assertTrue(text.contains("tester 99/65 null → 成功"), text);
		assertTrue(text.contains("tester 99/123 x → 失败: 未知请求 99/123"), text);
	}

	@Test
	void filterAndMonthChoseLines() {
		ServerLog.log(ServerLog.ALARM, "1号堆垛机 货叉故障");
		ServerLog.log(ServerLog.ALARM, "2号输送机 超时");
		Calendar day = Calendar.getInstance();
		day.set(Calendar.DATE, day.get(Calendar.DATE) == 1 ? 2 : 1);
		String[] ret = page(ServerLog.ALARM, day, "堆垛机", 1);
		assertTrue(ret[0].endsWith(".log"));
		assertTrue(ret[1].contains("1号堆垛机 货叉故障"));
		assertFalse(ret[1].contains("超时"));
		Float.parseFloat(ret[2]);
		day.add(Calendar.MONTH, -1);
		assertNull(page(ServerLog.ALARM, day, "", 1));
	}

	private static String[] page(int kind, Calendar c, String filter, int mb) {
		ObjectFromServlet ofs = JkPlatform.commitRequest(kind, new Object[] { 'R', c, filter, mb });
		assertTrue(ofs.isSuccess(), String.valueOf(ofs.getReturnedValue()));
		return (String[]) ofs.getReturnedValue();
	}

	@Test
	void changedDebugLevelReadsBack() {
		DebugLevelPane pane = new DebugLevelPane((Vector) JkPlatform.commitRequest(7, null).getReturnedValue());
		for (int i = 0; i < pane.tm.getRowCount(); i++)
			if ("设备".equals(pane.tm.getValueAt(i, 0)))
				pane.tm.setValueAt(5, i, 1);
		assertTrue(pane.save(null));
		StringBuilder levels = new StringBuilder();
		for (Object row : (Vector) JkPlatform.commitRequest(7, null).getReturnedValue())
			levels.append(row);
		assertEquals("[指令, 1][系统, 1][设备, 5]", levels.toString());
	}
}
