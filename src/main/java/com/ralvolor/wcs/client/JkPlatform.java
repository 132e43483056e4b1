/*
 * Builds an operator console for a warehouse device system from one XML configuration element. It
 * lays out a StockPane device drawing plus optional stacker, signal, instruction and logo panes,
 * and builds menus whose actions send numbered requests through SecureAccesser. actionPerformed is
 * the ActionListener handed to the RefreshTimer: each tick sends the device IDs and copies the
 * returned status objects into the drawn devices. Actions that need operator authorization are
 * collected in lstAthourizedActions and follow the static flag InstViewer.authorizedToCtrl, which
 * CheckA sets and clears. The host must call createCzMenu and createHelpMenu to get the menus, and
 * releaseResource when the console is discarded.
 */
package com.ralvolor.wcs.client;

import com.zaldeza.frame.client.ChangePwdAction;
import com.zaldeza.frame.client.LocalSetting;
import com.zaldeza.frame.client.MethodCallAction;
import com.zaldeza.security.PwdEncryptor;
import com.ralvolor.mcs.client.RefreshTimer;
import com.ralvolor.mcs.client.RemoteConsoleA;
import com.ralvolor.wcs.data.NotifyObject;
import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.frame.client.EditPaneRoot;
import com.solrinix.frame.client.ShowAboutAction;
import com.solrinix.graphics.DeviceDblClickHandler;
import com.solrinix.graphics.ShapeMaker;
import com.solrinix.image.ImageMaker;
import com.solrinix.stock.DetailMessageFetch;
import com.solrinix.stock.Device;
import com.solrinix.stock.DeviceMaker;
import com.solrinix.stock.Stacker;
import com.solrinix.stock.StockPane;
import com.solrinix.swing.ComboItem;
import com.solrinix.swing.LimitedField;
import com.solrinix.swing.OrderableTable;
import com.solrinix.swing.RWTableModel;
import com.solrinix.swing.ZCAction;
import com.solrinix.swing.ZCButton;
import com.solrinix.swing.ZCComboBox;
import com.solrinix.swing.ZCDateTextField;
import com.solrinix.swing.ZCFixPanel;
import com.solrinix.swing.ZCIntTextField;
import com.solrinix.util.ResourceLoader;
import com.solrinix.util.StringKit;
import com.solrinix.xml.Element;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

/**
 * Layered pane that holds the device view and its overlays. It also serves as the refresh
 * listener, the detail-message source for the StockPane, the double-click handler for drawn
 * devices, and a Scrollable client whose size is fixed by configuration.
 */
