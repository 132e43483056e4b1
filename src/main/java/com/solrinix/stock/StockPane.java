/*
 * Builds a device-layout canvas from an XML element tree and then serves it at runtime.
 * configureFromElement reads canvas attributes, registers icons in UIManager and walks the root's
 * children: an id-less <image> becomes a plain ImageMaker, while an element with an id gets a
 * Device, reused from mpDevices or created by reflection, and a maker built by the create<Tag>
 * method its tag name selects. Those create methods share state: the last* fields let an element
 * inherit any part it omits from the previous maker of its kind, and dm supplies the reference
 * rectangle for the next element's origin. Static parsers turn attribute strings into points,
 * sizes, paths, numbers and colors. At runtime the pane paints its background image under the
 * shapes and builds tooltips and context menus from the shape under the mouse.
 */
package com.solrinix.stock;

import com.solrinix.graphics.DeviceDblClickHandler;
import com.solrinix.graphics.ShapeMaker;
import com.solrinix.graphics.line.ShapePane;
import com.solrinix.image.ImageMaker;
import com.solrinix.swing.Calculator;
import com.solrinix.util.StringKit;
import com.solrinix.xml.Element;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * 一个堆垛机系统的画布。在XML中定义了画布和系统中存在的堆垛机等。
 * 
 */
public class StockPane extends ShapePane
{
	/**
	 * Painted under the shapes by paintComponent; set through setBackgroundImage so the preferred
	 * size can follow it.
	 */
	private Image backgroundImage;
	/**为true时，提示文本显示鼠标坐标 */
	@Deprecated
	private boolean				debug;
	/**
	 * Devices keyed by XML id. It is never cleared, so repeated configureFromElement calls reuse
	 * the same Device for an id; the map constructor keeps the caller's map itself, so devices
	 * added here appear in it as well.
	 */
	private final Map<String,Device> mpDevices;
	/**
	 * The most recent maker of each kind built during configureFromElement; a create method falls
	 * back to it for every part its element leaves out, and all five are reset to null when
	 * configuration ends.
	 */
	private transient StackerMaker lastStackerMaker;
	private transient ChainMaker lastChainMaker;
	private transient ElevatorMaker lastElevatorMaker;
	private transient RotableAllocatorMaker lastRotableAllocatorMaker;
	private transient AllocatorMaker lastAllocatorMaker;
	/**
	 * The maker built for the previous device element; its range is the reference rectangle for
	 * letter codes in the next element's origin, and it is null before the first device element
	 * and after configuration.
	 */
	private transient ImageMaker dm;
	/**
	 * Static, so it is shared by every pane and holds the id plus a space for the latest device
	 * element read by any of them.
	 */
	private static transient String deviceMark;
	
	/**
	 * When set, getContextMenuForShape adds its HTML message for device shapes to their popup
	 * menu.
	 */
	public DetailMessageFetch messageFetch;
	
	public StockPane()
	{
		mpDevices = new Hashtable<String,Device>();
	}
	
	public StockPane(Map<String, Device> mapDevices)
	{
		this.mpDevices = mapDevices;
	}

	/**
	 * 返回创建或重用的所有设备。
	 * @param root
	 * @throws InstantiationException 
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 * @throws NoSuchMethodException 
	 * @throws SecurityException 
	 * @throws InvocationTargetException 
	 * @throws ClassNotFoundException 
	 */
	public Device[] configureFromElement(Element root) throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, SecurityException, NoSuchMethodException, ClassNotFoundException
	{
		// A missing prefSize gives null here, which clears any earlier preferred size; this runs
		// before the background image so setBackgroundImage can then replace a missing or small
		// size with the image size.
		setPreferredSize(sizeValue(root.getAttributeValue("prefSize")));
		URL url = getImageURL(root.getAttributeValue("image"));
		if(url != null)
			setBackgroundImage(ImageMaker.getCachedImage(url));
		Color c = colorValue(root.getAttributeValue("background"));
		if(c != null)
			setBackground(c);

		c = colorValue(root.getAttributeValue("foreground"));
		if(c != null)
			setForeground(c);
		
		// Only the exact string "true" turns debug on; any other value or no attribute turns it
		// off.
		setDebug("true".equals(root.getAttributeValue("debug")));
		
		// Icons are registered before any device element is read.
		storeIcons(root.getChild("icons"));
		
		Iterator<Element> i = root.getChildren();
		Element e;
		String id;
		// One Point is reused for every element: getLocation leaves it unchanged when an element
		// has no origin attribute, so such an element starts from the previous element's origin,
		// and the icon and container helpers called by the create methods may write into it as
		// well.
		Point origin = new Point();
		Device deviceObject = null;
		Class thisClass = getClass();
		Class clazz;
		Constructor c2;
		Method m;
		while(i.hasNext())
		{
			e = i.next();
			id = e.getAttributeValue("id");
			ImageMaker im;
			// Children without an id are either <image> decorations or skipped, which is how the
			// <icons> child and any other id-less tag are passed over.
			if (id == null)
			{
				if(e.getTagName().equals("image"))
				{
					im = new ImageMaker(getImageURL(e.getAttributeValue("url")));
					// With no device built yet dm is null, so letter codes in the origin are
					// ignored and only numbers apply.
					getLocation(e.getAttributeValue("origin"), dm != null ? dm.getRange() : null, origin);
					im.setLocation(origin);
				}
				else
					continue;
			}
			else
			{
				deviceMark = id + " ";
				String deviceType = e.getTagName();
				// The tag name picks both the device class, com.solrinix.stock.<Tag>, which needs a
				// public (String id) constructor, and the public method create<Tag>(Element,
				// Point, Device) on this class. A tag with no matching class or method makes this
				// whole call throw.
				String mark = deviceType.substring(0, 1).toUpperCase() + deviceType.substring(1);
				// For example, tag "chain" gives mark "Chain", class com.solrinix.stock.Chain and
				// method createChain. An id already in the map, from this call, an earlier call or
				// the supplied map, reuses its Device instead of constructing one.
				deviceObject = mpDevices.get(id);
				if (deviceObject == null)
				{
					clazz = Class.forName("com.solrinix.stock."+mark);
					c2 = clazz.getConstructor(String.class);
					deviceObject = (Device)c2.newInstance(id);
					mpDevices.put(id, deviceObject);
				}
				else if (!deviceObject.getClass().getName().endsWith(mark))
				{
					System.err.println("定义同id为 " + id + " 但类型不同的设备。之前类型为 " + deviceObject.getClass() + "，当前类型为 " + mark);
				}
				
				m = thisClass.getMethod("create"+mark, new Class[]{Element.class, Point.class, Device.class});
				// The result becomes dm so the next element's origin can refer to this maker's
				// range; the cast requires every create method to return an ImageMaker.
				dm = im = (ImageMaker)m.invoke(this,  new Object[]
						{
							e, origin, deviceObject
						});
				// An image attribute on the device element is applied after the create method
				// runs, so it overrides any image that method set.
				url = getImageURL(e.getAttributeValue("image"));
				if(url != null)
					im.setImageURL(url);
			}
			// Plain images and device makers are added in document order.
			addShapeMaker(im);
		}
		// Clearing the inheritance fields and dm makes each call start fresh, while mpDevices
		// keeps its devices across calls.
		lastChainMaker = null;
		lastElevatorMaker = null;
		lastAllocatorMaker = null;
		lastRotableAllocatorMaker = null;
		lastStackerMaker = null;
		dm = null;
		// Returns every device in the map, including ones from earlier calls or the supplied map
		// that this root did not mention, in the map's iteration order.
		return mpDevices.values().toArray(new Device[mpDevices.size()]);
	}

