/*
 * Shows a RowIndexTable's rows beside a leading index column numbered "1", "2", and so on. It
 * shares the parent's model and selection model, copies the parent's look at construction and
 * follows later changes through property events. Renderers and editors are taken from the parent,
 * and selection and scrolling are forwarded to it. Row inserts and deletes are handled here so the
 * index column renumbers from the changed row downward.
 */
package com.solrinix.swing;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Hashtable;

import javax.swing.ListSelectionModel;
import javax.swing.SizeSequence;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * 用于实现RowIndexTable头的表格，不属于RowIndexTable的内部类
 */
class HeaderTable extends OrderableTable implements java.beans.PropertyChangeListener {
	/**
	 * Assigned only after the superclass constructor, so it is null while JTable sets itself up;
	 * the renderer and editor lookups fall back to the superclass until then.
	 */
	RowIndexTable parent;

	/**
	 * @param parent
	 */
	public HeaderTable(RowIndexTable parent) {
		// 首列为序号，所以列数要大1
		super(parent.getModel(), new DefaultTableColumnModel(), parent.getSelectionModel());
		// Model index -1 maps to no model column, so getValueAt, getColumnName and isCellEditable
		// answer column 0 themselves.
		TableColumn firstColumn = new TableColumn(-1); // 增加序号列
		firstColumn.setCellRenderer(RowIndexCellRenderer.getInstance()); // set
																			// default
																			// cell
																			// renderer
																			// of
																			// index
																			// column
		getColumnModel().addColumn(firstColumn);
		// Keeps the properties copied below in step with the parent through propertyChange.
		parent.addPropertyChangeListener(this);
		this.parent = parent;

		// 统一表格属性
		setRowHeight(parent.getRowHeight());
		setRowMargin(parent.getRowMargin());
		setShowHorizontalLines(parent.getShowHorizontalLines());
		setShowVerticalLines(parent.getShowVerticalLines());
		setSelectionForeground(parent.getSelectionForeground());
		setSelectionBackground(parent.getSelectionBackground());
		setForeground(parent.getForeground());
		setBackground(parent.getBackground());
		setGridColor(parent.getGridColor());
		setCellEditor(parent.getCellEditor());
		// 其它基于表格数据的功能可以在这里挂接
		tableHeader.addMouseListener(HeaderMouseClickLnr.single);
	}

