/*
 * Renders cells with the default label renderer, aligning a column to the trailing edge when its
 * header name looks numeric and to the leading edge otherwise.
 */
package com.solrinix.swing;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 表格的通用单元格渲染器
 */
@SuppressWarnings("serial")
public class GenericTableCellRenderer extends DefaultTableCellRenderer
{
	public static char[] numbericColumnNameMark = { '%', '价', '数', '率', '积', '计', '费', '量', '额', '重' };
	/**
	 * binarySearch needs a sorted array, so the marks are sorted once when the class loads.
	 */
	static
	{
		Arrays.sort(numbericColumnNameMark);
	}

	/**
	 * 是否是用于数据的列
	 */
	public static boolean isNumericColumn(String colName)
	{
		char lastChar;
		// A name is numeric when its last character is one of the marks (for example "单价" ends in
		// '价'). It is also numeric when it ends in "税)" and is longer than three characters, or
		// when it ends in "费用".
		if (colName != null && colName.length() > 0 && (Arrays.binarySearch(numbericColumnNameMark, (lastChar = colName.charAt(colName.length() - 1))) >= 0
				|| (lastChar == ')' && colName.length() > 3 && colName.charAt(colName.length() - 2) == '税')
				|| (lastChar == '用' && colName.length() > 2 && colName.charAt(colName.length() - 2) == '费')))
			return true;
		return false;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (isNumericColumn(table.getColumnName(column)))
			((JLabel) c).setHorizontalAlignment(SwingConstants.TRAILING);
		else
			((JLabel) c).setHorizontalAlignment(SwingConstants.LEADING);
		return c;
	}

}