	/**
	 * 得到由XML文件描述的一个链条机。
	 * @param e
	 * @param origin
	 * @param deviceObject
	 * @return
	 */
	public ChainMaker createChain(Element e, Point origin, Device deviceObject)
	{
		ChainMaker sm = new ChainMaker();
		sm.setDevice(deviceObject);
		// The origin is resolved against the previous device maker's range; without an origin
		// attribute the shared point keeps its current value.
		getLocation(e.getAttributeValue("origin"), dm != null ? dm.getRange() : null, origin);
		sm.setLocation(origin);
		// The size is parsed against a copy of the origin, so a trailing sign adds to or subtracts
		// from it: with origin (100,50), "30+,20" gives 130 by 20, while "30,20" gives 30 by 20. A
		// missing size inherits the last chain's size.
		Dimension size = sizeValue(origin.getLocation(), e.getAttributeValue("size"));
		if(size == null && lastChainMaker != null)
			size = lastChainMaker.getSize();
		sm.setSize(size);
		
		// The range is read after location and size are set, so the icons and trays below are
		// placed against this chain's rectangle.
		Rectangle range = sm.getRange();
		DirectionPainter dp = createDirectionPainter(range, e.getChild("forwardIcon"), origin);//前进
		// Each part falls back to the previous chain's part only when this element lacks the
		// matching child.
		if(dp == null && lastChainMaker != null)
			dp = lastChainMaker.getForwardIcon();
		sm.setForwardIcon(dp);

		dp = createDirectionPainter(range, e.getChild("backwardIcon"), origin);//后退
		if(dp == null && lastChainMaker != null)
			dp = lastChainMaker.getBackwardIcon();
		sm.setBackwardIcon(dp);

		ImageMaker im = createContainerMaker(range, e.getChild("aheadTrayIcon"), origin);//前托盘
		if(im == null && lastChainMaker != null)
			im = lastChainMaker.getAheadTrayMaker();
		sm.setAheadTrayMaker(im);

		im = createContainerMaker(range, e.getChild("backTrayIcon"), origin);//后托盘
		if(im == null && lastChainMaker != null)
			im = lastChainMaker.getBackTrayMaker();
		sm.setBackTrayMaker(im);
		
		//记住这次设备最新定义
		lastChainMaker = sm;
		
		return sm;
	}

	/**
	 * 得到由XML文件描述的一个提升机。
	 * @param e
	 * @param origin
	 * @param deviceObject
	 * @return
	 */
	public ElevatorMaker createElevator(Element e, Point origin, Device deviceObject)
	{
		ElevatorMaker sm = new ElevatorMaker();
		sm.setDevice(deviceObject);
		// Location, size and part inheritance follow createChain; an elevator adds upward and
		// downward icons and keeps a single tray maker, read from downViewContainer.
		getLocation(e.getAttributeValue("origin"), dm != null ? dm.getRange() : null, origin);
		sm.setLocation(origin);
		Dimension size = sizeValue(origin.getLocation(), e.getAttributeValue("size"));
		if(size == null && lastElevatorMaker != null)
			size = lastElevatorMaker.getSize();
		sm.setSize(size);
		
		Rectangle range = sm.getRange();
		DirectionPainter dp;
		dp = createDirectionPainter(range, e.getChild("forwardIcon"), origin);//前进
		if(dp == null && lastElevatorMaker != null)
			dp = lastElevatorMaker.getForwardIcon();
		sm.setForwardIcon(dp);

		dp = createDirectionPainter(range, e.getChild("backwardIcon"), origin);//后退
		if(dp == null && lastElevatorMaker != null)
			dp = lastElevatorMaker.getBackwardIcon();
		sm.setBackwardIcon(dp);
				
		dp = createDirectionPainter(range, e.getChild("upwardIcon"), origin);//上升
		if(dp == null && lastElevatorMaker != null)
			dp = lastElevatorMaker.getUpwardIcon();
		sm.setUpwardIcon(dp);

		dp = createDirectionPainter(range, e.getChild("downwardIcon"), origin);//下降
		if(dp == null && lastElevatorMaker != null)
			dp = lastElevatorMaker.getDownwardIcon();
		sm.setDownwardIcon(dp);
		
		ImageMaker im = createContainerMaker(range, e.getChild("downViewContainer"), origin);//下视图back
		if(im == null && lastElevatorMaker != null)
			im = lastElevatorMaker.getTrayMaker();
		sm.setTrayMaker(im);
		
		//记住这次设备最新定义
		lastElevatorMaker = sm;
		
		return sm;
	}
	
