/*
 * Menu action with a help-topic title whose handler is empty, so triggering it does nothing.
 */
package com.solrinix.frame.client;

import com.solrinix.swing.ZCAction;

import java.awt.event.ActionEvent;

public class ShowHelpAction extends ZCAction {

	public ShowHelpAction() {
		super("帮助主题");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

}
