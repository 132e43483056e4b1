/*
 * Climbs the component tree from the action's source and closes the first internal frame or window
 * it reaches. A popup menu's parents lead to its popup container, so the climb continues from the
 * menu's invoker instead. A window is sent WINDOW_CLOSING, so its own close handling runs.
 */
package com.solrinix.frame.client;

import com.solrinix.swing.ZCAction;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JInternalFrame;
import javax.swing.JPopupMenu;

/**
 * 关闭事件源所在的内部桢或窗口
 */
public class CloseAction extends ZCAction {
	public CloseAction() {
		setType("close");
	}

	public void actionPerformed(ActionEvent e) {
		Component p = (Component) e.getSource();
		while (p != null) {
			if (p instanceof JPopupMenu) {
				p = ((JPopupMenu) p).getInvoker().getParent();
			} else if (p instanceof JInternalFrame) {
				((JInternalFrame) p).doDefaultCloseAction();
				break;
			} else if (p instanceof Window) {
				((Window) p).dispatchEvent(new WindowEvent((Window) p,
						WindowEvent.WINDOW_CLOSING));
				break;
			} else {
				p = p.getParent();
			}
		}
	}
}