public class JkPlatform extends JLayeredPane implements ActionListener, DetailMessageFetch, DeviceDblClickHandler,
        Scrollable {

    /**
     * Created after jbInit with this pane as its listener. startRefreshTimer and stopRefreshTimer
     * change its enabled flag while holding its monitor, and actionPerformed reads isEnabled to
     * decide whether a failed poll should stop refreshing and show an error.
     */
    private final RefreshTimer rt;

    /**
     * Filled by jbInit from StockPane.configureFromElement and left null if that call throws, in
     * which case every refresh tick returns at once. The array order is the order of the IDs sent
     * to the server and of the status array matched against it by index.
     */
    private Device[] devices;

    /**
     * Created whenever the InstructionViewBounds attribute is non-empty, but only added to the
     * pane when its bounds parse. When it is non-null, its refresh is started and stopped together
     * with the timer.
     */
    private InstViewer instViewer;

    private final Element stockRoot;

    /**
     * True only while a poll is running. It is cleared in a finally block, so a failed poll does
     * not block later ones. A tick that arrives while it is set is dropped with a console message
     * and does not queue.
     */
    private boolean busyToRefresh = false;

    /**
     * Null when the 显示菜单条 attribute is exactly "false". Nothing in this class adds menus to it, so
     * the caller fills it from createCzMenu and createHelpMenu.
     */
    private final JMenuBar mb;

    /**
     * Stays null until createCzMenu runs, which is why start/stop check it before changing its
     * tick mark.
     */
    private JCheckBoxMenuItem mnAutoRefresh;

    /**
     * Every action registered through addAuthourizedAction, in creation order. CheckA enables or
     * disables all of them at once, and doubleClick searches it for the first enabled action bound
     * to a device.
     */
    private final List<Action> lstAthourizedActions = new LinkedList<>();

    /**
     * The authorization flag is settled before jbInit so that actions registered during layout,
     * such as the stacker reset buttons, start with the right enabled state. This code only ever
     * sets the static flag to true, so a value left by an earlier instance carries over.
     */
    public JkPlatform(Element stockRoot) {
        this.stockRoot = stockRoot;
        // The debug attribute gives control directly. Otherwise control is given when
        // shouldAuthourizedToControl is "false" or the system property wmcs.debugMode is "true".
        if ("true".equals(this.stockRoot.getAttributeValue("debug"))) {
            // 调试配置下直接有控制权
            InstViewer.authorizedToCtrl = true;
        } else if ("false".equals(this.stockRoot.getAttributeValue("shouldAuthourizedToControl"))
                || "true".equals(System.getProperty("wmcs.debugMode"))) {
            // 配置为不需要授权，或者启了调试模式，则直接有控制权
            InstViewer.authorizedToCtrl = true;
        }

        // Any value other than the exact string "false", including a missing attribute, creates
        // the menu bar.
        if (!"false".equals(stockRoot.getAttributeValue("显示菜单条"))) {
            mb = new JMenuBar();
        } else {
            mb = null;
        }
        jbInit();
        rt = new RefreshTimer(this);
        configureRecedableDevices(stockRoot.getChildren());

        // The background is a colour string parsed by Color.decode, for example "#E0E0E0" or
        // "0xE0E0E0". An unparsable value is ignored.
        String background = stockRoot.getAttributeValue("background");
        if (background != null && background.length() > 0) {
            try {
                // setOpaque runs before the decode, so a value that fails to parse still leaves
                // the pane opaque with its inherited background.
                setOpaque(true);
                setBackground(Color.decode(background));
            } catch (NumberFormatException ex) {
            }
        }
    }

    /**
     * Stopping the timer also stops the embedded instruction viewer and clears the auto-refresh
     * tick. It then releases the shared InstCreator so the next ExecInstA builds a fresh one.
     */
    public void releaseResource() {
        stopRefreshTimer();
        InstCreator.release();
    }

    /**
     * Places the StockPane on FRAME_CONTENT_LAYER and every overlay on DEFAULT_LAYER, so overlays
     * paint above the drawing. thisBounds collects the union of the placed panes to become the
     * preferred size. If configuration fails, the method returns with no children and devices left
     * null.
     */
    private void jbInit() {
        StockPane cp = new StockPane();
        // Registers this pane as the StockPane's detail-message source, which is answered by
        // getHTMLFormattedMessageFor with a server request.
        cp.messageFetch = this;
        try {
            devices = cp.configureFromElement(stockRoot);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        // Mouse-motion handling on the drawing follows the StockPane's own debug mode.
        cp.setMouseMotionEnabled(cp.isDebug());

        // The size must be set before convertLocation runs, because keywords such as "center" and
        // "left" read self.getWidth() and self.getHeight().
        cp.setSize(cp.getPreferredSize());

        // The location is resolved against this platform pane. A missing attribute, or one without
        // a comma, yields null and leaves the drawing at its default location.
        Point location = convertLocation(stockRoot.getAttributeValue("location"), this, cp);
        if (location != null) {
            cp.setLocation(location);
        }

        add(cp, JLayeredPane.FRAME_CONTENT_LAYER);

        // Starts with the drawing's bounds. Each pane that gets bounds is unioned in, which
        // determines the preferred size below.
        Rectangle thisBounds = cp.getBounds();

        Element stackersPaneElement = stockRoot.getChild("stackersPane");
        JComponent sp = null;

        if (stackersPaneElement != null) {
            sp = createStackersPane(stackersPaneElement, cp);
            String boundsString = stackersPaneElement.getAttributeValue("bounds");

            // Keywords are resolved against the drawing, so for example "right,0,prefer,prefer"
            // puts the stacker pane against the drawing's right edge at its own preferred size.
            Rectangle stackersPaneBounds = convertBounds(boundsString, cp, sp);
            sp.setBounds(stackersPaneBounds);
            add(sp, JLayeredPane.DEFAULT_LAYER);
            thisBounds = thisBounds.union(sp.getBounds());

            // The wheel and drag handling is installed only when the stacker pane overlaps the
            // drawing and 滚动鼠标透明化 is not "false", so the operator can fade or move it off devices
            // it hides.
            if (!"false".equals(stackersPaneElement.getAttributeValue("滚动鼠标透明化"))
                    && cp.getBounds().intersects(sp.getBounds())) {
                // stackersPan与stockPane有重叠部分，且允许透明化处理
                MouseAdapter ma = new MouseAdapter() {

                    // Holds the press event for the current drag. Event coordinates are local to
                    // the moving pane, so after each move the offset from the original press point
                    // equals the pointer's further motion.
                    private MouseEvent dragStartEvent;

                    public void mouseWheelMoved(MouseWheelEvent me) {
                        JComponent target = (JComponent) me.getSource();
                        // Each wheel unit changes alpha by 10. For example, getUnitsToScroll of 3
                        // raises alpha by 30 (more opaque), and -3 lowers it by 30. The repaint
                        // covers the pane's area because translucent pixels expose what lies
                        // beneath.
                        adaptTransparency(target, me.getUnitsToScroll() * 10);
                        repaint(target.getBounds());
                    }

                    // Applies the same alpha change to an opaque component's background and a
                    // label's text colour, then recurses into every JComponent child so the whole
                    // subtree fades together.
                    private void adaptTransparency(JComponent target, int delta) {
                        if (target.isOpaque()) {
                            Color bg = target.getBackground();
                            if (bg != null) {
                                int newAlpha = bg.getAlpha() + delta;
                                // If the new alpha leaves 0..255, the method returns for the whole
                                // component. Its label colour and its children are then also left
                                // unchanged for this notch, so with alpha 250 and delta 30 nothing
                                // in that subtree changes.
                                if (newAlpha < 0 || newAlpha > 255) {
                                    return;
                                }
                                // Keeps the low 24 RGB bits and puts the new alpha in the top
                                // byte. For example, 0xFF336699 with delta -30 becomes alpha 225
                                // (0xE1), giving 0xE1336699.
                                int newRGB = (bg.getRGB() & 0x00FFFFFF) | ((newAlpha << 24) & 0xFF000000);
                                // The UIResource wrapper is kept so that the colour is still
                                // treated as a look-and-feel default, which a later UI update may
                                // replace.
                                if (bg instanceof ColorUIResource) {
                                    target.setBackground(new ColorUIResource(new Color(newRGB, true)));
                                } else {
                                    target.setBackground(new Color(newRGB, true));
                                }
                            }
                        }
                        if (target instanceof JLabel) {
                            Color fg = target.getForeground();
                            if (fg != null) {
                                // Labels also fade their text by the same delta, so captions do
                                // not stay solid over a see-through background.
                                int newAlpha = fg.getAlpha() + delta;
                                int newRGB = (fg.getRGB() & 0x00FFFFFF) | ((newAlpha << 24) & 0xFF000000);
                                if (fg instanceof ColorUIResource) {
                                    target.setForeground(new ColorUIResource(new Color(newRGB, true)));
                                } else {
                                    target.setForeground(new Color(newRGB, true));
                                }
                            }
                        }
                        for (int j = 0; j < target.getComponentCount(); j++) {
                            Component c = target.getComponent(j);
                            if (c instanceof JComponent) {
                                adaptTransparency((JComponent) c, delta);
                            }
                        }
                    }

                    // Accepts a move only if at least a quarter of the pane stays inside this
                    // platform on every side. For a 400-pixel-wide pane, newX must lie between
                    // -300 and getWidth()-100, and the vertical check works the same way.
                    public void mouseDragged(MouseEvent me) {
                        JComponent target = (JComponent) me.getSource();
                        int offsetX = me.getX() - dragStartEvent.getX();
                        int offsetY = me.getY() - dragStartEvent.getY();
                        int newX = target.getX() + offsetX;
                        int newY = target.getY() + offsetY;
                        if (newX + ((target.getWidth() >> 2) * 3) >= 0 && newY + ((target.getHeight() >> 2) * 3) >= 0
                                && newX + (target.getWidth() >> 2) <= getWidth()
                                && newY + (target.getHeight() >> 2) <= getHeight()) {
                            target.setLocation(newX, newY);
                        }
                    }

                    @Override
                    public void mousePressed(MouseEvent me) {
                        // Stored so that mouseDragged can measure motion from the press point. The
                        // reference is cleared on release.
                        dragStartEvent = me;
                    }

                    @Override
                    public void mouseReleased(MouseEvent me) {
                        dragStartEvent = null;
                    }
                };
                // The same adapter is registered for wheel, motion and button events so that the
                // press and drag handlers share dragStartEvent.
                sp.addMouseWheelListener(ma);
                sp.addMouseMotionListener(ma);
                sp.addMouseListener(ma);
            }
        }

        // The embedded viewer is created only for a non-empty InstructionViewBounds. When it is
        // embedded, createCzMenu leaves out the separate F6 viewer dialog.
        String boundsString = stockRoot.getAttributeValue("InstructionViewBounds");
        if (boundsString != null && !"".equals(boundsString)) {
            instViewer = createInstViewPane();
            instViewer.setBorder(BorderFactory.createTitledBorder("当前作业指令浏览"));

            // Keywords in the viewer bounds refer to the stacker pane when one exists, otherwise
            // to this platform pane. A bounds string that fails to parse means the viewer is
            // created but never added.
            Rectangle bounds = convertBounds(boundsString, (sp != null ? sp : this), instViewer);
            if (bounds != null) {
                instViewer.setBounds(bounds);
                add(instViewer, JLayeredPane.DEFAULT_LAYER);
                thisBounds = thisBounds.union(bounds);
            }
        }

        // Reuses sp for the signal pane, so the instruction viewer above must be placed before
        // this reassignment.
        Element stackerSignalsPaneElement = stockRoot.getChild("stackerSignalsPane");
        if (stackerSignalsPaneElement != null) {
            sp = createStackerSignalsPane(stackerSignalsPaneElement, cp);
            boundsString = stackerSignalsPaneElement.getAttributeValue("bounds");
            Rectangle bounds = convertBounds(boundsString, cp, sp);
            sp.setBounds(bounds);
            add(sp, JLayeredPane.DEFAULT_LAYER);
            thisBounds = thisBounds.union(bounds);
        }

        // Only the width and height of the union are used, not its offset. The logo added below is
        // not counted in the preferred size.
        setPreferredSize(thisBounds.getSize());

        // The logo bounds are resolved with a null self component, so they must use numbers or
        // keywords that do not read self's size. The keywords center, left, top and prefer all
        // read it.
        Element logoArea = stockRoot.getChild("logoArea");
        if (logoArea != null) {
            URL imageURL = StockPane.getImageURL(logoArea.getAttributeValue("image"));
            ImageMaker logoMaker = new ImageMaker(imageURL);
            logoMaker.loadImage();
            JLabel area = new JLabel();
            area.setIcon(new ImageIcon(imageURL));
            area.setBounds(convertBounds(logoArea.getAttributeValue("bounds"), cp, null));
            add(area, JLayeredPane.DEFAULT_LAYER);
        }

        // Registered last, after the layout is complete, so double-clicks go to doubleClick.
        cp.setDoubleClickHandler(this);
    }

    /**
     * Parses "x,y", where each side is a number or a keyword relative to refer. For x: "center"
     * centres within refer's width without adding refer's x, "right" starts at refer's right edge,
     * "left" ends at refer's left edge, and any other word uses refer's x. For y, "bottom" and
     * "top" work the same way. For example, with refer at (100,50) sized 300x200 and self sized
     * 80x40, "right,center" gives (400,80). A string without a comma returns null.
     */
    private static Point convertLocation(String locationString, Component refer,
                                         Component self) {
        int XYSeparator = (locationString != null ? locationString.indexOf(',') : -1);
        int x = Integer.MIN_VALUE;
        int y = Integer.MIN_VALUE;

        if (XYSeparator >= 0) {
            String xStr = locationString.substring(0, XYSeparator).trim();
            String yStr = locationString.substring(XYSeparator + 1).trim();

            if (!StringKit.notNumber(xStr)) {
                x = Integer.parseInt(xStr);
            } else if ("center".equals(xStr)) {
                x = (refer.getWidth() - self.getWidth()) / 2;
            } else if ("right".equals(xStr)) {
                x = refer.getX() + refer.getWidth();
            } else if ("left".equals(xStr)) {
                x = refer.getX() - self.getWidth();
            } else {
                x = refer.getX();
            }

            if (!StringKit.notNumber(yStr)) {
                y = Integer.parseInt(yStr);
            } else if ("center".equals(yStr)) {
                y = (refer.getHeight() - self.getHeight()) / 2;
            } else if ("bottom".equals(yStr)) {
                y = refer.getY() + refer.getHeight();
            } else if ("top".equals(yStr)) {
                y = refer.getY() - self.getHeight();
            } else {
                y = refer.getY();
            }
            return new Point(x, y);
        } else {
            return null;
        }
    }

    /**
     * Parses "x,y,w,h". The part before the second comma goes to convertLocation. Width and height
     * are each a number, "prefer" for self's preferred size, or any other word for refer's size. A
     * null string, fewer than three commas, or an unparsable location returns null. For example,
     * "0,bottom,prefer,120" yields a rectangle below refer at self's preferred width and a height
     * of 120.
     */
    private static Rectangle convertBounds(String boundsString, Component refer,
                                           Component self) {
        Rectangle bounds = null;
        if (boundsString == null) {
            return bounds;
        }
        int XYSeparator = boundsString.indexOf(',');
        if (XYSeparator < 0) {
            return bounds;
        }

        int locationSeparator = boundsString.indexOf(',', XYSeparator + 1);
        if (locationSeparator < 0) {
            return bounds;
        }

        // Only the "x,y" prefix is passed on, because locationSeparator is the second comma.
        Point location = convertLocation(boundsString.substring(0, locationSeparator), refer, self);
        if (location == null) {
            return bounds;
        }

        int WHSeparator = boundsString.indexOf(',', locationSeparator + 1);
        int w = Integer.MIN_VALUE;
        int h = Integer.MIN_VALUE;
        if (WHSeparator >= 0) {
            String widthStr = boundsString.substring(locationSeparator + 1, WHSeparator).trim();
            String heightStr = boundsString.substring(WHSeparator + 1).trim();

            if (!StringKit.notNumber(widthStr)) {
                w = Integer.parseInt(widthStr);
            } else if ("prefer".equals(widthStr)) {
                w = self.getPreferredSize().width;
            } else {
                w = refer.getWidth();
            }
            if (!StringKit.notNumber(heightStr)) {
                h = Integer.parseInt(heightStr);
            } else if ("prefer".equals(heightStr)) {
                h = self.getPreferredSize().height;
            } else {
                h = refer.getHeight();
            }
            if (w == Integer.MIN_VALUE || h == Integer.MIN_VALUE) {
                return bounds;
            }

            bounds = new Rectangle(location.x, location.y, w, h);
        }
        return bounds;
    }

    /**
     * A new action takes the current authorization state, so actions created after the operator
     * authorizes start enabled and those created before are updated later by CheckA.
     */
    private void addAuthourizedAction(Action action) {
        lstAthourizedActions.add(action);
        action.setEnabled(InstViewer.authorizedToCtrl);
    }

    /**
     * Takes the mnemonic from the character after '&' unless '&' is the last character, for
     * example "&File" gives 'F'. Otherwise it takes the character after the last '(' that comes at
     * least two places before the final ')', so "操作(O)" gives 'O'. The '&' stays in the menu text.
     */
    public static JMenu createMenu(String text) {
        JMenu mi = new JMenu(text);
        int index;
        if (text != null && (index = text.indexOf('&')) != -1 && index != text.length() - 1) {
            mi.setMnemonic(text.charAt(index + 1));
        } else {
            int index1;
            if (text != null && (index1 = text.lastIndexOf(')')) >= 2) {
                index1 = text.lastIndexOf('(', index1 - 2);
                if (index1 != -1) {
                    mi.setMnemonic(text.charAt(index1 + 1));
                }
            }
        }
        return mi;
    }

    /**
     * Builds the operations menu in groups. i records the item count at the last separator, and a
     * separator is inserted only when the previous group added something, so groups with no items
     * do not leave doubled separators. Most entries depend on the presence of configuration
     * children or attributes.
     */
    public JMenu createCzMenu() {
        JMenu mn = createMenu("操作(O)");

        Element x;

        int i = 0;

        // Collects the stacker elements in document order for the pause submenu near the end.
        @SuppressWarnings("CollectionWithoutInitialCapacity") List stackers = new ArrayList(2);
        stockRoot.storeChildren("stacker", stackers);

        // 接口管理
        if ("".equals(stockRoot.getAttributeValue("HasInterfaceWithERP"))) {
            // Added only when HasInterfaceWithERP equals the empty string.
            mn.add(new JkglA()).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        }

        // Instruction execution exists only when the configuration has line elements. The separate
        // viewer dialog is added only when InstructionViewBounds is the empty string, in which
        // case jbInit did not embed a viewer.
        if (stockRoot.getChildrenCount("line") > 0) {
            mn.add(new ExecInstA()).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
            if ("".equals(stockRoot.getAttributeValue("InstructionViewBounds"))) {
                mn.add(new ViewInstA()).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
            }
        }

        // 有自动托盘功能设置
        // 入空托盘
        if (mn.getItemCount() > i) {
            mn.addSeparator();
            i = mn.getItemCount();
        }
        // Each MethodCallAction names a public method of this class taking a ZCAction, here rkpsd.
        // The values put on the action below are read back by that method.
        x = stockRoot.getChild("有自动入空盘功能");
        if (x != null) {
            JMenuItem mi = mn.add(new MethodCallAction("自动入空托盘设定 ...", this, "rkpsd"));
            mi.getAction().putValue("输送系统ID", x.getAttributeValue("输送系统ID"));
            addAuthourizedAction(mi.getAction());
        }
        // 出空盘
        x = stockRoot.getChild("有自动出空盘功能");
        if (x != null) {
            JMenuItem mi = mn.add(new MethodCallAction("自动出空托盘设定 ...", this, "ckpsd"));
            mi.getAction().putValue("输送系统ID", x.getAttributeValue("输送系统ID"));
            mi.getAction().putValue("空盘抵达设备", x.getAttributeValue("空盘抵达设备"));
            addAuthourizedAction(mi.getAction());
        }

        // 有禁止出库堵塞预防功能
        x = stockRoot.getChild("有禁止出库堵塞预防功能");
        if (x != null) {
            JMenuItem mi = mn.add(new MethodCallAction("出库堵塞预防 ...", this, "出库堵塞预防"));
            mi.getAction().putValue("输送系统ID", x.getAttributeValue("输送系统ID"));
            addAuthourizedAction(mi.getAction());
        }

        if (mn.getItemCount() > i) {
            mn.addSeparator();
            i = mn.getItemCount();
        }
        // 称重器
        Iterator<Element> 所有称重器 = stockRoot.getChildren("称重器");
        while (所有称重器.hasNext()) {
            x = 所有称重器.next();
            JMenuItem mi = mn.add(new MethodCallAction(x.getAttributeValue("name"), this, "称重值设定"));
            mi.getAction().putValue("挂接设备", x.getAttributeValue("挂接设备"));
            addAuthourizedAction(mi.getAction());
        }
        // 托盘号码人工输入
        if (mn.getItemCount() > i) {
            mn.addSeparator();
            i = mn.getItemCount();
        }
        Iterator<Element> 所有条码阅读器 = stockRoot.getChildren("托盘条码阅读器");
        while (所有条码阅读器.hasNext()) {
            x = 所有条码阅读器.next();
            String 菜单显示内容 = x.getAttributeValue("name");
            String 挂接设备 = x.getAttributeValue("挂接设备");
            // A reader element without 挂接设备 is a group. Its nested readers form a submenu, one
            // level deep. Readers that have the attribute become direct entries.
            if (挂接设备 == null) {
                // 还有子条码阅读器
                JMenu sub;
                mn.add(sub = new JMenu(菜单显示内容));
                Iterator<Element> 所有条码阅读器2 = x.getChildren("托盘条码阅读器");
                while (所有条码阅读器2.hasNext()) {
                    x = 所有条码阅读器2.next();
                    菜单显示内容 = x.getAttributeValue("name");
                    挂接设备 = x.getAttributeValue("挂接设备");

                    JMenuItem mi = sub.add(new MethodCallAction(菜单显示内容, this, "托盘号设定"));
                    mi.getAction().putValue("挂接设备", 挂接设备);
                    mi.getAction().putValue("条码规则", x.getAttributeValue("条码规则"));
                    addAuthourizedAction(mi.getAction());
                }
            } else {
                JMenuItem mi = mn.add(new MethodCallAction(菜单显示内容, this, "托盘号设定"));
                mi.getAction().putValue("挂接设备", 挂接设备);
                mi.getAction().putValue("条码规则", x.getAttributeValue("条码规则"));
                addAuthourizedAction(mi.getAction());
            }
        }
        // 显示第三方设备的交互信息
        if (mn.getItemCount() > i) {
            mn.addSeparator();
            i = mn.getItemCount();
        }
        // These entries are not registered as authorized, so they stay enabled without
        // authorization.
        Iterator<Element> 第三方设备 = stockRoot.getChildren("第三方设备");
        while (第三方设备.hasNext()) {
            x = 第三方设备.next();
            JMenuItem mi = mn.add(new MethodCallAction(x.getAttributeValue("name"), this, "显示第三方设备信息"));
            mi.getAction().putValue("设备号", x.getAttributeValue("设备号"));
        }

        // 堆垛机暂停/恢复
        if (mn.getItemCount() > i) {
            mn.addSeparator();
            i = mn.getItemCount();
        }
        // Copies are skipped. The comma-joined IDs of the others, for example "S1,S2,S3", feed an
        // extra "全部" entry on F4 that is added only when at least two stackers are listed, and
        // PauseA splits the list again on commas.
        int 堆垛机台数 = stackers.size();
        if (堆垛机台数 > 0) {
            JMenu sub = new JMenu("堆垛机暂停/恢复");

            Element oneStacker;
            String stackerID;
            StringBuffer allIds = new StringBuffer();
            for (int index = 0; index < 堆垛机台数; index++) {
                oneStacker = (Element) stackers.get(index);
                if (!"true".equals(oneStacker.getAttributeValue("isCopy"))) {
                    stackerID = oneStacker.getAttributeValue("id");
                    sub.add(new PauseA(stackerID));

                    if (allIds.length() > 0) {
                        allIds.append(',');
                    }
                    allIds.append(stackerID);
                }
            }
            if (sub.getItemCount() > 0) {
                if (sub.getItemCount() > 1) {
                    JMenuItem mi = sub.add(new PauseA(allIds.toString(), "全部"));
                    mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
                }
                mn.add(sub);
            }
        }

        // 库位状态
        if (mn.getItemCount() > i) {
            mn.addSeparator();
            i = mn.getItemCount();
        }
        if ("true".equals(stockRoot.getAttributeValue("CellStatusViewEnabled"))) {
            mn.add(new CellStatusViewA()).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
        }
        // 日志查看
        if (mn.getItemCount() > i) {
            mn.addSeparator();
            i = mn.getItemCount();
        }
        // The numbers given to each log entry are passed unchanged to LogPane as its request code.
        mn.add(new ViewLogA("程序执行日志(M)...", 64))
                .setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
        mn.add(new ViewLogA("指令执行日志(L)...", 11))
                .setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
        mn.add(new ViewLogA("设备报警日志(M)...", 12))
                .setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0));
        // 查看未完成状态反馈指令信息
        mn.add(new MethodCallAction("查看未完成状态反馈的指令信息 ...", this, "fkzt"));

        // The motor log entry requires a runtimeRecordMotors child, and MotorRuntimeLogA relies on
        // this when it reads that child.
        if (stockRoot.getChildrenCount("runtimeRecordMotors") > 0) {
            mn.add(new MotorRuntimeLogA());
        }

        // Both branches add the connection action. Debug configuration additionally offers port
        // configuration when PortConfigEnabled is "true".
        if ("true".equals(stockRoot.getAttributeValue("debug"))) {
            mn.addSeparator();
            if ("true".equals(stockRoot.getAttributeValue("PortConfigEnabled"))) {
                mn.add(new PortConfigA());
            }
            mn.add(new DeviceConnectA());
        } else {
            mn.addSeparator();
            mn.add(new DeviceConnectA());
        }
        mn.add(new ChangeRefreshDelayA());
        // The check item is stored so that startRefreshTimer and stopRefreshTimer can keep its
        // tick mark in step with the timer when they are called from elsewhere.
        mnAutoRefresh = new JCheckBoxMenuItem(new AutoRefreshA());
        mn.add(mnAutoRefresh);
        return mn;
    }

    /**
     * Builds a GridBag panel with one StackerPane per stacker that is not a copy. Status painters
     * and the signal map are inherited from the last earlier stacker that defined them. A vertical
     * direction stacks the panes in one column. A horizontal layout wraps into two rows when there
     * are more than nine stacker elements.
     */
    private JComponent createStackersPane(Element stackersPaneElement,
                                          StockPane sp) {
        boolean verticalLayout = "vertical".equals(stackersPaneElement.getAttributeValue("direction"));
        boolean centerAlignment = "center".equals(stackersPaneElement.getAttributeValue("layout"));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        if (verticalLayout) {
            gbc.fill = GridBagConstraints.VERTICAL;
            gbc.weighty = 1;
        } else {
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
        }
        if (centerAlignment) {
            gbc.anchor = GridBagConstraints.CENTER;
        } else {
            gbc.anchor = verticalLayout ? GridBagConstraints.NORTH : GridBagConstraints.WEST;
        }

        LayoutManager layout = new GridBagLayout();
        JComponent statckersPane = new JPanel(layout);
        statckersPane.setOpaque(false);
        StackerPane stackerPane = null;

        List<Element> stackerNodes = new ArrayList<>();
        stockRoot.storeChildren("stacker", stackerNodes);
        @SuppressWarnings("CollectionWithoutInitialCapacity") List painterElements = new ArrayList();
        Map lastStatusPainters = null;
        Element signalMap = null;
        Element lastSignalMap = null;
        // Label components are shown unless the pane element sets showLabelComponent to "false".
        boolean showLabelComponent = !"false".equals(stackersPaneElement.getAttributeValue("showLabelComponent"));
        int line = 0;
        // n counts copy elements too, so the row split and the index i include them even though
        // copies are never added.
        final int n = stackerNodes.size();
        int half = n / 2;
        // For an odd count above nine, the first row is shortened and shifted right by one column.
        // For example, with n=11, half becomes 4: i=0..4 fill columns 2..6, then i=5..10 fill
        // columns 1..6.
        if (n > 9 && (half << 1) < n) {
            // 奇数个时调整第一行的个数和起始列
            --half;
            gbc.gridx = 2;
        }

        for (int i = 0; i < n; i++) {
            Element stackerElement = stackerNodes.get(i);

            if ("true".equals(stackerElement.getAttributeValue("isCopy"))) {
                continue;
            }
            painterElements.clear();
            stackerElement.storeChildren("statusPainter", painterElements);
            Map statusPainters;
            // A stacker without statusPainter children reuses the map of the previous stacker that
            // had some. It gets null if none has appeared yet.
            if (painterElements.size() > 0) {
                statusPainters = createStatusPainters(painterElements.iterator());
                lastStatusPainters = statusPainters;
            } else {
                statusPainters = lastStatusPainters;
            }
            // The signal map is inherited in the same way: the last one seen is used for stackers
            // that omit it.
            signalMap = stackerElement.getChild("signalMap");
            if (signalMap == null) {
                signalMap = lastSignalMap;
            } else {
                lastSignalMap = signalMap;
            }

            String id = stackerElement.getAttributeValue("id");
            // The ID must name a device that the StockPane created as a Stacker, otherwise the
            // cast fails.
            Stacker s = (Stacker) sp.getDeviceInstance(id);
            stackerPane = new StackerPane(s, statusPainters, signalMap);
            stackerPane.showLabelComponent = showLabelComponent;
            // Stop and clear-warning buttons appear only when their attribute is "true". Reset and
            // drop-end confirmation buttons appear unless their attribute is "false".
            if ("true".equals(stackerElement.getAttributeValue("stopEnabled"))) {
                String txt = "急停";
                stackerPane.setActionStop(new StopA(s.getID(), txt));
            }
            if (!"false".equals(stackerElement.getAttributeValue("resetEnabled"))) {
                String txt = "召回";
                // ResetA does not register itself, unlike StopA and the others, so it is added to
                // the authorized list here. Passing null as the argument makes a stacker without
                // resetArgument children send a null argument.
                Action rst = new ResetA(s.getID(), txt, stackerElement, null);
                addAuthourizedAction(rst);
                stackerPane.setActionReset(rst);
            }
            if ("true".equals(stackerElement.getAttributeValue("clearWarningEnabled"))) {
                String txt = "清警";
                stackerPane.setActionClearWarning(new ClearA(s.getID(), txt));
            }
            if (!"false".equals(stackerElement.getAttributeValue("dropEndConfirmEnabled"))) {
                String txt = "放货完成确认";
                stackerPane.setActionFinished(new FinishedA(s.getID(), txt));
            }
            stackerPane.endSetting();
            statckersPane.add(stackerPane, gbc);
            // Vertical layout moves down one row per stacker. Horizontal layout moves right and,
            // once i reaches half, restarts at column 1 of the second row.
            if (verticalLayout) {
                gbc.gridy++;
            } else {
                if (n > 9 && i >= half && line == 0) {
                    gbc.gridx = 0;
                    ++gbc.gridy;
                    ++line;
                }
                gbc.gridx++;
            }
        }

        return statckersPane;
    }

    private JComponent createStackerSignalsPane(Element stackerSignalsPaneElement,
                                                StockPane sp) {
        // One StackSignalPane per stacker that is not a copy, side by side.
        JComponent signalsPane = new JPanel(new GridLayout(1, 0));
        signalsPane.setOpaque(false);
        List<Element> stackerNodes = new ArrayList<>();
        stockRoot.storeChildren("stacker", stackerNodes);
        for (Element stackerElement : stackerNodes) {
            if (!"true".equals(stackerElement.getAttributeValue("isCopy"))) {
                // Every signal pane receives the same configuration element. Each ID must resolve
                // to a Stacker in the drawing.
                Stacker s = (Stacker) sp.getDeviceInstance(stackerElement.getAttributeValue("id"));
                signalsPane.add(new StackSignalPane(s, stackerSignalsPaneElement));
            }
        }
        return signalsPane;
    }

    /**
     * Maps status codes to painters. Codes that Integer.decode accepts become Integer keys: "12"
     * gives 12, "0x10" gives 16, and "010" gives 8 because of the octal prefix. Other text,
     * including a missing code, which decode rejects, is kept as the key itself. A null iterator
     * returns null rather than an empty map.
     */
    private Map createStatusPainters(Iterator xmlPainterNodes) {
        Map ret = new HashMap();
        if (xmlPainterNodes == null) {
            return null;
        }
        while (xmlPainterNodes.hasNext()) {
            Element one = (Element) xmlPainterNodes.next();
            String codeStr = one.getAttributeValue("code");
            StatusPainter sp = new StatusPainter(one.getAttributeValue("text"),
                    one.getAttributeValue("color"));
            try {
                Integer statusCode = Integer.decode(codeStr);
                ret.put(statusCode, sp);
            } catch (Exception ex) {
                ret.put(codeStr, sp);
            }
        }
        return ret;
    }

    /**
     * Each call builds a new viewer, so the embedded viewer and the one in ViewInstA's dialog are
     * separate instances.
     */
    private InstViewer createInstViewPane() {
        return new InstViewer(stockRoot);
    }

    /**
     * Builds the help menu. The remote console is registered as authorized and bound to F8. The
     * screen message entry is added only when hasScreens is "true".
     */
    public JMenu createHelpMenu() {
        JMenu mn = createMenu("帮助(H)");
        if (lstAthourizedActions != null) {
            mn.add(new CheckA()).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
            mn.add(new ChangePwdAction("修改授权密码(P)", 99, 19));
            mn.addSeparator();
        }
        mn.add(new ChangeDebugLevelA());

        AbstractAction rca = new RemoteConsoleA(99, 17);
        mn.add(rca).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
        addAuthourizedAction(rca);

        rca = new MethodCallAction("关键线程状态 ...", this, "viewThreadStatus");
        mn.add(rca);

        if ("true".equals(stockRoot.getAttributeValue("hasScreens"))) {
            mn.addSeparator();
            mn.add(new ScreenInfoSetA());
        }

        mn.addSeparator();
        mn.add(new ShowAboutAction());
        return mn;
    }

    /**
     * One refresh step. It sends request 1 with the IDs of all drawn devices and, on success,
     * copies the returned statuses into them. On failure, when the timer is enabled, it stops
     * refreshing and shows a dialog on the event thread. Any throwable is printed so the timer
     * keeps running.
     */
    public void actionPerformed(ActionEvent e) {
        if (busyToRefresh) {
            System.err.println("上次刷新请求未完成，本次刷新请求被忽略");
            return;
        }
        // A local copy is used so that one poll works on a single array from start to finish.
        Device[] devices = this.devices;
        if (devices == null) {
            return;
        }

        busyToRefresh = true;
        try {
            Object[] ids = new Object[devices.length];
            for (int i = 0; i < devices.length; i++) {
                ids[i] = devices[i].getID();
            }
            // The reply is expected to be a Device array in the same order as ids.
            // refreshDeviceStatus pairs them by index.
            final ObjectFromServlet ofs = commitRequest(1, ids);
            if (ofs.isSuccess()) {
                final Device[] p = (Device[]) ofs.getReturnedValue();
                if (p != null) {
                    refreshDeviceStatus(devices, p);
                } else {
                    System.err.println("读取设备状态返回 NULL");
                }
            } else {
                // Stopping before the dialog keeps later ticks from stacking more error dialogs.
                // The dialog is posted with invokeLater when the tick runs off the Swing event
                // thread, because Swing components must be used on that thread.
                if (rt.isEnabled()) {
                    if (EventQueue.isDispatchThread()) {
                        stopRefreshTimer();
                        showError(ofs);
                    } else {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                stopRefreshTimer();
                                showError(ofs);
                            }
                        });
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            busyToRefresh = false;
        }
    }

    /**
     * Copies fields device by device by index, only when both objects have the same class; a class
     * mismatch is logged. Any exception is caught per index and the loop goes on. For example, a
     * reply shorter than devices logs an index error for each missing entry.
     */
    private void refreshDeviceStatus(Device[] devices, Device[] newStatusStore) {
        Device an;
        Device nw = null;

        for (int i = 0; i < devices.length; i++) {
            try {
                an = devices[i];
                nw = newStatusStore[i];
                if (an.getClass() == nw.getClass()) {
                    an.copyFieldFrom(nw);
                } else {
                    System.err.println(an.getID() + ".class != " + nw.getID() + ".class");
                }
            } catch (Exception ex) {
                System.err.println(nw == null ? "null" : nw.getID());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Offers three choices. Index 0 iconifies the enclosing Frame, index 1 exits the JVM, and
     * index 2 restarts the timer. Closing the dialog returns -1, which leaves refreshing stopped.
     */
    private void showError(ObjectFromServlet ofs) {
        String[] options = new String[]{"最小化窗口", "关闭退出", "重试"};
        int option = JOptionPane
                .showOptionDialog(this, ofs.getReturnedValue(), "定时获取设备状态信息", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null, options,
                        options[0]);
        if (option == 2) {
            startRefreshTimer();
        } else if (option == 0) {
            Window w = SwingUtilities.getWindowAncestor(this);
            if (w instanceof Frame) {
                ((Frame) w).setState(Frame.ICONIFIED);
            }
        } else if (option == 1) {
            System.exit(0);
        }
    }

    /**
     * Every numbered request in this class goes through SecureAccesser with the fixed first
     * argument 99, except JkglA, which calls it directly.
     */
    static ObjectFromServlet commitRequest(int opr, Object param) {
        return SecureAccesser.commitRequest(99, opr, param);
    }

    /**
     * 提交请求，同时给出反馈。
     */
    static boolean commitRequest(int opr, Object param, Component messageDialogOwner) {
        // Returns whether the request succeeded. The owner is passed to SecureAccesser.isSuccess
        // for its feedback dialog and may be null.
        return SecureAccesser.isSuccess(commitRequest(opr, param), messageDialogOwner);
    }

    /**
     * The enabled flag is changed under the timer's monitor. The menu tick and the embedded viewer
     * are then brought into the same state.
     */
    public void startRefreshTimer() {
        synchronized (rt) {
            rt.setEnabled(true);
        }
        if (mnAutoRefresh != null) {
            mnAutoRefresh.setSelected(true);
        }
        if (instViewer != null) {
            instViewer.startRefresh();
        }
    }

    /**
     * Mirror of startRefreshTimer. releaseResource and failed polls both use it.
     */
    public void stopRefreshTimer() {
        synchronized (rt) {
            rt.setEnabled(false);
        }
        if (mnAutoRefresh != null) {
            mnAutoRefresh.setSelected(false);
        }
        if (instViewer != null) {
            instViewer.stopRefresh();
        }
    }

    /**
     * May return null; see the constructor.
     */
    public JMenuBar getMenubar() {
        return mb;
    }

    @SuppressWarnings("NestableBlock")
    private void configureRecedableDevices(Iterator devicesNode) {
        while (devicesNode.hasNext()) {
            Element device = (Element) devicesNode.next();
            Element recedableElement = device.getChild("recedable");
            if (recedableElement != null) {
                String id = device.getAttributeValue("id");
                String commandText = recedableElement.getAttributeValue("text");
                if (commandText == null || commandText.length() == 0) {
                    commandText = "回退(T)";
                }

                UIManager.put(id + ".backAction", new ResetA(id, commandText, device,
                        recedableElement.getAttributeValue("argument")));
            }
        }
    }

    /**
     * The device code is kept as the action command, and each trigger sends request 6 with it. The
     * action registers itself as authorized, so it is disabled without control rights.
     */
    class StopA extends ZCAction {

        StopA(Object deviceCode, String name) {
            super(name);
            putValue(Action.ACTION_COMMAND_KEY, deviceCode);

            setIcon(UIManager.getIcon("stop"));
            addAuthourizedAction(this);
        }

        public void actionPerformed(ActionEvent e) {
            commitRequest(6, getValue(Action.ACTION_COMMAND_KEY), null);
        }
    }

    /**
     * The dialog is built on first use and reused afterwards. Its bounds come from LocalSetting
     * when saved, otherwise from pack.
     */
    class ViewInstA extends ZCAction {

        private JDialog d;

        ViewInstA() {
            super("指令浏览(V)...");
        }

        public void actionPerformed(ActionEvent e) {
            if (d == null) {
                d = createDialog();
            }
            d.setVisible(true);
        }

        /**
         * Saves the bounds on windowClosed. AWT sends that event after the dialog is disposed, not
         * when it is merely hidden.
         */
        private JDialog createDialog() {
            JDialog d = ZCFixPanel.createDialog(null, getName(), false);
            d.getContentPane().add(createInstViewPane());
            Rectangle bounds = (Rectangle) LocalSetting.get("wxzd.wmcs.instViewer.bounds");
            if (bounds == null) {
                d.pack();
                d.setLocationRelativeTo(d.getParent());
            } else {
                d.setLocation(bounds.getLocation());
                d.setSize(bounds.getSize());
            }
            d.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent e) {
                    Rectangle bounds = ((Window) e.getSource()).getBounds();
                    LocalSetting.put("wxzd.wmcs.instViewer.bounds", bounds);
                }
            });
            return d;
        }
    }

    /**
     * Shows the shared InstCreator panel in a dialog created once. The dialog location persists
     * through LocalSetting, and init(null) runs on every opening, before the dialog is shown.
     */
    class ExecInstA extends ZCAction {

        private JDialog d;

        ExecInstA() {
            super("定点作业(G)...");
            addAuthourizedAction(this);
            setIcon(UIManager.getIcon("run"));
        }

        public void actionPerformed(ActionEvent e) {
            InstCreator ic = InstCreator.getInstance(stockRoot);
            if (d == null) {
                d = ZCFixPanel.createDialog(null, getName(), false);

                d.setContentPane(ic);
                d.pack();
                Point location = (Point) LocalSetting.get("wxzd.wmcs.instCreator.location");
                if (location == null) {
                    d.setLocationRelativeTo(d.getParent());
                } else {
                    d.setLocation(location);
                }

                d.addWindowListener(new WindowAdapter() {
                    public void windowClosed(WindowEvent e) {
                        Point location = ((Window) e.getSource()).getLocation();
                        LocalSetting.put("wxzd.wmcs.instCreator.location", location);
                    }
                });
            } else {
                // getInstance may return a panel that is not currently this dialog's content, for
                // example after InstCreator.release, so it is attached again.
                if (ic.getParent() != d) {
                    d.setContentPane(ic);
                }
            }
            ic.init(null);
            d.setVisible(true);
        }
    }

    /**
     * opr is handed unchanged to LogPane. A new pane is made on each trigger, and a dialog opens
     * only when showLogOfCurrentMonth returns true.
     */
    class ViewLogA extends ZCAction {

        private final int opr;

        ViewLogA(String name, int opr) {
            super(name);
            this.opr = opr;
        }

        public void actionPerformed(ActionEvent e) {
            LogPane lp = new LogPane(opr);
            if (lp.showLogOfCurrentMonth()) {
                ZCFixPanel.showWithDialog(null, getName(), false, lp);
            }
        }
    }

    /**
     * Request 14 returns a Hashtable of port settings, which is edited in a modal dialog.
     */
    class PortConfigA extends ZCAction {

        PortConfigA() {
            super("设备通信连接配置(P)...");
            addAuthourizedAction(this);
        }

        public void actionPerformed(ActionEvent e) {
            ObjectFromServlet ofs = commitRequest(14, null);
            if (SecureAccesser.isSuccess(ofs, JkPlatform.this)) {
                Hashtable prop = (Hashtable) ofs.getReturnedValue();
                ZCFixPanel.showWithDialog(null, getName(), true, new PortConfigPane(prop));
            }
        }
    }

    /**
     * Sends request 3 with {deviceID, argument}. When the device configuration has resetArgument
     * children, the operator picks one through radio buttons and the choice is remembered per
     * device. Otherwise the fixed argument given at construction is sent, which may be null.
     */
    class ResetA extends ZCAction {

        Element deviceConfigElement;
        String singleArgument;

        ResetA(Object deviceID, String name, Element deviceConfigElement, String resetArgument) {
            super(name);
            putValue(Action.ACTION_COMMAND_KEY, deviceID);
            setIcon(UIManager.getIcon("reset"));

            this.deviceConfigElement = deviceConfigElement;
            singleArgument = resetArgument;
        }

        public void actionPerformed(ActionEvent e) {
            final Object deviceID = getValue(Action.ACTION_COMMAND_KEY);
            String argument = null;
            Iterator arguments = deviceConfigElement.getChildren("resetArgument");
            if (arguments != null && arguments.hasNext()) {
                // The remembered choice is stored under "<deviceID>.callback.direction".
                argument = (String) LocalSetting.get(deviceID + ".callback.direction");

                ZCFixPanel pane = new ZCFixPanel();
                AbstractButton directionBox = null;
                ButtonGroup bg = new ButtonGroup();
                while (arguments.hasNext()) {
                    Element argumentElement = (Element) arguments.next();
                    directionBox = new JRadioButton(argumentElement.getAttributeValue("caption"));
                    pane.addComToModel(directionBox);
                    directionBox.setActionCommand(argumentElement.getAttributeValue("id"));
                    directionBox.setMnemonic(getMnemonic(directionBox.getText()));
                    bg.add(directionBox);
                }
                // Selects the button whose id equals the remembered value. If none matches, for
                // example on first use, the last button added is selected, so the group always has
                // a selection when OK is pressed.
                boolean selectedOne = false;
                for (Enumeration directions = bg.getElements(); directions.hasMoreElements(); ) {
                    directionBox = (AbstractButton) directions.nextElement();
                    if (!selectedOne && directionBox.getActionCommand().equals(argument)) {
                        directionBox.setSelected(true);
                        selectedOne = true;
                    }
                }
                if (!selectedOne) {
                    directionBox.setSelected(true);
                }
                pane.newLine();
                int option = JOptionPane.showConfirmDialog((Component) e.getSource(), pane, getName(),
                        JOptionPane.OK_CANCEL_OPTION);
                // Cancel or closing the dialog returns without sending anything. OK stores the
                // choice for next time before sending.
                if (option == JOptionPane.OK_OPTION) {
                    argument = bg.getSelection().getActionCommand();
                    LocalSetting.put(deviceID + ".callback.direction", argument);
                } else {
                    return;
                }
            } else {
                argument = singleArgument;
            }

            final Object[] param = new Object[]{deviceID, argument};
            commitRequest(3, param, null);
        }
    }

    /**
     * Sends request 20 with the device ID. The action registers itself as authorized.
     */
    class ClearA extends ZCAction {

        ClearA(Object deviceID, String name) {
            super(name);
            putValue(Action.ACTION_COMMAND_KEY, deviceID);

            setIcon((Icon) UIManager.get("clear"));
            addAuthourizedAction(this);
        }

        public void actionPerformed(ActionEvent e) {
            commitRequest(20, getValue(Action.ACTION_COMMAND_KEY), null);
        }
    }

    /**
     * Sends request 44 with the device ID. The action registers itself as authorized.
     */
    class FinishedA extends ZCAction {

        FinishedA(Object deviceCode, String name) {
            super(name);
            putValue(Action.ACTION_COMMAND_KEY, deviceCode);

            setIcon(UIManager.getIcon("finished"));
            addAuthourizedAction(this);
        }

        public void actionPerformed(ActionEvent e) {
            commitRequest(44, getValue(Action.ACTION_COMMAND_KEY), null);
        }
    }

    /**
     * Request 7 returns a Vector of levels, which is shown in a non-modal DebugLevelPane.
     */
    class ChangeDebugLevelA extends ZCAction {

        ChangeDebugLevelA() {
            super("更改调试输出级别(D)");
            addAuthourizedAction(this);
        }

        public void actionPerformed(ActionEvent e) {
            ObjectFromServlet ofs = commitRequest(7, null);
            if (SecureAccesser.isSuccess(ofs, JkPlatform.this)) {
                Vector levels = (Vector) ofs.getReturnedValue();
                ZCFixPanel.showWithDialog(null, getName(), false, new DebugLevelPane(levels));
            }
        }
    }

    class ChangeRefreshDelayA extends ZCAction {

        ChangeRefreshDelayA() {
            super("调整刷新间隔时间(L)");
        }

        /**
         * Pre-fills the field with the current delay. An empty or invalid entry gives null and is
         * ignored, as is any value below 10.
         */
        public void actionPerformed(ActionEvent e) {
            ZCIntTextField txtDelay = new ZCIntTextField(10L, 10000L, 4);
            txtDelay.setText(String.valueOf(rt.getRefreshDelay()));

            int input = JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), txtDelay, getName(), JOptionPane.OK_CANCEL_OPTION);
            if (input == JOptionPane.OK_OPTION) {
                Integer delay = txtDelay.getValue();
                if (delay != null && delay >= 10) {
                    rt.setRefreshDelay(delay);
                }
            }
        }
    }

    class AutoRefreshA extends ZCAction {

        AutoRefreshA() {
            super("定时刷新(U)");
        }

        /**
         * The choice is based on the timer's actual state rather than the check item, and
         * start/stop then set the tick to match.
         */
        public void actionPerformed(ActionEvent e) {
            if (rt.isEnabled()) {
                stopRefreshTimer();
            } else {
                startRefreshTimer();
            }
        }
    }

    /**
     * Toggles operator control. When control is held, it disables every authorized action and
     * releases InstCreator. Otherwise it asks for a password and enables them all when request 18
     * accepts it.
     */
    private class CheckA extends ZCAction {

        private CheckA() {
            super("授权控制(R)");
        }

        public void actionPerformed(ActionEvent e) {
            if (InstViewer.authorizedToCtrl) {
                boolean enabled = false;
                for (Action a : lstAthourizedActions) {
                    a.setEnabled(enabled);
                }
                InstViewer.authorizedToCtrl = enabled;
                InstCreator.release();
            } else {
                JPasswordField txtPass = new JPasswordField(10);
                int input = JOptionPane.showConfirmDialog(JkPlatform.this, txtPass, "输入授权密码", JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if (input == JOptionPane.OK_OPTION) {
                    // An empty password, or one the server rejects, reopens the prompt by calling
                    // this method again. The prompt repeats until success or cancel.
                    if (txtPass.getDocument().getLength() == 0) {
                        actionPerformed(e);
                    } else if (commitRequest(18,
                            PwdEncryptor.encyptBySubClass(txtPass.getPassword()), JkPlatform.this)) {
                        boolean enabled = true;
                        for (Action a : lstAthourizedActions) {
                            a.setEnabled(enabled);
                        }
                        InstViewer.authorizedToCtrl = enabled;
                    } else {
                        actionPerformed(e);
                    }
                }
            }
        }
    }

    /**
     * Opens the interface management viewer. The data is fetched once, and the dialog is built
     * only after a successful request, so a failure leaves it unbuilt and the next trigger tries
     * again.
     */
    private class JkglA extends ZCAction {

        private JDialog viewerDialog;

        private JkglA() {
            super("接口管理(K)");
            addAuthourizedAction(this);
        }

        public void actionPerformed(ActionEvent e) {
            if (viewerDialog == null) {
                ObjectFromServlet ofs = SecureAccesser.commitRequest(100, 50, null);
                if (!SecureAccesser.isSuccess(ofs, JkPlatform.this)) {
                    return;
                }
                viewerDialog = ZCFixPanel.createDialog(JkPlatform.this, getName(), false);

                viewerDialog.setContentPane(new JkbViewer((Map) ofs.getReturnedValue()));
                viewerDialog.pack();

                Point location = (Point) LocalSetting.get("wxzd.wmcs.JkglDialog.location");

                if (location == null) {
                    viewerDialog.setLocationRelativeTo(viewerDialog.getParent());
                } else {
                    viewerDialog.setLocation(location);
                }

                Dimension size = (Dimension) LocalSetting.get("wxzd.wmcs.JkglDialog.size");
                if (size != null) {
                    viewerDialog.setSize(size);
                }

                viewerDialog.addWindowListener(new WindowAdapter() {
                    public void windowClosed(WindowEvent e) {
                        Window target = (Window) e.getSource();
                        LocalSetting.put("wxzd.wmcs.JkglDialog.location", target.getLocation());
                        LocalSetting.put("wxzd.wmcs.JkglDialog.size", target.getSize());
                    }
                });
                // DISPOSE_ON_CLOSE makes each close dispose the dialog, so windowClosed fires and
                // saves its location and size. setVisible(true) can show it again later.
                viewerDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            }
            viewerDialog.setVisible(true);
        }

    }

    class CellStatusViewA extends ZCAction {

        private JDialog dialog;

        CellStatusViewA() {
            super("库位状态(Z)...");
        }

        public void actionPerformed(ActionEvent e) {
            if (dialog == null) {
                dialog = createDialog();
            }
            dialog.setVisible(true);
        }

        /**
         * revertPaintColumns is read once here. loadData runs only when the dialog is created, so
         * later openings show the same data.
         */
        private JDialog createDialog() {
            JDialog d = ZCFixPanel.createDialog(null, getName(), false);
            CellStatusPane csp = new CellStatusPane(
                    "true".equals(stockRoot.getAttributeValue("revertPaintColumns")));
            csp.loadData(null);
            d.getContentPane().add(csp);
            d.pack();
            d.setLocationRelativeTo(d.getParent());
            return d;
        }
    }

    /**
     * Request 22 with the device ID. The returned value is cast to String without checking
     * isSuccess.
     */
    public String getHTMLFormattedMessageFor(DeviceMaker dm) {
        ObjectFromServlet ofs = commitRequest(22, dm.getDevice().getID());
        return (String) ofs.getReturnedValue();
    }

    class DeviceConnectA extends ZCAction {

        DeviceConnectA() {
            super("设备通讯连接建立/断开(T)...");
            addAuthourizedAction(this);
        }

        /**
         * Request 33 with null asks whether the link is open. After confirmation the opposite
         * Boolean is sent, so an open link is closed and a closed one is opened.
         */
        public void actionPerformed(ActionEvent e) {
            ObjectFromServlet ofs = commitRequest(33, null);
            if (SecureAccesser.isSuccess(ofs, null)) {
                Boolean opened = (Boolean) ofs.getReturnedValue();
                String opr = (opened.booleanValue() ? "断开" : "建立");
                if (ZCFixPanel.isSure(JkPlatform.this, ("是否" + opr + "同设备之间的通讯连接"))) {
                    ofs = commitRequest(33,
                            (opened.booleanValue() ? Boolean.FALSE : Boolean.TRUE));
                    if (SecureAccesser.isSuccess(ofs, JkPlatform.this)) {
                        ZCFixPanel.showMessageDialog(null, "操作成功");
                    }
                }
            }
        }
    }

    /**
     * Query and delete panel for motor run time. The action is also the listener of its own two
     * buttons, and actionPerformed tells them apart by event source. The input fields are built on
     * the first opening and kept, so earlier entries remain on later openings.
     */
    class MotorRuntimeLogA extends ZCAction {

        ZCDateTextField txtFromTimeInput;
        ZCDateTextField txtToTimeInput;
        JButton cmdQuery;
        JButton cmdRemove;

        JComboBox cbMotor;

        MotorRuntimeLogA() {
            super("电机工作时间记录(R)...");
            addAuthourizedAction(this);
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == cmdQuery) {
                query();
                return;
            }
            if (e.getSource() == cmdRemove) {
                remove();
                return;
            }
            // The first opening sets the end time to now and fills the combo from the
            // runtimeRecordMotors children. The menu adds this action only when that child exists.
            if (txtFromTimeInput == null) {
                txtFromTimeInput = new ZCDateTextField();
                txtToTimeInput = new ZCDateTextField();
                txtFromTimeInput.setDatePattern(ZCDateTextField.DEFAULT_LONG_DATE_FORMAT);
                txtToTimeInput.setDatePattern(ZCDateTextField.DEFAULT_LONG_DATE_FORMAT);
                txtToTimeInput.setDate(new Date());
                cmdQuery = new ZCButton("统计");
                cmdRemove = new ZCButton("删除");
                cmdQuery.setIcon(ResourceLoader.createImageIcon(null, "query"));
                cmdRemove.setIcon(ResourceLoader.createImageIcon(null, "del"));
                cmdQuery.addActionListener(this);
                cmdRemove.addActionListener(this);

                Vector motors = new Vector();
                Iterator<Element> motorsHaveLog = stockRoot.getChild("runtimeRecordMotors").getChildren();
                while (motorsHaveLog.hasNext()) {
                    Element one = motorsHaveLog.next();
                    motors.add(new ComboItem(one.getAttributeValue("id"), one.getAttributeValue("label")));
                }

                cbMotor = new ZCComboBox(motors);
            }

            ZCFixPanel queryPane = new ZCFixPanel();
            queryPane.addComToModel(new JLabel("电机标识"));
            queryPane.addComToModel(cbMotor);
            queryPane.newLine();
            queryPane.addComToModel(new JLabel("起始时间"));
            queryPane.addComToModel(txtFromTimeInput);
            queryPane.newLine();
            queryPane.addComToModel(new JLabel("截至时间"));
            queryPane.addComToModel(txtToTimeInput);
            queryPane.newLine(1);
            queryPane.addComToModel(cmdQuery);
            queryPane.addComToModel(cmdRemove);
            ZCFixPanel.showWithDialog(JkPlatform.this, getName(), true, queryPane);
        }

        /**
         * Request 13 with {motor, from, to} returns a duration in seconds, which is split into
         * days, hours, minutes and seconds, leaving out zero parts. For example, 90061 gives 1
         * day, 1 hour, 1 minute and 1 second. Zero or less shows the no-record message.
         */
        private void query() {
            Object deviceId = cbMotor.getSelectedItem();
            Date fromTime = txtFromTimeInput.getDate();
            Date toTime = txtToTimeInput.getDate();

            final Object params = new Object[]{deviceId, fromTime, toTime};
            ObjectFromServlet ofs = commitRequest(13, params);
            if (!SecureAccesser.isSuccess(ofs, null)) {
                return;
            }
            String timeString;
            Long duration = (Long) ofs.getReturnedValue();
            if (duration > 0) {
                int day = duration >= 3600 * 24 ? (int) (duration / (3600 * 24)) : 0;
                int hour = (int) (duration >= 3600 ? (duration - 3600 * 24 * day) / 3600 : 0);
                int minute = (int) (duration >= 60 ? (duration - 3600 * (24 * day + hour)) / 60 : 0);
                int second = (int) (duration - 3600 * (24 * day + hour) - 60 * minute);

                timeString = "共计";
                if (day > 0) {
                    timeString += day + " 天 ";
                }
                if (hour > 0) {
                    timeString += hour + " 小时 ";
                }
                if (minute > 0) {
                    timeString += minute + " 分 ";
                }
                if (second > 0) {
                    timeString += second + " 秒";
                }
            } else {
                timeString = "没有运行记录";
            }
            ZCFixPanel.showMessageDialog(cmdQuery, timeString);
        }

        /**
         * After confirmation, sends request 36 with {motor, end time}. The confirmation quotes the
         * end field's text.
         */
        private void remove() {
            Object deviceId = cbMotor.getSelectedItem();
            Date toTime = txtToTimeInput.getDate();
            if (ZCFixPanel.isSure(cmdRemove, "确定要删除早于 " + txtToTimeInput.getText() + "  的日志？")) {
                final Object params = new Object[]{deviceId, toTime};
                ObjectFromServlet ofs = commitRequest(36, params);
                if (SecureAccesser.isSuccess(ofs, JkPlatform.this)) {
                    ZCFixPanel.showMessageDialog(cmdRemove, "成功删除");
                }
            }
        }
    }

    /**
     * deviceID is either one stacker ID or a comma-joined list from the "全部" entry.
     */
    class PauseA extends ZCAction {

        String deviceID;

        PauseA(String deviceID) {
            super(deviceID);
            addAuthourizedAction(this);
            this.deviceID = deviceID;
        }

        PauseA(String deviceIDs, String text) {
            super(text);
            addAuthourizedAction(this);
            this.deviceID = deviceIDs;
        }

        /**
         * Reads the pause state of the first ID only, using request 28 with a null second element.
         * Bit 1 means storing is paused and bit 2 means retrieving is paused. Each checkbox is
         * enabled only where it would change the state, and the resulting state is then sent to
         * every listed ID.
         */
        public void actionPerformed(ActionEvent e) {
            byte status;
            String[] ids = deviceID.split(",");
            Object[] os = new Object[2];
            os[0] = ids[0];
            ObjectFromServlet ofs = commitRequest(28, os);
            if (SecureAccesser.isSuccess(ofs, JkPlatform.this)) {
                status = (Byte) ofs.getReturnedValue();
                ZCFixPanel fp = new ZCFixPanel();
                AbstractButton cmdStorePause = new JCheckBox("暂停入库作业");
                AbstractButton cmdStoreResume = new JCheckBox("继续入库作业");
                cmdStorePause.setEnabled((status & 1) == 0);
                cmdStoreResume.setEnabled((status & 1) != 0);
                AbstractButton cmdRetrivePause = new JCheckBox("暂停出库作业");
                AbstractButton cmdRetriveResume = new JCheckBox("继续出库作业");
                cmdRetrivePause.setEnabled((status & 2) == 0);
                cmdRetriveResume.setEnabled((status & 2) != 0);
                fp.addComToModel(cmdStorePause);
                fp.addComToModel(cmdStoreResume);
                fp.newLine();
                fp.addComToModel(cmdRetrivePause);
                fp.addComToModel(cmdRetriveResume);
                int option = JOptionPane
                        .showConfirmDialog(JkPlatform.this, fp.getSubPane(), deviceID, JOptionPane.OK_CANCEL_OPTION);
                if (option == JOptionPane.OK_OPTION) {
                    // A bit is set if pause is checked, or if the work is already paused and
                    // resume is left unchecked. For example, from status 1, checking only "继续入库作业"
                    // gives 0, and checking nothing keeps 1.
                    status = (byte) (cmdStorePause.isSelected()
                            || (cmdStoreResume.isEnabled() && !cmdStoreResume.isSelected()) ? 1
                            : 0);
                    status += (byte) (cmdRetrivePause.isSelected()
                            || (cmdRetriveResume.isEnabled() && !cmdRetriveResume.isSelected()) ? 2
                            : 0);

                    // Every stacker gets the same status, worked out from the first one's state,
                    // and each request reports its own result.
                    for (int i = 0; i < ids.length; i++) {
                        commitRequest(28, new Object[]{ids[i], status},
                                JkPlatform.this);
                    }
                }
            }
        }
    }

    // 自动入空托盘设定
    public void rkpsd(ZCAction action) {
        // Request 42 with {system ID, null} reads the current empty-pallet count, which pre-fills
        // the input. The entered number is sent back as the second element. Cancel sends nothing,
        // and text that does not parse shows an error.
        Object arg[] = new Object[2];
        arg[0] = action.getValue("输送系统ID");
        ObjectFromServlet ofs = commitRequest(42, arg);
        if (SecureAccesser.isSuccess(ofs, this)) {
            String count = ofs.getReturnedValue().toString();

            final String message = "请确定从空盘入库口每次入库的空托盘数。\n0表示关闭自动入空托盘功能。" +
                    "\n1表示入旧空托盘。\n2表示入新空托盘";

            count = JOptionPane.showInputDialog(message, count);

            if (count != null) {
                try {
                    arg[1] = Integer.valueOf(count);
                } catch (Exception ex) {
                    ZCFixPanel.showMessageDialog(this, "无效数字 " + count);
                    return;
                }
                commitRequest(42, arg, this);
            }
        }
    }

    // 自动出空托盘设定
    public void ckpsd(ZCAction action) {
        // Request 41 reads an int array: element 0 pre-fills the main input and element 1 the
        // arrival-count field. The two values entered go to slots 2 and 3, with empty text counted
        // as 0, and the array is sent again with request 41.
        Object arg[] = new Object[4];
        arg[0] = action.getValue("输送系统ID");
        arg[1] = action.getValue("空盘抵达设备");
        ObjectFromServlet ofs = commitRequest(41, arg);
        if (SecureAccesser.isSuccess(ofs, this)) {
            int[] count = (int[]) ofs.getReturnedValue();
            final String message = "<HTML>请输入自动预留出库到补盘工位的空托盘个数。<BR>0表示不自动出空托盘。";
            ZCFixPanel messagePane = new ZCFixPanel();
            messagePane.addComToModel(new JLabel("修正当前抵达托盘数"));
            JTextField txtExisted = new JTextField(String.valueOf(count[1]), 3);
            messagePane.addComToModel(txtExisted);
            messagePane.newLine();
            messagePane.addComToModel(new JLabel(message), 3);

            // The message pane with the extra field is the dialog's message, so txtExisted is read
            // after the dialog returns.
            String prepared = JOptionPane.showInputDialog(this, messagePane, String.valueOf(count[0]));
            if (prepared != null) {
                String existed = txtExisted.getText();
                try {
                    arg[2] = prepared.length() > 0 ? Integer.valueOf(prepared).intValue() : 0;
                    arg[3] = existed.length() > 0 ? Integer.valueOf(existed).intValue() : 0;
                } catch (Exception ex) {
                    ZCFixPanel.showMessageDialog(this, "无效数字");
                    return;
                }
                commitRequest(41, arg, this);
            }
        }
    }

    // LED刷新
    class ScreenInfoSetA extends ZCAction {

        /**
         * Registers itself as authorized. Each trigger opens a new message pane.
         */
        ScreenInfoSetA() {
            super("给LED发送信息...");
            addAuthourizedAction(this);
        }

        public void actionPerformed(ActionEvent e) {
            new SreenInfoSetPane().showDialog(getName(), false);
        }
    }

    /**
     * Edit pane for screen text. save sends the trimmed text with request 45, ignores blank input,
     * and selects the text so the next message can overwrite it. It always returns false.
     */
    class SreenInfoSetPane extends EditPaneRoot {

        private final JTextArea txtMessage = new JTextArea(10, 80);

        protected Object getNewData() {
            return null;
        }

        protected JPanel jbInit(AbstractButton cmdSave) {
            JPanel panel = new JPanel(new BorderLayout(10, 10));
            panel.add(new JLabel(
                            "<html>#字符前输入屏名称，后面输入显示内容。<br>屏上各行信息之间用逗号分开，<br>每个屏的显示数据单独输入一行。"),
                    BorderLayout.PAGE_START);
            panel.add(new JScrollPane(txtMessage));
            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            return panel;
        }

        public boolean save(AbstractButton cmdSave) {
            String txt = txtMessage.getText().trim();
            if (txt.length() == 0) {
                return false;
            }
            commitRequest(45, txt, this);
            txtMessage.selectAll();
            txtMessage.requestFocus();
            return false;
        }
    }

    // 出库堵塞预防
    public void 出库堵塞预防(ZCAction action) {
        // Request 43 with {system ID, null} reads whether prevention is on, which preselects "启用"
        // or "禁用". The choice is sent back as a Boolean that is true for "启用". Cancel sends
        // nothing.
        Object[] os = new Object[2];
        os[0] = action.getValue("输送系统ID");
        Object[] arg = os;
        ObjectFromServlet ofs = commitRequest(43, arg);
        if (SecureAccesser.isSuccess(ofs, this)) {
            Boolean 启用 = (Boolean) ofs.getReturnedValue();
            String options[] = {"启用", "禁用"};
            Object 输入值 = JOptionPane.showInputDialog(this, "", action.getName(), JOptionPane.QUESTION_MESSAGE, null,
                    options, options[Boolean.TRUE.equals(启用) ? 0 : 1]);
            if (输入值 != null) {
                arg[1] = options[0].equals(输入值);
                commitRequest(43, arg, this);
            }
        }
    }

    // 称重值设定
    public void 称重值设定(ZCAction action) {
        // The typed text is sent unchecked as a string with request 48, together with the device
        // from the action's 挂接设备 value.
        Object 输入值 = JOptionPane.showInputDialog(this, "输入称上显示的重量数值（不用很准确）。\n重启服务后，该数值不会保留。", action.getName(),
                JOptionPane.QUESTION_MESSAGE);
        if (输入值 != null) {
            commitRequest(48, new Object[]{action.getValue("挂接设备"), 输入值}, this);
        }
    }

    // 托盘号码人工输入
    public void 托盘号设定(ZCAction action) {
        // Opens a non-modal pallet-number editor for the device and barcode rule stored on the
        // action.
        String id = (String) action.getValue("挂接设备");
        String regex = (String) action.getValue("条码规则");
        ZCFixPanel.showWithDialog(this, action.getName(), false, new PalletInput(id, regex));
    }

    /**
     * Shows the HTML text from request 22, the same request used for device detail messages, in a
     * read-only pane.
     */
    public void 显示第三方设备信息(ZCAction action) {
        String id = (String) action.getValue("设备号");
        ObjectFromServlet ofs = commitRequest(22, id);
        String msg = (String) ofs.getReturnedValue();

        JPanel msgPane = new JPanel(new BorderLayout());
        JTextPane contentPane = new JTextPane();
        contentPane.setContentType("text/html");
        contentPane.setText(msg);
        contentPane.setEditable(false);
        msgPane.add(new JScrollPane(contentPane));
        ZCFixPanel.showWithDialog(this, action.getName(), false, msgPane);
    }

    /**
     * Pallet number editor. jbInit loads the current number with request 49 and a null second
     * element and keeps it as 修改前值. save sends {device, new number, old number} with the same
     * request code.
     */
    class PalletInput extends EditPaneRoot {

        private final String 设备ID;
        private final JTextField txtCode = new LimitedField(20, 30);
        private final String 托盘输入规则;
        private String 修改前值;

        PalletInput(String 设备ID, String regex) {
            this.设备ID = 设备ID;
            托盘输入规则 = regex;
        }

        protected Object getNewData() {
            return null;
        }

        protected JPanel jbInit(AbstractButton cmdSave) {
            Object[] os = new Object[2];
            os[0] = 设备ID;
            ObjectFromServlet ofs = commitRequest(49, os);
            txtCode.setText(修改前值 = (String) ofs.getReturnedValue());

            ZCFixPanel p = new ZCFixPanel();
            p.addComToModel(new JLabel("托盘号"));
            p.addComToModel(txtCode);
            return p.getSubPane();
        }

        /**
         * The number is upper-cased first. If it fails the rule, the rule's text before its first
         * '[' and after its last '}' is wrapped around the input and tried again. For example,
         * with rule "P[0-9]{5}", input "12345" becomes "P12345". A rule starting with '[', or a
         * failed wrapped match, rejects the input. Empty input is sent as it is.
         */
        public boolean save(AbstractButton cmdSave) {
            String tph = txtCode.getText().trim().toUpperCase();
            String 托盘输入规则 = this.托盘输入规则;
            if (托盘输入规则 != null && tph.length() > 0 && !tph.matches(托盘输入规则)) {
                int index1 = 托盘输入规则.indexOf('[');
                int index2 = 托盘输入规则.lastIndexOf('}');
                if (index1 > 0 && index1 < index2) {
                    String tph2 = 托盘输入规则.substring(0, index1) + tph + 托盘输入规则.substring(index2 + 1);
                    if (!tph2.matches(托盘输入规则)) {
                        ZCFixPanel.showMessageDialog(this, "不合规则的托盘号 " + tph2);
                        txtCode.requestFocus();
                        return false;
                    }
                    tph = tph2;
                } else {
                    ZCFixPanel.showMessageDialog(this, "不合规则的托盘条号 " + tph);
                    txtCode.requestFocus();
                    return false;
                }
            }

            boolean ok = commitRequest(49, new Object[]{设备ID, tph, 修改前值}, this);
            txtCode.selectAll();
            txtCode.requestFocus();
            return ok;
        }
    }

    /**
     * Asks how to handle the pallet on the stacker. The first option sends choice 1 and the second
     * sends choice 2, both with request 58. The third option or closing the dialog sends nothing.
     */
    class FireAlarmA extends ZCAction {

        String 设备ID;

        FireAlarmA(String id, String name) {
            super(name);
            设备ID = id;
        }

        public void actionPerformed(ActionEvent e) {
            int choice;
            Component source = (Component) e.getSource();
            final String options[] = {"送水箱灭火", "继续放到入库货位", "取消处理"};
            final int option = JOptionPane.showOptionDialog(source,
                    "确定实际情况后，选择如何处理载货台上托盘", getName(), JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, options,
                    options[0]);
            switch (option) {
                case JOptionPane.YES_OPTION:
                    choice = 1;
                    break;
                case JOptionPane.NO_OPTION:
                    choice = 2;
                    break;
                default:
                    return;
            }
            commitRequest(58, new Object[]{设备ID, choice},
                    source);
        }
    }

    /**
     * Runs the first enabled authorized action whose 挂接设备 value equals the double-clicked device's
     * name. The DeviceMaker is passed as the event source. Only weigher and pallet reader entries
     * set that value, and without authorization nothing runs.
     */
    public void doubleClick(ShapeMaker owner, Point clickPoint) {
        if (!(owner instanceof DeviceMaker)) {
            return;
        }

        String deviceId = ((DeviceMaker) owner).getName();
        List<Action> allActions = lstAthourizedActions;

        for (Action x : allActions) {
            if (x.isEnabled() && deviceId.equals(x.getValue("挂接设备"))) {
                x.actionPerformed(new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, deviceId));
                break;
            }
        }
    }

    /**
     * Request 61 returns the pending feedback entries, which are shown in a sortable table. The
     * visible rows are the entry count plus two, up to 20: 5 entries show 7 rows and 30 show 20.
     * Without control only "继续等待" is offered. The second option sends request 62 with null and the
     * third sends it with TRUE. The result appears in a message dialog.
     */
    public void fkzt(ZCAction action) {
        ObjectFromServlet ofs = commitRequest(61, null);
        if (SecureAccesser.isSuccess(ofs, this)) {
            RWTableModel tm = new RWTableModel(new String[]{"反馈信息描述", "请求反馈时间", "等待时长"}, 0);
            OrderableTable table = new OrderableTable(tm);
            table.setColumnWidth(new int[]{400, 100, 80});

            List<NotifyObject> all = (List<NotifyObject>) ofs.getReturnedValue();
            for (NotifyObject one : all) {
                tm.addRow(new Object[]{one.toString(), new Date(one.getCreatetTime()), one.getDelay()});
            }

            table.setVisibleRowCount(Math.min(all.size() + 2, 20));
            JScrollPane scroll = new JScrollPane(table);

            final String[] options = InstViewer.authorizedToCtrl
                    ? new String[]{"继续等待", "中断重试", "中断接续"}
                    : new String[]{"继续等待"};
            int option = JOptionPane.showOptionDialog(this, scroll, action.getName(), JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
            if (option == 1) {
                ofs = commitRequest(62, null);
            } else if (option == 2) {
                ofs = commitRequest(62, Boolean.TRUE);
            } else {
                return;
            }

            ZCFixPanel.showMessageDialog(this, ofs.isSuccess() ? "操作成功" : (String) ofs.getReturnedValue(),
                    ofs.isSuccess() ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Request 65 returns thread status text. The refresh button repeats the request into the same
     * area. "Last" places it below the text, as AFTER_LAST_LINE in BorderLayout.
     */
    public void viewThreadStatus(ZCAction action) {
        ObjectFromServlet ofs = commitRequest(65, null);
        final JTextArea txtContent = new JTextArea(30, 100);
        txtContent.setEditable(false);
        txtContent.setMargin(new Insets(5, 5, 5, 5));
        txtContent.setText((String) ofs.getReturnedValue());

        JPanel cp = new JPanel(new BorderLayout(5, 5));
        cp.add(new JScrollPane(txtContent));
        cp.add("Last", new JButton(new AbstractAction("刷新(R)") {
            public void actionPerformed(ActionEvent e) {
                ObjectFromServlet ofs = commitRequest(65, null);
                txtContent.setText((String) ofs.getReturnedValue());
            }
        }));

        ZCFixPanel.showWithDialog(this, action.getName(), false, cp);
    }

    // 支持滚动
    public Dimension getPreferredScrollableViewportSize() {
        // The pane asks a scroll viewport for its whole configured size. Since it tracks neither
        // viewport dimension, scroll bars appear whenever the viewport is smaller.
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation,
                                          int direction) {
        // One arrow click scrolls 60 pixels horizontally or 20 vertically. A block scroll moves by
        // the full visible width or height.
        return (orientation == SwingConstants.HORIZONTAL ? 60 : 20);
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation,
                                           int direction) {
        return (orientation == SwingConstants.HORIZONTAL ? visibleRect.width
                : visibleRect.height);
    }

    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;

    }
}
