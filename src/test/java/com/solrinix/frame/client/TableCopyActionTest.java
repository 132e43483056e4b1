/*
 * Copies the selected rows of an OrderableTable through TableCopyAction and reads the result back
 * from the JVM clipboard, checking that a width-0 column is dropped and that Shift puts a header
 * line first.
 */
package com.solrinix.frame.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solrinix.swing.OrderableTable;
import com.solrinix.swing.RWTableModel;
import com.solrinix.util.ZCToolKits;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;

import javax.swing.table.TableColumn;

import org.junit.jupiter.api.Test;

/** TableCopyAction puts the selected rows on the clipboard as tab-separated text. */
class TableCopyActionTest {

	/**
	 * Fires the action with the table as source and the given modifiers, then reads the clipboard
	 * back as a string.
	 */
	private static String copy(OrderableTable table, int modifiers) throws Exception {
		TableCopyAction.getInstance(TableCopyAction.COMMAND_COPY_SELECTED_ROWS)
				.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, null, modifiers));
		return (String) ZCToolKits.getJVMClipboard().getData(DataFlavor.stringFlavor);
	}

	@Test
	void copiesSelectedRowsAsText() throws Exception {
		OrderableTable table = new OrderableTable(new RWTableModel(new Object[][] {
				{ "螺栓", 1.5, "x" }, { "螺母", 2, "y" }, { "a,b", 30, "z" } }, new Object[] { "名称", "数量", "密码" }));
		// Pinning the width to 0 hides 密码, so its x, y and z never reach the text.
		TableColumn hidden = table.getColumnModel().getColumn(2);
		hidden.setMinWidth(0);
		hidden.setMaxWidth(0);
		table.setRowSelectionInterval(0, 0);
		table.addRowSelectionInterval(2, 2);

		// Only rows 0 and 2 are copied, each ending in a newline; the comma in a,b is kept as is,
		// and 1.5 and 30 appear as their string forms.
		assertEquals("螺栓\t1.5\na,b\t30\n", copy(table, 0));
		// With Shift the header comes first.
		assertEquals("名称\t数量\n螺栓\t1.5\na,b\t30\n", copy(table, ActionEvent.SHIFT_MASK));
	}
}
