/*
 * Edits table cells with a centered check box that reads Boolean values or the strings "true" and
 * "1" as checked, and always returns "1" or "0" as the edited value.
 */
package com.zaldeza.swing.table;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;

public class BooleanCellEditor extends DefaultCellEditor {
	public BooleanCellEditor() {
		super(new JCheckBox());
		// Replaces the delegate set up by the superclass so this conversion is used; the action
		// listener below is registered on this new delegate.
		super.delegate=new EditorDelegate(){
			public void setValue(Object value){
				boolean selected = false;
				if (value instanceof Boolean) {
					selected = ((Boolean)value).booleanValue();
				}
				else if (value instanceof String) {
					selected = value.equals("true") || value.equals("1");
				}
				
				((JCheckBox)editorComponent).setSelected(selected);
			}
			public Object getCellEditorValue() {
				return ((JCheckBox)editorComponent).isSelected()?"1":"0";
			}
		};
		((JCheckBox)editorComponent).addActionListener(delegate);
		((JCheckBox)editorComponent).setHorizontalAlignment(JCheckBox.CENTER);
	}
}
