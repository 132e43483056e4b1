/*
 * Turns a left double-click into an ActionEvent for a wrapped ActionListener, or for a reflective
 * call to a public no-argument method. On a table, the click is ignored when the selected cell is
 * editable, leaving it to the cell editor.
 */
package com.solrinix.frame.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class TableClickListener extends MouseAdapter {
	private ActionListener listener;

	private String actionCommand;

	public TableClickListener(ActionListener listener) {
		this(listener, null);
	}

	public TableClickListener(ActionListener listener, String actionCommand) {
		this.listener = listener;
		this.actionCommand = actionCommand;
	}

	public TableClickListener(Object instance, String methodName) {
		try {
			// The reflective form looks up a public no-argument method and leaves actionCommand
			// null; lookup failures become IllegalArgumentException.
			listener = new MethodCall(instance, instance.getClass().getMethod(methodName, null));
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex.toString());
		}
	}

	public void mouseClicked(MouseEvent e) {
		// Any click count above 1 fires, so a triple click fires again.
		if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1) {
			if (e.getSource() instanceof JTable) {
				JTable t = (JTable) e.getSource();
				if (t.isCellEditable(t.getSelectedRow(), t.getSelectedColumn())) {
					return;
				}
			}
			listener.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, actionCommand));
		}
	}

	static class MethodCall implements ActionListener {
		Method m;

		Object instance;

		MethodCall(Object instance, Method m) {
			this.instance = instance;
			this.m = m;
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// Exceptions from the invoked method are printed, not passed to the caller.
				m.invoke(instance, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
