package com.ralvolor.wcs.client;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stub.Dialogs.await;
import static stub.Dialogs.find;
import static stub.Dialogs.read;
import static stub.Dialogs.runOnEdt;

import com.ralvolor.mcs.data.Line;
import com.solrinix.frame.client.EditPaneRoot;
import com.solrinix.stock.CellNoPane;
import com.solrinix.stock.Instruction;
import com.solrinix.stock.StockCell;
import com.solrinix.xml.Element;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import stub.StandIn;
import stub.XmlLayout;

/** 定点作业, 指令浏览 and 库位状态 against the server stand-in (floor 1 layout). */
class InstructionJobsTest {
	@RegisterExtension
	static StandIn standIn = new StandIn("wcs", null);
	static Element root;

	@BeforeAll
	static void start() throws Exception {
		// The same parsed layout feeds InstCreator, InstViewer and JkPlatform in the tests below.
		root = XmlLayout.parse(InstructionJobsTest.class.getResourceAsStream("/layout-1.xml"));
		// Set once for the class and cleared in stop, so later test classes do not inherit it.
		InstViewer.authorizedToCtrl = true;
	}

	@AfterAll
	static void stop() {
		InstViewer.authorizedToCtrl = false;
		// Drops the shared form so that a later getInstance builds a new one.
		InstCreator.release();
	}

	/** A free cell of line 01, empty or full. */
	static StockCell cell(boolean full) {
		for (StockCell c : (StockCell[]) JkPlatform.commitRequest(24, "01").getReturnedValue())
			if (StockCell.UNLOCKED.equals(c.getSbh()) && (c.getZyl() > 0) == full)
				return c;
		throw new AssertionError("no free cell");
	}

	/** Saves an inbound instruction to c through the 定点作业 form, answering its dialogs with steps. */
	@SafeVarargs
	static void createInbound(StockCell c, String pallet, Consumer<JDialog>... steps) throws Exception {
		// The instance is shared between calls until release, so it is placed in a window only the
		// first time.
		InstCreator ic = InstCreator.getInstance(root);
		if (SwingUtilities.getWindowAncestor(ic) == null)
			new JFrame().add(ic); // it sits in a window, as the platform shows it; release() disposes that
		// The whole fill-and-save runs on the event thread, and the steps answer the dialogs that
		// save raises, in order.
		runOnEdt(() -> {
			// init runs first, so the line, column and layer choices made below land on a freshly
			// initialised form.
			ic.init(null);
			CellNoPane in = find(ic, CellNoPane.class, p -> p.getNameLabel().getText().startsWith("入库库位"));
			// Line items are Line objects, so the line is matched by its number against the cell's
			// line; column and layer take Integer items directly.
			JComboBox<?> line = (JComboBox<?>) in.getLine();
			for (int i = 0; i < line.getItemCount(); i++)
				if (((Line) line.getItemAt(i)).getNo().equals(c.getLine()))
					line.setSelectedIndex(i);
			((JComboBox<?>) in.getColumn()).setSelectedItem(Integer.valueOf(c.getColumn()));
			((JComboBox<?>) in.getLayer()).setSelectedItem(Integer.valueOf(c.getLayer()));
			// The pallet field has no name of its own here and is reached through the label that
			// points at it.
			JLabel l = find(ic, JLabel.class, "托盘号(P)");
			((JTextComponent) l.getLabelFor()).setText(pallet);
			// save is what raises the full-destination warning and the refusal that the tests
			// read.
			ic.save(new JButton());
		}, steps);
	}

	/** The row of the instruction to c in the viewer's table after a load, or -1. */
	static int row(InstViewer v, StockCell c) throws Exception {
		// invokeAndWait blocks until loadData has run on the event thread, so the table read below
		// holds the fresh rows.
		SwingUtilities.invokeAndWait(() -> v.loadData(false));
		// The instruction table is told apart from other tables by its 12 columns; column 4 holds
		// the target cell, compared with equals.
		JTable t = find(v, JTable.class, x -> x.getColumnCount() == 12);
		for (int i = 0; i < t.getRowCount(); i++)
			if (c.equals(t.getValueAt(i, 4)))
				return i;
		// -1 when no row targets c, as after a cancel.
		return -1;
	}

	@Test
	void createdInstructionIsLoadedByViewer() throws Exception {
		// An empty cell, so save raises no full-destination warning.
		StockCell c = cell(false);
		createInbound(c, "tp770001"); // no dialog: one would keep the job from ending
		InstViewer v = new InstViewer(root);
		int r = row(v, c);
		assertTrue(r >= 0);
		JTable t = find(v, JTable.class, x -> x.getColumnCount() == 12);
		// Column 2 is the type, column 7 the pallet and column 0 the entrance; the pallet typed as
		// "tp770001" reads back upper-cased.
		assertEquals("入库", t.getValueAt(r, 2));
		assertEquals("TP770001", t.getValueAt(r, 7));
		assertEquals("1号入库口", t.getValueAt(r, 0));
		// Saving the instruction locks its target cell: sbh is no longer UNLOCKED.
		assertNotEquals(StockCell.UNLOCKED, ((StockCell) JkPlatform.commitRequest(25, c).getReturnedValue()).getSbh());
	}

