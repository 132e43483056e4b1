package stub;

import com.solrinix.dbvisit.PageData;
import com.solrinix.purview.data.Module;
import com.solrinix.purview.data.ModuleStructure;
import com.solrinix.purview.data.UserGroup;
import com.solrinix.purview.data.YHXX;
import com.solrinix.purview.data.YHZXX;
import com.zaldeza.frame.data.Xzsrx;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import stub.StandInServer.Call;

/**
 * Stand-in for the framework's server part, on the tables of Db: the SQL the table panes send
 * (0xFFFF/3), users, groups, modules and their rights (0xFFFF), and option lists and the user's
 * own password (0xFFFFFE). A rights mask per module is kept in ZC_YHQX for users and ZC_YHZQX for
 * groups; it travels as a ModuleStructure.
 */
final class Purview {
	private static final String USER = "ZC_YHQX", GROUP = "ZC_YHZQX";

	private Purview() {
	}

	static void install() {
		StandInServer.register(0xFFFF, 3, Purview::sql);
		// 6 all modules; 7, 8 add, modify a group; 9 delete a group; 10 the rights of groups (codes)
		reg(0xFFFF, 6, (con, c) -> tree(con, null));
		reg(0xFFFF, 7, (con, c) -> saveGroup(con, (Object[]) c.arg, true));
		reg(0xFFFF, 8, (con, c) -> saveGroup(con, (Object[]) c.arg, false));
		reg(0xFFFF, 9, (con, c) -> {
			for (String t : new String[] { "ZC_YHZ", "ZC_YHYHZXX", GROUP })
				update(con, "DELETE FROM " + t + " WHERE YHZBM = ?", c.arg);
			return null;
		});
		reg(0xFFFF, 10, (con, c) -> {
			Map<String, Integer> r = new HashMap<String, Integer>();
			for (Object g : (List<?>) c.arg)
				rights(con, GROUP, (String) g).forEach((m, q) -> r.merge(m, q, (a, b) -> a | b));
			return tree(con, r);
		});
		// 11 a user's groups and all groups (the source list of the dialog keeps every group); 12 the modules of a group's rights
		reg(0xFFFF, 11, (con, c) -> {
			Vector<UserGroup> in = new Vector<UserGroup>(), out = new Vector<UserGroup>();
			for (Vector<Object> g : query(con, false, "SELECT YHZBM, YHZMC, (SELECT COUNT(*) FROM ZC_YHYHZXX B WHERE B.YHZBM = A.YHZBM"
					+ " AND B.YHM = ?) FROM ZC_YHZ A ORDER BY YHZBM", c.arg)) {
				UserGroup u = new UserGroup();
				u.setYhzbm((String) g.get(0));
				u.setYhzmc((String) g.get(1));
				if (((Number) g.get(2)).intValue() > 0)
					in.add(u);
				out.add(u);
			}
			return new ArrayList<Object>(Arrays.asList(in, out));
		});
		reg(0xFFFF, 12, (con, c) -> query(con, false, "SELECT mkbm FROM " + GROUP + " WHERE yhzbm = ?", c.arg));
		// 13, 14 add, modify a user; 15 delete a user; 16 a user's rights; 22 the rights a module offers
		reg(0xFFFF, 13, (con, c) -> saveUser(con, (YHXX) c.arg, true));
		reg(0xFFFF, 14, (con, c) -> saveUser(con, (YHXX) c.arg, false));
		reg(0xFFFF, 15, (con, c) -> {
			for (String t : new String[] { "ZC_YHXX", "ZC_YHYHZXX", USER })
				update(con, "DELETE FROM " + t + " WHERE yhm = ?", c.arg);
			return null;
		});
		reg(0xFFFF, 16, (con, c) -> tree(con, rights(con, USER, (String) c.arg)));
		reg(0xFFFF, 22, (con, c) -> query(con, false, "SELECT qxmc, qxid FROM ZC_MODULEQX WHERE mkbm = ? ORDER BY CAST(qxid AS INT)", c.arg));
		// 33 a user's rights saved as a group {yhm, YHZXX, overwrite}; 34, 35 a module, a module right
		reg(0xFFFF, 33, (con, c) -> {
			Object[] a = (Object[]) c.arg;
			YHZXX g = (YHZXX) a[1];
			if (!Boolean.TRUE.equals(a[2]) || update(con, "UPDATE ZC_YHZ SET YHZMC = ? WHERE YHZBM = ?", g.getYhzmc(), g.getYhzbm()) == 0)
				addGroup(con, g);
			saveRights(con, GROUP, g.getYhzbm(), rights(con, USER, (String) a[0]));
			return null;
		});
		reg(0xFFFF, 34, (con, c) -> keyed(con, (Object[]) c.arg, "ZC_MODULE", "mkbm"));
		reg(0xFFFF, 35, (con, c) -> {
			Object[] a = (Object[]) c.arg;
			return keyed(con, a, "ZC_MODULEQX", Arrays.copyOfRange(a, 2, a.length, String[].class));
		});
		// 1 a query whose values come as text; 2 own password {old, new}; 10 add, delete an option; 11 update
		reg(0xFFFFFE, 1, (con, c) -> query(con, true, (String) c.arg));
		reg(0xFFFFFE, 2, (con, c) -> {
			String[] mm = (String[]) c.arg;
			if (update(con, "UPDATE ZC_YHXX SET mm = ? WHERE UPPER(yhm) = UPPER(?) AND mm = ?", mm[1], c.user, mm[0]) == 0)
				throw new Exception("原密码错误");
			return Boolean.TRUE;
		});
		reg(0xFFFFFE, 10, (con, c) -> {
			Object[] a = (Object[]) c.arg;
			Xzsrx x = (Xzsrx) a[1];
			if (((Integer) a[0]).intValue() == 3)
				return change(con, 3, "xzsrx", new HashMap<Object, Object>(), new String[] { "sbm", "xx" }, new Object[] { x.sbm, x.xx });
			if (!query(con, false, "SELECT 1 FROM xzsrx WHERE sbm = ? AND xx = ?", x.sbm, x.xx).isEmpty())
				throw new Exception("该选择项已存在");
			int order = ((Number) query(con, false, "SELECT COALESCE(MAX(orderIndex), 0) + 1 FROM xzsrx WHERE sbm = ?", x.sbm).get(0).get(0)).intValue();
			Db.insert(con, "xzsrx", x.sbm, x.xx, "1", order);
			return String.valueOf(order);
		});
		reg(0xFFFFFE, 11, (con, c) -> {
			Object[] a = (Object[]) c.arg;
			return change(con, 2, (String) a[2], (Map<?, ?>) a[1], (String[]) a[3], (Object[]) a[4]);
		});
	}

