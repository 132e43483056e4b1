/*
 * A ShapeMaker whose shape is a bitmap loaded from a URL rather than a path of points. Images come
 * from a static per-URL cache and are waited for synchronously through one shared MediaTracker,
 * and the image's pixel size becomes the size of the inherited range. The range location plus an
 * optional rotation in degrees give an outline that is used for hit testing, intersection,
 * selection drawing and the four cached corner control points. Moves are limited by the two
 * translatable flags, and point edits, setRange, setBounds and setPoints are refused.
 */
package com.solrinix.image;

import com.solrinix.graphics.DoublePoint;
import com.solrinix.graphics.ShapeMaker;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

/**
 * Construit une image comme contour.
 **/
public class ImageMaker extends ShapeMaker
{
	private URL imageURL;
	/**
	 * Being transient, the image is null after deserialization, and the next paint reloads it from
	 * imageURL through the cache.
	 */
	private transient Image image;
	/**
	 * Each flag allows movement along one axis, and the maker counts as movable if either flag is
	 * set.
	 */
	protected boolean xTranslatable;
	protected boolean yTranslatable;

	//Cache des images par URL
	private static Map cachedImage = new Hashtable();
	/**
	 * Shared by all instances, created on first load, and also used as the lock that serializes
	 * loads.
	 */
	private static MediaTracker tracker;
	
	/**
	 * Angle in degrees; null or 0 means not rotated.
	 */
	private Double rotationAngle;
	/**
	 * Outline of the rotated image in pane coordinates, or null when not rotated. When set, it
	 * replaces range in contains, intersects and getRange.
	 */
	private Shape bounds;
	
	public ImageMaker(URL imageURL)
	{	this.imageURL = imageURL; }

	/**
	 * On ne travaille qu'avec les images.
	 **/
	public void setRange(@SuppressWarnings("unused") Rectangle r)
	{	throw new UnsupportedOperationException(); }

	/**
	 * On ne travaille qu'avec les images.
	 **/
	public Shape makeShape(@SuppressWarnings("unused") DoublePoint[] points)
	{	return null; }

	/* (non-Javadoc)
	 * @see com.solrinix.graphics.ShapeMaker#translate(double, double)
	 */
	public boolean translate(double xOffset, double yOffset)
	{
		Rectangle old = range;
		// Offsets are truncated toward zero, so 2.7 moves 2 pixels and 0.9 moves none. When
		// neither axis changes, false is returned and ShapePane keeps its old anchor.
		int newX = old.x, newY = old.y;
		if (isXTranslatable())
			newX += (int) xOffset;
		if (isYTranslatable())
			newY += (int) yOffset;
		if (newX == old.x && newY == old.y) return false;
		setLocation(newX, newY);
		return true;
	}
	
	public boolean refreshPoint(@SuppressWarnings("unused") int indx, @SuppressWarnings("unused") DoublePoint newPoint)
	{	return false; }
	
