/*
 * Opens a node's panel in an internal frame on a desktop, or brings it forward, when a tree node
 * holding a TreeNodeObject is selected or double-clicked. Frames are found again by title, and the
 * title is the node object's text, so a node whose frame is open reuses it. A new frame gets a
 * fresh panel from the node object; the panel is named, given the module ID, sized and added to
 * the desktop. New and reused frames both get the node and tree stored as client properties, are
 * shown, and get loadData with the argument if the panel is a DataLoader. When a frame closes,
 * internalFrameClosed reads those properties back to drop the links, notify the node and clear the
 * tree selection.
 */
package com.zaldeza.frame.client;

import com.solrinix.frame.client.DataLoader;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree选择事件
 * <br>在选择中，如果节点对象自己实现了参数与值的方法，则会调用DataLoader的loadData
 */
public class TreeSelectionLnr extends InternalFrameAdapter
    implements TreeSelectionListener, MouseListener {
    /**
     * Desktop that holds every frame this listener opens and that findFrame searches.
     */
    private final JDesktopPane desktop;
    public TreeSelectionLnr(JDesktopPane desktop) {
        this.desktop = desktop;
    }
    public void valueChanged(TreeSelectionEvent e) {
        // Only the new lead path matters; when the selection is cleared it is null and nothing
        // happens.
        TreePath newTP = e.getNewLeadSelectionPath();
        if (newTP != null) {
            notifyPathSelected((JTree) e.getSource(), newTP);
        }
    }
    private void notifyPathSelected(JTree tree, TreePath newTP) {
        // Nodes of other types, or holding other user objects, are ignored.
        if (!(newTP.getLastPathComponent() instanceof DefaultMutableTreeNode)) {
            return;
        }
        DefaultMutableTreeNode newNode = (DefaultMutableTreeNode)
            newTP.getLastPathComponent();
        if (!(newNode.getUserObject() instanceof TreeNodeObject)) {
            return;
        }
        TreeNodeObject nodeObject = (TreeNodeObject) newNode.getUserObject();
        // The argument's text serves as both frame title and lookup key, so reselecting a node
        // whose frame is still open reuses that frame instead of building a new panel.
        String frameID = String.valueOf(nodeObject);
        JInternalFrame frame = findFrame(desktop, frameID);
        Container nodeComponent;
        if (frame == null) {
            nodeComponent = nodeObject.getComponent();
            // No panel class, or a failed instantiation, means there is nothing to show.
            if (nodeComponent == null) {
                return;
            }
            frame = createFrame(frameID);//create even if not maximizable
            frame.setContentPane(nodeComponent);
            if (nodeComponent instanceof JComponent) {
                JComponent jc = (JComponent) nodeComponent;
                // A panel can switch off frame features by setting these client properties to
                // Boolean.FALSE; absent or TRUE keeps the defaults from createFrame.
                if (Boolean.FALSE.equals(jc.getClientProperty("maximizable"))) {
                    frame.setMaximizable(false);
                }
                if (Boolean.FALSE.equals(jc.getClientProperty("iconifiable"))) {
                    frame.setIconifiable(false);
                }
                if (Boolean.FALSE.equals(jc.getClientProperty("resizable"))) {
                	frame.setResizable(false);
                }                
            }
            // setReportTitle(String) is preferred, with setName(String) as fallback, so the panel
            // learns its frame title; any reflection failure just skips the call.
            Method m = null;
            try {
                m = nodeComponent.getClass().getMethod("setReportTitle",
                    new Class[]{String.class});
            } catch (Exception ex) {
                try {
                    m = nodeComponent.getClass().getMethod("setName",
                        new Class[]{String.class});
                } catch (Exception e) {
                }
            }
            try {
                if (m != null) {
                    m.invoke(nodeComponent, new Object[]{frameID});
                }
            } catch (Exception e) { }
            // The node's module ID goes to a panel exposing getModuleID and setModuleID only when
            // the panel reports none yet, so an ID the panel already has is kept.
            if (nodeObject.getModuleID() != null) {
                try {
                    m = nodeComponent.getClass().getMethod("getModuleID",
                        (Class[]) null);
                    if (m != null && m.invoke(nodeComponent, (Object[]) null) == null) {
                        m = nodeComponent.getClass().getMethod("setModuleID",
                            new Class[] { String.class });
                        if (m != null) {
                            m.invoke(nodeComponent,
                                new Object[] { nodeObject.getModuleID()});
                        }
                    }
                } catch (Exception ex) {
                }
            }
            // The component name is set from the module ID only if nothing, including the setName
            // call above, has named it yet.
            if (nodeObject.getModuleID() != null && nodeComponent.getName() == null) {
                nodeComponent.setName(nodeObject.getModuleID());
            }
            // Must run before the add: in single-window mode it closes every frame on the desktop,
            // which would otherwise include this new one.
            WindowManager.tryAddNewWindow(desktop);
            desktop.add(frame, JDesktopPane.DEFAULT_LAYER);
            // Sizing comes after the add because normalizeSize reads frame.getDesktopPane().
            WindowManager.normalizeSize(frame);
            // Registered only on frames created here, so internalFrameClosed sees only those.
            frame.addInternalFrameListener(this);
            Window mainFrame  = SwingUtilities.getWindowAncestor(desktop);
            if (mainFrame != null && mainFrame instanceof OpenListRemember) {
                ((OpenListRemember) mainFrame).notifyNodeOpened(newTP);
            }
        } else {
            nodeComponent = frame.getContentPane();
        }
        // Links are refreshed on every selection, so a reused frame points at the latest node
        // object and tree.
        frame.putClientProperty(LINKED_OBJECT, nodeObject);
        frame.putClientProperty(LINKED_TREE, tree);
        WindowManager.showWindow(frame);
        // Data is reloaded on each selection, for new and reused frames alike, after the frame is
        // shown.
        if (nodeComponent instanceof DataLoader) {
            ((DataLoader) nodeComponent).loadData(nodeObject.getArgument());
        }
    }
    public void internalFrameClosed(InternalFrameEvent e) {
        JInternalFrame source = (JInternalFrame) e.getSource();
        // Dropping the listener, both links and the content pane means the closed frame no longer
        // holds the panel or the node.
        source.removeInternalFrameListener(this);
        Object nodeObject = source.getClientProperty(LINKED_OBJECT);
        source.putClientProperty(LINKED_OBJECT, null);
        JTree owner = (JTree) source.getClientProperty(LINKED_TREE);
        source.putClientProperty(LINKED_TREE, null);
        source.setContentPane(new Container());
        if (nodeObject instanceof TreeNodeObject) {
            ((TreeNodeObject) nodeObject).notifyNodeComponentRemoved();
        }
        if (owner != null && 
            owner.getSelectionPath() != null &&
            owner.getSelectionPath().getLastPathComponent() instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)
                owner.getSelectionPath().getLastPathComponent();
            // Identity check: the selection is cleared only if the tree still selects this very
            // node object, so clicking it again fires valueChanged and opens a new frame.
            if (selectedNode.getUserObject() == nodeObject) {
                owner.clearSelection();
            }
        } 
        // When the desktop has no components left, focus goes to the nearest ancestor that accepts
        // it, starting from the desktop's parent.
        if (desktop.getComponentCount() == 0) {
            //when no frames are left, give the focus to an ancestor
            Component compToGainFocus = null;
            for (compToGainFocus = desktop.getParent();
                compToGainFocus != null;
                compToGainFocus = compToGainFocus.getParent()) {
                if (compToGainFocus instanceof JComponent
                    && ((JComponent) compToGainFocus).isRequestFocusEnabled()) {
                    ((JComponent) compToGainFocus).requestDefaultFocus();
                    break;
                }
                if (compToGainFocus.isFocusTraversable()) {
                    compToGainFocus.requestFocus();
                    break;
                }            
            }
        }
    }
    /**
     * create a new maximizable internal frame
     * @param title
     * @return
     */
    public static JInternalFrame createFrame(String title) {
        return new MaximizableInternalFrame(title, true, true, true, true);
    }
    /**
     * Fresh Objects used as client property keys, so they cannot clash with any other key.
     */
    private static final Object LINKED_OBJECT = new Object();
    private static final Object LINKED_TREE = new Object();
    
    /**
     * finds a frame in the desktop with specified title
     * @param desktop
     * @param frameTitle
     * @return
     */
    public static JInternalFrame findFrame(JDesktopPane desktop, String frameTitle) {
        JInternalFrame[] frames = desktop.getAllFrames();
        for (int i = 0; i < frames.length; i++) {
            // The first frame whose title is exactly equal is returned.
            if (frames[i].getTitle().equals(frameTitle)) {
                return frames[i];
            }
        }
        return null;
    }
    /**
     * 根据鼠标事件，判断是否选中子节点
     * @param e
     */
    public void mouseClicked(MouseEvent e) {
        // Reselecting an already selected node fires no valueChanged, so a double left click runs
        // the lead path again, bringing its frame forward or reopening it.
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
            JTree tree = (JTree) e.getSource();
            TreePath tp = tree.getLeadSelectionPath();
            if (tp != null) {
                notifyPathSelected((JTree) e.getSource(), tp);
            }
        }
    }
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
}
