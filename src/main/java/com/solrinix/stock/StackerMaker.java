package com.solrinix.stock;

import com.solrinix.image.ImageMaker;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.UIManager;

/**
 * Draws a stacker where its column and layer put it; it is never given a location or size. The
 * anchor is the horizontal path's point of the column. The image, the down view and the face view
 * have their top-left corner on the anchor, the lift image is moved from the anchor by the vertical
 * path's point of the layer, and the range is the union of them all. The down view container and
 * the direction icons are placed relative to the anchor, the face view container relative to the
 * lift; the containers are always drawn, as the Stacker has no load state. StockPane computes
 * their keyword locations (center, left...) against the range at column 0 and layer 0, so there
 * no part should lie left of or above the anchor. With paintForkDirection, the fork movement
 * (zDirection, as on the stacker card) is shown by the "fork_left2"/"fork_right2" icon in the
 * middle of the range. An unknown (negative) column or layer counts as 0.
 */
public class StackerMaker extends DeviceMaker {
	public boolean paintForkDirection;
	private URL downViewImageURL, faceViewImageURL, liftImageURL;
	private Path horizonalPath, verticalPath;
	private ImageMaker downViewContainer, faceViewContainer;
	private DirectionPainter forwardIcon, backwardIcon, upwardIcon, downwardIcon;
	private final Point anchor = new Point(), lift = new Point();

	/**
	 * Recomputes the anchor, the lift offset and the range (in place) from the stacker's column and
	 * layer; unknown values count as 0. Runs when a path is set (after the images, as StockPane sets
	 * them) and when the column or layer changes.
	 */
	private void locate() {
		Stacker s = (Stacker) device;
		anchor.setLocation(horizonalPath == null ? new Point() : horizonalPath.getPoint(Math.max(0, s.getColumn())));
		lift.setLocation(verticalPath == null ? new Point() : verticalPath.getPoint(Math.max(0, s.getLayer())));
		Rectangle r = new Rectangle(anchor);
		r = union(r, getImageURL(), anchor.x, anchor.y);
		r = union(r, downViewImageURL, anchor.x, anchor.y);
		r = union(r, faceViewImageURL, anchor.x, anchor.y);
		r = union(r, liftImageURL, anchor.x + lift.x, anchor.y + lift.y);
		range.setBounds(r);
	}

	private static Rectangle union(Rectangle r, URL url, int x, int y) {
		Image im = ImageMaker.getCachedImage(url);
		if (im == null)
			return r;
		Rectangle imageBounds = new Rectangle(x, y, im.getWidth(null), im.getHeight(null));
		return r.isEmpty() ? imageBounds : r.union(imageBounds);
	}

	/**
	 * Marks both the old and the new range dirty, as a change of column or layer moves the stacker.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		Rectangle old = new Rectangle(range);
		if ("column" == evt.getPropertyName() || "layer" == evt.getPropertyName())
			locate();
		super.propertyChange(evt);
		JComponent owner = getOwner();
		if (owner != null)
			RepaintManager.currentManager(owner).addDirtyRegion(owner, old.x, old.y, old.width + 1, old.height + 1);
	}

	protected void paint(Graphics2D g2, int width, int height) {
		Stacker s = (Stacker) getDevice();
		int dx = anchor.x - range.x, dy = anchor.y - range.y;
		g2.translate(dx, dy);
		drawImage(g2, getImageURL(), 0, 0);
		drawImage(g2, downViewImageURL, 0, 0);
		if (downViewContainer != null)
			downViewContainer.paint(g2);
		drawImage(g2, faceViewImageURL, 0, 0);
		drawImage(g2, liftImageURL, lift.x, lift.y);
		if (faceViewContainer != null) {
			g2.translate(lift.x, lift.y);
			faceViewContainer.paint(g2);
			g2.translate(-lift.x, -lift.y);
		}
		ElevatorMaker.drawDirection(g2, s.getDirection(), forwardIcon, backwardIcon);
		ElevatorMaker.drawDirection(g2, s.getYDirection(), upwardIcon, downwardIcon);
		g2.translate(-dx, -dy);
		if (paintForkDirection) {
			// 1 and 8 move the fork right, 2 and 4 left, as on the stacker card.
			int z = s.getZDirection() & 0x0F;
			Icon ic = z == 1 || z == 8 ? UIManager.getIcon("fork_right2") : z == 2 || z == 4 ? UIManager.getIcon("fork_left2") : null;
			if (ic != null)
				ic.paintIcon(getOwner(), g2, (width - ic.getIconWidth()) / 2, (height - ic.getIconHeight()) / 2);
		}
		if (s.getErrorMsg() != null)
			paintErrorMsg(g2);
		if (s.getWarningMsg() != null)
			paintWarningMsg(g2);
	}

	private void drawImage(Graphics2D g2, URL url, int x, int y) {
		Image im = ImageMaker.getCachedImage(url);
		if (im != null)
			g2.drawImage(im, x, y, getOwner());
	}

	/**
	 * The stacker is drawn on the first line's path: the Stacker does not tell which line it serves.
	 */
	public void addHorizonalPath(Integer lineNo, Path path) {
		if (horizonalPath == null)
			horizonalPath = path;
		locate();
	}

	public Path getHorizonalPath() {
		return horizonalPath;
	}

	public void setHorizonalPath(Path horizonalPath) {
		this.horizonalPath = horizonalPath;
		locate();
	}

	public Path getVerticalPath() {
		return verticalPath;
	}

	public void setVerticalPath(Path verticalPath) {
		this.verticalPath = verticalPath;
		locate();
	}

	public URL getDownViewImageURL() {
		return downViewImageURL;
	}

	public void setDownViewImageURL(URL downViewImageURL) {
		this.downViewImageURL = downViewImageURL;
	}

	public URL getFaceViewImageURL() {
		return faceViewImageURL;
	}

	public void setFaceViewImageURL(URL faceViewImageURL) {
		this.faceViewImageURL = faceViewImageURL;
	}

	public URL getLiftImageURL() {
		return liftImageURL;
	}

	public void setLiftImageURL(URL liftImageURL) {
		this.liftImageURL = liftImageURL;
	}

	public ImageMaker getDownViewContainer() {
		return downViewContainer;
	}

	public void setDownViewContainer(ImageMaker downViewContainer) {
		this.downViewContainer = downViewContainer;
	}

	public ImageMaker getFaceViewContainer() {
		return faceViewContainer;
	}

	public void setFaceViewContainer(ImageMaker faceViewContainer) {
		this.faceViewContainer = faceViewContainer;
	}

	public DirectionPainter getForwardIcon() {
		return forwardIcon;
	}

	public void setForwardIcon(DirectionPainter forwardIcon) {
		this.forwardIcon = forwardIcon;
	}

	public DirectionPainter getBackwardIcon() {
		return backwardIcon;
	}

	public void setBackwardIcon(DirectionPainter backwardIcon) {
		this.backwardIcon = backwardIcon;
	}

	public DirectionPainter getUpwardIcon() {
		return upwardIcon;
	}

	public void setUpwardIcon(DirectionPainter upwardIcon) {
		this.upwardIcon = upwardIcon;
	}

	public DirectionPainter getDownwardIcon() {
		return downwardIcon;
	}

	public void setDownwardIcon(DirectionPainter downwardIcon) {
		this.downwardIcon = downwardIcon;
	}
}
