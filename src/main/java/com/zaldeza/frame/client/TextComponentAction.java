/*
 * Runs paste, copy, cut and delete for a text component, from a popup menu item, whose popup's
 * invoker is the target, or from the component itself. An unfocused target first gets a synthetic
 * focus-gained event so its selection shows; after paste, cut or delete changes its text, a
 * focus-lost event follows.
 */
package com.zaldeza.frame.client;

import com.solrinix.swing.ZCAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/*
此类提供文本框的快捷（右击）菜单的操作。
*/
class TextComponentAction
    extends ZCAction
{
    public void actionPerformed(ActionEvent e)
    {
        Component source = (Component) e.getSource();
        JTextComponent target = null;
        if (source instanceof JMenuItem)
        {
            JPopupMenu pop = (JPopupMenu) SwingUtilities.getAncestorOfClass(
                javax.swing.JPopupMenu.class, source);
            if (pop != null)
            {
                target = (JTextComponent) pop.getInvoker();
            }
        }
        else if (source instanceof JTextComponent)
        {
            target = (JTextComponent) source;
        }

        // A source that is neither, or a popup with no invoker, does nothing.
        if (target == null)
        {
            return;
        }

        String command = e.getActionCommand();
        String old = null, nw = null;

        boolean hasFocusBefore = target.hasFocus();
        if (!hasFocusBefore)
        {
            // Shows the selection in a field that lacks focus.
            target.dispatchEvent(new FocusEvent(target, java.awt.event.
                                                FocusEvent.FOCUS_GAINED));//for display selected text
        }

        if (command.equals("paste"))
        {
            old = target.getText();
            target.paste();
            nw = target.getText();

        }
        else if (command.equals("copy"))
        {
            // Copy with no selection copies the whole text.
            if (target.getSelectionStart() == target.getSelectionEnd())
            {
                target.selectAll();
            }
            target.copy();
            // No focus-lost is sent after copy, so the field stays as if focused.
            return; //keep FOCUS_GAINED for convenient to edit
        }
        else if (command.equals("cut"))
        {
            old = target.getText();
            target.cut();
            nw = target.getText();
        }
        else if (command.equals("delete"))
        {
            try
            {
                old = target.getText();
                // Removes the selection; an empty selection removes nothing, and a
                // BadLocationException leaves nw null, so no focus-lost follows.
                target.getDocument().remove(target.getSelectionStart(),
                                            target.getSelectionEnd() -
                                            target.getSelectionStart());
                nw = target.getText();
            }
            catch (BadLocationException e1)
            {}
        }

        // Focus-lost is sent only if the text changed and the field had no focus before.
        if (nw != null && !nw.equals(old) && !hasFocusBefore)
        {
            target.dispatchEvent(new FocusEvent(target,
                                                java.awt.event.FocusEvent.
                                                FOCUS_LOST, false));
        }
    }

}
