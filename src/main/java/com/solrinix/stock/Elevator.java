package com.solrinix.stock;

/**
 * An elevator (lifting conveyor): horizontal running direction (TRUE forward, FALSE backward),
 * vertical direction (TRUE up, FALSE down), null meaning standing, and whether it carries a tray.
 */
public class Elevator extends Device {
	private Boolean direction;
	private Boolean yDirection;
	private boolean loaded;

	public Elevator(String id) {
		super(id);
	}

	public void copyFieldFrom(Device d) {
		super.copyFieldFrom(d);
		Elevator e = (Elevator) d;
		setDirection(e.direction);
		setYDirection(e.yDirection);
		setLoaded(e.loaded);
	}

	public Boolean getDirection() {
		return direction;
	}

	public void setDirection(Boolean v) {
		Boolean old = direction;
		direction = v;
		firePropertyChange("direction", old, v);
	}

	public Boolean getYDirection() {
		return yDirection;
	}

	public void setYDirection(Boolean v) {
		Boolean old = yDirection;
		yDirection = v;
		firePropertyChange("yDirection", old, v);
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
