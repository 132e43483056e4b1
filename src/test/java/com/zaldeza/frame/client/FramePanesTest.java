/*
 * Tests, against the server that the StandIn extension starts, two panes of the frame client.
 * XzsrxPane adds, reorders, renames and deletes options of one type, and each change is checked in
 * the xzsrx table through a direct database query. ChangePwd first refuses a wrong old password,
 * then saves a new one for a freshly created user. The new password is proved by logging in with
 * it. Both tests share the server and SecureAccesser's user, so the password test switches the
 * user to "pw" and back to "admin".
 */
package com.zaldeza.frame.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stub.Dialogs.await;
import static stub.Dialogs.call;
import static stub.Dialogs.find;
import static stub.Dialogs.findAll;
import static stub.Dialogs.read;
import static stub.Dialogs.run;
import static stub.Dialogs.type;

import com.solrinix.client.SecureAccesser;
import com.solrinix.purview.data.ModuleStructure;
import com.solrinix.purview.data.UserInfoData;
import com.solrinix.purview.data.YHXX;
import com.solrinix.purview.util.PurviewManager;
import com.solrinix.swing.ZCButton;
import com.zaldeza.security.PwdEncryptor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import stub.Db;
import stub.StandIn;

/** Option lists and the user's own password against the stand-in. */
class FramePanesTest {
	@RegisterExtension
	static StandIn standIn = new StandIn("server", "admin");

	@AfterAll
	static void stop() {
		// PurviewManager.single is static and is set by the first test, so it is cleared here and
		// later test classes in the same JVM start without these rights.
		PurviewManager.single = null;
	}

	/**
	 * Gives the first column of the first row, or null when the query finds no row; each call
	 * opens and closes its own connection from Db.connect.
	 */
	private static String value(String sql) throws Exception {
		try (Connection c = Db.connect(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	void optionsAreAddedChangedAndDeleted() throws Exception {
		// The rights are built from the ModuleStructure that request 16 returns for "admin", and
		// they must exist before the pane is made.
		PurviewManager.single = new PurviewManager((ModuleStructure) SecureAccesser.commitRequest(0xFFFF, 16, "admin").getReturnedValue());
		XzsrxPane p = new XzsrxPane();
		p.loadData(null);
		JList types = find(p, JList.class);
		assertTrue(types.getModel().getSize() >= 2);
		types.setSelectedValue("计量单位", false);
		JTable options = find(p, JTable.class);
		assertEquals("件", options.getValueAt(0, 0));
		int rows = options.getRowCount();

		List<ZCButton> buttons = findAll(p, ZCButton.class); // add, delete
		// run clicks "add" on a thread of its own and answers the modal input dialog by typing "桶"
		// and pressing OK; it returns once the click has ended.
		run(buttons.get(0)::doClick, type("桶"));
		assertEquals(rows + 1, options.getRowCount());
		assertEquals("桶", options.getValueAt(rows, 0));
		// The new option is numbered one past the old row count, so with 3 rows it lands at index
		// 3 with order "4".
		assertEquals(String.valueOf(rows + 1), options.getValueAt(rows, 2));
		assertEquals("1", value("SELECT sfyx FROM xzsrx WHERE sbm = '计量单位' AND xx = '桶'"));

		// The order is changed first, while the row still reads "桶", and only then the name; the
		// query below finds the row under its new name with order 9.
		p.setValueAt(options.getModel(), "9", rows, 2, options.getValueAt(rows, 2));
		p.setValueAt(options.getModel(), "木桶", rows, 0, "桶");
		assertEquals("9", value("SELECT orderIndex FROM xzsrx WHERE sbm = '计量单位' AND xx = '木桶'"));

		options.getModel().setValueAt("木桶", rows, 0);
		options.changeSelection(rows, 0, false, false);
		// It is clicked directly, not through run, so the test would block if the delete opened a
		// modal dialog.
		buttons.get(1).doClick();
		assertEquals(rows, options.getRowCount());
		assertNull(value("SELECT xx FROM xzsrx WHERE xx = '木桶'"));
	}

	@Test
	void ownPasswordIsChanged() throws Exception {
		// Creates user "pw" through request 13, with password "old" stored in the encrypted form
		// that login compares against, and empty groups and modules.
		YHXX u = new YHXX();
		u.setYhm("pw");
		u.setIsUse("1");
		u.setPassword(new String(PwdEncryptor.encyptBySubClass("old".toCharArray())));
		u.setUserGroupInfo(new Vector<Object>());
		u.setModuleStructure(new ModuleStructure());
		assertTrue(SecureAccesser.commitRequest(0xFFFF, 13, u).isSuccess());
		// ChangePwd changes the password of SecureAccesser's current user; "admin" is restored at
		// the end.
		SecureAccesser.setUser("pw");

		ChangePwd p = new ChangePwd();
		JFrame f = new JFrame();
		f.add(p);
		f.pack(); // builds the pane
		p.oldPass.setText("wrong");
		p.pass.setText("new");
		p.passIdentifier.setText("new");
		List<String> message = new ArrayList<String>();
		// With a wrong old password, save shows one message, which read records and confirms, and
		// it returns false.
		assertFalse(call(() -> p.save(null), read(message)));
		assertEquals(List.of("原密码错误"), message);

		p.oldPass.setText("old");
		// a click that ends before the focus moved from the field to the button
		f.setVisible(true);
		// invokeAndWait puts the focus request and the click each on the event thread, so the
		// click lands while passIdentifier still holds the focus.
		SwingUtilities.invokeAndWait(p.passIdentifier::requestFocus);
		assertTrue(await(p.passIdentifier::hasFocus));
		SwingUtilities.invokeAndWait(findAll(p, ZCButton.class).get(0)::doClick);
		assertTrue(await(() -> !f.isDisplayable())); // closed after the save
		UserInfoData ui = new UserInfoData();
		ui.setYhm("pw");
		ui.put("mm", PwdEncryptor.encyptBySubClass("new".toCharArray()));
		// Login takes the encrypted password under "mm"; the new one must pass and the old one
		// must now fail.
		assertTrue(SecureAccesser.login(-1, ui).isSuccess());
		ui.put("mm", PwdEncryptor.encyptBySubClass("old".toCharArray()));
		assertFalse(SecureAccesser.login(-1, ui).isSuccess());
		SecureAccesser.setUser("admin");
		f.dispose();
	}
}
