package com.solrinix.stock;

/**
 * A single-depth allocator (shuttle) moving along its horizontal path: column is its position
 * (negative = unknown), direction TRUE forward / FALSE backward, forkDirection TRUE taking in /
 * FALSE sending out (null = standing for both), loaded = carries a tray.
 */
public class Allocator extends Device {
	private int column = -1;
	private Boolean direction;
	private Boolean forkDirection;
	private boolean loaded;

	public Allocator(String id) {
		super(id);
	}

	public void copyFieldFrom(Device d) {
		super.copyFieldFrom(d);
		Allocator a = (Allocator) d;
		setColumn(a.column);
		setDirection(a.direction);
		setForkDirection(a.forkDirection);
		setLoaded(a.loaded);
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int v) {
		int old = column;
		column = v;
		firePropertyChange("column", old, v);
	}

	public Boolean getDirection() {
		return direction;
	}

	public void setDirection(Boolean v) {
		Boolean old = direction;
		direction = v;
		firePropertyChange("direction", old, v);
	}

	public Boolean getForkDirection() {
		return forkDirection;
	}

	public void setForkDirection(Boolean v) {
		Boolean old = forkDirection;
		forkDirection = v;
		firePropertyChange("forkDirection", old, v);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean v) {
		boolean old = loaded;
		loaded = v;
		firePropertyChange("loaded", old, v);
	}
}
