/*
 * Builds the window menu for a desktop and provides static frame operations used elsewhere in the
 * client. Two check items store the multi-window and maximize options through LocalSetting, and
 * later calls read them back: tryAddNewWindow closes every frame unless multi-window is on, and
 * showWindow maximizes unless maximize is switched off. Each menu action that minimizes, restores,
 * cascades, tiles or closes frames starts from desktop.getAllFrames(). Cascade and tiling call
 * restoreFrame first so that new bounds apply to normal frames. normalizeSize expects the frame to
 * be on a desktop already; it shrinks the frame to fit and places it offset from the selected
 * frame.
 */
package com.zaldeza.frame.client;

import com.solrinix.frame.client.MainPaneRoot;
import com.solrinix.swing.ZCAction;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * 窗口管理器
 */
public class WindowManager {
    /**
     * Setting keys shared by the menu items and by tryAddNewWindow and showWindow.
     */
    static final String MUTLI_WINDOW_KEY = "mutliWindow";
    static final String MAXMIZE_WINDOW_KEY = "maxmizeWindow";
    private static String getString(String key) {
        return Messages.getString(key);
    }
    public static void installWindowMenuItems(JMenu mn, JDesktopPane desktop) {
        JCheckBoxMenuItem chkMenu = new JCheckBoxMenuItem(new BooleanOptionAction(desktop, getString("mutliWindowOption"), MUTLI_WINDOW_KEY));
        mn.add(chkMenu);
        // Multi-window starts checked only when stored as TRUE, so an unset option means
        // single-window mode.
        chkMenu.setSelected(
            Boolean.TRUE.equals(LocalSetting.getBoolean(MUTLI_WINDOW_KEY)));
        chkMenu = new JCheckBoxMenuItem(new BooleanOptionAction(desktop, getString("maxmizeWindowOption"), MAXMIZE_WINDOW_KEY));
        mn.add(chkMenu);
        // Maximize starts checked unless stored as FALSE, so an unset option means on, the same
        // reading showWindow uses.
        chkMenu.setSelected(
            !Boolean.FALSE.equals(LocalSetting.getBoolean(MAXMIZE_WINDOW_KEY)));
        mn.addSeparator();
        mn.add(new MinimizeAllAction(desktop));
        mn.add(new RestoreAllAction(desktop));
        mn.add(new CascadeAction(desktop));
        mn.add(new HorizontallyAction(desktop));
        mn.add(new VerticallyAction(desktop));
        mn.addSeparator();
        // Ctrl+F4 closes the selected frame, Ctrl+Shift+F4 closes all others, Shift+F4 closes all.
        mn
            .add(new CloseAction(desktop, CloseAction.TYPE_ONLY_SELECTED))
            .setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, Event.CTRL_MASK));
        mn.add(new CloseAction(desktop, CloseAction.TYPE_UNSELECTEDS)).setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_F4, Event.CTRL_MASK | Event.SHIFT_MASK));
        mn
            .add(new CloseAction(desktop, CloseAction.TYPE_ALL))
            .setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, Event.SHIFT_MASK));
    }
    static class BooleanOptionAction extends ZCAction {
        private final JDesktopPane desk;
        private final String key;
        BooleanOptionAction(JDesktopPane desktop, String name, String key) {
            super(name);
            this.desk = desktop;
            this.key = key;
        }
        public void actionPerformed(ActionEvent e) {
            // The check item has already toggled its state when the action fires, so the stored
            // value matches what the user now sees.
            Boolean selected = ((JCheckBoxMenuItem) e.getSource()).isSelected() ?
                Boolean.TRUE : Boolean.FALSE;
            LocalSetting.put(key, selected);
        }
    }
    static class MinimizeAllAction extends ZCAction {
        private final JDesktopPane desk;
        MinimizeAllAction(JDesktopPane desktop) {
            super(getString("windowMinAll"));
            desk = desktop;
        }
        public void actionPerformed(ActionEvent e) {
            JInternalFrame[] os = desk.getAllFrames();
            for (int i = 0; i < os.length; i++) {
                try {
                    // A vetoed iconify leaves that frame as it is and the loop goes on.
                    os[i].setIcon(true);
                } catch (PropertyVetoException e1) {
                }
            }
        }
    }
    static class RestoreAllAction extends ZCAction {
        private final JDesktopPane desk;
        RestoreAllAction(JDesktopPane desktop) {
            super(getString("windowRestoreAll"));
            desk = desktop;
        }
        public void actionPerformed(ActionEvent e) {
            JInternalFrame[] os = desk.getAllFrames();
            for (int i = 0; i < os.length; i++) {
                restoreFrame(os[i]);
            }
        }
    }
    static class CascadeAction extends ZCAction {
        private final JDesktopPane desktop;
        public CascadeAction(JDesktopPane desktop) {
            super(getString("windowCasade"));
            this.desktop = desktop;
        }
        public void actionPerformed(ActionEvent e) {
            JInternalFrame[] os = desktop.getAllFrames();
            int cntFrames = os.length;
            if (cntFrames < 1) {
                return;
            }
            Dimension minSize = null;
            int width = 0;
            int height = 0;
            // The first pass restores every frame, takes the largest width and height as the
            // common size, and keeps the first minimum size met, from the last frame in the array,
            // for the step.
            for (int i = cntFrames - 1; i >= 0; i--) {
                JInternalFrame frame = os[i];
                restoreFrame(frame);
                if (frame.getWidth() > width) {
                    width = frame.getWidth();
                }
                if (frame.getHeight() > height) {
                    height = frame.getHeight();
                }
                if (minSize == null) {
                    minSize = frame.getMinimumSize();
                }
            }
            // The step is half a minimum width across and one minimum height down; a 120x30
            // minimum gives 60 and 30 pixels.
            int horizonalGap = (int) (minSize.width / 2.0f);
            int verticalGap = minSize.height;
            for (int i = cntFrames - 1; i >= 0; i--) {
                // i counts down while the frame index counts up, so os[0] gets the largest offset;
                // with three frames and steps 60 and 30, os[0] goes to (120,60) and os[2] to
                // (0,0).
                JInternalFrame frame = os[cntFrames - 1 - i];
                if (frame.isResizable()) {
                    frame.setBounds(i * horizonalGap, i * verticalGap, width,
                        height);
                } else {
                    // Frames that cannot be resized are only moved and keep their own size.
                    frame.setLocation(i * horizonalGap, i * verticalGap);
                }
            }
        }
    }
    static class HorizontallyAction extends ZCAction {
        private final JDesktopPane desk;
        HorizontallyAction(JDesktopPane desktop) {
            super(getString("windowHs"));
            desk = desktop;
        }
        public void actionPerformed(ActionEvent e) {
            JInternalFrame[] os = desk.getAllFrames();
            for (int i = 0; i < os.length; i++) {
                restoreFrame(os[i]);
                if (os[i].isResizable()) {
                    // Frames are stacked in equal bands of the desktop height; a desktop 600 high
                    // with 4 frames gives bands 150 high at y 0, 150, 300 and 450.
                    os[i].setBounds(
                        0,
                        i * desk.getHeight() / os.length,
                        desk.getWidth(),
                        desk.getHeight() / os.length);
                } else {
                    os[i].setLocation(0, i * desk.getHeight() / os.length);
                }
            }
        }
    }
    static class VerticallyAction extends ZCAction {
        private final JDesktopPane desk;
        VerticallyAction(JDesktopPane desktop) {
            super(getString("windowVs"));
            desk = desktop;
        }
        public void actionPerformed(ActionEvent e) {
            JInternalFrame[] os = desk.getAllFrames();
            for (int i = 0; i < os.length; i++) {
                restoreFrame(os[i]);
                if (os[i].isResizable()) {
                    // Frames are placed side by side in equal columns with integer division; 800
                    // wide with 3 frames gives x 0, 266, 533, each 266 wide.
                    os[i].setBounds(
                        i * desk.getWidth() / os.length,
                        0,
                        desk.getWidth() / os.length,
                        desk.getHeight());
                } else {
                    os[i].setLocation(i * desk.getWidth() / os.length, 0);
                }
            }
        }
    }
    static class CloseAction extends ZCAction {
        private final JDesktopPane desk;
        public static final byte TYPE_ALL = 0;
        public static final byte TYPE_ONLY_SELECTED = 1;
        public static final byte TYPE_UNSELECTEDS = 2;
        private byte type = TYPE_ALL;
        CloseAction(JDesktopPane desktop, byte type) {
            // An unknown type sets no name here, and actionPerformed then does nothing for it.
            switch (type) {
                case TYPE_ALL :
                    setName(getString("windowCloseAll"));
                    break;
                case TYPE_ONLY_SELECTED :
                    setName(getString("closeActiveWindow"));
                    break;
                case TYPE_UNSELECTEDS :
                    setName(getString("closeInactiveWindow"));
                    break;
            }
            desk = desktop;
            this.type = type;
        }
        public void actionPerformed(ActionEvent e) {
            switch (type) {
                case TYPE_ALL :
                    closeAllWindows(desk, false);
                    break;
                case TYPE_ONLY_SELECTED :
                    // There may be no selected frame; closeFrame ignores null.
                    closeFrame(desk.getSelectedFrame());
                    break;
                case TYPE_UNSELECTEDS :
                    closeAllWindows(desk, true);
                    break;
            }
        }
    }
    /**
     * 关闭所有窗口
     * @param desk
     * @param butSelected 是否保留当前窗口
     */
    public static void closeAllWindows(JDesktopPane desk, boolean butSelected) {
        JInternalFrame[] os = desk.getAllFrames();
        // With butSelected the selected frame is spared; otherwise selected is null, which matches
        // no frame, so every frame is closed.
        JInternalFrame selected = butSelected ? desk.getSelectedFrame() : null;
        // Auditory cues are switched off around the loop so that closing many frames stays silent;
        // the old value is put back afterwards.
        Object old = UIManager.put("AuditoryCues.playList",
            UIManager.get("AuditoryCues.noAuditoryCues"));
        for (int i = 0; i < os.length; i++) {
            if (selected != os[i]) {
                closeFrame(os[i]);
            }
        }
        UIManager.put("AuditoryCues.playList", old);
    }
    /**
     * 将最小化或最大化的内部框还原
     * @param frame
     */
    public static void restoreFrame(JInternalFrame frame) {
        try {
            // Only one step is undone: an iconified frame is de-iconified but is not also
            // un-maximized.
            if (frame.isIcon()) {
                frame.setIcon(false);
            } else if (frame.isMaximum()) {
                frame.setMaximum(false);
            }
        } catch (PropertyVetoException e) {
        }
    }
    public static void closeFrame(JInternalFrame os) {
        try {
            // Frames that are not closable, or that veto closing, stay open.
            if (os != null && os.isClosable()) {
                os.setClosed(true);
            }
        } catch (PropertyVetoException e) {
        }
    }
    /**
     * 当前模式不支持多窗口时，关闭其它窗口(若支持，则什么也不做)
     * @param desk
     */
    public static void tryAddNewWindow(JDesktopPane desk) {
        // An unset option counts as single-window mode, so existing frames are closed.
        if (!Boolean.TRUE.equals(LocalSetting.get(MUTLI_WINDOW_KEY))) {
            closeAllWindows(desk, false);
        }
    }
    /**
     * 如果大于可以显示的空间，则缩小
     * @param frame
     */
    public static void normalizeSize(JInternalFrame frame) {
        // pack gives the preferred size, which is then capped to the desktop size minus a 5-pixel
        // margin on each side.
        frame.pack();
        int width = frame.getWidth();
        int height = frame.getHeight();
        int x = 5;
        int y = 5;
        int margin = x * 2;
        JDesktopPane desktop = frame.getDesktopPane();
        if (desktop.getWidth() - margin < width) {
            width = desktop.getWidth() - margin;
        }
        if (desktop.getHeight() - margin < height) {
            height = desktop.getHeight() - margin;
        }
        // Each axis is moved to the selected frame's position plus its minimum height, but only if
        // the frame still fits there; otherwise it stays at 5. With the selected frame at x 100,
        // minimum height 30 and width 400 on an 800-wide desktop: 100+30+400=530 fits, so x=130.
        JInternalFrame selected = desktop.getSelectedFrame();
        if (selected != null) {
            int offset = selected.getMinimumSize().height;
            int temp = selected.getX() + offset + width;
            if (temp <= desktop.getWidth()) {
                x = temp - width;
            }
            temp = selected.getY() + offset + height;
            if (temp <= desktop.getHeight()) {
                y = temp - height;
            }
        }
        frame.setBounds(x, y, width, height);
    }
    public static void showWindow(JInternalFrame f) {
        if (f.isIcon()) {
            try {
                f.setIcon(false);
            } catch (Exception e) {
            }
        }
        // Selecting the frame brings it to the front and makes it the desktop's selected frame.
        if (!f.isSelected()) {
            try {
                f.setSelected(true);
            } catch (Exception e) {
            }
        }
        // Maximizes unless the option is stored as FALSE; frames that cannot be maximized keep the
        // bounds from normalizeSize.
        if (!Boolean.FALSE.equals(LocalSetting.get(MAXMIZE_WINDOW_KEY))) {
            if (f.isMaximizable()) {
                try {
                    f.setMaximum(true);
                } catch (PropertyVetoException e) {
                }
            }
        }
        f.show();
        Container c = f.getContentPane();
        // A MainPaneRoot pane sends focus to its main table; any other pane takes focus itself.
        if (c instanceof MainPaneRoot) {
            ((MainPaneRoot) c).getMainTable().requestFocus();
        } else {
            c.requestFocus();
        }
    }
}
