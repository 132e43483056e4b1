/*
 * Handles a menu action that asks the user for the main table's visible row count and applies it
 * to the enclosing MainPaneRoot. Input is taken from a JOptionPane dialog and parsed with
 * Integer.decode.
 */
package com.solrinix.frame.client;

import com.solrinix.swing.OrderableTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

class TableRowCntAction implements ActionListener {
    public static ActionListener getInstance() {
        return new TableRowCntAction();
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {

    }

    public void removePropertyChangeListener(PropertyChangeListener l) {

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        MainPaneRoot mainPane = (MainPaneRoot) ColoumnVisibleSetAction.getAncestorOfClass(MainPaneRoot.class,
                (Component) e.getSource());
        if (mainPane == null)
            return;

        OrderableTable target = mainPane.getMainTable();

        String value = JOptionPane.showInputDialog(
                ColoumnVisibleSetAction.getAncestorOfClass(JScrollPane.class, (Component) e.getSource()),
                Messages.getString("TableRowCntAction.tip") //$NON-NLS-1$
                        + Messages.getString("TableRowCntAction.currentSet") + target.getVisibleRowCount() //$NON-NLS-1$
                        + Messages.getString("TableRowCntAction.newSetTip")); //$NON-NLS-1$
        // A cancelled dialog returns null, and nothing changes.
        if (value == null)
            return;
        try {
            value = value.trim();
            // Blank input means 0; decode also accepts hex such as "0x10" (16) and leading-zero
            // octal, so "010" means 8.
            Integer now = (value.length() > 0) ? Integer.decode(value) : new Integer(0);
            // The count is applied only when it differs from the current one and is not negative;
            // unparsable text is silently ignored.
            if (target.getVisibleRowCount() != now.intValue() && now.intValue() >= 0) {
                mainPane.setVisibleRowCnt(now);
            }
        } catch (NumberFormatException nfe) {

        }
    }
}
