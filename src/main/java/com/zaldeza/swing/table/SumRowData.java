/*
 * Marks a row vector as a total or subtotal row, carrying its label and counted rows.
 */
package com.zaldeza.swing.table;

import java.util.Vector;

public final class SumRowData extends Vector {
	public Object ID;
	public int rowCount; // 合计的行数
	public SumRowData() {
		super();
	}

	public SumRowData(int elementSize) {
		super(elementSize);
		rowCount = 0;
		super.setSize(elementSize);
	}

}
