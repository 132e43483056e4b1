package example;

import com.solrinix.frame.client.MainPlatform;
import com.solrinix.frame.client.ShowAboutAction;
import com.solrinix.purview.client.MkqxPane;
import com.solrinix.purview.client.QxglPane;
import com.solrinix.purview.client.UserGroupPane;
import com.solrinix.purview.client.UserPane;
import com.zaldeza.frame.client.ChangePwdAction;
import com.zaldeza.frame.client.HelpContentAction;
import com.zaldeza.frame.client.TreeNodeObject;
import com.zaldeza.frame.client.WindowManager;
import com.zaldeza.frame.client.XzsrxPane;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The main window: the framework's own panes under 系统管理, each node with its module code (the
 * help page of a pane is named after that code, of 选择项维护 after its title), and the menus
 * 系统 (change password), 窗口 and 帮助 (help topics, About).
 */
class ExamplePlatform extends MainPlatform {
	protected void createChildTree(DefaultMutableTreeNode root) {
		DefaultMutableTreeNode system = new DefaultMutableTreeNode("系统管理");
		system.add(node("用户管理", UserPane.class, "XT01"));
		system.add(node("用户组管理", UserGroupPane.class, "XT02"));
		system.add(node("模块管理", QxglPane.class, "XT03"));
		system.add(node("模块权限", MkqxPane.class, "XT04"));
		system.add(node("选择项维护", XzsrxPane.class, XzsrxPane.MODULE_ID));
		root.add(system);
	}

	private static DefaultMutableTreeNode node(String title, Class pane, String moduleID) {
		return new DefaultMutableTreeNode(new TreeNodeObject(title, pane.getName(), moduleID));
	}

	protected void createMenu() {
		JMenuBar mb = new JMenuBar();
		JMenu menu = mb.add(new JMenu("系统"));
		menu.setMnemonic('S');
		menu.add(new ChangePwdAction("修改密码(P)..."));

		menu = mb.add(new JMenu("窗口"));
		menu.setMnemonic('W');
		WindowManager.installWindowMenuItems(menu, desktop);

		menu = mb.add(new JMenu("帮助"));
		menu.setMnemonic('H');
		JMenuItem help = menu.add(HelpContentAction.getInstance());
		// Its name is the help ID: help topics open index.html.
		help.setName("index");
		menu.add(new ShowAboutAction(this));
		setJMenuBar(mb);
	}
}
