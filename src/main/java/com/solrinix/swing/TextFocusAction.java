/*
 * Makes Enter in text fields act like Tab by adding a binding to the shared keymaps used by the
 * text field, searchable text field and password field UIs. The action first notifies a field's
 * action listeners, then dispatches a synthetic Tab press so normal focus traversal moves on.
 * Password fields with listeners stop after the notification.
 */
package com.solrinix.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;

public final class TextFocusAction extends TextAction{
	public static final TextFocusAction SINGLETON = new TextFocusAction();
	public static final KeyStroke FOCUS_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

	private TextFocusAction(){
		super("transferFocus");
	}

	public String getName(){
		return (String)this.getValue(Action.NAME);
	}

	public void actionPerformed(ActionEvent e){
		JTextComponent target = this.getFocusedComponent();

		// A field with action listeners gets them notified first, as a plain Enter would.
		if (target instanceof JTextField &&
			((JTextField) target).getListeners(ActionListener.class).length > 0)
		{
			((JTextField)target).postActionEvent();
			if(target instanceof JPasswordField)
			    return;
		}
        Component source = (Component)e.getSource();
        // simulate a Tab key press to move the focus on
        KeyEvent e2 =
            new KeyEvent(source, KeyEvent.KEY_PRESSED, 5, e.getModifiers(), KeyEvent.VK_TAB);
        // Modifiers are copied, so Shift+Enter becomes Shift+Tab and moves focus backward under
        // the default traversal keys.
        source.dispatchEvent(e2);
	}

	public boolean isEnabled(){
		// Subclasses such as JPasswordField count as text fields here.
		return getFocusedComponent() instanceof javax.swing.JTextField;
	}

	public static void installTextActionMap(){
		installActionMapOrNot("TextFieldUI", true);
		installActionMapOrNot("SearchableTextFieldUI", true);
		installActionMapOrNot("PasswordFieldUI", true);
		// The flag in UIManager records the install; unstallTextActionMap clears it by putting
		// null.
		UIManager.put("solrinixEnterDefault", Boolean.TRUE);
	}

	public static void unstallTextActionMap(){
		installActionMapOrNot("TextFieldUI", false);
		installActionMapOrNot("SearchableTextFieldUI", false);
		installActionMapOrNot("PasswordFieldUI", false);
		UIManager.put("solrinixEnterDefault", null);
	}

	private static Keymap installActionMapOrNot(String uiClassKey, boolean install)
	{
		String uiClass = UIManager.getString(uiClassKey);
		if (uiClass == null) return null;

		// Example: a UI class named "a.b.FooUI" gives keymap name "FooUI", the name the basic text
		// UI derives from its class.
		int lastDot = uiClass.lastIndexOf('.');
		if (lastDot != -1) {
			uiClass = uiClass.substring(lastDot + 1);
		}

		Keymap map = JTextComponent.getKeymap(uiClass);
		// A missing keymap is created as a child of the default keymap, so the field's other
		// bindings still resolve.
		if (map == null)
			map = JTextComponent.addKeymap(uiClass, JTextComponent.getKeymap("default"));

		if (install)
			map.addActionForKeyStroke(FOCUS_KEY_STROKE, SINGLETON);
		else
			map.removeKeyStrokeBinding(FOCUS_KEY_STROKE);
		return map;
	}
}
