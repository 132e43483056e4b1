package com.ralvolor.wcs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvolor.mcs.data.Line;
import com.solrinix.client.SecureAccesser;
import com.solrinix.frame.client.EditPaneRoot;
import com.solrinix.stock.CellNoPane;
import com.solrinix.stock.Instruction;
import com.solrinix.stock.StockCell;
import com.solrinix.xml.Element;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stub.StandInServer;
import stub.XmlLayout;

/** 定点作业, 指令浏览 and 库位状态 against the server stand-in (floor 1 layout). */
class InstructionJobsTest {
	static HttpServer server;
	static Element root;

	@BeforeAll
	static void start() throws Exception {
		server = StandInServer.start(0);
		SecureAccesser.setRootServlet("http://127.0.0.1:" + server.getAddress().getPort() + "/servlet/wcs");
		root = XmlLayout.parse(InstructionJobsTest.class.getResourceAsStream("/layout-1.xml"));
		InstViewer.authorizedToCtrl = true;
	}

	@AfterAll
	static void stop() {
		InstViewer.authorizedToCtrl = false;
		server.stop(0);
	}

	/** A free cell of line 01, empty or full. */
	static StockCell cell(boolean full) {
		for (StockCell c : (StockCell[]) JkPlatform.commitRequest(24, "01").getReturnedValue())
			if (StockCell.UNLOCKED.equals(c.getSbh()) && (c.getZyl() > 0) == full)
				return c;
		throw new AssertionError("no free cell");
	}

	/** Saves an inbound instruction to c through the 定点作业 form; returns the dialog texts. */
	static List<String> createInbound(StockCell c, String pallet) throws Exception {
		InstCreator ic = InstCreator.getInstance(root);
		try (Answerer a = new Answerer()) {
			SwingUtilities.invokeAndWait(() -> {
				ic.init(null);
				CellNoPane in = find(ic, CellNoPane.class, p -> p.getNameLabel().getText().startsWith("入库库位"));
				JComboBox<?> line = (JComboBox<?>) in.getLine();
				for (int i = 0; i < line.getItemCount(); i++)
					if (((Line) line.getItemAt(i)).getNo().equals(c.getLine()))
						line.setSelectedIndex(i);
				((JComboBox<?>) in.getColumn()).setSelectedItem(Integer.valueOf(c.getColumn()));
				((JComboBox<?>) in.getLayer()).setSelectedItem(Integer.valueOf(c.getLayer()));
				JLabel l = find(ic, JLabel.class, x -> "托盘号(P)".equals(x.getText()));
				((JTextComponent) l.getLabelFor()).setText(pallet);
				ic.save(new JButton());
			});
			return a.texts;
		}
	}

	/** The row of the instruction to c in the viewer's table after a load, or -1. */
	static int row(InstViewer v, StockCell c) throws Exception {
		SwingUtilities.invokeAndWait(() -> v.loadData(false));
		JTable t = find(v, JTable.class, x -> x.getColumnCount() == 12);
		for (int i = 0; i < t.getRowCount(); i++)
			if (c.equals(t.getValueAt(i, 4)))
				return i;
		return -1;
	}

	@Test
	void createdInstructionIsLoadedByViewer() throws Exception {
		StockCell c = cell(false);
		assertEquals(List.of(), createInbound(c, "tp770001"));
		InstViewer v = new InstViewer(root);
		int r = row(v, c);
		assertTrue(r >= 0);
		JTable t = find(v, JTable.class, x -> x.getColumnCount() == 12);
		assertEquals("入库", t.getValueAt(r, 2));
		assertEquals("TP770001", t.getValueAt(r, 7));
		assertEquals("1号入库口", t.getValueAt(r, 0));
		assertNotEquals(StockCell.UNLOCKED, ((StockCell) JkPlatform.commitRequest(25, c).getReturnedValue()).getSbh());
	}

	@Test
	void cancelledInstructionIsGone() throws Exception {
		StockCell c = cell(false);
		createInbound(c, "TP770002");
		InstViewer v = new InstViewer(root);
		int r = row(v, c);
		JTable t = find(v, JTable.class, x -> x.getColumnCount() == 12);
		t.setRowSelectionInterval(r, r);
		try (Answerer a = new Answerer()) {
			SwingUtilities.invokeAndWait(() -> v.new CancelAction().actionPerformed(null));
			assertEquals(List.of("确定取消选中的指令吗？"), a.texts);
		}
		assertEquals(-1, row(v, c));
		for (Object o : (List<?>) JkPlatform.commitRequest(4, null).getReturnedValue())
			assertNotEquals(c, ((Instruction) o).getTo());
		assertEquals(StockCell.UNLOCKED, ((StockCell) JkPlatform.commitRequest(25, c).getReturnedValue()).getSbh());
	}

