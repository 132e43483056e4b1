package com.solrinix.stock;

import com.solrinix.image.ImageMaker;

import java.awt.Graphics2D;

/**
 * Draws an elevator on top of its base image: the tray while it is loaded, the icon of its
 * horizontal and of its vertical direction, then error or warning icons. Null icons or tray are
 * skipped.
 */
public class ElevatorMaker extends DeviceMaker {
	private DirectionPainter forwardIcon, backwardIcon, upwardIcon, downwardIcon;
	private ImageMaker trayMaker;

	protected void paint(Graphics2D g2, int width, int height) {
		super.paint(g2, width, height);
		Elevator device = (Elevator) getDevice();
		if (device.isLoaded() && trayMaker != null)
			trayMaker.paint(g2);
		// TRUE picks forward (up), FALSE backward (down); null draws nothing.
		drawDirection(g2, device.getDirection(), forwardIcon, backwardIcon);
		drawDirection(g2, device.getYDirection(), upwardIcon, downwardIcon);
		if (device.getErrorMsg() != null)
			paintErrorMsg(g2);
		if (device.getWarningMsg() != null)
			paintWarningMsg(g2);
	}

	static void drawDirection(Graphics2D g2, Boolean direction, DirectionPainter ifTrue, DirectionPainter ifFalse) {
		DirectionPainter p = direction == null ? null : direction.booleanValue() ? ifTrue : ifFalse;
		if (p != null)
			p.drawDirection(g2, 0, 0, 1);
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

	public ImageMaker getTrayMaker() {
		return trayMaker;
	}

	public void setTrayMaker(ImageMaker trayMaker) {
		this.trayMaker = trayMaker;
	}
}
