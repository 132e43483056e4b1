package stub;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Part of the server stand-in: the WCS log pages (99/64, 11, 12), the debug levels (99/7), the
 * console port (99/17), the thread status (99/65) and the LED texts (99/45). The ERP interface
 * (catalog 100) is in WcsInterface.
 */
public final class WcsLogs {
	/** Rows {String code, Integer level}, as the client saved them last. */
	private static volatile Vector<?> levels = new Vector<Object>(Arrays.asList(row("系统"), row("指令"), row("设备")));

	private WcsLogs() {
	}

	private static Vector<Object> row(String code) {
		return new Vector<Object>(Arrays.asList(code, 1));
	}

	public static void install() {
		for (int kind : new int[] { ServerLog.PROGRAM, ServerLog.INSTRUCTION, ServerLog.ALARM })
			StandInServer.register(99, kind, c -> page(kind, (Object[]) c.arg));
		StandInServer.register(99, 7, c -> {
			if (c.arg == null)
				return levels;
			levels = (Vector<?>) c.arg;
			return null;
		});
		StandInServer.register(99, 17, c -> {
			ServerLog.console((Integer) c.arg);
			return null;
		});
		StandInServer.register(99, 65, c -> threads());
		StandInServer.register(99, 45, WcsLogs::screens);
	}

	/**
	 * arg {'R', Calendar, String filter, Integer maxMB}: the log of kind for that day (64) or month
	 * (11, 12) as {path, the lines holding filter (the last maxMB megabytes of them; 0 = all), size
	 * of the whole log in K}, or null when nothing was logged then.
	 */
	private static String[] page(int kind, Object[] arg) throws Exception {
		if (!Character.valueOf('R').equals(arg[0]))
			throw new Exception("不支持的日志操作 " + arg[0]);
		String period = new SimpleDateFormat(kind == ServerLog.PROGRAM ? "yyyy-MM-dd" : "yyyy-MM").format(((Calendar) arg[1]).getTime());
		String all = ServerLog.read(kind, period);
		if (all == null)
			return null;
		String filter = (String) arg[2];
		long limit = ((Integer) arg[3]) * 1024L * 1024L;
		String[] lines = all.split("(?<=\n)");
		List<String> kept = new ArrayList<String>();
		long bytes = 0;
		for (int i = lines.length - 1; i >= 0; i--) {
			if (!lines[i].contains(filter))
				continue;
			bytes += lines[i].getBytes(StandardCharsets.UTF_8).length;
			if (limit > 0 && bytes > limit)
				break;
			kept.add(lines[i]);
		}
		Collections.reverse(kept);
		String name = kind == ServerLog.PROGRAM ? "program" : kind == ServerLog.INSTRUCTION ? "instruction" : "alarm";
		return new String[] { "log/" + name + "/" + period + ".log", String.join("", kept),
				String.valueOf(all.getBytes(StandardCharsets.UTF_8).length / 1024f) };
	}

	/** Each thread of the stand-in with its state and its top frames. */
	private static String threads() {
		StringBuilder sb = new StringBuilder();
		Thread.getAllStackTraces().entrySet().stream().sorted(Comparator.comparing(e -> e.getKey().getName())).forEach(e -> {
			Thread t = e.getKey();
			sb.append(t.getName()).append(" (").append(t.getState()).append(t.isDaemon() ? ", daemon" : "").append(")\n");
			StackTraceElement[] st = e.getValue();
			for (int i = 0; i < Math.min(3, st.length); i++)
				sb.append("\tat ").append(st[i]).append('\n');
		});
		return sb.toString();
	}

	/** Text "screen#line,line", one screen a line: logs each screen's lines. */
	private static Object screens(StandInServer.Call c) throws Exception {
		for (String line : ((String) c.arg).split("\r?\n")) {
			int i = line.indexOf('#');
			if (i < 0)
				throw new Exception("缺少屏名称：" + line);
			String screen = line.substring(0, i).trim(), text = line.substring(i + 1);
			ServerLog.log(ServerLog.PROGRAM, "LED " + screen + " 显示：" + text);
		}
		return null;
	}
}
