/*
 * Static helpers that move rows between a MainPaneRoot's main table and Maps keyed by column
 * identifier. constructRow reads cells by view column into such a Map, toTableRow and addRow turn
 * a Map into a Vector in model column order, and updateRow writes only the keys present. removeRow
 * and getEmptyRows search the table model.
 */
package com.zaldeza.frame.client;

import com.solrinix.frame.client.MainPaneRoot;
import com.solrinix.swing.ComboItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * MainPane的辅助类，用来给MainPane添加，修改，删除一行，避免写大量的代码
 */
public class MainPaneHelper {
	/**
	 * Static use only.
	 */
	private MainPaneHelper() {}

	/**
	 * 从mpr表中删除指定名称的行
	 * @param mpr MainPaneRoot 窗口
	 * @param column String 列名
	 * @param columnValue String 值
	 * @param onlyOneRow boolean 只取一行
	 */
	public static void removeRow(MainPaneRoot mpr, String column, String columnValue,
								 boolean onlyOneRow) {
		// vec.size() is read again on each pass because removeRow shrinks the data; i-- makes the
		// row that moved into index i get checked too.
		Vector vec = mpr.getMainTableModel().getDataVector();
		for (int i = 0; i < vec.size(); i++) {
			if (((String) mpr.getValueAt(i, column)).equals(columnValue)) {
				mpr.getMainTableModel().removeRow(i);
				if (onlyOneRow) {
					break;
				} else {
					i--;
				}
			}
		}
	}

	/**
	 * 根据字段名及mpr中对应的字符内容构造下拉项
	 */
	public static ComboItem[] createComboItems(MainPaneRoot mpr, String[] fields) {
		ComboItem[] ret = new ComboItem[fields.length];

		for (int i = 0; i < ret.length; i++) {
			// Each field name is paired with the text mpr.getString returns for it.
			ret[i] = new ComboItem(fields[i], mpr.getString(fields[i]));
		}

		return ret;
	}

	/**
	 * 获取选中的行的数据
	 * @param mpr MainPaneRoot 窗口
	 * @return Map key(fields)/value的数据集合
	 */
	public static Map constructSelectedRow(MainPaneRoot mpr) {
		return constructRow(mpr, mpr.getSelectedRow());
	}

	/**
	 * 构造一行数据
	 */
	public static Map constructRow(MainPaneRoot mpr, int row) {
		JTable table = mpr.getMainTable();
		TableColumnModel tcm = table.getColumnModel();
		Map fieldsValue = new HashMap();
		// Walks view columns, keyed by identifier, with values read through the view; row is a
		// view index.
		for (int i = 0; i < tcm.getColumnCount(); i++) {
			fieldsValue.put(tcm.getColumn(i).getIdentifier(), table.getValueAt(row, i));
		}
		return fieldsValue;
	}

	public static List getEmptyRows(MainPaneRoot mpr, int[] rows, int columnToCheck,
									int columnIdentifyRow) {
		List founded = new ArrayList(rows.length);
		TableModel tm = mpr.getMainTableModel();
		for (int i = 0; i < rows.length; i++) {
			// Rows are model indices; only a cell equal to "" counts, not null, and the value from
			// the identifying column is collected.
			if ("".equals(tm.getValueAt(rows[i], columnToCheck))) {
				founded.add(tm.getValueAt(rows[i], columnIdentifyRow));
			}
		}
		return founded;
	}

	public static Vector toTableRow(MainPaneRoot mpr, Map fieldsData) {
		JTable table = mpr.getMainTable();
		Vector rowData = new Vector(table.getColumnCount());
		// setSize fills every model column with null, so hidden columns keep null while visible
		// ones are filled by model index; a missing or null value becomes "", and others are
		// stored as strings.
		rowData.setSize(table.getModel().getColumnCount());

		TableColumnModel tcm = table.getColumnModel();
		for (int i = 0; i < tcm.getColumnCount(); i++) {
			Object fieldValue = fieldsData.get(tcm.getColumn(i).getIdentifier());
			//fields missing from fieldsData are filled with empty strings
			rowData.set(tcm.getColumn(i).getModelIndex(),
						fieldValue == null ? "" : fieldValue.toString());
		}

		return rowData;
	}

	/**
	 * 增加一行
	 */
	public static Vector addRow(MainPaneRoot mpr, Map fieldsData) {
		Vector newRowData = toTableRow(mpr, fieldsData);
		mpr.addRow(newRowData);

		return newRowData;
	}

	/**
	 * 修改本行数据
	 */
	public static Vector updateSelectedRow(MainPaneRoot mpr, Map fieldsData) {
		return updateRow(mpr, fieldsData, mpr.getSelectedRow());
	}

	public static Vector updateRow(MainPaneRoot mpr, Map fieldsData, int row) {
		JTable table = mpr.getMainTable();
		TableColumnModel tcm = table.getColumnModel();
		// Keys that are missing or map to null leave their cell unchanged.
		for (int i = 0; i < tcm.getColumnCount(); i++) {
			Object fieldValue = fieldsData.get(tcm.getColumn(i).getIdentifier());
			if (fieldValue != null) {
				table.setValueAt(fieldValue, row, i);
			}
		}
		// Returns the model's row Vector at the given index after the writes.
		return mpr.getMainTableModel().getRow(row);
	}
}