	@Test
	void cancelledInstructionIsGone() throws Exception {
		StockCell c = cell(false);
		createInbound(c, "TP770002");
		InstViewer v = new InstViewer(root);
		int r = row(v, c);
		JTable t = find(v, JTable.class, x -> x.getColumnCount() == 12);
		// CancelAction works on the selected rows, so the instruction's row is selected first.
		t.setRowSelectionInterval(r, r);
		List<String> texts = new ArrayList<String>();
		// The one dialog is the confirmation; read(texts) records its text, and the checks below
		// show that the cancel goes ahead.
		runOnEdt(() -> v.new CancelAction().actionPerformed(null), read(texts));
		assertEquals(List.of("确定取消选中的指令吗？"), texts);
		// The cancel is checked three ways: the viewer row, the request 4 list, and the cell lock
		// that is lifted again.
		assertEquals(-1, row(v, c));
		for (Object o : (List<?>) JkPlatform.commitRequest(4, null).getReturnedValue())
			assertNotEquals(c, ((Instruction) o).getTo());
		assertEquals(StockCell.UNLOCKED, ((StockCell) JkPlatform.commitRequest(25, c).getReturnedValue()).getSbh());
	}

	@Test
	void refusedInstructionTellsWhy() throws Exception {
		// A full destination is only warned about: the user goes on and it is taken. A second one to the cell is refused.
		StockCell c = cell(true);
		List<String> texts = new ArrayList<String>();
		createInbound(c, "TP770003", read(texts));
		// The first instruction's number, kept to show that the second save neither replaces nor
		// duplicates it.
		int no = to(c).getNo();
		// Two dialogs this time: the same warning, then the refusal naming the cell and the
		// instruction that holds it.
		createInbound(c, "TP770004", read(texts), read(texts));
		String warning = "入库库位不是空库位，很可能导致满入，是否继续？";
		assertEquals(List.of(warning, warning, "库位" + c + "已被指令" + no + "占用"), texts);
		assertEquals(no, to(c).getNo());
		InstViewer v = new InstViewer(root);
		// The viewer still shows the first pallet on the row to c.
		assertEquals("TP770003", find(v, JTable.class, x -> x.getColumnCount() == 12).getValueAt(row(v, c), 7));
	}

	@Test
	void saveWithNoEntranceAsksForOne() throws Exception {
		// Entrances that are all gaps leave none to select.
		InstCreator.release();
		// Every entrance name in the layout text is blanked by the regex, and the creator is
		// rebuilt from it, so its entrance choice holds only gaps.
		String xml = new String(InstructionJobsTest.class.getResourceAsStream("/layout-1.xml").readAllBytes(), UTF_8);
		InstCreator.getInstance(XmlLayout.parse(new ByteArrayInputStream(
				xml.replaceAll("<entrance name=\"[^\"]*\"", "<entrance name=\"\"").getBytes(UTF_8))));
		List<String> texts = new ArrayList<String>();
		// finally releases the altered creator, so later tests build one from the normal layout
		// again.
		try {
			createInbound(cell(false), "TP770009", read(texts));
		} finally {
			InstCreator.release();
		}
		// The only dialog asks for an entrance, so the save stops before any instruction is made.
		assertEquals(List.of("请选择出入库口"), texts);
	}

	/** The one listed instruction to c. */
	static Instruction to(StockCell c) {
		// Collects every listed instruction targeting c and asserts there is exactly one, so a
		// missing or duplicated instruction fails here.
		List<Instruction> l = new ArrayList<Instruction>();
		for (Object o : (List<?>) JkPlatform.commitRequest(4, null).getReturnedValue())
			if (c.equals(((Instruction) o).getTo()))
				l.add((Instruction) o);
		assertEquals(1, l.size());
		return l.get(0);
	}

	@Test
	void cellSetFullReadsBackFull() throws Exception {
		CellStatusPane csp = new CellStatusPane(false);
		// An empty cell, so clearing 空货位 below is a real change to full.
		StockCell c = cell(false);
		SwingUtilities.invokeAndWait(() -> {
			// The editor is built and saved on the event thread; save returns true only when the
			// change is accepted.
			EditPaneRoot p = csp.getCellEditor(null, c);
			find(p, AbstractButton.class, "空货位").setSelected(false);
			assertTrue(p.save(new JButton()));
		});
		// The save writes back into c itself: zyl 1 and zlzt "1".
		assertEquals(1f, c.getZyl());
		assertEquals("1", c.getZlzt()); // the shown record is read back, not blanked
		// A StockCell holding only the code is filled by updateCell, which shows what the server
		// now stores for the cell, pallet included.
		StockCell back = new StockCell(c.getKwbh());
		csp.updateCell("", back);
		assertEquals(1f, back.getZyl());
		assertNotNull(back.getTpbh());
	}

