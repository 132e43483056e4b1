/*
 * Builds an application-modal preview dialog from a ReportTableModel. Body titles become table
 * columns, and a split title gives one column per sub-title. Body rows fill a read-only table,
 * head labels go above it and foot labels below. The page margins become an empty border, and the
 * dialog size is capped at 1000 by 700.
 */
package com.solrinix.tools.sreport.print;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import com.solrinix.tools.sreport.data.BodyTitle;
import com.solrinix.tools.sreport.data.RDataItem;
import com.solrinix.tools.sreport.data.ReportPageConfig;
import com.solrinix.tools.sreport.data.ReportTableModel;

/**
 * Stand-in for the maker's report tool, which is not to be had: a modal dialog that shows the
 * report as one page: head labels, the body table with its column titles, foot labels. A column
 * with sub-titles shows as one column per sub-title headed "title sub-title".
 */
public class PrintPreview extends JDialog {
	public PrintPreview(Component owner, ReportTableModel model) {
		super(owner instanceof Window ? (Window) owner : owner == null ? null : SwingUtilities.getWindowAncestor(owner),
				model.getPrintJobName(), ModalityType.APPLICATION_MODAL);
		List names = new ArrayList();
		List widths = new ArrayList();
		for (Object o : model.getReportBodyTitle()) {
			BodyTitle t = (BodyTitle) o;
			if (!t.containsSubTitle()) {
				names.add(t.getCaption());
				widths.add(Integer.valueOf(t.getColWidth()));
			} else
				for (Object s : t.getSubTitles()) {
					names.add(t.getCaption() + " " + ((BodyTitle) s).getCaption());
					widths.add(Integer.valueOf(((BodyTitle) s).getColWidth()));
				}
		}
		DefaultTableModel tm = new DefaultTableModel(names.toArray(), 0) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		for (Object row : model.getReportBody())
			tm.addRow(((List) row).toArray());
		JTable table = new JTable(tm);
		table.setFont(model.getReportBodyFont());
		table.setRowHeight(table.getFontMetrics(model.getReportBodyFont()).getHeight() + 2);
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable t, Object v, boolean sel, boolean focus, int r, int c) {
				super.getTableCellRendererComponent(t, v, sel, focus, r, c);
				setHorizontalAlignment(v instanceof RDataItem ? align(((RDataItem) v).getAlign()) : SwingConstants.LEADING);
				return this;
			}
		});
		for (int c = 0; c < widths.size(); c++)
			if (((Integer) widths.get(c)).intValue() > 0)
				table.getColumnModel().getColumn(c).setPreferredWidth(((Integer) widths.get(c)).intValue());

		JPanel body = new JPanel(new BorderLayout());
		body.add(table.getTableHeader(), BorderLayout.NORTH);
		body.add(table);
		JPanel page = new JPanel(new BorderLayout(0, 8));
		page.setBackground(Color.WHITE);
		ReportPageConfig pc = model.getPageConfig();
		if (pc != null)
			page.setBorder(BorderFactory.createEmptyBorder((int) pc.getMarginY(), (int) pc.getMarginX(),
					(int) pc.getMarginY(), (int) pc.getMarginX()));
		page.add(labels(model.getLabels(0)), BorderLayout.NORTH);
		page.add(body);
		page.add(labels(model.getLabels(1)), BorderLayout.SOUTH);
		getContentPane().add(new JScrollPane(page));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setSize(Math.min(getWidth(), 1000), Math.min(getHeight(), 700));
		setLocationRelativeTo(owner);
	}

	private static JPanel labels(List list) {
		JPanel p = new JPanel(new GridLayout(0, 1));
		p.setOpaque(false);
		for (Object o : list) {
			ReportTableModel.Label l = (ReportTableModel.Label) o;
			JLabel lbl = new JLabel(l.text, align(l.align));
			if (l.font != null)
				lbl.setFont(l.font);
			p.add(lbl);
		}
		return p;
	}

	/** Report alignment code (1 centre, 2 left, 3 right) to a Swing one. */
	private static int align(int code) {
		return code == 1 ? SwingConstants.CENTER : code == 3 ? SwingConstants.RIGHT : SwingConstants.LEFT;
	}
}