	/**
	 * 得到由XML文件描述的一个堆垛机。
	 * @param e
	 * @param origin
	 * @param deviceObject
	 * @return
	 */
	public StackerMaker createStacker(Element e, Point origin, Device deviceObject)
	{
		// Unlike chain and elevator, no origin or size attribute is read here; each image, path,
		// container and icon falls back to the previous stacker's when its attribute or child is
		// absent.
		StackerMaker sm = new StackerMaker();
		sm.setDevice(deviceObject);
		URL url = getImageURL(e.getAttributeValue("downViewImage"));//下视图
		sm.setDownViewImageURL(url == null && lastStackerMaker != null ? lastStackerMaker.getDownViewImageURL() : url);
		url = getImageURL(e.getAttributeValue("faceViewImage"));//前视图
		sm.setFaceViewImageURL(url == null && lastStackerMaker != null ? lastStackerMaker.getFaceViewImageURL() : url);
		url = getImageURL(e.getAttributeValue("liftImage"));//提升
		sm.setLiftImageURL(url == null && lastStackerMaker != null ? lastStackerMaker.getLiftImageURL() : url);
		// Not inherited: a stacker without the attribute gets false.
		sm.paintForkDirection = "true".equals(e.getAttributeValue("paintForkDirection"));
		// With two or more horizonalPath children, each is stored under its lineNo and nothing is
		// inherited; with one or none the single path is used or inherited.
		if (e.getChildrenCount("horizonalPath")>1)
		{
			Iterator i = e.getChildren("horizonalPath");
			while (i.hasNext())
			{
				Element e2 = (Element) i.next();
				// A missing lineNo gives null and a malformed one throws NumberFormatException
				// from Integer.decode.
				Integer lineNo = IntegerValue(e2.getAttributeValue("lineNo"));
				sm.addHorizonalPath(lineNo, createPath(e2));
			}
		}
		else
		{
			Path path = createPath(e.getChild("horizonalPath"));
			sm.setHorizonalPath(path == null && lastStackerMaker != null ? lastStackerMaker.getHorizonalPath() : path);
		}
		Path path = createPath(e.getChild("verticalPath"));
		sm.setVerticalPath(path == null && lastStackerMaker != null ? lastStackerMaker.getVerticalPath() : path);

		Rectangle range = sm.getRange();
		ImageMaker maker = createContainerMaker(range, e.getChild("downViewContainer"), origin);//下视图back
		sm.setDownViewContainer(maker == null && lastStackerMaker != null ? lastStackerMaker.getDownViewContainer() : maker);
		maker = createContainerMaker(range, e.getChild("faceViewContainer"), origin);//前视图back
		sm.setFaceViewContainer(maker == null && lastStackerMaker != null ? lastStackerMaker.getFaceViewContainer() : maker);
		
		DirectionPainter painter = createDirectionPainter(range, e.getChild("forwardIcon"), origin);//前进
		sm.setForwardIcon(painter == null && lastStackerMaker != null ? lastStackerMaker.getForwardIcon() : painter);
		painter = createDirectionPainter(range, e.getChild("backwardIcon"), origin);//后退
		sm.setBackwardIcon(painter == null && lastStackerMaker != null ? lastStackerMaker.getBackwardIcon() : painter);
		painter = createDirectionPainter(range, e.getChild("upwardIcon"), origin);//上升
		sm.setUpwardIcon(painter == null && lastStackerMaker != null ? lastStackerMaker.getUpwardIcon() : painter);
		painter = createDirectionPainter(range, e.getChild("downwardIcon"), origin);//下降
		sm.setDownwardIcon(painter == null && lastStackerMaker != null ? lastStackerMaker.getDownwardIcon() : painter);
		
		//记住这次设备最新定义
		lastStackerMaker = sm;
		
		return sm;
	}
	
	/**
	 * 得到由XML文件描述的一个单深度分配器。
	 * @param e
	 * @param origin
	 * @param deviceObject
	 * @return
	 */
	public AllocatorMaker createAllocator(Element e, Point origin, Device deviceObject)
	{
		AllocatorMaker sm = new AllocatorMaker();
		sm.setDevice(deviceObject);
		URL url = getImageURL(e.getAttributeValue("image"));//壳图片
		sm.setImageURL(url == null && lastAllocatorMaker != null ? lastAllocatorMaker.getImageURL() : url);
		// The path is not inherited, so an allocator without horizonalPath gets null even after an
		// earlier allocator defined one.
		Path path = createPath(e.getChild("horizonalPath"));//水平路径
		sm.setHorizonalPath(path);
		
		Rectangle range = sm.getRange();
		ImageMaker maker = createContainerMaker(range, e.getChild("downViewContainer"), origin);//托盘图片
		sm.setContainer(maker == null && lastAllocatorMaker != null ? lastAllocatorMaker.getContainer() : maker);
		
		DirectionPainter painter = createDirectionPainter(range, e.getChild("forwardIcon"), origin);//前进
		sm.setForwardIcon(painter == null && lastAllocatorMaker != null ? lastAllocatorMaker.getForwardIcon() : painter);
		painter = createDirectionPainter(range, e.getChild("backwardIcon"), origin);//后退
		sm.setBackwardIcon(painter == null && lastAllocatorMaker != null ? lastAllocatorMaker.getBackwardIcon() : painter);
		painter = createDirectionPainter(range, e.getChild("inwardIcon"), origin);//收取
		sm.setInwardIcon(painter == null && lastAllocatorMaker != null ? lastAllocatorMaker.getInwardIcon() : painter);
		painter = createDirectionPainter(range, e.getChild("outwardIcon"), origin);//送出
		sm.setOutwardIcon(painter == null && lastAllocatorMaker != null ? lastAllocatorMaker.getOutwardIcon() : painter);
		
		//记住这次设备最新定义
		lastAllocatorMaker = sm;
		
		return sm;
	}
	
