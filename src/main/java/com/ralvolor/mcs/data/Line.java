package com.ralvolor.mcs.data;

/**
 * A line (row of racks) offered for instructions: its number, layer count, column range and the
 * cells left out ("column.layer" patterns). Ordered by number.
 */
public class Line implements Comparable<Line> {
	private final String no;
	private int cntLayer;
	private int indexStartColumn;
	private int indexEndColumn;
	private char[] excludeCells;

	public Line(String no) {
		this.no = no;
	}

	public String getNo() {
		return no;
	}

	public int getCntLayer() {
		return cntLayer;
	}

	public void setCntLayer(int cntLayer) {
		this.cntLayer = cntLayer;
	}

	public int getIndexStartColumn() {
		return indexStartColumn;
	}

	public void setIndexStartColumn(int indexStartColumn) {
		this.indexStartColumn = indexStartColumn;
	}

	public int getIndexEndColumn() {
		return indexEndColumn;
	}

	public void setIndexEndColumn(int indexEndColumn) {
		this.indexEndColumn = indexEndColumn;
	}

	/** The patterns of the cells left out; null or "" leaves none out. */
	public void setExcludeCellsString(String s) {
		excludeCells = s == null || s.length() == 0 ? null : s.toCharArray();
	}

	/** null when no cell is left out. */
	public char[] getExcludeCells() {
		return excludeCells;
	}

	public int compareTo(Line o) {
		return no.compareTo(o.no);
	}

	public String toString() {
		return no;
	}
}