	/* (non-Javadoc)
	 * @see com.solrinix.graphics.ShapeMaker#paint(java.awt.Graphics2D)
	 */
	public void paint(Graphics2D g2)
	{
		Rectangle r = range;
		int width = r.width, height = r.height;
		// A zero width means the image is not loaded yet. Loading resizes range, which is the same
		// object as r, and then the size is read again.
		if (width == 0)
		{
			loadImage();
			width = range.width;
			height = range.height;
			if (width == 0 || height == 0) return;
		}
		
		int x = r.x, y = r.y;
		// The image is drawn at the origin after translating, so any rotation pivots on its
		// top-left corner.
		g2.translate(x, y);
		// The angle is converted from degrees to radians for Graphics2D.rotate.
		double theta = rotationAngle == null ? 0
			: rotationAngle.doubleValue() * 0.017453292519943295;
		boolean rotated = false;
		if (theta != 0)
		{
			g2.rotate(theta);
			rotated = true;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		}
		paint(g2, width, height);
		// The rotation and translation are undone so the selection outline is drawn in pane
		// coordinates.
		if (rotated)
			g2.rotate(-theta);
		g2.translate(-x, -y);
		if (isSelected())
		{
			if (bounds != null)
				g2.draw(bounds);
			else
				g2.drawRect(r.x, r.y, r.width - 1, r.height - 1);
		}
		if (rotated)
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	protected void paint(Graphics2D g2, @SuppressWarnings("unused") int width, @SuppressWarnings("unused") int height)
	{
		Image im = image;
		if (im == null)
		{
			URL imageURL = this.imageURL;
			if (imageURL != null)
				setImage(im = getCachedImage(imageURL));
		}
		if (im != null)
		{
			// Only the part of the image inside the clip is copied, with identical source and
			// destination corners for a 1:1 copy. For example, a clip spanning x 10 to 60 over an
			// image 40 wide copies x 10 to 40.
			Rectangle clip = g2.getClipBounds().intersection(new Rectangle(0, 0, im.getWidth(null), im.getHeight(null)));
			int x = clip.x, y = clip.y;
			int x2 = x + clip.width, y2 = y + clip.height;			
			g2.drawImage(im, x, y, x2, y2, x, y, x2, y2, getOwner());
		}
	}
	
	public void loadImage()
	{
		URL imageURL = getImageURL();
		if (imageURL != null) setImage(getCachedImage(imageURL));
	}
	
	public static Image getCachedImage(URL imageURL)
	{
		if (imageURL == null) return null;
		// A URL that fails to load is reported as null and is not cached, so each later call
		// retries it.
		Image im = (Image) cachedImage.get(imageURL);
		if (im == null)
		{
			// Toolkit.getImage returns before the pixels arrive, so loadImage blocks until loading
			// has finished.
			im = Toolkit.getDefaultToolkit().getImage(imageURL);
			if (im != null)
			{
				loadImage(im);
				if (im.getWidth(null) < 0 || im.getHeight(null) < 0) return null;
				cachedImage.put(imageURL, im);
			}
		}
		return im;
	}
	
	public static void loadImage(Image image)
	{
		if (tracker == null) tracker = new MediaTracker(new Component(){});
		synchronized (tracker)
		{
			// Every image uses ID 0, and the lock keeps just one image in the tracker at a time.
			// The wait has no time limit, and an interruption ends it silently.
			tracker.addImage(image, 0);
			try { tracker.waitForID(0, 0); } catch (InterruptedException e) {}
			tracker.statusID(0, false);
			// Removing the image afterwards stops the tracker from holding a reference to it.
			tracker.removeImage(image, 0);
		}
	}
	
	public void setImage(Image im)
	{
		image = im;
		// The range takes the image's size and the outline is recomputed; a null image leaves the
		// size unchanged.
		setSizeFromImage(im);
	}

	public Image getImage()
	{
		if (image == null) loadImage();
		return image;
	}
	
	private void setSizeFromImage(Image im)
	{
		if (im == null) return;
		range.setSize(im.getWidth(null), im.getHeight(null));
		refreshArea(range, rotationAngle);
	}
	
	public void setXTranslatable(boolean xTranslatable)
	{	this.xTranslatable = xTranslatable; }
	
	public boolean isXTranslatable()
	{	return xTranslatable; }
	
	public void setYTranslatable(boolean yTranslatable)
	{	this.yTranslatable = yTranslatable; }
	
	public boolean isYTranslatable()
	{	return yTranslatable; }

	public boolean isMovable()
	{	return xTranslatable || yTranslatable; }
	
	public void setImageURL(URL imageURL)
	{	this.imageURL = imageURL; }
	
	public URL getImageURL()
	{	return imageURL; }

	public void setLocation(int x, int y)
	{
		Rectangle dirtyArea;
		JComponent owner = getOwner(); 
		if (owner != null)
		{
			// Old and new areas are marked dirty with a one-pixel margin. For example, a range of
			// (10,10,20,20) dirties (9,9,22,22).
			dirtyArea = getRange();
			RepaintManager rmgr = RepaintManager.currentManager(owner);
			rmgr.addDirtyRegion(owner, dirtyArea.x - 1, dirtyArea.y - 1,
				dirtyArea.width + 2, dirtyArea.height + 2);
		}
		range.x = x;
		range.y = y;
		refreshArea(range, rotationAngle);
		if (owner != null)
		{
			dirtyArea = getRange();
			RepaintManager rmgr = RepaintManager.currentManager(owner);
			rmgr.addDirtyRegion(owner, dirtyArea.x - 1, dirtyArea.y - 1,
				dirtyArea.width + 2, dirtyArea.height + 2);
		}
	}

	public void setLocation(Point topLeftPoint, Double angle)
	{
		JComponent owner = getOwner();
		Rectangle dirtyArea = null;
		if (owner != null)
			// save old value to repaint zone
			dirtyArea = (Rectangle) getRange().clone();
		range.setLocation(topLeftPoint);
		this.rotationAngle = angle;
		refreshArea(range, angle);
		if (owner == null) return;
		owner.repaint(dirtyArea.x - 1, dirtyArea.y - 1, dirtyArea.width + 2,
			dirtyArea.height + 2);
		dirtyArea = getRange();
		owner.repaint(dirtyArea.x - 1, dirtyArea.y - 1, dirtyArea.width + 2,
			dirtyArea.height + 2);
	}
	
	private void refreshArea(Rectangle r, Double angle)
	{
		double alpha;
		if (angle == null || (alpha = angle.doubleValue()) == 0)
		{
			bounds = null;
		}
		else if (alpha == 180 || alpha == -180)
		{
			bounds = new Rectangle(r.x - r.width, r.y - r.height, r.width, r.height);
		}
		else if (alpha == -90 || alpha == 270)
		{
			// A -90 or 270 degree turn puts the image above the corner, with width and height
			// swapped.
			bounds = new Rectangle(r.x, r.y - r.width, r.height, r.width);
		}
		else if (alpha == 90 || alpha == -270)
		{
			// A 90 or -270 degree turn puts the image left of the corner, with width and height
			// swapped.
			bounds = new Rectangle(r.x - r.height, r.y, r.height, r.width);
		}
		else
		{
			final double convert = 0.017453292519943295;
			alpha *= convert;
			double tempAlpha;
			double len;
			double x0 = r.x, y0 = r.y;
			double width = r.width, height = r.height;
			if (width == 0)
			{
				bounds = null;
				cache4points();
				return;
			}
			// Corners for other angles: (x1,y1) ends the top edge, and (x2,y2) lies along the
			// diagonal at alpha plus atan(height/width). For example, a 10×10 image at 45 degrees
			// gives (7,7) and (0,14.14).
			tempAlpha = alpha;
			len = width;
			double x1 = ((int) (len * Math.cos(tempAlpha))) + x0;
			double y1 = ((int) (len * Math.sin(tempAlpha))) + y0;
			tempAlpha = alpha + Math.atan(height / width);
			len = Math.sqrt(width * width + height * height);
			double x2 = (len * Math.cos(tempAlpha)) + x0;
			double y2 = (len * Math.sin(tempAlpha)) + y0;
			// (x3,y3) ends the left edge, at 90 degrees past alpha.
			tempAlpha = alpha + (90 * convert);
			len = height;
			double x3 = (height * Math.cos(tempAlpha)) + x0;
			double y3 = (height * Math.sin(tempAlpha)) + y0;
			GeneralPath path = new GeneralPath();
			path.moveTo(x0, y0);
			path.lineTo(x1, y1);
			path.lineTo(x2, y2);
			path.lineTo(x3, y3);
			path.lineTo(x0, y0);
			path.closePath();
			bounds = path;
		}
		// Corner points are rebuilt from getRange, which is the outline's bounding box when the
		// image is rotated.
		cache4points();
	}
	
	public boolean contains(Point p)
	{
		if (p == null) return false;
		if ((bounds == null) ? range.contains(p) : bounds.contains(p))	return true;
		return false;
	}
	
	@Override
	public Rectangle getRange()
	{
		Rectangle ret;
		// When rotated, a new bounding box is returned on every call. Otherwise the range field
		// itself is returned, not a copy, and a zero width triggers loading first.
		if (bounds != null)
			ret = bounds.getBounds();
		else
		{
			ret = range;
			if (ret.width == 0) loadImage();
		}
		return ret;
	}

	public boolean intersects(Rectangle2D rect)
	{
		// When hasNotSetBounds() is true, the image counts as intersecting any rectangle.
		if (! hasNotSetBounds() &&
			(bounds == null ? ! range.intersects(rect) : ! bounds.intersects(rect)))
			return false;
		return true;
	}
	
	public int findControlPointUnder(Point p)
	{
		// Corner points are rebuilt on demand after setSize has cleared them.
		if (points == null) cache4points();
		return super.findControlPointUnder(p);
	}

	// Les points de contrôle d'une image ne sont jamais sélectionnés.
	public void setSelectedPoint(@SuppressWarnings("unused") int indx)
	{	}

	private void cache4points()
	{
		// Corners run top-left, top-right, bottom-right, bottom-left and are stored in the
		// inherited points field.
		Rectangle r = getRange();
		int x = r.x, y = r.y;
		DoublePoint[] ps = new DoublePoint[4];
		ps[0] = new DoublePoint(x, y);
		ps[1] = new DoublePoint(x + r.width, y);
		ps[2] = new DoublePoint(x + r.width, y + r.height);
		ps[3] = new DoublePoint(x, y + r.height);
		points = ps;
	}
	
	public void setSize(int w, int h)
	{
		range.setSize(w, h);
		refreshArea(range, rotationAngle);
		// Drops the corners that refreshArea has just rebuilt; they are rebuilt lazily on the next
		// hit test.
		points = null;
	}
	
	public void setSize(Dimension size)
	{ setSize(size.width, size.height); }

	public void setBounds(@SuppressWarnings("unused") double x, @SuppressWarnings("unused") double y, @SuppressWarnings("unused") double w, @SuppressWarnings("unused") double h)
	{
		throw new UnsupportedOperationException();
	}
	
	public void setPoints(@SuppressWarnings("unused") DoublePoint[] newPoints)
	{
		throw new UnsupportedOperationException();
	}
}
