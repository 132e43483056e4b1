/*
 * Shows a login form with an editable user-name combo, a remember-user checkbox, a button that
 * forgets the chosen name, and a password field, and logs in on a background thread. Remembered
 * names are stored per server root in LocalSetting as a Vector, most recent first. Saving, or
 * pressing Enter in the password field, starts autoLogin, which posts the login data through
 * SecureAccesser, offers a registration-key retry when the error is about registration, and on
 * success hands over to loginOk. loginOk asks the subclass's getPlatform for the main window and
 * shows it. An optional LoginProgressCallback, read from the "callback" client property, is told
 * of each attempt, success and failure.
 */
package com.zaldeza.frame.client;

import com.zaldeza.security.PwdEncryptor;
import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.frame.client.EditPaneRoot;
import com.solrinix.purview.data.UserInfoData;
import com.solrinix.swing.TableTransferHandler;
import com.solrinix.swing.TextFieldGroup;
import com.solrinix.swing.ZCAction;
import com.solrinix.swing.ZCFixPanel;
import com.solrinix.util.StringKit;

import java.applet.Applet;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.FontUIResource;

/**
 * 登录对话框
 */
@SuppressWarnings({ "serial", "unchecked" })
public abstract class LoginGUIRoot extends EditPaneRoot {

	// Created in jbInit, so getUserName, setUserName, requestFocus and the remembered-name methods
	// all need jbInit to have run first.
	private JComboBox cbUserNames;
	private JPasswordField pass;
	// Returned by autoLogin on failed attempts; when true, the login thread disposes the frame
	// even though login failed.
	private boolean closeable = true;
	// Only when this is ticked does a successful login add the name to the remembered list.
	private final JCheckBox chkRememerUserID = new JCheckBox();
	// Sent as "version" in the login data; while null, the "version" client property is sent
	// instead.
	public String version = null;

	/** 删除用户图标按钮 */
	private final JButton cmdDeleteRememberedUser = new JButton(" X ");
	/** 登陆的线程对象 */
	private Thread loginCommit;

	/**
	 * 获取上次登录的用户名列表对象
	 * 
	 * @return Vector 用户名列表对象
	 */
	private Vector fetchLastUser() {
		// Each server root has its own list, stored under serverRoot + ".loginUserList".
		Vector list = (Vector) LocalSetting.get(getServerRoot() + ".loginUserList");
		// With no list yet, a name stored under the older single-name key is moved into a new list
		// and the old key is cleared; the new list is only written by a later put in storeLastUser
		// or deleteUserFromRememberList.
		if (list == null) {
			list = new Vector();

			// 兼容旧版记住用户名的设置
			String oldKey = getServerRoot() + ".lastLoginUser";//自动记录的上一次参数名
			String lastest = LocalSetting.getString(oldKey);
			if (lastest != null) {
				list.add(lastest);
				LocalSetting.put(oldKey, null);
			}
		}
		return list;
	}

	/**
	 * 记录最新的用户名
	 */
	private void storeLastUser(String user) {
		Vector userList = fetchLastUser();

		if (userList == null) {
			userList = new Vector();
		} else {
			// Works on a copy, so the Vector returned by LocalSetting is not altered in place
			// before the new list is put.
			userList = (Vector) userList.clone();
		}

		String one;
		// Drops the first case-insensitive match found from the end, then puts the name at the
		// front; e.g. [bob, Alice] with "alice" becomes [alice, bob].
		for (int index = userList.size() - 1; index >= 0; index--) {
			one = (String) userList.get(index);
			if (one.equalsIgnoreCase(user)) {
				userList.remove(index);
				break;
			}
		}
		userList.insertElementAt(user, 0);
		LocalSetting.put(getServerRoot() + ".loginUserList", userList);
	}

	/**
	 * 从记住的用户列表中删除用户名称
	 * 
	 * @param user String 用户名
	 * @return boolean 返回是否删除结果
	 */
	private boolean deleteUserFromRememberList(String user) {
		boolean ok = false;
		// A null or empty name returns false and touches nothing.
		if (user != null && user.length() > 0) {
			Vector userList = fetchLastUser();
			if (userList != null) {
				userList = (Vector) userList.clone();
				// Vector.remove(Object) compares with equals, so the match is case-sensitive and
				// removes only the first occurrence; storage is rewritten only if something was
				// removed.
				ok = userList.remove(user);

				if (ok) {
					LocalSetting.put(getServerRoot() + ".loginUserList", userList);
				}
				//更新下一个列表名
				cbUserNames.setSelectedItem(userList.size() > 0 ? userList.get(0) : "");
			}
		}
		return ok;
	}

