/*
 * Reports the outcome of a server reply in a dialog and returns whether it succeeded. On failure
 * it shows the returned value's text, or an empty message if that value is null. On success it
 * shows a message only when okTip is set.
 */
package com.solrinix.client;

import com.solrinix.swing.ZCFixPanel;

import java.awt.Component;

import javax.swing.JOptionPane;

public final class SecureAccesser extends RemoteAccesser {
	
    public static boolean isSuccess(ObjectFromServlet data, Component comp) {
        return isSuccess(data, comp, false, null);
    }

    public static boolean isSuccess(ObjectFromServlet data, Component comp, boolean okTip, String okTipmsg) {
        boolean ok = data.isSuccess();

        if (ok && okTip)
            ZCFixPanel.showMessageDialog(comp, okTipmsg, JOptionPane.ERROR_MESSAGE);
        else if (!ok) {
            Object ex = data.getReturnedValue() == null ? "" : data.getReturnedValue();
            ZCFixPanel.showMessageDialog(comp, ex.toString(), JOptionPane.ERROR_MESSAGE);
        }
        return ok;
    }
}
