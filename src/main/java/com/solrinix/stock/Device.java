package com.solrinix.stock;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Objects;

/**
 * State of one device, identified by its ID. The server sends fresh copies; copyFieldFrom moves
 * their state into the client's instance and fires a PropertyChangeEvent for each field that
 * changed. Property names are literal strings, as listeners compare them with ==.
 */
public abstract class Device implements Serializable {
	private final String id;
	private String errorMsg;
	private String warningMsg;
	private String info;
	private transient PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	protected Device(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String v) {
		String old = errorMsg;
		errorMsg = v;
		firePropertyChange("errorMsg", old, v);
	}

	public String getWarningMsg() {
		return warningMsg;
	}

	public void setWarningMsg(String v) {
		String old = warningMsg;
		warningMsg = v;
		firePropertyChange("warningMsg", old, v);
	}

	/** Text painted on the device's drawing; null paints none. */
	public String getInfo() {
		return info;
	}

	public void setInfo(String v) {
		String old = info;
		info = v;
		firePropertyChange("info", old, v);
	}

	/**
	 * Copies the state of d (same class) into this device; subclasses copy their own fields after
	 * calling this. Each setter fires its change when the value differs.
	 */
	public void copyFieldFrom(Device d) {
		setErrorMsg(d.errorMsg);
		setWarningMsg(d.warningMsg);
		setInfo(d.info);
	}

	/** Fires only when the values differ; two nulls count as equal. */
	protected void firePropertyChange(String name, Object old, Object v) {
		if (!Objects.equals(old, v)) {
			pcs.firePropertyChange(name, old, v);
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		pcs.addPropertyChangeListener(l);
	}

	public void addPropertyChangeListener(String name, PropertyChangeListener l) {
		pcs.addPropertyChangeListener(name, l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		pcs.removePropertyChangeListener(l);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		pcs = new PropertyChangeSupport(this);
	}

	public boolean equals(Object o) {
		return o instanceof Device && id.equals(((Device) o).id);
	}

	public int hashCode() {
		return id.hashCode();
	}
}
