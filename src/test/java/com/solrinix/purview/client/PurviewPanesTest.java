package com.solrinix.purview.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stub.Dialogs.await;
import static stub.Dialogs.button;
import static stub.Dialogs.call;
import static stub.Dialogs.find;
import static stub.Dialogs.findAll;
import static stub.Dialogs.run;

import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.frame.client.MainPaneRoot;
import com.solrinix.purview.data.Module;
import com.solrinix.purview.data.ModuleStructure;
import com.solrinix.purview.data.UserGroup;
import com.solrinix.purview.data.UserInfoData;
import com.solrinix.purview.data.YHXX;
import com.solrinix.purview.util.PurviewManager;
import com.solrinix.swing.SelectPane;
import com.zaldeza.frame.client.MainPaneHelper;
import com.zaldeza.security.PwdEncryptor;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.RegisterExtension;

import stub.Db;
import stub.StandIn;

/**
 * Users, groups, modules and their rights through the framework's panes and edit dialogs against
 * the stand-in. The tests build on each other: group G1, then user u1 in G1.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PurviewPanesTest {
	@RegisterExtension
	static StandIn standIn = new StandIn("server", "admin");
	static final List<JFrame> frames = new ArrayList<JFrame>();

	@BeforeAll
	static void start() {
		// Drops any PurviewManager instance left in the static field by earlier tests in the same
		// JVM.
		PurviewManager.single = null;
	}

	@AfterAll
	static void stop() {
		frames.forEach(JFrame::dispose);
	}

	/** Builds the dialog body as showing it would. */
	private static <T extends Component> T built(T pane) {
		// The frame is packed but never shown; packing lays the pane out as showing it would,
		// without opening a window.
		JFrame f = new JFrame();
		frames.add(f);
		f.add(pane);
		f.pack();
		return pane;
	}

	private static Object request(int op, Object arg) {
		// The first argument is passed through unchanged and op selects the server request; on
		// failure the test stops with the server's returned value as the message.
		ObjectFromServlet ofs = SecureAccesser.commitRequest(0xFFFF, op, arg);
		assertTrue(ofs.isSuccess(), String.valueOf(ofs.getReturnedValue()));
		return ofs.getReturnedValue();
	}

	private static int right(String user, String module) {
		// Request 16 is made with the user name and is cast to ModuleStructure; a module absent
		// from it counts as right 0.
		ModuleStructure ms = (ModuleStructure) request(16, user);
		return ms.existsModule(module) ? ms.getModule(module).getRight() : 0;
	}

	private static String value(String sql) throws Exception {
		// Opens a connection per call and reads only the first column of the first row, giving
		// null when no row matches.
		try (Connection c = Db.connect(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Loads p as the tree would and finds the row whose column holds value. */
	private static int row(MainPaneRoot p, String column, String value) throws Exception {
		// loadData runs in the background, so the row is looked up again once await has seen it.
		p.loadData(null);
		assertTrue(await(() -> findRow(p, column, value) >= 0));
		return findRow(p, column, value);
	}

	private static int findRow(MainPaneRoot p, String column, String value) {
		for (int i = 0; i < p.getMainTable().getRowCount(); i++)
			if (value.equals(p.getValueAt(i, column)))
				return i;
		return -1;
	}

	@Test
	@Order(1)
	void groupsAreAddedWithRightsAndDeleted() throws Exception {
		UserGroupPane groups = new UserGroupPane();
		for (String code : new String[] { "G1", "G2" }) {
			// Each pass builds a fresh add dialog (true), so G1 and G2 are saved as two separate
			// groups.
			UserGroupPane.UserGroupInfoPane p = built(groups.new UserGroupInfoPane(true));
			List<JTextField> fields = findAll(p, JTextField.class);
			// The first two text fields are the group code and the group name, in that order.
			fields.get(0).setText(code);
			fields.get(1).setText("组" + code);
			// the rights chooser: ">>" takes every module with the right to use it, then XT03 gets 增加 and 删除
			RightChoosePane rcp = find(p, RightChoosePane.class);
			for (JButton b : findAll(rcp, JButton.class))
				if (b.getText().equals(">>"))
					b.doClick();
			// Bits 2 and 8 are added to the 1 that ">>" gave, so XT03 ends with 1|2|8 = 11 while
			// XT01 keeps 1.
			rcp.rPane.getModuleStructure().getModule("XT03").addRight(2 | 8);
			assertTrue(p.save(null));
		}
		// The pane was never loaded, so finding G1 here shows that save itself put the new row
		// into the table.
		assertTrue(findRow(groups, "YHZBM", "G1") >= 0);
		Vector<String> g1 = new Vector<String>(List.of("G1"));
		// Request 10 takes a vector of group codes and returns their rights as a ModuleStructure.
		ModuleStructure rights = (ModuleStructure) request(10, g1);
		assertEquals(1 | 2 | 8, rights.getModule("XT03").getRight());
		assertEquals(1, rights.getModule("XT01").getRight());
		assertEquals("XT", rights.getModule("XT03").getParentModule());

		groups.getMainTable().changeSelection(findRow(groups, "YHZBM", "G2"), 0, false, false);
		// button(0) answers the confirmation with its first button; the checks below confirm that
		// G2's rows in ZC_YHZ and ZC_YHZQX are gone.
		run(groups::doDelete, button(0));
		assertEquals(-1, findRow(groups, "YHZBM", "G2"));
		assertNull(value("SELECT YHZMC FROM ZC_YHZ WHERE YHZBM = 'G2'"));
		assertNull(value("SELECT mkbm FROM ZC_YHZQX WHERE yhzbm = 'G2'"));
	}

	@Test
	@Order(2)
	void userAddedThroughUserPaneIsStoredAndCanLogIn() throws Exception {
		UserPane users = new UserPane();
		UserPane.UserInfoPane p = built(users.new UserInfoPane(true));
		// These fields belong to the UserPane rather than to the dialog, so they are filled on
		// users.
		users.txtYhm.setText("u1");
		users.txtYhxm.setText("张三");
		users.password.setText("pw1");
		// joining G1 brings its rights into the rights tree
		SelectPane groups = find(p, SelectPane.class);
		UserGroup g1 = new UserGroup();
		g1.setYhzbm("G1");
		// setSelectedValue selects the list entry equal to this UserGroup, which carries only the
		// code G1.
		groups.getSourceList().setSelectedValue(g1, false);
		for (JButton b : findAll(groups, JButton.class))
			if (b.getText().equals(">"))
				b.doClick();
		assertFalse(p.save(null)); // an added user leaves the dialog open for the next

		assertEquals("u1", users.getValueAtSelected("yhm"));
		assertEquals("张三", value("SELECT xm FROM ZC_YHXX WHERE yhm = 'u1'"));
		assertEquals("G1", value("SELECT YHZBM FROM ZC_YHYHZXX WHERE YHM = 'u1'"));
		assertEquals(1 | 2 | 8, right("u1", "XT03"));
		UserInfoData ui = new UserInfoData();
		ui.setYhm("u1");
		// The password is put through PwdEncryptor and placed under mm before login.
		ui.put("mm", PwdEncryptor.encyptBySubClass("pw1".toCharArray()));
		assertTrue(SecureAccesser.login(-1, ui).isSuccess());
	}

	@Test
	@Order(3)
	void userModifiedSavedAsGroupAndDeleted() throws Exception {
		UserPane users = new UserPane();
		// row reloads the pane and returns u1's row, which must be selected before the edit dialog
		// (false) reads it.
		users.getMainTable().changeSelection(row(users, "yhm", "u1"), 0, false, false);
		UserPane.UserInfoPane p = built(users.new UserInfoPane(false));
		assertEquals("u1", users.txtYhm.getText());
		users.txtYhxm.setText("李四");
		assertTrue(p.save(null));
		assertEquals("李四", value("SELECT xm FROM ZC_YHXX WHERE yhm = 'u1'"));
		assertEquals("G1", value("SELECT YHZBM FROM ZC_YHYHZXX WHERE YHM = 'u1'"));
		assertEquals(1 | 2 | 8, right("u1", "XT03")); // the rights shown are saved again

		UserPane.GroupPane g = built(users.new GroupPane("u1"));
		List<JTextField> fields = findAll(g, JTextField.class);
		fields.get(0).setText("G3");
		fields.get(1).setText("u1的权限");
		// call returns save's result after answering its message with the first button; the new
		// group G3 takes u1's rights, 1|2|8 on XT03.
		assertTrue(call(() -> g.save(null), button(0))); // 生成成功
		assertEquals(1 | 2 | 8, ((ModuleStructure) request(10, new Vector<String>(List.of("G3")))).getModule("XT03").getRight());

		// The table still has u1 selected, so u1 is the row deleted.
		run(users::doDelete, button(0));
		assertNull(value("SELECT yhm FROM ZC_YHXX WHERE yhm = 'u1'"));
		assertNull(value("SELECT YHM FROM ZC_YHYHZXX WHERE YHM = 'u1'"));
		assertEquals(-1, findRow(users, "yhm", "u1"));
	}

	@Test
	@Order(4)
	void rightRemovedFromGroupIsGoneFromItsMembers() throws Exception {
		// Request 13 stores each new user built by user, which already carries G1's current
		// rights, 11 on XT03.
		request(13, user("u2", "G1"));
		request(13, user("u3", "G1"));
		assertEquals(1 | 2 | 8, right("u2", "XT03"));

		UserGroupPane groups = new UserGroupPane();
		groups.getMainTable().changeSelection(row(groups, "YHZBM", "G1"), 0, false, false);
		UserGroupPane.UserGroupInfoPane p = groups.new UserGroupInfoPane(false);
		// The edit dialog is filled from the selected row before built lays it out.
		p.init(groups.constructedFromRow(groups.getSelectedRow()));
		built(p);
		// The test relies on the 自动更新 box to carry the saved change to the group's members.
		for (JCheckBox b : findAll(p, JCheckBox.class))
			if (b.getText().startsWith("自动更新"))
				b.setSelected(true);
		// Removing 8 leaves 1|2 = 3, which both members must then hold.
		find(p, RightChoosePane.class).rPane.getModuleStructure().getModule("XT03").removeRight(8);
		assertTrue(p.save(null));
		assertEquals(1 | 2, right("u2", "XT03"));
		assertEquals(1 | 2, right("u3", "XT03"));
	}

	@Test
	@Order(5)
	void modulesAndTheirRights() throws Exception {
		QxglPane modules = new QxglPane();
		QxglPane.IUPane module = modules.new IUPane(true);
		module.init(Map.of("mkbm", "T1", "sjmkbm", "XT", "mkmc", "测试模块", "mkzt", "1", "shunx", "7"));
		assertFalse(module.save(null)); // an added row leaves the dialog open for the next
		module = modules.new IUPane(false);
		module.init(Map.of("mkbm", "T1", "sjmkbm", "XT", "mkmc", "测试模块二", "mkzt", "1", "shunx", "7"));
		assertTrue(module.save(null));
		assertEquals("测试模块二", modules.getValueAtSelected("mkmc"));
		ModuleStructure all = (ModuleStructure) request(6, null);
		// The child's toString gives its name, so the update replaced the name of T1 under parent
		// XT.
		assertEquals("测试模块二", all.getModule("XT").getChildModule("T1").toString());

		// the module's rights, as the detail pane of the module shows them
		MkqxPane rights = new MkqxPane(new Object[] { "qxid", "qxmc" });
		rights.loadData("T1");
		// Adds rights 1, 2 and 4 with one add dialog each; right 4 is then renamed 编辑.
		for (String[] r : new String[][] { { "1", "使用" }, { "2", "增加" }, { "4", "修改" } }) {
			MkqxPane.IUPane right = rights.new IUPane(true);
			right.init(Map.of("qxid", r[0], "qxmc", r[1]));
			assertFalse(right.save(null));
		}
		MkqxPane.IUPane right = rights.new IUPane(false);
		right.init(Map.of("qxid", "4", "qxmc", "编辑"));
		assertTrue(right.save(null));
		// Row 1 is right 2 in the order added, so deleting it leaves 1 and 4.
		rights.getMainTable().changeSelection(1, 0, false, false);
		run(rights::doDelete, button(0));
		assertEquals("[[使用, 1], [编辑, 4]]", request(22, "T1").toString());
		// T1's syqx must equal the OR of its remaining right ids, 1|4 = 5.
		assertEquals(1 | 4, ((ModuleStructure) request(6, null)).getModule("T1").syqx);

		// all modules' rights, loaded in the background
		MkqxPane list = new MkqxPane();
		// Built with no arguments, MkqxPane lists the rights of every module, and 编辑 is found as a
		// right of T1.
		assertTrue(row(list, "qxmc", "编辑") >= 0);
		assertEquals("测试模块二", list.getValueAt(row(list, "qxmc", "编辑"), "mkmc"));

		// two modules chosen in the module list: each right is edited in its own module
		MkqxPane both = (MkqxPane) modules.getMx();
		// The argument is a quoted, comma-separated list of module codes, and the rows of both
		// modules together come to 8.
		both.loadData("'XT03','T1'");
		assertTrue(await(() -> both.getMainTable().getRowCount() == 8));
		// Selects T1's right 1 for deletion, leaving T1 with 编辑 (4) only.
		for (int i = 0; i < 8; i++)
			if ("T1".equals(both.getValueAt(i, "mkbm")) && "1".equals(both.getValueAt(i, "qxid")))
				both.getMainTable().changeSelection(i, 0, false, false);
		run(both::doDelete, button(0));
		both.getMainTable().changeSelection(findRow(both, "qxmc", "编辑"), 0, false, false);
		MkqxPane.IUPane edit = both.new IUPane(false);
		edit.init(MainPaneHelper.constructRow(both, both.getSelectedRow()));
		// The fourth text field is the right's name; renaming 编辑 to 修改 must save into T1, the
		// row's own module.
		findAll(built(edit), JTextField.class).get(3).setText("修改");
		assertTrue(edit.save(null));
		MkqxPane.IUPane add = built(both.new IUPane(true));
		List<JTextField> fields = findAll(add, JTextField.class);
		// Fields 0, 2 and 3 take the module, the right id and the name, so the new right 8 goes to
		// T1.
		fields.get(0).setText("T1");
		fields.get(2).setText("8");
		fields.get(3).setText("删除");
		assertFalse(add.save(null));
		assertEquals("[[修改, 4], [删除, 8]]", request(22, "T1").toString());

		// Deletes the module row selected in modules; the checks show T1 and its rights gone from
		// both tables.
		run(modules::doDelete, button(0));
		assertNull(value("SELECT mkbm FROM ZC_MODULE WHERE mkbm = 'T1'"));
		assertNull(value("SELECT mkbm FROM ZC_MODULEQX WHERE mkbm = 'T1'"));
	}

	@Test
	@Order(6)
	void moduleWhoseParentIsMissingStaysOnTheLeft() throws Exception {
		ModuleStructure available = new ModuleStructure();
		available.addModule(new Module("T9", "孤立模块", "T0")); // T0 is not among the modules
		RightChoosePane rcp = built(new RightChoosePane(available));
		find(rcp, JTree.class).setSelectionRow(0);
		// T9's parent is absent from the structure, so ">" must leave it out of the selection.
		find(rcp, JButton.class, ">").doClick();
		assertFalse(rcp.getSelectedModules().existsModule("T9"));
	}

	/** A user in the given group, with that group's rights. */
	private static YHXX user(String yhm, String group) {
		YHXX u = new YHXX();
		u.setYhm(yhm);
		u.setIsUse("1");
		UserGroup g = new UserGroup();
		g.setYhzbm(group);
		u.setUserGroupInfo(new Vector<Object>(List.of(g)));
		// The rights are fetched for the group, so the user starts with exactly the group's
		// current rights.
		u.setModuleStructure((ModuleStructure) request(10, new Vector<String>(List.of(group))));
		return u;
	}
}
