package com.solrinix.stock;

import java.awt.Point;
import java.util.Map;
import java.util.TreeMap;

/**
 * Maps an index (a column or a layer) to a point. Index i below the sample count gives sample i.
 * Past the samples, each index adds one step (stepX, stepY) to the last sample, or to (0,0) when
 * there are no samples; the step is rotated by the angle of the rotation whose startIndex is the
 * greatest one not above that index. Example: samples (100,50), stepX 20 and a rotation of 90 from
 * index 3 give index 2 = (140,50), index 3 = (140,70).
 */
public class Path {
	private final Point[] samples;
	private float stepX, stepY;
	/** startIndex -> angle in degrees */
	private final TreeMap<Integer, Float> rotations = new TreeMap<Integer, Float>();

	public Path(Point[] samples) {
		this.samples = samples;
	}

	public void setStepX(float stepX) {
		this.stepX = stepX;
	}

	public void setStepY(float stepY) {
		this.stepY = stepY;
	}

	/**
	 * From startIndex on, the step is rotated by deg degrees (clockwise on screen), until the next
	 * rotation's startIndex.
	 */
	public void addRotationAngle(int startIndex, float deg) {
		rotations.put(Integer.valueOf(startIndex), Float.valueOf(deg));
	}

	/**
	 * A new Point for the index, which must not be negative.
	 */
	public Point getPoint(int index) {
		int n = samples.length;
		if (index < n)
			return new Point(samples[index]);
		double x = n > 0 ? samples[n - 1].x : 0;
		double y = n > 0 ? samples[n - 1].y : 0;
		for (int i = n; i <= index; i++) {
			Map.Entry<Integer, Float> r = rotations.floorEntry(Integer.valueOf(i));
			double a = r == null ? 0 : Math.toRadians(r.getValue().doubleValue());
			x += stepX * Math.cos(a) - stepY * Math.sin(a);
			y += stepX * Math.sin(a) + stepY * Math.cos(a);
		}
		return new Point((int) Math.round(x), (int) Math.round(y));
	}
}
