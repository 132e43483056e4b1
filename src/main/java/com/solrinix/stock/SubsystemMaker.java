package com.solrinix.stock;

import java.awt.Color;
import java.awt.Graphics2D;
import java.net.URL;

/**
 * Draws a third-party subsystem as its image, with the online marker of ChainMaker and the error or
 * warning icons.
 */
public class SubsystemMaker extends DeviceMaker {
	public SubsystemMaker(URL im) {
		super(im);
	}

	protected void paint(Graphics2D g2, int width, int height) {
		super.paint(g2, width, height);
		Subsystem device = (Subsystem) getDevice();
		if (device.isOnline()) {
			Color oldColor = g2.getColor();
			g2.setColor(Color.green);
			g2.fillRect(0, 0, Math.min(width, 8), Math.min(height, 8));
			g2.setColor(oldColor);
		}
		if (device.getErrorMsg() != null)
			paintErrorMsg(g2);
		if (device.getWarningMsg() != null)
			paintWarningMsg(g2);
	}
}
