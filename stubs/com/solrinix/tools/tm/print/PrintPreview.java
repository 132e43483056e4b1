package com.solrinix.tools.tm.print;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import com.solrinix.tools.tm.data.TicketModel;

/**
 * Stand-in for the maker's report tool, which is not to be had: a modal dialog that shows a ticket:
 * the "title" text on top, every other text as "name：text", and the columns as a table.
 */
public class PrintPreview extends JDialog {
	public PrintPreview(Component owner, TicketModel model) {
		super(owner instanceof Window ? (Window) owner : owner == null ? null : SwingUtilities.getWindowAncestor(owner),
				model.getPrintJobName(), ModalityType.APPLICATION_MODAL);
		JPanel texts = new JPanel(new GridLayout(0, 1));
		for (Iterator i = model.getTextData().entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			if ("title".equals(e.getKey())) {
				JLabel title = new JLabel((String) e.getValue(), SwingConstants.CENTER);
				title.setFont(title.getFont().deriveFont(Font.BOLD, 18f));
				texts.add(title, 0);
			} else
				texts.add(new JLabel(e.getKey() + "：" + e.getValue()));
		}
		Map columns = model.getColumnValues();
		DefaultTableModel tm = new DefaultTableModel(columns.keySet().toArray(), 0) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		int c = 0;
		for (Iterator i = columns.values().iterator(); i.hasNext(); c++) {
			List values = (List) i.next();
			if (tm.getRowCount() < values.size())
				tm.setRowCount(values.size());
			for (int r = 0; r < values.size(); r++)
				tm.setValueAt(values.get(r), r, c);
		}
		JPanel page = new JPanel(new BorderLayout(0, 8));
		page.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		page.add(texts, BorderLayout.NORTH);
		if (c > 0)
			page.add(new JScrollPane(new JTable(tm)));
		getContentPane().add(page);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setSize(Math.min(getWidth(), 1000), Math.min(getHeight(), 700));
		setLocationRelativeTo(owner);
	}
}
