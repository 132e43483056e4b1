/*
 * Adds global keyboard, mouse and focus conventions to Swing windows as an AWT event listener.
 * eventDispatched reacts to key presses in several ways: F1 asks HelpContentAction for help, arrow
 * keys move focus among sibling buttons, Enter lets the component act and then moves focus, and
 * Escape disposes the enclosing dialog. A single-click popup trigger on a text component opens one
 * shared cut/copy/paste/delete menu, whose items are re-enabled for each use. A component that
 * gains focus while disabled, or while it refuses requested focus, gets this object as a focus
 * listener, so focusGained passes focus on and then unregisters itself.
 */
package com.zaldeza.frame.client;

import com.solrinix.frame.client.EditPaneRoot;
import com.solrinix.swing.ZCAction;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * 全局事件监听。
 * ResourceBundle res 放弃使用
 */
public class AWTEventExtend implements AWTEventListener, FocusListener {

    public AWTEventExtend() {
    }

    /**
     * The bundle argument is ignored; this constructor behaves the same as the no-argument one.
     */
    @Deprecated
    public AWTEventExtend(ResourceBundle res) {
    }

    /**
     * The invoked method of AWTEventListener interface.
     * 
     * @see java.awt.event.AWTEventListener#eventDispatched(AWTEvent)
     */
    public final void eventDispatched(AWTEvent e) {
        if (e instanceof KeyEvent) {
            KeyEvent ke = (KeyEvent) e;
            // Only unconsumed KEY_PRESSED events are handled, so key releases, typed events and
            // keys already handled elsewhere pass through untouched.
            if (ke.isConsumed() || ke.getID() != KeyEvent.KEY_PRESSED) {
                return;
            }
            int code = ke.getModifiers();
            // Only no modifier, Shift alone or BUTTON1_MASK get through; for example Ctrl+Enter
            // gives a different mask and returns here, leaving the key to the component.
            if (code != 0 && code != KeyEvent.SHIFT_MASK && code != KeyEvent.BUTTON1_MASK) {
                return;
            }
            Component target = ke.getComponent();
            // Key events whose source component is a Frame are not handled.
            if (target instanceof Frame) {
                return;
            }
            int code1 = ke.getKeyCode();
            switch (code1) {
                case KeyEvent.VK_F1:
                    // The event is consumed only when help was actually shown, so otherwise F1
                    // still reaches the component.
                    boolean ok = HelpContentAction.showHelpFor(target);
                    if (ok) {
                        ke.consume();
                    }
                    break;
                case KeyEvent.VK_LEFT:
                case KeyEvent.VK_RIGHT:
                case KeyEvent.VK_UP:
                case KeyEvent.VK_DOWN:
                    // Arrows move focus only from buttons and only with no modifier; left and up
                    // step backward (-1), right and down step forward (+1).
                    if (target instanceof AbstractButton && ke.getModifiers() == 0) {
                        retSibleRequestFocus(target, code1 == KeyEvent.VK_LEFT || code1 == KeyEvent.VK_UP ? -1 : 1);
                    }
                    break;
                case KeyEvent.VK_ENTER:
                    // Enter inside a popup menu is left to the menu so it can activate its item.
                    if (SwingUtilities.getAncestorOfClass(JPopupMenu.class, target) != null) {
                        return;
                    }
                    if (target instanceof JComponent) {
                        JComponent jc = (JComponent) target;
                        // A component opts out by setting this client property to Boolean.FALSE;
                        // null or any other value keeps the default Enter handling.
                        if (java.lang.Boolean.FALSE.equals(jc.getClientProperty("solrinixEnterDefault"))) {
                            return;
                        }
                        //JButton,JTable,JListComponent中不要有处理ENTER 键的action
                        if (target instanceof AbstractButton || target instanceof JTable || target instanceof JPopupMenu) {
                            // Buttons, tables and popup menus keep their own Enter handling.
                            // getClass is compared exactly, so only a JButton or a plain
                            // JToggleButton (not a subclass such as a checkbox) is clicked, and
                            // only when the local setting is Boolean.TRUE.
                            if ((target instanceof JButton || target.getClass() == JToggleButton.class)
                                    && java.lang.Boolean.TRUE.equals(LocalSetting.getInstanceForCurrentSystemAndUser().getValue("options.enterTypedOnButton"))) {
                                ((AbstractButton) target).doClick();
                                ke.consume();
                            }
                            return;
                        }
                        if (target instanceof JTextComponent) {
                            JTextComponent tc = (JTextComponent) target;
                            if (tc.isEditable()) { //可编辑且 ENTER 为换行时保留原有处理
                                Object actionForEnterKey = tc.getInputMap(JComponent.WHEN_FOCUSED).get(KeyStroke.getKeyStroke("ENTER"));
                                // An editable text component whose Enter binding inserts a line
                                // break keeps that behaviour, and focus does not move.
                                if (actionForEnterKey instanceof DefaultEditorKit.InsertBreakAction
                                        || actionForEnterKey == "insert-break") {
                                    return;
                                }
                            }
                        }
                    }
                    if (target instanceof JTextField) {
                        // A combo box's editor field has the JComboBox as its parent and fires no
                        // action event here; other text fields notify their action listeners.
                        if (!(target.getParent() instanceof JComboBox)) {//JComboBox 的编辑框不发送
                            ((JTextField) target).postActionEvent();
                        }
                    } else {
                        try {
                            // processKeyEvent is protected in Component, so reflection with
                            // setAccessible is used to hand the event to the component; a failure
                            // is printed and focus still moves on.
                            Method processKeyEvent = Component.class.getDeclaredMethod("processKeyEvent", new Class[]{KeyEvent.class});
                            processKeyEvent.setAccessible(true);
                            processKeyEvent.invoke(target, new Object[]{ke});
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Plain Enter moves focus forward, and Enter with Shift or BUTTON1_MASK moves
                    // it backward.
                    if (ke.getModifiers() == 0) {
                        FocusManager.getCurrentManager().focusNextComponent(target);
                    } else {
                        FocusManager.getCurrentManager().focusPreviousComponent(target);
                    }
                    // The event is marked consumed so later handlers that check isConsumed skip it
                    // once focus has moved.
                    ke.consume();
                    break;
                case KeyEvent.VK_ESCAPE:
                    JDialog d;
                    // The dialog is the target itself or its nearest JDialog ancestor; when
                    // neither exists, d is null and nothing is closed.
                    if (target instanceof JDialog) {
                        d = (JDialog) target;
                    } else {//这时不区分 modal 与否
                        d = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, target);
                    }
                    // A dialog whose content pane is an EditPaneRoot is not disposed by Escape.
                    if (d != null && !(d.getContentPane() instanceof EditPaneRoot)) {
                        d.dispose();
                    }
                    break;
                default:
                    break;
            }//~switch(ke.getKeyCode())
        } else if (e instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) e;
            // Only a popup trigger with a click count of 1 opens the menu; x and y are relative to
            // the clicked component.
            if (me.isPopupTrigger()&&me.getClickCount()==1) {
                Component target = me.getComponent();
                if (target instanceof JTextComponent) {
                    lastInvoker=(JTextComponent)target;
                    showContextMenuForTextComponent((JTextComponent) target, me.getX(), me.getY());
                }
            }
        } else if (e instanceof FocusEvent) {
            FocusEvent fe = (FocusEvent) e;
            if (fe.getID() == FocusEvent.FOCUS_GAINED) {
                Component target = fe.getComponent();
                // The listener is added only for components that are disabled or refuse requested
                // focus; focusGained then forwards focus and removes it again.
                if (!target.isEnabled() ||
                    (target instanceof JComponent && !((JComponent) target).isRequestFocusEnabled())) {
                    target.addFocusListener(this);
                }
            }
        }
    }
    private JTextComponent lastInvoker;
    private boolean popupMenuCanceled;
    /**
     * Built lazily on the first popup and reused for every text component afterward; only the
     * enabled states of its items change between uses.
     */
    private JPopupMenu popupForTextComponent;

