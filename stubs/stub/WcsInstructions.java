package stub;

import com.ralvolor.wcs.data.NotifyObject;
import com.solrinix.stock.Instruction;
import com.solrinix.stock.Stock;
import com.solrinix.stock.StockCell;
import com.solrinix.xml.Element;
import com.zaldeza.util.StringMatch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Part of the server stand-in: the WCS server's instructions (99/4, 5, 9, 10, 16, 21, 60, 63),
 * status feedbacks (61, 62) and storage cells (23-26, 46, 47), kept in memory. The cells are those
 * of the lines of the floor layouts (/layout-N.xml), coded line+column+layer with the digits of
 * cellNoDigitMax; some start full. A daemon thread moves each instruction READY → BUSY on the
 * stacker of its aisle (two lines per stacker, in layout order) → FINISHED, filling the
 * destination and emptying the source, and drops it a little later.
 */
public final class WcsInstructions {
	/** Lock mark of a cell that an instruction uses. */
	static final String LOCKED = "2";
	private static final long WAIT = 3000, EXECUTE = 8000, SHOW = 5000;
	/** kwbh → cell, in line, column, layer order. */
	private static final TreeMap<String, StockCell> cells = new TreeMap<String, StockCell>();
	/** The management system's records: kwbh of each cell it holds full → pallet number. */
	private static final Map<String, String> records = new HashMap<String, String>();
	/** lineNo → "columns*layers", in layout order. */
	private static final Map<String, String> lines = new LinkedHashMap<String, String>();
	/** lineNo → the stacker serving it. */
	private static final Map<String, String> stackers = new HashMap<String, String>();
	private static final LinkedList<Instruction> instructions = new LinkedList<Instruction>();
	/** Instruction no → when its status last changed. */
	private static final Map<Integer, Long> since = new HashMap<Integer, Long>();
	/** Instruction no → the feedback its step waits for. */
	private static final Map<Integer, NotifyObject> feedbacks = new LinkedHashMap<Integer, NotifyObject>();
	private static int lastNo, lastPallet;

	private WcsInstructions() {
	}

