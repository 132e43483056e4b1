/*
 * Installs a look-and-feel delegate on a SearchableTextField that attaches a suggestion popup and
 * two listeners to it. installUI casts the component, builds the popup through createPopup, then
 * registers a focus listener and an action listener; uninstallUI removes them and drops both
 * references. The listeners are static, so they hold no field of their own and find the field's
 * delegate from the event source before acting on its popup. A permanent focus loss hides the
 * popup, and an action event while it shows copies the list selection into the field and hides it.
 */
package com.solrinix.plaf.laf;

import com.solrinix.swing.SearchableTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.plaf.basic.ComboPopup;

public class BasicSearchableTextFieldUI extends BasicTextFieldUI
{
	protected SearchableTextField txtField;
	protected ComboPopup popup;
	/**
	 * Created lazily on the first install and kept in a static field, so one handler instance is
	 * added to every field this class installs on.
	 */
	protected static FocusListener focusListener;
	protected static KeyToListDispatcher keyToListListener;

	public static ComponentUI createUI(JComponent c)
	{
		return new BasicSearchableTextFieldUI();
	}

	public ComboPopup getPopup()
	{
		return popup;
	}

	@Override
	public void installUI(JComponent c)
	{
		super.installUI(c);
		txtField = (SearchableTextField) c;
		popup = createPopup();
		installTextFieldListeners();
	}

	@Override
	public void uninstallUI(JComponent c)
	{
		super.uninstallUI(c);
		// Must run before popup is set to null, since it removes the popup's own listeners from
		// the field.
		popup.uninstallingUI();
		uninstallTextFieldListeners();
		popup = null;
		txtField = null;
	}

	protected ComboPopup createPopup()
	{
		return new BasicTextPopup(txtField);
	}

	protected void installTextFieldListeners()
	{
		if (focusListener == null)
		{
			focusListener = new FocusHandler();
		}
		txtField.addFocusListener(focusListener);
		if (keyToListListener == null)
		{
			keyToListListener = new KeyToListDispatcher();
		}
		txtField.addActionListener(keyToListListener);
	}

	protected void uninstallTextFieldListeners()
	{
		txtField.removeFocusListener(focusListener);
		txtField.removeActionListener(keyToListListener);
	}

	static class FocusHandler extends FocusAdapter
	{
		@Override
		public void focusLost(FocusEvent e)
		{
			// Temporary focus losses keep the popup open.
			if (!e.isTemporary())
			{
				SearchableTextField txtField = (SearchableTextField) e
						.getSource();
				BasicSearchableTextFieldUI ui = (BasicSearchableTextFieldUI) txtField
						.getUI();
				ui.popup.hide();
			}
		}
	}

	static class KeyToListDispatcher implements ActionListener
	{

		@Override
		public void actionPerformed(ActionEvent e)
		{
			SearchableTextField txtField = (SearchableTextField) e.getSource();
			BasicSearchableTextFieldUI ui = (BasicSearchableTextFieldUI) txtField
					.getUI();
			if (ui.isPopupVisible(txtField))
			{
				Object currentSelected = ui.popup.getList()
						.getSelectedValue();
				String newText = (currentSelected != null) ? currentSelected
						.toString() : null;
				// The text is replaced only when it differs, so choosing the value already shown
				// causes no document change.
				if (newText != null && !newText.equals(txtField.getText()))
				{
					txtField.setText(newText);
				}
				ui.popup.hide();
			}
		}
	}

	/**
	 * The argument is not used; visibility comes from this delegate's own popup.
	 */
	public boolean isPopupVisible(SearchableTextField c)
	{
		return popup.isVisible();
	}
}
