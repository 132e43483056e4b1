package stub;

import com.solrinix.client.ObjectFromServlet;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stand-in's log, kept in memory by kind and day: 64 = 程序执行日志, 11 = 指令执行日志,
 * 12 = 设备报警日志. Every logged line also goes to the clients of the open console port.
 */
public final class ServerLog {
	public static final int PROGRAM = 64, INSTRUCTION = 11, ALARM = 12;

	/** kind → day "yyyy-MM-dd" → lines. */
	private static final Map<Integer, TreeMap<String, StringBuilder>> logs = new TreeMap<Integer, TreeMap<String, StringBuilder>>();
	private static ServerSocket console;
	private static final List<Socket> listeners = new ArrayList<Socket>();

	private ServerLog() {
	}

	/** Appends "yyyy-MM-dd HH:mm:ss.SSS text" to today's log of kind and to the console. */
	public static void log(int kind, String text) {
		Date now = new Date();
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(now) + " " + text + "\r\n";
		synchronized (logs) {
			logs.computeIfAbsent(kind, k -> new TreeMap<String, StringBuilder>())
					.computeIfAbsent(line.substring(0, 10), d -> new StringBuilder()).append(line);
		}
		byte[] b = line.getBytes(StandardCharsets.UTF_8);
		synchronized (listeners) {
			listeners.removeIf(s -> {
				try {
					OutputStream out = s.getOutputStream();
					out.write(b);
					out.flush();
					return false;
				} catch (IOException e) {
					return true;
				}
			});
		}
	}

	/**
	 * Logs under 64 what the stand-in did for one request: "user catalog/op arg → 成功" or "→ 失败:
	 * text", the argument on one line, cut at 200 characters. The polls are left out when they
	 * succeed; the requests that carry a password are logged without their argument.
	 */
	static void request(String user, int catalog, int op, Object arg, ObjectFromServlet reply) {
		String key = catalog + "/" + op;
		if (reply.isSuccess() && List.of("99/1", "99/4", "100/51").contains(key))
			return; // states twice a second, instructions every 5 s, the interface table on its timer
		if (arg instanceof Object[])
			arg = Arrays.stream((Object[]) arg).map(o -> o instanceof Calendar ? ((Calendar) o).getTime() : o).toArray();
		String a = (arg instanceof Object[] ? Arrays.deepToString((Object[]) arg) : String.valueOf(arg)).replaceAll("\r?\n", " ");
		if (a.length() > 200)
			a = a.substring(0, 200) + "…";
		if (List.of("99/18", "99/19", 0xFFFFFE + "/2", "-1/0", "-2/0", 0xFFFF + "/13", 0xFFFF + "/14").contains(key))
			a = null;
		log(PROGRAM, user + " " + key + (a != null ? " " + a : "") + (reply.isSuccess() ? " → 成功" : " → 失败: " + reply.getReturnedValue()));
	}

	/** The lines of kind logged on the days whose "yyyy-MM-dd" starts with prefix (a day or a month), or null if none. */
	public static String read(int kind, String prefix) {
		StringBuilder sb = new StringBuilder();
		synchronized (logs) {
			TreeMap<String, StringBuilder> days = logs.get(kind);
			if (days != null)
				for (Map.Entry<String, StringBuilder> e : days.entrySet())
					if (e.getKey().startsWith(prefix))
						sb.append(e.getValue());
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	/** Opens the console on localhost at port, closing any open one; null only closes it. */
	public static synchronized void console(Integer port) throws IOException {
		if (console != null) {
			console.close();
			synchronized (listeners) {
				for (Socket s : listeners)
					s.close();
				listeners.clear();
			}
			console = null;
		}
		if (port == null)
			return;
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		console = ss;
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = ss.accept();
					synchronized (listeners) {
						listeners.add(s);
					}
				}
			} catch (IOException e) {
				// closed
			}
		}, "stand-in console");
		t.setDaemon(true);
		t.start();
	}
}
