/*
 * Exports a table to an .xls file with TableDataSaveToExcel.writeTableData and reads it back with
 * jxl, checking the header row, the text cells, and that numeric values come back as number cells.
 */
package com.solrinix.frame.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.solrinix.swing.OrderableTable;
import com.solrinix.swing.RWTableModel;

import java.io.File;
import java.nio.file.Path;

import javax.swing.table.TableColumn;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Excel export as TableCopyAction starts it; jxl reads the cells back. */
class TableDataSaveToExcelTest {

	@Test
	void writesTextAndNumberCells(@TempDir Path dir) throws Exception {
		OrderableTable table = new OrderableTable(new RWTableModel(new Object[][] {
				{ "螺栓", 1.5, "x" }, { "abc", 20, "y" } }, new Object[] { "名称", "数量", "密码" }));
		// A hidden column (width 0) is not exported.
		TableColumn hidden = table.getColumnModel().getColumn(2);
		hidden.setMinWidth(0);
		hidden.setMaxWidth(0);
		// The file goes in JUnit's temporary directory, which is removed after the test.
		File f = dir.resolve("出库.xls").toFile();

		TableDataSaveToExcel.writeTableData(f, "出库", table, null, null, true);

		Workbook book = Workbook.getWorkbook(f);
		try {
			Sheet sheet = book.getSheet("出库");
			// Two columns because the width-0 column is skipped, and three rows: the header plus
			// the two data rows.
			assertEquals(2, sheet.getColumns());
			assertEquals(3, sheet.getRows());
			assertEquals("名称", sheet.getCell(0, 0).getContents());
			assertEquals("数量", sheet.getCell(1, 0).getContents());
			assertEquals("螺栓", sheet.getCell(0, 1).getContents());
			assertEquals(1.5, assertInstanceOf(NumberCell.class, sheet.getCell(1, 1)).getValue());
			assertEquals("abc", sheet.getCell(0, 2).getContents());
			// The Integer 20 is written as a number, so jxl reads it back as the double 20.0.
			assertEquals(20.0, assertInstanceOf(NumberCell.class, sheet.getCell(1, 2)).getValue());
		} finally {
			// Closing in finally releases the workbook even when an assertion fails.
			book.close();
		}
	}
}
