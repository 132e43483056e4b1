package com.solrinix.purview.data;

import java.util.Objects;

/**
 * A user group as an item of the group lists in the user dialog: equal by code, shown by name.
 */
public class UserGroup extends YHZXX {
	private static final long serialVersionUID = 1L;

	public boolean equals(Object o) {
		return o instanceof UserGroup && Objects.equals(getYhzbm(), ((UserGroup) o).getYhzbm());
	}

	public int hashCode() {
		return Objects.hashCode(getYhzbm());
	}

	public String toString() {
		return getYhzmc();
	}
}