	/**
	 * 实现HeaderTable行列选择与修改列选择、列头选择同步
	 */
	@Override
	public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
		super.changeSelection(rowIndex, columnIndex, toggle, extend);
		if (!extend) {
			// When not extending, this view column drives the parent's column selection: none
			// clears it, the index column selects all parent columns, and any other column is
			// located in the parent.
			int sc = this.getSelectedColumn();
			if (sc < 0)
				parent.getColumnModel().getSelectionModel().clearSelection();
			else if (sc == 0)
				parent.getColumnModel().getSelectionModel().setSelectionInterval(0, parent.getColumnCount() - 1);
			else if (sc > 0) {
				// 按列标识在父表格中定位实际的列，列移动后仍能选中正确的列
				Object columnIdentifier = getColumnModel().getColumn(sc).getIdentifier();
				// Looking up by identifier rather than position keeps the right column after
				// columns move; getColumnIndex throws if the parent has no column with that
				// identifier.
				sc = parent.getColumnModel().getColumnIndex(columnIdentifier);
				parent.getColumnModel().getSelectionModel().setSelectionInterval(sc, sc);
			}
		}
	}

	public void propertyChange(java.beans.PropertyChangeEvent evt) {
		String property = evt.getPropertyName();
		Object newValue = evt.getNewValue();

		// Relays the listed parent properties; any other property name is ignored.
		if (property == "model") {
			this.setModel((TableModel) newValue);
		} else if (property == "selectionModel") {
			this.setSelectionModel((ListSelectionModel) newValue);
		} else if (property == "rowHeight") {
			this.setRowHeight(((Integer) newValue).intValue());
		} else if (property == "rowMargin") {
			this.setRowMargin((Integer) newValue);
		} else if (property == "showHorizontalLines") {
			this.setShowHorizontalLines((Boolean) newValue);
		} else if (property == "showVerticalLines") {
			this.setShowVerticalLines((Boolean) newValue);
		} else if (property == "selectionForeground") {
			this.setSelectionForeground((Color) newValue);
		} else if (property == "selectionBackground") {
			this.setSelectionBackground((Color) newValue);
		} else if (property == "foreground") {
			this.setForeground((Color) newValue);
		} else if (property == "background") {
			this.setBackground((Color) newValue);
		} else if (property == "gridColor") {
			this.setGridColor((Color) newValue);
		} else if (property == "tableCellEditor") {
			this.setCellEditor((TableCellEditor) newValue);
		}
	}

	/**
	 * JLockTable的滚动会带动ScrollPane及另外一部分的滚动
	 */
	public void scrollRectToVisible(Rectangle aRect) {
		super.scrollRectToVisible(aRect);
		// Forwarding makes the parent scroll together with this table.
		parent.scrollRectToVisible(aRect);
	}

	/**
	 * @param aRect
	 * @see javax.swing.JComponent#scrollRectToVisible(java.awt.Rectangle)
	 */
	void superScrollRectToVisible(Rectangle aRect) {
		// Scrolls this table only, without forwarding to the parent.
		super.scrollRectToVisible(aRect);
	}

	/**
	 * 防止把序号列当作一般列排序
	 */
	@Override
	public void sortColumnOnModel(int index) {
		// Index 0 or lower never sorts. It selects all rows in multiple-interval mode, otherwise
		// it selects the last cell if there are rows.
		if (index > 0)
			super.sortColumnOnModel(index);
		else if (getSelectionModel().getSelectionMode() == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION)
			selectAll();
		else if (getRowCount() > 0)
			changeSelection(getRowCount() - 1, getColumnCount() - 1, false, false);
	}

	/**
	 * 该表格实际上单元格呈现与渲染是委托给RowIndexTable对象的，所以JTable原来的DefaultRenderer与
	 * DefaultLeditor无用
	 */
	protected void createDefaultRenderers() {
		// Empty, because getDefaultRenderer and getDefaultEditor ask the parent once it is set.
		this.defaultRenderersByColumnClass = new Hashtable<>(0);
	}

	protected void createDefaultEditors() {
		this.defaultEditorsByColumnClass = new Hashtable<>(0);
	}

	public TableCellRenderer getDefaultRenderer(Class c) {
		return (parent != null) ? parent.getDefaultRenderer(c) : super.getDefaultRenderer(c);
	}

	public TableCellEditor getDefaultEditor(Class c) {
		return (parent != null) ? parent.getDefaultEditor(c) : super.getDefaultEditor(c);
	}

	/**
	 * 首列为标号列，标号与所在行的行号无必然关系
	 */
	public Object getValueAt(int row, int column) {
		// Numbers follow view rows, so row 0 shows "1" and the column renumbers itself after
		// sorting, inserts or deletes.
		return (column == 0) ? Integer.toString(row + 1) : getModel().getValueAt(row, convertColumnIndexToModel(column));
	}

	public boolean isCellEditable(int row, int column) {
		if (column == 0)
			return false;
		else
			return getModel().isCellEditable(row, convertColumnIndexToModel(column));
	}

	/**
	 * 从第一列开始，而不是第0列(RowIndexTable)开始
	 */
	protected int getPreferredColumnWidth(int col, int from, int to, boolean calculteHeaderSize, boolean expand) {
		// The index column and out-of-range columns report -1 instead of a preferred width.
		if (col <= 0 || col >= getColumnCount())
			return -1;
		return super.getPreferredColumnWidth(col, from, to, calculteHeaderSize, expand);
	}

	/**
	 * 首列为标号列，名称为空
	 */
	public String getColumnName(int column) {
		if (column == 0)
			return "";
		return getModel().getColumnName(convertColumnIndexToModel(column));
	}

	/**
	 * 也要处理表格插入列与删除列的事件，增删行的时候表格中的标号列比较麻烦，不能使用父类的方法， 实际上也就是标号数据应该根据现存行数进行变更。
	 * 
	 * @param e
	 */
	public void tableChanged(TableModelEvent e) {
		// A null event or a header-row change resets orderedCol to -1 and lays out and repaints
		// everything.
		if (e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			// The whole thing changed
			orderedCol = -1;
			resizeAndRepaint();
			return;
		}

		int type = e.getType(), column = e.getColumn(), i;
		if (type == -2)
			return;
		// Searches view columns from last down to 1 for one showing the changed model column; if
		// none is found (i below 1), the change is not visible here and is ignored.
		if (column >= 0) {
			TableColumnModel tcm = getColumnModel();
			for (i = tcm.getColumnCount() - 1; i > 0; i--)
				if (tcm.getColumn(i).getModelIndex() == column)
					break;
			if (i < 1)
				return;
		}

		if (type == TableModelEvent.INSERT) {
			doBeforeSuperTableChanged(e);
			tableRowsInserted(e);
			doAfterSuperTableChanged(e);
		} else if (type == TableModelEvent.DELETE) {
			// With auto-resize off and rows remaining, widths are recomputed for the changed
			// column, or for every column when the event names none.
			if (isColumnWidthAdaptedOnChange() && getAutoResizeMode() == AUTO_RESIZE_OFF && getRowCount() > 0) {
				int viewColumn = (column >= 0) ? convertColumnIndexToView(column) : -1, end = (viewColumn < 0) ? getColumnCount() - 1 : viewColumn;

				autoSetPreferColumnWidth(viewColumn, end, 0, getRowCount() - 1, false, false);
			}
			int start = e.getFirstRow();
			int end = e.getLastRow();

			if (start < 0)
				start = 0;
			if (end < 0)
				end = getRowCount() - 1;
			int deletedCount = end - start + 1;
			// For example, deleting rows 3 to 4 and leaving 8 rows gives previousRowCount 10, so
			// the repaint covers 7 rows from y 3·rh, renumbering every row below the gap.
			int previousRowCount = getRowCount() + deletedCount;

			int rh = getRowHeight();
			Rectangle drawRect = new Rectangle(0, start * rh, getColumnModel().getTotalColumnWidth(), (previousRowCount - start) * rh);
			revalidate();
			repaint(drawRect);
		} else
			super.tableChanged(e);
	}

	/**
	 * 当在模型的中间插入的时候，需要重新编号标号，即在现有序号末尾加“1”即可。
	 * 
	 * @param e
	 */
	private void tableRowsInserted(TableModelEvent e) {
		int start = e.getFirstRow();
		int end = e.getLastRow();

		if (start < 0)
			start = 0;
		if (end < 0)
			end = getRowCount() - 1;
		int length = end - start + 1;
		try {
			SizeSequence rowModel = getRowModel();
			// The row model can be null. When present, its entries are shifted to keep per-row
			// heights aligned, and any failure there is ignored.
			if (rowModel != null)
				rowModel.insertEntries(start, length, getRowHeight());
		} catch (Exception e1) {
		}
		int rh = getRowHeight();
		// Repaints from the first inserted row to the end, since every index number below it
		// changes.
		Rectangle drawRect = new Rectangle(0, start * rh, getColumnModel().getTotalColumnWidth(), (getRowCount() - start) * rh);
		revalidate();
		repaint(drawRect);
	}

	/**
	 * 相关的选择逻辑在外部的父表格进行处理
	 * 
	 * @see javax.swing.JTable#clearSelection()
	 */
	public void clearSelection() {
	}

	public boolean isFocusTraversable() {
		// With only the index column left there is nothing to edit, so the table takes no focus.
		if (getColumnCount() == 1)
			return false;
		return super.isFocusTraversable();
	}

	public boolean isRequestFocusEnabled() {
		if (getColumnCount() == 1)
			return false;
		return super.isRequestFocusEnabled();
	}

	public boolean isFocusCycleRoot() {
		if (getColumnCount() == 1)
			return false;
		return super.isFocusCycleRoot();
	}

}
