/*
 * Holds a chain conveyor's state as bound properties: each setter stores the new value, then fires
 * a change event with the old and new values, so listeners of the device can redraw.
 */
package com.solrinix.stock;

/**
 * A chain conveyor: online state, a tray at its front or back end, and the running direction
 * (TRUE forward, FALSE backward, null standing).
 */
public class Chain extends Device {
	private boolean online;
	private boolean availAhead;
	private boolean availBack;
	private Boolean direction;

	public Chain(String id) {
		super(id);
	}

	/**
	 * Copies through the setters, not the fields, so this object's listeners get an event for each
	 * value; d must be a Chain or the cast throws.
	 */
	public void copyFieldFrom(Device d) {
		super.copyFieldFrom(d);
		Chain c = (Chain) d;
		setOnline(c.online);
		setAvailAhead(c.availAhead);
		setAvailBack(c.availBack);
		setDirection(c.direction);
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean v) {
		boolean old = online;
		online = v;
		firePropertyChange("online", old, v);
	}

	public boolean isAvailAhead() {
		return availAhead;
	}

	public void setAvailAhead(boolean v) {
		boolean old = availAhead;
		availAhead = v;
		firePropertyChange("availAhead", old, v);
	}

	public boolean isAvailBack() {
		return availBack;
	}

	public void setAvailBack(boolean v) {
		boolean old = availBack;
		availBack = v;
		firePropertyChange("availBack", old, v);
	}

	public Boolean getDirection() {
		return direction;
	}

	public void setDirection(Boolean v) {
		Boolean old = direction;
		direction = v;
		firePropertyChange("direction", old, v);
	}
}
