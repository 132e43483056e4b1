/*
 * Checks the rows that TableSumSupport.enableAutoSum adds to a DefaultTableModel, and its sumValue
 * helper. With group columns it adds one subtotal row after each group and a total row at the end;
 * with only sum columns it adds just the total. The totals follow rows added or replaced later.
 * The rows helper prints each row as "first=second" and marks rows of type SumRowData with "*", so
 * a whole table compares as one string.
 */
package com.zaldeza.swing.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zaldeza.frame.client.Messages;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/** TableSumSupport's subtotal and total rows, summed with MultiPartNumber. */
class TableSumSupportTest {

	private static String rows(DefaultTableModel tm) {
		StringBuilder sb = new StringBuilder();
		for (Object row : tm.getDataVector()) {
			Vector v = (Vector) row;
			sb.append(row instanceof SumRowData ? "*" : "").append(v.get(0)).append('=').append(v.get(1)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	void groupSubtotalsAndTotal() {
		// Mixed strings, an Integer and an empty string: A gives 1 + 2.5 = 3.5, B gives 4 with ""
		// adding nothing, and the total is 3.5 + 4 = 7.5.
		DefaultTableModel tm = new DefaultTableModel(new Object[][] {
				{ "A", "1" }, { "A", "2.5" }, { "B", 4 }, { "B", "" } }, new Object[] { "group", "qty" });
		TableSumSupport.enableAutoSum(tm, new int[] { 0 }, new int[] { 1 });
		String total = "*" + Messages.getString("TableSumSupport.total");
		assertEquals("A=1 A=2.5 *A=3.5 B=4 B= *B=4 " + total + "=7.5", rows(tm));

		// A new row is summed in when the model changes.
		tm.addRow(new Object[] { "C", "0.5" });
		// Adding C makes a new group with subtotal 0.5 and raises the total to 8.0, printed with
		// its decimal part.
		assertEquals("A=1 A=2.5 *A=3.5 B=4 B= *B=4 C=0.5 *C=0.5 " + total + "=8.0", rows(tm));
	}

	@Test
	void totalIsRecountedWhenAllDataChanges() {
		DefaultTableModel tm = new DefaultTableModel(new Object[][] { { "A", "1" }, { "B", "2" } }, new Object[] { "name", "qty" });
		// Only a sum column is given and no group column, so no subtotal rows appear, just the
		// total.
		TableSumSupport.enableAutoSum(tm, new int[] { 1 });
		String total = "*" + Messages.getString("TableSumSupport.total");
		// all rows changed, then the data replaced: each row is counted once
		tm.fireTableDataChanged();
		// The total is still 1 + 2 = 3 after the change event, not a second sum of the same rows
		// or of the total row.
		assertEquals("A=1 B=2 " + total + "=3", rows(tm));
		tm.setDataVector(new Object[][] { { "C", "4" }, { "D", "5" } }, new Object[] { "name", "qty" });
		assertEquals("C=4 D=5 " + total + "=9", rows(tm));
	}

	@Test
	void multiPartValuesAddPartByPart() {
		// Values split by "/" add part by part: 2+1 and 10+5 give "3/15". A single value adds to
		// the first part only, so "2" and "1/5" give "3/5"; null counts as nothing, and a
		// non-number throws.
		assertEquals("3/15", TableSumSupport.sumValue("2/10", "1/5").toString());
		assertEquals("3/5", TableSumSupport.sumValue("2", "1/5").toString());
		assertEquals("1.5", TableSumSupport.sumValue(null, "1.5").toString());
		assertThrows(NumberFormatException.class, () -> TableSumSupport.sumValue("1", "x"));
	}
}
