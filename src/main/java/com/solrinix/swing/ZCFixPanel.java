package com.solrinix.swing;

import com.zaldeza.frame.client.LocalSetting;
import com.solrinix.swing.event.WindowAutoCloseListener;
import com.solrinix.util.ResourceLoader;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * 图形基础组件类(主要处理布局和提示信息)
 */
public class ZCFixPanel extends JPanel {

	/**
	 * 默认子面板，使用GridBagLayout布局
	 */
	private final JPanel subPane = new JPanel(new GridBagLayout());

	/**
	 * 默认布局管理器的约束条件
	 */
	private final GridBagConstraints gbc = new GridBagConstraints();

	/**
	 * Every panel starts with this same Insets instance as gbc.insets, so changing the object
	 * returned by getComponentInsets alters the gaps for every panel that still uses it.
	 */
	private static final Insets componentInsets = new Insets(4, 5, 1, 5);

	/**
	 * 自动对齐的方向控制
	 */
	private int defaultAnchor;

	/**
	 * 构造图形基础组件类
	 */
	public ZCFixPanel() {
		// The outer FlowLayout keeps subPane at its preferred size instead of stretching it. All
		// grid components go into subPane, so super.add is used for it alone.
		super(new FlowLayout(FlowLayout.LEFT, 0, 3));
		super.add(subPane);

		// GridBagConstraints.REMAINDER is 0, so the first addComToModel(com, w, h, fill) computes
		// gridx 0 + 0 = 0 and starts at column 0.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		// The anchor is taken from the orientation at construction only. Changing the orientation
		// later does not update it.
		this.defaultAnchor = this.getComponentOrientation().isLeftToRight() ? GridBagConstraints.WEST
				: GridBagConstraints.EAST;
		this.setComponentInsets(componentInsets);
	}

	/**
	 * 把控件<b>com</b>添加到模型中，
	 *
	 * @param com
	 *            控件
	 * @return com
	 * @see #addComToModel(Component, int, boolean)
	 */
	public Component addComToModel(Component com) {
		return this.addComToModel(com, 1, false);
	}

	/**
	 * 把控件<b>com</b>添加到模型中，<br>
	 * 利用控件<b>建立一个新的组件类</b>的<b>gbc</b>成员变量(<b>gridx</b>,<b>gridy</b> 和 <b>gridwidth</b>
	 * )
	 *
	 * @param com
	 *            控件
	 * @param gridWidth
	 *            格子数
	 * @return com
	 * @see #addComToModel(Component, int, boolean)
	 */
	public Component addComToModel(Component com, int gridWidth) {
		return this.addComToModel(com, gridWidth, false);
	}

	/**
	 * 把控件<b>com</b>添加到模型中，<br>
	 * 利用控件<b>com</b>建立一个新的组件类的<b>gbc</b>成员变量(<b>gridx</b>,<b>gridy</b> 和<b>gridwidth</b>
	 * )
	 *
	 * @param com
	 *            控件
	 * @param horizonal
	 *            是否水平填充
	 * @return com
	 * @see #addComToModel(Component, int, boolean)
	 */
	public Component addComToModel(Component com, boolean horizonal) {
		return this.addComToModel(com, 1, horizonal);
	}

	/**
	 * 把控件<b>com</b>添加到模型中，<br>
	 * 利用控件<b>com</b>建立一个新的组件类的<b>gbc</b>成员变量(<b>gridx</b>,<b>gridy</b> 和<b>gridwidth</b>
	 * )
	 *
	 * @param com
	 *            控件
	 * @param gridWidth
	 *            格子数
	 * @param horizonal
	 *            是否水平填充，否则不填充
	 * @return com
	 * @see #addComToModel(Component, int, int, int)
	 */
	public Component addComToModel(Component com, int gridWidth, boolean horizonal) {
		return this.addComToModel(com, gridWidth, 1, horizonal ? GridBagConstraints.HORIZONTAL
				: GridBagConstraints.NONE);
	}

