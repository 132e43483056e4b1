package stub;

import com.solrinix.stock.Allocator;
import com.solrinix.stock.Chain;
import com.solrinix.stock.Device;
import com.solrinix.stock.Elevator;
import com.solrinix.stock.RotableAllocator;
import com.solrinix.stock.Stacker;
import com.solrinix.stock.Subsystem;
import com.solrinix.xml.Element;
import com.zaldeza.security.PwdEncryptor;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

/**
 * Part of the server stand-in: the WCS devices. The floor layouts /layout-1.xml, /layout-2.xml ...
 * answer 99/0; every root element with @id is a device (com.solrinix.stock.&lt;Tag&gt;). A daemon
 * thread moves them every half second: a stacker carries pallets between the station (column 0)
 * and random cells and now and then raises an alarm; conveyors switch direction, trays and online
 * state. The control requests change that state, which 99/1 (states), 99/22 (detail) and 99/31
 * (signals) read. Kept here as well: the authorisation password, the conveyor settings, the
 * motor running times, the port assignments and the device connection.
 */
public final class WcsDevices {
	private static final long TICK = 500;
	/** Stacker codes, the keys of the layouts' statusPainters: status, mode, fork position. */
	private static final int IDLE = 0, BUSY = 1, FAULT = 2, MANUAL = 0x10, AUTO = 0x11, FORK_MIDDLE = 0x20, FORK_LEFT = 0x21, FORK_RIGHT = 0x22;
	private static final Map<Integer, String> NAMES = Map.of(IDLE, "空闲", BUSY, "作业中", FAULT, "故障", MANUAL, "手动", AUTO, "自动",
			FORK_MIDDLE, "居中", FORK_LEFT, "左伸", FORK_RIGHT, "右伸");
	/** Stacker phases. */
	private static final int WAIT = 0, MOVE = 1, FORK_OUT = 2, CONFIRM = 3, FORK_BACK = 4;
	private static final String[] ALARMS = { "货叉伸出超时", "行走定位错误", "载货台超限", "货位有货", "变频器故障" };
	private static final Random random = new Random();
	/** floor → layout, in floor order; WcsInstructions takes its cells from them. */
	static final Map<String, Element> layouts = new LinkedHashMap<String, Element>();
	/** id → device and its first layout element, every floor. */
	private static final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private static final Map<String, Element> elements = new HashMap<String, Element>();
	private static final Map<String, Crane> cranes = new LinkedHashMap<String, Crane>();
	/** Chain id → ticks it still runs backward after a recede. */
	private static final Map<String, Integer> receding = new HashMap<String, Integer>();
	/** Motor id → its running periods {from, to} in ms. */
	private static final Map<String, List<long[]>> runtimes = new LinkedHashMap<String, List<long[]>>();
	/** Device that a port links → port. */
	private static final Map<String, String> ports = new LinkedHashMap<String, String>();
	/** Conveyor system → 自动入空托盘数, {预留出库空托盘数, 抵达托盘数}, 出库堵塞预防. */
	private static final Map<Object, Object> emptyIn = new HashMap<Object, Object>();
	private static final Map<Object, int[]> emptyOut = new HashMap<Object, int[]>();
	private static final Map<Object, Object> jamGuard = new HashMap<Object, Object>();
	/** Device → weight typed in, pallet number. */
	private static final Map<Object, Object> weights = new HashMap<Object, Object>();
	private static final Map<Object, Object> pallets = new HashMap<Object, Object>();
	/** The encoded authorisation password; it starts as "123456". */
	private static volatile String authPassword = new String(PwdEncryptor.encyptBySubClass("123456".toCharArray()));
	private static boolean connected = true;
	private static long lastTick = System.currentTimeMillis();

	/** One stacker's job: its stops {column, layer}, what it does now, its pause bits (1 inbound, 2 outbound). */
	private static final class Crane {
		final Stacker s;
		final int columns, layers;
		final boolean confirm;
		final ArrayDeque<int[]> stops = new ArrayDeque<int[]>();
		int phase, wait, alarmTicks;
		boolean stopped, loaded, inbound, left;
		byte paused;

		Crane(Stacker s, int columns, int layers, boolean confirm) {
			this.s = s;
			this.columns = columns;
			this.layers = layers;
			this.confirm = confirm;
		}
	}

