/*
 * Shows a dialog that lists the columns of the main table in the enclosing MainPaneRoot, lets the
 * user tick visibility and edit widths, and on OK passes identifier/width pairs to
 * MainPaneRoot.setColumnsWidth. actionPerformed finds the root pane by walking up parents,
 * crossing popup menus to their invoker. storeSettableColumns builds one row per column, and the
 * rows are shown in an RWTableModel inside a RowIndexTable. The same instance is the checkbox
 * editor's listener, so setValueAt copies a ticked value to every other selected row. setValueAt
 * reads the settingTable field, which only actionPerformed assigns, so a dialog must have been
 * built first.
 */
package com.solrinix.frame.client;

import com.solrinix.swing.CellEditorListener;
import com.solrinix.swing.GenericEditor;
import com.solrinix.swing.OrderableTable;
import com.solrinix.swing.RWTableModel;
import com.solrinix.swing.RowIndexTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

class ColoumnVisibleSetAction implements CellEditorListener, ActionListener {
    
    private OrderableTable settingTable;

    public static ActionListener getInstance(){
        return new ColoumnVisibleSetAction();
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
    }

    public void actionPerformed(ActionEvent e) {
        // A null result means the action fired outside any MainPaneRoot, and nothing happens.
        MainPaneRoot mainPane = (MainPaneRoot)getAncestorOfClass(MainPaneRoot.class, (Component)e.getSource());
        if(mainPane == null)
            return;
        OrderableTable target = mainPane.getMainTable();
        
        // Holding Ctrl also lists columns whose maximum width is 0, which are otherwise skipped.
        boolean containsHidedColumn = (e.getModifiers() & ActionEvent.CTRL_MASK) != 0;
        
        boolean columnWidthAdaptedOnChange = target.isColumnWidthAdaptedOnChange();
        
        Vector dataVector = new Vector(target.getColumnCount());
        
        // Each stored row is [identifier, visible flag, header value, width], matching the four
        // columns named below.
        storeSettableColumns(target, containsHidedColumn, dataVector);
        
        Vector columnNames = new Vector(4);
        columnNames.add(" ");
        columnNames.add("显示？");
        columnNames.add("列名");
        columnNames.add("列宽");
        
        RWTableModel settingTableModel = new RWTableModel(dataVector, columnNames);
        RowIndexTable settingTable;
        this.settingTable = settingTable = new RowIndexTable(settingTableModel);
        // Declaring column 1 as Boolean routes its editing to the checkbox editor registered for
        // Boolean below.
        settingTableModel.setColumnClass(1, Boolean.class);
        settingTableModel.setCellEditable(1, true);
        // Widths are editable only when the main table does not adapt column widths itself;
        // otherwise they are shown read-only as Number.
        if(!columnWidthAdaptedOnChange){
            settingTableModel.setColumnClass(3, Integer.class);
            settingTableModel.setCellEditable(3, true);
        }else{
            settingTableModel.setColumnClass(3, Number.class);
        }
        JCheckBox chk = new JCheckBox();
        chk.setHorizontalAlignment(SwingConstants.CENTER);
        GenericEditor checkEditor = new GenericEditor(chk);
        checkEditor.setShouldSelectCellForEditing(false);
        checkEditor.setEditorListener(this);
        settingTable.setDefaultEditor(Boolean.class, checkEditor);
        // Column 0 holds the identifier, which is kept for the result but hidden at zero width.
        settingTable.setColWidth(0, 0);
        settingTable.setShowVerticalLines(false);
        settingTable.adaptAllColWidth();
        settingTable.getTableHeader().setReorderingAllowed(false);
        settingTable.getTableHeader().setResizingAllowed(false);
        settingTable.getColumnModel().setColumnMargin(0);
        // One row per column plus the header, capped at 20; for example 7 columns give 8 rows.
        settingTable.setVisibleRowCount(Math.min(20, dataVector.size() + 1 /*表头*/));
        JScrollPane settingPane = new JScrollPane(settingTable);
        
        int option = JOptionPane.showConfirmDialog(
                getAncestorOfClass(JScrollPane.class, (Component)e.getSource()),
                settingPane,
                e.getActionCommand(),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE,
                null);
        
        // Cancel or closing the dialog leaves the main table untouched; edits in the model are
        // read only after OK.
        if(!(option == JOptionPane.OK_OPTION)){
            return;
        }

        // The list alternates identifier and width, so it holds twice as many entries as rows.
        List widthSetting = new ArrayList(dataVector.size() * 2);
        for(int startColumnIndex = 0; startColumnIndex < dataVector.size(); startColumnIndex++){
            Vector row = (Vector)dataVector.get(startColumnIndex);
            Object columnID = row.get(0);
            widthSetting.add(columnID);
            Integer width = (Integer)row.get(3);
            // A ticked row with width 0 or less sends null; an unticked row always sends 0;
            // otherwise the edited width goes through. For example ticked/0 gives [id, null],
            // unticked/120 gives [id, 0], ticked/80 gives [id, 80].
            if(Boolean.TRUE.equals(row.get(1))){
                if(width.intValue() <= 0)
                    width = null;
            }else{
                if(width.intValue() != 0)
                    width = new Integer(0);
            }
            widthSetting.add(width);
        }
        mainPane.setColumnsWidth(widthSetting);
    }

    /**
     * Walks the column model in view order. A column counts as visible when its current width is
     * above 0.
     */
    private void storeSettableColumns(
            JTable target,
            boolean containsHidedColumn,
            Vector store) {

        TableColumnModel tcm = target.getColumnModel();
        int n = tcm.getColumnCount();
        for(int startColumnIndex = 0; startColumnIndex < n; startColumnIndex++){
            TableColumn column = tcm.getColumn(startColumnIndex);
            // A maximum width of 0 marks a column as hidden.
            if(column.getMaxWidth() == 0 && !containsHidedColumn)
                continue;
            column = target.getColumn(column.getIdentifier());
            boolean visible = column.getWidth() > 0;
            Vector row = new Vector(4);
            row.add(column.getIdentifier());
            row.add(visible? Boolean.TRUE : Boolean.FALSE);
            row.add(column.getHeaderValue());
            row.add(new Integer(column.getWidth()));
            store.add(row);
        }
    }

    /**
     * Unlike a plain parent walk, the starting component itself is returned when it already
     * matches. The result is null for null arguments or when no ancestor matches.
     */
    public static Component getAncestorOfClass(Class c, Component comp) {
        if(comp == null || c == null) {
            return null;
        }

        // 弹出菜单的父组件取其调用者，以便向上追溯到根组件
        Component parent;
        if(c.isInstance(comp)) {
            parent = comp;
        } else {
            parent = getParent(comp);
        }
        while (parent != null && !c.isInstance(parent)) {
             parent = getParent(parent);
        }
        return parent;
    }
    
    /**
     * A popup menu with no invoker yields null, which ends the search in getAncestorOfClass.
     */
    static Component getParent(Component comp) {
        if(comp instanceof JPopupMenu) {
            return ((JPopupMenu)comp).getInvoker();
        } else {
            return comp.getParent();
        }
    }

    /**
     * Called by the checkbox editor after a cell edit. It writes the new value into the same
     * column of every other selected row, so one click ticks or clears a whole selection; the
     * edited row itself is skipped here.
     */
    public void setValueAt(TableModel tm, Object nw, int row, int column, Object old) throws Exception{
        int[] rows = settingTable.getSelectedRows();
        for(int i = 0; i < rows.length; i++){
            if(rows[i] != row)
                tm.setValueAt(nw, rows[i], column);
        }
    }
}
