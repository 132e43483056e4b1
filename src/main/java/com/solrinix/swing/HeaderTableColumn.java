/*
 * Copies a column's model index, header, identifier, renderers, editor, width limits and resizable
 * flag, then listens to that column. Later changes to the renderers, editor, header value,
 * identifier, max width and model index follow; min width, preferred width and resizable are
 * copied only once.
 */
package com.solrinix.swing;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class HeaderTableColumn extends TableColumn implements java.beans.PropertyChangeListener {
	HeaderTableColumn(TableColumn lockedColumn) {
		super(lockedColumn.getModelIndex());
		setHeaderValue(lockedColumn.getHeaderValue());
		setIdentifier(lockedColumn.getIdentifier());
		setHeaderRenderer(lockedColumn.getHeaderRenderer());
		setCellRenderer(lockedColumn.getCellRenderer());
		setCellEditor(lockedColumn.getCellEditor());
		setMaxWidth(lockedColumn.getMaxWidth());
		setMinWidth(lockedColumn.getMinWidth());
		setPreferredWidth(lockedColumn.getPreferredWidth());
		setResizable(lockedColumn.getResizable());

		lockedColumn.addPropertyChangeListener(this);
	}

	public void propertyChange(java.beans.PropertyChangeEvent evt) {
		String property = evt.getPropertyName();
		Object newValue = evt.getNewValue();
		if (property == "cellRenderer") {
			setCellRenderer((TableCellRenderer) newValue);
		} else if (property == "cellEditor") {
			setCellEditor((TableCellEditor) newValue);
		} else if (property == "headerRenderer") {
			setHeaderRenderer((TableCellRenderer) newValue);
		} else if (property == "headerValue") {
			setHeaderValue(newValue);
		} else if (property == "identifier") {
			setIdentifier(newValue);
		} else if (property == "maxWidth") {
			// Widths and indexes arrive boxed as Integer and are unboxed before being set.
			setMaxWidth(((Integer) newValue).intValue());
		} else if (property == "modelIndex") {
			setModelIndex(((Integer) newValue).intValue());
		}
	}
}
