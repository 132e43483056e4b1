/*
 * Extends a combo box so that, when it is not editable and holds more than two items, typed
 * characters build a search prefix that selects a matching item. processKeyEvent keeps the prefix
 * in searchTxt, shows it in a small label popup below the box built by createPopup, and calls
 * search to choose an item. hidePopup discards the popup and the prefix, so the next keystroke
 * starts a new search. paint adds a focus highlight when the list is empty.
 */
package com.solrinix.swing;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.KeyEvent;
import java.lang.reflect.Constructor;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/**
 * Non-editable JComboBox that selects items by typing their leading characters.
 */
public class IndexComboBox extends JComboBox {
	/**
	 * Characters typed so far. They are cleared by Escape, Enter or hidePopup, or when the popup
	 * has been hidden since the last key.
	 */
	private transient StringBuffer searchTxt = new StringBuffer(0);

	/**
	 * Created lazily on the first handled key when the popup flag is on, and set back to null by
	 * hidePopup.
	 */
	private transient JPopupMenu pop;

	private transient JLabel text;

	private boolean showInputTextOnePopupMenu = true;

	public IndexComboBox() {
		super();
	}

	public IndexComboBox(ComboBoxModel dm) {
		super(dm);
	}

	public IndexComboBox(Object[] items) {
		super(items);
	}

	public IndexComboBox(Vector items) {
		super(items);
	}

	/**
	 * Only key presses without Ctrl or Alt (mask 0xA) are handled here, and only when the
	 * character is Backspace, Enter, or above 24 up to 255 and not an action key. A plain Enter on
	 * a non-editable box with its list closed is swallowed. All other keys go to the normal
	 * handling.
	 */
	@Override
	public void processKeyEvent(KeyEvent e) {
		int code;

		if (e.getID() == KeyEvent.KEY_PRESSED && !this.isEditable()
				&& getItemCount() > 2 && (e.getModifiers() & 0xA) == 0
				&& (((code = e.getKeyChar()) == KeyEvent.VK_BACK_SPACE
						|| code == KeyEvent.VK_ENTER) || (code > 24 && code <= 255 && (!e.isActionKey()))))
		{
			int len = searchTxt.length();
			if (len > 0) {
				// A hidden popup means the previous search has ended, so the stale prefix is
				// dropped. When no popup exists at all, the prefix is kept.
				if (pop != null && !pop.isVisible()) {
					searchTxt.delete(0, len);
					len = 0;
				}

			}

			// Backspace and Delete remove the last character. On an empty prefix they change
			// nothing.
			if (code == KeyEvent.VK_BACK_SPACE || code == KeyEvent.VK_DELETE) {
				if (len > 0) {
					searchTxt.deleteCharAt(len - 1);

				}
			}

			else if (code == KeyEvent.VK_ESCAPE || code == KeyEvent.VK_ENTER) {
				// Escape and Enter end the search and still pass to the normal handling.
				if (pop != null && pop.isVisible()) {
					pop.setVisible(false);
				}
				if (len > 0) {
					searchTxt.setLength(0);
				}
				super.processKeyEvent(e);
				return;
			}

			else if (code == KeyEvent.VK_SPACE && len == 0) {
				// non fare nulla
			} else {

				if ((showInputTextOnePopupMenu == false)
						&& searchTxt.length() < 10) {
					// non scrive sul popup
				}
				// A leading space is ignored. Any other character extends the prefix: typing b and
				// then e gives "be".
				searchTxt.append((char) code);
			}

			if (pop == null && showInputTextOnePopupMenu) {
				pop = createPopup();
			}

			if (searchTxt.length() <= 0) {
				if (pop != null) {
					pop.setVisible(false);
				}
			}

			else {
				if (pop != null) {
					text.setText(searchTxt.toString());
					pop.pack();
					if (!pop.isVisible()) {
						// The popup appears just under the box at its left edge. Focus is taken
						// back so that later keys still arrive here.
						pop.show(this, 0, getHeight());
					}
					this.requestFocus();
				}

				// A match consumes the key. Otherwise the key falls through to the normal key
				// handling.
				boolean found = search(searchTxt.toString());
				if (found) {
					return;
				}
			}
		} else if ((e.getKeyCode() == KeyEvent.VK_ENTER) && e.getModifiers() == 0 && !isPopupVisible()
				&& !isEditable()) {
			return;
		}
		super.processKeyEvent(e);
	}