	/**
	 * 把控件<b>com</b>添加到模型中，<br>
	 * 利用控件<b>com</b>建立一个新的组件类的<b>gbc</b>成员变量(<b>gridx</b>,<b>gridy</b> 和<b>gridwidth</b>
	 * )
	 *
	 * @param com
	 *            控件
	 * @param gridWidth
	 *            格子数
	 * @param gridHeight
	 *            高度格子数
	 * @param fill
	 *            当控件小于单元大小的时的放大方式
	 * @return com
	 * @see #addComToModel(Component, int, int, int, int, int)
	 */
	public Component addComToModel(Component com, int gridWidth, int gridHeight,
			int fill) {
		// The next cell starts right after the previous one on the same row. For example, a
		// component at gridx 2 with width 3 puts the next one at gridx 5.
		return this.addComToModel(com, gbc.gridx + gbc.gridwidth, gbc.gridy,
				gridWidth, gridHeight, fill);
	}

	/**
	 * 把控件<b>com</b>添加到模型中，
	 *
	 * @param com
	 *            控件
	 * @param gridX
	 *            在第几列
	 * @param gridY
	 *            在第几行
	 * @param gridWidth
	 *            格子数
	 * @param gridHeight
	 *            高度格子数
	 * @return com
	 * @see #addComToModel(Component, int, int, int, int, int)
	 */
	public Component addComToModel(Component com, int gridX, int gridY,
			int gridWidth, int gridHeight) {
		return this.addComToModel(com, gridX, gridY, gridWidth, gridHeight,
				GridBagConstraints.HORIZONTAL);
	}

	/**
	 * 把控件<b>com</b>添加到模型中，
	 *
	 * @param com
	 *            控件
	 * @param gridX
	 *            在第几列
	 * @param gridY
	 *            在第几行
	 * @param gridWidth
	 *            格子数
	 * @param gridHeight
	 *            高度格子数
	 * @param fill
	 *            当控件小于单元大小的时的放大方式
	 * @return com
	 */
	public Component addComToModel(Component com, int gridX, int gridY,
			int gridWidth, int gridHeight, int fill) {
		// gbc is shared by every add. Each field that can vary must be set here, otherwise the
		// value left by the previous add carries over.
		gbc.gridx = gridX;
		gbc.gridy = gridY;
		gbc.gridwidth = gridWidth;
		gbc.gridheight = gridHeight;
		// A right-aligned JLabel moves to the east side of its cell. This only happens when the
		// default anchor is one of the three west values. For any other default, gbc.anchor keeps
		// whatever the previous add left.
		if (com instanceof JLabel
				&& ((JLabel) com).getHorizontalAlignment() == JLabel.RIGHT) {
			switch (defaultAnchor) { // 当为右对齐的JLabel时改为靠右的对齐方式
			case GridBagConstraints.SOUTHWEST:
				gbc.anchor = GridBagConstraints.SOUTHEAST;
				break;
			case GridBagConstraints.WEST:
				gbc.anchor = GridBagConstraints.EAST;
				break;
			case GridBagConstraints.NORTHWEST:
				gbc.anchor = GridBagConstraints.NORTHEAST;
				break;
			}
		} else if (gbc.anchor != defaultAnchor)
			gbc.anchor = defaultAnchor;
		// Callers can change ipadx through the gbc returned by newLine. It is reset so that
		// padding does not leak into later components.
		if (gbc.ipadx != 0)
			gbc.ipadx = 0;
		// The weights follow fill, so a stretched component also receives extra space. BOTH and
		// any unknown fill value get weight 1 in both directions.
		switch (fill) {
		case GridBagConstraints.HORIZONTAL:
			gbc.weightx = 1.0;
			gbc.weighty = 0.0;
			break;
		case GridBagConstraints.VERTICAL:
			gbc.weightx = 0.0;
			gbc.weighty = 1.0;
			break;
		case GridBagConstraints.NONE: // 如果是文本框的话控件尺寸根据他的最小尺寸决定
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			// Pinning the minimum size to the preferred size stops GridBagLayout from shrinking an
			// unfilled text field to its minimum when space is short.
			if (com instanceof JTextField)
				((JTextField) com).setMinimumSize(((JTextField) com)
						.getPreferredSize());
			break;
		case GridBagConstraints.BOTH:
		default:
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
		}
		gbc.fill = fill;

		subPane.add(com, gbc);
		return com;
	}

