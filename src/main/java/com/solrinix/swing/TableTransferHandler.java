package com.solrinix.swing;

import com.solrinix.frame.client.MainPaneRoot;

import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.plaf.UIResource;

/**
 * Copies a table's rows and columns as text: cells as the table shows them, tab separated on the
 * clipboard and comma separated in a plain text file. Hidden columns (MainPaneRoot.isHideColumn)
 * and hidden rows (height 0) are left out. rows and cols are view indices; null means all.
 */
public class TableTransferHandler extends TransferHandler {
	private static final TableTransferHandler SINGLETON = new TableTransferHandler();

	private TableTransferHandler() {
	}

	/**
	 * Puts this handler on c. With null it is put on every table that gains the focus and still
	 * has the look and feel's default handler.
	 */
	public static void enableCopyTableCell(JComponent c) {
		if (c != null) {
			c.setTransferHandler(SINGLETON);
			return;
		}
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", e -> {
			if (e.getNewValue() instanceof JTable) {
				JTable t = (JTable) e.getNewValue();
				if (t.getTransferHandler() == null || t.getTransferHandler() instanceof UIResource)
					t.setTransferHandler(SINGLETON);
			}
		});
	}

	public int getSourceActions(JComponent c) {
		return COPY;
	}

	/** The selected cells; with row or column selection off, all columns or rows. */
	protected Transferable createTransferable(JComponent c) {
		JTable t = (JTable) c;
		int[] rows = t.getRowSelectionAllowed() ? t.getSelectedRows() : null;
		int[] cols = t.getColumnSelectionAllowed() ? t.getSelectedColumns() : null;
		if ((rows != null && rows.length == 0) || (cols != null && cols.length == 0))
			return null;
		return createTransferable(t, rows, cols, false);
	}

	public static Transferable createTransferable(JTable table, int[] rows, int[] cols, boolean withHeader) {
		return new StringSelection(toText(table, rows, cols, withHeader, '\t', "\n"));
	}

	/** Writes the cells comma separated, in the platform's default encoding; the stream stays open. */
	public static void convertToPlainText(JTable table, int[] rows, int[] cols, boolean withHeader, OutputStream os)
			throws IOException {
		Writer w = new OutputStreamWriter(os);
		w.write(toText(table, rows, cols, withHeader, ',', System.lineSeparator()));
		w.flush();
	}

	private static String toText(JTable table, int[] rows, int[] cols, boolean withHeader, char separator, String lineEnd) {
		if (rows == null)
			rows = all(table.getRowCount());
		if (cols == null)
			cols = all(table.getColumnCount());
		StringBuilder sb = new StringBuilder();
		for (int i = withHeader ? -1 : 0; i < rows.length; i++) {
			// Row -1 is the header.
			if (i >= 0 && table.getRowHeight(rows[i]) <= 0)
				continue;
			boolean first = true;
			for (int j = 0; j < cols.length; j++) {
				if (MainPaneRoot.isHideColumn(table, cols[j]))
					continue;
				String text;
				if (i < 0) {
					Object header = table.getColumnModel().getColumn(cols[j]).getHeaderValue();
					text = header != null ? header.toString() : "";
				} else
					text = TableCellSearch.getStringValueAt(table, rows[i], cols[j], table.getCellRenderer(rows[i], cols[j]));
				if (!first)
					sb.append(separator);
				first = false;
				// A value holding the separator, a quote or a line break is quoted, its quotes doubled.
				if (text.indexOf(separator) >= 0 || text.indexOf('"') >= 0 || text.indexOf('\n') >= 0)
					text = '"' + text.replace("\"", "\"\"") + '"';
				sb.append(text);
			}
			sb.append(lineEnd);
		}
		return sb.toString();
	}

	private static int[] all(int count) {
		int[] ret = new int[count];
		for (int i = 0; i < count; i++)
			ret[i] = i;
		return ret;
	}
}
