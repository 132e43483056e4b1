/*
 * Shows table cells holding a Date as a date only, using the default-locale date format, which is
 * created on the first Date value and reused after that; null becomes empty text and any other
 * value shows its toString().
 */
package com.ralvolor.mcs.client;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

public class DateRenderer extends DefaultTableCellRenderer {
	DateFormat formatter;
	
	@Override
	public void setValue(Object value) {
		if (!(value instanceof Date)) {
	    	setText((value == null) ? "" : value.toString());
	    	return;
	    }
		
		if (formatter==null) {
	    	formatter = DateFormat.getDateInstance();
	    }
		setText(formatter.format(value));
	}
}
