package com.solrinix.swing;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Combo box editor around the given text field. The field shows names; changeItem maps an id to
 * its name through the combo box's ZCRenderer.
 */
public class ZCComboBoxEditor implements ComboBoxEditor {
	private final JTextField editor;

	public ZCComboBoxEditor(JTextField editor) {
		this.editor = editor;
	}

	public Component getEditorComponent() {
		return editor;
	}

	public void setItem(Object anObject) {
		setShowText(anObject != null ? anObject.toString() : "");
	}

	public Object getItem() {
		return editor.getText();
	}

	public void selectAll() {
		editor.selectAll();
		editor.requestFocus();
	}

	public void addActionListener(ActionListener l) {
		editor.addActionListener(l);
	}

	public void removeActionListener(ActionListener l) {
		editor.removeActionListener(l);
	}

	/** Shows the name of id, as the combo box holding this editor renders it. */
	public void changeItem(Object id) {
		JComboBox cb = (JComboBox) SwingUtilities.getAncestorOfClass(JComboBox.class, editor);
		Object show = id;
		if (cb != null && cb.getRenderer() instanceof ZCRenderer)
			show = ((ZCRenderer) cb.getRenderer()).getShow(id);
		setItem(show);
	}

	public String getShowText() {
		return editor.getText();
	}

	public void setShowText(String text) {
		editor.setText(text);
	}
}