	/**
	 * 换行
	 *
	 * @param gridX
	 *            新行开始的列
	 * @return GridBagConstraints 布局参数
	 */
	public GridBagConstraints newLine(int gridX) {
		// Setting gridwidth to REMAINDER (0) makes the next addComToModel(com, w, h, fill) start
		// exactly at gridX. The returned gbc is the shared one, so edits to it affect later adds.
		gbc.gridx = gridX;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridy++;
		return gbc;
	}

	/**
	 * 换行
	 *
	 * @return GridBagConstraints 布局参数
	 * @see #newLine(int)
	 */
	public GridBagConstraints newLine() {
		return this.newLine(0);
	}

	/**
	 * 弹出提示信息
	 *
	 * @param comp
	 *            组件
	 * @param message
	 *            需要打印的信息
	 */
	public static void showMessageDialog(Component comp, Object message) {
		showMessageDialog(comp, null, message, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * 弹出提示信息
	 *
	 * @param comp
	 *            组件
	 * @param title
	 *            标题
	 * @param message
	 *            需要打印的信息
	 */
	public static void showMessageDialog(Component comp, String title,
			Object message) {
		showMessageDialog(comp, title, message, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * 弹出提示信息
	 *
	 * @param comp
	 *            组件
	 * @param message
	 *            需要打印的信息
	 * @param messageType
	 *            信息标志
	 */
	public static void showMessageDialog(Component comp, Object message,
			int messageType) {
		showMessageDialog(comp, null, message, messageType);
	}

	/**
	 * 弹出提示信息
	 *
	 * @param comp
	 *            组件
	 * @param title
	 *            标题
	 * @param message
	 *            需要打印的信息
	 * @param messageType
	 *            信息标志
	 */
	public static void showMessageDialog(Component comp, String title,
			Object message, int messageType) {
		// Components are shown as given. Any other value is turned into text inside a
		// non-editable, wrapping text pane styled like a label.
		if (!(message instanceof Component)) {
			// A Throwable is shown as its full stack trace.
			if (message instanceof Throwable) {
				StringWriter sw = new StringWriter();
				((Throwable) message).printStackTrace(new PrintWriter(sw));
				message = sw;
			}
			String strMessage = String.valueOf(message);
			JTextPane mess = new JTextPane() { // 自动换行的JLabel
				public boolean isFocusTraversable() {
					return false;
				} // 使此内部类失去焦点的能力
			};
			// Only a case-sensitive leading "<html>" switches the pane to HTML rendering.
			if (strMessage.startsWith("<html>"))
				mess.setContentType("text/html");
			mess.setText(strMessage);
			LookAndFeel.installColorsAndFont(mess, "Label.background",
					"Label.foreground", "Label.font");
			mess.setEditable(false);
			Dimension ss = mess.getToolkit().getScreenSize();
			// Width is the smaller of a third of the screen width and the length times the width
			// of 'm'. On a 1920-pixel screen the cap is 640, and a 20-character message with a
			// 10-pixel 'm' gets 200. For HTML the length includes the tags.
			int width = Math.min(
					(int) (ss.width / 3.0f), // 宽度为屏幕的三分之一
					strMessage.length() * // 长度尽量小一些
					mess.getFontMetrics(mess.getFont()).charWidth('m'));
			// Fixing the width first lets the UI compute the wrapped preferred height at that
			// width. The height given here is only a starting value.
			mess.setSize(width, mess.getFont().getSize());
			JComponent m = mess;
			// If the text is taller than half the screen, it is wrapped in a scroll pane a third
			// of the screen high. On a 1080-pixel screen, anything over 540 becomes a 360-pixel
			// viewport.
			if (mess.getUI().getPreferredSize(mess).height > ss.height / 2.0f) { // 高度超过
																					// 1/2
																					// 屏幕,需要scroll
				m = new JScrollPane(mess);
				m.setBorder(null);
				m.setPreferredSize(new Dimension(mess.getSize().width,
						(int) (ss.height / 3.0f)));
			}
			message = m;
		}
		if (title == null) {
			title = ResourceLoader.getString("tip");
		}
		// For a component inside a JViewport, the scroll pane is used as the dialog parent.
		if ((comp != null) && (comp.getParent() instanceof JViewport)) {
			comp = comp.getParent().getParent(); // 当comp位于JViewport中时，改用其外层容器
		}
		// The dialog is always shown on the event dispatch thread. invokeAndWait blocks the caller
		// until the dialog closes, and any exception from it is only printed.
		if (SwingUtilities.isEventDispatchThread()) {
			JOptionPane.showMessageDialog(comp, message, title, messageType);
		} else {
			final Component comp2 = comp;
			final Object message2 = message;
			final String title2 = title;
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(comp2, message2, title2,
								messageType);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Displays a yes/no dialog with a localized title.
	 *
	 * @param c
	 * @param message
	 * @return true if the choice is yes.
	 */
	public static boolean isSure(Component c, Object message) {
		return isSure(c, message, ResourceLoader
				.getString("ZCFixPanel.sureDialogTitle"));
	}

	/**
	 * Displays an option dialog with the given two button texts.
	 *
	 * @param parent
	 * @param title
	 * @param message
	 * @param yesButtonText
	 * @param noButtonText
	 * @return null for CANCEL_OPTION or a closed dialog; true if the result is NO_OPTION (the second button); false otherwise.
	 */
	public static Boolean getOption(Component parent, String title,
			Object message, String yesButtonText, String noButtonText) {
		int choice = JOptionPane.showOptionDialog(parent, message, title,
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
				new String[] {
						yesButtonText, noButtonText }, yesButtonText);
		return choice == JOptionPane.CANCEL_OPTION || choice == JOptionPane.CLOSED_OPTION ? null : new Boolean(
				choice == JOptionPane.NO_OPTION);
	}

	/**
	 * 提示是否允许该操作
	 *
	 * @param comp
	 *            组件
	 * @param message
	 *            需要打印的信息
	 * @param title
	 *            标题
	 * @return 是否允许该操作
	 */
	public static boolean isSure(Component comp, Object message, String title) {
		if ((comp != null) && (comp.getParent() instanceof JViewport)) {
			comp = comp.getParent().getParent(); // 当comp位于JViewport中时，改用其外层容器
		}
		// Any answer other than YES, including closing the dialog, returns false.
		if (JOptionPane.showConfirmDialog(comp, message, title,
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}

	/**
	 * 建立按钮面板(水平排列)
	 *
	 * @param c
	 *            组件列表
	 * @return JPanel
	 * @see #getButtonPane(boolean,Component[])
	 */
	public static JPanel getButtonPane(Component[] c) {
		return getButtonPane(true, c);
	}

	/**
	 * 建立对话框
	 *
	 * @param parent
	 *            主窗口
	 * @param title
	 *            标题
	 * @return 对话框
	 */
	public static JDialog createDialog(Component parent, String title,
			boolean modal) {
		// The loop walks up to the owning Frame or Dialog. A popup menu is not inside its
		// invoker's hierarchy, so the walk jumps to the invoker. If no owner is found, the shared
		// root frame from JOptionPane is used.
		for (; parent != null && !(parent instanceof Frame)
				&& !(parent instanceof Dialog); parent = parent.getParent()) {
			if (parent instanceof JPopupMenu) {
				parent = ((JPopupMenu) parent).getInvoker();
			}
		}
		if (parent == null) {
			parent = JOptionPane.getRootFrame();
		}
		JDialog ret;
		if (parent instanceof Frame) {
			ret = new JDialog((Frame) parent, title, modal);
		} else {
			ret = new JDialog((Dialog) parent, title, modal);
		}
		// DISPOSE_ON_CLOSE makes windowClosed fire, which the bounds-saving listener in
		// showWithDialog relies on.
		ret.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		return ret;
	}

	/**
	 * * 建立对话框,并记录大小,最后位置
	 *
	 * @param parent
	 *            主窗口
	 * @param title
	 *            标题
	 * @param cp
	 *            对话框内容组件
	 */
	public static JDialog showWithDialog(Dimension dialogSize, Component parent,
			String title, boolean modal, Container cp) {
		// parent is replaced before use because getHelpID, getLocationOnScreen and getParent below
		// all dereference it.
		if (parent == null) {
			parent = JOptionPane.getRootFrame();
		}
		JDialog d = createDialog(parent, title, modal);
		d.setContentPane(cp);
		d.setName(getHelpID(parent));
		if (!modal && !(parent instanceof Window))
			d.addWindowListener(new WindowAutoCloseListener(parent, d));
		Point locationOfDialog = null;
		final Point parentLocationOnScreen;
		final String boundsRecordID;
		if (cp instanceof JComponent) {
			JComponent jcp = (JComponent) cp;
			// Size and position are restored only when the content pane has a "boundsRecordID"
			// client property. Saved bounds are relative to the parent's screen location. For
			// example, stored (100,50) with the parent at (200,300) places the dialog at
			// (300,350).
			boundsRecordID = (String) jcp.getClientProperty("boundsRecordID");
			if (boundsRecordID != null) {
				// If the parent is not showing, getLocationOnScreen throws. The origin then stays
				// (0,0), so the saved bounds act as screen coordinates.
				parentLocationOnScreen = new Point(); // parent未显示时取其位置会抛出异常,忽略之
				try {
					parentLocationOnScreen.setLocation(parent.getLocationOnScreen());
				} catch (Exception e1) {}

				Rectangle bounds = (Rectangle) LocalSetting.get(false, boundsRecordID.toString());
				if (bounds != null) {
					// A saved size overrides the dialogSize argument.
					dialogSize = bounds.getSize();
					locationOfDialog = bounds.getLocation();
					locationOfDialog.translate(parentLocationOnScreen.x, parentLocationOnScreen.y);
				}
			} else {
				parentLocationOnScreen = null;
			}
		} else {
			boundsRecordID = null;
			parentLocationOnScreen = null;
		}

		if (dialogSize == null) {
			d.pack();
		} else {
			d.setSize(dialogSize);
		}
		if (parent.getParent() instanceof JViewport) {
			parent = parent.getParent().getParent(); // 当parent位于JViewport中时，改用其外层容器
		}
		boolean changed = false;
		// 对话框的所有者窗口
		Container dialogParent = d.getParent();
		// dialogParent is the owner chosen by createDialog. Width and height are each clamped to
		// its inner area (a Frame's bounds less its insets), and changed records whether either
		// was reduced.
		Rectangle dialogBounds = dialogParent.getBounds();
		if (dialogParent instanceof Frame) { // 对话框尺寸不超过所属Frame的内部区域
			int width = d.getWidth();
			int height = d.getHeight();
			Frame f = (Frame) dialogParent;
			Insets insets = f.getInsets();
			if (insets != null) {
				dialogBounds.setBounds(dialogBounds.x + insets.left, dialogBounds.y + insets.top,
						dialogBounds.width - insets.left - insets.right,
						dialogBounds.height - insets.top - insets.bottom);
			}
			if (dialogBounds.width < width) {
				width = dialogBounds.width;
				changed = true;
			}
			if (dialogBounds.height < height) {
				height = dialogBounds.height;
				changed = true;
			}
			if (changed) {
				d.setSize(width, height);
			}
		}
		// Without a saved location the dialog is centred on parent. It is centred on the owner
		// instead if it was resized or if it would not lie wholly within the owner's inner area.
		if (locationOfDialog == null) {
			d.setLocationRelativeTo(changed ? dialogParent : parent);
			if (!changed && !dialogBounds.contains(d.getBounds()))
				d.setLocationRelativeTo(dialogParent);
		} else {
			d.setLocation(locationOfDialog);
		}
		// Bounds are saved on close relative to the parent location captured at opening. The
		// translation keeps the stored value independent of where the parent has moved.
		if (boundsRecordID != null) {
			d.addWindowListener(new WindowAdapter() {

				public void windowClosed(WindowEvent e) {
					Rectangle bounds = ((Window) e.getSource()).getBounds();
					bounds.translate(-parentLocationOnScreen.x, -parentLocationOnScreen.y);
					LocalSetting.put(false, boundsRecordID, bounds);
				}
			});
		}
		// For a modal dialog setVisible blocks until the dialog is closed, so the returned dialog
		// has already been disposed.
		d.setVisible(true);
		return d;
	}

	/**
	 * The walk climbs through popup invokers and parents until it finds a meaningful name. Names
	 * that are empty or start with "null.", "dialog", "pane" or "frame" are skipped. A null
	 * argument gives "index", but running out of parents gives null.
	 */
	public static String getHelpID(Component c) {
		if (c == null) {
			return "index";
		}
		String name = c.getName();
		if (name == null || name.length() == 0 || name.startsWith("null.") || name.startsWith("dialog")
				|| name.startsWith("pane") || name.startsWith("frame")) {
			c = (c instanceof JPopupMenu) ? ((JPopupMenu) c).getInvoker() : c.getParent();
			return c == null ? null : getHelpID(c);
		} else {
			return name;
		}
	}

	/**
	 * * 建立对话框,并记录大小,最后位置
	 *
	 * @param parent
	 *            主窗口
	 * @param title
	 *            标题
	 * @param cp
	 *            对话框内容组件
	 */
	public static JDialog showWithDialog(Component parent, String title,
			boolean modal, Container cp) {
		return showWithDialog(null, parent, title, modal, cp);
	}

	/**
	 * 建立按钮面板
	 *
	 * @param horizon
	 *            组件是否水平排列(true),否则为垂直排列
	 * @param c
	 *            组件列表
	 * @return JPanel
	 */
	public static JPanel getButtonPane(boolean horizon, Component[] c) {
		JPanel p;
		if (horizon) {
			// Horizontal panes add the components in array order.
			p = new JPanel(new ButtonLayout(4, 5, 5));
			for (int i = 0; i < c.length; i++) {
				p.add(c[i]);
			}
		} else {
			// Each component stacks in column 0 and is stretched to the column width. The trailing
			// glue with weighty 1 takes the extra height, which keeps the buttons at the top.
			p = new JPanel(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(5, 5, 0, 5); // 在主容器的边沿放上一定的空间
			gbc.gridx = 0;
			gbc.anchor = GridBagConstraints.NORTHEAST; // 右上对齐
			gbc.fill = GridBagConstraints.HORIZONTAL; // 水平放大填满列
			for (int i = 0; i < c.length; i++) {
				p.add(c[i], gbc);
			}
			gbc.weighty = 1.0;
			p.add(Box.createVerticalGlue(), gbc); // 在后面放一根弹性杆撑满面板高度

		}
		return p;
	}

	/**
	 * 设定组件之间的缝隙大小
	 *
	 * @param newInsets
	 *            缝隙大小
	 */
	public void setComponentInsets(Insets newInsets) {
		// The reference is stored, not copied. The new insets affect only components added
		// afterwards.
		gbc.insets = newInsets;
	}

	/**
	 * 得到组件之间的缝隙大小
	 *
	 * @return 缝隙大小
	 */
	public Insets getComponentInsets() {
		return gbc.insets;
	}

	/**
	 * 设定行列的自动对齐的方向控制GridBagConstraints.CENTER,GridBagConstraints.EAST,GridBagConstraints.WEST
	 *
	 * @param anchor
	 *            对齐方向
	 */
	public void setAnchor(int anchor) {
		// This affects later adds only. The right-aligned JLabel flip applies only when the anchor
		// is SOUTHWEST, WEST or NORTHWEST.
		defaultAnchor = anchor;
	}

	/**
	 * 得到自动对齐的方向控制
	 *
	 * @return 对齐方向
	 */
	public int getAnchor() {
		return defaultAnchor;
	}

	/**
	 * Components added directly to subPane bypass the gbc position bookkeeping.
	 */
	public JPanel getSubPane() {
		return subPane;
	}

}