	/** A handler that works on one connection, in one transaction. */
	private interface DbHandler {
		Object handle(Connection con, Call c) throws Exception;
	}

	private static void reg(int catalog, int op, DbHandler h) {
		StandInServer.register(catalog, op, c -> {
			try (Connection con = Db.connect()) {
				con.setAutoCommit(false);
				Object ret = h.handle(con, c);
				con.commit();
				return ret;
			}
		});
	}

	/**
	 * Runs the SQL as given: a query gives a Vector of row Vectors, an update its row count. A
	 * PageData asks for one page of its query (pageRows 0: all rows): a PageData with that page
	 * (nextPage), pageCount and rowCount is streamed first, then each row of the page as an Object[].
	 */
	private static Object sql(Call c) throws Exception {
		try (Connection con = Db.connect(); Statement s = con.createStatement()) {
			if (!(c.arg instanceof PageData))
				return s.execute((String) c.arg) ? rows(s.getResultSet(), false) : (Object) Integer.valueOf(s.getUpdateCount());
			PageData pd = (PageData) c.arg;
			Vector<Vector<Object>> rows = rows(s.executeQuery(pd.getSqlQuery()), false);
			int size = pd.getPageRows() > 0 ? pd.getPageRows() : Math.max(rows.size(), 1);
			PageData page = new PageData();
			page.setPageRows(pd.getPageRows());
			page.setNextPage(pd.getNextPage());
			page.setRowCount(rows.size());
			page.setPageCount((rows.size() + size - 1) / size);
			c.send(page);
			for (int i = pd.getNextPage() * size; i < rows.size() && i < (pd.getNextPage() + 1) * size; i++)
				c.send(rows.get(i).toArray());
			return null;
		}
	}

