/*
 * Checks OrderableTable's sorting with the smartSort UI default on, its row heights when only sum
 * rows are shown, TableCellSearch's Ctrl+F popup, and the yellow label that sums selected numeric
 * cells. smartSort is a global UIManager entry, so each test sets it and close clears it, keeping
 * one test's setting out of the next; close also disposes the frame when a test made one.
 */
package com.solrinix.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zaldeza.swing.table.SumRowData;

import java.awt.Component;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SizeSequence;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * OrderableTable's smart sort (StringKit.compareStringNumber), selection sum (StringKit.sumDecimal)
 * and hidden rows, and the search in a table (TableCellSearch).
 */
class OrderableTableTest {
	private JFrame frame;

	@AfterEach
	void close() {
		UIManager.put("OrderableTable.smartSort", null);
		if (frame != null)
			frame.dispose();
	}

	/**
	 * Joins a column's view values with single spaces, so an empty cell shows up as an extra
	 * space.
	 */
	private static String column(OrderableTable t, int col) {
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < t.getRowCount(); r++)
			sb.append(r > 0 ? " " : "").append(t.getValueAt(r, col));
		return sb.toString();
	}

	@Test
	void sortsNumbersAsNumbersAndTextAsText() {
		UIManager.put("OrderableTable.smartSort", Boolean.TRUE);
		OrderableTable t = new OrderableTable(new RWTableModel(new Object[][] {
				{ "10", "x10" }, { "9", "x9" }, { "", "x2" }, { "-1.5", "x100" } }, new Object[] { "qty", "code" }));
		// The first sort of a column is ascending, with the blank first and then numbers by value,
		// so -1.5 comes before 9 and 10.
		t.sortColumnOnModel(0);
		assertEquals(" -1.5 9 10", column(t, 0));
		// Sorting the same column again reverses the order.
		t.sortColumnOnModel(0);
		assertEquals("10 9 -1.5 ", column(t, 0));
		// code holds text, so it sorts as strings: x10, x100, x2, x9.
		t.sortColumnOnModel(1);
		assertEquals("x10 x100 x2 x9", column(t, 1));
	}

	@Test
	void numberColumnWithTextIsSortedAsText() {
		UIManager.put("OrderableTable.smartSort", Boolean.TRUE);
		OrderableTable t = new OrderableTable(new RWTableModel(new Object[][] {
				{ "10" }, { "9" }, { "1-2" } }, new Object[] { "no" }));
		// 1-2 is not a number, so the whole column compares as text, where 1-2 < 10 < 9.
		t.sortColumnOnModel(0);
		assertEquals("1-2 10 9", column(t, 0));
	}

	@Test
	void reSortOfColumnThatGainedTextTurnsTheOrder() {
		UIManager.put("OrderableTable.smartSort", Boolean.TRUE);
		RWTableModel tm = new RWTableModel(new Object[][] { { "10" }, { "9" }, { "2" } }, new Object[] { "no" });
		OrderableTable t = new OrderableTable(tm);
		t.sortColumnOnModel(0);
		assertEquals("2 9 10", column(t, 0));
		// Now text: the second sort compares as text, and descending.
		tm.setValueAt("1-2", 0, 0);
		// As text, 1-2 < 10 < 9, and this second sort is descending, which gives 9 10 1-2.
		t.sortColumnOnModel(0);
		assertEquals("9 10 1-2", column(t, 0));
	}

	@Test
	void newRowsAreLookedAtAgain() {
		UIManager.put("OrderableTable.smartSort", Boolean.TRUE);
		RWTableModel tm = new RWTableModel(new Object[][] { { "x" }, { "y" } }, new Object[] { "no" });
		OrderableTable t = new OrderableTable(tm);
		t.sortColumnOnModel(0);
		// The next query's rows hold numbers.
		tm.setDataVector(new Object[][] { { "10" }, { "9" }, { "2" } });
		// The new data is examined again and the direction starts over, so this sort is ascending
		// and numeric; comparing as text would put 10 before 2.
		t.sortColumnOnModel(0);
		assertEquals("2 9 10", column(t, 0));
	}

	@Test
	void onlySumRowsWithoutTheRowModel() {
		RWTableModel tm = new RWTableModel(new Object[][] { { "a" }, { "b" }, { "c" } }, new Object[] { "no" });
		SumRowData sum = new SumRowData(1);
		sum.set(0, "合计");
		// The model rows are now a, 合计, b, c, with the sum row at index 1.
		tm.insertRow(1, sum);
		// JTable's row model refused, as where reflection on it is not allowed
		OrderableTable t = new OrderableTable(tm) {
			@Override
			protected SizeSequence getRowModel() throws IllegalAccessException {
				throw new IllegalAccessException();
			}
		};
		int h = t.getRowHeight();
		t.setOnlyShowSumRows(true);
		// Even with the row model refused, only the sum row keeps the normal height h, and every
		// other row is shrunk to 1.
		assertEquals(List.of(1, h, 1, 1), List.of(t.getRowHeight(0), t.getRowHeight(1), t.getRowHeight(2), t.getRowHeight(3)));
		t.setOnlyShowSumRows(false);
		// Outside that mode, a height of 0 is still stored as 1.
		t.setRowHeight(1, 0);
		assertEquals(1, t.getRowHeight(1));
	}

	@Test
	void searchGoesOnThroughTheSelectedRows() throws Exception {
		OrderableTable t = new OrderableTable(new RWTableModel(new Object[][] {
				{ "x" }, { "m" }, { "x" }, { "m" }, { "x" }, { "m" }, { "x" }, { "x" } }, new Object[] { "no" }));
		frame = new JFrame();
		frame.add(new JScrollPane(t));
		frame.pack();
		frame.setVisible(true);
		List<Integer> found = new ArrayList<Integer>();
		SwingUtilities.invokeAndWait(() -> {
			t.changeSelection(0, 0, false, false);
			t.changeSelection(7, 0, false, true); // every row selected
			TableCellSearch.SINGLETON.actionPerformed(new ActionEvent(t, ActionEvent.ACTION_PERFORMED, null)); // Ctrl+F
			// The search field is the first component of the popup the action opened as the
			// current menu path.
			JTextField field = (JTextField) ((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponent(0);
			field.setText("m");
			// Each Enter goes to the next match among the selected rows, moving up from the lead
			// at 7: rows 5, 3, then 1.
			for (int i = 0; i < 3; i++) {
				for (KeyListener l : field.getKeyListeners())
					l.keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
				found.add(t.getSelectionModel().getLeadSelectionIndex());
			}
			MenuSelectionManager.defaultManager().clearSelectedPath();
		});
		assertEquals(List.of(5, 3, 1), found);
		// Searching moves the lead but keeps all 8 rows selected.
		assertEquals(8, t.getSelectedRowCount());
	}

	/** The yellow label OrderableTable puts over the header, or null. */
	private JLabel sumLabel() {
		// The label is looked for in the layered pane, where it lies above the table.
		for (Component c : frame.getLayeredPane().getComponents())
			if (c instanceof JLabel && Color.yellow.equals(c.getBackground()))
				return (JLabel) c;
		return null;
	}

	@Test
	void sumsSelectedNumbers() {
		RWTableModel tm = new RWTableModel(new Object[][] {
				{ "1.5" }, { "2.25" }, { "" }, { null }, { "4" }, { "-4" }, { "abc" } }, new Object[] { "qty" });
		tm.setColumnClass(0, Double.class);
		OrderableTable t = new OrderableTable(tm);
		frame = new JFrame();
		frame.add(new JScrollPane(t));
		frame.pack();
		t.setColumnSelectionInterval(0, 0);

		t.setRowSelectionInterval(0, 2);
		// Rows 0 to 2 hold 1.5, 2.25 and a blank, and the blank is skipped, so 1.5 + 2.25 = 3.75.
		assertEquals("3.75", sumLabel().getText());
		// Blanks only: nothing was summed, so no label.
		t.setRowSelectionInterval(2, 3);
		assertNull(sumLabel());
		// A sum that comes to 0 is still shown.
		t.setRowSelectionInterval(4, 5);
		assertEquals("0", sumLabel().getText());
		// A non-number in the selection: no new sum; the last label stays.
		t.setRowSelectionInterval(5, 6);
		assertEquals("0", sumLabel().getText());
	}
}
