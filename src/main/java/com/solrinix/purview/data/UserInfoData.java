package com.solrinix.purview.data;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A user's record as a map of named values, null values allowed. single holds the record of the
 * user logged in.
 */
public class UserInfoData implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The logged-in user's record, set by a successful login. */
	public static UserInfoData single;

	private final HashMap<String, Object> values = new HashMap<String, Object>();

	public String getYhm() {
		return getString("yhm");
	}

	public void setYhm(String yhm) {
		put("yhm", yhm);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	/** The value as text, or null when it is missing. */
	public String getString(String key) {
		Object v = values.get(key);
		return v == null ? null : v.toString();
	}
}
