/*
 * Charting action for a table: the first trigger opens a non-modal dialog with column choosers and
 * a ShapePane, and later triggers re-show that dialog until it closes. The user picks a filter
 * column and value (cbYzd, cbYzdDyz), a grouping column (cbXzd), numeric columns (cbSjx) and a
 * chart type. drawGraph sums the numeric columns of each non-sum row that passes the filter, keyed
 * by the grouping column's rendered text, and hands the totals to a bar or broken-line maker.
 * createInterface must run before drawGraph, because it fills the combos and creates the radio
 * buttons whose action commands select the chart type.
 */
package com.solrinix.frame.client;

import com.zaldeza.swing.table.TableSumSupport;
import com.solrinix.graphics.BarChartMaker;
import com.solrinix.graphics.DoublePoint;
import com.solrinix.graphics.line.BreakLineMaker;
import com.solrinix.graphics.line.ShapePane;
import com.solrinix.swing.ComboItem;
import com.solrinix.swing.MultiComboBox;
import com.solrinix.swing.RWTableModel;
import com.solrinix.swing.TableCellSearch;
import com.solrinix.swing.TextFieldGroup;
import com.solrinix.swing.ZCAction;
import com.solrinix.swing.ZCButton;
import com.solrinix.swing.ZCComboBox;
import com.solrinix.swing.ZCFixPanel;
import com.solrinix.util.StringKit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

class ShowGraphAction extends ZCAction implements ItemListener {
	/**
	 * Supplies the data through its model, cast to RWTableModel, and holds the open dialog as a
	 * client property.
	 */
	private final JTable target;

	/**
	 * Filter column chooser: the non-numeric visible columns after a blank first entry; selecting
	 * one refills cbYzdDyz.
	 */
	ZCComboBox cbYzd = new ZCComboBox();

	/**
	 * Values of the filter column after the ALL entry; ALL or no selection means no row filter.
	 */
	ZCComboBox cbYzdDyz = new ZCComboBox();

	/**
	 * Grouping column; its rendered cell text becomes the key of each bar group or line point.
	 */
	ZCComboBox cbXzd = new ZCComboBox();

	/**
	 * Numeric columns summed per group; each becomes one bar series or one line.
	 */
	MultiComboBox cbSjx = new MultiComboBox("数据项");

	ButtonGroup bgGraphType = new ButtonGroup();

	JButton cmdShowGraph = new ZCButton("开始绘图(G)");

	ShapePane graph = new ShapePane();

	/**
	 * drawGraph recognises this entry by reference (==), matching the exact object inserted into
	 * cbYzdDyz.
	 */
	static final String ALL = "(全部)";

