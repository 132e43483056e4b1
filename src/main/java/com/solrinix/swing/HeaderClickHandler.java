/*
 * Shared mouse listener for OrderableTable headers. A plain left click sorts rows by the clicked
 * column, and a double click on a column's resize margin fits that column's width; getInstance
 * creates the single instance lazily.
 */
package com.solrinix.swing;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

class HeaderClickHandler extends MouseAdapter {
	private static HeaderClickHandler singleton;

	private HeaderClickHandler() {
	}

	static MouseAdapter getInstance() {
		return (singleton != null) ? singleton : (singleton = new HeaderClickHandler());
	}

	/**
	 * 双击列头使列按最合适的大小调整，单击列头使数据行按该列排序。
	 * 
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
		// Holding Ctrl or Alt suppresses both actions, and the header's table must be an
		// OrderableTable or the cast fails.
		if (SwingUtilities.isLeftMouseButton(e) && (e.getModifiers() & InputEvent.CTRL_MASK + InputEvent.ALT_MASK) == 0) {
			OrderableTable table = (OrderableTable) ((JTableHeader) e.getSource()).getTable();
			int col = table.getColumnModel().getColumnIndexAtX(e.getX()), c = getResizingColumn(table, col, e.getPoint());
			if (c >= 0 && e.getClickCount() == 2)
				table.adaptColWidthOnCell(c);
			else if (c < 0 && e.getClickCount() == 1)
				table.sortColumnOnModel(col);
		}
	}

	private int getResizingColumn(JTable table, int column, Point p) {
		// Select resizing cols by hit in resize margin
		if (column > -1) {
			Rectangle r = table.getTableHeader().getHeaderRect(column);
			r.grow(-3, 0);
			// The header rectangle is shrunk by 3 pixels on each side. For example, x 100 and
			// width 80 leave 103 to 176 with midpoint 140: a click at 101 gives column - 1 (the
			// previous column's border), 178 gives column, and 150 gives -1.
			int midPoint = r.x + r.width / 2;

			return (r.contains(p)) ? -1 : ((p.x < midPoint) ? column - 1 : column);
		} else
			return column;
	}
}