	@Override
	public void hidePopup() {
		// Closes the list as well as the prefix popup. Dropping the popup and the label makes
		// createPopup build fresh ones next time.
		setPopupVisible(false);

		if (pop != null && pop.isVisible()) {
			pop.setVisible(false);
		}
		text = null;
		pop = null;
		searchTxt.setLength(0);
	}

	protected JPopupMenu createPopup() {
		JPopupMenu pop = new JPopupMenu();
		// The popup shares the box's key bindings so keys act the same while it shows, and it
		// never takes focus.
		pop.setInputMap(JPopupMenu.WHEN_FOCUSED, getInputMap(JComboBox.WHEN_FOCUSED));
		pop.setActionMap(getActionMap());
		text = new JLabel();
		text.setFont(getFont());
		pop.setLayout(new BoxLayout(pop, BoxLayout.Y_AXIS));
		pop.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));
		pop.add(text);

		pop.setBackground(SystemColor.info);
		pop.setOpaque(false);

		pop.setRequestFocusEnabled(false);
		pop.setLightWeightPopupEnabled(true);
		return pop;
	}

	/**
	 * Returns false without selecting anything when the first element is not a String and its
	 * class has no public String constructor or that constructor throws. A null first element
	 * fails the same way inside the try.
	 */
	protected boolean search(String txt) {
		ComboBoxModel model = getModel();
		Object pattern;
		boolean found = false;

		Object letteralString;

		try {
			if (!(model.getElementAt(0) instanceof String)) {
				Constructor strConst = model.getElementAt(0).getClass()
						.getConstructor(new Class[]{String.class});
				letteralString = strConst.newInstance(new Object[]{txt});
			} else {
				letteralString = txt;
			}
		} catch (Exception ex) {
			return found;
		}

		{
			int begin = 0;
			int end = model.getSize() - 1;
			// Reference equality holds only for a String model. Such a model is first scanned for
			// the first item whose text starts with the prefix: with apple, banana, berry, typing
			// "b" selects index 1.
			if (txt == letteralString) {
				while (begin <= end && !found) {

					if (model.getElementAt(begin).toString().startsWith(txt)) {
						setSelectedIndex(begin);
						found = true;
						break;
					}

					begin++;
				}
			}
			if (found) {
				return found;
			}
		}

		// The binary search needs a sorted model of Comparable elements, and it selects the last
		// probed index even without an exact match. For an Integer model 5,10,15,20, "1" probes 10
		// and then 5, selects index 0 and returns false. "15" probes 10 and then 15, selects index
		// 2 and returns true.
		pattern = letteralString;
		{
			// binary search over the (sorted) model
			int begin = 0;
			int end = model.getSize() - 1;
			int mid = 0;
			while (begin <= end && !found) {
				mid = (begin + end) >> 1;
				int r = ((Comparable) model.getElementAt(mid)).compareTo(pattern);

				if (r == 0) {
					found = true;
					continue;
				} else if (r > 0) {
					end = mid - 1;
				} else {
					begin = mid + 1;
				}

			}
			setSelectedIndex(mid);
			return found;
		}
	}

	/**
	 * @return the showInputTextOnePopupMenu
	 */
	public boolean isShowInputTextOnePopupMenu() {
		return showInputTextOnePopupMenu;
	}

	/**
	 * @param yes
	 *            the showInputTextOnePopupMenu to set
	 */
	public void setShowInputTextOnePopupMenu(boolean yes) {
		this.showInputTextOnePopupMenu = yes;
		// Turning the flag off while a popup exists also closes the list and clears the prefix
		// through hidePopup.
		if (!showInputTextOnePopupMenu && pop != null) {
			hidePopup();
		}
	}

	@Override
	public void paint(Graphics g) {
		// An empty, focused, enabled, non-editable box is filled inside its border with the
		// selection color so that focus stays visible. After that, only the border and the
		// children are painted.
		if (getItemCount() == 0 && hasFocus() && !isEditable() && isEnabled()) {
			Insets insets = getBorder() != null ? getBorder().getBorderInsets(this)
					: new Insets(0, 0, 0, 0);

			g.setColor(UIManager.getColor("ComboBox.selectionBackground"));
			g.fillRect(insets.left, insets.top, getWidth() - insets.left - insets.right,
					getHeight() - insets.top - insets.bottom);
			super.paintBorder(g);
			super.paintComponents(g);
		} else {
			super.paint(g);
		}
	}

}
