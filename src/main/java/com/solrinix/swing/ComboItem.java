package com.solrinix.swing;

/**
 * An id with the name shown for it. toString is the name, so plain renderers show the name; getId
 * returns the stored reference itself, which callers compare by identity.
 */
public class ComboItem {
	private Object id;
	private Object name;

	public ComboItem(Object id, Object name) {
		this.id = id;
		this.name = name;
	}

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	public Object getName() {
		return name;
	}

	public void setName(Object name) {
		this.name = name;
	}

	public String toString() {
		return String.valueOf(name);
	}
}
