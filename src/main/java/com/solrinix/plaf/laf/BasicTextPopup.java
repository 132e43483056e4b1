/*
 * Implements the suggestion popup for a SearchableTextField as a JPopupMenu holding a scrolling
 * JList. The constructor creates key, mouse and property listeners, builds and styles the list and
 * scroller, and attaches the listeners to the field. The field's shortcut key, F3, a double-click,
 * or a text change when the field holds a KeyStroke under the immediate-search key collects search
 * text and calls showSearchResultByKey, which asks the field's item selector for matches, loads
 * them into the list and calls show to size and place the popup. setVisible keeps the field's
 * "solrinixEnterDefault" client property the opposite of visibility. uninstallingUI detaches the
 * listeners.
 */
package com.solrinix.plaf.laf;

import com.zaldeza.swing.TextComponentTextChangeListen;
import com.solrinix.swing.SearchableTextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class BasicTextPopup extends JPopupMenu implements ComboPopup
{
	protected SearchableTextField txtField;
	protected JList list;
	protected JScrollPane scroller;
	protected InvocationKeyHandler keyListener;
	protected MouseListener mouseListener;
	protected MouseInputListener listMouseListener;
	protected PropertyChangeListener propertyChangeListener;

	/**
	 * Sizes the popup to the list contents and shows it below the text field,
	 * or above it when it does not fit on the screen.
	 */
	@Override
	public void show()
	{
		// The selection is clamped into range; with 5 items a lead index of -1 gives max(0, min(4,
		// -1)) = 0 and a lead of 9 gives 4.
		int itemCount = list.getModel().getSize();
		if (itemCount > 0)
			list.setSelectedIndex(Math.max(0,
					Math.min(itemCount - 1, list.getLeadSelectionIndex())));

		int maxVisiableRows = txtField.getMaximumRowCount();

		int width;
		// With a parent, the width is at least the list's preferred width, plus the scrollbar's
		// width when rows exceed the limit, e.g. 12 items with a maximum of 8.
		if (txtField.getParent() != null)
		{
			width = txtField.getWidth();
			int prefWidth = list.getPreferredSize().width;
			if (width < prefWidth)
				width = prefWidth;
			if (maxVisiableRows < itemCount)
			{
				width += scroller.getVerticalScrollBar()
						.getPreferredSize().width;
			}
		} else
			width = txtField.getWidth();

		// Height covers at most the maximum row count and is never less than the field's height,
		// which also applies to an empty list.
		int height = getPopupHeightForRowCount(Math.min(maxVisiableRows,
				itemCount));
		if (height <= txtField.getHeight())
			height = txtField.getHeight();
		// The origin (0, field height) is in field coordinates, directly below the field.
		Rectangle popupBounds = computePopupBounds(0, txtField.getHeight(),
				width - 2, height);
		scroller.setPreferredSize(popupBounds.getSize());
		pack();

		// JPopupMenu.show(invoker, x, y) makes the popup visible through setVisible(true), so the
		// override below also stores FALSE for the Enter property.
		show(txtField, popupBounds.x, popupBounds.y);
	}

	@Override
	public void hide()
	{
		// Calls super directly, so unlike setVisible(false) this leaves "solrinixEnterDefault" at
		// FALSE.
		super.setVisible(false);
	}

	@Override
	public void setVisible(boolean b)
	{
		super.setVisible(b);
		// While the popup is visible the property is FALSE and while hidden it is TRUE; keyPressed
		// reads TRUE after Enter to move focus on.
		if (b)
		{
			txtField.putClientProperty("solrinixEnterDefault",
					Boolean.FALSE);
		} else
		{
			txtField.putClientProperty("solrinixEnterDefault",
					Boolean.TRUE);
		}
	}

	public void showSearchResultByKey(boolean searchByKey, String searchText,
			int keyModifiers)
	{
		// Without an item selector no search is done and the popup is left as it is.
		if (txtField.getListItemsSelector() == null)
			return;
		Vector searchedItems;
		// A ListItemSelector2 also learns whether F3 triggered the search and which modifiers were
		// held; a plain selector gets only the text.
		if (txtField.getListItemsSelector() instanceof SearchableTextField.ListItemSelector2)
		{
			searchedItems = ((SearchableTextField.ListItemSelector2) txtField
					.getListItemsSelector()).getListItems(searchByKey,
					searchText, keyModifiers);
		} else
		{
			searchedItems = txtField.getListItemsSelector()
					.getListItems(searchText);
		}

		if (searchedItems != null)
		{
			// A single result equal to the search text, e.g. "abc" returning ["abc"], shows
			// nothing while the popup is hidden; if it is already visible, the list is updated.
			if (searchedItems.size() == 1
					&& searchText.equals(searchedItems.get(0)) && !isVisible())
				return;
			list.setListData(searchedItems);
		} else
		{
			// A null result empties the list only when it has items, and the popup is still shown.
			if (list.getModel().getSize() > 0)
				list.setListData(new Vector(0));
		}
		show();
	}

	@Override
	public JList getList()
	{
		return list;
	}

	@Override
	public MouseListener getMouseListener()
	{
		return mouseListener;
	}

	@Override
	public MouseMotionListener getMouseMotionListener()
	{
		return null;
	}

	@Override
	public KeyListener getKeyListener()
	{
		return keyListener;
	}

	// CAUTION: must call explicitly when PopupMenu is no longer needed
	@Override
	public void uninstallingUI()
	{
		// After the field listeners and text-change hook are removed, setVisible(false) leaves the
		// Enter property at TRUE.
		txtField.removePropertyChangeListener(propertyChangeListener);
		txtField.removeMouseListener(mouseListener);
		txtField.removeKeyListener(keyListener);

		TextComponentTextChangeListen.disableTextComponent(txtField);
		uninstallListListeners();
		// make sure the view is hidden
		setVisible(false);
	}

	/**
	 * Listeners are created before the list because configureList installs listMouseListener; a
	 * renderer stored on the field is applied before the list is configured.
	 */
	public BasicTextPopup(SearchableTextField field)
	{
		txtField = field;
		keyListener = createKeyListener();
		mouseListener = createMouseListener();
		propertyChangeListener = createPropertyChangeListener();
		listMouseListener = createListMouseListener();

		list = createList();

		ListCellRenderer rdr = (ListCellRenderer) field
				.getClientProperty(SearchableTextField.LIST_RENDERER_KEY);
		if (rdr != null)
			list.setCellRenderer(rdr);
		configureList();
		scroller = createScroller();
		configureScroller();
		configurePopup();
		installTextFieldListeners();
	}

	protected InvocationKeyHandler createKeyListener()
	{
		return new InvocationKeyHandler();
	}

	protected MouseInputListener createListMouseListener()
	{
		return new ListMouseHandler();
	}

	protected MouseListener createMouseListener()
	{
		return new InvocationMouseHandler();
	}

	protected PropertyChangeListener createPropertyChangeListener()
	{
		return new PropertyChangeHandler();
	}

	protected JList createList()
	{
		return new JList();
	}

	protected void configureList()
	{
		list.setFont(txtField.getFont());
		list.setForeground(txtField.getForeground());
		list.setBackground(txtField.getBackground());
		list.setSelectionForeground(txtField.getSelectedTextColor());
		list.setSelectionBackground(txtField.getSelectionColor());
		list.setBorder(null);
		list.setRequestFocusEnabled(false);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setOpaque(false);
		installListListeners();
	}

	protected void installListListeners()
	{
		list.addMouseMotionListener(listMouseListener);
		list.addMouseListener(listMouseListener);
	}

	void uninstallListListeners()
	{
		list.removeMouseMotionListener(listMouseListener);
		list.removeMouseListener(listMouseListener);
	}

	protected JScrollPane createScroller()
	{
		// Horizontal scrolling is off; show widens the popup to the list instead.
		return new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	}

	protected void configureScroller()
	{
		scroller.setRequestFocusEnabled(false);
		scroller.getVerticalScrollBar().setRequestFocusEnabled(false);
		scroller.setBorder(null);
		scroller.setOpaque(false);
		scroller.getViewport().setOpaque(false);
	}

	protected void configurePopup()
	{
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorderPainted(true);
		setBorder(BorderFactory.createLineBorder(Color.black));
		setOpaque(false);
		add(scroller);
		setDoubleBuffered(true);
		setRequestFocusEnabled(false);
	}

	protected void installTextFieldListeners()
	{
		txtField.addKeyListener(keyListener);
		// The same handler also receives textChanged calls through this hook, which uninstallingUI
		// disables.
		TextComponentTextChangeListen.enableTextComponent(txtField, keyListener);
		txtField.addMouseListener(mouseListener);
		txtField.addPropertyChangeListener(propertyChangeListener);
	}

	protected class InvocationKeyHandler extends KeyAdapter implements
			TextComponentTextChangeListen.TextChangeListener
	{
		@Override
		public void keyPressed(KeyEvent e)
		{
			int code = e.getKeyCode();
			if (code == KeyEvent.VK_ENTER || code == KeyEvent.VK_ESCAPE)
			{
				if (isVisible())
				{
					// Enter copies the selected value into the field; Escape only closes.
					if (code == KeyEvent.VK_ENTER && list.getSelectedIndex() >= 0
							&& list.getSelectedValue() != null)
						txtField.setText(String.valueOf(list.getSelectedValue()));
					setVisible(false);
					// The property read here was set to TRUE by the setVisible(false) call just
					// above.
					if (code == KeyEvent.VK_ENTER
							&& Boolean.TRUE
									.equals(txtField
											.getClientProperty("solrinixEnterDefault")))
					{
						txtField.transferFocus();
					}
					// Enter and Escape are consumed only while the popup is visible, so otherwise
					// they reach other listeners.
					e.consume();
				}
			} else if (code == txtField.getShortKey()
					|| code == KeyEvent.VK_F3)
			{

				String searchText;
				// With no selection the text from the start up to the caret is searched, e.g.
				// "hello" with the caret at 3 gives "hel"; otherwise the selected text is.
				if (txtField.getSelectionStart() == txtField.getSelectionEnd())
				{
					try
					{
						searchText = txtField.getText(0, txtField.getCaretPosition());
					} catch (BadLocationException ex)
					{
						searchText = txtField.getText();
					}
				} else
				{
					searchText = txtField.getSelectedText();
				}
				showSearchResultByKey(code == KeyEvent.VK_F3, searchText,
						e.getModifiers());
			}
		}

		@Override
		public void textChanged(JTextComponent e)
		{
			// Changes made while the field lacks focus, or when it has no item selector, do not
			// trigger a search.
			if (txtField.getListItemsSelector() != null && e.hasFocus())
			{
				Document doc = e.getDocument();
				// Clearing the field hides the popup instead of searching for an empty string.
				if (doc.getLength() == 0)
				{
					if (isVisible())
						setVisible(false);
					return;
				}
				Object fireKey = txtField
						.getClientProperty(SearchableTextField.IMMEDIATELY_SEARCH_EQUAL_KEY);
				// Searching on each change happens only when the client property is a KeyStroke,
				// whose key code sets the F3 flag and whose modifiers are passed on.
				if (fireKey instanceof KeyStroke)
				{
					KeyStroke ks = (KeyStroke) fireKey;
					try
					{
						String txtToSearch = doc.getText(0, doc.getLength());
						showSearchResultByKey(ks.getKeyCode() == KeyEvent.VK_F3,
								txtToSearch, ks.getModifiers());
					} catch (BadLocationException e1)
					{
					}
				}
			}
		}
	}

	protected class InvocationMouseHandler extends MouseAdapter
	{
		@Override
		public void mouseClicked(MouseEvent e)
		{
			// Only a left double-click on an enabled, editable field searches, using the whole
			// text.
			if (SwingUtilities.isLeftMouseButton(e)
					&& e.getClickCount() == 2
					&& txtField.isEnabled() && txtField.isEditable())
			{
				if (!txtField.hasFocus())
					txtField.requestFocus();
				showSearchResultByKey(false, txtField.getText(), e.getModifiers());
			}

		}

	}

	protected class ListMouseHandler extends MouseInputAdapter
	{
		@Override
		public void mouseReleased(MouseEvent anEvent)
		{
			// Releasing the mouse commits the hovered row, if any, and closes the popup.
			if (list.getSelectedIndex() >= 0)
				txtField.setText(String.valueOf(list.getSelectedValue()));
			setVisible(false);
		}

		@Override
		public void mouseMoved(MouseEvent e)
		{
			updateListBoxSelectionForEvent(e, false);
		}
	}

	protected class PropertyChangeHandler implements PropertyChangeListener
	{
		@Override
		public void propertyChange(PropertyChangeEvent e)
		{
			String propertyName = e.getPropertyName();
			// The colour checks and the second chain are separate, so each property name is
			// matched against both.
			if (propertyName.equals("background"))
			{
				list.setBackground((Color) e.getNewValue());
			} else if (propertyName.equals("foreground"))
			{
				list.setForeground((Color) e.getNewValue());
			}

			if (propertyName.equals("selectedTextColor"))
			{
				list.setSelectionForeground((Color) e.getNewValue());
			} else if (propertyName.equals("selectionColor"))
			{
				list.setSelectionBackground((Color) e.getNewValue());
			} else if (propertyName.equals("componentOrientation"))
			{
				ComponentOrientation o = (ComponentOrientation) e.getNewValue();
				// This local shadows the field, holding the same list through getList.
				JList list = getList();

				if (list != null && list.getComponentOrientation() != o)
					list.setComponentOrientation(o);
				if (scroller != null
						&& scroller.getComponentOrientation() != o)
					scroller.setComponentOrientation(o);

				if (o != getComponentOrientation())
					setComponentOrientation(o);
			}
		}
	}

	@Override
	public boolean isFocusTraversable()
	{
		return false;
	}

	protected void togglePopup()
	{
		if (isVisible())
			setVisible(false);
		else
			show();
	}

	protected int getPopupHeightForRowCount(int maxRowCount)
	{
		// The row count is capped by the model size; preferred renderer heights are summed, so
		// three 16-pixel rows give 48.
		int currentElementCount = list.getModel().getSize();
		int rowCount = Math
				.min(maxRowCount, currentElementCount);

		// Get a reference to the cell renderer that will be used and the
		// current list model
		int height = 0;
		ListCellRenderer renderer = list.getCellRenderer();
		Object value = null;

		// Sum the preferred heights of the rows to be shown
		for (int i = 0; i < rowCount; i++)
		{
			value = list.getModel().getElementAt(i);
			Component c = renderer.getListCellRendererComponent(list,
					value, i, false, false);
			height += c.getPreferredSize().height;
		}

		return height;
	}

	protected Rectangle computePopupBounds(int px, int py, int pw, int ph)
	{
		Rectangle absBounds = new Rectangle();
		Rectangle r = new Rectangle(px, py, pw, ph);
		Point p = new Point(0, 0);
		// Converting the screen origin gives its position in field coordinates, e.g. a field at
		// screen (100, 500) yields (-100, -500), so absBounds is the screen in the field's
		// coordinates.
		SwingUtilities.convertPointFromScreen(p, txtField);
		absBounds.x = p.x;
		absBounds.y = p.y;
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Screen Size
		absBounds.width = scrSize.width;
		absBounds.height = scrSize.height;
		// If the below-field rectangle does not fit on screen, the popup is placed with its bottom
		// at the field's top, y = -height.
		if (SwingUtilities.isRectangleContainingRectangle(absBounds, r))
		{
			return r;
		} else
		{
			// Must layout the popup above the text field.
			return new Rectangle(0, -r.height, r.width, r.height);
		}
	}

	protected void updateListBoxSelectionForEvent(MouseEvent anEvent,
			boolean shouldScroll)
	{
		if (list == null)
		{
			return;
		}
		Point location = anEvent.getPoint();
		int index = list.locationToIndex(location);

		// A point outside any row selects the first row when above the list, otherwise the last.
		if (index == -1)
		{
			if (location.y < 0)
			{
				index = 0;
			} else
			{
				index = list.getModel().getSize() - 1;
			}
		}

		// The selection is set only when it changes, avoiding repeated selection events while the
		// mouse moves within one row.
		if (list.getSelectedIndex() != index)
		{
			list.setSelectedIndex(index);
			if (shouldScroll)
				list.ensureIndexIsVisible(index);
		}
	}
}
