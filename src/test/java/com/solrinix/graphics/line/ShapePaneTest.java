/*
 * Puts three BreakLineMaker shapes into one ShapePane and checks how the selection follows removal
 * and Tab, and where a popup menu is placed. The pane and makers are instance fields, and JUnit
 * makes a new instance for each test, so every test starts with a fresh pane. show is called only
 * by tests that need a visible, focused pane.
 */
package com.solrinix.graphics.line;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stub.Dialogs.await;

import com.solrinix.graphics.ShapeMaker;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The shapes' selection, Tab and the context menu's place. */
class ShapePaneTest {
	private final ShapePane pane = new ShapePane();
	private final ShapeMaker[] makers = { new BreakLineMaker(), new BreakLineMaker(), new BreakLineMaker() };
	private JFrame frame;

	ShapePaneTest() {
		for (ShapeMaker sm : makers)
			pane.addShapeMaker(sm);
	}

	@AfterEach
	void close() {
		if (frame != null)
			frame.dispose();
	}

	private void show() throws Exception {
		frame = new JFrame();
		pane.setPreferredSize(new Dimension(200, 100));
		frame.add(pane);
		frame.pack();
		frame.setVisible(true);
		// Focus arrives asynchronously, so it is requested on the event thread and then awaited;
		// the key events below depend on the pane having it.
		SwingUtilities.invokeAndWait(pane::requestFocus);
		assertTrue(await(pane::hasFocus));
	}

	@Test
	void removingAShapeBeforeTheSelectedKeepsItSelected() {
		// Index 2 is makers[2]; removing makers[0] moves that shape to index 1, yet the same shape
		// must stay selected.
		pane.setSelectedShape(2, -1);
		pane.removeShapeMaker(makers[0]);
		assertSame(makers[2], pane.getSelectedShape());
	}

	@Test
	void tabSelectsTheNextShape() throws Exception {
		show();
		EventQueue q = Toolkit.getDefaultToolkit().getSystemEventQueue();
		// The events go through the system queue as real key presses would, and the empty
		// invokeAndWait returns only after both have been handled.
		for (int i = 0; i < 2; i++)
			q.postEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_TAB, '\t'));
		SwingUtilities.invokeAndWait(() -> {});
		assertSame(makers[1], pane.getSelectedShape());
		// Focus staying on the pane shows that Tab was used to select a shape rather than to move
		// focus.
		assertTrue(pane.hasFocus());
	}

	@Test
	void menuWithRoomStaysAtThePointer() throws Exception {
		show();
		Frame root = JOptionPane.getRootFrame();
		JOptionPane.setRootFrame(null); // no program window set: the hidden shared frame
		try {
			JPopupMenu menu = new JPopupMenu();
			menu.add("项");
			Point p = new Point(10, 10);
			// The point is changed in place; with room around it the menu moves one pixel right
			// and down, so 10,10 becomes 11,11.
			ShapePane.getLocationRelativeTo(menu, pane, p);
			assertEquals(new Point(11, 11), p);
		} finally {
			// Restored in finally so later tests see the root frame they had before.
			JOptionPane.setRootFrame(root);
		}
	}
}