	/** The rows of rs; with asText each value as text (null stays null). */
	private static Vector<Vector<Object>> rows(ResultSet rs, boolean asText) throws SQLException {
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		int n = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			Vector<Object> row = new Vector<Object>(n);
			for (int i = 1; i <= n; i++)
				row.add(asText ? rs.getString(i) : rs.getObject(i));
			rows.add(row);
		}
		return rows;
	}

	private static Vector<Vector<Object>> query(Connection con, boolean asText, String sql, Object... values) throws SQLException {
		try (PreparedStatement ps = prepare(con, sql, values)) {
			return rows(ps.executeQuery(), asText);
		}
	}

	private static int update(Connection con, String sql, Object... values) throws SQLException {
		try (PreparedStatement ps = prepare(con, sql, values)) {
			return ps.executeUpdate();
		}
	}

	private static PreparedStatement prepare(Connection con, String sql, Object... values) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			ps.setObject(i + 1, values[i]);
		return ps;
	}

	/** The rights mask per module code of a user (table USER) or group (GROUP). */
	private static Map<String, Integer> rights(Connection con, String table, String owner) throws SQLException {
		Map<String, Integer> r = new HashMap<String, Integer>();
		for (Vector<Object> row : query(con, false, "SELECT mkbm, qx FROM " + table + " WHERE " + (table.equals(USER) ? "yhm" : "yhzbm") + " = ?", owner))
			r.put((String) row.get(0), (Integer) row.get(1));
		return r;
	}

	/** Replaces the rights of a user or group; modules with no right left are dropped. */
	private static void saveRights(Connection con, String table, String owner, Map<String, Integer> r) throws SQLException {
		update(con, "DELETE FROM " + table + " WHERE " + (table.equals(USER) ? "yhm" : "yhzbm") + " = ?", owner);
		for (Map.Entry<String, Integer> e : r.entrySet())
			if (e.getValue().intValue() != 0)
				Db.insert(con, table, owner, e.getKey(), e.getValue());
	}

	/** The rights mask per module code held in a module structure, at any depth. */
	private static Map<String, Integer> rights(Module m, Map<String, Integer> r) {
		for (Module k : m.getChildModuleList()) {
			r.put(k.getMkbm(), k.getRight());
			rights(k, r);
		}
		return r;
	}

	/**
	 * The modules of ZC_MODULE in shunx order, each under its parent (at the top when the parent is
	 * left out), with the rights it offers (syqx); with rights null all modules and no right held,
	 * else only the modules in rights, holding those rights.
	 */
	private static ModuleStructure tree(Connection con, Map<String, Integer> rights) throws SQLException {
		Map<String, Integer> offered = new HashMap<String, Integer>();
		for (Vector<Object> row : query(con, false, "SELECT mkbm, qxid FROM ZC_MODULEQX"))
			offered.merge((String) row.get(0), Integer.valueOf((String) row.get(1)), (a, b) -> a | b);
		Map<String, Module> all = new LinkedHashMap<String, Module>();
		for (Vector<Object> row : query(con, false, "SELECT mkbm, mkmc, sjmkbm FROM ZC_MODULE ORDER BY shunx, mkbm")) {
			String mkbm = (String) row.get(0);
			if (rights == null || rights.containsKey(mkbm)) {
				Module m = new Module(mkbm, (String) row.get(1), (String) row.get(2));
				m.syqx = offered.getOrDefault(mkbm, 0);
				m.setRight(rights == null ? 0 : rights.get(mkbm));
				all.put(mkbm, m);
			}
		}
		ModuleStructure ms = new ModuleStructure();
		for (Module m : all.values()) {
			Module parent = m.existsParentModule() ? all.get(m.getParentModule()) : null;
			(parent != null ? parent : ms).addChildModule(m);
		}
		return ms;
	}

	private static void addGroup(Connection con, YHZXX g) throws Exception {
		if (!query(con, false, "SELECT 1 FROM ZC_YHZ WHERE YHZBM = ?", g.getYhzbm()).isEmpty())
			throw new Exception("用户组编码已存在");
		Db.insert(con, "ZC_YHZ", g.getYhzbm(), g.getYhzmc());
	}

	/**
	 * Adds or modifies a group with its rights: arg {YHZXX, Boolean}. With TRUE each member loses
	 * the group's former rights and then holds again all rights of all its groups.
	 */
	private static Object saveGroup(Connection con, Object[] arg, boolean add) throws Exception {
		YHZXX g = (YHZXX) arg[0];
		if (add)
			addGroup(con, g);
		else
			update(con, "UPDATE ZC_YHZ SET YHZMC = ? WHERE YHZBM = ?", g.getYhzmc(), g.getYhzbm());
		Map<String, Integer> old = rights(con, GROUP, g.getYhzbm());
		saveRights(con, GROUP, g.getYhzbm(), rights(g.getModuleStructure(), new HashMap<String, Integer>()));
		if (Boolean.TRUE.equals(arg[1]))
			for (Vector<Object> u : query(con, false, "SELECT YHM FROM ZC_YHYHZXX WHERE YHZBM = ?", g.getYhzbm())) {
				Map<String, Integer> r = rights(con, USER, (String) u.get(0));
				old.forEach((m, q) -> r.computeIfPresent(m, (k, v) -> v & ~q));
				for (Vector<Object> ug : query(con, false, "SELECT YHZBM FROM ZC_YHYHZXX WHERE YHM = ?", u.get(0)))
					rights(con, GROUP, (String) ug.get(0)).forEach((m, q) -> r.merge(m, q, (a, b) -> a | b));
				saveRights(con, USER, (String) u.get(0), r);
			}
		return null;
	}

	/** Adds or modifies a user with its groups and rights; the password changes only when sent. */
	private static Object saveUser(Connection con, YHXX u, boolean add) throws Exception {
		if (add) {
			if (!query(con, false, "SELECT 1 FROM ZC_YHXX WHERE UPPER(yhm) = UPPER(?)", u.getYhm()).isEmpty())
				throw new Exception("用户名已存在");
			Db.insert(con, "ZC_YHXX", u.getYhm(), u.getYhxm(), u.isUse(), u.getBz(), u.get("mm"));
		} else {
			update(con, "UPDATE ZC_YHXX SET xm = ?, sfky = ?, bz = ? WHERE yhm = ?", u.getYhxm(), u.isUse(), u.getBz(), u.getYhm());
			if (u.get("mm") != null)
				update(con, "UPDATE ZC_YHXX SET mm = ? WHERE yhm = ?", u.get("mm"), u.getYhm());
		}
		update(con, "DELETE FROM ZC_YHYHZXX WHERE YHM = ?", u.getYhm());
		for (Object g : u.getUserGroupInfo())
			Db.insert(con, "ZC_YHYHZXX", u.getYhm(), ((YHZXX) g).getYhzbm());
		saveRights(con, USER, u.getYhm(), rights(u.getModuleStructure(), new HashMap<String, Integer>()));
		return null;
	}

	/**
	 * A change of one row of table: arg {Integer type, Map of column values, ...} with the key
	 * columns named by keys; 1 inserts the map, 2 sets the map's other columns, 3 deletes. Deleting
	 * a module also deletes its rights.
	 */
	private static Object keyed(Connection con, Object[] arg, String table, String... keys) throws Exception {
		int type = ((Integer) arg[0]).intValue();
		Map<?, ?> values = new HashMap<Object, Object>((Map<?, ?>) arg[1]);
		Object[] key = new Object[keys.length];
		for (int i = 0; i < keys.length; i++)
			key[i] = type == 1 ? null : values.remove(keys[i]);
		if (type == 3 && table.equals("ZC_MODULE"))
			for (String t : new String[] { "ZC_MODULEQX", USER, GROUP })
				update(con, "DELETE FROM " + t + " WHERE mkbm = ?", key[0]);
		return change(con, type, table, values, keys, key);
	}

	/**
	 * Type 1 inserts the values into table, 2 sets them on the row whose key columns hold
	 * keyValues, 3 deletes that row. An update or delete that finds no row fails.
	 */
	private static Object change(Connection con, int type, String table, Map<?, ?> values, String[] keys, Object[] keyValues) throws Exception {
		List<Object> params = new ArrayList<Object>(values.values());
		StringBuilder sql = new StringBuilder(), names = new StringBuilder();
		for (Object n : values.keySet())
			names.append(names.length() > 0 ? (type == 1 ? ", " : " = ?, ") : "").append(name(n));
		if (type == 1)
			sql.append("INSERT INTO ").append(name(table)).append('(').append(names).append(") VALUES(")
					.append("?, ".repeat(values.size() - 1)).append("?)");
		else {
			sql.append(type == 2 ? "UPDATE " + name(table) + " SET " + names + " = ?" : "DELETE FROM " + name(table));
			for (int i = 0; i < keys.length; i++)
				sql.append(i == 0 ? " WHERE " : " AND ").append(name(keys[i])).append(" = ?");
			if (type == 3)
				params.clear();
			params.addAll(Arrays.asList(keyValues));
		}
		if (update(con, sql.toString(), params.toArray()) == 0)
			throw new Exception("记录不存在");
		return null;
	}

	/** A table or column name from the client, which goes into the SQL text. */
	private static String name(Object n) throws Exception {
		if (!String.valueOf(n).matches("\\w+"))
			throw new Exception("非法的名称 " + n);
		return (String) n;
	}
}
