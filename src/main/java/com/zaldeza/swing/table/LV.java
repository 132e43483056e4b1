package com.zaldeza.swing.table;

import java.util.Vector;

/**
 * One table row as a Vector that uses the given array as its storage, without copying it.
 */
public class LV extends Vector {
	public LV(Object[] row) {
		super(0);
		elementData = row;
		elementCount = row.length;
	}
}
