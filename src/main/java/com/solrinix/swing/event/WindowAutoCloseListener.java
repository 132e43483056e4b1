/*
 * Disposes a target window once an owner component is removed from its parent. Window activation
 * registers this object as a hierarchy listener on the owner, and closing or closed unregisters
 * it. The notAdded flag tracks registration so repeated activations add it only once.
 */
package com.solrinix.swing.event;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class WindowAutoCloseListener extends WindowAdapter implements HierarchyListener {

    private Component windowOwner;
    private Window targetWindowWillAutoClose;
    /**
     * True while not registered on the owner.
     */
    private boolean notAdded = true;

    public WindowAutoCloseListener(Component windowOwner, Window target) {
        this.targetWindowWillAutoClose = target;
        this.windowOwner = windowOwner;
    }

    public void windowClosing(WindowEvent e) {
        if (windowOwner != null && !notAdded) {
            windowOwner.removeHierarchyListener(this);
            notAdded = true;
        }
    }

    public void windowClosed(WindowEvent e) {
        windowClosing(e);
    }

    public void windowActivated(WindowEvent e) {
        if (windowOwner != null && notAdded) {
            windowOwner.addHierarchyListener(this);
            notAdded = false;
        }
    }

    public void hierarchyChanged(HierarchyEvent e) {
        // Acts only when the changed component has lost its parent; other hierarchy changes are
        // ignored.
        if (e.getChanged().getParent() != null) {
            return;
        }
        if (targetWindowWillAutoClose != null && targetWindowWillAutoClose.isShowing()) {
            // Only a showing window is disposed; the listener is removed from the owner either
            // way.
            targetWindowWillAutoClose.dispose();
        }
        if (windowOwner != null) {
            windowOwner.removeHierarchyListener(this);
            notAdded = true;
        }
    }
}