	public static void install() {
		for (Element root : WcsDevices.layouts.values())
			load(root);
		seed();
		StandInServer.register(99, 4, c -> list());
		StandInServer.register(99, 5, c -> save((Instruction) c.arg));
		StandInServer.register(99, 9, c -> confirm((Instruction) c.arg));
		StandInServer.register(99, 10, c -> cancel((Instruction) c.arg));
		StandInServer.register(99, 16, c -> again((Instruction) c.arg));
		StandInServer.register(99, 21, c -> first((Instruction) c.arg));
		StandInServer.register(99, 60, c -> entrance((Object[]) c.arg));
		StandInServer.register(99, 63, c -> detail((Object[]) c.arg));
		StandInServer.register(99, 23, c -> stock());
		StandInServer.register(99, 24, c -> copy(line((String) c.arg)));
		StandInServer.register(99, 25, c -> cell((StockCell) c.arg));
		StandInServer.register(99, 26, c -> set((Object[]) c.arg));
		StandInServer.register(99, 46, c -> compare((String) c.arg));
		StandInServer.register(99, 47, c -> update((Object[]) c.arg));
		StandInServer.register(99, 61, c -> waiting());
		StandInServer.register(99, 62, c -> answer(c.arg));
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				step();
			}
		}, "stand-in instructions");
		t.setDaemon(true);
		t.start();
	}

	/** Adds the cells of one floor's lines (excludeCells left out); line j goes to the floor's stacker j/2. */
	private static void load(Element root) {
		String digits = root.getAttributeValue("cellNoDigitMax");
		String[] d = (digits == null || digits.length() == 0 ? "2,2,2" : digits).split(",");
		List<String> ids = new ArrayList<String>();
		for (Iterator<Element> it = root.getChildren("stacker"); it.hasNext();) {
			Element s = it.next();
			if (!"true".equals(s.getAttributeValue("isCopy")))
				ids.add(s.getAttributeValue("id"));
		}
		int j = 0;
		for (Iterator<Element> it = root.getChildren("line"); it.hasNext(); j++) {
			Element l = it.next();
			int layers = Integer.parseInt(l.getAttributeValue("cntLayer"));
			int start = Integer.parseInt(l.getAttributeValue("indexStartColumn"));
			int end = Integer.parseInt(l.getAttributeValue("indexEndColumn"));
			if (layers <= 0)
				continue;
			String no = pad(l.getAttributeValue("no"), d[0]);
			String ex = l.getAttributeValue("excludeCells");
			StringMatch sm = ex == null || ex.length() == 0 ? null : new StringMatch(ex.toCharArray(), true, true);
			lines.put(no, (end - start + 1) + "*" + layers);
			if (!ids.isEmpty())
				stackers.put(no, ids.get(Math.min(j / 2, ids.size() - 1)));
			for (int c = start; c <= end; c++)
				for (int y = 1; y <= layers; y++)
					if (sm == null || !sm.multiMatchingString((c + "." + y).toCharArray())) {
						String kwbh = no + pad(Integer.toString(c), d[1]) + pad(Integer.toString(y), d[2]);
						cells.put(kwbh, new StockCell(kwbh));
					}
		}
	}

	private static String pad(String s, String digits) {
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < Integer.parseInt(digits.trim()))
			sb.insert(0, '0');
		return sb.toString();
	}

	/** About 4 cells in 10 start full, a few are locked by hand; the management records differ in a few places. */
	private static void seed() {
		Random r = new Random(5);
		String[] goods = { "钢管 Φ48", "角钢 50×5", "轴承 6205", "电机 Y132", "螺栓 M16" };
		for (StockCell c : cells.values()) {
			c.setSbh(r.nextInt(40) == 0 ? StockCell.MANDATORY : StockCell.UNLOCKED);
			if (r.nextInt(10) < 4) {
				fill(c, newPallet(), r.nextInt(12) == 0 ? "0" : "1");
				c.setKcxx(new ArrayList<Object>(Arrays.asList(new ArrayList<Object>(Arrays.asList(goods[r.nextInt(goods.length)],
						10 * (1 + r.nextInt(20)), new Date(System.currentTimeMillis() - r.nextInt(30) * 86400000L), c.getTpbh())))));
				records.put(c.getKwbh(), c.getTpbh());
			}
			if (r.nextInt(30) == 0) {
				if (records.remove(c.getKwbh()) == null)
					records.put(c.getKwbh(), newPallet());
			}
		}
	}

	private static String newPallet() {
		return String.format("TP%06d", ++lastPallet);
	}

	private static void fill(StockCell c, String pallet, String zlzt) {
		c.setZyl(1);
		c.setTpbh(pallet);
		c.setZlzt(zlzt);
		c.setWzlb("原材料");
		c.setKcxx(null);
	}

	private static void empty(StockCell c) {
		c.setZyl(0);
		c.setTpbh(null);
		c.setZlzt(null);
		c.setWzlb(null);
		c.setKcxx(null);
	}

	/** The stand-in's cell of c, or null (also for a null c and for cells outside the racks, like "011"). */
	private static StockCell of(StockCell c) {
		return c == null ? null : cells.get(c.getKwbh());
	}

	private static String text(Instruction i) {
		return "指令" + i.getNo() + "（" + i.getType() + (i.getFrom() != null ? " 从" + i.getFrom() : "")
				+ (i.getTo() != null ? " 到" + i.getTo() : "") + "）";
	}

	private static void status(Instruction i, int status, String log) {
		i.setStatus(status);
		since.put(i.getNo(), System.currentTimeMillis());
		ServerLog.log(ServerLog.INSTRUCTION, text(i) + log);
	}

	/** Marks the cells of i locked by it or free; cells locked by hand keep their mark. */
	private static void lock(Instruction i, boolean on) {
		for (StockCell c : new StockCell[] { of(i.getFrom()), of(i.getTo()) })
			if (c != null && !StockCell.MANDATORY.equals(c.getSbh()))
				c.setSbh(on ? LOCKED : StockCell.UNLOCKED);
	}

	/** The listed instruction with i's number. */
	private static Instruction find(Instruction i) throws Exception {
		for (Instruction one : instructions)
			if (one.getNo() == i.getNo())
				return one;
		throw new Exception("指令" + i.getNo() + "不存在或已完成");
	}

	private static Instruction open(Instruction i) throws Exception {
		Instruction one = find(i);
		if (one.getStatus() == Instruction.FINISHED)
			throw new Exception(text(one) + "已完成");
		return one;
	}

	/** The cell c must exist, not be locked by hand, and be used by no instruction but no; empty or full is the user's choice. */
	private static void check(StockCell c, int no) throws Exception {
		StockCell sc = of(c);
		if (sc == null)
			throw new Exception("库位" + c + "不存在");
		if (StockCell.MANDATORY.equals(sc.getSbh()))
			throw new Exception("库位" + c + "已被人工锁定");
		for (Instruction one : instructions)
			if (one.getNo() != no && one.getStatus() != Instruction.FINISHED && (sc.equals(one.getFrom()) || sc.equals(one.getTo())))
				throw new Exception("库位" + c + "已被指令" + one.getNo() + "占用");
	}

	/** A copy of o, serialized and read back while the lock is held, so the simulation thread does not change it as it is sent. */
	@SuppressWarnings("unchecked")
	private static synchronized <T> T copy(T o) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(b)) {
			out.writeObject(o);
		}
		return (T) new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();
	}

	private static synchronized LinkedList<Instruction> list() throws Exception {
		return copy(instructions);
	}

	/** A new instruction (no 0) is numbered and queued; an edited one replaces the listed one and waits again. */
	private static synchronized Object save(Instruction i) throws Exception {
		Instruction old = i.getNo() == 0 ? null : find(i);
		if (old != null && (old.getStatus() == Instruction.BUSY || old.getStatus() == Instruction.FINISHED))
			throw new Exception(text(old) + (old.getStatus() == Instruction.BUSY ? "正在执行" : "已完成") + "，不能修改");
		if (i.getFrom() == null && i.getTo() == null)
			throw new Exception("请指定出库库位或入库库位");
		if (i.getFrom() != null)
			check(i.getFrom(), i.getNo());
		// Line 0 is the 拆叠盘机, not a cell of the racks.
		if (i.getTo() != null && Integer.parseInt(i.getTo().getLine()) != 0 && !i.getTo().equals(i.getFrom()))
			check(i.getTo(), i.getNo());
		if (i.getFrom() != null && i.getCarrier() == null)
			i.setCarrier(of(i.getFrom()).getTpbh());
		i.setCarrierLoc(null);
		i.setStartToExecuteTime(0);
		if (old == null) {
			Instruction nw = new Instruction(++lastNo);
			nw.setJobNo(i.getJobNo());
			nw.setProducer(i.getProducer());
			nw.setType(i.getType());
			nw.setFrom(i.getFrom());
			nw.setTo(i.getTo());
			nw.setCarrier(i.getCarrier());
			nw.setRemark(i.getRemark());
			nw.setSecureCheck(i.isSecureCheck());
			nw.priority = i.priority;
			nw.emptySalvers = i.emptySalvers;
			instructions.add(nw);
			lock(nw, true);
			status(nw, Instruction.READY, "已创建");
		} else {
			lock(old, false);
			instructions.set(instructions.indexOf(old), i);
			lock(i, true);
			status(i, Instruction.READY, "已修改");
		}
		return null;
	}

	/** Done by hand: the cells change as if the stacker had finished it. */
	private static synchronized Object confirm(Instruction i) throws Exception {
		finish(open(i), "已确认完成");
		return null;
	}

	private static synchronized Object cancel(Instruction i) throws Exception {
		Instruction one = open(i);
		lock(one, false);
		instructions.remove(one);
		feedbacks.remove(one.getNo());
		since.remove(one.getNo());
		ServerLog.log(ServerLog.INSTRUCTION, text(one) + "已取消");
		return null;
	}

	/** Back to waiting, to be started again. */
	private static synchronized Object again(Instruction i) throws Exception {
		Instruction one = open(i);
		one.setCarrierLoc(null);
		one.setStartToExecuteTime(0);
		feedbacks.remove(one.getNo());
		status(one, Instruction.READY, "再次执行");
		return null;
	}

	/** To the head of the queue, with the highest priority. */
	private static synchronized Object first(Instruction i) throws Exception {
		Instruction one = open(i);
		if (one.getStatus() == Instruction.BUSY)
			throw new Exception(text(one) + "正在执行");
		int max = 0;
		for (Instruction x : instructions)
			max = Math.max(max, x.priority);
		one.priority = max + 1;
		instructions.remove(one);
		instructions.addFirst(one);
		ServerLog.log(ServerLog.INSTRUCTION, text(one) + "优先执行");
		return null;
	}

	/** arg {Instruction, String entrance}. */
	private static synchronized Object entrance(Object[] arg) throws Exception {
		Instruction one = open((Instruction) arg[0]);
		if (one.getStatus() == Instruction.BUSY)
			throw new Exception(text(one) + "正在执行，不能改出入库口");
		one.setProducer((String) arg[1]);
		ServerLog.log(ServerLog.INSTRUCTION, text(one) + "改用出入库口" + arg[1]);
		return null;
	}

	/** arg {Instruction, Boolean source}: HTML detail of its source or destination cell, or null. */
	private static synchronized String detail(Object[] arg) {
		Instruction i = (Instruction) arg[0];
		boolean source = (Boolean) arg[1];
		StockCell c = of(source ? i.getFrom() : i.getTo());
		if (c == null)
			return null;
		StringBuilder sb = new StringBuilder("<b>").append(source ? "出库库位 " : "入库库位 ").append(c).append("</b><br>")
				.append(c.getZyl() > 0 ? "有货，托盘号 " + c.getTpbh() : "空库位")
				.append(StockCell.MANDATORY.equals(c.getSbh()) ? "，人工锁定" : LOCKED.equals(c.getSbh()) ? "，指令占用" : "");
		if (c.getKcxx() != null) {
			sb.append("<table border=1><tr><td>存货描述</td><td>数量</td><td>入库时间</td></tr>");
			for (Object row : c.getKcxx()) {
				List<?> r = (List<?>) row;
				sb.append("<tr><td>").append(r.get(0)).append("</td><td>").append(r.get(1)).append("</td><td>")
						.append(String.format("%tF %<tR", r.get(2))).append("</td></tr>");
			}
			sb.append("</table>");
		}
		return sb.toString();
	}

	private static synchronized Stock stock() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : lines.entrySet())
			sb.append(sb.length() > 0 ? ";" : "").append(e.getKey()).append('=').append(e.getValue());
		return new Stock(sb.toString());
	}

	/** The cells of a line, by column, then layer. */
	private static synchronized StockCell[] line(String lineNo) throws Exception {
		if (!lines.containsKey(lineNo))
			throw new Exception("没有第" + lineNo + "排");
		List<StockCell> l = new ArrayList<StockCell>();
		for (StockCell c : cells.values())
			if (c.getLine().equals(lineNo))
				l.add(c);
		return l.toArray(new StockCell[l.size()]);
	}

	private static synchronized StockCell cell(StockCell c) throws Exception {
		return copy(of(c));
	}

	/** arg {StockCell(kwbh, zyl), Boolean sameLayer, Boolean sameColumn}: sets the cell (and those of its line on the same layer or column) empty or full. */
	private static synchronized Object set(Object[] arg) throws Exception {
		StockCell nw = (StockCell) arg[0], target = of(nw);
		boolean layer = (Boolean) arg[1], column = (Boolean) arg[2];
		if (target == null)
			throw new Exception("库位" + nw + "不存在");
		for (StockCell c : line(target.getLine()))
			if (c == target || layer && c.getLayer().equals(target.getLayer()) || column && c.getColumn().equals(target.getColumn())) {
				if (nw.getZyl() == 0)
					empty(c);
				else if (c.getZyl() == 0)
					fill(c, newPallet(), "1");
			}
		ServerLog.log(ServerLog.PROGRAM, "库位" + nw + (layer ? "及同层" : "") + (column ? "及同列" : "") + "设为" + (nw.getZyl() == 0 ? "空" : "满"));
		return null;
	}

	/** Rows {库位号, 托盘号, 管理记录 "1"/"0", 监控标记 "1"/"0"} of each cell of the line. */
	private static synchronized Vector<Vector<Object>> compare(String lineNo) throws Exception {
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		for (StockCell c : line(lineNo)) {
			String pallet = records.get(c.getKwbh());
			rows.add(new Vector<Object>(Arrays.asList(c.getKwbh(), pallet != null ? pallet : c.getTpbh(),
					records.containsKey(c.getKwbh()) ? "1" : "0", c.getZyl() > 0 ? "1" : "0")));
		}
		return rows;
	}

	/** arg {lineNo, rows of compare}: each cell becomes full with the row's pallet or empty, as the management record says. */
	private static synchronized Object update(Object[] arg) throws Exception {
		for (Object o : (Vector<?>) arg[1]) {
			Vector<?> row = (Vector<?>) o;
			StockCell c = cells.get(row.get(0));
			if (c == null)
				throw new Exception("库位" + row.get(0) + "不存在");
			if (!"1".equals(row.get(2)))
				empty(c);
			else if (c.getZyl() == 0 || !row.get(1).equals(c.getTpbh()))
				fill(c, (String) row.get(1), "1");
		}
		ServerLog.log(ServerLog.PROGRAM, "第" + arg[0] + "排库位按管理系统记录更新");
		return null;
	}

	private static synchronized List<NotifyObject> waiting() {
		return new ArrayList<NotifyObject>(feedbacks.values());
	}

	/** null: each waiting step is sent again (中断重试); TRUE: each is taken as done (中断接续). */
	private static synchronized Object answer(Object arg) throws Exception {
		for (Integer no : new ArrayList<Integer>(feedbacks.keySet())) {
			Instruction i = new Instruction(no);
			if (arg == null) {
				Instruction one = find(i);
				feedbacks.put(no, new NotifyObject(feedbacks.get(no).toString()));
				status(one, Instruction.BUSY, "重新发送");
			} else
				finish(find(i), "不再等待反馈，接续完成");
		}
		return null;
	}

	/**
	 * Fills the destination (with the source's pallet, or the instruction's carrier when the source
	 * was empty), empties the source (in the management records too) and frees both.
	 */
	private static void finish(Instruction i, String log) {
		StockCell from = of(i.getFrom()), to = of(i.getTo());
		if (to != null) {
			if (from != null && from.getZyl() > 0) {
				fill(to, from.getTpbh(), from.getZlzt());
				to.setKcxx(from.getKcxx());
			} else
				fill(to, i.getCarrier() != null ? i.getCarrier() : newPallet(), "1");
			records.put(to.getKwbh(), to.getTpbh());
		}
		if (from != null && from != to) {
			empty(from);
			records.remove(from.getKwbh());
		}
		lock(i, false);
		feedbacks.remove(i.getNo());
		status(i, Instruction.FINISHED, log);
	}

	/**
	 * One tick: drops instructions finished SHOW ago, finishes those a stacker has run EXECUTE long
	 * (the feedback of every fifth never comes), and starts, per idle stacker, the first one that has
	 * waited WAIT; an inbound one whose destination is full becomes FULL_IN instead.
	 */
	private static synchronized void step() {
		long now = System.currentTimeMillis();
		Set<String> busy = new HashSet<String>();
		for (Instruction i : instructions)
			if (i.getStatus() == Instruction.BUSY)
				busy.add(stackers.get(i.getFrom() != null ? i.getFrom().getLine() : i.getTo().getLine()));
		for (Instruction i : new ArrayList<Instruction>(instructions)) {
			long t = now - since.get(i.getNo());
			String stacker = stackers.get(i.getFrom() != null ? i.getFrom().getLine() : i.getTo().getLine());
			if (i.getStatus() == Instruction.FINISHED && t >= SHOW) {
				instructions.remove(i);
				since.remove(i.getNo());
			} else if (i.getStatus() == Instruction.BUSY && t >= EXECUTE && i.getNo() % 5 != 0)
				finish(i, "执行完成");
			else if (i.getStatus() == Instruction.READY && t >= WAIT && busy.add(stacker)) {
				StockCell to = of(i.getTo());
				if (to != null && to.getZyl() > 0 && !to.equals(i.getFrom())) {
					busy.remove(stacker);
					status(i, Instruction.FULL_IN, "满入：入库库位已有货");
				} else {
					i.setCarrierLoc(stacker);
					i.setStartToExecuteTime(now);
					feedbacks.put(i.getNo(), new NotifyObject(text(i) + "等待" + stacker + "的完成反馈"));
					status(i, Instruction.BUSY, "开始执行，设备" + stacker);
				}
			}
		}
	}
}
