package com.solrinix.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Mouse listener on the header of a HeaderTable: a popup trigger on the index
 * column header shows the properties menu of the parent RowIndexTable.
 */
class HeaderMouseClickLnr extends MouseAdapter {
	private HeaderMouseClickLnr() {
	}

	/**
	 * One stateless instance is shared by all header tables.
	 */
	static HeaderMouseClickLnr single = new HeaderMouseClickLnr();

	// The popup trigger comes with the press on X11 and with the release on Windows.
	public void mousePressed(MouseEvent e) {
		mouseReleased(e);
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			processRightMouseSingleClick(e);
		}
	}

	private void processRightMouseSingleClick(MouseEvent e) {
		JTableHeader hdr = (JTableHeader) e.getSource();
		// Only the index column (0) or a point beyond all columns (-1) opens the menu.
		if (hdr.columnAtPoint(e.getPoint()) > 0)
			return;

		HeaderTable ht = (HeaderTable) hdr.getTable();
		JTable parentTable = ht.parent;
		if (parentTable instanceof RowIndexTable) {
			JPopupMenu pm = ((RowIndexTable) parentTable).getPropertiesMenu();
			// An empty menu is not shown.
			if (pm != null && pm.getComponentCount() > 0)
				pm.show(ht.getTableHeader(), e.getX(), e.getY());
		}
	}
}
