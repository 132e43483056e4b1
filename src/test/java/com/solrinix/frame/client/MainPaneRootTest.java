/*
 * Tests MainPaneRoot table jobs that need no server. show fills a pane with three rows, hides the
 * 密码 column and displays it in a frame that is disposed after each test. Context menu actions are
 * reached through getContextMenu with the table set as invoker: component 0 is the sum-only
 * switch, component 1 the export menu, and the last component the graph action. Modal dialogs such
 * as the file chooser and the print preview are handled by steps passed to runOnEdt.
 */
package com.solrinix.frame.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stub.Dialogs.find;
import static stub.Dialogs.findAll;
import static stub.Dialogs.runOnEdt;

import com.solrinix.graphics.BarChartMaker;
import com.solrinix.graphics.line.BreakLineMaker;
import com.solrinix.swing.ComboItem;
import com.solrinix.swing.ZCButton;
import com.solrinix.tools.sreport.data.BodyTitle;
import com.solrinix.tools.sreport.print.PrintPreview;
import com.zaldeza.swing.table.TableSumSupport;

import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Table-pane jobs that need no server: context menu, export, sum rows, graph, print preview. */
class MainPaneRootTest {
	/**
	 * Each ComboItem pairs a field code with the caption that export and print use as the column
	 * name.
	 */
	private static final Object[] COLUMNS = { new ComboItem("mc", "名称"), new ComboItem("sl", "数量"),
			new ComboItem("mm", "密码") };

	private JFrame frame;

	@AfterEach
	void close() throws Exception {
		if (frame != null)
			SwingUtilities.invokeAndWait(frame::dispose); // with the dialogs it owns
	}

	/** rows A 1, A 2, B 4 with the 密码 column hidden, shown in a frame. */
	private <P extends MainPaneRoot> P show(P p) {
		for (Object[] r : new Object[][] { { "A", 1, "x" }, { "A", 2, "y" }, { "B", 4, "z" } })
			p.addRow(new Vector(Arrays.asList(r)), false);
		// Hidden here, so export and preview show only 名称 and 数量.
		p.hideColumn("mm");
		frame = new JFrame();
		frame.add(p);
		frame.pack();
		frame.setVisible(true);
		return p;
	}

	/** The context menu, as if opened on the table. */
	private static JPopupMenu menu(MainPaneRoot p) {
		JPopupMenu menu = p.getContextMenu(null);
		// Setting the invoker lets the menu actions find the table, as if the menu had popped up
		// over it.
		menu.setInvoker(p.getMainTable());
		return menu;
	}

