package stub;

import com.ralvolor.mcs.data.DbField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.function.Consumer;

/**
 * Part of the server stand-in: the ERP interface table (catalog 100), the job orders received from
 * the ERP, kept in memory by id; and the switch between its test and production databases.
 */
public final class WcsInterface {
	/** Interface field key → caption and column code. */
	private static final Map<String, DbField> fields = new HashMap<String, DbField>();
	/** id → column code → value; ZLH is the id as a String, LX the type O/S/R/P/T, ZT the status 0..4/-1. */
	private static final Map<Integer, Map<String, Object>> rows = new TreeMap<Integer, Map<String, Object>>();
	/** TRUE while connected to the test database. */
	private static Boolean test = Boolean.TRUE;

	static {
		String[][] f = { { "zlh", "指令号" }, { "lx", "类型" }, { "zt", "状态" }, { "ckkw", "出库库位" }, { "rkkw", "入库库位" },
				{ "tph", "托盘号" }, { "bz", "备注" }, { "scsj", "生成时间" } };
		for (String[] e : f)
			fields.put("field_" + e[0], new DbField(e[1], e[0].toUpperCase()));
		add("O", "01-02-03", null, "T0001");
		add("R", null, "02-05-01", "T0002");
		add("S", "01-04-02", null, "T0003");
	}

	private WcsInterface() {
	}

	static void install() {
		StandInServer.register(100, 50, c -> new HashMap<String, DbField>(fields));
		StandInServer.register(100, -2, c -> {
			synchronized (rows) {
				if (c.arg != null) {
					test = (Boolean) c.arg;
					ServerLog.log(ServerLog.PROGRAM, "接口切换到" + (test ? "测试环境" : "生产环境"));
				}
				return test;
			}
		});
		StandInServer.register(100, 51, c -> list((String) c.arg));
		StandInServer.register(100, 52, c -> {
			synchronized (rows) {
				Map<String, Object> r = row((Integer) c.arg);
				if (!"0".equals(r.get("ZT")))
					throw new Exception("指令" + c.arg + "不是待执行状态");
				r.put("ZT", "1");
				ServerLog.log(ServerLog.INSTRUCTION, "接口指令" + c.arg + "已执行");
			}
			return null;
		});
		StandInServer.register(100, 54, c -> each((Integer[]) c.arg, "已删除", rows::remove));
		StandInServer.register(100, 55, c -> each((Integer[]) c.arg, "标示完成", id -> rows.get(id).put("ZT", "2")));
	}

	/** Checks that every id exists, then does job to each and logs it with done. */
	private static Object each(Integer[] ids, String done, Consumer<Integer> job) throws Exception {
		synchronized (rows) {
			for (Integer id : ids)
				row(id);
			for (Integer id : ids) {
				job.accept(id);
				ServerLog.log(ServerLog.INSTRUCTION, "接口指令" + id + done);
			}
		}
		return null;
	}

	/** Adds an order waiting to be executed. */
	private static void add(String type, String from, String to, String pallet) {
		int id = rows.size() + 1;
		Map<String, Object> r = new HashMap<String, Object>();
		r.put("ZLH", String.valueOf(id));
		r.put("LX", type);
		r.put("ZT", "0");
		r.put("CKKW", from);
		r.put("RKKW", to);
		r.put("TPH", pallet);
		r.put("SCSJ", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		rows.put(id, r);
	}

	private static Map<String, Object> row(Integer id) throws Exception {
		Map<String, Object> r = rows.get(id);
		if (r == null)
			throw new Exception("指令" + id + "不存在");
		return r;
	}

	/** The rows, each a Vector of the values of the comma-joined column codes in that order. */
	private static Vector<Vector<Object>> list(String codes) throws Exception {
		String[] cs = codes.split(",");
		for (String code : cs)
			if (fields.values().stream().noneMatch(f -> f.getCode().equals(code)))
				throw new Exception("未知字段 " + code);
		Vector<Vector<Object>> ret = new Vector<Vector<Object>>();
		synchronized (rows) {
			for (Map<String, Object> r : rows.values()) {
				Vector<Object> v = new Vector<Object>(cs.length);
				for (String code : cs)
					v.add(r.get(code));
				ret.add(v);
			}
		}
		return ret;
	}
}
