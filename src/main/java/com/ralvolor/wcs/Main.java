/*
 * Applet entry point that starts a monitoring platform built from the servlet's reply and shows
 * it, either inside the browser's frame or in its own window, chosen by applet parameters. start
 * resolves the servlet address and the floor, fetches the platform once, then places and sizes the
 * window. The floor, the floor list, the platform and the standalone frame are shared fields, read
 * again when the user switches floors and when window events stop or start the platform's refresh
 * timer. Window bounds are stored in LocalSetting per floor and restored on the next show.
 */
package com.ralvolor.wcs;

import com.zaldeza.frame.client.AWTEventExtend;
import com.zaldeza.frame.client.LocalSetting;
import com.zaldeza.frame.client.LoginGUIRoot;
import com.ralvolor.wcs.client.JkPlatform;
import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.frame.client.CloseAction;
import com.solrinix.swing.TableCellSearch;
import com.solrinix.swing.ZCAction;
import com.solrinix.xml.Element;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.security.AccessControlException;

import javax.swing.JApplet;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public final class Main extends JApplet {
	private JkPlatform platform = null;

	/**
	 * Looks the parameter up and falls back to def only when the applet has no such parameter.
	 */
	public String getParameter(String key, String def) {
		return getParameter(key) != null ? getParameter(key) : def;
	}

	/**
	 * Global AWT listener for key and mouse events, registered in init and removed in destroy.
	 */
	private final AWTEventListener F1Hanlder = new AWTEventExtend();
	/**
	 * floor is the current floor id; floors is the comma-split "floors" parameter and stays null
	 * when that parameter is absent, which also hides the floor-switch menu item.
	 */
	private String floor, floors[];
	/**
	 * Standalone window from the last showPlatform call, disposed before a new one replaces it.
	 */
	private JFrame platformFrame;
	/**
	 * A single shared listener instance, so the remove-then-add calls cannot register it twice on
	 * the same window.
	 */
	private final WindowLnr windowLnr = new WindowLnr();

	static {
		// Runs once when the class loads, before init or start can send any request.
		SecureAccesser.setUser("");
	}

	@Override
	public void init() {
		LoginGUIRoot.setUI();
		TableCellSearch.installActionMap(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
		try {
			// Removing first keeps a repeated init from registering the listener twice; in a
			// sandbox both calls may throw AccessControlException, which is ignored so startup
			// continues without it.
			Toolkit.getDefaultToolkit().removeAWTEventListener(F1Hanlder);
			Toolkit.getDefaultToolkit().addAWTEventListener(F1Hanlder, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
		} catch (AccessControlException e) {
		}
	}

	@Override
	public void destroy() {
		try {
			Toolkit.getDefaultToolkit().removeAWTEventListener(F1Hanlder);
		} catch (AccessControlException e) {
		}
		// platform is still null if start never ran.
		if (platform != null)
			platform.releaseResource();
	}

	@Override
	public void start() {
		showStatus(getParameter("title", "WCS"));
		// The platform is fetched only on the first start; later starts just show it again.
		if (platform == null) {
			String serverAddr = getParameter("servletRoot", getCodeBase().toString());
			String servletClass = getParameter("servletClass", "servlet/wcs");
			SecureAccesser.setRootServlet(serverAddr + servletClass);
			UIManager.put("system.about", getParameter("about", "WCS"));
			floor = getParameter("floor");
			String foorsList = getParameter("floors");
			if (foorsList != null) {
				floors = foorsList.split(",");
				// A floor saved by an earlier floor switch overrides the "floor" parameter only
				// when that parameter is set; otherwise the saved value is cleared.
				String x = LocalSetting.getString("wcs.platform.floor");
				if (x != null) {
					if (floor != null)
						floor = x;
					else
						LocalSetting.put("wcs.platform.floor", null);// 清除缓存，时过境迁啦
				}
			}
			platform = createPlatform(floor);
		}
		if (null != platform)
			showPlatform(platform, getKey());
	}

	private String getKey() {
		// Bounds are saved per floor, so "A" gives the key "wcs.platform.boundsA"; a null floor is
		// concatenated as the text "null".
		return "wcs.platform.bounds" + floor;
	}

	JkPlatform createPlatform(String floor) {
		// Request code 99 with the floor as argument; on success the first returned element is the
		// XML root the platform is built from.
		ObjectFromServlet ofs = SecureAccesser.commitRequest(99, 0, floor);
		if (ofs.isSuccess()) {
			Object[] ret = (Object[]) ofs.getReturnedValue();
			Element xmlRoot = (Element) ret[0];
			return new JkPlatform(xmlRoot);
		} else {
			JOptionPane.showMessageDialog(this, "\u672A\u6210\u529F\u542F\u52A8\u76D1\u63A7\u670D\u52A1\u3002\u542F\u52A8\u6216\u91CD\u65B0\u542F\u52A8\u670D\u52A1\u540E\u518D\u6B21\u8FDB\u5165\u3002\n" + ofs.getReturnedValue(), "\u9519\u8BEF", JOptionPane.ERROR_MESSAGE);
			// A failed request ends the whole JVM after the dialog closes, so callers see no null
			// in normal flow.
			System.exit(0);
			return null;
		}
	}

	void showPlatform(final JkPlatform platform, String key) {
		boolean showPlatformInApplet = "true".equals(getParameter("showPlatformInApplet"));
		JScrollPane scrollPlatform = new JScrollPane(platform);
		scrollPlatform.setBorder(null);
		scrollPlatform.setOpaque(false);
		String title = getParameter("title", "WCS");
		JMenuBar mb = platform.getMenubar();
		Frame thisFrame = JOptionPane.getFrameForComponent(this);
		Frame frame;
		if (showPlatformInApplet) {// 在Applet中浏览器的窗口中显示
			// Skips rebuilding the content pane and menu bar when the platform is already the
			// content pane.
			if (getContentPane() != platform) {
				if (mb != null)
					installMenubar(thisFrame, mb);
				if (thisFrame instanceof JFrame)
					((JFrame) thisFrame).setContentPane(scrollPlatform);
				else
					setContentPane(scrollPlatform);
				Dimension preferredSize = getPreferredSize();
				// Tells the hosting page the applet's preferred size; the call's result is
				// ignored.
				callScriptFunctionInHTML("notifyAppletStarted", new Object[] { new Integer(preferredSize.width), new Integer(preferredSize.height) });
			}
			JOptionPane.setRootFrame(thisFrame);
			platform.startRefreshTimer();
			String location = getParameter("frameLocation");
			if (location != null) {
				// frameLocation is "x,y", e.g. "10, 20" moves the frame to (10,20); a value with
				// no comma, or one that starts with it, is ignored.
				int indexSeparator = location.indexOf(',');
				if (indexSeparator > 0)
					thisFrame.setLocation(Integer.parseInt(location.substring(0, indexSeparator).trim()), Integer.parseInt(location.substring(indexSeparator + 1).trim()));
			}
			thisFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
			frame = thisFrame;
		} else {// 独立窗口
			// The browser's frame is hidden and iconified while the platform lives in its own
			// JFrame.
			thisFrame.setVisible(false);
			thisFrame.setState(Frame.ICONIFIED);
			if (platformFrame != null) {
				platformFrame.removeWindowListener(windowLnr);
				platformFrame.dispose();
			}
			JFrame f = new JFrame(title);
			platformFrame = f;
			frame = f;
			JOptionPane.setRootFrame(f);
			f.setContentPane(scrollPlatform);
			if (mb != null) {
				installMenubar(thisFrame, mb);
				if ("true".equals(getParameter("showMenuBarOnStockPane"))) {
					mb.setSize(mb.getPreferredSize());
					// With showMenuBarOnStockPane the menu bar floats on the platform's popup
					// layer instead of sitting in the frame's menu bar slot.
					platform.add(mb, JLayeredPane.POPUP_LAYER);
				} else
					f.setJMenuBar(mb);
			}
			f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		}
		String imageFile = getParameter("frameIcon");
		if (imageFile != null) {
			Image iconImage = getImage(getCodeBase(), imageFile);
			if (iconImage != null)
				frame.setIconImage(iconImage);
		}
		frame.pack();
		// Removing first keeps the listener single when the browser frame is reused across starts.
		frame.removeWindowListener(windowLnr);
		frame.addWindowListener(windowLnr);
		// 恢复上次的窗口位置
		Rectangle boundsLast = (Rectangle) LocalSetting.get(key);
		// Saved bounds 100 pixels high or less are not used.
		if (boundsLast != null && boundsLast.getHeight() > 100)
			frame.setLocation(boundsLast.getLocation());
		frame.setVisible(true);
		frame.setTitle(title);

		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension size = tk.getScreenSize();
		Insets insets = tk.getScreenInsets(frame.getGraphicsConfiguration());
		// Usable screen area without taskbars, e.g. a 1920x1080 screen with a 40-pixel bottom
		// inset gives 1920x1040 at (0,0).
		Rectangle screenVisualRect = new Rectangle(insets.left, insets.top, size.width - insets.left - insets.right, size.height - insets.top - insets.bottom);
		Rectangle frameBounds = frame.getBounds();
		// Maximizes only along the axes where the packed frame is larger than the usable area; if
		// it fits both ways its own bounds become the maximized bounds.
		if (screenVisualRect.height < frameBounds.height) {
			if (screenVisualRect.width < frameBounds.width)
				frame.setExtendedState(Frame.MAXIMIZED_BOTH);
			else
				frame.setExtendedState(Frame.MAXIMIZED_VERT);
		} else if (screenVisualRect.width < frameBounds.width)
			frame.setExtendedState(Frame.MAXIMIZED_HORIZ);
		else
			frame.setMaximizedBounds(frameBounds);

		boolean heightOver = frame.getHeight() > screenVisualRect.getHeight();
		boolean widthOver = frame.getWidth() > screenVisualRect.getWidth();
		// Example: a 1000x1200 frame on a 1920x1040 area overflows in height only, so the bounds
		// become 1028 wide (1000 plus 28) and 1040 high at the area's origin; newBounds is the
		// same object as screenVisualRect, so the area itself is edited.
		if (heightOver || widthOver) {
			frame.setExtendedState(Frame.NORMAL);
			Rectangle newBounds = screenVisualRect;
			if (!heightOver)
				// 高度装得下，但宽度装不下
				newBounds.height = (int) Math.min(frame.getHeight() + 28, screenVisualRect.getHeight());
			if (!widthOver) {
				// 宽度装得下；高度装不下时占满可视区域的高度
				newBounds.width = (int) Math.min(frame.getWidth() + 28, screenVisualRect.getWidth());
				if (heightOver)
					newBounds.height = (int) (screenVisualRect.getHeight());
			}
			frame.setBounds(newBounds);
			if (!frame.isResizable())
				frame.setResizable(true);// 应该让用户自行调整大小或最大化
		}
	}

	@Override
	public void stop() {
		// Timer stops while the applet is stopped; start and the window listener restart it.
		if (platform != null)
			platform.stopRefreshTimer();
	}

	@Override
	public void requestFocus() {
		if (platform != null)
			platform.requestFocus();
		showStatus(getParameter("title", "WCS"));
	}

	/** 此方法能够通过JavaScript来与HTML容器进行通信 */
	protected boolean callScriptFunctionInHTML(String functionName, Object[] arg) {
		// Reflection keeps the browser plugin's JSObject class out of compile-time dependencies;
		// any failure, including that class being absent, returns false.
		try {
			Class objectArrayClass = (new Object[0]).getClass();
			// A null loader means the bootstrap class loader is searched.
			Class c = Class.forName("netscape.javascript.JSObject", false, null);
			Method methodGetWindow = c.getMethod("getWindow", new Class[] { Applet.class });
			Method methodCallScriptFunction = c.getMethod("call", new Class[] { String.class, objectArrayClass });
			Object window = methodGetWindow.invoke(null, new Object[] { this });
			methodCallScriptFunction.invoke(window, new Object[] { functionName, arg });
			return true;
		} catch (Throwable ex) {
			return false;
		}
	}

	/** 整理菜单栏(文件、操作、帮助菜单)，并将其安装到窗口、监控面板或AWT菜单栏中 */
	private void installMenubar(Frame frame, JMenuBar mb) {
		boolean hasFileMenu = !"false".equals(getParameter("showFileMenu"));
		// cnt is how many leading menus of the bar are kept as the file menu: 1 when showFileMenu
		// is anything but "false", else 0.
		int cnt = hasFileMenu ? 1 : 0;
		// An empty bar gets a new file menu when one is wanted; otherwise every menu after the
		// first cnt is removed, so a rebuilt bar does not collect duplicate operation and help
		// menus.
		if (mb.getMenuCount() == 0 && cnt > 0) {// menubar中没有文件菜单，添加它
			JMenu fileMenu = JkPlatform.createMenu("\u6587\u4EF6(F)");//$NON-NLS-1$
			if (floors != null)
				fileMenu.add(new SwitchFloorA()).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
			fileMenu.add(new CloseAction());
			mb.add(fileMenu);
		} else {// 删除文件菜单之后的其余菜单
			while (mb.getMenuCount() > cnt)
				mb.remove(cnt);
		}
		// Operation and help menus are rebuilt from the current platform each time and always
		// follow the file menu.
		mb.add(platform.createCzMenu());
		mb.add(platform.createHelpMenu());
		if ("true".equals(getParameter("showMenuBarOnStockPane"))) {// 如果是在窗口内显示菜单栏的，添加它到监控面板的POPUP_LAYER
			mb.setSize(mb.getPreferredSize());
			platform.add(mb, JLayeredPane.POPUP_LAYER);
		} else if ("true".equals(getParameter("showPlatformInApplet"))) {// 在浏览器和applet容器中显示的
			if (frame instanceof JFrame) {
				// The applet's own menu bar donates its first menu to the platform's bar before
				// that bar is installed on the frame.
				JMenuBar sysMenuBar = getJMenuBar();
				if (sysMenuBar != null && sysMenuBar != mb)
					if (sysMenuBar.getMenuCount() > 0)
						mb.add(sysMenuBar.getMenu(0));
				((JFrame) frame).setJMenuBar(mb);
			} else {
				// A plain AWT frame cannot take a Swing menu bar, so its AWT bar receives
				// converted copies of the menus instead.
				MenuBar mb2 = frame.getMenuBar();
				if (mb2 != null)
					addMenusOnMenuBar(mb, mb2);
				else
					setJMenuBar(mb);
			}
		} else if (frame instanceof JFrame)
			((JFrame) frame).setJMenuBar(mb);
	}

	/** 保留mb的第一个菜单，将jmb中的所有菜单转换为AWT菜单后添加到mb中 */
	private void addMenusOnMenuBar(JMenuBar jmb, MenuBar mb) {
		// Removing index 1 repeatedly keeps only the AWT bar's first menu.
		for (int i = mb.getMenuCount() - 1; i > 0; i--)
			mb.remove(1);
		for (int i = 0; i < jmb.getMenuCount(); i++) {
			JMenu jmn = jmb.getMenu(i);
			Menu mn = new Menu(jmn.getText());
			// Converts one level of submenus; items without listeners are dropped, and for submenu
			// and checkbox items only the first listener is moved across.
			for (int j = 0; j < jmn.getMenuComponentCount(); j++) {
				Component x = jmn.getMenuComponent(j);
				if (x instanceof JMenu) {
					JMenu jmn2 = (JMenu) x;
					Menu mn2 = new Menu(jmn2.getText());
					mn.add(mn2);
					for (int k = 0; k < jmn2.getMenuComponentCount(); k++) {
						x = jmn2.getMenuComponent(k);
						if (x instanceof JMenuItem) {
							JMenuItem jmi = (JMenuItem) x;
							ActionListener[] lnrs = jmi.getActionListeners();
							if (lnrs.length > 0) {
								MenuItem mi = new MenuItem(jmi.getText());
								mn2.add(mi);
								mi.addActionListener(lnrs[0]);
								jmi.removeActionListener(lnrs[0]);
							}
						} else if (x instanceof JPopupMenu.Separator)
							mn2.addSeparator();
					}
				} else if (x instanceof JCheckBoxMenuItem) {
					JCheckBoxMenuItem jmi = (JCheckBoxMenuItem) x;
					ItemListener[] lnrs = jmi.getItemListeners();
					if (lnrs.length > 0) {
						CheckboxMenuItem mi = new CheckboxMenuItem(jmi.getText(), jmi.isSelected());
						mi.addItemListener(lnrs[0]);
						jmi.removeItemListener(lnrs[0]);
						mn.add(mi);
					}
				} else if (x instanceof JMenuItem) {
					JMenuItem jmi = (JMenuItem) x;
					ActionListener[] lnrs = jmi.getActionListeners();
					if (lnrs.length > 0) {
						MenuItem mi = new MenuItem(jmi.getText());
						mi.addActionListener(lnrs[0]);
						mn.add(mi);
					}
				} else if (x instanceof JPopupMenu.Separator)
					mn.addSeparator();
			}
			mb.add(mn);
		}
	}

	/**
	 * Menu action that moves to the next floor in floors, wrapping from the last to the first.
	 */
	class SwitchFloorA extends ZCAction {
		SwitchFloorA() {
			super("\u697C\u5C42\u5207\u6362(L)");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			JkPlatform last = platform;
			// The old platform's resources are released before the new one is requested.
			last.releaseResource();
			String lastFoor = floor;
			// Example: floors "A,B,C" with floor "C" gives "A"; a floor not in the list, or null,
			// leaves floor unchanged.
			for (int i = 0; i < floors.length; i++) {
				if (floors[i].equals(lastFoor)) {
					floor = floors[i + 1 < floors.length ? i + 1 : 0];
					break;
				}
			}
			// Saved so the next start can pick this floor up again.
			LocalSetting.put("wcs.platform.floor", floor);
			Frame frame = JOptionPane.getRootFrame();
			frame.invalidate();
			platform = createPlatform(floor);
			// The old platform's parent is taken to be the scroll pane's viewport, and the new
			// platform replaces it there.
			JViewport parent = (JViewport) last.getParent();
			if (parent != null)
				parent.setView(platform);
			JMenuBar mb = platform.getMenubar();
			if (mb != null)
				if ("true".equals(getParameter("showPlatformInApplet")))
					installMenubar(frame, mb);
				else {
					installMenubar(frame, mb);
					if ("true".equals(getParameter("showMenuBarOnStockPane"))) {
						mb.setSize(mb.getPreferredSize());
						platform.add(mb, JLayeredPane.POPUP_LAYER);
					} else if (frame instanceof JFrame)
						((JFrame) frame).setJMenuBar(mb);
				}
			// validate re-lays out the frame after the view and menu bar are swapped, pairing with
			// the invalidate above.
			frame.validate();
			platform.startRefreshTimer();
		}
	}

	class WindowLnr extends WindowAdapter {

		@Override
		public void windowClosed(WindowEvent e) {
			// Closing and closed both stop the timer and save the bounds.
			windowClosing(e);
		}

		@Override
		public void windowClosing(WindowEvent e) {
			getPlatform(e).stopRefreshTimer();
			// Saved under the current floor's key, read back by showPlatform.
			LocalSetting.put(getKey(), e.getWindow().getBounds());
		}

		@Override
		public void windowOpened(WindowEvent e) {
			Window frame = e.getWindow();
			// Any window opened with this listener that is not the dialog root frame is hidden
			// again.
			if (frame != JOptionPane.getRootFrame())
				frame.setVisible(false);
			getPlatform(e).startRefreshTimer();
		}

		@Override
		public void windowIconified(WindowEvent we) {
			getPlatform(we).stopRefreshTimer();
		}

		@Override
		public void windowDeiconified(WindowEvent e) {
			getPlatform(e).startRefreshTimer();
		}

		/**
		 * Finds the platform in a JFrame's content pane, or in the applet's when the window is not
		 * a JFrame, whether it sits directly in that pane or inside a scroll pane's viewport.
		 */
		JkPlatform getPlatform(WindowEvent e) {
			Window frame = e.getWindow();
			Container c = Main.this.getContentPane();
			if (frame instanceof JFrame)
				c = ((JFrame) frame).getContentPane();
			JkPlatform ret;
			if (c instanceof JScrollPane)
				ret = (JkPlatform) ((JScrollPane) c).getViewport().getView();
			else
				ret = (JkPlatform) c;
			return ret;
		}
	}
}
