package com.solrinix.stock;

import com.solrinix.image.ImageMaker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.net.URL;

import javax.swing.Icon;

/**
 * An icon that is either an image, loaded (through ImageMaker's cache) only when it is first
 * measured or painted, or an arrow pointing "left", "right", "up" or "down", filled with the
 * colour (black by default) over the size (12x12 by default). An image icon with a size is
 * stretched to it.
 */
public class LazyIcon implements Icon {
	/** An arrow pointing right, in 1/20ths of the width and height: a shaft and a head. */
	private static final int[] ARROW_U = {0, 10, 10, 20, 10, 10, 0};
	private static final int[] ARROW_V = {7, 7, 0, 10, 20, 13, 13};

	private final String direction;
	private final URL imageURL;
	private Image image;
	private Dimension size;
	private Color color = Color.black;

	public LazyIcon(String direction) {
		this.direction = direction;
		this.imageURL = null;
	}

	public LazyIcon(URL imageURL) {
		this.direction = null;
		this.imageURL = imageURL;
	}

	/**
	 * Null gives back the default size: the image's own, or 12x12 for an arrow.
	 */
	public void setSize(Dimension size) {
		this.size = size;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	private Image getImage() {
		if (image == null && imageURL != null)
			image = ImageMaker.getCachedImage(imageURL);
		return image;
	}

	public int getIconWidth() {
		if (size != null)
			return size.width;
		Image im = getImage();
		return im != null ? im.getWidth(null) : imageURL != null ? 0 : 12;
	}

	public int getIconHeight() {
		if (size != null)
			return size.height;
		Image im = getImage();
		return im != null ? im.getHeight(null) : imageURL != null ? 0 : 12;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		int w = getIconWidth(), h = getIconHeight();
		if (imageURL != null) {
			Image im = getImage();
			if (im != null)
				g.drawImage(im, x, y, w, h, c);
			return;
		}
		Polygon p = new Polygon();
		for (int i = 0; i < ARROW_U.length; i++) {
			int u = ARROW_U[i], v = ARROW_V[i];
			// The right-pointing arrow is mirrored for "left" and turned for "up" and "down".
			if ("left".equals(direction))
				u = 20 - u;
			else if ("down".equals(direction)) {
				u = ARROW_V[i];
				v = ARROW_U[i];
			} else if ("up".equals(direction)) {
				u = ARROW_V[i];
				v = 20 - ARROW_U[i];
			} else if (!"right".equals(direction))
				return;
			p.addPoint(x + u * w / 20, y + v * h / 20);
		}
		Color old = g.getColor();
		g.setColor(color);
		g.fillPolygon(p);
		g.setColor(old);
	}
}
