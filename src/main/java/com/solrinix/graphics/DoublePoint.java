package com.solrinix.graphics;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * A point with double coordinates that can be moved by an offset.
 */
public class DoublePoint extends Point2D.Double implements Serializable {
	public DoublePoint(double x, double y) {
		super(x, y);
	}

	public void translate(double dx, double dy) {
		setLocation(x + dx, y + dy);
	}
}
