/*
 * Shared focus listener that selects all of a text component's text on focus gain unless some text
 * is already selected.
 */
package com.solrinix.swing;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

public final class TextFocusGainedListener extends FocusAdapter{
	public static final FocusAdapter SINGLETON = new TextFocusGainedListener();

	private TextFocusGainedListener(){
	}

	public void focusGained(FocusEvent e){
		// The source is cast directly, so only text components may register it.
		JTextComponent target = (JTextComponent)e.getSource();
		if(target.getSelectionStart() == target.getSelectionEnd())
		    target.selectAll();
	}
}
