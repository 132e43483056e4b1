/*
 * Runs ExampleApplet as javaws would: in a titled JFrame with an AppletStub that gives its
 * parameters, against a StandInServer on a free port. The tests are ordered with @Order and share
 * the static applet, login pane and server. First a wrong password is refused, then a login opens
 * ExamplePlatform with its module tree, desktop and menus. Next come the help for a pane and the
 * About dialog, and finally closing the main window logs the user out. Each later test finds the
 * showing platform window again through platform().
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stub.Dialogs.await;
import static stub.Dialogs.call;
import static stub.Dialogs.find;
import static stub.Dialogs.read;
import static stub.Dialogs.run;

import com.solrinix.client.SecureAccesser;
import com.solrinix.frame.client.MainPaneRoot;
import com.solrinix.purview.client.UserPane;
import com.solrinix.purview.util.PurviewManager;
import com.sun.net.httpserver.HttpServer;
import com.zaldeza.frame.client.HelpContentAction;
import com.zaldeza.frame.client.LocalSetting;
import com.zaldeza.frame.client.XzsrxPane;
import com.zaldeza.security.PwdEncryptor;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stub.StandInServer;

/** The example applet, configured as javaws would, against the stand-in: login, main window, help, About. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExampleTest {
	static HttpServer server;
	static ExampleLogin login;
	static String root;
	static JFrame appletFrame;
	static ExampleApplet applet;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system choose a free port, so root is built from the port the server
		// actually got.
		server = StandInServer.start(0);
		root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		URL base = new File("target/").toURI().toURL();
		// helpFileLocation is a file URL, so the help dialog's address ends with
		// "/example/help/XT03.html"; for any other name getParameter gives null through Map.get.
		Map<String, String> params = Map.of("servletRoot", root, "systemName", "框架示例", "helpFileLocation",
				new File("example/help/").toURI().toString());
		applet = new ExampleApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return base;
			}

			public URL getCodeBase() {
				return base;
			}

			public String getParameter(String name) {
				return params.get(name);
			}

			// There is no browser, so the applet gets no AppletContext.
			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		// as javaws runs it: in a titled frame, init then start
		appletFrame = new JFrame("框架示例");
		appletFrame.add(applet);
		applet.init();
		appletFrame.pack();
		appletFrame.setVisible(true);
		applet.start();
		// The login pane is looked up only after init and start have built the applet's content.
		login = find(applet.getContentPane(), ExampleLogin.class);
	}

	@AfterAll
	static void stop() {
		applet.destroy();
		appletFrame.dispose();
		// Login sets PurviewManager.single, so it is cleared for later test classes; stop(0)
		// closes the server without delay.
		PurviewManager.single = null;
		server.stop(0);
	}

	/**
	 * The password in the encrypted form that autoLogin expects.
	 */
	private static char[] pwd(String p) {
		return PwdEncryptor.encyptBySubClass(p.toCharArray());
	}

	@Test
	@Order(1)
	void wrongPasswordIsRefused() throws Exception {
		List<String> message = new ArrayList<String>();
		// autoLogin runs on its own thread so that its modal error can be read and confirmed; it
		// returns false and leaves no user set.
		assertFalse(call(() -> login.autoLogin("admin", pwd("x")), read(message)));
		assertEquals(List.of("用户名或密码错误"), message);
		assertNull(SecureAccesser.getUser());
	}

	@Test
	@Order(2)
	void loginOpensMainWindowWithThePanes() throws Exception {
		// With the check box on, the name as typed is remembered: "ADMIN" is stored under root +
		// ".loginUserList" as "[ADMIN]", while the session user reads "admin".
		find(login, JCheckBox.class).setSelected(true);
		login.autoLogin("ADMIN", pwd("admin"));
		ExamplePlatform platform = platform();
		assertEquals("admin", SecureAccesser.getUser());
		// Rights from the login are in place: "XT03" with 8 is granted to admin.
		assertTrue(PurviewManager.single.existsPurview("XT03", 8));
		assertEquals("[ADMIN]", String.valueOf(LocalSetting.get(root + ".loginUserList")));
		assertEquals("框架示例", platform.getTitle());

		JTree tree = find(platform.getContentPane(), JTree.class);
		JDesktopPane desktop = find(platform.getContentPane(), JDesktopPane.class);
		// The tree fills in the background, so the test waits until it has 6 rows.
		assertTrue(await(() -> tree.getRowCount() == 6));
		// Selecting row 1 opens the user pane as the selected internal frame; invokeAndWait makes
		// sure the selection has been handled before the frame is read.
		SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(1));
		JInternalFrame frame = desktop.getSelectedFrame();
		assertEquals("用户管理", frame.getTitle());
		UserPane users = (UserPane) frame.getContentPane();
		// The user table loads after the frame opens, so the test waits for a row whose first cell
		// is "admin".
		assertTrue(await(() -> users.getMainTableModel().getDataVector().stream().anyMatch(r -> "admin".equals(((List<?>) r).get(0)))));
		assertEquals("XT01", users.getName());

		SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(5));
		assertEquals("选择项维护", desktop.getSelectedFrame().getTitle());
		assertTrue(desktop.getSelectedFrame().getContentPane() instanceof XzsrxPane);

		// the first menu ends with the panes opened last, newest first; then the window menu
		JMenu first = platform.getJMenuBar().getMenu(0);
		assertEquals("1 选择项维护", first.getItem(2).getText());
		assertEquals("2 用户管理", first.getItem(3).getText());
		// The second menu has 12 items.
		assertEquals(12, platform.getJMenuBar().getMenu(1).getItemCount());
	}

	@Test
	@Order(3)
	void f1ShowsThePanesHelpAndAboutTheSystem() throws Exception {
		ExamplePlatform platform = platform();
		JTree tree = find(platform.getContentPane(), JTree.class);
		// Row 3 opens a MainPaneRoot named XT03, whose help page is XT03.html.
		SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(3));
		MainPaneRoot modules = (MainPaneRoot) find(platform.getContentPane(), JDesktopPane.class).getSelectedFrame().getContentPane();
		// showHelpFor is called on the test thread and returns, so the help dialog does not block;
		// it is found by its title among the windows that are showing.
		assertTrue(HelpContentAction.showHelpFor(modules.getMainTable()));
		JDialog help = null;
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && "在线帮助".equals(((JDialog) w).getTitle()))
				help = (JDialog) w;
		JTextPane page = find(help.getContentPane(), JTextPane.class);
		assertTrue(find(help.getContentPane(), JTextField.class).getText().endsWith("/example/help/XT03.html"));
		// the page loads in the background, so its text is read on the event thread
		AtomicReference<String> text = new AtomicReference<String>("");
		// Each poll queues a fresh read of the page text and checks the text from the previous
		// read, so the check runs one poll behind.
		assertTrue(await(() -> {
			SwingUtilities.invokeLater(() -> text.set(page.getText()));
			return text.get().contains("模块管理");
		}));
		help.dispose();

		AtomicReference<String> about = new AtomicReference<String>();
		// The second item of the third menu opens About; its first label holds the system name,
		// and the dialog is closed inside the step.
		run(platform.getJMenuBar().getMenu(2).getItem(1)::doClick, d -> {
			about.set(find(d.getContentPane(), JLabel.class).getText());
			d.dispose();
		});
		assertTrue(about.get().contains("框架示例"));
	}

	@Test
	@Order(4)
	void closingTheMainWindowLogsOut() throws Exception {
		ExamplePlatform platform = platform();
		// login set EXIT_ON_CLOSE, as the applet's window had a title; the test JVM must stay
		platform.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// dispatchEvent handles the close event on this thread, so the logout and the hiding are
		// done when it returns.
		platform.dispatchEvent(new WindowEvent(platform, WindowEvent.WINDOW_CLOSING));
		assertNull(SecureAccesser.getUser());
		assertFalse(platform.isShowing());
	}

	/**
	 * Scans all frames every 50 ms for a showing ExamplePlatform; it gives null if none shows
	 * within 10 s, because the result of await is not checked.
	 */
	private static ExamplePlatform platform() throws InterruptedException {
		AtomicReference<ExamplePlatform> p = new AtomicReference<ExamplePlatform>();
		await(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof ExamplePlatform && f.isShowing())
					p.set((ExamplePlatform) f);
			return p.get() != null;
		});
		return p.get();
	}
}