	/**
	 * 得到由XML文件描述的一个转动分配器。
	 * @param e
	 * @param origin
	 * @param deviceObject
	 * @return
	 */
	public RotableAllocatorMaker createRotableAllocator(Element e, Point origin, Device deviceObject)
	{
		RotableAllocatorMaker sm = new RotableAllocatorMaker();
		sm.setDevice(deviceObject);
		URL url = getImageURL(e.getAttributeValue("image"));//壳图片
		sm.setImageURL(url == null && lastRotableAllocatorMaker != null ? lastRotableAllocatorMaker.getImageURL() : url);
		
		Rectangle range = sm.getRange();
		ImageMaker maker = createContainerMaker(range, e.getChild("downViewContainer"), origin);//托盘图片
		sm.setContainer(maker == null && lastRotableAllocatorMaker != null ? lastRotableAllocatorMaker.getContainer() : maker);
		
		DirectionPainter painter = createDirectionPainter(range, e.getChild("forwardIcon"), origin);//前进
		sm.setForwardIcon(painter == null && lastRotableAllocatorMaker != null ? lastRotableAllocatorMaker.getForwardIcon() : painter);
		painter = createDirectionPainter(range, e.getChild("backwardIcon"), origin);//后退
		sm.setBackwardIcon(painter == null && lastRotableAllocatorMaker != null ? lastRotableAllocatorMaker.getBackwardIcon() : painter);
		
		// As in createAllocator, the path is not inherited.
		Path path = createPath(e.getChild("horizonalPath"));//水平路径
		sm.setHorizonalPath(path);
		
		// Without rotationMark the angles come from the previous rotable allocator, if any; with
		// it, an element holding no status children gives an empty map.
		Element rotationMarkElemnt = e.getChild("rotationMark");
		if (rotationMarkElemnt == null)
		{
			if (lastRotableAllocatorMaker != null)
				sm.setRevolveAngles(lastRotableAllocatorMaker.getRevolveAngles());
		}
		else
			sm.setRevolveAngles(createAngleMap(rotationMarkElemnt.getChildren("status")));
		
		//记住这次设备最新定义
		lastRotableAllocatorMaker = sm;
		
		return sm;
	}
	
	/** 
	 * 得到由XML文件描述的一个子系统。
	 */
	public DeviceMaker createSubsystem(Element e, Point origin, Device deviceObject)
	{
		// Nothing is inherited here: a missing size gives null and a missing image gives a null
		// URL.
		SubsystemMaker sm = new SubsystemMaker(getImageURL(e.getAttributeValue("image")));
		sm.setDevice(deviceObject);
		getLocation(e.getAttributeValue("origin"), dm != null ? dm.getRange() : null, origin);
		sm.setLocation(origin);
		Dimension size = sizeValue(origin.getLocation(), e.getAttributeValue("size"));
		sm.setSize(size);

		return sm;
	}
	
	/**
	 * 按id返回已创建的设备。
	 * @param id
	 * @return
	 */
	public Device getDeviceInstance(String id)
	{
		// Returns null for an id no configuration has registered.
		return mpDevices.get(id);
	}
	
	/**
	 * 被 createStacker()、createChain() 等调用，以创建 <Tag location iconName/>
	 * @param e
	 * @param location
	 * @return
	 */
	public DirectionPainter createDirectionPainter(Rectangle range, Element e, Point location)
	{
		// A missing child yields null, which the create methods treat as inherit from the previous
		// maker.
		if(e == null)
			return null;
		
		DirectionPainter dp = new DirectionPainter(e.getAttributeValue("iconName"));
		String locStr = e.getAttributeValue("location");
		// loc is the caller's point itself, so the named positions below write into it; only the
		// custom-position branch parses into a copy.
		Point loc = location;
		if(locStr == null || "center".equals(locStr))
		{
			Icon ic = dp.getIcon();
			// When the icon is null, the point keeps whatever the caller's point held.
			if(ic != null)
			{
				// Positions are relative to the range's top-left corner: with range
				// (100,200,60,40) and a 16 by 16 icon, center gives (130-8-100, 220-8-200) =
				// (22,12).
				loc.x = (int)range.getCenterX() - ic.getIconWidth() / 2 - range.x;
				loc.y = (int)range.getCenterY() - ic.getIconHeight() / 2 - range.y;
			}
		}
		else if("left".equals(locStr))
		{
			Icon ic = dp.getIcon();
			if (ic != null)
			{
				loc.x = 0;
				loc.y = (int)range.getCenterY() - ic.getIconHeight() / 2 - range.y;
			}
		}
		else if("right".equals(locStr))
		{
			Icon ic = dp.getIcon();
			if (ic != null)
			{
				// For the same example, right gives x = 60-16 = 44; bottom likewise uses the range
				// height minus the icon height.
				loc.x = range.width - ic.getIconWidth();
				loc.y = (int)range.getCenterY() - ic.getIconHeight() / 2 - range.y;
			}
		}
		else if("top".equals(locStr))
		{
			Icon ic = dp.getIcon();
			if (ic != null)
			{
				loc.x = (int)range.getCenterX() - ic.getIconWidth() / 2 - range.x;
				loc.y = 0;
			}
		}
		else if("bottom".equals(locStr))
		{
			Icon ic = dp.getIcon();
			if (ic != null)
			{
				loc.x = (int)range.getCenterX() - ic.getIconWidth() / 2 - range.x;
				loc.y = range.height - ic.getIconHeight();
			}
		}
		else
			loc = pointValue(locStr, location.getLocation());
		dp.setLocation(loc);
		return dp;
	}
	
