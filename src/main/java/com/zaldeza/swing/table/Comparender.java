/*
 * Renders a numeric cell aligned to the trailing edge and colors its background by comparing it
 * with the cell a fixed number of model columns away in the same row: red when greater, yellow
 * when less, dark green when equal and non-zero. Empty, null or unparsable values leave the
 * background unset and keep normal selection highlighting.
 */
package com.zaldeza.swing.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class Comparender extends DefaultTableCellRenderer {
	/**
	 * Offset added to this cell's model column to find the column it is compared with; e.g. 1
	 * compares model column 3 with column 4. It may be negative, as long as the resulting column
	 * exists in the model.
	 */
	private int compareToRelativeIndex;
	private Color colorForEqual = Color.green.darker();
	private Color colorForLess = Color.yellow;
	private Color colorForGreater = Color.red;

	public Comparender(int compareToRelativeIndex) {
		this.compareToRelativeIndex = compareToRelativeIndex;
		super.setHorizontalAlignment(DefaultTableCellRenderer.TRAILING);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, 
			int row, int column) {
		Color background = null;
		int modelColumn = table.convertColumnIndexToModel(column);
		// Both indexes go through view-to-model conversion, so sorting or column reordering still
		// compares cells of the same model row.
		Object valueOfcompareColumn = table.getModel().getValueAt(table.convertRowIndexToModel(row), modelColumn + compareToRelativeIndex);
		// A NumberFormatException from parsing either value is swallowed, leaving the background
		// null.
		try {
			if (!"".equals(value) && value != null && !"".equals(valueOfcompareColumn) && valueOfcompareColumn!=null) {
				double  diff;
				 // diff is this value minus the comparison value; e.g. 5 against 3 gives 2 and
				 // picks colorForGreater.
				 if( (diff=numberValueDiff(value,valueOfcompareColumn))>0 ){
					background = colorForGreater;
				} else if (diff < 0) {
					background = colorForLess;
				}
				 else if(Double.parseDouble(valueOfcompareColumn.toString())!=0.0){
					 background = colorForEqual;
				 }
			}
		} catch (NumberFormatException ex) {
		}
		// Setting null first clears a color left from the previous cell, since the same renderer
		// instance draws every cell.
		super.setBackground(background);
		// When a color was chosen, isSelected is passed as false so the selection highlight does
		// not hide it.
		return super.getTableCellRendererComponent(table, value, background==null?isSelected:false, hasFocus, row, column);
	}

	private double numberValueDiff(Object a, Object b) {
		// Numbers are used directly; anything else goes through toString and Double.parseDouble,
		// whose NumberFormatException the caller catches.
		return (a instanceof Number?((Number)a).doubleValue():Double.parseDouble(a.toString()))
				-(b instanceof Number?((Number)b).doubleValue():Double.parseDouble(b.toString()));
	}

	public Color getColorForEqual() {
		return colorForEqual;
	}

	public Color getColorForGreater() {
		return colorForGreater;
	}

	public Color getColorForLess() {
		return colorForLess;
	}

	public void setColorForLess(Color colorForLess) {
		this.colorForLess = colorForLess;
	}

	public void setColorForGreater(Color colorForGreater) {
		this.colorForGreater = colorForGreater;
	}

	public void setColorForEqual(Color colorForEqual) {
		this.colorForEqual = colorForEqual;
	}

	public int getCompareToRelativeIndex() {
		return this.compareToRelativeIndex;
	}
	public void setCompareToRelativeIndex(int compareToRelativeIndex){
		this.compareToRelativeIndex=compareToRelativeIndex;
	}

}