	// Empty hook; subclasses can add rows to the panel above the user-name row.
	protected void insertComponentsBeforeUser(ZCFixPanel container) {
	}

	// Sends focus to the password when a user name is already present, otherwise to the name
	// combo.
	public void requestFocus() {
		if (getUserName().length() > 0) {
			pass.requestFocus();
		} else {
			cbUserNames.requestFocus();
		}
	}

	public boolean requestDefaultFocus() { // change default focus
		// Keeps the superclass result but replaces where focus lands with the rule in
		// requestFocus.
		boolean ret = super.requestDefaultFocus();
		requestFocus();
		return ret;
	}

	// Assigns cbUserNames and pass here, so this must run before any method that reads either
	// field.
	protected JPanel jbInit(AbstractButton cmdSave) {
		ZCFixPanel fp = new ZCFixPanel();

		insertComponentsBeforeUser(fp);
		fp.newLine();

		String text = Messages.getString("userName");
		JLabel lblTip = new JLabel(ZCAction.getNormalText(text));
		lblTip.setDisplayedMnemonic(ZCAction.getMnemonic(text));
		fp.addComToModel(lblTip);
		// The combo is created inside setLabelFor so the label's mnemonic moves focus to it.
		lblTip.setLabelFor(cbUserNames = new JComboBox());
		cbUserNames.setEditable(true);
		fp.addComToModel(cbUserNames, true);

		fp.addComToModel(cmdDeleteRememberedUser);//用来删除用户
		cmdDeleteRememberedUser.setOpaque(false);
		cmdDeleteRememberedUser.setBorder(null);
		cmdDeleteRememberedUser.setToolTipText(Messages.getString("LoginGUIRoot.removeUser"));
		// Clicks are handled in actionPerformed, which deletes the selected name from the
		// remembered list.
		cmdDeleteRememberedUser.addActionListener(this);

		fp.newLine();

		text = Messages.getString("rememberUser");
		fp.addComToModel(chkRememerUserID, 3, true);
		chkRememerUserID.setFont(chkRememerUserID.getFont().deriveFont(12f));
		chkRememerUserID.setMnemonic(ZCAction.getMnemonic(text));
		chkRememerUserID.setText(ZCAction.getNormalText(text));
		chkRememerUserID.setBackground(fp.getBackground());
		chkRememerUserID.setHorizontalAlignment(SwingConstants.RIGHT);
		fp.newLine();

		text = Messages.getString("loginPass");
		lblTip = new JLabel(ZCAction.getNormalText(text));
		lblTip.setDisplayedMnemonic(ZCAction.getMnemonic(text));
		fp.addComToModel(lblTip);
		lblTip.setLabelFor(pass = new JPasswordField(10));
		pass.putClientProperty("solrinixEnterDefault", Boolean.FALSE);

		fp.addComToModel(pass, true);

		((JTextField) cbUserNames.getEditor().getEditorComponent()).setNextFocusableComponent(pass);
		// Enter in the password field reaches actionPerformed, which starts save.
		pass.addActionListener(this);

		new TextFieldGroup(new JComponent[] { cbUserNames, pass }, cmdSave);

		//获取上次登录的用户名列表
		if (getUserName().length() == 0) {
			// Only loads remembered names when no name was preset; a DefaultComboBoxModel built
			// from a non-empty Vector selects its first, most recent, entry.
			Vector userList = fetchLastUser();
			if (userList != null && userList.size() > 0) {
				cbUserNames.setModel(new DefaultComboBoxModel(userList));
			}
		}

		return fp.getSubPane();
	}

	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == pass) {
			// With save enabled the login starts; otherwise, if the name is empty, focus goes back
			// to the name combo.
			if (cmdSave.isEnabled()) {
				if (save(cmdSave)) {
					commandType = 1;
					((Window) SwingUtilities.getAncestorOfClass(Window.class, this)).dispose();//close the login frame
				}
			} else
			//用户名必须填写
			if (getUserName().length() == 0) {
				cbUserNames.requestFocus();
			}
		} else if (e.getSource() == cmdDeleteRememberedUser) {
			// The selected item can be text typed into the editable combo, not only a listed name.
			String user = (String) cbUserNames.getSelectedItem();
			// The combo entry is removed only if the stored list really held the name.
			if (deleteUserFromRememberList(user)) {
				cbUserNames.removeItem(user);
				cbUserNames.requestFocus();
			}
		} else
			super.actionPerformed(e);
	}

	public final boolean save(AbstractButton cmdSave) {
		// While a previous login thread is still running, a new request is ignored.
		if (loginCommit != null && loginCommit.isAlive()) {
			return false;
		}

		// autoLogin runs on a thread named "login"; the frame is disposed from there when it
		// returns true, and save itself returns false.
		loginCommit = new Thread(new Runnable() {
			public void run() {
				// getNewData supplies the encrypted password taken from the field.
				boolean toClose = autoLogin(getUserName(), getNewData());
				if (toClose)
					JOptionPane.getFrameForComponent(LoginGUIRoot.this).dispose();
			}
		}, "login");

		loginCommit.start();

		return false;
	}

	/**
	 * 自动登录
	 * 
	 * @param user String 用户名
	 * @param password Object 用户密码
	 * @return boolean 用户登录状态
	 */
	public boolean autoLogin(String user, Object password) {
		// Any session still open is logged out before the new attempt.
		if (SecureAccesser.getUser() != null) {//existed a unclosed login session, then logout it at first
			SecureAccesser.logout();
		}

		LoginProgressCallback callback = (LoginProgressCallback) getClientProperty("callback");
		if (callback != null) {
			callback.startTryLogin(user);
		}

		// The login data carry the user name via setYhm, the password under "mm", the version, the
		// optional platform and the local host address; if the address lookup fails, clientIP is
		// left out.
		UserInfoData ui = new UserInfoData();
		ui.setYhm(user);
		ui.put("mm", password);
		ui.put("version", version != null ? version : getClientProperty("version"));
		String platform = (String) getClientProperty("platform");
		if (platform != null) {
			ui.put("platform", platform);
		}

		try {
			ui.put("clientIP", InetAddress.getLocalHost().getHostAddress());
		} catch (Exception e) {
		}

		// User and servlet URL (server root + servlet class) must be set before login is called
		// with -1.
		SecureAccesser.setUser(user);
		SecureAccesser.setRootServlet(getServerRoot() + getServletClass());
		ObjectFromServlet ofs = SecureAccesser.login(-1, ui);
		if (ofs.isSuccess()) {
			return loginOk(ofs, user, callback);
		}

		// On failure the returned value is read as the error text.
		String errorInfo = (String) ofs.getReturnedValue();

		if (callback != null) {
			callback.loginFailed(user, errorInfo);
		}

		//当提示注册时
		if (errorInfo.startsWith(Messages.getString("LoginGUIRoot.notRegTip"))
				|| errorInfo.startsWith(Messages.getString("LoginGUIRoot.regErrTip"))) {

			// Registration errors are shown as HTML with line breaks turned into <BR>, followed by
			// two further prompt texts.
			String message = "<html>" + StringKit.replace(errorInfo, "\n", "<BR>");//第一个提示
			message += Messages.getString("LoginGUIRoot.regNowTip");//第二个提示
			message += Messages.getString("LoginGUIRoot.regRemTip");//第三个提示

			//点击确定要不要注册
			if (ZCFixPanel.isSure(this, message)) {
				// After the user confirms, a registration key is requested; cancelling returns
				// null, skips the retry and clears the user.
				String key = JOptionPane.showInputDialog(this, Messages.getString("LoginGUIRoot.retInputTip"),
						Messages.getString("LoginGUIRoot.retInputTitle"),
						JOptionPane.QUESTION_MESSAGE);
				if (key != null) {
					key = key.trim();
					// A blank key shows a warning and returns false, so the form stays open.
					if (key.length() == 0) {
						ZCFixPanel.showMessageDialog(this, Messages.getString("LoginGUIRoot.retNoBlankWarn"));
						return false;
					}
					ui.put("key", key);

					// Retries the login with -2 and the entered key added to the same data.
					ofs = SecureAccesser.login(-2, ui);
					if (SecureAccesser.isSuccess(ofs, this)) {
						return loginOk(ofs, user, callback);
					}
				}
			}

			// Every registration path that did not succeed ends with the user cleared.
			SecureAccesser.setUser(null);
		} else {
			// Any other error is shown, the user cleared, and the password selected so it can be
			// retyped.
			ZCFixPanel.showMessageDialog(this, errorInfo, JOptionPane.ERROR_MESSAGE);
			SecureAccesser.setUser(null);
			pass.selectAll();
			pass.requestFocus();
		}

		return closeable;
	}

	private boolean loginOk(ObjectFromServlet ofs, String user, LoginProgressCallback callback) {
		// Starts from closeable and is replaced by the callback's loginOk answer when a callback
		// exists.
		boolean closable = closeable;
		if (chkRememerUserID.isSelected()) {
			storeLastUser(user);//自动保存上次登录用户名
		}

		try {
			// A null window counts as failure: the callback gets an empty reason and the form
			// stays open.
			Window platform = getPlatform(ofs.getReturnedValue());
			if (platform == null) {
				if (callback != null) {
					callback.loginFailed(user, "");
				}
				return false;
			}
			// The name held by UserInfoData.single replaces the typed one, so later calls use the
			// stored spelling.
			if (UserInfoData.single != null) {
				user = UserInfoData.single.getYhm();
				SecureAccesser.setUser(user);//update as same with user table
			}

			if (pass != null) {
				pass.setText(null);
			}

			// Assignment inside the condition: closable takes the callback's answer, and only when
			// it is true does closing a JFrame exit the program or closing a JDialog dispose it.
			if (callback != null && (closable = callback.loginOk(user))) {
				if (platform instanceof JFrame) {
					((JFrame) platform).setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
				} else if (platform instanceof JDialog) {
					((JDialog) platform).setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				}
			}
			platform.show();

			platform.toFront();
		} catch (Exception ex) {
			// Any exception clears the password, reports ex.toString() to the callback and sets
			// the field closeable to false for later attempts, while this call still returns the
			// local closable.
			if (pass != null) {
				pass.setText(null);
			}
			if (callback != null) {
				callback.loginFailed(user, ex.toString());
			}
			System.err.println(ex);
			closeable = false;
		}

		return closable;
	}

	/**
	 * 获取主窗口，子类必须实现 :当登录成功后，使用此方法获取要启动的登录窗口
	 * 
	 * @param returnedObject Object
	 * @throws Exception
	 * @return Window
	 */
	protected abstract Window getPlatform(Object returnedObject) throws Exception;

	// Returns true when there is no "reg.info", when an entered code is accepted by the -4
	// request, or when "reg.expire" is missing or 1; e.g. expire 0 with the dialog cancelled gives
	// false.
	protected final boolean showRegisterMessage(UserInfoData uid) {
		String regInfo = uid.getString("reg.info");

		if (regInfo != null) {
			Integer regExpire = (Integer) uid.get("reg.expire");

			String message = regInfo;
			message += "\n\n" + Messages.getString("inputRegisterCode");
			String registerCode = JOptionPane.showInputDialog(this, message, Messages.getString("tipForRegister"),
					JOptionPane.QUESTION_MESSAGE);

			if (registerCode != null) {
				ObjectFromServlet ofs = SecureAccesser.commitRequest(-4, 1, registerCode);
				if (SecureAccesser.isSuccess(ofs, this)) {
					regExpire = null;
				}
			}

			if (regExpire == null || regExpire.intValue() == 1) {
				return true;
			} else {
				return false;
			}

		} else if (regInfo == null) {
			return true;
		}

		return false;
	}

	public LoginGUIRoot() {
		// The no-argument form builds a login that cannot be closed.
		this(false);
	}

	public LoginGUIRoot(boolean closeable) {
		super(true);
		this.closeable = closeable;

		// A non-closeable login clears the inherited cmdClose field.
		if (!closeable) {
			cmdClose = null;
		}
	}

	/**
	 * 设置用户名
	 * 
	 * @param name String 用户名
	 */
	public void setUserName(String name) {
		// With the editable combo this also sets the editor text when the name is not in the list.
		cbUserNames.setSelectedItem(name);
	}

	/**
	 * 获取用户名
	 * 
	 * @return String 用户名
	 */
	public String getUserName() {
		Object user = cbUserNames.getSelectedItem();
		// A null selection gives "", and the name is trimmed, so blank input counts as empty.
		return user != null ? user.toString().trim() : "";
	}

	/**
	 * 设置可输入用户名
	 * 
	 * @param yes boolean 是否可输入
	 */
	public void setUserNameInputable(boolean yes) {
		cbUserNames.setEnabled(yes);
		// The remember checkbox follows the name field, since a fixed name has nothing to
		// remember.
		chkRememerUserID.setEnabled(yes);
	}

	protected Object getNewData() {
		// The password chars go through PwdEncryptor; the result is what autoLogin sends under
		// "mm".
		return PwdEncryptor.encyptBySubClass(pass.getPassword());
	}

	protected String getServerRoot() {
		// Read from client properties that the host sets on this panel.
		return (String) getClientProperty("servletRoot");
	}

	protected String getServletClass() {
		return (String) getClientProperty("servletClass");
	}

	public static String getBase(Applet applet) {
		String base = applet.getDocumentBase().toString();

		// Keeps the document base up to and including its last '/'; e.g. "a/b/page.html" gives
		// "a/b/".
		return base.endsWith("/") ? base : base.substring(0, 1 + base.lastIndexOf('/'));
	}

	public void destroy() {
		// Clears the root frame that JOptionPane uses for dialogs with no parent.
		JOptionPane.setRootFrame(null);
	}

	//////////////////////////////////////////////////////////////////////////

	public static void setUI() {
		// Font size comes from the local setting, then the "defaultFontSize" system property; read
		// errors are ignored and leave 0.
		int fontSize = 0;
		try {
			Integer userSetFontSize = LocalSetting.getInteger(false, "options.defaultFontSize");
			if (userSetFontSize == null) {
				userSetFontSize = Integer.getInteger("defaultFontSize");
			}

			if (userSetFontSize != null) {
				fontSize = userSetFontSize.intValue();
			}
		} catch (Exception e) {
		}

		// unset size defaults to 14, sizes below 10 are raised to 10
		if (fontSize < 10) {
			// An unset size of 0 becomes 14; any other value below 10, negatives too, becomes 10,
			// e.g. 8 gives 10.
			fontSize = fontSize == 0 ? 14 : 10;
		}

		String defaultFontName = null;
		try {
			defaultFontName = LocalSetting.getString("options.defaultFont");
		} catch (Exception e) {
		}

		if (defaultFontName == null || defaultFontName.length() == 0) {
			// An unset or empty font name falls back to the "defaultFont" message text.
			defaultFontName = Messages.getString("defaultFont");
		}

		changeDefaultFontSize(defaultFontName, fontSize);

		//set the searchable text field ui
		UIManager.put("SearchableTextFieldUI", "com.solrinix.plaf.laf.BasicSearchableTextFieldUI");

		//set a global override system copy/paste operation
		TableTransferHandler.enableCopyTableCell(null);
	}

	// Every String key ending in "ont" whose value is a FontUIResource gets a shared font: one for
	// plain, one for bold and one for all other styles, each built from the first key seen of that
	// kind. Fonts that are not FontUIResource stay untouched; with a null name, each shared font
	// takes the name of that first font.
	public static void changeDefaultFontSize(String defaultFontName, int size) {//0:plain,1:bold,2:italic
		Font[] fonts = new Font[3];
		UIDefaults defaults = UIManager.getDefaults();
		Enumeration it = defaults.keys();
		while (it.hasMoreElements()) {
			Object key = it.nextElement();
			if (key instanceof String && ((String) key).endsWith("ont")) {
				Font font = defaults.getFont(key);
				if (!(font instanceof FontUIResource))
					continue;

				String fontName = defaultFontName != null ? defaultFontName : font.getFontName();
				int style = font.getStyle();
				Font newFont;
				if (style == 0) {
					if (fonts[style] == null) {
						fonts[style] = new FontUIResource(fontName, style, size);
					}
					newFont = fonts[style];
				} else if (style == 1) {
					if (fonts[style] == null) {
						fonts[style] = new FontUIResource(fontName, style, size);
					}
					newFont = fonts[style];
				} else {
					if (fonts[2] == null) {
						fonts[2] = new FontUIResource(fontName, style, size);
					}
					newFont = fonts[2];
				}

				UIManager.put(key, newFont);
			}
		}

		// Title pane and title buttons get size + 6, tree and table rows size + 4; a size of 14
		// gives 20 and 18.
		Integer titleSize = new Integer(size + 6);
		UIManager.put("InternalFrame.titlePaneHeight", titleSize);//title at the frame
		UIManager.put("InternalFrame.titleButtonHeight", titleSize);
		UIManager.put("InternalFrame.titleButtonWidth", titleSize);

		Integer rowHeight = new Integer(size + 4);
		//set tree row height to display icon as large as font
		UIManager.put("Tree.rowHeight", rowHeight);
		//set table row height to display icon as large as font
		UIManager.put("Table.rowHeight", rowHeight);
	}

}