	/**
	 * 被 createStacker()、createChain() 等调用，以创建 <Tag location image/>
	 * @param e
	 * @param origin
	 * @return
	 */
	public ImageMaker createContainerMaker(Rectangle range, Element e, Point origin)
	{
		if(e == null)
			return null;
		
		ImageMaker im = new ImageMaker(getImageURL(e.getAttributeValue("image")));
		String locStr = e.getAttributeValue("location");
		Point loc = origin;
		// Only "center" is matched ignoring case; the other keywords must be lower case or they
		// fall through to pointValue. Placement otherwise matches createDirectionPainter but uses
		// the image's width and height.
		if(locStr == null || "center".equalsIgnoreCase(locStr))
		{
			Image image = im.getImage();
			if(image != null)
			{
				loc.x = (int)range.getCenterX() - image.getWidth(this) / 2 - range.x;
				loc.y = (int)range.getCenterY() - image.getHeight(this) / 2 - range.y;
			}
		}
		else if("left".equals(locStr))
		{
			Image image = im.getImage();
			if(image != null)
			{
				loc.x = 0;
				loc.y = (int)range.getCenterY() - image.getHeight(this) / 2 - range.y;
			}
		}
		else if("right".equals(locStr))
		{
			Image image = im.getImage();
			if(image != null)
			{
				loc.x = range.width - image.getWidth(this);
				loc.y = (int)range.getCenterY() - image.getHeight(this) / 2 - range.y;
			}
		}
		else if("top".equals(locStr))
		{
			Image image = im.getImage();
			if(image != null)
			{
				loc.x = (int)range.getCenterX() - image.getWidth(this) / 2 - range.x;
				loc.y = 0;
			}
		}
		else if("bottom".equals(locStr))
		{
			Image image = im.getImage();
			if(image != null)
			{
				loc.x = (int)range.getCenterX() - image.getWidth(this) / 2 - range.x;
				loc.y = range.height - image.getHeight(this);
			}
		}
		else
			loc = pointValue(locStr, origin.getLocation());
		im.setLocation(loc);
		return im;
		
	}

	/**
	 * 创建一个路径实例。被 createStacker()、createAllocator() 等调用。
	 * @param e
	 * @return
	 */
	public static Path createPath(Element e)
	{
		// A null element returns null so callers can inherit a path instead.
		if(e == null)
			return null;
		
		String samplePoints;
		// Sample points come from the element's text child when present, otherwise from
		// locationSamples, otherwise there are none.
		Element txtChild = e.getChild("#text");
		if(txtChild == null)
		{
			samplePoints = e.getAttributeValue("locationSamples");
			if(samplePoints == null)
				samplePoints = "";
		}
		else
			samplePoints = txtChild.getTagValue();
		// Points are separated by semicolons or whitespace; a comma stays inside a token, so
		// "0,0;10,5" holds two points.
		StringTokenizer sampleToken = new StringTokenizer(samplePoints, ";\t \r\n");
		Point[] pts;
		// With count, the path gets exactly count points and steps and rotations are not read; for
		// example samples "0,0;10,5", count 5 and spaceX "20,30" give (0,0), (10,5), (30,5),
		// (60,5), (80,5).
		Integer count = IntegerValue(e.getAttributeValue("count"));//点个数
		if (count != null)
		{
			pts = new Point[count.intValue()];
			fillPointBySpace(pts, sampleToken, floatArray(e.getAttributeValue("spaceX")), floatArray(e.getAttributeValue("spaceY")));
			return new Path(pts);
		}
		
		// Otherwise the path has one point per sample token.
		pts = new Point[sampleToken.countTokens()];
		fillPointBySpace(pts, sampleToken, null, null);
		Path p = new Path(pts);
		String stepX = e.getAttributeValue("stepX");//所有点之间的X轴跨度
		String stepY = e.getAttributeValue("stepY");//所有点之间的Y轴跨度
		// Float.parseFloat throws on a malformed value.
		if(stepX != null)
			p.setStepX(Float.parseFloat(stepX));
		if(stepY != null)
			p.setStepY(Float.parseFloat(stepY));

		//旋转角度
		Element one;
		String startIndex;
		String angle;
		// Each rotation child needs both startIndex and angle; a missing or malformed one throws,
		// which configureFromElement passes on wrapped in InvocationTargetException.
		Iterator r = e.getChildren("rotation");
		while(r.hasNext())
		{
			one = (Element)r.next();
			startIndex = one.getAttributeValue("startIndex");
			angle = one.getAttributeValue("angle");
			p.addRotationAngle(Integer.parseInt(startIndex), Float.parseFloat(angle));
		}
		
		return p;
	}

	/**
	 * Fills pts first from the tokens and then, for any slots left, by adding spaceX and spaceY
	 * offsets cyclically to the last point.
	 */
	public static void fillPointBySpace(Point[] pts, StringTokenizer initialPoints, float[] spaceX, float[] spaceY)
	{
		int i = 0;
		double lastX = 0.0;
		double lastY = 0.0;
		Point p;
		// store carries each parsed point into the next pointValue call, so a token with a
		// trailing sign such as "5+,0" is relative to the previous sample; clone is needed because
		// pointValue returns store itself.
		Point store = new Point();
		for (; initialPoints.hasMoreTokens() && i < pts.length; i++)
		{
			p = pointValue(initialPoints.nextToken(), store);
			pts[i] = (Point)p.clone();
			lastX = p.getX();
			lastY = p.getY();
		}

		// Tokens beyond pts.length are ignored, and a full array returns here.
		if(pts.length == i)
			return;
		
		int start = i;
		// Each generated point adds spaceX[(i-start) mod length] to the running x, so offsets
		// repeat when the array is shorter; a null or empty array leaves that axis at the last
		// sample's value, and with no samples generation starts from (0,0).
		for (; i < pts.length; i++)
		{
			if (spaceX != null && spaceX.length > 0)
				lastX += spaceX[(i - start) % spaceX.length];
			if (spaceY != null && spaceY.length > 0)
				lastY += spaceY[(i - start) % spaceY.length];
			// Running totals are doubles truncated only per point, so fractional spacing
			// accumulates without losing the fractions.
			pts[i] = new Point((int)lastX, (int)lastY);
		}
	}

	/**
	 * 得到一个十进制整型数。可以是8进制或16进制
	 * @param v
	 * @return
	 * @see Integer#decode(String)
	 */
	public static Integer IntegerValue(String v)
	{
		if (v != null)
			v = v.trim();
		// Blank or null gives null; otherwise Integer.decode reads "0x10" or "#10" as 16 and "010"
		// as octal 8, and throws NumberFormatException on anything else.
		return ((v != null) && (v.length() > 0)) ? Integer.decode(v) : null;
	}

	public static Dimension sizeValue(String v)
	{
		if (v == null)
			return null;
		// Parsed against a fresh point, so "80,60" gives 80 by 60 and a single "80" gives 80 by 0.
		Point p = pointValue(v, new Point());
		return new Dimension(p.x, p.y);

	}

