package com.solrinix.tools.sreport.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's report tool, which is not to be had: a column title of the report body,
 * with a second row of sub-titles when the column is split.
 */
public class BodyTitle {
	private final String caption;
	private int colWidth;
	private List subTitles;

	public BodyTitle(String caption) {
		this.caption = caption;
	}

	/** @param colWidth width in points, 0 to leave it to the layout */
	public BodyTitle(String caption, short colWidth) {
		this.caption = caption;
		this.colWidth = colWidth;
	}

	public void addSubTitle(BodyTitle sub) {
		if (subTitles == null)
			subTitles = new ArrayList();
		subTitles.add(sub);
	}

	public boolean containsSubTitle() {
		return subTitles != null && !subTitles.isEmpty();
	}

	public List getSubTitles() {
		return subTitles;
	}

	public String getCaption() {
		return caption;
	}

	public int getColWidth() {
		return colWidth;
	}

	public void setColWidth(int colWidth) {
		this.colWidth = colWidth;
	}
}