    private void showContextMenuForTextComponent(JTextComponent target, int x, int y) {
        // Disabled components get no context menu; focus is requested when missing, so the clicked
        // component owns focus while its menu is shown.
        if (!target.isEnabled()) {
            return;
        }
        if (!target.hasFocus()) {
            target.requestFocus();
        }
        // Paste starts as editability, is reset to false before the clipboard read, and is set
        // only if stringFlavor yields a String, so an exception such as an unsupported flavor
        // leaves it off.
        boolean canPaste = target.isEditable();
        if (canPaste) {
            try {
                Transferable clipContent = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(target);
                canPaste = false;
                Object txt = clipContent.getTransferData(DataFlavor.stringFlavor);
                canPaste = txt instanceof String;
            } catch (Exception ex) {
            }
        }
        // Copy needs non-empty text and is never offered for password fields; delete needs an
        // editable component with a non-empty selection; cut, enabled below, requires both.
        boolean canCopy = !(target instanceof JPasswordField) && target.getText().length() > 0;
        boolean canDelete = target.isEditable() && target.getSelectionStart() < target.getSelectionEnd();
        JMenuItem mi=null;
        if (popupForTextComponent == null) {
            popupForTextComponent = new JPopupMenu();

            Action ta = new TextComponentAction();
            // All four items share one TextComponentAction and are told apart by their action
            // command. The text for each comes from Messages key "command.<name>.text", for
            // example "command.copy.text", and the mnemonic is taken from that text.
            String[] commands = new String[]{"cut", "copy", "paste","delete"};
            for (int i = 0; i < commands.length; i++) {
                mi = popupForTextComponent.add(ta);
                mi.setText(Messages.getString("command." + commands[i] + ".text"));
                mi.setActionCommand(commands[i]);
                mi.setMnemonic(ZCAction.getMnemonic(mi.getText()));
            }

            popupForTextComponent.pack();
        }
        // Items are found by action command rather than by position; a null result simply skips
        // that item.
        mi=findMenuItemByActionCommand(popupForTextComponent, "cut");
        if(mi!=null)
            mi.setEnabled(canCopy &&canDelete);
        mi=findMenuItemByActionCommand(popupForTextComponent, "copy");
        if(mi!=null)
            mi.setEnabled(canCopy);
        mi=findMenuItemByActionCommand(popupForTextComponent, "paste");
        if(mi!=null)
            mi.setEnabled(canPaste);
        mi=findMenuItemByActionCommand(popupForTextComponent, "delete");
        if(mi!=null)
            mi.setEnabled(canDelete);
        popupForTextComponent.show(target, x, y);
    }