	/**
	 * 得到一个尺寸实例，以ref作为 pointValue 的参照点
	 * @param ref
	 * @param v
	 * @return
	 */
	public static Dimension sizeValue(Point ref, String v)
	{
		if (v == null)
			return null;
		Point p = pointValue(v, ref);
		return new Dimension(p.x, p.y);
	}
	
	/**
	 * 得到一个点实例（用加减数字如“40+10,20-10”）。
	 * @param v		整型数值表达式
	 * @param p		若为null则新建一点
	 * @return		p
	 */
	public static Point pointValue(String v, Point p)
	{
		if (v == null)
			return null;
		if(p == null)
			p = new Point();
		// last holds the index of the latest separator, so each coordinate is the substring after
		// it.
		int last = -1;
		int cntNumber = 0;//',' 的个数
		char lastChar = 0;
		int n = v.length();
		
		//当前点表达式中是否包含有空格，必须去掉 它是无效字符
		boolean shouldReplaceWhitespace = false;
		
		int inExpr = 0;
		for (int i = 0; i <= n; i++)
		{
			// A virtual 0 character after the end acts as a separator so the final coordinate is
			// parsed.
			char c = i < n ? v.charAt(i) : 0;
			if (c == '(')
			{
				inExpr++;//括号嵌套
				continue;
			}
			if (c == ')' && inExpr > 0)
				inExpr--;
			if (inExpr > 0)
				continue;

				if ((c < '0') || (c > '9'))
				{
					// Operators and closing parentheses belong to the current number text.
					if (c == '-' || c == '+' || c == '*' || c == '/' || c == ')')
					{
					}
					else
					{
						String numberStr;
						// Whitespace does not move last, so it stays in the substring and is
						// stripped below.
						if (Character.isWhitespace(c))
							shouldReplaceWhitespace = true;
						else
						{
							if (i > last + 1)//两个','没有值，不处理
							{
								numberStr = v.substring(last + 1, c == ')' ? ++i : i);
								if (shouldReplaceWhitespace)
									numberStr = numberStr.replaceAll("[\\s]", "");//去掉不需要的空格
									
								int m = numberStr.length();
								if (m > 0)
								{
									// A trailing sign makes the coordinate relative to p: "10+"
									// gives 10 plus the current value and "10-" gives 10 minus it;
									// with p at (40,20), "10+,5-" yields (50,-15).
									lastChar = numberStr.charAt(m - 1);
									boolean lastIsSubstractMark = (lastChar == '-');
									boolean lastIsAddMark = (lastChar == '+');
									if (lastIsSubstractMark || lastIsAddMark)
										numberStr = numberStr.substring(0, m - 1);

									// A malformed number only prints a message and leaves that
									// coordinate as it was; the scan carries on.
									try
									{
										int number;
										// Text that is not a plain number goes to Calculator, so
										// expressions such as "40+10" are evaluated there.
										if (StringKit.notNumber(numberStr))
											number = Calculator.calculate(numberStr).intValue();
										else
										{
											if(numberStr.charAt(0) == '+')
												numberStr = numberStr.substring(1);
											number = numberStr.length() > 0 ? Integer.decode(numberStr).intValue() : 0;
										}

										// The second coordinate returns at once, so text after it
										// is ignored.
										if (cntNumber != 0)
										{
											if (lastIsSubstractMark)
											{
												p.y = number - p.y;
												return p;
											}
											if (lastIsAddMark)
											{
												p.y = number + p.y;
												return p;
											}
											p.y = number;
											return p;
										}

										// With a single coordinate only x changes and y keeps p's
										// value.
										if (lastIsSubstractMark)
											p.x = number - p.x;
										else if (lastIsAddMark)
											p.x = number + p.x;
										else
											p.x = number;
										
									}
									catch (Exception exc)
									{
										System.out.println("StockPane.pointValue("+v+"): " + exc.toString());
									}


								}
							}


							if (c == ',')
							{
								cntNumber++;
								shouldReplaceWhitespace = false;
							}
							last = i;
						}
					}
				}
		}
		return p;
	}

