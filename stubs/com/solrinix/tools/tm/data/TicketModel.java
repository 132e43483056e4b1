package com.solrinix.tools.tm.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's report tool, which is not to be had: the data of one ticket: named
 * texts (e.g. "title") and columns of values, each kept in the order added.
 */
public class TicketModel {
	private final Map textData = new LinkedHashMap();
	private final Map columnValues = new LinkedHashMap();
	private String printJobName;

	public void setTextData(String name, String text) {
		textData.put(name, text);
	}

	/** @return name → text */
	public Map getTextData() {
		return textData;
	}

	/** Appends a value to the named column. */
	public void addColumnValue(String column, String value) {
		List values = (List) columnValues.get(column);
		if (values == null)
			columnValues.put(column, values = new ArrayList());
		values.add(value);
	}

	/** @return column name → List of its values */
	public Map getColumnValues() {
		return columnValues;
	}

	public String getPrintJobName() {
		return printJobName;
	}

	public void setPrintJobName(String printJobName) {
		this.printJobName = printJobName;
	}
}