	ShowGraphAction(String name, JTable target) {
		super(name);
		this.target = target;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cmdShowGraph) {
			drawGraph();
		} else {
			// The dialog is cached on the table under the action name, so a second trigger
			// re-shows it instead of building another.
			Window window = (Window) target.getClientProperty(this.getName());
			if (window == null) {
				window = ZCFixPanel.showWithDialog(target, this.getName(), false, createInterface());
				target.putClientProperty(this.getName(), window);
				// Both closing paths clear the cached dialog, so the next trigger builds a new
				// one.
				window.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						windowClosed(e);
					}

					public void windowClosed(WindowEvent e) {
						target.putClientProperty(ShowGraphAction.this.getName(), null);
					}
				});
			} else
				window.show();
		}
	}

	private void drawGraph() {
		RWTableModel tm = (RWTableModel) target.getModel();
		int yzdColumn = -1;
		Object yzdz = cbYzdDyz.getSelectedItem();
		if (yzdz == ALL) {
			yzdz = null;
		}
		// The filter column is looked up only for a real value; otherwise yzdColumn stays -1 and
		// no row is filtered.
		if (yzdz != null) {
			yzdColumn = tm.findColumn(cbYzd.getSelectedItem().toString());
		}
		int xzdColumn = tm.findColumn(cbXzd.getSelectedItem().toString());
		// Each entry pairs a model column index, found from the item text, with that text, later
		// used as the line name.
		ComboItem[] sjxColumns = new ComboItem[cbSjx.getItemCount()];
		for (int j = 0; j < sjxColumns.length; ++j) {
			String columnName = cbSjx.getItemAt(j).toString();
			sjxColumns[j] = new ComboItem(new Integer(tm.findColumn(columnName)), columnName);
		}
		// Keys are sorted as strings, so groups 9, 10 and 2 come out as 10, 2, 9; each maps to one
		// running total per data column.
		Map xValuesStore = new TreeMap();
		int[] start = new int[1];
		// One renderer, taken at row 0, formats every grouping cell so keys match the text the
		// table shows rather than raw values.
		TableCellRenderer cr = target.getCellRenderer(0, target.convertColumnIndexToView(xzdColumn));
		String cellValue;
		for (int n = tm.getRowCount(), row = 0; row < n; ++row) {
			// Sum rows are skipped so their totals are not added on top of the rows they sum.
			if (TableSumSupport.isSumRow(tm, row)) {
				continue;
			}
			// Compared with equals, because rows may hold equal but distinct value objects while
			// the page-value combo holds only one of them.
			if (yzdColumn >= 0 && !yzdz.equals(tm.getValueAt(row, yzdColumn))) {
				continue;
			}
			String xValue = TableCellSearch.getStringValueAt(target, row, xzdColumn, cr);
			double[] sjxValue = (double[]) xValuesStore.get(xValue);
			if (sjxValue == null) {
				sjxValue = new double[sjxColumns.length];
				xValuesStore.put(xValue, sjxValue);
			}
			for (int j = 0; j < sjxColumns.length; ++j) {
				cellValue = tm.getValueAt(row, ((Integer) sjxColumns[j].getId()).intValue()).toString();
				// start[0] is reset for each cell; only when the returned index is below start[0]
				// is that span parsed and added, otherwise the total is unchanged.
				start[0] = 0;
				int firstNumber = StringKit.searchNumberStr(cellValue, start, true);
				if (firstNumber < start[0]) {
					sjxValue[j] += Double.parseDouble(cellValue.substring(firstNumber, start[0]));
				}
			}
		}
		// Action command 1 draws bars and 2 draws lines; earlier makers are removed first so each
		// draw replaces the previous chart.
		int graphType = Integer.parseInt(bgGraphType.getSelection().getActionCommand());
		graph.removeAllShapeMakers();
		List colors = new ArrayList();
		// One colour per data column, so series keep the same colour by index in both chart types.
		autoSetColors(colors, sjxColumns.length);
		if (graphType == 1) {
			BarChartMaker bcm = new BarChartMaker();
			bcm.setHorizonal(false);
			for (Iterator iter = xValuesStore.entrySet().iterator(); iter.hasNext();) {
				Map.Entry item = (Map.Entry) iter.next();
				String name = item.getKey().toString();
				double[] sjxValue = (double[]) item.getValue();
				for (int j = 0; j < sjxValue.length; ++j) {
					bcm.addBar(sjxValue[j], BarChartMaker.STYLE_SOLID, (Color) colors.get(j), name);
				}
			}
			graph.addShapeMaker(bcm);
		} else if (graphType == 2) {
			BreakLineMaker blm = new BreakLineMaker();
			blm.setRange(graph.getBounds());
			DoublePoint[] points;
			// Totals are copied into a [group][column] matrix so each column can become one line
			// across all groups.
			double[][] pointsAll = new double[xValuesStore.size()][sjxColumns.length];
			int x = 0;
			for (Iterator iter = xValuesStore.entrySet().iterator(); iter.hasNext();) {
				Map.Entry item = (Map.Entry) iter.next();
				String name = item.getKey().toString();
				double[] sjxValue = (double[]) item.getValue();
				for (int j = 0; j < sjxValue.length; ++j) {
					pointsAll[x][j] = sjxValue[j];
				}
				++x;
			}
			double[] xValues = new double[pointsAll.length];
			// Width and count are ints, so the step is truncated: width 841 with 4 groups gives
			// 210 and x positions 0, 210, 420, 630; no groups gives 0.
			double step = xValues.length > 0 ? graph.getWidth() / xValues.length : 0;
			for (x = 0; x < pointsAll.length; ++x) {
				xValues[x] = x > 0 ? xValues[(x - 1)] + step : 0;
			}
			for (int j = 0; j < sjxColumns.length; ++j) {
				points = new DoublePoint[pointsAll.length];
				for (x = 0; x < points.length; ++x) {
					double y = pointsAll[x][j];
					points[x] = new DoublePoint(xValues[x], y);
				}
				// Lines are named after the data column, whereas bars carry the group key.
				String name = sjxColumns[j].getName().toString();
				blm.addLine(points, (Color) colors.get(j), name);
			}
			graph.addShapeMaker(blm);
		}
		graph.repaint();
	}

	/**
	 * Appends colours until the list holds size entries; from index 9 on it uses new Color(10 *
	 * index) as packed RGB, so index 9 gives Color(90), blue 90 with red and green 0.
	 */
	private void autoSetColors(List colors, int size) {
		while (colors.size() < size) {
			Color c;
			switch (colors.size()) {
				case 0:
					c = Color.blue;
					break;
				case 1:
					c = Color.cyan;
					break;
				case 2:
					c = Color.magenta;
					break;
				case 3:
					c = Color.orange;
					break;
				case 4:
					c = Color.green;
					break;
				case 5:
					c = Color.pink;
					break;
				case 6:
					c = Color.red;
					break;
				case 7:
					c = Color.yellow;
					c = Color.green.darker();
					break;
				case 8:
					c = Color.yellow;
					break;
				default:
					c = new Color(10 * (colors.size()));
					break;
			}
			colors.add(c);
		}
	}

	private JPanel createInterface() {
		// Visible columns are split by model class: Number subtypes become data items, the rest
		// become grouping or filter choices.
		List notNumberColumns = new ArrayList();
		List numberColumns = new ArrayList();
		storeSettableColumns(target, notNumberColumns, numberColumns);
		ZCFixPanel choosePane = new ZCFixPanel();
		choosePane.addComToModel(new JLabel("页字段"));
		cbYzd.setItems(notNumberColumns.toArray());
		// The blank first entry is selected before the item listener is added at the end, so this
		// selection does not fill cbYzdDyz.
		cbYzd.insertItemAt(new ComboItem("", " "), 0);
		cbYzd.setSelectedIndex(0);
		JPanel yzd = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		yzd.add(cbYzd);
		yzd.add(cbYzdDyz);
		choosePane.addComToModel(yzd, 5, true);
		choosePane.newLine();
		choosePane.addComToModel(new JLabel("列字段"));
		cbXzd.setItems(notNumberColumns.toArray());
		choosePane.addComToModel(cbXzd);
		choosePane.addComToModel(new JLabel("数据项"));
		cbSjx.setAllItems(numberColumns.toArray());
		choosePane.addComToModel(cbSjx);
		choosePane.addComToModel(new JLabel("图表类别"));
		JPanel graphTypesPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// The bar button starts selected, so drawGraph always finds a selection to read.
		bgGraphType.add(new JRadioButton("柱形图", true));
		bgGraphType.add(new JRadioButton("折线图"));
		Enumeration elements = bgGraphType.getElements();
		for (int i = 1; elements.hasMoreElements();) {
			AbstractButton item = (AbstractButton) elements.nextElement();
			item.setActionCommand(Integer.toString(i++));
			graphTypesPane.add(item);
		}
		choosePane.addComToModel(graphTypesPane);
		choosePane.addComToModel(cmdShowGraph);
		cmdShowGraph.addActionListener(this);
		new TextFieldGroup(new JComponent[] { cbXzd, cbSjx }, cmdShowGraph);
		choosePane.newLine();
		JScrollPane graphArea = new JScrollPane(graph);
		graphArea.setPreferredSize(new Dimension(841, 595));//A4横放时的屏幕点数
		choosePane.addComToModel(graphArea, 11, 1, 1);
		cbYzd.addItemListener(this);
		return choosePane.getSubPane();
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			if (e.getSource() == cbYzd) {
				Object item = e.getItem();
				RWTableModel tm = (RWTableModel) target.getModel();
				int column = tm.findColumn(item.toString());
				// When findColumn finds no column for the chosen item, the value combo is cleared
				// and disabled.
				if (column < 0) {
					cbYzdDyz.removeAllItems();
					cbYzdDyz.setEnabled(false);
					return;
				}
				int n = tm.getRowCount();
				List distinctValues = new ArrayList();
				for (int row = 0; row < n; ++row) {
					if (TableSumSupport.isSumRow(tm, row)) {
						continue;
					}
					Object cellValue = tm.getValueAt(row, column);
					// The list stays sorted so binarySearch can detect duplicates; values must be
					// mutually Comparable, or Collections.sort throws ClassCastException.
					if (Collections.binarySearch(distinctValues, cellValue) < 0) {
						distinctValues.add(cellValue);
						Collections.sort(distinctValues);
					}
				}
				TableCellRenderer cr = target.getColumnModel()
						.getColumn(target.convertColumnIndexToView(column))
						.getCellRenderer();
				// Reusing a column renderer that also renders lists shows values in the combo as
				// the table shows them.
				if (cr instanceof javax.swing.ListCellRenderer) {
					cbYzdDyz.setRenderer((ListCellRenderer) cr);
				}
				// ALL goes first after sorting; the combo is enabled only when at least one real
				// value follows it.
				distinctValues.add(0, ALL);
				cbYzdDyz.setEnabled(distinctValues.size() > 1);
				cbYzdDyz.setItems(distinctValues.toArray());
			} else if (e.getSource() == cbYzdDyz) {
				// Picking a filter value redraws at once, but only while the draw button is
				// enabled.
				if (cmdShowGraph.isEnabled()) {
					drawGraph();
				}
			}
		}
	}

	private void storeSettableColumns(JTable target, List notNumberColumns, List numberColumns) {
		TableColumnModel tcm = target.getColumnModel();
		TableColumn column;
		Object columnInfo;
		TableModel tm = target.getModel();
		for (int n = tcm.getColumnCount(), startColumnIndex = 0; startColumnIndex < n; ++startColumnIndex) {
			column = tcm.getColumn(startColumnIndex);
			// Columns with a maximum width of 0 are hidden and not offered.
			if (column.getMaxWidth() == 0) {
				continue;
			}
			column = target.getColumn(column.getIdentifier());
			columnInfo = new ComboItem(column.getIdentifier(),
				column.getHeaderValue());
			if (Number.class.isAssignableFrom(tm.getColumnClass(column.getModelIndex()))) {
				numberColumns.add(columnInfo);
			} else {
				notNumberColumns.add(columnInfo);
			}
		}
	}
}
