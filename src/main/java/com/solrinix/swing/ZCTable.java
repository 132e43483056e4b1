/*
 * Locks the first column of a table that sits in a JScrollPane by showing it in a one-column table
 * placed in the scroll pane's row header, while the same column in the main table is shrunk to
 * zero width. The header table shares the main table's model and its row and column selection
 * models, so selection moves in both together. A non-null hdrTable is the locked state, and
 * tableChanged rebuilds the header table after a header-row event so it follows structure changes.
 */
package com.solrinix.swing;

import java.awt.Dimension;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

@SuppressWarnings("serial")
public class ZCTable extends com.solrinix.swing.OrderableTable {

    /**
     * Exists only while the first column is locked; unlocking sets it back to null.
     */
    protected JTable hdrTable;

    /**
     * Resizable flag of the locked column before locking forces it off; unlocking restores it.
     */
    private boolean firstColumnResizable;

    public ZCTable() {
        this(null, null, null);
    }

    public ZCTable(TableModel tm, TableColumnModel cm, ListSelectionModel sm) {
        super(tm, cm, sm);
    }

    public ZCTable(TableModel tm, TableColumnModel cm) {
        this(tm, cm, null);
    }

    public ZCTable(TableModel tm) {
        this(tm, null, null);
    }

    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        // Unlock then lock again to rebuild the header table from the new structure; the unlock
        // must run first because it reads the old hdrTable.
        if (isFirstColumnLocked() && e != null && e.getFirstRow() == TableModelEvent.HEADER_ROW && e.getType() != -2) {
            setFirstColumnLocked(false);
            setFirstColumnLocked(true);
        }
    }

    /**
     * Does nothing if already in the requested state, and throws if the table is not yet inside a
     * JScrollPane; the empty-column check comes after that, so a table with no columns still needs
     * the scroll pane.
     */
    public synchronized void setFirstColumnLocked(boolean b) {
        if (isFirstColumnLocked() == b) {
            return;
        }

        JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        if (scrollPane == null) {
            throw new IllegalStateException("No JScrollPane containes the table");
        }

        TableColumnModel clm = getColumnModel();
        if (clm.getColumnCount() < 1) {
            return;
        }

        if (b) { //显示锁定列（第一列）
            hdrTable = new ZCTable(getModel());
            hdrTable.setAutoscrolls(false);
            // Strips every column after index 0, leaving only the first one to show in the row
            // header.
            while (hdrTable.getColumnModel().getColumnCount() > 1) {
                hdrTable.getColumnModel().removeColumn(hdrTable.getColumnModel().getColumn(1));
            }

            TableColumn lockedCol = hdrTable.getColumnModel().getColumn(0);
            lockedCol.setWidth(clm.getColumn(0).getWidth()); //设置锁定列的宽度
            lockedCol.setPreferredWidth(lockedCol.getWidth());

            firstColumnResizable = lockedCol.getResizable();
            lockedCol.setResizable(false); //锁定列不可改变列宽

            hdrTable.setSelectionModel(getSelectionModel()); //锁定行联动选择
            hdrTable.getColumnModel().setSelectionModel(getColumnModel().getSelectionModel());

            //设置锁定列的视口大小
            hdrTable.setPreferredScrollableViewportSize(new Dimension(lockedCol.getWidth() + clm.getColumnMargin() / 2, 0));

            // The row header scrolls vertically with the viewport, and the corner holds the header
            // table's title so it lines up with the main header.
            scrollPane.setRowHeaderView(hdrTable);
            scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, hdrTable.getTableHeader());

            // The column stays in the main column model but takes no space, so the other columns
            // keep their indexes while it is hidden.
            clm.getColumn(0).setWidth(0);
            clm.getColumn(0).setMinWidth(0);
            clm.getColumn(0).setPreferredWidth(0);
            clm.getColumn(0).setResizable(false);
        } else {
            //把锁定列放回表格的最后一列
            TableColumn lockedColumn = hdrTable.getColumnModel().getColumn(0);
            lockedColumn.setResizable(firstColumnResizable);
            // With columns A, B, C, D and A hidden, removal gives B, C, D; adding the header's
            // column gives B, C, D, A; moving the last to 0 gives A, B, C, D.
            clm.removeColumn(clm.getColumn(0));
            clm.addColumn(lockedColumn);
            clm.moveColumn(clm.getColumnCount() - 1, 0); //把所添加的那一列移动到第一列

            // Gives the discarded header table its own selection models and an empty model so it
            // stops sharing state with the main table.
            hdrTable.setSelectionModel(new DefaultListSelectionModel());
            hdrTable.getColumnModel().setSelectionModel(new DefaultListSelectionModel());
            hdrTable.setModel(new DefaultTableModel());
            hdrTable = null;
            scrollPane.setRowHeaderView(null); //取消锁定
        }
    }

    public final boolean isFirstColumnLocked() {
        return hdrTable != null;
    }

    public JTable getHeaderTable() {
        return hdrTable;
    }

}
