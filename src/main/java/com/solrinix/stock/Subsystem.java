package com.solrinix.stock;

/**
 * A third-party subsystem drawn as one image; its own state is only whether it is online.
 */
public class Subsystem extends Device {
	private boolean online;

	public Subsystem(String id) {
		super(id);
	}

	public void copyFieldFrom(Device d) {
		super.copyFieldFrom(d);
		setOnline(((Subsystem) d).online);
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean v) {
		boolean old = online;
		online = v;
		firePropertyChange("online", old, v);
	}
}
