package com.solrinix.stock;

import com.solrinix.util.ZCToolKits;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Picks a cell: a name label, then the line, column and layer combo boxes, each followed by its
 * label. getValue gives the cell code as StockCell reads it: the three selections, each padded
 * with leading zeros to its digit count (2 unless set), run together.
 */
public class CellNoPane extends JPanel {
	public static final String[] DEFAULT_LABEL = {"排", "列", "层"};
	private final JLabel nameLabel;
	private final JComponent line, column, layer;
	private short maxLineNo = 2, maxColumnNo = 2, maxLayerNo = 2;

	/**
	 * components holds the line, column and layer combo boxes; labels their three labels.
	 */
	public CellNoPane(String name, String[] labels, JComponent[] components) {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		add(nameLabel = new JLabel(name));
		line = components[0];
		column = components[1];
		layer = components[2];
		for (int i = 0; i < 3; i++) {
			add(components[i]);
			add(new JLabel(labels[i]));
		}
	}

	/**
	 * Example: line "1", column 5 and layer 3 with digit counts 2, 3, 2 give "0100503".
	 */
	public String getValue() {
		return pad(line, maxLineNo) + pad(column, maxColumnNo) + pad(layer, maxLayerNo);
	}

	private static String pad(JComponent combo, short digits) {
		return ZCToolKits.formatString(String.valueOf(((JComboBox) combo).getSelectedItem()), digits);
	}

	/** Also enables or disables every component in the pane. */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (Component c : getComponents())
			c.setEnabled(enabled);
	}

	public JLabel getNameLabel() {
		return nameLabel;
	}

	public JComponent getLine() {
		return line;
	}

	public JComponent getColumn() {
		return column;
	}

	public JComponent getLayer() {
		return layer;
	}

	/** Digit count of the line number. */
	public void setMaxLineNo(short digits) {
		this.maxLineNo = digits;
	}

	/** Digit count of the column number. */
	public void setMaxColumnNo(short digits) {
		this.maxColumnNo = digits;
	}

	/** Digit count of the layer number. */
	public void setMaxLayerNo(short digits) {
		this.maxLayerNo = digits;
	}
}
