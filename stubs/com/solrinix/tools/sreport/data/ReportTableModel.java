package com.solrinix.tools.sreport.data;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Stand-in for the maker's report tool, which is not to be had: a table report made of head and
 * foot labels, body column titles and rows of {@link RDataItem}s, for the stand-in's
 * {@link com.solrinix.tools.sreport.print.PrintPreview}.
 */
public class ReportTableModel {
	/** A text line of the page head (area 0) or foot (area 1). */
	public static class Label {
		public final String text;
		public final Font font;
		/** 1 centre, 2 left, 3 right */
		public final int align;

		Label(String text, Font font, int align) {
			this.text = text;
			this.font = font;
			this.align = align;
		}
	}

	private ReportPageConfig pageConfig;
	private final List[] labels = {new ArrayList(), new ArrayList()};
	private final List bodyTitles = new ArrayList();
	private final List body = new ArrayList();
	private Font reportBodyFont = new Font(Font.DIALOG, Font.PLAIN, 12);
	private String printJobName;

	public ReportPageConfig getPageConfig() {
		return pageConfig;
	}

	public void setPageConfig(ReportPageConfig pageConfig) {
		this.pageConfig = pageConfig;
	}

	/**
	 * @param area 0 page head, 1 page foot
	 * @param location place on the page; the stand-in's preview lists the labels in the order added
	 * @param align 1 centre, 2 left, 3 right
	 */
	public void addLabel(int area, String text, Font font, Point location, int align) {
		labels[area].add(new Label(text, font, align));
	}

	/** @return the labels of area 0 (head) or 1 (foot) */
	public List getLabels(int area) {
		return labels[area];
	}

	/** The page number; the stand-in's preview is one unpaged page and shows none. */
	public void addPageNos(int position, Font font) {
	}

	/**
	 * A foot line of the label, followed by the print date when id is "dyrq".
	 * @param position alignment code as for labels
	 */
	public void addPageNos(int position, Font font, String id, String label) {
		labels[1].add(new Label("dyrq".equals(id) ? label + DateFormat.getDateInstance().format(new Date()) : label,
				font, position));
	}

	/** @param titles {@link BodyTitle}s, one per column or column group */
	public void addReportBodyTitle(List titles) {
		bodyTitles.addAll(titles);
	}

	public List getReportBodyTitle() {
		return bodyTitles;
	}

	/** @param rows row Lists of {@link RDataItem}; the rows are kept, not copied */
	public void addReportBody(List rows) {
		body.addAll(rows);
	}

	public List getReportBody() {
		return body;
	}

	/**
	 * The rows of the table (or only its selected rows) as Lists of {@link RDataItem}, one per view
	 * column the filter lets print, with the text and alignment the table shows.
	 */
	public static List createRowDataArray(JTable table, boolean onlySelected, ColumnFilter filter) {
		List cols = new ArrayList();
		for (int c = 0; c < table.getColumnCount(); c++)
			if (filter.toPrint(table, c))
				cols.add(Integer.valueOf(c));
		int[] rows = onlySelected ? table.getSelectedRows() : null;
		int count = rows != null ? rows.length : table.getRowCount();
		List ret = new ArrayList(count);
		for (int i = 0; i < count; i++) {
			int row = rows != null ? rows[i] : i;
			List r = new ArrayList(cols.size());
			for (int j = 0; j < cols.size(); j++) {
				int c = ((Integer) cols.get(j)).intValue();
				Object v = table.getValueAt(row, c);
				Component comp = table.getCellRenderer(row, c).getTableCellRendererComponent(table, v, false, false, row, c);
				if (comp instanceof JLabel) {
					int a = ((JLabel) comp).getHorizontalAlignment();
					r.add(new RDataItem(((JLabel) comp).getText(), a == SwingConstants.CENTER ? 1
							: a == SwingConstants.RIGHT || a == SwingConstants.TRAILING ? 3 : 2, 0));
				} else
					r.add(new RDataItem(v == null ? "" : v.toString(), 0, 0));
			}
			ret.add(r);
		}
		return ret;
	}

	/**
	 * Adds the table's visible columns (width above 0) as body titles and its rows, or only its
	 * selected rows, as the body.
	 */
	public void addReport(JTable table, boolean onlySelected) {
		ColumnFilter visible = new ColumnFilter() {
			public boolean toPrint(JTable t, int c) {
				return t.getColumnModel().getColumn(c).getWidth() > 0;
			}
		};
		for (int c = 0; c < table.getColumnCount(); c++)
			if (visible.toPrint(table, c)) {
				BodyTitle t = new BodyTitle(table.getColumnName(c));
				t.setColWidth(table.getColumnModel().getColumn(c).getWidth());
				bodyTitles.add(t);
			}
		body.addAll(createRowDataArray(table, onlySelected, visible));
	}

	/** Fits the report to the page; the stand-in's preview sizes its columns itself. */
	public void autoAdjust() {
	}

	public Font getReportBodyFont() {
		return reportBodyFont;
	}

	public void setReportBodyFont(Font reportBodyFont) {
		this.reportBodyFont = reportBodyFont;
	}

	public String getPrintJobName() {
		return printJobName;
	}

	public void setPrintJobName(String printJobName) {
		this.printJobName = printJobName;
	}
}