	static {
		try {
			for (int floor = 1;; floor++) {
				InputStream in = WcsDevices.class.getResourceAsStream("/layout-" + floor + ".xml");
				if (in == null)
					break;
				try (in) {
					Element root = XmlLayout.parse(in);
					load(root);
					layouts.put(Integer.toString(floor), root);
				}
			}
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(TICK);
				} catch (InterruptedException e) {
					return;
				}
				step();
			}
		}, "stand-in devices");
		t.setDaemon(true);
		t.start();
	}

	private WcsDevices() {
	}

	public static void install() {
		StandInServer.register(99, 0, c -> layout((String) c.arg));
		StandInServer.register(99, 1, c -> states((Object[]) c.arg));
		StandInServer.register(99, 22, c -> detail(c.arg));
		StandInServer.register(99, 31, c -> signal(c.arg));
		StandInServer.register(99, 18, c -> {
			if (!authPassword.equals(new String((char[]) c.arg)))
				throw new Exception("授权密码错误");
			return null;
		});
		StandInServer.register(99, 19, c -> changePassword((String[]) c.arg));
		StandInServer.register(99, 6, c -> stop(c.arg));
		StandInServer.register(99, 3, c -> reset((Object[]) c.arg));
		StandInServer.register(99, 20, c -> clear(c.arg));
		StandInServer.register(99, 44, c -> dropped(c.arg));
		StandInServer.register(99, 28, c -> pause((Object[]) c.arg));
		StandInServer.register(99, 42, c -> setting(emptyIn, (Object[]) c.arg, 0));
		StandInServer.register(99, 43, c -> setting(jamGuard, (Object[]) c.arg, Boolean.FALSE));
		StandInServer.register(99, 41, c -> emptyOut((Object[]) c.arg));
		StandInServer.register(99, 48, c -> weigh((Object[]) c.arg));
		StandInServer.register(99, 49, c -> pallet((Object[]) c.arg));
		StandInServer.register(99, 13, c -> runtime((Object[]) c.arg));
		StandInServer.register(99, 36, c -> removeRuntime((Object[]) c.arg));
		StandInServer.register(99, 14, c -> ports(c.arg));
		StandInServer.register(99, 33, c -> connection((Boolean) c.arg));
	}

	/** Makes the devices of one floor; a stacker moves over the columns and layers of the floor's lines. */
	private static void load(Element root) throws Exception {
		int columns = 0, layers = 0;
		for (Iterator<Element> it = root.getChildren("line"); it.hasNext();) {
			Element l = it.next();
			columns = Math.max(columns, Integer.parseInt(l.getAttributeValue("indexEndColumn")));
			layers = Math.max(layers, Integer.parseInt(l.getAttributeValue("cntLayer")));
		}
		for (Iterator<Element> it = root.getChildren(); it.hasNext();) {
			Element e = it.next();
			String id = e.getAttributeValue("id"), tag = e.getTagName();
			if (e.getAttributeValue("输送系统ID") != null)
				ports.putIfAbsent(e.getAttributeValue("输送系统ID"), null);
			if (id == null || devices.containsKey(id)) {
				if (tag.equals("runtimeRecordMotors"))
					for (Iterator<Element> m = e.getChildren(); m.hasNext();)
						runtimes.put(m.next().getAttributeValue("id"), new ArrayList<long[]>());
				continue;
			}
			Device d = (Device) Class.forName("com.solrinix.stock." + tag.substring(0, 1).toUpperCase() + tag.substring(1))
					.getConstructor(String.class).newInstance(id);
			devices.put(id, d);
			elements.put(id, e);
			if (d instanceof Stacker) {
				Stacker s = (Stacker) d;
				s.setColumn(0);
				s.setLayer(1);
				s.setMode(AUTO);
				s.setStatus(IDLE);
				s.setForkPos(FORK_MIDDLE);
				Crane k = new Crane(s, columns, layers, !"false".equals(e.getAttributeValue("dropEndConfirmEnabled")));
				k.wait = 1 + random.nextInt(6);
				cranes.put(id, k);
				ports.put(id, null);
			} else if (d instanceof Allocator) {
				((Allocator) d).setColumn(0);
			} else if (d instanceof Chain) {
				((Chain) d).setOnline(true);
			} else if (d instanceof Subsystem) {
				((Subsystem) d).setOnline(true);
				ports.put(id, null);
			}
		}
		int i = 0;
		for (Map.Entry<String, String> p : ports.entrySet())
			p.setValue("COM" + ++i);
	}

	private static Object[] layout(String floor) throws Exception {
		Element root = floor == null ? layouts.values().iterator().next() : layouts.get(floor);
		if (root == null)
			throw new Exception("没有第 " + floor + " 层的布局");
		return new Object[] { root };
	}

	private static Device device(Object id) throws Exception {
		Device d = devices.get(id);
		if (d == null)
			throw new Exception("无此设备 " + id);
		return d;
	}

	private static Crane crane(Object id) throws Exception {
		Crane k = cranes.get(id);
		if (k == null)
			throw new Exception("无此堆垛机 " + id);
		return k;
	}

	/** Copies of the devices' state, in the order of ids. */
	private static synchronized Device[] states(Object[] ids) throws Exception {
		Device[] ret = new Device[ids.length];
		for (int i = 0; i < ids.length; i++) {
			Device d = device(ids[i]);
			ret[i] = d.getClass().getConstructor(String.class).newInstance(d.getID());
			ret[i].copyFieldFrom(d);
		}
		return ret;
	}

	/** One tick of every device, unless the connection is closed. */
	private static synchronized void step() {
		long now = System.currentTimeMillis();
		if (connected) {
			for (Crane k : cranes.values())
				step(k);
			for (Device d : devices.values()) {
				if (d instanceof Chain)
					step((Chain) d);
				else if (d instanceof RotableAllocator)
					step((RotableAllocator) d);
				else if (d instanceof Allocator)
					step((Allocator) d);
				else if (d instanceof Elevator)
					step((Elevator) d);
				else if (d instanceof Subsystem && random.nextInt(200) == 0)
					((Subsystem) d).setOnline(!((Subsystem) d).isOnline());
			}
		}
		// a motor runs while its device (the id before '.') moves: ".lift" vertically, others horizontally
		for (Map.Entry<String, List<long[]>> m : runtimes.entrySet()) {
			String id = m.getKey();
			Device d = devices.get(id.substring(0, id.indexOf('.') < 0 ? id.length() : id.indexOf('.')));
			Boolean moving = d instanceof Stacker ? (id.endsWith(".lift") ? ((Stacker) d).getYDirection() : ((Stacker) d).getDirection())
					: d instanceof Chain ? ((Chain) d).getDirection() : null;
			List<long[]> runs = m.getValue();
			if (moving != null && connected) {
				long[] last = runs.isEmpty() ? null : runs.get(runs.size() - 1);
				if (last != null && last[1] == lastTick)
					last[1] = now;
				else
					runs.add(new long[] { lastTick, now });
			}
		}
		lastTick = now;
	}

	/**
	 * A stacker waits a little, takes a job (inbound: station, then a cell; outbound: a cell, then
	 * the station; paused kinds are skipped), moves one column and one layer a tick, and at each
	 * stop puts its fork out and back, picking up or putting down. On a put it sometimes waits for
	 * 放货完成确认. Stopped or in alarm it stands; an alarm clears itself after 10 s.
	 */
	private static void step(Crane k) {
		Stacker s = k.s;
		if (k.stopped || s.getErrorMsg() != null) {
			if (!k.stopped && --k.alarmTicks <= 0)
				clearAlarm(k);
		} else if (k.phase == WAIT) {
			if (--k.wait <= 0 && plan(k)) {
				k.phase = MOVE;
				s.setStatus(BUSY);
			}
		} else if (k.phase == MOVE) {
			int[] to = k.stops.peek();
			int dc = Integer.compare(to[0], s.getColumn()), dl = Integer.compare(to[1], s.getLayer());
			s.setDirection(dc == 0 ? null : dc > 0);
			s.setYDirection(dl == 0 ? null : dl > 0);
			s.setColumn(s.getColumn() + dc);
			s.setLayer(s.getLayer() + dl);
			if (dc == 0 && dl == 0) {
				k.left = random.nextBoolean();
				s.setZDirection(k.left ? 2 : 1);
				s.setForkPos(k.left ? FORK_LEFT : FORK_RIGHT);
				k.phase = FORK_OUT;
			} else if (random.nextInt(150) == 0) {
				alarm(k, ALARMS[random.nextInt(ALARMS.length)]);
			}
		} else if (k.phase == FORK_OUT) {
			s.setZDirection(0);
			k.loaded = !k.loaded;
			if (!k.loaded && k.confirm && random.nextInt(4) == 0) {
				k.phase = CONFIRM;
				s.setWarningMsg("等待放货完成确认");
			} else {
				forkBack(k);
			}
		} else if (k.phase == FORK_BACK) {
			s.setZDirection(0);
			s.setForkPos(FORK_MIDDLE);
			k.stops.poll();
			k.phase = k.stops.isEmpty() ? WAIT : MOVE;
			if (k.phase == WAIT) {
				s.setStatus(IDLE);
				k.wait = 2 + random.nextInt(4);
			}
		}
		s.setSignal(signal(k));
	}

	/** Queues the next job kind that is not paused; false when both are. */
	private static boolean plan(Crane k) {
		boolean in = !k.inbound;
		if ((k.paused & (in ? 1 : 2)) != 0)
			in = !in;
		if ((k.paused & (in ? 1 : 2)) != 0)
			return false;
		k.inbound = in;
		int[] station = { 0, 1 }, cell = { 1 + random.nextInt(k.columns), 1 + random.nextInt(k.layers) };
		k.stops.add(in ? station : cell);
		k.stops.add(in ? cell : station);
		return true;
	}

	private static void forkBack(Crane k) {
		k.s.setZDirection(k.left ? 8 : 4);
		k.phase = FORK_BACK;
	}

	private static void halt(Stacker s) {
		s.setDirection(null);
		s.setYDirection(null);
		s.setZDirection(0);
	}

	private static void alarm(Crane k, String text) {
		halt(k.s);
		k.s.setErrorMsg(text);
		k.s.setStatus(FAULT);
		k.alarmTicks = 20;
		ServerLog.log(ServerLog.ALARM, k.s.getID() + " 报警：" + text);
	}

	private static void clearAlarm(Crane k) {
		ServerLog.log(ServerLog.ALARM, k.s.getID() + " 报警解除：" + k.s.getErrorMsg());
		k.s.setErrorMsg(null);
		k.s.setStatus(k.phase == WAIT ? IDLE : BUSY);
	}

	/** Bits as the layouts' signalMap names them. */
	private static long signal(Crane k) {
		Stacker s = k.s;
		return (s.getColumn() == k.columns ? 1L : 0) | (s.getColumn() == 0 ? 2L : 0) | (k.stopped ? 1L << 3 : 0) | (k.loaded ? 1L << 4 : 0)
				| (s.getLayer() == k.layers ? 1L << 5 : 0) | (s.getLayer() == 1 ? 1L << 6 : 0)
				| (Objects.equals(s.getForkPos(), FORK_MIDDLE) ? 1L << 7 : 0) | (connected ? 1L << 40 : 0)
				| ("变频器故障".equals(s.getErrorMsg()) ? 1L << 63 : 0);
	}

	/** A chain switches direction now and then, its tray runs to the end it moves to; it seldom drops offline. */
	private static void step(Chain c) {
		Integer back = receding.remove(c.getID());
		if (back != null) {
			c.setDirection(back > 1 ? Boolean.FALSE : null);
			if (back > 1)
				receding.put(c.getID(), back - 1);
		} else if (random.nextInt(8) == 0) {
			c.setDirection(pick());
		}
		if (Boolean.TRUE.equals(c.getDirection()) && c.isAvailBack() || Boolean.FALSE.equals(c.getDirection()) && c.isAvailAhead()) {
			boolean ahead = c.getDirection();
			c.setAvailAhead(ahead);
			c.setAvailBack(!ahead);
		} else if (random.nextInt(15) == 0) {
			c.setAvailBack(!c.isAvailBack());
		}
		if (c.isOnline() ? random.nextInt(400) == 0 : random.nextInt(10) == 0)
			c.setOnline(!c.isOnline());
	}

	/** A shuttle runs over columns 0..4 and at a stop takes a tray in or sends it out. */
	private static void step(Allocator a) {
		if (a.getForkDirection() != null) {
			a.setForkDirection(null);
			a.setLoaded(!a.isLoaded());
		} else if (a.getDirection() == null) {
			if (random.nextInt(3) == 0)
				a.setDirection(a.getColumn() < 2);
		} else {
			int c = a.getColumn() + (a.getDirection() ? 1 : -1);
			a.setColumn(c);
			if (c <= 0 || c >= 4 || random.nextInt(4) == 0) {
				a.setDirection(null);
				a.setForkDirection(!a.isLoaded());
			}
		}
	}

	/** A turntable turns to the next of its layout's rotationMark codes now and then. */
	private static void step(RotableAllocator r) {
		if (random.nextInt(6) != 0)
			return;
		List<Element> codes = new ArrayList<Element>();
		Element mark = elements.get(r.getID()).getChild("rotationMark");
		if (mark != null)
			mark.storeChildren("status", codes);
		for (int i = 0; i < codes.size(); i++)
			if (Byte.decode(codes.get(i).getAttributeValue("code")) == r.getStatus()) {
				r.setStatus(Byte.decode(codes.get((i + 1) % codes.size()).getAttributeValue("code")));
				break;
			}
		r.setDirection(pick());
		r.setLoaded(r.getDirection() != null);
	}

	private static void step(Elevator e) {
		if (random.nextInt(5) == 0) {
			e.setYDirection(pick());
			e.setDirection(e.getYDirection() == null ? pick() : null);
			if (e.getDirection() != null)
				e.setLoaded(!e.isLoaded());
		}
	}

	private static Boolean pick() {
		int i = random.nextInt(3);
		return i == 0 ? null : i == 1;
	}

	private static void checkConnected() throws Exception {
		if (!connected)
			throw new Exception("与设备的通讯连接已断开");
	}

	private static synchronized Object changePassword(String[] encOldNew) throws Exception {
		if (!authPassword.equals(encOldNew[0]))
			throw new Exception("原授权密码错误");
		authPassword = encOldNew[1];
		return Boolean.TRUE;
	}

	/** 急停: the stacker stands in manual mode with the alarm 急停 until it is recalled. */
	private static synchronized Object stop(Object id) throws Exception {
		Crane k = crane(id);
		checkConnected();
		k.stopped = true;
		halt(k.s);
		k.s.setMode(MANUAL);
		k.s.setStatus(FAULT);
		k.s.setErrorMsg("急停");
		k.s.setSignal(signal(k));
		ServerLog.log(ServerLog.ALARM, id + " 急停");
		return null;
	}

	/**
	 * 召回 {stacker, "A" first column / "B" last column / null station}: drops its job, releases a
	 * stop or alarm and drives it there. 回退 {chain, "back"}: the chain runs backward for 3 s.
	 */
	private static synchronized Object reset(Object[] arg) throws Exception {
		Device d = device(arg[0]);
		checkConnected();
		if (d instanceof Chain && "back".equals(arg[1])) {
			receding.put(d.getID(), 6);
			return null;
		}
		Crane k = cranes.get(d.getID());
		if (k == null)
			throw new Exception(d.getID() + " 不能召回或回退");
		int column = arg[1] == null ? 0 : "A".equals(arg[1]) ? 1 : "B".equals(arg[1]) ? k.columns : -1;
		if (column < 0)
			throw new Exception("无效的召回参数 " + arg[1]);
		k.stopped = false;
		k.stops.clear();
		k.stops.add(new int[] { column, 1 });
		k.phase = MOVE;
		Stacker s = k.s;
		s.setZDirection(0);
		s.setForkPos(FORK_MIDDLE);
		s.setErrorMsg(null);
		s.setWarningMsg(null);
		s.setMode(AUTO);
		s.setStatus(BUSY);
		s.setSignal(signal(k));
		return null;
	}

	/** 清警: clears an alarm; a stop needs 召回. */
	private static synchronized Object clear(Object id) throws Exception {
		Crane k = crane(id);
		checkConnected();
		if (k.stopped)
			throw new Exception(id + " 处于急停状态，请先召回");
		if (k.s.getErrorMsg() != null)
			clearAlarm(k);
		k.s.setSignal(signal(k));
		return null;
	}

	/** 放货完成确认: a stacker waiting after a put pulls its fork back. */
	private static synchronized Object dropped(Object id) throws Exception {
		Crane k = crane(id);
		checkConnected();
		if (k.phase != CONFIRM)
			throw new Exception(id + " 没有等待确认的放货");
		k.s.setWarningMsg(null);
		forkBack(k);
		return null;
	}

	/** {stacker, null} → its pause bits (1 inbound, 2 outbound); {stacker, Byte} sets them. */
	private static synchronized Object pause(Object[] arg) throws Exception {
		Crane k = crane(arg[0]);
		if (arg[1] == null)
			return k.paused;
		k.paused = (Byte) arg[1];
		ServerLog.log(ServerLog.PROGRAM, arg[0] + ((k.paused & 1) != 0 ? " 暂停入库" : " 允许入库") + ((k.paused & 2) != 0 ? " 暂停出库" : " 允许出库"));
		return null;
	}

	private static synchronized Object signal(Object id) throws Exception {
		return crane(id).s.getSignal();
	}

	/** {system, null} → its value (first none); {system, value} sets it. */
	private static synchronized Object setting(Map<Object, Object> values, Object[] arg, Object none) {
		if (arg[1] == null)
			return values.getOrDefault(arg[0], none);
		values.put(arg[0], arg[1]);
		return null;
	}

	/** {system, device, null, null} → {prepared, arrived}; with two numbers it sets them. */
	private static synchronized Object emptyOut(Object[] arg) {
		int[] v = emptyOut.computeIfAbsent(arg[0], s -> new int[2]);
		if (arg[2] == null)
			return v.clone();
		v[0] = (Integer) arg[2];
		v[1] = (Integer) arg[3];
		return null;
	}

	/** {device, typed text}: the weight on the scale of the device. */
	private static synchronized Object weigh(Object[] arg) throws Exception {
		device(arg[0]);
		try {
			weights.put(arg[0], Double.valueOf(arg[1].toString().trim()));
		} catch (NumberFormatException e) {
			throw new Exception("无效的称重值 " + arg[1]);
		}
		return null;
	}

	/** {device, null} → its pallet number; {device, new, old} sets it when old is still current; it is shown on the device. */
	private static synchronized Object pallet(Object[] arg) throws Exception {
		Device d = device(arg[0]);
		if (arg.length < 3)
			return pallets.get(arg[0]);
		if (!Objects.equals(pallets.get(arg[0]), arg[2]))
			throw new Exception("托盘号已变为 " + pallets.get(arg[0]) + "，请重新读取");
		pallets.put(arg[0], arg[1]);
		d.setInfo((String) arg[1]);
		return null;
	}

	/** {motor, from, to} → seconds it ran between the two (null from: since the start, null to: now). */
	private static synchronized Object runtime(Object[] arg) throws Exception {
		long from = arg[1] == null ? 0 : ((Date) arg[1]).getTime(), to = arg[2] == null ? Long.MAX_VALUE : ((Date) arg[2]).getTime();
		long ms = 0;
		for (long[] r : runs(arg[0]))
			ms += Math.max(0, Math.min(r[1], to) - Math.max(r[0], from));
		return ms / 1000;
	}

	/** {motor, to}: forgets its running before to. */
	private static synchronized Object removeRuntime(Object[] arg) throws Exception {
		long to = ((Date) arg[1]).getTime();
		List<long[]> runs = runs(arg[0]);
		runs.removeIf(r -> r[1] <= to);
		for (long[] r : runs)
			r[0] = Math.max(r[0], to);
		return null;
	}

	private static List<long[]> runs(Object motor) throws Exception {
		List<long[]> runs = runtimes.get(motor);
		if (runs == null)
			throw new Exception("无此电机 " + motor);
		return runs;
	}

	/** null → {"linkDevices", each device → its port, "availablePorts"}; Properties device → port saves. */
	private static synchronized Object ports(Object arg) {
		if (arg != null) {
			for (Map.Entry<Object, Object> e : ((Properties) arg).entrySet())
				ports.put((String) e.getKey(), (String) e.getValue());
			return null;
		}
		Hashtable<Object, Object> ret = new Hashtable<Object, Object>(ports);
		ret.put("linkDevices", ports.keySet().toArray(new String[0]));
		Vector<String> available = new Vector<String>();
		for (int i = 1; i <= 10; i++)
			available.add("COM" + i);
		ret.put("availablePorts", available);
		return ret;
	}

	/** null → whether the connection is open; a Boolean opens or closes it. Closed, the devices stand still and show it. */
	private static synchronized Object connection(Boolean open) {
		if (open == null)
			return connected;
		connected = open;
		for (Device d : devices.values()) {
			d.setWarningMsg(open ? null : "通讯连接已断开");
			if (d instanceof Chain)
				((Chain) d).setOnline(open);
			else if (d instanceof Subsystem)
				((Subsystem) d).setOnline(open);
		}
		for (Crane k : cranes.values()) {
			if (!open)
				halt(k.s);
			else if (k.phase == CONFIRM)
				k.s.setWarningMsg("等待放货完成确认");
			k.s.setSignal(signal(k));
		}
		ServerLog.log(ServerLog.PROGRAM, open ? "与设备的通讯连接已建立" : "与设备的通讯连接已断开");
		return null;
	}

	/** The device's state as HTML, without the &lt;html&gt; tag; null for a null id (an instruction not on a device). */
	private static synchronized String detail(Object id) throws Exception {
		if (id == null)
			return null;
		Device d = device(id);
		StringBuilder h = new StringBuilder();
		if (d instanceof Stacker) {
			Crane k = cranes.get(id);
			Stacker s = k.s;
			h.append("<b>堆垛机 ").append(id).append("</b><br>模式：").append(NAMES.get(s.getMode())).append("　状态：")
					.append(NAMES.get(s.getStatus())).append("<br>位置：第 ").append(s.getColumn()).append(" 列 第 ").append(s.getLayer())
					.append(" 层<br>货叉：").append(NAMES.get(s.getForkPos())).append("　载货台：").append(k.loaded ? "有货" : "无货")
					.append("<br>入库：").append((k.paused & 1) != 0 ? "暂停" : "允许").append("　出库：").append((k.paused & 2) != 0 ? "暂停" : "允许");
		} else if (d instanceof Chain) {
			Chain c = (Chain) d;
			h.append("<b>输送机 ").append(id).append("</b><br>").append(c.isOnline() ? "在线" : "离线").append("　运行：")
					.append(direction(c.getDirection(), "正转", "反转")).append("<br>前端：").append(c.isAvailAhead() ? "有货" : "无货")
					.append("　后端：").append(c.isAvailBack() ? "有货" : "无货");
		} else if (d instanceof Elevator) {
			Elevator e = (Elevator) d;
			h.append("<b>提升机 ").append(id).append("</b><br>升降：").append(direction(e.getYDirection(), "上升", "下降")).append("　输送：")
					.append(direction(e.getDirection(), "正转", "反转")).append("<br>载货：").append(e.isLoaded() ? "有货" : "无货");
		} else if (d instanceof Allocator) {
			Allocator a = (Allocator) d;
			h.append(d instanceof RotableAllocator ? "<b>转台 " : "<b>穿梭车 ").append(id).append("</b><br>位置：第 ").append(a.getColumn())
					.append(" 列　行走：").append(direction(a.getDirection(), "前进", "后退")).append("<br>货叉：")
					.append(direction(a.getForkDirection(), "取货", "送货")).append("　载货：").append(a.isLoaded() ? "有货" : "无货");
			if (d instanceof RotableAllocator)
				h.append("<br>转角状态：").append(((RotableAllocator) d).getStatus());
		} else {
			h.append("<b>").append(id).append("</b><br>").append(((Subsystem) d).isOnline() ? "在线" : "离线");
		}
		if (pallets.get(id) != null)
			h.append("<br>托盘号：").append(pallets.get(id));
		if (weights.get(id) != null)
			h.append("<br>称重值：").append(weights.get(id));
		if (ports.get(id) != null)
			h.append("<br>通信串口：").append(ports.get(id));
		if (d.getErrorMsg() != null)
			h.append("<br><font color=red>报警：").append(d.getErrorMsg()).append("</font>");
		if (d.getWarningMsg() != null)
			h.append("<br><font color=#C08000>提示：").append(d.getWarningMsg()).append("</font>");
		return h.toString();
	}

	private static String direction(Boolean b, String forward, String backward) {
		return b == null ? "停止" : b ? forward : backward;
	}
}
