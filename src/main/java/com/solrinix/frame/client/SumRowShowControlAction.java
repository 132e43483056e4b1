/*
 * Check-box menu listener that passes the item's checked state to setOnlyShowSumRows on the main
 * table of the enclosing MainPaneRoot; getInstance builds a new listener on each call.
 */
package com.solrinix.frame.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

class SumRowShowControlAction implements ActionListener {
	public void actionPerformed(ActionEvent e) {
		JCheckBoxMenuItem mi = (JCheckBoxMenuItem) e.getSource();
		MainPaneRoot mainPane = (MainPaneRoot) ColoumnVisibleSetAction.getAncestorOfClass(MainPaneRoot.class, mi);
		// With no MainPaneRoot above the menu item the lookup gives null and the click is ignored.
		if (mainPane != null) {
			mainPane.getMainTable().setOnlyShowSumRows(mi.isSelected());
		}
	}

	private SumRowShowControlAction() {}

	public static ActionListener getInstance() {
		return new SumRowShowControlAction();
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
	}
}
