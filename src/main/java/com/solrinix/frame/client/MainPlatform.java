/*
 * Builds the application's main frame: a navigation tree on the left of a split pane, a desktop
 * pane on the right, and a status bar below, with the tree's contents supplied by subclasses
 * through createChildTree. Window bounds, divider location, the last selected tree path and a list
 * of recently opened nodes are written to LocalSetting when the frame closes and read back when it
 * is built or opened. Opening the window expands the tree, reselects the saved path, starts a
 * one-second clock shown in the status bar and rebuilds the recent-node entries at the end of the
 * first menu. Closing stops the clock, saves that state and logs the user out.
 */
package com.solrinix.frame.client;

import com.zaldeza.frame.client.LocalSetting;
import com.zaldeza.frame.client.OpenListRemember;
import com.zaldeza.frame.client.TreeSelectionLnr;
import com.solrinix.client.SecureAccesser;
import com.solrinix.purview.data.UserInfoData;
import com.solrinix.swing.StatusBar;
import com.solrinix.swing.ZCAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public abstract class MainPlatform extends JFrame implements ActionListener,OpenListRemember {
	protected JDesktopPane desktop;

	protected StatusBar status;

	/**
	 * Clock timer, created on window open unless the timer option is switched off; it is null
	 * otherwise and after closing, which is what doSomethingOnWindowClosing tests.
	 */
	private transient javax.swing.Timer t;
	
	private JSplitPane sp;
	protected JTree tree;

	public MainPlatform() {

		// The title comes from the UIManager key "systemName", and this frame becomes the parent
		// for option dialogs opened with a null parent component.
		super(UIManager.getString("systemName"));
		JOptionPane.setRootFrame(this);

		try {
			jbInit();
			try {
				// Saved bounds win over packing; a missing value, or a stored value that is not a
				// Rectangle so that the cast throws, falls back to pack().
				Rectangle bounds = (Rectangle) LocalSetting.get("platformBounds");
				if (bounds != null) {
					setBounds(bounds);
				} else
					pack();
			} catch (Exception ex) {
				pack();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {		
		try {
			switch (e.getID()) {
			case WindowEvent.WINDOW_OPENED:
				// The superclass handles WINDOW_OPENED first and the method then returns, so the
				// event is not dispatched a second time below.
				super.processWindowEvent(e);
				doSomethingOnWindowOpened();
				return;
			case WindowEvent.WINDOW_CLOSING:
			// Both CLOSING and CLOSED run the closing hook; the second run stops at the desktop
			// null check after the timer is already gone.
			case WindowEvent.WINDOW_CLOSED:
				doSomethingOnWindowClosing();
				break;
			}
			super.processWindowEvent(e);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void doSomethingOnWindowOpened() {
		synchronized(tree.getTreeLock()){
		LocalSetting ls = LocalSetting.getInstanceForCurrentSystemAndUser();
		// A missing setting counts as on for auto-expand and the clock, but reselecting the last
		// path needs an explicit TRUE.
		if (!Boolean.FALSE.equals(ls.getValue("options.tree.autoExpand"))) {
			expandRowsOfTree(tree);
		}

		// Reselect the path that was open when the platform was last closed
		if (Boolean.TRUE.equals(ls.getValue("options.tree.expandLatestPath"))) {
			Object latestPath = ls.getValue("latestOpenedPath");
			if (latestPath instanceof Object[]) {
				setSelectedPath(tree, (Object[]) latestPath);
			}
		}

		if (!Boolean.FALSE.equals(ls.getValue("options.timer.show"))) {
			// Fires every 1000 ms with this frame as listener, so actionPerformed writes the
			// current time into the status bar.
			t = new javax.swing.Timer(1000, this);
			t.start();
		}
		
		}
		
		// A null argument adds nothing and only rebuilds the recent-node menu from the stored
		// list.
		showOrStoreOpenList(null);
	}
	
	/**
	 * Rebuilds a TreePath from user objects, one per level. Slot 0 always gets the model root and
	 * the first entry is never compared. At each later level the first child whose user object
	 * equals the entry, or both are null, is taken, with no backtracking. Returns false when a
	 * level has no match, a node is not a DefaultMutableTreeNode, or a null is hit. Example:
	 * entries [root, A, B] select root, then its child A, then A's child B.
	 */
	private static boolean setSelectedPath(JTree tree,Object[] oldUserObjectLink){
		if (tree == null || oldUserObjectLink == null || oldUserObjectLink.length <= 0)
			return false;

		Object[] nowPathNodeInstance = new Object[oldUserObjectLink.length];
		int pathIndex = 0;
		try {
			TreeNode parent = (TreeNode) tree.getModel().getRoot();
			nowPathNodeInstance[pathIndex++] = parent;
			if (oldUserObjectLink.length > 1) {

				int childIndex = 0;
				// Walk down the tree matching each level's user object
				while (true) {
					while (childIndex < parent.getChildCount()) {
						DefaultMutableTreeNode nodeOne = (DefaultMutableTreeNode) parent.getChildAt(childIndex++);
						Object uo = nodeOne.getUserObject();
						if (uo == null && oldUserObjectLink[pathIndex] == null || uo != null && uo.equals(oldUserObjectLink[pathIndex])) {
							nowPathNodeInstance[pathIndex++] = nodeOne;
							// This break leaves only the inner loop; the outer break then ends the
							// walk with pathIndex equal to the length.
							if (pathIndex == nowPathNodeInstance.length) {
								break;
							}
							parent = nodeOne;
							childIndex = 0;
						}
					}
					// The outer loop runs once; arriving here with pathIndex short means some
					// level had no matching child.
					break;
				}
			}
			if (pathIndex != nowPathNodeInstance.length) {
				return false;
			}

			tree.setSelectionPath(new TreePath(nowPathNodeInstance));
			return true;
		} catch (ClassCastException e) {
		} catch (NullPointerException e) {
		}
		return false;
	}

	protected void doSomethingOnWindowClosing() {
		// Stopping the timer first means no later tick can reach the status bar after it is set to
		// null below.
		if (t != null) {
			t.stop();
			t.removeActionListener(this);
			t = null;
		}

		// desktop doubles as the closed flag, so saving and logout run once although both CLOSING
		// and CLOSED call here.
		if (desktop == null)// Is closed
			return;
		desktop = null;
		timeFormat = null;
		status = null;

		if (SecureAccesser.getUser() != null) {
			// A frame shorter than 50 pixels leaves the previously saved bounds and divider
			// location in place.
			if (getHeight() >= 50) {
				LocalSetting.put("platformBounds", getBounds());
				LocalSetting.put("platformSplitPaneBarLocation", new Integer(sp.getDividerLocation()));
			}

			LocalSetting ls = LocalSetting.getInstanceForCurrentSystemAndUser();
			// With no selection the stored value is null, which doSomethingOnWindowOpened skips
			// because it is not an Object[].
			ls.putValue("latestOpenedPath", getUserObjectsLinkTreePath(tree.getSelectionPath()),true);
			SecureAccesser.logout();
		}
	}

	@Override
	public void notifyNodeOpened(TreePath newPath) {
		// A null or empty path changes nothing; otherwise the node becomes the newest recent
		// entry.
		Object[] userObjectsLink = getUserObjectsLinkTreePath(newPath);
		if (userObjectsLink == null || userObjectsLink.length == 0) {
			return;
		}
		
		showOrStoreOpenList(userObjectsLink);		
	}
	
	/**
	 * Keeps the recent-node list under "lastestOpenNodes" and mirrors it as menu items. A
	 * non-empty link is moved or added to the end of the list. The stored list is cloned, so it is
	 * changed only through the putValue call at the end.
	 */
	private void showOrStoreOpenList(Object[] userObjectsLink){
		if (userObjectsLink != null && userObjectsLink.length == 0)
			return;
		
		LocalSetting ls = LocalSetting.getInstanceForCurrentSystemAndUser();
		final String KEY = "lastestOpenNodes";
		ArrayList lastestOpenList = (ArrayList) ls.getValue(KEY);
		if (lastestOpenList == null) {
			if (userObjectsLink == null)
				return;
			lastestOpenList = new ArrayList();
		}else{
			lastestOpenList = (ArrayList) lastestOpenList.clone();
		}
		if (userObjectsLink != null) {
			int i;
			// Scans from newest to oldest, dropping entries that are not Object[] and stopping at
			// an equal link.
			for (i = lastestOpenList.size() - 1; i >= 0; i--) {
				if (!(lastestOpenList.get(i) instanceof Object[])) {
					lastestOpenList.remove(i);
				}else if (Arrays.equals(userObjectsLink, (Object[]) lastestOpenList.get(i))) {
					break;
				}
			}
			if (i >= 0) {
				// Already the most recent entry: nothing to change
				if (i == lastestOpenList.size() - 1) {
					// Returning here skips both the menu rebuild and the save.
					return;
				} else {
					lastestOpenList.remove(i);
				}
			}
		}

		if (userObjectsLink != null) {
			final int LEN = 8;
			int count;
			// Trimming to 8 before adding lets the list hold up to 9 links: with 9 stored, the
			// oldest is dropped and the new link makes 9 again.
			while ((count = lastestOpenList.size()) > LEN) {
				lastestOpenList.remove(0);
			}

			lastestOpenList.add(userObjectsLink);
		}
		
		// Rebuild the recent-nodes entries at the end of the first menu
		int count = lastestOpenList.size();
		JMenuBar mb = getJMenuBar();
		if (mb != null && mb.getMenuCount() > 0) {
			JMenu firstMenu = mb.getMenu(0);
			int i;
			// Removes only the trailing run of items whose action is LastesOpenNodeA; the loop
			// stops at the first other component, such as the separator, so that separator is kept
			// and not added twice.
			for (i = firstMenu.getItemCount() - 1; i >= 0; i--) {
				Component c = firstMenu.getItem(i);
				if (!(c instanceof JMenuItem)||!(((JMenuItem) c).getAction() instanceof LastesOpenNodeA)) {
					break;
				}
				firstMenu.remove(i);
			}

			if (count > 0
					&& firstMenu.getMenuComponent(firstMenu
							.getMenuComponentCount() - 1) instanceof JMenuItem) {
				firstMenu.addSeparator();
			}
			
			for (i = count - 1; i >= 0; i--) {
				Object element = lastestOpenList.get(i);
				if (element instanceof Object[]) {
					// The newest entry gets '1', the next '2', and with nine entries the oldest
					// gets '9', so every mnemonic stays a single digit.
					char mnemonicChar = (char) ('0' + (count - i));

					Object[] link = (Object[]) element;
					// The label is the digit plus the last user object of the link, so a link
					// ending in X at the newest position shows "1 X".
					String text = new StringBuilder().append(mnemonicChar)
							.append(" ").append(link[link.length - 1])
							.toString();
					firstMenu.add(new LastesOpenNodeA(text, link))
							.setMnemonic(mnemonicChar);
				} else {
					lastestOpenList.remove(i);
				}
			}
		}
		
		// Saved when a link was given or when entries that are not Object[] were dropped during
		// the rebuild.
		if (userObjectsLink!=null || count != lastestOpenList.size()) {
			ls.putValue(KEY, lastestOpenList,true);
		}
	}

	/**
	 * Fills the array from the end while walking parent paths, giving the user objects root first;
	 * returns null for a null or empty path and casts every node to DefaultMutableTreeNode.
	 */
	private static Object[] getUserObjectsLinkTreePath(TreePath tp){
		Object[] oldUserObjectLink = null;		
		if (tp != null && tp.getPathCount() > 0) {
			oldUserObjectLink = new Object[tp.getPathCount()];

			int i = oldUserObjectLink.length - 1;
			do {
				oldUserObjectLink[i--] = ((DefaultMutableTreeNode) tp.getLastPathComponent()).getUserObject();
			} while ((tp = tp.getParentPath()) != null);
		}
		return oldUserObjectLink;
	}
	
	private DateFormat timeFormat = DateFormat.getTimeInstance();

	private Image desktopBackgroundImage;
	
	public void actionPerformed(ActionEvent e) {
		// There is only one timer.
		if (e.getSource() == t) {
			status.setBottomInfo(Messages.getString("MainPlatform.currTime")
					+ timeFormat.format(new java.util.Date()));
		}
	}

	/**
	 * desktop must exist before getSplitPane, because the split pane's right side and the tree's
	 * selection listener both take it; status must exist before setTopInfo.
	 */
	protected void jbInit() {

		desktop = createDesktopPane();
		status = createStatusBar();

		sp = getSplitPane();
		getContentPane().add(sp);
		getContentPane().add(status, BorderLayout.SOUTH);

		createMenu();
		status.setTopInfo(Messages.getString("MainPlatform.logonUser")
				+ UserInfoData.single.getYhm());
	}

	@SuppressWarnings("serial")
	protected JSplitPane getSplitPane() {
		// tree stays null until this runs during jbInit.
		tree = createNavigateTree();
		JScrollPane scrollTree = new JScrollPane(tree);
		scrollTree.setBorder(null);

		JPanel pane = new JPanel(new BorderLayout());

		final JLabel lblTitle = new JLabel(Messages
				.getString("MainPlatform.navTitle"));
		// With setLabelFor, the '-' mnemonic moves focus to the tree.
		lblTitle.setDisplayedMnemonic('-');
		lblTitle.setLabelFor(tree);
		lblTitle.setMinimumSize(new Dimension(0, 0));

		// The double-click toggle is attached only if the tree already has visible rows when the
		// pane is built.
		if (tree.getRowCount() > 0) {
			lblTitle.setToolTipText(Messages.getString("MainPlatform.navTip"));
			// Double-clicking the title toggles expanding/collapsing the whole tree
			lblTitle.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
						boolean collpased = true;
						for (int row = 0; collpased && row < tree.getRowCount(); row++) {
							if (tree.isExpanded(row)) {
								collpased = false;
							}
						}
						// Any expanded row means collapse everything; only a fully collapsed tree
						// is expanded.
						if (!collpased) {
							collapseRowsOfTree(tree);
						} else {
							expandRowsOfTree(tree);
						}
						tree.requestFocus();
					}
				}
			});
		}

		pane.add(lblTitle, BorderLayout.NORTH);
		scrollTree.setMinimumSize(new Dimension(0, 0));
		pane.add(scrollTree);

		// This local shadows the field; jbInit stores the returned pane into the field.
		JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pane,
				desktop);

		Integer loc = LocalSetting
				.getInteger("platformSplitPaneBarLocation");
		if (loc != null) {
			sp.setDividerLocation(loc.intValue());
		}
		return sp;
	}

	protected JDesktopPane createDesktopPane() {
		JDesktopPane desktopPane = new UsunDesktop();
		desktopPane.setPreferredSize(new Dimension(600, 500));
		return desktopPane;
	}
	
	/**
	 * Repaints the split pane, which holds the desktop, so the new image shows at once; null
	 * removes the image.
	 */
	public void setDesktopBackgroundImage(Image im){
		desktopBackgroundImage = im;
		
		if (sp != null) {
			sp.repaint();
		}
	}
	
	class UsunDesktop extends JDesktopPane{
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			if (desktopBackgroundImage != null) {
				// Scales the image to the whole desktop over the default painting, with the
				// background colour under transparent pixels.
				g.drawImage(desktopBackgroundImage, 0, 0,
						getWidth(), getHeight(), getBackground(), this);
			}
		}
	}
	
	@SuppressWarnings("serial")
	class LastesOpenNodeA extends ZCAction {
		private Object[] nodeLink;

		LastesOpenNodeA(String name, Object[] nodeLink) {
			super(name);
			this.nodeLink = nodeLink;
		}

		public void actionPerformed(ActionEvent e) {
			setSelectedPath(tree, nodeLink);
		}
	}

	protected StatusBar createStatusBar() {
		StatusBar ret = new StatusBar(2);
		return ret;
	}

	protected JTree createNavigateTree() {
		ImageIcon colsedIcon = new ImageIcon(MainPlatform.class.getResource("/images/colseFolder.gif"));
		ImageIcon openIcon = new ImageIcon(MainPlatform.class.getResource("/images/openFolder.gif"));
		ImageIcon leafIcon = new ImageIcon(MainPlatform.class.getResource("/images/leafFolder.gif"));

		DefaultTreeCellRenderer treeRenderer = new DefaultTreeCellRenderer();
		treeRenderer.setClosedIcon(colsedIcon);
		treeRenderer.setOpenIcon(openIcon);
		treeRenderer.setLeafIcon(leafIcon);

		// The root is hidden, so its "." label never shows; subclasses add its children before the
		// JTree is built.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(".");
		createChildTree(root);

		JTree tree = new JTree(root);
		tree.setRootVisible(false);
		// addTreeSelectionListener reads desktop, so the desktop must be created before the tree.
		addTreeSelectionListener(tree);
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setCellRenderer(treeRenderer);

		return tree;
	}

	protected void expandRowsOfTree(JTree tree) {
		// Works top-down and re-reads the row count on each pass, so rows added by an expansion
		// are visited and expanded too.
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
	}

	protected void collapseRowsOfTree(JTree tree) {
		// Collapsing row i removes its descendants from the row list, so the next index is the
		// next row at that level or above.
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.collapseRow(i);
		}
	}

	protected void addTreeSelectionListener(JTree tree) {
		TreeSelectionLnr selectionListener = new TreeSelectionLnr(desktop);
		tree.addTreeSelectionListener(selectionListener);
		tree.addMouseListener(selectionListener);
	}

	/**
	 * Runs during construction through jbInit, before subclass field initialisers have run.
	 */
	protected abstract void createChildTree(DefaultMutableTreeNode root);

	/**
	 * Adds no menu by default; without a menu bar the recent-node list is still stored but not
	 * shown.
	 */
	protected void createMenu(){
	}
}
