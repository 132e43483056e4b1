/*
 * Asks the user for a new locked-column count for the table of the enclosing MainPaneRoot and
 * applies it through the pane. The prompt shows the current count. Cancel does nothing, an empty
 * entry means zero, and text that is not a number is ignored. Nothing happens unless the main
 * table is a RowIndexTable.
 */
package com.solrinix.frame.client;

import com.solrinix.swing.RowIndexTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * 
 * 锁定列
 */
class ColoumnLockAction implements ActionListener {
	public static ActionListener getInstance() {
		return new ColoumnLockAction();
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
	}

	public void actionPerformed(ActionEvent e) {
		MainPaneRoot mainPane = (MainPaneRoot) ColoumnVisibleSetAction.getAncestorOfClass(
				MainPaneRoot.class, (Component) e.getSource());
		if (mainPane == null || !(mainPane.getMainTable() instanceof RowIndexTable))
			return;
		RowIndexTable target = (RowIndexTable) mainPane.getMainTable();
		// The input dialog is owned by the scroll pane that encloses the source.
		String value = JOptionPane.showInputDialog(ColoumnVisibleSetAction.getAncestorOfClass(
				JScrollPane.class, (Component) e.getSource()),
				Messages.getString("ColoumnLockAction.currentLocked")
						+ target.getLockedColumns()
						+ Messages.getString("ColoumnLockAction.newLockTip"));
		if (value == null) { // 取消入没有输入即什么也不做
			return;
		}
		try {
			value = value.trim();
			// Integer.decode also reads hex and octal: "0x3" and "#3" give 3, and "010" gives 8.
			Integer now = (value.length() > 0) ? Integer.decode(value)
					: new Integer(0);			
			// Negative values and the current count are ignored, so setLockedColumns runs only on
			// a real change.
			if ((target.getLockedColumns() != now.intValue()) && (now.intValue() >= 0) )
				mainPane.setLockedColumns(now);				
			
		} catch (NumberFormatException _e) {
			return; // 数字格式不对,忽略入输入
		}
	}
}
