/*
 * Makes a TextFieldGroup's bound controls enabled only while its table has a selected row within
 * the row count, acting as one of the group's checkers. It listens to the selection model, the
 * table model and the replacement of either, caching the lowest selected index and the row count.
 * It asks the group to re-check when the selection or a model is replaced.
 */
package com.solrinix.swing;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public final class TableChecker implements TextFieldGroup.Checker, ListSelectionListener, PropertyChangeListener, TableModelListener{
	private TextFieldGroup tfg;
	/**
	 * Cached state read by toSetEnabled; selectedRow is -1 when nothing is selected.
	 */
	private int selectedRow, rowCount;

	/** 确保table和tfg非空 */
	private TableChecker(JTable table, TextFieldGroup tfg){
        if(table == null || tfg == null)
            throw new NullPointerException("table or tfg is null");

		this.tfg = tfg;
		this.bound(table);
	}

	/**
	 * 用于构造新的TableChecker
	 * @param controls 由于要处理Button的Action，所以不能使用TextConponent[]
	 */
	public TableChecker(JTable table, Component[] controls){
        if(table == null || controls == null)
            throw new NullPointerException("table or controls is null");
        if(controls.length < 1)
            throw new IllegalArgumentException("controls is empty");

		// The controls become bound components of a new group with no inputs, so this checker
		// alone decides their enabled state.
		this.tfg = new TextFieldGroup((JComponent[])null, controls);
		this.bound(table);
	}

    /** 确保table非空 */
	public void bound(JTable t){
		t.getSelectionModel().addListSelectionListener(this);
		t.getModel().addTableModelListener(this);
		t.addPropertyChangeListener("selectionModel", this);
		t.addPropertyChangeListener("model", this);
		// Both values are cached before addChecker, because adding runs check at once and reads
		// them through toSetEnabled.
		this.rowCount = t.getRowCount();
		this.selectedRow = t.getSelectedRow();
		this.tfg.addChecker(this);
	}

	public void unbound(JTable t){
		t.getSelectionModel().removeListSelectionListener(this);
		t.getModel().removeTableModelListener(this);
		t.removePropertyChangeListener("selectionModel", this);
		t.removePropertyChangeListener("model", this);
		this.tfg.removeChecker(this);
	}

	/**
	 * Example: 3 rows with row 2 selected passes; no selection (-1) or index 3 fails.
	 */
	public boolean toSetEnabled(){
		if(this.selectedRow >= 0 && this.selectedRow < this.rowCount)
			return true;
		else
			return false;
	}

	public void tableChanged(TableModelEvent e){
		// Only the cache changes here; the group's enabled state follows on its next check.
		this.rowCount = ((TableModel)e.getSource()).getRowCount();
	}

	public void propertyChange(PropertyChangeEvent evt){
		Object old = evt.getOldValue();
		// Listeners move from the replaced object to the new one so that events keep arriving.
		if(old instanceof ListSelectionModel){
			((ListSelectionModel)old).removeListSelectionListener(this);
			((ListSelectionModel)evt.getNewValue()).addListSelectionListener(this);
			this.selectedRow = ((ListSelectionModel)evt.getNewValue()).getMinSelectionIndex();
		}else if(old instanceof TableModel){
			((TableModel)old).removeTableModelListener(this);
			((TableModel)evt.getNewValue()).addTableModelListener(this);
			this.rowCount = ((TableModel)evt.getNewValue()).getRowCount();
		}
		tfg.check();
	}

	public void valueChanged(ListSelectionEvent e){
		// Adjusting events are skipped, so dragging a selection re-checks once at the end.
		if(!e.getValueIsAdjusting()){
			this.selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
			tfg.check();
		}
	}

	public static TextFieldGroup bindTable(JTable table, Component[] controls){
		return new TableChecker(table, controls).tfg;
	}

	public static TableChecker bindTable(TextFieldGroup tfg, JTable table){
		return new TableChecker(table, tfg);
	}	
}
