package com.solrinix.tools.sreport.data;

/**
 * Stand-in for the maker's report tool, which is not to be had: the paper and margins of a report.
 * The stand-in's preview is one page on screen, so only the margins are kept.
 */
public class ReportPageConfig {
	private final double marginX;
	private final double marginY;

	/**
	 * @param paper paper code 0..5, as MainPaneRoot.setPageConfig picks it from the table width
	 * @param marginX left and right margin in points
	 * @param marginY top and bottom margin in points
	 */
	public ReportPageConfig(int paper, double marginX, double marginY) {
		this.marginX = marginX;
		this.marginY = marginY;
	}

	public double getMarginX() {
		return marginX;
	}

	public double getMarginY() {
		return marginY;
	}
}