    private JMenuItem findMenuItemByActionCommand(JPopupMenu popup,String command){
        // Scans the popup's children in order and returns the first JMenuItem whose action command
        // equals command; other components are skipped, and mi is reset after each mismatch so
        // null comes back when nothing matches.
        JMenuItem mi=null;
        for (int i = 0; i < popup.getComponentCount(); i++) {
            if(popup.getComponent(i)instanceof JMenuItem){
                mi = (JMenuItem)popup.getComponent(i);
                if (command.equals(mi.getActionCommand())) {
                    return mi;
                }
                mi=null;
            }            
        }
        return mi;
    }
    //在同级组件中循环查找下一个(cremental=1)或上一个(cremental=-1)可用的按钮并转移焦点
    private void retSibleRequestFocus(Component target, int cremental) {
        Container parent = target.getParent();
        if (parent == null) {
            return;
        }
        Component[] sibles = parent.getComponents();
        // With one child or none there is no sibling to move focus to.
        if (sibles.length <= 1) {
            return;
        }
        int i = 0;
        // Finds the target's index, then steps once and wraps around: with 4 siblings, target at 0
        // and cremental -1, i becomes -1 and wraps to 3.
        for (i = 0; i < sibles.length && sibles[i] != target; i++);
        i += cremental;
        if (i < 0) {
            i = sibles.length - 1;
        } else if (i >= sibles.length) {
            i = 0;
        }
        // Walks in the given direction, wrapping at both ends, and focuses the first visible,
        // enabled button; reaching the target again ends the walk with focus unchanged.
        while (i >= 0 && i < sibles.length) {
            Component sible = sibles[i];
            if (sible == target) {//本身
                break;
            }
            if (sible.isVisible() && sible.isEnabled() && (sible instanceof AbstractButton)) {
                sible.requestFocus();
                return;
            }
            i += cremental;
            if (i < 0) {
                i = sibles.length - 1;
            } else if (i >= sibles.length) {
                i = 0;
            }
        }
    }

    /**
     * 获得焦点的组件不可用或不接受焦点时，把焦点转到下一个组件
     */
    public void focusGained(FocusEvent e) {
        // Passes focus to the component after the one that just got it, then removes this listener
        // so the redirect happens once for each registration made in eventDispatched.
        Component target = (Component) e.getSource();
        FocusManager.getCurrentManager().focusNextComponent(target);
        target.removeFocusListener(this);
    }

    public void focusLost(FocusEvent e) {
    }
}
