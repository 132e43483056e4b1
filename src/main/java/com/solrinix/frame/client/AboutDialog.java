package com.solrinix.frame.client;

import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

class AboutDialog extends JDialog {
	protected void processKeyEvent(KeyEvent e) {
		// Only a key pressed here closes it: the release of the key that chose the menu item comes here too.
		if (e.getID() == KeyEvent.KEY_PRESSED)
			dispose();
	}

	AboutDialog(Frame frame, String title) {
		super(frame, title, true);
		JLabel msg = new JLabel("<HTML><P align=\"center\">"
				+ UIManager.getString("system.about") + "</P></HTML>");
		msg.setBorder(new EmptyBorder(20, 20, 20, 20));
		getContentPane().add(msg);
		pack();
		setLocationRelativeTo(frame);
		setResizable(false);
	}
}