	/**
	 * 返回由字符串表达的一个坐标。横纵坐标可以使用描述特定点的字符，如下。如果ref参数为null，则只可以使用数字。
	 * <p>
	 * 其中：<ul>
	 * <li>‘T'或“上” 代表 ref.y-ref.height 。该点也许不在 ref 内部
	 * <li>‘B'或“下” 代表 ref.y+ref.height-1 。
	 * <li>'L'或“左” 代表 ref.x 。
	 * <li>'R'或“右” 代表 ref.x+ref.width-1 。
	 * <li>'C'或“中” 代表 ref.getCenterX() 或 ref.getCenterY() 。
	 * </ul>
	 * @param v		
	 * @param ref	参照的坐标空间。
	 * @param p		若为null则取ref的位置或新建一点
	 * @return		p
	 */
	public static Point getLocation(String v, Rectangle ref, Point p)
	{
		// A null string returns null without touching p, so callers that ignore the result keep
		// their point.
		if (v == null)
			return null;

		// Plain numbers are absolute; only the letter codes refer to ref, and they are ignored
		// when ref is null.
		if(p == null)
			p = ref == null ? new Point() : ref.getLocation();
		int last = -1;
		int from = 0;			//代表点的字符从哪开始
		int cntNumber = 0;		//','的个数
		int total = 0;			//当前坐标的累计值
		int number;
		int i;
		int n = v.length();
		boolean shouldReplaceWhitespace = false;//当前点表达式中是否包含有空格，必须去掉 它是无效字符
		char c;
		boolean bottomOrTop = false;//当前坐标取自上边缘或下边缘
		
		int inExpr = 0;
		for (i = 0; i <= n; i++)
		{
			// A virtual comma after the end closes the last coordinate the same way a real comma
			// does.
			c = i < n ? v.charAt(i) : ',';
			if(c == '(')
			{
				inExpr++;//括号嵌套
				continue;
			}
			if(c == ')' && inExpr > 0)
				inExpr--;
			if(inExpr > 0)
				continue;

			// from marks where a possible letter code starts: it moves past every digit and to
			// just after a comma or a processed code.
			if ((c >= '0') && (c <= '9'))
				from = i + 1;
			else if (Character.isWhitespace(c))
				shouldReplaceWhitespace = true;
			else
			{
				// Non-operator characters, such as a comma or the first character of a code, end
				// the numeric text since last.
				if (c != '-' && c != '+' && c != '*' && c != '/')
				{
					if (i > last + 1)
					{
						// A closing parenthesis that ends an expression is kept in the substring
						// by advancing i past it.
						String numberStr = v.substring(last + 1, c == ')' ? ++i : i);
						if (shouldReplaceWhitespace)
							numberStr = numberStr.replaceAll("[\\s]", "");//去掉不需要的空格
							
						int m = numberStr.length();
						if (m > 0)
						{
							try
							{
								char mark = numberStr.charAt(0);
								// A leading minus is removed before Calculator and reapplied to
								// its result; a leading plus is simply dropped.
								if (StringKit.notNumber(numberStr))
								{
									boolean subtract = (mark == '-');
									if(subtract || mark == '+')
										numberStr = numberStr.substring(1);
									number = Calculator.calculate(numberStr).intValue();
									if(subtract)
										number = -number;
								}
								else
								{
									if(mark == '+')
										numberStr = numberStr.substring(1);
									number = numberStr.length() > 0 ? Integer.decode(numberStr).intValue() : 0;
								}
								// total starts from a letter code's base value, if any, and adds
								// each numeric offset.
								total += number;
								
								if (c == ',')
								{
									// The second coordinate sets y and returns, ignoring anything
									// after it.
									if (cntNumber != 0)
									{
										p.y = total;
										return p;
									}
									
									// After a T or B code the first coordinate's total belongs to
									// y, since those codes pick an edge.
									if(bottomOrTop)
										p.y = total;
									else						
										p.x = total;
								}
							}
							catch (Exception exc)
							{
								System.out.println("StockPane.getLocation(" + v + "): " + exc.toString());
							}
						}
					}
					last=i;
				}

				// A letter code is recognised when a sign or comma follows text that began at
				// from; only its first character, upper-cased, is examined.
				if(ref != null && (c=='-' || c=='+' || c==',') && i - from >= 1)
				{
					String numberStr = v.substring(from, i);
					if (shouldReplaceWhitespace)
						numberStr = numberStr.trim();//去掉不需要的空格
					if (numberStr.length() > 0)
					{
						mark: switch(Character.toUpperCase(numberStr.charAt(0)))
						{
						case 'T':
						case '上':
							// T is ref.y minus ref.height, above the rectangle; in the first
							// coordinate T and B also set x to ref.x.
							total = ref.y-ref.height;
							p.y = total;
							bottomOrTop = true;
							if (cntNumber == 0)
								p.x = ref.x;
							break mark;
						case 'B':
						case '下':
							total = ref.y+ref.height-1;
							p.y = total;
							bottomOrTop = true;
							if (cntNumber == 0)
								p.x = ref.x;
							break mark;
						case 'L':
						case '左':
							total = ref.x;
							if (cntNumber == 0)
							{
								total = ref.x;
								p.x = total;
								p.y = ref.y;
							}
							break mark;
						case 'R':
						case '右':
							if (cntNumber == 0)
							{
								// Worked example with ref (100,200,50,40): "R+5,C" gives x = 149+5
								// = 154 and y = centre 220, so (154,220).
								total = ref.x+ref.width-1;//数学长度。rect.width是可显示的像素数
								p.x = total;
								p.y = ref.y;
							}
							else
								total = ref.y;
							break mark;
						case 'C':
						case '中':
							if (cntNumber == 0)
							{
								// C gives the integer centre on the axis of the coordinate it
								// appears in.
								total = (int)ref.getCenterX();
								p.x = total;
								p.y = ref.y;
							}
							else
								p.y = total = (int)ref.getCenterY();
							break mark;
						default:
							break mark;
						}
					}
					from = i;
				}
				
				// A comma resets the running total and flags and moves on to the second
				// coordinate.
				if (c == ',')
				{
					from = i + 1;
					cntNumber++;
					total = 0;
					
					shouldReplaceWhitespace = false;
					bottomOrTop = false;
				}
			}
		}

		return p;
	}

	public static float[] floatArray(String arrayStr)
	{
		if (arrayStr == null)
			return null;
		// Commas and spaces both separate values, so "1.5, 2" gives {1.5, 2.0}; an empty string
		// gives an empty array and a malformed value throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(arrayStr, ", ");
		float[] array = new float[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens())
			array[i++] = Float.parseFloat(st.nextToken());
		return array;
	}
	
	/**
	 * 设置背景图片。同时也影响PreferredSize。
	 * @param im
	 */
	public void setBackgroundImage(Image im)
	{
		Image old = backgroundImage;
		this.backgroundImage = im;
		Dimension prefSize = getPreferredSize();
		// The image size replaces the preferred size only when the image changed and the current
		// size is missing, narrower than 50 or at most 50 high; otherwise an explicit prefSize is
		// kept.
		if(im != old && (prefSize == null || (prefSize.width < 50 || prefSize.height <= 50)))
			setPreferredSize(new Dimension(im.getWidth(this), im.getHeight(this)));
	}

	/**
	 * 画布背景为图片。
	 */
	protected void paintComponent(Graphics g)
	{
		Image im = backgroundImage;
		// Only the part inside both the clip and the image bounds is copied, pixel for pixel at
		// the same coordinates; it is drawn before super so the shapes paint over it.
		if(im != null && g.hitClip(0, 0, getWidth(), getHeight()))
		{
			Rectangle clip = g.getClipBounds();
			clip = clip.intersection(new Rectangle(0, 0, im.getWidth(this), im.getHeight(this)));

			g.drawImage(im
					, clip.x, clip.y, clip.x + clip.width, clip.y + clip.height
					, clip.x, clip.y, clip.x + clip.width, clip.y + clip.height
					, this);
		}
			
		super.paintComponent(g);
	}

