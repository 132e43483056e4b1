package com.solrinix.stock;

import com.solrinix.image.ImageMaker;

import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;

/**
 * Draws an allocator (shuttle) at the point of its column on the horizontal path, moving it when
 * the column changes: its image, the container while it is loaded, the icons of its running and
 * of its fork direction, then error or warning icons.
 */
public class AllocatorMaker extends DeviceMaker {
	protected Path horizonalPath;
	private ImageMaker container;
	private DirectionPainter forwardIcon, backwardIcon, inwardIcon, outwardIcon;

	public void setHorizonalPath(Path horizonalPath) {
		this.horizonalPath = horizonalPath;
		locate();
	}

	/** Moves the maker to the path point of the column (the first one while it is unknown). */
	protected void locate() {
		if (horizonalPath != null)
			setLocation(horizonalPath.getPoint(Math.max(0, ((Allocator) device).getColumn())));
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if ("column" == evt.getPropertyName())
			locate();
		super.propertyChange(evt);
	}

	protected void paint(Graphics2D g2, int width, int height) {
		super.paint(g2, width, height);
		Allocator device = (Allocator) getDevice();
		if (device.isLoaded() && container != null)
			container.paint(g2);
		ElevatorMaker.drawDirection(g2, device.getDirection(), forwardIcon, backwardIcon);
		ElevatorMaker.drawDirection(g2, device.getForkDirection(), inwardIcon, outwardIcon);
		if (device.getErrorMsg() != null)
			paintErrorMsg(g2);
		if (device.getWarningMsg() != null)
			paintWarningMsg(g2);
	}

	public ImageMaker getContainer() {
		return container;
	}

	public void setContainer(ImageMaker container) {
		this.container = container;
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

	public DirectionPainter getInwardIcon() {
		return inwardIcon;
	}

	public void setInwardIcon(DirectionPainter inwardIcon) {
		this.inwardIcon = inwardIcon;
	}

	public DirectionPainter getOutwardIcon() {
		return outwardIcon;
	}

	public void setOutwardIcon(DirectionPainter outwardIcon) {
		this.outwardIcon = outwardIcon;
	}
}
