package com.zaldeza.frame.client;

import javax.swing.JInternalFrame;

/**
 * The internal frame that holds one module pane on the desktop (TreeSelectionLnr.createFrame);
 * WindowManager.showWindow maximizes it when it is maximizable.
 */
public class MaximizableInternalFrame extends JInternalFrame {
	public MaximizableInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable,
			boolean iconifiable) {
		super(title, resizable, closable, maximizable, iconifiable);
	}
}
