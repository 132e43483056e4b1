/*
 * Action that opens a ChangePwd pane in a modal dialog over the shared root frame, titled with the
 * action's name and passing on the catalog and operation codes it was built with.
 */
package com.zaldeza.frame.client;

import com.solrinix.swing.ZCAction;
import com.solrinix.swing.ZCFixPanel;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class ChangePwdAction extends ZCAction {
    private int catalog;
    private int opr;

    public ChangePwdAction(String name) {
        // Uses the same default codes as ChangePwd's no-argument constructor.
        this(name,16777214,2);
    }
    public ChangePwdAction(String name,int catalog,int opr) {
        super(name);
        this.catalog=catalog;
        this.opr=opr;
    }

    /**
     * Shows the password change dialog.
     */
    public void actionPerformed(ActionEvent e) {
        ZCFixPanel.showWithDialog(JOptionPane.getRootFrame(),getName(),true, new ChangePwd(catalog,opr));
    }
}
