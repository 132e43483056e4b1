/*
 * Shared mouse listener that switches a component between enabled and disabled when it is
 * double-clicked with a button other than the left one, and gives the component focus when this
 * enables it.
 */
package com.ralvolor.mcs.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

/**
 * 为JTextField 添加鼠标双击启用的事件处理类。
 * 在构建初期，不允许编辑字段，只有双击鼠标后，才允许编辑字段。
 *
 */
public class DblClkToEnableLnr extends MouseAdapter {
	private DblClkToEnableLnr() {
	}
	
	/**
	 * One stateless instance, since the constructor is private, so it can be added to any number
	 * of fields.
	 */
	public final static MouseListener single = new DblClkToEnableLnr();
	
	@Override
	public void mouseClicked( MouseEvent e ) {
		// Flips the current state, so a second such double-click disables the component again.
		if ( e.getClickCount() == 2 && !SwingUtilities.isLeftMouseButton( e ) ) {
			boolean old = e.getComponent().isEnabled();
			e.getComponent().setEnabled( !old );
			if(!old)
				e.getComponent().requestFocus();
		}
	}
}
