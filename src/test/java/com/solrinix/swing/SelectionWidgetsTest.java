/*
 * Checks that SelectPane keeps its full item list when an item moves to the chosen side, and that
 * IndexComboBox keeps its selection when Backspace is typed after its hint was closed.
 */
package com.solrinix.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static stub.Dialogs.runOnEdt;

import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** SelectPane's two lists and IndexComboBox's selection by typing. */
class SelectionWidgetsTest {
	private JFrame frame;

	@AfterEach
	void close() {
		if (frame != null)
			frame.dispose();
	}

	@Test
	void itemMovedToTheSelectedListStaysInTheSourceData() {
		SelectPane p = new SelectPane(new Vector<Object>(List.of("a", "b", "c")), new Vector<Object>(), "all", "chosen");
		p.getSourceList().setSelectedIndex(1);
		// Moves b from the source list to the chosen list; feeding the chosen data back in must
		// not shrink the full list.
		p.addRecords(false);
		p.setSelectedListData(p.getSelectedListData());
		assertEquals(List.of("a", "b", "c"), p.getAllListData());
		assertEquals(3, p.getSourceList().getModel().getSize());
	}

	private static void press(IndexComboBox cb, char c) {
		// processKeyEvent is called directly, so no focus is needed, and VK_UNDEFINED leaves only
		// the typed character to act on.
		cb.processKeyEvent(new KeyEvent(cb, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UNDEFINED, c));
	}

	@Test
	void backspaceAfterTheHintClosed() throws Exception {
		// Runs on the event thread, since the combo box and its hint popup are Swing components.
		runOnEdt(() -> {
			IndexComboBox cb = new IndexComboBox(new Object[] { "apple", "banana", "cherry" });
			frame = new JFrame();
			frame.add(cb);
			frame.pack();
			frame.setVisible(true);
			press(cb, 'b');
			// Typing b selects the first item that starts with b.
			assertEquals("banana", cb.getSelectedItem());
			// A click elsewhere closes the typed-text hint.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			press(cb, '\b');
			// Backspace after the hint has closed must leave the selection where it was.
			assertEquals("banana", cb.getSelectedItem());
		});
	}
}