	@Test
	void comparisonShowsDifferenceUntilUpdated() throws Exception {
		CellStatusPane csp = new CellStatusPane(false);
		// The pane loads once on the event thread before the comparison rows are read.
		SwingUtilities.invokeAndWait(() -> csp.loadData(null));
		// A full cell that the management system holds with the same pallet is emptied by hand.
		Map<Object, Vector<?>> before = compare("01");
		StockCell c = null;
		// Picks the first unlocked cell whose row is its code, its pallet, "1", "1", that is, full
		// on both sides with the same pallet.
		for (StockCell x : (StockCell[]) JkPlatform.commitRequest(24, "01").getReturnedValue())
			if (c == null && StockCell.UNLOCKED.equals(x.getSbh()) && List.of(x.getKwbh(), x.getTpbh(), "1", "1").equals(before.get(x.getKwbh())))
				c = x;
		assertEquals(240, before.size());
		// Request 26 with the bare cell and two false flags empties it; afterwards column 3 reads
		// "0" while column 2 keeps "1".
		assertTrue(JkPlatform.commitRequest(26, new Object[] { new StockCell(c.getKwbh()), false, false }).isSuccess());
		Map<Object, Vector<?>> after = compare("01");
		assertEquals(List.of(c.getKwbh(), c.getTpbh(), "1", "0"), after.get(c.getKwbh()));
		SwingUtilities.invokeAndWait(() -> {
			// CellCompare is an inner class of the pane and is given the rows read after the
			// change, in their order.
			CellStatusPane.CellCompare cc = csp.new CellCompare("01", new Vector<Object>(after.values()));
			JFrame f = new JFrame();
			f.add(cc);
			f.pack();
			// The update button also closes its window, so the frame is no longer displayable.
			find(cc, JButton.class, "以管理系统记录为准更新").doClick();
			assertFalse(f.isDisplayable());
		});
		// After the update, each row's two status columns agree, and the emptied cell holds its
		// pallet again.
		for (Vector<?> row : compare("01").values())
			assertEquals(row.get(2), row.get(3), row.toString());
		assertEquals(c.getTpbh(), ((StockCell) JkPlatform.commitRequest(25, c).getReturnedValue()).getTpbh());
	}

	@Test
	void waitingFeedbackIsContinued() throws Exception {
		// An inbound instruction on line 05 (a stacker of its own), numbers burnt until it is a fifth one: its feedback never comes.
		StockCell c = null;
		for (StockCell x : (StockCell[]) JkPlatform.commitRequest(24, "05").getReturnedValue())
			if (c == null && x.getZyl() == 0 && StockCell.UNLOCKED.equals(x.getSbh()))
				c = x;
		// A single template is submitted repeatedly; the server assigns each instruction its
		// number.
		Instruction i = new Instruction(0), mine = null;
		i.setType("入库");
		i.setTo(c);
		// Submits, finds the listed instruction to c, and, unless its number is a multiple of 5,
		// passes it to request 10 and tries again. For example, numbers 13 and 14 are passed on
		// and 15 is kept; a failing request 10 also ends the loop.
		do {
			assertTrue(JkPlatform.commitRequest(5, i).isSuccess());
			for (Object o : (List<?>) JkPlatform.commitRequest(4, null).getReturnedValue())
				if (c.equals(((Instruction) o).getTo()))
					mine = (Instruction) o;
		} while (mine.getNo() % 5 != 0 && JkPlatform.commitRequest(10, mine).isSuccess());
		String text = "指令" + mine.getNo() + "（";
		// Polls until request 61's text names the instruction as "指令N（".
		assertTrue(await(() -> JkPlatform.commitRequest(61, null).getReturnedValue().toString().contains(text)));

		JkPlatform p = new JkPlatform(root);
		Action a = DeviceJobsTest.item(p.createCzMenu(), "查看未完成状态反馈的指令信息 ...").getAction();
		List<String> texts = new ArrayList<String>();
		// The first step records column 0 of every row of the pending list and clicks 中断接续; the
		// second records the result message.
		runOnEdt(() -> a.actionPerformed(DeviceJobsTest.event(p)), d -> {
			JTable t = find(d, JTable.class);
			for (int r = 0; r < t.getRowCount(); r++)
				texts.add(t.getValueAt(r, 0).toString());
			find(d, AbstractButton.class, "中断接续").doClick();
		}, read(texts));
		assertTrue(texts.stream().anyMatch(x -> x.startsWith(text)), texts.toString());
		assertEquals("操作成功", texts.get(texts.size() - 1));
		// Once continued, the instruction leaves request 61's text and its inbound is completed:
		// the cell reads full.
		assertFalse(JkPlatform.commitRequest(61, null).getReturnedValue().toString().contains(text));
		assertEquals(1f, ((StockCell) JkPlatform.commitRequest(25, c).getReturnedValue()).getZyl());
	}

	/** The comparison rows (46) of a line by cell code, in their order. */
	static Map<Object, Vector<?>> compare(String line) {
		// A LinkedHashMap keeps the server's row order; rows are keyed by column 0, so a repeated
		// code would keep the last row.
		Map<Object, Vector<?>> rows = new LinkedHashMap<Object, Vector<?>>();
		for (Object o : (Vector<?>) JkPlatform.commitRequest(46, line).getReturnedValue())
			rows.put(((Vector<?>) o).get(0), (Vector<?>) o);
		return rows;
	}
}
