package com.solrinix.tools.sreport.data;

/**
 * Stand-in for the maker's report tool, which is not to be had: one cell of a report row.
 */
public class RDataItem {
	private final String text;
	private final int align;

	/**
	 * @param align alignment code as for report labels: 1 centre, 2 left, 3 right, 0 default
	 * @param type cell type; the stand-in shows every cell as text and does not keep it
	 */
	public RDataItem(String text, int align, int type) {
		this.text = text;
		this.align = align;
	}

	public int getAlign() {
		return align;
	}

	public String toString() {
		return text;
	}
}
