package com.ralvolor.mcs.data;

import java.io.Serializable;

/**
 * A database column of the ERP interface table: its caption and its column name.
 */
public class DbField implements Serializable {
	private final String name;
	private final String code;

	public DbField(String name, String code) {
		this.name = name;
		this.code = code;
	}

	/** The caption. */
	public String getName() {
		return name;
	}

	/** The column name. */
	public String getCode() {
		return code;
	}
}