	/**
	 * 如果最顶层形状有提示文本，则返回该文本。
	 */
	public String getToolTipText(MouseEvent e)
	{
		// A tooltip from the superclass wins; otherwise debug shows the mouse coordinates, and
		// otherwise the topmost shape under the mouse supplies the text, a negative index meaning
		// no shape.
		String txt = super.getToolTipText(e);
		if(txt == null)
		{
			if(debug)
				txt = e.getX()+", "+e.getY();
			else
			{
				int shapeUnderPoint = super.findMakerAt(e.getPoint());//最顶层形状
				if(shapeUnderPoint >= 0)
					txt = super.getShapeMaker(shapeUnderPoint).getToolTipText(e.getPoint());
			}
		}
		return txt;
	}
	
	public static Image getCachedImage(String name)
	{
		URL url = getImageURL(name);
		if(url != null)
			return ImageMaker.getCachedImage(url);
		return null;
	}

	public static URL getImageURL(String name)
	{
		// Names resolve under /images/ on the class path, with ".gif" added when the name has no
		// dot: "arrow" becomes /images/arrow.gif while "tray.png" is used as given; a missing
		// resource gives null.
		if(name != null)
			return StockPane.class.getResource("/images/"+name
					+ (name.indexOf('.')==-1 ? ".gif" : ""));
		return null;
	}

	/**
	 * 为 true 时在提示文本中显示鼠标坐标
	 * @param debug the debug to set
	 */
	@Deprecated
	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	/**
	 * @return 为 true 时在提示文本中显示鼠标坐标
	 */
	@Deprecated
	public boolean isDebug()
	{
		return debug;
	}

	/**
	 * 
	 * @param colorString	颜色值，按 Integer.decode 解析
	 * @return				colorString==null ? null : new Color(Integer.decode(colorString).intValue())
	 */
	public static Color colorValue(String colorString)
	{
		// Integer.decode accepts "0xFF0000" or "#FF0000" for red; Color(int) uses only the low 24
		// bits and makes the color opaque. A malformed value throws NumberFormatException.
		return colorString == null ? null : new Color(Integer.decode(colorString).intValue());
	}

	/**
	 * 从一个包含若干个形内容如 <status code="2" angle="30.0"/> 的 Iterator 返回一个
	 * 将状态代码(Byte)与状态角度(Double)对应的 Map。如果有两个或更多的状态代码相同时只记录后面一种。
	 * @param statusNodes
	 * @return
	 */
	public static Map createAngleMap(Iterator statusNodes)
	{
		Map ret = new Hashtable();
		Element oneNode;
		while(statusNodes.hasNext())
		{
			oneNode = (Element)statusNodes.next();
			// A missing code or angle attribute, or a code outside the byte range, throws.
			ret.put(Byte.decode(oneNode.getAttributeValue("code")), Double.valueOf(oneNode.getAttributeValue("angle")));
		}
		return ret;
	}
	
	/**
	 * 保存当前从 &lt;icons&gt; 中读到的图标并放入 UIManager。
	 * @param iconsElement
	 */
	private void storeIcons(Element iconsElement)
	{
		if(iconsElement == null)
			return;
		Iterator icons = iconsElement.getChildren("icon");
		Element iconElement;
		URL imageURL;
		LazyIcon icon;
		int i = 1;
		Integer rgb;
		while(icons.hasNext())
		{
			iconElement = (Element)icons.next();
			// An icon whose image attribute is missing or names no resource is drawn from
			// direction, size and color instead.
			imageURL = getImageURL(iconElement.getAttributeValue("image"));
			if(imageURL == null)
			{
				icon = new LazyIcon(iconElement.getAttributeValue("direction"));
				icon.setSize(sizeValue(iconElement.getAttributeValue("size")));
				rgb = IntegerValue(iconElement.getAttributeValue("color"));
				if(rgb != null)
					icon.setColor(new Color(rgb.intValue()));
			}
			else
				icon = new LazyIcon(imageURL);
			// UIManager defaults are shared by the whole application, so a later icon with the
			// same name replaces an earlier one from any pane.
			UIManager.put(iconElement.getAttributeValue("name"), icon);
		}
	}

	/**
	 * 从 messageFetch 设定的快捷信息来源获得状态信息。
	 */
	protected JPopupMenu getContextMenuForShape(ShapeMaker sm, Point loc, JPopupMenu popForMaker)
	{
		// Without messageFetch, or for shapes that are not device makers, the menu passed in is
		// returned unchanged, possibly null.
		if(messageFetch == null
				|| !(sm instanceof DeviceMaker))
			return popForMaker;
		String msg = messageFetch.getHTMLFormattedMessageFor((DeviceMaker) sm);
		// A null or empty message adds nothing.
		if (msg != null && msg.length() != 0)
		{
			if(popForMaker == null)
				popForMaker = new JPopupMenu();
			else if(popForMaker.getComponentCount() > 0)
				popForMaker.addSeparator();
			JLabel lblDetail = new JLabel();

			lblDetail.setBackground(SystemColor.info);

			lblDetail.setText("<html>" + msg);
			Dimension ps = lblDetail.getPreferredSize();
			// 限制弹出内容的最大尺寸
			Dimension nw = ps.getSize();
			// Example: a label preferring 900 by 400 is capped to 700 by 400 and, since that
			// differs, is wrapped in a scroll pane of that size; a label within both limits is
			// added directly.
			if(ps.width > 700 || ps.height > 600)
				nw.setSize(Math.min(700, ps.width), Math.min(600, ps.height));
			if (ps.equals(nw))
				popForMaker.add(lblDetail);
			else
			{
				JScrollPane c = new JScrollPane(lblDetail);
				popForMaker.add(c);
				c.setPreferredSize(nw);
			}
			popForMaker.pack();
		}
		return popForMaker;
	}

	/**
	 * 为所有子形状设置双击接口对象。
	 * @param handler
	 */
	public void setDoubleClickHandler(DeviceDblClickHandler handler)
	{
		// Only shapes already added receive the handler, so it takes effect when called after
		// configureFromElement; shapes added later need another call.
		for(int i = getShapeMakerCnt() -1; i  >= 0; i--)
		{
			ShapeMaker sm = getShapeMaker(i);
			sm.setDblClickHandler(handler);
		}
	}

}
