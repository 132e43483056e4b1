/*
 * Wraps a non-modal dialog that shows a QueryPane above a row of sure, cancel and apply buttons.
 * Sure and apply both reach query, which sends the pane's filter to the QueryListener and closes
 * the dialog unless apply was used. An optional append checkbox marks the event as one to be
 * combined with the previous filter.
 */
package com.solrinix.swing.query;

import com.zaldeza.frame.client.MethodCallAction;
import com.solrinix.frame.client.CloseAction;
import com.solrinix.swing.ZCAction;
import com.solrinix.swing.ZCButton;
import com.solrinix.swing.ZCFixPanel;
import com.solrinix.swing.event.WindowAutoCloseListener;
import com.solrinix.util.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * @see QueryPane
 */
public class QueryDialog {

	private final QueryPane qp;
	private final QueryListener ql;
	private final JDialog dialog;
	private Component owner;

	/**
	 * Only a checkbox that exists when jbInit runs is placed in the button row; the constructor
	 * creates it there when the UIManager key is true.
	 */
	private transient JCheckBox append;

	public QueryDialog(Component owner, String title, QueryPane qp, QueryListener ql) {
		super();
		this.owner = owner;
		dialog = ZCFixPanel.createDialog(owner, title, false);
		this.qp = qp;
		this.ql = ql;
		setAppendable(Boolean.TRUE.equals(UIManager.get("QueryDialog.appendable")));
		jbInit();
		dialog.addWindowListener(new WindowAutoCloseListener(owner, dialog));
	}
	
	/**
	 * The checkbox is created the first time this is turned on and is only shown or hidden after
	 * that; its label is reloaded on each enable.
	 */
	public void setAppendable(boolean b) {
		if(b && append == null) {
			append = new JCheckBox();
		}
		if(append != null) {
			append.setVisible(b);
		}
		if(b) {
			append.setText(ResourceLoader.getString("queryDialog.append"));
		}
	}
	
	private void jbInit() {
		JButton cmdCancel = new ZCButton(new CloseAction());
		cmdCancel.setIcon(ResourceLoader.createImageIcon(null, "cancel"));
		cmdCancel.registerKeyboardAction(cmdCancel.getAction(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		ZCAction sureAction = new MethodCallAction("", this, "query");
		sureAction.setType("sure");
		JButton cmdSure = new JButton(sureAction);
		cmdSure.setIcon(ResourceLoader.createImageIcon(null, "ok"));
		cmdSure.registerKeyboardAction(cmdSure.getAction(), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Adds "(S)" to the label when it lacks an S, so the mnemonic below has a letter to
		// underline.
		if(cmdSure.getText().indexOf('S') < 0) {
			cmdSure.setText(new StringBuilder(cmdSure.getText()).append("(S)").toString());
		}
		cmdSure.setMnemonic('S');
		ZCAction applyAction = new MethodCallAction("应用(A)", this, "query");
		applyAction.putValue(Action.ACTION_COMMAND_KEY, "apply");
		JButton cmdApply = new ZCButton(applyAction);
		Container c = dialog.getContentPane();
		if(c instanceof JComponent) {
			((JComponent)c).setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));
		}
		if(qp != null) {
			c.add(qp);
		}
		c.add(ZCFixPanel.getButtonPane(append != null ? 
				new Component[]{append, cmdSure, cmdCancel, cmdApply} : 
				new Component[]{cmdSure, cmdCancel, cmdApply}), 
				BorderLayout.SOUTH);
	}

	public void query(ZCAction e) {
		if(qp != null && ql != null)	{
			// Append is set only when the checkbox exists, is visible and is checked.
			ql.query(new QueryEvent(qp, qp.getFilter(), append != null && append.isVisible() && append.isSelected()));
		}
		
		// Only the apply command keeps the dialog open for further queries.
		if (!"apply".equals(e.getValue(Action.ACTION_COMMAND_KEY))) {
			dispose();
		}
	}

	public void dispose() {
		if (dialog.isShowing()) {
			dialog.dispose();
		}
	}

	public QueryPane getQueryPane() {
		return qp;
	}

	public void show() {
	    dialog.pack();
		dialog.setResizable(false);
		
		// When the owner sits in a JViewport, the dialog is centred on the viewport's parent
		// instead, and owner keeps that replacement for later calls.
		if(owner != null && owner.getParent() instanceof JViewport) {
			owner = owner.getParent().getParent();
		}
		dialog.setLocationRelativeTo(owner);
		dialog.show();
	}
	
	public void replaceQueryPaneWithOtherPanel(JPanel paneToShow) {
		if (qp != null) {
			dialog.getContentPane().remove(qp);
		}
		dialog.getContentPane().add(paneToShow);
	}


}
