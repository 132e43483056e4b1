package com.solrinix.tools.sreport.data;

import javax.swing.JTable;

/**
 * Stand-in for the maker's report tool, which is not to be had: chooses the table columns a
 * report prints.
 */
public interface ColumnFilter {
	/** @param columnIndex a view column of the table */
	boolean toPrint(JTable table, int columnIndex);
}
