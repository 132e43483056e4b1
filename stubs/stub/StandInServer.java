package stub;

import com.solrinix.client.ObjectFromServlet;
import com.solrinix.purview.data.UserInfoData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the WCS server, which commands the stacker cranes and conveyors, and for the
 * framework's server (users, rights, table queries); neither is rebuilt here. It serves every path
 * on localhost, so both root servlets (servlet/wcs, servlet/server) reach it. Each POST carries,
 * Java-serialized, the user, catalog, op and argument; the request goes to the handler registered
 * for its catalog and op, and the reply is an ObjectFromServlet, after any objects the handler
 * streams. Usage: java stub.StandInServer port
 */
public final class StandInServer {
	/** Answers one kind of request; its value is the success reply, an exception the failure. */
	public interface Handler {
		Object handle(Call c) throws Exception;
	}

	/** One request: the user, the argument, and the stream back to the client. */
	public static final class Call {
		public final String user;
		public final Object arg;
		private final ObjectOutputStream out;

		Call(String user, Object arg, ObjectOutputStream out) {
			this.user = user;
			this.arg = arg;
			this.out = out;
		}

		/** Sends o to the client before the final reply. */
		public void send(Object o) throws IOException {
			out.writeObject(o);
			out.reset();
			out.flush();
		}
	}

	private static final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();

	static {
		register(-1, 0, StandInServer::login);
		Handler refuse = c -> {
			throw new Exception("不受理注册");
		};
		register(-2, 0, refuse);
		register(-4, 1, refuse);
		register(-3, 0, c -> null); // logout
		Purview.install();
		WcsLogs.install();
		WcsInterface.install();
		WcsInstructions.install();
		WcsDevices.install();
	}

	public static void register(int catalog, int op, Handler h) {
		handlers.put(catalog + "/" + op, h);
	}

	/** Starts serving on localhost at port (0 takes a free one); stop() on the result ends it. */
	public static HttpServer start(int port) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.createContext("/", StandInServer::serve);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in");
			t.setDaemon(true);
			return t;
		}));
		s.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		HttpServer s = start(Integer.parseInt(args[0]));
		System.out.println("Stand-in server at http://127.0.0.1:" + s.getAddress().getPort() + "/");
	}

	private static void serve(HttpExchange ex) throws IOException {
		try (ex) {
			ObjectInputStream in = new ObjectInputStream(ex.getRequestBody());
			String user;
			int catalog, op;
			Object arg;
			try {
				user = (String) in.readObject();
				catalog = in.readInt();
				op = in.readInt();
				arg = in.readObject();
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
			ex.sendResponseHeaders(200, 0);
			ObjectOutputStream out = new ObjectOutputStream(ex.getResponseBody());
			ObjectFromServlet reply;
			try {
				Handler h = handlers.get(catalog + "/" + op);
				if (h == null)
					throw new Exception("未知请求 " + catalog + "/" + op);
				reply = new ObjectFromServlet(true, h.handle(new Call(user, arg, out)));
			} catch (Exception e) {
				reply = new ObjectFromServlet(false, e.getMessage() != null ? e.getMessage() : e.toString());
			}
			ServerLog.request(user, catalog, op, arg, reply);
			out.writeObject(reply);
			out.close();
		}
	}

	/**
	 * Login: the user name (any case) and password "mm" (char[], byte[] or String) must match a
	 * usable user of ZC_YHXX; the reply is that user's record.
	 */
	private static Object login(Call c) throws Exception {
		UserInfoData ui = (UserInfoData) c.arg;
		Object mm = ui.get("mm");
		String pwd = mm instanceof char[] ? new String((char[]) mm) : mm instanceof byte[] ? new String((byte[]) mm) : (String) mm;
		try (Connection con = Db.connect();
				PreparedStatement ps = con.prepareStatement("SELECT yhm, xm, sfky, bz, mm FROM ZC_YHXX WHERE UPPER(yhm) = UPPER(?)")) {
			ps.setString(1, ui.getYhm());
			ResultSet rs = ps.executeQuery();
			if (!rs.next() || !rs.getString("mm").equals(pwd))
				throw new Exception("用户名或密码错误");
			if (!"1".equals(rs.getString("sfky")))
				throw new Exception("该用户已停用");
			UserInfoData u = new UserInfoData();
			u.setYhm(rs.getString("yhm"));
			u.put("xm", rs.getString("xm"));
			u.put("sfky", rs.getString("sfky"));
			u.put("bz", rs.getString("bz"));
			return u;
		}
	}
}
