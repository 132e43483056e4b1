/*
 * Edit pane in which the user changes their own password, with fields for the old password, the
 * new one and a repeat of the new one. save first checks that both new entries match, then encodes
 * the old and new passwords and sends them through SecureAccesser with the catalog and opr codes
 * given at construction. The fields are cleared only after success. jbInit lays out the three
 * labelled fields and links them so Enter moves between them toward the save button.
 */
package com.zaldeza.frame.client;

import com.zaldeza.security.PwdEncryptor;
import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.frame.client.EditPaneRoot;
import com.solrinix.swing.TextFieldGroup;
import com.solrinix.swing.ZCFixPanel;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;

/**
 * 修改用户自己密码
 */
public class ChangePwd extends EditPaneRoot {
    protected JPasswordField pass = new JPasswordField(20);

    protected JPasswordField oldPass = new JPasswordField(20);

    protected JPasswordField passIdentifier = new JPasswordField(20);

    private final int catalog;
    private final int opr;

    public ChangePwd() {
        // Default codes, the same pair that ChangePwdAction's single-argument constructor passes
        // on.
        this(16777214, 2);
    }

    public ChangePwd(int catalog, int opr) {
        super(false);
        this.catalog = catalog;
        this.opr = opr;
    }

    /**
     * @see com.solrinix.frame.client.EditPaneRoot#save(AbstractButton)
     */
    public boolean save(AbstractButton cmdSave) {
        // A mismatch shows a message, selects both new entries and returns false without
        // contacting the server.
        if (!new String(pass.getPassword()).equals(new String(passIdentifier.getPassword()))) {
            ZCFixPanel.showMessageDialog(this, Messages.getString("unpairPass"));
            pass.selectAll();
            passIdentifier.selectAll();
            pass.requestFocus();
            return false;
        }
        // The request array carries the encoded old password first and the encoded new one second.
        ObjectFromServlet o = SecureAccesser.commitRequest(catalog, opr,
            new String[]{encodePassword(oldPass.getPassword()), encodePassword(pass.getPassword())});
        // Success needs isSuccess and a returned value that is not Boolean.FALSE; a null or any
        // other returned value also counts as success.
        if (SecureAccesser.isSuccess(o, this) &&
            !Boolean.FALSE.equals(o.getReturnedValue())) {
            pass.setText(null);
            oldPass.setText(null);
            passIdentifier.setText(null);
            return true;
        }
        // On failure the new entries are kept and the old password is selected for retyping.
        oldPass.selectAll();
        oldPass.requestFocus();
        return false;
    }

    /**
     * @see com.solrinix.frame.client.EditPaneRoot#getNewData()
     */
    protected Object getNewData() {
        return null;
    }

    protected JPanel jbInit(AbstractButton cmdSave) {
        ZCFixPanel zpane = new ZCFixPanel();
        zpane.addComToModel(new JLabel(Messages.getString("oldPass")));
        zpane.addComToModel(oldPass,true);
        zpane.newLine();
        zpane.addComToModel(new JLabel(Messages.getString("newPass")));
        zpane.addComToModel(pass,true);
        zpane.newLine();
        zpane.addComToModel(new JLabel(Messages.getString("checkPass")));
        zpane.addComToModel(passIdentifier,true);
        add(zpane.getSubPane());
        // The TextFieldGroup is not stored; it is built only for the Enter linking among the three
        // fields and the save button.
        new TextFieldGroup(new JTextComponent[]{oldPass,pass,passIdentifier}, cmdSave);//增加相互的Enter 键功能
        return zpane.getSubPane();
    }

    protected String encodePassword(char[] raw) {
        // Converts PwdEncryptor's result to a String; being protected, this method can be
        // overridden by subclasses to change the encoding.
        return new String(PwdEncryptor.encyptBySubClass(raw));
    }
}