	private static String rows(JTable t) {
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < t.getRowCount(); r++)
			for (int c = 0; c < t.getColumnCount(); c++)
				sb.append(c == 0 ? r == 0 ? "" : "|" : " ").append(t.getValueAt(r, c));
		return sb.toString();
	}

	@Test
	void replaceFieldReplacesTheFieldAndItsQualifiedForms() {
		MainPaneRoot p = new MainPaneRoot(new Object[] { "a", "tt.abc", "abc" }, "T", null);
		// Both "abc" and "tt.abc" are replaced, counted as 2; "a" is left as is.
		assertEquals(2, p.replaceField("abc", "X"));
		assertEquals("a,X,X", p.getFieldList());
	}

	@Test
	void exportsVisibleColumnsToCsv(@TempDir Path dir) throws Exception {
		MainPaneRoot p = show(new MainPaneRoot(COLUMNS, "T", null));
		JMenu export = (JMenu) menu(p).getComponent(1);
		JMenuItem all = Arrays.stream(export.getMenuComponents()).map(JMenuItem.class::cast)
				.filter(m -> "6".equals(m.getAction().getValue("ActionCommandKey"))).findFirst().get();
		File f = dir.resolve("物料.csv").toFile();
		// The chooser is answered inside the modal dialog, so the export writes to the temp file.
		runOnEdt(all::doClick, d -> {
			JFileChooser fc = find(d, JFileChooser.class);
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
		// The file has a caption header and the two visible columns only.
		assertEquals(List.of("名称,数量", "A,1", "A,2", "B,4"), Files.readAllLines(f.toPath()));
	}

	@Test
	void onlySumRowsHidesDetailRows() {
		MainPaneRoot p = show(new MainPaneRoot(COLUMNS, "T", null));
		// Groups by column 0 and sums column 1, giving six rows: A 1, A 2, sum 3, B 4, sum 4, and
		// total 7.
		TableSumSupport.enableAutoSum(p.getMainTableModel(), new int[] { 0 }, new int[] { 1 });
		JTable t = p.getMainTable();
		((JCheckBoxMenuItem) menu(p).getComponent(0)).doClick();
		int h = t.getRowHeight();
		// Only-sums sets detail rows to height 0, and the sum rows keep h; the total in row 5 is
		// 1+2+4=7.
		assertEquals(List.of(0, 0, h, 0, h, h), heights(t));
		assertEquals("7", t.getValueAt(5, 1).toString());
		((JCheckBoxMenuItem) menu(p).getComponent(0)).doClick();
		// A second click restores all six rows to full height.
		assertEquals(Collections.nCopies(6, h), heights(t));
	}

	private static List<Integer> heights(JTable t) {
		Integer[] h = new Integer[t.getRowCount()];
		for (int r = 0; r < h.length; r++)
			h[r] = t.getRowHeight(r);
		return Arrays.asList(h);
	}

	@Test
	void graphDrawsNumericColumnAsBarsAndLine() throws Exception {
		MainPaneRoot p = show(new MainPaneRoot(COLUMNS, "T", null));
		JPopupMenu menu = menu(p);
		JMenuItem mi = (JMenuItem) menu.getComponent(menu.getComponentCount() - 1);
		ShowGraphAction g = (ShowGraphAction) mi.getAction();
		SwingUtilities.invokeAndWait(mi::doClick);
		SwingUtilities.invokeAndWait(() -> {
			// column field 名称 (the first); data item 数量, the only numeric column
			assertEquals("名称", g.cbXzd.getSelectedItem().toString());
			// All data items are selected; only 数量 is numeric.
			g.cbSjx.setSelectedObjects(g.cbSjx.getAllItems());
			((ZCButton) g.cmdShowGraph).setMultiClickThreshhold(0); // the button drops a second click within 300 ms
			g.cmdShowGraph.doClick();
			// One bar per 名称 value, A and B.
			assertEquals(2, ((BarChartMaker) g.graph.getShapeMaker(0)).getBarCount());
			Collections.list(g.bgGraphType.getElements()).get(1).setSelected(true);
			g.cmdShowGraph.doClick();
		});
		BreakLineMaker line = (BreakLineMaker) g.graph.getShapeMaker(0);
		// The line's points are A's 1+2 and B's 4.
		assertEquals(List.of(3.0, 4.0), Arrays.stream(line.getPoints()).map(Point2D::getY).collect(Collectors.toList()));
	}

	@Test
	void graphPageValueSumsEveryRowHoldingIt() throws Exception {
		MainPaneRoot p = show(new MainPaneRoot(COLUMNS, "T", null));
		// Gives row 1 an equal but distinct "A", so the page filter below must match by equals.
		p.getMainTableModel().setValueAt(new String("A"), 1, 0); // equal to row 0's value, not the same object, as when loaded
		JPopupMenu menu = menu(p);
		JMenuItem mi = (JMenuItem) menu.getComponent(menu.getComponentCount() - 1);
		ShowGraphAction g = (ShowGraphAction) mi.getAction();
		SwingUtilities.invokeAndWait(mi::doClick);
		SwingUtilities.invokeAndWait(() -> {
			g.cbSjx.setSelectedObjects(g.cbSjx.getAllItems());
			Collections.list(g.bgGraphType.getElements()).get(1).setSelected(true);
			g.cbYzd.setSelectedIndex(1); // page field 名称
			g.cbYzdDyz.setSelectedItem("A");
			((ZCButton) g.cmdShowGraph).setMultiClickThreshhold(0);
			// With page value A, the line holds A's rows only.
			g.cmdShowGraph.doClick();
		});
		BreakLineMaker line = (BreakLineMaker) g.graph.getShapeMaker(0);
		// Both A rows are summed: 1+2 gives 3.0.
		assertEquals(List.of(3.0), Arrays.stream(line.getPoints()).map(Point2D::getY).collect(Collectors.toList()));
	}

	@Test
	void printTitleOfPlainColumnFollowedByItsGroup() {
		// The caption "数量 单价" makes a group 数量 holding the sub column 单价, placed after the plain
		// column 数量.
		MainPaneRoot p = new MainPaneRoot(new Object[] { new ComboItem("sl", "数量"), new ComboItem("dj", "数量 单价") }, "T", null);
		List<?> title = p.createReportTitle();
		assertEquals(2, title.size());
		assertEquals("单价", ((BodyTitle) ((BodyTitle) title.get(1)).getSubTitles().get(0)).getCaption());
	}

	@Test
	void printPreviewShowsTitleColumnsAndRows() throws Exception {
		MainPaneRoot p = show(new MainPaneRoot(COLUMNS, "T", null));
		p.setReportTitle("物料");
		JDialog d = preview(p::doPrint);
		JTable t = find(d, JTable.class);
		assertEquals("名称 数量", t.getColumnName(0) + " " + t.getColumnName(1));
		assertEquals("A 1|A 2|B 4", rows(t));
		assertEquals("物料", find(d, JLabel.class).getText());
	}

	@Test
	void masterDetailPrintHeadsWithSelectedRow() throws Exception {
		MainDetailPane p = new MainDetailPane(COLUMNS, "T", null) {
		};
		DetailPane mx = new DetailPane(new Object[] { new ComboItem("wz", "位置"), new ComboItem("sl", "数量") }, null, null);
		p.setMx(mx);
		// Row 1 (A, 2) is selected, so the print heading shows its values as 名称：A and 数量：2.
		show(p).getMainTable().setRowSelectionInterval(1, 1);
		mx.addRow(new Vector(List.of("01-02", 2)), false);
		JDialog d = preview(p::doMainDetailPrint);
		assertEquals("01-02 2", rows(find(d, JTable.class)));
		List<String> labels = findAll(d, JLabel.class).stream().map(JLabel::getText).collect(Collectors.toList());
		assertTrue(labels.containsAll(List.of("名称：A", "数量：2")), labels.toString());
	}

	/** Runs print on the event thread, returns its modal preview and closes it afterwards. */
	private static JDialog preview(Runnable print) throws Exception {
		// The step takes the modal preview and disposes it, so runOnEdt can return; the cast fails
		// the test if another dialog appears. The disposed dialog's components are still read
		// afterwards.
		List<JDialog> shown = new ArrayList<JDialog>();
		runOnEdt(print, d -> {
			shown.add((PrintPreview) d);
			d.dispose();
		});
		return shown.get(0);
	}
}