	@Test
	void refusedInstructionTellsWhy() throws Exception {
		StockCell c = cell(true);
		List<String> texts = createInbound(c, "TP770003");
		assertEquals(List.of("入库库位不是空库位，很可能导致满入，是否继续？", "入库库位" + c + "不是空库位"), texts);
		InstViewer v = new InstViewer(root);
		assertEquals(-1, row(v, c));
	}

	@Test
	void cellSetFullReadsBackFull() throws Exception {
		CellStatusPane csp = new CellStatusPane(false);
		StockCell c = cell(false);
		SwingUtilities.invokeAndWait(() -> {
			EditPaneRoot p = csp.getCellEditor(null, c);
			find(p, AbstractButton.class, b -> "空货位".equals(b.getText())).setSelected(false);
			assertTrue(p.save(new JButton()));
		});
		assertEquals(1f, c.getZyl());
		StockCell back = new StockCell(c.getKwbh());
		csp.updateCell("", back);
		assertEquals(1f, back.getZyl());
		assertNotNull(back.getTpbh());
	}

	@Test
	void comparisonShowsDifferenceUntilUpdated() throws Exception {
		CellStatusPane csp = new CellStatusPane(false);
		SwingUtilities.invokeAndWait(() -> csp.loadData(null));
		// A full cell that the management system holds with the same pallet is emptied by hand.
		Map<Object, Vector<?>> before = compare("01");
		StockCell c = null;
		for (StockCell x : (StockCell[]) JkPlatform.commitRequest(24, "01").getReturnedValue())
			if (c == null && StockCell.UNLOCKED.equals(x.getSbh()) && List.of(x.getKwbh(), x.getTpbh(), "1", "1").equals(before.get(x.getKwbh())))
				c = x;
		assertEquals(240, before.size());
		assertTrue(JkPlatform.commitRequest(26, new Object[] { new StockCell(c.getKwbh()), false, false }).isSuccess());
		Map<Object, Vector<?>> after = compare("01");
		assertEquals(List.of(c.getKwbh(), c.getTpbh(), "1", "0"), after.get(c.getKwbh()));
		SwingUtilities.invokeAndWait(() -> {
			CellStatusPane.CellCompare cc = csp.new CellCompare("01", new Vector<Object>(after.values()));
			JFrame f = new JFrame();
			f.add(cc);
			f.pack();
			find(cc, JButton.class, b -> "以管理系统记录为准更新".equals(b.getText())).doClick();
			assertFalse(f.isDisplayable());
		});
		for (Vector<?> row : compare("01").values())
			assertEquals(row.get(2), row.get(3), row.toString());
		assertEquals(c.getTpbh(), ((StockCell) JkPlatform.commitRequest(25, c).getReturnedValue()).getTpbh());
	}

	/** The comparison rows (46) of a line by cell code, in their order. */
	static Map<Object, Vector<?>> compare(String line) {
		Map<Object, Vector<?>> rows = new LinkedHashMap<Object, Vector<?>>();
		for (Object o : (Vector<?>) JkPlatform.commitRequest(46, line).getReturnedValue())
			rows.put(((Vector<?>) o).get(0), (Vector<?>) o);
		return rows;
	}

	@SuppressWarnings("unchecked")
	static <T> T find(Container c, Class<T> type, Predicate<T> match) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && match.test((T) k))
				return (T) k;
			T t = k instanceof Container ? find((Container) k, type, match) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	/** While open, answers every option pane that shows with YES (or OK) and records its text. */
	static final class Answerer implements ActionListener, AutoCloseable {
		final List<String> texts = new ArrayList<String>();
		private final Timer timer = new Timer(100, this);

		Answerer() {
			timer.start();
		}

		public void actionPerformed(ActionEvent e) {
			for (Window w : Window.getWindows()) {
				JOptionPane p = w instanceof JDialog && w.isShowing() ? find(w, JOptionPane.class, x -> true) : null;
				if (p != null && p.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
					Object m = p.getMessage();
					JTextPane text = m instanceof Container ? (m instanceof JTextPane ? (JTextPane) m : find((Container) m, JTextPane.class, x -> true)) : null;
					texts.add(text != null ? text.getText() : String.valueOf(m));
					p.setValue(JOptionPane.YES_OPTION);
				}
			}
		}

		public void close() {
			timer.stop();
		}
	}
}
