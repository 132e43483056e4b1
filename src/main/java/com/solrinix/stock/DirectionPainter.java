package com.solrinix.stock;

import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Paints the icon registered in UIManager under iconName (see StockPane's &lt;icons&gt;) at a location
 * relative to the range of the maker that owns it.
 */
public class DirectionPainter {
	private final String iconName;
	private final Point location = new Point();

	public DirectionPainter(String iconName) {
		this.iconName = iconName;
	}

	/**
	 * Looked up on every call, so icons registered later are found. Null when none is registered.
	 */
	public Icon getIcon() {
		return UIManager.getIcon(iconName);
	}

	/**
	 * The point is copied: callers pass a Point they keep changing.
	 */
	public void setLocation(Point p) {
		location.setLocation(p);
	}

	/**
	 * Paints the icon at the location moved by (dx, dy) on g2, whose origin is the maker's range,
	 * enlarged by scale around that point. Nothing is painted without an icon.
	 */
	public void drawDirection(Graphics2D g2, int dx, int dy, double scale) {
		Icon ic = getIcon();
		if (ic == null)
			return;
		int x = location.x + dx, y = location.y + dy;
		g2.translate(x, y);
		g2.scale(scale, scale);
		ic.paintIcon(null, g2, 0, 0);
		g2.scale(1 / scale, 1 / scale);
		g2.translate(-x, -y);
	}
}
